package com.galnorex.mesh.ui.fragments.room

import android.graphics.Color
import android.view.View
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.LightModel
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.RemoteImageView
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Locale

class RoomShowFragment : NestLazyFragment() {

    private val roomDeviceEntitys = ArrayList<DeviceEntity>()
    private val roomDeviceImageView = ArrayList<RemoteImageView>()

    private var isDeleteMode = false

    private var subscribe: Disposable? = null
    private var disposable: Disposable? = null


    private var rgbDialog: RgbcwBottomPop? = null

    // Shows the RGBCW bottom pop-up that controls the selected room device.
    fun showBuldPop(view: View, itemData: RgbcwBottomUiBean) {
        // Each call builds a new pop-up and replaces the previous rgbDialog reference.
        rgbDialog = RgbcwBottomPop(view.context, itemData)
        rgbDialog?.setListener(object : RgbcwBottomPop.RgbcwBottomListener {
            override fun onRgbcwStartSetting() {
            }

            override fun onRgbcwPower(isOn: Boolean) {
                onPower(isOn)
            }

            override fun onRgbcwColorPick(pixel: Int) {

                // clickIndex indexes both roomDeviceEntitys and roomDeviceImageView, so the two
                // lists must stay in the same order and length.
                val deviceEntity = roomDeviceEntitys[clickIndex]
                deviceEntity.red = Color.red(pixel)
                deviceEntity.green = Color.green(pixel)
                deviceEntity.blue = Color.blue(pixel)
                // A colour pick also turns the device on. The icon changes only when power was not
                // 1, and it keeps the delete-mode variant.
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView[clickIndex]
                    deviceEntity.power = 1
                    if (isDeleteMode) {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                    } else {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                    }
                }
                // The entity is changed in memory first, and only then saved on the io scheduler.
                // The subscription goes to addDispose so it is tracked with the fragment's others.
                val disposable = DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                addDispose(disposable)
                // Commands go through NortazoManager only when it is both online and has a gateway.
                // Otherwise they go over the local mesh call at the end.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)] != null) {
                        val deviceBean =
                            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                        // Each channel is two upper-case hex digits, joined as RRGGBB; red 255,
                        // green 128, blue 0 gives "FF8000".
                        val r = String.format("%02x", Color.red(pixel)).uppercase(Locale.getDefault())
                        val g =
                            String.format("%02x", Color.green(pixel)).uppercase(Locale.getDefault())
                        val b =
                            String.format("%02x", Color.blue(pixel)).uppercase(Locale.getDefault())
                        NortazoManager.getInstance(App.get().applicationContext)
                            .publishDpsByDevice(
                                deviceBean?.devId, KxDevice.getCommandsByDps(
                                    ProductKey.getInstance()
                                        .getProductKey(deviceEntity.hardwareName), "105", r + g + b
                                ),
                                object : DeviceCallBack() {})
                    }
                    // With a gateway online this return always skips the local mesh call below, so
                    // if the node is absent from allDeviceByNodeID, no command is sent at all.
                    return
                }
                LightModel.setRgb(deviceEntity.hardwareId, pixel, 1, true)
            }

            override fun onRgbcwWhitePick(kelvin: Int) {
                val deviceEntity = roomDeviceEntitys[clickIndex]
                deviceEntity.colorTemperature = kelvin
                // Same power-on rule as the colour pick: choosing a white temperature switches an
                // off device on and updates its icon.
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView[clickIndex]
                    deviceEntity.power = 1
                    if (isDeleteMode) {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                    } else {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                    }
                }
                val disposable = DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                addDispose(disposable)
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)] != null) {
                        val deviceBean =
                            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                        // Kelvin is padded to at least four upper-case hex digits; 2700 gives
                        // "0A8C".
                        val temp = String.format("%04x", kelvin).uppercase(Locale.getDefault())
                        NortazoManager.getInstance(App.get().applicationContext)
                            .publishDpsByDevice(
                                deviceBean?.devId, KxDevice.getCommandsByDps(
                                    ProductKey.getInstance()
                                        .getProductKey(deviceEntity.hardwareName), "105", temp
                                ),
                                object : DeviceCallBack() {})
                    }
                    return
                }
                LightModel.setColorTemperature(deviceEntity.hardwareId, kelvin, 0)
            }

            override fun onRgbcwLightSb(progress: Int) {
                onLightsb(progress)
            }

            override fun onRgbcwSpeedSb(progress: Int) {

                val deviceEntity = roomDeviceEntitys[clickIndex]
                deviceEntity.speed = progress

                // Moving the speed bar also powers the device on if it was off.
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView[clickIndex]
                    deviceEntity.power = 1
                    if (isDeleteMode) {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                    } else {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                    }
                }
                val disposable = DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                addDispose(disposable)


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)] != null) {
                        val deviceBean =
                            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                        // %02x sets only a minimum width, so progress 10 gives "0A" and a value
                        // above 255 gives more than two digits.
                        val speed = String.format("%02x", progress).uppercase(Locale.getDefault())
                        NortazoManager.getInstance(App.get().applicationContext)
                            .publishDpsByDevice(
                                deviceBean?.devId, KxDevice.getCommandsByDps(
                                    ProductKey.getInstance()
                                        .getProductKey(deviceEntity.hardwareName), "107", speed
                                ),
                                object : DeviceCallBack() {})
                    }
                    return
                }
                // toByte() keeps only the low 8 bits of progress, so 300 is sent as 44.
                val command = byteArrayOf(0x92.toByte(), 0x01, progress.toByte())
                DataModel.sendData(deviceEntity.hardwareId, command, false)
            }

            // Supports is only saved locally. No command is published or sent for it.
            override fun onSupport(supports: Int) {

                val deviceEntity = roomDeviceEntitys[clickIndex]
                deviceEntity.supports = supports
                val disposable = DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                addDispose(disposable)
            }

        })
    }

}
