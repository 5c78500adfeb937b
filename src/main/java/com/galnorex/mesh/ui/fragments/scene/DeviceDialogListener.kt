/*
 * Connects the RGBCW bottom popup to the scene-add fragment. Each control callback sets the
 * fragment's isSelect flag and sends the change to the device. It uses the gateway overload when
 * NortazoManager reports online with a gateway, and the hardwareId overload otherwise. It then
 * records the setting in the item's taskMap under the device's devId. onRgbcwStartSetting runs
 * only after such a change: it clears the flag and packs the popup's current itemData into a
 * five-byte hex SceneDataContent.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.graphics.Color

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import com.tuya.smart.sdk.bean.DeviceBean

internal class DeviceDialogListener(
        private val fragment: SceneAddFragment,
        private val item: SceneAddDeviceUiBean,
        private val pop: RgbcwBottomPop,
        private val bean: DeviceBean?
) : RgbcwBottomPop.RgbcwBottomListener {

    override fun onRgbcwPower(isOn: Boolean) {
        fragment.isSelect = true
        // The incoming flag is inverted, so the state applied to the popup, the device and the map
        // is the opposite of isOn.
        val light = !isOn
        // Update UI
        pop.setPower(light)
        // Call Api
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            // The map update below runs after either branch, whatever the outcome of this call.
            fragment.onPower(item.entity, null, 0, light)
        } else {
            fragment.onPower(item.entity.hardwareId, light)
        }
        // Update the scene task map
        var value: HashMap<String, Any>? = item.taskMap[bean?.devId]
        if (value == null) value = LinkedHashMap()
        if (!light) {
            // Turning off discards any stored colour, brightness or speed keys, leaving only "1" =
            // false plus "101".
            value = LinkedHashMap()
        }
        item.isOn = light

        value["1"] = light
        // Without a DeviceBean the command is still sent, but nothing is written to taskMap.
        if (bean != null) {
            value["101"] = bean.productId
            item.taskMap[bean.devId] = value
        }
    }

    override fun onRgbcwColorPick(rgbPixel: Int) {
        fragment.isSelect = true
        // Call Api
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onColorPick(item.entity, null, 0, rgbPixel)
        } else {
            fragment.onColorPick(item.entity.hardwareId, rgbPixel)
        }
        // Update the scene task map
        var value: HashMap<String, Any>? = item.taskMap[bean?.devId]
        if (value == null) value = LinkedHashMap()
        val iR = Color.red(rgbPixel)
        val iG = Color.green(rgbPixel)
        val iB = Color.blue(rgbPixel)
        // Each channel becomes two uppercase hex digits. For example, red 16, green 160 and blue
        // 255 give "10A0FF".
        val rgb = String.format("%02x", iR).uppercase() +
                String.format("%02x", iG).uppercase() +
                String.format("%02x", iB).uppercase()
        value["105"] = rgb
        // A colour choice cancels a stored off state and a stored speed value, so only the colour
        // entry remains active.
        if (value["1"] != null) {
            value.remove("1")
        }
        item.isOn = true
        if (value["107"] != null) {
            value.remove("107")
        }
        if (bean != null) {
            value["101"] = bean.productId
            item.taskMap[bean.devId] = value
        }
    }

    override fun onRgbcwWhitePick(value1: Int) {
        fragment.isSelect = true
        // Call Api
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onWhitePicker(item.entity, null, 0, value1)
        } else {
            fragment.onWhitePicker(item.entity.hardwareId, value1)
        }
        // Update the scene task map
        var value: HashMap<String, Any>? = item.taskMap[bean?.devId]
        if (value == null) value = LinkedHashMap()
        // The white value is padded to four hex digits, so 300 becomes "012C".
        val iR = String.format("%04x", value1).uppercase()
        // Zero or a negative value stores an off state instead of a colour, and keeps any existing
        // "105".
        if (value1 > 0) {
            value["105"] = iR
            if (value["1"] != null) {
                value.remove("1")
            }
            if (value["107"] != null) {
                value.remove("107")
            }
            item.isOn = true
        } else {
            value["1"] = false
            item.isOn = false
        }
        if (bean != null) {
            value["101"] = bean.productId
            item.taskMap[bean.devId] = value
        }
    }

    override fun onRgbcwSpeedSb(progress: Int) {
        fragment.isSelect = true
        // Call Api
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onSpeedSb(item.entity,null,0,progress)
        } else {
            fragment.onSpeedSb(item.entity.hardwareId, progress)
        }
        // Update the scene task map
        var value: HashMap<String, Any>? = item.taskMap[bean?.devId]
        if (value == null) value = LinkedHashMap()
        // For example, progress 10 gives "0A". Values above 255 produce more than two digits.
        val iR = String.format("%02x", progress).uppercase()
        if (progress > 0) {
            value["107"] = iR
            if (value["1"] != null) {
                value.remove("1")
            }
            item.isOn = true
        } else {
            value["1"] = false
            item.isOn = false
        }
        if (bean != null) {
            value["101"] = bean.productId
            item.taskMap[bean.devId] = value
        }
    }

    /**
     * Unlike the other handlers, this one writes to taskMap even when bean is null, using a null
     * key.
     */
    override fun onRgbcwLightSb(progress: Int) {
        fragment.isSelect = true
        // Call Api
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onLightsb(item.entity, null, 0,progress)
        } else {
            fragment.onLightsb(item.entity.hardwareId, progress)
        }
        // Update the scene task map
        var value: HashMap<String, Any>? = item.taskMap[bean?.devId]
        if (value == null) value = LinkedHashMap()
        val iR = String.format("%02x", progress).uppercase()
        if (progress > 0) {
            value["104"] = iR
            if (value["1"] != null) {
                value.remove("1")
            }
            item.isOn = true
        } else {
            value["1"] = false
            item.isOn = false
        }
        if (bean != null) {
            value["101"] = bean.productId
        }
        item.taskMap[bean?.devId] = value
    }

    override fun onRgbcwStartSetting() {
        // Scene data is rebuilt only if a control changed since the last call.
        if (!fragment.isSelect) return
        item.isSelect = true
        fragment.deviceAdapter.notifyDataSetChanged()
        val bytes = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        // Clearing the flag makes a repeated call with no new input return early.
        fragment.isSelect = false
        val data = pop.itemData
        // A negative speedSb selects a colour or white frame, with byte 0 chosen from Supports and
        // isOn. For example, Supports 0, on, Level 50 and RGB (255, 0, 0) give bytes 20, 50, 255,
        // 0, 0.
        if (data.speedSb < 0) {
            when (data.Supports) {
                0 -> {
                    bytes[0] = if (data.isOn) {
                        20
                    } else {
                        23
                    }
                    bytes[2] = data.Red.toByte()
                    bytes[3] = data.Green.toByte()
                    bytes[4] = data.Blue.toByte()
                }
                1 -> {
                    bytes[0] = if (data.isOn) {
                        25
                    } else {
                        27
                    }
                    // The colour temperature fills bytes 2 and 3 through takeIntByte indexes 0 and
                    // 1, and byte 4 stays 0.
                    bytes[2] = BinaryUtils.takeIntByte(data.ColorTemperature, 0).toByte()
                    bytes[3] = BinaryUtils.takeIntByte(data.ColorTemperature, 1).toByte()
                }
                else -> {
                }
            }
            // Level goes into byte 1 for every Supports value; for unlisted values byte 0 stays 0.
            bytes[1] = data.Level.toByte()
        } else {
            // Speed mode writes 28, the speed and then the level, leaving bytes 3 and 4 at 0.
            bytes[0] = 28
            bytes[1] = data.speedSb.toByte()
            bytes[2] = data.Level.toByte()
        }
        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bytes))

    }

    override fun onSupport(value: Int) {
        // No use
    }
}
