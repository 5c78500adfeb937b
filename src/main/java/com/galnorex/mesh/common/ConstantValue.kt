/*
 * Shared top-level constants: a default background drawable, a test flag, two first-id values and
 * an argument key.
 */
package com.galnorex.mesh.common

import com.galnorex.ble.R

const val DEFAULT_BG= R.drawable.room_bg_bathroom


const val IS_TEST_EMPTY_MESH=false

const val FIRST_ID_IN_ROOM=0x7fff

const val FIRST_ID_IN_RANGE=0x8001

const val  ARG_DEVICE_ENTITY="arg_device_entity"
