/*
 * Handles the reply to one room-property request during sync and turns the group's remark JSON
 * into a NortazoRoom. When there is no remark, it builds the room from the group itself. The room
 * is added to utils.nortazoDataBean.room. It then drives a one-at-a-time chain over shared queues
 * in utils: it drains groupList first, then sceneList, each by removing index 0. starHome runs
 * once both queues are empty or null.
 */
package com.galnorex.mesh.utils.project

import android.util.Log

import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.alibaba.fastjson.JSON
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.tuya.smart.sdk.bean.GroupBean

internal class RoomPropertyCallBack(val currentGroupBean: GroupBean, val utils: SyncTYUtils) :
    DeviceCallBack() {


    private var TAG: String = "getRoomProperty"
    /**
     * The chain step below runs even when errorCode is not success, so a failed fetch adds no room
     * but does not stall the sync.
     */
    override fun didGetProperty(errorCode: NortazoCode, result: Any?) {
        when (errorCode) {
            NortazoCode.NORTAZO_SUCCESS -> {
                Log.e(TAG, "获取Room属性成功")
                var map: MutableMap<String, String?> = mutableMapOf<String, String?>()
                var room: NortazoDataBean.NortazoRoom?
                if (result != null) {
                    // The result must be a String holding a JSON object; any other type throws on
                    // the cast.
                    map = JSON.parseObject<MutableMap<String, String?>>(result as String, MutableMap::class.java)


                    if (map.size > 0 && map["remark"] != null) {
                        // 有属性数据
                        room = JSON.parseObject(
                            map["remark"] as String,
                            NortazoDataBean.NortazoRoom::class.java
                        )
                        if (room != null) {
                            if (currentGroupBean.deviceBeans != null && currentGroupBean.deviceBeans.size > 0) {
                                for (deviceBean in currentGroupBean.deviceBeans) {
                                    // Device ids are appended to any already parsed from the
                                    // remark, with no duplicate check.
                                    room.tyDeviceids.add(deviceBean.devId)
                                }

                            }
                            // localId is read as hex, so "1A" gives roomID 26; a non-hex localId
                            // throws NumberFormatException.
                            room.roomID = (Integer.valueOf(currentGroupBean.localId, 16))
                            Log.e(TAG, "获取Room属性完成")
                            room.roomName = currentGroupBean.name
                            val iconUrl = currentGroupBean.iconUrl
                            // Only a non-default icon is copied into bg; otherwise bg keeps the
                            // value parsed from the remark.
                            if (!iconUrl.contains("defalut_device_group_icon.png")) {
                                room.bg = currentGroupBean.iconUrl
                                Log.e(TAG, room.roomName + "有背景图")
                            }
                        }
                        utils.nortazoDataBean.room.add(room)
                    } else {
                        // 没有属性数据
                        if (currentGroupBean.localId.uppercase() != "C000") {
                            // A group whose localId is C000, in any letter case, gets no room when
                            // it has no remark.
                            room = NortazoDataBean.NortazoRoom()
                            if (currentGroupBean.deviceBeans != null && currentGroupBean.deviceBeans.size > 0) {
                                for (deviceBean in currentGroupBean.deviceBeans) {
                                    room.tyDeviceids.add(deviceBean.devId)
                                }

                            }

                            room.roomName = currentGroupBean.name

                            room.roomID = (Integer.valueOf(currentGroupBean.localId, 16))

                            utils.nortazoDataBean.room.add(room)
                            Log.e(TAG, room.roomName + "没有属性数据")
                        }
                    }
                }
            }
            else -> {}
        }
        when {
            utils.groupList != null && utils.groupList!!.size > 0 -> {
                // Removing index 0 shrinks the shared queue, so each group is fetched once and in
                // list order.
                val groupBean = utils.groupList!!.removeAt(0)

                if (groupBean.category == "2220" && groupBean.localId.uppercase() != "C000") {
                    // 房间
                    utils.getRoomProperty(groupBean)
                } else if (groupBean.category == "1110" && groupBean.localId.uppercase() != "C000") {
                    // 分组
                    utils.getGroupProperty(groupBean)
                } else {
                    // Any other category, and any C000 group, also goes to getGroupProperty.
                    utils.getGroupProperty(groupBean)
                }


            }
            utils.sceneList != null && utils.sceneList!!.size > 0 -> {
                val sceneBean = utils.sceneList!!.removeAt(0)

                utils.syncSceneBean(sceneBean)

            }
            else -> {
                // Reached only when both queues are null or empty.
                utils.starHome()
            }
        }
    }
}
