/*
 * Turns user actions in the bottom control pop for one scene device into both a live device
 * command and a stored scene entry. Each slider, picker or power change sets the fragment's
 * isSelect flag and sends the command through the entity or through the hardware id, depending on
 * online and gateway state. It also records key–value pairs in the item's task map under the
 * device id. onRgbcwStartSetting then consumes that flag, marks the item selected and encodes the
 * pop's current state into a five-byte scene payload.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.graphics.Color

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop
import com.tuya.smart.sdk.bean.DeviceBean

import java.util.LinkedHashMap

/**
 * Holds the fragment, the list item being edited, the pop whose itemData is read back, and an
 * optional device bean whose devId and productId key the task map.
 */
class SceneAddFragmentDeviceDialogListener(private val fragment: SceneAddFragment, private val item: SceneAddDeviceUiBean, private val pop: CctDownlightBottomPop, private val bean: DeviceBean?) : CctDownlightBottomPop.RgbcwBottomListener{

    override fun onRgbcwStartSetting() {
        // Runs only after one of the change callbacks has set isSelect; clearing the flag here
        // means a second start without a new change leaves the scene data untouched.
        if(fragment.isSelect){
            item.isSelect = true
            fragment.isSelect = false
            fragment.deviceAdapter.notifyDataSetChanged()
        }else{
            return
        }
        // Scene data: opcode, level (or speed), then colour or colour temperature bytes
        var bs = byteArrayOf(0,0,0,0,0)
        val itemData: RgbcwBottomUiBean = pop.itemData
        // A negative speedSb selects the light encoding; otherwise the fan encoding is used, with
        // opcode 28 and the speed as the second byte.
        if(itemData.speedSb < 0){
            // Supports 0 writes red, green and blue into bytes 2 to 4, and 1 writes the colour
            // temperature's first two bytes into bytes 2 and 3; any other value leaves those bytes
            // zero.
            when(itemData.Supports){
                0 -> {
                    when{
                        itemData.isOn->bs[0] = 0x14
                        else ->bs[0] = 0x17
                    }
                    bs[2] = itemData.Red.toByte()
                    bs[3] = itemData.Green.toByte()
                    bs[4] = itemData.Blue.toByte()
                }
                1 -> {
                    when{
                        itemData.isOn->bs[0] = 0x19
                        else ->bs[0] = 0x1b
                    }
                    bs[2] = BinaryUtils.takeIntByte(itemData.ColorTemperature,0).toByte()
                    bs[3] = BinaryUtils.takeIntByte(itemData.ColorTemperature,1).toByte()
                }
            }
            bs[1] = itemData.Level.toByte()
        }else{
            bs[0] = 28
            bs[1] = itemData.speedSb.toByte()
        }
        // The five bytes become a hex string, which replaces any earlier scene data on the item.
        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(bs))
    }

    override fun onRgbcwLightSb(progress: Int) {
        fragment.isSelect = true
        // With both online and a gateway, the entity overload is called; otherwise the command
        // goes by hardware id.
        if(NortazoManager.isOnline && NortazoManager.isHaveGateway){
            fragment.onLightsb(item.entity,null,0,progress)
        }else{
            fragment.onLightsb(item.entity.hardwareId,progress)
        }
        // Reuses the device's existing task map entry so that earlier settings for it are kept.
        val newMapTemp: HashMap<String, Any> = item.taskMap[bean?.devId]
                ?: LinkedHashMap<String, Any>()
        // Gives two uppercase hex digits: progress 10 gives 0A, and 255 gives FF.
        val temp = "%02x".format(progress).toUpperCase()
        // A positive level replaces any stored power-off flag; zero stores power off instead and
        // leaves the old level entry in place.
        if (progress > 0) {
            newMapTemp["104"] = temp
            if(newMapTemp["1"]!=null){ newMapTemp.remove("1") }
            item.isOn = true
        } else {
            newMapTemp["1"] = false
            item.isOn = false
        }
        // Without a bean nothing is stored, so this map change is dropped.
        bean?.let {
            newMapTemp["101"] = it.productId
            item?.taskMap?.put(bean.devId,newMapTemp)
        }

    }

    override fun onRgbcwSpeedSb(progress: Int) {
        fragment.isSelect = true
        if(NortazoManager.isOnline && NortazoManager.isHaveGateway){
            fragment.onSpeedSb(item.entity,null,0,progress)
        }else{
            fragment.onSpeedSb(item.entity.hardwareId,progress)
        }
        val newMapTemp: HashMap<String, Any> = item.taskMap[bean?.devId]
                ?: LinkedHashMap<String, Any>()
        // Uses the same scheme as the level slider but under the speed key, so progress 3 gives
        // 03.
        val temp = "%02x".format(progress).toUpperCase()
        if (progress > 0) {
            newMapTemp["107"] = temp
            if(newMapTemp["1"]!=null){ newMapTemp.remove("1") }
            item.isOn = true
        } else {
            newMapTemp["1"] = false
            item.isOn = false
        }
        bean?.let {
            newMapTemp["101"] = it.productId
            item?.taskMap?.put(bean.devId,newMapTemp)
        }

    }

    override fun onRgbcwWhitePick(value: Int) {
        fragment.isSelect = true
        if(NortazoManager.isOnline && NortazoManager.isHaveGateway){
            fragment.onWhitePicker(item.entity,null,0,value)
        }else{
            fragment.onWhitePicker(item.entity.hardwareId,value)
        }
        val newMapTemp: HashMap<String, Any> = item.taskMap[bean?.devId]
                ?: LinkedHashMap<String, Any>()
        // Gives four hex digits, so 3000 gives 0BB8.
        val temp = "%04x".format(value).toUpperCase()
        if (value > 0) {
            newMapTemp["105"] = temp
            if(newMapTemp["1"]!=null){ newMapTemp.remove("1") }
            // A white value clears the stored speed as well as any power-off flag.
            if(newMapTemp["107"]!=null){ newMapTemp.remove("107") }
            item.isOn = true
        } else {
            newMapTemp["1"] = false
            item.isOn = false
        }
        bean?.let {
            newMapTemp["101"] = it.productId
            item?.taskMap?.put(bean.devId,newMapTemp)
        }
    }

    override fun onRgbcwColorPick(rgbPixel: Int) {
        fragment.isSelect = true
        item.isOn = true
        if(NortazoManager.isOnline && NortazoManager.isHaveGateway){
            fragment.onColorPick(item.entity,null,0,rgbPixel)
        }else{
            fragment.onColorPick(item.entity.hardwareId,rgbPixel)
        }
        val newMapTemp: HashMap<String, Any> = item.taskMap[bean?.devId]
                ?: LinkedHashMap<String, Any>()
        // Packs the pixel's channels as six hex digits, so red 255, green 128 and blue 0 give
        // FF8000. It is stored under the same key as a white value, so the last pick wins.
        val value = "${"%02x".format(Color.red(rgbPixel)).toUpperCase()}${"%02x".format(Color.green(rgbPixel)).toUpperCase()}${"%02x".format(Color.blue(rgbPixel)).toUpperCase()}"
        newMapTemp["105"] = value
        if(newMapTemp["1"]!=null){ newMapTemp.remove("1") }
        if(newMapTemp["107"]!=null){ newMapTemp.remove("107") }
        bean?.let {
            newMapTemp["101"] = it.productId
            item?.taskMap?.put(bean.devId,newMapTemp)
        }
    }

    /**
     * isOn is the state before the tap, so every step uses its negation as the new state.
     */
    override fun onRgbcwPower(isOn: Boolean) {
        fragment.isSelect = true
        item.isOn = !isOn
        pop.setPower(!isOn)
        if(NortazoManager.isOnline && NortazoManager.isHaveGateway){
            fragment.onPower(item.entity,null,0,!isOn)
        }else{
            fragment.onPower(item.entity.hardwareId,!isOn)
        }
        var newMapTemp: HashMap<String, Any> = item.taskMap[bean?.devId]
                ?: LinkedHashMap<String, Any>()
        // Switching off starts the task from an empty map
        if(isOn){
            newMapTemp = LinkedHashMap<String, Any>()
        }
        item.isOn = !isOn
        // Turning on keeps earlier settings and sets the power entry to true; turning off leaves
        // only power false and the product id.
        newMapTemp["1"] = !isOn
        bean?.let {
            newMapTemp["101"] = it.productId
            item?.taskMap?.put(bean.devId,newMapTemp)
        }
    }

    /**
     * Ignores support changes; the support type is read from itemData when the setting starts.
     */
    override fun onSupport(value: Int) {

    }

}
