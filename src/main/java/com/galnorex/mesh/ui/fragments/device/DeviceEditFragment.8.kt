package com.galnorex.mesh.ui.fragments.device

import android.content.res.Configuration
import android.os.Environment
import android.util.Log
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.MultiviewSettingBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.managers.edit.device.GetBleVersionManager
import com.galnorex.mesh.managers.edit.device.GetVersionManager
import com.galnorex.mesh.managers.enumeration.MeshState
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationGetBleVersionListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.firmwareupdate.GatewayOtaManager
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaError
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaTarget
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaUpdateManager
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaUpgradeListener
import com.galnorex.mesh.utils.firmwareupdate.gaia.NIU
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.DialogType
import com.galnorex.mesh.view.SimpleDialog
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import com.tuya.smart.android.device.bean.UpgradeInfoBean
import com.tuya.smart.sdk.api.IGetOtaInfoCallback

import kotlinx.coroutines.launch

import java.io.File

/**
 * Edit screen for one device. It listens as a MeshListener so a delete or firmware action can wait
 * until the BLE mesh is ready.
 */
class DeviceEditFragment : BaseImmersionFragment(),MeshListener {
    val TAG = this.javaClass.simpleName
    var deviceEditUiBean:DeviceEditUiBean = DeviceEditUiBean()

    /**
     * The mesh became ready while an action was pending. Close the waiting dialog and run that
     * action.
     */
    override fun onReady() {
        dismissProgressDialog()
        allLogicEntry()
    }

    /**
     * Runs whichever action the user last clicked, and delete is checked first. The watcher is
     * always removed afterwards, so each click is handled by one readiness callback at most.
     */
    private fun allLogicEntry(){
        if (isClickDelete){
            activity?.runOnUiThread {
                deleteConfirm(false)
            }
        }else if (isClickFMUpdate){
            activity?.runOnUiThread {
                processGatewayUpdateEntry()
            }
        }
        BleMeshManager.getInstance().removeWatcher(this)
    }

    /**
     * Handles each step of bringing up the firmware update channel that is not yet ready.
     */
    override fun onNotReady(meshState: MeshState, msg: String?) {
        println("固件更新通道准备中, meshState == $meshState")
        if (meshState === MeshState.StateBleNotEnable) {
            dismissProgressDialog()
            //弹出弹框让用户开启蓝牙
            BleMeshManager.getInstance().showRequestBleEnableDialog(context)
        } else if (meshState === MeshState.StateClickOkOpen) {//'点击了弹框去开启'
        } else if (meshState === MeshState.StateClickCancelOpen) {//点击了弹框取消开启
            leftClick()
        } else if (meshState === MeshState.StateMonitorTimeout) {
            println(TAG+ "BleMesh超时了")
            dismissProgressDialog()
            allLogicEntry()
        } else if (meshState === MeshState.StateBleEnabled) {
            println(TAG+ "BleMesh蓝牙打开了了")
            showLoadingProgressDialog()
        }
    }
    /**
     * Shared by clickDelete and clickFirmwareUpdate. A click on either within 300 ms of the last
     * accepted click is dropped.
     */
    private var lastTime: Long = 0
    /**
     * Keeps register and unregister calls on App.bus balanced, so repeated calls do nothing.
     */
    var flagIsRegister:Boolean = false
    fun registerAppBus(){
        if (!flagIsRegister){
            App.bus.register(this)
            flagIsRegister = true
        }
    }
    private fun unRegisterAppBus(){
        if (flagIsRegister){
            App.bus.unregister(this)
            flagIsRegister = false
        }
    }
    private var multiviewSettingBean:MultiviewSettingBean? = null

    var isClickDelete = false
    var isClickFMUpdate = false
    var isMultiViewConnect = false

