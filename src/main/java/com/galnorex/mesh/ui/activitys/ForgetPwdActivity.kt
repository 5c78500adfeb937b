/*
 * Runs a password-recovery screen with three panels shown one at a time: region and email entry, a
 * local security question and answer, and an emailed verification code. Tapping reset checks the
 * inputs and asks NortazoManager to email a code. On success the code panel opens with a 60-second
 * countdown, and a six-character entry is checked through TuyaHomeSdk. If the server reports that
 * the user does not exist, the email is looked up in the local UserRepository and the question
 * panel opens. Both successful routes start ForgetPwdNewPwdActivity with the email, code field
 * text and country code.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.user.usercallback.UserCallBack

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.CountDownTimer60s
import com.galnorex.mesh.utils.CountDownTimerUtils
import com.galnorex.mesh.utils.CountryCodeUtils
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.LanguageUtil
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ConfirmDialogUpDown
import com.galnorex.mesh.view.CountryPickDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.RecoveryQuestionPickDialog
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_forget_password_scroll.*

class ForgetPwdActivity : BaseActivity() {

    // Assigned in onCreate, so it is set before onDestroy disposes it; it ends the screen whenever
    // a FinishForgetPwd event is posted on RxBus.
    lateinit var subscribeAddTo: Disposable
    // Replaced on each successful code request and cancelled in onDestroy so its listener stops
    // touching views after the screen is gone.
    private var timer60s: CountDownTimer60s? = null
    // Captured only when reset is tapped; later edits to the email field are not picked up by
    // resend, code checking or the new-password intent.
    private var inputEmail: String = ""
    // Default sent with code requests until a country is picked or CountryCodeUtils reports one
    // through its callback.
    private var countryCode = "86"
    private var recoveryQuestion: String = ""
    private var recoveryAnswer: String = ""
    private lateinit var countryCodeUtils: CountryCodeUtils
    var progressTip: ProgressTipDialog? = null
    var userEntity: UserEntity? = null
    // Loaded from the same resource array that clickRecoverLocalNext indexes in the other
    // language.
    lateinit var questionDatas: Array<String>
    // Index of the picked question, kept so the same question can be found in the other language's
    // array.
    var pickQuestionPosition = 0
    var flagIsTuyaExist = false
    // setContentView must run before any synthetic view property below is touched, and progressTip
    // must exist before any listener can show it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password_scroll)
        questionDatas = resources.getStringArray(R.array.recovery_question)
        initImmersionBar()
        mainTitleTv.setText(R.string.forget_pwd_title)
        subscribeAddTo = RxBus.get().toObservable(RxEvents.FinishForgetPwd::class.java).subscribe({ this.finish()})
        leftIv.visibility = View.VISIBLE
        leftIv.setOnClickListener { finish() }
        progressTip = ProgressTipDialog(this)
        initView()
        initListener()
        checkTuyaCodeValidity()
        initRecoveryLocalAnswerEditText()
        initCountryCodeValue()
    }

    // The callback shows the Chinese or English country name to match the current language and
    // stores that entry's code for later requests.
    private fun initCountryCodeValue() {
        countryCodeUtils = CountryCodeUtils(this) {
            if (LUtils.isZh(this@ForgetPwdActivity))
                tv_country_name.setText(it.zh)
            else
                tv_country_name.setText(it.en)
            countryCode = it.code
        }
    }

    private fun initRecoveryLocalAnswerEditText() {
        et_forget_password_local_answer.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The next button shows only while the field has text; clearing it hides the button
            // but leaves the last non-empty answer in recoveryAnswer.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    btn_forget_password_2_next.visibility = View.VISIBLE
                    recoveryAnswer = s.toString()
                } else {
                    btn_forget_password_2_next.visibility = View.GONE
                }
            }
        })
    }

    // Does nothing until a local account has been loaded by processRecoveryLocal. The answer must
    // match exactly, and the stored question may match either the picked text or the question at
    // the same position in the other language, so a question saved in English still matches a
    // Chinese pick.
    fun clickRecoverLocalNext(v: View) {
        /**
         * 先比较问题再比较答案
         */
        if (userEntity != null) {
            //同一问题的另一种语言版本，兼容以另一种语言保存的问题
            val recoveryQuestionPick = if (LUtils.isZh(this@ForgetPwdActivity))
                // Example: with a Chinese UI and position 2 picked, this is item 2 of the English
                // version of R.array.recovery_question.
                LanguageUtil.getStringArrayToEnglish(this@ForgetPwdActivity, R.array.recovery_question)[pickQuestionPosition]
            else LanguageUtil.getStringArrayToCn(this@ForgetPwdActivity, R.array.recovery_question)[pickQuestionPosition]
            if (userEntity!!.answer == recoveryAnswer && userEntity!!.question == recoveryQuestion
                    || userEntity!!.answer == recoveryAnswer && recoveryQuestionPick == userEntity!!.question)
                launchResetNewPasswordActivity()
            else
                showWrongAnswerDialog()
        }
    }

    private fun showWrongAnswerDialog() {
        ConfirmDialog(this).apply {
            show()
            setConfirmTitle(R.string.user_or_answer_error)
            setCancelEnabled(false)
        }
    }

    private fun initView() {
        et_forget_password_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The reset button shows only while the email field has text; format is checked later,
            // in clickForgetPasswordReset.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > 0) btn_forget_password_1_reset.visibility = View.VISIBLE
                else btn_forget_password_1_reset.visibility = View.GONE
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call allows for a screen closed before any code was sent, when no timer was
        // ever made.
        timer60s?.cancelTimerInterval()
        subscribeAddTo.dispose()
    }

    override fun onStop() {
        super.onStop()
        countryCodeUtils.onStop()
    }

    /**
     * Tuya
     */
    fun clickForgetPasswordReset(v: View) {
        inputEmail = et_forget_password_email.text.toString()
        val countryCierName = tv_country_name.text

        if (countryCierName.isEmpty()) {
            ToastUtils.showToast(R.string.region_name_empty)
            return
        }

        if (inputEmail.isEmpty()) {
            ToastUtils.showToast(R.string.user_name_empty)
            return
        }

        if (!StringUtils.emailFormat(inputEmail)) {
            ToastUtils.showToast(R.string.email_wrong)
            return
        }
        getTuyaCode()
    }

    // The resend link only becomes visible when the countdown finishes, so the earlier timer is
    // already done when processCountDown makes a new one.
    fun clickForgetPasswordTuyaResendCode(v: View) {
        getTuyaCode()
    }

    // The progress dialog is dismissed on every result. Success opens the code panel. A fail code
    // whose message is the Chinese or English "user does not exist" text switches to local
    // recovery, and anything else shows the server message as a toast.
    private fun getTuyaCode() {
        progressTip?.show()
        NortazoManager.getInstance(applicationContext).getValidateCodeOnEmail(countryCode, inputEmail, object : UserCallBack() {
            override fun didValidateUser(errorCode: NortazoCode, error: String) {
                progressTip?.dismiss()
                println("错误码 = $error")
                if (errorCode == NortazoCode.NORTAZO_VALIDATECODE_SUCCESS) {
                    processCountDown()
                    flagIsTuyaExist = true
                } else if (errorCode == NortazoCode.NORTAZO_VALIDATECODE_FAIL && (error == "用户不存在" || error == "User does not exist")) {//Tuya账号不存在,改变页面进度为本地恢复,先到本地数据库中获取是否拥有此用户信息，逻辑放到判断Tuya账号是否存在后
                    flagIsTuyaExist = false
                    recoveryLocalPassword()
                } else {
                    Toast.makeText(this@ForgetPwdActivity.applicationContext, error, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    // Shows the first panel while the query runs. The lookup runs on the io scheduler and is
    // observed on the main thread, so the callback can change views; an entity whose uid is -1 is
    // treated as no local account.
    private fun recoveryLocalPassword() {
        forget_password_1.visibility = View.VISIBLE
        forget_password_local_2.visibility = View.GONE
        forget_password_tuya_3.visibility = View.GONE
        /**
         * 先到本地数据库中获取是否拥有此用户信息，逻辑放到判断Tuya账号是否存在后
         */
        val disposable = (UserRepository.getInstance().getByEmail(inputEmail).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { userEntity ->
                    if (userEntity.uid != -1) {
                        processRecoveryLocal(userEntity)
                    } else {
                        showLocalAccountNotExistDialog()
                    }
                })
        // The subscription is handed to BaseActivity.addDispose.
        addDispose(disposable)
    }

    private fun initListener() {
        rl_forget_password_country.setOnClickListener { clickPickCountry() }
        rl_local_answer.setOnClickListener { clickPickQuestion() }
    }

    private fun clickPickQuestion() {
        // The callback updates the label, the question text used in matching, and the position
        // used for the other-language lookup.
        RecoveryQuestionPickDialog(this, rl_local_answer) { pickPosition: Int, pickQuestion: String ->
            tv_recovery_question.setText(pickQuestion)
            recoveryQuestion = pickQuestion
            pickQuestionPosition = pickPosition
        }
    }

    private fun clickPickCountry() {
        CountryPickDialog(this, rl_forget_password_country) {
            if (LUtils.isZh(this@ForgetPwdActivity))
                tv_country_name.setText(it.zh)
            else
                tv_country_name.setText(it.en)
            countryCode = it.code
        }
    }

    // Hides the other two panels and keeps the entity, which clickRecoverLocalNext compares
    // against.
    private fun processRecoveryLocal(userEntity: UserEntity) {
        forget_password_1.visibility = View.GONE
        //本地安全恢复
        forget_password_local_2.visibility = View.VISIBLE
        forget_password_tuya_3.visibility = View.GONE
        /**
         * 保存本地账号，用于校验安全问题和答案
         */
        this.userEntity = userEntity
    }

    // The up action opens registration and closes this screen; the down action ("try again") has
    // no handler code, so the user stays on the email panel.
    private fun showLocalAccountNotExistDialog() {
        forget_password_1.visibility = View.VISIBLE
        forget_password_local_2.visibility = View.GONE
        forget_password_tuya_3.visibility = View.GONE
        ConfirmDialogUpDown(this).apply {
            show()
            setConfirmTitle(R.string.forget_password_dialog_title_local_acount_not_exist)
            setCancel(R.string.forget_password_dialog_up_local_acount_not_exist)
            setOk(R.string.dialog_action_try_again)
            setOnItemListener(object : ConfirmDialogUpDown.OnAllClickListener {
                override fun onUpClick() {
                    launchCreateAccountActivity()
                }

                override fun onDownClick() {
                }
            })
        }
    }

    // Hides the resend link and shows the progress bar until the timer's onFinish reverses both;
    // each tick writes the timer's value straight into the bar's progress.
    private fun processCountDown() {
        tv_forget_password_current_email.text = inputEmail
        forget_password_tuya_3.visibility = View.VISIBLE
        forget_password_1.visibility = View.GONE
        forget_password_local_2.visibility = View.GONE
        tv_forget_password_resend_code.visibility = View.GONE
        pb_forget_password.visibility = View.VISIBLE
        timer60s = CountDownTimer60s().apply {
            startTimerInterval(object : CountDownTimer60s.TimerListener {
                override fun onFinish() {
                    tv_forget_password_resend_code.visibility = View.VISIBLE
                    pb_forget_password.visibility = View.GONE
                }

                override fun onTick(value: Long) {
                    pb_forget_password.progress = value.toInt()
                }
            })
        }
    }

    /**
     * check tuya code
     */
    private fun checkTuyaCodeValidity() {
        et_forget_password_3_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // A request fires each time the text length becomes exactly 6, so typing a seventh
            // character sends nothing, and deleting one then retyping it sends the code again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().length == 6) {
                    progressTip?.show()
                    // Uses the email and country code saved when the code was requested, not the
                    // fields' current text.
                    TuyaHomeSdk.getUserInstance().checkCodeWithUserName(inputEmail, "", countryCode, s.toString(), 3, object : IResultCallback {
                        override fun onError(code: String?, error: String?) {
                            progressTip?.dismiss()
                            showCodeValidityErrorDialog(error ?: "")
                        }

                        override fun onSuccess() {
                            progressTip?.dismiss()
                            launchResetNewPasswordActivity()
                        }
                    })
                }
            }
        })
    }

    internal fun showCodeValidityErrorDialog(error: String) {
        ConfirmDialog(this).apply {
            show()
            setConfirmTitle(error)
            setCancelEnabled(false)
        }
    }

    // Shared by the code route and the local question route; the code extra is whatever the code
    // field holds at that moment.
    internal fun launchResetNewPasswordActivity() {
        startActivity(Intent(this@ForgetPwdActivity, ForgetPwdNewPwdActivity::class.java)
                .putExtra("email", inputEmail)
                .putExtra("code", et_forget_password_3_code.text.toString())
                .putExtra("countryCode", countryCode)
        )
    }

    private fun launchCreateAccountActivity() {
        startActivity(Intent(this, RegisterActivity::class.java))
        finish()
    }


    // Requests a code for the email in emailEt2 with an empty country code and, on success, starts
    // a 60-second countdown shown in timerEt with a tick every second.
    fun getCode(v: View) {
        val email = emailEt2.text.toString()
        NortazoManager.getInstance(applicationContext).getValidateCodeOnEmail("", email, object : UserCallBack() {

            override fun didValidateUser(errorCode: NortazoCode, error: String) {
                if (errorCode === NortazoCode.NORTAZO_VALIDATECODE_SUCCESS) {
                    CountDownTimerUtils(timerEt, 60000, 1000).start()
                } else {
                    Toast.makeText(this@ForgetPwdActivity.applicationContext, error, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    // Checks the code before the email, so an empty code is reported first; the intent carries no
    // countryCode extra, unlike launchResetNewPasswordActivity.
    fun validate(v: View) {
        val code = codeEt.text.toString()
        val email = emailEt2.text.toString()
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showToast(R.string.user_code_empty)
            return
        }
        if (StringUtils.isEmpty(email)) {
            ToastUtils.showToast(R.string.user_email_empty)
            return
        }

        startActivity(Intent(this@ForgetPwdActivity, ForgetPwdNewPwdActivity::class.java)
                .putExtra("email", email)
                .putExtra("code", code)
        )
    }


}
