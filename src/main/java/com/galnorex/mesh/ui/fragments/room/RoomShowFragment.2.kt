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

class RoomShowFragment : NestLazyFragment() {
    private lateinit var dragIv: ImageView
    private var dx:Float=0f
    private var dy:Float=0f
    var sn=0
    var ivw=0
    var ivh=0
    private var bitMapWidth = 0
    private var bitMapHeight = 0
    var mActivity: Activity? = null
    private lateinit var progressDialog: DialogMaterial
    private lateinit var deleteDialog: DialogMaterial
    private var mCurrentRequestState: DeviceInfo? = null
    private var disposable: Disposable? = null
    private var timeOutDisposable: Disposable? = null
    private var timeoutDisposable: Disposable? = null
    private var rgbDialog: RgbcwBottomPop? = null
    private lateinit var switchDialog: SwitchBottomPop
    private lateinit var dimmerDialog: DimmerBottomPop
    private lateinit var thermostatBottomPop: ThermostatBottomPop
    private lateinit var cctDownlightDialog: CctDownlightBottomPop
    private lateinit var powerPointDialog: PowerpointPop
    private lateinit var verticalSocketPop: VerticalSocketPop
    private var curtainPop: CurtainPop? = null
    private var funControlDialog: FanControlPop? = null
    var progressTip: ProgressTipDialog? = null
    private var isCamera = false
    private var currentDeviceEntity: DeviceEntity? = null
    private lateinit var curtainBottomUiBean: CurtainBottomUiBean
    private lateinit var powerpointBottomUiBean: PowerpointBottomUiBean
    private lateinit var verticalSocketBottomUiBean: PowerpointBottomUiBean
    private lateinit var fanControlItemBean: FanControlItemBean
    private var lastFanStateResponse: FanStateResponse? = null


    private val TAG = this.javaClass.simpleName
    var isDrag = false
    var isVisibleNow = false


    companion object {
        @JvmStatic
        fun newInstance(roomEntity: RoomEntity): RoomShowFragment {
            val fragment = RoomShowFragment()
            val bundle = Bundle()
            // The key "param1" must match the one read in onCreate.
            bundle.putSerializable("param1", roomEntity)
            fragment.arguments = bundle
            return fragment
        }
    }

    val roomDeviceEntitys = ArrayList<DeviceEntity>()
    private var roomEntity: RoomEntity? = null

    var clickIndex = -1

    //进入删除模式
    var isDeleteMode = false

    //被点击的图标类
    var clickView: View? = null

    private var mHashExpected = Constants.INVALID_VALUE

    private val roomDeviceImageView = ArrayList<RemoteImageView>()

