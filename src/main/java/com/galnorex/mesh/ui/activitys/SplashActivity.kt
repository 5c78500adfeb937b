/*
 * Runs the splash screen: a spinning circle plays while a startup chain runs. The chain asks for
 * Bluetooth permissions on Android 12 and later, checks for a remembered login, asks for storage
 * permissions and checks that location is on. It then loads the user and place from the Room
 * repositories and starts the mesh monitor. After that it syncs local mesh data to the cloud and
 * pulls Tuya data, and finally slides the splash views apart into HomeActivity. A blank login, a
 * missing user or place, a repository error or a failed Tuya sync sends the user to LoginActivity
 * instead. The fields isStartHome, isNeedToRequestPermission and isNeedFinishWithDismiss carry
 * state between callbacks, dialogs and lifecycle events. An RxBus SplasRefreshDb event with index
 * 100 can also start the exit animation at any point.
 */
package com.galnorex.mesh.ui.activitys

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.manager.SyncAllMeshLocal2CloudManager
import com.galnorex.mesh.managers.manager.listener.SyncListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.SimpleDialog
import com.lordario.SLog
import com.lordario.SpUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_splash.*

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

/**
 * Each step of the startup chain hands off to the next through callbacks or dialogs, so the order
 * of calls follows the permission, location and sync results rather than a single method.
 */
class SplashActivity : AppCompatActivity() {
    private val TAG = "SplashActivity"
    /**
     * Handler created on the main thread in the field initializer, so delayed posts such as the
     * 500 ms jump to login run on the UI thread.
     */
    private val mHandler = Handler()
    /**
     * Holds the repository subscription from initUserAndPlace; onDestroy clears it so a late
     * result cannot start an activity from a destroyed screen.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Holds the location-settings dialog built by showLocationDialog, despite the field's name.
     */
    private var bleDialog: Dialog? = null
    /**
     * Set when the user taps OK in the location dialog and leaves for system settings; onResume
     * consumes it once to re-run onLocationSuccessful.
     */
    var isNeedToRequestPermission = false
    /**
     * Decides whether dismissing the location dialog finishes the activity; only the OK button
     * clears it, so Cancel, back or an outside tap all close the splash.
     */
    private var isNeedFinishWithDismiss = true
    /**
     * Infinite rotation started in startAnim and ended in onDestroy through stopAnim.
     */
    var circleAni: ObjectAnimator? = null

    /**
     * Assigned in onCreate to the SplasRefreshDb subscription and disposed in onDestroy.
     */
    lateinit var subscribeAddTo: Disposable
    /**
     * Re-entry guard for startTYHome so the sync is started once; showUploadAgainDialog resets it
     * to allow a retry.
     */
    internal var isStartHome = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tablets follow the user's rotation setting, while phones are locked to portrait.
        if (LUtils.isTabletDevice(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_splash)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Hide the system bars in sticky immersive mode.
        fullscreen_content.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Must run before the permission chain reaches onCreateEntry, because it may blank
        // lastLoginUserName and so route the user to login.
        processUpdateVersionLogoutAll()
        GlobalBean.getInstance().setZh(LUtils.isZh(this))
        App.bus.register(this)
        // Only an event with index 100 starts the exit animation; other indices are just logged.
        // Events are observed on the main thread because the handler animates views.
        subscribeAddTo = RxBus.get()
            .toObservable<RxEvents.SplasRefreshDb>(RxEvents.SplasRefreshDb::class.java).observeOn(AndroidSchedulers.mainThread()
            ).subscribe {
                Log.e(TAG, "跳转登录HomeActivity, index:" + it.index)
                if (it.index == 100) {
                    gotoHomePageWithEndAnim()
                }
            }
        // Debug print only; the "123" default appears in the output when no name is stored.
        println(
            "splash userName == " + SpUtils.getString(
                applicationContext,
                "lastLoginUserName",
                "123"
            )
        )
        // The animation starts before any permission prompt, so the circle keeps spinning while
        // the user answers dialogs.
        startAnim()
        // Entry point of the startup chain.
        requestBlePermission()
    }

