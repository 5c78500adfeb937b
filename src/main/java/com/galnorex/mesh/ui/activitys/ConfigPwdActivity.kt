/*
 * Last registration step: it reads the email and password fields and the privacy checkbox,
 * registers the account through NortazoManager, then builds a local UserEntity. Code and email
 * arrive as intent extras, but codeNext replaces the email with the field text. The path runs
 * codeNext, register, the register callback, saveDB and userResult, and finally reads lastId to
 * open NetworkSettingActivity with the new user. A RegisterSuccess event on RxBus finishes this
 * screen, and every subscription is passed to addDispose.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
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
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper

class ConfigPwdActivity : BaseActivity() {

    /**
     * Set only from the intent and never edited here, so a missing code makes codeNext stop with
     * user_code_empty.
     */
    var code: String? = null
    var email: String? = null
    var confirmPwd: String? = null
    var pwd: String? = null
    var isChecked: Boolean? = null
   override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
       setContentView(R.layout.activity_register3)
       initView()
       initEvent()
       val subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java)
           .subscribe {
              finish()
           }
       // Kept through addDispose, like the repository subscriptions below.
       addDispose(subscribeAddTo)
    }
    fun initView() {
        initImmersionBar()
        mImmersionBar?.keyboardEnable(true)?.init()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.register_title)
        email = intent.getStringExtra("email")
        code = intent.getStringExtra("code")
     }

    fun codeNext(v: View) {
        // The field text replaces the email from the intent, so the field value is the one
        // registered and stored.
        email = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.emailEt).getText().toString()
        if (StringUtils.isEmpty(email)) {
            ToastUtils.showToast(R.string.user_email_empty)
            return
        }
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showToast(R.string.user_code_empty)
            return
        }
        register()
    }

    fun register() {
        pwd = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.pwdEt).getText().toString()
        confirmPwd = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.pwdrptEt).getText().toString()
        // The elvis is evaluated before the comparison, so a null password counts as length 0;
        // "abc12", with 5 characters, is rejected.
        if (StringUtils.isEmpty(pwd) || (pwd?.length ?: 0 < 6)) {
            ToastUtils.showToast(R.string.pwd_less_min_length)
            return
        }
        if (StringUtils.isEmpty(confirmPwd) || (confirmPwd?.length ?: 0 < 6)) {
            ToastUtils.showToast(R.string.confirmPwd_less_min_length)
            return
        }
        // Structural string comparison; the passwords must match exactly, case included.
        if (pwd != confirmPwd) {
            ToastUtils.showToast(R.string.two_pwd_diffrent)
            return
        }
        // The checkbox is read directly at submit time; the isChecked field plays no part.
        if (findViewById<CheckBox>(com.calterex.csrmeshdemo2.R.id.privacyCb).isChecked == false) {
            ToastUtils.showToast(R.string.agreed)
            return
        }
        NortazoManager.getInstance(applicationContext).userRegister(
            "86",
            email,
            pwd,
            code,
            object : UserCallBack() {
                override fun didRegisterUser(errorCode: NortazoCode, error: String) {
                    // Only NORTAZO_REGISTER_SUCCESS goes on to the local database; any other code
                    // shows the server's error text as a long toast.
                    if (errorCode == NortazoCode.NORTAZO_REGISTER_SUCCESS) {
                        saveDB()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            error,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
    }

    fun saveDB() {
        // The lookup by name runs on an IO thread and userResult receives the result on the main
        // thread.
        val subscribe =
            UserRepository.getInstance().getByName(email).compose(RxGenericHelper.subIoObMain())
                .subscribe(this::userResult)
        addDispose(subscribe)
    }

    fun alreadHave(v: View) {
         finish()
     }

    fun userResult(resultList: UserEntity) {
        // A stored user whose name equals the email ends the flow here, even though the server
        // registration has already succeeded.
        if (resultList.name == email) {
            ToastUtils.showToast(R.string.user_already_exist)
            return
        }
        // The new uid is the last stored id plus one; for example, a lastId of 4 gives uid 5.
        val subscribe = UserRepository.getInstance().lastId.compose(RxGenericHelper.subIoObMain())
            .subscribe { integer ->
                val entity = UserEntity()
                // Name and email both hold the entered email, and the entity starts logged in.
                entity.name = email
                entity.password = pwd
                entity.email = email
                entity.isLogin = true
                entity.uid = integer + 1
                // The entity is not inserted here; it travels to NetworkSettingActivity as the
                // Serializable "user" extra.
                val intent = Intent(this, NetworkSettingActivity::class.java)
                var bundle = Bundle()
                bundle.putSerializable("user", entity)
                intent.putExtras(bundle)
                startActivity(intent)
             }
        addDispose(subscribe)

    }

    fun initEvent() {
    }


    fun showPop(view: View) {
    }

}
