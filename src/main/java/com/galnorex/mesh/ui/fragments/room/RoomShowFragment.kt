/*
 * Shows one room as a scaled background with a draggable icon per device, placed at its stored
 * percentage position. A tap toggles the device, a long press opens a popup chosen by type, a drag
 * saves the new position, and delete mode removes the device from the room. Commands go through
 * NortazoManager when it is online with a gateway, otherwise straight to the mesh. Otto mesh
 * events and RxBus gateway echoes update the matching entity, database, icons and open popups.
 * roomDeviceEntitys and roomDeviceImageView are parallel lists indexed by clickIndex, which every
 * popup callback reads.
 */
package com.galnorex.mesh.ui.fragments.room

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.calterex.ixteno.DeviceInfo
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.Constants
import com.calterex.csrmeshdemo2.R
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.FanControlItemBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean
import com.galnorex.mesh.bean.respose.FanStateResponse
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.itemstate.RoomItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.RemoteImageView
import com.galnorex.mesh.view.RoomCustomView
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.galnorex.mesh.view.bottompop.DimmerBottomPop
import com.galnorex.mesh.view.bottompop.FanControlPop
import com.galnorex.mesh.view.bottompop.PowerpointPop
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop
import com.galnorex.mesh.view.bottompop.VerticalSocketPop
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import android.graphics.BitmapFactory
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import kotlinx.android.synthetic.main.fragment_room_show.*
import android.content.ClipData
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.view.HapticFeedbackConstants
import android.view.View.OnDragListener
import android.widget.FrameLayout
import android.widget.RelativeLayout
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.api.PowerModel
import com.galnorex.mesh.bean.RoomCustomViewBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.tuya.smart.sdk.api.IResultCallback
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import android.graphics.Color
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.LightModel
import com.galnorex.mesh.bean.database2uidata.ProductKey
import java.util.Locale
import com.galnorex.mesh.view.bottompop.T3DimmerControlPop
import android.content.Context
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.view.bottompop.T3SwitchControlPop
import android.widget.TextView
import com.calterex.csrmeshdemo2.api.GroupModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.remove.room.RoomRemoveDeviceManager
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.view.ConfirmDialog
import com.squareup.otto.Subscribe
import com.tuya.smart.sdk.bean.DeviceBean
import com.galnorex.mesh.bean.respose.CurtainResponse
import com.galnorex.mesh.bean.respose.DryContactResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.OtherLightResponse
import com.galnorex.mesh.bean.respose.RgbcwResponse
import com.galnorex.mesh.bean.respose.SwitchLevelResponse
import com.galnorex.mesh.bean.respose.ThermostatResponse
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean
import com.galnorex.mesh.utils.project.DeviceBlackList
import io.reactivex.Observable
import com.galnorex.mesh.bean.respose.LockStateResponse
import com.galnorex.mesh.bean.respose.RgbSpeedResponse
import com.galnorex.mesh.bean.respose.ThermostatRealTimeResponse
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.calterex.csrmeshdemo2.events.TYResult
import kotlin.jvm.JvmStatic

/**
 * Bundle key under which newInstance stores the room and onCreate reads it back; both write the
 * same literal value rather than naming this constant.
 */
private const val ARG_PARAM1 = "param1"

/**
 * Lifecycle order: onCreate reads the room, onViewCreated builds the screen and its subscriptions,
 * onSupportVisible registers for mesh events and onSupportInvisible unregisters. Mesh reports that
 * arrive while another screen is on top therefore never reach onEvent.
 */
class RoomShowFragment : NestLazyFragment() {
    /**
     * Icon moved by dragListener. createSubView points it at each icon it creates, so after a
     * rebuild it holds the last one, and onDragStart points it at the icon being dragged. While it
     * is null, drop and location events are accepted but move nothing.
     */
    private var dragIv: ImageView? = null
    private var dx:Float=0f
    private var dy:Float=0f
    /**
     * Sequence counter for fan commands, incremented before each one and sent as the last byte of
     * the mesh frame. toByte keeps only the low eight bits, so after 128 commands the byte is 0x80
     * and after 256 it wraps back to 0x00.
     */
    var sn=0
    /**
     * Half the icon's measured width and height, recomputed by reLayout every time it runs and
     * used to centre an icon whose target is the origin.
     */
    var ivw=0
    var ivh=0
    /**
     * Size of the scaled background last applied to customView, copied by createSubView and again
     * on each drop; reLayout reads them when a target coordinate is not positive.
     */
    private var bitMapWidth = 0
    private var bitMapHeight = 0
    /**
     * Host activity captured in initView. showProgressDialog dereferences it with !!, so it may
     * only run after the view has been created.
     */
    var mActivity: Activity? = null
    /**
     * Progress dialog shown while a device is deleted. showProgress dismisses one that is still
     * showing before creating a new one, so this field holds at most one live dialog.
     */
    private var progressDialog: DialogMaterial? = null
    private lateinit var deleteDialog: DialogMaterial
    private var mCurrentRequestState: DeviceInfo? = null
    /**
     * Subscription to TYResult gateway echoes. disposableTY creates it only when none is active,
     * and onDestroyView disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * Ten-second delete timeout created by createTimeOut; cancelTimeout disposes it when the
     * device or gateway answers first, so the failure dialog is not shown.
     */
    private var timeOutDisposable: Disposable? = null
    private var timeoutDisposable: Disposable? = null
    /**
     * Each popup field below holds the last popup opened for that device type. onPower and the
     * refresh helpers touch them only while isShowing is true, so a closed popup keeps its old
     * values until showPop builds a new one.
     */
    private var rgbDialog: RgbcwBottomPop? = null
    private var switchDialog: SwitchBottomPop? = null
    private var dimmerDialog: DimmerBottomPop? = null
    private var thermostatBottomPop: ThermostatBottomPop? = null
    private var cctDownlightDialog: CctDownlightBottomPop? = null
    private var powerPointDialog: PowerpointPop? = null
    private var verticalSocketPop: VerticalSocketPop? = null
    private var curtainPop: CurtainPop? = null
    private var funControlDialog: FanControlPop? = null
    /**
     * Progress shown by showProgressDialog while saveRoomXY uploads the room's icon positions.
     */
    var progressTip: ProgressTipDialog? = null
    /**
     * Set only by the RoomShowRefreshDb event. When true, a file background is shown from the
     * scaled bitmap instead of being loaded again through Glide.
     */
    private var isCamera = false
    /**
     * Fan device that fanControlStateMsg(Bundle), fanControlPowerState and totalResponse act on.
     * Each of them checks that it is non-null and compares its hardwareId with the reporting
     * device before changing fan flags.
     */
    private var currentDeviceEntity: DeviceEntity? = null
    /**
     * Set in showPop for the matching device type. The response handlers test isInitialized, or
     * create an empty bean, before writing popup state into it.
     */
    private lateinit var curtainBottomUiBean: CurtainBottomUiBean
    private lateinit var powerpointBottomUiBean: PowerpointBottomUiBean
    private lateinit var verticalSocketBottomUiBean: PowerpointBottomUiBean
    private lateinit var fanControlItemBean: FanControlItemBean
    /**
     * Latest fan report passed to fanControlStateMsg(FanStateResponse).
     */
    private var lastFanStateResponse: FanStateResponse? = null


    private val TAG = this.javaClass.simpleName
    /**
     * True from onDragStart until 200 ms after a drop. back() uploads the room's icon positions
     * only while it is true, and otherwise just leaves the screen.
     */
    var isDrag = false
    /**
     * Set true by initData and false by onSupportInvisible; it is only logged while a network
     * background loads.
     */
    var isVisibleNow = false


    companion object {
        @JvmStatic
        fun newInstance(roomEntity: RoomEntity): RoomShowFragment {
            val fragment = RoomShowFragment()
            val bundle = Bundle()
            bundle.putSerializable("param1", roomEntity)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Devices of this room in the order the repository returned them. Index i here and in
     * roomDeviceImageView is always the same device: createSubView fills both together under lock,
     * and deletes remove the same index from both.
     */
    val roomDeviceEntitys = ArrayList<DeviceEntity>()
    /**
     * Room taken from the arguments. Almost every action starts with roomEntity?.let, so a null
     * room turns those actions into no-ops.
     */
    private var roomEntity: RoomEntity? = null

    /**
     * Index of the last touched icon, taken from its position among customView's children. That
     * position matches the list index because icons are added in list order. It is -1 until the
     * first touch, and any callback that indexes the lists with it before then throws.
     */
    var clickIndex = -1

    //进入删除模式
    var isDeleteMode = false

    //被点击的图标类
    var clickView: View? = null

    private var mHashExpected = Constants.INVALID_VALUE

    /**
     * Icons kept parallel to roomDeviceEntitys. refreshDeviceUI, refreshPowerState and allClick
     * set their drawables by index.
     */
    private val roomDeviceImageView = ArrayList<RemoteImageView>()

    /**
     * Points pushed here are debounced by 100 ms in onViewCreated and stored as the percentage
     * position, in this room, of the clickIndex device.
     */
    internal var debounceSubject: PublishSubject<Point> = PublishSubject.create<Point>()
    internal var subscribe: Disposable? = null
    val movePoint = Point()
    /**
     * Request id returned by GroupModel in deleteConfirm. onEvent finishes a delete only when a
     * GROUP_MODEL_GROUPID reply carries the same positive id, and -1 means no request is pending.
     */
    var deleteRequestId = -1
    /**
     * Cleared once the first device list has been turned into icons. onSupportVisible refreshes
     * icons from memory only after that, because refreshPowerState indexes roomDeviceImageView by
     * the entity list.
     */
    var isFirstVisi = true
    /**
     * Guards roomDeviceEntitys and roomDeviceImageView, which are shared by the main thread, the
     * database thread that allClick starts and the response handlers.
     */
    val lock = Any()
    /**
     * When true, each drag location event moves the icon four extra times.
     */
    var test = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast expects a RoomEntity under the key. A missing value is null, and the cast
            // to the non-null type then throws.
            roomEntity = it.getSerializable("param1") as RoomEntity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(com.galnorex.ble.R.layout.fragment_room_show, container, false)
        initBySubAfterBindView(view.findViewById<View>(com.galnorex.ble.R.id.toolbar))
        return view
    }

    /**
     * Builds the screen in a fixed order: the echo subscription first, then views and listeners,
     * then the data load, the RxBus listeners and the drag debounce.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disposableTY()
        // initView has to run before initData, because it sets the generic title that initData
        // then replaces with the room name.
        initView()
        //清除customView
        clearCustomView()
        initEvent()
        initData()
        initRxbus()
        // Drag positions are debounced: of the points sent within 100 ms only the last is handled,
        // on the main thread. It is written into this room's RoomItemState of the clickIndex
        // device, which must already be set by a drag start, or the index throws.
        subscribe = debounceSubject.debounce(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { point ->
                roomEntity?.let { noNullRoomEntity ->
                    roomDeviceEntitys[clickIndex].apply {
                        var canSave = false
                        // Only the state whose rid is this room changes. If none matches, or
                        // bgBitmap is null, canSave stays false and nothing is saved.
                        this.roomItemStates.forEach { state: RoomItemState ->
                            if (state.rid == noNullRoomEntity.rid) {
                                run {
                                    bgBitmap?.let {
                                        // Clamps the point to the scaled background. With a
                                        // 1080×720 bitmap, the point (-20, 800) becomes (0, 720).
                                        if (point.x < 0) {
                                            point.x = 0
                                        }
                                        if (point.x > it.width) {
                                            point.x = it.width
                                        }
                                        if (point.y < 0) {
                                            point.y = 0
                                        }
                                        if (point.y > it.height) {
                                            point.y = it.height
                                        }
                                        // 原始布局中的x/原始背景图片宽度bgimage.getMeasuredWidth = 缩放后的x/缩放后的图的宽度
                                        //需要x/y/宽/高
                                        state.roomAxisX =
                                            point.x.toFloat() / getView()!!.findViewById<ImageView>(R.id.bgIv).measuredWidth * 100f
                                        // Positions are stored as percentages of bgIv's measured
                                        // size, the inverse of compaOld. With bgIv at 1080×720,
                                        // the point (540, 180) is stored as x 50.0 and y 25.0.
                                        state.roomAxisY =
                                            point.y.toFloat() / getView()!!.findViewById<ImageView>(R.id.bgIv).measuredHeight * 100f
                                        canSave=true
                                    }
                                }
                            }
                        }
                        // 入库
                        if (canSave) {
                            // After the entity is saved, DeviceReLoadData tells other listeners to
                            // reload, and the room's remark property is uploaded with isPop false.
                            val disposable = DeviceRepository.getInstance().update(this)
                                .subscribeOn(Schedulers.io())
                                .subscribe { _ ->
                                    Log.e(TAG, "收到需要更新Room的设备内容")
                                    //reloadData
                                    RxBus.get().send(RxEvents.DeviceReLoadData())
                                    // saveRoomProperty runs on its own thread, and isPop false is
                                    // passed on to SaveRoomPropertyCallback.
                                    Thread { saveRoomProperty(noNullRoomEntity, false) }.start()
                                }
                            // The save is tracked with addDispose alongside the fragment's other
                            // subscriptions.
                            addDispose(disposable)
                        }
                    }
                }
            }, Consumer { throwable: Throwable -> throwable.printStackTrace() })
    }

    /**
     * Disposes the drag debounce and the gateway echo subscription. Subscriptions added through
     * addDispose and compositeDisposable are not touched here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscribe?.dispose()
        unDisposableTY()
    }

    /**
     * Background scaled to totalRoot. Its width and height size customView and bound dragged
     * points, and createSubView does nothing while it is null.
     */
    var bgBitmap: Bitmap? = null
    var isDragDrop = false

    //drag
    val dragListener =
        OnDragListener { _, event ->
            val v = dragIv


            // A drop resizes and centres customView on the background, then moves dragIv to the
            // drop point. Location events move the icon continuously. Every branch returns true,
            // so customView keeps receiving the rest of the drag.
            when (event.action) {
                DragEvent.ACTION_DROP -> {

                    Log.e("dragView", "drop")

                    // A drop needs bgBitmap to be set. Draggable icons exist only after
                    // createSubView has run, and createSubView returns early without a background.
                    val params = RelativeLayout.LayoutParams(bgBitmap!!.width, bgBitmap!!.height)
                    Log.e(
                        "createSubView",
                        "" + bgBitmap!!.width + "," + bgBitmap!!.height
                    )

                    bitMapWidth = bgBitmap!!.width
                    bitMapHeight = bgBitmap!!.height

                    params.addRule(RelativeLayout.CENTER_IN_PARENT)

                    requireView().findViewById<RoomCustomView>(R.id.customView).layoutParams = params


                    // Returning true still accepts the drop when no icon is being dragged.
                    if (v == null) return@OnDragListener true

                    // event.x and event.y are relative to customView, the view this listener is
                    // set on, so they become the icon's new top-left corner.
                    reLayout(v, event.x, event.y)

                    // isDrag stays true for 200 ms after the drop. Handler() posts on the current
                    // looper, which here is the main thread that delivers drag events.
                    Handler().postDelayed({
                        isDrag = false
                    }, 200)


                }
                DragEvent.ACTION_DRAG_EXITED -> Log.e("dragView", "drag exit")
                DragEvent.ACTION_DRAG_ENDED -> Log.e("dragView", "drag end")
                DragEvent.ACTION_DRAG_LOCATION -> {
                    if (v == null) return@OnDragListener true
                    // Moves the icon on every location event, so it follows the finger during the
                    // drag.
                    reLayout(v, event.x, event.y)
                    // The loop logs four times and repeats the move only when test is set.
                    for (i in 0..3) {
                        if (test) reLayout(v, event.x, event.y)

                        Log.e("dragView", "drag location")
                    }
                }
                else -> {
                }
            }
            true
        }

    /**
     * Popup beans shared by two sides. showPop fills them before a popup opens, and the response
     * handlers write reported state into them so that an open popup can show it.
     */
    private var rgbcwBottomUiBean = RgbcwBottomUiBean()
    private var switchBottomUiBean = SwitchBottomUiBean()
    private var dimmerBottomUiBean = DimmerBottomUiBean()
    private var thermostatBottomUiBean = ThermostatBottomUiBean()
    private var t3DimmerBottomUiBean = T3DimmerBottomUiBean()
    private var t3SwitchBottomUiBean = T3SwitchBottomUiBean()
    /**
     * Holds the subscriptions made by the mesh response handlers and by refreshUI.
     */
    private var compositeDisposable = CompositeDisposable()
    /**是否需要更新数据*/
    var isNeedUpdateData = false


    /**
     * Registers for Otto mesh events only while the fragment is visible. Icons are refreshed from
     * memory on later visits but not on the first one, when createSubView has not built them yet.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        App.bus.register(this)
        if (!isFirstVisi) {
            refreshPowerState()
        }
        // Enables gateway echo handling in tyResponse. onSupportInvisible does not reset this
        // flag.
        GlobalBean.getInstance().isTyEchoShow = true
    }


    /**
     * Unregisters from Otto, so mesh events sent while another screen is on top are not seen here.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        App.bus.unregister(this)
        isVisibleNow = false
    }

    /**
     * Removes the device icons from customView when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCustomView()

    }

    /**
     * customView is the synthetic reference to the layout's view and is null once the view is
     * gone, so icons are removed only while it exists.
     */
    private fun clearCustomView() {
        if (customView != null) {
            customView?.removeAllViews()
            customView?.removeAllViewsInLayout()
            customView?.destroyDrawingCache()
        }
    }

    /**
     * Sets up the toolbar with the back arrow, the Edit button and the generic title, and captures
     * the activity that showProgressDialog needs.
     */
    fun initView() {
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightTv.visibility = View.VISIBLE
        rightTv.setText(R.string.edit)
        mainTitleTv.setText(R.string.room_show_title)
        mActivity = activity
        isDrag = false
    }

    /**
     * Loads the room row by dbId and picks a background source. An empty bg, or one starting with
     * android, uses the bundled picture for the room icon. A file: value is decoded from disk, and
     * anything else is loaded through Glide with the bundled picture as placeholder. On success
     * each path then loads the devices by rid after 500 ms and passes them to createSubView.
     */
    fun initData() {
        isVisibleNow = true
        roomEntity?.let {
            // Shows the room name at once, before the room row has been read again.
            mainTitleTv.text = it.name

            val subscribe = RoomRepository.getInstance()
                .getByDbId(it.dbId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { roomEntityData ->
                    context?.let { context ->
                        if (StringUtils.isEmpty(roomEntityData.bg) || Uri.parse(roomEntityData.bg).toString().startsWith("android")) {
                            Log.e("加载背景图", "从本地加载图标")
                            // Decoded at full size first; it is replaced by a scaled copy once
                            // totalRoot has been laid out.
                            bgBitmap = BitmapFactory.decodeResource(resources, RoomTypeProvider().providerBgByName(context, roomEntityData.icon))
                            bgBitmap?.let { bitmap ->
                                totalRoot.post {
                                    // Posted so that totalRoot has a measured size. A landscape
                                    // picture is scaled to totalRoot's width with its aspect kept,
                                    // so 2000×1000 in a 1080-wide root becomes 1080×540. A
                                    // portrait picture is stretched to totalRoot's full width and
                                    // height.
                                    if (bitmap.width >= bitmap.height) {
                                        val height = ((totalRoot.width.toFloat() / bitmap.width) * bitmap.height).toInt()
                                        bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, height, false)
                                        Log.e("bgBitmap", "${totalRoot.width},$height")

                                    } else {
                                        bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, totalRoot.height, false)
                                        Log.e("bgBitmap", "${totalRoot.width},${totalRoot.height}")
                                    }
                                    bgIv.setImageBitmap(bgBitmap)

                                }
                            }
                            //加载成功则 添加子view

                            addDispose(DeviceRepository.getInstance().getByRid(it.rid)
                                    .delay(500,TimeUnit.MILLISECONDS)
                                    .compose(RxGenericHelper.subIoObMain())
                                    .subscribe({ deviceEntitys ->
                                        createSubView(deviceEntitys as ArrayList<DeviceEntity>)
                                        // isFirstVisi is cleared only after the icons are built.
                                        // This device load runs apart from the post above, so
                                        // createSubView uses whichever bgBitmap is set when the
                                        // list arrives, scaled or unscaled.
                                        isFirstVisi = false
                                    }))

                        } else {
                            // A file: background is decoded from the URI's path. If decoding
                            // returns null, bgBitmap stays null and neither the post nor the
                            // device load runs, so no icons are made.
                            if (roomEntityData.bg.startsWith("file:")) {
                                Log.e("加载背景图", "从本地加载")
                                bgBitmap = BitmapFactory.decodeFile(Uri.parse(roomEntityData.bg).path)

                                bgBitmap?.let { bitmap ->

                                    totalRoot.post {
                                        val width = bitmap.width
                                        val height = bitmap.height
                                        // A picture wider than the screen is scaled to the screen
                                        // width with its aspect kept: 3000×2000 on a 1080-pixel
                                        // screen becomes 1080×720. Otherwise a landscape picture
                                        // fills totalRoot's width and a portrait one fills its
                                        // height, each keeping its aspect.
                                        val screenWidth = LUtils.getScreenWidth(this@RoomShowFragment.context)
                                        if (width > screenWidth) {
                                            bgBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (screenWidth * 1.0f / width * height).toInt(), false)
                                        } else {
                                            if (bitmap.width >= bitmap.height) {
                                                val height = ((totalRoot.width.toFloat() / bitmap.width) * bitmap.height).toInt()
                                                bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, height, false)
                                                Log.e("bgBitmap", "${totalRoot.width},$height")

                                            } else {
                                                // Portrait example: a totalRoot height of 1800 and a
                                                // 600×900 picture give 1200×1800.
                                                val width = ((totalRoot.height.toFloat() / bitmap.height) * bitmap.width).toInt()
                                                bgBitmap = Bitmap.createScaledBitmap(bitmap, width, totalRoot.height, false)
                                                Log.e("bgBitmap", "$width,${totalRoot.height}")
                                            }

                                        }
                                        // With isCamera set, the scaled bitmap is shown directly.
                                        // Otherwise Glide loads the same file into bgIv with
                                        // fitCenter, and bgBitmap only supplies the sizes.
                                        if (isCamera) {
                                            bgIv.setImageBitmap(bgBitmap)
                                        } else {
                                            Glide.with(context).load(Uri.parse(roomEntityData.bg))
                                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                                    .fitCenter()
                                                    .into(bgIv)
                                        }


                                        //加载成功则 添加子view
                                        addDispose(DeviceRepository.getInstance().getByRid(it.rid)
                                                .delay(500,TimeUnit.MILLISECONDS)
                                                .compose(RxGenericHelper.subIoObMain())
                                                .subscribe({ deviceEntitys ->
                                                    createSubView(deviceEntitys as ArrayList<DeviceEntity>)
                                                    // On this path the devices load inside the post,
                                                    // after bgBitmap has been scaled.
                                                    isFirstVisi = false
                                                }))
                                    }


                                }

                            } else {
                                Log.e("加载背景图", "从网络加载:$isVisibleNow")
                                // The bundled picture for the room icon serves as the placeholder,
                                // as the fallback for a null model and as the error image.
                                val drawbles = RoomTypeProvider().providerBgByName(context, roomEntityData.icon)
                                val options = RequestOptions()
                                        .placeholder(drawbles)//加载成功之前占位图
                                        .fallback(drawbles)
                                        .error(drawbles)

                                // Loaded as a bitmap so the listener gets pixels it can scale
                                // itself.
                                Glide.with(context).asBitmap()
                                        .load(roomEntityData.bg)
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .apply(options)
                                        .listener(object : RequestListener<Bitmap> {
                                            // Returning true stops Glide from setting the target
                                            // itself, and bgIv gets the scaled copy in the post
                                            // instead.
                                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                                                // A null resource skips scaling, but the device list
                                                // below is still loaded. If bgBitmap is still null
                                                // when that list arrives, createSubView returns
                                                // without icons.
                                                resource?.let { bitmap ->
                                                    totalRoot.post {
                                                        if (bitmap.width >= bitmap.height) {
                                                            val height = ((totalRoot.width.toFloat() / bitmap.width) * bitmap.height).toInt()
                                                            bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, height, false)
                                                            Log.e("bgBitmap", "${totalRoot.width},$height")

                                                        } else {
                                                            bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, totalRoot.height, false)
                                                            Log.e("bgBitmap", "${totalRoot.width},${totalRoot.height}")
                                                        }
                                                        bgIv.setImageBitmap(bgBitmap)
                                                    }

                                                }

                                                //加载成功则 添加子view
                                                addDispose(DeviceRepository.getInstance().getByRid(it.rid)
                                                        .delay(500,TimeUnit.MILLISECONDS)
                                                        .compose(RxGenericHelper.subIoObMain())
                                                        .subscribe({ deviceEntitys ->
                                                            createSubView(deviceEntitys as ArrayList<DeviceEntity>)
                                                            isFirstVisi = false
                                                        }))



                                                return true
                                            }

                                            // Returning true keeps Glide from applying the error
                                            // drawable, and totalRoot's background gets the
                                            // bundled picture instead. No device list is loaded on
                                            // this path, so the room shows no icons.
                                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                                totalRoot.post {
                                                    totalRoot.setBackgroundResource(RoomTypeProvider().providerBgByName(context, roomEntityData.icon))

                                                }

                                                return true
                                            }


                                        })

