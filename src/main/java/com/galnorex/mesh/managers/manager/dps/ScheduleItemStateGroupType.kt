/*
 * Turns a schedule's data-point map, keyed by DP id strings such as "1", "104" or "107", into a
 * ScheduleItemState that describes the scheduled action for one kind of device.
 * getScheduleItemState picks a single parser from the PopType worked out for a whole device group
 * and returns that parser's fresh result. The two getMulItemState overloads run the parser chosen
 * by product id or by hardware name. They copy only that device kind's fields into a state the
 * caller supplies, so several devices can be folded into one object. Every parser builds a new
 * ScheduleItemState and reads the map without changing it.
 */
package com.galnorex.mesh.managers.manager.dps

import android.util.Log
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.PanelModeData
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.GroupUtil
import com.tuya.smart.sdk.bean.DeviceBean

/**
 * 各种grouptype的DPids解析schedule 状态
 * */
class ScheduleItemStateGroupType {
    /**
     * item状态解析
     * */
    fun getScheduleItemState(maps: Map<String, Any>, deviceEntities: ArrayList<DeviceEntity>) : ScheduleItemState {
        // The PopType comes from the whole device list, so one parser handles the entire group,
        // and its new state is returned as is with nothing merged.
        val popType = GroupUtil.judgePopTypeByDevice(deviceEntities)
        return when(popType){
            PopType.PPT -> {
                //2路PPT
                 getPptScheduleItemState(maps)
            }

            PopType.VERTICAL_SOCKET -> {
                //竖板
                 getVerticalScheduleItemState(maps)
            }

            PopType.CURTAIN -> {
                //窗帘
                 getCurtainScheduleItemState(maps)
            }

            PopType.FAN -> {
                //风扇灯
                 getFanScheduleItemState(maps)
            }

            PopType.TEMPERATURE -> {
                //温度
                 getTemperatureScheduleItemState(maps)
            }

            // All six TDS and TSS pop types share the T3 parser, whose per-channel result lives in
            // panelModeData rather than in the eve fields.
            PopType.TDS_1 ,PopType.TDS_2,PopType.TDS_3 ,PopType.TSS_1,PopType.TSS_2,PopType.TSS_3-> {
                //T3 灯面板
                getT3ProductScheduleItemState(maps)
            }

            else -> {
                //灯 其他传感器
                getOtherScheduleItemState(maps)
            }
        }
    }

