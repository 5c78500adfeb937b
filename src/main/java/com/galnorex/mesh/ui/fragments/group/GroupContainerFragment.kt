/*
 * Container screen for the group tab that keeps its own stack of screens. On lazy init it loads a
 * grid pager as the root. RxBus events subscribed in onCreate then push further screens through
 * nextFra. nextFra ignores calls that come within 800 ms of the last one, and tracks pushed
 * fragments so that hide and show can be passed on to them by hand.
 */
package com.galnorex.mesh.ui.fragments.group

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
import com.galnorex.mesh.ui.fragments.GridViewPagerFragment
import com.galnorex.mesh.ui.fragments.device.DeviceAddToFragment
import com.galnorex.mesh.ui.fragments.device.DeviceEditSelectTypeFragment
import com.galnorex.mesh.utils.rxfamily.RxBus

import java.util.ArrayList

import me.yokeyword.fragmentation.SupportHelper

/**
 * Argument keys read in onCreate. newInstance sets no arguments, so both values stay null when it
 * is used.
 */
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [GroupContainerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GroupContainerFragment : BaseContacinerFragment() {

    // time of the last navigation, used to ignore taps that come too fast
    internal var lastTime: Long = 0

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Host activity callback, set in onAttach and cleared in onDetach.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Subscriptions are made in onCreate, so events can push screens before the view exists.
        initRxbus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_group_container, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onGroupInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Attaching to a host that does not implement the interface fails at once.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Fragments pushed by nextFra, in push order, so the last entry is the screen on top.
     */
    private val childFragmentList: ArrayList<Fragment> = arrayListOf()

    /**
     * Pushed screens are added through this fragment's own fragmentManager rather than as its
     * children, so a hide or show of the container is passed on to each tracked fragment by hand.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        for (i in childFragmentList) {
            i.onHiddenChanged(hidden)
        }
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onGroupInteraction(uri: Uri)
    }

    /**
     * Each subscription maps one RxBus event type to a screen pushed with animation and a
     * back-stack entry. Only DeviceAddTo and AddToSelectType are filtered to the group type. Every
     * disposable is handed to addDispose.
     */
    fun initRxbus() {
        val deviceAddToDisposable = RxBus.get().toObservable(RxEvents.DeviceAddTo::class.java)
                .filter { t -> t.type == "fragment_type_group" }
                .subscribe {
                    nextFra(DeviceAddToFragment.newInstance("fragment_type_group"), true, true)
                }
        addDispose(deviceAddToDisposable)

        val addToSelectTypeDisposable = RxBus.get().toObservable(RxEvents.AddToSelectType::class.java)
                .filter { t -> t.type == "fragment_type_group" }
                .subscribe {
                    nextFra(AllModuleTypeSummaryFragment.newInstance(RxEvents.AddToSelectTypeContent()), true, true)
                }
        addDispose(addToSelectTypeDisposable)

        val groupSelectTypeDisposable = RxBus.get().toObservable(RxEvents.GroupSelectTypeFrag::class.java)
                .subscribe { frag ->
                    nextFra(DeviceEditSelectTypeFragment.newInstance("fragment_type_group", frag.iconIndex), true, true)
                }
        addDispose(groupSelectTypeDisposable)

        val newGroupDisposable = RxBus.get().toObservable(RxEvents.NewGroupFrag::class.java)
                .subscribe { frag ->
                    nextFra(GroupEditFragment.newInstance(frag.groupId), true, true)
                }
        addDispose(newGroupDisposable)

        // pop events are received but not acted on here
        val groupPopDisposable = RxBus.get().toObservable(RxEvents.GroupPopFrag::class.java)
                .subscribe {
                }
        addDispose(groupPopDisposable)

        val groupAddDeviceDisposable = RxBus.get().toObservable(RxEvents.GroupAddDeviceFrag::class.java)
                .subscribe { frag ->
                    nextFra(GridViewPagerFragment.newInstance(frag.inContent), true, true)
                }
        addDispose(groupAddDeviceDisposable)

        val groupRemoveDeviceDisposable = RxBus.get().toObservable(RxEvents.GroupRemoveDeviceFrag::class.java)
                .subscribe { frag ->
                    nextFra(GridViewPagerFragment.newInstance(frag.inContent), true, true)
                }
        addDispose(groupRemoveDeviceDisposable)

        val groupItemEditDisposable = RxBus.get().toObservable(RxEvents.GroupItemEidtFrag::class.java)
                .subscribe {
                    nextFra(GroupItemEditFragment.newInstance(), true, true)
                }
        addDispose(groupItemEditDisposable)
    }

    /**
     * Pushes a screen on top of the current one. The defaults leave out animation and back stack,
     * but every call here passes true for both.
     */
    fun nextFra(next: Fragment, isAddToBack: Boolean = false, isAnima: Boolean = false) {
        // Debounce check: with lastTime at 1000 ms, a call at 1500 ms gives 500 < 800 and is
        // dropped, while a call at 1900 ms gives 900 and goes ahead. Because lastTime starts at 0,
        // the first call always passes.
        if (System.currentTimeMillis() - lastTime < 800) {
            return
        }
        lastTime = System.currentTimeMillis()

        val copyNext = next
        // Children that are no longer added (popped off the back stack) are dropped from the list.
        childFragmentList.removeAll { !it.isAdded }
        // The new screen is added rather than swapped in, so the old top stays underneath and must
        // be told that it is hidden.
        if (childFragmentList.size >= 1) {
            childFragmentList[childFragmentList.size - 1].onHiddenChanged(true)
        }
        childFragmentList.add(copyNext)
        // If fragmentManager is null, every transaction step is skipped. The fragment has still
        // been added to the list and lastTime has still been updated.
        val beginTransaction = fragmentManager?.beginTransaction()
        if (isAnima) {
            // Animations are set in the order enter, exit, pop enter, pop exit.
            beginTransaction?.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out)
        }
        beginTransaction?.add(R.id.groupRoot, copyNext, copyNext.toString())
        if (isAddToBack) {
            // Pressing back pops this entry. The fragment is then no longer added and is pruned
            // from the list on the next nextFra.
            beginTransaction?.addToBackStack(copyNext.javaClass.name)
        }
        beginTransaction?.commit()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        //加载起始的fragment
        if (SupportHelper.findFragment(fragmentManager, "GroupViewPager") == null) {
            loadRootFragment(R.id.groupRoot, GridViewPagerFragment.newInstance("fragment_type_group"), "GroupViewPager")
        }
    }

    /**
     * Builds the container without arguments.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment GroupContainerFragment.
         */
        @JvmStatic
        fun newInstance() =
                GroupContainerFragment().apply {
                }
    }

}
