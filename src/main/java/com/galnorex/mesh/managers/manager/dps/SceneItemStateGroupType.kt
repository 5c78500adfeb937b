/*
 * Turns a device's data-point map (keys "1", "104", "105", "106", "107") into fields of a
 * caller-supplied SceneItemState. The routine is picked either by comparing the bean's productId
 * or by mapping the entity's hardwareName through ProductType.getByName. Each routine changes the
 * passed-in object in place and returns that same instance. Within a routine only the first
 * matching branch runs. Fields that branch does not touch keep whatever values the object already
 * held, so callers should pass a state they expect to be partly overwritten. The class holds no
 * state of its own.
 */
package com.galnorex.mesh.managers.manager.dps

import android.util.Log
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.sdk.bean.DeviceBean

/*
  根据设备类型把设备属性字段（dps）映射到 SceneItemState
 */
class SceneItemStateGroupType {

    /**
     * 按 productId 选择设备类型
     */
    fun getSceneItemState(
        maps: Map<String, Any>,
        deviceBean: DeviceBean,
        sceneItemState: SceneItemState
    ): SceneItemState {
        // Product ids are compared by exact string equality, so a difference in case or spacing
        // misses. Any id not listed, including a null productId, falls through to
        // getOtherSceneItemState.
        return when {
            deviceBean!!.productId== "xdddhvid" -> {getPptSceneItemState(maps, sceneItemState)}
            deviceBean!!.productId== "7doxadh6" -> {getVerticalSceneItemState(maps, sceneItemState)}
            deviceBean!!.productId== "ldiuak9c" -> {getCurtainSceneItemState(maps, sceneItemState)}
            deviceBean!!.productId== "tb7prezu" -> {getFanSceneItemState(maps, sceneItemState)}
            deviceBean!!.productId== "fphjf3jj" -> {getTemperatureSceneItemState(maps, sceneItemState)}
            (deviceBean!!.productId== "fybufemo"||deviceBean!!.productId== "acqhrjul") -> {getT3ProductSceneItemState(maps, sceneItemState)}
            else -> getOtherSceneItemState(maps, sceneItemState)
        }
    }

    /**
     * 按 hardwareName 选择设备类型
     */
    fun getSceneItemState(
        maps: Map<String, Any>,
        deviceEntity: DeviceEntity,
        sceneItemState: SceneItemState
    ): SceneItemState {
        // Logs at error level, with the device name and the whole map, on every call.
        Log.e("getSceneItemState", deviceEntity.name + "," + maps)
        // The six TDS/TSS types share one handler. Any result of getByName not listed here goes to
        // the generic handler.
        return when (ProductType.getByName(deviceEntity.hardwareName)) {
            ProductType.PPT -> getPptSceneItemState(maps, sceneItemState)
            ProductType.VERTICAL_SOCKET -> getVerticalSceneItemState(maps, sceneItemState)
            ProductType.CURTAIN -> getCurtainSceneItemState(maps, sceneItemState)
            ProductType.FAN -> getFanSceneItemState(maps, sceneItemState)
            ProductType.TEMPERATURE -> getTemperatureSceneItemState(maps, sceneItemState)
            ProductType.TDS_1, ProductType.TDS_2, ProductType.TDS_3, ProductType.TSS_1, ProductType.TSS_2, ProductType.TSS_3 -> getT3ProductSceneItemState(
                maps, sceneItemState
            )
            else -> getOtherSceneItemState(maps, sceneItemState)
        }
    }

    /**
     * Only key "1" is read, and the left-side fields are never touched. When the key is absent,
     * the right outlet is selected with power 1 but powerpointRightPowerOnOff false.
     */
    private fun getVerticalSceneItemState(
        maps: Map<String, Any>,
        sceneItemState: SceneItemState
    ): SceneItemState {
        if (maps["1"] != null) {//switch
            // toString().toBoolean() is true only for the text "true" ignoring case. A Boolean
            // true or "TRUE" switches on, while "1" or any other text is treated as off.
            if (maps["1"].toString().toBoolean()) {
                sceneItemState.eveType = 0x10
                sceneItemState.power = 1
                sceneItemState.isRightPowerSelect = true
                sceneItemState.powerpointRightPowerOnOff = true
            } else {
                sceneItemState.eveType = 0x11
                sceneItemState.power = 0
                sceneItemState.isRightPowerSelect = true
                sceneItemState.powerpointRightPowerOnOff = false
            }
        } else {
            sceneItemState.eveType = 0x10
            sceneItemState.power = 1
            sceneItemState.isRightPowerSelect = true
            sceneItemState.powerpointRightPowerOnOff = false
        }
        return sceneItemState
    }

