/*
 * Scans for nearby Bluetooth mesh devices, shows the ones that report a non-gateway appearance
 * name, lets the user pick up to 20 and adds them strictly one at a time. Scan events arriving on
 * the App.bus fill networkBeans, and updateList rebuilds realShowBeans for the adapter from that
 * list. save copies the selection into selectedShowBeans and addDevices takes the head of that
 * queue: pairNet requests association, TIMEOUT events retry it, and DEVICE_ASSOCIATED runs
 * pairComplete, which builds tempDeviceEntity, configures the device and starts the cloud binding
 * chain (bindDevice, getDeviceByHomeID, naming or gateway and group setup, rename). Every step
 * reads the per-device fields currentDeviceBean, clickItem, tempDeviceEntity and devId, so only
 * one device may be in flight; failure paths record the bean in errorBeans, tear the device down
 * through gateway, mesh and cloud, and call addDevices again for the next one.
 */
package com.galnorex.mesh.ui.activitys

import android.animation.ObjectAnimator
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.NortazoDeviceManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice

import com.calterex.ixteno.ConfigModelApi
import com.calterex.ixteno.MeshService
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.Association
import com.calterex.csrmeshdemo2.api.ConfigModel
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.GroupModel
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.events.MeshSystemEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.NetworkSearchBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductNameType
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.DaliResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.ThermostatParamResponse
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.enumeration.MeshState
import com.galnorex.mesh.managers.enumeration.SyncState
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.SyncLocalFromCloudListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.managers.sync.SyncLocalFromCloud
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.ui.adapter.NetworkSearchingAdapter
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.BroadTime
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.utils.project.DeviceIdUtils
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.MyDividerItemDecoration
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.RenameDeviceDialog
import com.squareup.otto.Subscribe
import com.lordario.SLog
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaDevice
import com.tuya.smart.sdk.bean.DeviceBean

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * Implements MeshListener so BleMeshManager can report, through onReady and onNotReady, when
 * Bluetooth and the mesh service can be used; searching starts only from those callbacks or from
 * checkBleEnabled.
 */
class NetworkSearchingOldActivity : BaseActivity(), MeshListener {
    /**
     * Endless rotation of the refresh icon while a scan runs; it stays null until initRefreshAni
     * creates it in onCreate.
     */
    var circleAni: ObjectAnimator? = null
    // 所有网络中寻找到的设备
    val networkBeans: ArrayList<NetworkSearchBean> = ArrayList()
    // 所有找到的需要显示的设备
    val realShowBeans: ArrayList<NetworkSearchBean> = ArrayList()

    // 连接设备配网需要用的item bean
    var clickItem: NetworkSearchBean? = NetworkSearchBean()

    /**
     * Bean whose association is in progress; addDevices sets it, timeoutProcess retries it, and
     * the failure paths add it to errorBeans.
     */
    var currentDeviceBean: NetworkSearchBean? = null

    /**
     * Entity of the device that was just associated, rebuilt in each pairComplete; the
     * configuration thread, the binding chain and the reply handlers all read or replace this one
     * field, so a second device must not start before the first one's chain ends.
     */
    var tempDeviceEntity: DeviceEntity = DeviceEntity()

    // 配网请求的订阅
    var timeoutDispose: Disposable? = null

    // 上传涂鸦之后返回的设备id
    var devId: String? = ""

    /**
     * Turned on when the user picks retry in addFailed; nothing in this class turns it off, so
     * later failed rounds show addFailedNoRetry and the retry is offered only once per activity
     * instance.
     */
    var isAgain = false

    var isHave = false

    // 是否只添加单个设备
    var isSingleDevice = false

    // 待添加的设备集合
    val selectedShowBeans: ArrayList<NetworkSearchBean> = ArrayList()

    // 批量添加失败的设备集合
    val errorBeans: ArrayList<NetworkSearchBean> = ArrayList()

    // 已配网的设备集合
    var addDeviceEntityList: ArrayList<DeviceEntity> = ArrayList()

    // 控制添加设备进度弹窗
    var progressTip: ProgressTipDialog? = null

