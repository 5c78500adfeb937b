/*
 * Room data access for MsgBean rows: an insert replaces any row with the same primary key, and
 * queryAll returns rows newest time first.
 */
package com.brisarix.utils

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.brisarix.bean.MsgBean

@Dao
interface MsgDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMsgBean(msgBean: MsgBean)

    @Query("SELECT * FROM msgbean ORDER BY time DESC")
    fun queryAll():List<MsgBean>

    @Delete
    fun deleteMsgBean(msgBean: MsgBean)

}
