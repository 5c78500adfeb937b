/*
 * Runs the sync screen as a two-row list: the first row is for the owner and the second for a
 * guest. The owner row shows a message if a gateway exists. Otherwise it asks for confirmation and
 * then opens SyncQrServerActivity. The guest row asks for storage and camera permissions and then
 * starts SyncScanActivity for a result, which is passed on to syncUtils. When syncUtils reports
 * success, the stored Nortazo data is reset and an upload runs. A successful upload closes this
 * screen, while the first failed upload shows a dialog and undoes the upload. Each lifecycle
 * callback is forwarded to syncUtils.
 */
package com.galnorex.mesh.ui.activitys

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.common.lunchActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.manager.TuyaQrUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.project.SyncUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

class SyncActivity: BaseActivity() {

    /**
     * Built during field initialisation with this activity. Its listener must be assigned in
     * initSync before syncUtils.onCreate runs, and onDestroy and onActivityResult are forwarded to
     * it.
     */
    val syncUtils = SyncUtils(this);
    /**
     * The string contents are never read. Only the position matters: position 0 binds the owner
     * row and any other position binds the guest row.
     */
    val datas = ArrayList<String>()
    val adapter: DefaultAdapter<String> = object : DefaultAdapter<String>(datas) {
        override fun getHolder(v: View?, viewType: Int): BaseHolder<String> =
            object : BaseHolder<String>(v) {
                override fun setData(data: String?, position: Int) {
                    val nameTv = v?.findViewById<TextView>(R.id.nameTv)
                    val tipTv = v?.findViewById<TextView>(R.id.tipTv)
                    // initRecy adds two entries, so position 0 is the owner row and position 1 is
                    // the guest row.
                    if (position == 0) {
                        nameTv?.setText(R.string.owner)
                        tipTv?.setText(R.string.owner_tip)
                        // A new click listener is set on every bind, replacing the one set earlier
                        // on a recycled item view.
                        itemView.setOnClickListener {
                            clickOwner()
                        }
                    } else {
                        nameTv?.setText(R.string.guest)
                        tipTv?.setText(R.string.guest_tip)
                        itemView.setOnClickListener {
                            permiss()
                        }
                    }
                }
            }

        override fun getLayoutId(viewType: Int): Int = R.layout.item_sync
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync)