    /**
     * 按productId把解析出的状态合并到scheduleItemState
     * */
    fun getMulItemState(maps: Map<String, Any>, deviceBean: DeviceBean,scheduleItemState :ScheduleItemState)  :ScheduleItemState {
        // Only the product ids listed here get a dedicated parser, and any other id falls to
        // getOtherScheduleItemState. Each branch copies just the fields its parser fills, so
        // fields written earlier for other device kinds survive, while a later call for the same
        // kind overwrites an earlier one.
        when (deviceBean.productId) {
            "xdddhvid" -> {
                val pptScheduleItemState = getPptScheduleItemState(maps)
                // The PPT parser never sets the two lock flags, so these assignments reset the
                // target's lock flags to the values a new ScheduleItemState holds. eveType and
                // power from that parser are not copied at all.
                scheduleItemState.powerpointLeftLockOnOff = pptScheduleItemState.powerpointLeftLockOnOff
                scheduleItemState.powerpointRightLockOnOff = pptScheduleItemState.powerpointRightLockOnOff
                scheduleItemState.powerpointLeftPowerOnOff= pptScheduleItemState.powerpointLeftPowerOnOff
                scheduleItemState.powerpointRightPowerOnOff= pptScheduleItemState.powerpointRightPowerOnOff
                scheduleItemState.isLeftPowerSelect=pptScheduleItemState.isLeftPowerSelect
                scheduleItemState.isRightPowerSelect=pptScheduleItemState.isRightPowerSelect
            }
            "7doxadh6" -> {
                // Only the right-hand power flag and its selection are merged here, so left-side
                // fields keep whatever an earlier merge wrote.
                val verticalScheduleItemState = getVerticalScheduleItemState(maps)
                scheduleItemState.powerpointRightPowerOnOff= verticalScheduleItemState.powerpointRightPowerOnOff
                scheduleItemState.isRightPowerSelect= verticalScheduleItemState.isRightPowerSelect
            }
            "ldiuak9c" -> {
                scheduleItemState.curtainAction= getCurtainScheduleItemState(maps).curtainAction
            }
            "tb7prezu" -> {
                //风扇灯
                val fanScheduleItemState = getFanScheduleItemState(maps)
                // Fan switch, speed and light power are copied, but the power value the fan parser
                // computes is not.
                scheduleItemState.fanLightPower=fanScheduleItemState.fanLightPower
                scheduleItemState.fanSpeedVlaue=fanScheduleItemState.fanSpeedVlaue
                scheduleItemState.fanSwitch=fanScheduleItemState.fanSwitch

            }
            "fphjf3jj" -> {
                val temperatureScheduleItemState = getTemperatureScheduleItemState(maps)
                // The temperature parser sets only eveType, power, mode and the eve bytes. speed,
                // targetTemperature and currentTemperature therefore carry the values a new
                // ScheduleItemState starts with, replacing what the target held, and the eve bytes
                // from DP "104" are not merged.
                scheduleItemState.power=temperatureScheduleItemState.power
                scheduleItemState.mode=temperatureScheduleItemState.mode
                scheduleItemState.speed=temperatureScheduleItemState.speed
                scheduleItemState.targetTemperature=temperatureScheduleItemState.targetTemperature
                scheduleItemState.currentTemperature=temperatureScheduleItemState.currentTemperature
            }
            //DU
            "fybufemo","acqhrjul" -> {
                // These two product ids use the T3 parser, and the whole panelModeData object is
                // replaced rather than merged channel by channel.
                scheduleItemState.panelModeData= getT3ProductScheduleItemState(maps).panelModeData
            }
            else -> {
                //除以上之外的panel设备
                val otherScheduleItemState = getOtherScheduleItemState(maps)
                // Only eveType and the four eve data bytes are copied. The power value from this
                // parser is not.
                scheduleItemState.eveType=otherScheduleItemState.eveType
                scheduleItemState.eveD0=otherScheduleItemState.eveD0
                scheduleItemState.eveD1=otherScheduleItemState.eveD1
                scheduleItemState.eveD2=otherScheduleItemState.eveD2
                scheduleItemState.eveD3=otherScheduleItemState.eveD3
            }
        }
        // Returns the same instance that was passed in, now mutated, so the return value and the
        // argument are interchangeable.
        return scheduleItemState
    }