    /**
     * Each of these getters runs findViewById again on every read; none of the views is cached.
     */
    private val mainTitleTv: TextView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
    private val leftIv: ImageView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.leftIv)
    private val rightIv: ImageView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.rightIv)
    private val searchTopTv: TextView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.searchTopTv)
    private val addDeviceBt: Button
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.addDeviceBt)
    private val cancelDeviceBt: Button
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.cancelDeviceBt)
    private val recyclerView: RecyclerView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.recyclerView)
    private val bottom_layout: LinearLayout
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.bottom_layout)

    /**
     * The layout must be set before initView and initRefreshAni, since both go through the view
     * getters; the bus is registered before checkBleEnabled so that scan and association events
     * from the search it may start are received.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_searching)
        initImmersionBar()
        initView()
        initRefreshAni()
        // 注册事件总线，接收配网相关回调
        App.bus.register(this)
        // The emitter captured here is the way DATA_RECEIVE_BLOCK events enter this pipeline:
        // onEvent pushes them into energyLogEvent, and totalResponse parses them on an
        // io-scheduler thread rather than on the bus thread.
        val addDisPose = Observable.create<MeshResponseEvent> { energyLogEvent = it }.subscribeOn(Schedulers.io()).subscribe { totalResponse(it) }
        addDispose(addDisPose)

        checkBleEnabled()
    }

    /**
     * When the mesh is already usable, the search starts at once; otherwise this activity is
     * registered as a watcher and the search waits for onReady or for the timeout case of
     * onNotReady.
     */
    private fun checkBleEnabled() {
        if (BleMeshManager.getInstance().isAllReady()) {
            allLogicEntry()
        } else {
            BleMeshManager.getInstance().startMonitor(this, this)
        }
    }

    /**
     * The loading view that the StateBleEnabled case shows is hidden here before searching starts.
     */
    override fun onReady() {
        dismissLoading()
        allLogicEntry()
    }

    /**
     * Goes through runOnUiThread because startSearch touches views and posts to a Handler, while
     * the watcher callbacks may come on another thread.
     */
    private fun allLogicEntry() {
        runOnUiThread {
            startSearch()
        }
    }

    override fun onNotReady(meshState: MeshState, msg: String?) {
        System.out.println("固件更新通道准备中, meshState == " + meshState)

        // Only the disabled, cancel, monitor-timeout and enabled states act; after the user
        // accepts the enable prompt, nothing happens here until another state arrives.
        if (meshState == MeshState.StateBleNotEnable) {
            // 蓝牙没打开
            BleMeshManager.getInstance().showRequestBleEnableDialog(this)
        } else if (meshState == MeshState.StateClickOkOpen) {
            // 点击了确定，去打开了蓝牙
        } else if (meshState == MeshState.StateClickCancelOpen) {
            // 点击了取消，关闭页面
            finish()
        } else if (meshState == MeshState.StateMonitorTimeout) {
            // 监控超时，直接开始搜索
            System.out.println("")
            // Even if the readiness monitor times out, the search is still attempted; startSearch
            // itself skips discovery when the mesh service is missing.
            dismissLoading()
            allLogicEntry()
        } else if (meshState == MeshState.StateBleEnabled) {
            // Bluetooth has just been turned on; loading stays visible until onReady or the
            // monitor timeout hides it.
            showLoading()
        }

    }

    /**
     * stopSearch also removes the pending 30-second stop task, so it cannot run on a destroyed
     * activity; the bus is unregistered so no further events reach this instance, and the refresh
     * event lets other screens reload device state.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopSearch()
        App.bus.unregister(this)
        // 刷新首页设备状态
        RxBus.get().send(RxEvents.FreshDeviceState())
        
        BleMeshManager.getInstance().removeWatcher(this)
    }

    /**
     * Set once by the Observable.create block in onCreate and stays null before that, which is why
     * onEvent calls onNext with a safe call.
     */
    private var energyLogEvent: ObservableEmitter<MeshResponseEvent>? = null

    // 配网重试次数
    private var associationCount: Int = 0

    /**
     * Sets up the title bar, the list and the add/cancel buttons; it must run before anything
     * calls updateList, because adapter is lateinit and assigned here.
     */
    fun initView() {
        mainTitleTv.setText(R.string.network_searching_title)
        leftIv.visibility = View.VISIBLE
        leftIv.setOnClickListener {
            finish()
        }

        rightIv.visibility = View.VISIBLE
        rightIv.setImageResource(R.drawable.icon_refresh)
        // A manual refresh drops every found device, including selections, and scans again;
        // startSearch makes rightIv unclickable, so this cannot run again while a scan is active.
        rightIv.setOnClickListener {
            networkBeans.clear()
            realShowBeans.clear()
            adapter.notifyDataSetChanged()
            startSearch()
            searchTopTv.text = getString(R.string.searchTopTv)
        }

        // errorBeans is cleared before each new batch, so the failure count shown by addDevices
        // covers only this batch.
        addDeviceBt.setOnClickListener {
            errorBeans.clear()
            save()
        }
        cancelDeviceBt.setOnClickListener {
            clearSelectedDevices()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)

        adapter = NetworkSearchingAdapter(realShowBeans)

        // Allows at most 20 selected items: the selection count is taken again from realShowBeans
        // on every tap.
        adapter.setOnItemClickListener { _, _, data, _ ->
            var nCount = 0
            for (bl in realShowBeans) {
                if (bl.isSelected)
                    nCount++
            }

            // Example: with 20 items selected, tapping an unselected one is refused with a toast,
            // while tapping a selected one still deselects it; if the scan is still running
            // (rightIv not clickable), it is stopped as well.
            if (nCount >= 20 && !data.isSelected) {
                if (rightIv.isClickable) {

                } else {
                    stopSearch()
                }
                runOnUiThread { ToastUtils.showToast(R.string.onlyadd) }
            } else {
                // The flag lives on the bean itself, so it survives updateList rebuilding
                // realShowBeans from networkBeans.
                if (data.isSelected) {
                    data.isSelected = false
                } else {
                    data.isSelected = true
                }
                updateItem()
            }
        }

        recyclerView.adapter = adapter
        val decoration = MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider_pop_recovery_question)
        if (drawable != null) {
            decoration.setDrawable(drawable)
        }

        recyclerView.addItemDecoration(decoration)

        // Not cancelable, so the user cannot close the progress dialog while devices are being
        // paired; hideProgressDialog closes it.
        progressTip = ProgressTipDialog(this)
        progressTip?.setCancelable(false)
    }

    // 取消操作
    fun clearSelectedDevices() {
        // Runs on the UI thread because refreshHomeList calls it from a sync callback.
        runOnUiThread {
            for (bl in realShowBeans) {
                bl.isSelected = false
            }
            searchTopTv.text = getString(R.string.searchTopTv)
            bottom_layout.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    //批量添加设备操作
    fun save() {
        // Adding needs a network connection only when a gateway is known, since binding and
        // gateway setup then go through the cloud.
        if (NortazoManager.isHaveGateway) {
            if (!Utils.netWorkCheck(App.get().applicationContext)) {
                Toast.makeText(App.get().applicationContext, R.string.network_error, Toast.LENGTH_LONG).show()
                return
            }
        }
        // The queue is rebuilt from the visible list in its display order; addDevices later
        // removes items from its front.
        selectedShowBeans.clear()
        for (bl in realShowBeans) {
            if (bl.isSelected) {
                selectedShowBeans.add(bl)
            }
        }

        if (selectedShowBeans.size == 0) {
            ToastUtils.showToast(R.string.select_a_device_at_lease)
            return
        }

        // isSingleDevice later decides, in getDeviceByHomeID, whether the user gets the rename
        // dialog (one device) or the device goes straight to gateway setup (batch), and which
        // failure message addDevices shows.
        if (selectedShowBeans.size > 1) {
            isSingleDevice = false
        } else {
            isSingleDevice = true
        }

        // Shown before the first pairing starts; the failure dialogs and refreshHomeList close it.
        progressTip?.show()
        progressTip?.setContentTv(R.string.one_add)
        System.out.println("add device --> save 调用")
        addDevices()
    }

    // 配网一个失败后面的还能配
    private fun timeoutProcess() {
        System.out.println("" + associationCount)
        // Post-increment: timeouts while the count is 0 to 9 each send a new request, so one
        // device gets at most 11 association requests before it is counted as failed on the
        // eleventh timeout.
        if (associationCount++ < 10) {
            if (currentDeviceBean != null) {
                pairNet(currentDeviceBean!!)
            }
        } else {
            // With the request id set to -100, timeoutEvent ignores any late timeout for the
            // device that was given up.
            associateDeviceRequestId = -100
            // 配网失败
            if (currentDeviceBean != null) {
                if(currentDeviceBean!!.appearance != null) {
                    errorBeans.add(currentDeviceBean!!)
                    // The failure toast uses the translated product name, or the raw short name
                    // when no translation exists or it is blank.
                    val nameType =
                        ProductNameType.getByName(currentDeviceBean!!.appearance!!.shortName)
                    var newDeviceHardwareName =
                        ProductNameType.getNewName(
                            nameType,
                            currentDeviceBean!!.appearance!!.shortName
                        )
                    if (newDeviceHardwareName == null || newDeviceHardwareName.trim().length == 0) {
                        newDeviceHardwareName = currentDeviceBean!!.appearance!!.shortName
                    }
                    ToastUtils.showToast(
                        getString(
                            R.string.add_device_failed,
                            newDeviceHardwareName
                        )
                    )
                } else {
                    ToastUtils.showToast(R.string.time_out)
                }
            } else {
                ToastUtils.showToast(R.string.time_out)
            }
            // Whatever the failure, the batch moves on to the next queued device.
            runOnUiThread { addDevices() }
        }
    }

    /**
     * Drives the batch: each call updates the title, then either starts the next queued device
     * with a fresh retry count or, when the queue is empty, ends the round with a failure dialog
     * or, if nothing failed, a cloud resync.
     */
    fun addDevices() {
        updateTitle()
        if (selectedShowBeans.size > 0) {
            currentDeviceBean = selectedShowBeans.removeAt(0)
            associationCount = 0
            pairNet(currentDeviceBean!!)
        } else {
            if (errorBeans.size > 0) {
                // Message choice: after a retry round, the fixed no-retry message; for a single
                // device, the single-failure text; for a batch, a text containing the number of
                // failed devices.
                var msg = getString(R.string.single_failed)
                if (isAgain) {
                    msg = getString(R.string.add_error)
                    runOnUiThread {
                        addFailedNoRetry(msg)
                    }
                } else {
                    if (!isSingleDevice) {
                        msg = getString(R.string.more_failed, errorBeans.size)
                    }
                    runOnUiThread {
                        addFailed(msg)
                    }
                }
            } else {
                refreshHomeList()
            }
        }
    }

    /**
     * Both outcomes report success, since by now every device is associated; after a failed sync,
     * HomeActivity.loadTYData runs on a new thread to reload the cloud data.
     */
    fun refreshHomeList() {
        //添加完成后 重新获取一下列表刷新界面
        SyncLocalFromCloud().startSync(object : SyncLocalFromCloudListener {
            override fun onSuccess() {
                clearSelectedDevices()
                ToastUtils.showToast(getString(R.string.add_successful))
                hideProgressDialog()

            }

            override fun onFail(state: SyncState, msg: String) {
                clearSelectedDevices()
                ToastUtils.showToast(getString(R.string.add_successful))
                hideProgressDialog()

                Thread { HomeActivity.loadTYData() }.start()
            }

        })
    }

    // 单设备配网
    fun pairNet(item: NetworkSearchBean) {
        // Picks a random hardware id that is not already stored: every id in the
        // DeviceIdUtils.createTotal pool that is held by a stored entity is removed, then one is
        // chosen uniformly from what remains; the pool must keep at least one free id, since index
        // 0 of an empty list is out of range.
        val disPose = DeviceRepository.getInstance().allObservable
                .compose(RxGenericHelper.subIoObMain())
                .flatMap { t ->
                    val totalId = DeviceIdUtils.createTotal()
                    for (entity: DeviceEntity in t) {
                        totalId.remove(entity.hardwareId)
                    }
                    val deviceId = totalId[(Math.random() * totalId.size).toInt()]
                    item.deviceID = deviceId.toInt()
                    clickItem = item
                    System.out.println("配网item.authCode == " + item.authCode + "配网item.deviceID == " + item.deviceID + "  uuidHash==" + item.uuidHash)
                    // The returned request id is kept so timeoutEvent can tell timeouts of this
                    // request from other traffic; clickItem is what pairComplete reads when the
                    // device reports it has joined.
                    associateDeviceRequestId =
                        Association.associateDevice(item.uuidHash, 0, false, item.deviceID)
                    Observable.just("time out")
                }
                .subscribe()
        // Stored so pairComplete can dispose this chain once association succeeds.
        timeoutDispose = disPose
    }

    /**
     * The buttons are wired the other way round: the cancel button carries the try-again label and
     * starts the retry, while the OK button, labelled cancel, only closes the dialog.
     */
    fun addFailed(name: String) {
        hideProgressDialog()
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setCancelable(false)
        dialog.setConfirmTitle(name)
        dialog.setCancelEnabled(true)
        dialog.setCancel(getString(R.string.dialog_action_try_again))
        dialog.setOk(getString(R.string.dialog_action_cancel))
        dialog.setOkListener {

        }
        dialog.setCancelListener {
            // Only the failed beans are queued again, errorBeans is cleared so the retry round
            // counts its own failures, and addDevices restarts pairing from the first of them.
            isAgain = true
            if (errorBeans.size > 0) {
                selectedShowBeans.clear()
                for (bl in errorBeans) {
                    selectedShowBeans.add(bl)
                }
            }
            updateItem()

            progressTip?.show()
            progressTip?.setContentTv(R.string.one_add2)
            errorBeans.clear()
            System.out.println("add device --> addFailed 调用")
            addDevices()
        }
    }

    /**
     * Final failure dialog after a retry round, with a single OK button that only closes it.
     */
    fun addFailedNoRetry(name: String) {
        hideProgressDialog()
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setCancelable(false)
        dialog.setConfirmTitle(name)
        dialog.setCancelEnabled(false)
        dialog.setOk(getString(R.string.dialog_action_ok))
        dialog.setOkListener { }

    }

    /**
     * 设备事件监听
     */
    @Subscribe
    fun onEvent(event: MeshResponseEvent?) {
        if (event == null) return
        // Dispatch on event type; every handler runs on the thread the bus delivers on, except
        // DATA_RECEIVE_BLOCK, which goes through the emitter to totalResponse.
        when (event.what) {
            //发现设备uuid,配网需要
            MeshResponseEvent.ResponseEvent.DEVICE_UUID -> deviceUuidDo(event)
            MeshResponseEvent.ResponseEvent.DEVICE_APPEARANCE -> appreanteDo(event)
            //配网进度
            MeshResponseEvent.ResponseEvent.ASSOCIATION_PROGRESS -> pairProgress(event)
            //配网完成
            MeshResponseEvent.ResponseEvent.DEVICE_ASSOCIATED -> pairComplete(event)
            //蓝牙传输数据
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> energyLogEvent?.onNext(event)
            //通信超时
            MeshResponseEvent.ResponseEvent.TIMEOUT -> timeoutEvent(event)
            MeshResponseEvent.ResponseEvent.MESSAGE_MESSAGE_PARAMETERS -> messageResponse(event)
            else -> {}
        }
    }

    // 监控到正在扫描
    @Subscribe
    fun onEventSsytem(event: MeshSystemEvent?) {
        if (event == null) return
        if (event.what == MeshSystemEvent.SystemEvent.DEVICE_SCANNED) {
            val device = event.data.getParcelable<Parcelable>("Device") as BluetoothDevice
            val rssi = event.data.getInt("RSSI")
            val scanCode = event.data.getByteArray("SCAN_CODE")
        }
    }

    /**
     * Records a device seen in the scan, keyed by UUID: a known UUID (compared without case) only
     * gets its signal strength and TTL updated, while a new one is added as an unselected bean.
     */
    fun deviceUuidDo(event: MeshResponseEvent) {
        val uuid = event.data.getParcelable<ParcelUuid>("UUID")
        val uuidHash = event.data.getInt("")
        //信号强度
        val rssi = event.data.getInt("RSSI")
        val ttl = event.data.getInt("TTL")
        val shortName = event.data.getString("SHORTNAME")

        System.out.println("deviceUuidDo --> uuid = " + uuid + " / uuidHash = " + uuidHash + " / rssi = " + rssi + " / ttl = " + ttl
                + " / shortName = " + shortName + " /")

        var isExist = false
        for (bl in networkBeans) {
            if (uuid != null) {
                if (bl.uuid.equals(uuid.toString(), true)) {
                    bl.rssi = rssi
                    bl.ttl = ttl
                    bl.update()

                    updateList()
                    isExist = true
                    break
                }
            }

        }

        if (!isExist) {
            // The UUID is stored upper-cased; the bean stays hidden until appreanteDo gives it an
            // appearance with a short name, because updateList filters on that.
            val item = NetworkSearchBean(shortName ?: "", rssi, false, uuidHash, 0, ttl, uuid!!.toString().toUpperCase(), "", false)
            // The MAC is taken from the last dash-separated UUID group; see getMacByUuid.
            item.mac = getMacByUuid(item.uuid)
            networkBeans.add(item)
            updateList()
        }
    }

    /**
     * Only logs the progress value; association success or failure is handled by pairComplete and
     * timeoutEvent.
     */
    fun pairProgress(event: MeshResponseEvent) {
        SLog.d("progress:" + event.data.getInt("_ Association progress"))
    }

    /**
     * 设备外观（类型）
     */
    fun appreanteDo(event: MeshResponseEvent) {
        val appearance = event.data.getByteArray("APPEARANCE")
        val shortName = event.data.getString("SHORTNAME")
        val uuidHash = event.data.getInt("")
        var isExist = false

        System.out.println("appreanteDo --> appearance = " + appearance + " / shortName = " + shortName
                + " / uuidHash = " + uuidHash + " /")

        // Matches by uuidHash without stopping at the first hit, so every bean with that hash gets
        // the same appearance object.
        for (bl in networkBeans) {
            if (bl.uuidHash == uuidHash) {
                isExist = true
                bl.appearance = AppearanceDevice(appearance,if (shortName==null) null else StringUtils.clearNull(shortName))
                bl.update()
            }
        }
        // The visible list is rebuilt only if some bean matched, since an appearance for an
        // unknown hash changes nothing shown.
        if (isExist) {
            updateList()
        }
    }

    /**
     * Handles a device that has joined: the request id is cleared so later timeouts are ignored,
     * the pairNet chain is disposed, and a fresh entity is built from the event and clickItem
     * before a background thread configures the device and binding starts.
     */
    fun pairComplete(event: MeshResponseEvent) {
        associateDeviceRequestId = -100
        if (timeoutDispose != null) {
            if (!timeoutDispose!!.isDisposed) {
                timeoutDispose!!.dispose()
            }
        }
        // With no pending clickItem the event is ignored; because clickItem is cleared right after
        // this block, a repeated DEVICE_ASSOCIATED for the same device does nothing.
        clickItem?.let { noNullClickItem ->
            val deviceId = event.data.getInt("DeviceIdSrc")
            val uuidHash = event.data.getInt("")
            val resetKey = event.data.getByteArray("EXTRA_RESET_KEY")
            // did and hardwareId both take the mesh id the device reported, and dmKey keeps the
            // reset key that resetDevice later passes when removing the device.
            tempDeviceEntity = DeviceEntity()
            tempDeviceEntity?.did = deviceId
            tempDeviceEntity?.hardwareId = deviceId
            tempDeviceEntity?.uuidHash = uuidHash
            tempDeviceEntity?.dmKey = resetKey
            tempDeviceEntity?.uuidMsg = noNullClickItem.uuid
            System.out.println("" + uuidHash)
            SLog.d("uuidMsg:" + tempDeviceEntity?.uuidMsg)
            tempDeviceEntity?.mac = getMacByUuid(noNullClickItem.uuid)
            tempDeviceEntity?.hardwareName = noNullClickItem.appearance?.shortName
            if (tempDeviceEntity?.hardwareName != null && tempDeviceEntity?.hardwareName?.startsWith("") == true) {
                tempDeviceEntity?.hardwareName = ""
            }


            if (tempDeviceEntity?.hardwareName == "") {
                tempDeviceEntity?.dryType = 1
            }
            // The icon is chosen from the hardware name, so it must be set after the name
            // adjustment above.
            tempDeviceEntity?.icon = DeviceUiMap.initDeviceIcon(tempDeviceEntity?.hardwareName)

            // Display name: on a Chinese locale, getCnDeviceName; otherwise the ProductNameType
            // translation; the raw hardware name when the result is null or blank. The mesh id is
            // appended, so translated name X with id 5 gives "X 5".
            var newDeviceHardwareName: String? = ""
            if (LUtils.isZh(this)) {
                newDeviceHardwareName = LUtils.getCnDeviceName(tempDeviceEntity?.hardwareName)
            } else {
                val nameType = ProductNameType.getByName(tempDeviceEntity?.hardwareName)
                newDeviceHardwareName = ProductNameType.getNewName(nameType, tempDeviceEntity?.hardwareName)
            }
            if (newDeviceHardwareName == null || newDeviceHardwareName.trim().length == 0) {
                newDeviceHardwareName = tempDeviceEntity?.hardwareName
            }
            tempDeviceEntity?.name = "$newDeviceHardwareName $deviceId"

            // Runs off the main thread because it sleeps between mesh messages to keep them
            // spaced; the UI changes and binding go back to the main thread at the end.
            Thread {
                // The local copy keeps the entity this thread started with, even though
                // processAddLocalGroupIndex below replaces the field.
                val tempDeviceEntity1: DeviceEntity? = tempDeviceEntity

                val initialType = ProductType.getByName(tempDeviceEntity1?.hardwareName)

                tempDeviceEntity1?.let {

                    // The reply arrives as MESSAGE_MESSAGE_PARAMETERS and is handled by
                    // messageResponse, which sets the relay repeat count.
                    ConfigModelApi.getMessageParameters(it.hardwareId)

                    // Temperature, PIR and DALI dimmer products each get one data request followed
                    // by a 400 ms pause; the replies are parsed by totalResponse, which updates
                    // and saves tempDeviceEntity.
                    if (ProductType.TEMPERATURE == initialType) {
                        DataModel.sendData(it.hardwareId, byteArrayOf(), false)
                        SystemClock.sleep(400)
                    }

                    if (ProductType.PIR == initialType) {
                        DataModel.sendData(it.hardwareId, byteArrayOf(), false)
                        SystemClock.sleep(400)
                    }

                    if (ProductType.DALI_DIMMER == initialType) {
                        // 发送设备设备类型请求，为了多控
                        DataModel.sendData(it.hardwareId, byteArrayOf(), false)
                        SystemClock.sleep(400)
                    }

                    // Devices outside the DeviceBlackList all-on/off list get local group 0xC000,
                    // in the stored entity through processAddLocalGroupIndex and on the device
                    // through setModelGroupIdReal, followed by a one-second pause.
                    if (!DeviceBlackList.isAllOnOFFList(it.hardwareName)) {
                        tempDeviceEntity = LUtils.processAddLocalGroupIndex(0xC000, it)
                        GroupModel.setModelGroupIdReal(it.hardwareId, 0xFF, 0, 0, 0xC000)
                        SystemClock.sleep(1000)
                    }


                }
                // A 100 ms pause follows BroadTime.run before the next step.
                BroadTime.run(deviceId)
                SystemClock.sleep(100)

                // The name is worked out again from tempDeviceEntity because the field may have
                // been replaced by processAddLocalGroupIndex.
                var newDeviceName = ""
                if (LUtils.isZh(this)) {
                    newDeviceName = LUtils.getCnDeviceName(tempDeviceEntity?.hardwareName)
                } else {
                    val nameType = ProductNameType.getByName(tempDeviceEntity?.hardwareName)
                    newDeviceName = ProductNameType.getNewName(nameType, tempDeviceEntity?.hardwareName)
                }
                if (newDeviceName.trim().length == 0) {
                    newDeviceName = tempDeviceEntity?.hardwareName.toString()
                }

                // A success toast appears here only without a gateway; with a gateway, success is
                // reported after the cloud steps.
                if (!NortazoManager.isHaveGateway)
                    ToastUtils.showToast(getString(R.string.add_device_successful, newDeviceName))
                // Back on the UI thread: the joined bean leaves the scan list, so it drops out of
                // realShowBeans and the selection count, and the entity goes to the cloud binding
                // chain.
                runOnUiThread {
                    networkBeans.remove(noNullClickItem)
                    updateList()
                    addDeviceEntityList.add(tempDeviceEntity)
                    bindDevice(tempDeviceEntity)
                }
            }.start()
        }

        // Cleared right away, while the thread above still works with its captured
        // noNullClickItem.
        clickItem = null
    }

    /**
     * 移除云端nodeId重复的设备后重新绑定
     */
    fun removeRepeatDeviceByMac(locDevice: DeviceEntity?) {
        if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.size > 0) {
            val nodeId = LUtils.getNodeIdWithDeviceId(locDevice!!.did)
            val tyDevice = NortazoManager.allDeviceByNodeID.get(nodeId)
            if (tyDevice != null) {//本地通过mesh删除
                leaveDeviceFromMesh(tyDevice)
            } else {
                bindDevice(tempDeviceEntity)
            }
        } else {
            bindDevice(tempDeviceEntity)
        }
    }

    fun leaveDeviceFromMesh(tyDevice: DeviceBean) {
        val params = mutableMapOf<String, Any>()
        params["meshId"] = NortazoManager.sigMeshBean.meshId
        params["devId"] = tyDevice.devId + ""
        NortazoManager.getInstance(applicationContext).leaveDeviceFromMesh(params, object : DeviceCallBack() {
            override fun didUnbindDevice(errorCode: NortazoCode) {
                removeDeviceFromTuya(tyDevice)
            }
        })

        deleteLocalDevice(tempDeviceEntity)
    }

    fun removeDeviceFromTuya(tyDevice: DeviceBean) {
        NortazoDeviceManager.getInstance().removeDeviceFromTuya(tyDevice, object : DeviceCallBack() {
            override fun didUnbindDevice(errorCode: NortazoCode) {
                bindDevice(tempDeviceEntity)
            }

        })
    }

    /**
     * Rebuilds the visible list from every found bean, keeping only beans whose appearance has a
     * non-empty short name whose product type is not GATEWAY.
     */
    fun updateList() {
        runOnUiThread {
            realShowBeans.clear()
            for (bl in networkBeans) {
                if (!StringUtils.isEmpty(bl.appearance?.shortName)) {
                    Log.e("appearance","name="+bl.appearance?.shortName)
                    var shortName = bl.appearance?.shortName

                    //过滤网关设备
                    val type = ProductType.getByName(shortName)
                    val temp = ProductType.GATEWAY

                    if (temp != type) {
                        realShowBeans.add(bl)
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Redraws the selection state and the title after a toggle or a retry.
     */
    fun updateItem() {
        runOnUiThread {
            updateTitle()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Counts the selected beans: with one or more, the title shows the count and the add/cancel
     * bar appears; with none, the default title returns and the bar hides.
     */
    fun updateTitle() {
        runOnUiThread {
            var nCount = 0
            for (bl in realShowBeans) {
                if (bl.isSelected)
                    nCount++
            }
            if (nCount > 0) {
                searchTopTv.text = getString(R.string.searchCount, nCount)
                bottom_layout.visibility = View.VISIBLE
            } else {
                searchTopTv.text = getString(R.string.searchTopTv)
                bottom_layout.visibility = View.GONE
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing, so calling it twice is harmless.
     */
    fun hideProgressDialog() {
        if (progressTip != null) {
            if (progressTip!!.isShowing()) {
                progressTip!!.dismiss()
            }
        }
    }

    /**
     * Acts only on timeouts whose expected message equals 102 and whose internal request id equals
     * the current association request; a missing id reads as -1, and a cleared request (-100) is
     * skipped by the non-negative check.
     */
    fun timeoutEvent(event: MeshResponseEvent) {
        var internalRequestId = event.data.getInt("INTERNALREQUESTID", -1)

        var message = event.data.getInt("_EXPECTEDMESSAGE")
        if (message == 102) {
            if (associateDeviceRequestId >= 0) {
                if (associateDeviceRequestId == internalRequestId) {
                    timeoutProcess()
                }
            }
        }
    }

    /**
     * 当前配网requestId
     */
    var associateDeviceRequestId: Int = -100

    /**
     * Assigned in initView, which onCreate calls before registering on the bus, so event handlers
     * find it set.
     */
    lateinit var adapter: NetworkSearchingAdapter

    /**
     * One full linear turn per second, repeated without end until endRefreshAni.
     */
    fun initRefreshAni() {
        circleAni = ObjectAnimator.ofFloat(rightIv, "rotation", 0f, 360f)
        circleAni?.setInterpolator(LinearInterpolator())
        circleAni?.setDuration(1000)
        circleAni?.setRepeatCount(Animation.INFINITE)
    }

    fun startRefreshAni() {
        if (circleAni != null)
            circleAni?.start()
    }

    fun endRefreshAni() {
        if (circleAni != null)
            circleAni?.end()
    }

    /**
     * Created during construction on the main thread, so the stop task posted here runs on the
     * main looper.
     */
    private val searchTimeoutHandler = Handler()
    private val searchTimeoutRunnable = Runnable { this.stopSearch() }

    /**
     * Each scan stops itself after 30 seconds through searchTimeoutRunnable; discovery is
     * requested only when the mesh library and its service exist, though the animation and the
     * timeout run either way.
     */
    fun startSearch() {
        startRefreshAni()
        rightIv.isClickable = false
        searchTimeoutHandler.postDelayed(searchTimeoutRunnable,
                (30 * 1000).toLong())
        if (MeshLibraryManager.getInstance() != null && !MeshLibraryManager.getInstance().isMServiceNull) {
            Association.discoverDevices(true)
        }
    }

    /**
     * Removes the pending timeout first, so a manual stop and the automatic one cannot both run.
     */
    fun stopSearch() {
        searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable)
        endRefreshAni()
        rightIv.isClickable = true
        Association.discoverDevices(false)
    }

    //老的名称设置方法
    fun showNameDialogOld() {
        val dialog = EditTextDialog(this)
        dialog.show()
        dialog.setCancelable(false)
        dialog.setNameTv(R.string.set_device_name_tip)
        dialog.setOkListener {
            if (StringUtils.isEmpty(it)) {
                // 名称为空或者名称重复不做处理
                configDeviceToGateway()
            } else {
                val disPose = MipsRepository.getAllNames()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { strings ->
                            if (strings.contains(it)) {

                            } else {
                                tempDeviceEntity?.name = it
                            }
                            configDeviceToGateway()
                        }
                addDispose(disPose)
            }

        }
        dialog.setCancelClickListener {
            configDeviceToGateway()
        }

    }

    //新的名称设置方法
    fun showNameDialog() {
        // Used only for a single device; the dialog shows the icon and name of tempDeviceEntity,
        // and NameDialogListener gets both the dialog and this activity to continue the chain.
        val mRenameDialog = RenameDeviceDialog()
        mRenameDialog.show(this,
                DeviceUiMap.getDeviceUiMapWithEmptyCheck(tempDeviceEntity.icon).editDialogIconResId, tempDeviceEntity.name, NameDialogListener(mRenameDialog, this))
    }

    fun deleteLocalDevice(deviceEntity: DeviceEntity) {
        if (tempDeviceEntity != null) {
            val disPose = DeviceRepository.getInstance().getDeviceByMac(deviceEntity.mac)
                    .compose(RxGenericHelper.subIoObMain())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                if (it != null && it.size > 0) {
                    for (entity in it) {
                        val delDispose = DeviceRepository.getInstance().delete(entity).compose(RxGenericHelper.subIoObMain()).subscribe()
                        addDispose(delDispose)
                    }
                }
            }
            addDispose(disPose)
        }


    }


    /**
     * 解析设备回复并分发处理
     */
    fun totalResponse(event: MeshResponseEvent) {
        // Called on an io-scheduler thread for data blocks; only thermostat and DALI replies are
        // acted on, and other parsed replies are dropped.
        val response = EventResponse.parseEvent(event)
        if (response is ThermostatParamResponse) {
            thermostatParamResponse(response)
        } else if (response is DaliResponse) {
            daliResponse(response)
        }
    }

    //回复属于当前设备时更新并保存
    fun daliResponse(response: DaliResponse) {
        // The reply is applied only when it comes from the device being added. State mapping: 0xFF
        // gives false, 80 and above gives true, 0x40 to 79 and 0 to 63 give false. Example: 85
        // sets isDaliBindScene true and 70 sets it false; the entity is saved in every case.
        if (tempDeviceEntity != null) {
            if (tempDeviceEntity!!.hardwareId == response.deviceId) {
                if (response.state == 0xFF) {
                    tempDeviceEntity?.isDaliBindScene = false
                } else if (response.state >= 80
                ) {
                    tempDeviceEntity?.isDaliBindScene = true
                } else if (response.state >= 0x40) {
                    tempDeviceEntity?.isDaliBindScene = false
                } else if (response.state >= 0) {
                    tempDeviceEntity?.isDaliBindScene = false
                }

                val disPose = DeviceRepository.getInstance().createOrUpdate(tempDeviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe()
                addDispose(disPose)
            }
        }
    }

    //回复属于当前设备时更新并保存
    fun thermostatParamResponse(response: ThermostatParamResponse) {
        // As with DALI replies, only the device being added is updated; its fan-coil type is set
        // and the entity saved.
        if (tempDeviceEntity != null) {
            if (tempDeviceEntity!!.hardwareId == response.deviceId) {
                tempDeviceEntity?.setTemperatureFanCoil(response.fanCoilType)

                val disPose = DeviceRepository.getInstance().createOrUpdate(tempDeviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe()
                addDispose(disPose)
            }
        }
    }


    //绑定设备到涂鸦
    fun bindDevice(locDevice: DeviceEntity?) {
        // Without an entity or a mesh id, binding fails at once and the teardown chain runs with
        // an empty devId, which records the failure and goes on to the next device.
        if (locDevice == null || NortazoManager.sigMeshBean.meshId == null) {
            ToastUtils.showToast(getString(R.string.add_device_failed_cloud, tempDeviceEntity.name))
            unbindDeviceFromGateway("")
            return
        }

        // Binding uses the passphrase of the current place as the device key.
        val devKey: String = App.get().getCurrentPlace().getPassphrase()
        // The MAC without colons is the default uuid; when uuidMsg has dashes, its last 12 hex
        // digits are used instead, with the first four replaced by nodeId whatever nodeId's
        // length, and the result is upper-cased for both the uuid and mac parameters.
        var uuid = locDevice.mac
        if (uuid != null) {
            if (uuid.contains(":")) {
                uuid = uuid.replace(":", "")
            }
        }
        val uuidMsg = locDevice.uuidMsg
        val nodeId = String.format("", locDevice.did).toLowerCase()
        // 有uuidMsg时由其生成uuid，末12位的前4位替换为nodeId
        if (uuidMsg != null && uuidMsg.contains("-")) {
            uuid = uuidMsg.replace("-", "")
            if (uuid.length > 12) {
                val start = uuid.length - 12
                var oldMac = uuid.substring(start, uuid.length)
                val str = StringBuilder(oldMac)
                str.replace(0, 4, nodeId)
                uuid = str.toString()
            }
        }
        val options = mutableMapOf<String, Any>()
        options[""] = false
        val params = mutableMapOf<String, Any>()
        params["meshId"] = NortazoManager.sigMeshBean.meshId
        params["devKey"] = devKey
        params["uuid"] = uuid!!.toUpperCase()
        params["nodeId"] = nodeId
        // 根据设备硬件名称获取对应的ProductKey
        params["productKey"] = ProductKey.getInstance().getProductKey(locDevice.hardwareName)
        params[""] = "0.1"
        params["mac"] = uuid.toUpperCase()
        params["options"] = options
        // On success the returned devId is stored for every later cloud step and the home is
        // reloaded; any other code shows the cloud failure toast and runs the teardown chain.
        NortazoManager.getInstance(this).bindDeviceToHome(params, object : DeviceCallBack() {
            override fun didBindGateway(errorCode: NortazoCode, map: MutableMap<String, String>?) {
                if (errorCode == NortazoCode.NORTAZO_BIND_SUCCESS) {
                    if (map == null || map["devId"] == null) {
                        return

                    }
                    devId = map["devId"]
                    getDeviceByHomeID()
                } else {
                    ToastUtils.showToast(getString(R.string.add_device_failed_cloud, tempDeviceEntity.name))
                    unbindDeviceFromGateway("")
                }
            }

        })
    }

    /**
     * The last step for each device: an empty devId or a device instance that cannot be created
     * sends it to teardown, otherwise the rename goes to DeviceRenameCallback, which carries the
     * name, this activity and the id.
     */
    fun deviceRename(mDevId: String?, name: String?) {
        Log.e("", "")
        if (mDevId!!.isEmpty()) {
            Log.e("", "name:" + tempDeviceEntity.hardwareName + "")
            ToastUtils.showToast(getString(R.string.add_device_failed_cloud, tempDeviceEntity.name))
            unbindDeviceFromGateway(mDevId)
            return
        }
        val mDevice: ITuyaDevice? = TuyaHomeSdk.newDeviceInstance(mDevId);
        if (mDevice == null) {
            ToastUtils.showToast(getString(R.string.add_device_failed_cloud, tempDeviceEntity.name))
            unbindDeviceFromGateway(mDevId)
            return
        }

        mDevice.renameDevice(name, DeviceRenameCallback(name!!, this, mDevId))
    }

    //保存设备属性
    fun saveDeviceProperty(mDevId: String) {
        // Runs on a new thread; the entity is converted by NortazoBeanTuyaBuilder and saved as the
        // device's "remark" property, and SaveDevicePropertyCallback handles the result.
        Thread {
            if (tempDeviceEntity == null) {
                Log.e("上传设备属性失败", "name:" + tempDeviceEntity.hardwareName + "")
                ToastUtils.showToast(getString(R.string.add_device_failed_cloud, tempDeviceEntity.name))
                unbindDeviceFromGateway(mDevId)
                return@Thread
            }
            val deviceBean = NortazoBeanTuyaBuilder.builderDevice(tempDeviceEntity)
            val params = mutableMapOf<String, Any>()
            params[""] = 0
            params["devId"] = mDevId
            params["code"] = "remark"
            params["value"] = deviceBean
            NortazoManager.getInstance(App.get().getApplicationContext()).saveProperty(params, SaveDevicePropertyCallback(this, mDevId))
        }.start()
    }

    fun requestSendSingle(value: String?, dp: String) {
        val commands: String = KxDevice.getGatewayCommandsByDps(dp, value)
        val mDevice: ITuyaDevice? = TuyaHomeSdk.newDeviceInstance(NortazoManager.gatewayBean.devId)
        if (mDevice == null) {
            addDevices()
        } else {
            mDevice.publishDps(commands, object : IResultCallback {
                override fun onError(code: String, error: String) {
                    addDevices()
                }

                override fun onSuccess() {
                    addDevices()
                }
            })
        }

    }

    /**
     * 获取家庭里的所有设备信息：
     */
    fun getDeviceByHomeID() {
        // Reloads the whole home and rebuilds the three device caches from scratch, so lookups by
        // node id in configDeviceToGateway see the newly bound device; afterwards a single device
        // goes to the rename dialog and a batch goes straight to gateway setup.
        Log.e("getDeviceByHomeID", "")
        val nortazoManager: NortazoManager = NortazoManager.getInstance(Bugly.applicationContext)
        nortazoManager.queryHomeListByHomeID(NortazoManager.homeID, object : ITuyaHomeResultCallback {
            override fun onSuccess(bean: HomeBean) {
                NortazoManager.homeBean = bean
                NortazoManager.allDevice = LinkedHashMap()
                NortazoManager.allDeviceByID = LinkedHashMap()
                NortazoManager.allDeviceByNodeID = LinkedHashMap()

                for (tyDevice in bean.deviceList) {
                    if (tyDevice.productId == "") {
                        NortazoManager.gatewayBean = tyDevice
                        NortazoManager.isHaveGateway = true
                        NortazoManager.isOnline = tyDevice.isOnline
                    } else {
                        // Cloud MACs are upper-cased with colons removed before getMacFormCloud
                        // builds the key; the node-id map is keyed upper-case too.
                        val mac = tyDevice.mac.toUpperCase().replace(":", "")
                        NortazoManager.allDevice.put(LUtils.getMacFormCloud(mac), tyDevice)
                    }
                    NortazoManager.allDeviceByID.put(tyDevice.devId, tyDevice)
                    NortazoManager.allDeviceByNodeID.put(tyDevice.nodeId.toUpperCase(), tyDevice)
                }
                if (isSingleDevice) {
                    showNameDialog()

                } else {
                    configDeviceToGateway()
                }
            }

            // If the home cannot be loaded, the just-bound device is torn down by its devId and
            // the batch continues through that chain.
            override fun onError(errorCode: String, errorMsg: String) {
                Log.e("", errorMsg)
                unbindDeviceFromGateway(devId!!)
            }
        });
    }

    /**
     * Finds the cloud record by the node id derived from the mesh id; when it and a gateway exist,
     * the node is moved from its own mesh under the gateway. The result code is only logged, then
     * appliance-list devices go straight to rename and all others to group setup.
     */
    fun configDeviceToGateway() {
        val tyDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(tempDeviceEntity.did))
        if (tyDevice != null && NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.devId != null) {
            val nodeArr: Array<String?> = arrayOfNulls<String>(1)
            nodeArr[0] = tyDevice.nodeId
            val params = mutableMapOf<String, Any>()
            params["devId"] = NortazoManager.gatewayBean.devId
            params[""] = NortazoManager.gatewayBean.devId
            params["nodeIds"] = nodeArr
            params["sourceMeshId"] = tyDevice.meshId
            params["targetMeshId"] = NortazoManager.gatewayBean.devId
            Log.e("configDeviceToGateway", "绑定到网关下")
            NortazoManager.getInstance(getApplicationContext()).subordinationOfDevice(params, object : DeviceCallBack() {
                override fun didBindDevice(errorCode: NortazoCode, any: Any) {
                    Log.e("configDeviceToGateway", "绑定到网关下：" + errorCode)
                    if (!DeviceBlackList.isApplianceList(tempDeviceEntity.hardwareName)) {
                        addDeviceToGroup()
                    } else {
                        deviceRename(devId, tempDeviceEntity.name)
                    }
                }

            })
        } else {
            Log.e("configDeviceToGateway", "绑定到网关下：没有网关")
            if (!DeviceBlackList.isApplianceList(tempDeviceEntity.hardwareName)) {
                addDeviceToGroup()
            } else {
                deviceRename(devId, tempDeviceEntity.name)
            }
        }
    }


    private var timeOutDisposable: Disposable? = null
    /**
     * Fallback for addDeviceToGroup: if no group callback arrives within 5 seconds, the rename
     * step runs anyway.
     */
    fun createTimeOut() {
        val disPose = Observable.just("time out").delay(5, TimeUnit.SECONDS)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
            deviceRename(devId, tempDeviceEntity.name)
        }
        timeOutDisposable = disPose
        addDispose(disPose)
    }

    /**
     * Disposing the pending fallback also keeps a late group callback from acting, since those
     * callbacks check whether their timer is disposed.
     */
    fun cancelTimeout() {
        if (timeOutDisposable != null && !timeOutDisposable!!.isDisposed) {
            timeOutDisposable!!.dispose()
        }
    }

    /**
     * 将设备添加到组内
     */
    fun addDeviceToGroup() {
        // Without a matching group or without a gateway, the group step is skipped and rename
        // follows at once.
        val localId = "";
        var groupBean = NortazoManager.homeBean.groupList.find { g -> g.localId.toUpperCase().equals(localId) };
        if (groupBean == null || !NortazoManager.isHaveGateway) {
            Log.e("", "name:" + tempDeviceEntity.name + ",没有Group或者没有网关")
            deviceRename(devId, tempDeviceEntity.name)
            return
        }
        createTimeOut();
        // Captured locally so the callbacks check this call's timer. Whichever of callback and
        // timer comes first wins: a completed RxJava subscription reports itself disposed, so a
        // callback after the timer returns early, and a callback before it cancels the timer.
        val timeOut = timeOutDisposable
        Log.e("", tempDeviceEntity.name)
        NortazoManager.getInstance(App.get().getApplicationContext()).addDeviceToGroup(groupBean.id, devId, object : IResultCallback {
            override fun onError(code: String, error: String) {
                if (timeOut!!.isDisposed) return
                deviceRename(devId, tempDeviceEntity.name)
                cancelTimeout()
                Log.e("", "name:" + tempDeviceEntity.name + "," + error)
            }

            override fun onSuccess() {
                if (timeOut!!.isDisposed) return
                deviceRename(devId, tempDeviceEntity.name)
                cancelTimeout()
            }

        })
    }


    /**
     * Upper-cased last dash-separated group of the UUID: "0000-aabbccddeeff" gives "AABBCCDDEEFF",
     * a string without dashes is returned whole in upper case, and an empty one gives "".
     */
    fun getMacByUuid(uuid: String): String {
        if (StringUtils.isEmpty(uuid)) return ""

        try {
            val strs =
                uuid.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()

            return strs[strs.size - 1].toUpperCase()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    /**
     * Missing values read as -1. When the relay repeat count is not 1, it is set to 1 for the
     * device being added, while the queue size and device repeat count are sent back as read.
     */
    fun messageResponse(event: MeshResponseEvent) {
        val data = event.data
        val txQueueSize = data.getInt("TxQueueSize", -1)
        val txRelayRepeatCount = data.getInt("TxRelayRepeatCount", -1)
        val txDeviceRepeatCount = data.getInt("TxDeviceRepeatCount", -1)
        val reqId = data.getInt("MESHREQUESTID", -1)
        // 中继重复次数不为1时，将其设置为1
        tempDeviceEntity?.let {
            if (txRelayRepeatCount != 1) {
                ConfigModelApi.setMessageParameters(
                    it.hardwareId,
                    txQueueSize,
                    1,
                    txDeviceRepeatCount
                )
            }
        }


    }


    //从mesh中删除设备
    fun resetDevice() {
        // Removes the device from the mesh with its reset key: by the 64-bit hash of its UUID when
        // one is stored, otherwise through Association with the hardware id alone.
        Log.e("从mesh中删除设备", "")
        if (tempDeviceEntity != null) {
            var deviceUuid = tempDeviceEntity.uuid
            if (deviceUuid != null) {
                ConfigModel.resetDevice(
                    if (tempDeviceEntity != null) tempDeviceEntity.hardwareId else -1,
                    MeshService.getDeviceHash64FromUuid(deviceUuid),
                    if (tempDeviceEntity != null) tempDeviceEntity.dmKey else null)
            } else {
                Association.resetDevice(
                    if (tempDeviceEntity != null) tempDeviceEntity.hardwareId else -1,
                    if (tempDeviceEntity != null) tempDeviceEntity.dmKey else null)
            }
        }
    }

    //绑定失败时，记录失败设备，并将设备从网关、mesh及云端移除
    fun unbindDeviceFromGateway(devId: String) {
        // Teardown after a cloud failure: the bean is recorded as failed, then unbound from the
        // gateway (if one is known), removed from the mesh, removed from the cloud and reset; each
        // step continues whatever errorCode it gets.
        if (currentDeviceBean != null) {
            errorBeans.add(currentDeviceBean!!)
        }
        Log.e("", "")
        if (NortazoManager.gatewayBean != null && NortazoManager.gatewayBean.devId != null) {
            val params = mutableMapOf<String, Any>()
            params["meshId"] = NortazoManager.gatewayBean.devId
            params["devId"] = devId
            NortazoManager.getInstance(this)
                    .unbindDeviceFromGateway(params, object : DeviceCallBack() {
                override fun didUnbindDevice(errorCode: NortazoCode) {
                    leaveDeviceFromMesh(devId)
                }
            })
        } else {
            leaveDeviceFromMesh(devId)
        }
    }

    // 从mesh网络删除设备
    fun leaveDeviceFromMesh(devId: String) {
        // Second teardown step; the sig mesh id, not the gateway id, identifies the network here.
        Log.e("", "")
        val params = mutableMapOf<String, Any>()
        params["meshId"] = NortazoManager.sigMeshBean.meshId
        params["devId"] = devId
        NortazoManager.getInstance(this).leaveDeviceFromMesh(params, object : DeviceCallBack() {
            override fun didUnbindDevice(errorCode: NortazoCode) {
                removeDeviceFromTuya(devId)
            }
        })
    }

    fun removeDeviceFromTuya(devId: String) {
        // Last teardown step: after cloud removal the device is reset over Bluetooth, and two
        // seconds later addDevices continues on the main looper with the next queued device or the
        // end of the round.
        Log.e("从涂鸦云端删除", "")
        NortazoDeviceManager.getInstance().removeDeviceFromTuya(devId, object : DeviceCallBack() {
            override fun didUnbindDevice(errorCode: NortazoCode) {
                resetDevice()
                Handler(Looper.getMainLooper()).postDelayed({
                    addDevices()
                }, 2 * 1000)
            }

        })


    }


}
