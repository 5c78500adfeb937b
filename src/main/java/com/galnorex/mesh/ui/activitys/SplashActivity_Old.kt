/*
 * Runs the launch screen. With no saved login name it shows a spinner and opens LoginActivity
 * after 500 ms. Otherwise it restores the user and place from the repositories, asks for location
 * and storage permissions, checks location and Bluetooth, and starts the mesh library. Once the
 * mesh channel is ready, setPwd matches bridge addresses against the current place's devices,
 * trying earlier DEVICE_SCANNED events, then connected bridges, then a live BLE scan; a match sets
 * the passphrase and opens HomeActivity. A 20-second timeout on mHandler falls back to a bridge
 * from any saved place or offers an exit-or-home dialog, and the shared maps, sets and one-shot
 * flags tie these callbacks together.
 */
package com.galnorex.mesh.ui.activitys

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.calterex.ixteno.AdvertType
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.data.model.listeners.LogLevel
import com.calterex.csrmeshdemo2.events.MeshSystemEvent
import com.galnorex.ble.R
import com.galnorex.mesh.bean.mips.ScanResultWrapper
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.squareup.otto.Subscribe
import com.lordario.SLog
import com.lordario.SpUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

import kotlinx.android.synthetic.main.activity_splash.*

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

/**
 * Registers itself on App.bus in onCreate and unregisters in onDestroy, so onEvent only receives
 * mesh events while the activity exists.
 */
class SplashActivity_Old : AppCompatActivity() {
    /**
     * Main-thread handler that carries the 500 ms jump to login and the initMeshRunable timeout;
     * onDestroy removes only the timeout.
     */
    private val mHandler = Handler()
    /**
     * Holds whichever of the location or Bluetooth dialogs was shown last; each show replaces the
     * previous reference.
     */
    private var bleDialog: Dialog? = null
    /**
     * Set only when the Bluetooth dialog's enable() call returns true, so btBroadcast starts the
     * mesh once the adapter reports STATE_ON; it is cleared before use, so a second STATE_ON does
     * nothing.
     */
    var isNeedToInitMesh: Boolean = false
    /**
     * Decides whether dismissing the location or Bluetooth dialog finishes the activity. Each
     * dialog sets it to true and only its OK button clears it, so cancel, back or an outside touch
     * end the screen.
     */
    var isNeedFinishWithDissMiss: Boolean = true

    /**
     * Infinite spinner started by hideFirst and ended by completeAni.
     */
    var circleAni: ObjectAnimator? = null
    val mCompositeDisposable = CompositeDisposable()
    /**
     * Devices of the current place, read from DeviceRepository by the place's passphrase. It stays
     * null until setPwd loads it, and scanCallback ignores every result while it is null.
     */
    var currentMap: HashMap<String, DeviceEntity>? = null
    /**
     * Map from DeviceRepository's allMap, looked up with the same normalised address key as
     * currentMap; initMeshRunable uses it to find a device whose mesh password can point to
     * another saved place.
     */
    var allMap :HashMap<String, DeviceEntity> =HashMap()
    /**
     * Upper-cased addresses from DEVICE_SCANNED events, which may arrive before setPwd runs;
     * colons are kept here and stripped at lookup time.
     */
    val alreadyFoundBrigde=HashSet<String>()
    /**
     * Bridge scan results seen by scanCallback; when add() reports a result as already held, the
     * callback skips it, and initMeshRunable walks this set after the timeout.
     */
    val deviceCache=HashSet<ScanResultWrapper>()
    private var mShuttingDown: Boolean = false

