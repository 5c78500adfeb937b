/*
 * Maps a group type between three forms: a string key, an index, and the drawable at that index in
 * either the small edit-icon array or the larger on-state array. providerIconIndexByIconStr turns
 * a stored key into an index that selects from providerIcons or providerIconsBig, and
 * providerIconStrByIndex turns an index back into the key. Both arrays and both mappings share one
 * index order, so a change to any one of them must be made in all four.
 */
package com.galnorex.mesh.bean

import com.galnorex.ble.R

class GroupTypeProvider : ItemTypeProvider {

    /**
     * Index order is the order providerIconIndexByIconStr returns: for example, key "Curtains"
     * gives 7, and entry 7 is edit_group_curtain. Each call returns a fresh array.
     */
    override fun providerIcons(): Array<Int> =
        arrayOf(
            R.drawable.group_edit_bulbs,//0
            R.drawable.group_edit_dimmers,
            R.drawable.group_edit_downlights,
            R.drawable.group_edit_led_strips,
            R.drawable.group_edit_mix,
            R.drawable.group_edit_switchs,
            R.drawable.edit_group_pir,
            R.drawable.edit_group_curtain,
            R.drawable.edit_group_dry_contact,
            R.drawable.edit_group_powerpoint,
            R.drawable.edit_group_thermostat,
            R.drawable.edit_group_d10vibh,
            R.drawable.edit_group_slo2ab_daylight_sensor,
            R.drawable.edit_group_fan_control,
            R.drawable.edit_group_r5bsbh,
            R.drawable.edit_group_r9bsbh,
            R.drawable.edit_group_socket_dimmer,
            R.drawable.edit_group_socket_switch,
            R.drawable.edit_group_5rsibh,
            R.drawable.edit_group_01vpphu,
            R.drawable.edit_group_dalibh
        )

    /**
     * Larger icons in the same index order as providerIcons, so one index from
     * providerIconIndexByIconStr picks the matching picture in either array.
     */
    fun providerIconsBig(): Array<Int> =
        arrayOf(
            R.drawable.group_bulbs_on,
            R.drawable.group_dimmers_on,
            R.drawable.group_downlights_on,
            R.drawable.group_led_strip_on,
            R.drawable.group_mix_on,
            R.drawable.group_switchs_on,
            R.drawable.group_on_pir,
            R.drawable.group_on_curtain,
            R.drawable.group_on_dry_contact,
            R.drawable.group_on_powerpoint,
            R.drawable.group_on_thermostat,
            R.drawable.group_on_d10vibh,
            R.drawable.group_on_slo2ab_daylight_sensor,
            R.drawable.group_on_fan_control,
            R.drawable.group_on_r5bsbh,
            R.drawable.group_on_r9bsbh,
            R.drawable.group_on_socket_dimmer,
            R.drawable.group_on_socket_switch,
            R.drawable.edit_group_5rsibh,
            R.drawable.edit_group_01vpphu,
            R.drawable.edit_group_dalibh
        )


    /**
     * Maps a group icon key to its icon index; unknown keys give the "Mix" index.
     */
    fun providerIconIndexByIconStr(key: String?): Int {
        // Starts at 4 so a null key, or any key not listed in the when, keeps this value. Matching
        // is exact and case-sensitive, so "bulbs" also gives 4.
        var value = 4
        // A when used as a statement with no else; each branch only overwrites value, so the
        // result is the single assignment whose key equals the input. For example, "Fans" gives
        // 13.
        when (key) {
            "Bulbs" -> {
                //bulbs
                value = 0
            }
            "Dimmers" -> {
                //Dimmer
                value = 1
            }
            "Downlights" -> {
                //Downlights
                value = 2
            }
            "LED_Strips" -> {
                //LED_Strips
                value = 3
            }
            "Mix" -> {
                //Mix
                value = 4
            }
            "Switchs" -> {
                //Switchs
                value = 5
            }
            "Pirs" -> {
                //Pirs
                value = 6
            }
            "Curtains" -> {
                //Curtains
                value = 7
            }
            "DryContact" -> {
                //Dry Contact
                value = 8
            }
            "Powerpoint" -> {
                //Powerpoint
                value = 9
            }
            "Temperature" -> {
                //Temperature
                value = 10
            }
            "D0/1-10IB" -> {
                //D0/1-10IB
                value = 11
            }
            "DayLightSensor" -> {
                //DayLightSensor
                value = 12
            }
            "Fans" -> {
                //Fans
                value = 13
            }
            "R5BSBH" -> {
                //R5BSBH
                value = 14
            }
            "R9BSBH" -> {
                //R9BSBH
                value = 15
            }
            "SocketDimmer" -> {
                //SocketDimmer
                value = 16
            }
            "SocketSwitch" -> {
                //SocketSwitch
                value = 17
            }
            "5 Way Remotes" -> {
                //5 Way Remotes
                value = 18
            }
            "Vertical Sockets" -> {
                //Vertical Sockets
                value = 19
            }
            "DALI Dimmers" -> {
                //DALI Dimmers
                value = 20
            }
        }

        // Every value returned lies in 0..20, the index range of both 21-entry icon arrays, so it
        // can index either array directly.
        return value
    }

    /**
     * Maps an icon index back to its group icon key; unknown indexes give "Switchs".
     */
    fun providerIconStrByIndex(index: Int): String {

        // Starts as "Switchs", which covers two cases: index 5 has no branch below yet still
        // yields "Switchs", and any index outside 0..20, such as -1 or 21, also yields it.
        var value = "Switchs"
        // Inverse of providerIconIndexByIconStr for every key that function lists. For each such
        // key k, passing providerIconIndexByIconStr(k) here returns k; for example, "Pirs" goes to
        // 6 and back to "Pirs".
        when (index) {
            0 -> {
                //bulbs
                value = "Bulbs"
            }
            1 -> {
                //Dimmer
                value = "Dimmers"
            }
            2 -> {
                //Downlights
                value = "Downlights"
            }
            3 -> {
                //LED_Strips
                value = "LED_Strips"
            }
            4 -> {
                //Mix
                value = "Mix"
            }
            6 -> {
                //Pirs
                value = "Pirs"
            }
            7 -> {
                //Curtains
                value = "Curtains"
            }
            8 -> {
                //Dry Contact
                value = "DryContact"
            }
            9 -> {
                //Powerpoint
                value = "Powerpoint"
            }
            10 -> {
                //Temperature
                value = "Temperature"
            }
            11 -> {
                //D0/1-10IB
                value = "D0/1-10IB"
            }
            12 -> {
                //DayLightSensor
                value = "DayLightSensor"
            }
            13 -> {
                //Fans
                value = "Fans"
            }
            14 -> {
                //R5BSBH
                value = "R5BSBH"
            }
            15 -> {
                //R9BSBH
                value = "R9BSBH"
            }
            16 -> {
                //SocketDimmer
                value = "SocketDimmer"
            }
            17 -> {
                //SocketSwitch
                value = "SocketSwitch"
            }
            18 -> {
                //5 Way Remotes
                value = "5 Way Remotes"
            }
            19 -> {
                //Vertical Sockets
                value = "Vertical Sockets"
            }
            20 -> {
                //DALI Dimmers
                value = "DALI Dimmers"
            }
        }
        return value
    }


    /**
     * Resource id of the group names string array, which callers read through a Context.
     */
    override fun providerNamesId(): Int = R.array.group_select_type

}
