package com.galnorex.mesh.ui.fragments.scene

import android.util.Log
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.GroupUtil

/**
 * Editor fragment that turns queued scene items into per-device scene tasks, keyed by string DP
 * ids.
 */
class SceneEditNewFragment : BaseImmersionFragment()  {

    private var sceneEntity = SceneEntity()

    private var deviceTYAdd: ArrayList<SceneEditItemUiBean> = ArrayList()

    private var isGroup: Boolean = false
    private var groupAdd: GroupEntity? = null


    private var device2apply: SceneEditItemUiBean? = SceneEditItemUiBean()

    private var databaseDeviceEntitys: ArrayList<DeviceEntity> = ArrayList()


    /**
     * Takes the queued scene items one at a time, builds each device's scene
     * parameters by product type and adds the resulting task to the scene task list.
     */
    fun getGroupAllTask() {

        // Empty queue is the stop condition for the recursion at the end of this method.
        if(deviceTYAdd==null||deviceTYAdd.size<=0)
            return

        // Removing the item up front means it is consumed even when no branch below produces a
        // task for it.
        device2apply=deviceTYAdd.removeAt(0)

        device2apply?.let {

            val dps = LinkedHashMap<String,Any>()
            // Scene id is sent as two bytes, low first; bits above 16 are dropped. Example: sid
            // 0x1234 gives sidL 0x34, sidH 0x12.
            val sidL = (sceneEntity.sid and 0xff).toByte()
            val sidH = (sceneEntity.sid shr 8 and 0xff).toByte()
            val gid: Int
            val groupFlag: Int
            // Group flag 1 with the group's gid targets a group scene; otherwise gid 0 and flag 0.
            if (isGroup()) {
                gid = getGroupAdd()!!.gid
                groupFlag = 1
            } else {
                gid = 0
                groupFlag = 0
            }

            // Same low/high split as the scene id. Example: gid 300 (0x012C) gives 0x2C, 0x01.
            val gid_L = (gid and 0xff).toByte()
            val gid_H = (gid shr 8 and 0xff).toByte()
            // Scene header: 1, group flag, scene id and group id (low byte first), icon index + 1
            val sceneChannel = byteArrayOf(
                1, groupFlag.toByte(),
                sidL, sidH,
                gid_L, gid_H,
                (getIconIndex() + 1).toByte()
            )
            val scene_hex = BinaryUtils.bytesToHexString(sceneChannel)

            var devicees = ArrayList<DeviceEntity>()
            // Whenever the device list is non-empty, getGroupAdd() is dereferenced with !! here,
            // so it must be set even when isGroup() is false.
            if (getDatabaseDeviceEntitys()!!.size > 0) {
                for (deviceee in getDatabaseDeviceEntitys()!!) {
                    // Offline mode matches on stored group ids only; online mode also accepts
                    // devices in the matching cloud group.
                    if (GlobalBean.offLineMode) {
                        if (deviceee.groupIds.contains(getGroupAdd()!!.gid)) {
                            devicees.add(deviceee)
                        }
                    } else {
                        val isCloudDevice = LUtils.isContainCloudGroup(deviceee, getGroupAdd())
                        if (deviceee.groupIds.contains(getGroupAdd()!!.gid) || isCloudDevice) {
                            devicees.add(deviceee)
                        }
                    }
                }
            }

            // The pop type of the group's devices decides below whether a PPT gets separate
            // per-socket values or one shared value.
            var popType = GroupUtil.judgePopTypeByDevice(devicees)

           if (ProductType.PPT == ProductType.getByName(it.deviceEntity.hardwareName)) {

                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)
                val left: Int
                val right: Int
                if (popType == PopType.PPT) {
                    // Per socket, 1 is on and 0 is off. The unselected socket gets 2 when only the
                    // other one is selected, and both get 0 when neither is selected. Example:
                    // only left selected and on gives right 2, left 1.
                    right = if (it.isRightPowerSelect && it.isLeftPowerSelect) {
                        if (it.powerpointRightPowerOnOff) 1 else 0
                    } else if (it.isRightPowerSelect) {
                        if (it.powerpointRightPowerOnOff) 1 else 0
                    } else if (it.isLeftPowerSelect) {
                        2
                    } else {
                        0
                    }

                    left = if (it.isRightPowerSelect && it.isLeftPowerSelect) {
                        if (it.powerpointLeftPowerOnOff) 1 else 0
                    } else if (it.isRightPowerSelect) {
                        2
                    } else if (it.isLeftPowerSelect) {
                        if (it.powerpointLeftPowerOnOff) 1 else 0
                    } else {
                        0
                    }
                    // Byte order is right socket first, then left.
                    val powerStateByte = byteArrayOf(
                        right.toByte(),
                        left.toByte()
                    )
                    val hexS = BinaryUtils.bytesToHexString(powerStateByte)
                    dps.put("107", hexS)
                } else {
                    // Outside the PPT pop type both sockets get the same state: power 1 gives
                    // bytes 1,1, anything else 0,0.
                    val powerStateByte = if (it.power == 1) byteArrayOf(1, 1) else byteArrayOf(0, 0)
                    val powerStateHex = BinaryUtils.bytesToHexString(powerStateByte)
                    dps.put("107", powerStateHex)
                }

              // A null task drops this item without adding anything.
              var task = getTaskByDeviceID(it.deviceEntity, dps)
                if(task!=null)
                    getSceneTaskList().add(task)

            }

            else if (ProductType.CURTAIN == ProductType.getByName(it.deviceEntity.hardwareName)) {
                val isOpen = if (it.power == 1) 1 else 0
                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)

                // Curtain DP 105 is "02" when power is 1 and "01" otherwise.
                if (isOpen != 0) {
                    dps.put("105", "02")
                } else {
                    dps.put("105", "01")
                }
               Log.e("sceneEditTask", "name:${it.deviceEntity.name}dp:${dps.toString()}")
              val task = getTaskByDeviceID(it.deviceEntity, dps)
                if(task!=null)
                    getSceneTaskList().add(task)
            }