    /**
     * Timeout fallback posted INIT_MESH_TIMEOUT ms after the mesh library is started. It tries
     * connected bridges first, then cached scan results, looking each address up in allMap; the
     * first hit uses that device's mesh password to find a place of the current user, and
     * navigation happens later in the subscription. isSetPwdSuccess is set as soon as a lookup
     * starts, not when it succeeds, so at most one place query is issued.
     */
    private val initMeshRunable = Runnable {
        System.out.println("time out cache size:"+deviceCache.size)
        //首先，使用连接成功的bridge
        var isSetPwdSuccess = false
        if( MeshLibraryManager.getInstance().getConnectedBridges() !=null){
            for (s in MeshLibraryManager.getInstance().getConnectedBridges()) {
                if (!isSetPwdSuccess) {
                    SLog.d("address:" + s)
                    // Addresses are normalised before the lookup: 12:ab:34:cd:56:ef becomes
                    // 12AB34CD56EF.
                    val deviceEntity = allMap.get(s.replace(":", "").toUpperCase())
                    if (deviceEntity != null) {
                        // Finds the current user's places whose mesh matches this device's
                        // password, querying on io and observing on main through subIoObMain.
                        PlaceRepository.getInstance().getByUidMesh(App.get().getCurrentUser().getUid(), deviceEntity.getMeshPwd()).compose(RxGenericHelper.subIoObMain<List<PlaceEntity>>()).subscribe(Consumer<List<PlaceEntity>> { placeEntities ->
                            if (placeEntities.isNotEmpty()) {
                            // When a place matches, the old current place is flagged as not
                            // current and saved, then the first match becomes current and is
                            // saved; both writes run on io without waiting. An empty list keeps
                            // the existing current place.
                            App.get().getCurrentPlace().setIsCurrentNetwork(false)
                            PlaceRepository.getInstance().createOrUpdate(App.get().getCurrentPlace()).subscribeOn(Schedulers.io()).subscribe()
                            val entity = placeEntities[0]
                            entity.setIsCurrentNetwork(true)
                            App.get().setCurrentPlace(entity)
                            PlaceRepository.getInstance().createOrUpdate(entity).subscribeOn(Schedulers.io()).subscribe()
                            }
                            // Runs whether or not a place matched, so the passphrase comes from
                            // whatever App holds as the current place at this point.
                            MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
                            stopScan()
                            starHome()
                        })
                        // Marked before the query returns, so later bridges in this loop and the
                        // deviceCache pass below are skipped.
                        isSetPwdSuccess=true
                    }
                }
            }
        }
        if (!isSetPwdSuccess) {
            // Same lookup for bridges heard by the scan; break stops after the first address found
            // in allMap.
            for (cache in deviceCache) {
                System.out.println("address:"+cache.scanResult.device.address+" name:"+cache.scanResult.device.name)
                val deviceEntity = allMap.get(cache.scanResult.device.address.replace(":", "").toUpperCase())
                if (deviceEntity != null) {
                    PlaceRepository.getInstance().getByUidMesh(App.get().getCurrentUser().getUid(), deviceEntity.getMeshPwd()).compose(RxGenericHelper.subIoObMain<List<PlaceEntity>>()).subscribe(Consumer<List<PlaceEntity>> { placeEntities ->
                        if (placeEntities.isNotEmpty()) {
                        App.get().getCurrentPlace().setIsCurrentNetwork(false)
                        PlaceRepository.getInstance().createOrUpdate(App.get().getCurrentPlace()).subscribeOn(Schedulers.io()).subscribe()
                        val entity = placeEntities[0]
                        entity.setIsCurrentNetwork(true)
                        App.get().setCurrentPlace(entity)
                        PlaceRepository.getInstance().createOrUpdate(entity).subscribeOn(Schedulers.io()).subscribe()
                        }
                        MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
                        stopScan()
                        starHome()
                    })
                    isSetPwdSuccess = true
                    break
                }
            }
        }
        // Neither source matched a saved device, so scanning stops and the user chooses what
        // happens next.
        if (!isSetPwdSuccess) {
            //走到这里说明没有加入之前已经配置成功的网络
            if (App.get().getCurrentPlace() != null && App.get().getCurrentPlace().getPassphrase() != null) {
                MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
            }
            stopScan()
            SLog.d("show go to home page")
            val dialog = ConfirmDialog(this)
            dialog.show()
            dialog.setConfirmTitle(R.string.splash_pair_fail)
            dialog.setCancel(R.string.splash_exit)
            dialog.setOk(R.string.go_to_home_page)
            dialog.setCancelListener(object :ConfirmDialog.OnDialogCancelClickListener{
                override fun onCancel() {
                    finish()
                }
            })
            dialog.setOkListener(object :ConfirmDialog.OnDialogOkClickListener{
                override fun onOk() {
                    starHome()
                }
            })
            // Back and outside touches cannot close the dialog, leaving its two buttons: cancel
            // finishes, OK calls starHome.
            dialog.setCancelable(false)
        }
    }

    /**
     * One-shot guard for starHome. The scan callback, setPwd, completeAni's listener and the
     * timeout can all reach starHome, and only the first call starts HomeActivity.
     */
    var isStartHome: Boolean = false

