package com.galnorex.mesh.ui.fragments.scene

import android.util.Log

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.tencent.bugly.Bugly

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class SceneEditNewFragment : BaseImmersionFragment() {
    private var groupDelete: GroupEntity? = null
    private var isDeleteTYScene = false
    private var totleLength = 0
    private val TAG = this::class.java.simpleName
    private var sceneEntity: SceneEntity = SceneEntity()
    private val initBeans= ArrayList<SceneEditItemUiBean>()
    private val deviceDelete= ArrayList<SceneEditItemUiBean>()
    private val deviceTYDelete = ArrayList<SceneEditItemUiBean>()
    private var device2apply = SceneEditItemUiBean()
    private var cmdByteList = ArrayList<ByteArray>()
    var isDoubleDevice :Byte = 1
    var processTempMap= HashMap<Int, Int>()
    //删除涂鸦的情景
    fun getDeleteCmdTYDevice() {
        totleLength = 0
        addDispose(Observable.just("delete scene begin")
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Only selected rows are handled. A row holds either a device or a group, and
                    // the scene sid is taken out of each one's sceneId and sceneItemStates.
                    for (itemBean in initBeans) {
                        if (itemBean.isSelected) {
                            if (itemBean.deviceEntity != null) {
                                if (itemBean.deviceEntity.sceneId.contains(sceneEntity.sid)){
                                    itemBean.deviceEntity.sceneId.remove(sceneEntity.sid)
                                }
                                val iterator: MutableIterator<SceneItemState?> =   itemBean.deviceEntity.sceneItemStates.iterator()
                                while (iterator.hasNext()) {
                                    if (iterator.next()!!.sid == sceneEntity.sid) {
                                        iterator.remove()
                                    }
                                }
                                deviceDelete.add(itemBean)
                                deviceTYDelete.add(itemBean)
                            } else {
                                groupDelete = itemBean.groupEntity
                                if (groupDelete != null) {
                                    if (groupDelete!!.sceneId.contains(sceneEntity.sid)){
                                        groupDelete!!.sceneId.remove(sceneEntity.sid)//把组的场景删除
                                    }
                                    val iterator: MutableIterator<SceneItemState?> =  groupDelete!!.sceneItemStates.iterator()
                                    while (iterator.hasNext()) {
                                        if (iterator.next()!!.sid == sceneEntity.sid) {
                                            iterator.remove()
                                        }
                                    }
                                    // A group is expanded into its member devices. Each device
                                    // gets its own queued bean that copies the group row's display
                                    // fields, so the gateway frame lists devices rather than the
                                    // group.
                                    var itemsByGId = DeviceRepository.getInstance()
                                            .getByGidSynchronized(groupDelete!!.gid)
                                    for (deviceEntity in itemsByGId) {
                                        var itemAll = SceneEditItemUiBean()
                                        itemAll.isSelected = itemBean.isSelected
                                        itemAll.deviceEntity = deviceEntity
                                        itemAll.sceneMsg = itemBean.sceneMsg
                                        itemAll.name = itemBean.name
                                        itemAll.iconOnResId = itemBean.iconOnResId
                                        itemAll.iconOnSelectResId = itemBean.iconOnSelectResId
                                        var iterator: MutableIterator<SceneItemState?> =  deviceEntity.sceneItemStates.iterator()
                                        while (iterator.hasNext()) {
                                            if (iterator.next()!!.sid == sceneEntity.sid) {
                                                iterator.remove()
                                            }
                                        }
                                        if (deviceEntity.sceneId.contains(sceneEntity.sid)){
                                            deviceEntity.sceneId.remove(sceneEntity.sid)//把设备的场景删除
                                        }
                                        deviceDelete.add(itemBean)
                                        deviceTYDelete.add(itemAll)
                                    }
                                }
                            }
                        }
                    }
                    Observable.just("complete")
                }
                .subscribe(Consumer<String> {
                    // There is no observeOn, so this runs on the io thread. When nothing was
                    // queued, deleteTuya() runs instead of sending a frame.
                    if (deviceTYDelete.isEmpty()) {
                        deleteTuya()
                    } else {
                        deleteCmdTYDevice()
                    }
                }))
    }
    fun deleteCmdTYDevice() {
        if (deviceTYDelete.isNotEmpty()) {
            device2apply = deviceTYDelete.removeAt(0)
            var cmdByte: ByteArray
            device2apply?.let {
                // The low byte of hardwareId is the hardware id and the next byte is the vendor
                // id. The pair is written vendor first.
                var hardwareId = (device2apply!!.deviceEntity.hardwareId and 0xff).toInt()
                var vendorId = (device2apply!!.deviceEntity.hardwareId shr 8 and 0xff).toInt()
                // Once any PPT device is queued, the trailer byte is 3 for the whole frame instead
                // of the default 1.
                if (ProductType.PPT == ProductType.getByName(it.deviceEntity.hardwareName)) {
                    isDoubleDevice = 3
                }
                 cmdByte = byteArrayOf(vendorId.toByte(), hardwareId.toByte())
                totleLength += 2
                cmdByteList.add(cmdByte)
            }
            // Each call takes one entry off the queue, so recursion depth equals the number of
            // queued devices. The frame is built only when the queue is empty.
            deleteCmdTYDevice()
        } else {
            // The sid goes into the frame high byte first, even though it is split low byte first
            // here.
            var sidL = (sceneEntity.sid and 0xff).toByte()
            var sidH = (sceneEntity.sid shr 8 and 0xff).toByte()
            // The device count is one byte, so more than 255 entries wrap.
            var total = cmdByteList.size.toByte()
            var totleDevice = ByteArray(totleLength)

            var index = 0
            for (bytItem in cmdByteList) {
                System.arraycopy(bytItem, 0, totleDevice, index, bytItem.size)
                index += bytItem.size
            }
            var sidTotal = byteArrayOf(sidH, sidL, total)
            var const_len_cmd = sidTotal.size + totleDevice.size
            var bodyAll = ByteArray(const_len_cmd)
            System.arraycopy(sidTotal, 0, bodyAll, 0, 3)
            System.arraycopy(totleDevice, 0, bodyAll, sidTotal.size, totleLength)
            val const_len = 5
            var fullAll = ByteArray(const_len_cmd + const_len)
            // Frame layout: 0x53, a two-byte length, sid high and low, the device count, the
            // vendor/hardware pairs, the trailer byte, then 0xef. With 2 devices the body is 3 + 4
            // = 7 bytes, the length field is 00 07 and the frame is 12 bytes.
            fullAll[0] = 0x53
            // The length covers only the sid, count and device bytes, not the head or the two
            // trailing bytes. As four hex digits it fills exactly the two length bytes while the
            // body is at most 0xffff bytes.
            val format = String.format("%04x", const_len_cmd)

            var lengthByte = BinaryUtils.hexStringToBytes(format)
            System.arraycopy(lengthByte, 0, fullAll, 1, 2)
            System.arraycopy(bodyAll, 0, fullAll, 3, const_len_cmd)
            fullAll[fullAll.size - 2] = isDoubleDevice
            fullAll[fullAll.size - 1] = 0xef.toByte()
            val bodyAllRequest = BinaryUtils.bytesToHexString(fullAll)
            Log.e("bodyAllRequest", bodyAllRequest)
            deleteTYScene(bodyAllRequest)
        }
    }
    /**
     * Sums the first length bytes as signed values. A total above 255 returns the low byte of its
     * negation, otherwise the low byte of the total: 300 gives 0xd4, and 0x10 plus 0x20 gives
     * 0x30.
     */
    fun sumCheck(cmd: ByteArray, length: Int): Byte {
        var sum = 0
        for (i in 0 until length) {
            sum += cmd[i].toInt()
        }
        val inverted = if (sum > 255) sum.inv() + 1 else sum
        return (0xff and inverted).toByte()
    }
    private var timeOutDisposable:Disposable ?= null

    fun deleteTYScene(request: String) {
        if (NortazoManager.gatewayBean != null) {
            isDeleteTYScene = true
            createLocalSceneTimeOut()
            var cmdIntoList: ArrayList<String> = ArrayList()
            var withinFrame: String
            var beyondFrame: String
            var totalLength  = 510
            // The hex string is cut into 510-character pieces, 255 bytes each, and each piece is
            // published as its own DP 106 command. For example, 1200 characters are sent as 510,
            // 510 and 180. A string of exactly 510 characters is sent whole.
            if (request.length>totalLength){
                var totalMsg = request
                do {
                     withinFrame = totalMsg.substring(0, totalLength)
                    cmdIntoList.add(withinFrame)
                     beyondFrame = totalMsg.substring(totalLength, totalMsg.length)
                    totalMsg = beyondFrame
                }while (beyondFrame.length>=totalLength)
                cmdIntoList.add(beyondFrame)
            }else{
                cmdIntoList.add(request)
            }
            for (cmd  in cmdIntoList){
                var commands = KxDevice.getCommandsByDps2("106", cmd)
                NortazoManager.getInstance(Bugly.applicationContext).publishDpsByDevice(NortazoManager.gatewayBean.getDevId(), commands, object : DeviceCallBack() {
                    override fun onError(error: String) {
                        hideProgressDialog()
                        // A failed publish stops the pending timeout, so the failure toast is not
                        // shown a second time.
                        cancelLocalSceneTimeout()
                        ToastUtils.showToast(error)
                    }

                    override fun onSuccess() {
                        Log.e("onSuccess","onSuccess")
                    }
                })
            }
        } else {
            hideProgressDialog()
            cancelLocalSceneTimeout()
            ToastUtils.showToast(R.string.all_send_fail)
        }
    }

    /**
     * Same chunking as deleteTYScene, but the pieces are published as DP 105.
     */
    fun saveLocalSceneByGateway(requst: String) {
        if (NortazoManager.gatewayBean != null) {
            createLocalSceneTimeOut()
            var cmdIntoList: ArrayList<String> = ArrayList()
            var withinFrame: String
            var beyondFrame: String
            var totalLength  = 510
            if (requst.length>totalLength){
                var totalMsg = requst
                do {
                withinFrame = totalMsg.substring(0, totalLength)
                cmdIntoList.add(withinFrame)
                    beyondFrame = totalMsg.substring(totalLength, totalMsg.length)
                  totalMsg = beyondFrame
                }while (beyondFrame.length>=totalLength)
                cmdIntoList.add(beyondFrame)
            }else{
                cmdIntoList.add(requst)
            }
            for (cmd in cmdIntoList){
                Log.e(TAG, "配置场景发送105 cmd = $cmd")
                var commands:String = KxDevice.getCommandsByDps2("105", cmd)
                NortazoManager.getInstance(Bugly.applicationContext).publishDpsByDevice(NortazoManager.gatewayBean.getDevId(), commands, object : DeviceCallBack() {
                    override fun onError(error: String) {
                        hideProgressDialog()
                        cancelLocalSceneTimeout()
                        ToastUtils.showToast(error)
                        Log.e(TAG, "发送105失败 error = $error")
                    }

                    override fun onSuccess() {
                        Log.e(TAG, "发送105成功")
                        Log.e("onSuccess","onSuccess")
                    }
                })
            }
        } else {
            hideProgressDialog()
            cancelLocalSceneTimeout()
            ToastUtils.showToast(R.string.all_send_fail)
        }
    }

    fun createLocalSceneTimeOut() {
       // After 60 seconds without being cancelled, the progress dialog is hidden and the send is
       // reported as failed on the main thread.
       timeOutDisposable =  Observable.just("time out").delay(60, TimeUnit.SECONDS).compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    hideProgressDialog()
                    Log.e("createLocalSceneTimeOut","createLocalSceneTimeOut")
                    ToastUtils.showToast(R.string.all_send_fail)
                }
        timeOutDisposable?.let { addDispose(it) }
    }
    fun cancelLocalSceneTimeout(){
        if (timeOutDisposable != null && !timeOutDisposable!!.isDisposed()) {
            (timeOutDisposable as Disposable).dispose()
        }
    }
}
