/*
 * Reacts to the end of a device operation for TimerEditNewFragment, and success and error are
 * handled the same way. When the fragment's groupAdd is null, the bean's DeviceEntity is saved
 * through DeviceRepository.createOrUpdate, and uploadDatebase runs once that save ends, whether it
 * succeeded or failed. The save's subscription is handed to addDispose. When groupAdd is set,
 * deviceOperateComplete is called instead.
 */
package com.galnorex.mesh.ui.fragments.timer

import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.galnorex.mesh.bean.scene.TimerEditItemUiBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper

/**
 * 上传数据库监听
 */
class UploadDatabaseCallBack (private val fragment: TimerEditNewFragment, private val bean: TimerEditItemUiBean) : DeviceCallBack(){
    override fun onSuccess() {
        if (fragment.groupAdd == null){
            DeviceRepository.getInstance().createOrUpdate(bean.deviceEntity).compose(RxGenericHelper.subIoObMain<DeviceEntity>()).subscribe( {
                fragment.uploadDatebase()
            }, {
                fragment.uploadDatebase()
            }).let {
                fragment.addDispose(it)
            }
        }else{
            fragment.deviceOperateComplete()
        }
    }

    override fun onError(error: String) {
        // This follows the same path as onSuccess and ignores the error text, so a failed device
        // operation still saves the entity and continues the upload.
        if (fragment.groupAdd == null){
            DeviceRepository.getInstance().createOrUpdate(bean.deviceEntity).compose(RxGenericHelper.subIoObMain<DeviceEntity>()).subscribe( {
                fragment.uploadDatebase()
            }, {
                fragment.uploadDatebase()
            }).let {
                fragment.addDispose(it)
            }
        }else{
            fragment.deviceOperateComplete()
        }
    }
}
