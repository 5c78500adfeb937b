/*
 * Mutable state for one selectable device row: name, icon, MAC, selection.
 */
package com.galnorex.mesh.bean

class MultiviewItemBean(
    var deviceName: String = "",
    var deviceIcon: Int = 0,
    var mac: String = "",
    var isSelected: Boolean = false
) {
}
