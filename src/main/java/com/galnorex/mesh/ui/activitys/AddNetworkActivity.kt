/*
 * Lets the user join an existing network from a picked image or start creating a new one.
 * SyncUtils does the syncing: initSync sets its listener before the layout is inflated,
 * onActivityResult forwards picker results to it, and onDestroy releases it. After a successful
 * sync the activity resets NortazoManager's data, copies the offline flag from the current place,
 * starts the QR upload and notifies BleMeshManager. If the mesh already exists, the user is asked
 * before the sync continues. The screen closes after a successful upload or when a
 * SettingsAddNetWorkSuccess event arrives on the bus.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.manager.TuyaQrUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.utils.project.SyncUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog

import io.reactivex.disposables.Disposable

class AddNetworkActivity : BaseActivity() {
    /**
     * Built together with the activity; its callbacks are attached later in initSync.
     */
    private val syncUtils = SyncUtils(this)
    lateinit var subscribeAddTo: Disposable
    /**
     * Set after the first upload failure so that later onFail calls neither undo again nor show
     * another dialog; reset at each upload start.
     */
    var isProcessUndo = false //涂鸦数据是否回退进行处理

    private var isNeedToCreatePlace = true;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is attached and syncUtils.onCreate runs before setContentView.
        initSync()
        setContentView(R.layout.activity_add_network)
        initImmersionBar()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.network_setting_title)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setVisibility(View.VISIBLE)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)
            .setOnClickListener { v: View? -> finish() }
        // Any SettingsAddNetWorkSuccess posted on the shared RxBus closes this screen.
        subscribeAddTo = RxBus.get().toObservable(
            RxEvents.SettingsAddNetWorkSuccess::class.java
        ).subscribe(object : io.reactivex.functions.Consumer<RxEvents.SettingsAddNetWorkSuccess> {
            override fun accept(t: RxEvents.SettingsAddNetWorkSuccess?) {
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from the picker opened by selectPhoto reach SyncUtils only through this forward.
        syncUtils.onActivityResult(requestCode, resultCode, data)
    }

    /*
     * 初始化同步
     * Initialization synchronization*/
    fun initSync() {
        syncUtils.listener = object : SyncUtils.SyncListener {
            override fun onSuccessful() {
                // Nortazo data is cleared and homeID is set to -1 before the new place is read.
                NortazoManager.getInstance(baseContext).resetAllData()
                NortazoManager.homeID = -1
                println("本地扫码结束成功")
                // The offline flag, the upload start and the place notification are posted to the
                // UI thread, with the flag read from App's current place.
                runOnUiThread {
                    GlobalBean.offLineMode = App.get().currentPlace.isOffLineMode
                    processTuyaUpload()
                    BleMeshManager.getInstance().notifyPlace()
                }
            }

            override fun onFailed(msg: String) {
                showDialog(msg)
            }

            open override fun onSameMesh(meshPwd: String, localName: String) {
                // The sync resumes through onContinue only from the dialog's OK button.
                showHaveSameMeshDialog(meshPwd, localName)
            }
        }
        syncUtils.onCreate()
    }

    /*
     * 验证是否有相同mesh
     * Verify that there are identical mesh*/
    private fun showHaveSameMeshDialog(meshPwd: String, localName: String) {
        var dialog = ConfirmDialog(this)
        dialog.show()
        val strFormat = getString(R.string.dialog_title_scan_have_same_mesh)
        val message =
            String.format(strFormat, meshPwd, localName)
        dialog.setConfirmTitle(message);
        dialog.setOkListener { syncUtils.onContinue() }
    }

    private fun processTuyaUpload() {
        showLoading()
        isProcessUndo = false
        val tuyaQrUploadManager = TuyaQrUploadManager(this)
        // Held true while the upload runs and cleared on both the success path and the first
        // failure.
        GlobalBean.getInstance().setRemoveMeshSelf(true)
        tuyaQrUploadManager.startUpload(object : UploadListener {
            override fun onSuccess() {
                dismissLoading()
                GlobalBean.getInstance().setRemoveMeshSelf(false)
                runOnUiThread {
                    Toast.makeText(this@AddNetworkActivity, getString(R.string.success), Toast.LENGTH_LONG).show()
                }
                // The toast is posted to the UI thread, but finish is called directly on the
                // callback's thread.
                finish()
            }

            override fun onFail(code: String?, msg: String?) {
                // Only the first failure callback rolls back; any later ones return here.
                if (isProcessUndo) return
                GlobalBean.getInstance().setRemoveMeshSelf(false)
                dismissLoading()
                showDialog(msg!!)
                tuyaQrUploadManager.undo() //回滚处理
                println("$TAG upload处理处理 msg = $msg")
                // Set only after undo has been called, so the guard above takes effect from the
                // next failure on.
                isProcessUndo = true
            }

        })
    }

    protected override fun onDestroy() {
        super.onDestroy()
        syncUtils.onDestroy()
        // The bus subscription is released after SyncUtils has been torn down.
        subscribeAddTo!!.dispose()
    }

    /*
     * 跳转至加入一个已有的network
     * Jump to join an existing network*/
    fun joinNet(view: View) {
        // Recorded before the picker opens; the chosen image comes back through onActivityResult.
        isNeedToCreatePlace = false;
        syncUtils.selectPhoto()
    }

    fun createNew(view: View) {
        var intent = Intent(this, NetworkSettingCreateActivity::class.java)
        // isSettingsAdd=true travels as an extra for NetworkSettingCreateActivity to read.
        intent.putExtra("isSettingsAdd", true)
        startActivity(intent)
    }

    fun clickCreateDefault(view: View) {
    }
}
