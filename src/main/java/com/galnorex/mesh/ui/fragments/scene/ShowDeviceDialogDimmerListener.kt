/*
 * Reacts to the dimmer bottom pop for one device in the scene-add screen. Slider and power changes
 * drive the device at once, through the gateway when online with one or over the mesh otherwise.
 * When a DeviceBean is given, they also record the target in item.taskMap under its dev id. They
 * set the fragment's isSelect flag, which onDimmerStartSetting needs before it commits the choice
 * as scene data.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.view.bottompop.DimmerBottomPop
import com.tuya.smart.sdk.bean.DeviceBean

import java.util.HashMap
import java.util.LinkedHashMap

class ShowDeviceDialogDimmerListener(
    private val fragment: SceneAddFragment,
    private val item: SceneAddDeviceUiBean,
    private val dimmerBottomUiBean: DimmerBottomUiBean,
    private val bean: DeviceBean?,
    private val dimmerBottomPop: DimmerBottomPop
) : DimmerBottomPop.DimmerBottomListener {
    override fun onDimmerStartSetting() {
        // Commits only after a slider or power change set isSelect; clearing it means a repeat
        // press needs a new change first.
        if (!fragment.isSelect) return
        item.isSelect = true
        fragment.isSelect = false

        // Five-byte scene record: the first byte comes from the on/off state and the second from
        // the level, which is cut to one byte, so 300 becomes 44.
        val bytes = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        // Scene data type: light on / off
        if (dimmerBottomUiBean.isOn) {
            bytes[0] = 0x12
            item.isOn = true
        } else {
            bytes[0] = 0x11
            item.isOn = false
        }
        fragment.deviceAdapter.notifyDataSetChanged()
        bytes[1] = dimmerBottomUiBean.Level.toByte()

        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bytes))
    }

    override fun onDimmerLightSb(progress: Int) {
        item.Level = progress
        fragment.isSelect = true

        item.isOn = true

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onLightsb(item.entity, null, 0, progress)
        } else {
            // No gateway: dim the device over the mesh
            fragment.onLightsb(item.entity.hardwareId, progress)
        }

        // Reuses the device's existing task entries so other keys survive; with no bean the map is
        // built but never stored.
        var taskMap: HashMap<String, Any> = LinkedHashMap()
        if (null != bean) {
            taskMap = item.taskMap[bean.getDevId()] ?: LinkedHashMap()
        }
        if (progress > 0) {
            // Level as two hex digits, then upper-cased: 200 becomes "C8", 5 becomes "05".
            val s = String.format("%02x", progress)

            taskMap["104"] = s.uppercase()
            if (taskMap["1"] != null) {
                taskMap.remove("1")
            }
        } else {
            // A zero level is recorded as off under key "1", leaving any earlier "104" value in
            // place.
            taskMap["1"] = false
        }
        if (null != bean) {
            val pid = bean.productId
            taskMap["101"] = pid
            item.taskMap[bean.getDevId()] = taskMap
        }
    }

    override fun onDimmerPower(isOn: Boolean) {
        fragment.isSelect = true
        // isOn is the state before the press, so the new state is its inverse.
        item.isOn = !isOn
        dimmerBottomUiBean.isOn = !isOn

        dimmerBottomPop.setPower(item.isOn)
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onPower(item.entity, null, 0, item.isOn)
        } else {
            // No gateway: switch the device over the mesh
            fragment.onPower(item.entity.hardwareId, item.isOn)
        }
        var taskMap: HashMap<String, Any> = LinkedHashMap()
        if (null != bean) {
            taskMap = item.taskMap[bean.getDevId()] ?: LinkedHashMap()
        }
        if (item.isOn) {
            if (item.Level > 0) {
                val s = String.format("%02x", item.Level)
                taskMap["104"] = s.uppercase()
                taskMap.remove("1")
            } else {
                taskMap["1"] = true
            }
        } else {
            // Turning off replaces the whole entry, dropping "104", so only "1" = false and the
            // product id remain.
            taskMap = LinkedHashMap()
            taskMap["1"] = false
        }
        if (null != bean) {
            val pid = bean.productId
            taskMap["101"] = pid
            item.taskMap[bean.getDevId()] = taskMap
        }
    }
}
