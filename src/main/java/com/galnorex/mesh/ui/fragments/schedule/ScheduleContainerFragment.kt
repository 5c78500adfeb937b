/*
 * Hosts the schedule screens as child fragments in one stack. onLazyInitView loads the schedule
 * list as the root screen. RxBus events, subscribed from onCreate onward, push the add, edit,
 * device-picker and time screens onto the same stack through nextFra. childFragmentList records
 * the pushed screens so that hide and show changes can be passed on to them, and
 * SchedulePopToFirstFrag returns the stack to the list. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.galnorex.mesh.ui.fragments.schedule

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseContacinerFragment
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.activitys.ScheduleNewActivity
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.rxfamily.RxBus

import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ScheduleContainerFragment : BaseContacinerFragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Screens pushed by nextFra, oldest first. Entries that are no longer added are pruned at the
     * start of the next push.
     */
    private val childFragmentList = arrayListOf<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        initRxbus()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_schedule_container, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onScheduleInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Attaching to a host that lacks the listener throws, so every activity that shows
            // this fragment must implement it.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance(): ScheduleContainerFragment {
            val fragment = ScheduleContainerFragment()
            return fragment
        }
    }

    interface OnFragmentInteractionListener {
        fun onScheduleInteraction(uri: Uri)
    }

    /**
     * Forwards to every pushed fragment still kept in the list, not only the visible one.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        childFragmentList.forEach {
            it.onHiddenChanged(hidden)
        }
    }

    /**
     * Every handler pushes through nextFra with back stack and animation enabled. The 800 ms
     * throttle in nextFra is shared by all of them, so a second event arriving right after the
     * first is dropped.
     */
    fun initRxbus() {
        val subscribe = RxBus.get().toObservable(
            RxEvents.ScheduleAddFrag::class.java
        )
            .subscribe {
                val tempFra =
                    ScheduleNewActivity.newInstance(it.scheduleTotalBean) as Fragment
                nextFra(tempFra, true, true)
            }
        addDispose(subscribe)
        val subscribe2 =
            RxBus.get().toObservable(RxEvents.ScheduleAddDeviceFrag::class.java).subscribe {
                // presentFlag tells the picker that it works for a schedule, and the bean goes
                // with it so the picker can fill in the selection.
                val tempBean = RxEvents.AddToSelectTypeContent().apply {
                    this.presentFlag = "fragment_add_to_select_type_schedule"
                    this.scheduleTotalBean = it.scheduleTotalBean
                }
                val tempFra = AllModuleTypeSummaryFragment.newInstance(
                    tempBean
                )

                nextFra(tempFra, true, true)
            }
        addDispose(subscribe2)
        val subscribe3 =
            RxBus.get().toObservable(RxEvents.ScheduleEditFrag::class.java).subscribe {
                nextFra(
                    ScheduleEditNewFragment.newInstance(it.scheduleTotalBean) as Fragment,
                    true, true
                )
            }
        addDispose(subscribe3)
        val subscribe4 =
            RxBus.get().toObservable(RxEvents.ScheduleStartStopTimeFrag::class.java)
                .subscribe {
                    nextFra(
                        ScheduleStartStopTimeFragment.newInstance(it.scheduleTotalBean) as Fragment, true, true
                    )
                }
        addDispose(subscribe4)
        val subscribe5 =
            RxBus.get().toObservable(RxEvents.SchedulePeriodTimeFrag::class.java)
                .subscribe {
                    nextFra(
                        SchedulePeriodTimeFragment.newInstance(it.scheduleTotalBean) as Fragment,
                        true,
                        true
                    )
                }
        addDispose(subscribe5)
        var subscribe6 = RxBus.get().toObservable(RxEvents.SchedulePopFrag::class.java).subscribe {
        }
        addDispose(subscribe6)
        var subscribe7 =
            RxBus.get().toObservable(RxEvents.SchedulePopToFirstFrag::class.java).subscribe {
                // Returns the child stack to ScheduleListFragment, the root loaded in
                // onLazyInitView.
                popToChild(ScheduleListFragment::class.java, false)
            }
        addDispose(subscribe7)

    }

    /**
     * Time of the last accepted push, read and written only by nextFra.
     */
    internal var lastTime = 0L
    fun nextFragWithAnim(next: Fragment) {
        nextFra(next, true, true)
    }


    fun nextFra(
        next: Fragment, isAddToBack: Boolean = false, isAnima: Boolean = false
    ) {
        // Ignore calls that come within 800 ms of the previous one
        if (System.currentTimeMillis() - lastTime < 800) {
            return
        } else
            lastTime = System.currentTimeMillis()



        // Drops fragments that are no longer added, for example ones popped from the stack, so the
        // hide notice below reaches the screen now on top. Example: with [A, B] and B popped, the
        // list becomes [A], and A is told it is hidden before the new screen arrives.
        childFragmentList.retainAll { it.isAdded }
        var opera = if (childFragmentList.size >= 1) {
            childFragmentList.let {
                it[it.size - 1].onHiddenChanged(true)
            }
        } else
            Unit

        // The new screen is recorded even when this container is not added and no transaction
        // runs.
        childFragmentList.add(next)
        // This is childFragmentManager, the same stack as the root; when not added it is null and
        // every transaction step is skipped.
        var transaction2 = (if (isAdded) childFragmentManager else null)?.beginTransaction()
        if (isAnima) {
            transaction2 = transaction2?.run {
                setCustomAnimations(
                    R.anim.left_in,//frag进栈
                    R.anim.left_out,//frag出栈动画
                    R.anim.right_in,//frag后退出栈，前一个的进栈动画
                    R.anim.right_out//frag后退出栈，前一个的出栈动画
                )
            }
        }


        transaction2?.apply {
            // The tag is next.toString(), and the back-stack entry is named after the class, so
            // two pushes of the same class share a back-stack name.
            add(R.id.scheduleRoot, next, next.toString())
        }

        if (isAddToBack) {
            transaction2?.addToBackStack(next::class.java.name)
        }

        transaction2?.commit()

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Loads the list as root only when no ScheduleListFragment is found among the children, so
        // a restored container does not get a second list.
        var tempFra = findChildFragment(ScheduleListFragment::class.java)
        tempFra ?: loadRootFragment(
            R.id.scheduleRoot, ScheduleListFragment.newInstance()
        )

    }


}
