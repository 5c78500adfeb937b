/*
 * Shows the settings screen: a list of text rows whose click handler maps each row's position to a
 * screen or action, plus a sign-out button. The row texts are built in onCreate, and the
 * firmware-update and log rows depend on build flags. When isHideUpgrade is set, the rows after
 * Sync move up by one and clicks are routed through hideUpgradeItem instead. Sign-out logs out of
 * the Tuya account, saves the user as logged out and restarts the task at LoginActivity. Log
 * upload pauses LogcatHelper, sends the selected log files in one multipart POST and resumes
 * logging in onFinished. Firmware update waits for BleMeshManager to report readiness through the
 * MeshListener callbacks, and isEntryFirmwareUpdate keeps the update screen from opening twice.
 */
package com.galnorex.mesh.ui.activitys

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.BuildConfig
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.common.lunchActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.enumeration.MeshState
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.ui.activitys.network.NetWorkListActivity
import com.galnorex.mesh.ui.activitys.tuya.TestTuya
import com.galnorex.mesh.ui.activitys.tuya.TestTuyaGroup
import com.galnorex.mesh.ui.activitys.tuya.TestTuyaScene
import com.galnorex.mesh.ui.activitys.tuya.TestTuyaSchedule
import com.galnorex.mesh.ui.activitys.tuya.TestTuyaTimer
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.LogcatHelper
import com.galnorex.mesh.utils.MyDate
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import com.galnorex.mesh.hardware.BaseUpdateActivity
import com.lordario.SpUtils
import com.tuya.smart.android.user.api.ILogoutCallback
import com.tuya.smart.home.sdk.TuyaHomeSdk

import io.reactivex.disposables.Disposable

import java.io.File

import kotlinx.android.synthetic.main.activity_settings.*

import org.xutils.common.Callback
import org.xutils.common.util.KeyValue
import org.xutils.http.RequestParams
import org.xutils.http.body.MultipartBody
import org.xutils.x

/**
 * Implements MeshListener so that launchFirmwareUpdate can pass this activity to
 * BleMeshManager.startMonitor and receive onReady and onNotReady.
 */
class SettingsActivity : BaseActivity(), MeshListener{

    /**
     * Holds the RegisterSuccess subscription, which is assigned in onCreate and disposed in
     * onDestroy.
     */
    lateinit var subscribeAddTo: Disposable
    /**
     * Offset for the click branches from baseIndex + 1 to baseIndex + 8; with the value 7 they
     * match positions 8 through 15.
     */
    var baseIndex = 7
    /**
     * Row titles, filled in onCreate. The adapter reads them by position, so their order decides
     * which action a row triggers.
     */
    val datas = ArrayList<String>()
    /**
     * Replaced by a new dialog on every showUploading call and closed by dismissUploading.
     */
    lateinit var uploadingDialog: ProgressDialog
    /**
     * Becomes true once FirmwareAllUpdateEntryActivity has been started. entryNextOnMeshReady
     * checks it, so the screen opens at most once per launchFirmwareUpdate call, even if both
     * onReady and a monitor timeout arrive.
     */
    var isEntryFirmwareUpdate = false

    val adapter = object : DefaultAdapter<String>(datas) {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_simple_item_transparent
        }

