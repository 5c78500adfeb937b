/*
 * Lets the user name a new schedule and, once the name is non-empty and not already used, moves on
 * to choosing devices. A ScheduleTotalBean arrives through the fragment arguments, and initData
 * shows its name. The edit dialog writes a new name into both the label and the bean. Pressing add
 * checks the label, loads the existing names from MipsRepository on an IO thread, compares them on
 * the main thread, and passes the bean on to AllModuleTypeSummaryFragment when the name is unique.
 */
package com.galnorex.mesh.ui.fragments.schedule

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.calterex.csrmeshdemo2.R
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.EditTextDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

/**
 * Bundle key shared by newInstance, which stores the bean, and onCreate, which reads it back.
 */
private const val ARG_PARAM1 = "param1"

/**
 * A simple [Fragment] subclass.
 * Use the [ScheduleNameFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class ScheduleNameFragment : BaseEasyFragment(), View.OnClickListener {

    var scheduleTotalBean: ScheduleTotalBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The non-null cast expects arguments built by newInstance; a bundle without this key
            // would make the cast fail.
            scheduleTotalBean = it.getSerializable(ARG_PARAM1) as ScheduleTotalBean
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        initData()
    }

    fun initView() {
        // The next button is hidden; its clicks still reach onClick, which only handles leftIv.
        requireView().findViewById<TextView>(R.id.rightTv).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.rightTv).setText(com.galnorex.ble.R.string.next)
    }

    fun initEvent() {
        requireView().findViewById<ImageView>(R.id.leftIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.rightTv).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.nameRoot).setOnClickListener {
            val dialog = EditTextDialog(activity)
            dialog.show()
            dialog.setNameTv(com.galnorex.ble.R.string.name_your_schedule)
            // The bean is updated only when one was passed in; the label changes either way.
            dialog.setOkListener { text ->
                requireView().findViewById<TextView>(R.id.nameTv).setText(text)
                scheduleTotalBean?.let {
                    it.name = text
                }

            }
        }
        requireView().findViewById<TextView>(R.id.addTv).setOnClickListener {
            // The check reads the label text rather than the bean, so a name already shown by
            // initData counts as entered.
            if (StringUtils.isEmpty(
                    requireView().findViewById<TextView>(R.id.nameTv).text.toString()
                )
            ) {
                ToastUtils.showToast(com.galnorex.ble.R.string.input_name_please)
            } else {
                // The name lookup runs on Schedulers.io, and the result is handled on the main
                // thread, where the views can be touched.
                val disposable = MipsRepository.getAllNames().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe {
                        // Exact match of the label text against the returned names; a duplicate
                        // shows a toast and the user stays on this screen.
                        if (it.contains(
                                requireView().findViewById<TextView>(R.id.nameTv).text.toString()
                            )
                        ) {
                            ToastUtils.showToast(com.galnorex.ble.R.string.name_already_exists)
                        } else {
                            val content = RxEvents.AddToSelectTypeContent()
                            // presentFlag value carried to AllModuleTypeSummaryFragment together
                            // with the bean.
                            content.presentFlag = "fragment_add_to_select_type_schedule"
                            content.scheduleTotalBean = scheduleTotalBean
                            ScreenUtils.hideKeybroad(
                                activity,
                                requireView().findViewById<TextView>(R.id.addTv)
                            )
                            // The keyboard is hidden first, then the next fragment slides in under
                            // the tag "schedule select device".
                            extraTransaction()
                                .setCustomAnimations(
                                    com.galnorex.ble.R.anim.left_in,
                                    com.galnorex.ble.R.anim.translate_x_0_negative_100,
                                    com.galnorex.ble.R.anim.right_in,
                                    com.galnorex.ble.R.anim.left_out
                                ).setTag("schedule select device")
                                .start(AllModuleTypeSummaryFragment.newInstance(content))
                        }
                    }
                // The subscription is handed to the base class through addDispose instead of being
                // kept here.
                addDispose(disposable)
            }

        }

    }

    fun initData() {
        if (scheduleTotalBean != null) {
            requireView().findViewById<TextView>(R.id.nameTv).setText(scheduleTotalBean!!.name)
        }
    }

    /**
     * Only the back icon is handled, by popping this fragment; other ids fall through without
     * action.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.galnorex.ble.R.id.leftIv -> pop()
        }
    }


    /**
     * Overrides that give the base class the toolbar title string and the layout to inflate.
     */
    override fun getTitleTvResource(): Int {
        return com.galnorex.ble.R.string.new_schedule
    }

    override fun getViewWithIdToolbar(): Int {
        return com.galnorex.ble.R.layout.fragment_schedule_add
    }

    companion object {
        @JvmStatic
        fun newInstance(scheduleTotalBean: ScheduleTotalBean) =
            ScheduleNameFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, scheduleTotalBean)
                }
            }
    }
}
