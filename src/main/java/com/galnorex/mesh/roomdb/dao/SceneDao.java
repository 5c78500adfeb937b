/*
 * Declares the Room queries for the scene table, where rows are scoped by uid and meshPwd: single
 * lookup by sid, listings per uid with or without meshPwd, a replacing insert that returns the row
 * id, key-based update and delete, and two bulk deletes.
 */
package com.galnorex.mesh.roomdb.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galnorex.mesh.roomdb.entitys.SceneEntity;

import java.util.List;

@Dao
public interface SceneDao {
    @Query("select * from `scene` where sid=:sid and uid=:uid and meshPwd=:meshPwd")
    SceneEntity getBySid(int sid, int uid, String meshPwd);

    @Query("select * from `scene` where uid=:uid and meshPwd=:meshPwd")
    List<SceneEntity> getAll(int uid, String meshPwd);

    @Query("select * from `scene` where uid=:uid")
    List<SceneEntity> getAllByCurrentUid(int uid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertReturnId(SceneEntity deviceEntity);

    @Delete
    void delete(SceneEntity deviceEntity);

    @Update
    int update(SceneEntity deviceEntity);

    /**
     * Clears scene rows for every uid and meshPwd, not only the current ones.
     */
    @Query("delete from `scene`")
    void deleteAll();

    @Query("delete from scene where uid=:uid and meshPwd=:meshPwd")
    void deleteByUidMesh(int uid, String meshPwd);
}