    /**
     * 按硬件名把解析出的状态合并到scheduleItemState
     * */
    fun getMulItemState(maps: Map<String, Any>, deviceEntity: DeviceEntity,scheduleItemState :ScheduleItemState)  :ScheduleItemState {
    // Same merge as the productId overload, but the branch comes from ProductType.getByName on the
    // hardware name, and T3 panels are recognised by the six TDS/TSS types instead of by two
    // product ids.
    when (ProductType.getByName(deviceEntity.getHardwareName())) {
        ProductType.PPT -> {
            val pptScheduleItemState = getPptScheduleItemState(maps)
            scheduleItemState.powerpointLeftLockOnOff = pptScheduleItemState.powerpointLeftLockOnOff
            scheduleItemState.powerpointRightLockOnOff = pptScheduleItemState.powerpointRightLockOnOff
            scheduleItemState.powerpointLeftPowerOnOff= pptScheduleItemState.powerpointLeftPowerOnOff
            scheduleItemState.powerpointRightPowerOnOff= pptScheduleItemState.powerpointRightPowerOnOff
            scheduleItemState.isLeftPowerSelect=pptScheduleItemState.isLeftPowerSelect
            scheduleItemState.isRightPowerSelect=pptScheduleItemState.isRightPowerSelect
        }
        ProductType.VERTICAL_SOCKET -> {
            val verticalScheduleItemState = getVerticalScheduleItemState(maps)
            scheduleItemState.powerpointRightPowerOnOff= verticalScheduleItemState.powerpointRightPowerOnOff
            scheduleItemState.isRightPowerSelect= verticalScheduleItemState.isRightPowerSelect
        }
        ProductType.CURTAIN -> {
            scheduleItemState.curtainAction= getCurtainScheduleItemState(maps).curtainAction
        }
        ProductType.FAN -> {
            //风扇灯
            val fanScheduleItemState = getFanScheduleItemState(maps)
            scheduleItemState.fanLightPower=fanScheduleItemState.fanLightPower
            scheduleItemState.fanSpeedVlaue=fanScheduleItemState.fanSpeedVlaue
            scheduleItemState.fanSwitch=fanScheduleItemState.fanSwitch

        }
        ProductType.TEMPERATURE -> {
            val temperatureScheduleItemState = getTemperatureScheduleItemState(maps)
            scheduleItemState.power=temperatureScheduleItemState.power
            scheduleItemState.mode=temperatureScheduleItemState.mode
            scheduleItemState.speed=temperatureScheduleItemState.speed
            scheduleItemState.targetTemperature=temperatureScheduleItemState.targetTemperature
            scheduleItemState.currentTemperature=temperatureScheduleItemState.currentTemperature
        }

        ProductType.TDS_1 ,ProductType.TDS_2,ProductType.TDS_3 ,ProductType.TSS_1,ProductType.TSS_2,ProductType.TSS_3-> {
            val t3ProductScheduleItemState = getT3ProductScheduleItemState(maps)
            scheduleItemState.panelModeData= t3ProductScheduleItemState.panelModeData
        }

        else -> {
            val otherScheduleItemState = getOtherScheduleItemState(maps)
            scheduleItemState.eveType=otherScheduleItemState.eveType
            scheduleItemState.eveD0=otherScheduleItemState.eveD0
            scheduleItemState.eveD1=otherScheduleItemState.eveD1
            scheduleItemState.eveD2=otherScheduleItemState.eveD2
            scheduleItemState.eveD3=otherScheduleItemState.eveD3
        }
    }
    return scheduleItemState
}
    /**
     * 竖板设备schedule 状态：
     *  off ,on
     * */
    fun getVerticalScheduleItemState(maps: Map<String, Any>) :ScheduleItemState{
        val verticalScheduleItemState = ScheduleItemState()
        if (null != maps["1"]){
            // String.toBoolean is true only for the text "true" in any letter case, so a DP "1"
            // value such as 1 or "on" takes the off branch. The same holds in every parser below.
            if (maps["1"].toString().toBoolean()){
                verticalScheduleItemState.eveType = 16
                verticalScheduleItemState.power = 1
                verticalScheduleItemState.isRightPowerSelect=true
                verticalScheduleItemState.powerpointRightPowerOnOff=true
            }else{
                verticalScheduleItemState.eveType = 17
                verticalScheduleItemState.power = 0
                verticalScheduleItemState.isRightPowerSelect=true
                verticalScheduleItemState.powerpointRightPowerOnOff=false

            }
        }else {
            //默认为开
            verticalScheduleItemState.eveType = 16
            verticalScheduleItemState.power = 1
            verticalScheduleItemState.isRightPowerSelect=true
            verticalScheduleItemState.powerpointRightPowerOnOff=false
        }
        return verticalScheduleItemState
    }