                                        .into(bgIv)

                            }
                        }
                    }

                }
            // The room lookup is tracked with addDispose like the other subscriptions.
            addDispose(subscribe)

        }

    }

    /**
     * Sets up two RxBus listeners. RoomShowDeleteMode enters delete mode and redraws the icons
     * with the delete drawables; it has no observeOn, so it runs on the sender's thread.
     * RoomShowRefreshDb sets isCamera and reloads everything on the main thread.
     */
    fun initRxbus() {
        val disposable = RxBus.get().toObservable(RxEvents.RoomShowDeleteMode::class.java)
            .subscribe {
                isDeleteMode = true
                rightTv.setText(R.string.done)
                refreshPowerState()

            }
        addDispose(disposable)

        val disposable1 = RxBus.get().toObservable(RxEvents.RoomShowRefreshDb::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    isCamera = true
                    // Reloading rebuilds the background and then every icon through createSubView.
                    initData()
                }
        addDispose(disposable1)
    }

    private fun initEvent() {
        leftIv.setOnClickListener { back() }
        rightTv.setOnClickListener { righClick() }
        allOnTv.setOnClickListener { allClick(true) }
        allOffTv.setOnClickListener { allClick(false) }
    }

    /**
     * Needs admin rights. In delete mode the button ends delete mode and redraws the icons;
     * otherwise it opens RoomEditFragment for this room. Delete mode itself is entered only
     * through the RoomShowDeleteMode event.
     */
    private fun righClick() {
        if (!LUtils.isAdminCanDo(context)) return
        if (isDeleteMode) {
            isDeleteMode = false
            rightTv.setText(R.string.edit)
            refreshPowerState()
        } else {
            roomEntity?.let {
                extraTransaction().setCustomAnimations(
                    R.anim.left_in, R.anim.translate_x_0_negative_100,
                    R.anim.right_in, R.anim.left_out
                ).start(RoomEditFragment.newInstance(it))

            }
        }
    }

    /**
     * Moves view so that its top-left corner sits at (x, y) inside customView. The work is posted
     * so that the icon and customView have measured sizes. A point whose coordinates are both not
     * positive centres the icon, and any other point is kept from passing the right and bottom
     * edges.
     */
    fun reLayout(view: View, x: Float, y: Float) {


        if (requireView().findViewById<RoomCustomView>(R.id.customView) == null) {
            println("customView is null")
            return
        }



        view.post {
            // Local copies, since Kotlin parameters cannot be reassigned.
            var x = x
            var y = y

            ivh = view.measuredHeight / 2
            ivw = view.measuredWidth / 2

            Log.e("View", "x:$x y:$y")

            val width = requireView().findViewById<RoomCustomView>(R.id.customView).measuredWidth
            val height = requireView().findViewById<RoomCustomView>(R.id.customView).measuredHeight


            Log.e("parent", "width:$width height:$height")

            // Centring example: customView 1080×720 and a 96×96 icon give ivw = ivh = 48, so x =
            // 492 and y = 312.
            if (y <= 0 && x <= 0) {
                y = (height / 2 - ivh).toFloat()
                x = (width / 2 - ivw).toFloat()
            } else {
                if (x <= 0)
                    x = if (bitMapHeight < height) (height - bitMapHeight + ivw / 2).toFloat() else 0f

                // Right-edge clamp: with a width of 1080 and a 96-wide icon, x 1050 becomes 984.
                // The bottom edge is clamped the same way with heights.
                if (x + view.measuredWidth > width) {
                    x = (width - view.measuredWidth).toFloat()
                }


                if (y <= 0)
                    y = if (bitMapWidth < width) (width - bitMapWidth + ivw / 2).toFloat() else 0f


                if (y + view.measuredHeight > height) {
                    y = (height - view.measuredHeight).toFloat()
                }

            }
            view.x = x
            view.y = y
            Log.e("showPop", "" + x + "    " + y)
        }

    }

    /**
     * Switches every device of the room on or off. Icons change at once, before any reply arrives,
     * and each entity's power is written to the database on a separate thread. The command then
     * goes either to the room's gateway group as data point 1 or to the room id over the mesh, and
     * curtains also get their own open or close command on both paths.
     */
    fun allClick(isON: Boolean) {
        roomEntity?.let {

            // lock is held while icons are set and commands are sent, so the saving thread started
            // below waits until this block ends.
            synchronized(lock) {

                for (iv in roomDeviceImageView) {
                    if (isDeleteMode)
                        iv.setImageResource(if (isON) com.galnorex.ble.R.drawable.room_device_on_delete_image_mode else com.galnorex.ble.R.drawable.room_device_off_delete_image_mode)
                    else if (isON)
                        iv.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                    else
                        iv.setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)
                }


                // Mesh retries are turned off while the commands go out, and they are set back to
                // 3 only on the mesh path.
                MeshLibraryManager.getInstance().retryCount = 0


                val p = if (isON) PowerState.ON else PowerState.OFF

                // The thread takes lock as well, so its database writes start only after allClick
                // has released it.
                Thread {// save to local db
                    synchronized(lock) {
                        for (roomDeviceEntity in roomDeviceEntitys) {
                            if (isON) {
                                roomDeviceEntity.power = 1//1 on 0 off
                            } else
                                roomDeviceEntity.power = 0//1 on 0 off
                            DeviceRepository.getInstance().updateSync(roomDeviceEntity)
                        }
                    }
                }.start()//save to local db

                // Online with a gateway, the command goes through NortazoManager to the room's
                // group; otherwise it goes straight to the mesh using the room id.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
                    // group id of the room as 4-digit hex
                    var id = Integer.toHexString(it.rid)
                    // Example: rid 300 gives "12c", which is padded to "012c", the form of key
                    // used by NortazoManager.allGroups.
                    while (id.length < 4){
                        id = "0$id"
                    }
                    var group = NortazoManager.allGroups.get(id)
                    // When the group is unknown, no group command is sent, but curtains are still
                    // handled below.
                    if (group != null){
                        val DPSs = KxDevice.getCommandsByDps("clniiasn","1",isON)

                        // Both results are ignored, so a failed publish leaves the icons showing
                        // the new state.
                        NortazoManager.getInstance(App.get().applicationContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),group,DPSs,object : IResultCallback {
                            override fun onError(code: String?, error: String?) {
                            }

                            override fun onSuccess() {
                            }
                        })
                    }
                    // Curtains get their own open or close command in addition to the group
                    // command.
                    for (roomDeviceEntity in roomDeviceEntitys) {
                        if (ProductType.CURTAIN == ProductType.getByName(roomDeviceEntity.hardwareName)) {//1 on 0 off
                            if (isON) {
                                onCurtainOpenClick(roomDeviceEntity)
                            } else {
                                onCurtainCloseClick(roomDeviceEntity)
                            }
                        }
                    }
                }else{
                    PowerModel.setState(it.rid, p, true)//ALL devices

                    for (roomDeviceEntity in roomDeviceEntitys) {
                        if (ProductType.CURTAIN == ProductType.getByName(roomDeviceEntity.hardwareName)) {//1 on 0 off
                            if (isON) {
                                onCurtainOpenClick(roomDeviceEntity)
                            } else {
                                onCurtainCloseClick(roomDeviceEntity)
                            }
                        }
                    }

                    MeshLibraryManager.getInstance().retryCount = 3
                }

            }
        }
    }

    //Refresh the icon dynamically
    fun refreshDeviceUI() {
        // Reads the room's devices from the database again and sets icon j from row j's power,
        // where any non-zero power shows the on drawable. It relies on the database returning the
        // same order createSubView used, and the icons are set on the main thread through
        // subIoObMain.
        roomEntity?.let {
            val disposable = DeviceRepository.getInstance().getByRid(it.rid)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe { deviceEntitys ->
                    // Update every icon from its device's power state
                    for (j in deviceEntitys.indices) {

                        if (roomEntity == null) return@subscribe
                        val dE = deviceEntitys[j]

                        // Stops without changes when there are fewer icons than rows, for example
                        // 5 rows after a reload but only 4 icons built.
                        if (roomDeviceImageView == null || roomDeviceImageView.size < deviceEntitys.size)
                            return@subscribe


                        if (dE.power != 0) {
                            if (isDeleteMode)
                                roomDeviceImageView[j].setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                            else
                                roomDeviceImageView[j].setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                        } else {
                            if (isDeleteMode)
                                roomDeviceImageView[j].setImageResource(com.galnorex.ble.R.drawable.room_device_off_delete_image_mode)
                            else
                                roomDeviceImageView[j].setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)
                        }


                    }
                }
            addDispose(disposable)
        }

    }

    /**
     * Redraws icons from the in-memory entities rather than the database. For each index it looks
     * for entries with the same dbId, which with unique ids is only itself, and sets the icon at
     * that index. roomDeviceImageView must be at least as long as roomDeviceEntitys.
     */
    fun refreshPowerState() {
        for (index in roomDeviceEntitys.indices) {
            for (two in roomDeviceEntitys.indices) {
                if (roomDeviceEntitys[index].dbId == roomDeviceEntitys[two].dbId) {
                    if (roomDeviceEntitys[two].power!=0){
                        if (isDeleteMode){
                            roomDeviceImageView[index].setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                        }else{
                            roomDeviceImageView[index].setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                        }

                    }else {
                        if (isDeleteMode)
                            roomDeviceImageView[index].setImageResource(com.galnorex.ble.R.drawable.room_device_off_delete_image_mode)

                        else
                            roomDeviceImageView[index].setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)

                    }
                }
            }
        }
    }

    /**
     * Rebuilds every icon from a device list. It clears both parallel lists and customView, sizes
     * customView to the scaled background and centres it. Then, for each device, it finds or adds
     * this room's RoomItemState, creates an icon, places it and wires tap, long press and drag.
     * Icons are added in list order, so a child's index in customView equals its list index.
     */
    fun createSubView(deviceEntitys: ArrayList<DeviceEntity>) {

        // Without a background there is no size to place icons on, so the current icons stay as
        // they are.
        if (bgBitmap == null) return
        // Cleared under lock, the same lock the response handlers hold while they walk the lists.
        synchronized(lock) {
            roomDeviceEntitys.clear()
            roomDeviceImageView.clear()
        }

        requireView().findViewById<RoomCustomView>(R.id.customView).removeAllViews()

        //bitMap
        val params2 =
            RelativeLayout.LayoutParams(bgBitmap!!.width, bgBitmap!!.height)
        Log.e("createSubView", "" + bgBitmap!!.width + "," + bgBitmap!!.height)

        bitMapWidth = bgBitmap!!.width
        bitMapHeight = bgBitmap!!.height

        params2.addRule(RelativeLayout.CENTER_IN_PARENT)

        requireView().findViewById<RoomCustomView>(R.id.customView).layoutParams = params2

        val roomViewList = ArrayList<RoomCustomViewBean>()


        for (i in deviceEntitys.indices) {
            if (roomEntity == null) continue
            val dE = deviceEntitys[i]

            var roomItemState: RoomItemState? = null
            // If several states carry this room's rid, the last one wins.
            for (ris in dE.roomItemStates) {
                if (ris.rid == roomEntity!!.rid) roomItemState = ris
            }



            // A device with no state for this room gets a new one, added only in memory. It
            // reaches the database with the entity's next save, for example after the icon is
            // dragged.
            if (roomItemState == null) {//initial
                roomItemState = RoomItemState()
                roomItemState.rid = roomEntity!!.rid
                dE.roomItemStates.add(roomItemState)
            }

            val roomViewBean = RoomCustomViewBean()
            val iv = RemoteImageView(requireContext())

            // Added under lock as a pair, which keeps index i of both lists on the same device.
            synchronized(lock) {
                roomDeviceEntitys.add(dE)
                roomDeviceImageView.add(iv)
            }


            dragIv = iv

            roomViewBean.iv = iv

            // Any non-zero power shows the on drawable, and delete mode picks the delete variants.
            if (dE.power != 0) {
                if (isDeleteMode)
                    iv.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                else
                    iv.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)

            } else {
                if (isDeleteMode)
                    iv.setImageResource(com.galnorex.ble.R.drawable.room_device_off_delete_image_mode)
                else
                    iv.setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)
            }

            requireView().findViewById<RoomCustomView>(R.id.customView).addView(iv)  //directly add

            // Stored percentages become pixels of bgIv's measured size through compaOld: x 25 with
            // bgIv 1080 wide gives 270. If bgIv has not been measured yet, the result is 0, which
            // reLayout treats as the centre when both coordinates are 0.
            reLayout(iv,compaOld(roomItemState.roomAxisX,requireView().findViewById<ImageView>(R.id.bgIv).measuredWidth,requireView().findViewById<ImageView>(R.id.bgIv).width),compaOld(roomItemState.roomAxisY,requireView().findViewById<ImageView>(R.id.bgIv).measuredHeight,requireView().findViewById<ImageView>(R.id.bgIv).height)
                           )
            // The params are replaced after addView so that the icon wraps its drawable.
            iv.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            iv.setRandomCustomLayout(true)


            roomViewList.add(roomViewBean)
            iv.setListener(object : RemoteImageView.Listener {
                override fun onDragStart(imageView: ImageView) {
                    // clickIndex is set first so that the debounce and any popup address this
                    // icon's entity.
                    clickIndex = requireView().findViewById<RoomCustomView>(R.id.customView).indexOfChild(iv)



                    // Starts a system drag; dragListener on customView then moves dragIv.
                    startDrag(iv)


                    dragIv = iv

                    isDrag = true
                }

                override fun onClick(imageView: ImageView) {

                    // In delete mode a tap removes the device from the room after an admin check;
                    // otherwise it toggles the device.
                    if (isDeleteMode) {//当不能删除的时候,就直接返回

                        if (!LUtils.isAdminCanDo(context)) return
                        clickIndex = (
                            requireView().findViewById<RoomCustomView>(R.id.customView).indexOfChild(iv)
                        )
                        clickView = iv

                        clickDeleteLogic()


                    } else {
                        clickIndex = (
                            requireView().findViewById<RoomCustomView>(R.id.customView).indexOfChild(iv)
                        )
                        // onPower receives the current state and applies the opposite, so tapping
                        // a lit icon switches the device off.
                        val dE = roomDeviceEntitys[clickIndex]
                        onPower(dE.power != 0)

                    }


                }

                override fun onLongClick(imageView: ImageView) {
                    clickIndex = requireView().findViewById<RoomCustomView>(R.id.customView).indexOfChild(iv)
                    // A long press opens the popup for this device's type.
                    showPop(imageView)

                }
            })
        }




        // A single drag listener on the container handles every icon.
        requireView().findViewById<RoomCustomView>(R.id.customView).setOnDragListener(dragListener)
    }

    /**
     * Starts a system drag with the icon as its shadow. The clip data carries a placeholder
     * intent, since dragListener ignores the data and uses dragIv. startDragAndDrop exists from
     * API 24 (N), and older versions use startDrag.
     */
    fun startDrag(v: View?){
        val clipDataItem = Intent()
        clipDataItem.putExtra("data", "nothing")

        val dragData = ClipData.newIntent("value", clipDataItem)

        val dragShadow = View.DragShadowBuilder(v)

        // FLAG_IGNORE_GLOBAL_SETTING gives the long-press vibration even when the system haptic
        // setting is off.
        v?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            v?.startDragAndDrop(dragData, dragShadow, null, 0)
        else
            v?.startDrag(dragData, dragShadow, null, 0)
    }

    /**
     * Removes the tapped device from the room through RoomRemoveDeviceManager. On success the icon
     * and the entity at clickIndex are dropped from both lists and from the view, and
     * DeviceReLoadData is sent; on failure the retry dialog from deleteDeviceFailed appears. Both
     * callbacks switch to the UI thread first.
     */
    private fun clickDeleteLogic() {
        // Nothing happens when LUtils.checkEnableBleDialogCanNext returns false.
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return
        }
        roomEntity?.let {
            showProgress()
            val deviceEntity = roomDeviceEntitys[clickIndex]
            Log.e(TAG, "点击删除clickIndex=${clickIndex}, deviceName = ${deviceEntity.name}")
            RoomRemoveDeviceManager.getInstance().removeDeviceFromRoom(deviceEntity, it, object: OperationListener{
                override fun onSuccess() {
                    activity?.runOnUiThread {
                        Log.e(TAG, "删除Room设备成功")
                        RxBus.get().send(RxEvents.DeviceReLoadData())
                        hideProgress()
                        // Removing the same index from both lists keeps them parallel, and later
                        // icons move down one child index together with their entities.
                        val remoteImageView = roomDeviceImageView.removeAt(clickIndex)
                        roomDeviceEntitys.removeAt(clickIndex)
                        this@RoomShowFragment.requireView().findViewById<RoomCustomView>(R.id.customView).removeView(remoteImageView)
                    }
                }

                override fun onFail(code: String, msg: String) {
                    activity?.runOnUiThread {
                        hideProgress()
                        Log.e(TAG, "删除设备失败msg = $msg")
                        deleteDeviceFailed()
                    }
                }

            })
        }
    }

	// Fills the bottom-sheet bean matching the tapped device's type and opens its popup.
	fun showPop(view: View) {
		val deviceEntity = roomDeviceEntitys[clickIndex]
		// Icon resources for the device's icon; the on image is copied into every bean.
		val iconRes = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
		// Device types not listed here open no popup.
		when (PopType.getByName(deviceEntity.hardwareName)) {
			PopType.RGB_CW -> {
				rgbcwBottomUiBean.modelId = deviceEntity.hardwareId
				rgbcwBottomUiBean.isOn = deviceEntity.power != 0
				rgbcwBottomUiBean.ColorTemperature = deviceEntity.colorTemperature
				rgbcwBottomUiBean.Supports = deviceEntity.supports
				rgbcwBottomUiBean.Red = deviceEntity.red
				rgbcwBottomUiBean.Green = deviceEntity.green
				rgbcwBottomUiBean.Blue = deviceEntity.blue
				rgbcwBottomUiBean.Level = deviceEntity.level
				rgbcwBottomUiBean.imageResOn = iconRes.onResId
				rgbcwBottomUiBean.name = deviceEntity.name
				rgbcwBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showBuldPop(view, rgbcwBottomUiBean)
			}

			// CCT downlights reuse rgbcwBottomUiBean, so the RGB and CCT popups share one bean,
			// and updateCct writes reach whichever of them is open.
			PopType.CCT_DOWN_LIGHT -> {
				rgbcwBottomUiBean.modelId = deviceEntity.hardwareId
				rgbcwBottomUiBean.isOn = deviceEntity.power != 0
				rgbcwBottomUiBean.ColorTemperature = deviceEntity.colorTemperature
				rgbcwBottomUiBean.Supports = deviceEntity.supports
				rgbcwBottomUiBean.Red = deviceEntity.red
				rgbcwBottomUiBean.Green = deviceEntity.green
				rgbcwBottomUiBean.Blue = deviceEntity.blue
				rgbcwBottomUiBean.Level = deviceEntity.level
				rgbcwBottomUiBean.imageResOn = iconRes.onResId
				rgbcwBottomUiBean.name = deviceEntity.name
				rgbcwBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showCctDownLightPop(view, rgbcwBottomUiBean)
			}

			// switchBottomUiBean is shared with SWITCH and SLIMRELAY. This branch leaves
			// isLeftVisiable at whatever value an earlier popup set.
			PopType.DRY_CONTACT -> {
				switchBottomUiBean.modelId = deviceEntity.hardwareId
				switchBottomUiBean.isOn = deviceEntity.power != 0
				switchBottomUiBean.name = deviceEntity.name
				switchBottomUiBean.imageResOn = iconRes.onResId
				switchBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				switchBottomUiBean.dryModeNameRes = DryContactBottomUiBean.state2NameRes(deviceEntity.dryType)
				showSwitchPop(view, switchBottomUiBean)

			}

			PopType.SWITCH -> {
				switchBottomUiBean.modelId = deviceEntity.hardwareId
				switchBottomUiBean.isOn = deviceEntity.power != 0
				switchBottomUiBean.isLeftVisiable = false
				switchBottomUiBean.name = deviceEntity.name
				switchBottomUiBean.imageResOn = iconRes.onResId
				switchBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showSwitchPop(view, switchBottomUiBean)

			}

			PopType.SLIMRELAY -> {
				switchBottomUiBean.modelId = deviceEntity.hardwareId
				switchBottomUiBean.isOn = deviceEntity.power != 0
				switchBottomUiBean.isLeftVisiable = false
				switchBottomUiBean.name = deviceEntity.name
				switchBottomUiBean.imageResOn = iconRes.onResId
				switchBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showSwitchPop(view, switchBottomUiBean)
			}


			// deiveDatabaseId carries the database did, while modelId and hardwareId both carry
			// the mesh id.
			PopType.DIMMER -> {
				dimmerBottomUiBean.modelId = deviceEntity.hardwareId
				dimmerBottomUiBean.isOn = deviceEntity.power != 0
				dimmerBottomUiBean.deiveDatabaseId = deviceEntity.did
				dimmerBottomUiBean.hardwareId = deviceEntity.hardwareId
				dimmerBottomUiBean.isLeftVisiable = false
				dimmerBottomUiBean.imageResOn = iconRes.onResId
				dimmerBottomUiBean.name = deviceEntity.name
				dimmerBottomUiBean.Level = deviceEntity.level
				if (dimmerBottomUiBean.isOn) {
					val level = dimmerBottomUiBean.Level
				}
				dimmerBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showDimmerPop(view, dimmerBottomUiBean)
			}

			// A new bean is stored in the field before the popup opens, so PowerpointPopListener,
			// the lock and switch handlers and the popup all share one object. Lock and outlet
			// states come from the entity.
			PopType.PPT -> {
				powerpointBottomUiBean = PowerpointBottomUiBean().apply {
					modelId = deviceEntity.hardwareId
					imageResOn = iconRes.onResId
					name = deviceEntity.name
					isLeftVisiable = false
					isNeedShowLockUi = true
					rightTvResId = com.galnorex.ble.R.string.empty_str
					leftLockOn = deviceEntity.isPowerpointLeftLockOnOff
					leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff
					rightLockOn = deviceEntity.isPowerpointRightLockOnOff
					rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff
				}

				showPowerpointPop(view, powerpointBottomUiBean ?: return)
			}


			// Same fields as the PPT bean, kept in verticalSocketBottomUiBean, which
			// SwitchLevelResponse handling updates while it is initialized.
			PopType.VERTICAL_SOCKET -> {

				verticalSocketBottomUiBean = PowerpointBottomUiBean().apply {
					modelId = deviceEntity.hardwareId
					imageResOn = iconRes.onResId
					name = deviceEntity.name
					isLeftVisiable = false
					isNeedShowLockUi = true
					rightTvResId = com.galnorex.ble.R.string.empty_str
					leftLockOn = deviceEntity.isPowerpointLeftLockOnOff
					leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff
					rightLockOn = deviceEntity.isPowerpointRightLockOnOff
					rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff
				}
				showVertivalScoketPop(view, verticalSocketBottomUiBean ?: return)
			}

			// The curtain bean takes no state from the entity; step is fixed at 4 and pause is
			// enabled.
			PopType.CURTAIN -> {
				curtainBottomUiBean = CurtainBottomUiBean().apply {
					modelId = deviceEntity.hardwareId
					imageResOn = iconRes.onResId
					name = deviceEntity.name
					isPauseCanClick = true
					step = 4
				}
				showCurtainPop(view, curtainBottomUiBean ?: return)
			}

			// isOn is first false and is then set from isLampSwitch, so the popup's light button
			// follows the stored lamp state. speedVlaue is the last stored fan step.
			PopType.FAN -> {
				fanControlItemBean = FanControlItemBean().apply {
					modelId = deviceEntity.hardwareId
					isOn = false
					hardwareId = deviceEntity.hardwareId
					name = deviceEntity.name
					lampSwitchIsEnabled = deviceEntity.isLampIsEnabled
					isOn = deviceEntity.isLampSwitch
					funSwitch = deviceEntity.isFanSwitch
					speedVlaue = deviceEntity.fanLastSwitch
					imageResOn = iconRes.onResId
					lampFootLayoutIsEnabled = true
				}

				showFanControlPopPop(view, fanControlItemBean ?: return)
			}

			// The same bean is filled in place and handed to the popup, so thermostatResponse
			// writes into the object the popup shows.
			PopType.TEMPERATURE -> {
				thermostatBottomUiBean.apply {
					modelId = deviceEntity.hardwareId
					isOn = deviceEntity.power != 0
					isLeftVisiable = false
					name = deviceEntity.name
					imageResOn = iconRes.onResId
					rightTvResId = com.galnorex.ble.R.string.empty_str
					currentTemperature = deviceEntity.currentTemperature
					targetTemperature = deviceEntity.targetTemperature
					modeBottomSelect = deviceEntity.mode
					fanSpeedBottomSelect = deviceEntity.speed
				}
				showThermostatPop(view, thermostatBottomUiBean)
			}

			// All three T3 dimmer variants share one popup. onT3DimmerPower copies panelModeData
			// from this bean back into the entity on every change.
			PopType.TDS_1, PopType.TDS_2, PopType.TDS_3 -> {
				t3DimmerBottomUiBean = T3DimmerBottomUiBean().also {
					it.modelId = deviceEntity.hardwareId
					it.imageResOn = iconRes.onResId
					it.name = deviceEntity.name
					it.panelModeData = deviceEntity.panelModeData
					it.isHideSave = true
				}

				showT3DimmerPop(view, t3DimmerBottomUiBean, deviceEntity)
			}


			// The T3 switch variants work the same way with t3SwitchBottomUiBean.
			PopType.TSS_1, PopType.TSS_2, PopType.TSS_3 -> {
				t3SwitchBottomUiBean = T3SwitchBottomUiBean().also {
					it.modelId = deviceEntity.hardwareId
					it.imageResOn = iconRes.onResId
					it.name = deviceEntity.name
					it.panelModeData = deviceEntity.panelModeData
					it.isHideSave = true
				}

				showT3SwitchPop(view, t3SwitchBottomUiBean, deviceEntity)
			}

			else -> {}
		}
	}

    // Shows the RGBCW bottom pop-up that controls the selected room device.
    fun showBuldPop(view: View, itemData: RgbcwBottomUiBean) {
        // A new popup is created each time, and the field keeps it for onPower and refreshRgbcw.
        // Every colour callback stores the value, forces the entity and its icon on, saves the
        // entity, and then publishes through NortazoManager or sends over the mesh.
        rgbDialog = RgbcwBottomPop(view.context, itemData)
        rgbDialog?.setListener(object : RgbcwBottomPop.RgbcwBottomListener {
            override fun onRgbcwStartSetting() {
            }

            override fun onRgbcwPower(isOn: Boolean) {
                onPower(isOn)
            }

            override fun onRgbcwColorPick(pixel: Int) {

                // A colour pick implies power on, so the icon switches to the on drawable without
                // waiting for a reply.
                val deviceEntity = roomDeviceEntitys[clickIndex]
                deviceEntity.red = Color.red(pixel)
                deviceEntity.green = Color.green(pixel)
                deviceEntity.blue = Color.blue(pixel)
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView[clickIndex]
                    deviceEntity.power = 1
                    if (isDeleteMode) {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                    } else {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                    }
                }
                val disposable = DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                addDispose(disposable)
                // Commands go through NortazoManager only when it is both online and has a gateway.
                // Otherwise they go over the local mesh call at the end.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)] != null) {
                        val deviceBean =
                            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                        // Each channel becomes two uppercase hex digits: red 255, green 128 and
                        // blue 0 give FF8000 for data point 105.
                        val r = String.format("%02x", Color.red(pixel)).uppercase(Locale.getDefault())
                        val g =
                            String.format("%02x", Color.green(pixel)).uppercase(Locale.getDefault())
                        val b =
                            String.format("%02x", Color.blue(pixel)).uppercase(Locale.getDefault())
                        NortazoManager.getInstance(App.get().applicationContext)
                            .publishDpsByDevice(
                                deviceBean?.devId, KxDevice.getCommandsByDps(
                                    ProductKey.getInstance()
                                        .getProductKey(deviceEntity.hardwareName), "105", r + g + b
                                ),
                                object : DeviceCallBack() {})
                    }
                    // Returns here so the mesh command below is not sent as well. With a gateway
                    // but no known device, nothing is sent at all.
                    return
                }
                LightModel.setRgb(deviceEntity.hardwareId, pixel, 1, true)
            }

            override fun onRgbcwWhitePick(kelvin: Int) {
                val deviceEntity = roomDeviceEntitys[clickIndex]
                deviceEntity.colorTemperature = kelvin
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView[clickIndex]
                    deviceEntity.power = 1
                    if (isDeleteMode) {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                    } else {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                    }
                }
                val disposable = DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                addDispose(disposable)
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)] != null) {
                        val deviceBean =
                            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                        // Kelvin as four uppercase hex digits: 2700 gives 0A8C, sent on data point
                        // 105 like the colour.
                        val temp = String.format("%04x", kelvin).uppercase(Locale.getDefault())
                        NortazoManager.getInstance(App.get().applicationContext)
                            .publishDpsByDevice(
                                deviceBean?.devId, KxDevice.getCommandsByDps(
                                    ProductKey.getInstance()
                                        .getProductKey(deviceEntity.hardwareName), "105", temp
                                ),
                                object : DeviceCallBack() {})
                    }
                    return
                }
                LightModel.setColorTemperature(deviceEntity.hardwareId, kelvin, 0)
            }

            override fun onRgbcwLightSb(progress: Int) {
                onLightsb(progress)
            }

            override fun onRgbcwSpeedSb(progress: Int) {

                val deviceEntity = roomDeviceEntitys[clickIndex]
                deviceEntity.speed = progress

                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView[clickIndex]
                    deviceEntity.power = 1
                    if (isDeleteMode) {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                    } else {
                        remoteImageView.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                    }
                }
                val disposable = DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                addDispose(disposable)


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)] != null) {
                        val deviceBean =
                            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                        // Speed as two hex digits on data point 107: 10 gives 0A.
                        val speed = String.format("%02x", progress).uppercase(Locale.getDefault())
                        NortazoManager.getInstance(App.get().applicationContext)
                            .publishDpsByDevice(
                                deviceBean?.devId, KxDevice.getCommandsByDps(
                                    ProductKey.getInstance()
                                        .getProductKey(deviceEntity.hardwareName), "107", speed
                                ),
                                object : DeviceCallBack() {})
                    }
                    return
                }
                // Mesh frame of 0x92, 0x01 and the speed. toByte keeps the low eight bits, so a
                // speed of 200 is sent as 0xC8.
                val command = byteArrayOf(0x92.toByte(), 0x01, progress.toByte())
                DataModel.sendData(deviceEntity.hardwareId, command, false)
            }

            override fun onSupport(supports: Int) {

                // Only the supported mode is saved; no command is sent.
                val deviceEntity = roomDeviceEntitys[clickIndex]
                deviceEntity.supports = supports
                val disposable = DeviceRepository.getInstance()
                    .update(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                addDispose(disposable)
            }

        })
    }

    /**
     * Same flow as the RGB popup, for CCT downlights: each change is stored, the device is forced
     * on and saved, then sent. The gateway and mesh paths sit in an if/else, and each publish has
     * a named callback class. With a gateway but an unknown device, nothing is sent.
     */
    fun showCctDownLightPop(view: View, itemData: RgbcwBottomUiBean) {
        cctDownlightDialog = CctDownlightBottomPop(view.context, itemData)
        cctDownlightDialog!!.setListener(object : CctDownlightBottomPop.RgbcwBottomListener {
            override fun onRgbcwStartSetting() {

            }

            override fun onRgbcwSpeedSb(progress: Int) {

                var deviceEntity = roomDeviceEntitys!![clickIndex]
                deviceEntity.speed = progress
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView!![clickIndex]
                    deviceEntity.power = 1
                    remoteImageView!!.setImageResource(if (isDeleteMode) R.drawable.room_device_on_delete_image_mode else R.drawable.room_device_on_image_mode)
                }

                this@RoomShowFragment!!.addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe())


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid())) != null) {
                        val tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()))

                        val param = String.format("%02x", progress).uppercase()
                        val cmdspeed = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "107", param)

                        NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(tuyaDevice?.devId, cmdspeed, CctDownLightPopRgbcwSpeedSbCallback())
                    }
                } else {

                    val data = byteArrayOf(0x92.toByte(), 0x01, progress.toByte())
                    DataModel.sendData(deviceEntity.hardwareId, data, false)
                }

            }

            override fun onRgbcwLightSb(progress: Int) {
                this@RoomShowFragment.onLightsb(progress)
            }

            override fun onRgbcwWhitePick(value: Int) {
                var deviceEntity = roomDeviceEntitys!![clickIndex]
                deviceEntity.colorTemperature = value
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView!![clickIndex]
                    deviceEntity.power = 1
                    remoteImageView!!.setImageResource(if (isDeleteMode) R.drawable.room_device_on_delete_image_mode else R.drawable.room_device_on_image_mode)
                }

                this@RoomShowFragment!!.addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe())

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid())) != null) {
                        val tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()))

                        val param = String.format("%04x", value).uppercase()
                        val cmdcolortemp = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "105", param)

                        NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(tuyaDevice?.devId, cmdcolortemp, CctDownLightPopRgbcwWhitePickCallback())
                    }
                } else {
                    LightModel.setColorTemperature(deviceEntity.hardwareId, value, 0)
                }

            }

            override fun onRgbcwColorPick(rgbPixel: Int) {
                var deviceEntity = roomDeviceEntitys!![clickIndex]
                deviceEntity.red = Color.red(rgbPixel)
                deviceEntity.green = Color.green(rgbPixel)
                deviceEntity.blue = Color.blue(rgbPixel)
                if (deviceEntity.power != 1) {
                    val remoteImageView = roomDeviceImageView!![clickIndex]
                    deviceEntity.power = 1
                    remoteImageView!!.setImageResource(if (isDeleteMode) R.drawable.room_device_on_delete_image_mode else R.drawable.room_device_on_image_mode)
                }

                this@RoomShowFragment!!.addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe())

                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid())) != null) {
                        val tuyaDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.getDid()))

                        val red = String.format("%02x", Color.red(rgbPixel)).uppercase()
                        val green = String.format("%02x", Color.green(rgbPixel)).uppercase()
                        val blue = String.format("%02x", Color.blue(rgbPixel)).uppercase()

                        val param = red + green + blue
                        val cmdcolor = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "105", param)

                        NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(tuyaDevice?.devId, cmdcolor, CctDownLightPopRgbcwColorPickCallback())
                    }
                } else {
                    LightModel.setRgb(deviceEntity.hardwareId, rgbPixel, 1, true)
                }

            }

            override fun onRgbcwPower(isOn: Boolean) {

                this@RoomShowFragment.onPower(isOn)
            }
            override fun onSupport(value: Int) {
                var deviceEntity = roomDeviceEntitys!![clickIndex]

                deviceEntity.supports = value
                this@RoomShowFragment!!.addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe())

            }
        })

    }

    /**
     * PowerpointPopListener handles the outlet buttons with the same bean the fragment keeps, so
     * setPowerpointUpdateUi can refresh the popup from it.
     */
    fun showPowerpointPop(view: View, itemData: PowerpointBottomUiBean) {
        powerPointDialog = PowerpointPop(view.context, itemData)
        powerPointDialog!!.setListener(PowerpointPopListener(itemData,this))
    }

    /**
     * VerticalSocketListener gets the bean and this fragment, and reads roomDeviceEntitys and
     * clickIndex from it.
     */
    fun showVertivalScoketPop(view: View, itemData: PowerpointBottomUiBean) {
        verticalSocketPop = VerticalSocketPop(view.context, itemData)
        verticalSocketPop!!.setListener(VerticalSocketListener(itemData,this))
    }

    /**
     * Posts the popup refresh to the UI thread, since the response handlers that call it need not
     * run there.
     */
    fun setPowerpointUpdateUi() {
        activity?.runOnUiThread {
            if (powerPointDialog != null) {
                powerPointDialog!!.updateByData()
            }
        }
    }

    fun setVertivalScoketUpdateUi() {
        activity?.runOnUiThread {
            if (verticalSocketPop != null) {
                verticalSocketPop!!.updateByData()
            }
        }
    }

    /**
     * The switch popup only reports power taps, which go to onPower as the current state.
     */
    fun showSwitchPop(view: View, itemData: SwitchBottomUiBean) {
        switchDialog = SwitchBottomPop(view.context, itemData)
        switchDialog!!.setSwitchBottomListener(object : SwitchBottomPop.SwitchBottomListener {

            override fun onSwitchStartSetting() {

            }

            override fun onSwitchPower(isOn: Boolean) {

                this@RoomShowFragment.onPower(isOn)
            }
        })
    }

    /**
     * thermostatDo reads mode, target and fan speed from itemData rather than from the callback
     * arguments, and it sends all of them together.
     */
    fun showThermostatPop(view: View, itemData: ThermostatBottomUiBean) {
        thermostatBottomPop = ThermostatBottomPop(view.context, itemData)
        thermostatBottomPop!!.setListener(object : ThermostatBottomPop.Listener {
            override fun onThermostatSetting() {

            }

            override fun onThermostatPower(isOn: Boolean) {

                this@RoomShowFragment.onPower(isOn)
            }

            override fun onThermostatTargetTempSet(targetTemp: Int) {
                this@RoomShowFragment.thermostatDo(itemData)
            }

            override fun onThermostatMode(mode: Int) {

                this@RoomShowFragment.thermostatDo(itemData)
            }

            override fun onThermostatFanSpeed(speed: Int) {

                this@RoomShowFragment.thermostatDo(itemData)
            }
        })
    }

    /**
     * The popup is not kept in a field, so onPower and the response handlers never refresh it. A
     * switch change sends valid 1 with the given level, and a level change forces on and sends
     * valid 2. Find-me goes over the mesh whatever the gateway state.
     */
    fun showT3DimmerPop(view: View, itemData: T3DimmerBottomUiBean, deviceEntity: DeviceEntity) {
        T3DimmerControlPop(activity, itemData, deviceEntity).setListener(object : T3DimmerControlPop.Listener {
            override fun onT3DimmerSwitch(isOpen: Boolean, postion: Int, level: Int) {
                this@RoomShowFragment.onT3DimmerPower(isOpen, postion, level, 1, deviceEntity, true)

            }

            override fun onT3DimmerLevel(postion: Int, level: Int) {
                this@RoomShowFragment.onT3DimmerPower(true, postion, level, 2, deviceEntity, true)

            }

            override fun onFindMe() {
                val data = byteArrayOf(0xB6.toByte(), 0x02, 0x14, 0x00)
                DataModel.sendData(deviceEntity.hardwareId, data, true)
            }

            override fun onT3DimmerStartSetting() {
            }
        })
    }

    /**
     * 开关弹窗
     */
    fun showT3SwitchPop(view: View, itemData: T3SwitchBottomUiBean, deviceEntity: DeviceEntity){
        // A switch change goes through onT3DimmerPower with level 0, valid 1 and panelModeData
        // copied from t3SwitchBottomUiBean. Find-me uses data point 106 with an empty value on the
        // gateway, and otherwise the same four bytes as the dimmer's find-me, written in decimal.
        val t3SwitchControlPop = T3SwitchControlPop(activity as Context,itemData,deviceEntity)
        t3SwitchControlPop.setListener(object : T3SwitchControlPop.Listener{ override fun onT3Switch(isOpen: Boolean, postion: Int) {
            onT3DimmerPower(isOpen,postion,0,1,deviceEntity,false )
        }
            override fun onT3SwitchStartSetting() {
            }

            override fun onFindMe() {
                val messageBody = byteArrayOf(
                    182.toByte(),
                    2.toByte(),
                    20.toByte(),
                    0.toByte())

                if (NortazoManager.isOnline&&NortazoManager.isHaveGateway){
                    if (NortazoManager.allDeviceByNodeID !=null && NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]!=null ){
                        val device = NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                        val t3FindMe = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),"106","")
                        NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(device?.devId,t3FindMe,
                            object : DeviceCallBack() {
                                override fun onSuccess() {
                                }

                                override fun onError(error: String?) {
                                }
                            }
                        )
                    }
                }else{
                    DataModel.sendData(deviceEntity.hardwareId, messageBody,
                        true)
                }


            }
        })

    }

    /**
     * Builds one T3 channel command, with position as the channel byte, valid as 1 from switch
     * changes or 2 from level changes, and level as a raw byte. The panel data is copied from the
     * popup's bean into the entity and saved before sending.
     */
    private fun onT3DimmerPower(isOpen: Boolean, postion: Int, level: Int, valid: Int, deviceEntity: DeviceEntity, isDimmer: Boolean){
        var byte4 = postion.toByte()
        var byte5 = (if (isOpen) 1 else 0).toByte()
        var byte6 = valid.toByte()
        var byte7 = level.toByte()

        when(postion){
            1-> {
                byte5 =  if (!isOpen) 0.toByte() else 1.toByte()
            }
            2 -> {
                byte5 =  if (!isOpen) 0.toByte() else 1.toByte()
            }
            4 -> {
                byte5 =  if (!isOpen) 0.toByte() else 1.toByte()
            }
        }

        // isDimmer picks which popup bean holds the current panelModeData.
        if (isDimmer)
            deviceEntity.panelModeData = t3DimmerBottomUiBean!!.panelModeData
        else
            deviceEntity.panelModeData = t3SwitchBottomUiBean!!.panelModeData

        // Mesh payload: 81, 5, channel, 1, valid, on/off, level
        val messageBody = byteArrayOf(
            81.toByte(),
            5.toByte(),
            byte4,
            1.toByte(),
            byte6,
            byte5,
            byte7)

        val d = DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe()
        addDispose(d)


        // The gateway value drops the leading 81 and 5 of the mesh frame: position 2, on, valid 1
        // and level 100 give the bytes 02 01 01 01 64 as hex.
        if (NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            if (NortazoManager.allDeviceByNodeID !=null && NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]!=null ){
                val device = NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                val t3Power = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),"105",
                    BinaryUtils.bytesToHexString(byteArrayOf(byte4,1.toByte(),byte6,byte5,byte7))
                )
                NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(device?.devId,t3Power,
                    object : DeviceCallBack() {
                        override fun onSuccess() {
                        }

                        override fun onError(error: String?) {
                        }
                    }
                )
            }
        }else{
            DataModel.sendData(deviceEntity.hardwareId, messageBody,
                true)
        }
    }

    /**
     * 调光弹窗
     */
    fun showDimmerPop(view: View, itemData: DimmerBottomUiBean) {
        // Power and brightness taps go to onPower and onLightsb for the clickIndex device.
        dimmerDialog = DimmerBottomPop(view.context, itemData)
        dimmerDialog!!.setDimmerBottomListener(object :DimmerBottomPop.DimmerBottomListener{
            override fun onDimmerStartSetting() {

            }

            override fun onDimmerPower(isOn: Boolean) {
                onPower(isOn)
            }

            override fun onDimmerLightSb(progress: Int) {
                onLightsb(progress)
            }

        })


    }

    /**
     * Takes the state before the tap and applies the opposite. Open popups are told the new state,
     * the entity's power and type flags are set, the icon is redrawn, the entity is saved, and the
     * command is sent. Example: a lit icon has power 1, so isOn is true, on is false and
     * PowerState.OFF is chosen.
     */
    private fun onPower(isOn: Boolean) {
        val on = !isOn

        rgbDialog?.let {
            if (it.isShowing)
                it.setPower(on)

        }

        cctDownlightDialog?.let {
            if (it.isShowing)
                it.setPower(on)
        }

        switchDialog?.let {
            if (it.isShowing)
                it.setPower(on)
        }

        dimmerDialog?.let {
            if (it.isShowing)
                it.setPower(on)
        }

        thermostatBottomPop?.let {
            if (it.isShowing)
                it.setPower(on)
        }

        val deviceEntity = roomDeviceEntitys[clickIndex]
        val deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)

        val ivDevice = roomDeviceImageView[clickIndex]
        val powerState: PowerState
        if (on) {
            deviceEntity.power = 1
            // A vertical socket's right-outlet flag follows power in both modes.
            if (PopType.VERTICAL_SOCKET === PopType.getByName(deviceEntity.hardwareName)){
                deviceEntity.isPowerpointRightPowerOnOff= true
            }
            if (isDeleteMode) {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
            } else {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)

                if (PopType.FAN === PopType.getByName(deviceEntity.hardwareName)){
                     deviceEntity.isFanSwitch= true
                     deviceEntity.isLampSwitch= true
                }else if (PopType.PPT===PopType.getByName(deviceEntity.hardwareName)){
                    deviceEntity.isPowerpointLeftPowerOnOff= true
                    deviceEntity.isPowerpointRightPowerOnOff= true
                }
            }
            powerState = PowerState.ON
        } else {
            deviceEntity.power = 0
            if (PopType.VERTICAL_SOCKET === PopType.getByName(deviceEntity.hardwareName)){
                deviceEntity.isPowerpointRightPowerOnOff= false
            }
            if (isDeleteMode) {

                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_off_delete_image_mode)
            } else {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)
                if (PopType.FAN === PopType.getByName(deviceEntity.hardwareName)){
                    deviceEntity.isFanSwitch= false
                    deviceEntity.isLampSwitch= false
                }else if (PopType.PPT===PopType.getByName(deviceEntity.hardwareName)){
                    deviceEntity.isPowerpointLeftPowerOnOff= false
                    deviceEntity.isPowerpointRightPowerOnOff= false
                }
            }
            powerState = PowerState.OFF
        }
        val d = DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe()
        addDispose(d)

        // On the gateway path curtains get the open or close command instead of data point 1, and
        // nothing is sent when NortazoManager does not know the device.
        if (NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            if (NortazoManager.allDeviceByNodeID !=null && NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]!=null ){
                val device = NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]

                if (ProductType.CURTAIN === ProductType.getByName(deviceEntity.hardwareName)){
                    if (on) onCurtainOpenClick(deviceEntity)
                    else onCurtainCloseClick(deviceEntity)

                }else{
                    // Every other type gets data point 1 with the new on/off value.
                    val powerDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),"1",on)
                    NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(device?.devId,powerDps,
                        object : DeviceCallBack() {
                            override fun onSuccess() {
                            }

                            override fun onError(error: String?) {
                            }
                        }
                    )
                }
            }
        }else{
            // On the mesh path, a dry contact whose dryType is not 0 is always sent PowerState.ON,
            // whichever way the tap went.
            if (ProductType.DRY_CONTACT===ProductType.getByName(deviceEntity.hardwareName)&&0!=deviceEntity.dryType){
                PowerModel.setState(deviceEntity.hardwareId, PowerState.ON, true)
            }else if(ProductType.TEMPERATURE===ProductType.getByName(deviceEntity.hardwareName)){
                // A thermostat is switched through thermostatDo with a fresh bean holding the
                // stored mode, speed and temperatures, so the power change goes out together with
                // the rest of the state.
                var dimmerBottomUiBean = ThermostatBottomUiBean()
                dimmerBottomUiBean.modelId = deviceEntity.hardwareId
                dimmerBottomUiBean.isOn = on
                dimmerBottomUiBean.isLeftVisiable = false
                dimmerBottomUiBean.name = deviceEntity.getName()
                dimmerBottomUiBean.imageResOn = deviceUiMap.onResId
                dimmerBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
                dimmerBottomUiBean.currentTemperature = deviceEntity.currentTemperature
                dimmerBottomUiBean.targetTemperature= deviceEntity.targetTemperature
                dimmerBottomUiBean.modeBottomSelect = deviceEntity.mode
                dimmerBottomUiBean.fanSpeedBottomSelect = deviceEntity.speed
                thermostatDo(dimmerBottomUiBean)
            }else{
                PowerModel.setState(deviceEntity.hardwareId, powerState, true)
            }


        }
    }

    /**
     * Sets brightness for the clickIndex device and forces it on. The stored level and the gateway
     * value use progress unchanged, while the mesh gets at least 1. Progress 0 is stored as 0 and
     * sent as 00 to the gateway but as 1 to the mesh, and progress 200 goes to the gateway as C8.
     */
    private fun onLightsb(progress: Int) {
        val deviceEntity = roomDeviceEntitys[clickIndex]
        deviceEntity.level = progress
        if (deviceEntity.power != 1) {
            val ivDevice = roomDeviceImageView[clickIndex]
            deviceEntity.power = 1
            if (isDeleteMode) {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
            } else {
                ivDevice.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
            }
        }
        val d = DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe()
        addDispose(d)
        var l = progress
        if (l == 0) l = 1

        if (NortazoManager.isOnline&&NortazoManager.isHaveGateway){
            if (NortazoManager.allDeviceByNodeID !=null && NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]!=null ){
                val device = NortazoManager.allDeviceByNodeID[com.galnorex.mesh.utils.LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                val lightBrightness = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),"104", String.format("%02x", progress).toUpperCase())
                NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(device?.devId,lightBrightness,
                    object : DeviceCallBack() {
                        override fun onSuccess() {
                        }

                        override fun onError(error: String?) {
                        }
                    }
                )
            }
        }else{
            LightModel.setLevel(deviceEntity.hardwareId, l, true)
        }

    }

    /**
     * Starts a mesh group removal. The room's groupIndex is taken from the last entry with this
     * room's groupId and belong 1, or is 0 if none matches. The returned request id is stored; the
     * matching GROUP_MODEL_GROUPID reply calls deleteDevice, and otherwise createTimeOut shows the
     * failure dialog after 10 seconds.
     */
    fun deleteConfirm(force: Boolean){
        roomEntity?.let {
            showProgress()
            createTimeOut()
            val deviceEntity = roomDeviceEntitys[clickIndex]
            val dataList = deviceEntity.groupIndexBeans
            var groupIndex = 0
            dataList.forEach{ item ->
                if(item.groupId == it.rid && item.belong == 1){
                    groupIndex = item.groupIndex
                }
            }
            deleteRequestId = GroupModel.setModelGroupIdReal(deviceEntity.hardwareId, 255, groupIndex, 0, 0)
        }
    }

    /**
     * Removes the device from the room's gateway group. rid is padded with leading zeros but not
     * converted, so it must already be the hex form used as allGroups keys, for example "1a"
     * becoming "001a". A missing group or device stops with a failure toast; success runs
     * deleteDevice, and an error opens the retry dialog.
     */
    private fun removeDeviceFromRoom(rid: String, deviceEntity: DeviceEntity) {
        var groupNodeId = rid
        while (groupNodeId.length < 4) {
            groupNodeId = "0$groupNodeId"
        }
        val groupBean = NortazoManager.allGroups[groupNodeId]
        val deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
        if (groupBean == null || deviceBean == null) {
            cancelTimeout()
            hideProgress()
            ToastUtils.showToast(com.galnorex.ble.R.string.fail)
            return
        }

        NortazoManager.getInstance(context).removeDeviceFromGroup(groupBean.id, deviceBean.devId, object:
            IResultCallback {
            override fun onSuccess() {
                this@RoomShowFragment.cancelTimeout()
                this@RoomShowFragment.deleteDevice()
            }

            override fun onError(errorCode: String, error: String) {
                this@RoomShowFragment.cancelTimeout()
                this@RoomShowFragment.hideProgress()
                this@RoomShowFragment.deleteDeviceFailed()
            }
        })
    }

    /**
     * Asks whether to delete anyway. OK runs deleteDevice, which updates the records and uploads
     * the properties without waiting for a reply from the device.
     */
    fun deleteDeviceFailed() {
        val dialog = ConfirmDialog(requireContext())
        dialog.show()
        dialog.setConfirmTitle(getString(com.galnorex.ble.R.string.device_delete_fail))
        dialog.setCancel(com.galnorex.ble.R.string.cancel)
        dialog.setOk(com.galnorex.ble.R.string.delete)
        dialog.setOkListener {
            deleteDevice()
        }
    }

    /**
     * Shows a progress dialog for a delete that the user cannot cancel. A dialog still showing is
     * dismissed before the new one replaces it.
     */
    private fun showProgress() {
        if(this.progressDialog != null && this.progressDialog!!.isShowing){
            this.progressDialog!!.dismiss()
        }

        this.progressDialog = DialogMaterial(this.activity, getString(com.galnorex.ble.R.string.deleting_device), null)


        val message = TextView(this.activity)
        message.setText(com.galnorex.ble.R.string.resetting_device)
        this.progressDialog?.setBodyView(message)
        this.progressDialog?.setCancelable(false)
        this.progressDialog?.setShowProgress(true)
        this.progressDialog?.setCanceledOnTouchOutside(false)

        this.progressDialog?.show()
    }

    private fun hideProgress() {
        if(this.progressDialog != null && this.progressDialog!!.isShowing){
            this.progressDialog!!.dismiss()
        }
    }

    /**
     * Finishes a removal. LUtils.processDelLocalGroupRoomIndex returns the entity with this room
     * taken out, and that entity is saved. Then the entity, and in saveDeviceProperty the icon, at
     * clickIndex are removed, which keeps the lists parallel, and the room property is uploaded on
     * its own thread.
     */
    fun deleteDevice(){
        this.roomEntity?.let {
            val deviceEntity = roomDeviceEntitys[clickIndex]
            val deviceEntity2 = LUtils.processDelLocalGroupRoomIndex(it.rid, deviceEntity)
            val disposable = DeviceRepository.getInstance()
                .update(deviceEntity2)
                .compose(RxGenericHelper.subIoObMain())
                .subscribeOn(Schedulers.io())
                .subscribe { de ->
                    val deviceEntityTemp = de as DeviceEntity
                    // The entity is removed first; saveDeviceProperty then removes the icon at the
                    // same index.
                    roomDeviceEntitys.removeAt(clickIndex)
                    saveDeviceProperty(deviceEntityTemp)

                    Thread{
                        saveRoomProperty(it, false)
                    }.start()
                }
            addDispose(disposable)
        }
    }

    /**
     * Uploads the device's remark built by NortazoBeanTuyaBuilder with bizType 0, where the room
     * upload uses 1. It then removes the icon at clickIndex and hides the progress dialog.
     */
    fun saveDeviceProperty(deviceEntity: DeviceEntity?){
        var deviceBean: DeviceBean? = null
        if (NortazoManager.allDeviceByNodeID != null && deviceEntity != null) {
            deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
        }
        // The remark property is only pushed when the Nortazo device is known and has a mac. The
        // view is removed either way.
        if (deviceBean != null && deviceBean.mac != null && deviceEntity != null) {
            //保存到kastaManager
            val properties = NortazoBeanTuyaBuilder.builderDevice(deviceEntity)
            val deviceInfo: MutableMap<String, Any> = LinkedHashMap()
            deviceInfo["bizType"] = 0
            deviceInfo["devId"] = deviceBean.devId
            deviceInfo["code"] = "remark"
            deviceInfo["value"] = properties
            NortazoManager.getInstance(App.get().applicationContext).saveProperty(deviceInfo, SaveDevicePropertyCallback())
        }
        closeTimeout()
        val imageView = roomDeviceImageView.removeAt(clickIndex)
        this.requireView().
        findViewById<RoomCustomView>(R.id.customView).removeView(imageView)
        hideProgress()
    }

    /**
     * Otto delivers mesh events here only while the fragment is registered, between
     * onSupportVisible and onSupportInvisible. Light state goes to the fan handler for
     * currentDeviceEntity, group replies can finish a delete, and data blocks go to totalResponse.
     */
    @Subscribe
    fun onEvent(event: MeshResponseEvent){
        val bundle = event.data
        when(event.what){
            MeshResponseEvent.ResponseEvent.LIGHT_STATE ->{
                val deviceId = bundle.getInt("DeviceIdSrc")
                if(this.currentDeviceEntity != null && deviceId == this.currentDeviceEntity?.hardwareId){
                    this.fanControlPowerState(bundle)
                }
            }

            MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID -> {
                // A reply is ignored when clickIndex is not a valid list index.
                if(this.clickIndex < 0 || this.clickIndex > this.roomDeviceEntitys.size -1){
                    return
                }
                val data = this.roomDeviceEntitys[this.clickIndex]
                val groupId = event.data.getInt("GroupID")
                val deviceId = event.data.getInt("DeviceIdSrc")
                val rId = event.data.getInt("INTERNALREQUESTID", -1)
                println("rId:$rId reuqestId:${this.deleteRequestId}")
                // All of these must hold: a request is pending, the reply id is positive and equal
                // to it, and the reply comes from the clicked device.
                if(this.deleteRequestId > 0 && rId > 0 && this.deleteRequestId == rId && data.hardwareId == deviceId) {
                    cancelTimeout()
                    deleteDevice()
                }
            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK ->{
                totalResponse(event)
            }
            else -> {}
        }
    }

    /**
     * Fan level 0, 1 and 2 map to stored steps 1, 2 and 3, and any other level leaves the fan off.
     * A report of 5 bytes or fewer leaves everything off. Example: bytes 2 to 4 of 1, 2 and 0 give
     * the fan on at step 3, the light off and power 1.
     */
    private fun fanControlStateMsg(data: Bundle){
        var fanStrength = 0
        var fanSwitch = false
        var lightSwitch = false

        // byte 2: fan on flag, byte 3: fan level, byte 4: light on flag
        data.getByteArray("DatagramOctets")?.let {
            if(it.size > 5) {
                if (it[2].toInt() == 1) {
                    if(it[3].toInt() == 0){
                        fanStrength = 1
                        fanSwitch = true
                    }else if(it[3].toInt() == 1){
                        fanSwitch = true
                        fanStrength = 2
                    }else if(it[3].toInt() == 2){
                        fanSwitch = true
                        fanStrength = 3
                    }
                } else {
                    fanSwitch = false
                    fanStrength = 0
                }

                lightSwitch = it[4].toInt() == 1
            }
        }

        val deviceIdSrc: Int = data.getInt("DeviceIdSrc")
        val onoff = fanSwitch || lightSwitch

        val deviceBean = this.currentDeviceEntity
        if (onoff) {
            deviceBean?.power = 1
        } else {
            deviceBean?.power = 0
        }

        // Fan flags are stored only when currentDeviceEntity is the reporting fan, and a stopped
        // fan keeps its last step.
        if (deviceBean != null &&
            deviceBean.hardwareId == deviceIdSrc &&
            ProductType.FAN == ProductType.getByName(deviceBean.hardwareName)) {
            deviceBean.isLampSwitch = lightSwitch
            deviceBean.isFanSwitch = fanSwitch
            if(fanSwitch){
                deviceBean.fanLastSwitch = fanStrength
            }
            // The popup refresh is posted to the UI thread, and after the save the icons are
            // redrawn from memory.
            activity?.runOnUiThread {
                funControlDialog?.observeDeviceUpdates(deviceBean)
            }
            val disposable1: Disposable = DeviceRepository.getInstance()
                .update(deviceBean)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(
                    io.reactivex.functions.Consumer {
                        refreshPowerState()
                    }
                )
            addDispose(disposable1)
        }
    }

    /**
     * Maps a light-state report onto fan flags. With Power 1, Level 1, 127 and 255 give steps 1, 2
     * and 3, and any other level means off; Power 0 means off. Supports 1 turns the lamp on.
     * Example: Power 1, Level 127 and Supports 0 give the fan on at step 2, the lamp off and power
     * 1.
     */
    private fun fanControlPowerState(data: Bundle) {
        val supports = data.getInt("Supports")
        val level = data.getInt("Level")
        var fanSwitch = false
        var lampSwitch = false
        var sLevel = 0
        val power = data.getInt("Power")
        when (power) {
            0 -> {
                fanSwitch = false
                sLevel = 0
            }
            1 -> when (level) {
                    0 -> {
                        fanSwitch = false
                        sLevel = 0
                    }
                    1 -> {
                        fanSwitch = true
                        sLevel = 1
                    }
                    127 -> {
                        fanSwitch = true
                        sLevel = 2
                    }
                    255 -> {
                        fanSwitch = true
                        sLevel = 3
                    }
                else -> {
                    fanSwitch = false
                    sLevel = 0
                }
                }
        }
        // Supports values other than 0 and 1 leave the lamp off.
        if (supports == 0) {
            lampSwitch = false
        } else if (supports == 1) {
            lampSwitch = true
        }
        val sourceId = data.getInt("DeviceIdSrc")
        val roomDetailResponse = currentDeviceEntity
        if (fanSwitch || lampSwitch) {
            if (roomDetailResponse != null) {
                roomDetailResponse.setPower(1)
            }
        } else {
            if (roomDetailResponse != null) {
                roomDetailResponse.setPower(0)
            }
        }

        // 只处理来源为当前风扇设备的状态
        if (roomDetailResponse != null && roomDetailResponse.getHardwareId() == sourceId) {
            if (ProductType.FAN === ProductType.getByName(roomDetailResponse.getHardwareName())) {
                roomDetailResponse.setLampSwitch(lampSwitch)
                roomDetailResponse.setFanSwitch(fanSwitch)
                if (fanSwitch) roomDetailResponse.setFanLastSwitch(sLevel)
                getActivity()?.runOnUiThread({
                    funControlDialog?.let {
                        if (funControlDialog != null) {
                            funControlDialog?.observeDeviceUpdates(currentDeviceEntity)
                        }
                    }
                })
                val disposable = DeviceRepository.getInstance().update(roomDetailResponse)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity>()).subscribe { refreshPowerState() }
                addDispose(disposable)
            }
        }
    }

    fun closeTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed) {
            timeoutDisposable!!.dispose()
        }
    }

    /**
     * Marks the clickIndex device on, shows the on icon and saves the entity without sending a
     * command.
     */
    fun setRgbPowerOn() {
        val deviceEntity: DeviceEntity = roomDeviceEntitys[clickIndex]
        val remoteImageView = roomDeviceImageView[clickIndex]
        deviceEntity.setPower(1)
        if (isDeleteMode) {
            remoteImageView.setImageResource(R.drawable.room_device_on_delete_image_mode)
        } else {
            //openpic
            remoteImageView.setImageResource(R.drawable.room_device_on_image_mode)
        }
        val disposable = DeviceRepository.getInstance().update(deviceEntity)
            .subscribeOn(Schedulers.io()).subscribe()
        addDispose(disposable)
    }

    /**
     * Curtain popup. The three preset buttons send levels over the mesh only: round(255 × 0.75) =
     * 191, round(255 × 0.5) = 128 and round(255 × 0.25) = 64. Close, pause and open go through
     * NortazoManager when it is online with a gateway, and over the mesh otherwise.
     */
    fun showCurtainPop(view: View, curtainBottomUiBean: CurtainBottomUiBean) {
        curtainPop = CurtainPop(
            view.context,
            curtainBottomUiBean
        )
        curtainPop!!.setListener(object : CurtainPop.Listener {
                override fun onCurtainStepOneTouchUpClick() {

                }

                override fun onCurtainStepBeginClick() {

                }

                override fun onCurtainStepOneTouchDownClick() {

                }

                override fun onCurtainStepTwoTouchDownClick() {

                }

                override fun onCurtainStepTwoTouchUpClick() {

                }

                override fun onCurtainStepThreeTouchDownClick() {

                }

                override fun onCurtainStepThreeTouchUpClick() {

                }

                override fun onCurtainStartSetting() {
                    TODO("not implemented")
                }

                //三种开度
                override fun onCurtainP25Click() {
                    LightModel.setLevel(
                        roomDeviceEntitys[clickIndex].hardwareId,
                        Math.round(0xff * 0.75).toInt(), true
                    )

                }

                override fun onCurtainP50Click() {
                    LightModel.setLevel(
                        roomDeviceEntitys[clickIndex].hardwareId,
                        Math.round(0xff * 0.5).toInt(), true
                    )
                }

                override fun onCurtainP75Click() {
                    LightModel.setLevel(
                        roomDeviceEntitys[clickIndex].hardwareId,
                        Math.round(0xff * 0.25).toInt(), true
                    )


                }

                /**
                 * 关闭
                 */
                override fun onCurtainCloseClick() {

                    //窗帘关
                    onCurtainCloseClick(roomDeviceEntitys[clickIndex])
                }

                /**
                 * 暂停
                 */
                override fun onCurtainPauseClick() {
                    //窗帘 暂停
                    val cutainpause =byteArrayOf(0x79.toByte(), 0x01.toByte(),0x00)


                    // Pause is data point 105 with 00 on the gateway, the same last byte as the
                    // mesh frame; open and close use 02 and 01.
                    if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                        //获取设备对象
                        if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(
                                LUtils.getNodeIdWithDeviceId(
                                    roomDeviceEntitys[clickIndex].did
                                )
                            ) != null
                        ) {
                            val deviceKaku =
                                NortazoManager.allDeviceByNodeID.get(
                                    LUtils.getNodeIdWithDeviceId(
                                        roomDeviceEntitys[clickIndex].did
                                    )
                                )
                            val mesh_type =
                                ProductKey.getInstance()
                                    .getProductKey(roomDeviceEntitys[clickIndex].hardwareName)

                            val commandsByDps =
                                KxDevice.getCommandsByDps(mesh_type, "105", "00")

                            NortazoManager.getInstance(App.get().getApplicationContext())
                                .publishDpsByDevice(
                                    deviceKaku?.devId,
                                    commandsByDps,
                                    object : DeviceCallBack() {
                                        override fun onSuccess() {
                                        }

                                        override fun onError(error: String?) {
                                        }
                                    }
                                )
                        }

                    } else {
                        //发送命令
                        DataModel.sendData(
                            roomDeviceEntitys[clickIndex].hardwareId,
                            cutainpause,
                            false
                        )
                    }


                }

                //窗帘开
                override fun onCurtainOpenClick() {
                    onCurtainOpenClick(roomDeviceEntitys[clickIndex])
                }

            })

    }

    /**
     * Fan popup. Both callbacks save the entity and reload the whole screen through initData once
     * saved. They send a frame of 0x9C, 0x05, 0x01, fan flag, fan level, lamp flag and sn over the
     * mesh, or only the three flag bytes as hex on data point 104 through the gateway.
     */
    fun showFanControlPopPop(view: View, fanControlItemBean: FanControlItemBean) {
        funControlDialog =
            FanControlPop(view.context, fanControlItemBean, true)
        funControlDialog!!.setFanControlSwitchListener(object :
            com.galnorex.mesh.view.bottompop.FanControlPop.FanControlSwitchListener {

            override fun onFanControlStartSetting() {

            }


            // Speeds 1, 2 and 3 give fan levels 0, 1 and 2 with the fan flag set, and any other
            // speed switches the fan off and sends zeros. Example: speed 2 with the lamp on sends
            // 010101 to the gateway.
            override fun onFanSwitchSetting(speed: Int) {
                val roomDetailResponse: DeviceEntity = roomDeviceEntitys[clickIndex]
                var fanSwitch = 0
                var fanLevel = 0
                var lampSwitch = 0
                if (roomDetailResponse.isLampSwitch()) {
                    roomDetailResponse.setLampSwitch(true)
                    lampSwitch = 1
                } else {
                    roomDetailResponse.setLampSwitch(false)
                }
                sn = sn + 1
                when (speed) {
                    1 -> {
                        roomDetailResponse.setFanSwitch(true)
                        roomDetailResponse.setFanLastSwitch(speed)
                        fanSwitch = 1
                    }
                    2 -> {
                        roomDetailResponse.setFanSwitch(true)
                        roomDetailResponse.setFanLastSwitch(speed)
                        fanSwitch = 1
                        fanLevel = 1
                    }
                    3 -> {
                        roomDetailResponse.setFanSwitch(true)
                        roomDetailResponse.setFanLastSwitch(speed)
                        fanSwitch = 1
                        fanLevel = 2
                    }
                    else -> roomDetailResponse.setFanSwitch(false)
                }
                fanControlItemBean.speedVlaue = speed
                val bArray =byteArrayOf(
                    0x9C.toByte(),
                    0x05.toByte(), 0x01.toByte(), fanSwitch.toByte(), fanLevel.toByte(), lampSwitch.toByte(), sn.toByte()
                )

                // initData rebuilds the background and every icon once the save completes.
                addDispose(DeviceRepository.getInstance().update(roomDetailResponse)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity>())
                    .subscribe(Consumer { entity -> initData() }))
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                    //获取设备对象
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(
                            LUtils.getNodeIdWithDeviceId(
                                roomDeviceEntitys[clickIndex].did
                            )
                        ) != null
                    ) {
                        val deviceKaku =
                            NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(roomDeviceEntitys[clickIndex].did))
                        val hexString = BinaryUtils.bytesToHexString(
                            byteArrayOf(
                                fanSwitch.toByte(),
                                fanLevel.toByte(),
                                lampSwitch.toByte()
                            )
                        )

                        val commandsByDps = KxDevice.getCommandsByDps(
                            ProductKey.getInstance()
                                .getProductKey(roomDetailResponse.getHardwareName()),
                            "104",
                            hexString
                        )

                        NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(
                                deviceKaku?.devId,
                                commandsByDps,
                                object : DeviceCallBack() {
                                    override fun onSuccess() {
                                    }

                                    override fun onError(error: String?) {
                                    }
                                }
                            )
                    }

                } else {
                    //发送命令
                    DataModel.sendData(fanControlItemBean.hardwareId, bArray, false)
                }

            }

            // The popup passes the light's current state, so isOn is flipped. Fan bits are rebuilt
            // from speedVlaue only while the stored fan is on, and otherwise they stay 0. Example:
            // with the light off and the fan on at speed 3, the command carries lamp 1, fan 1 and
            // level 2, that is 010201.
            override fun onLightSwitchSetting(isOn: Boolean) {
                val entity: DeviceEntity = roomDeviceEntitys[clickIndex]
                var fanSwitch = 0
                var fanLevel = 0
                var lampSwitch = 0
                fanControlItemBean.isOn = !isOn
                if (!fanControlItemBean.isOn) {
                    entity.setLampSwitch(false)
                } else {
                    entity.setLampSwitch(true)
                    lampSwitch = 1
                }
                if (entity.isFanSwitch()) {
                    if (fanControlItemBean.speedVlaue == 0) {
                        fanSwitch = 0
                        fanLevel = 0
                        entity.setFanSwitch(false)
                    } else if (fanControlItemBean.speedVlaue == 1) {
                        fanSwitch = 1
                        fanLevel = 0
                        entity.setFanLastSwitch(fanControlItemBean.speedVlaue)
                    } else if (fanControlItemBean.speedVlaue == 2) {
                        fanSwitch = 1
                        fanLevel = 1
                        entity.setFanLastSwitch(fanControlItemBean.speedVlaue)
                    } else if (fanControlItemBean.speedVlaue == 3) {
                        fanSwitch = 1
                        fanLevel = 2
                        entity.setFanLastSwitch(fanControlItemBean.speedVlaue)
                    }
                }
                sn = sn + 1
                val bArray =byteArrayOf(
                    0x9C.toByte(),
                    0x05.toByte(), 0x01.toByte(), fanSwitch.toByte(), fanLevel.toByte(), lampSwitch.toByte(), sn.toByte()
                )

                addDispose(DeviceRepository.getInstance().update(entity)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity>())
                    .subscribe(Consumer { updated -> initData() }))


                if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {


                    //获取设备对象
                    if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(
                            LUtils.getNodeIdWithDeviceId(
                                roomDeviceEntitys[clickIndex].did
                            )
                        ) != null
                    ) {
                        val deviceKaku =
                            NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(roomDeviceEntitys[clickIndex].did))
                        val hexString = BinaryUtils.bytesToHexString(
                            byteArrayOf(
                                fanSwitch.toByte(),
                                fanLevel.toByte(),
                                lampSwitch.toByte()
                            )
                        )
                        val mesh_type = ProductKey.getInstance()
                            .getProductKey(
                                entity.getHardwareName()
                            )
                        val commandsByDps = KxDevice.getCommandsByDps(
                            mesh_type,
                            "104",
                            hexString
                        )

                        NortazoManager.getInstance(App.get().getApplicationContext())
                            .publishDpsByDevice(
                                deviceKaku?.devId,
                                commandsByDps,
                                object : DeviceCallBack() {
                                    override fun onSuccess() {
                                    }

                                    override fun onError(error: String?) {
                                    }
                                }
                            )
                    }

                } else {
                    //发送命令
                    DataModel.sendData(fanControlItemBean.hardwareId, bArray, false)
                }
            }

        })
        // Asks the fan for its state right after the popup opens. onEvent handles the LIGHT_STATE
        // reply only for currentDeviceEntity.
        LightModel.getState(fanControlItemBean.hardwareId)
    }

    /**
     * Handles a raw data block. For currentDeviceEntity, a first byte of -99, the signed value of
     * 0x9D, is read as a fan report. The block is then parsed by EventResponse, and under lock the
     * first entity with the reporting hardwareId is updated, saved and redrawn.
     */
    private fun totalResponse(event: MeshResponseEvent) {
        val srcDeviceId = event.data.getInt("DeviceIdSrc")
        val m_data = event.data.getByteArray("DatagramOctets")
        // m_data!! throws when the block carries no octets.
        if (currentDeviceEntity!=null&&currentDeviceEntity!=null&&srcDeviceId==currentDeviceEntity!!.hardwareId) {
            if (m_data!![0] == (-99).toByte()){
                fanControlStateMsg(event.data)
            }
        }
        val response = EventResponse.parseEvent(event)
        // A dry contact report stores the new dryType and redraws the icons from memory and from
        // the database.
        if (response is DryContactResponse){
            synchronized(lock){
                for (device in roomDeviceEntitys){
                    if (response.deviceId == device.hardwareId){
                        device.dryType = response.state
                        val subscribe = DeviceRepository.getInstance().update(device)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { t ->
                                refreshPowerState()
                                refreshDeviceUI()
                            }
                        addDispose(subscribe)
                        break
                    }
                }
            }

        }else if (response is FanStateResponse){
            //风扇状态
            synchronized(lock){
                for (device in roomDeviceEntitys){
                    if (response.deviceId == device.hardwareId){
                        // Reported speeds 0, 1 and 2 become stored steps 1, 2 and 3, and a stopped
                        // fan keeps its last step. Power is on when either the fan or the light is
                        // on.
                        var fanWorkState=0
                        var fanOpened: Boolean
                        var lightOpened: Boolean

                        if (response.fanState == 1) {
                            fanOpened = true;
                            // map the reported fan speed to the stored fan step
                            if (response.fanSpeed == 0) {
                                fanWorkState = 1;
                            } else if (response.fanSpeed == 1) {
                                fanWorkState = 2;
                            } else if (response.fanSpeed == 2) {
                                fanWorkState = 3;
                            }
                        } else {
                            fanOpened = false;
                            fanWorkState = 0;
                        }

                        if (response.lightEnabled == 1) {
                            lightOpened = true;
                        } else {
                            lightOpened = false;
                        }

                        if (fanOpened||lightOpened){
                            device.power =  1
                        }else{
                            device.power =  0
                        }

                        device.isLampSwitch = lightOpened
                        device.isFanSwitch = fanOpened
                        if (fanOpened){
                            device.fanLastSwitch = fanWorkState
                        }
                        activity?.runOnUiThread {
                            //这里只更新弹出框显示
                            if (funControlDialog!=null&&funControlDialog!=null&&funControlDialog!=null){
                                funControlDialog?.observeDeviceUpdates(currentDeviceEntity)
                            }
                        }
                        val subscribe = DeviceRepository.getInstance().update(device)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { t ->
                                refreshDeviceUI()
                            }
                        addDispose(subscribe)
                        break

                    }
                }
            }

        }else if(response is CurtainResponse){
            synchronized(lock){
                for (device in roomDeviceEntitys){
                    if (response.deviceId == device.hardwareId){
                        // State 2 marks the curtain on and state 1 off, matching the last byte of
                        // the open and close commands; any other state changes nothing.
                        if (response.state == 2) {
                            //开
                            device.power = 1
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshPowerState()
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        } else if (response.state == 1) {
                            //关
                            device.power = 0
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshPowerState()
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        }
                        break
                    }
                }
            }

        } else if (response is SwitchLevelResponse) {
            synchronized(lock){
                for (device in roomDeviceEntitys) {
                    if (response.deviceId == device.hardwareId) {
                        var changed = false
                        // For a PPT, channel 1 sets the right outlet and power, while channel 2
                        // changes the left outlet only when it differs. A vertical socket always
                        // takes the state for its right outlet. Other types are not saved.
                        if (ProductType.PPT == ProductType.getByName(device.hardwareName)) {
                            if (response.channel == 1) {
                                device.isPowerpointRightPowerOnOff = response.state == 1
                                device.power = response.state
                                changed = true
                            } else if (response.channel == 2) {
                                if (response.state == 1 && !device.isPowerpointLeftPowerOnOff) {
                                    device.isPowerpointLeftPowerOnOff = true
                                    device.power = response.state
                                    changed = true
                                }else if (response.state == 0 && device.isPowerpointLeftPowerOnOff) {
                                    device.isPowerpointLeftPowerOnOff = false
                                    device.power = response.state
                                    changed = true
                                }
                            }

                            setPowerpointUpdateUi()
                        } else if (ProductType.VERTICAL_SOCKET == ProductType.getByName(device.hardwareName)) {
                            device.isPowerpointRightPowerOnOff = response.state == 1
                            device.power = response.state
                            if (this::verticalSocketBottomUiBean.isInitialized) verticalSocketBottomUiBean.rightPowerOn = response.state == 1
                            setVertivalScoketUpdateUi()
                            changed = true
                        }

                        if (changed) {
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        }
                        break
                    }
                }
            }

        } else if (response is ThermostatResponse){
            synchronized(lock) {
                for (device in roomDeviceEntitys) {
                    if (device.hardwareId == response.deviceId) {
                        var changed = false

                        if (device.hardwareId == response.deviceId) {
                            // Only fields that differ mark the entity for saving.
                            if (device.power != response.power) {
                                device.power = response.power
                                changed = true
                            }
                            if (device.mode != response.mode) {
                                device.mode = response.mode
                                changed = true
                            }
                            if (device.speed != response.speed) {
                                device.speed = response.speed
                                changed = true
                            }
                            if (device.targetTemperature != response.temperature) {
                                device.targetTemperature = response.temperature
                                changed = true
                            }
                        }

                        if (changed) {
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        }
                        break
                    }
                }
            }

        }else if(response is OtherLightResponse){
            synchronized(lock) {
                for (device in roomDeviceEntitys) {
                    if (response.deviceId == device.hardwareId) {

                        // A curtain level of 0 or 1 counts as on and anything higher as off. For
                        // other devices state 1 is on, state 128 is on unless the level is 254 or
                        // 255, and anything else is off. Example: state 128 at level 200 is on.
                        if (ProductType.CURTAIN == ProductType.getByName(device.hardwareName)) {
                            device.power = if(response.level <=1 ) 1 else 0
                        }else if (response.state == 1) {
                            device.power = 1
                        }else if (response.state == 128) {
                            if ( (response.level != 254) && (response.level != 255) ){
                                device.power = 1
                            } else {
                                device.power = 0
                            }
                        } else {
                            device.power = 0
                        }

                        val subscribe = DeviceRepository.getInstance().update(device)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { t ->
                                refreshDeviceUI()
                            }
                        addDispose(subscribe)
                        break
                    }
                }
            }
        } else if(response is RgbcwResponse){
            synchronized(lock) {
                for (device in roomDeviceEntitys) {
                    if (response.deviceId == device.hardwareId) {

                        //设备ID
                        val deviceId: Int = response.deviceId
                        //灯泡返回的当前色温
                        val EXTRA_COLOR_TEMP: Int = response.EXTRA_COLOR_TEMP
                        //设备支持类型
                        val EXTRA_SUPPORTS: Int = response.EXTRA_SUPPORTS
                        //r
                        val EXTRA_R: Int = response.EXTRA_R
                        //g
                        val EXTRA_G: Int = response.EXTRA_G
                        //b
                        val EXTRA_B: Int = response.EXTRA_B
                        //亮度
                        val EXTRA_LEVEL: Int = response.EXTRA_LEVEL
                        //开关
                        val EXTRA_POWER_STATE: Int = response.EXTRA_POWER_STATE

                        var changed = false

                        // Only bulbs are updated from this report; other types are left as they
                        // are and not saved.
                        if (ProductType.BULB == ProductType.getByName(device.hardwareName)) {
                            if (device.colorTemperature != EXTRA_COLOR_TEMP) {
                                device.colorTemperature = EXTRA_COLOR_TEMP
                                changed = true
                            }
                            if (device.supports != EXTRA_SUPPORTS) {
                                device.supports = EXTRA_SUPPORTS
                                changed = true
                            }
                            if (device.red != EXTRA_R) {
                                device.red = EXTRA_R
                                changed = true
                            }
                            if (device.green != EXTRA_G) {
                                device.green = EXTRA_G
                                changed = true
                            }
                            if (device.blue != EXTRA_B) {
                                device.blue = EXTRA_B
                                changed = true
                            }
                            if (device.level != EXTRA_LEVEL) {
                                device.level = EXTRA_LEVEL
                                changed = true
                            }
                            if (device.power != EXTRA_POWER_STATE) {
                                device.power = EXTRA_POWER_STATE
                                changed = true
                            }


                            if (ProductType.CURTAIN == ProductType.getByName(device.hardwareName)) {
                                device.power = if(EXTRA_LEVEL >0 ) 0 else 1
                                changed = true
                            }

                        }


                        if (changed) {
                            val subscribe = DeviceRepository.getInstance().update(device)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe { t ->
                                    refreshDeviceUI()
                                }
                            addDispose(subscribe)
                        }
                        break
                    }
                }
            }

        }
    }

    /**
     * Shows the failure dialog if no answer arrives within 10 seconds; cancelTimeout disposes it
     * first when the reply comes in time. A new call replaces the field, so only the latest
     * timeout can be cancelled.
     */
    fun createTimeOut() {
        timeOutDisposable = Observable.just("time out")
                .delay(10, TimeUnit.SECONDS)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    hideProgress()
                    deleteDeviceFailed()
                }
        timeOutDisposable?.let {
            addDispose(it)
        }
    }

    fun cancelTimeout() {
        timeOutDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Sends the whole thermostat state for the clickIndex device and saves it. Byte 4 is mode × 2,
     * plus 1 when on; bytes 5 and 6 are the target temperature's high and low bytes, and byte 7 is
     * the fan speed. Example: UI mode 1 becomes 2, so on gives 5, and a target of 260 gives 01 04.
     * The entity keeps the UI mode, not the swapped one.
     */
    private fun thermostatDo(itemData: ThermostatBottomUiBean) {
        val deviceEntity = roomDeviceEntitys[clickIndex]
        val bytes = ByteArray(9)
        bytes[0] = 0x9e.toByte()
        bytes[1] = 0x07
        bytes[2] = 0x01
        bytes[3] = 0x01
        // 界面选项 1 与 2 在协议中互换
        val mode = when (itemData.modeBottomSelect) {
            1 -> 2
            2 -> 1
            else -> itemData.modeBottomSelect
        }
        val stateByte = mode * 2 + if (itemData.isOn) 1 else 0
        bytes[4] = (stateByte.toByte())
        bytes[5] = (itemData.targetTemperature shr 8).toByte()
        bytes[6] = (itemData.targetTemperature and 0xff).toByte()
        bytes[7] = (itemData.fanSpeedBottomSelect).toByte()
        bytes[8] = 0
        deviceEntity.power = if (itemData.isOn) 1 else 0
        deviceEntity.mode = itemData.modeBottomSelect
        deviceEntity.speed = itemData.fanSpeedBottomSelect
        deviceEntity.currentTemperature = itemData.currentTemperature
        deviceEntity.targetTemperature = itemData.targetTemperature
        val disposable = DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe()
        addDispose(disposable)
        // With no online gateway the frame goes over the mesh. Otherwise it is published only when
        // the device's node id is known to NortazoManager, and nothing is sent for an unknown node.
        if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
            DataModel.sendData(deviceEntity.hardwareId, bytes, true)
        } else if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(roomDeviceEntitys[clickIndex].did)) != null) {
            val kxDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(roomDeviceEntitys[clickIndex].did))
            // The gateway gets bytes 4 to 7 as hex on data point 104. With fan speed 2, the
            // example above gives 05010402.
            val value = BinaryUtils.bytesToHexString(byteArrayOf(bytes[4], bytes[5], bytes[6], bytes[7]))
            val command = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "104", value)
            NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(kxDevice?.devId, command, ThermostatCallBack())
        }
    }

    /**
     * 窗帘开盖
     */
    private fun onCurtainOpenClick(deviceEntity: DeviceEntity) {
        // Opens a curtain: last byte 0x02 on the mesh, or value 02 on data point 105 through the
        // gateway, using the gateway device's productId. Nothing is sent when online with a
        // gateway but the device is unknown.
        val bytes = ByteArray(3)
        bytes[0] = 0x79.toByte()
        bytes[1] = 0x01.toByte()
        bytes[2] = 0x02.toByte()

        if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
            DataModel.sendData(deviceEntity.hardwareId, bytes, false)
        } else if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did)) != null) {
            val kxDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did))
            val command = KxDevice.getCommandsByDps(kxDevice!!.productId, "105", "02")
            NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(kxDevice.devId, command, CurtainOpenCallback())
        }
    }

    /**
     * Closes a curtain the same way, with 0x01 on the mesh and 01 on the gateway.
     */
    private fun onCurtainCloseClick(deviceEntity: DeviceEntity) {
        val bytes = ByteArray(3)
        bytes[0] = 0x79.toByte()
        bytes[1] = 0x01.toByte()
        bytes[2] = 0x01.toByte()

        if (!NortazoManager.isOnline || !NortazoManager.isHaveGateway) {
            DataModel.sendData(deviceEntity.hardwareId, bytes, false)
        } else if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did)) != null) {
            val kxDevice = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did))
            val command = KxDevice.getCommandsByDps(kxDevice!!.productId, "105", "01")
            NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(kxDevice.devId, command, CurtainCloseCallback())
        }

    }

    //保存房间数据
    fun saveRoomProperty(roomEntity: RoomEntity?, isPop: Boolean) {
        // Uploads the room's remark built by NortazoBeanTuyaBuilder, with bizType 1, for the
        // gateway group whose id is the padded hex rid; 26 becomes 001a. Nothing is uploaded when
        // the group is unknown, and roomEntity!! throws on null.
        var idHexString = Integer.toHexString(roomEntity!!.rid)
        while (idHexString.length < 4) {
            idHexString = "0$idHexString"
        }

        val group = NortazoManager.allGroups.get(idHexString)
        if (group != null) {
            val json = NortazoBeanTuyaBuilder.builderRoom(roomEntity)
            val map = LinkedHashMap<String, Any>()
            map["bizType"] = 1
            map["devId"] = group.id
            map["code"] = "remark"
            map["value"] = json//属性值
            NortazoManager.getInstance(App.get().applicationContext).saveProperty(map, SaveRoomPropertyCallback(isPop, this))
        }
    }

    /**
     * In offline mode the screen just closes. Otherwise the upload runs on a thread with isPop
     * true, behind a progress dialog.
     */
    fun saveRoomXY() {
        if (GlobalBean.offLineMode) {
            pop()
        } else {
            showProgressDialog()
            roomEntity?.let {
                Thread(Runnable { saveRoomProperty(it, true) }).start()
            }
        }
    }

    /**
     * A new dialog is created on each call and replaces the one held in progressTip.
     */
    fun showProgressDialog() {
        progressTip = ProgressTipDialog(mActivity!!)
        if (!progressTip!!.isShowing) {
            progressTip!!.show()
        }
    }

    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing) {
            progressTip!!.dismiss()
        }
    }

    /**
     * Returns true so the system does not also handle the back press.
     */
    override fun onBackPressedSupport(): Boolean {
        back()
        return true
    }

    /**
     * Positions are uploaded only while isDrag is true; otherwise the screen just closes.
     */
    fun back() {
        if (isDrag) {
            saveRoomXY()
        } else {
            pop()
        }
    }

    /**
     * 解析数据
     */
    private fun processNewOnEvent(event: MeshResponseEvent) {
        // Routes a mesh event: light state fields go to processAllLightStateResponse, data blocks
        // to totalResponse and power state to powerStateMsg.
        val body = event.data
        val deviceId = body.getInt("DeviceIdSrc")
        when (event.what) {
            MeshResponseEvent.ResponseEvent.LIGHT_STATE -> {

                val colorTemperature = body.getInt("ColorTemperature")
                val supports = body.getInt("Supports")
                val red = body.getInt("Red")
                val green = body.getInt("Green")
                val blue = body.getInt("Blue")
                val level = body.getInt("Level")
                val power = body.getInt("Power")
                processAllLightStateResponse(deviceId, colorTemperature, supports, red, green, blue, level, power)

            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                totalResponse(event)

            }
            MeshResponseEvent.ResponseEvent.POWER_STATE -> {
                powerStateMsg(body)
            }
            else -> {}
        }
    }

    /**
     * Applies a power report to the matching entity, unless it is a socket switch or on
     * DeviceBlackList's power-change list, and only when the power differs. The entity is saved,
     * then refreshUI and updateCct run on the main thread. Both mesh POWER_STATE events and
     * gateway data point 1 arrive here.
     */
    private fun powerStateMsg(body: Bundle) {
        val hexId = body.getInt("DeviceIdSrc")
        val power = body.getInt("Power")
        Log.e("powerStateMsg解析,power=", power.toString() + ", id:" + hexId)
        synchronized(lock) {
            for (i in roomDeviceEntitys.indices) {
                val deviceEntity = roomDeviceEntitys[i]
                if (deviceEntity.hardwareId == hexId
                        && ProductType.SOCKET_SWITCH != ProductType.getByName(deviceEntity.hardwareName)
                        && !DeviceBlackList.isPowerChangeBlackList(deviceEntity.hardwareName)) {
                    val bean = LargeListItemUiBean()
                    if (deviceEntity.power != power) {
                        deviceEntity.power = power
                        bean.isOn = (power != 0)
                        // A vertical socket's right-outlet flag follows the reported power.
                        if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName)) {
                            deviceEntity.isPowerpointRightPowerOnOff = bean.isOn
                        }


                        if (rgbcwBottomUiBean == null) {
                            rgbcwBottomUiBean = RgbcwBottomUiBean()
                        }
                        rgbcwBottomUiBean!!.modelId = deviceEntity.hardwareId
                        rgbcwBottomUiBean!!.isOn = bean.isOn
                        rgbcwBottomUiBean!!.ColorTemperature = bean.ColorTemperature
                        rgbcwBottomUiBean!!.Supports = bean.Supports
                        rgbcwBottomUiBean!!.Red = bean.Red
                        rgbcwBottomUiBean!!.Green = bean.Green
                        rgbcwBottomUiBean!!.Blue = bean.Blue
                        rgbcwBottomUiBean!!.Level = bean.Level
                        rgbcwBottomUiBean!!.deiveDatabaseId = deviceEntity.did
                        rgbcwBottomUiBean!!.hardwareId = deviceEntity.hardwareId
                        rgbcwBottomUiBean!!.imageResOn = bean.imageResOn
                        rgbcwBottomUiBean!!.name = bean.name
                        rgbcwBottomUiBean!!.speedSb = bean.speed
                        // updateCct then rewrites rgbcwBottomUiBean from the saved entity.
                        val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { entity: DeviceEntity ->
                            refreshUI(entity)
                            updateCct(entity)
                        }
                        compositeDisposable.add(disposable)
                        // The loop stops at the first matching device.
                        break
                    }
                }
            }
        }
    }

    /**
     * 全灯
     */
    private fun processAllLightStateResponse(deviceId: Int, colorTemperature: Int, supports: Int, red: Int, green: Int, blue: Int, level: Int, power: Int) {

        // Dispatches by product type to the first entity with this hardwareId. The eight values
        // keep their positions, so for a PPT red arrives as the left outlet and power as the
        // right. For a fan, supports arrives as the light state, level as the speed and power as
        // the fan state.
        synchronized(lock) {
            for (i in roomDeviceEntitys.indices) {
                val item = roomDeviceEntitys[i]
                if (item.hardwareId == deviceId) {
                    if (ProductType.PPT == ProductType.getByName(item.hardwareName)) {
                        processPptLightStateResponse(item, deviceId, colorTemperature, supports, red, green, blue, level, power)
                    } else if (ProductType.FAN == ProductType.getByName(item.hardwareName)) {
                        processFanLightStateResponse(item, deviceId, colorTemperature, supports, red, green, blue, level, power)
                    } else {
                        processOtherLightStateResponse(item, deviceId, colorTemperature, supports, red, green, blue, level, power)
                    }
                    break
                }
            }
        }
    }

    /**
     * Copies the reported fields that differ, and saves when any did; a device on
     * DeviceBlackList's power-state list is skipped. Curtains always save, with power off when the
     * reported power is 0 or the level is 254 or 255, so power 1 at level 128 is on. updateCct
     * runs every time.
     */
    private fun processOtherLightStateResponse(databaseEntity: DeviceEntity, deviceId: Int, colorTemperature: Int, supports: Int, red: Int, green: Int, blue: Int, level: Int, power: Int) {
        if (DeviceBlackList.getPowerStateBlackList(databaseEntity.hardwareName)) {
            return
        }
        var isNeedRefreshUi = false

        if (databaseEntity.colorTemperature != colorTemperature) {
            isNeedRefreshUi = true
            databaseEntity.colorTemperature = colorTemperature
        }

        if (databaseEntity.supports != supports) {
            isNeedRefreshUi = true
            databaseEntity.supports = supports
        }

        if (databaseEntity.red != red) {
            isNeedRefreshUi = true
            databaseEntity.red = red
        }

        if (databaseEntity.green != green) {
            isNeedRefreshUi = true
            databaseEntity.green = green
        }

        if (databaseEntity.blue != blue) {
            isNeedRefreshUi = true
            databaseEntity.blue = blue
        }
        // For a socket dimmer the level is written before the comparison, so a level change alone
        // does not trigger a save.
        if (ProductType.SOCKET_DIMMER == ProductType.getByName(databaseEntity.hardwareName)) {
            databaseEntity.level = level
        }
        if (databaseEntity.level != level) {
            isNeedRefreshUi = true
            databaseEntity.level = level
        }
        if (databaseEntity.power != power) {
            isNeedRefreshUi = true
            databaseEntity.power = power
        }

        if (ProductType.CURTAIN == ProductType.getByName(databaseEntity.hardwareName)) {
            // 窗帘：由上报的 power 与 level 换算开关状态，并总是刷新
            isNeedRefreshUi = true
            if (power == 0 || level == 254 || level == 255) {
                databaseEntity.power = 0
            } else {
                databaseEntity.power = 1
            }
        }
        if (isNeedRefreshUi) {
            // The entity is saved here by createOrUpdate and again inside refreshUI.
            val disposable = DeviceRepository.getInstance().createOrUpdate(databaseEntity).subscribeOn(Schedulers.io()).subscribe { operator -> refreshUI(operator) }
            compositeDisposable.add(disposable)
        }
        updateCct(databaseEntity)
    }

    /**
     * Copies an entity into rgbcwBottomUiBean and refreshes the CCT, dimmer and RGB popups that
     * are showing. Only power 1 counts as on.
     */
    private fun updateCct(deviceEntity: DeviceEntity) {
        rgbcwBottomUiBean.modelId = deviceEntity.hardwareId
        rgbcwBottomUiBean.isOn = deviceEntity.power == 1
        rgbcwBottomUiBean.ColorTemperature = deviceEntity.colorTemperature
        rgbcwBottomUiBean.Supports = deviceEntity.supports
        rgbcwBottomUiBean.Red = deviceEntity.red
        rgbcwBottomUiBean.Green = deviceEntity.green
        rgbcwBottomUiBean.Blue = deviceEntity.blue
        rgbcwBottomUiBean.Level = deviceEntity.level
        rgbcwBottomUiBean.deiveDatabaseId = deviceEntity.did
        rgbcwBottomUiBean.hardwareId = deviceEntity.hardwareId
        val deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
        rgbcwBottomUiBean.imageResOn = deviceUiMap.onResId
        rgbcwBottomUiBean.name = deviceEntity.name
        rgbcwBottomUiBean.speedSb = deviceEntity.speed
        rgbcwBottomUiBean.isLeftVisiable = false
        refreshCCT()
        refreshDimmer()
        refreshRgbcw()
    }

    /**
     * Each refresh helper below redraws its popup from its bean only while the popup is showing; a
     * closed or missing popup is skipped.
     */
    private fun refreshCCT() {
        if (null != cctDownlightDialog) {
            if (cctDownlightDialog!!.isShowing) {
                cctDownlightDialog!!.updateByData()
            }
        }
    }

    private fun refreshDimmer() {
        if (null != dimmerDialog) {
            if (dimmerDialog!!.isShowing) {
                dimmerDialog!!.updateByData()
            }
        }
    }

    private fun refreshRgbcw() {
        if (null != rgbDialog) {
            if (rgbDialog!!.isShowing) {
                rgbDialog!!.updateByData()
            }
        }
    }

    /**
     * A change is detected only by comparing the new fan and light states with the stored
     * isLampSwitch. Only then is the entity persisted, while the fan dialog is refreshed on every
     * call. fanControlItemBean is created here when no fan popup has set it yet.
     */
    private fun processFanLightStateResponse(databaseEntity: DeviceEntity, deviceId: Int, mode: Int, lightNewState: Int, lightSpeed: Int, power: Int, wind: Int, speed: Int, fanNewState: Int) {
        var update = false
        if (!this::fanControlItemBean.isInitialized) fanControlItemBean = FanControlItemBean()
        val fanOn = fanNewState == 1
        val lightOn = lightNewState == 1

        if ((fanOn && !databaseEntity.isLampSwitch) ||
            (fanNewState == 0 && databaseEntity.isLampSwitch)
        ) {
            update = true
        }

        if ((lightOn && !databaseEntity.isLampSwitch) ||
            (lightNewState == 0 && databaseEntity.isLampSwitch)
        ) {
            update = true
        }

        // 设置设备电源状态
        databaseEntity.power = if (fanOn || lightOn) 1 else 0

        // 风扇控制逻辑
        if (fanOn) {
            // Speed codes 0x01, 0x7F and 0xFF map to steps 1, 2 and 3 and mark a change when the
            // stored step differs; any other code turns the fan flag off. Example: fan state 1,
            // speed 0x7F and light 0 give power 1 and step 2.
            when (speed) {
                0x01 -> {
                    fanControlItemBean!!.speedVlaue = 1
                    fanControlItemBean!!.funSwitch = true
                    if (databaseEntity.fanLastSwitch != 1) update = true
                    databaseEntity.fanLastSwitch = 1
                    databaseEntity.isFanSwitch = true
                }
                0x7F -> {
                    fanControlItemBean!!.speedVlaue = 2
                    fanControlItemBean!!.funSwitch = true
                    if (databaseEntity.fanLastSwitch != 2) update = true
                    databaseEntity.fanLastSwitch = 2
                    databaseEntity.isFanSwitch = true
                }
                0xFF -> {
                    fanControlItemBean!!.speedVlaue = 3
                    fanControlItemBean!!.funSwitch = true
                    if (databaseEntity.fanLastSwitch != 3) update = true
                    databaseEntity.fanLastSwitch = 3
                    databaseEntity.isFanSwitch = true
                }
                else -> {
                    fanControlItemBean!!.speedVlaue = 0
                    fanControlItemBean!!.funSwitch = false
                    databaseEntity.isFanSwitch = false
                }
            }
        } else {
            fanControlItemBean!!.funSwitch = false
            databaseEntity.isFanSwitch = false
        }

        // 灯光控制
        if (lightOn) {
            fanControlItemBean!!.isOn = true
            databaseEntity.isLampSwitch = true
        } else {
            fanControlItemBean!!.isOn = false
            databaseEntity.isLampSwitch = false
        }

        // The popup is redrawn every time, but the entity is saved only when update is set.
        refreshFan()
        if (update) refreshUI(databaseEntity)
    }

    private fun refreshFan() {
        if (null != funControlDialog) {
            if (funControlDialog!!.isShowing) {
                funControlDialog!!.updateByData()
            }
        }
    }

    /**
     * Saves the entity on the io thread, then redraws the icons from the database through
     * refreshDeviceUI, which returns to the main thread. When LUtils.isRemote is true, the saved
     * entity is also passed to PropertyUploadManager.
     */
    private fun refreshUI(deviceEntity: DeviceEntity) {
        compositeDisposable.add(
            DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    refreshDeviceUI()
                    if (LUtils.isRemote()) {
                        // 调用上传方法
                        PropertyUploadManager().startUpload(it)
                    }

                }
        )
    }

    /**
     * Updates each outlet flag only when it changes, and saves in that case. Power is on when
     * either outlet reports 1, so left 1 and right 0 give power 1. The popup is redrawn every
     * time.
     */
    private fun processPptLightStateResponse(databaseEntity: DeviceEntity, deviceId: Int, mode: Int,
                                             unusedPpt1: Int, leftOutletState: Int, unusedPpt2: Int,
                                             batteryUnused: Int, unusedPpt3: Int, rightOutletState: Int) {
        var shouldUpdateUI = false
        if (!this::powerpointBottomUiBean.isInitialized) powerpointBottomUiBean = PowerpointBottomUiBean()
        // 处理左侧出口状态变化 (开)
        if (leftOutletState == 1 && !databaseEntity.isPowerpointLeftPowerOnOff) {
            // powerpointBottomUiBean is created above when missing, so both the bean and the entity are updated.
            powerpointBottomUiBean?.leftPowerOn = true
            databaseEntity.isPowerpointLeftPowerOnOff = true
            shouldUpdateUI = true
        }
        // 处理左侧出口状态变化 (关)
        else if (leftOutletState == 0 && databaseEntity.isPowerpointLeftPowerOnOff) {
            powerpointBottomUiBean?.leftPowerOn = false
            databaseEntity.isPowerpointLeftPowerOnOff = false
            shouldUpdateUI = true
        }
        // 处理右侧出口状态变化 (开)
        if (rightOutletState == 1 && !databaseEntity.isPowerpointRightPowerOnOff) {

            powerpointBottomUiBean?.rightPowerOn = true
            databaseEntity.isPowerpointRightPowerOnOff = true
            shouldUpdateUI = true
        }
        // 处理右侧出口状态变化 (关)
        else if (rightOutletState == 0 && databaseEntity.isPowerpointRightPowerOnOff) {
            powerpointBottomUiBean?.rightPowerOn = false
            databaseEntity.isPowerpointRightPowerOnOff = false
            shouldUpdateUI = true
        }
        // 更新设备电源状态 (任一出口打开则为开)
        databaseEntity.power = if (leftOutletState == 1 || rightOutletState == 1) 1 else 0

        // 刷新UI
        if (shouldUpdateUI) {
            refreshUI(databaseEntity)
        }
        refreshPPT()
    }

    /**
     * The redraw is posted to the UI thread and runs only while the popup is showing.
     */
    private fun refreshPPT() {
        // 检查对话框实例是否存在且正在显示
        if (powerPointDialog?.isShowing == true) {
            // 获取Activity实例确保在主线程更新UI
            activity?.runOnUiThread {
                powerPointDialog!!.updateByData()
            }
        }
    }

    /**
     * Routes a parsed gateway command to its handler under lock. RgbSpeedResponse and
     * RgbcwResponse use the two overloads of rgbcwResponse, and any other type is ignored.
     */
    private fun processAllParse(parseEvent: Any) {
        synchronized(this.lock) {
            when (parseEvent) {
                is DryContactResponse -> dryContactResponse(parseEvent)//干接点
                is CurtainResponse -> curtainResponse(parseEvent)
                is ThermostatResponse -> thermostatResponse(parseEvent)//温控
                is ThermostatRealTimeResponse -> thermostatRealTimeResponse(parseEvent)//温控实时响应
                is RgbcwResponse -> rgbcwResponse(parseEvent)//rgb响应
                is RgbSpeedResponse -> rgbcwResponse(parseEvent)//rgb & 速度
                is SwitchLevelResponse -> switchLevelResponse(parseEvent)//开关 响应
                is OtherLightResponse -> otherLightResponse(parseEvent)//all other lights
                is LockStateResponse -> lockStateResponse(parseEvent)
                is FanStateResponse -> fanControlStateMsg(parseEvent)
            }
        }
    }

    /**
     * As in the raw fan handler, speeds 0, 1 and 2 become steps 1, 2 and 3, and any other speed
     * stores step 0 while the fan is on. The first entity with the reporting hardwareId is saved
     * and the fan popup redrawn.
     */
    private fun fanControlStateMsg(response: FanStateResponse) {
        lastFanStateResponse = response
        var isfanOn = false
        var isLightOn = false
        var fanLastSwitch = 0
        if (response.fanState == 1) {
            isfanOn = true
            if (response.fanSpeed == 0) {
                fanLastSwitch = 1
            } else if (response.fanSpeed == 1) {
                fanLastSwitch = 2
            } else if (response.fanSpeed == 2) {
                fanLastSwitch = 3
            } else {
                fanLastSwitch = 0
            }
        }
        if (response.lightEnabled == 1) {
            isLightOn = true
        }
        if (null != roomDeviceEntitys && roomDeviceEntitys.size > 0) {
            for (entity in roomDeviceEntitys) {
                if (entity.hardwareId == response.deviceId) {
                    if (isfanOn || isLightOn) {
                        entity.power = 1
                    } else {
                        entity.power = 0
                    }
                    entity.isLampSwitch = isLightOn
                    entity.isFanSwitch = isfanOn
                    if (isfanOn) {
                        entity.fanLastSwitch = fanLastSwitch
                    }
                    refreshUI(entity)
                    refreshFan()
                    break
                }
            }
        }
    }

    /**
     * channel1 sets the right lock and channel2 the left lock; 1 means locked and anything else
     * unlocked. The first matching entity is saved and the PPT popup redrawn.
     */
    private fun lockStateResponse(response: LockStateResponse) {
        if (null != roomDeviceEntitys && roomDeviceEntitys.size > 0) {  // 确保列表不为空
            for (entity in roomDeviceEntitys) {
                if (entity.hardwareId == response.deviceId) {  // 匹配硬件ID
                    val channel1Locked = response.channel1
                    val channel2Locked = response.channel2

                    // 更新实体状态
                    if (channel1Locked == 1) {
                        entity.isPowerpointRightLockOnOff = true
                    } else {
                        entity.isPowerpointRightLockOnOff = false
                    }
                    if (channel2Locked == 1) {
                        entity.isPowerpointLeftLockOnOff = true
                    } else {
                        entity.isPowerpointLeftLockOnOff = false
                    }

                    // 更新UI绑定对象
                    if(!this::powerpointBottomUiBean.isInitialized){
                        powerpointBottomUiBean= PowerpointBottomUiBean()
                    }
                    powerpointBottomUiBean?.run {
                        rightLockOn = entity.isPowerpointRightLockOnOff  // 右侧锁状态
                        leftLockOn = entity.isPowerpointLeftLockOnOff  // 左侧锁状态
                    }

                    // 刷新UI显示
                    refreshPPT()

                    // 持久化数据到本地（触发数据库更新）
                    refreshUI(entity)
                    break  // 找到匹配设备后退出循环
                }
            }
        }
    }

    /**
     * For curtains, a level above 250 is off, below 5 is on, and anything between keeps the stored
     * power. Other devices not on the power-state blacklist accept a report only when dataSeq is 0
     * or newer than packageReq: with 7 stored, 5 is dropped and 0 always passes.
     */
    private fun otherLightResponse(response: OtherLightResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!![i]

                if (deviceEntity.hardwareId == response.deviceId) {
                    if (ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName)) {
                        if (response.level > 250)
                            deviceEntity.power = 0
                        else if (response.level < 5)
                            deviceEntity.power = 1
                    } else if (!DeviceBlackList.getPowerStateBlackList(deviceEntity.hardwareName)) { //开关状态黑名单

                        if (response.dataSeq == 0 || response.dataSeq > deviceEntity.packageReq) {
                            deviceEntity.packageReq = response.dataSeq
                            val level = response.level

                            if (dimmerBottomUiBean != null && dimmerBottomUiBean!!.modelId == response.deviceId) {
                                dimmerBottomUiBean!!.Level = level
                            }

                            if (response.state == 1) {
                                if (dimmerBottomUiBean != null && dimmerBottomUiBean!!.modelId == response.deviceId) {
                                    dimmerBottomUiBean!!.isOn = true
                                }
                            } else if (response.state == 128) {
                                //窗帘 && 254  || 255
                                if (curtainBottomUiBean != null && level == 254 || level == 255) {
                                    deviceEntity.power = 0
                                } else {
                                    deviceEntity.power = 1
                                }
                            } else {
                                if (dimmerBottomUiBean != null && dimmerBottomUiBean!!.modelId == response.deviceId) {
                                    dimmerBottomUiBean!!.isOn = false
                                }
                            }
                            refreshDimmer()

                            // The RGB bean takes the reported level and counts only state 1 as on.
                            if (rgbcwBottomUiBean == null) rgbcwBottomUiBean = RgbcwBottomUiBean()
                            rgbcwBottomUiBean!!.isOn = (response.state == 1)
                            rgbcwBottomUiBean!!.Level = response.level
                            refreshRgbcw()

                            // Power then takes the reported state as it is, and the entity is
                            // saved.
                            deviceEntity.power = response.state
                            refreshUI(deviceEntity)
                        }
                    }
                }
            }
        }

    }

    /**
     * Applies a switch report to the first entity with the reporting id. Channel 1 drives the
     * right outlet, and channel 2 changes the left outlet only when it differs. isOn then decides
     * the stored power: a PPT is on when either outlet is on, and a DALI dimmer bound to a scene
     * is stored off.
     */
    private fun switchLevelResponse(response: SwitchLevelResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            var isOn: Boolean
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!![i]

                if (ProductType.SOCKET_SWITCH == ProductType.getByName(deviceEntity.hardwareName)) {
                    if (response.channel == 2) {
                        return
                    }
                }
                if (deviceEntity.hardwareId == response.deviceId) {
                    isOn = response.state == 1

                    //PPT双路
                    if (response.channel == 1) {
                        deviceEntity.isPowerpointRightPowerOnOff = isOn
                        deviceEntity.power = response.state
                        if (this::powerpointBottomUiBean.isInitialized) {
                            powerpointBottomUiBean!!.rightPowerOn = isOn
                        }
                    } else if (response.channel == 2) {
                        if (response.state == 1 && !deviceEntity.isPowerpointLeftPowerOnOff) {
                            deviceEntity.isPowerpointLeftPowerOnOff = true
                            if (this::powerpointBottomUiBean.isInitialized) {
                                powerpointBottomUiBean!!.leftPowerOn = true
                            }
                        } else if (response.state == 0 && deviceEntity.isPowerpointLeftPowerOnOff) {
                            deviceEntity.isPowerpointLeftPowerOnOff = false
                            if (this::powerpointBottomUiBean.isInitialized) {
                                powerpointBottomUiBean!!.leftPowerOn = false
                            }
                        }
                    }

                    // With a gateway, a PPT takes its right outlet from channel being 1 and its
                    // left from seq being 1, replacing the values set above.
                    if (NortazoManager.isHaveGateway && ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {

                        val lightRightONOFF: Boolean = response.channel == 1
                        val lightLeftOnONFF: Boolean = response.seq == 1

                        deviceEntity.isPowerpointRightPowerOnOff = lightRightONOFF
                        deviceEntity.isPowerpointLeftPowerOnOff = lightLeftOnONFF
                        if (this::powerpointBottomUiBean.isInitialized) {
                            powerpointBottomUiBean!!.rightPowerOn = lightRightONOFF
                            powerpointBottomUiBean!!.leftPowerOn = lightLeftOnONFF
                        }
                    }


                    if (ProductType.SOCKET_SWITCH == ProductType.getByName(deviceEntity.hardwareName)) {
                        if (response.channel == 1) {
                            deviceEntity.power = response.state
                        }
                    } else {
                        deviceEntity.power = response.state
                    }

                    if (ProductType.DALI_DIMMER == ProductType.getByName(deviceEntity.hardwareName) && deviceEntity.isDaliBindScene) {
                        deviceEntity.power = response.state
                        isOn = false
                    }
                    if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
                        if (deviceEntity.isPowerpointLeftPowerOnOff || deviceEntity.isPowerpointRightPowerOnOff) {
                            deviceEntity.power = response.state
                            isOn = true
                        } else {
                            deviceEntity.power = response.state
                            isOn = false
                        }
                    }

                    if (dimmerBottomUiBean != null) {
                        dimmerBottomUiBean!!.isOn = isOn
                        dimmerBottomUiBean!!.Level = response.level
                        refreshDimmer()
                    }

                    if (isOn) {
                        deviceEntity.power = 1
                    } else {
                        deviceEntity.power = 0
                    }
                    refreshUI(deviceEntity)
                    break
                }
            }
        }
    }

    /**
     * Stores the reported speed for the first matching device, redraws an open RGB popup and saves
     * the entity.
     */
    private fun rgbcwResponse(response: RgbSpeedResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!!.get(i)

                if (deviceEntity.hardwareId == response.deviceId) {

                    deviceEntity.speed = response.EXTRA_SPEED

                    if (rgbcwBottomUiBean != null) {
                        rgbcwBottomUiBean!!.speedSb = response.EXTRA_SPEED
                    }
                    refreshRgbcw()
                    refreshUI(deviceEntity)
                    break
                }
            }
        }
    }

    /**
     * Applies a colour report. A report is kept only when datagramOctetReq is 0 or newer than
     * packageReq, and an older one moves on to the next entity. For a PPT, R and power carry the
     * two outlet states and the method returns after saving. Otherwise changed fields are copied,
     * the RGB, CCT and dimmer beans and popups follow the entity, and the entity is saved only if
     * something changed.
     */
    private fun rgbcwResponse(response: RgbcwResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            var updateUI: Boolean
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!!.get(i)

                if (deviceEntity.hardwareId == response.deviceId) {

                    //重复包丢弃
                    if (response.datagramOctetReq == 0 || response.datagramOctetReq > deviceEntity.packageReq) {
                        deviceEntity.packageReq = response.datagramOctetReq
                    } else {
                        continue
                    }

                    if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
                        if (powerpointBottomUiBean != null) {
                            if (response.EXTRA_R == 1) {
                                if (!powerpointBottomUiBean!!.leftPowerOn) {
                                    powerpointBottomUiBean!!.leftPowerOn = true
                                    deviceEntity.isPowerpointRightPowerOnOff = true
                                }
                            } else if (response.EXTRA_R == 0) {
                                if (powerpointBottomUiBean!!.leftPowerOn) {
                                    powerpointBottomUiBean!!.leftPowerOn = false
                                    deviceEntity.isPowerpointRightPowerOnOff = false
                                }
                            }
                            if (response.EXTRA_POWER_STATE == 1) {
                                if (!powerpointBottomUiBean!!.rightPowerOn) {
                                    powerpointBottomUiBean!!.rightPowerOn = true
                                    deviceEntity.isPowerpointLeftPowerOnOff = true
                                }
                            } else if (response.EXTRA_POWER_STATE == 0) {
                                if (powerpointBottomUiBean!!.rightPowerOn) {
                                    powerpointBottomUiBean!!.rightPowerOn = false
                                    deviceEntity.isPowerpointLeftPowerOnOff = false
                                }
                            }

                            refreshPPT()
                            refreshUI(deviceEntity)
                        }
                        return
                    }

                    updateUI = false

                    if (deviceEntity.colorTemperature != response.EXTRA_COLOR_TEMP) {
                        deviceEntity.colorTemperature = response.EXTRA_COLOR_TEMP
                        updateUI = true
                    }
                    if (deviceEntity.supports != response.EXTRA_SUPPORTS) {
                        deviceEntity.supports = response.EXTRA_SUPPORTS
                        updateUI = true
                    }
                    if (deviceEntity.red != response.EXTRA_R) {
                        deviceEntity.red = response.EXTRA_R
                        updateUI = true
                    }
                    if (deviceEntity.green != response.EXTRA_G) {
                        deviceEntity.green = response.EXTRA_G
                        updateUI = true
                    }
                    if (deviceEntity.blue != response.EXTRA_B) {
                        deviceEntity.blue = response.EXTRA_B
                        updateUI = true
                    }
                    if (deviceEntity.level != response.EXTRA_LEVEL) {
                        deviceEntity.level = response.EXTRA_LEVEL
                        updateUI = true
                    }
                    if (deviceEntity.power != response.EXTRA_POWER_STATE) {
                        deviceEntity.power = response.EXTRA_POWER_STATE
                        updateUI = true
                    }

                    if (rgbcwBottomUiBean == null) rgbcwBottomUiBean = RgbcwBottomUiBean()

                    rgbcwBottomUiBean!!.ColorTemperature = deviceEntity.colorTemperature
                    rgbcwBottomUiBean!!.Supports = deviceEntity.supports
                    rgbcwBottomUiBean!!.Red = deviceEntity.red
                    rgbcwBottomUiBean!!.Green = deviceEntity.green
                    rgbcwBottomUiBean!!.Blue = deviceEntity.blue
                    rgbcwBottomUiBean!!.Level = deviceEntity.level
                    rgbcwBottomUiBean!!.isOn = deviceEntity.power == 1
                    rgbcwBottomUiBean!!.speedSb = deviceEntity.speed

                    if (dimmerBottomUiBean != null) {
                        dimmerBottomUiBean!!.isOn = deviceEntity.power == 1
                        dimmerBottomUiBean!!.Level = deviceEntity.level
                    }

                    refreshRgbcw()
                    refreshCCT()
                    refreshDimmer()

                    if (updateUI) {
                        refreshUI(deviceEntity)
                    }
                    break
                }
            }
        }
    }

    /**
     * The current temperature is saved on every report and pushed to the thermostat bean and
     * popup.
     */
    private fun thermostatRealTimeResponse(response: ThermostatRealTimeResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!!.get(i)

                if (deviceEntity.hardwareId == response.deviceId) {
                    deviceEntity.currentTemperature = response.temperature
                    refreshUI(deviceEntity)

                    if (thermostatBottomUiBean == null) thermostatBottomUiBean = ThermostatBottomUiBean()
                    thermostatBottomUiBean!!.currentTemperature = response.temperature
                    refreshThermostat()
                    break
                }
            }
        }
    }

    /**
     * Mode, speed, target and power are saved and copied to the popup bean only when one of them
     * differs; the popup is redrawn either way.
     */
    private fun thermostatResponse(response: ThermostatResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            var updateUI: Boolean
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!!.get(i)

                if (deviceEntity.hardwareId == response.deviceId) {

                    updateUI = false

                    if (deviceEntity.power != response.power) {
                        deviceEntity.power = response.power
                        updateUI = true
                    }
                    if (deviceEntity.mode != response.mode) {
                        deviceEntity.mode = response.mode
                        updateUI = true
                    }
                    if (deviceEntity.speed != response.speed) {
                        deviceEntity.speed = response.speed
                        updateUI = true
                    }
                    if (deviceEntity.targetTemperature != response.temperature) {
                        deviceEntity.targetTemperature = response.temperature
                        updateUI = true
                    }

                    if (updateUI) {
                        refreshUI(deviceEntity)

                        if (thermostatBottomUiBean == null) thermostatBottomUiBean = ThermostatBottomUiBean()
                        thermostatBottomUiBean!!.fanSpeedBottomSelect = response.speed
                        thermostatBottomUiBean!!.modeBottomSelect = response.mode
                        thermostatBottomUiBean!!.targetTemperature = response.temperature
                        thermostatBottomUiBean!!.isOn = response.power == 1
                    }

                    refreshThermostat()
                    break
                }
            }
        }
    }

    //更新恒温
    private fun refreshThermostat(){
        thermostatBottomPop?.let {
            if (it.isShowing) it.updateByData()
        }
    }

    //更新窗帘
    private fun curtainResponse(curtainResponse: CurtainResponse) {
        // State 2 opens and state 1 closes; the entity is saved only when its power actually
        // changes.
        if (roomDeviceEntitys.size > 0) {
            val iterator = roomDeviceEntitys.iterator()
            while (iterator.hasNext()) {
                val deviceEntity = iterator.next()
                if (curtainResponse.deviceId == deviceEntity.hardwareId) {
                    var isRefresh = false
                    if (curtainResponse.state == 2 && deviceEntity.power != 1) {
                        deviceEntity.power = 1
                        isRefresh = true
                    } else if (curtainResponse.state == 1 && deviceEntity.power != 0) {
                        deviceEntity.power = 0
                        isRefresh = true
                    }
                    if (isRefresh) refreshUI(deviceEntity)
                    break
                }
            }

        }
    }

    //更新干节点
    private fun dryContactResponse(dryContactResponse: DryContactResponse) {
        // The first matching device stores the new dryType. The dry contact text in
        // switchBottomUiBean is updated, and its popup is redrawn if showing.
        roomDeviceEntitys.forEach {
            if (dryContactResponse.deviceId == it.hardwareId) {
                switchBottomUiBean?.run {
                    dryModeNameRes = DryContactBottomUiBean.state2NameRes(dryContactResponse.state)
                    refreshDryContact()
                }
                it.dryType = dryContactResponse.state
                refreshUI(it)
                return
            }
        }
    }

    //更新干节点Dialog
    private fun refreshDryContact() {
        switchDialog?.run {
            if (isShowing) updateByData()
        }
    }

    //观察者发送过来的数据进行条件判断
    private fun tyResponse(customTYData: TYResult) {
        // Only maps with exactly one data point are handled, and only while echo display is on or
        // isNeedUpdateData is set. Point 1 is power, a string starting with 00 or 01 is read as
        // light state, any other string is parsed as a command for processAllParse, and values of
        // other types are ignored.
        Log.e("->showRoom网关数据回显","values:${customTYData.map},nodeid:${customTYData.nodeID}")
        // map!! throws if the result carries no map.
        if ((GlobalBean.getInstance().isTyEchoShow||isNeedUpdateData)&&customTYData.map!!.size == 1) {
            if (customTYData.map["1"]!=null){
                processTyPowerStateResponse(customTYData)
            }else{
                customTYData.map.forEach { (_, value) ->
                    if (value is String) {
                        if (value.startsWith("00") || value.startsWith("01")) {
                            processTyLightState(customTYData)
                        } else {
                            Log.e("回显处理走的是指令", value)
                            val parseEvent = EventResponse.parseCloudEvent(customTYData)//解析指令
                            processAllParse(parseEvent)
                        }
                    }
                }
            }
        }
    }

    //处理灯回显
    private fun processTyLightState(customTYData: TYResult) {
        // Needs data point 102 with at least 8 bytes. nodeID is hex, so 001a becomes device 26.
        // Byte 0 is passed as power, byte 1 as level, bytes 2 to 4 as red, green and blue, bytes 5
        // and 6 as the colour temperature and byte 7 as supports. Any parse error is logged and
        // dropped.
        try {
            if (customTYData.map.size == 1 && customTYData.map["102"] != null) {
                //解析指令
                val deviceIdSrc = customTYData.nodeID.toInt(16)
                val byte = BinaryUtils.hexStringToBytes(customTYData.map["102"] as String?)
                if (byte.size >= 8) {
                    val lum = BinaryUtils.byteArray2Int(byteArrayOf(byte[5], byte[6]))//涂鸦lum值
                    val temp = byte[7].toInt().and(0x00FF).toByte() //涂鸦temp值
                    val codeR = byte[2].toInt().and(0x00FF).toByte()
                    val codeG = byte[3].toInt().and(0x00FF).toByte()
                    val codeB = byte[4].toInt().and(0x00FF).toByte()
                    val codeM = byte[1].toInt().and(0x00FF).toByte()
                    val codePower = byte[0].toInt().and(0x00FF).toByte()
                    processAllLightStateResponse(
                        deviceIdSrc, lum, temp.toInt(), codeR.toInt(), codeG.toInt(),
                        codeB.toInt(), codeM.toInt(), codePower.toInt()
                    )
                }
            }
        } catch (e: Exception) {
            e.message?.let { Log.e("解析Ty LightState出错", it) }
        }
    }

    //解析POWER返回
    private fun processTyPowerStateResponse(customTYData: TYResult) {
        try {
            // nodeID is parsed as hex, and the value must be a Boolean, otherwise the cast throws
            // and the error is only logged. The bundle has the same keys as a mesh POWER_STATE, so
            // powerStateMsg handles both.
            val deviceIdSrc = customTYData.nodeID.toInt(16)
            val powState = (customTYData.map["1"] as Boolean)
            val data = Bundle()
            data.putInt("DeviceIdSrc", deviceIdSrc)
            data.putInt("Power", (if (powState) 1 else 0))
            powerStateMsg(data)
        } catch (e: Exception) {
           e.message?.let { Log.e("解析网关1指令出错", it) }
        }
    }

    private fun disposableTY() {
        // Subscribes only once. With no scheduler set, tyResponse runs on whichever thread sends
        // the TYResult.
        if (disposable == null || disposable!!.isDisposed) {
            disposable = RxBus.get().toObservable(TYResult::class.java)
                .subscribe {
                    it?.let { tyResponse(it) }
                }
        }
    }

    private fun unDisposableTY() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    /**
     * Turns a stored percentage into pixels of nowParentMax, so 25 with 1080 gives 270. Values
     * above 100 are returned unchanged as pixels, and negative values become 0.
     */
    fun compaOld(old: Float, nowParentMax: Int, nowGrandpa: Int): Float {
        return if (old > 100) {
            old
        } else if (old < 0) {
            0f
        } else {
            old / 100 * nowParentMax
        }
    }
}
