package com.galnorex.mesh.ui.fragments.device

import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.managers.control.multiview.MultiViewConfigDeviceManager
import com.galnorex.mesh.managers.control.multiview.listener.OperationMultiViewConfigDeviceListener
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfigFailWithHelpLeftRightDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import io.reactivex.disposables.Disposable
import java.util.HashSet
import java.util.Locale

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    private val TAG = javaClass.simpleName
    private val deviceEditUiBean = DeviceEditUiBean()
    private var initDeviceName: String? = null
    private var initFanIsLamp: Boolean = false
    private var initDryType: Int = 0


    // choose multi-view config settings
    private var multiViewSettingMap: HashSet<Int>? = null


    private var syncMultiViewDialog: ProgressTipDialog? = null

    private fun clickMultiViewSave() {
        showMultiViewSaveAndSyncDialog()
    }

    private fun showMultiViewSaveAndSyncDialog() {
        // If the fragment is detached, activity is null and no dialog is shown.
        activity?.runOnUiThread {
            val multiViewDialog = ConfirmDialog(context)
            multiViewDialog.show()
            multiViewDialog.setConfirmTitle(getString(R.string.dialog_title_multi_view_save_sync))
            multiViewDialog.setOk(R.string.dialog_action_save)
            multiViewDialog.setOnItemListener(MultiViewSaveItemListener(this))
        }
    }

    /**
     * process multiview save
     */
    internal fun processMultiViewSaveSettings() {
        showMultiViewSyncProgressDialog()
        MultiViewConfigDeviceManager()
            .startConfig(multiViewSettingMap, deviceEditUiBean.deviceEntity,
                object : OperationMultiViewConfigDeviceListener {
                // Per-config success has no UI of its own; onResult reports the outcome for all
                // configs together.
                override fun onSuccessProgress(configId: Int) {

                }

                // A single failed config only shows a toast and a log entry. The progress dialog
                // stays open until onResult.
                override fun onFailProgress(configId: Int, msg: String?) {
                    Toast.makeText(this@DeviceEditFragment.context, msg, Toast.LENGTH_LONG).show()
                    Log.e(TAG, "配置MultiView失败：$msg")
                }

                // Even one failed config id shows the fail dialog; only an empty failList shows
                // the success dialog. The progress dialog is dismissed first in both cases.
                override fun onResult(successList: MutableList<Int>?, failList: MutableList<Int>?) {
                    dismissMultiViewSyncProgressDialog()
                    // handle multi-view result fail and success
                    if(failList?.size!! > 0){
                        //show fail
                        showMultiViewSyncFailDialog()
                    }else{
                        //show success
                        showMultiViewSyncSuccessDialog()
                    }
                }
            })
    }

    /**
     * multi-view config has some fail
     */
    private fun showMultiViewSyncFailDialog() {
        activity?.runOnUiThread {
            ConfigFailWithHelpLeftRightDialog()
                .show(context, MultiViewSyncFailListener(this))
        }
    }

    private fun showMultiViewSyncProgressDialog(){
        activity?.runOnUiThread {
            // If the fragment has no context, the dialog stays null, so the following show and
            // dismiss calls do nothing.
            syncMultiViewDialog = context?.let { ProgressTipDialog(it) }
            syncMultiViewDialog?.show()
            syncMultiViewDialog?.setContentTv(R.string.syncing_changes)
        }
    }

    private fun dismissMultiViewSyncProgressDialog() {
        activity?.runOnUiThread {
            // Dismiss only a dialog that is showing; if it was never created or is already closed,
            // nothing happens.
            if (syncMultiViewDialog != null && syncMultiViewDialog!!.isShowing) {
                syncMultiViewDialog?.dismiss()
            }
        }
    }

    /**
     * show multi-view sync success
     */
    private fun showMultiViewSyncSuccessDialog() {
        activity?.runOnUiThread {
            val successToGroupDialog = ConfirmDialog(context)
            successToGroupDialog.show()
            successToGroupDialog.setConfirmTitle(R.string.dialog_title_sync_success)
            successToGroupDialog.setOk(R.string.yes)
            successToGroupDialog.setCancel(R.string.no)
            // Only "yes" has a listener, and it calls leftClick; "no" just closes the dialog.
            successToGroupDialog.setOkListener {
                leftClick()
            }
        }
    }

    /**
     * Save Multi-View Settings
     * and upload the device property
     */
    fun saveMultiviewProperty() {
        dismissProgressDialog()
        if (deviceEditUiBean.deviceEntity != null) {
            // The device is saved first, then its property is uploaded. The upload uses the entity
            // emitted by createOrUpdate and runs on the main thread.
            val insertDeviceSubscriber = DeviceRepository.getInstance()
                .createOrUpdate(deviceEditUiBean.deviceEntity)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe { deviceEntity ->
                    //upload property
                    PropertyUploadManager()
                        .startUpload(deviceEntity)
                }
            addDispose(insertDeviceSubscriber)
        }

    }

    private var disposable: Disposable? = null

    fun initPicker() {
        val splitPickerItemList2 = ArrayList<String>()
        // Zero-pads to two digits with the default locale, so 1 gives "01" and 60 gives "60".
        for (i in 1..60) {
            val s = String.format(Locale.getDefault(), "%02d", i)
            splitPickerItemList2.add(s)
        }
    }

    fun initData() {
        val deviceEntity = deviceEditUiBean.deviceEntity
        if (deviceEntity != null) {
            // remember initial settings
            initFanIsLamp = deviceEntity.isLampIsEnabled
            initDryType = deviceEntity.dryType
            // With no user name, hardwareName is shown in both name views and kept as
            // initDeviceName. Otherwise initDeviceName is left as it was.
            if (StringUtils.isEmpty(deviceEntity.name)) {
                initDeviceName = deviceEntity.hardwareName
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceNameTv)
                    .text =
                    deviceEntity.hardwareName
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.iconDeviceNameTv)
                    .text =
                    deviceEntity.hardwareName

            } else {

                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceNameTv)
                    .text = deviceEntity.name
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.iconDeviceNameTv)
                    .text = deviceEntity.name
            }
            LUtils.processNewDeviceItemLongClickIdShow(deviceEntity.hardwareId,
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.hardwareIdTv))
            val deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)

            // The icon label and the image both come from the same DeviceUiMap entry, so they stay
            // consistent.
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceIconSelectTv)
                .text = deviceUiMap.selectedNameStr

            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv)
                .setImageResource(deviceUiMap.onResId)

        }
    }

}
