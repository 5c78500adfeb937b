/*
 * Declares Room access to the schedule table: single lookup by sid, listings per uid that are
 * optionally narrowed by meshPwd, a replacing insert returning the row id, update and delete keyed
 * by the entity, and bulk deletes either wholesale or per uid and meshPwd.
 */
package com.galnorex.mesh.roomdb.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galnorex.mesh.roomdb.entitys.ScheduleEntity;

import java.util.List;

@Dao
public interface ScheduleDao {
    @Query("select * from `schedule` where sid=:sid and uid=:uid and meshPwd=:meshPwd")
    ScheduleEntity getById(int sid, int uid, String meshPwd);

    @Query("select * from `schedule` where uid=:uid and meshPwd=:meshPwd")
    List<ScheduleEntity> getAll(int uid, String meshPwd);

    @Query("select * from `schedule` where uid=:uid")
    List<ScheduleEntity> getAllByCurrentUid(int uid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertReturnId(ScheduleEntity deviceEntity);

    @Delete
    void delete(ScheduleEntity deviceEntity);

    @Update
    int update(ScheduleEntity deviceEntity);

    /**
     * Removes schedules of every uid, not just the current one.
     */
    @Query("delete from  `schedule`")
    void deleteAll();

    @Query("delete from  schedule where uid=:uid and meshPwd=:meshPwd")
    void deleteByUidMesh(int uid, String meshPwd);
}