            else if (ProductType.FAN == ProductType.getByName(it.deviceEntity.hardwareName)) {

                var deviceMsgBluetooth = it.sceneMsg
                var data = SceneDataContent(deviceMsgBluetooth)
                var lampSwitch = 0

                if (!it.deviceEntity.isLampIsEnabled) {
                    if (it.power == 1) {
                        if (it.deviceEntity.fanLastSwitch != 1 && it.deviceEntity.fanLastSwitch != 2) {
                            lampSwitch = it.deviceEntity.fanLastSwitch
                        }
                    }
                } else {
                    if (it.power == 1) {
                        if (it.deviceEntity.fanLastSwitch != 1 && it.deviceEntity.fanLastSwitch != 2) {
                            lampSwitch = it.deviceEntity.fanLastSwitch
                        }
                    }
                }

                // Fan payload is switch, speed minus one, light. Example: speed 3 gives byte 2;
                // speed 0 wraps to 0xFF.
                val bytearray = byteArrayOf(
                    (if (it.fanSwitch) 1 else 0).toByte(),
                    (it.fanSpeedVlaue - 1).toByte(),
                    (if (it.fanLightPower) 1 else 0).toByte()
                )
                val fadeHex = BinaryUtils.bytesToHexString(bytearray)
                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)
                dps.put("104", fadeHex)

