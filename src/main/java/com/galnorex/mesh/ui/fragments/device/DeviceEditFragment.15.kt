package com.galnorex.mesh.ui.fragments.device

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.managers.edit.device.GetCommonDeviceBackLightStatusManager
import com.galnorex.mesh.managers.edit.device.GetMcuEaVersionManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelSyncAllEntryManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelSyncEnableBrightnessManager
import com.galnorex.mesh.managers.edit.device.pangu.PanguSyncConnectionManager
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OnResultDeviceEntityListener
import com.galnorex.mesh.managers.interfaces.OperationBackLightStatusListener
import com.galnorex.mesh.managers.interfaces.OperationGetMcuVersionListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.managers.remove.device.DeviceEditPageRemoveManger
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.ui.activitys.HomeActivity
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.AlertTipForOneButtonDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    private val TAG = javaClass.simpleName

    protected var deviceEditUiBean = DeviceEditUiBean()

    /**
     * Reads the MCU version first. On success or failure it then goes on to checkBackLightEnable,
     * so the backlight row is always probed next. The loading dialog shown here is dismissed only
     * by the backlight callbacks.
     */
    private fun checkDm300OpenDimmingRangeFunction() {
        showLoadingProgressDialog()
        GetMcuEaVersionManager().startFind(deviceEditUiBean.deviceEntity, object : OperationGetMcuVersionListener {
            override fun onSuccess(mcuVersion: Int, testEaVersion: Int, wlVersion: Int) {
                activity?.runOnUiThread {
                    // The dimming range row is shown only from MCU version 21 up, for example 21
                    // shows it and 20 keeps it hidden.
                    if (mcuVersion >= 21) {
                        //MCU版本>=21，才开放该功能
                        requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.dimmer300Root).visibility = View.VISIBLE
                    }
                    Log.e(TAG, "dimmer MCU版本 = ${mcuVersion}")
                    checkBackLightEnable()
                }
            }

            // If the version read fails, the dimming range row stays hidden, but the backlight
            // probe still runs.
            override fun onFail(errorCode: String, message: String) {
                Log.e(TAG, "dimmer MCU版本获取失败 = ${message}")
                checkBackLightEnable()
            }
        })
    }

    /**
     *  检测背光灯功能是否可用
     */
    private fun checkBackLightEnable() {
        showLoadingProgressDialog()
        GetCommonDeviceBackLightStatusManager().startGet(deviceEditUiBean.deviceEntity,
            object : OperationBackLightStatusListener {
                override fun onSuccess(hardwareId: Int, enable: Boolean) {
                    Log.e(TAG, "获取背光灯成功")
                    activity?.runOnUiThread {
                        dismissProgressDialog()
                        requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.backLightRoot).visibility = View.VISIBLE
                        if (enable) {
                            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv).setImageResource(R.drawable.switch_on)
                        } else {
                            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv).setImageResource(R.drawable.switch_off)
                        }
                    }
                }

                // On failure only the spinner is dismissed, so backLightRoot keeps its previous
                // visibility.
                override fun onFail(errorCode: String, message: String) {
                    dismissProgressDialog()
                    Log.e(TAG, "获取背光灯失败：$message")
                }
            })
    }

    /************************************ 设备连接状态 *********************************************/

    /**
     *  主动同步盘固状态
     */
    private fun syncPanguConnectState() {
        // Bluetooth is checked before the spinner is shown, so returning early never leaves a
        // loading dialog open.
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        showLoadingProgressDialog()
        //发现蓝牙没有打开才弹框提示
        PanguSyncConnectionManager().startSync(
            deviceEditUiBean.deviceEntity,
            object : OnResultDeviceEntityListener {
                // A null entity keeps the stored entity and the status text as they were.
                override fun onResult(entity: DeviceEntity?) {
                    dismissProgressDialog()
                    if (entity != null) {
                        initPanguConnectStatus(entity)
                        deviceEditUiBean.deviceEntity = entity
                    }
                    // The unsynced prompt runs after both success and failure, using the entity
                    // held in deviceEditUiBean at that point.
                    showPanguNeedSyncDialog()
                }

                override fun onFail(errorCode: String, message: String) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context, getString(R.string.error_message_sync_device) + message + getString(R.string.dialog_confirm_enable_ble_connected))
                    activity?.runOnUiThread {
                        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.panguConnectStatusTv).text = getString(R.string.offline)
                    }
                    // After a failed sync the count comes from the entity stored before this sync
                    // started.
                    showPanguNeedSyncDialog()
                }
            })
    }

    /**
     *  盘固有未同步的disable或enable是，弹框提示是否全部同步
     */
    private fun showPanguNeedSyncDialog() {
        // The prompt appears only when at least one change is still unsynced. It cannot be
        // cancelled with back or an outside tap, and OK goes to clickPanguSync.
        if (deviceEditUiBean.getPanguUnSyncCount() > 0) {
            activity?.runOnUiThread {
                val dialog = ConfirmDialog(context)
                dialog.show()
                dialog.setConfirmTitle(R.string.dialog_pangu_need_sync)
                dialog.setCancelable(false)
                dialog.setOkListener { clickPanguSync() }
            }
        }
    }

    /**
     *  tuya类型的设备的连接状态
     */
    fun tyResultOnline() {
        // Shows offline only when there is no network and a gateway exists. With no network and no
        // gateway it still shows connected.
        if (!NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            //无网络，但是存在网关设备
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.connetStateSelectTv).text = getString(R.string.offline)
        } else {
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.connetStateSelectTv).text = getString(R.string.connected)
        }
    }

    /**
     *  展示盘固的连接状态
     */
    private fun initPanguConnectStatus(entity: DeviceEntity) {
        activity?.runOnUiThread {
            // A connectState of 0 means offline, and any other value counts as online.
            if (entity.connectState != 0) {
                //在线
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.panguConnectStatusTv).text = getString(R.string.connected)
            } else {
                //离线
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.panguConnectStatusTv).text = getString(R.string.offline)
            }
        }
    }

    /************************************ 同步背光灯 *********************************************/
    private fun syncPanelBackLightColor() {
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        showLoadingProgressDialog()
        //发现蓝牙没有打开才弹框提示
        val categorys = mutableListOf<Int>()
        // All four categories are sent in a single sync request.
        categorys.add(1)
        categorys.add(2)
        categorys.add(3)
        categorys.add(4)
        PanelSyncAllEntryManager().startSync(deviceEditUiBean.deviceEntity, categorys,
            object : OnResultDeviceEntityListener {
                override fun onResult(entity: DeviceEntity?) {
                    dismissProgressDialog()
                    if (entity != null) {
                        initPanelValue(entity)
                        deviceEditUiBean.deviceEntity = entity
                    }
                }

                override fun onFail(errorCode: String, message: String) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context, getString(R.string.error_message_sync_device) + message + getString(R.string.dialog_confirm_enable_ble_connected))
                }
            })
    }

    /**
     *  初始化panel
     */
    fun initPanelValue(entity: DeviceEntity) {
        // Views are updated on the UI thread because sync callbacks may arrive on another thread.
        activity?.runOnUiThread {
            if (entity.isBackLightEnabled) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = getString(R.string.enabled)
                // The RSMB check comes before the HCSB check, so a name that matches both shows
                // the color and timeout rows.
                if (DeviceBlackList.isRSMBType(entity.hardwareName)) {
                    //RSMB
                    //panel背光灯
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightColorRoot).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightTimeoutRoot).visibility = View.VISIBLE
                } else if (DeviceBlackList.isHcsbCanConfigButtons(entity.hardwareName)) {
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightStatusRoot).visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = getString(R.string.disabled)
                //panel背光灯
                requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightColorRoot).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightTimeoutRoot).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightStatusRoot).visibility = View.GONE
            }

            // Only a brightness of 0 shows status_0. Any other value, such as 5, shows status_10.
            if (entity.backLightBrightness == 0) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightStatusTv).text = getString(R.string.tv_back_light_status_0)
            } else {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightStatusTv).text = getString(R.string.tv_back_light_status_10)
            }

            // A color id outside 1 to 3 leaves the earlier color text unchanged.
            if (entity.backLightColorId == 1) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightColorTv).text = getString(R.string.white)
            } else if (entity.backLightColorId == 2) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightColorTv).text = getString(R.string.green)
            } else if (entity.backLightColorId == 3) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightColorTv).text = getString(R.string.blue)
            }

            if (entity.beep == 0) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.beepTv).text = getString(R.string.disabled)
            } else {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.beepTv).text = getString(R.string.enabled)
            }
            // backLightTimeout is used as an index into the timeout array. A negative or too large
            // value throws, the error is logged here, and the old text stays.
            try {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTimeoutTv).text = resources.getStringArray(R.array.dialog_panel_back_light_timeout)[entity.backLightTimeout]
            } catch (e: Exception) {
                Log.e(TAG, "设置背光灯超时时间失败:${e.message}")
            }
        }
    }

    /**************************************** 同步Panel **********************************************/
    /**
     *  主动同步panel的背光灯Enable and Status
     */
    private fun syncPanelBackLightEnableAndStatus() {
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        showLoadingProgressDialog()
        //发现蓝牙没有打开才弹框提示
        PanelSyncEnableBrightnessManager().startSync(deviceEditUiBean.deviceEntity,
            object : OnResultDeviceEntityListener {
                override fun onResult(entity: DeviceEntity?) {
                    dismissProgressDialog()
                    if (entity != null) {
                        initPanelValue(entity)
                        deviceEditUiBean.deviceEntity = entity
                    }
                }

                override fun onFail(errorCode: String, message: String) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context, getString(R.string.error_message_sync_device) + message + getString(R.string.dialog_confirm_enable_ble_connected))
                }

            })
    }

    /**************************************** 删除设备 **********************************************/
    /**
     *  删除设备
     */
    fun deleteConfirm(force: Boolean) {
        // Nothing is deleted or asked while the network is unavailable, and only a toast is shown.
        if (!Utils.netWorkCheck(App.get().applicationContext)) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        val deviceEntity = deviceEditUiBean.deviceEntity
        // deviceEntity may be null, so getByName can receive a null name.
        val deviceCategory = PopType.getByName(deviceEntity?.hardwareName)
        // Gateways skip the normal or force choice, because their dialog always deletes with
        // force.
        if (PopType.GATEWAY == deviceCategory) {
            showDeleteGatewayNormalDialog()
        } else {
            val dialog = ConfirmDialog(activity)
            dialog.show()
            dialog.setConfirmTitle(if (force) getString(R.string.forcing_delete_device) else getString(R.string.delete_device_double_check))
            dialog.setCancel(getString(R.string.cancel))
            dialog.setOk(getString(R.string.accept))
            dialog.setOkListener { processDeleteNormalDevice(force) }
        }
    }

    /**
     * 删除普通设备（包含Gateway）
     */
    private fun processDeleteNormalDevice(force: Boolean) {
        // The app bus stays unregistered for the whole delete. It is registered again only on
        // failure, and on success the page is popped without it.
        showDeletingDialog()
        unRegisterAppBus()
        if (force) {
            //强制删除
            DeviceEditPageRemoveManger().clickDelete(true, deviceEditUiBean.deviceEntity, object : OperationListener {
                override fun onSuccess() {
                    dismissDeletingDialog()
                    processDeleteSuccess()
                }

                // A failed force delete only reports the message and does not retry.
                override fun onFail(errorCode: String, message: String) {
                    registerAppBus()
                    dismissDeletingDialog()
                    AlertTipDialog.getInstance().show(context, "$message ${getString(R.string.toast_delete_fail)}")
                }
            })
        } else {
            //普通删除
            DeviceEditPageRemoveManger().clickDelete(false, deviceEditUiBean.deviceEntity, object : OperationListener {
                override fun onSuccess() {
                    dismissDeletingDialog()
                    processDeleteSuccess()
                }

                // A failed normal delete leads to the force delete confirmation. deleteConfirm
                // checks the network again before showing it.
                override fun onFail(errorCode: String, message: String) {
                    registerAppBus()
                    dismissDeletingDialog()
                    deleteConfirm(true)
                }
            })
        }
    }

    /**
     * Cleanup runs before pop(), so the spinner and timeout are cleared while the fragment is
     * still attached.
     */
    private fun processDeleteSuccess() {
        dismissProgressDialog()
        HomeActivity.loadTYData()
        closeTimeout()
        pop()
    }

    /**
     * 普通删除Gateway
     */
    private fun showDeleteGatewayNormalDialog() {
        val dialog = ConfirmDialog(context)
        dialog.show()
        dialog.setConfirmTitle(R.string.dialog_delete_gateway_warming)
        dialog.setOk(R.string.dialog_action_yes_delete)
        dialog.setCancel(R.string.dialog_action_cancel)
        dialog.setOkListener { processDeleteNormalDevice(true) }
    }

    /**
     *  删除用到Gateway发现有Timer还有Schedule没被删除
     */
    private fun showDeleteGatewayWillRemoveTimerScheduleDialog() {
        // Carries the timer result from inside flatMap to the schedule handler. It is read only
        // after the schedule query has emitted.
        val isTimerOver = Ref.BooleanRef()
        // Both queries run on the io scheduler, and results return to the main thread because they
        // open dialogs.
        val disposable = TimerRepository.getInstance().all
                .subscribeOn(Schedulers.io())
                .flatMap { list ->
                    //查询时间有没有还未删除的
                    isTimerOver.element = list.size > 0
                    ScheduleRepository.getInstance().all
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ scheduleList ->
                    var deleteGatewayWillRemoveBothDialog: AlertTipForOneButtonDialog
                    val isScheduleOver = scheduleList.size > 0
                    // If any timer or schedule remains, only the warning is shown and no delete is
                    // offered. If both lists are empty, the gateway delete confirmation opens
                    // directly.
                    if (isTimerOver.element || isScheduleOver) {
                        //还有未处理的timer或者Schedule，需要提醒用户
                        deleteGatewayWillRemoveBothDialog = AlertTipForOneButtonDialog(context)
                        if (isTimerOver.element && isScheduleOver) {
                            deleteGatewayWillRemoveBothDialog.setTitle(R.string.dialog_delete_gateway_warming)
                                    .setWarnContent(R.string.tip_delete_gateway_will_remove_all_timer_schedule)
                                    .show()
                        } else if (isTimerOver.element) {
                            deleteGatewayWillRemoveBothDialog.setTitle(R.string.dialog_delete_gateway_warming)
                                    .setWarnContent(R.string.tip_delete_gateway_will_remove_some_timer)
                                    .show()
                        } else {
                            deleteGatewayWillRemoveBothDialog.setTitle(getString(R.string.dialog_delete_gateway_warming))
                                    .setWarnContent(getString(R.string.tip_delete_gateway_will_remove_some_schedule))
                                    .show()
                        }
                    } else {
                        //可以直接删除
                        showDeleteGatewayNormalDialog()
                    }
                })
        // The subscription is passed to addDispose instead of being dropped.
        addDispose(disposable)
    }

}
