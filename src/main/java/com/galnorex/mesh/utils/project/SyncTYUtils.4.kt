package com.galnorex.mesh.utils.project

import android.util.Log
import au.com.nortazo.www.NortazoManager
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoDevice
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoGroup
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoRoom
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoScene
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoSchedule
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoTimer
import com.galnorex.mesh.bean.sync.NortazoStateTYDevice
import com.galnorex.mesh.roomdb.bean.GroupIndexBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.itemstate.RoomItemState
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.roomdb.itemstate.TimerItemState
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import java.math.BigInteger

/**
 * Sync helper that matches Nortazo groups, rooms, schedules, timers and scenes
 * to the local device and group entities, and records their ids and item states.
 */
object SyncTYUtils {
    //解析Kasta中设备所属的Groups和Rooms
    fun parseEntityDataNortazoGroupAndRoom(
        nortazoDevices: List<NortazoDevice>,
        deviceEntitys: ArrayList<DeviceEntity>,
        nortazoGroups: List<NortazoGroup>,
        nortazoRooms: List<NortazoRoom>
    ) {
        for (dev in deviceEntitys) {
            for (kd in nortazoDevices) {
                if (dev.did == kd.deviceId) {
                    var groupIds = kd.groups
                    Log.e("处理GroupIndex", "deviceName:" + kd.name + ",groups:" + kd.groups)
                    // Only a 32-digit string is decoded, which gives exactly 8 slots. Any other
                    // length, or null, leaves this device with no groups added.
                    if (groupIds != null && groupIds.length == 32) {
                        var groupIndex = 0
                        while (true) {
                            // each 4-hex-digit slot holds a little-endian group id
                            val gHigh = groupIds.substring(0, 2)
                            val gLow = groupIds.substring(2, 4)
                            // Swapping the two bytes reads each slot as a 16-bit id. For example,
                            // "0100" gives "0001", which is 1, and "00C0" gives "C000", which is
                            // 0xC000.
                            val gid = (gLow + gHigh).toInt(16)
                            // A zero slot is empty and is skipped, but groupIndex still advances,
                            // so the index always matches the slot position from 0 to 7.
                            if (gid > 0) {
                                // Ids 1 and 0xC000 are recorded as groups without a lookup in
                                // nortazoGroups.
                                if (gid == 1 || gid == 0xC000) {
                                    val gib = GroupIndexBean()
                                    gib.groupId = gid
                                    gib.groupIndex = groupIndex
                                    gib.belong = 0//表示group
                                    Log.e("处理GroupIndex 完成", "deviceName:" + kd.name + ","
                                        + "gid:" + gib.groupId + ","
                                        + "groupIndex:" + gib.groupIndex + ","
                                        + "belong:" + gib.belong
                                    )
                                    // An id already in groupIds is not added again, so its first
                                    // slot index is the one kept.
                                    if (!dev.groupIds.contains(gid)) {
                                        dev.groupIds.add(gid)
                                        dev.groupIndexBeans.add(gib)
                                    }
                                } else {
                                    // Groups are searched before rooms, so an id present in both
                                    // is recorded as a group.
                                    var isGroup = false
                                    for (kg in nortazoGroups) {
                                        Log.e(
                                            "处理GroupIndex",
                                            "GroupName:" + kg.groupName + ","
                                                + "groupID:" + kg.groupID + ","
                                                + "gid:" + gid
                                        )
                                        if (kg.groupID == gid) {
                                            isGroup = true
                                            val gib = GroupIndexBean()
                                            gib.groupId = gid
                                            gib.groupIndex = groupIndex
                                            gib.belong = 0//表示group
                                            Log.e("处理GroupIndex 完成", "deviceName:" + kd.name + ","
                                                + "gid:" + gib.groupId + ","
                                                + "groupIndex:" + gib.groupIndex + ","
                                                + "belong:" + gib.belong
                                            )
                                            if (!dev.groupIds.contains(gid)) {
                                                dev.groupIds.add(gid)
                                                dev.groupIndexBeans.add(gib)
                                            }
                                            break
                                        }
                                    }
                                    if (!isGroup) {
                                        for (kr in nortazoRooms) {
                                            Log.e(
                                                "处理GroupIndex",
                                                "RoomName:" + kr.roomName + ","
                                                    + "roomID:" + kr.roomID + ","
                                                    + "gid:" + gid
                                            )
                                            if (kr.roomID == gid) {
                                                val gib = GroupIndexBean()
                                                gib.groupId = gid
                                                gib.groupIndex = groupIndex
                                                gib.belong = 1//表示room
                                                Log.e("处理GroupIndex 完成", "deviceName:" + kd.name + ","
                                                    + "gid:" + gib.groupId + ","
                                                    + "groupIndex:" + gib.groupIndex + ","
                                                    + "belong:" + gib.belong
                                                )
                                                if (!dev.groupIds.contains(gid)) {
                                                    dev.groupIds.add(gid)
                                                    dev.groupIndexBeans.add(gib)
                                                }
                                                break
                                            }
                                        }

                                    }
                                }
                            }

                            // The loop ends once fewer than 4 digits remain, so a 32-digit string
                            // runs exactly 8 times.
                            groupIds = groupIds.substring(4, groupIds.length)
                            if (groupIds.length >= 4) {
                                groupIndex = groupIndex + 1
                            } else {
                                break
                            }
                        }

                    }

                    // Only the first Nortazo device with this deviceId is used for each entity.
                    break
                }
            }
        }
    }

