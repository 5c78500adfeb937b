package com.brisarix.utils

import androidx.room.Database
import androidx.room.RoomDatabase
import com.brisarix.bean.MsgBean

/**
 * AppDatabase_Impl and MsgDao_Impl implement this class and msgDao, written by hand in the form
 * Room generates (no annotation processor runs in this build).
 */
@Database(entities = [MsgBean::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun msgDao(): MsgDao
}
