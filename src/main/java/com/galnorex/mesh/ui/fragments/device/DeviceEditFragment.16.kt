package com.galnorex.mesh.ui.fragments.device

import android.util.Log
import android.widget.TextView

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.Constants
import com.calterex.csrmeshdemo2.api.Association
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.manager.ScheduleDeleteManager
import com.galnorex.mesh.managers.manager.TimerDeleteManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.remove.device.DeviceRemoveManger
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.ui.activitys.HomeActivity
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.tuya.smart.sdk.bean.DeviceBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

// This file shows one part of the DeviceEditFragment class: the delete, leave and unbind flows,
// the delete and scan-timeout dialogs, and the curtain timeout handling. The members it uses
// but that are declared in other parts are listed here:
//   fun showLoadingProgressDialog()
//   fun dismissProgressDialog()
//   fun deleteConfirm(force: Boolean)
//   fun resetHandlerKeepDelete()
//   fun closeTimeout()
//   class RemoteAction
class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    val TAG = javaClass.simpleName

    companion object {

        @JvmStatic
        fun newInstance(deviceEntity: DeviceEditUiBean): DeviceEditFragment {
            val fragment = DeviceEditFragment()
            // The bean is set before the fragment is attached, so every flow here reads it from
            // this field.
            fragment.deviceEditUiBean = deviceEntity
            return fragment
        }
    }

    private var disposable: Disposable? = null

    private fun deleteTimerAndSchedule() {
        val timer = TimerDeleteManager(activity)
        val schedule = ScheduleDeleteManager(activity)

        // The steps run strictly in order: mesh timers, then mesh schedules, then device removal.
        // A failure at either step only logs, so the device is removed only after both deletions
        // succeed.
        timer.startDeleteMeshTimer(object : UploadListener {
            override fun onSuccess() {
                Log.e(TAG, "deleteMeshTimer success")
                schedule.startDeleteMeshSchedule(object : UploadListener {
                    override fun onSuccess() {
                        Log.e(TAG, "deleteMeshSchedule success")
                        deleteNormalDeviceLogic()
                    }

                    override fun onFail(msg: String?) {
                        Log.e(TAG, "deleteMeshSchedule success")
                    }
                })
            }

            override fun onFail(msg: String?) {
                Log.e(TAG, "deleteMeshTimer error")
            }

        })
    }


    private fun onTimerScheduleListLoaded(isTimerOver: Boolean, context: DeviceEditFragment?, it: List<*>?) {
            // True when isTimerOver is set or the loaded list is non-empty. The `it!!` is only
            // evaluated when isTimerOver is false. Example: isTimerOver = false with an empty list
            // gives false, so the plain double-check title is shown.
            var isExistTimerSchedule=!(!isTimerOver && it!!.size <= 0)
            val dialog = ConfirmDialog(context?.context)
            dialog.show()
        if (isExistTimerSchedule){
            dialog.setConfirmTitle(R.string.dialog_title_dele_gateway_will_del_timer)
        }else{
            dialog.setConfirmTitle(R.string.delete_device_double_check)
        }
            dialog.setOk(R.string.dialog_action_yes_delete)
            dialog.setCancel(R.string.dialog_action_cancel)
            dialog.setOkListener {
                showLoadingProgressDialog()
                deleteTimerAndSchedule()
            }
            dialog.setCancelListener {
                dismissProgressDialog()
            }
        }
    private fun deleteNormalDeviceLogic() {
        // Both dialogs use the same progressDialog field, and the deleting dialog is shown on the
        // UI thread.
        showDeletingDialog()
        dismissProgressDialog()
        DeviceRemoveManger().remove(deviceEditUiBean.deviceEntity, object : OperationListener {
            override fun onSuccess() {
                Log.e(TAG, "删除" + deviceEditUiBean.deviceEntity.name + "成功")
                dismissProgressDialog()
                HomeActivity.loadTYData()
                closeTimeout()
                pop()
            }

            override fun onFail(code: String, msg: String) {
                Log.e(TAG, "删除" + deviceEditUiBean.deviceEntity.name + "失败:" + msg)
                dismissDeletingDialog()
                ToastUtils.showToast(R.string.toast_delete_fail)
            }
        })
    }

    private fun deleteGatewayLogic() {
        showDeletingDialog()
        dismissProgressDialog()
        DeviceRemoveManger().removeGateway(deviceEditUiBean.deviceEntity, object : OperationListener {
            override fun onSuccess() {
                Log.e(TAG, "删除网关成功")
                // With the bean cleared, a later deleteGateway call goes to leaveDeviceFromMesh.
                NortazoManager.gatewayBean = null
                dismissProgressDialog()
                HomeActivity.loadTYData()
                closeTimeout()
                pop()
            }

            override fun onFail(code: String, msg: String) {
                Log.e(TAG, "删除网关失败" + msg)
                dismissDeletingDialog()
                ToastUtils.showToast(R.string.toast_delete_fail)
            }
        })
    }

    /**
     * Three routes. With a gateway bean and both ids present: unbind from the gateway, then leave
     * the mesh, then unbind from the home. With a gateway bean but a missing id: only the local
     * record is deleted. Without a gateway bean: go straight to leaving the mesh.
     */
    fun deleteGateway() {
        if (NortazoManager.gatewayBean != null) {
            if (tyDevice!=null &&tyDevice?.devId!=null && NortazoManager.gatewayBean.getDevId()!=null) {
                unbindDeviceFromGateway()
                dismissProgressDialog()
            } else {
                HomeActivity.loadTYData()
                // The entity delete and the clearEmpty calls all run on the io thread.
                // closeTimeout and pop run on the main thread only after the delete emits.
                val disposable = DeviceRepository.getInstance()
                        .delete(deviceEditUiBean.deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .doOnNext {
                            dismissProgressDialog()
                            GroupRepository.getInstance().clearEmpty()
                            SceneRepository.getInstance().clearEmpty()
                            TimerRepository.getInstance().clearEmpty()
                            ScheduleRepository.getInstance().clearEmpty()
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            closeTimeout()
                            pop()
                        }
                addDispose(disposable)
            }
        } else {
            leaveDeviceFromMesh()
        }
    }

    fun deleteDevice() {
        Log.e("deleteDevice","DeviceName:"+tyDevice?.name+"  devId:"+tyDevice?.devId)
        // The flag is set before removal starts, so it stays set even if removal then fails.
        isDeleted=true
        resetHandlerKeepDelete()
        deleteNormalDeviceLogic()
    }



    private fun unbindDeviceFromGateway() {
        val devMap = mutableMapOf<String, Any>()
        devMap["meshId"] = NortazoManager.gatewayBean.devId
        devMap["devId"] = tyDevice!!.devId
        NortazoManager.getInstance(context).unbindDeviceFromGateway(devMap, object : DeviceCallBack() {
            // The error code is only logged, and leaving the mesh proceeds whatever it is.
            override fun didUnbindDevice(errorCode: NortazoCode) {
                Log.e("deleteDevice","unbindDeviceFromGateway:"+errorCode)
              leaveDeviceFromMesh()
            }
        })
    }
    fun leaveDeviceFromMesh() {
        // Without a cloud device id, no cloud call is made and only the local record is deleted.
        if (tyDevice!=null &&tyDevice!!.devId!=null){
            val devMap = mutableMapOf<String, Any>()
            devMap["meshId"] = NortazoManager.sigMeshBean.meshId
            devMap["devId"] = tyDevice!!.devId
            NortazoManager.getInstance(context).leaveDeviceFromMesh(devMap, object : DeviceCallBack() {
                // The next step proceeds whatever the error code is, as in the gateway unbind.
                override fun didUnbindDevice(errorCode: NortazoCode) {

                    Log.e("deleteDevice","leaveDeviceFromMesh:"+errorCode)
                    unBindDeviceToHome()
                }
            })
        }else{
            HomeActivity.loadTYData()
            val disposable = DeviceRepository.getInstance()
                    .delete(deviceEditUiBean.deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        GroupRepository.getInstance().clearEmpty()
                        SceneRepository.getInstance().clearEmpty()
                        TimerRepository.getInstance().clearEmpty()
                        ScheduleRepository.getInstance().clearEmpty()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        closeTimeout()
                        pop()
                    }
            addDispose(disposable)
        }
    }

    private fun unBindDeviceToHome() {
        // Only gateway hardware with a bound gateway bean is removed from Tuya. Every other device
        // goes straight to the local delete.
        if (PopType.GATEWAY == PopType.getByName(deviceEditUiBean.deviceEntity?.hardwareName) &&NortazoManager.gatewayBean!=null) {
            NortazoManager.getInstance(context).removeDeviceFromTuya(NortazoManager.gatewayBean, object : DeviceCallBack() {
                override fun didUnbindDevice(errorCode: NortazoCode) {
                    Log.e("deleteDevice","removeDeviceFromTuya:"+errorCode)

                    // Clearing both gateway flags makes later delete flows take the no-gateway
                    // route.
                    NortazoManager.gatewayBean=null
                    NortazoManager.isHaveGateway=false
                    HomeActivity.loadTYData()
                   val disposable=DeviceRepository.getInstance()
                            .delete(deviceEditUiBean.deviceEntity)
                            .subscribeOn(Schedulers.io())
                            .doOnNext {
                                GroupRepository.getInstance().clearEmpty()
                                SceneRepository.getInstance().clearEmpty()
                                TimerRepository.getInstance().clearEmpty()
                                ScheduleRepository.getInstance().clearEmpty()
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                closeTimeout()
                                pop()
                            }
                   addDispose(disposable)
                }
            })
        } else {
                HomeActivity.loadTYData()
                val disposable=DeviceRepository.getInstance()
                        .delete(deviceEditUiBean.deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .doOnNext {
                            GroupRepository.getInstance().clearEmpty()
                            SceneRepository.getInstance().clearEmpty()
                            TimerRepository.getInstance().clearEmpty()
                            ScheduleRepository.getInstance().clearEmpty()
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            closeTimeout()
                            pop()
                        }
                addDispose(disposable)



           }
    }

    private fun showDeletingDialog() {
        // This is posted to the UI thread because it is also called from removal callbacks. When
        // the fragment has no activity, nothing is shown.
        activity?.runOnUiThread {
            // Any dialog already in this field is dismissed before the field is replaced, so it is
            // not left on screen without a reference.
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
            progressDialog = DialogMaterial(
                activity,
                getString(R.string.deleting_device), null)
            val bodyTv = TextView(activity)
            bodyTv.setText(R.string.resetting_device)
            progressDialog?.setBodyView(bodyTv)
            progressDialog?.setCancelable(false)
            progressDialog?.setShowProgress(true)
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.show()
        }
    }

    private fun dismissDeletingDialog() {
        // This is a no-op when no dialog exists or it is already hidden, so calling it twice is
        // harmless.
        activity?.runOnUiThread {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }

        }
    }

    private fun startCheckingScanInfo() {
        // Discovery starts on subscribe. If this is not disposed within 30 seconds, the expected
        // hash and MAC are reset, discovery stops and a forced delete confirmation follows.
        // Disposing earlier cancels that forced path.
        timeoutDisposable = Observable.create<String> {
            Association.discoverDevices(true)
            it.onNext("discoverDevices")
        }.delay(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // These are reset before the forced confirmation, so a scan result arriving late
                // cannot match the old hash or MAC.
                mHashExpected = Constants.INVALID_VALUE
                mMac = ""
                stopCheckingScanInfo()
                dismissDeletingDialog()
                deleteConfirm(true)
            }
        if (timeoutDisposable != null) {
            addDispose(timeoutDisposable!!)
        }
    }

    private fun stopCheckingScanInfo() {
        Association.discoverDevices(false)
    }

    //获得设备信息
    private var tyDevice: DeviceBean? = null


    //data
    var deviceEditUiBean = DeviceEditUiBean()
    private var isDeleted = false
    private var progressDialog: DialogMaterial? = null
    private var mHashExpected = Constants.INVALID_VALUE
    private var mMac = ""
    var currentRemoteAction = 0
    private var timeoutDisposable: Disposable? = null

    //curtain
    private var curtainPop: CurtainPop? = null
    internal var curtainAction: RemoteAction = RemoteAction()

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user must choose between
     * retry and cancel. With no activity, nothing is shown.
     */
    fun curtainTimeOutTop(deviceEntity: DeviceEntity, request: ByteArray) {
        if (activity != null) {
            val dialog = ConfirmDialog(activity)
            dialog.show()
            dialog.setCancelable(false)
            dialog.setConfirmTitle(getString(R.string.cutain_faild))
            dialog.setCancelEnabled(true)
            dialog.setCancel(R.string.dialog_action_cancel)
            dialog.setOk(getString(R.string.dialog_action_try_again))
            dialog.setOkListener {

                // The retry resends the same request bytes to the same hardware id and restarts
                // the curtain timeout.
                DataModel.sendData(deviceEntity.hardwareId, request, false)
                curtainAction.startTimeOut(deviceEntity, request)
            }
            // Cancel also closes the curtain pop when one exists.
            dialog.setCancelListener { if (curtainPop != null) curtainPop!!.dismiss() }
        }
    }




}
