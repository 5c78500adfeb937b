/*
 * Shows a picker screen that lists devices, groups, rooms and scenes in four horizontally paged
 * one-row grids, and hands every user action to a presenter. The presenter is chosen in onCreate
 * from the presentFlag string of the serialized argument, so one screen serves device, schedule,
 * timer, six-input, D8, multiview, RB02 and T3 CCT flows. Control runs in a loop: onViewCreated
 * wires the views and then calls presenter.start; the presenter calls back the show* methods to
 * fill the grids, toggle buttons and open control popups; clicks go back to the presenter. Each
 * popup receives the same presenter cast to its listener interfaces, so the chosen presenter must
 * implement those interfaces. The popup instances are kept in fields so that later presenter
 * callbacks, often from background threads and posted with runOnUiThread, can update the popup
 * that is open.
 */
package com.galnorex.mesh.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.AllModuleTypeUiBean
import com.galnorex.mesh.bean.FanControlItemBean
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.mvp.constract.AllModuleTypeSummaryContract
import com.galnorex.mesh.mvp.presenter.D8ProductAllModuleTypeSummaryPresenter
import com.galnorex.mesh.mvp.presenter.DeviceAllModuleTypeSummaryPresenter
import com.galnorex.mesh.mvp.presenter.DeviceListPresenter
import com.galnorex.mesh.mvp.presenter.MultiviewAllModuleTypeSummaryPresenter
import com.galnorex.mesh.mvp.presenter.Rb02AllModuleTypeSummaryPresenter
import com.galnorex.mesh.mvp.presenter.ScheduleAllModuleTypeSummaryPresenter
import com.galnorex.mesh.mvp.presenter.SixInputAllModuleTypeSummaryPresenter
import com.galnorex.mesh.mvp.presenter.SixInputRemoteAllModuleTypeSummaryPresenter
import com.galnorex.mesh.mvp.presenter.T3CCTAllModuleTypeSummaryPresenter
import com.galnorex.mesh.mvp.presenter.TimerAllModuleTypeSummaryPresenter
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.adapter.AllModulePagerAdapter
import com.galnorex.mesh.ui.adapter.ViewPageItemListener
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.SingleSelectListDialog
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.galnorex.mesh.view.bottompop.DimmerBottomPop
import com.galnorex.mesh.view.bottompop.FanControlPop
import com.galnorex.mesh.view.bottompop.PowerpointPop
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.galnorex.mesh.view.bottompop.T3DimmerControlPop
import com.galnorex.mesh.view.bottompop.T3SwitchControlPop
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop
import com.galnorex.mesh.view.bottompop.TouchPanelControlPop
import com.galnorex.mesh.view.bottompop.VerticalSocketPop
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper

import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import me.yokeyword.fragmentation.ISupportFragment

/**
 * View side of AllModuleTypeSummaryContract; it holds no selection logic itself and only renders
 * what the presenter pushes and forwards clicks back to it.
 */
class AllModuleTypeSummaryFragment : BaseImmersionFragment(), AllModuleTypeSummaryContract.View {
    /**
     * Set only in onCreate, and only when arguments exist and presentFlag matches one of the nine
     * branches; any other flag leaves it unset and the first access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: AllModuleTypeSummaryContract.Presenter
    /**
     * The argument object read from "param1"; initEvent reads presentFlag and bindID from it again
     * after the view exists.
     */
    private lateinit var content: RxEvents.AddToSelectTypeContent

    private var rgbDialog: RgbcwBottomPop? = null

    private var cctDownlightDialog: CctDownlightBottomPop? = null
    private var switchDialog: SwitchBottomPop? = null
    private var dimmerDialog: DimmerBottomPop? = null
    /**
     * Shared by showRb02Tip and showRb02Press6Tip, created lazily on first use and then reused.
     */
    private var rb02TipDialog: ProgressTipDialog? = null
    private var updateTipDialog: ProgressTipDialog? = null

    private var verticalSocketPop: VerticalSocketPop? = null
    private var powerPointDialog: PowerpointPop? = null


    private var singleSelectListDialog: SingleSelectListDialog? = null

    private var thermostatBottomPop: ThermostatBottomPop? = null

    private var curtainPop: CurtainPop? = null

    private var funControlDialog: FanControlPop? = null

    private var touchPanelControlPop: TouchPanelControlPop? = null

    private var t3DimmerControlPop: T3DimmerControlPop? = null

    private var t3SwitchControlPop: T3SwitchControlPop? = null


    /**
     * These three are filled only by the D8, multiview, RB02 and T3 CCT branches and are read by
     * popTouchPop; for other flags they stay null and 0.
     */
    private var deviceListPresenter: DeviceListPresenter? = null
    private var dataIndex = 0                            //入参dataIndex
    private var devicePresenterView: View? = null    //入参view