    /**
     * PPT（2 个位）：第一位控制右边、第二位控制左边
     */
    private fun getPptSceneItemState(
        maps: Map<String, Any>,
        sceneItemState: SceneItemState
    ): SceneItemState {
        if (maps["1"] != null) { //switch
            if (maps["1"].toString().toBoolean()) {//BOTH
                sceneItemState.eveType = 0x10//左右都开
                sceneItemState.power = 1
                sceneItemState.isRightPowerSelect = true
                sceneItemState.isLeftPowerSelect = true
                sceneItemState.powerpointLeftPowerOnOff = true
                sceneItemState.powerpointRightPowerOnOff = true
            } else {
                sceneItemState.eveType = 0x11//左右都关
                sceneItemState.power = 0
                sceneItemState.isRightPowerSelect = true
                sceneItemState.isLeftPowerSelect = true
                sceneItemState.powerpointLeftPowerOnOff = false
                sceneItemState.powerpointRightPowerOnOff = false
            }
        } else if (maps["107"] != null) {
            // Key "107" is matched as text: "0101" means both on and "0000" means both off. Any
            // other value starting with "01", such as "0100", turns only the right side on. Every
            // remaining value, such as "0001", turns only the left side on.
            if (maps["107"].toString() == "0101") {
                sceneItemState.eveType = 0x10//左右都开
                sceneItemState.power = 1
                sceneItemState.isRightPowerSelect = true
                sceneItemState.isLeftPowerSelect = true
                sceneItemState.powerpointLeftPowerOnOff = true
                sceneItemState.powerpointRightPowerOnOff = true
            } else if (maps["107"].toString() == "0000") {
                sceneItemState.eveType = 0x11//左右都关
                sceneItemState.isRightPowerSelect = true
                sceneItemState.isLeftPowerSelect = true
                sceneItemState.powerpointLeftPowerOnOff = false
                sceneItemState.powerpointRightPowerOnOff = false
                sceneItemState.power = 0
            } else if (maps["107"].toString().startsWith("01")) {//ONE：右开左关
                // Both single-side cases share eveType 0x1D with eveD0 0x01. Which side is meant
                // is carried only by the select and on/off flags.
                sceneItemState.eveType = 0x1D
                sceneItemState.eveD0 = 0x01
                sceneItemState.isRightPowerSelect = true
                sceneItemState.isLeftPowerSelect = false
                sceneItemState.powerpointLeftPowerOnOff = false
                sceneItemState.powerpointRightPowerOnOff = true
                sceneItemState.power = 1
            } else {
                sceneItemState.eveType = 0x1D
                sceneItemState.eveD0 = 0x01
                sceneItemState.isRightPowerSelect = false
                sceneItemState.isLeftPowerSelect = true
                sceneItemState.powerpointLeftPowerOnOff = true
                sceneItemState.powerpointRightPowerOnOff = false
                sceneItemState.power = 1
            }
        } else {
            // With neither key present, both sides are selected with power 1 while both on/off
            // flags stay false.
            sceneItemState.eveType = 0x10
            sceneItemState.power = 1
            sceneItemState.isRightPowerSelect = true
            sceneItemState.isLeftPowerSelect = true
            sceneItemState.powerpointLeftPowerOnOff = false
            sceneItemState.powerpointRightPowerOnOff = false
        }

        return sceneItemState
    }

    //hex:3byte
    private fun getFanSceneItemState(
        maps: Map<String, Any>,
        sceneItemState: SceneItemState
    ): SceneItemState {
        //风扇开关、风速、灯
        maps["104"]?.let {
            // Key "104" must be exactly six hex characters, decoding to three bytes: switch, speed
            // index, light. For example, "010201" gives fanSwitch true, fanSpeedVlaue 3 (byte
            // value 2 plus one) and fanLightPower true. Bytes are signed, so "FF" in the middle
            // gives speed 0.
            if (maps["104"].toString().length == 6) {
                val bytes = BinaryUtils.hexStringToBytes(maps["104"].toString())
                if (bytes != null && bytes.size == 3) {
                    val fanSwitch = bytes!![0]
                    val speed = bytes!![1].toInt() + 1
                    val lightPower = bytes!![2]

                    // Only the exact byte 0x01 counts as on; any other value, such as 0x02, is
                    // off.
                    sceneItemState.fanSwitch = (fanSwitch == 0x01.toByte())
                    sceneItemState.fanLightPower = (lightPower == 0x01.toByte())
                    sceneItemState.fanSpeedVlaue = speed
                    // Power is 0 only when both fan and light are off.
                    if (!sceneItemState.fanSwitch && !sceneItemState.fanLightPower) {
                        sceneItemState.power = 0
                    } else {
                        sceneItemState.power = 1
                    }
                }
            }
        }
        // If key "104" is missing or has the wrong length, nothing is changed, including eveType
        // and power.
        return sceneItemState
    }

