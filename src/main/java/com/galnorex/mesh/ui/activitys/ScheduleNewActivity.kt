/*
 * Edits one schedule and pushes it to mesh devices, the cloud scene service and the local
 * database. init builds the title and task rows from the ScheduleTotalBean in the arguments, and
 * ScheduleModifyDeviceFrag events replace that bean and rebuild the rows. save validates the bean
 * and hands it to one of two add managers, whose listeners call back into hideProgressDialog,
 * showResultDialog and popTo. saveLocation is a second path: three collect steps fill shared
 * device, group and scene lists, device2cmds turns them into mesh commands and cloud tasks, and a
 * send loop driven by onEvent and timeouts runs before the database writes.
 */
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
import android.os.Looper
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.bean.uimap.SceneUiMap
import com.galnorex.mesh.utils.project.GroupUtil
import java.util.Locale
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.managers.add.schedule.ScheduleAddAllEntryManager
import com.galnorex.mesh.managers.add.schedule.ScheduleAddGatewayTypeManager
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.ui.fragments.schedule.ScheduleListFragment
import com.galnorex.mesh.ui.fragments.schedule.ScheduleStartStopTimeFragment
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.BroadTime
import com.galnorex.mesh.view.ConfirmDialog
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import io.reactivex.ObservableSource
import com.galnorex.mesh.bean.sync.NortazoType
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.managers.manager.dps.ScheduleDps
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.squareup.otto.Subscribe
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.experimental.and

/**
 * Bundle key for the ScheduleTotalBean. newInstance and onCreate spell the same key out as a
 * literal, so a change to it must be made in all three places.
 */
private val ARG_PARAM1 = "param1"

/**
 * Fragment screen that also acts as the task list listener: row taps arrive in itemClick and row
 * removals in remove, both from TaskItemAdapter.
 */
class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener {
    /**
     * Schedule being edited. It is set from the arguments in onCreate and replaced whenever a
     * ScheduleModifyDeviceFrag event arrives. Most methods dereference it with !! or return early
     * when it is null, so it must be set before init runs.
     */
    var scheduleTotalBean: ScheduleTotalBean? = null
    /**
     * Created in init and bound to the main RecyclerView. initData() creates a new empty adapter,
     * and initView binds that one to a different list.
     */
    private lateinit var adapter: TaskItemAdapter
    /**
     * Pending 10 s command timeout from createAddTimeOut. Only the newest subscription is kept
     * here, and cancelTimeout disposes it.
     */
    private var timeOutDisposable: Disposable? = null
    /**
     * Rows shown by the adapter. initRecyclerViewData and initData(deviceEntities) rebuild the
     * list as a new object and pass it to refreshData, so the adapter and this field share the
     * same list.
     */
    var taskBeans: ArrayList<TaskBean> = ArrayList();
    /**
     * Cloud scene tasks. device2cmds clears and rebuilds this list, saveTuya sends it as the scene
     * actions, and remove drops an entry by position.
     */
    private var scheduleTaskList: ArrayList<SceneTask> = ArrayList()
    /**
     * Timer conditions built by initData(deviceEntities) and sent with the scene by saveTuya. The
     * list is cleared before each rebuild.
     */
    var conditions: ArrayList<SceneCondition> = ArrayList()
    /**
     * Hex form of a nine-byte task value built by initData(deviceEntities). Each device, group or
     * scene processed there overwrites it, and device2cmds writes whichever value came last into
     * key 100 of every device task it builds.
     */
    var dp100vls = ""
    /**
     * Replaced on every showProgressDialog call, so hideProgressDialog only reaches the newest
     * dialog.
     */
    var progressTip: ProgressTipDialog? = null
    /**
     * Set once the page has popped or shown its closing dialog. showResultDialog, comleteTYSave,
     * deleteORAddFailedDevice and deleteORAddScene check it, so the page closes only once.
     */
    private var isPop = false
    /**
     * Chooses between the delete completion and the add completion in buildCmd and onAddTimeOut,
     * and between the delete and bind failure text in deleteORAddScene. saveLocation resets it to
     * false.
     */
    private var isDeleteSchedule = false
    private var isDeleteSilence = false
    private var deleteDialog: DialogMaterial? = null
    /**
     * One entry per task entity, filled by initData(deviceEntities). saveLocation refuses to start
     * while the list is empty.
     */
    private val canChangeBeans: ArrayList<ScheduleEditItemUiBean> = ArrayList()
    /**
     * Devices whose schedule entry must be written, filled by the three collect steps. device2cmds
     * builds the add commands from it, and comleteTYSave then consumes it one entry per call. A
     * device reached through several groups or scenes is added once for each path.
     */
    private val deviceAdd: ArrayList<DeviceEntity> = ArrayList()
    private val deviceTYAdd: ArrayList<DeviceEntity> = ArrayList()
    /**
     * Devices whose schedule entry must be removed. device2cmds turns each entry into one delete
     * command, queued before any add command.
     */
    private val deviceDelete: ArrayList<DeviceEntity> = ArrayList()
    /**
     * Queue of mesh commands built by device2cmds. addOrDeleteDevice takes them from the front, so
     * all deletes are sent before the adds.
     */
    private val scheduleCmdCollectionBeans: ArrayList<ScheduleCmdCollectionBean> = ArrayList()
    /**
     * Devices targeted by a broadcast delete. timeBrocastDeleteResponse marks each one as its
     * confirmation arrives and finishes the delete once every one is marked.
     */
    private val globalDeviceDeletes: ArrayList<DeviceEntity> = ArrayList()
    /**
     * Devices deleted one at a time through startRetry, in list order, indexed by
     * currentDeleteSendIndex.
     */
    private val globalRetryDeviceDeletes: ArrayList<DeviceEntity> = ArrayList()
    /**
     * Entities written to the database after the commands have run. deviceOperateComplete removes
     * devices whose commands failed before the write happens.
     */
    val devicesNeedToSave: ArrayList<DeviceEntity> = ArrayList()
    val groupsNeedToSave: ArrayList<GroupEntity> = ArrayList()
    val scenesNeedToSave: ArrayList<SceneEntity> = ArrayList()
    private var device2applyRequestId = -100
    /**
     * States used by onEvent. Block data goes to timeNormalOperator, timeBrocastDeleteResponse or
     * timeRetryOperator according to currentOperator, and DATA_SENT is handled only in the
     * OPERATOR_NOTHING state.
     */
    private var OPERATOR_NOTHING = 0//nothing do
    private val OPERATOR_DELETE_BROCAST = 2//正在下发删除
    private val OPERATOR_DELETE_RETRY = 3//正在下发retry删除
    private var currentOperator = OPERATOR_NOTHING//当前是哪个操作
    /**
     * One flag per sent command, appended by addCmdFlagBean just before the send. setCmdFlag
     * always writes the last entry, so each result applies to the command in flight.
     * deviceOperateComplete and deleteScheduleComplete read the whole list; saveLocation clears
     * it.
     */
    internal var cmdFlags: ArrayList<CmdTimeOutFlagBean> = ArrayList()

    /**
     * Time in ms of the last save click or modification event. save ignores clicks within 500 ms
     * of it, so a save right after onScheduleModified is also dropped.
     */
    var lastTime: Long = 0
    /**
     * Command in flight. onEvent matches replies against its deviceId and request bytes, and
     * buildCmd and addCompleteWithSendSuccess read and update its sent and reply flags.
     */
    private var device2apply: ScheduleCmdCollectionBean? = null
    /**
     * Names of devices whose commands failed or ran out of retries. Each name is added once, and
     * deleteORAddFailedDevice lists them in the closing dialog.
     */
    private val nameLists: ArrayList<String> = ArrayList()
    /**
     * Position in globalRetryDeviceDeletes. It advances on a matching confirmation in
     * timeRetryOperator or after the last resend in onDeleteDelayTick.
     */
    private var currentDeleteSendIndex = 0
    /**
     * Timeout resends of device2apply. addOrDeleteDevice resets it for each command, and
     * onAddTimeOut allows two resends.
     */
    private var retryCount: Int = 0
    /**
     * Extra sends of the current retry delete. startRetry resets it for each device, and
     * onDeleteDelayTick allows two.
     */
    private var retryDeleteCount: Int = 0
    private val mulPositionCache: MulPositionCache = MulPositionCache()

    /**
     * Name shown when the data was loaded. clickShowNameDialog skips the duplicate check when the
     * user keeps this name.
     */
    private var entryScheduleName: String = ""
    private var scheduleUtils: ScheduleUtils = ScheduleUtils()
    /**
     * Maps deviceId to itself for each device whose command reached its last position. onEvent
     * drops all further block data from these sources. This class only ever adds entries.
     */
    private var processTempMap = HashMap<Int, Int>()
    /**
     * Weak reference to this fragment, passed to MyHandler so the handler does not hold the
     * fragment strongly.
     */
    private val outerClass: WeakReference<ScheduleNewActivity> = WeakReference(this)
    private val mMyHandler = MyHandler(outerClass)

    /**
     * Receives broadcast delete replies that arrive while some devices in globalDeviceDeletes have
     * not yet confirmed.
     */
    var deleteResponsDebounceSubject: PublishSubject<ByteArray> = PublishSubject.create()

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the fragment. deleteDelaySend posts runnables to it, and
     * removeCallbacksAndMessages(null) cancels them.
     */
    class MyHandler(private val outerClass: WeakReference<ScheduleNewActivity>) : Handler() {
        override fun handleMessage(msg: Message) {
            // no messages are handled
        }
    }

