/*
 * A QR-code scanning screen that reads a code either from the live camera preview or from a
 * picture picked in the gallery, and hands the decoded text back to its caller as the
 * "codedContent" extra with RESULT_OK before finishing. On the camera path, onResume builds a
 * fresh CameraManager and viewfinder, then initCamera runs either at once or from surfaceCreated;
 * it opens the driver and creates the CaptureActivityHandler, and handleDecode returns live
 * results. On the gallery path, the album button asks for permissions and launches ACTION_PICK,
 * and onActivityResult turns the Uri into a file path. QrCodeAsyncTask then decodes that file off
 * the main thread and reports to handleQrCode. The hasSurface flag links the surface callbacks to
 * onResume and onPause, and onPause closes the handler and camera that onResume rebuilds.
 */
package com.galnorex.mesh.ui.activitys

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.Result
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.zxing.android.BeepManager
import com.galnorex.mesh.zxing.android.CaptureActivityHandler
import com.galnorex.mesh.zxing.android.FinishListener
import com.galnorex.mesh.zxing.android.InactivityTimer
import com.galnorex.mesh.zxing.android.IntentSource
import com.galnorex.mesh.zxing.camera.CameraManager
import com.galnorex.mesh.zxing.util.QRCodeParseUtils
import com.galnorex.mesh.zxing.util.QRHelper
import com.galnorex.mesh.zxing.view.ViewfinderView

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

import top.zibin.luban.Luban

class SyncScanActivity: BaseActivity(), SurfaceHolder.Callback {
    /**
     * Replaced with a new instance on every onResume, because onPause closes its driver.
     */
    var cameraManager: CameraManager? = null
        private set
    /**
     * Null means no decode handler exists; onResume and onPause both clear it, so initCamera
     * creates a new one after each resume.
     */
    private var handler: CaptureActivityHandler? = null
    private var inactivityTimer: InactivityTimer? = null
    private var beepManager: BeepManager? = null

    var viewfinderView: ViewfinderView? = null
        private set
    /**
     * True only between surfaceCreated and surfaceDestroyed, so onResume can start the camera
     * directly when the surface outlived a pause.
     */
    private var hasSurface: Boolean = false
    /**
     * These three values and source are passed to CaptureActivityHandler; onResume resets formats
     * and charset to null, and decodeHints is never assigned here, so it stays null.
     */
    private var decodeFormats: Collection<BarcodeFormat>? = null
    private var decodeHints: Map<DecodeHintType, *>? = null
    private var characterSet: String? = null
    private var source: IntentSource? = null

    /** 相册  */
    private val PHOTO_REQUEST_GALLERY = 2
    private var tempFile: File? = null
    /** 图片  */
    private var filePath: String? = ""

    /**
     * Exposes the decode handler as a plain Handler; it is null before initCamera succeeds and
     * after onPause.
     */
    fun getHandler(): Handler? {
        return handler
    }

    /**
     * Throws if called before the first onResume, because viewfinderView is only found there.
     */
    fun drawViewfinder() {
        viewfinderView!!.drawViewfinder()
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // The layout must be set before initTitle looks up the title-bar views.
        setContentView(R.layout.capture)
        initImmersionBar()
        initTitle()
        initEvent()
    }