    /**
     * With no remembered login, waits 500 ms and then opens LoginActivity. Otherwise it moves on
     * to the storage permission step. For example, after processUpdateVersionLogoutAll has cleared
     * the name, the stored value is "" and the login path is taken.
     */
    private fun onCreateEntry() {
        val email: String =
            SpUtils.getString(this@SplashActivity, "lastLoginUserName", "")
        if (email == "") {
            mHandler.postDelayed({
                Log.e(TAG, "跳转登录： 上次登录为空")
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            }, 500)
        } else {
            requestGpsAndStoragePermission()
        }
    }

    /**
     * Disposes the RxBus subscription, unregisters from App.bus, drops pending repository work and
     * ends the spinner.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (subscribeAddTo != null) {
            subscribeAddTo.dispose()
        }
        App.bus.unregister(this)
        mCompositeDisposable.clear()
        stopAnim()

    }

    /**
     * When isVerification is false or missing, the stored login name is blanked. For example, on a
     * fresh install the flag reads false, the name becomes "", and onCreateEntry then sends the
     * user to login.
     */
    private fun processUpdateVersionLogoutAll() {
        val isVerification = SpUtils.getBoolean(applicationContext, "isVerification", false)
        if (!isVerification) {
            SpUtils.putString(applicationContext, "lastLoginUserName", "")
        }
    }


    /**
     * Forwards resume to the shared SimpleDialog. The flag is reset before calling
     * onLocationSuccessful, so a later resume does not repeat the location check unless the dialog
     * sets the flag again.
     */
    override fun onResume() {
        super.onResume()
        println("onResume")
        SimpleDialog.getInstance().onResume()
        if (isNeedToRequestPermission) {
            isNeedToRequestPermission = false
            onLocationSuccessful()
        }
    }

    override fun onPause() {
        super.onPause()
        SimpleDialog.getInstance().onPause()
        println("onPause")
    }

    /**
     * Does nothing when startAnim has not created the animator yet.
     */
    fun stopAnim() {
        circleAni?.end()
    }

    /**
     * Slides rightRoot right by the full content width and leftIv left by its own width, both
     * linearly over 2000 ms, so both leave the screen together. Only rightAnim carries the
     * listener, and its end opens HomeActivity and finishes this activity.
     */
    private fun gotoHomePageWithEndAnim() {
        println("animator end")
        val rightAnim = ObjectAnimator.ofFloat(
            rightRoot, "translationX",
            fullscreen_content.width.toFloat()
        ).setDuration(2000)
        rightAnim.interpolator = LinearInterpolator()
        rightAnim.start()
        val leftAnim = ObjectAnimator.ofFloat(
            leftIv, "translationX",
            -leftIv.width.toFloat()
        ).setDuration(2000)
        leftAnim.interpolator = LinearInterpolator()
        leftAnim.start()
        // The listener is added just after start(). The end callback still arrives, because it
        // fires on a later animation frame.
        rightAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                println("onAnimationRepeat")
            }

