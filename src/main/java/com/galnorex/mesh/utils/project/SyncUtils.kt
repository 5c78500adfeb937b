package com.galnorex.mesh.utils.project

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.galnorex.ble.R
import com.galnorex.mesh.bean.MultiviewSettingBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.sync.KSTFunctionKey
import com.galnorex.mesh.bean.sync.NortazoBindData
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge
import com.galnorex.mesh.bean.sync.NortazoStateDevice
import com.galnorex.mesh.bean.sync.NortazoStateGroup
import com.galnorex.mesh.bean.sync.NortazoStateScene
import com.galnorex.mesh.bean.sync.NortazoStateTYDevice
import com.galnorex.mesh.bean.sync.NortazoType
import com.galnorex.mesh.bean.sync.NortazoTypeUtils
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.managers.utils.device.DeviceSyncUtils
import com.galnorex.mesh.net.RxJavaRequestApi
import com.galnorex.mesh.roomdb.bean.GroupIndexBean
import com.galnorex.mesh.roomdb.bean.MulBindType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity
import com.galnorex.mesh.roomdb.entitys.TimerEntity
import com.galnorex.mesh.roomdb.itemstate.RoomItemState
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.roomdb.itemstate.TimerItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.utils.FileUtil
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ProgressTipDialog
import com.lordario.SLog
import com.uuzuche.lib_zxing.activity.CaptureActivity
import io.reactivex.disposables.Disposable
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * The activity is used for the progress dialog, the permission request, the scanner launch, string
 * and array resources, and runOnUiThread. One instance carries per-import state in tempData,
 * totalCache and the two id lists, so those values survive between calls on the same instance.
 */
class SyncUtils(val activity: Activity) {
    /**
     * Assigned only by onCreate. serverScan, saveLog and connect's error path all read it, so
     * calling any of them first throws UninitializedPropertyAccessException.
     */
    lateinit var loadingDialog: ProgressTipDialog

    /**
     * Must be called once before the first scan or socket import, because the dialog needs the
     * activity and is reused for every later import on this instance.
     */
    fun onCreate(){
        loadingDialog = ProgressTipDialog(activity)
    }

    /**
     * Set by connect and closed by onDestroy together with inputStream and printWriter. The fields
     * are not reset to null after closing, so a later onDestroy closes the same objects again.
     */
    var socket: Socket? = null
    var inputStream: InputStream? = null
    var printWriter: PrintWriter? = null
    var bufferedReader: BufferedReader? = null
    /**
     * Holds the whole received frame, including the 8-byte header, because saveLog splits the
     * header off again itself. connect assigns it on success and on failure, and saveLog reads it
     * without an initialization check.
     */
    lateinit var totalCache:ByteArray
    val sb = StringBuffer()
    val resultOs = ByteArrayOutputStream()
    /**
     * Holds the downloaded JSON only when checkIsMeshExist finds a local place with the same
     * passphrase. onContinue parses this value, so it must be set before onContinue runs.
     */
    var tempData = ""

    /**
     * The host sets this to receive the outcome. failed, checkIsMeshExist and parseToMyData all
     * invoke it inside runOnUiThread, and a null listener makes every outcome silent except the
     * failure toast.
     */
    var listener: SyncListener? = null

    /**
     * The download subscription created by serverScan. onDestroy disposes it, which also happens
     * whenever connect finishes reading.
     */
    var disposable: Disposable? = null