        override fun getHolder(v: View?, viewType: Int): BaseHolder<String> {
            return object : BaseHolder<String>(v) {
                override fun setData(data: String?, position: Int) {
                // Both the title and the click listener are set again on every bind, so a recycled
                // holder always acts for its current position.
                v?.findViewById<TextView>(R.id.titleTv)!!.text = datas[position]
                    itemView.setOnClickListener {
                        // When isHideUpgrade is set, the firmware-update row is never added, so
                        // every row after Sync sits one position higher. For example, Help is at 4
                        // normally but at 3 here, and hideUpgradeItem uses that shifted mapping.
                        if (BuildConfig.isHideUpgrade) {
                            hideUpgradeItem(position)
                            return@setOnClickListener
                        }

                        if (position == 0) {
                            lunchActivity(this@SettingsActivity, UserProfileActivity::class.java)
                        } else if (position == 1) {
                            lunchActivity(this@SettingsActivity, NetWorkListActivity::class.java)
                        } else if (position == 2) {
                            // The Sync row shows a message while a Tuya sync is running and offers
                            // a retry after a failed one. Only otherwise does it open
                            // SyncActivity.
                            if (LUtils.isTuyaSyncing()) {
                                val msg = getString(R.string.dialog_title_date_syncing)
                                showDialog(msg)
                                return@setOnClickListener
                            }
                            if (LUtils.isTuyaSyncFail()) {
                                showSyncRetryDialog()
                                return@setOnClickListener
                            }
                            lunchActivity(this@SettingsActivity, SyncActivity::class.java)
                        } else if (position == 3) {
                            launchFirmwareUpdate()
                        } else if (position == 4) {
                            val intent = Intent(this@SettingsActivity,
                                PrivacyActivity::class.java)
                            intent.putExtra("TYPE", PrivacyActivity.TYPE_HELP)
                            startActivity(intent)
                        } else if (position == 5) {
                            lunchActivity(this@SettingsActivity, AboutActivity::class.java)
                        } else if (position == 6) {
                            // Position 6 exists only when isShowLog is set. Position 7 is the row
                            // titled "LocalTest", which opens OtuTestActivity.
                            uploadLogcat()
                        } else if (position == 7) {
                            lunchActivity(this@SettingsActivity, OtuTestActivity::class.java)
                        } else if (position == baseIndex + 1) {
                            lunchActivity(this@SettingsActivity, NetWorkListActivity::class.java)
                        } else if (position == baseIndex + 2) {
                            lunchActivity(this@SettingsActivity, TestTuya::class.java)
                        } else if (position == baseIndex + 3) {
                            lunchActivity(this@SettingsActivity, TestTuyaGroup::class.java)
                        } else if (position == baseIndex + 4) {
                            lunchActivity(this@SettingsActivity, TestTuyaScene::class.java)
                        } else if (position == baseIndex + 5) {
                            lunchActivity(this@SettingsActivity, TestTuyaTimer::class.java)
                        } else if (position == baseIndex + 6) {
                            lunchActivity(this@SettingsActivity, TestTuyaSchedule::class.java)
                        } else if (position == baseIndex + 7) {
                            lunchActivity(this@SettingsActivity, NetWorkListActivity::class.java)
                        } else if (position == baseIndex + 8) {
                            lunchActivity(this@SettingsActivity, BaseUpdateActivity::class.java)
                        }
                    }
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initImmersionBar()
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightIv.setImageResource(R.drawable.navigation_home)
        mainTitleTv.setText(R.string.settings)
        mainTitleTv.isAllCaps = true
        // Closes this screen whenever a RegisterSuccess event is posted on the RxBus.
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java)
            .subscribe {
                finish()
            }
        leftIv.setOnClickListener {
            finish()
        }
        rightIv.setOnClickListener{
            finish()
        }
        // signOut takes a View parameter so it can be passed directly as the click listener.
        signOutTv.setOnClickListener(this::signOut)

        initRxSub()

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter
        // The order of these adds must match the position branches in the adapter and in
        // hideUpgradeItem.
        datas.add(getString(R.string.user_profile))
        datas.add(getString(R.string.network))
        datas.add(getString(R.string.sync))
        if (BuildConfig.isHideUpgrade.not()) {
            datas.add(getString(R.string.firm_update))
        }
        datas.add(getString(R.string.help))
        datas.add(getString(R.string.about))
        // With isShowLog false, neither this row nor "LocalTest" is added, and the list ends at
        // About.
        if (BuildConfig.isShowLog) {
            datas.add(getString(R.string.one_key_upload_log))
        }

      if (BuildConfig.isShowLog) {
            datas.add("LocalTest")
        }

        // Created here once per activity; hideProgressDialog only dismisses it when it exists and
        // is showing.
        progressTip = ProgressTipDialog(this@SettingsActivity)

    }



    var progressTip: ProgressTipDialog? = null


    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing()) {
            progressTip!!.dismiss()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposes the RegisterSuccess subscription, then resumes logcat capture so logging
        // continues even if the screen closes while an upload has it paused.
        subscribeAddTo.dispose()
        LogcatHelper.getInstance(this).resume()
        BleMeshManager.getInstance().removeAll()
    }

    /**
     * Time in milliseconds of the last accepted sign-out tap.
     */
    internal var lastTime: Long = 0

