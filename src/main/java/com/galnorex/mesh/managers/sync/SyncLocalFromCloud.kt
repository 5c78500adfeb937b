/*
 * Refills NortazoManager's cached home, device, group and scene maps from the cloud for the
 * current home id, then reports the outcome to a SyncLocalFromCloudListener. A start call stores
 * the listener and, unless offline mode is on, queries the home. The home callback indexes devices
 * and groups, picks the gateway, optionally runs SubordinationManager, and only then chains into
 * the scene query. Success is reported only after scenes are rebuilt. Scene-query failure or
 * success, and a subordination failure, also trigger a DeviceSortManager sort, while a failed home
 * query does not.
 */
package com.galnorex.mesh.managers.sync

import android.util.Log

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.App
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.managers.enumeration.SyncState
import com.galnorex.mesh.managers.interfaces.SubordinationListener
import com.galnorex.mesh.managers.interfaces.SyncLocalFromCloudListener
import com.galnorex.mesh.managers.common.SubordinationManager
import com.galnorex.mesh.managers.sort.DeviceSortManager
import com.galnorex.mesh.ui.activitys.HomeActivity
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback

/**
 * Refills the home, device, group and scene caches held in NortazoManager from the cloud.
 */
class SyncLocalFromCloud {
    /**
     * This is the listener from the most recent start call, and every asynchronous callback
     * reports to it. Starting again before an earlier sync finishes redirects the earlier sync's
     * results to the new listener.
     */
    internal var listener: SyncLocalFromCloudListener? = null
    internal val TAG = "SyncLocalFromCloud"

    private var isReorder = false

    /**
     * 清理老数据
     */
    fun startSync(listener: SyncLocalFromCloudListener) {
        this.listener = listener
        // In offline mode, success is reported at once and no cloud query or reorder runs.
        if (GlobalBean.offLineMode) {
            listener.onSuccess()
        } else {
            syncHomeList()
        }
    }

    fun startSyncAndReorder(listener: SyncLocalFromCloudListener) {
        this.listener = listener
        if (GlobalBean.offLineMode) {
            listener.onSuccess()
        } else {
            isReorder = true
            syncHomeList()
        }
    }

    /**
     * Builds a new DeviceSortManager with a null argument on every call and starts the sort
     * immediately.
     */
    internal fun reorder() {
        val deviceSortManager = DeviceSortManager(null)
        deviceSortManager.startSort()
    }

