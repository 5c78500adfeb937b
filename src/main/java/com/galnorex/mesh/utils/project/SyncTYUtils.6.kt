package com.galnorex.mesh.utils.project

import android.content.Intent
import android.util.Log
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoSigMeshPcc
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.galnorex.mesh.ui.activitys.LoginActivity
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Works through deviceList, then groupList, then sceneList one item at a time, removing each as it
 * goes, and calls starHome() once all three are empty.
 */
class SyncTYUtils {

    private var isJump: Boolean = false
    var isHaveMesh: Boolean = false
    private var deviceList: ArrayList<DeviceBean>? = null
    private var groupList: ArrayList<GroupBean>? = null
    private var sceneList: ArrayList<SceneBean>? = null
    var nortazoDataBean: NortazoDataBean = NortazoDataBean()

    fun createAllOnOffGroup() {
        var isAllOnOff = false
        val home = NortazoManager.homeBean
        if (home != null && home.groupList != null && home.groupList.size > 0) {
            for (bean in home.groupList) {
                val localId = bean.localId
                // Compared upper-cased, so the "c000" group created below also counts as the All
                // On/off group.
                if (localId.uppercase().equals("C000")) {
                    isAllOnOff = true
                    break
                }
            }
        }
        Log.e("判断有没有All On/off的group", "")
        if (!isAllOnOff) {//没有All On/off
            Log.e("判断有没有All On/off的group", "没有")
            val meshPcc = NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1")
            NortazoManager.getInstance(Bugly.applicationContext).addGroup(NortazoManager.sigMeshBean.meshId, "allOnOff", meshPcc, "c000", createAllOnOffGroupCallback())
        }
        // Runs straight after addGroup is issued, without waiting for its callback.
        queryAllScene()
    }

    fun queryAllScene() {
        Log.e("获取所有scene", "")
        NortazoManager.getInstance(Bugly.applicationContext).querySceneList(NortazoManager.homeID, object : ITuyaResultCallback<List<SceneBean>> {
            override fun onSuccess(result: List<SceneBean>) {
                Log.e("获取所有scene", "成功，size：" + result.size)
                setSceneList(result as ArrayList<SceneBean>)
                getSceneList().reverse()
                if (result.size > 0) {
                    for (sceneBean in result) {
                        // When two scenes share a name, the later one in the list replaces the
                        // earlier one in allScenesByName.
                        if (sceneBean.id != null && sceneBean.id != null) NortazoManager.allScenes[sceneBean.id] = sceneBean
                        if (sceneBean.name != null && sceneBean.name != null)
                            NortazoManager.allScenesByName[sceneBean.name] = sceneBean
                    }
                }
                // The sync runs on a new thread, not on the thread that delivers this callback.
                Thread { syncTYData() }.start()
            }

            override fun onError(errorCode: String, errorMsg: String) {
                Log.e("获取所有scene", "失败：" + errorMsg)
                // When isJump() is true, a failed scene query opens LoginActivity and finishes the
                // current activity.
                if (isJump()) {
                    getActivity()!!.startActivity(Intent(getActivity()!!.getApplicationContext(), LoginActivity::class.java))
                    getActivity()!!.finish()
                }
                ToastUtils.showToast(errorMsg)
                // The sync still goes ahead after a failed query, without any newly loaded scenes.
                Thread { syncTYData() }.start()
            }
        })
    }

    fun syncTYData() {
        Log.e("syncTYData", "开始")
        if (deviceList != null && deviceList!!.size > 0) {
            // removeAt(0) consumes the head, so each item is requested only once.
            val bean = deviceList!!.removeAt(0)
            getDeviceProperty(bean)
        } else if (groupList != null && groupList!!.size > 0) {
            val bean = groupList!!.removeAt(0)
            // The C000 group never reaches getRoomProperty. getGroupProperty skips it and moves on
            // to the next item.
            if (bean.category.equals("2220") && !bean.localId.uppercase().equals("C000")) {
                getRoomProperty(bean)
            } else if (bean.category.equals("1110") && !bean.localId.uppercase().equals("C000")) {
                getGroupProperty(bean)
            } else {
                getGroupProperty(bean)
            }
        } else if (sceneList != null && sceneList!!.size > 0) {
            try {
                syncSceneBean(sceneList!!.removeAt(0))
            } catch (e: Exception) {
                // One scene that throws ends the whole sync, and any remaining scenes are skipped.
                starHome()
            }

        } else {
            starHome()
        }
    }

