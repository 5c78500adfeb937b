package com.brisarix.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field has a default, so Kotlin also generates a no-argument constructor.
 */
@Entity(tableName = "msgbean")
data class MsgBean(
  @PrimaryKey var id: String = "",
  var from: String = "",
  var to: String = "",
  var type: String = "",
  var subtype: Int = 0,
  var zone: Int = 0,
  var way: Int = 0,
  var sensor: Int = 0,
  var build: Int = 0,
  var unit: Int = 0,
  var floor: Int = 0,
  var family: Int = 0,
  // When the message came in; stored as column time, which MsgDao.queryAll orders by.
  @ColumnInfo(name = "time") var date: Long = 0,
  var isRead: Boolean = false,
)
