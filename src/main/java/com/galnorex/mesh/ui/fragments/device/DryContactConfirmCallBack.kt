/*
 * After a dry contact confirm succeeds, finds the device bean by node id and, on a new thread,
 * saves the value built from the fragment's current device entity as that bean's "remark"
 * property. The progress dialog is dismissed once the save returns either way, when no bean is
 * found, when the mac or entity is null, or when the confirm call errors, which also shows a
 * toast.
 */
package com.galnorex.mesh.ui.fragments.device

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.tuya.smart.sdk.bean.DeviceBean

class DryContactConfirmCallBack(val fragment: DeviceEditFragment,val deviceEntity: DeviceEntity) : DeviceCallBack(){
    override fun onSuccess() {
        // The key is the node id derived from the constructor entity's did; a missing entry gives
        // null, and then only the dialog is dismissed.
        val bean: DeviceBean? =
            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
        if (bean != null) {
            Thread {
                if (bean != null) {
                    // This local hides the constructor property: the entity checked here is the
                    // one the fragment holds now, which can differ from the one used for the
                    // lookup.
                    var deviceEntity=fragment.deviceEditUiBean.deviceEntity
                    if (bean!!.mac != null && deviceEntity != null) {

                        val s = NortazoBeanTuyaBuilder.builderDevice(fragment.deviceEditUiBean.deviceEntity)
                        // The LinkedHashMap keeps the four keys in insertion order: bizType,
                        // devId, code, then value.
                        val map: MutableMap<String,Any> = LinkedHashMap()
                        map["bizType"] = 0
                        map["devId"] =
                            bean.devId
                        map["code"] = "remark"
                        map["value"] = s

                        NortazoManager.getInstance(App.get().applicationContext)
                            .saveProperty(map, object : DeviceCallBack() {
                                override fun onSuccess() {
                                    fragment.dismissProgressDialog()
                                }

                                override fun onError(error: String) {
                                    fragment.dismissProgressDialog()
                                }
                            })
                    } else {
                        fragment.dismissProgressDialog()
                    }
                }
            }.start()
        }else{
            fragment.dismissProgressDialog()
        }
    }

    override fun onError(error: String) {
        ToastUtils.showToast(error)
        fragment.dismissProgressDialog()
    }
}
