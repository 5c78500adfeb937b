/*
 * Holds a scanned mesh device as a mutable Device subclass, with signal, identity and selection
 * fields.
 */
package com.galnorex.mesh.bean

import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice
import com.calterex.csrmeshdemo2.data.model.devices.Device

class NetworkSearchBean(
    var defaultName: String = "",
    var rssi: Int = 0,
    var add: Boolean = false,
    var uuidHash: Int = 0,
    var timeStamp: Long = 0L,
    var ttl: Int = 0,
    var uuid: String = "",
    var mac: String = "",
    var isSelected: Boolean = false
) : Device() {
    var appearance: AppearanceDevice? = null

    fun update() {
        // Sets timeStamp to the current epoch time in milliseconds.
        timeStamp = System.currentTimeMillis()
    }

    override fun getType(): Int = 0
}