    //开始解析Kasta中Rooms的数据
    fun parseEntityDataNortazoRoom(
        tyDeviceids: List<String>,
        ddList: ArrayList<DeviceEntity>,
        nortazoRoom: NortazoRoom
    ) {
        for (tid in tyDeviceids) {
            val device = NortazoManager.allDeviceByID.get(tid)

            if (device != null) {
                for (dev in ddList) {
                    // The Nortazo device's nodeId is hex, and the entity whose did equals its value
                    // gets the room. An unknown id, or a null nodeId, is skipped.
                    if (device.nodeId != null && dev.did == device.nodeId.toInt(16)) {
                        // A room already on the device keeps its existing item state. New ones get
                        // the default position of 100, 100.
                        if (!dev.roomIds.contains(nortazoRoom.roomID)) {
                            dev.roomIds.add(nortazoRoom.roomID)
                            val rmis = RoomItemState()
                            dev.roomItemStates.add(rmis)
                            rmis.rid = nortazoRoom.roomID
                            rmis.roomAxisX = 100f;
                            rmis.roomAxisY = 100f;
                        }
                        break
                    }
                }
            }
        }
    }

    private lateinit var sceneList: ArrayList<SceneBean>


    fun parseEntityDataNortazoSchedule(
        mgrType: Int,
        tyDeviceids: List<String>,
        ddList: ArrayList<DeviceEntity>,
        nortazoSchedule: NortazoSchedule,
        grupList: ArrayList<GroupEntity>,
        sceneList: ArrayList<SceneEntity>
    ) {
        // mgrType 0 targets devices, 1 targets groups and 2 targets scenes. Any other value
        // changes nothing.
        when (mgrType) {
            0 -> {
                for (tid in tyDeviceids) {
                    for (dev in ddList) {
                        // Schedule ids are parsed as hex and compared with did directly, without
                        // the NortazoManager lookup. A non-hex id throws NumberFormatException.
                        if (dev.did == tid.toInt(16)) {
                            if (!dev.scheduleId.contains(nortazoSchedule.scheduleID)) {
                                dev.scheduleId.add(nortazoSchedule.scheduleID)
                                val rmis = ScheduleItemState()
                                dev.scheduleItems.add(rmis)
                                rmis.sid = nortazoSchedule.scheduleID
                            }
                            break
                        }
                    }
                }
            }
            1 -> {
                for (tid in tyDeviceids) {
                    for (groupEntity in grupList) {
                        // Group ids are parsed as hex and compared with gid.
                        if (groupEntity.gid == tid.toInt(16)) {
                            if (!groupEntity.scheduleId.contains(nortazoSchedule.scheduleID)) {
                                groupEntity.scheduleId.add(nortazoSchedule.scheduleID)
                                val rmis = ScheduleItemState()
                                groupEntity.scheduleItems.add(rmis)
                                rmis.sid = nortazoSchedule.scheduleID
                            }
                            break
                        }
                    }
                }
            }
            2 -> {
                for (tid in tyDeviceids) {
                    for (scene in sceneList) {
                        // Scene ids are parsed as hex and compared with the scene sid.
                        if (scene.sid == tid.toInt(16)) {
                            if (!scene.scheduleId.contains(nortazoSchedule.scheduleID)) {
                                scene.scheduleId.add(nortazoSchedule.scheduleID)
                                val sis = ScheduleItemState()
                                scene.scheduleItems.add(sis)
                                sis.sid = nortazoSchedule.scheduleID
                            }
                            break
                        }
                    }
                }

            }
        }
    }

