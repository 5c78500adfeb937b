/*
 * Shows a paged grid of device or group items, chosen by a type string passed in the arguments,
 * with page indicator dots and buttons that switch every item on or off. newInstance stores the
 * type in the argument bundle and onCreate reads it back. onViewCreated then builds the item list
 * and dots, attaches the ViewPager adapter and page listener, and wires the click handlers, in
 * that order. fakeBeans is shared by the adapter and the all-on/all-off handlers, which change
 * items in place and ask the adapter to redraw. The other clicks start an activity or post events
 * on RxBus.
 */
package com.galnorex.mesh.ui.fragments.group

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.UnitBean
import com.galnorex.mesh.bean.device.DeviceBuldBean
import com.galnorex.mesh.bean.device.DeviceDimmerBean
import com.galnorex.mesh.bean.device.DeviceDownlingBean
import com.galnorex.mesh.bean.device.DeviceLedStripBean
import com.galnorex.mesh.bean.device.DeviceRemoteBean
import com.galnorex.mesh.bean.device.DeviceSwitchBean
import com.galnorex.mesh.bean.group.GroupBulbsBean
import com.galnorex.mesh.bean.group.GroupDimmersBean
import com.galnorex.mesh.bean.group.GroupDownlightsBean
import com.galnorex.mesh.bean.group.GroupLedStripBean
import com.galnorex.mesh.bean.group.GroupMixBean
import com.galnorex.mesh.bean.group.GroupSwitchBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.activitys.NetworkSearchingActivity
import com.galnorex.mesh.ui.adapter.GroupItemEditViewPagerAdapter
import com.galnorex.mesh.ui.adapter.ViewPageItemListener
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.rxfamily.RxBus

import kotlinx.android.synthetic.main.fragment_group_item_edit.*

private const val ARG_PARAM1 = "param1"

