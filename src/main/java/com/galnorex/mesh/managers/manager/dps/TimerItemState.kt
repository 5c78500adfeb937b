/*
 * Turns a map of data-point values, keyed by id strings such as "1" or "104", into a new roomdb
 * TimerItemState that describes one timer action. Two entry overloads pick a builder: one by the
 * cloud product id of a DeviceBean, the other by the ProductType resolved from a DeviceEntity's
 * hardware name. Each builder starts from a fresh TimerItemState and fills eveType, the
 * eveD0–eveD3 bytes, the left/right power flags or panelModeData from whichever keys are present.
 * Key checks run in a fixed order, so only the first matching key decides the result.
 */
package com.galnorex.mesh.managers.manager.dps

import android.util.Log

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.sdk.bean.DeviceBean

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
class TimerItemState {

    /**
     * Routes on the DeviceBean's productId compared against fixed id strings. Any id not listed
     * falls through to getOtherTimerItemState, so an unknown product still gets a state.
     */
    fun getTimerItemState(
        maps: Map<String, Any?>,
        deviceBean: DeviceBean
    ): com.galnorex.mesh.roomdb.itemstate.TimerItemState {
        return if (deviceBean.productId == "xdddhvid" ||
            deviceBean.productId == "7doxadh6"
        ) {
            //智能插座孔 的场景
            getPptTimerItemState(maps)
        } else if (deviceBean.productId == "ldiuak9c") {
            //窗帘的场景
            getCurtainTimerItemState(maps)
        } else if (deviceBean.productId == "tb7prezu") {
            //事件风扇
            getFanTimerItemState(maps)
        } else if (deviceBean.productId == "fphjf3jj") {
            //温控器
            getTemperatureTimerItemState(maps)
        }
        else if (deviceBean.productId == "fybufemo" || deviceBean.productId == "acqhrjul" ) {
            //T3
            getT3ProductTimerItemState(maps)
        } else {
            //非PPT的智能插座
            getOtherTimerItemState(maps)
        }
    }

