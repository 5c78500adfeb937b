package com.galnorex.mesh.ui.fragments.room

import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.CurtainResponse
import com.galnorex.mesh.bean.respose.DryContactResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.FanStateResponse
import com.galnorex.mesh.bean.respose.OtherLightResponse
import com.galnorex.mesh.bean.respose.RgbcwResponse
import com.galnorex.mesh.bean.respose.SwitchLevelResponse
import com.galnorex.mesh.bean.respose.ThermostatResponse
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.bottompop.FanControlPop
import io.reactivex.disposables.Disposable
import java.util.ArrayList

class RoomShowFragment : NestLazyFragment() {


    val roomDeviceEntitys: ArrayList<DeviceEntity> = ArrayList()



    private var currentDeviceEntity: DeviceEntity? = null
    private var disposable: Disposable?=null
    private val lock = Any()
    private var funControlDialog: FanControlPop? = null
    private var powerpointBottomUiBean: PowerpointBottomUiBean?=null
    /**
     * Routes one mesh response to the first room device whose hardwareId matches the sender.
     * Fields change in memory under the lock. The database update runs on an io thread, and the UI
     * refresh runs on the main thread after the lock is released.
     */
    private fun totalResponse(event: MeshResponseEvent) {
        val srcDeviceId = event.data.getInt("DeviceIdSrc")
        val m_data = event.data.getByteArray("DatagramOctets")
        if (currentDeviceEntity!=null&&currentDeviceEntity!=null&&srcDeviceId==currentDeviceEntity!!.hardwareId) {
            // Runs before the typed parsing below and does not return, so one event can reach both
            // fanControlStateMsg and a typed branch. It needs a non-empty DatagramOctets array;
            // `!!` and the index throw otherwise.
            if (m_data!![0] == (-99).toByte()){
                fanControlStateMsg(event.data)
            }
        }
        val response = EventResponse.parseEvent(event)
        if (response is DryContactResponse){
            // Each branch reads and mutates roomDeviceEntitys only inside this lock. Any new
            // branch should keep that.
            synchronized(lock){
                for (device in roomDeviceEntitys){
                    if (response.deviceId == device.hardwareId){
                        device.dryType = response.state
                        val subscribe = DeviceRepository.getInstance().update(device)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { t ->
                                refreshPowerState()
                                refreshDeviceUI()
                            }
                        addDispose(subscribe)
                        // hardwareId is treated as unique, so only the first matching entry is
                        // updated.
                        break
                    }
                }
            }

        }else if (response is FanStateResponse){
            //风扇状态
            synchronized(lock){
                for (device in roomDeviceEntitys){
                    if (response.deviceId == device.hardwareId){
                        var fanWorkState=0
                        var fanOpened: Boolean
                        var lightOpened: Boolean

                        // Maps fanSpeed to the stored step as speed plus one: 0 becomes 1, 1
                        // becomes 2, 2 becomes 3. Any other speed while on leaves step 0. Off
                        // always gives step 0.
                        if (response.fanState == 1) {
                            fanOpened = true;
                            // map the reported fan speed to the stored fan step
                            if (response.fanSpeed == 0) {
                                fanWorkState = 1;
                            } else if (response.fanSpeed == 1) {
                                fanWorkState = 2;
                            } else if (response.fanSpeed == 2) {
                                fanWorkState = 3;
                            }
                        } else {
                            fanOpened = false;
                            fanWorkState = 0;
                        }

                        if (response.lightEnabled == 1) {
                            lightOpened = true;
                        } else {
                            lightOpened = false;
                        }

                        // Power counts as on if either the fan or the light is on. For example,
                        // fan off with light on gives power 1.
                        if (fanOpened||lightOpened){
                            device.power =  1
                        }else{
                            device.power =  0
                        }

                        device.lampSwitch = lightOpened
                        device.fanSwitch = fanOpened
                        // The step is written only while the fan runs, so an off report keeps the
                        // last running step.
                        if (fanOpened){
                            device.fanLastSwitch = fanWorkState
                        }
                        // The popup is refreshed with currentDeviceEntity, not the matched device,
                        // and before the database write finishes. It is skipped when the fragment
                        // has no activity.
                        activity?.runOnUiThread {
                            //这里只更新弹出框显示
                            if (funControlDialog!=null&&funControlDialog!=null&&funControlDialog!=null){
                                funControlDialog?.observeDeviceUpdates(currentDeviceEntity)
                            }
                        }
                        val subscribe = DeviceRepository.getInstance().update(device)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { t ->
                                refreshDeviceUI()
                            }
                        addDispose(subscribe)
                        break

                    }
                }
            }

        }else if(response is CurtainResponse){
            synchronized(lock){
                for (device in roomDeviceEntitys){
                    if (response.deviceId == device.hardwareId){
                        // Only state 2 (open, power 1) and state 1 (close, power 0) are persisted.
                        // Other states write nothing, but the loop still stops at this device.
                        if (response.state == 2) {
                            //开
                            device.power = 1
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshPowerState()
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        } else if (response.state == 1) {
                            //关
                            device.power = 0
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshPowerState()
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        }
                        break
                    }
                }
            }

        } else if (response is SwitchLevelResponse) {
            synchronized(lock){
                for (device in roomDeviceEntitys) {
                    if (response.deviceId == device.hardwareId) {
                        var changed = false
                        // Channel 1 drives the right outlet and is written on every report.
                        // Channel 2 drives the left outlet and is written only when its flag
                        // actually flips. In both cases power follows the channel that reported
                        // last.
                        if (ProductType.PPT == ProductType.getByName(device.hardwareName)) {
                            if (response.channel == 1) {
                                device.isPowerpointRightPowerOnOff = response.state == 1
                                device.power = response.state
                                changed = true
                            } else if (response.channel == 2) {
                                if (response.state == 1 && !device.isPowerpointLeftPowerOnOff) {
                                    device.isPowerpointLeftPowerOnOff = true
                                    device.power = response.state
                                    changed = true
                                }else if (response.state == 0 && device.isPowerpointLeftPowerOnOff) {
                                    device.isPowerpointLeftPowerOnOff = false
                                    device.power = response.state
                                    changed = true
                                }
                            }

                            // Runs for every PPT report, even when nothing changed.
                            setPowerpointUpdateUi()
                        } else if (ProductType.VERTICAL_SOCKET == ProductType.getByName(device.hardwareName)) {
                            // Vertical sockets ignore the channel and are always persisted.
                            device.isPowerpointRightPowerOnOff = response.state == 1
                            device.power = response.state
                            // The bottom panel bean is updated only when one exists.
                            powerpointBottomUiBean?.rightPowerOn = response.state == 1
                            setVertivalScoketUpdateUi()
                            changed = true
                        }

                        // Device types other than PPT and vertical socket are matched but never
                        // persisted.
                        if (changed) {
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        }
                        break
                    }
                }
            }

        } else if (response is ThermostatResponse){
            synchronized(lock) {
                for (device in roomDeviceEntitys) {
                    if (device.hardwareId == response.deviceId) {
                        var changed = false

                        if (device.hardwareId == response.deviceId) {
                            // Each field is copied only when it differs, so a report that repeats
                            // stored values causes no database write.
                            if (device.power != response.power) {
                                device.power = response.power
                                changed = true
                            }
                            if (device.mode != response.mode) {
                                device.mode = response.mode
                                changed = true
                            }
                            if (device.speed != response.speed) {
                                device.speed = response.speed
                                changed = true
                            }
                            if (device.targetTemperature != response.temperature) {
                                device.targetTemperature = response.temperature
                                changed = true
                            }
                        }

                        if (changed) {
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        }
                        break
                    }
                }
            }

        }else if(response is OtherLightResponse){
            synchronized(lock) {
                for (device in roomDeviceEntitys) {
                    if (response.deviceId == device.hardwareId) {

                        // Curtains use level, not state: a level of 0 or 1 means power 1, and a
                        // level of 50 means power 0.
                        if (ProductType.CURTAIN == ProductType.getByName(device.hardwareName)) {
                            device.power = if(response.level <=1 ) 1 else 0
                        }else if (response.state == 1) {
                            device.power = 1
                        }else if (response.state == 128) {
                            if ( (response.level != 254) && (response.level != 255) ){
                                device.power = 1
                            } else {
                                device.power = 0
                            }
                        } else {
                            device.power = 0
                        }

                        // This branch always persists, even when power did not change.
                        val subscribe = DeviceRepository.getInstance().update(device)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { t ->
                                refreshDeviceUI()
                            }
                        addDispose(subscribe)
                        break
                    }
                }
            }
        } else if(response is RgbcwResponse){
            synchronized(lock) {
                for (device in roomDeviceEntitys) {
                    if (response.deviceId == device.hardwareId) {

                        //设备ID
                        val deviceId: Int = response.deviceId
                        //灯泡返回的当前色温
                        val EXTRA_COLOR_TEMP: Int = response.EXTRA_COLOR_TEMP
                        //设备支持类型
                        val EXTRA_SUPPORTS: Int = response.EXTRA_SUPPORTS
                        //r
                        val EXTRA_R: Int = response.EXTRA_R
                        //g
                        val EXTRA_G: Int = response.EXTRA_G
                        //b
                        val EXTRA_B: Int = response.EXTRA_B
                        //亮度
                        val EXTRA_LEVEL: Int = response.EXTRA_LEVEL
                        //开关
                        val EXTRA_POWER_STATE: Int = response.EXTRA_POWER_STATE

                        var changed = false

                        // Only bulbs take colour, level and power from this report. Other matched
                        // devices end the loop without a write.
                        if (ProductType.BULB == ProductType.getByName(device.hardwareName)) {
                            if (device.colorTemperature != EXTRA_COLOR_TEMP) {
                                device.colorTemperature = EXTRA_COLOR_TEMP
                                changed = true
                            }
                            if (device.supports != EXTRA_SUPPORTS) {
                                device.supports = EXTRA_SUPPORTS
                                changed = true
                            }
                            if (device.red != EXTRA_R) {
                                device.red = EXTRA_R
                                changed = true
                            }
                            if (device.green != EXTRA_G) {
                                device.green = EXTRA_G
                                changed = true
                            }
                            if (device.blue != EXTRA_B) {
                                device.blue = EXTRA_B
                                changed = true
                            }
                            if (device.level != EXTRA_LEVEL) {
                                device.level = EXTRA_LEVEL
                                changed = true
                            }
                            if (device.power != EXTRA_POWER_STATE) {
                                device.power = EXTRA_POWER_STATE
                                changed = true
                            }


                            if (ProductType.CURTAIN == ProductType.getByName(device.hardwareName)) {
                                device.power = if(EXTRA_LEVEL >0 ) 0 else 1
                                changed = true
                            }

                        }


                        if (changed) {
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        }
                        break
                    }
                }
            }

        }
    }
}