    /*
        窗帘
        curtainAction: 1-open, 2-close
     */
    private fun getCurtainSceneItemState(
        maps: Map<String, Any>,
        sceneItemState: SceneItemState
    ): SceneItemState {
        // Key "1" takes priority over "105". Each branch sets eveType, power and curtainAction
        // together.
        if (maps["1"] != null) {//switch
            if (maps["1"].toString().toBoolean()) {//打开
                sceneItemState.eveType = 0x10
                sceneItemState.power = 1
                sceneItemState.curtainAction = 1

            } else {//关闭
                sceneItemState.eveType = 0x11
                sceneItemState.power = 0
                sceneItemState.curtainAction = 2
            }
        } else if (maps["105"] != null) {
            // The curtain opens only for the exact text "02"; every other value, such as "01",
            // closes it.
            if (maps["105"].toString() == "02") {//打开
                sceneItemState.eveType = 0x10
                sceneItemState.power = 1
                sceneItemState.curtainAction = 1
            } else {//关闭
                sceneItemState.eveType = 0x11
                sceneItemState.power = 0
                sceneItemState.curtainAction = 2
            }
        } else {
            // With no recognised key, the state defaults to closed.
            sceneItemState.eveType = 0x11
            sceneItemState.power = 0
            sceneItemState.curtainAction = 2
        }
        return sceneItemState
    }

    private fun getTemperatureSceneItemState(
        maps: Map<String, Any>,
        sceneItemState: SceneItemState
    ): SceneItemState {
        // eveType is 0x20 on every path through this method; only power, mode and the eveD fields
        // vary.
        if (maps["1"] != null) {//switch
            if (maps["1"].toString().toBoolean()) {
                sceneItemState.eveType = 0x20
                sceneItemState.power = 1
            } else {
                sceneItemState.eveType = 0x20
                sceneItemState.power = 0
            }
        } else if (maps["104"] != null) {
            // Eight hex characters decode to four bytes, copied to eveD0..eveD3. For example,
            // "01190A05" gives 1, 25, 10 and 5, so power becomes 1 and mode 25.
            if (maps["104"].toString().length == 8) {
                val bytes = BinaryUtils.hexStringToBytes(maps["104"].toString())
                Log.e("schedule关联的是device","温控器："+maps["104"])
                if (bytes != null && bytes.size == 4) {
                    val action = bytes!![0]
                    val tempratrue = bytes!![1]
                    val humidity = bytes!![2]
                    val minHumidity = bytes!![3]
                    sceneItemState.eveD0 = action
                    sceneItemState.eveD1 = tempratrue
                    sceneItemState.eveD2 = humidity
                    sceneItemState.eveD3 = minHumidity

                    // power and mode take the raw signed byte values, so a byte above 0x7F yields
                    // a negative number.
                    sceneItemState.power = action.toInt()
                    sceneItemState.mode = tempratrue.toInt()
                }
                sceneItemState.eveType = 0x20
            } else {
                // With the wrong length, power, mode and the eveD fields keep their previous
                // values.
                sceneItemState.eveType = 0x20
            }
        } else {
            sceneItemState.eveType = 0x20
            sceneItemState.power = 0
        }
        return sceneItemState
    }


