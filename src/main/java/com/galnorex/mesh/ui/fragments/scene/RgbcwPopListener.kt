/*
 * Records RGBCW bottom-popup actions as scene data for one group row. Each control callback sends
 * its value to the group right away, using the gateway form with the entity when NortazoManager is
 * online with a gateway and the group id otherwise. It then updates the row's task map entry for
 * the group's category with hex-encoded values plus the pid under "101". fragment.isSelect, set by
 * those callbacks, gates onRgbcwStartSetting, which marks the row selected and encodes the popup
 * state as five bytes in sceneDataContent.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.graphics.Color

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import com.tuya.smart.sdk.bean.GroupBean

import kotlin.jvm.internal.Ref

/**
 * The two Ref holders are dereferenced on each call, so later changes to their element change the
 * category key and stored pid.
 */
class RgbcwPopListener(
    private val fragment: SceneAddFragment,
    private val item: SceneAddGroupUiBean,
    private val beanRef: Ref.ObjectRef<GroupBean>,
    private val pop: RgbcwBottomPop,
    private val pidRef: Ref.ObjectRef<String>
) : RgbcwBottomPop.RgbcwBottomListener {
    override fun onSupport(value: Int) {}

    override fun onRgbcwStartSetting() {
        // Without a prior control change flagging fragment.isSelect, the row is neither selected
        // nor given new scene data.
        if (!fragment.isSelect)
            return
        item.isSelect = true
        fragment.groupAdapter.notifyDataSetChanged()
        var datas = item.taskMap[beanRef.element.category]
        if (datas == null)
            datas = LinkedHashMap<String, Any>()
        // Build the scene data bytes from the popup's current state
        val item = pop.getItemData()
        val bte = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        // Negative speedSb means mode encoding. Mode 0 sets byte 0 from isOn and copies red, green
        // and blue into bytes 2 to 4. Mode 1 sets byte 0 from isOn and stores the two
        // ColorTemperature bytes from BinaryUtils.takeIntByte at indexes 0 and 1 in bytes 2 and 3.
        // Level always lands in byte 1, and an unknown mode keeps byte 0 at zero.
        if (item.speedSb < 0) {
            when (item.getCurrentMode()) {
                0 -> {
                    bte[0] = if (item.isOn) 0x14 else 0x17
                    bte[2] = item.Red.toByte()
                    bte[3] = item.Green.toByte()
                    bte[4] = item.Blue.toByte()
                }
                1 -> {
                    bte[0] = if (item.isOn) 0x19 else 0x1B
                    bte[2] = BinaryUtils.takeIntByte(item.ColorTemperature, 0).toByte()
                    bte[3] = BinaryUtils.takeIntByte(item.ColorTemperature, 1).toByte()
                }
            }
            bte[1] = item.Level.toByte()
        } else {
            // In speed encoding, byte 1 carries speedSb and byte 2 carries Level; bytes 3 and 4
            // remain zero.
            bte[0] = 0x1C
            bte[1] = item.speedSb.toByte()
            bte[2] = item.Level.toByte()
        }
        this.item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bte))
    }

    /**
     * Brightness over zero goes under "104" as two uppercase hex digits (255 gives "FF") and
     * removes "1". Zero sets "1" = false without removing "104".
     */
    override fun onRgbcwLightSb(progress: Int) {
        fragment.isSelect = true
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onLightsb(null, item.entity, 0x01, progress)
        } else {
            fragment.onLightsb(item.entity.gid, progress)
        }
        var datas = item.taskMap[beanRef.element.category]
        if (datas == null)
            datas = LinkedHashMap<String, Any>()
        val hex = String.format("%02x", progress).toUpperCase()
        if (progress > 0) {
            item.isOn = true
            datas["104"] = hex
            if (datas["1"] != null)
                datas.remove("1")
        } else {
            item.isOn = false
            datas["1"] = false
        }
        datas["101"] = pidRef.element
        item.taskMap[beanRef.element.category] = datas
    }

    override fun onRgbcwSpeedSb(progress: Int) {
        fragment.isSelect = true
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onSpeedSb(null, item.entity, 0x01, progress)
        } else {
            fragment.onSpeedSb(item.entity.gid, progress)
        }
        // Starts from a fresh map rather than the stored one, so each speed change replaces the
        // category's entry with only "107" or "1", plus "101".
        var datas = LinkedHashMap<String, Any>()
        val hex = String.format("%02x", progress).toUpperCase()
        if (progress > 0) {
            item.isOn = true
            datas["107"] = hex
            if (datas["1"] != null)
                datas.remove("1")
        } else {
            item.isOn = false
            datas["1"] = false
        }
        datas["101"] = pidRef.element
        item.taskMap[beanRef.element.category] = datas
    }

    /**
     * A positive value is stored as four hex digits under "105" (6500 gives "1964") and removes
     * both "1" and "107". Zero records "1" = false.
     */
    override fun onRgbcwWhitePick(value: Int) {
        fragment.isSelect = true
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onWhitePicker(null, item.entity, 0x01, value)
        } else {
            fragment.onWhitePicker(item.entity.gid, value)
        }
        var datas = item.taskMap[beanRef.element.category]
        if (datas == null)
            datas = LinkedHashMap<String, Any>()
        val hex = String.format("%04x", value).toUpperCase()
        if (value > 0) {
            datas["105"] = hex
            if (datas["1"] != null)
                datas.remove("1")
            item.isOn = true
            if (datas["107"] != null)
                datas.remove("107")
        } else {
            item.isOn = false
            datas["1"] = false
        }
        datas["101"] = pidRef.element
        item.taskMap[beanRef.element.category] = datas
    }

    /**
     * Colour channels become "RRGGBB" under "105", e.g. 0x00FF80 gives "00FF80", overwriting any
     * white value. Any "1" or "107" entry is removed and the row is set on.
     */
    override fun onRgbcwColorPick(rgbPixel: Int) {
        fragment.isSelect = true
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onColorPick(null, item.entity, 0x01, rgbPixel)
        } else {
            fragment.onColorPick(item.entity.gid, rgbPixel)
        }
        val r = String.format("%02x", Color.red(rgbPixel)).toUpperCase()
        val g = String.format("%02x", Color.green(rgbPixel)).toUpperCase()
        val b = String.format("%02x", Color.blue(rgbPixel)).toUpperCase()
        var datas = item.taskMap[beanRef.element.category]
        if (datas == null)
            datas = LinkedHashMap<String, Any>()
        datas["105"] = r + g + b
        if (datas["1"] != null)
            datas.remove("1")
        if (datas["107"] != null)
            datas.remove("107")
        datas["101"] = pidRef.element
        item.isOn = true
        item.taskMap[beanRef.element.category] = datas
    }

    override fun onRgbcwPower(isOn: Boolean) {
        fragment.isSelect = true
        // The popup reports its current state, so the requested state is its inverse, which is
        // echoed back to the popup before being sent. Turning off resets the map to just "1" and
        // "101"; turning on keeps the existing keys.
        val pon = !isOn
        pop.setPower(pon)
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onPower(null, item.entity, 0x01, pon)
        } else {
            fragment.onPower(item.entity.gid, pon)
        }
        var datas = item.taskMap[beanRef.element.category]
        if (datas == null)
            datas = LinkedHashMap()
        if (!pon)
            datas = LinkedHashMap()
        datas["1"] = pon
        datas["101"] = pidRef.element
        item.isOn = pon
        item.taskMap[beanRef.element.category] = datas
    }
}
