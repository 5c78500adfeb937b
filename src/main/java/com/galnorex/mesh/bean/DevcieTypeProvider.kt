/*
 * Supplies the device-type picker with its pictures. providerIcons gives drawable ids in a fixed
 * order, and providerNamesId names the device_select_type string array, so an icon's position in
 * the array is what ties it to a type.
 */
package com.galnorex.mesh.bean

import com.galnorex.ble.R

class DevcieTypeProvider : ItemTypeProvider {

    /**
     * Built with arrayOf in an expression body, so each call returns a new array and a caller that
     * edits it changes only its own copy. The trailing index comments mark positions, and a lookup
     * by index only holds while an entry stays at that position, so inserting an entry shifts
     * every later index by one.
     */
    override fun providerIcons(): Array<Int> =
        arrayOf(
            R.drawable.device_edit_downlight,//0
            R.drawable.device_edit_bulb,
            R.drawable.device_edit_dimmer,
            R.drawable.device_edit_switch,
            R.drawable.device_edit_slimrelay,
            R.drawable.device_edit_remote,
            R.drawable.device_edit_led_strip,//6
            R.drawable.device_edit_powerpoint,
            R.drawable.edit_device_pir,
            R.drawable.edit_device_curtain,//9
            R.drawable.edit_device_thermostat,
            R.drawable.edit_device_dry_contact,//11
            R.drawable.edit_device_speaker,
            R.drawable.edit_device_irrigation,
            R.drawable.edit_device_dry_control,
            R.drawable.room_edit_garage,//15
            R.drawable.edit_device_acrb02,//acrb_device
            R.drawable.edit_device_d300b,//d300b
            R.drawable.edit_device_slo2ab,//slo2ab
            R.drawable.edit_device_d10vibh,//d10vibh
            R.drawable.edit_devicefan_control,
            R.drawable.edit_device_5rsibh,//5RS.IBH(5 way swich)
            R.drawable.edit_device_r5bsbh,//R5B.SBH（dimmer 5 Way Remotes）
            R.drawable.edit_device_1_touchpanel,
            R.drawable.edit_device_2_touchpanel,
            R.drawable.edit_device_3_touchpanel,
            R.drawable.edit_device_4_touchpanel,
            R.drawable.edit_device_6_touchpanel,
            R.drawable.edit_device_1_touchpanel_h,
            R.drawable.edit_device_2_touchpanel_h,
            R.drawable.edit_device_3_touchpanel_h,
            R.drawable.edit_device_4_touchpanel_h,
            R.drawable.edit_device_6_touchpanel_h,
            R.drawable.edit_device_switch_socket,
            R.drawable.edit_device_dimmer_socket,
            R.drawable.edit_device_dalibh,
            R.drawable.device_edit_vertical_socket,
            R.drawable.device_edit_multiview,
            R.drawable.device_on_gateway_button,
            R.drawable.edit_device_kt1rsb,
            R.drawable.edit_device_kt2rsb,
            R.drawable.edit_device_kt3rsb,
            R.drawable.edit_device_kt4rsb,
            R.drawable.edit_device_kt6rsb,
            R.drawable.edit_device_tds1,
            R.drawable.edit_device_tds2,
            R.drawable.edit_device_tds3,
            R.drawable.edit_device_kt1rsb,
            R.drawable.edit_device_kt2rsb,
            R.drawable.edit_device_kt3rsb,
            R.drawable.edit_device_kd1rsb,
            R.drawable.edit_device_kd2rsb,
            R.drawable.edit_device_kd3rsb,
            R.drawable.edit_device_kd4rsb,
            R.drawable.edit_device_kd6rsb,

            R.drawable.edit_device_triollo
        )

    /**
     * Returns the resource id of the names array, not the names themselves; reading them needs a
     * Context's resources, as RoomTypeProvider does.
     */
    override fun providerNamesId(): Int = R.array.device_select_type
}
