/*
 * Lets the user add a member to a home, or edit or remove an existing member, based on extras read
 * from the launching intent. onCreate reads the extras, wires the click listeners, fills the
 * fields when editing and starts a country-code lookup whose callback stores countryCode. In add
 * mode, dialogs fill the name, account and role text views, and the cancel/save bar appears once
 * all three are non-empty. Save then resolves a home id, querying the home list when none was
 * passed, and builds a MemberWrapperBean for addMember. In edit mode, each confirmed name or role
 * dialog sends updateMember at once, and the remove button calls removeMember after a
 * confirmation; the displayed texts and selectRole are the state these requests are built from.
 */
package com.galnorex.mesh.ui.activitys.network

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.SimpleItemBean
import com.galnorex.mesh.utils.CountryCodeUtils
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.dialogs.WheelItemPickDialog
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.MemberBean
import com.tuya.smart.home.sdk.bean.MemberWrapperBean
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaDataCallback
import kotlinx.android.synthetic.main.activity_tuya_add_member.*

/**
 * Add member and update member activity
 */
class AddMemberActivity : BaseActivity() {

    // Member and home details from the intent. extHomeName and extHomePin are joined as "name+pin"
    // to find the home by name when no home id was passed.
    private var extAccount: String? = null
    private var extNickname: String? = null
    private var extHomeName: String? = null
    private var extHomePin: String? = null

    // extRole is the member's current role: 2 is shown as owner, 1 as administrator, and any other
    // value as guest. selectRole is the choice processStartAdd sends; edit-mode updates derive the
    // role from the displayed label instead.
    private var extRole: Int = 0
    // extCanModifyOwner only affects showRolePickDialog's option list. The remove button is made
    // visible only when extIsClickSelf is false.
    private var extCanModifyOwner: Boolean = false
    private var selectRole: Int = 0
    private var extIsClickSelf: Boolean = false


    /**
     * true: edit an existing member
     * false: add a new member
     */
    private var isEditMode: Boolean = false
    /**
     * the id of the home that the member is added to
     */
    private var extraHomeId: Long = 0

    // Target of updates and removal; it is 0 when the extra is missing.
    private var extraMemberId: Long = 0

    // Backing list for adapter; showInputDialog writes the entered text into the item at the
    // clicked position.
    var datas: java.util.ArrayList<SimpleItemBean> = arrayListOf()

    // Assigned in initCountryCodeValue during onCreate, and onStop relies on that. countryCode
    // stays empty until the lookup callback fires and is sent as-is in either case.
    private lateinit var countryCodeUtils: CountryCodeUtils
    private var countryCode = ""

    // initGetExtra must run first, because initEditMode reads isEditMode and the ext values.
    // initListener must run before initEditMode, which turns off clickability for owners. The
    // add_member title set here is replaced in edit mode.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_tuya_add_member)