    /**
     * Starts the QR scan. It asks for storage and camera permissions and launches the capture
     * screen only after they are granted. The scan result comes back through the host's
     * onActivityResult, which has to be forwarded to this class.
     */
    fun selectPhoto() {
        // The handler is passed into PermissionUtils.requestPermission with the EMPTY response
        // listener.
        val rxErrorHandler =
            RxErrorHandler.builder().with(activity).responseErrorListener(ResponseErrorListener.EMPTY).build()
        //申请权限，成功后打开扫码页面
        PermissionUtils.requestPermission(
            object : PermissionUtils.PermissionCallback() {
                // Only the success callback is overridden, so a denied permission ends the flow
                // without a toast or a listener call.
                override fun onRequestPermissionSuccess() {
                    val intent = Intent(activity, CaptureActivity::class.java)
                    // The request code must match REQUEST_CODE, because onActivityResult treats
                    // any other code as a failed scan.
                    activity.startActivityForResult(intent, REQUEST_CODE)
                }
            },
            PermissionUtils.Permission(activity),
            rxErrorHandler,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    /**
     * A property initialized when the instance is created, so it is already 1 by the time
     * selectPhoto or onActivityResult can run, even though it is declared after selectPhoto.
     */
    val REQUEST_CODE = 1
    /**
     * Expects results for REQUEST_CODE. A null Intent does nothing at all, and neither a toast nor
     * a listener call is made.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        if(requestCode == REQUEST_CODE){
            if (data != null) {
                // Missing extras also return silently, with no toast.
                val bundle = data.extras ?: return
                Log.e("解析结果", "" + bundle.getString("result_string"));
                Log.e("解析结果", "" + bundle.getString("codedContent"));
                // codedContent is preferred over result_string. Whichever text is present goes
                // unchanged to serverScan as the download key.
                if (bundle.getString("codedContent") != null) {
                    serverScan(bundle.getString("codedContent")!!)
                } else if (bundle.getString("result_string") != null) {
                    serverScan(bundle.getString("result_string")!!)
                } else {
                    // Reached only when the Intent has extras but neither result key.
                    Toast.makeText(activity, "256二维码失败", Toast.LENGTH_LONG).show()
                }
            }
        }else{
            // Any other request code shows this toast, so forwarding results that belong to
            // unrelated requests also triggers it.
            Toast.makeText(activity, "解析二维码失败", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Downloads the mesh JSON stored under the scanned text, then validates and imports it off the
     * main flow. The dialog shown here is dismissed on the UI thread, either after
     * checkIsMeshExist returns or in the error callback.
     */
    fun serverScan(result: String) {
        // The guard keeps a repeated scan from stacking a second show on a dialog that is already
        // visible.
        if(!loadingDialog.isShowing){
            loadingDialog.show()
        }
        SLog.d(result)
        // A fresh Retrofit and OkHttp client are built on every scan, with a 25-second connect
        // timeout and the Stetho network interceptor. The base URL is passed through
        // ServerSettings.url before use.
        val retrofit = Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(25L, TimeUnit.SECONDS)
                    .addNetworkInterceptor(StethoInterceptor())
                    .build()
            )
            .baseUrl(com.galnorex.mesh.net.ServerSettings.url("http://203.0.113.10:8102/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        // qrDownload receives the scanned text and the fixed string "100". The chain is composed
        // with RxGenericHelper.subIoObMain, and the returned Disposable is kept so onDestroy can
        // cancel it.
        disposable = retrofit.create(RxJavaRequestApi::class.java)
            .qrDownload(result,"100")
            .compose(RxGenericHelper.subIoObMain())
            .subscribe({
                // The response body is read once as text and trimmed, so surrounding whitespace
                // never reaches the JSON parser.
                val datas  =   it.string().trim()
                Log.e("二维码解析内容", "length:" + datas.length)
                try {
                    // checkIsMeshExist, and the parsing and repository writes it may trigger, run
                    // on this new plain thread. The dialog is dismissed only after
                    // checkIsMeshExist returns, including the case where it only reported
                    // onSameMesh.
                    Thread { // 在子线程校验并解析数据
                        checkIsMeshExist(datas)

                        activity.runOnUiThread {
                            if (loadingDialog.isShowing) {
                                loadingDialog.dismiss()
                            }
                        }
                    }.start()
                } catch (e1: Exception) {
                    // This catch only sees failures from creating or starting the thread.
                    // Exceptions thrown inside the thread body never reach it, and
                    // checkIsMeshExist catches its own.
                    val sw = StringWriter()
                    val pw = PrintWriter(sw)
                    e1.printStackTrace(pw)
                    val es = sw.toString()
                    SLog.d(es)
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                    failed(activity.getString(R.string.sync_failed))
                }
            },{
                // The error callback covers network and HTTP failures. It dismisses the dialog,
                // logs the full stack trace through SLog and reports the fixed sync_failed text.
                if(loadingDialog.isShowing){
                    loadingDialog.dismiss()
                }
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                it.printStackTrace(pw)
                val es = sw.toString()
                SLog.d(es)
                failed(activity.getString(R.string.sync_failed))
            })

    }
    /**
     * Releases the download subscription and the socket resources. connect calls it as soon as
     * reading ends, so a socket import also disposes any pending download. All the closes share
     * one try, so an exception while closing printWriter skips closing the socket and the stream.
     */
    fun onDestroy() {
        if (null != disposable) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
        try {
            if (printWriter != null) {
                printWriter!!.close()
            }
            if (socket != null) {
                socket!!.close()
            }
            if (inputStream != null) {
                inputStream!!.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The host implements this. onSameMesh passes the conflicting passphrase and the name of the
     * local place that already uses it, and the host then decides whether to call onContinue.
     */
    interface SyncListener {
        fun onSuccessful()
        fun onFailed(msg:String)
        /**
         * When this is called, nothing has been written yet, and the JSON waits in tempData.
         */
        fun onSameMesh(meshPwd: String, localName: String)

    }


    /**
     * Blocking socket import. It reads a frame made of an 8-byte little-endian body length
     * followed by the body, closes the connection, and hands the bytes to saveLog on the same
     * thread. Android rejects network I/O on the main thread, so callers must use a worker thread.
     * A non-numeric port throws inside the try and ends in saveLog's size check.
     */
    fun connect(host: String, port: String) {
        val resultOut = ByteArrayOutputStream()
        try {
            // A new Socket replaces the field on every call, so onDestroy only ever closes the
            // latest one.
            socket = Socket()
            val address = InetSocketAddress(host, port.toInt())
            SLog.d("connect begin")
            // Waits at most 15000 ms for the connection. A timeout throws into the catch with
            // nothing read.
            socket?.connect(address, 15000)
            SLog.d("connect success")
            if(socket != null){
                SLog.d("socket begin")
                inputStream = socket!!.getInputStream()
                SLog.d("getInputStream begin")
                var len = 0
                val buf = ByteArray(1024)
                inputStream?.let { inputStream ->
                    sb.setLength(0)
                    val headCache = ByteArray(8)
                    // readFully blocks until exactly 8 bytes arrive. If the stream ends early it
                    // throws EOFException into the catch.
                    DataInputStream(inputStream).readFully(headCache)
                    SLog.d(BinaryUtils.bytesToHexString(headCache))
                    // The header is kept in the output, because saveLog expects totalCache to
                    // begin with it.
                    resultOut.write(headCache, 0, headCache.size)
                    val byteBufferHead = ByteBuffer.allocate(8)
                    // Reversing the bytes lets the big-endian ByteBuffer read the header as a
                    // little-endian long. For example, 2C 01 00 00 00 00 00 00 becomes 00 00 00 00
                    // 00 00 01 2C, which reads as 300.
                    val tb = ByteArray(8)
                    tb[0] = headCache[7]
                    tb[1] = headCache[6]
                    tb[2] = headCache[5]
                    tb[3] = headCache[4]
                    tb[4] = headCache[3]
                    tb[5] = headCache[2]
                    tb[6] = headCache[1]
                    tb[7] = headCache[0]
                    byteBufferHead.put(tb)
                    byteBufferHead.flip() //切换成读模式
                    var bodyLength = byteBufferHead.long
                    // Each read takes up to 1024 bytes and subtracts the count from the remaining
                    // length, stopping at zero, below zero, or end of stream. If the sender writes
                    // more than the header states, the last read can take extra bytes, and saveLog
                    // then rejects the frame.
                    do {
                        len = inputStream.read(buf)
                        if(len == -1){
                            break
                        }
                        bodyLength -= len
                        resultOut.write(buf, 0, len)
                    } while (bodyLength > 0)
                    // Header plus body, which is the layout saveLog re-parses.
                    totalCache = resultOut.toByteArray()
                }
                SLog.d("getInputStream end totalCache:${totalCache.size}")
                // The socket is closed before parsing starts, so the connection is not held during
                // the database work.
                onDestroy()
                // Parsing and all database writes run on the caller's thread.
                saveLog()
            }
        } catch (e: Exception) {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            val es = sw.toString()
            SLog.e(es)
            // After any exception, such as a timeout, a bad port or an early end of stream, the
            // bytes read so far still go through saveLog. Its length checks turn an incomplete
            // frame into the sync_failed report.
            totalCache = resultOut.toByteArray()
            onDestroy()
            saveLog()
        }

    }



    /**
     * The message goes only to the listener. The toast always shows the fixed sync_failed
     * resource, whatever str contains.
     */
    fun failed(str:String){
        activity.runOnUiThread {
            listener?.onFailed(str)
            ToastUtils.showToast(R.string.sync_failed)
        }
    }

    /**
     * Group and room ids seen by parseToMyData. They are added on every import and never cleared,
     * so they accumulate across imports on the same instance.
     */
    private var nortazoGroupBeanIndex = ArrayList<Int>()
    private var nortazoRoomBeanIndex = ArrayList<Int>()

    /**
     * Validates the frame in totalCache and, if it is consistent, imports the body. Every exit
     * dismisses the loading dialog on the UI thread.
     */
    fun saveLog() {
        SLog.d("total length:${totalCache.size}")
        // Fewer than 8 bytes means not even a full header arrived, for example when the connection
        // failed before any data was read.
        if (totalCache.size < 8) {
            activity.runOnUiThread {
                failed(activity.getString(R.string.sync_failed))
                SLog.e("sync_failed totalCache.size < 8")
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
            return
        }
        val head = ByteArray(8)
        // Body length, which is everything after the 8-byte header.
        val v = totalCache.size - 8
        val bodyCache = ByteArray(v)
        //拆包
        //拆分数据头表明数据自身的长度
        System.arraycopy(totalCache, 0, head, 0, 8)
        SLog.d("head:${BinaryUtils.bytesToHexString(head)}")
        System.arraycopy(totalCache, 8, bodyCache, 0, totalCache.size - 8)
        val byteBufferHead = ByteBuffer.allocate(8)
        val tb = ByteArray(8)
        tb[0] = head[7]
        tb[1] = head[6]
        tb[2] = head[5]
        tb[3] = head[4]
        tb[4] = head[3]
        tb[5] = head[2]
        tb[6] = head[1]
        tb[7] = head[0]
        byteBufferHead.put(tb)
        byteBufferHead.flip() //切换成读模式
        // Decoded as little-endian, exactly as in connect.
        val realLength = byteBufferHead.long
        SLog.d("realLength:${realLength}")
        // The declared length must equal the received body length exactly, so both truncated and
        // over-long bodies fail. For example, a header of 300 with 300 body bytes passes, and a
        // header of 300 with 280 body bytes fails.
        if (realLength != v.toLong()) {
            activity.runOnUiThread {
                failed(activity.getString(R.string.sync_failed))
                SLog.e("sync_failed totalCache != realLength")
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
            return
        }
        // The body is interpreted as UTF-8 JSON.
        val result = String(bodyCache, Charsets.UTF_8)
        SLog.d(StringUtils.getEncoding(result))
        // An empty body skips both saving and parsing. Only the dialog is dismissed, and no
        // success or failure callback is made.
        if(!StringUtils.isEmpty(result)){
            // The raw JSON is passed to FileUtil.saveLog before parsing, so it is kept even when
            // parsing then fails.
            FileUtil.saveLog(result)
            // Unlike the scan path, this calls parseToMyData directly with no same-passphrase
            // prompt. Stored data with that passphrase is then replaced inside parseToMyData.
            parseToMyData(result)
        }

        activity.runOnUiThread {
            if(loadingDialog.isShowing){
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * Synchronously deletes every stored row keyed by this passphrase from the place, device,
     * group, room, scene, timer and schedule repositories. parseToMyData relies on this so that a
     * re-import replaces data instead of duplicating it.
     */
    fun deleteMesh(passPhrase: String){
        PlaceRepository.getInstance().deleteByMeshSync(passPhrase)
        DeviceRepository.getInstance().deleteByMeshSync(passPhrase)
        GroupRepository.getInstance().deleteByMeshSync(passPhrase)
        RoomRepository.getInstance().deleteByMeshSync(passPhrase)
        SceneRepository.getInstance().deleteByMeshSync(passPhrase)
        TimerRepository.getInstance().deleteByMeshSync(passPhrase)
        ScheduleRepository.getInstance().deleteByMeshSync(passPhrase)
    }

    /**
     * 检查本地是否已存在相同passPhrase的Mesh
     * 存在则通知监听者，否则直接解析保存
     */
    private fun checkIsMeshExist(data:String){
        try {
            // The JSON is parsed here only to inspect the mesh list. parseToMyData parses it again
            // from the string.
            val bean = JSON.parseObject(data, NortazoDataBean::class.java)
            if(bean.mesh == null || bean.mesh.size == 0){
                failed(activity.getString(R.string.sync_failed))
                return
            }else{
                // Loads the stored places of the current user for the passphrase comparison below.
                val originPlaceList = PlaceRepository.getInstance().getPlaceByUidSync(App.get().getCurrentUser().uid)
                var isExist = false
                // Every incoming mesh is compared with every stored place. The first match stops
                // both loops, so only one conflict is ever reported, even when several meshes
                // collide.
                for(mesh in bean.mesh){
                    for(place in originPlaceList){
                        if(mesh.passPhrase == place.passphrase){
                            //当前SyncPlace已经存在，通知监听者
                            isExist = true
                            // tempData is stored before the listener is notified, so onContinue
                            // can use it as soon as the user answers.
                            tempData = data
                            // With no listener, a conflict leads to nothing: no import, no failure
                            // message, and the JSON simply stays in tempData.
                            if(listener != null){
                                activity.runOnUiThread {
                                    listener?.onSameMesh(mesh.passPhrase,place.name)
                                }
                            }
                            break
                        }
                    }
                    if(isExist){
                        break
                    }
                }

                // With no conflict, the import runs right away on this same worker thread.
                if(!isExist){
                    parseToMyData(data)
                }
            }
        }catch (e:Exception){
            // Any exception here, including malformed JSON, is reported as sync_failed, and
            // nothing is written.
            failed(activity.getString(R.string.sync_failed))
        }
    }

    /**
     * Resumes an import after onSameMesh by parsing tempData on a new thread. The outcome reaches
     * the listener through onSuccessful or onFailed.
     */
    fun onContinue() {
        Thread {
            parseToMyData(tempData)
        }.start()
    }
    /**
     * Builds every entity list in memory first, then links devices, groups and scenes to rooms,
     * scenes, timers and schedules by mutating those same objects, and only then deletes and
     * inserts. The build order matters because scene and timer links search groupEntities, and
     * schedule links also search sceneEntities. Any exception is logged and reported as
     * sync_failed.
     */
    fun parseToMyData(data: String){
        try {
            val uid = App.get().getCurrentUser().uid
            // The previous current place is captured before anything changes, so it can be cleared
            // as the current network when the new place is stored.
            val currentPlaceOrigin = App.get().currentPlace

            val bean = JSON.parseObject(data,NortazoDataBean::class.java)

            val placeEntities = ArrayList<PlaceEntity>()
            // A payload with no mesh entry fails before anything is deleted or written.
            if(bean.mesh == null || bean.mesh.size == 0){
                failed(activity.getString(R.string.sync_failed))
                return
            }

            //临时处理楼层
            var hasFloor = false
            // Room entries with roomID 0, an empty roomName and floor above 0 are floor records.
            // Each becomes a NortazoFloor with floorID and floor both set from room.floor, and its
            // entityData, userID and passPhrase copied. Every other entry stays a room. For
            // example, roomID 0 with an empty name and floor 2 becomes floor 2, while roomID 0
            // with floor 0 remains a room.
            val tempStorys = ArrayList<NortazoDataBean.NortazoRoom>()
            val iter = bean.room.iterator()
            while(iter.hasNext()){
                val room = iter.next()
                if(room.roomID == 0 && room.roomName.isEmpty() && room.floor > 0){
                    hasFloor = true
                    val tempStaryFloor = NortazoDataBean.NortazoFloor()
                    tempStaryFloor.entityData = room.entityData
                    tempStaryFloor.floorID = room.floor
                    tempStaryFloor.floor = room.floor
                    tempStaryFloor.userID = room.userID
                    tempStaryFloor.passPhrase = room.passPhrase
                    bean.floor.add(tempStaryFloor)
                }else{
                    tempStorys.add(room)
                }
            }
            //临时处理楼层
            if(hasFloor){
                // The room list is replaced only when at least one floor record was found, so a
                // payload without floor records keeps its original list.
                bean.room = tempStorys
            }


            //取mesh数据
            var currentPlaceEntity: PlaceEntity
            // After the loop this holds the last mesh's passPhrase. Room background image file
            // names use it.
            var passphrase1 = ""
            for (placeEntity in bean.mesh) {
                currentPlaceEntity = PlaceEntity()
                placeEntities.add(currentPlaceEntity)
                // The stored name comes from LUtils.getUsableMeshName, which receives both the
                // mesh name and its passPhrase.
                currentPlaceEntity.name = LUtils.getUsableMeshName(placeEntity.meshName, placeEntity.passPhrase)
                currentPlaceEntity.passphrase = placeEntity.passPhrase
                currentPlaceEntity.offLineMode = placeEntity.offLineMode
                val passPhrase = placeEntity.passPhrase
                currentPlaceEntity.uid = App.get().currentUser.uid
                passphrase1 = placeEntity.passPhrase
            }
            //取设备数据
            var currentDeviceEntity: DeviceEntity
            val deviceEntities = ArrayList<DeviceEntity>()


            // One DeviceEntity is created per device entry. The link methods later receive this
            // same list and mutate its objects in place, so every link must be made before the
            // insert loop at the end.
            for (deviceEntity in bean.device) {
                currentDeviceEntity = DeviceEntity()
                deviceEntities.add(currentDeviceEntity)
                currentDeviceEntity.input6SettingBean = DeviceSyncUtils.getInput6DeviceBean(deviceEntity.rsibh)
                currentDeviceEntity.isWaringToRemote = (deviceEntity.isWaringToRemote)
                currentDeviceEntity.connectState = (deviceEntity.csrPangu.connectState)
                currentDeviceEntity.bearer = (deviceEntity.csrPangu.bearer)
                currentDeviceEntity.hardwareName = (deviceEntity.appearanceShortname)
                currentDeviceEntity.normalDelayTime = (deviceEntity.delay)
                currentDeviceEntity.power = (deviceEntity.powerState)
                currentDeviceEntity.red = (deviceEntity.r)
                currentDeviceEntity.green = (deviceEntity.g)
                currentDeviceEntity.blue = (deviceEntity.b)
                currentDeviceEntity.level = (deviceEntity.level)
                currentDeviceEntity.colorTemperature = (deviceEntity.warm)
                currentDeviceEntity.activeButtonIdx = (deviceEntity.activeButtonIdx)
                currentDeviceEntity.backLightColorId = (deviceEntity.blColor_id)
                currentDeviceEntity.backLightBrightness = (deviceEntity.blBrightness)
                currentDeviceEntity.isBackLightEnabled = (deviceEntity.backLightEnabled)
                currentDeviceEntity.beep = (deviceEntity.buttonBeep)
                currentDeviceEntity.backLightTimeout = (deviceEntity.sleepTimer)
                //转换 dryType 的取值
                var temp = deviceEntity.dryType
                if(temp>= 10){
                    temp-=11
                    if(temp<0){
                        temp = 0
                    }else if(temp==2){
                        temp=6
                    }else if(temp==3){
                        temp = 9
                    }
                }else{
                    if(temp==2){
                        temp=6
                    }else if(temp==3){
                        temp = 9
                    }
                }
                currentDeviceEntity.dryType = (temp)

                currentDeviceEntity.uuidHash = (deviceEntity.uuidHash)
                currentDeviceEntity.hardwareId = (deviceEntity.deviceId)
                // hardwareId and did both take deviceId. The room, scene, timer and schedule links
                // match on hardwareId, and the group-index pass matches on did.
                currentDeviceEntity.did = (deviceEntity.deviceId)
                currentDeviceEntity.isConfig = (deviceEntity.isConfig)
                currentDeviceEntity.speed = (deviceEntity.rate)

                // A non-empty icon key is translated by NortazoIosIconBridge.deviceIcon2Android.
                // Otherwise the icon comes from DeviceUiMap.initDeviceIcon using
                // appearanceShortname.
                if(!StringUtils.isEmpty(deviceEntity.icon)){
                    currentDeviceEntity.icon = NortazoIosIconBridge.deviceIcon2Android(deviceEntity.icon)
                }else{
                    currentDeviceEntity.icon =DeviceUiMap.initDeviceIcon(deviceEntity.appearanceShortname)
                }
                currentDeviceEntity.tmpIsLeftPowerSelect = (deviceEntity.pptLeftChannelEnabel)
                currentDeviceEntity.tmpIsRightPowerSelect = (deviceEntity.pptRightChannelEnabel)
                println("生成后 deviceEntity.tmpIsLeftPowerSelect == " + currentDeviceEntity.tmpIsLeftPowerSelect)
                println("生成后 deviceEntity.tmpIsOldLeftPowerSelect == " + currentDeviceEntity.tmpIsOldLeftPowerSelect)
                println("生成后 deviceEntity.tmpIsRightPowerSelect == " + currentDeviceEntity.tmpIsRightPowerSelect)
                println("生成后 deviceEntity.tmpIsOldRightPowerSelect == " + currentDeviceEntity.tmpIsOldRightPowerSelect)
                currentDeviceEntity.powerpointLeftDelayTime = (deviceEntity.leftSocketDelay)
                // Any non-zero lockleft counts as locked, and lockright is treated the same way
                // below.
                currentDeviceEntity.isPowerpointLeftLockOnOff = (deviceEntity.lockleft != 0)
                currentDeviceEntity.powerpointLeftName = (deviceEntity.lockleftname)
                currentDeviceEntity.powerpointRightName = (deviceEntity.lockrightname)
                currentDeviceEntity.leftBackLight = (deviceEntity.leftBackLight)
                currentDeviceEntity.rightBackLight = (deviceEntity.rightBackLight)

                currentDeviceEntity.name = (deviceEntity.name)
                currentDeviceEntity.powerpointRightDelayTime = (deviceEntity.rightSocketDelay)
                currentDeviceEntity.isHorizontal = (deviceEntity.isHorizontal)
                currentDeviceEntity.uuidMsg = (deviceEntity.uuid)
                // The MAC defaults to an empty string and is replaced by the last "-" segment of
                // the uuid in upper case, after trailing empty segments are dropped. For example,
                // "aa-bb-1c2d" gives "1C2D" and "aa-bb-" gives "BB". A uuid without "-" is used
                // whole. If the split leaves nothing, the index throws, the exception is caught,
                // and the MAC stays empty.
                currentDeviceEntity.mac = ("")
                try{
                    val split = deviceEntity.uuid.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    currentDeviceEntity.mac = (split[split.size - 1].uppercase(Locale.getDefault()))
                }catch (e:Exception){
                    e.printStackTrace()
                }

                currentDeviceEntity.isPowerpointRightPowerOnOff = deviceEntity.lockright != 0
                currentDeviceEntity.meshPwd = deviceEntity.passPhrase
                // dhmKey arrives as a hex string and is stored as raw bytes.
                currentDeviceEntity.dmKey = BinaryUtils.hexStringToBytes(deviceEntity.dhmKey)
                currentDeviceEntity.uid = App.get().currentUser.uid
                currentDeviceEntity.isLampSwitch = (deviceEntity.fan_light_state)
                //--------风扇相关--------------
                currentDeviceEntity.setLampIsEnabled(deviceEntity.isHaveFanLight == 1)
                // isConfigFanLight 0 sets fanIsFristSet to 1, and any other value sets it to 0.
                // The REMOTE and AC_RB02 branch below may overwrite this.
                if (deviceEntity.isConfigFanLight == 0) {
                    //未设置过
                    currentDeviceEntity.fanIsFristSet = 1
                } else {
                    //已设置过
                    currentDeviceEntity.fanIsFristSet = 0
                }
                currentDeviceEntity.isFanSwitch = deviceEntity.powerState == 1

                // The fan speed is shifted up by one. The fallback to fan_state + 1 only happens
                // when fanSpeed is -1, because only then does the sum reach 0. For example,
                // fanSpeed 2 gives 3, and fanSpeed -1 with fan_state 0 gives 1.
                currentDeviceEntity.fanLastSwitch = deviceEntity.fanSpeed + 1
                if (currentDeviceEntity.fanLastSwitch == 0) {
                    currentDeviceEntity.fanLastSwitch = deviceEntity.fan_state + 1
                }
                currentDeviceEntity.isLampSwitch = deviceEntity.fan_light_state

                //----------------
                if (ProductType.INTERCOM == ProductType.getByName(deviceEntity.appearanceShortname)) {
                    currentDeviceEntity.iComParameterBean = DeviceSyncUtils.getInterComBean(
                        deviceEntity.cpeEntity
                    )
                } else if (ProductType.PANGU == ProductType.getByName(deviceEntity.appearanceShortname)) {
                    // The list is cleared first, so it holds only the sub devices from this
                    // payload.
                    currentDeviceEntity.panguSubDevices.clear()
                    currentDeviceEntity.panguSubDevices.addAll(
                        DeviceSyncUtils.getPanguDevs(
                            deviceEntity.bindData
                        )
                    )
                } else if (ProductType.MULTIVIEW == ProductType.getByName(deviceEntity.appearanceShortname)) {
                    // multiPanelModeData is hex-encoded UTF-8 JSON. If it is empty, or the parse
                    // yields null, a default MultiviewSettingBean is used, so linkPageNames below
                    // always comes from a non-null bean.
                    var multiviewSettingBean: MultiviewSettingBean?=null
                    if(deviceEntity.multiPanelModeData.isNotEmpty()){
                        val datas = BinaryUtils.hexStringToBytes(deviceEntity.multiPanelModeData)
                        multiviewSettingBean= JSON.parseObject(String(datas,Charsets.UTF_8),MultiviewSettingBean::class.java)
                    }else{
                        multiviewSettingBean = null;
                    }
                    if(multiviewSettingBean==null){
                        multiviewSettingBean = MultiviewSettingBean();
                    }
                    currentDeviceEntity.mulBindMsg.clear()
                    if(deviceEntity.bindData.isNotEmpty()){
                        val originBindData = BinaryUtils.hexStringToBytes(deviceEntity.bindData)
                        // Only the decoded text is tested for JSON. Both converters receive the
                        // original hex string, together with the page names.
                        if(LUtils.isJson(String(originBindData,Charsets.UTF_8))){
                            //如果是json 则按json解析
                            currentDeviceEntity.mulBindMsg = DeviceSyncUtils.getMultiViewSettingBeanForQrCode(deviceEntity.bindData,multiviewSettingBean.linkPageNames)
                        }else{
                            currentDeviceEntity.mulBindMsg = DeviceSyncUtils.getMultiViewSettingBean(deviceEntity.bindData,multiviewSettingBean.linkPageNames)
                        }
                    }
                    currentDeviceEntity.multiviewSettingBean = multiviewSettingBean

                } else if (ProductType.REMOTE == ProductType.getByName(deviceEntity.appearanceShortname) || ProductType.AC_RB02 == ProductType.getByName(deviceEntity.appearanceShortname)) {
                    val version = currentDeviceEntity.bleSoftWareVersion
                    val bleVersion = deviceEntity.bleVersion
                    if (deviceEntity.bindData!=null && deviceEntity.bindData.isNotEmpty()){
                        val bindData = deviceEntity.bindData
                        val bindData2JSONStr = BinaryUtils.hexStringToBytes(bindData)
                        val dataArr = JSON.parseArray(
                            String(
                                bindData2JSONStr,
                                Charsets.UTF_8
                            ), NortazoBindData::class.java
                        )
                        // Each entry overwrites the same fields, so the last entry's values
                        // remain. bindType 3 and 4 are swapped into blue, 0 to 2 pass through, and
                        // other values leave blue unchanged. For example, a single entry with
                        // bindType 3, bindID 5 and rc_index 2 gives blue 4, green 5 and level 2.
                        for (bindData1 in dataArr) {
                            when (bindData1.bindType) {
                                0 -> currentDeviceEntity.blue = 0
                                1 -> currentDeviceEntity.blue = 1
                                2 -> currentDeviceEntity.blue = 2
                                3 -> currentDeviceEntity.blue = 4
                                4 -> currentDeviceEntity.blue = 3
                                else -> {
                                }
                            }

                            currentDeviceEntity.green = bindData1.bindID
                            currentDeviceEntity.level = bindData1.rc_index
                        }

                        // Each of the five optional fields is a hex-encoded UTF-8 JSON array. Null
                        // or empty fields leave their list empty. For example, hex text decoding
                        // to [8,20] gives the list 8, 20.
                        val scheduleHours = ArrayList<Int>()
                        val scheduleMinute = ArrayList<Int>()
                        val scheduleOnOff = ArrayList<Boolean>()
                        val scheduleIsEnable = ArrayList<Boolean>()
                        val timerisAlreadyAdd = ArrayList<Boolean>()
                        if (deviceEntity.hoursData != null && deviceEntity.hoursData.isNotEmpty()){
                            val hoursDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.hoursData)
                            scheduleHours.addAll(JSON.parseArray(String(hoursDataDecode,charset = Charsets.UTF_8),Int::class.javaObjectType))
                        }
                        if (deviceEntity.minsData != null && deviceEntity.minsData.isNotEmpty()){
                            val minsDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.minsData)
                            scheduleMinute.addAll(JSON.parseArray(String(minsDataDecode,charset = Charsets.UTF_8),Int::class.javaObjectType))
                        }
                        if (deviceEntity.statesData != null && deviceEntity.statesData.isNotEmpty()){
                            val statesDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.statesData)
                            scheduleOnOff.addAll(JSON.parseArray(String(statesDataDecode,charset = Charsets.UTF_8),Boolean::class.java))
                        }
                        if (deviceEntity.enabelsData != null && deviceEntity.enabelsData.isNotEmpty()){
                            val enableDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.enabelsData)
                            scheduleIsEnable.addAll(JSON.parseArray(String(enableDataDecode,charset = Charsets.UTF_8),Boolean::class.java))
                        }
                        if (deviceEntity.remoteHaveTimesData != null && deviceEntity.remoteHaveTimesData.isNotEmpty()){
                            val alreadyDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.remoteHaveTimesData)
                            timerisAlreadyAdd.addAll(JSON.parseArray(String(alreadyDataDecode,charset = Charsets.UTF_8),Boolean::class.java))
                        }
                        // Every loop assigns each element in turn, so the last element decides.
                        // hours [8,20] gives dryType 20, replacing the mapped dryType from above.
                        // The last minute becomes fanIsFristSet, the last state and enable flags
                        // set the left and right delay enables to 1 or 0, and the last
                        // already-added flag sets the left lock.
                        if (scheduleHours.size > 0) {
                            for (hour in scheduleHours) {
                                currentDeviceEntity.dryType = hour
                            }
                        }
                        if (scheduleMinute.size > 0) {
                            for (minute in scheduleMinute) {
                                currentDeviceEntity.fanIsFristSet = minute
                            }
                        }
                        if (scheduleOnOff.size > 0) {
                            for (onOff in scheduleOnOff) {
                                if (onOff) {
                                    currentDeviceEntity.powerpointLeftDelayEnable = 1
                                } else {
                                    currentDeviceEntity.powerpointLeftDelayEnable = 0
                                }
                            }
                        }
                        if (scheduleIsEnable.size > 0) {
                            for (isEnable in scheduleIsEnable) {
                                if (isEnable) {
                                    currentDeviceEntity.powerpointRightDelayEnable = 1
                                } else {
                                    currentDeviceEntity.powerpointRightDelayEnable = 0
                                }
                            }
                        }
                        if (timerisAlreadyAdd.size > 0) {
                            for (isAlreadyAdd in timerisAlreadyAdd) {
                                currentDeviceEntity.isPowerpointLeftLockOnOff = isAlreadyAdd
                            }
                        }
                    }
                }
                else {
                    // A fresh empty list is assigned, so a device without bindData is stored with
                    // an empty mulBindMsg.
                    currentDeviceEntity.mulBindMsg = (ArrayList<MulBindType>())
                    if (deviceEntity.bindData != null && deviceEntity.bindData.isNotEmpty()) {
                        val bindData = deviceEntity.bindData
                        val bindData2JSONStr = BinaryUtils.hexStringToBytes(bindData)
                        val dataArr = JSON.parseArray(
                            String(
                                bindData2JSONStr,
                                Charsets.UTF_8
                            ), NortazoBindData::class.java
                        )
                        var mulBindType: MulBindType
                        val scheduleHours = ArrayList<Int>()
                        val scheduleMinute = ArrayList<Int>()
                        val scheduleOnOff = ArrayList<Boolean>()
                        val scheduleIsEnable = ArrayList<Boolean>()
                        val timerisAlreadyAdd = ArrayList<Boolean>()
                        if (deviceEntity.hoursData != null && deviceEntity.hoursData.isNotEmpty()){
                            val hoursDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.hoursData)
                            scheduleHours.addAll(JSON.parseArray(String(hoursDataDecode, charset = Charsets.UTF_8), Int::class.javaObjectType))
                        }
                        if (deviceEntity.minsData != null && deviceEntity.minsData.isNotEmpty()){
                            val minsDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.minsData)
                            scheduleMinute.addAll(JSON.parseArray(String(minsDataDecode, charset = Charsets.UTF_8), Int::class.javaObjectType))
                        }
                        if (deviceEntity.statesData != null && deviceEntity.statesData.isNotEmpty()){
                            val statesDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.statesData)
                            scheduleOnOff.addAll(
                                JSON.parseArray(
                                    String(statesDataDecode, charset = Charsets.UTF_8),
                                    Boolean::class.java
                                )
                            )
                        }
                        if (deviceEntity.enabelsData != null && deviceEntity.enabelsData.isNotEmpty()){
                            val enableDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.enabelsData)
                            scheduleIsEnable.addAll(JSON.parseArray(String(enableDataDecode, charset = Charsets.UTF_8), Boolean::class.java))
                        }
                        if (deviceEntity.remoteHaveTimesData != null && deviceEntity.remoteHaveTimesData.isNotEmpty()){
                            val alreadyDataDecode = BinaryUtils.hexStringToBytes(deviceEntity.remoteHaveTimesData)
                            timerisAlreadyAdd.addAll(
                                JSON.parseArray(
                                    String(alreadyDataDecode, charset = Charsets.UTF_8),
                                    Boolean::class.java
                                )
                            )
                        }

                        // Builds one MulBindType per bind entry. bindType 0 to 4 map to the
                        // MulBindType RC_INDEX constants, and other values are copied as is. The
                        // five arrays are read by the same position i, so entry i takes hour i,
                        // minute i and so on. An array shorter than the bind list leaves the later
                        // entries at their defaults. For example, with three binds and hours
                        // [7,9], the third bind keeps its default hour.
                        for(i in 0 until dataArr.size){
                            mulBindType  =MulBindType()
                            val rc_index = dataArr[i].bindType
                            when (rc_index) {
                                0 -> mulBindType.rc_index = MulBindType.RC_INDEX_UNBIND
                                1 -> mulBindType.rc_index = MulBindType.RC_INDEX_DEVICE
                                2 -> mulBindType.rc_index = MulBindType.RC_INDEX_GROUP
                                3 -> mulBindType.rc_index = MulBindType.RC_INDEX_ROOM
                                4 -> mulBindType.rc_index = MulBindType.RC_INDEX_SCENE
                                else -> {
                                    mulBindType.rc_index = rc_index
                                }
                            }
                            mulBindType.dst_address = dataArr[i].bindID
                            mulBindType.popSelectPosition = dataArr[i].rc_index
                            // Every bind entry copies the device's level.
                            mulBindType.daylightSensorLevel = deviceEntity.level
                            if(scheduleHours.size>0 && scheduleHours.size > i){
                                mulBindType.hour = scheduleHours[i]
                            }
                            if(scheduleMinute.size>0 && scheduleMinute.size > i){
                                mulBindType.minute = scheduleMinute[i]
                            }
                            if(scheduleOnOff.size>0 && scheduleOnOff.size > i){
                                if(scheduleOnOff[i]){
                                    mulBindType.addTimerOnOff=1
                                }else{
                                    mulBindType.addTimerOnOff=0
                                }
                            }
                            if(scheduleIsEnable.size>0 && scheduleIsEnable.size > i){
                                if(scheduleIsEnable[i]){
                                    mulBindType.addTimerEnable=1
                                }else{
                                    mulBindType.addTimerEnable=0
                                }
                            }
                            if(timerisAlreadyAdd.size>0 && timerisAlreadyAdd.size > i){
                                mulBindType.isAlreadyAddTimer = timerisAlreadyAdd[i]
                            }
                            currentDeviceEntity.mulBindMsg!!.add(mulBindType)
                        }
                    }
                }
            }
            //取组群数据
            var currentGroupEntity: GroupEntity
            val groupEntities = ArrayList<GroupEntity>()
            // Every group id is recorded, even group 1, which is then left out of the stored
            // groups.
            for (groupEntity in bean.group) {
                nortazoGroupBeanIndex.add(groupEntity.groupID)
                if (groupEntity.groupID == 1) {
                    continue
                }

                currentGroupEntity = GroupEntity()
                groupEntities.add(currentGroupEntity)
                currentGroupEntity.uid = uid
                currentGroupEntity.meshPwd = (groupEntity.passPhrase)
                currentGroupEntity.gid = (groupEntity.groupID)
                currentGroupEntity.name = (groupEntity.groupName)
                currentGroupEntity.heartbeat = groupEntity.heartbeat_Interval
                // The group icon is translated only when it is set, otherwise the GroupEntity
                // default stays.
                if (groupEntity.groupIcon != null && !StringUtils.isEmpty(groupEntity.groupIcon)) {
                    currentGroupEntity.icon = NortazoIosIconBridge.groupIcon2Android(groupEntity.groupIcon)
                }
            }
            //取房间数据
            var currentRoomEntity: RoomEntity
            val room_vs = ArrayList<RoomEntity>()
            for (roomEntity in bean.room) {
                nortazoRoomBeanIndex.add(roomEntity.roomID)
                currentRoomEntity = RoomEntity()
                room_vs.add(currentRoomEntity)
                currentRoomEntity.uid = uid
                currentRoomEntity.meshPwd = roomEntity.passPhrase
                // floor 0 becomes "ground" and 1 becomes "first". Every other value, including 2
                // and above or a negative number, becomes "second".
                var floorIndex = roomEntity.floor
                if (floorIndex == 0) {
                    currentRoomEntity.floor = ("ground")
                } else if (floorIndex == 1) {
                    currentRoomEntity.floor = ("first")
                } else {
                    currentRoomEntity.floor = ("second")
                }

                currentRoomEntity.rid = (roomEntity.roomID)
                currentRoomEntity.name = (roomEntity.roomName)

                if(!StringUtils.isEmpty(roomEntity.iconKey)){
                    currentRoomEntity.icon = NortazoIosIconBridge.roomIcon2Android(roomEntity.iconKey)
                }else{
                    // Without an icon key, the room type indexes the room_select_type_en array. A
                    // type outside that array throws, and the outer catch then aborts the whole
                    // import.
                    currentRoomEntity.icon = activity.resources.getStringArray(R.array.room_select_type_en)[roomEntity.type]
                }
                if (roomEntity.imageData!=null&& !StringUtils.isEmpty(roomEntity.imageData)){
                    val imageData = roomEntity.imageData
                    // An imageData starting with "http" is stored as the background URL. Otherwise
                    // it is decoded from hex and saved as img_<roomID>_<uid>_<passphrase1>.png,
                    // and the returned URI becomes the background. A null URI leaves bg unset. For
                    // example, roomID 3 gives img_3_<uid>_<passphrase1>.png.
                    if(imageData.startsWith("http")){
                        currentRoomEntity.bg = (roomEntity.imageData)
                    }else{
                        val fileName = "img_${roomEntity.roomID}_${uid}_${passphrase1}.png"
                        val imageUri = FileUtil.saveImage(fileName, BinaryUtils.hexStringToBytes(roomEntity.imageData))
                        if (null != imageUri) {
                            currentRoomEntity.bg = (imageUri.toString())
                        }
                    }
                }
                //设备和房间的关联
                if (roomEntity.entityData!=null && !StringUtils.isEmpty(roomEntity.entityData)){
                    // Adds this room's id and item state to the matching devices in
                    // deviceEntities.
                    parseEntityDataNortazoRoom(roomEntity.entityData, deviceEntities, roomEntity)
                }
            }
            //取场景数据
            var currentSceneEntity: SceneEntity
            val sceneEntities = ArrayList<SceneEntity>()
            for (sceneEntity in bean.scene) {

                currentSceneEntity = SceneEntity()
                sceneEntities.add(currentSceneEntity)
                currentSceneEntity.sid = sceneEntity.sceneID
                if (!StringUtils.isEmpty(sceneEntity.sceneIcon)) {
                    currentSceneEntity.icon = NortazoIosIconBridge.sceneIcon2Android(sceneEntity.sceneIcon)
                }
                currentSceneEntity.name = (sceneEntity.sceneName)
                currentSceneEntity.meshPwd = (sceneEntity.passPhrase)
                currentSceneEntity.uid = App.get().currentUser.uid
                // Scenes are built after groups because group-type scene links search
                // groupEntities.
                if (sceneEntity.entityData!=null && !StringUtils.isEmpty(sceneEntity.entityData)){
                    //设备与场景的关联
                    parseEntityDataNortazoScene(sceneEntity.mgrType, sceneEntity.entityData, deviceEntities, sceneEntity, groupEntities)
                }
            }
            //取定时数据
            val timerEntities = ArrayList<TimerEntity>()
            var currentTimerEntity: TimerEntity
            for (timerEntity in bean.timer) {
                currentTimerEntity = TimerEntity()
                timerEntities.add(currentTimerEntity)
                currentTimerEntity.tid = (timerEntity.timerID)
                currentTimerEntity.uid = App.get().currentUser.uid
                currentTimerEntity.meshPwd = timerEntity.passPhrase
                currentTimerEntity.name = (timerEntity.timerName)
                // The countdown is in seconds: (hour * 60 + min) * 60 + second. For example, 1 h 2
                // min 3 s gives (60 + 2) * 60 + 3 = 3723.
                val dura = timerEntity.hour * 60 + timerEntity.min
                val durationTime = dura * 60 + timerEntity.second
                currentTimerEntity.countdownTime = (durationTime)
                //计算开始时间，单位毫秒
                var oriTime = timerEntity.timer.toDouble().toLong() * 1000
                oriTime -= currentTimerEntity.countdownTime * 1000
                currentTimerEntity.lastStartTime = (oriTime)
                currentTimerEntity.isDeviceOn = (timerEntity.state)
                currentTimerEntity.enable = (timerEntity.enabled)

                // Timer links are made only when entityData is present, so a timer without it is
                // stored without any device or group link.
                if (timerEntity.entityData!=null && !StringUtils.isEmpty(timerEntity.entityData)){
                    //设备与定时的关联
                    parseEntityDatakastaTimer(timerEntity.mgrType, timerEntity.entityData, deviceEntities, timerEntity, groupEntities)
                }
            }

            //取计划任务数据
            val scheduleEntity = ArrayList<ScheduleEntity>()
            var currentScheduleEntity: ScheduleEntity
            for (scheduleEntity1 in bean.schedule) {
                currentScheduleEntity = ScheduleEntity()
                scheduleEntity.add(currentScheduleEntity)
                currentScheduleEntity.sid = (scheduleEntity1.scheduleID)
                currentScheduleEntity.uid = App.get().currentUser.uid
                currentScheduleEntity.meshPwd = scheduleEntity1.passPhrase
                currentScheduleEntity.name = (scheduleEntity1.scheduleName)
                currentScheduleEntity.isEnable = (scheduleEntity1.enabled)
                var hour = 0
                // Empty date fields leave the entity defaults. A non-numeric field throws in toInt
                // and aborts the whole import.
                if (scheduleEntity1.startYear.isNotEmpty()) {
                    currentScheduleEntity.startYear = scheduleEntity1.startYear.toInt()
                }
                if (scheduleEntity1.startMonth.isNotEmpty()) {
                    currentScheduleEntity.startMonth = scheduleEntity1.startMonth.toInt()
                }
                if (scheduleEntity1.startDay.isNotEmpty()) {
                    currentScheduleEntity.startDay = scheduleEntity1.startDay.toInt()
                }
                if (scheduleEntity1.startHour.isNotEmpty()) {
                    hour = scheduleEntity1.startHour.toInt()
                }
                Log.e("解析schedule", "name:"+scheduleEntity1.scheduleName+","+scheduleEntity1.startYear+"-"+scheduleEntity1.startMonth+"-"+scheduleEntity1.startDay)
                // The 24-hour value is stored as a 12-hour value minus one plus an AM/PM flag,
                // with 12 o'clock stored as 11. For example, 0 gives 11 and flag 0, 9 gives 8 and
                // flag 0, 12 gives 11 and flag 1, and 15 gives 2 and flag 1. Hours of 24 or more,
                // or below 0, leave both fields at their defaults.
                if(hour == 0){
                    currentScheduleEntity.startHour = (11)
                    currentScheduleEntity.startAmPm = (0)
                }else if(hour < 12){
                    currentScheduleEntity.startHour = (hour - 1)
                    currentScheduleEntity.startAmPm = (0)
                }else if(hour == 12){
                    currentScheduleEntity.startHour = (11)
                    currentScheduleEntity.startAmPm = (1)
                }else if(hour < 24){
                    currentScheduleEntity.startHour = (hour - 12 - 1)
                    currentScheduleEntity.startAmPm = (1)
                }

                if (scheduleEntity1.startMin.isNotEmpty()) {
                    currentScheduleEntity.startMinute = scheduleEntity1.startMin.toInt()
                }

                hour = 0
                if (scheduleEntity1.endYear.isNotEmpty()) {
                    currentScheduleEntity.endYear = scheduleEntity1.endYear.toInt()
                }
                if (scheduleEntity1.endMonth.isNotEmpty()) {
                    currentScheduleEntity.endMonth = scheduleEntity1.endMonth.toInt()
                }
                if (scheduleEntity1.endDay.isNotEmpty()) {
                    currentScheduleEntity.endDay = scheduleEntity1.endDay.toInt()
                }
                if (scheduleEntity1.endHour.isNotEmpty()) {
                    hour = scheduleEntity1.endHour.toInt()
                }

                // The end time uses the same mapping as the start time. hour is reset to 0 above
                // so an empty endHour counts as 0 instead of reusing the start hour.
                if(hour == 0){
                    currentScheduleEntity.endHour = (11)
                    currentScheduleEntity.endAmPm = (0)
                }else if(hour < 12){
                    currentScheduleEntity.endHour = (hour - 1)
                    currentScheduleEntity.endAmPm = (0)
                }else if(hour == 12){
                    currentScheduleEntity.endHour = (11)
                    currentScheduleEntity.endAmPm = (1)
                }else if(hour < 24){
                    currentScheduleEntity.endHour = (hour - 12 - 1)
                    currentScheduleEntity.endAmPm = (1)
                }
                if (scheduleEntity1.endMin.isNotEmpty()) {
                    currentScheduleEntity.endMinute = scheduleEntity1.endMin.toInt()
                }

                if (scheduleEntity1.entityData!=null && !StringUtils.isEmpty(scheduleEntity1.entityData)){
                    //设备与计划任务的关联
                    parseEntityDataNortazoSchedule(scheduleEntity1.mgrType,scheduleEntity1.entityData,deviceEntities,scheduleEntity1,groupEntities,sceneEntities)
                }

                // Only repeatType 0 converts repeatDateData into the repeat bit field through
                // BitDayUtils.array2Bit. Any other repeat type keeps the entity default.
                if (scheduleEntity1.repeatType == 0){
                    currentScheduleEntity.repeat = BitDayUtils.array2Bit(scheduleEntity1.repeatDateData)
                }

            }
            Log.e("处理GroupIndex","处理GroupIndexBean")

            // Group and room slot indexes are attached last, by mutating deviceEntities before
            // they are inserted.
            parseEntityDataNortazoGroupAndRoomOld(bean.device,deviceEntities,bean.group,bean.room)


            // For each incoming place: the previously current place is unset, this place is marked
            // current, and every stored row with its passphrase is deleted. The place is then
            // saved, made the App's current place, and its passphrase is given to
            // MeshLibraryManager when an instance exists.
            for (placeEntity in placeEntities) {

                if (currentPlaceOrigin != null) {
                    //取消原来的当前网络
                    currentPlaceOrigin.isCurrentNetwork=(false)
                    PlaceRepository.getInstance().update(currentPlaceOrigin)
                }
                placeEntity.isCurrentNetwork=(true)

                //删除已经存在相同passPhrase的Mesh数据
                deleteMesh(placeEntity.passphrase)
                // The repository's returned place, not the in-memory one, becomes the App's
                // current place and supplies the passphrase for the mesh library.
                val placeFromDb = PlaceRepository.getInstance().createOrUpdateSync(placeEntity)
                App.get().currentPlace = (placeFromDb)


                if (MeshLibraryManager.getInstance() != null) { //设置当前使用的组网
                    SLog.d("new passphrase set")
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(placeFromDb.passphrase)
                }
            }
            //设备信息保存到数据库
            if (deviceEntities != null && deviceEntities.size > 0) { //设备不为空
                // Devices are inserted one at a time, with all links and item states already
                // attached.
                for (deviceEntity in deviceEntities) {
                    DeviceRepository.getInstance().insert(deviceEntity)
                }
            }
            //组群信息保存到数据库
            if (groupEntities != null && groupEntities.size > 0) { //组群不为空
                for (groupEntity in groupEntities) {
                    GroupRepository.getInstance().insert(groupEntity)
                }
            }
            //房间信息保存到数据库
            if (room_vs != null && room_vs.size > 0) {
                for (room_v in room_vs) {
                    RoomRepository.getInstance().insertRoom(room_v)
                }
            }
            //场景信息保存到数据库
            if (sceneEntities != null && sceneEntities.size > 0) {
                for (sceneEntity in sceneEntities) {
                    SceneRepository.getInstance().insert(sceneEntity)
                }
            }

            //入库定时器信息
            if (timerEntities != null && timerEntities.size > 0) {
                for (timerEntity in timerEntities) {
                    TimerRepository.getInstance().insert(timerEntity)
                }
            }

            //入库计划任务信息
            if (scheduleEntity != null && scheduleEntity.size > 0) {
                for (entity in scheduleEntity) {
                    ScheduleRepository.getInstance().insert(entity)
                }
            }

            // Success is reported only after every insert has returned. If an exception occurs
            // after the delete step, rows already deleted or written stay that way, and the
            // listener only receives onFailed.
            activity.runOnUiThread {
                listener?.onSuccessful()
            }
        }catch (e:Exception){
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            val es = sw.toString()
            SLog.e(es)
            failed(activity.getString(R.string.sync_failed))
        }
    }

    /**
     * Links schedule entries to devices, groups or scenes. entityData is hex-encoded UTF-8 JSON
     * whose nested objects may be quoted strings. mgrType 0 is a device state array, 1 is a group
     * object and 3 is a scene object. Any other value adds no links.
     */
    fun parseEntityDataNortazoSchedule(
        mgrType: Int,
        entityData: String,
        ddList: java.util.ArrayList<DeviceEntity>,
        nortazoSchedule: NortazoDataBean.NortazoSchedule,
        grupList: java.util.ArrayList<GroupEntity>,
        sceneList: java.util.ArrayList<SceneEntity>
    ) {
        when (mgrType) {
            0 -> {//这是设备
                var entityData = entityData
                // After hex decoding, every backslash is removed, and quoted braces are unquoted
                // so nested objects parse inline. For example, [{"panelModeData":"{\"a\":1}"}]
                // becomes [{"panelModeData":"{"a":1}"}] and then [{"panelModeData":{"a":1}}].
                entityData = String(BinaryUtils.hexStringToBytes(entityData), charset = Charsets.UTF_8)
                //开始解析
                entityData = entityData.replace("\\", "")
                entityData = entityData.replace("\"\\{".toRegex(), "{")
                entityData = entityData.replace("\\}\"".toRegex(), "}")
                val jsonList = JSON.parseArray(entityData, NortazoStateDevice::class.java)
                for (nortazoStateDevice in jsonList) {
                    for (itemDd in ddList) {
                        // Only devices in this import's list can match, and the comparison uses
                        // hardwareId.
                        if(nortazoStateDevice.deviceId == itemDd.hardwareId){
                            // A device that already holds this schedule id is skipped, so when one
                            // device appears twice, its first entry decides the stored state.
                            if (!itemDd.getScheduleId().contains(nortazoSchedule.scheduleID)) {
                                //关联成功 设置 items
                                itemDd.getScheduleId().add(nortazoSchedule.scheduleID)
                                val itemState = ScheduleItemState()
                                itemDd.scheduleItems.add(itemState)
                                itemState.sid = nortazoSchedule.scheduleID
                                itemState.curtainAction = KSTFunctionKey.getValueByPosition(nortazoStateDevice.curtainAction)
                                itemState.fanSwitch = nortazoStateDevice.powerState == 1
                                itemState.fanSpeedVlaue = (nortazoStateDevice.fanSpeed+1)
                                itemState.fanLightPower = (nortazoStateDevice.fan_light_state)
                                // power is forced to 1 when either the fan or its light is on.
                                // Otherwise it keeps the ScheduleItemState default.
                                if(itemState.fanSwitch || itemState.fanLightPower){
                                    itemState.power = 1
                                }
                                //第一位 eve type
                                var byteArr = nortazoStateDeviceToByte(nortazoStateDevice, NortazoTypeUtils.shorNameToType(nortazoStateDevice.appearanceShortname))
                                itemState.eveType = byteArr[0]
                                itemState.eveD0 = byteArr[1]
                                itemState.eveD1 = byteArr[2]
                                itemState.eveD2 = byteArr[3]
                                itemState.eveD3 = byteArr[4]

                                itemState.powerpointLeftPowerOnOff=(nortazoStateDevice.lockPowerleft == 1)
                                itemState.powerpointRightPowerOnOff=(nortazoStateDevice.lockPowerright == 1)

                                // The lock flags come from the device entity as set earlier in
                                // parseToMyData, not from the schedule state.
                                itemState.powerpointLeftLockOnOff = itemDd.isPowerpointLeftLockOnOff
                                itemState.powerpointRightLockOnOff = itemDd.isPowerpointRightLockOnOff

                                itemState.isLeftPowerSelect=(nortazoStateDevice.pptLeftChannelEnabel)
                                itemState.isRightPowerSelect=(nortazoStateDevice.pptRightChannelEnabel)
                                itemState.panelModeData = (nortazoStateDevice.panelModeData)

                                //处理左右功能切换 如果是垂直插座
                                if(ProductType.VERTICAL_SOCKET == ProductType.getByName(itemDd.hardwareName)){
                                    if(nortazoStateDevice.powerState == 1){
                                        itemState.powerpointRightPowerOnOff=(true)
                                        itemState.isRightPowerSelect=(true)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            1 -> {//这是组群
                var entityData = entityData
                entityData = String(BinaryUtils.hexStringToBytes(entityData), charset = Charsets.UTF_8)
                //开始解析
                entityData = entityData.replace("\\", "")
                entityData = entityData.replace("\"\\{".toRegex(), "{")
                entityData = entityData.replace("\\}\"".toRegex(), "}")
                val groupData = JSON.parseObject(entityData, NortazoStateGroup::class.java)
                for (group in grupList) {
                    if(group.gid == groupData.groupID){
                        if (!group.getScheduleId().contains(nortazoSchedule.scheduleID)) {
                            //关联成功 设置 items
                            group.getScheduleId().add(nortazoSchedule.scheduleID)
                            val itemState = ScheduleItemState()
                            group.getScheduleItems()!!.add(itemState)
                            itemState.sid = nortazoSchedule.scheduleID

                            // With no member devices, the schedule item keeps only its sid.
                            if(groupData.devices != null && groupData.devices.size>0){
                                //获取到设备组群汇总数据
                                //开始取组群汇总数据
                                var temStateEntity: DeviceEntity
                                val stateDevices = java.util.ArrayList<DeviceEntity>()
                                for(nortazoStateDevice in groupData.devices){
                                    temStateEntity = DeviceEntity()
                                    // Every member overwrites power, so the last member's
                                    // powerState remains, unless a fan member then raises it to 1.
                                    // The placeholder entities carry only hardwareName, which is
                                    // all GroupUtil.judgeTypeByDevice receives.
                                    itemState.power = nortazoStateDevice.powerState
                                    temStateEntity.hardwareName = nortazoStateDevice.appearanceShortname
                                    stateDevices.add(temStateEntity)

                                    if(ProductType.CURTAIN == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                        itemState.curtainAction = KSTFunctionKey.getValueByPosition(nortazoStateDevice.curtainAction)
                                    }else if(ProductType.FAN == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                        itemState.fanSwitch = nortazoStateDevice.powerState == 1
                                        itemState.fanSpeedVlaue = (nortazoStateDevice.fanSpeed+1)
                                        itemState.fanLightPower = (nortazoStateDevice.fan_light_state)
                                        if(itemState.fanSwitch || itemState.fanLightPower){
                                            itemState.power = 1
                                        }
                                    }else if(ProductType.PPT == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                        itemState.isLeftPowerSelect=(nortazoStateDevice.pptLeftChannelEnabel)
                                        itemState.isRightPowerSelect=(nortazoStateDevice.pptRightChannelEnabel)
                                        itemState.powerpointLeftPowerOnOff=(nortazoStateDevice.lockPowerleft == 1)
                                        itemState.powerpointRightPowerOnOff=(nortazoStateDevice.lockPowerright == 1)
                                        itemState.powerpointLeftLockOnOff = (temStateEntity.isPowerpointLeftLockOnOff)
                                        itemState.powerpointRightLockOnOff = (temStateEntity.isPowerpointRightLockOnOff)
                                    }else if(ProductType.VERTICAL_SOCKET == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                        if(nortazoStateDevice.powerState == 1){
                                            itemState.isRightPowerSelect=(true)
                                            itemState.powerpointRightPowerOnOff = (true)
                                        }
                                    }else if(ProductType.TDS_1 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                        || ProductType.TDS_2 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                        || ProductType.TDS_3 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                        || ProductType.TSS_1 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                        || ProductType.TSS_2 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                        || ProductType.TSS_3 == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                        itemState.panelModeData = (nortazoStateDevice.panelModeData)
                                    }
                                }

                                // The group's type is derived from the member names, and the eve
                                // bytes are built from the first member's state using that type.
                                val localHardName = GroupUtil.judgeTypeByDevice(stateDevices)
                                val localType = NortazoType.deviceHardName2Type(localHardName)
                                if(groupData.devices.size>0){
                                    val nortazoStateDevice = groupData.devices[0]
                                    val byteArr = nortazoStateDeviceToByte(nortazoStateDevice, localType)
                                    itemState.eveType = byteArr[0]
                                    itemState.eveD0 = byteArr[1]
                                    itemState.eveD1 = byteArr[2]
                                    itemState.eveD2 = byteArr[3]
                                    itemState.eveD3 = byteArr[4]
                                }
                            }

                        }
                    }
                }
            }
            3 -> {//这是场景
                var entityData = entityData
                entityData = String(BinaryUtils.hexStringToBytes(entityData), charset = Charsets.UTF_8)
                //开始解析
                entityData = entityData.replace("\\", "")

                entityData = entityData.replace("\"\\{".toRegex(), "{")
                entityData = entityData.replace("\\}\"".toRegex(), "}")

                val sceneData = JSON.parseObject(entityData, NortazoStateScene::class.java)

                for (sceneEntity in sceneList) {
                    if(sceneEntity.sid == sceneData.sceneID){
                        // Scene-type schedules only record the schedule id on the scene. No item
                        // state is created.
                        if (!sceneEntity.getScheduleId().contains(nortazoSchedule.scheduleID)) {
                            //关联成功 设置 items
                            sceneEntity.getScheduleId().add(nortazoSchedule.scheduleID)

                        }
                    }
                }
            }
        }
    }

    /**
     * Links a timer to devices or groups. Unlike schedules and scenes, a device entry that is
     * already linked still finds or creates its TimerItemState, and its values are written again,
     * so a later duplicate entry overwrites an earlier one.
     */
    fun parseEntityDatakastaTimer(
        mgrType: Int,
        entityData: String,
        ddList: java.util.ArrayList<DeviceEntity>,
        nortazoTimer: NortazoDataBean.NortazoTimer,
        grupList: java.util.ArrayList<GroupEntity>
    ) {
        when (mgrType) {
            0 -> {//这是设备
                //开始解析数据
                var entityData = entityData
                entityData = String(BinaryUtils.hexStringToBytes(entityData), charset = Charsets.UTF_8)
                //开始解析

                entityData = entityData.replace("\\", "")
                entityData = entityData.replace("\"\\{".toRegex(), "{")
                entityData = entityData.replace("\\}\"".toRegex(), "}")

                val jsonList = JSON.parseArray(entityData, NortazoStateDevice::class.java)
                for (nortazoStateDevice in jsonList) {
                    for (itemDd in ddList) {
                        if(nortazoStateDevice.deviceId == itemDd.hardwareId){
                            if (!itemDd.timerId.contains(nortazoTimer.timerID)) {
                                //关联成功
                                itemDd.timerId.add(nortazoTimer.timerID)
                            }
                            //查找或创建对应的 TimerItemState
                            var itemState: TimerItemState? =null
                            // The loop does not stop at a match, so the last item with this tid is
                            // the one updated.
                            for (timerItemState in itemDd.timerItems) {
                                if (timerItemState.tid == nortazoTimer.timerID){
                                    itemState = timerItemState
                                }
                            }
                            if(itemState==null){
                                itemState = TimerItemState()
                                itemState.tid = nortazoTimer.timerID
                                itemDd.timerItems.add(itemState)
                            }

                            itemState.curtainAction = KSTFunctionKey.getValueByPosition(nortazoStateDevice.curtainAction)
                            itemState.isLeftPowerSelect=(nortazoStateDevice.pptLeftChannelEnabel)
                            itemState.isRightPowerSelect=(nortazoStateDevice.pptRightChannelEnabel)
                            itemState.panelModeData = nortazoStateDevice.panelModeData
                            // Here the fan switch and fan light follow the timer's own on/off
                            // state, and only for the selected channels, not the device's fan
                            // values.
                            if(itemState.isLeftPowerSelect){
                                itemState.fanSwitch = nortazoTimer.state
                            }
                            if(itemState.isRightPowerSelect){
                                itemState.fanLightPower = nortazoTimer.state
                            }
                            //第一位 eve type
                            val byteArr = nortazoStateDeviceToByte(nortazoStateDevice, NortazoType.deviceHardName2Type(itemDd.hardwareName))
                            itemState.eveType = byteArr[0]
                            itemState.eveD0 = byteArr[1]
                            itemState.eveD1 = byteArr[2]
                            itemState.eveD2 = byteArr[3]
                            itemState.eveD3 = byteArr[4]

                            if(ProductType.VERTICAL_SOCKET == ProductType.getByName(itemDd.hardwareName)){
                                if(nortazoStateDevice.powerState == 1){
                                    itemState.powerpointRightPowerOnOff=(true)
                                    itemState.isRightPowerSelect=(true)
                                }
                            }
                        }
                    }
                }
            }
            1 -> {//这是组群
                var entityData = entityData
                entityData = String(BinaryUtils.hexStringToBytes(entityData), charset = Charsets.UTF_8)
                //开始解析

                entityData = entityData.replace("\\", "")
                entityData = entityData.replace("\"\\{".toRegex(), "{")
                entityData = entityData.replace("\\}\"".toRegex(), "}")

                val groupData = JSON.parseObject(entityData, NortazoStateGroup::class.java)
                for (group in grupList) {
                    if(group.gid == groupData.groupID){
                        // Group timers are filled only on first link. A second entry for the same
                        // timer and group changes nothing.
                        if (!group.timerId.contains(nortazoTimer.timerID)) {
                            //关联成功 设置 items
                            group.timerId.add(nortazoTimer.timerID)


                            //查找或创建对应的 TimerItemState
                            var itemState: TimerItemState? =null
                            for (timerItemState in group.timerItems) {
                                if (timerItemState.tid == nortazoTimer.timerID){
                                    itemState = timerItemState
                                }
                            }
                            if(itemState==null){
                                itemState = TimerItemState()
                                itemState.tid = nortazoTimer.timerID
                                group.timerItems.add(itemState)
                            }

                            //开始取组群汇总数据
                            var temStateEntity: DeviceEntity
                            val stateDevices = java.util.ArrayList<DeviceEntity>()
                            for(nortazoStateDevice in groupData.devices){
                                temStateEntity = DeviceEntity()
                                temStateEntity.hardwareName = nortazoStateDevice.appearanceShortname
                                stateDevices.add(temStateEntity)

                                if(ProductType.CURTAIN == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                    itemState.curtainAction = KSTFunctionKey.getValueByPosition(nortazoStateDevice.curtainAction)
                                }
                                if(ProductType.FAN == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                    itemState.fanSwitch = nortazoStateDevice.powerState == 1
                                    itemState.fanSpeedVlaue = (nortazoStateDevice.fanSpeed+1)
                                    itemState.fanLightPower = (nortazoStateDevice.fan_light_state)
                                }
                                if(ProductType.VERTICAL_SOCKET == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                    if(nortazoStateDevice.powerState == 1){
                                        itemState.powerpointRightPowerOnOff=(true)
                                        itemState.isRightPowerSelect=(true)
                                    }
                                }
                                // These two flags are overwritten by every member, so the last
                                // member decides them. This includes overriding a vertical
                                // socket's forced right selection when that socket is not the last
                                // member.
                                itemState.isLeftPowerSelect=(nortazoStateDevice.pptLeftChannelEnabel)
                                itemState.isRightPowerSelect=(nortazoStateDevice.pptRightChannelEnabel)
                            }

                            val localHardName = GroupUtil.judgeTypeByDevice(stateDevices)
                            val localType = NortazoType.deviceHardName2Type(localHardName)
                            // The eve bytes and panelModeData come from the first member, using
                            // the type derived from all members.
                            if(groupData.devices.size>0){
                                val nortazoStateDevice = groupData.devices[0]
                                val byteArr = nortazoStateDeviceToByte(nortazoStateDevice, localType)
                                itemState.eveType = byteArr[0]
                                itemState.eveD0 = byteArr[1]
                                itemState.eveD1 = byteArr[2]
                                itemState.eveD2 = byteArr[3]
                                itemState.eveD3 = byteArr[4]
                                itemState.panelModeData = (nortazoStateDevice.panelModeData)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Links scene entries to devices (mgrType 0) or a group (mgrType 1), after the same
     * hex-and-unquote decoding as the schedule links. Any other mgrType adds nothing. A device or
     * group that already holds the scene id is skipped.
     */
    fun parseEntityDataNortazoScene(
        mgrType: Int,
        entityData: String,
        ddList: ArrayList<DeviceEntity>,
        nortazoScene: NortazoDataBean.NortazoScene,
        grupList: ArrayList<GroupEntity>
    ) {
        when (mgrType) {
            0 -> {//这是设备
                var entityData = entityData
                entityData = String(BinaryUtils.hexStringToBytes(entityData), charset = Charsets.UTF_8)
                //开始解析

                entityData = entityData.replace("\\", "")
                entityData = entityData.replace("\"\\{".toRegex(), "{")
                entityData = entityData.replace("\\}\"".toRegex(), "}")

                val jsonList = JSON.parseArray(entityData, NortazoStateDevice::class.java)
                for (nortazoStateDevice in jsonList) {
                    for (itemDd in ddList) {
                        if(nortazoStateDevice.deviceId == itemDd.hardwareId){
                            if (!itemDd.getSceneId().contains(nortazoScene.sceneID)) {
                                //关联成功 设置 items
                                itemDd.getSceneId().add(nortazoScene.sceneID)
                                val itemState = SceneItemState()
                                itemDd.sceneItemStates.add(itemState)
                                itemState.sid=(nortazoScene.sceneID)
                                itemState.curtainAction = KSTFunctionKey.getValueByPosition(nortazoStateDevice.curtainAction)
                                itemState.fanSwitch = nortazoStateDevice.powerState == 1
                                itemState.fanSpeedVlaue = (nortazoStateDevice.fanSpeed+1)
                                itemState.fanLightPower = (nortazoStateDevice.fan_light_state)
                                //第一位 eve type
                                val byteArr = nortazoStateDeviceToByte(nortazoStateDevice, NortazoType.deviceHardName2Type(itemDd.hardwareName))
                                if (byteArr != null && byteArr.size > 4) {
                                    itemState.eveType = byteArr[0]
                                    itemState.eveD0 = byteArr[1]
                                    itemState.eveD1 = byteArr[2]
                                    itemState.eveD2 = byteArr[3]
                                    itemState.eveD3 = byteArr[4]
                                }
                                // Besides the eve bytes, scene items copy the raw powerState and
                                // the air-conditioning fields: tempMode as mode, temperature as
                                // target, and tempSpeed as speed.
                                itemState.power = nortazoStateDevice.powerState
                                itemState.mode = nortazoStateDevice.tempMode
                                itemState.targetTemperature = nortazoStateDevice.temperature
                                itemState.speed = nortazoStateDevice.tempSpeed
                                itemState.panelModeData = nortazoStateDevice.panelModeData

                                itemState.powerpointLeftPowerOnOff=(nortazoStateDevice.lockPowerleft == 1)
                                itemState.powerpointRightPowerOnOff=(nortazoStateDevice.lockPowerright == 1)

                                itemState.powerpointLeftLockOnOff = itemDd.isPowerpointLeftLockOnOff
                                itemState.powerpointRightLockOnOff = itemDd.isPowerpointRightLockOnOff

                                itemState.isLeftPowerSelect=(nortazoStateDevice.pptLeftChannelEnabel)
                                itemState.isRightPowerSelect=(nortazoStateDevice.pptRightChannelEnabel)
                                //处理左右功能切换 如果是垂直插座
                                if(ProductType.VERTICAL_SOCKET == ProductType.getByName(itemDd.hardwareName)){
                                    if(nortazoStateDevice.powerState == 1){
                                        itemState.powerpointRightPowerOnOff=(true)
                                        itemState.isRightPowerSelect=(true)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            1 -> {//这是组群
                var entityData = entityData
                entityData = String(BinaryUtils.hexStringToBytes(entityData), charset = Charsets.UTF_8)
                //开始解析
                entityData = entityData.replace("\\", "")
                entityData = entityData.replace("\"\\{".toRegex(), "{")
                entityData = entityData.replace("\\}\"".toRegex(), "}")

                val groupData = JSON.parseObject(entityData, NortazoStateGroup::class.java)
                for (group in grupList) {
                    if(group.gid == groupData.groupID){
                        if (!group.getSceneId().contains(nortazoScene.sceneID)) {
                            //关联成功 设置 items
                            group.getSceneId().add(nortazoScene.sceneID)
                            val itemState = SceneItemState()
                            group.getSceneItemStates()!!.add(itemState)
                            itemState.sid = (nortazoScene.sceneID)

                            //开始取组群汇总数据
                            var temStateEntity: DeviceEntity
                            val stateDevices = ArrayList<DeviceEntity>()
                            for(nortazoStateDevice in groupData.devices){
                                temStateEntity = DeviceEntity()
                                temStateEntity.hardwareName = nortazoStateDevice.appearanceShortname
                                stateDevices.add(temStateEntity)

                                if(ProductType.CURTAIN == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                    // Only the first product type that matches is applied to each
                                    // member. Later members still overwrite fields that earlier
                                    // members set.
                                    itemState.curtainAction = KSTFunctionKey.getValueByPosition(nortazoStateDevice.curtainAction)
                                }else if(ProductType.FAN == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                    itemState.fanSwitch = nortazoStateDevice.powerState == 1
                                    itemState.fanSpeedVlaue = (nortazoStateDevice.fanSpeed+1)
                                    itemState.fanLightPower = (nortazoStateDevice.fan_light_state)
                                }else if(ProductType.PPT == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                    itemState.isLeftPowerSelect=(nortazoStateDevice.pptLeftChannelEnabel)
                                    itemState.isRightPowerSelect=(nortazoStateDevice.pptRightChannelEnabel)
                                    itemState.powerpointLeftPowerOnOff=(nortazoStateDevice.lockPowerleft == 1)
                                    itemState.powerpointRightPowerOnOff=(nortazoStateDevice.lockPowerright == 1)
                                    itemState.powerpointLeftLockOnOff = (temStateEntity.isPowerpointLeftLockOnOff)
                                    itemState.powerpointRightLockOnOff = (temStateEntity.isPowerpointRightLockOnOff)
                                }
                                else if(ProductType.VERTICAL_SOCKET == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                    if(nortazoStateDevice.powerState == 1){
                                        itemState.isRightPowerSelect=(true)
                                        itemState.powerpointRightPowerOnOff = (true)
                                    }
                                }else if(ProductType.TDS_1 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                         || ProductType.TDS_2 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                        || ProductType.TDS_3 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                         || ProductType.TSS_1 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                        || ProductType.TSS_2 == ProductType.getByName(nortazoStateDevice.appearanceShortname)
                                         || ProductType.TSS_3 == ProductType.getByName(nortazoStateDevice.appearanceShortname)){
                                    itemState.panelModeData = (nortazoStateDevice.panelModeData)
                                }
                            }

                            val localHardName = GroupUtil.judgeTypeByDevice(stateDevices)
                            val localType = NortazoType.deviceHardName2Type(localHardName)

                            if(groupData.devices.size>0){
                                val nortazoStateDevice = groupData.devices[0]
                                val byteArr = nortazoStateDeviceToByte(nortazoStateDevice, localType)
                                if (byteArr != null && byteArr.size > 4) {
                                    itemState.eveType = byteArr[0]
                                    itemState.eveD0 = byteArr[1]
                                    itemState.eveD1 = byteArr[2]
                                    itemState.eveD2 = byteArr[3]
                                    itemState.eveD3 = byteArr[4]
                                }
                                // power, mode, target temperature and speed come only from the
                                // first member, after the loop.
                                itemState.power = nortazoStateDevice.powerState
                                itemState.mode = nortazoStateDevice.tempMode
                                itemState.targetTemperature = nortazoStateDevice.temperature
                                itemState.speed = nortazoStateDevice.tempSpeed
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds this group's id to every device in ddList whose hardwareId appears in the decoded
     * device state array. Devices already holding the id are left unchanged.
     */
    fun parseEntityDataNortazoGroup(
        entityData: String,
        ddList: ArrayList<DeviceEntity>,
        nortazoGroup: NortazoDataBean.NortazoGroup
    ) {
        //开始解析数据
        var entityData = entityData
        entityData = String(BinaryUtils.hexStringToBytes(entityData), charset = Charsets.UTF_8)
        //开始解析

        entityData = entityData.replace("\\", "")
        entityData = entityData.replace("\"\\{".toRegex(), "{")
        entityData = entityData.replace("\\}\"".toRegex(), "}")

        val jsonList = JSON.parseArray(entityData, NortazoStateDevice::class.java)
        for (nortazoStateDevice in jsonList) {
            for (itemDd in ddList) {
                if(nortazoStateDevice.deviceId == itemDd.hardwareId){
                    if (!itemDd.getGroupIds()!!.contains(nortazoGroup.groupID)) {
                        //关联成功 设置 items
                        itemDd.getGroupIds()!!.add(nortazoGroup.groupID)
                    }
                }
            }
        }
    }

    /**
     * Accepts two entityData layouts: hex-encoded JSON device states, or the compact hex record
     * form handled by parseEntityDataNortazoRoomNew. A null or empty JSON result, or a parse
     * exception, falls back to the compact form, which is given the original hex string rather
     * than the decoded text.
     */
    fun parseEntityDataNortazoRoom(
        entityData: String,
        ddList: ArrayList<DeviceEntity>,
        nortazoRoom: NortazoDataBean.NortazoRoom
    ) {
        //开始解析数据
        var jsonData = String(BinaryUtils.hexStringToBytes(entityData), charset = Charsets.UTF_8)
        //开始解析

        jsonData = jsonData.replace("\\", "")
        jsonData = jsonData.replace("\"\\{".toRegex(), "{")
        jsonData = jsonData.replace("\\}\"".toRegex(), "}")

        try {
            val jsonList = JSON.parseArray(jsonData, NortazoStateDevice::class.java)
            if(jsonList==null || jsonList.isEmpty()){
                //不是json格式时按十六进制格式解析
                parseEntityDataNortazoRoomNew(entityData, ddList, nortazoRoom)
                return
            }

            for (nortazoStateDevice in jsonList) {
                for (itemDd in ddList) {
                    if(nortazoStateDevice.deviceId == itemDd.hardwareId){
                        // A device already linked to this room is skipped, so its first entry's
                        // coordinates remain.
                        if (!itemDd.getRoomIds().contains(nortazoRoom.roomID)) {
                            //关联成功 设置 items
                            itemDd.getRoomIds().add(nortazoRoom.roomID)
                            val itemState = RoomItemState()
                            itemDd.roomItemStates.add(itemState)
                            itemState.rid = nortazoRoom.roomID
                            // JSON coordinates are scaled by 100, so itemX 0.25 becomes 25.0. The
                            // compact form stores its floats unscaled.
                            itemState.roomAxisX = nortazoStateDevice.itemX.toFloat() * 100
                            itemState.roomAxisY = nortazoStateDevice.itemY.toFloat() * 100

                            // Only the JSON form records a GroupIndexBean, built from the room id,
                            // the state's groupIndex and 1.
                            itemDd.getGroupIndexBeans().add(GroupIndexBean(nortazoRoom.roomID, nortazoStateDevice.groupIndex,1))
                        }
                    }
                }
            }
        }catch (e:Exception){
            parseEntityDataNortazoRoomNew(entityData, ddList, nortazoRoom)
        }
    }

    /**
     * Parses 20-hex-character records: 4 characters of device id followed by two 8-character IEEE
     * float bit patterns for x and y. For example, "000a3f80000040000000" gives id 10, x 1.0 and y
     * 2.0. A trailing remainder shorter than 20 characters is ignored, and a string shorter than
     * 20 yields no records.
     */
    fun parseEntityDataNortazoRoomNew(data: String,ddList: ArrayList<DeviceEntity>,
        nortazoRoom: NortazoDataBean.NortazoRoom) {
        val tydeviceList = ArrayList<NortazoStateTYDevice>();
        var tempStr = data;
        //每20个字符为一个设备：4位id，8位x，8位y
        if(tempStr.length>=20){
            do{
                var name = tempStr.substring(0,4);
                var x = tempStr.substring(4,4+8);
                var y = tempStr.substring(12,12+8);

                val id = name.toInt(16)
                // BigInteger keeps the low 32 bits of patterns with the top bit set, such as
                // c0000000 for -2.0. String.toInt(16) would reject those as out of Int range.
                val x2 = java.lang.Float.intBitsToFloat(BigInteger(x,16).toInt())
                val y2 = java.lang.Float.intBitsToFloat(BigInteger(y,16).toInt())
                val stateTYDevice = NortazoStateTYDevice()
                stateTYDevice.deviceId = (id)
                stateTYDevice.itemX = (x2)
                stateTYDevice.itemY = (y2)
                tydeviceList.add(stateTYDevice)

                tempStr = tempStr.substring(20,tempStr.length);

            }while (tempStr.length >=20)
        }

        for (nortazoStateDevice in tydeviceList) {

            for (itemDd in ddList) {
                // Matching uses hardwareId, and a device already linked to the room is skipped,
                // the same rule as the JSON form.
                if(nortazoStateDevice.deviceId == itemDd.hardwareId){
                    if (!itemDd.getRoomIds().contains(nortazoRoom.roomID)) {
                        //关联成功 设置 items
                        itemDd.getRoomIds().add(nortazoRoom.roomID)
                        val itemState = RoomItemState()
                        itemDd.roomItemStates.add(itemState)
                        itemState.rid = (nortazoRoom.roomID)
                        itemState.roomAxisX = (nortazoStateDevice.itemX)
                        itemState.roomAxisY = (nortazoStateDevice.itemY)
                    }
                }
            }
        }
    }

    private fun fillTheGroupBeans(srcValue:String?,deviceEntity: DeviceEntity):DeviceEntity{
        //此处需要根据设备返回值判断，设备是在组群中 还是房间中
        if(srcValue!=null && srcValue!!.length == 32){
            val gidArray = getListGroupIdsFromString(srcValue)
            for (groupid in gidArray) {
                if(nortazoGroupBeanIndex.contains(groupid)){
                    //在组群中
                    return LUtils.processAddLocalGroupIndex(groupid,deviceEntity);
                }else if(nortazoRoomBeanIndex.contains(groupid)){
                    //在房间中
                    return LUtils.processAddLocalRoomIndex(groupid,deviceEntity);
                }
            }
        }

        return deviceEntity;
    }

    private fun getListGroupIdsFromString(srcValue:String?):ArrayList<Int>{
        val returnStr = ArrayList<Int>()
        if(srcValue!=null && srcValue!!.length == 32){
            var step = 1
            for(i in 0 until 32 step (4*step)){
                val gidHex = srcValue!!.substring(i,i+(4*step));
                val gid = gidHex.toInt(16)
                if(gid!=0 && gid!=1){
                    returnStr.add(gid)
                }
            }
        }
        return returnStr;
    }

    private fun parseEntityDataNortazoGroupAndRoom(nortazoDevices: List<NortazoDataBean.NortazoDevice>, deviceEntities: ArrayList<DeviceEntity>): ArrayList<DeviceEntity> {
        val returnList = ArrayList<DeviceEntity>();

        for (deviceEntity in deviceEntities) {
            for (nortazoDevice in nortazoDevices) {
                if (deviceEntity.did == nortazoDevice.deviceId) {
                    var gids = nortazoDevice.groups
                    Log.e("处理GroupIndex","deviceName:"+nortazoDevice.name+",groups:"+nortazoDevice.groups)
                    returnList.add(fillTheGroupBeans(gids,deviceEntity))
                }
            }
        }

        return returnList;
    }

    /**
     * Reads each device's groups field as eight 16-bit little-endian ids in 32 hex characters.
     * Each non-zero id is matched first against the incoming groups, then against the rooms, and a
     * GroupIndexBean is recorded with the slot position and belong 0 for a group or 1 for a room.
     * A groups value of any other length adds nothing.
     */
    fun parseEntityDataNortazoGroupAndRoomOld(nortazoDevices: List<NortazoDataBean.NortazoDevice>, deviceEntities: ArrayList<DeviceEntity>, nortazoGroups: List<NortazoDataBean.NortazoGroup>, nortazoRooms: List<NortazoDataBean.NortazoRoom>) {
        for (deviceEntity in deviceEntities) {
            for (nortazoDevice in nortazoDevices) {
                if (deviceEntity.did == nortazoDevice.deviceId) {
                    var gids = nortazoDevice.groups
                    Log.e("处理GroupIndex","deviceName:"+nortazoDevice.name+",groups:"+nortazoDevice.groups)
                    if(gids!=null && gids!!.length == 32){
                        var index = 0;
                        do {
                            // Each 4-character slot is byte-swapped before parsing. For example,
                            // "0a00" becomes "000a", which is 10.
                            var t1 = gids!!.substring(0,2)
                            var t2 = gids!!.substring(2,4)
                            gids = gids!!.substring(4,gids!!.length)
                            val gid = (t2+t1).toInt(16)
                            // A zero id is skipped but still advances index, so ids keep their
                            // slot positions. For example, "0000" followed by "0a00" gives gid 10
                            // at index 1.
                            if(gid>0){
                                // Ids 1 and 49152 are linked as groups directly, with belong 0,
                                // without looking them up.
                                if(gid != 1 && gid != 49152){
                                    var hasGroup = false;
                                    for (nortazoGroup in nortazoGroups) {
                                        Log.e("处理GroupIndex","GroupName:"+nortazoGroup.groupName+",groupID:" +nortazoGroup.groupID +",gid:"+ gid)
                                        if(nortazoGroup.groupID == gid){
                                            hasGroup = true
                                            val indexBean = GroupIndexBean();
                                            indexBean.groupId = gid
                                            indexBean.groupIndex = index
                                            indexBean.belong = 0
                                            Log.e("处理GroupIndex 完成","deviceName:"+nortazoDevice.name+",gid:"+gid + ",groupIndex:"+index+",belong:0")

                                            // The id check stops duplicates. If the same gid fills
                                            // two slots, the first slot's index is kept.
                                            if(!deviceEntity.getGroupIds().contains(gid)){
                                                deviceEntity.getGroupIds().add(gid)
                                                deviceEntity.getGroupIndexBeans().add(indexBean)
                                            }
                                            break
                                        }
                                    }
                                    if(!hasGroup){
                                        //不在组群中时查找房间
                                        for (room in nortazoRooms) {
                                            Log.e("处理GroupIndex","RoomName:"+room.roomName+",roomID:" +room.roomID +",gid:"+ gid)
                                            if(room.roomID == gid){
                                                val indexBean = GroupIndexBean();
                                                indexBean.groupId = gid
                                                indexBean.groupIndex = index
                                                indexBean.belong = 1
                                                Log.e("处理GroupIndex 完成","deviceName:"+nortazoDevice.name+",gid:"+gid + ",groupIndex:"+index+",belong:1")

                                                if(!deviceEntity.getGroupIds().contains(gid)){
                                                    deviceEntity.getGroupIds().add(gid)
                                                    deviceEntity.getGroupIndexBeans().add(indexBean)
                                                }
                                                break
                                            }
                                        }
                                    }
                                }else {
                                    //分组 1 和 49152 时直接关联组群
                                    val indexBean = GroupIndexBean();
                                    indexBean.groupId = gid
                                    indexBean.groupIndex = index
                                    indexBean.belong = 0
                                    Log.e("处理GroupIndex 完成","deviceName:"+nortazoDevice.name+",gid:"+gid + ",groupIndex:"+index+",belong:0")

                                    if(!deviceEntity.getGroupIds().contains(gid)){
                                        deviceEntity.getGroupIds().add(gid)
                                        deviceEntity.getGroupIndexBeans().add(indexBean)
                                    }
                                }
                            }
                            index++
                        }while (gids!!.length>=4)
                    }
                    // Only the first incoming entry with a matching deviceId is used for each
                    // device.
                    break
                }
            }

        }
    }


    /**
     * 在定时器、场景、计划任务里通过设备映射得到设备状态
     */
    fun nortazoStateDeviceToByte(nortazoStateDevice: NortazoStateDevice, type: Int): ByteArray {
        val deviceType = type
        val byteArr = ByteArray(5)
        byteArr.fill(0)
        when(deviceType) {
            // Types 0, 3 and 4 choose 0x14 when on and supports is 0, 0x19 when on and supports is
            // non-zero, and 0x11 when off. Any rate other than -1 replaces all of these with 0x1c.
            0, 3, 4 -> {
                if(nortazoStateDevice.supports == 0) {
                    byteArr[0] = if(nortazoStateDevice.powerState == 1) 0x14 else 0x11
                }else {
                    byteArr[0] = if(nortazoStateDevice.powerState == 1) 0x19 else 0x11
                }
                if(nortazoStateDevice.rate!=-1){
                    byteArr[0] = 0x1c
                }
            }
            1, 2 -> {
                byteArr[0] = if(nortazoStateDevice.powerState == 1) 0x12 else 0x11
            }
            // Type 8 is on when either lockPowerleft or lockPowerright is 1.
            8 -> {
                byteArr[0] = if(nortazoStateDevice.lockPowerleft == 1 || nortazoStateDevice.lockPowerright == 1) 0x10 else 0x11
            }
            // Type 15 is inverted: curtainAction 1 gives 0x11, and anything else gives 0x10.
            15 -> {
                byteArr[0] = if(nortazoStateDevice.curtainAction == 1) 0x11 else 0x10
            }
            // Type 22 puts powerState in byte 1, fanSpeed minus one in byte 2 and the light flag
            // in byte 3. A fanSpeed of 0 instead clears byte 1 and leaves byte 2 at 0. For
            // example, powerState 1, fanSpeed 3 and the light on give 20 01 02 01 00.
            22 -> {
                //开关、风速、灯
                byteArr[0] = 0x20
                byteArr[1] = nortazoStateDevice.powerState.toByte()
                if(nortazoStateDevice.fanSpeed==0){
                    byteArr[1] = 0x00
                }else {
                    byteArr[2] = (nortazoStateDevice.fanSpeed-1).toByte()
                }
                if(nortazoStateDevice.fan_light_state){
                    byteArr[3] = 0x01
                }
            }
            // Types 25 and 26 count as on when any of the three panel channels is 1, and otherwise
            // fall back to powerState. panelModeData must be non-null here.
            25, 26 -> {
                //0x10 - 0x11 开 --- 关
                if(nortazoStateDevice.panelModeData.powerStateFirst == 1 || nortazoStateDevice.panelModeData.powerStateSecond == 1
                    || nortazoStateDevice.panelModeData.powerStateThird == 1){
                    byteArr[0] = 0x10
                }else{
                    byteArr[0] = if(nortazoStateDevice.powerState == 1) 0x10 else 0x11
                }
            }
            else-> {
                byteArr[0] = if(nortazoStateDevice.powerState == 1) 0x10 else 0x11
            }
        }
        // The payload depends on the chosen code, and toByte keeps only the low 8 bits of each
        // value. For example, code 0x12 with level 200 gives 12 C8 00 00 00.
        if (byteArr[0] == 0x12.toByte()){
            byteArr[1] = nortazoStateDevice.level.toByte()
        }else if (byteArr[0] == 0x14.toByte()){
            byteArr[1] = nortazoStateDevice.level.toByte()
            byteArr[2] = nortazoStateDevice.r.toByte()
            byteArr[3] = nortazoStateDevice.g.toByte()
            byteArr[4] = nortazoStateDevice.b.toByte()
        } else if (byteArr[0] == 0x19.toByte()){
            byteArr[1] = nortazoStateDevice.level.toByte()
            // The warm value is written little-endian as two bytes. For example, 4000, which is
            // 0x0FA0, gives A0 in byte 2 and 0F in byte 3.
            var low = (nortazoStateDevice.warm and 0xFF).toByte()
            var high = (nortazoStateDevice.warm shr 8).toByte()
            byteArr[2] = low
            byteArr[3] = high
        } else if(byteArr[0] == 0x1C.toByte()){
            byteArr[1] = nortazoStateDevice.rate.toByte()
        }

        return byteArr
    }


}
