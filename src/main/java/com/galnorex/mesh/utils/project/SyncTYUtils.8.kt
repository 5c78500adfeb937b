package com.galnorex.mesh.utils.project

import android.util.Log
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.App
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.utils.LUtils
import com.tencent.bugly.Bugly
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean

/**
 * Handles starting the home sync, saving device and group properties to the cloud,
 * binding devices to a gateway, and looking up device entities.
 */
class SyncTYUtils {
    private var nortazoDataBean: NortazoDataBean? =null
    var deviceBeans = ArrayList<DeviceBean>()

    fun starHome() {
        Thread {
           paixuData(nortazoDataBean!!)
        }.start()
    }

    /**
     * Returns a new empty DeviceEntity rather than null when the id is unknown or no entity
     * matches.
     */
    fun getDeviceEntityByEntityId(entityId: String, ddList: ArrayList<DeviceEntity>): DeviceEntity {
        var isDeviceEntity = DeviceEntity()
        val deviceBean: DeviceBean? = NortazoManager.allDeviceByID[entityId]
        if (deviceBean != null) {
            for (tempDeviceEntity in ddList) {
                if (tempDeviceEntity != null && deviceBean.nodeId != null)
                    // nodeId is read as hexadecimal, so a nodeId of "1a" matches a did of 26.
                    if (tempDeviceEntity.did == deviceBean.nodeId.toInt(16)) {
                        isDeviceEntity = tempDeviceEntity
                        break
                    }
            }
        }
        return isDeviceEntity
    }

    fun saveDeviceProperty(deviceEntity: DeviceEntity) {
        val deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
        if (deviceBean != null) {
            Thread {
                val dataJson = NortazoBeanTuyaBuilder.builderDevice(deviceEntity)
                val map = LinkedHashMap<String, Any>()
                // Devices use bizType 0 and groups use 1; both store their JSON under the "remark"
                // code.
                map["bizType"] = 0
                map["devId"] = deviceBean.devId
                map["code"] = "remark"
                map["value"] = dataJson
                Log.e(deviceBean.name, dataJson)
                NortazoManager.getInstance(App.get().applicationContext)
                    .saveProperty(map, object : DeviceCallBack {
                        override fun onSuccess() {
                            Log.e("onSuccess", "onSuccess")
                        }

                        override fun onError(s: String) {
                            Log.e("error", s)
                        }
                    })
            }.start()
        }
    }

    fun onCreate() {}
    fun saveGroupProperty(groupEntity: GroupEntity) {
        var currentGroupBean: GroupBean? = null

        if (NortazoManager.homeBean != null) {
            if (NortazoManager.homeBean.groupList != null) {
                for (item in NortazoManager.homeBean.groupList) {
                    // Groups are matched by trimmed name, and the first match wins.
                    if (item.getName().trim() == groupEntity.getName().trim()) {
                        currentGroupBean = item
                        break
                    }
                }
            }
        }

        if (currentGroupBean != null) {
            // Copied into a val so the lambda captures a non-null value that cannot change.
            val finalCurrentGroupBean = currentGroupBean
            Thread(Runnable {
                val dataJson = NortazoBeanTuyaBuilder.builderGroup(groupEntity)
                // Nothing is saved for a group whose builder returns null.
                if (null != dataJson) {
                    val map2 = LinkedHashMap<String,Any>()
                    map2["bizType"] = 1
                    map2["devId"] = finalCurrentGroupBean.id.toString()
                    map2["code"] = "remark"
                    map2["value"] = dataJson
                    Log.e(finalCurrentGroupBean.name, dataJson)

                    NortazoManager.getInstance(App.get().applicationContext).saveProperty(map2, object : DeviceCallBack {
                        override fun onSuccess() {

                        }

                        override fun onError(s: String) {
                        }
                    })
                }
            }).start()
        }
    }



    interface SyncListener {
        fun onFailed()
        fun onSuccessful()
    }

    fun changeBindGatewayFromHome() {
        // Calling this again drops anything still waiting from an earlier run.
        deviceBeans.clear()
        if (NortazoManager.gatewayBean != null && NortazoManager.homeBean != null) {
            if (NortazoManager.homeBean.deviceList != null && NortazoManager.homeBean.deviceList.size > 0) {
                val gatewayId = NortazoManager.gatewayBean.devId
                for (item in NortazoManager.homeBean.deviceList) {
                    val productId = item.productId
                    if (gatewayId != null && productId != null && productId != "3sqq8siv") {
                        // Only devices that already have a parent other than this gateway are
                        // queued; devices with no parent id are skipped.
                        if (item.parentId != null && item.parentId != gatewayId) {
                            deviceBeans.add(item)
                        }
                    }
                }
            }
        }

        if (deviceBeans.size > 0) {
            // Devices are bound one at a time: only the first is started here, and each callback
            // starts the next, so the queue drains in list order.
            val item = deviceBeans.removeAt(0)
            bindDeviceToGateway(item)
        }
    }

    fun bindDeviceToGateway(device: DeviceBean) {

        val nodeIds = arrayOf(device.nodeId)
        val map = java.util.LinkedHashMap<String,Any>()
        map["devId"] = NortazoManager.gatewayBean.devId
        map["gwId"] = NortazoManager.gatewayBean.devId
        map["nodeIds"] = nodeIds
        map["sourceMeshId"] = device.meshId
        // The gateway's devId is also sent as gwId and as the target mesh.
        map["targetMeshId"] = NortazoManager.gatewayBean.devId
        Log.e(
            "",
            "gatewayBean:${NortazoManager.gatewayBean.devId}    sigMeshBean:${NortazoManager.sigMeshBean.meshId}"
        )

        NortazoManager.getInstance(Bugly.applicationContext).subordinationOfDevice(map, object : DeviceCallBack {
            // Once a device is handled, move on to the next queued one
            override fun didBindDevice(errorCode: NortazoCode, any: Any) {
                // The next device is taken whatever errorCode reports, so one failed bind does not
                // stop the rest of the queue.
                if(deviceBeans.size > 0){
                    val tempItem = deviceBeans.removeAt(0)
                    bindDeviceToGateway(tempItem)
                }
            }
        })
    }

}
