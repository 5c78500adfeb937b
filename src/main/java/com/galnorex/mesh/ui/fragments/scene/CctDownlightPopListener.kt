/*
 * Turns user actions in the downlight bottom popup into scene data for one group row. Each slider,
 * picker or power callback first sends the value live to the group. It goes through the gateway
 * form when NortazoManager reports online with a gateway, and by group id otherwise. The callback
 * then records the value as hex strings in the row's task map, under the group's category. Every
 * control callback also sets fragment.isSelect, which onRgbcwStartSetting needs before it marks
 * the row selected and encodes the popup state into five bytes stored as sceneDataContent.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.graphics.Color

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop
import com.tuya.smart.sdk.bean.GroupBean

import kotlin.jvm.internal.Ref

/**
 * beanRef and pidRef are read on every callback, so the map key (the category) and the value
 * written under "101" follow whatever their element holds at that moment.
 */
class CctDownlightPopListener(
    private val fragment: SceneAddFragment,
    private val item: SceneAddGroupUiBean,
    private val beanRef: Ref.ObjectRef<GroupBean>,
    private val pop: CctDownlightBottomPop,
    private val pidRef: Ref.ObjectRef<String>
) : CctDownlightBottomPop.RgbcwBottomListener {
    override fun onSupport(value: Int) {}

    override fun onRgbcwStartSetting() {
        // Only acts after one of the control callbacks below has set fragment.isSelect; otherwise
        // the row's selection and scene data stay as they were.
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
        // A negative speedSb selects the mode branch. Mode 0 puts an on/off-dependent code in byte
        // 0 and red, green and blue in bytes 2 to 4. Mode 1 puts another code pair in byte 0 and
        // the bytes BinaryUtils.takeIntByte gives for ColorTemperature at indexes 0 and 1 in bytes
        // 2 and 3. Any other mode leaves byte 0 at zero, and every mode puts Level in byte 1.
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
            // With speedSb zero or more, only bytes 0 and 1 are set, so bytes 2 to 4 stay zero and
            // no colour or level is encoded.
            bte[0] = 0x1C
            bte[1] = item.speedSb.toByte()
        }
        // The row field, not the shadowing local, receives the hex string of all five bytes.
        this.item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bte))
    }

    /**
     * Positive progress is stored under "104" as two uppercase hex digits (200 gives "C8") and
     * drops an earlier "1" entry. Zero stores "1" = false instead and leaves any old "104" in
     * place.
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

    /**
     * Same pattern with key "107"; the existing map is reused, so brightness or colour keys
     * already in it stay beside the speed value.
     */
    override fun onRgbcwSpeedSb(progress: Int) {
        fragment.isSelect = true
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onSpeedSb(null, item.entity, 0x01, progress)
        } else {
            fragment.onSpeedSb(item.entity.gid, progress)
        }
        var datas = item.taskMap[beanRef.element.category]
        if (datas == null)
            datas = LinkedHashMap<String, Any>()
        val hex = String.format("%02x", progress).toUpperCase()
        if (progress > 0) {
            datas["107"] = hex
            if (datas["1"] != null)
                datas.remove("1")
            item.isOn = true
        } else {
            datas["1"] = false
            item.isOn = false
        }
        datas["101"] = pidRef.element
        item.taskMap[beanRef.element.category] = datas
    }

    /**
     * Writes four hex digits under "105" (4000 gives "0FA0") and removes "107", so a white value
     * replaces a stored speed; zero only sets "1" = false.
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
            if (datas["107"] != null)
                datas.remove("107")
            item.isOn = true
        } else {
            datas["1"] = false
            item.isOn = false
        }
        datas["101"] = pidRef.element
        item.taskMap[beanRef.element.category] = datas
    }

    /**
     * Packs the colour as six hex digits under "105", e.g. 0xFF3366 gives "FF3366". It shares that
     * key with the white picker, so the later pick wins; it also clears "1" and "107" and always
     * marks the row on.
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
        item.taskMap[beanRef.element.category] = datas
        item.isOn = true
    }

    /**
     * The popup passes its current state and the listener uses the inverse, pushing it back with
     * setPower before sending it. Switching off discards the whole map so only "1" = false and
     * "101" remain; switching on keeps earlier keys and adds "1" = true.
     */
    override fun onRgbcwPower(isOn: Boolean) {
        fragment.isSelect = true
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
        item.taskMap[beanRef.element.category] = datas
        item.isOn = pon
    }
}
