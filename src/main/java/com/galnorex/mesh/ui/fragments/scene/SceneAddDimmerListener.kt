/*
 * Turns actions from the T3 dimmer pop-up into scene task data for one device item and, for switch
 * and level changes, into a live device command. Each handler reads the three-channel panel state
 * from dimmerBottomUiBean and packs it into an 8-byte array of switch and level per channel,
 * followed by FF 00. It hex-encodes that array under key "107" in a task map and stores the map in
 * item.taskMap under the device id. The switch and level handlers also send a 5-byte command. With
 * NortazoManager online and a gateway present, that command goes through publishDpsByDevice;
 * otherwise it goes through fragment.onT3Lightsb. The start-setting handler sends nothing: it
 * commits the panel state and a 5-byte scene content to the item and refreshes the fragment's
 * adapter.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.bottompop.T3DimmerControlPop
import com.tuya.smart.sdk.bean.DeviceBean

/**
 * deviceBean may be null; each handler still builds the task, but then never adds "101" to it and
 * never stores it in item.taskMap.
 */
class SceneAddDimmerListener(
    private val item: SceneAddDeviceUiBean,
    private val fragment: SceneAddFragment,
    private val dimmerBottomUiBean: T3DimmerBottomUiBean,
    private val deviceBean: DeviceBean?,
) : T3DimmerControlPop.Listener {
    /**
     * Builds a fresh task, so any earlier task stored for this device is replaced rather than
     * merged.
     */
    override fun onT3DimmerSwitch(isOpen: Boolean, postion: Int, level: Int) {
        item.Level = level
        fragment.isSelect = true
        // item.isOn comes from the panel state, not from isOpen: with powerStateFirst 0 and
        // powerStateSecond 1, isOn is true even when isOpen is false.
        if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1 || dimmerBottomUiBean.panelModeData.powerStateSecond == 1
            || dimmerBottomUiBean.panelModeData.powerStateThird == 1
        ) {
            item.isOn = true
        } else {
            item.isOn = false
        }
        val task: HashMap<String, Any> = LinkedHashMap()
        val channel: Byte = postion.toByte()
        // Only positions 1, 2 and 4 pass isOpen through; any other position, such as 3, writes an
        // off byte.
        val ischecked = when (postion) {
            1 -> isOpen
            2 -> isOpen
            4 -> isOpen
            else -> false
        }
        // Single-channel form [channel, 01, 01, on, level]; for position 2, open, level 80 it is
        // 02 01 01 01 50. It survives only when no channel is enabled.
        var value: ByteArray = byteArrayOf(
            channel, 0x01.toByte(), 0x01.toByte(), if (ischecked) 1.toByte() else 0.toByte(),
            level.toByte()
        )
        // A switch byte is 1 only when the power state is exactly 1; any other value gives 0.
        val firstSwitch: Byte = if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1) 1.toByte() else 0.toByte()
        val secondSwitch: Byte = if (dimmerBottomUiBean.panelModeData.powerStateSecond == 1) 1.toByte() else 0.toByte()
        val thirdSwitch: Byte = if (dimmerBottomUiBean.panelModeData.powerStateThird == 1) 1.toByte() else 0.toByte()
        // toByte keeps the low 8 bits, so a level of 300 would become 44.
        val brightnessFirst: Byte = dimmerBottomUiBean.panelModeData.levelFirst.toByte()
        val brightnessSecond: Byte = dimmerBottomUiBean.panelModeData.levelSecond.toByte()
        val brightnessThird: Byte = dimmerBottomUiBean.panelModeData.levelThird.toByte()
        // Switch state and level per channel; a disabled channel is written as 0xFF, 0x00
        value = if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            dimmerBottomUiBean.panelModeData.secondChannelEnabel &&
            dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            // All channels enabled: with power states 1,0,1 and levels 100,50,20 this gives 01 64
            // 00 32 01 14 FF 00.
            byteArrayOf(
                firstSwitch,
                brightnessFirst,
                secondSwitch,
                brightnessSecond,
                thirdSwitch,
                brightnessThird,
                0xFF.toByte(),
                0x00.toByte()
            )
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                firstSwitch,
                brightnessFirst,
                secondSwitch,
                brightnessSecond,
                0xFF.toByte(),
                0x00.toByte(),
                0xFF.toByte(),
                0x00.toByte()
            )
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                firstSwitch,
                brightnessFirst,
                0xFF.toByte(),
                0x00.toByte(),
                thirdSwitch,
                brightnessThird,
                0xFF.toByte(),
                0x00.toByte()
            )
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                0xFF.toByte(),
                0x00.toByte(),
                secondSwitch,
                brightnessSecond,
                thirdSwitch,
                brightnessThird,
                0xFF.toByte(),
                0x00.toByte()
            )
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            !dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            // Only the first channel enabled: 01 64 FF 00 FF 00 FF 00 for power 1 and level 100.
            byteArrayOf(firstSwitch, brightnessFirst, 0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(), 0x00.toByte())
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                0xFF.toByte(), 0x00.toByte(), secondSwitch, brightnessSecond, 0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(),
                0x00.toByte()
            )
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(), 0x00.toByte(), thirdSwitch, brightnessThird, 0xFF.toByte(),
                0x00.toByte()
            )
        } else {
            // Reached only when no channel is enabled, so "107" then holds the 5-byte
            // single-channel form instead of 8 bytes.
            value
        }

        val data: String = BinaryUtils.bytesToHexString(value)
        task["107"] = data
        if (task["1"] != null) {
            task.remove("1")
        }
        // The productId stored under "101" goes with the task, and the task is keyed by devId in
        // the item's map.
        if (deviceBean != null) {
            task["101"] = deviceBean.productId
            item.taskMap[deviceBean.devId] = task
        }
        // The online path needs both a connection and a gateway; if either is missing, the command
        // goes to the fragment instead.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            // The device is found by the node id derived from item.entity.did; if it is not in the
            // map, nothing is sent and there is no fallback to the fragment.
            if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID
                    .get(LUtils.getNodeIdWithDeviceId(item.entity.did)) != null
            ) {
                val device = NortazoManager.allDeviceByNodeID
                    .get(LUtils.getNodeIdWithDeviceId(item.entity.did))
                // The live command carries only the 5-byte single-channel form, sent as dp "105",
                // while the scene task stores the 8-byte panel form under "107".
                val data = BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        channel,
                        0x01.toByte(),
                        0x01.toByte(),
                        if (ischecked) 1.toByte() else 0.toByte(),
                        level.toByte()
                    )
                )
                val commandsByDps: String =
                    KxDevice.getCommandsByDps(device!!.productId, "105", data)
                NortazoManager.getInstance(App.get().applicationContext)
                    .publishDpsByDevice(device.devId, commandsByDps, object : DeviceCallBack() {
                        override fun onError(error: String) {
                            ToastUtils.showToast(error)
                        }

                        override fun onSuccess() {
                        }
                    })
            }
        } else {
            // The last argument 1 marks a switch action; the level handler passes 2.
            fragment.onT3Lightsb(item.entity.hardwareId, postion, isOpen, level, 1)
        }
    }

    /**
     * Unlike the switch handler, this always marks the item on and reuses the task already stored
     * for the device, so keys set earlier stay in place.
     */
    override fun onT3DimmerLevel(postion: Int, level: Int) {
        item.Level = level
        fragment.isSelect = true
        item.isOn = true
        var task: HashMap<String, Any>? = LinkedHashMap()
        if (item != null) {
            if (deviceBean != null) {
                // Looks up by devId; without deviceBean, or with no stored task, a new empty map
                // is used.
                task = item.taskMap[deviceBean.devId]
            }
            if (task == null) {
                task = LinkedHashMap()
            }
        }
        val onlyPos: Byte = postion.toByte()
        // The level form has third byte 02 where the switch form has 01, and its on byte is always
        // 1. For position 1 at level 40 it is 01 01 02 01 28.
        var value: ByteArray = byteArrayOf(
            onlyPos, 0x01.toByte(), 0x02.toByte(), 0x01.toByte(),
            level.toByte()
        )
        val firstSwitch: Byte = if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1) 1.toByte() else 0.toByte()
        val secondSwitch: Byte = if (dimmerBottomUiBean.panelModeData.powerStateSecond == 1) 1.toByte() else 0.toByte()
        val thirdSwitch: Byte = if (dimmerBottomUiBean.panelModeData.powerStateThird == 1) 1.toByte() else 0.toByte()
        val brightnessFirst: Byte = dimmerBottomUiBean.panelModeData.levelFirst.toByte()
        val brightnessSecond: Byte = dimmerBottomUiBean.panelModeData.levelSecond.toByte()
        val brightnessThird: Byte = dimmerBottomUiBean.panelModeData.levelThird.toByte()
        // The panel layout is the same as in the switch handler: disabled channels become FF 00
        // and the array always ends with FF 00.
        value = if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            dimmerBottomUiBean.panelModeData.secondChannelEnabel &&
            dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                firstSwitch,
                brightnessFirst,
                secondSwitch,
                brightnessSecond,
                thirdSwitch,
                brightnessThird,
                0xFF.toByte(),
                0x00.toByte()
            )
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                firstSwitch,
                brightnessFirst,
                secondSwitch,
                brightnessSecond,
                0xFF.toByte(),
                0x00.toByte(),
                0xFF.toByte(),
                0x00.toByte()
            )
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                firstSwitch,
                brightnessFirst,
                0xFF.toByte(),
                0x00.toByte(),
                thirdSwitch,
                brightnessThird,
                0xFF.toByte(),
                0x00.toByte()
            )
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                0xFF.toByte(),
                0x00.toByte(),
                secondSwitch,
                brightnessSecond,
                thirdSwitch,
                brightnessThird,
                0xFF.toByte(),
                0x00.toByte()
            )
        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            !dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(firstSwitch, brightnessFirst, 0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(), 0x00.toByte())
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                0xFF.toByte(), 0x00.toByte(), secondSwitch, brightnessSecond, 0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(),
                0x00.toByte()
            )
        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
            !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            byteArrayOf(
                0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(), 0x00.toByte(), thirdSwitch, brightnessThird, 0xFF.toByte(),
                0x00.toByte()
            )
        } else {
            // Only when no channel is enabled does the 5-byte level form go into "107".
            value
        }
        val data: String = BinaryUtils.bytesToHexString(value)
        // The task cannot be null here because a null lookup was replaced by a new map above.
        task!!["107"] = data
        // Drops any key "1" entry carried over from an earlier task for this device.
        if (task["1"] != null) {
            task.remove("1")
        }
        if (deviceBean != null) {
            task["101"] = deviceBean.productId
            item.taskMap[deviceBean.devId] = task
        }
        // Same routing as the switch handler: publish online through the gateway, otherwise use
        // the local fragment path.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID
                    .get(LUtils.getNodeIdWithDeviceId(item.entity.did)) != null
            ) {
                val device =
                    NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(item.entity.did))
                val data = BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        onlyPos,
                        0x01.toByte(),
                        0x02.toByte(),
                        0x01.toByte(),
                        level.toByte()
                    )
                )
                // Published as dp "105" with the 5-byte level form, not the 8-byte panel form.
                val commandsByDps = KxDevice.getCommandsByDps(device!!.productId, "105", data)
                NortazoManager.getInstance(App.get().applicationContext)
                    .publishDpsByDevice(device.devId, commandsByDps, object : DeviceCallBack() {
                        override fun onError(error: String) {
                            ToastUtils.showToast(error)
                        }

                        override fun onSuccess() {
                        }
                    })
            }
        } else {
            // isOpen is always true on this path, and mode 2 marks a level change.
            fragment.onT3Lightsb(item.entity.hardwareId, postion, true, level, 2)
        }
    }

    /**
     * Does nothing unless at least one channel is enabled. Otherwise it marks this item selected
     * and clears the fragment's isSelect, which the switch and level handlers set to true. It
     * sends no device command.
     */
    override fun onT3DimmerStartSetting() {
        if (dimmerBottomUiBean.panelModeData.firstChannelEnabel || dimmerBottomUiBean.panelModeData.secondChannelEnabel
            || dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            item.isSelect = true
            fragment.isSelect = false
            // isOn follows the same rule as in the switch handler: on when any channel's power
            // state is 1.
            if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1 || dimmerBottomUiBean.panelModeData.powerStateSecond == 1
                || dimmerBottomUiBean.panelModeData.powerStateThird == 1
            ) {
                item.isOn = true
            } else {
                item.isOn = false
            }
            if (item != null) {
                // Reuses the task stored for this device if there is one, so keys written by the
                // switch or level handlers are kept.
                var task: HashMap<String, Any>? = LinkedHashMap()
                if (deviceBean != null) {
                    task = item.taskMap[deviceBean.devId]
                }
                if (task == null) {
                    task = LinkedHashMap()
                }
                var value = byteArrayOf(
                    0x00.toByte(),
                    0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(),
                    0x00.toByte(), 0x00.toByte()
                )
                val firstSwitch: Byte =
                    if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1) 1.toByte() else 0.toByte()
                val secondSwitch: Byte =
                    if (dimmerBottomUiBean.panelModeData.powerStateSecond == 1) 1.toByte() else 0.toByte()
                val thirdSwitch: Byte =
                    if (dimmerBottomUiBean.panelModeData.powerStateThird == 1) 1.toByte() else 0.toByte()
                val brightnessFirst: Byte = dimmerBottomUiBean.panelModeData.levelFirst.toByte()
                val brightnessSecond: Byte = dimmerBottomUiBean.panelModeData.levelSecond.toByte()
                val brightnessThird: Byte = dimmerBottomUiBean.panelModeData.levelThird.toByte()
                // Because the entry guard requires an enabled channel, one of the seven enabled
                // patterns always matches here and the 8-byte layout is written.
                value = if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
                    dimmerBottomUiBean.panelModeData.secondChannelEnabel &&
                    dimmerBottomUiBean.panelModeData.thirdChannelEnabel
                ) {
                    byteArrayOf(
                        firstSwitch,
                        brightnessFirst,
                        secondSwitch,
                        brightnessSecond,
                        thirdSwitch,
                        brightnessThird,
                        0xFF.toByte(),
                        0x00.toByte()
                    )
                } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
                    dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
                ) {
                    byteArrayOf(
                        firstSwitch,
                        brightnessFirst,
                        secondSwitch,
                        brightnessSecond,
                        0xFF.toByte(),
                        0x00.toByte(),
                        0xFF.toByte(),
                        0x00.toByte()
                    )
                } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
                    !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel
                ) {
                    byteArrayOf(
                        firstSwitch,
                        brightnessFirst,
                        0xFF.toByte(),
                        0x00.toByte(),
                        thirdSwitch,
                        brightnessThird,
                        0xFF.toByte(),
                        0x00.toByte()
                    )
                } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
                    dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel
                ) {
                    byteArrayOf(
                        0xFF.toByte(),
                        0x00.toByte(),
                        secondSwitch,
                        brightnessSecond,
                        thirdSwitch,
                        brightnessThird,
                        0xFF.toByte(),
                        0x00.toByte()
                    )
                } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
                    !dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
                ) {
                    byteArrayOf(firstSwitch, brightnessFirst, 0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(), 0x00.toByte())
                } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
                    dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
                ) {
                    byteArrayOf(
                        0xFF.toByte(), 0x00.toByte(), secondSwitch, brightnessSecond, 0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(),
                        0x00.toByte()
                    )
                } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel &&
                    !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel
                ) {
                    byteArrayOf(
                        0xFF.toByte(), 0x00.toByte(), 0xFF.toByte(), 0x00.toByte(), thirdSwitch, brightnessThird, 0xFF.toByte(),
                        0x00.toByte()
                    )
                } else {
                    value
                }
                val data: String = BinaryUtils.bytesToHexString(value)
                // This 8-byte panel encoding is the scene's stored state for the device.
                task["107"] = data
                if (task["1"] != null) {
                    task.remove("1")
                }
                if (deviceBean != null) {
                    task["101"] = deviceBean.productId
                    item.taskMap[deviceBean.devId] = task
                }
                // First byte selects the on (0x12) or off (0x11) scene command
                val datas = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
                // The choice follows dimmerBottomUiBean.isOn, not item.isOn; when it is on, the
                // content becomes 12 00 00 00 00.
                if (dimmerBottomUiBean.isOn) {
                    datas[0] = 0x12
                } else {
                    datas[0] = 0x11
                }
                // Assigns the same panelModeData object, so later changes made through
                // dimmerBottomUiBean appear in the item as well.
                item.panelModeData = dimmerBottomUiBean.panelModeData
                // Refreshes the whole list so the item's new selection and on state are redrawn.
                fragment.deviceAdapter.notifyDataSetChanged()
                item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(datas))
            }
        }
    }

    /**
     * No action is taken for find-me in the scene editor.
     */
    override fun onFindMe() {

    }

}