    private fun syncHomeList() {
        var isHaveGatewayWifi = false
        var isHaveGatewayBle = false
        // Fails with StateHomeIdNull when there is no positive home id or offline mode is on,
        // before any cached data is reset.
        if (NortazoManager.homeID <= 0 || GlobalBean.offLineMode) {
            listener?.onFail(SyncState.StateHomeIdNull, "")
            return
        }
        // resetAllData runs before the query, ahead of the callback that rebuilds the maps below.
        NortazoManager.getInstance(App.get().applicationContext).resetAllData()
        NortazoManager.getInstance(App.get().applicationContext).queryHomeListByHomeID(
            NortazoManager.homeID, object : ITuyaHomeResultCallback {
                override fun onSuccess(bean: HomeBean) {
                    NortazoManager.homeBean = bean
                    NortazoManager.allDevice.clear()
                    NortazoManager.allDeviceByID.clear()
                    NortazoManager.allDeviceByNodeID.clear()
                    val gateways = mutableMapOf<String, Long>()
                    // Gateway and BLE products set their flags and are not placed in allDevice.
                    // Other devices are keyed by MAC, uppercased with colons removed before
                    // LUtils.getMacFormCloud is applied; for example, "aa:bb:cc:dd:ee:ff" becomes
                    // "AABBCCDDEEFF" first. Every device with an id or node id still goes into
                    // allDeviceByID and allDeviceByNodeID.
                    for (deviceBean in bean.deviceList) {
                        if (deviceBean.productId == "3sqq8siv") {//gateway
                            deviceBean ?: continue
                            NortazoManager.gatewayBean = deviceBean
                            isHaveGatewayWifi = true
                            NortazoManager.isOnline = deviceBean.isOnline
                            gateways[deviceBean.devId] = deviceBean.time
                        } else if (deviceBean.productId.equals("awpf6wip")) {//ble
                            deviceBean ?: continue
                            isHaveGatewayBle = true
                        } else {
                            var mac = deviceBean.mac
                            mac =
                                mac.uppercase().replace(":", "")
                            NortazoManager.allDevice[LUtils.getMacFormCloud(mac)] = deviceBean
                        }

                        if (deviceBean.devId != null) {
                            NortazoManager.allDeviceByID[deviceBean.devId] = deviceBean
                        }

                        if (deviceBean.nodeId != null) {
                            NortazoManager.allDeviceByNodeID[deviceBean.nodeId.uppercase()] =
                                deviceBean
                        }

                    }

                    // A gateway counts only when both the Wi-Fi gateway product and the BLE
                    // product are present in this home.
                    NortazoManager.isHaveGateway = isHaveGatewayWifi && isHaveGatewayBle

                    //定位时间较新的网关
                    if (gateways.size > 1) {
                        var lastKey = ""
                        for (s in gateways.keys) {
                            if (lastKey.isEmpty()) {
                                lastKey = s
                                continue
                            }

                            if (gateways[lastKey]!! < gateways[s]!!) {
                                lastKey = s
                            }
                        }
                        NortazoManager.gatewayBean = NortazoManager.allDeviceByID[lastKey]
                        NortazoManager.isHaveGateway = true
                        NortazoManager.isOnline = NortazoManager.gatewayBean.isOnline
                    }


                    for (groupBean in bean.groupList) {

                        // An empty group of category "1110" whose localId is not "C000" is passed
                        // to HomeActivity.delGroup. It is still added to the caches below in the
                        // same pass.
                        if (groupBean.category.equals("1110")) {

                            if (groupBean.localId.uppercase() != "C000" && (groupBean.deviceBeans == null || groupBean.deviceBeans.size == 0)) {
                                HomeActivity.delGroup(groupBean)
                            }

                        }



                        // localId is left-padded with zeros to at least 4 characters and then
                        // lowercased, so "a1f" is stored under "0a1f". allGroupByName keeps only
                        // the last group seen for each name.
                        var localId = groupBean.localId
                        while (localId.length < 4) {
                            localId = "0$localId"
                        }
                        NortazoManager.allGroups[localId.lowercase()] = groupBean
                        NortazoManager.allGroupById[groupBean.id] = groupBean
                        NortazoManager.allGroupByName[groupBean.name] = groupBean
                    }


                    // The scene sync waits for subordination when a gateway with a device id
                    // exists. If subordination fails, onFail is reported and the scenes are not
                    // queried.
                    if (NortazoManager.isHaveGateway && NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.getDevId() != null) {

                        SubordinationManager().startSubordination(bean,
                            object : SubordinationListener {
                                override fun onSuccess() {
                                    Log.e(TAG, "把设备挂到网关下成功")
                                    syncSceneList()
                                }

                                override fun onFail(errorCode: String?, msg: String?) {
                                    Log.e(TAG, "把设备挂到网关下失败， msg = $msg")
                                    listener?.onFail(SyncState.StateSubordinationFail, msg ?: "")

                                    reorder()
                                }
                            })
                    } else {
                        syncSceneList()
                    }


                    // These run in the same callback right after the subordination or scene step
                    // is started, without waiting for that step's result.
                    HomeActivity.gatewayListener()

                    HomeActivity.registerSubDeviceListener()
                }

                override fun onError(errorCode: String, errorMsg: String) {
                    listener?.onFail(SyncState.StateQueryHomeFail, errorMsg)
                }
            }
        )
    }

    internal fun syncSceneList() {
        // Returns without calling the listener when no positive home id is set.
        if (NortazoManager.homeID <= 0) {
            return
        }
        NortazoManager.getInstance(App.get().applicationContext)
            .querySceneList(NortazoManager.homeID, object :
                ITuyaResultCallback<List<SceneBean>> {
                override fun onError(errorCode: String, errorMessage: String) {
                    listener?.onFail(SyncState.StateQuerySceneFail, errorMessage)
                    reorder()
                }

                override fun onSuccess(result: List<SceneBean>) {
                    // Success is reported after the scene caches are rebuilt. Both maps are
                    // replaced with new empty ones so that removed scenes disappear.
                    NortazoManager.allScenes = mutableMapOf()
                    NortazoManager.allScenesByName = mutableMapOf()
                    if (result.isNotEmpty()) {

                        Log.e("allScenesByName", "size is ${result.size}")


                        for (sceneBean in result) {
                            // Scenes without an id are skipped entirely.
                            sceneBean.id ?: continue
                            var needAddToAllScenes = false
                            // A scene with no actions is handed to HomeActivity.delScene and kept
                            // out of both maps. If two scenes share a name, the later one replaces
                            // the earlier in allScenesByName.
                            if (sceneBean.actions != null && sceneBean.actions.size > 0) {
                                NortazoManager.allScenes[sceneBean.id] = sceneBean
                                needAddToAllScenes = true
                            }else {
                                HomeActivity.delScene(sceneBean)
                            }
                            if (sceneBean.name != null && needAddToAllScenes
                            ) {
                                NortazoManager.allScenesByName[sceneBean.name] =
                                    sceneBean
                            }
                        }
                    }
                    // Success is reported even for an empty scene list, and the sort runs after
                    // the listener is notified.
                    listener?.onSuccess()
                    reorder()
                }
            })
    }

}
