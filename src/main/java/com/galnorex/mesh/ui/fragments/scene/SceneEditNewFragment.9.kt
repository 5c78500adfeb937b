package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.api.DataModel
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.PanelModeData
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.utils.project.MulPositionCache

/**
 * Applies one scene to many devices. It queues removals and additions and sends to one device per
 * call, tracking the current target, its last packet and a retry count.
 */
class SceneEditNewFragment : BaseImmersionFragment() {

    // 最近一次下发的指令
    private var globalRequest: ByteArray? = null

    private var isGroup = false

    /**
     * Counts resends for device2apply and is reset whenever a new device is taken.
     */
    private var retryCount = 0

    // 要应用的场景，一个场景对应一个 sid
    private var sceneEntity = SceneEntity()

    /**
     * 场景中添加的设备
     */
    private val deviceAdd = ArrayList<SceneEditItemUiBean>()

    /**
     * 场景中删除的设备
     */
    private val deviceDelete = ArrayList<SceneEditItemUiBean>()

    /**
     * 当前正在下发指令的设备
     */
    private var device2apply: SceneEditItemUiBean? = SceneEditItemUiBean()

    /**
     * Holds multi-packet progress: whether a sequence started, the current and total packet
     * counts, and the command type. Only the PPT and panel branches set it.
     */
    private val mulPositionCache = MulPositionCache()