                Log.e("sceneEditTask", "name:${it.deviceEntity.name}dp:${dps.toString()}")
               var task= getTaskByDeviceID(it.deviceEntity, dps)
                if(task!=null)
                    getSceneTaskList().add(task)
            }

            else if (ProductType.TEMPERATURE == ProductType.getByName(it.deviceEntity.hardwareName)) {
                val switch = it.power
                val mode = it.mode
                // Modes 1 and 2 swap; any other mode passes through unchanged.
                val modeStatus = when (mode) {
                    1 -> {
                        2
                    }
                    2 -> {
                        1
                    }
                    else -> mode
                }
                // Power byte packs the switch in bit 0 with the mode above it. Example: power 1,
                // mode 1 gives 1 + 2*2 = 5.
                val power = (switch + modeStatus * 2).toByte()
                // Target temperature goes high byte first, unlike the low-first scene header.
                // Example: 260 gives 0x01, 0x04.
                val level = (it.deviceEntity.targetTemperature shr 8).toByte()
                val level_ = (it.deviceEntity.targetTemperature and 0xff).toByte()
                val wind =
                    byteArrayOf(
                        power,
                        level,
                        level_,
                        (it.deviceEntity.speed).toByte()
                    )
                val windHex = BinaryUtils.bytesToHexString(wind)
                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)

                dps.put("104", windHex)

              var task= getTaskByDeviceID(it.deviceEntity, dps)

                Log.e("sceneEditTask", "name:${it.deviceEntity.name}dp:${dps.toString()}")
                if(task!=null)
                    getSceneTaskList().add(task)
            }

            else if (ProductType.TDS_1 == ProductType.getByName(it.deviceEntity.hardwareName)
                || ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                || ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)
                || ProductType.TSS_1 == ProductType.getByName(it.deviceEntity.hardwareName)
                || ProductType.TSS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                 || ProductType.TSS_3 == ProductType.getByName(it.deviceEntity.hardwareName)
            ) {

                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)

                val data = it.panelModeData

                // With one or no enabled channels none of the branches match, so DP 107 is sent as
                // the hex of an empty array.
                var cmdByte = ByteArray(0)

                // A state byte is 1 only when the raw channel value is exactly 1; the raw value is
                // sent beside it.
                val state1 = if (data.powerStateFirst == 1) 1 else 0
                val state2 = if (data.powerStateSecond == 1) 1 else 0
                val state3 = if (data.powerStateThird == 1) 1 else 0


                val data1 = data.powerStateFirst
                val data2 = data.powerStateSecond
                val data3 = data.powerStateThird


                // Payload is four (state, value) pairs. A disabled channel is 0xFF,0x00, and the
                // fourth pair is always 0xFF,0x00.
                if (data.firstChannelEnabel && data.secondChannelEnabel && data.thirdChannelEnabel) {
                    val cmdByte1 = byteArrayOf(
                        (state1).toByte(),
                        data1.toByte(),
                        (state2).toByte(),
                        data2.toByte(),
                        (state3).toByte(),
                        data3.toByte(),
                        0xFF.toByte(),
                        0x00.toByte()
                    )

                    cmdByte = cmdByte1

                } else if (data.firstChannelEnabel && data.secondChannelEnabel && !data.thirdChannelEnabel) {

                    val cmdByte1 = byteArrayOf(
                        (state1).toByte(),
                        data1.toByte(),
                        (state2).toByte(),
                        data2.toByte(),
                        0xFF.toByte(),
                        0x00.toByte(),
                        0xFF.toByte(),
                        0x00.toByte()
                    )

                    cmdByte = cmdByte1

                } else if (data.firstChannelEnabel && !data.secondChannelEnabel && data.thirdChannelEnabel) {
                    val cmdByte1 = byteArrayOf(
                        (state1).toByte(),
                        data1.toByte(),
                        0xFF.toByte(),
                        0x00.toByte(),
                        (state3).toByte(),
                        data3.toByte(),
                        0xFF.toByte(),
                        0x00.toByte()
                    )

                    cmdByte = cmdByte1

                } else if (!data.firstChannelEnabel && data.secondChannelEnabel && data.thirdChannelEnabel) {
                    val cmdByte1 = byteArrayOf(
                        0xFF.toByte(),
                        0x00.toByte(),
                        (state2).toByte(),
                        data2.toByte(),
                        (state3).toByte(),
                        data3.toByte(),
                        0xFF.toByte(),
                        0x00.toByte()
                    )

                    cmdByte = cmdByte1
                }

                val powerStateHex = BinaryUtils.bytesToHexString(cmdByte)


                dps.put("107", powerStateHex)

              var task = getTaskByDeviceID(it.deviceEntity, dps)
                if(task!=null)
                    getSceneTaskList().add(task)

            }

            else {

                // Lighting items are split by eve_type taken from the stored scene message.
                val data = SceneDataContent(it.sceneMsg)

                if (data.eve_type 	==	 13 || data.eve_type == 	14 ||
                    data.eve_type == 	16	|| data.eve_type	==	17) {

                    // DP "1" carries a Boolean; the other DPs here carry hex strings.
                    dps.put("1", it.power==1)

                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)


                    val color = BinaryUtils.bytesToHexString(byteArrayOf(data.r_cwlow,data.g_cwhigh,data.b))
                    // All-zero colour bytes mean no colour, so DP 106 is left out.
                    if (color.trim() != "000000" ) {
                        dps.put("106", color)
                    }

                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null)
                        getSceneTaskList().add(task)
                }

                else if(data.eve_type 	==	 15 || data.eve_type ==  25 || data.eve_type == 18) {

                    val lightChn = BinaryUtils.bytesToHexString(byteArrayOf(data.lightLevel))

                    dps.put("1", it.power==1)

                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)

                    // lightLevel is a signed Byte, so only levels 1..127 pass and set DP 104.
                    if(data.lightLevel>0){
                        dps.put("104", lightChn)
                    }


                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null)
                        getSceneTaskList().add(task)
                }

                else if (data.eve_type == 	23 || data.eve_type == 28) {
                    dps.put("1", it.power==1)

                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)

                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null) {
                        getSceneTaskList().add(task)
                    }
                }

                else if(data.eve_type == 	20) {

                    val color = BinaryUtils.bytesToHexString(byteArrayOf(data.r_cwlow,data.g_cwhigh,data.b))

                    dps.put("1", it.power==1)

                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)

                    if(color.trim()!="000000"){
                        dps.put("106", color)
                    }

                    val lightChn = BinaryUtils.bytesToHexString(byteArrayOf(data.lightLevel))
                    if(data.lightLevel>0){
                        dps.put("104", lightChn)
                    }

                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null)
                        getSceneTaskList().add(task)

                }

                else{
                    // Unlisted eve types fall back to on/off with the scene header and product
                    // key.
                    dps.put("1", it.power==1)
                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)
                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null)
                        getSceneTaskList().add(task)
                }

              Log.e("sceneEditTask", "name:${it.deviceEntity.name}dp:$dps")

            }
        }

        // Recursion drives the loop: each call consumes one queued item, so call depth equals the
        // queue length and an empty queue ends it.
        getGroupAllTask()
    }

}
