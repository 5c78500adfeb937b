package com.galnorex.mesh.ui.fragments.device

import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.Constants
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.DryContactResponse
import com.galnorex.mesh.bean.respose.EnergyAlertFuntionResponse
import com.galnorex.mesh.bean.respose.FanLightEnabledResponse
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.bottompop.DryContactPop
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Edit screen for one mesh device. Mesh callbacks can arrive off the main thread, so every view
 * change they make is posted with runOnUiThread.
 */
class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    var currentTime = 0
    private var disposable: Disposable? = null
    private var dryContactBottomUiBean: DryContactBottomUiBean? = null
    private var dryContactPop: DryContactPop? = null
    private var initDryType = 0
    private var initFanIsLamp = false
    internal var isClicked = false
    /**
     * Set once on the first matching UUID report, so deleteDevice runs at most once however often
     * the device keeps advertising.
     */
    private var isDeleted = false
    /**
     * Set as soon as the name dialog opens, even if no name is confirmed. It sends save() down the
     * branch that also pushes delay commands to the device.
     */
    private var isNeedSaveDbDelay = false
    /**
     * Time of the last save tap that got through. It drives the 500 ms guard in save().
     */
    internal var lastTime: Long = 0
    private var timeoutDisposable: Disposable? = null
    @JvmField
    val TAG: String = javaClass.simpleName
    @JvmField
    var deviceEditUiBean = DeviceEditUiBean()
    private var mHashExpected = Constants.INVALID_VALUE
    private var mMac = ""
    private var isAllowEnabled = false
    private var initDeviceName: String? = null

    /**
     * Does nothing while dryContactPop is null. toByte keeps only the low 8 bits of dryMode.
     */
    override fun dryTYRespose(dryContactResponse: DryContactResponse) {
        activity?.runOnUiThread {
            Log.e("干接点", "模式2：${dryContactBottomUiBean?.currentState}")
            dryContactPop?.updateCurrentMode(dryContactResponse.dryMode.toByte())
        }
    }

    override fun dryTYEnergyAlertFuntionResponse(response: EnergyAlertFuntionResponse) {
        // Only state 1 changes the view, and it only ever shows the energy alert row; other states
        // never hide it.
        if (response.state == 1) {
            activity?.runOnUiThread {
                requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.switchSocketEnergyAlertRoot).visibility = View.VISIBLE
            }
        }
    }

    override fun funControlTYResponse(event: FanLightEnabledResponse) {
        // The entity's lamp flag is always updated, but the icon follows only when isAllowEnabled
        // is set. When the lamp is disabled, its switch is forced off as well.
        if (event.lightEnabled == 1) {
            if (isAllowEnabled) {
                activity?.runOnUiThread {
                    requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_on)
                }
            }
            deviceEditUiBean.getDeviceEntity().setLampIsEnabled(true)
        } else {
            if (isAllowEnabled) {
                activity?.runOnUiThread {
                    requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_off)
                }
            }
            deviceEditUiBean.getDeviceEntity().setLampIsEnabled(false)
            deviceEditUiBean.getDeviceEntity().setLampSwitch(false)
        }
        // The entity is written back on every response, even when the icon was left unchanged.
        val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.getDeviceEntity())
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                //保存成功
            }
        addDispose(disposable)
    }

    override fun onDeviceUUID(event: MeshResponseEvent) {
        val uuidHash = event.data.getInt("UUIDHASH31")
        val macFromUuid: ParcelUuid? = event.data.getParcelable("UUID")
        val mac = getMacByUuid(macFromUuid.toString())
        Log.e("onDeviceUUID", "uuidHash:$uuidHash mHashExpected:$mHashExpected   mac:$mac   mMac:$mMac")
        // Either a case-insensitive MAC match or a matching UUID hash is enough to trigger
        // deletion.
        if (mac.toUpperCase() == mMac.toUpperCase() || uuidHash == mHashExpected) {
            if (!isDeleted) {
                isDeleted = true
                deleteDevice()
            }
        }
    }

    fun closeTimeout() {
        // Does nothing when no timer exists or it has already been disposed, so repeated calls are
        // harmless.
        if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed) {
            timeoutDisposable!!.dispose()
        }
    }

    fun showNameDialog() {
        isNeedSaveDbDelay = true
        val dialog = EditTextDialog(activity)
        dialog.show()
        dialog.setOkListener { name ->
            if (StringUtils.isEmpty(name)) {
                ToastUtils.showToast(R.string.input_name_please)
            } else {
                val disposable = MipsRepository.getAllNames()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // The name is rejected if it already appears among all stored names; the
                        // check is an exact contains.
                        if (it.contains(name)) {
                            ToastUtils.showToast(R.string.name_already_exists)
                        } else {
                            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceNameTv).text = name
                            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.iconDeviceNameTv).text = name
                            deviceEditUiBean.getDeviceEntity().setName(name)
                        }
                    }
                addDispose(disposable)
            }
        }
    }

    fun leftClick() {
        // The keyboard is hidden before pop so it is not left over the previous screen.
        ScreenUtils.hideKeybroad(activity, requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv))
        pop()
    }

    fun save() {

        // Missing network blocks saving only when a gateway is configured; without a gateway the
        // save goes ahead offline.
        if (!Utils.netWorkCheck(App.get().applicationContext) && NortazoManager.gatewayBean != null) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        Log.e(TAG, "点击了SAVE")
        ScreenUtils.hideKeybroad(activity, requireView().findViewById<TextView?>(com.calterex.csrmeshdemo2.R.id.rightTv))
        // MultiView devices skip the 500 ms guard and everything below.
        if (ProductType.MULTIVIEW == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
            clickMultiViewSave()
            return
        }
        // Taps within 500 ms of the last accepted tap are dropped. For example, taps at 0, 300 and
        // 600 ms: 300 is dropped, 600 is accepted.
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        processPanguPropertyCauseOtherChanged()
        // Without a pending name edit, the entity is saved and the screen pops only after the
        // write completes. With one, delay commands are sent first and then the cloud or gateway
        // step below runs.
        if (isNeedSaveDbDelay) {
            if (deviceEditUiBean.getDeviceEntity() != null) {
                val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.getDeviceEntity())
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                        //保存成功
                        Log.e(TAG, "SAVE 莫名其妙保存一次")
                        if (!GlobalBean.offLineMode) {
                            PropertyUploadManager().startUpload(it)
                        }
                    }
                addDispose(disposable)
                //  <editor-fold desc="发指令的地方">
                val bean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid()))
                if (bean != null && NortazoManager.isHaveGateway && !GlobalBean.offLineMode) {
                    if (ProductType.PPT == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                        // toByte keeps only the low 8 bits of each delay, so 300 is sent as 44.
                        // The first byte pairs 2 with the left delay and 1 with the right delay.
                        var s = BinaryUtils.bytesToHexString(byteArrayOf(2, deviceEditUiBean.getDeviceEntity().getPowerpointLeftDelayTime().toByte()))
                        var commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "103", s)
                        NortazoManager.getInstance(context).publishDpsByDevice(bean.getDevId(), commandsByDps, SaveCallback2())
                        // Each send is followed by a 300 ms pause so consecutive commands are
                        // spaced apart. PPT waits 600 ms in total.
                        SystemClock.sleep(300);

                        s = BinaryUtils.bytesToHexString(byteArrayOf(1, deviceEditUiBean.getDeviceEntity().getPowerpointRightDelayTime().toByte()))
                        commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "103", s)
                        NortazoManager.getInstance(context).publishDpsByDevice(bean.getDevId(), commandsByDps, SaveCallback2())
                        SystemClock.sleep(300);

                    } else if (ProductType.FAN == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                        // FAN sends one gateway command with leading byte 3 carrying the normal
                        // delay.
                        val s = BinaryUtils.bytesToHexString(byteArrayOf(3, deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte()))
                        val commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "103", s)
                        NortazoManager.getInstance(context).publishDpsByDevice(bean.getDevId(), commandsByDps, SaveCallback2())
                        SystemClock.sleep(300);

                    } else {
                        // Hardware on the power-state blacklist gets no delay command on either
                        // path.
                        if (!DeviceBlackList.getPowerStateBlackList(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                            val s = BinaryUtils.bytesToHexString(byteArrayOf(deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte()))
                            val commandsByDps = KxDevice.getCommandsByDps(bean.getProductId(), "103", s)
                            NortazoManager.getInstance(context).publishDpsByDevice(bean.getDevId(), commandsByDps, SaveCallback2())
                            SystemClock.sleep(300);

                        }
                    }
                } else {
                    Log.e(TAG, "SAVE 进入发送指令")
                    if (ProductType.PPT == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                        // In these 10-byte frames the delay sits at index 6. Index 2 is 0x01 for
                        // the right delay and 0x02 for the left, and the right delay is sent
                        // first.
                        var data = byteArrayOf(
                            0x53.toByte(),
                            0x08.toByte(),
                            0x01.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            deviceEditUiBean.getDeviceEntity().getPowerpointRightDelayTime().toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                        SystemClock.sleep(300);

                        data = byteArrayOf(
                            0x53.toByte(),
                            0x08.toByte(),
                            0x02.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            deviceEditUiBean.getDeviceEntity().getPowerpointLeftDelayTime().toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                        SystemClock.sleep(300);

                    } else if (ProductType.FAN == ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                        // FAN sends the same normal delay twice, once with index 2 set to 0x01 and
                        // once with 0x02.
                        var data = byteArrayOf(
                            0x53.toByte(),
                            0x08.toByte(),
                            0x01.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )

                        DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                        SystemClock.sleep(300);
                        data = byteArrayOf(
                            0x53.toByte(),
                            0x08.toByte(),
                            0x02.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                        SystemClock.sleep(300);

                    } else {
                        if (!DeviceBlackList.getPowerStateBlackList(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
                            // This 9-byte frame carries the delay at index 5.
                            val data = byteArrayOf(
                                0x89.toByte(),
                                0x07.toByte(),
                                0x00.toByte(),
                                0x00.toByte(),
                                0x00.toByte(),
                                deviceEditUiBean.getDeviceEntity().getNormalDelayTime().toByte(),
                                0x00.toByte(),
                                0x00.toByte(),
                                0x00.toByte()
                            )
                            DataModel.sendData(deviceEditUiBean.getDeviceEntity().getHardwareId(), data, false)
                            SystemClock.sleep(300);

                        }
                    }
                }
                //  </editor-fold>
            }
        } else {
            val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.getDeviceEntity())
                .compose(RxGenericHelper.subIoObMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Log.e(TAG, "SAVE isNeedSaveDbDelay 弹出")
                    pop()
                    if (!GlobalBean.offLineMode) {
                        PropertyUploadManager().startUpload(it)
                    }
                }
            addDispose(disposable)
            return
        }
        // With a mesh gateway online, a changed name is renamed through the gateway. Otherwise the
        // editable fields (name, icon, three delays) are stored through the repository.
        if (!GlobalBean.offLineMode && NortazoManager.sigMeshBean != null && NortazoManager.sigMeshBean.getMeshId() != null && deviceEditUiBean.getDeviceEntity() != null && deviceEditUiBean.getDeviceEntity().getName() != null && NortazoManager.allDeviceByNodeID != null) {
            //如果是mesh型的网关,需要调用接口，让网关处理
            if (NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid())) != null && !NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid()))?.getName().equals(deviceEditUiBean.getDeviceEntity().getName())) {
                //需要修改名字
                deviceRename(NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid()))?.devId, deviceEditUiBean.getDeviceEntity().getName())
            } else {
                //云端存储一次，保存需要保存的字段
                //需要修改其他字段
                val disposable = DeviceRepository.getInstance().saveDeviceEditNeedToSave(deviceEditUiBean.getDeviceEntity().getHardwareId(), deviceEditUiBean.getDeviceEntity().getName(), deviceEditUiBean.getDeviceEntity().getIcon(), deviceEditUiBean.getDeviceEntity().getPowerpointRightDelayTime(), deviceEditUiBean.getDeviceEntity().getPowerpointLeftDelayTime(), deviceEditUiBean.getDeviceEntity().getNormalDelayTime()).compose(RxGenericHelper.subIoObMain()).subscribe {
                }
                addDispose(disposable)
            }
            // In this branch the upload and pop happen only when the gateway map holds the device.
            if (NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEditUiBean.getDeviceEntity().getDid())) != null) {
                PropertyUploadManager().startUpload(deviceEditUiBean.getDeviceEntity())
                pop()
            }
        } else {
            // Offline or without a mesh gateway, the edited fields are saved and the screen pops
            // on the main thread once the save completes.
            val disposable = DeviceRepository.getInstance().saveDeviceEditNeedToSave(deviceEditUiBean.getDeviceEntity().getHardwareId(), deviceEditUiBean.getDeviceEntity().getName(), deviceEditUiBean.getDeviceEntity().getIcon(), deviceEditUiBean.getDeviceEntity().getPowerpointRightDelayTime(), deviceEditUiBean.getDeviceEntity().getPowerpointLeftDelayTime(), deviceEditUiBean.getDeviceEntity().getNormalDelayTime()).compose(RxGenericHelper.subIoObMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    //保存成功
                    Log.e(TAG, "SAVE 更新了ICON、名字延时，准备弹出吧")
                    pop()
                }
            addDispose(disposable)
        }

    }

    /**
     * PANGU devices never reach the query. For others it runs only when the name, lamp flag or dry
     * type differs from the value held when the screen was set up.
     */
    private fun processPanguPropertyCauseOtherChanged() {
        if (ProductType.PANGU != ProductType.getByName(deviceEditUiBean.getDeviceEntity().getHardwareName())) {
            if (deviceEditUiBean.getDeviceEntity().getName() != initDeviceName || deviceEditUiBean.getDeviceEntity().isLampIsEnabled() != initFanIsLamp || deviceEditUiBean.getDeviceEntity().getDryType() != initDryType) {
                val disposable = DeviceRepository.getInstance().getAllObservable()
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                    }
                addDispose(disposable)
            }
        }
    }
}
