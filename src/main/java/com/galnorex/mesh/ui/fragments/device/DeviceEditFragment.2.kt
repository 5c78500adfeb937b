package com.galnorex.mesh.ui.fragments.device

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.BuildConfig
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.TYResult
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.schedule.ScheduleDeviceCheckBean
import com.galnorex.mesh.managers.edit.device.GetScheduleInfoManager
import com.galnorex.mesh.managers.edit.device.pangu.PanguSyncDeviceManager
import com.galnorex.mesh.managers.interfaces.GetScheduleInfoListener
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.managers.remove.schedule.ScheduleRemoveNormalSendCommandManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.firmwareupdate.GatewayOtaManager
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaUpdateManager
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.SimpleDialog
import com.galnorex.mesh.view.dialogs.CheckDeviceScheduleDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_device_edit.*
import java.util.concurrent.TimeUnit

class DeviceEditFragment : BaseImmersionFragment(), MeshListener{

    private var disposable: Disposable? = null

    private var isMultiViewConnect:Boolean=false

    private var panguSyncDeviceManager: PanguSyncDeviceManager?=null

    private var deleteDialog: ConfirmDialog? = null

    private var checkScheduleDisposable: Disposable? = null

    var deviceEditUiBean = DeviceEditUiBean()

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
                scheduleDeviceCheckBean.startY = allData[6 + 22 * i]
                scheduleDeviceCheckBean.startM = allData[7 + 22 * i]
                scheduleDeviceCheckBean.startD = allData[8 + 22 * i]
                scheduleDeviceCheckBean.startH = allData[9 + 22 * i]
                scheduleDeviceCheckBean.startMin = allData[10 + 22 * i]
                scheduleDeviceCheckBean.startS = allData[11 + 22 * i]
                scheduleDeviceCheckBean.repeat = allData[12 + 22 * i]

                //end 结束时间
                scheduleDeviceCheckBean.isEndless = allData[18 + 22 * i].toInt() == 1
                scheduleDeviceCheckBean.endY = allData[19 + 22 * i]
                scheduleDeviceCheckBean.endM = allData[20 + 22 * i]
                scheduleDeviceCheckBean.endD = allData[21 + 22 * i]
                scheduleDeviceCheckBean.endH = allData[22 + 22 * i]
                scheduleDeviceCheckBean.endMin = allData[23 + 22 * i]
                scheduleDeviceCheckBean.endS = allData[24 + 22 * i]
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

    val TAG: String = javaClass.simpleName

    /**需要拼接的总数据  */
    lateinit var allData: ByteArray
    /**拼接的总长度  */
    var a6Length = 0


    private var gatewayOtaManager: GatewayOtaManager?=null

}
