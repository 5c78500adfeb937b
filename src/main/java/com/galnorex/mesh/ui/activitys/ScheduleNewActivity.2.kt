package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.ScheduleCmdCollectionBean
import com.galnorex.mesh.bean.scene.ScheduleEditItemUiBean
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.utils.schedule.ScheduleUtils
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.ui.activitys.schedule.base.TaskBean
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.MulPositionCache
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.tuya.smart.home.sdk.bean.scene.SceneCondition
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener {
    var scheduleTotalBean: ScheduleTotalBean? = null
    private lateinit var adapter: TaskItemAdapter
    private var timeOutDisposable: Disposable? = null
    var taskBeans: ArrayList<TaskBean> = ArrayList();
    private var scheduleTaskList: ArrayList<SceneTask> = ArrayList()
    var conditions: ArrayList<SceneCondition> = ArrayList()
    var dp100vls = ""
    var progressTip: ProgressTipDialog? = null
    private var isPop = false
    private var isDeleteSchedule = false
    private var isDeleteSilence = false
    private var deleteDialog: DialogMaterial? = null
    private val canChangeBeans: ArrayList<ScheduleEditItemUiBean> = ArrayList()
    private val deviceAdd: ArrayList<DeviceEntity> = ArrayList()
    private val deviceTYAdd: ArrayList<DeviceEntity> = ArrayList()
    private val deviceDelete: ArrayList<DeviceEntity> = ArrayList()
    private val scheduleCmdCollectionBeans: ArrayList<ScheduleCmdCollectionBean> = ArrayList()
    private val globalDeviceDeletes: ArrayList<DeviceEntity> = ArrayList()
    private val globalRetryDeviceDeletes: ArrayList<DeviceEntity> = ArrayList()
    val devicesNeedToSave: ArrayList<DeviceEntity> = ArrayList()
    val groupsNeedToSave: ArrayList<GroupEntity> = ArrayList()
    val scenesNeedToSave: ArrayList<SceneEntity> = ArrayList()
    private var device2applyRequestId = -100
    private var OPERATOR_NOTHING = 0//nothing do
    private val OPERATOR_DELETE_BROCAST = 2//正在下发删除
    private val OPERATOR_DELETE_RETRY = 3//正在下发retry删除
    /**
     * Starts idle; the other operator codes mark a delete send or a retry delete in progress.
     */
    private var currentOperator = OPERATOR_NOTHING//当前是哪个操作
    internal var cmdFlags: ArrayList<CmdTimeOutFlagBean> = ArrayList()

    var lastTime: Long = 0
    private var device2apply: ScheduleCmdCollectionBean? = null
    private val nameLists: ArrayList<String> = ArrayList()
    private var currentDeleteSendIndex = 0
    private var retryCount: Int = 0
    private var retryDeleteCount: Int = 0
    private val mulPositionCache: MulPositionCache = MulPositionCache()

    private var entryScheduleName: String = ""
    private var scheduleUtils: ScheduleUtils = ScheduleUtils()
    private var processTempMap = HashMap<Int, Int>()
    private val outerClass: WeakReference<ScheduleNewActivity> = WeakReference(this)
    private val mMyHandler = MyHandler(outerClass)

    var deleteResponsDebounceSubject: PublishSubject<ByteArray> = PublishSubject.create()

    /**
     * The fragment is held only weakly, so queued messages cannot keep it alive.
     */
    class MyHandler(private val outerClass: WeakReference<ScheduleNewActivity>) : Handler() {
        override fun handleMessage(msg: Message) {
            // no messages are handled
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast is to a non-null type, so a missing "param1" argument throws here;
            // newInstance always supplies it.
            scheduleTotalBean = it.getSerializable("param1") as ScheduleTotalBean
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(scheduleTotalBean: ScheduleTotalBean): ScheduleNewActivity {
            return ScheduleNewActivity().apply {
                arguments = Bundle().apply {
                    // This key must match the one read back in onCreate.
                    putSerializable("param1", scheduleTotalBean)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        // Registration here is paired with the unregister in onDestroyView, so events stop once
        // the view is gone.
        App.bus.register(this)
        // This global flag is cleared every time the view is created.
        GlobalBean.getInstance().isTyEchoShow = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        App.bus.unregister(this)
        // Dialogs are closed with the view so they do not outlive it.
        hideProgressDialog()
        deleteDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun clickShowNameDialog() {
        // Non-admins get no dialog and no feedback here.
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            return
        }
        val editTextDialog = EditTextDialog(activity)
        editTextDialog.show()
        editTextDialog.setNameTv(R.string.name_your_schedule)
        editTextDialog.setOkListener { name ->
            scheduleTotalBean!!.let {
                // Without a scene bean the new name is always checked against every stored name.
                // With one, the lookup runs only when the name differs from entryScheduleName.
                if (it.sceneBean==null){
                    //新创建的scheduleby时,或者TUYA第一次编辑的schedule
                    addDispose( MipsRepository.getAllNames().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe {hashSet:HashSet<String>->
                            if (hashSet.contains(name)){
                                // A duplicate name shows the alert and leaves the current name
                                // unchanged.
                                AlertTipDialog.getInstance().show(context, getString(R.string.name_already_exists))
                            }else{
                                setName(name)
                            }
                        })
                }else{
                    //TUYA编辑名字时
                    if (this.entryScheduleName!=name){
                        //名字不相等时,表示要改名字
                        addDispose( MipsRepository.getAllNames().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe {hashSet:HashSet<String>->
                                if (hashSet.contains(name)){
                                    AlertTipDialog.getInstance().show(context, getString(R.string.name_already_exists))
                                }else{
                                    setName(name)
                                }
                            })
                    }else{
                        //TUYA名字相等
                        setName(name)
                    }
                }
            }
        }
    }

    private fun setName(name: String) {
        // Both the visible label and the bean's name are updated, so they stay in step.
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.scheduleNameTv).text = name
        scheduleTotalBean?.let {
            it.name = name
        }
    }


    fun init() {


        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility = View.VISIBLE
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setText(R.string.save)
        // This throws if no bean was passed; the title and data setup below both depend on it.
        scheduleTotalBean!!.run {
            // Entry type 1 always shows the edit title; otherwise the title depends on whether a
            // scene bean already exists.
            if (fragmentEnterType==1){
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.edit_schedule)
            }else{
                if (sceneBean == null) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
                        .setText(R.string.new_schedule)
                } else {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
                        .setText(R.string.edit_schedule)
                }
            }
        }


        // The adapter starts empty; initRecyclerViewData fills it.
        adapter = TaskItemAdapter(
            activity,
            ArrayList()
        )
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView)
            .layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView)
            .setItemViewCacheSize(20);
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        adapter.setListener(this)
        scheduleTotalBean?.run {
            // Type 2 reads the gid of the first group entity, which throws if groupEntities is
            // empty. Devices are queried fresh on every entry, and the list is filled after init
            // returns, on the main thread.
            if (this.oldDeviceType == 2) {
                //每次都需要获取最新的device数据
                val disposable = DeviceRepository.getInstance().getByGid(deviceGroupScene.groupEntities[0].gid)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { deviceEntities: ArrayList<DeviceEntity> ->
                        Log.e(TAG, "第一次进入Group类型")
                        initRecyclerViewData(deviceEntities)
                    }
                addDispose(disposable)
            } else {
                Log.e(TAG, "第一次进入其他类型")
                // Other types start the list with no devices, synchronously.
                initRecyclerViewData(ArrayList())
            }
        }

        requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.nameLayout).setOnClickListener { clickShowNameDialog() }
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { onLeftIvClick(it) }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener { onRightTvClick(it) }

        // There is no observeOn, so the handler is not moved to the main thread and runs on the
        // thread that delivers the event.
        val disposable = RxBus.get().toObservable(RxEvents.ScheduleModifyDeviceFrag::class.java)
            .subscribeOn(Schedulers.io())
            .subscribe {
                onScheduleModifyDeviceFrag(it)
            }
        // The subscription is handed to addDispose, like the database queries above.
        addDispose(disposable)
    }
}
