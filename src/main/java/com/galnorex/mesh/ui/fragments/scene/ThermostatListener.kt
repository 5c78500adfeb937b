/*
 * Handles the thermostat popup's callbacks for one device on the scene-add page. Changes to power,
 * target temperature, mode and fan speed update the item, set fragment.isSelect and push the state
 * through fragment.thermostatDo, using the gateway overload when it is online and the hardwareId
 * overload otherwise. onThermostatSetting then uses that flag once: it selects the item, refreshes
 * the list, and packs the popup's state into four bytes whose hex string is saved as data point
 * "104" in item.taskMap.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop
import com.tuya.smart.sdk.bean.DeviceBean

import java.util.HashMap
import java.util.LinkedHashMap

/**
 * description: 场景添加页中温控器设置弹窗的回调
 */
class ThermostatListener(private val fragment: SceneAddFragment,
                         private val item: SceneAddDeviceUiBean,
                         private val bean: DeviceBean?) : ThermostatBottomPop.Listener {

    override fun onThermostatSetting() {
        if (!fragment.isSelect) return
        item.isSelect = true
        fragment.isSelect = false
        fragment.deviceAdapter.notifyDataSetChanged()
        val thermostatBottomUiBean = fragment.thermostatBottomUiBean
        if (thermostatBottomUiBean != null) {
            val deviceBean: SceneAddDeviceUiBean = item
            val deviceBean1: DeviceBean? = bean
            // 弹窗中的模式 1 与 2 对应设备模式互换
            val modeBottomSelect = when (val mode = thermostatBottomUiBean.modeBottomSelect) {
                1 -> 2
                2 -> 1
                else -> mode
            }
            // Byte 4 holds power in bit 0 with the mode above it, so power on with popup mode 1
            // (swapped to 2) gives 1 + 4 = 5. Bytes 5 and 6 split the target temperature into high
            // then low byte, so 260 gives 0x01 and 0x04.
            val bytes = byteArrayOf(0x9e.toByte(),
                    0x07,
                    0x01,
                    0x01,
                    ((if (thermostatBottomUiBean.isOn) 1 else 0) + modeBottomSelect * 2).toByte(),
                    (thermostatBottomUiBean.targetTemperature shr 8).toByte(),
                    (thermostatBottomUiBean.targetTemperature and 255).toByte(),
                    thermostatBottomUiBean.fanSpeedBottomSelect.toByte(),
                    0
            )

            // 通过BinaryUtils的bytesToHexString方法得到开关机与模式、目标温度、风速这四个字节的十六进制
            val hexString = BinaryUtils.bytesToHexString(byteArrayOf(bytes[4], bytes[5], bytes[6], bytes[7]))
            // Merges into the entry already stored for the bean's devId, or starts a new map; it
            // is stored back only when bean is non-null.
            var map: HashMap<String, Any>? = LinkedHashMap()
            if (deviceBean != null) {
                if (deviceBean1 != null) {
                    map = deviceBean.taskMap[deviceBean1.devId]
                }
                if (map == null) {
                    map = LinkedHashMap<String, Any>()
                }
            }
            map!!["104"] = hexString
            if (deviceBean1 != null) {
                map!!["101"] = deviceBean1.productId
                deviceBean.taskMap[deviceBean1.devId] = map!!
            }

        }
    }

    override fun onThermostatPower(isOn: Boolean) {
        fragment.isSelect = true
        // item.isOn holds the inverse of the incoming isOn before the send and is set to that
        // inverse again afterwards.
        item.isOn = !isOn
        fragment.thermostatBottomUiBean?.isOn = !isOn
        fragment.thermostatBottomPop?.setPower(item.isOn)
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            // With the gateway the whole entity is passed; otherwise the hardwareId overload is
            // used.
            fragment.thermostatDo(item.entity, null, 0)

        } else {
            fragment.thermostatDo(item.entity.hardwareId)
        }
        item.isOn = !isOn
    }

    override fun onThermostatTargetTempSet(targetTemp: Int) {
        fragment.isSelect = true
        item.targetTemperature = targetTemp

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.thermostatDo(item.entity, null, 0)

        } else {
            fragment.thermostatDo(item.entity.hardwareId)
        }
        // Changing temperature, mode or speed marks the scene item as on after the send.
        item.isOn = true
    }

    override fun onThermostatMode(mode: Int) {
        fragment.isSelect = true
        item.mode = mode
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.thermostatDo(item.entity, null, 0)

        } else {
            fragment.thermostatDo(item.entity.hardwareId)
        }
        item.isOn = true
    }

    override fun onThermostatFanSpeed(speed: Int) {
        fragment.isSelect = true
        item.speed = speed

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.thermostatDo(item.entity, null, 0)

        } else {
            fragment.thermostatDo(item.entity.hardwareId)
        }
        item.isOn = true
    }
}
