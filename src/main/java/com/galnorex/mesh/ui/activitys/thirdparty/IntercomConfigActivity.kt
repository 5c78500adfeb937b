/*
 * Runs a four-screen intercom setup flow, then asks for a pin code and fetches a SIP account for
 * it, and saves the result as a new device. Each Next click shows the next screen, and the back
 * action returns to the previous one. After step four, the pin goes to GetSipUser on a worker
 * thread. The XML reply is parsed into shared preferences and into iComParameterBean, and the
 * outcome comes back to handlerMsg on the UI thread as a message code. On success, an unused
 * hardware id is picked and a device entity is built, renamed, stored through DeviceRepository and
 * uploaded when online, and then localFinish closes the activity.
 */
package com.galnorex.mesh.ui.activitys.thirdparty

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.ixdavo.v700.talk
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.manager.DeviceUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.roomdb.bean.IComParameterBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.project.DeviceIdUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.RenameDeviceDialog
import com.brisarix.urmet.GetSipUser
import com.brisarix.utils.Constants
import com.brisarix.v700.dxml
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

class IntercomConfigActivity : BaseActivity() {
    /**
     * Set only by the pin dialog's OK listener, just before getSipAccountRequest starts, which the
     * worker thread then reads, so it stays null until a non-empty pin has been entered.
     */
    private var pincode: String? = null
    /**
     * True only when preferences already hold a non-empty "sip.user", as computed in initSp.
     */
    private var hasPincode:Boolean = false
    var flagIsDestroy:Boolean = false
    /**
     * Holds the four step layouts, where index 0..3 matches STEP_ETH_1..STEP_ETH_4, and it is
     * filled once by initFinds.
     */
    private val viewList : ArrayList<View> = ArrayList()
    private lateinit var spf: SharedPreferences
    /**
     * Loaded from "mic_value" (default 1) in initSp and written back in every onStop.
     */
    private var sb_process :Int = 1
    /**
     * One editor is shared by the UI thread and the request thread, and it must exist before
     * onStop runs.
     */
    private lateinit var editor: SharedPreferences.Editor

    private var currentStep = ConfigStep.STEP_IDLE
    /**
     * Every showEthStep method sets this to the same value as currentStep.
     */
    private var lastStep = ConfigStep.STEP_IDLE

