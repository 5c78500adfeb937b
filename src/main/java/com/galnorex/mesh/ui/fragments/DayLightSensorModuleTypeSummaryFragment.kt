/*
 * Shows the devices, groups, rooms and scenes that a daylight sensor can be linked to, each in its
 * own horizontally paged grid, and relays every tap and toolbar click to a presenter. The
 * presenter is built in onCreate from the serialized arguments, then onViewCreated wires views,
 * adapters and click handlers before calling presenter.start(), which pushes data back through
 * showDevice/showGroup/showRoom/showScene and opens tip dialogs and bottom pops. Those pops take
 * the presenter itself, cast to each pop's listener interface, as their callback.
 * currentDeviceEntity, set by the presenter, decides whether the hardware is powered off while the
 * sensor config pop is open and powered on again when it closes.
 */
package com.galnorex.mesh.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.api.PowerModel
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.AllModuleTypeUiBean
import com.galnorex.mesh.bean.bootompop.DayLightSensorConfigBottomUiBean
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.mvp.constract.DayLightSensorModuleTypeSummaryContract
import com.galnorex.mesh.mvp.presenter.DayLightSensorAllModuleTypeSummaryPresenter
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.ui.adapter.AllModulePagerAdapter
import com.galnorex.mesh.ui.adapter.ViewPageItemListener
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.SingleSelectListDialog
import com.galnorex.mesh.view.bottompop.BottomPop
import com.galnorex.mesh.view.bottompop.DaylightSensorConfigBottomPop
import com.galnorex.mesh.view.bottompop.DimmerBottomPop
import com.galnorex.mesh.view.bottompop.PowerpointPop
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.galnorex.mesh.view.bottompop.VerticalSocketPop
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper
import kotlinx.android.synthetic.main.fragment_device_add_to_select_type_day_light_sensor.*

import java.util.ArrayList

class DayLightSensorModuleTypeSummaryFragment : BaseImmersionFragment(), DayLightSensorModuleTypeSummaryContract.View {

    /**
     * Assigned only in onCreate; also cast to each pop's listener interfaces below, so the
     * concrete presenter must implement all of them or those casts throw ClassCastException.
     */
    private lateinit var presenter: DayLightSensorModuleTypeSummaryContract.Presenter
    /**
     * The last pop built by each show method is kept so that dialogPower and the update methods
     * can reach it later; each show call replaces the previous reference.
     */
    private var rgbDialog: RgbcwBottomPop? = null
    private var switchDialog: SwitchBottomPop? = null
    private var dimmerDialog: DimmerBottomPop? = null
    private var powerPointDialog: PowerpointPop? = null
    private var verticalSocketPop: VerticalSocketPop? = null
    /**
     * Created on the first request and reused afterwards, so the itemData and listener passed with
     * later requests are not applied to it.
     */
    private var singleSelectListDialog: SingleSelectListDialog? = null
    private var daylightSensorConfigBottomPop: DaylightSensorConfigBottomPop? = null

    //update
    private var updateTipDialog: ProgressTipDialog? = null
    //just for rb02
    private var rb02TipDialog: ProgressTipDialog? = null

