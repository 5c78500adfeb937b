/*
 * Reacts to the fan control pop for one fan in the scene-add screen. The lamp toggle and the speed
 * buttons each turn the pop's state into three values: fan on, speed step and lamp on. Each sends
 * them to the device at once, as data point "104" through the gateway when online with one,
 * otherwise as a sequenced mesh packet. Each also stores them as a hex string in the item's task
 * map and marks the fragment's isSelect flag. onFanControlStartSetting then commits the state as a
 * five-byte scene record without sending anything.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice

import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.FanControlItemBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.bottompop.FanControlPop
import com.tuya.smart.sdk.bean.DeviceBean

import java.util.HashMap
import java.util.LinkedHashMap

class ShowDeviceDialogFanListener(
    private val fragment: SceneAddFragment,
    private val fanControlItemBean: FanControlItemBean,
    private val item: SceneAddDeviceUiBean,
    private val bean: DeviceBean?
) : FanControlPop.FanControlSwitchListener {
    /**
     * Toggles the lamp from the pop's own isOn, not the argument: if the lamp was on, lamp value 0
     * is sent and the pop flips to off.
     */
    override fun onLightSwitchSetting(isOn: Boolean) {
        val bytes = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        // Scene data type: fan
        bytes[0] = 0x20

        // These become the order bytes in this order: fan switch, speed step, lamp.
        val wifiSwitch: Int
        val hualiSwitch: Int
        val hualiStatus: Int

        fragment.isSelect = true

        if (fanControlItemBean.isOn) {
            bytes[3] = 0x00
            item.entity.isLampSwitch = false
            wifiSwitch = 0
        } else {
            bytes[3] = 0x01
            item.entity.isLampSwitch = true
            wifiSwitch = 1
        }
        fanControlItemBean.isOn = !fanControlItemBean.isOn
        item.fanLightPower = fanControlItemBean.isOn

        // Speeds 1, 2 and 3 map to steps 0, 1 and 2; any other speed with the fan on is sent as
        // step 0, and a fan that is off sends 0, 0.
        if (fanControlItemBean.funSwitch) {
            if (fanControlItemBean.speedVlaue == 1) {
                bytes[1] = 0x01
                bytes[2] = 0
                hualiSwitch = 1
                hualiStatus = 0

                item.entity.isFanSwitch = true
            } else if (fanControlItemBean.speedVlaue == 2) {
                bytes[1] = 0x01
                bytes[2] = 1
                hualiSwitch = 1
                hualiStatus = 1
                item.entity.isFanSwitch = true

            } else if (fanControlItemBean.speedVlaue == 3) {
                bytes[1] = 0x01
                bytes[2] = 2
                hualiSwitch = 1
                hualiStatus = 2
                item.entity.isFanSwitch = true

            } else {
                bytes[1] = 0x01
                bytes[2] = 0
                hualiSwitch = 1
                hualiStatus = 0
                item.entity.isFanSwitch = true

            }
        } else {
            bytes[1] = 0x00
            bytes[2] = 0x00
            hualiSwitch = 0
            hualiStatus = 0
            item.entity.isFanSwitch = false


        }
        item.speedVlaue = fanControlItemBean.speedVlaue
        item.fanSwitch = fanControlItemBean.funSwitch
        item.fanSpeedVlaue = fanControlItemBean.speedVlaue

        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bytes))

        // Example: fan on at speed 2 with the lamp on gives order bytes 1, 1, 1.
        val order: ByteArray =
            byteArrayOf(hualiSwitch.toByte(), hualiStatus.toByte(), wifiSwitch.toByte())
        val orderStr: String = BinaryUtils.bytesToHexString(order)
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            // Inside this block bean is the gateway device found by node id, shadowing the
            // constructor's bean; if none matches, nothing is sent.
            val allDeviceByNodeID = NortazoManager.allDeviceByNodeID
            val nodeIdWithDeviceId = LUtils.getNodeIdWithDeviceId(item.entity.did)
            val bean = allDeviceByNodeID[nodeIdWithDeviceId]
            if (null != bean) {
                val productKey: String =
                    ProductKey.getInstance().getProductKey(item.entity?.hardwareName)
                // The whole order string goes out as the value of data point "104", built for the
                // product key looked up from the hardware name.
                val s: String = KxDevice.getCommandsByDps(productKey, "104", orderStr)
                NortazoManager.getInstance(fragment.context).publishDpsByDevice(
                    bean.devId,
                    s,
                    LightSwitchSettingCallback()
                )
            }
        } else {
            // No gateway: send the fan command over the mesh
            fragment.sn++
            val bytesSendData: ByteArray =
                byteArrayOf(
                    (-100).toByte(),
                    0x05,
                    0x01,
                    hualiSwitch.toByte(),
                    hualiStatus.toByte(),
                    wifiSwitch.toByte(),
                    fragment.sn.toByte()
                )
            // Packet is a fixed three-byte prefix, the three order bytes and the fragment's
            // sequence counter cut to one byte; here the counter advances only on the mesh path.
            DataModel.sendData(fanControlItemBean.hardwareId, bytesSendData, false)
        }

        // The device's task entry is updated in place, keeping other keys, and stored back only
        // when a bean was supplied; "104" holds the same hex order that was sent.
        val taskMap: HashMap<String?, HashMap<String, Any>?> = item.taskMap
        val devTaskMap: HashMap<String, Any>? = taskMap[bean?.getDevId()]
        val devTaskMap2: HashMap<String, Any>? = devTaskMap ?: LinkedHashMap()
        devTaskMap2?.put("104", orderStr)
        if (null != bean) {
            val pid: String = bean.productId
            devTaskMap2?.put("101", pid)
            if (null != item) {
                item.taskMap[bean.getDevId()] = devTaskMap2
            }
        }
    }

    /**
     * speed is the new fan speed; the lamp part is read from the entity so it stays as last set.
     */
    override fun onFanSwitchSetting(speed: Int) {
        fragment.isSelect = true

        val bytes = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        // Scene data type: fan
        bytes[0] = 0x20
        val lightSwitch: Int
        val hualiSwitch: Int
        val hualiStatus: Int
        if (item.entity.isLampSwitch) {
            bytes[3] = 0x01
            lightSwitch = 1
        } else {
            bytes[3] = 0x00
            lightSwitch = 0
        }

        // Unlike the lamp toggle, the sequence counter advances on every call, whether or not the
        // mesh path is taken.
        fragment.sn++
        if (speed == 1) {
            // Speeds 1 to 3 remember the speed in fanLastSwitch; any other value, 0 included,
            // turns the fan off and leaves fanLastSwitch alone.
            bytes[1] = 0x01
            bytes[2] = 0
            hualiSwitch = 1
            hualiStatus = 0

            item.entity.fanLastSwitch = speed
            item.entity.isFanSwitch = true
            fanControlItemBean.funSwitch = true
        } else if (speed == 2) {
            bytes[1] = 0x01
            bytes[2] = 1
            hualiSwitch = 1
            hualiStatus = 1
            item.entity.fanLastSwitch = speed
            item.entity.isFanSwitch = true
            fanControlItemBean.funSwitch = true

        } else if (speed == 3) {
            bytes[1] = 0x01
            bytes[2] = 2
            hualiSwitch = 1
            hualiStatus = 2
            item.entity.fanLastSwitch = speed
            item.entity.isFanSwitch = true
            fanControlItemBean.funSwitch = true

        } else {
            bytes[1] = 0x00
            bytes[2] = 0x00
            hualiSwitch = 0
            hualiStatus = 0
            item.entity.isFanSwitch = false
            fanControlItemBean.funSwitch = false

        }
        // The pop and the item take the new speed, which the lamp toggle and the commit read
        // later.
        item.speedVlaue = speed
        fanControlItemBean.speedVlaue = speed
        item.fanSwitch = fanControlItemBean.funSwitch

        item.fanSpeedVlaue = speed
        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bytes))

        val order: ByteArray =
            byteArrayOf(hualiSwitch.toByte(), hualiStatus.toByte(), lightSwitch.toByte())
        val orderStr: String = BinaryUtils.bytesToHexString(order)
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val allDeviceByNodeID = NortazoManager.allDeviceByNodeID
            val nodeIdWithDeviceId = LUtils.getNodeIdWithDeviceId(item.entity.did)
            // As above, this bean is the gateway-side device and shadows the constructor's one
            // only within this block.
            val bean = allDeviceByNodeID[nodeIdWithDeviceId]
            if (null != bean) {
                val productKey: String =
                    ProductKey.getInstance().getProductKey(item.entity?.hardwareName)
                val s: String = KxDevice.getCommandsByDps(productKey, "104", orderStr)

                NortazoManager.getInstance(fragment.context).publishDpsByDevice(
                    bean.devId,
                    s,
                    FanSwitchSettingCallback()
                )
            }
        } else {
            // No gateway: send the fan command over the mesh
            val bytesSendData: ByteArray =
                byteArrayOf(
                    (-100).toByte(),
                    0x05,
                    0x01,
                    hualiSwitch.toByte(),
                    hualiStatus.toByte(),
                    lightSwitch.toByte(),
                    fragment.sn.toByte()
                )
            DataModel.sendData(fanControlItemBean.hardwareId, bytesSendData, false)
        }


        // Records the order under "104" and the product id under "101", as in the lamp toggle.
        val taskMap: HashMap<String?, HashMap<String, Any>?> = item.taskMap
        val devTaskMap: HashMap<String, Any>? = taskMap[bean?.getDevId()]
        val devTaskMap2: HashMap<String, Any>? = devTaskMap ?: LinkedHashMap()
        devTaskMap2?.put("104", orderStr)
        if (null != bean) {
            val pid: String = bean.productId
            devTaskMap2?.put("101", pid)
            if (null != item) {
                item.taskMap[bean.getDevId()] = devTaskMap2
            }
        }
    }

    /**
     * Returns early unless a lamp or speed change set isSelect, and clears that flag before
     * committing.
     */
    override fun onFanControlStartSetting() {
        if (!fragment.isSelect) return
        item.isSelect = true
        fragment.isSelect = false

        item.fanSpeedVlaue = fanControlItemBean.speedVlaue
        item.fanLightPower = fanControlItemBean.isOn
        item.fanSwitch = fanControlItemBean.funSwitch

        // item.isOn ends true if the lamp is on or the speed is 1 to 3, and false only when both
        // are off.
        item.isOn = false
        // Scene record: type, fan on, speed step, lamp on, trailing zero; speed 3 with the lamp
        // off gives 0x20, 1, 2, 0, 0.
        val bytes = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        // Scene data type: fan
        bytes[0] = 0x20
        if (fanControlItemBean.isOn) {
            bytes[3] = 0x01
            item.isOn = true
        } else {
            bytes[3] = 0x00
        }
        if (fanControlItemBean.speedVlaue == 1) {
            bytes[1] = 0x01
            bytes[2] = 0
            item.entity.fanLastSwitch = fanControlItemBean.speedVlaue
            item.entity.isFanSwitch = true
            fanControlItemBean.funSwitch = true
            item.isOn = true

        } else if (fanControlItemBean.speedVlaue == 2) {
            bytes[1] = 0x01
            bytes[2] = 1
            item.entity.fanLastSwitch = fanControlItemBean.speedVlaue
            item.entity.isFanSwitch = true
            fanControlItemBean.funSwitch = true
            item.isOn = true

        } else if (fanControlItemBean.speedVlaue == 3) {
            bytes[1] = 0x01
            bytes[2] = 2
            item.entity.fanLastSwitch = fanControlItemBean.speedVlaue
            item.entity.isFanSwitch = true
            fanControlItemBean.funSwitch = true
            item.isOn = true

        } else {
            // Unlike the lamp toggle, a speed outside 1 to 3 here records the fan as off and
            // clears funSwitch.
            bytes[1] = 0x00
            bytes[2] = 0x00
            item.entity.isFanSwitch = false
            fanControlItemBean.funSwitch = false
        }
        item.fanSwitch = fanControlItemBean.funSwitch

        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bytes))

        fragment.deviceAdapter.notifyDataSetChanged()
    }

}