    /**
     * initFinds must run before showEthStep1, which reads viewList[0] and would go out of bounds
     * on an empty list. initView runs after it, so the title first reads add_device and changes to
     * add_device_pure only on the next step change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intercom_config)

        initFinds()
        showEthStep1()
        initView()
        initSp()
        requestAudioCameraPermission()
    }

    /**
     * If any one of the five permissions is missing, all five are requested together with request
     * code 1, and the answer arrives in onRequestPermissionsResult.
     */
    fun setPermissions() {
        if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
            || checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            || checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE),1)
        }
    }
    /**
     * Asks for microphone and camera through RxPermissions. A refusal, with or without "never ask
     * again", closes the activity, while a grant changes nothing.
     */
    private fun requestAudioCameraPermission() {
        val errorHandler = RxErrorHandler.builder()
            .with(this)
            .responseErrorListener(ResponseErrorListener.EMPTY)
            .build()

        PermissionUtils.requestPermission(
            object : PermissionUtils.RequestPermission {
                override fun onRequestPermissionSuccess() {
                }
                override fun onRequestPermissionFailure(permissions: List<String>?) {
                    finish()
                }
                override fun onRequestPermissionFailureWithAskNeverAgain(
                    permissions: List<String>?
                ) {
                    finish()
                }
            }, RxPermissions(this), errorHandler,
            android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA
        )
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is matched, and it prints the same line without reading
        // grantResults.
        when(requestCode) {
            1 -> {
                System.out.println("Permission denied")
            }
        }
    }

    /**
     * Filled by parseUrmetRspBody and attached to each entity in processSaveAndUpload, so a
     * successful parse has to come before the save.
     */
    private val iComParameterBean: IComParameterBean =
        IComParameterBean()

    private fun initSp() {
        spf = PreferenceManager.getDefaultSharedPreferences(this)
        editor = spf.edit()

        // A missing key yields the empty default, so hasPincode is false until a user name has
        // been stored.
        val sipUser = spf.getString("sip.user", "")!!
        hasPincode = sipUser.length > 0

        sb_process = spf.getInt("mic_value", 1)
    }
    override fun onStop() {
        super.onStop()
        editor.putInt("mic_value", sb_process)
        // commit writes synchronously, and it also flushes any other edits still pending on the
        // shared editor.
        editor.commit()
    }
    override fun onResume() {
        super.onResume()
        AlertTipDialog.getInstance().onResume()
    }
    override fun onPause() {
        super.onPause()
        AlertTipDialog.getInstance().onPause()
    }
    override fun onDestroy() {
        super.onDestroy()
        this.flagIsDestroy = true
    }

    private fun initView() {
        initImmersionBar()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.add_device)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility = View.GONE

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            clickBackProcess()
        }
    }

    /**
     * Back from step N shows step N-1, and back from step 1 finishes the activity. When
     * currentStep is STEP_IDLE, nothing happens.
     */
    private fun clickBackProcess() {
        if (processStep != ProcessStep.STEP_IDLE) {
            localFinish()
        } else if (currentStep == ConfigStep.STEP_ETH_1) {
            localFinish()
        } else if (currentStep == ConfigStep.STEP_ETH_2) {
            showEthStep1()
        } else if (currentStep == ConfigStep.STEP_ETH_3) {
            showEthStep2()
        } else if(currentStep == ConfigStep.STEP_ETH_4) {
            showEthStep3()
        }
    }

    internal fun localFinish() {
        // The RegisterWifiSuccess event is posted both on a back-out from step 1 and after a
        // successful save, so listeners receive it even when nothing was added.
        RxBus.get().send(RxEvents.RegisterWifiSuccess())
        finish()
    }

    override fun onBackPressed() {
        clickBackProcess()
    }

    /**
     * Maps each ConfigStep to its screen method, and STEP_IDLE is ignored.
     */
    private fun showStep(step: ConfigStep) {
        when(step) {
            ConfigStep.STEP_ETH_1 -> {
                showEthStep1()
            }
            ConfigStep.STEP_ETH_2 -> {
                showEthStep2()
            }
            ConfigStep.STEP_ETH_3 -> {
                showEthStep3()
            }
            ConfigStep.STEP_ETH_4 -> {
                showEthStep4()
            }
            else -> {
            }
        }
    }

    private fun initFinds() {
        viewList.add(findViewById<ConstraintLayout>(com.calterex.csrmeshdemo2.R.id.include_pangu_step_1))
        viewList.add(findViewById<ConstraintLayout>(com.calterex.csrmeshdemo2.R.id.include_pangu_step_2))
        viewList.add(findViewById<ConstraintLayout>(com.calterex.csrmeshdemo2.R.id.include_pangu_step_3))
        viewList.add(findViewById<ConstraintLayout>(com.calterex.csrmeshdemo2.R.id.include_pangu_step_4))
    }
    /**
     * Each showEthStep method hides all four layouts first, so exactly one stays visible.
     */
    private fun showEthStep1() {
        currentStep = ConfigStep.STEP_ETH_1
        lastStep = currentStep

        for (view:View in viewList) {
            view.visibility = View.GONE
        }
        val view: View = viewList[0]
        view.visibility = View.VISIBLE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.add_device_pure)
    }
    private fun showEthStep2() {
        currentStep = ConfigStep.STEP_ETH_2
        lastStep = currentStep

        for (view:View in viewList) {
            view.visibility = View.GONE
        }
        val view: View = viewList[1]
        view.visibility = View.VISIBLE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.add_device_pure)
    }
    private fun showEthStep3() {
        currentStep = ConfigStep.STEP_ETH_3
        lastStep = currentStep

        for (view:View in viewList) {
            view.visibility = View.GONE
        }
        val view: View = viewList[2]
        view.visibility = View.VISIBLE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.add_device_pure)
    }
    private fun showEthStep4() {
        currentStep = ConfigStep.STEP_ETH_4
        lastStep = currentStep

        for (view:View in viewList) {
            view.visibility = View.GONE
        }
        val view: View = viewList[3]
        view.visibility = View.VISIBLE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.add_device_pure)
    }

    /**
     * The single View parameter matches the signature Android requires for handlers bound from a
     * layout's onClick attribute.
     */
    fun clickEthStep1Next(view: View) {
        showEthStep2()
    }
    fun clickEthStep2Next(view: View) {
        showEthStep3()
    }
    fun clickEthStep3Next(view: View) {
        showEthStep4()
    }
    /**
     * The last screen opens the pin dialog instead of another screen.
     */
    fun clickEthStep4Next(view: View) {
        showInputPinDialog()
    }

    private fun showInputPinDialog() {
        val dialog = EditTextDialog(this)
        dialog.show()
        dialog.setNameTv(getString(R.string.dialog_title_enter_pin_code))
        dialog.isAutoHideOkButton(true)
        dialog.setOkTv(R.string.dialog_action_ok)
        // An empty pin only shows a toast, and no request is sent, while a non-empty pin is stored
        // and then the SIP request starts.
        dialog.setOkListener {  pincode ->
            if (StringUtils.isEmpty(pincode)) {
                ToastUtils.showToast(R.string.name_can_not_be_empty)
            } else {
                this@IntercomConfigActivity.pincode = pincode
                getSipAccountRequest()
            }
        }
    }

    /**
     * Created on the UI thread, so handleMessage runs there. Code 2 is success, code 3 is failure
     * with a retry dialog, code 4 resends the request, and codes 5 and 6 take no action. Code 2
     * leaves the loading indicator up until initIdListOffLine dismisses it.
     */
    private val handlerMsg: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> {
                    Toast.makeText(baseContext, getString(R.string.toast_sip_success), Toast.LENGTH_SHORT).show()
                    initIdListOffLine()
                }
                3 -> {
                    dismissLoading()
                    showRegisterSipFailDialog()
                }
                4 -> {
                    getSipAccountRequest()
                    showLoading()
                }
                5, 6 -> {
                }
                else -> {
                    super.handleMessage(msg)
                }
            }
        }
    }
    /**
     * 获取SIP账号
     */
    private fun getSipAccountRequest() {
        // Reset before each attempt so that a new request starts from an unregistered state.
        talk.isRegister = false
        showLoading()
        // Runs the network call off the UI thread. The finally block sends exactly one result
        // message per attempt, either the parse result or 3 on a null, empty, unparsable or
        // throwing reply.
        val thread1 = Thread(Runnable {
            val msg = handlerMsg.obtainMessage()
            try {
                val postRequest = GetSipUser()
                val xmlDocument = dxml()
                val xml = postRequest.PostRequest(pincode)
                // The reply is parsed here to check it, and it is parsed again inside
                // parseUrmetRspBody.
                if (xml != null && xml != "" && xmlDocument.parse(xml)) {
                    // Set as soon as any parsable reply arrives, so it can be true even when
                    // parseUrmetRspBody later returns 3.
                    editor.putBoolean("sip.pincode", true).apply()
                    msg.what = parseUrmetRspBody(xml)
                } else {
                    msg.what = 3
                }
            } catch (e: Exception) {
                e.printStackTrace()
                msg.what = 3
            } finally {
                msg.sendToTarget()
            }
        })
        thread1.start()
    }
    /**
     * Every path except an empty name leads to a save. OK with a new name renames first, while OK
     * with the same name and Cancel both save the entity unchanged. An empty name shows a tip and
     * keeps the dialog open. The name is asserted non-null.
     */
    private fun showReNameDialog(deviceEntity: DeviceEntity) {
        runOnUiThread {
            val dialog = RenameDeviceDialog()
            dialog.show(this@IntercomConfigActivity,
                DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon).editDialogIconResId,
                deviceEntity.name,object: RenameDeviceDialog.OnRename {
                override fun onClickOk(name: String?) {
                    if(name!!.isNotEmpty()) {
                        dialog.dismiss()
                        if(name != deviceEntity.name) {
                            deviceEntity.name = name
                            processSaveAndUpload(deviceEntity);
                        } else {
                            processSaveAndUpload(deviceEntity);
                        }
                    } else {
                        val instance = AlertTipDialog.getInstance()
                        instance.show(this@IntercomConfigActivity,getString(R.string.name_can_not_be_empty))
                    }
                }

                override fun onClickCancel() {
                    dialog.dismiss()
                    processSaveAndUpload(deviceEntity)
                }

                override fun onClickMiddle() {
                }
            })
        }
    }

    /**
     * Attaches the SIP parameters, then stores the entity on the io scheduler and continues on the
     * main thread. Offline, the store alone finishes the activity. Online, the stored entity is
     * uploaded: success finishes, while failure shows the message and keeps the activity open with
     * the entity already stored.
     */
    internal fun processSaveAndUpload(deviceEntity: DeviceEntity){
        this.showLoading()
        deviceEntity.iComParameterBean = iComParameterBean
        if (GlobalBean.offLineMode) {
            val disposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    this.dismissLoading()
                    localFinish()
                }
            // Registered through addDispose with the base activity.
            this.addDispose(disposable)
        } else {
            val disposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { nodeEntity: DeviceEntity? ->
                    val uploadManager =
                        DeviceUploadManager(this)
                    uploadManager.startUpload(nodeEntity, object : UploadListener {
                        override fun onSuccess() {
                            dismissLoading()
                            localFinish()
                        }

                        override fun onFail(code: String, msg: String) {
                            dismissLoading()
                            val instance = AlertTipDialog.getInstance()
                            instance.show(this@IntercomConfigActivity,msg)
                        }
                    })
                }
            this.addDispose(disposable)
        }
    }

    /**
     * Starts from the candidate ids of DeviceIdUtils.createTotal, removes each stored device's
     * hardwareId, and picks one of the rest at random. For example, with 5 left and a random value
     * of 0.73, the index is (0.73*5).toInt() = 3.
     */
    private fun initIdListOffLine() {
        val total = DeviceIdUtils.createTotal()
        val disposable = DeviceRepository.getInstance().getAllObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { deviceEntities: MutableList<DeviceEntity> ->
                for(deviceEntity in deviceEntities) {
                    total.remove(deviceEntity.hardwareId)
                }
                // Math.random() is below 1, so the index stays within 0..size-1 whenever the list
                // is non-empty.
                val usingId = total[(Math.random()* total.size).toInt()]
                val tempDeviceEntity = getTempDeviceEntity(usingId)
                dismissLoading()
                showReNameDialog(tempDeviceEntity)
            }
        addDispose(disposable)
    }

    /**
     * Builds an unsaved entity whose did and hardwareId are both the chosen id, with fixed
     * identity fields and an empty dmKey. The name is the icon's selectedNameStr, a space and the
     * id, so id 12 ends in " 12".
     */
    private fun getTempDeviceEntity(usingId: Int):DeviceEntity{
        val deviceEntity = DeviceEntity()
        deviceEntity.did = usingId
        deviceEntity.hardwareId = usingId
        deviceEntity.uuidHash = 1446278321
        deviceEntity.dmKey = ByteArray(0)
        deviceEntity.uuidMsg = "B3D94AC1-F3D9-5B1E-31DE-158495968346"
        deviceEntity.mac = "158495968346"
        deviceEntity.hardwareName = "INTERCOM"
        deviceEntity.icon = DeviceUiMap.initDeviceIcon(deviceEntity.hardwareName)
        deviceEntity.name = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon).selectedNameStr + " " + usingId
        return deviceEntity
    }

    /**
     * 注册失败提醒
     */
    private fun showRegisterSipFailDialog() {
        // Try again reopens the pin dialog, so the whole request runs again with the newly entered
        // pin.
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(R.string.dialog_title_sip_retry)
        dialog.setOk(R.string.dialog_action_try_again)
        dialog.setOkListener {
            showInputPinDialog()
        }
    }
    /**
     * 解析回复内容
     */
    private fun parseUrmetRspBody(body: String?): Int {
        if (body != null) {
            val xmlDocument = dxml()
            if (!xmlDocument.parse(body)) {
                return 3
            }
            var proxip = xmlDocument.getText("/response/app/node", "urmet.vocphone.com")
            val u_sip_user = xmlDocument.getText("/response/app/user")
            val u_sip_password = xmlDocument.getText("/response/app/passwd")
            val u_sip_proxyPort = xmlDocument.getText("/response/sip/server_port", "5060")
            val talk_building = xmlDocument.getText("/response/app/building", "0")
            val talk_unit = xmlDocument.getText("/response/app/unit", "0")
            val talk_floor = xmlDocument.getText("/response/app/floor", "0")
            val talk_family = xmlDocument.getText("/response/app/family", "0")
            val talk_group = xmlDocument.getText(Constants.XML_GROUP, "")
            val talk_local = xmlDocument.getText(Constants.XML_LOCAL, "")

            // Stored before the null check and without the "sip:" prefix. On the failure path it
            // stays pending on the shared editor until the next apply or commit, such as the one
            // in onStop.
            editor.putString("sip.proxy.realm", proxip)
            if (proxip != null && u_sip_user != null && u_sip_password != null) {
                // For example, node "host" with server_port "5070" becomes "sip:host:5070", and
                // with port 5060 it becomes just "sip:host".
                if (!proxip.startsWith("sip:")) proxip = "sip:$proxip"
                if (u_sip_proxyPort != "5060") proxip += ":$u_sip_proxyPort"
                println("building = $talk_building unit = $talk_unit floor = $talk_floor family = $talk_family")
                editor.putString("sip.switch", "1")
                editor.putString("sip.user", u_sip_user)
                editor.putString("sip.password", u_sip_password)
                editor.putString("sip.proxy.ip", proxip)
                editor.putString("sip.group", talk_group)
                editor.putString("sip.local", talk_local)
                editor.putString("talk.building", talk_building)
                editor.putString("talk.unit", talk_unit)
                editor.putString("talk.floor", talk_floor)
                editor.putString("talk.family", talk_family)
                editor.apply()

                // This field gets the prefixed address, while the "sip.proxy.realm" preference
                // keeps the raw node text.
                iComParameterBean.proxyRealm = proxip
                iComParameterBean.sipSwitch = "1"
                iComParameterBean.user = u_sip_user
                iComParameterBean.pwd = u_sip_password
                iComParameterBean.sipProxyIP = proxip
                iComParameterBean.group = talk_group
                iComParameterBean.local = talk_local
                iComParameterBean.building = talk_building
                iComParameterBean.unit = talk_unit
                iComParameterBean.floor = talk_floor
                iComParameterBean.family = talk_family
                // The full reply body is kept with the parameters.
                iComParameterBean.xml = body

                // Called after apply, once the SIP preferences for the talk configuration are in
                // memory.
                talk.setConfig(baseContext)

                // Both codes are sent from this thread before the result message, so they reach
                // the handler first, and they have no effect there.
                if (talk_group == "") {
                    handlerMsg.sendEmptyMessage(5)
                } else {
                    handlerMsg.sendEmptyMessage(6)
                }
                return 2
            }
            return 3
        }
        return 3
    }

    /**
     * The order of the ETH values follows the viewList indices, from STEP_ETH_1 at 0 to STEP_ETH_4
     * at 3.
     */
    enum class ConfigStep {
        STEP_IDLE,
        STEP_ETH_1,
        STEP_ETH_2,
        STEP_ETH_3,
        STEP_ETH_4
    }

    enum class ProcessStep {
        STEP_IDLE,
        STEP_ADD_BLE,
        STEP_SYNC
    }

    private val processStep = ProcessStep.STEP_IDLE
}