    fun signOut(v : View){
        // Ignores taps within 200 ms of the previous accepted tap, so a double tap does not start
        // two logouts.
        if(System.currentTimeMillis() - lastTime < 200) return
        lastTime = System.currentTimeMillis()

        if (LUtils.isTuyaSyncing()) {
            val msg = getString(R.string.dialog_title_date_syncing)
            showDialog(msg)
            return
        }

        showLoading()
        // On success, the stored user is saved with isLogin false before the login screen opens.
        // On error, that save is skipped, but the in-memory user and place are still cleared and
        // the login screen still opens.
        TuyaHomeSdk.getUserInstance().logout(object : ILogoutCallback{
            override fun onSuccess() {
                if (App.get().currentUser != null) App.get().currentUser.isLogin = false
                // Clears the saved last-login user name in SpUtils.
                SpUtils.putString(applicationContext, "lastLoginUserName", "")
                // The in-memory user is cleared and LoginActivity is started only after the
                // createOrUpdate save emits.
                addDispose(UserRepository.getInstance().createOrUpdate(App.get().currentUser)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                        dismissLoading()
                        App.get().currentUser =  null
                        App.get().currentPlace = null
                        val intent = Intent(this@SettingsActivity, LoginActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK removes every activity in the task,
                        // including this one, so Back cannot return to settings.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    })
            }

            override fun onError(code: String, error: String) {
                dismissLoading()
                ToastUtils.showToast(error)
                App.get().currentUser =  null
                App.get().currentPlace = null
                val intent = Intent(this@SettingsActivity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

        })
    }

    /**
     * Position mapping for the list built when isHideUpgrade is set: 3 is Help, 4 is About, 5 is
     * log upload and 6 is "LocalTest", which opens OtuTestActivity. Rows 5 and 6 exist only with
     * isShowLog. Any position above 6 does nothing.
     */
    fun hideUpgradeItem(position: Int){
        when (position) {
            0 -> {
                lunchActivity(this@SettingsActivity, UserProfileActivity::class.java)
            }
            1 -> {
                lunchActivity(this@SettingsActivity, NetWorkListActivity::class.java)
            }
            2 -> {
                if (LUtils.isTuyaSyncing()) {
                    val msg = getString(R.string.dialog_title_date_syncing)
                    showDialog(msg)
                    return
                }
                if (LUtils.isTuyaSyncFail()) {
                    showSyncRetryDialog()
                    return
                }
                lunchActivity(this@SettingsActivity, SyncActivity::class.java)
            }
            3 -> {
                val intent = Intent(this@SettingsActivity,
                    PrivacyActivity::class.java)
                intent.putExtra("TYPE", PrivacyActivity.TYPE_HELP)
                startActivity(intent)
            }
            4 -> {
                lunchActivity(this@SettingsActivity, AboutActivity::class.java)
            }
            5 -> {
                uploadLogcat()
            }
            6 -> {
                lunchActivity(this@SettingsActivity, OtuTestActivity::class.java)
            }
        }
    }

    /**
     * Runs on the UI thread so it can be called from any thread. The dialog cannot be cancelled,
     * so the user waits until the request ends.
     */
    private fun showUploading() {
        runOnUiThread {
            uploadingDialog = ProgressDialog(this)
            uploadingDialog.setTitle(getString(R.string.log_uploading))
            uploadingDialog.setCancelable(false)
            uploadingDialog.show()
        }
    }

    internal fun dismissUploading() {
          this@SettingsActivity.runOnUiThread{
              if (uploadingDialog != null && uploadingDialog.isShowing) {
                  uploadingDialog.dismiss()
              }
          }

    }

    /**
     * Pauses logcat capture while the files are read and sent. Logs are read from a "Nortazo"
     * folder on external storage when it is mounted, and otherwise from the app's files directory.
     */
    internal fun uploadLogcat() {
        showUploading()
        LogcatHelper.getInstance(this).pause()
        var path = ""
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            path = Environment.getExternalStorageDirectory()
                .absolutePath + File.separator + "Nortazo"
        } else {
            path = filesDir.absolutePath + File.separator + "Nortazo"
        }
        val params = RequestParams(com.galnorex.mesh.net.ServerSettings.url("http://203.0.113.10:8080/upload"))
        params.isMultipart = true
        val file = File(path)
        // file.list() returns null when the folder is missing or unreadable. The empty array then
        // means no files are added, but the POST is still sent.
        val names = file.list() ?: arrayOf<String>()
        val kvList: MutableList<KeyValue> = ArrayList()
        val uploadedNames = ArrayList<String>()
        var totalSize = 0L
        for (name in names) {
            // only today's logs not yet uploaded, plus the current log, are kept; the rest are deleted
            if (!name.contains(MyDate.getFileName()) || SpUtils.getBoolean(applicationContext, name, false)){
                if (!name.contains(LogcatHelper.currentLogName)) {
                    val fpath = path + File.separator + name
                    val file1 = File(fpath)
                    file1.delete()
                    continue
                }
            }
            val fpath = path + File.separator + name
            val file1 = File(fpath)
            totalSize += file1.length()
            // Sizes add up in list order. The file that pushes the total past 200 MiB (209,715,200
            // bytes) is not sent, and the loop stops there. For example, files of 150 MiB and 60
            // MiB reach 210 MiB, so only the first is sent this time.
            if(totalSize > 200 * 1024 * 1024) break
            kvList.add(KeyValue("file", file1))
            uploadedNames.add(name)
            // The body is rebuilt from the growing kvList on each pass. After the loop it holds
            // every accepted file, each under the part name "file".
            params.requestBody = MultipartBody(kvList, "UTF-8")
            params.connectTimeout = 60 * 1000
        }
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                // Only the files that were sent are marked true in SpUtils, so the next upload
                // deletes them unless one is the current log.
                for (name in uploadedNames) {
                    SpUtils.put(applicationContext, name, true)
                }
                dismissUploading()
                showDialog(getString(R.string.log_upload_success))
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                ex.message?.let { Log.e("上传日志失败", it) }
                dismissUploading()
                // The failure text is followed directly by the exception message, with no
                // separator.
                showDialog(getString(R.string.log_upload_failed)+ex.message)
            }

            override fun onCancelled(cex: Callback.CancelledException) {

            }

            // Runs after both success and error. It dismisses the dialog again, which does nothing
            // once it is closed, and resumes the capture paused at the start of uploadLogcat.
            override fun onFinished() {
                dismissUploading()
                LogcatHelper.getInstance(this@SettingsActivity).resume()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Passes this screen's resume and pause events on to the shared AlertTipDialog instance.
        AlertTipDialog.getInstance().onResume()
    }

    override fun onPause() {
        super.onPause()
        AlertTipDialog.getInstance().onPause()
    }

  /**
   * Offered when the last Tuya sync failed. Pressing OK shows loading until retrySync reports
   * back, and a failure message is shown only when it is non-null.
   */
  internal fun showSyncRetryDialog() {
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.show()
        confirmDialog.setConfirmTitle(getString(R.string.dialog_title_sync_fail))
        confirmDialog.setOkListener {
            showLoading()
            SyncTuyaAllEntryManager.getInstance().retrySync(object : OperationListener {
                override fun onSuccess() {
                    Log.e(TAG, "下拉重试后成功")
                    dismissLoading()
                }

                override fun onFail(code: String?, msg: String?) {
                    Log.e(TAG,"下拉重试后还是失败: $msg")
                    dismissLoading()
                    if (msg != null) {
                        showDialog(msg)
                    }
                }
            })
        }
    }

    /**
     * On Android 11 (API R) and later, opens the system screen for all-files access when this app
     * does not have it.
     */
    private fun checkStorageManagerPermision() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.data = Uri.parse("package:" + packageName)
                startActivity(intent)

            }
        }
    }

