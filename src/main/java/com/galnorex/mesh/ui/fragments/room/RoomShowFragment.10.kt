package com.galnorex.mesh.ui.fragments.room

import android.os.Bundle
import android.view.View

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.LightModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.FanControlItemBean
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.RemoteImageView
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.galnorex.mesh.view.bottompop.FanControlPop

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Positions in this list line up with roomDeviceImageView; clickIndex indexes both, so the two
 * lists must be filled and cleared together.
 */
class RoomShowFragment : NestLazyFragment() {
    val roomDeviceEntitys = ArrayList<DeviceEntity>()
    private val roomDeviceImageView = ArrayList<RemoteImageView>()
    private var funControlDialog: FanControlPop? = null
    private var isDeleteMode: Boolean = false

    private var currentDeviceEntity: DeviceEntity? = null
    /**
     * -1 means no device has been picked. Any handler that indexes the lists with it before a pick
     * throws IndexOutOfBoundsException.
     */
    private var clickIndex = -1

    // 超时处理的变量
    private var timeoutDisposable: Disposable? = null

    private var curtainPop: CurtainPop? = null
    private var subscribe: Disposable? = null
    private var disposable: Disposable? = null

    /**
     * Turns a state report into fan and lamp flags. Level 1, 127 and 255 become speeds 1, 2 and 3;
     * any other level, or Power 0, counts as fan off. A Power value other than 0 or 1 leaves the
     * fan off, and a Supports value other than 0 or 1 leaves the lamp off.
     */
    private fun fanControlPowerState(data: Bundle) {
        val supports = data.getInt("Supports")
        val level = data.getInt("Level")
        var fanSwitch = false
        var lampSwitch = false
        var sLevel = 0
        val power = data.getInt("Power")
        when (power) {
            0 -> {
                fanSwitch = false
                sLevel = 0
            }
            1 -> when (level) {
                    0 -> {
                        fanSwitch = false
                        sLevel = 0
                    }
                    1 -> {
                        fanSwitch = true
                        sLevel = 1
                    }
                    127 -> {
                        fanSwitch = true
                        sLevel = 2
                    }
                    255 -> {
                        fanSwitch = true
                        sLevel = 3
                    }
                else -> {
                    fanSwitch = false
                    sLevel = 0
                }
                }
        }
        if (supports == 0) {
            lampSwitch = false
        } else if (supports == 1) {
            lampSwitch = true
        }
        val sourceId = data.getInt("DeviceIdSrc")
        val roomDetailResponse = currentDeviceEntity
        // The entity counts as powered if either the fan or the lamp is on.
        if (fanSwitch || lampSwitch) {
            if (roomDetailResponse != null) {
                roomDetailResponse.setPower(1)
            }
        } else {
            if (roomDetailResponse != null) {
                roomDetailResponse.setPower(0)
            }
        }

        // 只处理来源为当前风扇设备的状态
        if (roomDetailResponse != null && roomDetailResponse.getHardwareId() == sourceId) {
            // Only FAN products store the lamp and fan fields; other product types just get the
            // power flag set above.
            if (ProductType.FAN === ProductType.getByName(roomDetailResponse.getHardwareName())) {
                roomDetailResponse.setLampSwitch(lampSwitch)
                roomDetailResponse.setFanSwitch(fanSwitch)
                // The last speed is only overwritten while the fan runs, so turning the fan off
                // keeps the previous speed.
                if (fanSwitch) roomDetailResponse.setFanLastSwitch(sLevel)
                // The pop is a view, so it is touched on the UI thread. If the fragment is
                // detached, getActivity() is null and the pop is not refreshed.
                getActivity()?.runOnUiThread({
                    funControlDialog?.let {
                        if (funControlDialog != null) {
                            funControlDialog?.observeDeviceUpdates(currentDeviceEntity)
                        }
                    }
                })
                val disposable = DeviceRepository.getInstance().update(roomDetailResponse)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity>()).subscribe { refreshPowerState() }
                addDispose(disposable)
            }
        }
    }

    fun closeTimeout() {
        // Disposing twice is avoided; a null or already disposed timeout does nothing.
        if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed) {
            timeoutDisposable!!.dispose()
        }
    }


    /**
     * Assumes clickIndex already points at the tapped device. The icon changes at once, and the
     * database write runs on the io scheduler with no result handling.
     */
    fun setRgbPowerOn() {
        val deviceEntity: DeviceEntity = roomDeviceEntitys[clickIndex]
        val remoteImageView = roomDeviceImageView[clickIndex]
        deviceEntity.setPower(1)
        if (isDeleteMode) {
            remoteImageView.setImageResource(R.drawable.room_device_on_delete_image_mode)
        } else {
            //openpic
            remoteImageView.setImageResource(R.drawable.room_device_on_image_mode)
        }
        val disposable = DeviceRepository.getInstance().update(deviceEntity)
            .subscribeOn(Schedulers.io()).subscribe()
        addDispose(disposable)
    }

    fun showCurtainPop(view: View, curtainBottomUiBean: CurtainBottomUiBean) {
        curtainPop = CurtainPop(
            view.context,
            curtainBottomUiBean
        )
        curtainPop!!.setListener(object : CurtainPop.Listener {
                override fun onCurtainStepOneTouchUpClick() {

                }

                override fun onCurtainStepBeginClick() {

                }

                override fun onCurtainStepOneTouchDownClick() {

                }

                override fun onCurtainStepTwoTouchDownClick() {

                }

                override fun onCurtainStepTwoTouchUpClick() {

                }

                override fun onCurtainStepThreeTouchDownClick() {

                }

                override fun onCurtainStepThreeTouchUpClick() {

                }

                override fun onCurtainStartSetting() {
                    TODO("not implemented")
                }

                //三种开度
                override fun onCurtainP25Click() {
                    // The level sent is the inverse of the label: 255 * 0.75 = 191.25, which
                    // rounds to 191.
                    LightModel.setLevel(
                        roomDeviceEntitys[clickIndex].hardwareId,
                        Math.round(0xff * 0.75).toInt(), true
                    )

                }

                override fun onCurtainP50Click() {
                    // 255 * 0.5 = 127.5, which rounds to 128.
                    LightModel.setLevel(
                        roomDeviceEntitys[clickIndex].hardwareId,
                        Math.round(0xff * 0.5).toInt(), true
                    )
                }

                override fun onCurtainP75Click() {
                    // 255 * 0.25 = 63.75, which rounds to 64.
                    LightModel.setLevel(
                        roomDeviceEntitys[clickIndex].hardwareId,
                        Math.round(0xff * 0.25).toInt(), true
                    )


                }

                /**
                 * 关闭
                 */
                override fun onCurtainCloseClick() {

                    //窗帘关
                    onCurtainCloseClick(roomDeviceEntitys[clickIndex])
                }

                /**
                 * 暂停
                 */
                override fun onCurtainPauseClick() {
                    //窗帘 暂停
                    val cutainpause =byteArrayOf(0x79.toByte(), 0x01.toByte(),0x00)


                    // With a gateway online, the pause goes out as dp "105" with value "00", and
                    // the raw bytes are not used. If the node id is not in allDeviceByNodeID,
                    // nothing is sent at all.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                        //获取设备对象
                        if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(
                                LUtils.getNodeIdWithDeviceId(
                                    roomDeviceEntitys[clickIndex].did
                                )
                            ) != null
                        ) {
                            val deviceKaku =
                                NortazoManager.allDeviceByNodeID.get(
                                    LUtils.getNodeIdWithDeviceId(
                                        roomDeviceEntitys[clickIndex].did
                                    )
                                )
                            val mesh_type =
                                ProductKey.getInstance()
                                    .getProductKey(roomDeviceEntitys[clickIndex].hardwareName)

                            // The product key is looked up from the hardware name, so the entity's
                            // hardware name must match a known product.
                            val commandsByDps =
                                KxDevice.getCommandsByDps(mesh_type, "105", "00")

                            NortazoManager.getInstance(App.get().getApplicationContext())
                                .publishDpsByDevice(
                                    deviceKaku?.devId,
                                    commandsByDps,
                                    object : DeviceCallBack {
                                        // Success and error are both ignored. The UI does not roll
                                        // back if publishing fails.
                                        override fun onSuccess() {
                                        }

                                        override fun onError(code: String?, error: String?) {
                                        }
                                    }
                                )
                        }

                    } else {
                        //发送命令
                        DataModel.sendData(
                            roomDeviceEntitys[clickIndex].hardwareId,
                            cutainpause,
                            false
                        )
                    }


                }

                //窗帘开
                override fun onCurtainOpenClick() {
                    onCurtainOpenClick(roomDeviceEntitys[clickIndex])
                }

            })

    }


    fun showFanControlPopPop(view: View, fanControlItemBean: FanControlItemBean) {
        funControlDialog =
            FanControlPop(view.context, fanControlItemBean, true)
        funControlDialog!!.setFanControlSwitchListener(object :
            com.galnorex.mesh.view.bottompop.FanControlPop.FanControlSwitchListener {

            override fun onFanControlStartSetting() {

            }


            // Speed 1, 2 and 3 map to a fan level byte of 0, 1 and 2, with the fan switch byte set
            // to 1. Any other speed turns the fan off and keeps the last stored speed.
            override fun onFanSwitchSetting(speed: Int) {
                val roomDetailResponse: DeviceEntity = roomDeviceEntitys[clickIndex]
                var fanSwitch = 0
                var fanLevel = 0
                var lampSwitch = 0
                // The lamp keeps its current state; only the fan part of the packet changes.
                if (roomDetailResponse.isLampSwitch()) {
                    roomDetailResponse.setLampSwitch(true)
                    lampSwitch = 1
                } else {
                    roomDetailResponse.setLampSwitch(false)
                }
                // The sequence number is bumped before the packet is built, so every command
                // carries a new value. Only its low 8 bits are sent, so 257 goes out as 1.
                setSn(getSn() + 1)
                when (speed) {
                    1 -> {
                        roomDetailResponse.setFanSwitch(true)
                        roomDetailResponse.setFanLastSwitch(speed)
                        fanSwitch = 1
                    }
                    2 -> {
                        roomDetailResponse.setFanSwitch(true)
                        roomDetailResponse.setFanLastSwitch(speed)
                        fanSwitch = 1
                        fanLevel = 1
                    }
                    3 -> {
                        roomDetailResponse.setFanSwitch(true)
                        roomDetailResponse.setFanLastSwitch(speed)
                        fanSwitch = 1
                        fanLevel = 2
                    }
                    else -> roomDetailResponse.setFanSwitch(false)
                }
                fanControlItemBean.speedVlaue = speed
                // Seven bytes: three fixed bytes, then fan switch, fan level, lamp switch and
                // sequence. Speed 2 with the lamp on gives fan switch 1, level 1 and lamp 1.
                val bArray =byteArrayOf(
                    0x9C.toByte(),
                    0x05.toByte(), 0x01.toByte(), fanSwitch.toByte(), fanLevel.toByte(), lampSwitch.toByte(), getSn().toByte()
                )

                // The entity is saved before the command is sent, and initData() reloads the room
                // on the main thread after the save.
                addDispose(DeviceRepository.getInstance().update(roomDetailResponse)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity>())
                    .subscribe(Consumer { entity -> initData() }))
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                    //获取设备对象
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(
                            LUtils.getNodeIdWithDeviceId(
                                roomDeviceEntitys[clickIndex].did
                            )
                        ) != null
                    ) {
                        val deviceKaku =
                            NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(roomDeviceEntitys[clickIndex].did))
                        // The gateway path carries only the three state bytes, as a hex string
                        // under dp "104", without the fixed bytes or the sequence.
                        val hexString = BinaryUtils.bytesToHexString(
                            byteArrayOf(
                                fanSwitch.toByte(),
                                fanLevel.toByte(),
                                lampSwitch.toByte()
                            )
                        )

                        val commandsByDps = KxDevice.getCommandsByDps(
                            ProductKey.getInstance()
                                .getProductKey(roomDetailResponse.getHardwareName()),
                            "104",
                            hexString
                        )

                        NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(
                                deviceKaku?.devId,
                                commandsByDps,
                                object : DeviceCallBack {
                                    override fun onSuccess() {
                                    }

                                    override fun onError(code: String?, error: String?) {
                                    }
                                }
                            )
                    }

                } else {
                    //发送命令
                    DataModel.sendData(fanControlItemBean.hardwareId, bArray, false)
                }

            }

            override fun onLightSwitchSetting(isOn: Boolean) {
                val entity: DeviceEntity = roomDeviceEntitys[clickIndex]
                var fanSwitch = 0
                var fanLevel = 0
                var lampSwitch = 0
                // The pop passes the state from before the toggle, so the stored flag is its
                // inverse. The lamp is switched on when the new isOn is true.
                fanControlItemBean.isOn = !isOn
                if (!fanControlItemBean.isOn) {
                    entity.setLampSwitch(false)
                } else {
                    entity.setLampSwitch(true)
                    lampSwitch = 1
                }
                // The fan bytes are only filled in while the fan is marked on. Otherwise they stay
                // 0, and the packet leaves the fan off. A stored speed of 0 turns the fan flag
                // off.
                if (entity.isFanSwitch()) {
                    if (fanControlItemBean.speedVlaue == 0) {
                        fanSwitch = 0
                        fanLevel = 0
                        entity.setFanSwitch(false)
                    } else if (fanControlItemBean.speedVlaue == 1) {
                        fanSwitch = 1
                        fanLevel = 0
                        entity.setFanLastSwitch(fanControlItemBean.speedVlaue)
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        fanSwitch = 1
                        fanLevel = 1
                        entity.setFanLastSwitch(fanControlItemBean.speedVlaue)
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        fanSwitch = 1
                        fanLevel = 2
                        entity.setFanLastSwitch(fanControlItemBean.speedVlaue)
                    }
                }
                // This shares the sequence counter with speed changes, so the two kinds of command
                // never reuse a number until it wraps.
                setSn(getSn() + 1)
                val bArray =byteArrayOf(
                    0x9C.toByte(),
                    0x05.toByte(), 0x01.toByte(), fanSwitch.toByte(), fanLevel.toByte(), lampSwitch.toByte(), getSn().toByte()
                )

                addDispose(DeviceRepository.getInstance().update(entity)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity>())
                    .subscribe(Consumer { updated -> initData() }))


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                    //获取设备对象
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(
                            LUtils.getNodeIdWithDeviceId(
                                roomDeviceEntitys[clickIndex].did
                            )
                        ) != null
                    ) {
                        val deviceKaku =
                            NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(roomDeviceEntitys[clickIndex].did))
                        val hexString = BinaryUtils.bytesToHexString(
                            byteArrayOf(
                                fanSwitch.toByte(),
                                fanLevel.toByte(),
                                lampSwitch.toByte()
                            )
                        )
                        val mesh_type = ProductKey.getInstance()
                            .getProductKey(
                                entity.getHardwareName()
                            )
                        val commandsByDps = KxDevice.getCommandsByDps(
                            mesh_type,
                            "104",
                            hexString
                        )

                        NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(
                                deviceKaku?.devId,
                                commandsByDps,
                                object : DeviceCallBack {
                                    override fun onSuccess() {
                                    }

                                    override fun onError(code: String?, error: String?) {
                                    }
                                }
                            )
                    }

                } else {
                    //发送命令
                    DataModel.sendData(fanControlItemBean.hardwareId, bArray, false)
                }
            }

        })
        // Asks the device for its current state right after the listener is set.
        LightModel.getState(fanControlItemBean.hardwareId)
    }

}
