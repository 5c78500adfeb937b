/*
 * Turns one locally stored timer into cloud scene tasks and hands them to a TaskListener, either
 * as one task for a mesh group or as one task per device that carries the timer. Each public entry
 * point stores the timer and listener in fields, then starts a worker thread. That thread reads
 * device and group entities synchronously from the Room repositories and matches them against the
 * device and group beans taken from the HomeBean at construction. For each target it builds a map
 * from data-point ids to values, choosing the encoding by product kind from the timer's on/off
 * flag and the matching TimerItemState. The maps go to getTaskByGroupID or getTaskByDeviceID from
 * BaseTaskManager, and the collected tasks reach onResult on the worker thread, not on the
 * caller's thread.
 */
package com.galnorex.mesh.managers.manager

import android.util.Log

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.managers.manager.listener.TaskListener
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.TimerEntity
import com.galnorex.mesh.roomdb.itemstate.TimerItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.utils.project.GroupUtil
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean

/**
 * One instance can serve several calls, but all calls share the listener and timerEntity fields,
 * which each worker thread reads while it runs.
 */
class TimerTaskManager(homeBean: HomeBean) : BaseTaskManager() {
    val TAG =
        "TimerTaskManager: "
    /**
     * Device beans read from the HomeBean once, when the manager is built; the device path matches
     * local entities against these by parsed node id.
     */
    private var currentMeshDeviceBeans: List<DeviceBean> = homeBean.deviceList
    /**
     * Group beans read from the HomeBean at construction; the group path picks its target among
     * them by name.
     */
    private var currentMeshGroupBeans: List<GroupBean> = homeBean.groupList
    /**
     * Set by each public call just before its thread starts. The thread reads this field rather
     * than a value it captured, so a call's listener stays in effect only until the next call
     * replaces it.
     */
    private lateinit var listener: TaskListener
    /**
     * The timer being converted; its tid selects the linked group entities, device entities and
     * TimerItemState entries.
     */
    private lateinit var timerEntity: TimerEntity

    /**
     * Returns at once and reports later through listener.onResult, with one task per pairing of a
     * device that has this timer and a home device bean with the same node id.
     */
    fun getCloudSceneTaskListWithDevices(
        timerEntity: TimerEntity,
        listener: TaskListener
    ) {
        // Both fields are assigned before the thread starts because the worker reads these
        // lateinit fields and would fail if they were still unset.
        this.listener = listener
        this.timerEntity = timerEntity
        processTimerTaskListWithDevices(currentMeshDeviceBeans)
    }


    /**
     * Returns at once; the listener later gets at most one task, aimed at the cloud group whose
     * name matches the first group entity linked to this timer.
     */
    fun getCloudSceneTaskListWithGroup(
        timerEntity: TimerEntity,
        listener: TaskListener
    ) {
        this.listener = listener
        this.timerEntity = timerEntity
        processTimerTaskListWithGroup(currentMeshGroupBeans, currentMeshDeviceBeans)

    }


