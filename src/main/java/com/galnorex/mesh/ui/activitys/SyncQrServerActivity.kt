/*
 * Uploads the current place's data to a QR server as a text file and turns the returned file name
 * into a QR code on screen. onCreate wires the buttons and posts a first upload(); the refresh
 * icon repeats it. upload() gathers image files through ImageDownloadManager, or skips that in
 * offline mode, and hands them to processUpload. processUpload builds and sends the multipart
 * request on the io scheduler and fills the name, time and QR views on the main thread. showShare
 * and showPageDownload switch the same views between two layouts, and saveView stores the download
 * layout in the gallery.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.util.Log
import android.view.View

import com.alibaba.fastjson.JSON
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.managers.interfaces.ImageDownloadListener
import com.galnorex.mesh.managers.manager.ImageDownloadManager
import com.galnorex.mesh.net.RxJavaRequestApi
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.ViewUtils
import com.galnorex.mesh.utils.project.NortazoBeanBuilder
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.uuzuche.lib_zxing.activity.CodeUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_sync_qr_server.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class SyncQrServerActivity : BaseActivity() {
    /**
     * Used as the Retrofit base URL in processUpload; Retrofit rejects a base URL whose path does
     * not end with "/".
     */
    val QR_SERVER = com.galnorex.mesh.net.ServerSettings.url("http://203.0.113.10:8102/")
    /**
     * Created in initView and shown by upload(); every result branch of processUpload and the
     * download failure path dismiss it.
     */
    var progressTip: ProgressTipDialog? = null
    override fun onPause() {
        super.onPause()
        AlertTipDialog.getInstance().onPause()
    }

    override fun onResume() {
        super.onResume()
        AlertTipDialog.getInstance().onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_qr_server)
        initImmersionBar()
        initTitle()
        initView()
        // shareBtn opens the download layout and cancelBtn returns to the share layout; showShare
        // and showPageDownload set opposite visibility on the same views.
        shareBtn.setOnClickListener { v -> showPageDownload() }
        cancelBtn.setOnClickListener { v -> showShare() }
        downloadBtn.setOnClickListener { v -> saveView() }
        leftIv.setOnClickListener { finish() }
        rightIv.setOnClickListener { upload() }
        // The first upload is queued on the title view rather than called directly, so it runs
        // after onCreate has returned and initView has created progressTip.
        mainTitleTv.post(Runnable { upload() })
    }

    fun initTitle() {
        mainTitleTv.setText(R.string.sync)
        mainTitleTv.setAllCaps(true)
        leftIv.setVisibility(View.VISIBLE)
        rightIv.setVisibility(View.VISIBLE)
        rightIv.setImageResource(R.drawable.icon_refresh)
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
    }

    fun initView() {
        titleTv.setText(R.string.qr_tip_scan_to_share)
        //两端对齐
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setJustificationMode exists only from API 26 (O), hence the version guard; older
            // devices keep the default alignment.
            tip1Tv.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD)
            tip2Tv.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD)
        }
        progressTip = ProgressTipDialog(this)
    }

    fun upload() {
        progressTip?.show()
        progressTip?.setContentTv(R.string.upload)
        // In offline mode no images are downloaded and NortazoBeanBuilder receives an empty map.
        if (GlobalBean.offLineMode) {
            processUpload(LinkedHashMap())
        } else {
            val downloadManager = ImageDownloadManager(this)
            downloadManager.setIsRequestHomeDetail(false)
            downloadManager.startDownload(object : ImageDownloadListener {
                override fun onSuccess(fileMap: Map<Int, File>?) {
                    // processUpload is reached only with a non-null map.
                    if (fileMap != null) {
                        processUpload(fileMap)
                    }
                }

                override fun onFail(errCode: String, errMsg: String) {
                    Log.e(TAG, "下载图片失败, msg = $errMsg")
                    AlertTipDialog.getInstance().show(this@SyncQrServerActivity, errMsg)
                    progressTip?.dismiss()
                }

            })
        }
    }

    private fun processUpload(fileMap: Map<Int, File>) {
        // Everything up to observeOn runs on an io thread, so the JSON build and the network call
        // stay off the main thread; the result lambdas touch views only after the switch to the
        // main thread.
        val disposable = Observable.just("begin")
            .subscribeOn(Schedulers.io())
            .flatMap { s ->
                // The place's beans are sent as a JSON text file named after the place
                val fileName = App.get().getCurrentPlace().getName() + ".txt"
                // The bytes are the JSON text of NortazoBeanBuilder.builder(fileMap), sent as the
                // form field "file_name".
                val type = MediaType.parse("multipart/form-data")
                val body = MultipartBody.Part.createFormData(
                    "file_name",
                    fileName,
                    RequestBody.create(
                        type,
                        JSON.toJSONString(NortazoBeanBuilder.builder(fileMap)).toByteArray()
                    )
                )
                Observable.just(body)
            }
            .flatMap { body ->
                val client = OkHttpClient().newBuilder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .addNetworkInterceptor(StethoInterceptor())
                    .build()
                val retrofit = Retrofit.Builder()
                    .client(client)
                    .baseUrl(QR_SERVER)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build()
                val requestApi = retrofit.create(RxJavaRequestApi::class.java)
                // flatMap subscribes to the request's Observable, so the server response becomes
                // the value handed to the subscriber below.
                requestApi.qrUpload("100", "36", "m", body)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    if (result.getCode() == 10000) {
                        // The pattern gives a 14-digit timestamp with no separators, formatted in
                        // the device's default time zone.
                        val format = SimpleDateFormat("yyyyMMddHHmmss")
                        nameTv.setText(App.get().getCurrentPlace().getName())
                        timeTv.setText(format.format(System.currentTimeMillis()))
                        // The QR code encodes only the file name returned by the server, drawn
                        // 130dp square and converted to pixels for this screen.
                        qrIv.setImageBitmap(
                            CodeUtils.createImage(
                                result.getData().getFile_name(),
                                ScreenUtils.dip2px(this, 130f),
                                ScreenUtils.dip2px(this, 130f),
                                null
                            )
                        )
                        // On success the screen switches to the share layout, which shows the new
                        // QR code with shareBtn.
                        showShare()
                    } else {
                        ToastUtils.showToast(R.string.upload_failed)
                    }
                    // The dialog is dismissed after both the success and the failure branch of the
                    // code check.
                    progressTip?.dismiss()
                },
                { throwable ->
                    progressTip?.dismiss()
                    // The stack trace is printed into a string so the whole trace goes into a
                    // single Log.e entry.
                    val sw = StringWriter()
                    val pw = PrintWriter(sw)
                    throwable.printStackTrace(pw)
                    Log.e("upload", sw.toString())
                    ToastUtils.showToast(getString(R.string.upload_qr_file_failed))
                })
        addDispose(disposable)
    }

    /**
     * Hides shareBtn and shows the place name, time, tips and the cancel and download buttons
     * around the QR code.
     */
    fun showPageDownload() {
        titleTv.setText(R.string.qr_tip_smart_network)
        shareBtn.setVisibility(View.GONE)
        nameTv.setVisibility(View.VISIBLE)
        timeTv.setVisibility(View.VISIBLE)
        tip1Tv.setVisibility(View.VISIBLE)
        tip2Tv.setVisibility(View.VISIBLE)
        cancelBtn.setVisibility(View.VISIBLE)
        downloadBtn.setVisibility(View.VISIBLE)
    }

    fun showShare() {
        titleTv.setText(R.string.qr_tip_scan_to_share)
        shareBtn.setVisibility(View.VISIBLE)
        nameTv.setVisibility(View.GONE)
        timeTv.setVisibility(View.GONE)
        tip1Tv.setVisibility(View.GONE)
        tip2Tv.setVisibility(View.GONE)
        cancelBtn.setVisibility(View.GONE)
        downloadBtn.setVisibility(View.GONE)
    }

    fun saveView() {
        // saveViewRoot is the view passed to saveImageToGallery, and the activity finishes only
        // when ViewUtils invokes the lambda.
        ViewUtils().saveImageToGallery(this, saveViewRoot) { finish() }
    }
}
