/*
 * Shows a paged grid of items in one of two ScrollLayout containers and serves as the View half of
 * an MVP pair: onCreate reads the Serializable stored under "param1" and builds one of six
 * presenters, each of which receives this fragment, and the presenter then steers the screen
 * through the GridViewpagerContract.View overrides below. The left container and containerRight
 * each get their own ScrollAdapter and a 4-by-4 layout, and a MyCirclePageIndicator mirrors the
 * page count and the current page. topLeftOn/topRightOn and showDatas/showRightDatas decide which
 * grid is visible. The isReorder flag is shared by both grids and by the bottom buttons, which
 * refuse add-to, all-on and all-off while it is set. The show/pop methods build a bottom popup,
 * keep it in a field and give it the presenter as listener, so later set*UpdateUi, dialogPower and
 * observe calls refresh the popup still held.
 */
package com.galnorex.mesh.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.R
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.galnorex.mesh.base.FirstLevelNestLazyFragment
import com.galnorex.mesh.bean.FanControlItemBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.bootompop.DayLightSensorBottomUiBean
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.Rb02BottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.Rsibh5BottomUiBean
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean
import com.galnorex.mesh.bean.transitionacrossactivity.GroupAddDeviceTransmissionBean
import com.galnorex.mesh.bean.transitionacrossactivity.GroupRemoveDeviceTransmissionBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.mvp.constract.GridViewpagerContract
import com.galnorex.mesh.mvp.presenter.DeviceListAddToPresenter
import com.galnorex.mesh.mvp.presenter.DeviceListPresenter
import com.galnorex.mesh.mvp.presenter.GroupAddDevicePresenter
import com.galnorex.mesh.mvp.presenter.GroupListPresenter
import com.galnorex.mesh.mvp.presenter.GroupRemoveDevicePresenter
import com.galnorex.mesh.mvp.presenter.SceneListPresenter
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.adapter.GridViewPagerAdapter
import com.galnorex.mesh.ui.adapter.ViewPageItemListener
import com.galnorex.mesh.ui.adapter.drag.scrollAdapter.ScrollAdapter
import com.galnorex.mesh.ui.adapter.drag.scrollAdapter.wight.ScrollLayout
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.galnorex.mesh.view.bottompop.CurtainPopWithProcessLogic
import com.galnorex.mesh.view.bottompop.D8PanelControlPop
import com.galnorex.mesh.view.bottompop.DayLightSensorPop
import com.galnorex.mesh.view.bottompop.DimmerBottomPop
import com.galnorex.mesh.view.bottompop.DryContactPop
import com.galnorex.mesh.view.bottompop.FanControlPop
import com.galnorex.mesh.view.bottompop.MultiviewControlPop
import com.galnorex.mesh.view.bottompop.PirControlPop
import com.galnorex.mesh.view.bottompop.PowerpointPop
import com.galnorex.mesh.view.bottompop.R5bsbh2Pop
import com.galnorex.mesh.view.bottompop.Rb02Pop
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import com.galnorex.mesh.view.bottompop.Rsibh5Pop
import com.galnorex.mesh.view.bottompop.RsmbPrescenePushPop
import com.galnorex.mesh.view.bottompop.SixInputPop
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.galnorex.mesh.view.bottompop.T3CCTBottomPop
import com.galnorex.mesh.view.bottompop.T3DimmerControlPop
import com.galnorex.mesh.view.bottompop.T3PanelControlPop
import com.galnorex.mesh.view.bottompop.T3SwitchControlPop
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop
import com.galnorex.mesh.view.bottompop.TouchPanelControlPop
import com.galnorex.mesh.view.bottompop.VerticalSocketPop
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.squareup.otto.Subscribe

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import me.yokeyword.fragmentation.ISupportFragment

/**
 * Implements the ScrollLayout callbacks so both containers report page, edit and add/delete events
 * here. Parcelable covers only isReorder, flag100PercentLoadData and lastTime; the presenter,
 * adapters and popups are rebuilt from arguments in onCreate.
 */
