/*
 * Lists the mesh devices stored in the local database with their Bluetooth firmware versions, and
 * runs Bluetooth or MCU firmware updates on them. On start, every stored device is asked for its
 * version over the mesh, one at a time with timed retries. Once all are asked, the mesh is
 * disconnected and a Bluetooth LE scan of up to 15 seconds pairs each answering device with a
 * nearby advertiser by MAC address, and the server's version list then marks which rows may be
 * updated. Tapping a row downloads its file if not cached, then sends .bin files through
 * EasyGaiaService, .img files through OtaUpdateManager (whose listener callbacks read CS keys and
 * push the image), and MCU files through EasyMcuUpdate after the mesh reconnects. The "auto_key"
 * preference is written false before scans and after MCU completion, and true before each
 * auto-connect.
 */
package com.galnorex.mesh.ui.activitys

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.events.MeshSystemEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.calterex.uenergy.ota.model.CsKeyXmlParser
import com.calterex.uenergy.ota.model.CskeyItem
import com.calterex.uenergy.ota.model.IOtaMessageListener
import com.calterex.uenergy.ota.model.OtaUpdateManager
import com.calterex.uenergy.ota.model.State
import com.calterex.uenergy.ota.model.State.OtaState
import com.calterex.uenergy.ota.model.UserKeyConfiguration
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_firmware_update.*
import org.xmlpull.v1.XmlPullParserException

/**
 * State shared across the whole flow: currentSendIndex walks dbDevices during the version query,
 * responseVersionDevices holds devices that answered and still wait for a scan match,
 * uiAndScanDatas backs the list adapter, and clickItem names the row whose update is running so
 * the asynchronous listeners know which row to change.
 */
class FirmwareUpdateActivity : BaseActivity() {

    /**
     * Starts true. While it is true, compareNetWorkVersion marks every row whose model matches a
     * server entry for both Bluetooth and MCU update, skipping the version comparison and the
     * isHaveMcu check.
     */
    var isUpdateDirect=true

    /**
     * Set by pull-to-refresh. The first CHANNEL_READY or BRIDGE_CONNECTED afterwards clears it and
     * restarts the version query, so later connection events do not start a second query.
     */
    var flagIsRefresh = false

    private var outerVariable = "OuterClass"

    /**
     * The handler reaches the activity only through this weak reference.
     */
    private val outerClass = WeakReference(this)

    /**
     * Carries the 3-second retry timers of delaySend. removeCallbacksAndMessages(null) on it
     * cancels a pending retry when a reply arrives and when the activity is destroyed.
     */
    private val mMyHandler = MyHandler(this.outerClass)


    /**
     * Rows shown in the list. They are added only by refresh on the UI thread, at most one per MAC
     * address, and updated in place by compareNetWorkVersion and the update listeners.
     */
    val uiAndScanDatas=ArrayList<ItemFirmwareUpdateBean>()



    val responseVersionDevices=ArrayList<DeviceEntity>()
    /**
     * Every device read from the repository. Its size is also the row count refresh waits for
     * before ending the scan early.
     */
    val dbDevices=ArrayList<DeviceEntity>()


    /**
     * Created in onCreate before initData, which shows it straight away. It is dismissed when the
     * server comparison finishes or fails, and reused as the progress display for all updates.
     */
    lateinit var loadingDialog: ProgressTipDialog




    /**
     * Resends for the current device. getVersion sets it to 0 and delaySend resends while it is
     * below 2, so a silent device gets three requests at 0, 3 and 6 seconds and is skipped at 9
     * seconds.
     */
    private var retryCount=0



