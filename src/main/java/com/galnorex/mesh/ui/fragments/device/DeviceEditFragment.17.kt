package com.galnorex.mesh.ui.fragments.device

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import au.com.nortazo.www.NortazoManager
import com.calterex.ixteno.DeviceInfo
import com.calterex.ixteno.MeshService
import com.calterex.csrmeshdemo2.api.Association
import com.calterex.csrmeshdemo2.api.ConfigModel
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.events.TYResult
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.respose.DryContactResponse
import com.galnorex.mesh.bean.respose.EnergyAlertFuntionResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.FanLightEnabledResponse
import com.galnorex.mesh.bean.respose.LockStateResponse
import com.galnorex.mesh.bean.respose.PirStateResponse
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.galnorex.mesh.view.bottompop.CurtainPopWithProcessLogic
import com.galnorex.mesh.view.bottompop.DryContactPop
import com.squareup.otto.Subscribe
import com.lordario.SLog
import com.tuya.smart.sdk.bean.DeviceBean
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    private var curtainPopWithProcessLogin: CurtainPopWithProcessLogic? = null


    var isPirEnable = false

    val TAG: String = javaClass.simpleName


    //设备相关的属性
    private var deviceEditUiBean: DeviceEditUiBean = DeviceEditUiBean()

    private var curtainBottomUiBean: CurtainBottomUiBean? = null

    private var curtainPop: CurtainPop? = null

    private var dryContactBottomUiBean: DryContactBottomUiBean? = null
    private var dryContactPop: DryContactPop? = null

    private var mCurrentRequestState: DeviceInfo? = null

    private val curtainAction = RemoteAction()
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

 

    var flagTest = false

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
                                deviceEditUiBean.deviceEntity = deviceEntity as DeviceEntity?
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
                deviceEditUiBean.uuidLow = uuidLow
                mCurrentRequestState = DeviceInfo.UUID_HIGH
                // Pending low retries are removed before moving on, so a late retry cannot ask for
                // the low half again.
                resetHandlerGetInfoL()
                currectDeleteStep = DeleteDeviceStep.STEP_GET_INFO_H
                handler.sendEmptyMessage(HANDLER_GET_INFO_H)
            } else if (deviceInfo == DeviceInfo.UUID_HIGH && currectDeleteStep == DeleteDeviceStep.STEP_GET_INFO_H) {
                resetHandlerGetInfoH()
                val uuidHigh = event.data.getLong("Information")
                deviceEditUiBean.uuidHigh = uuidHigh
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


    var countGetInfo = 0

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



    /**
     * Steps run in declared order, and each device-info reply is accepted only in its matching
     * step.
     */
    enum class DeleteDeviceStep {
        STEP_IDLE,
        STEP_GET_INFO_L,
        STEP_GET_INFO_H,
        STEP_KEEP_DELETE
    }

    var currectDeleteStep = DeleteDeviceStep.STEP_IDLE


    val HANDLER_GET_INFO_L: Int
    val HANDLER_GET_INFO_H: Int
    val HANDLER_KEEP_DELETE: Int
    val HANDLER_KEEP_GET_BATTERY_BALANCE: Int
    val HANDLER_KEEP_GET_CCGW_VRESION: Int

    var handler: Handler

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
                    deviceEditUiBean.deviceEntity.config = true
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
                dryContactPop?.showByDeviceTYType(dryContactResponse.dryMode)
                dryContactPop?.showCurrentState(deviceEditUiBean.deviceEntity.isOnOff)
            }
            // The mode is stored on the entity. The update below runs in both branches, so the
            // entity is saved even when only the state changed.
            deviceEditUiBean.deviceEntity.dryType = dryContactResponse.dryMode
        }
        DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe()

    }

}