    /**
     * Reads the bean stored by newInstance; the cast throws if param1 holds another type. Without
     * arguments the bean stays null, and the !! in init then throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            scheduleTotalBean = it.getSerializable("param1") as ScheduleTotalBean
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(scheduleTotalBean: ScheduleTotalBean): ScheduleNewActivity {
            return ScheduleNewActivity().apply {
                arguments = Bundle().apply {
                    putSerializable("param1", scheduleTotalBean)
                }
            }
        }
    }

    /**
     * Registers on App.bus after init, so onEvent only receives mesh responses once the list is
     * set up. onDestroyView unregisters. isTyEchoShow is cleared each time the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        App.bus.register(this)
        GlobalBean.getInstance().isTyEchoShow = false
    }

    /**
     * hideProgressDialog also cancels any pending command timeout, so no retry fires after the
     * view is gone. The delete dialog is dismissed only if it is still showing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        App.bus.unregister(this)
        hideProgressDialog()
        deleteDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Asks for a schedule name and accepts it only if no other entity uses it. A schedule without
     * a sceneBean always checks the name against MipsRepository.getAllNames. An existing one skips
     * the check when the name equals entryScheduleName, because its own current name would
     * otherwise count as taken. Non-admins get no dialog.
     */
    private fun clickShowNameDialog() {
        if (!LUtils.isAdminCanDo(App.get().mActivity)) {
            return
        }
        val editTextDialog = EditTextDialog(activity)
        editTextDialog.show()
        editTextDialog.setNameTv(R.string.name_your_schedule)
        editTextDialog.setOkListener { name ->
            scheduleTotalBean!!.let {
                if (it.sceneBean==null){
                    //新创建的scheduleby时,或者TUYA第一次编辑的schedule
                    addDispose( MipsRepository.getAllNames().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe {hashSet:HashSet<String>->
                            if (hashSet.contains(name)){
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

    /**
     * Keeps the label and the bean in step, because save, saveTuya and saveLocation read the name
     * from the bean, not from the view.
     */
    private fun setName(name: String) {
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.scheduleNameTv).text = name
        scheduleTotalBean?.let {
            it.name = name
        }
    }


    /**
     * Sets up the title bar and the list, loads the first rows and wires the clicks. Every step
     * calls requireView, so it must run from onViewCreated or later.
     */
    fun init() {


        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility = View.VISIBLE
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setText(R.string.save)
        scheduleTotalBean!!.run {
            // Enter type 1 always shows the edit title. Otherwise the presence of sceneBean
            // decides between the edit and new titles.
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
            // oldDeviceType 2 loads the devices of the first group before building the rows, so
            // groupEntities must not be empty here. Every other type builds the rows with no
            // devices.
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
                initRecyclerViewData(ArrayList())
            }
        }

        requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.nameLayout).setOnClickListener { clickShowNameDialog() }
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { onBackClicked(it) }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener { onSaveClicked(it) }

        // A ScheduleModifyDeviceFrag event replaces the bean and rebuilds the rows. The disposable
        // is registered with addDispose, so its lifetime is managed with the fragment's other
        // subscriptions.
        val disposable = RxBus.get().toObservable(RxEvents.ScheduleModifyDeviceFrag::class.java)
            .subscribeOn(Schedulers.io())
            .subscribe {
                onScheduleModified(it)
            }
        addDispose(disposable)
    }

    /**
     * Layout id handed to the base class through getViewWithIdToolbar.
     */
    val setContentViewResId: Int
        get() = R.layout.activity_new_schedule

    /** The base class's log tag, for this fragment's listeners (TAG is protected in Java). */
    internal val logTag: String
        get() = TAG

    /**
     * Replaces the adapter with an empty one and sets the listener again. The new adapter is bound
     * to a list only by initView.
     */
    fun initData() {

        adapter = TaskItemAdapter(context, ArrayList())
        adapter.setListener(this)
    }

    /**
     * Binds the current adapter to task_item_show_recycler. It requires an attached activity,
     * otherwise the !! throws.
     */
    fun initView() {

        scheduleUtils = activity?.let { ScheduleUtils() }!!
        val layoutManager = LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.task_item_show_recycler)

        val saveIv = requireView().findViewById<ImageView>(R.id.img_save)
        val backIv = requireView().findViewById<ImageView>(R.id.img_back)

        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        recyclerView.adapter = adapter
    }

    /**
     * Pops the page without saving.
     */
    private fun onBackClicked(v: View) {
        pop()
    }

    /**
     * Non-admins cannot save. Admins go on to the checks in save.
     */
    private fun onSaveClicked(v: View) {
        if (!LUtils.isAdminCanDo(context)){
            return
        }
        save()
    }

    /**
     * Replaces the bean with the one from the event and rebuilds the rows. DeviceType 2 first
     * loads the devices of the first group, and does nothing when there are no groups; every other
     * type builds the rows with no devices. The group lookup has no observeOn, so
     * initRecyclerViewData may run on an io thread.
     */
    fun onScheduleModified(frag: RxEvents.ScheduleModifyDeviceFrag) {
        Log.e(TAG,"新增或者修改")
        scheduleTotalBean = frag.scheduleTotalBean
        val list = ArrayList<DeviceEntity>()
        // Group schedules need the devices of the first group before the list can be built
        if (frag.scheduleTotalBean.DeviceType == 2) {
            val groupEntities = frag.scheduleTotalBean.deviceGroupScene.groupEntities
            if (groupEntities.size > 0) {
                val entity = groupEntities[0]
                val disposable = DeviceRepository.getInstance().getByGid(entity.gid)
                    .subscribeOn(Schedulers.io())
                    .subscribe { deviceEntities: ArrayList<DeviceEntity> ->
                        initRecyclerViewData(
                            deviceEntities
                        )
                    }
                addDispose(disposable)
            }
        } else {
            initRecyclerViewData(list)
        }
        lastTime = System.currentTimeMillis()
    }

    /**
     * Builds the rows in this order: a condition header; a timer row when a calendar day is chosen
     * or any startYmd field is above zero; a task header; then the rows ScheduleUtils derives from
     * the bean and the devices. View changes go through runOnUiThread because callers may run this
     * off the main thread. Nothing happens while the bean is null.
     */
    private fun initRecyclerViewData(deviceEntities: ArrayList<DeviceEntity>) {
        val holders = scheduleTotalBean
        if (holders != null) {
            if (holders.name != null && holders.name.isNotEmpty()) {
                activity?.runOnUiThread {
                    (requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.scheduleNameTv)).text = holders.name
                    val name = holders.name
                    entryScheduleName = name
                }
            }
            taskBeans = ArrayList()
            val bean = TaskBean()
            taskBeans.add(bean)
            bean.taskNameTv = getString(R.string.condition)
            bean.viewType = 0
            if ((holders.calendarSelected != null && holders.calendarSelected.size > 0) ||
                holders.startYmd.year > 0 || holders.startYmd.month > 0 || holders.startYmd.day > 0
            ) {
                val bean1 = TaskBean()
                taskBeans.add(bean1)
                // The stored hour and am/pm flag are converted by hour11ToHour24 and padded to two
                // digits. The minutes are padded the same way, so hour 9 and minute 5 show as "09
                // : 05 " with a trailing space.
                val hList = LUtils.hour11ToHour24(
                    holders.startHm.h,
                    holders.startHm.amOrPm
                )
                val tbCstatus = "${formatWithWidth(hList, 2)} : ${
                    formatWithWidth(
                        holders.startHm.m,
                        2
                    )
                } "
                val tbFstatus: String? = scheduleUtils.getScheduleDateItemString(holders)
                bean1.taskNameTv = getString(R.string.timer)
                bean1.taskValuesTv = tbCstatus
                bean1.taskValuesTv2 = tbFstatus

            }
            val bean1 = TaskBean()
            taskBeans.add(bean1)
            bean1.taskNameTv = getString(R.string.task)
            bean1.viewType = 0

            val scheduleBindContentList: List<TaskBean> =
                scheduleUtils.getScheduleBindContentList(scheduleTotalBean, deviceEntities)
            taskBeans.addAll(scheduleBindContentList)
            activity?.runOnUiThread {
                adapter.refreshData(taskBeans)
            }
        }
    }

    /**
     * Zero-pads to width digits: (7, 2) gives 07, while (123, 2) stays 123 because %0Nd never
     * truncates.
     */
    private fun formatWithWidth(value: Int, width: Int): String {
        return String.format("%0${width}d", value)
    }

    // Builds the task list, the timer conditions and the per-device state values from the schedule bean.
    fun initData( deviceEntities: ArrayList<DeviceEntity>) {
        // The rows are rebuilt into a new list and shown through refreshTaskList, which is posted
        // to the main looper. conditions and canChangeBeans are cleared and refilled. Entries of
        // the bean's taskMap gain keys 100 and 101 as a side effect, so this should run again
        // after the bean changes.
        if (scheduleTotalBean!=null){
            scheduleTotalBean?.let {
                scheduleTaskList.clear()
                if (it.name!=null&&it.name.isNotEmpty()) {
                    // Posted to the main looper. Because refreshTaskList is posted later to the
                    // same looper, the name is shown before the list refresh.
                    Handler(Looper.getMainLooper()).post{
                        showScheduleName(it)
                    }
                }
                taskBeans = arrayListOf()
                // Where动作
                val where = TaskBean()
                where.taskNameTv = getString(R.string.condition)
                where.viewType = 0
                taskBeans.add(where)
                // hour24 feeds both the shown time and the hour byte of the task value, so both
                // always agree.
                var hour24 = LUtils.hour11ToHour24(it.startHm.h,it.startHm.amOrPm)
                var day = ""
                val tempDayStr2: String  = "${format(hour24, 2)} : ${format(it.startHm.m, 2)} "
                val dayCalender = StringBuffer()
                // day becomes a seven-character flag string that is passed as the loop parameter.
                // The fixed patterns are 0x7F giving 1111111, 0x41 giving 1000001 and 0x3E giving
                // 0111110. repeat is a signed byte, so any value with the top bit set fails repeat
                // > 0 and gives 0000000, the same as a one-time schedule.
                day = if (it.repeat > 0) {
                    val daysFlag = it.repeat
                    val sb = StringBuffer()
                    when (it.repeat) {
                        0x7F.toByte() -> { //每天的设置
                            sb.append(activity?.getString(R.string.every_day))
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                        }
                        0x41.toByte() -> { //周末
                            sb.append(activity?.getString(R.string.weekend))
                            dayCalender.append("1")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("1")
                        }
                        0x3E.toByte() -> { //工作日
                            sb.append(activity?.getString(R.string.weekdays))
                            dayCalender.append("0")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("0")
                        }
                        0x00.toByte() -> { //只执行一次工作日执行
                            sb.append(activity?.getString(R.string.weekdays))
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                        }
                        else -> {
                            // 根据flag获取对应bit，为1则有包含对应天数
                            var bit: Byte = BinaryUtils.takeByteBit(daysFlag, 0)
                            // Positions 0 to 6 each get 1 when takeByteBit(repeat, n) returns 1,
                            // in the order the labels name Sunday through Saturday. The day labels
                            // go into sb, while the returned string comes from dayCalender.
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_sunday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 1)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_monday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 2)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_tuesday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 3)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_wednesday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 4)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_thursday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 5)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_friday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 6)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_saturday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                        }
                    }
                    dayCalender.toString()
                } else {
                    //只执行一次
                    "0000000"
                }
                // Date text for the timer row, produced by ScheduleUtils from the whole bean.
                val dateItemStr = scheduleUtils.getScheduleDateItemString(it)

                // 选中日历天数
                val nameStr = it.name
                // Time parameter without the spaces used in the shown row: hour 7 and minute 5
                // give 07:05.
                val timeStr = "${format(hour24, 2)}:${format(it.startHm.m, 2)}"
                conditions.clear()
                // Each selected calendar day gets its own timer condition with the same name, time
                // and loop values. Days for which the manager returns null are skipped. Only a
                // single timer row is added, however many days are chosen.
                if (it.calendarSelected!=null&&it.calendarSelected.size >0) {
                    for (scheduleCalendar in it.calendarSelected){
                        val scheduleParams : HashMap<String,String> = LinkedHashMap()
                        scheduleParams.put("name",nameStr)
                        scheduleParams.put("time",timeStr)
                        scheduleParams.put("date",scheduleCalendar.toString())
                        scheduleParams.put("loop",day)
                        val condition = NortazoManager.getInstance(context)
                            .getSceneTimerCondition(scheduleParams)
                        if (condition!=null) {
                            conditions.add(condition)
                        }
                    }
                    val timerCal = TaskBean()
                    timerCal.taskNameTv = getString(R.string.timers)
                    timerCal.taskValuesTv = tempDayStr2
                    timerCal.taskValuesTv2 = dateItemStr
                    timerCal.viewType = 1
                    taskBeans.add(timerCal)
                }else {
                    // Without calendar days, a start date with any field above zero yields one
                    // condition. Its date is the year, month and day each padded to at least two
                    // digits; %02d does not shorten a four-digit year. With no date at all,
                    // neither a timer row nor a condition is added.
                    if (it.startYmd.year >0||it.startYmd.month>0||it.startYmd.day>0){
                        val scheduleParams : HashMap<String,String> = LinkedHashMap()
                        scheduleParams.put("name",nameStr)
                        scheduleParams.put("time",timeStr)
                        val dateParam = String.format(   Locale.getDefault(), "%02d%02d%02d",it.startYmd.year,it.startYmd.month,it.startYmd.day)
                        scheduleParams.put("date",dateParam)
                        scheduleParams.put("loop",day)
                        val condition = NortazoManager.getInstance(context)
                            .getSceneTimerCondition(scheduleParams)
                        if (condition!=null) {
                            conditions.add(condition)
                        }
                        val timerCal = TaskBean()
                        timerCal.taskNameTv = getString(R.string.timers)
                        timerCal.taskValuesTv = tempDayStr2
                        timerCal.taskValuesTv2 = dateItemStr
                        timerCal.viewType = 1
                        taskBeans.add(timerCal)
                    }
                }

                // Task动作
                val taskTitle = TaskBean()
                taskTitle.taskNameTv = getString(R.string.task)
                taskTitle.viewType = 0
                taskBeans.add(taskTitle)

                canChangeBeans.clear()
                // mHour and mMin are the decimal hour and minute as bytes: 18 and 30 become 0x12
                // and 0x1E. format followed by toByte round-trips through a string, so values
                // above 127 would not parse.
                val hour = format(hour24, 2)
                val mHour = hour.toByte()
                val mMin = format(it.startHm.m, 2).toByte()
                // Low and high bytes of the schedule id: id 0x0203 gives aOffset 0x03 and aOffset2
                // 0x02.
                val aOffset: Byte = (scheduleTotalBean!!.scheduleId and 0xFF).toByte()
                val aOffset2: Byte = (scheduleTotalBean!!.scheduleId shr  8 and 0xFF).toByte()
                val isweek: Byte = 0
                // Device rows. A device is looked up by node id in allDeviceByNodeID; if it has a
                // taskMap entry under its devId, that entry gets the task value in key 100 and its
                // product key in 101, and the row gets an on/off text from the stored dps. For id
                // 0x0203 at 18:30 the value bytes are 03 00 12 1E 00 03 02 00 00.
                if (it.DeviceType == 0||it.DeviceType == 1) { // 单个设备
                    val deviceSchedule = it.deviceGroupScene.deviceEntities
                    for (deviceEntity in deviceSchedule){
                        val scheduleItemBean = ScheduleEditItemUiBean()
                        scheduleItemBean.name = deviceEntity.name
                        scheduleItemBean.iconOnResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon).onResId

                        val taskBT = TaskBean()
                        taskBT.taskNameTv = deviceEntity.name
                        taskBT.taskIconIv = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon).onResId
                        taskBT.viewType = 1

                        var allDeviceByNodeID = NortazoManager.allDeviceByNodeID
                        var nodeId = LUtils.getNodeIdWithDeviceId(deviceEntity.did)
                        val  deviceBean = allDeviceByNodeID.get(nodeId)
                        if (deviceBean!=null) {
                            var panelModeData = scheduleTotalBean!!.taskMap.get(deviceBean.devId)
                            if (panelModeData!=null){
                                var productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName);
                                var valueByte = byteArrayOf(3,isweek,mHour,mMin,0,aOffset,aOffset2,0,0)
                                var dp100vls = BinaryUtils.bytesToHexString(valueByte)
                                this.dp100vls = dp100vls
                                panelModeData.put("100",dp100vls)
                                panelModeData.put("101",productKey)
                                try {
                                    // For this product id the row shows off when key 105 is
                                    // present and not 02, and on otherwise.
                                    if ((deviceBean.productId) =="ldiuak9c"){//openCurtain
                                        if (panelModeData.get("105") != null && "${panelModeData.get("105")}" != "02"){
                                            taskBT.taskValuesTv = getString(R.string.schedule_off)
                                        }else{
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }

                                    }else if((deviceBean.productId) =="tb7prezu"){ //fan
                                        if (panelModeData.get("104") != null && "${panelModeData.get("104")}".startsWith("00")&&("${panelModeData.get("104")}".endsWith("00"))){
                                            taskBT.taskValuesTv = getString(R.string.schedule_off)
                                        }else{
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }
                                    }else if((deviceBean.productId) =="xdddhvid") {
                                        if (panelModeData.get("107") != null&&"${panelModeData.get("107")}".contains("01")){
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }else{

                                            var isOn = false
                                            if (panelModeData.get("1") != null) {
                                                isOn = "${panelModeData.get("1")}".toBoolean()
                                                if(isOn){
                                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv = getString(R.string.schedule_off)
                                                }
                                            }else{
                                                taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                            }
                                        }
                                    }else if((deviceBean.productId) =="fybufemo"
                                        || (deviceBean.productId)  =="acqhrjul"){
                                        if (panelModeData.get("105") != null||panelModeData.get("107") != null){
                                            val data = LUtils.getPanelModeDataByMaps(panelModeData)
                                            if(data.powerStateFirst==0x01||data.powerStateSecond==0x01||data.powerStateThird==0x01 ){
                                                taskBT.taskValuesTv = getString(R.string.schedule_on)
                                            }else{
                                                taskBT.taskValuesTv = getString(R.string.schedule_off)
                                            }
                                        }else{
                                            var isOn = false
                                            if (panelModeData.get("1") != null) {
                                                isOn = "${panelModeData.get("1")}".toBoolean()
                                                if(isOn){
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                                }
                                            }else{
                                                taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                            }
                                        }

                                    }else{
                                        if (panelModeData.get("1") == null){
                                            //正常开关
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }else {
                                            if ("${panelModeData.get("1")}".toBoolean()){
                                                taskBT.taskValuesTv = getString(R.string.schedule_on)
                                            }else{
                                                taskBT.taskValuesTv = getString(R.string.schedule_off)
                                            }
                                        }
                                    }
                                }catch (e:Exception){
                                    // Any exception while reading the dps shows the row as off.
                                    taskBT.taskValuesTv = getString(R.string.schedule_off)
                                }
                            }
                        }
                        taskBeans.add(taskBT)
                        canChangeBeans.add(scheduleItemBean)
                   }
                }else  if (it.DeviceType == 2){
                    val deviceSchedule = it.deviceGroupScene.groupEntities
                    for (groupSchedule in deviceSchedule){
                            val scheduleItemBean = ScheduleEditItemUiBean()
                            scheduleItemBean.name = groupSchedule.name
                            scheduleItemBean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId

                            val taskBT = TaskBean()
                            taskBT.taskNameTv = groupSchedule.name
                            taskBT.taskIconIv = GroupUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId
                            taskBT.viewType = 1

                        val  deviceBean = NortazoManager.getInstance(App.get().applicationContext)
                            .getGroupBeanByName(groupSchedule.name)
                        if (deviceBean!=null) {
                            var panelModeData = scheduleTotalBean!!.taskMap.get(deviceBean.category)
                            if (panelModeData!=null){
                                var valueByte = byteArrayOf(3,1,mHour,mMin,0,aOffset,aOffset2,(groupSchedule.gid.toByte() and 0xff.toByte()).toByte(),(groupSchedule.gid.shr(8).toByte() and 0xff.toByte()).toByte())
                                var dp100vls = BinaryUtils.bytesToHexString(valueByte)
                                // The type comes from the devices passed in, not from this group's
                                // own members, so with several groups every group uses the same
                                // type.
                                var type = GroupUtil.judgePopTypeByDevice(deviceEntities)
                                try {

                                    if (PopType.CURTAIN == type){
                                        if (panelModeData.get("105") != null&&"${panelModeData.get("105")}"!="02"){
                                            taskBT.taskValuesTv = getString(R.string.schedule_off)
                                        }else{
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }
                                        panelModeData.put("101","ldiuak9c")
                                    }else if (PopType.FAN == type){
                                        if (panelModeData.get("104") != null&&("${panelModeData.get("104")}".startsWith("00")&&("${panelModeData.get("104")}".endsWith("00")))){
                                            taskBT.taskValuesTv = getString(R.string.schedule_off)
                                        }else{
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }
                                        panelModeData.put("101","tb7prezu")
                                    }else if (PopType.PPT == type){
                                        if (panelModeData.get("107") != null&&"${panelModeData.get("107")}".contains("01")){
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }else{
                                            var isOn = false
                                            if (panelModeData.get("1") != null) {
                                                isOn = "${panelModeData.get("1")}".toBoolean()
                                                if(isOn){
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                                }
                                            }else{
                                                taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                            }
                                        }
                                        panelModeData.put("101","xdddhvid")
                                    }else{ //pop灯。mix灯
                                        if (deviceBean.productId =="fybufemo"|| deviceBean.productId =="acqhrjul"){//mix灯
                                            if (panelModeData.get("105") == null&&panelModeData.get("107") == null){
                                                var isOn = false
                                                if (panelModeData.get("1") != null) {
                                                    isOn = "${panelModeData.get("1")}".toBoolean()
                                                    if(isOn){
                                                        taskBT.taskValuesTv =  getString(R.string.schedule_on)
                                                    }else{
                                                        taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                                    }
                                                }else{
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                                }
                                            }else{
                                                val data = LUtils.getPanelModeDataByMaps(panelModeData)
                                                if(data.powerStateFirst==0x01||data.powerStateSecond==0x01||data.powerStateThird==0x01 ){
                                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv = getString(R.string.schedule_off)
                                                }
                                            }
                                        }else{//pop灯
                                            if (it.sceneBean!=null){
                                                val bean = it.sceneBean
                                                if (LUtils.getScheduleMixGroupOnOff(bean)){
                                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv = getString(R.string.schedule_off)
                                                }
                                            }else{
                                                if (panelModeData.get("1") == null){
                                                    //正常开关
                                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                }else {
                                                    if ("${panelModeData.get("1")}".toBoolean()){
                                                        taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                    }else{
                                                        taskBT.taskValuesTv = getString(R.string.schedule_off)
                                                    }
                                                }
                                            }
                                            panelModeData.put("101","clniiasn")
                                        }
                                    }

                                }catch (e:Exception){
                                    // On an exception the row shows on, and key 101 falls back to
                                    // the same id the default group path writes.
                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                    panelModeData.put("101","clniiasn")
                                }
                                // The field and key 100 take this group's value even when an
                                // exception happened, so the last group processed decides what
                                // device2cmds uses.
                                this.dp100vls = dp100vls
                                panelModeData.put("100",dp100vls)

                            }
                        }
                            taskBeans.add(taskBT)
                            canChangeBeans.add(scheduleItemBean)
                    }
                }else  if (it.DeviceType == 3){
                    // Scene rows show no value text. When the cloud scene exists and sceneNameMap
                    // has the sid, the task value carries the sid in its last two bytes with 2 as
                    // the second byte, and dp100vls keeps that value.
                    val deviceSchedule = it.deviceGroupScene.sceneEntities
                    for (groupSchedule in deviceSchedule){
                        val scheduleItemBean = ScheduleEditItemUiBean()
                        scheduleItemBean.name = groupSchedule.name
                        scheduleItemBean.iconOnResId = SceneUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId

                        val taskBT = TaskBean()
                        taskBT.taskNameTv = groupSchedule.name
                        taskBT.taskIconIv =  SceneUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId
                        //不显示文字
                        taskBT.taskValuesTv = ""
                        taskBT.viewType = 1
                        taskBeans.add(taskBT)
                        canChangeBeans.add(scheduleItemBean)

                        val scene = NortazoManager.getInstance(App.get().applicationContext).getSceneBeanByName(groupSchedule.name)
                        if (scene!=null&&scene.actions!=null&&it.sceneNameMap!=null&&it.sceneNameMap.get(groupSchedule.name)!=null){
                            var sceneId = it.sceneNameMap.get(groupSchedule.name)!!.sid  //里面需要包含sid
                            var valueByte = byteArrayOf(3,2,mHour,mMin,0,aOffset,aOffset2,(sceneId.toByte() and 0xff.toByte()).toByte(),(sceneId.shr(8).toByte() and 0xff.toByte()).toByte())
                            var dp100vls = BinaryUtils.bytesToHexString(valueByte)
                            for (action in scene.actions){
                                var panelModeData :HashMap<String,Any> = HashMap()
                                var lamp =  action .executorProperty
                                for ((key, value) in lamp ) {
                                    panelModeData.put(key,value)
                                }
                                this.dp100vls = dp100vls
                                panelModeData.put("100",dp100vls)
                                if (action.actionExecutor.equals("deviceGroupDpIssue")){
                                    val deviceBean =  NortazoManager.allGroupById.get(action.entityId.toLong())
                                }else{
                                    val deviceBean =  NortazoManager.allDeviceByID.get(action.entityId)
                                }

                            }

                        }
                    }

                }
                // Groups and scenes are also added here whatever the DeviceType is. saveLocation
                // only needs canChangeBeans to be non-empty.
                for (groupSchedule in it.deviceGroupScene.groupEntities){
                    val scheduleItemBean = ScheduleEditItemUiBean()
                    scheduleItemBean.name = groupSchedule.name
                    scheduleItemBean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId
                    canChangeBeans.add(scheduleItemBean)

                }

                for (groupSchedule in it.deviceGroupScene.sceneEntities){
                    val scheduleItemBean = ScheduleEditItemUiBean()
                    scheduleItemBean.name = groupSchedule.name
                    scheduleItemBean.iconOnResId = SceneUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId
                    canChangeBeans.add(scheduleItemBean)

                }

                Handler(Looper.getMainLooper()).post{refreshTaskList()}

            }
        }
    }

    // Shows the schedule name and remembers it as the entry name
    private fun showScheduleName(totalBean: ScheduleTotalBean) {
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.scheduleNameTv).text = totalBean.name
        entryScheduleName = totalBean.name
    }

    // Zero-pads a number to the given width
    private fun format(i: Int, i1: Int): String {
        return String.format("%0" + i1 + "d", i)
    }

    /**
     * Hands the current taskBeans object to the adapter. Call it on the main thread.
     */
    private fun refreshTaskList() {
        adapter.refreshData(taskBeans)
    }

    /**
     * Builds a cloud task for one device from its dps map. deviceEntity must not be null.
     */
    private fun getDeviceTask(deviceEntity: DeviceBean?, maps: HashMap<String, Any>): SceneTask {
        val nortazoManager = NortazoManager.getInstance(context)
        return nortazoManager.createDeviceTask(deviceEntity!!.devId, maps)
    }

    /**
     * Builds a cloud task for a group from its dps map. groupBean must not be null.
     */
    private fun getGroupTask(groupBean: GroupBean?, maps: HashMap<String, Any>): SceneTask {
        val nortazoManager = NortazoManager.getInstance(context)
        return nortazoManager.createGroupTask(groupBean!!.id, maps)
    }

    private fun getSceneTask(sceneBean: SceneBean): SceneTask {
        val nortazoManager = NortazoManager.getInstance(context)
        return nortazoManager.createSceneTask(sceneBean)
    }

    /**
     * After confirmation, removes the row, the group at the same position when that position is in
     * range, and the cloud task at that position. Nothing happens unless scheduleTaskList has more
     * entries than the position. Non-admins get no dialog.
     */
    override fun remove(taskyBean: TaskBean, postion: Int) {
        if ( !LUtils.isAdminCanDo(App.get().mActivity) ) {
            return
        }

        val confirmDialog = ConfirmDialog(activity)
        confirmDialog.show()
        confirmDialog.setCancelable(false)
        confirmDialog.setConfirmTitle(getString(R.string.delete_data))
        confirmDialog.setCancelEnabled(true)
        confirmDialog.setCancel(getString(R.string.splash_exit))
        confirmDialog.setOk(getString(R.string.yes))
        confirmDialog.setOkListener {
            if (taskBeans.size > 0 && scheduleTaskList.size > postion) {
                taskBeans.remove(taskyBean)
                scheduleTotalBean?.apply {
                    if (postion < deviceGroupScene.groupEntities.size) {
                        deviceGroupScene.groupEntities.removeAt(postion)
                    }
                }

                scheduleTaskList.removeAt(postion)
                adapter.refreshData(taskBeans)
            }
        }

        confirmDialog.setCancelListener {
            confirmDialog.dismiss()
        }
    }

    /**
     * Only header rows (viewType 0) react, and only when the bean has a name. The condition
     * header, matched by its title text, opens the start/stop time page. Any other header opens
     * the type picker with the schedule present flag and the current bean.
     */
    override fun itemClick(taskyBean: TaskBean) {

        if (StringUtils.isEmpty(scheduleTotalBean?.name)) {
            ToastUtils.showToast(R.string.schedule_name_can_not_be_empty)
            return
        }

        if (taskyBean.viewType == 0) {

            if ( !LUtils.isAdminCanDo(App.get().mActivity) ) {
                return
            }

            if (taskyBean.taskNameTv.equals(getString(R.string.condition))) {
                ScreenUtils.hideKeybroad(activity, requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.addTv))
                extraTransaction().setCustomAnimations(R.anim.left_in,  R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                        .setTag("schedule select device")
                        .start(ScheduleStartStopTimeFragment.newInstance(scheduleTotalBean!!))
            }  else {
                val addToSelectTypeContent = RxEvents.AddToSelectTypeContent()
                addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_schedule"
                addToSelectTypeContent.scheduleTotalBean = scheduleTotalBean
                ScreenUtils.hideKeybroad(activity, requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.addTv))
                extraTransaction().setCustomAnimations(R.anim.left_in,  R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                        .setTag("schedule select device")
                        .start(AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent))
            }

        }
    }

    /**
     * Pauses and resumes the shared AlertTipDialog as this page becomes hidden or visible.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        AlertTipDialog.getInstance().onPause()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        AlertTipDialog.getInstance().onResume()
    }

    /**
     * The checks run in order: network, the 500 ms click guard, name, condition, then tasks. The
     * guard stamps lastTime before validating, so a failed check still blocks another click for
     * 500 ms. A condition exists when a calendar day is chosen or any startYmd field differs from
     * -1.
     */
    fun save() {

        if (! Utils.netWorkCheck(App.get().applicationContext)) {
            ToastUtils.showToast(R.string.network_error)
            return
        } else {
            // Ignore repeated clicks within 500 ms
            if (System.currentTimeMillis() - lastTime < 500L) {
                return
            } else {
                lastTime = System.currentTimeMillis()
            }

            scheduleTotalBean?.apply {
                if (name.isEmpty()) {
                    AlertTipDialog.getInstance().show(context, getString(R.string.schedule_name_can_not_be_empty))
                    return
                }

                if (calendarSelected.size == 0 && startYmd.year == -1 && startYmd.month == -1 && startYmd.day == -1) {
                    AlertTipDialog.getInstance().show(context, getString(R.string.condition_can_not_be_empty))
                    return
                }

                // At least one device, group or scene must be selected.
                if (deviceGroupScene.deviceEntities.size == 0 && deviceGroupScene.groupEntities.size == 0 && deviceGroupScene.sceneEntities.size == 0) {
                    AlertTipDialog.getInstance().show(context, getString(R.string.task_can_not_be_empty))
                    return
                }

                testAddManager()
            }
        }
    }

    /**
     * Loads the stored schedule by id and copies every field of the bean into it. It then picks a
     * manager: the gateway manager, reporting through ScheduleAddOperationListener, when a gateway
     * and sigMeshBean exist, or otherwise the per-device manager with ScheduleAddScheduleListener.
     * The progress dialog stays up until a listener hides it.
     */
    private fun testAddManager() {
        showProgressDialog()

        scheduleTotalBean?.apply {
            val disposable = ScheduleRepository.getInstance().getById(scheduleId)
                    .subscribeOn( Schedulers.io() )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { t ->

                        if (t.sid == - 1) {
                            // sid -1 marks a schedule that is not stored yet, so it takes the
                            // bean's id before the fields are copied.
                            Log.e(TAG, "本来没有的")
                            t.sid = scheduleId
                        }
                        t.name = name
                        t.startHour = startHm.h
                        t.startMinute = startHm.m
                        t.startSecond = 0
                        t.startAmPm = startHm.amOrPm


                        t.endHour = stopHm.h
                        t.endMinute = stopHm.m
                        t.endSecond = 0
                        t.endAmPm = stopHm.amOrPm

                        t.startYear = startYmd.year
                        t.startMonth = startYmd.month
                        t.startDay = startYmd.day

                        t.endYear = stopYmd.year
                        t.endMonth = stopYmd.month
                        t.endDay = stopYmd.day

                        t.eveType = eveContent.eve_type
                        t.eveD0 = eveContent.eveD0
                        t.eveD1 = eveContent.eveD1
                        t.eveD2 = eveContent.eveD2
                        t.eveD3 = eveContent.eveD3

                        // The repeat byte is stored as is, in the same form initData reads it.
                        t.repeat = repeat

                        if (NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                            ScheduleAddGatewayTypeManager().startAddGatewayType(t, scheduleTotalBean, ScheduleAddOperationListener(this@ScheduleNewActivity))
                        }  else {
                            ScheduleAddAllEntryManager().startAdd(t, scheduleTotalBean, ScheduleAddScheduleListener(this@ScheduleNewActivity))
                        }


                    }

            addDispose(disposable)
        }

    }

    internal fun sortAfterCreate() {

        if ( GlobalBean.offLineMode ) {
            return
        }

        scheduleTotalBean?.apply {
            // No extra handling per enter type
            when (fragmentEnterType) {
            }
        }

    }

    /**
     * Final step after the per-device manager. If any device failed, it shows their names, each
     * followed by a comma and then the process_fail text; two failures A and B give "A,B," and the
     * message. Both buttons reload data and return to the schedule list, but only OK runs
     * sortAfterCreate. isPop makes later calls do nothing, and failList must not be null.
     */
    internal fun showResultDialog(successList : List<DeviceEntity>?, failList : List<DeviceEntity>? ) {

        BroadTime.run()

        if (!isPop) {
            isPop = true

            hideProgressDialog()

            if (failList!!.size > 0) {

                val builder = StringBuilder()
                failList.forEach { device ->
                    builder.append(device.name)
                    builder.append(",")
                }
                builder.append(getString(R.string.process_fail))
                val confirmDialog = ConfirmDialog(activity)
                confirmDialog.show()
                confirmDialog.setCancelable(false)
                confirmDialog.setConfirmTitle(builder.toString())
                confirmDialog.setCancelEnabled(false)
                confirmDialog.setCancel(getString(R.string.dialog_action_cancel))
                confirmDialog.setOk(getString(R.string.dialog_proceed))
                confirmDialog.setOkListener {

                    sortAfterCreate()
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    popTo(ScheduleListFragment::class.java, false)
                }

                confirmDialog.setCancelListener {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    popTo(ScheduleListFragment::class.java, false)

                }
            } else {
                sortAfterCreate()
                RxBus.get().send(RxEvents.DeviceReLoadData())
                popTo(ScheduleListFragment::class.java, false)
            }

        }

    }

    /**
     * Pushes the schedule as a cloud scene. An existing sceneBean is updated with the name,
     * conditions and scheduleTaskList; otherwise a new scene is created under homeID, unless that
     * name is already cached in allScenesByName. On success the scene is cached and disabled, and
     * saveLocation(false, false) runs, which ends in comleteTYSave. Offline mode skips the cloud
     * and goes straight to saveLocation.
     */
    fun saveTuya() {
        if (StringUtils.isEmpty(scheduleTotalBean?.name)) {
            com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(R.string.schedule_name_can_not_be_empty)
            hideProgressDialog()
            return
        }
        if (GlobalBean.offLineMode) {
            saveLocation(false, false)
            return
        }
        if (scheduleTotalBean?.sceneBean != null) {
            // The actions sent are whatever device2cmds built last, so device2cmds must run before
            // this call.
            scheduleTotalBean!!.sceneBean!!.name = scheduleTotalBean!!.name
            scheduleTotalBean!!.sceneBean!!.setConditions(conditions)
            scheduleTotalBean!!.sceneBean!!.setActions(scheduleTaskList)


            if (scheduleTotalBean!!.sceneBean!!.actions != null && scheduleTotalBean!!.sceneBean!!.actions.size > 0) {
                for (task in scheduleTotalBean!!.sceneBean!!.actions) {
                    if (task != null) {
                        Log.e(
                            "Schedule modify",
                            "name" + task.entityName + "id:" + task.entityId + "task:" + task.executorProperty
                        )
                    }
                }
            }
            if (scheduleTotalBean!!.sceneBean!!.conditions != null && scheduleTotalBean!!.sceneBean!!.conditions.size > 0) {
                for (condition in scheduleTotalBean!!.sceneBean!!.conditions) {
                    if (condition != null && condition.expr != null && condition.expr.size > 0) {
                        for (o in condition.expr) {
                            Log.e("Schedule modify", "condition:$o")
                        }
                    }
                }
            }


            NortazoManager.getInstance(context).modifyScene(scheduleTotalBean!!.sceneBean, object :
                ITuyaResultCallback<SceneBean> {
                override fun onSuccess(sceneBean: SceneBean) {
                    // Saved scenes are kept disabled, and the cached entry in allScenesByName is
                    // replaced by the returned bean.
                    sceneBean.setEnabled(false)
                    NortazoManager.allScenesByName[sceneBean.name] = sceneBean
                    //默认禁用
                    disEnableScene(sceneBean)

                    saveLocation(false, false)

                    Log.e("saveTuya", "修改云端成功")
                }

                // On a cloud error the progress dialog closes and the error text is shown. Nothing
                // is written locally.
                override fun onError(errorCode: String, error: String) {
                    hideProgressDialog()

                    com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(error)
                    Log.e("saveTuya", "修改云端失败")
                }


            })


        } else {
            // A cached scene with the same name blocks creation and closes the progress dialog.
            if (NortazoManager.allScenesByName != null && NortazoManager.allScenesByName[scheduleTotalBean?.name] != null) {
                com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(R.string.toast_add_device_already_add)
                hideProgressDialog()
                return
            }
            NortazoManager.getInstance(context)
                .createScene(NortazoManager.homeID, scheduleTotalBean?.name, "", conditions,
                    scheduleTaskList, 1, object : ITuyaResultCallback<SceneBean> {
                        override fun onSuccess(sceneBean: SceneBean) {
                            Log.e("saveTuya", "保存云端成功")
                            sceneBean.setEnabled(false)
                            NortazoManager.allScenesByName[sceneBean.name] = sceneBean
                            disEnableScene(sceneBean)
                            saveLocation(false, false)
                        }

                        override fun onError(errorCode: String, error: String) {
                            Log.e("saveTuya", "保存云端失败")
                            hideProgressDialog()
                            com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(context, error)
                        }
                    })
        }
    }

    /**
     * Logs the scene and asks the manager to disable it with DisEnableSceneCallback, which ignores
     * the result. It then hides the progress dialog at once, which also cancels any pending
     * command timeout.
     */
    private fun disEnableScene(sceneBean: SceneBean) {

        if (sceneBean.actions != null && sceneBean.actions.size > 0) {
            for (task in sceneBean.actions) {
                if (task != null) {
                    Log.e(
                        "Schedule add",
                        "name" + task.entityName + "id:" + task.entityId + "task:" + task.executorProperty
                    )
                }
            }
        }
        if (sceneBean.conditions != null && sceneBean.conditions.size > 0) {
            for (condition in sceneBean.conditions) {
                if (condition != null && condition.expr != null && condition.expr.size > 0) {
                    for (o in condition.expr) {
                        Log.e("Schedule add", "condition:$o")
                    }
                }
            }
        }
        NortazoManager.getInstance(App.get().applicationContext)
            .disableScene(sceneBean, DisEnableSceneCallback())
        hideProgressDialog()
    }

    /**
     * @param isSendData 是否需要发送网络请求
     */
    fun saveLocation(isSendData: Boolean, getTask: Boolean) {
        // The parameters map across to finishSaveLocation: isSendData becomes operateDevices and
        // getTask becomes tuyaSave. So (false, false) writes the database without sending
        // commands, and (true, false) runs the mesh send loop.
        BroadTime.run()

        if (StringUtils.isEmpty(scheduleTotalBean?.name)) {
            com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(R.string.schedule_name_can_not_be_empty)
            hideProgressDialog()
            return
        }
        // canChangeBeans is filled only by initData(deviceEntities), so that must have run for the
        // save to proceed.
        if (canChangeBeans.isEmpty()) {
            com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(R.string.device_can_not_be_empty)
            hideProgressDialog()
            return
        }
        // All per-run state is reset first, so a second call starts from empty lists. The three
        // collect steps then run in order on the io thread, each adding to deviceAdd, deviceDelete
        // and the save lists, so finishSaveLocation on the main thread sees everything they
        // gathered.
        isDeleteSchedule = false
        cmdFlags.clear()
        deviceAdd.clear()
        deviceTYAdd.clear()
        deviceDelete.clear()

        scenesNeedToSave.clear()
        groupsNeedToSave.clear()
        devicesNeedToSave.clear()

        // Load all scenes, then collect what needs to be saved before saving the lights
        val disposable = SceneRepository.getInstance().all
            .subscribeOn(Schedulers.io())
            .flatMap { collectScenesForSchedule(it) }
            .flatMap { collectGroupsForSchedule(it) }
            .doOnNext { collectDevicesForSchedule(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { finishSaveLocation(getTask, isSendData, it) }
        addDispose(disposable)
    }

    /**
     * Applies the schedule's scene selection to the scenes, and collects the affected
     * devices of their groups and of the devices themselves into the add/delete lists.
     */
    private fun collectScenesForSchedule(scenes: List<SceneEntity>): ObservableSource<List<GroupEntity>> {
        scheduleTotalBean?.let {
            val mScheduleId: Int = it.scheduleId
            // Each stored scene falls into one of three cases: newly selected (it lacks the id but
            // is in the selection), still selected, or deselected. A scene in the selection is
            // replaced by the selection's copy, so edits land on that copy. A scene in neither the
            // stored links nor the selection is left alone.
            for (scene in scenes) {
                var containSceneSchedule = scene.getScheduleId().contains(mScheduleId)
                var isInScene = false
                var scene = scene
                for (sce in it.deviceGroupScene.sceneEntities) {
                    if (sce.sid == scene.sid) {
                        isInScene = true
                        scene = sce
                    }
                }
                if (!containSceneSchedule && isInScene) {  //scene不包含这个定时  里面有这个scene  意味着 这个scene被勾选了 要加入到定时里
                    if (!scene.getScheduleId().contains(mScheduleId)) { //scene 和 定时的包含关系 并不是同时
                        scene.getScheduleId().add(mScheduleId)
                    }
                    scenesNeedToSave.add(scene)
                    // For each group that contains the scene, the group's SceneItemState for that
                    // scene is copied into a new schedule item. A group without such a state uses
                    // a default SceneItemState. The scene keeps one item per schedule id, so with
                    // several groups the last group's values end up in that item.
                    for (group in GroupRepository.getInstance().getAllSynchronized()) { //全部的组
                        if (group.getSceneId().contains(scene.sid)) {  //如果组包含这个scene
                            var sceneItemState: SceneItemState? = SceneItemState()
                            for (itemState in group.getSceneItemStates()) {
                                if (itemState.sid == scene.sid) {  //找到 组包含的这个scene item
                                    sceneItemState = itemState
                                }
                            }

                            val scheduleItemState = ScheduleItemState()
                            scheduleItemState.sid = mScheduleId
                            scheduleItemState.eveType = sceneItemState!!.eveType
                            scheduleItemState.eveD0 = sceneItemState.eveD0
                            scheduleItemState.eveD1 = sceneItemState.eveD1
                            scheduleItemState.eveD2 = sceneItemState.eveD2
                            scheduleItemState.eveD3 = sceneItemState.eveD3
                            scheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                            scheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                            scheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                            scheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                            scheduleItemState.curtainAction = sceneItemState.curtainAction
                            scheduleItemState.fanSwitch = sceneItemState.fanSwitch
                            scheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                            scheduleItemState.fanLightPower = sceneItemState.fanLightPower
                            scheduleItemState.isFanCheckLocalSpeedValue = sceneItemState.isFanCheckLocalSpeedValue
                            scheduleItemState.power = sceneItemState.power
                            scheduleItemState.mode = sceneItemState.mode
                            scheduleItemState.speed = sceneItemState.speed
                            scheduleItemState.targetTemperature = sceneItemState.targetTemperature
                            scheduleItemState.currentTemperature = sceneItemState.currentTemperature

                            var isScene = false  //这个scene里有没有这个定时的item
                            var addScheduleItemState = ScheduleItemState()
                            for (hasScheduleItemState in scene.getScheduleItems()) {
                                if (hasScheduleItemState.sid == mScheduleId) {
                                    isScene = true
                                    addScheduleItemState = hasScheduleItemState
                                }
                            }

                            if (isScene) {
                                addScheduleItemState.eveType = sceneItemState.eveType
                                addScheduleItemState.eveD0 = sceneItemState.eveD0
                                addScheduleItemState.eveD1 = sceneItemState.eveD1
                                addScheduleItemState.eveD2 = sceneItemState.eveD2
                                addScheduleItemState.eveD3 = sceneItemState.eveD3
                                addScheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                                addScheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                                addScheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                                addScheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                                addScheduleItemState.curtainAction = sceneItemState.curtainAction
                                addScheduleItemState.fanSwitch = sceneItemState.fanSwitch
                                addScheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                                addScheduleItemState.fanLightPower = sceneItemState.fanLightPower
                                addScheduleItemState.isFanCheckLocalSpeedValue = sceneItemState.isFanCheckLocalSpeedValue
                                addScheduleItemState.power = sceneItemState.power
                                addScheduleItemState.mode = sceneItemState.mode
                                addScheduleItemState.speed = sceneItemState.speed
                                addScheduleItemState.targetTemperature = sceneItemState.targetTemperature
                                addScheduleItemState.currentTemperature = sceneItemState.currentTemperature
                            } else {
                                scene.getScheduleItems().add(scheduleItemState)
                            }


                            // Every device in the group, by gid or by cloud group membership,
                            // takes the copied state into its eve and tmp fields and joins
                            // deviceAdd. The old selection flags are cleared.
                            for (device in DeviceRepository.getInstance().getAllSynchronized()) {

                                val isContainGroup = LUtils.isContainCloudGroup(device, group)
                                if (device.getGroupIds().contains(group.gid) || isContainGroup) {
                                    device.eveType = scheduleItemState.eveType
                                    device.eveD0 = scheduleItemState.eveD0
                                    device.eveD1 = scheduleItemState.eveD1
                                    device.eveD2 = scheduleItemState.eveD2
                                    device.eveD3 = scheduleItemState.eveD3
                                    device.tmpLeftPowerOnOff = scheduleItemState.powerpointLeftPowerOnOff
                                    device.tmpRightPowerOnOff = scheduleItemState.powerpointRightPowerOnOff
                                    device.tmpIsLeftPowerSelect = scheduleItemState.isLeftPowerSelect
                                    device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                                    device.tmpIsOldLeftPowerSelect = false
                                    device.tmpIsOldRightPowerSelect = false
                                    device.tmpCurtainAction = scheduleItemState.curtainAction
                                    device.tmpfanSwitch = scheduleItemState.fanSwitch
                                    device.tmpfanSpeedVlaue = scheduleItemState.fanSpeedVlaue
                                    device.tmpfanLightPower = scheduleItemState.fanLightPower


                                    // When the fan is on and isFanCheckLocalSpeedValue is set, the
                                    // speed is replaced by the device's last switch speed.
                                    if (device.tmpfanSwitch && scheduleItemState.isFanCheckLocalSpeedValue) {
                                        device.tmpfanSpeedVlaue = device.getFanLastSwitch()
                                    }
                                    device.tmpPower = scheduleItemState.power
                                    device.tmpMode = scheduleItemState.mode
                                    device.tmpSpeed = scheduleItemState.speed
                                    device.tmpTargetTemperature = scheduleItemState.targetTemperature
                                    device.tmpCurrentTemperature = scheduleItemState.currentTemperature
                                    device.panelModeData = scheduleItemState.panelModeData
                                    deviceAdd.add(device)
                                    deviceTYAdd.add(device)
                                }
                            }
                        }
                    }

                    // Devices that hold the scene directly get the same treatment, using their own
                    // SceneItemState for the scene.
                    for (device in DeviceRepository.getInstance().getAllSynchronized()) { //device 里存在这个scene,意味着是选中状态
                        if (device.getSceneId().contains(scene.sid)) { //那么需要判断scheduleItme是否包含
                            var sceneItemState: SceneItemState? =SceneItemState()
                            for (itemState in device.getSceneItemStates()) {
                                if (itemState.sid == scene.sid) {
                                    sceneItemState = itemState
                                }
                            }
                            val scheduleItemState = ScheduleItemState()
                            scheduleItemState.sid = mScheduleId
                            scheduleItemState.eveType = sceneItemState!!.eveType
                            scheduleItemState.eveD0 = sceneItemState.eveD0
                            scheduleItemState.eveD1 = sceneItemState.eveD1
                            scheduleItemState.eveD2 = sceneItemState.eveD2
                            scheduleItemState.eveD3 = sceneItemState.eveD3
                            scheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                            scheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                            scheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                            scheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                            scheduleItemState.curtainAction = sceneItemState.curtainAction
                            scheduleItemState.fanSwitch = sceneItemState.fanSwitch
                            scheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                            scheduleItemState.fanLightPower = sceneItemState.fanLightPower
                            scheduleItemState.power = sceneItemState.power
                            scheduleItemState.mode = sceneItemState.mode
                            scheduleItemState.speed = sceneItemState.speed
                            scheduleItemState.targetTemperature = sceneItemState.targetTemperature
                            scheduleItemState.currentTemperature = sceneItemState.currentTemperature

                            var isScene = false
                            var addScheduleItemState = ScheduleItemState()
                            for (hasScheduleItemState in scene.getScheduleItems()) {
                                if (hasScheduleItemState.sid == mScheduleId) { //如果已经添加过 我需要更新
                                    isScene = true
                                    addScheduleItemState = hasScheduleItemState
                                }
                            }

                            if (isScene) {
                                addScheduleItemState.eveType = sceneItemState.eveType
                                addScheduleItemState.eveD0 = sceneItemState.eveD0
                                addScheduleItemState.eveD1 = sceneItemState.eveD1
                                addScheduleItemState.eveD2 = sceneItemState.eveD2
                                addScheduleItemState.eveD3 = sceneItemState.eveD3
                                addScheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                                addScheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                                addScheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                                addScheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                                addScheduleItemState.curtainAction = sceneItemState.curtainAction
                                addScheduleItemState.fanSwitch = sceneItemState.fanSwitch
                                addScheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                                addScheduleItemState.fanLightPower = sceneItemState.fanLightPower
                                addScheduleItemState.power = sceneItemState.power
                                addScheduleItemState.mode = sceneItemState.mode
                                addScheduleItemState.speed = sceneItemState.speed
                                addScheduleItemState.targetTemperature = sceneItemState.targetTemperature
                                addScheduleItemState.currentTemperature = sceneItemState.currentTemperature
                            } else {
                                scene.getScheduleItems().add(scheduleItemState)
                            }

                            device.eveType = scheduleItemState.eveType
                            device.eveD0 = scheduleItemState.eveD0
                            device.eveD1 = scheduleItemState.eveD1
                            device.eveD2 = scheduleItemState.eveD2
                            device.eveD3 = scheduleItemState.eveD3
                            device.tmpLeftPowerOnOff = scheduleItemState.powerpointLeftPowerOnOff
                            device.tmpRightPowerOnOff = scheduleItemState.powerpointRightPowerOnOff
                            device.tmpIsLeftPowerSelect = scheduleItemState.isLeftPowerSelect
                            device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                            device.tmpIsOldLeftPowerSelect = false
                            device.tmpIsOldRightPowerSelect = false
                            device.tmpCurtainAction = scheduleItemState.curtainAction
                            device.tmpfanSwitch = scheduleItemState.fanSwitch
                            device.tmpfanSpeedVlaue = scheduleItemState.fanSpeedVlaue
                            device.tmpfanLightPower = scheduleItemState.fanLightPower
                            device.tmpPower = scheduleItemState.power
                            device.tmpMode = scheduleItemState.mode
                            device.tmpSpeed = scheduleItemState.speed
                            device.tmpTargetTemperature = scheduleItemState.targetTemperature
                            device.tmpCurrentTemperature = scheduleItemState.currentTemperature
                            device.panelModeData = scheduleItemState.panelModeData
                            deviceAdd.add(device)
                            deviceTYAdd.add(device)
                        }
                    }
                }
                // Already linked and still selected: the same copying as above without adding the
                // id, so the scene item and the devices take the current scene values.
                if (containSceneSchedule && isInScene) {
                    val groups: List<GroupEntity> = GroupRepository.getInstance().getAllSynchronized()
                    scenesNeedToSave.add(scene)
                    for (group in groups) {
                        if (group.getSceneId().contains(scene.sid)) {
                            var sceneItemState: SceneItemState? =SceneItemState()
                            for (itemState in group.getSceneItemStates()) {
                                if (itemState.sid == scene.sid) {
                                    sceneItemState = itemState
                                }
                            }

                            val scheduleItemState = ScheduleItemState()
                            scheduleItemState.sid = mScheduleId
                            scheduleItemState.eveType = sceneItemState!!.eveType
                            scheduleItemState.eveD0 = sceneItemState.eveD0
                            scheduleItemState.eveD1 = sceneItemState.eveD1
                            scheduleItemState.eveD2 = sceneItemState.eveD2
                            scheduleItemState.eveD3 = sceneItemState.eveD3
                            scheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                            scheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                            scheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                            scheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                            scheduleItemState.curtainAction = sceneItemState.curtainAction
                            scheduleItemState.fanSwitch = sceneItemState.fanSwitch
                            scheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                            scheduleItemState.fanLightPower = sceneItemState.fanLightPower
                            scheduleItemState.power = sceneItemState.power
                            scheduleItemState.mode = sceneItemState.mode
                            scheduleItemState.speed = sceneItemState.speed
                            scheduleItemState.targetTemperature = sceneItemState.targetTemperature
                            scheduleItemState.currentTemperature = sceneItemState.currentTemperature

                            var isScene = false
                            var addScheduleItemState = ScheduleItemState()
                            for (hasScheduleItemState in scene.getScheduleItems()) {
                                if (hasScheduleItemState.sid == mScheduleId) {
                                    isScene = true
                                    addScheduleItemState = hasScheduleItemState
                                }
                            }

                            if (isScene) {
                                addScheduleItemState.eveType = sceneItemState.eveType
                                addScheduleItemState.eveD0 = sceneItemState.eveD0
                                addScheduleItemState.eveD1 = sceneItemState.eveD1
                                addScheduleItemState.eveD2 = sceneItemState.eveD2
                                addScheduleItemState.eveD3 = sceneItemState.eveD3
                                addScheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                                addScheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                                addScheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                                addScheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                                addScheduleItemState.curtainAction = sceneItemState.curtainAction
                                addScheduleItemState.fanSwitch = sceneItemState.fanSwitch
                                addScheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                                addScheduleItemState.fanLightPower = sceneItemState.fanLightPower
                                addScheduleItemState.power = sceneItemState.power
                                addScheduleItemState.mode = sceneItemState.mode
                                addScheduleItemState.speed = sceneItemState.speed
                                addScheduleItemState.targetTemperature = sceneItemState.targetTemperature
                                addScheduleItemState.currentTemperature = sceneItemState.currentTemperature
                            } else {
                                scene.getScheduleItems().add(scheduleItemState)
                            }


                            for (device in DeviceRepository.getInstance().getAllSynchronized()) {
                                val isContainGroup = LUtils.isContainCloudGroup(device, group)
                                if (device.getGroupIds().contains(group.gid) || isContainGroup) {
                                    device.eveType = scheduleItemState.eveType
                                    device.eveD0 = scheduleItemState.eveD0
                                    device.eveD1 = scheduleItemState.eveD1
                                    device.eveD2 = scheduleItemState.eveD2
                                    device.eveD3 = scheduleItemState.eveD3
                                    device.tmpLeftPowerOnOff = scheduleItemState.powerpointLeftPowerOnOff
                                    device.tmpRightPowerOnOff = scheduleItemState.powerpointRightPowerOnOff
                                    device.tmpIsLeftPowerSelect = scheduleItemState.isLeftPowerSelect
                                    device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                                    device.tmpIsOldLeftPowerSelect = false
                                    device.tmpIsOldRightPowerSelect = false
                                    device.tmpCurtainAction = scheduleItemState.curtainAction
                                    device.tmpfanSwitch = scheduleItemState.fanSwitch
                                    device.tmpfanSpeedVlaue = scheduleItemState.fanSpeedVlaue
                                    device.tmpfanLightPower = scheduleItemState.fanLightPower
                                    device.tmpPower = scheduleItemState.power
                                    device.tmpMode = scheduleItemState.mode
                                    device.tmpSpeed = scheduleItemState.speed
                                    device.tmpTargetTemperature = scheduleItemState.targetTemperature
                                    device.tmpCurrentTemperature = scheduleItemState.currentTemperature
                                    device.panelModeData = scheduleItemState.panelModeData
                                    deviceAdd.add(device)
                                    deviceTYAdd.add(device)
                                }
                            }

                        }
                    }

                    for (device in DeviceRepository.getInstance().getAllSynchronized()) { //device 里存在这个scene,意味着是选中状态
                        if (device.getSceneId().contains(scene.sid)) { //那么需要判断scheduleItme是否包含
                            var sceneItemState: SceneItemState? = SceneItemState()
                            for (itemState in device.getSceneItemStates()) {
                                if (itemState.sid == scene.sid) {
                                    sceneItemState = itemState
                                }
                            }
                            val scheduleItemState = ScheduleItemState()
                            scheduleItemState.sid = mScheduleId
                            scheduleItemState.eveType = sceneItemState!!.eveType
                            scheduleItemState.eveD0 = sceneItemState.eveD0
                            scheduleItemState.eveD1 = sceneItemState.eveD1
                            scheduleItemState.eveD2 = sceneItemState.eveD2
                            scheduleItemState.eveD3 = sceneItemState.eveD3
                            scheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                            scheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                            scheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                            scheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                            scheduleItemState.curtainAction = sceneItemState.curtainAction
                            scheduleItemState.fanSwitch = sceneItemState.fanSwitch
                            scheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                            scheduleItemState.fanLightPower = sceneItemState.fanLightPower
                            scheduleItemState.power = sceneItemState.power
                            scheduleItemState.mode = sceneItemState.mode
                            scheduleItemState.speed = sceneItemState.speed
                            scheduleItemState.targetTemperature = sceneItemState.targetTemperature
                            scheduleItemState.currentTemperature = sceneItemState.currentTemperature

                            var isScene = false
                            var addScheduleItemState = ScheduleItemState()
                            for (hasScheduleItemState in scene.getScheduleItems()) {
                                if (hasScheduleItemState.sid == mScheduleId) { //如果已经添加过 我需要更新
                                    isScene = true
                                    addScheduleItemState = hasScheduleItemState
                                }
                            }

                            if (isScene) {
                                addScheduleItemState.eveType = sceneItemState.eveType
                                addScheduleItemState.eveD0 = sceneItemState.eveD0
                                addScheduleItemState.eveD1 = sceneItemState.eveD1
                                addScheduleItemState.eveD2 = sceneItemState.eveD2
                                addScheduleItemState.eveD3 = sceneItemState.eveD3
                                addScheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                                addScheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                                addScheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                                addScheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                                addScheduleItemState.curtainAction = sceneItemState.curtainAction
                                addScheduleItemState.fanSwitch = sceneItemState.fanSwitch
                                addScheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                                addScheduleItemState.fanLightPower = sceneItemState.fanLightPower
                                addScheduleItemState.power = sceneItemState.power
                                addScheduleItemState.mode = sceneItemState.mode
                                addScheduleItemState.speed = sceneItemState.speed
                                addScheduleItemState.targetTemperature = sceneItemState.targetTemperature
                                addScheduleItemState.currentTemperature = sceneItemState.currentTemperature
                            } else {
                                scene.getScheduleItems().add(scheduleItemState)
                            }

                            device.eveType = scheduleItemState.eveType
                            device.eveD0 = scheduleItemState.eveD0
                            device.eveD1 = scheduleItemState.eveD1
                            device.eveD2 = scheduleItemState.eveD2
                            device.eveD3 = scheduleItemState.eveD3
                            device.tmpLeftPowerOnOff = scheduleItemState.powerpointLeftPowerOnOff
                            device.tmpRightPowerOnOff = scheduleItemState.powerpointRightPowerOnOff
                            device.tmpIsLeftPowerSelect = scheduleItemState.isLeftPowerSelect
                            device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                            device.tmpIsOldLeftPowerSelect = false
                            device.tmpIsOldRightPowerSelect = false
                            device.tmpCurtainAction = scheduleItemState.curtainAction
                            device.tmpfanSwitch = scheduleItemState.fanSwitch
                            device.tmpfanSpeedVlaue = scheduleItemState.fanSpeedVlaue
                            device.tmpfanLightPower = scheduleItemState.fanLightPower
                            device.tmpPower = scheduleItemState.power
                            device.tmpMode = scheduleItemState.mode
                            device.tmpSpeed = scheduleItemState.speed
                            device.tmpTargetTemperature = scheduleItemState.targetTemperature
                            device.tmpCurrentTemperature = scheduleItemState.currentTemperature
                            device.panelModeData = scheduleItemState.panelModeData
                            deviceAdd.add(device)
                            deviceTYAdd.add(device)
                        }
                    }
                }
                if (containSceneSchedule && !isInScene) { //原本定时有这个scene 有这个scene item 但是别没选中 意味着这个scene被取消了
                    if (scene.getScheduleId().contains(mScheduleId)) {
                        scene.getScheduleId().remove(mScheduleId)
                    }


                    scenesNeedToSave.add(scene)

                    // The removed schedule item supplies the channel selection for the devices'
                    // delete commands, so an item for this id must exist when the device loops
                    // below dereference it.
                    var scheduleItemState: ScheduleItemState? = null
                    val iter = scene.getScheduleItems().iterator()
                    while (iter.hasNext()) {
                        val item = iter.next()
                        if (item.sid == mScheduleId) {
                            iter.remove()
                            scheduleItemState = item
                        }
                    }
                    scenesNeedToSave.add(scene)

                    // Devices reached through a group that holds the scene, and devices holding it
                    // directly, each join deviceDelete once per path.
                    for (group in GroupRepository.getInstance().getAllSynchronized()) {
                        if (group.getSceneId().contains(scene.sid)) {
                            for (device in DeviceRepository.getInstance().getAllSynchronized()) {

                                val isContainGroup = LUtils.isContainCloudGroup(device, group)

                                if (device.getGroupIds().contains(group.gid) || isContainGroup) {
                                    device.tmpIsLeftPowerSelect = scheduleItemState!!.isLeftPowerSelect
                                    device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                                    deviceDelete.add(device)
                                }
                            }
                        }
                    }
                    for (device in DeviceRepository.getInstance().getAllSynchronized()) { //device 里存在这个scene,意味着是选中状态
                        if (device.getSceneId().contains(scene.sid)) {  //如果这个device有这个scene
                            device.tmpIsLeftPowerSelect = scheduleItemState!!.isLeftPowerSelect
                            device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                            deviceDelete.add(device)
                        }
                    }

                }
            }
        }
        // Hands the stored groups to collectGroupsForSchedule.
        return GroupRepository.getInstance().getAll()
    }

    /**
     * 保存选中定时到场景
     */
    private fun collectGroupsForSchedule(groups: List<GroupEntity>): ObservableSource<List<DeviceEntity>> {

        //save schedule to group or device

        val scheduleTotalBean = this.scheduleTotalBean
        if (scheduleTotalBean != null) {
            //选择清单定时id
            val currentScheduleId = scheduleTotalBean.scheduleId

            // Each group falls into one of three cases by hadSchedule (group already holds the schedule
            // id) and isSelected (group is in the selection). A group with neither is left untouched.
            for (groupEntity in groups) {
                //判断场景下群组是否包含此定时  group-schedule
                val hadSchedule = groupEntity.scheduleId.contains(currentScheduleId)

                var targetGroup = groupEntity
                var isSelected = false

                // When the group is in the selection, targetGroup becomes the selection's copy, so the
                // add branches edit that copy, not groupEntity. If several copies share the gid,
                // the last one wins.
                scheduleTotalBean.deviceGroupScene.groupEntities.forEach { g ->
                    if (g.gid == groupEntity.gid) {
                        targetGroup = g
                        isSelected = true
                    }
                }

                //判断当前场景下群组是否包含此定时
                var state = ScheduleItemState()
                // state is searched in every selected group, not only targetGroup, so all groups
                // share one item. The last match wins, and a default item is used when none
                // matches.
                scheduleTotalBean.deviceGroupScene.groupEntities.forEach {
                    it.scheduleItems.forEach { g1 ->
                        if (g1.sid == currentScheduleId) {
                            state = g1
                        }
                    }
                }
                // Either powerpoint flag being on forces power to 1 in that shared item. For
                // example, left on with power 0 becomes power 1 for every group.
                if (state.powerpointLeftPowerOnOff || state.powerpointRightPowerOnOff) {
                    state.power = 1
                }

                // dv holds targetGroup's member devices and is used only to pick the PopType.
                val dv = ArrayList<DeviceEntity>()
                DeviceRepository.getInstance().allSynchronized.forEach {
                    val containCloudGroup = LUtils.isContainCloudGroup(it, targetGroup)
                    if ((it.groupIds.contains(targetGroup.gid) || containCloudGroup)
                    ) {
                        dv.add(it)
                    }
                }

                val judgePopTypeByDevice = GroupUtil.judgePopTypeByDevice(dv)

                //群组场景不包含
                if (!hadSchedule && isSelected) {
                    // Newly selected: the group gets the id. If it already has an item for this
                    // id, that item stays and its selection becomes the old flags; otherwise the
                    // shared state is added.
                    if (!targetGroup.scheduleId.contains(currentScheduleId)) {
                        targetGroup.scheduleId.add(currentScheduleId)
                    }

                    var isOldLeftPowerSelect = false
                    var isOldRightPowerSelect = false

                    var exist = false

                    targetGroup.scheduleItems.forEach {
                        if (it.sid == currentScheduleId) {
                            isOldLeftPowerSelect = it.isLeftPowerSelect
                            isOldRightPowerSelect = it.isRightPowerSelect
                            exist = true
                        }
                    }

                    if (!exist) {
                        targetGroup.scheduleItems.add(state)
                    }

                    groupsNeedToSave.add(targetGroup)

                    DeviceRepository.getInstance().allSynchronized.forEach {
                        val containCloudGroup = LUtils.isContainCloudGroup(it, targetGroup)
                        if ((it.groupIds.contains(targetGroup.gid) ||
                                    containCloudGroup)
                        ) {

                            val deviceHardName2Type =
                                NortazoType.deviceHardName2Type(it.hardwareName)

                            // nortazoStateDeviceToByte derives the eve bytes from the power value
                            // and the device's hardware type.
                            val nortazoState = NortazoType.nortazoStateDeviceToByte(
                                state.power,
                                deviceHardName2Type, it
                            )

                            it.eveType = nortazoState.eveType
                            it.eveD0 = nortazoState.eveD0
                            it.eveD1 = nortazoState.eveD1
                            it.eveD2 = nortazoState.eveD2
                            it.eveD3 = nortazoState.eveD3

                            // Curtain action follows power: 1 for power 1, 2 for anything else.
                            it.tmpCurtainAction = if (state.power == 1) 1 else 2

                            // PPT groups use the item's per-channel on/off and selection. Other
                            // types select both channels, with power 1 meaning on.
                            if (PopType.PPT == judgePopTypeByDevice) {
                                it.tmpLeftPowerOnOff = state.powerpointLeftPowerOnOff
                                it.tmpRightPowerOnOff = state.powerpointRightPowerOnOff
                                it.tmpIsLeftPowerSelect = state.isLeftPowerSelect
                                it.tmpIsRightPowerSelect = state.isRightPowerSelect
                            } else {
                                it.tmpLeftPowerOnOff = state.power == 1
                                it.tmpRightPowerOnOff = state.power == 1
                                it.tmpIsLeftPowerSelect = true
                                it.tmpIsRightPowerSelect = true
                            }
                            it.tmpIsOldLeftPowerSelect = isOldLeftPowerSelect
                            it.tmpIsOldRightPowerSelect = isOldRightPowerSelect
                            it.tmpfanLightPower = state.fanLightPower
                            it.tmpfanSwitch = state.fanSwitch
                            it.tmpfanSpeedVlaue = state.fanSpeedVlaue

                            it.tmpPower = state.power
                            it.tmpMode = state.mode
                            it.tmpSpeed = state.speed
                            it.tmpTargetTemperature = state.targetTemperature
                            it.tmpCurrentTemperature = state.currentTemperature

                            it.panelModeData = state.panelModeData

                            if (it.tmpfanSwitch && state.isFanCheckLocalSpeedValue) it.tmpfanSpeedVlaue =
                                it.fanLastSwitch

                            deviceAdd.add(it)
                            deviceTYAdd.add(it)
                        }
                    }
                }

                //场景包含群组
                if (hadSchedule && isSelected) {

                    var isOldLeftPowerSelect = false
                    var isOldRightPowerSelect = false

                    var exist = false

                    targetGroup.scheduleItems.forEach {
                        if (it.sid == currentScheduleId) {
                            isOldLeftPowerSelect = it.isLeftPowerSelect
                            isOldRightPowerSelect = it.isRightPowerSelect
                            exist = true
                        }
                    }

                    if (!exist) {
                        targetGroup.scheduleItems.add(state)
                    }

                    DeviceRepository.getInstance().allSynchronized.forEach {
                        val containCloudGroup = LUtils.isContainCloudGroup(it, targetGroup)
                        if ((it.groupIds.contains(targetGroup.gid) ||
                                    containCloudGroup)
                        ) {

                            val deviceHardName2Type =
                                NortazoType.deviceHardName2Type(it.hardwareName)

                            val nortazoState = NortazoType.nortazoStateDeviceToByte(
                                state.power,
                                deviceHardName2Type, it
                            )

                            it.eveType = nortazoState.eveType

                            // In this branch, powerpoint and fan groups take their fan fields from
                            // the schedule item. Other types take them from the values
                            // nortazoStateDeviceToByte derives for the device.
                            if (PopType.PPT == judgePopTypeByDevice || PopType.FAN == judgePopTypeByDevice) {
                                it.tmpLeftPowerOnOff = state.powerpointLeftPowerOnOff
                                it.tmpRightPowerOnOff = state.powerpointRightPowerOnOff
                                it.tmpIsLeftPowerSelect = state.isLeftPowerSelect
                                it.tmpIsRightPowerSelect = state.isRightPowerSelect
                                it.tmpfanLightPower = state.fanLightPower
                                it.tmpfanSwitch = state.fanSwitch
                                it.tmpfanSpeedVlaue = state.fanSpeedVlaue
                            } else {
                                it.tmpLeftPowerOnOff = state.power == 1
                                it.tmpRightPowerOnOff = state.power == 1
                                it.tmpIsLeftPowerSelect = true
                                it.tmpIsRightPowerSelect = true
                                it.tmpfanLightPower = nortazoState.fanLightPower
                                it.tmpfanSwitch = nortazoState.fanSwitch
                                it.tmpfanSpeedVlaue = nortazoState.fanSpeedVlaue
                            }


                            it.tmpCurtainAction = if (state.power == 1) 1 else 2
                            // Here only eveType comes from nortazoState, while eveD0 to eveD3 come
                            // from the schedule item.
                            it.eveD0 = state.eveD0
                            it.eveD1 = state.eveD1
                            it.eveD2 = state.eveD2
                            it.eveD3 = state.eveD3

                            it.tmpIsOldLeftPowerSelect = isOldLeftPowerSelect
                            it.tmpIsOldRightPowerSelect = isOldRightPowerSelect

                            it.tmpPower = state.power
                            it.tmpMode = state.mode
                            it.tmpSpeed = state.speed
                            it.tmpTargetTemperature = state.targetTemperature
                            it.tmpCurrentTemperature = state.currentTemperature

                            it.panelModeData = state.panelModeData

                            if (it.tmpfanSwitch && state.isFanCheckLocalSpeedValue) it.tmpfanSpeedVlaue =
                                it.fanLastSwitch

                            deviceAdd.add(it)
                            deviceTYAdd.add(it)
                        }
                    }

                    // The group is saved after all its devices have been queued for add commands.
                    groupsNeedToSave.add(targetGroup)
                }

                //场景群组有，但是查询不到，做群组定时删除
                if (hadSchedule && !isSelected) {
                    if (groupEntity.scheduleId.contains(currentScheduleId)) {
                        groupEntity.scheduleId.remove(currentScheduleId)
                    }

                    var res: ScheduleItemState? = null

                    var iterator = groupEntity.scheduleItems.iterator()
                    while (iterator.hasNext()) {
                        val scheduleItem = iterator.next()
                        if (scheduleItem.sid == currentScheduleId) {
                            res = scheduleItem
                            iterator.remove()
                        }
                    }

                    groupsNeedToSave.add(groupEntity)

                    DeviceRepository.getInstance().allSynchronized.forEach {
                        val containCloudGroup = LUtils.isContainCloudGroup(it, groupEntity)
                        if ((it.groupIds.contains(groupEntity.gid) ||
                                    containCloudGroup)
                        ) {
                            // The removed item supplies the selection for the delete command, so
                            // the group must hold an item for this id here.
                            it.tmpIsLeftPowerSelect = res!!.isLeftPowerSelect
                            it.tmpIsRightPowerSelect = res!!.isRightPowerSelect

                            deviceDelete.add(it)
                        }
                    }

                    groupsNeedToSave.add(groupEntity)
                }
            }
        }
        // Hands all stored devices to collectDevicesForSchedule.
        return DeviceRepository.getInstance().allObservable
    }

    /**
     * 保存选中定时到场景
     */
    private fun collectDevicesForSchedule(devices: List<DeviceEntity>) {
        //关联了任务就去查找定时
        val scheduleTotalBean = this.scheduleTotalBean
        if (scheduleTotalBean != null) {
            //选择清单定时id
            val currentScheduleId = scheduleTotalBean.scheduleId

            // The same three cases per device as for groups. The selection's copy with the same
            // did replaces the stored device.
            for (deviceEntity in devices) {
                //判断设备下是否包含此定时  device
                val hadSchedule = deviceEntity.scheduleId.contains(currentScheduleId)

                //判断场景下设备是否包含此定时
                var targetDevice = deviceEntity
                var isSelected = false

                scheduleTotalBean.deviceGroupScene.deviceEntities.forEach { d ->
                    if (d.did == deviceEntity.did) {
                        targetDevice = d
                        isSelected = true
                    }
                }


                //判断当前场景下设备是否包含此定时
                var state = ScheduleItemState()
                var isOldLeftPowerSelect = false
                var isOldRightPowerSelect = false
                // state is the selected copy's own item for this schedule id. The old flags come
                // from that same item, so the old and new selection always match.
                scheduleTotalBean.deviceGroupScene.deviceEntities.forEach { d ->
                    d.scheduleItems.forEach { g1 ->
                        if (targetDevice.did == d.did) {
                            if (g1.sid == currentScheduleId) {
                                isOldLeftPowerSelect = g1.isLeftPowerSelect
                                isOldRightPowerSelect = g1.isRightPowerSelect
                                state = g1
                            }
                        }
                    }
                }
                // These fields are written for every device before the branches, including ones in
                // no case. For those, targetDevice is deviceEntity and state is the default item.
                targetDevice.eveType = state.eveType
                targetDevice.eveD0 = state.eveD0
                targetDevice.eveD1 = state.eveD1
                targetDevice.eveD2 = state.eveD2
                targetDevice.eveD3 = state.eveD3

                targetDevice.tmpLeftPowerOnOff = state.powerpointLeftPowerOnOff
                targetDevice.tmpRightPowerOnOff = state.powerpointRightPowerOnOff
                targetDevice.tmpIsLeftPowerSelect = state.isLeftPowerSelect
                targetDevice.tmpIsRightPowerSelect = state.isRightPowerSelect
                targetDevice.tmpIsOldLeftPowerSelect = isOldLeftPowerSelect
                targetDevice.tmpIsOldRightPowerSelect = isOldRightPowerSelect
                targetDevice.tmpCurtainAction = state.curtainAction
                targetDevice.tmpfanLightPower = state.fanLightPower
                targetDevice.tmpfanSwitch = state.fanSwitch
                targetDevice.tmpfanSpeedVlaue = state.fanSpeedVlaue


                targetDevice.tmpPower = state.power
                targetDevice.tmpMode = state.mode
                targetDevice.tmpSpeed = state.speed
                targetDevice.tmpTargetTemperature = state.targetTemperature
                targetDevice.tmpCurrentTemperature = state.currentTemperature

                targetDevice.panelModeData = state.panelModeData

                //选择任务定时不包含
                if (!hadSchedule && isSelected) {
                    // Newly selected: the id is added, and the device's item for this id is
                    // updated in place from state, or state is appended when no such item exists.
                    if (!targetDevice.scheduleId.contains(currentScheduleId)) {
                        targetDevice.scheduleId.add(currentScheduleId)
                    }

                    var res = ScheduleItemState()
                    var r = false
                    targetDevice.scheduleItems.forEach {
                        if (it.sid == currentScheduleId) {
                            res = it
                            r = true
                        }
                    }

                    if (r) {
                        res.eveType = state.eveType
                        res.eveD0 = state.eveD0
                        res.eveD1 = state.eveD1
                        res.eveD2 = state.eveD2
                        res.eveD3 = state.eveD3

                        res.powerpointLeftPowerOnOff = state.powerpointLeftPowerOnOff
                        res.powerpointRightPowerOnOff = state.powerpointRightPowerOnOff
                        res.isLeftPowerSelect = state.isLeftPowerSelect
                        res.isRightPowerSelect = state.isRightPowerSelect
                        res.curtainAction = state.curtainAction

                        res.fanLightPower = state.fanLightPower
                        res.fanSpeedVlaue = state.fanSpeedVlaue
                        res.fanSwitch = state.fanSwitch

                        res.power = state.power
                        res.mode = state.mode
                        res.speed = state.speed
                        res.targetTemperature = state.targetTemperature
                        res.currentTemperature = state.currentTemperature
                        res.panelModeData = state.panelModeData

                    } else {
                        targetDevice.scheduleItems.add(state)
                    }

                    devicesNeedToSave.add(targetDevice)
                    deviceAdd.add(targetDevice)
                    deviceTYAdd.add(targetDevice)
                }


                //场景包含设备
                if (hadSchedule && isSelected) {
                    //检查设备下存储的定时item中是否包含此定时
                    var res = ScheduleItemState()
                    // Still selected: the same item update as for a new selection, without
                    // touching scheduleId.
                    var r = false
                    targetDevice.scheduleItems.forEach {
                        if (it.sid == currentScheduleId) {
                            res = it
                            r = true
                        }
                    }

                    if (r) {
                        res.eveType = state.eveType
                        res.eveD0 = state.eveD0
                        res.eveD1 = state.eveD1
                        res.eveD2 = state.eveD2
                        res.eveD3 = state.eveD3

                        res.powerpointLeftPowerOnOff = state.powerpointLeftPowerOnOff
                        res.powerpointRightPowerOnOff = state.powerpointRightPowerOnOff
                        res.isLeftPowerSelect = state.isLeftPowerSelect
                        res.isRightPowerSelect = state.isRightPowerSelect
                        res.curtainAction = state.curtainAction

                        res.fanLightPower = state.fanLightPower
                        res.fanSpeedVlaue = state.fanSpeedVlaue
                        res.fanSwitch = state.fanSwitch

                        res.power = state.power
                        res.mode = state.mode
                        res.speed = state.speed
                        res.targetTemperature = state.targetTemperature
                        res.currentTemperature = state.currentTemperature
                        res.panelModeData = state.panelModeData
                    } else {
                        targetDevice.scheduleItems.add(state)
                    }

                    targetDevice.tmpIsOldLeftPowerSelect = isOldLeftPowerSelect
                    targetDevice.tmpIsOldRightPowerSelect = isOldRightPowerSelect


                    devicesNeedToSave.add(targetDevice)
                    deviceAdd.add(targetDevice)
                    deviceTYAdd.add(targetDevice)
                }


                //设备包含此定时 但是场景中没有此设备，做设备定时删除
                if (hadSchedule && !isSelected) {
                    // Since isSelected is false, targetDevice still refers to deviceEntity, so the removal and
                    // the flags below land on the passed device.
                    if (deviceEntity.scheduleId.contains(currentScheduleId)) {
                        deviceEntity.scheduleId.remove(currentScheduleId)
                    }

                    var res: ScheduleItemState? = null

                    var iterator = deviceEntity.scheduleItems.iterator()

                    while (iterator.hasNext()) {
                        val scheduleItem = iterator.next()
                        if (scheduleItem.sid == currentScheduleId) {
                            res = scheduleItem
                            iterator.remove()
                        }
                    }

                    // The device must hold an item for this id, because its channel selection goes
                    // into the delete command.
                    targetDevice.tmpIsLeftPowerSelect = res!!.isLeftPowerSelect
                    targetDevice.tmpIsRightPowerSelect = res!!.isRightPowerSelect

                    devicesNeedToSave.add(targetDevice)
                    deviceDelete.add(targetDevice)
                }
            }
        }
    }

    /**
     * 保存选中定时到场景
     */
    private fun finishSaveLocation(
        tuyaSave: Boolean,
        operateDevices: Boolean,
        list: List<DeviceEntity>
    ) {

        // device2cmds runs first on every path, so scheduleTaskList is ready for saveTuya and
        // scheduleCmdCollectionBeans is ready for the send loop. When operateDevices is set but no
        // commands were built, deviceOperateComplete runs at once; with no flags it closes through
        // deleteORAddFailedDevice.
        device2cmds()

        //需要将数据存储到涂鸭平台
        if (tuyaSave) {
            saveTuya()
        } else {

            //是否需要删除/添加设备组？
            if (!operateDevices) {
                comleteTYSave()
            } else {
                if (!addOrDeleteDevice()) {
                    deviceOperateComplete()
                }
            }
        }
    }

    // Builds the mesh commands and scene tasks for the removed and the added schedule devices.
    private fun device2cmds(){
        // Both outputs are rebuilt from scratch. Deletes are queued before adds, so a device that
        // is both deleted and re-added sends its delete first.
        scheduleTaskList.clear()
        scheduleCmdCollectionBeans.clear()
        scheduleTotalBean?.let { scheduleTotal ->
            val sid_l = scheduleTotal.scheduleId and 0x00FF
            // sid_l and sid_h split the schedule id: 0x0203 gives 0x03 and 0x02.
            val sid_h = (scheduleTotal.scheduleId shr 8) and 0x00FF
            deviceDelete.forEach { deviceEntity ->
                val cmd = ScheduleCmdCollectionBean().apply {
                    this.deviceEntity = deviceEntity
                    deviceId = deviceEntity.hardwareId
                }
                scheduleCmdCollectionBeans.add(cmd)
                // PPT deletes use the six-byte form with a channel byte. Every other product uses
                // the four-byte form that carries only the id.
                cmd.request = when(ProductType.getByName(deviceEntity.hardwareName)){
                    ProductType.PPT ->{
                        val onOroff: Int
                        // Channel byte of the PPT delete: 0x03 when tmpIsLeftPowerSelect and
                        // tmpIsRightPowerSelect are both set, 0x02 for the left flag alone, 0x01 for
                        // the right flag alone, and 0x03 again when neither is set.
                        if(deviceEntity.tmpIsLeftPowerSelect && deviceEntity.tmpIsRightPowerSelect) onOroff = 0x03
                        else if(deviceEntity.tmpIsLeftPowerSelect && !deviceEntity.tmpIsRightPowerSelect) onOroff = 0x02
                        else if(!deviceEntity.tmpIsLeftPowerSelect && deviceEntity.tmpIsRightPowerSelect) onOroff = 0x01
                        else onOroff = 0x03
    
                        byteArrayOf(0x50,0x04,0x07,onOroff.toByte(),sid_l.toByte(),sid_h.toByte())
                    }
                    else ->{
                        byteArrayOf(0x85.toByte(),0x02,sid_l.toByte(),sid_h.toByte())
                    }
                }
            }
            deviceAdd.forEach { deviceEntity ->
                val e_year = (scheduleTotal.startYmd!!.year-2000).toByte()
                // Start and end dates go out as single bytes, with the year reduced by 2000.
                val e_month = scheduleTotal.startYmd!!.month.toByte()
                val e_date = scheduleTotal.startYmd!!.day.toByte()
                // The hour byte maps (h, amOrPm) this way: (11, 0) gives 0, (h, 0) gives h + 1,
                // (11, 1) gives 12, and (h, 1) gives h + 13. For example, (7, 1) gives 20. The end
                // hour below uses the same rule.
                val e_time_hour:Byte = if(scheduleTotal.startHm?.amOrPm == 0 && scheduleTotal.startHm?.h == 11) 0
                else if(scheduleTotal.startHm?.amOrPm == 0 && scheduleTotal.startHm?.h != 11)(scheduleTotal.startHm!!.h + 1).toByte()
                else if(scheduleTotal.startHm?.amOrPm == 1 && scheduleTotal.startHm?.h == 11) 12.toByte()
                else (scheduleTotal.startHm!!.h + 12 + 1).toByte()
                
                val e_time_minute = scheduleTotal.startHm!!.m.toByte()
                // The repeat byte is sent unchanged as the weekday byte.
                val e_weekdays = scheduleTotal.repeat
                
                // The eve values come from what the collect steps wrote into the device. eveType
                // and eveD0 are var because the dry contact and curtain branches replace them.
                var eveType = deviceEntity.eveType
                var eveD0 = deviceEntity.eveD0
                val eveD1 = deviceEntity.eveD1
                val eveD2 = deviceEntity.eveD2
                val eveD3 = deviceEntity.eveD3
    
                val s_year = (scheduleTotal.stopYmd!!.year-2000).toByte()
                val s_month = scheduleTotal.stopYmd!!.month.toByte()
                val s_date = scheduleTotal.stopYmd!!.day.toByte()
                val s_time_hour:Byte = if(scheduleTotal.stopHm?.amOrPm == 0 && scheduleTotal.stopHm?.h == 11) 0
                else if(scheduleTotal.stopHm?.amOrPm == 0 && scheduleTotal.stopHm?.h != 11)(scheduleTotal.stopHm!!.h + 1).toByte()
                else if(scheduleTotal.stopHm?.amOrPm == 1 && scheduleTotal.stopHm?.h == 11) 12.toByte()
                else (scheduleTotal.stopHm!!.h + 12 + 1).toByte()
                val s_time_minute = scheduleTotal.stopHm!!.m.toByte()
                // Cloud dps shared by most branches: key 100 is the task value from initData and
                // key 101 is the product key for the hardware name. Each branch then adds 104, 105
                // or 107.
                val data = LinkedHashMap<String, Any>()
                data["100"] = dp100vls
                data["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
                when(ProductType.getByName(deviceEntity.hardwareName)){
                    ProductType.PPT ->{
    
                        // PPT with only one channel selected: a delete for that channel is queued
                        // first and marked position 1 of 1, then the add follows. Left uses
                        // channel 0x02 and right uses 0x01, with 0x10 for on and 0x11 for off. In
                        // every other case, including no channel selected, two adds go out: left
                        // marked 1 of 2, then right.
                        if(!deviceEntity.tmpIsRightPowerSelect && deviceEntity.tmpIsLeftPowerSelect){
                            //只有左灯有效
                            byteArrayOf(0x50,0x04,0x07,0x02,sid_l.toByte(),sid_h.toByte()).let { cmd ->
                                Log.e("schedule delete PPT cmd", "${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                    currentPosition = 1
                                    totalPosition = 1
                                }.let { scheduleCmdCollectionBeans.add(it) }
                            }
        
                            byteArrayOf(80, 24, 0x01, 0x02, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,
                                if(deviceEntity.tmpLeftPowerOnOff) 0x10.toByte() else 0x11.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule add PPT cmd","${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
                            
                        }else if(!deviceEntity.tmpIsLeftPowerSelect && deviceEntity.tmpIsRightPowerSelect){
                            //只有右灯有效
                            byteArrayOf(0x50,0x04,0x07,0x01,sid_l.toByte(),sid_h.toByte()).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                    currentPosition = 1
                                    totalPosition = 1
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule delete PPT cmd", "${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
    
                            byteArrayOf(80, 24, 0x01, 0x01, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,
                                if(deviceEntity.tmpRightPowerOnOff) 0x10.toByte() else 0x11.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule add PPT cmd","${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
                        }else{
                            //左右灯都有效
                            byteArrayOf(80, 24, 0x01, 0x02, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,
                                if(deviceEntity.tmpLeftPowerOnOff) 0x10.toByte() else 0x11.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                    currentPosition = 1
                                    totalPosition = 2
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule add PPT cmd","${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
                            byteArrayOf(80, 24, 0x01, 0x01, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,
                                if(deviceEntity.tmpRightPowerOnOff) 0x10.toByte() else 0x11.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule add PPT cmd","${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
                        }
                        // Key 107 holds two bytes, right then left. A selected channel gives 1 for
                        // on or 0 for off, an unselected one gives 0x02, and with neither selected
                        // both bytes are 0. Both selected with right on and left off gives 0x01,
                        // 0x00.
                        val dp_107 = if(deviceEntity.tmpIsRightPowerSelect && deviceEntity.tmpIsLeftPowerSelect){
                            (if(deviceEntity.tmpRightPowerOnOff) 0x01 else 0x00).toByte() to (if(deviceEntity.tmpLeftPowerOnOff) 0x01 else 0x00).toByte()
                        }else if(deviceEntity.tmpIsRightPowerSelect){
                            (if(deviceEntity.tmpRightPowerOnOff) 0x01 else 0x00).toByte() to 0x02.toByte()
                        }else if(deviceEntity.tmpIsLeftPowerSelect){
                            0x02.toByte() to (if(deviceEntity.tmpLeftPowerOnOff) 0x01 else 0x00).toByte()
                        }else{
                            0x00.toByte() to 0x00.toByte()
                        }.let {
                            BinaryUtils.bytesToHexString(byteArrayOf(it.first,it.second))
                        }
                        data["107"] = dp_107


                        // A cloud task is added only when the device is known by node id. The mesh
                        // commands are queued either way.
                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                        }

                    }
                    // TDS and TSS panels send one add per enabled channel, with channel bytes
                    // 0x01, 0x02 and 0x04, each marked position 1 of the enabled count. Two or
                    // three enabled channels give a count of 2 or 3; one or none give 1.
                    ProductType.TDS_1,ProductType.TDS_2,ProductType.TDS_3,ProductType.TSS_1,ProductType.TSS_2,ProductType.TSS_3 ->{
                        deviceEntity.panelModeData.let { panelModeData ->
                            var position: Int = if(panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel){
                                3
                            }else if((panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) ||
                                (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) ||
                                (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel)){
                                2
                            }else{
                                1
                            }
                            if(panelModeData.firstChannelEnabel){
                                val onOroff: Int
                                // TSS types use 0x10 for on and TDS types use 0x12; both use 0x11
                                // for off. The channel's level follows in the next byte.
                                if(ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)){
                                    onOroff = if(panelModeData.powerStateFirst == 1) 0x10 else 0x11
                                }else{
                                    onOroff = if(panelModeData.powerStateFirst == 1) 0x12 else 0x11
                                }
                                val byteArrayOfPanel = byteArrayOf(80, 24, 0x01, 0x01, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,onOroff.toByte(),panelModeData.levelFirst.toByte(),0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = byteArrayOfPanel
                                    currentPosition = 1
                                    totalPosition = position

                                }.let { scheduleCmdCollectionBeans.add(it) }
                            }
                            if(panelModeData.secondChannelEnabel){
                                val onOroff: Int
                                if(ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)){
                                    onOroff = if(panelModeData.powerStateSecond == 1) 0x10 else 0x11
                                }else{
                                    onOroff = if(panelModeData.powerStateSecond == 1) 0x12 else 0x11
                                }
                                val byteArrayOfPanel = byteArrayOf(80, 24, 0x01, 0x02, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,onOroff.toByte(),panelModeData.levelSecond.toByte(),0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = byteArrayOfPanel
                                    currentPosition = 1
                                    totalPosition = position
                                }.let { scheduleCmdCollectionBeans.add(it) }
                            }
                            if(panelModeData.thirdChannelEnabel){
                                val onOroff: Int
                                if(ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)){
                                    onOroff = if(panelModeData.powerStateThird == 1) 0x10 else 0x11
                                }else{
                                    onOroff = if(panelModeData.powerStateThird == 1) 0x12 else 0x11
                                }
                                val byteArrayOfPanel = byteArrayOf(80, 24, 0x01, 0x04, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,onOroff.toByte(),panelModeData.levelThird.toByte(),0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = byteArrayOfPanel
                                    currentPosition = 1
                                    totalPosition = position
                                }.let { scheduleCmdCollectionBeans.add(it) }
                            }
    
                            // Key 107 holds eight bytes: on/off and level pairs for channels one
                            // to three, then a 0xFF, 0x00 pair. A disabled channel becomes 0xFF,
                            // 0x00. Channels one and three enabled, one on at level 50 and three
                            // off at level 20, give 01 32 FF 00 00 14 FF 00. With one or no
                            // channel enabled the array stays empty.
                            var byteArray:ByteArray = byteArrayOf()
                            val onOff_1 = if(panelModeData.powerStateFirst == 1) 0x01.toByte() else 0x00.toByte()
                            val onOff_2 = if(panelModeData.powerStateSecond == 1) 0x01.toByte() else 0x00.toByte()
                            val onOff_3 = if(panelModeData.powerStateThird == 1) 0x01.toByte() else 0x00.toByte()
                            val level_1 = panelModeData.levelFirst.toByte()
                            val level_2 = panelModeData.levelSecond.toByte()
                            val level_3 = panelModeData.levelThird.toByte()
                            if(panelModeData.firstChannelEnabel  && panelModeData.secondChannelEnabel  && panelModeData.thirdChannelEnabel){
                                byteArray = byteArrayOf(onOff_1,level_1,onOff_2,level_2,onOff_3,level_3,0xFF.toByte(),0x00)
                            }else if(panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel  && !panelModeData.thirdChannelEnabel){
                                byteArray = byteArrayOf(onOff_1,level_1,onOff_2,level_2,0xFF.toByte(),0x00,0xFF.toByte(),0x00)
                            }else if(panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel  && panelModeData.thirdChannelEnabel){
                                byteArray = byteArrayOf(onOff_1,level_1,0xFF.toByte(),0x00,onOff_3,level_3,0xFF.toByte(),0x00)
                            }else if(!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel  && panelModeData.thirdChannelEnabel){
                                byteArray = byteArrayOf(0xFF.toByte(),0x00,onOff_2,level_2,onOff_3,level_3,0xFF.toByte(),0x00)
                            }
                            val dp107 = BinaryUtils.bytesToHexString(byteArray)
                            data["107"] = dp107

                            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                            }
                        }
                    }
                    // The vertical socket sends one add on channel 0x01, driven by
                    // tmpRightPowerOnOff. Key 107 holds that state followed by 0x02.
                    ProductType.VERTICAL_SOCKET ->{
                        val onOff = if(deviceEntity.tmpRightPowerOnOff) 0x10 else 0x11
                        val byteArrayOfVertical = byteArrayOf(80, 24, 0x01, 0x01, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,onOff.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                        deviceEntity.let { deviceEntity ->
                            ScheduleCmdCollectionBean().apply {
                                this.deviceEntity = deviceEntity
                                deviceId = deviceEntity.hardwareId
                                request = byteArrayOfVertical
                                scheduleCmdCollectionBeans.add(this)
                            }
                            Log.e("schedule add VSOCKET", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfVertical)}")
                        }

                        val dp107 = BinaryUtils.bytesToHexString(byteArrayOf((if(deviceEntity.tmpRightPowerOnOff) 0x01.toByte() else 0x00.toByte()),0x02.toByte()))
                        data["107"] = dp107
                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                        }
                    }
                    // The on/off byte and eveD0 come from tmpCurtainAction. Action 1 gives 0x10
                    // with the device's eveD0. Actions 3, 5 and 4 give 0x12 with eveD0 rounded to
                    // 64, 191 (0xBF) and 128 (0x80). Any other value gives 0x11 with the device's
                    // eveD0. Key 105 is 02 for actions 1, 3, 4 and 5, and 01 otherwise.
                    ProductType.CURTAIN ->{
                        when{
                            deviceEntity.tmpCurtainAction == 1 ->{
                                var onOff = 0x10
                                data["105"] = "02"
        
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                            deviceEntity.tmpCurtainAction == 3 ->{
                                var onOff = 0x12
                                eveD0 = Math.round((63.75f)).toByte()
                                data["105"] = "02"
        
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                            deviceEntity.tmpCurtainAction == 5 ->{
                                var onOff = 0x12
                                eveD0 = Math.round((191.25f)).toByte()
                                data["105"] = "02"
        
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                            deviceEntity.tmpCurtainAction == 4 ->{
                                var onOff = 0x12
                                eveD0 = Math.round((127.5f)).toByte()
                                data["105"] = "02"
        
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                            else ->{
                                var onOff = 0x11
                                data["105"] = "01"
        
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
        
        
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                        }
                        
                    }
                    // Fan: type byte 0x20 is followed by the on/off, wind and light bytes. Wind is
                    // 0, 1 or 2 for speeds 1, 2 or 3 while the fan is switched on, and 0
                    // otherwise. On at speed 3 with the light off gives key 104 bytes 01 02 00.
                    ProductType.FAN ->{
    
                        val fan_onOff = if(deviceEntity.tmpfanSwitch){
                            0x01.toByte()
                        }else{
                            0x00.toByte()
                        }
    
                        var windForce = 0x00.toByte()
                        if(deviceEntity.tmpfanSwitch) {
                            if (deviceEntity.tmpfanSpeedVlaue == 1) {
                                windForce = 0x00
                            } else if (deviceEntity.tmpfanSpeedVlaue == 2) {
                                windForce = 0x01
                            } else if (deviceEntity.tmpfanSpeedVlaue == 3) {
                                windForce = 0x02
                            }
                        }
                        
    
                        val fan_light = if(deviceEntity.tmpfanLightPower){
                            0x01.toByte()
                        }else {
                            0x00.toByte()
                        }
                        
                        val byteArrayOfFan = byteArrayOf(0x83.toByte(), 0x16,sid_l.toByte(),sid_h.toByte(), 0x00, e_year,e_month,e_date,e_time_hour,e_time_minute, 0x00,e_weekdays,0x20.toByte(),fan_onOff,windForce,fan_light,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                        deviceEntity.let { deviceEntity ->
                            ScheduleCmdCollectionBean().apply {
                                this.deviceEntity = deviceEntity
                                deviceId = deviceEntity.hardwareId
                                request = byteArrayOfFan
                                scheduleCmdCollectionBeans.add(this)
                            }
                            Log.e("schedule add FAN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfFan)}")
                        }
                        val dp104 = BinaryUtils.bytesToHexString(byteArrayOf(fan_onOff,windForce,fan_light))
                        data["104"] = dp104
                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                        }
                    }
                    // Temperature: mode is the stage with 1 and 2 swapped, times two, plus power,
                    // so stage 2 with power 1 gives 1 * 2 + 1 = 3. The target temperature goes out
                    // as high then low byte, so 280 gives 0x01 and 0x18, followed by the speed.
                    // Key 104 carries the same four bytes.
                    ProductType.TEMPERATURE ->{
                        val power = deviceEntity.tmpPower
                        val stage = deviceEntity.tmpMode
                        val mode = when(stage){
                            1 -> 2
                            2 -> 1
                            else -> stage
                        }*2+power

                        //Target Temp
                        val temp = deviceEntity.tmpTargetTemperature

                        //speed
                        val speed = deviceEntity.tmpSpeed


                        val byteArrayOfTemperature = byteArrayOf(0x83.toByte(), 0x16,sid_l.toByte(),sid_h.toByte(), 0x00, e_year,e_month,e_date,e_time_hour,e_time_minute, 0x00,e_weekdays,0x21,mode.toByte(),(temp shr 0x08).toByte(),(temp and 0xFF).toByte(),speed.toByte(),0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)


                        deviceEntity.let { deviceEntity ->
                            ScheduleCmdCollectionBean().apply {
                                this.deviceEntity = deviceEntity
                                deviceId = deviceEntity.hardwareId
                                request = byteArrayOfTemperature
                                scheduleCmdCollectionBeans.add(this)
                            }
                            Log.e("schedule add TMTE", BinaryUtils.bytesToHexString(byteArrayOfTemperature))
                        }
                        val dp104 = BinaryUtils.bytesToHexString(byteArrayOf(mode.toByte(),(temp shr 0x08).toByte(),(temp and 0xFF).toByte(),(speed.toByte())))
                        data["104"] = dp104
                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                        }
    
                    }
                    else ->{
    
                        // Other products send the device's eve bytes, and a dry contact with a
                        // dryType other than 0 forces eveType 0x10. Their cloud dps come from
                        // ScheduleDps for those eve values instead of from data, with keys 100 and
                        // 101 added afterwards.
                        if(ProductType.DRY_CONTACT == ProductType.getByName(deviceEntity.hardwareName)){
                            if(deviceEntity.dryType != 0){
                                eveType = 0x10
                            }
                        }
                        val dp = byteArrayOf(0x83.toByte(), 0x16,sid_l.toByte(),sid_h.toByte(), 0x00, e_year,e_month,e_date,e_time_hour,e_time_minute, 0x00,e_weekdays,eveType,eveD0,eveD1,eveD2,eveD3,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                        deviceEntity.let { deviceEntity ->
                            ScheduleCmdCollectionBean().apply {
                                this.deviceEntity = deviceEntity
                                deviceId = deviceEntity.hardwareId
                                request = dp
                                scheduleCmdCollectionBeans.add(this)
                            }
                            Log.e("schedule add ${ProductType.getByName(deviceEntity.hardwareName)}", "${deviceEntity.name},${BinaryUtils.bytesToHexString(dp)}")
                        }
                        val scheduleDps = ScheduleDps()
                        val scheduleItemState = ScheduleItemState()
                        scheduleItemState.apply {
                            this.eveType = eveType
                            this.eveD0 = eveD0
                            this.eveD1 = eveD1
                            this.eveD2 = eveD2
                            this.eveD3 = eveD3
                        }
                        val map = scheduleDps.getDpsByItem(scheduleItemState,deviceEntity)
                        map["100"] = dp100vls
                        map["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)

                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,map)?.let { scheduleTaskList.add(it) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends device2apply unless it is already marked sent. A first send starts the 10 s timeout,
     * decides whether a reply is needed, clears both flags and sends. When buildCmd runs again for
     * a command already marked sent, as on a timeout retry, it does not resend: it cancels the
     * timeout, marks the command failed and moves the loop on.
     */
    fun buildCmd(
    ) {
        Log.e(
            "buildCmd",
            "\ufffd\u8c78\ufffd\ufffd${device2apply!!.deviceEntity.name},MESSAGE_RECEIVE_BLOCK_DATA:${device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA}," +
                    "MESSAGE_DATA_SENT:${device2apply!!.MESSAGE_DATA_SENT}"
        )
        if (!device2apply!!.MESSAGE_DATA_SENT) {///如果没有设置或者没有发送，执行发送数据操作
            Log.e("buildCmd", "\ufffd\u0637\ufffd")
            createAddTimeOut()
            val cmdRequest = device2apply!!.request
            // Commands that start 0x50 0x04 0x07 or 0x85 0x02 (the forms device2cmds builds for
            // deletes) finish as soon as they are sent. All others need both the send and a reply.
            val isAck = when {
                (cmdRequest[0] == 0x50.toByte() && cmdRequest[1] == 0x04.toByte() && cmdRequest[2] == 0x07.toByte()) -> {
                    device2apply!!.isNeedJudgeDataSended = false
                    false
                }

                cmdRequest[0] == 0x85.toByte() && cmdRequest[1] == 0x02.toByte() -> {
                    device2apply!!.isNeedJudgeDataSended = false
                    false
                }

                else -> {
                    device2apply!!.isNeedJudgeDataSended = true
                    true
                }
            }
            //清除发送数据的标识
            device2apply!!.MESSAGE_DATA_SENT = false

            //清除设备是否收到应答的标识
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = false
            // The send carries the same ack decision, passed as isAck.
            val deviceId = device2apply!!.deviceId
            DataModel.sendData(deviceId, device2apply!!.request, isAck)
        } else {
            Log.e("buildCmd", "\ufffd\u0637\ufffd\ufffd\ufffd\ufffd\ufffd")
            cancelTimeout()
            setCmdFlag(false)
            if (!addOrDeleteDevice()) {//todo 是否可以在这里直接做全部完成操作
                if (isDeleteSchedule) {
                    deleteScheduleComplete()
                } else {
                    deviceOperateComplete()
                }
            }
        }
    }

    /**
     * 添加设备到时间表或者到全局
     */
    fun addOrDeleteDevice(): Boolean {
        // Takes the next queued command, adds its flag, resets retryCount and sends it. Returns
        // false when the queue is empty, so callers then run the completion step.
        if (scheduleCmdCollectionBeans.isNotEmpty()) {
            device2apply = scheduleCmdCollectionBeans.removeAt(0)
            addCmdFlagBean(device2apply!!.deviceId)
            retryCount = 0
            buildCmd()
            return true
        }
        return false
    }

    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        when (event.what) {
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                val src = event.data.getInt("DeviceIdSrc")
                val msg = event.data.getByteArray("DatagramOctets")
                Log.e("schedule onEvent", "$currentOperator,${BinaryUtils.bytesToHexString(msg)}")
                if (processTempMap[src] != null) {
                    return
                }
                if (currentOperator == OPERATOR_NOTHING) {
                    timeNormalOperator(event)
                }
                if (currentOperator == OPERATOR_DELETE_BROCAST) {
                    timeBrocastDeleteResponse(event)
                }
                if (currentOperator == OPERATOR_DELETE_RETRY) {
                    timeRetryOperator(event)
                }
            }

            MeshResponseEvent.ResponseEvent.DATA_SENT -> {
                if (currentOperator == OPERATOR_NOTHING && scheduleTotalBean != null) {
                    val src = event.data.getInt("DeviceIdSrc")
                    val msg = event.data.getByteArray("DatagramOctets")
                    if (device2apply != null && device2apply!!.deviceId == src && device2apply!!.request.contentEquals(
                            msg!!
                        )
                    ) {
                        device2apply!!.MESSAGE_DATA_SENT = true
                        addCompleteWithSendSuccess()
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * 正常操作流程返回，包含绑定，编辑还有正常设备的删除操作（点击close之后的操作）
     */
    fun timeNormalOperator(event: MeshResponseEvent) {
        if (scheduleTotalBean == null) {
            return
        }
        val src = event.data.getInt("DeviceIdSrc")
        val msg = event.data.getByteArray("DatagramOctets")
        // A reply must echo the schedule id: for id 0x0203, commandFirst is 0x03 and commandSecond
        // is 0x02. Each matching form below sets the reply flag and calls
        // addCompleteWithSendSuccess.
        val commandFirst = (scheduleTotalBean!!.scheduleId and 0xff).toByte()
        val commandSecond = (scheduleTotalBean!!.scheduleId shr 8 and 0xff).toByte()

        if (device2apply == null) {
            return
        }
        // Reply starting with 0xa3 with the id at bytes 2 and 3: byte 4 equal to 0x01 is success,
        // and any other value is a failure with a toast.
        if (device2apply!!.deviceId == src
            && (msg != null && msg[0] == 0xa3.toByte())
            && msg[2] == commandFirst
            && msg[3] == commandSecond
        ) {   ///收到定时表配置应答
            if (msg[4] == 0x01.toByte()) {
                setCmdFlag(true)
            } else {
                setCmdFlag(false)
                ToastUtils.showToast(
                    getString(R.string.add_fail_with_device, device2apply!!.deviceEntity.name)
                )
            }
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = true
            addCompleteWithSendSuccess()
        }
        // Reply starting with 0x50 with 0x02 at byte 2 and the id at bytes 4 and 5: byte 6 equal
        // to 0x00 is a failure with a toast.
        if (device2apply!!.deviceId == src
            && (msg != null && msg[0] == 0x50.toByte()) && (msg != null && msg[2] == 0x02.toByte()) &&
            msg[4] == commandFirst
            && msg[5] == commandSecond
        ) {///设备对于数据查询后的应答，这个不需要查询自己有没有删成功，这个是对于自定义数据后的删除操作
            if (msg[6] == 0x00.toByte()) {
                setCmdFlag(false)
                ToastUtils.showToast(
                    getString(R.string.add_fail_with_device, device2apply!!.deviceEntity.name)
                )
            } else {
                setCmdFlag(true)
            }
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = true
            addCompleteWithSendSuccess()
        }
        // Reply starting with 0xa5 with the id at bytes 2 and 3: byte 4 equal to 0x00 is a
        // failure, and no toast is shown.
        if (device2apply!!.deviceId == src && (msg != null && msg[0] == 0xa5.toByte()) && msg[2] == commandFirst &&
            msg[3] == commandSecond
        ) {///正常定时表删除 todo 静默删除的时候的回调 返回4100，进行重試操作

            isDeleteSilence = false
            if (msg[4] == 0x00.toByte()) {
                setCmdFlag(false)
            } else {
                setCmdFlag(true)
            }
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = true
            addCompleteWithSendSuccess()
        }
        // Reply starting with 0x50 with 0x08 at byte 2 and the id at bytes 4 and 5: byte 6 equal
        // to 0x00 is a failure, and the device name joins nameLists for the closing dialog.
        if (device2apply!!.deviceId == src && (msg != null && msg[0] == 0x50.toByte()) &&
            msg[2] == 0x08.toByte() &&
            msg[4] == commandFirst && msg[5] == commandSecond
        ) {///设备对于超出最大数量到队列查询后的应答，包括了时间表全局删除、时间表全局自定义删除、池子里面设备对于时间表的变更（其实上面是这个的二次操作，二次查询结果确认是否删除的区别）、其他可能是对于全局删除时间表的结果查询（查询时间表是否删除成功）
            if (msg[6] == 0x00.toByte()) {
                ToastUtils.showToast(
                    getString(
                        R.string.delete_fail_with_device,
                        device2apply!!.deviceEntity.name
                    )
                )
                if (!nameLists.contains(device2apply!!.deviceEntity.name)) {
                    nameLists.add(device2apply!!.deviceEntity.name)
                }
                setCmdFlag(false)
            } else {
                setCmdFlag(true)
            }
            device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = true
            addCompleteWithSendSuccess()
        }
    }

    /**
     * Moves the send loop on once device2apply is done. A command needing a reply advances only
     * when both the sent flag and the reply flag are set, so whichever arrives second triggers it.
     * A command whose position has reached its total puts its device into processTempMap. A
     * command needing no reply advances on the first call, which comes from DATA_SENT.
     */
    fun addCompleteWithSendSuccess() {
        if (device2apply != null) {
            if (device2apply!!.isNeedJudgeDataSended) {
                if (device2apply!!.MESSAGE_DATA_SENT && device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA) {
                    when {
                        // For example, a command at position 1 of 1 records its device, while one
                        // at 1 of 2 does not.
                        device2apply!!.currentPosition >= device2apply!!.totalPosition -> {
                            processTempMap[device2apply!!.deviceId] = device2apply!!.deviceId
                        }
                    }
                    device2apply!!.currentPosition++
                    cancelTimeout()
                    if (!addOrDeleteDevice()) {
                        deviceOperateComplete()
                    }
                }
            } else {
                // 无需等待发送确认的指令，直接进入下一条
                cancelTimeout()
                if (!addOrDeleteDevice()) {//todo 是否可以在这里直接做全部完成操作
                    deviceOperateComplete()
                }
            }
        }
    }

    /**
     * 广播操作流程返回，全局删除流程下，所有的删除返回只从这里走
     */
    fun timeBrocastDeleteResponse(event: MeshResponseEvent) {
        val src = event.data.getInt("DeviceIdSrc")
        val msg = event.data.getByteArray("DatagramOctets")
        if (scheduleTotalBean == null) {
            return
        }
        val commandFirst = (scheduleTotalBean!!.scheduleId and 0xff).toByte()
        val commandSecond = (scheduleTotalBean!!.scheduleId shr 8 and 0xff).toByte()
        // Two reply forms count as a confirmation: 0xa5 0x03 with the id at bytes 2 and 3, or 0x50
        // 0x05 0x08 with the id at bytes 4 and 5. The sender is marked, and once every device in
        // globalDeviceDeletes is marked the global delete completes.
        if (msg != null && msg[0] == 0xa5.toByte() && msg[1] == 0x03.toByte()
            && msg[2] == commandFirst
            && msg[3] == commandSecond
        ) {///静默删除
            for (globalDeviceDelete in globalDeviceDeletes) {
                if (globalDeviceDelete.hardwareId == src) {
                    globalDeviceDelete.isDeleteBroScuccess = true
                }
            }
            //全局静默删除，全部删除成功才成功，有删除失败的，continue
            var status = true
            for (globalDeviceDelete in globalDeviceDeletes) {
                if (!globalDeviceDelete.isDeleteBroScuccess) {
                    status = false
                }
            }
            if (status) {
                globalDeleteComplete()
            } else {
                deleteResponsDebounceSubject.onNext(msg)
            }
        }
        if (msg != null && msg[0] == 0x50.toByte()
            && msg[1] == 0x05.toByte()
            && msg[2] == 0x08.toByte()
            &&
            msg[4] == commandFirst && msg[5] == commandSecond
        ) {
            for (globalDeviceDelete in globalDeviceDeletes) {
                if (globalDeviceDelete.hardwareId == src) {
                    globalDeviceDelete.isDeleteBroScuccess = true
                }
            }
            //全局静默删除，全部删除成功才成功，有删除失败的，continue
            var status = true
            for (globalDeviceDelete in globalDeviceDeletes) {
                if (!globalDeviceDelete.isDeleteBroScuccess) {
                    status = false
                }
            }
            if (status) {
                globalDeleteComplete()
            } else {
                deleteResponsDebounceSubject.onNext(msg)
            }
        }
    }

    /**
     * 重试操作流程返回，只要进入过用户操作（点击close之后的操作）的所有删除都会跑到这里来，真是殊途同归啊
     */
    fun timeRetryOperator(event: MeshResponseEvent) {
        val src = event.data.getInt("DeviceIdSrc")
        val msg = event.data.getByteArray("DatagramOctets")
        if (scheduleTotalBean == null) {
            return
        }
        val commandFirst = (scheduleTotalBean!!.scheduleId and 0xff).toByte()
        val commandSecond = (scheduleTotalBean!!.scheduleId shr 8 and 0xff).toByte()
        // Acts only while isDeleteSchedule is set, and only on replies from the device at
        // currentDeleteSendIndex. A confirmation cancels the pending resend tick before moving on,
        // so a stale tick cannot resend to the next device.
        if (isDeleteSchedule) {
            if (msg != null && currentDeleteSendIndex < globalRetryDeviceDeletes.size) {
                val globalRetryDeviceDelete = globalRetryDeviceDeletes[currentDeleteSendIndex]
                if (globalRetryDeviceDelete.hardwareId == src && msg[0] == 0xa5.toByte() && msg[1] == 0x03.toByte()
                    && msg[2] == commandFirst
                    && msg[3] == commandSecond
                ) {///静默删除
                    mMyHandler.removeCallbacksAndMessages(null)
                    currentDeleteSendIndex++
                    startRetry()
                }
                if (globalRetryDeviceDelete.hardwareId == src && msg[0] == 0x50.toByte()
                    && msg[1] == 0x05.toByte()
                    && msg[2] == 0x08.toByte()
                    &&
                    msg[4] == commandFirst && msg[5] == commandSecond
                ) {
                    mMyHandler.removeCallbacksAndMessages(null)
                    currentDeleteSendIndex++
                    startRetry()
                }
            }
        }

    }

    /**
     * Runs after the last command. Each failed flag not marked isDelete removes the devices with
     * that hardwareId from devicesNeedToSave, except PPT and TDS/TSS devices. A PPT device stays
     * only if at least one of its commands succeeded; flags fail and success for the same id keep
     * it. If every flag failed, groups and scenes are not saved. With no flags at all the page
     * closes through deleteORAddFailedDevice.
     */
    fun deviceOperateComplete() {
        if (cmdFlags.size > 0) {
            var isAllFailed = true
            for (bean in cmdFlags) {
                if (bean.isSendSuccess) {
                    isAllFailed = false
                } else {
                    //局部操作失败剔除devices里的value
                    if (!bean.isDelete) {
                        val iterator = devicesNeedToSave.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (ProductType.PPT != ProductType.getByName(next.hardwareName)
                                && ProductType.TDS_1 != ProductType.getByName(next.hardwareName)
                                && ProductType.TDS_2 != ProductType.getByName(next.hardwareName)
                                && ProductType.TDS_3 != ProductType.getByName(next.hardwareName)
                                && ProductType.TSS_1 != ProductType.getByName(next.hardwareName)
                                && ProductType.TSS_2 != ProductType.getByName(next.hardwareName)
                                && ProductType.TSS_3 != ProductType.getByName(next.hardwareName)
                            ) {
                                if (next.hardwareId == bean.deviceId) {
                                    iterator.remove()
                                }
                            }
                        }
                    }

                }
            }
            //移除没有发送成功的PPT
            val iterator = devicesNeedToSave.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (ProductType.PPT == ProductType.getByName(next.hardwareName)) {
                    var isRemove = true
                    for (bean in cmdFlags) {
                        if (next.hardwareId == bean.deviceId && bean.isSendSuccess) {
                            isRemove = false
                        }
                    }
                    if (isRemove) {
                        iterator.remove()
                    }
                }
            }
            if (isAllFailed) {
                ToastUtils.showToast(R.string.all_send_fail)
                groupsNeedToSave.clear()
                scenesNeedToSave.clear()
            }
            completeDbSave()
        } else {
            Log.e(
                "deviceOperateComplete",
                "会不会这里是有概率性导致没有保存云端失败"
            )
            hideProgressDialog()
            deleteORAddFailedDevice()
        }


    }

    /**
     * Takes one device off deviceAdd per call and runs the whole write chain (schedule, scenes,
     * groups, devices) before calling itself again. The chain therefore repeats once per entry:
     * three entries mean three writes and a fourth call that closes the page. With an empty
     * deviceAdd nothing is written and the page only closes. The schedule is always stored with
     * enable false.
     */
    fun comleteTYSave() {
        if (deviceAdd != null && deviceAdd.size > 0) {
            Log.e("comleteTYSave", "保存device成功")
            //逐个取出deviceAdd，保存完成后递归处理下一个
            val data = deviceAdd.removeAt(0)
            // The emitted value only starts the chain. Each step runs its write synchronously on
            // the io thread.
            val saveDisposable = Observable.just("jjj")
                .subscribeOn(Schedulers.io())
                .flatMap {
                    scheduleTotalBean?.let { schedule ->

                        var cs = ScheduleRepository.getInstance()
                            .getBySidSynchronized(schedule.scheduleId)
                        if (cs == null) {
                            cs = ScheduleEntity()
                            cs.sid = schedule.scheduleId
                        }
                        cs.name = schedule.name
                        cs.startHour = schedule.startHm.h
                        cs.startMinute = schedule.startHm.m
                        cs.startSecond = 0
                        cs.startAmPm = schedule.startHm.amOrPm
                        cs.endHour = schedule.stopHm.h
                        cs.endMinute = schedule.stopHm.m
                        cs.endSecond = 0
                        cs.endAmPm = schedule.stopHm.amOrPm
                        cs.startYear = schedule.startYmd.year
                        cs.startMonth = schedule.startYmd.month
                        cs.startDay = schedule.startYmd.day
                        cs.endYear = schedule.stopYmd.year
                        cs.endMonth = schedule.stopYmd.month
                        cs.endDay = schedule.stopYmd.day
                        cs.eveType = schedule.eveContent.eve_type
                        cs.eveD0 = schedule.eveContent.eveD0
                        cs.eveD1 = schedule.eveContent.eveD1
                        cs.eveD2 = schedule.eveContent.eveD2
                        cs.eveD3 = schedule.eveContent.eveD3
                        cs.repeat = schedule.repeat
                        cs.enable = false
                        Log.e("comleteTYSave", "保存ScheduleRepository成功")
                        ScheduleRepository.getInstance().updateSynchronized(cs)
                    }
                    Observable.just("schedule complete")
                }.flatMap {
                    SceneRepository.getInstance().updateListSynchronized(scenesNeedToSave)//scene
                    Observable.just("scene complete")
                }.flatMap {
                    GroupRepository.getInstance().updateListSynchronized(groupsNeedToSave)//group
                    Observable.just("group complete")
                }.flatMap {
                    DeviceRepository.getInstance()
                        .updateScheduleSynchronized(devicesNeedToSave)//device
                    Observable.just("device complete")
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    comleteTYSave()
                }
            addDispose(saveDisposable)
        } else {
            if (isPop == false) {
                Log.e("comleteTYSave", "保存成功返回")
                isPop = true
                hideProgressDialog()
                HomeActivity.loadTYData()
                RxBus.get().send(RxEvents.DeviceReLoadData())
                popTo(ScheduleListFragment::class.java, false)
            }

        }

    }

    /**
     * 完成所有保存
     */
    fun completeDbSave() {
        // With nothing left to save, the run counts as failed and the page closes. Without a
        // gateway the cloud path runs through saveTuya. With a gateway the chain writes once and
        // closes through deleteORAddFailedDevice, but only while a bean is set.
        if (devicesNeedToSave.size == 0 && groupsNeedToSave.size == 0 && scenesNeedToSave.size == 0) {
            Log.e(
                "completeDbSave",
                "devicesNeedToSave 是空的嘛${devicesNeedToSave.size}" + "," + groupsNeedToSave.size + "," + scenesNeedToSave.size
            )
            hideProgressDialog()
            ToastUtils.showToast(R.string.all_send_fail)
            RxBus.get().send(RxEvents.DeviceReLoadData())
            popTo(ScheduleListFragment::class.java, false)
        } else {

            if (!NortazoManager.isHaveGateway) {//没有Gateway 走涂鸦
                Log.e("completeDbSave", "这里上云")
                saveTuya()
            } else {
                val saveDisposable = Observable.just("jjj")
                    .subscribeOn(Schedulers.io())
                    .flatMap {
                        scheduleTotalBean?.let { schedule ->

                            var cs = ScheduleRepository.getInstance()
                                .getBySidSynchronized(schedule.scheduleId)
                            if (cs == null) {
                                cs = ScheduleEntity()
                                cs.sid = schedule.scheduleId
                            }
                            cs.name = schedule.name
                            cs.startHour = schedule.startHm.h
                            cs.startMinute = schedule.startHm.m
                            cs.startSecond = 0
                            cs.startAmPm = schedule.startHm.amOrPm
                            cs.endHour = schedule.stopHm.h
                            cs.endMinute = schedule.stopHm.m
                            cs.endSecond = 0
                            cs.endAmPm = schedule.stopHm.amOrPm
                            cs.startYear = schedule.startYmd.year
                            cs.startMonth = schedule.startYmd.month
                            cs.startDay = schedule.startYmd.day
                            cs.endYear = schedule.stopYmd.year
                            cs.endMonth = schedule.stopYmd.month
                            cs.endDay = schedule.stopYmd.day
                            cs.eveType = schedule.eveContent.eve_type
                            cs.eveD0 = schedule.eveContent.eveD0
                            cs.eveD1 = schedule.eveContent.eveD1
                            cs.eveD2 = schedule.eveContent.eveD2
                            cs.eveD3 = schedule.eveContent.eveD3
                            cs.repeat = schedule.repeat
                            cs.enable = false
                            ScheduleRepository.getInstance().updateSynchronized(cs)
                        }
                        Observable.just("schedule complete")
                    }.flatMap {
                        SceneRepository.getInstance().updateListSynchronized(scenesNeedToSave)//scene
                        Observable.just("scene complete")
                    }.flatMap {
                        GroupRepository.getInstance().updateListSynchronized(groupsNeedToSave)//group
                        Observable.just("group complete")
                    }.flatMap {
                        DeviceRepository.getInstance()
                            .updateScheduleSynchronized(devicesNeedToSave)//device
                        Observable.just("device complete")
                    }.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        hideProgressDialog()
                        scheduleTotalBean?.let { schedule ->
                            deleteORAddFailedDevice()

                        }
                    }
                addDispose(saveDisposable)

            }
        }
    }

    /**
     * Builds a new dialog on each call and drops the reference to the old one. It needs an
     * attached context, otherwise the !! throws.
     */
    fun showProgressDialog() {
        progressTip = ProgressTipDialog(this.context!!)
        if (!progressTip!!.isShowing) {
            progressTip!!.show()
        }
    }

    /**
     * Also cancels the command timeout, so every path that hides the progress dialog stops pending
     * retries too.
     */
    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing) {
            progressTip!!.dismiss()
        }
        cancelTimeout()

    }

    fun createAddTimeOut() {
        // After 10 s without a reply, onAddTimeOut retries the command or marks it failed and
        // moves on to the next one.
        timeOutDisposable = Observable.just("time out").delay(10, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                // The timer fires on the main thread through subIoObMain, so onAddTimeOut can
                // touch views and shared lists.
                run {
                    onAddTimeOut(it)
                }
            }
        timeOutDisposable?.let {
            addDispose(it)
        }
    }

    /**
     * Back always pops without saving and consumes the event.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Base title resource. init overwrites the title actually shown.
     */
    override fun getTitleTvResource(): Int {
        return R.string.new_schedule
    }

    override fun getViewWithIdToolbar(): Int {
        return setContentViewResId
    }

    //build command
    //if fail by timeout ,then retry

    private fun onAddTimeOut(s: String) {
        // Retries the command in flight while retryCount is below 2, so each command gets at most
        // three attempts; buildCmd resends only if the command was not yet marked sent. After that
        // the command is marked failed, its device name is listed, and the loop moves on or
        // completes.
        if (retryCount < 2) {
            Log.e("createAddTimeOut", "\ufffd\ufffd\u02b1\ufffd\u0637\ufffd\ufffd\ufffd")
            retryCount++
            buildCmd()
        } else {
            Log.e("createAddTimeOut", "\ufffd\ufffd\u02b1\ufffd\u0637\ufffd\ufffd\ufffd\ufffd\ufffd")

            isDeleteSilence = false
            setCmdFlag(false)

            device2apply?.apply {
                if (!nameLists.contains(deviceEntity.name)) {
                    nameLists.add(deviceEntity.name)
                }
            }
            if (!addOrDeleteDevice()) {
                if (isDeleteSchedule) {
                    deleteScheduleComplete()
                } else {
                    deviceOperateComplete()

                }
            }
        }
    }

    fun cancelTimeout() {

        timeOutDisposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }

    }

    //when all the cmd finish ,then operate data
    fun deleteScheduleComplete() {


        // Shows a toast when every flag failed, then deletes the schedule from the database in
        // every case.
        if (cmdFlags.size > 0) {
            var isALLFail = true
            for (bean in cmdFlags) {
                if (bean.isSendSuccess) {
                    isALLFail = false
                }
            }
            if (isALLFail) {
                ToastUtils.showToast(R.string.all_send_fail)
            }
            deleteDb()
        } else {
            deleteDb()
        }


    }

    /**
     * Deletes the stored schedule, then strips its id from scenes, groups and devices on the io
     * thread, and finishes on the main thread.
     */
    fun deleteDb() {
        scheduleTotalBean?.apply {
            val disposable = ScheduleRepository.getInstance().deleteBySid(scheduleId).subscribeOn(Schedulers.io())
                    .flatMap {
                        buildDeleteSource(this, it)
                    }.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        onDeleteDbDone(it)
                    }
            addDispose(disposable)
        }
    }

    private fun buildDeleteSource(bean: ScheduleTotalBean, it: ScheduleEntity): ObservableSource<String> {
        SceneRepository.getInstance().deleteScheduleSynchronized(bean.scheduleId)
        GroupRepository.getInstance().deleteScheduleSynchronized(bean.scheduleId)
        DeviceRepository.getInstance().deleteScheduleSynchronized(bean.scheduleId)
        return Observable.just("complete")
    }

    private fun onDeleteDbDone(it: String?) {
        hideProgressDialog()
        deleteORAddFailedDevice()
    }

    /**
     * Closes the flow. With no failures it pops with a success toast. One or more names open a
     * dialog listing them joined by commas. When the page has already popped and no names exist,
     * it falls through to deleteORAddScene, which does nothing because isPop is set.
     */
    fun deleteORAddFailedDevice() {


        if (nameLists.size == 0 && !isPop) {
            isPop = true
            RxBus.get().send(RxEvents.DeviceReLoadData())
            popTo(ScheduleListFragment::class.java, false)
            ToastUtils.showToast(R.string.sync_success)
            return
        } else if (nameLists.size == 1) {
            deleteORAddScene(nameLists[0])

        } else {
            val devices = nameLists.joinToString(",")
            deleteORAddScene(devices)
        }


    }

    /**
     * Shows the failure dialog once. The text uses the delete message when isDeleteSchedule is
     * set, and the bind message otherwise. Both buttons reload data and return to the schedule
     * list.
     */
    fun deleteORAddScene(name: String) {
        var message: String
        var msg = ""
        if (!isPop) {
            isPop = true
            hideProgressDialog()

            val confirmDialog = ConfirmDialog(activity)
            confirmDialog.show()
            confirmDialog.setCancelable(false)
            message = getString(R.string.device_bind_cmd_failed, name)
            if (isDeleteSchedule) {
                message = getString(R.string.device_delete_cmd_failed, name)

            }
            msg = message

            confirmDialog.setConfirmTitle(msg)
            confirmDialog.setCancelEnabled(false)
            confirmDialog.setCancel("Delete")
            confirmDialog.setOk("YES")
            confirmDialog.setOkListener { deleteOkAction() }

            confirmDialog.setCancelListener { deleteCancelAction() }
        }
    }

    private fun deleteCancelAction() {
        RxBus.get().send(RxEvents.DeviceReLoadData())
        popTo(ScheduleListFragment::class.java, false)

    }

    private fun deleteOkAction() {
        //post message
        RxBus.get().send(RxEvents.DeviceReLoadData())
        popTo(ScheduleListFragment::class.java, false)

    }

    //for mesh
    fun addCmdFlagBean(deviceId: Int) {
        // Adding the flag before the send lets setCmdFlag update the newest flag for the command
        // in flight.
        cmdFlags.add(CmdTimeOutFlagBean(deviceId))
    }

    fun setCmdFlag(isSendSuccess: Boolean) {
        val size = cmdFlags.size
        // cmdFlags must not be empty, because the last index is used directly.
        cmdFlags[size - 1].isSendSuccess = isSendSuccess

    }

    /**
     * Removes the schedule id from scenes, groups and devices and deletes the schedule, all on the
     * io thread. It then resets currentOperator and returns to the list on the main thread.
     */
    fun globalDeleteComplete() {
        val disposable = Observable.just("start").subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).flatMap {
                    buildGlobalDeleteSource(it)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onGlobalDeleteDone(it)
                }
        addDispose(disposable)
    }

    private fun buildGlobalDeleteSource(it: String): ObservableSource<String> {
        scheduleTotalBean?.apply {
            SceneRepository.getInstance().deleteScheduleSynchronized(scheduleId)
            GroupRepository.getInstance().deleteScheduleSynchronized(scheduleId)
            DeviceRepository.getInstance().deleteScheduleSynchronized(scheduleId)
            ScheduleRepository.getInstance().deleteBySidSync(scheduleId)
        }
        return Observable.just("complete")
    }

    private fun onGlobalDeleteDone(it: String) {
        currentOperator = OPERATOR_NOTHING
        hideProgressDialog()
        RxBus.get().send(RxEvents.DeviceReLoadData())
        popTo(ScheduleListFragment::class.java, false)
    }

    /**
     * Sends the delete for the device at currentDeleteSendIndex: the six-byte form with channel
     * 0x03 for PPT, the four-byte form otherwise. It then schedules a 5 s tick. Past the last
     * device it runs globalDeleteComplete. Without a confirmation, a device gets sends at 0, 5 and
     * 10 s and is skipped at 15 s.
     */
    fun startRetry() {
        scheduleTotalBean?.apply {
            val l = scheduleId and 0xff
            val kk = l.toByte()
            val h = 0xff
            val l2 = (scheduleId shr 8) and h
            val mm = l2.toByte()
            if (currentDeleteSendIndex < globalRetryDeviceDeletes.size) {
                retryDeleteCount = 0
                val deviceEntity = globalRetryDeviceDeletes[currentDeleteSendIndex]
                if (ProductType.PPT == ProductType.getByName(deviceEntity.getHardwareName())) {
                    val cmd3 = byteArrayOf(0x50.toByte(), 0x04.toByte(), 0x07.toByte(), 0x03.toByte(), kk, mm)
                    DataModel.sendData(deviceEntity.getHardwareId(), cmd3, false)
                } else {
                    val cmd3 = byteArrayOf(0x85.toByte(), 0x02.toByte(), kk, mm)
                    DataModel.sendData(deviceEntity.getHardwareId(), cmd3, false)
                }
                deleteDelaySend()
            } else {
                globalDeleteComplete()
            }
        }

    }

    /**
     * Posts the next tick on mMyHandler. timeRetryOperator cancels it when a confirmation arrives.
     */
    fun deleteDelaySend() {

        scheduleTotalBean?.apply {
            val kk = scheduleId and 0xff
            val h = 0xff
            val mm = (scheduleId shr 8) and h
            mMyHandler.postDelayed({ onDeleteDelayTick(kk.toByte(), mm.toByte()) }, 5000)
        }


    }

    private fun onDeleteDelayTick(kk: Byte, mm: Byte) {
        // Resends while retryDeleteCount is below 2. After that it moves to the next device.
        if (retryDeleteCount < 2) {
            retryDeleteCount++
            val deviceEntity = globalRetryDeviceDeletes[currentDeleteSendIndex]
            if (ProductType.PPT === ProductType.getByName(deviceEntity.getHardwareName())) {
                val cmd3 = byteArrayOf(0x50.toByte(), 0x04.toByte(), 0x07.toByte(), 0x03.toByte(), kk, mm)
                DataModel.sendData(deviceEntity.getHardwareId(), cmd3, false)
            } else {
                val cmd3 = byteArrayOf(0x85.toByte(), 0x02.toByte(), kk, mm)
                DataModel.sendData(deviceEntity.getHardwareId(), cmd3, false)
            }
            deleteDelaySend()
        } else {
            currentDeleteSendIndex++
            startRetry()
        }
    }
}
