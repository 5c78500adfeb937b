/*
 * Shows the about screen with the app version, a privacy link, an update button, a factory reset
 * and a hidden developer entry. The reset deletes the database file, clears the cached user,
 * rebuilds the database and its repositories, then restarts at login. Click bursts on the
 * log-upload row are counted to reveal the developer row. initLogUpload uses the same row to
 * upload the database files and the latest log, showing per-file progress in a ProgressTipDialog.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import com.ayzn.netlib.retrofit.ProgressRequestBody
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.net.RxJavaRequestApi
import com.galnorex.mesh.roomdb.AppDatabase
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.MarketUtils
import com.galnorex.mesh.utils.VersionUtil
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.jakewharton.rxbinding3.view.clicks
import com.lordario.SLog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_about.*
import okhttp3.MultipartBody.Part
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class AboutActivity : BaseActivity() {
    var appVersions: String? = null
    /**
     * Counts click bursts, not single taps, and is reset to zero once developer mode is revealed.
     */
    var clickCount: Int = 0//连续点击次数
    var isShowDevelop = false//是否显示开发者模式
    /**
     * Created in onCreate, shown when an upload burst starts and dismissed on success or error.
     */
    var progressTip: ProgressTipDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initImmersionBar()
        mainTitleTv.setText(R.string.about)
        mainTitleTv.setAllCaps(true)
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightIv.setImageResource(R.drawable.navigation_home)
        appVersions = VersionUtil.getVersionName()
        versionTv.text = getString(R.string.app_version) + " " + appVersions
        progressTip = ProgressTipDialog(this)
        initEvent()
        initDeveloperMode()
        // Stays disabled until MarketUtils.showVersion invokes this callback, which enables the
        // button and relabels it.
        updateBtn.isEnabled = false
        MarketUtils.showVersion {
            updateBtn.isEnabled = true
            updateBtn.setText(R.string.update)
        }
    }

    fun initEvent() {
        //返回
        leftIv.setOnClickListener {
            finish()
        }
        //返回主页
        rightIv.setOnClickListener {
            // Finishes this screen first, then posts ReturnHomePage for RxBus listeners.
            finish()
            RxBus.get().send(RxEvents.ReturnHomePage())
        }

        //进入privacy页面
        privacyRoot.setOnClickListener {
            startActivity(Intent(this, PrivacyActivity::class.java))
        }

        //恢复出厂设置
        resetTv.setOnClickListener {
            var dialog: ConfirmDialog = ConfirmDialog(this)
            dialog.show()
            dialog.setConfirmTitle(R.string.delete_data_confirm)
            // Order matters here: the file is deleted before reInitDbRes, so the database and
            // repositories are rebuilt against an empty database. The login screen then replaces
            // the whole task, so back navigation cannot return to screens from before the reset.
            dialog.setOkListener {
                //删除数据库文件
                deleteDatabase("ble.db")
                //删除app缓存的用户信息
                App.get().currentUser = null
                //重新创建数据库
                reInitDbRes()
                val it = Intent(this, LoginActivity::class.java)
                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(it)
            }
        }

        updateBtn.setOnClickListener {
            MarketUtils.go2Google(this)
        }
    }

    /**
     * Called only after ble.db has been deleted in the reset dialog; it rebuilds AppDatabase first
     * and then every repository listed here.
     */
    fun reInitDbRes() {
        AppDatabase.reInit()
        UserRepository.reInit()
        DeviceRepository.reInit()
        GroupRepository.reInit()
        PlaceRepository.reInit()
        RoomRepository.reInit()
        SceneRepository.reInit()
        ScheduleRepository.reInit()
        TimerRepository.reInit()
    }

    private fun initDeveloperMode() {
        if (isShowDevelop) return
        val share = logUploadRoot.clicks()
                .share()
        // The shared click stream is split into bursts: a burst closes once 300 ms pass with no
        // click, and the buffered list is mapped to its size.
        share.buffer(share.debounce(300, TimeUnit.MILLISECONDS))
                .map(List<Unit>::size)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.e(TAG, "点击了")
                    // The burst size is ignored, so each burst adds one. The sixth burst makes
                    // clickCount 6, which passes the check, reveals the developer row and resets
                    // the count.
                    if (++clickCount > 5) {
                        isShowDevelop = true
                        this.clickCount = 0
                        Log.e(TAG, "点击了44")
                        showDevelopMode()
                    }
                })
    }

    private fun showDevelopMode() {
        developRoot.visibility = View.VISIBLE
        developLine.visibility = View.VISIBLE
        developRoot.setOnClickListener {
            startActivity(Intent(this, DevelopModeActivity::class.java))
        }
    }

    fun initLogUpload() {
        val share = logUploadRoot.clicks()
                .share()
        // Bursts here close after 2 seconds without a click, and take(5) ends the subscription
        // after five bursts. Each burst shows the progress dialog and starts one upload.
        var disposable = share.buffer(share.debounce(2, TimeUnit.SECONDS))
                .map(List<Unit>::size)
                .take(5)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    progressTip?.show()
                }
                .subscribe({
                    fiveSecondResult()
                })
        addDispose(disposable)
    }

    fun fiveSecondResult() {

        // Sends ble.db together with its SQLite -shm and -wal side files, since recent writes can
        // still sit in the WAL, plus the path SLog reports as its latest log.
        var dbFil = getDatabasePath("ble.db")
        var dbPath = dbFil.absolutePath
        var dbFil2 = getDatabasePath("ble.db-shm")
        var dbPath2 = dbFil2.absolutePath
        var dbFil3 = getDatabasePath("ble.db-wal")
        var dbPath3 = dbFil3.absolutePath

        var filePath = SLog.getLastestLog()
        val parts = prepareFilePart2("files", dbPath, dbPath2, dbPath3, filePath)
        // A fresh Retrofit client with a 15 second connect timeout is built for every upload.
        val createRxJavaRequestApi = Retrofit.Builder()
                .client(OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .build())
                .baseUrl(com.galnorex.mesh.net.ServerSettings.url("http://203.0.113.10:8080/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RxJavaRequestApi::class.java)
        val disposable = createRxJavaRequestApi
                .uploadLogs(parts)
                .compose(RxGenericHelper.subIoObMain<ResponseBody>())
                .subscribe({
                    progressTip?.dismiss()
                    val outString = it.string()
                    ToastUtils.showToast(outString)
                    SLog.d(outString)
                    //删除日志压缩包
                    val file = File(filePath)
                    val listFiles = File(file.parent).listFiles()
                    for (srcFile in listFiles) {
                        if (srcFile.name.endsWith(".zip")) {
                            SLog.d("delete:" + srcFile.name)
                            srcFile.delete()
                        }
                    }
                }, { throwable ->
                    progressTip?.dismiss()
                    val sw = StringWriter()
                    throwable.printStackTrace(PrintWriter(sw))
                    SLog.d(sw.toString())
                })
        addDispose(disposable)
    }

    private fun prepareFilePart2(partName: String, vararg uris: String): Array<Part> {
        val mutableList = mutableListOf<Part>()
        for ((index, uri) in uris.withIndex()) {
            // 1 创建文件实体
            val file = File(Uri.parse(uri).toString())
            // 2 使用RequestBody创建媒体类型和文件
            val requestFile = ProgressRequestBody(
                    file,
                    "multipart/form-data;charset=UTF-8",
                    object : ProgressRequestBody.UploadCallbacks {
                        override fun onProgressUpdate(percentage: Int) {
                            // Progress text shows the percent and the file's position, for example
                            // 42%  2/4 while the second of four files uploads.
                            progressTip?.setContentTv("${percentage}%  ${index + 1}/${uris.size}")
                        }

                        override fun onError() {
                            SLog.d("onError")
                        }

                        override fun onFinish() {
                            SLog.d("onFinish")
                        }
                    })
            // 3 创建MultipartBody.Part
            val s = SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.getDefault()).format(Calendar.getInstance().time)
            // The stamp goes before the extension, which Kotlin takes after the last dot. For
            // example, ble.db-shm has nameWithoutExtension ble and extension db-shm, giving
            // ble-<stamp>.db-shm.
            val multipartBody = Part.createFormData(partName, file.nameWithoutExtension + "-$s." + file.extension, requestFile)
            mutableList.add(multipartBody)
        }
        return mutableList.toTypedArray()
    }
}