    /**
     * 2路 设备schedule 状态：
     *  off ,on
     * */
    fun getPptScheduleItemState(maps: Map<String, Any>) : ScheduleItemState {
        // DP "1" wins whenever present, and DP "107" is consulted only without it. Going by the
        // branches, the first two characters of "107" drive the right output and the last two the
        // left one.
        val pptScheduleItemState = ScheduleItemState()
        if (null != maps["1"]) {
            if (maps["1"].toString().toBoolean()) {
                pptScheduleItemState.eveType = 16
                pptScheduleItemState.power = 1
                pptScheduleItemState.isRightPowerSelect = true
                pptScheduleItemState.isLeftPowerSelect = true
                pptScheduleItemState.powerpointLeftPowerOnOff = true
                pptScheduleItemState.powerpointRightPowerOnOff = true
            } else {
                pptScheduleItemState.eveType = 17
                pptScheduleItemState.power = 0
                pptScheduleItemState.isRightPowerSelect = true
                pptScheduleItemState.isLeftPowerSelect = true
                pptScheduleItemState.powerpointLeftPowerOnOff = false
                pptScheduleItemState.powerpointRightPowerOnOff = false
            }
        } else if (null != maps["107"]) {
            // The exact "0101" test must stay ahead of the startsWith("01") test, otherwise a
            // both-on value would be read as right-only.
            if (maps["107"].toString() == "0101") {
                pptScheduleItemState.eveType = 16
                pptScheduleItemState.power = 1
                pptScheduleItemState.isRightPowerSelect = true
                pptScheduleItemState.isLeftPowerSelect = true
                pptScheduleItemState.powerpointLeftPowerOnOff = true
                pptScheduleItemState.powerpointRightPowerOnOff = true
            } else if (maps["107"].toString() == "0000") {
                pptScheduleItemState.eveType = 17
                pptScheduleItemState.isRightPowerSelect = true
                pptScheduleItemState.isLeftPowerSelect = true
                pptScheduleItemState.powerpointLeftPowerOnOff = false
                pptScheduleItemState.powerpointRightPowerOnOff = false
                pptScheduleItemState.power = 0

            } else if (maps["107"].toString().startsWith("01")) {
                // Any value starting with "01" other than "0101", for example "0100", selects only
                // the right output, with eveType 29, eveD0 1 and power 1.
                pptScheduleItemState.eveType = 29
                pptScheduleItemState.eveD0 = 1
                pptScheduleItemState.isRightPowerSelect = true
                pptScheduleItemState.isLeftPowerSelect = false
                pptScheduleItemState.powerpointLeftPowerOnOff = false
                pptScheduleItemState.powerpointRightPowerOnOff = true
                pptScheduleItemState.power = 1

            } else {
                // Everything else falls here: "0001", and also any text that is neither "0000" nor
                // starts with "01". All of it is read as left output on and right off.
                pptScheduleItemState.eveType = 29
                pptScheduleItemState.eveD0 = 1
                pptScheduleItemState.isRightPowerSelect = false
                pptScheduleItemState.isLeftPowerSelect = true
                pptScheduleItemState.powerpointLeftPowerOnOff = true
                pptScheduleItemState.powerpointRightPowerOnOff = false
                pptScheduleItemState.power = 1

            }
        } else {//默认为开
            // With neither DP "1" nor DP "107", the item gets eveType 16 and power 1 with both
            // sides selected.
            pptScheduleItemState.eveType = 16
            pptScheduleItemState.power = 1
            pptScheduleItemState.isRightPowerSelect = true
            pptScheduleItemState.isLeftPowerSelect = true
            pptScheduleItemState.powerpointLeftPowerOnOff = false
            pptScheduleItemState.powerpointRightPowerOnOff = false
        }
        return pptScheduleItemState
    }

    /**
     * fan设备schedule 状态：
     *  off ,on
     * */
    fun getFanScheduleItemState(maps: Map<String, Any>) : ScheduleItemState{
        val fanScheduleItemState = ScheduleItemState()
        // Only DP "104" is read, and only when its text is exactly six characters. Otherwise every
        // field, power included, keeps the value a new ScheduleItemState starts with.
        if (null != maps["104"]
            && maps["104"].toString().length==6) {
            val hexStringToBytes = BinaryUtils.hexStringToBytes(maps["104"].toString())
            if (hexStringToBytes != null && hexStringToBytes.size==3){
                val fanSwitch = hexStringToBytes[0]
                // Byte plus Int yields an Int, so the stored speed is one more than the raw byte:
                // a raw 2 becomes fanSpeedVlaue 3. Switch and light count as on only for a byte
                // equal to 1.
                val speed = hexStringToBytes[1]+1
                val lightPowerOnOff = hexStringToBytes[2]
                fanScheduleItemState.fanSwitch = fanSwitch == 1.toByte()
                fanScheduleItemState.fanSpeedVlaue = speed
                fanScheduleItemState.fanLightPower = lightPowerOnOff == 1.toByte()

                // 只要有一个是true，就表示item是开启的
                if (fanScheduleItemState.fanSwitch || fanScheduleItemState.fanLightPower) {
                    // Example: bytes 0, 2, 1 give fanSwitch false, speed 3 and fanLightPower true,
                    // and power is 1 because the light alone is enough.
                    fanScheduleItemState.power = 1
                } else {
                    fanScheduleItemState.power = 0
                }
            }

        }
            return fanScheduleItemState
    }

    /**
     * 窗帘设备schedule 状态：
     *  off ,on
     * */
    fun getCurtainScheduleItemState(maps: Map<String, Any>) :ScheduleItemState{
        val curtainScheduleItemState = ScheduleItemState()
        if (null != maps["1"]){
            // On every path in this parser, curtainAction 1 goes with eveType 16 and power 1, and
            // curtainAction 2 goes with eveType 17 and power 0.
            if (maps["1"].toString().toBoolean()){
                curtainScheduleItemState.eveType = 16
                curtainScheduleItemState.power = 1
                curtainScheduleItemState.curtainAction= 1
            }else{
                curtainScheduleItemState.eveType = 17
                curtainScheduleItemState.power = 0
                curtainScheduleItemState.curtainAction= 2
            }
        } else if (null != maps["105"]) {
            // Only the exact text "02" in DP "105" gives action 1. Any other value, "01" for
            // instance, gives action 2.
            if (maps["105"].toString() == "02") {
                curtainScheduleItemState.eveType = 16
                curtainScheduleItemState.power = 1
                curtainScheduleItemState.curtainAction= 1
            }else{
                curtainScheduleItemState.eveType = 17
                curtainScheduleItemState.power = 0
                curtainScheduleItemState.curtainAction= 2
            }
        } else{//默认为关
            curtainScheduleItemState.eveType = 17
            curtainScheduleItemState.power = 0
            curtainScheduleItemState.curtainAction= 2
        }
        return curtainScheduleItemState
    }

