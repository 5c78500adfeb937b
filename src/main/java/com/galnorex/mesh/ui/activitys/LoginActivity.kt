/*
 * Runs the sign-in screen. The user picks a region and enters an email and password. The email is
 * first checked against the cloud account service by asking it to send a registration code: an
 * IS_EXISTS error means the account exists and a login follows, while success leads to a
 * local-user check. After a cloud login succeeds, the code persists the "isVerification" flag and
 * finds or creates a local UserEntity in App.currentUser. It then loads or creates a place from
 * the cloud home list and finally starts SplashActivity. Every request reads countryCode, which is
 * filled in by the location lookup or the region picker.
 */
package com.galnorex.mesh.ui.activitys

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.user.usercallback.UserCallBack

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.CountryCodeUtils
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.project.PlacePassphraseUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ClearWriteEditText
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ConfirmDialogUpDown
import com.galnorex.mesh.view.CountryPickDialog
import com.galnorex.mesh.view.PasswordEditText
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.countrypicker.Country
import com.lordario.SpUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers


import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

/**
 * Login flows chain through callbacks: login() to requestCheckLoginAccountIsExist(), then either
 * tuyaAccountExistAndLogin() or tuyaAccountNotExistProcess(), then createNewUser() or
 * userResult(), then createHome() or requestCreateHome(), and finally launchHome().
 */
class LoginActivity : BaseActivity() {


    /**
     * Holds the result of the last existence check. It becomes true after an IS_EXISTS error and
     * false after the code request succeeds or the login reports a missing user.
     */
    var flagIsTuyaExist: Boolean = false
    /**
     * Starts from the launching intent's extra and is set true when a login attempt starts or
     * succeeds. It is separate from the persisted "isVerification" preference that
     * checkIsNeedVerification reads.
     */
    var isVerification: Boolean = false
    /**
     * Filled from the saved UserEntity name in userResult. lunchNetworkSetting reads it back;
     * launchHome uses a local of the same name instead.
     */
    var userName: String = ""

    /**
     * Assigned in onCreate and disposed in onDestroy. It closes this screen whenever an
     * RxEvents.RegisterSuccess event is posted on RxBus.
     */
    lateinit var subscribeAddTo: Disposable
    var progressTip: ProgressTipDialog? = null
    private lateinit var countryCodeUtils: CountryCodeUtils