    /**
     * Index into dbDevices of the device being asked. onEvent only accepts a reply from the device
     * at this index.
     */
    private var currentSendIndex=0




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmware_update)
        loadingDialog=ProgressTipDialog(this)

        // Initialised before any init step; everything later reaches the manager through
        // getInstance.
        OtaUpdateManager.initialize(this)

        initImmersionBar()
        initTitle()
        initRecy()
        // initData shows loadingDialog, so the dialog must already exist when it runs.
        initData()
        initOtau()
        initGaia()
        initMcu()
        initDownloadPath()
        initRefreshView()
        // Registers the Otto subscribers: MeshSystemEvent is delivered to both processSystemEvent
        // and onEvent(MeshSystemEvent), and MeshResponseEvent to the other onEvent.
        App.bus.register(this)
    }

    /**
     * Pull-to-refresh reconnects the mesh instead of querying at once. The query restarts from the
     * first device when the flagged connection event arrives. dbDevices is kept, so the same
     * devices are asked again and their replies overwrite the stored versions.
     */
    private fun initRefreshView() {
        sflRefreshLayout.setOnRefreshListener {
            currentSendIndex=0
            resetMeshLibrary()
            flagIsRefresh=true
            uiAndScanDatas.clear()
            // refresh is @Synchronized on the activity and iterates this list, so the clear takes
            // the same lock.
            synchronized(this@FirmwareUpdateActivity) {
                responseVersionDevices.clear()
            }
        }
    }



    /**
     * Acts only while flagIsRefresh is set. Whichever of CHANNEL_READY or BRIDGE_CONNECTED comes
     * first triggers the query, because the flag is cleared before getVersion runs.
     */
    @Subscribe
    fun processSystemEvent(event: MeshSystemEvent) {

        when(event.what){


            MeshSystemEvent.SystemEvent.CHANNEL_READY-> if(flagIsRefresh){
                flagIsRefresh=false
                getVersion()
            }

            MeshSystemEvent.SystemEvent.BRIDGE_CONNECTED-> if(flagIsRefresh) {
                flagIsRefresh = false
                getVersion()

            }






            else -> {}
        }


    }



    /**
     * Undoes what scanBleDevice did: restores the current place's passphrase on the UI thread,
     * stores auto_key true and starts auto-connect. The same steps appear in onBackPressed and
     * mcuClick.
     */
    private fun resetMeshLibrary() {
        runOnUiThread{
            val currentPlace = App.get().currentPlace
            if (currentPlace != null) {
                MeshLibraryManager.getInstance().setNetworkPassPhrase(currentPlace.passphrase)
            }
        }

        PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putBoolean("auto_key",true)
            .apply()

        MeshLibraryManager.getInstance().startAutoConnect(1)
    }

    /**
     * Reloaded on every resume, so a key file added while the activity was in the background is
     * picked up.
     */
    override fun onResume() {
        super.onResume()
        // load user key config
        otauLoadConfig()
    }

    /**
     * Prefers the user key file at the path OtaUpdateManager names and falls back to the bundled
     * raw resource. setApplicaitonId later reads upgradeBehaviour from the loaded object.
     */
    private fun otauLoadConfig() {
        mUserConfig = UserKeyConfiguration()
        if (File(OtaUpdateManager.USER_KEYS_CONFIGURATION).exists()) {
            mUserConfig?.load(OtaUpdateManager.USER_KEYS_CONFIGURATION)
        } else {
            mUserConfig?.load(this.resources.openRawResource(R.raw.userkey))
        }
    }


    /**
     * Clearing the handler stops delaySend from sending more requests after the screen closes; the
     * LE scan is stopped as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMyHandler.removeCallbacksAndMessages(null)
        mBluetoothAdapter.stopLeScan(mLeScanCallback)
        App.bus.unregister(this)
    }


    fun initTitle() {
        mainTitleTv.setText(R.string.firm_update)
        mainTitleTv.isAllCaps = true
        leftIv.visibility= View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightIv.setImageResource(R.drawable.navigation_home)


        leftIv.setOnClickListener {
            onBackPressed()
        }

        // The home icon leaves the same way as back, but also makes onBackPressed post
        // ReturnHomePage after finishing.
        rightIv.setOnClickListener {
            isNeedReturnHomePage=true
            onBackPressed()
        }
    }

    /**
     * Does nothing while the loading dialog is showing. Otherwise it tears down the OTA
     * connection, re-enables mesh auto-connect, restores the passphrase and finishes. The final
     * block goes through runOnUiThread, which runs at once when already on the UI thread.
     */
    override fun onBackPressed() {

        if(!loadingDialog.isShowing){
            isRecoveryMesh = true
            loadingDialog.show()
            loadingDialog.setContentTv(R.string.recovery_network)

            if (OtaUpdateManager.getInstance() != null) {
                OtaUpdateManager.getInstance().destroy(this)
            }

            PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("auto_key",true)
                .apply()

            MeshLibraryManager.getInstance().startAutoConnect(1)

            runOnUiThread{
                val currentPlace = App.get().currentPlace
                if (currentPlace != null) {
                    SLog.d("CHANNEL_READY——set pass")
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(currentPlace.passphrase)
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

    /**
     * Set by mcuClick and consumed by the next CHANNEL_READY in onEvent, so one reconnect starts
     * one MCU update.
     */
    var isWant2UpdateMcu=false

    private lateinit var mBluetoothAdapter: BluetoothAdapter
    /**
     * Connection state value handled by the last branch of onConnectionStateUpdate.
     */
    private val MESSAGE_UNKNOWN=-1

    /**
     * Exclusive upper bound for a build id that loads the CS key XML: ids 1 to 99 load, while 0
     * and ids of 100 or more do not.
     */
    private val MAX_CS_KEY_NUMBER=100

    /**
     * Version passed to the parser when the bundled cskey_db resource is used instead of the
     * external file.
     */
    private var DEFAULT_CS_VERSION=0

    fun initRecy() {
        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }



    /**
     * Each emission of the repository stream appends to dbDevices and restarts the query from
     * index 0. The dialog shown here stays up until compareNetWorkVersion finishes.
     */
    fun initData() {
        loadingDialog?.show()
        addDispose(DeviceRepository.getInstance()
            .allObservable
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                dbDevices.addAll(it)
                currentSendIndex=0
                getVersion()
            })
    }


    /**
     * This adapter runs the LE scan started in scanBleDevice and stopped in stopBleScan and
     * onDestroy.
     */
    private fun initOtau() {
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = bluetoothManager.adapter
    }


    private fun initGaia(){
        easyGaia.setListener(gaiaListener)
        easyGaia.setConfig(EasyGaiaService.Config().apply {
            activity=this@FirmwareUpdateActivity
        })
    }

    private fun initMcu(){
        easyMcuUpdate.setListener(mcuListener)
        easyMcuUpdate.setContext(this)
    }

    val easyGaia= EasyGaiaService()
    val easyMcuUpdate=EasyMcuUpdate()

    /**
     * Creates the download cache directory. adapteClickSet builds the same path plus the last URL
     * segment, so these literal paths must stay equal.
     */
    private fun initDownloadPath(){
        val updateDir=Environment.getExternalStorageDirectory().absolutePath+"/nortazo/ota/"

        val file = File(updateDir)
        if(!file.exists()){
            file.mkdirs()
        }
    }


    /**
     * Walks dbDevices one device at a time: the reply handler or the retry timeout advances
     * currentSendIndex and calls back here. Once the index passes the last device, the scan
     * starts; with an empty database it starts at once.
     */
    private fun getVersion(){

        if(currentSendIndex<dbDevices.size){
            retryCount=0
            // delaySend repeats this same three-byte request, and onEvent recognises the answer by
            // its first byte 0xA8.
            DataModel.sendData(dbDevices[currentSendIndex].hardwareId,byteArrayOf(0x88.toByte(),0x01,0), false)
            delaySend()
        }else{
            scanBleDevice(true)
        }

    }

    /**
     * Each call posts one timer. A reply in onEvent removes it before advancing; otherwise the
     * timer either resends and reposts itself, or gives up on this device.
     */
    private fun delaySend(){
        mMyHandler.postDelayed({
            if(retryCount<2){
                retryCount++
                DataModel.sendData(dbDevices[currentSendIndex].hardwareId,byteArrayOf(0x88.toByte(),0x01,0), false)
                delaySend()
            }else{
                // Skipping a silent device leaves it out of responseVersionDevices, so it never
                // gets a row.
                currentSendIndex++
                getVersion()
            }

        }, 3000L)
    }



    /**
     * The 15-second scan timer. refresh disposes it when every database device has been matched,
     * so stopBleScan does not run a second time.
     */
    var  scanBleDisposable: Disposable?=null


    /**
     * Only the true branch does anything. The timer uses delay, which emits on RxJava's
     * computation scheduler, so when it fires stopBleScan runs off the main thread.
     */
    fun scanBleDevice(enable: Boolean) {

        if (enable) {

            scanBleDisposable = Observable.just("delay").delay(15L, TimeUnit.SECONDS)
                .subscribe(Consumer {
                    stopBleScan()
                }, Consumer {
                    it.printStackTrace()
                })

            addDispose(scanBleDisposable!!)


            // Auto-connect is switched off in preferences before the mesh link is dropped.
            // resetMeshLibrary, mcuClick and onBackPressed switch it back on.
            PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("auto_key",false)
                .apply()

            MeshLibraryManager.getInstance().disconnectWithoutRetry()

            mBluetoothAdapter.startLeScan(mLeScanCallback)// 开始扫描
        }

    }

    /**
     * Reached from the timer or from refresh once all devices are matched; in both cases the
     * server comparison follows the scan.
     */
    private fun stopBleScan(){
        mBluetoothAdapter.stopLeScan(mLeScanCallback) // 停止扫描
        compareNetWorkVersion()
    }

    /**
     * Every response goes to easyMcuUpdate first, so an MCU update in progress sees the same
     * events this screen does.
     */
    @Subscribe
    public fun onEvent(event: MeshResponseEvent){

        easyMcuUpdate.onEvent(event)

        when(event.what){

            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK->{
                val deviceId = event.data.getInt("DeviceIdSrc")
                val data = event.data.getByteArray("DatagramOctets")

                // A reply counts only when it comes from the device now being asked and starts
                // with 0xA8. Replies from other devices, or replies arriving after that device was
                // skipped, are ignored.
                if(data!=null && currentSendIndex<dbDevices.size &&
                    dbDevices[currentSendIndex].hardwareId==deviceId && data[0] == 0xA8.toByte()){
                    // The version is byte 8 read unsigned, so a byte of 0xC8 gives 200 rather than
                    // -56.
                    val version = data[8].toInt() and 0xFF
                    //这个是设置给 DB里面的
                    dbDevices[currentSendIndex].bleSoftWareVersion = version
                    // 这个设置给 UI展示的
                    responseVersionDevices.add(dbDevices[currentSendIndex])
                    // Cancels the pending retry before moving on, so only the next device's timer
                    // stays queued.
                    mMyHandler.removeCallbacksAndMessages(null)
                    currentSendIndex++
                    getVersion()
                }
            }

            else -> {}
        }
    }


    /**
     * Only CHANNEL_READY acts, and only after mcuClick asked for an MCU update; the other branches
     * just log.
     */
    @Subscribe
    fun onEvent(event: MeshSystemEvent){

        when (event.what) {

            MeshSystemEvent.SystemEvent.BT_REQUEST ->{
                SLog.d("BT_REQUEST")
            }

            MeshSystemEvent.SystemEvent.CHANNEL_READY -> {
                SLog.d("CHANNEL_READY")
                if(isWant2UpdateMcu){//执行mcu升级
                    isWant2UpdateMcu=false
                    // clickItem was set before mcuClick ran, so it names the row to update.
                    easyMcuUpdate.checkSupportUpdate(clickItem!!.deviceEntity.hardwareId)
                    // Blocks the event-delivery thread for one second between the support check
                    // and the update.
                    SystemClock.sleep(1000)

                    easyMcuUpdate.update(loadingDialog)

                }
            }

            MeshSystemEvent.SystemEvent.CHANNEL_NOT_READY -> {
                SLog.d("CHANNEL_NOT_READY")

            }

            MeshSystemEvent.SystemEvent.SERVICE_SHUTDOWN -> {
                SLog.d("SERVICE_SHUTDOWN")
            }

            MeshSystemEvent.SystemEvent.AREA_CHANGED -> {
                SLog.d("AREA_CHANGED")
            }

            MeshSystemEvent.SystemEvent.PLACE_CHANGED -> {
                SLog.d("PLACE_CHANGED")
            }

            else -> {}
        }
    }



    /**
     * Each row shows its name and version text, and adapteClickSet wires the action label from the
     * row's update flags.
     */
    val adapter =object  :DefaultAdapter<ItemFirmwareUpdateBean>(this,uiAndScanDatas,R.layout.item_firmware_layout){


        @SuppressLint("SetTextI18n")
        override fun bindData(
            holder: ViewHolder,
            data: ItemFirmwareUpdateBean,
            absoluteAdapterPosition: Int,
        ): ItemFirmwareUpdateBean {

            holder.setText(R.id.itNameTv, data.name)



            holder.setText(R.id.itBleVersionTv,data.version)

            adapteClickSet(data,holder.getTextView(R.id.itClickTv))

            return data
        }
    }


    /**
     * The Bluetooth update wins when both flags are set, since only one branch sets the listener.
     * Files are cached under the download directory by the last URL segment and reused when
     * present and non-empty; otherwise they are downloaded first. The URL ending picks the path:
     * .bin goes to EasyGaiaService, and .img goes to OtaUpdateManager, with the bytes stored on
     * the row for startPushDataToDevice.
     */
    fun adapteClickSet(noNullData: ItemFirmwareUpdateBean, tv: TextView) {

        if(noNullData.isBluetoothNeedToUpdate){
            tv.setText(R.string.update)
            tv.isClickable=true
            tv.setOnClickListener {
                // Checked again because the listener keeps this row. Once an update clears the
                // flag, a click on the stale listener does nothing.
                if(noNullData.isBluetoothNeedToUpdate){// 点击想要升级

                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show()
                    }
                    val bleDownloadUrl = noNullData.bleDownloadUrl


                    // A URL ending in /fw/dev_v12.img gives dev_v12.img, stored under the
                    // nortazo/ota directory on external storage.
                    val substringAfterLast = bleDownloadUrl.substringAfterLast(  "/")

                    val filePath= Environment.getExternalStorageDirectory().absolutePath+"/nortazo/ota/"+substringAfterLast



                    val file = File(filePath)

                    // A zero-length file counts as missing, so the empty file created before a
                    // failed download is fetched again on the next click.
                    if (file.exists() && file.length()>0) {

                        clickItem=noNullData
                        if (bleDownloadUrl.endsWith(".bin")) {

                            easyGaia.config.path=filePath

                            easyGaia.connect2Device(noNullData.device)

                            easyGaia.startUpdate()

                        } else if (bleDownloadUrl.endsWith(".img")) {

                            // The image is kept in memory on the row. startPushDataToDevice merges
                            // it with the CS keys once the OTA manager reaches transfer control.
                            clickItem!!.imgBody=file.readBytes()

                            OtaUpdateManager.getInstance().connect(noNullData.device, iOtaMessageListener)

                        }
                    } else {//发起http下载请求

                        show(getString(R.string.update_hardware_downloading))

                        SLog.d("begin http download:"+noNullData.bleDownloadUrl)

                        // Creates an empty file before the request; only a successful download
                        // fills it.
                        file.createNewFile()

                        // No observeOn follows, so the success handler, the file write and the
                        // start of the update run on an io thread.
                        val subscribe = NetworkApi.getAPI().imgDownload(noNullData.bleDownloadUrl)
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                val bytes = it.bytes()
                                SLog.d("end http download")

                                SLog.d("total size:"+bytes.size)

                                file.writeBytes(bytes)

                                clickItem=noNullData

                                val url = noNullData.bleDownloadUrl
                                if (url.endsWith(".bin")) {

                                    easyGaia.config.path=filePath

                                    // After a download, one call both connects and starts, whereas
                                    // the cached branch calls connect2Device and then startUpdate.
                                    easyGaia.connectDeviceAndStartUpdate(noNullData.device)

                                } else if (url.endsWith(".img")) {
                                    clickItem!!.imgBody=bytes

                                    OtaUpdateManager.getInstance().connect(noNullData.device, iOtaMessageListener)

                                }

                            }, {
                                // A failed download only closes the dialog. The empty file stays,
                                // and the download is retried on the next click.
                                it.printStackTrace()
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss()
                                }
                            })

                        addDispose(subscribe)

                    }
                }

            }
        }else if(noNullData.isMcuNeedToUpdate){
            tv.setText(R.string.update)
            tv.isClickable=true
            tv.setOnClickListener {

                if (!loadingDialog.isShowing()) {
                    loadingDialog.show()
                }

                val mcuDownloadUrl = noNullData.mcuDownloadUrl



                val substringAfterLast = mcuDownloadUrl.substringAfterLast(  "/")

                val filePath= Environment.getExternalStorageDirectory().absolutePath+"/nortazo/ota/"+substringAfterLast

                val file = File(filePath)


                if (file.exists() && file.length()>0) {

                    clickItem=noNullData

                    easyMcuUpdate.setDownloadPath(filePath)
                    easyMcuUpdate.setCurretDevice(noNullData.deviceEntity)


                    // mcuClick only reconnects the mesh; the update itself starts in onEvent on
                    // the next CHANNEL_READY.
                    mcuClick()

                }else{


                    SLog.d("begin http download:"+noNullData.mcuDownloadUrl)

                    // Unlike the Bluetooth branch, no empty file is created first; writeBytes
                    // creates it only when the download succeeds. This handler also runs on an io
                    // thread, so mcuClick is called from there.
                    val subscribe = NetworkApi.getAPI().imgDownload(noNullData.mcuDownloadUrl)
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            val bytes = it.bytes()
                            SLog.d("end http download")

                            SLog.d("total size:"+bytes.size)

                            file.writeBytes(bytes)

                            clickItem=noNullData

                            easyMcuUpdate.setDownloadPath(filePath)
                            easyMcuUpdate.setCurretDevice(noNullData.deviceEntity)

                            mcuClick()


                        }, {
                            it.printStackTrace()
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss()
                            }
                        })

                    addDispose(subscribe)

                }

            }
        }else{

            // Neither flag is set: the label reads latest and the row cannot be clicked.
            tv.setText(R.string.latest)
            tv.isClickable=false
        }
    }

    /**
     * Prepares the reconnect that onEvent waits for: sets isWant2UpdateMcu, stores auto_key true,
     * starts auto-connect and restores the passphrase.
     */
    private fun mcuClick(){

        isWant2UpdateMcu=true

// 先重连
        PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putBoolean("auto_key",true)
            .apply()

        MeshLibraryManager.getInstance().startAutoConnect(1)

        val currentPlace = App.get().currentPlace


        if (currentPlace != null) {
            MeshLibraryManager.getInstance().setNetworkPassPhrase(currentPlace.passphrase)
        }

    }



    /**
     * The scan record is not read; only the device and its signal strength reach refresh.
     */
    private val mLeScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->

        refresh(device, rssi)

    }

    /**
     * Matches one advertiser against the devices that answered the version query, skipping
     * nameless advertisers. A match is removed from responseVersionDevices and added as a row on
     * the UI thread, unless a row with that MAC already exists. When the row count reaches the
     * number of database devices, the timer is cancelled and the scan ends early. If any database
     * device did not answer, that count is never reached and the scan runs the full 15 seconds.
     */
    @Synchronized
    internal fun refresh(device: BluetoothDevice, rssi: Int) {

        if (StringUtils.isEmpty(device.name)) {
            return
        }

        SLog.d("name:"+device.name + " address:" + device.address)
        val iterator: MutableIterator<DeviceEntity> = responseVersionDevices.iterator()

        while(iterator.hasNext()){
            val deviceEntity = iterator.next()

            // Stored MACs have no colons: the address AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and
            // is compared case-insensitively.
            if (deviceEntity.mac.uppercase().equals(device.address.replace(":", ""),ignoreCase = true)) {
                // 匹配 这个设置给UI展示的
                iterator.remove()
                runOnUiThread{
                    val itemFirmwareUpdateBean = ItemFirmwareUpdateBean()
                    itemFirmwareUpdateBean.signoreStrength=rssi
                    itemFirmwareUpdateBean.name=deviceEntity.name
                    itemFirmwareUpdateBean.version= getString(R.string.ble_software_version)+deviceEntity.bleSoftWareVersion
                    itemFirmwareUpdateBean.device=device
                    itemFirmwareUpdateBean.deviceEntity=deviceEntity
                    // Guards against a second row for a MAC that already has one.
                    var isSameDevice=false
                    for (firmwareUpdateBean in uiAndScanDatas) {
                        if (firmwareUpdateBean.deviceEntity.mac.uppercase()
                                .equals(device.address.replace(":", ""),ignoreCase = true)
                        ) {
                            isSameDevice = true
                        }
                    }
                    if (!isSameDevice){
                        // 匹配 这个设置给UI展示的
                        uiAndScanDatas.add(itemFirmwareUpdateBean)
                        adapter.notifyDataSetChanged()

                        // Early stop, reached only when every database device has a row.
                        if (uiAndScanDatas.size==dbDevices.size){
                            scanBleDisposable?.dispose()
                            stopBleScan()
                        }
                    }
                }
            }
        }



    }


    /**
     * Row whose update is running. It is set when an update starts and read by the Gaia and MCU
     * listeners, startPushDataToDevice, updateComplete and the CHANNEL_READY handler.
     */
    var clickItem:ItemFirmwareUpdateBean?=null

    var device2sendCommand: DeviceEntity?=null

    /**
     * Compares every server entry with every row by model name. On a match it records the target
     * version and download URL and sets the update flags. Success and failure both close the
     * dialog, stop the refresh spinner and redraw the list; failure also shows a network error
     * toast.
     */
    fun compareNetWorkVersion(){


        addDispose(NetworkApi.getAPI().getVersionList()
            .compose(RxGenericHelper.subIoObMain())
            .subscribe({list->
                for (versionListItem in list) {
                    for (firmwareUpdateBean in uiAndScanDatas) {

                        SLog.d("compare begin: deviceEntity name:"+firmwareUpdateBean.deviceEntity.hardwareName+" versionListItem name:"+versionListItem.Device_model)


                        // Two server model names are renamed to the names stored on the devices
                        // before comparing.
                        var model=versionListItem.Device_model

                        if("P2400B-H"==model){
                            model="P2400B-H2"
                        }
                        if("FC150A"==model){
                            model="F350IBH"
                        }

                        if(firmwareUpdateBean.deviceEntity.hardwareName.equals(model,ignoreCase = true)){

                            SLog.d("devcie:"+firmwareUpdateBean.deviceEntity.bleSoftWareVersion+ " net:"+Integer.valueOf(versionListItem.Device_software_version))
                            // Server versions arrive as decimal strings. For example, device 31
                            // and server "32" give 31 <= 32, so the row is marked; equal versions
                            // are marked as well.
                            val integer = Integer.valueOf(versionListItem.Device_software_version)
                            val bleSoftWareVersion = firmwareUpdateBean.deviceEntity.bleSoftWareVersion
                            if(isUpdateDirect||bleSoftWareVersion<=integer){  // 网络版本不低于设备版本就可以升级
                                firmwareUpdateBean.bleTargetVersion=integer
                                firmwareUpdateBean.isBluetoothNeedToUpdate=true
                                firmwareUpdateBean.bleDownloadUrl=versionListItem.Download_address
                                SLog.d("compare success:"+firmwareUpdateBean.bleDownloadUrl)
                            }





                            // 判断mcu是否版本值比较
                            val mcuInfoOutModel = versionListItem.MCU_info?:continue


                            // Reached only for entries with MCU info; the continue above moves on
                            // to the next row when there is none.
                            val mcuVersion = Integer.valueOf(mcuInfoOutModel.MCU_software_version)

                            if(isUpdateDirect||(firmwareUpdateBean.deviceEntity.isHaveMcu&&firmwareUpdateBean.deviceEntity.mcuSoftWareVersion<=mcuVersion)){
                                firmwareUpdateBean.isMcuNeedToUpdate=true
                                firmwareUpdateBean.mcuDownloadUrl=mcuInfoOutModel.MCU_download_address

                                SLog.d("compare success:"+firmwareUpdateBean.mcuDownloadUrl)

                            }
                        }
                    }
                }
                // Closes the loading started by initData or the refresh, whatever the comparison
                // found.
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss()
                }
                if (sflRefreshLayout.isRefreshing){
                    sflRefreshLayout.isRefreshing=false
                }
                adapter.notifyDataSetChanged()

            },{
                it.printStackTrace()
                if (loadingDialog.isShowing){
                    loadingDialog.dismiss()
                }
                if (sflRefreshLayout.isRefreshing){
                    sflRefreshLayout.isRefreshing=false
                }
                adapter.notifyDataSetChanged()
                ToastUtils.showToast(getString(R.string.firmware_update_network_error))
            }))
    }





    /**
     * onSuccess and onStateUpdate switch to the UI thread before touching the dialog and list. Any
     * onStateUpdate call is reported to the user as a failed update.
     */
    val gaiaListener: EasyGaiaService.Listener =object:EasyGaiaService.Listener{
        override fun onSuccess() {
            runOnUiThread{
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                }

                clickItem?.isBluetoothNeedToUpdate=false
                adapter.notifyDataSetChanged()
                ToastUtils.showToast(R.string.update_success)
            }
        }

        // Shows the progress value followed by " %", so 42.5 becomes "42.5 %".
        override fun onProgress(process: Float) {
            loadingDialog.setContentTv(process.toString()+" %")
        }

        override fun onStateUpdate(errorCode:EasyGaiaService.STATE) {
            runOnUiThread{
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                }

                ToastUtils.showToast(R.string.update_failed)
            }
        }

    }



    /**
     * Reports progress and completion for MCU updates. Completion stores auto_key false and
     * disconnects all mesh devices before clearing the row's MCU flag on the UI thread.
     */
    val mcuListener=object  : EasyMcuUpdate.Listener{

        override fun onProcess(process: Int) {
            runOnUiThread {
                loadingDialog.setContentTv(process.toString() + " %")
            }
        }

        override fun onUpdateComplete() {

            PreferenceManager.getDefaultSharedPreferences(this@FirmwareUpdateActivity)
                .edit()
                .putBoolean("auto_key",false)
                .apply()
            MeshLibraryManager.getInstance().disconnectAllDevices()

            runOnUiThread{
                clickItem?.isMcuNeedToUpdate=false
                adapter.notifyDataSetChanged()
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        }

        override fun onMcuVersion(mcuVersion: String?) {
            TODO("not implemented")
        }

        override fun onBleVersion(bleVersion: String?) {
            TODO("not implemented")
        }
    }



    /**
     * Built by a field initializer with the no-argument Handler constructor while the activity is
     * being constructed, so it posts to the main thread's looper, where delaySend's timers run.
     */
    class MyHandler(private val outerClass: WeakReference<FirmwareUpdateActivity> ) : Handler() {

        override fun handleMessage(msg: Message) {
            val context =
                this.outerClass!!.get()
            context?.outerVariable

            val context2 =
                this.outerClass!!.get()
            context2?.outerMethod()
        }
    }

    private fun outerMethod() {}





    /**
     * Loaded in onResume; setApplicaitonId reads its upgradeBehaviour.
     */
    private var mUserConfig: UserKeyConfiguration? = null
    /**
     * Filled by the OTA listener callbacks or from CS blocks, then passed with the image to
     * setImageData.
     */
    private var mIdentityRoot //ir
            : String? = null
    private var mEncryptionRoot //er
            : String? = null
    private var mBtAddress //bd address in hex format with ":" separator
            : String? = null
    /**
     * Stays -1 until a crystal trim value is read.
     */
    private var mCrystalTrim //xlst
            = -1
    private var mMessageLine //message
            = 0

    /**
     * Build id taken from the first CS block. 0 means none has been read yet, and each handled
     * connection-state change resets it.
     */
    private var mCSVersion = 0

    /**
     * Drives the .img update. A transfer-control status of 1 reads versions and, when enabled, the
     * four CS keys, then calls onOtauStarted. CS block reading begins in onCsrOtaVersionUpdate and
     * advances in onCsBlockData. onOtauStarted sets transfer control in progress, the
     * SET_TRANSFER_CTRL state pushes the merged image, and TRANSFER_COMPLETE marks the row as
     * updated. Several callbacks post to the UI thread before calling the manager.
     */
    val iOtaMessageListener: IOtaMessageListener =object :IOtaMessageListener{
        override fun onBtAddressUpdate(btAddress: String?) {
            this@FirmwareUpdateActivity.mBtAddress=btAddress
            SLog.d(resources.getString(R.string.ble_read_btaddress)+resources.getString(R.string.ble_ota_success))
        }

        override fun onCrystalTrimUpdate(crystalTrim: Int) {
            this@FirmwareUpdateActivity.mCrystalTrim=crystalTrim
            SLog.d(resources.getString(R.string.ble_read_xlst)+resources.getString(R.string.ble_ota_success))
        }

        override fun onIdentityRootUpdate(identityRoot: String?) {
            this@FirmwareUpdateActivity.mIdentityRoot=identityRoot
            SLog.d(resources.getString(R.string.ble_identity_root_value)+identityRoot)
        }

        override fun onEncryptionRootUpdate(encryptionRoot: String?) {
            this@FirmwareUpdateActivity.mEncryptionRoot=encryptionRoot
            SLog.d(resources.getString(R.string.ble_encryption_root_value)+encryptionRoot)
        }

        override fun onBootloaderVersionUpdate(bootloadVersion: String?) {
            SLog.d("version:"+bootloadVersion)
        }

        // The version is parsed as a decimal string. Values above 4 start reading CS blocks on the
        // UI thread, other values stop here, and non-numeric text is logged and ignored.
        override fun onCsrOtaVersionUpdate(csrOtaVersion: String?) {
            SLog.d(resources.getString(R.string.ble_csr_ota_version_desc)+resources.getString(R.string.ble_ota_success))
            var otaVersion = 0
            try {
                otaVersion = Integer.parseInt(csrOtaVersion!!)
                if (otaVersion > 0x04) {
                    runOnUiThread{
                        OtaUpdateManager.getInstance().readNextCsBlock()
                    }
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

        }

        override fun onSoftwareVersionUpdate(softwareVersion: String?) {
            SLog.d(resources.getString(R.string.btloader_software_version)+softwareVersion)
        }

        override fun onApplicationVersionUpdate(applicationVersion: String?) {
            SLog.d(resources.getString(R.string.ble_csr_ota_version_desc)+resources.getString(R.string.ble_ota_success))
        }

        // Maps each code to a log message, and code 7 also closes the dialog. Codes without a
        // branch, such as 11, log nothing.
        override fun onOtaMessageUpdate(message: Int) {
            SLog.d("onOtaMessageUpdate")
            var errorMessage: String?=null
            when (message) {
                1 -> errorMessage =getString(R.string.error_message_id_readcskey_btaddress)
                2 -> errorMessage =getString(R.string.error_message_id_readcskey_xlst)
                3 -> errorMessage =getString(R.string.error_message_id_readcskey_idroot)
                4 -> errorMessage =getString(R.string.error_message_id_readcskey_encroot)
                5 -> errorMessage =getString(R.string.error_message_id_challenge_response)
                6 -> errorMessage =getString(R.string.error_message_id_enable_ota)
                7-> {
                    errorMessage =getString(R.string.error_message_id_write_to_target)
                    runOnUiThread{
                        if(loadingDialog.isShowing) loadingDialog.dismiss()
                    }
                }
                8 -> errorMessage =getString(R.string.error_message_id_bl_transfercontrol_notification)
                9 -> errorMessage ="ERROR_MESSAGE_ID_NULL_CHARACTERISTIC"
                10 -> errorMessage =getString(R.string.error_message_id_null_service)
                12 -> errorMessage =getString(R.string.error_message_id_set_application_id)
                else -> {
                }
            }
            if (errorMessage != null) {
                SLog.d(errorMessage)
            }
        }

        // Each listed state resets mCSVersion so the next build id read is accepted; state 3 also
        // closes the dialog.
        override fun onConnectionStateUpdate(newState: Int) {
            SLog.d("onConnectionStateUpdate")
            when (newState) {
                2 -> {
                    SLog.d(resources.getString(R.string.gatt_connected_desc))
                    mCSVersion = 0
                }
                3 -> {
                    SLog.d(resources.getString(R.string.menu_disconnect))

                    if(loadingDialog.isShowing)	loadingDialog.dismiss()

                    mCSVersion = 0
                }
                MESSAGE_UNKNOWN -> {
                    SLog.d(resources.getString(R.string.ble_not_support_ota_feature))
                    mCSVersion = 0
                }
                else -> {
                }
            }
        }

        // Logs only; any state other than 16 or 17 logs the not-bonded text.
        override fun onBondStateUpdate(newState: Int) {
            SLog.d("onBondStateUpdate")
            when (newState) {
                16 -> SLog.d(resources.getString(R.string.ble_bonding_desc))
                17 -> SLog.d(resources.getString(R.string.ble_bonded_state_desc))
                else -> SLog.d(resources.getString(R.string.ble_nobond_desc))
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onOtaProgressUpdate(progress: Int, total: Int, size: Int) {

            // For example, progress 40 gives "Upgrading 40" followed by the warning lines.
            val content=String.format("Upgrading %d\n Do not leave or turn off the screen. \n Do not power off the device. \n Or the device may be damaged.",progress)

            loadingDialog.setContentTv(content)

            // Builds a log line such as "40%,total=1000,sent=400 bytes".
            var str=String.format("%d", progress)

            str+="%"

            str+=","+String.format("total=%d,sent=%d bytes", total, size)
            SLog.d(str)

        }

        // Only two states act: transfer control starts pushing the image, and transfer complete
        // updates the row. All other states are only logged.
        @SuppressLint("SetTextI18n")
        override fun onOtaStateUpdate(state: OtaState) {
            when(state){
                OtaState.STATE_OTA_SET_TRANSFER_CTRL->{
                    SLog.d("onOtaStateUpdate:"+state)
                    startPushDataToDevice()
                }
                OtaState.STATE_OTA_SET_TRANSFER_COMPLETE->{
                    SLog.d("onOtaStateUpdate:"+state)
                    ToastUtils.showToast(R.string.update_complete)
                    updateComplete()
                }
                else ->{SLog.d("onOtaStateUpdate:"+state)}
            }
        }




        // Status 0 reads the data transfer characteristic and status 1 starts the bootloader
        // sequence, both only when the manager reports the bootloader software version as
        // supported. The other listed values only log.
        override fun onOtaTransferControlStatus(status: Short) {
            SLog.d("onOtaTransferControlStatus")
            //on reading data transfer control chactersitic
            val otaControlStatus = status.toInt()
            if (otaControlStatus == 15) {
                SLog.d(resources.getString(R.string.bl_contransfer_control_inprogress))
            } else if (otaControlStatus == 3) {
                SLog.d(resources.getString(R.string.bl_contransfer_control_paused))
            } else if (otaControlStatus == 4) {
                SLog.d(resources.getString(R.string.bl_contransfer_control_completed))
            } else if (otaControlStatus == 5) {
                SLog.d(resources.getString(R.string.bl_contransfer_control_failed))
            } else if (otaControlStatus == 6) {
                SLog.d(resources.getString(R.string.bl_contransfer_control_aborted))
            } else if (otaControlStatus == 0) {
                val otaUm = OtaUpdateManager.getInstance()
                if (otaUm.bootloaderSoftwareVersionSupported) {
                    otaUm.readDataTransferCharacteristic()
                }
            } else if (otaControlStatus == 1) {
                val otaUm = OtaUpdateManager.getInstance()
                if (otaUm.bootloaderSoftwareVersionSupported) {
                    otaUm.registerBootloaderTransferControlNotifiocation()
                    otaUm.readBootloadVersion()
                    otaUm.readBootloaderSoftwareVersion()
                    // Each CS key request is followed by a data transfer read, in the order
                    // address, XLST, identity root, encryption root.
                    if (otaUm.readCskeyFromBootloader) {
                        otaUm.readCSKeysFromBootloaderService(0x15, 1) // BluetoothAddress
                        otaUm.readDataTransferCharacteristic()
                        otaUm.readCSKeysFromBootloaderService(0x16, 2) // XLST
                        otaUm.readDataTransferCharacteristic()
                        otaUm.readCSKeysFromBootloaderService(0x17, 0x11) // Identity
                        // Root
                        otaUm.readDataTransferCharacteristic()
                        otaUm.readCSKeysFromBootloaderService(0x18, 0x12) // Encryption
                        // Root
                        otaUm.readDataTransferCharacteristic()
                    }
                    // Calls this listener's own onOtauStarted directly instead of waiting for the
                    // manager.
                    onOtauStarted()
                }
            } else {
                SLog.d(resources.getString(R.string.bl_contransfer_control_unknown))
            }
        }

        // Handles one CS block according to the manager's current read state. The build id block
        // selects and loads the CS key XML, and the four key blocks are decoded into the fields
        // above and stored as merged CS key items. Key blocks and unknown states end by advancing
        // the read state and requesting the next block on the UI thread.
        override fun onCsBlockData(data: ByteArray?) {
            SLog.d("onCsBlockData")
            data?:return
            // Blocks shorter than two bytes are dropped, since the build id and XLST each read two
            // bytes. Dropping returns before the next block is requested.
            if(data.size==0||data.size==1){
                return
            }

            val state = State.getReadCsBlockState()?:return

            // a build id newer than the known one is ignored
            if(state==State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID&&mCSVersion<((data[0].toInt() and 0xFF) or (data[1].toInt() shl 8))&&mCSVersion!=0){
                // Returning here also skips the request for the next block.
                return
            }

            when(state){
                State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID -> {
                    // Little-endian: the bytes 0x05, 0x00 give build id 5.
                    mCSVersion = (data[0].toInt() and 0xFF) or (data[1].toInt() shl 8)
                    // XML parsing runs on an io thread. The next block is requested only in the
                    // subscriber, after parsing has produced a file name.
                    addDispose(
                        Observable.just("begin")
                        .subscribeOn(Schedulers.io())
                        .flatMap {
                            var mKeyFileUri = ""
                            // Build ids outside 1 to 99 skip parsing and leave the name empty, so
                            // reading stops there.
                            if (mCSVersion in 1 until MAX_CS_KEY_NUMBER) {
                                var inputStream: InputStream? = null
                                val xmlFile = File(CsKeyXmlParser.CSKEY_XML_FILE)
                                try {
                                    val cskeyList: ArrayList<CskeyItem>
                                    val xmlParser = CsKeyXmlParser()
                                    if (xmlFile.exists()) {
                                        mKeyFileUri = this@FirmwareUpdateActivity.resources.getString(R.string.default_cskey_db_xml)
                                        inputStream = FileInputStream(xmlFile)
                                        // The external file is parsed for this build id; the
                                        // bundled resource is parsed for DEFAULT_CS_VERSION.
                                        cskeyList = xmlParser.parse(inputStream, mCSVersion) as ArrayList<CskeyItem>
                                        mKeyFileUri = xmlFile.path
                                    } else {
                                        mKeyFileUri = this@FirmwareUpdateActivity.resources.getString(R.string.default_cskey_db_xml)
                                        inputStream = this@FirmwareUpdateActivity.resources.openRawResource(
                                            R.raw.cskey_db
                                        )
                                        cskeyList = xmlParser.parse(inputStream, DEFAULT_CS_VERSION) as ArrayList<CskeyItem>
                                    }
                                    inputStream!!.close()
                                    // An empty list is not stored, but the file name is still
                                    // returned, so reading continues.
                                    if (cskeyList.size > 0) {
                                        OtaUpdateManager.getInstance().setCskeyList(cskeyList)
                                    }
                                } catch (e: FileNotFoundException) {
                                    mKeyFileUri = ""
                                    try {
                                        inputStream?.close()
                                    } catch (e1: IOException) {
                                        e1.printStackTrace()
                                    }

                                    e.printStackTrace()
                                } catch (e: XmlPullParserException) {
                                    mKeyFileUri = ""
                                    try {
                                        inputStream?.close()
                                    } catch (e1: IOException) {
                                        e1.printStackTrace()
                                    }
                                    e.printStackTrace()

                                } catch (e: IOException) {
                                    mKeyFileUri = ""
                                    try {
                                        inputStream?.close()
                                    } catch (e1: IOException) {
                                        e1.printStackTrace()
                                    }

                                    e.printStackTrace()

                                }
                            }

                            Observable.just(mKeyFileUri)
                        }.observeOn(AndroidSchedulers.mainThread()).subscribe {

                            if(!StringUtils.isEmpty(it)){
                                SLog.d(resources.getString(R.string.loading_cskey_db_xml) + ":" + it)
                                OtaUpdateManager.getInstance().setNextReadCsBlockState()
                                OtaUpdateManager.getInstance().readNextCsBlock()
                            }else{
                                SLog.d(resources.getString(R.string.cskey_db_xml_io_error))
                            }

                        })
                    // Returns so the shared next-block request below does not run before parsing
                    // finishes.
                    return
                }

                State.ReadCsBlockState.READ_CS_BLOCK_BT_ADDRESS->{
                    var addr = ""
                    // Reads the bytes from last to first: 66 55 44 33 22 11 becomes
                    // "11:22:33:44:55:66" once the trailing colon is cut.
                    var i = data.size -1
                    while (i >= 0) {
                        addr += String.format("%02X:", data[i])
                        i--
                    }

                    mBtAddress = addr.substring(0, addr.length - 1)

                    setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_BT_ADDRESS.valueOf(), data)
                }
                State.ReadCsBlockState.READ_CS_BLOCK_XLST->{
                    // Little-endian two-byte value; for example, 0x20, 0x01 gives 0x0120, which is
                    // 288.
                    mCrystalTrim = (data[0].toInt() and 0xFF) or (data[1].toInt() shl 8)

                    setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_XLST.valueOf(), data)
                }

                State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT->{
                    var str = ""
                    // Writes the bytes in order as lowercase hex, so 0xAB, 0x01 gives "ab01".
                    for (i in data.indices) {
                        str += String.format("%02x", data[i])
                    }

                    mIdentityRoot = str

                    setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT.valueOf(), data)
                }

                State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT->{
                    var str = ""
                    for (i in data.indices) {
                        str += String.format("%02x", data[i])
                    }

                    mEncryptionRoot = str

                    setMergedCskeyValue(
                        State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT
                        .valueOf(), data)
                }

                else->{

                    SLog.d(resources.getString(R.string.invalid_csblock_id))
                }

            }


            // Advances to the next key and asks for its block.
            this@FirmwareUpdateActivity.runOnUiThread{
                OtaUpdateManager.getInstance().setNextReadCsBlockState()
                OtaUpdateManager.getInstance().readNextCsBlock()
            }

        }

        // Calls enableOTAMode and logs; the success argument is not read.
        override fun onOtauEnabled(success: Boolean) {
            OtaUpdateManager.getInstance().enableOTAMode()
            SLog.d(resources.getString(R.string.ota_started))
        }



        // Sets the application id before marking transfer control as in progress, both on the UI
        // thread.
        override fun onOtauStarted() {
            SLog.d("onOtauStarted")
            this@FirmwareUpdateActivity.runOnUiThread {
                setApplicaitonId()
                OtaUpdateManager.getInstance().setTransferControlInProgress()
            }
        }
    }



    /**
     * Merges the stored image bytes with the crystal trim and root keys on an io thread. A true
     * result shows the dialog and sends the first chunk; a false one shows the merging toast.
     * Nothing happens when no row is selected.
     */
    fun startPushDataToDevice(){
        SLog.d("startPushDataToDevice")
        clickItem?.let { noNullClickItem ->
            addDispose(Observable.just("begin")
                .subscribeOn(Schedulers.io())
                .flatMap { 	Observable.just(OtaUpdateManager.getInstance().setImageData(noNullClickItem.imgBody, noNullClickItem.device.address, mCrystalTrim, mIdentityRoot
                    , mEncryptionRoot))}
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if(it){
                        if(!loadingDialog.isShowing) loadingDialog.show()

                        OtaUpdateManager.getInstance().sendNextImageChunk()
                    }else{
                        ToastUtils.showToast(R.string.merging_image_cs_key_exception)
                    }

                })
        }

    }


    /**
     * Copies the block into a new item built from the first list entry with the same id, and adds
     * it to the merged list. If no entry has that id, nothing is added. If the block is longer
     * than the item's value array, arraycopy throws, the exception is logged and nothing is added.
     */
    private fun setMergedCskeyValue(cskeyId: Int, data: ByteArray) {
        val cskeyList: ArrayList<CskeyItem> = OtaUpdateManager.getInstance().getCskeyList()?: return // 获得CSKey列表
        try {
            for (item in cskeyList) {
                if (item.id == cskeyId) {
                    val addItem: CskeyItem = CskeyItem(item.name, item.id, item.offset, item.length)
                    System.arraycopy(data, 0, addItem.value, 0, data.size)
                    OtaUpdateManager.getInstance().addMergedCskeyItem(addItem) //添加已读的mergedCSKey
                    return
                }
            }
        } catch (e: java.lang.Exception) {
            Log.w("OtaUpdateActivity", "Reading CS Block throw exception!")
        }
    }

    /**
     * upgradeBehaviour values 1 and 4 both set application 0x01. Any other value, or no config at
     * all, leaves it unset.
     */
    private fun setApplicaitonId() {
        if (mUserConfig != null) {
            if (mUserConfig!!.upgradeBehaviour == 1) {
                OtaUpdateManager.getInstance().setApplicationOnChip(0x01)
            } else if (mUserConfig!!.upgradeBehaviour == 4) {
                OtaUpdateManager.getInstance().setApplicationOnChip(0x01)
            }
        }
    }


    /**
     * Clears the Bluetooth flag and labels the row with the target version, so target 32 shows
     * "Firmware 32". The redraw is posted to the UI thread.
     */
    fun updateComplete(){
        if(clickItem!=null){
            clickItem!!.isBluetoothNeedToUpdate=false
            clickItem!!.version="Firmware "+clickItem!!.bleTargetVersion
            runOnUiThread{
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Set by the home icon. When it is true, onBackPressed posts ReturnHomePage after finishing.
     */
    private var isNeedReturnHomePage=false

    private var isRecoveryMesh=false


    /**
     * If the dialog is already up, only its text changes; otherwise it is shown as non-cancelable
     * first. The work is posted to the UI thread, so callers on any thread can use it.
     */
    fun show(value:String){

        runOnUiThread{

            if (loadingDialog == null) {
                loadingDialog = ProgressTipDialog(this)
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
    fun dismiss(){
        runOnUiThread{
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()

            }

        }
    }


}
