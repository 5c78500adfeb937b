/*
 * Builds a firmware-update list for the mesh devices stored in the local database and starts
 * Bluetooth, MCU or OTA updates from it. After the device list loads, each device is asked for its
 * BLE software version over the mesh, one at a time with timed retries. Replies arrive through the
 * bus subscriber and advance the same index. When every device has been asked, the mesh is
 * disconnected and an LE scan of at most 15 seconds pairs responding devices with nearby
 * advertisers by MAC. The server version list is then matched by model name to flag rows that can
 * be updated. Leaving the screen destroys any OTA manager instance and turns mesh auto-connect
 * back on.
 */
package com.galnorex.mesh.ui.activitys

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.events.MeshSystemEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.calterex.uenergy.ota.model.CskeyItem
import com.calterex.uenergy.ota.model.IOtaMessageListener
import com.calterex.uenergy.ota.model.OtaUpdateManager
import com.calterex.uenergy.ota.model.UserKeyConfiguration
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean
import com.galnorex.mesh.bean.respose.VersionListItem
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.net.NetworkApi
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.firmwareupdate.EasyGaiaService
import com.galnorex.mesh.utils.firmwareupdate.EasyMcuUpdate
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ProgressTipDialog
import com.squareup.otto.Subscribe
import com.lordario.SLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class FirmwareUpdateActivity_Old : BaseActivity() {
    var mCSVersion = 0
    private var mUserConfig: UserKeyConfiguration? = null
    var mEncryptionRoot: String? = null
    var mIdentityRoot: String? = null
    var mBtAddress: String? = null
    /**
     * Resends already made to the device at currentSendIndex. getVersion resets it to 0 for each
     * new device and delaySend caps it at 2, so a device gets at most three queries.
     */
    private var retryCount = 0
    /**
     * Row the user chose. startPushDataToDevice and updateComplete return early while it is null,
     * but the CHANNEL_READY branch uses it with !!, so it must be set before isWant2UpdateMcu is
     * raised.
     */
    var clickItem: ItemFirmwareUpdateBean? = null
    var device2sendCommand: DeviceEntity? = null
    /**
     * Raised by mcuClick and consumed by the next CHANNEL_READY event. That event clears it before
     * starting the MCU update, so a later reconnect does not start the update again.
     */
    var isWant2UpdateMcu = false
    lateinit var  loadingDialog: ProgressTipDialog
    /**
     * Rows shown by the adapter. A device gets a row only if it both answered the version query
     * and was seen in the LE scan.
     */
    val uiAndScanDatas = ArrayList<ItemFirmwareUpdateBean>()
    /**
     * Devices that answered the version query and are waiting to be matched by MAC in refresh.
     * refresh removes each match, so a device turns into a row at most once.
     */
    val responseVersionDevices = ArrayList<DeviceEntity>()
    /**
     * Every device from the repository, queried in list order; currentSendIndex points into it.
     */
    val dbDevices = ArrayList<DeviceEntity>()
    /**
     * Handle to the 15-second scan timer. refresh disposes it when all devices are found, so the
     * timer does not call stopBleScan a second time.
     */
    var scanBleDisposable: Disposable? = null
    private lateinit var mBluetoothAdapter: BluetoothAdapter
    private var isRecoveryMesh = false
    /**
     * Set by the home icon before it calls onBackPressed. It makes back navigation also post
     * ReturnHomePage after finishing.
     */
    private var isNeedReturnHomePage = false
    /**
     * Index of the device currently asked for its version. A value equal to dbDevices.size means
     * the round is over and the scan starts.
     */
    private var currentSendIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmware_update)
        // The dialog is created first because initData shows it straight away.
        loadingDialog = ProgressTipDialog(this@FirmwareUpdateActivity_Old)
        OtaUpdateManager.initialize(this)
        initImmersionBar()
        initTitle()
        initRecy()
        initData()
        initOtau()
        initGaia()
        initMcu()
        initDownloadPath()
        // Registers this activity for the two @Subscribe handlers; onDestroy unregisters it.
        App.bus.register(this)
    }

    override fun onResume() {
        super.onResume()
        // The OTA user key configuration is rebuilt on every resume, replacing any earlier object.
        otauLoadConfig()
    }
    /**
     * A key file at the OTA manager's configured path wins. Without it, the copy bundled as the
     * raw resource userkey is loaded instead.
     */
    private fun otauLoadConfig() {
        mUserConfig = UserKeyConfiguration()
        val configFile = File(OtaUpdateManager.USER_KEYS_CONFIGURATION)
        if (configFile.exists()) {
            mUserConfig?.run {
                load(OtaUpdateManager.USER_KEYS_CONFIGURATION)

            }
        } else {
            mUserConfig?.run {
                load(resources.openRawResource(R.raw.userkey))
            }
        }
    }
    override fun onDestroy() {
        // Drops any pending retry runnable from delaySend. Left queued, it would keep sending mesh
        // queries after the activity is gone.
        mMyHandler.removeCallbacksAndMessages(null)
        mBluetoothAdapter.stopLeScan(mLeScanCallback)
        super.onDestroy()
        App.bus.unregister(this)
    }

    /**
     * Does nothing while the loading dialog is up. initData opens that dialog and
     * compareNetWorkVersion closes it, so back is ignored for the whole discovery round.
     */
    override fun onBackPressed() {
        if (!loadingDialog.isShowing) {
            isRecoveryMesh = true
            loadingDialog.show()
            loadingDialog.setContentTv(R.string.recovery_network)

            if (OtaUpdateManager.getInstance() != null) {
                OtaUpdateManager.getInstance().destroy(this)
            }

            // Re-enables auto-connect, which scanBleDevice turned off, and restarts the mesh
            // connection before leaving.
            PreferenceManager.getDefaultSharedPreferences(this@FirmwareUpdateActivity_Old).edit().putBoolean("auto_key", true).apply()
            MeshLibraryManager.getInstance().startAutoConnect(1)

            // Sets the current place's passphrase if there is a place, closes the dialog and
            // finishes. A home-page request is sent only after finish.
            runOnUiThread {

                val app = App.get()
                val currentPlace = app.getCurrentPlace()
                if (currentPlace != null) {
                    SLog.d("CHANNEL_READY——set pass")
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(currentPlace.getPassphrase())
                }

                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
                finish()
                if (isNeedReturnHomePage) {
                    RxBus.get().send(RxEvents.ReturnHomePage())
                }
            }
        }
    }
    fun initTitle() {
        val mainTitleTv = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
        val leftIv = findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)
        val rightIv = findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv)
        mainTitleTv.setText(R.string.firm_update)
        mainTitleTv.setAllCaps(true)
        leftIv.setVisibility(View.VISIBLE)
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightIv.setImageResource(R.drawable.navigation_home)
        // Both title buttons go through onBackPressed, so leaving always restores the mesh. The
        // home icon only adds the return-home flag.
        leftIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        rightIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                isNeedReturnHomePage = true
                onBackPressed()
            }
        })
    }

    fun initRecy() {
        val recyclerView = findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView)
        recyclerView.setAdapter(adapter)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    /**
     * Each emission of the repository observable appends to dbDevices and restarts the query round
     * at index 0.
     */
    fun initData() {
        loadingDialog.show()
        addDispose(DeviceRepository.getInstance().allObservable
                .compose(RxGenericHelper.subIoObMain<List<DeviceEntity>>())
                .subscribe({
                    dbDevices.addAll(it)
                    currentSendIndex = 0
                    getVersion()
                }))
    }


    private fun initOtau() {
        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = bluetoothManager.getAdapter()
    }


    private fun initGaia() {
        easyGaia.setListener(gaiaListener)
        val config = EasyGaiaService.Config()
        config.activity = this
        easyGaia.setConfig(config)
    }

    private fun initMcu() {
        easyMcuUpdate.setListener(mcuListener)
        easyMcuUpdate.setContext(this)
    }

    /**
     * Creates the nortazo/ota folder under external storage when it does not exist yet.
     */
    private fun initDownloadPath() {
        val file = File(Environment.getExternalStorageDirectory().absolutePath + "/nortazo/ota/")
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * Sends the three-byte version query to the device at currentSendIndex and arms the retry
     * timer; past the last device it starts the LE scan instead. Example with two silent devices:
     * device 0 is queried at 0, 3 and 6 s. The index moves at 9 s. Device 1 is queried at 9, 12
     * and 15 s, and the scan starts at 18 s.
     */
    private fun getVersion() {
        if (currentSendIndex < dbDevices.size) {
            retryCount = 0
            val msg = byteArrayOf(0x88.toByte(), 1, 0)
            DataModel.sendData(dbDevices[currentSendIndex].hardwareId, msg, false)
            delaySend()
        } else {
            scanBleDevice(true)
        }
    }

    /**
     * Every 3000 ms this either resends the query (while retryCount < 2) and rearms itself, or
     * gives up on the device and moves on. A matching reply cancels the pending runnable in
     * onEvent, so only one of the two paths advances the index.
     */
    private fun delaySend() {
        mMyHandler.postDelayed(object : Runnable {
            override fun run() {
                if (retryCount < 2) {
                    retryCount++
                    val msg = byteArrayOf(0x88.toByte(), 1, 0)
                    DataModel.sendData(dbDevices[currentSendIndex].hardwareId, msg, false)
                    delaySend()
                } else {
                    currentSendIndex++
                    getVersion()
                }
            }
        }, 3000)
    }

    /**
     * Only true does anything. Auto-connect is switched off and all mesh links are dropped before
     * scanning. A 15-second timer ends the scan through stopBleScan unless refresh ends it first.
     */
    fun scanBleDevice(enable: Boolean) {
        if (enable) {
            scanBleDisposable = Observable.just("delay").delay(15, TimeUnit.SECONDS).subscribe(
                    {
                        stopBleScan()
                    },
                    ScanBleErrorConsumer
            )
            addDispose(scanBleDisposable!!)

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("auto_key", false).apply()
            MeshLibraryManager.getInstance().disconnectAllDevices()
            mBluetoothAdapter.startLeScan(mLeScanCallback)
        }
    }
    /**
     * Ending the scan always leads into the server version check, whether the timer or refresh
     * triggered it.
     */
    private fun stopBleScan() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback)
        compareNetWorkVersion()
    }

    /**
     * A reply starting with 0xA8 from the queried device carries its BLE software version in byte 8.
     */
    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        // The MCU updater sees every response first. A reply counts only if it comes from the
        // device currently queried and its first byte is 0xA8; replies from other devices or
        // arriving after the index moved are ignored. The mask keeps byte 8 unsigned: a byte of
        // 0xC8 gives 200 rather than -56.
        easyMcuUpdate.onEvent(event)
        when (event.what) {
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                var srcDeviceId = event.data.getInt("DeviceIdSrc")
                var data = event.data.getByteArray("DatagramOctets")

                if (data != null && currentSendIndex < dbDevices.size && dbDevices[currentSendIndex].hardwareId == srcDeviceId && data[0] == 0xA8.toByte()) {
                    dbDevices[currentSendIndex].bleSoftWareVersion = (data[8].toInt() and (1 shl 8) - 1)

                    responseVersionDevices.add(dbDevices[currentSendIndex])
                    // Cancels the pending retry for this device, so delaySend cannot advance the
                    // index a second time.
                    mMyHandler.removeCallbacksAndMessages(null)
                    currentSendIndex++
                    getVersion()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Only CHANNEL_READY acts; the other cases just log. When mcuClick has raised the flag,
     * clickItem's device is checked for update support. After a one-second pause on the delivering
     * thread, the MCU update runs and is given the loading dialog.
     */
    @Subscribe
    fun onEvent(event: MeshSystemEvent) {
        when (event.what) {
            MeshSystemEvent.SystemEvent.CHANNEL_READY -> {
                SLog.d("CHANNEL_READY")
                if (isWant2UpdateMcu) {
                    isWant2UpdateMcu = false
                    val deviceEntity = clickItem!!.deviceEntity
                    easyMcuUpdate.checkSupportUpdate(deviceEntity.hardwareId)
                    SystemClock.sleep(1000)
                    easyMcuUpdate.update(loadingDialog)


                }
            }
            MeshSystemEvent.SystemEvent.CHANNEL_NOT_READY -> SLog.d("CHANNEL_NOT_READY")

            MeshSystemEvent.SystemEvent.BT_REQUEST -> SLog.d("BT_REQUEST")


            MeshSystemEvent.SystemEvent.SERVICE_SHUTDOWN -> {
                SLog.d("SERVICE_SHUTDOWN")


            }
            MeshSystemEvent.SystemEvent.AREA_CHANGED -> SLog.d("AREA_CHANGED")
            MeshSystemEvent.SystemEvent.PLACE_CHANGED -> SLog.d("PLACE_CHANGED")
            else -> {
            }
        }

    }




    /**
     * Chooses the row button. A Bluetooth update takes precedence over an MCU update when both are
     * flagged. With neither, the row shows the latest label and is not clickable.
     */
    fun adapteClickSet(noNullData: ItemFirmwareUpdateBean, tv: TextView) {
        if (noNullData.isBluetoothNeedToUpdate) {
            tv.setText(R.string.update)
            tv.setClickable(true)
            tv.setOnClickListener(AdapteClickDownloadListener(this, noNullData))
        } else if (noNullData.isMcuNeedToUpdate) {
            tv.setText(R.string.update)
            tv.setClickable(true)
            tv.setOnClickListener(AdapteClickMcuListener(this, noNullData))
        } else {
            tv.setText(R.string.latest)
            tv.setClickable(false)
        }
    }


    /**
     * Reconnects the mesh with the current passphrase. The MCU update itself is deferred to the
     * CHANNEL_READY handler, which reads isWant2UpdateMcu.
     */
    internal fun mcuClick() {
        isWant2UpdateMcu = true
        PreferenceManager.getDefaultSharedPreferences(this@FirmwareUpdateActivity_Old).edit().putBoolean("auto_key", true).apply()
        MeshLibraryManager.getInstance().startAutoConnect(1)

        val app = App.get()
        val currentPlace = app.getCurrentPlace()
        if (currentPlace != null) {
            MeshLibraryManager.getInstance().setNetworkPassPhrase(currentPlace.getPassphrase())
        }

    }

    /**
     * Synchronized on the activity, so overlapping scan callbacks do not walk
     * responseVersionDevices at the same time. Advertisers without a name are skipped. A stored
     * MAC matches when it equals the address with colons removed, ignoring case: AA:bb:CC:01:02:03
     * matches aabbcc010203.
     */
    @Synchronized
    internal fun refresh(device: BluetoothDevice, rssi: Int) {
        if (StringUtils.isEmpty(device.name)) {
            return
        }
        SLog.d("name:" + device.name + " address:" + device.address)
        val iterator = responseVersionDevices.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.mac.toUpperCase().equals(device.address.replace(":".toRegex(), ""), ignoreCase = true)) {
                // Removing the match first means a device seen again in the scan produces no
                // second row.
                iterator.remove()
                // The row is built and added on the UI thread, where the adapter reads
                // uiAndScanDatas.
                runOnUiThread(Runnable {
                    val dataModel = ItemFirmwareUpdateBean()
                    dataModel.signoreStrength = rssi
                    dataModel.name = next.name
                    dataModel.version = getString(R.string.ble_software_version) + next.bleSoftWareVersion
                    dataModel.device = device
                    dataModel.deviceEntity = next
                    var isHave = false
                    for (data in uiAndScanDatas) {
                        if (data.deviceEntity.mac.toUpperCase().equals(device.address.replace(":".toRegex(), ""), ignoreCase = true)) {
                            isHave = true
                        }
                    }
                    if (!isHave) {
                        uiAndScanDatas.add(dataModel)
                        adapter.notifyDataSetChanged()
                        // Once every database device has a row, the timer is cancelled and the
                        // scan ends early, which also starts the server check.
                        if (uiAndScanDatas.size == dbDevices.size) {
                            if (scanBleDisposable != null) {
                                scanBleDisposable!!.dispose()
                            }
                            stopBleScan()
                        }
                    }
                })
            }
        }
    }


    var DEFAULT_CS_VERSION = 0
    /**
     * Backed directly by uiAndScanDatas, so calling notifyDataSetChanged after changing that list
     * is enough.
     */
    val adapter: DefaultAdapter<ItemFirmwareUpdateBean> = FirmwareUpdateAdapter(this, uiAndScanDatas)
    /**
     * With true, every model match is flagged for update using the server version. With false, a
     * device is skipped only when its version is strictly newer, so equal versions are still
     * flagged.
     */
    var isUpdateDirect = true

    /**
     * Checks each server entry against each row. Two server model names are mapped before a
     * case-insensitive compare with the device's hardwareName: P2400B-H becomes P2400B-H2 and
     * FC150A becomes F350IBH. Version strings are parsed with Integer.valueOf.
     */
    fun compareNetWorkVersion() {
        addDispose(NetworkApi.getAPI().versionList
                .compose(RxGenericHelper.subIoObMain<List<VersionListItem>>())
                .subscribe({
                    for (versionListItem in it) {
                        for (data in uiAndScanDatas) {
                            val deviceEntity = data.deviceEntity
                            SLog.d("compare begin: deviceEntity name:" + deviceEntity.hardwareName + " versionListItem name:" + versionListItem.Device_model)
                            val hardwareName: String
                            if ("P2400B-H" == versionListItem.Device_model) {
                                hardwareName = "P2400B-H2"
                            } else if ("FC150A" == versionListItem.Device_model) {
                                hardwareName = "F350IBH"
                            } else {
                                hardwareName = versionListItem.Device_model
                            }
                            if (deviceEntity.hardwareName.equals(hardwareName, ignoreCase = true)) {
                                SLog.d("devcie:" + deviceEntity.bleSoftWareVersion + " net:" + Integer.valueOf(versionListItem.Device_software_version))

                                // Example with isUpdateDirect false: device 12 and server 12 give
                                // 12, which is flagged. Device 13 and server 12 give null, which
                                // is not flagged.
                                var bleVersion: Int? = if (isUpdateDirect) {
                                    Integer.valueOf(versionListItem.Device_software_version)
                                } else {
                                    if (deviceEntity.bleSoftWareVersion > Integer.valueOf(versionListItem.Device_software_version)) {
                                        null
                                    } else {
                                        Integer.valueOf(versionListItem.Device_software_version)
                                    }

                                }

                                if (bleVersion != null) {
                                    data.bleTargetVersion = bleVersion!!
                                    data.isBluetoothNeedToUpdate = true
                                    data.bleDownloadUrl = versionListItem.Download_address
                                    SLog.d("compare success:" + data.bleDownloadUrl)
                                }

                                // MCU entries are optional. Without isUpdateDirect, a device
                                // lacking an MCU is never flagged. Only the flag and download URL
                                // are stored, not the MCU target version.
                                val mcuInfo = versionListItem.MCU_info
                                if (mcuInfo != null) {
                                    var mcuVersion: Int? = if (isUpdateDirect) {
                                        Integer.valueOf(mcuInfo.MCU_software_version)
                                    } else {
                                        if (!deviceEntity.isHaveMcu || deviceEntity.mcuSoftWareVersion > Integer.valueOf(mcuInfo.MCU_software_version)) {
                                            null
                                        } else {
                                            Integer.valueOf(mcuInfo.MCU_software_version)
                                        }

                                    }

                                    if (mcuVersion != null) {
                                        data.isMcuNeedToUpdate = true
                                        data.mcuDownloadUrl = mcuInfo.MCU_download_address
                                        SLog.d("compare success:" + data.mcuDownloadUrl)
                                    }
                                }
                            }

                        }
                    }
                    // Both the success and error paths close the dialog opened in initData and
                    // redraw the list.
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }

                    adapter.notifyDataSetChanged()
                }, {
                    it.printStackTrace()
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }

                    adapter.notifyDataSetChanged()
                }))
    }


    /**
     * Needs clickItem. FirmwareUpdateActivityOldStartPushDataToDevice runs on an io thread and
     * emits a Boolean. true shows the dialog and asks the OTA manager to send the next image
     * chunk; false shows the CS key merge error toast.
     */
    fun startPushDataToDevice() {
        SLog.d("startPushDataToDevice")
        val data = clickItem ?: return

        addDispose(Observable.just("begin")
                .subscribeOn(Schedulers.io())
                .flatMap(FirmwareUpdateActivityOldStartPushDataToDevice(data, this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it) {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show()
                        }
                        OtaUpdateManager.getInstance().sendNextImageChunk()
                    } else
                        ToastUtils.showToast(R.string.merging_image_cs_key_exception)
                }))


    }

    /**
     * Clones the key-list entry with the given id, copies data into the clone's value and hands it
     * to the OTA manager as merged. Only the first match is used; a missing list or unknown id
     * adds nothing. Any exception is logged; for data longer than the value array the copy throws,
     * so nothing is added.
     */
    internal fun setMergedCskeyValue(cskeyId: Int, data: ByteArray) {
        val updateManager = OtaUpdateManager.getInstance()
        val list = updateManager.getCskeyList()
        if (list == null) {
            return
        }
        try {
            for (item in list) {
                if (item.id == cskeyId) {
                    val mergedCskeyItem = CskeyItem(
                            item.name, item.id, item.offset, item.length
                    )
                    System.arraycopy(data, 0, mergedCskeyItem.value, 0, data.size)
                    OtaUpdateManager.getInstance().addMergedCskeyItem(mergedCskeyItem)
                    break
                }
            }
        } catch (e: Exception) {
            Log.w("OtaUpdateActivity", "Reading CS Block throw exception!")
        }

    }

    /**
     * Only upgrade behaviours 1 and 4 set application 1 on the chip. Other values and a missing
     * configuration leave the OTA manager unchanged.
     */
    internal fun setApplicaitonId() {
        if (mUserConfig != null) {
            if (mUserConfig!!.getUpgradeBehaviour() == 1) {
                // This user key configuration requires the OTA bootloader to jump to application
                // after upgrading
                OtaUpdateManager.getInstance().setApplicationOnChip(1)
            } else if (mUserConfig!!.getUpgradeBehaviour() == 4) {
                // This user key configuration requires the OTA bootloader to jump to application
                // after upgrading
                OtaUpdateManager.getInstance().setApplicationOnChip(1)
            }
        }
    }


    /**
     * Marks the chosen row as current after a Bluetooth update and shows its target version: a
     * target of 15 gives Firmware 15. The list is redrawn on the UI thread.
     */
    fun updateComplete() {
        if (clickItem == null) {
            return
        }
        clickItem!!.isBluetoothNeedToUpdate = false
        clickItem!!.version = "Firmware ${clickItem!!.bleTargetVersion}"
        runOnUiThread(Runnable { adapter.notifyDataSetChanged() })
    }

    /**
     * Every scan result goes to refresh. startLeScan and both stopLeScan calls use this same
     * instance.
     */
    private val mLeScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        refresh(device, rssi)
    }

    val iOtaMessageListener: IOtaMessageListener = FirmwareUpdateActivityOldIOtaMessageListener(this)

    /**
     * The GAIA and MCU listeners built with this activity are installed by initGaia and initMcu
     * during onCreate.
     */
    val easyGaia = EasyGaiaService()
    val gaiaListener: EasyGaiaService.Listener = GaiaListener(this)

    val easyMcuUpdate = EasyMcuUpdate()
    val mcuListener: EasyMcuUpdate.Listener = FirmwareUpdateActivityOldMcuListener(this)

    /**
     * Posts to the UI thread. If the dialog is open, only its text changes. Otherwise it is opened
     * and made non-cancelable, so back or outside touches cannot close it.
     */
    fun show(value: String) {
        runOnUiThread {
            if (loadingDialog == null) {
                loadingDialog = ProgressTipDialog(this@FirmwareUpdateActivity_Old)
            }
            if (loadingDialog.isShowing) {
                loadingDialog.setContentTv(value)
            } else {
                loadingDialog.show()
                loadingDialog.setCancelable(false)
                loadingDialog.setCanceledOnTouchOutside(false)
                loadingDialog.setContentTv(value)
            }
        }
    }
    /**
     * Closes the dialog from any thread by posting to the UI thread.
     */
    fun dismiss() {
        runOnUiThread {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }


    /**
     * Holds the activity only through a WeakReference, and each message touches it only if it is
     * still alive. The no-argument Handler constructor binds it to the looper of the thread that
     * builds the activity. delaySend posts its retry runnables here.
     */
    class MyHandler(private val outerClass: WeakReference<FirmwareUpdateActivity_Old>) : Handler() {

        override fun handleMessage(msg: Message) {
            val activity = outerClass.get()
            if (activity != null) {
                activity.outerVariable  //可以访问外部类的变量
            }
            val activity1 = outerClass.get()
            if (activity1 != null) {
                activity1.outerMethod()  //可以访问外部类的方法
            }
        }
    }

    /**
     * Property initializers run during construction, before onCreate, so the handler exists before
     * the first delaySend call.
     */
    private val outerClass = WeakReference(this)
    private val mMyHandler = MyHandler(outerClass)
    private var outerVariable = "OuterClass"
    val MESSAGE_UNKNOWN = -1
    val MAX_CS_KEY_NUMBER = 100
    private fun outerMethod() {

    }

    private var mMessageLine = 0
    internal var mCrystalTrim = -1
}
