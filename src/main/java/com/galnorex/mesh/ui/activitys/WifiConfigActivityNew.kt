/*
 * Wi-Fi activation of a mesh gateway followed by joining that gateway to the phone's Bluetooth
 * mesh. A tap on start checks the form and begins Bluetooth discovery with a 20 second limit. Mesh
 * events arrive on the otto bus in onEvent, and updateBleGatewayInfo merges them until a device
 * named with the gateway keyword is complete; that triggers config(), which runs EZ or AP
 * activation. After activation, getBleMac asks the gateway for its Bluetooth MAC over data point
 * "103", and the reply reaches tyResponse through RxBus. checkMac compares that MAC with the one
 * discovered locally, and on a match the gateway is paired, bound to the home, renamed, given the
 * home's other sub-devices one at a time, and sent the group index. The steps share mutable fields
 * such as blueDeviceBean, tempDeviceEntity and the retry counters, plus static NortazoManager
 * state; any failure goes through resetAllStatus and then addFailed.
 */
package com.galnorex.mesh.ui.activitys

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
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.Constants
import com.calterex.csrmeshdemo2.api.Association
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
import com.galnorex.mesh.utils.project.DeviceIdUtils
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.project.SyncTYUtils
import com.galnorex.mesh.utils.project.TuyaUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressAPWifiDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.ProgressWifiDialogNew
import com.squareup.otto.Subscribe
import com.tencent.bugly.Bugly
import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.builder.ActivatorBuilder
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.enums.ActivatorModelEnum

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_configwifi.*

class WifiConfigActivityNew : BaseActivity() {

    /**
     * 配网成功事件的订阅
     */
    lateinit var subscribeAddTo: Disposable

    // Holds the RxBus subscription that sends TYResult events to tyResponse. onDestroy disposes it
    // so replies that arrive late do not reach a finished activity.
    private var tyResultDisposable: Disposable? = null

    // One timestamp shared by showApDialog, showPassword, cancelConfig, cancelApConfig and
    // clickStartConfigWifi. A tap on any of them within 500 ms of a guarded tap on another is
    // dropped.
    var lastTime = 0L //上一次点击的时间

    /**
     * 蓝牙相关
     */
    var energyLogEvent: ObservableEmitter<MeshResponseEvent>? = null

    /**
     * 显示密码
     */
    var isShowPwd = false

    // addFailed dismisses the previous instance before it builds a new one, so at most one failure
    // dialog is on screen.
    var confirmDialog: ConfirmDialog? = null //失败后出现的对话框

    // Intent extra key that onCreate reads into mSelectionType.
    val EXTRA_SELECTION_TYPE = "device_type"
    var mSelectionType: String? = ""

    // Read from the launching intent in onCreate and used only by the AP branch of config(). The
    // EZ branch requests a fresh token instead.
    var token = ""

    // Main progress dialog. It is shown during discovery and activation, and replaced by
    // progressTip once Bluetooth pairing starts.
    var progress: ProgressWifiDialogNew? = null
    // Dismissed by cancelApConfig when it is showing.
    var progressAP: ProgressAPWifiDialog? = null //AP 提示的 dialog
    // Spinner shown by showProgressDialog from configBlueDevice onward, and hidden by
    // hideProgressDialog on failure or at the end.
    var progressTip: ProgressTipDialog? = null

    // Subscription created by pairNet. pairComplete disposes it if it is still live.
    var timeoutDispose: Disposable? = null
    // Created by createBleTimeOut and disposed by cancelBleTimeout, which resetAllStatus calls.
    var timeOutDisposable: Disposable? = null //ble 超时的

    // pairNet overwrites this with the bean it pairs. pairComplete reads its uuid, appearance and
    // a newly drawn deviceID to build the stored device.
    var clickItem: NetworkSearchBean? = NetworkSearchBean() //选择蓝牙配网的

    // Built by pairComplete and then read by bindDevice, bindDeviceToGateway, deviceReName,
    // messageResponse and the DALI and thermostat handlers. Those handlers only act while its
    // hardwareId matches the response.
    var tempDeviceEntity = DeviceEntity() //临时保存的设备

    // The value -100 means no association is pending. pairNet stores the request id here, and
    // timeoutEvent ignores any timeout whose id does not match.
    var associateDeviceRequestId = -100

    // Cloud device id taken from the didBindGateway result in bindDevice. deviceReName uses it to
    // name the new node.
    var devId: String? = ""

    // Queue of home devices still to be moved under the gateway. Entries are always taken from
    // index 0, one per bind callback.
    var deviceBeans = arrayListOf<DeviceBean>() //保存下级子设备

