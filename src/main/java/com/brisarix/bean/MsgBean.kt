package com.brisarix.bean

/**
 * Every field has a default, so Kotlin also generates a no-argument constructor.
 */
data class MsgBean(
  var id: String = "",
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
  var date: Long = 0,
  var isRead: Boolean = false,
)
