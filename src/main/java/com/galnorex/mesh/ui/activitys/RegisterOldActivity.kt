/*
 * Runs a registration screen. initView sets input filters and loads the recovery questions, and
 * initEvent wires the question popup, sign-up and "already have" taps. signUp copies every field
 * into properties and validates them in order, stopping at the first failure with a toast. It then
 * looks the name up in UserRepository, and userResult either reports a taken name or fetches the
 * last id. It builds a UserEntity with that id plus one and opens NetworkSettingActivity with it.
 * Every subscription goes through addDispose, and a RegisterSuccess event finishes this screen.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.LoginFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.ui.adapter.PopRecoveryQuestionAdapter
import com.galnorex.mesh.ui.adapter.SimpleItemAdapter
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper

class RegisterOldActivity : BaseActivity() {
    /**
     * Filled in initView from R.array.recovery_question. The popup adapter gets a copy of this
     * array, so a clicked position indexes back into it.
     */
    lateinit var questionDatas: Array<String>;
    /**
     * These six fields are written in signUp and read later in the asynchronous userResult
     * callback, so they hold the values from the most recent tap.
     */
    var  question:String?= null
    var  answer:String?= null
    var  userName:String?= null
    var  pwd:String?= null
    var  confirmPwd:String?= null
    var  email:String?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_scroll_old)
        initView()
        initEvent()

        // Registration completing elsewhere posts RegisterSuccess; this screen then closes.
        val  disposable=RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe({
            finish()
        }
        )
        addDispose(disposable)
    }
    fun initView(){
        initImmersionBar()
        // With ?., keyboard handling is only enabled when mImmersionBar exists.
        mImmersionBar?.keyboardEnable(true)?.init()
        questionDatas=resources.getStringArray(R.array.recovery_question)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.register_title)
        // Usernames are limited to the characters the Gmail-style username filter accepts and
        // capped at 20 characters. Both password fields get the matching password filter and the
        // same cap.
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.userEt).setFilters( arrayOf<InputFilter>(LoginFilter.UsernameFilterGMail(),InputFilter.LengthFilter(20)));
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.pwdEt).setFilters( arrayOf<InputFilter>(LoginFilter.PasswordFilterGMail(),InputFilter.LengthFilter(20)));
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.confirmPwdEt).setFilters( arrayOf<InputFilter>(LoginFilter.PasswordFilterGMail(),InputFilter.LengthFilter(20)));

    }

   fun initEvent(){
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.recoveryQuestionPop).setOnClickListener { v -> showPop(v) }
       // The lambda's own v is ignored; signInTv is looked up again and passed in.
       findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.signInTv).setOnClickListener { v ->  signUp(findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.signInTv)) }
       findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.alreadyTv).setOnClickListener { v -> alreadHave(findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.alreadyTv)) }
   }
    /**
     * Checks run in this order: name, password, confirmation, match, email, answer. For example,
     * "abc12" fails the six-character minimum, and "abc123" with "abc124" passes both length
     * checks but fails the match. The question itself is not checked.
     */
    fun signUp(v:View){
        userName=findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.userEt).text.toString()
        pwd=findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.pwdEt).text.toString()
        confirmPwd=findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.confirmPwdEt).text.toString()
        email=findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.emailEt).text.toString()
        question=findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.recoveryQuestionPop).text.toString()
        answer=findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.answerEt).text.toString()
        if(StringUtils.isEmpty(userName)){
            ToastUtils.showToast(R.string.user_name_empty)
            return
        }
        // The !! cannot fail here because the value came from toString().
        if(StringUtils.isEmpty(pwd)||pwd!!.length<6){
            ToastUtils.showToast(R.string.pwd_less_min_length)
            return
        }
        if(StringUtils.isEmpty(confirmPwd)||confirmPwd!!.length<6){
            ToastUtils.showToast(R.string.confirmPwd_less_min_length)
            return
        }
        // != compares string contents in Kotlin, not references.
        if(pwd != confirmPwd){
            ToastUtils.showToast(R.string.two_pwd_diffrent)
            return
        }


        if(StringUtils.isEmpty(email)){
            ToastUtils.showToast(R.string.email_empty)
            return
        }

        if(StringUtils.isEmpty(answer)){
            ToastUtils.showToast(R.string.answer_empty)
            return
        }
        // The lookup's emission is routed to userResult; the disposable is kept so it is cleared
        // with the activity.
        val  disposable=UserRepository.getInstance().getByName(userName).compose(RxGenericHelper.subIoObMain()).subscribe(this::userResult)
        addDispose(disposable);

    }
    fun alreadHave(v:View){
        finish()
    }


    /**
     * Builds a full-width, content-height, focusable popup anchored below the tapped view. Its
     * list shows the recovery questions.
     */
    fun showPop(view: View){
        val contentView =
            LayoutInflater.from(this@RegisterOldActivity).inflate(R.layout.pop_recover_question, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isTouchable = true
        popupWindow.setTouchInterceptor { p0, p1 -> //不需要拦截事件，因为希望只要在popup window之外都能dismiss
            false
        }
        popupWindow.setBackgroundDrawable(resources.getDrawable(android.R.color.transparent))
        //显示PopupWindow
        popupWindow.showAsDropDown(view)
        val subsetRecyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)


        subsetRecyclerView.setLayoutManager(LinearLayoutManager(this@RegisterOldActivity))
        //子项目列表 适配器
        val  adapter= PopRecoveryQuestionAdapter(questionDatas.toMutableList())
        subsetRecyclerView.setAdapter(adapter)

        // The clicked position selects from questionDatas, the same order the adapter shows, to
        // fill the question field before the popup closes.
        adapter.listener = SimpleItemAdapter.SimpleItemListener { view, position ->
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.recoveryQuestionPop).setText(questionDatas[position])
            popupWindow.dismiss()
        }

        val divider =
            DividerItemDecoration(this@RegisterOldActivity, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(
            this@RegisterOldActivity,
            R.drawable.divider_pop_recovery_question
        )
        // The custom divider drawable is only applied when the resource resolves; otherwise the
        // decoration keeps its default.
        if (drawable != null) {
            divider.setDrawable(drawable)
        }
        subsetRecyclerView.addItemDecoration(divider)

    }
    /**
     * Only an exact name match stops registration with the "already exists" toast. Otherwise a new
     * user is built.
     */
    fun userResult(resultList: UserEntity){
            if(resultList.getName() == userName){
                ToastUtils.showToast(R.string.user_already_exist)
                return
            }

                  // The new uid is the repository's last id plus one; a last id of 7 gives uid 8.
                  // The entity is marked as logged in.
                  val   disposable= UserRepository.getInstance().getLastId().compose(RxGenericHelper.subIoObMain()).subscribe{ integer ->
                        var  entity=UserEntity()
                        entity.setName(userName)
                        entity.setPassword(pwd)
                        entity.setEmail(email)
                        entity.setQuestion(question)
                        entity.setAnswer(answer)
                        entity.setLogin(true)
                        entity.setUid(integer.toInt()+1)
                        // The unsaved entity travels as a Serializable extra under "user". This
                        // screen stays open until RegisterSuccess arrives.
                        val  intent=Intent(this,NetworkSettingActivity::class.java)
                        val  bundle=Bundle()
                        bundle.putSerializable("user",entity)
                        intent.putExtras(bundle)
                        startActivity(intent)

                    }
            addDispose(disposable)
    }



}
