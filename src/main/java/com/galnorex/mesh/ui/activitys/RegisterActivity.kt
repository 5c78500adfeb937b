/*
 * Drives a three-page email sign-up. Page 1 takes a country and an email, page 2 waits for an
 * emailed verification code while a countdown runs, and page 3 sets the password and the agreement
 * before the account is registered through TuyaHomeSdk. Pages are switched by toggling the
 * visibility of create_account_1/2/3. The inputEmail and countryCode captured on page 1 feed every
 * later SDK call. After registration a local UserEntity is saved through UserRepository, and a
 * success dialog leads to network setup; a RegisterSuccess event on RxBus also closes the screen.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.BuildConfig
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.CountDownTimer60s
import com.galnorex.mesh.utils.CountryCodeUtils
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.project.PlacePassphraseUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ConfirmDialogUpDown
import com.galnorex.mesh.view.CountryPickDialog
import com.galnorex.mesh.view.PrivacyDialog
import com.lordario.SpUtils
import com.tuya.smart.android.user.api.IRegisterCallback
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_register_scroll.*

/**公有的账号注册界面
 *
 */
class RegisterActivity : BaseActivity() {
    // Created by processCountDown on each successful code request, so it stays null until the
    // first code is sent; onDestroy cancels the current one.
    private var timer60s: CountDownTimer60s? = null
    // Becomes true once the code page is shown. While it is set, the toolbar back arrow returns to
    // page 1 (from page 2 or page 3) and clears it instead of finishing.
    private var isConfigPage = false
    var pwd: String? = null
    var code: String? = null
    var email: String? = null
    // Assigned in initCountryCodeValue during onCreate and used by onDestroy, which calls onStop
    // on it.
    private lateinit var countryCodeUtils: CountryCodeUtils

