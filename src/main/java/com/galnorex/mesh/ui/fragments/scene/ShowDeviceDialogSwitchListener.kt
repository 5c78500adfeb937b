/*
 * Reacts to the switch bottom pop for one device in the scene-add screen. onSwitchPower drives the
 * device at once, through the gateway when online with one or over the mesh otherwise. When a bean
 * is given, it records the target under key "1" in the item's task map. It also sets the
 * fragment's isSelect flag, which onSwitchStartSetting needs before it clears the flag and commits
 * the on/off choice as scene data.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.util.Log

import au.com.nortazo.www.NortazoManager

import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.api.PowerModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.tuya.smart.sdk.bean.DeviceBean

import java.util.HashMap
import java.util.LinkedHashMap

class ShowDeviceDialogSwitchListener(
    private val fragment: SceneAddFragment,
    private val item: SceneAddDeviceUiBean,
    private val switchBottomUiBean: SwitchBottomUiBean,
    private val bean: DeviceBean?
) : SwitchBottomPop.SwitchBottomListener {
    override fun onSwitchStartSetting() {
        // Returns early unless a power press came first; a second commit needs another press.
        if (!fragment.isSelect) return
        item.isSelect = true
        fragment.isSelect = false

        val bytes = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        // Scene data type: switch on / off
        if (switchBottomUiBean.isOn) {
            bytes[0] = 0x10
            item.isOn = true
        } else {
            bytes[0] = 0x11
            item.isOn = false
        }
        fragment.deviceAdapter.notifyDataSetChanged()
        // This block only logs the device's current task entries; with no bean it logs an empty
        // map.
        if (null != item) {
            var taskMap: HashMap<String, Any>? = LinkedHashMap()
            if (null != bean) {
                taskMap = item.taskMap.get(bean.getDevId())
            }
            if (null != taskMap) {
                Log.e(
                    "sceneAddTask",
                    "name:" + (bean?.name) + "dp:" + taskMap
                )
            }
        }
        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bytes))
    }

    override fun onSwitchPower(isOn: Boolean) {
        fragment.isSelect = true

        var taskMap: HashMap<String, Any> = LinkedHashMap()
        if (null != item) {
            if (null != bean) {
                taskMap = item.taskMap[bean.getDevId()] ?: LinkedHashMap()
            }
        }
        // Dry-contact devices with a non-zero dryType are always switched on, whatever isOn says,
        // so a press never records or sends off.
        if ((ProductType.DRY_CONTACT == ProductType.getByName(item.entity.hardwareName)
                    && item.entity.dryType != 0)
        ) {
            item.isOn = true
            switchBottomUiBean.isOn = true

            val pop = fragment.switchBottomPop
            if (null != pop) {
                pop.setPower(item.isOn)
            }
            taskMap["1"] = true
            // Both paths send on: the gateway path through the fragment, the mesh path by setting
            // the power state directly.
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                fragment.onPower(item.entity, null, 0, true)
            } else {
                // No gateway: switch the device over the mesh
                PowerModel.setState(item.entity.hardwareId, PowerState.ON, false)
            }
        } else {
            // Other devices toggle: isOn is the state before the press, so the new state is its
            // inverse.
            item.isOn = !isOn
            switchBottomUiBean.isOn = !isOn

            val pop = fragment.switchBottomPop
            if (null != pop) {
                pop.setPower(item.isOn)
            }
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                fragment.onPower(item.entity, null, 0, item.isOn)
            } else {
                // No gateway: switch the device over the mesh
                fragment.onPower(item.entity.hardwareId, item.isOn)
            }
            taskMap["1"] = item.isOn
        }
        // Without a bean the task entry is built but not stored.
        if (null != bean) {
            val pid: String = bean.productId
            taskMap["101"] = pid
            item.taskMap[bean.getDevId()] = taskMap
        }
    }
}
