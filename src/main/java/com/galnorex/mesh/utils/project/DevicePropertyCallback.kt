/*
 * Turns one device's property result into a NortazoDevice entry and then starts the next step of a
 * sync chain kept in SyncTYUtils. The entry goes into utils.nortazoDataBean.device. It is built
 * from a JSON "remark" inside the result, or from the cloud DeviceBean's mac, name and hex nodeId
 * when no usable remark exists. The chain then takes the head of utils.deviceList, groupList or
 * sceneList, in that order, with removeAt(0). Each item is handled as its own request, so the
 * lists are used up one element at a time, and starHome runs once all of them are empty.
 */
package com.galnorex.mesh.utils.project

import android.util.Log

import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.alibaba.fastjson.JSON
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.sdk.bean.DeviceBean

class DevicePropertyCallback(private val currentDeviceBean: DeviceBean, private val utils: SyncTYUtils): DeviceCallBack() {
    /**
     * A non-success code adds no device, but the chain below still moves on, so one failed device
     * does not stop the sync.
     */
    override fun didGetProperty(errorCode: NortazoCode, result: Any?) {
        if (errorCode == NortazoCode.NORTAZO_SUCCESS) {
            Log.e("getDeviceProperty","获取成功")
            // Any exception inside this block is logged and the device is left out, for example a
            // nodeId that is not valid hex. The chain step after the catch still runs.
            try {
                var list : MutableMap<String,Any?> = mutableMapOf()
                // The result is parsed only when its text contains "appearanceShortname".
                // Otherwise only a product id equal to "awpf6wip" gets a default entry, and every
                // other device is skipped.
                if (result != null && result.toString().contains("appearanceShortname")){
                    list = JSON.parseObject(result as String?, MutableMap::class.java) as MutableMap<String, Any?>
                    // In these cases the remark is ignored and only the cloud fields are copied.
                    // When nodeId is null, deviceId keeps the default of NortazoDevice.
                    if (currentDeviceBean.productId == null || currentDeviceBean.productId.equals("3sqq8siv") || currentDeviceBean.nodeId == null){
                        val deviceBen = NortazoDataBean.NortazoDevice()
                        deviceBen.mac = LUtils.getMacFormCloud(currentDeviceBean.mac)
                        deviceBen.name = currentDeviceBean.name
                        if (currentDeviceBean.nodeId != null) {
                            // nodeId is read as base 16, so "1A" gives deviceId 26.
                            val id = Integer.valueOf(currentDeviceBean.nodeId, 16)
                            deviceBen.deviceId = id
                        }
                        utils.nortazoDataBean.device.add(deviceBen)
                        Log.e("getDeviceProperty","获取设备属性失败，取基本属性值:"+currentDeviceBean.name)
                    }else{
                        // The "remark" value is itself a JSON string of a NortazoDevice. Its mac
                        // is always replaced by the cloud mac, and its name is replaced only when
                        // the cloud name is non-empty.
                        if (list.size > 0 && list["remark"] != null){
                            val bean = JSON.parseObject(list["remark"] as String?, NortazoDataBean.NortazoDevice::class.java)
                            if (bean != null){
                                bean.mac = LUtils.getMacFormCloud(currentDeviceBean.mac)
                                if (currentDeviceBean.name != null && currentDeviceBean.name.length > 0){
                                    bean.name = currentDeviceBean.name
                                }
                                utils.nortazoDataBean.device.add(bean)
                                Log.e("getDeviceProperty","获取"+bean.appearanceShortname+"属性完成")
                            }else{
                                val kastnull= null as NortazoDataBean.NortazoDevice?
                                Log.e("getDeviceProperty","获取"+ kastnull +"属性解析JSON出错")
                                val deviceBen = NortazoDataBean.NortazoDevice()
                                deviceBen.mac = LUtils.getMacFormCloud(currentDeviceBean.mac)
                                deviceBen.name = currentDeviceBean.name
                                val id = Integer.valueOf(currentDeviceBean.nodeId, 16)
                                deviceBen.deviceId = id
                                utils.nortazoDataBean.device.add(deviceBen)
                            }
                        } else{
                            val deviceBen = NortazoDataBean.NortazoDevice()
                            deviceBen.mac =  LUtils.getMacFormCloud(currentDeviceBean.mac)
                            deviceBen.name = currentDeviceBean.name
                            val id = Integer.valueOf(currentDeviceBean.nodeId, 16)
                            deviceBen.deviceId = id
                            utils.nortazoDataBean.device.add(deviceBen)
                            Log.e("getDeviceProperty","获取网关属性完成")
                        }
                    }
                }else{
                    if (currentDeviceBean.productId != null && currentDeviceBean.productId.equals("awpf6wip")) {
                        val deviceBen = NortazoDataBean.NortazoDevice()
                        deviceBen.mac = LUtils.getMacFormCloud(currentDeviceBean.mac)
                        deviceBen.name = currentDeviceBean.name
                        deviceBen.appearanceShortname = "CCGW"
                        deviceBen.icon = "Gateway"
                        val id = Integer.valueOf(currentDeviceBean.nodeId, 16)
                        deviceBen.deviceId = id
                        utils.nortazoDataBean.device.add(deviceBen)
                        Log.e("getDeviceProperty","获取设备属性失败，取网关蓝牙基本属性值:"+currentDeviceBean.name)
                    }
                }
            } catch (e: Exception) {
                Log.e("获取属性异常","msg = "+e.message)
            }
        }
        // Devices are handled before groups, groups before scenes, and starHome comes last.
        if (utils.deviceList!= null && utils.deviceList.size > 0){
            utils.getDeviceProperty(utils.deviceList.removeAt(0))
        }else if (utils.groupList != null && utils.groupList.size > 0){
            val groupBean = utils.groupList.removeAt(0)
            // A group goes to getRoomProperty only when its category is "2220" and its localId is
            // not "C000", compared without regard to case. Every other group goes to
            // getGroupProperty.
            if (groupBean.category.equals("2220") && !groupBean.localId.toUpperCase().equals("C000")) {
                utils.getRoomProperty(groupBean)
            } else if (groupBean.category.equals("1110") && !groupBean.localId.toUpperCase().equals("C000")) {
                utils.getGroupProperty(groupBean)
            }else{
                utils.getGroupProperty(groupBean)
            }
        }else if (utils.sceneList != null && utils.sceneList.size > 0){
            // If syncSceneBean throws, the scenes still in the list are skipped and the sync goes
            // straight to starHome.
            try {
                utils.syncSceneBean(utils.sceneList.removeAt(0))
            } catch (e: Exception) {
                utils.starHome()
            }
        }else {
            utils.starHome()
        }
    }
}
