/*
 * Offers three ways to set up a mesh network: join one by scanning, create one in another screen,
 * or create a default local one directly. The scan path hands its result to SyncUtils, whose
 * listener then resets Nortazo data and uploads to the Tuya cloud, undoing the upload if it fails.
 * The direct path saves a PlaceEntity, then creates the cloud home and deletes the place if that
 * fails. An RxBus subscription opened in onCreate and disposed in onDestroy sends the user home on
 * SettingsAddNetWorkSuccess.
 */
package com.galnorex.mesh.ui.activitys

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.galnorex.mesh.managers.manager.CreateCloudMeshManager
import com.galnorex.mesh.managers.manager.TuyaQrUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.project.PlacePassphraseUtils
import com.galnorex.mesh.utils.project.SyncUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

class NetworkSettingActivity : BaseActivity() {

    /**
     * Assigned in onCreate and disposed in onDestroy.
     */
    lateinit var subscribeAddTo: io.reactivex.disposables.Disposable
    /**
     * Built with this activity at construction. initSync sets its listener before calling its
     * onCreate, and this activity forwards onActivityResult and onDestroy to it.
     */
    val syncUtils: SyncUtils = SyncUtils(this)
    /**
     * Set to false by joinNet when the user picks joining an existing network.
     */
    var isNeedToCreatePlace = true
    /**
     * Assigned only by initIntent. saveAccount reads it, so initIntent must run first, or the
     * lateinit access throws.
     */
    lateinit var userEntity: UserEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the SyncUtils listener is attached and SyncUtils.onCreate
        // has run before the layout is inflated.
        initSync()
        setContentView(R.layout.activity_network_setting)
        initImmersionBar()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.network_setting_title)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
        // Passes true, so gotoHomePager does not call notifyPlace itself before opening
        // HomeActivity.
        subscribeAddTo = RxBus.get().toObservable(RxEvents.SettingsAddNetWorkSuccess::class.java).subscribe {
            Log.e(TAG, "收到了创建成功回调")
            gotoHomePager(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets SyncUtils receive the result of SyncScanActivity, which joinNet starts with request
        // code 1.
        syncUtils.onActivityResult(requestCode, resultCode, data)
    }

    fun initIntent() {
        // The cast throws if the "user" extra is missing or is not a UserEntity.
        userEntity = intent.getSerializableExtra("user") as UserEntity
    }

    /** 本地网络相关的初始化 */
    fun initSync() {
        val l = object : SyncUtils.SyncListener {
            override fun onSuccessful() {
                // After a successful local sync, the Nortazo data is cleared and homeID set to -1
                // before the cloud upload starts.
                NortazoManager.getInstance(baseContext).resetAllData()
                NortazoManager.homeID = -1L
                runOnUiThread {
                    System.out.println("本地扫码结束成功")
                    runOnUiThread {
                        // The current place's offline flag is copied into GlobalBean before the
                        // upload starts, and notifyPlace is called only after processTuyaUpload
                        // returns.
                        GlobalBean.offLineMode = App.get().currentPlace.isOffLineMode
                        processTuyaUpload()
                        BleMeshManager.getInstance().notifyPlace()
                    }
                }
            }

            // Failure shows the message in a dialog and starts no upload.
            override fun onFailed(msg: String) {
                runOnUiThread {
                    System.out.println("本地扫码结束失败")
                    showDialog(msg)
                }
            }

            override fun onSameMesh(meshPwd: String, localName: String) {
                // Unlike the other two callbacks, this one is not wrapped in runOnUiThread.
                showHaveSameMeshDialog(meshPwd, localName)
            }

        }
        syncUtils.listener = l
        syncUtils.onCreate()
    }

    private fun showHaveSameMeshDialog(meshPwd: String?, localName: String?) {
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.show()
        // meshPwd and localName fill the format arguments in that order. String.format renders a
        // null argument as the text "null".
        confirmDialog.setConfirmTitle(String.format(getString(R.string.dialog_title_scan_have_same_mesh), meshPwd, localName))
        confirmDialog.setOkListener {
            // Sync resumes only when the user confirms; otherwise onContinue is never called.
            syncUtils.onContinue()
        }
    }

    private fun gotoHomePager(isDoWeRegisterSuccess: Boolean) {
        // notifyPlace runs here only for false. createTyHome passes false, while the upload
        // success and the RxBus event pass true.
        if (!isDoWeRegisterSuccess) {
            BleMeshManager.getInstance().notifyPlace()
        }
        startActivity(Intent(this@NetworkSettingActivity, HomeActivity::class.java))
        finish()
    }

    /**
     * Guards onFail so that the dialog and undo happen at most once for each upload. It is reset
     * when each processTuyaUpload starts.
     */
    var isProcessUndo = false
    /**
     * 上传到涂鸦云，失败时撤销
     */
    private fun processTuyaUpload() {
        showLoading()
        isProcessUndo = false
        val tuyaQrUploadManager = TuyaQrUploadManager(this)
        // Stays true while the upload runs. Success clears it, and so does the first failure.
        GlobalBean.getInstance().isRemoveMeshSelf = true
        tuyaQrUploadManager.startUpload(object : UploadListener {
            override fun onSuccess() {
                GlobalBean.getInstance().isRemoveMeshSelf = false
                runOnUiThread {
                    Toast.makeText(this@NetworkSettingActivity, getString(R.string.success), Toast.LENGTH_LONG).show()
                    dismissLoading()
                    gotoHomePager(true)
                }
            }

            override fun onFail(code: String?, msg: String?) {
                // A second failure is ignored. For example, two onFail calls give one dialog and
                // one undo().
                if (isProcessUndo) return
                GlobalBean.getInstance().isRemoveMeshSelf = false
                dismissLoading()
                showDialog(msg!!)
                tuyaQrUploadManager.undo()
                System.out.println("$TAG upload处理处理 msg = $msg")
                isProcessUndo = true
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        syncUtils.onDestroy()
        subscribeAddTo.dispose()
    }

    fun joinNet(view: View) {
        isNeedToCreatePlace = false
        // Errors routed through this handler go to ResponseErrorListener.EMPTY.
        val rxErrorHandler: RxErrorHandler = RxErrorHandler.builder()
                .with(this@NetworkSettingActivity)
                .responseErrorListener(ResponseErrorListener.EMPTY)
                .build()
        // The scanner opens only after storage read, storage write and camera are all granted. No
        // denial callback is overridden here.
        PermissionUtils.requestPermission(object : PermissionUtils.PermissionCallback() {
            override fun onRequestPermissionSuccess() {
                val intent = Intent(this@NetworkSettingActivity, SyncScanActivity::class.java)
                startActivityForResult(intent, 1)
            }
        }, PermissionUtils.Permission(this), rxErrorHandler, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    fun createNew(view: View) {
        val intent = Intent(this, NetworkSettingCreateActivity::class.java)
        // This activity is not finished here, so it stays on the back stack under the create
        // screen.
        intent.putExtra("isSettingsAdd", true)
        startActivity(intent)
    }

    fun go2Direct(view: View) {
        createLocalMesh()
    }

    private fun createLocalMesh() {
        // The new place belongs to the current user, is marked as the current network, and gets
        // the default name and a fresh passphrase.
        val placeEntity = PlaceEntity().apply {
            uid = App.get().currentUser.uid
            setIsCurrentNetwork(true)
            name = GlobalBean.MESH_DEFAULT
            passphrase = PlacePassphraseUtils.create()
        }

        // The save runs on the io scheduler. The result is used on the main thread, where it
        // becomes currentPlace, the mesh is notified, and only then does cloud creation start.
        val disposable = PlaceRepository.getInstance().createOrUpdate(placeEntity)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    App.get().currentPlace = it
                    BleMeshManager.getInstance().notifyPlace()
                    createTyHome()
                })
        addDispose(disposable)
    }


    /**
     * db写完了，接下来写涂鸦云
     */
    private fun createTyHome() {
        showLoading()
        val createCloudMeshManager = CreateCloudMeshManager(this)
        // On success, gotoHomePager(false) calls notifyPlace a second time, after the call made
        // once the place was saved.
        createCloudMeshManager.startCreateCurrentLocalMesh(object : UploadListener {
            override fun onSuccess() {
                dismissLoading()
                gotoHomePager(false)
            }

            override fun onFail(code: String?, msg: String?) {
                // Cloud failure deletes the current place, the one saved in createLocalMesh. The
                // toast and dismissLoading run only after that delete completes on the main
                // thread.
                addDispose(PlaceRepository.getInstance().delete(App.get().getCurrentPlace())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            Toast.makeText(this@NetworkSettingActivity, getString(R.string.fail), Toast.LENGTH_LONG).show()
                            dismissLoading()
                        })
            }
        })
    }

    fun completeNetwork() {
        // Sends a RegisterSuccess event through RxBus. This file does not subscribe to that event.
        RxBus.get().send(RxEvents.RegisterSuccess())
    }

    /**
     * 存储账号
     *
     * @param tmpPlace 区分一下是不是快捷创建的
     */
    private fun saveAccount(tmpPlace: RxEvents.RegisterSuccess) {
        // There is no observeOn, so the whole subscriber runs on the io scheduler, including the
        // blocking createOrUpdateSync and startActivity.
        val disposable = UserRepository.getInstance()
                .insert(userEntity)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe {
                    App.get().setCurrentUser(it)
                    // A place is created only when none is current. An empty event name gives a
                    // place with a generated passphrase and no name set. Otherwise the event's
                    // name and pin become the place's name and passphrase.
                    if (App.get().currentPlace == null) {
                        val place = PlaceEntity().apply {
                            uid = it.uid
                            setIsCurrentNetwork(true)
                            if (StringUtils.isEmpty(tmpPlace.name)) {
                                passphrase = PlacePassphraseUtils.create()
                            } else {
                                name = tmpPlace.name
                                passphrase = tmpPlace.pin
                            }
                        }
                        val placeResult = PlaceRepository.getInstance().createOrUpdateSync(place)
                        // currentPlace is set from the stored result, but updateMesh below reads
                        // name and passphrase from the local place object.
                        App.get().currentPlace = placeResult

                        // Both callbacks are empty, so the result of the Nortazo mesh update never
                        // changes what follows.
                        NortazoManager.getInstance(applicationContext).updateMesh(NortazoManager.homeID, place.name, place.passphrase, object : IResultCallback {
                            override fun onSuccess() {
                            }

                            override fun onError(code: String, error: String) {
                            }
                        })
                    }
                    // SplashActivity opens whether or not a place had to be created.
                    startActivity(Intent(this@NetworkSettingActivity, SplashActivity::class.java))
                    finish()
                }
        addDispose(disposable)
    }
}