    /**
     * 温度设备schedule 状态：
     *  off ,on
     * */
    fun getTemperatureScheduleItemState(maps: Map<String, Any>) :ScheduleItemState{
        val temperatureScheduleItemState = ScheduleItemState()
        // eveType is 32 on every path, so temperature items differ only by power, plus the data
        // bytes and mode taken from DP "104".
        if (null != maps["1"]){
            if (maps["1"].toString().toBoolean()){
                temperatureScheduleItemState.eveType = 32
                temperatureScheduleItemState.power = 1
            }else{
                temperatureScheduleItemState.eveType = 32
                temperatureScheduleItemState.power = 0
            }
        } else if (null != maps["104"]) {
            // DP "104" must be eight characters and decode to exactly four bytes before anything
            // besides eveType is set. Otherwise power and mode keep their initial values.
            if (maps["104"].toString().length==8){
                val dbmHexStringToBytes =
                    BinaryUtils.hexStringToBytes(maps["104"].toString())
                // Logs the raw DP "104" text at error level for every eight-character value,
                // before the byte count is checked.
                Log.e("schedule关联的是device", "温控器：" + maps["104"])
                //只有正好4个字节时才解析
                if (dbmHexStringToBytes != null && dbmHexStringToBytes.size==4){
                    val temType = dbmHexStringToBytes[0]
                    val temData1 = dbmHexStringToBytes[1]
                    val temData2 = dbmHexStringToBytes[2]
                    val temData3 = dbmHexStringToBytes[3]
                    temperatureScheduleItemState.eveD0 = temType
                    temperatureScheduleItemState.eveD1 = temData1
                    temperatureScheduleItemState.eveD2 = temData2
                    temperatureScheduleItemState.eveD3 = temData3
                    // The first byte serves as both eveD0 and power, and the second as both eveD1
                    // and mode. A first byte of 1 therefore yields power 1, the value the other
                    // parsers use for on.
                    temperatureScheduleItemState.power = temType.toInt()
                    temperatureScheduleItemState.mode = temData1.toInt()
                }
                temperatureScheduleItemState.eveType = 32
            }else{
                temperatureScheduleItemState.eveType = 32
            }
        }else{//默认为关
            temperatureScheduleItemState.eveType = 32
            temperatureScheduleItemState.power = 0
        }
        return temperatureScheduleItemState
    }


