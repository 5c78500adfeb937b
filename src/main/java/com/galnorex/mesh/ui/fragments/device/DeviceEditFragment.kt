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
import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.BuildConfig
import com.calterex.csrmeshdemo2.events.TYResult
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.schedule.ScheduleDeviceCheckBean
import com.galnorex.mesh.managers.edit.device.GetScheduleInfoManager
import com.galnorex.mesh.managers.interfaces.GetScheduleInfoListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.managers.remove.schedule.ScheduleRemoveNormalSendCommandManager
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaUpdateManager
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.SimpleDialog
import com.galnorex.mesh.view.dialogs.CheckDeviceScheduleDialog
import kotlinx.android.synthetic.main.fragment_device_edit.*
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnorex.mesh.ui.adapter.itemdecoration.SimpleItemDecoration
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.provider.Settings
import android.widget.Toast
import com.calterex.csrmeshdemo2.App
import com.facebook.FacebookSdk
import com.galnorex.mesh.managers.add.device.pangu.PanguAddPinByBleManager
import com.galnorex.mesh.managers.edit.device.GetDimmingRangeManager
import com.galnorex.mesh.managers.edit.device.intercom.IntercomSetPinManager
import com.galnorex.mesh.managers.edit.device.pangu.PanguEnableBearerManager
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener
import com.galnorex.mesh.managers.interfaces.OperationGetDimmingRangeListener
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.activitys.sixinput.SixInputConfigNameActivity
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import com.galnorex.mesh.view.dialogs.WheelItemPickDialog
import java.io.Serializable
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Environment
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.galnorex.mesh.bean.respose.VersionListItem
import com.galnorex.mesh.managers.edit.device.BackLightEnableManager
import com.galnorex.mesh.net.NetworkApi
import com.galnorex.mesh.utils.firmwareupdate.OnGatewayUpdateListener
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.tuya.smart.android.device.bean.UpgradeInfoBean
import com.tuya.smart.sdk.api.IGetOtaInfoCallback
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import android.content.res.Configuration
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.galnorex.mesh.managers.edit.device.GetBleVersionManager
import com.galnorex.mesh.managers.edit.device.GetVersionManager
import com.galnorex.mesh.managers.enumeration.MeshState
import com.galnorex.mesh.managers.interfaces.OperationGetBleVersionListener
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaError
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaTarget
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaUpgradeListener
import com.galnorex.mesh.utils.firmwareupdate.gaia.NIU
import com.galnorex.mesh.utils.firmwareupdate.gaia.STATE
import com.galnorex.mesh.view.DialogType
import kotlinx.coroutines.launch
import com.galnorex.mesh.managers.control.multiview.MultiViewConfigDeviceManager
import com.galnorex.mesh.managers.control.multiview.MultiViewGetConnectStatusManager
import com.galnorex.mesh.managers.control.multiview.listener.OperationMultiViewConfigDeviceListener
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.view.ConfigFailWithHelpLeftRightDialog
import java.util.Locale
import au.com.nortazo.www.model.KxDevice
import au.com.nortazo.www.util.NortazoDataUtil
import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.api.PowerModel
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.bean.uimap.SceneUiMap
import com.galnorex.mesh.roomdb.bean.MulBindType
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.calterex.csrmeshdemo2.R as MeshR
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.managers.edit.device.GetCommonDeviceBackLightStatusManager
import com.galnorex.mesh.managers.edit.device.GetMcuEaVersionManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelSyncAllEntryManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelSyncEnableBrightnessManager
import com.galnorex.mesh.managers.edit.device.pangu.PanguSyncConnectionManager
import com.galnorex.mesh.managers.interfaces.OnResultDeviceEntityListener
import com.galnorex.mesh.managers.interfaces.OperationBackLightStatusListener
import com.galnorex.mesh.managers.interfaces.OperationGetMcuVersionListener
import com.galnorex.mesh.managers.remove.device.DeviceEditPageRemoveManger
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.ui.activitys.HomeActivity
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.view.AlertTipForOneButtonDialog
import kotlin.jvm.internal.Ref
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.api.Association
import com.galnorex.mesh.managers.manager.ScheduleDeleteManager
import com.galnorex.mesh.managers.manager.TimerDeleteManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.remove.device.DeviceRemoveManger
import com.calterex.ixteno.MeshService
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.galnorex.mesh.bean.respose.DryContactResponse
import com.galnorex.mesh.bean.respose.EnergyAlertFuntionResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.FanLightEnabledResponse
import com.galnorex.mesh.bean.respose.LockStateResponse
import com.galnorex.mesh.bean.respose.PirStateResponse
import com.squareup.otto.Subscribe
import com.lordario.SLog
import android.os.ParcelUuid
import android.os.SystemClock
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.managers.edit.device.SetCommonDeviceBackLightStatusManager
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.IResultCallback
import com.galnorex.mesh.managers.control.multiview.MultiViewSendMemoManager
import com.galnorex.mesh.managers.control.multiview.MultiViewSyncFromDeviceManager
import com.galnorex.mesh.managers.control.multiview.MultiViewUpdateManager
import com.galnorex.mesh.managers.control.multiview.bean.MultiViewUpdateBean
import com.galnorex.mesh.managers.control.multiview.listener.OperationMultiViewUpdateListener
import com.galnorex.mesh.managers.edit.device.multiview.MultiViewSyncClockAndEntityInfoManager
import com.galnorex.mesh.ui.activitys.SyncLinkedItemActivity
import com.galnorex.mesh.ui.activitys.multiview.MultiViewWifiConfigActivity
import com.galnorex.mesh.ui.activitys.multiview.MultiViewWifiConnectionActivity
import com.galnorex.mesh.view.dialogs.MultiVueCreateMemoDialog
import com.calterex.csrmeshdemo2.api.LightModel
import com.galnorex.mesh.view.bottompop.DaylightSensorConfigBottomPop
import java.text.SimpleDateFormat
import java.util.Date
import androidx.fragment.app.FragmentActivity
import com.galnorex.mesh.bean.respose.DaliResponse
import com.galnorex.mesh.bean.respose.RemoteKeyModeResponse
import com.galnorex.mesh.bean.respose.SwitchLevelResponse
import io.reactivex.functions.Consumer
import androidx.recyclerview.widget.DividerItemDecoration
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBackLightColorManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBackLightEnableManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBackLightStatusManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBackLightTimeoutManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBeepEnableManager
import com.galnorex.mesh.ui.adapter.RoomSelectFloorAdapter
import com.galnorex.mesh.view.bottompop.BottomPop
import com.galnorex.mesh.view.bottompop.MultiviewSettingBottomPop
import me.yokeyword.fragmentation.ISupportFragment
import com.galnorex.mesh.bean.respose.AddTimerResponse
import com.galnorex.mesh.bean.respose.Rb02Response
import com.galnorex.mesh.view.bottompop.TemperatureLockBottomPop

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    val TAG = javaClass.simpleName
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
    var deviceEditUiBean: DeviceEditUiBean = DeviceEditUiBean()//传入详情的对象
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

    private lateinit var dayLightSensorConfigBottomUiBean: DayLightSensorConfigBottomUiBean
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

        // Shows one touch panel row per switch, with its title and the name of the bound device.
        private fun updateTouchPanelViews(deviceEditFragment: DeviceEditFragment, extra: String) {
            // Only switchCount values 1 to 5 have their own branch. Each branch shows rows 1..n
            // and reads addTimeSets[0] to [n-1], so addTimeSets needs at least n entries. For
            // example, switchCount 3 shows touchRoot1 to touchRoot3, hides touchRoot4 to
            // touchRoot6 and reads indices 0, 1 and 2.
            if(deviceEditFragment.touchPanelControlUiBean.switchCount==1){
                // View ids come from MeshR and strings from R. A new row needs its ids defined in
                // MeshR and its title string in R, or the lookup here fails.
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)

                // Each view!! throws if the fragment has no view. Calls are only valid between the
                // view being created and being destroyed.
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                // Every branch sets the visibility of all six rows, not just the ones it shows.
                // This method can run again with a smaller count, and any row left VISIBLE from an
                // earlier call would stay on screen.
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                // Index k of addTimeSets feeds row k+1, so [0] goes to remoteControlTv1. When
                // StringUtils.isEmpty reports the bound name as empty, the row shows the
                // bind_device_null text instead of a blank label.
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)

            }else if(deviceEditFragment.touchPanelControlUiBean.switchCount==2){
                // Titles are set only for the rows that become visible. Hidden rows keep their old
                // text, which is not seen while they are GONE.
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv2).setText(R.string.touch_item_title2)

                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                // Each row is filled independently. One empty bound name does not affect the rows
                // around it.
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)

            }
            else if(deviceEditFragment.touchPanelControlUiBean.switchCount==3){
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv2).setText(R.string.touch_item_title2)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv3).setText(R.string.touch_item_title3)

                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)

            }
            else if(deviceEditFragment.touchPanelControlUiBean.switchCount==4){
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv2).setText(R.string.touch_item_title2)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv3).setText(R.string.touch_item_title3)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv4).setText(R.string.touch_item_title4)

                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName)

            }
            else if(deviceEditFragment.touchPanelControlUiBean.switchCount==5){
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv2).setText(R.string.touch_item_title2)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv3).setText(R.string.touch_item_title3)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv4).setText(R.string.touch_item_title4)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv5).setText(R.string.touch_item_title5)

                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.VISIBLE)
                // With five switches, only the sixth row is hidden, and addTimeSets[5] is never
                // read.
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[4].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv5).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv5).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[4].aBindedName)

            }
            else{
                // Every switchCount other than 1 to 5 lands here, including 0, negative values and
                // anything above 6, and all six rows are shown. This branch reads addTimeSets[0]
                // to [5], so it needs at least six entries. The row titles are not set here, so
                // they keep whatever the layout or an earlier call left in them.
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.VISIBLE)

                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[4].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv5).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv5).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[4].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[5].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv6).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv6).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[5].aBindedName)

            }
        }

        private fun onShowCurtainCalibrationDesConfirm(fragment: DeviceEditFragment) {
            fragment.curtainRootClick()
        }

        private fun onStartTimeOut(fragment: DeviceEditFragment, msg: String) {
            if (fragment.listH.size > 0) {
                fragment.processMixValue(null);
            } else {
                fragment.click6TapsDialog?.dismiss();
                ToastUtils.showToast(R.string.get_battery_balance_fail)
                fragment.handler.removeMessages(fragment.HANDLER_KEEP_GET_BATTERY_BALANCE)
            }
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
    var currentRemoteAction = RemoteAction.Remote_ACTION_UNBIND_DEVICE
    /**
     * Curtain timeouts are routed to curtainTimeOutTop with the entity and request that timed out.
     */
    private var curtainAction = RemoteAction(object : RemoteActionTimeoutListener {
        override fun onTimeout(deviceEntity: DeviceEntity, request: ByteArray) {
            curtainTimeOutTop(deviceEntity, request)
        }
    })
    private var flagTest = false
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
            if (currentRemoteAction == RemoteAction.Remote_ACTION_UNBIND_DEVICE) {
                ToastUtils.showToast(R.string.unbind_fail)
            } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_SAVE) {
                ToastUtils.showToast(R.string.save_fail)
            } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_ENABLE) {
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_device_edit, container, false)
        initBySubAfterBindView(view.findViewById(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initCheckSchedule()
        initPicker()
        initEvent()
        initData()
        initDataByDevice()
        initRxbus()
        registerAppBus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "收到了onActivityResult")
        // The result code alone decides the MultiView state. The request code is not checked.
        if (resultCode == GlobalBean.DISCONNECT_SUCCESS_CODE) {
            Log.e(TAG, "断开MultiView连接成功")
            isMultiViewConnect = false
            multiViewWifiTv.text = getString(R.string.offline)
        } else if (resultCode == GlobalBean.RESULT_CODE_MV_CHECK_UPGRADE) {
            Log.e(TAG, "MultiView配置WIFI后检查连接更新")
            isMultiViewConnect = true
            multiViewWifiTv.text = getString(R.string.connected)
            // This result also marks MultiView as connected, then starts the update check.
            clickMultiViewUpdateRoot()
        }else if (resultCode == GlobalBean.RESULT_CODE_MV_CONNECTED){
            Log.e(TAG, "MultiView配置WIFI连接成功")
            isMultiViewConnect = true
            multiViewWifiTv.text = getString(R.string.connected)
        }
    }

    override fun onStart() {
        super.onStart()
        Log.e("onStart", "onStart")
    }

    override fun onResume() {
        Log.e("onResume", "onResume")
        super.onResume()
    }

    override fun onSupportVisible() {
        Log.e("onSupportVisible", "onSupportVisible")
        // A new TYResult subscription is assigned here each time the fragment becomes visible.
        disposable = RxBus.get().toObservable(TYResult::class.java)
            .subscribe {
                tyResponse(it)
            }

        updateSpeData()
        SimpleDialog.getInstance().onResume()
        AlertTipDialog.getInstance().onResume()

        panguSyncDeviceManager?.onResume()
        // The switch image is refreshed on every return to visibility, so a change made in system
        // settings shows up.
        if (LUtils.isNotificationEnabled(context)) {
            allowNotificationsArrowIv.setImageResource(R.drawable.switch_on)
        } else {
            allowNotificationsArrowIv.setImageResource(R.drawable.switch_off)
        }
    }

    override fun onSupportInvisible() {
        Log.e("onSupportInvisible", "onSupportInvisible")
        super.onSupportInvisible()
        SimpleDialog.getInstance().onPause()
        AlertTipDialog.getInstance().onPause()
        // The mesh watcher is removed and the screen is allowed to sleep whenever the fragment is
        // hidden.
        BleMeshManager.getInstance().removeWatcher(this)
        keepScreenAwake(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unRegisterAppBus()
        dismissDeletingDialog()
        // The delete dialog is dismissed only if it is showing.
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            deleteDialog!!.dismiss()
        }
        dismissProgressDialog()
        GaiaUpdateManager.getInstance().onDestroy()
        gatewayOtaManager?.onDestroy()
    }

    fun startCheckScheduleTimeout() {
        // Ticks fire at 30 s, 60 s and 90 s and then the stream completes. Ticks 0 and 1 resend
        // the query, and tick 2 reports the timeout.
        checkScheduleDisposable = Observable.interval(30, 30, TimeUnit.SECONDS)
            .take(3).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it < 2) {
                    // The same three-byte query is resent to the device's hardwareId on each retry
                    // tick.
                    val cmd = byteArrayOf(0x82.toByte(), 0x01.toByte(), 0x00.toByte())
                    DataModel.sendData(
                        deviceEditUiBean.deviceEntity.hardwareId,
                        cmd, false
                    )
                } else {
                    ToastUtils.showToast("查询设备schedule超时，没有查询到相关信息")
                    dismissProgressDialog()
                    cancelCheckScheduleTimeout()
                }
            }
    }

    fun cancelCheckScheduleTimeout() {
        // Disposing only when the timer is still live makes this safe to call from both the
        // timeout branch and processCheckSchedule.
        if (checkScheduleDisposable != null && !checkScheduleDisposable!!.isDisposed) {
            checkScheduleDisposable!!.dispose()
        }
    }

    /**检查设备Schedule*/
    @SuppressLint("SetTextI18n")
    private fun initCheckSchedule() {
        // The schedule-check and debug controls appear only in builds with this flag set.
        // Otherwise they are hidden.
        if (BuildConfig.isEditDeviceShowCheckSchedule) {
            btn_get_time.visibility = View.VISIBLE
            btn_check_schedule.visibility = View.VISIBLE
            tvDebugInfo.visibility = View.VISIBLE
            setDebugInfo()
            btn_check_schedule.setOnClickListener {
                // The tap is ignored when no device entity is bound yet.
                val deviceEntity = deviceEditUiBean.deviceEntity ?: return@setOnClickListener
                activity?.runOnUiThread {
                    clickGetScheduleInfo(deviceEntity)
                }
            }
        } else {
            btn_check_schedule.visibility = View.GONE
            btn_get_time.visibility = View.GONE
            tvDebugInfo.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setDebugInfo() {
        deviceEditUiBean.deviceEntity?.run {
            val debugSB = StringBuilder()
            debugSB.append("Mac: ").append(this.mac)
            val cloudIDMap = NortazoManager.allDeviceByNodeID
            // The lookup key is did in uppercase hex, for example did 255 gives "FF".
            if (cloudIDMap.containsKey(Integer.toString(this.did, 16).uppercase())) {
                debugSB.append("  cloudId: ").append(
                    NortazoManager.allDeviceByNodeID[Integer.toString(this.did, 16).uppercase()]?.devId
                )

            }

            // The parent line is added only when a gateway exists and its bean is set.
            if (NortazoManager.isHaveGateway && NortazoManager.gatewayBean != null) {
                debugSB.append("\r\n")
                debugSB.append("parentID: ").append(NortazoManager.gatewayBean.devId)
            }

            tvDebugInfo.text = debugSB.toString()
        }
    }

    private fun clickGetScheduleInfo(deviceEntity: DeviceEntity) {
        showLoadingProgressDialog()
        GetScheduleInfoManager().startGet(deviceEntity,
            object : GetScheduleInfoListener {
                override fun onSuccess(allData: ByteArray?) {
                    dismissProgressDialog()
                    // A null result leaves the progress dialog dismissed and shows nothing.
                    if (allData != null) {
                        // a6Length is updated only when at least two bytes arrive. Otherwise the
                        // previous value is kept.
                        if (allData.size > 1) {
                            a6Length = LUtils.getIntByByte(allData[1], 0.toByte())
                        }
                        this@DeviceEditFragment.allData = allData
                        processCheckSchedule()
                    }
                }

                override fun onFail(code: String?, msg: String?) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context, msg)
                }
            })
    }

    private fun processCheckSchedule() {
        val a6Length = a6Length
        // a6Length defaults to 0, so data arriving before allData[1] has been read is always
        // rejected. The check does not ensure that allData holds count * 22 + 3 bytes. Short data
        // ends in the catch below.
        val isOkData = a6Length > 0 && allData.size >= a6Length
        if (!isOkData) {
            AlertTipDialog.getInstance().show(context, getString(R.string.please_try_again))
            return
        }
        // The progress dialog and the resend timer are stopped only once the data passes the
        // check. On the early return above, the timer keeps running.
        Log.e(TAG, "指令收到里面 了 allData == " + BinaryUtils.bytesToHexString(allData))
        dismissProgressDialog()
        cancelCheckScheduleTimeout()

        val srcData = StringBuffer()
        srcData.append(getString(R.string.src_data)).append("\r\n")
        srcData.append(BinaryUtils.bytesToHexString(allData) + "\r\n")

        //数据解析 开始
        val dataList = arrayListOf<ScheduleDeviceCheckBean>()
        try {
            // allData[2] is the schedule count, read as a signed byte. A count of 0, or a byte
            // above 0x7F (which reads as negative), gives a maxIndex below 0, so the loop does not
            // run.
            val maxIndex = (allData[2].toInt() - 1)
            for (i in 0..maxIndex) {
                println("循环了 i = $i")
                // The bean is added to the list before its fields are read. If a read runs past
                // the end of allData, the partly filled bean stays in the list.
                val scheduleDeviceCheckBean = ScheduleDeviceCheckBean()
                dataList.add(scheduleDeviceCheckBean)

                //start 开始时间
                scheduleDeviceCheckBean.scheduleId =
                    LUtils.getIntByByte(allData[3 + 22 * i], allData[4 + 22 * i])
                scheduleDeviceCheckBean.isEnable = allData[5 + 22 * i].toInt() == 1
                scheduleDeviceCheckBean.startY = allData[6 + 22 * i].toInt()
                scheduleDeviceCheckBean.startM = allData[7 + 22 * i].toInt()
                scheduleDeviceCheckBean.startD = allData[8 + 22 * i].toInt()
                scheduleDeviceCheckBean.startH = allData[9 + 22 * i].toInt()
                scheduleDeviceCheckBean.startMin = allData[10 + 22 * i].toInt()
                scheduleDeviceCheckBean.startS = allData[11 + 22 * i].toInt()
                scheduleDeviceCheckBean.repeat = allData[12 + 22 * i]

                //end 结束时间
                scheduleDeviceCheckBean.isEndless = allData[18 + 22 * i].toInt() == 1
                scheduleDeviceCheckBean.endY = allData[19 + 22 * i].toInt()
                scheduleDeviceCheckBean.endM = allData[20 + 22 * i].toInt()
                scheduleDeviceCheckBean.endD = allData[21 + 22 * i].toInt()
                scheduleDeviceCheckBean.endH = allData[22 + 22 * i].toInt()
                scheduleDeviceCheckBean.endMin = allData[23 + 22 * i].toInt()
                scheduleDeviceCheckBean.endS = allData[24 + 22 * i].toInt()
            }

        } catch (e: Exception) {
            // A parse failure only shows the message. The dialog below still opens with whatever
            // records were read before the failure.
            AlertTipDialog.getInstance().show(context, e.message)
        }
        CheckDeviceScheduleDialog().show(context, srcData.toString(), dataList) {
            //删除当前item
            processDeleteSchedule(it)
        }

    }

    private fun processDeleteSchedule(scheduleId: Int) {
        Log.e(TAG, "删除的ID = $scheduleId")
        // The app bus is unregistered while the removal runs. Both callbacks re-register it, so it
        // is restored whether the removal succeeds or fails.
        unRegisterAppBus()
        ScheduleRemoveNormalSendCommandManager().startRemove(
            scheduleId,
            deviceEditUiBean.deviceEntity,
            object : OperationListener {
                override fun onSuccess() {
                    registerAppBus()
                    AlertTipDialog.getInstance().show(
                        context, getString(R.string.success)
                    )
                }

                override fun onFail(code: String?, msg: String?) {
                    registerAppBus()
                    AlertTipDialog.getInstance().show(
                        context, getString(R.string.fail)
                    )
                }
            }
        )
    }

    fun initView(){
        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.device_edit_title)
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)

        if (deviceEditUiBean?.deviceEntity!=null){
            if (NortazoManager.allDeviceByNodeID!=null){
                // Only set inside this branch, so if deviceEntity or allDeviceByNodeID is null,
                // reading multiviewSettingBean throws UninitializedPropertyAccessException. A new
                // bean stands in when the entity has none.
                if (deviceEditUiBean!!.deviceEntity.multiviewSettingBean!=null){
                    multiviewSettingBean=deviceEditUiBean!!.deviceEntity.multiviewSettingBean
                }else{
                    multiviewSettingBean=MultiviewSettingBean()
                }
                tyDevice=NortazoManager.allDeviceByNodeID.get(
                    LUtils.getNodeIdWithDeviceId(
                        deviceEditUiBean!!.deviceEntity.did
                    )
                )
                if (tyDevice==null){
                    // Device not cached yet: reload the home's device list from the cloud
                    NortazoManager.getInstance(Bugly.applicationContext).queryHomeListByHomeID(NortazoManager.homeID, object :
                        ITuyaHomeResultCallback {
                        // This runs after initView has returned, so tyDevice is only filled in
                        // later and callers must not expect it right after initView.
                        override fun onSuccess(bean: HomeBean) {
                            NortazoManager.homeBean = bean
                            // Fresh maps replace the old ones, so devices no longer in the home do
                            // not stay cached.
                            NortazoManager.allDevice = LinkedHashMap()
                            NortazoManager.allDeviceByID = LinkedHashMap()
                            NortazoManager.allDeviceByNodeID = LinkedHashMap()
                            for(deviceBean in bean.deviceList){
                                // A device with this product id is kept as the gateway and left
                                // out of allDevice. It still goes into the ID and node-ID maps
                                // below.
                                if (deviceBean.productId==("3sqq8siv")){
                                    deviceBean?.let{
                                        NortazoManager.gatewayBean = it
                                        NortazoManager.isHaveGateway = true
                                        NortazoManager.isOnline = it.isOnline
                                    }
                                }else{
                                    deviceBean?.let {
                                        // Devices without a MAC are skipped here, but they are
                                        // still indexed by ID and node ID.
                                        if (it.mac!=null){
                                            // The MAC is upper-cased and its colons are removed
                                            // before getMacFormCloud builds the key.
                                            NortazoManager.allDevice.put(
                                                LUtils.getMacFormCloud(
                                                    deviceBean!!.mac.uppercase().replace(":", "")
                                                ),
                                                it
                                            )
                                        }
                                    }
                                }
                                NortazoManager.allDeviceByID.put(deviceBean.devId, deviceBean)
                                // Node-ID keys are stored upper-case, so lookups must use the same
                                // case.
                                NortazoManager.allDeviceByNodeID!!.put(
                                    deviceBean!!.nodeId.uppercase(),
                                    deviceBean
                                )
                            }
                            // If the device is still not in the rebuilt map, tyDevice stays null.
                            if (NortazoManager.allDeviceByNodeID!!.size>0){
                                tyDevice=NortazoManager.allDeviceByNodeID.get(
                                    LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)
                                )
                            }
                        }

                        // On error the cache is left unchanged and tyDevice stays null.
                        override fun onError(errorCode: String, errorMsg: String) {
                        }
                    })
                }
            }
        }

        //dali dimmer
        view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).adapter=daliDimmerAdapter
        view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).layoutManager=LinearLayoutManager(context)
        val itemDecoration = SimpleItemDecoration(context, LinearLayoutManager.VERTICAL)
        itemDecoration.setColor(R.color.indicator_unsel)
        view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).addItemDecoration(itemDecoration)

        // Four empty rows fill the DALI dimmer list before the adapter gets it.
        for (i in 0 until 4){
            val itemDaliDimmerBean = ItemDaliDimmerBean()
            daliDimmerBeans.add(itemDaliDimmerBean)
        }
        daliDimmerAdapter.setDatas(daliDimmerBeans)
        daliDimmerAdapter.setListener { position -> daliItemClick(position) }
        temperatureLockNames=resources.getStringArray(R.array.temperature_lock_names)
    }

    private fun sendGetTime(){
        val deviceEntity = deviceEditUiBean?.deviceEntity
        // Nothing is sent when no device entity is set.
        if (deviceEntity!=null){
            DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(0x81.toByte(),0x01,0x0), true)
        }
    }

    /**
     * Call this only after the fragment's view exists and before it is destroyed. Every lookup
     * uses view!!, so a null view throws on the first line and no listener gets attached. Every id
     * below must exist in the inflated layout, whatever the device type. findViewById returns null
     * for a missing id, and the setOnClickListener call on that null throws, which stops the
     * remaining rows from being wired. Each type argument must match the view's class in the
     * layout, or the cast fails. For example, temperatureRoot is a LinearLayout, and the save,
     * get-time and delete entries are TextViews. setOnClickListener replaces any earlier listener,
     * so running this twice leaves one handler per view, not two.
     */
    fun initEvent() {
        // Slot 1 goes through its own handler. Slots 2 to 4 pass their slot number straight to
        // clickVirtualDryContractLinkRemote, so those literals must stay in step with the row ids.
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractLinkRemote1Root).setOnClickListener { onVirtualDryContractLinkRemote1Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractLinkRemote2Root).setOnClickListener { clickVirtualDryContractLinkRemote(2) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractLinkRemote3Root).setOnClickListener { clickVirtualDryContractLinkRemote(3) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractLinkRemote4Root).setOnClickListener { clickVirtualDryContractLinkRemote(4) }

        // This row only calls showOrHideVirtualContractRoot; it does not go through a separate
        // handler like the rows around it.
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClickRoot).setOnClickListener {
            showOrHideVirtualContractRoot()
        }
        // Each click row has its own handler: Click1Root to Click4Root use
        // onVirtualDryContractItem1Click to onVirtualDryContractItem4Click.
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClick1Root).setOnClickListener { onVirtualDryContractItem1Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClick2Root).setOnClickListener { onVirtualDryContractItem2Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClick3Root).setOnClickListener { onVirtualDryContractItem3Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClick4Root).setOnClickListener { onVirtualDryContractItem4Click(this@DeviceEditFragment, it) }

        view!!.findViewById<RelativeLayout>(R.id.pinCodeClickRoot).setOnClickListener { onPinCodeClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.allowNotificationsClickRoot).setOnClickListener { onAllowNotificationsClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.terminalsClickRoot).setOnClickListener { onTerminalsClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.dimmerRangeRoot).setOnClickListener { onDimmerRangeClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.panguPinEnableRoot).setOnClickListener { onPanguPinEnableClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.panguSyncRoot).setOnClickListener { onPanguSyncClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.panguSyncPinRoot).setOnClickListener { onPanguSyncPinClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.panguGrantAuthRoot).setOnClickListener { onPanguGrantAuthClick(this@DeviceEditFragment, it) }
        view!!.findViewById<TextView>(R.id.editPageSaveTv).setOnClickListener { onSaveClick(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.leftIv).setOnClickListener { onBackClick(this@DeviceEditFragment, it) }
        // Unlike its neighbours, this handler is given only the tapped view and not the fragment.
        view!!.findViewById<ImageView>(R.id.rightIv).setOnClickListener { onHomeClick(it) }
        view!!.findViewById<TextView>(R.id.btn_get_time).setOnClickListener { onGetTimeClick(this@DeviceEditFragment, it) }
        view!!.findViewById<TextView>(R.id.deleteTv).setOnClickListener { onDeleteClick(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.switchIv).setOnClickListener { onSwitchClick(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.backLightIv).setOnClickListener { onBackLightClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.nameRoot).setOnClickListener { onNameClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.iconRoot).setOnClickListener { onIconClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.rootFirmwareUpdate).setOnClickListener { onFirmwareUpdateClick(this@DeviceEditFragment, it) }

        // The socket 1 and socket 2 rows use separate handlers for each setting, so a change to
        // one socket's behaviour has to be repeated for the other.
        view!!.findViewById<RelativeLayout>(R.id.socket1Root).setOnClickListener { onSocket1Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket2Root).setOnClickListener { onSocket2Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.delayRoot).setOnClickListener { onDelayClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket2SubDelayRoot).setOnClickListener { onSocket2DelayClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket1SubDelayRoot).setOnClickListener { onSocket1DelayClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket1SubEnergyUsageRoot).setOnClickListener { onSocket1EnergyUsageClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket2SubEnergyUsageRoot).setOnClickListener { onSocket2EnergyUsageClick(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket1LockIv).setOnClickListener { onSocket1LockClick(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket2LockIv).setOnClickListener { onSocket2LockClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket1TvRoot).setOnClickListener { onSocket1NameClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket2TvRoot).setOnClickListener { onSocket2NameClick(this@DeviceEditFragment, it) }

        // The three backlight icons each have their own handler: socket 1, socket 2 and the
        // vertical socket use onSocket1BackLightClick, onSocket2BackLightClick and
        // onVerticalSocketBackLightClick.
        view!!.findViewById<ImageView>(R.id.socket1BackLightIv).setOnClickListener { onSocket1BackLightClick(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket2BackLightIv).setOnClickListener { onSocket2BackLightClick(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.verticalSocketBackLightIv).setOnClickListener { onVerticalSocketBackLightClick(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket1DelayEnableIv).setOnClickListener { onSocket1DelayEnableClick(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket2DelayEnableIv).setOnClickListener { onSocket2DelayEnableClick(this@DeviceEditFragment, it) }

        view!!.findViewById<RelativeLayout>(R.id.daylightConfigRoot).setOnClickListener { onDaylightConfigClick(this@DeviceEditFragment, it) }

        view!!.findViewById<RelativeLayout>(R.id.pirLinkToRoot).setOnClickListener { onPirLinkToClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.pirSensorRoot).setOnClickListener { onPirSensorClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.pirControlRoot).setOnClickListener { onPirControlClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchLinkToRoot).setOnClickListener { onTouchLinkToClick(this@DeviceEditFragment, it) }

        view!!.findViewById<ImageView>(R.id.pirEnableIv).setOnClickListener { onPirEnableClick(this@DeviceEditFragment, it) }

        //dry contact
        view!!.findViewById<RelativeLayout>(R.id.dryContactRoot).setOnClickListener { onDryContactClick(this@DeviceEditFragment, it) }

        //curtain
        view!!.findViewById<RelativeLayout>(R.id.curtainRoot).setOnClickListener { onCurtainClick(this@DeviceEditFragment, it) }

        //switch socket energy usage rl
        view!!.findViewById<RelativeLayout>(R.id.switchSocketEnergyUsageRoot).setOnClickListener { onSwitchSocketEnergyUsageClick(this@DeviceEditFragment, it) }

        //switch socket energy alert rl
        view!!.findViewById<RelativeLayout>(R.id.switchSocketEnergyAlertRoot).setOnClickListener { onSwitchSocketEnergyAlertClick(this@DeviceEditFragment, it) }

        //dimmer socket energy usage rl
        view!!.findViewById<RelativeLayout>(R.id.dimmerSocketEnergyUsageRoot).setOnClickListener { onDimmerSocketEnergyUsageClick(this@DeviceEditFragment, it) }

        //r5sbh link-to rootView
        view!!.findViewById<RelativeLayout>(R.id.r5sbhLinkToRoot).setOnClickListener { onR5sbhLinkToClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.r5sbhBatteryBalanceRoot).setOnClickListener { onR5sbhBatteryBalanceClick(this@DeviceEditFragment, it) }

        //ac_dc-rb02
        view!!.findViewById<RelativeLayout>(R.id.ac_dc_rb02BatteryBalanceRoot).setOnClickListener { onAcDcRb02BatteryBalanceClick(this@DeviceEditFragment, it) }

        view!!.findViewById<ImageView>(R.id.fanLightIv).setOnClickListener { onFanLightClick(this@DeviceEditFragment, it) }

        // The number in a handler name is the touch slot, not the link code. touchRoot1 to
        // touchRoot6 map to onTouchPanelLink1Click to onTouchPanelLink6Click, so keep each row
        // paired with its handler when reordering.
        view!!.findViewById<RelativeLayout>(R.id.touchRoot1).setOnClickListener { onTouchPanelLink1Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot2).setOnClickListener { onTouchPanelLink2Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot3).setOnClickListener { onTouchPanelLink3Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot4).setOnClickListener { onTouchPanelLink4Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot5).setOnClickListener { onTouchPanelLink5Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot6).setOnClickListener { onTouchPanelLink6Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.rl_touch_panel_direction).setOnClickListener { onTouchPanelDirectionClick(this@DeviceEditFragment, it) }
        //dali DimmerLinkToLayout
        view!!.findViewById<RelativeLayout>(R.id.daliDimmerLinkToRoot).setOnClickListener { onDaliDimmerLinkToClick(this@DeviceEditFragment, it) }
        //temperature sensor device
        view!!.findViewById<LinearLayout>(R.id.temperatureRoot).setOnClickListener { onTemperatureClick(this@DeviceEditFragment, it) }

        //touch panel active button（button mode）
        view!!.findViewById<RelativeLayout>(R.id.touchPanelActiveButtonRoot).setOnClickListener { onTouchPanelActiveButtonClick(this@DeviceEditFragment, it) }
        //touch panel backlight
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBackLightRoot).setOnClickListener { onTouchPanelBackLightClick(this@DeviceEditFragment, it) }
        //touch panel backlight status
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBackLightStatusRoot).setOnClickListener { onTouchPanelBackLightStatusClick(this@DeviceEditFragment, it) }
        //touch panel backlight color
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBackLightColorRoot).setOnClickListener { onTouchPanelBackLightColorClick(this@DeviceEditFragment, it) }
        //touch panel timeout
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBackLightTimeoutRoot).setOnClickListener { onTouchPanelBackLightTimeoutClick(this@DeviceEditFragment, it) }
        //touch panel beep
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBeepRoot).setOnClickListener { onTouchPanelBeepClick(this@DeviceEditFragment, it) }
        //rsibh5 find me
        view!!.findViewById<RelativeLayout>(R.id.rsibh5FindMeRoot).setOnClickListener { onRsibh5FindMeClick(this@DeviceEditFragment, it) }
        //touch panel find me
        view!!.findViewById<RelativeLayout>(R.id.touchPanelFindMeRoot).setOnClickListener { onTouchPanelFindMeClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.rl_1bmbh_edit_item).setOnClickListener { on1bmbhFindMeClick(this@DeviceEditFragment, it) }

        //ac-dc-rb02 find me
        view!!.findViewById<RelativeLayout>(R.id.ac_dc_rb02FindMeRoot).setOnClickListener { onAcDcRb02FindMeClick(this@DeviceEditFragment, it) }
        //r5sbh find switch
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot1).setOnClickListener { onR5sbhLink1Click(this@DeviceEditFragment, it) }
        // The r5sbh rows follow the same pattern: r5sbhRoot1 to r5sbhRoot5 use onR5sbhLink1Click
        // to onR5sbhLink5Click.
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot2).setOnClickListener { onR5sbhLink2Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot3).setOnClickListener { onR5sbhLink3Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot4).setOnClickListener { onR5sbhLink4Click(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot5).setOnClickListener { onR5sbhLink5Click(this@DeviceEditFragment, it) }

        //m4-shb-vertical
        //vertical socket
        view!!.findViewById<RelativeLayout>(R.id.verticalRoot).setOnClickListener { onVerticalSocketClick(this@DeviceEditFragment, it) }
        // The vertical socket rows mirror the socket 1 and socket 2 delay, energy usage and lock
        // rows, but they have their own handlers.
        view!!.findViewById<RelativeLayout>(R.id.verticalSocketSubDelayRoot).setOnClickListener { onVerticalSocketDelayClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.verticalSocketSubEnergyUsageRoot).setOnClickListener { onVerticalSocketEnergyUsageClick(this@DeviceEditFragment, it) }

        view!!.findViewById<ImageView>(R.id.verticalSocketLockIv).setOnClickListener { onVerticalSocketLockClick(this@DeviceEditFragment, it) }
        /** m6s-multi-view */
        view!!.findViewById<RelativeLayout>(R.id.multiViewDisplaySettingRoot).setOnClickListener { onMultiViewDisplaySettingClick(this@DeviceEditFragment, it) }
        // Each multi-view row has a separate handler, from onMultiViewDeviceClick for the device
        // row to onButtonBeepClick for beep.
        // The lookups depend only on the ids, so the order of these lines does not matter.
        view!!.findViewById<RelativeLayout>(R.id.multiViewDeviceRoot).setOnClickListener { onMultiViewDeviceClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewDisplayRoot).setOnClickListener { onMultiViewDisplayClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewLinkRoot).setOnClickListener { onMultiViewLinkClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewWifiRoot).setOnClickListener { onMultiViewWifiClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewUpdateRoot).setOnClickListener { onMultiViewUpdateClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewSyncClockRoot).setOnClickListener { onMultiViewSyncClockClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewMemoRoot).setOnClickListener { onMultiViewMemoClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.fontRoot).setOnClickListener { onFontClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.proximitySensorRoot).setOnClickListener { onProximitySensorClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.backlightColorRoot).setOnClickListener { onBacklightColorClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.screenBrightNessRoot).setOnClickListener { onScreenBrightnessClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.sleepTimerRoot).setOnClickListener { onSleepTimerClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.timeFormatRoot).setOnClickListener { onTimeFormatClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.dayFormatRoot).setOnClickListener { onDayFormatClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.dateFormatRoot).setOnClickListener { onDateFormatClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.temperatureFormatRoot).setOnClickListener { onTemperatureFormatClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.languageRoot).setOnClickListener { onLanguageClick(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.beepRoot).setOnClickListener { onButtonBeepClick(it) }
    }

    /**
     * Each handler gets the fragment as `self` and the clicked view as `it`, and acts only through
     * `self`.
     */
    private fun onVirtualDryContractLinkRemote1Click(self: DeviceEditFragment, it: View) {
        // Slot 1 of the virtual dry contact opens the same remote picker as slots 2 to 4.
        self.clickVirtualDryContractLinkRemote(1)
    }

    private fun onVirtualDryContractItem1Click(self: DeviceEditFragment, it: View) {
        // Items 1 to 4 of showOrHideVirtualContractItem come from onVirtualDryContractItem1Click
        // to onVirtualDryContractItem4Click, one item each.
        self.showOrHideVirtualContractItem(1)
    }

    private fun onVirtualDryContractItem2Click(self: DeviceEditFragment, it: View) {
        self.showOrHideVirtualContractItem(2)
    }

    private fun onVirtualDryContractItem3Click(self: DeviceEditFragment, it: View) {
        self.showOrHideVirtualContractItem(3)
    }

    private fun onVirtualDryContractItem4Click(self: DeviceEditFragment, it: View) {
        self.showOrHideVirtualContractItem(4)
    }

    private fun onPinCodeClick(self: DeviceEditFragment, it: View) {
        self.clickInterComPinCode()
    }

    private fun onAllowNotificationsClick(self: DeviceEditFragment, it: View) {
        self.clickInterComAllowNotifications()
    }

    private fun onTerminalsClick(self: DeviceEditFragment, it: View) {
        self.clickSixInputTerminalSetting()
    }

    private fun onDimmerRangeClick(self: DeviceEditFragment, it: View) {
        self.clickDimmingRange()
    }

    private fun onPanguPinEnableClick(self: DeviceEditFragment, it: View) {
        self.clickPanguBearer()
    }

    private fun onPanguSyncClick(self: DeviceEditFragment, it: View) {
        self.clickPanguSync()
    }

    private fun onPanguSyncPinClick(self: DeviceEditFragment, it: View) {
        self.clickPanguSyncPin()
    }

    private fun onPanguGrantAuthClick(self: DeviceEditFragment, it: View) {
        self.clickPanguGrantAuth()
    }

    private fun onSaveClick(self: DeviceEditFragment, it: View) {
        self.save()
    }

    private fun onBackClick(self: DeviceEditFragment, it: View) {
        self.leftClick()
    }

    private fun onHomeClick(it: View) {
        // The home button closes the hosting activity, as on the other device screens.
        activity?.finish()
    }

    private fun onGetTimeClick(self: DeviceEditFragment, it: View) {
        self.sendGetTime()
    }

    private fun onDeleteClick(self: DeviceEditFragment, it: View) {
        self.clickDelete()
    }

    private fun onSwitchClick(self: DeviceEditFragment, it: View) {
        self.lightSwitch()
    }

    private fun onBackLightClick(self: DeviceEditFragment, it: View) {
        self.clickBackLightEnableRoot()
    }

    private fun onNameClick(self: DeviceEditFragment, it: View) {
        self.showNameDialog()
    }

    private fun onIconClick(self: DeviceEditFragment, it: View) {
        self.selectIcon()
    }

    private fun onFirmwareUpdateClick(self: DeviceEditFragment, it: View) {
       self.clickFirmwareUpdate()
    }

    private fun onSocket1Click(self: DeviceEditFragment, it: View) {
       self.showOrHideSocket1()
    }

    private fun onSocket2Click(self: DeviceEditFragment, it: View) {
        self.showOrHideSocket2()
    }

    private fun onDelayClick(self: DeviceEditFragment, it: View) {
        self.delayRootClick()
    }

    private fun onSocket2DelayClick(self: DeviceEditFragment, it: View) {
        self.socket2DelayClick()
    }

    private fun onSocket1DelayClick(self: DeviceEditFragment, it: View) {
        self.socket1DelayClick()
    }

    private fun onSocket1EnergyUsageClick(self: DeviceEditFragment, it: View) {
        // Socket 2 goes through here and socket 1 through onSocket2EnergyUsageClick.
        // onVerticalSocketEnergyUsageClick also passes 1, so the vertical socket's energy click
        // takes the same path as socket 1.
        self.soucketEnergyClick(2)
    }

    private fun onSocket2EnergyUsageClick(self: DeviceEditFragment, it: View) {
        self.soucketEnergyClick(1)
    }

    private fun onSocket1LockClick(self: DeviceEditFragment, it: View) {
         self.socket1LockClick()
    }

    private fun onSocket2LockClick(self: DeviceEditFragment, it: View) {
        self.socket2LockClick()
    }

    private fun onSocket1NameClick(self: DeviceEditFragment, it: View) {
        self.socket1NameClick()
    }

    private fun onSocket2NameClick(self: DeviceEditFragment, it: View) {
        self.socket2NameClick()
    }

    private fun onSocket1BackLightClick(self: DeviceEditFragment, it: View) {
        self.clickPptSocket1BackLight()
    }

    private fun onSocket2BackLightClick(self: DeviceEditFragment, it: View) {
        self.clickPptSocket2BackLight()
    }

    private fun onVerticalSocketBackLightClick(self: DeviceEditFragment, it: View) {
        self.clickVerticalSocketBackLight()
    }

    private fun onSocket1DelayEnableClick(self: DeviceEditFragment, it: View) {
        self.socket1DelayEnableClick()
    }

    private fun onSocket2DelayEnableClick(self: DeviceEditFragment, it: View) {
        self.socket2DelayEnableClick()
    }

    private fun onDaylightConfigClick(self: DeviceEditFragment, it: View) {
        self.datlightConfigClick()
    }

    private fun onPirLinkToClick(self: DeviceEditFragment, it: View) {
        self.pirLinkToRootClick()
    }

    private fun onPirSensorClick(self: DeviceEditFragment, it: View) {
        self.pirSenserLinkToClick()
    }

    private fun onPirControlClick(self: DeviceEditFragment, it: View) {
        self.pirControlLinkToClick()
    }

    private fun onTouchLinkToClick(self: DeviceEditFragment, it: View) {
        self.touchPanelLinkToRootClick()
    }

    private fun onPirEnableClick(self: DeviceEditFragment, it: View) {
        self.pirEnableIvClick()
    }

    private fun onDryContactClick(self: DeviceEditFragment, it: View) {
        self.dryContactClick()
    }

    private fun onCurtainClick(self: DeviceEditFragment, it: View) {
        self.showCurtainCalibrationDesDialog()
    }

    private fun onSwitchSocketEnergyUsageClick(self: DeviceEditFragment, it: View) {
        // onDimmerSocketEnergyUsageClick calls energyUsage too, so both bound views end in the
        // same call.
        self.energyUsage()
    }

    private fun onSwitchSocketEnergyAlertClick(self: DeviceEditFragment, it: View) {
        self.energyAlert()
    }

    private fun onDimmerSocketEnergyUsageClick(self: DeviceEditFragment, it: View) {
        self.energyUsage()
    }

    private fun onR5sbhLinkToClick(self: DeviceEditFragment, it: View) {
        self.r5sbhLinkToRootClick()
    }

    private fun onR5sbhBatteryBalanceClick(self: DeviceEditFragment, it: View) {
       // onAcDcRb02BatteryBalanceClick makes the same call, so both views share one behaviour.
       self.clickR5sbhCheckBatteryBalance()
    }

    private fun onAcDcRb02BatteryBalanceClick(self: DeviceEditFragment, it: View) {
       self.clickR5sbhCheckBatteryBalance()
    }

    private fun onFanLightClick(self: DeviceEditFragment, it: View) {
        self.funControlSwitch()
    }

    private fun onTouchPanelLink1Click(self: DeviceEditFragment, it: View) {
       // The touch panel link codes run 0 to 5, one per handler from here to
       // onTouchPanelLink6Click. The argument is the code, not the number in the handler's name.
       self.onTouchPanelCtrlLinkTo(0)
    }

    private fun onTouchPanelLink2Click(self: DeviceEditFragment, it: View) {
       self.onTouchPanelCtrlLinkTo(1)
    }

    private fun onTouchPanelLink3Click(self: DeviceEditFragment, it: View) {
       self.onTouchPanelCtrlLinkTo(2)
    }

    private fun onTouchPanelLink4Click(self: DeviceEditFragment, it: View) {
        self.onTouchPanelCtrlLinkTo(3)
    }

    private fun onTouchPanelLink5Click(self: DeviceEditFragment, it: View) {
        self.onTouchPanelCtrlLinkTo(4)
    }

    private fun onTouchPanelLink6Click(self: DeviceEditFragment, it: View) {
        self.onTouchPanelCtrlLinkTo(5)
    }

    private fun onTouchPanelDirectionClick(self: DeviceEditFragment, it: View) {
        // This is the only handler that passes the clicked view on. Every other handler ignores
        // `it`.
        self.onTouchPanelDirectionDialogPop(it)
    }

    private fun onDaliDimmerLinkToClick(self: DeviceEditFragment, it: View) {
        self.daliClick()
    }

    private fun onTemperatureClick(self: DeviceEditFragment, it: View) {
        self.temperatureClick()
    }

    private fun onTouchPanelActiveButtonClick(self: DeviceEditFragment, it: View) {
        self.onTouchPanelActiveButtonsDialogPop()
    }

    private fun onTouchPanelBackLightClick(self: DeviceEditFragment, it: View) {
        self.clickConfigBackLightOnOff()
    }

    private fun onTouchPanelBackLightStatusClick(self: DeviceEditFragment, it: View) {
        self.clickConfigBackLightStatus()
    }

    private fun onTouchPanelBackLightColorClick(self: DeviceEditFragment, it: View) {
        self.clickConfigBackLightColor()
    }

    private fun onTouchPanelBackLightTimeoutClick(self: DeviceEditFragment, it: View) {
        self.clickConfigBackLightTimeout()
    }

    private fun onTouchPanelBeepClick(self: DeviceEditFragment, it: View) {
        self.clickTouchPanelBeep()
    }

    private fun onRsibh5FindMeClick(self: DeviceEditFragment, it: View) {
        // onRsibh5FindMeClick, onTouchPanelFindMeClick, on1bmbhFindMeClick and
        // onAcDcRb02FindMeClick all make this same call, so changing findMeClick changes all four
        // views at once.
        self.findMeClick()
    }

    private fun onTouchPanelFindMeClick(self: DeviceEditFragment, it: View) {
        self.findMeClick()
    }

    private fun on1bmbhFindMeClick(self: DeviceEditFragment, it: View) {
        self.findMeClick()
    }

    private fun onAcDcRb02FindMeClick(self: DeviceEditFragment, it: View) {
        self.findMeClick()
    }

    private fun onR5sbhLink1Click(self: DeviceEditFragment, it: View) {
        self.onR5sbhCtrlLinkTo(1)
    }

    private fun onR5sbhLink2Click(self: DeviceEditFragment, it: View) {
        self.onR5sbhCtrlLinkTo(2)
    }

    private fun onR5sbhLink3Click(self: DeviceEditFragment, it: View) {
         self.onR5sbhCtrlLinkTo(3)
    }

    private fun onR5sbhLink4Click(self: DeviceEditFragment, it: View) {
        self.onR5sbhCtrlLinkTo(4)
    }

    private fun onR5sbhLink5Click(self: DeviceEditFragment, it: View) {
        // Code 0 is bound here, not ahead of codes 1 to 4 in onR5sbhLink1Click to
        // onR5sbhLink4Click. Renumbering these handlers must keep all five codes, 0 to 4, covered.
        self.onR5sbhCtrlLinkTo(0)
    }

    private fun onVerticalSocketClick(self: DeviceEditFragment, it: View) {
        self.showOrHideSocket()
    }

    private fun onVerticalSocketDelayClick(self: DeviceEditFragment, it: View) {
        self.VertivalSocketDelayClick()
    }

    private fun onVerticalSocketEnergyUsageClick(self: DeviceEditFragment, it: View) {
        self.soucketEnergyClick(1)
    }

    private fun onVerticalSocketLockClick(self: DeviceEditFragment, it: View) {
        self.verticalSocketLockClick()
    }

    private fun onMultiViewDisplaySettingClick(self: DeviceEditFragment, it: View) {
        self.showOrHideSetting()
    }

    private fun onMultiViewDeviceClick(self: DeviceEditFragment, it: View) {
        self.showOrHideMultiview()
    }

    private fun onMultiViewDisplayClick(self: DeviceEditFragment, it: View) {
        self.multiviewDisplaySetting()
    }

    private fun onMultiViewLinkClick(self: DeviceEditFragment, it: View) {
        self.multiviewLinkItems()
    }

    private fun onMultiViewWifiClick(self: DeviceEditFragment, it: View) {
        self.clickMultiViewWifiRoot()
    }

    private fun onMultiViewUpdateClick(self: DeviceEditFragment, it: View) {
        self.clickMultiViewUpdateRoot()
    }

    private fun onMultiViewSyncClockClick(self: DeviceEditFragment, it: View) {
        self.clickMultiViewSyncClockRoot()
    }

    private fun onMultiViewMemoClick(self: DeviceEditFragment, it: View) {
        self.clickMultiViewMemoRoot()
    }

    private fun onFontClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.font)
        // The title and the code travel together, so each string resource must stay paired with
        // its own code. For example, R.string.font goes with font (11) and R.string.language with
        // language (6).
        self.showMultiviewSettingPop(title, self.font)
    }

    private fun onProximitySensorClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.proximity_sensor)
        self.showMultiviewSettingPop(title, self.proximitySensor)
    }

    private fun onBacklightColorClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.backlightColor)
        self.showMultiviewSettingPop(title, self.backlightColor)
    }

    private fun onScreenBrightnessClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.screenBrightNess)
        // screenBrightNess is read here the same way as the fixed codes, so the popup gets
        // whatever value it holds at the moment of the click (0 unless reassigned).
        self.showMultiviewSettingPop(title, self.screenBrightNess)
    }

    private fun onSleepTimerClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.sleepTimer)
        self.showMultiviewSettingPop(title, self.sleepTimer)
    }

    private fun onTimeFormatClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.timeFormat)
        self.showMultiviewSettingPop(title, self.timeFormat)
    }

    private fun onDayFormatClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.dayFormat)
        self.showMultiviewSettingPop(title, self.dayFormat)
    }

    private fun onDateFormatClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.dateFormat)
        self.showMultiviewSettingPop(title, self.dateFormat)
    }

    private fun onTemperatureFormatClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.temperatureFormat)
        self.showMultiviewSettingPop(title, self.temperatureFormat)
    }

    private fun onLanguageClick(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.language)
        self.showMultiviewSettingPop(title, self.language)
    }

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
                            // The toast uses the application context (the one FacebookSdk would
                            // hand back; that SDK is never initialised here), not the fragment's.
                            Toast.makeText(App.get(),
                                    getString(R.string.progress_succeed, deviceEntity.name),
                                    Toast.LENGTH_SHORT).show()
                        }

                    }

                    override fun onFailProgress(deviceEntity: DeviceEntity) {
                        Log.e(TAG, "onSuccessProgress: 发送失败，" +
                                " name = ${deviceEntity.name}")
                        activity?.runOnUiThread {
                            Toast.makeText(App.get(),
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

    private fun processSendDate2PanguResult(
        code: String,
        msg: String,
        successList: List<DeviceEntity>,
        failList: List<DeviceEntity>
    ) {
        dismissProgressDialog()
        if (successList.isEmpty() && failList.isEmpty()) {
            AlertTipDialog.getInstance().show(context,getString(R.string.dialog_title_successful_synchronization))
        } else if (successList.isEmpty()) {
            AlertTipDialog.getInstance().show(context,msg)
        } else {
            if (failList.isNotEmpty()) {
                val sb = StringBuilder()
                for (entity in failList) {
                    sb.append(entity.name).append(",")
                }
                sb.append(getString(R.string.process_fail))
                AlertTipDialog.getInstance().show(context,sb.toString())
            } else {
                AlertTipDialog.getInstance().show(context,getString(R.string.dialog_title_successful_synchronization))
            }
        }
    }

    /**
     * PTT Product 2 SOCKET 背光
     */
    private fun clickPptSocket1BackLight() {
        showLoadingProgressDialog()
        var isEnableInit = false
        if (deviceEditUiBean.deviceEntity!!.leftBackLight == 1) {
            isEnableInit = true
        }
        BackLightEnableManager().startConfig(
            deviceEditUiBean.deviceEntity!!,
            2,
            !isEnableInit,
            object : OperationListener {
                override fun onSuccess() {
                    dismissProgressDialog()
                    if (isEnableInit) {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1BackLightIv).setImageResource(
                            R.drawable.switch_off)
                    } else {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1BackLightIv).setImageResource(
                            R.drawable.switch_on)
                    }
                }

                override fun onFail(code: String, msg: String) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context,msg)
                }
            })
    }

    /**
     * PTT Product 2 SOCKET 背光
     */
    private fun clickPptSocket2BackLight() {
        showLoadingProgressDialog()
        var isEnableInit = false
        if (deviceEditUiBean.deviceEntity!!.rightBackLight == 1) {
            isEnableInit = true
        }
        BackLightEnableManager().startConfig(
            deviceEditUiBean.deviceEntity!!,
            1,
            !isEnableInit,
            object : OperationListener {
                override fun onSuccess() {
                    dismissProgressDialog()
                    if (isEnableInit) {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2BackLightIv).setImageResource(
                            R.drawable.switch_off)
                    } else {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2BackLightIv).setImageResource(
                            R.drawable.switch_on)
                    }
                }

                override fun onFail(code: String, msg: String) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context,msg)
                }
            })
    }

    /**
     * 竖型插座背光
     */
    private fun clickVerticalSocketBackLight() {
        showLoadingProgressDialog()
        var isEnableInit = false
        if (deviceEditUiBean.deviceEntity!!.leftBackLight == 1) {
            isEnableInit = true
        }
        BackLightEnableManager().startConfigVertical(
            deviceEditUiBean.deviceEntity!!,
            !isEnableInit,
            object : OperationListener {
                override fun onSuccess() {
                    dismissProgressDialog()
                    if (isEnableInit) {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketBackLightIv)
                            .setImageResource(
                                R.drawable.switch_off)
                    } else {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketBackLightIv)
                            .setImageResource(
                                R.drawable.switch_on)
                    }
                }

                override fun onFail(code: String, msg: String) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context,msg)
                }
            })
    }

    //进入网关固件更新界面 GetCCGWFirmwareVersionRequest
    private fun processGatewayUpdateEntry() {
        requestGatewayInfo()
    }

    /**请求网关信息*/
    private fun requestGatewayInfo() {
        showLoadingProgressDialog()
        if (NortazoManager.gatewayBean != null) {
            gatewayOtaManager!!.requestUpdateInfo(NortazoManager.gatewayBean.devId,
                object : IGetOtaInfoCallback {
                    override fun onSuccess(upgradeInfoBeans: List<UpgradeInfoBean>) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tvWifiVersion).text =
                            getString(R.string.tv_edit_device_wifi_version) + gatewayOtaManager!!.currentVersion
                        initLocalBleInfo()
                    }

                    override fun onFailure(code: String, error: String) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tvWifiVersion).text =
                            getString(R.string.tv_edit_device_wifi_version) + error
                        initLocalBleInfo()
                    }
                })
        } else {
            initLocalBleInfo()
        }
    }

    /**获取网关信息 */
    private fun initLocalBleInfo() {
        isGetVersion = false
        Log.e(TAG, "进入了获取蓝牙版本")
        Observable.interval(100, 600, TimeUnit.MILLISECONDS)
            .take(4)
            .doOnSubscribe { d ->
                getGatewayVersionDisposable = d
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
               { aLong ->
                    Log.e(TAG, "查版本计数=$aLong")
                    if (aLong < 3) {
                        val datas = byteArrayOf(0x88.toByte(), 1, 0)
                        DataModel.sendData(GlobalBean.GATEWAY_BLE_DEFAULT_DID, datas, false)
                    } else {
                        cancelGetCCGWDisposable()
                        requestUpdateWifi()
                    }
                }
            )
    }

    /**刷新网关信息 */
    fun refreshGatewayVersion() {
        isFirstIn = true
        isGetVersion = false
        requestGatewayInfo()
    }

    /**比较网络版本号中的蓝牙版本 */
    private fun compareNetWorkVersion() {
        if (isFirstIn) {
            isFirstIn = false
            dismissProgressDialog()
            return
        }
        isNeedBleUpgrade = false
        dismissProgressDialog()
        SimpleDialog.getInstance()
            .show(context,getString(R.string.firmware_update_getting_network_version))
        SimpleDialog.getInstance().setTitle("")
        val disposable =
            NetworkApi.getAPI().versionList
                .compose(RxGenericHelper.subIoObMain<List<VersionListItem>>())
                .subscribe(
                    { lists ->
                        processDeviceResponsePart(lists)
                        SimpleDialog.getInstance().dismiss()
                    }
                ) { throwable ->
                    throwable.printStackTrace()
                    SimpleDialog.getInstance().dismiss()
                    ToastUtils.showToast(getString(R.string.firmware_update_network_error))
                }
        addDispose(disposable)
    }

    private fun processDeviceResponsePart(lists: List<VersionListItem>?) {
        if (lists == null) {
            return
        }
        for (item in lists) {
            if (ProductType.GATEWAY != ProductType.getByGatewayName(
                    item?.Device_model)
            ) {
                continue
            }
            val version: Int = item?.Device_software_version!!.toInt()
            if (version > bleVersion) {
                isNeedBleUpgrade = true
                bleDownloadUrl = item.Download_address.toString()
                device = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                    .getRemoteDevice(LUtils.macAddColon(deviceEditUiBean.deviceEntity!!.mac))
            }
            break
        }
        requestUpdateWifi()
    }

    private fun cancelGetCCGWDisposable() {
        if (getGatewayVersionDisposable != null && !getGatewayVersionDisposable!!.isDisposed) {
            getGatewayVersionDisposable!!.dispose()
        }
    }

    /**获取CCGW版本号 */
    private fun processCCGWVersionResponseEvent(events: MeshResponseEvent) {
        val did: Int = events.data.getInt("DeviceIdSrc")
        if (deviceEditUiBean.deviceEntity != null && did == GlobalBean.GATEWAY_BLE_DEFAULT_DID) {
            val arr: ByteArray? = events.data.getByteArray("DatagramOctets")
            if (arr != null && arr[0] == 0xA8.toByte()) {
                if (arr[1].toInt() == 0x08 && !isGetVersion) {
                    activity?.runOnUiThread {
                        isGetVersion = true
                        cancelGetCCGWDisposable()
                        bleVersion = arr[8].toInt()
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tvBleVersion).text =
                            getString(R.string.tv_edit_device_ble_version) + bleVersion
                        Log.e("蓝牙版本", "版本号=$bleVersion")
                        compareNetWorkVersion()
                    }
                }
            }
        }
    }

    /**请求更wifi新 */
    private fun requestUpdateWifi() {
        if (isFirstIn) {
            isFirstIn = false
            dismissProgressDialog()
            return
        }
        showLoadingProgressDialog()
        if (gatewayOtaManager != null) {
            gatewayOtaManager!!.initListener(object : OnGatewayUpdateListener {
                override fun onProgress(progress: Int) {
                    Log.e("WIFI更新中", progress.toString() + "")
                }

                override fun onFail(code: String, error: String) {
                    Log.e("WIFI更新失败, error = ", error)
                    if (isNeedBleUpgrade) {
                        startBleUpgrade()
                    } else {
                        dismissProgressDialog()
                        SimpleDialog.getInstance().dismiss()
                        AlertTipDialog.getInstance().show(context,getString(R.string.update_failed))
                        refreshGatewayVersion()
                    }
                }

                override fun onSuccess() {
                    Log.e("WIFI更新成功", "")
                    if (isNeedBleUpgrade) {
                        startBleUpgrade()
                    } else {
                        dismissProgressDialog()
                        SimpleDialog.getInstance().dismiss()
                        AlertTipDialog.getInstance().show(context,getString(R.string.update_success))
                        refreshGatewayVersion()
                    }
                }
            })
            if (gatewayOtaManager!!.isNeedUpdate) {
                gatewayOtaManager!!.startOTa()
            } else {
                if (isNeedBleUpgrade) {
                    startBleUpgrade()
                } else {
                    dismissProgressDialog()
                    SimpleDialog.getInstance().dismiss()
                    AlertTipDialog.getInstance().show(context,getString(R.string.latest))
                }
            }
        }
    }

    private fun startBleUpgrade() {
        Log.e("开始蓝牙更新", "startBleUpgrade()")
        val fileName: String =
            bleDownloadUrl.substring(bleDownloadUrl.lastIndexOf("/"))
        val path: String =
            Environment.getExternalStorageDirectory().absolutePath + "/" + "nortazo" + "/" + "ota" + fileName
        val file = File(path)
        if (file.exists() && file.length() > 0) {
            activity?.runOnUiThread { startBleUpgradeFromLocal(path) }
        } else {
            try {
                file.createNewFile()
                /**下载固件 */
                val disposable = NetworkApi.getAPI().imgDownload(bleDownloadUrl)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        fun(value: ResponseBody) {
                            LUtils.writeBytes2File(file, value.bytes())

                            Thread.sleep(100)
                            activity?.runOnUiThread {
                                if (bleDownloadUrl.endsWith(".bin")) {
                                    clickGaiaUpgrade(path)
                                }
                            }
                        }
                    ) {
                        startBleUpgradeOnError(it)
                    }
                addDispose(disposable)
            } catch (e: IOException) {
                e.printStackTrace()
                SimpleDialog.getInstance().dismiss()
                dismissProgressDialog()
                ToastUtils.showToast(getString(R.string.firmware_update_file_process_error))
            }
        }
    }

    // 固件已下载过，直接用本地文件升级
    private fun startBleUpgradeFromLocal(downloadLocalPath: String) {
        if (bleDownloadUrl.endsWith(".bin")) {
            clickGaiaUpgrade(downloadLocalPath)
        }
    }

    //有些网络异常就抛错了
    private fun startBleUpgradeOnError(throwable: Throwable) {
        SimpleDialog.getInstance().dismiss()
        dismissProgressDialog()
        ToastUtils.showToast(getString(R.string.firmware_update_network_error))
    }

    /**
     * The mesh became ready while an action was pending. Close the waiting dialog and run that
     * action.
     */
    override fun onReady() {
        dismissProgressDialog()
        allLogicEntry()
    }

    /**
     * Runs whichever action the user last clicked, and delete is checked first. The watcher is
     * always removed afterwards, so each click is handled by one readiness callback at most.
     */
    private fun allLogicEntry(){
        if (isClickDelete){
            activity?.runOnUiThread {
                deleteConfirm(false)
            }
        }else if (isClickFMUpdate){
            activity?.runOnUiThread {
                processGatewayUpdateEntry()
            }
        }
        BleMeshManager.getInstance().removeWatcher(this)
    }

    /**
     * Handles each step of bringing up the firmware update channel that is not yet ready.
     */
    override fun onNotReady(meshState: MeshState, msg: String?) {
        println("固件更新通道准备中, meshState == $meshState")
        if (meshState === MeshState.StateBleNotEnable) {
            dismissProgressDialog()
            //弹出弹框让用户开启蓝牙
            BleMeshManager.getInstance().showRequestBleEnableDialog(context)
        } else if (meshState === MeshState.StateClickOkOpen) {//'点击了弹框去开启'
        } else if (meshState === MeshState.StateClickCancelOpen) {//点击了弹框取消开启
            leftClick()
        } else if (meshState === MeshState.StateMonitorTimeout) {
            println(TAG+ "BleMesh超时了")
            dismissProgressDialog()
            allLogicEntry()
        } else if (meshState === MeshState.StateBleEnabled) {
            println(TAG+ "BleMesh蓝牙打开了了")
            showLoadingProgressDialog()
        }
    }

    fun registerAppBus(){
        if (!flagIsRegister){
            App.bus.register(this)
            flagIsRegister = true
        }
    }

    private fun unRegisterAppBus(){
        if (flagIsRegister){
            App.bus.unregister(this)
            flagIsRegister = false
        }
    }

    private fun clickDelete() {
        if (System.currentTimeMillis() - lastTime < 300) {
            return
        }
        lastTime = System.currentTimeMillis()
        isClickDelete = true
        isClickFMUpdate = false
        // The flags are set before the check, because the check may finish later through onReady.
        checkBleEnabled()
    }

    private fun checkBleEnabled(){
        // Deleting a gateway skips the Bluetooth and mesh checks entirely.
        if (isClickDelete && PopType.GATEWAY == PopType.getByName(deviceEditUiBean.deviceEntity?.hardwareName)){
            activity?.runOnUiThread {
                deleteConfirm(false)
            }
        }else{
            if (!BleMeshManager.getInstance().isBleEnable) {
                RequestEnableBleDialog().show(context)
                return
            }
            // If the mesh is already up, act now. Otherwise the monitor reports back through
            // onReady or onNotReady.
            if (BleMeshManager.getInstance().isAllReady){
                allLogicEntry()
            }else{
                showLoadingProgressDialog()
                activity?.runOnUiThread {
                    BleMeshManager.getInstance().startMonitor(activity, this@DeviceEditFragment)
                }
            }
        }
    }

    private fun initDownloadPath(){
        val string = Environment.getExternalStorageDirectory().absolutePath + "/nortazo/ota/"
        val file = File(string)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * Has an effect only for gateways, and only while the fragment is attached to an activity.
     */
    private fun keepScreenAwake(isAwake:Boolean){
        if (PopType.getByName(deviceEditUiBean.deviceEntity?.hardwareName) == PopType.GATEWAY && activity != null){
            if (isAwake) {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    private fun clickFirmwareUpdate() {
        if (System.currentTimeMillis() - lastTime < 300) {
            return
        }
        // lastTime is updated only after this check, so taps while Bluetooth is off are not
        // debounced.
        if (!BleMeshManager.getInstance().isBleEnable()) {
            RequestEnableBleDialog().show(context)
            return
        }
        lastTime = System.currentTimeMillis()
        isClickDelete = false
        // Non-gateway devices read their versions over the mesh. Gateways use the Wi-Fi path
        // followed by the BLE path.
        if (PopType.getByName(deviceEditUiBean.deviceEntity?.hardwareName) != PopType.GATEWAY){
            showLoadingProgressDialog()
            // Bus events are cut off while the version query runs, and the callback registers the
            // bus again.
            unRegisterAppBus()
            GetVersionManager()
                .startGet(
                    listOf(
                        deviceEditUiBean.deviceEntity
                    )
                ) {
                    registerAppBus()
                    dismissProgressDialog()
                    if (ProductType.PANGU == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)){
                        // An empty panguVersion means the query returned nothing, so the fail tip
                        // is shown.
                        if (deviceEditUiBean.deviceEntity.panguVersion.isNotEmpty()){
                            val dialog = ConfirmDialog(context)
                            dialog.show()
                            dialog.setCancelEnabled(false)
                            dialog.setOk(getString(R.string.done))
                            dialog.setTitleGravityStart()
                            dialog.setConfirmTitle(deviceEditUiBean.deviceEntity.panguVersion)
                        }else{
                            AlertTipDialog.getInstance().show(context,getString(R.string.fail))
                        }
                    }else{
                        // Shows the BLE version and the MCU version, with the MCU value formatted
                        // by LUtils.numToHex8.
                        AlertTipDialog
                            .getInstance()
                            .show(context,
                                getString(R.string.tv_edit_device_ble_version)+deviceEditUiBean.deviceEntity.bleSoftWareVersion +
                                        "\r\n"+getString(R.string.tv_edit_device_mcu_version)+LUtils.numToHex8(deviceEditUiBean.deviceEntity.mcuSoftWareVersion))
                    }
                }
        }else{
            requestGatewayWifiVersion()
        }
    }

    // 请求网关 wifi 版本
    private fun requestGatewayWifiVersion(){
        showLoadingProgressDialog()
        if (NortazoManager.gatewayBean != null){
            gatewayOtaManager
                .requestUpdateInfo(NortazoManager.gatewayBean.devId,object : IGetOtaInfoCallback{
                    override fun onSuccess(upgradeInfoBeans: List<UpgradeInfoBean>) {
                        // The shown version comes from gatewayOtaManager.currentVersion, not from
                        // upgradeInfoBeans.
                        requestGatewayBleVersion(getString(R.string.tv_edit_device_wifi_version)+gatewayOtaManager.currentVersion)
                    }

                    override fun onFailure(code: String, error: String) {
                        // On failure the error text takes the place of the version, and the BLE
                        // query still runs.
                        requestGatewayBleVersion(getString(R.string.tv_edit_device_wifi_version)+error)
                    }
                })
        }else{
            // With no gatewayBean, the Wi-Fi version is shown as "0".
            requestGatewayBleVersion(getString(R.string.tv_edit_device_wifi_version)+"0")
        }
    }

    // 网关蓝牙版本
    private fun requestGatewayBleVersion(wifiVersion:String){
        unRegisterAppBus()
        GetBleVersionManager().startGatewayVersion(object :OperationGetBleVersionListener{
            override fun onSuccess(version: Int) {
                registerAppBus()
                dismissProgressDialog()
                AlertTipDialog
                    .getInstance()
                    .show(context,
                        getString(R.string.tv_edit_device_ble_version)+version +
                                "\r\n"+wifiVersion)
            }

            override fun onFail(code: String?, msg: String?) {
                registerAppBus()
                dismissProgressDialog()
                AlertTipDialog
                    .getInstance()
                    .show(context,
                        getString(R.string.tv_edit_device_ble_version)+"0" +
                                "\r\n"+wifiVersion)
            }
        })
    }

    private fun handleBleUpgradeError(thiz: DeviceEditFragment,e:Throwable){
        e.printStackTrace()
        SimpleDialog.getInstance().dismiss()
        thiz.dismissProgressDialog()
        ToastUtils.showToast(thiz.getString(R.string.firmware_update_download_bin_error))
    }

    private fun handleBleDownload(thiz: DeviceEditFragment,downloadLocalPath:String){
        // bleDownloadUrl must be set before this is called. Only ".bin" URLs start a Gaia upgrade;
        // any other URL does nothing.
        if (bleDownloadUrl!!.endsWith(".bin")){
            clickGaiaUpgrade(downloadLocalPath)
        }
    }

    // 启动 Gaia 升级
    private fun clickGaiaUpgrade(path:String){
        Log.e("固件更新地址",path)
        // The mesh timer task is paused before the device link is handed to Gaia.
        BleMeshManager.getInstance().pauseTimerTask()
        AlertTipDialog.getInstance().dismiss()
        activity?.runOnUiThread {
            // Bus events are unregistered for the upgrade. In the code here, the bus is registered
            // again only when no device is found.
            unRegisterAppBus()
            if (device != null){
                GaiaUpdateManager.getInstance().start(
                    GaiaTarget().apply {
                        this.activity = this@DeviceEditFragment.activity
                        this.path = path
                        bluetoothDevice = device!!
                    },
                    object : GaiaUpgradeListener {
                        /**
                         * The manager reports connection, start and failure as states: connected
                         * is the business service, connecting begins the upgrade, a success-wait
                         * timeout counts as success, and every error, failure and other timeout
                         * is an upgrade error. Transfer-complete states need nothing here.
                         */
                        override fun onStateUpdate(state: STATE) {
                            when (state) {
                                STATE.STATE_DEVICE_CONNECTED -> onGaiaConnectService()
                                STATE.STATE_DEVICE_CONNECTING -> onGaiaBegin(NIU())
                                STATE.STATE_WAIT_SUCCESS_TIME_OUT -> onSuccess()
                                STATE.STATE_TRANSFER_COMPLETE, STATE.STATE_TRANSFER_DONE_DEVICE_RECONNECT,
                                STATE.STATE_TRANSFER_DONE_DEVICE_CONNECTED -> {}
                                else -> onGaiaUpgradeError(GaiaError())
                            }
                        }

                        override fun onProgress(progress: Float) = onGaiaPRO(progress.toInt())

                        override fun onSuccess() = onGaiaUpgradeSuccess()

                        /**
                         * 连上业务服务
                         */
                        fun onGaiaConnectService() {
                            // Listener callbacks post to lifecycleScope. UI work then runs on the
                            // main thread, and it is cancelled once the fragment is destroyed.
                            lifecycleScope.launch {
                                AlertTipDialog.getInstance().dismiss()
                                SimpleDialog.getInstance().dismiss()
                            }
                        }

                        /**
                         * 开始升级旧的设备
                         */
                        fun onGaiaBegin(niu: NIU) {
                            lifecycleScope.launch {
                                AlertTipDialog.getInstance().dismiss()
                                SimpleDialog.getInstance().dismiss()
                            }
                        }

                        /**
                         * 设备正在升级中
                         */
                        fun onGaiaPRO(p: Int) {
                            // p, a percentage, is shown unchanged in the progress dialog.
                            lifecycleScope.launch {
                                AlertTipDialog.getInstance().dismiss()
                                SimpleDialog.getInstance().show(context, "$p%")
                            }
                        }

                        /**
                         * 设备更新成功
                         */
                        fun onGaiaUpgradeSuccess() {
                            lifecycleScope.launch {
                                dismissProgressDialog()
                                AlertTipDialog.getInstance().dismiss()
                                AlertTipDialog.getInstance().show(activity, getString(R.string.update_success))
                            }
                        }

                        /**
                         * 升级失败
                         */
                        fun onGaiaUpgradeError(error: GaiaError) {
                            lifecycleScope.launch {
                                dismissProgressDialog()
                                AlertTipDialog.getInstance().dismiss()
                                ToastUtils.showToast(R.string.fail)
                            }
                        }
                    }
                )
            }else{
                SimpleDialog.getInstance().dismiss()
                registerAppBus()
                dismissProgressDialog()
                ToastUtils.showToast(R.string.firmware_update_blue_device_not_found)
            }
        }
    }

    /**
     * This callback runs only when the activity handles orientation changes itself instead of
     * being recreated. Only the bottom margin differs: 30dp in landscape and 80dp in portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏状态下的布局设置
            Log.e(TAG,"横屏")
            // The cast requires llBottomDeleteAndSave to sit inside a RelativeLayout. requireView
            // throws if the view is gone.
            val layoutParams =
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.llBottomDeleteAndSave).layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(
                LUtils.dipToPx(context, 30.0f),
                LUtils.dipToPx(context, 20.0f),
                LUtils.dipToPx(context, 30.0f),
                LUtils.dipToPx(context, 30.0f)
            )
            // Setting the params again requests a new layout, so the changed margins take effect.
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.llBottomDeleteAndSave).layoutParams = layoutParams
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏状态下的布局设置
            Log.e(TAG,"竖屏")
            val layoutParams =
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.llBottomDeleteAndSave).layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(
                LUtils.dipToPx(context, 30.0f),
                LUtils.dipToPx(context, 20.0f),
                LUtils.dipToPx(context, 30.0f),
                LUtils.dipToPx(context, 80.0f)
            )
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.llBottomDeleteAndSave).layoutParams = layoutParams
        }
    }

    /**
     * Does nothing when deviceEntity is null. Inside run, unqualified names resolve on
     * deviceEntity first.
     */
    private fun initMultiviewSettingAllDatas() {
        Log.e(TAG, "initMultiviewSettingAllDatas")
        deviceEditUiBean.deviceEntity?.run {
            // Screen settings are filled only when the entity carries a MultiviewSettingBean. The
            // connection handling below runs either way.
            if (this.multiviewSettingBean != null) {
                initMultiviewData(screenBrightNess, multiviewSettingBean.scBrightness)
                initMultiviewData(sleepTimer, multiviewSettingBean.sleepTimer)
                initMultiviewData(dateFormat, multiviewSettingBean.dateFormat)
                initMultiviewData(dayFormat, multiviewSettingBean.dayFormat)
                initMultiviewData(timeFormat, multiviewSettingBean.timeFormat)
                initMultiviewData(temperatureFormat, multiviewSettingBean.tempFormat)
                initMultiviewData(language, multiviewSettingBean.language)
                initMultiviewData(backlightColor, multiviewSettingBean.color_id)
                initMultiviewData(font, multiviewSettingBean.font)
                initMultiviewData(proximitySensor, multiviewSettingBean.proximitySensor)
            }
            // When an upgrade check is pending, the device is treated as connected and the update
            // starts at once.
            if (deviceEditUiBean.isCheckUpgrade){
                isMultiViewConnect = true
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.multiViewWifiTv).text = getText(R.string.connected)
                progressMultiViewUpdate()
            }else{
                // The label shows offline until getMultiViewConnectStatus reports back. An
                // unconfigured device gets the Wi-Fi connect dialog instead.
                if (isConfig) {
                    activity?.runOnUiThread{requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.multiViewWifiTv).text = getText(R.string.offline)}
                    getMultiViewConnectStatus(this)
                }else{
                    showMultiViewConnectWifiDialog()
                }
            }
        }
    }

    private fun getMultiViewConnectStatus(deviceEntity:DeviceEntity){
        // With Bluetooth off, the enable prompt is shown and nothing is queried, so no loading
        // dialog is left open.
        if(!BleMeshManager.getInstance().isBleEnabled){
            RequestEnableBleDialog().show(context)
            return
        }
        Log.e(TAG,"MultiView查询连接状态")
        showLoadingProgressDialog()
        MultiViewGetConnectStatusManager().startGet(deviceEntity,object :OperationListener{
            override fun onSuccess() {
                Log.e(TAG,"MultiView已连接")
                dismissProgressDialog()
                isMultiViewConnect = true
                // The label is only touched on the UI thread. If the fragment has no activity the
                // update is skipped, but requireView() still throws if the view is already gone.
                activity?.runOnUiThread {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.multiViewWifiTv).text = getText(R.string.connected)
                    checkMultiViewUpgradeStatusAuto()
                }
            }

            // Only the disconnected code updates the label and triggers the upgrade check. Any
            // other failure code just closes the loading dialog and leaves the label as it was.
            override fun onFail(code: String, msg: String) {
                dismissProgressDialog()
                if(code == "MULTI_VIEW_DISCONNECTED"){
                    Log.e(TAG,"MultiView没连接")
                    activity?.runOnUiThread {
                        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.multiViewWifiTv).text = getText(R.string.offline)
                        checkMultiViewUpgradeStatusAuto()
                    }
                }
            }
        })
    }

    /**
     * handler is lateinit, so it must be assigned before a status result arrives, or this throws.
     * The upgrade click runs on the handler's thread 100 ms later, not inline with the label
     * update.
     */
    private fun checkMultiViewUpgradeStatusAuto() {
        if(deviceEditUiBean.isCheckUpgrade){
            handler.postDelayed({
                clickMultiViewUpdateRoot()
            }, 100)

        }
    }

    /**
     * 获取状态
     */
    fun getMultiviewSettingState(){
        Log.e(TAG,"getMultiviewSettingState")
        val deviceEntity =  deviceEditUiBean.deviceEntity
        if(deviceEntity != null){
            // Each query is a three-byte frame. The first two bytes are the same for every setting
            // and the last selects the setting; toByte() keeps only the low 8 bits. Nothing is
            // sent when the device entity is null.
            val bytes = byteArrayOf(-22, 76, screenBrightNess.toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes, false)

            val bytes2 = byteArrayOf(-22, 76, sleepTimer.toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes2, false)

            val bytes3 = byteArrayOf(-22, 76, dateFormat.toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes3, false)

            val bytes4 = byteArrayOf(-22, 76, dayFormat.toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes4, false)

            val bytes5 = byteArrayOf(-22, 76, timeFormat.toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes5, false)

            val bytes6 = byteArrayOf(-22, 76, temperatureFormat.toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes6, false)

            val bytes7 = byteArrayOf(-22, 76, language.toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes7, false)

            val bytes8 = byteArrayOf(-22, 76, backlightColor.toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes8, false)
        }
    }

    /**
     * vls must be a valid index into the matching string array. For every branch that reads
     * datas[vls], an out-of-range value throws before any label changes.
     */
    fun initMultiviewData(type:Int,vls:Int) {
        resources.getStringArray(R.array.backLightSelectType)
        if (type == backlightColor) {
            val datas = resources.getStringArray(R.array.backLightSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backlightColorTv).setText(select)
        }
        else if (type == screenBrightNess) {
            val datas = resources.getStringArray(R.array.screenBrightnessSelectType)
            // values are stored in steps of 10; anything below the first step shows the last entry
            val index = vls/10 - 1
            // Example: vls 30 gives index 2 and vls 100 gives index 9. vls 0 to 9 gives -1 and
            // also shows entry 9.
            val select = datas[if (index < 0) 9 else index]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.screenBrightTv).setText(select)
        }
        else if (type == sleepTimer) {
            val datas = resources.getStringArray(R.array.sleepTimerSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.sleepTimerTv).setText(select)
        }
        else if (type == timeFormat) {
            val datas = resources.getStringArray(R.array.timeFormatSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeFormatTv).setText(select)
            // datas[vls] is still read above, so vls must be 0 or 1 here even though the label is
            // then overwritten.
            if (vls == 0){ // the device value 0/1 is the reverse of the list order
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeFormatTv).setText(datas[1])
            }else if (vls == 1){
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeFormatTv).setText(datas[0])
            }

        }
        else if (type == dayFormat) {
            val datas = resources.getStringArray(R.array.dayFormatSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayFormatTv).setText(select)
            if (vls == 0){ // the device value 0/1 is the reverse of the list order
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayFormatTv).setText(datas[1])
            }else if (vls == 1){
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayFormatTv).setText(datas[0])
            }
        }
        else if (type == dateFormat) {
            val datas = resources.getStringArray(R.array.dateFormatSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dateFormatTv).setText(select)
        }
        else if (type == temperatureFormat) {
            val datas = resources.getStringArray(R.array.temperatureFormatSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.temperatureFormatTv).setText(select)
        }
        else if (type == language) {
            val datas = resources.getStringArray(R.array.languageSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.languageTv).setText(select)

        }
        else if (type == buttonBeep) {
            val datas = resources.getStringArray(R.array.enableDisabledSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.buttonBeepTv).setText(select)
        }else if (type == font) {
            val datas = resources.getStringArray(R.array.fontSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.fontTv).setText(select)
        }else if (type == proximitySensor) {
            val datas = resources.getStringArray(R.array.onOffSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.proximitySensorTv).setText(select)
        }
    }

    private fun showMultiviewSettingPop(title:String,type:Int) {
        // Falls back to the backlight list when no branch matches.
        var datas = resources.getStringArray(R.array.backLightSelectType)
        isNeedSaveDbDelay = true
        if (type == backlightColor) {
            datas = resources.getStringArray(R.array.backLightSelectType)
        }else if (type == screenBrightNess) {
            datas = resources.getStringArray(R.array.screenBrightnessSelectType)
        }else if (type == sleepTimer) {
            datas = resources.getStringArray(R.array.sleepTimerSelectType)
        }else if (type == timeFormat) {
            datas = resources.getStringArray(R.array.timeFormatSelectType)
        }else if (type == dayFormat) {
            datas = resources.getStringArray(R.array.dayFormatSelectType)
        }else if (type == dateFormat) {
            datas = resources.getStringArray(R.array.dateFormatSelectType)
        }else if (type == temperatureFormat) {
            datas = resources.getStringArray(R.array.temperatureFormatSelectType)
        }else if (type == language) {
            datas = resources.getStringArray(R.array.languageSelectType)
        }else if (type == buttonBeep) {
            datas = resources.getStringArray(R.array.enableDisabledSelectType)
        }else if (type == font) {
            datas = resources.getStringArray(R.array.fontSelectType)
        }else if (type == proximitySensor) {
            datas = resources.getStringArray(R.array.onOffSelectType)
        }
        WheelItemPickDialog().apply {
            // Throws if the fragment is no longer attached when the picker opens.
            show(context!!)
            this.setSelectListener {
                // The picked position is an index into datas, so it always resolves to a shown
                // entry.
                multiviewSettingData = datas[it]
                multiviewSettingPostion = it
                if (type == backlightColor) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backlightColorTv).setText(multiviewSettingData)
                    multiviewSettingBean.color_id = multiviewSettingPostion
                }
                else if (type == screenBrightNess) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.screenBrightTv).setText(multiviewSettingData)
                    // Inverse of the display mapping: position 0 stores 10, position 9 stores 100,
                    // so every stored value maps back to the same entry.
                    multiviewSettingBean.scBrightness = (multiviewSettingPostion+1)*10
                }
                else if (type == sleepTimer) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.sleepTimerTv).setText(multiviewSettingData)
                    multiviewSettingBean.sleepTimer = multiviewSettingPostion
                }
                else if (type == timeFormat) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeFormatTv).setText(multiviewSettingData)
                    multiviewSettingBean.timeFormat = multiviewSettingPostion
                    if (multiviewSettingPostion == 0){ // the device value 0/1 is the reverse of the list order
                        multiviewSettingBean.timeFormat = 1
                    }else if (multiviewSettingPostion == 1){
                        multiviewSettingBean.timeFormat = 0
                    }
                }
                else if (type == dayFormat) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayFormatTv).setText(multiviewSettingData)
                    multiviewSettingBean.dayFormat = multiviewSettingPostion
                    if (multiviewSettingPostion == 0){ // the device value 0/1 is the reverse of the list order
                        multiviewSettingBean.dayFormat = 1
                    }else if (multiviewSettingPostion == 1){
                        multiviewSettingBean.dayFormat = 0
                    }
                }
                else if (type == dateFormat) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dateFormatTv).setText(multiviewSettingData)
                    multiviewSettingBean.dateFormat = multiviewSettingPostion
                }
                else if (type == temperatureFormat) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.temperatureFormatTv).setText(multiviewSettingData)
                    multiviewSettingBean.tempFormat = multiviewSettingPostion
                }
                else if (type == language) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.languageTv).setText(multiviewSettingData)
                    multiviewSettingBean.language = multiviewSettingPostion

                }
                else if (type == buttonBeep) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.buttonBeepTv).setText(multiviewSettingData)
                    multiviewSettingBean.buttonBeep = multiviewSettingPostion
                }else if (type == font) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.fontTv).setText(multiviewSettingData)
                    multiviewSettingBean.font = multiviewSettingPostion
                }else if (type == proximitySensor) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.proximitySensorTv).setText(multiviewSettingData)
                    multiviewSettingBean.proximitySensor = multiviewSettingPostion
                }
                //保存本地和设备
                multiViewSettingMap.add(type)
                deviceEditUiBean.deviceEntity.multiviewSettingBean = multiviewSettingBean
                // The pushed set includes every type still pending, not just the one picked now.
                processMultiVueSingleConfig()
            }
            setData(datas)
            setTitle(title)
            setNextClick(getString(R.string.save))

        }

    }

    /**
     * 推送配置
     */
    private fun processMultiVueSingleConfig() {
        showMultiViewSyncProgressDialog()
        MultiViewConfigDeviceManager().startConfig(multiViewSettingMap,deviceEditUiBean.deviceEntity,object :
            OperationMultiViewConfigDeviceListener{
            override fun onFailProgress(configId: Int, msg: String) {
                // A per-setting failure only shows a tip. The sync dialog stays open until
                // onResult.
                AlertTipDialog.getInstance().show(context, msg)
                Log.e(TAG,"配置MultiView失败："+msg)
            }

            override fun onResult(successList: List<Int>, failList: List<Int>) {
                dismissMultiViewSyncProgressDialog()
                // The set is cleared whatever the success and fail lists hold, so failed types are
                // not sent again by the next push unless picked again.
                multiViewSettingMap.clear()
            }

            override fun onSuccessProgress(configId: Int) {

            }
        })
    }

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
            multiViewDialog.setOnItemListener(ShowMultiViewSaveAndSyncDialogListener(this))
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
                .show(context, ShowMultiViewSyncFailDialogListener(this))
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

    /**
     * Fills the settings views from the device entity and shows the rows that fit its product type.
     */
    fun initDataByDevice() {
        val deviceEntity = deviceEditUiBean.deviceEntity
        if (deviceEntity == null) {
            return
        }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.normalDelayTv).text = deviceEntity.normalDelayTime.toString() + " " + getString(R.string.mins)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socket1DelayTv).text = deviceEntity.powerpointLeftDelayTime.toString() + " " + getString(R.string.mins)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socket2DelayTv).text = deviceEntity.powerpointRightDelayTime.toString() + " " + getString(R.string.mins)
        val productType = ProductType.getByName(deviceEntity.hardwareName)
        if (ProductType.INTERCOM == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rootFirmwareUpdate).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.interComRoot).visibility = View.VISIBLE
        } else if (ProductType.INPUT6 == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.sixInputRoot).visibility = View.VISIBLE

        } else if (ProductType.SLIDIMMER == productType) {
            checkDm300OpenDimmingRangeFunction()
        } else if (ProductType.PANGU == productType) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.panguRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE // Pangu不需要延时
            if (deviceEntity.bearer == 0) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.buttonBeepTv).text = getString(R.string.disabled)
            } else if (deviceEntity.bearer == 1) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.buttonBeepTv).text = getString(R.string.enabled)
            }
            syncPanguConnectState()
        } else if (ProductType.PPT == productType) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.powerpointRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
        } else if (ProductType.VERTICAL_SOCKET == productType) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.verticalSocketRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            if (deviceEntity.isPowerpointLeftLockOnOff) {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv).setImageResource(R.drawable.switch_on)
            } else {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv).setImageResource(R.drawable.switch_off)
            }
        } else if (ProductType.MULTIVIEW == productType) {
            if (deviceEntity.hardwareName == "") {
                requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.multiViewMemoRoot).visibility = View.GONE
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multivueV2Root).visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multiViewRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.multiViewUpdateRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rootFirmwareUpdate).visibility = View.VISIBLE //多球面板显示升级入口
            initMultiviewSettingAllDatas()
        } else if (ProductType.KT1RSB == productType || ProductType.KT2RSB == productType
                || ProductType.KT3RSB == productType || ProductType.KT4RSB == productType || ProductType.KT6RSB == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
        } else if (ProductType.TDS_1 == productType || ProductType.TDS_2 == productType || ProductType.TDS_3 == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
        } else if (ProductType.TSS_1 == productType || ProductType.TSS_2 == productType || ProductType.TSS_3 == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
        }

        if (ProductType.REMOTE == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02Root).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02FindMeRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02BatteryBalanceRoot).visibility = View.GONE
        }
        //ac dc redbacks  exclusive setting
        if (ProductType.AC_RB02 == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02Root).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02FindMeRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02BatteryBalanceRoot).visibility = View.GONE
        }

        if (deviceEntity.isPowerpointLeftLockOnOff) {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv).setImageResource(R.drawable.switch_on)
        } else {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv).setImageResource(R.drawable.switch_off)
        }
        if (deviceEntity.leftBackLight == 1) {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1BackLightIv)?.setImageResource(R.drawable.switch_on)
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketBackLightIv)?.setImageResource(R.drawable.switch_on)
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)?.setImageResource(R.drawable.switch_on)
        } else {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1BackLightIv)?.setImageResource(R.drawable.switch_off)
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketBackLightIv)?.setImageResource(R.drawable.switch_off)
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)?.setImageResource(R.drawable.switch_off)
        }
        if (deviceEntity.rightBackLight == 1) {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2BackLightIv).setImageResource(R.drawable.switch_on)
        } else {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2BackLightIv).setImageResource(R.drawable.switch_off)
        }
        if (deviceEntity.isPowerpointRightLockOnOff) {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv).setImageResource(R.drawable.switch_on)
        } else {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv).setImageResource(R.drawable.switch_off)
        }
        if (ProductType.DALI_DIMMER == productType) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.daliDimmerRoot).visibility = View.VISIBLE
            checkDaliAddress()
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.daliDimmerRoot).visibility = View.GONE
        }
        if (ProductType.GATEWAY == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.daylightConfigRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rootFirmwareUpdate).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.connetStateRoot).visibility = View.VISIBLE
            isFirstIn = true
            // The event carries no data: it tells that NortazoManager's online state changed.
            RxBus.get().toObservable(RxEvents.TYResultOnline::class.java).subscribe { result ->
                if (!NortazoManager.isOnline) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.connectStateTv).text = getString(R.string.offline)
                } else {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.connectStateTv).text = getString(R.string.connetStateOn)
                    // Back online: the gateway's info (Wi-Fi and BLE versions) is read again,
                    // only to show it (refreshGatewayVersion sets isFirstIn).
                    refreshGatewayVersion()
                }
            }
            tyResultOnline()
        }
        if (ProductType.SLIMRELAY == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.backLightRoot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.backLightRoot).visibility = View.GONE
        }

        if (ProductType.SWITCH == productType && (deviceEntity.hardwareName != "") && (deviceEntity.hardwareName != "")) {
            checkBackLightEnable()
        }

        if (ProductType.DAYLIGHT_SENSOR == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            val mulBindMsg = deviceEntity.mulBindMsg
            if (mulBindMsg.size == 1 && mulBindMsg[0].rc_index > MulBindType.RC_INDEX_UNBIND) {
                if (NortazoManager.isHaveGateway) {
                    val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)]
                    if (xDevice != null) {
                        val map = NortazoDataUtil.getInstance().mapAllResult[xDevice.getNodeId()]
                        if (map != null) {
                            val dps = map["104"]
                            if (dps != null) {
                                val str = dps.toString()
                                if (str.length > 2) {
                                    val bytes = BinaryUtils.hexStringToBytes(str)
                                    if (bytes != null) {
                                        val index1 = bytes[1].toUByte()
                                        mulBindMsg[0].daylightSensorLevel = index1.toInt() //本质是无符号一字节
                                    }
                                }
                            }
                        }
                    }
                }
                requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.daylightConfigRoot).visibility = View.VISIBLE
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.daylightConfigTv).text = Math.round(mulBindMsg[0].daylightSensorLevel * 100.00 * 1 / 0xff).toString() + "%"
            }
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                if (xDevice != null) {
                    val commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "1", false)
                    NortazoManager.getInstance(getContext()).publishDpsByDevice(xDevice.getDevId(), commandsByDps, DaylightSensorInitCallback())
                }
                // online: query through the gateway and leave the rows below untouched
                return
            } else {
                PowerModel.setState(deviceEntity.getHardwareId(), PowerState.OFF, false)
            }
        } else if (ProductType.BWS1 == productType || ProductType.BWS2 == productType
                || ProductType.BWS3 == productType || ProductType.BWS4 == productType || ProductType.BWS6 == productType
                || ProductType.KT1RSB == productType || ProductType.KT2RSB == productType
                || ProductType.KT3RSB == productType || ProductType.KT4RSB == productType || ProductType.KT6RSB == productType
                || ProductType.KD1RSB == productType || ProductType.KD2RSB == productType || ProductType.KD3RSB == productType
                || ProductType.KD4RSB == productType || ProductType.KD6RSB == productType || ProductType.TRIOLLO_CCT == productType
                || ProductType.TRIOLLO_RGB == productType || ProductType.TRIOLLO_RGBW == productType || DeviceBlackList.isRSMBType(deviceEntity.hardwareName)) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            if (deviceEntity.isHorizontal) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tv_touch_panel_direction_des).text = getText(R.string.touch_panel_direction_horizontal)
            } else {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tv_touch_panel_direction_des).text = getText(R.string.touch_panel_direction_vertical)
            }
            initPanelValue(deviceEntity)
            if (ProductType.KT1RSB == productType || ProductType.KT2RSB == productType
                    || ProductType.KT3RSB == productType || ProductType.KT4RSB == productType
                    || ProductType.KT6RSB == productType || ProductType.KD1RSB == productType
                    || ProductType.KD2RSB == productType || ProductType.KD3RSB == productType
                    || ProductType.KD4RSB == productType || ProductType.KD6RSB == productType
                    || ProductType.TRIOLLO_CCT == productType || ProductType.TRIOLLO_RGB == productType
                    || ProductType.TRIOLLO_RGBW == productType) {
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelRootDirection).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelRootDirection).visibility = View.VISIBLE
                if (DeviceBlackList.isHcsbCanConfigButtons(deviceEntity.hardwareName)) {
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightRoot).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightStatusRoot).visibility = View.VISIBLE
                    syncPanelBackLightEnableAndStatus()
                }
                if (DeviceBlackList.isRsmbConfigBackLight(deviceEntity.hardwareName)) {
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBeepRoot).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightRoot).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightColorRoot).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightTimeoutRoot).visibility = View.VISIBLE
                    syncPanelBackLightColor()
                }
                initPanelValue(deviceEntity)
                if (deviceEntity.mode > 0) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.avtiveNumTv).text = deviceEntity.mode.toString()
                }
            }
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelRoot).visibility = View.VISIBLE
            val mulBindMsg = deviceEntity.mulBindMsg
            touchPanelControlUiBean = TouchPanelControlUiBean()
            touchPanelControlUiBean.switchCount = if (ProductType.BWS1 == productType || ProductType.KT1RSB == productType || ProductType.KD1RSB == productType || DeviceBlackList.isPanelTypeButtonEqual1(deviceEntity.hardwareName)) {
                1
            } else if (ProductType.BWS2 == productType || ProductType.KT2RSB == productType || ProductType.KD2RSB == productType || DeviceBlackList.isPanelTypeButtonEqual2(deviceEntity.hardwareName)) {
                2
            } else if (ProductType.BWS3 == productType || ProductType.KT3RSB == productType || ProductType.KD3RSB == productType || DeviceBlackList.isPanelTypeButtonEqual3(deviceEntity.hardwareName)) {
                3
            } else if (ProductType.BWS4 == productType || ProductType.KT4RSB == productType || ProductType.KD4RSB == productType || ProductType.TRIOLLO_CCT == productType || DeviceBlackList.isPanelTypeButtonEqual4(deviceEntity.hardwareName) || ProductType.TRIOLLO_RGB == productType || ProductType.TRIOLLO_RGBW == productType) {
                4
            } else if (DeviceBlackList.isPanelTypeButtonEqual5(deviceEntity.hardwareName)) {
                5
            } else {
                6
            }
            val disposable = Observable.just("sub thread").subscribeOn(Schedulers.io()).doOnNext {
                applyRemoteBindings(mulBindMsg, this, deviceEntity.did.toString())
            }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                updateTouchPanelViews(this, "")
            }
            addDispose(disposable)
        } else if (ProductType.R5_BS_BH == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot).visibility = View.VISIBLE
            val mulBindMsg = deviceEntity.mulBindMsg
            touchPanelControlUiBean = TouchPanelControlUiBean()

            val disposable = Observable.just("sub thread").subscribeOn(Schedulers.io()).doOnNext {
                applyRemoteBindings(mulBindMsg, this, deviceEntity.did.toString())
            }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                showRemoteBindingNames(this, deviceEntity.did.toString())
            }
            addDispose(disposable)
        } else if (ProductType.PIR == ProductType.getByName(deviceEntity.hardwareName)) {
            DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), false) //查询
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.pirRoot).visibility = View.VISIBLE
            val mulBindMsg = deviceEntity.mulBindMsg
            val bottomDataBean = PirBottomUiBean()
            val disposable = Observable.just("sub thread").subscribeOn(Schedulers.io()).doOnNext {
                applyPirBindings(mulBindMsg, bottomDataBean, deviceEntity.did.toString())
            }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                showPirBindingNames(bottomDataBean, this, deviceEntity.did.toString())
            }
            addDispose(disposable)
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                val dps = KxDevice.getCommandsByDps(if (xDevice == null) null else xDevice.getProductId(), "106", "")
                NortazoManager.getInstance(getContext()).publishDpsByDevice(if (xDevice == null) null else xDevice.getDevId(), dps, PirInitCallback())
            } else {
                DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), false) //蓝牙查询
            }
        } else if (ProductType.RSIBH5 == ProductType.getByName(deviceEntity.hardwareName)) {
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                val dps = KxDevice.getCommandsByDps(if (xDevice == null) null else xDevice.getProductId(), "106", "")
                NortazoManager.getInstance(getContext()).publishDpsByDevice(if (xDevice == null) null else xDevice.getDevId(), dps, Rsibh5InitCallback())
            } else {
                DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), false) //蓝牙查询
            }
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.rsibh5Root).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rsibh5LinkToRoot).setOnClickListener {
                toggleRsibh5List(this, it)
            }
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRoot).setOnClickListener {
                toggleRsibh5InputTypeList(this, it)
            }
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).setAdapter(rsibh5Adapter)
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).addItemDecoration(SimpleItemDecoration(context, RecyclerView.VERTICAL))
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).setHasFixedSize(true)
            if (rsibh5ItemDatas.size < 5) {
                for (index in 1..5) {
                    val itemRsibh5Bean = ItemRsibh5Bean(index.toString(), getString(R.string.bind_device_null))
                    rsibh5ItemDatas.add(itemRsibh5Bean)
                    val rsibh5Bean = ItemRsibh5ToggleBean()
                    rsibh5InputTypeItemDatas.add(rsibh5Bean)
                }
            }
            rsibh5Adapter.setDatas(rsibh5ItemDatas)
            rsibh5Adapter.notifyDataSetChanged()
            rsibh5Adapter.setListener {
                openLinkToSelect(deviceEntity, this, it)
            }
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).setAdapter(rsibh5InputTypeAdapter)
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).addItemDecoration(SimpleItemDecoration(context, RecyclerView.VERTICAL))
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).setHasFixedSize(true)
            rsibh5InputTypeAdapter.setDatas(rsibh5InputTypeItemDatas)
            rsibh5InputTypeAdapter.notifyDataSetChanged()
            rsibh5InputTypeAdapter.setListener { position: Int, toggle: Boolean ->
                onToggleModeClick(this, position, toggle)
            }
        }
        if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.funlightRoot).visibility = View.VISIBLE
            if (deviceEditUiBean.deviceEntity.isLampIsEnabled) {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_on)
            } else {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_off)
            }
            if (NortazoManager.isHaveGateway) {
                val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)]
                if (xDevice != null) {
                    val map = NortazoDataUtil.getInstance().mapAllResult[xDevice.getNodeId()]
                    if (map != null) {
                        val dps = map["109"]
                        if (dps != null) {
                            val str = dps.toString()
                            if (str.length > 1) {
                                val bytes = BinaryUtils.hexStringToBytes(str)
                                if (bytes != null && bytes[0].toInt() == 3) {
                                    activity?.runOnUiThread {
                                        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_on)
                                    }
                                    deviceEditUiBean.deviceEntity.isLampIsEnabled = true
                                }
                            }
                        }
                    }
                    val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe { result: Any? -> }
                    addDispose(disposable)
                    val dps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEditUiBean.deviceEntity.hardwareName), "109", "")
                    NortazoManager.getInstance(getContext()).publishDpsByDevice(xDevice.getDevId(), dps, FanLightInitCallback())
                }
            } else {
                DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), true)
            }
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.funlightRoot).visibility = View.GONE
        }
        if (ProductType.DRY_CONTACT == ProductType.getByName(deviceEntity.hardwareName)) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.VISIBLE
            dryIsBind()
        } else {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
        }
        if (ProductType.CURTAIN == ProductType.getByName((deviceEntity.hardwareName))) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.curtainRoot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.curtainRoot).visibility = View.GONE
        }
        if (ProductType.SOCKET_SWITCH == ProductType.getByName((deviceEntity.hardwareName)) && !DeviceBlackList.isRibbonHotelSocketDimmerType(deviceEntity.hardwareName)) {
            DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), false) //查询
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.switchSocketRoot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.switchSocketRoot).visibility = View.GONE
        }
        if (ProductType.SOCKET_DIMMER == ProductType.getByName((deviceEntity.hardwareName)) && !DeviceBlackList.isRibbonHotelSocketDimmerType(deviceEntity.hardwareName)) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.dimmerSocketRoot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.dimmerSocketRoot).visibility = View.GONE
        }
        if (ProductType.TEMPERATURE == ProductType.getByName((deviceEntity.hardwareName))) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.temperatureRoot).visibility = View.VISIBLE
            updateTemperatureLockTv()
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.temperatureRoot).visibility = View.GONE
        }
    }

    // Reacts to the online result event by refreshing the online state.
    private fun onTyResultOnline(online: RxEvents.TYResultOnline) {
        tyResultOnline()
    }

    // Fills the touch panel entries with the icon and name of each bound target.
    private fun onBindListChanged(bindList: List<MulBindType>, s: String) {
        // A list longer than six is dropped whole, not cut to six. Slots are matched by position
        // in addTimeSets, so it must hold at least as many entries as bindList.
        if (bindList.size > 6) return
        for (index in 0 until bindList.size) {
            val mulBindType = bindList[index]
            val addTimeSet = touchPanelControlUiBean.addTimeSets[index]
            // rc_index picks the target kind: 1 device, 2 group, 3 scene, 4 room. Any other value
            // leaves the slot unchanged.
            if (mulBindType.rc_index == MulBindType.RC_INDEX_DEVICE) { // 绑定设备
                // This lookup runs synchronously on the calling thread, once per entry.
                val deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address)
                // A non-positive id counts as no match, so the slot keeps its earlier bind state
                // instead of being cleared.
                if (deviceEntity.did > 0) {
                    val iconAndUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
                    addTimeSet.isABind = true
                    addTimeSet.aBindedIcon = iconAndUiMap.onResId
                    addTimeSet.aBindedName = deviceEntity.name
                }
            } else if (mulBindType.rc_index == MulBindType.RC_INDEX_GROUP) { //绑定组
                val groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address)
                if (groupEntity.gid > 0) {
                    val groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.icon)
                    addTimeSet.isABind = true
                    addTimeSet.aBindedIcon = groupUiMap.onResId
                    addTimeSet.aBindedName = groupEntity.name
                }

            } else if (mulBindType.rc_index == MulBindType.RC_INDEX_SCENE) { //绑定场景
                val sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address)
                if (sceneEntity.sid > 0) {
                    val sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.icon)
                    addTimeSet.isABind = true
                    addTimeSet.aBindedIcon = sceneUiMap.onResId
                    addTimeSet.aBindedName = sceneEntity.name
                }
            } else if (mulBindType.rc_index == MulBindType.RC_INDEX_ROOM) { //绑定房间
                val roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address)
                if (roomEntity.rid > 0) {
                    addTimeSet.isABind = true
                    // Room icons come from RoomTypeProvider by the stored name, not from a UiMap.
                    addTimeSet.aBindedIcon =
                            RoomTypeProvider().providerNormalSizeByName(App.get(), roomEntity.icon)
                    addTimeSet.aBindedName = roomEntity.name
                }
            }
        }
    }

    private fun applyRemoteBindings(multiBindTypes: MutableList<MulBindType>, fragment: DeviceEditFragment, did: String) {
        // Bindings are applied only when there are exactly five entries, one for each remote slot;
        // any other count leaves every slot unchanged.
        if (multiBindTypes.size == 5) {
            multiBindTypes.forEachIndexed { index, multiBindType ->
                val addTimeSet = fragment.touchPanelControlUiBean.addTimeSets[index]
                // rc_index picks the table looked up by dst_address: 1 device, 2 group, 3 scene, 4
                // room; any other value leaves the slot untouched.
                if (multiBindType.rc_index == MulBindType.RC_INDEX_DEVICE) {
                    val deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(multiBindType.dst_address)
                    // A did of zero or less counts as not found, and the slot keeps its previous
                    // state.
                    if (deviceEntity.did>0) {
                        var deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
                        addTimeSet.isABind = true
                        addTimeSet.aBindedIcon = deviceUiMap.onResId
                        addTimeSet.aBindedName = deviceEntity.name
                    }
                } else if (multiBindType.rc_index == MulBindType.RC_INDEX_GROUP) {
                    val groupEntity = GroupRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    if (groupEntity.gid > 0) {
                        val groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.icon)
                        addTimeSet.isABind = true
                        addTimeSet.aBindedIcon = groupUiMap.onResId
                        addTimeSet.aBindedName = groupEntity.name
                    }
                } else if (multiBindType.rc_index == MulBindType.RC_INDEX_SCENE){
                    val sceneEntity = SceneRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    if (sceneEntity.sid>0) {
                        val sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.icon)
                        addTimeSet.isABind = true
                        addTimeSet.aBindedIcon = sceneUiMap.onResId
                        addTimeSet.aBindedName = sceneEntity.name
                    }
                }else if (multiBindType.rc_index == MulBindType.RC_INDEX_ROOM){
                    val roomEntity = RoomRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    if (roomEntity.rid>0) {
                        addTimeSet.isABind = true
                        // Rooms take their icon from RoomTypeProvider by icon name instead of from
                        // a UiMap like the other kinds.
                        addTimeSet.aBindedIcon =
                            RoomTypeProvider().providerNormalSizeByName(App.get(), roomEntity.icon)
                        addTimeSet.aBindedName = roomEntity.name
                    }
                }

            }
        }
    }

    private fun showRemoteBindingNames(fragment: DeviceEditFragment, did: String) {
        // view!! throws if this runs before the view is created or after it is destroyed.
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot1).setVisibility(View.VISIBLE)
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot2).setVisibility(View.VISIBLE)
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot3).setVisibility(View.VISIBLE)
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot4).setVisibility(View.VISIBLE)
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot5).setVisibility(View.VISIBLE)

        // Slot 0 is shown in Tv5, and slots 1 to 4 in Tv1 to Tv4, so the slot order and the view
        // numbering are offset by one.
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv5).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv5).text = fragment.touchPanelControlUiBean.addTimeSets[0].aBindedName
        }
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv1).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv1).text = fragment.touchPanelControlUiBean.addTimeSets[1].aBindedName
        }
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv2).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv2).text = fragment.touchPanelControlUiBean.addTimeSets[2].aBindedName
        }
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[3].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv3).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv3).text = fragment.touchPanelControlUiBean.addTimeSets[3].aBindedName
        }
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[4].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv4).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv4).text = fragment.touchPanelControlUiBean.addTimeSets[4].aBindedName
        }
    }

    private fun applyPirBindings(multiBindTypes: MutableList<MulBindType>, pirControlUiBean: PirBottomUiBean, did: String) {
        // PIR bindings need exactly two entries; with any other count nothing is set.
        if (multiBindTypes.size == 2) {
            multiBindTypes.forEachIndexed { index, multiBindType ->
                if (multiBindType.rc_index == MulBindType.RC_INDEX_DEVICE) {
                    val deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(multiBindType.dst_address)
                    if (deviceEntity.did > 0) {
                        val deviceUiMap =  DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
                        // The entry index becomes the position passed to setByPosition, so entry 0
                        // and entry 1 fill the two PIR targets.
                        pirControlUiBean.setByPosition(index,true, deviceUiMap.onResId,deviceEntity.name)
                    }
                } else if (multiBindType.rc_index == MulBindType.RC_INDEX_GROUP) {
                    val groupEntity = GroupRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    if (groupEntity.gid > 0) {
                        val uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.icon)
                        pirControlUiBean.setByPosition(index,true, uiMap.onResId,groupEntity.name)
                    }
                } else if (multiBindType.rc_index == MulBindType.RC_INDEX_SCENE) {
                    val sceneEntity = SceneRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    val uiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.icon)
                    pirControlUiBean.setByPosition(index,true, uiMap.onResId,sceneEntity.name)
                }else if (multiBindType.rc_index == MulBindType.RC_INDEX_ROOM){
                    val roomEntity = RoomRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    val uiMap = GroupUiMap.getUiMapWithEmptyCheck(roomEntity.icon)
                    pirControlUiBean.setByPosition(index,true, uiMap.onResId,roomEntity.name)
                }
            }
        }
    }

    private fun showPirBindingNames(pirControlUiBean: PirBottomUiBean, fragment: DeviceEditFragment, did: String) {
        // a1 is shown in pirSensorTv and a2 in remoteControlTv; an empty name shows the "no
        // binding" text.
        if (StringUtils.isEmpty(pirControlUiBean.a1BindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.pirSensorTv).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.pirSensorTv).text = pirControlUiBean.a1BindedName
        }

        if (StringUtils.isEmpty(pirControlUiBean.a2BindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.remoteControlTv).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.remoteControlTv).text = pirControlUiBean.a2BindedName
        }
    }

    private fun toggleRsibh5List(fragment: DeviceEditFragment, view: View) {
        // Any state other than VISIBLE counts as collapsed, so an INVISIBLE list is expanded on
        // the next tap. The arrow points right when collapsed and down when expanded.
        if (fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).getVisibility()==View.VISIBLE){
            fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).setVisibility(View.GONE)
            fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rsibh5LinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp)
        } else {
            fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).setVisibility(View.VISIBLE)
            fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rsibh5LinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    private fun toggleRsibh5InputTypeList(fragment: DeviceEditFragment, view: View) {
        if (fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).getVisibility()==View.VISIBLE){
            fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).setVisibility(View.GONE)
            fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp)
        } else {
            fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).setVisibility(View.VISIBLE)
            fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    private fun openLinkToSelect(device: DeviceEntity, fragment: DeviceEditFragment, holePosition: Int) {
        // The type and presentFlag strings are read by the selection screen, so they must match
        // its keys exactly.
        val addToSelectType = RxEvents.AddToSelectType("fragment_type_device")
        val content = RxEvents.AddToSelectTypeContent()
        addToSelectType.addToSelectTypeContent = content
        content.presentFlag = "fragment_add_to_select_type_device_rb02"
        content.entityIds = ArrayList()
        // The list holds only this device's did.
        content.entityIds.add(device.did)
        // holePosition carries the input index through to the selection screen.
        content.holePosition = holePosition
        // Only the content object is passed on; addToSelectType itself goes no further than this
        // call.
        fragment.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto")
    }

    private fun onToggleModeClick(fragment: DeviceEditFragment, position: Int, isToggleMode: Boolean) {
        Log.e(fragment.TAG, "点击后isToggle = " + isToggleMode)
        val item = fragment.rsibh5InputTypeItemDatas[position]
        // Both lists are indexed by the same position, so each must have more than position
        // entries or this throws.
        val bindItem = fragment.rsibh5ItemDatas[position]
        
        // 非 toggle 模式且已开启 add timer 时，先弹出确认对话框
        if (!item.isToggleMode && bindItem.mulBindType != null && 
            bindItem.mulBindType.isAlreadyAddTimer && bindItem.mulBindType.addTimerEnable == 1) {
            val dialog = ConfirmDialog(fragment.activity as Context)
            dialog.show()
            dialog.setConfirmTitle(R.string.toggle_to_momentary_add_timer_tip)
            dialog.setOkListener {
                // 用户确认，继续切换
                confirmToggleModeChange(fragment, bindItem, position, item, isToggleMode)
            }
            // 取消时保持原状态不变
        } else {
            // 直接切换状态
            item.isToggleMode = !item.isToggleMode
            // The whole list is handed back and fully redrawn, which refreshes every row's mode.
            fragment.rsibh5InputTypeAdapter.setDatas(fragment.rsibh5InputTypeItemDatas)
            fragment.rsibh5InputTypeAdapter.notifyDataSetChanged()
            fragment.rsibh5ToggleClick(item)
            // 同步 mulBindMsg 里的 isToggleMode
            val multiBindTypes = fragment.deviceEditUiBean.deviceEntity.mulBindMsg
            // Entries beyond the end of mulBindMsg are skipped, and only the repository call below
            // stores the change.
            if (position < multiBindTypes.size) {
                multiBindTypes[position].isToggleMode = isToggleMode
            }
            // The flipped item state is sent here, while mulBindMsg above receives the
            // isToggleMode argument.
            DeviceRepository.getInstance().toggleSwitch(fragment.deviceEditUiBean.deviceEntity.hardwareId, position, item.isToggleMode)
        }
    }

    private fun confirmToggleModeChange(fragment: DeviceEditFragment, bindItem: ItemRsibh5Bean, position: Int, item: ItemRsibh5ToggleBean, isToggleMode: Boolean) {
        // 禁用 add timer
        fragment.rsibh5AddTimerDisable(bindItem, position)
        
        // 切换模式
        item.isToggleMode = !item.isToggleMode
        fragment.rsibh5InputTypeAdapter.setDatas(fragment.rsibh5InputTypeItemDatas)
        fragment.rsibh5InputTypeAdapter.notifyDataSetChanged()
        fragment.rsibh5ToggleClick(item)
        
        // 同步 mulBindMsg 里的 isToggleMode
        val multiBindTypes = fragment.deviceEditUiBean.deviceEntity.mulBindMsg
        // As in the direct path, mulBindMsg is updated only when position is within its size.
        if (position < multiBindTypes.size) {
            multiBindTypes[position].isToggleMode = isToggleMode
        }
        DeviceRepository.getInstance().toggleSwitch(fragment.deviceEditUiBean.deviceEntity.hardwareId, position, item.isToggleMode)
    }

    private fun showFanLightOn(fragment: DeviceEditFragment) {
        fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_on)
    }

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
            if (entity.connectState.toInt() != 0) {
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

                    override fun onFail(errorCode: String?, msg: String?) {
                        Log.e(TAG, "deleteMeshSchedule success")
                    }
                })
            }

            override fun onFail(errorCode: String?, msg: String?) {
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

    /**
     * With a known uuid the reset goes through ConfigModel with the uuid's 64-bit hash; without
     * one it goes through Association. A missing entity sends hardware id -1.
     */
    private fun resetDevice() {
        var deviceUUID = deviceEditUiBean.uuid
        SLog.d(" deviceUUID:$deviceUUID")
        if (deviceUUID != null) {
            Log.e(TAG,
                "删除的 dmKey = ${BinaryUtils.bytesToHexString(deviceEditUiBean.deviceEntity?.dmKey)}")
            Log.e(TAG, "删除的 deviceUUID = $deviceUUID")
            Log.e(TAG, "删除的 getDeviceHash64FromUuid = ${MeshService.getDeviceHash64FromUuid(deviceUUID)}")
            Log.e(TAG, "删除的 hardwareId = ${deviceEditUiBean.deviceEntity?.hardwareId}")
            ConfigModel.resetDevice(deviceEditUiBean.deviceEntity?.hardwareId
                    ?: -1,
                    MeshService.getDeviceHash64FromUuid(deviceUUID),
                    deviceEditUiBean.deviceEntity?.dmKey)
        } else {
            Association.resetDevice(deviceEditUiBean.deviceEntity?.hardwareId ?: -1,
                    deviceEditUiBean.deviceEntity?.dmKey)
        }

    }

    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        when (event.what) {
            MeshResponseEvent.ResponseEvent.DEVICE_INFO -> onDeviceInfo(event)
            MeshResponseEvent.ResponseEvent.DEVICE_UUID -> {
                onDeviceUUID(event)

            }
            // Every data block goes to every handler below, and each one filters by its own header
            // bytes.
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                getTimeRespose(event)
                daylightSensorRespose(event)
                pirRespose(event)
                curtainResponse(event)
                totalResponse(event)
                funControlResponse(event)
                dryContactMsg(event)
                refreshData(event)
                temperatureSelectMsg(event)
                // 获取相线电池电量
                processGetBatteryBalance(event)
                // RB02版本
                processACRb02GetVersion(event)
                processCCGWVersionResponseEvent(event)
                // 回调更新界面
                curtainPopWithProcessLogin?.onEvent(event)
            }
            else -> {
            }
        }
    }

    /**
     * RB02版本
     */
    fun processACRb02GetVersion(event: MeshResponseEvent) {
        val bytes: ByteArray? = event.data.getByteArray("DatagramOctets")
        // Only A8 08 frames with more than 7 bytes count as RB02 version replies. Byte 8 is read
        // only when present, and Find Me is shown only when it is above 6. The view change is
        // posted to the handler so it runs on the handler's thread.
        if (bytes != null && bytes.size > 7 && bytes[0] == 0xA8.toByte() && bytes[1] == 0x08.toByte()) {

            dismissProgressDialog()
            cancelCheckACRb02VersionTimeout()
            // 当前版本大于6.1
            if (bytes.size > 8 && bytes[8] > 6) {
                handler.post {
                    // 显示Find Me
                    view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02FindMeRoot).visibility = View.VISIBLE
                }
            }
        }
    }

    fun refreshData(event: MeshResponseEvent) {
        val bytes = event.data.getByteArray("DatagramOctets")
        // Matches B0 frames whose byte 3 is 0x01, and acts only for the remote, sensor and
        // wall-switch types listed below. Other hardware types ignore the frame.
        if(bytes !=null && bytes[0] == 0xb0.toByte() &&  bytes[3] == 0x01.toByte())
        {
            val type = PopType.getByName(deviceEditUiBean.deviceEntity.hardwareName)
            if(PopType.REMOTE == type
                    || PopType.R5_BS_BH == type
                    || PopType.PIR == type
                    || PopType.RSIBH5 == type
                    || PopType.BWS1 == type
                    || PopType.BWS2 == type
                    || PopType.BWS3 == type
                    || PopType.BWS4 == type
                    || PopType.BWS6 == type
                    || PopType.KT1RSB == type
                    || PopType.KT2RSB == type
                    || PopType.KT3RSB == type
                    || PopType.KT4RSB == type
                    || PopType.KT6RSB == type
                    || PopType.KD1RSB == type
                    || PopType.KD2RSB == type
                    || PopType.KD3RSB == type
                    || PopType.KD4RSB == type
                    || PopType.KD6RSB == type
                    ){
                // After 2500 ms the entity is reloaded from the database and the whole init
                // sequence runs again, so the screen is rebuilt from stored data.
                handler.postDelayed({
                    DeviceRepository.getInstance().getById(deviceEditUiBean.deviceEntity.did)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { deviceEntity ->
                                deviceEditUiBean.deviceEntity = deviceEntity
                                if (!StringUtils.isEmpty(deviceEntity?.uuidMsg)) {
                                    deviceEditUiBean.uuid = UUID.fromString(deviceEntity?.uuidMsg)
                                }
                                initView()
                                initPicker()
                                initEvent()
                                initData()
                                initDataByDevice()
                                initRxbus() }


                },2500)

            }

        }

    }

    private fun refreshDataMultiViewProperty(event: MeshResponseEvent) {
        val bytes = event.data.getByteArray("DatagramOctets")
        // While flagTest is set, every multiview frame is ignored.
        if (flagTest) {
            return
        }
        when {
            // EB 4B saves the multiview property, and EB 4C refreshes the display from bytes 2 and
            // 4.
            bytes != null && bytes[0] == 0xEB.toByte() && bytes[1] == 0x4B.toByte() -> {
                saveMultiviewProperty()

            }
            bytes != null && bytes[0] == 0xEB.toByte() && bytes[1] == 0x4C.toByte() -> {
                // 更新界面反显
                val showLight = bytes[2].toInt()
                // Bytes are signed, so values above 0x7F come out negative, e.g. 0xC8 gives -56.
                val showWarmLight = bytes[4].toInt()
                initMultiviewData(showLight,showWarmLight)

            }

        }
    }

    /**
     * Two-step uuid read used while deleting. UUID_LOW is accepted only in STEP_GET_INFO_L and
     * UUID_HIGH only in STEP_GET_INFO_H. Reports from any other source id are dropped.
     */
    fun onDeviceInfo(event: MeshResponseEvent) {
        val src: Int = event.data.getInt("DeviceIdSrc")
        val st: Int = event.data.getInt("Info")
        // Throws if Info is outside the DeviceInfo ordinal range.
        val deviceInfo: DeviceInfo? = DeviceInfo.values()[st]
        if (deviceEditUiBean.deviceEntity != null && src == deviceEditUiBean.deviceEntity.hardwareId)
            if (deviceInfo == DeviceInfo.UUID_LOW && currectDeleteStep == DeleteDeviceStep.STEP_GET_INFO_L) {
                val uuidLow = event.data.getLong("Information")
                deviceEditUiBean.setUuidLow(uuidLow)
                mCurrentRequestState = DeviceInfo.UUID_HIGH
                // Pending low retries are removed before moving on, so a late retry cannot ask for
                // the low half again.
                resetHandlerGetInfoL()
                currectDeleteStep = DeleteDeviceStep.STEP_GET_INFO_H
                handler.sendEmptyMessage(HANDLER_GET_INFO_H)
            } else if (deviceInfo == DeviceInfo.UUID_HIGH && currectDeleteStep == DeleteDeviceStep.STEP_GET_INFO_H) {
                resetHandlerGetInfoH()
                val uuidHigh = event.data.getLong("Information")
                deviceEditUiBean.setUuidHigh(uuidHigh)
                // Only the Bluetooth channel moves on to keep-delete; on other channels the step
                // stays at STEP_GET_INFO_H.
                if (MeshLibraryManager.getInstance().channel ==
                        MeshLibraryManager.MeshChannel.BLUETOOTH) {
                    // Restores the retry budget for the keep-delete stage.
                    countGetInfo = 10
                    currectDeleteStep = DeleteDeviceStep.STEP_KEEP_DELETE
                    handler.sendEmptyMessage(HANDLER_KEEP_DELETE)
                    startCheckingScanInfo()
                }

            }
    }

    fun resetHandlerGetInfoL() {
        handler.removeMessages(HANDLER_GET_INFO_L)
        countGetInfo = 10
    }

    fun resetHandlerGetInfoH() {
        handler.removeMessages(HANDLER_GET_INFO_H)
        countGetInfo = 10
    }

    fun resetHandlerKeepDelete() {
        handler.removeMessages(HANDLER_KEEP_DELETE)
    }

    /**
     * Returns the last dash-separated segment in upper case, e.g. "x-y-00ab" gives "00AB".
     * Trailing empty segments are dropped first, so "x-y-" gives "Y". Empty input gives "". Input
     * made only of dashes leaves no segments, and the caught exception also leaves "".
     */
    fun getMacByUuid(uuid: String): String {
        if (StringUtils.isEmpty(uuid)) return ""
        var mac = ""
        try {
            val array = uuid.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            mac = array[array.size - 1].toUpperCase()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mac
    }

    fun curtainResponse(event: MeshResponseEvent) {
        // Runs for every data block, before any source or header check.
        curtainAction.cancelTimeOut()
        val srcId: Int = event.data.getInt("DeviceIdSrc")
        val data: ByteArray? = event.data.getByteArray("DatagramOctets")
        if (deviceEditUiBean.deviceEntity != null && data != null) {
            // Only C300IB and C300IBH calibration frames (79 02 05) from this device are handled.
            // Byte 3 gives the step: 01 is 1, 02 is 2, 03 is 3 and FF is 4.
            if (curtainBottomUiBean != null && ("C300IB" == deviceEditUiBean.deviceEntity.hardwareName || "C300IBH" == deviceEditUiBean.deviceEntity.hardwareName)
                && srcId == deviceEditUiBean.deviceEntity.hardwareId && data[0] == 0x79.toByte() && data[1].toInt() == 0x02 && data[2].toInt() == 0x05) {
                if (data[3].toInt() == 0x01) {
                    // start
                    // 上开始标定
                    curtainBottomUiBean?.step = 1
                } else if (data[3].toInt() == 0x02) {// up
                    // 上总时间
                    curtainBottomUiBean?.step = 2
                } else if (data[3].toInt() == 0x03) {// down
                    // 下总时间
                    curtainBottomUiBean?.step = 3
                } else if (data[3] == 0xFF.toByte()) {// end
                    // 标定结束
                    curtainBottomUiBean?.step = 4
                    // Marks the curtain as configured and saves it on the io scheduler. The upload
                    // runs only when the device is found by node id in NortazoManager.
                    deviceEditUiBean.deviceEntity.isConfig = true
                    DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    ToastUtils.showToast(R.string.calibration_success)
                    //窗帘标定完成
                    val deviceBean: DeviceBean? = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
                    if (deviceBean != null) {
                        PropertyUploadManager().startUpload(deviceEditUiBean.deviceEntity)
                    }
                }
                // Runs for every matching header, so an unknown byte 3 redraws the pop with the
                // step unchanged.
                activity?.runOnUiThread {
                    if (curtainPop != null)
                        curtainPop?.showUiByStep()
                }

            }
        }
    }

    private fun tyResponse(result: TYResult) {
        val params = result.map
        Log.e("网关数据回显", "DeviceEdit：" + params)
        val event: Any = EventResponse.parseCloudEvent(result)
        synchronized(event) {
            // Types not listed here are ignored.
            when (event) {
                is PirStateResponse -> {// 热释电状态
                    pirTYRespose(event)
                }
                is DryContactResponse -> {//干接点
                    dryTYRespose(event)
                }
                is EnergyAlertFuntionResponse -> {
                    dryTYEnergyAlertFuntionResponse(event)
                }
                is LockStateResponse -> {// 智能门锁
                    lockStateResponse(event)
                }
                is FanLightEnabledResponse -> { // 风扇灯属性上报
                    funControlTYResponse(event)
                }
            }
        }

    }

    /**
     * 涂鸦 热释电状态
     */
    fun pirTYRespose(event: PirStateResponse) {

        // Only state 1 counts as enabled.
        isPirEnable = event.state == 1
        showPirEnableBtn()
    }

    /**
     * 涂鸦 干接点
     */
    fun dryTYRespose(dryContactResponse: DryContactResponse) {

        // A dryMode of -1 means the report carries only the on/off state: 0 is off, anything else
        // is on.
        if (dryContactResponse.dryMode == -1) {
            dryContactBottomUiBean?.currentState = dryContactResponse.state
            Log.e("干接点", "模式1：" + dryContactBottomUiBean?.currentState)
            if (dryContactResponse.state == 0) {
                dryContactBottomUiBean?.isPowerOn = false
                dryContactPop?.showCurrentState(false)
            } else {
                dryContactBottomUiBean?.isPowerOn = true
                dryContactPop?.showCurrentState(true)

            }

        } else {
            dryContactBottomUiBean?.currentState = dryContactResponse.dryMode
            activity?.runOnUiThread {
                dryContactPop?.updateCurrentMode(dryContactResponse.dryMode.toByte())
                dryContactPop?.showCurrentState(deviceEditUiBean.deviceEntity.power != 0)
            }
            // The mode is stored on the entity. The update below runs in both branches, so the
            // entity is saved even when only the state changed.
            deviceEditUiBean.deviceEntity.dryType = dryContactResponse.dryMode
        }
        DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe()

    }

    fun dryTYEnergyAlertFuntionResponse(response: EnergyAlertFuntionResponse) {
        // Only state 1 changes the view, and it only ever shows the energy alert row; other states
        // never hide it.
        if (response.state == 1) {
            activity?.runOnUiThread {
                requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.switchSocketEnergyAlertRoot).visibility = View.VISIBLE
            }
        }
    }

    fun funControlTYResponse(event: FanLightEnabledResponse) {
        // The entity's lamp flag is always updated, but the icon follows only when isAllowEnabled
        // is set. When the lamp is disabled, its switch is forced off as well.
        if (event.lightEnabled == 1) {
            if (isAllowEnabled) {
                activity?.runOnUiThread {
                    requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_on)
                }
            }
            deviceEditUiBean.getDeviceEntity().setLampIsEnabled(true)
        } else {
            if (isAllowEnabled) {
                activity?.runOnUiThread {
                    requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_off)
                }
            }
            deviceEditUiBean.getDeviceEntity().setLampIsEnabled(false)
            deviceEditUiBean.getDeviceEntity().setLampSwitch(false)
        }
        // The entity is written back on every response, even when the icon was left unchanged.
        val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.getDeviceEntity())
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                //保存成功
            }
        addDispose(disposable)
    }

    fun onDeviceUUID(event: MeshResponseEvent) {
        val uuidHash = event.data.getInt("UUIDHASH31")
        val macFromUuid: ParcelUuid? = event.data.getParcelable("UUID")
        val mac = getMacByUuid(macFromUuid.toString())
        Log.e("onDeviceUUID", "uuidHash:$uuidHash mHashExpected:$mHashExpected   mac:$mac   mMac:$mMac")
        // Either a case-insensitive MAC match or a matching UUID hash is enough to trigger
        // deletion.
        if (mac.toUpperCase() == mMac.toUpperCase() || uuidHash == mHashExpected) {
            if (!isDeleted) {
                isDeleted = true
                deleteDevice()
            }
        }
    }

    fun closeTimeout() {
        // Does nothing when no timer exists or it has already been disposed, so repeated calls are
        // harmless.
        if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed) {
            timeoutDisposable!!.dispose()
        }
    }

    fun showNameDialog() {
        isNeedSaveDbDelay = true
        val dialog = EditTextDialog(activity)
        dialog.show()
        dialog.setOkListener { name ->
            if (StringUtils.isEmpty(name)) {
                ToastUtils.showToast(R.string.input_name_please)
            } else {
                val disposable = MipsRepository.getAllNames()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // The name is rejected if it already appears among all stored names; the
                        // check is an exact contains.
                        if (it.contains(name)) {
                            ToastUtils.showToast(R.string.name_already_exists)
                        } else {
                            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceNameTv).text = name
                            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.iconDeviceNameTv).text = name
                            deviceEditUiBean.getDeviceEntity().setName(name)
                        }
                    }
                addDispose(disposable)
            }
        }
    }

    fun leftClick() {
        // The keyboard is hidden before pop so it is not left over the previous screen.
        ScreenUtils.hideKeybroad(activity, requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv))
        pop()
    }

    fun save() {

        // Missing network blocks saving only when a gateway is configured; without a gateway the
        // save goes ahead offline.
        if (!Utils.netWorkCheck(App.get().applicationContext) && NortazoManager.gatewayBean != null) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        Log.e(TAG, "点击了SAVE")
        ScreenUtils.hideKeybroad(activity, requireView().findViewById<TextView?>(com.calterex.csrmeshdemo2.R.id.rightTv))
        // MultiView devices skip the 500 ms guard and everything below.
        if (ProductType.MULTIVIEW == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
            clickMultiViewSave()
            return
        }
        // Taps within 500 ms of the last accepted tap are dropped. For example, taps at 0, 300 and
        // 600 ms: 300 is dropped, 600 is accepted.
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        processPanguPropertyCauseOtherChanged()
        // Without a pending name edit, the entity is saved and the screen pops only after the
        // write completes. With one, delay commands are sent first and then the cloud or gateway
        // step below runs.
        if (isNeedSaveDbDelay) {
            if (deviceEditUiBean.getDeviceEntity() != null) {
                val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.getDeviceEntity())
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                        //保存成功
                        Log.e(TAG, "SAVE 莫名其妙保存一次")
                        if (!GlobalBean.offLineMode) {
                            PropertyUploadManager().startUpload(it)
                        }
                    }
                addDispose(disposable)
                //  <editor-fold desc="发指令的地方">
                val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid()))
                if (bean != null && NortazoManager.isHaveGateway && !GlobalBean.offLineMode) {
                    if (ProductType.PPT == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                        // toByte keeps only the low 8 bits of each delay, so 300 is sent as 44.
                        // The first byte pairs 2 with the left delay and 1 with the right delay.
                        var s = BinaryUtils.bytesToHexString(byteArrayOf(2, deviceEditUiBean.getDeviceEntity().getPowerpointLeftDelayTime().toByte()))
                        var commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "103", s)
                        NortazoManager.getInstance(context).publishDpsByDevice(bean.getDevId(), commandsByDps, SaveDelayCallback())
                        // Each send is followed by a 300 ms pause so consecutive commands are
                        // spaced apart. PPT waits 600 ms in total.
                        SystemClock.sleep(300);

                        s = BinaryUtils.bytesToHexString(byteArrayOf(1, deviceEditUiBean.getDeviceEntity().getPowerpointRightDelayTime().toByte()))
                        commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "103", s)
                        NortazoManager.getInstance(context).publishDpsByDevice(bean.getDevId(), commandsByDps, SaveDelayCallback())
                        SystemClock.sleep(300);

                    } else if (ProductType.FAN == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                        // FAN sends one gateway command with leading byte 3 carrying the normal
                        // delay.
                        val s = BinaryUtils.bytesToHexString(byteArrayOf(3, deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte()))
                        val commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "103", s)
                        NortazoManager.getInstance(context).publishDpsByDevice(bean.getDevId(), commandsByDps, SaveDelayCallback())
                        SystemClock.sleep(300);

                    } else {
                        // Hardware on the power-state blacklist gets no delay command on either
                        // path.
                        if (!DeviceBlackList.getPowerStateBlackList(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                            val s = BinaryUtils.bytesToHexString(byteArrayOf(deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte()))
                            val commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "103", s)
                            NortazoManager.getInstance(context).publishDpsByDevice(bean.getDevId(), commandsByDps, SaveDelayCallback())
                            SystemClock.sleep(300);

                        }
                    }
                } else {
                    Log.e(TAG, "SAVE 进入发送指令")
                    if (ProductType.PPT == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                        // In these 10-byte frames the delay sits at index 6. Index 2 is 0x01 for
                        // the right delay and 0x02 for the left, and the right delay is sent
                        // first.
                        var data = byteArrayOf(
                            0x53.toByte(),
                            0x08.toByte(),
                            0x01.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            deviceEditUiBean.getDeviceEntity().getPowerpointRightDelayTime().toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                        SystemClock.sleep(300);

                        data = byteArrayOf(
                            0x53.toByte(),
                            0x08.toByte(),
                            0x02.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            deviceEditUiBean.getDeviceEntity().getPowerpointLeftDelayTime().toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                        SystemClock.sleep(300);

                    } else if (ProductType.FAN == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                        // FAN sends the same normal delay twice, once with index 2 set to 0x01 and
                        // once with 0x02.
                        var data = byteArrayOf(
                            0x53.toByte(),
                            0x08.toByte(),
                            0x01.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )

                        DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                        SystemClock.sleep(300);
                        data = byteArrayOf(
                            0x53.toByte(),
                            0x08.toByte(),
                            0x02.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                        SystemClock.sleep(300);

                    } else {
                        if (!DeviceBlackList.getPowerStateBlackList(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                            // This 9-byte frame carries the delay at index 5.
                            val data = byteArrayOf(
                                0x89.toByte(),
                                0x07.toByte(),
                                0x00.toByte(),
                                0x00.toByte(),
                                0x00.toByte(),
                                deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte(),
                                0x00.toByte(),
                                0x00.toByte(),
                                0x00.toByte()
                            )
                            DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                            SystemClock.sleep(300);

                        }
                    }
                }
                //  </editor-fold>
            }
        } else {
            val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.getDeviceEntity())
                .compose(RxGenericHelper.subIoObMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Log.e(TAG, "SAVE isNeedSaveDbDelay 弹出")
                    pop()
                    if (!GlobalBean.offLineMode) {
                        PropertyUploadManager().startUpload(it)
                    }
                }
            addDispose(disposable)
            return
        }
        // With a mesh gateway online, a changed name is renamed through the gateway. Otherwise the
        // editable fields (name, icon, three delays) are stored through the repository.
        if (!GlobalBean.offLineMode && NortazoManager.sigMeshBean != null && NortazoManager.sigMeshBean.getMeshId() != null && deviceEditUiBean.getDeviceEntity() != null && deviceEditUiBean.getDeviceEntity().getName() != null && NortazoManager.allDeviceByNodeID != null) {
            //如果是mesh型的网关,需要调用接口，让网关处理
            if (NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid())) != null && !NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid()))?.getName().equals(deviceEditUiBean.getDeviceEntity().getName())) {
                //需要修改名字
                deviceRename(NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid()))?.devId!!, deviceEditUiBean.getDeviceEntity().getName())
            } else {
                //云端存储一次，保存需要保存的字段
                //需要修改其他字段
                val disposable = DeviceRepository.getInstance().saveDeviceEditNeedToSave(deviceEditUiBean.getDeviceEntity().getHardwareId(), deviceEditUiBean.getDeviceEntity().getName(), deviceEditUiBean.getDeviceEntity().getIcon(), deviceEditUiBean.getDeviceEntity().getPowerpointRightDelayTime(), deviceEditUiBean.getDeviceEntity().getPowerpointLeftDelayTime(), deviceEditUiBean.getDeviceEntity().getNormalDelayTime()).compose(RxGenericHelper.subIoObMain()).subscribe {
                }
                addDispose(disposable)
            }
            // In this branch the upload and pop happen only when the gateway map holds the device.
            if (NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid())) != null) {
                PropertyUploadManager().startUpload(deviceEditUiBean.getDeviceEntity())
                pop()
            }
        } else {
            // Offline or without a mesh gateway, the edited fields are saved and the screen pops
            // on the main thread once the save completes.
            val disposable = DeviceRepository.getInstance().saveDeviceEditNeedToSave(deviceEditUiBean.getDeviceEntity().getHardwareId(), deviceEditUiBean.getDeviceEntity().getName(), deviceEditUiBean.getDeviceEntity().getIcon(), deviceEditUiBean.getDeviceEntity().getPowerpointRightDelayTime(), deviceEditUiBean.getDeviceEntity().getPowerpointLeftDelayTime(), deviceEditUiBean.getDeviceEntity().getNormalDelayTime()).compose(RxGenericHelper.subIoObMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    //保存成功
                    Log.e(TAG, "SAVE 更新了ICON、名字延时，准备弹出吧")
                    pop()
                }
            addDispose(disposable)
        }

    }

    /**
     * PANGU devices never reach the query. For others it runs only when the name, lamp flag or dry
     * type differs from the value held when the screen was set up. The query then removes the
     * current device from the sub-device list of every PANGU device that holds it; each match saves
     * the parent synchronously and starts a property upload.
     */
    private fun processPanguPropertyCauseOtherChanged() {
        if (ProductType.PANGU != ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
            if (deviceEditUiBean.getDeviceEntity().getName() != initDeviceName || deviceEditUiBean.getDeviceEntity().isLampIsEnabled() != initFanIsLamp || deviceEditUiBean.getDeviceEntity().getDryType() != initDryType) {
                val disposable = DeviceRepository.getInstance().getAllObservable()
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        for (deviceEntity in it) {
                            if (ProductType.PANGU == ProductType.getByName(deviceEntity.hardwareName)) {
                                val panguSubDevices: MutableList<PanguSubDeviceBean> =
                                    deviceEntity.panguSubDevices
                                val iterator = panguSubDevices.iterator()
                                while (iterator.hasNext()) {
                                    val panguSubDeviceBean: PanguSubDeviceBean = iterator.next()
                                    if (panguSubDeviceBean.devId == deviceEditUiBean.deviceEntity.did) {
                                        Log.e(TAG, "处理了Pangu属性")
                                        // Removal goes through the iterator so the list can shrink while
                                        // it is walked without a ConcurrentModificationException.
                                        iterator.remove()
                                        DeviceRepository.getInstance().createOrUpdateSync(deviceEntity)
                                        PropertyUploadManager().startUpload(deviceEntity)
                                    }
                                }
                            }
                        }
                    }
                addDispose(disposable)
            }
        }
    }

    private fun deviceRename(mDevId: String, newName: String) {
        val device = TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.meshId)
        // If no mesh device instance is returned, neither the rename nor the local save happens.
        if (device != null) {
            // onError and onSuccess both save the same local fields, so the local save happens
            // whatever the cloud rename returns.
            device.renameMeshSubDev(mDevId, newName, object : IResultCallback {
                override fun onError(code: String, error: String) {
                    val deviceEntity: DeviceEntity = deviceEditUiBean.deviceEntity
                    addDispose(
                        DeviceRepository.getInstance().saveDeviceEditNeedToSave(
                            deviceEntity.hardwareId,
                            deviceEntity.name,
                            deviceEntity.icon,
                            deviceEntity.powerpointRightDelayTime,
                            deviceEntity.powerpointLeftDelayTime,
                            deviceEntity.normalDelayTime
                        ).compose(RxGenericHelper.subIoObMain()).subscribe {

                        }
                    )
                }

                override fun onSuccess() {
                    val deviceEntity: DeviceEntity = deviceEditUiBean.deviceEntity
                    addDispose(
                        DeviceRepository.getInstance().saveDeviceEditNeedToSave(
                            deviceEntity.hardwareId,
                            deviceEntity.name,
                            deviceEntity.icon,
                            deviceEntity.powerpointRightDelayTime,
                            deviceEntity.powerpointLeftDelayTime,
                            deviceEntity.normalDelayTime
                        ).compose(RxGenericHelper.subIoObMain()).subscribe {

                        }
                    )

                }
            })
        }
    }

    fun initRxbus() {
        addDispose(
            RxBus.get().toObservable(RxEvents.IconTypeSelect::class.java).subscribe {
                //选择的icon index
                val index: Int = it.index
                // The index from the event is used as given, so it must be within
                // device_select_type.
                val deviceIconNames = resources.getStringArray(R.array.device_select_type)
                val deviceUiMap =
                    DeviceUiMap.getDeviceUiMapBySelectedNameStr(deviceIconNames[index])
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceIconSelectTv).text =
                    deviceUiMap.selectedNameStr
                deviceEditUiBean.deviceEntity.icon = deviceUiMap.key
                view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv)
                    .setImageResource(deviceUiMap.onResId)
                // The chosen icon key is saved later through isNeedSaveDbDelay, not written to the
                // database here.
                isNeedSaveDbDelay = true
            })

    }

    fun selectIcon() {
        isNeedSaveDbDelay = true
        val frag = RxEvents.DeviceSelectTypeFrag()
        val deviceIconNames = resources.getStringArray(R.array.device_select_type)
        val currentIcon: String = DeviceUiMap.getDeviceUiMapWithEmptyCheck(
            deviceEditUiBean.deviceEntity.icon
        ).selectedNameStr
        // index stays -3 when the stored icon is not in device_select_type. If a name appears
        // twice, the last match wins.
        var index = -3
        for (i in deviceIconNames.indices) {
            if (deviceIconNames[i] == currentIcon) {
                index = i
            }
        }
        frag.iconIndex = index
        mStartFragment(
            DeviceEditSelectTypeFragment.newInstance(
                "fragment_type_device",
                frag.iconIndex
            ), "device icon select"
        )
    }

    fun lightSwitch() {
        if (deviceEditUiBean.isIspowerOn) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.switchIv)
                .setImageResource(R.drawable.switch_off)
        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.switchIv)
                .setImageResource(R.drawable.switch_on)
        }
        // The image above is chosen from the state before this flip. The command below is built
        // from the state after it.
        deviceEditUiBean.isIspowerOn = !deviceEditUiBean.isIspowerOn
        val state: PowerState =
            if (deviceEditUiBean.isIspowerOn) PowerState.ON else PowerState.OFF
        // With a cloud connection and a gateway, dp "1" goes through NortazoManager. If the node id
        // is not in allDeviceByNodeID, nothing is sent. Otherwise the mesh PowerModel is used,
        // with no acknowledgement requested.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                deviceEditUiBean.deviceEntity.did
            )]?.let {
                val data = KxDevice.getCommandsByDps(
                    it.productId,
                    "1",
                    deviceEditUiBean.isIspowerOn
                )
                NortazoManager.getInstance(context)
                    .publishDpsByDevice(it.devId, data, LightSwitchCallback())
            }

        } else {
            PowerModel.setState(deviceEditUiBean.deviceEntity.hardwareId, state, false)
        }
    }

    fun funControlSwitch() {
        //防抖动
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        var battery1Status = 0
        var battery2Status = 0
        // isAllowEnabled is cleared on every accepted tap, before either branch runs.
        isAllowEnabled = false
        if (deviceEditUiBean.deviceEntity.isLampIsEnabled) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                .setImageResource(R.drawable.switch_off)
            val data2: ByteArray = byteArrayOf(
                0x7b,
                0x02,
                0x01,
                0x01
            )

            //保持上次开关的选择

            if (deviceEditUiBean.deviceEntity.fanLastSwitch == 0) {
                battery1Status = 0
                battery2Status = 0
                deviceEditUiBean.deviceEntity.isFanSwitch = false
            } else if (deviceEditUiBean.deviceEntity.fanLastSwitch == 1) {
                battery1Status = 1
                battery2Status = 0
                deviceEditUiBean.deviceEntity.isFanSwitch = true
            } else if (deviceEditUiBean.deviceEntity.fanLastSwitch == 2) {
                battery1Status = 1
                battery2Status = 1
                deviceEditUiBean.deviceEntity.isFanSwitch = true
            } else if (deviceEditUiBean.deviceEntity.fanLastSwitch == 3) {
                battery1Status = 1
                battery2Status = 2
                deviceEditUiBean.deviceEntity.isFanSwitch = true
            } else {
                deviceEditUiBean.deviceEntity.isFanSwitch = false
            }

            // The flag is flipped and saved before any command is sent, so the stored state
            // changes even if no device is reachable.
            deviceEditUiBean.deviceEntity.isLampIsEnabled =
                !deviceEditUiBean.deviceEntity.isLampIsEnabled
            addDispose(
                DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                    }
            )
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                    deviceEditUiBean.deviceEntity.did
                )]?.let {
                    val rgbWParams = byteArrayOf(
                        battery1Status.toByte(), battery2Status.toByte(), 0x00
                    )
                    val dps = BinaryUtils.bytesToHexString(rgbWParams)
                    val powercmd = KxDevice.getCommandsByDps(it.productId, "104", dps)
                    NortazoManager.getInstance(context)
                        .publishDpsByDevice(it.devId, powercmd, FunControlSwitchCallBack())
                }
                // The dp "108" command is published from a background thread 300 ms after the dp
                // "104" publish, so it always follows it. Exceptions in this thread are swallowed.
                object : Thread() {
                    override fun run() {
                        try {
                            SystemClock.sleep(300)
                            // The device is looked up again after the sleep. If it has left
                            // allDeviceByNodeID by then, nothing is sent.
                            NortazoManager.allDeviceByNodeID[
                                    LUtils.getNodeIdWithDeviceId(
                                        deviceEditUiBean.deviceEntity.did
                                    )]?.let {
                                val key =
                                    ProductKey.getInstance()
                                        .getProductKey(deviceEditUiBean.deviceEntity.hardwareName)
                                val data = KxDevice.getCommandsByDps(
                                    key,
                                    "108",
                                    "01"
                                )
                                NortazoManager.getInstance(context)
                                    .publishDpsByDevice(
                                        it.devId,
                                        data,
                                        FunControlSwitchRunCallBack()
                                    )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }.start()

            } else {
                // sn is pre-incremented, so the first frame carries 1. toByte keeps only the low 8
                // bits, so sn 128 goes out as -128 and sn 256 as 0.
                val params = byteArrayOf(
                    0x9c.toByte(), 0x05, 0x1,
                    battery1Status.toByte(), battery2Status.toByte(), 0x00,
                    (++sn).toByte()
                )
                DataModel.sendData(
                    deviceEditUiBean.deviceEntity.hardwareId,
                    params,
                    false
                )
                // This blocks the calling thread for 300 ms, and the worker then waits another 400
                // ms. data2 therefore reaches the mesh about 700 ms after params.
                SystemClock.sleep(300)
                object : Thread() {
                    override fun run() {
                        try {
                            sleep(400)
                            DataModel.sendData(
                                deviceEditUiBean.deviceEntity.hardwareId,
                                data2,
                                false
                            )
                        } catch (e: Exception) {

                        }
                    }
                }.start()

            }

        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                .setImageResource(R.drawable.switch_on)
            deviceEditUiBean.deviceEntity.isLampIsEnabled =
                !deviceEditUiBean.deviceEntity.isLampIsEnabled
            addDispose(
                DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                    }
            )
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                    deviceEditUiBean.deviceEntity.did
                )]?.let {
                    if (NortazoManager.isHaveGateway) {
                        val data = KxDevice.getCommandsByDps(
                            ProductKey.getInstance().getProductKey(deviceEditUiBean.deviceEntity.hardwareName),
                            "108",
                            "03"
                        )
                        NortazoManager.getInstance(context).publishDpsByDevice(
                            it.devId,
                            data,
                            FunControlSwitchFiveCallBack()
                        )
                    }
                }
            } else {
                // The off path over the mesh sends only this frame, with no status bytes and no
                // sn.
                val data2 = byteArrayOf(
                    0x7b,
                    0x02,
                    0x01,
                    0x03
                )
                DataModel.sendData(
                    deviceEditUiBean.deviceEntity.hardwareId,
                    data2,
                    false
                )
            }
        }
    }

    private fun clickBackLightEnableRoot() {
        val productTyep = ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)
        showLoadingProgressDialog()
        if (ProductType.SLIMRELAY == productTyep) {
            // A leftBackLight of 1 counts as enabled. The manager is asked for the opposite, and
            // the icon is set from the state before the change.
            val isEnableInit = deviceEditUiBean.deviceEntity.leftBackLight == 1
            BackLightEnableManager().startConfigVertical(
                deviceEditUiBean.deviceEntity, !isEnableInit,
                object : OperationListener {
                    override fun onSuccess() {
                        dismissProgressDialog()
                        if (isEnableInit) {
                            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)
                                .setImageResource(R.drawable.switch_off)
                        } else {
                            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)
                                .setImageResource(R.drawable.switch_on)
                        }
                    }

                    override fun onFail(code: String, msg: String) {
                        dismissProgressDialog()
                        AlertTipDialog.getInstance().show(context, msg)
                    }
                }
            )
        } else if (ProductType.SWITCH == productTyep || ProductType.SLIDIMMER == productTyep) {
            // Only SLIMRELAY, SWITCH and SLIDIMMER are handled. For other types the progress
            // dialog shown above is never dismissed here.
            SetCommonDeviceBackLightStatusManager().startSet(
                deviceEditUiBean.deviceEntity,
                !deviceEditUiBean.deviceEntity.isBackLightEnabled,
                object : OperationBackLightStatusListener {
                    // The result may arrive off the main thread, so every view change is posted to
                    // the UI thread.
                    override fun onSuccess(state: Int, isEnable: Boolean) {
                        Log.e(TAG, "设置背光灯成功")
                        activity?.runOnUiThread {
                            dismissProgressDialog()
                            view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.backLightRoot)
                                .visibility = View.VISIBLE
                            if (isEnable) view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)
                                .setImageResource(R.drawable.switch_on) else view!!.findViewById<ImageView>(
                                com.calterex.csrmeshdemo2.R.id.backLightIv
                            ).setImageResource(
                                R.drawable.switch_off
                            )
                        }
                    }

                    override fun onFail(code: String, msg: String) {
                        dismissProgressDialog()
                        AlertTipDialog.getInstance().show(context, msg)
                        Log.e(TAG, "设置背光灯失败：" + msg)
                    }

                }
            )
        }
    }

    fun normalClick(delayMode: Int) {
        // The save flag is set as soon as the dialog opens, even if no valid value is ever
        // confirmed.
        isNeedSaveDbDelay = true
        val editTextDialog = EditTextDialog(activity as Context)
        editTextDialog.show()
        editTextDialog.setNameTv(R.string.delay_turn_off)
        editTextDialog.setNumberTextType(true)
        editTextDialog.setOkListener {
            try {
                val delay = Integer.valueOf(it)
                // Only whole minutes from 1 to 59 are accepted. Non-numeric input throws in
                // Integer.valueOf and is caught, showing the same error toast.
                if (1 <= delay && delay < 60) {
                    // delayMode must be one of 3, 2, 1 or 4. Any other value passes the range
                    // check but stores nothing.
                    if (delayMode == NORMAL_DELAY) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.normalDelayTv).text =
                            delay.toString() + " " + getString(R.string.mins)
                        deviceEditUiBean.deviceEntity.normalDelayTime = delay
                    } else if (delayMode == LEFT_DELAY) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socket1DelayTv).text =
                            delay.toString() + " " + getString(R.string.mins)
                        deviceEditUiBean.deviceEntity.powerpointLeftDelayTime = delay
                    } else if (delayMode == RIGHT_DELAY) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socket2DelayTv).text =
                            delay.toString() + " " + getString(R.string.mins)
                        deviceEditUiBean.deviceEntity.powerpointRightDelayTime = delay
                    } else if (delayMode == Vertival_Socket_DELAY) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.verticalSocketDelayTv).text =
                            delay.toString() + " " + getString(R.string.mins)
                        deviceEditUiBean.deviceEntity.powerpointRightDelayTime = delay
                    }
                } else {
                    ToastUtils.showToast(R.string.delay_text_error)
                }
            } catch (e: Exception) {
                ToastUtils.showToast(R.string.delay_text_error)
            }
        }

    }

    /**
     * Gives the lateinit bean a value straight away, so reads before newInstance sets it find an
     * empty bean instead of throwing.
     */
    init {
        deviceEditUiBean= DeviceEditUiBean()
    }

    private fun showOrHideSetting() {
        // Bluetooth must be enabled before the panel can open, since opening it reads the settings
        // from the device.
        if (!BleMeshManager.getInstance().isBleEnabled){
            RequestEnableBleDialog().show(context)
            return
        }
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.displaySettingRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.displaySettingRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.multiViewSettingArrowIv).setImageResource(R.drawable.item_right_arrow_icon)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.displaySettingRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.multiViewSettingArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
            // Settings are re-read from the device each time the panel is expanded. Collapsing it
            // sends nothing.
            syncMultiViewFromDevice()
        }
    }

    // Reads the display settings from the device; -1 (or null colour) means the value was not reported
    private fun syncMultiViewFromDevice() {
        deviceEditUiBean.deviceEntity?.let {
            showLoadingProgressDialog()
            MultiViewSyncFromDeviceManager().startSyncLocal(it) { bean ->
                dismissProgressDialog()
                if (bean.scBrightness != -1) {
                    initMultiviewData(screenBrightNess, bean.scBrightness)
                }
                if (bean.sleepTimer != -1) {
                    initMultiviewData(sleepTimer, bean.sleepTimer)
                }
                if (bean.dataFormat != -1) {
                    initMultiviewData(dateFormat, bean.dataFormat)
                }
                if (bean.dayFormat != -1) {
                    initMultiviewData(dayFormat, bean.dayFormat)
                }
                if (bean.timeFormat != -1) {
                    initMultiviewData(timeFormat, bean.timeFormat)
                }
                if (bean.tempFormat != -1) {
                    initMultiviewData(temperatureFormat, bean.tempFormat)
                }

                if (bean.language != -1) {
                    initMultiviewData(language, bean.language)
                }
                if (bean.buttonBeep != -1) {
                    initMultiviewData(buttonBeep, bean.buttonBeep)
                }
                if (bean.backLightColour != null) {
                    initMultiviewData(backlightColor, bean.backLightColour.color_id)
                }
                if (bean.font != -1) {
                    initMultiviewData(font, bean.font)
                }
                if (bean.proximitySensor != -1) {
                    initMultiviewData(proximitySensor, bean.proximitySensor)
                }
            }
        }
    }

    fun showOrHideMultiview() {
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multiViewSyncRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multiViewSyncRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.multiViewArrowIv).setImageResource(R.drawable.item_right_arrow_icon)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multiViewSyncRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.multiViewArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
        }
    }

    fun multiviewDisplaySetting() {
        val disposable = DeviceRepository.getInstance().allObservable
            .compose(RxGenericHelper.subIoObMain())
            .subscribe { list ->
                var num=0
                list.forEach {
                    // Counts devices whose hardware name maps to PopType.REMOTE. With zero or one
                    // of them there is nothing to link, so a notice is shown instead of opening
                    // the link screen.
                    if (PopType.REMOTE == PopType.getByName(it.hardwareName)) {
                        num++
                    }
                }
                if (num<=1){
                    val dialog = ConfirmDialog(App.get().mActivity)
                    dialog.show()
                    dialog.setCancelable(false)
                    dialog.setConfirmTitle(App.get().mActivity.getString(R.string.multiviewO))
                    dialog.setCancelEnabled(false)
                    dialog.setOk(App.get().mActivity.getString(R.string.accept))
                    dialog.setOkListener { dialog.dismiss() }
                }else{
                    extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).setTag("schedule select device").start(SyncLinkedItemActivity.newInstance(deviceEditUiBean.deviceEntity))
                }
            }

        // The subscription is handed to addDispose so it is released along with the fragment.
        addDispose(disposable)
    }

    private fun clickMultiViewUpdateRoot() {
        deviceEditUiBean.deviceEntity?.apply {
            // If the device is connected, the update starts at once. Otherwise the user is first
            // asked to connect it to Wi-Fi.
            if (isMultiViewConnect) {
                progressMultiViewUpdate()
            }else{
                showMultiViewConnectWifiDialog()
            }
        }
    }

    private fun progressMultiViewUpdate() {
        MultiViewUpdateManager().startConfig(deviceEditUiBean.deviceEntity!!, object : OperationMultiViewUpdateListener {
            override fun onFail(code: String?, msg: String?) {
                Log.e(TAG, "multiView升级 onFail, msg = $msg")
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance().show(context, getString(R.string.update_failed) + ": " + msg)
            }

            override fun onDone() {
                Log.e(TAG, "multiView升级onDone")
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance().show(context, getString(R.string.device_up_to_date))
            }

            override fun onProgress(code: String?, msg: String?) {
                Log.e(TAG, "multiView升级progress = $msg")
                // The same SimpleDialog instance is shown again for every progress message, and
                // its title is cleared.
                SimpleDialog.getInstance().show(context, msg)
                SimpleDialog.getInstance().setTitle("")
            }

            override fun onStartGaiaUpdate(multiViewUpdateBean: MultiViewUpdateBean?) {
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance().dismiss()
                // A Bluetooth firmware upgrade is set up only when the update bean asks for one.
                // Otherwise the dialogs are just closed.
                if (multiViewUpdateBean!!.isNeedBleUpdate) {
                    showLoadingProgressDialog()
                    bleDownloadUrl = multiViewUpdateBean.blePath
                    isNeedBleUpgrade = true
                    val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                    val bluetoothAdapter = bluetoothManager.adapter
                    // getRemoteDevice needs a colon-separated address such as "AA:BB:CC:DD:EE:FF",
                    // so the colons are added to the stored MAC first.
                    val bluetoothDevice = bluetoothAdapter.getRemoteDevice(LUtils.macAddColon(deviceEditUiBean.deviceEntity.mac))
                    device = bluetoothDevice
                    // The upgrade runs on the UI thread. If the fragment has no activity, it is
                    // not started.
                    activity?.runOnUiThread { this@DeviceEditFragment.startBleUpgrade() }
                }
            }
        })
    }

    private fun showMultiViewConnectWifiDialog() {
        val dialog= ConfirmDialog(context)
        dialog.show()
        dialog.setConfirmTitle(R.string.dialog_title_multi_view_request_connect_wifi)
        dialog.setOk(R.string.dialog_action_ok)
        dialog.setOkListener {
            deviceEditUiBean.deviceEntity?.apply {
                clickMultiViewConnect2Wifi(this)
            }
        }
    }

    private fun clickMultiViewWifiRoot() {
        deviceEditUiBean.deviceEntity?.apply {
            // An unconfigured device goes to the Wi-Fi config screen without a result code. A
            // configured one opens the disconnect or connect screen, depending on
            // isMultiViewConnect.
            if (isConfig) {
                if (isMultiViewConnect) {
                    clickMultiViewDisconnectFromWifi(this)
                }else{
                    clickMultiViewConnect2Wifi(this)
                }
            }else{
                val intent = Intent(activity, MultiViewWifiConfigActivity::class.java)
                intent.putExtra("ENTITY", this)
                startActivity(intent)
            }
        }
    }

    private fun clickMultiViewSyncClockRoot() {
        deviceEditUiBean.deviceEntity?.apply {
            // The app bus stays unregistered while the sync runs. Both callbacks re-register it,
            // so any new exit path must call registerAppBus as well.
            unRegisterAppBus()
            showLoadingProgressDialog()
            MultiViewSyncClockAndEntityInfoManager().startSync(this, object : OperationListener {
                override fun onSuccess() {
                    dismissProgressDialog()
                    Log.e(TAG, "MultiVue同步时间Entity成功")
                    registerAppBus()
                    AlertTipDialog.getInstance().show(context, getString(R.string.success))
                }

                override fun onFail(code: String?, msg: String?) {
                    dismissProgressDialog()
                    Log.e(TAG, "MultiVue同步时间Entity失败")
                    registerAppBus()
                    AlertTipDialog.getInstance().show(context, msg)
                }
            })
        }
    }

    private fun clickMultiViewMemoRoot() {
        val entity=deviceEditUiBean.deviceEntity
        entity?.apply {
            val dialog= MultiVueCreateMemoDialog()
            dialog.show(context)
            dialog.setSelectListener(object : MultiVueCreateMemoDialog.OnSelectListener {
                override fun onSave(input: String?) {
                    // The app bus is unregistered for the memo send and re-registered in both
                    // callbacks.
                    unRegisterAppBus()
                    showLoadingProgressDialog()
                    MultiViewSendMemoManager().startConfig(entity , input, object : OperationListener {
                        override fun onSuccess() {
                            dismissProgressDialog()
                            registerAppBus()
                            // The memo dialog is dismissed only on success, so after a failure it
                            // stays open for another try.
                            dialog.dismiss()
                            AlertTipDialog.getInstance().show(context, getString(R.string.success))
                        }

                        override fun onFail(code: String?, msg: String?) {
                            dismissProgressDialog()
                            registerAppBus()
                            AlertTipDialog.getInstance().show(context, msg)
                        }
                    })
                }
                override fun onLeftClick() {}
            })
        }
    }

    private fun clickMultiViewDisconnectFromWifi(it: DeviceEntity) {
        val intent = Intent(activity, MultiViewWifiConnectionActivity::class.java)
        intent.putExtra("ENTITY", it)
        // 170 is the request code that comes back with this screen's result.
        startActivityForResult(intent, 170)
    }

    private fun clickMultiViewConnect2Wifi(it: DeviceEntity) {
        val intent = Intent(activity, MultiViewWifiConfigActivity::class.java)
        intent.putExtra("ENTITY", it)
        // EDIT_PAGE is set only when the config screen is opened from here with request code 100.
        // The unconfigured path opens it without this flag.
        intent.putExtra("EDIT_PAGE", true)
        startActivityForResult(intent, 100)
    }

    private fun multiviewLinkItems() {
        val disposable = DeviceRepository.getInstance().allObservable
            .compose(RxGenericHelper.subIoObMain())
            .subscribe { list ->
                var num=0
                list.forEach {
                    if (PopType.REMOTE == PopType.getByName(it.hardwareName)) {
                        num++
                    }
                }
                if (num<=1){
                    val dialog = ConfirmDialog(App.get().mActivity)
                    dialog.show()
                    dialog.setCancelable(false)
                    dialog.setConfirmTitle(App.get().mActivity.getString(R.string.multiviewO))
                    dialog.setCancelEnabled(false)
                    dialog.setOk(App.get().mActivity.getString(R.string.accept))
                    dialog.setOkListener { dialog.dismiss() }
                }else{
                    // Same rule as multiviewDisplaySetting: the link screen opens only when more
                    // than one REMOTE device exists.
                    extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).setTag("schedule select device").start(SyncLinkedItemActivity.newInstance(deviceEditUiBean.deviceEntity))
                }
            }

        addDispose(disposable)
    }

    fun showOrHideSocket1() {
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket1SubRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket1SubRoot).visibility = View.GONE
            // Unlike the MultiView panels, the socket panels show a down arrow when collapsed and
            // an up arrow when expanded.
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1ArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket1SubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1ArrowIv).setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
        }
    }

    fun showOrHideSocket2() {
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket2SubRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket2SubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2ArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket2SubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2ArrowIv).setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
        }
    }

    fun VertivalSocketDelayClick() {
        normalClick(Vertival_Socket_DELAY)
    }

    fun verticalSocketLockClick() {
        // A lock can only be toggled while the socket is off; this handler checks the left power
        // flag and flips the left lock flag.
        if (deviceEditUiBean.deviceEntity.isPowerpointLeftPowerOnOff) {
            ToastUtils.showToast(R.string.close_socket_please)
            return
        }
        deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff = !deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff
        var `val` = 0
        if (deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv).setImageResource(R.drawable.switch_on)
            `val` = 1
        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv).setImageResource(R.drawable.switch_off)
            `val` = 0
        }
        // Byte 3 carries the new lock state, 1 for locked and 0 for unlocked; the remaining bytes
        // are zero padding to ten bytes.
        val bs = byteArrayOf(0xEA.toByte(), 'A'.toByte(), 1.toByte(), `val`.toByte(), 0, 0, 0, 0, 0, 0)
        DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, bs, false)
        // The toggled lock state is persisted after the mesh send; the result is not checked, only
        // the subscription is kept for disposal.
        val disposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe {
                }
        addDispose(disposable)
    }

    fun delayRootClick() {
        normalClick(NORMAL_DELAY)
    }

    fun socket2DelayClick() {
        normalClick(RIGHT_DELAY)
    }

    fun socket1DelayClick() {
        normalClick(LEFT_DELAY)
    }

    /**
     * The visibility of the sub root decides the direction of the toggle, and the arrow icon is
     * switched to match it.
     */
    fun showOrHideSocket() {
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.verticalSocketSubRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.verticalSocketSubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.verticalSocketSubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketArrowIv).setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
        }
    }

    fun socket1LockClick() {
        if (deviceEditUiBean.deviceEntity.isPowerpointLeftPowerOnOff) {
            ToastUtils.showToast(R.string.close_socket_please)
            return
        }
        deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff = !deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff
        var `val` = 0
        if (deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv).setImageResource(R.drawable.switch_on)
            `val` = 1
        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv).setImageResource(R.drawable.switch_off)
            `val` = 0
        }

        val disposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe {
                }
        addDispose(disposable)
        // When online with a gateway but no device is found for this node id, no lock command is
        // sent by either path, though the local state and database are already updated.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
            if (bean != null) {
                // The gateway payload is the channel byte then the lock value; this socket uses
                // channel 2, while socket2LockClick uses channel 1.
                val json = BinaryUtils.bytesToHexString(byteArrayOf(2.toByte(), `val`.toByte()))
                val map = KxDevice.getCommandsByDps(bean.productId, "104", json)
                NortazoManager.getInstance(context).publishDpsByDevice(bean.devId, map, object : DeviceCallBack() {
                    override fun onError(error: String) {
                        ToastUtils.showToast(error)
                    }

                    override fun onSuccess() {
                    }
                })
            }
        } else {
            val bs = byteArrayOf(0xEA.toByte(), 'A'.toByte(), 2.toByte(), `val`.toByte(), 0, 0, 0, 0, 0, 0)
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, bs, false)
        }
    }

    fun socket2LockClick() {
        // Same rule as the left socket: the right lock cannot change while the right socket is
        // powered.
        if (deviceEditUiBean.deviceEntity.isPowerpointRightPowerOnOff) {
            ToastUtils.showToast(R.string.close_socket_please)
            return
        }
        deviceEditUiBean.deviceEntity.isPowerpointRightLockOnOff = !deviceEditUiBean.deviceEntity.isPowerpointRightLockOnOff
        var `val` = 0
        if (deviceEditUiBean.deviceEntity.isPowerpointRightLockOnOff) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv).setImageResource(R.drawable.switch_on)
            `val` = 1
        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv).setImageResource(R.drawable.switch_off)
            `val` = 0
        }
        val disposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe {
                }
        addDispose(disposable)

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
            if (bean != null) {
                val json = BinaryUtils.bytesToHexString(byteArrayOf(1.toByte(), `val`.toByte()))
                val map = KxDevice.getCommandsByDps(bean.productId, "104", json)
                NortazoManager.getInstance(context).publishDpsByDevice(bean.devId, map, object : DeviceCallBack() {
                    override fun onError(error: String) {
                        ToastUtils.showToast(error)
                    }

                    override fun onSuccess() {
                    }
                })
            }
        } else {
            val bs = byteArrayOf(0xEA.toByte(), 'A'.toByte(), 1.toByte(), `val`.toByte(), 0, 0, 0, 0, 0, 0)
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, bs, false)
        }
    }

    fun socket1NameClick() {
        val dialog = EditTextDialog(activity)
        dialog.show()
        dialog.setOkListener { s ->
            deviceEditUiBean.deviceEntity.powerpointLeftName = s
            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socketLeftTv).text = s
        }
    }

    fun socket2NameClick() {
        val dialog = EditTextDialog(activity)
        dialog.show()
        dialog.setOkListener { s ->
            deviceEditUiBean.deviceEntity.powerpointRightName = s
            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socketRightTv).text = s
        }
    }

    private fun showEnableBleDialog() {
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            val dialog = RequestEnableBleDialog()
            dialog.show(context)
        }
    }

    fun datlightConfigClick() {
        // Without Bluetooth nothing else runs; the enable dialog is shown and the pop is never
        // opened.
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            val dialog = RequestEnableBleDialog()
            dialog.show(context)
            return
        }
        //设为完全关, 再从云端读数据， 用云端的 相当于最新的
        if (deviceEditUiBean.deviceEntity.power != 0) {
            PowerModel.setState(deviceEditUiBean.deviceEntity.hardwareId, PowerState.OFF, false)
        }
        // The cloud reading replaces the stored level before the pop is built, so the pop opens on
        // the gateway's latest value when one exists.
        if (NortazoManager.isHaveGateway) {
            val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
            if (bean != null) {
                val localNavData = NortazoDataUtil.getInstance().mapAllResult.get(bean.nodeId)
                if (localNavData != null) {
                    val value = localNavData["104"]
                    if (value != null) {
                        val hex = value.toString()
                        // Only values longer than one byte's worth of hex are parsed, so a short
                        // or single-byte reading leaves the stored daylightSensorLevel unchanged.
                        if (hex.length > 2) {
                            val bytes = BinaryUtils.hexStringToBytes(hex)
                            bytes?.let {
                                // The level is the second byte of the hex stored for dps "104",
                                // masked to stay unsigned; a byte of -56 (0xC8) becomes 200 rather
                                // than -56.
                                val dayLightValue = bytes[1].toInt().and(0xff)

                                (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).daylightSensorLevel = dayLightValue
                            }
                        }
                    }
                }
            }
        }


        dayLightSensorConfigBottomUiBean = DayLightSensorConfigBottomUiBean()
        // The pop and onDayLightSensorSb share this bean, so the slider level is read back from
        // realValue rather than from the callback argument.
        dayLightSensorConfigBottomUiBean.realValue = (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).daylightSensorLevel
        val context = view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.daylightConfigRoot).context
        val pop = DaylightSensorConfigBottomPop(context, dayLightSensorConfigBottomUiBean)
        // Closing the pop restores full window alpha and, if the entity still records power as on,
        // turns the light back on, undoing the switch-off done when the pop opened.
        pop.setOnDismissListener {
            val attributes = activity!!.window.attributes
            attributes.alpha = 1f
            activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            activity!!.window.attributes = attributes
            if (deviceEditUiBean.deviceEntity.power != 0) {

                // Power-on goes through the gateway only when online with a gateway; the earlier
                // switch-off always went over the mesh with PowerModel.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
                    if (bean != null) {
                        val map = KxDevice.getCommandsByDps(bean.productId, "1", true)
                        NortazoManager.getInstance(this@DeviceEditFragment.context).publishDpsByDevice(bean.devId, map, object : DeviceCallBack() {
                            override fun onError(error: String) {
                                ToastUtils.showToast(error)

                            }

                            override fun onSuccess() {

                            }
                        })
                    }
                } else {
                    PowerModel.setState(deviceEditUiBean.deviceEntity.hardwareId, PowerState.ON, false)
                }
            }

        }
        pop.setDayLightSensorConfigBottomListener(object : DaylightSensorConfigBottomPop.DayLightSensorConfigBottomListener {
            override fun onDayLightSensorLeftListener() {
            }

            // Window dimming is restored before the start command is sent, so the screen is no
            // longer faded while the sensor is configured.
            override fun onDayLightSensorConfigStartSetting() {
                val attributes = activity?.window?.attributes
                attributes?.let {
                    attributes.alpha = 1f
                }

                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                activity?.window?.attributes = attributes


                // Frame layout is four fixed bytes then dst_address little-endian; for address
                // 0x1234 the last two bytes are 0x34, 0x12.
                val bs = byteArrayOf(0x76.toByte(), 0x04.toByte(), 0.toByte(), 0x01, (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address.and(0xFF).toByte(), (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address.shr(8).and(0xFF).toByte())
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
                    if (bean != null) {
                        // The gateway path sends only bytes 3 to 5 of the mesh frame, e.g.
                        // "013412" for address 0x1234; the first three bytes go only over the
                        // direct mesh path.
                        val map = KxDevice.getCommandsByDps(bean.productId, "105", BinaryUtils.bytesToHexString(byteArrayOf(bs[3], bs[4], bs[5])))
                        NortazoManager.getInstance(this@DeviceEditFragment.context).publishDpsByDevice(bean.devId, map, object : DeviceCallBack() {
                            override fun onError(error: String) {
                                ToastUtils.showToast(error)
                            }

                            override fun onSuccess() {
                            }
                        })
                    }
                } else {
                    DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, bs, false)
                }
            }

            override fun onDayLightSensorSb(realValue: Int) {
                // The send runs on an io thread and the subscription is handed to addDispose like
                // the other subscriptions in this fragment.
                var disposable = Observable.just("sub thread").subscribeOn(Schedulers.io()).subscribe {
                    // The level comes from the bottom bean, a level of 0 is sent as 1
                    var realValue = dayLightSensorConfigBottomUiBean.realValue
                    if (realValue == 0) {
                        realValue = 1
                    }
                    // The payload is the destination address low byte first, then the level as two
                    // hex digits; address 0x1234 with level 50 gives "3412" + "32" = "341232".
                    val s = BinaryUtils.bytesToHexString(byteArrayOf((deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address.and(0xFF).toByte(), (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address.shr(8).and(0xff).toByte())).uppercase() + String.format("%02x", realValue).uppercase()
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
                        if (bean != null) {
                            val commandsByDps = KxDevice.getCommandsByDps(bean.productId, "104", s)
                            NortazoManager.getInstance(this@DeviceEditFragment.context).publishDpsByDevice(bean.devId, commandsByDps, object : DeviceCallBack() {
                                override fun onError(error: String) {
                                    ToastUtils.showToast(error)

                                }

                                override fun onSuccess() {

                                }
                            })
                        }
                    } else {
                        LightModel.setLevel((deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address, realValue, false)
                    }


                }

                addDispose(disposable)
            }
        })


    }

    fun getTimeRespose(event: MeshResponseEvent) {
        val idSrc = event.data.getInt("DeviceIdSrc")
        val byteArray = event.data.getByteArray("DatagramOctets")
        // Only responses from this device's hardwareId are considered, and only frames starting
        // with 0xA1 0x06 are logged.
        if (deviceEditUiBean.deviceEntity != null && idSrc == deviceEditUiBean.deviceEntity.hardwareId) {
            if (byteArray != null && byteArray[0] == 0xA1.toByte() && byteArray[1] == 0x06.toByte()) {
                Log.e(TAG, "收到的时间为： " + BinaryUtils.bytesToHexString(byteArray))
            }
        }
    }

    fun daylightSensorRespose(event: MeshResponseEvent) {
        val id=event.data.getInt("DeviceIdSrc")
        val datagramOctets = event.data.getByteArray("DatagramOctets")

        // Every mesh response reaches this listener, so replies from other devices and replies
        // without a payload are ignored.
        if(deviceEditUiBean.deviceEntity==null || id!=deviceEditUiBean.deviceEntity.hardwareId || datagramOctets==null){
            return;
        }

        // Bytes 0 to 2 identify the daylight-level reply. Byte 3 equal to 0x01 means success, and
        // any other value is reported as a failure.
        if(datagramOctets[0].toInt() == 0x76 && datagramOctets[1].toInt() == 0x02 && datagramOctets[2].toInt() == 0x01){
            if(datagramOctets[3].toInt() == 0x01){
                val mulBindMsg = deviceEditUiBean.deviceEntity.mulBindMsg

                // The local power flag is set to on to match the PowerState.ON sent after the
                // save.
                deviceEditUiBean.deviceEntity.power = 1
                mulBindMsg[0].daylightSensorLevel = dayLightSensorConfigBottomUiBean.realValue
                val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe{
                    // Level 0 to 255 is shown as a rounded percent. For example, 128 * 100 / 255 =
                    // 50.2, shown as "50%".
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.daylightConfigTv).setText(Math.round(mulBindMsg[0].daylightSensorLevel*100.00*1.00/255).toString()+"%")
                    PowerModel.setState(deviceEditUiBean.deviceEntity.hardwareId, PowerState.ON, false)
                    PropertyUploadManager().startUpload(deviceEditUiBean.deviceEntity)
                    ToastUtils.showToast(R.string.set_success);
                }
                addDispose(disposable)
            }else{
                ToastUtils.showToast(R.string.set_fail_2);
            }
        }
    }

    fun pirRespose(event: MeshResponseEvent) {
        val id=event.data.getInt("DeviceIdSrc")
        val datagramOctets = event.data.getByteArray("DatagramOctets")

        if(deviceEditUiBean.deviceEntity==null || id!=deviceEditUiBean.deviceEntity.hardwareId || datagramOctets==null){
            return;
        }
        // 0xEB is above 0x7F, so it is compared as the signed byte value -21. A plain 0xEB literal
        // would never match.
        if(datagramOctets[0].toInt() == 0xEB.toByte().toInt() && datagramOctets[1].toInt() == 0x50
            && datagramOctets[2].toInt() == 0x02 && datagramOctets[3].toInt() == 0x01){
            isPirEnable = if(datagramOctets[4].toInt() == 0x01) true else false
            showPirEnableBtn()

        }
    }

    /**
     * Responses may arrive off the UI thread, so the switch image is set through runOnUiThread. If
     * there is no activity, nothing is updated.
     */
    private fun showPirEnableBtn() {
        activity?.let {
            it.runOnUiThread(Runnable { // stuff that updates ui
                if (isPirEnable) {
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.pirEnableIv).setImageResource(R.drawable.switch_on)
                } else {
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.pirEnableIv).setImageResource(R.drawable.switch_off)

                }
            })
        }
    }

    /**
     * Each click flips between expanded (arrow up) and collapsed (arrow down).
     */
    private fun pirLinkToRootClick() {
        isPirLinkToShow = !isPirLinkToShow

        if(isPirLinkToShow){
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.pirLinkToSubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.pirLinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
        }else{
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.pirLinkToSubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.pirLinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    private fun touchPanelLinkToRootClick() {
        isTouchPanelLinkToShow = !isTouchPanelLinkToShow

        if(isTouchPanelLinkToShow){
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchLinkToSubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.touchLinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
        }else{
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchLinkToSubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.touchLinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    private fun r5sbhLinkToRootClick() {
        isR5sbhLinkToShow = !isR5sbhLinkToShow

        if(isR5sbhLinkToShow){
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhLinkToSubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.r5sbhToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
        }else{
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhLinkToSubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.r5sbhToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    fun getBatteryBalancePop(): BatteryBalancePop? {
        return batteryBalancePop
    }

    fun setBatteryBalancePop(batteryBalancePop: BatteryBalancePop?) {
        this.batteryBalancePop = batteryBalancePop
    }

    fun getBatteryBalanceBean(): BatteryBalanceBean? {
        return batteryBalanceBean
    }

    fun setBatteryBalanceBean(batteryBalanceBean: BatteryBalanceBean?) {
        this.batteryBalanceBean = batteryBalanceBean
    }

    fun getGetBatteryBalanceCount(): Int {
        return getBatteryBalanceCount
    }

    fun setGetBatteryBalanceCount(getBatteryBalanceCount: Int) {
        this.getBatteryBalanceCount = getBatteryBalanceCount
    }

    fun getListH(): ArrayList<Byte> {
        return listH
    }

    fun setListH(listH: ArrayList<Byte>) {
        this.listH = listH
    }

    fun getListL(): ArrayList<Byte> {
        return listL
    }

    fun setListL(listL: ArrayList<Byte>) {
        this.listL = listL
    }

    /**
     * The popup starts from the values stored on the device entity, and the listener starts a new
     * measurement.
     */
    private fun clickR5sbhCheckBatteryBalance() {
        batteryBalanceBean = BatteryBalanceBean()
        batteryBalanceBean?.batteryBalanceH = deviceEditUiBean.deviceEntity.batteryBalanceH
        batteryBalanceBean?.batteryBalanceL = deviceEditUiBean.deviceEntity.batteryBalanceL
        batteryBalanceBean?.checkDate = deviceEditUiBean.deviceEntity.checkBatteryBalanceDate
        batteryBalancePop=BatteryBalancePop(context,batteryBalanceBean)

        batteryBalancePop!!.setmListener {
            println("点击了")
            // The lists and counter are reset before the request is sent, so readings from an
            // earlier run are not mixed in.
            listH.clear()
            listL.clear()
            showClick6TapsDialog()
            getBatteryBalanceCount = 0
            DataModel.sendData(
                    deviceEditUiBean.deviceEntity.hardwareId,
                    byteArrayOf(0x72.toByte(), 0x02, 0x01, 0x00), false
            )
            // The handler message is posted 2000 ms after the request.
            handler.sendEmptyMessageDelayed(HANDLER_KEEP_GET_BATTERY_BALANCE, 2000)
        }
    }

    private fun processGetBatteryBalance(event: MeshResponseEvent) {
        val receivedOctets = event.data.getByteArray("DatagramOctets")

        if(receivedOctets!=null){
            // Byte is signed, so 0xB2 must go through toByte() to compare as -78. Byte 3 of the
            // reply is the low byte and byte 4 the high byte.
            if(receivedOctets[0].toInt() == 0xB2.toByte().toInt() && receivedOctets[1].toInt() == 0x03){
                println("getBatteryBalanceCount == $getBatteryBalanceCount")
                // Post-increment: replies seen while the count is 0 to 7 are stored, so up to
                // eight readings are kept. The next reply stops the timeout and triggers the
                // summary, and that reply is not added to the lists.
                if(getBatteryBalanceCount++ < 8){
                    listH.add(receivedOctets[4])
                    listL.add(receivedOctets[3])
                }else{
                    cancelTimeOut()
                    processMixValue(receivedOctets)

                }
            }
        }
    }

    /**
     * Picks the most frequent collected reading and saves it only if no reading was stored yet or
     * if it is lower than the stored one. The check date is refreshed and the database is updated
     * either way.
     */
    private fun processMixValue(receivedOctets: ByteArray?) {

        var textList = ArrayList<Int>()
        for(i in 0 until listH.size){
            // Low byte first, then high byte, padded with two zero bytes, the same order used for
            // the stored value below.
            val bytes= byteArrayOf(listL[i],listH[i],0x00,0x00)

            val value=BinaryUtils.byteArray2Int(bytes)
            Log.i("电压0 = ",value.toString())
            textList.add(value)
        }
        println("电压 int 集合长度 == " + textList.size)
        println("电压 listH 集合长度 == " + listH.size)
        // countLists[k] is how many times textList[k] occurs. For example, readings [300, 305,
        // 300, 310] give [2, 1, 2, 1].
        val countLists: ArrayList<Int> = ArrayList<Int>()
        for (i in textList) {
            var count = 0
            for (j in textList) {
                if (i == j) {
                    count++
                }
            }
            countLists.add(count)
        }
        println("电压 countLists 集合长度 == " + countLists.size)
        // 统计出出现次数最多的值
        var maxCount = 0
        var index = 0
        for (k in 0 until countLists.size) {
            // Strict ">" keeps the first index among ties, so [2, 1, 2, 1] selects index 0, value
            // 300.
            if (countLists[k] > maxCount) {
                maxCount = countLists[k]
                index = k
            }
        }
        // When nothing was collected, the reply that triggered this call is used as the only
        // reading.
        if(listH.size>0){
            // Both stored bytes being zero counts as "no stored reading", and the new value is
            // taken as is.
            if(deviceEditUiBean.deviceEntity.batteryBalanceH.toInt() == 0 && deviceEditUiBean.deviceEntity.batteryBalanceL.toInt() == 0){
                deviceEditUiBean.deviceEntity.batteryBalanceH = listH[index]
                deviceEditUiBean.deviceEntity.batteryBalanceL = listL[index]
            }else{
                val valueNew = BinaryUtils.byteArray2Int(byteArrayOf(listL[index],listH[index],0x00,0x00))
                val valueOld = BinaryUtils.byteArray2Int(byteArrayOf(deviceEditUiBean.deviceEntity.batteryBalanceL,deviceEditUiBean.deviceEntity.batteryBalanceH,0x00,0x00))
                // Only a lower reading replaces the stored one, so the stored value can only
                // decrease.
                if(valueNew<valueOld){
                    deviceEditUiBean.deviceEntity.batteryBalanceH = listH[index]
                    deviceEditUiBean.deviceEntity.batteryBalanceL = listL[index]
                }
            }
        }else{
            if(deviceEditUiBean.deviceEntity.batteryBalanceH.toInt() == 0 && deviceEditUiBean.deviceEntity.batteryBalanceL.toInt() == 0){//数据库原没有数据，可以取这一次
                if (receivedOctets != null) {
                    deviceEditUiBean.deviceEntity.batteryBalanceH = receivedOctets[4]
                    deviceEditUiBean.deviceEntity.batteryBalanceL = receivedOctets[3]
                }
            }else{//数据库颗粒有数据，需取更小的数值
                if (receivedOctets != null) {
                    val valueNew = BinaryUtils.byteArray2Int(byteArrayOf(receivedOctets[3],receivedOctets[4],0x00,0x00))
                    val valueOld = BinaryUtils.byteArray2Int(byteArrayOf(deviceEditUiBean.deviceEntity.batteryBalanceL,deviceEditUiBean.deviceEntity.batteryBalanceH,0x00,0x00))

                    if(valueNew<valueOld){
                        deviceEditUiBean.deviceEntity.batteryBalanceH = receivedOctets[4]
                        deviceEditUiBean.deviceEntity.batteryBalanceL = receivedOctets[3]
                    }
                }
            }
        }

        // Local time in the default locale. This string is what the popup shows as the check date.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date()
        val str = formatter.format(date)
        deviceEditUiBean.deviceEntity.checkBatteryBalanceDate = str
        batteryBalanceBean?.batteryBalanceH = deviceEditUiBean.deviceEntity.batteryBalanceH
        batteryBalanceBean?.batteryBalanceL = deviceEditUiBean.deviceEntity.batteryBalanceL
        batteryBalanceBean?.checkDate = deviceEditUiBean.deviceEntity.checkBatteryBalanceDate
        // The popup and dialog are updated only after the save completes, on the main thread.
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe {
                            batteryBalancePop?.setItemData(batteryBalanceBean)
                            batteryBalancePop?.updateByData()
                            click6TapsDialog?.dismiss()
                        })
    }

    fun getClick6TapsDialog(): ProgressTipDialog? {
        return click6TapsDialog
    }

    fun setClick6TapsDialog(click6TapsDialog: ProgressTipDialog?) {
        this.click6TapsDialog = click6TapsDialog
    }

    /**
     * Starts the 30-second timeout and opens a new prompt dialog on the UI thread.
     */
    fun showClick6TapsDialog() {
        activity?.let {
            it.runOnUiThread(Runnable { // stuff that updates ui
                startTimeOut()
                click6TapsDialog = ProgressTipDialog(it)
                click6TapsDialog?.let {
                    if (!it.isShowing) {
                        it.show()
                    }
                    it.setContentTv(R.string.please_click_rb02_6)
                }
            })
        }
    }

    fun getStart_request(): Disposable? {
        return start_request
    }

    fun setStart_request(start_request: Disposable?) {
        this.start_request = start_request
    }

    /**
     * onStartTimeOut runs on the main thread 30 seconds later unless this disposable is disposed
     * first. It is also held in compositeDisposable so clearing that cancels it.
     */
    private fun startTimeOut() {
        start_request = Observable.just("start requst")
            .subscribeOn(Schedulers.io())
            .delay(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                    s -> onStartTimeOut(this, s)
            }
        compositeDisposable.add(start_request!!)
    }

    private fun cancelTimeOut() {
        if (start_request != null) {
            if (!start_request!!.isDisposed) {
                start_request!!.dispose()
            }
        }
        handler.removeMessages(HANDLER_KEEP_GET_BATTERY_BALANCE)
    }

    /**
     * pir 使能切换
     */
    private fun pirEnableIvClick() {
        isPirEnable = !isPirEnable;
        showPirEnableBtn()

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            var kxDeviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)];
            if (null != kxDeviceBean) {

                var publishDps = KxDevice.getCommandsByDps(kxDeviceBean.productId, "105", isPirEnable)
                NortazoManager.getInstance(context).publishDpsByDevice(kxDeviceBean.devId, publishDps, PirEnableIvClickCallback() as au.com.nortazo.www.device.usercallback.DeviceCallBack)

            }
        } else {
            if (isPirEnable) {
                DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, byteArrayOf(), false)
            } else {
                DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, byteArrayOf(), false)
            }
        }


    }

    /**
     * 获取干接点状态
     */
    fun getDryContactState() {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            var kxDeviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)];
            if (null != kxDeviceBean) {
                var publishDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEditUiBean?.deviceEntity?.hardwareName), "104", "")
                NortazoManager.getInstance(context).publishDpsByDevice(kxDeviceBean.devId, publishDps, GetDryContactStateCallback())

            }
        }
    }

    /**
     * 干接点点击
     */
    private fun dryContactClick() {
        dryContactBottomUiBean = DryContactBottomUiBean()
        var deviceBean = deviceEditUiBean.deviceEntity

        dryContactBottomUiBean?.name = deviceBean.name
        var map = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEditUiBean.deviceEntity.icon)
        dryContactBottomUiBean?.imageResOn = map.onResId
        dryContactBottomUiBean?.currentState = deviceBean.dryType
        dryContactBottomUiBean?.currentIcon = deviceBean.icon
        dryContactBottomUiBean?.modelId = deviceBean.hardwareId


        dryContactPop = DryContactPop(activity, dryContactBottomUiBean)
        if (deviceBean.power == 0) {
            dryContactPop?.showCurrentState(false)
        } else
            dryContactPop?.showCurrentState(true)
        dryContactPop?.isAddTimer(currentDeviceIsAddTimer)
        getDryContactState()
        dryContactPop?.setEditEnabled(false)
        dryContactPop?.setListener(object : DryContactPop.Listener {
            override fun onDryStartSetting() {

            }

            override fun onPowerClick(isOn: Boolean) {


                dryContactBottomUiBean?.let { it ->

                    var isOn = if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        it.currentState != 0 || it.isPowerOn
                    } else {
                        if (it.currentState == 0) {
                            if (it.isPowerOn) {
                                PowerModel.setState(deviceBean.hardwareId, PowerState.ON, false)
                            } else {
                                PowerModel.setState(deviceBean.hardwareId, PowerState.OFF, false)
                            }
                        } else {
                            PowerModel.setState(deviceBean.hardwareId, PowerState.ON, false)
                        }
                        return
                    }


                    var kxDeviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceBean.did)];
                    if (null != kxDeviceBean) {
                        if (NortazoManager.isHaveGateway) {

                            var publishDps = KxDevice.getCommandsByDps(kxDeviceBean.productId, "1", isOn)
                            NortazoManager.getInstance(context).publishDpsByDevice(kxDeviceBean.devId, publishDps, DryContactPowerCallBack() as au.com.nortazo.www.device.usercallback.DeviceCallBack)

                        }
                    }


                }


            }

            override fun onConfirmClick(itemData: DryContactBottomUiBean) {

                dryContactBottomUiBean?.let { it ->

                    if (currentDeviceIsAddTimer) {
                        configDryContactTypePop()
                    } else {
                        if (!StringUtils.isEmpty(it.currentIcon)) {
                            deviceBean.icon = it.currentIcon
                            val deviceUiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceBean.icon)
                            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceIconSelectTv).text = deviceUiMapWithEmptyCheck.selectedNameStr
                            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(deviceUiMapWithEmptyCheck.onResId)
                        }

                        //发送控制指令
                        val data = byteArrayOf(0xEA.toByte(), 0x72.toByte(), it.currentState.toByte())
                        DataModel.sendData(deviceBean.hardwareId, data, false)

                        DeviceRepository.getInstance().update(deviceBean)
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                    }

                    deviceBean.dryType = it.currentState
                    if (!StringUtils.isEmpty(it.currentIcon)) {
                        deviceBean.icon = it.currentIcon
                        val deviceUiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceBean.icon)
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceIconSelectTv).text = deviceUiMapWithEmptyCheck.selectedNameStr
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(deviceUiMapWithEmptyCheck.onResId)
                    }
                    DeviceRepository.getInstance().update(deviceBean)
                            .subscribeOn(Schedulers.io())
                            .subscribe()

                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        showLoadingProgressDialog()
                        var kxDeviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceBean.did)];
                        if (null != kxDeviceBean) {
                            var s1 = String.format("", it.currentState).toUpperCase()
                            var publishDps = KxDevice.getCommandsByDps(kxDeviceBean.productId, "105", s1)
                            NortazoManager.getInstance(context).publishDpsByDevice(kxDeviceBean.devId, publishDps, DryContactConfirmCallBack(this@DeviceEditFragment, deviceBean))

                        } else {
                            dismissProgressDialog()
                        }
                        return
                    } else {
                        dismissProgressDialog()
                        val data = byteArrayOf(0xEA.toByte(), 0x72.toByte(), it.currentState.toByte())
                        DataModel.sendData(deviceBean.hardwareId, data, false)
                    }


                }


            }
        })
    }

    /**
     * 窗帘 步进
     */
    fun onCurtainStep() {
        val data = byteArrayOf()
        DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, data, true)
        curtainAction
                .startTimeOut(deviceEditUiBean.deviceEntity, data)
    }

    private fun curtainRootClick() {
        curtainBottomUiBean = CurtainBottomUiBean()
        val uiBean = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEditUiBean.deviceEntity.icon)
        curtainBottomUiBean?.imageResOn = uiBean.onResId
        curtainBottomUiBean?.name = deviceEditUiBean.deviceEntity.name
        curtainBottomUiBean?.isPauseCanClick = true
        curtainBottomUiBean?.modelId = deviceEditUiBean.deviceEntity.hardwareId
        curtainBottomUiBean?.deviceEntity = deviceEditUiBean.deviceEntity
        isAllowDelete = true
        this.curtainPopWithProcessLogin = CurtainPopWithProcessLogic(context, curtainBottomUiBean, true)
    }

    private fun showCurtainCalibrationDesDialog() {
        val confirmDialog = ConfirmDialog(context)
        confirmDialog.show()
        confirmDialog.setConfirmTitle(R.string.dialog_title_curtain_calibration_des)
        confirmDialog.setOk(R.string.dialog_action_continue)
        confirmDialog.setCancel(R.string.dialog_action_go_back)
        confirmDialog.setOkListener { onShowCurtainCalibrationDesConfirm(this@DeviceEditFragment) }
    }

    /**
     * 能耗监控
     */
    private fun energyUsage() {
        var findDeviceByDid = deviceEditUiBean.deviceEntity;
        mStartFragment(DeviceEnergyUsageFragment.newInstance(1, findDeviceByDid), "");
    }

    /**
     * 能耗告警
     */
    private fun energyAlert() {
        mStartFragment(DeviceEnergyAlertFragment.newInstance(deviceEntity = deviceEditUiBean.deviceEntity), "");
    }

    /**
     * Dispatches a parsed mesh response by its type. Every branch that reads the device id
     * compares it with the edited device first.
     */
    private fun totalResponse(event: MeshResponseEvent) {
        val data = EventResponse.parseEvent(event)
        if (data is DryContactResponse) {
            // Responses from other devices are ignored. The state is mirrored into the bottom
            // sheet and the stored dry type.
            if (data.deviceId == deviceEditUiBean.deviceEntity.hardwareId) {
                dryContactBottomUiBean?.apply {
                    currentState=data.state
                }
                activity?.runOnUiThread(Runnable {
                    Log.e("干接点", "模式5：${dryContactBottomUiBean?.currentState}")
                })
                deviceEditUiBean.deviceEntity.setDryType(data.state)
                DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity).subscribeOn(
                    Schedulers.io()
                ).subscribe()
            }
        } else if (data is RemoteKeyModeResponse) {
            //遥控器检测Mode状态获取
            remoteKeyModeResponse(data)
        } else if (data is DaliResponse) {
            if (data.deviceId == deviceEditUiBean.deviceEntity.hardwareId) {
                // 255 has to be checked before the ">= 80" branch, since it would match that too.
                // It selects entry 0 with no number and clears the scene binding.
                if (data.state == 255) {
                    for (item in daliDimmerBeans) {
                        item.isSelected = false
                        item.rightName = ""
                    }
                    // daliDimmerBeans must already hold at least four entries, or indexing 0 to 3
                    // throws.
                    daliDimmerBeans[0].isSelected = true
                    deviceEditUiBean.deviceEntity.setDaliBindScene(false)
                } else if (data.state >= 80) {
                    for (item in daliDimmerBeans) {
                        item.isSelected = false
                        item.rightName = ""
                    }
                    // States 80 and up select entry 3 and show the offset from 80 (83 shows "3").
                    // This is the only range that marks the device as bound to a scene.
                    daliDimmerBeans[3].isSelected = true
                    daliDimmerBeans[3].rightName = (data.state - 80).toString()
                    deviceEditUiBean.deviceEntity.setDaliBindScene(true)
                } else if (data.state >= 64) {
                    for (item in daliDimmerBeans) {
                        item.isSelected = false
                        item.rightName = ""
                    }
                    // States 64 to 79 select entry 2 and show the offset from 64 (70 shows "6").
                    daliDimmerBeans[2].isSelected = true
                    daliDimmerBeans[2].rightName = (data.state - 64).toString()
                    deviceEditUiBean.deviceEntity.setDaliBindScene(false)
                } else if (data.state >= 0) {
                    for (item in daliDimmerBeans) {
                        item.isSelected = false
                        item.rightName = ""
                    }
                    // States 0 to 63 select entry 1 and show the raw value. A negative state
                    // matches no branch: the list is left as is, but the scene flag is still
                    // written and the list refreshed.
                    daliDimmerBeans[1].isSelected = true
                    daliDimmerBeans[1].rightName = data.state.toString()
                    deviceEditUiBean.deviceEntity.setDaliBindScene(false)
                }
                addDispose(
                    DeviceRepository.getInstance()
                        .updateIsDaliScene(
                            deviceEditUiBean.deviceEntity.hardwareId,
                            deviceEditUiBean.deviceEntity.isDaliBindScene
                        )
                        .subscribeOn(
                            Schedulers.io()
                        ).subscribe()
                )
                updateDaliItem()
            }
        } else if (data is EnergyAlertFuntionResponse) {
            // The alert row is only ever shown here, for a socket switch reporting state 1.
            // Nothing in this method hides it again.
            if (ProductType.SOCKET_SWITCH == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName) && data.state == 1) {
                activity?.runOnUiThread {
                    view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.switchSocketEnergyAlertRoot).visibility = View.VISIBLE
                }
            }
        } else if (data is SwitchLevelResponse) {
            if (ProductType.PPT == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)) {
                switchLevelResponse(data)
            }
        } else if (data is LockStateResponse) {
            // Lock reports are only applied to powerpoints and vertical sockets.
            if (ProductType.PPT == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName) || ProductType.VERTICAL_SOCKET == ProductType.getByName(
                    deviceEditUiBean.deviceEntity.hardwareName
                )
            ) {
                lockStateResponse(data)
            }
        }
    }

    private fun lockStateResponse(data: LockStateResponse) {
        if (deviceEditUiBean.deviceEntity.hardwareId == data.deviceId) {
            val channel1 = data.channel1
            val channel2 = data.channel2
            // A vertical socket reports its single lock on channel1 and keeps it in the "left"
            // fields.
            if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)) {
                if (channel1 == 1) {
                    deviceEditUiBean.deviceEntity.setPowerpointLeftPowerOnOff(false)
                    deviceEditUiBean.deviceEntity.setPowerpointLeftLockOnOff(true)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv)
                            .setImageResource(R.drawable.switch_on)
                    }
                } else {
                    deviceEditUiBean.deviceEntity.setPowerpointLeftLockOnOff(false)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv)
                            .setImageResource(R.drawable.switch_off)
                    }
                }
            } else {
                // On a powerpoint, channel1 is the right outlet and channel2 the left. Locking an
                // outlet also marks its power off. Unlocking leaves power unchanged.
                if (channel1 == 1) {
                    deviceEditUiBean.deviceEntity.setPowerpointRightPowerOnOff(false)
                    deviceEditUiBean.deviceEntity.setPowerpointRightLockOnOff(true)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv)
                            .setImageResource(R.drawable.switch_on)
                    }
                } else {
                    deviceEditUiBean.deviceEntity.setPowerpointRightLockOnOff(false)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv)
                            .setImageResource(R.drawable.switch_off)
                    }
                }
                if (channel2 == 1) {
                    deviceEditUiBean.deviceEntity.setPowerpointLeftPowerOnOff(false)
                    deviceEditUiBean.deviceEntity.setPowerpointLeftLockOnOff(true)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv)
                            .setImageResource(R.drawable.switch_on)
                    }
                } else {
                    deviceEditUiBean.deviceEntity.setPowerpointLeftLockOnOff(false)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv)
                            .setImageResource(R.drawable.switch_off)
                    }
                }
            }
            DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity).subscribeOn(
                Schedulers.io()
            ).subscribe()
        }
    }

    private fun switchLevelResponse(data: SwitchLevelResponse) {
        if (deviceEditUiBean.deviceEntity.hardwareId == data.deviceId) {
            // The bottom sheet state is built from the stored entity on the first level report and
            // only patched afterwards.
            if (powerpointBottomUiBean == null) {
                powerpointBottomUiBean = PowerpointBottomUiBean()
                powerpointBottomUiBean?.modelId = deviceEditUiBean.deviceEntity.hardwareId
                val deviceUiBean =
                    DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEditUiBean.deviceEntity.icon)
                powerpointBottomUiBean?.imageResOn = deviceUiBean.onResId
                powerpointBottomUiBean?.name = deviceEditUiBean.deviceEntity.name
                powerpointBottomUiBean?.isLeftVisiable = false
                powerpointBottomUiBean?.isNeedShowLockUi = true
                powerpointBottomUiBean?.leftLockOn =
                    deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff
                powerpointBottomUiBean?.leftPowerOn =
                    deviceEditUiBean.deviceEntity.isPowerpointLeftPowerOnOff
                powerpointBottomUiBean?.rightLockOn =
                    deviceEditUiBean.deviceEntity.isPowerpointRightLockOnOff
                powerpointBottomUiBean?.rightPowerOn =
                    deviceEditUiBean.deviceEntity.isPowerpointRightPowerOnOff
            }
            val state = data.state
            // Channel 1 maps to the right outlet and channel 2 to the left. States other than 0
            // and 1 change nothing, but the entity is still saved.
            if (data.channel == 1) {
                if (data.state == 1) {//on
                    deviceEditUiBean.deviceEntity.setPowerpointRightPowerOnOff(true)
                    powerpointBottomUiBean?.rightPowerOn = true
                } else if (data.state == 0) {//off
                    deviceEditUiBean.deviceEntity.setPowerpointRightPowerOnOff(false)
                    powerpointBottomUiBean?.rightPowerOn = false
                }
            } else if (data.channel == 2) {
                if (data.state == 1) {//on
                    deviceEditUiBean.deviceEntity.setPowerpointLeftPowerOnOff(true)
                    powerpointBottomUiBean?.leftPowerOn = true
                } else if (data.state == 0) {//off
                    deviceEditUiBean.deviceEntity.setPowerpointLeftPowerOnOff(false)
                    powerpointBottomUiBean?.leftPowerOn = false
                }
            }
            DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity).subscribeOn(
                Schedulers.io()
            ).subscribe()
        }
    }

    /**
     * fun控制消息
     */
    private fun funControlResponse(event: MeshResponseEvent) {
        val dest = event.data.getInt("DeviceIdSrc")
        val datagramOctets =
            event.data.getByteArray("DatagramOctets")
        // The sender id comes from the event bundle and must match this device before the payload
        // is read.
        if (deviceEditUiBean.deviceEntity != null && dest == deviceEditUiBean.deviceEntity.hardwareId) {
            if (datagramOctets != null && datagramOctets.size > 3) {
                // Only frames that start with 0x7B 0x02 are handled. The size check above
                // guarantees that index 3 exists.
                if (datagramOctets[0].toInt() == 0x7B && datagramOctets[1].toInt() == 0x02) {//fun
                    val fetureMode = view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                    // If the layout has no fanLightIv, nothing is recorded or saved for this
                    // frame.
                    if (fetureMode != null) {
                        val featureOctet = datagramOctets[3].toInt()
                        // Reads bit 1 of the fourth byte; 0x06 gives (6 shr 1) and 1 = 1, meaning
                        // the lamp is enabled. The infix calls run left to right, so the shift
                        // happens before the mask.
                        val emergen = (featureOctet shr 1 and 1).toByte()
                        Log.e("isAllowEnabled", "isAllowEnabled:$isAllowEnabled")
                        if (emergen.toInt() == 1) {
                            //开着的
                            if (isAllowEnabled) {
                                activity?.runOnUiThread {
                                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                                        .setImageResource(R.drawable.switch_on)
                                }
                            }
                            deviceEditUiBean.deviceEntity.setLampIsEnabled(true)
                        } else {
                            //关着的
                            if (isAllowEnabled) {
                                activity?.runOnUiThread {
                                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                                        .setImageResource(R.drawable.switch_off)
                                }
                            }
                            // Disabling the lamp also forces its switch off. Enabling leaves the
                            // switch as it was.
                            deviceEditUiBean.deviceEntity.setLampIsEnabled(false)
                            deviceEditUiBean.deviceEntity.setLampSwitch(false)
                        }
                        addDispose(
                            DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                                .compose(
                                    RxGenericHelper.subIoObMain()
                                ).subscribe(Consumer { })
                        )
                    }
                }
            }
        }
    }

    /**
     * 干接点监测
     */
    private fun dryContactMsg(event: MeshResponseEvent) {
        val dest = event.data.getInt("DeviceIdSrc")
        if (deviceEditUiBean.deviceEntity != null && dest == deviceEditUiBean.deviceEntity.hardwareId) {

            //干接点
            if (ProductType.DRY_CONTACT == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)) {
                val data = EventResponse.parseEvent(event)
                if (data != null) {
                    if (data is SwitchLevelResponse) {
                        val channelType = data.channel
                        // A dry contact reports only on channel 1. Other channels are ignored.
                        if (channelType == 1) {//干接点用channel
                            // The right power flag is true only for state 1, while the popup
                            // treats any nonzero state as on. setPower keeps the raw value.
                            deviceEditUiBean.deviceEntity.setPowerpointRightPowerOnOff(if (data.state == 1) true else false)
                            deviceEditUiBean.deviceEntity.setPower(data.state)
                            activity?.runOnUiThread(Runnable {
                                data?.apply {
                                    if (this.state.toInt()==0)
                                    {
                                        Log.e("干接点", "模式3：${this.state.toString()}")
                                        dryContactPop?.showCurrentState(false)
                                    }else
                                    {
                                        Log.e("干接点", "模式4：${this.state.toString()}")
                                        dryContactPop?.showCurrentState(true)
                                    }
                                }
                            })
                            addDispose(
                                DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                                    .compose(
                                        RxGenericHelper.subIoObMain()
                                    ).subscribe(Consumer { })
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 温湿度选择结果
     */
    private fun temperatureSelectMsg(event: MeshResponseEvent) {
        val dest = event.data.getInt("DeviceIdSrc")
        if (deviceEditUiBean.deviceEntity != null && dest == deviceEditUiBean.deviceEntity.hardwareId) {

            if (ProductType.TEMPERATURE == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)) {
                val datagramOctets =
                    event.data?.getByteArray("DatagramOctets")
                if (datagramOctets != null && datagramOctets.size > 6) {
                    // The byte is compared as a Byte, because 0xEB as an Int would never equal a
                    // signed byte.
                    if (datagramOctets[0] == 0xEB.toByte()) {//select
                        // Byte 5 is stored as the lock name position and later used as an index
                        // into temperatureLockNames, so it must lie within that array.
                        deviceEditUiBean.deviceEntity.setTemperatureLockNamePosition(datagramOctets[5].toInt())
                        activity?.runOnUiThread {
                            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.temperatureLockTv)
                                .setText(temperatureLockNames!![deviceEditUiBean.deviceEntity.temperatureLockNamePosition])
                            // The save runs inside the UI runnable, so it is skipped when the
                            // fragment has no activity.
                            addDispose(
                                DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                                    .compose(
                                        RxGenericHelper.subIoObMain()
                                    ).subscribe(Consumer { })
                            )
                        }

                    }
                }
            }
        }
    }

    private fun onTouchPanelDirectionDialogPop(v: View?){
        val view = LayoutInflater.from(v?.context).inflate(R.layout.pop_room_select_floor_list, null)
        val popWindow = BottomPop(view)
        popWindow.easyShow()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        val mLayoutManager = LinearLayoutManager(requireContext())
        list.layoutManager = mLayoutManager
        val mDividerItemDecoration = DividerItemDecoration(requireContext(), mLayoutManager.orientation)
        list.addItemDecoration(mDividerItemDecoration)
        val data = ArrayList<RoomSelectFloorAdapter.Bean>()
        data.add(RoomSelectFloorAdapter.Bean(getString(R.string.touch_panel_direction_vertical)))
        data.add(RoomSelectFloorAdapter.Bean(getString(R.string.touch_panel_direction_horizontal)))
        data.add(RoomSelectFloorAdapter.Bean(getString(R.string.cancel)))
        val adapter = RoomSelectFloorAdapter(data)
        adapter.setOnItemClickListener { view, position, floorName, floorId ->
            clickTouchPanelDirection(floorId,floorName)
            popWindow.dismiss()
        }
        list.adapter = adapter
    }

    private fun clickTouchPanelDirection(pos: Int, floorName: RoomSelectFloorAdapter.Bean?) {
        val device = deviceEditUiBean.deviceEntity
        if (device != null) {
            // 0 sets vertical and 1 sets horizontal. Any other value leaves isHorizontal
            // unchanged, but the icon is still refreshed and the entity is still marked for a
            // delayed save.
            when(pos){
            0 -> {
                device.isHorizontal = (false)
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tv_touch_panel_direction_des).text = floorName?.floorName
            }
            1 -> {
                device.isHorizontal = (true)
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tv_touch_panel_direction_des).text = floorName?.floorName
            }

            }
            val iconRes = DeviceUiMap.getDeviceUiMapWithEmptyCheck(device.icon)
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(iconRes.onResId)
            // The database write is not done here. It waits on this flag.
            isNeedSaveDbDelay = true
        }
    }

    //触摸屏类型选择
    fun onTouchPanelActiveButtonsDialogPop() {
        // Returns before showing any picker, so no command is built while Bluetooth is off.
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }

        val listener = object : MultiviewSettingBottomPop.MultiviewSettingBottomListener {
            override fun onSelectItem(post: Int, result: String) {
                multiviewSettingData = result
                multiviewSettingPostion = post
            }

            override fun onSave(post: Int, result: String) {
                // result is one of the numeric list entries, so toInt cannot meet a label.
                touchPanelActiveButtonsClick(result.toInt())
            }
        }

        val pop = MultiviewSettingBottomPop(App.get().mActivity)

        pop.setMultiviewSettingBottomListener(listener)
        val list = ArrayList<String>().also {
            it.add("1")
            it.add("2")
            it.add("3")
            it.add("4")
            it.add("6")
        }
        pop.refreshData(list)
        val string = deviceEditUiBean.deviceEntity.mode
        // The current mode is turned into a string so it can match the list entries "1" to "6".
        pop.selectItems(string.toString())
    }

    //触摸屏类型选择
    fun touchPanelActiveButtonsClick(index:Int) {
        // The index is packed as two bytes, low byte first, after the fixed four-byte prefix. For
        // example, 6 gives 6, 0 and 260 gives 4, 1.
        val touchPanelCmd = byteArrayOf(101, 4, 0, 48, (0xff and (index)).toByte(), (0xff and (index shr 8)).toByte())
        DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, touchPanelCmd, false)
        saveTouchPanelActiveButtons()
    }

    fun saveTouchPanelActiveButtons(){
        val device = deviceEditUiBean.deviceEntity
        if (device != null) {
            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.avtiveNumTv).text = multiviewSettingData
            // This relies on onSelectItem having set multiviewSettingData to one of the numeric
            // list entries before save.
            device.mode = (multiviewSettingData!!.toInt())
            // The icon key is the prefix plus the button count, so 4 gives "unique_key_bws4". The
            // lookup below reads it.
            device.icon =("unique_key_bws"+multiviewSettingData!!.toInt())
            val iconRes = DeviceUiMap.getDeviceUiMapWithEmptyCheck(device.icon)
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(iconRes.onResId)
            // With the back light on, the channel value depends on the button count. So it is sent
            // again: first off, then after a 300 ms pause on with the new mode. The sleep blocks
            // the calling thread for that time.
            if(device.isFanSwitch){
                // back light channel depends on the button count, so send it again
                touchPanelBackLight(0)
                SystemClock.sleep(300)
                // The mode is always non-zero here because the list offers only 1, 2, 3, 4 and 6.
                // So this call takes the "on" branch and sets isFanSwitch back to true. Both calls
                // save the entity through backLightSwitch.
                touchPanelBackLight(device.mode)
            }else{
                // The entity is written on the io scheduler and uploaded on the main thread after
                // the save finishes. The disposable is tracked with the fragment.
                val deviceDisposable = DeviceRepository.getInstance()
                        .createOrUpdate(deviceEditUiBean.deviceEntity)
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe { entity ->
                            PropertyUploadManager().startUpload(entity)
                        }
                // addDispose is given the save subscription so it can be disposed later.
                addDispose(deviceDisposable)
            }

        }
    }

    //触摸屏声音
    private fun clickTouchPanelBeep(){
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val dataPicker = ArrayList<String>()
        dataPicker.add(getString(R.string.enabled))
        dataPicker.add(getString(R.string.disabled))
        val pickDialog = WheelItemPickDialog()
        pickDialog.show(context)
        pickDialog.setSelectListener { position: Int ->
            val enable = when (position) {
                0 -> {
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.beepTv).text = dataPicker[0]
                    true
                }
                1 -> {
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.beepTv).text = dataPicker[1]
                    false
                }
                else -> {
                    false
                }
            }
            showLoadingProgressDialog()
            val manager = PanelBeepEnableManager()
            manager.startConfig(deviceEditUiBean.deviceEntity, enable, TouchPanelBeepListener(this, position, Ref.ObjectRef<ArrayList<String>>().apply { element = dataPicker }))
        }
        pickDialog.setData(dataPicker)
        pickDialog.setTitle(getString(R.string.buttonBeep))
    }

    // 背光
    private fun clickConfigBackLightTimeout(){
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val timeouts = ArrayList<String>()
        val backLightTimeoutArr = resources.getStringArray(R.array.dialog_panel_back_light_timeout)
        backLightTimeoutArr.forEach{
            timeouts.add(it)
        }
        val dialog = WheelItemPickDialog()
        dialog.show(context)
        dialog.setSelectListener { position: Int ->
            showLoadingProgressDialog()
            val manager = PanelBackLightTimeoutManager()
            // The picked position is passed to the manager as the timeout value without mapping.
            manager.startConfig(deviceEditUiBean.deviceEntity,position, BackLightTimeoutListener(this, Ref.ObjectRef<ArrayList<String>>().apply { element = timeouts }, position))
        }
        dialog.setData(timeouts)
        dialog.setTitle(getString(R.string.dialog_title_back_light_status))
    }

    //背光颜色
    private fun clickConfigBackLightColor() {
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val colors= ArrayList<String>()
        colors.add(getString(R.string.blue))
        colors.add(getString(R.string.green))
        colors.add(getString(R.string.white))
        val dialog = WheelItemPickDialog()
        dialog.show(context)
        dialog.setSelectListener { position: Int ->
            val color = when (position) {
                // The wheel order blue, green, white maps to the codes 3, 2, 1. An out-of-range
                // position gives 0.
                0 -> 3// blue
                1 -> 2 // green
                2 -> 1 // white
                else -> 0
            }
            showLoadingProgressDialog()
            val manager = PanelBackLightColorManager()
            manager.startConfig(deviceEditUiBean.deviceEntity,color, BackLightColorListener(this, Ref.ObjectRef<ArrayList<String>>().apply { element = colors },  position))
        }
        dialog.setData(colors)
        dialog.setTitle(getString(R.string.dialog_title_back_light_status))
    }

    private fun clickConfigBackLightStatus() {
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val dataPicker: ArrayList<String?> =
            ArrayList<String?>()
        dataPicker.add(getString(R.string.tv_back_light_status_0))
        dataPicker.add(getString(R.string.tv_back_light_status_10))
        val pickDialog: WheelItemPickDialog = WheelItemPickDialog()
        pickDialog.show(context)
        pickDialog.setSelectListener {position: Int ->
            var brightness = when (position) {
                0 -> 0
                1 -> 10
                else -> 0
            }
            showLoadingProgressDialog()
            val manager = PanelBackLightStatusManager()
            manager.startConfig(deviceEditUiBean.deviceEntity,brightness, BackLightStatusListener(this, position, Ref.ObjectRef<ArrayList<String>>().apply { element = dataPicker as ArrayList<String> }))
        }
        pickDialog.setData(dataPicker)
        pickDialog.setTitle(getString(R.string.dialog_title_back_light_status))
    }

    //背光开关状态
    private fun clickConfigBackLightOnOff(){
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val dataPicker = ArrayList<String>()
        dataPicker.add(getString(R.string.enabled))
        dataPicker.add(getString(R.string.disabled))
        val pickDialog = WheelItemPickDialog()
        pickDialog.show(context)
        pickDialog.setSelectListener {position: Int ->
            val enable = when (position) {
                0 -> {
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = dataPicker[0]
                    true
                }
                1 -> {
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = dataPicker[1]
                    false
                }
                else -> {
                    false
                }
            }
            showLoadingProgressDialog()
            val manager = PanelBackLightEnableManager()
            manager.startConfig(deviceEditUiBean.deviceEntity, enable, BackLightOnOffListener(this))
        }
        pickDialog.setData(dataPicker)
        pickDialog.setTitle(getString(R.string.dialog_title_back_light))
    }

    fun touchPanelBackLightClick() {
        val listener = object : MultiviewSettingBottomPop.MultiviewSettingBottomListener {
            override fun onSelectItem(post: Int, result: String) {
                multiviewSettingData = result
                multiviewSettingPostion = post
            }

            override fun onSave(post: Int, result: String) {
                // post is the list position: 0 is off and 1 is on, which matches the index == 0
                // check in touchPanelBackLight.
                touchPanelBackLight(post)
            }
        }

        val pop = MultiviewSettingBottomPop(App.get().mActivity)

        pop.setMultiviewSettingBottomListener(listener)
        val list = ArrayList<String>().also {
            it.add(getString(R.string.socket_off))
            it.add(getString(R.string.socket_on))
        }
        pop.refreshData(list)
        // Preselects by the label text, which touchPanelBackLight sets to socket_off or socket_on.
        val string = view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text.toString()
        pop.selectItems(string)
    }

    fun touchPanelBackLight(index: Int) {
        val device = deviceEditUiBean.deviceEntity
        if (device != null) {
            if(index==0){
                // Clears the last picked value. saveTouchPanelActiveButtons has already copied it
                // into mode before calling here.
                multiviewSettingData = "";
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = getString(R.string.socket_off)
                device.isFanSwitch = false
            }else{
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = getString(R.string.socket_on)
               device.isFanSwitch = true
            }

            // The channel value comes from the button count held in mode. Any count not listed,
            // such as 5, sends 0.
            if(device.mode==1){
                backLightSwitch(index,8)
            }else if(device.mode==2){
                backLightSwitch(index,34)
            }else if(device.mode==3){
                backLightSwitch(index,42)
            }
            else if(device.mode==4){
                backLightSwitch(index,51)
            }
            else if(device.mode==6){
                backLightSwitch(index,63)
            }else{
                backLightSwitch(index,0)
            }
        }
    }

    fun backLightSwitch(index:Int , mode: Int) {
        // When off, both value bytes are zero whatever the mode. Otherwise mode is packed low byte
        // first, so 63 gives 63, 0.
        if( index==0){
            val touchPanelCmd = byteArrayOf(101, 4, 0, 49, 0, 0)
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, touchPanelCmd, false)
        }else{
            val touchPanelCmd = byteArrayOf(101, 4, 0, 49, (0xff and (mode)).toByte(), (0xff and (mode shr 8)).toByte())
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, touchPanelCmd, false)
        }

        // Every back-light command is followed by a save of the entity and an upload once the save
        // succeeds.
        val deviceDisposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEditUiBean.deviceEntity)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe { entity ->
                    PropertyUploadManager().startUpload(entity)
                }
        addDispose(deviceDisposable)
    }

    fun onTouchPanelCtrlLinkTo(holePosition: Int) {
        // TRIOLLO_CCT devices are handled on the UI thread in place. Other devices leave this
        // fragment, then open the type summary with this device id and hole position.
        if(ProductType.TRIOLLO_CCT == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)){
            activity?.runOnUiThread { onTouchPanelCtrlLinkToAction() }
        }else {
            pop()
            val data = RxEvents.AddToSelectType("fragment_type_device")
            data.addToSelectTypeContent =
                RxEvents.AddToSelectTypeContent().apply { this.presentFlag =
                    "fragment_add_to_select_type_device_rb02"
                    this.entityIds = arrayListOf(deviceEditUiBean.deviceEntity.did)
                    this.holePosition = holePosition
                }
            mStartFragment(
                AllModuleTypeSummaryFragment
                    .newInstance(data.addToSelectTypeContent)
                , "device rb02 linkto"
            )
        }
    }

    /**
     * The presenter flags are set around the long-click call, and the fragment is popped only
     * after that. The previous screen then finds isNeedUpdateData already true when it resumes.
     */
    private fun onTouchPanelCtrlLinkToAction() {
        deviceEditUiBean.presenter?.isHideBindData = false
        deviceEditUiBean.presenter?.onItemLongClick(deviceEditUiBean.dataIndex, deviceEditUiBean.devicePresenterView)
        deviceEditUiBean.presenter?.isNeedUpdateData = true
        pop()
    }

    fun onR5sbhCtrlLinkTo(indexValue: Int) {
        // The timer path is taken only when addTimeSets has at least five entries and the entry at
        // indexValue has addTimerEnable equal to 1. Otherwise, including when
        // touchPanelControlUiBean is null, the press goes straight to linkToDevice. indexValue
        // must be below the list size.
        if (touchPanelControlUiBean != null
                && touchPanelControlUiBean!!.addTimeSets != null && touchPanelControlUiBean!!.addTimeSets.size >= 5
                && touchPanelControlUiBean!!.addTimeSets[indexValue].addTimerEnable == 1) {  // 該項目有被timer激活的情況
            addTimerDisablePop(indexValue)
        } else {
            linkToDevice(indexValue)
        }
    }

    fun mStartFragment(toFragment: ISupportFragment?, tag: String?) {
        // An empty or null tag gives the custom slide animations. A non-empty tag starts the
        // fragment with that tag and the default animation.
        if (StringUtils.isEmpty(tag)) {
            extraTransaction()
                    .setCustomAnimations(R.anim.left_in,
                            R.anim.translate_x_0_negative_100, R.anim.right_in,
                            R.anim.left_out).start(toFragment)
        } else {
            extraTransaction().setTag(tag)
                    .start(toFragment)
        }
    }

    /**
     * A null tag is passed, so the energy screen opens with the custom slide animations.
     */
    fun soucketEnergyClick(hole: Int) {
        val entity = deviceEditUiBean.deviceEntity
        mStartFragment(DeviceEnergyUsageFragment.newInstance(hole, entity), null)
    }

    fun updateSpeData() {
        val entity = deviceEditUiBean.deviceEntity
        if (entity != null) {
            if (ProductType.RSIBH5 == ProductType.getByName(entity.hardwareName)) {
                // The repository lookups run on the io thread inside doOnNext. The adapters are
                // only touched in subscribe, on the main thread.
                val disposable = Observable.just("sub thread").subscribeOn(Schedulers.io())
                        .doOnNext {
                            val entityT = DeviceRepository.getInstance().getByIdSynchronized(entity.did)
                            deviceEditUiBean.deviceEntity.mulBindMsg = entityT.mulBindMsg
                            val mulBindMsgT = deviceEditUiBean.deviceEntity.mulBindMsg
                            // Items are filled only when the stored mulBindMsg has exactly five
                            // entries. Both rsibh5ItemDatas and rsibh5InputTypeItemDatas must hold
                            // at least five items.
                            if (mulBindMsgT.size == 5) {
                                var index = 0
                                val headSize = mulBindMsgT.size
                                while (index < headSize) {
                                    // index is incremented while reading, so index - 1 is the slot
                                    // of the current bean.
                                    val bean = mulBindMsgT[index++]
                                    val itemData = rsibh5ItemDatas[index - 1]
                                    itemData.mulBindType = bean

                                    // rc_index 1 to 4 selects a device, group, scene or room
                                    // lookup. Any other value leaves bindName as it was. The id >
                                    // 0 check skips records that were not found.
                                    if (bean.rc_index == MulBindType.RC_INDEX_DEVICE) {
                                        val device = DeviceRepository.getInstance().getByIdSynchronized(bean.dst_address)
                                        if (device.did > 0) {
                                            DeviceUiMap.getDeviceUiMapWithEmptyCheck(device.icon)
                                            itemData.bindName = device.name
                                        }
                                    } else if (bean.rc_index == MulBindType.RC_INDEX_GROUP) {
                                        val group = GroupRepository.getInstance().getByIdSync(bean.dst_address)
                                        if (group.gid > 0) {
                                            GroupUiMap.getUiMapWithEmptyCheck(group.icon)
                                            itemData.bindName = group.name
                                        }
                                    } else if (bean.rc_index == MulBindType.RC_INDEX_SCENE) {
                                        val scene = SceneRepository.getInstance().getByIdSync(bean.dst_address)
                                        if (scene.sid > 0) {
                                            SceneUiMap.getUiMapWithEmptyCheck(scene.icon)
                                            itemData.bindName = scene.name
                                        }
                                    } else if (bean.rc_index == MulBindType.RC_INDEX_ROOM) {
                                        val room = RoomRepository.getInstance().getByIdSync(bean.dst_address)
                                        if (room.rid > 0) {
                                            itemData.bindName = room.name
                                        }
                                    }
                                    val inputData = rsibh5InputTypeItemDatas[index - 1]
                                    inputData.isToggleMode = bean.isToggleMode
                                }
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            rsibh5Adapter.notifyDataSetChanged()
                            rsibh5InputTypeAdapter.setDatas(rsibh5InputTypeItemDatas)
                            rsibh5InputTypeAdapter.notifyDataSetChanged()
                        }
                addDispose(disposable)
            } else if (ProductType.PIR == ProductType.getByName(entity.hardwareName)) {
                val disposable = DeviceRepository.getInstance().getById(entity.did)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { entityT ->
                            deviceEditUiBean.deviceEntity.mulBindMsg = entityT.mulBindMsg
                            initDataByDevice()
                        }
                addDispose(disposable)
            } else if (ProductType.R5_BS_BH == ProductType.getByName(entity.hardwareName)) {//触控面板
                val disposable = DeviceRepository.getInstance().getById(entity.did)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { entityT ->
                            deviceEditUiBean.deviceEntity.mulBindMsg = entityT.mulBindMsg
                            initDataByDevice()
                        }
                addDispose(disposable)
            } else if (ProductType.BWS1 == ProductType.getByName(entity.hardwareName)
                    || ProductType.BWS2 == ProductType.getByName(entity.hardwareName)
                    || ProductType.BWS3 == ProductType.getByName(entity.hardwareName)
                    || ProductType.BWS4 == ProductType.getByName(entity.hardwareName)
                    || ProductType.BWS6 == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT1RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT2RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT3RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT4RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT6RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD1RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD2RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD3RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD4RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD6RSB == ProductType.getByName(entity.hardwareName)) {//单零火蓝牙触控板
                val disposable = DeviceRepository.getInstance().getById(entity.did)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { entityT ->
                            deviceEditUiBean.deviceEntity.mulBindMsg = entityT.mulBindMsg
                            initDataByDevice()
                        }
                addDispose(disposable)
            }
        }
    }

    fun daliClick() {
        // isDaliItemShow is the only record of the expanded state. The list visibility and the
        // arrow icon are switched together.
        if (isDaliItemShow) {
            isDaliItemShow = false
            requireView().findViewById<View>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).visibility = View.GONE
            (requireView().findViewById<View>(com.calterex.csrmeshdemo2.R.id.daliDimmerArrowIv) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
        } else {
            isDaliItemShow = true
            requireView().findViewById<View>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).visibility = View.VISIBLE
            (requireView().findViewById<View>(com.calterex.csrmeshdemo2.R.id.daliDimmerArrowIv) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    fun daliItemClick(position: Int) {
        if (position == 0) {
            // 255.toByte() is needed because a Kotlin byte literal only covers -128..127, so 255
            // is stored as -1. Position 0 sends this fixed frame without asking for input.
            val detData = byteArrayOf(-22, 82, 1, 1, 255.toByte(), 0, 0, 0, 0, 0)
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, detData, false)
        } else {
            //open input dialog, check input range, send data to device
            val dialog = EditTextDialog(context)
            dialog.show()
            // daliDialogTips and daliLimits must have an entry for every position greater than 0
            // that can be clicked.
            dialog.setNameTv(daliDialogTips[position])
            dialog.setNumberTextType(true)
            dialog.setOkListener { s ->
                if (StringUtils.isEmpty(s)) {
                    ToastUtils.showToast(R.string.input_is_illegal)
                } else {
                    try {
                        // Non-numeric or overflowing input throws here and is reported through the
                        // catch below as illegal input.
                        val currIntValueT = s.toInt()
                        val range = daliLimits[position]
                        // Both ends of the range are inclusive.
                        if (currIntValueT in range[0]..range[1]) {
                            val addrVaule = when (position) {
                                1 -> {
                                    currIntValueT.toByte()
                                }
                                // The typed value is offset before sending. For example, 5 at
                                // position 2 becomes 69, and 3 at position 3 becomes 83. toByte
                                // keeps only the low eight bits, so a result of 200 would be sent
                                // as -56.
                                2 -> {
                                    (currIntValueT + 64).toByte()
                                }
                                3 -> {
                                    (currIntValueT + 80).toByte()
                                }
                                else -> {
                                    // Positions above 3 send 0 in the value byte.
                                    0.toByte()
                                }
                            }
                            // This is the same frame as position 0 except for the fifth byte.
                            val detData = byteArrayOf(-22, 82, 1, 1, addrVaule, 0, 0, 0, 0, 0)
                            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, detData, false)
                        } else {//illegal
                            ToastUtils.showToast(R.string.input_is_illegal)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showToast(R.string.input_is_illegal)
                    }
                }
            }
        }
    }

    fun checkDaliAddress() {
        //send check address data to device
        val detData = byteArrayOf(-22, 82, 1, 2, 0, 0, 0, 0, 0, 0)
        DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, detData, false)
    }

    fun updateDaliItem() {
        // Posting to the UI thread lets this be called from a non-UI thread. If the fragment has
        // no activity, nothing is refreshed.
        activity?.runOnUiThread {
            daliDimmerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * This differs from pirControlLinkToClick only in holePosition: 0 here and 1 there. entityIds
     * holds just this device's did.
     */
    fun pirSenserLinkToClick(){
        val addToSelectType = RxEvents.AddToSelectType("fragment_type_device")
        val addToSelectTypeContent = RxEvents.AddToSelectTypeContent()
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02"
        addToSelectTypeContent.entityIds = ArrayList<Int>()
        addToSelectTypeContent.holePosition = 0
        addToSelectTypeContent.entityIds.add(deviceEditUiBean.deviceEntity.did)

        // The non-empty tag means this transition uses the default animation, not the custom
        // slide.
        mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto")
    }

    fun pirControlLinkToClick(){
        val addToSelectType = RxEvents.AddToSelectType("fragment_type_device")
        val addToSelectTypeContent = RxEvents.AddToSelectTypeContent()
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02"
        addToSelectTypeContent.entityIds = ArrayList<Int>()
        addToSelectTypeContent.holePosition = 1
        addToSelectTypeContent.entityIds.add(deviceEditUiBean.deviceEntity.did)

        mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto")
    }

    //温度补偿按钮点击事件
    fun temperatureClick() {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val deviceBean =
                NortazoManager.allDeviceByNodeID
                    .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
            if (deviceBean != null) {
                val bytes = BinaryUtils.bytesToHexString(byteArrayOf(0x01))
                val results: String =
                    KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", bytes)
                NortazoManager.getInstance(context).publishDpsByDevice(
                    deviceBean.getDevId(),
                    results,
                    object : DeviceCallBack() {
                        override fun onSuccess() {}
                        override fun onError(error: String) {
                            ToastUtils.showToast(error)
                        }
                    })
            }
        }
        val p = TemperatureLockBottomPop(
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.temperatureRoot).context,
            deviceEditUiBean.deviceEntity.temperatureLockNamePosition
        )
        p.setListener(object : TemperatureLockBottomPop.Listener {
            override fun onConfirm() {
                deviceEditUiBean.deviceEntity
                    .temperatureLockNamePosition = p.selctPosition
                updateTemperatureLockTv()
                addDispose(
                    DeviceRepository.getInstance().getById(deviceEditUiBean.deviceEntity.getHardwareId())
                        .subscribeOn(Schedulers.io())
                        .subscribe { deviceEntity ->
                            deviceEntity.temperatureLockNamePosition = p.selctPosition
                            DeviceRepository.getInstance().updateSync(deviceEntity)
                        }
                )
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    val deviceBean =
                        NortazoManager.allDeviceByNodeID
                            .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
                    if (deviceBean != null) {
                        val bytes = BinaryUtils.bytesToHexString(
                            byteArrayOf(
                                0x01,
                                0x02,
                                0x00,
                                p.selctPosition.toByte(),
                                0x00,
                                0x00,
                                0x00
                            )
                        )
                        val results: String =
                            KxDevice.getCommandsByDps(deviceBean.getProductId(), "106", bytes)
                        NortazoManager.getInstance(context).publishDpsByDevice(
                            deviceBean.getDevId(),
                            results,
                            object : DeviceCallBack() {
                                override fun onSuccess() {}
                                override fun onError(error: String) {
                                    ToastUtils.showToast(error)
                                }
                            })
                    }
                } else {
                    DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), byteArrayOf(), false)
                }
            }

            override fun onClick(position: Int) {}
        })
    }

    //更新温度补偿ui
    fun updateTemperatureLockTv() {
        val bytes = byteArrayOf(0xEA.toByte(), 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)
        DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), bytes, false)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.temperatureLockTv).text =
            temperatureLockNames!![deviceEditUiBean.deviceEntity
                .temperatureLockNamePosition]
    }

    fun rsibh5ToggleClick(item: ItemRsibh5ToggleBean) {
        //                Rsibh5_power_keys_set:发送给Rsibh5配置8个按键模式,(0:toggle  1:on/off)
        val bytes = ByteArray(10)
        bytes[0] = 0xEA.toByte()
        bytes[1] = 0x53
        var index = 2
        for (rsibh5InputTypeItemData in rsibh5InputTypeItemDatas) {
            if (rsibh5InputTypeItemData.isToggleMode) {
                bytes[index++] = 0
            } else {
                bytes[index++] = 1
            }
        }
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val deviceBean =
                NortazoManager.allDeviceByNodeID
                    .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
            if (deviceBean != null) {
                val s1 = BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        bytes[2],
                        bytes[3],
                        bytes[4],
                        bytes[5],
                        bytes[6],
                        bytes[7],
                        bytes[8],
                        bytes[9]
                    )
                )
                val results: String =
                    KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", s1)
                NortazoManager.getInstance(activity).publishDpsByDevice(
                    deviceBean.getDevId(),
                    results,
                    object : DeviceCallBack() {
                        override fun onSuccess() {}
                        override fun onError(error: String) {
                            ToastUtils.showToast(error)
                        }
                    })
            } else {
                ToastUtils.showToast(R.string.fail)
            }
        } else {
            DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), bytes, false)
        }
    }

    fun rsibh5AddTimerDisable(
        bindItem: ItemRsibh5Bean,
        position: Int
    ) {
        val bytes = byteArrayOf(
            0xB6.toByte(), 0x08, 0x01, (position + 1).toByte(),
            bindItem.mulBindType.hour.toByte(),
            bindItem.mulBindType.minute.toByte(), 0x00,
            bindItem.mulBindType.addTimerOnOff.toByte(), 0x00, 0x00
        )
        DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), bytes, false)
        bindItem.mulBindType.addTimerEnable = 0
        bindItem.mulBindType.isAlreadyAddTimer = false
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val deviceBean =
                NortazoManager.allDeviceByNodeID
                    .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
            if (deviceBean != null) {
                val bytes2 = BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        bytes[3],
                        bytes[4],
                        bytes[5],
                        bytes[6],
                        bytes[7],
                        bytes[8],
                        bytes[9]
                    )
                )
                val results: String =
                    KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", bytes2)
                NortazoManager.getInstance(activity).publishDpsByDevice(
                    deviceBean.getDevId(),
                    results,
                    object : DeviceCallBack() {
                        override fun onSuccess() {}
                        override fun onError(error: String) {
                            ToastUtils.showToast(error)
                        }
                    })
            } else {
                ToastUtils.showToast(R.string.fail)
            }
        } else {
            DeviceRepository.getInstance().addTimerDisable(deviceEditUiBean.deviceEntity.getHardwareId(), position)
        }
    }

    private fun remoteKeyModeResponse(remoteKeyModeResponse: RemoteKeyModeResponse) {
        val list = DeviceRepository.getInstance().allSynchronized
        for (deviceEntity in list) {
            if (remoteKeyModeResponse.deviceId == deviceEntity.hardwareId) {
                val muls = deviceEntity.mulBindMsg
                for (i in 0..4) {
                    if (muls != null && muls.size == 5) {
                        muls[i].isToggleMode = !remoteKeyModeResponse.isToggleModes[i]
                    }
                    if (rsibh5InputTypeAdapter != null && rsibh5InputTypeAdapter.getDatas() != null && rsibh5InputTypeAdapter.getDatas().size > 0) {
                        if (rsibh5InputTypeAdapter.getDatas().size > i) {
                            (rsibh5InputTypeAdapter.getDatas().get(i) as ItemRsibh5ToggleBean)
                                .isToggleMode = !remoteKeyModeResponse.isToggleModes[i]
                        }
                    }
                }
                if (activity != null) {
                    requireActivity().runOnUiThread { rsibh5InputTypeAdapter.notifyDataSetChanged() }
                }
            }
        }
    }

    fun findMeClick() {
        val dialog = ConfirmDialog(context)
        dialog.show()
        dialog.setConfirmTitle(R.string.find_me_tip)
        dialog.setOkListener {
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                val deviceBean =
                    NortazoManager.allDeviceByNodeID
                        .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
                if (deviceBean != null) {
                    val productType = ProductType.getByName(deviceEditUiBean.deviceEntity.getHardwareName())
                    val s: String
                    s =
                        if (ProductType.BWS1 == productType
                            || ProductType.BWS2 == productType
                            || ProductType.BWS3 == productType
                            || ProductType.BWS4 == productType
                            || ProductType.BWS6 == productType
                        ) {
                            "106"
                        } else {
                            "108"
                        }
                    val results: String = KxDevice.getCommandsByDps(deviceBean.getProductId(), s, "")
                    NortazoManager.getInstance(activity).publishDpsByDevice(
                        deviceBean.getDevId(),
                        results,
                        object : DeviceCallBack() {
                            override fun onSuccess() {}
                            override fun onError(error: String) {
                                ToastUtils.showToast(error)
                            }
                        })
                } else {
                    DataModel.sendData(
                        deviceEditUiBean.deviceEntity.getHardwareId(),
                        byteArrayOf(),
                        false
                    )
                }
            } else {
                DataModel.sendData(
                    deviceEditUiBean.deviceEntity.getHardwareId(),
                    byteArrayOf(),
                    false
                )
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        val deviceBean =
            NortazoManager.allDeviceByNodeID
                .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
        if (deviceBean != null) {
            val propertyUploadManager = PropertyUploadManager()
            propertyUploadManager.startUpload(deviceEditUiBean.deviceEntity)
        }
        pop()
        return true
    }

    fun addTimerDisablePop(indexValue: Int) {
        val activity = activity
        if (activity == null) {
            return
        }
        val confirmDialog = ConfirmDialog(activity)
        confirmDialog.show()
        confirmDialog.setCancelable(false)
        confirmDialog.setConfirmTitle(getString(R.string.activation))
        confirmDialog.setCancelEnabled(true)
        confirmDialog.setCancel(getString(R.string.no))
        confirmDialog.setOk(getString(R.string.yes))

        confirmDialog.setOkListener {
            val bytes = byteArrayOf(
                0xB6.toByte(),
                0x08,
                0x01,
                indexValue.toByte(),
                touchPanelControlUiBean.addTimeSets[touchPanelControlUiBean.settingHole].hour.toByte(),
                touchPanelControlUiBean.addTimeSets[touchPanelControlUiBean.settingHole].minute.toByte(),
                0x00,
                touchPanelControlUiBean.addTimeSets[touchPanelControlUiBean.settingHole].addTimerOnOff.toByte(),
                0x00,
                0x00
            )
            DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), bytes, false)
            linkToDevice(indexValue)
        }
        confirmDialog.setCancelListener { }
    }

    fun linkToDevice(indexValue: Int) {
        val addToSelectType = RxEvents.AddToSelectType("fragment_type_device")
        addToSelectType.addToSelectTypeContent = RxEvents.AddToSelectTypeContent()
        addToSelectType.addToSelectTypeContent.presentFlag =
            "fragment_add_to_select_type_device_rb02"
        addToSelectType.addToSelectTypeContent.entityIds = arrayListOf()
        addToSelectType.addToSelectTypeContent.holePosition = indexValue
        addToSelectType.addToSelectTypeContent.entityIds
            .add(deviceEditUiBean.deviceEntity.getDid())
        mStartFragment(
            AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent),
            "device rb02 linkto"
        )
    }

    fun dryIsBind() {
        currentDeviceIsAddTimer = false
        addDispose(
            DeviceRepository.getInstance().allObservable.subscribeOn(Schedulers.io())
                .doOnNext(Consumer { devices ->
                    for (deviceEntity in devices) {
                        if (ProductType.R5_BS_BH == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.RSIBH5 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS1 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS2 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS3 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS4 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS6 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.REMOTE == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT1RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT2RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT3RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT4RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT6RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD1RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD2RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD3RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD4RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD6RSB == ProductType.getByName(deviceEntity.getHardwareName())
                        ) {
                            if (deviceEntity.getMulBindMsg() != null) {
                                for (mulBindType in deviceEntity.getMulBindMsg()) {
                                    if (mulBindType != null && mulBindType.isAlreadyAddTimer) {
                                        if (Integer.valueOf(mulBindType.dst_address)
                                                .equals(deviceEditUiBean.deviceEntity.getHardwareId())
                                        ) {
                                            currentDeviceIsAddTimer = true
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { }
        )
    }

    fun configDryContactTypePop() {
        val activity = activity
        if (activity == null) {
            return
        }
        val confirmDialog = ConfirmDialog(activity)
        confirmDialog.show()
        confirmDialog.setCancelable(false)
        confirmDialog.setConfirmTitle(getString(R.string.configDryContact))
        confirmDialog.setCancelEnabled(false)
        confirmDialog.setOk(getString(R.string.yes))
        confirmDialog.setOkListener { }
    }

    fun processRemote(meshResponseEvent: MeshResponseEvent) {
        val response = EventResponse.parseEvent(meshResponseEvent)
        when (response) {
            is Rb02Response -> {
                rb02Response(response)
            }
            is AddTimerResponse -> {
                addTimerResponse(response)
            }
        }
    }

    /**
     * Arms a single 5-second timeout per request and reports it to the listener on the main
     * thread.
     */
    internal class RemoteAction(listener: RemoteActionTimeoutListener?) {
        /**
         * Comparisons in this file are qualified by the class name, so they read these companion
         * values, not the instance fields below.
         */
        companion object{
            internal val Remote_ACTION_UNBIND_DEVICE = 0
            internal val Remote_ACTION_ADD_TIMER_SAVE = 1
            internal val Remote_ACTION_ADD_TIMER_ENABLE = 2
        }

        internal var listener: RemoteActionTimeoutListener? = null
        internal var Remote_ACTION_UNBIND_DEVICE = 0
            private set
        internal val Remote_ACTION_ADD_TIMER_SAVE = 1
        internal val Remote_ACTION_ADD_TIMER_ENABLE = 2
        internal val Multiview_ACTION_DEL_PAGE = 3
        internal var start_requst: Disposable? = null

        fun startTimeOut(deviceEntity: DeviceEntity, request: ByteArray) {
            // Only the latest subscription is kept, so cancelTimeOut reaches only the most
            // recently started timeout.
            start_requst = Observable.just("start requst")
                .subscribeOn(Schedulers.io())
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Receives the same entity and request bytes passed to startTimeOut, so the
                    // listener can tell which request went unanswered.
                    listener?.onTimeout(deviceEntity, request)
                }
        }

        /**
         * Does nothing when no timeout was ever started.
         */
        fun cancelTimeOut() {
            if (start_requst != null) {
                if (!start_requst!!.isDisposed()) {
                    start_requst!!.dispose()
                }
            }
        }

        init {
            this.listener = listener
        }
    }

    fun rb02Response(response: Rb02Response) {
       val deviceEntity = deviceEditUiBean.getDeviceEntity()
        if (deviceEntity.hardwareId != response.deviceId) {
            return
        }

        // Both pending timeouts are cancelled before the state is checked, so a failure reply also
        // stops them.
        pirAction.cancelTimeOut()
        cancelCheckACRb02VersionTimeout()

        // 0x01 is treated as success; any other state only shows the failure toast.
        if (response.state == 0x01 ) {
            deviceEntity.blue = 0
            deviceEntity.green = 0
            deviceEntity.isPowerpointLeftLockOnOff = false
            val mulBindMsg = deviceEntity.mulBindMsg
            // Both checks keep settingHole a valid index; with a null or too short list the slot
            // is left as is, but the entity is still saved.
            if (mulBindMsg != null && mulBindMsg.size >= 2) {
                val touchPanelControlUiBean = touchPanelControlUiBean
                if (touchPanelControlUiBean != null && touchPanelControlUiBean.settingHole < mulBindMsg.size) {
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyAddTimer = false
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyBind = false
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index = MulBindType.RC_INDEX_UNBIND
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index_bit = 0
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).dst_address = 0
                }
            }
            // The database write runs on the io scheduler and the toast and upload run on the main
            // thread; the disposable is tracked in compositeDisposable.
            compositeDisposable.add(Observable.just("ui thread")
                .subscribeOn(Schedulers.io())
                .flatMap { s -> DeviceRepository.getInstance().update(deviceEntity) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ entity ->
                    ToastUtils.showToast(R.string.unbind_success)
                    PropertyUploadManager().startUpload(entity)
                })
            )
        } else {
            compositeDisposable.add(Observable.just("ui thread")
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    ToastUtils.showToast(R.string.unbind_fail)
                })

            )
        }
    }

    private fun addTimerResponse(response: AddTimerResponse) {
        val deviceEntity = deviceEditUiBean.getDeviceEntity()
        val byName = ProductType.getByName(deviceEntity.hardwareName)
        if (response.deviceId != deviceEntity.hardwareId) {
            return
        }

        // 不是以下種類之內的設備
        if (ProductType.BWS1 != byName
            && ProductType.BWS2 != byName
            && ProductType.BWS3 != byName
            && ProductType.BWS4 != byName
            && ProductType.BWS6 != byName
            && ProductType.KT1RSB != byName
            && ProductType.KT2RSB != byName
            && ProductType.KT3RSB != byName
            && ProductType.KT4RSB != byName
            && ProductType.KT6RSB != byName
            && ProductType.KD1RSB != byName
            && ProductType.KD2RSB != byName
            && ProductType.KD3RSB != byName
            && ProductType.KD4RSB != byName
            && ProductType.KD6RSB != byName
            ) {
            return
        }

        pirAction.cancelTimeOut()
        // With no panel bean nothing is changed, but the timeout has already been cancelled.
        val touchPanelControlUiBean = touchPanelControlUiBean ?: return
        if (response.state == 0x01) {
            // currentRemoteAction starts at 0, the unbind value, so neither timer branch runs
            // until an action has been set.
            if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_SAVE) {
                touchPanelControlUiBean!!.currentPage = 0
                var mulBindMsg: MutableList<MulBindType>? = deviceEntity.mulBindMsg
                // Throws if addTimeSets has no entry for settingHole.
                touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.isAlreadyAddTimer = true
                // A missing list becomes six default slots, so settingHole 0 to 5 can be indexed;
                // an existing list must already hold settingHole + 1 entries.
                if (mulBindMsg == null) {
                    mulBindMsg = ArrayList<MulBindType>()
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                }
                val type = mulBindMsg!![touchPanelControlUiBean!!.settingHole]
                // Assigned back so a newly created list is saved with the entity.
                deviceEntity.mulBindMsg = mulBindMsg
                type.addTimerEnable = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable
                type.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpAddTimerOnOff
                type.bindHole = touchPanelControlUiBean!!.settingHole
                type.isAlreadyAddTimer = true
                type.hour = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpHour
                type.minute = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpMinute
                // The tmp values are copied into the confirmed hour, minute and on/off only after
                // the device has acknowledged with 0x01.
                touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.hour = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpHour
                touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.minute = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpMinute
                touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpAddTimerOnOff
                type.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff
                // This write is not tracked in compositeDisposable, and the upload happens only
                // when LUtils.isRemote() is true.
                DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe { entity ->
                    if (LUtils.isRemote()) {
                        PropertyUploadManager().startUpload(entity)
                    }
                }
                // The toast is shown without waiting for the database write to finish.
                ToastUtils.showToast(R.string.add_timer_success)
            } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_ENABLE) {
                var mulBindMsg: MutableList<MulBindType>? = deviceEntity.mulBindMsg
                if (mulBindMsg == null) {
                    mulBindMsg = ArrayList<MulBindType>()
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                }
                deviceEntity.mulBindMsg= mulBindMsg
                pirAction.cancelTimeOut()
                if (touchPanelControlUiBean == null) {
                    return
                }
                if (response.state == 0x01) {
                    if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_SAVE) {
                        touchPanelControlUiBean!!.currentPage = 0
                        var mulBindMsg: MutableList<MulBindType>? = deviceEntity.mulBindMsg
                        touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.isAlreadyAddTimer = true
                        if (mulBindMsg == null) {
                            mulBindMsg = ArrayList<MulBindType>()
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                        }
                        val type = mulBindMsg!![touchPanelControlUiBean!!.settingHole]
                        deviceEntity.mulBindMsg= mulBindMsg
                        type.addTimerEnable = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable
                        type.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpAddTimerOnOff
                        type.bindHole = touchPanelControlUiBean!!.settingHole
                        type.isAlreadyAddTimer = true
                        type.hour = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpHour
                        type.minute = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpMinute
                        touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.hour = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpHour
                        touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.minute = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpMinute
                        touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpAddTimerOnOff
                        type.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff
                        DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe { entity ->
                            if (LUtils.isRemote()) {
                                PropertyUploadManager().startUpload(entity)
                            }
                        }
                        ToastUtils.showToast(R.string.add_timer_success)
                    } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_ENABLE) {
                        var mulBindMsg: MutableList<MulBindType>? = deviceEntity.mulBindMsg
                        if (mulBindMsg == null) {
                            mulBindMsg = ArrayList<MulBindType>()
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                        }
                        deviceEntity.mulBindMsg =mulBindMsg
                        // remoteAddTimerEnabled maps to 0x00 for off and 0x01 for on.
                        if (!remoteAddTimerEnabled) {
                            touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable = 0  //0x00
                        } else {
                            touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable =   0x01;
                        }
                        // Only the enable flag and the confirmed on/off are copied to the slot;
                        // hour and minute keep their stored values.
                        val type = mulBindMsg!![touchPanelControlUiBean!!.settingHole]
                        type.addTimerEnable = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable
                        type.addTimerOnOff =  touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff
                        DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe { entity ->
                            if (LUtils.isRemote()) {
                                PropertyUploadManager().startUpload(entity)
                            }
                        }
                        ToastUtils.showToast(R.string.set_timer_success)
                    }
                } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_SAVE) {
                    ToastUtils.showToast(R.string.add_timer_fail)
                } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_ENABLE) {
                    ToastUtils.showToast(R.string.set_timer_fail)
                }
            }
        }
    }

    fun socket1DelayEnableClick() {
    }

    fun socket2DelayEnableClick() {
    }
}
