package com.galnorex.mesh.ui.fragments.device

import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice
import au.com.nortazo.www.util.NortazoDataUtil
import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.LightModel
import com.calterex.csrmeshdemo2.api.PowerModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.bootompop.DayLightSensorConfigBottomUiBean
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.roomdb.bean.MulBindType
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.bottompop.DaylightSensorConfigBottomPop
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    val TAG = javaClass.simpleName

    var deviceEditUiBean = DeviceEditUiBean()

    private var NORMAL_DELAY = 0
    private val LEFT_DELAY = 0
    private val RIGHT_DELAY = 0

    private val Vertival_Socket_DELAY = 0

    private var disposable: Disposable? = null

    private lateinit var dayLightSensorConfigBottomUiBean: DayLightSensorConfigBottomUiBean


    fun VertivalSocketDelayClick() {
        normalClick(Vertival_Socket_DELAY)
    }

    fun verticalSocketLockClick() {
        // A lock can only be toggled while the socket is off; this handler checks the left power
        // flag and flips the left lock flag.
        if (deviceEditUiBean.deviceEntity.isPowerpointLeftPowerOnOff) {
            ToastUtils.showToast(R.string.close_socket_please)
            return
        }
        deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff = !deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff
        var `val` = 0
        if (deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv).setImageResource(R.drawable.switch_on)
            `val` = 1
        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv).setImageResource(R.drawable.switch_off)
            `val` = 0
        }
        // Byte 3 carries the new lock state, 1 for locked and 0 for unlocked; the remaining bytes
        // are zero padding to ten bytes.
        val bs = byteArrayOf(0xEA.toByte(), 'A'.toByte(), 1.toByte(), `val`.toByte(), 0, 0, 0, 0, 0, 0)
        DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, bs, false)
        // The toggled lock state is persisted after the mesh send; the result is not checked, only
        // the subscription is kept for disposal.
        val disposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe {
                }
        addDispose(disposable)
    }

    fun delayRootClick() {
        normalClick(NORMAL_DELAY)
    }

    fun socket2DelayClick() {
        normalClick(RIGHT_DELAY)
    }

    fun socket1DelayClick() {
        normalClick(LEFT_DELAY)
    }

    /**
     * The visibility of the sub root decides the direction of the toggle, and the arrow icon is
     * switched to match it.
     */
    fun showOrHideSocket() {
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.verticalSocketSubRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.verticalSocketSubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.verticalSocketSubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketArrowIv).setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
        }
    }

    fun socket1LockClick() {
        if (deviceEditUiBean.deviceEntity.isPowerpointLeftPowerOnOff) {
            ToastUtils.showToast(R.string.close_socket_please)
            return
        }
        deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff = !deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff
        var `val` = 0
        if (deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv).setImageResource(R.drawable.switch_on)
            `val` = 1
        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv).setImageResource(R.drawable.switch_off)
            `val` = 0
        }

        val disposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe {
                }
        addDispose(disposable)
        // When online with a gateway but no device is found for this node id, no lock command is
        // sent by either path, though the local state and database are already updated.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
            if (bean != null) {
                // The gateway payload is the channel byte then the lock value; this socket uses
                // channel 2, while socket2LockClick uses channel 1.
                val json = BinaryUtils.bytesToHexString(byteArrayOf(2.toByte(), `val`.toByte()))
                val map = KxDevice.getCommandsByDps(bean.productId, "104", json)
                NortazoManager.getInstance(context).publishDpsByDevice(bean.devId, map, object : DeviceCallBack {
                    override fun onError(error: String) {
                        ToastUtils.showToast(error)
                    }

                    override fun onSuccess() {
                    }
                })
            }
        } else {
            val bs = byteArrayOf(0xEA.toByte(), 'A'.toByte(), 2.toByte(), `val`.toByte(), 0, 0, 0, 0, 0, 0)
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, bs, false)
        }
    }

    fun socket2LockClick() {
        // Same rule as the left socket: the right lock cannot change while the right socket is
        // powered.
        if (deviceEditUiBean.deviceEntity.isPowerpointRightPowerOnOff) {
            ToastUtils.showToast(R.string.close_socket_please)
            return
        }
        deviceEditUiBean.deviceEntity.isPowerpointRightLockOnOff = !deviceEditUiBean.deviceEntity.isPowerpointRightLockOnOff
        var `val` = 0
        if (deviceEditUiBean.deviceEntity.isPowerpointRightLockOnOff) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv).setImageResource(R.drawable.switch_on)
            `val` = 1
        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv).setImageResource(R.drawable.switch_off)
            `val` = 0
        }
        val disposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe {
                }
        addDispose(disposable)

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
            if (bean != null) {
                val json = BinaryUtils.bytesToHexString(byteArrayOf(1.toByte(), `val`.toByte()))
                val map = KxDevice.getCommandsByDps(bean.productId, "104", json)
                NortazoManager.getInstance(context).publishDpsByDevice(bean.devId, map, object : DeviceCallBack {
                    override fun onError(error: String) {
                        ToastUtils.showToast(error)
                    }

                    override fun onSuccess() {
                    }
                })
            }
        } else {
            val bs = byteArrayOf(0xEA.toByte(), 'A'.toByte(), 1.toByte(), `val`.toByte(), 0, 0, 0, 0, 0, 0)
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, bs, false)
        }
    }

    fun socket1NameClick() {
        val dialog = EditTextDialog(activity)
        dialog.show()
        dialog.setOkListener { s ->
            deviceEditUiBean.deviceEntity.powerpointLeftName = s
            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socketLeftTv).text = s
        }
    }

    fun socket2NameClick() {
        val dialog = EditTextDialog(activity)
        dialog.show()
        dialog.setOkListener { s ->
            deviceEditUiBean.deviceEntity.powerpointRightName = s
            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socketRightTv).text = s
        }
    }

    private fun showEnableBleDialog() {
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            val dialog = RequestEnableBleDialog()
            dialog.show(context)
        }
    }

    fun datlightConfigClick() {
        // Without Bluetooth nothing else runs; the enable dialog is shown and the pop is never
        // opened.
        if (!BleMeshManager.getInstance().isBleEnabled()) {
            val dialog = RequestEnableBleDialog()
            dialog.show(context)
            return
        }
        //设为完全关, 再从云端读数据， 用云端的 相当于最新的
        if (deviceEditUiBean.deviceEntity.power != 0) {
            PowerModel.setState(deviceEditUiBean.deviceEntity.hardwareId, PowerState.OFF, false)
        }
        // The cloud reading replaces the stored level before the pop is built, so the pop opens on
        // the gateway's latest value when one exists.
        if (NortazoManager.isHaveGateway) {
            val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
            if (bean != null) {
                val localNavData = NortazoDataUtil.getInstance().mapAllResult.get(bean.nodeId)
                if (localNavData != null) {
                    val value = localNavData["104"]
                    if (value != null) {
                        val hex = value.toString()
                        // Only values longer than one byte's worth of hex are parsed, so a short
                        // or single-byte reading leaves the stored daylightSensorLevel unchanged.
                        if (hex.length > 2) {
                            val bytes = BinaryUtils.hexStringToBytes(hex)
                            bytes?.let {
                                // The level is the second byte of the hex stored for dps "104",
                                // masked to stay unsigned; a byte of -56 (0xC8) becomes 200 rather
                                // than -56.
                                val dayLightValue = bytes[1].toInt().and(0xff)

                                (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).daylightSensorLevel = dayLightValue
                            }
                        }
                    }
                }
            }
        }


        dayLightSensorConfigBottomUiBean = DayLightSensorConfigBottomUiBean()
        // The pop and onDayLightSensorSb share this bean, so the slider level is read back from
        // realValue rather than from the callback argument.
        dayLightSensorConfigBottomUiBean.realValue = (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).daylightSensorLevel
        val context = view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.daylightConfigRoot).context
        val pop = DaylightSensorConfigBottomPop(context, dayLightSensorConfigBottomUiBean)
        // Closing the pop restores full window alpha and, if the entity still records power as on,
        // turns the light back on, undoing the switch-off done when the pop opened.
        pop.setOnDismissListener {
            val attributes = activity!!.window.attributes
            attributes.alpha = 1f
            activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            activity!!.window.attributes = attributes
            if (deviceEditUiBean.deviceEntity.power != 0) {

                // Power-on goes through the gateway only when online with a gateway; the earlier
                // switch-off always went over the mesh with PowerModel.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
                    if (bean != null) {
                        val map = KxDevice.getCommandsByDps(bean.productId, "1", true)
                        NortazoManager.getInstance(this@DeviceEditFragment.context).publishDpsByDevice(bean.devId, map, object : DeviceCallBack {
                            override fun onError(error: String) {
                                ToastUtils.showToast(error)

                            }

                            override fun onSuccess() {

                            }
                        })
                    }
                } else {
                    PowerModel.setState(deviceEditUiBean.deviceEntity.hardwareId, PowerState.ON, false)
                }
            }

        }
        pop.setDayLightSensorConfigBottomListener(object : DaylightSensorConfigBottomPop.DayLightSensorConfigBottomListener {
            override fun onDayLightSensorLeftListener() {
            }

            // Window dimming is restored before the start command is sent, so the screen is no
            // longer faded while the sensor is configured.
            override fun onDayLightSensorConfigStartSetting() {
                val attributes = activity?.window?.attributes
                attributes?.let {
                    attributes.alpha = 1f
                }

                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                activity?.window?.attributes = attributes


                // Frame layout is four fixed bytes then dst_address little-endian; for address
                // 0x1234 the last two bytes are 0x34, 0x12.
                val bs = byteArrayOf(0x76.toByte(), 0x04.toByte(), 0.toByte(), 0x01, (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address.and(0xFF).toByte(), (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address.shr(8).and(0xFF).toByte())
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
                    if (bean != null) {
                        // The gateway path sends only bytes 3 to 5 of the mesh frame, e.g.
                        // "013412" for address 0x1234; the first three bytes go only over the
                        // direct mesh path.
                        val map = KxDevice.getCommandsByDps(bean.productId, "105", BinaryUtils.bytesToHexString(byteArrayOf(bs[3], bs[4], bs[5])))
                        NortazoManager.getInstance(this@DeviceEditFragment.context).publishDpsByDevice(bean.devId, map, object : DeviceCallBack {
                            override fun onError(error: String) {
                                ToastUtils.showToast(error)
                            }

                            override fun onSuccess() {
                            }
                        })
                    }
                } else {
                    DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, bs, false)
                }
            }

            override fun onDayLightSensorSb(realValue: Int) {
                // The send runs on an io thread and the subscription is handed to addDispose like
                // the other subscriptions in this fragment.
                var disposable = Observable.just("sub thread").subscribeOn(Schedulers.io()).subscribe {
                    // The level comes from the bottom bean, a level of 0 is sent as 1
                    var realValue = dayLightSensorConfigBottomUiBean.realValue
                    if (realValue == 0) {
                        realValue = 1
                    }
                    // The payload is the destination address low byte first, then the level as two
                    // hex digits; address 0x1234 with level 50 gives "3412" + "32" = "341232".
                    val s = BinaryUtils.bytesToHexString(byteArrayOf((deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address.and(0xFF).toByte(), (deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address.shr(8).and(0xff).toByte())).uppercase() + String.format("%02x", realValue).uppercase()
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did))
                        if (bean != null) {
                            val commandsByDps = KxDevice.getCommandsByDps(bean.productId, "104", s)
                            NortazoManager.getInstance(this@DeviceEditFragment.context).publishDpsByDevice(bean.devId, commandsByDps, object : DeviceCallBack {
                                override fun onError(error: String) {
                                    ToastUtils.showToast(error)

                                }

                                override fun onSuccess() {

                                }
                            })
                        }
                    } else {
                        LightModel.setLevel((deviceEditUiBean.deviceEntity.mulBindMsg[0] as MulBindType).dst_address, realValue, false)
                    }


                }

                addDispose(disposable)
            }
        })


    }

    fun getTimeRespose(event: MeshResponseEvent) {
        val idSrc = event.data.getInt("DeviceIdSrc")
        val byteArray = event.data.getByteArray("DatagramOctets")
        // Only responses from this device's hardwareId are considered, and only frames starting
        // with 0xA1 0x06 are logged.
        if (deviceEditUiBean.deviceEntity != null && idSrc == deviceEditUiBean.deviceEntity.hardwareId) {
            if (byteArray != null && byteArray[0] == 0xA1.toByte() && byteArray[1] == 0x06.toByte()) {
                Log.e(TAG, "收到的时间为： " + BinaryUtils.bytesToHexString(byteArray))
            }
        }
    }


}
