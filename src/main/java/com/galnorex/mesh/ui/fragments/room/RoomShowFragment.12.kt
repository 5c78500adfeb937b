package com.galnorex.mesh.ui.fragments.room

import android.os.Bundle
import android.util.Log

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ProgressTipDialog

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RoomShowFragment : NestLazyFragment() {
    private var isDrag = false
    private var roomEntity: RoomEntity? = null
    private var timeOutDisposable: Disposable? = null
    var progressTip: ProgressTipDialog? = null
    val roomDeviceEntitys: ArrayList<DeviceEntity> = ArrayList()
    private var clickIndex: Int = -1 //已点击的设备
    private val lock = Any()

    fun createTimeOut() {
        // If cancelTimeout is not called within 10 seconds, the progress is hidden and the delete
        // is reported as failed on the main thread.
        timeOutDisposable = Observable.just("time out")
                .delay(10, TimeUnit.SECONDS)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    hideProgress()
                    deleteDeviceFailed()
                }
        timeOutDisposable?.let {
            // Registering through addDispose ties the timer to the fragment's own disposal.
            addDispose(it)
        }
    }

    fun cancelTimeout() {
        timeOutDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private val compositeDisposable = CompositeDisposable()

    private fun thermostatDo(itemData: ThermostatBottomUiBean) {
        // This relies on clickIndex already pointing at a valid entry. The value -1 or a stale
        // index throws here.
        val deviceEntity = roomDeviceEntitys[clickIndex]
        val vals13 = ByteArray(9)
        vals13[0] = 0x9e.toByte()
        vals13[1] = 0x07
        vals13[2] = 0x01
        vals13[3] = 0x01
        // 界面选项 1 与 2 在协议中互换
        val mode = when (itemData.modeBottomSelect) {
            1 -> 2
            2 -> 1
            else -> itemData.modeBottomSelect
        }
        // The state byte packs the swapped mode above the on bit. For example, UI mode 1 becomes
        // protocol mode 2, and with the device on that gives 2 * 2 + 1 = 5.
        val stateByte = mode * 2 + if (itemData.isOn) 1 else 0
        vals13[4] = (stateByte.toByte())
        // The target temperature goes out big-endian across bytes 5 and 6. For example, 300 is
        // sent as 0x01, 0x2C.
        vals13[5] = (itemData.targetTemperature shr 8).toByte()
        vals13[6] = (itemData.targetTemperature and 0xff).toByte()
        vals13[7] = (itemData.fanSpeedBottomSelect).toByte()
        vals13[8] = 0
        DataModel.sendData(deviceEntity.hardwareId, vals13, true)
        deviceEntity.power = if (itemData.isOn) 1 else 0
        // The stored mode keeps the UI numbering, not the swapped protocol value.
        deviceEntity.mode = itemData.modeBottomSelect
        deviceEntity.speed = itemData.fanSpeedBottomSelect
        deviceEntity.currentTemperature = itemData.currentTemperature
        deviceEntity.targetTemperature = itemData.targetTemperature
        val disposable = DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe()
        addDispose(disposable)
        // With no online gateway the frame goes over the mesh. Otherwise it is published only when
        // the device's node id is known to NortazoManager, and nothing is sent for an unknown node.
        if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
            DataModel.sendData(deviceEntity.hardwareId, vals13, true)
        } else if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(roomDeviceEntitys[clickIndex].did)) != null) {
            val kxDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(roomDeviceEntitys[clickIndex].did))
            // The gateway value is the hex of bytes 4 to 7. For example, state 5, temperature 300
            // and fan 2 give "05012c02".
            val value = BinaryUtils.bytesToHexString(byteArrayOf(vals13[4], vals13[5], vals13[6], vals13[7]))
            val command = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "104", value)
            NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(kxDevice?.devId, command, ThermostatDoCallBack())
        }
    }

    /**
     * 窗帘开盖
     */
    private fun onCurtainOpenClick(deviceEntity: DeviceEntity) {
        val vals13 = ByteArray(3)
        vals13[0] = 0x79.toByte()
        vals13[1] = 0x01.toByte()
        // Byte 2 carries the curtain action: 0x02 opens and 0x01 closes. The gateway path sends
        // the same code as the dps "105" value.
        vals13[2] = 0x02.toByte()

        if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
            DataModel.sendData(deviceEntity.hardwareId, vals13, false)
        } else if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did)) != null) {
            val kxDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did))
            // The double-bang cannot fail here because the condition above already checked the
            // lookup for null.
            val command = KxDevice.getCommandsByDps(kxDevice!!.productId, "105", "02")
            NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(kxDevice.devId, command, OnCurtainOpenCallBack())
        }
    }

    private fun onCurtainCloseClick(deviceEntity: DeviceEntity) {
        val vals13 = ByteArray(3)
        vals13[0] = 0x79.toByte()
        vals13[1] = 0x01.toByte()
        vals13[2] = 0x01.toByte()

        if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
            DataModel.sendData(deviceEntity.hardwareId, vals13, false)
        } else if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did)) != null) {
            val kxDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did))
            val command = KxDevice.getCommandsByDps(kxDevice!!.productId, "105", "01")
            NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(kxDevice.devId, command, OnCurtainCloseCallBack())
        }

    }

    //保存房间数据
    fun saveRoomProperty(roomEntity: RoomEntity?, isPop: Boolean) {
        // Group keys are the room id as four lowercase hex digits, left-padded with zeros. For
        // example, rid 26 becomes "001a". A null room throws here.
        var idHexString = Integer.toHexString(roomEntity!!.rid)
        while (idHexString.length < 4) {
            idHexString = "0$idHexString"
        }

        val group = NortazoManager.allGroups.get(idHexString)
        // When no group matches, nothing is saved and the callback is never invoked.
        if (group != null) {
            val json = NortazoBeanTuyaBuilder.builderRoom(roomEntity)
            val map = LinkedHashMap<String, Any>()
            map["bizType"] = 1
            map["devId"] = group.id
            map["code"] = "remark"
            map["value"] = json//属性值
            NortazoManager.getInstance(App.get().applicationContext).saveProperty(map, SaveRoomPropertyCallBack(isPop, this))
        }
    }

    fun saveRoomXY() {
        // In offline mode the layout is not saved and the page closes at once.
        if (GlobalBean.offLineMode) {
            pop()
        } else {
            showProgressDialog()
            roomEntity?.let {
                // saveRoomProperty runs on a plain background thread. Its callback is told to pop
                // the page when done.
                Thread(Runnable { saveRoomProperty(it, true) }).start()
            }
        }
    }

    fun showProgressDialog() {
        progressTip = ProgressTipDialog(mActivity!!)
        if (!progressTip!!.isShowing) {
            progressTip!!.show()
        }
    }

    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing) {
            progressTip!!.dismiss()
        }
    }

    override fun onBackPressedSupport(): Boolean {
        back()
        return true
    }

    fun back() {
        // Only a drag changes the room layout, so only then is it saved before leaving.
        if (isDrag) {
            saveRoomXY()
        } else {
            pop()
        }
    }


    /**
     * 解析数据
     */
    private fun processNewOnEvent(event: MeshResponseEvent) {
        val body = event.data
        val deviceId = body.getInt("DeviceIdSrc")
        when (event.what) {
            MeshResponseEvent.ResponseEvent.AllLightState -> {

                val colorTemperature = body.getInt("ColorTemperature")
                val supports = body.getInt("Supports")
                val red = body.getInt("Red")
                val green = body.getInt("Green")
                val blue = body.getInt("Blue")
                val level = body.getInt("Level")
                val power = body.getInt("Power")
                processAllLightStateResponse(deviceId, colorTemperature, supports, red, green, blue, level, power)

            }
            MeshResponseEvent.ResponseEvent.TotalResponse -> {
                totalResponse(event)

            }
            MeshResponseEvent.ResponseEvent.PowerState -> {
                powerStateMsg(body)
            }
        }
    }

    private fun powerStateMsg(body: Bundle) {
        val hexId = body.getInt("DeviceIdSrc")
        val power = body.getInt("Power")
        Log.e("powerStateMsg解析,power=", power.toString() + ", id:" + hexId)
        // Incoming responses and the device list share this lock. The list must not be changed
        // without it.
        synchronized(lock) {
            for (i in roomDeviceEntitys.indices) {
                val deviceEntity = roomDeviceEntitys[i]
                // Socket switches and power-change-blacklisted devices ignore plain power reports.
                if (deviceEntity.hardwareId == hexId
                        && ProductType.SOCKET_SWITCH != ProductType.getByName(deviceEntity.hardwareName)
                        && !DeviceBlackList.isPowerChangeBlackList(deviceEntity.hardwareName)) {
                    val bean = LargeListItemUiBean()
                    // Nothing is stored or refreshed when the power is unchanged.
                    if (deviceEntity.power != power) {
                        deviceEntity.power = power
                        if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName)) {
                            deviceEntity.powerpointRightPowerOnOff = bean.isOn
                        }
                        bean.isOn = (power != 0)


                        if (rgbcwBottomUiBean == null) {
                            rgbcwBottomUiBean = RgbcwBottomUiBean()
                        }
                        rgbcwBottomUiBean!!.modelId = deviceEntity.hardwareId
                        rgbcwBottomUiBean!!.isOn = bean.isOn
                        rgbcwBottomUiBean!!.ColorTemperature = bean.ColorTemperature
                        rgbcwBottomUiBean!!.Supports = bean.Supports
                        rgbcwBottomUiBean!!.Red = bean.Red
                        rgbcwBottomUiBean!!.Green = bean.Green
                        rgbcwBottomUiBean!!.Blue = bean.Blue
                        rgbcwBottomUiBean!!.Level = bean.Level
                        rgbcwBottomUiBean!!.deiveDatabaseId = deviceEntity.did
                        rgbcwBottomUiBean!!.hardwareId = deviceEntity.hardwareId
                        rgbcwBottomUiBean!!.imageResOn = bean.imageResOn
                        rgbcwBottomUiBean!!.name = bean.name
                        rgbcwBottomUiBean!!.speedSb = bean.speed
                        val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).subscribe { entity: DeviceEntity ->
                            refreshUI(entity)
                            updateCct(entity)
                        }
                        compositeDisposable.add(disposable)
                        // Only the first entity with this hardware id is updated per message.
                        break
                    }
                }
            }
        }
    }

    /**
     * 全灯
     */
    private fun processAllLightStateResponse(deviceId: Int, colorTemperature: Int, supports: Int, red: Int, green: Int, blue: Int, level: Int, power: Int) {

        synchronized(lock) {
            for (i in roomDeviceEntitys.indices) {
                val item = roomDeviceEntitys[i]
                // Each response is applied to the first matching entity only. The PPT and FAN
                // types have their own handlers.
                if (item.hardwareId == deviceId) {
                    if (ProductType.PPT == ProductType.getByName(item.hardwareName)) {
                        processPptLightStateResponse(item, deviceId, colorTemperature, supports, red, green, blue, level, power)
                    } else if (ProductType.FAN == ProductType.getByName(item.hardwareName)) {
                        processFanLightStateResponse(item, deviceId, colorTemperature, supports, red, green, blue, level, power)
                    } else {
                        processOtherLightStateResponse(item, deviceId, colorTemperature, supports, red, green, blue, level, power)
                    }
                    break
                }
            }
        }
    }

    private fun processOtherLightStateResponse(databaseEntity: DeviceEntity, deviceId: Int, colorTemperature: Int, supports: Int, red: Int, green: Int, blue: Int, level: Int, power: Int) {
        // Blacklisted devices keep their stored state untouched.
        if (DeviceBlackList.getPowerStateBlackList(databaseEntity.hardwareName)) {
            return
        }
        var isNeedRefreshUi = false

        if (databaseEntity.colorTemperature != colorTemperature) {
            isNeedRefreshUi = true
            databaseEntity.colorTemperature = colorTemperature
        }

        if (databaseEntity.supports != supports) {
            isNeedRefreshUi = true
            databaseEntity.supports = supports
        }

        if (databaseEntity.red != red) {
            isNeedRefreshUi = true
            databaseEntity.red = red
        }

        if (databaseEntity.green != green) {
            isNeedRefreshUi = true
            databaseEntity.green = green
        }

        if (databaseEntity.blue != blue) {
            isNeedRefreshUi = true
            databaseEntity.blue = blue
        }
        // For socket dimmers the level is written before the comparison below, so a level change
        // alone never marks a refresh.
        if (ProductType.SOCKET_DIMMER == ProductType.getByName(databaseEntity.hardwareName)) {
            databaseEntity.level = level
        }
        if (databaseEntity.level != level) {
            isNeedRefreshUi = true
            databaseEntity.level = level
        }
        if (databaseEntity.power != power) {
            isNeedRefreshUi = true
            databaseEntity.power = power
        }

        if (ProductType.CURTAIN == ProductType.getByName(databaseEntity.hardwareName)) {
            // 窗帘：由上报的 power 与 level 换算开关状态，并总是刷新
            isNeedRefreshUi = true
            // Levels 254 and 255 count as off, just like power 0. For example, power 1 with level
            // 254 stores power 0.
            if (power == 0 || level == 254 || level == 255) {
                databaseEntity.power = 0
            } else {
                databaseEntity.power = 1
            }
        }
        if (isNeedRefreshUi) {
            val disposable = DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe { operator -> refreshUI(operator) }
            compositeDisposable.add(disposable)
        }
        // The colour temperature view is updated even when no field changed.
        updateCct(databaseEntity)
    }

}
