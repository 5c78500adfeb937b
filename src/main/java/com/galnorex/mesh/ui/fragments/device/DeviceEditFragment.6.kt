package com.galnorex.mesh.ui.fragments.device

import android.annotation.SuppressLint
import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.facebook.FacebookSdk
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.managers.add.device.pangu.PanguAddPinByBleManager
import com.galnorex.mesh.managers.edit.device.GetDimmingRangeManager
import com.galnorex.mesh.managers.edit.device.intercom.IntercomSetPinManager
import com.galnorex.mesh.managers.edit.device.pangu.PanguEnableBearerManager
import com.galnorex.mesh.managers.edit.device.pangu.PanguSyncDeviceManager
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationGetDimmingRangeListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.activitys.sixinput.SixInputConfigNameActivity
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import com.galnorex.mesh.view.dialogs.WheelItemPickDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

/**
 * Edit screen for one device, held in deviceEditUiBean.deviceEntity. It also receives mesh
 * callbacks as a MeshListener.
 */
class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    val TAG: String = javaClass.simpleName
    /**
     * Setting key 0, passed to showMultiviewSettingPop for the button beep entry.
     */
    private val buttonBeep = 0
    private var loadingProgressDialog: ProgressTipDialog? = null
    var deviceEditUiBean = DeviceEditUiBean()
    private var panguSyncDeviceManager: PanguSyncDeviceManager? = null

    private fun onButtonBeepClick(view: View?) {
        showMultiviewSettingPop(getString(R.string.buttonBeep), buttonBeep)
    }

    /*******************************************************************************************************************
     * 虚拟干接点
     *******************************************************************************************************************/

    private fun clickVirtualDryContractLinkRemote(id: Int) {
        // id is the virtual contact index, 1 to 4, and is passed on unchanged to the remote
        // picker.
        mStartFragment(SixInputRemotesSelectFragment.newInstance(deviceEditUiBean.deviceEntity, id),
                "SELECT REMOTE")
    }

    /**
     * Toggles on the current visibility. The arrow points down when the section is collapsed and
     * up when it is expanded. view!! throws if this runs while the fragment has no view.
     */
    private fun showOrHideVirtualContractRoot() {
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContactAllRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContactAllRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrowIv)
                    .setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContactAllRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrowIv)
                    .setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
        }
    }

    /**
     * Only ids 1 to 4 have rows. Any other id changes nothing.
     */
    private fun showOrHideVirtualContractItem(id: Int) {
        when (id) {
            1 -> {
                if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem1).visibility == View.VISIBLE) {
                    view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem1).visibility = View.GONE
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrow1Iv)
                            .setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                } else {
                    view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem1).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrow1Iv)
                            .setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
                }
            }
            2 -> {
                if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem2).visibility == View.VISIBLE) {
                    view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem2).visibility = View.GONE
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrow2Iv)
                            .setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                } else {
                    view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem2).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrow2Iv)
                            .setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
                }
            }
            3 -> {
                if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem3).visibility == View.VISIBLE) {
                    view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem3).visibility = View.GONE
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrow3Iv)
                            .setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                } else {
                    view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem3).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrow3Iv)
                            .setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
                }
            }
            4 -> {
                if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem4).visibility == View.VISIBLE) {
                    view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem4).visibility = View.GONE
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrow4Iv)
                            .setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                } else {
                    view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.virtualContractItem4).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.virtualDryContractArrow4Iv)
                            .setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
                }
            }
        }

    }


    /*******************************************************************************************************************
     * Intercom
     *******************************************************************************************************************/
    private fun clickInterComPinCode() {
        showInputPinDialog()
    }

    private fun showInputPinDialog(){
        val dialog = EditTextDialog(context)
        dialog.show()
        dialog.setNameTv(getString(R.string.dialog_title_enter_pin_code))
        dialog.isAutoHideOkButton(true)
        dialog.setOkTv(R.string.dialog_action_ok)
        dialog.setOkListener {
            // An empty entry only shows a toast and is never sent to the device.
            if (StringUtils.isEmpty(it)){
                ToastUtils.showToast(R.string.name_can_not_be_empty)
            } else {
                processSetIntercomPinCode(it)
            }
        }
    }


    private fun processSetIntercomPinCode(pin: String) {
        showLoadingBase()
        // Both callbacks close the loading indicator before the result dialog opens, so it never
        // stays up after a reply.
        IntercomSetPinManager().startSet(pin, deviceEditUiBean.deviceEntity, object : OperationListener{
            override fun onSuccess() {
                dismissLoadingBase()
                AlertTipDialog.getInstance().show(context, getString(R.string.success))
            }

            override fun onFail(code: String?, msg: String?) {
                dismissLoadingBase()
                AlertTipDialog.getInstance().show(context, msg)
            }
        })
    }

    @SuppressLint("InlinedApi")
    private fun clickInterComAllowNotifications() {
        val intent = Intent();
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS";
        // 新旧系统版本的参数都带上
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context?.packageName);
        // These keys are sent next to EXTRA_APP_PACKAGE. Any key the settings screen does not read
        // is ignored.
        intent.putExtra("app_package", context?.packageName);
        intent.putExtra("app_uid", context?.applicationInfo?.uid);
        // Nothing opens when the fragment has no context.
        context?.startActivity(intent)
    }

    /*******************************************************************************************************************
     * Six input
     *******************************************************************************************************************/
    private fun clickSixInputTerminalSetting() {
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
        } else {
            // With no device entity, the tap does nothing.
            deviceEditUiBean.deviceEntity?.let {
                val intent = Intent(activity,SixInputConfigNameActivity::class.java)
                // The key must match the one SixInputConfigNameActivity reads. The cast throws if
                // the entity is not Serializable.
                intent.putExtra("DEVICE_ENTITY", it as Serializable)
                startActivity(intent)
            }
        }
    }

    private fun clickDimmingRange(){
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        showLoadingProgressDialog()
        val manager = GetDimmingRangeManager()
        manager.startGet(deviceEditUiBean.deviceEntity,object : OperationGetDimmingRangeListener {
            // The device reply gives max before min, and newInstance takes them in that same
            // order.
            override fun onSuccess(max: Int, min: Int) {
                dismissProgressDialog()
                extraTransaction().setCustomAnimations(R.anim.left_in,R.anim.translate_x_0_negative_100,
                        R.anim.right_in,R.anim.left_out)
                        .start(DeviceDimmingRangeFragment.newInstance(deviceEditUiBean.deviceEntity,max, min))
            }

            override fun onFail(code: String, msg: String) {
                dismissProgressDialog()
                // One fixed message is shown here. The code and msg from the device are not
                // displayed.
                AlertTipDialog.getInstance().show(context, getString(R.string.dialog_title_scan_fail))
            }
        })
    }


    /*******************************************************************************************************************
     * Pangu
     *******************************************************************************************************************/

    private fun clickPanguBearer() {

        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }

        // The index order matters: 0 is enabled and 1 is disabled. The listener maps the picked
        // index to the enable flag and the label through this order.
        val dataList = arrayListOf<String>()
        dataList.add(getString(R.string.enabled))
        dataList.add(getString(R.string.disabled))

        val dialog = WheelItemPickDialog()
        dialog.show(context)
        dialog.setSelectListener {
            when (it) {
                0 -> {
                    // The label changes as soon as an item is picked, before the device answers.
                    // On failure nothing sets it back.
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.panguPinEnableTv).text = dataList[0]
                }

                1 -> {
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.panguPinEnableTv).text = dataList[1]
                }
            }
            // Index 0 enables the bearer. Any other index disables it.
            val enable = it == 0
            showLoadingProgressDialog()
            PanguEnableBearerManager().startConfig(deviceEditUiBean.deviceEntity,enable,object : OperationListener{
                override fun onSuccess() {
                    dismissProgressDialog()
                    // Same index as the pick, so this writes the same text again once the device
                    // confirms.
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.panguPinEnableTv).text = dataList[it]
                    AlertTipDialog.getInstance().show(context, getString(R.string.success))
                }

                override fun onFail(code: String?, msg: String?) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context, msg)
                }
            })
        }
        // Data and title are set after show() and after the listener is attached.
        dialog.setData(dataList)
        dialog.setTitle(getString(R.string.bearer))

    }


    private fun clickPanguGrantAuth() {
        showLoadingBase()
        // Reads the device list on the io scheduler and handles it on the main thread, where the
        // dialogs are created.
        val disposable = DeviceRepository.getInstance().allObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The loading indicator closes on every emission of the list.
                    dismissLoadingBase()
                    val newList = mutableListOf<DeviceEntity>()
                    var hasRemote = false
                    for (deviceEntity in it) {
                        if (ProductType.getByName(deviceEntity.hardwareName) != ProductType.PANGU) {
                            newList.add(deviceEntity)
                        }
                        // One device from the remote list anywhere in the mesh is enough to offer
                        // the remote sync.
                        if (DeviceBlackList.isRemoteList(deviceEntity.hardwareName)) {
                            hasRemote = true
                        }
                    }
                    if (hasRemote) {
                        val dialog = ConfirmDialog(context)
                        dialog.show()
                        dialog.setConfirmTitle(R.string.dialog_title_plexy_sync_remote)
                        dialog.setOk(R.string.yes)
                        dialog.setOkListener {
                            // The Plexy remote setup runs for the device being edited, not for any
                            // remote found in the list.
                            mStartFragment(PlexyConfigRemoteFragment.newInstance(deviceEditUiBean.deviceEntity),
                                    "START PLEXY")
                        }


                    } else {
                        AlertTipDialog.getInstance().show(context,
                                getString(R.string.current_mesh_no_remote))
                    }
                }
        // The subscription is handed to addDispose instead of being kept locally.
        addDispose(disposable)

    }


    private fun clickPanguSyncPin() {
        showLoadingProgressDialog()
        Log.e(TAG, "startSendPin2PanguByBle: 开始发送Pin")
        // The current place's passphrase is sent to the device as its PIN.
        PanguAddPinByBleManager().startConfig(deviceEditUiBean.deviceEntity,
                App.get().currentPlace.passphrase, object : OperationListener {
            override fun onSuccess() {
                dismissProgressDialog()
                AlertTipDialog.getInstance().show(context, getString(R.string.success))
            }

            override fun onFail(code: String, msg: String) {
                Log.e(TAG, "onFail: 发送Pin失败 = $msg")
                dismissProgressDialog()
                // One fixed message is shown here. The msg from the device goes only to the log.
                AlertTipDialog.getInstance().show(context, getString(R.string.error_message_fail_edit_plexy))
            }
        })
    }

    private fun clickPanguSync() {
        showLoadingProgressDialog()

        // Every sync builds a new manager and replaces the one held in the field.
        panguSyncDeviceManager = PanguSyncDeviceManager(context)
        // The manager shows this confirm dialog itself. The fragment only creates it.
        val dialog = ConfirmDialog(context)
        panguSyncDeviceManager?.setConfirmDialog(dialog)
        // The field is read after showLoadingProgressDialog(), so the manager gets whatever dialog
        // that call left in it.
        panguSyncDeviceManager?.setLoadingProgressDialog(loadingProgressDialog)
        panguSyncDeviceManager?.startConfig(deviceEditUiBean.deviceEntity,
                object : HaveProgressAndResultListener {
                    override fun onSuccessProgress(deviceEntity: DeviceEntity) {
                        Log.e(TAG, "onSuccessProgress: 发送成功，" +
                                " name = ${deviceEntity.name}")
                        // Per-device callbacks are moved to the UI thread before a toast is shown.
                        // If the fragment has no activity, the toast is dropped.
                        activity?.runOnUiThread {
                            // The toast uses the application context from FacebookSdk, not the
                            // fragment's own context.
                            Toast.makeText(FacebookSdk.getApplicationContext(),
                                    getString(R.string.progress_succeed, deviceEntity.name),
                                    Toast.LENGTH_SHORT).show()
                        }

                    }

                    override fun onFailProgress(deviceEntity: DeviceEntity) {
                        Log.e(TAG, "onSuccessProgress: 发送失败，" +
                                " name = ${deviceEntity.name}")
                        activity?.runOnUiThread {
                            Toast.makeText(FacebookSdk.getApplicationContext(),
                                    getString(R.string.progress_failed, deviceEntity.name),
                                    Toast.LENGTH_SHORT).show()
                        }
                    }

                    // Runs once with the full success and failure lists, after the per-device
                    // callbacks.
                    override fun onResult(code: String, msg: String, successList:
                    MutableList<out DeviceEntity>, failList:
                    MutableList<out DeviceEntity>) {
                        Log.e(TAG, "onResult: 成功数 = ${successList.size} , 失败数 = ${failList.size}")
                        processSendDate2PanguResult(code, msg, successList, failList)
                    }
                })
    }


}