    //power
    private var currentDeviceEntity: DeviceEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The content must have been stored under "param1" by newInstance; a missing or
            // different type fails this cast.
            val uiContent = it.getSerializable("param1") as RxEvents.AddToSelectTypeContent
            // presenter is created only when presentFlag equals this value, and it is read on the
            // next lines, so callers must pass content carrying this flag or the lateinit access
            // throws.
            if (uiContent.presentFlag == "fragment_add_to_select_type_device_day_light_sensor") {
                presenter = DayLightSensorAllModuleTypeSummaryPresenter(this)
            }
            // All input is handed over here, before the view exists, so the presenter already
            // holds it when start() runs in onViewCreated.
            presenter.setDataIds(uiContent.entityIds)
            presenter.setTimerEntity(uiContent.timerEntity)
            presenter.setTimerUiBeans(uiContent.datas)
            presenter.setPirPosition(uiContent.holePosition)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_device_add_to_select_type_day_light_sensor, container, false)
        // The toolbar is handed to the base class's initBySubAfterBindView, which runs only after
        // inflation because the view must already exist.
        initBySubAfterBindView(view.findViewById(R.id.toolbar))
        return view
    }

    /**
     * Order matters: adapters, listeners and pagers are set up before presenter.start(), so any
     * showDevice/showGroup/showRoom/showScene call made during start finds its RecyclerView
     * already attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAdapaterListener()
        initRec()
        initEvent()
        presenter.start()
    }

    companion object {
        /**
         * The only way the argument bundle gets its "param1" entry, which onCreate requires.
         */
        @JvmStatic
        fun newInstance(addToSelectTypeContent: RxEvents.AddToSelectTypeContent) =
                DayLightSensorModuleTypeSummaryFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("param1", addToSelectTypeContent)
                    }
                }
    }

    /**
     * One adapter per section, created with the fragment so listeners and data can be given to
     * them independently of the view's lifecycle.
     */
    private val mDeviceAdapter = AllModulePagerAdapter()
    private val mGroupAdapter = AllModulePagerAdapter()
    private val mRoomAdapter = AllModulePagerAdapter()
    private val mSceneAdapter = AllModulePagerAdapter()

    /**
     * Passes the tapped item's index to the presenter; the other three listeners below do the same
     * for groups, rooms and scenes, and every long press is ignored.
     */
    private val dListener = object : ViewPageItemListener {
        override fun onItemClick(dataIndex: Int, view: View?) {
            presenter.onDeviceClick(dataIndex)
        }

        override fun onItemLongClick(dataIndex: Int, view: View?) {
        }
    }
    private val gListener = object : ViewPageItemListener {
        override fun onItemClick(dataIndex: Int, view: View?) {
            presenter.onGroupClick(dataIndex)
        }

        override fun onItemLongClick(dataIndex: Int, view: View?) {
        }
    }
    private val rListener = object : ViewPageItemListener {
        override fun onItemClick(dataIndex: Int, view: View?) {
            presenter.onRoomClick(dataIndex)
        }

        override fun onItemLongClick(dataIndex: Int, view: View?) {
        }
    }
    private val sListener = object : ViewPageItemListener {
        override fun onItemClick(dataIndex: Int, view: View?) {
            presenter.onSceneClick(dataIndex)
        }

        override fun onItemLongClick(dataIndex: Int, view: View?) {
        }
    }

    fun initAdapaterListener() {
        mDeviceAdapter.viewPageItemListener = dListener
        mGroupAdapter.viewPageItemListener = gListener
        mRoomAdapter.viewPageItemListener = rListener
        mSceneAdapter.viewPageItemListener = sListener
    }

    /**
     * The presenter is released with the view rather than with the fragment, so presenter.start()
     * in onViewCreated and this call form a pair.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
    }

    fun initView() {
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        mainTitleTv.setText(R.string.link_to)
    }

    /**
     * rightIv and rightTv both lead to onRightClick; the presenter chooses which one is visible
     * through showRightIv and showRightTv.
     */
    fun initEvent() {
        leftIv.setOnClickListener {
            presenter.onLeftClick()
        }
        rightIv.setOnClickListener {
            presenter.onRightClick()
        }
        rightTv.setOnClickListener {
            presenter.onRightClick()
        }
        configBtn.setOnClickListener {
            presenter.onConfigBtnClick()
        }
    }

    /**
     * The text is set even when the title is hidden, so resId must always be a valid string
     * resource.
     */
    override fun showMainTitle(isVisi: Boolean, resId: Int) {
        if (isVisi) {
            mainTitleTv.visibility = View.VISIBLE
        } else {
            mainTitleTv.visibility = View.GONE
        }
        mainTitleTv.setText(resId)
    }

    override fun showRightTv(isVisi: Boolean, resId: Int) {
        if (isVisi) {
            rightTv.visibility = View.VISIBLE
        } else {
            rightTv.visibility = View.GONE
        }
        rightTv.setText(resId)
    }

    override fun showRightIv(isVisi: Boolean, resId: Int) {
        if (isVisi) {
            rightIv.visibility = View.VISIBLE
        } else {
            rightIv.visibility = View.GONE
        }
        rightIv.setImageResource(resId)
    }

    override fun finishActivity() {
        activity?.finish()
    }

    /**
     * An empty list only hides the section; the adapter keeps its previous items, which reappear
     * hidden-free only after a later non-empty call replaces them.
     */
    override fun showDevice(datas: ArrayList<AllModuleTypeUiBean>) {
        if (datas.size > 0) {
            if (addToDeviceRoot.visibility == View.GONE) {
                addToDeviceRoot.visibility = View.VISIBLE
            }

            mDeviceAdapter.setDatas(datas)
            mDeviceAdapter.notifyDataSetChanged()
        } else {
            if (addToDeviceRoot.visibility == View.VISIBLE) {
                addToDeviceRoot.visibility = View.GONE
            }
        }
    }

    override fun showGroup(datas: ArrayList<AllModuleTypeUiBean>) {
        if (datas.size > 0) {
            if (addToGroupRoot.visibility == View.GONE) {
                addToGroupRoot.visibility = View.VISIBLE
            }

            mGroupAdapter.setDatas(datas)
            mGroupAdapter.notifyDataSetChanged()
        } else {
            if (addToGroupRoot.visibility == View.VISIBLE) {
                addToGroupRoot.visibility = View.GONE
            }
        }
    }

    override fun showRoom(datas: ArrayList<AllModuleTypeUiBean>) {
        if (datas.size > 0) {
            if (addToRoomRoot.visibility == View.GONE) {
                addToRoomRoot.visibility = View.VISIBLE
            }
            mRoomAdapter.setDatas(datas)
            mRoomAdapter.notifyDataSetChanged()
        } else {
            if (addToRoomRoot.visibility == View.VISIBLE) {
                addToRoomRoot.visibility = View.GONE
            }
        }
    }

    override fun showScene(datas: ArrayList<AllModuleTypeUiBean>) {
        if (datas.size > 0) {
            if (addToSceneRoot.visibility == View.GONE) {
                addToSceneRoot.visibility = View.VISIBLE
            }
            mSceneAdapter.setDatas(datas)
            mSceneAdapter.notifyDataSetChanged()
        } else {
            if (addToSceneRoot.visibility == View.VISIBLE) {
                addToSceneRoot.visibility = View.GONE
            }
        }
    }


    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) directly from the presenter.
     */
    override fun showTopTip(visible: Int) {
        timeAddToTipTv.visibility = visible
    }

    fun initRec() {
        val deviceRec = deviceViewPage
        val deviceIndicator = deviceIndicator
        initRec(deviceRec, deviceIndicator, mDeviceAdapter)

        val groupRec = groupViewPage
        val groupIndicator = groupIndicator
        initRec(groupRec, groupIndicator, mGroupAdapter)

        val roomRec = roomViewPage
        val roomIndicator = roomIndicator
        initRec(roomRec, roomIndicator, mRoomAdapter)

        val sceneRec = sceneViewPage
        val sceneIndicator = sceneIndicator
        initRec(sceneRec, sceneIndicator, mSceneAdapter)
    }

    /**
     * Shared by all four sections: snaps the grid to whole pages, disables continuous scrolling,
     * and keeps the page indicator in step through the page listener.
     */
    fun initRec(recyclerView: RecyclerView, pageIndicator: MyCirclePageIndicator, adpater: AllModulePagerAdapter) {
        // The first two arguments, 1 and 4, must match setMyRow(1) and setMyColumn(4) below, or
        // the indicator's page count will not match the grid's pages.
        val pagerGridLayoutManager = PagerGridLayoutManager(1, 4, 1)
        pagerGridLayoutManager.setAllowContinuousScroll(false)
        recyclerView.layoutManager = pagerGridLayoutManager
        val snapHelper = PagerGridSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adpater
        pagerGridLayoutManager.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageSizeChanged(pageSize: Int) {
                pageIndicator.setMyTotalPageCount(pageSize)
            }

            override fun onPageSelect(pageIndex: Int) {
                pageIndicator.onPageSelected(pageIndex)
            }
        })
        pageIndicator.setMyRow(1)
        pageIndicator.setMyColumn(4)
        pageIndicator.setRecyclerView(recyclerView)
    }

    //just only for rb02
    override fun showRb02Tip() {
        activity?.let {
            it.runOnUiThread {
                // Created once and reused; the content text is set again on every call, after
                // show.
                if (rb02TipDialog == null) {
                    rb02TipDialog = ProgressTipDialog(it)
                }
                if (rb02TipDialog != null && !rb02TipDialog!!.isShowing) {
                    rb02TipDialog!!.show()
                }
                rb02TipDialog?.let { d ->
                    d.setContentTv(R.string.please_click_rb02_6)
                }
            }
        }
    }

    override fun hideRb02Tip() {
        activity?.let {
            it.runOnUiThread {
                if (rb02TipDialog != null && rb02TipDialog!!.isShowing) {
                    rb02TipDialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Same lazy create-and-reuse pattern as the rb02 tip, but no content text is set here.
     */
    override fun showUpdateTip() {
        activity?.let {
            it.runOnUiThread {
                if (updateTipDialog == null) {
                    updateTipDialog = ProgressTipDialog(it)
                }

                if (updateTipDialog != null && !updateTipDialog!!.isShowing) {
                    updateTipDialog?.show()
                }
            }
        }
    }

    override fun hideUpdateTip() {
        if (activity != null) {
            activity!!.runOnUiThread {
                if (updateTipDialog != null && updateTipDialog!!.isShowing) {
                    updateTipDialog!!.dismiss()
                }
            }
        }
    }

    /**
     * The pop is built and its listeners are attached, but no show call is made here; unlike the
     * tip dialogs this is not posted to the UI thread, so the caller must already be on it.
     */
    override fun showBuldPop(itemData: RgbcwBottomUiBean) {
        rgbDialog = RgbcwBottomPop(activity, itemData)
        rgbDialog?.setListener(presenter as RgbcwBottomPop.RgbcwBottomListener)
        rgbDialog?.setLeftListener(presenter as RgbcwBottomPop.RgbcwBottomLeftListener)
    }

    override fun showSwitchPop(itemData: SwitchBottomUiBean) {
        // requireActivity throws if the fragment is detached, whereas the other pops receive the
        // nullable activity.
        switchDialog = SwitchBottomPop(requireActivity(), itemData)
        switchDialog?.setSwitchBottomListener(presenter as SwitchBottomPop.SwitchBottomListener)
        switchDialog?.setLeftListener(presenter as SwitchBottomPop.SwitchBottomLeftListener)
    }

    override fun showDimmerPop(itemData: DimmerBottomUiBean) {
        dimmerDialog = DimmerBottomPop(activity, itemData)
        dimmerDialog?.setDimmerBottomListener(presenter as DimmerBottomPop.DimmerBottomListener)
        dimmerDialog?.setLeftListener(presenter as DimmerBottomPop.DimmerBottomLeftListener)
    }

    override fun showVertivalScoketPop(itemData: PowerpointBottomUiBean) {
        verticalSocketPop = VerticalSocketPop(activity, itemData)
        verticalSocketPop?.setListener(presenter as VerticalSocketPop.Listener)
    }

    override fun showPowerpointPop(itemData: PowerpointBottomUiBean) {
        powerPointDialog = PowerpointPop(activity, itemData)
        powerPointDialog?.setListener(presenter as PowerpointPop.Listener)
    }

    override fun showSingleSelectDialog(itemData: SingleSelectListDialog.SingleSelectListDialogUiBean) {
        activity?.let {
            it.runOnUiThread {
                if (singleSelectListDialog == null) {
                    singleSelectListDialog = SingleSelectListDialog(it, itemData, (presenter as SingleSelectListDialog.SingleSelectItemListener))
                }
                if (singleSelectListDialog != null && !singleSelectListDialog!!.isShowing) {
                    singleSelectListDialog?.show()
                }
            }
        }
    }

    /**
     * Builds a new config pop on every call, shows it, then attaches the presenter as its
     * listener.
     */
    override fun showDayLightSensorConfigDialog(itemData: DayLightSensorConfigBottomUiBean) {
        activity?.let {
            it.runOnUiThread {
                daylightSensorConfigBottomPop = DaylightSensorConfigBottomPop(activity, itemData)
                if (!daylightSensorConfigBottomPop!!.isShowing) {
                    daylightSensorConfigBottomPop!!.easyShow()
                }
                daylightSensorConfigBottomPop?.setDayLightSensorConfigBottomListener(presenter as DaylightSensorConfigBottomPop.DayLightSensorConfigBottomListener)
                //power
                currentDeviceEntity?.let { entity ->
                    if (entity.power != 0) {
                        PowerModel.setState(entity.hardwareId, PowerState.OFF, false)
                    }
                    // On dismiss the window alpha is reset to 1.0 and FLAG_DIM_BEHIND is added,
                    // then power is set on and entity.power becomes 1, whatever its value was when
                    // the pop opened; activity!! requires the fragment to still be attached at
                    // that moment.
                    daylightSensorConfigBottomPop?.setOnDismissListener {
                        val window: Window = activity!!.window
                        val attributes: WindowManager.LayoutParams = window.attributes
                        attributes.alpha = 1.0f
                        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        activity!!.window.attributes = attributes
                        PowerModel.setState(entity.hardwareId, PowerState.ON, true)
                        entity.power = 1
                    }
                }
            }
        }
    }

    /**
     * Refreshes the powerpoint pop from its own data; a no-op if no pop has been built yet.
     */
    override fun setPowerpointUpdateUi() {
        activity?.let {
            it.runOnUiThread {
                powerPointDialog?.updateByData()
            }
        }
    }

    override fun setVertivalScoketUpdateUi() {
        activity?.let {
            it.runOnUiThread {
                verticalSocketPop?.updateByData()
            }
        }
    }

    /**
     * Only the RGB, switch and dimmer pops receive power changes, and only while they are showing;
     * the powerpoint and vertical socket pops are not touched.
     */
    override fun dialogPower(isOn: Boolean) {
        rgbDialog?.let {
            if (it.isShowing) {
                it.setPower(isOn)
            }
        }
        switchDialog?.let {
            if (it.isShowing) {
                it.setPower(isOn)
            }
        }
        dimmerDialog?.let {
            if (it.isShowing) {
                it.setPower(isOn)
            }
        }
    }

    /**
     * Opens a confirm dialog titled with position; confirming opens a bottom pop that toggles
     * between white and RGB pickers, and its save opens a second pop with a single seek bar.
     */
    fun sceneDo(position: Int) {
        val dialog = ConfirmDialog(requireContext())
        dialog.show()
        dialog.setConfirmTitle("Add $position")
        dialog.setOkListener {
            val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.pop_set_device_rgb_speed, null)
            val pop = BottomPop(contentView)
            pop.easyShow()
            val whiteTv = contentView.findViewById<TextView>(R.id.whiteTV)
            val whitePickIv = contentView.findViewById<View>(R.id.whitePickIv)
            val rgbTv = contentView.findViewById<TextView>(R.id.rgbTv)
            val colorPickIv = contentView.findViewById<View>(R.id.colorPickIv)
            val backIv = contentView.findViewById<View>(R.id.backIv)
            val saveTv = contentView.findViewById<View>(R.id.saveTv)
            // Selecting white highlights whiteTv, dims rgbTv and shows only the white picker; the
            // rgbTv handler below is its mirror image.
            whiteTv.setOnClickListener {
                whiteTv.setBackgroundResource(R.drawable.shape_btn_all_on_sel)
                whiteTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))
                rgbTv.setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
                rgbTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
                whitePickIv.visibility = View.VISIBLE
                colorPickIv.visibility = View.GONE
            }
            rgbTv.setOnClickListener {
                whiteTv.setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
                whiteTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
                rgbTv.setBackgroundResource(R.drawable.shape_btn_all_off_sel)
                rgbTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))
                whitePickIv.visibility = View.GONE
                colorPickIv.visibility = View.VISIBLE
            }
            backIv.setOnClickListener {
                pop.dismiss()
            }
            saveTv.setOnClickListener {
                pop.dismiss()
                val contentView2 = LayoutInflater.from(requireContext()).inflate(R.layout.pop_set_device_single_seek_bar, null)
                // This local pop shadows the outer one, so the save and back handlers below
                // dismiss only the second pop; the first was already dismissed above.
                val pop = BottomPop(contentView2)
                pop.easyShow()
                val backIv = contentView2.findViewById<View>(R.id.backIv)
                val saveTv = contentView2.findViewById<View>(R.id.saveTv)
                saveTv.setOnClickListener {
                    pop.dismiss()
                }
                backIv.setOnClickListener {
                    pop.dismiss()
                }
            }
        }
    }

    /**
     * Inflates and shows a bottom pop without attaching any handlers to its content.
     */
    fun scheduleDo(position: Int) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.pop_device_rgb_speed, null)
        val pop = BottomPop(view)
        pop.easyShow()
    }

    /**
     * Passing null clears the entity, so the next sensor config pop makes no power changes.
     */
    override fun setDeviceEntity(deviceEntity: DeviceEntity?) {
        currentDeviceEntity = deviceEntity
    }

    /**
     * Delegates to the base class's pop().
     */
    override fun popSelf() {
        pop()
    }

}