class GridViewPagerFragment() : FirstLevelNestLazyFragment(), GridViewpagerContract.View, ScrollLayout.OnAddOrDeletePage, ScrollLayout.OnPageChangedListener, ScrollLayout.OnEditModeListener,
    Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them (byte, byte, long). Changing
     * either side alone misreads the rest. Any nonzero byte becomes true.
     */
    constructor(parcel: Parcel) : this() {
        isReorder = parcel.readByte() != 0.toByte()
        flag100PercentLoadData = parcel.readByte() != 0.toByte()
        lastTime = parcel.readLong()
    }

    private val TAG = javaClass.simpleName
    /**
     * Assigned only in onCreate, and only when the argument matches one of the six recognised
     * values. With any other argument, the first use in initGridView or onViewCreated throws
     * UninitializedPropertyAccessException. Several methods cast it to listener interfaces, so the
     * presenter class must implement each interface whose popup it triggers, or the cast throws
     * ClassCastException.
     */
    private lateinit var presenter: GridViewpagerContract.Presenter
    /**
     * Reorder mode for both grids. It is set only inside the OK handler of the
     * reorder/reorderRight dialogs and cleared by reorder(true), reorderRight(true) and
     * addToClick. While it is true the bottom buttons show a warning instead of acting, and
     * onSupportVisible skips reloading. New ScrollAdapters also take its current value when
     * initGridView and initGridViewRight run.
     */
    var isReorder= false
    // The device list shows the reorder button and the add-to style; set in onCreate.
    private var isDeviceFragment = false
    // Group and scene lists show tv_group_scene_reorder; set in onCreate.
    private var isShowReorderButton = false
    /**
     * Adapter of the left container. It stays null until initGridView runs in onViewCreated, and
     * reorder and addToClick dereference it with !!, so they must not run before the view exists.
     */
    private var mItemsAdapter: ScrollAdapter? = null
    /**
     * Adapter of containerRight, created in initGridViewRight and used only by reorderRight and
     * showRightDatas.
     */
    private var mRightItemsAdapter: ScrollAdapter? = null
    /**
     * Adapter for the detached RecyclerView handed to the page indicator. It is built around the
     * same presenter listener as the grids.
     */
    private var mAdapter: GridViewPagerAdapter? = null
    /**
     * Set in onCreate only when an activity is attached. If it were never set, showLoading and
     * hideLoading would throw when they touch it.
     */
    private lateinit var loadingDialog : ProgressTipDialog
    /**
     * Raised by a tap on the left toolbar icon. On the next onSupportVisible it forces reorder
     * mode off on both grids, reloads data, and is then cleared, so it acts once per tap.
     */
    private var flag100PercentLoadData = false
    /**
     * Required by ScrollLayout.OnEditModeListener; it only logs and changes no state.
     */
    override fun onEdit() {
        Log.e("test", "onEdit")
    }

    /**
     * Both containers register this fragment, so a page change in either grid lands here. Only the
     * device list presenter is asked for the echo state of the newly shown page index; the
     * indicator is moved in every case.
     */
    override fun onPage2Other(former: Int, current: Int) {
        Log.e("test", "former-->$former  current-->$current")
        // Copied to a local val because a var property cannot be smart-cast after the is-check; p
        // can be.
        val p = presenter
        if(p is DeviceListPresenter) {
            p.getDeviceEchoState(current)
        }
        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setCurrentItem(current)
    }

    /**
     * ScrollLayout reports page additions and removals here; they are only logged.
     */
    override fun onAddOrDeletePage(page: Int, isAdd: Boolean) {
        Log.e("test", "page-->$page  isAdd-->$isAdd")
    }

    /**
     * Set only by showCurtainPop when the curtain item carries a DeviceEntity. It is the only
     * popup that gets mesh responses, through onEvent.
     */
    private var curtainPopWithProcessLogic: CurtainPopWithProcessLogic? = null

    /**
     * Otto delivers mesh responses here between the register call in onViewCreated and the
     * unregister call in onDestroyView. They are forwarded only when the self-driven curtain pop
     * exists.
     */
    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        curtainPopWithProcessLogic?.onEvent(event)
    }

    /**
     * Runs before any view exists. It creates the throttle subscription, the loading dialog and
     * the presenter, and the view setup in onViewCreated depends on all three.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        println("GrviewPager 创建了")
        // throttleLast emits only the newest value from each fixed 500 ms window, on the main
        // thread. For example, values pushed at 10, 120 and 480 ms give a single refresh near 500
        // ms carrying the 480 ms value. debounceSubject is declared further down, but property
        // initialisers run in the constructor, so it already exists here. An exception thrown by
        // the refresh is printed and ends the subscription, after which later pushes no longer
        // refresh the grid.
        subscribe = debounceSubject.throttleLast(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ o -> notifyListenerDelay(o) },
                { it.printStackTrace() })

        // Without an attached activity loadingDialog stays uninitialised. Nothing else in this
        // file assigns it.
        activity?.let {
            loadingDialog = ProgressTipDialog(it)
        }
        // With no arguments nothing in this block runs, so no presenter and no flags are set.
        arguments?.run {
            // The key matches the one newInstance uses. The value may be a transmission bean or
            // one of the type strings below.
            val iniBean = getSerializable("param1")
            // Group add and group remove screens are nested below a first-level screen. They clear
            // isFirstLevelFragment and hand the bean's device list to the presenter.
            if (iniBean is GroupAddDeviceTransmissionBean) {
                isFirstLevelFragment = false
                isDeviceFragment = false
                presenter = GroupAddDevicePresenter(this@GridViewPagerFragment, iniBean.deviceEntities)
            } else if (iniBean is GroupRemoveDeviceTransmissionBean) {
                isFirstLevelFragment = false
                isDeviceFragment = false
                presenter = GroupRemoveDevicePresenter(this@GridViewPagerFragment, iniBean.deviceEntities)
            } else if (iniBean == "fragment_type_device") {
                // The only branch that sets isDeviceFragment, which later makes initTitle show
                // reorderTv. isFirstLevelFragment keeps the base class default here.
                isDeviceFragment = true
                presenter = DeviceListPresenter(this@GridViewPagerFragment, context)
            } else if (iniBean == "fragment_type_device_add_to") {
                isFirstLevelFragment = false
                isDeviceFragment = false
                presenter = DeviceListAddToPresenter(this@GridViewPagerFragment)
                // Each event pops this fragment, whatever its content.
                addDispose(RxBus.get().toObservable(RxEvents.DevicePopAddToFrag::class.java).subscribe {
                    pop()
                })
            } else if (iniBean == "fragment_type_group") {
                presenter = GroupListPresenter(this@GridViewPagerFragment, context)
                isShowReorderButton = true
                println(" group 那里 isShowReorderButton = $isShowReorderButton")
            } else if (iniBean == "fragment_type_scene") {
                presenter = SceneListPresenter(this@GridViewPagerFragment, context)
                isShowReorderButton = true
                println(" Scene 那里 isShowReorderButton = $isShowReorderButton")
            }

        }
        // Every creation of this fragment overwrites App's activity reference with its own host
        // activity, or with null if none is attached.
        App.get().mActivity = activity

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val inflate = inflater.inflate(R.layout.fragment_grid_viewpager, container, false)
        val toolbar = inflate.findViewById<View>(R.id.toolbar)
        // The toolbar is handed to the base class hook before the view is returned, so it is bound
        // before onViewCreated runs.
        initBySubAfterBindView(toolbar)
        return inflate
    }

    /**
     * Order matters here. initTitle reads the flags set in onCreate, the init*Grid calls cast
     * presenter to ViewPageItemListener, and bus registration comes before
     * presenter.onViewCreated, so any mesh response that follows presenter startup can reach
     * onEvent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTitle()
        initGridView()
        initGridViewRight()
        initEvent()
        App.bus.register(this)
        presenter.onViewCreated()
    }

    /**
     * Part of the contract; it does nothing on this screen.
     */
    override fun topSort() {
    }

    /**
     * The bus registration from onViewCreated is undone here, so a recreated view registers again.
     */
    override fun onDestroyView() {
        App.bus.unregister(this)
        super.onDestroyView()
    }

    /**
     * The presenter is destroyed first, then the throttle subscription is disposed.
     */
    override fun onDestroy() {
        // super.onDestroy runs before both teardown steps. The subscription is disposed only if it
        // exists and is not already disposed.
        super.onDestroy()
        presenter.onDestroy()
        subscribe?.run {
            if (!isDisposed) dispose()
        }
    }

    /**
     * Each time the fragment becomes visible, the global echo display flag is switched on and data
     * is usually reloaded.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        GlobalBean.getInstance().setTyEchoShow(true)
        // After a left-icon tap, both grids leave reorder mode and reload whatever their state.
        // Otherwise a reload happens only when not reordering, so items being dragged are not
        // replaced underneath the user.
        if (flag100PercentLoadData) {
            // reorder(true) and reorderRight(true) dereference the adapters with !!, so this path
            // needs onViewCreated to have run.
            reorder(true)
            reorderRight(true)
            flag100PercentLoadData = false
            presenter.loadDatas()
        } else if (! isReorder) presenter.loadDatas()

    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Lets the presenter stop whatever it runs while the fragment is shown.
        presenter.onUserInvisible()
    }

    /**
     * Sets the fixed toolbar icons, then the reorder buttons according to the type chosen in
     * onCreate. Only the device list shows reorderTv, and only group and scene lists show
     * tv_group_scene_reorder.
     */
    fun initTitle() {
        requireView().findViewById<ImageView>(R.id.leftIv).visibility = VISIBLE
        requireView().findViewById<ImageView>(R.id.leftIv).setImageResource(R.drawable.navigation_add)
        requireView().findViewById<ImageView>(R.id.rightIv).visibility = VISIBLE
        requireView().findViewById<ImageView>(R.id.rightIv).setImageResource(R.drawable.navigation_home)
        requireView().findViewById<TextView>(R.id.mainTitleTv).isAllCaps = true

        if (isDeviceFragment) {
            requireView().findViewById<TextView>(R.id.reorderTv).visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.addToTv).setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
        } else {
            requireView().findViewById<TextView>(R.id.reorderTv).visibility = INVISIBLE
            requireView().findViewById<TextView>(R.id.addToTv).setBackgroundResource(R.drawable.shape_btn_add_to)
        }
        if (isShowReorderButton) {
            requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).visibility = VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).visibility = GONE
        }
    }

    private val plistener = object : PagerGridLayoutManager.PageListener {
        override fun onPageSizeChanged(pageCount: Int) {
            /**重新赋值给逻辑PageCount*/
            requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setMyTotalPageCount(pageCount)
        }

        override fun onPageSelect(pageIndex: Int) {
            /**可以用这个来改变 头部指示器*/
            requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator).onPageSelected(pageIndex)
        }
    }

    /**
     * Builds the left grid with an empty list and wires its callbacks. The real items arrive later
     * through showDatas.
     */
    private fun initGridView() {
        val data: List<LargeListItemUiBean> = ArrayList()
        // isReorder is read once here, so an adapter built while reordering starts in reorder
        // mode.
        mItemsAdapter = ScrollAdapter(context, isReorder, data)
        requireView().findViewById<ScrollLayout>(R.id.container).setOnAddPage(this)
        requireView().findViewById<ScrollLayout>(R.id.container).setOnPageChangedListener(this)
        requireView().findViewById<ScrollLayout>(R.id.container).setOnEditModeListener(this)
        // The presenter receives item interactions from the grid and must implement
        // ViewPageItemListener, or this cast throws.
        requireView().findViewById<ScrollLayout>(R.id.container).setSaAdapter(mItemsAdapter, presenter as ViewPageItemListener)
        // 4 columns by 4 rows. showDatas derives page counts from the container's maxItemPerPage.
        requireView().findViewById<ScrollLayout>(R.id.container).setColCount(4)
        requireView().findViewById<ScrollLayout>(R.id.container).setRowCount(4)
        // The indicator is set to 4 rows and 1 column.
        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setMyRow(4)
        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setMyColumn(1)

        //添加下分页点，
        val pageRecycleView = context?.let { RecyclerView(it) }
        // The RecyclerView is created in code and never added to the layout. If context is null
        // the RecyclerView is null, and the indicator receives null.
        pageRecycleView?.layoutManager = LinearLayoutManager(context)
        // This adapter also casts presenter to ViewPageItemListener.
        mAdapter = GridViewPagerAdapter(presenter as ViewPageItemListener)
        pageRecycleView?.adapter = mAdapter
        // The indicator gets the detached list, while the page count and current page are pushed
        // to it separately from showDatas, showRightDatas and onPage2Other.
        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setRecyclerView(pageRecycleView)
    }

    /**
     * Same setup as the left grid, but it shares this fragment's page and edit listeners and does
     * not touch the indicator configuration.
     */
    private fun initGridViewRight() {
        val data: List<LargeListItemUiBean> = ArrayList()
        mRightItemsAdapter = ScrollAdapter(context, isReorder, data)
        requireView().findViewById<ScrollLayout>(R.id.containerRight).setOnAddPage(this)
        requireView().findViewById<ScrollLayout>(R.id.containerRight).setOnPageChangedListener(this)
        requireView().findViewById<ScrollLayout>(R.id.containerRight).setOnEditModeListener(this)
        requireView().findViewById<ScrollLayout>(R.id.containerRight).setSaAdapter(mRightItemsAdapter, presenter as ViewPageItemListener)
        requireView().findViewById<ScrollLayout>(R.id.containerRight).setColCount(4)
        requireView().findViewById<ScrollLayout>(R.id.containerRight).setRowCount(4)

    }

    /**
     * Refresh throttle timestamp. notifyDataChanged drops calls within 200 ms of it and
     * overwrites it. It is also written to and read back from the Parcel.
     */
    internal var lastTime: Long = 0

    // Navigation throttle timestamp used only by mStartFragment.
    private var lastStartTime: Long = 0
    /**
     * Wires the toolbar, the bottom buttons and the top tabs to the presenter. Every handler reads
     * isReorder at click time, not at wiring time.
     */
    fun initEvent() {
        // Besides the presenter action, this tap arms flag100PercentLoadData, which resets reorder
        // mode and reloads on the next onSupportVisible.
        requireView().findViewById<ImageView>(R.id.leftIv).setOnClickListener {
            presenter.leftClick()
            flag100PercentLoadData = true
        }
        requireView().findViewById<ImageView>(R.id.rightIv).setOnClickListener {
            presenter.rightClick()
        }
        // Add-to, all-on and all-off share the same guard. While reordering they only show the
        // warning dialog and never reach the presenter.
        requireView().findViewById<TextView>(R.id.addToTv).setOnClickListener {
            if (isReorder) {
                //不能操作
                showTellReorderingDialog()
            } else {
                presenter.addToClick()
            }
        }
        requireView().findViewById<TextView>(R.id.allOnTv).setOnClickListener {
            if (isReorder) {
                //不能操作
                showTellReorderingDialog()
            } else {
                presenter.allOnClick()
            }
        }
        requireView().findViewById<TextView>(R.id.allOffTv).setOnClickListener {
            if (isReorder) {
                //不能操作
                showTellReorderingDialog()
            } else {
                presenter.allOffClick()
            }
        }

        // Both reorder buttons call the same presenter method, so the visible one, chosen by
        // screen type and tab, makes no difference to the presenter.
        requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).setOnClickListener {
            presenter.reorderClick()
        }
        requireView().findViewById<TextView>(R.id.reorderTv).setOnClickListener {
            presenter.reorderClick()
        }
        // Top tab taps go to the presenter, which may answer with topLeftOn or topRightOn.
        requireView().findViewById<TextView>(R.id.topLeftTv).setOnClickListener { presenter.topLeftClick() }
        requireView().findViewById<TextView>(R.id.topRightTv).setOnClickListener { presenter.topRightClick() }
    }

    ////add to 关闭移动动画
    override fun addToClick() {
        // Leaves reorder mode on the left grid only and stops its animation, then restores the
        // reorderTv and addToTv styles. It does nothing when not reordering. Unlike reorder(true),
        // it leaves the reorder button texts as they are.
        if (isReorder) {
            isReorder = false
            // The adapter flag and the fragment flag are both cleared so later clicks and newly
            // built adapters agree.
            mItemsAdapter!!.isReorder = false
            mItemsAdapter!!.clearAnimation()
            requireView().findViewById<TextView>(R.id.reorderTv).setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
            requireView().findViewById<TextView>(R.id.reorderTv)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
            requireView().findViewById<TextView>(R.id.addToTv).setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
            requireView().findViewById<TextView>(R.id.addToTv)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
        }
    }

    /**
     * Shows a dialog with no cancel button that cannot be dismissed by back or an outside tap. Its
     * OK handler is empty. Both reorder buttons are also relabelled with the done string.
     */
    fun showTellReorderingDialog() {
        if (null != activity) {
            val dialog =
                ConfirmDialog(
                    activity
                )
            dialog.show()
            dialog.setCancelable(false)
            dialog.setConfirmTitle(getString(R.string.dialog_reorder_can_not_operation))
            dialog.setCancelEnabled(false)
            dialog.setOk(getString(R.string.done))
            dialog.setOkListener { }
            // The labels change as the dialog opens, not when OK is pressed.
            requireView().findViewById<TextView>(R.id.reorderTv).text = "${getString(R.string.done)}"
            requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).text = "${getString(R.string.done)}"
        }
    }

    /**
     * The argument is the current state, so false means reordering is off and should start, and
     * true means it should stop. Starting asks for confirmation first; only the dialog's OK turns
     * on reorder mode and animation for the left grid, while the button labels switch to done at
     * once. Stopping acts immediately with no dialog.
     */
    override fun reorder(isReorders: Boolean) {
        if (!isReorders) {
            if (null != activity) {
                val dialog =
                    ConfirmDialog(
                        activity
                    )
                dialog.show()
                dialog.setCancelable(false)
                dialog.setConfirmTitle(getString(R.string.reorder_msg))
                dialog.setCancelEnabled(false)
                dialog.setOk(getString(R.string.done))
                dialog.setOkListener {
                    // Runs the state change and restyling on the UI thread, whatever thread the OK
                    // callback arrives on.
                    activity?.runOnUiThread {
                        mItemsAdapter!!.isReorder = true
                        isReorder = true
                        mItemsAdapter!!.startAllAnimation()
                        requireView().findViewById<TextView>(R.id.tv_group_scene_reorder)
                            .setBackgroundResource(R.drawable.shape_btn_solid_100_29)
                        requireView().findViewById<TextView>(R.id.tv_group_scene_reorder)
                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))

                        requireView().findViewById<TextView>(R.id.reorderTv).setBackgroundResource(R.drawable.shape_btn_all_on_sel)
                        requireView().findViewById<TextView>(R.id.reorderTv)
                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))
                        requireView().findViewById<TextView>(R.id.addToTv).setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
                        requireView().findViewById<TextView>(R.id.addToTv)
                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
                    }
                }
                // Set right after the dialog opens, before the user confirms.
                requireView().findViewById<TextView>(R.id.reorderTv).text = "${getString(R.string.done)}"
                requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).text = "${getString(R.string.done)}"
            }

        } else {
            // Stopping clears both the adapter flag and the shared isReorder and stops the item
            // animation before restyling the three buttons.
            mItemsAdapter!!.isReorder = false
            isReorder = false
            mItemsAdapter!!.clearAnimation()
            requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).setBackgroundResource(R.drawable.shape_btn_stroke_100_29)
            requireView().findViewById<TextView>(R.id.tv_group_scene_reorder)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
            requireView().findViewById<TextView>(R.id.reorderTv).setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
            requireView().findViewById<TextView>(R.id.reorderTv)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
            requireView().findViewById<TextView>(R.id.addToTv).setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
            requireView().findViewById<TextView>(R.id.addToTv)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
            // Inside run the receiver is the activity, so getString resolves through it, and the
            // labels are reset only when an activity is attached.
            activity?.run {
                requireView().findViewById<TextView>(R.id.reorderTv).text = "${getString(R.string.reorder)}"
                requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).text = "${getString(R.string.reorder)}"
            }

        }
    }

    /**
     * Mirror of reorder for containerRight. It uses mRightItemsAdapter but the same isReorder flag
     * and the same three buttons.
     */
    override fun reorderRight(isReorders: Boolean) {
        if (!isReorders) {
            if (null != activity) {
                val dialog =
                    ConfirmDialog(
                        activity
                    )
                dialog.show()
                dialog.setCancelable(false)
                dialog.setConfirmTitle(getString(R.string.reorder_msg))
                dialog.setCancelEnabled(false)
                dialog.setOk(getString(R.string.done))
                dialog.setOkListener {
                    activity?.runOnUiThread {
                        mRightItemsAdapter!!.isReorder = true
                        // isReorder is shared, so entering reorder on either grid blocks the
                        // bottom buttons. Leaving it on either grid clears the flag for both.
                        isReorder = true
                        mRightItemsAdapter!!.startAllAnimation()
                        requireView().findViewById<TextView>(R.id.tv_group_scene_reorder)
                            .setBackgroundResource(R.drawable.shape_btn_solid_100_29)
                        requireView().findViewById<TextView>(R.id.tv_group_scene_reorder)
                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))

                        requireView().findViewById<TextView>(R.id.reorderTv).setBackgroundResource(R.drawable.shape_btn_all_on_sel)
                        requireView().findViewById<TextView>(R.id.reorderTv)
                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))
                        requireView().findViewById<TextView>(R.id.addToTv).setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
                        requireView().findViewById<TextView>(R.id.addToTv)
                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
                    }
                }
                requireView().findViewById<TextView>(R.id.reorderTv).text = "${getString(R.string.done)}"
                requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).text = "${getString(R.string.done)}"
            }

        } else {
            // Only the right adapter's animation is stopped here; the left adapter keeps its own
            // flag.
            mRightItemsAdapter!!.isReorder = false
            isReorder = false
            mRightItemsAdapter!!.clearAnimation()
            requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).setBackgroundResource(R.drawable.shape_btn_stroke_100_29)
            requireView().findViewById<TextView>(R.id.tv_group_scene_reorder)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
            requireView().findViewById<TextView>(R.id.reorderTv).setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
            requireView().findViewById<TextView>(R.id.reorderTv)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
            requireView().findViewById<TextView>(R.id.addToTv).setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
            requireView().findViewById<TextView>(R.id.addToTv)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
            activity?.run {
                requireView().findViewById<TextView>(R.id.reorderTv).text = "${getString(R.string.reorder)}"
                requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).text = "${getString(R.string.reorder)}"
            }

        }
    }

    /**
     * Marks all-on as selected and all-off as unselected. When a context is available, both texts
     * are then recoloured with color_28292a, which replaces the btn_text colours just set.
     */
    override fun allBtnAllOn() {
        requireView().findViewById<TextView>(R.id.allOnTv).setBackgroundResource(R.drawable.shape_btn_all_on_sel)
        requireView().findViewById<TextView>(R.id.allOnTv)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))
        requireView().findViewById<TextView>(R.id.allOffTv).setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
        requireView().findViewById<TextView>(R.id.allOffTv)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
        // context?.run skips the recolouring when the fragment is detached.
        context?.run {
            var color = resources?.getColor(R.color.color_28292a)
            color?.run {
                requireView().findViewById<TextView>(R.id.allOnTv).setTextColor(this)
                requireView().findViewById<TextView>(R.id.allOffTv).setTextColor(this)
            }
        }
    }

    /**
     * Marks all-off as selected and all-on as unselected. When a context is available, the all-off
     * text is then set to white.
     */
    override fun allBtnAllOff() {
        requireView().findViewById<TextView>(R.id.allOnTv).setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
        requireView().findViewById<TextView>(R.id.allOnTv)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
        requireView().findViewById<TextView>(R.id.allOffTv).setBackgroundResource(R.drawable.shape_btn_all_off_sel)
        requireView().findViewById<TextView>(R.id.allOffTv)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))
        context?.run {
            val color = resources?.getColor(R.color.white)

            // If the colour lookup gives null, return leaves allBtnAllOff itself, because run is
            // inline. That is harmless here because this is the last statement.
            requireView().findViewById<TextView>(R.id.allOffTv).setTextColor(color ?: return)
        }
    }

    /**
     * Left tab: shows the bottom buttons and the left grid, hides the right grid, and keeps
     * tv_group_scene_reorder invisible while still holding its space.
     */
    override fun topLeftOn() {
        requireView().findViewById<TextView>(R.id.topLeftTv).setBackgroundResource(R.drawable.shape_btn_top_left_pre)
        requireView().findViewById<TextView>(R.id.topRightTv).setBackgroundResource(R.drawable.shape_btn_top_right)
        requireView().findViewById<TextView>(R.id.addToTv).visibility = VISIBLE
        requireView().findViewById<TextView>(R.id.allOnTv).visibility = VISIBLE
        requireView().findViewById<TextView>(R.id.allOffTv).visibility = VISIBLE
        requireView().findViewById<TextView>(R.id.reorderTv).visibility = VISIBLE
        requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).visibility = INVISIBLE
        requireView().findViewById<ScrollLayout>(R.id.containerRight).visibility = GONE
        requireView().findViewById<ScrollLayout>(R.id.container).visibility = VISIBLE
    }

    /**
     * Right tab: hides the bottom buttons with INVISIBLE so the layout does not shift, shows only
     * tv_group_scene_reorder, and swaps the grids.
     */
    override fun topRightOn() {
        requireView().findViewById<TextView>(R.id.topLeftTv).setBackgroundResource(R.drawable.shape_btn_top_left)
        requireView().findViewById<TextView>(R.id.topRightTv).setBackgroundResource(R.drawable.shape_btn_top_right_pre)
        requireView().findViewById<TextView>(R.id.addToTv).visibility = INVISIBLE
        requireView().findViewById<TextView>(R.id.allOnTv).visibility = INVISIBLE
        requireView().findViewById<TextView>(R.id.allOffTv).visibility = INVISIBLE
        requireView().findViewById<TextView>(R.id.reorderTv).visibility = INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_group_scene_reorder).visibility = VISIBLE
        requireView().findViewById<ScrollLayout>(R.id.container).visibility = GONE
        requireView().findViewById<ScrollLayout>(R.id.containerRight).visibility = VISIBLE
    }

    /**
     * Returns both all-on and all-off to their unselected style.
     */
    override fun allBtnClear() {
        requireView().findViewById<TextView>(R.id.allOnTv).setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
        requireView().findViewById<TextView>(R.id.allOnTv)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
        requireView().findViewById<TextView>(R.id.allOffTv).setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
        requireView().findViewById<TextView>(R.id.allOffTv)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))

    }

    /**
     * Refreshes only the left container. A call arriving within 200 ms of the last accepted one is
     * dropped, not postponed.
     */
    override fun notifyDataChanged() {
        // Example: calls at 0, 150 and 250 ms. The 150 ms call is dropped (150 − 0 < 200), the 250
        // ms call passes (250 − 0 = 250), and lastTime becomes 250.
        if (System.currentTimeMillis() - lastTime < 200) {
            return
        }
        // Updated only for accepted calls, so the 200 ms window is measured from the last refresh
        // actually done.
        lastTime = System.currentTimeMillis()
        // Runs at once when already on the UI thread, otherwise it is posted there.
        activity?.runOnUiThread {
            requireView().findViewById<ScrollLayout>(R.id.container).refreshView()
        }
    }

    /**
     * Drops the drawing caches of both grids on the UI thread.
     */
    override fun clearView() {
        activity?.runOnUiThread {
            requireView().findViewById<ScrollLayout>(R.id.container).destroyDrawingCache()
            requireView().findViewById<ScrollLayout>(R.id.containerRight).destroyDrawingCache()
        }
    }

    /**
     * Dispose existing subscribe when onDestroy() is called.
     */
    internal var subscribe: Disposable? = null

    /**
     * 防抖
     */
    internal var debounceSubject: PublishSubject<Int> = PublishSubject.create()

    /**
     * The emitted value is ignored; only the timing set by throttleLast matters.
     */
    private fun notifyListenerDelay(value: Int?) {
        // post queues the refresh on the container's UI thread message queue, so it runs after the
        // work now in progress.
        requireView().findViewById<ScrollLayout>(R.id.container).post {
            requireView().findViewById<ScrollLayout>(R.id.container)?.refreshView()
        }
    }

    /**
     * Fills the left grid, makes it the visible one and recomputes the indicator's page count. The
     * whole body is skipped when the left adapter has not been created yet.
     */
    override fun showDatas(datas: ArrayList<LargeListItemUiBean>) {

        // requireView throws IllegalStateException when there is no view, so this guard only
        // covers the adapter and the view lookups, not calls made before onViewCreated or after
        // onDestroyView.
        if (mItemsAdapter != null && requireView().findViewById<ScrollLayout>(R.id.containerRight) != null &&
            requireView().findViewById<ScrollLayout>(R.id.container) != null
        ) {
            // The adapter update, the refresh and the visibility switch all happen on the UI
            // thread, so this may be called from a background thread.
            activity?.runOnUiThread {
                mItemsAdapter?.showDatas(datas)

                requireView().findViewById<ScrollLayout>(R.id.container).refreshView()
                requireView().findViewById<ScrollLayout>(R.id.container).visibility = VISIBLE
                requireView().findViewById<ScrollLayout>(R.id.containerRight).visibility = GONE
                // Page count is the size divided by maxItemPerPage, rounded up, with at least one
                // page. For example, if maxItemPerPage were 16: 0 or 16 items give 1 page, 32 give
                // 2, and 40 give 40/16 = 2 remainder 8, so 3 pages.
                when {
                    // An empty list also falls in this branch and still shows one page.
                    datas.size <= requireView().findViewById<ScrollLayout>(R.id.container).maxItemPerPage -> {
                        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setMyTotalPageCount(1)
                    }
                    datas.size % requireView().findViewById<ScrollLayout>(R.id.container).maxItemPerPage == 0 -> {
                        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator)
                            .setMyTotalPageCount(datas.size / requireView().findViewById<ScrollLayout>(R.id.container).maxItemPerPage)
                    }
                    else -> {
                        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator)
                            .setMyTotalPageCount((datas.size / requireView().findViewById<ScrollLayout>(R.id.container).maxItemPerPage) + 1)
                    }
                }
                // The indicator follows the grid's own current page, so a refresh does not jump
                // back to page 0.
                requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator)
                    .setCurrentItem(requireView().findViewById<ScrollLayout>(R.id.container).currentPage)
            }
        }
    }

    /**
     * Same as showDatas for containerRight. The page count uses the left container's
     * maxItemPerPage, while the current page comes from containerRight. Both grids were configured
     * 4 by 4 in the init methods.
     */
    override fun showRightDatas(datas: ArrayList<LargeListItemUiBean>) {
        if (mRightItemsAdapter != null && requireView().findViewById<ScrollLayout>(R.id.containerRight) != null &&
            requireView().findViewById<ScrollLayout>(R.id.container) != null
        ) {
            activity?.runOnUiThread {
                mRightItemsAdapter?.showDatas(datas)
                requireView().findViewById<ScrollLayout>(R.id.containerRight).refreshView()
                requireView().findViewById<ScrollLayout>(R.id.containerRight).visibility = VISIBLE
                requireView().findViewById<ScrollLayout>(R.id.container).visibility = GONE
                when {
                    // Same rounded-up division as in showDatas, with at least one page.
                    datas.size <= requireView().findViewById<ScrollLayout>(R.id.container).maxItemPerPage -> {
                        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setMyTotalPageCount(1)
                    }
                    datas.size % requireView().findViewById<ScrollLayout>(R.id.container).maxItemPerPage == 0 -> {
                        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator)
                            .setMyTotalPageCount(datas.size / requireView().findViewById<ScrollLayout>(R.id.container).maxItemPerPage)
                    }
                    else -> {
                        requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator)
                            .setMyTotalPageCount((datas.size / requireView().findViewById<ScrollLayout>(R.id.container).maxItemPerPage) + 1)
                    }
                }
                // Read from containerRight because it is the grid being shown.
                requireView().findViewById<MyCirclePageIndicator>(R.id.pageIndicator)
                    .setCurrentItem(requireView().findViewById<ScrollLayout>(R.id.containerRight).currentPage)

            }
        }
    }

    /**
     * Sets the title from a string resource id. Unlike most setters here, it does not switch to
     * the UI thread.
     */
    override fun showTitle(redId: Int) {
        requireView().findViewById<TextView>(R.id.mainTitleTv).setText(redId)
    }

    /**
     * An empty string hides the whole count row; any other text shows it. Runs on the UI thread.
     */
    override fun showNum(redId: String) {
        activity?.runOnUiThread {
            val tmpRedId: CharSequence = redId
            // isEmpty means zero length, so a string of spaces still shows the row.
            if (redId.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.numLayout).visibility = GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.numLayout).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.device_num).text = tmpRedId
            }
        }
    }

    /**
     * Shows or hides the count row without changing its text.
     */
    override fun showNumEnabled(isEnaneld: Boolean) {
        activity?.runOnUiThread {
            if (isEnaneld) {
                requireView().findViewById<LinearLayout>(R.id.numLayout).visibility = VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.numLayout).visibility = GONE
            }
        }

    }

    /**
     * Shows or hides the device type row on the UI thread.
     */
    override fun showDeviceTypeEnabled(isEnaneld: Boolean) {
        activity?.runOnUiThread {
            if (isEnaneld) {
                requireView().findViewById<RelativeLayout>(R.id.device_type_layout).visibility = VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.device_type_layout).visibility = GONE
            }
        }


    }

    /**
     * Starts the given activity from this fragment with a plain intent that carries no extras.
     */
    override fun lunchActivity(clz: Class<*>) {
        val intent = Intent(activity, clz)
        startActivity(intent)
    }

    ////////////////////////////////////////调色弹窗////////////////////////////////////////////
    private var switchDialog: SwitchBottomPop? = null
    /**
     * Each popup field keeps the most recent popup of its kind and is replaced on each show call.
     * Nothing here resets them to null, so the update methods that check isShowing skip a
     * dismissed popup, while the ones without the check still call into it.
     */
    private var dimmerDialog: DimmerBottomPop? = null
    private var rgbDialog: RgbcwBottomPop? = null
    private var cctDownlightBottomPop: CctDownlightBottomPop? = null
    private var curtainPop: CurtainPop? = null
    private var thermostatPop: ThermostatBottomPop? = null
    private var rb02Dialog: Rb02Pop? = null
    /**
     * Created on first use in showRb02Tip and reused after that, unlike the popups, which are
     * rebuilt on each show.
     */
    private var rb02TipDialog: ProgressTipDialog? = null
    private var dayLightSensorPop: DayLightSensorPop? = null
    private var pirDialog: PirControlPop? = null
    private var powerPointDialog: PowerpointPop? = null
    private var verticalSocketPop: VerticalSocketPop? = null
    private var dryContactPop: DryContactPop? = null
    private var rsibh5Pop: Rsibh5Pop? = null
    private var touchPanelControlPop: TouchPanelControlPop? = null
    private var rsmbPrescenePushPop: RsmbPrescenePushPop? = null
    private var multiviewPop: MultiviewControlPop? = null
    private var t3DimmerControlPop: T3DimmerControlPop? = null
    private var t3SwitchControlPop: T3SwitchControlPop? = null
    private var d8PanelControlPop: D8PanelControlPop? = null
    private var t3PanelControlPop: T3PanelControlPop? = null
    private var t3CCTControlPop: T3CCTBottomPop? = null
    private var r5bsbh2Pop: R5bsbh2Pop? = null
    private var sixInputPop: SixInputPop? = null
    /**
     * Builds the RGBCW popup from the tapped view's context and makes the presenter its listener.
     * The presenter must implement RgbcwBottomPop.RgbcwBottomListener.
     */
    override fun showBuldPop(view: View, itemData: RgbcwBottomUiBean) {
        activity?.runOnUiThread {
            rgbDialog = RgbcwBottomPop(view.context, itemData)
            rgbDialog?.setListener(presenter as RgbcwBottomPop.RgbcwBottomListener)
        }


    }

    /**
     * This popup takes its context from the toolbar's leftIv, not from a tapped view. let only
     * passes itemData through to the constructor.
     */
    override fun showCctDownLightPop(itemData: RgbcwBottomUiBean) {
        activity?.runOnUiThread {

            // Replaces any earlier CCT downlight popup; later updates go to this one.
            cctDownlightBottomPop = itemData.let {
                CctDownlightBottomPop(
                    requireView().findViewById<ImageView>(R.id.leftIv).context,
                    it
                )
            }
            cctDownlightBottomPop?.setListener(presenter as CctDownlightBottomPop.RgbcwBottomListener)
        }
    }

    /**
     * Pushes new item data into the CCT downlight popup only while it is showing.
     */
    override fun updateCctDownLightPop(itemData: RgbcwBottomUiBean) {
        activity?.runOnUiThread {
            cctDownlightBottomPop?.run {
                if (isShowing) {
                    updateByItemData(itemData)
                }
            }
        }
    }

    /**
     * Builds the RB02 popup; setRb02UpdateUi later refreshes it without checking isShowing.
     */
    override fun showRemotePop(view: View, itemData: Rb02BottomUiBean) {
        activity?.runOnUiThread {
            rb02Dialog = Rb02Pop(view.context, itemData)
            rb02Dialog?.setListener(presenter as Rb02Pop.Listener)
        }

    }

    /**
     * Builds the daylight sensor popup; dialogPower reaches it while it is showing.
     */
    override fun showDayLightSensorPop(view: View, itemData: DayLightSensorBottomUiBean) {
        activity?.runOnUiThread {
            dayLightSensorPop = DayLightSensorPop(view.context, itemData)
            dayLightSensorPop?.setListener(presenter as DayLightSensorPop.Listener)
        }
    }

    /**
     * Built with editing switched on. showCurrentState later updates it only while it is showing.
     */
    override fun showDryContactPop(view: View, itemData: DryContactBottomUiBean) {
        activity?.runOnUiThread {
            dryContactPop = DryContactPop(view.context, itemData)
            // Called before the listener is attached.
            dryContactPop?.setEditEnabled(true)
            dryContactPop?.setListener(presenter as DryContactPop.Listener)
        }
    }

    /**
     * Builds the power point popup; setPowerpointUpdateUi refreshes it only while it is showing.
     */
    override fun showPowerpointPop(view: View, itemData: PowerpointBottomUiBean) {
        activity?.runOnUiThread {
            powerPointDialog = PowerpointPop(view.context, itemData)
            powerPointDialog?.setListener(presenter as PowerpointPop.Listener)
        }
    }


    /**
     * Builds the vertical socket popup, reusing the power point item type. It uses the fragment's
     * activity as context; the view argument is not read.
     */
    override fun showVertivalScoketPop(view: View, itemData: PowerpointBottomUiBean) {
        activity?.runOnUiThread {
            // activity may be null here if the fragment has been detached when the runnable runs.
            verticalSocketPop = VerticalSocketPop(activity, itemData)
            verticalSocketPop?.setListener(presenter as VerticalSocketPop.Listener)
        }
    }

    /**
     * Builds the PIR popup; setPirUpdateUi refreshes it without checking isShowing.
     */
    override fun showPirPop(view: View, itemData: PirBottomUiBean) {
        activity?.runOnUiThread {
            pirDialog = PirControlPop(view.context, itemData)
            pirDialog?.setListener(presenter as PirControlPop.Listener)
        }

    }

    /**
     * Builds the Rsibh5 popup; it is refreshed by setDeviceUpdateUi, not by setRsibh5UpdateUi.
     */
    override fun showRsibh5Pop(view: View, itemData: Rsibh5BottomUiBean) {
        activity?.runOnUiThread {
            rsibh5Pop = Rsibh5Pop(view.context, itemData)
            rsibh5Pop?.setListener(presenter as Rsibh5Pop.Listener)
        }
    }

    /**
     * Re-renders the power point popup from its own data, only while it is showing.
     */
    override fun setPowerpointUpdateUi() {
        activity?.runOnUiThread {
            powerPointDialog?.run {
                if (isShowing) {
                    updateByData()
                }
            }
        }

    }

    /**
     * Refreshes the vertical socket popup without checking isShowing.
     */
    override fun setVertivalScoketUpdateUi() {
        activity?.runOnUiThread {
            verticalSocketPop?.updateByData()
        }

    }

    /**
     * Forwards the on/off state to the dry contact popup only while it is showing.
     */
    override fun showCurrentState(isOn: Boolean) {
        activity?.runOnUiThread {
            dryContactPop?.run {
                if (isShowing) {
                    showCurrentState(isOn)
                }
            }
        }
    }

    /**
     * Re-renders the dimmer popup only while it is showing.
     */
    override fun setDimmerUpdateUi() {
        activity?.runOnUiThread {
            dimmerDialog?.run {
                if (isShowing) {
                    updateByData()
                }
            }
        }

    }

    /**
     * Re-renders the thermostat popup only while it is showing.
     */
    override fun setThermastatUpdateUi() {
        activity?.runOnUiThread {
            thermostatPop?.run {
                if (isShowing) {
                    updateByData()
                }
            }
        }

    }

    /**
     * Passes the new RGBCW data to the popup only while it is showing.
     */
    override fun setRgbcwUpdateUi(itemData: RgbcwBottomUiBean) {
        activity?.runOnUiThread {
            rgbDialog?.run {
                if (isShowing) {
                    updateByData(itemData)
                }
            }
        }

    }

    /**
     * The RB02 and PIR refreshes below reach their popups even when they are no longer showing.
     */
    override fun setRb02UpdateUi() {
        activity?.runOnUiThread {
            rb02Dialog?.updateByData()
        }
    }

    override fun setPirUpdateUi() {
        activity?.runOnUiThread {
            pirDialog?.updateByData()
        }
    }

    /**
     * The index goes to the touch panel popup whenever one has ever been built. The RSMB popup
     * receives it only while no touch panel popup exists in this fragment.
     */
    override fun setTouchPanelUpdateUi(index: Int) {
        activity?.runOnUiThread {
            // touchPanelControlPop is never reset, so after the first touch panel popup this
            // branch is always taken.
            if (touchPanelControlPop != null) {
                touchPanelControlPop?.touchSwitchView(true, index)
            } else {
                rsmbPrescenePushPop?.touchSwitchView(index)
            }
        }
    }

    /**
     * The D8 panel popup gets the index with true as its first argument, the same form used for
     * the touch panel and T3 panel popups.
     */
    override fun setD8ProductUpdateUi(index: Int) {
        activity?.runOnUiThread {
            d8PanelControlPop?.touchSwitchView(true, index)
        }
    }

    /**
     * The T3 CCT popup takes only the index.
     */
    override fun setT3CCTUpdateUi(index: Int) {
        activity?.runOnUiThread {

            t3CCTControlPop?.touchSwitchView(index)
        }
    }

    /**
     * Passes the index to the T3 panel popup, with true as the first argument.
     */
    override fun setT3PanelUpdateUi(index: Int) {
        activity?.runOnUiThread {
            t3PanelControlPop?.touchSwitchView(true, index)
        }
    }

    /**
     * The T3 switch and T3 dimmer popups are refreshed without an isShowing check.
     */
    override fun setT3SwitchUpdateUi() {
        activity?.runOnUiThread {
            t3SwitchControlPop?.updateByData()
        }

    }

    override fun setT3DimmerUpdateUi() {
        activity?.runOnUiThread {
            t3DimmerControlPop?.updateByData()
        }

    }

    /**
     * Despite the name, the index goes to r5bsbh2Pop. rsibh5Pop is refreshed by setDeviceUpdateUi.
     */
    override fun setRsibh5UpdateUi(index: Int) {
        activity?.runOnUiThread {
            r5bsbh2Pop?.touchSwitchView(index)
        }
    }

    /**
     * Refreshes the switch popup even when it is not showing.
     */
    override fun setSwitchUpdateUi() {
        activity?.runOnUiThread {
            switchDialog?.updateByData()
        }
    }

    /**
     * Refreshes the Rsibh5 popup from its own data.
     */
    override fun setDeviceUpdateUi() {
        activity?.runOnUiThread {
            rsibh5Pop?.updateByData()
        }

    }


    /**
     * This method and the other show methods without runOnUiThread create UI directly, so they
     * must be called on the main thread.
     */
    override fun showSwitchPop(view: View, itemData: SwitchBottomUiBean) {
        switchDialog = SwitchBottomPop(view.context, itemData)
        switchDialog?.setSwitchBottomListener(presenter as SwitchBottomPop.SwitchBottomListener)
    }

    /**
     * Held so that the first-setup dialog and observeFanControlDeviceUpdates can reach the most
     * recent fan popup.
     */
    private var funControlDialog: FanControlPop? = null
    /**
     * Builds the fan popup. When the entity's fan first-set marker is 0, it also opens the
     * one-time setup dialog, which decides whether the control view is shown.
     */
    override fun popFanControlPop(
        view: View, itemData: FanControlItemBean,
        deviceEntity: DeviceEntity,
    ) {
        funControlDialog = FanControlPop(view.context, itemData)
        funControlDialog?.setFanControlSwitchListener(presenter as FanControlPop.FanControlSwitchListener)
        // Any value other than 0 skips the setup dialog. isFirstSetFunControl sets the marker to
        // 1.
        if (deviceEntity.getFanIsFristSet() == 0) {
            isFirstSetFunControl(view.context, deviceEntity)
        }
    }

    /**
     * Same popup without an entity, so no first-setup check is made.
     */
    override fun popFanControlPop(view: View, itemData: FanControlItemBean) {
        funControlDialog = FanControlPop(view.context, itemData)
        funControlDialog?.setFanControlSwitchListener(presenter as FanControlPop.FanControlSwitchListener)
    }

    /**
     * Builds the R5bsbh2 popup on the UI thread; setRsibh5UpdateUi later feeds it button indices.
     */
    override fun showR5bsbhPop(
        view: View, itemData: TouchPanelControlUiBean,
        deviceEntity: DeviceEntity,
    ) {
        activity?.runOnUiThread {
            r5bsbh2Pop = R5bsbh2Pop(view.context, itemData, deviceEntity)
            r5bsbh2Pop?.setListener(presenter as R5bsbh2Pop.Listener)
        }
    }

    /**
     * Builds the touch panel popup with the activity as context. A device not yet marked
     * isWaringToRemote gets its content hidden and may get the first-setup dialog, whose OK
     * reveals the control view.
     */
    override fun popTouchPanelControlPop(
        view: View, itemData: TouchPanelControlUiBean,
        deviceEntity: DeviceEntity,
    ) {
        activity?.runOnUiThread {
            // Replacing the field also switches setTouchPanelUpdateUi over to this popup.
            touchPanelControlPop =
                TouchPanelControlPop(activity, itemData, deviceEntity)
            touchPanelControlPop?.setListener(presenter as TouchPanelControlPop.Listener)
            // After the user edits the buttons in the popup, the whole list is reloaded.
            touchPanelControlPop?.setConfigDoneListener {
                Log.e("修改按钮回调", "")
                presenter.loadDatas()
            }
            // The content stays hidden even for alert devices, for which
            // isFirstSetTouchPanelControl shows no dialog.
            if (!deviceEntity.isWaringToRemote) {
                isFirstSetTouchPanelControl(deviceEntity)
                touchPanelControlPop?.touchPanelContentRoot?.visibility = GONE
            } else {
                touchPanelControlPop?.touchPanelContentRoot?.visibility = VISIBLE
            }
        }
    }

    /**
     * The RSMB popup is given this fragment and the activity. It takes the touch panel listener
     * type, so the presenter must implement TouchPanelControlPop.Listener.
     */
    override fun popRsmbControlPop(
        view: View, itemData: TouchPanelControlUiBean,
        deviceEntity: DeviceEntity,
    ) {
        activity?.runOnUiThread {
            rsmbPrescenePushPop =
                RsmbPrescenePushPop(
                    this,
                    activity,
                    itemData,
                    deviceEntity
                )
            // setTouchPanelUpdateUi reaches this popup only while touchPanelControlPop is null.
            rsmbPrescenePushPop?.setListener(presenter as TouchPanelControlPop.Listener)
        }
    }

    /**
     * The six-input popup gets this fragment, the activity, the long-click flag and a possibly
     * null entity. No presenter listener is attached here.
     */
    override fun showSixInputControlPop(isLongClick: Boolean, view: View, deviceEntity: DeviceEntity?) {
        activity?.runOnUiThread {
            sixInputPop = SixInputPop(
                isLongClick, this,
                activity, deviceEntity
            )
        }
    }

    /**
     * Ignores a null list and a missing popup. Unlike most updaters, it does not switch to the UI
     * thread.
     */
    override fun setSixInputUpdateUi(itemData: List<SixInputAutomationBean>?) {
        if (sixInputPop != null && itemData != null) {
            sixInputPop?.setData(itemData)
        }
    }

    /**
     * Asks once per device before revealing touch panel controls. Alert devices and devices
     * already marked isWaringToRemote get no dialog.
     */
    private fun isFirstSetTouchPanelControl(deviceEntity: DeviceEntity) {
        // Both conditions must hold; the check is done again here even though
        // popTouchPanelControlPop only calls this when isWaringToRemote is false.
        if (!LUtils.isAlertDevice(deviceEntity) &&
            !deviceEntity.isWaringToRemote
        ) {
            val dialog = ConfirmDialog(activity)
            dialog.show()
            dialog.setCancelable(false)
            dialog.setCancelEnabled(false)
            dialog.setOk(getString(R.string.dialog_action_done))
            dialog.setConfirmTitle(R.string.touch_first_set)
            dialog.setOkListener {
                touchPanelControlPop?.showControlView(true)
                // Set in memory before the database write finishes, so a popup opened again right
                // away skips the dialog.
                deviceEntity.isWaringToRemote = true
                // The update runs on the io scheduler. Its result is handed to
                // PropertyUploadManager for upload, and the disposable is registered with
                // addDispose.
                addDispose(
                    DeviceRepository.getInstance()
                        .update(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .subscribe { PropertyUploadManager().startUpload(it) }
                )

            }
        }

    }

    /**
     * One-time fan setup dialog. OK enables the lamp and cancel disables it and turns it off. Each
     * choice sends its request to the device, saves the entity and uploads it. The first-set
     * marker is written in memory before either choice.
     */
    fun isFirstSetFunControl(
        mContext: Context,
        deviceEntity: DeviceEntity,
    ) {
        // Set immediately, but persisted only inside the OK or cancel handler through the
        // repository update.
        deviceEntity.fanIsFristSet = 1
        val dialog = ConfirmDialog(mContext)
        dialog.show()
        dialog.setCancelable(false)
        dialog.setConfirmTitle(R.string.fan_first_set)
        // OK shows the fan popup's control view and enables the lamp on the entity before the
        // request is sent and the entity saved.
        dialog.setOkListener {
            funControlDialog?.showControlView(true)
            deviceEntity.setLampIsEnabled(true)
            // Sent exactly as given to the device's hardwareId. The OK and cancel arrays differ
            // only in the last byte.
            val request = byteArrayOf(123, 2, 1, 3)
            DataModel.sendData(deviceEntity.hardwareId, request, false)
            addDispose(
                DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe { PropertyUploadManager().startUpload(it) }
            )

        }

        // Cancel hides the control view and stores lamp disabled and switched off before sending
        // its own request and saving.
        dialog.setCancelListener {
            funControlDialog?.showControlView(false)
            deviceEntity.setLampIsEnabled(false)
            deviceEntity.setLampSwitch(false)
            // Same layout as the OK request except the final byte.
            val requestSets = byteArrayOf(123, 2, 1, 1)
            DataModel.sendData(deviceEntity.hardwareId, requestSets, false)
            addDispose(
                DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe { PropertyUploadManager().startUpload(it) }
            )

        }

    }


    /**
     * Builds the dimmer popup; the presenter must implement DimmerBottomPop.DimmerBottomListener.
     */
    override fun showDimmerPop(view: View, itemData: DimmerBottomUiBean) {
        dimmerDialog = DimmerBottomPop(view.context, itemData)
        dimmerDialog?.setDimmerBottomListener(presenter as DimmerBottomPop.DimmerBottomListener)
    }

    /**
     * Chooses the curtain popup by whether the item has a DeviceEntity. Only the entity-backed
     * popup gets mesh responses, through onEvent.
     */
    override fun showCurtainPop(view: View, itemData: CurtainBottomUiBean) {
        // With an entity, the popup handles its own process and calls
        // presenter.onCurtainStartSetting through the lambda; it gets no presenter listener.
        if (itemData.deviceEntity != null) {
            curtainPopWithProcessLogic = CurtainPopWithProcessLogic(view.context, itemData, false) {
                presenter.onCurtainStartSetting()
            }
        } else {
            // Without an entity, the plain popup is used. curtainUpdateStep and the retry dialog's
            // cancel act on this one only.
            curtainPop = CurtainPop(view.context, itemData)
            curtainPop?.setListener(presenter as CurtainPop.Listener)
        }
    }

    /**
     * Builds the thermostat popup; updates and power changes reach it only while it is showing.
     */
    override fun showTermostatPop(view: View, itemData: ThermostatBottomUiBean) {
        thermostatPop = ThermostatBottomPop(view.context, itemData)
        thermostatPop?.setListener(presenter as ThermostatBottomPop.Listener)
    }

    /**
     * Uses the fragment's context and the presenter as MultiviewControlPop.Listener.
     */
    override fun showMultiviewPop(
        view: View,
        itemData: MultiviewControlUiBean?,
        viewPageItemListener: ViewPageItemListener?
    ) {
        // context is nullable here; a detached fragment passes null to the popup.
        multiviewPop = MultiviewControlPop(context, itemData)
        multiviewPop?.setListener(presenter as MultiviewControlPop.Listener)
    }

    override fun setMultiviewUpdateUi(datas: List<MultiviewControlUiBean.KeyConfig>?) {
        if (multiviewPop != null && datas != null) {
            multiviewPop?.refreshData(datas)
        }
    }

    override fun updateMultiviewPage() {
        multiviewPop?.onRefreshPage()
    }

    /**
     * Built with the fragment's context and the device entity; the view argument is not read.
     */
    override fun showT3DimmerPop(
        view: View,
        itemData: T3DimmerBottomUiBean,
        deviceEntity: DeviceEntity,
    ) {
        t3DimmerControlPop = T3DimmerControlPop(context, itemData, deviceEntity)
        t3DimmerControlPop?.setListener(presenter as T3DimmerControlPop.Listener)
    }

    /**
     * Same pattern for the T3 switch popup.
     */
    override fun showT3SwitchPop(
        view: View,
        itemData: T3SwitchBottomUiBean,
        deviceEntity: DeviceEntity,
    ) {
        t3SwitchControlPop = T3SwitchControlPop(context, itemData, deviceEntity)
        t3SwitchControlPop?.setListener(presenter as T3SwitchControlPop.Listener)
    }

    /**
     * Builds the T3 panel popup. When isHave is false, it also shows the panel version of the
     * not-linked notice.
     */
    override fun showT3PanelPop(
        view: View, itemData: TouchPanelControlUiBean, deviceEntity: DeviceEntity,
        isHave: Boolean
    ) {
        activity?.runOnUiThread {
            t3PanelControlPop = T3PanelControlPop(context, itemData, deviceEntity)
            t3PanelControlPop?.setListener(presenter as T3PanelControlPop.Listener)
            // isNotBinding(false) picks the panel message rather than the CCT one.
            if (!isHave) {
                isNotBinding(false)
            }
        }
    }

    /**
     * Same as showT3PanelPop for the D8 panel popup, with the panel message when not linked.
     */
    override fun showD8PanelPop(
        view: View, itemData: TouchPanelControlUiBean, deviceEntity: DeviceEntity,
        isHave: Boolean
    ) {
        activity?.runOnUiThread {
            d8PanelControlPop = D8PanelControlPop(context, itemData, deviceEntity)
            d8PanelControlPop?.setListener(presenter as D8PanelControlPop.Listener)
            if (!isHave) {
                isNotBinding(false)
            }
        }
    }

    /**
     * Shows the alert badge for 1 to 10, a "10 plus" badge for 11, and hides it for 0. Runs on the
     * calling thread.
     */
    override fun showAlertIcon(num: Int) {
        // Values outside 0 to 11 change nothing. For example, 12 or −1 leave whatever badge was
        // last shown.
        when (num) {
            0 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility =
                    INVISIBLE
            }
            1 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_1)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_2)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            3 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_3)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            4 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_4)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            5 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_5)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            6 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_6)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            7 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_7)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            8 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_8)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            9 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_9)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            10 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_10)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            // 11 maps to the 10-plus image, so the caller must cap larger counts at 11 for the
            // badge to show.
            11 -> {
                requireView().findViewById<ImageView>(R.id.ivAlertNum)
                    .setBackgroundResource(R.mipmap.icon_alert_10_plus)
                requireView().findViewById<ImageView>(R.id.ivAlertNum).visibility = VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Finishes the host activity, not just this fragment.
     */
    override fun finishActivity() {
        activity?.finish()
    }

    /**
     * These three setters take string resource ids and run on the calling thread.
     */
    override fun showAllOnText(redId: Int) {
        requireView().findViewById<TextView>(R.id.allOnTv).setText(redId)
    }

    override fun showAllOffText(redId: Int) {
        requireView().findViewById<TextView>(R.id.allOffTv).setText(redId)
    }

    override fun showAddToText(redId: Int) {
        requireView().findViewById<TextView>(R.id.addToTv).setText(redId)
    }

    /**
     * false hides the icon with GONE and keeps the old image; resId is used only when showing.
     */
    override fun showLeftImg(visibility: Boolean, resId: Int) {
        if (visibility) {
            requireView().findViewById<ImageView>(R.id.leftIv).visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.leftIv).setImageResource(resId)
        } else {
            requireView().findViewById<ImageView>(R.id.leftIv).visibility = GONE
        }
    }

    /**
     * Same rule for the right toolbar icon.
     */
    override fun showRightImg(visibility: Boolean, resId: Int) {
        if (visibility) {
            requireView().findViewById<ImageView>(R.id.rightIv).visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.rightIv).setImageResource(resId)
        } else {
            requireView().findViewById<ImageView>(R.id.rightIv).visibility = GONE
        }

    }

    /**
     * Forwards the power state to the RGBCW, switch, dimmer, daylight sensor, CCT downlight and
     * thermostat popups, each only while it is showing. Other popups are not touched.
     */
    override fun dialogPower(isOn: Boolean) {
        activity?.runOnUiThread {
            rgbDialog?.run {
                if (isShowing) {
                    setPower(isOn)
                }
            }
            switchDialog?.run {
                if (isShowing) {
                    setPower(isOn)
                }
            }
            dimmerDialog?.run {
                if (isShowing) {
                    setPower(isOn)
                }
            }
            dayLightSensorPop?.run {
                if (isShowing) {
                    setPower(isOn)
                }
            }
            cctDownlightBottomPop?.run {
                if (isShowing) {
                    setPower(isOn)
                }
            }

            thermostatPop?.run {
                if (isShowing) {
                    setPower(isOn)
                }
            }

        }

    }

    /**
     * Uses INVISIBLE rather than GONE, so hiding keeps the bottom row's spacing.
     */
    override fun hideBottomButton(hide: Boolean) {
        if (hide) {
            requireView().findViewById<TextView>(R.id.allOnTv).visibility = INVISIBLE
            requireView().findViewById<TextView>(R.id.allOffTv).visibility = INVISIBLE
            requireView().findViewById<TextView>(R.id.reorderTv).visibility = INVISIBLE
            requireView().findViewById<TextView>(R.id.addToTv).visibility = INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.allOnTv).visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.allOffTv).visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.reorderTv).visibility = VISIBLE
            requireView().findViewById<TextView>(R.id.addToTv).visibility = VISIBLE
        }

    }

    /**
     * Toggles only add-to, and always hides reorderTv, even when add-to is shown.
     */
    override fun hideAddtToButton(hide: Boolean) {
        if (hide) {
            requireView().findViewById<TextView>(R.id.addToTv).visibility = INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.addToTv).visibility = VISIBLE
        }
        // Runs in both branches.
        requireView().findViewById<TextView>(R.id.reorderTv).visibility = INVISIBLE
    }

    /**
     * Shows the RB02 tip dialog once, then switches its text between the two hint strings on each
     * call.
     */
    override fun showRb02Tip(isNotShowClick6Times: Boolean) {
        activity?.run {
            runOnUiThread {
                // Created with the activity as context on first use. Later calls reuse the same
                // dialog.
                if (rb02TipDialog == null) {
                    rb02TipDialog = ProgressTipDialog(this)
                }
                rb02TipDialog?.run {
                    if (!isShowing) {
                        show()
                    }
                }
                // The text is set after show, so a dialog already showing only changes its text.
                if (isNotShowClick6Times) {
                    rb02TipDialog?.setContentTv(R.string.please_click_rb02_6)
                } else {
                    rb02TipDialog?.setContentTv(R.string.please_click_rb02_6_waiting)
                }
            }
        }
    }

    /**
     * Dismisses the tip only if it is showing; the dialog object is kept for reuse.
     */
    override fun hideRb02Tip() {
        activity?.runOnUiThread {
            rb02TipDialog?.run {
                if (isShowing) {
                    dismiss()
                }
            }
        }


    }

    /**
     * The isShowing checks make repeated show or hide calls harmless. Both rely on loadingDialog
     * having been set in onCreate.
     */
    override fun showLoading() {
        activity?.runOnUiThread {
            if (!loadingDialog.isShowing) loadingDialog.show()
        }
    }

    override fun hideLoading() {
        activity?.runOnUiThread {
            if (loadingDialog.isShowing) loadingDialog.dismiss()
        }
    }

    /**
     * Advances only the plain CurtainPop; the entity-backed curtain popup is driven by mesh events
     * instead.
     */
    override fun curtainUpdateStep() {
        activity?.runOnUiThread {
            curtainPop?.showUiByStep()
        }

    }

    /**
     * Offers a retry after a curtain timeout. It builds its dialog on the calling thread, so it
     * must be called on the main thread.
     */
    override fun curtainTimeOutTop(
        deviceEntity: DeviceEntity,
        request: ByteArray,
        curtainAction: DeviceListPresenter.RemoteAction,
    ) {
        if (activity != null) {
            val dialog =
                ConfirmDialog(
                    activity
                )
            dialog.show()
            dialog.setCancelable(false)
            dialog.setConfirmTitle(getString(R.string.cutain_faild))
            dialog.setCancelEnabled(true)
            dialog.setCancel(getString(R.string.cancel))
            dialog.setOk(getString(R.string.retry))
            // Retry sends the same request bytes to the same device and restarts the curtain
            // action's timeout with 5.
            dialog.setOkListener {
                DataModel.sendData(deviceEntity.hardwareId, request, false)
                curtainAction.startTimeOut(deviceEntity, request, 5)
            }
            // Cancel closes only the plain curtain popup.
            dialog.setCancelListener {
                curtainPop?.dismiss()
            }
        }
    }

    /**
     * Passes the fresh entity to the fan popup on the UI thread.
     */
    override fun observeFanControlDeviceUpdates(databaseEntity: DeviceEntity) {
        activity?.runOnUiThread {
            funControlDialog?.observeDeviceUpdates(databaseEntity)
        }

    }

    /**
     * Only power == 1 counts as on; every other value sets the switch popup to off.
     */
    override fun observeSwitchlDeviceUpdates(databaseEntity: DeviceEntity) {
        activity?.runOnUiThread {
            switchDialog?.setPower(databaseEntity.power == 1)
        }
    }

    /**
     * Builds the T3 CCT popup from the tapped view's context. When isHave is false, it shows the
     * CCT version of the not-linked notice.
     */
    override fun popT3CCTControlPop(
        view: View,
        itemData: TouchPanelControlUiBean,
        deviceEntity: DeviceEntity?,
        isHave: Boolean
    ) {
        activity?.runOnUiThread {
            t3CCTControlPop = T3CCTBottomPop(view.context, itemData)
            t3CCTControlPop?.setListener(presenter as T3CCTBottomPop.CCTBottomListener)
            // true selects the CCT message in isNotBinding.
            if (!isHave) {
                isNotBinding(true)
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap, has no cancel button and
     * has an empty OK handler. It starts from the CCT message and switches to the panel message
     * when isCCT is false.
     */
    fun isNotBinding(isCCT: Boolean) {
        if (activity != null) {
            val dialog =
                ConfirmDialog(
                    activity
                )
            dialog.show()
            dialog.setCancelable(false)
            var tips = getString(R.string.cct_message_no_link)
            // Only the message differs between the CCT and panel cases.
            if (!isCCT) {
                tips = getString(R.string.panel_message_no_link)
            }
            dialog.setConfirmTitle(tips)
            dialog.setCancelEnabled(false)
            dialog.setOk(getString(R.string.ok))
            dialog.setOkListener { }
        }
    }

    /**
     * Navigations within 800 ms of the last accepted navigation are dropped, which guards against
     * double taps. An empty tag starts the fragment without a tag.
     */
    override fun mStartFragment(toFragment: ISupportFragment, tag: String?) {
        if (System.currentTimeMillis() - lastStartTime < 800) {
            return
        }
        lastStartTime = System.currentTimeMillis()
        // Both branches use the same four custom animations; the only difference is whether a tag
        // is set on the transaction.
        if (StringUtils.isEmpty(tag)) {
            extraTransaction()
                .setCustomAnimations(
                    R.anim.left_in, R.anim.translate_x_0_negative_100,
                    R.anim.right_in, R.anim.left_out
                )
                .start(toFragment)

        } else {
            extraTransaction()
                .setCustomAnimations(
                    R.anim.left_in, R.anim.translate_x_0_negative_100,
                    R.anim.right_in, R.anim.left_out
                )
                .setTag(tag)
                .start(toFragment)
        }
    }

    /**
     * Pops this fragment from its stack.
     */
    override fun popSelf() {
        pop()
    }

    /**
     * Writes isReorder, flag100PercentLoadData and lastTime in the order the Parcel constructor
     * reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isReorder) 1 else 0)
        parcel.writeByte(if (flag100PercentLoadData) 1 else 0)
        parcel.writeLong(lastTime)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The only factory here. It stores the Serializable under "param1", where onCreate looks for
     * it.
     */
    companion object {
        @JvmStatic
        fun <T : Serializable> newInstance(iniBean: T): GridViewPagerFragment {
            val fragment = GridViewPagerFragment()
            val bundle = Bundle()
            // Only the two transmission beans and the type strings checked in onCreate produce a
            // presenter; any other value leaves it unset.
            bundle.putSerializable("param1", iniBean)
            fragment.arguments = bundle
            return fragment
        }
    }

}
