/*
 * Handles taps on the right outlet of a vertical socket popup, for the device the fragment's
 * clickIndex points at. When the right lock is off, the outlet state in itemData is flipped, the
 * popup is redrawn, and the new state goes to the gateway as data point 107 or over the mesh; when
 * the lock is on, a toast is shown instead. The entity itself is not changed or saved here; it
 * changes only through the fragment's response handlers.
 */
package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.bottompop.VerticalSocketPop
import com.tuya.smart.sdk.bean.DeviceBean

/**
 * itemData is the same bean the fragment keeps in verticalSocketBottomUiBean, so reported states
 * and taps act on one object.
 */
class VerticalSocketListener(
    private val itemData: PowerpointBottomUiBean,
    private val fragment: RoomShowFragment
) : VerticalSocketPop.Listener {
    override fun onPowerpointRightPower() {
        if (!itemData.rightLockOn) {
            itemData.rightPowerOn = itemData.rightPowerOn.not()
            fragment.setVertivalScoketUpdateUi()
            val deviceEntity = fragment. roomDeviceEntitys[fragment.clickIndex]
            // 1 for on and 0 for off, read after the flip.
            val power: Byte = (if (itemData.rightPowerOn) 1 else 0).toByte()//00 off ,01 on
            // Same seven-byte layout that onT3DimmerPower builds, with channel 1, valid 1 and
            // level 0.
            val bytes = byteArrayOf(0x51.toByte(), 0x05, 0x01, 0x01, 0x01, power, 0x00)
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) { //Tuya方式
                if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID
                        .get(LUtils.getNodeIdWithDeviceId(deviceEntity.did)) != null
                ) {
                    val device: DeviceBean? =
                        NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did))
                    // The gateway value is the power byte followed by 02, so switching on sends
                    // 0102.
                    val allDps_Mode_Lock = BinaryUtils.bytesToHexString(byteArrayOf(power, 0x02))
                    val publishDps_ModeString: String = KxDevice.getCommandsByDps(
                        ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),
                        "107",
                        allDps_Mode_Lock
                    )
                    NortazoManager.getInstance(App.get().applicationContext)
                        .publishDpsByDevice(device?.getDevId(), publishDps_ModeString,
                            object : DeviceCallBack() {
                                override fun onError(error: String) {
                                    ToastUtils.showToast(error)
                                }

                                override fun onSuccess() {}
                            })
                }
            } else {
                DataModel.sendData(deviceEntity.hardwareId, bytes, false)
            }
        }else{
            ToastUtils.showToast(R.string.childlock_active)
        }
    }

    override fun onPowerpointStartSetting() {

    }

}