    fun parseEntityDatakastaTimer(
        mgrType: Int,
        tyDeviceids: List<String>,
        ddList: ArrayList<DeviceEntity>,
        nortazoTimer: NortazoTimer,
        grupList: ArrayList<GroupEntity>
    ) {
        when (mgrType) {
            0 -> {
                // Timers for devices resolve through NortazoManager.allDeviceByID, in the same way
                // as rooms.
                for (tid in tyDeviceids) {
                    val device = NortazoManager.allDeviceByID.get(tid)
                    if (device != null) {
                        for (dev in ddList) {
                            if (device.nodeId != null && dev.did == device.nodeId.toInt(16)) {
                                if (!dev.timerId.contains(nortazoTimer.timerID)) {
                                    dev.timerId.add(nortazoTimer.timerID)
                                    val tis = TimerItemState()
                                    dev.timerItems.add(tis)
                                    tis.tid = nortazoTimer.timerID
                                }
                                break
                            }
                        }
                    }
                }
            }
            1 -> {
                for (tid in tyDeviceids) {
                    // Here the id is read as decimal and turned into a lowercase hex key padded to
                    // 4 digits. For example, "5" becomes "0005" and "49152" becomes "c000". Values
                    // above 0xFFFF give longer keys.
                    var hexStr = Integer.toHexString(tid.toInt())
                    while (hexStr.length < 4) {
                        hexStr = "0$hexStr"
                    }
                    var group = NortazoManager.allGroups.get(hexStr)
                    if (group != null && group.name != null) {
                        for (grup in grupList) {
                            // Groups are matched by name, not by gid. Only the first entity with
                            // that name gets the timer.
                            if (grup.name != null && group.name == grup.name) {
                                if (!grup.timerId.contains(nortazoTimer.timerID)) {
                                    grup.timerId.add(nortazoTimer.timerID)
                                    val tis = TimerItemState()
                                    grup.timerItems.add(tis)
                                    tis.tid = nortazoTimer.timerID
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    fun parseEntityDataNortazoScene(
        mgrType: Int,
        tyDeviceids: List<String>,
        ddList: ArrayList<DeviceEntity>,
        nortazoScene: NortazoScene,
        grupList: ArrayList<GroupEntity>
    ) {
        when (mgrType) {
            0 -> {
                for (tid in tyDeviceids) {
                    val device = NortazoManager.allDeviceByID.get(tid)
                    if (device != null) {
                        for (dev in ddList) {
                            if (device.nodeId != null && dev.did == device.nodeId.toInt(16)) {
                                if (!dev.sceneId.contains(nortazoScene.sceneID)) {
                                    dev.sceneId.add(nortazoScene.sceneID)
                                    val sis = SceneItemState()
                                    dev.sceneItemStates.add(sis)
                                    sis.sid = nortazoScene.sceneID
                                }
                                break
                            }
                        }
                    }
                }
            }
            1 -> {
                for (tid in tyDeviceids) {
                    for (tid2 in tyDeviceids) {
                        //tid2 表示的就是groupID
                        for (grup in grupList) {
                            // The sceneId check means repeated passes over the same id never add a
                            // second item state.
                            if (grup.gid == tid2.toInt(16)) {
                                if (!grup.sceneId.contains(nortazoScene.sceneID)) {
                                    grup.sceneId.add(nortazoScene.sceneID)
                                    val gis = SceneItemState()
                                    grup.sceneItemStates.add(gis)
                                    gis.sid = nortazoScene.sceneID
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    //开始解析Kasta中Rooms的数据
    fun parseEntityDataNortazoRoom(
        data: String,
        ddList: ArrayList<DeviceEntity>,
        nortazoRoom: NortazoRoom
    ) {
        var kdstList = ArrayList<NortazoStateTYDevice>()
        var roomStr = data
        // each 20-hex-digit record: 4 digits device id, 8 digits X float bits, 8 digits Y float bits
        if (roomStr.length >= 20) {
            // The loop consumes records 20 digits at a time. A trailing remainder shorter than 20
            // is ignored.
            do {
                var tyDeviceIDStr = roomStr.substring(0, 4)
                var tyDeviceAxisXStr = roomStr.substring(4, 12)
                var tyDeviceAxisYStr = roomStr.substring(12, 20)
                // The device id is read big-endian here, with no byte swap.
                var tyDeviceID = tyDeviceIDStr.toInt(16)
                // BigInteger takes the 8 hex digits as unsigned, and toInt keeps the low 32 bits,
                // so patterns with the top bit set still become negative floats instead of
                // overflowing a plain hex Int parse. For example, "42C80000" gives 100.0f and
                // "BF800000" gives -1.0f.
                var tyDeviceAxisX = java.lang.Float.intBitsToFloat(
                    BigInteger(
                        tyDeviceAxisXStr,
                        16
                    ).toInt()
                )
                var tyDeviceAxisY = java.lang.Float.intBitsToFloat(
                    BigInteger(
                        tyDeviceAxisYStr,
                        16
                    ).toInt()
                )

                val kDeviceState = NortazoStateTYDevice()
                kDeviceState.deviceId = tyDeviceID
                kDeviceState.itemX = tyDeviceAxisX
                kDeviceState.itemY = tyDeviceAxisY
                kdstList.add(kDeviceState)

                roomStr = roomStr.substring(20, roomStr.length)
            } while (roomStr.length >= 20)
        }

        for (stateDevice in kdstList) {
            for (dev in ddList) {
                // Matching uses hardwareId, not did. There is no break, so every entity with that
                // hardwareId gets the room.
                if (stateDevice.deviceId == dev.hardwareId) {
                    // If a device appears twice in the data, the first record's position is the
                    // one kept.
                    if (!dev.roomIds.contains(nortazoRoom.roomID)) {
                        dev.roomIds.add(nortazoRoom.roomID)
                        val rmis = RoomItemState()
                        dev.roomItemStates.add(rmis)
                        rmis.rid = nortazoRoom.roomID
                        rmis.roomAxisX = stateDevice.itemX;
                        rmis.roomAxisY = stateDevice.itemY;
                    }
                }
            }
        }
    }
}
