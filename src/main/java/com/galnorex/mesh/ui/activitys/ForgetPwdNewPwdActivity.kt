/*
 * Completes a forgotten-password flow by taking the new password twice and saving it. save checks
 * that both fields are filled and equal. If the intent carries a non-empty "code", it calls
 * NortazoUserManager.resetPassword and writes the local user row only on
 * NORTAZO_CHANGEPASSWORD_SUCCESS; otherwise it writes the local row directly. Both paths end by
 * posting FinishForgetPwd on RxBus and finishing, and the progress dialog is shown only around the
 * remote call.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.user.NortazoUserManager
import au.com.nortazo.www.user.usercallback.UserCallBack
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.PasswordEditText
import com.galnorex.mesh.view.ProgressTipDialog
import io.reactivex.schedulers.Schedulers

class ForgetPwdNewPwdActivity : BaseActivity() {

    var progressTip: ProgressTipDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_password_scroll)
        initImmersionBar()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.activity_title_new_password)

        progressTip = ProgressTipDialog(this@ForgetPwdNewPwdActivity)

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            this@ForgetPwdNewPwdActivity.finish()
        }
    }

    /**
     * Takes a View, as a layout onClick handler must, and forwards it to save.
     */
    fun clickSetNewPassword(v: View) {
        save(v)
    }

    fun save(v: View) {
        val etPwd = findViewById<PasswordEditText>(com.calterex.csrmeshdemo2.R.id.et_new_password_password)
        val etConfirmPwd = findViewById<PasswordEditText>(com.calterex.csrmeshdemo2.R.id.et_new_password_confirm_password)
        val pwd = etPwd.text.toString()
        val confirmPwd = etConfirmPwd.text.toString()
        if (!StringUtils.isEmpty(pwd) && !StringUtils.isEmpty(confirmPwd)) {
            if (pwd != confirmPwd) {
                //两次输入的密码不一样
                ToastUtils.showToast(
                    R.string.two_pwd_diffrent
                )
                return
            }
            // email and countryCode are passed on unchecked; only code decides between the remote
            // reset and the local-only update.
            val code = intent.getStringExtra("code")
            val email = intent.getStringExtra("email")
            val countryCode = intent.getStringExtra("countryCode")
            if (code != null && code.isNotEmpty()) {
                if (progressTip != null) progressTip!!.show()
                val instance = NortazoUserManager.getInstance()
                instance.resetPassword(countryCode, email, code, pwd, object : UserCallBack() {
                    // Runs for success and failure alike, so the dialog is hidden first; on
                    // failure, the returned error text is shown as a toast and the screen stays
                    // open for another try.
                    override fun didChangeUserPassword(errorCode: NortazoCode, error: String) {
                        hideProgressDialog()
                        if (errorCode == NortazoCode.NORTAZO_CHANGEPASSWORD_SUCCESS) {
                            Toast.makeText(
                                this@ForgetPwdNewPwdActivity.applicationContext,
                                getString(R.string.success),
                                Toast.LENGTH_LONG
                            )
                                .show()
                            //成功之后更新本地数据库
                            addDispose(UserRepository.getInstance().getByName(email)
                                .subscribeOn(Schedulers.io())
                                .doOnNext { userEntity: UserEntity? ->
                                    userEntity!!.email = email
                                    // Overwrites the stored password with the new one; getByName
                                    // must emit a non-null row, or the !! above throws.
                                    userEntity.password = pwd
                                    UserRepository.getInstance().createOrUpdate(userEntity).subscribe()
                                }.subscribe { userEntity ->
                                    //完成,关闭所有Activity
                                    RxBus.get().send(RxEvents.FinishForgetPwd())
                                    // Runs once for each row emitted by getByName, after doOnNext
                                    // has updated that row.
                                    finish()
                                })
                        } else Toast.makeText(
                            this@ForgetPwdNewPwdActivity.applicationContext,
                            error,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
                // Returning here keeps the local-only branch below from also running, so that
                // branch is reached only when code is null or empty.
                return
            }
            //更新本地数据库
            addDispose(UserRepository.getInstance().getByName(email)
                .subscribeOn(Schedulers.io())
                .doOnNext { userEntity: UserEntity? ->
                    userEntity!!.email = email
                    userEntity.password = pwd
                    // Same local update as the success path, done without a server call or the
                    // progress dialog.
                    UserRepository.getInstance().createOrUpdate(userEntity).subscribe()
                }.subscribe { userEntity ->
                    //完成,关闭所有Activity
                    RxBus.get().send(RxEvents.FinishForgetPwd())
                    finish()
                })
        } else ToastUtils.showToast(
            R.string.password_can_not_be_empty
        )
    }

    //隐藏加载进度条
    fun hideProgressDialog() {
        // Guarded so that calling it with no dialog, or with one already closed, does nothing.
        if (progressTip != null && progressTip!!.isShowing) {
            progressTip!!.dismiss()
        }
    }


}