/**
 * A simple [Fragment] subclass.
 * Use the [GroupItemEditFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GroupItemEditFragment : BaseImmersionFragment(),View.OnClickListener {
    /**
     * Holds the type string read from the arguments. It stays null if no arguments were set, and
     * then no items are built and the back button does nothing.
     */
    private var fragmentType: String? = null
    /**
     * Set only in initView. The all-on and all-off handlers call it, which works because initEvent
     * wires those clicks after initView has run.
     */
    lateinit var mAdapter : GroupItemEditViewPagerAdapter
    /**
     * Owned by this fragment and handed to the adapter. The power toggles change these same
     * objects in place, so a redraw shows their new state.
     */
    val fakeBeans = ArrayList<UnitBean>()
    /**
     * Indicator dots, one per page and in page order, so the index of a selected page is also the
     * index of its dot.
     */
    val points = ArrayList<ImageView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fragmentType = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it, and the toolbar inside it is handed to the
        // base class before the view is returned.
        val rootView =  inflater.inflate(R.layout.fragment_group_item_edit, container, false)
        initBySubAfterBindView(rootView.findViewById(R.id.toolbar))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data must be built before initView, because the adapter receives fakeBeans at
        // construction.
        initDatas()
        initView()
        initEvent()
    }
    fun initView(){
        // The adapter toggles a tapped item itself, so the listener has nothing more to do.
        mAdapter = GroupItemEditViewPagerAdapter(fakeBeans, object : ViewPageItemListener {
            override fun onItemClick(position: Int, view: View?) {
            }

            override fun onItemLongClick(position: Int, view: View?) {
            }
        })
        viewPage.adapter = mAdapter
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightTv.visibility = View.VISIBLE
        rightTv.setText(R.string.edit)
        mainTitleTv.setAllCaps(true)
        mainTitleTv.setText(R.string.group)
        viewPage.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Keeps the highlighted dot in step with the page the user lands on.
            override fun onPageSelected(p0: Int) {
                showIndexPoint(p0)
            }

        })
    }
    fun initEvent(){
        leftIv.setOnClickListener(this)
        rightTv.setOnClickListener(this)
        addToTv.setOnClickListener(this)
        allOnTv.setOnClickListener(this)
        allOffTv.setOnClickListener(this)
    }
    /**
     * Clears both lists first, so a rebuilt view does not double the items. Each of the 8 loop
     * passes adds the same 6 bean types for the current type, giving 48 items. An unknown or null
     * type adds none.
     */
    fun initDatas(){
        fakeBeans.clear()
        points.clear()
        for (i in 0..8-1){
            when(fragmentType){
                "fragment_type_device" ->{
                    fakeBeans.add(DeviceBuldBean())
                    fakeBeans.add(DeviceDimmerBean())
                    fakeBeans.add(DeviceDownlingBean())
                    fakeBeans.add(DeviceLedStripBean())
                    fakeBeans.add(DeviceRemoteBean())
                    fakeBeans.add(DeviceSwitchBean())
                }
                "fragment_type_group" ->{
                    fakeBeans.add(GroupBulbsBean())
                    fakeBeans.add(GroupDimmersBean())
                    fakeBeans.add(GroupDownlightsBean())
                    fakeBeans.add(GroupLedStripBean())
                    fakeBeans.add(GroupMixBean())
                    fakeBeans.add(GroupSwitchBean())
                }
            }

        }
        // add one indicator point per page of 16 items
        var pages = if(fakeBeans.size % 16 == 0)  fakeBeans.size / 16 else fakeBeans.size/16 + 1
        for (i in 0..pages-1){
            var point = ImageView(activity)
            var lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            // Each dot gets a 5dp margin on both sides, converted to pixels for the current
            // screen.
            lp.marginStart = ScreenUtils.dip2px(activity,5f)
            lp.marginEnd = ScreenUtils.dip2px(activity,5f)
            point.layoutParams = lp
            point.setImageResource(R.drawable.shape_device_list_dot_unsel)
            viewPagePointRoot.addView(point)
            points.add(point)
        }
        // Marks the first page's dot before the user has swiped.
        showIndexPoint(0)

    }
    fun showIndexPoint(index : Int){
        // Returns early when there are no items or no dots, so an empty list never indexes into
        // points.
        if (fakeBeans.size == 0 || points.size <= 0) return // fake data, list size could be 0
        // Every dot is reset first, so exactly one dot ends up marked selected.
        for (i in points){
            i.setImageResource(R.drawable.shape_device_list_dot_unsel)
        }
        points[index].setImageResource(R.drawable.shape_device_list_dot_sel)
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param fragmentType Type of items shown by the fragment.
         * @return A new instance of fragment GroupItemEditFragment.
         */
        @JvmStatic
        fun newInstance(fragmentType :String = "fragment_type_device") =
            GroupItemEditFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, fragmentType)
                }
            }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.leftIv -> {
                // The back button acts differently by type. The device variant opens
                // NetworkSearchingActivity, and the group variant posts a NewGroupFrag event with
                // no argument.
                when(fragmentType) {
                    "fragment_type_device" -> {
                        startActivity(Intent(activity, NetworkSearchingActivity::class.java))
                    }
                    "fragment_type_group" -> {
                        RxBus.get().send(RxEvents.NewGroupFrag())
                    }
                }
            }
            R.id.rightTv -> {
                // Posts NewGroupFrag with -1, unlike the back button's call with no argument.
                RxBus.get().send(RxEvents.NewGroupFrag(-1))
            }
            R.id.addToTv -> {
                // The event carries the current type string, which may be null.
                RxBus.get().send(RxEvents.DeviceAddTo(fragmentType))

            }
            R.id.allOnTv -> {
                // Styles the on button as selected and the off button as unselected, then powers
                // on every item.
                allOnTv.setBackgroundResource(R.drawable.shape_btn_all_on_sel)
                allOnTv.setTextColor(ContextCompat.getColor(requireContext(),R.color.btn_text_sel))
                allOffTv.setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
                allOffTv.setTextColor(ContextCompat.getColor(requireContext(),R.color.btn_text_unsel))
                fakeBeans.forEach {
                    it.isPowerOn = true
                }
                // A full data-set refresh makes the pager rebind, so every page shows the new
                // power state.
                mAdapter.notifyDataSetChanged()
            }
            R.id.allOffTv -> {
                // The mirror of the all-on case: the off button is styled as selected and every
                // item is set to powered off.
                allOnTv.setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
                allOnTv.setTextColor(ContextCompat.getColor(requireContext(),R.color.btn_text_unsel))
                allOffTv.setBackgroundResource(R.drawable.shape_btn_all_off_sel)
                allOffTv.setTextColor(ContextCompat.getColor(requireContext(),R.color.btn_text_sel))
                fakeBeans.forEach {
                    it.isPowerOn = false
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * Changes only how the two buttons look. The isPowerOn values in fakeBeans stay as they were.
     */
    fun btnOff(){
        // reset both bottom buttons to the unselected look
        allOnTv.setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
        allOnTv.setTextColor(ContextCompat.getColor(requireContext(),R.color.btn_text_unsel))
        allOffTv.setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
        allOffTv.setTextColor(ContextCompat.getColor(requireContext(),R.color.btn_text_unsel))
    }
}
