/*
 * Collects a name for a new timer and, if that name is not yet in use, opens the device-type
 * picker with it. Tapping the name row opens an EditTextDialog that only copies the entered text
 * into nameTv. Tapping addTv first rejects an empty name, then fetches all names from
 * MipsRepository on the io scheduler and checks the entered name against them on the main thread.
 * Only a name not found there starts AllModuleTypeSummaryFragment, which gets an
 * RxEvents.AddToSelectTypeContent carrying the name. Each check's subscription is passed to
 * addDispose.
 */
package com.galnorex.mesh.ui.fragments.timer

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.EditTextDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TimerNameFragment : BaseEasyFragment(), View.OnClickListener {

    // Views of the inflated layout
    private val leftIv: ImageView
        get() = requireView().findViewById(com.calterex.csrmeshdemo2.R.id.leftIv)
    private val rightTv: TextView
        get() = requireView().findViewById(com.calterex.csrmeshdemo2.R.id.rightTv)
    private val nameRoot: RelativeLayout
        get() = requireView().findViewById(com.calterex.csrmeshdemo2.R.id.nameRoot)
    private val nameTv: TextView
        get() = requireView().findViewById(com.calterex.csrmeshdemo2.R.id.nameTv)
    private val addTv: TextView
        get() = requireView().findViewById(com.calterex.csrmeshdemo2.R.id.addTv)

    /**
     * Supplies the layout, which includes the toolbar, for the base fragment to inflate.
     */
    override fun getViewWithIdToolbar(): Int = R.layout.fragment_new_timer

    override fun getTitleTvResource(): Int = R.string.new_timer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }

    fun initView() {
        rightTv.visibility = View.GONE
        rightTv.setText(R.string.new_timer)
    }

    fun initEvent() {

        leftIv.setOnClickListener(this)
        rightTv.setOnClickListener(this)

        nameRoot.setOnClickListener {
            val editTextDailog = EditTextDialog(activity).apply {
                show()
                setNameTv(R.string.name_your_timer)
                setOkListener {
                    // The dialog only sets the text; empty and duplicate names are checked when
                    // addTv is tapped. Inside apply, plain nameTv would be the dialog's own title.
                    this@TimerNameFragment.nameTv.text = it
                }
            }
        }
        addTv.setOnClickListener {
            // An empty name is rejected before any repository query is made.
            if (StringUtils.isEmpty(nameTv.text.toString())){
                ToastUtils.showToast(R.string.input_name_please)
                return@setOnClickListener
            }
            // Each tap starts a new query; the result arrives on the main thread, so the views and
            // toast can be touched directly.
            val s = MipsRepository.getAllNames().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Uses contains on the emitted names against the current nameTv text.
                    if (it.contains(nameTv.text.toString())){
                        ToastUtils.showToast(R.string.name_already_exists)
                    }else{
                        // The flag value marks the timer flow for the next screen; it starts with
                        // an empty data list and not in edit mode.
                        val addToSelectTypeContent = RxEvents.AddToSelectTypeContent().apply {
                            presentFlag = "fragment_add_to_select_type_timer"
                            datas = ArrayList()
                            isEditMode = false
                            timerName = nameTv.text.toString()
                        }
                        // Hides the keyboard before the transition so it does not stay open over
                        // the next screen.
                        ScreenUtils.hideKeybroad(activity, addTv)
                        val allModuleTypeSummaryFragment =
                            AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent)
                        extraTransaction()
                            .setCustomAnimations(
                                R.anim.left_in,R.anim.translate_x_0_negative_100,
                                R.anim.right_in,R.anim.left_out
                            )
                            .setTag("timer select device")
                            .start(allModuleTypeSummaryFragment)
                    }
                }
            // The subscription goes to addDispose rather than being dropped.
            addDispose(s)
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Only leftIv has a branch here; clicks on rightTv reach this method but do nothing.
            R.id.leftIv -> pop()
        }
    }

    companion object{
        @JvmStatic
        fun newInstance() = TimerNameFragment()
    }
}
