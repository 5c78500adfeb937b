/*
 * Builds a datapoint map keyed by string ids describing what one device should do in one scene.
 * getDps first finds the device's SceneItemState for the scene and stores it in currentItemState.
 * It then picks one builder by the ProductType resolved from hardwareName. Every builder reads
 * currentItemState rather than taking it as a parameter, so the public builders give results for
 * whichever state getDps last stored on this instance. Each builder writes the product key under
 * "101" first. The remaining entries are booleans or hex strings produced by
 * BinaryUtils.bytesToHexString from the item state's fields.
 */
package com.galnorex.mesh.managers.manager.dps

import android.util.Log
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.PanelModeData
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState

class SceneDps {
    /**
     * Shared between getDps and the builders; it keeps its last value across calls, so a scene id
     * with no matching item state reuses the previous device's state, or a default SceneItemState
     * on the first call.
     */
    var currentItemState: SceneItemState = SceneItemState()
    fun getDps(sceneId: Int, deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps: LinkedHashMap<String, Any>

        // The first item state whose sid equals sceneId wins; later duplicates are ignored.
        for (itemState in deviceEntity.sceneItemStates) {
            if (itemState.sid == sceneId) {
                currentItemState = itemState
                break
            }
        }

        Log.e("DeviceItemState","SceneID:" + sceneId + ",Name:" + deviceEntity.hardwareName+ ","
                + currentItemState.eveType)

        // Six panel types (TDS_1..3, TSS_1..3) share the three-channel builder; any type not
        // listed, including an unknown name, falls through to getOtherDps.
        if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
            dps = getPptDps(deviceEntity)
        } else if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName)) {
            dps = getVerticalDps(deviceEntity)
        } else if (ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName)) {
            dps = getCurtainDps(deviceEntity)
        } else if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {
            dps = getFanDps(deviceEntity)
        } else if (ProductType.TEMPERATURE == ProductType.getByName(deviceEntity.hardwareName)) {
            dps = getTemperatureDps(deviceEntity)
        } else if (ProductType.TDS_1 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TDS_2 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TDS_3 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)) {
            dps = getD3ProductDps(deviceEntity)
        } else {
            dps = getOtherDps(deviceEntity)
        }

        return dps
    }

    /**
     * Sends only the right-outlet on/off flag as a boolean under "1".
     */
    private fun getVerticalDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        dps["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["1"] = currentItemState.powerpointRightPowerOnOff
        return dps
    }

    /**
     * Writes two bytes under "107", right outlet then left: 0x01 on, 0x00 off, or 0xff when that
     * outlet is not selected. For example, right on and selected with left unselected gives bytes
     * 0x01, 0xff.
     */
    fun getPptDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        dps["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        var b1 = if (currentItemState.powerpointRightPowerOnOff) 0x01.toByte() else 0x00.toByte()
        b1 = if (currentItemState.isRightPowerSelect) b1 else 0xff.toByte()
        var b2 = if (currentItemState.powerpointLeftPowerOnOff) 0x01.toByte() else 0x00.toByte()
        b2 = if (currentItemState.isLeftPowerSelect) b2 else 0xff.toByte()

        val bytes = byteArrayOf(b1, b2)
        val hexString = BinaryUtils.bytesToHexString(bytes)
        dps["107"] = hexString
        return dps
    }

    /**
     * Writes three bytes under "104": switch (0x01/0x00), speed minus one, and light (0x01/0x00).
     * Speed 3 becomes 0x02, and speed 0 wraps to 0xff through toByte.
     */
    fun getFanDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        val bytes = byteArrayOf(if (currentItemState.fanSwitch) 0x01.toByte() else 0x00.toByte(),
                (currentItemState.fanSpeedVlaue - 1).toByte(), if (currentItemState.fanLightPower) 0x01.toByte() else 0x00.toByte())
        val hexString = BinaryUtils.bytesToHexString(bytes)
        dps["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        dps["104"] = hexString
        return dps
    }

    /**
     * Value "02" goes under "105" when eveType is 0x10 or 0x12 or curtainAction is 1; every other
     * combination sends "01".
     */
    fun getCurtainDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        dps["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        if (currentItemState.eveType == 0x10.toByte() || currentItemState.eveType == 0x12.toByte() ||
                currentItemState.curtainAction == 0x01) {
            dps["105"] = "02"
        } else {
            dps["105"] = "01"
        }
        return dps
    }

    /**
     * Copies the four raw event bytes eveD0..eveD3 in order into one hex string under "104".
     */
    fun getTemperatureDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        dps["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
        val bytes = byteArrayOf(currentItemState.eveD0, currentItemState.eveD1, currentItemState.eveD2, currentItemState.eveD3)
        val hexString = BinaryUtils.bytesToHexString(bytes)
        dps["104"] = hexString
        return dps
    }

    /**
     * eveType 0x11 and any type other than 0x10/0x12 only send "1" = false; 0x10 and 0x12 send an
     * eight-byte channel layout under "107".
     */
    fun getD3ProductDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        dps["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)

        if (currentItemState.eveType == 0x11.toByte()) {
            dps["1"] = false
        } else if (currentItemState.eveType == 0x12.toByte() || currentItemState.eveType == 0x10.toByte()) {
            val panelModeData: PanelModeData = currentItemState.panelModeData
            val powerStateFirst = if (panelModeData.powerStateFirst == 1) 0x01.toByte() else 0x00.toByte()
            val powerStateSecond = if (panelModeData.powerStateSecond == 1) 0x01.toByte() else 0x00.toByte()
            val powerStateThird = if (panelModeData.powerStateThird == 1) 0x01.toByte() else 0x00.toByte()
            val levelFirst = panelModeData.levelFirst.toByte()
            val levelSecond = panelModeData.levelSecond.toByte()
            val levelThird = panelModeData.levelThird.toByte()
            // The layout is three (power, level) pairs for channels one to three, then a fixed
            // 0xff, 0x00 pair; levels keep only their low eight bits through toByte.
            var bytes = byteArrayOf(
                powerStateFirst,
                levelFirst,
                powerStateSecond,
                levelSecond,
                powerStateThird,
                levelThird,
                0xff.toByte(),
                0x00
            )
            // A disabled channel's pair is replaced by 0xff, 0x00. For example, first and third
            // enabled gives power1, level1, 0xff, 0x00, power3, level3, 0xff, 0x00. If all three
            // channels are disabled, no branch matches and the all-channel array above is sent
            // unchanged.
            if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel
                && panelModeData.thirdChannelEnabel
            ) {
                bytes = byteArrayOf(
                    powerStateFirst,
                    levelFirst,
                    powerStateSecond,
                    levelSecond,
                    powerStateThird,
                    levelThird,
                    0xff.toByte(),
                    0x00
                )
            } else if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel
                && !panelModeData.thirdChannelEnabel
            ) {
                bytes = byteArrayOf(
                    powerStateFirst,
                    levelFirst,
                    powerStateSecond,
                    levelSecond,
                    0xff.toByte(),
                    0x00,
                    0xff.toByte(),
                    0x00
                )
            } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel
                && panelModeData.thirdChannelEnabel
            ) {
                bytes = byteArrayOf(
                    powerStateFirst,
                    levelFirst,
                    0xff.toByte(),
                    0x00,
                    powerStateThird,
                    levelThird,
                    0xff.toByte(),
                    0x00
                )
            } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel
                && panelModeData.thirdChannelEnabel
            ) {
                bytes = byteArrayOf(
                    0xff.toByte(),
                    0x00,
                    powerStateSecond,
                    levelSecond,
                    powerStateThird,
                    levelThird,
                    0xff.toByte(),
                    0x00
                )
            } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel
                && !panelModeData.thirdChannelEnabel
            ) {
                bytes = byteArrayOf(
                    powerStateFirst,
                    levelFirst,
                    0xff.toByte(),
                    0x00,
                    0xff.toByte(),
                    0x00,
                    0xff.toByte(),
                    0x00
                )
            } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel
                && !panelModeData.thirdChannelEnabel
            ) {
                bytes = byteArrayOf(
                    0xff.toByte(),
                    0x00,
                    powerStateSecond,
                    levelSecond,
                    0xff.toByte(),
                    0x00,
                    0xff.toByte(),
                    0x00
                )
            } else if (!panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel
                && panelModeData.thirdChannelEnabel
            ) {
                bytes = byteArrayOf(
                    0xff.toByte(),
                    0x00,
                    0xff.toByte(),
                    0x00,
                    powerStateThird,
                    levelThird,
                    0xff.toByte(),
                    0x00
                )
            }
            val hexString = BinaryUtils.bytesToHexString(bytes)
            dps["107"] = hexString
        } else {
            dps["1"] = false
        }
        return dps
    }

    /**
     * Maps eveType to datapoints. Branches are tested in order and the first match wins, so a type
     * listed in more than one branch takes the earlier one, e.g. 22 yields "1" = false.
     */
    fun getOtherDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val dps = LinkedHashMap<String, Any>()
        dps["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)

        // 0x10 (16) switches the device on.
        if (currentItemState.eveType == 0x10.toByte()) {
            dps["1"] = true
        } else if (currentItemState.eveType == 17.toByte() || currentItemState.eveType == 21.toByte() || currentItemState.eveType == 22.toByte() || currentItemState.eveType == 23.toByte() || currentItemState.eveType == 26.toByte() || currentItemState.eveType == 27.toByte()) {
            dps["1"] = false
        } else if (currentItemState.eveType == 18.toByte() || currentItemState.eveType == 21.toByte()) {
            val b = byteArrayOf(currentItemState.eveD0)
            val hexString = BinaryUtils.bytesToHexString(b)
            dps["104"] = hexString
        } else if (currentItemState.eveType == 19.toByte() || currentItemState.eveType == 20.toByte() || currentItemState.eveType == 22.toByte() || currentItemState.eveType == 23.toByte()) {
            val b1 = byteArrayOf(currentItemState.eveD0)
            val hexString1 = BinaryUtils.bytesToHexString(b1)
            dps["104"] = hexString1
            val b2 = byteArrayOf(currentItemState.eveD1, currentItemState.eveD2, currentItemState.eveD3)
            val hexString2 = BinaryUtils.bytesToHexString(b2)
            dps["105"] = hexString2
        } else if (currentItemState.eveType == 24.toByte() || currentItemState.eveType == 25.toByte() || currentItemState.eveType == 26.toByte() || currentItemState.eveType == 27.toByte()) {
            val b1 = byteArrayOf(currentItemState.eveD0)
            val hexString1 = BinaryUtils.bytesToHexString(b1)
            dps["104"] = hexString1
            val b2 = byteArrayOf(currentItemState.eveD1, currentItemState.eveD2)
            val hexString2 = BinaryUtils.bytesToHexString(b2)
            dps["105"] = hexString2
        } else if (currentItemState.eveType == 28.toByte()) {
            val b = byteArrayOf(currentItemState.eveD0)
            val hexString = BinaryUtils.bytesToHexString(b)
            dps["107"] = hexString
        } else {
            dps["1"] = false
        }
        return dps
    }
}