    // Registration order matters: the RxBus subscriptions and the otto registration are set up
    // before any search can start, so no gateway event or 103 reply is missed.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configwifi)
        initImmersionBar()
        mSelectionType = intent.getStringExtra(EXTRA_SELECTION_TYPE)
        // The activity must be started with a "token" string extra; without it the non-null
        // assertion throws during creation.
        token =intent.getStringExtra("token")!!
        // configFinish sends RegisterWifiSuccess 5 seconds after a successful run, and that closes
        // this screen.
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterWifiSuccess::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                finish()
            }


        //蓝牙搜索相关
        tyResultDisposable = RxBus.get().toObservable(TYResult::class.java).subscribe {
            tyResponse(it)
        }
        // Lets onEvent receive MeshResponseEvent posts. onDestroy unregisters it.
        App.bus.register(this)
        // The emitter is captured when the io subscription starts. onEvent pushes
        // DATA_RECEIVE_BLOCK events into it, so totalResponse parses them off the main thread.
        addDispose(Observable.create(ObservableOnSubscribe<MeshResponseEvent> {
            energyLogEvent = it
        }).subscribeOn(Schedulers.io())
            .subscribe(Consumer<MeshResponseEvent> { totalResponse(it) }))

        // This must run before init(), because init looks up the saved password using the SSID
        // text written here.
        initWifiName()
        progress = ProgressWifiDialogNew(this)
        progressTip = ProgressTipDialog(this)
        init()
    }

    // Copies the connected network's SSID into the name field. The platform reports it wrapped in
    // quotes, so "\"HomeNet\"" becomes HomeNet.
    private fun initWifiName() {
        val connMgr = application
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiinfo = connMgr.connectionInfo
        if (wifiinfo != null && wifiinfo.ssid != null) {
            var s = wifiinfo.ssid
            s = s.replace("\"", "")
            userEt.setText(s.replace("\"", ""))
        }
    }

    // In AP mode the phone is expected to be joined to the device hotspot (see checkAPCanNext), so
    // the SSID is not refreshed; the hotspot name would otherwise overwrite the home network name.
    override fun onResume() {
        super.onResume()
        if (!apckb.isChecked) {
            val connMgr = application
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiinfo = connMgr.connectionInfo
            if (wifiinfo != null && wifiinfo.ssid != null) {
                var s = wifiinfo.ssid
                s = s.replace("\"", "")
                userEt.setText(s.replace("\"", ""))
            }
        }
    }

    // The password is restored from SpUtils under the SSID as key. clickStartConfigWifi stores it
    // under that same key.
    fun init() {
        mainTitleTv.setText(R.string.wifi_config)
        leftIv.setVisibility(View.VISIBLE)
        leftIv.setOnClickListener { finish() }

        val str = SpUtils.getString(userEt.getText().toString(), "")
        pwdEt.setText(str)

    }

    // Stopping discovery and removing the search timer keeps searchTimeoutRunnable from firing
    // addFailed after the screen is gone.
    override fun onDestroy() {
        super.onDestroy()
        stopSearch()
        stopSearchBleDeviceTimer()
        subscribeAddTo.dispose()
        tyResultDisposable?.dispose()
        isPop = true
        App.bus.unregister(this)
    }

    /**
     * 找到网关后是否需要配网
     */
    var flagNeedConfig = false

    /**
     * 蓝牙超时次数
     */
    var blePairNetCount = 0

    /**
     * 发送 103 的次数
     */
    var countPost103Count = 0

    // Runs after the checkbox has already toggled. Switching AP mode on offers the system Wi-Fi
    // settings so the phone can join the device hotspot.
    fun showApDialog(view: View) {
//        点击太快，两次进入
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        if (apckb.isChecked) {
            apckb.setButtonDrawable(R.drawable.ap_circle_press)
            connectWifiSetting()
        } else {
            apckb.setButtonDrawable(R.drawable.ap_circle)
        }
    }

    // The dialog cannot be dismissed by back or an outside tap. OK opens Wi-Fi settings and Cancel
    // only closes it.
    fun connectWifiSetting() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(R.string.connect_setting)
        dialog.setCancel(R.string.cancel)
        dialog.setOk(R.string.ok)
        dialog.setCancelListener {
        }
        dialog.setOkListener {
            showWifiSetting()
        }
        dialog.setCancelable(false)
    }

    fun showWifiSetting() {
        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    // Toggles the help panel between visible and gone.
    fun showQuestionDialog(view: View) {
        if (bbView.getVisibility() == View.VISIBLE) {
            bbView.setVisibility(View.GONE)
        } else {
            bbView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * 开关 密码
     */
    fun showPassword(view: View) {
//        点击太快，两次进入
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        // Swaps between masked and plain text and updates the eye icon. The if expression yields
        // the new state, so isShowPwd always matches what is displayed.
        isShowPwd = if (isShowPwd) {
            pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance())
            eyeIm.setBackgroundResource(R.drawable.eye_icon)
            false
        } else {
            pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            eyeIm.setBackgroundResource(R.drawable.eye_icon_pre)
            true
        }
    }

    /**
     * 是否已获取到网关返回的 mac
     */
    var flagHaveGetTyMac = false

    // Clears isInit and puts every step back to idle through resetAllStatus, including stopping
    // any running EZ or AP activation.
    fun cancelConfig(view: View) {
//        点击太快，两次进入
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        isInit = false
        resetAllStatus()
    }

    // Only closes the AP dialog and reopens Wi-Fi settings; no search or activation is stopped
    // here.
    fun cancelApConfig(view: View) {
//        点击太快，两次进入
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        if (progressAP != null && progressAP!!.isShowing()) {
            progressAP!!.dismiss()
        }
        isInit = false
        showWifiSetting()
    }

    // A discovered device counts as the gateway only when its advertised short name contains this
    // text.
    private val GATEWAY_KEY_WORD = "Gate" //网关关键字

    var isInit: Boolean = false

    // In EZ mode this always returns true. In AP mode it returns true only when the current SSID
    // contains AP_MODE_WIFI_KEY_WORD; otherwise it prompts the user to switch networks and returns
    // false.
    private fun checkAPCanNext(): Boolean {
        if (apckb.isChecked) {
            val connMgr = application
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiinfo = connMgr.connectionInfo
            if (wifiinfo != null && wifiinfo.ssid != null) {
                val ssid = wifiinfo.ssid
                if (ssid.contains(AP_MODE_WIFI_KEY_WORD)) {
                    return true
                }
            }
            //弹出询问对话框
            connectWifiSetting()
            return false
        }
        return true
    }

    /**
     * 开始配网
     */
    fun clickStartConfigWifi(view: View) {
//        点击太快，两次进入
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()

        var str_name = userEt.getText().toString()
        var str_pwd = pwdEt.getText().toString()

        // Both the SSID and the password must be non-empty; no activation or search starts
        // otherwise.
        if (str_name.length == 0 || str_pwd.length == 0) {
            ToastUtils.showToast(R.string.ssid_code_empty)
            return
        }

        if (!checkAPCanNext()) {
            return
        }

        // Setting this flag makes updateBleGatewayInfo call config() as soon as the gateway is
        // found. Clearing blueDeviceBean means adverts from an earlier run cannot complete this
        // one.
        flagNeedConfig = true
        blueDeviceBean = null

        System.out.println("点击了，开始搜索")
        // Activation starts only after Bluetooth discovery finds the gateway. If nothing is found
        // within 20 s, searchTimeoutRunnable ends the run.
        startSearch()
        isHaveGateway = false
        // Posted to the main looper so the dialog is shown on the UI thread.
        Handler(Looper.getMainLooper()).post {
            progress?.show()
            progress?.startProgress { }
        }
        // Remembers the password under the SSID so init() can prefill it next time.
        SpUtils.put(str_name, str_pwd)
    }

    /**
     * 现在要分成蓝牙配网 和 WIFI 配网2 种方式
     * 内部又分成 EZ 和 AP 2 种方式
     */
    fun config() {
        System.out.println("已经进入了config")
        progress?.handler?.sendEmptyMessage(2)

        //判断是 EZ 还是 AP 配网
        if (apckb.isChecked) {
            if (token.trim().length > 0) {
                apConfig(token)
            } else {
                ToastUtils.showToast("Failed to get token")
            }
        } else {
            if (NortazoManager.homeID > 0) {
                NortazoManager.getInstance(applicationContext).getActivatorToken(
                    NortazoManager.homeID,
                    object : ITuyaActivatorGetToken {
                        override fun onSuccess(token: String) {
                            // The token arrives asynchronously, so the AP checkbox is read again
                            // when choosing the activation mode.
                            if (apckb.isChecked) {
                                apConfig(token)
                            } else {
                                println("ez调用2")
                                ezConfig(token)
                            }
                        }

                        override fun onFailure(errorCode: String, errorMsg: String) {
                            resetAllStatus()
                            addFailed(getString(R.string.fail_get_token))
                        }
                    })
            } else {
                resetAllStatus()
                addFailed(getString(R.string.fail_get_token))
            }
        }
    }

    private fun ezConfigNew(token: String) {
        System.out.println("进入了EZ配网")
        System.out.println("配网的值 = userEt.text.toString() == " + userEt.getText())
        System.out.println("配网的值 = pwdEt.text.toString() == " + "***")
        System.out.println("配网的值 = token == " + "***")
        val builder = ActivatorBuilder()
        builder.setContext(applicationContext)
            .setSsid(userEt.getText().toString().trim())
            .setPassword(pwdEt.getText().toString().trim())
            .setActivatorModel(ActivatorModelEnum.TY_EZ)
            .setTimeOut(30)
            .setToken(token)
            .setListener(object : ITuyaSmartActivatorListener {
                override fun onError(errorCode: String?, errorMsg: String?) {
                    System.out.println("配网失败 = errorCode == " + errorCode)
                    System.out.println("配网失败 = errorMsg == " + errorMsg)
                    NortazoManager.getInstance(applicationContext).stopConfigEZGateway()
                    ToastUtils.showToast(errorMsg)
                    runOnUiThread {
                        addFailed(getString(R.string.ez_add_gateway_error))
                    }
                }

                override fun onActiveSuccess(devResp: DeviceBean?) {
                    if (devResp == null) {
                        System.out.println("ez配网返回对象为空")
                    }
                    if (devResp != null) {
                        if (devResp.productId.equals("3sqq8siv")) {
                            NortazoManager.getInstance(applicationContext).stopConfigEZGateway()
                            NortazoManager.gatewayBean = devResp
                            System.out.println("EZ配网成功  devResp.nodeId = " + devResp.nodeId)
                            getBleMac()
                        }
                    }
                }

                override fun onStep(step: String?, data: Any?) {
                    System.out.println("onStep == " + step)
                }
            })
    }

    // Runs EZ activation through NortazoManager. On error it stops activation and shows the EZ
    // failure dialog on the UI thread.
    fun ezConfig(token: String) {
        System.out.println("进入了EZ配网")
        System.out.println("配网的值 = userEt.text.toString() == " + userEt.getText())
        System.out.println("配网的值 = pwdEt.text.toString() == " + "***")
        System.out.println("配网的值 = token == " + "***")
        NortazoManager.getInstance(applicationContext).configEZGateway(
            applicationContext,
            userEt.getText().toString(),
            pwdEt.getText().toString(),
            token,
            object : ITuyaSmartActivatorListener {
                override fun onError(errorCode: String, errorMsg: String) {
                    System.out.println("配网失败 = errorCode == " + errorCode)
                    System.out.println("配网失败 = errorMsg == " + errorMsg)
                    NortazoManager.getInstance(applicationContext).stopConfigEZGateway()
                    ToastUtils.showToast(errorMsg)
                    runOnUiThread {
                        addFailed(getString(R.string.ez_add_gateway_error))
                    }
                }

                override fun onActiveSuccess(devResp: DeviceBean) {
                    // Only a device whose productId equals this fixed id is accepted as the
                    // gateway. Other devices are ignored, and activation keeps running for them.
                    if (devResp.productId.equals("3sqq8siv")) {
                        NortazoManager.getInstance(applicationContext).stopConfigEZGateway()
                        // This static gatewayBean is the target of every later step, including the
                        // 103 request, the matching in tyResponse, bindDeviceToGateway and
                        // uploadIndex.
                        NortazoManager.gatewayBean = devResp
                        System.out.println("EZ配网成功  devResp.nodeId = " + devResp.nodeId)
                        getBleMac()
                    }
                }

                override fun onStep(step: String, data: Any) {
                    System.out.println("onStep == " + step)
                    if (step.equals("device_bind_success")) {
                    }
                }
            })
    }

    // AP counterpart of ezConfig, with the same productId filter and the same handoff to
    // getBleMac.
    fun apConfig(token: String) {
        System.out.println("进入了AP配网")
        Log.e("apConfig", "***")
        NortazoManager.getInstance(applicationContext).configAPGateway(
            applicationContext,
            userEt.getText().toString(),
            pwdEt.getText().toString(),
            token,
            object : ITuyaSmartActivatorListener {
                override fun onError(errorCode: String, errorMsg: String) {
                    NortazoManager.getInstance(applicationContext).stopConfigAPGateway()
                    runOnUiThread {
                        addFailed(getString(R.string.ap_add_gateway_error))
                    }
                }

                override fun onActiveSuccess(devResp: DeviceBean) {
                    if (devResp.productId.equals("3sqq8siv")) {
                        NortazoManager.gatewayBean = devResp
                        NortazoManager.getInstance(applicationContext).stopConfigAPGateway()
                        System.out.println("ap配网成功  devResp.nodeId = " + devResp.nodeId)
                        getBleMac()
                    }
                }

                override fun onStep(step: String, data: Any) {
                }
            })
    }

    // Timer for one 103 request. getBleMacTimeoutCount counts how many of these timers have fired
    // and is reset only by resetAllStatus.
    var getBleMacTimeOutDisposable: Disposable? = null
    var getBleMacTimeoutCount = 0
    // Each firing after 5 s either resends 103 with a new timer or gives up. Starting from 0, the
    // first three firings see 0, 1 and 2, which are not above 2, so they retry; the fourth sees 3
    // and calls configBlueDevice without a MAC check. That is about 20 seconds in total.
    private fun createGetBleMacTimeout() {
        getBleMacTimeOutDisposable = Observable.just("time out")
            .delay(5, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe { s: String? ->
                if (getBleMacTimeoutCount++ > 2) {
                    System.out.println("103第二次超时")
                    cancelGetBleMacTimeout()
                    configBlueDevice()
                } else {
                    System.out.println("103第一次超时 = " + getBleMacTimeoutCount)
                    createGetBleMacTimeout()
                    post103DpGetBleMac()
                }
            }
        if (getBleMacTimeOutDisposable != null) {
            addDispose(getBleMacTimeOutDisposable!!)
        }
    }

    // Called when a MAC arrives and from resetAllStatus, so a pending timer cannot trigger
    // configBlueDevice after the run has moved on or ended.
    private fun cancelGetBleMacTimeout() {
        if (getBleMacTimeOutDisposable != null && !getBleMacTimeOutDisposable!!.isDisposed) {
            getBleMacTimeOutDisposable!!.dispose()
        }
    }

    /**
     * TY 返回的值
     */
    private fun tyResponse(tyResult: TYResult) {
        System.out.println("tyResponse回复了进入....tyResult.nodeID == " + tyResult.nodeID + " / tyResult.map.mac = " + tyResult.map["103"])
        System.out.println("tyResponse 1 ....tyResult.nodeID == " + tyResult.nodeID + " / NortazoManager.gatewayBean.nodeId == " + NortazoManager.gatewayBean.nodeId)
        // Case one: the reply comes from the activated gateway node. The first non-empty "103"
        // value stops the timer and goes to checkMac. flagHaveGetTyMac drops any repeats until
        // post103DpGetBleMac clears it again.
        if (tyResult.nodeID == NortazoManager.gatewayBean.nodeId) {
            System.out.println("tyResponse 1 ....tyResult.nodeID == " + tyResult.nodeID + " / NortazoManager.gatewayBean.nodeId == " + NortazoManager.gatewayBean.nodeId)
            //第一种情况，nodeid 一样
            if (flagHaveGetTyMac) {
                return;
            }
            System.out.println("tyResponse 2222")
            val map = tyResult.map
            try {
                if (null != map["103"]) {
                    System.out.println("tyResponse回复了103")
                    // The value is turned into text with toString and checked only for non-empty;
                    // its format is normalised later in checkMac.
                    val tyMac = map["103"].toString()
                    if (tyMac.length > 0) {
                        cancelGetBleMacTimeout()
                        flagHaveGetTyMac = true
                        checkMac(tyMac) //检查
                    }
                } else {
                    System.out.println("103 为空！！")

                }
            } catch (e: Exception) {
                System.out.println("103错误 =" + e.printStackTrace())
            }
        } else {
            //这种情况是 nodeid 不一样
            if (tyResult.map["103"] == blueDeviceBean?.mac) {
                System.out.println("node id不一样，但是mac一样")
                if (flagHaveGetTyMac) {
                    return;
                }
                cancelGetBleMacTimeout()
                flagHaveGetTyMac = true
                blueDeviceBean?.mac?.let { checkMac(it) }
            }
        }
    }


    /**
     * 蓝牙相关的  发送103 DP 点，拿到手机蓝牙配对的 mac 地址
     */
    fun getBleMac() {
        System.out.println("WIFI配网结束，开始请求网关蓝牙地址")
        // The gateway was just activated, so home data is reloaded before the request. The timer
        // is started before the first send so that a lost reply is also retried.
        HomeActivity.loadTYData()
        if (NortazoManager.gatewayBean != null) {
            createGetBleMacTimeout()
            countPost103Count = 0
            post103DpGetBleMac()
        }
    }

    // Clearing flagHaveGetTyMac on every send lets tyResponse accept the reply to this attempt. A
    // send error retries while countPost103Count is 0, 1 or 2, so there are up to three resends
    // before the failure dialog appears.
    private fun post103DpGetBleMac() {
        flagHaveGetTyMac = false
        System.out.println("发送103请求了")
        val commandsByDps2 = KxDevice.getGatewayCommandsByDps("103", "")
        NortazoManager.getInstance(Bugly.applicationContext).publishDpsByDevice(
            NortazoManager.gatewayBean.devId, commandsByDps2,
            object : DeviceCallBack() {
                override fun onError(error: String) {
                    System.out.println("发送103DP点失败 error = " + error)

                    if (countPost103Count++ < 3) {
                        post103DpGetBleMac()
                    } else {
                        resetAllStatus()
                        addFailed(getString(R.string.dialog_config_wifi_post_103_error) + error)
                    }
                }

                override fun onSuccess() {
                    System.out.println("发送103DP点成功")
                    Log.e("onSuccess", "onSuccess")
                    // Set when a send succeeds; configBlueDevice clears it again.
                    isGetMacAddress = true
                }
            })
    }

    var isGetMacAddress = false

    // Returns the screen to idle: it clears counters, timers and the search, stops whichever
    // activation mode is selected, and closes both progress dialogs. countPost103Count is set to
    // 10 so any send error that arrives later fails at once instead of retrying.
    private fun resetAllStatus() {
        flagHaveGetTyMac = false
        getBleMacTimeoutCount = 0
        blePairNetCount = 0
        countPost103Count = 10
        progress?.resetDialog()
        cancelBleTimeout()
        stopSearchBleDeviceTimer()
        blueDeviceBean = null
        stopSearch()
        cancelGetBleMacTimeout()
        if (apckb.isChecked) {
            NortazoManager.getInstance(applicationContext).stopConfigAPGateway()
        } else {
            NortazoManager.getInstance(applicationContext).stopConfigEZGateway()
        }
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
        hideProgressDialog()
    }

    /**
     * 检查从服务器返回的 mac 地址是否和手机上扫描到网关的 mac 地址一样
     */
    fun checkMac(tyMac: String) {
        System.out.println("103后 tyMac == " + tyMac)
        // An empty MAC is ignored, leaving the 103 timer in place.
        if (tyMac.length > 0) {
            // Both sides are compared without colons and in upper case, so "aa:bb:cc:dd:ee:ff" and
            // "AABBCCDDEEFF" are equal. The local side comes from getMacByUuid and has no colons.
            val tempTyMac = tyMac.replace(":", "").uppercase(Locale.getDefault())

            var tempLocalMac: String? = null
            if (blueDeviceBean != null) {
                if (blueDeviceBean!!.mac != null) {
                    tempLocalMac = blueDeviceBean!!.mac!!.replace(":", "").uppercase(
                        Locale.getDefault()
                    )
                }
            }

            System.out.println("所有的MAC == tyMac == " + tyMac + " // tempTyMac == " + tempTyMac + " // tempLocalMac == " + tempLocalMac)
            // If there is no local bean or no local MAC, tempLocalMac stays null, the values do
            // not match, and the run fails with the MAC mismatch message.
            if (tempLocalMac == tempTyMac) {
                configBlueDevice()
            } else {
                resetAllStatus()
                addFailed(getString(R.string.dialog_wifi_config_mac_not_equal))
            }
        }
    }

    /**
     * 创建蓝牙的超时机制
     */
    fun createBleTimeOut() {
        timeOutDisposable = Observable.just("time out")
            .delay(10, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe { s: String? ->

            }
        if (timeOutDisposable != null) {
            addDispose(timeOutDisposable!!)
        }
    }

    fun cancelBleTimeout() {
        if (timeOutDisposable != null && !timeOutDisposable!!.isDisposed) {
            timeOutDisposable!!.dispose()
        }
    }

    /**
     * 蓝牙配网
     */
    fun configBlueDevice() {
        isGetMacAddress = false
        // Cancels the discovery timeout before pairing. The static flags set here are the ones
        // bindDevice checks, so with NortazoManager.isHaveGateway true the cloud binding path is
        // taken.
        searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable)
        NortazoManager.isOnline = true
        NortazoManager.isHaveGateway = true
        progress?.handler?.sendEmptyMessage(3)
        isPop = false
        blePairNetCount = 0
        // blueDeviceBean must still hold the discovered gateway here, because the non-null
        // assertion throws otherwise. blePairNetCount starts from 0 so timeoutEvent allows the
        // full number of retries.
        pairNet(blueDeviceBean!!)
        Handler(Looper.getMainLooper()).post {
            if (progress != null && progress!!.isShowing) {
                progress!!.dismiss()
            }
            showProgressDialog()
        }
    }

    /**
     * 对蓝牙进行配网
     */
    fun pairNet(item: NetworkSearchBean) {
        Log.e("pairNet", "pairNet")
        // Loads all stored devices, then on the main thread starts mesh association with the
        // bean's uuidHash and authCode. The auth flag is true unless authCode equals
        // Constants.INVALID_VALUE. The returned request id is kept so timeoutEvent can tell which
        // timeout belongs to this attempt.
        timeoutDispose = DeviceRepository.getInstance()
            .getAllObservable()
            .compose<List<DeviceEntity>>(RxGenericHelper.subIoObMain())
            .flatMap(Function<List<DeviceEntity>, Observable<String>> { deviceEntities: List<DeviceEntity?>? ->
                val list: MutableList<Int> = DeviceIdUtils.createTotal()
                for (entity in deviceEntities!!) {
                    list.remove(entity!!.hardwareId) //减去现有已用的 id
                }
                item.deviceID = 32768
                clickItem = item
                associateDeviceRequestId = Association.associateDevice(
                    item.uuidHash,
                    item.authCode,
                    item.authCode != Constants.INVALID_VALUE.toLong(),
                    item.deviceID
                )
                Observable.just("time out")
            })
            .subscribe()
    }


    /**
     * 解析 total
     */
    @Subscribe
    fun onEvent(event: MeshResponseEvent?) {
        // Dispatches mesh events: discovery adverts go to updateBleGatewayInfo, association
        // completion goes to pairComplete, timeouts go to timeoutEvent, message parameters go to
        // messageResponse, and data blocks go to the io emitter. Data blocks are dropped if the
        // emitter is not yet set.
        when (event?.what) {
            MeshResponseEvent.ResponseEvent.DEVICE_UUID -> {
                updateBleGatewayInfo(true, event)
            }
            MeshResponseEvent.ResponseEvent.DEVICE_APPEARANCE -> {
                updateBleGatewayInfo(false, event)
            }
            MeshResponseEvent.ResponseEvent.DEVICE_ASSOCIATED -> {
                pairComplete(event)
            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                if (energyLogEvent == null) {
                    return
                }
                energyLogEvent!!.onNext(event)
            }
            MeshResponseEvent.ResponseEvent.TIMEOUT -> {
                timeoutEvent(event)
            }
            MeshResponseEvent.ResponseEvent.MESSAGE_MESSAGE_PARAMETERS -> {
                messageResponse(event)
            }
            else -> {}
        }
    }

    /**
     * 需要确保业务上只有一个对象
     */
    var blueDeviceBean: NetworkSearchBean? = null

    // The gateway's name and its UUID come in separate adverts. An appearance advert whose name
    // contains the keyword fills the empty bean with uuidHash and appearance. A UUID advert is
    // used only when its uuidHash matches that stored one, and it adds the uuid, rssi, ttl and a
    // MAC derived from the uuid.
    fun updateBleGatewayInfo(isFromUUid: Boolean, event: MeshResponseEvent) {
        val apperance = event.data.getByteArray("APPEARANCE")
        val shortName = event.data.getString("SHORTNAME")
        val uuidHash = event.data.getInt("UUIDHASH31")
        val uuid = event.data.getParcelable<ParcelUuid>("UUID")
        val rssi = event.data.getInt("RSSI")
        val ttl = event.data.getInt("TTL")

        //业务上只有一个对象
        if (blueDeviceBean == null) {
            blueDeviceBean = NetworkSearchBean()
        }

        if (isFromUUid) {
            // A UUID advert that arrives before any matching appearance advert is discarded, so
            // discovery has to continue until a later UUID advert repeats it.
            if (blueDeviceBean!!.appearance != null
                && blueDeviceBean!!.uuidHash != 0
                && blueDeviceBean!!.appearance!!.shortName!!.contains(GATEWAY_KEY_WORD)
            ) {
                if (blueDeviceBean!!.uuidHash == uuidHash) {
                    blueDeviceBean!!.uuid = (uuid!!.toString()).uppercase(Locale.getDefault())
                    blueDeviceBean!!.rssi = rssi
                    blueDeviceBean!!.uuidHash = uuidHash
                    blueDeviceBean!!.ttl = ttl
                    blueDeviceBean!!.mac = getMacByUuid(blueDeviceBean!!.uuid)
                }
            }
        } else {
            //可能出现因广播包是分开的，所以，先获取一个appearance的广播信息
            if (shortName!!.isNotEmpty() && shortName.contains(GATEWAY_KEY_WORD)) {
                if (blueDeviceBean!!.appearance == null) {
                    blueDeviceBean!!.uuidHash = uuidHash
                    blueDeviceBean!!.appearance = AppearanceDevice(
                        apperance,
                        StringUtils.clearNull(
                            shortName
                        )
                    )
                    blueDeviceBean!!.update()
                }
            }
        }

        // The gateway counts as found once both halves are present and the uuid is non-empty.
        // isHaveGateway makes this fire once per search, stopping discovery and its timer before
        // activation begins.
        if (blueDeviceBean!!.uuidHash != 0 && blueDeviceBean!!.appearance != null) {
            if (!isHaveGateway && blueDeviceBean!!.appearance?.shortName!!.contains(
                    GATEWAY_KEY_WORD
                ) && blueDeviceBean!!.uuid.length > 0
            ) {
                isHaveGateway = true
                stopSearch()
                stopSearchBleDeviceTimer()
                System.out.println("网关找到了")
                System.out.println("网关信息 == mac == " + blueDeviceBean?.mac + " / name == " + blueDeviceBean?.appearance?.shortName +"" )

                if(flagNeedConfig){
                    config()
                }
            }
        }
    }

    /**
     * 蓝牙配网完成后
     */
    fun pairComplete(event: MeshResponseEvent) {
        // Resetting the request id makes any late timeout for this association be ignored, and
        // disposing timeoutDispose drops pairNet's subscription.
        System.out.println("蓝牙配网成功")
        associateDeviceRequestId = -100
        if (timeoutDispose != null && !timeoutDispose!!.isDisposed) {
            timeoutDispose!!.dispose()
        }
        DeviceRepository.getInstance()
            .getAllObservable()
            .compose<List<DeviceEntity>>(RxGenericHelper.subIoObMain())
            .flatMap(Function<List<DeviceEntity>, Observable<String>> { deviceEntities: List<DeviceEntity?>? ->
                val list: MutableList<Int> = DeviceIdUtils.createTotal()
                for (entity in deviceEntities!!) {
                    list.remove(entity!!.hardwareId)
                }
                if (clickItem != null) {
                    // A random id is drawn from the ids in DeviceIdUtils.createTotal() that no
                    // stored device uses. For example, with free ids [5, 9, 12] and a random value
                    // of 0.5, the index is (3 × 0.5).toInt() = 1, so id 9 is chosen.
                    clickItem!!.deviceID = (list[(list.size * Math.random()).toInt()])
                }
                if (clickItem != null) {
                    val uuidHash = event.data.getInt("UUIDHASH31")
                    val keyBytes = event.data.getByteArray("EXTRA_RESET_KEY")
                    tempDeviceEntity = DeviceEntity()
                    tempDeviceEntity.did = clickItem!!.deviceID
                    tempDeviceEntity.hardwareId = clickItem!!.deviceID
                    tempDeviceEntity.uuidHash = uuidHash
                    tempDeviceEntity.dmKey = keyBytes
                    tempDeviceEntity.uuidMsg = clickItem!!.uuid
                    tempDeviceEntity.mac = getMacByUuid(clickItem!!.uuid)
                    tempDeviceEntity.hardwareName = clickItem!!.appearance?.shortName
                    tempDeviceEntity.icon = DeviceUiMap.initDeviceIcon(
                        tempDeviceEntity.hardwareName
                    )
                    // The name is the advertised short name plus the event's DeviceIdSrc, for
                    // example "XGate" and 12 give "XGate 12".
                    tempDeviceEntity.name =
                        clickItem!!.appearance?.shortName + " " + event.data.getInt("DeviceIdSrc")
                    bindDevice(tempDeviceEntity)
                }
                Observable.just("time out")
            })
            .subscribe()
    }

    // Only timeouts waiting for message 102 that carry the current association request id are
    // handled. Timeouts 1 to 4 start pairNet again, and the fifth gives the pairing timeout
    // failure, so there are at most five association attempts.
    fun timeoutEvent(event: MeshResponseEvent) {
        System.out.println("蓝牙超时")
        Log.e("timeoutEvent", "timeoutEvent")
        val meshRequestId = event.data.getInt("INTERNALREQUESTID", -1)
        val expectedMessage = event.data.getInt("_EXPECTEDMESSAGE")

        if (expectedMessage == 102) {
            if (associateDeviceRequestId < 0 || associateDeviceRequestId != meshRequestId) {
                return
            }
            associateDeviceRequestId = -100
            runOnUiThread {
                if (++blePairNetCount < 5) {
                    pairNet(blueDeviceBean!!)
                } else {
                    resetAllStatus()
                    addFailed(getString(R.string.dialog_wifi_config_pair_ble_time_out))
                }
            }
        }

    }

    /**
     * 对蓝牙进行搜索
     */
    val searchTimeoutHandler = Handler()

    /**
     * 是否网关
     */
    var isHaveGateway = false

    // In AP mode, checkAPCanNext requires the phone's current SSID to contain this text.
    val AP_MODE_WIFI_KEY_WORD = "SmartLife"

    /**
     * 寻找蓝牙的超时机制
     */
    fun startSearch() {
        // Discovery runs only when the mesh service is bound, but the 20 s timeout is posted
        // either way, so the run still ends if the service is missing.
        if (MeshLibraryManager.getInstance() != null && !MeshLibraryManager.getInstance().isMServiceNull) {
            Association.discoverDevices(true)
        }
        searchTimeoutHandler.postDelayed(searchTimeoutRunnable, 20000)
    }

    // Removes only the pending timeout; discovery itself is stopped by stopSearch.
    private fun stopSearchBleDeviceTimer() {
        searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable)
    }

    // Starts discovery like startSearch but posts no timeout, so nothing ends the search by
    // itself.
    fun startSearchWithoutTimeout() {
        if (MeshLibraryManager.getInstance() != null && !MeshLibraryManager.getInstance().isMServiceNull) {
            Association.discoverDevices(true)
        }
    }

    var isPop = false

    // Fires 20 s after startSearch unless the gateway is found or the run is reset. It ends the
    // run with the "not found" dialog.
    val searchTimeoutRunnable = Runnable {
            stopSearch()
            if (progress != null && progress!!.isShowing) {
                progress!!.dismiss()
            }
            resetAllStatus()
            addFailed(getString(R.string.wifi_config_ble_not_found))
    }

    fun stopSearch() {
        Association.discoverDevices(false)
    }

    // uploadGroupIndex replaces these with the lists loaded from the database before building the
    // index.
    var deviceEntities: MutableList<DeviceEntity>? = mutableListOf()
    var groupEntities: MutableList<GroupEntity>? = mutableListOf()
    var roomEntities: MutableList<RoomEntity>? = mutableListOf()

    // Binds the paired gateway node to the home through NortazoManager, using the meshId, the
    // current place passphrase as devKey, and a node id from did. A success that carries a devId
    // moves on to bindDeviceToGateway; a failure shows the error and ends the run.
    fun bindDevice(locDevice: DeviceEntity?) {
        System.out.println("绑定网关蓝牙")
        if (NortazoManager.isHaveGateway) {
            Log.e("bindDevice", "11111")
            if (locDevice != null && NortazoManager.sigMeshBean.meshId != null) {
                val masterKey: String = App.get().getCurrentPlace().getPassphrase()
                var macRule: String? = locDevice.mac
                if (macRule != null && macRule.contains(":")) {
                    macRule = macRule.replace(":", "")
                }
                val uuidMsg: String? = locDevice.uuidMsg
                var uuidRule: String?
                if (uuidMsg != null && uuidMsg.contains("-")) {
                    uuidRule = uuidMsg.replace("-", "") //去掉 -
                    //取最后12位
                    if (uuidRule.length > 12) {
                        uuidRule = uuidRule.substring(uuidRule.length - 12, uuidRule.length)
                    }
                } else {
                    uuidRule = macRule
                }
                val params: MutableMap<String, Any> = LinkedHashMap()
                params["isFK"] = false
                val map: MutableMap<String, Any> = LinkedHashMap()
                map["meshId"] = NortazoManager.sigMeshBean.meshId
                map["devKey"] = masterKey
                map["uuid"] = uuidRule!!
                // The node id is did as at least four lowercase hex digits, so did 300 becomes
                // "012c".
                val nodeId = String.format("%04x", locDevice.did)
                map["nodeId"] = nodeId
                val productKey: String =
                    ProductKey.getInstance().getProductKey(locDevice.hardwareName)
                map["productKey"] = productKey
                map["ver"] = "0.1"
                map["mac"] = macRule!!
                map["options"] = params
                NortazoManager.getInstance(this@WifiConfigActivityNew)
                    .bindDeviceToHome(map, object : DeviceCallBack() {
                        override fun didBindGateway(errorCode: NortazoCode, obj: Map<String, String>?) {
                            if (errorCode === NortazoCode.NORTAZO_BIND_SUCCESS) {
                                System.out.println("绑定网关蓝牙成功")
                                if (obj != null && obj["devId"] != null) {
                                    devId = obj["devId"]
                                    bindDeviceToGateway()
                                }
                            } else {
                                System.out.println("绑定网关蓝牙失败")
                                ToastUtils.showToast(applicationContext, obj!!["error"].toString())
                                resetAllStatus()
                                addFailed(getString(R.string.bind_device_error) + obj!!["error"])
                            }
                        }
                    })
                // The local record is saved with the "Gateway" icon while the cloud bind is still
                // in flight. Its properties are then synced using the saved entity.
                locDevice.icon = "Gateway"
                val disposable1 = DeviceRepository.getInstance().createOrUpdate(locDevice)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity>())
                    .subscribe { locDevice1: DeviceEntity? ->
                        val sync = SyncTYUtils(this)
                        sync.saveDeviceProperty(locDevice1!!)
                    }
                addDispose(disposable1)
            } else {
                ToastUtils.showToast("meshId is null")
                hideProgressDialog()
            }
        } else {
            // With no gateway flagged, it waits 1 s on a background thread and calls
            // bindDeviceToGateway directly, skipping the home binding.
            Thread {
                SystemClock.sleep(1000)
                bindDeviceToGateway()
            }.start()
        }
    }

    /**
     * 重命名设备
     */
    fun deviceReName(mDevId: String?, name: String?) {
        Log.e("deviceReName", "333333")
        val device: ITuyaBlueMeshDevice? =
            TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.meshId)
        if (device != null) {
            device.renameMeshSubDev(mDevId, name, object : IResultCallback {
                override fun onError(s: String, s1: String) {
                    changeBindGateway()
                }

                override fun onSuccess() {
                    changeBindGateway()
                }
            })
        }
        //同步设备信息到云端
        Thread {
            val dp = NortazoBeanTuyaBuilder.builderDevice(tempDeviceEntity)
            if (dp != null) {
                TuyaUtils.getInstance(this).saveSigleDeviceProperty(mDevId, dp)
            }
        }.start()
    }


    // Moves the newly paired node, with tempDeviceEntity.did in hex as its node id, from the
    // phone's mesh to the gateway. Every outcome, including a missing gatewayBean or an exception,
    // continues with deviceReName.
    fun bindDeviceToGateway() {
        if (NortazoManager.isHaveGateway) {
            Log.e("bindDeviceToGateway", "22222")
            if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.devId != null) {
                val nodeId = String.format("%04x", tempDeviceEntity.did)
                val nodeIds = arrayOf(nodeId)
                val params: MutableMap<String, Any> = LinkedHashMap()
                params["devId"] = NortazoManager.gatewayBean.devId
                params["gwId"] = NortazoManager.gatewayBean.devId
                params["nodeIds"] = nodeIds
                params["sourceMeshId"] = NortazoManager.sigMeshBean.meshId
                params["targetMeshId"] = NortazoManager.gatewayBean.devId
                try {
                    Log.e(
                        "",
                        "gatewayBean:" + NortazoManager.gatewayBean.devId + "    sigMeshBean:" + NortazoManager.sigMeshBean.meshId
                    )
                    NortazoManager.getInstance(getApplicationContext())
                        .subordinationOfDevice(params, object : DeviceCallBack() {
                            override fun didBindDevice(errorCode: NortazoCode, obj: Any) {
                                deviceReName(devId, tempDeviceEntity.name)
                            }
                        })
                } catch (e: Exception) {
                    deviceReName(devId, tempDeviceEntity.name)
                }
            } else {
                deviceReName(devId, tempDeviceEntity.name)
            }
        } else {
            ToastUtils.showToast("bluetooth is null")
        }
        progress?.handler?.sendEmptyMessage(3)
    }

    // Returns the last dash-separated part of the uuid in upper case, for example
    // "...-0011aabbccdd" gives "0011AABBCCDD". A uuid without dashes is returned whole in upper
    // case, and an empty one gives "".
    fun getMacByUuid(uuid: String): String {
        var mac = ""
        if (StringUtils.isEmpty(uuid)) {
            return mac
        }
        try {
            val macs = uuid.split("-".toRegex()).dropLastWhile{ it.isEmpty() }

            mac = macs[macs.lastIndex].uppercase(Locale.getDefault())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return mac
    }

    // If the relay repeat count reported by the mesh is not 1, it is set to 1 on the
    // tempDeviceEntity's hardware id, keeping the reported queue size and device repeat count.
    // Missing values come in as -1.
    fun messageResponse(event: MeshResponseEvent) {
        val event = event.data
        val TxQueueSize = event.getInt("TxQueueSize", -1)
        val TxRelayRepeatCount = event.getInt("TxRelayRepeatCount", -1)
        val TxDeviceRepeatCount = event.getInt("TxDeviceRepeatCount", -1)
        val MESHREQUESTID = event.getInt("MESHREQUESTID", -1)
        val mLocBee = tempDeviceEntity
        if (TxRelayRepeatCount != 1) {
            ConfigModelApi.setMessageParameters(
                mLocBee.getHardwareId(),
                TxQueueSize,
                1,
                TxDeviceRepeatCount
            )
        }
    }

    // Closes every progress dialog and shows a single non-cancelable failure dialog with only an
    // OK button. Callers run resetAllStatus first when the run must stop.
    fun addFailed(titles: String) {
        hideProgressDialog()
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
        if (confirmDialog != null && confirmDialog!!.isShowing) {
            confirmDialog!!.dismiss()
        }
        confirmDialog = ConfirmDialog(this)
        confirmDialog!!.show()
        confirmDialog!!.setCancelable(false)
        confirmDialog!!.setConfirmTitle(titles)
        confirmDialog!!.setCancelEnabled(false)
        confirmDialog!!.setOk(R.string.ok)
        confirmDialog!!.setOkListener {
        }
    }

    // Wrapped in runOnUiThread because it is reached from mesh and cloud callbacks that may run
    // off the main thread.
    fun showProgressDialog() {
        runOnUiThread {
            if (progressTip != null && !progressTip!!.isShowing) {
                progressTip!!.show()
            }
        }
    }

    fun hideProgressDialog() {
        runOnUiThread {
            if (progressTip != null && progressTip!!.isShowing) {
                progressTip!!.dismiss()
            }
        }
    }


    // Closes the main progress dialog and starts moving the home's other devices under the
    // gateway.
    fun changeBindGateway() {
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
        changeBindGatewayFromHome()
    }

    // The thread only schedules work on the main looper. After 5 s the spinner is hidden and
    // RegisterWifiSuccess is sent, which finishes this activity through subscribeAddTo.
    fun configFinish(){
        ToastUtils.showToast(R.string.config_scu)
        //获取索引并通知网关
        uploadGroupIndex()
        //延时结束配网
        Thread {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    hideProgressDialog()
                    RxBus.get().send(RxEvents.RegisterWifiSuccess())
                },
                5000
            )
        }.start()
    }

    // Gathers the home devices whose parentId differs from the gateway's devId and moves the first
    // one. If that first device has no nodeId, the run finishes without moving the rest.
    fun changeBindGatewayFromHome() {
        deviceBeans.clear()
        if (NortazoManager.homeBean != null && NortazoManager.homeBean.deviceList != null && NortazoManager.homeBean.deviceList.size > 0) {
            //获取蓝牙子设备
            val pid = NortazoManager.gatewayBean.devId
            for (deviceBean in NortazoManager.homeBean.deviceList) {
                if (!deviceBean.parentId.equals(pid) && !deviceBean.parentId.equals(pid)) {
                    deviceBeans.add(deviceBean)
                }
            }
        }
        if (deviceBeans.size > 0) {
            val device = deviceBeans.removeAt(0)
            if (device.nodeId != null) {
                bindDeviceToGateway(device) //把子设备绑定到网关
            }else{
                configFinish()
            }
        } else {
            configFinish()
        }
    }

    // Moves one device from its own mesh to the gateway. After each callback, whatever its code,
    // the next queued device follows 5 s later, and configFinish runs once the queue is empty.
    // With three queued devices, the last move starts about 10 s after the first callback.
    fun bindDeviceToGateway(device: DeviceBean) {
        Log.e("bindDeviceToGateway", "444444")
        val nodeIds = arrayOf(device.nodeId)
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["devId"] = NortazoManager.gatewayBean.devId
        params["gwId"] = NortazoManager.gatewayBean.devId
        params["nodeIds"] = nodeIds
        params["sourceMeshId"] = device.meshId
        params["targetMeshId"] = NortazoManager.gatewayBean.devId
        Log.e(
            "gatewayBean",
            "gatewayBean:" + NortazoManager.gatewayBean.devId + "    sigMeshBean:" + NortazoManager.sigMeshBean.meshId
        )
        NortazoManager.getInstance(getApplicationContext())
            .subordinationOfDevice(params, object : DeviceCallBack() {
                override fun didBindDevice(code: NortazoCode, obj: Any) {
                    if (deviceBeans.size > 0) {
                        // 实例化Handler
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(
                            {
                                //添加延时操作
                                val deviceBean: DeviceBean = deviceBeans.removeAt(0)
                                bindDeviceToGateway(deviceBean)
                            },
                            5000
                        )
                    } else {
                        configFinish()
                    }
                    HomeActivity.loadTYData()
                }
            })
    }

    // Runs on the io thread through energyLogEvent. Only thermostat and DALI parameter responses
    // are used; other parsed types are ignored.
    fun totalResponse(event: MeshResponseEvent) {
        val totalResponse = EventResponse.parseEvent(event)
        if (totalResponse is ThermostatParamResponse) {
            thermostatParamResponse(totalResponse)
        } else if (totalResponse is DaliResponse) {
            daliResponse(totalResponse)
        }
    }

    // Only responses for the just-paired device are applied. A state of 255 clears the scene flag,
    // 90 sets it, and 70 or 30 clear it; a negative state leaves it unchanged. The entity is saved
    // in every case.
    fun daliResponse(response: DaliResponse) {
        if (tempDeviceEntity.hardwareId == response.deviceId) {
            if (response.state == 255) {
                //255代表删除绑定场景
                tempDeviceEntity.isDaliBindScene = false
            } else if (response.state >= 80) {
                tempDeviceEntity.isDaliBindScene = true
            } else if (response.state >= 64) {
                //场景响应
                tempDeviceEntity.isDaliBindScene = false
            } else if (response.state >= 0) {
                //预设灯光调试模式 0代表最小 100代表最大  0-100
                tempDeviceEntity.isDaliBindScene = false
            }
            var disposable = DeviceRepository.getInstance().createOrUpdate(tempDeviceEntity)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe()
            addDispose(disposable)
        }
    }

    // Stores the reported fan coil type on the just-paired device and saves it.
    fun thermostatParamResponse(response: ThermostatParamResponse) {
        if (tempDeviceEntity.hardwareId == response.deviceId) {
            tempDeviceEntity.temperatureFanCoil = response.fanCoilType
            var disposable = DeviceRepository.getInstance().createOrUpdate(tempDeviceEntity)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe()
            addDispose(disposable)
        }
    }

    // Loads devices, then groups, then rooms on an io thread, keeping each list in its field, and
    // builds one index string per 14 devices. Each device adds 36 characters, so a full chunk is
    // 504 characters.
    fun uploadGroupIndex() {
        deviceEntities!!.clear()
        groupEntities!!.clear()
        roomEntities!!.clear()
        var mCompositeDisposable = CompositeDisposable()
        mCompositeDisposable.add(DeviceRepository.getInstance().getAllObservable()
            .subscribeOn(Schedulers.io())
            .doOnNext{ entities -> deviceEntities = entities as MutableList<DeviceEntity>;}
            .flatMap { entities -> GroupRepository.getInstance().getAll() }
            .doOnNext{entities -> groupEntities = entities as MutableList<GroupEntity>;}
            .flatMap { entities -> RoomRepository.getInstance().getAll() }
            .doOnNext{entities -> roomEntities = entities as MutableList<RoomEntity>;}
            .subscribe { entities ->
                val arrayList = deviceEntities
                if (arrayList != null && arrayList.size > 0) {
                    val allIds = ArrayList<String>()
                    var onceStr = StringBuffer()
                    var count = 0

                    for (entity in arrayList) {
                        count += 1
                        // Each device record has 9 slots: the device id, "c000", then up to seven
                        // group and room ids. Empty slots are written as "0000". Ids are written
                        // as at least four lowercase hex digits, e.g. did 18 is written "0012".
                        val ids = arrayOfNulls<String>(9)
                        // Example: did 18 in group 3 gives "0012", "c000", "0003", and then six
                        // "0000" slots.
                        ids[0] = String.format("%04x", entity.did) //设备mesh
                        ids[1] = "c000"
                        if (entity.groupIds != null || entity.roomIds != null) {
                            var j = 1
                            for (group in groupEntities!!) {
                                if (entity.groupIds.contains(group.gid)) {
                                    j += 1
                                    ids[j] = String.format("%04x", group.gid)
                                }
                            }
                            for (room in roomEntities!!) {
                                if (entity.roomIds.contains(room.rid)) {
                                    j += 1
                                    ids[j] = String.format("%04x", room.rid)
                                }
                            }
                        }
                        for (s in ids) {
                            if (s != null) {
                                onceStr.append(s)
                            } else {
                                onceStr.append("0000")
                            }
                        }

                        //每 14 个设备一组
                        if (count >= 14) {
                            allIds.add(onceStr.toString())
                            onceStr = StringBuffer()
                            count = 0
                            continue
                        }
                    }
                    if (count > 0) {
                        allIds.add(onceStr.toString())
                    }

                    //上传数据
                    uploadIndex(allIds)
                }

            }
        );
    }

    // Each chunk is published as data point "104" to the gateway's devId, in order. The callback
    // is empty, so send results are not checked.
    fun uploadIndex(allIds: ArrayList<String>) {
        if (NortazoManager.gatewayBean != null && allIds.size > 0) {
            for(mesh in allIds) {
                val commandsByDps2 = KxDevice.getGatewayCommandsByDps("104", mesh)
                NortazoManager.getInstance(Bugly.applicationContext).
                            publishDpsByDevice(NortazoManager.gatewayBean.devId, commandsByDps2, object : DeviceCallBack() {});
            }
        }
    }
}