        initImmersionBar()

        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        leftIv.visibility = View.VISIBLE
        mainTitleTv.setText(R.string.add_member)
        mainTitleTv.isAllCaps = true
        initGetExtra()
        initListener()
        initEditMode(isEditMode)
        initCountryCodeValue()
    }


    // Forwards the stop to countryCodeUtils, which onCreate always creates.
    override fun onStop() {
        super.onStop()
        countryCodeUtils.onStop()
    }

    // Binds each row's title and content by reading datas at the bound position, not from the data
    // argument. Tapping a row opens showInputDialog for that position.
    val adapter = object : DefaultAdapter<SimpleItemBean>(datas) {

        override fun getHolder(v: View?, viewType: Int): BaseHolder<SimpleItemBean> {
            return object : BaseHolder<SimpleItemBean>(v) {
                override fun setData(data: SimpleItemBean, position: Int) {
                    val titleTv: TextView? = v?.findViewById<TextView>(R.id.titleTv)
                    val tvContent: TextView? = v?.findViewById<TextView>(R.id.tvItemContent)
                    if (titleTv != null)
                        titleTv.text = datas.get(position).title
                    if (tvContent != null)
                        tvContent.text = datas.get(position).content
                    // The listener is reattached on every bind, so it always carries the row's
                    // current position.
                    itemView.setOnClickListener {
                        showInputDialog(position)
                    }
                }
            }
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_simple_item_white
        }

    }

    private fun initListener() {
        nameRoot.setOnClickListener {
            showNameDialog(true)
        }
        accountRoot.setOnClickListener {
            showNameDialog(false)
        }
        saveTv.setOnClickListener {
            save()
        }
        leftIv.setOnClickListener {
            this@AddMemberActivity.finish()
        }

        // These two views only swap their selected and unselected backgrounds; they never change
        // selectRole. The role actually sent comes from the memberStatusRoot pickers.
        roleVisitorTv.setOnClickListener {
            roleVisitorTv.setBackgroundResource(R.drawable.shape_add_member_sel)
            roleAdminTv.setBackgroundResource(R.drawable.shape_add_member_unsel)
        }
        roleAdminTv.setOnClickListener {
            roleVisitorTv.setBackgroundResource(R.drawable.shape_add_member_unsel)
            roleAdminTv.setBackgroundResource(R.drawable.shape_add_member_sel)
        }
        memberStatusRoot.setOnClickListener { showRolePickEntry() }
    }

    // Add-mode picker: index 0 sets selectRole 0 (guest), and index 1 sets selectRole 1
    // (administrator). The chosen label goes to tvMemberStatus, then the bottom bar is rechecked.
    // Owner is not offered here.
    private fun showRolePickDialogViaAddNewOne() {
        val datas = ArrayList<String>()
        datas.add(getString(R.string.tv_member_type_guest))
        datas.add(getString(R.string.tv_member_type_administrator))

        val dialog = WheelItemPickDialog()
        dialog.show(this)
        dialog.setSelectListener { pos ->
            when (pos) {
                0 -> {
                    selectRole = 0
                    tvMemberStatus.text = datas[0]
                }
                1 -> {
                    selectRole = 1
                    tvMemberStatus.text = datas[1]
                }
                else -> {
                }
            }

            checkIsShowBottomBtnS()
        }
        dialog.setData(datas)
    }

    // Used when the edited member has extRole 1. The only entry is owner: picking it sets
    // selectRole 2 and the owner label, and the update reads the role back from that label.
    private fun showRolePickDialogExtAdminRole() {
        val datas = ArrayList<String>()
        datas.add(getString(R.string.tv_member_type_owner))

        val dialog = WheelItemPickDialog()
        dialog.show(this)
        dialog.setSelectListener { pos ->
            when (pos) {
                0 -> {
                    selectRole = 2
                    tvMemberStatus.text = datas[0]
                }
                else -> {
                }
            }
            // Runs for any position, so even an unmatched index resends the current name, account
            // and role.
            clickUpdateMember()
        }
        dialog.setData(datas)
    }

    // Used for extRole 0. The single guest entry keeps role 0, and the selection resends the
    // member with the current fields.
    private fun showRolePickDialogExtMemberRole() {
        val datas = java.util.ArrayList<String>()
        datas.add(this.getString(R.string.tv_member_type_guest))

        val dialog = WheelItemPickDialog()
        dialog.show(this)
        dialog.setSelectListener { pos: Int ->
            when (pos) {
                0 -> {
                    selectRole = 0
                    tvMemberStatus.text = datas[0]
                }
                else -> {
                }
            }
            clickUpdateMember()
        }
        dialog.setData(datas)
    }



    // In edit mode, extRole 1 or 0 opens the matching single-entry picker, and any other value
    // (for example 2, owner) opens nothing. Add mode always uses the guest/administrator picker.
    private fun showRolePickEntry() {
        if (isEditMode) {
            if (extRole == 1)
                showRolePickDialogExtAdminRole()
            else if (extRole == 0)
                showRolePickDialogExtMemberRole()
        } else
            showRolePickDialogViaAddNewOne()
    }


    // Guest is always listed. Administrator is listed only when extRole is 2 or 1. Owner is listed
    // when not editing, or when extCanModifyOwner is true and extRole is not 0, because && binds
    // tighter than ||. The wheel index is written straight to selectRole.
    private fun showRolePickDialog() {
        val datas = ArrayList<String>()
        datas.add(getString(R.string.tv_member_type_guest))
        if (extRole == 2 || extRole == 1)
            datas.add(getString(R.string.tv_member_type_administrator))
        if (!isEditMode || extCanModifyOwner && extRole != 0)
            datas.add(getString(R.string.tv_member_type_owner))
        val dialog = WheelItemPickDialog()
        dialog.show(this)
        dialog.setSelectListener { pos ->
            when (pos) {
                0 -> {
                    selectRole = 0
                    tvMemberStatus.text = datas[0]
                }
                1 -> {
                    selectRole = 1
                    tvMemberStatus.text = datas[1]
                }
                2 -> {
                    selectRole = 2
                    tvMemberStatus.text = datas[2]
                }
                else -> {
                }
            }
            // Add mode only re-evaluates the bottom bar, while edit mode sends the update
            // immediately.
            if (!isEditMode)
                checkIsShowBottomBtnS()
            else
                clickUpdateMember()


        }
        dialog.setData(datas)
    }


    // Missing extras fall back to false, 0 or null. An extraHomeId of 0 is what makes save look
    // the home up by name.
    private fun initGetExtra() {
        isEditMode = intent.getBooleanExtra("EXTRA_ADD_MEMBER_EDIT", false)
        extraHomeId = intent.getLongExtra("EXTRA_HOME_ID", 0)
        extraMemberId = intent.getLongExtra("EXTRA_ADD_MEMBER_MEMBER_ID", 0)
        extNickname = intent.getStringExtra("EXTRA_ADD_MEMBER_NICKNAME")
        extAccount = intent.getStringExtra("EXTRA_ADD_MEMBER_ACCOUNT")
        extHomeName = intent.getStringExtra("EXTRA_ADD_MEMBER_HOME_NAME")
        extHomePin = intent.getStringExtra("EXTRA_NETWORK_PIN")
        extRole = intent.getIntExtra("EXTRA_ADD_MEMBER_ROLE", 0)
        extCanModifyOwner = intent.getBooleanExtra("EXTRA_ADD_MEMBER_CAN_MODIFY_OWNER", false)
        extIsClickSelf = intent.getBooleanExtra("EXTRA_ADD_MEMBER_IS_CLICK_SELF", false)
    }


    // The parameter is the edit-mode flag, and nothing happens in add mode. For an owner (extRole
    // 2), the account and role rows become read-only: the arrows are hidden and the text margins
    // are zeroed to take their space.
    private fun initEditMode(isHide: Boolean) {
        if (isHide) {

            if (extNickname != null)
                nameContentTv.text = extNickname
            if (accountContentTv != null)
                accountContentTv.text = extAccount

            if (extRole == 2) {
                tvMemberStatus.text = getString(R.string.tv_member_type_owner)
                accountArrowIv.visibility = View.INVISIBLE
                var layoutParams = accountContentTv.getLayoutParams() as RelativeLayout.LayoutParams
                layoutParams.setMargins(0, 0, 0, 0)
                accountContentTv.setLayoutParams(layoutParams)

                ivMemberStatusArrow.visibility = View.INVISIBLE
                layoutParams = tvMemberStatus.getLayoutParams() as RelativeLayout.LayoutParams
                layoutParams.setMargins(0, 0, 0, 0)
                tvMemberStatus.setLayoutParams(layoutParams)

                // This works only because it runs after initListener, since setOnClickListener
                // makes a view clickable again.
                memberStatusRoot.isClickable = false
                accountRoot.isClickable = false
            } else if (extRole == 1) {
                tvMemberStatus.text = getString(R.string.tv_member_type_administrator)
            } else {
                tvMemberStatus.text = getString(R.string.tv_member_type_guest)
            }

            // hide bottom buttons in edit mode
            llBtnSCancelSave.visibility = View.GONE

            // The remove button appears only when extIsClickSelf is false.
            if (!extIsClickSelf)
                btnRemoveMember.visibility = View.VISIBLE

            mainTitleTv.text = getString(R.string.title_edit_member)
        }
    }

    // isname true edits the nickname row, and false edits the account row. The text view is
    // updated before clickUpdateMember, because that method reads its fields from the views. Add
    // mode instead labels OK "next" and rechecks the bottom bar.
    fun showNameDialog(isname: Boolean) {
        val dialog = EditTextDialog(this)
        dialog.show()
        dialog.isAutoHideOkButton(true)
        if (isEditMode)
            dialog.setOkTv(R.string.save)
        else
            dialog.setOkTv(R.string.next)
        if (isname)
            dialog.setNameTv(R.string.dialog_add_member_title_input_nick_name)
        else
            dialog.setNameTv(R.string.dialog_add_member_title_input_account)
        dialog.setOkListener { input ->
            if (isEditMode) {
                run {
                    if (isname)
                        nameContentTv.text = input
                    else
                        accountContentTv.text = input
                    clickUpdateMember()
                }
            } else {
                if (isname)
                    nameContentTv.text = input
                else
                    accountContentTv.text = input
                checkIsShowBottomBtnS()
            }
        }
    }

    // Writes only to tvCountryCode; the countryCode field sent in requests is not changed here.
    private fun showCountryCodeDialog() {
        val dialog = EditTextDialog(this)
        dialog.show()
        dialog.setOkTv(R.string.next)
        dialog.isAutoHideOkButton(true)
        dialog.setNameTv(R.string.dialog_add_member_title_input_country_code)
        dialog.setOkListener { textNumber ->
            tvCountryCode.text = textNumber

        }
    }


    // One toast covers any empty field. Without a home id from the intent, requestHomeList
    // resolves the id asynchronously and then calls processStartAdd; otherwise the add starts
    // directly.
    fun save() {
        val accountName = nameContentTv.text.toString()
        val accountPhone = accountContentTv.text.toString()
        val memberStatus = tvMemberStatus.text.toString()
        if (accountName.isEmpty() || accountPhone.isEmpty() || memberStatus.isEmpty())
            ToastUtils.showToast(R.string.name_can_not_be_empty)
        else {
            if (extraHomeId == 0L)
                requestHomeList()
            else
                processStartAdd()
        }
    }

    // Re-validates because it is also reached from the home-list callback. autoAccept is false
    // here. selectRole values 0, 1 and 2 map one-to-one, and any other value leaves the builder's
    // role unset.
    internal fun processStartAdd() {
        val nickname = nameContentTv.text.toString()
        val account = accountContentTv.text.toString()
        val memberType = tvMemberStatus.text.toString()
        if (nickname.isEmpty() || account.isEmpty() || memberType.isEmpty()) {
            ToastUtils.showToast(R.string.name_can_not_be_empty)
            return
        }
        val builder = MemberWrapperBean.Builder()
        builder.setNickName(nickname)
        builder.setAutoAccept(false)
        builder.setHomeId(extraHomeId)
        builder.setAccount(account)
        if (selectRole == 2)
            builder.setRole(2)
        else if (selectRole == 1)
            builder.setRole(1)
        else if (selectRole == 0)
            builder.setRole(0)
        builder.setCountryCode(countryCode)

        val memberWrapperBean = builder.build()
        requestAddMember(memberWrapperBean)
    }


    // Homes are matched by exact name; for example, name "Kitchen" with pin "1234" matches only a
    // home named "Kitchen+1234". A null extra is appended as "null". When several homes match, the
    // last one wins. If none match, extraHomeId stays 0 and processStartAdd still runs.
    private fun requestHomeList() {
        val builder = StringBuilder()
        builder.append(extHomeName).append("+").append(extHomePin)
        showLoading()
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(object : ITuyaGetHomeListCallback {
            override fun onSuccess(homeBeans: List<HomeBean>?) {
                if (homeBeans != null) {
                    for (bean in homeBeans) {
                        if (bean.name == builder.toString()) {
                            this@AddMemberActivity.extraHomeId = bean.homeId
                        }
                    }
                }
                this@AddMemberActivity.dismissLoading()
                this@AddMemberActivity.processStartAdd()
            }

            // On failure the SDK message is shown and no add is attempted.
            override fun onError(errorCode: String?, error: String?) {
                this@AddMemberActivity.dismissLoading()
                AlertTipDialog.getInstance().show(this@AddMemberActivity, error)
            }
        })
    }

    /**
     * init the mobile location country code value
     */
    private fun initCountryCodeValue() {
        // Stores whatever code the lookup reports; any request made before the callback fires
        // sends an empty country code.
        countryCodeUtils = CountryCodeUtils(this) {
            val value = it.code
            countryCode = value
            Log.e(TAG, "获取的countryCode=" + countryCode)
        }
    }

    // On success, the OK of a non-cancellable confirm dialog finishes the activity. On failure,
    // only the generic add-failure text is shown, not the SDK message.
    private fun requestAddMember(memberWrapperBean: MemberWrapperBean) {
        showLoading()
        TuyaHomeSdk.getMemberInstance().addMember(memberWrapperBean, object : ITuyaDataCallback<MemberBean> {
            override fun onSuccess(result: MemberBean?) {
                this@AddMemberActivity.dismissLoading()
                ToastUtils.showToast(R.string.toast_msg_add_member_success)
                this@AddMemberActivity.showRestartOtherPhoneDialog()
            }

            override fun onError(errorCode: String, errorMessage: String) {
                this@AddMemberActivity.dismissLoading()
                this@AddMemberActivity.showErrorDialog(this@AddMemberActivity.getString(R.string.toast_msg_add_member_fail))
            }
        })
    }


    private fun showRestartOtherPhoneDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(R.string.dialog_content_add_member_success)
        dialog.setCancelEnabled(false)
        dialog.setOkListener {
            this@AddMemberActivity.finish()
        }
    }

    // The role is derived by comparing tvMemberStatus with the localized labels, not from
    // selectRole, so text matching none leaves the role unset. autoAccept is true, unlike the add
    // request. On success the activity stays open.
    private fun clickUpdateMember() {
        val nickname = nameContentTv.text.toString()
        val account = accountContentTv.text.toString()
        val memberType = tvMemberStatus.text.toString()
        if (nickname.isEmpty() || account.isEmpty() || memberType.isEmpty()) {
            ToastUtils.showToast(R.string.name_can_not_be_empty)
            return
        }
        val builder = MemberWrapperBean.Builder()
        builder.setNickName(nickname)
        builder.setAutoAccept(true)
        builder.setHomeId(extraHomeId)
        builder.setAccount(account)
        if (memberType == this@AddMemberActivity.getString(R.string.tv_member_type_owner))
            builder.setRole(2)
        else if (memberType == this@AddMemberActivity.getString(R.string.tv_member_type_administrator))
            builder.setRole(1)
        else if (memberType == this@AddMemberActivity.getString(R.string.tv_member_type_guest))
            builder.setRole(0)
        builder.setMemberId(extraMemberId)
        builder.setCountryCode(countryCode)
        // This second setHomeId, with NortazoManager.homeID, comes after the extraHomeId set above
        // and before build, so updates are sent with the NortazoManager home id.
        builder.setHomeId(NortazoManager.homeID)

        val memberWrapperBean = builder.build()

        showLoading()
        TuyaHomeSdk.getMemberInstance().updateMember(memberWrapperBean, object : IResultCallback {
            override fun onSuccess() {
                this@AddMemberActivity.dismissLoading()
                ToastUtils.showToast(R.string.toast_msg_edit_member_success)
            }

            override fun onError(code: String?, error: String?) {
                this@AddMemberActivity.dismissLoading()
                this@AddMemberActivity.showErrorDialog(this@AddMemberActivity.getString(R.string.toast_msg_update_member_fail) + error)
            }

        })
    }

    // Only positions 0 and 1 get an OK handler; any other position shows a dialog that does
    // nothing on confirm. Each edit refreshes the whole adapter.
    internal fun showInputDialog(position: Int) {
        val dialog = EditTextDialog(this)
        dialog.show()
        dialog.isAutoHideOkButton(true)
        dialog.setOkTv(R.string.next)
        when (position) {
            0 //name
            -> {
                dialog.setTitle(R.string.dialog_add_member_title_input_nick_name)
                dialog.setOkListener { text ->
                    datas[position].content = text
                    adapter.notifyDataSetChanged()
                }
            }
            1 // account
            -> {
                dialog.setTitle(R.string.dialog_add_member_title_input_account)
                dialog.setOkListener { text ->
                    datas[position].content = text
                    adapter.notifyDataSetChanged()
                }
            }
            else -> {
            }
        }
    }


    // The bar shows only when name, account and role text are all non-empty. Edit mode hides it in
    // initEditMode, and its paths call clickUpdateMember instead of this check.
    private fun checkIsShowBottomBtnS() {
        if (nameContentTv.text.toString().length > 0 && accountContentTv.text.toString().length > 0
                && tvMemberStatus.text.toString().length > 0)
            llBtnSCancelSave.visibility = View.VISIBLE
        else
            llBtnSCancelSave.visibility = View.GONE
    }


    // The single View parameter matches the signature that android:onClick handlers use.
    fun clickAddMemberCancel(view: View) {
        finish()
    }


    fun clickRemoveMember(view: View) {
        showRemoveMemberDialog()
    }

    // Nickname and home name fill the format string, and a null value prints as "null". Confirming
    // removes extraMemberId.
    private fun showRemoveMemberDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setOk(R.string.dialog_action_remove)
        val message = String.format(getString(R.string.dialog_title_remove_member), extNickname, extHomeName)
        dialog.setConfirmTitle(message)
        dialog.setOkListener { removeMember(extraMemberId) }
    }

    // Success closes the activity. Failure shows the SDK message in showErrorDialog and logs it.
    private fun removeMember(memberId: Long) {
        showLoading()
        TuyaHomeSdk.getMemberInstance().removeMember(memberId, object : IResultCallback {
            override fun onSuccess() {
                this@AddMemberActivity.dismissLoading()
                this@AddMemberActivity.finish()
            }

            override fun onError(code: String?, error: String?) {
                this@AddMemberActivity.dismissLoading()
                this@AddMemberActivity.showErrorDialog(error!!)
                Log.e(TAG, "删除MESH失败:" + error)
            }

        })
    }

    // A null or empty message falls back to the generic error title. Only the cancel listener is
    // set, and it finishes the activity; the try-again button gets no listener here.
    private fun showErrorDialog(msg: String?) {
        val dialog = ConfirmDialog(this)
        dialog.show()
        if (null == msg || msg.isEmpty()) {
            dialog.setConfirmTitle(R.string.error)
        } else {
            dialog.setConfirmTitle(msg)
        }
        dialog.setOk(R.string.dialog_action_try_again)
        dialog.setCancelListener { this@AddMemberActivity.finish() }
    }

}
