package com.galnorex.mesh.ui.fragments.device

import android.widget.LinearLayout
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.ItemRsibh5Bean
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.AddTimerResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.Rb02Response
import com.galnorex.mesh.bean.respose.RemoteKeyModeResponse
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.adapter.RsibhToggleAdapter
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.bottompop.TemperatureLockBottomPop
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    private val rsibh5InputTypeItemDatas: ArrayList<ItemRsibh5ToggleBean> = ArrayList()
    private val rsibh5InputTypeAdapter = RsibhToggleAdapter(rsibh5InputTypeItemDatas)
    private lateinit var temperatureLockNames: Array<String>
    private var disposable: Disposable? = null
    private var currentDeviceIsAddTimer = false
    var pirAction = RemoteAction()

    var deviceEditUiBean = DeviceEditUiBean()

    private lateinit var touchPanelControlUiBean: TouchPanelControlUiBean

    //温度补偿按钮点击事件
    fun temperatureClick() {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val deviceBean =
                NortazoManager.allDeviceByNodeID
                    .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
            if (deviceBean != null) {
                val bytes = BinaryUtils.bytesToHexString(byteArrayOf(0x01))
                val results: String =
                    KxDevice.getCommandsByDps(deviceBean.getProductId(), "107", bytes)
                NortazoManager.getInstance(context).publishDpsByDevice(
                    deviceBean.getDevId(),
                    results,
                    object : DeviceCallBack {
                        override fun onSuccess() {}
                        override fun onError(error: String) {
                            ToastUtils.showToast(error)
                        }
                    })
            }
        }
        val p = TemperatureLockBottomPop(
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.temperatureRoot).context,
            deviceEditUiBean.deviceEntity.temperatureLockNamePosition
        )
        p.setListener(object : TemperatureLockBottomPop.Listener {
            override fun onConfirm() {
                deviceEditUiBean.deviceEntity
                    .temperatureLockNamePosition = p.selctPosition
                updateTemperatureLockTv()
                addDispose(
                    DeviceRepository.getInstance().getById(deviceEditUiBean.deviceEntity.getHardwareId())
                        .subscribeOn(Schedulers.io())
                        .subscribe { deviceEntity ->
                            deviceEntity.temperatureLockNamePosition = p.selctPosition
                            DeviceRepository.getInstance().updateSync(deviceEntity)
                        }
                )
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    val deviceBean =
                        NortazoManager.allDeviceByNodeID
                            .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
                    if (deviceBean != null) {
                        val bytes = BinaryUtils.bytesToHexString(
                            byteArrayOf(
                                0x01,
                                0x02,
                                0x00,
                                p.selctPosition.toByte(),
                                0x00,
                                0x00,
                                0x00
                            )
                        )
                        val results: String =
                            KxDevice.getCommandsByDps(deviceBean.getProductId(), "106", bytes)
                        NortazoManager.getInstance(context).publishDpsByDevice(
                            deviceBean.getDevId(),
                            results,
                            object : DeviceCallBack {
                                override fun onSuccess() {}
                                override fun onError(error: String) {
                                    ToastUtils.showToast(error)
                                }
                            })
                    }
                } else {
                    val bytes1 = byteArrayOf()
                    DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), bytes1, false)
                }
            }

            override fun onClick(position: Int) {}
        })
    }

    //更新温度补偿ui
    fun updateTemperatureLockTv() {
        val bytes = byteArrayOf(0xEA.toByte(), 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)
        DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), bytes, false)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.temperatureLockTv).text =
            temperatureLockNames[deviceEditUiBean.deviceEntity
                .temperatureLockNamePosition]
    }

    fun rsibh5ToggleClick(item: ItemRsibh5ToggleBean) {
        //                Rsibh5_power_keys_set:发送给Rsibh5配置8个按键模式,(0:toggle  1:on/off)
        val bytes = ByteArray(10)
        bytes[0] = 0xEA.toByte()
        bytes[1] = 0x53
        var index = 2
        for (rsibh5InputTypeItemData in rsibh5InputTypeItemDatas) {
            if (rsibh5InputTypeItemData.isToggleMode) {
                bytes[index++] = 0
            } else {
                bytes[index++] = 1
            }
        }
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val deviceBean =
                NortazoManager.allDeviceByNodeID
                    .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
            if (deviceBean != null) {
                val s1 = BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        bytes[2],
                        bytes[3],
                        bytes[4],
                        bytes[5],
                        bytes[6],
                        bytes[7],
                        bytes[8],
                        bytes[9]
                    )
                )
                val results: String =
                    KxDevice.getCommandsByDps(deviceBean.getProductId(), "105", s1)
                NortazoManager.getInstance(activity).publishDpsByDevice(
                    deviceBean.getDevId(),
                    results,
                    object : DeviceCallBack {
                        override fun onSuccess() {}
                        override fun onError(error: String) {
                            ToastUtils.showToast(error)
                        }
                    })
            } else {
                ToastUtils.showToast(R.string.fail)
            }
        } else {
            DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), bytes, false)
        }
    }

    fun rsibh5AddTimerDisable(
        bindItem: ItemRsibh5Bean,
        position: Int
    ) {
        val bytes = byteArrayOf(
            0xB6.toByte(), 0x08, 0x01, (position + 1).toByte(),
            bindItem.mulBindType.hour.toByte(),
            bindItem.mulBindType.minute.toByte(), 0x00,
            bindItem.mulBindType.addTimerOnOff.toByte(), 0x00, 0x00
        )
        DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), bytes, false)
        bindItem.mulBindType.addTimerEnable = 0
        bindItem.mulBindType.isAlreadyAddTimer = false
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val deviceBean =
                NortazoManager.allDeviceByNodeID
                    .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
            if (deviceBean != null) {
                val bytes2 = BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        bytes[3],
                        bytes[4],
                        bytes[5],
                        bytes[6],
                        bytes[7],
                        bytes[8],
                        bytes[9]
                    )
                )
                val results: String =
                    KxDevice.getCommandsByDps(deviceBean.getProductId(), "104", bytes2)
                NortazoManager.getInstance(activity).publishDpsByDevice(
                    deviceBean.getDevId(),
                    results,
                    object : DeviceCallBack {
                        override fun onSuccess() {}
                        override fun onError(error: String) {
                            ToastUtils.showToast(error)
                        }
                    })
            } else {
                ToastUtils.showToast(R.string.fail)
            }
        } else {
            DeviceRepository.getInstance().addTimerDisable(deviceEditUiBean.deviceEntity.getHardwareId(), position)
        }
    }

    private fun remoteKeyModeResponse(remoteKeyModeResponse: RemoteKeyModeResponse) {
        val list = DeviceRepository.getInstance().allSynchronized
        for (deviceEntity in list) {
            if (remoteKeyModeResponse.deviceId == deviceEntity.hardwareId) {
                val muls = deviceEntity.mulBindMsg
                for (i in 0..4) {
                    if (muls != null && muls.size == 5) {
                        muls[i].isToggleMode = !remoteKeyModeResponse.isToggleModes[i]
                    }
                    if (rsibh5InputTypeAdapter != null && rsibh5InputTypeAdapter.getDatas() != null && rsibh5InputTypeAdapter.getDatas().size > 0) {
                        if (rsibh5InputTypeAdapter.getDatas().size > i) {
                            (rsibh5InputTypeAdapter.getDatas().get(i) as ItemRsibh5ToggleBean)
                                .isToggleMode = !remoteKeyModeResponse.isToggleModes[i]
                        }
                    }
                }
                if (activity != null) {
                    requireActivity().runOnUiThread { rsibh5InputTypeAdapter.notifyDataSetChanged() }
                }
            }
        }
    }

    fun findMeClick() {
        val dialog = ConfirmDialog(context)
        dialog.show()
        dialog.setConfirmTitle(R.string.find_me_tip)
        dialog.setOkListener {
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                val deviceBean =
                    NortazoManager.allDeviceByNodeID
                        .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
                if (deviceBean != null) {
                    val productType = ProductType.getByName(deviceEditUiBean.deviceEntity.getHardwareName())
                    val s: String
                    s =
                        if (ProductType.BWS1 == productType
                            || ProductType.BWS2 == productType
                            || ProductType.BWS3 == productType
                            || ProductType.BWS4 == productType
                            || ProductType.BWS6 == productType
                        ) {
                            "106"
                        } else {
                            "108"
                        }
                    val results: String = KxDevice.getCommandsByDps(deviceBean.getProductId(), s, "")
                    NortazoManager.getInstance(activity).publishDpsByDevice(
                        deviceBean.getDevId(),
                        results,
                        object : DeviceCallBack {
                            override fun onSuccess() {}
                            override fun onError(error: String) {
                                ToastUtils.showToast(error)
                            }
                        })
                } else {
                    DataModel.sendData(
                        deviceEditUiBean.deviceEntity.getHardwareId(),
                        byteArrayOf(),
                        false
                    )
                }
            } else {
                DataModel.sendData(
                    deviceEditUiBean.deviceEntity.getHardwareId(),
                    byteArrayOf(),
                    false
                )
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        val deviceBean =
            NortazoManager.allDeviceByNodeID
                .get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.getDid()))
        if (deviceBean != null) {
            val propertyUploadManager = PropertyUploadManager()
            propertyUploadManager.startUpload(deviceEditUiBean.deviceEntity)
        }
        pop()
        return true
    }

    var remoteAddTimerEnabled = false
    fun addTimerDisablePop(indexValue: Int) {
        val activity = activity
        if (activity == null) {
            return
        }
        val confirmDialog = ConfirmDialog(activity)
        confirmDialog.show()
        confirmDialog.setCancelable(false)
        confirmDialog.setConfirmTitle(getString(R.string.activation))
        confirmDialog.setCancelEnabled(true)
        confirmDialog.setCancel(getString(R.string.no))
        confirmDialog.setOk(getString(R.string.yes))

        confirmDialog.setOkListener {
            val bytes = byteArrayOf(
                0xB6.toByte(),
                0x08,
                0x01,
                indexValue.toByte(),
                touchPanelControlUiBean.addTimeSets[touchPanelControlUiBean.settingHole].hour.toByte(),
                touchPanelControlUiBean.addTimeSets[touchPanelControlUiBean.settingHole].minute.toByte(),
                0x00,
                touchPanelControlUiBean.addTimeSets[touchPanelControlUiBean.settingHole].addTimerOnOff.toByte(),
                0x00,
                0x00
            )
            DataModel.sendData(deviceEditUiBean.deviceEntity.getHardwareId(), bytes, false)
            linkToDevice(indexValue)
        }
        confirmDialog.setCancelListener { }
    }

    fun linkToDevice(indexValue: Int) {
        val addToSelectType = RxEvents.AddToSelectType("fragment_type_device")
        addToSelectType.addToSelectTypeContent = RxEvents.AddToSelectTypeContent()
        addToSelectType.addToSelectTypeContent.presentFlag =
            "fragment_add_to_select_type_device_rb02"
        addToSelectType.addToSelectTypeContent.entityIds = arrayListOf()
        addToSelectType.addToSelectTypeContent.holePosition = indexValue
        addToSelectType.addToSelectTypeContent.entityIds
            .add(deviceEditUiBean.deviceEntity.getDid())
        mStartFragment(
            AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent),
            "device rb02 linkto"
        )
    }

    fun dryIsBind() {
        currentDeviceIsAddTimer = false
        addDispose(
            DeviceRepository.getInstance().allObservable.subscribeOn(Schedulers.io())
                .doOnNext(Consumer { devices ->
                    for (deviceEntity in devices) {
                        if (ProductType.R5_BS_BH == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.RSIBH5 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS1 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS2 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS3 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS4 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.BWS6 == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.REMOTE == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT1RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT2RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT3RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT4RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KT6RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD1RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD2RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD3RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD4RSB == ProductType.getByName(deviceEntity.getHardwareName())
                            || ProductType.KD6RSB == ProductType.getByName(deviceEntity.getHardwareName())
                        ) {
                            if (deviceEntity.getMulBindMsg() != null) {
                                for (mulBindType in deviceEntity.getMulBindMsg()) {
                                    if (mulBindType != null && mulBindType.isAlreadyAddTimer) {
                                        if (Integer.valueOf(mulBindType.dst_address)
                                                .equals(deviceEditUiBean.deviceEntity.getHardwareId())
                                        ) {
                                            currentDeviceIsAddTimer = true
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { }
        )
    }

    fun configDryContactTypePop() {
        val activity = activity
        if (activity == null) {
            return
        }
        val confirmDialog = ConfirmDialog(activity)
        confirmDialog.show()
        confirmDialog.setCancelable(false)
        confirmDialog.setConfirmTitle(getString(R.string.configDryContact))
        confirmDialog.setCancelEnabled(false)
        confirmDialog.setOk(getString(R.string.yes))
        confirmDialog.setOkListener { }
    }

    fun processRemote(meshResponseEvent: MeshResponseEvent) {
        val response = EventResponse.parseEvent(meshResponseEvent)
        when (response) {
            is Rb02Response -> {
                rb02Response(response)
            }
            is AddTimerResponse -> {
                addTimerResponse(response)
            }
        }
    }

}
