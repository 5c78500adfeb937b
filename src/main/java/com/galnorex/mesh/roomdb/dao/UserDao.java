/*
 * Declares the user-table operations: insert returning the new id, single-user lookups by name,
 * email, id and three getLogin variants, a full list, delete and update.
 */
package com.galnorex.mesh.roomdb.dao;

import com.galnorex.mesh.roomdb.entitys.UserEntity;

import java.util.List;

public interface UserDao {
    long insertReturnId(UserEntity device);

    UserEntity getByName(String name);

    UserEntity getByEmail(String email);

    UserEntity getById(int id);

    UserEntity getLogin();

    UserEntity getLogin(String uname, String password);

    UserEntity getLoginAll();

    List<UserEntity> getAll();

    void delete(UserEntity user);

    int update(UserEntity user);

}
