/*
 * Lets the user pick a profile avatar from three sources and saves it to the current user. The
 * default button sets tmpImg to a drawable resource URI directly. The album and camera buttons
 * first request permissions and then start an activity; onActivityResult points tempFile at the
 * chosen image and calls saveFileToSelf. saveFileToSelf compresses that file with Luban, stores
 * the copy's file URI in tmpImg, and shows a preview. Save writes tmpImg to the current user and
 * persists it.
 */
package com.galnorex.mesh.ui.activitys

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.FileUtil
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.UriUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.lordario.SLog
import java.io.File
import kotlinx.android.synthetic.main.activity_user_profile_take_photo.*
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UserProfileTakePhotoActivity : BaseActivity() {
    // 拍照或相册选取的原图
    private lateinit var tempFile:File

    /**
     * URI string of the avatar to save: the default drawable's URI or the compressed copy's file
     * URI. save() writes whatever it holds, so saving before any choice stores its initial value.
     */
    private var tmpImg = ""

    // Whether tempFile is the app's own camera capture rather than a picked gallery image.
    private var isCameraSource = false

    // 拍照回传码
    private val PHOTO_REQUEST_CAREMA = 1

    // 从相册中选择
    private val PHOTO_REQUEST_GALLERY = 2

    // 裁剪回传码
    private  val PHOTO_REQUEST_CUT = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_take_photo)
        initImmersionBar()
        mainTitleTv.setText(R.string.user_profile)
        mainTitleTv.isAllCaps = true
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        // rightTv acts as the save button; initEvent wires it to save().
        rightTv.setText(R.string.save)
        initEvent()
    }


    /**
     * 回调函数
     *
     * @param requestCode
     * 相机返回码 1
     * 相册返回码 2
     * @param resultCode
     * (RESULT_OK = -1)
     * @param data
     * 相机，相册返回的数据
     */
    override protected fun onActivityResult(requestCode: Int, resultCode: Int,data: Intent?) {
        val fileSaveRoot = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            filesDir
        }
        if (!fileSaveRoot.exists()) {
            fileSaveRoot.mkdirs()
        }

        // The camera branch ignores data because the capture goes to the EXTRA_OUTPUT file set in
        // selectCamera, not into the result intent.
        if (requestCode == PHOTO_REQUEST_CAREMA) {
            // 从相机拍照返回
            if (resultCode == Activity.RESULT_OK) {
                // Reads tempFile, which selectCamera assigns before starting the camera when
                // external storage is mounted. It is rebuilt from the same name if the activity
                // was recreated meanwhile.
                if (!::tempFile.isInitialized) {
                    // This name must match the one selectCamera builds, or the capture is looked
                    // for in the wrong file.
                    tempFile = File(Environment.getExternalStorageDirectory(), "img_user_${App.get().currentUser.uid}.png")
                }
                // Marks the file as the app's own capture so onSuccess may delete it after
                // compression.
                isCameraSource = true
                saveFileToSelf()
            }
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回
            if (data != null) {
                // 得到图片的全路径
                if (resultCode == Activity.RESULT_OK) {
                    val uri = data.data
                    if (uri != null) {
                        // Resolves the picked content URI to a filesystem path through the
                        // MediaStore DATA column. If the query returns no cursor, img_path stays
                        // null and nothing happens.
                        val proj = arrayOf<String>(MediaStore.Images.Media.DATA)
                        val actualimagecursor = getContentResolver().query(uri, proj, null, null, null)
                        actualimagecursor?.moveToFirst()
                        val img_path_index = actualimagecursor?.getColumnIndex(proj[0])
                        val img_path = actualimagecursor?.getString(img_path_index!!)
                        actualimagecursor?.close()

                        if (img_path != null) {
                            tempFile = File(img_path)
                            // Gallery files belong to the user, so this flag keeps onSuccess from
                            // deleting them.
                            isCameraSource = false

                            saveFileToSelf()
                        }
                    }
                }
            }
        }

    }

    fun initEvent(){
        leftIv.setOnClickListener { finish() }
        rightTv.setOnClickListener { save() }
        defaultTv.setOnClickListener {
            // The default avatar skips compression and leaves tempFile untouched; it is previewed
            // straight from the resource URI.
            tmpImg = UriUtils.resourceIdToUri(this, R.drawable.user_default_avatar).toString()
            showSave()
        }
        albumTv.setOnClickListener { selectAlbum() }
        cameraTv.setOnClickListener { selectCamera() }
    }

    fun selectAlbum(){
        val errorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(ResponseErrorListener.EMPTY)
                .build()
        // The picker starts only after all three permissions are granted; the result returns to
        // onActivityResult with PHOTO_REQUEST_GALLERY.
        PermissionUtils.requestPermission(
            //成功回调
            object : PermissionUtils.PermissionCallback() {
                override fun onRequestPermissionSuccess() {
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.type = "image/*"
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
                }
            },
            //权限请求器
            PermissionUtils.Permission(this),
            //错误管理器
            errorHandler,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA)
    }


    fun selectCamera(){
        val errorHandler = RxErrorHandler
            .builder()
            .with(this)
            .responseErrorListener(ResponseErrorListener.EMPTY)
            .build()
        PermissionUtils.requestPermission(
            //成功回调
            object : PermissionUtils.PermissionCallback() {
                override fun onRequestPermissionSuccess() {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // 判断内存卡是否可用，可用的话就进行存储
                    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                        val curUser = App.get().currentUser
                        tempFile = File(Environment.getExternalStorageDirectory(), "img_user_${curUser.uid}.png")

                        intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this@UserProfileTakePhotoActivity, "com.galnorex.ble.fileProvider", tempFile)
                        )
                    }
                    startActivityForResult(intent, PHOTO_REQUEST_CAREMA)
                }
            },
            //权限请求器
            PermissionUtils.Permission(this),
            //错误管理器
            errorHandler,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA)
    }

    /**
     * Runs after the default choice or after a successful compression; it hides the source buttons
     * and previews tmpImg.
     */
    fun showSave(){
        selectRoot.visibility = View.GONE
        Glide.with(this).load(tmpImg).into(imageRoot)
    }

    fun save(){
        // The in-memory user is updated before the write, and the activity finishes only when
        // createOrUpdate emits. The subscription is passed to addDispose.
        App.get().currentUser.setImg(tmpImg)
        val disposable = UserRepository.getInstance().createOrUpdate(App.get().currentUser)
                .compose(RxGenericHelper.subIoObMain()).subscribe {
                    finish()
                }
        addDispose(disposable)
    }

    /**
     * 压缩并保存选取的图片
     */
    fun saveFileToSelf() {
        // Compression needs mounted external storage; otherwise the user gets a toast and tmpImg
        // is left unchanged.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // Only the parent directory of this file is used, as Luban's target directory.
            val targetImage = FileUtil.createImageFile(0,
                    App.get().currentUser.uid,
                    App.get().currentPlace.passphrase)
            val noNullFile = tempFile
            SLog.d("noNullFile.length():${noNullFile.length()}")
            // File.length() returns 0 for a missing or empty file, so such a source is skipped
            // silently.
            if (noNullFile.length() > 0) {
                 Luban.with(this)
                        .load(tempFile)
                        .ignoreBy(100)
                        .setTargetDir(targetImage.parent)
                        .filter { !TextUtils.isEmpty(it) }
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                                SLog.d("Luban onStart")
                            }

                            override fun onSuccess(file: File) {
                                tmpImg = Uri.fromFile(file).toString()
                                SLog.d("onSuccess tmpImg:${tmpImg} noNullFile:${noNullFile.absolutePath} targetImage:${targetImage.parent}")
                                // A camera source is deleted only after a separate compressed copy
                                // exists, and tmpImg already points to that copy.
                                if (isCameraSource && file.absolutePath != noNullFile.absolutePath) {
                                    noNullFile.delete()
                                }
                                showSave()
                            }

                            // A failure is only printed; the preview stays hidden and tmpImg keeps
                            // its earlier value.
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                            }
                        }).launch()
            }
        } else {
            ToastUtils.showToast("can not find sd card!")
        }
    }

}
