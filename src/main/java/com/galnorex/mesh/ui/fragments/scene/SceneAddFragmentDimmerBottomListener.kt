/*
 * Records a dimmer group's scene action from a bottom pop-up. The slider and power callbacks send
 * each change to the group at once through the fragment. They also build a task map in
 * item.taskMap, keyed by the group category read from res. onDimmerStartSetting then commits the
 * selection and a five-byte scene payload. The slider and power callbacks set fragment.isSelect,
 * and onDimmerStartSetting requires it, so a commit only follows a user change. res and pid are
 * Ref holders, so their element is read when a callback runs, not at construction.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.view.bottompop.DimmerBottomPop
import com.tuya.smart.sdk.bean.GroupBean

import kotlin.jvm.internal.Ref

class SceneAddFragmentDimmerBottomListener(val fragment: SceneAddFragment,
                                           val item: SceneAddGroupUiBean,
                                           val dimmerBottomUiBean: DimmerBottomUiBean,
                                           val res : Ref.ObjectRef<GroupBean>,
                                           val pid: Ref.ObjectRef<String>,
                                           val dimmerBottomPop: DimmerBottomPop) : DimmerBottomPop.DimmerBottomListener {
    override fun onDimmerStartSetting() {
        if (!fragment.isSelect) {
            return
        }
        item.isSelect = true
        // Redraws the group list so the newly selected item shows as selected.
        fragment.groupAdapter.notifyDataSetChanged()

        // Byte 0 is 0x12 when the pop-up says on and 0x11 when off, and byte 1 is the level
        // truncated to a byte; the rest stay 0, and the hex of all five bytes becomes the scene
        // content.
        var setPowerAndLevelOnOrOff: ByteArray = byteArrayOf(0,0,0,0,0)
        if(dimmerBottomUiBean!!.isOn){
            setPowerAndLevelOnOrOff[0] = 0x12
            item.isOn = true
        }
        else{
            setPowerAndLevelOnOrOff[0] = 0x11
            item.isOn = false
        }
        setPowerAndLevelOnOrOff[1] = dimmerBottomUiBean!!.Level.toByte()
        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(setPowerAndLevelOnOrOff))
    }

    override fun onDimmerLightSb(value: Int) {
        fragment.isSelect = true
        item.Level = value
        // With a gateway online the level goes through the entity form of onLightsb; otherwise it
        // goes by group id.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onLightsb(null, item.entity, 1, value)
        } else {
            fragment.onLightsb(item.entity.gid, value)
        }
        // An existing map for this category is reused, so keys written by earlier callbacks stay.
        var map: HashMap<String, Any?>? = item.taskMap[res.element!!.category]
        if (map == null) {
            map = LinkedHashMap()
        }
        if(value>0){
            // The level is formatted as at least two hex digits and then upper-cased: 100 gives
            // "64", 5 gives "05" and 255 gives "FF"; a level of 0 instead replaces "104" with "1"
            // false.
            var desedTemperature: String = String.format("%02x", value)
            map.put("104", desedTemperature.toUpperCase())
            if (map.get("1") != null) {
                map.remove("1")
            }
        }
        else{
            map.remove("104")
            map.put("1", false)
        }
        map.put("101", pid.element)
        item?.taskMap?.put(res.element!!.category, map)
    }

    override fun onDimmerPower(value: Boolean) {
        fragment.isSelect = true
        // The argument is inverted, so item.isOn and the UI bean hold the opposite of value, and
        // setPower shows that state in the pop-up.
        item.isOn = !value
        dimmerBottomUiBean!!.isOn = !value
        dimmerBottomPop.setPower(item.isOn)
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onPower(null, item.entity, 1, item.isOn)
        } else {
            fragment.onPower(item.entity.gid, item.isOn)
        }

        var map: HashMap<String, Any?>? = item.taskMap[res.element!!.category]
        if (map == null) {
            map = LinkedHashMap()
        }

        if(item.isOn){
            // When on, a stored level above 0 is written under "104" and "1" is removed; with
            // level 0, only "1" true is set.
            if(item.Level>0){
                var desedTemperature: String = String.format("%02x", item.Level)
                map.put("104", desedTemperature!!.toUpperCase())
                if (map.get("1") != null) {
                    map.remove("1")
                }
            }
            else{
                map.put("1", true)
            }
        }
        else{
            // Turning off starts a fresh map, so any earlier "104" level for this category is
            // dropped and only "1" false and "101" remain.
            map = LinkedHashMap()
            map.put("1", false)
        }
        map.put("101", pid.element)
        item?.taskMap?.put(res.element!!.category, map)
    }

}
