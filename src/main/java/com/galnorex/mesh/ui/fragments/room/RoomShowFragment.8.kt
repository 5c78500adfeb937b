package com.galnorex.mesh.ui.fragments.room

import android.content.Context
import android.view.View

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice
import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.LightModel
import com.calterex.csrmeshdemo2.api.PowerModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.view.RemoteImageView
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop
import com.galnorex.mesh.view.bottompop.DimmerBottomPop
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.galnorex.mesh.view.bottompop.T3SwitchControlPop
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class RoomShowFragment : NestLazyFragment() {

    private var cctDownlightDialog: CctDownlightBottomPop? = null
    private var dimmerDialog: DimmerBottomPop? = null
    private var isDeleteMode = false
    private var rgbDialog: RgbcwBottomPop? = null
    private var switchDialog: SwitchBottomPop? = null

    private var clickIndex =-1

    internal val roomDeviceEntitys = ArrayList<DeviceEntity>()
    private val roomDeviceImageView = ArrayList<RemoteImageView>()
    private var thermostatBottomPop: ThermostatBottomPop?=null
    private var t3SwitchBottomUiBean: T3SwitchBottomUiBean? = null

    /**
     * 开关弹窗
     */
    fun showT3SwitchPop(view: View, itemData: T3SwitchBottomUiBean, deviceEntity: DeviceEntity){
        // activity must be attached here; the cast throws if the fragment is detached.
        val t3SwitchControlPop = T3SwitchControlPop(activity as Context,itemData,deviceEntity)
        t3SwitchControlPop.setListener(object : T3SwitchControlPop.Listener{ override fun onT3Switch(isOpen: Boolean, postion: Int) {
            // Switch channels are sent with level 0 and valid flag 1, and they use the switch
            // bean's panel data.
            onT3DimmerPower(isOpen,postion,0,1,deviceEntity,false )
        }
            override fun onT3SwitchStartSetting() {
            }

            override fun onFindMe() {
                // This mesh find-me payload is used only when no gateway route applies.
                val messageBody = byteArrayOf(
                    182.toByte(),
                    2.toByte(),
                    20.toByte(),
                    0.toByte())

                if (NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                    if (NortazoManager.allDeviceByNodeID !=null && NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]!=null ){
                        val device = NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                        // The gateway find-me uses DPS "106" with an empty value.
                        val t3FindMe = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),"106","")
                        NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(device?.devId,t3FindMe,
                            object : DeviceCallBack {
                                override fun onSuccess() {
                                }

                                override fun onError(code: String?, error: String?) {
                                }
                            }
                        )
                    }
                }else{
                    DataModel.sendData(deviceEntity.hardwareId, messageBody,
                        true)
                }


            }
        })

    }

    private var t3DimmerBottomUiBean: T3DimmerBottomUiBean? = null

    private fun onT3DimmerPower(isOpen: Boolean, postion: Int, level: Int, valid: Int, deviceEntity: DeviceEntity, isDimmer: Boolean){
        // toByte keeps only the low 8 bits, so a level of 200 becomes -56 but still goes out on
        // the wire as 0xC8.
        var byte4 = postion.toByte()
        var byte5 = (if (isOpen) 1 else 0).toByte()
        var byte6 = valid.toByte()
        var byte7 = level.toByte()

        when(postion){
            1-> {
                byte5 =  if (!isOpen) 0.toByte() else 1.toByte()
            }
            2 -> {
                byte5 =  if (!isOpen) 0.toByte() else 1.toByte()
            }
            4 -> {
                byte5 =  if (!isOpen) 0.toByte() else 1.toByte()
            }
        }

        // The bean matching isDimmer must already be set, or !! throws before anything is sent.
        if (isDimmer)
            deviceEntity.panelModeData = t3DimmerBottomUiBean!!.panelModeData
        else
            deviceEntity.panelModeData = t3SwitchBottomUiBean!!.panelModeData

        // Mesh payload: 81, 5, channel, 1, valid, on/off, level
        val messageBody = byteArrayOf(
            81.toByte(),
            5.toByte(),
            byte4,
            1.toByte(),
            byte6,
            byte5,
            byte7)

        val d = DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe()
        addDispose(d)


        if (NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            if (NortazoManager.allDeviceByNodeID !=null && NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]!=null ){
                val device = NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                // The DPS "105" value uses the payload without its 81, 5 header; the same example
                // gives the bytes 02 01 01 01 00.
                val t3Power = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),"105",
                    BinaryUtils.bytesToHexString(byteArrayOf(byte4,1.toByte(),byte6,byte5,byte7))
                )
                NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(device?.devId,t3Power,
                    object : DeviceCallBack {
                        override fun onSuccess() {
                        }

                        override fun onError(code: String?, error: String?) {
                        }
                    }
                )
            }
        }else{
            DataModel.sendData(deviceEntity.hardwareId, messageBody,
                true)
        }
    }


    /**
     * 调光弹窗
     */
    fun showDimmerPop(view: View, itemData: DimmerBottomUiBean) {
        dimmerDialog = DimmerBottomPop(view.context, itemData)
        dimmerDialog!!.setDimmerBottomListener(object :DimmerBottomPop.DimmerBottomListener{
            override fun onDimmerStartSetting() {

            }

            override fun onDimmerPower(isOn: Boolean) {
                onPower(isOn)
            }

            override fun onDimmerLightSb(progress: Int) {
                onLightsb(progress)
            }

        })


    }


    /**
     * The dimmer pop reports its current state, so `on` is the inverted, requested state used from
     * here on.
     */
    private fun onPower(isOn: Boolean) {
        val on = !isOn

        // Any pop still showing is switched to the new state so it matches the tile and the stored
        // entity.
        rgbDialog?.let {
            if (it.isShowing)
                it.setPower(on)

        }

        cctDownlightDialog?.let {
            if (it.isShowing)
                it.setPower(on)
        }

        switchDialog?.let {
            if (it.isShowing)
                it.setPower(on)
        }

        dimmerDialog?.let {
            if (it.isShowing)
                it.setPower(on)
        }

        thermostatBottomPop?.let {
            if (it.isShowing)
                it.setPower(on)
        }

        // clickIndex starts at -1 and must index the same device in both lists before a pop calls
        // back, or this throws.
        val deviceEntity = roomDeviceEntitys[clickIndex]
        val deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)

        val ivDevice = roomDeviceImageView[clickIndex]
        val powerState: PowerState
        if (on) {
            deviceEntity.power = 1
            // The vertical socket's right-outlet flag follows power even in delete mode, while the
            // fan and PPT flags below change only outside delete mode.
            if (PopType.VERTICAL_SOCKET === PopType.getByName(deviceEntity.hardwareName)){
                deviceEntity.isPowerpointRightPowerOnOff= true
            }
            if (isDeleteMode) {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
            } else {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)

                if (PopType.FAN === PopType.getByName(deviceEntity.hardwareName)){
                     deviceEntity.isFanSwitch= true
                     deviceEntity.isLampSwitch= true
                }else if (PopType.PPT===PopType.getByName(deviceEntity.hardwareName)){
                    deviceEntity.isPowerpointLeftPowerOnOff= true
                    deviceEntity.isPowerpointRightPowerOnOff= true
                }
            }
            powerState = PowerState.ON
        } else {
            deviceEntity.power = 0
            if (PopType.VERTICAL_SOCKET === PopType.getByName(deviceEntity.hardwareName)){
                deviceEntity.isPowerpointRightPowerOnOff= false
            }
            if (isDeleteMode) {

                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_off_delete_image_mode)
            } else {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)
                if (PopType.FAN === PopType.getByName(deviceEntity.hardwareName)){
                    deviceEntity.isFanSwitch= false
                    deviceEntity.isLampSwitch= false
                }else if (PopType.PPT===PopType.getByName(deviceEntity.hardwareName)){
                    deviceEntity.isPowerpointLeftPowerOnOff= false
                    deviceEntity.isPowerpointRightPowerOnOff= false
                }
            }
            powerState = PowerState.OFF
        }
        // The database write runs on the io scheduler without waiting; the disposable goes to
        // addDispose and is never checked for errors.
        val d = DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe()
        addDispose(d)

        // With a gateway online, commands go out as cloud DPS; otherwise straight over the mesh.
        // If the gateway is online but the node is absent from allDeviceByNodeID, nothing is sent.
        if (NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            if (NortazoManager.allDeviceByNodeID !=null && NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]!=null ){
                val device = NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]

                // Curtains have no power DPS here: on maps to open and off maps to close.
                if (ProductType.CURTAIN === ProductType.getByName(deviceEntity.hardwareName)){
                    if (on) onCurtainOpenClick(deviceEntity)
                    else onCurtainCloseClick(deviceEntity)

                }else{
                    val powerDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),"1",on)
                    NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(device?.devId,powerDps,
                        object : DeviceCallBack {
                            override fun onSuccess() {
                            }

                            override fun onError(code: String?, error: String?) {
                            }
                        }
                    )
                }
            }
        }else{
            // A dry contact with a non-zero dryType is always sent PowerState.ON, whatever the
            // requested state.
            if (ProductType.DRY_CONTACT===ProductType.getByName(deviceEntity.hardwareName)&&0!=deviceEntity.dryType){
                PowerModel.setState(deviceEntity.hardwareId, PowerState.ON, true)
            }else if(ProductType.TEMPERATURE===ProductType.getByName(deviceEntity.hardwareName)){
                // The thermostat gets its stored temperatures, mode and fan speed along with the
                // new on flag.
                var dimmerBottomUiBean = ThermostatBottomUiBean()
                dimmerBottomUiBean.modelId = deviceEntity.hardwareId
                dimmerBottomUiBean.isOn = on
                dimmerBottomUiBean.isLeftVisiable = false
                dimmerBottomUiBean.name = deviceEntity.getName()
                dimmerBottomUiBean.imageResOn = deviceUiMap.onResId
                dimmerBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
                dimmerBottomUiBean.currentTemperature = deviceEntity.currentTemperature
                dimmerBottomUiBean.targetTemperature= deviceEntity.targetTemperature
                dimmerBottomUiBean.modeBottomSelect = deviceEntity.mode
                dimmerBottomUiBean.fanSpeedBottomSelect = deviceEntity.speed
                thermostatDo(dimmerBottomUiBean)
            }else{
                PowerModel.setState(deviceEntity.hardwareId, powerState, true)
            }


        }
    }


    private fun onLightsb(progress: Int) {
        val deviceEntity = roomDeviceEntitys[clickIndex]
        // Changing the level also marks the device as on and lights its tile.
        deviceEntity.level = progress
        if (deviceEntity.power != 1) {
            val ivDevice = roomDeviceImageView[clickIndex]
            deviceEntity.power = 1
            if (isDeleteMode) {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
            } else {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
            }
        }
        val d = DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe()
        addDispose(d)
        // The mesh level is never sent as 0; the minimum is 1. The DPS path below sends the raw
        // progress value.
        var l = progress
        if (l == 0) l = 1

        if (NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            if (NortazoManager.allDeviceByNodeID !=null && NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]!=null ){
                val device = NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                // Progress is sent as two-digit uppercase hex, e.g. 100 -> "64" and 0 -> "00".
                val lightBrightness = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),"104", String.format("%02x", progress).toUpperCase())
                NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(device?.devId,lightBrightness,
                    object : DeviceCallBack {
                        override fun onSuccess() {
                        }

                        override fun onError(code: String?, error: String?) {
                        }
                    }
                )
            }
        }else{
            LightModel.setLevel(deviceEntity.hardwareId, l, true)
        }

    }


}
