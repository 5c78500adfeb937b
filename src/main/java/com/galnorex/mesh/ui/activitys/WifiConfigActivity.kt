/*
 * Guides the user through adding a gateway: it takes Wi-Fi credentials, scans the Bluetooth mesh
 * for nearby nodes, sends the credentials to the gateway in AP or EZ mode, then associates the
 * matching mesh node and registers it with the home and the gateway. Scan results arrive as
 * MeshResponseEvent on the App bus and collect in networkBeans, and updateList calls config() once
 * a bean whose name contains "Gate" appears. After Wi-Fi activation, getBleMac publishes dp "103"
 * to the gateway, and checkMac picks the scanned bean whose MAC matches the reply; configBlue,
 * pairNet and pairComplete follow. Binding then runs bindDevice, bindDeviceToGateway,
 * deviceReName, changeBindGatewayFromHome and configFinish, which uploads group indexes and sends
 * RegisterWifiSuccess so the activity finishes. Flags such as isInit, isHaveGateway,
 * isGetMacAddress and isPop stop a stage from running twice, and addFailed shows one failure
 * dialog until isPop is cleared.
 */
package com.galnorex.mesh.ui.activitys

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice

import com.calterex.ixteno.ConfigModelApi
import com.calterex.ixteno.MeshService
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.Constants
import com.calterex.csrmeshdemo2.api.Association
import com.calterex.csrmeshdemo2.api.ConfigModel
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.events.TYResult
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.NetworkSearchBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.respose.DaliResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.ThermostatParamResponse
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.utils.SpUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.project.BlueTYUtils
import com.galnorex.mesh.utils.project.DeviceIdUtils
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.project.SyncTYUtils
import com.galnorex.mesh.utils.project.TuyaUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressAPWifiDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.ProgressWifiDialog
import com.squareup.otto.Subscribe
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener
import com.tuya.smart.sdk.bean.DeviceBean

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_configwifi.*

class WifiConfigActivity : BaseActivity() {

    // Wi-Fi progress dialog. configWifi creates a new one on every accepted tap, and the config,
    // binding and timeout code drives it through its handler with messages 2 and 3.
    var progress: ProgressWifiDialog? = null
    // AP-mode progress dialog. Only cancelApConfig touches it here.
    var progressAP: ProgressAPWifiDialog? = null
    // Set by stopSearch and cleared by startSearch. configBlue checks it to decide between
    // retrying and reporting failure.
    var isStopSearch = false
    // True while a configuration run is active. configWifi clears the scan lists and restarts
    // discovery only when this is false, so a second tap during a run reuses the ongoing scan.
    var isInit = false
    // RegisterWifiSuccess subscription made in onCreate. It is lateinit, so onDestroy depends on
    // onCreate having assigned it before disposing.
    lateinit var subscribeAddTo: Disposable
    // Counts association timeouts across retries. timeoutEvent gives up on the fifth one.
    var count = 0

    val EXTRA_SELECTION_TYPE = "device_type"
    var mSelectionType: String? = ""
    // Activator token passed in by the caller. When it is blank, config() fetches a new one for
    // NortazoManager.homeID.
    var token: String = ""

    // Holds the pending 10-second fallback. createTimeOut and createBleTimeOut both write it, so
    // cancelTimeout and cancelBleTimeout cancel whichever was created last.
    var timeOutDisposable: Disposable? = null

    // Every node seen by the current scan, keyed in practice by UUID (deviceUuidDo) and uuidHash
    // (appreanteDo). It is cleared only when configWifi starts a new run.
    val networkBeans: ArrayList<NetworkSearchBean> = ArrayList()
    // Cleared on each updateList pass and never filled here.
    val realShowBeans: ArrayList<NetworkSearchBean> = ArrayList()

    // Scanned node currently being associated. pairNet sets it, and pairComplete consumes it and
    // resets it to null, so a repeated DEVICE_ASSOCIATED event does nothing.
    var clickItem: NetworkSearchBean? = NetworkSearchBean()
    // Entity built by pairComplete. It is the device that the binding, rename, DALI/thermostat and
    // message-parameter code all act on.
    var tempDeviceEntity: DeviceEntity = DeviceEntity()

    var isShowPwd = false

    private val configBlueHandler = Handler()
    // Request id of the pending association, or -100 when none is pending. timeoutEvent only
    // reacts to ids of 0 or more that match this value.
    var associateDeviceRequestId = -100

    // Guard for addFailed. Once true, later failures show no dialog. configBlueDevice clears it
    // for the Bluetooth stage, and onDestroy sets it so no dialog opens after the screen is gone.
    var isPop = false
    // Timestamp of the last accepted button tap. It is shared by all buttons, so a tap on any
    // button within 500 ms of a tap on another is ignored too.
    var lastTime: Long = 0
    // Set once the dp "103" publish has completed, whether it succeeded or failed. tyResponse and
    // checkMac only act while it is true, and configBlueDevice clears it so the Bluetooth stage
    // starts once.
    var isGetMacAddress: Boolean = false
    // Local flag that makes updateList call config() only for the first gateway bean found per
    // configWifi run. It is separate from NortazoManager.isHaveGateway.
    var isHaveGateway = false
    // Node to associate. updateList first sets it to the scanned gateway bean, and checkMac may
    // replace it with the bean whose MAC matches the gateway's reply.
    var blueDeviceBean: NetworkSearchBean? = null

    var mActivity: Activity? = null
    var timeoutDispose: Disposable? = null
    // Looper of the background thread that config() starts for the activator. It is kept so that
    // the next run and onDestroy can quit it.
    private var configLooper: Looper? = null
    val searchTimeoutHandler = Handler()
    // Fires if the run has not reached configBlueDevice in time. It stops discovery, closes the
    // Wi-Fi dialog and reports the failure. configBlueDevice, cancelConfig and onDestroy remove
    // it.
    val searchTimeoutRunnable =
        Runnable {
            stopSearch()
            if (progress != null) {
                if (progress!!.isShowing) {
                    progress!!.dismiss()
                }
            }
            addFailed(getString(R.string.add_error))
        }

    // Filled from the repositories by uploadGroupIndex and read there to build the index upload.
    var deviceEntities: MutableList<DeviceEntity>? = ArrayList()
    var groupEntities: MutableList<GroupEntity>? = ArrayList()
    var roomEntities: MutableList<RoomEntity>? = ArrayList()
    var progressTip: ProgressTipDialog? = null

