package com.galnorex.mesh.ui.fragments.room

import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.FanControlItemBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.respose.CurtainResponse
import com.galnorex.mesh.bean.respose.DryContactResponse
import com.galnorex.mesh.bean.respose.FanStateResponse
import com.galnorex.mesh.bean.respose.LockStateResponse
import com.galnorex.mesh.bean.respose.OtherLightResponse
import com.galnorex.mesh.bean.respose.RgbSpeedResponse
import com.galnorex.mesh.bean.respose.RgbcwResponse
import com.galnorex.mesh.bean.respose.SwitchLevelResponse
import com.galnorex.mesh.bean.respose.ThermostatRealTimeResponse
import com.galnorex.mesh.bean.respose.ThermostatResponse
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop
import com.galnorex.mesh.view.bottompop.DimmerBottomPop
import com.galnorex.mesh.view.bottompop.FanControlPop
import com.galnorex.mesh.view.bottompop.PowerpointPop
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class RoomShowFragment : NestLazyFragment() {

    private var powerPointDialog: PowerpointPop? = null           //电源dialog
    private var powerpointBottomUiBean: PowerpointBottomUiBean? = null
    private var fanControlItemBean: FanControlItemBean? = null
    private var funControlDialog: FanControlPop? = null
    private var dimmerDialog: DimmerBottomPop?=null
    private var cctDownlightDialog: CctDownlightBottomPop?=null
    private var rgbDialog: RgbcwBottomPop?=null
    private var rgbcwBottomUiBean: RgbcwBottomUiBean = RgbcwBottomUiBean()
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var lastFanStateResponse: FanStateResponse? = null
    private val lock = Any()
    //当前房间全部设备
    val roomDeviceEntitys: ArrayList<DeviceEntity> = arrayListOf()

    /**
     * Copies the entity into the single shared rgbcw bean, with power 1 meaning on. It then
     * refreshes the CCT, dimmer and RGBCW dialogs, each of which updates only while it is showing.
     */
    private fun updateCct(deviceEntity: DeviceEntity) {
        rgbcwBottomUiBean.modelId = deviceEntity.hardwareId
        rgbcwBottomUiBean.isOn = deviceEntity.power == 1
        rgbcwBottomUiBean.ColorTemperature = deviceEntity.colorTemperature
        rgbcwBottomUiBean.Supports = deviceEntity.supports
        rgbcwBottomUiBean.Red = deviceEntity.red
        rgbcwBottomUiBean.Green = deviceEntity.green
        rgbcwBottomUiBean.Blue = deviceEntity.blue
        rgbcwBottomUiBean.Level = deviceEntity.level
        rgbcwBottomUiBean.deiveDatabaseId = deviceEntity.did
        rgbcwBottomUiBean.hardwareId = deviceEntity.hardwareId
        // The empty-check variant is used because the icon may be empty and a UI map is still
        // needed for the on image.
        val deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
        rgbcwBottomUiBean.imageResOn = deviceUiMap.onResId
        rgbcwBottomUiBean.name = deviceEntity.name
        rgbcwBottomUiBean.speedSb = deviceEntity.speed
        rgbcwBottomUiBean.isLeftVisiable = false
        refreshCCT()
        refreshDimmer()
        refreshRgbcw()
    }

    private fun refreshCCT() {
        if (null != cctDownlightDialog) {
            if (cctDownlightDialog!!.isShowing) {
                cctDownlightDialog!!.updateByData()
            }
        }
    }

    private fun refreshDimmer() {
        if (null != dimmerDialog) {
            if (dimmerDialog!!.isShowing) {
                dimmerDialog!!.updateByData()
            }
        }
    }

    private fun refreshRgbcw() {
        if (null != rgbDialog) {
            if (rgbDialog!!.isShowing) {
                rgbDialog!!.updateByData()
            }
        }
    }

    /**
     * A change is detected only by comparing the new fan and light states with the stored
     * isLampSwitch. Only then is the entity persisted, while the fan dialog is refreshed on every
     * call. fanControlItemBean must be non-null here, or the `!!` accesses throw.
     */
    private fun processFanLightStateResponse(databaseEntity: DeviceEntity, deviceId: Int, mode: Int, lightNewState: Int, lightSpeed: Int, power: Int, wind: Int, speed: Int, fanNewState: Int) {
        var update = false
        val fanOn = fanNewState == 1
        val lightOn = lightNewState == 1

        // The comparison must run before isLampSwitch is overwritten further down, or the old
        // state would be lost.
        if ((fanOn && !databaseEntity.isLampSwitch) ||
            (fanNewState == 0 && databaseEntity.isLampSwitch)
        ) {
            update = true
        }

        if ((lightOn && !databaseEntity.isLampSwitch) ||
            (lightNewState == 0 && databaseEntity.isLampSwitch)
        ) {
            update = true
        }

        // 设置设备电源状态
        databaseEntity.power = if (fanOn || lightOn) 1 else 0

        // 风扇控制逻辑
        if (fanOn) {
            // Only the raw values 0x01, 0x7F and 0xFF map to speed steps 1, 2 and 3. Any other
            // value marks the fan as off in the dialog bean but keeps the stored fanLastSwitch.
            when (speed) {
                0x01 -> {
                    fanControlItemBean!!.speedVlaue = 1
                    fanControlItemBean!!.funSwitch = true
                    if (databaseEntity.fanLastSwitch != 1) update = true
                    databaseEntity.fanLastSwitch = 1
                    databaseEntity.fanSwitch = true
                }
                0x7F -> {
                    fanControlItemBean!!.speedVlaue = 2
                    fanControlItemBean!!.funSwitch = true
                    if (databaseEntity.fanLastSwitch != 2) update = true
                    databaseEntity.fanLastSwitch = 2
                    databaseEntity.fanSwitch = true
                }
                0xFF -> {
                    fanControlItemBean!!.speedVlaue = 3
                    fanControlItemBean!!.funSwitch = true
                    if (databaseEntity.fanLastSwitch != 3) update = true
                    databaseEntity.fanLastSwitch = 3
                    databaseEntity.fanSwitch = true
                }
                else -> {
                    fanControlItemBean!!.speedVlaue = 0
                    fanControlItemBean!!.funSwitch = false
                    databaseEntity.fanSwitch = false
                }
            }
        } else {
            fanControlItemBean!!.funSwitch = false
            databaseEntity.fanSwitch = false
        }

        // 灯光控制
        if (lightOn) {
            fanControlItemBean!!.isOn = true
            databaseEntity.isLampSwitch = true
        } else {
            fanControlItemBean!!.isOn = false
            databaseEntity.isLampSwitch = false
        }

        refreshFan()
        if (update) refreshUI(databaseEntity)
    }

    private fun refreshFan() {
        if (null != funControlDialog) {
            if (funControlDialog!!.isShowing) {
                funControlDialog!!.updateByData()
            }
        }
    }

    /**
     * The entity is saved on the io scheduler, and the room UI is redrawn only after the save
     * completes. The subscription is kept in compositeDisposable.
     */
    private fun refreshUI(deviceEntity: DeviceEntity) {
        compositeDisposable.add(
            DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    refreshDeviceUI()
                    // The saved entity is uploaded only in remote mode.
                    if (LUtils.isRemote()) {
                        // 调用上传方法
                        PropertyUploadManager().startUpload(it)
                    }

                }
        )
    }

    /**
     * Each outlet is compared with its stored state separately. The entity is persisted only if at
     * least one side changed, but power is recomputed every time.
     */
    private fun processPptLightStateResponse(databaseEntity: DeviceEntity, deviceId: Int, mode: Int,
                                             unusedPpt1: Int, leftOutletState: Int, unusedPpt2: Int,
                                             batteryUnused: Int, unusedPpt3: Int, rightOutletState: Int) {
        var shouldUpdateUI = false
        // 处理左侧出口状态变化 (开)
        if (leftOutletState == 1 && !databaseEntity.isPowerpointLeftPowerOnOff) {
            // powerpointBottomUiBean may still be null, in which case only the entity is updated.
            powerpointBottomUiBean?.leftPowerOn = true
            databaseEntity.isPowerpointLeftPowerOnOff = true
            shouldUpdateUI = true
        }
        // 处理左侧出口状态变化 (关)
        else if (leftOutletState == 0 && databaseEntity.isPowerpointLeftPowerOnOff) {
            powerpointBottomUiBean?.leftPowerOn = false
            databaseEntity.isPowerpointLeftPowerOnOff = false
            shouldUpdateUI = true
        }
        // 处理右侧出口状态变化 (开)
        if (rightOutletState == 1 && !databaseEntity.isPowerpointRightPowerOnOff) {

            powerpointBottomUiBean?.rightPowerOn = true
            databaseEntity.isPowerpointRightPowerOnOff = true
            shouldUpdateUI = true
        }
        // 处理右侧出口状态变化 (关)
        else if (rightOutletState == 0 && databaseEntity.isPowerpointRightPowerOnOff) {
            powerpointBottomUiBean?.rightPowerOn = false
            databaseEntity.isPowerpointRightPowerOnOff = false
            shouldUpdateUI = true
        }
        // 更新设备电源状态 (任一出口打开则为开)
        databaseEntity.power = if (leftOutletState == 1 || rightOutletState == 1) 1 else 0

        // 刷新UI
        if (shouldUpdateUI) {
            refreshUI(databaseEntity)
        }
        // The dialog is refreshed even when nothing changed, which keeps it in step with the bean.
        refreshPPT()
    }

    /**
     * Parse handlers may run off the main thread, so the dialog update is posted to the UI thread.
     * Nothing happens when the fragment has no activity.
     */
    private fun refreshPPT() {
        // 检查对话框实例是否存在且正在显示
        if (powerPointDialog?.isShowing == true) {
            // 获取Activity实例确保在主线程更新UI
            activity?.runOnUiThread {
                powerPointDialog!!.updateByData()
            }
        }
    }

    /**
     * Every parsed response is handled under one lock, so two handlers never mutate the shared
     * beans or room entities at the same time. Responses of any other type are ignored.
     */
    private fun processAllParse(parseEvent: Any) {
        synchronized(this.lock) {
            when (parseEvent) {
                is DryContactResponse -> dryContactResponse(parseEvent)//干接点
                is CurtainResponse -> curtainResponse(parseEvent)
                is ThermostatResponse -> thermostatResponse(parseEvent)//温控
                is ThermostatRealTimeResponse -> thermostatRealTimeResponse(parseEvent)//温控实时响应
                is RgbcwResponse -> rgbcwResponse(parseEvent)//rgb响应
                is RgbSpeedResponse -> rgbcwResponse(parseEvent)//rgb & 速度
                is SwitchLevelResponse -> switchLevelResponse(parseEvent)//开关 响应
                is OtherLightResponse -> otherLightResponse(parseEvent)//all other lights
                is LockStateResponse -> lockStateResponse(parseEvent)
                is FanStateResponse -> fanControlStateMsg(parseEvent)
            }
        }
    }

    /**
     * Reported fanSpeed 0, 1 and 2 become stored steps 1, 2 and 3. Any other speed with the fan on
     * becomes 0.
     */
    private fun fanControlStateMsg(response: FanStateResponse) {
        // The latest raw fan response is kept even when no room device matches.
        lastFanStateResponse = response
        var isfanOn = false
        var isLightOn = false
        var fanLastSwitch = 0
        if (response.fanState == 1) {
            isfanOn = true
            if (response.fanSpeed == 0) {
                fanLastSwitch = 1
            } else if (response.fanSpeed == 1) {
                fanLastSwitch = 2
            } else if (response.fanSpeed == 2) {
                fanLastSwitch = 3
            } else {
                fanLastSwitch = 0
            }
        }
        if (response.lightEnabled == 1) {
            isLightOn = true
        }
        if (null != roomDeviceEntitys && roomDeviceEntitys.size > 0) {
            for (entity in roomDeviceEntitys) {
                if (entity.hardwareId == response.deviceId) {
                    if (isfanOn || isLightOn) {
                        entity.power = 1
                    } else {
                        entity.power = 0
                    }
                    entity.isLampSwitch = isLightOn
                    entity.fanSwitch = isfanOn
                    // fanLastSwitch is written only while the fan is on, so the last speed step
                    // survives an off report. For example, if a device was at step 3 and is then
                    // switched off, it stays at 3.
                    if (isfanOn) {
                        entity.fanLastSwitch = fanLastSwitch
                    }
                    refreshUI(entity)
                    refreshFan()
                    // Only the first room entity with a matching hardwareId is updated.
                    break
                }
            }
        }
    }

    private fun lockStateResponse(response: LockStateResponse) {
        if (null != roomDeviceEntitys && roomDeviceEntitys.size > 0) {  // 确保列表不为空
            for (entity in roomDeviceEntitys) {
                if (entity.hardwareId == response.deviceId) {  // 匹配硬件ID
                    val channel1Locked = response.channel1
                    val channel2Locked = response.channel2

                    // 更新实体状态
                    if (channel1Locked == 1) {
                        // channel1 drives the right lock and channel2 drives the left lock.
                        entity.isPowerpointRightLockOnOff = true
                    } else {
                        entity.isPowerpointRightLockOnOff = false
                    }
                    if (channel2Locked == 1) {
                        entity.isPowerpointLeftLockOnOff = true
                    } else {
                        entity.isPowerpointLeftLockOnOff = false
                    }

                    // 更新UI绑定对象
                    if(powerpointBottomUiBean==null){
                        // A lock report can arrive before the powerpoint dialog was ever opened,
                        // so the bean is created here. Its lock flags are then current when the
                        // dialog shows.
                        powerpointBottomUiBean= PowerpointBottomUiBean()
                    }
                    powerpointBottomUiBean?.run {
                        rightLockOn = entity.isPowerpointRightLockOnOff  // 右侧锁状态
                        leftLockOn = entity.isPowerpointLeftLockOnOff  // 左侧锁状态
                    }

                    // 刷新UI显示
                    refreshPPT()

                    // 持久化数据到本地（触发数据库更新）
                    refreshUI(entity)
                    break  // 找到匹配设备后退出循环
                }
            }
        }
    }

}
