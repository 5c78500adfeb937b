/*
 * Scans for nearby mesh devices over Bluetooth, lists them, and lets the user pick up to ten to
 * add to the current home through DeviceLocalAddManager. After setup (checkBleEnabled, then
 * onReady or onNotReady), startSearch runs discovery for up to 30 seconds. UUID and appearance
 * events arrive through the Otto subscriber onEvent and are merged into networkBeans; updateList
 * filters these into realShowBeans, which the adapter displays. Adding unregisters the bus and
 * stops the scan. The manager's progress and result callbacks then drive a chain of dialogs:
 * retry, find-me flashing, button setup and rename. tempDeviceEntity holds the device last added,
 * and the DALI and thermostat responses update and save it.
 */
package com.galnorex.mesh.ui.activitys

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import au.com.nortazo.www.NortazoManager

import com.calterex.ixteno.ConfigModelApi
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.Association
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.GroupModel
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.NetworkSearchBean
import com.galnorex.mesh.bean.database2uidata.ProductNameType
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.DaliResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.ThermostatParamResponse
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.add.device.DeviceLocalAddManager
import com.galnorex.mesh.managers.enumeration.MeshState
import com.galnorex.mesh.managers.enumeration.SyncState
import com.galnorex.mesh.managers.interfaces.DeviceRenameListener
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationAddDeviceListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.interfaces.SyncLocalFromCloudListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.managers.sync.SyncLocalFromCloud
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.activitys.sixinput.SixInputConfigNameActivity
import com.galnorex.mesh.ui.adapter.NetworkSearchingAdapter
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.BroadTime
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.MyDividerItemDecoration
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.RenameDeviceDialog
import com.galnorex.mesh.view.dialogs.ConfigButtonsDialog
import com.galnorex.mesh.view.dialogs.ListClickDialog
import com.squareup.otto.Subscribe
import com.lordario.SLog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_network_searching.*

class NetworkSearchingActivity : BaseActivity(), MeshListener{
    // Every device seen in the current scan, one bean per UUID as merged by deviceUuidDo; this is
    // the source list that updateList filters for display.
    val networkBeans: ArrayList<NetworkSearchBean> = ArrayList<NetworkSearchBean>() 

    // Backing list of the adapter, rebuilt from networkBeans by updateList; because the same bean
    // objects are reused, isSelected flags survive each rebuild.
    val realShowBeans: ArrayList<NetworkSearchBean> = ArrayList<NetworkSearchBean>() 
    lateinit var adapter: NetworkSearchingAdapter


    // Device that pairComplete builds an entity from; pairComplete returns early when it is null
    // and resets it to null at the end.
    var clickItem: NetworkSearchBean? = NetworkSearchBean()

    // Device most recently added, replaced by onSuccessProgress and pairComplete; daliResponse and
    // thermostatParamResponse only act on responses whose deviceId matches its hardwareId.
    var tempDeviceEntity: DeviceEntity = DeviceEntity() 
    var progressTip: ProgressTipDialog? = null
    var timeoutDispose: Disposable? = null
    var circleAni: ObjectAnimator? = null
    // Tracks Otto registration so register and unregister are each applied at most once, since
    // adding a device toggles the bus off and back on.
    var isRegister = false
    // Reset to -100 by pairComplete once a pairing finishes.
    var associateDeviceRequestId: Int = -100
    var devId: String? = ""
    // Created while the activity is constructed, so the timeout runnable runs on the main thread
    // and can touch views.
    private val searchTimeoutHandler = Handler()


    // Snapshot of the selected beans passed to the add manager; successes are removed from it, so
    // a retry passes only the beans that have not been added.
    val selectedShowBeans = ArrayList<NetworkSearchBean>()
    val errorBeans = ArrayList<NetworkSearchBean>()

    // True when exactly one bean was selected; per-device callbacks then use dialogs rather than
    // toasts, and processOnResult skips the summary dialogs.
    var isSingleDevice = false
    var currentDeviceBean: NetworkSearchBean? = null

    var isHave = false
    var isAgain = false

    // The order matters: views and the adapter must exist before the listeners and the animator
    // use them, and the bus is registered before checkBleEnabled can start a scan whose events it
    // must receive.
    override fun onCreate(saveInfo: Bundle?) {
        super.onCreate(saveInfo)
        setContentView(R.layout.activity_network_searching)
        initImmersionBar()
        initView()
        initAdapter()
        initListener()
        initRefreshAni()
        initRxBus()
        checkBleEnabled()
    }

    // Registering with App.bus is what lets onEvent receive MeshResponseEvent scan results.
    private fun registerRxBus() {
        if (!isRegister) {
            App.bus.register(this)
            isRegister = true
        }
    }

    private fun unRegisterRxBus() {
        if (isRegister) {
            App.bus.unregister(this)
            isRegister = false
        }
    }

    // Emitter captured from Observable.create; each item pushed into it reaches totalResponse on
    // an io thread.
    private var energyLogEvent: ObservableEmitter<MeshResponseEvent>? = null

    // Registers the Otto bus and builds the emitter pipeline; the subscription is handed to
    // addDispose so its lifetime is tied to the activity's disposables.
    private fun initRxBus() {
        registerRxBus()
        val disposable = Observable.create<MeshResponseEvent> { t -> energyLogEvent = t }.subscribeOn(Schedulers.io())
                .subscribe {
                    totalResponse(it)
                }
        addDispose(disposable)
    }