    //local timer entity to cloud
    private fun processTimerTaskListWithGroup(
        currentMeshGroupBeans: List<GroupBean>,
        currentMeshDeviceBeans: List<DeviceBean>
    ) {
        // Repository reads below are synchronous, so they run off the caller's thread. Each run
        // that returns normally calls listener.onResult exactly once, with an empty list when
        // nothing can be built.
        Thread {
            val tempSceneTaskList = ArrayList<SceneTask>()
            val tempDeviceEntityList: ArrayList<DeviceEntity> = ArrayList()

            //获取对应timer包含的deviceEntity
            var tempGroupBean: GroupBean? = null
            val groupDao = GroupRepository.getInstance();
            // Group entities that hold this timer, looked up by tid. Only the first one's name and
            // gid pick the target group, while all of them are searched for the timer's item
            // state.
            val tempTimerDeviceEntityList = groupDao.getByTimerIdSynchronized(timerEntity.tid)
            var tempTimerGroupEntityList: List<GroupEntity> = tempTimerDeviceEntityList
            val deviceDao = DeviceRepository.getInstance();
            // Every device entity in the local database; it is filtered below by membership in the
            // chosen group.
            val tempCurrentDeviceEntityList = deviceDao.allSynchronized
            // Fallback state kept when no linked group entity has an item with this tid; the PPT,
            // fan and panel branches read its selection flags and panel data.
            var tempTimerItemState: TimerItemState = TimerItemState()
            // Without a linked group entity or a cloud group to match, the else branch at the end
            // reports an empty list.
            if (tempTimerGroupEntityList.isNotEmpty() && currentMeshGroupBeans.isNotEmpty()) {
                var gid = 0;
                tempGroupBean = null
                // The loop does not stop at a match, so when several cloud groups share the name,
                // the last one wins. gid comes from the local entity, not from the bean.
                for (element: GroupBean in currentMeshGroupBeans) {
                    if (element.name == tempTimerGroupEntityList[0].name) {
                        gid = tempTimerGroupEntityList[0].gid;
                        tempGroupBean = element;
                    }
                }
                // Collects local members of the group by gid. A device whose groupIds lists the
                // gid twice is added twice. When no name matched, gid stays 0 and this loop still
                // runs, but the null check below then ends the call.
                for (element: DeviceEntity in tempCurrentDeviceEntityList) {
                    for (element2: Int? in element.groupIds) {
                        if (element2 != null && element2 == gid)
                            tempDeviceEntityList.add(element)
                    }
                }

                for (element: GroupEntity in tempTimerGroupEntityList) {

                    // As with the name match, the last item carrying this tid across all linked
                    // group entities is the one kept.
                    for (element1: TimerItemState in element.timerItems) {
                        if (element1.tid == timerEntity.tid) {
                            tempTimerItemState = element1;
                        }
                    }

                }

                // No cloud group had the linked name, so there is nothing to address a task to.
                // The listener still gets the empty list, so the caller is not left waiting.
                if (tempGroupBean == null) {
                    println("${TAG}创建Group类型的SceneTaskList 失败： tempGroupBean == null")
                    listener.onResult(tempSceneTaskList)
                    return@Thread
                }
                // Keys are data-point ids as strings. Values are either Booleans or hex strings
                // from BinaryUtils.
                val cmd = HashMap<String, Any>()
                // countdownTime is treated as seconds and split into whole hours and leftover
                // minutes; for example 5400 gives hours 1 and min 30.
                val hours = (timerEntity.countdownTime / 3600).toByte()
                val min = ((timerEntity.countdownTime - hours * 3600) / 60).toByte()
                // tid is split into its low and high bytes; for example tid 300 gives tidLow 44
                // and tidHigh 1.
                val tidLow = (timerEntity.tid and 255).toByte()
                val tidHigh = (timerEntity.tid shr 8 and 255).toByte()
                val isOn = if (timerEntity.isDeviceOn) 0x01 else 0x00
                // lastStartTime is divided by 1000 before countdownTime is added, so the first is
                // taken as milliseconds and the second as seconds.
                val eventTime = timerEntity.lastStartTime / 1000 + timerEntity.countdownTime
                val dp = BinaryUtils.bytesToHexString(ByteArray(0))
                // The group's product kind is judged from its member devices, and it decides which
                // data point and byte layout the timer writes.
                val popType: PopType = GroupUtil.judgePopTypeByDevice(tempDeviceEntityList)
                // Curtains take a string on data point 105 instead of the Boolean switch. Every
                // other kind outside the PPT, fan and panel-switch list gets data point 1 here.
                if (PopType.CURTAIN == popType) {
                    if (timerEntity.isDeviceOn) {
                        cmd["105"] = "02"
                    } else {
                        cmd["105"] = "01"
                    }
                } else if (PopType.PPT != popType && PopType.FAN != popType && PopType.TDS_1 != popType && PopType.TDS_2 != popType &&
                    PopType.TDS_3 != popType && PopType.TSS_1 != popType && PopType.TSS_2 != popType && PopType.TSS_3 != popType
                ) {
                    cmd["1"] = timerEntity.isDeviceOn
                }

                if (PopType.CURTAIN == popType) {
                    if (timerEntity.isDeviceOn) {
                        cmd["105"] = "02"
                    } else {
                        cmd["105"] = "01"
                    }
                } else if (PopType.PPT == popType) {
                    val byteArray: ByteArray

                    // Two bytes, one per outlet side. A selected side carries the on/off value,
                    // and an unselected side carries 0x02 when the other side is selected.
                    // Example: only the left selected with the timer on gives 0x02, 0x01. Neither
                    // selected gives 0x00, 0x00 whatever the timer's state.
                    if (tempTimerItemState.isLeftPowerSelect && tempTimerItemState.isRightPowerSelect) {
                        byteArray = byteArrayOf(
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(),
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                        )
                        Log.e("", "");
                    } else if (tempTimerItemState.isLeftPowerSelect) {
                        byteArray = byteArrayOf(
                            0x02,
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                        )
                        Log.e("", "");
                    } else if (tempTimerItemState.isRightPowerSelect) {
                        byteArray = byteArrayOf(
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(),
                            0x02
                        )
                        Log.e("", "");
                    } else {
                        if (timerEntity.isDeviceOn) {
                            byteArray = byteArrayOf(
                                0x00,
                                0x00
                            )
                        } else {
                            byteArray = byteArrayOf(
                                0x00,
                                0x00
                            )
                        }
                    }
                    val realCommand = BinaryUtils.bytesToHexString(byteArray)
                    // The PPT encoding always goes to data point 107, whichever sides are
                    // selected.
                    cmd["107"] = realCommand
                    Log.e("", realCommand);
                }  else if (PopType.FAN == popType) {
                    // The speed byte for the whole group is taken from the first collected member
                    // only.
                    val deviceEntity = tempDeviceEntityList[0];
                    val byteArray: ByteArray

                    // Both channels give three bytes on 104: on/off, a speed byte, then on/off
                    // again. The speed byte is fanLastSwitch minus one, or 0 when fanLastSwitch is
                    // 0 or less; for example fanLastSwitch 3 with the timer on gives 0x01, 0x02,
                    // 0x01.
                    if (tempTimerItemState.isLeftPowerSelect && tempTimerItemState.isRightPowerSelect) {
                        val realCommand: String
                        byteArray = byteArrayOf(
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(),
                            (if (deviceEntity.fanLastSwitch > 0) (deviceEntity.fanLastSwitch - 1).toByte() else 0x00),

                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                        )
                        realCommand = BinaryUtils.bytesToHexString(byteArray)
                        cmd["104"] = realCommand
                        Log.e("", realCommand);
                    } else if (tempTimerItemState.isLeftPowerSelect) {
                        val realCommand: String
                        byteArray = byteArrayOf(
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                        )
                        realCommand = BinaryUtils.bytesToHexString(byteArray)
                        cmd["105"] = realCommand
                        Log.e("", "单通道扇叶：" + realCommand);
                    } else if (tempTimerItemState.isRightPowerSelect) {
                        val realCommand: String
                        byteArray = byteArrayOf(
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                        )
                        realCommand = BinaryUtils.bytesToHexString(byteArray)
                        cmd["107"] = realCommand
                        Log.e("", realCommand);
                    } else {
                        // With no channel selected, turning on uses the full three-byte layout on
                        // 104, while turning off writes an empty byte array there.
                        if (timerEntity.isDeviceOn) {
                            val realCommand: String
                            byteArray = byteArrayOf(
                                0x01,
                                (if (deviceEntity.fanLastSwitch > 0) (deviceEntity.fanLastSwitch - 1).toByte() else 0x00),

                                0x01
                            )
                            realCommand = BinaryUtils.bytesToHexString(byteArray)
                            cmd["104"] = realCommand
                            Log.e("", realCommand);
                        } else {
                            val realCommand: String
                            byteArray = byteArrayOf(
                            )
                            realCommand = BinaryUtils.bytesToHexString(byteArray)
                            cmd["104"] = realCommand
                            Log.e("", realCommand);
                        }
                    }
                } else if (PopType.TDS_1 == popType || PopType.TDS_2 == popType || PopType.TDS_3 == popType ||
                    PopType.TSS_1 == popType || PopType.TSS_2 == popType || PopType.TSS_3 == popType
                ) {
                    val realCommand: String
                    val panelModeData =
                        tempTimerItemState.panelModeData
                    val byteArray: ByteArray
                    // The first byte is a channel mask built from the enabled channels, with first
                    // = 1, second = 2 and third = 4. It is followed by 0x01, 0x01, the on/off byte
                    // and 0x00. Example: first and third enabled with the timer off gives 0x05,
                    // 0x01, 0x01, 0x00, 0x00.
                    if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                        byteArray = byteArrayOf(
                            0x07,
                            0x01,
                            0x01,
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                        )
                    } else if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                        byteArray = byteArrayOf(
                            0x03,
                            0x01,
                            0x01,
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                        )
                    } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                        byteArray = byteArrayOf(
                            0x05,
                            0x01,
                            0x01,
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                        )
                    } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                        byteArray = byteArrayOf(
                            0x06,
                            0x01,
                            0x01,
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                        )
                    } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                        byteArray = byteArrayOf(
                            0x01,
                            0x01,
                            0x01,
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                        )
                    } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                        byteArray = byteArrayOf(
                            0x02,
                            0x01,
                            0x01,
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                        )
                    } else if (!panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                        byteArray = byteArrayOf(
                            0x04,
                            0x01,
                            0x01,
                            (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                        )
                    } else {
                        // No channel enabled yields an empty array, which is still written to data
                        // point 105.
                        byteArray = byteArrayOf(
                        )
                    }
                    realCommand = BinaryUtils.bytesToHexString(byteArray)
                    cmd["105"] = realCommand
                } else {
                    cmd["1"] = timerEntity.isDeviceOn // other, switch on/off
                }

                // Every group task carries 100 and 101. Here 101 is an empty string, whereas the
                // device path fills it with the product key.
                cmd["100"] = dp
                cmd["101"] = ""

                // getTaskByGroupID can return null; the let then adds nothing, and the listener
                // receives an empty list.
                val sceneTask = getTaskByGroupID(tempGroupBean.id, cmd)
                sceneTask?.let {
                    tempSceneTaskList.add(it)
                }
                // The group path delivers at most one task.
                listener.onResult(tempSceneTaskList)
            } else {
                listener.onResult(tempSceneTaskList)
            }
        }.start()
    }


    //local timer entity to cloud
    private fun processTimerTaskListWithDevices(deviceBeanList: List<DeviceBean>) {
        // Same threading and reporting rule as the group path: one onResult call per normal run,
        // made on this worker thread.
        Thread {
            val tempSceneTaskList = ArrayList<SceneTask>()
            //获取对应timer包含的deviceEntity
            val deviceDao = DeviceRepository.getInstance();
            // All local device entities. Each one is checked for an item carrying this timer's
            // tid.
            val tempCurrentDeviceEntityList = deviceDao.allSynchronized
            val tempTimerDeviceEntityList: MutableList<DeviceEntity> = ArrayList()
            var tempTimerItemState: TimerItemState = TimerItemState()

            //获取对应timer对应的device列表
            for (element: DeviceEntity in tempCurrentDeviceEntityList) {
                for (element2: TimerItemState in element.timerItems) {
                    if (element2.tid == timerEntity.tid) {
                        tempTimerDeviceEntityList.add(element)
                        tempTimerItemState = element2;
                    }
                }
            }
            // No device holds the timer, so the run logs the tid and reports an empty list instead
            // of building anything.
            if (tempTimerDeviceEntityList.size <= 0) {
                Log.e("Timer Upload", "Device里面并没有找到这个TimerId:" + timerEntity.tid)
                listener.onResult(tempSceneTaskList)
                return@Thread
            }
            //创建sceneTask
            val hours = (timerEntity.countdownTime / 3600).toByte()
            val min = ((timerEntity.countdownTime - hours * 3600) / 60).toByte()
            val tidLow = (timerEntity.tid and 255).toByte()
            val tidHigh = (timerEntity.tid shr 8 and 255).toByte()
            val now = System.currentTimeMillis()
            val base = timerEntity.lastStartTime
            val isOn = if (timerEntity.isDeviceOn) 0x01 else 0x00
            val time = timerEntity.lastStartTime / 1000 + timerEntity.countdownTime
            val dp = BinaryUtils.bytesToHexString(ByteArray(0))
//                               此处需要处理不同的deviceItem进行回调
            for (element in tempTimerDeviceEntityList) {
                for (element1 in deviceBeanList) {
                    // Local entities keep did as an integer and cloud beans keep nodeId as a hex
                    // string, so the bean's id is parsed in base 16; for example nodeId "1a"
                    // matches did 26. A nodeId that is not valid hex makes toInt throw
                    // NumberFormatException on this thread. Two beans with the same node id each
                    // get a task.
                    if (element.did == element1.nodeId.toInt(16)) {
                        // Each device gets its own data points and its own item state of this timer.
                        val cmd = HashMap<String, Any>()
                        cmd["100"] = dp
                        // The last item with this tid on this device is the one used.
                        for (element2: TimerItemState in element.timerItems) {
                            if (element2.tid == timerEntity.tid) {
                                tempTimerItemState = element2
                            }
                        }

//                                       窗帘
                        if (ProductType.CURTAIN == ProductType.getByName(element.hardwareName)) {
                            if (timerEntity.isDeviceOn) {
                                cmd["105"] = "02"
                            } else {
                                cmd["105"] = "01"
                            }
                        }

                        //PPT
                        else if (ProductType.PPT == ProductType.getByName(element.hardwareName)) {
                            val byteArray: ByteArray
                            // Same per-side two-byte encoding as the group path, written to 107;
                            // for example both sides selected with the timer off gives 0x00, 0x00.
                            if (tempTimerItemState.isLeftPowerSelect && tempTimerItemState.isRightPowerSelect) {
                                byteArray = byteArrayOf(
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(),
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                                )
                                Log.e("", "");
                            } else if (tempTimerItemState.isLeftPowerSelect) {
                                byteArray = byteArrayOf(
                                    0x02,
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                                )
                                Log.e("", "");
                            } else if (tempTimerItemState.isRightPowerSelect) {
                                byteArray = byteArrayOf(
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(),
                                    0x02
                                )
                                Log.e("", "");
                            } else {
                                if (timerEntity.isDeviceOn) {
                                    byteArray = byteArrayOf(
                                        0x00,
                                        0x00
                                    )
                                } else {
                                    byteArray = byteArrayOf(
                                        0x00,
                                        0x00
                                    )
                                }
                            }
                            val realCommand = BinaryUtils.bytesToHexString(byteArray)
                            cmd["107"] = realCommand
                            Log.e("", realCommand);
                        }

                        else if (ProductType.FAN == ProductType.getByName(element.hardwareName)) {
                            val byteArray: ByteArray
                            // Same fan layout as the group path, but the speed byte comes from
                            // this device's own fanLastSwitch.
                            if (tempTimerItemState.isLeftPowerSelect && tempTimerItemState.isRightPowerSelect) {
                                val realCommand: String
                                byteArray = byteArrayOf(
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(),
                                    (if (element.fanLastSwitch > 0) (element.fanLastSwitch - 1).toByte() else 0x00),

                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                                )
                                realCommand = BinaryUtils.bytesToHexString(byteArray)
                                cmd["104"] = realCommand
                                Log.e("", realCommand);
                            } else if (tempTimerItemState.isLeftPowerSelect) {
                                val realCommand: String
                                byteArray = byteArrayOf(
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                                )
                                realCommand = BinaryUtils.bytesToHexString(byteArray)
                                cmd["105"] = realCommand
                                Log.e("", "单通道扇叶：" + realCommand);
                            } else if (tempTimerItemState.isRightPowerSelect) {
                                val realCommand: String
                                byteArray = byteArrayOf(
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte()
                                )
                                realCommand = BinaryUtils.bytesToHexString(byteArray)
                                cmd["107"] = realCommand
                                Log.e("", realCommand);
                            } else {
                                if (timerEntity.isDeviceOn) {
                                    val realCommand: String
                                    byteArray = byteArrayOf(
                                        0x01,
                                        (if (element.fanLastSwitch > 0) (element.fanLastSwitch - 1).toByte() else 0x00),

                                        0x01
                                    )
                                    realCommand = BinaryUtils.bytesToHexString(byteArray)
                                    cmd["104"] = realCommand
                                    Log.e("", realCommand);
                                } else {
                                    val realCommand: String
                                    byteArray = byteArrayOf(
                                    )
                                    realCommand = BinaryUtils.bytesToHexString(byteArray)
                                    cmd["104"] = realCommand
                                    Log.e("", realCommand);
                                }
                            }
                        }

                        // 三键开关 & 触摸开关
                        else if (ProductType.TDS_1 == ProductType.getByName(element.hardwareName) ||
                            ProductType.TDS_2 == ProductType.getByName(element.hardwareName) ||
                            ProductType.TDS_3 == ProductType.getByName(element.hardwareName) ||
                            ProductType.TSS_1 == ProductType.getByName(element.hardwareName) ||
                            ProductType.TSS_2 == ProductType.getByName(element.hardwareName) ||
                            ProductType.TSS_3 == ProductType.getByName(element.hardwareName)
                        ) {
                            val realCommand: String
                            val panelModeData =
                                tempTimerItemState.panelModeData
                            val byteArray: ByteArray
                            // Same channel-mask layout as the group path. For example, all three
                            // channels enabled with the timer on gives 0x07, 0x01, 0x01, 0x01,
                            // 0x00.
                            if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                                byteArray = byteArrayOf(
                                    0x07,
                                    0x01,
                                    0x01,
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                                )
                            } else if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                                byteArray = byteArrayOf(
                                    0x03,
                                    0x01,
                                    0x01,
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                                )
                            } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                                byteArray = byteArrayOf(
                                    0x05,
                                    0x01,
                                    0x01,
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                                )
                            } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                                byteArray = byteArrayOf(
                                    0x06,
                                    0x01,
                                    0x01,
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                                )
                            } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                                byteArray = byteArrayOf(
                                    0x01,
                                    0x01,
                                    0x01,
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                                )
                            } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                                byteArray = byteArrayOf(
                                    0x02,
                                    0x01,
                                    0x01,
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                                )
                            } else if (!panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                                byteArray = byteArrayOf(
                                    0x04,
                                    0x01,
                                    0x01,
                                    (if (timerEntity.isDeviceOn) 0x01 else 0x00).toByte(), 0x00
                                )
                            } else {
                                byteArray = byteArrayOf(
                                )
                            }
                            realCommand = BinaryUtils.bytesToHexString(byteArray)
                            cmd["105"] = realCommand
                        } else {
                            cmd["1"] = timerEntity.isDeviceOn // other, switch on/off
                        }
                        // Unlike the group path, 101 carries the product key looked up from the
                        // device's hardwareName.
                        cmd["101"] = ProductKey.getInstance().getProductKey(element.hardwareName)
                        // The task is addressed by the bean's cloud devId. When getTaskByDeviceID
                        // returns null, that device simply drops out of the list.
                        val sceneTask = getTaskByDeviceID(element1.devId, cmd)
                        sceneTask?.let {
                            tempSceneTaskList.add(it)
                        }
                    }
                }
            }
            // Reached after every device and bean pair has been tried. The list is empty when no
            // timer device matched any home bean or every task lookup returned null.
            listener.onResult(tempSceneTaskList)
        }.start()
    }


}
