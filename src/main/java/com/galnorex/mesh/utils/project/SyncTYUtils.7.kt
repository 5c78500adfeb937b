package com.galnorex.mesh.utils.project

import android.util.Log
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.PanelModeData
import com.galnorex.mesh.bean.SceneTypeProvider
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.sdk.bean.DeviceBean
import java.text.SimpleDateFormat

class SyncTYUtils {

    /**
     * This must be initialised before syncSceneBean adds a schedule, timer or scene. Otherwise
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var nortazoDataBean: NortazoDataBean

    /**
     * This holds scenes still waiting to be synced. syncSceneBean removes and processes them from
     * the front.
     */
    private var sceneList: ArrayList<SceneBean>? = null

    fun syncSceneBean(sceneBean: SceneBean) {

        if (sceneBean.actions != null) {
            Log.e("syncSceneBean", "解析scene开始")
            var type: Byte = -1
            var cell: Byte = 0

            for (action in sceneBean.actions) {
                if (action.executorProperty == null) {
                    continue
                }
                if (action.executorProperty.get("100") == null) {
                    continue
                }
                val bytes: ByteArray? = BinaryUtils.hexStringToBytes(
                    action.executorProperty.get("100").toString() + ""
                )
                if (bytes == null || bytes.size < 6) {
                    continue
                }
                // Only the first usable action sets type and cell. Byte 0 is the kind and byte 1
                // the management type.
                type = bytes[0]
                cell = bytes[1]
                break
            }

            // 根据类型进行具体的数据提取，Schedule，Timer，Scene的处理方式是不一致的
            Log.e("syncSceneBean", "判断scene类型, name = " + sceneBean.name)
            // A type of -1 means no action carried a "100" hex string of at least 6 bytes,
            // including a scene with no actions. Such scenes are treated like type 3 and parsed as
            // a Schedule. Type 2 is a Timer, and every other type is a Scene.
            if (type == (-1).toByte() || type == 3.toByte()) {
                // Schedule
                Log.e("syncSceneBean", "这是Schedule")

                val schedule = NortazoDataBean.NortazoSchedule()
                var schedIndex = -1

                for (action in sceneBean.actions) {

                    if (action.executorProperty != null
                        && action.executorProperty.get("100") != null
                    ) {

                        val bytes: ByteArray? =
                            BinaryUtils.hexStringToBytes(action.executorProperty.get("100").toString())
                        // Schedule data needs at least 9 bytes. Actions that passed the 6-byte
                        // check above but are shorter than this add no device id here.
                        if (bytes != null && bytes.size > 8) {
                            // The index is little-endian: byte 5 is the low byte and byte 6 the
                            // high byte. For example, 0x0A, 0x01 gives "010A", which is 266. When
                            // several actions qualify, the last one's index and mgrType win.
                            val indexBytes = ByteArray(2)
                            indexBytes[0] = bytes[6]
                            indexBytes[1] = bytes[5]
                            val schedIndexStr: String =
                                BinaryUtils.bytesToHexString(indexBytes)

                            schedIndex = schedIndexStr.toInt(16)
                            //设置设备id
                            var deviceIndexStr: String
                            // The device id is kept as the hex text of bytes 8 and 7, not as a
                            // number. For example, 0x34, 0x12 gives "1234".
                            val deviceIdBytes = ByteArray(2)
                            deviceIdBytes[0] = bytes[8]
                            deviceIdBytes[1] = bytes[7]
                            deviceIndexStr = BinaryUtils.bytesToHexString(deviceIdBytes)
                            schedule.tyDeviceids.add(deviceIndexStr)

                            schedule.mgrType = bytes[1]
                        }
                    }
                }

                Log.e("syncSceneBean", "获取ScheduleID完成")

                schedule.scheduleID = schedIndex
                schedule.scheduleName = sceneBean.name
                schedule.enabled = sceneBean.isEnabled()

                // 时间数据统一放在condition里
                if (sceneBean.conditions != null) {
                    // Only the first condition with a non-empty expr is read, because of the break
                    // at the end. A schedule is added only when conditions is non-null.
                    for (condition in sceneBean.conditions) {

                        if (condition.expr == null || condition.expr.size <= 0) {
                            continue
                        }

                        var entryDate: Any? = null
                        var entryLoop: Any? = null
                        var entryTime: Any? = null

                        // With more than one condition, the start comes from this condition and
                        // the end from the last one. With a single condition, start and end get
                        // the same values.
                        if (sceneBean.conditions.size > 1) {
                            // 多个condition时，第一个为开始时间，最后一个为结束时间
                            var entry = condition.expr.get(0) as Map<String, Any>

                            entryDate = entry.get("date")
                            entryLoop = entry.get("loops")
                            entryTime = entry.get("time")

                            Log.e(
                                "Schedule",
                                "name1:" + sceneBean.name + ",date:" + entryDate + ",time:" + entryTime
                            )

                            if (entryDate != null) {
                                val expiryDate = entryDate.toString() + ""
                                // Dates other than exactly 8 characters leave the fields unset.
                                // For example, "20200718" gives year "2020", month "07" and day
                                // "18".
                                if (expiryDate.length == 8) {
                                    val date1 = expiryDate.substring(0, 4)
                                    schedule.startYear = date1

                                    val month = expiryDate.substring(4, 6)
                                    schedule.startMonth = month

                                    val day = expiryDate.substring(6, 8)
                                    schedule.startDay = day
                                }
                            }
                            if (entryTime != null) {
                                val timeStr = entryTime.toString() + ""
                                // "22:30" gives hour "22" and minute "30", and seconds are always
                                // "0". The ParseException from a time that is not HH:mm is not
                                // caught here and leaves syncSceneBean.
                                val date = SimpleDateFormat("HH:mm").parse(timeStr)
                                schedule.startHour = date.hours.toString()
                                schedule.startMin = date.minutes.toString()
                                schedule.startSecond = "0"
                            }
                            if (entryLoop != null) {
                                val repeatDate = entryLoop.toString()
                            }

                            // 获取最后一个的时间
                            val conditionLast =
                                sceneBean.conditions[sceneBean.conditions.size - 1]
                            // If the last condition has no expr, entry still holds the start
                            // entry, so the end values repeat the start.
                            if (conditionLast.expr != null && conditionLast.expr.size > 0) {
                                entry = conditionLast.expr[0] as Map<String, Any>
                            }
                            entryDate = entry.get("date")
                            entryLoop = entry.get("loops")
                            entryTime = entry.get("time")

                            Log.e(
                                "Schedule",
                                "name2:" + sceneBean.name + ",date:" + entryDate + ",time:" + entryTime
                            )

                            if (entryDate != null) {
                                val expiryDate = entryDate.toString() + ""
                                if (expiryDate.length == 8) {
                                    val date1 = expiryDate.substring(0, 4)
                                    schedule.endYear = date1

                                    val month = expiryDate.substring(4, 6)
                                    schedule.endMonth = month

                                    val day = expiryDate.substring(6, 8)
                                    schedule.endDay = day
                                }
                            }
                            if (entryTime != null) {
                                val timeStr = entryTime.toString() + ""
                                val date = SimpleDateFormat("HH:mm").parse(timeStr)

                                schedule.endHour = date.hours.toString()
                                schedule.endMin = date.minutes.toString()
                                schedule.endSecond = "0"
                            }
                            if (entryLoop != null) {
                                val repeatData = entryLoop.toString()
                            }

                            // The loops string is reversed before it is stored. For example,
                            // "1111101" becomes "1011111". All zeros means repeatType 1, and
                            // anything else means 0.
                            schedule.repeatDateData =
                                StringBuilder(entryLoop.toString() + "").reverse().toString()
                            if (schedule.repeatDateData == "0000000") {
                                schedule.repeatType = 1
                            } else {
                                schedule.repeatType = 0
                            }
                        } else {
                            // date:20200718,loops:1111101,time:22:30
                            val entry = condition.expr[0] as Map<String, Any>
                            entryDate = entry.get("date")
                            entryLoop = entry.get("loops")
                            entryTime = entry.get("time")

                            Log.e(
                                "Schedule",
                                "name:" + sceneBean.name + ",date:" + entryDate + ",time:" + entryTime
                            )

                            if (entryDate != null) {
                                val expiryDate = entryDate.toString() + ""
                                // Only the date parsing is guarded. The time parse below can still
                                // throw.
                                try {
                                    if (expiryDate.length == 8) {
                                        var date1 = expiryDate.substring(0, 4)
                                        schedule.startYear = date1

                                        var month = expiryDate.substring(4, 6)
                                        schedule.startMonth = month
                                        var day = expiryDate.substring(6, 8)
                                        schedule.startDay = day

                                        date1 = expiryDate.substring(0, 4)
                                        schedule.endYear = date1

                                        month = expiryDate.substring(4, 6)
                                        schedule.endMonth = month
                                        day = expiryDate.substring(6, 8)
                                        schedule.endDay = day
                                    }
                                } catch (e: Exception) {
                                }
                            }
                            if (entryTime != null) {
                                val timeStr = entryTime.toString() + ""
                                val date = SimpleDateFormat("HH:mm").parse(timeStr)

                                schedule.startHour = date.hours.toString()
                                schedule.startMin = date.minutes.toString()
                                schedule.startSecond = "0"

                                schedule.endHour = date.hours.toString()
                                schedule.endMin = date.minutes.toString()
                                schedule.endSecond = "0"
                            }

                            schedule.repeatDateData =
                                StringBuilder(entryLoop.toString()).reverse().toString()
                            if (schedule.repeatDateData == "0000000") {
                                schedule.repeatType = 1
                            } else {
                                schedule.repeatType = 0
                            }
                        }

                        break
                    }

                    Log.e("syncSceneBean", "获取Schedule时间完成")
                    nortazoDataBean.schedule.add(schedule)
                }
                Log.e("syncSceneBean", "获取Schedule Task完成")

            } else if (type == 2.toByte()) {
                // Timer
                Log.e("syncSceneBean", "这是Timer")

                val timer = NortazoDataBean.NortazoTimer()

                var timerIndex = -1
                var tmpHours: Byte = 0
                var tmpMinutes: Byte = 0

                for (action in sceneBean.actions) {

                    if (action.executorProperty == null) {
                        continue
                    }
                    val executorObj = action.executorProperty.get("100")
                    if (executorObj == null) {
                        continue
                    }
                    val bytes: ByteArray? = BinaryUtils.hexStringToBytes(executorObj.toString() + "")
                    // A timer needs at least 7 bytes. The id is little-endian in bytes 5 and 6,
                    // like the schedule index, and bytes 2 and 3 hold the hour and minute. Only
                    // the first qualifying action is used.
                    if (bytes == null || bytes.size < 7) {
                        continue
                    }
                    val indexBytes = ByteArray(2)
                    indexBytes[0] = bytes[6]
                    indexBytes[1] = bytes[5]
                    val timerIndexStr: String =
                        BinaryUtils.bytesToHexString(indexBytes)
                    timerIndex = timerIndexStr.toInt(16)

                    tmpHours = bytes[2]
                    tmpMinutes = bytes[3]
                    break
                }

                Log.e("syncSceneBean", "获取TimerID成功")

                timer.timerID = timerIndex
                timer.timerName = sceneBean.name
                timer.enabled = sceneBean.isEnabled()

                if (sceneBean.actions != null) {
                    for (action in sceneBean.actions) {

                        if (action.entityId != null) {
                            timer.tyDeviceids.add(action.entityId)
                        }

                        // The executor kind overrides the cell taken from byte 1. A group sets
                        // cell 1, and a device or anything else sets 0. When actionExecutor is
                        // null, cell keeps the value from the previous action or from byte 1.
                        if (action.actionExecutor != null) {
                            if (action.actionExecutor == "deviceGroupDpIssue") {
                                Log.e(
                                    "syncSceneBean",
                                    "以Group形式添加到scene，id：" + action.entityId
                                )
                                timer.mgrType = 1
                                cell = 1
                            } else if (action.actionExecutor == "dpIssue") {
                                Log.e(
                                    "syncSceneBean",
                                    "以Device形式添加到scene，id：" + action.entityId
                                )
                                timer.mgrType = 0
                                cell = 0
                            } else {
                                Log.e(
                                    "syncSceneBean",
                                    "以Scene形式添加到scene，id：" + action.entityId
                                )
                                timer.mgrType = 2
                                cell = 0
                            }
                        }

                        val ids = action.entityId

                        // 获取设备ON/OFF状态
                        if (cell == 0.toByte()) {
                            // The device is looked up by entityId. When it is not found, this
                            // action does not change the state.
                            val deviceBean: DeviceBean? =
                                NortazoManager.allDeviceByID.get(ids)
                            if (deviceBean != null) {
                                if (deviceBean.productId == "xdddhvid") {
                                    if (action.executorProperty.get("107") != null) {
                                        val bytes = action.executorProperty.get("107")
                                        // A "107" value of exactly "0000" means off, and any other
                                        // value means on.
                                        if (bytes.toString() == "0000") {
                                            timer.state = false
                                        } else {
                                            timer.state = true
                                        }
                                    }
                                } else if (deviceBean.productId == "tb7prezu") {
                                    val state = action.executorProperty["104"]
                                    val mode = action.executorProperty["105"]
                                    val brightness = action.executorProperty["106"]
                                    val colorTemperature =
                                        action.executorProperty["107"]
                                    if (state != null) {
                                        // A "104" value that starts or ends with "01" means on,
                                        // for example "0100" or "0001". State takes priority, then
                                        // brightness, then mode, then colour temperature.
                                        // Brightness alone always means on.
                                        if (state.toString().startsWith("01") || state.toString()
                                                .endsWith("01")
                                        ) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else if (brightness != null) {
                                        timer.state = true
                                    } else if (mode != null) {
                                        if (mode.toString().contains("01")) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else if (colorTemperature != null) {
                                        if (colorTemperature.toString().contains("01")) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    }
                                } else if (deviceBean.productId == "fybufemo" || deviceBean.productId == "acqhrjul") {
                                    val map = action.executorProperty as Map<String, Any>
                                    // DP "1" is read as a boolean string. Only "true", in any
                                    // case, gives on.
                                    if (map["1"] != null) {
                                        val dp1_on_off = map["1"].toString().toBoolean()
                                        if (dp1_on_off) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else if (map["105"] != null || map["107"] != null) {
                                        val panelModeData: PanelModeData =
                                            LUtils.getPanelModeDataByMaps(map)
                                        // The first channel counts as on when powerStateFirst is
                                        // 1, 2 or 3.
                                        if (panelModeData.powerStateFirst == 0x01
                                            || panelModeData.powerStateFirst == 0x02 || panelModeData.powerStateFirst == 0x03
                                        ) {
                                            //first dp  on
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else {
                                        timer.state = false
                                    }
                                } else {
                                    if (action.executorProperty != null
                                        && action.executorProperty.get("1") != null
                                    ) {
                                        val dp1_on_off = action.executorProperty.get("1").toString()
                                            .toBoolean()
                                        if (dp1_on_off) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else if (action.executorProperty != null
                                        && action.executorProperty.get("105") != null
                                    ) {
                                        // For "105", only the exact string "02" means on.
                                        if (action.executorProperty.get("105")
                                                .toString() == "02"
                                        ) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    }
                                }
                            }
                        } else {
                            // group
                            if (action.executorProperty != null
                                && action.executorProperty.get("1") != null
                            ) {
                                val dp1_on_off = action.executorProperty.get("1").toString()
                                    .toBoolean()
                                if (dp1_on_off) {
                                    timer.state = true
                                } else {
                                    timer.state = false
                                }
                            } else if (action.executorProperty != null
                                && action.executorProperty.get("105") != null
                            ) {
                                if (action.executorProperty.get("105")
                                        .toString() == "02"
                                ) {
                                    timer.state = true
                                } else {
                                    timer.state = false
                                }
                            } else if (action.executorProperty.get("107") != null) {
                                val bytes = action.executorProperty.get("107")
                                if (bytes.toString() == "0000") {
                                    timer.state = false
                                } else {
                                    timer.state = true
                                }
                            }
                        }
                    }
                }
                // Hour and minute are kept as the raw bytes from the action, without conversion.
                timer.hour = tmpHours
                timer.min = tmpMinutes
                nortazoDataBean.timer.add(timer)

                Log.e("syncSceneBean", "获取TimerTask成功")
            } else {

                // The scene is added even when no action parsed, with sceneId -1 and icon index 0.
                val scene = NortazoDataBean.NortazoScene()

                Log.e("syncSceneBean", "这是Scene")

                var sceneId = -1
                var iconId = 0

                for (action in sceneBean.actions) {
                    if (action.executorProperty != null) {
                        if (action.executorProperty.get("100") != null) {
                            val pros = action.executorProperty.get("100").toString()
                            Log.e("vls", pros)

                            val proStr: ByteArray? = BinaryUtils.hexStringToBytes(pros + "")
                            // A scene needs at least 7 bytes. The scene id is little-endian in
                            // bytes 2 and 3. For example, 0x05, 0x00 gives "0005", which is 5.
                            // When several actions qualify, the last one's id, icon and mgrType
                            // win.
                            if (proStr == null || proStr.size < 7) {
                                continue
                            }
                            val sceneIndex = ByteArray(2)
                            sceneIndex[0] = proStr[3]
                            sceneIndex[1] = proStr[2]
                            val sceneIndexStr: String =
                                BinaryUtils.bytesToHexString(sceneIndex)
                            sceneId = sceneIndexStr.toInt(16)

                            // The icon byte is one-based, so it is shifted down by one. Zero stays
                            // 0, and negative byte values pass through unchanged.
                            iconId = proStr[6].toInt()
                            if (iconId > 0) {
                                iconId--
                            }

                            scene.mgrType = proStr[1]
                            // mgrType 0 records the device entityId. mgrType 1 records the group
                            // index as the hex text of bytes 5 and 4. Other types add no id.
                            if (scene.mgrType == 0.toByte()) {
                                if (action.entityId != null) {
                                    scene.tyDeviceids.add(action.entityId)
                                }
                            } else if (scene.mgrType == 1.toByte()) {
                                val groupIndex = ByteArray(2)
                                groupIndex[0] = proStr[5]
                                groupIndex[1] = proStr[4]
                                val groupIndexStr: String =
                                    BinaryUtils.bytesToHexString(groupIndex)
                                scene.tyDeviceids.add(groupIndexStr)
                            }
                        }
                    }
                }

                Log.e("syncSceneBean", "获取SceneID成功")

                scene.sceneID = sceneId
                scene.sceneName = sceneBean.name
                scene.sceneIcon = SceneTypeProvider().providerIconStrByIndex(iconId)

                nortazoDataBean.scene.add(scene)

                Log.e("syncSceneBean", "获取SceneTask完成")
            }
        }

        // Scenes waiting in sceneList are handled one per call, head first, by recursing; once the
        // list is null or empty, starHome() runs. This happens even when the current scene had no
        // actions.
        if (sceneList != null && sceneList!!.size > 0) {
            val bean = sceneList!!.removeAt(0)
            syncSceneBean(bean)
        } else {
            starHome()
        }
    }
}
