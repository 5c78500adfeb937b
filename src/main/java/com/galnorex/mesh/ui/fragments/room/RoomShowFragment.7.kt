package com.galnorex.mesh.ui.fragments.room

import android.graphics.Color
import android.view.View
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.LightModel
import com.galnorex.ble.R
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.RemoteImageView
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop
import com.galnorex.mesh.view.bottompop.PowerpointPop
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.galnorex.mesh.view.bottompop.T3DimmerControlPop
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop
import com.galnorex.mesh.view.bottompop.VerticalSocketPop
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RoomShowFragment : NestLazyFragment() {

    /**
     * Filled in step with roomDeviceImageView. The popup callbacks index both with the same
     * position.
     */
    internal val roomDeviceEntitys = ArrayList<DeviceEntity>()
    private var cctDownlightDialog: CctDownlightBottomPop? = null
    private var powerPointDialog: PowerpointPop? = null
    private var verticalSocketPop: VerticalSocketPop? = null
    private var switchDialog: SwitchBottomPop? = null
    private var thermostatBottomPop: ThermostatBottomPop? = null
    private val roomDeviceImageView = ArrayList<RemoteImageView>()

    private var isDeleteMode = false
    private var subscribe: Disposable? = null
    private var disposable: Disposable? = null


    /**
     * Each call replaces the previous popup reference, so later callbacks work on the latest one.
     */
    fun showCctDownLightPop(view: View, itemData: RgbcwBottomUiBean) {
        cctDownlightDialog = CctDownlightBottomPop(view.context, itemData)
        cctDownlightDialog!!.setListener(object : CctDownlightBottomPop.RgbcwBottomListener {
            override fun onRgbcwStartSetting() {

            }

            override fun onRgbcwSpeedSb(progress: Int) {

                // Both list lookups use the same click index, so roomDeviceEntitys and
                // roomDeviceImageView must stay parallel: index i in each is the same device. An
                // index past either list throws.
                var deviceEntity = roomDeviceEntitys!![getClickIndex()]
                deviceEntity.speed = progress
                // Changing speed on a device that is off marks it on locally and swaps its icon to
                // the on image, keeping the delete-mode variant if active. The same rule applies
                // to colour temperature and colour.
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView!![getClickIndex()]
                    deviceEntity.power = 1
                    remoteImageView!!.setImageResource(if (isDeleteMode()) R.drawable.room_device_on_delete_image_mode else R.drawable.room_device_on_image_mode)
                }

                // The database write runs on the IO thread without waiting, before any command is
                // sent. The local state is saved even if sending fails. The disposable is handed
                // to addDispose so it can be released with the fragment.
                this@RoomShowFragment!!.addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe())


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    // If the device's node id is not in the gateway map, nothing is sent at all.
                    // There is no fallback to the direct mesh path.
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid())) != null) {
                        val tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()))

                        // Two uppercase hex digits, e.g. progress 200 gives "C8". Values above 255
                        // give more digits.
                        val param = String.format("%02x", progress).uppercase()
                        val cmdspeed = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "107", param)

                        NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(tuyaDevice?.devId, cmdspeed, SpeedCallBack())
                    }
                } else {

                    // progress.toByte() keeps only the low 8 bits, e.g. 300 is sent as 44.
                    val data = byteArrayOf(0x92.toByte(), 0x01, progress.toByte())
                    DataModel.sendData(deviceEntity.hardwareId, data, false)
                }

            }

            override fun onRgbcwLightSb(progress: Int) {
                this@RoomShowFragment.onLightsb(progress)
            }

            override fun onRgbcwWhitePick(value: Int) {
                var deviceEntity = roomDeviceEntitys!![getClickIndex()]
                deviceEntity.colorTemperature = value
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView!![getClickIndex()]
                    deviceEntity.power = 1
                    remoteImageView!!.setImageResource(if (isDeleteMode()) R.drawable.room_device_on_delete_image_mode else R.drawable.room_device_on_image_mode)
                }

                this@RoomShowFragment!!.addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe())

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid())) != null) {
                        val tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()))

                        // Four uppercase hex digits, e.g. 2700 gives "0A8C".
                        val param = String.format("%04x", value).uppercase()
                        val cmdcolortemp = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "105", param)

                        NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(tuyaDevice?.devId, cmdcolortemp, WhitePickCallBack())
                    }
                } else {
                    LightModel.setColorTemperature(deviceEntity.hardwareId, value, 0)
                }

            }

            override fun onRgbcwColorPick(rgbPixel: Int) {
                var deviceEntity = roomDeviceEntitys!![getClickIndex()]
                deviceEntity.red = Color.red(rgbPixel)
                deviceEntity.green = Color.green(rgbPixel)
                deviceEntity.blue = Color.blue(rgbPixel)
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView!![getClickIndex()]
                    deviceEntity.power = 1
                    remoteImageView!!.setImageResource(if (isDeleteMode()) R.drawable.room_device_on_delete_image_mode else R.drawable.room_device_on_image_mode)
                }

                this@RoomShowFragment!!.addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe())

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid())) != null) {
                        val tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()))

                        val red = String.format("%02x", Color.red(rgbPixel)).uppercase()
                        val green = String.format("%02x", Color.green(rgbPixel)).uppercase()
                        val blue = String.format("%02x", Color.blue(rgbPixel)).uppercase()

                        // Six hex digits in red, green, blue order, e.g. (255, 128, 0) gives
                        // "FF8000".
                        val param = red + green + blue
                        val cmdcolor = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "105", param)

                        NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(tuyaDevice?.devId, cmdcolor, ColorPickCallBack())
                    }
                } else {
                    LightModel.setRgb(deviceEntity.hardwareId, rgbPixel, 1, true)
                }

            }

            override fun onRgbcwPower(isOn: Boolean) {

                this@RoomShowFragment.onPower(isOn)
            }
            // Only the stored value changes here. No command goes to the device.
            override fun onSupport(value: Int) {
                var deviceEntity = roomDeviceEntitys!![getClickIndex()]

                deviceEntity.supports = value
                this@RoomShowFragment!!.addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe())

            }
        })

    }

    fun showPowerpointPop(view: View, itemData: PowerpointBottomUiBean) {
        powerPointDialog = PowerpointPop(view.context, itemData)
        powerPointDialog!!.setListener(PowerpointListener(itemData,this))
    }
    fun showVertivalScoketPop(view: View, itemData: PowerpointBottomUiBean) {
        verticalSocketPop = VerticalSocketPop(view.context, itemData)
        verticalSocketPop!!.setListener(VerticalSocketListener(itemData,this))
    }

    fun setPowerpointUpdateUi() {
        // The update is posted to the UI thread so callers may run off it. Nothing happens if the
        // fragment has no activity or the popup was never shown.
        activity?.runOnUiThread {
            if (powerPointDialog != null) {
                powerPointDialog!!.updateByData()
            }
        }
    }

    fun setVertivalScoketUpdateUi() {
        activity?.runOnUiThread {
            if (verticalSocketPop != null) {
                verticalSocketPop!!.updateByData()
            }
        }
    }

    fun showSwitchPop(view: View, itemData: SwitchBottomUiBean) {
        switchDialog = SwitchBottomPop(view.context, itemData)
        switchDialog!!.setSwitchBottomListener(object : SwitchBottomPop.SwitchBottomListener {

            override fun onSwitchStartSetting() {

            }

            override fun onSwitchPower(isOn: Boolean) {

                this@RoomShowFragment.onPower(isOn)
            }
        })
    }

    fun showThermostatPop(view: View, itemData: ThermostatBottomUiBean) {
        thermostatBottomPop = ThermostatBottomPop(view.context, itemData)
        thermostatBottomPop!!.setListener(object : ThermostatBottomPop.Listener {
            override fun onThermostatSetting() {

            }

            override fun onThermostatPower(isOn: Boolean) {

                this@RoomShowFragment.onPower(isOn)
            }

            // The new value is not forwarded. thermostatDo receives only itemData, as in the mode
            // and fan-speed callbacks below.
            override fun onThermostatTargetTempSet(targetTemp: Int) {
                this@RoomShowFragment.thermostatDo(itemData)
            }

            override fun onThermostatMode(mode: Int) {

                this@RoomShowFragment.thermostatDo(itemData)
            }

            override fun onThermostatFanSpeed(speed: Int) {

                this@RoomShowFragment.thermostatDo(itemData)
            }
        })
    }


    fun showT3DimmerPop(view: View, itemData: T3DimmerBottomUiBean, deviceEntity: DeviceEntity) {
        // This popup is not kept in a field, so no later update call can reach it.
        T3DimmerControlPop(activity, itemData, deviceEntity).setListener(object : T3DimmerControlPop.Listener {
            override fun onT3DimmerSwitch(isOpen: Boolean, postion: Int, level: Int) {
                // The fourth argument is 1 for an on/off change and 2 for a level change. A level
                // change always passes true, so it also turns that channel on.
                this@RoomShowFragment.onT3DimmerPower(isOpen, postion, level, 1, deviceEntity, true)

            }

            override fun onT3DimmerLevel(postion: Int, level: Int) {
                this@RoomShowFragment.onT3DimmerPower(true, postion, level, 2, deviceEntity, true)

            }

            override fun onFindMe() {
                val data = byteArrayOf(0xB6.toByte(), 0x02, 0x14, 0x00)
                DataModel.sendData(deviceEntity.hardwareId, data, true)
            }

            override fun onT3DimmerStartSetting() {
            }
        })
    }

}
