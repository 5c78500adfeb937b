/*
 * Hosts the timer screens and pushes each next step onto the timer root container in response to
 * RxBus events. onCreate reads its arguments and subscribes, registering each subscription through
 * addDispose, and each handler builds its target fragment and hands it to nextFra. nextFra
 * throttles pushes, tells the current top fragment it is being hidden, records the new fragment in
 * childFragmentList and commits an add with animations and a back-stack entry. onHiddenChanged
 * forwards hide and show to the current top, and onLazyInitView loads TimerListFragment as the
 * root. The host must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.galnorex.mesh.ui.fragments.timer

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
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.rxfamily.RxBus

import me.yokeyword.fragmentation.ISupportFragment

/**
 *
 * A simple [Fragment] subclass.
 * Use the [TimerContainerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TimerContainerFragment : BaseContacinerFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Subscriptions start in onCreate, before any view exists, so events can push fragments as
        // soon as this fragment is created.
        initRxbus()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_timer_container, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onTimerInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Drops entries that are no longer added, such as ones left by back navigation, so the
        // forwarded call reaches the real top fragment.
        childFragmentList.removeAll { !it.isAdded }
        childFragmentList.lastOrNull()?.onHiddenChanged(hidden)
    }
    /**
     * Time in milliseconds of the last push nextFra accepted; starting at 0 lets the first push
     * through.
     */
    internal var lastTime: Long = 0
    /**
     * Fragments passed to nextFra that are still added, in push order. The last one is the current top.
     */
    private val childFragmentList= ArrayList<Fragment>()
    fun initRxbus() {


        val disposable = RxBus.get().toObservable(RxEvents.TimerAddFrag::class.java)
            .subscribe({ e ->
                nextFra(TimerNameFragment.newInstance() as Fragment, true, true)
            })
        addDispose(disposable)
        val disposable1 = RxBus.get().toObservable(RxEvents.TimerAddContentFrag::class.java)
            .subscribe({ e ->
                val addtoSelectev= RxEvents.AddToSelectTypeContent()
                addtoSelectev.presentFlag="fragment_add_to_select_type_timer"
                addtoSelectev.datas= arrayListOf()
                addtoSelectev.isEditMode=false
                addtoSelectev.timerName=e.name
                nextFra(AllModuleTypeSummaryFragment.newInstance(addtoSelectev) as Fragment, true, true)
            })
        addDispose(disposable1)
        // The action step opened from here always gets true for its device state, so On starts
        // selected.
        val disposable2 = RxBus.get().toObservable(RxEvents.TimerOnOffFrag::class.java)
            .subscribe({ e ->
                nextFra(
                    TimerActionFragment.newInstance(
                        e.name,
                        e.isEditMode,
                        e.sendData,true
                    ) as Fragment, true, true
                )
            })
        addDispose(disposable2)
        val disposable3 = RxBus.get().toObservable(RxEvents.TimerEditpFrag::class.java)
            .subscribe({ e ->

                nextFra(TimerEditNewFragment.newInstance(e.entity,e.sendData) as Fragment, true, true)
            })
        addDispose(disposable3)
        val disposable4 = RxBus.get().toObservable(RxEvents.TimerDetailFrag::class.java)
            .subscribe({ e ->
                nextFra(TimerDetailFragment.newInstance(e.timerEntity, 0) as Fragment, true, true)
            })
        addDispose(disposable4)
        val disposable5 = RxBus.get().toObservable(RxEvents.TimerAddToSelectpFrag::class.java)
            .subscribe({ e ->
                val addtoSelectev= RxEvents.AddToSelectTypeContent()
                addtoSelectev.presentFlag="fragment_add_to_select_type_timer"
                addtoSelectev.datas=e.datas
                addtoSelectev.isEditMode=true
                nextFra(AllModuleTypeSummaryFragment.newInstance(addtoSelectev) as Fragment, true, true)
            })
        addDispose(disposable5)
        val disposable6 = RxBus.get().toObservable(RxEvents.TimerSetupTimeFrag::class.java)
            .subscribe({ e ->
                nextFra(
                    TimerSetupTimeFragment.newInstance(
                        e.name,
                        e.isOn,
                        e.isEditMode,
                        e.sendData
                    ) as Fragment, true, true
                )
            })
        addDispose(disposable6)
        val disposable7 = RxBus.get().toObservable(RxEvents.TimerPopFrag::class.java)
            .subscribe({ })
        addDispose(disposable7)


    }



    fun nextFragWithAnim(next: Fragment) {

        nextFra(next, true, true)

    }
    fun nextFra(
        next: Fragment,
        isAddToBack: Boolean = false,
        isAnima: Boolean = false
    ) {
        // Throttle: a push within 800 ms of the last accepted one is dropped; for example,
        // lastTime 10000 and now 10500 gives 500 < 800, so the call returns without adding
        // anything.
        if (System.currentTimeMillis() - lastTime < 800) return

        lastTime = System.currentTimeMillis()
        childFragmentList.removeAll { !it.isAdded }
        // The previous top is told it is hidden before the new fragment covers it, because the add
        // transaction leaves it in place rather than replacing it.
        if(childFragmentList.size>=1){
            childFragmentList[childFragmentList.size-1].onHiddenChanged(true)
        }
        // The fragment is recorded before the commit; if fragmentManager is null nothing is
        // committed, and the next prune removes the entry because it never becomes added.
        childFragmentList.add(next)
        val transaction = this.fragmentManager?.beginTransaction()
        if (isAnima && transaction != null) {
            transaction.setCustomAnimations(
                R.anim.left_in,
                R.anim.left_out,
                R.anim.right_in,
                R.anim.right_out
            )
        }
        // The tag is next.toString(), and the back-stack entry below is named after the class.
        transaction?.add(R.id.timerRoot, next, next.toString())

        if (isAddToBack && transaction != null) {
            transaction.addToBackStack(next.javaClass.name)
        }
        transaction?.commit()
    }
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Loads the list root only when none is present, so restored state or a repeated lazy init
        // does not add a second one.
        if (findChildFragment(TimerListFragment::class.java) == null) {

            loadRootFragment(
                R.id.timerRoot,
                TimerListFragment.newInstance() as ISupportFragment
            )

        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onTimerInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment TimerContainerFragment.
         */
        @JvmStatic
        fun newInstance() =
            TimerContainerFragment()
    }
}