    internal var debounceSubject: PublishSubject<Point> = PublishSubject.create<Point>()
    internal var subscribe: Disposable? = null
    val movePoint = Point()
    var deleteRequestId = -1
    var isFirstVisi = true
    val lock = Any()
    private var test = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The argument is cast straight to RoomEntity, so this fragment must be created
            // through newInstance.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disposableTY()
        initView()
        //清除customView
        clearCustomView()
        initEvent()
        initData()
        initRxbus()
        // The drag listener can emit twice per gesture (on drop and again on drag end), so the 100
        // ms debounce persists only the last point.
        subscribe = debounceSubject.debounce(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { point ->
                roomEntity?.let { noNullRoomEntity ->
                    roomDeviceEntitys[clickIndex].apply {
                        var canSave = false
                        // Only the state for this room is moved; the device's positions in other
                        // rooms are left as they are.
                        this.roomItemStates.forEach { state: RoomItemState ->
                            if (state.rid == noNullRoomEntity.rid) {
                                run {
                                    // With no background bitmap nothing is clamped or saved,
                                    // because canSave stays false.
                                    bgBitmap?.let {
                                        // Clamp to the bitmap bounds so a drop outside the image
                                        // still gives a position on its edge.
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
                                        // Stored as a percentage of the measured size of bgIv, not
                                        // in pixels. For example, x = 300 on a 600 px wide view
                                        // gives 50f.
                                        state.roomAxisY =
                                            point.y.toFloat() / getView()!!.findViewById<ImageView>(R.id.bgIv).measuredHeight * 100f
                                        canSave=true
                                    }
                                }
                            }
                        }
                        // 入库
                        if (canSave) {
                            // The database write runs on the io scheduler. The reload event and
                            // the room save follow only after the device update has emitted.
                            val disposable = DeviceRepository.getInstance().update(this)
                                .subscribeOn(Schedulers.io())
                                .subscribe { _ ->
                                    Log.e(TAG, "收到需要更新Room的设备内容")
                                    //reloadData
                                    RxBus.get().send(RxEvents.DeviceReLoadData())
                                    // saveRoomProperty runs on its own thread, so it stays off the
                                    // main thread.
                                    Thread { saveRoomProperty(noNullRoomEntity, false) }.start()
                                }
                            // Kept so the pending update can be disposed together with the
                            // fragment's other subscriptions.
                            addDispose(disposable)
                        }
                    }
                }
            }, Consumer { throwable: Throwable -> throwable.printStackTrace() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the subscription made in onViewCreated, so a recreated view does not keep a
        // second debounce subscriber.
        subscribe?.dispose()
        unDisposableTY()
    }

    var bgBitmap: Bitmap? = null
    var isDragDrop = false

    // 设置拖动监听
    private val dragListener =
        View.OnDragListener { v: View?, event: DragEvent? ->
            if (event == null) {
                // A null event is not handled, so the listener reports it as not consumed.
                return@OnDragListener false
            }
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    System.out.println("ACTION_DRAG_STARTED")
                    event.x - ivw
                    event.y - ivh
                    System.out.println(" ACTION_DRAG_STARTED x:" + event.x + " y:" + event.y)
                    true
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                    System.out.println("ACTION_DRAG_ENTERED")
                    true
                }
                DragEvent.ACTION_DRAG_LOCATION -> {
                    System.out.println("ACTION_DRAG_LOCATION")
                    // The last location minus ivw/ivh is kept, because drop and drag end both
                    // place the icon at dx/dy rather than the raw event position.
                    dx = event.x - ivw
                    dy = event.y - ivh
                    System.out.println("ACTION_DRAG_LOCATION x:" + event.x + " y:" + event.y)
                    true
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    System.out.println("ACTION_DRAG_EXITED")
                    true
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    System.out.println("ACTION_DRAG_ENDED x:" + event.x + " y:" + event.y)
                    System.out.println("customView x:" + getView()!!.findViewById<RoomCustomView>(R.id.customView).x + " y:" + getView()!!.findViewById<RoomCustomView>(R.id.customView).y)
                    // After a drop, isDragDrop makes drag end skip the resend and reset the flag.
                    // Without a drop (released off the target), drag end still relays the last
                    // location.
                    if (isDragDrop) {
                        isDragDrop = false
                    }else{//处理边界情况
                        reLayout(dragIv, dx, dy)
                        movePoint.x = dx.toInt()
                        movePoint.y = dy.toInt()
                        // movePoint is one shared instance, and the subscriber clamps it in place.
                        debounceSubject.onNext(movePoint)
                    }
                    true
                }
                DragEvent.ACTION_DROP -> {
                    isDragDrop = true
                    System.out.println("ACTION_DROP")
                    reLayout(dragIv, dx, dy)
                    movePoint.x = dx.toInt()
                    movePoint.y = dy.toInt()
                    debounceSubject.onNext(movePoint)
                    System.out.println("ACTION_DROP x:" + event.x + " y:" + event.y)
                    true
                }
                else -> false
            }
        }

    private var rgbcwBottomUiBean = RgbcwBottomUiBean()
    private var switchBottomUiBean = SwitchBottomUiBean()
    private var dimmerBottomUiBean = DimmerBottomUiBean()
    private var thermostatBottomUiBean = ThermostatBottomUiBean()
    private var t3DimmerBottomUiBean = T3DimmerBottomUiBean()
    private var t3SwitchBottomUiBean = T3SwitchBottomUiBean()
    private var compositeDisposable = CompositeDisposable()
    private var isNeedUpdateData = true


    override fun onSupportVisible() {
        super.onSupportVisible()
        App.bus.register(this)
        // The power state is refreshed on later visibilities only, not on the first one.
        if (!isFirstVisi) {
            refreshPowerState()
        }
        GlobalBean.getInstance().tyEchoShow = true
    }

}