        initImmersionBar()
        initTitle()
        initRecy()
        initRxSub()
        initSync()
    }

    /**
     * The listener is assigned before syncUtils.onCreate() so that callbacks triggered during or
     * after startup have a receiver.
     */
    fun initSync() {
        syncUtils.listener = object : SyncUtils.SyncListener {
            override fun onSuccessful() {
                println("本地扫码结束成功")
                NortazoManager.getInstance(baseContext).resetAllData()
                // processTuyaUpload shows loading and builds dialogs, so it is posted to the main
                // thread after the Nortazo reset.
                runOnUiThread {
                    // The offline flag is copied from the current place before the upload and
                    // notifyPlace run.
                    GlobalBean.offLineMode = App.get().getCurrentPlace().isOffLineMode();
                    processTuyaUpload();
                    BleMeshManager.getInstance().notifyPlace()
                }
            }

            override fun onFailed(msg: String) {
                println("本地扫码结束失败")
                // A failed local scan only shows a message, so the user stays on this screen.
                showDialog(msg)
            }

            override fun onSameMesh(meshPwd: String, localName: String) {
                showHaveSameMeshDialog(meshPwd, localName)
            }
        }
        syncUtils.onCreate()
    }


    /**
     * Fills the title format with meshPwd and localName. Only OK has an action, which calls
     * syncUtils.onContinue().
     */
    private fun showHaveSameMeshDialog(meshPwd: String, localName: String) {
        val dialog = ConfirmDialog(this)
        dialog.show()
        val string: String = getString(R.string.dialog_title_scan_have_same_mesh)
        dialog.setConfirmTitle(java.lang.String.format(string, meshPwd, localName))
        dialog.setOkListener { syncUtils.onContinue() }
    }

    /**
     * Makes sure the failure dialog and undo() run at most once per upload. The flag is reset each
     * time processTuyaUpload starts.
     */
    var isProcessUndo = false;
    private fun processTuyaUpload() {
        showLoading()
        isProcessUndo = false
        var tuyaQrUploadManager = TuyaQrUploadManager(this);

        // Set to true for the whole upload. Only the onSuccess path sets it back to false.
        GlobalBean.getInstance().setRemoveMeshSelf(true)

        tuyaQrUploadManager.startUpload(object : UploadListener {
            override fun onSuccess() {
                //同步成功
                GlobalBean.getInstance().setRemoveMeshSelf(false)
                // Only the Toast is posted through runOnUiThread. dismissLoading and finish are
                // called on whatever thread invokes onSuccess.
                runOnUiThread {
                    Toast.makeText(this@SyncActivity, getString(R.string.success), Toast.LENGTH_LONG)
                        .show()
                }
                dismissLoading()
                finish()
            }

            override fun onFail(code: String?, msg: String?) {     // 同步失败
                if (isProcessUndo) {
                    return
                }
                // On the first failure, loading is hidden, the message is shown and the upload is
                // undone. The flag set below makes any later onFail calls return early.
                dismissLoading()
                showDialog(msg!!)
                tuyaQrUploadManager.undo()

                println("$TAG upload处理处理 msg = $msg")
                isProcessUndo = true;
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        syncUtils.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from SyncScanActivity, started with request code 1 in permiss, go to syncUtils
        // for handling.
        syncUtils.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both the back icon and the home icon finish this screen. The home icon also broadcasts
     * ReturnHomePage so that other subscribers can react.
     */
    fun initTitle() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.sync)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).isAllCaps = true
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setImageResource(R.drawable.navigation_home)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { finish() }
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setOnClickListener {
            finish()
            // This activity subscribes to the same event in initRxSub, so it also gets its own
            // broadcast and calls finish again.
            RxBus.get().send(RxEvents.ReturnHomePage())
        }
    }

    /**
     * The two placeholder entries make the adapter draw exactly two rows.
     */
    fun initRecy() {
        datas.add("")
        datas.add("")
        findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).setAdapter(adapter)
        findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).setLayoutManager(LinearLayoutManager(this))
    }

    fun clickOwner() {
        // When a gateway exists, owner sync is refused with a message and nothing is launched.
        if (NortazoManager.isHaveGateway) {
            val string: String = getString(R.string.qr_owner_not_support_with_gateway)
            showDialog(string)
        } else {
            val dialog = ConfirmDialog(this)
            dialog.show()
            dialog.setConfirmTitle(R.string.dialog_title_create_mesh_not_sync_other)
            // Cancel is disabled, so OK, which opens SyncQrServerActivity, is the only action
            // offered.
            dialog.setCancelEnabled(false)
            dialog.setOkListener { lunchActivity(this, SyncQrServerActivity::class.java) }
        }
    }

    fun permiss() {
        // The error handler uses ResponseErrorListener.EMPTY. Only the success callback is
        // overridden, so the scan opens only after all three permissions are granted.
        val handler = RxErrorHandler.builder()
            .with(this)
            .responseErrorListener(ResponseErrorListener.EMPTY)
            .build()

        PermissionUtils.requestPermission(
            object : PermissionUtils.PermissionCallback() {
                override fun onRequestPermissionSuccess() {
                    val intent: Intent = Intent(this@SyncActivity, SyncScanActivity::class.java)
                    startActivityForResult(intent, 1)
                }

            },
            PermissionUtils.Permission(this),
            handler,

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    /**
     * The subscription is registered through addDispose so that it is tracked with the activity's
     * other disposables.
     */
    fun initRxSub() {
        var disposable = RxBus.get().toObservable(RxEvents.ReturnHomePage::class.java)
            .subscribe { finish() }
        addDispose(disposable)
    }
}
