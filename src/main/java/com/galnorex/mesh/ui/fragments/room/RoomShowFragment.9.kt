package com.galnorex.mesh.ui.fragments.room

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.R
import com.calterex.csrmeshdemo2.api.GroupModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.remove.room.RoomRemoveDeviceManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.RemoteImageView
import com.galnorex.mesh.view.RoomCustomView
import com.galnorex.mesh.view.bottompop.FanControlPop
import com.squareup.otto.Subscribe
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.bean.DeviceBean
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RoomShowFragment: NestLazyFragment() {

    private val TAG = javaClass.simpleName

    /**
     * This list and roomDeviceImageView are parallel, so every removal must take the same index
     * from both.
     */
    val roomDeviceEntitys = ArrayList<DeviceEntity>()
    private val roomDeviceImageView = ArrayList<RemoteImageView>()
    /**
     * The value -1 means no device has been clicked yet.
     */
    private var clickIndex = -1

    private var deleteRequestId = 0
    private var progressDialog: DialogMaterial? = null
    private var disposable: Disposable? = null
    private var roomEntity: RoomEntity? = null

    private var funControlDialog: FanControlPop? = null
    private var currentDeviceEntity: DeviceEntity? = null

    private fun clickDeleteLogic() {
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return
        }
        roomEntity?.let {
            showProgress()
            val deviceEntity = roomDeviceEntitys[getClickIndex()]
            Log.e(TAG, "点击删除clickIndex=${getClickIndex()}, deviceName = ${deviceEntity.name}")
            RoomRemoveDeviceManager.getInstance().removeDeviceFromRoom(deviceEntity, it, object: OperationListener{
                override fun onSuccess() {
                    activity?.runOnUiThread {
                        Log.e(TAG, "删除Room设备成功")
                        RxBus.get().send(RxEvents.DeviceReLoadData())
                        hideProgress()
                        // The view is taken before the entity, at the same index, so both lists
                        // stay aligned.
                        val remoteImageView = roomDeviceImageView.removeAt(getClickIndex())
                        roomDeviceEntitys.removeAt(getClickIndex())
                        this@RoomShowFragment.requireView().findViewById<RoomCustomView>(R.id.customView).removeView(remoteImageView)
                    }
                }

                override fun onFail(code: String, msg: String) {
                    activity?.runOnUiThread {
                        hideProgress()
                        Log.e(TAG, "删除设备失败msg = $msg")
                        deleteDeviceFailed()
                    }
                }

            })
        }
    }

    fun deleteConfirm(force: Boolean){
        roomEntity?.let {
            showProgress()
            createTimeOut()
            val deviceEntity = roomDeviceEntitys[getClickIndex()]
            val dataList = deviceEntity.groupIndexBeans
            // Stays 0 if no entry belongs to this room; otherwise the last matching entry wins.
            var groupIndex = 0
            dataList.forEach{ item ->
                if(item.groupId == it.rid && item.belong == 1){
                    groupIndex = item.groupIndex
                }
            }
            // The returned request id is kept so the setModelGroupId response can be matched to
            // this delete in onEvent.
            setDeleteRequestId(GroupModel.setModelGroupIdReal(deviceEntity.hardwareId, 255, groupIndex, 0, 0))
        }
    }

    private fun removeDeviceFromRoom(rid: String, deviceEntity: DeviceEntity) {
        var groupNodeId = rid
        while (groupNodeId.length < 4) {
            groupNodeId = "0$groupNodeId"
        }
        // Group ids are stored as four-character keys, so the room id is left-padded with zeros
        // first: "12" becomes "0012", while "12345" is left as it is.
        val groupBean = NortazoManager.allGroups[groupNodeId]
        val deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
        if (groupBean == null || deviceBean == null) {
            cancelTimeout()
            hideProgress()
            ToastUtils.showToast(com.galnorex.ble.R.string.fail)
            return
        }

        NortazoManager.getInstance(context).removeDeviceFromGroup(groupBean.id, deviceBean.devId, object:
            IResultCallback {
            override fun onSuccess() {
                this@RoomShowFragment.cancelTimeout()
                this@RoomShowFragment.deleteDevice()
            }

            override fun onError(errorCode: String, error: String) {
                this@RoomShowFragment.cancelTimeout()
                this@RoomShowFragment.hideProgress()
                this@RoomShowFragment.deleteDeviceFailed()
            }
        })
    }

    fun deleteDeviceFailed() {
        val dialog = ConfirmDialog(requireContext())
        dialog.show()
        dialog.setConfirmTitle(getString(com.galnorex.ble.R.string.device_delete_fail))
        dialog.setCancel(com.galnorex.ble.R.string.cancel)
        dialog.setOk(com.galnorex.ble.R.string.delete)
        // A retry only runs the local cleanup in deleteDevice. No new mesh or cloud request is
        // sent.
        dialog.setOkListener {
            deleteDevice()
        }
    }

    private fun showProgress() {
        // An open dialog is dismissed before a new one is made, so dialogs never stack.
        if(this.progressDialog != null && this.progressDialog!!.isShowing){
            this.progressDialog!!.dismiss()
        }

        this.progressDialog = DialogMaterial(this.activity, getString(com.galnorex.ble.R.string.deleting_device), null)


        val message = TextView(this.activity)
        message.setText(com.galnorex.ble.R.string.resetting_device)
        this.progressDialog?.setBodyView(message)
        // The dialog cannot be cancelled, so it stays up until hideProgress is called on success
        // or failure.
        this.progressDialog?.setCancelable(false)
        this.progressDialog?.setShowProgress(true)
        this.progressDialog?.setCanceledOnTouchOutside(false)

        this.progressDialog?.show()
    }

    private fun hideProgress() {
        if(this.progressDialog != null && this.progressDialog!!.isShowing){
            this.progressDialog!!.dismiss()
        }
    }

    fun deleteDevice(){
        this.roomEntity?.let {
            val deviceEntity = roomDeviceEntitys[getClickIndex()]
            // The record is saved with this room's group index removed, and the clicked device is
            // dropped from the list once the save returns.
            val deviceEntity2 = LUtils.processDelLocalGroupRoomIndex(it.rid, deviceEntity)
            val disposable = DeviceRepository.getInstance()
                .update(deviceEntity2)
                .compose(RxGenericHelper.subIoObMain())
                .subscribeOn(Schedulers.io())
                .subscribe { de ->
                    val deviceEntityTemp = de as DeviceEntity
                    // The matching image view is removed at the same index in saveDeviceProperty.
                    roomDeviceEntitys.removeAt(clickIndex)
                    saveDeviceProperty(deviceEntityTemp)

                    // Saving the room runs off the main thread so the callback is not blocked.
                    Thread{
                        saveRoomProperty(it, false)
                    }.start()
                }
            addDispose(disposable)
        }
    }

    fun saveDeviceProperty(deviceEntity: DeviceEntity?){
        var deviceBean: DeviceBean? = null
        if (NortazoManager.allDeviceByNodeID != null && deviceEntity != null) {
            deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
        }
        // The remark property is only pushed when the Nortazo device is known and has a mac. The
        // view is removed either way.
        if (deviceBean != null && deviceBean.mac != null && deviceEntity != null) {
            //保存到kastaManager
            val properties = NortazoBeanTuyaBuilder.builderDevice(deviceEntity)
            val deviceInfo: MutableMap<String, Any> = LinkedHashMap()
            deviceInfo["bizType"] = 0
            deviceInfo["devId"] = deviceBean.devId
            deviceInfo["code"] = "remark"
            deviceInfo["value"] = properties
            NortazoManager.getInstance(App.get().applicationContext).saveProperty(deviceInfo, SaveDeviceProperty())
        }
        closeTimeout()
        val imageView = roomDeviceImageView.removeAt(clickIndex)
        this.requireView().
        findViewById<RoomCustomView>(R.id.customView).removeView(imageView)
        hideProgress()
    }

    @Subscribe
    fun onEvent(event: MeshResponseEvent){
        val bundle = event.data
        when(event.what){
            MeshResponseEvent.ResponseEvent.handleNotification ->{
                val deviceId = bundle.getInt("DeviceIdSrc")
                // Notifications from other devices are ignored, so only the device whose fan panel
                // is open gets updated.
                if(this.currentDeviceEntity != null && deviceId == this.currentDeviceEntity?.hardwareId){
                    this.fanControlPowerState(bundle)
                }
            }

            MeshResponseEvent.ResponseEvent.setModelGroupId -> {
                // The clicked index may be unset (-1) or stale after an earlier removal, so
                // out-of-range values are ignored.
                if(this.clickIndex < 0 || this.clickIndex > this.roomDeviceEntitys.size -1){
                    return
                }
                val data = this.roomDeviceEntitys[this.clickIndex]
                val groupId = event.data.getInt("GroupID")
                val deviceId = event.data.getInt("DeviceIdSrc")
                val rId = event.data.getInt("INTERNALREQUESTID", -1)
                println("rId:$rId reuqestId:${this.deleteRequestId}")
                // Only a positive stored id that equals the response id, for the same hardware id
                // as the clicked device, counts as this delete finishing. The default of 0 means
                // no delete is pending.
                if(this.deleteRequestId > 0 && rId > 0 && this.deleteRequestId == rId && data.hardwareId == deviceId) {
                    cancelTimeout()
                    deleteDevice()
                }
            }
            MeshResponseEvent.ResponseEvent.seventyThree ->{
                totalResponse(event)
            }
        }
    }

    private fun fanControlStateMsg(data: Bundle){
        var fanStrength = 0
        var fanSwitch = false
        var lightSwitch = false

        // byte 2: fan on flag, byte 3: fan level, byte 4: light on flag
        data.getByteArray("DatagramOctets")?.let {
            // Only bytes 2 to 4 are read, but the packet must be longer than 5 bytes to be used at
            // all.
            if(it.size > 5) {
                if (it[2].toInt() == 1) {
                    // Fan level bytes 0, 1 and 2 map to strengths 1, 2 and 3. Any other level
                    // leaves the fan counted as off, even though the on flag is set.
                    if(it[3].toInt() == 0){
                        fanStrength = 1
                        fanSwitch = true
                    }else if(it[3].toInt() == 1){
                        fanSwitch = true
                        fanStrength = 2
                    }else if(it[3].toInt() == 2){
                        fanSwitch = true
                        fanStrength = 3
                    }
                } else {
                    fanSwitch = false
                    fanStrength = 0
                }

                lightSwitch = it[4].toInt() == 1
            }
        }

        val deviceIdSrc: Int = data.getInt("DeviceIdSrc")
        // The device counts as powered while either the fan or the light is on.
        val onoff = fanSwitch || lightSwitch

        val deviceBean = this.currentDeviceEntity
        if (onoff) {
            deviceBean?.power = 1
        } else {
            deviceBean?.power = 0
        }

        if (deviceBean != null &&
            deviceBean.hardwareId == deviceIdSrc &&
            ProductType.FAN == ProductType.getByName(deviceBean.hardwareName)) {
            deviceBean.lampSwitch = lightSwitch
            deviceBean.fanSwitch = fanSwitch
            // The last strength is only updated while the fan runs, so the level from before it
            // was turned off is kept.
            if(fanSwitch){
                deviceBean.fanLastSwitch = fanStrength
            }
            activity?.runOnUiThread {
                funControlDialog?.observeDeviceUpdates(deviceBean)
            }
            val disposable1: Disposable = DeviceRepository.getInstance()
                .update(deviceBean)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(
                    io.reactivex.functions.Consumer {
                        refreshPowerState()
                    }
                )
            addDispose(disposable1)
        }
    }

}