    /**
     * Stays empty until CountryCodeUtils or the region picker supplies a country. login() checks
     * the displayed region label, not this value.
     */
    private var countryCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_scroll)
        initImmersionBar()
        findViewById<TextView>(R.id.mainTitleTv).setText(R.string.login_title_new)
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
            this?.finish()

        }
        this?.applicationContext?.let { progressTip = ProgressTipDialog(it) }
        progressTip = ProgressTipDialog(this)
        // Defaults to false when the launching intent carries no such extra.
        isVerification = intent.getBooleanExtra("isVerification", false)
        initView()
        initListener()
        // Must run after initView: permission success calls countryCodeUtils.onStart(), and that
        // lateinit field is only assigned in initCountryCodeValue.
        requestPermission()
    }

    override fun onPause() {
        super.onPause()
        // The shared AlertTipDialog instance is paused here and resumed in onResume, in step with
        // this activity.
        AlertTipDialog.getInstance().onPause()
    }

    private fun initCountryCodeValue() {
        // The lookup result fills the region label with the Chinese or English name, picked by
        // LUtils.isZh, and stores the code. The picker callback does the same, so whichever fires
        // last wins.
        countryCodeUtils = CountryCodeUtils(this, object : CountryCodeUtils.OnGetCountryCodeListener {
            override fun getCountryCode(country: Country) {
                if (LUtils.isZh(this@LoginActivity)) {
                    findViewById<TextView>(R.id.tv_country_name).text = country.zh
                } else {
                    findViewById<TextView>(R.id.tv_country_name).text = country.en
                }
                countryCode = country.code
            }
        })
    }

    private fun initView() {
        ScreenUtils.hideKeybroad(this, findViewById(R.id.userEt))
        ScreenUtils.hideKeybroad(this, findViewById(R.id.pwdEt))
        initCountryCodeValue()

    }

    private fun initListener() {
        findViewById<View>(R.id.rl_country).setOnClickListener {
            clickPickCountry()
        }
    }


    private fun clickPickCountry() {
        // The dialog is anchored to the region row. Its onPick writes the same label and
        // countryCode fields as the location lookup.
        val countryPickDialog = CountryPickDialog(this@LoginActivity, findViewById(R.id.rl_country), object : CountryPickDialog.PickListener {
            override fun onPick(country: Country) {
                if (LUtils.isZh(this@LoginActivity)) {
                    findViewById<TextView>(R.id.tv_country_name).text = country.zh
                } else {
                    findViewById<TextView>(R.id.tv_country_name).text = country.en
                }
                countryCode = country.code
            }
        }
        )
    }

    /**
     * 本地已有用户但尚未验证时：提醒用户绑定账号（弹窗后，输入验证码即可）
     */
    private fun checkIsNeedVerification() {
        // Reads every local user row on the IO scheduler and handles the result on the main
        // thread.
        var disposable = UserRepository.getInstance().getAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Prompts only when at least one local user exists and the persisted flag is
                // unset. Each successful cloud login here stores true, so the prompt stops after
                // that.
                if (it.size > 0 && !SpUtils.getBoolean(applicationContext, "isVerification", false)) {
                    showVerifyDialog()
                }
            }
        addDispose(disposable)
    }

    /**
     * The OK action sends the current region code and the typed email, as srcEmail, to
     * VerificationActivity.
     */
    private fun showVerifyDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(R.string.login_verify_dialog_title)
        dialog.setOkListener {
            val intent = Intent(this, VerificationActivity::class.java)
            intent.putExtra("countryCode", countryCode)
            intent.putExtra("srcEmail", findViewById<ClearWriteEditText>(R.id.userEt).getText().toString())
            startActivity(intent)
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the prompt is re-checked after returning from
        // VerificationActivity or RegisterActivity.
        checkIsNeedVerification()
        AlertTipDialog.getInstance().onResume()

    }


    private fun requestCheckLoginAccountIsExist() {
        showLoading()
        // Asking for a registration code acts as the existence probe. The error code IS_EXISTS
        // routes to login, success is treated as "no cloud account", and any other error is shown
        // as a long toast.
        TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode(
            countryCode, findViewById<ClearWriteEditText>(R.id.userEt).getText().toString(), object : IResultCallback {
                override fun onError(code: String, error: String) {
                    dismissLoading()

                    System.out.println("requestCheckLoginAccountIsExist 错误码 = " + error)
                    if ("IS_EXISTS".equals(code)) {
                        flagIsTuyaExist = true
                        tuyaAccountExistAndLogin()
                    } else {
                        Toast.makeText(applicationContext, error, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onSuccess() {
                    dismissLoading()
                    flagIsTuyaExist = false
                    tuyaAccountNotExistProcess()
                }
            }
        )
    }

    fun tuyaAccountNotExistProcess() {
        // Looks up the typed email in the local table, using uid -1 as the "no such row" value. A
        // missing row still tries a login; an existing row prompts for account binding.
        UserRepository.getInstance().getByEmail(findViewById<ClearWriteEditText>(R.id.userEt).getText().toString())
            .compose(RxGenericHelper.subIoObMain())
            ?.subscribe {
                // If the emitted entity were null, this comparison is false, so the binding prompt
                // is shown.
                if (it?.uid == -1) {
                    tuyaAccountExistAndLogin()
                } else {
                    showVerifyDialog()
                }
            }
    }


    fun tuyaAccountExistAndLogin() {
        isVerification = true

        showLoading()

        // Clears manager state and sets homeID to -1 before login. A home id is then set again
        // only by createHome or requestCreateHome.
        NortazoManager.getInstance(App.get().applicationContext).resetAllData()
        NortazoManager.homeID = -1
        NortazoManager.getInstance(this@LoginActivity.applicationContext).userLogin(
            countryCode, findViewById<ClearWriteEditText>(R.id.userEt).getText().toString(),
            findViewById<PasswordEditText>(R.id.pwdEt).getText().toString(), object : UserCallBack() {
                override fun didUserLogin(errorCode: au.com.nortazo.www.base.NortazoCode, error: String) {
                    dismissLoading()
                    // On success the verification flag is persisted first, so
                    // checkIsNeedVerification stops prompting even if the later steps fail.
                    if (errorCode == NortazoCode.NORTAZO_LOGIN_SUCCESS) {
                        SpUtils.put(applicationContext, "isVerification", true)
                        UserRepository.getInstance().getByEmail(findViewById<ClearWriteEditText>(R.id.userEt).getText().toString())
                            .compose(RxGenericHelper.subIoObMain())
                            ?.subscribe {
                                // No local row for this email: a new local user is built from the
                                // typed credentials. Otherwise the existing row is reused.
                                if (it?.uid == -1) {
                                    createNewUser(
                                        findViewById<ClearWriteEditText>(R.id.userEt).getText().toString(),
                                        findViewById<PasswordEditText>(R.id.pwdEt).getText().toString()
                                    )
                                } else {
                                    userResult(it)
                                }
                            }
                    } else {
                        // Any login failure code ends in the retry / forgot-password dialog with
                        // the service's message as its title.
                        showErrorWithForgetPasswordTipsDialog(error)
                    }
                }
            }
        )
    }

    private fun showErrorWithForgetPasswordTipsDialog(error: String) {
        // Builds the dialog on the UI thread whichever thread delivers the login callback.
        this@LoginActivity?.runOnUiThread {
            val confirmDialogUpDown
                = ConfirmDialogUpDown(this)
            confirmDialogUpDown.show()
            confirmDialogUpDown.setConfirmTitle(error)
            // The upper button is labelled "try again" and the lower one "forget password". Only
            // the lower one has an action, which opens ForgetPwdActivity.
            confirmDialogUpDown.setCancel(R.string.dialog_action_try_again)
            confirmDialogUpDown.setOk(R.string.dialog_action_forget_pwd)
            confirmDialogUpDown.setOnItemListener(object : ConfirmDialogUpDown.OnAllClickListener {
                override fun onUpClick() {
// retry
                }

                override fun onDownClick() {
                    startActivity(Intent(this@LoginActivity, ForgetPwdActivity::class.java))
                }
            })
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with countryCodeUtils.onStart(), which is called only after the location
        // permission is granted.
        countryCodeUtils.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
// 取消订阅
        subscribeAddTo.dispose()
    }


    fun login(v: View) {

        val userName = findViewById<ClearWriteEditText>(R.id.userEt).getText().toString()
        val pwd = findViewById<PasswordEditText>(R.id.pwdEt).getText().toString()

        if (findViewById<TextView>(R.id.tv_country_name).getText().isEmpty()) {
            ToastUtils.showToast(R.string.region_name_empty)
            return
        }
        if (userName.isEmpty()) {
            ToastUtils.showToast(R.string.user_name_empty)
            return
        }
        if (pwd.isEmpty() || pwd.length < 6) {
            ToastUtils.showToast(R.string.pwd_less_min_length)
            return
        }
        if (!StringUtils.emailFormat(userName)) {
            ToastUtils.showToast(R.string.email_wrong)
            return
        }

        // Only input that passed every check reaches the cloud existence probe.
        requestCheckLoginAccountIsExist()

    }

    /**
     * Logs in without the existence probe or the manager reset. A validate-code failure whose
     * message matches the "user does not exist" text, in Chinese or English exactly, is handled as
     * a missing cloud account.
     */
    private fun requestDirectLogin() {

        showLoading()

        NortazoManager.getInstance(this@LoginActivity.applicationContext).userLogin(
            countryCode, findViewById<ClearWriteEditText>(R.id.userEt).getText().toString(),
            findViewById<PasswordEditText>(R.id.pwdEt).getText().toString(), object : UserCallBack() {
                override fun didUserLogin(errorCode: au.com.nortazo.www.base.NortazoCode, error: String) {
                    dismissLoading()
                    if (errorCode == NortazoCode.NORTAZO_LOGIN_SUCCESS) {
                        this@LoginActivity?.isVerification = true
                        SpUtils.put(applicationContext, "isVerification", true)
                        UserRepository.getInstance().getByEmail(findViewById<ClearWriteEditText>(R.id.userEt).getText().toString())
                            .compose(RxGenericHelper.subIoObMain())
                            ?.subscribe {
                                if (it?.uid == -1) {
                                    createNewUser(
                                        findViewById<ClearWriteEditText>(R.id.userEt).getText().toString(),
                                        findViewById<PasswordEditText>(R.id.pwdEt).getText().toString()
                                    )
                                } else {
                                    userResult(it)
                                }
                            }
                    } else if (errorCode == NortazoCode.NORTAZO_VALIDATECODE_FAIL
                        && ("用户不存在".equals(error) || "User does not exist".equals(error))
                    ) {
                        flagIsTuyaExist = false
                        tuyaAccountNotExistProcess()
                    } else {
                        showErrorWithForgetPasswordTipsDialog(error)
                    }
                }
            }
        )
    }

    /**
     * A uid of -1 means no user and shows the invalid-username toast. A valid email goes to
     * tyLogin with isLocalLogin false, so a cloud failure can fall back to localLogin; anything
     * else logs in locally.
     */
    fun userResults(userEntity: UserEntity) {
        if (userEntity.uid != -1) {
            if (userEntity.email != null && StringUtils.emailFormat(userEntity.email)) {
                tyLogin(userEntity.email!!, findViewById<PasswordEditText>(R.id.pwdEt).getText().toString(), false)
            } else {
                localLogin()
            }
        } else {
            hideProgressDialog()
            ToastUtils.showToast(R.string.invalid_uername)
        }
    }


    fun localLogin() {
        val userName = findViewById<ClearWriteEditText>(R.id.userEt).getText().toString()
        val pwd = findViewById<PasswordEditText>(R.id.pwdEt).getText().toString()
        // Matches the typed name and password against the local table. A null result or uid -1
        // means the credentials were not found.
        val disposable = UserRepository.getInstance().getLogin(userName, pwd)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it != null && it.uid != -1) {
                    userResult(it)
                } else {
                    ToastUtils.showToast(R.string.invalid_uername)
                    hideProgressDialog()
                }
            }
        addDispose(disposable)
    }


    fun register(v: View) {
        startActivity(Intent(this, RegisterActivity::class.java))
    }

    fun forgetPwd(v: View) {
        startActivity(Intent(this, ForgetPwdActivity::class.java))
    }

    /***
     * 涂鸦登录操作
     */
    fun tyLogin(userName: String, password: String, isLocalLogin: Boolean) {

        showLoading()

        NortazoManager.getInstance(applicationContext).userLogin(
            countryCode, userName,
            password, object : UserCallBack() {
                override fun didUserLogin(errorCode: au.com.nortazo.www.base.NortazoCode, error: String) {
                    dismissLoading()
                    if (errorCode == NortazoCode.NORTAZO_LOGIN_SUCCESS) {
                        SpUtils.put(applicationContext, "isVerification", true)
                        UserRepository.getInstance().getByEmail(userName).compose(RxGenericHelper.subIoObMain())
                            ?.subscribe {
                                if (it?.uid == -1) {
                                    createNewUser(userName, password)
                                } else {
                                    userResult(it)
                                }
                            }
                    } else {
                        UserRepository.getInstance().getByEmail(userName).compose(RxGenericHelper.subIoObMain())
                            ?.subscribe {
                                if (it?.uid == -1) {
                                    if (isLocalLogin) {
                                        // Picks the message for the toast: invalid username when
                                        // userName is not an email, otherwise the service's error
                                        // text.
                                        if (!StringUtils.emailFormat(userName)) {
                                            ToastUtils.showToast(R.string.invalid_uername)
                                        } else {
                                            ToastUtils.showToast(error)
                                        }
                                        hideProgressDialog()
                                    } else {
                                        localLogin()
                                    }
                                } else {
                                    showVerifyDialog()
                                }
                            }
                    }
                }
            }
        )
    }

    /**
     * Saves lastLoginUserName, then derives the new uid from lastId. Example: with lastId 4 the
     * row gets 4 if the fresh entity's uid is 1, otherwise 5.
     */
    private fun createNewUser(userName: String, pwd: String) {
        SpUtils.put(this@LoginActivity.applicationContext, "lastLoginUserName", userName)
        val disposable = UserRepository.getInstance().lastId.compose(RxGenericHelper.subIoObMain())
            .subscribe {
                val newUser = UserEntity()
                newUser.name = userName
                newUser.password = pwd
                newUser.email = userName
                newUser.isLogin = true
                if (newUser.uid == 1) newUser.uid = it;
                else newUser.uid = it + 1;
                // currentUser must be set before createHome, because createHome and
                // requestCreateHome read App.get().currentUser!!.uid.
                App.get()?.currentUser = newUser
                // The save goes into its own CompositeDisposable. createHome runs only after the
                // row has been written.
                CompositeDisposable()?.add(
                    UserRepository.getInstance().createOrUpdateByName(newUser)
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe {
                            createHome()
                        }
                )
            }
        addDispose(disposable)
    }


    /**
     * Handles only progressTip; the showLoading/dismissLoading pair from BaseActivity is separate.
     */
    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing)
            progressTip!!.dismiss()
    }


    /**
     * Stores the user's name in the default SharedPreferences, committed synchronously, and throws
     * if the entity's name is null. Then it upserts the row on IO, sets App.currentUser, and loads
     * that user's current place.
     */
    fun userResult(userEntity: UserEntity) {
        val defaultSharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        userName = userEntity.name!!
        val editor = defaultSharedPreferences?.edit()
        editor?.putString("lastLoginUserName", userName)
        editor?.commit()
        val disposable = UserRepository.getInstance().createOrUpdateByName(userEntity)
            .subscribeOn(Schedulers.io())
            .flatMap {
                App.get()?.currentUser = it
                PlaceRepository.getInstance().getCurrentPlaceByUid(it.uid)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A pid of -1 means the user has no place yet, so the home list is fetched or a
                // home is created. Otherwise that place becomes current and the home screen opens.
                if (it?.pid == -1) {
                    RuntimeException("user place does not init")
                    createHome()
                } else {
                    App.get().currentPlace = it
                    launchHome()
                }
            }
        addDispose(disposable)
    }

    /**
     * Writes both username keys from the userName field, so userResult must have run first. It
     * then passes the entity as a Serializable extra and closes this screen.
     */
    private fun lunchNetworkSetting(userEntity: UserEntity?) {
        SpUtils.put(applicationContext, "username", userName)
        SpUtils.put(applicationContext, "lastLoginUserName", userName)
        val intent = Intent(this@LoginActivity, NetworkSettingActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("user", userEntity)
        intent.putExtras(bundle)
        startActivity(intent)
        this@LoginActivity.finish()
    }

    /**
     * Dismisses both progress indicators and saves the typed email as lastLoginUserName, replacing
     * the name userResult stored. It opens SplashActivity and finishes, so Back does not return
     * here.
     */
    internal fun launchHome() {
        hideProgressDialog()
        dismissLoading()
        val userName = findViewById<ClearWriteEditText>(R.id.userEt).getText().toString()
        SpUtils.put(applicationContext, "lastLoginUserName", userName)
        System.out.println("userName == " + userName)
        System.out.println("userName == " + SpUtils.getString(applicationContext, "lastLoginUserName", "123"))
        val intent = Intent(this, SplashActivity::class.java)
        startActivity(intent)
        finish()
    }


    private fun requestPermission() {
        // The empty error listener means failures during the permission request are not reported
        // to the user.
        val handler = RxErrorHandler.builder()
            .with(this)
            .responseErrorListener(ResponseErrorListener.EMPTY)
            .build()
        // Only a grant starts the location-based region lookup. A denial leaves countryCode empty
        // unless the user picks a region by hand.
        PermissionUtils.requestPermission(object : PermissionUtils.RequestPermission {
            override fun onRequestPermissionSuccess() {
                System.out.println("定位進入了")
                countryCodeUtils.onStart()
            }

            override fun onRequestPermissionFailure(permissions: List<String>) {
            }

            override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>) {
            }
        }, RxPermissions(this), handler, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Turns each cloud home with a non-empty name into a PlaceEntity for App.currentUser, saves
     * it, then launches the home screen. An empty or null list leads to creating a new home
     * instead.
     */
    fun createHome() {
        showLoading()

        NortazoManager.getInstance(applicationContext).queryHomeList(
            object : ITuyaGetHomeListCallback {
                override fun onSuccess(list: List<HomeBean>?) {
                    if (list != null && list!!.size > 0) {

                        var isSetDefaultWorkingHomeID = true
                        for (l in list) {

                            if (l.getName() != null && l.getName().length > 0) {
                                var entity = PlaceEntity()
                                entity.uid = App.get()?.currentUser!!.uid
                                entity.isCurrentNetwork = false

                                // Splits at the first "+", the format requestCreateHome writes.
                                // Example: "Office+abc123" gives name "Office" and passphrase
                                // "abc123". A "+" at index 0 is not split, so "+x" stays a whole
                                // name.
                                if (l?.getName() != null && l?.getName()!!.indexOf("+") > 0) {
                                    val networkName: String = l?.getName()!!.substring(0, l?.getName()!!.indexOf("+"))
                                    val networkPassword: String = l?.getName()!!.substring(l?.getName()!!.indexOf("+") + 1, l?.getName()!!.length)
                                    entity.name = networkName
                                    entity.passphrase = networkPassword
                                } else {
                                    entity.name = l?.getName()
                                    // Without a "+", the passphrase comes from geoName, or a newly
                                    // generated one when geoName is null or empty.
                                    entity.passphrase = if (l?.geoName.isNullOrEmpty()) PlacePassphraseUtils.create() else l?.geoName
                                }
                                // Only the first named home in list order becomes the current
                                // place and sets NortazoManager.homeID; later homes are saved as
                                // not current.
                                if (isSetDefaultWorkingHomeID) {
                                    isSetDefaultWorkingHomeID = false
                                    entity.isCurrentNetwork = true
                                    App.get()?.setCurrentPlace(entity)
                                    NortazoManager.homeID = l?.homeId!!

                                }
                                // Each save runs in its own CompositeDisposable. launchHome is
                                // called once the loop ends, without waiting for these saves to
                                // finish.
                                CompositeDisposable()?.add(
                                    PlaceRepository.getInstance().createOrUpdateSyncs(entity)
                                        .compose(RxGenericHelper.subIoObMain())
                                        .subscribe {
                                        }
                                )
                            }

                        }
                        launchHome()
                    } else {
                        requestCreateHome()
                    }
                }

                // The alert text is the login-failure string followed by the service's error
                // message.
                override fun onError(errorCode: String, error: String) {
                    this@LoginActivity.dismissLoading()
                    val alertTipDialog = AlertTipDialog.getInstance()
                    alertTipDialog.show(
                        this@LoginActivity, this@LoginActivity.getString(R.string.error_login_fail) +
                            error
                    )
                }
            })

    }

    /**
     * Builds a current place for App.currentUser with a new passphrase. The cloud home is named
     * "nortazo_home+<passphrase>", so createHome can split it back into name and passphrase on a
     * later login.
     */
    private fun requestCreateHome() {
        val entity: PlaceEntity
        entity = PlaceEntity()
        entity.uid = App.get()?.currentUser!!.uid
        entity.isCurrentNetwork = true
        entity.passphrase = PlacePassphraseUtils.create()

        entity.isCurrentNetwork = true
        entity.name = "nortazo_home"

        val builderCreateHome = StringBuffer()
            .append(entity.name)
            .append("+")
            .append(entity.passphrase)
        NortazoManager.getInstance(applicationContext).createNewHome(builderCreateHome.toString(), object : ITuyaHomeResultCallback {
            override fun onSuccess(bean: HomeBean) {
                // Stores the new home's id and bean on the manager before the local save. The
                // current place is set from the saved entity, and then the home screen opens.
                NortazoManager.homeID = bean.homeId
                NortazoManager.homeBean = bean
                if (entity != null) {
                    CompositeDisposable()?.add(
                        PlaceRepository.getInstance().createOrUpdateSyncs(entity)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe {
                                App.get()?.setCurrentPlace(it)
                                launchHome()
                            }
                    )
                }
            }

            // On failure the loading indicator is dismissed and the user stays on this screen with
            // an alert.
            override fun onError(errorCode: String, errorMsg: String) {
                this@LoginActivity.dismissLoading()
                val alertTipDialog = AlertTipDialog.getInstance()
                alertTipDialog.show(
                    this@LoginActivity, this@LoginActivity.getString(R.string.error_login_fail) +
                        errorMsg
                )
            }
        })
    }

}