    /**
     * Set when the location dialog sends the user to system settings, so onResume restarts
     * doRequest on return.
     */
    var isNeedToRequestPermission: Boolean = false
    private var isTestMeshNetWork: Boolean = false
    private var isOldProjectMain: Boolean = false

    private val firstPageRunnable = Runnable {

    }

    /**
     * Handles results of startScan. It considers only advertisements that MeshLibraryManager
     * classifies as a bridge, and only when deviceCache accepts the result as new. A bridge whose
     * address is in currentMap belongs to the current place, so scanning stops, the passphrase is
     * set and home opens.
     */
    val scanCallback = object :ScanCallback(){
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            // Results that arrive before setPwd has filled currentMap are dropped without being
            // cached.
            if(result != null&&currentMap!=null){
                val advertType = MeshLibraryManager.getInstance().getMeshAdvertType(result.scanRecord.getBytes())
                if (AdvertType.IS_BRIDGE == advertType) {
                    System.out.println("mesh device:"+result.device.name+ " mac:"+result.device.address)
                    if (deviceCache.add(ScanResultWrapper(result))) {
                        val currentDevice=currentMap!!.get(result.device.address.replace(":", "").toUpperCase())

                        if (currentDevice!=null){
                            //扫描到的bridge属于当前网络
                            stopScan()
                            MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().currentPlace.passphrase)
                            starHome()
                        }
                    }
                }
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
        }
    }

    /**
     * Registered in onCreate only when a login name is saved. It reacts to adapter state changes,
     * and it only logs every state except STATE_ON.
     */
    val btBroadcast=object :BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // The action and extra strings are the literal values of
            // BluetoothAdapter.ACTION_STATE_CHANGED and EXTRA_STATE. A missing extra yields
            // BluetoothAdapter.ERROR, which matches no branch.
            if(intent?.action.equals("android.bluetooth.adapter.action.STATE_CHANGED")){
                val state=intent?.getIntExtra("android.bluetooth.adapter.extra.STATE",BluetoothAdapter.ERROR)
                if(state!=null&& state == BluetoothAdapter.STATE_OFF){
                    SLog.d("STATE_OFF 手机蓝牙关闭")
                }else if(state!=null&& state == BluetoothAdapter.STATE_TURNING_OFF){
                    SLog.d("STATE_TURNING_OFF 手机蓝牙正在关闭")
                }else if(state!=null&& state == BluetoothAdapter.STATE_ON){
                    SLog.d("STATE_ON 手机蓝牙开启")
                    // Mirrors onLocationSuccessful: the timeout is posted before initMeshLib, so
                    // the fallback runs even if the channel never becomes ready.
                    if (isNeedToInitMesh) {
                    isNeedToInitMesh = false
                    mHandler.postDelayed(initMeshRunable, INIT_MESH_TIMEOUT.toLong());
                    //已经开启蓝牙
                    initMeshLib()
                    }
                }else if(state!=null&& state == BluetoothAdapter.STATE_TURNING_ON){
                    SLog.d("STATE_TURNING_ON 手机蓝牙正在开启")
                }
            }
        }
    }



    /**
     * Locks portrait, shows the splash layout in immersive full screen and registers for bus
     * events, then chooses a path on the saved login name.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_splash)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        fullscreen_content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        App.bus.register(this)

        System.out.println("splash userName == "+SpUtils.getString(applicationContext,"lastLoginUserName","123"))

        //有账号，直接走主页
        if(!SpUtils.getString(this, "lastLoginUserName","").equals("")){
            //注册广播监听蓝牙请求
            var intentFilter=IntentFilter()
            // The receiver is registered only in this branch; onDestroy checks the same preference
            // before unregistering.
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            registerReceiver(btBroadcast,intentFilter)
            doRequest()
        }else{
            //首次打开，跳转到登录页面
            hideFirst()
            // No saved name: the spinner shows briefly, then after 500 ms LoginActivity opens and
            // this screen closes.
            mHandler.postDelayed({
                System.out.println("跳6")
                startActivity(Intent(this,LoginActivity::class.java))
                finish()
            }, 500)
        }
    }

    /**
     * Restarts the flow only after the user was sent to location settings; the flag is cleared
     * first, so later resumes do nothing.
     */
    override fun onResume() {
        super.onResume()
        System.out.println("onResume")
        if (isNeedToRequestPermission) {
            isNeedToRequestPermission = false
            doRequest()

        }
    }

    /**
     * Entry point of the logged-in path, called from onCreate and again from onResume.
     */
    fun doRequest() {
        circle()
    }

    override fun onPause() {
        super.onPause()
        System.out.println("onPause")
    }


    /**
     * Used when the current user has no devices. It stops the spinner, slides rightRoot right by
     * the container width and leftIv left by its own width over 2 s, then opens home when the
     * right-hand animation ends.
     */
    fun completeAni() {
        System.out.println("animator end")
        circleAni?.end()
        val roARight = ObjectAnimator.ofFloat(rightRoot, "translationX", fullscreen_content.width.toFloat())
        roARight.duration=2000
        roARight.interpolator=LinearInterpolator()
        roARight.start()

        val roALeft = ObjectAnimator.ofFloat(leftIv, "translationX", (-leftIv.width).toFloat())
        roALeft.duration=2000
        roALeft.interpolator=LinearInterpolator()
        roALeft.start()

        // Both onAnimationEnd overloads call starHome, and isStartHome keeps that to a single
        // launch whichever overload the platform invokes.
        roARight.addListener(object :Animator.AnimatorListener{
            override fun onAnimationRepeat(p0: Animator?) {
                System.out.println("onAnimationRepeat")
            }

            override fun onAnimationEnd(p0: Animator?) {
                System.out.println("onAnimationEnd22")
                starHome()
            }

            override fun onAnimationEnd(p0: Animator?,p1: Boolean) {
                System.out.println("onAnimationEnd11")
                starHome()
            }

            override fun onAnimationCancel(p0: Animator?) {
                System.out.println("onAnimationCancel")
            }

            override fun onAnimationStart(p0: Animator?) {
                System.out.println("onAnimationStart222")
            }

            override fun onAnimationStart(p0: Animator?, p1: Boolean) {
                System.out.println("onAnimationStart111")
            }

        })
    }

    /**
     * Opens HomeActivity and finishes this screen at most once per activity instance.
     */
    fun starHome() {
        if(!isStartHome){
            isStartHome=true
            startActivity(Intent(this,HomeActivity::class.java))
            finish()
        }
    }

    /**
     * Starts a low-latency BLE scan with an empty filter list, so every advertisement reaches
     * scanCallback; without an adapter or scanner it does nothing.
     */
    fun startScan(){
        val adapter=BluetoothAdapter.getDefaultAdapter()
        if(adapter!=null){
            val list= ArrayList<ScanFilter>()
            val builder =ScanSettings.Builder()
            val settings=builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
            val scanner=adapter?.getBluetoothLeScanner()
            if(scanner!=null){
                scanner.startScan(list,settings, scanCallback)
            }
        }
    }

    /**
     * Called before leaving from scan or timeout results and again in onDestroy; without an
     * adapter or scanner it does nothing.
     */
    fun stopScan(){
        val adapter=BluetoothAdapter.getDefaultAdapter()
        val scanner=adapter?.getBluetoothLeScanner()
        if(scanner!=null){
            scanner.stopScan(scanCallback)
        }
    }

    /**
     * Removes the pending timeout so initMeshRunable does not fire after the activity is gone,
     * then stops the scan and disposes the Rx chains held in mCompositeDisposable.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(initMeshRunable)
        stopScan()
        mCompositeDisposable.clear()
        App.bus.unregister(this)
        // Unregisters only under the same preference condition that onCreate used to register the
        // receiver.
        if(!SpUtils.getString(this, "lastLoginUserName","").equals("")) {
            unregisterReceiver(btBroadcast)
        }
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Swaps the first image for the second layout and spins circleIv one turn per second,
     * repeating until completeAni ends it.
     */
    fun hideFirst(){
        System.out.println("animator start")
        firstIv.visibility=View.GONE
        secondRoot.visibility=View.VISIBLE
        circleAni=ObjectAnimator.ofFloat(circleIv,"rotation",0f,360f)
        circleAni?.interpolator=LinearInterpolator()
        circleAni?.duration=1000
        circleAni?.repeatCount=ObjectAnimator.INFINITE
        circleAni?.start()
    }

    /**
     * Restores the logged-in user when App has none, by the saved name if present or otherwise
     * from UserRepository's login record; with a user already set it goes straight to initMesh.
     */
    fun checkLoginState(){
        if (App.get().getCurrentUser() == null) {
            val lastLoginUserName = SpUtils.getString(applicationContext, "lastLoginUserName", "")
            if(lastLoginUserName!=null&&lastLoginUserName.length>0){
                checkLoginStateNew(lastLoginUserName)
            }else{
                checkLoginStateOld()
            }
        }else{
            initMesh()
        }
    }

    /**
     * Loads the login record on io. A user with uid >= 0 becomes the current user, their name is
     * saved as lastLoginUserName, and their current place is loaded. A negative uid yields a
     * placeholder place with pid -2. The subscriber treats that placeholder like an error and
     * falls back to checkLoginStateRestart.
     */
    fun checkLoginStateOld(){
        mCompositeDisposable.add(UserRepository.getInstance().getLogin()
                .subscribeOn(Schedulers.io())
                .doOnNext{user->
                }
                .flatMap{user->
                    if(user.uid>=0){
                        SpUtils.put(applicationContext,"lastLoginUserName",user.name)
                        App.get().currentUser=user
                        return@flatMap PlaceRepository.getInstance().getCurrentPlaceByUid(user.uid)}
                    else {
                        val emptyEntity=PlaceEntity()
                        emptyEntity.pid=-2
                        return@flatMap Observable.just(emptyEntity)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({place->
                    if(place.pid>=0){
                    App.get().setCurrentPlace(place)
                    initMesh()
                    }else{
                        checkLoginStateRestart()
                    }
                }, {throwable ->
                    System.out.println(throwable)
                    checkLoginStateRestart()
                })
        )
    }

    /**
     * Same chain, keyed by the saved name. If no current place results (pid < 0, such as the -2
     * placeholder for a negative uid), it retries with the user's first place through
     * checkLoginStateNewPlace; any error opens LoginActivity.
     */
    fun checkLoginStateNew(lastLoginUserName:String){
        mCompositeDisposable.add(UserRepository.getInstance().getLoginByUserName(lastLoginUserName)
                .subscribeOn(Schedulers.io())
                .doOnNext{user->
                }
                .flatMap{user->
                if(user.uid>=0){
                    App.get().currentUser=user
                    return@flatMap PlaceRepository.getInstance().getCurrentPlaceByUid(user.uid)}
                else {
                    val emptyEntity=PlaceEntity()
                    emptyEntity.pid=-2
                    return@flatMap Observable.just(emptyEntity)
                }
            }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({place->
                    if(place.pid>=0){
                        App.get().setCurrentPlace(place)
                        initMesh()
                    }else{
                        checkLoginStateNewPlace(lastLoginUserName)
                    }
                }, {throwable ->
                    System.out.println("闪屏页报错"+throwable)
                    //登录失败，跳转页面
                    System.out.println("跳1")
                    startActivity(Intent(this,LoginActivity::class.java))
                    finish()
                })
        )
    }


    /**
     * Last attempt for a named user: it takes the user's first place instead of the current one,
     * and a negative pid or an error opens LoginActivity.
     */
    fun checkLoginStateNewPlace(lastLoginUserName:String){
        mCompositeDisposable.add(UserRepository.getInstance().getLoginByUserName(lastLoginUserName)
                .subscribeOn(Schedulers.io())
                .doOnNext{user->
                }
                .flatMap{user->
                    if(user.uid>=0){
                        App.get().currentUser=user
                        return@flatMap PlaceRepository.getInstance().getFirstPlaceByUid(user.uid)}
                    else {
                        val emptyEntity=PlaceEntity()
                        emptyEntity.pid=-2
                        return@flatMap Observable.just(emptyEntity)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({place->
                    if(place.pid>=0){
                        App.get().setCurrentPlace(place)
                        initMesh()
                    }else{
                        //登录失败，跳转页面
                        System.out.println("跳2")
                        startActivity(Intent(this,LoginActivity::class.java))
                        finish()
                    }
                }, {throwable ->
                    System.out.println(throwable)
                    //登录失败，跳转页面
                    System.out.println("跳3")
                    startActivity(Intent(this,LoginActivity::class.java))
                    finish()
                })
        )
    }



    /**
     * Fallback of the unnamed path. It queries getLoginAll only if there is still no current user,
     * and it ends at LoginActivity when no place with pid >= 0 results.
     */
    fun checkLoginStateRestart(){
        if (App.get().getCurrentUser() == null) {
            mCompositeDisposable.add(UserRepository.getInstance().getLoginAll()
                    .subscribeOn(Schedulers.io())
                    .doOnNext{user->
                    }
                    .flatMap{user->
                    if(user.uid>=0){
                        App.get().currentUser=user
                        return@flatMap PlaceRepository.getInstance().getCurrentPlaceByUid(user.uid)}
                    else {
                        val emptyEntity=PlaceEntity()
                        emptyEntity.pid=-2
                        return@flatMap Observable.just(emptyEntity)
                    }
                }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({place->
                        if(place.pid>=0){
                            App.get().setCurrentPlace(place)
                            initMesh()
                        }else{
                            //登录失败，跳转页面
                            System.out.println("跳4")
                            startActivity(Intent(this,LoginActivity::class.java))
                            finish()
                        }
                    }, {throwable ->
                        System.out.println(throwable)
                        //登录失败，跳转页面
                        System.out.println("跳5")
                        startActivity(Intent(this,LoginActivity::class.java))
                        finish()
                    })
            )
        }else{
            initMesh()
        }
    }

    /**
     * Every login path that finds a user and a place converges here, and it starts the permission
     * step.
     */
    fun initMesh(){
        enableBt()
    }

    /**
     * Starts the spinner before the asynchronous login lookup, so the screen animates while that
     * runs.
     */
    fun circle() {
        hideFirst()
        checkLoginState()
    }

    /**
     * Otto delivers mesh library events here while the activity is registered. CHANNEL_READY
     * starts setPwd, covering the case where initMeshLib found the channel not yet ready.
     * DEVICE_SCANNED adds the upper-cased address to alreadyFoundBrigde for setPwd's first check.
     * Other events are only logged.
     */
    @Subscribe
    public fun onEvent(event: MeshSystemEvent) {
        if (event.what!= null) {
            when (event.what) {
                MeshSystemEvent.SystemEvent.BT_REQUEST ->
                    System.out.println("BT_REQUEST")

                MeshSystemEvent.SystemEvent.CHANNEL_READY -> {
                    System.out.println("CHANNEL_READY")
                    //获取到mesh
                    setPwd()
                }

                MeshSystemEvent.SystemEvent.CHANNEL_NOT_READY ->
                    System.out.println("CHANNEL_NOT_READY")

                MeshSystemEvent.SystemEvent.SERVICE_SHUTDOWN ->
                    System.out.println("SERVICE_SHUTDOWN")

                MeshSystemEvent.SystemEvent.AREA_CHANGED ->
                    System.out.println("AREA_CHANGED")

                MeshSystemEvent.SystemEvent.PLACE_CHANGED ->
                    System.out.println("PLACE_CHANGED")

                MeshSystemEvent.SystemEvent.DEVICE_SCANNED ->{

                    SLog.d("MeshSystemEvent.SystemEvent.DEVICE_SCANNED")

                    val device = event.data.getParcelable<Parcelable>("Device") as BluetoothDevice
                    val rssi = event.data.getInt("RSSI")
                    val scanRecord = event.data.getByteArray("SCAN_CODE")
                    Log.e("scan", "DEVICE_SCANNED:" + device.address)
                    alreadyFoundBrigde.add(device.address.toUpperCase())
                }
                else -> {}
            }
        }
    }

    /**
     * Requests coarse location plus read and write external storage through PermissionUtils with
     * RxPermissions; errors go to an RxErrorHandler with the empty response listener. Both failure
     * callbacks lead to onLocationDeny.
     */
    fun enableBt(){
        System.out.println("enableBt")
        val mErrorHandler= RxErrorHandler.builder()
                .with(this)
                .responseErrorListener(ResponseErrorListener.EMPTY)
                .build()
        PermissionUtils.requestPermission(object :PermissionUtils.RequestPermission {
            override fun onRequestPermissionSuccess() {
                onLocationSuccessful()
            }

            override fun onRequestPermissionFailureWithAskNeverAgain(permissions: MutableList<String>) {
                onLocationDeny(permissions)
            }

            override fun onRequestPermissionFailure(permissions: MutableList<String>) {
                onLocationDeny(permissions)
            }

        },RxPermissions(this),mErrorHandler,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    //定位权限通过后执行的操作
    fun  onLocationSuccessful() {
        // Runs once permissions are settled. Logging is set up, then location providers are
        // checked. With Bluetooth available the timeout is posted and the library started;
        // otherwise the Bluetooth dialog is shown. If checkLocation fails it has already shown its
        // own dialog, and nothing else starts here.
        initLog()
        if(checkLocation()){
            if (MeshLibraryManager.checkAvailability(this)) {
                mHandler.postDelayed(initMeshRunable, INIT_MESH_TIMEOUT.toLong());
                initMeshLib()
            } else {
                showBtDialog()
            }
        }
    }

    /**
     * Only a missing location permission stops the app: this dialog finishes on OK or on any
     * dismissal. If only storage permissions were refused, the flow continues as if all were
     * granted.
     */
    fun onLocationDeny(permissions:MutableList<String>?){
        if(permissions!=null&&permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){
            AlertDialog.Builder(this)
                    .setMessage(R.string.can_not_run_without_location_permission)
                    .setNegativeButton(R.string.ok, { _, _ ->
                        finish()
                    }).setOnDismissListener {
                        finish()
                    }.show()
        }else{
            onLocationSuccessful()
        }
    }

    companion object {

        /**
         * Delay in milliseconds (20 s) between starting the mesh library and running
         * initMeshRunable.
         */
        private var INIT_MESH_TIMEOUT = 20000

        private val AUTO_HIDE = true

        private val AUTO_HIDE_DELAY_MILLIS = 3000
    }

    /**
     * Decides whether the current place's mesh is reachable. With no devices for the current user
     * it applies the place's passphrase and plays completeAni. Otherwise it loads currentMap for
     * the place's passphrase and then allMap. On main it checks, in order, DEVICE_SCANNED
     * addresses, the library's connected bridges and finally a live scan. The first address found
     * in currentMap sets the passphrase and opens home.
     */
    fun setPwd() {
        mCompositeDisposable.add(DeviceRepository.getInstance().allByCurrentUser.compose(RxGenericHelper.subIoObMain<List<DeviceEntity>>()).subscribe(
                Consumer<List<DeviceEntity>> { entities ->
                    if (entities.size > 0) {
                        mCompositeDisposable.add(DeviceRepository.getInstance().getMapByMesh(App.get().getCurrentPlace().getPassphrase())
                                .subscribeOn(Schedulers.io())
                                .doOnNext { map ->
                                  currentMap=map
                                }
                                .flatMap {
                                    // The first map is kept only through currentMap; the stream
                                    // continues with DeviceRepository's allMap, which the
                                    // subscriber receives.
                                    _ ->
                                    return@flatMap DeviceRepository.getInstance().allMap
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { map ->
                                        allMap =map
                                        if(currentMap!=null){
                                            //首先，看已经发现的bridge中是否有属于当前网络的
                                            SLog.d("alreadyFoundBrigde size:"+alreadyFoundBrigde.size)
                                            var isSetPwdSuccess = false
                                            for (s in alreadyFoundBrigde) {
                                                SLog.d("alreadyFound:"+s)
                                                if(!isSetPwdSuccess){
                                                    // Found addresses keep their colons, so they are
                                                    // stripped here to match the lookup key:
                                                    // 12:AB:34:CD:56:EF looks up 12AB34CD56EF.
                                                    val currentDevice=currentMap!!.get(s.replace(":", "").toUpperCase())
                                                    if (currentDevice!=null){
                                                        MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
                                                        starHome()
                                                        isSetPwdSuccess=true
                                                    }
                                                }
                                            }

                                            // Reached only when no earlier DEVICE_SCANNED address
                                            // belongs to this place.
                                            if(!isSetPwdSuccess){
                                                if( MeshLibraryManager.getInstance().getConnectedBridges() !=null){
                                                    for (s in MeshLibraryManager.getInstance().getConnectedBridges()) {
                                                        SLog.d("connectedBridge:"+s)
                                                        if(!isSetPwdSuccess){
                                                            val currentDevice=currentMap!!.get(s.replace(":", "").toUpperCase())
                                                            if (currentDevice!=null){
                                                                MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
                                                                starHome()
                                                                isSetPwdSuccess=true
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Nothing has matched yet, so scanCallback takes over
                                            // and initMeshRunable remains as the time limit.
                                            if(!isSetPwdSuccess){
                                                //扫描
                                                startScan()
                                            }
                                        }
                                }
                        )
                    } else {
                        // With no devices there is nothing to look for, but the place's passphrase
                        // is still applied before the exit animation.
                        MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
                        completeAni()
                    }
                }
        ))
    }

    /**
     * Initialises MeshLibraryManager over Bluetooth with debug logging. If the channel is already
     * ready, setPwd runs now; otherwise the CHANNEL_READY event in onEvent calls it.
     */
    fun initMeshLib() {
        System.out.println("initMeshLib执行了")
        MeshLibraryManager.initInstance(applicationContext, MeshLibraryManager.MeshChannel.BLUETOOTH, LogLevel.DEBUG)
        if (MeshLibraryManager.getInstance().isChannelReady) {
                System.out.println("MeshLibraryManager.getInstance().isChannelReady")
                setPwd()
        }

    }

    /**
     * Shown by checkLocation when a location provider is off. OK opens system location settings
     * and sets isNeedToRequestPermission so onResume restarts the flow; cancel or any other
     * dismissal finishes the screen.
     */
    fun showLocationDialog() {
        isNeedFinishWithDissMiss = true
        val builder = AlertDialog.Builder(this)
                .setTitle(R.string.dialog_error_Location_not_enabled_detail)
                .setMessage(R.string.error_message_enable_Location_detail)
                .setNeutralButton(R.string.dialog_action_cancel) { _, _ ->
                }
                .setNegativeButton(R.string.dialog_action_ok) { _, _ ->
                    isNeedFinishWithDissMiss = false
                    isNeedToRequestPermission=true
                    val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
        builder.setCancelable(true)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        bleDialog = builder.create()
        bleDialog?.show()

        // The listener also fires after a button press, because AlertDialog buttons dismiss the
        // dialog, so the flag cleared in OK is what keeps the screen alive.
        bleDialog?.setOnDismissListener { _ ->
            if (isNeedFinishWithDissMiss) {
                finish()
            }
        }
    }

    /**
     * Shown when MeshLibraryManager reports Bluetooth unavailable. OK asks the adapter to enable.
     * If enable() returns true, the start is deferred to btBroadcast through isNeedToInitMesh; if
     * it returns false, the screen finishes. Cancel or a dismissal also finishes the screen.
     */
    fun showBtDialog() {
        isNeedFinishWithDissMiss = true
        isNeedToInitMesh = false
        val builder = AlertDialog.Builder(this)
                .setTitle(R.string.dialog_error_ble_not_enabled)
                .setMessage(R.string.error_message_enable_bluetooth)
                .setNeutralButton(R.string.dialog_action_cancel) { _, _ ->
                }
                .setNegativeButton(R.string.dialog_action_ok) { _, _ ->
                    isNeedFinishWithDissMiss = false
                    val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    // enable() is attempted only while the adapter reports itself off.
                    if (!mBluetoothAdapter.isEnabled) {
                        val enable = mBluetoothAdapter.enable()
                        if (enable) {
                            isNeedToInitMesh = true
                            System.out.println("enable")
                        } else {
                            //没有打开蓝牙
                            System.out.println("disable")
                            finish()
                        }
                    }
                }
        builder.setCancelable(true)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        bleDialog = builder.create()
        bleDialog?.show()

        bleDialog?.setOnDismissListener { _ ->
            if (isNeedFinishWithDissMiss) {
                finish()
            }
        }
    }

    /**
     * On API 23 and later, both the GPS and the network provider must be enabled, and an exception
     * while querying a provider counts as disabled. If either check fails it shows the location
     * dialog and returns false. Below API 23 it always returns true.
     */
    fun checkLocation():Boolean{
        var isLocationAllow=false
        if (Build.VERSION.SDK_INT >= 23) {
            val locationManager: LocationManager?  =getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var isOpenGPS = false
            var isOpenNetwork = false
            try {
                isOpenGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
            }

            try {
                isOpenNetwork = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
            }
            if (isOpenGPS && isOpenNetwork) {
                isLocationAllow=true
            }else{
                showLocationDialog()
            }
        }else{
            isLocationAllow=true
        }
        return isLocationAllow
    }

    fun initLog(){
        // Configures SLog before file logging starts: a log folder under the external-storage
        // root, a save-day setting of 2, a crash handler bound to this activity, and writing to
        // file. It runs after the permission step, which a refused storage permission alone still
        // reaches through onLocationDeny.
        SLog.init("nortazo").setApplicationContext(App.get()).setLogDir(Environment.getExternalStorageDirectory().absolutePath + "/nortazo/log/").setSaveDay(2).
            useCrashHandler(this,true).
                setWriteToFile(true).setDebug(false)
        SLog.d("initLog")
    }

}