    // Reads the extras, hooks up the bus listeners and pre-fills the SSID from the phone's current
    // Wi-Fi connection before init() sets up the rest of the screen.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.activity_configwifi
        )
        initImmersionBar()

        mSelectionType = intent.getStringExtra(EXTRA_SELECTION_TYPE)
        // Precondition: the starting intent must carry a "token" string extra, or the !! throws
        // here.
        token = intent.getStringExtra("token")!!
        // configFinish sends this event five seconds after success, and the subscription closes
        // the screen in response.
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterWifiSuccess::class.java)
            .subscribe { finish() }
        App.bus.register(this)

        // The emitter is stored when the subscription runs on the io scheduler. Until then,
        // onEvent drops DATA_RECEIVE_BLOCK events because energyLogEvent is still null. Each
        // emitted event goes to totalResponse.
        addDispose(Observable.create<MeshResponseEvent> {
            energyLogEvent = it
        }
            .subscribeOn(Schedulers.io())
            .subscribe {
                totalResponse(it)
            })
        // The platform reports the SSID wrapped in double quotes, so they are stripped before it
        // is shown. For example, "\"HomeNet\"" becomes HomeNet.
        val connectionInfo =
            (application.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo

        if (connectionInfo != null && connectionInfo.ssid != null) {
            val ssid: String = connectionInfo.ssid
            ssid.replace("\"", "")

            userEt.setText(ssid.replace("\"", ""))
        }
        init()

    }

    // Sets up the title bar and restores the password. When no mesh connection is recorded, it
    // asks to turn Bluetooth on so that discovery can work.
    fun init() {
        mainTitleTv.setText(R.string.wifi_config)
        leftIv.visibility = View.VISIBLE
        leftIv.setOnClickListener { finish() }

        // configWifi stores the password under the SSID as its key, so a network used before has
        // its password filled in again.
        pwdEt.setText(SpUtils.getString(userEt.text.toString(), ""))
        mActivity = this@WifiConfigActivity
        var mConnectedAddress: String? =
            MeshLibraryManager.mConnectedAddress
        // The address counts as missing when it is null, empty or the literal text "null".
        if ((mConnectedAddress == null || mConnectedAddress == "null" || mConnectedAddress.length <= 0)) {
            RxBus.get().toObservable(RxEvents.ReConnectSuccess::class.java)
                .subscribe {
                }
            BlueTYUtils(this).enableBt()
        }
    }

    // Stops discovery and the search timeout, quits the activator looper and unregisters from the
    // App bus. Setting isPop stops any late failure from opening a dialog.
    override fun onDestroy() {
        super.onDestroy()
        stopSearch()
        searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable)
        subscribeAddTo.dispose()
        configLooper?.quitSafely()
        isPop = true
        App.bus.unregister(this)
    }

    // Toggles AP mode. Checking the box swaps its drawable and offers to open the system Wi-Fi
    // settings. config(), apConfig/ezConfig and cancelConfig all read the box state later.
    fun showApDialog(view: View) {
        // Debounce: a tap less than 500 ms after the previous accepted tap is ignored. For
        // example, taps at 1000 ms and 1400 ms leave only the first one handled.
        if ((System.currentTimeMillis() - lastTime) < 500) {
            return
        }
        lastTime = System.currentTimeMillis()

        if (apckb.isChecked){
            apckb.setButtonDrawable(R.drawable.ap_circle_press)
            connectWifiSetting()
        }else{
            apckb.setButtonDrawable(R.drawable.ap_circle)
        }
    }

    // Confirm dialog that cannot be dismissed by tapping outside. OK opens the system Wi-Fi
    // settings, and Cancel only closes it.
    fun connectWifiSetting(){
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.show()
        confirmDialog.setConfirmTitle(R.string.connect_setting)
        confirmDialog.setCancel(R.string.cancel)
        confirmDialog.setOk(R.string.ok)
        confirmDialog.setCancelListener {
        }
        confirmDialog.setOkListener {
            showWifiSetting()
        }
        confirmDialog.setCancelable(false)

    }
    fun showWifiSetting(){
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        startActivity(intent)
    }

    // Shows or hides the help panel bbView on each tap.
    fun showQuestionDialog(view: View) {

        if (bbView.visibility == View.VISIBLE){
            bbView.visibility = View.GONE
        }else{
            bbView.visibility = View.VISIBLE

        }
    }

    // Switches the password field between masked and plain text and changes the eye icon to match.
    // isShowPwd holds the current state.
    fun showPassword(view: View) {
        if ((System.currentTimeMillis() - lastTime) < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        if (isShowPwd) {
            isShowPwd = false
            pwdEt.transformationMethod = PasswordTransformationMethod.getInstance()
            eyeIm.setBackgroundResource(R.drawable.eye_icon)
        } else {
            isShowPwd = true
            pwdEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
            eyeIm.setBackgroundResource(R.drawable.eye_icon_pre)
        }
    }

    // Aborts a run. It stops the activator for the mode chosen by the checkbox, clears isInit so
    // the next configWifi starts a fresh scan, and stops discovery together with its 100-second
    // timeout.
    fun cancelConfig(view: View) {
        if ((System.currentTimeMillis() - lastTime) < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.stopProgress()

                progress!!.dismiss()

            }
        }
        if (apckb.isChecked){
            NortazoManager.getInstance(applicationContext).stopConfigAPGateway()
        }else{
            NortazoManager.getInstance(applicationContext).stopConfigEZGateway()
        }
        isInit = false
        stopSearch()
        searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable)
    }

    // Closes the AP dialog, resets isInit and sends the user to the Wi-Fi settings.
    fun cancelApConfig(view: View) {
        if ((System.currentTimeMillis() - lastTime) < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        if (progressAP != null) {
            if (progressAP!!.isShowing) {
                progressAP!!.dismiss()
            }
        }
            isInit = false
            showWifiSetting()

    }


    // Entry point of a run. Both fields must be non-empty, and the scan starts only when no run is
    // active. The Wi-Fi step itself starts later, from updateList, once a gateway node is scanned.
    fun configWifi(view: View) {
        if ((System.currentTimeMillis() - lastTime) < 500) {
            return
        }

        lastTime = System.currentTimeMillis()
        val ssid = userEt.text.toString()
        val pwd = pwdEt.text.toString()
        if ((ssid.isEmpty() || pwd.isEmpty())) {
            ToastUtils.showToast(R.string.ssid_code_empty)
            return
        }
        // A new dialog replaces the previous reference on every accepted tap.
        progress = ProgressWifiDialog(this)
        if (!isInit) {
            isInit = true

            networkBeans.clear()
            realShowBeans.clear()
            startSearch()
        }
        // Reset so that the next gateway bean reported by the scan can trigger config() again.
        isHaveGateway = false
        Handler(Looper.getMainLooper()).post {
            progress?.show()
            progress?.startProgress()
        }

        // Saves the password under the SSID so that init() can restore it next time.
        SpUtils.put(ssid, pwd)

    }

    // Starts Wi-Fi activation of the gateway in AP or EZ mode, depending on the checkbox. The
    // token from the intent is used when it is non-blank; otherwise a fresh one is requested for
    // NortazoManager.homeID, and with no home id a toast is shown.
    fun config() {
        if (token != null && token.trim().toString().length > 0) {
            if (apckb.isChecked){
                apConfig(token)
            }else{
                ezConfig(token)
            }
        } else if (NortazoManager.homeID > 0) {
            // The fetched token is used only inside this callback, and the token field is not
            // updated.
            NortazoManager.getInstance(applicationContext).getActivatorToken(NortazoManager.homeID,
                object : ITuyaActivatorGetToken {
                    override fun onSuccess(token: String) {

                        // Gives the activator its own thread with a message loop. Any previous
                        // loop is quit first so only one stays alive, and Looper.loop() keeps this
                        // thread running until it is quit.
                        Thread {
                            Looper.prepare()
                            configLooper?.quitSafely()
                            configLooper = Looper.myLooper()
                            if (apckb.isChecked){
                                apConfig(token)
                            }else{
                                ezConfig(token)
                            }
                            Looper.loop()
                        }.start()
                        // Shows the Wi-Fi dialog on the main thread, because this callback may run
                        // elsewhere.
                        Handler(Looper.getMainLooper()).post {
                            progress?.show()
                            progress?.startProgress()
                        }

                    }

                    override fun onFailure(s: String, s1: String) {
                        ToastUtils.showToast("Failed to get token")


                    }
                })
        }else{
            ToastUtils.showToast("Failed to get token")
        }
    }

    // EZ-mode activation with the typed credentials. A success for the expected product id stores
    // the device as NortazoManager.gatewayBean and moves on to getBleMac. Other product ids are
    // ignored and activation is not stopped for them.
    fun ezConfig(token: String) {
        NortazoManager.getInstance(applicationContext).configEZGateway(
            applicationContext, userEt.text.toString(), pwdEt.text.toString(), token,
            object : ITuyaSmartActivatorListener {
                // Stops the activator, shows the error text from the activator, and reports the
                // failure on the UI thread.
                override fun onError(errorCode: String, errorMsg: String) {

                    NortazoManager.getInstance(applicationContext).stopConfigEZGateway()
                    ToastUtils.showToast(errorMsg)
                    runOnUiThread {
                        addFailed(getString(R.string.add_gateway_error))
                    }
                }

                override fun onActiveSuccess(devResp: DeviceBean) {
                    if (devResp.productId.equals("3sqq8siv")) {
                        NortazoManager.getInstance(applicationContext).stopConfigEZGateway()

                        NortazoManager.gatewayBean = devResp
                        getBleMac()

                    }

                }

                // Each step reported by the activator sends message 2 to the progress dialog.
                override fun onStep(step: String, data: Any) {
                    if (progress != null) {
                        if (progress!!.handler != null) {
                            progress!!.handler.sendEmptyMessage(2)
                        }
                    }

                }

            })
    }

    // AP-mode counterpart of ezConfig. It works the same way, except that errors show no toast of
    // their own and the stop call comes after gatewayBean is stored.
    fun apConfig(token: String) {
        Log.e("apConfig", "apConfig")
        NortazoManager.getInstance(applicationContext).configAPGateway(
            applicationContext, userEt.text.toString(), pwdEt.text.toString(), token,
            object : ITuyaSmartActivatorListener {
                override fun onError(errorCode: String, errorMsg: String) {

                    NortazoManager.getInstance(applicationContext).stopConfigAPGateway()
                    runOnUiThread {
                        addFailed(getString(R.string.add_gateway_error))
                    }
                }

                override fun onActiveSuccess(devResp: DeviceBean) {
                    if (devResp.productId.equals("3sqq8siv")) {

                        NortazoManager.gatewayBean = devResp
                        NortazoManager.getInstance(applicationContext).stopConfigAPGateway()
                        getBleMac()

                    }
                }

                override fun onStep(step: String, data: Any) {
                    if (progress != null) {
                        if (progress!!.handler != null) {
                            progress!!.handler.sendEmptyMessage(2)
                        }
                    }

                }

            })
    }

    // Fallback for when the gateway never sends dp "103": after 10 seconds, checkMac("") continues
    // with the blueDeviceBean found by the scan.
    fun createTimeOut() {
        timeOutDisposable =
            Observable.just("time out")
                .delay(10, TimeUnit.SECONDS).compose(RxGenericHelper.subIoObMain<String>())
                .subscribe {
                    checkMac("")
                }
        if (timeOutDisposable != null) {
            addDispose(timeOutDisposable!!)
        }
    }

    // Cancels the pending fallback, so that a reply and the timer do not both call checkMac.
    fun cancelTimeout() {
        if (timeOutDisposable != null && !timeOutDisposable!!.isDisposed) {
            timeOutDisposable!!.dispose()
        }
    }

    // Handles a dp report from the mesh. It acts only when the report's node is the activated
    // gateway and the "103" publish has completed; any exception while reading the value is
    // ignored.
    private fun tyResponse(tyResult: TYResult) {
        val nodeBean = NortazoManager.allDeviceByNodeID.get(tyResult.nodeID)

        // The node is looked up by nodeID in NortazoManager.allDeviceByNodeID and must match
        // gatewayBean.nodeId.
        if ((nodeBean != null && nodeBean.nodeId != null) && NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.nodeId != null && NortazoManager.gatewayBean
                .nodeId.equals(nodeBean.nodeId) && isGetMacAddress
        ) {
            val dps: MutableMap<String, Any> = tyResult.map

            // A "103" reply cancels the 10-second fallback, so checkMac runs once for this answer
            // instead of twice.


            try {
                if (dps.get("103") != null) {
                    cancelTimeout()
                    checkMac(dps.get("103").toString())
                }
            } catch (e: Exception) {
            }


        }
    }




    // Starts the step after Wi-Fi activation. It stops the scan and refreshes the home data, then
    // arms the 10-second fallback, listens for TYResult replies and publishes dp "103" to the
    // gateway.
    fun getBleMac() {
        stopSearch()
        HomeActivity.loadTYData()
        if (NortazoManager.gatewayBean != null) {
            createTimeOut()
            addDispose(RxBus.get().toObservable(TYResult::class.java).subscribe { ty ->

                tyResponse(ty)
            })
            // Either callback sets isGetMacAddress, so a reply or the fallback can continue only
            // after the publish has completed.
            val commandsByDps = KxDevice.getGatewayCommandsByDps("103", "")
            NortazoManager.getInstance(Bugly.applicationContext)
                .publishDpsByDevice(NortazoManager.gatewayBean.devId, commandsByDps,
                    object : DeviceCallBack() {
                        override fun onError(error: String) {
                            isGetMacAddress = true
                        }

                        override fun onSuccess() {
                            Log.e("onSuccess", "onSuccess")
                            isGetMacAddress = true
                        }

                    })
        } else {
            // With no gateway stored, it skips straight to the MAC check with an empty MAC.
            checkMac("")
        }
    }

    // Picks the node to associate by matching the gateway's reported MAC against the scanned
    // beans. An empty value keeps the current blueDeviceBean.
    fun checkMac(tyMac: String) {
        if (tyMac.length > 0) {
            for (networkSearchBean in networkBeans) {
                var mac = networkSearchBean.mac

                if (mac != null) {
                    // Comparison ignores case and colons. For example, the bean MAC
                    // "00:a1:b2:c3:d4:e5" becomes "00A1B2C3D4E5" and matches the reply
                    // "00a1b2c3d4e5".
                    if (mac.contains(":")) {
                        mac = mac.replace(":", "")
                    }
                    var preMac: String = mac.toUpperCase()
                    var preTyMac: String = tyMac.toUpperCase()
                    if (preTyMac == preMac) {
                        blueDeviceBean = networkSearchBean
                        break
                    }
                }

            }
        }
        // Continues only once the publish callback has run. configBlueDevice then clears the flag,
        // so a second call here does nothing.
        if (isGetMacAddress) {
            configBlueDevice()
        }
    }

    // After 10 seconds it retries configBlue with a 5-second delay, and shares timeOutDisposable
    // with createTimeOut.
    fun createBleTimeOut() {
        timeOutDisposable =
            Observable.just("time out")
                .delay(10, TimeUnit.SECONDS).compose(RxGenericHelper.subIoObMain<String>())
                .subscribe {
                    configBlue(5000)
                }
        if (timeOutDisposable != null) {
            addDispose(timeOutDisposable!!)
        }
    }

    // Cancels whatever timeOutDisposable holds, the same way cancelTimeout does.
    fun cancelBleTimeout() {
        if (timeOutDisposable != null && !timeOutDisposable!!.isDisposed) {
            timeOutDisposable!!.dispose()
        }
    }

    // Switches from the Wi-Fi stage to the Bluetooth stage. It removes the search timeout, marks
    // NortazoManager as online with a gateway, which decides the path in bindDevice, and re-arms
    // addFailed.
    fun configBlueDevice() {
        isGetMacAddress = false
        searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable)
        NortazoManager.isOnline = true
        NortazoManager.isHaveGateway = true
        if (progress != null) {
            if (progress!!.handler != null) {
                progress!!.handler.sendEmptyMessage(3)
            }
        }
        isPop = false
        // After 2 seconds the Wi-Fi dialog is replaced by the tip dialog, and association is tried
        // 10 seconds after that.
        Handler(Looper.getMainLooper()).postDelayed({
            if (progress != null) {
                if (progress!!.isShowing) {
                    progress!!.dismiss()
                }
            }
            showProgressDialog()
            configBlue(10000) },
            2000)
    }

    // Waits timer ms on the main thread and then associates blueDeviceBean if one is set. Without
    // one it retries every 5 seconds until stopSearch has set isStopSearch, and then reports the
    // failure.
    fun configBlue(timer: Long) {
        Log.e("configBlue", "configBlue")
        Handler(Looper.getMainLooper()).postDelayed({
            if (blueDeviceBean != null) {
                pairNet(blueDeviceBean!!)
            } else {
                if (isStopSearch) {
                    addFailed(getString(R.string.add_error))
                } else {
                    configBlue(5000)
                }
            }
        }, timer)

    }

    // Loads every stored device, gives the node an unused id and starts association. The result
    // arrives later as DEVICE_ASSOCIATED in pairComplete, or as TIMEOUT in timeoutEvent.
    fun pairNet(item: NetworkSearchBean) {
        Log.e("pairNet", "pairNet")
        timeoutDispose = DeviceRepository.getInstance().allObservable
            .compose(RxGenericHelper.subIoObMain())
            .flatMap {
                // Pick a random id that no stored device uses yet
                val totals: MutableList<Int> = DeviceIdUtils.createTotal()
                for (deviceEntity in it) {
                    totals.remove(deviceEntity.hardwareId)
                }
                // Precondition: at least one id from DeviceIdUtils.createTotal must remain unused.
                // Any remaining id can be chosen with equal chance.
                val deviceID: Int = totals.get((Math.random() * totals.size).toInt())
                item.deviceID = deviceID
                clickItem = item
                // The auth code is sent only when it differs from Constants.INVALID_VALUE, and the
                // returned request id lets timeoutEvent recognise this request.
                associateDeviceRequestId = Association.associateDevice(
                    item.uuidHash,
                    item.authCode,
                    item.authCode != Constants.INVALID_VALUE.toLong(),
                    32768
                )
                Observable.just("time out")
            }
            .subscribe()

    }


    // Receives every mesh response from the App bus and routes it by type. A null event or any
    // other type is ignored.
    @Subscribe
    fun onEvent(event: MeshResponseEvent?) {
        when (event?.what) {
            MeshResponseEvent.ResponseEvent.DEVICE_UUID -> deviceUuidDo(
                event
            )
            MeshResponseEvent.ResponseEvent.DEVICE_APPEARANCE -> appreanteDo(
                event
            )
            MeshResponseEvent.ResponseEvent.DEVICE_ASSOCIATED -> pairComplete(
                event
            )
            // Forwarded to the emitter set up in onCreate, which passes it to totalResponse.
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                if (energyLogEvent != null) {
                    energyLogEvent?.onNext(event)
                }
            }

            MeshResponseEvent.ResponseEvent.TIMEOUT -> timeoutEvent(
                event
            )
            MeshResponseEvent.ResponseEvent.MESSAGE_MESSAGE_PARAMETERS -> messageResponse(event)
            else -> {}
        }
    }

    // Records a discovered node. A UUID already present only has its RSSI and TTL updated; a new
    // UUID adds a bean with an uppercase UUID and a MAC taken from the UUID's last segment. Both
    // paths rerun updateList.
    fun deviceUuidDo(event: MeshResponseEvent) {
        Log.e("deviceUuidDo", "deviceUuidDo")
        val uuid = event.data.getParcelable<ParcelUuid>("UUID")
        val uuidHash = event.data.getInt("UUIDHASH31")
        val rssi = event.data.getInt("RSSI")
        val ttl = event.data.getInt("TTL")
        val shortName = event.data.getString("SHORTNAME")

        var isHave = false
        for (networkBean in networkBeans) {
            // The UUID comparison ignores case, because new beans store the UUID in uppercase.
            if (uuid != null && (networkBean.uuid.equals(uuid.toString(), ignoreCase = true))) {
                networkBean.rssi = rssi

                networkBean.ttl = ttl
                networkBean.update()
                updateList()
                isHave = true
                break
            }
        }

        // Precondition: a DEVICE_UUID event for a new node carries a UUID, or the !! throws.
        if (!isHave) {
            val up = uuid!!.toString().toUpperCase()
            val updateBean: NetworkSearchBean =
                NetworkSearchBean(
                    shortName ?: "", rssi, false, uuidHash, 0,
                    ttl, up, "",
                    false
                )
            updateBean.mac = (getMacByUuid(updateBean.uuid))!!
            networkBeans.add(updateBean)
            updateList()
        }
    }

    // Attaches appearance data to every bean with the reported uuidHash, without stopping at the
    // first match, and refreshes the list only if at least one matched.
    fun appreanteDo(event: MeshResponseEvent) {
        Log.e("appreanteDo", "appreanteDo")
        val data = event.data
        val appraent = event.data.getByteArray("APPEARANCE")
        val shortName = event.data.getString("SHORTNAME")
        val uuidHash = data.getInt("UUIDHASH31")
        var isRemove = false


        for (networkBean in networkBeans) {
            if (networkBean.uuidHash == uuidHash) {

                val className = shortName?.let { StringUtils.clearNull(it) }
                networkBean.appearance =
                    AppearanceDevice(appraent, className)
                networkBean.update()
                isRemove = true
            }
        }
        if (isRemove) {

            updateList()
        }
    }

    // Completes association. It clears the pending request id and pairNet's disposable, then
    // builds tempDeviceEntity from the chosen node and the event and hands it to bindDevice on the
    // UI thread.
    fun pairComplete(event: MeshResponseEvent) {
        Log.e("pairComplete", "pairComplete")
        associateDeviceRequestId = -100
        if (timeoutDispose != null && !timeoutDispose!!.isDisposed()) {
            timeoutDispose!!.dispose()
        }
        if (clickItem != null) {
            val did = event.data.getInt("DeviceIdSrc")
            val uuidhash = event.data.getInt("UUIDHASH31")
            val dmKey = event.data.getByteArray("EXTRA_RESET_KEY")
            tempDeviceEntity = DeviceEntity()
            tempDeviceEntity.did = clickItem?.deviceID!!
            tempDeviceEntity.hardwareId = clickItem?.deviceID!!
            tempDeviceEntity.uuidHash = (uuidhash)
            tempDeviceEntity.dmKey = (dmKey)
            tempDeviceEntity.uuidMsg = (clickItem!!.uuid)
            tempDeviceEntity.mac =
                (getMacByUuid(clickItem!!.uuid))
            tempDeviceEntity.hardwareName = (clickItem!!.appearance?.shortName)
            tempDeviceEntity.icon = (DeviceUiMap.initDeviceIcon(tempDeviceEntity.hardwareName))
            // The name joins the short name with the id from the event. For example, "Light" and
            // 26 give "Light 26". did and hardwareId use the id chosen by pairNet instead.
            tempDeviceEntity.name = (clickItem!!.appearance?.shortName + " " + did)
            Thread {
                runOnUiThread {

                    bindDevice(tempDeviceEntity)
                }
            }.start()
        }
        clickItem = null
    }

    // Runs on the UI thread. Only the first bean whose short name contains "Gate" triggers
    // config(), and isHaveGateway blocks later ones until configWifi resets it.
    fun updateList() {

        runOnUiThread {
            realShowBeans.clear()
            Log.e("updateList", "updateList")

            for (networkBean in networkBeans) {
                if (!StringUtils.isEmpty(networkBean.appearance?.shortName)) {
                    networkBean.appearance?.shortName?.let { Log.e("shortName", it) }
                }
                if (!StringUtils.isEmpty(networkBean.appearance?.shortName)) {

                    // The first gateway found starts the Wi-Fi configuration
                    if (networkBean.appearance!!.shortName.contains("Gate") && !isHaveGateway
                    ) {
                        Log.e("uuid", networkBean.uuid)

                        isHaveGateway = true
                        blueDeviceBean = networkBean
                        config()
                        break
                    }
                }
            }
        }
    }


    // Handles a timeout of the pending association. It retries with configBlue(5000) until five
    // timeouts have occurred, and then reports the failure. Timeouts for other requests or other
    // message types are ignored.
    fun timeoutEvent(event: MeshResponseEvent) {
        Log.e("timeoutEvent", "timeoutEvent")
        val requestId = event.data.getInt("INTERNALREQUESTID", -1)
        // 102: the expected message was the association response
        if (event.data.getInt("_EXPECTEDMESSAGE") == 102) {

                // Clearing the id first means a duplicate timeout for the same request is not
                // counted twice.
                if (associateDeviceRequestId >= 0 && associateDeviceRequestId == requestId) {
                    associateDeviceRequestId = -100
                    runOnUiThread {
                        count++
                        ToastUtils.showToast(
                            R.string.time_out
                        )
                        // For example, timeouts one to four each schedule a retry, and the fifth
                        // calls addFailed.
                        if (count < 5) {
                            configBlue(5000)
                        } else {
                            addFailed(getString(R.string.add_error))
                        }
                    }

                }
        }
    }

    // Emitter captured from the Observable in onCreate.
    var energyLogEvent: ObservableEmitter<MeshResponseEvent>? = null

    // Starts mesh discovery when the library service is present. The failure timeout is scheduled
    // in both cases.
    fun startSearch() {
        isStopSearch = false
        if (MeshLibraryManager.getInstance() != null && !MeshLibraryManager.getInstance()
                .isMServiceNull
        ) {
            Association.discoverDevices(true)
        }
        // The timeout is 60000 + 40000 = 100000 ms, or 100 seconds.
        searchTimeoutHandler.postDelayed(searchTimeoutRunnable, 60000 + 40000.toLong())
    }

    // Marks the scan as stopped before disabling discovery, so that a pending configBlue retry
    // reports the failure.
    fun stopSearch() {
        isStopSearch = true
        Association.discoverDevices(false)
    }


    // When NortazoManager.isHaveGateway is set, the device is first bound to the home through the
    // cloud. Otherwise only the gateway step runs, after 1 second.
    fun bindDevice(locDevice: DeviceEntity?) {
        if (NortazoManager.isHaveGateway) {

            Log.e("bindDevice", "11111")
            // Needs the current mesh id. Without it the user sees a toast and the tip dialog
            // closes.
            if ((locDevice != null) && (NortazoManager.sigMeshBean.meshId != null)) {
                var passphrase: String
                passphrase = App.get().currentPlace.passphrase

                var mac: String? = null
                mac = locDevice.mac

                if (mac != null) {
                    if (mac.contains(":")) {
                        mac = mac.replace(":", "")
                    }
                }

                // Last 12 hex digits of the UUID, or the MAC when there is no UUID
                var uuid: String? = locDevice.uuidMsg
                if (uuid != null && uuid.contains("-")) {
                    // For example, "1234abcd-0000-1000-8000-00a1b2c3d4e5" loses its dashes, which
                    // leaves 32 characters, and keeps the last 12: "00a1b2c3d4e5".
                    uuid = uuid.replace("-", "")
                    if (uuid.length > 12) {
                        uuid = uuid.substring(uuid.length - 12, uuid.length)

                    }
                } else {
                    uuid = mac
                }
                val options: MutableMap<String, Any> = LinkedHashMap()
                options.put("isFK", false)
                val data: MutableMap<String, Any> =
                    LinkedHashMap()
                data.put("meshId", NortazoManager.sigMeshBean.meshId)
                data.put("devKey", passphrase)
                data.put("uuid", uuid!!)

                // The node id is the device id as four lowercase hex digits. For example, 26
                // becomes "001a".
                data.put("nodeId", String.format("%04x", locDevice.did))
                data.put("productKey", ProductKey.getInstance().getProductKey(locDevice.hardwareName))
                data.put("ver", "0.1")
                data.put("mac", mac!!)
                data.put("options", options)
                NortazoManager.getInstance(this)
                    .bindDeviceToHome(data, object : DeviceCallBack() {
                        override fun didBindGateway(errorCode: NortazoCode, map: MutableMap<String, String>?) {
                            // Only a success that returns a "devId" moves on. The id is kept for
                            // deviceReName, and the next step runs on a background thread after 1
                            // second.
                            if (errorCode === NortazoCode.NORTAZO_BIND_SUCCESS) {
                                if (map != null) {
                                    if (map.get("devId") != null) {
                                        devId = map.get("devId")

                                        Thread {
                                            SystemClock.sleep(1000)
                                            bindDeviceToGateway()

                                        }.start()
                                    }


                                }

                            } else {
                                // The user sees the error text from the result map and the tip
                                // dialog closes. Precondition: the map is not null on failure.
                                ToastUtils.showToast(
                                    applicationContext,
                                    map!!.get("error").toString()
                                )
                                hideProgressDialog()

                            }

                        }
                    })
                // The local save runs regardless of the cloud result, and marks the entity with
                // the "Gateway" icon before syncing its properties.
                locDevice.icon = "Gateway"
                var disposable: Disposable = DeviceRepository.getInstance().createOrUpdate(locDevice)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                        SyncTYUtils(this).saveDeviceProperty(it)
                    }
                addDispose(disposable)
            } else {
                ToastUtils.showToast("meshId is null")
                hideProgressDialog()
            }
        } else {
            // Without a gateway, the device goes straight to bindDeviceToGateway after 1 second,
            // where the "bluetooth is null" toast is shown.
            Thread {
                SystemClock.sleep(1000)
                bindDeviceToGateway()
            }.start()
        }
    }

    // Cloud id returned by bindDeviceToHome and used by deviceReName.
    var devId: String? = ""
    // Renames the sub-device in the current mesh. changeBindGateway runs on success and on error,
    // but only if the mesh device instance exists. Separately, a background thread saves the
    // entity's properties under the same id.
    fun deviceReName(mDevId: String?, name: String?) {
        Log.e("deviceReName", "333333")
        val sigMeshDevice =
            TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.getMeshId())
        if (sigMeshDevice != null) {
            sigMeshDevice.renameMeshSubDev(mDevId, name, object : IResultCallback {
                override fun onError(code: String, error: String) {
                    changeBindGateway()

                }

                override fun onSuccess() {
                    changeBindGateway()
                }


            })
        }
        Thread {
            val json = NortazoBeanTuyaBuilder.builderDevice(tempDeviceEntity)

            if (json != null) {
                TuyaUtils.getInstance(this).saveSigleDeviceProperty(mDevId, json)

            }

        }.start()

    }

    // Moves the new node, identified by its hex id, from the phone's mesh to the gateway. The
    // outcome and any exception both lead to deviceReName. Message 3 goes to the Wi-Fi dialog on
    // every path.
    fun bindDeviceToGateway() {

        if (NortazoManager.isHaveGateway) {
            Log.e("bindDeviceToGateway", "22222")
            if ((NortazoManager.gatewayBean != null) && (NortazoManager.gatewayBean.devId != null)) {
                val nodes =
                    arrayOf<String?>(
                        String.format("%04x", tempDeviceEntity.did)
                    )

                val gwData: MutableMap<String, Any?> = LinkedHashMap()

                gwData.put("devId", NortazoManager.gatewayBean.devId)
                gwData.put("gwId", NortazoManager.gatewayBean.devId)


                gwData.put("nodeIds", nodes)
                gwData.put(
                    "sourceMeshId",
                    NortazoManager.sigMeshBean.getMeshId()
                )
                // The target mesh id is the gateway's devId, which is also used for devId and
                // gwId.
                gwData.put("targetMeshId", NortazoManager.gatewayBean.devId)
                try {
                    Log.e(
                        "",
                        "gatewayBean:" + NortazoManager.gatewayBean.devId
                                + "    sigMeshBean:"
                                + NortazoManager.sigMeshBean.meshId
                    )
                    NortazoManager.getInstance(applicationContext)
                        .subordinationOfDevice(gwData, object : DeviceCallBack() {
                            override fun didBindDevice(errorCode: NortazoCode, o: Any) {
                                deviceReName(devId, tempDeviceEntity.name)
                            }
                        })
                } catch (e: Exception) {
                    // A synchronous exception still continues the flow with the rename.
                    deviceReName(devId, tempDeviceEntity.name)
                }
            } else {
                deviceReName(devId, tempDeviceEntity.name)

            }
        } else {
            ToastUtils.showToast("bluetooth is null")

        }
        if (progress != null) {
            if (progress!!.handler != null) {
                progress!!.handler.sendEmptyMessage(3)
            }
        }
    }

    // Returns the uppercased last dash-separated segment of a UUID. For example,
    // "...-00a1b2c3d4e5" gives "00A1B2C3D4E5". An empty input gives "", and any exception also
    // leaves "".
    fun getMacByUuid(uuid: String): String? {
        if (StringUtils.isEmpty(uuid)) {
            return ""
        }
        var preMac: String = ""
        try {
            val result = uuid.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
            preMac = result[result.size - 1].toUpperCase()

        } catch (e: Exception) {
            e.printStackTrace()

        }
        return preMac
    }


    // When a device reports a relay repeat count other than 1, it sets the count back to 1 for
    // tempDeviceEntity and keeps the reported queue size and device repeat count. This happens
    // whichever device sent the event.
    fun messageResponse(event: MeshResponseEvent) {
        val messageParams = event.data

        val txQueueSize = messageParams.getInt("TxQueueSize", -1)
        val txRelayRepeatCount =
            messageParams.getInt("TxRelayRepeatCount", -1)
        val txDeviceRepeatCount =
            messageParams.getInt("TxDeviceRepeatCount", -1)
        val requestId = messageParams.getInt("MESHREQUESTID", -1)
        if (tempDeviceEntity != null) {
            if (txRelayRepeatCount != 1) {
                ConfigModelApi.setMessageParameters(
                    tempDeviceEntity.hardwareId,
                    txQueueSize,
                    1,
                    txDeviceRepeatCount
                )
            }
        }
    }

    // Closes the tip dialog and resets tempDeviceEntity. With a UUID, the reset uses ConfigModel
    // and the 64-bit hash of that UUID; otherwise it uses Association and only the id and key.
    fun resetDevice() {
        hideProgressDialog()
        val uuid = tempDeviceEntity.uuid
        if (uuid != null) {
            ConfigModel.resetDevice(
                tempDeviceEntity.hardwareId,
                MeshService.getDeviceHash64FromUuid(uuid),
                tempDeviceEntity.dmKey
            )
        } else {
            Association.resetDevice(
                tempDeviceEntity.hardwareId, tempDeviceEntity
                    .dmKey
            )
        }
    }

    // For each home device with the expected product id, removes it from the cloud home and then
    // unbinds the gateway from the mesh. Nothing happens unless the home has devices and a gateway
    // with a devId is stored.
    fun unBindGatewayFromHome() {
        Log.e("unBindGatewayFromHome", "unBindGatewayFromHome")

        if (NortazoManager.homeBean != null && NortazoManager.homeBean.deviceList != null && NortazoManager.homeBean.deviceList.size > 0 && NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.devId != null) {

            for (postCheckedDevice in NortazoManager.homeBean.deviceList) {
                if (postCheckedDevice.productId.equals("3sqq8siv") && postCheckedDevice != null && postCheckedDevice.devId != null) {
                    NortazoManager.getInstance(applicationContext)
                        .removeDeviceFromTuya(postCheckedDevice, object : DeviceCallBack() {
                            override fun didUnbindDevice(errorCode: NortazoCode) {
                                unBindGatewayFromMesh()
                            }
                        })
                }

            }

        }
    }
    // Asks NortazoManager to detach gatewayBean from the current mesh. The callback does not
    // override any method.
    fun unBindGatewayFromMesh() {
        if (NortazoManager.gatewayBean != null ) {
            val data: MutableMap<String, Any?> = LinkedHashMap()

            data.put("meshId", NortazoManager.sigMeshBean.meshId)
            data.put("devId", NortazoManager.gatewayBean.devId)
            NortazoManager.getInstance(applicationContext).unBindGatewayFromMesh(data, object : DeviceCallBack() {})
        }
    }

    // Always closes the tip dialog. Only the first failure since isPop was cleared also closes the
    // Wi-Fi dialog and shows a confirm dialog with a single OK button; later calls return early.
    fun addFailed(titles: String) {
        hideProgressDialog()
        if (isPop) {
            return
        }
        isPop = true
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.dismiss()
            }
        }
        val instance: ConfirmDialog = ConfirmDialog(this)
        instance.show()
        instance.setCancelable(false)
        instance.setConfirmTitle(titles)
        instance.setCancelEnabled(false)
        instance.setOk(com.galnorex.ble.R.string.ok)

        instance.setOkListener {
        }
    }

    // Precondition: init() has set mActivity. A new tip dialog replaces the previous reference
    // each time.
    fun showProgressDialog() {
        progressTip = ProgressTipDialog(mActivity!!)

        if (!progressTip!!.isShowing) {
            progressTip!!.show()
        }
    }

    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing()) {
            progressTip!!.dismiss()
        }
    }
      // Closes the Wi-Fi dialog and moves on to attaching the rest of the home's nodes to the
      // gateway.
      fun changeBindGateway(){
            if (progress != null) {
                if (progress!!.isShowing) {
                    progress!!.dismiss()
                }
            }
          changeBindGatewayFromHome()
    }
    // Shows the success toast and uploads group indexes. After 5 seconds it closes the tip dialog
    // and sends RegisterWifiSuccess, which makes onCreate's subscription finish the screen.
    fun configFinish(){
        ToastUtils.showToast( R.string.config_scu)

        uploadGroupIndex()


        Thread(){
            // The extra thread only posts to the main looper, so the delayed work runs on the main
            // thread.
            Handler(Looper.getMainLooper()).postDelayed({
                hideProgressDialog()
                RxBus.get().send(RxEvents.RegisterWifiSuccess())

                  },5000)


        }.start()



    }
    // Collects the node ids of every other device in the home. If there are any, they are attached
    // to the gateway and configFinish follows; with none, it finishes at once.
    fun changeBindGatewayFromHome() {
        val nodeIds: MutableList<String?> = ArrayList<String?>()

        if (NortazoManager.homeBean != null && NortazoManager.homeBean.deviceList != null && NortazoManager.homeBean.deviceList.size > 0 && NortazoManager.gatewayBean != null) {
            val gatewayId = NortazoManager.gatewayBean.devId
            for (postCheckedDevice in NortazoManager.homeBean.deviceList) {
                // Skipped are devices with the expected product id and devices whose product id
                // equals the gateway's devId.
                if (postCheckedDevice.productId.equals("3sqq8siv")
                    || ((postCheckedDevice.productId != null
                            && postCheckedDevice.productId.length != 0) && (postCheckedDevice.productId.equals(
                        gatewayId
                    )))
                ) {

                } else {
                    nodeIds.add(postCheckedDevice.nodeId)
                }
            }
        }
        if (nodeIds.size > 0) {
             bindDeviceToGateway(nodeIds)

        } else {
            configFinish()
        }

    }

    // Attaches the given node ids to the gateway. Whatever the result, it refreshes the home data
    // and calls configFinish 1 second later. Precondition: gatewayBean is set.
    fun bindDeviceToGateway(arr: Any) {
        Log.e("bindDeviceToGateway", "444444")

        val gwData: MutableMap<String, Any?> = LinkedHashMap()

        gwData.put("devId", NortazoManager.gatewayBean.devId)
        gwData.put("gwId", NortazoManager.gatewayBean.devId)
        gwData.put("nodeIds", arr)
        gwData.put(
            "sourceMeshId",
            NortazoManager.sigMeshBean.getMeshId()
        )
        gwData.put("targetMeshId", NortazoManager.gatewayBean.devId)
        Log.e(
            "gatewayBean",
            "gatewayBean:" + NortazoManager.gatewayBean.devId
                    + "    sigMeshBean:"
                    + NortazoManager.sigMeshBean.meshId
        )
        NortazoManager.getInstance(applicationContext)
            .subordinationOfDevice(gwData, object : DeviceCallBack() {
                override fun didBindDevice(errorCode: NortazoCode, o: Any) {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        configFinish()
                              },1000)
                    HomeActivity.loadTYData()
                }
            })
    }

    // Parses a raw data block and sends thermostat and DALI results to their handlers. Other
    // result types are ignored.
    fun totalResponse(event: MeshResponseEvent) {
        val obj: Any? = EventResponse.parseEvent(event)
        if (obj is ThermostatParamResponse) {
            val mode = obj
            thermostatParamResponse(mode)
        } else if (obj is DaliResponse) {
            val mode = obj as DaliResponse?
            daliResponse(mode!!)
        }
    }

    // Updates tempDeviceEntity only when the response is for its hardware id, then saves it. 0xFF
    // is checked first, so it gives false even though it is above 0x50. Values from 0x50 to 0xFE
    // give true, and values below 0x50 give false.
    fun daliResponse(obj: DaliResponse) {
        if (tempDeviceEntity != null) {
            if ((tempDeviceEntity.hardwareId == obj.deviceId)) {
                if (obj.state == 0xFF) {
                    tempDeviceEntity.isDaliBindScene = (false)
                } else if (obj.state >= 0x50) {
                    tempDeviceEntity.isDaliBindScene = (true)
                } else if (obj.state >= 0x40) {
                    tempDeviceEntity.isDaliBindScene = (false)
                } else if (obj.state >= 0x00) {
                    tempDeviceEntity.isDaliBindScene = (false)
                }
                val disposable: Disposable? = DeviceRepository.getInstance().createOrUpdate(
                    tempDeviceEntity
                )
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe()
                addDispose(
                    disposable!!
                )
            }
        }
    }

    // Stores the reported fan coil type on tempDeviceEntity when the ids match, and saves the
    // entity.
    fun thermostatParamResponse(obj: ThermostatParamResponse) {
        if (tempDeviceEntity != null) {
            if ((tempDeviceEntity.hardwareId == obj.deviceId)) {
                tempDeviceEntity.temperatureFanCoil = (
                        (obj.fanCoilType)
                        )
                val disposable: Disposable? = DeviceRepository.getInstance().createOrUpdate(
                    tempDeviceEntity
                )
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe()
                addDispose(
                    disposable!!
                )
            }
        }
    }
    // Loads all devices, groups and rooms in sequence on the io scheduler and builds the index
    // strings that uploadIndex publishes to the gateway.
    fun uploadGroupIndex() {
        deviceEntities!!.clear()
        groupEntities!!.clear()
        roomEntities!!.clear()
        // The disposable goes into a new CompositeDisposable of its own, not through addDispose.
        CompositeDisposable().add(DeviceRepository.getInstance().allObservable
            .subscribeOn(Schedulers.io())
            .doOnNext { deviceEntities1: MutableList<DeviceEntity> ->
                deviceEntities = deviceEntities1
            }
            .flatMap {
                GroupRepository.getInstance().all
            }
            .doOnNext { groupEntities1: MutableList<GroupEntity> ->
                groupEntities = groupEntities1
            }
            .flatMap {
                RoomRepository.getInstance().all
            }
            .doOnNext { roomEntities1: MutableList<RoomEntity> ->
                roomEntities = roomEntities1
            }
            .subscribe {
                // With no stored devices, nothing is uploaded.
                if (deviceEntities != null) {
                    if (deviceEntities!!.size > 0) {
                        val allIds = ArrayList<String>()
                        var did1 = ""
                        var groups1: String? = ""
                        var buffer = StringBuffer()
                        var count = 0

                        // Each device takes 9 slots: its id, "c000", then its group and room ids,
                        // padded with "0000"; 14 devices go into one upload chunk
                        for (device in deviceEntities!!) {

                            count++
                            did1 = String.format("%04x", device.did)
                            // Example: device 5 in group 0x10 and room 3 gives "0005", "c000",
                            // "0010", "0003" followed by five "0000", or 36 hex characters in all.
                            var groups = arrayOfNulls<String>(9)
                            var index = 1
                            groups[0] = did1
                            groups[1] = "c000"
                            // Group ids matching the device come first, then room ids, each taking
                            // the next free slot after "c000".
                            if ((device != null && (device.groupIds != null || device.roomIds != null))) {
                                for (groupEntity in groupEntities!!) {
                                    if (device.groupIds.contains(groupEntity.gid)) {
                                        index++
                                        groups[index] = String.format("%04x", groupEntity.gid)
                                    }
                                }
                                for (roomEntity in roomEntities!!) {
                                    if (device.roomIds.contains(roomEntity.rid)) {
                                        index++
                                        groups[index] = String.format("%04x", roomEntity.rid)
                                    }
                                }

                            }
                            // Empty slots are filled with "0000", so every device adds exactly 36
                            // characters to the buffer.
                            for (i in 0..8) {
                                groups1 = groups.get(i)
                                if (groups1 != null) {
                                    buffer.append(groups1)
                                } else {
                                    buffer.append("0000")
                                }
                            }
                            // After the 14th device the buffer becomes one chunk and starts again.
                            // For example, 20 devices give a chunk of 14 and a chunk of 6.
                            while (count >= 14) {
                                allIds.add(buffer.toString())
                                buffer = StringBuffer()
                                count = 0
                            }
                        }

                        // Keeps the last partial chunk.
                        if (count > 0) {
                            allIds.add(buffer.toString())
                        }

                        uploadIndex(allIds)
                    }

                }
            })
    }

    // Publishes each chunk to the gateway as dp "104", one call per chunk, only when a gateway is
    // stored and there is at least one chunk.
    fun uploadIndex(allIds: ArrayList<String>) {
        if (NortazoManager.gatewayBean != null && allIds.size > 0) {

            for (ids in allIds) {
                val commandsByDps2 = KxDevice.getGatewayCommandsByDps("104", ids)
                NortazoManager.getInstance(Bugly.applicationContext)
                    .publishDpsByDevice(NortazoManager.gatewayBean.devId, commandsByDps2,
                        object : DeviceCallBack() {}
                    )
            }


        }
    }

}
