/*
 * Declares Room access to the timer table with the same shape as the scene and schedule access:
 * single lookup, listings per uid with or without meshPwd, a replacing insert that returns the row
 * id, update, delete and two bulk deletes.
 */
package com.galnorex.mesh.roomdb.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galnorex.mesh.roomdb.entitys.TimerEntity;

import java.util.List;

@Dao
public interface TimerDao {
    /**
     * The sid parameter is compared with the id column, not with a sid column.
     */
    @Query("select * from `timer` where id=:sid and uid=:uid and meshPwd=:meshPwd")
    TimerEntity getById(int sid, int uid, String meshPwd);

    @Query("select * from `timer` where uid=:uid and meshPwd=:meshPwd")
    List<TimerEntity> getAll(int uid, String meshPwd);

    @Query("select * from `timer` where  uid=:uid")
    List<TimerEntity> getAllByCurrentUid(int uid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertReturnId(TimerEntity deviceEntity);

    @Delete
    void delete(TimerEntity deviceEntity);

    @Update
    int update(TimerEntity deviceEntity);


    @Query("delete from  `timer`")
    void deleteAll();


    @Query("delete from  timer where uid=:uid and meshPwd=:meshPwd")
    void deleteByUidMesh(int uid, String meshPwd);
}
