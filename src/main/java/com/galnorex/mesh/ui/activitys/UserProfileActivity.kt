/*
 * Shows the signed-in user's name, password and email and lets the user rename themselves, flip a
 * language label and replace their avatar. An avatar change starts at a picker dialog and comes
 * from a stock drawable copied into a file, a gallery pick or a camera shot. Each path sets
 * tempFile and then calls saveFileToSelf, which compresses the image with Luban, shows it through
 * showSave and uploads it with NortazoManager. On each resume the avatar is reloaded, preferring
 * the Tuya user's headPic when it holds an http address, then the local img URI, then the default
 * drawable.
 */
package com.galnorex.mesh.ui.activitys

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.user.NortazoUserManager

import com.bumptech.glide.Glide
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.profile.UserProfileManager
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.FileUtil
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.UriUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.dialogs.PhotoSelectCenterDialog
import com.kongzue.dialog.v2.BottomMenu
import com.lordario.SLog
import com.tuya.smart.android.user.api.IBooleanCallback
import com.tuya.smart.android.user.api.IReNickNameCallback
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.disposables.Disposable

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_user_profile.*

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UserProfileActivity : BaseActivity() {
    /**
     * Subscription to RxEvents.RegisterSuccess, created in onCreate and disposed in onDestroy;
     * being lateinit, onDestroy relies on onCreate having reached that assignment.
     */
    lateinit var subscribeAddTo : Disposable
    /**
     * URI string of the latest avatar image (a compressed file or the stock drawable); while it is
     * empty, showSave falls back to the default drawable.
     */
    private var tmpImg : String = ""
    /**
     * Source image for compression, assigned by the stock, camera and gallery paths before
     * saveFileToSelf reads its length; the camera result branch checks isInitialized before using
     * it.
     */
    private  lateinit var tempFile: File
    /**
     * Request codes that onActivityResult uses to tell the camera result from the gallery result.
     */
    private val PHOTO_REQUEST_CAREMA = 1 // 拍照
    private val PHOTO_REQUEST_GALLERY = 2 // 从相册中选择
    private val PHOTO_REQUEST_CUT = 3 // 结果
    /**
     * Starts true, so the first language popup offers Chinese; only changeLanguage flips it.
     */
    var isEnglish = true

    /**
     * initData and initAvatar read App.get().currentUser into locals of the same name instead of
     * this field.
     */
    var currentUser  = UserEntity()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        initImmersionBar()
        mainTitleTv.setText(R.string.user_profile)
        mainTitleTv.isAllCaps = true
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.navigation_back)
        rightIv.setImageResource(R.drawable.navigation_home)
        leftIv.setOnClickListener { finish() }
        // Finishes this screen and posts ReturnHomePage on RxBus.
        rightIv.setOnClickListener { finish()
            RxBus.get().send(RxEvents.ReturnHomePage())}
        // Closes this screen whenever a RegisterSuccess event is posted on RxBus.
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
            finish()
        }
        userIv.setOnClickListener {
            showPhotoPop()
        }
    }

    /**
     * Refreshes the text fields and the avatar every time the screen returns to the foreground,
     * for example after the rename dialog or the camera app.
     */
    override fun onResume() {
        super.onResume()
        AlertTipDialog.getInstance().onResume()
        initData()
        checkTuyaUserInfoUpdate()
    }

    override fun onPause() {
        super.onPause()
        AlertTipDialog.getInstance().onPause()
    }

    @SuppressLint("SetTextI18n")
    fun initData() {
        val currentUser = App.get().currentUser

        userEt.setText(currentUser.name)
        pwdEt.setText(currentUser.password)
        emailEt.setText(currentUser.email)
    }

    /**
     * The Tuya user info is refreshed only until one success is recorded in GlobalBean; when
     * offline or already refreshed, the avatar loads at once. On error the flag stays false and no
     * avatar load happens here, so the next onResume tries again.
     */
    private fun checkTuyaUserInfoUpdate() {
        if (!GlobalBean.getInstance().isRefreshTyUserSuccess) {
            if (LUtils.netWorkCheck(this)){
                TuyaHomeSdk.getUserInstance().updateUserInfo(object : IResultCallback {
                    override fun onSuccess() {
                        GlobalBean.getInstance().isRefreshTyUserSuccess = true
                        // The callback can arrive after the screen has closed, so Glide is not
                        // started on a finishing or destroyed activity.
                        if (!isFinishing && !isDestroyed) initAvatar()
                    }

                    override fun onError(code: String, error: String) {
                        GlobalBean.getInstance().isRefreshTyUserSuccess = false
                    }
                })
            }else{
                initAvatar()
            }
        } else {
            initAvatar()
        }
    }

    private fun initAvatar() {
        val user = TuyaHomeSdk.getUserInstance().user
        val currentUser = App.get().currentUser
        // An empty img falls back to a URI for the bundled default avatar drawable.
        val resUri = if (StringUtils.isEmpty(currentUser.img)){
            UriUtils.resourceIdToUri(this, R.drawable.user_default_avatar)
        }else {Uri.parse(currentUser.img)}
        if (user != null && user.headPic != null) {
            val headPic = user.headPic
            // A headPic containing "http" wins over the local image; an empty or non-http headPic
            // falls through to resUri.
            if (headPic.contains("http")) {
                Glide.with(this).load(user.headPic)
                    .circleCrop().into(userIv)
                return
            }
        }
        Glide.with(this).load(resUri).circleCrop().into(userIv)
    }


    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }


    /**
     * On a successful rename, the in-memory user is updated and saved through UserRepository on
     * the io scheduler, and userEt is set once the save reports back on the main thread; the
     * subscription is handed to addDispose.
     */
    fun enditTYName(userName: String) {
        NortazoUserManager.getInstance().editUserName(userName, object : IReNickNameCallback {
            override fun onSuccess() {
                App.get().currentUser.name = userName
                addDispose(
                    UserRepository.getInstance().createOrUpdate(App.get().currentUser)
                        .compose(RxGenericHelper.subIoObMain<UserEntity>())
                        .subscribe() { entity ->
                            userEt.setText(userName)
                        })
            }

            override fun onError(errorCode: String, error: String) {
                ToastUtils.showToast(error)
            }
        })
    }

    /**
     * Shows a one-item popup below languageContentTv offering the other language; tapping it flips
     * isEnglish and swaps the label. In this code only the label changes.
     */
    fun changeLanguage(v: View) {

        val languageView = TextView(this)
        languageView.typeface = ResourcesCompat.getFont(this, R.font.proximanova_bold)
        languageView.setTextColor(ContextCompat.getColor(this, R.color.normal_black))
        // The popup is created focusable, and with the transparent background set below, a touch
        // outside it can dismiss it.
        val popupWindow = PopupWindow(languageView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

        if (isEnglish) languageView.setText(R.string.chinese_simple)
        else languageView.setText(R.string.english)
        languageView.setOnClickListener {
            isEnglish = !isEnglish

            if (isEnglish) languageContentTv.setText(R.string.english)
            else languageContentTv.setText(R.string.chinese_simple)

            popupWindow.dismiss()
        }
        popupWindow.animationStyle = android.R.style.Animation_Dialog
        popupWindow.isTouchable = true
        popupWindow.setTouchInterceptor { _, _ -> false }
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.transparent))
        popupWindow.showAsDropDown(languageContentTv)
    }

    /**
     * The stock option leaves the dialog open, while the album and camera options dismiss it
     * before launching their flows.
     */
    private fun showPhotoPop() {
        val photoBottomPop = PhotoSelectCenterDialog()
        photoBottomPop.show(this)
        photoBottomPop.setPhotoCenterListener(object : PhotoSelectCenterDialog.PhotoCenterListener {
            override fun onStock() {
                clickStockPicture()
            }

            override fun onTakePhoto() {
                //auto check permission
                selectAlbum()
                photoBottomPop.dismiss()
            }

            override fun onCamera() {
                //auto check permission
                selectCamera()
                photoBottomPop.dismiss()
            }
        })
    }

    /**
     * Shows the default avatar at once, then writes the drawable's raw bytes to img_user_<uid>.png
     * so the stock picture goes through the same compress-and-upload path as a photo. From Android
     * N the file sits in the app's own Pictures directory; below N it goes to the external storage
     * root and is created first.
     */
    private fun clickStockPicture() {
        Glide.with(this)
            .load(
                UriUtils.resourceIdToUri(
                    this, R.drawable.user_default_avatar
                )
            )
            .circleCrop().into(userIv)
        val uid = App.get().currentUser.uid
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "img_user_$uid.png")
        }else{
            tempFile = File(Environment.getExternalStorageDirectory(),
                "img_user_$uid.png")
            if (!tempFile.exists()){
                tempFile.createNewFile()
            }
        }

        // openRawResource on a drawable id returns the bytes of the drawable file as packaged.
        val inputStream = resources.openRawResource(R.drawable.user_default_avatar)
        LUtils.inputStream2File(inputStream, tempFile)

        saveFileToSelf()
    }

    /**
     * Alternative BottomMenu chooser: index 0 is the stock picture, 1 the album, and any other
     * index the camera. Its stock option only sets tmpImg to the drawable URI and shows it, with
     * no file copy or upload.
     */
    private fun showHubList() {
        val filterStrings = ArrayList<String>()
        filterStrings.add(applicationContext.resources.getString(R.string.stock_image))
        filterStrings.add(applicationContext.resources.getString(R.string.album))
        filterStrings.add(applicationContext.resources.getString(R.string.camera))

        BottomMenu.show(this, filterStrings, { text, index ->
            if (index == 0) {
                // select stock picture
                tmpImg = UriUtils.resourceIdToUri(
                    this, R.drawable.user_default_avatar
                ).toString()

                showSave()

            } else if (index == 1) {
                //auto check permission
                selectAlbum()
            } else {
                //auto check permission
                selectCamera()
            }

        }, true, getString(R.string.cancel)) // the index start from 0
    }

    /**
     * A non-empty tmpImg is stored as currentUser.img in memory and displayed; otherwise only the
     * default drawable is displayed and img is left unchanged.
     */
    fun showSave() {
        if (tmpImg != null && !StringUtils.isEmpty(tmpImg)) {
            App.get().currentUser.img = tmpImg
            Glide.with(this).load(Uri.parse(tmpImg)).circleCrop().into(userIv)
        } else {
            Glide.with(this).load(
                UriUtils.resourceIdToUri(
                    this, R.drawable.user_default_avatar
                )
            )
                .circleCrop().into(userIv)
        }
    }

    /**
     * Both callbacks dismiss the loading indicator; an error shows the SDK's message in
     * AlertTipDialog, while success only logs.
     */
    fun uploadUserAvatar(file: File) {
        showLoading()
        val manager = NortazoManager.getInstance(
            applicationContext
        )
        manager.uploadUserAvatar(file, object : IBooleanCallback {
            override fun onError(code: String, error: String) {
                Log.e("onError", "onError")
                dismissLoading()

                AlertTipDialog.getInstance().show(this@UserProfileActivity, error)
            }

            override fun onSuccess() {
                val user = TuyaHomeSdk.getUserInstance().user
                // The !! throws if the Tuya SDK returns no user at this point.
                Log.e("onSuccess", "onSuccess  " + user!!.phoneCode)
                dismissLoading()
            }
        })
    }

    /**
     * Requests storage and camera permissions and, only when they are granted, launches the
     * gallery picker with PHOTO_REQUEST_GALLERY.
     */
    fun selectAlbum() {
        val errorHandler = RxErrorHandler.builder().with(this).responseErrorListener(
            ResponseErrorListener.EMPTY).build()
        PermissionUtils.requestPermission(
            object : PermissionUtils.PermissionCallback() {
                override fun onRequestPermissionSuccess() {
                    val intent = LUtils.choosePictureIntent()
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY)
                }
            },
            PermissionUtils.Permission(this),
            errorHandler,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    /**
     * After the permissions are granted, and when external storage is mounted, points the camera
     * at img_user_<uid>.png so the full image is written into tempFile. If storage is not mounted,
     * the capture intent is launched without an output target.
     */
    fun selectCamera() {
        val errorHandler = RxErrorHandler.builder().with(this).responseErrorListener(
            ResponseErrorListener.EMPTY).build()
                PermissionUtils.requestPermission(
                    object : PermissionUtils.PermissionCallback() {
                        override fun onRequestPermissionSuccess() {
                            val intent2 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // 判断存储卡是否可以用，可用进行存储
                            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                                val uid = App.get().currentUser.uid
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    tempFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                        "img_user_$uid.png")
                                }else{
                                    tempFile = File(Environment.getExternalStorageDirectory(),
                                        "img_user_$uid.png")
                                    if (!tempFile.exists()){
                                        tempFile.createNewFile()
                                    }
                                }
                                intent2.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                        this@UserProfileActivity, "com.galnorex.ble.fileProvider", tempFile
                                    ))
                            }
                            startActivityForResult(intent2, PHOTO_REQUEST_CAREMA)
                        }
                    },
                    PermissionUtils.Permission(this),
                    errorHandler,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        val path: File = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            filesDir
        }
        if (!path.exists()) {
            path.mkdirs()
        }
        // The camera has already written into tempFile, so only RESULT_OK and the file's
        // initialisation are checked before compressing.
        if (requestCode == PHOTO_REQUEST_CAREMA) {
            if (resultCode == Activity.RESULT_OK && ::tempFile.isInitialized) {
                saveFileToSelf()
            }
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    var path: String? = null
                    val uri = data.data
                    if (uri != null) {
                        // confirm path
                        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                        val cursor =
                            contentResolver.query(uri, filePathColumn, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                            if (columnIndex >= 0) {
                                path = cursor.getString(columnIndex)
                            }
                        }
                        // The cursor is closed whether or not a row was read.
                        cursor?.close()
                        if (path != null) {
                            tempFile = File(path)
                            saveFileToSelf()
                        }
                    }
                }
            }
        }
    }

    /**
     * Works only with mounted external storage. The file from FileUtil.createImageFile is used
     * just for its parent directory, which becomes Luban's output folder, and a zero-length
     * tempFile (nothing written) is skipped.
     */
    fun saveFileToSelf() {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val imageFile = FileUtil.createImageFile(
                0,
                App.get().currentUser.uid,
                App.get().currentPlace.passphrase)
            SLog.d("noNullFile.length():" + tempFile.length())
            if (tempFile.length() > 0) {
                val noNullFile = tempFile
                Luban.with(this) // 传入要压缩的图片列表
                    .load(tempFile) // 忽略不压缩图片的大小
                    .ignoreBy(100) // 设置压缩后架包路径
                    .setTargetDir(imageFile.parent) // 设置压缩过滤器
                    .filter { path ->
                        !TextUtils.isEmpty(path)
                    } // 设置压缩监听
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            SLog.d("Luban onStart")
                        }

                        override fun onSuccess(file: File) {
                            val uri = Uri.fromFile(file)
                            tmpImg = uri.toString()
                            SLog.d(
                                ("onSuccess tmpImg:" + tmpImg + " noNullFile:"
                                        + noNullFile.absolutePath + " targetImage:"
                                        + imageFile.parent)
                            )
                            showSave()
                            uploadUserAvatar(file)
                        }

                        override fun onError(e: Throwable) {}
                    }).launch()
            }
        } else {
            ToastUtils.showToast("can not find sd card!")
        }
    }

    /**
     * The entered name is sent through UserProfileManager.updateNickName; on success initData
     * reloads the fields from App.get().currentUser, and on failure the message is shown in
     * AlertTipDialog.
     */
    fun clickModifyName(view: View) {
        val editTextDialog = EditTextDialog(this)
        editTextDialog.show()
        editTextDialog.setNameTv(R.string.edit_name)
        editTextDialog.setOkListener { name ->
             showLoading()
             UserProfileManager().updateNickName(name,object :OperationListener{
                 override fun onSuccess() {
                    dismissLoading()
                     initData()
                 }

                 override fun onFail(code: String, msg: String) {
                     dismissLoading()
                     AlertTipDialog.getInstance().show(this@UserProfileActivity,msg)
                 }
             })
        }
    }

    /**
     * Opens ForgetPwdActivity on top of this screen.
     */
    fun forgetPwd(v: View) {
        startActivity(Intent(this, ForgetPwdActivity::class.java))
    }

    fun login(v: View) {

    }


}
