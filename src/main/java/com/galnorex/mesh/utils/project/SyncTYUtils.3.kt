package com.galnorex.mesh.utils.project

import android.util.Log
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.managers.manager.dps.ScheduleItemStateGroupType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.entitys.TimerEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.roomdb.itemstate.TimerItemState
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.tuya.smart.sdk.bean.GroupBean

/**
 * Links the scene beans held in NortazoManager to the local entities passed in. It writes scene,
 * timer and schedule references into device and group entities in place, and returns nothing.
 */
class SyncTYUtils {

    private var sceneList: ArrayList<SceneBean>? = null
    private var groupList: ArrayList<GroupBean>? = null

     /**
      * The parameters groupList and sceneList shadow the private fields of the same names, so
      * every use of those names in this method reads the arguments and never the fields. Entities
      * are changed in place, and nothing is changed when NortazoManager.allScenes is null or empty.
      */
     fun parseAllEntityDate(
        ddList: ArrayList<DeviceEntity>,  groupList: ArrayList<GroupEntity>
        , sceneList: ArrayList<SceneEntity> ,timerList: ArrayList<TimerEntity>
    ){
        if (NortazoManager.allScenes != null && NortazoManager.allScenes.size > 0) {
            Log.e("parseAllEntityDate", "关联本地数据")
            val allScenes: Map<String, SceneBean> = NortazoManager.allScenes
            for (entry in allScenes.entries) {
                val entity = entry.value
                if (entity.getActions() != null && entity.getActions().size > 0) {
                    // state shared by all group actions of this scene bean
                    var scheduleState = ScheduleItemState()
                    // There is one instance per scene bean. Each group scene action overwrites its
                    // fields, and the group update further down appends this same object. Groups
                    // reached from the same bean can therefore hold the very same instance, and a
                    // later action changes what an earlier group already stored.
                    val sceneState = SceneItemState()

                    for (action in entity.getActions() as List<SceneTask>) {
                        if (action.getExecutorProperty() != null) {
                            // Property "100" carries a hex payload. Byte 0 is the kind and byte 1
                            // the target type. Later bytes hold ids whose positions depend on the
                            // kind, each read as two bytes with the later byte as the high one.
                            val aa = action.getExecutorProperty()["100"]
                            if (aa != null) {
                                val hex = aa.toString()
                                val data = BinaryUtils.hexStringToBytes(hex)
                                // A null decode, or a payload of 6 bytes or fewer, skips the
                                // action. Passing this check guarantees only indices 0 to 6.
                                if (data != null && data.size > 6) {
                                    // Byte 0 values 1, 2 and 3 are handled below. Any other value
                                    // leaves the action without effect.
                                    val type = data[0]
                                    // This is a var because the timer branch replaces it from the
                                    // action executor.
                                    var targetType = data[1]
                                    if (type == 1.toByte()) {
                                        // 类型是scene
                                        Log.e("parseAllEntityDate", "类型：Scene")
                                        // The bytes are swapped, so data[3] is the high byte.
                                        // Example: data[2] = 0x34 and data[3] = 0x12 give "1234",
                                        // which is 4660.
                                        val s1 = byteArrayOf(data[3], data[2])
                                        val scenesId = BinaryUtils.bytesToHexString(s1).toInt(16)
                                        var sceneEntity = SceneEntity()
                                        var sceneName: String = ""
                                        // If no local scene has this sid, sceneEntity stays a new
                                        // SceneEntity and sceneName keeps its initial value.
                                        if (null != sceneList && sceneList.size > 0) {
                                            for (item in sceneList) {
                                                if (scenesId == item.sid) {
                                                    sceneName = item.name
                                                    sceneEntity = item
                                                    break
                                                }
                                            }
                                        }

                                        // The cloud bean is found by the local scene's name, so
                                        // the name is the only join key. A scene renamed on one
                                        // side only is no longer linked.
                                        val bean = NortazoManager.allScenesByName[sceneName]
                                        // Nothing is linked unless both the cloud bean and a local
                                        // entity with a positive sid were found.
                                        if (bean != null && sceneEntity.sid > 0) {
                                            Log.e("parseAllEntityDate", "schedule关联的是Scene：" + bean!!.getName())
                                            // groupId is set only when a group bean is found and
                                            // is never reset inside the loop. An action with no
                                            // group match therefore still carries the group name
                                            // from an earlier action into the group update below.
                                            var groupId: String? = ""
                                            // These are the actions of the referenced scene bean,
                                            // not of the outer bean. Each one targets a device or
                                            // a group.
                                            for (actionTemp in bean.getActions()) {

                                                if (actionTemp.getExecutorProperty() != null) {
                                                    var entityId = actionTemp.getEntityId()
                                                    var deviceBean = NortazoManager.allDeviceByID[entityId]
                                                    // Any action that fails this test goes to the group
                                                    // path below. That includes a device target whose
                                                    // entity id is not in allDeviceByID.
                                                    if (deviceBean != null && targetType == 0.toByte()) {
                                                        Log.e(
                                                            "parseAllEntityDate",
                                                            "schedule关联的是device：" + deviceBean.name
                                                        )
                                                        for (dd in ddList) {
                                                            // The cloud node id is parsed as hex. Example: "1A"
                                                            // gives 26 and matches a local device whose did is
                                                            // 26.
                                                            if (dd != null && deviceBean.getNodeId() != null && dd.did == deviceBean.getNodeId()
                                                                    .toInt(16)
                                                            ) {
                                                                Log.e(
                                                                    "parseAllEntityDate",
                                                                    "schedule关联的是device：" + deviceBean.name + ",有相同mac"
                                                                )
                                                                // The first time this device sees the scene, a state
                                                                // is parsed and appended, and the sid is recorded.
                                                                // Otherwise the existing entry with this sid is
                                                                // replaced in place.
                                                                if (!dd.sceneId.contains(sceneEntity.sid)) {
                                                                    Log.e(
                                                                        "parseAllEntityDate",
                                                                        "schedule关联的是device：" + deviceBean.name + ",有scheduleid"
                                                                    )
                                                                    // The parser is written with its full name because
                                                                    // the simple name SceneItemState refers to the
                                                                    // imported roomdb state class.
                                                                    val sceneStateParser =
                                                                        com.galnorex.mesh.managers.manager.dps.SceneItemState()

                                                                    val properties: Map<String, Any> =
                                                                        actionTemp.getExecutorProperty()

                                                                    val sceneItemState =
                                                                        sceneStateParser.getSceneItemState(
                                                                            properties,
                                                                            dd
                                                                        )
                                                                    // Adding the sid here keeps sceneId and
                                                                    // sceneItemStates in step: each sid added gets one
                                                                    // appended state.
                                                                    dd.sceneId.add(sceneEntity.sid)
                                                                    sceneItemState.sid =
                                                                        sceneEntity.sid
                                                                    var eveType = PopType.getByName(
                                                                        dd.hardwareName)

                                                                    //fan
                                                                    if (PopType.FAN == eveType) {
                                                                        var eveD0: Byte = 0
                                                                        var eveD1: Byte = 0
                                                                        var eveD2: Byte = 0
                                                                        var eveD3: Byte = 0

                                                                        if (properties.get("1") != null && properties.get(
                                                                                "1"
                                                                            ).toString().toBoolean()
                                                                        ) {
                                                                            sceneItemState.fanSpeedVlaue =
                                                                                dd.fanLastSwitch
                                                                            if (sceneItemState.power == 1) {

                                                                                var speed = 0
                                                                                // This maps fanLastSwitch 1, 2, 3 to speed 0, 1, 2.
                                                                                // Any other value leaves speed 0.
                                                                                if (dd.fanLastSwitch == 1) {
                                                                                    speed = 0
                                                                                } else if (dd.fanLastSwitch == 2) {
                                                                                    speed = 1
                                                                                } else if (dd.fanLastSwitch == 3) {
                                                                                    speed = 2
                                                                                }
                                                                                eveD1 = speed.toByte()
                                                                                eveD0 = 1
                                                                                eveD2 = 1
                                                                                sceneItemState.fanSwitch =
                                                                                    true
                                                                                sceneItemState.fanLightPower =
                                                                                    true
                                                                            } else {
                                                                                eveD1 = 0
                                                                                eveD0 = 0
                                                                                eveD2 = 0
                                                                            }
                                                                            // eveD3 is always written as 0 in this path.
                                                                            sceneItemState.eveD0 = eveD0
                                                                            sceneItemState.eveD1 = eveD1
                                                                            sceneItemState.eveD2 = eveD2
                                                                            sceneItemState.eveD3 = eveD3
                                                                        }

                                                                        ///  curtaion
                                                                    } else if (PopType.CURTAIN == eveType) {

                                                                        // A curtain action is 1 when power is 1 and 2 for
                                                                        // any other power value.
                                                                        if (sceneItemState.power == 1) {
                                                                            sceneItemState.curtainAction = 1
                                                                        } else {
                                                                            sceneItemState.curtainAction = 2
                                                                        }
                                                                    } else {
                                                                        // Only the first present key among "104", "105",
                                                                        // "106" and "107" is applied, in that order. A scene
                                                                        // carrying both "104" and "107" uses "104" alone.
                                                                        if (properties.get("104") != null) {
                                                                            var eveD0: Byte = 0

                                                                            // The value 10 is kept when the "104" text is not an
                                                                            // integer, because the exception is swallowed.
                                                                            // Example: "abc" gives 10.
                                                                            var tempEveD0 = 10
                                                                            try {
                                                                                tempEveD0 = properties.get(
                                                                                    "104"
                                                                                ).toString().toInt()
                                                                            } catch (e: Exception) {
                                                                            }

                                                                            // toByte keeps only the low 8 bits. Example: 300
                                                                            // becomes 44, and 255 becomes -1 as a signed Byte.
                                                                            eveD0 =
                                                                                tempEveD0.toByte()
                                                                            sceneItemState.eveType = 18
                                                                            sceneItemState.eveD0 =
                                                                                eveD0
                                                                        } else if (properties.get("105") != null && properties.get(
                                                                                "105"
                                                                            ).toString().length == 4
                                                                        ) {

                                                                            var strEve =
                                                                                properties.get(
                                                                                    "105"
                                                                                ).toString()
                                                                            val temp =
                                                                                BinaryUtils.hexStringToBytes(
                                                                                    strEve
                                                                                )
                                                                            // Four hex characters decode to two bytes. Example:
                                                                            // "0A1F" gives eveD1 = 0x0A and eveD2 = 0x1F.
                                                                            if (temp != null && temp.size == 2) {
                                                                                sceneItemState.eveD1 =
                                                                                    temp[0].toByte()
                                                                                sceneItemState.eveD2 =
                                                                                    temp[1].toByte()

                                                                            }
                                                                            // eveType is set to 24 even when the decode fails
                                                                            // and eveD1 and eveD2 keep the parser's values.
                                                                            sceneItemState.eveType = 24
                                                                        } else if (properties.get("106") != null && properties.get(
                                                                                "106"
                                                                            ).toString().length == 6
                                                                        ) {

                                                                            val strEve =
                                                                                properties.get(
                                                                                    "106"
                                                                                ).toString()
                                                                            val temp =
                                                                                BinaryUtils.hexStringToBytes(
                                                                                    strEve
                                                                                )
                                                                            // Six hex characters fill eveD1 to eveD3. eveType is
                                                                            // left as the parser set it.
                                                                            if (temp != null && temp.size == 3) {
                                                                                sceneItemState.eveD1 =
                                                                                    temp[0].toByte()
                                                                                sceneItemState.eveD2 =
                                                                                    temp[1].toByte()
                                                                                sceneItemState.eveD3 =
                                                                                    temp[2].toByte()
                                                                            }

                                                                        } else if (properties.get("107") != null) {
                                                                            var eveD0: Byte = 0
                                                                            // The value 1 is kept when the "107" text is not an
                                                                            // integer. eveType is not changed by this key.
                                                                            var tempEveD0 = 1
                                                                            try {
                                                                                tempEveD0 = properties.get(
                                                                                    "107"
                                                                                ).toString().toInt()
                                                                            } catch (e: Exception) {
                                                                            }
                                                                            eveD0 =
                                                                                tempEveD0.toByte()

                                                                            sceneItemState.eveD0 =
                                                                                eveD0
                                                                        }
                                                                    }

                                                                    dd.sceneItemStates.add(sceneItemState)
                                                                    // The break stops the scan at the first local device
                                                                    // with this did, so only that device is updated.
                                                                    break
                                                                } else {
                                                                    val sceneItemState =
                                                                        SceneItemState()
                                                                    val list =
                                                                        ArrayList<SceneItemState>()
                                                                    // The list is rebuilt so that only the entry with
                                                                    // this sid is replaced and all other entries keep
                                                                    // their order. If sceneId holds the sid but no entry
                                                                    // has it, the rebuilt list has no entry for this
                                                                    // scene.
                                                                    for (sceneItemStateTemp in dd.sceneItemStates) {
                                                                        if (sceneItemStateTemp.sid == sceneEntity.sid) {
                                                                            val sceneStateParser =
                                                                                com.galnorex.mesh.managers.manager.dps.SceneItemState()

                                                                            val properties: Map<String, Any> =
                                                                                actionTemp.getExecutorProperty()

                                                                            val sceneItemState =
                                                                                sceneStateParser.getSceneItemState(
                                                                                    properties,
                                                                                    dd
                                                                                )
                                                                            sceneItemState.sid =
                                                                                sceneEntity.sid

                                                                            // The mapping from here on repeats the first-time
                                                                            // path above, field for field.
                                                                            var eveType =
                                                                                PopType.getByName(
                                                                                    dd.hardwareName
                                                                                )
                                                                            //fan
                                                                            if (PopType.FAN == eveType) {

                                                                                var eveD0: Byte = 0
                                                                                var eveD1: Byte = 0
                                                                                var eveD2: Byte = 0
                                                                                var eveD3: Byte = 0

                                                                                if (properties.get("1") != null && properties.get(
                                                                                        "1"
                                                                                    ).toString().toBoolean()
                                                                                ) {
                                                                                    sceneItemState.fanSpeedVlaue =
                                                                                        dd.fanLastSwitch
                                                                                    if (sceneItemState.power == 1) {

                                                                                        var speed = 0
                                                                                        if (dd.fanLastSwitch == 1) {
                                                                                            speed = 0
                                                                                        } else if (dd.fanLastSwitch == 2) {
                                                                                            speed = 1
                                                                                        } else if (dd.fanLastSwitch == 3) {
                                                                                            speed = 2
                                                                                        }
                                                                                        eveD1 =
                                                                                            speed.toByte()
                                                                                        eveD0 = 1
                                                                                        eveD2 = 1
                                                                                        sceneItemState.fanSwitch =
                                                                                            true
                                                                                        sceneItemState.fanLightPower =
                                                                                            true
                                                                                    } else {
                                                                                        eveD1 = 0
                                                                                        eveD0 = 0
                                                                                        eveD2 = 0
                                                                                    }
                                                                                    sceneItemState.eveD0 =
                                                                                        eveD0
                                                                                    sceneItemState.eveD1 =
                                                                                        eveD1
                                                                                    sceneItemState.eveD2 =
                                                                                        eveD2
                                                                                    sceneItemState.eveD3 =
                                                                                        eveD3
                                                                                }

                                                                                ///  curtaion
                                                                            } else if (PopType.CURTAIN == eveType) {

                                                                                if (sceneItemState.power == 1) {
                                                                                    sceneItemState.curtainAction = 1
                                                                                } else {
                                                                                    sceneItemState.curtainAction = 2
                                                                                }
                                                                            } else {
                                                                                if (properties.get("104") != null) {
                                                                                    var eveD0: Byte =
                                                                                        0
                                                                                    var tempEveD0 =
                                                                                        10
                                                                                    try {
                                                                                        tempEveD0 =
                                                                                            properties.get(
                                                                                                "104"
                                                                                            )
                                                                                                .toString()
                                                                                                .toInt()
                                                                                    } catch (e: Exception) {
                                                                                    }
                                                                                    eveD0 =
                                                                                        tempEveD0.toByte()
                                                                                    sceneItemState.eveType = 18
                                                                                    sceneItemState.eveD0 =
                                                                                        eveD0
                                                                                } else if (properties.get(
                                                                                        "105"
                                                                                    ) != null && properties.get(
                                                                                        "105"
                                                                                    ).toString().length == 4
                                                                                ) {

                                                                                    var strEve =
                                                                                        properties.get(
                                                                                            "105"
                                                                                        )
                                                                                            .toString()
                                                                                    val temp =
                                                                                        BinaryUtils.hexStringToBytes(
                                                                                            strEve
                                                                                        )
                                                                                    if (temp != null && temp.size == 2) {
                                                                                        sceneItemState.eveD1 =
                                                                                            temp[0].toByte()
                                                                                        sceneItemState.eveD2 =
                                                                                            temp[1].toByte()

                                                                                    }
                                                                                    sceneItemState.eveType = 24
                                                                                } else if (properties.get(
                                                                                        "106"
                                                                                    ) != null && properties.get(
                                                                                        "106"
                                                                                    ).toString().length == 6
                                                                                ) {

                                                                                    val strEve =
                                                                                        properties.get(
                                                                                            "106"
                                                                                        )
                                                                                            .toString()
                                                                                    val temp =
                                                                                        BinaryUtils.hexStringToBytes(
                                                                                            strEve
                                                                                        )
                                                                                    if (temp != null && temp.size == 3) {
                                                                                        sceneItemState.eveD1 =
                                                                                            temp[0].toByte()
                                                                                        sceneItemState.eveD2 =
                                                                                            temp[1].toByte()
                                                                                        sceneItemState.eveD3 =
                                                                                            temp[2].toByte()
                                                                                    }

                                                                                } else if (properties.get(
                                                                                        "107"
                                                                                    ) != null
                                                                                ) {
                                                                                    var eveD0: Byte =
                                                                                        0
                                                                                    var tempEveD0 =
                                                                                        1
                                                                                    try {
                                                                                        tempEveD0 =
                                                                                            properties.get(
                                                                                                "107"
                                                                                            )
                                                                                                .toString()
                                                                                                .toInt()
                                                                                    } catch (e: Exception) {
                                                                                    }
                                                                                    eveD0 =
                                                                                        tempEveD0.toByte()

                                                                                    sceneItemState.eveD0 =
                                                                                        eveD0
                                                                                }
                                                                            }

                                                                            list.add(
                                                                                sceneItemState
                                                                            )
                                                                            Log.e(
                                                                                "deviceSceneItemState",
                                                                                dd.name + sceneItemState.eveType.toInt()  + ",有scheduleid"
                                                                            )
                                                                        } else {
                                                                            list.add(
                                                                                sceneItemStateTemp
                                                                            )
                                                                        }

                                                                    }
                                                                    // The old list object is emptied before being
                                                                    // replaced, so any other holder of that list sees it
                                                                    // empty.
                                                                    dd.sceneItemStates.clear()
                                                                    dd.sceneItemStates = list
                                                                    break
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        var entityId =
                                                            actionTemp.getEntityId()
                                                        // Bytes 4 and 5 hold the group address, with data[5]
                                                        // as the high byte. Example: data[4] = 0x01 and
                                                        // data[5] = 0x00 give "0001".
                                                        var groupData = data[5]
                                                        var gGroupData = data[4]

                                                        var s: String =
                                                            BinaryUtils.bytesToHexString(
                                                                byteArrayOf(
                                                                    groupData,
                                                                    gGroupData
                                                                )
                                                            )

                                                        // Left-padding makes the key at least four
                                                        // characters before the allGroups lookup. Example:
                                                        // "1A" becomes "001A".
                                                        while (s.length < 4) {
                                                            s = "0$s"
                                                        }

                                                        var groupBean: GroupBean? = null

                                                        groupBean = NortazoManager.allGroups[s]

                                                        var properties: Map<String, Any> =
                                                            actionTemp.getExecutorProperty()

                                                        if (groupBean != null) {
                                                            groupId = groupBean.getName()
                                                            var deviceEntity =
                                                                getDeviceEntityByEntityId(
                                                                    entityId,
                                                                    ddList
                                                                )
                                                            // The group's scene state is taken from the device
                                                            // found by entity id, provided its did is positive.
                                                            // Otherwise the defaults in the else branch apply.
                                                            if (deviceEntity != null && deviceEntity.did > 0) {
                                                                val sceneItemState =
                                                                    com.galnorex.mesh.managers.manager.dps.SceneItemState().getSceneItemState(
                                                                        properties,
                                                                        deviceEntity
                                                                    )

                                                                sceneState.power =
                                                                    sceneItemState.power

                                                                sceneState.eveType =
                                                                    sceneItemState.eveType
                                                                sceneState.sid = sceneEntity.sid
                                                                var eveType =
                                                                    PopType.getByName(
                                                                        deviceEntity.hardwareName
                                                                    )
                                                                // PPT, FAN, CURTAIN and TEMPERATURE each take one
                                                                // branch only. The "104" to "1" property chain after
                                                                // them is tried only for other device types.
                                                                if (PopType.PPT == eveType) {

                                                                    sceneState.isRightPowerSelect =
                                                                        sceneItemState.isRightPowerSelect
                                                                    sceneState.isLeftPowerSelect =
                                                                        sceneItemState.isLeftPowerSelect

                                                                    sceneState.powerpointLeftPowerOnOff =
                                                                        sceneItemState.powerpointLeftPowerOnOff

                                                                    sceneState.powerpointRightPowerOnOff =
                                                                        sceneItemState.powerpointRightPowerOnOff

                                                                } else if (PopType.FAN == eveType) {

                                                                    // Fan fields change only when property "1" reads as
                                                                    // true. With power 1, fanLastSwitch 1, 2, 3 maps to
                                                                    // eveD1 0, 1, 2, and eveD0 and eveD2 become 1. Any
                                                                    // other power value zeroes them.
                                                                    if (properties.get("1") != null && properties.get(
                                                                            "1"
                                                                        ).toString().toBoolean()
                                                                    ) {
                                                                        var eveD0: Byte = 0
                                                                        var eveD1: Byte = 0
                                                                        var eveD2: Byte = 0
                                                                        var speed = 0
                                                                        sceneState.fanSpeedVlaue =
                                                                            deviceEntity.fanLastSwitch
                                                                        if (sceneItemState.power == 1) {
                                                                            if (deviceEntity.fanLastSwitch == 1) {
                                                                                speed = 0
                                                                            } else if (deviceEntity.fanLastSwitch == 2) {
                                                                                speed = 1
                                                                            } else if (deviceEntity.fanLastSwitch == 3) {
                                                                                speed = 2
                                                                            }
                                                                            eveD1 = speed.toByte()
                                                                            eveD0 = 1
                                                                            eveD2 = 1
                                                                            sceneState.fanSwitch =
                                                                                true
                                                                            sceneState.fanLightPower =
                                                                                true
                                                                        } else {
                                                                            eveD1 = 0
                                                                            eveD0 = 0
                                                                            eveD2 = 0
                                                                        }
                                                                        sceneState.eveD0 = eveD0
                                                                        sceneState.eveD1 = eveD1
                                                                        sceneState.eveD2 = eveD2
                                                                        sceneState.eveD3 = 0
                                                                    }
                                                                } else if (PopType.CURTAIN == eveType) {

                                                                    if (sceneItemState.power == 1) {
                                                                        sceneState.curtainAction = 1
                                                                    } else {
                                                                        sceneState.curtainAction = 2
                                                                    }

                                                                } else if (PopType.TEMPERATURE == eveType) {
                                                                    // Only the mode is copied for this type. Power,
                                                                    // eveType and sid were already copied above.
                                                                    sceneState.mode  = sceneItemState.mode
                                                                } else if (properties.get("104") != null) {
                                                                    var eveD0: Byte = 0
                                                                    var tempEveD0 = 10
                                                                    try {
                                                                        tempEveD0 = properties.get(
                                                                            "104"
                                                                        ).toString().toInt()
                                                                    } catch (e: Exception) {
                                                                    }
                                                                    // The rules for "104" match the device path: the
                                                                    // default is 10 when unparsable, toByte keeps the
                                                                    // low 8 bits, and eveType becomes 18.
                                                                    eveD0 = tempEveD0.toByte()
                                                                    sceneState.eveType = 18
                                                                    sceneState.eveD0 = eveD0
                                                                } else if (properties.get("105") != null && properties.get(
                                                                        "105"
                                                                    ).toString().length == 4
                                                                ) {

                                                                    var strEve = properties.get(
                                                                        "105"
                                                                    ).toString()
                                                                    val temp =
                                                                        BinaryUtils.hexStringToBytes(
                                                                            strEve
                                                                        )
                                                                    if (temp != null && temp.size == 2) {
                                                                        sceneState.eveD1 = temp[0].toByte()
                                                                        sceneState.eveD2 = temp[1].toByte()

                                                                    }
                                                                    // eveType becomes 24 whether or not the "105" decode
                                                                    // succeeded.
                                                                    sceneState.eveType = 24
                                                                } else if (properties.get("106") != null && properties.get(
                                                                        "106"
                                                                    ).toString().length == 6
                                                                ) {

                                                                    val strEve = properties.get(
                                                                        "106"
                                                                    ).toString()
                                                                    val temp =
                                                                        BinaryUtils.hexStringToBytes(
                                                                            strEve
                                                                        )
                                                                    // "106" fills eveD1 to eveD3. Like "107", it leaves
                                                                    // eveType as copied from the parsed state.
                                                                    if (temp != null && temp.size == 3) {
                                                                        sceneState.eveD1 = temp[0].toByte()
                                                                        sceneState.eveD2 = temp[1].toByte()
                                                                        sceneState.eveD3 = temp[2].toByte()
                                                                    }

                                                                } else if (properties.get("107") != null) {
                                                                    var eveD0: Byte = 0
                                                                    var tempEveD0 = 1
                                                                    try {
                                                                        tempEveD0 = properties.get(
                                                                            "107"
                                                                        ).toString().toInt()
                                                                    } catch (e: Exception) {
                                                                    }
                                                                    eveD0 = tempEveD0.toByte()

                                                                    sceneState.eveD0 = eveD0
                                                                } else if (properties.get("1") != null && properties.get(
                                                                        "1"
                                                                    ).toString().toBoolean()
                                                                ) {
                                                                    // This is reached only when none of "104" to "107"
                                                                    // is present and property "1" reads as true.
                                                                    sceneState.eveType = 16
                                                                    sceneState.power = 1
                                                                    sceneState.isRightPowerSelect =
                                                                        true
                                                                    sceneState.isLeftPowerSelect =
                                                                        true
                                                                    sceneState.powerpointLeftPowerOnOff =
                                                                        true
                                                                    sceneState.powerpointRightPowerOnOff =
                                                                        true
                                                                }
                                                            } else {

                                                                // Without a usable local device, the state defaults
                                                                // to power 0 with eveType 17. Property "1" reading
                                                                // as true then switches it to eveType 16, power 1
                                                                // and both sides selected.
                                                                sceneState.power = 0
                                                                sceneState.eveType = 17

                                                                sceneState.sid = sceneEntity.sid
                                                                if (properties.get("1") != null && properties.get(
                                                                        "1"
                                                                    ).toString().toBoolean()
                                                                ) {
                                                                    sceneState.eveType = 16
                                                                    sceneState.power = 1
                                                                    sceneState.isRightPowerSelect =
                                                                        true
                                                                    sceneState.isLeftPowerSelect =
                                                                        true
                                                                    sceneState.powerpointLeftPowerOnOff =
                                                                        true
                                                                    sceneState.powerpointRightPowerOnOff =
                                                                        true
                                                                }
                                                            }

                                                            Log.e(
                                                                "parseAllEntityDate",
                                                                "scene关联的是Group：" + groupId
                                                            )

                                                        }
                                                    }
                                                    // This runs after every action of the linked bean,
                                                    // including actions that found no group. The group
                                                    // named by groupId is rewritten once per action,
                                                    // each time with the current fields of the shared
                                                    // sceneState.
                                                    if (targetType == 1.toByte()) {
                                                        for (group in groupList) {
                                                            if (group != null && group.name != null && group.name.equals(
                                                                    groupId
                                                                )
                                                            ) {

                                                                val list =
                                                                    ArrayList<SceneItemState>()
                                                                // sceneId is rebuilt from the kept items instead of
                                                                // being edited, so afterwards it lists exactly the
                                                                // sids of sceneItemStates, in the same order, with
                                                                // this scene's sid last. Example: items with sids 3,
                                                                // 7 and 9, updated for scene 7, give items 3, 9 and
                                                                // the new state, and sceneId 3, 9, 7.
                                                                group.sceneId.clear()

                                                                for (sceneItemState in group.sceneItemStates) {
                                                                    if (sceneItemState.sid != sceneEntity.sid) {
                                                                        group.sceneId.add(sceneItemState.sid)
                                                                        list.add(sceneItemState)
                                                                    }

                                                                }
                                                                group.sceneItemStates.clear()
                                                                list.add(sceneState)
                                                                group.sceneItemStates = list
                                                                group.sceneId.add(sceneState.sid)
                                                                break
                                                            }
                                                        }
                                                    }
                                                }

                                            }

                                        }
                                    } else if (type == 2.toByte()) {
                                        // 类型是timer
                                        Log.e("parseAllEntityDate", "类型：timer")
                                        // The timer id is in bytes 5 and 6, with data[6] as the
                                        // high byte. Example: data[5] = 0x10 and data[6] = 0x00
                                        // give "0010", which is 16.
                                        val idByte = byteArrayOf(data[6], data[5])
                                        val timerId = BinaryUtils.bytesToHexString(idByte).toInt(16)
                                        val entityId = action.getEntityId()
                                        if (action.getActionExecutor() != null) {
                                            if (action.getActionExecutor().equals("deviceGroupDpIssue")) {
                                                Log.e(
                                                    "syncSceneBean",
                                                    "以Group形式添加到scene，id：" + action.getEntityId()
                                                )
                                                // For timers the action executor overrides payload
                                                // byte 1. "deviceGroupDpIssue" selects group (1),
                                                // and any other non-null executor selects device
                                                // (0). The payload byte is kept only when the
                                                // executor is null. The scene and schedule branches
                                                // always use the payload byte.
                                                targetType = 1
                                            } else {
                                                if (action.getActionExecutor().equals("dpIssue")) {
                                                    Log.e(
                                                        "syncSceneBean",
                                                        "以Device形式添加到scene，id：" + action.getEntityId()
                                                    )
                                                } else {
                                                    Log.e(
                                                        "syncSceneBean",
                                                        "以Scene形式添加到scene，id：" + action.getEntityId()
                                                    )
                                                }
                                                targetType = 0
                                            }
                                        }
                                        // The device loop below has no break, so every local
                                        // device with a matching did gets the timer.
                                        if (targetType == 0.toByte()) {
                                            val deviceBean = NortazoManager.allDeviceByID[entityId]
                                            if (deviceBean != null) {
                                                Log.e(
                                                    "parseAllEntityDate",
                                                    "timer关联的是device：" + deviceBean.name
                                                )
                                                for (dd in ddList) {
                                                    if (dd != null && deviceBean.getNodeId() != null && dd.did == deviceBean.getNodeId()
                                                            .toInt(16)
                                                    ) {
                                                        // A new timer is appended before the search, so it
                                                        // is already in the list when the search runs.
                                                        // Either way timerItemState ends up as the entry in
                                                        // dd.timerItems that is updated below.
                                                        var timerItemState = TimerItemState()
                                                        if (!dd.timerId.contains(timerId)) {
                                                            dd.timerId.add(timerId)
                                                            dd.timerItems.add(timerItemState)
                                                        }
                                                        for (timerItem in dd.timerItems) {
                                                            if (timerItem.tid == timerId) {
                                                                timerItemState = timerItem
                                                                break
                                                            }
                                                        }
                                                        timerItemState.tid = timerId
                                                        // Product ids are compared as exact strings. A
                                                        // device matching none of them keeps only the tid.
                                                        if (deviceBean.productId == "xdddhvid") {
                                                            val powerState =
                                                                action.getExecutorProperty()["107"]
                                                            if (powerState != null) {
                                                                val strPower = powerState.toString()
                                                                // The exact checks for "0101" and "0000" come before
                                                                // the prefix test because "0101" also starts with
                                                                // "01". Examples: "0100" selects right only, and
                                                                // "0001" selects left only.
                                                                if (strPower.equals("0101")) {
                                                                    timerItemState.isLeftPowerSelect = true
                                                                    timerItemState.isRightPowerSelect = true
                                                                } else if (strPower.equals("0000")) {
                                                                    timerItemState.isLeftPowerSelect = true
                                                                    timerItemState.isRightPowerSelect = true
                                                                } else if (strPower.startsWith("01")) {
                                                                    timerItemState.isLeftPowerSelect = false
                                                                    timerItemState.isRightPowerSelect = true
                                                                } else {
                                                                    timerItemState.isLeftPowerSelect = true
                                                                    timerItemState.isRightPowerSelect = false
                                                                }
                                                            }
                                                        } else if (deviceBean.productId == "tb7prezu") {
                                                            val property104 =
                                                                action.getExecutorProperty()["104"]
                                                            val property105 =
                                                                action.getExecutorProperty()["105"]
                                                            val property106 =
                                                                action.getExecutorProperty()["106"]
                                                            val property107 =
                                                                action.getExecutorProperty()["107"]
                                                            // Key "104" wins and selects both sides. "105" or
                                                            // "106" without "104" selects left only. "107" alone
                                                            // selects right only. With none of these keys, the
                                                            // selection stays as it was.
                                                            if (property104 != null) {
                                                                timerItemState.isLeftPowerSelect = true
                                                                timerItemState.isRightPowerSelect = true
                                                            } else if (property106 == null && property105 == null) {
                                                                if (property107 != null) {
                                                                    timerItemState.isLeftPowerSelect = false
                                                                    timerItemState.isRightPowerSelect = true
                                                                }
                                                            } else {
                                                                timerItemState.isLeftPowerSelect = true
                                                                timerItemState.isRightPowerSelect = false
                                                            }
                                                        } else if (deviceBean.productId == "fybufemo"
                                                            || deviceBean.productId == "acqhrjul"
                                                        ) {
                                                            val timerStateParser =
                                                                com.galnorex.mesh.managers.manager.dps.TimerItemState()
                                                            val properties: Map<String, Any> =
                                                                action.getExecutorProperty()
                                                            // Only panelModeData is taken from the parsed timer
                                                            // state, and the other fields of timerItemState are
                                                            // left alone.
                                                            timerItemState.panelModeData =
                                                                timerStateParser.getTimerItemState(
                                                                    properties,
                                                                    dd
                                                                ).panelModeData
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (targetType == 1.toByte()) {
                                            // Groups are found here by the action's entity name,
                                            // not by an address from the payload as in the scene
                                            // and schedule branches.
                                            val groupBean =
                                                NortazoManager.allGroupByName[action.getEntityName()]
                                            if (groupBean != null) {
                                                Log.e(
                                                    "parseAllEntityDate",
                                                    "timer关联的是group：" + groupBean.getName()
                                                )
                                                val groupName = groupBean.getName()
                                                // A single instance is added to every local group
                                                // with this name that lacks timerId. Groups that
                                                // already have the timer keep their existing entry
                                                // untouched.
                                                val timerItemState = TimerItemState()
                                                for (group in groupList) {
                                                    if (group != null && group.name != null && group.name.equals(
                                                            groupName
                                                        ) && !group.timerId.contains(timerId)
                                                    ) {
                                                        group.timerId.add(timerId)
                                                        timerItemState.tid = timerId
                                                        group.timerItems.add(timerItemState)
                                                    }
                                                }
                                                // Only the first local group with this name is used
                                                // to collect devices, even when several groups share
                                                // the name.
                                                val deviceEntitys = ArrayList<DeviceEntity>()
                                                for (group in groupList) {
                                                    if (group != null && group.name != null && group.name.equals(
                                                            groupName
                                                        )
                                                    ) {
                                                        for (dd in ddList) {
                                                            if (dd.groupIds.contains(group.gid)) {
                                                                deviceEntitys.add(dd)
                                                            }
                                                        }
                                                        break
                                                    }
                                                }
                                                val popType = GroupUtil.judgePopTypeByDevice(deviceEntitys)
                                                var timerEntity = TimerEntity()
                                                // If no entry in timerList has this tid, the writes
                                                // below go to a fresh TimerEntity that is not part
                                                // of timerList.
                                                if (timerList != null && timerList.size > 0) {
                                                    for (timerEntitys in timerList) {
                                                        if (timerId == timerEntitys.tid) {
                                                            timerEntity = timerEntitys
                                                            break
                                                        }
                                                    }
                                                }
                                                if (PopType.PPT == popType) {
                                                    val powerState =
                                                        action.getExecutorProperty()["107"]
                                                    if (powerState != null) {
                                                        val strPower = powerState.toString()
                                                        // This uses the same "107" mapping as the two-sided
                                                        // product above, with exact matches checked before
                                                        // the "01" prefix.
                                                        if (strPower.equals("0101")) {
                                                            timerItemState.isLeftPowerSelect = true
                                                            timerItemState.isRightPowerSelect = true
                                                        } else if (strPower.equals("0000")) {
                                                            timerItemState.isLeftPowerSelect = true
                                                            timerItemState.isRightPowerSelect = true
                                                        } else if (strPower.startsWith("01")) {
                                                            timerItemState.isLeftPowerSelect = false
                                                            timerItemState.isRightPowerSelect = true
                                                        } else {
                                                            timerItemState.isLeftPowerSelect = true
                                                            timerItemState.isRightPowerSelect = false
                                                        }
                                                    }
                                                } else if (PopType.FAN == popType) {
                                                    val property104 =
                                                        action.getExecutorProperty()["104"]
                                                    val property105 =
                                                        action.getExecutorProperty()["105"]
                                                    val property106 =
                                                        action.getExecutorProperty()["106"]
                                                    val property107 =
                                                        action.getExecutorProperty()["107"]
                                                    // This uses the same priority as above: "104", then
                                                    // "105" or "106", then "107" alone.
                                                    if (property104 != null) {
                                                        timerItemState.isLeftPowerSelect = true
                                                        timerItemState.isRightPowerSelect = true
                                                    } else if (property106 == null && property105 == null) {
                                                        if (property107 != null) {
                                                            timerItemState.isLeftPowerSelect = false
                                                            timerItemState.isRightPowerSelect = true
                                                        }
                                                    } else {
                                                        timerItemState.isLeftPowerSelect = true
                                                        timerItemState.isRightPowerSelect = false
                                                    }
                                                } else if (PopType.TDS_1 == popType
                                                    || PopType.TDS_2 == popType
                                                    || PopType.TDS_3 == popType
                                                    || PopType.TSS_1 == popType
                                                    || PopType.TSS_2 == popType
                                                    || PopType.TSS_3 == popType
                                                ) {
                                                    val timerStateParser =
                                                        com.galnorex.mesh.managers.manager.dps.TimerItemState()
                                                    val properties: Map<String, Any> =
                                                        action.getExecutorProperty()
                                                    // The state is parsed against the first collected
                                                    // device of the group, and only its panelModeData is
                                                    // kept.
                                                    timerItemState.panelModeData =
                                                        timerStateParser.getTimerItemState(
                                                            properties,
                                                            deviceEntitys[0]
                                                        ).panelModeData
                                                    // setDeviceOn is only ever called with true here, so
                                                    // an entity already on stays on even when no power
                                                    // state is 1.
                                                    if (timerItemState.panelModeData.powerStateFirst == 1
                                                        || timerItemState.panelModeData.powerStateSecond == 1
                                                        || timerItemState.panelModeData.powerStateThird == 1
                                                    ) {
                                                        timerEntity.setDeviceOn(true)
                                                    }
                                                }
                                            }
                                        }
                                    } else if (type == 3.toByte()) {
                                        // 类型是schedule
                                        val idByte = byteArrayOf(data[6], data[5])
                                        // The schedule id comes from bytes 5 and 6, with data[6]
                                        // as the high byte, the same layout as the timer id.
                                        val scheduleId = BinaryUtils.bytesToHexString(idByte).toInt(16)
                                        Log.e("parseAllEntityDate", "类型：schedule" + scheduleId)
                                        // Unlike the timer branch, this uses payload byte 1 as it
                                        // stands, with no executor override.
                                        if (targetType == 0.toByte()) {
                                            val entityId = action.getEntityId()
                                            val deviceBean = NortazoManager.allDeviceByID[entityId]
                                            if (deviceBean != null) {
                                                Log.e(
                                                    "parseAllEntityDate",
                                                    "schedule关联的是device：" + deviceBean.name
                                                )
                                                // There is no break, so every local device with a
                                                // matching did gets the schedule.
                                                for (dd in ddList) {
                                                    if (dd != null && deviceBean.getNodeId() != null && dd.did == deviceBean.getNodeId()
                                                            .toInt(16)
                                                    ) {
                                                        Log.e(
                                                            "parseAllEntityDate",
                                                            "schedule关联的是device：" + deviceBean.name + ",有相同mac"
                                                        )
                                                        // The first time a schedule is seen, it is parsed,
                                                        // appended and its id recorded. Otherwise the entry
                                                        // with this sid is replaced in place.
                                                        if (!dd.scheduleId.contains(scheduleId)) {
                                                            Log.e(
                                                                "parseAllEntityDate",
                                                                "schedule关联的是device：" + deviceBean.name + ",有scheduleid"
                                                            )
                                                            val scheduleStateParser =
                                                                com.galnorex.mesh.managers.manager.dps.ScheduleItemState()
                                                            val properties: Map<String, Any> =
                                                                action.getExecutorProperty()
                                                            val scheduleItemState =
                                                                scheduleStateParser.getScheduleItemState(
                                                                    properties,
                                                                    dd
                                                                )
                                                            dd.scheduleId.add(scheduleId)
                                                            scheduleItemState.sid = scheduleId
                                                            dd.scheduleItems.add(scheduleItemState)
                                                        } else {
                                                            val scheduleItemState =
                                                                ScheduleItemState()
                                                            val list =
                                                                ArrayList<ScheduleItemState>()
                                                            // The list is rebuilt so that only the entry with
                                                            // this scheduleId is replaced and the order is kept.
                                                            // The old list is emptied before the new one is
                                                            // assigned.
                                                            for (scheduleItemStateTemp in dd.scheduleItems) {
                                                                if (scheduleItemStateTemp.sid == scheduleId) {
                                                                    val scheduleStateParser =
                                                                        com.galnorex.mesh.managers.manager.dps.ScheduleItemState()
                                                                    val properties: Map<String, Any> =
                                                                        action.getExecutorProperty()
                                                                    val scheduleItemState =
                                                                        scheduleStateParser.getScheduleItemState(
                                                                            properties,
                                                                            dd
                                                                        )
                                                                    scheduleItemState.sid = scheduleId
                                                                    list.add(scheduleItemState)
                                                                    Log.e(
                                                                        "deviceScheduleItemState",
                                                                        dd.name + scheduleItemState.eveType.toInt() + ",有scheduleid"
                                                                    )
                                                                } else {
                                                                    list.add(scheduleItemStateTemp)
                                                                }
                                                            }
                                                            dd.scheduleItems.clear()
                                                            dd.scheduleItems = list
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (targetType == 1.toByte()) {
                                            val entityId = action.getEntityId()
                                            // The group address is in bytes 7 and 8, with data[8]
                                            // as the high byte, and is padded to four characters
                                            // as in the scene branch.
                                            var s: String =
                                                BinaryUtils.bytesToHexString(
                                                    byteArrayOf(
                                                        data[8],
                                                        data[7]
                                                    )
                                                )

                                            while (s.length < 4) {
                                                s = "0$s"
                                            }

                                            val groupBean = NortazoManager.allGroups[s]

                                            val properties: Map<String, Any> =
                                                action.getExecutorProperty()

                                            if (groupBean != null) {
                                                val groupName = groupBean.getName()
                                                var deviceEntity =
                                                    getDeviceEntityByEntityId(
                                                        entityId,
                                                        ddList
                                                    )
                                                // A device found by entity id with a positive did is
                                                // preferred. Otherwise a group member known locally
                                                // is used.
                                                if (deviceEntity != null && deviceEntity.did > 0) {
                                                    scheduleState = ScheduleItemStateGroupType()
                                                        .getMulItemState(
                                                            properties,
                                                            deviceEntity,
                                                            scheduleState
                                                        )
                                                    // The sid is set after getMulItemState, so it always
                                                    // names the schedule just handled.
                                                    scheduleState.sid = scheduleId
                                                } else {
                                                    // pick a device of the group that is known locally
                                                    for (deviceBean in groupBean.getDeviceBeans()) {
                                                        for (dd in ddList) {
                                                            // The cloud node id is upper-cased before the
                                                            // comparison, so a match needs getNodeIdWithDeviceId
                                                            // to produce the same case.
                                                            if (LUtils.getNodeIdWithDeviceId(dd.did) == deviceBean.getNodeId()
                                                                    .toUpperCase()
                                                            ) {
                                                                deviceEntity = dd
                                                                break
                                                            }
                                                        }
                                                    }
                                                    if (deviceEntity != null) {
                                                        scheduleState = ScheduleItemStateGroupType()
                                                            .getMulItemState(
                                                                properties,
                                                                deviceEntity,
                                                                scheduleState
                                                            )
                                                        scheduleState.sid = scheduleId
                                                    }
                                                }
                                                // scheduleState is written to the group even when no
                                                // device was found, carrying the fields left by
                                                // earlier actions of this bean.
                                                Log.e(
                                                    "parseAllEntityDate",
                                                    "schedule关联的是Group：" + groupName
                                                )
                                                for (group in groupList) {
                                                    if (group != null && group.name != null && group.name.equals(
                                                            groupName
                                                        )
                                                    ) {
                                                        val list =
                                                            ArrayList<ScheduleItemState>()
                                                        // This is the same rebuild as for scenes. scheduleId
                                                        // ends up listing exactly the sids of scheduleItems
                                                        // in order, with this schedule's sid last. It runs
                                                        // even when no local device was found, and in that
                                                        // case scheduleState is stored as earlier actions of
                                                        // this bean left it.
                                                        group.scheduleId.clear()
                                                        for (scheduleItemState in group.scheduleItems) {
                                                            if (scheduleItemState.sid != scheduleId) {
                                                                group.scheduleId.add(scheduleItemState.sid)
                                                                list.add(scheduleItemState)
                                                            }
                                                        }
                                                        group.scheduleItems.clear()
                                                        list.add(scheduleState)
                                                        group.scheduleItems = list
                                                        group.scheduleId.add(scheduleState.sid)
                                                        break
                                                    }
                                                }
                                            }
                                        } else if (targetType == 2.toByte()) {
                                            val sceneId = BinaryUtils.bytesToHexString(
                                                byteArrayOf(data[8], data[7])
                                            ).toInt(16)
                                            var sceneEntity = SceneEntity()
                                            var sceneName: String = ""
                                            if (sceneList != null && sceneList.size > 0) {
                                                for (item in sceneList) {
                                                    if (sceneId == item.sid) {
                                                        sceneName = item.name
                                                        sceneEntity = item
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
 }
