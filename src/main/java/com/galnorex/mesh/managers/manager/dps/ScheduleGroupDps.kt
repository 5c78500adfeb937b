/*
 * Turns one scheduled action stored on a group into a data-point map for a single device, with
 * string number keys. getDps first selects the schedule item whose sid matches and stores it in
 * currentItemState. It then picks a builder by the device's product type. Every builder reads that
 * shared field, puts the device's product key under "101", and adds one or more values, usually
 * hex strings that BinaryUtils builds from bytes. The builders are public but take their input
 * from currentItemState, so calling one directly without getDps uses whichever item was selected
 * last, or a default ScheduleItemState if none was.
 */
package com.galnorex.mesh.managers.manager.dps

import android.util.Log
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.utils.project.GroupUtil

class ScheduleGroupDps() {
    val TAG: String = javaClass.javaClass.simpleName

    /**
     * getDps writes this field and every builder reads it. It keeps its value across calls, so
     * when no item matches the requested sid, the previous selection (or the default instance) is
     * used unchanged.
     */
    var currentItemState = ScheduleItemState()

    /**
     * Returns a non-null map on every path despite the nullable type. deviceEntity alone decides
     * the payload format; deviceEntities is passed only to GroupUtil.judgePopTypeByDevice, and its
     * result is not used here.
     */
    fun getDps(scheduleId: Int,groupEntity: GroupEntity, deviceEntity: DeviceEntity, deviceEntities: ArrayList<DeviceEntity>): LinkedHashMap<String, Any>? {

        val scheduleItems = groupEntity.scheduleItems
        // Takes the first item with a matching sid; the break means later items with the same sid
        // are ignored.
        for (scheduleItem in scheduleItems) {
            if (scheduleItem.sid == scheduleId) {
                currentItemState = scheduleItem
                Log.e(TAG, "sid = "+scheduleId+", 风扇 开关 = ${currentItemState.fanSwitch} / 网速 = ${currentItemState.fanSpeedVlaue} / 灯 = ${currentItemState.fanLightPower}")
                break
            }
        }

        GroupUtil.judgePopTypeByDevice(deviceEntities)
        Log.e("GroupItemState", "" + currentItemState.eveType)

        // Each product type goes to exactly one builder. Any type not listed falls to getOtherDps,
        // including a name that getByName cannot map, since comparing a constant with null is
        // false.
        val productType = ProductType.getByName(deviceEntity.hardwareName)
        if (ProductType.PPT == productType) {
            return getPptDps(deviceEntity)
        } else if (ProductType.VERTICAL_SOCKET == productType) {  // 立式插座
            return getVerticalDps(deviceEntity)
        } else if (ProductType.CURTAIN == productType) { // 窗帘
            return getCurtainDps(deviceEntity)
        } else if (ProductType.FAN == productType) { // 风扇
            return getFanDps(deviceEntity)
        } else if (ProductType.TEMPERATURE == productType) {
            return getTemperatureDps(deviceEntity)
        } else if (ProductType.TDS_1 == productType || ProductType.TDS_2 == productType || ProductType.TDS_3 == productType
            || ProductType.TSS_1 == productType || ProductType.TSS_2 == productType || ProductType.TSS_3 == productType) {   // D3面板
            // All six TDS and TSS panel types share the channel-based format.
            return getD3ProductDps(deviceEntity)
        } else {
            return getOtherDps(deviceEntity)
        }
    }