    var isChecked :Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register_scroll)

        initView()

        // Any RegisterSuccess event posted on RxBus finishes this screen. The subscription is
        // registered through addDispose, as are the database subscriptions further down.
        var d = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
            finish()
        }
        addDispose(d)
        // These run after initView. initCountryCodeValue comes last, and its callback, when it
        // runs, overwrites the country label and the countryCode default.
        initCreateAccount1Next()
        initCountryPickListener()
        initTuyaCodeListener()
        initCountryCodeValue()
    }

    private fun initCountryCodeValue() {
        // The callback receives an entry with zh, en and code. The label follows the device
        // language reported by LUtils.isZh, and countryCode always takes the entry's code, exactly
        // as clickPickCountry does.
        countryCodeUtils = CountryCodeUtils(this) {
            if (LUtils.isZh(this@RegisterActivity)) {
                tv_country_name.text = it.zh
            } else {
                tv_country_name.text = it.en
            }
            this.countryCode = it.code
        }
    }

    private fun initTuyaCodeListener() {
        et_create_account_2_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The check fires on any text change whose resulting length is exactly 6. Typing
                // the sixth character or pasting six characters triggers one request, deleting
                // back to 5 and retyping triggers another, and longer input never triggers it.
                if ((s.toString().length) == 6) {
                    showLoading()
                    // The code is checked against the inputEmail and countryCode stored on page 1;
                    // the other two arguments are fixed. Only onSuccess advances to the password
                    // page. On failure a dialog shows the SDK message, and nothing is shown when
                    // that message is null.
                    TuyaHomeSdk.getUserInstance().checkCodeWithUserName(inputEmail, "", countryCode, s.toString(), 1, object : IResultCallback {
                        override fun onSuccess() {
                            dismissLoading()
                            // 验证码校验通过，进入设置密码页
                            startSetPassword()
                        }

                        override fun onError(code: String?, error: String?) {
                            dismissLoading()
                            if (error != null) {
                                showTuyaOtherErrorMsg(error)
                            }
                        }
                    })
                }
            }
        })
    }

    // Switches to page 3 and echoes the email. The privacy checkbox doubles as the password gate:
    // checking it reveals the create button only when both fields have at least 6 characters and
    // match. Otherwise a try-again dialog appears and the box is unchecked. Resetting isChecked to
    // false calls this listener again with false, which just hides the button once more.
    fun startSetPassword() {
        create_account_2.visibility = View.GONE
        create_account_1.visibility = View.GONE
        create_account_3.visibility = View.VISIBLE
        tv_create_account_current_3_email.text = inputEmail
        cb_create_account_privacy.setOnCheckedChangeListener { buttonView, isCheck ->
            if (isCheck) {
                // The length test comes first. With "abc12" and "abc123", for example, the length
                // message is shown, not the mismatch one.
                if (et_create_account_password.text.toString().length < 6 || et_create_account_confirm_password.text.toString().length < 6) {
                    val value = getString(R.string.create_account_set_password_large_6)
                    showWithTryAgainDialog(value)
                    buttonView.isChecked = false
                    btn_create_count_3_create.visibility = View.INVISIBLE
                    return@setOnCheckedChangeListener
                }
                if (et_create_account_password.text.toString() != et_create_account_confirm_password.text.toString()) {
                    val value = getString(R.string.dialog_title_password_not_match)
                    showWithTryAgainDialog(value)
                    buttonView.isChecked = false
                    btn_create_count_3_create.visibility = View.INVISIBLE
                    return@setOnCheckedChangeListener
                }
                btn_create_count_3_create.visibility = View.VISIBLE
            }else {
                btn_create_count_3_create.visibility = View.INVISIBLE
            }
        }
    }

    // Bound from the layout, since it takes a View. It repeats the length and match checks because
    // the fields can still be edited after the box was checked, then requires the box to be
    // checked. Registration sends the confirm field as the password and the code still present in
    // the page 2 field.
    fun clickStartCreateAccount(v: View) {

        if (et_create_account_password.text.toString().length < 6 || et_create_account_confirm_password.text.toString().length < 6) {
            val value = getString(R.string.create_account_set_password_large_6)
            showWithTryAgainDialog(value)
            btn_create_count_3_create.visibility = View.INVISIBLE
            return
        }
        if (et_create_account_password.text.toString() != et_create_account_confirm_password.text.toString()) {
            val value = getString(R.string.dialog_title_password_not_match)
            showWithTryAgainDialog(value)
            btn_create_count_3_create.visibility = View.INVISIBLE
            return
        }
        if(!cb_create_account_privacy.isChecked){
            ToastUtils.showToast(R.string.agreed)
            return
        }

        showLoading()
        // countryCode and inputEmail are the values stored when Next was pressed on page 1.
        TuyaHomeSdk.getUserInstance().registerAccountWithEmail(countryCode, inputEmail, et_create_account_confirm_password.text.toString(), et_create_account_2_code.text.toString(), object : IRegisterCallback {
            override fun onSuccess(user: User?) {
                dismissLoading()
                setIsVerification()
                // 注册成功后创建本地账号
                createLocalUser(inputEmail, et_create_account_confirm_password.text.toString())

            }

            override fun onError(code: String?, error: String?) {
                dismissLoading()
                // The SDK's error text is shown unchanged in a long toast.
                Toast.makeText(applicationContext, error, Toast.LENGTH_LONG).show()
            }

        })
    }

    private fun initCountryPickListener() {
        rl_country.setOnClickListener {
            clickPickCountry()
        }
    }

    // The page 1 Next button is visible only while the email field is non-empty. An empty field
    // removes it from the layout with GONE rather than INVISIBLE.
    private fun initCreateAccount1Next() {
        et_create_account_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    btn_create_count_1_next.visibility = View.VISIBLE
                } else {
                    btn_create_count_1_next.visibility = View.GONE
                }
            }


            override fun afterTextChanged(s: Editable?) {}
        })
    }

    // Shared by every SDK call on this screen. It starts as "86" and is replaced whenever the
    // country utility or the picker reports an entry.
    private var countryCode: String = "86"
    // Captured when Next is pressed on page 1 and reused for code verification, registration and
    // the local user. Later edits to the email field have no effect until Next is pressed again.
    private var inputEmail: String = ""
    //第一页输入邮箱，点击下一页
    fun clickCreateAccount1Next(v: View) {
        inputEmail = et_create_account_email.text.toString()
        //验证国家信息
        val countryCodeText = tv_country_name.text
        val countryCodeTextLength = countryCodeText.length
        if (countryCodeTextLength == 0) {
            ToastUtils.showToast(R.string.region_name_empty)
            return
        }
        //验证邮箱
        if (inputEmail.isEmpty()) {
            ToastUtils.showToast(R.string.user_name_empty)
            return
        }
        if (!(StringUtils.emailFormat(inputEmail))) {
            ToastUtils.showToast(R.string.email_wrong)
            return
        }
        requestRegisterTuyaCode()
    }

    // Called by both Next and resend. The page switch and countdown happen only in onSuccess, so a
    // failed request leaves the user on the page they were on.
    private fun requestRegisterTuyaCode() {
        showLoading()
        TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode(countryCode, inputEmail, object : IResultCallback {
            override fun onSuccess() {
                processCountDown()
                dismissLoading()
            }

            override fun onError(code: String?, error: String?) {
                dismissLoading()
                println("错误码 = $error")
                //如果已存在账户，弹出账户已存在的提示
                if (error == "账户已存在" || error == "Account Already Exsits") {
                    showTuyaAccountExistDialog()
                } else {
                    if (error != null) {
                        showTuyaOtherErrorMsg(error)
                    }
                }
            }
        })
    }

    fun clickCheckTermsAndConditions(v: View) {
        startActivity(Intent(this, PrivacyActivity::class.java))
    }

    // Called from database subscription callbacks, so the dialog is built inside runOnUiThread
    // whatever thread the caller is on. The dialog cannot be cancelled; OK opens
    // NetworkSettingActivity and finishes this screen.
    private fun showCreateAccountDialog() {
        runOnUiThread {
            ConfirmDialog(this).apply {
                show()
                setConfirmTitle(getString(R.string.dialog_title_create_account_success))
                setOk(R.string.button_ok)
                setCancelEnabled(false)
                setOkListener {
                    startActivity(Intent(this@RegisterActivity, NetworkSettingActivity::class.java))
                    finish()
                }
            }
        }
    }

    // Cancel is disabled and no OK listener is attached here, so the try-again button is the only
    // action offered.
    private fun showWithTryAgainDialog(value: String) {
        ConfirmDialog(this).apply {
            show()
            setConfirmTitle(value)
            setOk(R.string.dialog_action_try_again)
            setCancelEnabled(false)
        }
    }

    // Shows an SDK error message as the dialog title, with no custom button text or listener.
    fun showTuyaOtherErrorMsg(value: String) {
        ConfirmDialog(this).apply {
            show()
            setConfirmTitle(value)
            setCancelEnabled(false)
        }
    }

    // Cancels the running countdown, if one was started, and stops the country-code utility.
    override fun onDestroy() {
        super.onDestroy()
        timer60s?.cancelTimerInterval()
        countryCodeUtils.onStop()
    }

    // Shows page 2 with the email the code went to, hides the resend link and shows the progress
    // bar. Each tick writes the timer's current value, cut to Int, into the bar. On finish the bar
    // is hidden and the resend link appears; tapping it calls requestRegisterTuyaCode again.
    private fun processCountDown() {
        tv_create_account_current_email.text = inputEmail
        isConfigPage = true
        create_account_2.visibility = View.VISIBLE
        create_account_1.visibility = View.GONE
        create_account_3.visibility = View.GONE
        tv_create_account_resend_code.visibility = View.GONE
        pb_create_account.visibility = View.VISIBLE
        timer60s = CountDownTimer60s()
        timer60s?.startTimerInterval(object : CountDownTimer60s.TimerListener {
            override fun onTick(current: Long) {
                pb_create_account.progress = current.toInt()
            }


            override fun onFinish() {
                tv_create_account_resend_code.visibility = View.VISIBLE
                pb_create_account.visibility = View.GONE

            }

        })

    }

    // In this up/down dialog, the button set through setCancel carries the login text, and its
    // listener finishes this screen. The OK button carries the cancel text and gets no listener
    // here.
    private fun showTuyaAccountExistDialog() {
        ConfirmDialogUpDown(this).apply {
            show()
            setConfirmTitle(R.string.dialog_title_account_exist)
            setCancel(R.string.dialog_up_account_login)
            setOk(R.string.dialog_action_cancel)
            setCancelListener { finish() }
        }
    }

    // Opens the picker anchored to rl_country. The chosen entry updates the label and countryCode
    // as in initCountryCodeValue; a code that was already sent is not requested again.
    private fun clickPickCountry() {
        CountryPickDialog(this, rl_country) {
            if (LUtils.isZh(this)) {
                tv_country_name.text = it.zh
            } else {
                tv_country_name.text = it.en
            }
            this.countryCode = it.code
        }
    }

    fun clickCreateAccountResendCode(v: View) {
        requestRegisterTuyaCode()
    }

    // Stores the email under the "username" and "lastLoginUserName" keys, then reads the last user
    // id through RxGenericHelper.subIoObMain. In that callback it builds a logged-in UserEntity,
    // inserts it on the io scheduler and makes the inserted row App's currentUser. The success
    // dialog is requested right after the insert is started, so it can appear before currentUser
    // is set.
    private fun createLocalUser(email: String, pwd: String) {
        SpUtils.put(applicationContext, "username", email)
        SpUtils.put(applicationContext, "lastLoginUserName", email)
        val d = UserRepository.getInstance()
            .lastId
            .compose(RxGenericHelper.subIoObMain())
            .subscribe { t: Int? ->
                val user = UserEntity()
                user.name = email
                user.password = pwd
                user.email = email
                user.isLogin = true
                if (user.uid == 1) {
                    // lastId must emit a non-null value here; the !! throws on null.
                    user.uid = t!!
                } else {
                    user.uid = t!! + 1
                }
                val rd = UserRepository.getInstance()
                    .insert(user)
                    .subscribeOn(Schedulers.io())
                    .subscribe { user -> App.get().currentUser = user }
                addDispose(rd)

                showCreateAccountDialog()
            }
        addDispose(d)
    }

    // Follows the same steps as createLocalUser, but the inserted user is not read back. It also
    // builds a place with the same uid, marked as the current network, named
    // GlobalBean.MESH_DEFAULT and given a new passphrase.
    fun saveDB(email: String, pwd: String) {
        SpUtils.put(applicationContext, "username", email)
        SpUtils.put(applicationContext, "lastLoginUserName", email)
        val d = UserRepository.getInstance()
            .lastId
            .compose(
                RxGenericHelper.subIoObMain()
            )
            .subscribe { t: Int? ->
                val user = UserEntity()
                user.name = email
                user.password = pwd
                user.email = email
                user.isLogin = true
                if (user.uid == 1) {
                    user.uid = t!!
                } else {
                    user.uid = t!! + 1
                }
                UserRepository.getInstance().insert(user)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                //保存网络（默认网络）
                val place = PlaceEntity()
                if (user.uid == 1) {
                    place.uid = t!!
                } else {
                    place.uid = t!! + 1
                }
                place.isCurrentNetwork = true
                place.name = GlobalBean.MESH_DEFAULT
                place.passphrase = PlacePassphraseUtils.create()
                // createOrUpdateSync blocks on whatever thread delivers this callback, and its
                // result becomes App's currentPlace before the success dialog is requested.
                val entity = PlaceRepository.getInstance().createOrUpdateSync(place)
                App.get().currentPlace = entity

                showCreateAccountDialog()
            }
        addDispose(d)
    }

    private fun initPrivacyDialog() {
        if (BuildConfig.isTencentVersion) {
            //检测用户是否同意了隐私政策
            val versionCode = LUtils.getAppVersionCode(this)
            val agreePrivacyVersionCode: Long =
                SpUtils.getLong(this, "sp_version_code", 0)
            val agreePrivacy = SpUtils.getBoolean(this, "sp_privacy", false)
            if (agreePrivacy && agreePrivacyVersionCode == versionCode
            ) {
                // 用户同意了隐私政策
            } else {
                //弹窗提示用户 展示隐私政策需要的模块
                val dialog = PrivacyDialog(this)
                val tvMessage: TextView =
                    dialog.findViewById(R.id.tv_privacy_tips)
                val btnCancel: TextView = dialog.findViewById(R.id.btn_exit)
                val btnOk: TextView = dialog.findViewById(R.id.btn_enter)
                dialog.show()
                dialog.apply {
                    val display = windowManager.defaultDisplay
                    var win = dialog.getWindow()
                    var layoutParams = win!!.attributes
                    layoutParams.width = (display.width * 0.8).toInt()
                    win.attributes = layoutParams
                }

                val message = resources.getString(R.string.privacy_tips)
                val key1 = resources.getString(R.string.privacy_tips_key1)
                val key2 = resources.getString(R.string.privacy_tips_key2)
                val message_start_key1 = message.indexOf(key1)
                val message_start_key2 = message.indexOf(key2)

                val spannableStringBuilder = SpannableString(message)
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.colorBlue)),
                    message_start_key1,
                    message_start_key1 + key1.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.colorBlue)),
                    message_start_key2,
                    message_start_key2 + key2.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    AbsoluteSizeSpan(18, true),
                    message_start_key1,
                    message_start_key1 + key1.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    AbsoluteSizeSpan(18, true),
                    message_start_key2,
                    message_start_key2 + key2.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                spannableStringBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        val intent = Intent(
                            this@RegisterActivity,
                            PrivacyActivity::class.java
                        )
                        startActivity(intent)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false // 去除超链接的下划线
                    }
                }, message_start_key1, message_start_key1 + key1.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                spannableStringBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        val intent = Intent(
                            this@RegisterActivity,
                            PrivacyActivity::class.java
                        )
                        startActivity(intent)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false // 去除超链接的下划线
                    }
                }, message_start_key2, message_start_key2 + key2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                tvMessage.setHighlightColor(Color.TRANSPARENT)
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance())
                tvMessage.setText(spannableStringBuilder)

                btnCancel.setOnClickListener {
                    dialog.dismiss()
                    SpUtils.put(this, "sp_version_code", versionCode)
                    SpUtils.put(this, "sp_privacy", false)
                    finish()
                }
                btnOk.setOnClickListener {
                    dialog.dismiss()
                    SpUtils.put(this, "sp_version_code", versionCode)
                    SpUtils.put(this, "sp_privacy", true)
                    android.widget.Toast.makeText(this, getString(R.string.confirmed), android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    // Sets the title and shows the back arrow, and underlines the terms link through its paint
    // flags. The arrow steps back to page 1 while isConfigPage is set and finishes the screen
    // otherwise.
    fun initView() {
        initImmersionBar()
        mainTitleTv.setText(R.string.register_title)
        leftIv.visibility = View.VISIBLE
        tv_create_account_privacy.paint.flags = Paint.UNDERLINE_TEXT_FLAG

        leftIv.setOnClickListener{
            if (isConfigPage) {
                isConfigPage = false
                create_account_1.visibility = View.VISIBLE
                create_account_2.visibility = View.GONE
                create_account_3.visibility = View.GONE
            } else {
                finish()
            }
        }

    }



    // The hardware back key finishes the screen from any page, unlike the toolbar arrow. Returning
    // false reports every key, back included, as not handled here.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return false
    }

    // Saves the username both to the default SharedPreferences (commit writes synchronously) and
    // through SpUtils, then reads the last user id. It builds a logged-in user whose password and
    // email prefer this activity's pwd and email fields and fall back to the entity's values.
    fun lunchHome(userEntity: UserEntity) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = preferences.edit()
        editor.putString("username", userEntity.name)
        editor.commit()
        SpUtils.put(applicationContext, "lastLoginUserName", userEntity.name)
        //登陆成功后获取当前最大的uid
        val d = UserRepository.getInstance()
            .lastId
            .compose(
                RxGenericHelper.subIoObMain()
            )
            .subscribe { t: Int? ->
                //更新本地数据库 将登陆过的用户信息保存到本地
                val user = UserEntity()
                user.name = userEntity.name
                user.password = pwd ?: userEntity.password
                user.email = email ?: userEntity.email
                user.isLogin = true
                if (user.uid == 1) {
                    user.uid = t!!
                } else {
                    user.uid = t!! + 1
                }
                //跳转到网络设置界面
                val i = Intent(this, NetworkSettingActivity::class.java)
                val mBundle = Bundle()
                mBundle.putSerializable("user", user)
                i.putExtras(mBundle)
                startActivity(i)
                if (user.uid == 1) {
                    user.uid = t!!
                } else {
                    user.uid = t!! + 1
                }
                // The insert runs on the io scheduler and nothing waits for it, so the place
                // creation and the LoginActivity start below do not depend on it finishing.
                UserRepository.getInstance().insert(user)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                //保存网络（默认网络）
                val place = PlaceEntity()
                if (user.uid == 1) {
                    place.uid = t!!
                } else {
                    place.uid = t!! + 1
                }
                place.isCurrentNetwork = true
                // Unlike saveDB, the place gets no name here; it is only marked as the current
                // network and given a fresh passphrase before becoming App's currentPlace.
                place.passphrase = PlacePassphraseUtils.create()
                val entity = PlaceRepository.getInstance().createOrUpdateSync(place)
                App.get().currentPlace = entity

                // Two activities are started in this callback, NetworkSettingActivity above and
                // then LoginActivity, before this screen finishes.
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        addDispose(d)
    }
}
