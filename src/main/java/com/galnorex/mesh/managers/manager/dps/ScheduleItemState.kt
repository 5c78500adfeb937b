/*
 * Turns a map of device data-point values, keyed by strings such as "1", "104" or "107", into a
 * ScheduleItemState for a schedule entry. The two getScheduleItemState overloads pick one builder,
 * either from a cloud product id or from the stored hardware name, and each builder fills a fresh
 * state object from the map. The builders share no state, so any of them can be called directly in
 * any order. Inside each builder the keys are tried in a fixed order, and the first key present
 * decides the result; later keys are ignored.
 */
package com.galnorex.mesh.managers.manager.dps

import android.util.Log
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.PanelModeData
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.sdk.bean.DeviceBean

/**
 * Stateless builder. Each call creates and returns a new ScheduleItemState, so callers can reuse
 * one instance freely.
 */
class ScheduleItemState {
    /**
     * Picks a builder by exact, case-sensitive match on the product id. Two ids share the T3
     * builder, and any unmatched or null id falls through to getOtherScheduleItemState.
     */
    fun getScheduleItemState(maps: Map<String, Any?>, deviceBean: DeviceBean): com.galnorex.mesh.roomdb.itemstate.ScheduleItemState {
        return when {
            "xdddhvid" == deviceBean.productId -> getPptScheduleItemState(maps)
            "7doxadh6" == deviceBean.productId -> getVerticalScheduleItemState(maps)
            "ldiuak9c" == deviceBean.productId -> getCurtainScheduleItemState(maps)
            "tb7prezu" == deviceBean.productId -> getFanScheduleItemState(maps)
            "fphjf3jj" == deviceBean.productId -> getTemperatureScheduleItemState(maps)
            "fybufemo" == deviceBean.productId || "acqhrjul" == deviceBean.productId -> getT3ProductScheduleItemState(maps)
            else -> getOtherScheduleItemState(maps)
        }
    }

