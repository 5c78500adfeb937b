/*
 * Runs an email verification screen that leads to either account registration or a password reset,
 * then to login. The user enters an email, and clickSendCode copies it into targetEmail before
 * requesting a code. processCountDown then swaps to the code panel and runs a countdown bar. A
 * six-character code is checked remotely before startVerificationAccount registers the account.
 * codeNext does the same steps by hand. Success in either path goes to loginTY and then
 * userResult, which saves the user and routes onward.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.user.NortazoUserManager
import au.com.nortazo.www.user.usercallback.UserCallBack

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.CountDownTimer60s
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ConfirmDialogUpDown
import com.lordario.SpUtils
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_verification_scroll.*

class VerificationActivity : BaseActivity() {

    // Each processCountDown call creates a new timer here, and onDestroy cancels whichever one is
    // stored.
    private var timer60s: CountDownTimer60s? = null
    // Read from the intent and shown in the email field; startVerificationAccount looks up the
    // local user row by this address, not by targetEmail.
    private var srcEmail: String? = null
    var code: String ? = null
    // Stays null until clickSendCode copies the email field into it; the code check, registration
    // and login all read it.
    var targetEmail: String? = null
    // Set true only by getValidateCodeOnEmail; when it is true, codeNext resets the password
    // instead of registering.
    var isChangePwd: Boolean = false
    private var countryCode: String? = null
    // Set by startVerificationAccount once a matching local row is found; userResult does nothing
    // while this is null.
    var userEntity: UserEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_scroll)
        initView()
        // A RegisterSuccess event posted on RxBus closes this screen; addDispose ties the
        // subscription to this activity.
        val disposable = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe { finish() }
        addDispose(disposable)
        // Either extra may be missing, leaving null; countryCode is passed unchanged to every
        // server call below.
        countryCode = intent.getStringExtra("countryCode")
        srcEmail = intent.getStringExtra("srcEmail")
        et_verification_1_email.setText(srcEmail)
    }

    fun initView(){
        initImmersionBar()
        mainTitleTv.setText(R.string.verification_title)
        leftIv.visibility = View.VISIBLE
        leftIv.setOnClickListener {
            finish()

        }
        initCodeInputListener()
    }

    // Submits the code automatically: every edit is checked, and a request is sent whenever the
    // field holds exactly six characters.
    private fun initCodeInputListener(){
        et_verification_2_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // a complete code has six characters
                if (s.toString().length == 6) {
                    showLoading()
                    // A seventh character sends nothing, but deleting back to six characters sends
                    // the check again; on success the code goes on to registration.
                    TuyaHomeSdk.getUserInstance().checkCodeWithUserName(
                        targetEmail,
                        "",
                        countryCode,
                        s.toString(),
                        1,
                        object : IResultCallback {
                            override fun onSuccess() {
                                startVerificationAccount()
                                dismissLoading()
                            }

                            // The server's error text is preferred, and only a null message falls
                            // back to the generic wrong-code string.
                            override fun onError(code: String?, error: String?) {
                                println("code的合法法 $code, $error")
                                if (error != null) {
                                    showTuyaOtherErrorMsg(error)
                                } else {
                                    showTuyaOtherErrorMsg(getString(R.string.dialog_title_request_code_wrong))
                                }

                                dismissLoading()
                            }
                        })
                }
            }
        })
    }

    // Shows a dialog with the cancel action disabled, so confirming is the only way to close it.
    private fun showTuyaOtherErrorMsg(tip: String) {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(tip)
        dialog.setCancelEnabled(false)
    }

    /**
     *  验证结果有效
     */
    private fun startVerificationAccount() {
        // The checks run in order: empty email, empty code, then email format; the first one that
        // fails shows a toast and stops.
        code = et_verification_2_code.text.toString()
        if (StringUtils.isEmpty(targetEmail)) {
            ToastUtils.showToast(R.string.user_email_empty)
            return
        }
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showToast(R.string.user_code_empty)
            return
        }
        if (!StringUtils.emailFormat(targetEmail!!)) {
            ToastUtils.showToast(R.string.email_wrong)
            return
        }
        // Registration reuses the password stored in the local row for srcEmail; a uid of -1 ends
        // the flow with no message.
        val disposable = UserRepository.getInstance().getByEmail(srcEmail).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe { userEntity ->
                    if (userEntity.uid != -1) {
                        this@VerificationActivity.userEntity = userEntity
                        NortazoManager.getInstance(applicationContext)
                            .userRegister(countryCode,targetEmail,userEntity.password,code,object :UserCallBack() {
                                override fun didRegisterUser(errorCode: NortazoCode, message: String) {
                                    // After registration succeeds, login uses the same email and
                                    // stored password.
                                    if (errorCode == NortazoCode.NORTAZO_REGISTER_SUCCESS){
                                        loginTY(targetEmail!!, userEntity.password, true)
                                    }else{
                                        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                                    }
                                }
                            })
                    }
                }
        addDispose(disposable)
    }

    // Checks the email field for emptiness and then format before requesting a code; loading is
    // dismissed before the result is examined.
    fun clickSendCode(v: View) {
        targetEmail = et_verification_1_email.text.toString()
        if(StringUtils.isEmpty(targetEmail)){
            ToastUtils.showToast(R.string.user_email_empty)
            return
        }
        if (!StringUtils.emailFormat(targetEmail!!)) {
            ToastUtils.showToast(R.string.email_wrong)
            return
        }
        showLoading()
        NortazoManager.getInstance(applicationContext).getValidateCode(countryCode, targetEmail, object : UserCallBack() {
            override fun didValidateUser(errorCode: NortazoCode, message: String) {
                dismissLoading()
                println("错误码 = $message")
                if (errorCode == NortazoCode.NORTAZO_VALIDATECODE_SUCCESS) {
                    processCountDown()
                }else if(errorCode == NortazoCode.NORTAZO_VALIDATECODE_FAIL) {
                    // Compares the message with two literal strings to detect an existing account
                    // and offer the login dialog; any other failure text is shown as a toast.
                    if (message == "账户已存在" || message == "Account Already Exsits"){
                        showTuyaAccountExistDialog()
                    }else{
                        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                    }
                }else {
                    Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }


    // The cancel slot carries the login label, and its listener closes this screen; the ok slot
    // carries the cancel label.
    private fun showTuyaAccountExistDialog() {
        val dialog = ConfirmDialogUpDown(this)
        dialog.show()
        dialog.setConfirmTitle(R.string.dialog_title_account_exist)
        dialog.setCancel(R.string.dialog_up_account_login)
        dialog.setOk(R.string.dialog_action_cancel)
        dialog.setCancelListener {
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks no longer reach views of this destroyed activity.
        timer60s?.cancelTimerInterval()
    }

    // Shows the code panel and hides resend until the timer finishes; each tick value goes
    // straight into the bar, so a tick of 30 sets progress to 30.
    private fun processCountDown() {
        tv_verification_current_email.text = targetEmail
        verification_2.visibility = View.VISIBLE
        verification_1.visibility = View.GONE
        tv_verification_resend_code.visibility = View.GONE
        pb_verification.visibility = View.VISIBLE
        timer60s = CountDownTimer60s()
        timer60s!!.startTimerInterval(object : CountDownTimer60s.TimerListener {
            override fun onTick(value: Long) {
                pb_verification.progress = value.toInt()
            }
            override fun onFinish() {
                tv_verification_resend_code.visibility = View.VISIBLE
                pb_verification.visibility = View.GONE
            }
        })
    }

    // Saves the row with the new email and login flag, then makes the saved entity the current
    // user; it does not route to another screen.
    private fun updateUserEmail() {
        userEntity?.email = targetEmail
        userEntity?.isLogin = true
        SpUtils.putString(applicationContext, "lastLoginUserName", targetEmail)
        if (userEntity != null) {
            val disposable = UserRepository.getInstance().createOrUpdate(userEntity!!).subscribeOn(Schedulers.io())
                    .subscribe { entity -> App.get().setCurrentUser(entity) }
            addDispose(disposable)
        }
    }

    // Saves the verified email as both name and email and stores both preference keys. It then
    // persists the row and loads the user's current place. A pid of -1 opens network setup;
    // otherwise the place becomes current and the splash screen opens.
    fun userResult() {
        if (userEntity != null) {
            userEntity?.email = targetEmail
            userEntity?.name = targetEmail
            userEntity?.isLogin = true
            SpUtils.putString(applicationContext, "lastLoginUserName", targetEmail)
            SpUtils.putString(applicationContext, "username", targetEmail)
            // setCurrentUser runs on the io thread inside flatMap, before the place lookup; only
            // the final subscribe is moved to the main thread.
            val disposable =  UserRepository.getInstance().createOrUpdate(userEntity)
            .subscribeOn(Schedulers.io())
            .flatMap { entity ->
                App.get().setCurrentUser(entity)
                PlaceRepository.getInstance().getCurrentPlaceByUid(entity.uid)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { entity ->
                if (entity.pid == -1) {
                    RuntimeException("user place does not init")
                    lunchNetworkSetting(userEntity!!)
                } else {
                    App.get().setCurrentPlace(entity)
                    lunchSplash()
                }
            }

            addDispose(disposable)
        }
    }

    // Passes the user as a Serializable extra under "user"; unlike lunchSplash, this screen stays
    // open.
    fun lunchNetworkSetting(userEntity: UserEntity) {
        SpUtils.put(applicationContext, "username", targetEmail)
        SpUtils.put(applicationContext, "lastLoginUserName", targetEmail)
        val intent = Intent(this, NetworkSettingActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("user", userEntity)
        intent.putExtras(bundle)

        startActivity(intent)
    }

    // Opens the splash screen and finishes this one.
    private fun lunchSplash() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    // Marks the flow as a password change before the request, so a later codeNext resets the
    // password; the countdown starts only on success.
    fun getValidateCodeOnEmail(email: String) {
        isChangePwd = true
        NortazoManager.getInstance(applicationContext).getValidateCodeOnEmail(countryCode,email,object :UserCallBack() {
            override fun didValidateUser(errorCode: NortazoCode, message: String) {
                if (errorCode == NortazoCode.NORTAZO_VALIDATECODE_SUCCESS){
                    processCountDown()
                }else{
                    Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    // The back key finishes the screen, and false is returned for every key.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return false
    }

    // Runs the same three checks as startVerificationAccount, but takes the password from App's
    // current user. isChangePwd chooses between reset and registration, and both go on to loginTY
    // on success.
    fun codeNext(v: View) {
        code = et_verification_2_code.text.toString()
        if (StringUtils.isEmpty(targetEmail)) {
            ToastUtils.showToast(R.string.user_email_empty)
            return
        }
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showToast(R.string.user_code_empty)
            return
        }
        if (!StringUtils.emailFormat(targetEmail!!)) {
            ToastUtils.showToast(R.string.email_wrong)
            return
        }

        val pwd = App.get().getCurrentUser().password
        if (isChangePwd) {
            NortazoUserManager.getInstance().resetPassword("", targetEmail, code, pwd, object :UserCallBack() {
                override fun didChangeUserPassword(errorCode: NortazoCode, message: String) {
                    if (errorCode == NortazoCode.NORTAZO_CHANGEPASSWORD_SUCCESS){
                        loginTY(targetEmail!!, pwd, true)
                    }else{
                        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                    }
                }
            })
        }else{
            NortazoManager.getInstance(applicationContext).userRegister(countryCode,targetEmail,pwd,code,object :UserCallBack() {
                override fun didRegisterUser(errorCode: NortazoCode, message: String) {
                    if (errorCode == NortazoCode.NORTAZO_REGISTER_SUCCESS){
                        loginTY(targetEmail!!, pwd, true)
                    }else{
                        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
    }

    // Logs in with the intent's countryCode. On success it calls setIsVerification before
    // userResult saves the user and routes onward; on failure it shows the server message.
    fun loginTY(userName: String, password: String, isFinish: Boolean) {
        showLoading()
        NortazoManager.getInstance(applicationContext).userLogin(countryCode,userName,password,object :UserCallBack() {
            override fun didUserLogin(errorCode: NortazoCode, message: String) {
                dismissLoading()
                if (errorCode == NortazoCode.NORTAZO_LOGIN_SUCCESS){
                    setIsVerification()
                    userResult()
                }else{
                    ToastUtils.showToast(message)
                }
            }
        })
    }

}
