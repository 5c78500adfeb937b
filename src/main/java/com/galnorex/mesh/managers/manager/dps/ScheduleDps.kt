/*
 * Turns one stored schedule entry of a device into a LinkedHashMap of string keys to values, and
 * picks the layout by the product type looked up from the device's hardwareName. Either public
 * entry point first sets currentItemState, by searching deviceEntity.scheduleItems by sid or by
 * taking the item passed in, and then the same type dispatch picks one private builder. Each
 * builder reads only currentItemState and the hardwareName. Each puts key "101" first with the
 * product key, then adds one or two more keys whose values are booleans or strings that
 * BinaryUtils.bytesToHexString makes from bytes of the item. Names that match none of the listed
 * types go to getOtherDps, which chooses by the item's eveType.
 */
package com.galnorex.mesh.managers.manager.dps

import android.util.Log
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState

/**
 * Keeps the selected item in a field between the public call and the builder it dispatches to, and
 * each public call replaces whatever the previous call left there.
 */
class ScheduleDps {
    /**
     * Every private builder reads this field, so it must be assigned by getDps or getDpsByItem
     * before a builder runs; after a call it still holds the last item used.
     */
    var currentItemState = ScheduleItemState()
    /**
     * Scans scheduleItems in list order and stops at the first item whose sid equals scheduleId,
     * so with duplicate sids the earliest entry wins, and an empty list leaves the fresh default
     * in place. Example: items with sids 3, 7, 7 and scheduleId 7 select the second item.
     */
    fun getDps(scheduleId: Int, deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        // If no item matches scheduleId, a default ScheduleItemState is used.
        currentItemState = ScheduleItemState()
        for (state in deviceEntity.scheduleItems){
            if(state.sid == scheduleId){
                currentItemState = state
                break
            }

        }
        // Logs the id, the hardware name and eveType as an Int at error level before the map is
        // built.
        Log.e( "DeviceItemState", "ScheduleID:" +scheduleId+", Name:"+deviceEntity.hardwareName
                            + ","+currentItemState.eveType.toInt()
                 )
        // Product types are tested in this order and the first match returns;
        // ProductType.getByName is called again for each comparison.
        if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
            return getPptDps(deviceEntity)
        }else if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName)) {
            return getVerticalDps(deviceEntity)
        }else if (ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName)) {
            return getCurtainDps(deviceEntity)
        } else if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {
            return getFanDps(deviceEntity)
        } else if (ProductType.TEMPERATURE == ProductType.getByName(deviceEntity.hardwareName)) {
            return getTemperatureDps(deviceEntity)
        } else if (ProductType.TDS_1 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TDS_2 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TDS_3 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)
        ) {
            return getD3ProductDps(deviceEntity)
        } else {
            // Any hardwareName that matches none of the types above comes here.
            return getOtherDps(deviceEntity)
        }
    }

    /**
     * Same as getDps, but uses the given item directly instead of searching
     * deviceEntity.scheduleItems.
     */
    fun getDpsByItem(scheduleItemState : ScheduleItemState, deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        // Assigns the caller's object itself, not a copy, so later changes the caller makes to it
        // are also seen through currentItemState.
        currentItemState = scheduleItemState
        // Uses the same dispatch order as getDps, so both entry points give the same map for the
        // same item and device.
        if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
            return getPptDps(deviceEntity)
        }else if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName)) {
            return getVerticalDps(deviceEntity)
        }else if (ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName)) {
            return getCurtainDps(deviceEntity)
        } else if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {
            return getFanDps(deviceEntity)
        } else if (ProductType.TEMPERATURE == ProductType.getByName(deviceEntity.hardwareName)) {
            return getTemperatureDps(deviceEntity)
        } else if (ProductType.TDS_1 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TDS_2 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TDS_3 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName)
            || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)
        ) {
            return getD3ProductDps(deviceEntity)
        } else {
            return getOtherDps(deviceEntity)
        }
    }


    /**
     * Sends only the right-hand on/off flag as a Boolean under "1"; the left flag and both select
     * flags are not read.
     */
    private fun getVerticalDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        dps["1"] = currentItemState.powerpointRightPowerOnOff
        return dps

    }

    private fun getPptDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        // Each side becomes one byte: 1 or 0 for on or off when that side is selected, and 255
        // when it is not. Example: right selected and on, left not selected gives bytes 1 and 255
        // (held as -1 in a Byte), right side first.
        var rightPowerInt = if (currentItemState.powerpointRightPowerOnOff) 1 else 0
        var rightSelectInt = if (currentItemState.isRightPowerSelect) rightPowerInt else 255
        var leftPowerInt = if (currentItemState.powerpointLeftPowerOnOff) 1 else 0
        var leftSelectInt = if (currentItemState.isLeftPowerSelect) leftPowerInt else 255
        val dps107 = BinaryUtils.bytesToHexString(
            byteArrayOf(
                rightSelectInt.toByte(),
                leftSelectInt.toByte()
            )
        )
        dps["107"] = dps107
        return dps

    }

    /**
     * Packs three bytes for key "104": the switch as 1 or 0, a speed byte, and the light as 1 or
     * 0.
     */
    private fun getFanDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        //FAN 104
        val dps = LinkedHashMap<String, Any>()
        var fanSpeedInt = 0
        // Stored speeds above 1 are shifted down by one, and for 0 or 1 the speed byte follows the
        // switch instead. Example: fanSwitch true, fanSpeedVlaue 4, fanLightPower false gives
        // bytes 1, 3, 0; fanSwitch true with fanSpeedVlaue 1 gives 1, 1, 0.
        if (currentItemState.fanSpeedVlaue > 1)
            fanSpeedInt = currentItemState.fanSpeedVlaue - 1
        else
            fanSpeedInt = if (currentItemState.fanSwitch) 1 else 0

        val dps104 = BinaryUtils.bytesToHexString(
            byteArrayOf(
                if (currentItemState.fanSwitch) 1.toByte() else 0.toByte(),
                fanSpeedInt.toByte(),
                if (currentItemState.fanLightPower) 1.toByte() else 0.toByte(),
            )
        )

        // The product key is looked up after the bytes are built but is inserted first, so "101"
        // still leads the map's insertion order.
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        dps["104"] = dps104
        return dps
    }

    private fun getCurtainDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {

        val dps = LinkedHashMap<String, Any>()
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        // Chooses "02" when eveType is 16 or 18 or curtainAction is 1, and "01" in every other
        // case.
        if ((currentItemState.eveType.toInt() == 16) || (currentItemState.eveType.toInt() == 18) || (currentItemState.curtainAction.toInt() == 1)) {
            dps["105"] = "02"
        } else {
            dps["105"] = "01"
        }
        return dps

    }

    /**
     * Copies the four event bytes eveD0 to eveD3 unchanged and in that order into key "104".
     */
    private fun getTemperatureDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        val dps104 =
            BinaryUtils.bytesToHexString(
                byteArrayOf(
                    currentItemState.eveD0,
                    currentItemState.eveD1,
                    currentItemState.eveD2,
                    currentItemState.eveD3
                )
            )
        dps["104"] = dps104
        return dps
    }

    /**
     * eveType 16 or 18 yields an eight-byte "107" value built from panelModeData; 17 and every
     * other type yield only "1" set to false beside the product key.
     */
    private fun getD3ProductDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        if (currentItemState.eveType.toInt() == 17) {
            dps["1"] = false
        } else if ((currentItemState.eveType.toInt() == 18) || (currentItemState.eveType.toInt() == 16)) {
            var panelData = currentItemState.panelModeData
            // Any power state other than exactly 1 is sent as 0, so a value such as 2 counts as
            // off.
            var powerStateFirst = if (panelData.powerStateFirst == 1) 1 else 0
            var powerStateSecond = if (panelData.powerStateSecond == 1) 1 else 0
            var powerStateThird = if (panelData.powerStateThird == 1) 1 else 0
            // The layout is four pairs of a power byte and a level byte: one pair for each
            // channel, and a final pair that is always -1 then 0. Levels are narrowed with
            // toByte(), so only their low eight bits reach the array. This starting value has all
            // three channels filled in, and it is what remains when no channel is enabled, since
            // none of the branches below match that case.
            var byte = byteArrayOf(
                powerStateFirst.toByte(),
                panelData.levelFirst.toByte(),
                powerStateSecond.toByte(),
                panelData.levelSecond.toByte(),
                powerStateThird.toByte(),
                panelData.levelThird.toByte(),
                (-1).toByte(),
                0.toByte()
            )
            // Each branch rebuilds the array so that a disabled channel's pair becomes -1, 0 in
            // place of its power and level. Example: first and third enabled, first on at level
            // 80, third off at level 20 gives 1, 80, -1, 0, 0, 20, -1, 0.
            if (panelData.firstChannelEnabel && panelData.secondChannelEnabel && panelData.thirdChannelEnabel) {
                byte = byteArrayOf(
                    powerStateFirst.toByte(),
                    panelData.levelFirst.toByte(),
                    powerStateSecond.toByte(),
                    panelData.levelSecond.toByte(),
                    powerStateThird.toByte(),
                    panelData.levelThird.toByte(),
                    (-1).toByte(),
                    0.toByte()
                )

            } else if (panelData.firstChannelEnabel && panelData.secondChannelEnabel && !panelData.thirdChannelEnabel) {
                byte = byteArrayOf(
                    powerStateFirst.toByte(),
                    panelData.levelFirst.toByte(),
                    powerStateSecond.toByte(),
                    panelData.levelSecond.toByte(),
                    (-1).toByte(),
                    0.toByte(),
                    (-1).toByte(),
                    0.toByte()
                )
            } else if (panelData.firstChannelEnabel && !panelData.secondChannelEnabel && panelData.thirdChannelEnabel) {
                byte = byteArrayOf(
                    powerStateFirst.toByte(),
                    panelData.levelFirst.toByte(),
                    (-1).toByte(),
                    0.toByte(),
                    powerStateThird.toByte(),
                    panelData.levelThird.toByte(),
                    (-1).toByte(),
                    0.toByte()
                )
            } else if (!panelData.firstChannelEnabel && panelData.secondChannelEnabel && panelData.thirdChannelEnabel) {
                byte = byteArrayOf(
                    (-1).toByte(),
                    0.toByte(),
                    powerStateSecond.toByte(),
                    panelData.levelSecond.toByte(),
                    powerStateThird.toByte(),
                    panelData.levelThird.toByte(),
                    (-1).toByte(),
                    0.toByte()
                )
            } else if (panelData.firstChannelEnabel && !panelData.secondChannelEnabel && !panelData.thirdChannelEnabel) {
                byte = byteArrayOf(
                    powerStateFirst.toByte(),
                    panelData.levelFirst.toByte(),
                    (-1).toByte(),
                    0.toByte(),
                    (-1).toByte(),
                    0.toByte(),
                    (-1).toByte(),
                    0.toByte()
                )
            } else if (!panelData.firstChannelEnabel && panelData.secondChannelEnabel && !panelData.thirdChannelEnabel) {
                byte = byteArrayOf(
                    (-1).toByte(),
                    0.toByte(),
                    powerStateSecond.toByte(),
                    panelData.levelSecond.toByte(),
                    (-1).toByte(),
                    0.toByte(),
                    (-1).toByte(),
                    0.toByte()
                )
            } else if (!panelData.firstChannelEnabel && !panelData.secondChannelEnabel && panelData.thirdChannelEnabel) {
                byte = byteArrayOf(
                    (-1).toByte(),
                    0.toByte(),
                    (-1).toByte(),
                    0.toByte(),
                    powerStateThird.toByte(),
                    panelData.levelThird.toByte(),
                    (-1).toByte(),
                    0.toByte()
                )
            }
            // The chosen array, which always has eight bytes, goes to
            // BinaryUtils.bytesToHexString, and the result is stored under "107".
            val dps107 = BinaryUtils.bytesToHexString(
                byte
            )
            dps["107"] = dps107
        } else {
            dps["1"] = false
        }
        return dps
    }



    /**
     * Fallback builder driven only by eveType. Result by type: 16 gives "1" true, 18 gives "104"
     * from eveD0, 19 and 20 also add "105" from eveD1 to eveD3, 24 and 25 also add "105" from
     * eveD1 and eveD2, and 28 gives "107" from eveD0.
     */
    private fun getOtherDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {

        val dps = LinkedHashMap<String, Any>()
        val productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["101"] = productKey
        // The conditions are tested from top to bottom and the first match wins, so a type named
        // in more than one condition gets the earliest branch's result.
        if (currentItemState.eveType.toInt() == 16) {
            dps["1"] = true
        } else if (currentItemState.eveType.toInt() == 17
            || currentItemState.eveType.toInt() == 21
            || currentItemState.eveType.toInt() == 22
            || currentItemState.eveType.toInt() == 23
            || currentItemState.eveType.toInt() == 26
            || currentItemState.eveType.toInt() == 27
        ) {
            dps["1"] = false
        } else if (currentItemState.eveType.toInt() == 18  || currentItemState.eveType.toInt() == 21
            ) {

            // Every branch that writes key "104" puts a single byte in it, eveD0.
            val dps104 =
                BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        currentItemState.eveD0,

                    )
                )
            dps["104"] = dps104
        } else if (currentItemState.eveType.toInt() == 19 || currentItemState.eveType.toInt() == 20 || currentItemState.eveType.toInt() == 22  ||
            currentItemState.eveType.toInt() == 23) {

            val dps104 =
                BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        currentItemState.eveD0

                    )
                )
            dps["104"] = dps104

            // Here "105" carries three bytes, eveD1, eveD2 and eveD3 in that order, one more than
            // in the 24 to 27 branch.
            val dps105 =
                BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        currentItemState.eveD1,
                        currentItemState.eveD2,
                        currentItemState.eveD3,
                    )
                )
            dps["105"] = dps105
        } else if (currentItemState.eveType.toInt() == 24 || currentItemState.eveType.toInt() == 25 ||
            currentItemState.eveType.toInt() == 26 || currentItemState.eveType.toInt() == 27) {


            val dps104 =
                BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        currentItemState.eveD0

                    )
                )
            dps["104"] = dps104

            // Only eveD1 and eveD2 are sent; eveD3 is not read for these types.
            val dps105 =
                BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        currentItemState.eveD1,
                        currentItemState.eveD2

                    )
                )
            dps["105"] = dps105
        } else if (currentItemState.eveType.toInt() == 28) {
            // Type 28 writes no "104" or "105"; only eveD0 goes under "107".
            val dps107 =
                BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        currentItemState.eveD0
                    )
                )
            dps["107"] = dps107
        } else {
            // Any type not listed above gets only "1" as false beside the product key.
            dps["1"] = false
        }
        return dps

    }




}
