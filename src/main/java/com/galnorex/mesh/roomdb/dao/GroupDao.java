/*
 * Declares reads, writes and deletes of GroupEntity rows, many keyed by a uid with a mesh id;
 * insertReturnId gives back a long and update an int.
 */
package com.galnorex.mesh.roomdb.dao;

import com.galnorex.mesh.roomdb.entitys.GroupEntity;

import java.util.List;

public interface GroupDao {
    List<GroupEntity> getAllExceptAllOnOff(int uid, String meshId);

    List<GroupEntity> getAll(int uid, String meshId);

    GroupEntity getByGid(int uid, int gid, String meshId);

    List<GroupEntity> getAllByCurrentUid(int uid);

    void delete(GroupEntity group);

    int update(GroupEntity group);

    long insertReturnId(GroupEntity group);

    void deleteByUidMesh(int uid, String meshId);

    void deleteAll();
}
