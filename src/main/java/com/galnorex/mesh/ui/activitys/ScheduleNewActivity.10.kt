package com.galnorex.mesh.ui.activitys

import android.util.Log
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.ScheduleCmdCollectionBean
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.squareup.otto.Subscribe

class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener {

    private var scheduleTotalBean: ScheduleTotalBean? = null

    private val scheduleCmdCollectionBeans: ArrayList<ScheduleCmdCollectionBean> = ArrayList()

    //todo 本地添加删除功能
    private var OPERATOR_NOTHING: Int = 0x000
    private val OPERATOR_DELETE_BROCAST: Int = 0x111
    private val OPERATOR_DELETE_RETRY: Int = 0x222

    /**
     * This selects which handler processes block replies.
     */
    private var currentOperator: Int = OPERATOR_NOTHING  ///当前操作，超时后通过操作Int判定操作
    var processTempMap: HashMap<Int, Int> = HashMap()
    private var device2apply: ScheduleCmdCollectionBean? = null
    private var isDeleteSchedule: Boolean = false
    private var isDeleteSilence: Boolean = false  ///静默删除操作，超时是true，回调时要置为false

    private val globalDeviceDeletes = java.util.ArrayList<DeviceEntity>()
    private val globalRetryDeviceDeletes = java.util.ArrayList<DeviceEntity>()
    private var currentDeleteSendIndex: Int = 0
    private val nameLists: ArrayList<String> = ArrayList()

    private val mMyHandler: MyHandler = MyHandler(this)

    private var retryCount: Int = 0

    fun buildCmd(
    ) {
        Log.e(
            "buildCmd",
            "\ufffd\u8c78\ufffd\ufffd${device2apply!!.deviceEntity.name},MESSAGE_RECEIVE_BLOCK_DATA:${device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA}," +
                    "MESSAGE_DATA_SENT:${device2apply!!.MESSAGE_DATA_SENT}"
        )
        if (!device2apply!!.MESSAGE_DATA_SENT) {///如果没有设置或者没有发送，执行发送数据操作
            Log.e("buildCmd", "\ufffd\u0637\ufffd")
            // The timeout is armed before sending, so a lost reply still ends this step.
            createAddTimeOut()
            val cmdRequest = device2apply!!.request
            // Requests starting 50 04 07 or 85 02 are sent without ack and advance on the first
            // matching event. All other requests need both the DATA_SENT echo and a block reply
            // before the queue moves on.
            val isAck = when {
                (cmdRequest[0] == 0x50.toByte() && cmdRequest[1] == 0x04.toByte() && cmdRequest[2] == 0x07.toByte()) -> {
                    device2apply!!.isNeedJudgeDataSended = false
                    false
                }

                cmdRequest[0] == 0x85.toByte() && cmdRequest[1] == 0x02.toByte() -> {
                    device2apply!!.isNeedJudgeDataSended = false
                    false
                }

                else -> {
                    device2apply!!.isNeedJudgeDataSended = true
                    true
                }
            }
            //清除发送数据的标识
            device2apply!!.MESSAGE_DATA_SENT = false

            //清除设备是否收到应答的标识
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = false
            val deviceId = device2apply!!.deviceId
            DataModel.sendData(deviceId, device2apply!!.request, isAck)
        } else {
            Log.e("buildCmd", "\ufffd\u0637\ufffd\ufffd\ufffd\ufffd\ufffd")
            cancelTimeout()
            setCmdFlag(false)
            // When the queue is empty, the run ends as either a schedule delete or a device
            // operation.
            if (!addOrDeleteDevice()) {//todo 是否可以在这里直接做全部完成操作
                if (isDeleteSchedule) {
                    deleteScheduleComplete()
                } else {
                    deviceOperateComplete()
                }
            }
        }
    }

    /**
     * 添加设备到时间表或者到全局
     */
    fun addOrDeleteDevice(): Boolean {
        // The queue is FIFO. When it is empty this returns false and the caller runs the
        // completion path, and retryCount restarts for each device.
        if (scheduleCmdCollectionBeans.isNotEmpty()) {
            device2apply = scheduleCmdCollectionBeans.removeAt(0)
            addCmdFlagBean(device2apply!!.deviceId)
            retryCount = 0
            buildCmd()
            return true
        }
        return false
    }

    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        when (event.what) {
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                val src = event.data.getInt("DeviceIdSrc")
                val msg = event.data.getByteArray("DatagramOctets")
                Log.e("schedule onEvent", "$currentOperator,${BinaryUtils.bytesToHexString(msg)}")
                // Devices that finished all their positions are ignored.
                if (processTempMap[src] != null) {
                    return
                }
                // These checks are not exclusive. If a handler changes currentOperator, a later
                // check may handle the same event again.
                if (currentOperator == OPERATOR_NOTHING) {
                    timeNormalOperator(event)
                }
                if (currentOperator == OPERATOR_DELETE_BROCAST) {
                    timeBrocastDeleteResponse(event)
                }
                if (currentOperator == OPERATOR_DELETE_RETRY) {
                    timeRetryOperator(event)
                }
            }

