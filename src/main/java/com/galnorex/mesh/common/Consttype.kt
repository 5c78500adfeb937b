/*
 * Gathers string keys naming fragment kinds: scene, device, group, room, schedule, timer and auto
 * screens with their add-to selection variants, plus a key for the main control's initial index.
 * As const vals they are inlined at each use, so callers must be rebuilt after a change.
 */
package com.galnorex.mesh.common

object Consttype {
    /**
     * Has the same value as FRAGMENT_SCENE_EDIT, so the two keys compare equal wherever they are
     * matched.
     */
    const val FRAGMENT_SCENE_NEW="fragment_scene_edit"
    const val FRAGMENT_TYPE_SCENE="fragment_type_scene"
    const val FRAGMENT_SCENE_EDIT="fragment_scene_edit"

    const val FRAGMENT_TYPE_DEVICE="fragment_type_device"
    const val FRAGMENT_TYPE_DEVICE_ADD_TO="fragment_type_device_add_to"

    const val FRAGMENT_TYPE_AUTO="fragment_type_auto"

    /**
     * Add-to selection keys for devices: a generic key followed by one key per listed device
     * model.
     */
    const val FRAGMENT_ADD_TO_SELECT_TYPE_DEVICE="fragment_add_to_select_type_device"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_DEVICE_D8PRODUCT="fragment_add_to_select_type_device_d8product"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_DEVICE_T3CCT="fragment_add_to_select_type_device_t3cct"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_DEVICE_DAY_LIGHT_SENSOR="fragment_add_to_select_type_device_day_light_sensor"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_DEVICE_MULTIVIEW="fragment_add_to_select_type_device_multiview"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_DEVICE_RB02="fragment_add_to_select_type_device_rb02"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_DEVICE_6INPUT="fragment_add_to_select_type_device_6input"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_DEVICE_6INPUT_REMOTE="fragment_add_to_select_type_device_6input_remote"


    /**
     * Add-to selection keys for the non-device targets: group, room, schedule and timer.
     */
    const val FRAGMENT_ADD_TO_SELECT_TYPE_GROUP="fragment_add_to_select_type_group"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_ROOM="fragment_add_to_select_type_room"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_SCHEDULE="fragment_add_to_select_type_schedule"
    const val FRAGMENT_ADD_TO_SELECT_TYPE_TIMER="fragment_add_to_select_type_timer"

    const val FRAGMENT_TYPE_GROUP="fragment_type_group"
    const val FRAGMENT_TYPE_ROOM="fragment_type_room"
    const val FRAGMENT_TYPE_SCHEDULE="fragment_type_schedule"
    const val FRAGMENT_TYPE_TIMER="fragment_type_timer"
    const val FRAGMENT_GROUP_CREATE="fragment_group_create"
    const val FRAGMENT_GROUP_ADD_DEVICE="fragment_group_add_device"
    const val FRAGMENT_GROUP_EDIT="fragment_group_edit"

    const val MAIN_CONTROL_INIT_INDEX="main_control_init_index"

}
