/*
 * Builds the data-point map for one device when a scene is applied to a group. getDps finds the
 * group's stored entry for the scene id and keeps it in currentItemState, then resolves the
 * product type from the device's hardware name and hands off to one builder. Every builder puts
 * the product key under "101" and adds the scene values, mostly as hex strings, under "1", "104",
 * "105" or "107". Builders read only currentItemState, so getDps must run before them; a builder
 * called directly uses whatever the last getDps left, or a fresh SceneItemState.
 */
package com.galnorex.mesh.managers.manager.dps

import android.util.Log

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.utils.project.GroupUtil

class SceneGroupDps {
    /**
     * Shared by all builders. It is only replaced when a matching entry is found, so a scene id
     * with no entry in the group leaves the state chosen by the previous getDps call.
     */
    var currentItemState: SceneItemState = SceneItemState()

    fun getDps(sceneId: Int, groupEntity: GroupEntity, deviceEntity: DeviceEntity, deviceEntities: ArrayList<DeviceEntity>): LinkedHashMap<String, Any> {
        // The first entry whose sid equals sceneId wins; the break stops later entries with the
        // same sid from overriding it.
        for (sceneItemState in groupEntity.sceneItemStates) {
            if (sceneItemState.sid == sceneId) {
                currentItemState = sceneItemState
                break
            }
        }
        GroupUtil.judgePopTypeByDevice(deviceEntities)
        Log.e("GroupItemState", "" + currentItemState.eveType)
        // The type is resolved once per tested branch. The order is: power point, vertical socket,
        // curtain, fan, temperature, then the six TDS/TSS types. Any other or unknown name falls
        // through to getOtherDps.
        return if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
            getPptDps(deviceEntity)
        } else if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName)) {
            getVerticalDps(deviceEntity)
        } else if (ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName)) {
            getCurtainDps(deviceEntity)
        } else if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {
            getFanDps(deviceEntity)
        } else if (ProductType.TEMPERATURE == ProductType.getByName(deviceEntity.hardwareName)) {
            getTemperatureDps(deviceEntity)
        } else if (ProductType.TDS_1 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TDS_2 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TDS_3 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName)
                || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)) {
            getD3ProductDps(deviceEntity)
        } else {
            getOtherDps(deviceEntity)
        }
    }

    private fun getVerticalDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val deviceDpsMap = LinkedHashMap<String, Any>()
        deviceDpsMap.put("101", ProductKey.getInstance().getProductKey(deviceEntity.hardwareName))
        // A vertical socket gets only the right outlet's state, as a plain boolean under "1".
        deviceDpsMap.put("1", currentItemState.powerpointRightPowerOnOff)
        return deviceDpsMap
    }

    fun getPptDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val deviceDpsMap = LinkedHashMap<String, Any>()
        deviceDpsMap.put("101", ProductKey.getInstance().getProductKey(deviceEntity.hardwareName))

        // An unselected outlet is sent as 0xFF
        val right = if (currentItemState.powerpointRightPowerOnOff) 1.toByte() else 0.toByte()
        val left = if (currentItemState.powerpointLeftPowerOnOff) 1.toByte() else 0.toByte()
        // Byte order is right outlet, then left. For example, with the right outlet selected and
        // on and the left outlet unselected, the bytes are 01, FF before hex encoding.
        val lBytes = BinaryUtils.bytesToHexString(byteArrayOf(if (currentItemState.isRightPowerSelect) right else 0xFF.toByte(), if (currentItemState.isLeftPowerSelect) left else 0xFF.toByte()))
        deviceDpsMap.put("107", lBytes)

        return deviceDpsMap
    }

    fun getFanDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val deviceDpsMap = LinkedHashMap<String, Any>()
        // Three bytes: switch, speed minus one and light. The stored speed is one-based on the
        // wire's zero base. For example, switch on, speed 3 and light off give 01, 02, 00. A speed
        // of 0 becomes -1, which truncates to byte FF.
        val lBytes_2 = BinaryUtils.bytesToHexString(byteArrayOf(if (currentItemState.fanSwitch) 1.toByte() else 0.toByte(), (currentItemState.fanSpeedVlaue - 1).toByte(), if (currentItemState.fanLightPower) 1.toByte() else 0.toByte()))
        deviceDpsMap.put("101", ProductKey.getInstance().getProductKey(deviceEntity.hardwareName))
        deviceDpsMap.put("104", lBytes_2)
        return deviceDpsMap
    }

    fun getCurtainDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val deviceDpsMap = LinkedHashMap<String, Any>()
        deviceDpsMap.put("101", ProductKey.getInstance().getProductKey(deviceEntity.hardwareName))
        // Event types 0x10 and 0x12, or a curtainAction of 1, send "02". Every other combination
        // sends "01".
        if (currentItemState.eveType == 0x10.toByte() || currentItemState.eveType == 0x12.toByte() || currentItemState.curtainAction == 1) {
            deviceDpsMap.put("105", "02")
        } else {
            deviceDpsMap.put("105", "01")
        }
        return deviceDpsMap
    }
    fun getTemperatureDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val deviceDpsMap = LinkedHashMap<String, Any>()
        deviceDpsMap.put("101", ProductKey.getInstance().getProductKey(deviceEntity.hardwareName))
        // The four raw event bytes eveD0 to eveD3 are sent unchanged and in order as one hex
        // string under "104".
        val lBytes = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0, currentItemState.eveD1, currentItemState.eveD2,currentItemState.eveD3))
        deviceDpsMap.put("104", lBytes)
        return deviceDpsMap
    }
    fun getD3ProductDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val deviceDpsMap = LinkedHashMap<String, Any>()
        deviceDpsMap.put("101", ProductKey.getInstance().getProductKey(deviceEntity.hardwareName))

        // Only event types 0x10 and 0x12 carry channel data. 0x11 and every other type send false
        // under "1" and nothing under "107".
        if (currentItemState.eveType == 0x11.toByte()) {
            deviceDpsMap.put("1", false)
        } else if (currentItemState.eveType == 0x12.toByte() || currentItemState.eveType == 0x10.toByte()) {
            val new07WaySceneData = currentItemState.panelModeData

            // A power state of exactly 1 maps to byte 1; any other value maps to 0. The levels
            // below keep only their low 8 bits when converted to bytes.
            val first = if (new07WaySceneData.powerStateFirst == 1.toInt()) 1.toByte() else 0.toByte()
            val second = if (new07WaySceneData.powerStateSecond == 1.toInt()) 1.toByte() else 0.toByte()
            val third = if (new07WaySceneData.powerStateThird == 1.toInt()) 1.toByte() else 0.toByte()
            val levelFirst = new07WaySceneData.levelFirst.toByte()
            val levelSecond = new07WaySceneData.levelSecond.toByte()
            val levelThird = new07WaySceneData.levelThird.toByte()

            // The layout is eight bytes: a power and level pair for each of three channels, then a
            // fixed FF, 00 pair in the emergency-button slot. A disabled channel has its pair
            // replaced by FF, 00. For example, with the first and third channels enabled, the
            // first on at level 50 and the third off at level 10, the bytes are 01 32 FF 00 00 0A
            // FF 00.
            var data = byteArrayOf(first, levelFirst, // 第一路数据
                    second, levelSecond, // 第二路数据
                    third, levelThird, // 第三路数据
                    0xFF.toByte(), 0x00.toByte()) // 紧急按钮数据
            // The chain covers seven of the eight enable combinations. When no channel is enabled,
            // none matches, and the default array above is sent with all three channels filled in.
            if (new07WaySceneData.firstChannelEnabel && new07WaySceneData.secondChannelEnabel && new07WaySceneData.thirdChannelEnabel) {
                data = byteArrayOf(first, levelFirst, // 第一路数据
                        second, levelSecond, // 第二路数据
                        third, levelThird, // 第三路数据
                        0xFF.toByte(), 0x00.toByte()) // 紧急按钮数据
            } else if (new07WaySceneData.firstChannelEnabel && new07WaySceneData.secondChannelEnabel && !new07WaySceneData.thirdChannelEnabel) {
                data = byteArrayOf(first, levelFirst, // 第一路数据
                        second, levelSecond, // 第二路数据
                        0xFF.toByte(), 0x00.toByte(), // 第三路数据
                        0xFF.toByte(), 0x00.toByte()) // 紧急按钮数据
            } else if (new07WaySceneData.firstChannelEnabel && !new07WaySceneData.secondChannelEnabel && new07WaySceneData.thirdChannelEnabel) {
                data = byteArrayOf(first, levelFirst, // 第一路数据
                        0xFF.toByte(), 0x00.toByte(), // 第二路数据
                        third, levelThird, // 第三路数据
                        0xFF.toByte(), 0x00.toByte()) // 紧急按钮数据
            } else if (!new07WaySceneData.firstChannelEnabel && new07WaySceneData.secondChannelEnabel && new07WaySceneData.thirdChannelEnabel) {
                data = byteArrayOf(0xFF.toByte(), 0x00.toByte(), // 第一路数据
                        second, levelSecond, // 第二路数据
                        third, levelThird, // 第三路数据
                        0xFF.toByte(), 0x00.toByte()) // 紧急按钮数据
            } else if (new07WaySceneData.firstChannelEnabel && !new07WaySceneData.secondChannelEnabel && !new07WaySceneData.thirdChannelEnabel) {
                data = byteArrayOf(first, levelFirst, // 第一路数据
                        0xFF.toByte(), 0x00.toByte(), // 第二路数据
                        0xFF.toByte(), 0x00.toByte(), // 第三路数据
                        0xFF.toByte(), 0x00.toByte()) // 紧急按钮数据
            } else if (!new07WaySceneData.firstChannelEnabel && new07WaySceneData.secondChannelEnabel && !new07WaySceneData.thirdChannelEnabel) {
                data = byteArrayOf(0xFF.toByte(), 0x00.toByte(), // 第一路数据
                        second, levelSecond, // 第二路数据
                        0xFF.toByte(), 0x00.toByte(), // 第三路数据
                        0xFF.toByte(), 0x00.toByte()) // 紧急按钮数据
            } else if (!new07WaySceneData.firstChannelEnabel && !new07WaySceneData.secondChannelEnabel && new07WaySceneData.thirdChannelEnabel) {
                data = byteArrayOf(0xFF.toByte(), 0x00.toByte(), // 第一路数据
                        0xFF.toByte(), 0x00.toByte(), // 第二路数据
                        third, levelThird, // 第三路数据
                        0xFF.toByte(), 0x00.toByte()) // 紧急按钮数据
            }
            val lBytes_4 = BinaryUtils.bytesToHexString(data)
            deviceDpsMap.put("107", lBytes_4)
        } else {
            deviceDpsMap.put("1", false)
        }
        return deviceDpsMap
    }


    /**
     * Generic devices are encoded by eveType alone. Branch order matters because some values are
     * listed in more than one condition. 0x15, 0x16, 0x17, 0x1a and 0x1b meet the false branch
     * first, so the later branches act only on 0x12, 0x13, 0x14, 0x18, 0x19 and 0x1c.
     */
    fun getOtherDps(deviceEntity: DeviceEntity): LinkedHashMap<String, Any> {
        val deviceDpsMap = LinkedHashMap<String, Any>()

        deviceDpsMap.put("101", ProductKey.getInstance().getProductKey(deviceEntity.hardwareName))
        if (currentItemState.eveType == 0x10.toByte()) {
            // Type 0x10 sends only true under "1", with no level or colour bytes.
            deviceDpsMap.put("1", true)
        } else if (currentItemState.eveType == 0x11.toByte() || currentItemState.eveType.toInt() == 0x15 || currentItemState.eveType.toInt() == 0x16 || currentItemState.eveType.toInt() == 0x17 || currentItemState.eveType.toInt() == 0x1a || currentItemState.eveType.toInt() == 0x1b) {
            deviceDpsMap.put("1", false)
        } else if (currentItemState.eveType == 0x12.toByte() || currentItemState.eveType.toInt() == 0x15) {
            // A single byte, eveD0, goes under "104". For example, eveD0 of 0x64 gives the hex for
            // byte 64.
            val lBytes = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0))
            deviceDpsMap.put("104", lBytes)
        } else if (currentItemState.eveType == 0x13.toByte() || currentItemState.eveType == 0x14.toByte() || currentItemState.eveType.toInt() == 0x16 || currentItemState.eveType.toInt() == 0x17) {
            val lBytes = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0))
            // These types send eveD0 under "104", as in the branch above, and add three more bytes
            // under "105".
            deviceDpsMap.put("104", lBytes)
            // rgb
            val lBytes_3 = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD1, currentItemState.eveD2, currentItemState.eveD3))
            deviceDpsMap.put("105", lBytes_3)
        } else if (currentItemState.eveType.toInt() == 0x18 || currentItemState.eveType.toInt() == 0x19 || currentItemState.eveType.toInt() == 0x1a || currentItemState.eveType.toInt() == 0x1b) {
            val lBytes_4 = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0))
            deviceDpsMap.put("104", lBytes_4)
            // 暖白
            val lBytes_3 = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD1, currentItemState.eveD2))
            deviceDpsMap.put("105", lBytes_3)
        } else if (currentItemState.eveType.toInt() == 0x1c) {
            val lBytes_5 = BinaryUtils.bytesToHexString(byteArrayOf(currentItemState.eveD0))
            // Type 0x1c sends eveD0 under "107" only, with no "104" entry.
            deviceDpsMap.put("107", lBytes_5)
        } else {
            // Any event type not listed above sends false under "1".
            deviceDpsMap.put("1", false)
        }
        return deviceDpsMap
    }
}
