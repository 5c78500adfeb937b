package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.ScheduleCmdCollectionBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.ui.fragments.schedule.ScheduleListFragment
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener {

    private var OPERATOR_NOTHING = 0

    override fun onBackPressedSupport(): Boolean {
        // Returning true consumes back so pop() alone handles navigation.
        pop()
        return true
    }

    var scheduleTotalBean: ScheduleTotalBean? = null
    var isPop: Boolean = false

    var currentOperator = 0
    private var timeOutDisposable: Disposable? = null


    //for operator tag
    var isDeleteSchedule: Boolean = false
    private var isDeleteSilence: Boolean = false

    private var retryCount = 0
    private var retryDeleteCount = 0
    private var currentDeleteSendIndex = 0




    val nameLists = arrayListOf<String>()
    val globalRetryDeviceDeletes = arrayListOf<DeviceEntity>()
    private var device2apply: ScheduleCmdCollectionBean? = null
    var cmdFlags = arrayListOf<CmdTimeOutFlagBean>()



    companion object {
        @JvmStatic
        fun newInstance(scheduleTotalBean: ScheduleTotalBean): ScheduleNewActivity {
            val scheduleNewActivity = ScheduleNewActivity()
            val args = Bundle()
            // The bean is read back under the key "param1".
            args.putSerializable("param1", scheduleTotalBean)
            scheduleNewActivity.arguments = args
            return scheduleNewActivity
        }
    }

    override fun getTitleTvResource(): Int {
        return R.string.new_schedule
    }

    override fun getViewWithIdToolbar(): Int {
        return R.layout.activity_newschedule
    }

    //build command
    //if fail by timeout ,then retry

    private fun onAddTimeOut(s: String) {
        // There are at most three attempts: the first plus two rebuilds while retryCount is 0 or
        // 1.
        if (retryCount < 2) {
            Log.e("createAddTimeOut", "\ufffd\ufffd\u02b1\ufffd\u0637\ufffd\ufffd\ufffd")
            retryCount++
            buildCmd()
        } else {
            Log.e("createAddTimeOut", "\ufffd\ufffd\u02b1\ufffd\u0637\ufffd\ufffd\ufffd\ufffd\ufffd")

            isDeleteSilence = false
            // This marks the most recent flag, which belongs to the command that just timed out.
            setCmdFlag(false)

            device2apply?.apply {
                // The name is recorded once even if the same device times out again.
                if (!nameLists.contains(deviceEntity.name)) {
                    nameLists.add(deviceEntity.name)
                }
            }
            if (!addOrDeleteDevice()) {
                if (isDeleteSchedule) {
                    deleteScheduleComplete()
                } else {
                    deviceOperateComplete()

                }
            }
        }
    }


    fun cancelTimeout() {

        // Disposing is skipped when the timeout has already finished or been cancelled.
        timeOutDisposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }

    }



    //when all the cmd finish ,then operate data
    fun deleteScheduleComplete() {


        // The toast shows only when every sent command failed. The database rows are deleted in
        // every case.
        if (cmdFlags.size > 0) {
            var isALLFail = true
            for (bean in cmdFlags) {
                if (bean.isSendSuccess) {
                    isALLFail = false
                }
            }
            if (isALLFail) {
                ToastUtils.showToast(R.string.all_send_fail)
            }
            deleteDb()
        } else {
            deleteDb()
        }


    }
    fun deleteDb() {
        scheduleTotalBean?.apply {
            // The schedule row is removed first. The scene, group and device links are removed
            // inside flatMap on the io thread, and the result is handled on the main thread.
            val disposable = ScheduleRepository.getInstance().deleteBySid(scheduleId).subscribeOn(Schedulers.io())
                    .flatMap {
                        buildDeleteSource(this, it)
                    }.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        onDeleteDbDone(it)
                    }
            addDispose(disposable)
        }
    }

    private fun buildDeleteSource(bean: ScheduleTotalBean, it: ScheduleEntity): ObservableSource<String> {
        SceneRepository.getInstance().deleteScheduleSynchronized(bean.scheduleId)
        GroupRepository.getInstance().deleteScheduleSynchronized(bean.scheduleId)
        DeviceRepository.getInstance().deleteScheduleSynchronized(bean.scheduleId)
        return Observable.just("complete")
    }

    private fun onDeleteDbDone(it: String?) {
        hideProgressDialog()
        deleteORAddFailedDevice()
    }


    fun deleteORAddFailedDevice() {


        // isPop guards against popping twice. If it is already set, every branch ends without
        // action, because deleteORAddScene checks it too.
        if (nameLists.size == 0 && !isPop) {
            isPop = true
            RxBus.get().send(RxEvents.DeviceReLoadData())
            popTo(ScheduleListFragment::class.java, false)
            ToastUtils.showToast(R.string.sync_success)
            return
        } else if (nameLists.size == 1) {
            deleteORAddScene(nameLists[0])

        } else {
            // Several failed names are shown together, for example "A,B".
            val devices = nameLists.joinToString(",")
            deleteORAddScene(devices)
        }


    }



    fun deleteORAddScene(name: String) {
        var message: String
        var msg = ""
        if (!isPop) {
            isPop = true
            hideProgressDialog()

            // The dialog cannot be dismissed, and both buttons reload devices and return to the
            // list.
            val confirmDialog = ConfirmDialog(activity)
            confirmDialog.show()
            confirmDialog.setCancelable(false)
            message = getString(R.string.device_bind_cmd_failed, name)
            // The delete wording replaces the bind wording when a schedule is being deleted.
            if (isDeleteSchedule) {
                message = getString(R.string.device_delete_cmd_failed, name)

            }
            msg = message

            confirmDialog.setConfirmTitle(msg)
            confirmDialog.setCancelEnabled(false)
            confirmDialog.setCancel("Delete")
            confirmDialog.setOk("YES")
            confirmDialog.setOkListener { deleteOkAction() }

            confirmDialog.setCancelListener { deleteCancelAction() }
        }
    }

    private fun deleteCancelAction() {
        RxBus.get().send(RxEvents.DeviceReLoadData())
        popTo(ScheduleListFragment::class.java, false)

    }

    private fun deleteOkAction() {
        //post message
        RxBus.get().send(RxEvents.DeviceReLoadData())
        popTo(ScheduleListFragment::class.java, false)

    }


    //for mesh
    fun addCmdFlagBean(deviceId: Int) {
        cmdFlags.add(CmdTimeOutFlagBean(deviceId))
    }
    /**
     * cmdFlags must not be empty, or index size - 1 throws. addCmdFlagBean must run before each
     * send for the right flag to be updated.
     */
    fun setCmdFlag(isSendSuccess: Boolean) {
        val size = cmdFlags.size
        cmdFlags[size - 1].isSendSuccess = isSendSuccess

    }




    private val outerClass: WeakReference<ScheduleNewActivity> = WeakReference(this)

    private val mMyHandler: MyHandler = MyHandler(outerClass)

    fun globalDeleteComplete() {
        val disposable = Observable.just("start").subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).flatMap {
                    buildGlobalDeleteSource(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onGlobalDeleteDone(it)
                }
        addDispose(disposable)
    }

    private fun buildGlobalDeleteSource(it: String): ObservableSource<String> {
        // Links are removed before the schedule row. If scheduleTotalBean is null, nothing is
        // deleted but the screen still pops.
        scheduleTotalBean?.apply {
            SceneRepository.getInstance().deleteScheduleSynchronized(scheduleId)
            GroupRepository.getInstance().deleteScheduleSynchronized(scheduleId)
            DeviceRepository.getInstance().deleteScheduleSynchronized(scheduleId)
            ScheduleRepository.getInstance().deleteBySidSync(scheduleId)
        }
        return Observable.just("complete")
    }

    private fun onGlobalDeleteDone(it: String) {
        currentOperator = OPERATOR_NOTHING
        hideProgressDialog()
        RxBus.get().send(RxEvents.DeviceReLoadData())
        popTo(ScheduleListFragment::class.java, false)
    }



    fun startRetry() {
        scheduleTotalBean?.apply {
            // The schedule id goes out low byte first: for scheduleId 0x1234, kk is 0x34 and mm is
            // 0x12. Bits above 16 are dropped.
            val l = scheduleId and 0xff
            val kk = l.toByte()
            val h = 0xff
            val l2 = (scheduleId shr 8) and h
            val mm = l2.toByte()
            // Walks globalRetryDeviceDeletes one device at a time. Once the index passes the end,
            // the local records are removed.
            if (currentDeleteSendIndex < globalRetryDeviceDeletes.size) {
                retryDeleteCount = 0
                val deviceEntity = globalRetryDeviceDeletes[currentDeleteSendIndex]
                // PPT devices take a six-byte payload; all others take four. In both, the two
                // schedule id bytes come last.
                if (ProductType.PPT == ProductType.getByName(deviceEntity.getHardwareName())) {
                    val cmd3 = byteArrayOf(0x50.toByte(), 0x04.toByte(), 0x07.toByte(), 0x03.toByte(), kk, mm)
                    DataModel.sendData(deviceEntity.getHardwareId(), cmd3, false)
                } else {
                    val cmd3 = byteArrayOf(0x85.toByte(), 0x02.toByte(), kk, mm)
                    DataModel.sendData(deviceEntity.getHardwareId(), cmd3, false)
                }
                deleteDelaySend()
            } else {
                globalDeleteComplete()
            }
        }

    }


    fun deleteDelaySend() {

        scheduleTotalBean?.apply {
            val kk = scheduleId and 0xff
            val h = 0xff
            val mm = (scheduleId shr 8) and h
            // The id bytes are recomputed here rather than passed in, so they always follow the
            // current scheduleId.
            mMyHandler.postDelayed({ onDeleteDelayTick(kk.toByte(), mm.toByte()) }, 5000)
        }


    }

    private fun onDeleteDelayTick(kk: Byte, mm: Byte) {
        // Each device gets its first send plus two resends, 5 s apart. That is three sends and 15
        // s before moving to the next device.
        if (retryDeleteCount < 2) {
            retryDeleteCount++
            val deviceEntity = globalRetryDeviceDeletes[currentDeleteSendIndex]
            if (ProductType.PPT === ProductType.getByName(deviceEntity.getHardwareName())) {
                val cmd3 = byteArrayOf(0x50.toByte(), 0x04.toByte(), 0x07.toByte(), 0x03.toByte(), kk, mm)
                DataModel.sendData(deviceEntity.getHardwareId(), cmd3, false)
            } else {
                val cmd3 = byteArrayOf(0x85.toByte(), 0x02.toByte(), kk, mm)
                DataModel.sendData(deviceEntity.getHardwareId(), cmd3, false)
            }
            deleteDelaySend()
        } else {
            // retryDeleteCount is reset in startRetry, so the next device starts with a fresh
            // count.
            currentDeleteSendIndex++
            startRetry()
        }
    }


    /**
     * The fragment is held only weakly. handleMessage is empty; the handler is used only for
     * postDelayed.
     */
    class MyHandler(private val outerClass: WeakReference<ScheduleNewActivity>) : Handler() {

        override fun handleMessage(msg: Message) {

        }
    }


}