    fun getDeviceProperty(currentDeviceBean: DeviceBean) {
        // Devices with this product id get no property request and are skipped. Each skip recurses
        // synchronously, so a long run of them deepens the stack.
        if (currentDeviceBean.productId.equals("3sqq8siv")) {
            if (deviceList != null && deviceList!!.size > 0) {
                val bean = deviceList!!.removeAt(0)
                getDeviceProperty(bean)
            } else if (groupList != null && groupList!!.size > 0) {
                val bean = groupList!!.removeAt(0)
                if (bean.category.equals("2220")
                    && !bean.localId.uppercase().equals("C000")
                ) {
                    getRoomProperty(bean)
                } else if (bean.category.equals("1110")
                    && !bean.localId.uppercase().equals("C000")
                ) {
                    getGroupProperty(bean)
                } else {
                    getGroupProperty(bean)
                }
            } else if (sceneList != null && sceneList!!.size > 0) {
                try {
                    syncSceneBean(sceneList!!.removeAt(0))
                } catch (e: Exception) {
                    starHome()
                }

            } else {
                starHome()
            }
        } else {
            Log.e("getDeviceProperty", "获取Device属性")
            val map: MutableMap<String, Any> = LinkedHashMap()
            // bizType 0 marks a device request. Group and room requests use 1.
            map["bizType"] = 0
            map["devId"] = currentDeviceBean.devId
            NortazoManager.getInstance(Bugly.applicationContext).getProperty(map, SyncTYUtils.DevicePropertyCallback(currentDeviceBean, this@SyncTYUtils))
        }
    }


    fun getGroupProperty(currentGroupBean: GroupBean) {
        // A null localId is skipped in the same way as C000.
        if (currentGroupBean.localId != null && !currentGroupBean.localId.uppercase().equals("C000")) {
            Log.e("getGroupProperty", "获取Group属性")
            val map: MutableMap<String, Any> = LinkedHashMap()
            map["bizType"] = 1
            map["devId"] = currentGroupBean.id
            NortazoManager.getInstance(Bugly.applicationContext).getProperty(map, SyncTYUtils.GroupPropertyCallback(currentGroupBean, this@SyncTYUtils))
        } else {
            // Repeats the ordering in syncTYData, so any change to the queue order must be made in
            // both places.
            if (deviceList != null && deviceList!!.size > 0) {
                val bean = deviceList!!.removeAt(0)
                getDeviceProperty(bean)
            } else if (groupList != null && groupList!!.size > 0) {
                val bean = groupList!!.removeAt(0)
                if (bean.category.equals("2220") && !bean.localId.uppercase().equals("C000")) {
                    getRoomProperty(bean)
                } else if (bean.category.equals("1110") && !bean.localId.uppercase().equals("C000")) {
                    getGroupProperty(bean)
                } else {
                    getGroupProperty(bean)
                }
            } else if (sceneList != null && sceneList!!.size > 0) {
                try {
                    syncSceneBean(sceneList!!.removeAt(0))
                } catch (e: Exception) {
                    starHome()
                }

            } else {
                starHome()
            }
        }
    }

    fun getRoomProperty(currentGroupBean: GroupBean) {
        Log.e("getRoomProperty", "获取Room属性")
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["bizType"] = 1
        map["devId"] = currentGroupBean.id
        NortazoManager.getInstance(Bugly.applicationContext).getProperty(map, SyncTYUtils.RoomPropertyCallback(currentGroupBean, this@SyncTYUtils))
    }

}