    private fun clickDelete() {
        if (System.currentTimeMillis() - lastTime < 300) {
            return
        }
        lastTime = System.currentTimeMillis()
        isClickDelete = true
        isClickFMUpdate = false
        // The flags are set before the check, because the check may finish later through onReady.
        checkBleEnabled()
    }
    private fun checkBleEnabled(){
        // Deleting a gateway skips the Bluetooth and mesh checks entirely.
        if (isClickDelete && PopType.GATEWAY == PopType.getByName(deviceEditUiBean.deviceEntity?.hardwareName)){
            activity?.runOnUiThread {
                deleteConfirm(false)
            }
        }else{
            if (!BleMeshManager.getInstance().isBleEnable) {
                RequestEnableBleDialog().show(context)
                return
            }
            // If the mesh is already up, act now. Otherwise the monitor reports back through
            // onReady or onNotReady.
            if (BleMeshManager.getInstance().isAllReady){
                allLogicEntry()
            }else{
                showLoadingProgressDialog()
                activity?.runOnUiThread {
                    BleMeshManager.getInstance().startMonitor(activity, this@DeviceEditFragment)
                }
            }
        }
    }
    private lateinit var gatewayOtaManager: GatewayOtaManager
    private var bleDownloadUrl:String? = null
    private fun initDownloadPath(){
        val string = Environment.getExternalStorageDirectory().absolutePath + "/nortazo/ota/"
        val file = File(string)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    /**
     * Has an effect only for gateways, and only while the fragment is attached to an activity.
     */
    private fun keepScreenAwake(isAwake:Boolean){
        if (PopType.getByName(deviceEditUiBean.deviceEntity?.hardwareName) == PopType.GATEWAY && activity != null){
            if (isAwake) {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    private fun clickFirmwareUpdate() {
        if (System.currentTimeMillis() - lastTime < 300) {
            return
        }
        // lastTime is updated only after this check, so taps while Bluetooth is off are not
        // debounced.
        if (!BleMeshManager.getInstance().isBleEnable()) {
            RequestEnableBleDialog().show(context)
            return
        }
        lastTime = System.currentTimeMillis()
        isClickDelete = false
        // Non-gateway devices read their versions over the mesh. Gateways use the Wi-Fi path
        // followed by the BLE path.
        if (PopType.getByName(deviceEditUiBean.deviceEntity?.hardwareName) != PopType.GATEWAY){
            showLoadingProgressDialog()
            // Bus events are cut off while the version query runs, and the callback registers the
            // bus again.
            unRegisterAppBus()
            GetVersionManager()
                .startGet(
                    listOf(
                        deviceEditUiBean.deviceEntity
                    )
                ) {
                    registerAppBus()
                    dismissProgressDialog()
                    if (ProductType.PANGU == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)){
                        // An empty panguVersion means the query returned nothing, so the fail tip
                        // is shown.
                        if (deviceEditUiBean.deviceEntity.panguVersion.isNotEmpty()){
                            val dialog = ConfirmDialog(context)
                            dialog.show()
                            dialog.setCancelEnabled(false)
                            dialog.setOk(getString(R.string.done))
                            dialog.setTitleGravityStart()
                            dialog.setConfirmTitle(deviceEditUiBean.deviceEntity.panguVersion)
                        }else{
                            AlertTipDialog.getInstance().show(context,getString(R.string.fail))
                        }
                    }else{
                        // Shows the BLE version and the MCU version, with the MCU value formatted
                        // by LUtils.numToHex8.
                        AlertTipDialog
                            .getInstance()
                            .show(context,
                                getString(R.string.tv_edit_device_ble_version)+deviceEditUiBean.deviceEntity.bleSoftWareVersion +
                                        "\r\n"+getString(R.string.tv_edit_device_mcu_version)+LUtils.numToHex8(deviceEditUiBean.deviceEntity.mcuSoftWareVersion))
                    }
                }
        }else{
            requestGatewayWifiVersion()
        }
    }

    // 请求网关 wifi 版本
    private fun requestGatewayWifiVersion(){
        showLoadingProgressDialog()
        if (NortazoManager.gatewayBean != null){
            gatewayOtaManager
                .requestUpdateInfo(NortazoManager.gatewayBean.devId,object : IGetOtaInfoCallback{
                    override fun onSuccess(upgradeInfoBeans: List<UpgradeInfoBean>) {
                        // The shown version comes from gatewayOtaManager.currentVersion, not from
                        // upgradeInfoBeans.
                        requestGatewayBleVersion(getString(R.string.tv_edit_device_wifi_version)+gatewayOtaManager.currentVersion)
                    }

                    override fun onFailure(code: String, error: String) {
                        // On failure the error text takes the place of the version, and the BLE
                        // query still runs.
                        requestGatewayBleVersion(getString(R.string.tv_edit_device_wifi_version)+error)
                    }
                })
        }else{
            // With no gatewayBean, the Wi-Fi version is shown as "0".
            requestGatewayBleVersion(getString(R.string.tv_edit_device_wifi_version)+"0")
        }
    }

    // 网关蓝牙版本
    private fun requestGatewayBleVersion(wifiVersion:String){
        unRegisterAppBus()
        GetBleVersionManager().startGatewayVersion(object :OperationGetBleVersionListener{
            override fun onSuccess(version: Int) {
                registerAppBus()
                dismissProgressDialog()
                AlertTipDialog
                    .getInstance()
                    .show(context,
                        getString(R.string.tv_edit_device_ble_version)+version +
                                "\r\n"+wifiVersion)
            }

            override fun onFail(code: String?, msg: String?) {
                registerAppBus()
                dismissProgressDialog()
                AlertTipDialog
                    .getInstance()
                    .show(context,
                        getString(R.string.tv_edit_device_ble_version)+"0" +
                                "\r\n"+wifiVersion)
            }
        })
    }

    private fun handleBleUpgradeError(thiz: DeviceEditFragment,e:Throwable){
        e.printStackTrace()
        SimpleDialog.getInstance().dismiss()
        thiz.dismissProgressDialog()
        ToastUtils.showToast(thiz.getString(R.string.firmware_update_download_bin_error))
    }

    private fun handleBleDownload(thiz: DeviceEditFragment,downloadLocalPath:String){
        // bleDownloadUrl must be set before this is called. Only ".bin" URLs start a Gaia upgrade;
        // any other URL does nothing.
        if (bleDownloadUrl!!.endsWith(".bin")){
            clickGaiaUpgrade(downloadLocalPath)
        }
    }

    // 启动 Gaia 升级
    private fun clickGaiaUpgrade(path:String){
        Log.e("固件更新地址",path)
        // The mesh timer task is paused before the device link is handed to Gaia.
        BleMeshManager.getInstance().pauseTimerTask()
        AlertTipDialog.getInstance().dismiss()
        activity?.runOnUiThread {
            // Bus events are unregistered for the upgrade. In the code here, the bus is registered
            // again only when no device is found.
            unRegisterAppBus()
            if (getDevice() != null){
                GaiaUpdateManager.getInstance().start(
                    GaiaTarget().apply {
                        this.activity = this@DeviceEditFragment.activity
                        this.path = path
                        bluetoothDevice = getDevice()!!
                    },
                    object : GaiaUpgradeListener {
                        /**
                         * 连上业务服务
                         */
                        override fun onGaiaConnectService() {
                            // Listener callbacks post to lifecycleScope. UI work then runs on the
                            // main thread, and it is cancelled once the fragment is destroyed.
                            lifecycleScope.launch {
                                AlertTipDialog.getInstance().dismiss()
                                SimpleDialog.getInstance().dismiss()
                            }
                        }

                        /**
                         * 开始升级旧的设备
                         */
                        override fun onGaiaBegin(niu: NIU) {
                            lifecycleScope.launch {
                                AlertTipDialog.getInstance().dismiss()
                                SimpleDialog.getInstance().dismiss()
                            }
                        }

                        /**
                         * 设备正在升级中
                         */
                        override fun onGaiaPRO(p: Int) {
                            // p is handed unchanged to the progress dialog.
                            lifecycleScope.launch {
                                AlertTipDialog.getInstance().dismiss()
                                SimpleDialog.getInstance().updateProgress(p)
                            }
                        }

                        /**
                         * 设备更新成功
                         */
                        override fun onGaiaUpgradeSuccess() {
                            lifecycleScope.launch {
                                dismissProgressDialog()
                                AlertTipDialog.getInstance().dismiss()
                                SimpleDialog.getInstance().initType(DialogType.TYQD).show(activity)
                            }
                        }

                        /**
                         * 升级失败
                         */
                        override fun onGaiaUpgradeError(error: GaiaError) {
                            lifecycleScope.launch {
                                dismissProgressDialog()
                                AlertTipDialog.getInstance().dismiss()
                                ToastUtils.showToast(R.string.fail)
                            }
                        }
                    }
                )
            }else{
                SimpleDialog.getInstance().dismiss()
                registerAppBus()
                dismissProgressDialog()
                ToastUtils.showToast(R.string.firmware_update_blue_device_not_found)
            }
        }
    }

    /**
     * This callback runs only when the activity handles orientation changes itself instead of
     * being recreated. Only the bottom margin differs: 30dp in landscape and 80dp in portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏状态下的布局设置
            Log.e(TAG,"横屏")
            // The cast requires llBottomDeleteAndSave to sit inside a RelativeLayout. requireView
            // throws if the view is gone.
            val layoutParams =
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.llBottomDeleteAndSave).layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(
                LUtils.dipToPx(context, 30.0f),
                LUtils.dipToPx(context, 20.0f),
                LUtils.dipToPx(context, 30.0f),
                LUtils.dipToPx(context, 30.0f)
            )
            // Setting the params again requests a new layout, so the changed margins take effect.
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.llBottomDeleteAndSave).layoutParams = layoutParams
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏状态下的布局设置
            Log.e(TAG,"竖屏")
            val layoutParams =
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.llBottomDeleteAndSave).layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(
                LUtils.dipToPx(context, 30.0f),
                LUtils.dipToPx(context, 20.0f),
                LUtils.dipToPx(context, 30.0f),
                LUtils.dipToPx(context, 80.0f)
            )
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.llBottomDeleteAndSave).layoutParams = layoutParams
        }
    }

    /**
     * Does nothing when deviceEntity is null. Inside run, unqualified names resolve on
     * deviceEntity first.
     */
    private fun initMultiviewSettingAllDatas() {
        Log.e(TAG, "initMultiviewSettingAllDatas")
        deviceEditUiBean.deviceEntity?.run {
            // Screen settings are filled only when the entity carries a MultiviewSettingBean. The
            // connection handling below runs either way.
            if (this.multiviewSettingBean != null) {
                initMultiviewData(screenBrightNess, multiviewSettingBean.scBrightness)
                initMultiviewData(sleepTimer, multiviewSettingBean.sleepTimer)
                initMultiviewData(dateFormat, multiviewSettingBean.dateFormat)
                initMultiviewData(dayFormat, multiviewSettingBean.dayFormat)
                initMultiviewData(timeFormat, multiviewSettingBean.timeFormat)
                initMultiviewData(temperatureFormat, multiviewSettingBean.tempFormat)
                initMultiviewData(language, multiviewSettingBean.language)
                initMultiviewData(backlightColor, multiviewSettingBean.color_id)
                initMultiviewData(font, multiviewSettingBean.font)
                initMultiviewData(proximitySensor, multiviewSettingBean.proximitySensor)
            }
            // When an upgrade check is pending, the device is treated as connected and the update
            // starts at once.
            if (deviceEditUiBean.isCheckUpgrade){
                isMultiViewConnect = true
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.multiViewWifiTv).text = getText(R.string.connected)
                progressMultiViewUpdate()
            }else{
                // The label shows offline until getMultiViewConnectStatus reports back. An
                // unconfigured device gets the Wi-Fi connect dialog instead.
                if (isConfig) {
                    activity?.runOnUiThread{requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.multiViewWifiTv).text = getText(R.string.offline)}
                    getMultiViewConnectStatus(this)
                }else{
                    showMultiViewConnectWifiDialog()
                }
            }
        }
    }


}