    /**
     * Does the same routing as the DeviceBean overload, but by ProductType. ProductType.getByName
     * is evaluated again for every comparison. The six TDS/TSS types all share the T3 builder, and
     * any unmatched type falls through to getOtherTimerItemState.
     */
    fun getTimerItemState(
        maps: Map<String, Any?>,
        deviceEntity: DeviceEntity
    ): com.galnorex.mesh.roomdb.itemstate.TimerItemState {
        Log.e("getTimerItemState", "" + deviceEntity.name + "," + maps)
        return if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)
            ||
            ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName)
        ) {
            //智能插座孔 的场景
            getPptTimerItemState(maps)
        } else if (ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName)) {
            //窗帘的场景
            getCurtainTimerItemState(maps)
        } else if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {
            //事件风扇
            getFanTimerItemState(maps)
        } else if (ProductType.TEMPERATURE == ProductType.getByName(deviceEntity.hardwareName)) {
            //温控器
            getTemperatureTimerItemState(maps)
        } else if (
            ProductType.TDS_1 == ProductType.getByName(deviceEntity.hardwareName) ||
            ProductType.TDS_2 == ProductType.getByName(deviceEntity.hardwareName) ||
            ProductType.TDS_3 == ProductType.getByName(deviceEntity.hardwareName) ||
            ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName) ||
            ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName) ||
            ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)
        ) {
            //T3
            getT3ProductTimerItemState(maps)
        } else {
            //非PPT的智能插座
            getOtherTimerItemState(maps)
        }
    }


    fun getPptTimerItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.TimerItemState {
        val timerItemState = com.galnorex.mesh.roomdb.itemstate.TimerItemState()

        // Key "1" takes priority over "107". Kotlin's toBoolean() is true only for "true" in any
        // letter case, so a value such as "1" yields eveType 0x11.
        if (maps.get("1") != null) {
            if (maps.get("1") .toString().toBoolean() == true) {
                timerItemState.eveType = 0x10
            } else {
                timerItemState.eveType = 0x11
            }
        } else if (maps.get("107") != null) {
            // The "107" value is matched as text, and the exact values "0101" and "0000" are
            // checked before the prefix test. For example, "0100" is not "0101" but starts with
            // "01", so it gives eveType 29, eveD0 1, right selected and left not. "0001" reaches
            // the last branch and gives right not selected and left selected.
            if (maps.get("107").toString() == "0101") {
                //全开
                timerItemState.eveType = 0x10
                timerItemState.isRightPowerSelect = true
                timerItemState.isLeftPowerSelect = true
            } else if (maps.get("107").toString() == "0000") {
                //全关
                timerItemState.eveType = 0x11
                timerItemState.isRightPowerSelect = true
                timerItemState.isLeftPowerSelect = true
            } else if (maps.get("107").toString().startsWith("01")){
                //左打开
                timerItemState.eveType = 29
                timerItemState.eveD0 = 1
                timerItemState.isRightPowerSelect = true
                timerItemState.isLeftPowerSelect = false
            }else {
                //右打开
                timerItemState.eveType = 29
                timerItemState.eveD0 = 1
                timerItemState.isRightPowerSelect = false
                timerItemState.isLeftPowerSelect = true
            }
        }else {
            // With neither key present, the state defaults to eveType 0x10 with the power flags
            // untouched.
            timerItemState.eveType = 0x10
        }
        return timerItemState
    }

    /**
     * Sets only the two power-select flags, checked in the order "104", "105", "107". eveType is
     * never assigned here, so it keeps whatever TimerItemState's constructor gives it, as do both
     * flags when none of the keys is present.
     */
    fun getFanTimerItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.TimerItemState {
        val timerItemState = com.galnorex.mesh.roomdb.itemstate.TimerItemState()
        if (maps.get("104") != null) {
            //有指示灯，全控
            timerItemState.isRightPowerSelect = true
            timerItemState.isLeftPowerSelect = true
        } else if (maps.get("105") != null) {
            //只有第二路
            timerItemState.isRightPowerSelect = false
            timerItemState.isLeftPowerSelect = true
        } else if (maps.get("107") != null) {
            //只有指示灯
            timerItemState.isRightPowerSelect = true
            timerItemState.isLeftPowerSelect = false
        }

        return timerItemState
    }

    fun getCurtainTimerItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.TimerItemState {
        val timerItemState = com.galnorex.mesh.roomdb.itemstate.TimerItemState()
        // Only the exact text "02" under key "105" yields 0x10. Any other value, or a missing key,
        // yields 0x11.
        if (maps.get("105") != null) {
            if (maps.get("105").toString() == "02") {
                timerItemState.eveType = 0x10
            } else {
                timerItemState.eveType = 0x11
            }
        } else {
            timerItemState.eveType = 0x11
        }
        return timerItemState
    }

    /**
     * Every path ends with eveType 0x20. Only the payload bytes depend on the input.
     */
    fun getTemperatureTimerItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.TimerItemState {
        val timerItemState = com.galnorex.mesh.roomdb.itemstate.TimerItemState()
        if (maps.get("104") != null) {
            // The payload is read only when the "104" text is exactly 8 characters long and
            // BinaryUtils.hexStringToBytes returns 4 bytes. Those bytes are copied in order into
            // eveD0..eveD3. For a value of any other length, the eveD fields keep their defaults.
            if (maps.get("104").toString().length == 8) {
                var bytes: ByteArray? = BinaryUtils.hexStringToBytes(maps.get("104").toString())
                Log.e("schedule关联的是device","温控器："+maps.get("104"))
                if (bytes != null && bytes.size == 4) {
                    var eveD0: Byte = bytes[0]
                    var eveD1: Byte = bytes[1]
                    var eveD2: Byte = bytes[2]
                    var eveD3: Byte = bytes[3]
                    timerItemState.eveD0 = eveD0
                    timerItemState.eveD1 = eveD1
                    timerItemState.eveD2 = eveD2
                    timerItemState.eveD3 = eveD3
                }
                timerItemState.eveType = 0x20


            } else {
                timerItemState.eveType = 0x20
            }
        } else {
            timerItemState.eveType = 0x20
        }
        return timerItemState
    }

    fun getT3ProductTimerItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.TimerItemState {
        val timerItemState = com.galnorex.mesh.roomdb.itemstate.TimerItemState()
        // A true "1" value forces all three channels to power state 0x01 and enables them,
        // whatever the other keys say.
        if (maps.get("1") != null) {
            if (maps.get("1") .toString().toBoolean() == true) {
                timerItemState.eveType = 0x12
                //全开，每一路都赋成一样的，强行全开
                timerItemState.panelModeData.powerStateFirst = 0x01
                timerItemState.panelModeData.powerStateSecond= 0x01
                timerItemState.panelModeData.powerStateThird = 0x01

                timerItemState.panelModeData.firstChannelEnabel = true
                timerItemState.panelModeData.secondChannelEnabel = true
                timerItemState.panelModeData.thirdChannelEnabel = true
            } else {
                timerItemState.eveType = 0x11
            }
        } else if (maps.get("105") != null || maps.get("107") != null){
            timerItemState.panelModeData = LUtils.getPanelModeDataByMaps(maps)
            if (timerItemState.panelModeData.powerStateFirst == 0x01
                || timerItemState.panelModeData.powerStateFirst == 0x02
                || timerItemState.panelModeData.powerStateFirst == 0x03
            ) {
                timerItemState.eveType = 0x12
            } else {
                timerItemState.eveType = 0x11
            }
        }  else {
            timerItemState.eveType = 0x11
        }
        return timerItemState
    }

    /**
     * Keys are tested in the order "1", "104", "105", "106", "107". Only the first present key
     * fills the state, and no key at all gives 0x11.
     */
    fun getOtherTimerItemState(maps: Map<String, Any?>): com.galnorex.mesh.roomdb.itemstate.TimerItemState {
        val timerItemState = com.galnorex.mesh.roomdb.itemstate.TimerItemState()
        if (maps.get("1") != null) {
            if (maps.get("1") .toString().toBoolean() == true) {
                timerItemState.eveType = 0x10
            } else {
                timerItemState.eveType = 0x11
            }
        } else if (maps.get("104") != null) {
            // A value that cannot be parsed as an Int falls back to 10. toByte() keeps only the
            // low 8 bits, so "300" is stored as 44.
            var eveD0 = try {
                maps.get("104").toString().toInt()
            } catch (e: Exception) {
                10
            }
            timerItemState.eveType = 0x12//仅切换渐变灯模式
            timerItemState.eveD0 = eveD0.toByte()
        }
        else if (maps.get("105") != null) {
            // eveType is 0x18 whether or not the payload is read. A 4-character value that
            // converts to 2 bytes fills eveD1 and eveD2, while eveD0 is left untouched.
            if (maps.get("105") .toString().length == 4) {
                var bytes: ByteArray? = BinaryUtils.hexStringToBytes(maps.get("105").toString())
                if (bytes != null && bytes.size == 2) {
                    var eveD1: Byte = bytes[0]
                    var eveD2: Byte = bytes[1]
                    timerItemState.eveD1 = eveD1
                    timerItemState.eveD2 = eveD2
                }
                timerItemState.eveType = 0x18
            } else {
                timerItemState.eveType = 0x18
            }

        } else if (maps.get("106") != null) {
            // The pattern matches "105" but needs 6 characters and 3 bytes, filling eveD1..eveD3.
            // The eveType here is always 0x13.
            if (maps.get("106") .toString().length == 6) {
                var bytes: ByteArray? = BinaryUtils.hexStringToBytes(maps.get("106") .toString())
                if (bytes != null && bytes.size == 3) {
                    var eveD1: Byte = bytes[0]
                    var eveD2: Byte = bytes[1]
                    var eveD3: Byte = bytes[2]
                    timerItemState.eveD1 = eveD1
                    timerItemState.eveD2 = eveD2
                    timerItemState.eveD3 = eveD3
                }
                timerItemState.eveType = 0x13
            } else {
                timerItemState.eveType = 0x13
            }
        } else if (maps.get("107") != null) {
            // Same parse-with-fallback as "104", but an unparsable value falls back to 1 and the
            // eveType is 0x1C.
            var eveD0 = try {
                maps.get("107").toString().toInt()
            } catch (e: Exception) {
                1
            }
            timerItemState.eveType = 0x1C
            timerItemState.eveD0 = eveD0.toByte()
        } else {
            timerItemState.eveType = 0x11
        }

        return timerItemState
    }
}