            // On API 26 and later the framework calls this two-argument overload, and since it
            // does not delegate, the one-argument version below is not also called. Both start
            // HomeActivity, so navigation happens once on either API level.
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                println("onAnimationEnd11")
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()
            }

            override fun onAnimationEnd(animation: Animator) {
                println("onAnimationEnd22")
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {
                println("onAnimationCancel")
            }

            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                println("onAnimationStart111")
            }

            override fun onAnimationStart(animation: Animator) {
                println("onAnimationStart222")
            }
        })
    }

    /**
     * If the current place is on the current network and in offline mode, the place is notified to
     * the mesh manager and Home opens at once with no sync. Otherwise the local mesh is uploaded
     * to the cloud, and the Tuya sync follows whether the upload succeeds or fails.
     */
    internal fun startTYHome() {
        Log.e(TAG, "当前MESH name =" + App.get().currentPlace.name)

        Log.e(TAG, "是否off = " + App.get().currentPlace.isOffLineMode)
        // The global offline flag comes from LUtils.isOffLine, not from the place's isOffLineMode
        // that is logged just above.
        GlobalBean.offLineMode = LUtils.isOffLine()
        if (!isStartHome) {
            isStartHome = true
            Log.e(
                TAG,
                "place name == " + App.get().currentPlace.name + " / user name = " + App.get().currentUser.name
            )
            if (App.get().currentPlace.isCurrentNetwork && App.get().currentPlace.isOffLineMode) {
                BleMeshManager.getInstance().notifyPlace()
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            } else {
                // Set before the upload so the sync code can tell the call came from the splash
                // screen.
                GlobalBean.isSplashIn = true
                SyncAllMeshLocal2CloudManager(this).startSync(object : SyncListener {
                    override fun onSuccess() {
                        Log.e(TAG, "当前上云成功")
                        SimpleDialog.getInstance().dismiss()
                        startSyncDataFromTuya()
                    }

                    // Called by the sync manager when it wants the user to choose between retrying
                    // and exiting.
                    override fun onShowDialog() {
                        showUploadAgainDialog()
                    }

                    override fun onFail(code: String, msg: String) {
                        Log.e(TAG, "当前上云失败：$msg")
                        SimpleDialog.getInstance().dismiss()
                        startSyncDataFromTuya()
                    }

                    // With more than one mesh, the text shows the count. For example, current 2
                    // and total 3 fill the multi string with 2 and 3; a single mesh gets the plain
                    // message. The title is cleared each time.
                    override fun onProgress(current: Int, total: Int) {
                        Log.e(TAG, "当前上云：$current / 共$total")
                        if (total > 1) {
                            SimpleDialog.getInstance().show(
                                this@SplashActivity,
                                String.format(
                                    this@SplashActivity.getString(R.string.dialog_title_uploading_mesh_progress_multi),
                                    current,
                                    total
                                )
                            )
                            SimpleDialog.getInstance().setTitle("")
                        } else {
                            SimpleDialog.getInstance().show(
                                this@SplashActivity,
                                getString(R.string.dialog_title_uploading_mesh_progress_single)
                            )
                            SimpleDialog.getInstance().setTitle("")
                        }

                    }

                })
            }
        }
    }

    /**
     * On success the exit animation leads to Home. On failure the pending Tuya entry is cancelled
     * and the user is sent to login, using the application context for the intent.
     */
    private fun startSyncDataFromTuya() {
        SyncTuyaAllEntryManager.getInstance().startSyncFromSplash(object : OperationListener {
            override fun onSuccess() {
                Log.e(TAG, "处理基础数据成功， 开始进入主页")
                gotoHomePageWithEndAnim()
            }

            override fun onFail(code: String?, msg: String?) {
                Log.e(TAG, "处理基础数据失败，跳去登录页面")
                SyncTuyaAllEntryManager.getInstance().cancelEntry()
                startActivity(Intent(applicationContext, LoginActivity::class.java))
                finish()
            }

        })
    }

    /**
     * Wrapped in runOnUiThread so the dialog is built on the main thread whichever thread the sync
     * listener calls from. Any progress dialog is dismissed first so the two do not overlap.
     */
    private fun showUploadAgainDialog() {
        runOnUiThread {
            SimpleDialog.getInstance().dismiss()
            val dialog = ConfirmDialog(this)
            dialog.show()
            // The title and button labels are set after show(), once ConfirmDialog has been shown.
            dialog.setConfirmTitle(R.string.dialog_title_upload_mesh_again)
            dialog.setCancel(R.string.dialog_exit)
            dialog.setOk(R.string.dialog_action_try_again)
            dialog.setOnItemListener(object : ConfirmDialog.OnDialogItemClickListener {
                override fun onCancel() {
                    finish()
                }

                // Clearing isStartHome lets startTYHome pass its guard again and restart the
                // upload from the start.
                override fun onOk() {
                    isStartHome = false
                    startTYHome()
                }
            })
        }
    }

    /**
     * Hides the first image, shows the second group and rotates circleIv from 0 to 360 degrees
     * once per second, repeating until stopAnim ends it.
     */
    private fun startAnim() {
        println("animator start")
        firstIv.visibility = View.GONE
        secondRoot.visibility = View.VISIBLE
        circleAni = ObjectAnimator.ofFloat(
            circleIv, "rotation", 0f, 360f
        )
        circleAni?.interpolator = LinearInterpolator()
        circleAni?.duration = 1000
        circleAni?.repeatCount = ValueAnimator.INFINITE
        circleAni?.start()
    }

    /**
     * When the app already holds both user and place, the mesh starts at once. Otherwise the user
     * is looked up by the stored email on the io scheduler. A user with uid of 0 or more is saved
     * as current and their current place is fetched. A negative uid yields a placeholder place
     * with pid -2, so the subscriber takes the login branch. For example, uid -1 gives pid -2,
     * which goes to LoginActivity.
     */
    private fun initUserAndPlace() {
        if (App.get().currentUser == null || App.get().currentPlace == null) {
            val lastEmail: String =
                SpUtils.getString(applicationContext, "lastLoginUserName", "")
            Log.e(TAG, "上次登录的名字 = $lastEmail")
            this.mCompositeDisposable.add(
                UserRepository.getInstance()
                    .getByEmail(lastEmail)
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                    }
                    .flatMap { user: UserEntity ->
                        if (user.uid >= 0) {
                            // The email is written back so the stored login name matches the
                            // record found.
                            SpUtils.put(
                                applicationContext,
                                "lastLoginUserName",
                                user.email
                            )
                            App.get().currentUser = user
                            return@flatMap PlaceRepository.getInstance()
                                .getCurrentPlaceByUid(user.uid)
                        }
                        val entity = PlaceEntity()
                        entity.pid = -2
                        return@flatMap Observable.just(entity)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { place: PlaceEntity ->
                            if (place.pid >= 0) {
                                App.get().currentPlace = place
                                initMesh()
                            } else {
                                Log.e(TAG, "跳转登录： 场景或者用户为空")
                                startActivity(Intent(this, LoginActivity::class.java))
                                finish()
                            }
                        },
                        { throwable: Throwable ->
                            Log.e(TAG, "跳转登录： 进入了异常 = ${throwable.message}")
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                        }
                    )
            )
        } else {
            initMesh()
        }
    }

    /**
     * From Android 12 (API level 31) the scan, advertise and connect permissions are requested at
     * runtime. Older versions go straight to onCreateEntry.
     */
    private fun requestBlePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val rxErrorHandler = RxErrorHandler.builder()
                .with(this@SplashActivity)
                .responseErrorListener(ResponseErrorListener.EMPTY)
                .build()
            PermissionUtils.requestPermission(object : PermissionUtils.RequestPermission {
                override fun onRequestPermissionSuccess() {
                    onCreateEntry()
                }

                override fun onRequestPermissionFailureWithAskNeverAgain(permissions: MutableList<String>?) {
                    onBleDeny(permissions)
                }

                override fun onRequestPermissionFailure(permissions: MutableList<String>?) {
                    onBleDeny(permissions)
                }
            }, RxPermissions(this), rxErrorHandler,Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_ADVERTISE,Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            onCreateEntry()
        }
    }
    /**
     * If the denied list contains a Bluetooth permission, app details settings open after the
     * dialog and this activity finishes. Any other denial continues as if granted.
     */
    fun onBleDeny(permissions: MutableList<String>?) {
        if (permissions != null && (permissions.contains(Manifest.permission.BLUETOOTH_SCAN)
                    || permissions.contains(Manifest.permission.BLUETOOTH_CONNECT)
                    || permissions.contains(Manifest.permission.BLUETOOTH_ADVERTISE))) {
            AlertDialog.Builder(this)
                .setMessage(R.string.can_not_run_without_ble_permission)
                .setNegativeButton(R.string.ok) { dialog, which -> }
                .setOnDismissListener {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.parse("package:" + getPackageName())
                    startActivity(intent)
                    finish()
                }.show()
        } else {
            onCreateEntry()
        }
    }
    /**
     * Despite the name, only read and write external storage are requested here. Granting leads to
     * onLocationSuccessful, and any denial goes through onLocationDeny.
     */
    private fun requestGpsAndStoragePermission() {
        val rxErrorHandler = RxErrorHandler.builder()
            .with(this@SplashActivity)
            .responseErrorListener(ResponseErrorListener.EMPTY)
            .build()
        PermissionUtils.requestPermission(object : PermissionUtils.RequestPermission {
            override fun onRequestPermissionSuccess() {
                onLocationSuccessful()
            }

            override fun onRequestPermissionFailureWithAskNeverAgain(permissions: MutableList<String>?) {
                onLocationDeny(permissions)
            }

            override fun onRequestPermissionFailure(permissions: MutableList<String>?) {
                onLocationDeny(permissions)
            }
        }, RxPermissions(this), rxErrorHandler,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * If location is switched off, the dialog handles it and the chain pauses until onResume.
     * Otherwise the Tuya user refresh starts, logging is set up and the user and place are loaded.
     */
    fun onLocationSuccessful() {
        if (!checkLocationIsEnable()) {
            showLocationDialog()
        } else {
            requestRefreshTuyaUser()
            initLog()
            initUserAndPlace()
        }
    }

    /**
     * Runs asynchronously and only records the result in GlobalBean; startup does not wait for it.
     */
    private fun requestRefreshTuyaUser() {
        TuyaHomeSdk.getUserInstance()
            .updateUserInfo(object : IResultCallback {
                override fun onSuccess() {
                    GlobalBean.getInstance().setRefreshTyUserSuccess(true)
                }

                override fun onError(code: String, error: String) {
                    GlobalBean.getInstance().setRefreshTyUserSuccess(false)
                }
            })
    }

    /**
     * The mesh monitor starts only when BleMeshManager reports it is not fully ready, which avoids
     * a second start. startTYHome follows in either case.
     */
    private fun initMesh() {
        Log.e(TAG, "开始initMesh")
        if (!BleMeshManager.getInstance().isAllReady) {
            BleMeshManager.getInstance().startMonitor(this, null)
        }
        startTYHome()
    }

    /**
     * Only a denied list containing ACCESS_COARSE_LOCATION ends the activity after the dialog.
     * Null or any other list carries on to onLocationSuccessful.
     */
    fun onLocationDeny(permissions: MutableList<String>?) {
        if (permissions != null && permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AlertDialog.Builder(this)
                .setMessage(R.string.can_not_run_without_location_permission)
                .setNegativeButton(R.string.ok) { dialog, which -> }
                .setOnDismissListener {
                    finish()
                }.show()
        } else {
            onLocationSuccessful()
        }
    }

    /**
     * OK clears the finish flag, marks the resume re-check and opens the system location settings.
     * Cancel, back or an outside tap leave the flag set, so the dismiss listener finishes the
     * activity.
     */
    private fun showLocationDialog() {
        isNeedFinishWithDismiss = true
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.dialog_error_Location_not_enabled_detail)
            .setMessage(R.string.error_message_enable_Location_detail)
            .setNeutralButton(R.string.dialog_action_cancel) { dialog, which -> }
            .setNegativeButton(R.string.dialog_action_ok) { dialog, which ->
                isNeedFinishWithDismiss = false
                isNeedToRequestPermission = true
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        builder.setCancelable(true)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        bleDialog = builder.create()
        bleDialog?.show()
        // The listener is set after show(), which still takes effect because dismissal happens
        // later.
        bleDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                if (isNeedFinishWithDismiss) {
                    finish()
                }
            }

        })
    }

    /**
     * Location counts as on when LOCATION_MODE is anything but off. Any exception while reading
     * it, such as a missing setting, is treated as off.
     */
    private fun checkLocationIsEnable(): Boolean {
        var locationIsEnable = false
        try {
            val locationMode =
                Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                locationIsEnable = true
            }
        } catch (e: Exception) {

        }
        return locationIsEnable
    }

    /**
     * Returns true only when both the GPS and network providers are on. If either is off, it shows
     * the location dialog and returns false. Below API 23 it returns true without checking.
     */
    fun checkGpsIsEnable(): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            // 判断GPS定位是否开启
            var gps_jwd = false
            try {
                gps_jwd = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
            }

            // 判断网络定位是否开启
            var network_jwd = false
            try {
                network_jwd = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
            }

            if (gps_jwd && network_jwd) {
                return true
            } else {
                showLocationDialog()
                return false
            }
        } else {
            return true
        }
    }

    /**
     * Sets up SLog with its crash handler, file output and debug turned off, before the first
     * SLog.d call below.
     */
    private fun initLog() {
        // Log files go under nortazo/log/ in external storage. This runs only after the storage
        // permission step has passed.
        SLog.init("nortazo")
            .setApplicationContext(App.get())
            .setLogDir(
                Environment.getExternalStorageDirectory().absolutePath
                        + "/nortazo/log/"
            )
            .setSaveDay(2)
            .useCrashHandler(this, true)
            .setWriteToFile(true)
            .setDebug(false)
        SLog.d("initLog")
    }
}
