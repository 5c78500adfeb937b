package com.galnorex.mesh.ui.fragments.room

import android.os.Bundle
import android.util.Log
import com.calterex.csrmeshdemo2.events.TYResult
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.respose.CurtainResponse
import com.galnorex.mesh.bean.respose.DryContactResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop
import io.reactivex.disposables.Disposable
import kotlin.jvm.JvmStatic

class RoomShowFragment : NestLazyFragment() {
    private var roomEntity: RoomEntity? = null
    private var disposable: Disposable? = null
    private var switchDialog: SwitchBottomPop? = null
    private var thermostatBottomPop: ThermostatBottomPop? = null //恒温
    val roomDeviceEntitys = arrayListOf<DeviceEntity>()
    private var switchBottomUiBean: SwitchBottomUiBean? = null

    /**是否需要更新数据*/
    var isNeedUpdateData = false

    //更新恒温
    private fun refreshThermostat(){
        thermostatBottomPop?.let {
            if (it.isShowing) it.updateByData()
        }
    }

    //更新窗帘
    private fun curtainResponse(curtainResponse: CurtainResponse) {
        if (roomDeviceEntitys.size > 0) {
            val iterator = roomDeviceEntitys.iterator()
            while (iterator.hasNext()) {
                val deviceEntity = iterator.next()
                if (curtainResponse.deviceId == deviceEntity.hardwareId) {
                    var isRefresh = false
                    // State 2 sets power to 1 and state 1 sets it to 0. Other states change
                    // nothing, and the UI is refreshed only when power actually changes.
                    if (curtainResponse.state == 2 && deviceEntity.power != 1) {
                        deviceEntity.power = 1
                        isRefresh = true
                    } else if (curtainResponse.state == 1 && deviceEntity.power != 0) {
                        deviceEntity.power = 0
                        isRefresh = true
                    }
                    if (isRefresh) refreshUI(deviceEntity)
                    // Only the first device with a matching hardware id is updated.
                    break
                }
            }

        }
    }

    //更新干节点
    private fun dryContactResponse(dryContactResponse: DryContactResponse) {
        roomDeviceEntitys.forEach {
            if (dryContactResponse.deviceId == it.hardwareId) {
                // The open dialog's bean is updated before the entity, so a visible dialog shows
                // the new mode.
                switchBottomUiBean?.run {
                    dryModeNameRes = DryContactBottomUiBean.state2NameRes(dryContactResponse.state)
                    refreshDryContact()
                }
                it.dryType = dryContactResponse.state
                refreshUI(it)
                return
            }
        }
    }
    //更新干节点Dialog
    private fun refreshDryContact() {
        switchDialog?.run {
            if (isShowing) updateByData()
        }
    }

    //观察者发送过来的数据进行条件判断
    private fun tyResponse(customTYData: TYResult) {
        Log.e("->showRoom网关数据回显","values:${customTYData.map},nodeid:${customTYData.nodeID}")
        // Acts only while echo display or an explicit update is requested, and only for a
        // single-key map; any other map size is ignored.
        if ((GlobalBean.getInstance().isTyEchoShow||isNeedUpdateData)&&customTYData.map!!.size == 1) {
            // Key "1" carries the power state, which is read as a Boolean.
            if (customTYData.map["1"]!=null){
                processTyPowerStateResponse(customTYData)
            }else{
                customTYData.map.forEach { (_, value) ->
                    if (value is String) {
                        // String values starting with "00" or "01" are treated as light state. Any
                        // other string is parsed as a command.
                        if (value.startsWith("00") || value.startsWith("01")) {
                            processTyLightState(customTYData)
                        } else {
                            Log.e("回显处理走的是指令", value)
                            val parseEvent = EventResponse.parseCloudEvent(customTYData)//解析指令
                            processAllParse(parseEvent)
                        }
                    }
                }
            }
        }
    }

    //处理灯回显
    private fun processTyLightState(customTYData: TYResult) {
        try {
            if (customTYData.map.size == 1 && customTYData.map["102"] != null) {
                //解析指令
                val deviceIdSrc = customTYData.nodeID.toInt(16)
                val byte = BinaryUtils.hexStringToBytes(customTYData.map["102"] as String?)
                // Needs at least eight bytes: 0 power, 1 mode, 2 to 4 red, green and blue, 5 and 6
                // luminance, 7 temperature. Shorter payloads are dropped.
                if (byte.size >= 8) {
                    val lum = BinaryUtils.byteArray2Int(byteArrayOf(byte[5], byte[6]))//涂鸦lum值
                    val temp = byte[7].toInt().and(0x00FF).toByte() //涂鸦temp值
                    val codeR = byte[2].toInt().and(0x00FF).toByte()
                    val codeG = byte[3].toInt().and(0x00FF).toByte()
                    val codeB = byte[4].toInt().and(0x00FF).toByte()
                    val codeM = byte[1].toInt().and(0x00FF).toByte()
                    val codePower = byte[0].toInt().and(0x00FF).toByte()
                    processAllLightStateResponse(
                        deviceIdSrc, lum, temp.toInt(), codeR.toInt(), codeG.toInt(),
                        codeB.toInt(), codeM.toInt(), codePower.toInt()
                    )
                }
            }
        } catch (e: Exception) {
            e.message?.let { Log.e("解析Ty LightState出错", it) }
        }
    }

    //解析POWER返回
    private fun processTyPowerStateResponse(customTYData: TYResult) {
        try {
            val deviceIdSrc = customTYData.nodeID.toInt(16)
            val powState = (customTYData.map["1"] as Boolean)
            val data = Bundle()
            data.putInt("DeviceIdSrc", deviceIdSrc)
            data.putInt("Power", (if (powState) 1 else 0))
            powerStateMsg(data)
        } catch (e: Exception) {
           e.message?.let { Log.e("解析网关1指令出错", it) }
        }
    }

    private fun disposableTY() {
        // Subscribes only when there is no live subscription, so repeated calls never add a second
        // listener.
        if (disposable == null || disposable!!.isDisposed) {
            disposable = RxBus.get().toObservable(TYResult::class.java)
                .subscribe {
                    it?.let { tyResponse(it) }
                }
        }
    }

    private fun unDisposableTY() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    fun compaOld(old: Float, nowParentMax: Int, nowGrandpa: Int): Float {
        // Values above 100 pass through unchanged and negatives become 0. Otherwise the value is a
        // percentage of nowParentMax: 50 with max 200 gives 100.
        return if (old > 100) {
            old
        } else if (old < 0) {
            0f
        } else {
            old / 100 * nowParentMax
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(roomEntity: RoomEntity) = RoomShowFragment().apply {
            arguments = Bundle().apply {
                putSerializable("param1", roomEntity)
            }
        }
    }
}