    /**
     * 三路面板（TDS / TSS）
     */
    private fun getT3ProductSceneItemState(
        maps: Map<String, Any>,
        sceneItemState: SceneItemState
    ): SceneItemState {
        if (maps["1"] != null) {//switch
            if (maps["1"].toString().toBoolean()) {//ALL
                sceneItemState.eveType = 0x12//THREE
                sceneItemState.power = 1
                sceneItemState.panelModeData.powerStateFirst = 1
                sceneItemState.panelModeData.powerStateSecond = 1
                sceneItemState.panelModeData.powerStateThird = 1
                sceneItemState.panelModeData.firstChannelEnabel = true
                sceneItemState.panelModeData.secondChannelEnabel = true
                sceneItemState.panelModeData.thirdChannelEnabel = true
            } else {
                // The all-off case leaves panelModeData untouched. The all-on case, by contrast,
                // sets all three channels.
                sceneItemState.eveType = 0x11//全关
                sceneItemState.power = 0
            }
        } else if ((maps["105"] != null) || (maps["107"] != null)) {
            // The whole map is passed to LUtils.getPanelModeDataByMaps, and its result replaces
            // the existing panelModeData object.
            val panelModeData = LUtils.getPanelModeDataByMaps(maps)
            sceneItemState.panelModeData = panelModeData
            // Only powerStateFirst decides on or off. Values 1, 2 or 3 give eveType 0x12 and power
            // 1; anything else gives all-off, whatever the other channels hold.
            if (panelModeData.powerStateFirst == 1 || panelModeData.powerStateFirst == 2 || panelModeData.powerStateFirst == 3) {
                sceneItemState.eveType = 0x12
                sceneItemState.power = 1
            } else {
                sceneItemState.eveType = 0x11//全关
                sceneItemState.power = 0
            }
        } else {
            sceneItemState.eveType = 0x11
            sceneItemState.power = 0
        }
        return sceneItemState
    }


    /**
     * Keys are tried in the order 1, 104, 105, 106, 107. A map holding both "104" and "107" uses
     * only "104".
     */
    private fun getOtherSceneItemState(
        maps: Map<String, Any>,
        sceneItemState: SceneItemState
    ): SceneItemState {
        if (maps["1"] != null) {//switch_led
            if (maps["1"].toString().toBoolean()) {
                sceneItemState.power = 1
                sceneItemState.eveType = 0x10
            } else {
                sceneItemState.eveType = 0x11
                sceneItemState.power = 0
            }
        } else if (maps["104"] != null) {
            // 10 is the fallback eveD0 when "104" is not a decimal integer. For example, "3" gives
            // eveD0 3 and "abc" keeps 10. toByte keeps only the low 8 bits, so 300 becomes 44.
            var mode = 10
            try {
                mode = maps["104"].toString().toInt()
            } catch (e: Exception) {
            }
            sceneItemState.eveType = 0x12// 104 mode (eve d0)
            sceneItemState.eveD0 = mode.toByte()
            sceneItemState.power = 1
        } else if (maps["105"] != null) {
            // Four hex chars decode to 2 bytes. For example, "0A64" gives seconds 10 and
            // brightness 100. Power is set on in this branch.
            if (maps["105"].toString().length == 4) {
                val bytes = BinaryUtils.hexStringToBytes(maps["105"].toString())
                if (bytes != null && bytes.size == 2) {
                    val seconds = bytes!![0]
                    val brightness = bytes!![1]
                    sceneItemState.eveD1 = seconds
                    sceneItemState.eveD2 = brightness
                }
                // eveType 0x18 and power 1 are set even when decoding yields no bytes, leaving
                // eveD1 and eveD2 as they were.
                sceneItemState.eveType = 0x18
                sceneItemState.power = 1
            } else {
                sceneItemState.eveType = 0x18
                sceneItemState.power = 1
            }
        } else if (maps["106"] != null) {
            // Six hex characters become eveD1..eveD3 in order. For example, "326410" sets 50, 100
            // and 16. Any other length keeps those fields and still sets eveType 0x13.
            if (maps["106"].toString().length == 6) {
                val bytes = BinaryUtils.hexStringToBytes(maps["106"].toString())
                if (bytes != null && bytes.size == 3) {
                    val brightness = bytes!![0]
                    val brightness_2 = bytes!![1]
                    val minHumidity = bytes!![2]
                    sceneItemState.eveD1 = brightness
                    sceneItemState.eveD2 = brightness_2
                    sceneItemState.eveD3 = minHumidity
                }
                sceneItemState.eveType = 0x13
            } else {
                sceneItemState.eveType = 0x13
            }
            // Power is set to 1 regardless of the length check or decode result.
            sceneItemState.power = 1
        } else if (maps["107"] != null) {
            // As with key "104", a non-numeric value falls back to a default, here 1. The value is
            // then truncated to a byte for eveD0 and paired with eveType 0x1C.
            var mode = 1
            try {
                mode = maps["107"].toString().toInt()
            } catch (e: Exception) {
            }
            sceneItemState.eveType = 0x1C
            sceneItemState.eveD0 = mode.toByte()
            sceneItemState.power = 1
        } else {
            // An empty map, or one with none of keys "1", "104", "105", "106" or "107", ends in
            // the off state.
            sceneItemState.eveType = 0x11
            sceneItemState.power = 0
        }
        return sceneItemState
    }
}