    /**
     * T3设备schedule 状态：
     *  off ,on
     * */
    fun getT3ProductScheduleItemState(maps: Map<String, Any>) :ScheduleItemState{
        val t3ScheduleItemState = ScheduleItemState()
        if (null != maps["1"]){
            // A true DP "1" sets power state 1 and enables all three channels in panelModeData.
            // False sets only eveType 17 and power 0 and leaves panelModeData as constructed.
            if (maps["1"].toString().toBoolean()){
                t3ScheduleItemState.eveType = 18
                t3ScheduleItemState.power = 1
                t3ScheduleItemState.panelModeData.powerStateFirst=1
                t3ScheduleItemState.panelModeData.powerStateSecond=1
                t3ScheduleItemState.panelModeData.powerStateThird=1
                t3ScheduleItemState.panelModeData.firstChannelEnabel=true
                t3ScheduleItemState.panelModeData.secondChannelEnabel=true
                t3ScheduleItemState.panelModeData.thirdChannelEnabel=true

            }else{
                t3ScheduleItemState.eveType = 17
                t3ScheduleItemState.power = 0
            }
        } else if (null != maps["105"] ||null != maps["107"]) {
            // Without DP "1", either DP "105" or DP "107" passes the whole map to
            // LUtils.getPanelModeDataByMaps, and the result replaces panelModeData.
            val panelModeDataByMaps: PanelModeData = LUtils.getPanelModeDataByMaps(maps)
            t3ScheduleItemState.panelModeData=panelModeDataByMaps
            // Only the first channel decides power. A powerStateFirst of 1, 2 or 3 gives eveType
            // 18 and power 1, while any other value, such as 0, gives eveType 17 and power 0,
            // whatever the second and third channels hold.
            if (((panelModeDataByMaps.powerStateFirst==1 || panelModeDataByMaps.powerStateFirst==2||panelModeDataByMaps.powerStateFirst==3))){
                t3ScheduleItemState.eveType = 18
                t3ScheduleItemState.power = 1
            }else{
                t3ScheduleItemState.eveType = 17
                t3ScheduleItemState.power = 0
            }
        } else{ //默认为关
            t3ScheduleItemState.eveType = 17
            t3ScheduleItemState.power = 0
        }
        return t3ScheduleItemState
    }
    /**
     * 除PPT,竖板,DU之外的所有设备：
     *  off ,on
     * */
    fun getOtherScheduleItemState(maps: Map<String, Any>) :ScheduleItemState{
        val panelItemState = ScheduleItemState()
        // DPs are checked in the order "1", "104", "105", "106", "107", and only the first one
        // present is used. A map holding both "104" and "107" is therefore read as a brightness
        // item.
        if (null != maps["1"]){
            if (maps["1"].toString().toBoolean()){
                panelItemState.power = 1
                panelItemState.eveType = 16
            }else{
                panelItemState.eveType = 17
                panelItemState.power = 0
            }
        } else if (null != maps["104"]) {
            // Brightness defaults to 10 when the DP "104" text is not a plain integer, because the
            // parse exception is swallowed and the default kept.
            var bright =10
            try {
                bright = maps["104"].toString().toInt()
            }catch (e:Exception){

            }
            panelItemState.eveType = 18
            // toByte keeps only the low eight bits, so 100 stays 100 but 200 becomes -56.
            panelItemState.eveD0=bright.toByte()
            panelItemState.power = 1
        } else if (null != maps["105"]) {
            // DP "105" must be four characters and decode to exactly two bytes, which go to eveD1
            // and eveD2 with eveD0 untouched. eveType 24 and power 1 are set even when the payload
            // is rejected.
            if (maps["105"].toString().length==4){
                val dbmHexStringToBytes =
                    BinaryUtils.hexStringToBytes(maps["105"].toString())
                //只有正好2个字节时才解析
                if (dbmHexStringToBytes != null && dbmHexStringToBytes.size==2){
                    val dbm12 = dbmHexStringToBytes[0]
                    val dbm22 = dbmHexStringToBytes[1]
                    panelItemState.eveD1 = dbm12
                    panelItemState.eveD2 = dbm22
                }
                panelItemState.eveType = 24
                panelItemState.power = 1
            }else{
                panelItemState.eveType = 24
                panelItemState.power = 1
            }
        } else if (null != maps["106"]) {
            // DP "106" fills eveD1 to eveD3 only when its text is six characters and decodes to
            // three bytes. eveType 19 and power 1 apply either way.
            if (maps["106"].toString().length==6){
                val dbmHexStringToBytes =
                    BinaryUtils.hexStringToBytes(maps["106"].toString())
                //只有正好3个字节时才解析
                if (dbmHexStringToBytes != null && dbmHexStringToBytes.size==3){
                    val dbm11 = dbmHexStringToBytes[0]
                    val dbm21 = dbmHexStringToBytes[1]
                    val dbm31 = dbmHexStringToBytes[2]
                    panelItemState.eveD1 = dbm11
                    panelItemState.eveD2 = dbm21
                    panelItemState.eveD3 = dbm31
                }
                panelItemState.eveType = 19
            }else{
                panelItemState.eveType = 19
            }
            panelItemState.power = 1

        } else if (null != maps["107"]) {
            // Colour style defaults to 1 when DP "107" does not parse as an integer, and it is cut
            // to a byte the same way as brightness.
            var colorStyle =1
            try {
                colorStyle = maps["107"].toString().toInt()
            }catch (e:Exception){

            }
            panelItemState.eveType = 28
            panelItemState.eveD0=colorStyle.toByte()
            panelItemState.power = 1
        }else{
            // A map holding none of the five DPs, an empty map included, yields eveType 17 and
            // power 0.
            panelItemState.eveType = 17
            panelItemState.power = 0
        }
        return panelItemState
    }
}