    companion object {

        /**
         * Stores the content under the key "param1", which onCreate reads back, so the content
         * must be Serializable for the Bundle.
         */
        @JvmStatic
        fun newInstance(addToSelectTypeContent: RxEvents.AddToSelectTypeContent) =
            AllModuleTypeSummaryFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("param1", addToSelectTypeContent)
                }
            }
    }

    /**
     * Chooses and configures the presenter before any view exists, so onViewCreated can call
     * presenter.start safely.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            content = it.getSerializable("param1") as RxEvents.AddToSelectTypeContent
            // Each branch builds a different presenter; branches that need extra data push it into
            // the presenter before assigning it to the field.
            when (content.presentFlag) {
                "fragment_add_to_select_type_device" -> {
                    presenter = DeviceAllModuleTypeSummaryPresenter(this)
                }
                "fragment_add_to_select_type_schedule" -> {
                    val schedulePresenter = ScheduleAllModuleTypeSummaryPresenter(this)
                    // The schedule bean must be set here because the shared setters below do not
                    // carry it.
                    schedulePresenter.setScheduleTotalBean(content.scheduleTotalBean)
                    presenter = schedulePresenter
                }
                "fragment_add_to_select_type_timer" -> {
                    presenter = TimerAllModuleTypeSummaryPresenter(this)
                }
                "fragment_add_to_select_type_device_6input" -> {
                    val sixInputPresenter = SixInputAllModuleTypeSummaryPresenter(this)
                    // The list, hole position and add type are passed together so the presenter
                    // knows which input slot is being edited.
                    sixInputPresenter.setSixInputAutomationBeanList(
                        content.sixInputAutomationBeanList,
                        content.holePosition,
                        content.sixInputAddType
                    )
                    presenter = sixInputPresenter
                }
                "fragment_add_to_select_type_device_6input_remote" -> {
                    val sixInputRemotePresenter = SixInputRemoteAllModuleTypeSummaryPresenter(this)
                    sixInputRemotePresenter.setSixInputAutomationBeanList(
                        content.deviceEntity,
                        content.sixInputAutomationBeanList,
                        content.binds,
                        content.holePosition
                    )
                    presenter = sixInputRemotePresenter
                }

                //D8产品
                "fragment_add_to_select_type_device_d8product" -> {

                    // The list presenter, index and view are kept so popTouchPop can replay a long
                    // click on the originating list item and then close this screen.
                    deviceListPresenter = content.presenter
                    dataIndex = content.dataIndex
                    devicePresenterView = content.view
                    presenter = D8ProductAllModuleTypeSummaryPresenter(
                        content.presenter,
                        content.dataIndex,
                        content.view,
                        content.bindID,
                        this
                    )
                }

                "fragment_add_to_select_type_device_multiview" -> {
                    deviceListPresenter = content.presenter
                    dataIndex = content.dataIndex
                    devicePresenterView = content.view
                    // Unlike the D8 and T3 branches, this presenter receives holePosition rather
                    // than dataIndex, though dataIndex is still stored for popTouchPop.
                    presenter = MultiviewAllModuleTypeSummaryPresenter(
                        content.presenter,
                        content.holePosition,
                        content.view,
                        content.bindID,
                        this
                    )
                }

                "fragment_add_to_select_type_device_rb02" -> {
                    deviceListPresenter = content.presenter
                    dataIndex = content.dataIndex
                    devicePresenterView = content.view
                    // This is the only list-bound branch whose presenter gets no bindID.
                    presenter = Rb02AllModuleTypeSummaryPresenter(
                        content.presenter,
                        content.dataIndex,
                        content.view,
                        this
                    )
                }

                "fragment_add_to_select_type_device_t3cct" -> {
                    deviceListPresenter = content.presenter
                    dataIndex = content.dataIndex
                    devicePresenterView = content.view
                    presenter = T3CCTAllModuleTypeSummaryPresenter(
                        content.presenter,
                        content.dataIndex,
                        content.view,
                        content.bindID,
                        this
                    )
                }
            }
            // Runs for every flag, so each presenter receives the ids, timer data, edit mode, name
            // and hole position whether or not it uses them.
            presenter.setDataIds(content.entityIds)

            presenter.setTimerEntity(content.timerEntity)

            presenter.setTimerUiBeans(content.datas)
            presenter.setTimerEditMode(content.isEditMode)
            presenter.setTimerName(content.timerName)
            presenter.setPirPosition(content.holePosition)

            // Publishes the hosting activity on the App singleton for code that needs an activity
            // outside this fragment.
            App.get().mActivity = getActivity()
        }
    }

    override fun getContext(): Context? {
        return super.getContext()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_device_add_to_select_type, container, false)
        // Hands the toolbar to the base fragment's setup before the view is returned.
        initBySubAfterBindView(view.findViewById<View>(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: views, adapter listeners and recyclers must be ready before
        // presenter.start, because start may call showDevice and the other callbacks right away.
        initView()
        initAdapaterListener()
        initRec()
        initEvent()
        presenter.start()
    }

    /**
     * The adapters are created with the fragment, not with the view, so they outlive onDestroyView
     * and are rebound to new RecyclerViews by initRec.
     */
    private val mDeviceAdapter = AllModulePagerAdapter()
    private val mGroupAdapter = AllModulePagerAdapter()
    private val mRoomAdapter = AllModulePagerAdapter()
    private val mSceneAdapter = AllModulePagerAdapter()


    /**
     * The adapter reports the data index of the tapped cell; each section listener routes it to
     * the matching presenter method. Long clicks do nothing in any section.
     */
    private val dListener = object : ViewPageItemListener {
        override fun onItemClick(dataIndex: Int, view: View) {
            presenter.onDeviceClick(dataIndex)
        }

        override fun onItemLongClick(dataIndex: Int, view: View) {
        }
    }

    private val gListener = object : ViewPageItemListener {
        override fun onItemClick(dataIndex: Int, view: View) {
            presenter.onGroupClick(dataIndex)
        }

        override fun onItemLongClick(dataIndex: Int, view: View) {
        }
    }

    private val rListener = object : ViewPageItemListener {
        override fun onItemClick(dataIndex: Int, view: View) {
            presenter.onRoomClick(dataIndex)
        }

        override fun onItemLongClick(dataIndex: Int, view: View) {
        }
    }

    private val sListener = object : ViewPageItemListener {
        override fun onItemClick(dataIndex: Int, view: View) {
            presenter.onSceneClick(dataIndex)
        }

        override fun onItemLongClick(dataIndex: Int, view: View) {
        }
    }

    /**
     * Must run before initRec attaches the adapters, so taps are handled from the first bind.
     */
    fun initAdapaterListener() {
        mDeviceAdapter.viewPageItemListener = dListener
        mGroupAdapter.viewPageItemListener = gListener
        mRoomAdapter.viewPageItemListener = rListener
        mSceneAdapter.viewPageItemListener = sListener
    }


    /**
     * The presenter is torn down with the view, not the fragment; if the view is recreated,
     * onViewCreated calls start again on the same presenter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
    }

    /**
     * 初始化控件相关
     */
    fun initView() {
        // Sets the back arrow and the default title; a presenter can replace the title later
        // through showMainTitle.
        getView()!!.findViewById<ImageView>(R.id.leftIv).visibility = View.VISIBLE
        getView()!!.findViewById<ImageView>(R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        getView()!!.findViewById<TextView>(R.id.mainTitleTv).setText(R.string.device_add_to_cap_title)
    }

    /**
     * Both the right icon and the right text lead to onRightClick, so presenters only need one
     * handler whichever is visible.
     */
    fun initEvent() {
        getView()!!.findViewById<ImageView>(R.id.leftIv).setOnClickListener {
            presenter.onLeftClick()
        }
        getView()!!.findViewById<ImageView>(R.id.rightIv).setOnClickListener {
            presenter.onRightClick()
        }
        getView()!!.findViewById<TextView>(R.id.rightTv).setOnClickListener {
            presenter.onRightClick()
        }

        // Only multiview shows the bind controls in this state; the other flags leave the layout's
        // default button visibility.
        if (content.presentFlag == "fragment_add_to_select_type_device_multiview") {
            getView()!!.findViewById<Button>(R.id.linkBt).setOnClickListener {
                presenter.onBindClick()
            }
            getView()!!.findViewById<Button>(R.id.unLinkBt).setOnClickListener {
                presenter.onUnBindClick()
            }
            // A positive bindID means a link already exists, so unlink is offered; for example,
            // bindID 0 hides unlink and shows the OK button instead.
            if (content.bindID > 0) {
                getView()!!.findViewById<Button>(R.id.unLinkBt).visibility = View.VISIBLE

            } else {
                getView()!!.findViewById<Button>(R.id.unLinkBt).visibility = View.GONE
                getView()!!.findViewById<Button>(R.id.btnMVClickOk).visibility = View.VISIBLE
            }
            getView()!!.findViewById<Button>(R.id.btnMVClickOk).setOnClickListener {
                presenter.onMultiViewClickOk()
            }

        } else if (content.presentFlag == "fragment_add_to_select_type_device_6input") {
            // Six-input reuses the link button as a "next" step; showMultiViewLinkBtn hides the OK
            // and unlink buttons and shows this one.
            getView()!!.findViewById<Button>(R.id.linkBt).text = getString(R.string.next)
            showMultiViewLinkBtn(true)
            getView()!!.findViewById<Button>(R.id.linkBt).setOnClickListener {
                presenter.onBindClick()
            }
        } else if (content.presentFlag == "fragment_add_to_select_type_device_6input_remote") {
            // The remote variant shows the same button but keeps the label from the layout.
            showMultiViewLinkBtn(true)
            getView()!!.findViewById<Button>(R.id.linkBt).setOnClickListener {
                presenter.onBindClick()
            }
        }
    }

    /**
     * The text is set even when the title is hidden, so it is correct if a later call shows it.
     */
    override fun showMainTitle(isVisi: Boolean, resId: Int) {
        if (isVisi) {
            getView()!!.findViewById<TextView>(R.id.mainTitleTv).visibility = View.VISIBLE
        } else {
            getView()!!.findViewById<TextView>(R.id.mainTitleTv).visibility = View.GONE
        }
        getView()!!.findViewById<TextView>(R.id.mainTitleTv).setText(resId)
    }

    override fun showRightTv(isVisi: Boolean, resId: Int) {
        if (isVisi) {
            getView()!!.findViewById<TextView>(R.id.rightTv).visibility = View.VISIBLE
        } else {
            getView()!!.findViewById<TextView>(R.id.rightTv).visibility = View.GONE
        }
        getView()!!.findViewById<TextView>(R.id.rightTv).setText(resId)
    }

    override fun showRightIv(isVisi: Boolean, resId: Int) {
        if (isVisi) {
            getView()!!.findViewById<ImageView>(R.id.rightIv).visibility = View.VISIBLE
        } else {
            getView()!!.findViewById<ImageView>(R.id.rightIv).visibility = View.GONE
        }
        getView()!!.findViewById<ImageView>(R.id.rightIv).setImageResource(resId)
    }

    override fun finishActivity() {
        getActivity()?.finish()
    }

    /**
     * An empty list hides the whole device section but leaves the adapter's old data in place; a
     * non-empty list shows the section and replaces the data. For example, 0 items gives GONE, and
     * 5 items gives VISIBLE with two pages.
     */
    override fun showDevice(datas: ArrayList<AllModuleTypeUiBean>) {
        if(datas.size>0){
            if(getView()!!.findViewById<LinearLayout>(R.id.addToDeviceRoot).visibility==View.GONE)
            getView()!!.findViewById<LinearLayout>(R.id.addToDeviceRoot).visibility=View.VISIBLE
            mDeviceAdapter.setDatas(datas)
            mDeviceAdapter.notifyDataSetChanged()
        }else{
            if(getView()!!.findViewById<LinearLayout>(R.id.addToDeviceRoot).visibility==View.VISIBLE)
                getView()!!.findViewById<LinearLayout>(R.id.addToDeviceRoot).visibility=View.GONE
        }
    }

    /**
     * The same show/hide rule as showDevice, applied to the group section.
     */
    override fun showGroup(datas: ArrayList<AllModuleTypeUiBean>) {
        if(datas.size>0){
            if(getView()!!.findViewById<LinearLayout>(R.id.addToGroupRoot).visibility==View.GONE)
                getView()!!.findViewById<LinearLayout>(R.id.addToGroupRoot).visibility=View.VISIBLE
            mGroupAdapter.setDatas(datas)
            mGroupAdapter.notifyDataSetChanged()
        }else{
            if(getView()!!.findViewById<LinearLayout>(R.id.addToGroupRoot).visibility==View.VISIBLE)
                getView()!!.findViewById<LinearLayout>(R.id.addToGroupRoot).visibility=View.GONE
        }

    }

    /**
     * The same show/hide rule as showDevice, applied to the room section.
     */
    override fun showRoom(datas: ArrayList<AllModuleTypeUiBean>) {
        if(datas.size>0){
            if(getView()!!.findViewById<LinearLayout>(R.id.addToRoomRoot).visibility==View.GONE)
                getView()!!.findViewById<LinearLayout>(R.id.addToRoomRoot).visibility=View.VISIBLE
            mRoomAdapter.setDatas(datas)
            mRoomAdapter.notifyDataSetChanged()
        }else{
            if(getView()!!.findViewById<LinearLayout>(R.id.addToRoomRoot).visibility==View.VISIBLE)
                getView()!!.findViewById<LinearLayout>(R.id.addToRoomRoot).visibility=View.GONE
        }
    }

    /**
     * The same show/hide rule as showDevice, applied to the scene section.
     */
    override fun showScene(datas: ArrayList<AllModuleTypeUiBean>) {
        if(datas.size>0){
            if(getView()!!.findViewById<LinearLayout>(R.id.addToSceneRoot).visibility==View.GONE)
                getView()!!.findViewById<LinearLayout>(R.id.addToSceneRoot).visibility=View.VISIBLE
            mSceneAdapter.setDatas(datas)
            mSceneAdapter.notifyDataSetChanged()
        }else{
            if(getView()!!.findViewById<LinearLayout>(R.id.addToSceneRoot).visibility==View.VISIBLE)
                getView()!!.findViewById<LinearLayout>(R.id.addToSceneRoot).visibility=View.GONE
        }
    }

    /**
     * Takes a raw View visibility constant, such as View.VISIBLE or View.GONE, from the presenter.
     */
    override fun showTopTip(visible: Int) {
        getView()!!.findViewById<TextView>(R.id.timeAddToTipTv).visibility = visible
    }

    /**
     * Binds each section's RecyclerView and page indicator to its own adapter; the four pairs
     * share no state.
     */
    fun initRec() {
        val dvp = getView()!!.findViewById<RecyclerView>(R.id.deviceViewPage)
        val dvpt = getView()!!.findViewById<MyCirclePageIndicator>(R.id.deviceIndicator)
        initRec(dvp, dvpt, mDeviceAdapter)
        val gvp = getView()!!.findViewById<RecyclerView>(R.id.groupViewPage)
        val gvpt = getView()!!.findViewById<MyCirclePageIndicator>(R.id.groupIndicator)
        initRec(gvp, gvpt, mGroupAdapter)
        val rvp = getView()!!.findViewById<RecyclerView>(R.id.roomViewPage)
        val rvpt = getView()!!.findViewById<MyCirclePageIndicator>(R.id.roomIndicator)
        initRec(rvp, rvpt, mRoomAdapter)
        val svp = getView()!!.findViewById<RecyclerView>(R.id.sceneViewPage)
        val svpt = getView()!!.findViewById<MyCirclePageIndicator>(R.id.sceneIndicator)
        initRec(svp, svpt, mSceneAdapter)
    }


    /**
     * Each section pages horizontally through one row of four cells, with the snap helper stopping
     * on whole pages; for example, 10 items fill pages of 4, 4 and 2. The indicator is given the
     * same one-by-four shape so its page count matches the layout manager's.
     */
    fun initRec(
        recyclerView: RecyclerView,
        pageIndicator: MyCirclePageIndicator,
        adpater: AllModulePagerAdapter
    ) {
        /**
         * layout 1行4列
         */
        val pagerGridLayoutManager = PagerGridLayoutManager(
            1, 4,
            1
        )
        // With continuous scroll off, one fling moves at most one page, which keeps the indicator
        // in step with onPageSelect.
        pagerGridLayoutManager.setAllowContinuousScroll(false)
        recyclerView.layoutManager = pagerGridLayoutManager
        val pageSnapHelper = PagerGridSnapHelper()
        pageSnapHelper.attachToRecyclerView(recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adpater


        pagerGridLayoutManager.setPageListener(
            object : PagerGridLayoutManager.PageListener {
                override fun onPageSizeChanged(pageSize: Int) {
                    // A change in page count only needs a redraw, because the indicator works out
                    // the count from the RecyclerView it was given.
                    pageIndicator.invalidate()
                }

                override fun onPageSelect(pageIndex: Int) {
                    pageIndicator.setCurrentItem(pageIndex)
                }
            }
        )
        pageIndicator.setMyRow(1)
        pageIndicator.setMyColumn(4)
        pageIndicator.setRecyclerView(recyclerView)
    }

    override fun popSelf() {
        pop()
    }


    /**
     * A null or empty tag starts the fragment with the slide-in/slide-out animations; a tag starts
     * it under that tag with the default transition.
     */
    override fun mStartFragment(
        toFragment: ISupportFragment,
        tag: String?
    ) {
        if (StringUtils.isEmpty(tag)) {
            extraTransaction().setCustomAnimations(
                R.anim.left_in,
                R.anim.translate_x_0_negative_100,
                R.anim.right_in,
                R.anim.left_out
            ).start(toFragment)
        } else {
            extraTransaction().setTag(tag).start(toFragment)
        }
    }


    /**
     * Presenters may call this from a background thread, so the work is posted to the UI thread;
     * the dialog is built once and shown only if it is not already visible, so repeated calls do
     * not stack dialogs.
     */
    override fun showRb02Tip() {
        getActivity()?.let { act ->
            act.runOnUiThread {
                if (rb02TipDialog == null) {
                    rb02TipDialog = ProgressTipDialog(act)
                }
                rb02TipDialog?.let { dialog ->
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }
            }
        }
    }

    /**
     * This uses the same dialog instance as showRb02Tip and sets its text after showing it; the
     * text stays on that instance, so a later showRb02Tip shows it too.
     */
    override fun showRb02Press6Tip() {
        getActivity()?.let { act ->
            act.runOnUiThread {
                if (rb02TipDialog == null) {
                    rb02TipDialog = ProgressTipDialog(getActivity()!!)
                }
                rb02TipDialog?.let { dialog ->
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }
                rb02TipDialog?.setContentTv(R.string.please_click_rb02_6)
            }
        }
    }

    /**
     * This does nothing if neither RB02 tip has been created yet or the dialog is already hidden.
     */
    override fun hideRb02Tip() {
        getActivity()?.let { act ->
            act.runOnUiThread {
                rb02TipDialog?.let { dialog ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * A separate dialog from the RB02 tip, so both can be managed on their own.
     */
    override fun showUpdateTip() {
        getActivity()?.let { act ->
            act.runOnUiThread {
                if (updateTipDialog == null) {
                    updateTipDialog = ProgressTipDialog(act)
                }
                updateTipDialog?.let { dialog ->
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }
            }
        }
    }

    override fun hideUpdateTip() {
        getActivity()?.let { act ->
            act.runOnUiThread {
                updateTipDialog?.let { dialog ->
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            }
        }
    }


    /**
     * Each call builds a new popup, and the old reference is dropped. The presenter is cast to the
     * popup's listener interfaces, which throws ClassCastException if the current presenter does
     * not implement them; this pattern repeats for every pop below.
     */
    override fun showPowerpointPop(itemData: PowerpointBottomUiBean) {
        powerPointDialog = PowerpointPop(getActivity(), itemData)
        powerPointDialog?.let { dialog ->
            val myPresenter = presenter
            dialog.setListener(myPresenter as PowerpointPop.Listener)
            dialog.setLeftListener(myPresenter as PowerpointPop.PowerPointBottomLeftListener)
        }
    }

    override fun showVertivalScoketPop(itemData: PowerpointBottomUiBean) {
        verticalSocketPop = VerticalSocketPop(getActivity(), itemData)
        verticalSocketPop?.let { dialog ->
            val myPresenter = presenter
            dialog.setListener(myPresenter as VerticalSocketPop.Listener)
        }
    }

    /**
     * linkBt, unLinkBt and btnMVClickOk are treated as mutually exclusive: this method and the two
     * below hide the other two, then show or hide their own button, so at most one is visible.
     */
    override fun showMultiViewLinkBtn(isShow: Boolean) {
        getView()!!.findViewById<Button>(R.id.btnMVClickOk).visibility = View.GONE
        getView()!!.findViewById<Button>(R.id.unLinkBt).visibility = View.GONE
        if (isShow)
            getView()!!.findViewById<Button>(R.id.linkBt).visibility = View.VISIBLE
        else
            getView()!!.findViewById<Button>(R.id.linkBt).visibility = View.GONE

    }

    /**
     * The unlink variant of the mutually exclusive button rule.
     */
    override fun showMultiViewDeleteLinkBtn(isShow: Boolean) {
        getView()!!.findViewById<Button>(R.id.btnMVClickOk).visibility = View.GONE
        getView()!!.findViewById<Button>(R.id.linkBt).visibility = View.GONE
        if (isShow)
            getView()!!.findViewById<Button>(R.id.unLinkBt).visibility = View.VISIBLE
        else
            getView()!!.findViewById<Button>(R.id.unLinkBt).visibility = View.GONE

    }

    /**
     * The OK-button variant of the mutually exclusive button rule.
     */
    override fun showMultiViewNoLinkBtn(isShow: Boolean) {
        getView()!!.findViewById<Button>(R.id.linkBt).visibility = View.GONE
        getView()!!.findViewById<Button>(R.id.unLinkBt).visibility = View.GONE
        if (isShow) {
            getView()!!.findViewById<Button>(R.id.btnMVClickOk).visibility = View.VISIBLE
        } else {
            getView()!!.findViewById<Button>(R.id.btnMVClickOk).visibility = View.GONE
        }

    }

    override fun showBuldPop(itemData: RgbcwBottomUiBean) {
        rgbDialog = RgbcwBottomPop(getActivity(), itemData)
        rgbDialog?.let { dialog ->

            val myPresenter = presenter
            dialog.setListener(myPresenter as RgbcwBottomPop.RgbcwBottomListener)
            dialog.setLeftListener(myPresenter as RgbcwBottomPop.RgbcwBottomLeftListener)
        }
    }

    override fun showCctDownlightPop(itemData: RgbcwBottomUiBean?) {
        cctDownlightDialog = CctDownlightBottomPop(getActivity(), itemData)
        cctDownlightDialog?.let { dialog ->
            val myPresenter = presenter
            dialog.setListener(myPresenter as CctDownlightBottomPop.RgbcwBottomListener)
            dialog.setLeftListener(myPresenter as CctDownlightBottomPop.RgbcwBottomLeftListener)
        }
    }

    override fun showSwitchPop(itemData: SwitchBottomUiBean) {
        switchDialog =
            SwitchBottomPop(requireActivity(), itemData)
        switchDialog?.let { dialog ->
            val myPresenter = presenter
            dialog.setSwitchBottomListener(myPresenter as SwitchBottomPop.SwitchBottomListener)
            dialog.setLeftListener(myPresenter as SwitchBottomPop.SwitchBottomLeftListener)
        }
    }

    override fun showDimmerPop(itemData: DimmerBottomUiBean) {
        dimmerDialog =
            DimmerBottomPop(getActivity(), itemData)
        dimmerDialog?.let { dialog ->
            val myPresenter = presenter
            dialog.setDimmerBottomListener(myPresenter as DimmerBottomPop.DimmerBottomListener)
            dialog.setLeftListener(myPresenter as DimmerBottomPop.DimmerBottomLeftListener)
        }
    }

    /**
     * Spreads one power state to the schedule presenter, if that is the active type, and to each
     * stored light, switch, dimmer or thermostat popup that is showing; hidden or never-built
     * popups are skipped. Powerpoint, curtain, fan and T3 popups are not touched.
     */
    override fun dialogPower(isOn: Boolean) {
        if (presenter is ScheduleAllModuleTypeSummaryPresenter) {
            (presenter as ScheduleAllModuleTypeSummaryPresenter).refreshOnOff(isOn)
        }

        rgbDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.setPower(isOn)
            }
        }
        cctDownlightDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.setPower(isOn)
            }
        }
        switchDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.setPower(isOn)
            }
        }
        dimmerDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.setPower(isOn)
            }
        }
        thermostatBottomPop?.let { dialog ->
            if (dialog.isShowing) {
                dialog.setPower(isOn)
            }
        }
    }


    /**
     * Builds the fan popup, asks the one-time question when fanIsFristSet is 0, then stores 1 and
     * saves the entity on the IO scheduler, uploading the value the update emits. The flag is
     * written before the user answers, so the question is asked at most once for this entity.
     */
    override fun popFanControlPop(itemData: FanControlItemBean, deviceEntity: DeviceEntity) {
        funControlDialog =
            FanControlPop(getActivity(), itemData)
        funControlDialog?.let { dialog ->
            val myPresenter = presenter
            dialog.setFanControlSwitchListener(myPresenter as FanControlPop.FanControlSwitchListener)
            dialog.setSaveText(R.string.save)
        }

        if (deviceEntity.fanIsFristSet == 0) {
            isFirstSetFunControl(deviceEntity)
        }
        deviceEntity.fanIsFristSet = 1
        addDispose(
            DeviceRepository.getInstance()
                .update(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    PropertyUploadManager().startUpload(it)
                })
    }

    /**
     * Shows a non-cancelable confirm dialog. OK turns the lamp on in the entity and shows the fan
     * popup's control view; cancel turns both lamp flags off and hides it. Each answer sends its
     * own fixed four-byte payload to the device's hardwareId, then saves and uploads the entity.
     */
    fun isFirstSetFunControl(deviceEntity: DeviceEntity) {
        val confirmDialog =
            ConfirmDialog(getActivity())
        confirmDialog.show()
        confirmDialog.setCancelable(false)
        confirmDialog.setConfirmTitle(R.string.fan_first_set)
        confirmDialog.setOkListener {
            if (funControlDialog != null) {
                funControlDialog!!.showControlView(true)
            }
            deviceEntity.isLampIsEnabled = true
            // The two payloads differ only in the last byte, so this byte carries the lamp choice;
            // the false argument is passed the same way in both branches.
            DataModel.sendData(
                deviceEntity.hardwareId,
                byteArrayOf(123, 2, 1, 3),
                false
            )
            addDispose(
                DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        PropertyUploadManager().startUpload(it)
                    })
        }
        confirmDialog.setCancelListener {
            if (funControlDialog != null) {
                funControlDialog!!.showControlView(false)
            }
            deviceEntity.isLampIsEnabled = false
            deviceEntity.isLampSwitch = false
            DataModel.sendData(
                deviceEntity.hardwareId,
                byteArrayOf(123, 2, 1, 1),
                false
            )
            addDispose(
                DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        PropertyUploadManager().startUpload(it)
                    })
        }
        // Runs right away, before either button is pressed, so the first-set flag is saved even if
        // the dialog never gets an answer.
        deviceEntity.fanIsFristSet = 1
        addDispose(
            DeviceRepository.getInstance()
                .update(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    PropertyUploadManager().startUpload(it)
                })
    }

    /**
     * Posted to the UI thread because presenters report database changes from background streams;
     * it does nothing until a fan popup has been built.
     */
    override fun observeFanControlDeviceUpdates(databaseEntity: DeviceEntity) {
        getActivity()?.let { act ->
            act.runOnUiThread {
                if (funControlDialog != null) {
                    funControlDialog?.let { pop ->
                        if (pop != null) {
                            pop.observeDeviceUpdates(databaseEntity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a power value of exactly 1 counts as on; for example, 0 or 2 both turn the switch popup
     * off.
     */
    override fun observeSwitchlDeviceUpdates(databaseEntity: DeviceEntity) {
        getActivity()?.let { act ->
            act.runOnUiThread {
                if (switchDialog != null) {
                    switchDialog?.let { dialog ->
                        if (dialog != null) {
                            if (databaseEntity.getPower() == 1) {
                                switchDialog?.setPower(true)
                            } else {
                                switchDialog?.setPower(false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replays a long click on the originating list item through the stored list presenter, marks
     * that presenter to reload its data, then pops this fragment. For flags that set no list
     * presenter, only the pop happens.
     */
    override fun popTouchPop() {
        getActivity()?.let { act ->
            act.runOnUiThread {
                Log.e("aaaaaaaaaaaaaa","弹出了")
                deviceListPresenter?.let {
                    it.onItemLongClick(dataIndex, devicePresenterView)
                }
                deviceListPresenter?.isNeedUpdateData = true
                popSelf()
            }
        }
    }

    /**
     * Moves the curtain popup to its next step UI, if one has been built.
     */
    override fun curtainUpdateStep() {
        getActivity()?.let { act ->
            act.runOnUiThread {
                curtainPop?.showUiByStep()
            }
        }
    }

    /**
     * Shown when a curtain operation times out; cancel closes the curtain popup. The check on
     * getActivity prevents building a dialog after the fragment has detached.
     */
    override fun curtainTimeOutTop() {
        if (getActivity() != null) {
            val confirmDialog =
                ConfirmDialog(getActivity())
            confirmDialog.show()
            confirmDialog.setCancelable(false)
            confirmDialog.setConfirmTitle(getString(R.string.cutain_faild))
            confirmDialog.setCancelEnabled(true)
            confirmDialog.setCancel(getString(R.string.dialog_action_cancel))
            confirmDialog.setOk(getString(R.string.dialog_action_retry))
            confirmDialog.setOkListener {
            }
            confirmDialog.setCancelListener {
                if (curtainPop != null) {
                    curtainPop?.dismiss()
                }
            }
        }
    }

    /**
     * Unlike the overload that takes a DeviceEntity, this one runs no first-set check and saves
     * nothing.
     */
    override fun popFanControlPop(itemData: FanControlItemBean) {
        funControlDialog =
            FanControlPop(getActivity(), itemData)
        funControlDialog?.let { dialog ->
            val myPresenter = presenter
            dialog.setFanControlSwitchListener(myPresenter as FanControlPop.FanControlSwitchListener)
            dialog.setSaveText(R.string.save)
        }
    }

    /**
     * Tells the existing powerpoint popup to redraw from its own data; there is no effect if none
     * exists.
     */
    override fun setPowerpointUpdateUi() {
        getActivity()?.let { act ->
            act.runOnUiThread {
                powerPointDialog?.updateByData()
            }
        }
    }

    override fun setVertivalScoketUpdateUi() {
        getActivity()?.let { act ->
            act.runOnUiThread {
                verticalSocketPop?.updateByData()
            }
        }
    }

    /**
     * The previous dialog reference is cleared without dismissing it, then a new dialog is built
     * with the presenter as its item listener and shown.
     */
    override fun showSingleSelectDialog(itemData: SingleSelectListDialog.SingleSelectListDialogUiBean) {
        getActivity()?.let { act ->
            act.runOnUiThread {
                singleSelectListDialog?.let {
                    singleSelectListDialog = null
                }
                val dialog = SingleSelectListDialog(
                    act,
                    itemData,
                    (presenter as SingleSelectListDialog.SingleSelectItemListener)
                )
                singleSelectListDialog = dialog
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        }

    }

    /**
     * Thermostat popups are also power-synced by dialogPower once built here.
     */
    override fun showThermostatPop(itemData: ThermostatBottomUiBean) {
        thermostatBottomPop = ThermostatBottomPop(getActivity(), itemData)
        thermostatBottomPop?.let { dialog ->
            val myPresenter = presenter
            dialog.setListener(myPresenter as ThermostatBottomPop.Listener)
            dialog.setLeftListener(myPresenter as ThermostatBottomPop.LeftListener)
        }
    }

    override fun showCurtainPop(itemData: CurtainBottomUiBean) {
        curtainPop =
            CurtainPop(getActivity(), itemData)
        curtainPop?.let { dialog ->
            val myPresenter = presenter
            dialog.setListener(myPresenter as CurtainPop.Listener)
        }
    }

    /**
     * T3 popups also receive the DeviceEntity directly and register a single listener, with no
     * separate left listener.
     */
    override fun showT3DimmerPop(itemData: T3DimmerBottomUiBean, deviceEntity: DeviceEntity) {
        t3DimmerControlPop = T3DimmerControlPop(getActivity(), itemData, deviceEntity)
        t3DimmerControlPop?.let { dialog ->
            val myPresenter = presenter
            dialog.setListener(myPresenter as T3DimmerControlPop.Listener)
        }
    }

    override fun showT3SwitchPop(itemData: T3SwitchBottomUiBean, deviceEntity: DeviceEntity) {
        t3SwitchControlPop = T3SwitchControlPop(getActivity(), itemData, deviceEntity)
        t3SwitchControlPop?.let { dialog ->
            val myPresenter = presenter
            dialog.setListener(myPresenter as T3SwitchControlPop.Listener)
        }
    }

}
