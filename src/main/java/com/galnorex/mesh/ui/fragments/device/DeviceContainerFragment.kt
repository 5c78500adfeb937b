/*
 * Hosts a stack of device screens in its root view and switches between them in reaction to events
 * on the app's RxBus. The subscriptions made in onCreate turn each event type into a new child
 * fragment. nextFra adds that fragment on top, with slide animations and a back stack entry named
 * after its class. nextFra also keeps childFragmentList, the children it has stacked, pruning
 * popped ones and telling the previous top that it is now hidden. onLazyInitView places the first
 * grid pager under a fixed tag, and onHiddenChanged passes this container's hidden state on to the
 * tracked children.
 */
package com.galnorex.mesh.ui.fragments.device

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseContacinerFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.ui.fragments.DayLightSensorModuleTypeSummaryFragment
import com.galnorex.mesh.ui.fragments.GridViewPagerFragment
import com.galnorex.mesh.ui.fragments.PowerpointEnergeFragment
import com.galnorex.mesh.utils.rxfamily.RxBus
import me.yokeyword.fragmentation.SupportHelper

/**
 * Bundle keys read back in onCreate.
 */
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

class DeviceContainerFragment : BaseContacinerFragment() {
    private var param1: String? = null
    private var param2: String? = null

    private var listener: OnFragmentInteractionListener? = null
    internal var lastTime = 0L//添加时间，防止重复添加


    /**
     * Fragments stacked by nextFra in push order, so the last entry is the topmost one. Entries
     * whose isAdded has turned false are removed only on the next nextFra or onHiddenChanged.
     */
    private val childFragmentList = ArrayList<Fragment>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        initRxbus()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_device_container, container, false)
    }

    /**
     * Does nothing between onDetach and the next onAttach, because the listener is null then.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onDeviceInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the interface; attaching to any other context fails at once with
        // a RuntimeException.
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


    fun onWindowFocusChanged(hasFocus: Boolean) {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden state is forwarded to every child still added, not only the visible one.
        childFragmentList.removeAll { !it.isAdded }
        childFragmentList.forEach {
            it.onHiddenChanged(hidden)
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onDeviceInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment DeviceContainerFragment.
         */
        @JvmStatic
        fun newInstance(): DeviceContainerFragment {
            val fragment = DeviceContainerFragment()

            return fragment
        }
    }

    fun initRxbus() {
        // Only events whose type is exactly "fragment_type_device" pass, and a null type compares
        // false, so it is ignored. The next two subscriptions filter the same way.
        val dispose = RxBus.get().toObservable(RxEvents.DeviceAddTo::class.java).filter({ deviceAddTo -> "fragment_type_device".equals(deviceAddTo.type) }).subscribe {
            nextFra(GridViewPagerFragment.newInstance("fragment_type_device_add_to"), true, true)
        }

        addDispose(dispose)
        //选择设备种类
        val dispose2 = RxBus.get().toObservable(RxEvents.AddToSelectType::class.java).filter { addToSelectType -> ("fragment_type_device").equals(addToSelectType.type) }.subscribe { x ->
            nextFra(AllModuleTypeSummaryFragment.newInstance(x.addToSelectTypeContent), true, true)
        }
        addDispose(dispose2)

        val dispose3 = RxBus.get().toObservable(RxEvents.DayLightSensorAddToSelectType::class.java).filter { addToSelectType -> ("fragment_type_device").equals(addToSelectType.type) }.subscribe { x ->
            nextFra(DayLightSensorModuleTypeSummaryFragment.newInstance(x.addToSelectTypeContent), true, true)
        }
        addDispose(dispose3)

        //编辑设备
        val dispose4 = RxBus.get().toObservable(RxEvents.DeviceEdit::class.java).subscribe {
            // The edit screen is opened with dataIndex 0 and the entity carried by the event.
            nextFra(DeviceEditFragment.newInstance(DeviceEditUiBean().apply {
                dataIndex = 0
                deviceEntity = it.deviceEntity
            }), true, true)
        }
        addDispose(dispose4)
        //选择设备类型
        val dispose5 = RxBus.get().toObservable(RxEvents.DeviceSelectTypeFrag::class.java).subscribe {
            nextFra(DeviceEditSelectTypeFragment.newInstance("fragment_type_device", it.iconIndex), true, true)
        }
        addDispose(dispose5)

        val dispose6 = RxBus.get().toObservable(RxEvents.DevicePowerpointFrag::class.java).subscribe {
            nextFra(PowerpointEnergeFragment.newInstance(it.socketType, it.deviceEntity), true, true)
        }
        addDispose(dispose6)

        val dispose7 = RxBus.get().toObservable(RxEvents.DevicePopFrag::class.java).subscribe {
        }
        addDispose(dispose7)




    }

    fun nextFra(next: Fragment, isAddToBack: Boolean = false, isAnima: Boolean = false) {
        // Calls within 800 ms of the last accepted one return before anything is tracked or added.
        // With lastTime at 1000, a call at 1500 is dropped (500 < 800), while one at 1900 goes on
        // (900).
        if (System.currentTimeMillis() - lastTime < 800)
            return
        lastTime = System.currentTimeMillis()
        // The current top child is told it is hidden before the new one is stacked over it.
        // Children that are no longer added (popped) are dropped from the list first.
        childFragmentList.removeAll { !it.isAdded }
        if (childFragmentList.size >= 1) {
            // The previous top is only notified by this direct call. No hide is put in the
            // transaction, so it stays added beneath the new one.
            childFragmentList[childFragmentList.size - 1].onHiddenChanged(true)
        }
        childFragmentList.add(next)

        // Uses the manager that holds this container, not the child manager; if that manager is
        // null, nothing is committed.
        val trans = fragmentManager?.beginTransaction()
        if (isAnima && trans != null) {
            trans?.let {
                it.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out)
            }
        }
        // The tag is the instance's toString, while the back stack entry uses the class name, so
        // repeated screens of one class share a back stack name.
        trans?.add(R.id.root, next, next.toString())
        if (isAddToBack && trans != null) {
            trans.addToBackStack(next.javaClass.name)
        }
        trans?.commit()
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Looking up the tag first keeps a second root pager from being loaded when one with that
        // tag is already in the manager.
        val homeFragment = SupportHelper.findFragment(fragmentManager, "DeviceViewPager")
        if (homeFragment == null) {
            loadRootFragment(R.id.root, GridViewPagerFragment.newInstance("fragment_type_device"), "DeviceViewPager")
        }
    }


}
