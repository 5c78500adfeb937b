package com.galnorex.mesh.ui.fragments.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Environment
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.VersionListItem
import com.galnorex.mesh.managers.edit.device.BackLightEnableManager
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.net.NetworkApi
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.firmwareupdate.GatewayOtaManager
import com.galnorex.mesh.utils.firmwareupdate.OnGatewayUpdateListener
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.SimpleDialog
import com.tuya.smart.android.device.bean.UpgradeInfoBean
import com.tuya.smart.sdk.api.IGetOtaInfoCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    val TAG = this::class.java.simpleName

    val deviceEditUiBean = DeviceEditUiBean()
    private var disposable: Disposable? = null

    private var gatewayOtaManager: GatewayOtaManager? = null
    private var getGatewayVersionDisposable: Disposable? = null

    lateinit var device: BluetoothDevice
    var bleVersion = 0
    var isNeedBleUpgrade = false
    private var isGetVersion = false
    var bleDownloadUrl: String = ""

    var isFirstIn = false

    private fun processSendDate2PanguResult(
        code: String,
        msg: String,
        successList: List<DeviceEntity>,
        failList: List<DeviceEntity>
    ) {
        dismissProgressDialog()
        if (successList.isEmpty() && failList.isEmpty()) {
            AlertTipDialog.getInstance().show(context,getString(R.string.dialog_title_successful_synchronization))
        } else if (successList.isEmpty()) {
            AlertTipDialog.getInstance().show(context,msg)
        } else {
            if (failList.isNotEmpty()) {
                val sb = StringBuilder()
                for (entity in failList) {
                    sb.append(entity.name).append(",")
                }
                sb.append(getString(R.string.process_fail))
                AlertTipDialog.getInstance().show(context,sb.toString())
            } else {
                AlertTipDialog.getInstance().show(context,getString(R.string.dialog_title_successful_synchronization))
            }
        }
    }

    /**
     * PTT Product 2 SOCKET 背光
     */
    private fun clickPptSocket1BackLight() {
        showLoadingProgressDialog()
        var isEnableInit = false
        if (deviceEditUiBean.deviceEntity!!.leftBackLight == 1) {
            isEnableInit = true
        }
        BackLightEnableManager().startConfig(
            deviceEditUiBean.deviceEntity!!,
            2,
            !isEnableInit,
            object : OperationListener {
                override fun onSuccess() {
                    dismissProgressDialog()
                    if (isEnableInit) {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1BackLightIv).setImageResource(
                            R.drawable.switch_off)
                    } else {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1BackLightIv).setImageResource(
                            R.drawable.switch_on)
                    }
                }

                override fun onFail(code: String, msg: String) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context,msg)
                }
            })
    }

    /**
     * PTT Product 2 SOCKET 背光
     */
    private fun clickPptSocket2BackLight() {
        showLoadingProgressDialog()
        var isEnableInit = false
        if (deviceEditUiBean.deviceEntity!!.rightBackLight == 1) {
            isEnableInit = true
        }
        BackLightEnableManager().startConfig(
            deviceEditUiBean.deviceEntity!!,
            1,
            !isEnableInit,
            object : OperationListener {
                override fun onSuccess() {
                    dismissProgressDialog()
                    if (isEnableInit) {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2BackLightIv).setImageResource(
                            R.drawable.switch_off)
                    } else {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2BackLightIv).setImageResource(
                            R.drawable.switch_on)
                    }
                }

                override fun onFail(code: String, msg: String) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context,msg)
                }
            })
    }

    /**
     * 竖型插座背光
     */
    private fun clickVerticalSocketBackLight() {
        showLoadingProgressDialog()
        var isEnableInit = false
        if (deviceEditUiBean.deviceEntity!!.leftBackLight == 1) {
            isEnableInit = true
        }
        BackLightEnableManager().startConfigVertical(
            deviceEditUiBean.deviceEntity!!,
            !isEnableInit,
            object : OperationListener {
                override fun onSuccess() {
                    dismissProgressDialog()
                    if (isEnableInit) {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketBackLightIv)
                            .setImageResource(
                                R.drawable.switch_off)
                    } else {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketBackLightIv)
                            .setImageResource(
                                R.drawable.switch_on)
                    }
                }

                override fun onFail(code: String, msg: String) {
                    dismissProgressDialog()
                    AlertTipDialog.getInstance().show(context,msg)
                }
            })
    }

    //进入网关固件更新界面 GetCCGWFirmwareVersionRequest
    private fun processGatewayUpdateEntry() {
        requestGatewayInfo()
    }

    /**请求网关信息*/
    private fun requestGatewayInfo() {
        showLoadingProgressDialog()
        if (NortazoManager.gatewayBean != null) {
            gatewayOtaManager!!.requestUpdateInfo(NortazoManager.gatewayBean.devId,
                object : IGetOtaInfoCallback {
                    override fun onSuccess(upgradeInfoBeans: List<UpgradeInfoBean>) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tvWifiVersion).text =
                            getString(R.string.tv_edit_device_wifi_version) + gatewayOtaManager!!.currentVersion
                        initLocalBleInfo()
                    }

                    override fun onFailure(code: String, error: String) {
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tvWifiVersion).text =
                            getString(R.string.tv_edit_device_wifi_version) + error
                        initLocalBleInfo()
                    }
                })
        } else {
            initLocalBleInfo()
        }
    }

    /**获取网关信息 */
    private fun initLocalBleInfo() {
        isGetVersion = false
        Log.e(TAG, "进入了获取蓝牙版本")
        Observable.interval(100, 600, TimeUnit.MILLISECONDS)
            .take(4)
            .doOnSubscribe { d ->
                getGatewayVersionDisposable = d
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
               { aLong ->
                    Log.e(TAG, "查版本计数=$aLong")
                    if (aLong < 3) {
                        val datas = byteArrayOf(0x88.toByte(), 1, 0)
                        DataModel.sendData(GlobalBean.GATEWAY_BLE_DEFAULT_DID, datas, false)
                    } else {
                        cancelGetCCGWDisposable()
                        requestUpdateWifi()
                    }
                }
            )
    }

    /**刷新网关信息 */
    fun refreshGatewayVersion() {
        isFirstIn = true
        isGetVersion = false
        requestGatewayInfo()
    }

    /**比较网络版本号中的蓝牙版本 */
    private fun compareNetWorkVersion() {
        if (isFirstIn) {
            isFirstIn = false
            dismissProgressDialog()
            return
        }
        isNeedBleUpgrade = false
        dismissProgressDialog()
        SimpleDialog.getInstance()
            .show(context,getString(R.string.firmware_update_getting_network_version))
        SimpleDialog.getInstance().setTitle("")
        val disposable =
            NetworkApi.getAPI().versionList
                .compose(RxGenericHelper.subIoObMain<List<VersionListItem>>())
                .subscribe(
                    { lists ->
                        processDeviceResponsePart(lists)
                        SimpleDialog.getInstance().dismiss()
                    }
                ) { throwable ->
                    throwable.printStackTrace()
                    SimpleDialog.getInstance().dismiss()
                    ToastUtils.showToast(getString(R.string.firmware_update_network_error))
                }
        addDispose(disposable)
    }

    private fun processDeviceResponsePart(lists: List<VersionListItem>?) {
        if (lists == null) {
            return
        }
        for (item in lists) {
            if (ProductType.GATEWAY != ProductType.getByGatewayName(
                    item?.Device_model)
            ) {
                continue
            }
            val version: Int = item?.Device_software_version!!.toInt()
            if (version > bleVersion) {
                isNeedBleUpgrade = true
                bleDownloadUrl = item.Download_address.toString()
                device = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                    .getRemoteDevice(LUtils.macAddColon(deviceEditUiBean.deviceEntity!!.mac))
            }
            break
        }
        requestUpdateWifi()
    }

    private fun cancelGetCCGWDisposable() {
        if (getGatewayVersionDisposable != null && !getGatewayVersionDisposable!!.isDisposed) {
            getGatewayVersionDisposable!!.dispose()
        }
    }

    /**获取CCGW版本号 */
    private fun processCCGWVersionResponseEvent(events: MeshResponseEvent) {
        val did: Int = events.data.getInt("DeviceIdSrc")
        if (deviceEditUiBean.deviceEntity != null && did == GlobalBean.GATEWAY_BLE_DEFAULT_DID) {
            val arr: ByteArray? = events.data.getByteArray("DatagramOctets")
            if (arr != null && arr[0] == 0xA8.toByte()) {
                if (arr[1].toInt() == 0x08 && !isGetVersion) {
                    activity?.runOnUiThread {
                        isGetVersion = true
                        cancelGetCCGWDisposable()
                        bleVersion = arr[8].toInt()
                        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tvBleVersion).text =
                            getString(R.string.tv_edit_device_ble_version) + bleVersion
                        Log.e("蓝牙版本", "版本号=$bleVersion")
                        compareNetWorkVersion()
                    }
                }
            }
        }
    }

    /**请求更wifi新 */
    private fun requestUpdateWifi() {
        if (isFirstIn) {
            isFirstIn = false
            dismissProgressDialog()
            return
        }
        showLoadingProgressDialog()
        if (gatewayOtaManager != null) {
            gatewayOtaManager!!.initListener(object : OnGatewayUpdateListener {
                override fun onProgress(progress: Int) {
                    Log.e("WIFI更新中", progress.toString() + "")
                }

                override fun onFail(code: String, error: String) {
                    Log.e("WIFI更新失败, error = ", error)
                    if (isNeedBleUpgrade) {
                        startBleUpgrade()
                    } else {
                        dismissProgressDialog()
                        SimpleDialog.getInstance().dismiss()
                        AlertTipDialog.getInstance().show(context,getString(R.string.update_failed))
                        refreshGatewayVersion()
                    }
                }

                override fun onSuccess() {
                    Log.e("WIFI更新成功", "")
                    if (isNeedBleUpgrade) {
                        startBleUpgrade()
                    } else {
                        dismissProgressDialog()
                        SimpleDialog.getInstance().dismiss()
                        AlertTipDialog.getInstance().show(context,getString(R.string.update_success))
                        refreshGatewayVersion()
                    }
                }
            })
            if (gatewayOtaManager!!.isNeedUpdate) {
                gatewayOtaManager!!.startOTa()
            } else {
                if (isNeedBleUpgrade) {
                    startBleUpgrade()
                } else {
                    dismissProgressDialog()
                    SimpleDialog.getInstance().dismiss()
                    AlertTipDialog.getInstance().show(context,getString(R.string.latest))
                }
            }
        }
    }

    private fun startBleUpgrade() {
        Log.e("开始蓝牙更新", "startBleUpgrade()")
        val fileName: String =
            bleDownloadUrl.substring(bleDownloadUrl.lastIndexOf("/"))
        val path: String =
            Environment.getExternalStorageDirectory().absolutePath + "/" + "nortazo" + "/" + "ota" + fileName
        val file = File(path)
        if (file.exists() && file.length() > 0) {
            activity?.runOnUiThread { startBleUpgradeFromLocal(path) }
        } else {
            try {
                file.createNewFile()
                /**下载固件 */
                val disposable = NetworkApi.getAPI().imgDownload(bleDownloadUrl)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        fun(value: ResponseBody) {
                            LUtils.writeBytes2File(file, value.bytes())

                            Thread.sleep(100)
                            activity?.runOnUiThread {
                                if (bleDownloadUrl.endsWith(".bin")) {
                                    clickGaiaUpgrade(path)
                                }
                            }
                        }
                    ) {
                        startBleUpgradeOnError(it)
                    }
                addDispose(disposable)
            } catch (e: IOException) {
                e.printStackTrace()
                SimpleDialog.getInstance().dismiss()
                dismissProgressDialog()
                ToastUtils.showToast(getString(R.string.firmware_update_file_process_error))
            }
        }
    }

    // 固件已下载过，直接用本地文件升级
    private fun startBleUpgradeFromLocal(downloadLocalPath: String) {
        if (bleDownloadUrl.endsWith(".bin")) {
            clickGaiaUpgrade(downloadLocalPath)
        }
    }

    //有些网络异常就抛错了
    private fun startBleUpgradeOnError(throwable: Throwable) {
        SimpleDialog.getInstance().dismiss()
        dismissProgressDialog()
        ToastUtils.showToast(getString(R.string.firmware_update_network_error))
    }

}
