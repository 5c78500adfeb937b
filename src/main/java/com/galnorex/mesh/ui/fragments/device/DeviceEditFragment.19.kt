package com.galnorex.mesh.ui.fragments.device

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.PowerModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.edit.device.BackLightEnableManager
import com.galnorex.mesh.managers.edit.device.SetCommonDeviceBackLightStatusManager
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationBackLightStatusListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.EditTextDialog
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.IResultCallback
import io.reactivex.disposables.Disposable

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    val TAG = javaClass.simpleName
    var deviceEditUiBean = DeviceEditUiBean()
    private var disposable: Disposable? = null
    private var isNeedSaveDbDelay = false
    private var lastTime: Long = 0
    private var isAllowEnabled: Boolean = false

    //消息计数器
    var sn: Int = 0
    private var NORMAL_DELAY = 3
    private val LEFT_DELAY = 2
    private val RIGHT_DELAY = 1
    private val Vertival_Socket_DELAY = 4

    /**
     * Removes the current device from the sub-device list of every PANGU device that holds it.
     * Each match saves the parent synchronously and starts a property upload.
     */
    private fun processPanguPropertyCauseOtherChanged() {
        DeviceRepository.getInstance().deviceList
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                for (deviceEntity in it) {
                    if (ProductType.PANGU == ProductType.getByName(deviceEntity.hardwareName)) {
                        val panguSubDevices: MutableList<PanguSubDeviceBean> =
                            deviceEntity.panguSubDevices
                        val iterator = panguSubDevices.iterator()
                        while (iterator.hasNext()) {
                            val panguSubDeviceBean: PanguSubDeviceBean = iterator.next()
                            if (panguSubDeviceBean.devId == deviceEditUiBean.deviceEntity.did) {
                                Log.e(TAG, "处理了Pangu属性")
                                // Removal goes through the iterator so the list can shrink while
                                // it is walked without a ConcurrentModificationException.
                                iterator.remove()
                                DeviceRepository.getInstance().createOrUpdateSync(deviceEntity)
                                PropertyUploadManager().startUpload(deviceEntity)
                            }
                        }
                    }
                }
            }
    }

    private fun deviceRename(mDevId: String, newName: String) {
        val device = TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.meshId)
        // If no mesh device instance is returned, neither the rename nor the local save happens.
        if (device != null) {
            // onError and onSuccess both save the same local fields, so the local save happens
            // whatever the cloud rename returns.
            device.renameMeshSubDev(mDevId, newName, object : IResultCallback {
                override fun onError(code: String, error: String) {
                    val deviceEntity: DeviceEntity = deviceEditUiBean.deviceEntity
                    addDispose(
                        DeviceRepository.getInstance().saveDeviceEditNeedToSave(
                            deviceEntity.hardwareId,
                            deviceEntity.name,
                            deviceEntity.icon,
                            deviceEntity.powerpointRightDelayTime,
                            deviceEntity.powerpointLeftDelayTime,
                            deviceEntity.normalDelayTime
                        ).compose(RxGenericHelper.subIoObMain()).subscribe {

                        }
                    )
                }

                override fun onSuccess() {
                    val deviceEntity: DeviceEntity = deviceEditUiBean.deviceEntity
                    addDispose(
                        DeviceRepository.getInstance().saveDeviceEditNeedToSave(
                            deviceEntity.hardwareId,
                            deviceEntity.name,
                            deviceEntity.icon,
                            deviceEntity.powerpointRightDelayTime,
                            deviceEntity.powerpointLeftDelayTime,
                            deviceEntity.normalDelayTime
                        ).compose(RxGenericHelper.subIoObMain()).subscribe {

                        }
                    )

                }
            })
        }
    }


    fun initRxbus() {
        addDispose(
            RxBus.get().toObservable(RxEvents.IconTypeSelect::class.java).subscribe {
                //选择的icon index
                val index: Int = it.index
                // The index from the event is used as given, so it must be within
                // device_select_type.
                val deviceIconNames = resources.getStringArray(R.array.device_select_type)
                val deviceUiMap =
                    DeviceUiMap.getDeviceUiMapBySelectedNameStr(deviceIconNames[index])
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceIconSelectTv).text =
                    deviceUiMap.selectedNameStr
                deviceEditUiBean.deviceEntity.icon = deviceUiMap.key
                view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv)
                    .setImageResource(deviceUiMap.onResId)
                // The chosen icon key is saved later through isNeedSaveDbDelay, not written to the
                // database here.
                isNeedSaveDbDelay = true
            })

    }


    fun selectIcon() {
        isNeedSaveDbDelay = true
        val frag = RxEvents.DeviceSelectTypeFrag()
        val deviceIconNames = resources.getStringArray(R.array.device_select_type)
        val currentIcon: String = DeviceUiMap.getDeviceUiMapWithEmptyCheck(
            deviceEditUiBean.deviceEntity.icon
        ).selectedNameStr
        // index stays -3 when the stored icon is not in device_select_type. If a name appears
        // twice, the last match wins.
        var index = -3
        for (i in deviceIconNames.indices) {
            if (deviceIconNames[i] == currentIcon) {
                index = i
            }
        }
        frag.iconIndex = index
        mStartFragment(
            DeviceEditSelectTypeFragment.newInstance(
                "fragment_type_device",
                frag.iconIndex
            ), "device icon select"
        )
    }

    fun lightSwitch() {
        if (deviceEditUiBean.isIspowerOn) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.switchIv)
                .setImageResource(R.drawable.switch_off)
        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.switchIv)
                .setImageResource(R.drawable.switch_on)
        }
        // The image above is chosen from the state before this flip. The command below is built
        // from the state after it.
        deviceEditUiBean.isIspowerOn = !deviceEditUiBean.isIspowerOn
        val state: PowerState =
            if (deviceEditUiBean.isIspowerOn) PowerState.ON else PowerState.OFF
        // With a cloud connection and a gateway, dp "1" goes through NortazoManager. If the node id
        // is not in allDeviceByNodeID, nothing is sent. Otherwise the mesh PowerModel is used,
        // with no acknowledgement requested.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                deviceEditUiBean.deviceEntity.did
            )]?.let {
                val data = KxDevice.getCommandsByDps(
                    it.productId,
                    "1",
                    deviceEditUiBean.isIspowerOn
                )
                NortazoManager.getInstance(context)
                    .publishDpsByDevice(it.devId, data, LightSwitchCallBack())
            }

        } else {
            PowerModel.setState(deviceEditUiBean.deviceEntity.hardwareId, state, false)
        }
    }

    fun funControlSwitch() {
        //防抖动
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        var battery1Status = 0
        var battery2Status = 0
        // isAllowEnabled is cleared on every accepted tap, before either branch runs.
        isAllowEnabled = false
        if (deviceEditUiBean.deviceEntity.isLampIsEnabled) {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                .setImageResource(R.drawable.switch_off)
            val data2: ByteArray = byteArrayOf(
                0x7b,
                0x02,
                0x01,
                0x01
            )

            //保持上次开关的选择

            if (deviceEditUiBean.deviceEntity.fanLastSwitch == 0) {
                battery1Status = 0
                battery2Status = 0
                deviceEditUiBean.deviceEntity.fanSwitch = false
            } else if (deviceEditUiBean.deviceEntity.fanLastSwitch == 1) {
                battery1Status = 1
                battery2Status = 0
                deviceEditUiBean.deviceEntity.fanSwitch = true
            } else if (deviceEditUiBean.deviceEntity.fanLastSwitch == 2) {
                battery1Status = 1
                battery2Status = 1
                deviceEditUiBean.deviceEntity.fanSwitch = true
            } else if (deviceEditUiBean.deviceEntity.fanLastSwitch == 3) {
                battery1Status = 1
                battery2Status = 2
                deviceEditUiBean.deviceEntity.fanSwitch = true
            } else {
                deviceEditUiBean.deviceEntity.fanSwitch = false
            }

            // The flag is flipped and saved before any command is sent, so the stored state
            // changes even if no device is reachable.
            deviceEditUiBean.deviceEntity.isLampIsEnabled =
                !deviceEditUiBean.deviceEntity.isLampIsEnabled
            addDispose(
                DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                    }
            )
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                    deviceEditUiBean.deviceEntity.did
                )]?.let {
                    val rgbWParams = byteArrayOf(
                        battery1Status.toByte(), battery2Status.toByte(), 0x00
                    )
                    val dps = BinaryUtils.bytesToHexString(rgbWParams)
                    val powercmd = KxDevice.getCommandsByDps(it.productId, "104", dps)
                    NortazoManager.getInstance(context)
                        .publishDpsByDevice(it.devId, powercmd, FunControlSwitchCallBack())
                }
                // The dp "108" command is published from a background thread 300 ms after the dp
                // "104" publish, so it always follows it. Exceptions in this thread are swallowed.
                object : Thread() {
                    override fun run() {
                        try {
                            SystemClock.sleep(300)
                            // The device is looked up again after the sleep. If it has left
                            // allDeviceByNodeID by then, nothing is sent.
                            NortazoManager.allDeviceByNodeID[
                                    LUtils.getNodeIdWithDeviceId(
                                        deviceEditUiBean.deviceEntity.did
                                    )]?.let {
                                val key =
                                    ProductKey.getInstance()
                                        .getProductKey(deviceEditUiBean.deviceEntity.hardwareName)
                                val data = KxDevice.getCommandsByDps(
                                    key,
                                    "108",
                                    "01"
                                )
                                NortazoManager.getInstance(context)
                                    .publishDpsByDevice(
                                        it.devId,
                                        data,
                                        FunControlSwitchRunCallBack()
                                    )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }.start()

            } else {
                // sn is pre-incremented, so the first frame carries 1. toByte keeps only the low 8
                // bits, so sn 128 goes out as -128 and sn 256 as 0.
                val params = byteArrayOf(
                    0x9c.toByte(), 0x05, 0x1,
                    battery1Status.toByte(), battery2Status.toByte(), 0x00,
                    (++sn).toByte()
                )
                DataModel.sendData(
                    deviceEditUiBean.deviceEntity.hardwareId,
                    params,
                    false
                )
                // This blocks the calling thread for 300 ms, and the worker then waits another 400
                // ms. data2 therefore reaches the mesh about 700 ms after params.
                SystemClock.sleep(300)
                object : Thread() {
                    override fun run() {
                        try {
                            sleep(400)
                            DataModel.sendData(
                                deviceEditUiBean.deviceEntity.hardwareId,
                                data2,
                                false
                            )
                        } catch (e: Exception) {

                        }
                    }
                }.start()

            }

        } else {
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                .setImageResource(R.drawable.switch_on)
            deviceEditUiBean.deviceEntity.isLampIsEnabled =
                !deviceEditUiBean.deviceEntity.isLampIsEnabled
            addDispose(
                DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                    }
            )
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                    deviceEditUiBean.deviceEntity.did
                )]?.let {
                    if (NortazoManager.isHaveGateway) {
                        val data = KxDevice.getCommandsByDps(
                            ProductKey.getInstance().getProductKey(deviceEditUiBean.deviceEntity.hardwareName),
                            "108",
                            "03"
                        )
                        NortazoManager.getInstance(context).publishDpsByDevice(
                            it.devId,
                            data,
                            FunControlSwitchOffCallBack()
                        )
                    }
                }
            } else {
                // The off path over the mesh sends only this frame, with no status bytes and no
                // sn.
                val data2 = byteArrayOf(
                    0x7b,
                    0x02,
                    0x01,
                    0x03
                )
                DataModel.sendData(
                    deviceEditUiBean.deviceEntity.hardwareId,
                    data2,
                    false
                )
            }
        }
    }

    private fun clickBackLightEnableRoot() {
        val productTyep = ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)
        showLoadingProgressDialog()
        if (ProductType.SLIMRELAY == productTyep) {
            // A leftBackLight of 1 counts as enabled. The manager is asked for the opposite, and
            // the icon is set from the state before the change.
            val isEnableInit = deviceEditUiBean.deviceEntity.leftBackLight == 1
            BackLightEnableManager().startConfigVertical(
                deviceEditUiBean.deviceEntity, !isEnableInit,
                object : OperationListener {
                    override fun onSuccess() {
                        dismissProgressDialog()
                        if (isEnableInit) {
                            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)
                                .setImageResource(R.drawable.switch_off)
                        } else {
                            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)
                                .setImageResource(R.drawable.switch_on)
                        }
                    }

                    override fun onFail(code: String, msg: String) {
                        dismissProgressDialog()
                        AlertTipDialog.getInstance().show(context, msg)
                    }
                }
            )
        } else if (ProductType.SWITCH == productTyep || ProductType.SLIDIMMER == productTyep) {
            // Only SLIMRELAY, SWITCH and SLIDIMMER are handled. For other types the progress
            // dialog shown above is never dismissed here.
            SetCommonDeviceBackLightStatusManager().startSet(
                deviceEditUiBean.deviceEntity,
                !deviceEditUiBean.deviceEntity.isBackLightEnabled,
                object : OperationBackLightStatusListener {
                    // The result may arrive off the main thread, so every view change is posted to
                    // the UI thread.
                    override fun onSuccess(state: Int, isEnable: Boolean) {
                        Log.e(TAG, "设置背光灯成功")
                        activity?.runOnUiThread {
                            dismissProgressDialog()
                            view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.backLightRoot)
                                .visibility = View.VISIBLE
                            if (isEnable) view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)
                                .setImageResource(R.drawable.switch_on) else view!!.findViewById<ImageView>(
                                com.calterex.csrmeshdemo2.R.id.backLightIv
                            ).setImageResource(
                                R.drawable.switch_off
                            )
                        }
                    }

                    override fun onFail(code: String, msg: String) {
                        dismissProgressDialog()
                        AlertTipDialog.getInstance().show(context, msg)
                        Log.e(TAG, "设置背光灯失败：" + msg)
                    }

                }
            )
        }
    }

    fun normalClick(delayMode: Int) {
        // The save flag is set as soon as the dialog opens, even if no valid value is ever
        // confirmed.
        isNeedSaveDbDelay = true
        val editTextDialog = EditTextDialog(activity as Context)
        editTextDialog.show()
        editTextDialog.setNameTv(R.string.delay_turn_off)
        editTextDialog.setNumberTextType(true)
        editTextDialog.setOkListener {
            try {
                val delay = Integer.valueOf(it)
                // Only whole minutes from 1 to 59 are accepted. Non-numeric input throws in
                // Integer.valueOf and is caught, showing the same error toast.
                if (1 <= delay && delay < 60) {
                    // delayMode must be one of 3, 2, 1 or 4. Any other value passes the range
                    // check but stores nothing.
                    if (delayMode == NORMAL_DELAY) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.normalDelayTv).text =
                            delay.toString() + " " + getString(R.string.mins)
                        deviceEditUiBean.deviceEntity.normalDelayTime = delay
                    } else if (delayMode == LEFT_DELAY) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socket1DelayTv).text =
                            delay.toString() + " " + getString(R.string.mins)
                        deviceEditUiBean.deviceEntity.powerpointLeftDelayTime = delay
                    } else if (delayMode == RIGHT_DELAY) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socket2DelayTv).text =
                            delay.toString() + " " + getString(R.string.mins)
                        deviceEditUiBean.deviceEntity.powerpointRightDelayTime = delay
                    } else if (delayMode == Vertival_Socket_DELAY) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.verticalSocketDelayTv).text =
                            delay.toString() + " " + getString(R.string.mins)
                        deviceEditUiBean.deviceEntity.powerpointRightDelayTime = delay
                    }
                } else {
                    ToastUtils.showToast(R.string.delay_text_error)
                }
            } catch (e: Exception) {
                ToastUtils.showToast(R.string.delay_text_error)
            }
        }

    }

}