            MeshResponseEvent.ResponseEvent.DATA_SENT -> {
                if (currentOperator == OPERATOR_NOTHING && scheduleTotalBean != null) {
                    val src = event.data.getInt("DeviceIdSrc")
                    val msg = event.data.getByteArray("DatagramOctets")
                    // A DATA_SENT event counts only when its source id and exact bytes equal the
                    // pending request.
                    if (device2apply != null && device2apply!!.deviceId == src && device2apply!!.request.contentEquals(
                            msg!!
                        )
                    ) {
                        device2apply!!.MESSAGE_DATA_SENT = true
                        addCompleteWithSendSuccess()
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * 正常操作流程返回，包含绑定，编辑还有正常设备的删除操作（点击close之后的操作）
     */
    fun timeNormalOperator(event: MeshResponseEvent) {
        if (scheduleTotalBean == null) {
            return
        }
        val src = event.data.getInt("DeviceIdSrc")
        val msg = event.data.getByteArray("DatagramOctets")
        // The schedule id is matched low byte first. For example, scheduleId 0x1234 gives
        // commandFirst 0x34 and commandSecond 0x12.
        val commandFirst = (scheduleTotalBean!!.scheduleId and 0xff).toByte()
        val commandSecond = (scheduleTotalBean!!.scheduleId shr 8 and 0xff).toByte()

        if (device2apply == null) {
            return
        }
        // An a3 reply carries the id in bytes 2–3 and the status in byte 4; only 0x01 means
        // success.
        if (device2apply!!.deviceId == src
            && (msg != null && msg[0] == 0xa3.toByte())
            && msg[2] == commandFirst
            && msg[3] == commandSecond
        ) {   ///收到定时表配置应答
            if (msg[4] == 0x01.toByte()) {
                setCmdFlag(true)
            } else {
                setCmdFlag(false)
                ToastUtils.showToast(
                    getString(R.string.add_fail_with_device, device2apply!!.deviceEntity.name)
                )
            }
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = true
            addCompleteWithSendSuccess()
        }
        // A 50 xx 02 reply carries the id in bytes 4–5 and the status in byte 6; 0x00 means
        // failure.
        if (device2apply!!.deviceId == src
            && (msg != null && msg[0] == 0x50.toByte()) && (msg != null && msg[2] == 0x02.toByte()) &&
            msg[4] == commandFirst
            && msg[5] == commandSecond
        ) {///设备对于数据查询后的应答，这个不需要查询自己有没有删成功，这个是对于自定义数据后的删除操作
            if (msg[6] == 0x00.toByte()) {
                setCmdFlag(false)
                ToastUtils.showToast(
                    getString(R.string.add_fail_with_device, device2apply!!.deviceEntity.name)
                )
            } else {
                setCmdFlag(true)
            }
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = true
            addCompleteWithSendSuccess()
        }
        // An a5 reply ends the silent delete. Its status in byte 4 is 0x00 on failure.
        if (device2apply!!.deviceId == src && (msg != null && msg[0] == 0xa5.toByte()) && msg[2] == commandFirst &&
            msg[3] == commandSecond
        ) {///正常定时表删除 todo 静默删除的时候的回调 返回4100，进行重試操作

            isDeleteSilence = false
            if (msg[4] == 0x00.toByte()) {
                setCmdFlag(false)
            } else {
                setCmdFlag(true)
            }
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = true
            addCompleteWithSendSuccess()
        }
        if (device2apply!!.deviceId == src && (msg != null && msg[0] == 0x50.toByte()) &&
            msg[2] == 0x08.toByte() &&
            msg[4] == commandFirst && msg[5] == commandSecond
        ) {///设备对于超出最大数量到队列查询后的应答，包括了时间表全局删除、时间表全局自定义删除、池子里面设备对于时间表的变更（其实上面是这个的二次操作，二次查询结果确认是否删除的区别）、其他可能是对于全局删除时间表的结果查询（查询时间表是否删除成功）
            // For a 50 xx 08 reply, a failed device name is recorded once in nameLists.
            if (msg[6] == 0x00.toByte()) {
                ToastUtils.showToast(
                    getString(
                        R.string.delete_fail_with_device,
                        device2apply!!.deviceEntity.name
                    )
                )
                if (!nameLists.contains(device2apply!!.deviceEntity.name)) {
                    nameLists.add(device2apply!!.deviceEntity.name)
                }
                setCmdFlag(false)
            } else {
                setCmdFlag(true)
            }
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = true
            addCompleteWithSendSuccess()
        }
    }


    fun addCompleteWithSendSuccess() {
        if (device2apply != null) {
            if (device2apply!!.isNeedJudgeDataSended) {
                // The advance fires only when both flags are set, so whichever of the two events
                // arrives second triggers the next device.
                if (device2apply!!.MESSAGE_DATA_SENT && device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA) {
                    when {
                        // Once a bean reaches its totalPosition, its device id goes into
                        // processTempMap. After that, onEvent drops every block reply from that
                        // device.
                        device2apply!!.currentPosition >= device2apply!!.totalPosition -> {
                            processTempMap[device2apply!!.deviceId] = device2apply!!.deviceId
                        }
                    }
                    device2apply!!.currentPosition++
                    cancelTimeout()
                    if (!addOrDeleteDevice()) {
                        deviceOperateComplete()
                    }
                }
            } else {
                // 无需等待发送确认的指令，直接进入下一条
                cancelTimeout()
                if (!addOrDeleteDevice()) {//todo 是否可以在这里直接做全部完成操作
                    deviceOperateComplete()
                }
            }
        }
    }

    /**
     * 广播操作流程返回，全局删除流程下，所有的删除返回只从这里走
     */
    fun timeBrocastDeleteResponse(event: MeshResponseEvent) {
        val src = event.data.getInt("DeviceIdSrc")
        val msg = event.data.getByteArray("DatagramOctets")
        if (scheduleTotalBean == null) {
            return
        }
        val commandFirst = (scheduleTotalBean!!.scheduleId and 0xff).toByte()
        val commandSecond = (scheduleTotalBean!!.scheduleId shr 8 and 0xff).toByte()
        if (msg != null && msg[0] == 0xa5.toByte() && msg[1] == 0x03.toByte()
            && msg[2] == commandFirst
            && msg[3] == commandSecond
        ) {///静默删除
            // Every entry whose hardwareId matches src is marked. The step completes only when all
            // entries are marked, and an empty list completes at once. Otherwise the reply goes to
            // the debounce subject.
            for (globalDeviceDelete in globalDeviceDeletes) {
                if (globalDeviceDelete.hardwareId == src) {
                    globalDeviceDelete.isDeleteBroScuccess = true
                }
            }
            //全局静默删除，全部删除成功才成功，有删除失败的，continue
            var status = true
            for (globalDeviceDelete in globalDeviceDeletes) {
                if (!globalDeviceDelete.isDeleteBroScuccess) {
                    status = false
                }
            }
            if (status) {
                globalDeleteComplete()
            } else {
                deleteResponsDebounceSubject.onNext(msg)
            }
        }
        // The 50 05 08 reply follows the same all-or-debounce rule as the a5 03 reply.
        if (msg != null && msg[0] == 0x50.toByte()
            && msg[1] == 0x05.toByte()
            && msg[2] == 0x08.toByte()
            &&
            msg[4] == commandFirst && msg[5] == commandSecond
        ) {
            for (globalDeviceDelete in globalDeviceDeletes) {
                if (globalDeviceDelete.hardwareId == src) {
                    globalDeviceDelete.isDeleteBroScuccess = true
                }
            }
            //全局静默删除，全部删除成功才成功，有删除失败的，continue
            var status = true
            for (globalDeviceDelete in globalDeviceDeletes) {
                if (!globalDeviceDelete.isDeleteBroScuccess) {
                    status = false
                }
            }
            if (status) {
                globalDeleteComplete()
            } else {
                deleteResponsDebounceSubject.onNext(msg)
            }
        }
    }

    /**
     * 重试操作流程返回，只要进入过用户操作（点击close之后的操作）的所有删除都会跑到这里来，真是殊途同归啊
     */
    fun timeRetryOperator(event: MeshResponseEvent) {
        val src = event.data.getInt("DeviceIdSrc")
        val msg = event.data.getByteArray("DatagramOctets")
        if (scheduleTotalBean == null) {
            return
        }
        val commandFirst = (scheduleTotalBean!!.scheduleId and 0xff).toByte()
        val commandSecond = (scheduleTotalBean!!.scheduleId shr 8 and 0xff).toByte()
        if (isDeleteSchedule) {
            // The retry walks globalRetryDeviceDeletes one entry at a time. Only a reply from the
            // current entry's device moves the index, and the bounds check stops the walk after
            // the last entry.
            if (msg != null && currentDeleteSendIndex < globalRetryDeviceDeletes.size) {
                val globalRetryDeviceDelete = globalRetryDeviceDeletes[currentDeleteSendIndex]
                if (globalRetryDeviceDelete.hardwareId == src && msg[0] == 0xa5.toByte() && msg[1] == 0x03.toByte()
                    && msg[2] == commandFirst
                    && msg[3] == commandSecond
                ) {///静默删除
                    // All pending handler messages are removed first, so a pending timeout cannot
                    // fire for an entry that already answered.
                    mMyHandler.removeCallbacksAndMessages(null)
                    currentDeleteSendIndex++
                    startRetry()
                }
                if (globalRetryDeviceDelete.hardwareId == src && msg[0] == 0x50.toByte()
                    && msg[1] == 0x05.toByte()
                    && msg[2] == 0x08.toByte()
                    &&
                    msg[4] == commandFirst && msg[5] == commandSecond
                ) {
                    mMyHandler.removeCallbacksAndMessages(null)
                    currentDeleteSendIndex++
                    startRetry()
                }
            }
        }

    }

}
