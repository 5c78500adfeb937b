/*
 * Shows a paged grid of device or group beans with a row of page-indicator dots, plus "all on" and
 * "all off" buttons and a toolbar. When the view is created, initDatas fills the shared fakeBeans
 * list and builds one dot per page, initView hands that same list to the pager adapter and titles
 * the screen, and initEvent wires the clicks. The bulk buttons change isSelect on every bean and
 * then refresh the adapter. A page-change listener keeps the highlighted dot in step with the
 * visible page. Whether the presenter is a GroupAddDevicePresenter decides which beans are built,
 * the titles and labels, and what the next button does.
 */
package com.galnorex.mesh.ui.fragments.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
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
import com.galnorex.mesh.mvp.constract.DeviceAddToContract
import com.galnorex.mesh.mvp.presenter.GroupAddDevicePresenter
import com.galnorex.mesh.ui.adapter.DeviceAddToViewPagerAdapter
import com.galnorex.mesh.ui.adapter.ViewPageItemListener
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.project.FakeBeanCreateUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog

import java.io.Serializable

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_device_add_to.*

private const val ARG_PARAM1 = "param1"

class DeviceAddToFragment : BaseImmersionFragment(), View.OnClickListener,
    DeviceAddToContract.View {

    /**
     * One list shared by the data setup, the adapter and the bulk buttons, so changing a bean's
     * isSelect here is what the pages show after a refresh.
     */
    val fakeBeans = ArrayList<UnitBean>()

    /**
     * Assigned in initView; the all-on and all-off branches of onClick call it, and their
     * listeners are only attached in initEvent, after initView.
     */
    lateinit var mAdapter: DeviceAddToViewPagerAdapter

    /**
     * Indicator dots in page order, so a page index can be used directly as an index into this
     * list.
     */
    val points = ArrayList<ImageView>()

    /**
     * Nullable and mutable; the fragment switches to group mode only when it holds a
     * GroupAddDevicePresenter.
     */
    private var presenter: DeviceAddToContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getSerializable(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val value =  inflater.inflate(R.layout.fragment_device_add_to, container, false)
        // The toolbar from the freshly inflated layout goes to the base class before the view is
        // returned.
        initBySubAfterBindView(value.findViewById<View>(R.id.toolbar))
        return value
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initDatas must fill fakeBeans and points before initView builds the
        // adapter from them, and the synthetic view lookups used by all three calls only work once
        // the view exists.
        initDatas()
        initView()
        initEvent()
    }

    fun initView() {
        // The adapter toggles a tapped item itself, so the listener has nothing more to do.
        mAdapter = DeviceAddToViewPagerAdapter(fakeBeans, object : ViewPageItemListener {
            override fun onItemClick(position: Int, view: View?) {
            }

            override fun onItemLongClick(position: Int, view: View?) {
            }
        })
        viewPage.adapter = mAdapter

        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightIv.visibility = View.VISIBLE
        rightIv.setImageResource(R.drawable.navigation_home)
        mainTitleTv.setText(R.string.device_add_to_cap_title)
        // Group mode retitles the screen as a new group, hides the home icon and relabels next as
        // an upper-case "add".
        if(presenter is GroupAddDevicePresenter) {
            mainTitleTv.setText(R.string.new_group)
            rightIv.visibility = View.GONE
            nextTv.setText(R.string.add)
            nextTv.setAllCaps(true)
        }

        viewPage.addOnPageChangeListener(pcListner)
    }

    /**
     * Created with the fragment, so it already exists when initView registers it; only
     * onPageSelected does any work.
     */
    val pcListner = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
          showIndexPoint(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

    }

    fun initEvent() {
        leftIv.setOnClickListener(this)
        rightIv.setOnClickListener(this)
        nextTv.setOnClickListener(this)
        allOnTv.setOnClickListener(this)
        allOffTv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                RxBus.get().send(RxEvents.DevicePopFrag())
            }
            R.id.rightIv -> {
                activity?.finish()
            }

            R.id.nextTv -> {
                // Copied into a local val because a mutable property cannot be smart-cast after
                // the is-check.
                val tempPresenter = presenter
                // Outside group mode the next button does nothing.
                if(tempPresenter is GroupAddDevicePresenter) {
                    val director = ConfirmDialog(requireContext())
                    director.show()
                    director.setConfirmTitle("Successfully Added!")
                    director.setCancel("Go to GroupEntity")
                    director.setCancelListener {
                        // Choosing the cancel action pops this fragment through the same bus event
                        // as the back arrow.
                        RxBus.get().send(RxEvents.DevicePopFrag())
                    }
                    director.setOkListener {
                    }
                }
            }

            R.id.allOnTv -> {
                // Styles All On as selected and All Off as unselected, then marks every bean
                // selected and redraws the pages.
                allOnTv.setBackgroundResource(R.drawable.shape_btn_all_on_sel)
                allOnTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))
                allOffTv.setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
                allOffTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))

                for (fakeBean in fakeBeans) {
                    fakeBean.isSelect = true
                }
                mAdapter.notifyDataSetChanged()
            }
            R.id.allOffTv -> {
                // The mirror of All On: All Off is styled as selected, and every bean is cleared.
                allOnTv.setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
                allOnTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
                allOffTv.setBackgroundResource(R.drawable.shape_btn_all_off_sel)
                allOffTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))

                for (fakeBean in fakeBeans) {
                    fakeBean.isSelect = false
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    fun initDatas() {
        // Eight passes. In the first and last branches each pass appends one bean of each of six
        // types, giving 48 beans in which the types repeat every six items.
        for (i in 0..<8) {
            if(presenter is GroupAddDevicePresenter) {
                fakeBeans.add(GroupBulbsBean())
                fakeBeans.add(GroupDimmersBean())
                fakeBeans.add(GroupDownlightsBean())
                fakeBeans.add(GroupLedStripBean())
                fakeBeans.add(GroupMixBean())
                fakeBeans.add(GroupSwitchBean())
            }else if(presenter is GroupAddDevicePresenter) {
                fakeBeans.addAll(FakeBeanCreateUtils.createScenesSingleType())
            }else {
                fakeBeans.add(DeviceBuldBean())
                fakeBeans.add(DeviceDimmerBean())
                fakeBeans.add(DeviceDownlingBean())
                fakeBeans.add(DeviceLedStripBean())
                fakeBeans.add(DeviceRemoteBean())
                fakeBeans.add(DeviceSwitchBean())
            }
        }
        // index points, one per page of 16 items
        val itemNum =
            if (fakeBeans.size % 16 == 0) fakeBeans.size / 16 else fakeBeans.size / 16 + 1
        // This is a ceiling division: 48 beans give 48 / 16 = 3 dots, and 50 would give 3 + 1 = 4.
        for (i in 0..<itemNum) {
            val imageView = ImageView(activity)
            val layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // The same 5f is converted through ScreenUtils.dip2px for both the start and end
            // margins, so the dots are evenly spaced.
            layoutParams.marginStart = ScreenUtils.dip2px(activity, 5f)
            layoutParams.marginEnd = ScreenUtils.dip2px(activity, 5f)
            imageView.setLayoutParams(layoutParams)
            imageView.setImageResource(R.drawable.shape_device_list_dot_unsel)
            viewPagePointRoot.addView(imageView)
            points.add(imageView)
        }
        // select first point
        showIndexPoint(0)
    }

    /**
     * show highlight point
     *
     * @param index index of the point to highlight
     */
    fun showIndexPoint(index: Int) {
        // With no beans or no dots there is nothing to highlight, so this returns before indexing
        // into points.
        if (fakeBeans.size == 0 || points.size <= 0) return
        // Every dot is reset before one is lit, so at most one dot shows as selected. The index
        // must be below points.size, or the get call throws.
        for (imageView in points) {
            imageView.setImageResource(R.drawable.shape_device_list_dot_unsel)
        }
        points.get(index).setImageResource(R.drawable.shape_device_list_dot_sel)
    }

    /**
     * Puts both bulk buttons into the unselected style without touching any bean's selection.
     */
    fun btnOff() {
        allOnTv.setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
        allOnTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
        allOffTv.setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
        allOffTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
    }

    /** interface func */
    override fun showDatas(datas: ArrayList<UnitBean>?) {
    }

    override fun showTitle(redId: Int) {
        // The presenter supplies a string resource id, which replaces whichever title initView
        // set.
        mainTitleTv.setText(redId)
    }

    override fun lunchActivity(clz: Class<*>?) {

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param iniBean Bean passed to the fragment as argument.
         * @return A new instance of fragment DeviceAddToFragment.
         */
        @JvmStatic
        fun <T : Serializable> newInstance(iniBean: T) =
            DeviceAddToFragment().apply {
                // Stored under the same key that onCreate reads from the arguments. The
                // Serializable bound on T is what allows putSerializable to accept it.
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, iniBean)
                }
            }
    }
}
