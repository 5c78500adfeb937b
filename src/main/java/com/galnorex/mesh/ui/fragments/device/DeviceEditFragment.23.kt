package com.galnorex.mesh.ui.fragments.device

import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.PowerModel
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.bottompop.CurtainPopWithProcessLogic
import com.galnorex.mesh.view.bottompop.DryContactPop
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    private var click6TapsDialog: ProgressTipDialog? = null
    private var currentDeviceIsAddTimer = false
    private var curtainBottomUiBean: CurtainBottomUiBean? = null
    var curtainPopWithProcessLogin: CurtainPopWithProcessLogic? = null
    private var isAllowDelete = false
    private var isPirEnable = false
    var deviceEditUiBean = DeviceEditUiBean()
    private lateinit var curtainAction: RemoteAction
    private val listH = ArrayList<Byte>()

    private var dryContactPop: DryContactPop? = null
    private var dryContactBottomUiBean: DryContactBottomUiBean? = null
    private val HANDLER_KEEP_GET_BATTERY_BALANCE = 0
    private var start_request: Disposable? = null
    private lateinit var handler: Handler

    private fun cancelTimeOut() {
        if (start_request != null) {
            if (!start_request!!.isDisposed) {
                start_request!!.dispose()
            }
        }
        handler.removeMessages(HANDLER_KEEP_GET_BATTERY_BALANCE)
    }

    /**
     * pir 使能切换
     */
    private fun pirEnableIvClick() {
        isPirEnable = !isPirEnable;
        showPirEnableBtn()

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            var kxDeviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)];
            if (null != kxDeviceBean) {

                var publishDps = KxDevice.getCommandsByDps(kxDeviceBean.productId, "105", isPirEnable)
                NortazoManager.getInstance(context).publishDpsByDevice(kxDeviceBean.devId, publishDps, PirEnableIvClickCallBack() as au.com.nortazo.www.device.usercallback.DeviceCallBack)

            }
        } else {
            if (isPirEnable) {
                DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, byteArrayOf(), false)
            } else {
                DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, byteArrayOf(), false)
            }
        }


    }
    /**
     * 获取干接点状态
     */
    fun getDryContactState() {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            var kxDeviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)];
            if (null != kxDeviceBean) {
                var publishDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEditUiBean?.deviceEntity?.hardwareName), "104", "")
                NortazoManager.getInstance(context).publishDpsByDevice(kxDeviceBean.devId, publishDps, GetDryContactStateCallBack() as au.com.nortazo.www.device.usercallback.DeviceCallBack)

            }
        }
    }
    /**
     * 干接点点击
     */
    private fun dryContactClick() {
        dryContactBottomUiBean = DryContactBottomUiBean()
        var deviceBean = deviceEditUiBean.deviceEntity

        dryContactBottomUiBean?.name = deviceBean.name
        var map = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEditUiBean.deviceEntity.icon)
        dryContactBottomUiBean?.imageResOn = map.onResId
        dryContactBottomUiBean?.currentState = deviceBean.dryType
        dryContactBottomUiBean?.currentIcon = deviceBean.icon
        dryContactBottomUiBean?.modelId = deviceBean.hardwareId


        dryContactPop = DryContactPop(activity, dryContactBottomUiBean)
        if (deviceBean.power == 0) {
            dryContactPop?.showCurrentState(false)
        } else
            dryContactPop?.showCurrentState(true)
        dryContactPop?.isAddTimer(currentDeviceIsAddTimer)
        getDryContactState()
        dryContactPop?.setEditEnabled(false)
        dryContactPop?.setListener(object : DryContactPop.Listener {
            override fun onDryStartSetting() {

            }

            override fun onPowerClick(isOn: Boolean) {


                dryContactBottomUiBean?.let { it ->

                    var isOn = if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        it.currentState != 0 || it.isPowerOn
                    } else {
                        if (it.currentState == 0) {
                            if (it.isPowerOn) {
                                PowerModel.setState(deviceBean.hardwareId, PowerState.ON, false)
                            } else {
                                PowerModel.setState(deviceBean.hardwareId, PowerState.OFF, false)
                            }
                        } else {
                            PowerModel.setState(deviceBean.hardwareId, PowerState.ON, false)
                        }
                        return
                    }


                    var kxDeviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceBean.did)];
                    if (null != kxDeviceBean) {
                        if (NortazoManager.isHaveGateway) {

                            var publishDps = KxDevice.getCommandsByDps(kxDeviceBean.productId, "1", isOn)
                            NortazoManager.getInstance(context).publishDpsByDevice(kxDeviceBean.devId, publishDps, DryContactPowerCallBack() as au.com.nortazo.www.device.usercallback.DeviceCallBack)

                        }
                    }


                }


            }

            override fun onConfirmClick(itemData: DryContactBottomUiBean) {

                dryContactBottomUiBean?.let { it ->

                    if (currentDeviceIsAddTimer) {
                        configDryContactTypePop()
                    } else {
                        if (!StringUtils.isEmpty(it.currentIcon)) {
                            deviceBean.icon = it.currentIcon
                            val deviceUiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceBean.icon)
                            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceIconSelectTv).text = deviceUiMapWithEmptyCheck.selectedNameStr
                            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(deviceUiMapWithEmptyCheck.onResId)
                        }

                        //发送控制指令
                        val data = byteArrayOf(0xEA.toByte(), 0x72.toByte(), it.currentState.toByte())
                        DataModel.sendData(deviceBean.hardwareId, data, false)

                        DeviceRepository.getInstance().update(deviceBean)
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                    }

                    deviceBean.dryType = it.currentState
                    if (!StringUtils.isEmpty(it.currentIcon)) {
                        deviceBean.icon = it.currentIcon
                        val deviceUiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceBean.icon)
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceIconSelectTv).text = deviceUiMapWithEmptyCheck.selectedNameStr
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(deviceUiMapWithEmptyCheck.onResId)
                    }
                    DeviceRepository.getInstance().update(deviceBean)
                            .subscribeOn(Schedulers.io())
                            .subscribe()

                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                        showLoadingProgressDialog()
                        var kxDeviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceBean.did)];
                        if (null != kxDeviceBean) {
                            var s1 = String.format("", it.currentState).toUpperCase()
                            var publishDps = KxDevice.getCommandsByDps(kxDeviceBean.productId, "105", s1)
                            NortazoManager.getInstance(context).publishDpsByDevice(kxDeviceBean.devId, publishDps, DryContactConfirmCallBack(deviceBean) as au.com.nortazo.www.device.usercallback.DeviceCallBack)

                        } else {
                            dismissProgressDialog()
                        }
                        return
                    } else {
                        dismissProgressDialog()
                        val data = byteArrayOf(0xEA.toByte(), 0x72.toByte(), it.currentState.toByte())
                        DataModel.sendData(deviceBean.hardwareId, data, false)
                    }


                }


            }
        })
    }
    /**
     * 窗帘 步进
     */
    fun onCurtainStep() {
        val data = byteArrayOf()
        DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, data, true)
        curtainAction
                .startTimeOut(deviceEditUiBean.deviceEntity, data)
    }


    private fun curtainRootClick() {
        curtainBottomUiBean = CurtainBottomUiBean()
        val uiBean = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEditUiBean.deviceEntity.icon)
        curtainBottomUiBean?.imageResOn = uiBean.onResId
        curtainBottomUiBean?.name = deviceEditUiBean.deviceEntity.name
        curtainBottomUiBean?.isPauseCanClick = true
        curtainBottomUiBean?.modelId = deviceEditUiBean.deviceEntity.hardwareId
        curtainBottomUiBean?.deviceEntity = deviceEditUiBean.deviceEntity
        isAllowDelete = true
        this.curtainPopWithProcessLogin = CurtainPopWithProcessLogic(context, curtainBottomUiBean, true)
    }

    private fun showCurtainCalibrationDesDialog() {
        val confirmDialog = ConfirmDialog(context)
        confirmDialog.show()
        confirmDialog.setConfirmTitle(R.string.dialog_title_curtain_calibration_des)
        confirmDialog.setOk(R.string.dialog_action_continue)
        confirmDialog.setCancel(R.string.dialog_action_go_back)
        confirmDialog.setOkListener { onShowCurtainCalibrationDesConfirm(this@DeviceEditFragment) }
    }
    /**
     * 能耗监控
     */
    private fun energyUsage() {
        var findDeviceByDid = deviceEditUiBean.deviceEntity;
        mStartFragment(DeviceEnergyUsageFragment.newInstance(1, findDeviceByDid), "");
    }

    /**
     * 能耗告警
     */
    private fun energyAlert() {
        var findDeviceByDid = deviceEditUiBean.deviceEntity;
        mStartFragment(DeviceEnergyAlertFragment.newInstance(deviceEntity = findDeviceByDid), "");
    }

    companion object {

        private fun onShowCurtainCalibrationDesConfirm(fragment: DeviceEditFragment) {
            fragment.curtainRootClick()
        }

        private fun onStartTimeOut(fragment: DeviceEditFragment, msg: String) {
            if (fragment.listH.size > 0) {
                fragment.processMixValue(null);
            } else {
                fragment.click6TapsDialog?.dismiss();
                ToastUtils.showToast(R.string.get_battery_balance_fail)
                fragment.handler.removeMessages(fragment.HANDLER_KEEP_GET_BATTERY_BALANCE)
            }
        }
    }

}
