/*
 * Presents the add-device menu and sends each tap to the next screen, holding the Bluetooth and
 * gateway flows until the Bluetooth mesh is ready. A tap records the chosen flow in flagClickBle
 * or flagClickGateway. If BleMeshManager reports all ready, it navigates at once; otherwise it
 * shows loading and starts a monitor with this activity as listener, and onReady or a monitor
 * timeout later calls entryNextOnMeshReady. flagIsEntryCall limits that deferred navigation to one
 * start per tap. The upload dialogs chain into processTuyaUpload, which sets shared GlobalBean
 * flags around the upload, and onDestroy releases the event subscription and the watcher.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.enumeration.MeshState
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.manager.TuyaQrUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.ui.activitys.gateway.SelectGatewayActivity
import com.galnorex.mesh.ui.activitys.thirdparty.ThirdPartyDeviceSelectActivity
import com.galnorex.mesh.ui.activitys.voicecontrol.VoiceControlItemPickActivity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.dialogs.ConnectWifiDialog
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import com.galnorex.mesh.view.dialogs.ShowVoiceControlNeedAddGatewayDialog

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AddNewModelActivity : BaseActivity(), MeshListener {

    /**
     * Subscription created in onCreate; being lateinit, the dispose in onDestroy relies on
     * onCreate having run first.
     */
    lateinit var subscribeAddTo: Disposable
    var isHave: Boolean = false
    var isHavePangu: Boolean = false
    private var needAddGatewayDialog: ShowVoiceControlNeedAddGatewayDialog? = null
    private var connectWifiDialog: ConnectWifiDialog? = null
    private var enableBleDialog: RequestEnableBleDialog? = null
    /**
     * Time of the last accepted tap; the click handlers drop taps arriving less than 300 ms after
     * it. It starts at 0, so the first tap always passes.
     */
    var lastTime: Long = 0
    /**
     * Set after the first upload failure so any later onFail callback for the same upload is
     * ignored; reset at the start of each upload.
     */
    var isProcessUndo = false
    var flagClickGateway = false
    var flagClickBle = false
    /**
     * Marks that the deferred navigation has started for the current tap, so onReady and a monitor
     * timeout cannot both open a screen; each new Bluetooth or gateway tap clears it.
     */
    var flagIsEntryCall = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addmodel)
        initImmersionBar()

        // Close this screen once a Wi-Fi device has been registered
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterWifiSuccess::class.java).subscribe {
            finish()
        }
        initView()
        initFinds()
    }

    private fun initFinds() {
        val btn_add_model_1 = findViewById<Button>(com.calterex.csrmeshdemo2.R.id.btn_add_model_1)
        val params = btn_add_model_1.layoutParams as LinearLayout.LayoutParams
        // With both a gateway and Pangu present, btn_add_model_0 is hidden, btn_add_model_1 gets a
        // zero top margin and btn_add_model_3 is shown; otherwise the reverse, with a 30 dp
        // margin. Assigning params back to layoutParams applies the margin change.
        if (NortazoManager.isHaveGateway && NortazoManager.isHavePangu) {
            findViewById<Button>(com.calterex.csrmeshdemo2.R.id.btn_add_model_0).visibility = View.GONE
            val dipToPx: Int = LUtils.dipToPx(this, 0F)
            params.topMargin = dipToPx
            btn_add_model_1.layoutParams = params
            findViewById<Button>(com.calterex.csrmeshdemo2.R.id.btn_add_model_3).visibility = View.VISIBLE
        } else {
            findViewById<Button>(com.calterex.csrmeshdemo2.R.id.btn_add_model_0).visibility = View.VISIBLE
            val dipToPx: Int = LUtils.dipToPx(this, 30F)
            params.topMargin = dipToPx
            btn_add_model_1.layoutParams = params
            findViewById<Button>(com.calterex.csrmeshdemo2.R.id.btn_add_model_3).visibility = View.GONE
        }
    }

    /**
     * Picks the destination from whichever flag the last tap set; if neither is set nothing opens
     * and flagIsEntryCall stays false.
     */
    private fun entryNextOnMeshReady() {
        if (flagIsEntryCall) {
            return
        } else if (flagClickBle) {
            startActivity(Intent(this, NetworkSearchingActivity::class.java))
            flagIsEntryCall = true
        } else if (flagClickGateway) {
            startActivity(Intent(this, SelectGatewayActivity::class.java))
            flagIsEntryCall = true
        }
    }


    override fun onReady() {
        dismissLoading()
        entryNextOnMeshReady()
    }

    override fun onNotReady(meshState: MeshState, msg: String?) {
        println("固件更新通道准备中, meshState == $meshState")
        if (meshState == MeshState.StateBleNotEnable) {
            showEnableBleDialog()
        } else if (meshState == MeshState.StateClickOkOpen) {
            // nothing to do
        } else if (meshState == MeshState.StateClickCancelOpen) {
            // Cancelling the enable prompt leaves the add screen entirely.
            finish()
        } else if (meshState == MeshState.StateMonitorTimeout) {
            // A monitor timeout still continues to the chosen screen, just as onReady does.
            println("BleMesh超时了")
            dismissLoading()
            entryNextOnMeshReady()
        } else if (meshState == MeshState.StateBleEnabled) {
            // Bluetooth was just turned on, so loading stays up until onReady or a timeout.
            showLoading()
        }
    }

    fun initView() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.add_device)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setVisibility(View.VISIBLE)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener{finish()}
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
        // Stops mesh callbacks from reaching this finished activity.
        BleMeshManager.getInstance().removeWatcher(this)
    }

    fun clickAddBluetoothDevices(view: View) {
        // For example, a tap at 1000 ms after lastTime = 800 is 200 ms later and is dropped. Here
        // lastTime is only updated once Bluetooth is confirmed on, so a tap rejected by the
        // Bluetooth check does not start the 300 ms window.
        if (System.currentTimeMillis() - lastTime < 300) {
            return
        }
        if (!BleMeshManager.getInstance().isBleEnable()) {
            showEnableBleDialog()
            return
        }

        // The flow is recorded before any wait so entryNextOnMeshReady knows where to go; clearing
        // flagIsEntryCall re-arms the deferred navigation.
        flagClickBle = true
        flagClickGateway = false
        flagIsEntryCall = false
        lastTime = System.currentTimeMillis()

        if (BleMeshManager.getInstance().isAllReady()) {
            startActivity(Intent(this, NetworkSearchingActivity::class.java))
        } else {
            showLoading()
            // Passes this activity as the listener; its onReady and onNotReady callbacks finish
            // the flow, and onDestroy removes it as a watcher.
            BleMeshManager.getInstance().startMonitor(this, this)
        }
    }

    fun clickAddGateway(view: View) {
        if (System.currentTimeMillis() - lastTime < 300) {
            return
        }
        // Unlike the Bluetooth handler, the timestamp is taken before the Wi-Fi and Bluetooth
        // checks, so even a rejected tap blocks the next 300 ms.
        lastTime = System.currentTimeMillis()

        if (!LUtils.checkWifiIsEnable(this)) {
            showEnableWifiDialog()
            return
        }

        // When both a gateway and Pangu already exist, no gateway flow starts and only the notice
        // dialog appears.
        if (NortazoManager.isHaveGateway && NortazoManager.isHavePangu){
            showAlreadyHadGatewayDialog()
        }else{
            if (!BleMeshManager.getInstance().isBleEnable()) {
                showEnableBleDialog()
                return
            }

            flagClickBle = false
            flagClickGateway = true
            flagIsEntryCall = false

            if (BleMeshManager.getInstance().isAllReady()) {
                startActivity(Intent(this, SelectGatewayActivity::class.java))
            } else {
                showLoading()
                BleMeshManager.getInstance().startMonitor(this, this)
            }
        }
    }

    fun clickAddThirdPartyDevice(view: View) {
        startActivity(Intent(this, ThirdPartyDeviceSelectActivity::class.java))
    }

    /**
     * First of two confirmations: its OK opens showConfirmUploadMeshDialog, whose OK starts
     * processTuyaUpload.
     */
    private fun showNeedUploadMeshDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(R.string.dialog_title_add_gateway_need_upload)
        dialog.setOkListener {
            runOnUiThread {
                showConfirmUploadMeshDialog()
            }
        }
    }

    private fun showConfirmUploadMeshDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(R.string.dialog_title_confirm_upload_mesh)
        dialog.setOkListener {
            runOnUiThread {
                processTuyaUpload()
            }
        }
    }

    private fun processTuyaUpload() {
        // Offline mode is cleared and setRemoveMeshSelf is true while the upload runs. Both
        // outcomes set it back to false, and a failure also restores offline mode.
        GlobalBean.offLineMode = false
        showLoading()
        isProcessUndo = false
        val tuyaQrUploadManager = TuyaQrUploadManager(this)
        GlobalBean.getInstance().setRemoveMeshSelf(true)
        tuyaQrUploadManager.startUpload(object : UploadListener {
            override fun onSuccess() {
                GlobalBean.getInstance().setRemoveMeshSelf(false)
                this@AddNewModelActivity.showDialog(getString(R.string.success))
                this@AddNewModelActivity.dismissLoading()
                // Persists the cleared offline flag only after a successful upload.
                updateLocal()
            }

            override fun onFail(code: String?, msg: String?) {
                // Handle only the first failure; isProcessUndo is set at the end of this block.
                if (this@AddNewModelActivity.isProcessUndo) {
                    return
                }
                GlobalBean.getInstance().setRemoveMeshSelf(false)
                GlobalBean.offLineMode = true
                this@AddNewModelActivity.dismissLoading()
                this@AddNewModelActivity.showDialog(msg!!)
                // Calls undoAndKeepLocal on the same manager instance that ran the upload.
                tuyaQrUploadManager.undoAndKeepLocal()
                Log.e(this@AddNewModelActivity.TAG, "上云失败, msg = $msg")
                this@AddNewModelActivity.isProcessUndo = true
            }
        })
    }

    private fun updateLocal() {
        // Clears the offline flag on the current place, then writes the place through
        // PlaceRepository on the io scheduler; the resulting Disposable is passed to addDispose.
        App.get().currentPlace.setOffLineMode(false)
        val subscribe: Disposable =
                PlaceRepository.getInstance().createOrUpdate(App.get().currentPlace)
                        .subscribeOn(Schedulers.io())
                        .subscribe()
        addDispose(subscribe)
    }

    fun clickAddVoiceControl(view: View) {
        // Voice control needs only a gateway, whereas initFinds and clickAddGateway also check
        // Pangu.
        if (NortazoManager.isHaveGateway) {
            startActivity(Intent(this, VoiceControlItemPickActivity::class.java))
        }else {
            showAddGatewayFirstBeforeUseVoiceControlDialog()
        }
    }

    private fun showEnableWifiDialog() {
        ConnectWifiDialog().show(this)
    }

    private fun showEnableBleDialog() {
        val dialog = RequestEnableBleDialog()
        dialog.show(this)
        // Cancelling the Bluetooth prompt closes this screen, matching the StateClickCancelOpen
        // path in onNotReady.
        dialog.setCancelListener {
            finish()
        }
    }

    private fun showAddGatewayFirstBeforeUseVoiceControlDialog() {
        ShowVoiceControlNeedAddGatewayDialog().show(this)
    }

    private fun showAlreadyHadGatewayDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        // Not cancelable, so the user has to press one of the two buttons: OK closes this screen
        // and the cancel listener is empty.
        dialog.setCancelable(false)
        dialog.setConfirmTitle(getString(R.string.dialog_already_had_gateway))
        dialog.setCancelEnabled(true)
        dialog.setCancel(getString(R.string.dialog_action_back))
        dialog.setOk(getString(R.string.dialog_action_go_to_device))
        dialog.setOkListener {
           finish()
        }
        dialog.setCancelListener {  }
    }
}
