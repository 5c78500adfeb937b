package com.galnorex.mesh.ui.fragments.device

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.managers.control.multiview.MultiViewSendMemoManager
import com.galnorex.mesh.managers.control.multiview.MultiViewSyncFromDeviceManager
import com.galnorex.mesh.managers.control.multiview.MultiViewUpdateManager
import com.galnorex.mesh.managers.control.multiview.bean.MultiViewUpdateBean
import com.galnorex.mesh.managers.control.multiview.listener.OperationMultiViewUpdateListener
import com.galnorex.mesh.managers.edit.device.multiview.MultiViewSyncClockAndEntityInfoManager
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.activitys.SyncLinkedItemActivity
import com.galnorex.mesh.ui.activitys.multiview.MultiViewWifiConfigActivity
import com.galnorex.mesh.ui.activitys.multiview.MultiViewWifiConnectionActivity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.SimpleDialog
import com.galnorex.mesh.view.dialogs.MultiVueCreateMemoDialog
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import kotlin.jvm.JvmStatic

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    internal val TAG = DeviceEditFragment::class.java.simpleName
    private lateinit var deviceEditUiBean:DeviceEditUiBean
    var isMultiViewConnect: Boolean = false
        private set
    /**
     * These numbers are the setting keys passed as the first argument to initMultiviewData. Each
     * value must stay distinct, or two settings would share one key.
     */
    private var screenBrightNess: Int = 0
    val sleepTimer: Int = 1
    private val dateFormat = 2
    val dayFormat = 3
    val timeFormat = 4
    private val temperatureFormat = 5
    val language = 6
    val buttonBeep = 7
    private val backlightColor: Int = 8
    val font = 9
    val proximitySensor = 10

    companion object {
        @JvmStatic
        fun newInstance(deviceEntity:DeviceEditUiBean)= DeviceEditFragment().apply { deviceEditUiBean=deviceEntity }
    }

    /**
     * Gives the lateinit bean a value straight away, so reads before newInstance sets it find an
     * empty bean instead of throwing.
     */
    init {
        deviceEditUiBean= DeviceEditUiBean()
    }

    private fun showOrHideSetting() {
        // Bluetooth must be enabled before the panel can open, since opening it reads the settings
        // from the device.
        if (!BleMeshManager.getInstance().isBleEnabled){
            RequestEnableBleDialog().show(context)
            return
        }
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.displaySettingRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.displaySettingRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.multiViewSettingArrowIv).setImageResource(R.drawable.item_right_arrow_icon)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.displaySettingRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.multiViewSettingArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
            // Settings are re-read from the device each time the panel is expanded. Collapsing it
            // sends nothing.
            syncMultiViewFromDevice()
        }
    }

    // Reads the display settings from the device; -1 (or null colour) means the value was not reported
    private fun syncMultiViewFromDevice() {
        deviceEditUiBean.deviceEntity?.let {
            showLoadingProgressDialog()
            MultiViewSyncFromDeviceManager().startSyncLocal(it) { bean ->
                dismissProgressDialog()
                if (bean.scBrightness != -1) {
                    initMultiviewData(screenBrightNess, bean.scBrightness)
                }
                if (bean.sleepTimer != -1) {
                    initMultiviewData(sleepTimer, bean.sleepTimer)
                }
                if (bean.dataFormat != -1) {
                    initMultiviewData(dateFormat, bean.dataFormat)
                }
                if (bean.dayFormat != -1) {
                    initMultiviewData(dayFormat, bean.dayFormat)
                }
                if (bean.timeFormat != -1) {
                    initMultiviewData(timeFormat, bean.timeFormat)
                }
                if (bean.tempFormat != -1) {
                    initMultiviewData(temperatureFormat, bean.tempFormat)
                }

                if (bean.language != -1) {
                    initMultiviewData(language, bean.language)
                }
                if (bean.buttonBeep != -1) {
                    initMultiviewData(buttonBeep, bean.buttonBeep)
                }
                if (bean.backLightColour != null) {
                    initMultiviewData(backlightColor, bean.backLightColour.color_id)
                }
                if (bean.font != -1) {
                    initMultiviewData(font, bean.font)
                }
                if (bean.proximitySensor != -1) {
                    initMultiviewData(proximitySensor, bean.proximitySensor)
                }
            }
        }
    }

    fun showOrHideMultiview() {
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multiViewSyncRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multiViewSyncRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.multiViewArrowIv).setImageResource(R.drawable.item_right_arrow_icon)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multiViewSyncRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.multiViewArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
        }
    }

    fun multiviewDisplaySetting() {
        val disposable = DeviceRepository.getInstance().allObservable
            .compose(RxGenericHelper.subIoObMain())
            .subscribe { list ->
                var num=0
                list.forEach {
                    // Counts devices whose hardware name maps to PopType.REMOTE. With zero or one
                    // of them there is nothing to link, so a notice is shown instead of opening
                    // the link screen.
                    if (PopType.REMOTE == PopType.getByName(it.hardwareName)) {
                        num++
                    }
                }
                if (num<=1){
                    val dialog = ConfirmDialog(App.get().mActivity)
                    dialog.show()
                    dialog.setCancelable(false)
                    dialog.setConfirmTitle(App.get().mActivity.getString(R.string.multiviewO))
                    dialog.setCancelEnabled(false)
                    dialog.setOk(App.get().mActivity.getString(R.string.accept))
                    dialog.setOkListener { dialog.dismiss() }
                }else{
                    extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).setTag("schedule select device").start(SyncLinkedItemActivity.newInstance(deviceEditUiBean.deviceEntity))
                }
            }

        // The subscription is handed to addDispose so it is released along with the fragment.
        addDispose(disposable)
    }

    private fun clickMultiViewUpdateRoot() {
        deviceEditUiBean.deviceEntity?.apply {
            // If the device is connected, the update starts at once. Otherwise the user is first
            // asked to connect it to Wi-Fi.
            if (isMultiViewConnect) {
                progressMultiViewUpdate()
            }else{
                showMultiViewConnectWifiDialog()
            }
        }
    }

    private fun progressMultiViewUpdate() {
        MultiViewUpdateManager().startConfig(deviceEditUiBean.deviceEntity!!, object : OperationMultiViewUpdateListener {
            override fun onFail(code: String?, msg: String?) {
                Log.e(TAG, "multiView升级 onFail, msg = $msg")
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance().show(context, getString(R.string.update_failed) + ": " + msg)
            }

            override fun onDone() {
                Log.e(TAG, "multiView升级onDone")
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance().show(context, getString(R.string.device_up_to_date))
            }

            override fun onProgress(code: String?, msg: String?) {
                Log.e(TAG, "multiView升级progress = $msg")
                // The same SimpleDialog instance is shown again for every progress message, and
                // its title is cleared.
                SimpleDialog.getInstance().show(context, msg)
                SimpleDialog.getInstance().setTitle("")
            }

            override fun onStartGaiaUpdate(multiViewUpdateBean: MultiViewUpdateBean?) {
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance().dismiss()
                // A Bluetooth firmware upgrade is set up only when the update bean asks for one.
                // Otherwise the dialogs are just closed.
                if (multiViewUpdateBean!!.isNeedBleUpdate) {
                    showLoadingProgressDialog()
                    setBleDownloadUrl(multiViewUpdateBean.blePath)
                    setNeedBleUpgrade(true)
                    val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                    val bluetoothAdapter = bluetoothManager.adapter
                    // getRemoteDevice needs a colon-separated address such as "AA:BB:CC:DD:EE:FF",
                    // so the colons are added to the stored MAC first.
                    val bluetoothDevice = bluetoothAdapter.getRemoteDevice(LUtils.macAddColon(deviceEditUiBean.deviceEntity.mac))
                    setDevice(bluetoothDevice)
                    // The upgrade runs on the UI thread. If the fragment has no activity, it is
                    // not started.
                    activity?.runOnUiThread { this@DeviceEditFragment.startBleUpgrade() }
                }
            }
        })
    }

    private fun showMultiViewConnectWifiDialog() {
        val dialog= ConfirmDialog(context)
        dialog.show()
        dialog.setConfirmTitle(R.string.dialog_title_multi_view_request_connect_wifi)
        dialog.setOk(R.string.dialog_action_ok)
        dialog.setOkListener {
            deviceEditUiBean.deviceEntity?.apply {
                clickMultiViewConnect2Wifi(this)
            }
        }
    }

    private fun clickMultiViewWifiRoot() {
        deviceEditUiBean.deviceEntity?.apply {
            // An unconfigured device goes to the Wi-Fi config screen without a result code. A
            // configured one opens the disconnect or connect screen, depending on
            // isMultiViewConnect.
            if (isConfig) {
                if (isMultiViewConnect) {
                    clickMultiViewDisconnectFromWifi(this)
                }else{
                    clickMultiViewConnect2Wifi(this)
                }
            }else{
                val intent = Intent(activity, MultiViewWifiConfigActivity::class.java)
                intent.putExtra("ENTITY", this)
                startActivity(intent)
            }
        }
    }

    private fun clickMultiViewSyncClockRoot() {
        deviceEditUiBean.deviceEntity?.apply {
            // The app bus stays unregistered while the sync runs. Both callbacks re-register it,
            // so any new exit path must call registerAppBus as well.
            unRegisterAppBus()
            showLoadingProgressDialog()
            MultiViewSyncClockAndEntityInfoManager().startSync(this, object : OperationListener {
                override fun onSuccess() {
                    dismissProgressDialog()
                    Log.e(TAG, "MultiVue同步时间Entity成功")
                    registerAppBus()
                    AlertTipDialog.getInstance().show(context, getString(R.string.success))
                }

                override fun onFail(code: String?, msg: String?) {
                    dismissProgressDialog()
                    Log.e(TAG, "MultiVue同步时间Entity失败")
                    registerAppBus()
                    AlertTipDialog.getInstance().show(context, msg)
                }
            })
        }
    }

    private fun clickMultiViewMemoRoot() {
        val entity=deviceEditUiBean.deviceEntity
        entity?.apply {
            val dialog= MultiVueCreateMemoDialog()
            dialog.show(context)
            dialog.setSelectListener(object : MultiVueCreateMemoDialog.OnSelectListener {
                override fun onSave(input: String?) {
                    // The app bus is unregistered for the memo send and re-registered in both
                    // callbacks.
                    unRegisterAppBus()
                    showLoadingProgressDialog()
                    MultiViewSendMemoManager().startConfig(entity , input, object : OperationListener {
                        override fun onSuccess() {
                            dismissProgressDialog()
                            registerAppBus()
                            // The memo dialog is dismissed only on success, so after a failure it
                            // stays open for another try.
                            dialog.dismiss()
                            AlertTipDialog.getInstance().show(context, getString(R.string.success))
                        }

                        override fun onFail(code: String?, msg: String?) {
                            dismissProgressDialog()
                            registerAppBus()
                            AlertTipDialog.getInstance().show(context, msg)
                        }
                    })
                }
                override fun onLeftClick() {}
            })
        }
    }

    private fun clickMultiViewDisconnectFromWifi(it: DeviceEntity) {
        val intent = Intent(activity, MultiViewWifiConnectionActivity::class.java)
        intent.putExtra("ENTITY", it)
        // 170 is the request code that comes back with this screen's result.
        startActivityForResult(intent, 170)
    }

    private fun clickMultiViewConnect2Wifi(it: DeviceEntity) {
        val intent = Intent(activity, MultiViewWifiConfigActivity::class.java)
        intent.putExtra("ENTITY", it)
        // EDIT_PAGE is set only when the config screen is opened from here with request code 100.
        // The unconfigured path opens it without this flag.
        intent.putExtra("EDIT_PAGE", true)
        startActivityForResult(intent, 100)
    }

    private fun multiviewLinkItems() {
        val disposable = DeviceRepository.getInstance().allObservable
            .compose(RxGenericHelper.subIoObMain())
            .subscribe { list ->
                var num=0
                list.forEach {
                    if (PopType.REMOTE == PopType.getByName(it.hardwareName)) {
                        num++
                    }
                }
                if (num<=1){
                    val dialog = ConfirmDialog(App.get().mActivity)
                    dialog.show()
                    dialog.setCancelable(false)
                    dialog.setConfirmTitle(App.get().mActivity.getString(R.string.multiviewO))
                    dialog.setCancelEnabled(false)
                    dialog.setOk(App.get().mActivity.getString(R.string.accept))
                    dialog.setOkListener { dialog.dismiss() }
                }else{
                    // Same rule as multiviewDisplaySetting: the link screen opens only when more
                    // than one REMOTE device exists.
                    extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).setTag("schedule select device").start(SyncLinkedItemActivity.newInstance(deviceEditUiBean.deviceEntity))
                }
            }

        addDispose(disposable)
    }

    fun showOrHideSocket1() {
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket1SubRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket1SubRoot).visibility = View.GONE
            // Unlike the MultiView panels, the socket panels show a down arrow when collapsed and
            // an up arrow when expanded.
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1ArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket1SubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1ArrowIv).setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
        }
    }

    fun showOrHideSocket2() {
        if (view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket2SubRoot).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket2SubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2ArrowIv).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
        } else {
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.socket2SubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2ArrowIv).setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
        }
    }

}