    /**
     * 先处理删除的设备，再处理添加的设备，每次只向一个设备下发场景指令
     */
    fun addOrDeleteDevice(): Boolean {
        // Deletions are drained before any addition. Each call sends to one device only and
        // returns true, so the caller must call again until false to work through both queues.
        if (deviceDelete.isNotEmpty()) {
            // The device leaves the queue before its command is sent, so it is not sent again by a
            // later call. A retry can only reuse globalRequest.
            device2apply = deviceDelete.removeAt(0)

            // A null entry stops processing with false and leaves the rest of both queues in
            // place.
            if (device2apply == null) {
                return false
            }

            val sid = sceneEntity.sid

            val msbId: Int
            // The sid goes out low byte first and only its low 16 bits are kept. For example, sid
            // 0x0123 gives lsb 0x23 and msb 0x01, and sid 0x10123 is sent the same way.
            val lsbId: Int = sid.and(0x00ff)
            msbId = sid.shr(8).and(0x00ff)
            // Deletes differ by type. PPT sends 0x5D with sub-byte 0x03, TDS/TSS send 0x5D with
            // 0x07, and everything else sends the shorter 0x98 packet.
            if (ProductType.PPT == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                // 等于2 表示需要发送后续组包
                mulPositionCache.isStart = true
                // Packet 1 of 2 for command 0x5D is recorded before sending. The TDS/TSS and
                // generic delete branches leave mulPositionCache as it was.
                mulPositionCache.currentPosition = 1
                mulPositionCache.totalPosition = 2
                mulPositionCache.cmdType = 0x5D
                // 删除场景
                globalRequest = byteArrayOf(
                    0x5D.toByte(),
                    0x03.toByte(),
                    0x03.toByte(),
                    lsbId.toByte(),
                    msbId.toByte()
                )
                DataModel.sendData(
                    device2apply!!.deviceEntity.hardwareId,
                    globalRequest!!,
                    false
                )
            } else {
                if (ProductType.TDS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                    || ProductType.TDS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                    || ProductType.TSS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                    || ProductType.TSS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                ) {
                    // 删除场景
                    globalRequest = byteArrayOf(
                        0x5D.toByte(),
                        0x03.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                } else {
                    globalRequest = byteArrayOf(
                        0x98.toByte(),
                        0x02.toByte(),
                        lsbId.toByte(),
                        msbId.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                }
            }
            // These run after every send in the delete path. The retry counter restarts at 0 for
            // each new device before the timeout is armed.
            addCmdFlagBean()
            retryCount = 0
            createTimeOut()
            return true
        }
        if (deviceAdd.isNotEmpty()) {
            device2apply = deviceAdd.removeAt(0)

            if (device2apply == null) {
                return false
            }

            // When the device has no tasks, is not in a group and the app is online, nothing is
            // sent, but the flag bean, retry reset and timeout below still run and true is
            // returned, so the caller advances as if a command had gone out.
            if ((device2apply!!.taskMap == null || (device2apply!!.taskMap?.size ?: 0) <= 0) && !isGroup() && !GlobalBean.offLineMode) {
                // 没有任务的单设备在线场景，不下发指令
            } else {
                // 获取 lsb，msb
                val sid = sceneEntity.sid

                val lsbId: Int = sid.and(0x00ff)
                val msbId: Int = sid.shr(8).and(0x00ff)

                if (ProductType.PPT == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    // 等于2 表示需要发送后续组包
                    mulPositionCache.isStart = true
                    mulPositionCache.currentPosition = 1
                    mulPositionCache.totalPosition = 2
                    mulPositionCache.cmdType = 0x59

                    // 添加场景
                    if (device2apply!!.isRightPowerSelect) {
                        // The right outlet sends 0x10 when its power flag is on and 0x11 when it
                        // is off, with the trailing bytes zero.
                        globalRequest = byteArrayOf(
                            0x59.toByte(),
                            0x08.toByte(),
                            0x01.toByte(),
                            lsbId.toByte(),
                            msbId.toByte(),
                            ((if (device2apply!!.powerpointRightPowerOnOff) 0x10 else 0x11).toByte()),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                    } else {
                        globalRequest = byteArrayOf(
                            0x5D.toByte(),
                            0x03.toByte(),
                            0x01.toByte(),
                            lsbId.toByte(),
                            msbId.toByte()
                        )
                    }
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                } else if (ProductType.CURTAIN == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    // Any other curtain action leaves both state and progress at 0x00. Actions 3,
                    // 4 and 5 send state 0x12 with a progress of 25, 50 or 75 percent of 255.
                    var selectState: Byte = 0x00.toByte()
                    var selectProgress: Byte = 0x00.toByte()
                    // 窗帘添加场景
                    when (device2apply!!.curtainAction) {
                        1 -> {
                            selectState = 0x10.toByte()
                        }
                        2 -> {
                            selectState = 0x11.toByte()
                        }
                        5 -> {
                            val m = 75
                            // Math.round returns a Long and toByte keeps its low 8 bits, so 75%
                            // gives 191.25, rounded to 191 (0xBF). 50% gives 127.5, rounded to 128
                            // (0x80), and 25% gives 63.75, rounded to 64 (0x40). The signed Byte
                            // of 0xBF and 0x80 is negative, but the bit pattern sent is unchanged.
                            selectProgress = Math.round(255 * m / 100.0).toInt().toByte()
                            selectState = 0x12.toByte()
                        }
                        4 -> {
                            val m = 50
                            selectProgress = Math.round(255 * m / 100.0).toInt().toByte()
                            selectState = 0x12.toByte()
                        }
                        3 -> {
                            val m = 25
                            selectProgress = Math.round(255 * m / 100.0).toInt().toByte()
                            selectState = 0x12.toByte()
                        }
                        else -> {

                        }
                    }

                    globalRequest = byteArrayOf(
                        0x93.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte(),
                        selectState,
                        selectProgress,
                        0x00.toByte(),
                        0x00.toByte(),
                        0x00.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )

                } else if (ProductType.FAN == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    val sceneDataContent = SceneDataContent(device2apply!!.sceneMsg)
                    if (!device2apply!!.deviceEntity.isLampIsEnabled) {
                        sceneDataContent.eve_type
                    } else {
                        if (device2apply!!.fanSwitch && device2apply!!.fanSpeedVlaue != 1 && device2apply!!.fanSpeedVlaue != 2) {
                            device2apply!!.fanSpeedVlaue
                        }
                        device2apply!!.fanLightPower
                    }

                    // 风速 1-4 传输的是 0-3
                    val fanLightPower: Byte =
                        if (device2apply!!.fanLightPower) 1.toByte() else 0.toByte()
                    val switchPower: Byte =
                        if (device2apply!!.fanSwitch) 1.toByte() else 0.toByte()
                    // Fan speeds 1 to 4 become 0 to 3. A speed of 0 would wrap to 0xFF.
                    val fanSpeed: Byte = (device2apply!!.fanSpeedVlaue - 1).toByte()

                    globalRequest = byteArrayOf(
                        0x93.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte(),
                        0x20.toByte(),
                        switchPower,
                        fanSpeed,
                        fanLightPower,
                        0x00.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                } else if (ProductType.TEMPERATURE == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) { // 空调
                    val powerOpen = device2apply!!.power
                    // 模式 1 与 2 互换，其余保持不变
                    val mode = if (device2apply!!.mode == 0x01) 0x02 else if (device2apply!!.mode == 0x02) 0x01 else device2apply!!.mode
                    // With power 1 and a swapped mode of 2, the status byte is 1 + 2 * 2 = 5. The
                    // target temperature below is sent high byte first, the reverse of the sid
                    // order.
                    val hvacStatus = (powerOpen + (mode * 2)).toByte()
                    // 开关操作 空调的power和mode
                    globalRequest = byteArrayOf(
                        0x93.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte(),
                        0x21.toByte(),
                        hvacStatus,
                        (device2apply!!.targetTemperature shr 8).toByte(),
                        (device2apply!!.targetTemperature and 0xFF).toByte(),
                        device2apply!!.speed.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                } else if (ProductType.TDS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                    || ProductType.TDS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName) || ProductType.TSS_2 == ProductType.getByName(
                        device2apply!!.deviceEntity.hardwareName
                    )
                    || ProductType.TSS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                ) {
                    // 面板开关的场景
                    mulPositionCache.isStart = true
                    mulPositionCache.currentPosition = 1
                    mulPositionCache.totalPosition = 1
                    mulPositionCache.cmdType = 0x59

                    val panelModeData: PanelModeData = device2apply!!.panelModeData
                    if (ProductType.TDS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName) || ProductType.TSS_3 == ProductType.getByName(
                            device2apply!!.deviceEntity.hardwareName
                        )
                    ) {
                        if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                            // The packet count follows how many channels are enabled. Three give 3
                            // and any two give 2, while one or none keeps the 1 set above. Only
                            // the first enabled channel is encoded in this packet.
                            mulPositionCache.totalPosition = 3
                        } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                            mulPositionCache.totalPosition = 2
                        } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                            mulPositionCache.totalPosition = 2
                        } else if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                            mulPositionCache.totalPosition = 2
                        }
                        // 只设定其中一项
                        var currChannel: Byte = 0x00
                        var selectIsOpen: Byte = 0x00
                        var selectProgressFirst: Byte = 0x00

                        // 都选中了以第一个为基准
                        when {
                            panelModeData.firstChannelEnabel -> {
                                // Channels are coded as single bits: 0x01, 0x02 and 0x04.
                                currChannel = 0x01
                                // Only powerState 1 maps to 0x12. Every other value, including 0,
                                // maps to 0x11.
                                when (panelModeData.powerStateFirst) {
                                    1 -> {
                                        selectIsOpen = 0x12
                                    }
                                    else -> {
                                        selectIsOpen = 0x11
                                    }
                                }
                                // The level is cut to its low 8 bits. For example, 256 would be
                                // sent as 0.
                                selectProgressFirst = (panelModeData.levelFirst).toByte()
                            }
                            panelModeData.secondChannelEnabel -> {
                                currChannel = 0x02
                                when (panelModeData.powerStateSecond) {
                                    1 -> {
                                        selectIsOpen = 0x12
                                    }
                                    else -> {
                                        selectIsOpen = 0x11
                                    }
                                }
                                selectProgressFirst = (panelModeData.levelSecond).toByte()
                            }
                            panelModeData.thirdChannelEnabel -> {
                                currChannel = 0x04
                                when (panelModeData.powerStateThird) {
                                    1 -> {
                                        selectIsOpen = 0x12
                                    }
                                    else -> {
                                        selectIsOpen = 0x11
                                    }
                                }
                                selectProgressFirst = (panelModeData.levelThird).toByte()
                            }
                            else -> {
                                // With no channel enabled, the panel gets channel 1, state 0x11
                                // and level 0.
                                currChannel = 0x01
                                selectIsOpen = 0x11
                                selectProgressFirst = 0x00
                            }
                        }
                        globalRequest = byteArrayOf(
                            0x59.toByte(),
                            0x08.toByte(),
                            currChannel.toByte(),
                            lsbId.toByte(),
                            msbId.toByte(),
                            selectIsOpen,
                            selectProgressFirst,
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(
                            device2apply!!.deviceEntity.hardwareId,
                            globalRequest!!,
                            false
                        )
                    } else {
                        // On two-channel panels the count becomes 2 only when channels one and two
                        // are both enabled. The third-channel branch below is still taken if only
                        // that flag is set.
                        if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel) {
                            mulPositionCache.totalPosition = 2
                        }
                        // 只设定其中一项
                        val selectIsOpen: Byte
                        val selectProgressFirst: Byte
                        val currChannel: Byte
                        if (panelModeData.firstChannelEnabel) {
                            currChannel = 0x01
                            selectIsOpen = (when (panelModeData.powerStateFirst) {
                                1 -> {
                                    0x12
                                }
                                else -> {
                                    0x11
                                }
                            }).toByte()
                            selectProgressFirst = (panelModeData.levelFirst).toByte()
                        } else if (panelModeData.secondChannelEnabel) {
                            currChannel = 0x02
                            selectIsOpen = (when (panelModeData.powerStateSecond) {
                                1 -> {
                                    0x12
                                }
                                else -> {
                                    0x11
                                }
                            }).toByte()
                            selectProgressFirst = (panelModeData.levelSecond).toByte()
                        } else if (panelModeData.thirdChannelEnabel) {
                            currChannel = 0x04
                            selectIsOpen = (when (panelModeData.powerStateThird) {
                                1 -> {
                                    0x12
                                }
                                else -> {
                                    0x11
                                }
                            }).toByte()
                            selectProgressFirst = (panelModeData.levelThird).toByte()
                        } else {
                            currChannel = 0x01
                            selectIsOpen = 0x11
                            selectProgressFirst = 0x00
                        }

                        globalRequest = byteArrayOf(
                            0x59.toByte(),
                            0x08.toByte(),
                            currChannel.toByte(),
                            lsbId.toByte(),
                            msbId.toByte(),
                            selectIsOpen,
                            selectProgressFirst,
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(
                            device2apply!!.deviceEntity.hardwareId,
                            globalRequest!!,
                            false
                        )
                    }
                } else {
                    // The event type, level and colour bytes all come from parsing sceneMsg, so
                    // the device's stored scene message decides this payload.
                    val srcData = SceneDataContent(device2apply!!.sceneMsg)

                    // 干节点开启了多路时，事件类型固定为 0x10
                    if (ProductType.DRY_CONTACT == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                        // Any non-zero dryType overrides the event type parsed from sceneMsg.
                        if (device2apply!!.deviceEntity.dryType != 0) {
                            srcData.eve_type = 0x10
                        }
                    }

                    // In every packet here the second byte equals the number of bytes after it: 7
                    // for 0x93, 8 for 0x59, 3 for 0x5D, 2 for 0x98. Adding or removing a field
                    // means changing it too.
                    globalRequest = byteArrayOf(
                        0x93.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte(),
                        srcData.eve_type.toByte(),
                        srcData.lightLevel,
                        srcData.r_cwlow,
                        srcData.g_cwhigh,
                        srcData.b
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                }
            }
            addCmdFlagBean()
            retryCount = 0
            createTimeOut()
            return true
        }
        // With both queues empty nothing is sent and no timeout is created.
        return false
    }


}