    /**
     * Wires the shared title bar: the left arrow finishes the screen and the right text opens the
     * gallery picker.
     */
    fun initTitle() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).text = "Scan"
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setAllCaps(true)

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)?.visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)?.setImageResource(R.drawable.galnorex_navigation_back)

        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv)?.setText(R.string.album)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setAllCaps(true)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv)?.setTextColor(Color.BLACK)

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv)?.setOnClickListener {
            selectAlbum()
        }
    }

    fun initEvent() {}

    /**
     * The picker is launched only from the permission-success callback, with request code 2, which
     * onActivityResult matches.
     */
    fun selectAlbum() {

        // Built with the EMPTY response listener, so errors raised during the permission request
        // are not reported anywhere.
        val errorHanlder = RxErrorHandler.builder() // 构建
                .with(this)
                .responseErrorListener(ResponseErrorListener.EMPTY)
                .build()
        PermissionUtils.requestPermission(object : PermissionUtils.PermissionCallback() {
            override fun onRequestPermissionSuccess() {
                val innerIntent = Intent(Intent.ACTION_PICK)
                innerIntent.type = "image/*"
                startActivityForResult(innerIntent, PHOTO_REQUEST_GALLERY) //若需要返回值，则使用，否则不用
            }
        }, PermissionUtils.Permission(this), errorHanlder,
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA")
    }

    /**
     * Runs for every result, including cancelled ones, and always prepares a directory: public
     * Pictures when external storage is mounted, otherwise the app's private filesDir.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var tempDir: File?
        // 外部存储卡是否可用
        val externalStorageState = Environment.getExternalStorageState()
        if (externalStorageState == Environment.MEDIA_MOUNTED) {
            // 获取外部存储卡的路径
            tempDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            tempDir = filesDir
        }
        if (!tempDir!!.exists()) { // 判断文件夹是否存在
            tempDir.mkdirs() // 执行建立文件命令
        }

        // Only the gallery request code is handled, and other codes fall through without effect; a
        // null Uri also ends the method silently.
        when (requestCode) {
            PHOTO_REQUEST_GALLERY// 从相册返回的数据
            -> if (data != null && resultCode == Activity.RESULT_OK) {
                val proj = arrayOf(MediaStore.Images.Media.DATA)
                val uri = data.data
                if (uri != null) {
                    // query can return null, so every later cursor access is null-guarded.
                    var actualimagecursor: Cursor? = contentResolver.query(uri, proj, null, null, null)
                    if (actualimagecursor != null) {
                        actualimagecursor!!.moveToFirst()
                    }
                    val actual_image_column_index = actualimagecursor?.getColumnIndex(proj[0])
                    // filePath becomes null if there is no cursor, the DATA column is missing
                    // (index -1) or there are no rows; for an empty cursor, moveToFirst leaves
                    // isAfterLast true, so the user sees the failure toast.
                    filePath = if (actual_image_column_index != null && actual_image_column_index >= 0 && actualimagecursor?.isAfterLast == false) actualimagecursor.getString(actual_image_column_index) else null
                    actualimagecursor?.close()

                    // A local copy is taken because filePath is a mutable property and cannot be
                    // smart-cast to non-null.
                    val path = filePath
                    if (path == null) {
                        ToastUtils.showToast(R.string.recognition_failed)
                    } else {
                        tempFile = File(path)
                        parsePhoto(path)
                    }
                }
            }
        }

    }

    private fun parsePhoto(filePath: String) {
        // Decoding runs on a background thread so that compressing and parsing a large image does
        // not block the UI.
        QrCodeAsyncTask(this, filePath).execute(filePath)
    }

    /**
     * Holds the activity only weakly so a running task does not keep a finished screen alive; the
     * constructor throws if activity is null.
     */
    internal class QrCodeAsyncTask(activity: Activity?,
                                   private val path: String) : AsyncTask<String, Int, String>() {
        private val mWeakReference: WeakReference<Activity>
        /**
         * Luban compresses the picture, and ignoreBy(100) sets its size threshold for skipping
         * compression. The first non-empty output file is decoded, and the original path is
         * decoded only if no such file exists.
         */
        override fun doInBackground(vararg params: String): String? { //同步解析二维码
            Luban.with(mWeakReference.get())
                    .load(path)
                    .ignoreBy(100)
                    .get()
                    .forEach { compressImage ->
                        //压缩完成
                        if (compressImage.length() > 0) {
                            // Because forEach is inline, this return leaves doInBackground itself,
                            // not just the lambda.
                            return QRCodeParseUtils.syncDecodeQRCode(BitmapFactory.decodeFile(compressImage.toString()))
                        }
                    }
            return QRCodeParseUtils.syncDecodeQRCode(path)
        }

        /**
         * Runs on the main thread; if the activity has been collected, or is not a
         * SyncScanActivity, the result is dropped.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            (mWeakReference.get() as? SyncScanActivity)?.handleQrCode(result)
        }

        init {
            mWeakReference = WeakReference<Activity>(activity!!)
        }
    }

    /**
     * A null result means decoding failed: a toast is shown and the screen stays open so the user
     * can try again.
     */
    fun handleQrCode(result: String?) {
        if (result == null) {
            ToastUtils.showToast(R.string.recognition_failed)
        } else {
            handleResult(result!!)
        }
    }

    /**
     * Reuses the launching intent as the result, so any extras the caller sent are returned along
     * with "codedContent".
     */
    private fun handleResult(result: String) {
        System.out.println("解析到的结果= "+result)
        val intent = intent
        intent.putExtra("codedContent", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 二维码解析回调函数
     */
    fun saveFileToSelf() {
        // 读取指定路径下的图片文件，并转换为Bitmap格式
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            //长做费时操作应该放到线程中
            return
        }
        //解析二维码
        val bitmap = BitmapFactory.decodeFile(filePath)
        // Only logs a missing bitmap; the null value is still passed on.
        if (bitmap == null) {
            println("bitmap为空呀")
        }
        // Decodes synchronously on the calling thread, using the path from the last gallery pick.
        val reult = QRHelper.getReult(bitmap)
        if (reult != null) {

            val intent = intent
            intent.putExtra("codedContent", reult)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            ToastUtils.showToast(R.string.recognition_failed)
        }
    }

    override fun onResume() {
        super.onResume()

        cameraManager = CameraManager(application)

        // Both lookups happen on every resume and replace the previous references.
        viewfinderView = findViewById<View>(R.id.viewfinder_view) as ViewfinderView
        viewfinderView?.setCameraManager(cameraManager)

        handler = null

        val surfaceView = findViewById<View>(R.id.preview_view) as SurfaceView
        val surfaceHolder = surfaceView.holder
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder)
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this)
        }

        beepManager?.updatePrefs()

        inactivityTimer?.onResume()

        // Resets the decode settings so every resume starts from the same defaults.
        source = IntentSource.NONE
        decodeFormats = null
        characterSet = null
    }

    override fun onPause() {
        // The handler is stopped before the camera driver is closed.
        if (handler != null) {
            handler?.quitSynchronously()
            handler = null
        }
        inactivityTimer?.onPause()
        beepManager?.close()
        cameraManager?.closeDriver()
        // If no surface was ever created, the callback installed in onResume is removed, so a late
        // surfaceCreated cannot open the camera while the screen is paused.
        if (!hasSurface) {
            val surfaceView = findViewById<View>(R.id.preview_view) as SurfaceView
            val surfaceHolder = surfaceView.holder
            surfaceHolder.removeCallback(this)
        }
        super.onPause()
    }

    override fun onDestroy() {
        inactivityTimer?.shutdown()
        super.onDestroy()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The guard stops a second callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true
            initCamera(holder)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of starting
        // the camera on a dead surface.
        hasSurface = false
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    /**
     * A valid barcode has been found, so give an indication of success and return the result.
     *
     * @param rawResult   The contents of the barcode.
     * @param scaleFactor amount by which thumbnail was scaled
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     */
    fun handleDecode(rawResult: Result, barcode: Bitmap?, scaleFactor: Float) {
        inactivityTimer?.onActivity()

        // A result is returned only when a barcode bitmap is supplied; with null, nothing happens
        // beyond the timer activity and the screen keeps scanning.
        if (barcode != null) {
            beepManager?.playBeepSoundAndVibrate()
            val intent = intent
            intent.putExtra("codedContent", rawResult.getText())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun initCamera(surfaceHolder: SurfaceHolder?) {
        // A surface holder is a precondition, so a null holder fails fast.
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }
        // Both onResume and surfaceCreated can reach this method, and this early return stops an
        // open camera from being reopened.
        if (cameraManager!!.isOpen) {
            return
        }
        try {
            cameraManager?.openDriver(surfaceHolder)
            // Only one handler is created per resume cycle.
            if (handler == null) {
                handler = CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager)
            }
        } catch (ioe: IOException) {
            Log.w(TAG, ioe)
            displayFrameworkBugMessageAndExit()
        } catch (e: RuntimeException) {
            Log.w(TAG, "Unexpected error initializing camera", e)
            displayFrameworkBugMessageAndExit()
        }

    }

    /**
     * 展示异常信息并且推出应用
     */
    private fun displayFrameworkBugMessageAndExit() { // camera error
        // FinishListener is attached to both the OK button and cancel, so either way of dismissing
        // the dialog goes through it.
        val builder = AlertDialog.Builder(this@SyncScanActivity)
        builder.setTitle(getString(com.lordario.R.string.app_name))
        builder.setMessage(getString(R.string.msg_camera_framework_bug))
        builder.setPositiveButton(R.string.button_ok, FinishListener(this))
        builder.setOnCancelListener(FinishListener(this))
        builder.show()
    }

}
