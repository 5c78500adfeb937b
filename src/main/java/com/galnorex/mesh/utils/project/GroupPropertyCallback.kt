/*
 * Turns one group's property result into a NortazoGroup entry in utils.nortazoDataBean.group and
 * then moves the sync chain on to the next group, then to the scenes, then to starHome. Each entry
 * gets the cloud group's member device ids and name. Its groupID comes from the remark JSON or,
 * when missing, from the group's hex localId. Elements are taken from the shared lists in
 * SyncTYUtils with removeAt(0), so each group in groupList is handled exactly once.
 */
package com.galnorex.mesh.utils.project

import android.util.Log

import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.alibaba.fastjson.JSON
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.tuya.smart.sdk.bean.GroupBean

class GroupPropertyCallback(private val currentGroupBean: GroupBean?, private val utils: SyncTYUtils): DeviceCallBack() {

    /**
     * A non-success code or a null result adds nothing, but the chain still continues.
     */
    override fun didGetProperty(errorCode: NortazoCode, result: Any?) {
        if (errorCode == NortazoCode.NORTAZO_SUCCESS) {
            Log.e("getGroupProperty", "获取Group属性成功")

            var list : MutableMap<String,Any?> = mutableMapOf()
            if (result != null) {
                list = JSON.parseObject(result as String?, MutableMap::class.java) as MutableMap<String, Any?>
                if (list.size > 0 && list["remark"] != null) {
                    // Remark parse errors are logged, and the group is dropped but the chain
                    // still continues.
                    try {
                        val bean = JSON.parseObject(list["remark"] as String?, NortazoDataBean.NortazoGroup::class.java)
                        if (bean != null) {
                            // The devId of every member device in the cloud group is appended to
                            // tyDeviceids.
                            if (currentGroupBean!!.deviceBeans != null && currentGroupBean!!.deviceBeans.size > 0) {
                                for (deviceBean in currentGroupBean!!.deviceBeans) {
                                    bean.tyDeviceids.add(deviceBean.devId)
                                }
                            }
                            // The name always comes from the cloud group. A groupID of 0 in the
                            // remark is replaced by localId read as hex, so "8001" gives 32769.
                            bean.groupName = currentGroupBean!!.name;
                            if (bean.groupID == 0){
                                bean.groupID = currentGroupBean!!.localId.toInt(16)
                            }
                            utils.nortazoDataBean.group.add(bean)
                            Log.e("getGroupProperty", "获取Group属性完成")
                        }

                    } catch (e: Exception) {
                        Log.e("getGroupProperty", "Failed to read group remark", e)

                    }
                } else {
                    val tyGroupBean = currentGroupBean
                    // A group without a remark is added only when its localId is not "C000",
                    // compared without regard to case.
                    if (!tyGroupBean!!.localId.toUpperCase().equals("C000")) {
                        val bean = NortazoDataBean.NortazoGroup()
                        if (currentGroupBean!!.deviceBeans != null && currentGroupBean!!.deviceBeans.size > 0) {
                            for (deviceBean in currentGroupBean!!.deviceBeans) {
                                bean.tyDeviceids.add(deviceBean.devId)
                            }
                        }
                        bean.groupName = currentGroupBean!!.name
                        bean.groupID = currentGroupBean!!.localId.toInt(16)
                        utils.nortazoDataBean.group.add(bean)
                        Log.e("getGroupProperty", "Group没有属性数据")
                    }
                }
            }
        }
        // This follows the same order as the device callback but without the device step, because
        // devices are all handled before the first group.
        if (utils.groupList != null && utils.groupList.size > 0) {
            val group = utils.groupList.removeAt(0)
            val groupID =  group.localId.toInt(16)
            if (group.category.equals("2220") && !group.localId.toUpperCase().equals("C000")) {
                utils.getRoomProperty(group)
            } else if (group.category.equals("1110") && !group.localId.toUpperCase().equals("C000")) {
                utils.getGroupProperty(group)
            }else{
                utils.getGroupProperty(group)
            }
        }else if (utils.sceneList != null && utils.sceneList.size > 0){
            utils.syncSceneBean(utils.sceneList.removeAt(0))
        }else{
            utils.starHome()
        }
    }
}
