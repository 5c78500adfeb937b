/*
 * Runs the home screen: each resume refreshes the cloud user profile, runs the invite check and
 * Bluetooth prompt once, pulls the home's devices, groups and scenes from the cloud into
 * NortazoManager's shared maps, and registers gateway and mesh listeners. The cloud refresh and
 * listener code lives in the companion object, so it needs no activity instance and works only on
 * global state in NortazoManager, App, GlobalBean and NortazoDataUtil. Data-point updates from the
 * gateway listener and the mesh listener take the same path: drop repeats through App.preDpsMap,
 * parse the JSON, store the map per node id, post a TYResult on RxBus and pass the map to
 * DpsResponseManager. Gateway online changes post TYResultOnline, which this activity turns into
 * showing or hiding the offline banner. Opening the control and settings screens depends on the
 * cloud sync step reported by SyncTuyaAllEntryManager.
 */
package com.galnorex.mesh.ui.activitys

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import au.com.nortazo.www.NortazoManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.events.TYResult
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.common.DpsResponseManager
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.managers.sort.DeviceSortManager
import com.galnorex.mesh.managers.sort.SceneSortManager
import com.galnorex.mesh.managers.sync.TuyaHomeMonitorManager
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.SpUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.UriUtils
import com.galnorex.mesh.utils.project.BroadTime
import com.galnorex.mesh.utils.project.SyncTYUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import com.alibaba.fastjson.JSON
import au.com.nortazo.www.util.NortazoDataUtil
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.sdk.api.IDevListener
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.bluemesh.IMeshDevListener
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class HomeActivity : BaseActivity() {
    private var mShuttingDown = false
    /**
     * True until showEnableBleDialog first runs. It decides whether onResume starts the invite
     * check or goes straight to the Bluetooth prompt, and it limits that prompt to the first pass.
     */
    private var isFirstIn = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        ImmersionBar.with(this).titleBar(R.id.root).init()
        initEvent()
        // initEvent runs before this call, so the TYResultOnline subscription and click handlers
        // already exist when the monitor starts.
        TuyaHomeMonitorManager.getInstance().register()
    }

    /**
     * Sends the board time command at most once per GlobalBean lifetime. The time is sent only
     * when the mesh is fully ready. A resume that finds the mesh not ready leaves the flag false,
     * so a later resume tries again.
     */
    private fun boardTimeCall() {
        if (!BleMeshManager.getInstance().isAllReady || GlobalBean.isBoardHadTime) return
        Log.e(TAG, "onCreate: 发送了更新时间指令")
        BroadTime.run()
        // The flag is set right after BroadTime.run() with no completion check, so a send that
        // fails is not repeated.
        GlobalBean.isBoardHadTime = true
    }

    /**
     * Re-sorts devices, then scenes, once for each place. The done flag is stored under a key made
     * of the reorder key plus the place passphrase, so every place keeps its own flag.
     */
    private fun processReorderOldLogicBug() {
        // With no current place the suffix is empty, so every place-less run shares one flag key.
        val tenantId =
            if (App.get().currentPlace != null) App.get().currentPlace.passphrase else ""
        if (!SpUtils.getBoolean(
                GlobalBean.SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER + tenantId,
                false
            )
        ) {
            // The scene sort starts only from the device sort's success callback. This keeps the
            // two sorts in order.
            DeviceSortManager(this).startSort(object : UploadListener {
                override fun onSuccess() {
                    Log.e(TAG, "设备排序成功")
                    SceneSortManager(null).startSort(object : UploadListener {
                        override fun onSuccess() {
                            Log.e(TAG, "所有排序成功")
                            // The flag is written only after both sorts succeed. A failure at
                            // either stage leaves it false, so the whole sequence runs again on
                            // the next call.
                            SpUtils.put(
                                GlobalBean.SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER + tenantId,
                                true
                            )
                        }

                        override fun onFail(code: String?, msg: String?) {
                            Log.e(TAG, "Scene排序失败: $msg")
                        }
                    })
                }

                override fun onFail(code: String?, msg: String?) {
                    Log.e(TAG, "设备排序失败: $msg")
                }
            })
        }
    }

    /**
     * The first entry goes through the invite check. Every entry after that goes straight to
     * showEnableBleDialog, which then does nothing but keep isFirstIn false.
     */
    private fun processCheckInviteAndShowEnableBleDialog() {
        if (isFirstIn) {
            checkInvite()
        } else {
            showEnableBleDialog()
        }
    }

    /**
     * Every outcome of the invite check ends in showEnableBleDialog: directly when there is no
     * invite or the check fails, and through the accept or reject callbacks when an invite is
     * shown. isFirstIn stays true until then, so a resume before the answer arrives starts the
     * check again.
     */
    private fun checkInvite() {
        showLoading()
        TuyaHomeMonitorManager.getInstance()
            .checkInvite(object : TuyaHomeMonitorManager.CheckInviteListener {
                override fun onNone() {
                    dismissLoading()
                    showEnableBleDialog()
                    Log.e(TAG, "没有需要处理邀请更新")
                }

                // The overwrite flag is only logged. Accept and reject are both offered whatever
                // its value.
                override fun onNeedUpdate(isNeedOverWrite: Boolean) {
                    Log.e(TAG, "有需要更新，是否覆盖 = $isNeedOverWrite")
                    dismissLoading()
                    showInviteDialog()
                }

                override fun onFail(code: String?, msg: String?) {
                    Log.e(TAG, "处理邀请更新出错 error = $msg")
                    dismissLoading()
                    showEnableBleDialog()
                    Toast.makeText(this@HomeActivity, msg, Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun showInviteDialog() {
        TuyaHomeMonitorManager.getInstance()
            .showInviteDialog(this, object : ConfirmDialog.OnDialogItemClickListener {
                // Cancelling the dialog is treated as rejecting the invite, not as putting off the
                // choice.
                override fun onCancel() {
                    clickReject()
                }

                override fun onOk() {
                    clickAccept()
                }
            })
    }

    /**
     * Success and failure both dismiss the loading view and continue to the Bluetooth prompt.
     * Failure also shows the error text as a long toast.
     */
    private fun clickAccept() {
        showLoading()
        TuyaHomeMonitorManager.getInstance().acceptInvite(object : OperationListener {
            override fun onSuccess() {
                dismissLoading()
                showEnableBleDialog()
            }

            override fun onFail(code: String?, msg: String?) {
                dismissLoading()
                showEnableBleDialog()
                Toast.makeText(this@HomeActivity, msg, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Works like clickAccept: the BLE prompt follows whatever the outcome, and failures are shown
     * as a toast.
     */
    private fun clickReject() {
        showLoading()
        TuyaHomeMonitorManager.getInstance().rejectInvite(object : OperationListener {
            override fun onSuccess() {
                dismissLoading()
                showEnableBleDialog()
            }

            override fun onFail(code: String?, msg: String?) {
                dismissLoading()
                showEnableBleDialog()
                Toast.makeText(this@HomeActivity, msg, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * The prompt appears only when Bluetooth is off, this is the first pass, and remote control is
     * not allowed. With remote control allowed the app does not ask for Bluetooth.
     */
    private fun showEnableBleDialog() {
        if (!BleMeshManager.getInstance().isBleEnabled && isFirstIn && !LUtils.isAllowRemote()) {
            RequestEnableBleDialog().show(this)
        }
        // This is cleared even when no dialog was shown, so the prompt can appear at most once for
        // each activity instance.
        isFirstIn = false
    }

    /**
     * Asks the cloud for the user's profile until one refresh succeeds, and only when there is a
     * network. Once GlobalBean records success, or when offline, the name and avatar are drawn
     * straight from cached data.
     */
    private fun checkTuyaUserInfoUpdate() {
        if (!GlobalBean.getInstance().isRefreshTyUserSuccess && LUtils.netWorkCheck(this)) {
            TuyaHomeSdk.getUserInstance().updateUserInfo(object : IResultCallback {
                override fun onSuccess() {
                    GlobalBean.getInstance().setRefreshTyUserSuccess(true)
                    initAvatar()
                }

                // On error the name and avatar are left as they are, and the flag stays false, so
                // the next onResume tries the refresh again.
                override fun onError(code: String, error: String) {
                    GlobalBean.getInstance().setRefreshTyUserSuccess(false)
                }
            })
        } else {
            initAvatar()
        }
    }

    /**
     * Fills the user name and avatar views from the Tuya user first and falls back to App's
     * current user.
     */
    private fun initAvatar() {
        val tuyaUser = TuyaHomeSdk.getUserInstance().user
        val user = App.get().currentUser
        // A non-empty Tuya nickname wins. Otherwise the local user's name is used. If both are
        // empty, the text view keeps whatever it already showed.
        if (tuyaUser != null && tuyaUser.nickName != null && tuyaUser.nickName.isNotEmpty()) {
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.userNameTv).text = tuyaUser.nickName
        } else if (user.name != null && user.name.isNotEmpty()) {
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.userNameTv).text = user.name
        }
        // A Tuya head picture counts as usable only if its text contains "http". It is then loaded
        // as a circle and the local image is skipped.
        if (tuyaUser?.headPic != null && tuyaUser.headPic.contains("http")) {
            Glide.with(this).load(tuyaUser.headPic).circleCrop()
                .into(findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.avatarTv))
            return
        }
        // An empty local image path falls back to the bundled default avatar resource URI. Any
        // other value is parsed as a URI as it stands.
        val imgDir =
            if (StringUtils.isEmpty(user.img)) UriUtils.resourceIdToUri(
                this,
                R.drawable.user_default_avatar
            ) else Uri.parse(
                user.img
            )
        Glide.with(this).load(imgDir)
            .circleCrop().into(findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.avatarTv))
    }

    /**
     * Order on each resume: profile, invite or BLE prompt, cloud data, mesh listener, then room
     * background preload (skipped in offline mode), and finally the one-time board time.
     */
    override fun onResume() {
        super.onResume()
        checkTuyaUserInfoUpdate()
        processCheckInviteAndShowEnableBleDialog()
        // loadTYData returns at once unless the sync step is 2, so an early resume does not fetch
        // cloud data.
        loadTYData()
        registerSubDeviceListener()
        if (!GlobalBean.offLineMode) {
            downloadRoombg()
        }
        boardTimeCall()
    }

    /**
     * 获取所有Device
     */
    private fun getAllDeviceData() {
        // Copies every locally stored device into App.allLocalDeviceByID, keyed by the device's
        // MAC in upper case, on the IO scheduler. Each emission of the repository stream
        // overwrites entries with the same key, and stale keys are never removed.
        CompositeDisposable().add(
            DeviceRepository.getInstance().all
                .subscribeOn(Schedulers.io())
                .doOnNext { deviceEntities: List<DeviceEntity> ->
                    for (deviceEntity in deviceEntities) {
                        App.allLocalDeviceByID[deviceEntity.mac.uppercase()] = deviceEntity
                    }
                }.subscribe()
        )
    }

    /**
     * Shows the no-internet banner only when a gateway pair exists and the gateway is offline.
     * Without a gateway the banner stays hidden whatever the online flag says.
     */
    fun tyResultOnline() {
        if (!NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.internetly).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.internetly).visibility = View.GONE
        }
    }

    fun initEvent() {
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.avatarTv).setOnClickListener { test() }
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.settingIv).setOnClickListener { onSettingClick() }
        findViewById<Button>(com.calterex.csrmeshdemo2.R.id.confirm).setOnClickListener {
            confirmClick()
        }

        // The isNotFirstLogin flag is written to the default shared preferences only when the read
        // returns false. The write uses commit, so it is synchronous.
        val login =
            com.lordario.SpUtils.getBoolean(this.applicationContext, "isNotFirstLogin", false)
        if (!login) {
            val editor = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
                .edit()
            editor.putBoolean("isNotFirstLogin", true)
            editor.commit()
        }
        // The subscription is registered through addDispose, and every TYResultOnline event posted
        // by the listeners re-runs the banner check.
        addDispose(
            RxBus.get().toObservable(RxEvents.TYResultOnline::class.java)
                .subscribe { tyResultOnline() }
        )

    }

    /**
     * Takes the mesh passphrase from the text field. An empty field only shows a toast. Any other
     * text is passed as it stands to MeshLibraryManager.
     */
    fun confirmClick() {
        val meshname = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.setMesh).text.toString()
        if (StringUtils.isEmpty(meshname)) {
            ToastUtils.showToast("mesh 不能为空")
        } else {
            MeshLibraryManager.getInstance().setNetworkPassPhrase(meshname)
            ToastUtils.showToast("设置成功")
        }
    }

    /**
     * The view's tag must be a String holding an integer page index. Any other tag throws a
     * ClassCastException or a NumberFormatException here.
     */
    fun gotoControl(view: View) {
        when (SyncTuyaAllEntryManager.getInstance().currentStep) {
            // For these step values the page is not opened at once. A sync-done listener waits and
            // then opens ControlMainActivity at the tapped page.
            3, 6, 9, 12, 15, 18, 21 -> {
                Log.e(TAG, "还没下拉结束")
                registerSyncDoneListener(
                    false,
                    (view.tag as String).toInt()
                )
            }

            // These step values lead to the retry dialog with an empty message. A later retry only
            // re-syncs and does not open the page.
            5, 8, 11, 14, 17, 20, 23 -> {
                Log.e(TAG, "有下拉失败的")
                showSyncRetryDialog(
                    false,
                    ""
                )
            }

            // Step 2 and every value not listed above open ControlMainActivity at once, with the
            // tag's index as main_control_init_index.
            2 -> {
                startActivity(
                    Intent(this, ControlMainActivity::class.java).putExtra(
                        "main_control_init_index",
                        (view.tag as String).toInt()
                    )
                )
            }

            else -> startActivity(
                Intent(this, ControlMainActivity::class.java).putExtra(
                    "main_control_init_index",
                    (view.tag as String).toInt()
                )
            )
        }
    }

    /**
     * Shows loading and waits for the whole sync to finish. isClickSetting picks the target: true
     * opens settings and ignores pageIndex, false opens the control screen at pageIndex.
     */
    private fun registerSyncDoneListener(isClickSetting: Boolean, pageIndex: Int) {
        showLoading()
        SyncTuyaAllEntryManager.getInstance().registerAllDoneListener(object : OperationListener {
            override fun onSuccess() {
                dismissLoading()
                if (isClickSetting) {
                    startActivity(Intent(baseContext, SettingsActivity::class.java))
                } else {
                    startActivity(
                        Intent(
                            baseContext,
                            ControlMainActivity::class.java
                        ).putExtra("main_control_init_index", pageIndex)
                    )
                }
                // The listener removes itself once it succeeds, then loadTYData is called to fill
                // the cloud maps now that the sync has finished.
                SyncTuyaAllEntryManager.getInstance().unRegisterAllDoneListener()
                loadTYData()
            }

            // A failed sync passes the same target flag to the retry dialog, so cancelling from a
            // settings tap still reaches settings.
            override fun onFail(code: String?, msg: String?) {
                dismissLoading()
                showSyncRetryDialog(
                    isClickSetting,
                    msg
                )
            }
        })
    }

    /**
     * OK runs retrySync, and on success only dismisses the loading view, with no navigation. On
     * failure the message is shown in an alert. Cancel opens settings only when the dialog came
     * from the settings button.
     */
    private fun showSyncRetryDialog(isClickSetting: Boolean, msg: String?) {
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.show()
        // The given message goes before the localized sync-fail title. With an empty message the
        // title starts with a space.
        confirmDialog.setConfirmTitle(msg + " " + getString(R.string.dialog_title_sync_fail))
        confirmDialog.setOkListener {
            showLoading()
            SyncTuyaAllEntryManager.getInstance().retrySync(object : OperationListener {
                override fun onSuccess() {
                    Log.e(
                        TAG,
                        "下拉重试后成功"
                    )
                    dismissLoading()
                }

                override fun onFail(code: String?, msg: String?) {
                    Log.e(TAG, "下拉重试后还是失败: $msg")
                    dismissLoading()
                    // The alert uses baseContext rather than the activity.
                    AlertTipDialog.getInstance()
                        .show(baseContext, msg)
                }
            })
        }
        confirmDialog.setCancelListener {
            if (isClickSetting) {
                startActivity(
                    Intent(
                        this,
                        SettingsActivity::class.java
                    )
                )
            }
        }
    }

    /**
     * Checks run in a fixed order. Step 2 opens settings at once, then a failed sync leads to the
     * retry dialog, then an ongoing sync leads to waiting. If none of these match, settings opens
     * anyway.
     */
    private fun onSettingClick() {
        if (SyncTuyaAllEntryManager.getInstance().currentStep == 2) {
            startActivity(
                Intent(
                    this,
                    SettingsActivity::class.java
                )
            )
        } else if (LUtils.isTuyaSyncFail()) {
            Log.e(TAG, "有下拉失败的")
            showSyncRetryDialog(true, "")
        } else if (LUtils.isTuyaSyncing()) {
            Log.e(TAG, "还没下拉结束")
            // Page index 0 is ignored because isClickSetting is true.
            registerSyncDoneListener(true, 0)
        } else {
            startActivity(
                Intent(
                    this,
                    SettingsActivity::class.java
                )
            )
        }
    }

    /**
     * Warms Glide's disk cache with each room background whose text contains "http", so the room
     * screens can show them without a network fetch. Local paths and empty values are skipped.
     */
    fun downloadRoombg() {
        //预加载房间背景
        val disposable =
            RoomRepository.getInstance().all.compose(RxGenericHelper.subIoObMain())
                .subscribe { roomEntities: List<RoomEntity> ->
                    if (roomEntities != null && roomEntities.size > 0) {
                        for (i in roomEntities.indices) {
                            val roomEntity = roomEntities[i]
                            if (roomEntity != null && roomEntity.bg != null && roomEntity.bg.contains(
                                    "http"
                                )
                            ) {
                                Log.e(
                                    "HomeActivity",
                                    "进入了预加载图片"
                                )
                                // preload fetches and caches the image with DiskCacheStrategy.ALL,
                                // which stores both the original and the transformed data, and
                                // draws nothing.
                                Glide.with(this).load(roomEntity.bg)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).preload()
                            }
                        }
                    }
                }
        addDispose(disposable)
    }

    fun test() {
    }

    companion object {
        /**
         * Fetches the home's devices and groups and its scenes from the cloud as two independent
         * requests, only when the sync step is 2, a home id is set and the app is not in offline
         * mode. Neither callback waits for the other, so they may finish in either order.
         */
        fun loadTYData() {
            if (SyncTuyaAllEntryManager.getInstance().currentStep != 2) return
            // These two flags are captured by the home callback. A home counts as having a gateway
            // only if both kinds of gateway product appear in one device list.
            var isHaveGatewayWifi = false
            var isHaveGatewayBle = false
            Log.e(
                "刷新云端数据",
                "开始"
            )
            if (NortazoManager.homeID > 0 && !GlobalBean.offLineMode) {
                NortazoManager.getInstance(Bugly.applicationContext)
                    .queryHomeListByHomeID(
                        NortazoManager.homeID,
                        object : ITuyaHomeResultCallback {
                            override fun onSuccess(bean: HomeBean) {
                                Log.e("刷新云端数据", "获取Device/Group/Room成功")
                                NortazoManager.homeBean = bean
                                // The three device maps are cleared and rebuilt from this
                                // response, so devices missing from the cloud list drop out of
                                // them.
                                NortazoManager.allDevice.clear()
                                NortazoManager.allDeviceByID.clear()
                                NortazoManager.allDeviceByNodeID.clear()
                                // Maps each device id of the first gateway product type to its
                                // time value. It is used below to choose one gateway when several
                                // are present.
                                val gatewayMap: MutableMap<String, Long> = LinkedHashMap()
                                run {
                                    var i = 0
                                    val count: Int = bean.getDeviceList().size
                                    while (i < count) {
                                        val deviceBean: DeviceBean = bean.getDeviceList().get(i)
                                        //找出网关
                                        if (deviceBean.getProductId() == "3sqq8siv") {
                                            // With several devices of this product the last one in
                                            // list order is kept here until the time check below
                                            // replaces it.
                                            NortazoManager.gatewayBean = deviceBean
                                            if (deviceBean != null) {
                                                NortazoManager.isOnline = deviceBean.isOnline
                                                isHaveGatewayWifi = true
                                                gatewayMap[deviceBean.devId] =
                                                    deviceBean.time
                                            }
                                        } else if (deviceBean.getProductId() == "awpf6wip") {
                                            // This product type only marks that a BLE gateway
                                            // exists. Like the Wi-Fi gateway it is not put in
                                            // allDevice.
                                            if (deviceBean != null) isHaveGatewayBle = true
                                        } else { // 存埋云端Device
                                            // Other devices are keyed by their cloud MAC in upper
                                            // case with colons removed, then passed through
                                            // getMacFormCloud. For example AA:BB:CC:11:22:33
                                            // becomes AABBCC112233 before that call.
                                            NortazoManager.allDevice.put(
                                                LUtils.getMacFormCloud(
                                                    deviceBean.getMac().uppercase()
                                                        .replace(
                                                            ":",
                                                            ""
                                                        )
                                                ),
                                                deviceBean
                                            )
                                        }
                                        // Every device, gateways included, is indexed by device id
                                        // and, when it has one, by its node id in upper case.
                                        if (deviceBean.getDevId() != null) {
                                            NortazoManager.allDeviceByID
                                                .put(deviceBean.getDevId(), deviceBean)
                                        }
                                        //处理mesh
                                        if (deviceBean.getNodeId() != null) {
                                            NortazoManager.allDeviceByNodeID.put(
                                                deviceBean.getNodeId().uppercase(),
                                                deviceBean
                                            )
                                        }
                                        i++
                                    }
                                }

                                //网关
                                NortazoManager.isHaveGateway = isHaveGatewayBle && isHaveGatewayWifi
                                // With more than one Wi-Fi gateway, the one with the largest time
                                // value wins. For example, A with time 100 and B with time 300: A
                                // is taken first because maxTime is empty, then 100 < 300 selects
                                // B, and B's bean becomes gatewayBean.
                                if (gatewayMap.size > 1) {
                                    //寻找最大Time
                                    var maxTime = ""
                                    for (k in gatewayMap.keys) {
                                        if (maxTime.isEmpty() || gatewayMap[maxTime]!! < gatewayMap[k]!!) {
                                            maxTime = k
                                        }
                                    }
                                    NortazoManager.gatewayBean = NortazoManager.allDeviceByID[maxTime]
                                    // This sets the gateway flag true even when no BLE gateway
                                    // product was seen, which overrides the both-kinds rule above.
                                    NortazoManager.isHaveGateway = true
                                    NortazoManager.isOnline = NortazoManager.gatewayBean.isOnline
                                }


                                //所有组先删除
                                NortazoManager.allGroups.clear()
                                // The group maps are rebuilt from the response the same way the
                                // device maps are.
                                NortazoManager.allGroupById.clear()
                                NortazoManager.allGroupByName.clear()
                                // Groups of category "1110" with no devices, other than local id
                                // "C000", are deleted on the cloud. The delete is fire-and-forget,
                                // and the group is still stored in the local maps below during
                                // this pass.
                                for (group in bean.getGroupList()) {
                                    //如果是空组删除
                                    if (group.getCategory() == "1110" && group.getLocalId()
                                            .uppercase() != "C000"
                                    ) {
                                        if (group.getDeviceBeans() == null || group.getDeviceBeans().size == 0) {
                                            //没有绑定设备的空组就删除
                                            delGroup(group)
                                        }
                                    }
                                    //存起来组
                                    var groupKey: String = group.getLocalId()
                                    // Local ids are left-padded with zeros to four characters and
                                    // lowercased, so "1A" becomes "001a". Ids of four or more
                                    // characters are only lowercased.
                                    while (groupKey.length < 4) {
                                        groupKey = "0$groupKey"
                                    }
                                    NortazoManager.allGroups.put(groupKey.lowercase(), group)
                                    NortazoManager.allGroupById[group.getId()] = group
                                    // Groups that share a name overwrite each other in
                                    // allGroupByName, so the last one in the list wins.
                                    NortazoManager.allGroupByName[group.getName()] = group
                                }
                                //home网关和云端拿到的绑定关系比较
                                if (NortazoManager.isHaveGateway && NortazoManager.gatewayBean != null && NortazoManager.gatewayBean
                                        .getDevId() != null
                                ) {
                                    // The cloud's gateway binding is compared only when a gateway
                                    // was settled and it has a device id.
                                    SyncTYUtils(Activity()).changeBindGatewayFromHome()
                                }
                                // Registers the gateway listener once for each gateway id. The
                                // event that follows refreshes the offline banner with the new
                                // isOnline value.
                                gatewayListener()
                                RxBus.get().send(RxEvents.TYResultOnline())
                            }

                            // On error the device and group maps keep their previous contents,
                            // because clearing happens only inside onSuccess.
                            override fun onError(errorCode: String, errorMsg: String) {
                                Log.e("刷新云端数据失败", errorMsg)
                            }
                        })

                //Scene Timer Schedule
                NortazoManager.getInstance(Bugly.applicationContext)
                    .querySceneList(NortazoManager.homeID, object :
                        ITuyaResultCallback<List<SceneBean>> {
                        override fun onSuccess(result: List<SceneBean>) {
                            Log.e("刷新云端数据", "获取Scene/Timer/Schedule成功")
                            // The scene maps are cleared only on success. An empty result leaves
                            // both maps empty.
                            NortazoManager.allScenes.clear()
                            NortazoManager.allScenesByName.clear()
                            if (result.size > 0) {
                                Log.e(
                                    "allScenesByName",
                                    "size is " + result.size
                                )
                                for (sceneBean in result) {
                                    // Scenes without an id are skipped entirely. They are neither
                                    // stored nor deleted.
                                    if (sceneBean.getId() == null) continue
                                    // A scene with null or empty actions is deleted on the cloud,
                                    // fire-and-forget, and left out of the maps.
                                    if (sceneBean.getActions() == null || sceneBean.getActions().size <= 0) {
                                        //如果所有action都没的话，那就删除
                                        delScene(sceneBean)
                                    } else {
                                        NortazoManager.allScenes
                                            .put(sceneBean.getId(), sceneBean)
                                        // A nameless scene stays in allScenes but is not indexed
                                        // by name. Scenes with the same name overwrite each other,
                                        // so the last one wins.
                                        if (sceneBean.getName() == null) continue
                                        NortazoManager.allScenesByName
                                            .put(sceneBean.getName(), sceneBean)
                                    }
                                }
                            }
                        }

                        // A failed scene query leaves the previous scene maps as they were.
                        override fun onError(errorCode: String, errorMessage: String) {}
                    })
            }
        }


        /**
         * Sends a cloud delete for the group. Both callbacks are empty, so the outcome is not
         * reported and no local map is changed.
         */
        fun delGroup(groupBean: GroupBean) {
            NortazoManager.getInstance(Bugly.applicationContext)
                .delGroup(groupBean.getId(), object : IResultCallback {
                    override fun onError(errorCode: String, error: String) {

                    }

                    override fun onSuccess() {

                    }
                })
        }
        /**
         * Sends a cloud delete for the scene, with empty callbacks like delGroup, so nothing is
         * updated locally.
         */
        fun delScene(sceneBean: SceneBean) {
            NortazoManager.getInstance(Bugly.applicationContext)
                .deleteScene(sceneBean, object : IResultCallback {
                    override fun onError(errorCode: String, error: String) {

                    }

                    override fun onSuccess() {

                    }
                })
        }
        /**
         * 网关wifi监听
         */
        fun gatewayListener() {
            // App.deviceRegister acts as a once-only guard keyed by device id. Any non-null entry
            // means a listener for that gateway already exists, so a refresh does not add a second
            // one.
            if (NortazoManager.gatewayBean == null || App.get().deviceRegister[NortazoManager.gatewayBean
                    .getDevId()] != null
            ) {
                return
            }
            // The mark is set before registering, so a repeat call for the same gateway returns
            // early even if registration later fails.
            App.get().deviceRegister[NortazoManager.gatewayBean.getDevId()] = true
            gatewayRegisterListener(NortazoManager.gatewayBean.getDevId())
        }

        /**
         * Creates a device instance for the given id and attaches a listener. Its data-point
         * updates go into the shared result maps, and its status changes update
         * NortazoManager.isOnline.
         */
        fun gatewayRegisterListener(did: String) {
            val mTuyaDevice = TuyaHomeSdk.newDeviceInstance(
                did
            )
            Log.e("HomeActivity", "注册了网关监听")
            mTuyaDevice.registerDevListener(object : IDevListener {
                // Updates are dropped for devices missing from allDeviceByID or without a node id,
                // because every result below is keyed by node id.
                override fun onDpUpdate(devId: String?, dpStr: String) {
                    if (NortazoManager.allDeviceByID == null || NortazoManager.allDeviceByID[devId] == null || NortazoManager.allDeviceByID[devId]!!
                            .nodeId == null) {
                        return
                    }
                    //判断上次上传变量是否相同
                    if (App.preDpsMap[NortazoManager.allDeviceByID[devId]!!.nodeId] == null || App.preDpsMap[NortazoManager.allDeviceByID[devId]!!.nodeId] != dpStr) {  // 记录上一次数据dps
                        // Only a changed payload goes on. If the same dpStr string arrives twice
                        // in a row for a node, the second one returns here, and comparing raw
                        // strings means any reordered JSON counts as new.
                        App.preDpsMap[NortazoManager.allDeviceByID[devId]!!.nodeId] =
                            dpStr
                    } else {
                        return
                    }
                    val dps: MutableMap<String, Any> =
                        LinkedHashMap()
                    // The JSON payload is parsed by fastjson into an untyped map keyed by
                    // data-point id.
                    val map: Map<String, Any?> = JSON.parseObject(
                        dpStr, Map::class.java
                    ) as Map<String, Any?>
                    Log.e(
                        "Device DpUpdate",
                        NortazoManager.allDeviceByID[devId]!!.name + "  " + map
                    )
                    // The same map goes into both NortazoDataUtil maps, posted as a TYResult on
                    // RxBus and handed to DpsResponseManager, all under the node id.
                    NortazoDataUtil.getInstance().mapAllResult
                        .put(NortazoManager.allDeviceByID[devId]!!.nodeId, map)
                    NortazoDataUtil.getInstance().allDpResult
                        .put(NortazoManager.allDeviceByID[devId]!!.nodeId, map)
                    RxBus.get().send(
                        TYResult(
                            NortazoManager.allDeviceByID[devId]!!.nodeId,
                            map
                        )
                    )
                    DpsResponseManager.getInstance()
                        .setAllSrcDps(NortazoManager.allDeviceByID[devId]!!.nodeId, map)
                }

                override fun onRemoved(devId: String) {}
                // Only changes for the current gateway's id update isOnline and post the banner
                // event. Changes for other devices are only logged.
                override fun onStatusChanged(devId: String?, online: Boolean) {
                    //router offline or online
                    if (NortazoManager.gatewayBean != null && devId != null) {
                        if (devId == NortazoManager.gatewayBean.devId) {
                            NortazoManager.isOnline = online
                            RxBus.get().send(
                                RxEvents.TYResultOnline()
                            )
                        }
                        Log.e(
                            "onStatusChanged",
                            "devId:" + devId + "   gatewayID:" + NortazoManager.gatewayBean
                                .getDevId() + "  " + online
                        )
                    }
                }

                // Handled like onStatusChanged: only the gateway's own network status changes
                // isOnline.
                override fun onNetworkStatusChanged(devId: String?, status: Boolean) {
                    Log.e("onNetworkStatusChanged", devId.toString() + "    " + status)

                    if (NortazoManager.gatewayBean != null && devId != null) {
                        if (devId == NortazoManager.gatewayBean.devId) {
                            NortazoManager.isOnline = status
                            RxBus.get().send(
                                RxEvents.TYResultOnline()
                            )
                        }
                    }

                }

                override fun onDevInfoUpdate(devId: String) {}
            })
        }

        /**
         * mesh子设备监听
         */
        fun registerSubDeviceListener() {
            // Registers the sig-mesh listener at most once for each current place, guarded by the
            // place's isRegisterSubListener flag, and only after a sig-mesh bean exists.
            if (NortazoManager.sigMeshBean != null && !App.get().currentPlace.isRegisterSubListener) {
                // The flag is set before registration, so later resumes for the same place skip
                // this block.
                App.get().currentPlace.isRegisterSubListener = true
                Log.e("HomeActivity", "注册了子设备监听")
                // The new mesh device instance is kept in NortazoManager, so the listener's owner
                // outlives this activity.
                NortazoManager.mTuyaSigMeshDevice = TuyaHomeSdk.newSigMeshDeviceInstance(
                    NortazoManager.sigMeshBean.meshId
                )
                NortazoManager.mTuyaSigMeshDevice.registerMeshDevListener(object : IMeshDevListener {
                    // The incoming id is upper-cased and used as the node key. An empty id maps to
                    // the empty key and is still stored and posted.
                    override fun onDpUpdate(meshId: String, dpStr: String, isFromLocal: Boolean) {
                        //判断上次上传变量是否相同
                        val nodeID = if (meshId.isNotEmpty()) meshId.uppercase() else ""
                        // The same repeat filter as the gateway listener, sharing App.preDpsMap. A
                        // payload already recorded for a node by either listener is dropped here
                        // as well.
                        if ((App.preDpsMap[nodeID] == null) || App.preDpsMap[nodeID] != dpStr) {  // 记录上一次数据dps
                            App.preDpsMap[nodeID] = dpStr
                        } else {
                            return
                        }
                        if (NortazoManager.allDeviceByNodeID[nodeID] != null) Log.e(
                            "onDpUpdate1",
                            NortazoManager.allDeviceByNodeID
                                .get(nodeID)!!.name + " " + dpStr + "      " + isFromLocal
                        ) else Log.e("onDpUpdate1", "$nodeID  $dpStr      $isFromLocal")
                        val dps: MutableMap<String, Any?> =
                            LinkedHashMap()
                        val map: Map<String, Any?> = JSON.parseObject(
                            dpStr, Map::class.java
                        ) as Map<String, Any?>
                        // The stores and events are the same as the gateway path, keyed by the
                        // upper-cased node id, whether or not the node is in allDeviceByNodeID.
                        NortazoDataUtil.getInstance().mapAllResult[nodeID] = map
                        NortazoDataUtil.getInstance().allDpResult[nodeID] = map
                        RxBus.get().send(
                            TYResult(
                                nodeID,
                                map
                            )
                        )
                        DpsResponseManager.getInstance().setAllSrcDps(nodeID, map)
                    }

                    override fun onRemoved(devId: String) {
                        Log.e("onRemoved1", "devId：$devId")
                    }

                    // The online list is checked before the offline list, so if the gateway id is
                    // in both, isOnline ends up false, and each match posts its own banner event.
                    override fun onStatusChanged(online: List<String>, offline: List<String>, gwId: String) {
                        Log.e("onStatusChanged1", gwId)
                        if (NortazoManager.gatewayBean != null) {
                            for (wifi in online) {
                                if (wifi == NortazoManager.gatewayBean.devId) {
                                    NortazoManager.isOnline = true
                                    RxBus.get().send(
                                        RxEvents.TYResultOnline()
                                    )
                                    break
                                }
                            }
                            for (wifi in offline) {
                                if (wifi == NortazoManager.gatewayBean.devId) {
                                    NortazoManager.isOnline = false
                                    RxBus.get().send(
                                        RxEvents.TYResultOnline()
                                    )
                                    break
                                }
                            }
                        }


                    }

                    // Only the current gateway's network status updates isOnline and posts the
                    // banner event.
                    override fun onNetworkStatusChanged(devId: String, status: Boolean) {
                        Log.e("onNetworkStatusChanged", devId.toString() + "    " + status)

                        if (NortazoManager.gatewayBean != null) {
                            if (devId == NortazoManager.gatewayBean.devId) {
                                NortazoManager.isOnline = status
                                RxBus.get().send(
                                    RxEvents.TYResultOnline()
                                )
                            }
                        }
                    }

                    override fun onDevInfoUpdate(devId: String) {
                        Log.e("onDevInfoUpdate1", "devId：$devId")
                    }

                    // Raw data is only logged as hex, and empty arrays are skipped.
                    override fun onRawDataUpdate(data: ByteArray) {
                        if (data.size > 0) {
                            Log.e("onRawDataUpdate1", "bytes：" + BinaryUtils.bytesToHexString(data))
                        }
                    }
                })
            }
        }
    }
}