   /**
    * Resets the flag, then asks the user to enable Bluetooth if it is off. If the mesh is already
    * ready, the update screen opens at once. Otherwise loading is shown and the result arrives
    * through onReady or onNotReady.
    */
   internal fun launchFirmwareUpdate() {
        isEntryFirmwareUpdate = false
        if (BleMeshManager.getInstance().isBleEnable().not()) {
            showEnableBleDialog()
            return
        }
        if (BleMeshManager.getInstance().isAllReady()) {
            startActivity(Intent(this, FirmwareAllUpdateEntryActivity::class.java))
            isEntryFirmwareUpdate = true
        } else {
            showLoading()
            BleMeshManager.getInstance().startMonitor(this, this)
        }
    }

    /**
     * Bluetooth turned off asks to enable it again, and cancelling that request closes settings. A
     * monitor timeout still moves on to the update screen. Bluetooth becoming enabled shows
     * loading again while the monitor keeps waiting, and StateClickOkOpen does nothing.
     */
    override fun onNotReady(meshState: MeshState, msg: String?) {
        println("固件更新通道准备中, meshState == $meshState")
        if (meshState == MeshState.StateBleNotEnable) {
            showEnableBleDialog()
        } else if (meshState == MeshState.StateClickOkOpen) {

        } else if (meshState == MeshState.StateClickCancelOpen) {
            finish()
        } else if (meshState == MeshState.StateMonitorTimeout) {
            println("BleMesh超时了")
            dismissLoading()
            entryNextOnMeshReady()
        } else if (meshState == MeshState.StateBleEnabled) {
            showLoading()
        }
    }

    override fun onReady() {
        dismissLoading()
        entryNextOnMeshReady()
    }

    private fun entryNextOnMeshReady() {
        // Returns early if the update screen has already been opened for this launchFirmwareUpdate
        // call.
        if (isEntryFirmwareUpdate) return
        startActivity(Intent(this, FirmwareAllUpdateEntryActivity::class.java))
        isEntryFirmwareUpdate = true
    }

    private fun showEnableBleDialog() {
        val dialog = RequestEnableBleDialog()
        dialog.show(this)
        // Cancelling the dialog does nothing beyond closing it.
        dialog.setCancelListener {

        }
    }

    fun initRxSub() {
        // Closes this screen on a ReturnHomePage event. The subscription goes through addDispose
        // rather than being held in a field.
        addDispose(RxBus.get().toObservable(RxEvents.ReturnHomePage::class.java).subscribe {
            finish()
        })

    }

}
