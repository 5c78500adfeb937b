/*
 * A fragment, not an activity, that shows the new-schedule screen for one ScheduleTotalBean.
 * newInstance stores an AddToSelectTypeContent as its argument, and onCreate unpacks the bean from
 * it. After the view exists, init wires the time row: tapping it hides the keyboard and pushes
 * AllModuleTypeSummaryFragment with a new AddToSelectTypeContent carrying the same bean and the
 * schedule flag. onClick pops this fragment for leftIv, and conditionPage starts SensorActivity.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.ScreenUtils

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat

/**
 * Argument key shared by newInstance, which writes it, and onCreate, which reads it.
 */
private const val ARG_PARAM1 = "param1"

class ConditionActivity : BaseImmersionFragment(), View.OnClickListener {
    /**
     * Stays null when the fragment was created without arguments.
     */
    var scheduleTotalBean: ScheduleTotalBean? = null

    val formatStr = "HH:mm"
    /**
     * Formats times as 24-hour hours and minutes, for example 14:05, using the default locale.
     */
    val sdf = SimpleDateFormat(formatStr)
    /**
     * Nothing here assigns this, which is why onDestroy checks isInitialized before disposing.
     */
    lateinit var subscribeAddTo: Disposable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast requires the argument to be an AddToSelectTypeContent, as newInstance
            // stores; any other Serializable under this key throws ClassCastException.
            scheduleTotalBean = (it.getSerializable(ARG_PARAM1) as RxEvents.AddToSelectTypeContent).scheduleTotalBean

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_condition, container, false).also {
            // The toolbar is handed to the base class's setup before the inflated view is
            // returned.
            initBySubAfterBindView(it.findViewById<View>(R.id.toolbar))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs here because it reads view!!, which is only non-null after onCreateView has
        // returned.
        init()
    }

    fun init() {
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setVisibility(View.VISIBLE)
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setVisibility(View.GONE)
        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.new_schedule)

        view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.timeLayout).setOnClickListener {
            (RxEvents.AddToSelectTypeContent()).apply {
                // This flag string travels with the content to the next fragment together with the
                // current bean.
                presentFlag = "fragment_add_to_select_type_schedule"
                scheduleTotalBean = this@ConditionActivity.scheduleTotalBean
            }.let {
                // addTv is the view used to hide the soft keyboard before the transition starts.
                ScreenUtils.hideKeybroad(activity as Context, view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.addTv))
                // The four animations are enter, exit, pop-enter and pop-exit; the tag names this
                // transaction "schedule select device".
                extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).setTag("schedule select device")
                    .start(AllModuleTypeSummaryFragment.newInstance(it))

            }
        }
    }

    override fun onResume() {
        super.onResume()
    }



    override fun onDestroy() {
        super.onDestroy()
        if (::subscribeAddTo.isInitialized) {
            subscribeAddTo.dispose()
        }
    }

    fun conditionPage(view: View) {
        startActivity(Intent(activity as Context, SensorActivity::class.java))
    }

    override fun onClick(v: View?): Unit {
        // A null v gives a null id and falls into the empty else branch.
        when (v?.getId()) {
            R.id.leftIv -> {
                pop()
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param addToSelectTypeContent Content stored as the fragment argument.
         * @return A new instance of fragment ConditionActivity.
         */
        @JvmStatic
        fun newInstance(addToSelectTypeContent: RxEvents.AddToSelectTypeContent) =
            ConditionActivity().apply {
                // Arguments are saved with the fragment, so onCreate can restore the bean after
                // recreation.
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, addToSelectTypeContent)
                }
            }
    }
}