    override fun onResume() {
        super.onResume()
        AlertTipDialog.getInstance().onResume()
    }

    // If the mesh stack is already ready, searching starts at once; otherwise the monitor reports
    // back through onReady or onNotReady on this activity.
    private fun checkBleEnabled() {
        if (BleMeshManager.getInstance().isAllReady) {
            Log.e(TAG, "Alex进来就进入了isAllReady" )
            allLogicEntry()
        } else {
            BleMeshManager.getInstance().startMonitor(this, this)
        }
    }

    override fun onReady() {
        dismissLoading()
        allLogicEntry()
    }

    // Posts to the UI thread because the readiness callbacks may arrive on another thread, and
    // startSearch changes views and animations.
    private fun allLogicEntry() {
        runOnUiThread{
            Log.e(TAG, "开始startSearch()" )
            startSearch()
        }
    }

    // A Bluetooth-off state asks the user to enable it, and a cancel leaves the screen. A monitor
    // timeout still starts a search. An enabled state shows loading until onReady dismisses it.
    override fun onNotReady(meshState: MeshState, msg: String?) {
        System.out.println("固件更新通道准备中, meshState == " + meshState)
        if (meshState ===
                MeshState.StateBleNotEnable) {
            BleMeshManager.getInstance().showRequestBleEnableDialog(this)
        } else if (meshState ===
                MeshState.StateClickOkOpen) {

        } else if (meshState ===
                MeshState.StateClickCancelOpen) {
            localFinish()
        } else if (meshState ===
                MeshState.StateMonitorTimeout) {
            System.out.println("")
            dismissLoading()
            allLogicEntry()
        } else if (meshState ===
                MeshState.StateBleEnabled) {
            showLoading()
        }
    }

    // Tears down in this order: stop discovery, leave the bus, tell other screens to refresh
    // device state, detach from BleMeshManager, then release the add manager.
    override fun onDestroy() {
        super.onDestroy()
        stopSearch()
        unRegisterRxBus()
        RxBus.get().send(RxEvents.FreshDeviceState())
        BleMeshManager.getInstance().removeWatcher(this)
        AlertTipDialog.getInstance().onPause()
        addDeviceManager?.onDestroy()
    }

    fun initView() {
        mainTitleTv.setText(R.string.network_searching_title)
        leftIv.visibility = View.VISIBLE
        leftIv.setOnClickListener {
            localFinish()
        }
        rightIv.visibility = View.VISIBLE
        rightIv.setImageResource(
            R.drawable.icon_refresh)
        progressTip = ProgressTipDialog(this)
        progressTip!!.setCancelable(false)
    }

