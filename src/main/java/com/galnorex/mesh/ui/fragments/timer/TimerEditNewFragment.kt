package com.galnorex.mesh.ui.fragments.timer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.add.timer.TimerAddAllLoginEntryManager
import com.galnorex.mesh.managers.add.timer.TimerAddGatewayTypeManager
import com.galnorex.mesh.managers.interfaces.OperationAddTimerListener
import com.galnorex.mesh.managers.interfaces.OperationDeleteScheduleListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.remove.timer.TimerDeleteManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.TimerEntity
import com.galnorex.mesh.roomdb.itemstate.TimerItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.TimeUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.GroupUtil
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper
import com.lordario.SLog
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.bean.scene.SceneCondition
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.bean.GroupBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * Hosts the edit screen. Choices made on child screens come back as RxBus events, and every edit
 * changes mTimerEntity in place until save or delete sends it on.
 */
class TimerEditNewFragment : BaseImmersionFragment() {
    val TAG = javaClass.simpleName
    /**
     * When set, the gateway path modifies this scene instead of creating one. The success paths
     * then return to TimerDetailFragment rather than TimerListFragment, unless a delete is in
     * progress.
     */
    var currentSceneBean: SceneBean? = null
    /**
     * Created in initView only when a context exists; showProgressDialog and hideProgressDialog
     * both check for null, so a missing dialog just means no spinner is shown.
     */
    var progressTip: ProgressTipDialog? = null
    /**
     * Built lazily by deleteAnyWayConfirmation. Its cancel button resets it to null so the next
     * call builds a fresh one, and onDestroyView dismisses it if it is still showing.
     */
    private var deleteDialog: DialogMaterial? = null
    /**
     * The queue item whose command is in flight. timeNormalOperator only accepts replies from its
     * hardwareId, and setCmdFlag, save2Db and the timeout handlers act on it until
     * addOrDeleteDevice replaces it.
     */
    private var device2apply: TimerEditItemUiBean? = null
    /**
     * Set in updateGroupComplete when a selected initial bean is a device; together with
     * canIsGroup it makes resetInitDeviceTimerItem strip this timer from those devices.
     */
    var initIsDevice = false
    /**
     * Set in updateGroupComplete when any selected edited bean is a group.
     */
    var canIsGroup = false
    /**
     * Targets before the edit, which updateGroupComplete compares with canChangeBeans to decide
     * what to add and what to delete.
     */
    private val initBeans = ArrayList<TimerEditItemUiBean>()
    /**
     * Current targets shown in the grid. initData fills it, TimerReponse events replace it
     * wholesale, and clickSave sends only its first element.
     */
    private val canChangeBeans = ArrayList<TimerEditItemUiBean>()
    /**
     * Assigned only when arguments are present, so the fragment must come from newInstance before
     * initData reads it in add mode; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var sendData: ArrayList<TimerEditItemUiBean>
    /**
     * Set when a device from initBeans is still among the edited targets; deleteORAddFailedDevice
     * branches on it.
     */
    private var isDevice: Boolean = false
    /**
     * Set whenever updateGroupComplete queues group work; getAllTaskList then builds cloud tasks
     * from groupTYAdds and ignores deviceTYAdd.
     */
    private var isAddGroup: Boolean = false
    /**
     * Puts the pipeline into delete mode. Queue completion goes to deleteCmdSendComplete,
     * timeRetryOperator reacts only while it is true, and deleteORAddTimer uses the delete
     * wording.
     */
    private var isDeleteScene: Boolean = false
    /**
     * The timer being edited, taken from the arguments; save, rename and the RxBus handlers change
     * it in place.
     */
    private var mTimerEntity: TimerEntity? = null
    /**
     * The last group removed by updateGroupComplete. After its timer id and items have been
     * stripped, deviceOperateComplete and deleteTimerDb write it back.
     */
    private var groupDelete: GroupEntity? = null
    /**
     * Set by clickDelete so the navigation helpers pop to TimerListFragment even when
     * currentSceneBean is set.
     */
    var flagDelete: Boolean = false
    /**
     * One-shot guard so deleteTYScene issues at most one cloud delete; a second call falls through
     * to the failure toast.
     */
    var isDelete: Boolean = false
    @JvmField
    var groupAdd: GroupEntity? = null
    /**
     * The name at load time. clickDelete writes it back into mTimerEntity so an unsaved rename is
     * not used for the delete, and the TimerReponse handler copies it onto each returned bean.
     */
    var oldName: String = ""
    /**
     * This field and the next three hold the countdown, device, group and action captured by
     * initData; the TimerReponse handler stamps them onto every returned bean so later steps can
     * compare old and new.
     */
    private var oldCountDownTime: Int = 0
    private var oldDeviceEntity: DeviceEntity? = null
    private var oldGroupEntity: GroupEntity? = null
    private var isOldDeviceOn: Boolean = false
    /**
     * Position in globalRetryDeviceDeletes for the per-device delete sequence run by startRetry,
     * delaySend and timeRetryOperator.
     */
    private var currentDeleteSendIndex: Int = 0
    var streamCacheStart = false
    /**
     * Resends made for the current queue item. addOrDeleteDevice resets it to 0; createAddTimeOut
     * allows 8 resends and createDeleteTimeOut allows 5.
     */
    private var retryCount: Int = 0
    /**
     * Time of the last accepted save tap, used by the 500 ms debounce in clickSave.
     */
    var lastTime: Long = 0
    /**
     * Holds only the most recently armed add or delete timeout; every send arms a new one, and
     * cancelTimeout disposes it.
     */
    private var mTimeOutDisposable: Disposable? = null
    /**
     * Resends already made for the current device in the delete sequence; startRetry resets it and
     * delaySend stops at 2.
     */
    private var retryDeleteCount: Int = 0
    /**
     * Set by initData when the timer already targets more than one item; the modify button then
     * shows an information dialog instead of opening the picker.
     */
    private var isMoreDevices: Boolean = false
    /**
     * Receives each broadcast delete reply that matched the timer but did not yet complete the set
     * in timeBrocastDeleteResponse.
     */
    var deleteResponsDebounceSubject: PublishSubject<ByteArray> = PublishSubject.create()
    private var OPERATOR_NOTHING = 0
    private val OPERATOR_DELETE_BROCAST = 2
    private val OPERATOR_DELETE_RETRY = 3
    private var currentOperator = OPERATOR_NOTHING
    /**
     * Device ids whose add was acknowledged with status 1. While it stays empty, createAddTimeOut
     * goes straight to deviceOperateComplete instead of the cloud step.
     */
    var addSucList = ArrayList<Int>()
    /**
     * Last payload seen from each source id. timeNormalOperator drops a reply whose bytes equal
     * the previous one from the same device, and updateGroupComplete clears the map before each
     * new run.
     */
    var addDeviceTempMap = HashMap<Int, ByteArray>()
    var processTempMap = HashMap<Int, Int>()
    /**
     * Kept after clickDelete so that processForceDelete can call force on the same manager that
     * ran removeNormalType.
     */
    private var clickDeleteManager: TimerDeleteManager? = null
    /**
     * Grid adapter over canChangeBeans; any change to that list must be followed by updateUI for
     * the grid to match it.
     */
    private val adapter = object : androidx.recyclerview.widget.RecyclerView.Adapter<MyViewHolder>() {
        override fun getItemCount(): Int {
            return canChangeBeans.size
        }

        override fun onCreateViewHolder(
                parent: ViewGroup, viewType: Int
        ): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_edit_list, parent, false)
            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(
                holder: MyViewHolder,
                position: Int, ) {
            // Shows the bean's name with its "on" icon drawn above the text; the selected icon is
            // not used in this grid.
            val bean = canChangeBeans[position]
            holder.content.text = bean.name
            holder.content.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(
                            holder.itemView.context,
                            bean.iconOnResId
                    ),
                    null,
                    null
            )
        }
    }
    /**
     * Relays page count and page selection from PagerGridLayoutManager to the indicator; both
     * callbacks dereference view, so they rely on the view still existing.
     */
    private val plistener = object : PagerGridLayoutManager.PageListener {
        override fun onPageSizeChanged(pageSize: Int) {
            view!!.findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setMyTotalPageCount(pageSize)
        }

        override fun onPageSelect(pageIndex: Int) {
            view!!.findViewById<MyCirclePageIndicator>(R.id.pageIndicator).onPageSelected(pageIndex)
        }
    }

    /**
     * Unpacks the timer and the pre-selected targets with unchecked casts. When arguments are null
     * nothing is read, which leaves mTimerEntity null and sendData unassigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mTimerEntity = it.getSerializable(ARG_PARAM1) as TimerEntity
            sendData = it.getSerializable(ARG_PARAM2) as ArrayList<TimerEditItemUiBean>
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_timer_edit_new, container, false)
        // Hands the toolbar to the base class before the view is returned.
        initBySubAfterBindView(view.findViewById<View>(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with onPause in onDestroyView, so the shared alert dialog is active only while
        // this view exists. The order below matters: initView creates the progress dialog, and
        // initGridView attaches the adapter before initData calls updateUI.
        AlertTipDialog.getInstance().onResume()
        initView()
        initGridView()
        initEvent()
        initShowAllTitles()
        initData()
        initRxBus()
        // Balanced by the unregister in onDestroyView.
        App.bus.register(this)
    }

    /**
     * Hides the soft keyboard, using the name field's window, when another fragment covers this
     * one.
     */
    override fun onSupportInvisible() {
        ScreenUtils.hideKeybroad(activity, view!!.findViewById<TextView>(R.id.timeNameTv))
    }

    /**
     * Undoes what onViewCreated set up and closes open dialogs. hideProgressDialog also disposes
     * any pending command timeout, so it cannot fire against a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        AlertTipDialog.getInstance().onPause()
        App.bus.unregister(this)
        hideProgressDialog()
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            deleteDialog!!.dismiss()
        }
    }

    /**
     * Sets the toolbar labels and builds the progress dialog; it must run before anything calls
     * showProgressDialog.
     */
    fun initView() {
        view!!.findViewById<TextView>(R.id.mainTitleTv).setText(R.string.edit_timer)
        view!!.findViewById<ImageView>(R.id.leftIv).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        view!!.findViewById<TextView>(R.id.rightTv).setText(R.string.save)
        val context = context
        if (context != null) {
            progressTip = ProgressTipDialog(context)
        }
    }

    fun initEvent() {
        view!!.findViewById<ImageView>(R.id.leftIv).setOnClickListener {
            pop()
        }
        view!!.findViewById<TextView>(R.id.rightTv).setOnClickListener {
            clickSave()
        }
        view!!.findViewById<LinearLayout>(R.id.nameRoot).setOnClickListener {
            clickRename()
        }
        view!!.findViewById<LinearLayout>(R.id.startEndRoot).setOnClickListener {
            clickSelectTime()
        }
        view!!.findViewById<LinearLayout>(R.id.actionRoot).setOnClickListener {
            clickSelectAction()
        }
        view!!.findViewById<TextView>(R.id.modifyTv).setOnClickListener {
            // A timer that already targets several items cannot be retargeted on this screen; the
            // user only gets an information dialog.
            if (isMoreDevices) {
                showCreateNewOneDialogCauseOverOneTarget()
            } else {
                clickSelectDeviceOrGroup()
            }
        }
        view!!.findViewById<TextView>(R.id.deleteTv).setOnClickListener {
            clickDelete()
        }
    }

    /**
     * Opens the time picker with an empty list. The chosen total comes back as a
     * TimerEditTotalTime event, and initRxBus applies it to mTimerEntity and the labels.
     */
    private fun clickSelectTime() {
        val timerSetupTimeFrag = RxEvents.TimerSetupTimeFrag()
        timerSetupTimeFrag.isEditMode = true
        timerSetupTimeFrag.sendData = ArrayList<TimerEditItemUiBean>()
        extraTransaction()
                .setCustomAnimations(
                        R.anim.left_in, R.anim.translate_x_0_negative_100,
                        R.anim.right_in, R.anim.left_out
                )
                .start(
                        TimerSetupTimeFragment.newInstance(
                                timerSetupTimeFrag.name,
                                timerSetupTimeFrag.isOn,
                                timerSetupTimeFrag.isEditMode,
                                timerSetupTimeFrag.sendData
                        )
                )
    }

    /**
     * Opens the on/off picker seeded with the entity's current action, which requires mTimerEntity
     * to be non-null; the choice returns as a TimerEditAction event.
     */
    private fun clickSelectAction() {
        val timerAddContentFrag = RxEvents.TimerOnOffFrag()
        timerAddContentFrag.isEditMode = true
        timerAddContentFrag.sendData = ArrayList<TimerEditItemUiBean>()
        extraTransaction()
                .setCustomAnimations(
                        R.anim.left_in, R.anim.translate_x_0_negative_100,
                        R.anim.right_in, R.anim.left_out
                )
                .start(
                        TimerActionFragment.newInstance(
                                timerAddContentFrag.name,
                                timerAddContentFrag.isEditMode,
                                timerAddContentFrag.sendData,
                                mTimerEntity!!.isDeviceOn
                        )
                )
    }

    /**
     * Subscribes to the three results that child screens send back; each disposable goes to
     * addDispose so the base class can release it.
     */
    private fun initRxBus() {
        var disposable = RxBus.get().toObservable(RxEvents.TimerReponse::class.java)
                .subscribe { response: RxEvents.TimerReponse ->
                    Log.e(TAG, "")
                    // The returned list replaces the current targets entirely. Each bean gets the
                    // load-time name, countdown, action and targets so that later steps can
                    // compare old and new.
                    canChangeBeans.clear()
                    //记录旧名字
                    for (bean: TimerEditItemUiBean in response.datas) {
                        bean.oldName = oldName
                        bean.oldCountDownTime = oldCountDownTime
                        bean.isOldDeviceOn = isOldDeviceOn
                        bean.oldDeviceEntity = oldDeviceEntity
                        bean.oldGroupEntity = oldGroupEntity
                    }
                    canChangeBeans.addAll(response.datas)
                    updateUI()
                }
        addDispose(disposable)
        disposable = RxBus.get().toObservable(RxEvents.TimerEditTotalTime::class.java)
                .subscribe { totalTime: RxEvents.TimerEditTotalTime ->
                    if (mTimerEntity != null) {
                        Log.e(TAG, "收到了修改时间")
                        // Only the entity and the labels change here; nothing reaches the devices
                        // until save.
                        mTimerEntity!!.countdownTime = totalTime.totalTime
                        initShowAllTitles()
                    }
                }
        addDispose(disposable)

        disposable = RxBus.get().toObservable(RxEvents.TimerEditAction::class.java)
                .subscribe { action: RxEvents.TimerEditAction ->
                    if (mTimerEntity != null) {
                        Log.e(TAG, "收到了修改动作")
                        mTimerEntity!!.isDeviceOn = action.isOn
                        initShowAllTitles()
                    }
                }
        addDispose(disposable)
    }

    /**
     * Rejects an empty name with a toast. Otherwise it loads all stored names on the io thread and
     * accepts the new name only if none of them equals it; on a clash a toast is shown and the
     * entity keeps its name.
     */
    private fun clickRename() {
        val dialog = EditTextDialog(activity)
        dialog.show()
        dialog.setNameTv(R.string.name_your_timer)
        dialog.setOkListener { name: String? ->
            if (StringUtils.isEmpty(name)) {
                ToastUtils.showToast(R.string.input_name_please)
            } else {
                val disposable = MipsRepository.getAllNames()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { nameSet: HashSet<String?> ->
                            if (nameSet.contains(name)) {
                                ToastUtils.showToast(R.string.name_already_exists)
                            } else {
                                view!!.findViewById<TextView>(R.id.timeNameTv).text = name
                                if (mTimerEntity != null) {
                                    mTimerEntity!!.name = name
                                }
                            }
                        }
                addDispose(disposable)
            }
        }
    }

    /**
     * Opens the type picker in edit mode with the same canChangeBeans list object, so the picker
     * sees the current selections; the final selection comes back as a TimerReponse event.
     */
    private fun clickSelectDeviceOrGroup() {
        extraTransaction().setCustomAnimations(
                R.anim.left_in,
                R.anim.translate_x_0_negative_100,
                R.anim.right_in,
                R.anim.left_out
        ).setTag("timer edit select device").start(
                AllModuleTypeSummaryFragment.newInstance(RxEvents.AddToSelectTypeContent().apply {
                    this.presentFlag = "fragment_add_to_select_type_timer"
                    this.datas = canChangeBeans
                    this.isEditMode = true
                })
        )
    }

    /**
     * Checks the network first, then drops taps within 500 ms of the last accepted one; for
     * example, taps at 1000 ms and 1300 ms run save only once. lastTime is updated only after the
     * network check passes.
     */
    private fun clickSave() {
        if (Utils.netWorkCheck(App.get().applicationContext).not()) {
            ToastUtils.showToast(R.string.network_error)
            return
        }

        if (System.currentTimeMillis() - lastTime < 500) return
        lastTime = System.currentTimeMillis()
        if (mTimerEntity != null) {
            if (StringUtils.isEmpty(mTimerEntity!!.name)) {
                ToastUtils.showToast(R.string.time_name_can_not_be_empty)
                return
            }
            if (canChangeBeans.isEmpty()) {
                ToastUtils.showToast(R.string.contents_can_not_be_empty)
                return
            }
            // Only the first entry of canChangeBeans is passed on to the add managers.
            addTimerLogicEntry(mTimerEntity!!)
        }
    }

    /**
     * Uses the gateway manager when a gateway and a sig-mesh bean both exist, and the per-device
     * manager otherwise. The per-device manager's callbacks toast each device's progress and
     * report success and failure lists at the end. Every callback except the per-device progress
     * ones closes the spinner opened here.
     */
    private fun addTimerLogicEntry(timerEntity: TimerEntity) {
        showProgressDialog()
        //创建计时器
        if (NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            TimerAddGatewayTypeManager().startAdd(timerEntity, canChangeBeans[0],
                    object : OperationListener {
                        override fun onSuccess() {
                            hideProgressDialog()
                            callAfterSuccess()
                        }

                        override fun onFail(code: String?, msg: String?) {
                            hideProgressDialog()
                            AlertTipDialog.getInstance().show(context, msg)
                        }
                    })
        } else {
            TimerAddAllLoginEntryManager().startAdd(timerEntity, canChangeBeans[0],
                    object : OperationAddTimerListener {
                        override fun onFail(code: String?, msg: String?) {
                            hideProgressDialog()
                            AlertTipDialog.getInstance().show(context, msg)
                        }

                        override fun onResult(failList: List<DeviceEntity>?, successList:
                        List<DeviceEntity>?) {
                            // The lists go to showResultDialog, which closes the spinner.
                            Log.e(TAG, "最终处理成功数 = ${successList?.size}" + "" + failList?.size)
                            showResultDialog(successList, failList)
                        }

                        override fun onSuccessProgress(deviceEntity: DeviceEntity?) {
                            Log.e(TAG, "${deviceEntity?.name}" + "")
                            // runOnUiThread posts the toast to the main thread, and the whole call
                            // is skipped once the fragment has no activity.
                            activity?.runOnUiThread {
                                Toast.makeText(
                                        activity,
                                        getString(R.string.progress_succeed, deviceEntity?.name),
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        override fun onFailProgress(deviceEntity: DeviceEntity?) {
                            Log.e(TAG, "${deviceEntity?.name}" + "")
                            activity?.runOnUiThread {
                                Toast.makeText(
                                        activity,
                                        getString(R.string.progress_failed, deviceEntity?.name),
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    })
        }
    }

    /**
     * Lists the failed device names as "A,B," followed by the process_fail text in a
     * non-cancelable dialog. Both buttons continue with callAfterSuccess, so failures are reported
     * but do not stop the exit. failList must be non-null.
     */
    private fun showResultDialog(
            successList: List<DeviceEntity>?,
            failList: List<DeviceEntity>?,
    ) {
        hideProgressDialog()
        if (failList!!.size > 0) {
            val stringBuilder = StringBuilder()
            for (entity: DeviceEntity in failList) {
                stringBuilder.append(entity.name)
                stringBuilder.append(",")
            }
            stringBuilder.append(getString(R.string.process_fail))
            //需要弹窗
            ConfirmDialog(activity).run {
                show()
                setCancelable(false)
                setConfirmTitle(stringBuilder.toString())
                setCancelEnabled(false)
                setCancel(getString(R.string.dialog_action_cancel))
                setOk(getString(R.string.dialog_proceed))
                setOkListener {
                    //执行返回操作
                    callAfterSuccess()
                }
                setCancelListener {
                    //执行返回操作
                    callAfterSuccess()
                }
            }
        } else {
            callAfterSuccess()
        }
    }

    /**
     * Asks listeners to reload device data, returns to TimerListFragment without popping that
     * fragment itself, and toasts success.
     */
    private fun callAfterSuccess() {
        hideProgressDialog()
        RxBus.get().send(RxEvents.DeviceReLoadData())
        popTo(TimerListFragment::class.java, false)
        ToastUtils.showToast(R.string.sync_success)
    }

    /**
     * Without a network, shows an alert dialog instead of a toast. Otherwise the flag, spinner and
     * cleared command flags prepare a fresh run. The gateway branch deletes through its manager in
     * one call, while the normal branch keeps its manager so a force delete can follow.
     */
    private fun clickDelete() {
        if (Utils.netWorkCheck(App.get().applicationContext).not()) {
            AlertTipDialog.getInstance()
                    .show(
                            context, getString(R.string.network_error)
                    )
            return
        }

        flagDelete = true
        showProgressDialog()
        cmdFlags.clear()

        if (mTimerEntity != null) {
            // Restoring the stored name means the managers see the timer as saved, not with a
            // pending rename.
            mTimerEntity!!.name = oldName
        }

        if (NortazoManager.isHaveGateway) { //网关类型Timer的删除
            TimerDeleteManager().removeGatewayType(mTimerEntity, object : OperationListener {
                override fun onSuccess() {
                    callAfterSuccess()
                }

                override fun onFail(code: String, msg: String) {
                    hideProgressDialog()
                    AlertTipDialog.getInstance().show(context, msg)
                }
            })
        } else { //普通类型Timer的删除
            clickDeleteManager = TimerDeleteManager()
            clickDeleteManager!!.removeNormalType(
                    mTimerEntity,
                    object : OperationDeleteScheduleListener {
                        override fun onResult(
                                successList: List<DeviceEntity>,
                                failList: List<DeviceEntity>, errorMsg: String
                        ) {
                            hideProgressDialog()
                            if (errorMsg.isEmpty()) {
                                // An empty error string means the manager finished; any failed
                                // devices then get the force-delete prompt.
                                showResultDialog(failList)
                            } else {
                                AlertTipDialog.getInstance().show(context, errorMsg)
                            }
                        }

                        override fun onSuccessProgress(deviceEntity: DeviceEntity) {
                            // Posts to the main looper so the toast is shown from the UI thread.
                            Handler(Looper.getMainLooper()).post {
                                Toast.makeText(
                                        context,
                                        getString(R.string.progress_succeed, deviceEntity.name),
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        override fun onFailProgress(deviceEntity: DeviceEntity) {
                            Handler(Looper.getMainLooper()).post {
                                Toast.makeText(
                                        context,
                                        getString(R.string.progress_failed, deviceEntity.name),
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    })
        }
    }

    /**
     * A non-empty failList lists the names followed by the force-delete question. Only OK is wired
     * here, and it leads to processForceDelete. An empty list finishes the same way as a success.
     */
    private fun showResultDialog(failList: List<DeviceEntity>) {
        if (failList.isNotEmpty()) {
            //需要弹窗
            val confirmDialog = ConfirmDialog(context)
            confirmDialog.show()
            val stringBuilder = StringBuilder()
            for (entity: DeviceEntity in failList) {
                stringBuilder.append(entity.name)
                stringBuilder.append(",")
            }
            stringBuilder.append(getString(R.string.dialog_title_force_delete))
            confirmDialog.setConfirmTitle(stringBuilder.toString())
            confirmDialog.setOkListener {
                processForceDelete()
            }
        } else {
            callAfterSuccess()
        }
    }

    /**
     * Requires clickDeleteManager from the normal branch of clickDelete. Success returns to the
     * list; failure closes the spinner and shows the manager's message.
     */
    private fun processForceDelete() {
        showProgressDialog()
        clickDeleteManager!!.force(object : OperationListener {
            override fun onSuccess() {
                callAfterSuccess()
            }

            override fun onFail(code: String, msg: String) {
                hideProgressDialog()
                AlertTipDialog.getInstance().show(context, msg)
            }
        })
    }

    /**
     * Full rebind; every change to canChangeBeans goes through here.
     */
    fun updateUI() {
        adapter.notifyDataSetChanged()
    }

    /** 需要新建一个弹窗彻底修改超过一个目标的Timer */
    private fun showCreateNewOneDialogCauseOverOneTarget() {
        // Built on App.get().mActivity rather than this fragment's activity and made
        // non-cancelable; its OK listener does nothing further.
        ConfirmDialog(App.get().mActivity).run {
            show()
            setCancelable(false)
            setConfirmTitle(App.get().applicationContext.getString(R.string.more_devices_modify_msg))
            setCancelEnabled(false)
            setOk(R.string.done)
            setOkListener {
                //什么都不做
            }
        }
    }

    private fun initGridView() {
        // The indicator is given the same 2 rows and 4 columns below, so both compute the same
        // page count; a page holds up to 8 items, so 9 targets make two pages.
        val manager = PagerGridLayoutManager(2, 4, 1)
        // 最多做到2行x4列
        manager.setAllowContinuousScroll(false)
        view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).layoutManager = manager
        // The snap helper aligns scrolling to whole pages of the grid.
        val pagerGridSnapHelper = PagerGridSnapHelper()
        pagerGridSnapHelper.attachToRecyclerView(
                view!!.findViewById(R.id.recyclerView)
        )
        view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter = adapter
        manager.setPageListener(plistener)
        view!!.findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setMyRow(2)
        view!!.findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setMyColumn(4)
        view!!.findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setRecyclerView(
                view!!.findViewById(R.id.recyclerView)
        )
    }

    /**
     * In add mode the targets come straight from the arguments. Otherwise the devices holding this
     * timer are loaded on the io thread, and each one yields a single bean from its first
     * TimerItemState whose tid matches; only when no device matches are groups loaded and handled
     * the same way. For example, a device with items for tids 3 and 7, loaded for timer 7, yields
     * one bean built from the tid 7 item, carrying its name, icon and channel selection.
     */
    private fun initData() {
        Log.e(TAG, "")
        val timerEntity = mTimerEntity
        if (timerEntity != null) {
            val name = timerEntity.name
            //记录下旧的名字
            oldName = name
            canChangeBeans.clear()
            if (timerEntity.isAddTimerMode) {
                canChangeBeans.addAll(sendData)
                updateUI()
            } else {
                val disposable = DeviceRepository.getInstance().getByTimerId(timerEntity.tid)
                        .subscribeOn(Schedulers.io())
                        .doOnNext { deviceList: List<DeviceEntity?> ->
                            if (deviceList.size > 0) {
                                for (entity in deviceList) {
                                    for (timerItemState: TimerItemState? in entity!!.timerItems) {
                                        if (timerItemState!!.tid == timerEntity.tid) {
                                            val uiBean = TimerEditItemUiBean()
                                            canChangeBeans.add(uiBean)
                                            uiBean.isSelected = true
                                            uiBean.isOldDeviceOn = timerEntity.isDeviceOn
                                            // The fragment-level old values follow the last
                                            // matched entity, so with several targets they
                                            // describe the final one.
                                            this.isOldDeviceOn = timerEntity.isDeviceOn
                                            uiBean.oldCountDownTime = timerEntity.countdownTime
                                            this.oldCountDownTime = timerEntity.countdownTime
                                            uiBean.oldName = timerEntity.name
                                            uiBean.name = entity.name
                                            uiBean.iconOnResId = DeviceUiMap
                                                    .getDeviceUiMapWithEmptyCheck(entity.icon).onResId
                                            uiBean.iconOnSelectResId = DeviceUiMap
                                                    .getDeviceUiMapWithEmptyCheck(entity.icon)
                                                    .selectedResId
                                            uiBean.deviceEntity = entity
                                            uiBean.oldDeviceEntity = entity
                                            this.oldDeviceEntity = entity
                                            uiBean.isLeftPowerSelect = timerItemState.isLeftPowerSelect
                                            uiBean.isRightPowerSelect =
                                                    timerItemState.isRightPowerSelect
                                            uiBean.firstChannelEnabel =
                                                    timerItemState.panelModeData.firstChannelEnabel
                                            uiBean.secondChannelEnabel =
                                                    timerItemState.panelModeData.secondChannelEnabel
                                            uiBean.thirdChannelEnabel =
                                                    timerItemState.panelModeData.thirdChannelEnabel
                                            // break stops at the first matching item of this
                                            // device; later items with the same tid are ignored.
                                            break
                                        }
                                    }
                                }
                            } else {
                                // This synchronous query runs inside doOnNext on the io scheduler,
                                // so it does not block the main thread.
                                val groupList = GroupRepository.getInstance()
                                        .getByTimerIdSynchronized(timerEntity.tid)
                                if (groupList.size > 0) {
                                    for (groupEntity in groupList) {
                                        for (timerItemState: TimerItemState? in groupEntity!!.timerItems) {
                                            if (timerItemState!!.tid == timerEntity.tid) {
                                                val uiBean = TimerEditItemUiBean()
                                                canChangeBeans.add(uiBean)
                                                uiBean.isSelected = true
                                                uiBean.isOldDeviceOn = timerEntity.isDeviceOn
                                                uiBean.oldCountDownTime = timerEntity.countdownTime
                                                this.isOldDeviceOn = timerEntity.isDeviceOn
                                                this.oldCountDownTime = timerEntity.countdownTime
                                                uiBean.oldName = timerEntity.name
                                                uiBean.name = groupEntity.name
                                                uiBean.iconOnResId = GroupUiMap
                                                        .getUiMapWithEmptyCheck(groupEntity.icon).onResId
                                                uiBean.iconOnSelectResId =
                                                        GroupUiMap
                                                                .getUiMapWithEmptyCheck(groupEntity.icon)
                                                                .selectedResId
                                                uiBean.groupEntity = groupEntity
                                                uiBean.oldGroupEntity = groupEntity
                                                this.oldGroupEntity = groupEntity
                                                uiBean.isLeftPowerSelect = timerItemState.isLeftPowerSelect
                                                uiBean.isRightPowerSelect =
                                                        timerItemState.isRightPowerSelect
                                                uiBean.firstChannelEnabel =
                                                        timerItemState.panelModeData.firstChannelEnabel
                                                uiBean.secondChannelEnabel =
                                                        timerItemState.panelModeData.secondChannelEnabel
                                                uiBean.thirdChannelEnabel =
                                                        timerItemState.panelModeData.thirdChannelEnabel
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { o: List<DeviceEntity?> ->
                            if (canChangeBeans.size > 1) {
                                // More than one loaded target locks retargeting; see the modify
                                // button in initEvent.
                                isMoreDevices = true
                            }
                            updateUI()
                        }
                addDispose(disposable)
            }
        }
    }

    /**
     * Hides delete in add mode. The name, countdown and action labels are filled only when tid is
     * not negative, so a timer with tid -1 keeps the layout's default text; the countdown is
     * formatted from seconds by TimeUtils.second2HourMinute.
     */
    private fun initShowAllTitles() {
        if (mTimerEntity != null) {
            if (mTimerEntity!!.isAddTimerMode) {
                //添加模式隐藏删除按钮,只控制删除按钮的显示隐藏
                view!!.findViewById<TextView>(R.id.deleteTv).visibility = View.GONE
            }

            if (mTimerEntity!!.tid >= 0) {
                view!!.findViewById<TextView>(R.id.timeNameTv).text =
                        mTimerEntity!!.name
                view!!.findViewById<TextView>(R.id.timePeriodTv).text =
                        TimeUtils.second2HourMinute(mTimerEntity!!.countdownTime)
                if (mTimerEntity!!.isDeviceOn) {
                    view!!.findViewById<TextView>(R.id.actionValueTv)
                            .setText(R.string.on_btn)
                } else {
                    view!!.findViewById<TextView>(R.id.actionValueTv)
                            .setText(R.string.off_btn)
                }
            }
        }
    }

    /**
     * Shows the spinner only if initView managed to create it.
     */
    fun showProgressDialog() {
        if (progressTip != null) {
            progressTip!!.show()
        }
    }

    /**
     * Besides dismissing the spinner, this cancels the pending command timeout, so any path that
     * hides the spinner also stops the current retry chain.
     */
    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing) {
            progressTip!!.dismiss()
        }
        cancelTimeout()
    }

    /**
     * Reconciles initBeans with canChangeBeans for the given timer. A device present in both
     * (matched by did) or a group present in both (matched by gid) gets the timer id and a
     * TimerItemState updated from the edited bean, and is queued for adding; without a gateway a
     * kept group is also expanded into its member devices. A selected initial target with no match
     * has the timer stripped and is queued for deletion, a group through each of its member
     * devices. Targets found only in canChangeBeans get no queue entry here.
     */
    fun updateGroupComplete(timerEntity: TimerEntity) {
        mTimerEntity = timerEntity
        //先将所有包含该timer id 的设备或群组（改变的列表+）删除
        for (bean in initBeans) {
            if (bean.isSelected && bean.deviceEntity != null) {
                initIsDevice = true
            }
            var isSameDevice = false
            for (canchangeBean: TimerEditItemUiBean in canChangeBeans) {
                if (canchangeBean.isSelected && canchangeBean.groupEntity != null) {
                    //判断在编辑后的选择集合中是否包含Group 类型
                    canIsGroup = true
                }
                if (canchangeBean.deviceEntity != null && bean.deviceEntity != null && canchangeBean.deviceEntity!!.did ==
                        bean.deviceEntity!!.did
                ) {
                    isDevice = true
                    isSameDevice = true
                    if (mTimerEntity != null) {
                        if (!canchangeBean.deviceEntity!!.timerId.contains(mTimerEntity!!.tid)) {
                            canchangeBean.deviceEntity!!.timerId.add(mTimerEntity!!.tid)
                        }
                        if (canchangeBean.deviceEntity!!.timerItems == null) {
                            canchangeBean.deviceEntity!!.timerItems = ArrayList()
                        }
                        // Find-or-create the state for this timer: if several items share the tid
                        // the last one wins, and when none exists a new item is appended.
                        var getSameTimerState: TimerItemState? = null
                        var i = 0
                        val size: Int = canchangeBean.deviceEntity!!.timerItems.size
                        while (i <
                                size
                        ) {
                            if (canchangeBean.deviceEntity!!.timerItems.get(i).tid == mTimerEntity!!.tid) {
                                getSameTimerState = canchangeBean.deviceEntity!!.timerItems.get(i)
                            }
                            ++i
                        }
                        if (getSameTimerState == null) {
                            getSameTimerState = TimerItemState()
                            canchangeBean.deviceEntity!!.timerItems.add(getSameTimerState)
                        }
                        getSameTimerState.tid = mTimerEntity!!.tid
                        getSameTimerState.isLeftPowerSelect = canchangeBean.isLeftPowerSelect
                        getSameTimerState.isRightPowerSelect = canchangeBean.isRightPowerSelect

                        getSameTimerState.panelModeData.firstChannelEnabel = canchangeBean.firstChannelEnabel
                        getSameTimerState.panelModeData.secondChannelEnabel = canchangeBean.secondChannelEnabel
                        getSameTimerState.panelModeData.thirdChannelEnabel = canchangeBean.thirdChannelEnabel

                        // Each of the three panel channels gets power state 1 when the action is
                        // on and 0 when it is off, whichever channels are enabled.
                        getSameTimerState.panelModeData.powerStateFirst =
                                if (mTimerEntity!!.isDeviceOn) 1 else 0
                        getSameTimerState.panelModeData.powerStateSecond =
                                if (mTimerEntity!!.isDeviceOn) 1 else 0
                        getSameTimerState.panelModeData.powerStateThird =
                                if (mTimerEntity!!.isDeviceOn) 1 else 0

                        getSameTimerState.fanLightPower = mTimerEntity!!.isDeviceOn
                        getSameTimerState.fanSwitch = mTimerEntity!!.isDeviceOn
                        getSameTimerState.isFanCheckLocalSpeedValue = false
                        // An "on" fan timer restores the last fan speed, with 0 raised to 1; for
                        // example, fanLastSwitch 0 gives speed 1, and 3 stays 3.
                        if (getSameTimerState.fanSwitch) {
                            getSameTimerState.fanSpeedVlaue = canchangeBean.deviceEntity!!.fanLastSwitch
                            if (getSameTimerState.fanSpeedVlaue == 0) {
                                getSameTimerState.fanSpeedVlaue = 1
                            }
                        }

                        // Queued twice: deviceAdd drives the mesh commands, and deviceTYAdd drives
                        // the cloud upload and the device tasks.
                        deviceAdd.add(canchangeBean)
                        deviceTYAdd.add(canchangeBean)
                    }
                } else if (canchangeBean.groupEntity != null && bean.groupEntity != null) {
                    if (canchangeBean.groupEntity!!.gid == bean.groupEntity!!.gid) {
                        isSameDevice = true
                        groupAdd = canchangeBean.groupEntity
                        if (groupAdd != null) {
                            if (!groupAdd!!.timerId.contains(mTimerEntity?.tid)) {
                                groupAdd!!.timerId.add(mTimerEntity?.tid)
                            }
                            if (canchangeBean.groupEntity!!.timerItems == null) {
                                canchangeBean.groupEntity!!.timerItems = ArrayList()
                            }
                            var getSameTimerState: TimerItemState? = null
                            var i = 0
                            val size: Int = canchangeBean.groupEntity!!.timerItems.size
                            while (i <
                                    size
                            ) {
                                if (canchangeBean.groupEntity!!.timerItems.get(i).tid ==
                                        mTimerEntity?.tid
                                ) {
                                    getSameTimerState = canchangeBean.groupEntity!!.timerItems.get(i)
                                }
                                ++i
                            }
                            if (getSameTimerState == null) {
                                getSameTimerState = TimerItemState()
                                canchangeBean.groupEntity!!.timerItems.add(getSameTimerState)
                            }
                            getSameTimerState.tid = mTimerEntity?.tid ?: 0
                            getSameTimerState.isLeftPowerSelect = canchangeBean.isLeftPowerSelect
                            getSameTimerState.isRightPowerSelect = canchangeBean.isRightPowerSelect
                            getSameTimerState.panelModeData.firstChannelEnabel = canchangeBean.firstChannelEnabel
                            getSameTimerState.panelModeData.secondChannelEnabel =
                                    canchangeBean.secondChannelEnabel
                            getSameTimerState.panelModeData.thirdChannelEnabel =
                                    canchangeBean.thirdChannelEnabel
                            getSameTimerState.panelModeData.powerStateFirst =
                                    if (mTimerEntity!!.isDeviceOn) 1 else 0
                            getSameTimerState.panelModeData.powerStateSecond =
                                    if (mTimerEntity!!.isDeviceOn) 1 else 0
                            getSameTimerState.panelModeData.powerStateThird =
                                    if (mTimerEntity!!.isDeviceOn) 1 else 0

                            // Unlike the device branch, group states set isFanCheckLocalSpeedValue
                            // to true and set no fan speed.
                            getSameTimerState.isFanCheckLocalSpeedValue = true


                            // groupAdds and groupTYAdds carry this fresh bean, which points at
                            // groupAdd, so getTaskByGroupID reads the edited channel selection
                            // from it.
                            val groupUiBean = TimerEditItemUiBean().apply {
                                isSelected = canchangeBean.isSelected
                                groupEntity = groupAdd
                                name = canchangeBean.name
                                iconOnResId = canchangeBean.iconOnResId
                                iconOnSelectResId = canchangeBean.iconOnSelectResId
                                isLeftPowerSelect = canchangeBean.isLeftPowerSelect
                                isRightPowerSelect = canchangeBean.isRightPowerSelect
                                firstChannelEnabel = canchangeBean.firstChannelEnabel
                                secondChannelEnabel = canchangeBean.secondChannelEnabel
                                thirdChannelEnabel = canchangeBean.thirdChannelEnabel
                            }
                            isAddGroup = true
                            groupAdds.add(groupUiBean)
                            groupTYAdds.add(groupUiBean)
                            if (mTimerEntity != null) {
                                getSameTimerState.fanLightPower = mTimerEntity!!.isDeviceOn
                                getSameTimerState.fanSwitch = mTimerEntity!!.isDeviceOn
                            }
                        }
                        // Without a gateway, each member device is commanded directly. Channel
                        // selection is copied from the group bean only when the members resolve to
                        // PPT or FAN; other types get both sides selected. Each member device has
                        // the timer id taken out of its own timerId list before being queued.
                        if (!NortazoManager.isHaveGateway) {
                            val deviceList =
                                    DeviceRepository.getInstance().getByGidSynchronized(canchangeBean.groupEntity!!.gid)
                            val popType = GroupUtil.judgePopTypeByDevice(deviceList)
                            for (entity in deviceList) {
                                val uiBean = TimerEditItemUiBean().apply {
                                    isSelected = canchangeBean.isSelected
                                    deviceEntity = entity
                                    name = canchangeBean.name
                                    iconOnResId = canchangeBean.iconOnResId
                                    iconOnSelectResId = canchangeBean.iconOnSelectResId

                                    firstChannelEnabel = canchangeBean.firstChannelEnabel
                                    secondChannelEnabel = canchangeBean.secondChannelEnabel
                                    thirdChannelEnabel = canchangeBean.thirdChannelEnabel
                                    if (popType == PopType.PPT || popType == PopType.FAN) {
                                        isLeftPowerSelect = canchangeBean.isLeftPowerSelect
                                        isRightPowerSelect = canchangeBean.isRightPowerSelect
                                    } else {
                                        isLeftPowerSelect = true
                                        isRightPowerSelect = true
                                    }
                                }
                                if (entity.timerId.contains(mTimerEntity?.tid)) {
                                    entity.timerId.remove(mTimerEntity?.tid)
                                }
                                isAddGroup = true
                                deviceAdd.add(uiBean)
                                deviceTYAdd.add(uiBean)
                            }
                        }
                    }
                }
            }
            // A selected initial target that matched nothing in the edited list is being removed
            // from the timer.
            if (bean.isSelected && isSameDevice.not()) {
                if (bean.deviceEntity != null) {
                    if (bean.deviceEntity!!.timerId.contains(mTimerEntity?.tid)) {
                        bean.deviceEntity!!.timerId.remove(mTimerEntity?.tid)
                    }

                    // Removal goes through the iterator because removing from the list inside a
                    // for loop would throw ConcurrentModificationException.
                    val timerStateIter = bean.deviceEntity!!.timerItems.iterator()
                    while (timerStateIter.hasNext()) {
                        val getSameTimerState = timerStateIter.next()
                        if (mTimerEntity != null && getSameTimerState.tid == mTimerEntity!!.tid) {
                            timerStateIter.remove()
                        }
                    }
                    // deviceDelete drives the mesh delete commands, and deviceDateBaseDelete the
                    // later local write in deleteLocalDevice.
                    deviceDelete.add(bean)
                    deviceDateBaseDelete.add(bean)
                } else if (bean.groupEntity != null) {
                    groupDelete = bean.groupEntity
                    if (groupDelete != null) {
                        if (groupDelete!!.timerId.contains(mTimerEntity?.tid)) {
                            groupDelete!!.timerId.remove(mTimerEntity?.tid)
                        }

                        val getSameTimerState = groupDelete!!.timerItems.iterator()
                        while (getSameTimerState.hasNext()) {
                            val getItem = getSameTimerState.next()
                            if (mTimerEntity != null && getItem.tid == mTimerEntity!!.tid) {
                                getSameTimerState.remove()
                            }
                        }
                    }
                    // A removed group becomes one delete entry per member device, each carrying
                    // the group's name, icons and scene message.
                    for (entity in DeviceRepository.getInstance().getByGidSynchronized(bean.groupEntity!!.gid)) {
                        val uiBean = TimerEditItemUiBean().apply {
                            isSelected = bean.isSelected
                            deviceEntity = entity
                            sceneMsg = bean.sceneMsg
                            name = bean.name
                            iconOnResId = bean.iconOnResId
                            iconOnSelectResId = bean.iconOnSelectResId
                        }
                        if (entity.timerId.contains(mTimerEntity?.tid)) {
                            entity.timerId.remove(mTimerEntity?.tid)
                        }
                        deviceDelete.add(uiBean)
                        deviceDateBaseDelete.add(uiBean)
                    }
                }
            }
        }
        // Clearing the duplicate filter lets the first reply of this run through even if it
        // repeats a payload from an earlier run.
        addDeviceTempMap.clear()
        // With a gateway no mesh commands are sent, and the cloud scene is modified when one is
        // loaded or created otherwise. Without a gateway, addOrDeleteDevice returns false when
        // both queues are empty, and completion then runs at once.
        if (NortazoManager.isHaveGateway) {
            if (currentSceneBean != null) {
                updateScene()
            } else {
                addTYScene()
            }
        } else {
            if (!addOrDeleteDevice()) {
                deviceOperateComplete()
            }
        }
    }

    /** 如果初始是Device型，更改为了多个Group型，则在失败后需要把源设备中添加的定时ID过渡重置为Device形 */
    private fun resetInitDeviceTimerItem() {
        // Runs only when a device target was replaced by a group target. Each initial device loses
        // this timer from timerId and timerItems, and is written back on the io thread when
        // something was removed or the bean was selected; the result of that write is not
        // observed.
        if (initIsDevice && canIsGroup) {
            Log.e(TAG, "重置原来是Device后来是Group的情况")
            for (bean in initBeans) {
                if (bean.deviceEntity != null) {
                    //如果还包括自己的TimerId
                    var isOk = false
                    if (bean.deviceEntity!!.timerId.contains(mTimerEntity?.tid)) {
                        bean.deviceEntity!!.timerId.remove(mTimerEntity?.tid)
                        isOk = true
                    }
                    //需要删除该时间的TimerStateItem
                    val timerStateListssIter = bean.deviceEntity!!.timerItems.iterator()
                    while (timerStateListssIter.hasNext()) {
                        val getItem = timerStateListssIter.next()
                        if (mTimerEntity != null && getItem.tid == mTimerEntity!!.tid) {
                            timerStateListssIter.remove()
                            isOk = true
                        }
                    }
                    if (isOk || bean.isSelected) {
                        //更新数据库
                        val disposable =
                                DeviceRepository.getInstance().createOrUpdate(bean.deviceEntity)
                                        .subscribeOn(Schedulers.io())
                                        .subscribe()
                        addDispose(disposable)

                    }
                }
            }
        }
    }

    /**
     * Builds one cloud action per queued target: from groups when isAddGroup is set, otherwise
     * from devices, never a mix of the two. Targets that cannot be resolved give null and are
     * skipped, and a null entity gives an empty list.
     */
    private fun getAllTaskList(): ArrayList<SceneTask> {
        val mapList = ArrayList<SceneTask>()
        if (mTimerEntity != null) {
            val isOpen = mTimerEntity!!.isDeviceOn
            if (isAddGroup) {
                //获取组
                for (groupEntity in groupTYAdds) {
                    val sceneTask = getTaskByGroupID(groupEntity, isOpen)
                    if (sceneTask != null) {
                        mapList.add(sceneTask)
                    }
                }
            } else {
                for (deviceEntity in deviceTYAdd) {
                    val sceneTask = getTaskByDeviceID(deviceEntity, isOpen)
                    if (sceneTask != null) {
                        mapList.add(sceneTask)
                    }
                }
            }
        }
        return mapList
    }

    /**
     * Turns the countdown into a clock condition. The fire moment is now plus countdownTime
     * seconds, written as an HH:mm time and a yyyyMMdd date in the default time zone, with
     * "0000000" as the loop field; for example, a 5400 s countdown started at 14:20 gives 15:50 on
     * the same date. The multiplication by 1000 is done in Int, so it is exact only for countdowns
     * below 2,147,484 seconds.
     */
    private fun getConditions(): SceneCondition {
        var condition = SceneCondition()
        if (mTimerEntity != null) {
            val nowDate = System.currentTimeMillis() + mTimerEntity!!.countdownTime * 1000
            val nowTime = SimpleDateFormat("HH:mm").format(nowDate)
            val nowLoop = SimpleDateFormat("yyyyMMdd").format(nowDate)
            val name = mTimerEntity!!.name
            val timerMap = LinkedHashMap<String, String>()
            timerMap["name"] = name
            timerMap["time"] = nowTime
            timerMap["date"] = nowLoop
            timerMap["loop"] = "0000000"
            condition = NortazoManager.getInstance(context)
                    .getSceneTimerCondition(timerMap)
        }
        return condition
    }

    /**
     * Refuses, with a toast, a name that already has a cloud scene. Otherwise creates the scene
     * for the home with the condition from getConditions and the tasks from getAllTaskList. On
     * success the scene is cached by name and then disabled; on error the spinner closes and the
     * SDK message is shown.
     */
    private fun addTYScene() {
        val allScenesMap = NortazoManager.allScenesByName
        if (allScenesMap != null) {
            val it = allScenesMap[mTimerEntity?.name]
            if (it != null) {
                ToastUtils.showToast(R.string.toast_add_device_already_add)
                return
            }
        }
        val conditionsList = ArrayList<SceneCondition>()
        conditionsList.add(getConditions())
        NortazoManager.getInstance(context).createScene(
                NortazoManager.homeID,
                mTimerEntity?.name,
                "",
                conditionsList,
                getAllTaskList(), 1, object : ITuyaResultCallback<SceneBean> {
            override fun onSuccess(result: SceneBean) {
                result.setEnabled(false)
                NortazoManager.allScenesByName[mTimerEntity?.name] = result
                disEnableScene(result)
            }

            override fun onError(errorCode: String, error: String) {
                hideProgressDialog()
                ToastUtils.showToast(error)
            }
        })
    }

    /**
     * Both outcomes of the disable call continue with uploadDatebase, so a failed disable does not
     * stop the device updates.
     */
    private fun disEnableScene(result: SceneBean) {
        NortazoManager.getInstance(context).disableScene(result, object : IResultCallback {
            override fun onError(code: String, error: String) {
                uploadDatebase()
            }

            override fun onSuccess() {
                uploadDatebase()
            }
        })
    }

    /**
     * Requires currentSceneBean and mTimerEntity to be non-null. Replaces the scene's conditions,
     * actions and name with freshly built ones; on success it writes the removed devices locally
     * and disables the scene, which leads on to uploadDatebase.
     */
    private fun updateScene() {
        val conditionsList = ArrayList<SceneCondition>()
        conditionsList.add(getConditions())
        val taskBeanArrayList = getAllTaskList()
        currentSceneBean!!.conditions = conditionsList
        currentSceneBean!!.actions = taskBeanArrayList
        currentSceneBean!!.name = mTimerEntity!!.name
        NortazoManager.getInstance(context).modifyScene(currentSceneBean, object : ITuyaResultCallback<SceneBean> {
            override fun onSuccess(result: SceneBean) {
                deleteLocalDevice()
                disEnableScene(result)
            }

            override fun onError(errorCode: String, error: String) {
                hideProgressDialog()
                ToastUtils.showToast(error)
            }
        })
    }

    /**
     * Writes the entries of deviceDateBaseDelete one at a time, each only after the previous write
     * returned a non-null entity. updateGroupComplete already stripped this timer from these
     * entities, so writing them stores that removal. updateScene does not wait for this chain; it
     * starts the disable call right away.
     */
    fun deleteLocalDevice() {
        if (deviceDateBaseDelete.size > 0) {
            val itemUiBean = deviceDateBaseDelete.removeAt(0)
            val disposable: Disposable =
                    DeviceRepository.getInstance().createOrUpdate(itemUiBean.deviceEntity)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { entity ->
                                if (entity != null) {
                                    if (deviceDateBaseDelete.size > 0) {
                                        deleteLocalDevice()
                                    }
                                }
                            }
            addDispose(disposable)
        }
    }

    /**
     * Drains deviceTYAdd one entry per call. Offline with no groupAdd, each device is saved
     * locally and the next call follows on success or error; offline with a group, the first entry
     * is taken and processing jumps to deviceOperateComplete. Online, each device's rebuilt
     * description is saved as a cloud property on a new thread, and the next call comes only from
     * onSuccess. An empty queue runs deviceOperateComplete.
     */
    internal fun uploadDatebase() {
        if (deviceTYAdd.size > 0) {
            val itemUiBean: TimerEditItemUiBean = deviceTYAdd.removeAt(0)
            if (GlobalBean.offLineMode) { //离线模式
                if (groupAdd == null) {
                    val disposable: Disposable =
                            DeviceRepository.getInstance().createOrUpdate(itemUiBean.deviceEntity)
                                    .compose(RxGenericHelper.subIoObMain())
                                    .subscribe({ entity -> uploadDatebase() }, { uploadDatebase() })
                    addDispose(disposable)
                } else {
                    deviceOperateComplete()
                }
            } else {
                Thread {
                    if (itemUiBean.deviceEntity != null) {
                        val tuyaDeviceBean =
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                                        itemUiBean.deviceEntity!!.did
                                )]
                        val builderDevice =
                                NortazoBeanTuyaBuilder.builderDevice(itemUiBean.deviceEntity)
                        // The chain continues only from onSuccess below; when either lookup is
                        // null, this call ends without a next step.
                        if (builderDevice != null && tuyaDeviceBean != null) {
                            // Writes the builder's output under the "remark" code of the cloud
                            // device that was found by node id.
                            val map = LinkedHashMap<String, Any>()
                            map["bizType"] = 0
                            map["devId"] = tuyaDeviceBean.devId
                            map["code"] = "remark"
                            map["value"] = builderDevice
                            NortazoManager.getInstance(context)
                                    .saveProperty(map, object : DeviceCallBack() {
                                        override fun onSuccess() {
                                            uploadDatebase()
                                        }

                                    })
                        }
                    }
                }.start()
            }
        } else {
            deviceOperateComplete()
        }
    }

    /**
     * Deletes the cloud scene cached under the timer's name, at most once. On success it closes
     * the spinner, toasts, drops the cache entry, then deletes the timer row or goes to the
     * failure report. A missing scene or a repeat call only closes the spinner and toasts a delete
     * failure.
     */
    fun deleteTYScene(isDeleteDatebase: Boolean) {
        val scenesBeans = NortazoManager.allScenesByName
        val delete = scenesBeans[mTimerEntity?.name]
        if (delete != null && isDelete.not()) {
            isDelete = true
            NortazoManager.getInstance(App.get().mActivity)
                    .deleteScene(delete, object : IResultCallback {
                        override fun onSuccess() {
                            hideProgressDialog()
                            ToastUtils.showToast(R.string.sync_success)
                            sortAfterCreate()
                            NortazoManager.allScenesByName.remove(mTimerEntity?.name)
                            if (isDeleteDatebase) {
                                deleteTimerDb()
                            } else {
                                deleteORAddFailedDevice()
                            }
                        }

                        override fun onError(code: String, error: String) {
                            hideProgressDialog()
                            ToastUtils.showToast(error)
                        }
                    })
        } else {
            hideProgressDialog()
            ToastUtils.showToast(getString(R.string.delete_fail_with_device, delete?.name))
        }
    }

    /**
     * Builds a cloud action for one device target, or returns null when no cloud device matches
     * the node id derived from its did. Each product type writes a hex string built from the
     * selection and isOpen under its own data-point key, and "100" and "101" are added for every
     * type. itemUiBean must be non-null.
     */
    fun getTaskByDeviceID(itemUiBean: TimerEditItemUiBean?, isOpen: Boolean): SceneTask? {
        val getDeviceBean = itemUiBean!!.deviceEntity
        if (NortazoManager.allDeviceByNodeID != null && getDeviceBean != null &&
                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                        getDeviceBean.did
                )] != null
        ) {
            val deviceBean =
                    NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                            getDeviceBean.did
                    )]
            val actionsMap = HashMap<String, Any?>()

            val hours = (mTimerEntity!!.countdownTime / 3600)
                    .toByte() //等效于小时
            val minute = ((mTimerEntity!!.countdownTime - hours * 3600) / 60).toByte()
            val startTime = (mTimerEntity!!.tid and 0xFF).toByte()
            val startRecord = mTimerEntity!!.tid shr 8 and 0xFF

            val power = BinaryUtils.bytesToHexString(byteArrayOf())
            // Curtain: "02" when opening and "01" when closing.
            if (ProductType.CURTAIN === ProductType.getByName(getDeviceBean.hardwareName)) {
                if (isOpen) {
                    actionsMap["105"] = "02"
                } else {
                    actionsMap["105"] = "01"
                }
            } else if (ProductType.PPT === ProductType.getByName(getDeviceBean.hardwareName)) {
                // PPT payload, one byte per side: a selected side gets 1 or 0 from isOpen and an
                // unselected side gets 2. Left only while opening gives 02 01; right only while
                // closing gives 00 02; both while opening gives 01 01; neither gives 00 00.
                var aguestMorningStartRes = byteArrayOf(0x00.toByte(), 0x00.toByte())
                if (itemUiBean.isLeftPowerSelect && itemUiBean.isRightPowerSelect) {
                    aguestMorningStartRes =
                        byteArrayOf(if (isOpen) 0x01.toByte() else 0x00.toByte(), if (isOpen) 0x01.toByte() else 0x00.toByte())
                    Log.e("", "")

                } else if (itemUiBean.isLeftPowerSelect) {//左灯选中
                    aguestMorningStartRes =
                        byteArrayOf(0x02.toByte(), if (isOpen) 0x01.toByte() else 0x00.toByte())
                    Log.e("", "")
                } else if (itemUiBean.isRightPowerSelect) {//右灯
                    aguestMorningStartRes =
                        byteArrayOf(if (isOpen) 0x01.toByte() else 0x00.toByte(), 0x02.toByte())
                    Log.e("", "")
                } else {
                    if (!isOpen){
                        aguestMorningStartRes = byteArrayOf(0x00.toByte(), 0x00.toByte())
                    }
                }
                val ppModeRes = BinaryUtils.bytesToHexString(aguestMorningStartRes)
                actionsMap["107"] = ppModeRes!!
                Log.e("", ppModeRes)
            } else if (ProductType.FAN === ProductType.getByName(getDeviceBean.hardwareName)) {
                if (itemUiBean.isLeftPowerSelect && itemUiBean.isRightPowerSelect) {
                    // Three bytes: on/off, last fan speed minus one (0 when the speed is 0 or
                    // less), then on/off again; for example, fanLastSwitch 3 while opening gives
                    // 01 02 01.
                    val aguestPlusResult = byteArrayOf(
                        if (isOpen) 0x01.toByte() else 0x00.toByte()
                        , if (getDeviceBean.fanLastSwitch > 0) (getDeviceBean.fanLastSwitch - 1).toByte() else 0x00.toByte(),
                        if (isOpen) 0x01.toByte() else 0x00.toByte()
                    )
                    val aguestPlus = BinaryUtils.bytesToHexString(aguestPlusResult)
                    actionsMap["104"] = aguestPlus!!
                    Log.e("", aguestPlus)
                } else if (itemUiBean.isLeftPowerSelect) {
                    // A single selected side writes an empty payload under its own key.
                    val errorPower = BinaryUtils.bytesToHexString(byteArrayOf())
                    actionsMap["105"] = errorPower!!
                    Log.e("", "单通道扇叶：" + errorPower)
                } else if (itemUiBean.isRightPowerSelect) {
                    val errorPower = BinaryUtils.bytesToHexString(byteArrayOf())
                    actionsMap["107"] = errorPower!!
                    Log.e("", errorPower)
                } else {
                    // With neither side selected, opening writes the same three-byte form as both
                    // sides, and closing writes an empty payload.
                    if (isOpen) {
                        val aguestPlusResult = byteArrayOf(
                            0x01.toByte(), if (getDeviceBean.fanLastSwitch > 0) (getDeviceBean.fanLastSwitch - 1).toByte() else 0x00.toByte(), 0x01.toByte()
                        )
                        val aguestPlus = BinaryUtils.bytesToHexString(aguestPlusResult)
                        actionsMap["104"] = aguestPlus!!
                        Log.e("", aguestPlus)
                    } else {
                        val errorPower = BinaryUtils.bytesToHexString(byteArrayOf())
                        actionsMap["104"] = errorPower!!
                        Log.e("", errorPower)
                    }

                }
            } else if (ProductType.TDS_1 === ProductType.getByName(getDeviceBean.hardwareName) ||
                    ProductType.TDS_2 === ProductType.getByName(getDeviceBean.hardwareName) ||
                    ProductType.TDS_3 === ProductType.getByName(getDeviceBean.hardwareName) ||
                    ProductType.TSS_1 === ProductType.getByName(getDeviceBean.hardwareName) ||
                    ProductType.TSS_2 === ProductType.getByName(getDeviceBean.hardwareName) ||
                    ProductType.TSS_3 === ProductType.getByName(getDeviceBean.hardwareName)
            ) {
                var aguestMorningStartRes = byteArrayOf()
                // Only the first-channel-only case carries bytes: 01 01 01, then the on/off byte,
                // then 00. Every other combination, including none enabled, writes an empty
                // payload.
                if (itemUiBean.firstChannelEnabel && itemUiBean.secondChannelEnabel && itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (itemUiBean.firstChannelEnabel && itemUiBean.secondChannelEnabel && !itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (itemUiBean.firstChannelEnabel && !itemUiBean.secondChannelEnabel && itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (!itemUiBean.firstChannelEnabel && itemUiBean.secondChannelEnabel && itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (itemUiBean.firstChannelEnabel && !itemUiBean.secondChannelEnabel && !itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf(0x01.toByte(), 0x01.toByte(), 0x01.toByte(), if (isOpen) 0x01.toByte() else 0x00.toByte(), 0x00.toByte())
                } else if (!itemUiBean.firstChannelEnabel && itemUiBean.secondChannelEnabel && !itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (!itemUiBean.firstChannelEnabel && !itemUiBean.secondChannelEnabel && itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                }
                val algModeRes = BinaryUtils.bytesToHexString(aguestMorningStartRes)
                actionsMap["105"] = algModeRes!!
                Log.e("", algModeRes)
            } else {
                // Any other product type takes a plain boolean under "1".
                actionsMap["1"] = isOpen
            }
            actionsMap["100"] = power

            // deviceBean was already checked non-null in the condition above.
            actionsMap["101"] = deviceBean!!.getProductId()
            return NortazoManager.getInstance(context)
                    .createDeviceTask(deviceBean.getDevId(), actionsMap)
        }
        return null
    }

    /**
     * Group version of getTaskByDeviceID. The type comes from the group's member devices, and the
     * cloud group is found by name in the home's group list, with the last match winning and null
     * returned when none matches. The group must have at least one member device, because
     * devList[0] is read before any check.
     */
    private fun getTaskByGroupID(itemUiBean: TimerEditItemUiBean?, isOpen: Boolean): SceneTask? {
        val getGroupBean = itemUiBean!!.groupEntity
        if (getGroupBean != null &&
                getGroupBean.name != null &&
                NortazoManager.homeBean.groupList != null &&
                NortazoManager.homeBean.groupList.size > 0
        ) {
            val devList =
                DeviceRepository.getInstance().getByGidSynchronized(getGroupBean.gid)
            val devOne = devList[0] //用于获取更详细的分类
            val tag = GroupUtil.judgePopTypeByDevice(devList)

            var groupBean: GroupBean? = null
            //获取组实体
            for (mGroupBean in NortazoManager.homeBean.groupList) {
                if (mGroupBean != null
                        && mGroupBean.name != null
                        && mGroupBean.name.equals(getGroupBean.name)
                ) {
                    groupBean = mGroupBean
                }
            }
            if (groupBean == null) {
                return null
            }
            val actionsMap = HashMap<String, Any?>()
            val hours = (mTimerEntity!!.countdownTime / 3600)
                    .toByte() //等效于小时
            val minute = ((mTimerEntity!!.countdownTime - hours * 3600) / 60).toByte()
            val startTime = (mTimerEntity!!.tid and 0xFF).toByte()
            val startRecord = mTimerEntity!!.tid shr 8 and 0xFF

            val power = BinaryUtils.bytesToHexString(byteArrayOf())
            if (PopType.CURTAIN === tag) {
                if (isOpen) {
                    actionsMap["105"] = "02"
                } else {
                    actionsMap["105"] = "01"
                }
                // Most group types send an empty string under "101", where the device version
                // sends the product id.
                actionsMap["101"] = ""
            } else if (PopType.PPT === tag) {
                // Unlike the device version, the group PPT payload starts as 01 01, so neither
                // side selected while opening sends 01 01; closing still sends 00 00.
                var aguestMorningStartRes: ByteArray = byteArrayOf(0x01.toByte(), 0x01.toByte())
                if (itemUiBean.isLeftPowerSelect && itemUiBean.isRightPowerSelect) {
                    aguestMorningStartRes =
                        byteArrayOf(if (isOpen) 0x01.toByte() else 0x00.toByte(), if (isOpen) 0x01.toByte() else 0x00.toByte())
                    Log.e("", "")

                } else if (itemUiBean.isLeftPowerSelect) {//左灯选中
                    aguestMorningStartRes =
                        byteArrayOf(0x02.toByte(), if (isOpen) 0x01.toByte() else 0x00.toByte())
                    Log.e("", "")
                } else if (itemUiBean.isRightPowerSelect) {//右灯
                    aguestMorningStartRes =
                        byteArrayOf(if (isOpen) 0x01.toByte() else 0x00.toByte(), 0x02.toByte())
                    Log.e("", "")
                } else {
                    if (!isOpen){
                        aguestMorningStartRes = byteArrayOf(0x00.toByte(), 0x00.toByte())
                    }
                }
                val ppModeRes = BinaryUtils.bytesToHexString(aguestMorningStartRes)
                actionsMap["107"] = ppModeRes!!
                actionsMap["101"] = ""
                Log.e("", ppModeRes)
            } else if (PopType.FAN === tag) {
                if (itemUiBean.isLeftPowerSelect && itemUiBean.isRightPowerSelect) {
                    val aguestPlusResult = byteArrayOf(
                        if (isOpen) 0x01.toByte() else 0x00.toByte()
                        , if (devOne.fanLastSwitch > 0) (devOne.fanLastSwitch - 1).toByte() else 0x00.toByte(),
                        if (isOpen) 0x01.toByte() else 0x00.toByte()
                    )

                    val aguestPlus = BinaryUtils.bytesToHexString(aguestPlusResult)
                    actionsMap["104"] = aguestPlus!!
                    Log.e("", aguestPlus)
                } else if (itemUiBean.isLeftPowerSelect) {
                    val errorPower = BinaryUtils.bytesToHexString(byteArrayOf())
                    actionsMap["105"] = errorPower!!
                    Log.e("", "单通道扇叶：" + errorPower)
                } else if (itemUiBean.isRightPowerSelect) {
                    val errorPower = BinaryUtils.bytesToHexString(byteArrayOf())
                    actionsMap["107"] = errorPower!!
                    Log.e("", errorPower)
                } else {
                    if (isOpen) {
                        val aguestPlusResult = byteArrayOf(
                            0x01.toByte(), if (devOne.fanLastSwitch > 0) (devOne.fanLastSwitch - 1).toByte() else 0x00.toByte(), 0x01.toByte()
                        )
                        val aguestPlus = BinaryUtils.bytesToHexString(aguestPlusResult)
                        actionsMap["104"] = aguestPlus!!
                        Log.e("", aguestPlus)
                    } else {
                        val errorPower = BinaryUtils.bytesToHexString(byteArrayOf())
                        actionsMap["104"] = errorPower!!
                        Log.e("", errorPower)
                    }
                }
                actionsMap["101"] = ""
            } else if (ProductType.TDS_1 === ProductType.getByName(devOne.hardwareName) ||
                    ProductType.TDS_2 === ProductType.getByName(devOne.hardwareName) ||
                    ProductType.TDS_3 === ProductType.getByName(devOne.hardwareName) ||
                    ProductType.TSS_1 === ProductType.getByName(devOne.hardwareName) ||
                    ProductType.TSS_2 === ProductType.getByName(devOne.hardwareName) ||
                    ProductType.TSS_3 === ProductType.getByName(devOne.hardwareName)
            ) {
                // The TDS/TSS check reads only the first member device, and for groups every
                // channel combination sends an empty payload.
                var aguestMorningStartRes = byteArrayOf()
                if (itemUiBean.firstChannelEnabel && itemUiBean.secondChannelEnabel && itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (itemUiBean.firstChannelEnabel && itemUiBean.secondChannelEnabel && !itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (itemUiBean.firstChannelEnabel && !itemUiBean.secondChannelEnabel && itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (!itemUiBean.firstChannelEnabel && itemUiBean.secondChannelEnabel && itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (itemUiBean.firstChannelEnabel && !itemUiBean.secondChannelEnabel && !itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (!itemUiBean.firstChannelEnabel && itemUiBean.secondChannelEnabel && !itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                } else if (!itemUiBean.firstChannelEnabel && !itemUiBean.secondChannelEnabel && itemUiBean.thirdChannelEnabel) {
                    aguestMorningStartRes = byteArrayOf()
                }
                val algModeRes = BinaryUtils.bytesToHexString(aguestMorningStartRes)
                actionsMap["105"] = algModeRes!!
                Log.e("", algModeRes)
            } else { //普通类型设备
                actionsMap["1"] = isOpen
                actionsMap["101"] = ""
            }
            actionsMap["100"] = power
            return NortazoManager.getInstance(context)
                    .createGroupTask(groupBean.id, actionsMap)
        }
        return null
    }

    /**
     * One flag per dequeued command, appended by addCmdFlagBean. setCmdFlag writes the newest one,
     * so the two calls must stay paired, or an empty list throws at index -1. clickDelete clears
     * the list before a new run.
     */
    internal var cmdFlags = ArrayList<CmdTimeOutFlagBean>()

    /**
     * Drains deletes before adds, one item per call: it moves the item into device2apply, appends
     * a flag, resets retries and sends. It returns false only when both queues are empty, which
     * callers take as the signal to finish. A true result means a timeout or a reply will later
     * call back here for the next item.
     */
    fun addOrDeleteDevice(): Boolean {
        if (deviceDelete.isNotEmpty()) {
            device2apply = deviceDelete.removeAt(0)
            addCmdFlagBean()
            retryCount = 0
            return sendDeleteCmd()
        } else if (deviceAdd.isNotEmpty()) {
            device2apply = deviceAdd.removeAt(0)
            addCmdFlagBean()
            retryCount = 0
            return sendAddCmd()
        }
        return false
    }

    /**
     * deviceAdd and deviceDelete feed the mesh commands, and deviceTYAdd feeds uploadDatebase and
     * the device cloud tasks. groupAdds and groupTYAdds hold edited groups, and
     * deviceDateBaseDelete feeds deleteLocalDevice. The two global lists drive the broadcast and
     * per-device delete replies.
     */
    private val deviceAdd = ArrayList<TimerEditItemUiBean>()
    private val deviceTYAdd = ArrayList<TimerEditItemUiBean>()
    private val groupAdds = ArrayList<TimerEditItemUiBean>()
    private val groupTYAdds = ArrayList<TimerEditItemUiBean>()
    private val deviceDelete = ArrayList<TimerEditItemUiBean>()
    private val deviceDateBaseDelete = ArrayList<TimerEditItemUiBean>()
    private val globalDeviceDeletes = ArrayList<TimerEditItemUiBean>()
    private val globalRetryDeviceDeletes = ArrayList<TimerEditItemUiBean>()
    private var map: Map<String, Any> = ArrayMap()
    /**
     * Names of devices whose command ran out of retries; deleteORAddFailedDevice reports them.
     */
    private val nameLists: ArrayList<String> = ArrayList<String>()

    /**
     * The handler holds only a weak reference to the fragment. delaySend posts to it, and a
     * matching reply removes the pending posts.
     */
    private val outerClass = WeakReference<TimerEditNewFragment>(this)
    private val mMyHandler: MyHandler = MyHandler(outerClass)

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var content: TextView = itemView.findViewById(R.id.itemTv)
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the fragment. handleMessage does nothing; work arrives only as runnables posted by
     * delaySend.
     */
    class MyHandler constructor(private val outerClass: WeakReference<TimerEditNewFragment>) : Handler() {

        override fun handleMessage(msg: Message) {

        }
    }

    /**
     * Handles one mesh reply for the in-flight add or delete. A payload identical to the previous
     * one from the same source is dropped, and only replies from device2apply whose timer bytes
     * match are used. There are four shapes: first byte 0xA9 or 0xAD with the tid bytes at [2] and
     * [3], and 0x54 or 0x58 with them at [3] and [4]. For example, tid 0x0207 gives 07 then 02, so
     * A9 xx 07 02 01 acknowledges an add.
     */
    private fun timeNormalOperator(event: MeshResponseEvent) {
        val sourceId = event.data.getInt("DeviceIdSrc")
        val receivedBytes = event.data.getByteArray("DatagramOctets")
        if (receivedBytes != null) {
            if (addDeviceTempMap[sourceId] != null && addDeviceTempMap[sourceId]!!.contentEquals(
                            receivedBytes
                    )
            ) {
                return
            }
            addDeviceTempMap[sourceId] = receivedBytes
            if (mTimerEntity != null) {
                val startTime = mTimerEntity!!.tid and 0xFF
                val startRecord = mTimerEntity!!.tid shr 8 and 0xFF
                if (device2apply != null) {
                    if (device2apply!!.deviceEntity!!.hardwareId == sourceId) { //成功失败通知都需过滤，防止其他群组下发的命令在本处弹窗
                        if (receivedBytes[0] == 0xA9.toByte() &&
                                receivedBytes[2] == startTime.toByte() &&
                                receivedBytes[3] == startRecord.toByte()
                        ) {
                            // Status 1 records success and the did. Any other value toasts,
                            // records failure and drops the device from deviceTYAdd. Both outcomes
                            // go to save2Db, which moves the queue on.
                            if (receivedBytes[4] == 1.toByte()) {
                                cancelTimeout()
                                setCmdFlag(true)
                                addSucList.add(device2apply!!.deviceEntity!!.did)
                                save2Db(device2apply!!.deviceEntity!!)
                            } else {
                                ToastUtils.showToast(getString(R.string.add_fail_with_device, device2apply!!.deviceEntity!!.name))
                                cancelTimeout()
                                setCmdFlag(false)
                                save2Db(device2apply!!.deviceEntity!!)
                                if (deviceTYAdd.size > 0) {
                                    deviceTYAdd.remove(device2apply) //添加失败的也不加入云端
                                }
                            }
                        }
                    }
                    if (device2apply!!.deviceEntity!!.hardwareId == sourceId) {
                        if (receivedBytes[0] == 0x54.toByte() &&
                                receivedBytes[3] == startTime.toByte() &&
                                receivedBytes[4] == startRecord.toByte()
                        ) {
                            // Same handling as the 0xA9 form, with every field one byte later.
                            if (receivedBytes[5] == 1.toByte()) {
                                cancelTimeout()
                                setCmdFlag(true)
                                addSucList.add(device2apply!!.deviceEntity!!.did)
                                save2Db(device2apply!!.deviceEntity!!)
                            } else {
                                ToastUtils.showToast(getString(R.string.add_fail_with_device, device2apply!!.deviceEntity!!.name))
                                cancelTimeout()
                                setCmdFlag(false)
                                save2Db(device2apply!!.deviceEntity!!)
                                if (deviceTYAdd.size > 0) {
                                    deviceTYAdd.remove(device2apply) //添加失败的也不加入云端
                                }
                            }
                        }
                    }
                    if (device2apply!!.deviceEntity!!.hardwareId == sourceId) {
                        if (receivedBytes[0] == 0xAD.toByte() && receivedBytes[2] ==
                                startTime.toByte() &&
                                receivedBytes[3] == startRecord.toByte()) {
                            cancelTimeout()
                            // For these two shapes both result values record success, so any
                            // matching reply counts as delivered.
                            if (receivedBytes[4] == 0.toByte()) {
                                setCmdFlag(true)
                                SLog.d("")
                            } else {
                                setCmdFlag(true)
                            }
                            save2Db(device2apply!!.deviceEntity!!)
                        }
                    }
                    if (device2apply!!.deviceEntity!!.hardwareId == sourceId) {
                        if (receivedBytes[0] == 0x58.toByte() && receivedBytes[3] ==
                                startTime.toByte() &&
                                receivedBytes[4] == startRecord.toByte()) {
                            cancelTimeout()
                            if (receivedBytes[5] == 0.toByte()) {
                                setCmdFlag(true)
                                SLog.d("")
                            } else {
                                setCmdFlag(true)
                            }
                            save2Db(device2apply!!.deviceEntity!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles acknowledgements for the per-device delete sequence, only while isDeleteScene is set
     * and the index is in range. A reply from the current device with matching tid bytes, and
     * either first byte 0xAD with 3 at [1] or 0x58 with 4 at [1], cancels the pending resend and
     * moves to the next device.
     */
    fun timeRetryOperator(event: MeshResponseEvent) {
        val sourceId = event.data.getInt("DeviceIdSrc")
        val receivedBytes = event.data.getByteArray("DatagramOctets")
        if (mTimerEntity != null) {
            val startTime = mTimerEntity!!.tid and 0xFF
            val startRecord = mTimerEntity!!.tid shr 8 and 0xFF
            if (isDeleteScene) {
                if (receivedBytes != null) {
                    if (currentDeleteSendIndex <
                            globalRetryDeviceDeletes.size
                    ) {
                        val currentTyBean = globalRetryDeviceDeletes[currentDeleteSendIndex]
                        if (currentTyBean.deviceEntity!!.hardwareId == sourceId) {
                            if (receivedBytes[0] == 0xAD.toByte() && receivedBytes[1] == 3.toByte() && receivedBytes[2] == startTime.toByte() && receivedBytes[3] == startRecord.toByte()) {
                                mMyHandler.removeCallbacksAndMessages(null)
                                currentDeleteSendIndex++
                                startRetry()
                            }
                            if (currentTyBean.deviceEntity!!.hardwareId == sourceId) {
                                if (receivedBytes[0] == 0x58.toByte() && receivedBytes[1] == 4.toByte() && receivedBytes[3] == startTime.toByte() && receivedBytes[4] == startRecord.toByte()) {
                                    mMyHandler.removeCallbacksAndMessages(null)
                                    currentDeleteSendIndex++
                                    startRetry()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Final cloud step for the mesh path, started on a plain thread by save2Db and
     * createAddTimeOut. Offline mode skips the scene and only uploads devices; otherwise the scene
     * is modified or created, which also ends in uploadDatebase.
     */
    fun deviceOperateCompleteByTuya() {
        if (GlobalBean.offLineMode) {
            uploadDatebase()
        } else {
            if (currentSceneBean != null) {
                updateScene()
            } else {
                addTYScene()
            }
        }
    }

    /**
     * With a gateway the run counts as successful. Without one it fails only when no flag
     * succeeded, so flags false, true, false count as success. A failed run goes straight to the
     * report; a successful one first writes groupAdd, groupDelete and the timer on the io thread.
     * With no flags and no gateway, the method does nothing.
     */
    fun deviceOperateComplete() {
        if (cmdFlags.size > 0 || NortazoManager.isHaveGateway) {
            var isFailed = true
            for (bean in cmdFlags) {
                if (bean.isSendSuccess && !NortazoManager.isHaveGateway) {
                    isFailed = false
                }
            }
            if (NortazoManager.isHaveGateway) {
                isFailed = false
            }
            hideProgressDialog()
            if (isFailed) {
                deleteORAddFailedDevice()
            } else {
                val noNullEntity = mTimerEntity
                if (noNullEntity != null) {
                    // The string only starts the chain on the io scheduler; its value is not used.
                    val disposable: Disposable = Observable.just("jjj")
                            .subscribeOn(Schedulers.io())
                            .flatMap { s ->
                                //更新数据库中的Group & TimerItem
                                if (groupAdd != null) {
                                    GroupRepository.getInstance().updateSynchronized(groupAdd)
                                }
                                if (groupDelete != null) {
                                    GroupRepository.getInstance().updateSynchronized(groupDelete)
                                }
                                TimerRepository.getInstance()
                                        .createOrUpdateSynchronized(noNullEntity)
                                Observable.just("group complete")
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { o ->
                                hideProgressDialog()
                                deleteORAddFailedDevice()
                            }
                    addDispose(disposable)
                }
            }
        }
    }


    /**
     * Arms a 3 s timeout for the current add, and each expiry before the ninth sends the command
     * again. A silent device therefore gets 9 sends over about 27 s before it is marked failed and
     * named in nameLists. The next item then starts; with both queues empty, delete mode completes
     * the delete, and add mode goes to deviceOperateComplete when there is a gateway or no
     * acknowledged add, and otherwise to the cloud step on a new thread.
     */
    fun createAddTimeOut() {
        val disposable = Observable.just("time out")
                .delay(
                        3L,
                        TimeUnit.SECONDS
                )
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    if (retryCount < 8) {
                        retryCount++
                        sendAddCmd()
                    } else {
                        setCmdFlag(false)
                        if (device2apply != null) {
                            nameLists.add(device2apply!!.name)
                            if (!addOrDeleteDevice()) { //如果已经没有需要操作的设备
                                if (isDeleteScene) {
                                    deleteCmdSendComplete()
                                } else {
                                    if (NortazoManager.isHaveGateway || addSucList.size <= 0) {
                                        deviceOperateComplete()
                                    } else {
                                        Thread { this.deviceOperateCompleteByTuya() }.start()
                                    }
                                }
                            }
                        }
                    }
                }
        mTimeOutDisposable = disposable
        addDispose(disposable)
    }

    /**
     * Delete counterpart of createAddTimeOut, with a 5 s delay and 5 resends, so a silent device
     * gets 6 sends over about 30 s; on completion it does not check addSucList.
     */
    fun createDeleteTimeOut() {
        val disposable = Observable.just("time out")
                .delay(
                        5L,
                        TimeUnit.SECONDS
                )
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    if (retryCount < 5) { //进行删除重发
                        retryCount++
                        sendDeleteCmd()
                    } else {
                        setCmdFlag(false)
                        if (device2apply != null) {
                            nameLists.add(device2apply!!.name)
                            if (!addOrDeleteDevice()) { //如果已经没有需要操作的设备
                                if (isDeleteScene) {
                                    deleteCmdSendComplete()
                                } else {
                                    deviceOperateComplete()
                                }
                            }
                        }
                    }
                }
        mTimeOutDisposable = disposable
        addDispose(disposable)
    }

    private fun sortAfterCreate() {
        val offLineMode = GlobalBean.offLineMode
    }

    /** 此时可能既有添加设备没成功，也有删除有设备(多选情况下) */
    fun deleteORAddFailedDevice() {
        // Ends a mesh run. With no failed names it reloads, resets initial devices that became a
        // group, and pops to TimerDetailFragment when editing a loaded scene outside delete mode,
        // or to TimerListFragment otherwise. With failed names it shows the failure dialog, with a
        // single name as it is and several joined by commas, for example "Lamp,Fan".
        if (isDevice) {
            if (nameLists.size == 0) {
                if (currentSceneBean != null && !flagDelete) {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    resetInitDeviceTimerItem()
                    popTo(TimerDetailFragment::class.java, false)
                } else {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    resetInitDeviceTimerItem()
                    popTo(TimerListFragment::class.java, false)
                }
                ToastUtils.showToast(R.string.sync_success)
                sortAfterCreate()
            } else if (nameLists.size == 1) {
                var deluce = ""
                for (name in nameLists) {
                    deluce = name
                }
                deleteORAddTimer(deluce)
            } else {
                var deluce = ""
                for (name in nameLists) {
                    if (deluce.isEmpty()) {
                        deluce = name
                    } else {
                        deluce = "$deluce,$name"
                    }
                }
                deleteORAddTimer(deluce)
            }
        } else {
            if (nameLists.size == 0) {
                if (currentSceneBean != null && !flagDelete) {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    resetInitDeviceTimerItem()
                    popTo(TimerDetailFragment::class.java, false)
                } else {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    resetInitDeviceTimerItem()
                    popTo(TimerListFragment::class.java, false)
                }
                ToastUtils.showToast(R.string.sync_success)
                sortAfterCreate()
            } else if (nameLists.size == 1) {
                var deluce = ""
                for (name in nameLists) {
                    deluce = name
                }
                deleteORAddTimer(deluce)
            } else {
                var deluce = ""
                for (name in nameLists) {
                    if (deluce.isEmpty()) {
                        deluce = name
                    } else {
                        deluce = "$deluce,$name"
                    }
                }
                deleteORAddTimer(deluce)
            }
        }
    }

    fun deleteORAddTimer(name: String) {
        // Shows a non-cancelable report of failed devices, worded for delete or bind according to
        // isDeleteScene. Both buttons reload and navigate like the success path but skip
        // resetInitDeviceTimerItem.
        hideProgressDialog()
        ConfirmDialog(activity).run {
            show()
            setCancelable(false)
            var content: String? = ""
            if (isDeleteScene) {
                content = getString(R.string.device_delete_cmd_failed, name)
            } else { //添加
                content = getString(R.string.device_bind_cmd_failed, name)
            }
            setConfirmTitle(content)
            setCancelEnabled(false)
            setCancel(getString(R.string.dialog_action_delete))
            setOk(getString(R.string.dialog_action_yes))
            setOkListener {
                //执行返回操作
                if (currentSceneBean != null && !flagDelete) {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    popTo(TimerDetailFragment::class.java, false)
                } else {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    popTo(TimerListFragment::class.java, false)
                }
            }
            setCancelListener {
                //执行返回操作
                if (currentSceneBean != null && !flagDelete) {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    popTo(TimerDetailFragment::class.java, false)
                } else {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    popTo(TimerListFragment::class.java, false)
                }
            }
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        @JvmStatic
        fun newInstance(entity: TimerEntity, sendData: ArrayList<TimerEditItemUiBean>) = TimerEditNewFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PARAM1, entity)
                putSerializable(ARG_PARAM2, sendData)
            }
        }
    }


    fun cancelTimeout() {
        // Does nothing when no timeout is armed or the armed one has already been disposed.
        if (mTimeOutDisposable != null && !mTimeOutDisposable!!.isDisposed) {
            mTimeOutDisposable!!.dispose()
        }
    }

    fun deleteCmdSendComplete() {
        // When flags were recorded and none succeeded, toasts all_send_fail; the timer row is
        // deleted in every case.
        var isFailed = false
        if (cmdFlags.size > 0) {
            isFailed = true
            for (bean in cmdFlags) {
                if (bean.isSendSuccess) {
                    isFailed = false
                }
            }
            if (isFailed) {
                ToastUtils.showToast(R.string.all_send_fail)
            } //仍需要进行删除操作
            deleteTimerDb()
        } else { //空列表则表示，没有删除设备的逻辑在
            deleteTimerDb()
        }
    }

    fun deleteTimerDb() {
        // Deletes the timer row by tid on the io thread and writes back groupDelete, then on the
        // main thread closes the spinner and reports through deleteORAddFailedDevice. Does nothing
        // for a null entity.
        if (mTimerEntity != null) {
            val disposable = TimerRepository.getInstance().deleteBySid(mTimerEntity!!.tid)
                    .subscribeOn(Schedulers.io())
                    .flatMap { s ->
                        if (groupDelete != null) {
                            GroupRepository.getInstance().updateSynchronized(groupDelete)
                        }
                        Observable.just("complete")
                    }
                    .doOnNext { s -> }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { complete ->
                        hideProgressDialog()
                        deleteORAddFailedDevice()
                    }
            addDispose(disposable)
        }
    }

    fun deleteAnyWayConfirmation() {
        // Offers to finish the delete even though some devices did not answer. Accept runs
        // deleteCmdSendComplete; cancel dismisses the dialog and clears it so a later call builds
        // a new one.
        if (deleteDialog == null) {
            deleteDialog = DialogMaterial(
                    activity,
                    getString(R.string.delete_timer),
                    getString(R.string.some_device_no_response)
            )
        }
        deleteDialog?.addCancelButton(
                getString(R.string.cancel)
        ) {
            deleteDialog?.dismiss()
            deleteDialog = null
        }
        deleteDialog?.addAcceptButton(
                getString(
                        R.string.accept
                )
        ) { deleteCmdSendComplete() }
        deleteDialog?.show()
    }

    fun addCmdFlagBean() {
        cmdFlags.add(CmdTimeOutFlagBean())
    }

    fun setCmdFlag(isSendSuccess: Boolean) {
        // Marks the most recent command; addCmdFlagBean must already have run for it.
        cmdFlags[cmdFlags.size - 1].isSendSuccess = isSendSuccess
    }

    fun save2Db(noNullDevice: DeviceEntity) {
        // Writes the device and, once the write returns a non-null entity, starts the next queued
        // command. When nothing is left, delete mode completes the delete, a gateway goes to
        // deviceOperateComplete, and otherwise the cloud step runs on a new thread.
        val disposable: Disposable =
                DeviceRepository.getInstance().createOrUpdate(noNullDevice)
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribeOn(Schedulers.io())
                        .subscribe { entity ->
                            if (entity != null) {
                                if (!addOrDeleteDevice()) {
                                    if (isDeleteScene) {
                                        deleteCmdSendComplete()
                                    } else {
                                        if (NortazoManager.isHaveGateway) {
                                            deviceOperateComplete()
                                        } else {
                                            Thread { this.deviceOperateCompleteByTuya() }.start()
                                        }
                                    }
                                }
                            }
                        }
        addDispose(disposable)
    }

    fun saveTYDb(noNullDevice: DeviceEntity) {
        // Writes the device and then finishes at once, without taking the next item from the
        // queue.
        val disposable: Disposable =
                DeviceRepository.getInstance().createOrUpdate(noNullDevice)
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe {
                            if (isDeleteScene) {
                                deleteCmdSendComplete()
                            } else {
                                deviceOperateComplete()
                            }
                        }
        addDispose(disposable)
    }

    fun sendDeleteCmd(): Boolean {
        // Sends the delete frame for device2apply: PPT and FAN get 57 03 03 followed by the low
        // and high tid bytes, other types get 8D 02 and the same two bytes; for example, tid
        // 0x0105 gives 8D 02 05 01. The timeout is armed before sending so that a quick reply can
        // cancel it. Returns false only when nothing is in flight; with a null entity it returns
        // true without sending.
        if (device2apply == null) {
            return false
        }
        if (mTimerEntity != null) {
            val startTime = mTimerEntity!!.tid and 0xFF
            val startRecord = mTimerEntity!!.tid shr 8 and 0xFF
            val bytes: ByteArray
            if (ProductType.PPT === ProductType.getByName(device2apply!!.deviceEntity!!.hardwareName) || ProductType.FAN === ProductType.getByName(device2apply!!.deviceEntity!!.hardwareName)) {
                bytes = byteArrayOf(
                    0x57,
                    3, 3, startTime.toByte(), startRecord.toByte()
                )
            } else {
                bytes = byteArrayOf(
                    0x8D.toByte(),
                    2, startTime.toByte(), startRecord.toByte()
                )
            }
            SLog.d(
                    "request:" + BinaryUtils.bytesToHexString(bytes) +
                            " deviceId:" + device2apply!!.deviceEntity!!.hardwareId
            )
            createDeleteTimeOut()
            DataModel.sendData(
                    device2apply!!.deviceEntity!!.hardwareId,
                    bytes, false
            )
        }
        return true
    }

    fun sendAddCmd(): Boolean {
        // Sends the add frame for device2apply. Most types use ten bytes: 53 08, a channel mask,
        // the low and high tid bytes, hours, minutes, 00, the on byte and 00. The remaining types
        // use nine bytes: 89 07, then the same fields without a mask. For example, tid 0x0203 with
        // 5400 s and on gives 89 07 03 02 01 1E 00 01 00.
        if (device2apply == null) {
            return false
        }
        if (mTimerEntity != null) {
            val startTime = mTimerEntity!!.tid and 0xFF
            val startRecord = mTimerEntity!!.tid shr 8 and 0xFF
            // Hours is countdownTime/3600 as a byte and minute is the remaining whole minutes, so
            // 5400 s gives 1 and 30; leftover seconds are dropped, and the hour byte stays in
            // range only below 128 hours.
            val hours = (mTimerEntity!!.countdownTime / 3600)
                    .toByte() //等效于小时
            val minute = ((mTimerEntity!!.countdownTime - hours * 3600) / 60).toByte()
            var deviceOn = if (mTimerEntity!!.isDeviceOn) 1 else 0
            // A dry contact with a non-zero dryType always gets the on byte 1.
            if (ProductType.DRY_CONTACT === ProductType.getByName(device2apply!!.deviceEntity!!.hardwareName) && device2apply!!.deviceEntity!!.dryType != 0) {
                deviceOn = 1
            }
            val hardwareName: String = device2apply!!.deviceEntity!!.hardwareName
            val productType: ProductType = ProductType.getByName(hardwareName)
            val bytes: ByteArray
            if (ProductType.PPT === ProductType.getByName(device2apply!!.deviceEntity!!.hardwareName)) {
                // PPT mask: left only gives 02, right only gives 01, and anything else gives 03.
                if (device2apply!!.isRightPowerSelect == false && device2apply!!.isLeftPowerSelect) {
                    bytes = byteArrayOf(
                            0x53,
                            0x08,
                            0x02,
                            startTime.toByte(),
                            startRecord.toByte(),
                            hours, minute,
                            0x00,
                            deviceOn.toByte(),
                            0x00
                    )
                } else if (device2apply!!.isRightPowerSelect && device2apply!!.isLeftPowerSelect == false) {
                    bytes = byteArrayOf(
                            0x53,
                            0x08,
                            0x01,
                            startTime.toByte(),
                            startRecord.toByte(),
                            hours, minute,
                            0x00,
                            deviceOn.toByte(),
                            0x00
                    )
                } else {
                    bytes = byteArrayOf(
                            0x53, 0x08, 0x03,
                            startTime.toByte(), startRecord.toByte(), hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                    )

                }
            } else if (ProductType.TDS_2 === productType || ProductType.TSS_2 === productType || ProductType.TDS_3 === productType || ProductType.TSS_3 === productType) {
                // Two-channel panels: both or neither give 03, first only gives 01, second only
                // gives 02.
                if (ProductType.TDS_2 === productType || ProductType.TSS_2 === productType) {
                    if (device2apply!!.firstChannelEnabel && device2apply!!.secondChannelEnabel) {
                        bytes = byteArrayOf(
                            0x53, 0x08, 0x03,
                            startTime.toByte(), startRecord.toByte(),
                            hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                        )
                    } else if (device2apply!!.firstChannelEnabel && !device2apply!!.secondChannelEnabel) {
                        bytes = byteArrayOf(
                            0x53, 0x08, 0x01,
                            startTime.toByte(), startRecord.toByte(),
                            hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                        )
                    } else if (!device2apply!!.firstChannelEnabel && device2apply!!.secondChannelEnabel) {
                        bytes = byteArrayOf(
                            0x53, 0x08, 0x02,
                            startTime.toByte(), startRecord.toByte(),
                            hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                        )
                    } else {
                        bytes = byteArrayOf(
                            0x53, 0x08, 0x03,
                            startTime.toByte(), startRecord.toByte(),
                            hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                        )
                    }
                } else {
                    // Three-channel panels: single channels map to 01, 02 and 04, while all three,
                    // none, or any pair send 07.
                    if (device2apply!!.firstChannelEnabel && device2apply!!.secondChannelEnabel && device2apply!!.thirdChannelEnabel) {
                        bytes = byteArrayOf(
                            0x53, 0x08, 0x07,
                            startTime.toByte(), startRecord.toByte(),
                            hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                        )
                    } else if (device2apply!!.firstChannelEnabel && !device2apply!!.secondChannelEnabel && !device2apply!!.thirdChannelEnabel) {
                        bytes = byteArrayOf(
                            0x53, 0x08, 0x01,
                            startTime.toByte(), startRecord.toByte(),
                            hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                        )
                    } else if (!device2apply!!.firstChannelEnabel && device2apply!!.secondChannelEnabel && !device2apply!!.thirdChannelEnabel) {
                        bytes = byteArrayOf(
                            0x53, 0x08, 0x02,
                            startTime.toByte(), startRecord.toByte(),
                            hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                        )
                    } else if (!device2apply!!.firstChannelEnabel && !device2apply!!.secondChannelEnabel && device2apply!!.thirdChannelEnabel) {
                        bytes = byteArrayOf(
                            0x53, 0x08, 0x04,
                            startTime.toByte(), startRecord.toByte(),
                            hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                        )
                    } else {
                        bytes = byteArrayOf(
                            0x53, 0x08, 0x07,
                            startTime.toByte(), startRecord.toByte(),
                            hours, minute, 0x00,
                            deviceOn.toByte(), 0x00
                        )
                    }
                }
            } else if (ProductType.VERTICAL_SOCKET === ProductType.getByName(device2apply!!.deviceEntity!!.hardwareName)) {
                // The vertical socket always uses mask 01.
                bytes = byteArrayOf(
                        0x53, 0x08, 0x01, startTime.toByte(),
                        startRecord.toByte(), hours, minute, 0x00,
                        deviceOn.toByte(), 0x00
                )
            } else if (ProductType.FAN === ProductType.getByName(device2apply!!.deviceEntity!!.hardwareName)) {
                // Fan mask: left only gives 1, right only gives 2, and both or neither give 3.
                var powerChoose = 0 //左灯是0x01，右灯是0x02.
                if (!device2apply!!.isLeftPowerSelect || !device2apply!!.isRightPowerSelect) {
                    if (device2apply!!.isLeftPowerSelect && device2apply!!.isRightPowerSelect == false) {
                        powerChoose = 1
                    } else if (device2apply!!.isLeftPowerSelect == false && device2apply!!.isRightPowerSelect) {
                        powerChoose = 2
                    } else {
                        powerChoose = 3
                    }
                } else {
                    powerChoose = 3
                }
                bytes = byteArrayOf(
                        0x53, 0x08, powerChoose.toByte(), startTime.toByte(),
                        startRecord.toByte(), hours, minute, 0x00, deviceOn.toByte(), 0x00
                )
            } else {
                bytes = byteArrayOf(
                    0x89.toByte(),
                    0x07,
                    startTime.toByte(), startRecord.toByte(),
                    hours, minute, 0x00, deviceOn.toByte(), 0x00
                )
            }
            createAddTimeOut()
            DataModel.sendData(
                    device2apply!!.deviceEntity!!
                            .hardwareId, bytes, false
            )
        }
        return true
    }

    fun timeBrocastDeleteResponse(event: MeshResponseEvent) {
        // Handles broadcast delete acknowledgements. A matching 0xAD reply with 3 at [1] marks
        // every entry of globalDeviceDeletes from that source. When all entries are marked, which
        // happens at once for an empty list, the local and cloud delete runs; otherwise the reply
        // goes to the debounce subject.
        val sourceId = event.data.getInt("DeviceIdSrc")
        val receivedBytes = event.data.getByteArray("DatagramOctets")
        if (mTimerEntity != null) {
            val startTime = mTimerEntity!!.tid and 0xFF
            val startRecord = mTimerEntity!!.tid shr 8 and 0xFF
            if (receivedBytes != null) {
                if (receivedBytes[0] == 0xAD.toByte() && receivedBytes[1] == 3.toByte() && receivedBytes[2] == startTime.toByte() && receivedBytes[3] == startRecord.toByte()) {
                    for (bean in globalDeviceDeletes) {
                        if (bean.deviceEntity!!.hardwareId == sourceId) {
                            bean.isDeleteBroScuccess = true
                        }
                    }

                    var isOk = true
                    for (bean in globalDeviceDeletes) {
                        if (bean.isDeleteBroScuccess == false) {
                            isOk = false
                        }
                    }
                    if (isOk) {
                        globalDeleteComplete()
                    } else {
                        deleteResponsDebounceSubject.onNext(receivedBytes)
                    }
                }
            }
        }
    }

    fun globalDeleteComplete() {
        // Removes the timer row, its device entries and its group entries on the io thread, then
        // deletes the cloud scene on the main thread with isDeleteDatebase false, so the flow ends
        // in the failure report.
        val disposable: Disposable = Observable.just("start")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { s ->
                    if (mTimerEntity != null) {
                        val startTime = mTimerEntity!!.tid and 0xFF
                        val startRecord = mTimerEntity!!.tid shr 8 and 0xFF
                        TimerRepository.getInstance()
                                .deleteSync(mTimerEntity)
                        DeviceRepository.getInstance()
                                .deleteTimerByTimerIdSync(mTimerEntity!!.tid)
                        GroupRepository.getInstance()
                                .deleteByTimerIdSync(mTimerEntity!!.tid)
                    }
                    Observable.just("complete")
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { complete -> deleteTYScene(false) }
        addDispose(disposable)
    }

    fun startRetry() {
        // Sends the delete frame to the device at currentDeleteSendIndex and schedules delaySend,
        // resetting the resend count for each new device. Once the index passes the end of
        // globalRetryDeviceDeletes, the local and cloud delete runs.
        if (mTimerEntity != null) {
            val startTime = mTimerEntity!!.tid and 0xFF
            val startRecord = mTimerEntity!!.tid shr 8 and 0xFF
            if (currentDeleteSendIndex < globalRetryDeviceDeletes.size) {
                retryDeleteCount = 0
                val currentTyBean = globalRetryDeviceDeletes[currentDeleteSendIndex]
                val bytesScene2: ByteArray? =
                    if (ProductType.PPT === ProductType.getByName(currentTyBean.deviceEntity!!.hardwareName) || ProductType.FAN === ProductType.getByName(
                                    currentTyBean.deviceEntity!!.hardwareName
                            )
                    ) {
                        byteArrayOf(
                            0x57,
                            3, 3, startTime.toByte(), startRecord.toByte()
                        )
                    } else {
                        byteArrayOf(
                                0x8D.toByte(),
                                2, startTime.toByte(), startRecord.toByte()
                        )
                    }
                DataModel.sendData(
                    currentTyBean.deviceEntity!!
                            .hardwareId, bytesScene2, false
                )
                delaySend()
            } else { //所有设备已处理,调用云端移除场景
                globalDeleteComplete()
            }
        }
    }

    fun delaySend() {
        // Every 3 s without an acknowledgement the same frame goes out again, up to 2 resends, so
        // a silent device gets 3 sends over about 9 s before the sequence moves on.
        // timeRetryOperator cancels the pending post when a reply arrives. The index must still be
        // in range when the post runs.
        if (mTimerEntity != null) {
            val startTime = mTimerEntity!!.tid and 0xFF
            val startRecord = mTimerEntity!!.tid shr 8 and 0xFF
            mMyHandler.postDelayed(
                    Runnable {
                        if (retryDeleteCount < 2) { //重发次数
                            retryDeleteCount++
                            val currentTyBean =
                                    globalRetryDeviceDeletes[currentDeleteSendIndex]
                            val bytesScene2: ByteArray? =
                                if (ProductType.PPT === ProductType.getByName(currentTyBean.deviceEntity!!.hardwareName) || ProductType.FAN === ProductType.getByName(
                                                currentTyBean.deviceEntity!!.hardwareName
                                        )
                                ) {
                                    byteArrayOf(
                                        0x57,
                                        3, 3, startTime.toByte(), startRecord.toByte()
                                    )
                                } else {
                                    byteArrayOf(
                                            0x8D.toByte(),
                                            2, startTime.toByte(), startRecord.toByte()
                                    )
                                }
                            DataModel.sendData(
                                currentTyBean.deviceEntity!!
                                        .hardwareId, bytesScene2, false
                            )
                            delaySend()
                        } else { //进行下个设备的删除
                            currentDeleteSendIndex++
                            startRetry()
                        }
                    },
                    3000L
            )
        }
    }
}