    /**
     * Same routing as the product-id overload, but keyed by ProductType.getByName of the hardware
     * name, which is looked up again in every branch. The six TDS and TSS types all go to the T3
     * builder, and unknown names go to the generic builder.
     */
    fun getScheduleItemState(maps: Map<String, Any?>, deviceEntity: DeviceEntity): com.galnorex.mesh.roomdb.itemstate.ScheduleItemState {
        // Logs the device name and the whole map at error level on every call.
        Log.e("getScheduleItemState", deviceEntity.name + "," + maps)
        return when {
            ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName) -> getPptScheduleItemState(maps)
            ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName) ->
                getVerticalScheduleItemState(maps)
            ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName) -> getCurtainScheduleItemState(maps)
            ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName) -> getFanScheduleItemState(maps)
            ProductType.TEMPERATURE == ProductType.getByName(deviceEntity.hardwareName) -> getTemperatureScheduleItemState(maps)
            ProductType.TDS_1 == ProductType.getByName(deviceEntity.hardwareName)
                    || ProductType.TDS_2 == ProductType.getByName(deviceEntity.hardwareName)
                    || ProductType.TDS_3 == ProductType.getByName(deviceEntity.hardwareName)
                    ||ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName)
                    || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName)
                    || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName) ->getT3ProductScheduleItemState(maps)

            else -> getOtherScheduleItemState(maps)
        }
    }

    /**
     * Single-outlet builder. Only key "1" is read.
     */
    fun getVerticalScheduleItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.ScheduleItemState {
        val scheduleItemState = com.galnorex.mesh.roomdb.itemstate.ScheduleItemState()
        if (maps["1"] != null) {
            // Boolean.parseBoolean is true only for the text "true" in any case. A stored value
            // whose text is "1" or "on" therefore counts as off.
            val isOpen = java.lang.Boolean.parseBoolean(maps["1"].toString())
            if (isOpen) {
                scheduleItemState.eveType = 16 //单控开关打开
                scheduleItemState.power = 1

                scheduleItemState.isRightPowerSelect = true

                scheduleItemState.powerpointRightPowerOnOff = true
            } else {
                scheduleItemState.eveType = 17 //单控开关关闭
                scheduleItemState.power = 0

                scheduleItemState.isRightPowerSelect = true

                scheduleItemState.powerpointRightPowerOnOff = false
            }
        }else {
            // Fallback with no "1" key: the outlet is selected with power 1, but the outlet's
            // on/off flag is left false.
            scheduleItemState.eveType = 16 //单控开关打开
            scheduleItemState.power = 1

            scheduleItemState.isRightPowerSelect = true

            scheduleItemState.powerpointRightPowerOnOff = false
        }
        return scheduleItemState
    }

    /**
     * Two-outlet builder. Key "1" switches both outlets together; otherwise key "107" carries a
     * per-outlet code string.
     */
    fun getPptScheduleItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.ScheduleItemState {
        val scheduleItemState = com.galnorex.mesh.roomdb.itemstate.ScheduleItemState()
        if (maps["1"] != null) {
            val isOpen = java.lang.Boolean.parseBoolean(maps["1"].toString())
            if (isOpen) {
                scheduleItemState.eveType = 16 //单控开关打开
                scheduleItemState.power = 1

                scheduleItemState.isRightPowerSelect = true
                scheduleItemState.isLeftPowerSelect = true

                scheduleItemState.powerpointLeftPowerOnOff = true
                scheduleItemState.powerpointRightPowerOnOff = true
            } else {
                scheduleItemState.eveType = 17 //单控开关关闭
                scheduleItemState.power = 0

                scheduleItemState.isRightPowerSelect = true
                scheduleItemState.isLeftPowerSelect = true

                scheduleItemState.powerpointLeftPowerOnOff = false
                scheduleItemState.powerpointRightPowerOnOff = false
            }
        } else if (maps["107"] != null) {
            // The text of the value is compared whole, so "0101" and 0101 stored as a number (text
            // "101") take different branches.
            val actionType: String = maps["107"].toString()
            // "0101" must be tested before the startsWith("01") branch, because it also starts
            // with "01" and would otherwise be treated as a one-outlet action.
            if ("0101" == actionType) {
                scheduleItemState.eveType = 16 //单控开关打开
                scheduleItemState.power = 1

                scheduleItemState.isRightPowerSelect = true
                scheduleItemState.isLeftPowerSelect = true

                scheduleItemState.powerpointLeftPowerOnOff = true
                scheduleItemState.powerpointRightPowerOnOff = true
            } else if ("0000" == actionType) {
                scheduleItemState.eveType = 17 //单控开关关闭

                scheduleItemState.isRightPowerSelect = true
                scheduleItemState.isLeftPowerSelect = true

                scheduleItemState.powerpointLeftPowerOnOff = false
                scheduleItemState.powerpointRightPowerOnOff = false

                scheduleItemState.power = 0
            } else if (actionType.startsWith("01")) {
                scheduleItemState.eveType = 29 //双控开关单路控制
                scheduleItemState.eveD0 = 0x01

                scheduleItemState.isRightPowerSelect = true
                scheduleItemState.isLeftPowerSelect = false

                scheduleItemState.powerpointLeftPowerOnOff = false
                scheduleItemState.powerpointRightPowerOnOff = true
                scheduleItemState.power = 1
            } else {
                scheduleItemState.eveType = 29 //双控开关单路控制
                scheduleItemState.eveD0 = 0x01

                scheduleItemState.isRightPowerSelect = false
                scheduleItemState.isLeftPowerSelect = true

                scheduleItemState.powerpointLeftPowerOnOff = true
                scheduleItemState.powerpointRightPowerOnOff = false
                scheduleItemState.power = 1
            }
        }else {
            // With neither key, both outlets are selected with power 1, but both outlet on/off
            // flags stay false.
            scheduleItemState.eveType = 16 //单控开关打开
            scheduleItemState.power = 1

            scheduleItemState.isRightPowerSelect = true
            scheduleItemState.isLeftPowerSelect = true

            scheduleItemState.powerpointLeftPowerOnOff = false
            scheduleItemState.powerpointRightPowerOnOff = false
        }
        return scheduleItemState
    }

    /**
     * Fan builder. It reads only key "104" and never sets eveType. When the key is missing or
     * malformed, the object is returned exactly as constructed.
     */
    fun getFanScheduleItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.ScheduleItemState {
        val scheduleItemState = com.galnorex.mesh.roomdb.itemstate.ScheduleItemState()
        if (maps["104"] != null) {
            val fanControlString = maps["104"].toString()
            // Requires six characters, two hex digits per byte, before decoding. The size check
            // below also guards against a null or short result.
            if (fanControlString.length == 6) {
                val fanControlBytes = BinaryUtils.hexStringToBytes(fanControlString)
                if (fanControlBytes != null && fanControlBytes.size == 3) {
                    val fanSwitch = fanControlBytes[0]
                    val fanWindValue = fanControlBytes[1]
                    val lightSwitch = fanControlBytes[2]
                    // Only a byte equal to 1 counts as on, so a switch byte of 2 reads as off.
                    scheduleItemState.fanSwitch = fanSwitch == 1.toByte()
                    // The wind byte is stored plus one. Bytes 01, 02, 01 give fanSwitch true,
                    // fanSpeedVlaue 3 and fanLightPower true.
                    scheduleItemState.fanSpeedVlaue = fanWindValue + 1
                    scheduleItemState.fanLightPower = lightSwitch == 1.toByte()
                    // Power is 1 when either the fan or its light is on, and 0 only when both are
                    // off.
                    if (scheduleItemState.fanSwitch || scheduleItemState.fanLightPower) {
                        scheduleItemState.power = 1
                    } else {
                        scheduleItemState.power = 0
                    }
                }
            }
        }
        return scheduleItemState
    }

    /**
     * Curtain builder. curtainAction 1 pairs with eveType 16 and power 1, and curtainAction 2
     * pairs with eveType 17 and power 0.
     */
    fun getCurtainScheduleItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.ScheduleItemState {
        val scheduleItemState = com.galnorex.mesh.roomdb.itemstate.ScheduleItemState()
        if (maps["1"] != null) {
            val isOpen = java.lang.Boolean.parseBoolean(maps["1"].toString())
            if (isOpen) {
                scheduleItemState.eveType = 16 //窗帘打开
                scheduleItemState.power = 1
                scheduleItemState.curtainAction = 1
            } else {
                scheduleItemState.eveType = 17 //窗帘关闭
                scheduleItemState.power = 0
                scheduleItemState.curtainAction = 2
            }
        } else if (maps["105"] != null) {//窗帘打开关闭
            val actionString = maps["105"].toString()
            // Only the exact string "02" opens the curtain. Any other value of key "105",
            // including "01" or "2", closes it.
            if (actionString == "02") {
                scheduleItemState.eveType = 16 //窗帘打开
                scheduleItemState.power = 1
                scheduleItemState.curtainAction = 1
            } else {
                scheduleItemState.eveType = 17 //窗帘关闭
                scheduleItemState.power = 0
                scheduleItemState.curtainAction = 2
            }

        }else {
            // With neither key, the curtain defaults to closed.
            scheduleItemState.eveType = 17 //窗帘关闭
            scheduleItemState.power = 0
            scheduleItemState.curtainAction = 2
        }
        return scheduleItemState
    }

    /**
     * Thermostat builder. Every branch sets eveType 32; only power and the four eveD bytes vary.
     */
    fun getTemperatureScheduleItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.ScheduleItemState {
        val scheduleItemState = com.galnorex.mesh.roomdb.itemstate.ScheduleItemState()
        if (maps["1"] != null) {
            val isOpen = java.lang.Boolean.parseBoolean(maps["1"].toString())
            if (isOpen) {
                scheduleItemState.eveType = 32 //温控DP点
                scheduleItemState.power = 1
            } else {
                scheduleItemState.eveType = 32 //温控DP点
                scheduleItemState.power = 0
            }
        } else if (maps["104"] != null) {
            val fanControlString = maps["104"].toString()
            // Requires eight hex characters. With any other length, only eveType is set, and power
            // and the eveD bytes keep their constructed values.
            if (fanControlString.length == 8) {
                val fanControlBytes = BinaryUtils.hexStringToBytes(fanControlString)
                Log.e("schedule关联的是device", "温控器：" + maps["104"])
                if (fanControlBytes != null && fanControlBytes.size == 4) {
                    val switchon = fanControlBytes[0]
                    val modeL = fanControlBytes[1]
                    val tempH = fanControlBytes[2]
                    val tempL = fanControlBytes[3]
                    // The four bytes are copied in order into eveD0 to eveD3. Bytes 01, 02, 00, 16
                    // give power 1 and mode 2, with eveD2 0x00 and eveD3 0x16.
                    scheduleItemState.eveD0 = switchon//开关（1开0关）
                    scheduleItemState.eveD1 = modeL
                    scheduleItemState.eveD2 = tempH
                    scheduleItemState.eveD3 = tempL
                    // Byte.toInt sign-extends, so a byte 0xFF becomes power -1 rather than 255.
                    // The same holds for mode.
                    scheduleItemState.power = switchon.toInt()
                    scheduleItemState.mode = modeL.toInt()
                }
                scheduleItemState.eveType = 32 //温控DP点
            }else {
                scheduleItemState.eveType = 32 //温控DP点
            }
        } else {
            scheduleItemState.eveType = 32 //温控DP点
            scheduleItemState.power = 0
        }
        return scheduleItemState
    }

    /**
     * Builder for the TDS and TSS panels. Key "1" switches all three channels, while keys "105"
     * and "107" go through LUtils to build per-channel panel data.
     */
    fun getT3ProductScheduleItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.ScheduleItemState {
        val scheduleItemState = com.galnorex.mesh.roomdb.itemstate.ScheduleItemState()
        if (maps["1"] != null) {
            val isOpen = java.lang.Boolean.parseBoolean(maps["1"].toString())
            if (isOpen) {
                scheduleItemState.eveType = 18 //T3通用开关
                scheduleItemState.power = 1

                // Turning on sets all three channel states to 1 and enables every channel. Turning
                // off leaves panelModeData as constructed and only sets eveType 17 and power 0.
                scheduleItemState.panelModeData.powerStateFirst = 1
                scheduleItemState.panelModeData.powerStateSecond = 1
                scheduleItemState.panelModeData.powerStateThird = 1
                scheduleItemState.panelModeData.firstChannelEnabel = true
                scheduleItemState.panelModeData.secondChannelEnabel = true
                scheduleItemState.panelModeData.thirdChannelEnabel = true

            } else {
                scheduleItemState.eveType = 17 //单控开关关闭
                scheduleItemState.power = 0
            }
        } else if (maps["105"] != null
            || maps["107"] != null
        ) {
            // The whole map is handed to LUtils, so both "105" and "107" can contribute. The
            // returned object replaces the default panelModeData.
            val panelModeData: PanelModeData = LUtils.getPanelModeDataByMaps(maps)
            scheduleItemState.panelModeData = panelModeData
            // Only the first channel decides the result. If its state is 1, 2 or 3 the schedule is
            // on with eveType 18; any other value, including 0, gives eveType 17 and power 0.
            if (panelModeData.powerStateFirst == 1 || panelModeData.powerStateFirst == 2 || panelModeData.powerStateFirst == 3) {//开关
                scheduleItemState.eveType = 18 //T3通用开关
                scheduleItemState.power = 1
            } else {
                scheduleItemState.eveType = 17 //单控开关关闭

                scheduleItemState.power = 0
            }
        }else{
            scheduleItemState.eveType = 17 //单控开关关闭

            scheduleItemState.power = 0
        }
        return scheduleItemState
    }

    /**
     * Generic builder for every unmatched product. The keys are tried in the order "1", "104",
     * "105", "106", "107", and each one maps to its own eveType.
     */
    fun getOtherScheduleItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.ScheduleItemState {
        val scheduleItemState = com.galnorex.mesh.roomdb.itemstate.ScheduleItemState()
        if (maps["1"] != null) {
            val isOpen = java.lang.Boolean.parseBoolean(maps["1"].toString())
            if (isOpen) {
                scheduleItemState.power = 1
                scheduleItemState.eveType = 16
            } else {
                scheduleItemState.eveType = 17
                scheduleItemState.power = 0
            }
        } else if (maps["104"] != null) {
            var mode = 10
            try {
                // Parsing uses the value's text, so a Double 3.0 (text "3.0") or any non-numeric
                // text throws and keeps the default 10.
                mode = maps["104"].toString().toInt()
            } catch (e: Exception) {
                // keep the default when the value is not a number
            }
            scheduleItemState.eveType = 18
            // toByte keeps only the low eight bits. A mode of 300 is stored as 44, and 255 is
            // stored as -1.
            scheduleItemState.eveD0 = mode.toByte()
            scheduleItemState.power = 1
        } else if (maps["105"] != null) {
            //取值
            val fanControlString = maps["105"].toString()
            // A four-character hex value fills eveD1 and eveD2 with the high and low bytes. With
            // any other length, eveType 24 and power 1 are still set and the data bytes are left
            // untouched.
            if (fanControlString.length == 4) {
                val fanControlBytes = BinaryUtils.hexStringToBytes(fanControlString)
                if (fanControlBytes != null && fanControlBytes.size == 2) {
                    val high = fanControlBytes[0] //数值高
                    val low = fanControlBytes[1] //数值低

                    scheduleItemState.eveD1 = high
                    scheduleItemState.eveD2 = low
                }
                scheduleItemState.eveType = 24
                scheduleItemState.power = 1
            }else {
                scheduleItemState.eveType = 24
                scheduleItemState.power = 1
            }
        } else if (maps["106"] != null) {
            //取值
            val fanControlString = maps["106"].toString()
            // A six-character hex value fills eveD1 to eveD3 in order. eveType 19 and power 1 are
            // set whether or not decoding succeeds.
            if (fanControlString.length == 6) {
                val fanControlBytes = BinaryUtils.hexStringToBytes(fanControlString)
                if (fanControlBytes != null && fanControlBytes.size == 3) {
                    val first = fanControlBytes[0]
                    val second = fanControlBytes[1]
                    val third = fanControlBytes[2]

                    scheduleItemState.eveD1 = first
                    scheduleItemState.eveD2 = second
                    scheduleItemState.eveD3 = third
                }
                scheduleItemState.eveType = 19
            }else {
                scheduleItemState.eveType = 19
            }
            scheduleItemState.power = 1
        } else if (maps["107"] != null) {
            var value = 1
            try {
                // A non-numeric value keeps the default 1. As with key "104", the number is
                // truncated to a byte for eveD0.
                value = maps["107"].toString().toInt()
            } catch (e: Exception) {
                // keep the default when the value is not a number
            }
            scheduleItemState.eveType = 28
            scheduleItemState.eveD0 = value.toByte()
            scheduleItemState.power = 1
        } else {
            // A map holding none of the five keys, including an empty map, yields eveType 17 with
            // power 0.
            scheduleItemState.eveType = 17 //单控开关关闭
            scheduleItemState.power = 0
        }
        return scheduleItemState
    }



}