    // Sets up the list: a vertical layout manager, the adapter bound to realShowBeans, a click
    // handler that toggles selection, and a custom divider when the drawable exists.
    private fun initAdapter() {
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter = NetworkSearchingAdapter(realShowBeans)
        // Before a tap selects another bean, the handler counts those already selected. For
        // example, with ten selected, tapping an unselected bean shows the limit alert, while
        // tapping a selected one still deselects it.
        adapter.setOnItemClickListener { _, _, clickedBean, _ ->
            // at most ten devices can be selected at once
            var count = 0
            for (searchBean in realShowBeans) {
                if (searchBean.isSelected) {
                    count++
                }
            }
            if (count >= 10 && !clickedBean.isSelected) {
                // rightIv is unclickable only while a search runs, so reaching the limit mid-scan
                // also ends the scan.
                if (!rightIv.isClickable) {
                    stopSearch()
                }
                runOnUiThread { AlertTipDialog.getInstance().show(this@NetworkSearchingActivity, getString(R.string.onlyadd)) }
                return@setOnItemClickListener
            }
            clickedBean.isSelected = !clickedBean.isSelected
            updateItem()
        }
        recyclerView.setAdapter(adapter)
        val itemDecoration = MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this,
            R.drawable.divider_pop_recovery_question)
        if (drawable != null) {
            itemDecoration.setDrawable(drawable)
        }
        recyclerView.addItemDecoration(itemDecoration)
    }

    // Refresh clears both lists and the display before restarting, so devices seen earlier appear
    // only if they are heard again.
    private fun initListener() {
        addDeviceBt.setOnClickListener {
            errorBeans.clear()
            clickAddDevice()
        }
        cancelDeviceBt.setOnClickListener {
            clearSelectedDevices()
        }
        rightIv.setOnClickListener {
            networkBeans.clear()
            realShowBeans.clear()
            adapter.notifyDataSetChanged()
            startSearch()
            searchTopTv.text = getString(R.string.searchTopTv)
        }
    }

    // Clears every visible selection, restores the default title and hides the bottom action bar.
    fun clearSelectedDevices() {
        runOnUiThread {
            for (bean in realShowBeans) {
                bean.isSelected = false
            }
            searchTopTv.text = getString(R.string.searchTopTv)
            bottom_layout.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    // Adding needs network access. It then snapshots the selected beans; with none selected it
    // only shows a prompt. isClickAddDevice makes a later exit sync from the cloud first.
    private fun clickAddDevice() {
        if (!Utils.netWorkCheck(App.get().applicationContext)) {
            AlertTipDialog.getInstance().show(this, getString(R.string.network_error))
            return
        }

        selectedShowBeans.clear()
        for (bean in realShowBeans) {
            if (bean.isSelected) {
                selectedShowBeans.add(bean)
            }
        }

        if (selectedShowBeans.size == 0) {
            AlertTipDialog.getInstance().show(this, getString(R.string.select_a_device_at_lease))
            return
        }

        isSingleDevice = selectedShowBeans.size <= 1

        isClickRetry = false
        isClickAddDevice = true
        processAddDeviceEntry(false)
    }

    private var isClickRetry = false

    // Shared by first attempts and retries, which differ only in the progress text. The bus is
    // unregistered and the scan stopped so scan events cannot change the lists while the manager
    // adds selectedShowBeans; onResult registers the bus again.
    private fun processAddDeviceEntry(isRetry: Boolean) {
        if (isRetry) {
            showReTryingProgress()
        } else {
            showAddingDeviceProgress()
        }
        unRegisterRxBus()
        stopSearch()
        addDeviceManager?.startAdd(NortazoManager.homeBean, selectedShowBeans, object : OperationAddDeviceListener {
            override fun onResult(successList: List<NetworkSearchBean>?, failList: List<NetworkSearchBean>?) {
                // Registration happens before the null check, so the bus comes back even when
                // either result list is null.
                registerRxBus()
                if (successList == null ||
                    failList == null) {
                    return
                }
                runOnUiThread {
                    hideProgressDialog()
                    processOnResult(successList, failList)
                }
            }

            override fun onFailProgress(bean: NetworkSearchBean?) {
                if (bean == null) {
                    return
                }
                runOnUiThread { processAddFailProgress(bean) }
            }

            override fun onSuccessProgress(bean: NetworkSearchBean?, deviceEntity: DeviceEntity?) {
                if (bean ==
                    null ||
                    deviceEntity ==
                    null
                ) {
                    return
                }
                // Assigned on the callback thread before the UI work is posted, so daliResponse
                // and thermostatParamResponse already match the new device.
                tempDeviceEntity = deviceEntity
                runOnUiThread { processAddSuccessProgress(bean, deviceEntity) }
            }
        })
    }

    // Shows the blocking progress dialog with the text for a first attempt; the null checks skip
    // both steps when the dialog was never created.
    private fun showAddingDeviceProgress() {
        if (progressTip != null) {
            progressTip!!.show()
        }
        if (progressTip != null) {
            progressTip!!.setContentTv(R.string.one_add)
        }
    }

    // Same as showAddingDeviceProgress but with the retry text.
    private fun showReTryingProgress() {
        if (progressTip != null) {
            progressTip!!.show()
        }
        if (progressTip != null) {
            progressTip!!.setContentTv(R.string.one_add2)
        }
    }

    // Single-device adds return early because their dialogs were already shown per device.
    // Otherwise, all successes open the success dialog and any failure opens the partial-failure
    // dialog; two empty lists show nothing.
    private fun processOnResult(successList: List<NetworkSearchBean>, failList: List<NetworkSearchBean>) {
        Log.e(
            TAG,
            successList.size.toString() + "" + failList.size
        )
        for (bean in failList) {
            Log.e(
                TAG,
                bean.appearance?.getShortName().toString() + ""
            )
        }
        if (isSingleDevice) {
            return
        }
        if (successList.size > 0 && failList.size == 0) {
            showAllAddSuccessDialog(successList, failList)
        } else if (failList.size > 0) {
            showPartFailDialog(successList, failList)
        }
    }

    // The title is formatted with the success count and the total, e.g. 3 added and 1 failed gives
    // 3 and 4. Choosing item 1 leaves the screen and broadcasts RegisterWifiSuccess; other items
    // take no action here.
    private fun showPartFailFinallySaveDialog(successList: List<NetworkSearchBean>, failList: List<NetworkSearchBean>) {
        runOnUiThread {
            val title = String.format(
                getString(R.string.dialog_title_finally_save),
                successList.size,
                successList.size + failList.size
            )
            val items =
                arrayOf(getString(R.string.dialog_all_add_item_1), getString(R.string.dialog_all_add_item_2))
            ListClickDialog().show(this@NetworkSearchingActivity, title, items
            ) { dialog, view, position, id ->
                if (position ==
                    1) {
                    localFinish()
                    RxBus.get().send(RxEvents.RegisterWifiSuccess())
                }
            }
        }
    }

    var isClickAddDevice = false
    // After any add attempt, the local data is re-synced and reordered from the cloud before the
    // screen closes. On sync failure it starts HomeActivity.loadTYData on a background thread and
    // still finishes. With no add attempt it simply finishes.
    private fun localFinish() {
        if (isClickAddDevice) {
            showLoading()
            SyncLocalFromCloud().startSyncAndReorder(object : SyncLocalFromCloudListener {
                override fun onSuccess() {
                    Log.e(
                        TAG,
                        "同步云端数据成功"
                    )
                    dismissLoading()
                    finish()
                }

                override fun onFail(state: SyncState, msg: String) {
                    dismissLoading()
                    Log.e(
                        TAG,
                        "同步云端数据失败"
                    )
                    Thread{ HomeActivity.loadTYData() }.start()
                    finish()
                }
            })
        } else {
            finish()
        }
    }

    // The title is formatted with the failure count and the total. Item 0 retries with
    // selectedShowBeans, which by now holds only unadded beans, and item 1 moves to the final save
    // dialog; item 2 takes no action here.
    private fun showPartFailDialog(successList: List<NetworkSearchBean>, failList: List<NetworkSearchBean>) {
        runOnUiThread {
            val title = String.format(
                getString(R.string.dialog_title_part_fail),
                failList.size,
                successList.size + failList.size
            )
            val items = arrayOf(
                getString(R.string.dialog_action_try_again),
                getString(R.string.dialog_action_save_success),
                getString(R.string.dialog_action_trouble_manual)
            )
            ListClickDialog().show(this@NetworkSearchingActivity, title, items
            ) { dialog, view, position, id ->
                when (position) {
                    0 -> processAddDeviceEntry(true)
                    1 -> showPartFailFinallySaveDialog(successList, failList)
                }
                Unit
            }
        }
    }

    // Shown when every selected device was added; the title carries the success count, and item 1
    // leaves the screen and broadcasts RegisterWifiSuccess.
    private fun showAllAddSuccessDialog(successList: List<NetworkSearchBean>, failList: List<NetworkSearchBean>) {
        runOnUiThread {
            Log.e(
                TAG, "显示全部成功对话框，成功 = " + successList.size + "" + failList.size
            )
            val title = String.format(getString(R.string.dialog_title_all_add), successList.size)
            val items =
                arrayOf(getString(R.string.dialog_all_add_item_1), getString(R.string.dialog_all_add_item_2))
            ListClickDialog().show(this@NetworkSearchingActivity, title, items
            ) { dialog, view, position, id ->
                if (position ==
                    1) {
                    localFinish()
                    RxBus.get().send(RxEvents.RegisterWifiSuccess())
                }
            }
        }
    }

    // For a single device, a first failure offers a retry, and a failure after that retry shows
    // the add-error alert and clears isClickRetry so a later attempt starts fresh. With several
    // devices each failure is just a toast.
    private fun processAddFailProgress(bean: NetworkSearchBean) {
        if (isSingleDevice) {
            if (isClickRetry) {
                showRestartAppDialog()
                isClickRetry = false
            } else {
                showRetryDialog()
            }
        } else {
            ToastUtils.showToast(getString(R.string.add_device_failed, bean.appearance?.getShortName()))
        }
    }

    // The flag is set before re-entering so that a second failure goes to showRestartAppDialog
    // instead of offering another retry.
    private fun showRetryDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setCancelable(false)
        dialog.setConfirmTitle(getString(R.string.single_failed))
        dialog.setCancelEnabled(true)
        dialog.setCancel(getString(R.string.dialog_action_cancel))
        dialog.setOk(getString(R.string.dialog_action_try_again))
        dialog.setOkListener {
            isClickRetry = true
            processAddDeviceEntry(true)
        }
    }

    private fun showRestartAppDialog() {
        AlertTipDialog.getInstance().show(this, getString(R.string.add_error))
    }

    // Removing the bean from networkBeans hides it from the list, and removing it from
    // selectedShowBeans keeps it out of any retry. For a single device the flow continues with
    // find-me flashing for panel types and with renaming otherwise.
    private fun processAddSuccessProgress(bean: NetworkSearchBean, deviceEntity: DeviceEntity) {
        Log.e(
            TAG,
            "添加成功了一个"
        )
        networkBeans.remove(bean)
        selectedShowBeans.remove(bean)
        updateList()
        if (isSingleDevice) {
            if (isPanelType(bean.appearance?.getShortName())) {
                showFlashDialog()
            } else {
                showReNameDialog(deviceEntity)
            }
        } else {
            ToastUtils.showToast(getString(R.string.add_device_successful, bean.appearance?.getShortName()))
        }
    }

    // buildButtonNum starts at 0 and follows the radio selection until confirm sends it. The
    // resume listener returns to the flashing step.
    fun showConfigButtonDialog() {
        val configButtonsDialog = ConfigButtonsDialog()
        configButtonsDialog.show(this)
        var buildButtonNum = 0
        configButtonsDialog.setRadioPositionListener { buttonNum -> buildButtonNum = buttonNum }
        configButtonsDialog.setConfirmListener {
            Log.e(
                TAG,
                "$buildButtonNum"
            )
            processConfigButton(buildButtonNum)
        }
        configButtonsDialog.setResumeListener { showFlashDialog() }
    }

    // Applies the chosen button count through the add manager; on success the rename dialog opens
    // with the entity it returns, and on failure the manager's message is appended to the error
    // text.
    private fun processConfigButton(buildButtonNum: Int) {
        showLoading()
        addDeviceManager?.setPanelButton(buildButtonNum, object : DeviceRenameListener {
            override fun onSuccess(deviceEntity: DeviceEntity) {
                dismissLoading()
                showReNameDialog(deviceEntity)
            }

            override fun onFail(code: String?, msg: String?) {
                dismissLoading()
                AlertTipDialog.getInstance()
                    .show(this@NetworkSearchingActivity, getString(R.string.error_message_config_buttons) + msg)
            }
        })
    }

    var disposableFindMeTimeout: Disposable? = null
    var findMeDialog: ConfirmDialog? = null

    // After 30 seconds on an io thread, the handler closes the flashing dialog if it is still
    // shown and, on the main thread, offers to resume find-me mode.
    fun startFindMeModeEndTimer() {
        disposableFindMeTimeout = Observable.just("timeout")
                .subscribeOn(Schedulers.io())
                .delay(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Log.e(
                        TAG,
                        "startFindMeModeEndTimer: 对话框计时到点了"
                    )
                    if (findMeDialog !=
                        null &&
                        findMeDialog!!.isShowing
                    ) {
                        findMeDialog!!.dismiss()
                    }
                    showFindMeModeHasEndedDialog()
                }
    }

    // Disposes the pending find-me timer only if one exists and is still active, so confirming the
    // flashing dialog stops the ended-mode prompt.
    fun cancelFindMeModeEndTimer() {
        if (disposableFindMeTimeout !=
            null &&
            !disposableFindMeTimeout!!.isDisposed
        ) {
            Log.e(
                TAG,
                "cancelFindMeModeEndTimer: 取消计时"
            )
            disposableFindMeTimeout!!.dispose()
        }
    }

    // Asks the add manager to make the device flash. On success it shows a dialog that cannot be
    // cancelled and starts the 30-second timer. Confirming stops the timer and opens button
    // configuration.
    private fun showFlashDialog() {
        runOnUiThread {
            showLoading()
            addDeviceManager?.findMe(object : OperationListener {
                override fun onSuccess() {
                    runOnUiThread {
                        dismissLoading()
                        // the device flashes until the user confirms or the timer ends
                        val dialog = ConfirmDialog(this@NetworkSearchingActivity)
                        findMeDialog = dialog
                        dialog.show()
                        dialog.setConfirmTitle(getString(R.string.dialog_title_device_flashing))
                        dialog.setCancelable(false)
                        dialog.setCancelEnabled(false)
                        dialog.setOkListener {
                            cancelFindMeModeEndTimer()
                            showConfigButtonDialog()
                        }
                        startFindMeModeEndTimer()
                    }
                }

                override fun onFail(code: String?, msg: String?) {
                    dismissLoading()
                    AlertTipDialog.getInstance().show(this@NetworkSearchingActivity, msg)
                }
            })
        }
    }

    // Resume restarts flashing, and close moves to the set-up-incomplete prompt, which offers one
    // more chance to resume.
    private fun showFindMeModeHasEndedDialog() {
        runOnUiThread {
            val dialog = ConfirmDialog(this)
            dialog.show()
            dialog.setCancelable(false)
            dialog.setConfirmTitle(getString(R.string.dialog_title_device_find_me_ended))
            dialog.setCancelEnabled(true)
            dialog.setCancel(getString(R.string.dialog_action_close))
            dialog.setOk(getString(R.string.dialog_action_action_resume))
            dialog.setOkListener {
                showFlashDialog()
            }
            dialog.setCancelListener {
                showSetUpIncompleteDialog()
            }
        }
    }

    // Yes restarts flashing; set-up-later takes no further step, so the screen stays where it is.
    fun showSetUpIncompleteDialog() {
        runOnUiThread {
            val dialog = ConfirmDialog(this)
            dialog.show()
            dialog.setCancelable(false)
            dialog.setConfirmTitle(getString(R.string.dialog_title_device_set_up_incomplete))
            dialog.setCancelEnabled(true)
            dialog.setCancel(getString(R.string.dialog_action_set_up_later))
            dialog.setOk(getString(R.string.dialog_action_action_yes_resume))
            dialog.setOkListener {
                showFlashDialog()
            }
            dialog.setCancelListener {

            }
        }
    }

    // A null short name counts as not a panel.
    private fun isPanelType(code: String?): Boolean {
        return code?.contains("") ?: false
    }

    // The rename dialog gets the device's icon from DeviceUiMap and its current name. It shows a
    // cancel button for hardware that can configure buttons. For INPUT6 devices it also shows a
    // middle button and a save-and-continue label.
    private fun showReNameDialog(deviceEntity: DeviceEntity) {
        runOnUiThread {
            val renameDeviceDialog = RenameDeviceDialog()
            renameDeviceDialog.show(this,
                    DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon).editDialogIconResId, deviceEntity.name,
                    RenameDialogListener(renameDeviceDialog, this, deviceEntity)
            )
            if (DeviceBlackList.isHcsbCanConfigButtons(deviceEntity.hardwareName)) {
                renameDeviceDialog.isShowCancel(true)
            }

            if (ProductType.INPUT6 == ProductType.getByName(deviceEntity.hardwareName)) {
                renameDeviceDialog.isShowMiddle(true)
                renameDeviceDialog.setSaveButtonDes(getString(R.string.save_and_continue_setup))
            }
        }
    }

    // Only INPUT6 hardware goes on to SixInputConfigNameActivity, which receives the entity as a
    // Serializable extra under DEVICE_ENTITY; other types do nothing.
    fun startConfigSixInput(deviceEntity: DeviceEntity) {
        val productType = ProductType.getByName(deviceEntity.hardwareName)
        if (ProductType.INPUT6 == productType) {
            val intent = Intent(this@NetworkSearchingActivity, SixInputConfigNameActivity::class.java)
            intent.putExtra("DEVICE_ENTITY", deviceEntity as Serializable)
            startActivity(intent)
        }
    }

    // Renames through the add manager; after a successful rename, six-input devices continue to
    // their naming screen, and a failure shows the edit-name error.
    fun rename(deviceEntity: DeviceEntity, label: String) {
        showLoading()
        addDeviceManager?.rename(label, object : OperationListener {
            override fun onSuccess() {
                dismissLoading()
                startConfigSixInput(deviceEntity)
            }

            override fun onFail(code: String?, msg: String?) {
                dismissLoading()
                AlertTipDialog.getInstance().show(this@NetworkSearchingActivity, getString(R.string.edit_name_fail))
            }
        })
    }

    // Otto delivers events here only while the bus is registered, which excludes the time an add
    // is running; null events and other event types are ignored.
    @Subscribe
    fun onEvent(event: MeshResponseEvent?) {
        if (event == null) {
            return
        }
        when (event.what) {
            MeshResponseEvent.ResponseEvent.DEVICE_UUID -> deviceUuidDo(event)
            MeshResponseEvent.ResponseEvent.DEVICE_APPEARANCE -> appreanteDo(event)
            else -> {}
        }
    }

    // One manager serves the whole activity and is used with ?., so every add, find-me, button and
    // rename call is skipped if it is null.
    private var addDeviceManager: DeviceLocalAddManager? = DeviceLocalAddManager()
    var addDeviceEntityList: ArrayList<DeviceEntity> = ArrayList()


    // Posted by startSearch with a 30-second delay, so a scan ends by itself unless stopSearch
    // removes it first.
    private val searchTimeoutRunnable = Runnable {
        stopSearch()
    }

    // Devices are matched by UUID, ignoring case. A known device only gets fresh RSSI and TTL
    // values. A new one is stored with an uppercase UUID and a MAC derived from it. New beans lack
    // an appearance, so updateList keeps them hidden until appreanteDo fills it in.
    fun deviceUuidDo(event: MeshResponseEvent) {
        val uuid = event.data.getParcelable<ParcelUuid>("UUID")
        val uUIDHash = event.data.getInt("UUIDHASH31")
        val rSSI = event.data.getInt("RSSI")
        val tTL = event.data.getInt("TTL")
        val shortName = event.data.getString("SHORTNAME")
        System.out.println("deviceUuidDo --> uuid = " + uuid + " / uuidHash = " + uUIDHash + " / rssi = " + rSSI + " / ttl = " + tTL + " / shortName = " + shortName +
                " /")
        var isContain = false
        for (bean in networkBeans) {
            if (uuid !=
                null &&
                bean.uuid.equals(uuid.toString(), ignoreCase = true)
            ) {
                isContain = true
                bean.rssi = rSSI
                bean.ttl = tTL
                bean.update()
                updateList()
                break
            }
        }
        if (!isContain) {
            val uuidStr = uuid!!.toString().uppercase(Locale.getDefault())
            val tmpBean = NetworkSearchBean(shortName ?: "", rSSI, uuidHash = uUIDHash, ttl = tTL, uuid = uuidStr)
            val mac = LUtils.getMacByUuid(tmpBean.uuid)
            tmpBean.mac = mac
            networkBeans.add(tmpBean)
            updateList()
        }
    }

    // Devices are matched by the 31-bit UUID hash. Every matching bean gets the appearance,
    // because the loop does not stop at the first match. The list is rebuilt only when at least
    // one bean matched.
    fun appreanteDo(event: MeshResponseEvent) {
        val appearance = event.data.getByteArray("APPEARANCE")
        val shortName = event.data.getString("SHORTNAME")
        val uUIDHash = event.data.getInt("UUIDHASH31")
        System.out.println("appreanteDo --> appearance = " + appearance + " / shortName = " + shortName + " / uuidHash = " + uUIDHash +
                " /")
        var isContain = false
        for (bean in networkBeans) {
            if (bean.uuidHash == uUIDHash) {
                bean.appearance = AppearanceDevice(appearance, if (shortName == null) null else StringUtils.clearNull(shortName))
                bean.update()
                isContain = true
            }
        }
        if (isContain) {
            updateList()
        }
    }

    // Cancels the pairing timeout, then builds a new entity from the event's device id and reset
    // key plus the clicked bean's UUID, MAC and short name. The display name is the localized
    // name, or the hardware name when blank, followed by the id, so a name Light with id 5 gives
    // "Light 5".
    fun pairComplete(event: MeshResponseEvent) {
        associateDeviceRequestId = -100
        if (timeoutDispose !=
            null &&
            !timeoutDispose!!.isDisposed
        ) {
            timeoutDispose?.dispose()
        }
        if (clickItem ==
            null) {
            return
        }
        // Captured locally because clickItem is set to null below while the background thread
        // still needs this bean.
        val noNullClickItem = clickItem!!
        val DeviceIdSrc = event.data.getInt("DeviceIdSrc")
        val uUIDHash = event.data.getInt("")
        val resetKey = event.data.getByteArray("EXTRA_RESET_KEY")
        tempDeviceEntity = DeviceEntity()
        tempDeviceEntity.did = DeviceIdSrc
        tempDeviceEntity.hardwareId = DeviceIdSrc
        tempDeviceEntity.setUuidHash(uUIDHash)
        tempDeviceEntity.dmKey = resetKey
        tempDeviceEntity.uuidMsg = noNullClickItem.uuid
        System.out.println("" + uUIDHash)
        SLog.d("uuidMsg:" + tempDeviceEntity.uuidMsg)

        tempDeviceEntity.mac = LUtils.getMacByUuid(noNullClickItem.uuid)
        tempDeviceEntity.hardwareName = noNullClickItem.appearance?.getShortName()
        if (tempDeviceEntity.hardwareName?.startsWith("") == true) {
            tempDeviceEntity.hardwareName = ""
        }
        if (tempDeviceEntity.hardwareName == "") {
            tempDeviceEntity.dryType = 1
        }
        tempDeviceEntity.icon = DeviceUiMap.initDeviceIcon(tempDeviceEntity.hardwareName)
        var name: String? = null
        if (LUtils.isZh(this)) {
            name =
                    LUtils.getCnDeviceName(tempDeviceEntity.hardwareName)
        } else {
            val byName = ProductNameType.getByName(tempDeviceEntity.hardwareName)
            name =
                    ProductNameType.getNewName(byName, tempDeviceEntity.hardwareName)
        }
        if (name == null || name.trim().isEmpty()) {
            name = tempDeviceEntity.hardwareName
        }
        tempDeviceEntity.name = "$name $DeviceIdSrc"

        // Runs the per-device configuration off the main thread, because the sleeps between mesh
        // sends would otherwise freeze the UI. Temperature, PIR and DALI dimmer types get a data
        // send plus 400 ms. Devices not on the all-on/off list get a group plus 1 s. Every device
        // then gets the time broadcast plus 100 ms.
        Thread {
            val productTemp = ProductType.getByName(tempDeviceEntity.hardwareName)
            ConfigModelApi.getMessageParameters(tempDeviceEntity.hardwareId)
            if (ProductType.TEMPERATURE == productTemp) {
                val data = byteArrayOf()
                DataModel.sendData(tempDeviceEntity.hardwareId, data, false)
                SystemClock.sleep(400)
            }
            if (ProductType.PIR == productTemp) {
                val data = byteArrayOf()
                DataModel.sendData(tempDeviceEntity.hardwareId, data, false)
                SystemClock.sleep(400)
            }
            if (ProductType.DALI_DIMMER == productTemp) {
                val data = byteArrayOf()
                DataModel.sendData(tempDeviceEntity.hardwareId, data, false)
                SystemClock.sleep(400)
            }
            if (!DeviceBlackList.isAllOnOFFList(
                    tempDeviceEntity.hardwareName
                )
            ) {
                // The entity's local group index is updated before the group is written to the
                // device, so the saved entity matches what the device is sent.
                val groupId = 49152
                tempDeviceEntity = LUtils.processAddLocalGroupIndex(groupId, tempDeviceEntity)
                GroupModel.setModelGroupIdReal(tempDeviceEntity.hardwareId, 0xFF, 0, 0, groupId)
                SystemClock.sleep(1000)
            }
            BroadTime.run(DeviceIdSrc)
            SystemClock.sleep(100)

            var showName = ""
            if (LUtils.isZh(this)) {
                showName =
                        LUtils.getCnDeviceName(tempDeviceEntity.hardwareName)
            } else {
                val byName = ProductNameType.getByName(tempDeviceEntity.hardwareName)
                showName =
                        ProductNameType.getNewName(byName, tempDeviceEntity.hardwareName)
            }
            if (showName.trim().isEmpty()) {
                showName = tempDeviceEntity.hardwareName.toString()
            }
            // The success toast appears only when the home has no gateway.
            if (!NortazoManager.isHaveGateway) {
                ToastUtils.showToast(getString(R.string.add_device_successful, showName))
            }
            // List changes are posted to the UI thread because the adapter reads networkBeans and
            // realShowBeans there.
            runOnUiThread {
                networkBeans.remove(noNullClickItem)
                updateList()
                addDeviceEntityList.add(tempDeviceEntity)
            }
        }.start()

        clickItem = null
    }

    // Rebuilds the visible list from scratch. Beans without an appearance short name are skipped,
    // and so are gateway and PANGU products. Everything else is shown in scan order.
    private fun updateList() {
        runOnUiThread {
            realShowBeans.clear()
            for (bean in networkBeans) {
                if (StringUtils.isEmpty(bean.appearance?.getShortName())) {
                    continue
                }
                val productType = ProductType.getByName(
                    bean.appearance!!.getShortName()
                )
                if (ProductType.GATEWAY != productType &&
                    ProductType.PANGU != productType
                ) {
                    realShowBeans.add(bean)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    // Called after a selection toggle so the title and bottom bar follow the new count before the
    // list redraws.
    fun updateItem() {
        runOnUiThread {
            updateTitle()
            adapter.notifyDataSetChanged()
        }
    }

    // The title reflects the selection count: 0 restores the default text and hides the bottom
    // bar, 1 uses the singular string, and e.g. 3 uses the plural string with 3 and shows the bar.
    private fun updateTitle() {
        runOnUiThread {
            var count = 0
            for (searchBean in realShowBeans) {
                if (searchBean.isSelected) {
                    count++
                }
            }
            if (count == 1) {
                searchTopTv.text = getString(R.string.searchSingleCount, count)
                bottom_layout.visibility = View.VISIBLE
            } else if (count > 1) {
                searchTopTv.text = getString(R.string.searchCount, count)
                bottom_layout.visibility = View.VISIBLE
            } else {
                searchTopTv.text = getString(R.string.searchTopTv)
                bottom_layout.visibility = View.GONE
            }
        }
    }

    // Dismisses the progress dialog on the UI thread, and only when it exists and is showing.
    fun hideProgressDialog() {
        runOnUiThread {
            if (progressTip != null && progressTip!!.isShowing) {
                progressTip!!.dismiss()
            }
        }
    }

    // Rotates the refresh icon a full turn every second without end, with a linear pace so the
    // motion is even; it runs only between startRefreshAni and endRefreshAni.
    private fun initRefreshAni() {
        circleAni = ObjectAnimator.ofFloat(rightIv, "rotation", 0F, 360F)
        circleAni!!.interpolator = LinearInterpolator()
        circleAni!!.duration = 1000
        circleAni!!.repeatCount = ValueAnimator.INFINITE
    }

    private fun startRefreshAni() {
        if (circleAni != null) {
            circleAni!!.start()
        }
    }

    private fun endRefreshAni() {
        if (circleAni != null) {
            circleAni!!.end()
        }
    }

    // Making rightIv unclickable marks a running scan, which the item click handler checks. The
    // 30-second timeout and the animation start even when the mesh service is missing, in which
    // case discovery is not requested and the timeout later restores the UI.
    private fun startSearch() {
        startRefreshAni()
        rightIv.isClickable = false
        searchTimeoutHandler.postDelayed(searchTimeoutRunnable, 30000L)
        if (MeshLibraryManager.getInstance() == null || MeshLibraryManager.getInstance()
                .isMServiceNull
        ) {
        } else {
            Log.e(
                TAG,
                "开始调用discoverDevices() true"
            )
            Association.discoverDevices(true)
        }
    }

    // Removes the pending timeout so it cannot fire after an early stop, restores the refresh
    // button and turns discovery off; it runs on every add and on destroy, whether or not a scan
    // is active.
    private fun stopSearch() {
        searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable)
        endRefreshAni()
        rightIv.isClickable = true
        Log.e(
            TAG,
            "开始调用discoverDevices() false"
        )
        Association.discoverDevices(false)
    }

    private var timeOutDisposable: Disposable? = null

    // Parses the raw event and routes thermostat and DALI responses to their handlers; other
    // response types are dropped.
    fun totalResponse(event: MeshResponseEvent) {
        val response = EventResponse.parseEvent(event)
        if (response is ThermostatParamResponse) {
            thermostatParamResponse(response)
        } else if (response is DaliResponse) {
            daliResponse(response)
        }
    }

    // The 0xFF check must come first, since 0xFF also meets the 0x50 test. A state from 0x50 to
    // 0xFE marks a bound scene, e.g. 0x55 gives true. From 0x00 to 0x4F it gives false, e.g. 0x45.
    // A negative state matches no branch and leaves the flag unchanged. In every case the entity
    // is then saved.
    fun daliResponse(response: DaliResponse) {
        if (tempDeviceEntity.hardwareId == response.deviceId) {
            when {
                response.state == 0xFF -> {
                    tempDeviceEntity.isDaliBindScene = false
                }
                response.state >= 0x50 -> {
                    tempDeviceEntity.isDaliBindScene = true
                }
                response.state >= 0x40 -> {
                    tempDeviceEntity.isDaliBindScene = false
                }
                response.state >= 0x00 -> {
                    tempDeviceEntity.isDaliBindScene = false
                }
            }
            val disposable = DeviceRepository.getInstance()
                    .createOrUpdate(tempDeviceEntity)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity>())
                    .subscribe()
            addDispose(disposable)
        }
    }

    // Copies the fan-coil type onto the current entity and saves it, but only when the response
    // comes from that entity's device.
    fun thermostatParamResponse(response: ThermostatParamResponse) {
        if (tempDeviceEntity.hardwareId == response.deviceId) {
            tempDeviceEntity.temperatureFanCoil = response.fanCoilType
            val disposable = DeviceRepository.getInstance()
                    .createOrUpdate(tempDeviceEntity)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity>())
                    .subscribe()
            addDispose(disposable)
        }
    }

    // Starts a 5-second timer whose handler does nothing. It is kept in timeOutDisposable so
    // cancelTimeout can stop it, and it is added to the activity's disposables.
    fun createTimeOut() {
        val dispose = Observable.just("time out")
                .delay(5, TimeUnit.SECONDS)
                .compose(RxGenericHelper.subIoObMain<String>())
                .subscribe {

                }
        timeOutDisposable = dispose
        addDispose(dispose)
    }

    // Disposes the stored timer only if it exists and has not already been disposed.
    fun cancelTimeout() {
        if (timeOutDisposable !=
            null &&
            !timeOutDisposable?.isDisposed!!
        ) {
            timeOutDisposable?.dispose()
        }
    }

    // Missing values default to -1. When the relay repeat count is anything but 1, the parameters
    // are written back with relay repeats set to 1, keeping the queue size and device repeat
    // count. For example, relay 3 becomes relay 1.
    fun messageResponse(event: MeshResponseEvent) {
        val data = event.data
        val txQueueSize = data.getInt("TxQueueSize", -1)
        val txRelayRepeatCount = data.getInt("TxRelayRepeatCount", -1)
        val txDeviceRepeatCount = data.getInt("TxDeviceRepeatCount", -1)
        val meshRequestId = data.getInt("MESHREQUESTID", -1)
        if (txRelayRepeatCount == 1) {

        } else {
            ConfigModelApi.setMessageParameters(tempDeviceEntity.hardwareId, txQueueSize,
                1, txDeviceRepeatCount)
        }
    }

}