    /**
     * Sends only the right-outlet state under "1", as the stored Boolean rather than a byte
     * string.
     */
    private fun getVerticalDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        var productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        dps["1"] = currentItemState.powerpointRightPowerOnOff
        return dps
    }

    fun getPptDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        var productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        // Builds two bytes, right outlet first: 0x01 for on, 0x00 for off, and 0xFF when that side
        // is not selected. For example, right selected and on with left unselected gives bytes
        // 0x01, 0xFF under "107".
        val right: Byte = if (currentItemState.powerpointRightPowerOnOff) 0x01.toByte() else 0x00.toByte()
        val left: Byte = if (currentItemState.powerpointLeftPowerOnOff) 0x01.toByte() else 0x00.toByte()
        val rightFinal = if (currentItemState.isRightPowerSelect) right else 0xff.toByte()
        val leftFinal = if (currentItemState.isLeftPowerSelect) left else 0xff.toByte()
        val bytes = byteArrayOf(rightFinal, leftFinal)
        val str = BinaryUtils.bytesToHexString(bytes)
        dps["107"] = str
        return dps
    }

    fun getFanDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        // The bytes are switch, speed and light. Speeds above 1 are shifted down by one, so 4
        // becomes 3. At 1 or below, the byte follows the switch instead, so speed 2 and speed 1
        // with the fan on both send 0x01, while speed 0 or 1 with the fan off sends 0x00.
        val bytes = byteArrayOf(
            if (currentItemState.fanSwitch) 0x01.toByte() else 0x00.toByte()
            , if (currentItemState.fanSpeedVlaue > 1) (currentItemState.fanSpeedVlaue - 1).toByte() else if (currentItemState.fanSwitch) 0x01.toByte() else 0x00.toByte()
            , if (currentItemState.fanLightPower) 0x01.toByte() else 0x00.toByte()
        )
        val str = BinaryUtils.bytesToHexString(bytes)
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        dps["104"] = str
        return dps
    }

    fun getCurtainDps(deviceEntity: DeviceEntity):  LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        var productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        // Event types 0x10 (16) and 0x12 (18), or curtainAction 1, send "02" under "105"; any
        // other combination sends "01".
        if (currentItemState.eveType.toInt() == 16 || currentItemState.eveType.toInt() == 18 || currentItemState.curtainAction == 1) {
            dps["105"] = "02"
        } else {
            dps["105"] = "01"
        }
        return dps
    }

    fun getTemperatureDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey

        // Forwards the four raw event bytes in order D0 to D3 without interpreting them.
        val str = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0, currentItemState.eveD1, currentItemState.eveD2, currentItemState.eveD3))
        dps["104"] = str
        return dps
    }


    fun getD3ProductDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey

        // Event type 0x11 and any type other than 0x10 or 0x12 both end as "1" = false; only 0x10
        // and 0x12 build the channel payload.
        if (currentItemState.eveType == 0x11.toByte()) {
            dps["1"] = false
        } else if (currentItemState.eveType == 0x12.toByte() || currentItemState.eveType == 0x10.toByte()) {
            val panelMode = currentItemState.panelModeData
            // A power state counts as on only when it is exactly 1; any other value sends 0x00.
            val firstCloseState = if (panelMode.powerStateFirst == 1) 0x01.toByte() else 0x00.toByte()
            val secondCloseState = if (panelMode.powerStateSecond == 1) 0x01.toByte() else 0x00.toByte()
            val thirdCloseState = if (panelMode.powerStateThird == 1) 0x01.toByte() else 0x00.toByte()
            // a disabled channel is sent as 0xff 0x00
            val bytes: ByteArray = if (panelMode.firstChannelEnabel && panelMode.secondChannelEnabel && panelMode.thirdChannelEnabel) {
                // Builds eight bytes as state/level pairs for channels one to three, then a fixed
                // 0xFF, 0x00 pair. toByte truncates each level to its low byte, so a level of 300
                // would send 0x2C.
                byteArrayOf(
                    firstCloseState, panelMode.levelFirst.toByte()   // 第一通道
                    , secondCloseState, panelMode.levelSecond.toByte()     // 第二通道
                    , thirdCloseState, panelMode.levelThird.toByte()     // 第三通道
                    , 0xff.toByte(), 0x00   // 目标给0xff
                )
            } else if (panelMode.firstChannelEnabel && panelMode.secondChannelEnabel && !panelMode.thirdChannelEnabel) {
                byteArrayOf(
                    firstCloseState, panelMode.levelFirst.toByte()   // 第一通道
                    , secondCloseState, panelMode.levelSecond.toByte()     // 第二通道
                    , 0xff.toByte(), 0x00  // 第三通道
                    , 0xff.toByte(), 0x00   // 目标给0xff
                )
            } else if (panelMode.firstChannelEnabel && !panelMode.secondChannelEnabel && panelMode.thirdChannelEnabel) {
                byteArrayOf(
                    firstCloseState, panelMode.levelFirst.toByte()   // 第一通道
                    , 0xff.toByte(), 0x00  //第二通道
                    , thirdCloseState, panelMode.levelThird.toByte()   // 第三通道
                    , 0xff.toByte(), 0x00   // 目标给0xff
                )
            } else if (!panelMode.firstChannelEnabel && panelMode.secondChannelEnabel && panelMode.thirdChannelEnabel) {
                byteArrayOf(
                    0xff.toByte(), 0x00   //  第一通道
                    , secondCloseState, panelMode.levelSecond.toByte()   // 第二通道
                    , thirdCloseState, panelMode.levelThird.toByte()   //第三通道
                    , 0xff.toByte(), 0x00   // 目标给0xff
                )
            } else if (panelMode.firstChannelEnabel && !panelMode.secondChannelEnabel && !panelMode.thirdChannelEnabel) {
                byteArrayOf(
                    firstCloseState, panelMode.levelFirst.toByte()
                    , 0xff.toByte(), 0x00  // 第二通道
                    , 0xff.toByte(), 0x00  // 第三通道
                    , 0xff.toByte(), 0x00   // 目标给0xff
                )
            } else if (!panelMode.firstChannelEnabel && panelMode.secondChannelEnabel && !panelMode.thirdChannelEnabel) {
                byteArrayOf(
                    0xff.toByte(), 0x00  //  第一通道
                    , secondCloseState, panelMode.levelSecond.toByte()   // 第二通道
                    , 0xff.toByte(), 0x00  // 第三通道
                    , 0xff.toByte(), 0x00   // 目标给0xff
                )
            } else if (!panelMode.firstChannelEnabel && !panelMode.secondChannelEnabel && panelMode.thirdChannelEnabel) {
                byteArrayOf(
                        0xff.toByte(), 0x00  // 第一通道
                        , 0xff.toByte(), 0x00  // 第二通道
                        , thirdCloseState, panelMode.levelThird.toByte()   //第三通道
                        , 0xff.toByte(), 0x00   // 目标给0xff
                )
            } else {
                // This branch is reached only when all three channels are disabled. It then sends
                // every channel with its real state and level, the same bytes as when all three
                // are enabled.
                byteArrayOf(
                    firstCloseState, panelMode.levelFirst.toByte()
                    , secondCloseState, panelMode.levelSecond.toByte()
                    , thirdCloseState, panelMode.levelThird.toByte()
                    , 0xff.toByte(), 0x00
                )
            }
            // The hex string of the eight bytes goes under "107".
            val str = BinaryUtils.bytesToHexString(bytes)
            dps["107"] = str
        } else {
            dps["1"] = false
        }
        return dps
    }


    /**
     * Covers every product type not matched in getDps and chooses the payload by event type alone.
     * The checks run top to bottom and the first match wins.
     */
    fun getOtherDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        var productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey

        // 0x10 sets "1" to true and the next branch's six types set it to false; nothing but "101"
        // is added beside it.
        if (currentItemState.eveType == 0x10.toByte()) {
            dps["1"] = true
        } else if (currentItemState.eveType == 0x11.toByte() || currentItemState.eveType == 0x15.toByte()
            || currentItemState.eveType == 0x16.toByte() || currentItemState.eveType == 0x17.toByte()
            || currentItemState.eveType == 0x1a.toByte() || currentItemState.eveType == 0x1b.toByte()
        )
            dps["1"] = false
        else if (currentItemState.eveType == 0x12.toByte() || currentItemState.eveType == 0x15.toByte()) {
            // For 0x12, the single byte D0 goes under "104".
            val str = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0))
            dps["104"] = str
        } else if (currentItemState.eveType == 0x13.toByte() || currentItemState.eveType == 0x14.toByte()
            || currentItemState.eveType == 0x16.toByte() || currentItemState.eveType == 0x17.toByte()
        ) {
            // For 0x13 and 0x14, D0 goes under "104" and D1 to D3 go as one three-byte string
            // under "105".
            val str = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0))
            dps["104"] = str
            val str1 =
                BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD1, currentItemState.eveD2, currentItemState.eveD3))
            dps["105"] = str1
        } else if (currentItemState.eveType == 0x18.toByte() || currentItemState.eveType == 0x19.toByte()
            || currentItemState.eveType == 0x1A.toByte() || currentItemState.eveType == 0x1B.toByte()
        ) {
            // For 0x18 and 0x19, the layout matches the branch above, but "105" carries only D1
            // and D2.
            val str = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0))
            dps["104"] = str
            val str1 = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD1, currentItemState.eveD2))
            dps["105"] = str1
        } else if (currentItemState.eveType == 0x1c.toByte()) {
            // 0x1c is the only event type that uses "107", and it holds just D0.
            val str = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0))
            dps["107"] = str
        } else
            dps["1"] = false
        // Every branch adds at least one entry beside "101", so the returned map always has two or
        // more entries.
        return dps
    }

}
