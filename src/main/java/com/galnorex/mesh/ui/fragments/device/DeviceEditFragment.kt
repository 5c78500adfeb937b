package com.galnorex.mesh.ui.fragments.device

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.calterex.ixteno.DeviceInfo
import com.calterex.csrmeshdemo2.Constants
import com.calterex.csrmeshdemo2.api.ConfigModel
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.ItemDaliDimmerBean
import com.galnorex.mesh.bean.ItemRsibh5Bean
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean
import com.galnorex.mesh.bean.MultiviewSettingBean
import com.galnorex.mesh.bean.bootompop.BatteryBalanceBean
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.bootompop.DayLightSensorConfigBottomUiBean
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.managers.edit.device.pangu.PanguSyncDeviceManager
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.ui.adapter.DaliDimmerAdapter
import com.galnorex.mesh.ui.adapter.RsibhEditAdapter
import com.galnorex.mesh.ui.adapter.RsibhToggleAdapter
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.firmwareupdate.GatewayOtaManager
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.bottompop.BatteryBalancePop
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.galnorex.mesh.view.bottompop.CurtainPopWithProcessLogic
import com.galnorex.mesh.view.bottompop.DryContactPop
import com.tuya.smart.sdk.bean.DeviceBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    private val TAG = javaClass.simpleName
    private var deleteDialog: ConfirmDialog? = null
    private var currentDeviceIsAddTimer: Boolean = false
    private var remoteAddTimerEnabled: Boolean = false
    private var isClickDelete: Boolean = false
    private var isAllowDelete: Boolean = false
    private var getGatewayVersionDisposable: Disposable? = null
    private var checkScheduleDisposable: Disposable? = null
    private var flagIsRegister: Boolean = false
    private var lastTime: Long = 0
    private var sn: Int = 0
    private var deviceEditUiBean: DeviceEditUiBean = DeviceEditUiBean()//传入详情的对象
    private var progressDialog: DialogMaterial? = null
    var multiviewSettingPostion = 0

    private var mHashExpected: Int = Constants.INVALID_VALUE
    private var mCurrentRequestState: DeviceInfo? = null

    var mMac: String = ""
    private var bleVersion: Int = 0
    private var start_request: Disposable? = null

    private var NORMAL_DELAY = 0
    private val LEFT_DELAY = 1 // 左键
    private val RIGHT_DELAY = 2 // 右键
    private val Vertival_Socket_DELAY = 3
    private var click6TapsDialog: ProgressTipDialog? = null

    private val rsibh5Adapter: RsibhEditAdapter = RsibhEditAdapter()
    private val rsibh5InputTypeAdapter: RsibhToggleAdapter = RsibhToggleAdapter()
    private val rsibh5ItemDatas = arrayListOf<ItemRsibh5Bean>()

    //dalidimmer
    private val daliDimmerAdapter: DaliDimmerAdapter = DaliDimmerAdapter()
    private val daliDimmerBeans: ArrayList<ItemDaliDimmerBean> = arrayListOf()
    /**
     * Index 0 has no tip string, so this array must keep the same length and order as daliLimits.
     */
    private val daliDialogTips = intArrayOf(
        0, R.string.dali_device_tip, R.string.dali_group_tip,
        R.string.dali_scene_tip
    )
    /**
     * Each [min, max] pair lines up by index with daliDialogTips. Index 1 allows 0..63, indexes 2
     * and 3 allow 0..15, and index 0 only allows 0.
     */
    private val daliLimits = arrayOf(
        intArrayOf(0, 0), intArrayOf(0, 63),
        intArrayOf(0, 15), intArrayOf(0, 15)
    )
    private val rsibh5InputTypeItemDatas = arrayListOf<ItemRsibh5ToggleBean>()

    private var dayLightSensorConfigBottomUiBean: DayLightSensorConfigBottomUiBean? = null
    private var disposable: Disposable? = null

    private var test = true
    private var isAllowEnabled: Boolean = true
    private var touchPanelControlUiBean = TouchPanelControlUiBean()
    private var powerpointBottomUiBean = PowerpointBottomUiBean()
    private var batteryBalanceBean: BatteryBalanceBean? = null
    private var batteryBalancePop: BatteryBalancePop? = null
    private var curtainBottomUiBean: CurtainBottomUiBean? = null
    private var curtainPop: CurtainPop? = null
    private var curtainPopWithProcessLogin: CurtainPopWithProcessLogic? = null
    private var dryContactBottomUiBean: DryContactBottomUiBean? = null
    private var dryContactPop: DryContactPop? = null

    private var bleDownloadUrl: String = ""
    private var gatewayOtaManager = GatewayOtaManager()

    private var syncMultiViewDialog: ProgressTipDialog? = null

    private var temperatureLockNames: Array<String>? = null
    private var isGetVersion = false

    private var isFirstIn = true
    var isHave = false

    private var isDeleted: Boolean = false
    lateinit var device: BluetoothDevice
    private var isMultiViewConnect: Boolean = false

    private var timeoutDisposable: Disposable? = null

    // 显示加载进度框
    var loadingProgressDialog: ProgressTipDialog? = null
    private var panguSyncDeviceManager: PanguSyncDeviceManager? = null
    private var tyDevice: DeviceBean? = null

    companion object {
        @JvmStatic
        fun newInstance(deviceEntity: DeviceEditUiBean): DeviceEditFragment {
            val fragment = DeviceEditFragment()
            fragment.deviceEditUiBean = deviceEntity
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // uuidMsg must be in standard UUID text form. UUID.fromString throws
            // IllegalArgumentException otherwise.
            if (!StringUtils.isEmpty(deviceEditUiBean.deviceEntity?.uuidMsg)) {
                deviceEditUiBean.uuid = UUID.fromString(deviceEditUiBean.deviceEntity?.uuidMsg)
            }
        }

    }

    /**
     * 显示进度框
     */
    fun showLoadingProgressDialog() {
        activity?.runOnUiThread {
            // Any dialog already showing is dismissed first, so a second call never stacks
            // dialogs. The block is skipped entirely when the fragment has no activity.
            if (loadingProgressDialog?.isShowing == true) {
                loadingProgressDialog?.dismiss()
            }
            // If there is no context, the dialog stays null and show() does nothing.
            loadingProgressDialog = context?.let { ProgressTipDialog(it) }
            loadingProgressDialog?.show()
        }
    }

    /**
     * 隐藏进度框
     */
    fun dismissProgressDialog() {
        activity?.runOnUiThread {
            if (loadingProgressDialog?.isShowing == true) {
                loadingProgressDialog?.dismiss()
            }
        }
    }

    private fun checkACRb02Version() {
        //只有AC-RB02才需要检查版本
        if (ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName) == ProductType.AC_RB02) {
            showLoadingProgressDialog()
            startCheckACRb02VersionTimeout()
        }
    }

    private var checkACRb02Disposable: Disposable? = null
    private fun startCheckACRb02VersionTimeout() {
        // Emits 0, 1 and 2 at 1 s, 3 s and 5 s, then completes. The first two ticks send the
        // version request, and the third ends the wait. The whole check therefore gives up after
        // about 5 seconds.
        checkACRb02Disposable = Observable.interval(1, 2, TimeUnit.SECONDS)
            .take(3)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only ticks 0 and 1 send. A third send would land on the tick that closes the
                // dialog.
                if (it < 2) {
                    //下发获取版本的命令
                    val bs = byteArrayOf(-120, 1, 0)

                    DataModel.sendData(
                        deviceEditUiBean.deviceEntity.hardwareId,
                        bs,
                        false
                    )
                } else {
                    // Closes the dialog on the last tick whether or not a version reply arrived.
                    dismissProgressDialog()
                    cancelCheckACRb02VersionTimeout()
                }
            }

    }

    fun cancelCheckACRb02VersionTimeout() {
        // Guards against a disposable that was never created because the check was not started for
        // this device.
        if (checkACRb02Disposable != null && !checkACRb02Disposable!!.isDisposed!!) {
            checkACRb02Disposable!!.dispose()
        }
    }

    private var isNeedSaveDbDelay: Boolean = false

    private var isNeedBleUpgrade: Boolean = false

    private var initFanIsLamp: Boolean = false

    private var listH: ArrayList<Byte> = arrayListOf()
    private var listL: ArrayList<Byte> = arrayListOf()
    private var isClicked = false
    private var isPirLinkToShow: Boolean = false
    private var isR5sbhLinkToShow: Boolean = false
    private var isTouchPanelLinkToShow: Boolean = false
    private var currentTime: Int = 0
    private var initDryType: Int = 0

    private var getBatteryBalanceCount = 0

    var a6Length = 0

    private val compositeDisposable: CompositeDisposable = CompositeDisposable();

    var isPirEnable = false
    private var allData: ByteArray = byteArrayOf()
    private var multiViewSettingMap: HashSet<Int> = HashSet()
    private var initDeviceName: String = ""
    /**
     * Starts as unbind, so a timeout before any other action is reported as an unbind failure.
     */
    var currentRemoteAction = RemoteAction.remote_ACTION_UNBIND_DEVICE
    /**
     * Curtain timeouts are routed to curtainTimeOutTop with the entity and request that timed out.
     */
    private var curtainAction = RemoteAction(object : RemoteActionTimeoutListener {
        override fun onTimeout(deviceEntity: DeviceEntity, request: ByteArray) {
            curtainTimeOutTop(deviceEntity, request)
        }
    })
    private var flagTest = true
    private var currectDeleteStep: DeleteDeviceStep = DeleteDeviceStep.STEP_IDLE
    /**
     * One counter is shared by the three handler phases. It is refilled between phases but is left
     * at -1 when the keep-delete phase ends.
     */
    var countGetInfo = 15
    val HANDLER_GET_INFO_L = 10
    val HANDLER_GET_INFO_H = 20
    val HANDLER_KEEP_DELETE = 30
    val HANDLER_KEEP_GET_BATTERY_BALANCE = 40
    private val HANDLER_KEEP_GET_CCGW_VRESION = 50
    private var isClickFMUpdate = false
    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * fragment. Delayed messages keep firing until they are removed, even after the view is gone.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == HANDLER_GET_INFO_L) {
                // This is a post-decrement, so the old value is compared. Starting from 15, it
                // sends 15 requests, 2 s apart, before falling through.
                if ((countGetInfo--) > 0) {
                    mCurrentRequestState = DeviceInfo.UUID_LOW
                    ConfigModel.getInfo(deviceEditUiBean?.deviceEntity?.hardwareId ?: -1, DeviceInfo.UUID_LOW)
                    // Each reply is expected within 2 s. At 15 tries, the UUID_LOW phase lasts
                    // about 30 s.
                    sendEmptyMessageDelayed(HANDLER_GET_INFO_L, 2000)
                } else {
                    // If the UUID query never finishes, the handler falls back to sending reset
                    // commands 2 s later. The counter is refilled to 15 first so that phase gets
                    // its own 15 tries.
                    startCheckingScanInfo()
                    countGetInfo = 15
                    println("删除失败，也直接发送命令试试")
                    sendEmptyMessageDelayed(HANDLER_KEEP_DELETE, 2000)
                }
            } else if (msg.what == HANDLER_GET_INFO_H) {
                if ((countGetInfo--) > 0) {
                    sendEmptyMessageDelayed(HANDLER_GET_INFO_H, 2000)
                    ConfigModel.getInfo(
                        deviceEditUiBean?.deviceEntity?.hardwareId ?: -1,
                        DeviceInfo.UUID_HIGH
                    )
                } else {
                    startCheckingScanInfo()
                    countGetInfo = 15
                    println("删除失败，也直接发送命令试试")
                    sendEmptyMessageDelayed(HANDLER_KEEP_DELETE, 2000)
                }
            } else if (msg.what == HANDLER_KEEP_DELETE) {
                // Repeats resetDevice() every 2 s for up to 15 tries. After that the device is
                // removed on the app side only.
                if ((countGetInfo--) > 0) {
                    resetDevice()
                    sendEmptyMessageDelayed(HANDLER_KEEP_DELETE, 2000)
                } else {
                    // Gateways go through deleteDevice(), and every other type goes through
                    // deleteConfirm(true).
                    when (PopType.getByName(deviceEditUiBean?.deviceEntity?.hardwareName)) {
                        PopType.GATEWAY -> {
                            deleteDevice()
                        }
                        else -> {
                            deleteConfirm(true)
                        }
                    }
                }
            } else if (msg.what == HANDLER_KEEP_GET_BATTERY_BALANCE) {
                // battery balance query, repeated until stopped
                DataModel.sendData(
                    deviceEditUiBean.deviceEntity.hardwareId,
                    byteArrayOf(
                        114,
                        2,
                        0x01,
                        0x00
                    ), false
                )
                // This query has no counter. It repeats every 2 s until
                // HANDLER_KEEP_GET_BATTERY_BALANCE messages are removed from the handler.
                sendEmptyMessageDelayed(HANDLER_KEEP_GET_BATTERY_BALANCE, 2000)

            }
        }
    }

    val dateFormat = 2
    val dayFormat = 3
    val timeFormat = 4
    val temperatureFormat = 5
    val language = 6
    val backlightColor = 7
    val buttonBeep = 9
    val font = 11
    private var isDaliItemShow: Boolean = false

    val sleepTimer = 1

    val proximitySensor = 10

    var multiviewSettingData = ""
    var multiviewSettingBean = MultiviewSettingBean()

    private var pirAction = RemoteAction(object : RemoteActionTimeoutListener {
        override fun onTimeout(entity: DeviceEntity, bytes: ByteArray) {
            // The message shown depends on currentRemoteAction at the moment of timeout. Any other
            // action times out with no toast.
            if (currentRemoteAction == RemoteAction.remote_ACTION_UNBIND_DEVICE) {
                ToastUtils.showToast(R.string.unbind_fail)
            } else if (currentRemoteAction == RemoteAction.remote_ACTION_ADD_TIMER_SAVE) {
                ToastUtils.showToast(R.string.save_fail)
            } else if (currentRemoteAction == RemoteAction.remote_ACTION_ADD_TIMER_ENABLE) {
                ToastUtils.showToast(R.string.set_timer_fail)
            }
        }

    })

    interface RemoteActionTimeoutListener {
        fun onTimeout(deviceEntity: DeviceEntity, request: ByteArray)
    }

    /**
     * These steps match the handler phases: UUID low, UUID high, then repeated reset.
     */
    enum class DeleteDeviceStep constructor(
    ) {
        STEP_IDLE,
        STEP_GET_INFO_L,
        STEP_GET_INFO_H,
        STEP_KEEP_DELETE,
    }

    var screenBrightNess: Int = 0
        private set
}
