package com.brisarix.utils

import androidx.room.RoomDatabase

/**
 * Room generates the concrete implementation of this class and of msgDao.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun msgDao(): MsgDao
}
