/*
 * Edits or deletes one schedule held in a ScheduleTotalBean, sends the change to mesh devices one
 * request at a time, and then writes it to the database. save() compares every stored scene, group
 * and device with the bean's selection and fills deviceAdd and deviceDelete. device2cmds turns
 * these into a FIFO queue of byte requests, which addOrDeleteDevice, buildCmd, the bus callback
 * onEvent and a 10 s timeout work through while cmdFlags records each outcome. delete() instead
 * sends to device id 0, collects replies until a 1 s quiet window passes, retries the silent
 * devices one by one and removes the schedule from every table.
 */
package com.galnorex.mesh.ui.fragments.schedule

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.ScheduleCmdCollectionBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.ScheduleEditItemUiBean
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.bean.uimap.SceneUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.project.BroadTime
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper
import com.squareup.otto.Subscribe
import com.lordario.SLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"

/**
 * One instance serves one edit session. save() clears cmdFlags, deviceAdd, deviceDelete and the
 * three NeedToSave lists before it compares, while the request queue is drained and nameLists is
 * read as requests complete. currentOperator decides which handler sees incoming reply blocks.
 */
class ScheduleEditNewFragment : BaseImmersionFragment() {

    /**
     * Working copy of the schedule. Child screens and the ScheduleModifyDeviceFrag event can
     * replace it, and every request builder reads scheduleId, times and repeat from it. Most
     * methods do nothing while it is null.
     */
    var scheduleTotalBean: ScheduleTotalBean? = null

    /**
     * Created in initView only when a context exists. The show and hide helpers do nothing while
     * it is null, and hiding also cancels the request timeout.
     */
    var progressTip: ProgressTipDialog? = null

    /**
     * Grid rows, rebuilt by initDatas from the bean's devices, then groups, then scenes. save()
     * refuses to run while the list is empty, so its size is the check that the schedule has at
     * least one target.
     */
    private val canChangeBeans = ArrayList<ScheduleEditItemUiBean>()

    /**
     * Filled by the three save() phases with every device that must receive a set request. A
     * device can appear once per scene or group that reaches it, and device2cmds builds requests
     * for every entry.
     */
    private val deviceAdd = ArrayList<DeviceEntity>() //包括了修改and重新添加的
    /**
     * Devices whose binding to this schedule was removed. device2cmds turns each one into a clear
     * request and queues all of them ahead of the set requests.
     */
    private val deviceDelete = ArrayList<DeviceEntity>()

    /**
     * Request queue. addOrDeleteDevice always takes index 0, so the order in which device2cmds
     * appends is the order in which requests are sent.
     */
    private val scheduleCmdCollectionBeans = ArrayList<ScheduleCmdCollectionBean>()

    /**
     * Filled only by delete(): every device reached through a group of a bound scene, through a
     * bound group, or by a direct binding. A device reached by more than one route is listed more
     * than once. Reply handlers set isDeleteBroScuccess on these entries.
     */
    private val globalDeviceDeletes = ArrayList<DeviceEntity>()
    /**
     * Devices still unconfirmed when the 1 s debounce fires. startRetry walks this list with
     * currentDeleteSendIndex.
     */
    private val globalRetryDeviceDeletes = ArrayList<DeviceEntity>()

    /**
     * Entities that completeDbSave writes, scenes first, then groups, then devices.
     * deviceOperateComplete removes devices whose requests failed, and empties groups and scenes
     * when every request failed.
     */
    val devicesNeedToSave = ArrayList<DeviceEntity>()
    val groupsNeedToSave = ArrayList<GroupEntity>()
    val scenesNeedToSave = ArrayList<SceneEntity>()

    private var device2applyRequestId: Int = -100
    /**
     * The request in flight. buildCmd sends it again on timeout, onEvent matches replies against
     * its deviceId and request bytes, and setCmdFlag records its outcome.
     */
    private var device2apply: ScheduleCmdCollectionBean? = null

    /**
     * One entry per dequeued request, added by addOrDeleteDevice in send order, so the last entry
     * belongs to device2apply. deviceOperateComplete and deleteScheduleComplete read the outcomes.
     */
    internal var cmdFlags = ArrayList<CmdTimeOutFlagBean>()

    /**
     * False during save and set by delete() once it starts sending. It chooses the delete wording
     * in deleteORAddScene, makes a final timeout end in deleteScheduleComplete instead of
     * deviceOperateComplete, and is required by timeRetryOperator.
     */
    private var isDeleteSchedule = false

    /**
     * Number of times the current request was resent after a timeout. It is reset to 0 for each
     * new request, and once it reaches 2 the next timeout records a failure, so a request goes out
     * at most three times.
     */
    private var retryCount = 0
    /**
     * Names of devices whose request timed out after all resends. deleteORAddFailedDevice joins
     * them for the failure dialog; an empty list means a plain return to the schedule list.
     */
    private val nameLists = ArrayList<String>()

    /**
     * Each push restarts the 1 s debounce set up in initRxbus. delete() pushes an empty array to
     * open the window, and every reply that leaves devices unconfirmed pushes its bytes. Only the
     * timing matters; the pushed value is never read.
     */
    var deleteResponsDebounceSubject = PublishSubject.create<ByteArray>()
    /**
     * Resends made for the device at currentDeleteSendIndex. startRetry resets it to 0, and
     * deleteDelaySend allows two resends before moving on.
     */
    private var retryDeleteCount: Int = 0
    /**
     * Position in globalRetryDeviceDeletes. It advances on an accepted reply in timeRetryOperator
     * or after the last resend in deleteDelaySend, and startRetry finishes once it reaches the
     * list size.
     */
    private var currentDeleteSendIndex: Int = 0
    /**
     * Built lazily by deleteAnyWayConfirmation; onDestroyView dismisses it if it is still showing.
     */
    private var deleteDialog: DialogMaterial? = null
    private var isDeleteSilence = false

    private val OPERATOR_NOTHING = 0 //正常情况下的
    private val OPERATOR_DELETE_BROCAST = 2 //删除里的广播删除
    private val OPERATOR_DELETE_RETRY = 3 //删除里的重试
    /**
     * onEvent routes reply blocks by this value. delete() sets OPERATOR_DELETE_BROCAST before its
     * first send, the debounce callback switches to OPERATOR_DELETE_RETRY, and
     * globalDeleteComplete sets it back. During save it stays OPERATOR_NOTHING.
     */
    private var currentOperator: Int = OPERATOR_NOTHING // 记录现在操作的类型

    /**
     * Pending 10 s timer for device2apply. createAddTimeOut replaces it on every send, and
     * cancelTimeout disposes it when a request completes.
     */
    private var timeOutDisposable: Disposable? = null

    /**
     * Holds the one text view of item_group_edit_list; the icon is drawn as the text's top
     * compound drawable.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var content: TextView

        init {
            content = itemView.findViewById(R.id.itemTv)
        }
    }

    /**
     * Binds canChangeBeans by position and keeps no state of its own, so every change to that list
     * must be followed by notifyDataSetChanged, as initDatas and updateUI do.
     */
    private val adapter: RecyclerView.Adapter<MyViewHolder> =
            object : RecyclerView.Adapter<MyViewHolder>() {
                override fun getItemCount(): Int {
                    return canChangeBeans.size
                }

                override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {
                    val view = LayoutInflater.from(viewGroup.context)
                            .inflate(R.layout.item_group_edit_list, viewGroup, false)
                    return MyViewHolder(view)
                }

                override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
                    val groupListBean: ScheduleEditItemUiBean =
                            canChangeBeans[position]
                    holder.content.text = groupListBean.name
                    // The drawable goes into the top slot, the second argument, which places the
                    // icon above the name. The resource id was resolved from the entity's icon
                    // through the UI maps in initDatas.
                    holder.content.setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(
                                    holder.itemView.context,
                                    groupListBean.iconOnResId
                            ),
                            null, null
                    )
                }
            }

    /**
     * Passes the page count and page changes from the pager layout manager to the circle
     * indicator. The indicator is looked up through requireView, so these callbacks work only
     * while the view exists.
     */
    private val plistener = object : PagerGridLayoutManager.PageListener {
        override fun onPageSizeChanged(pageSize: Int) {
            requireView().findViewById<MyCirclePageIndicator>(com.calterex.csrmeshdemo2.R.id.pageIndicator)
                    .setMyTotalPageCount(pageSize)
        }

        override fun onPageSelect(pageIndex: Int) {
            requireView().findViewById<MyCirclePageIndicator>(com.calterex.csrmeshdemo2.R.id.pageIndicator)
                    .onPageSelected(pageIndex)
        }
    }

    /**
     * The handler is built with the no-argument Handler constructor, so it uses the looper of the
     * thread that creates the fragment. deleteDelaySend posts its 5 s retry checks to it, and
     * removeCallbacksAndMessages(null) cancels them.
     */
    private val outerClass = WeakReference<ScheduleEditNewFragment>(this)
    private val mMyHandler = MyHandler(outerClass)

    /**
     * handleMessage ignores every message; only Runnables posted with postDelayed do any work.
     */
    class MyHandler( //生成一个静态内部类  然后创建一个弱引用
            private val outerClass: WeakReference<ScheduleEditNewFragment>
    ) : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }


    /**
     * The cast assumes newInstance set the argument. If the key is missing, getSerializable
     * returns null and the cast to a non-null type throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            scheduleTotalBean = it.getSerializable(ARG_PARAM1) as ScheduleTotalBean
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The toolbar is handed to the base class as soon as the layout is inflated, before
        // onViewCreated wires its buttons.
        val view = inflater.inflate(R.layout.fragment_schedule_edit, container, false)
        initBySubAfterBindView(view.findViewById(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before any save or delete because it creates progressTip. initGridView
        // attaches the adapter before initDatas fills canChangeBeans, and the bus is registered
        // last, so mesh replies reach onEvent only once the screen is set up.
        initView()
        initGridView()
        initEvent()
        initDatas()
        initRxbus()

        App.bus.register(this)
    }

    override fun onDestroyView() {
        // Unregistering stops mesh replies from reaching onEvent after the view is gone.
        // hideProgressDialog also cancels the request timeout, and clearing the handler drops any
        // pending delete retry.
        super.onDestroyView()
        App.bus.unregister(this)

        hideProgressDialog()
        mMyHandler.removeCallbacksAndMessages(null)

        deleteDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    companion object {

        private val ARG_PARAM1 = "param1"


        /**
         * Stores the bean under ARG_PARAM1, where onCreate reads it; this is the only way shown
         * here for the arguments to be set.
         */
        @JvmStatic
        fun newInstance(scheduleTotalBean: ScheduleTotalBean): ScheduleEditNewFragment {
            val fragment = ScheduleEditNewFragment()
            val args = Bundle().apply {
                putSerializable(ARG_PARAM1, scheduleTotalBean)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Sets the title, shows the back icon, labels the right toolbar button as save, and creates
     * progressTip only when a context exists.
     */
    fun initView() {
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
                .setText(R.string.edit_schedule)
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)
                .setImageResource(R.drawable.galnorex_navigation_back)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setText(R.string.save)
        context?.let {
            progressTip = ProgressTipDialog(it)
        }
    }

    /**
     * Wires back, save, name, time, repeat, device and delete actions. Every handler reads or
     * changes scheduleTotalBean.
     */
    fun initEvent() {
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { pop() }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener { save() }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.nameTv)
                .setOnClickListener { showNameDialog() }
        requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.startEndRoot)
                .setOnClickListener { startStopTime() }
        requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.repeatRoot)
                .setOnClickListener { repeatClcik() }

        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.modifyTv)
                .setOnClickListener { modifyDevice() }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deleteTv).setOnClickListener { delete() }
    }


    /**
     * Makes the grid page through the items and ties the indicator to it. The indicator gets the
     * same 2 rows and 4 columns and the same RecyclerView as the layout manager, so its page count
     * follows the grid's pages.
     */
    private fun initGridView() {
        //create 2*4 pagelayoutmamanger
        val manager = PagerGridLayoutManager(
                2,
                4,
                1
        )
        manager.setAllowContinuousScroll(false)
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).layoutManager = manager
        val helper = PagerGridSnapHelper()
        helper.attachToRecyclerView(requireView().findViewById(com.calterex.csrmeshdemo2.R.id.recyclerView))
        // setHasFixedSize(true) tells RecyclerView that changes to the items never change the size
        // of the RecyclerView itself.
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).adapter = adapter
        //设置页面变化监听器
        manager.setPageListener(plistener)
        //add indicator
        requireView().findViewById<MyCirclePageIndicator>(com.calterex.csrmeshdemo2.R.id.pageIndicator).setMyRow(2)
        requireView().findViewById<MyCirclePageIndicator>(com.calterex.csrmeshdemo2.R.id.pageIndicator).setMyColumn(
                4
        )
        requireView().findViewById<MyCirclePageIndicator>(com.calterex.csrmeshdemo2.R.id.pageIndicator).setRecyclerView(
                requireView().findViewById(com.calterex.csrmeshdemo2.R.id.recyclerView)
        )
    }

    /**
     * Renders the bean into the form and rebuilds the grid. It runs once when the view is created
     * and again whenever ScheduleModifyDeviceFrag delivers a new bean. With a null bean the view
     * is left untouched.
     */
    fun initDatas() {
        if (scheduleTotalBean != null) {
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.nameTv).setText(scheduleTotalBean!!.name)

            // An amOrPm of 1 shows as pm; any other value shows as am.
            val star = if (scheduleTotalBean!!.startHm.amOrPm == 1) "pm" else "am"
            val stop = if (scheduleTotalBean!!.stopHm.amOrPm == 1) "pm" else "am"

            // Hours are stored zero-based and shown with one added; minutes are shown as stored.
            // Example: startHm h=6, m=5, pm and stopHm h=10, m=30, am give "07 : 05 pm-11 : 30
            // am".
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.starOrStopTimeTv).setText(
                    formatPadded(
                            scheduleTotalBean!!.startHm.h + 1,
                            2
                    ) + " : " + formatPadded(scheduleTotalBean!!.startHm.m, 2) + " " + star + "-" + formatPadded(
                            scheduleTotalBean!!.stopHm.h + 1, 2
                    ) + " : " + formatPadded(scheduleTotalBean!!.stopHm.m, 2) + " " +
                            stop
            )

            // A positive repeat byte is a weekday mask and is shown as text. Zero or a negative
            // value falls back to the start and end dates.
            if (scheduleTotalBean!!.repeat > 0) {
                // The three named cases are checked first: 127 has bits 0 to 6 set, 65 has bits 0
                // and 6, and 62 has bits 1 to 5. Any other mask lists day names bit by bit.
                val b = scheduleTotalBean!!.repeat
                val buffer = StringBuffer()
                if (b == 127.toByte()) { //说明七天都要
                    buffer.append(activity?.getString(R.string.every_day))
                } else if (b == 65.toByte()) { //周末
                    buffer.append(activity?.getString(R.string.weekend))
                } else if (b == 62.toByte()) { //工作日
                    buffer.append(activity?.getString(R.string.weekdays))
                } else {
                    // Bit 0 maps to the Sunday string and so on up to bit 6 for Saturday, each
                    // name preceded by a space. Example: mask 5, bits 0 and 2, gives the Sunday
                    // string followed by the Tuesday string.
                    if (BinaryUtils.takeByteBit(b, 0).toInt() == 1) {
                        buffer.append(
                                " " + activity?.getString(R.string.weekend_sunday)
                        )
                    }
                    if (BinaryUtils.takeByteBit(b, 1).toInt() == 1) {
                        buffer.append(
                                " " + activity?.getString(R.string.weekend_monday)
                        )
                    }
                    if (BinaryUtils.takeByteBit(b, 2).toInt() == 1) {
                        buffer.append(
                                " " + activity?.getString(R.string.weekend_tuesday)
                        )
                    }
                    if (BinaryUtils.takeByteBit(b, 3).toInt() == 1) {
                        buffer.append(
                                " " + activity?.getString(R.string.weekend_wednesday)
                        )
                    }
                    if (BinaryUtils.takeByteBit(b, 4).toInt() == 1) {
                        buffer.append(
                                " " + activity?.getString(R.string.weekend_thursday)
                        )
                    }
                    if (BinaryUtils.takeByteBit(b, 5).toInt() == 1) {
                        buffer.append(
                                " " + activity?.getString(R.string.weekend_friday)
                        )
                    }
                    if (BinaryUtils.takeByteBit(b, 6).toInt() == 1) {
                        buffer.append(
                                " " + activity?.getString(R.string.weekend_saturday)
                        )
                    }
                }
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.repeatTv).setText(buffer.toString())
            } else {
                // Day, month and year are each padded to at least two digits. A four-digit year
                // prints in full, so 5 to 9 March 2024 shows "05 03 2024 - 09 03 2024".
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.repeatTv).setText(
                        String.format(
                                Locale.getDefault(), "%02d %02d %02d - %02d %02d %02d",
                                scheduleTotalBean!!.startYmd.day,
                                scheduleTotalBean!!.startYmd.month,
                                scheduleTotalBean!!.startYmd.year,
                                scheduleTotalBean!!.stopYmd.day,
                                scheduleTotalBean!!.stopYmd.month,
                                scheduleTotalBean!!.stopYmd.year
                        )
                )
            }

            // fragmentEnterType 0 hides the delete action; any other value shows it.
            if (scheduleTotalBean!!.fragmentEnterType == 0) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deleteTv).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deleteTv).visibility = View.VISIBLE
            }

            // Rows are listed devices first, then groups, then scenes, following the bean's three
            // lists. Each stored icon is turned into a drawable id through the matching UI map's
            // lookup with empty check.
            canChangeBeans.clear()
            for (deviceEntity in scheduleTotalBean!!.deviceGroupScene.deviceEntities) {
                val bean = ScheduleEditItemUiBean()
                bean.name = deviceEntity.name
                bean.iconOnResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon).onResId
                canChangeBeans.add(bean)
            }
            for (groupEntity in scheduleTotalBean!!.deviceGroupScene.groupEntities) {
                val bean = ScheduleEditItemUiBean()
                bean.name = groupEntity.name
                bean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.icon).onResId
                canChangeBeans.add(bean)
            }
            for (sceneEntity in scheduleTotalBean!!.deviceGroupScene.sceneEntities) {
                val bean = ScheduleEditItemUiBean()
                bean.name = sceneEntity.name
                bean.iconOnResId = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.icon).onResId
                canChangeBeans.add(bean)
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Builds a format such as "%02d" from digits. 7 with digits 2 gives "07"; wider numbers are
     * not cut, so 123 gives "123".
     */
    private fun formatPadded(number: Int, digits: Int): String {
        return String.format("%0" + digits + "d", number)
    }

    /**
     * An empty entry only shows a toast. Otherwise all stored names are loaded on the io thread
     * and compared on the main thread; a name already in that list is rejected, and only a new
     * name updates both the text view and the bean.
     */
    fun showNameDialog() {
        val dialog = EditTextDialog(activity as Context?)
        dialog.show()
        dialog.setNameTv(R.string.name_your_schedule)
        dialog.setOkListener { txt ->
            if (StringUtils.isEmpty(txt)) {
                ToastUtils.showToast(R.string.input_name_please)
            } else {
                addDispose(
                        MipsRepository.getAllNames()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    if (it.contains(txt)) {
                                        ToastUtils.showToast(R.string.name_already_exists)
                                    } else {
                                        // The bean is changed only here, after the uniqueness
                                        // check. The new name reaches the database only when save
                                        // succeeds and completeDbSave writes it.
                                        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.nameTv).text = (txt)
                                        scheduleTotalBean?.let {
                                            it.name = (txt)
                                        }
                                    }
                                })
            }
        }
    }

    /**
     * The first subscription lets the device picker hand back an edited bean: it replaces
     * scheduleTotalBean and redraws the form and grid from it.
     */
    fun initRxbus() {
        addDispose(RxBus.get()
                .toObservable(RxEvents.ScheduleModifyDeviceFrag::class.java)
                .subscribe {
                    scheduleTotalBean = it.scheduleTotalBean
                    initDatas()
                }
        )

        // 广播删除的应答静默1秒后，未应答的设备逐个重试，全部应答则直接完成
        val disposable = deleteResponsDebounceSubject
                .debounce(1, TimeUnit.SECONDS)
                .subscribe {
                    // debounce with a time unit runs its callback on RxJava's computation
                    // scheduler, and no observeOn follows, so startRetry and globalDeleteComplete
                    // are entered from that thread.
                    SLog.d("deleteResponsDebounceSubject")
                    for (globalDeviceDelete in globalDeviceDeletes) {
                        if (!globalDeviceDelete.isDeleteBroScuccess) {
                            // Devices are appended to the retry list on each debounce firing. The
                            // list is not cleared first.
                            globalRetryDeviceDeletes.add(globalDeviceDelete)
                        }
                    }
                    if (globalRetryDeviceDeletes.isNotEmpty()) {
                        currentOperator = OPERATOR_DELETE_RETRY
                        startRetry()
                    } else {
                        globalDeleteComplete()
                    }
                }
        addDispose(disposable)
    }


    /**
     * Marks the shared bean as being modified and opens the start and stop time screen with it.
     * The RxEvents object only carries the bean into newInstance and is never posted on the bus.
     */
    fun startStopTime() {
        val frag = RxEvents.ScheduleStartStopTimeFrag()
        scheduleTotalBean?.isModifyMode = true
        frag.scheduleTotalBean = scheduleTotalBean
        extraTransaction()
                .setCustomAnimations(
                        R.anim.left_in,
                        R.anim.translate_x_0_negative_100,
                        R.anim.right_in,
                        R.anim.left_out
                ).start(
                    ScheduleStartStopTimeFragment.newInstance(frag.scheduleTotalBean)
                )
    }

    /**
     * Same pattern as startStopTime, opening the repeat and period screen with the bean in modify
     * mode.
     */
    fun repeatClcik() {
        val frag = RxEvents.SchedulePeriodTimeFrag()
        scheduleTotalBean?.isModifyMode = true
        frag.scheduleTotalBean = scheduleTotalBean

        extraTransaction()
                .setCustomAnimations(
                        R.anim.left_in,
                        R.anim.translate_x_0_negative_100,
                        R.anim.right_in,
                        R.anim.left_out
                ).start(
                    SchedulePeriodTimeFragment.newInstance(frag.scheduleTotalBean)
                )
    }

    /**
     * Opens the device, group and scene picker with the bean in modify mode. As in startStopTime,
     * the event object only carries the bean and is not posted.
     */
    fun modifyDevice() {

        var frag = RxEvents.ScheduleAddDeviceFrag()
        scheduleTotalBean?.isModifyMode = true
        frag.scheduleTotalBean = scheduleTotalBean

        val content = RxEvents.AddToSelectTypeContent()
        // The same presentFlag string is used by the container for ScheduleAddDeviceFrag, so the
        // picker receives the same kind of content whether a schedule is being created or edited.
        content.presentFlag = "fragment_add_to_select_type_schedule"
        content.scheduleTotalBean = frag.scheduleTotalBean

        extraTransaction()
                .setCustomAnimations(
                        R.anim.left_in,
                        R.anim.translate_x_0_negative_100,
                        R.anim.right_in,
                        R.anim.left_out
                ).setTag("schedule edit select device")
                .start(
                    AllModuleTypeSummaryFragment.newInstance(
                            content
                    )
                )
    }

    /**
     * Redraws the grid from canChangeBeans without rebuilding it from the bean.
     */
    fun updateUI() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Runs in two stages. First, on the io thread, three chained phases walk every stored scene,
     * group and device, compare the stored binding (alreadyBound) with the bean's selection
     * (nowSelected), update entity lists and queue devices for requests. Then, on the main thread,
     * device2cmds builds the request queue and the first request is sent; when nothing was queued,
     * deviceOperateComplete runs at once.
     */
    fun save() {
        BroadTime.run()

        val name = scheduleTotalBean?.name

        // A blank or missing name stops here, before the progress dialog opens or any state is
        // reset.
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showToast(R.string.group_name_can_not_be_empty)
            return
        }

        // canChangeBeans mirrors the bean's three lists, so an empty grid means the schedule has
        // no targets; only a toast is shown and nothing is sent.
        if (canChangeBeans.isEmpty()) {
            ToastUtils.showToast(R.string.device_can_not_be_empty)
        } else {
            isDeleteSchedule = false
            showProgressDialog()

            // Clearing these first keeps a second save from sending or writing entries collected
            // by an earlier run.
            cmdFlags.clear()
            deviceAdd.clear()
            deviceDelete.clear()
            scenesNeedToSave.clear()
            groupsNeedToSave.clear()
            devicesNeedToSave.clear()

            addDispose(
                    SceneRepository.getInstance().getAll()
                            .subscribeOn(Schedulers.io())
                            .flatMap { sceneEntities ->
                                scheduleTotalBean?.let {
                                    // Scene phase. Each stored scene falls into one of three
                                    // cases: newly bound (not bound, now selected), still bound
                                    // (bound and selected) or unbound (bound, no longer selected).
                                    // A scene that is neither bound nor selected is skipped. For
                                    // selected scenes the bean's edited copy, sceneEntity2, is
                                    // changed and saved instead of the stored entity.
                                    val scheduleId = it.scheduleId
                                    for (sceneEntity in sceneEntities) {
                                        //找出所有变更过的scene，绑定或者解绑
                                        val alreadyBound = scheduleId in sceneEntity.scheduleId
                                        // Membership in the bean's scene list decides nowSelected,
                                        // and the last entry with a matching sid becomes
                                        // sceneEntity2.
                                        val scheduleContain = it.deviceGroupScene.sceneEntities
                                        var nowSelected = false
                                        var sceneEntity2 = sceneEntity
                                        for (scheduleSceneEntity in scheduleContain) {
                                            if (scheduleSceneEntity.sid == sceneEntity.sid) {
                                                nowSelected = true
                                                sceneEntity2 = scheduleSceneEntity
                                            }
                                        }
                                        if (!alreadyBound && nowSelected) { //这个scene以前没绑定，现在要绑定
                                            //save scene
                                            if (scheduleId !in sceneEntity2.scheduleId) {
                                                // The guard keeps the id from being added twice when
                                                // the edited copy already carries it.
                                                sceneEntity2.scheduleId.add(scheduleId)
                                            }
                                            // The scene is queued for saving before its items are
                                            // changed below; the list holds the same object, so
                                            // the saved scene carries the final items.
                                            scenesNeedToSave.add(sceneEntity2)
                                            // For each group that contains this scene, the group's
                                            // recorded state for the scene is copied into a
                                            // ScheduleItemState under this schedule's id, merged
                                            // into the scene, and pushed to every device of that
                                            // group as pending state.
                                            val groupEntities = GroupRepository.getInstance().getAllSynchronized()
                                            for (groupEntity in groupEntities) {
                                                if (sceneEntity2.sid in groupEntity.sceneId) {
                                                    //找出以前的scene item 在group上的，
                                                    var oldSceneItemState = SceneItemState()
                                                    for (sceneItemState in groupEntity.sceneItemStates) {
                                                        if (sceneItemState.sid == sceneEntity2.sid) {
                                                            oldSceneItemState = sceneItemState
                                                        }
                                                    }
                                                    //将以前的数据保存到新的过去去
                                                    val scheduleItem = ScheduleItemState()
                                                    // sid is set to the schedule id, not the scene id;
                                                    // all other fields are copied one to one, including
                                                    // isFanCheckLocalSpeedValue.
                                                    with(scheduleItem) {
                                                        this.sid = scheduleId
                                                        this.eveType = oldSceneItemState.eveType
                                                        this.eveD0 = oldSceneItemState.eveD0
                                                        this.eveD1 = oldSceneItemState.eveD1
                                                        this.eveD2 = oldSceneItemState.eveD2
                                                        this.eveD3 = oldSceneItemState.eveD3
                                                        this.powerpointLeftPowerOnOff =
                                                                oldSceneItemState.powerpointLeftPowerOnOff
                                                        this.powerpointRightPowerOnOff =
                                                                oldSceneItemState.powerpointRightPowerOnOff
                                                        this.isLeftPowerSelect =
                                                                oldSceneItemState.isLeftPowerSelect
                                                        this.isRightPowerSelect =
                                                                oldSceneItemState.isRightPowerSelect
                                                        this.curtainAction =
                                                                oldSceneItemState.curtainAction
                                                        this.fanSwitch = oldSceneItemState.fanSwitch
                                                        this.fanSpeedVlaue =
                                                                oldSceneItemState.fanSpeedVlaue
                                                        this.fanLightPower =
                                                                oldSceneItemState.fanLightPower
                                                        this.isFanCheckLocalSpeedValue =
                                                                oldSceneItemState.isFanCheckLocalSpeedValue
                                                        this.power = oldSceneItemState.power
                                                        this.mode = oldSceneItemState.mode
                                                        this.speed = oldSceneItemState.speed
                                                        this.targetTemperature =
                                                                oldSceneItemState.targetTemperature
                                                        this.currentTemperature =
                                                                oldSceneItemState.currentTemperature
                                                    }

                                                    // Looks for an item that the scene already holds for
                                                    // this schedule. If there is one, its fields are
                                                    // overwritten in place and its sid is already
                                                    // correct; otherwise the new scheduleItem is
                                                    // appended.
                                                    var sceneItemStateShaddow = ScheduleItemState()
                                                    var sceneHasThisSchedule = false
                                                    for (sceneItemState2 in sceneEntity2.scheduleItems) {
                                                        if (sceneItemState2.sid == scheduleId) {
                                                            sceneItemStateShaddow = sceneItemState2
                                                            sceneHasThisSchedule = true
                                                        }
                                                    }
                                                    if (sceneHasThisSchedule) {
                                                        with(sceneItemStateShaddow) {
                                                            this.eveType = oldSceneItemState.eveType
                                                            this.eveD0 = oldSceneItemState.eveD0
                                                            this.eveD1 = oldSceneItemState.eveD1
                                                            this.eveD2 = oldSceneItemState.eveD2
                                                            this.eveD3 = oldSceneItemState.eveD3
                                                            this.powerpointLeftPowerOnOff =
                                                                    oldSceneItemState.powerpointLeftPowerOnOff
                                                            this.powerpointRightPowerOnOff =
                                                                    oldSceneItemState.powerpointRightPowerOnOff
                                                            this.isLeftPowerSelect =
                                                                    oldSceneItemState.isLeftPowerSelect
                                                            this.isRightPowerSelect =
                                                                    oldSceneItemState.isRightPowerSelect
                                                            this.curtainAction =
                                                                    oldSceneItemState.curtainAction
                                                            this.fanSwitch =
                                                                    oldSceneItemState.fanSwitch

                                                            this.fanSpeedVlaue =
                                                                    oldSceneItemState.fanSpeedVlaue
                                                            this.fanLightPower =
                                                                    oldSceneItemState.fanLightPower
                                                            this.isFanCheckLocalSpeedValue =
                                                                    oldSceneItemState.isFanCheckLocalSpeedValue
                                                            this.power = oldSceneItemState.power
                                                            this.mode = oldSceneItemState.mode
                                                            this.speed = oldSceneItemState.speed
                                                            this.targetTemperature =
                                                                    oldSceneItemState.targetTemperature
                                                            this.currentTemperature =
                                                                    oldSceneItemState.currentTemperature
                                                        }
                                                    } else {
                                                        sceneEntity2.scheduleItems.add(
                                                                scheduleItem
                                                        )
                                                    }

                                                    // Every device in this group takes the item as
                                                    // pending state: the eve bytes go to the eve fields,
                                                    // and the channel, curtain, fan and climate values
                                                    // go to the tmp fields that device2cmds reads.
                                                    val deviceEntities = DeviceRepository.getInstance()
                                                    .getAllSynchronized()
                                                    for (deviceEntity in deviceEntities) {
                                                        if (groupEntity.gid in deviceEntity.groupIds) {
                                                            deviceEntity.eveType = scheduleItem
                                                            .eveType
                                                            deviceEntity.eveD0 = scheduleItem.eveD0
                                                            deviceEntity.eveD1 = scheduleItem.eveD1
                                                            deviceEntity.eveD2 = scheduleItem.eveD2
                                                            deviceEntity.eveD3 = scheduleItem.eveD3
                                                            deviceEntity.tmpLeftPowerOnOff =
                                                                    scheduleItem.powerpointLeftPowerOnOff
                                                            deviceEntity.tmpRightPowerOnOff =
                                                                    scheduleItem.powerpointRightPowerOnOff
                                                            deviceEntity.tmpIsLeftPowerSelect =
                                                                    scheduleItem.isLeftPowerSelect
                                                            deviceEntity.tmpIsRightPowerSelect =
                                                                    scheduleItem.isRightPowerSelect
                                                            // The old channel selections are forced to false, so
                                                            // for entries added here device2cmds never queues
                                                            // the PPT channel clear request, which needs an old
                                                            // selection that is now gone.
                                                            deviceEntity.tmpIsOldLeftPowerSelect =
                                                                    false
                                                            deviceEntity.tmpIsOldRightPowerSelect =
                                                                    false
                                                            deviceEntity.tmpCurtainAction =
                                                                    scheduleItem
                                                                            .curtainAction
                                                            deviceEntity.tmpfanSwitch =
                                                                    scheduleItem.fanSwitch
                                                            deviceEntity.tmpfanSpeedVlaue =
                                                                    scheduleItem.fanSpeedVlaue
                                                            deviceEntity.tmpfanLightPower =
                                                                    scheduleItem.fanLightPower
                                                            // When the fan is switched on and the item asks for
                                                            // the local speed, the device's fanLastSwitch
                                                            // replaces the stored speed. Example: fanSwitch
                                                            // true, isFanCheckLocalSpeedValue true and
                                                            // fanLastSwitch 3 give tmpfanSpeedVlaue 3, whatever
                                                            // the item holds.
                                                            if (deviceEntity.tmpfanSwitch && scheduleItem.isFanCheckLocalSpeedValue) {
                                                                deviceEntity.tmpfanSpeedVlaue = deviceEntity.fanLastSwitch
                                                            }
                                                            deviceEntity.tmpPower = scheduleItem.power
                                                            deviceEntity.tmpMode = scheduleItem.mode
                                                            deviceEntity.tmpSpeed = scheduleItem.speed
                                                            deviceEntity.tmpTargetTemperature =
                                                                    scheduleItem.targetTemperature
                                                            deviceEntity.tmpCurrentTemperature =
                                                                    scheduleItem.currentTemperature
                                                            // A device that belongs to several of the scene's
                                                            // groups is added once per group, and each entry
                                                            // later becomes its own request.
                                                            deviceAdd.add(deviceEntity)
                                                        }
                                                    }
                                                }
                                            }
                                            //在下发device里的scene
                                            val deviceEntities = DeviceRepository.getInstance()
                                            .getAllSynchronized()
                                            // Devices that hold the scene directly get the same
                                            // treatment, but the state is read from the device's
                                            // own SceneItemState for the scene instead of a
                                            // group's.
                                            for (deviceEntity in deviceEntities) {
                                                if (sceneEntity2.sid in deviceEntity.sceneId) {
                                                    //找出以前的scene item 在device上的，
                                                    var oldSceneItemState = SceneItemState()
                                                    for (sceneItemState in deviceEntity.sceneItemStates) {
                                                        if (sceneItemState.sid == sceneEntity2.sid) {
                                                            oldSceneItemState = sceneItemState
                                                        }
                                                    }
                                                    //将以前的数据保存到新的过去去
                                                    val scheduleItem = ScheduleItemState()
                                                    // This copy leaves isFanCheckLocalSpeedValue at its
                                                    // default, and the device loop below makes no
                                                    // fanLastSwitch substitution.
                                                    with(scheduleItem) {
                                                        this.sid = scheduleId
                                                        this.eveType = oldSceneItemState.eveType
                                                        this.eveD0 = oldSceneItemState.eveD0
                                                        this.eveD1 = oldSceneItemState.eveD1
                                                        this.eveD2 = oldSceneItemState.eveD2
                                                        this.eveD3 = oldSceneItemState.eveD3
                                                        this.powerpointLeftPowerOnOff =
                                                                oldSceneItemState.powerpointLeftPowerOnOff
                                                        this.powerpointRightPowerOnOff =
                                                                oldSceneItemState.powerpointRightPowerOnOff
                                                        this.isLeftPowerSelect =
                                                                oldSceneItemState.isLeftPowerSelect
                                                        this.isRightPowerSelect =
                                                                oldSceneItemState.isRightPowerSelect
                                                        this.curtainAction =
                                                                oldSceneItemState.curtainAction
                                                        this.fanSwitch = oldSceneItemState.fanSwitch
                                                        this.fanSpeedVlaue =
                                                                oldSceneItemState.fanSpeedVlaue
                                                        this.fanLightPower =
                                                                oldSceneItemState.fanLightPower
                                                        this.power = oldSceneItemState.power
                                                        this.mode = oldSceneItemState.mode
                                                        this.speed = oldSceneItemState.speed
                                                        this.targetTemperature =
                                                                oldSceneItemState.targetTemperature
                                                        this.currentTemperature =
                                                                oldSceneItemState.currentTemperature
                                                    }


                                                    // Same merge into the scene's items as in the group
                                                    // loop: overwrite in place if an item for this
                                                    // schedule exists, otherwise append.
                                                    var sceneItemStateShaddow = ScheduleItemState()
                                                    var sceneHasThisSchedule = false
                                                    for (sceneItemState2 in sceneEntity2.scheduleItems) {
                                                        if (sceneItemState2.sid == scheduleId) {
                                                            sceneItemStateShaddow = sceneItemState2
                                                            sceneHasThisSchedule = true
                                                        }
                                                    }

                                                    if (sceneHasThisSchedule) {
                                                        with(sceneItemStateShaddow) {
                                                            this.eveType = oldSceneItemState.eveType
                                                            this.eveD0 = oldSceneItemState.eveD0
                                                            this.eveD1 = oldSceneItemState.eveD1
                                                            this.eveD2 = oldSceneItemState.eveD2
                                                            this.eveD3 = oldSceneItemState.eveD3
                                                            this.powerpointLeftPowerOnOff =
                                                                    oldSceneItemState.powerpointLeftPowerOnOff
                                                            this.powerpointRightPowerOnOff =
                                                                    oldSceneItemState.powerpointRightPowerOnOff
                                                            this.isLeftPowerSelect =
                                                                    oldSceneItemState.isLeftPowerSelect
                                                            this.isRightPowerSelect =
                                                                    oldSceneItemState.isRightPowerSelect
                                                            this.curtainAction =
                                                                    oldSceneItemState.curtainAction
                                                            this.fanSwitch =
                                                                    oldSceneItemState.fanSwitch
                                                            this.fanSpeedVlaue =
                                                                    oldSceneItemState.fanSpeedVlaue
                                                            this.fanLightPower =
                                                                    oldSceneItemState.fanLightPower
                                                            this.power = oldSceneItemState.power
                                                            this.mode = oldSceneItemState.mode
                                                            this.speed = oldSceneItemState.speed
                                                            this.targetTemperature =
                                                                    oldSceneItemState.targetTemperature
                                                            this.currentTemperature =
                                                                    oldSceneItemState.currentTemperature
                                                        }
                                                    } else {
                                                        sceneEntity2.scheduleItems.add(
                                                                scheduleItem
                                                        )
                                                    }

                                                    // Same transfer of pending state as in the group
                                                    // loop, again with the old channel selections forced
                                                    // to false.
                                                    deviceEntity.eveType = scheduleItem.eveType
                                                    deviceEntity.eveD0 = scheduleItem.eveD0
                                                    deviceEntity.eveD1 = scheduleItem.eveD1
                                                    deviceEntity.eveD2 = scheduleItem.eveD2
                                                    deviceEntity.eveD3 = scheduleItem.eveD3
                                                    deviceEntity.tmpLeftPowerOnOff =
                                                            scheduleItem.powerpointLeftPowerOnOff
                                                    deviceEntity.tmpRightPowerOnOff =
                                                            scheduleItem.powerpointRightPowerOnOff
                                                    deviceEntity.tmpIsLeftPowerSelect =
                                                            scheduleItem.isLeftPowerSelect
                                                    deviceEntity.tmpIsRightPowerSelect =
                                                            scheduleItem.isRightPowerSelect
                                                    deviceEntity.tmpIsOldLeftPowerSelect =
                                                            false
                                                    deviceEntity.tmpIsOldRightPowerSelect =
                                                            false
                                                    deviceEntity.tmpCurtainAction =
                                                            scheduleItem
                                                                    .curtainAction
                                                    deviceEntity.tmpfanSwitch =
                                                            scheduleItem.fanSwitch
                                                    deviceEntity.tmpfanSpeedVlaue =
                                                            scheduleItem.fanSpeedVlaue
                                                    deviceEntity.tmpfanLightPower =
                                                            scheduleItem.fanLightPower
                                                    deviceEntity.tmpPower = scheduleItem.power
                                                    deviceEntity.tmpMode = scheduleItem.mode
                                                    deviceEntity.tmpSpeed = scheduleItem.speed
                                                    deviceEntity.tmpTargetTemperature =
                                                            scheduleItem.targetTemperature
                                                    deviceEntity.tmpCurrentTemperature =
                                                            scheduleItem.currentTemperature
                                                    // The direct device loop adds its entries after the
                                                    // group entries, so group members come first in
                                                    // deviceAdd for this scene.
                                                    deviceAdd.add(deviceEntity)
                                                }
                                            }
                                        }
                                        // Still bound: the scene keeps its schedule id and the
                                        // same group and device transfers run again, so member
                                        // devices receive the schedule again even when nothing
                                        // about the scene changed, for example after only the time
                                        // was edited.
                                        if (alreadyBound && nowSelected) {
                                            //save scene
                                            val groupEntities = GroupRepository.getInstance().getAllSynchronized()
                                            // Unlike the newly bound case, no id is added, because
                                            // the stored scene already lists the schedule.
                                            scenesNeedToSave.add(sceneEntity2)
                                            for (groupEntity in groupEntities) {
                                                if (sceneEntity2.sid in groupEntity.sceneId) {
                                                    //找出以前的scene item 在group上的，
                                                    var oldSceneItemState = SceneItemState()
                                                    for (sceneItemState in groupEntity.sceneItemStates) {
                                                        if (sceneItemState.sid == sceneEntity2.sid) {
                                                            oldSceneItemState = sceneItemState
                                                        }
                                                    }
                                                    //将以前的数据保存到新的过去去
                                                    val scheduleItem = ScheduleItemState()
                                                    with(scheduleItem) {
                                                        this.sid = scheduleId
                                                        this.eveType = oldSceneItemState.eveType
                                                        this.eveD0 = oldSceneItemState.eveD0
                                                        this.eveD1 = oldSceneItemState.eveD1
                                                        this.eveD2 = oldSceneItemState.eveD2
                                                        this.eveD3 = oldSceneItemState.eveD3
                                                        this.powerpointLeftPowerOnOff =
                                                                oldSceneItemState.powerpointLeftPowerOnOff
                                                        this.powerpointRightPowerOnOff =
                                                                oldSceneItemState.powerpointRightPowerOnOff
                                                        this.isLeftPowerSelect =
                                                                oldSceneItemState.isLeftPowerSelect
                                                        this.isRightPowerSelect =
                                                                oldSceneItemState.isRightPowerSelect
                                                        this.curtainAction =
                                                                oldSceneItemState.curtainAction
                                                        this.fanSwitch = oldSceneItemState.fanSwitch
                                                        this.fanSpeedVlaue =
                                                                oldSceneItemState.fanSpeedVlaue
                                                        this.fanLightPower =
                                                                oldSceneItemState.fanLightPower
                                                        this.power = oldSceneItemState.power
                                                        this.mode = oldSceneItemState.mode
                                                        this.speed = oldSceneItemState.speed
                                                        this.targetTemperature =
                                                                oldSceneItemState.targetTemperature
                                                        this.currentTemperature =
                                                                oldSceneItemState.currentTemperature
                                                    }

                                                    var sceneItemStateShaddow = ScheduleItemState()
                                                    var sceneHasThisSchedule = false
                                                    for (sceneItemState2 in sceneEntity2.scheduleItems) {
                                                        if (sceneItemState2.sid == scheduleId) {
                                                            sceneItemStateShaddow = sceneItemState2
                                                            sceneHasThisSchedule = true
                                                        }
                                                    }

                                                    if (sceneHasThisSchedule) {
                                                        with(sceneItemStateShaddow) {
                                                            this.eveType = oldSceneItemState.eveType
                                                            this.eveD0 = oldSceneItemState.eveD0
                                                            this.eveD1 = oldSceneItemState.eveD1
                                                            this.eveD2 = oldSceneItemState.eveD2
                                                            this.eveD3 = oldSceneItemState.eveD3
                                                            this.powerpointLeftPowerOnOff =
                                                                    oldSceneItemState.powerpointLeftPowerOnOff
                                                            this.powerpointRightPowerOnOff =
                                                                    oldSceneItemState.powerpointRightPowerOnOff
                                                            this.isLeftPowerSelect =
                                                                    oldSceneItemState.isLeftPowerSelect
                                                            this.isRightPowerSelect =
                                                                    oldSceneItemState.isRightPowerSelect
                                                            this.curtainAction =
                                                                    oldSceneItemState.curtainAction
                                                            this.fanSwitch =
                                                                    oldSceneItemState.fanSwitch
                                                            this.fanSpeedVlaue =
                                                                    oldSceneItemState.fanSpeedVlaue
                                                            this.fanLightPower =
                                                                    oldSceneItemState.fanLightPower
                                                            this.power = oldSceneItemState.power
                                                            this.mode = oldSceneItemState.mode
                                                            this.speed = oldSceneItemState.speed
                                                            this.targetTemperature =
                                                                    oldSceneItemState.targetTemperature
                                                            this.currentTemperature =
                                                                    oldSceneItemState.currentTemperature
                                                        }
                                                    } else {
                                                        sceneEntity2.scheduleItems.add(
                                                                scheduleItem
                                                        )
                                                    }

                                                    val deviceEntities = DeviceRepository.getInstance()
                                                    .getAllSynchronized()
                                                    for (deviceEntity in deviceEntities) {
                                                        if (groupEntity.gid in deviceEntity.groupIds) {
                                                            deviceEntity.eveType = scheduleItem
                                                            .eveType
                                                            deviceEntity.eveD0 = scheduleItem.eveD0
                                                            deviceEntity.eveD1 = scheduleItem.eveD1
                                                            deviceEntity.eveD2 = scheduleItem.eveD2
                                                            deviceEntity.eveD3 = scheduleItem.eveD3
                                                            deviceEntity.tmpLeftPowerOnOff =
                                                                    scheduleItem.powerpointLeftPowerOnOff
                                                            deviceEntity.tmpRightPowerOnOff =
                                                                    scheduleItem.powerpointRightPowerOnOff
                                                            deviceEntity.tmpIsLeftPowerSelect =
                                                                    scheduleItem.isLeftPowerSelect
                                                            deviceEntity.tmpIsRightPowerSelect =
                                                                    scheduleItem.isRightPowerSelect
                                                            deviceEntity.tmpIsOldLeftPowerSelect =
                                                                    false
                                                            deviceEntity.tmpIsOldRightPowerSelect =
                                                                    false
                                                            deviceEntity.tmpCurtainAction =
                                                                    scheduleItem
                                                                            .curtainAction
                                                            deviceEntity.tmpfanSwitch =
                                                                    scheduleItem.fanSwitch
                                                            deviceEntity.tmpfanSpeedVlaue =
                                                                    scheduleItem.fanSpeedVlaue
                                                            deviceEntity.tmpfanLightPower =
                                                                    scheduleItem.fanLightPower
                                                            deviceEntity.tmpPower = scheduleItem.power
                                                            deviceEntity.tmpMode = scheduleItem.mode
                                                            deviceEntity.tmpSpeed = scheduleItem.speed
                                                            deviceEntity.tmpTargetTemperature =
                                                                    scheduleItem.targetTemperature
                                                            deviceEntity.tmpCurrentTemperature =
                                                                    scheduleItem.currentTemperature
                                                            deviceAdd.add(deviceEntity)
                                                        }
                                                    }
                                                }
                                            }
                                            //在下发device里的scene
                                            val deviceEntities = DeviceRepository.getInstance()
                                            .getAllSynchronized()
                                            // Direct members of the scene, handled as in the newly
                                            // bound case, with the state read from each device's
                                            // own SceneItemState.
                                            for (deviceEntity in deviceEntities) {
                                                if (sceneEntity2.sid in deviceEntity.sceneId) {
                                                    //找出以前的scene item 在device上的，
                                                    var oldSceneItemState = SceneItemState()
                                                    for (sceneItemState in deviceEntity.sceneItemStates) {
                                                        if (sceneItemState.sid == sceneEntity2.sid) {
                                                            oldSceneItemState = sceneItemState
                                                        }
                                                    }
                                                    //将以前的数据保存到新的过去去
                                                    val scheduleItem = ScheduleItemState()
                                                    with(scheduleItem) {
                                                        this.sid = scheduleId
                                                        this.eveType = oldSceneItemState.eveType
                                                        this.eveD0 = oldSceneItemState.eveD0
                                                        this.eveD1 = oldSceneItemState.eveD1
                                                        this.eveD2 = oldSceneItemState.eveD2
                                                        this.eveD3 = oldSceneItemState.eveD3
                                                        this.powerpointLeftPowerOnOff =
                                                                oldSceneItemState.powerpointLeftPowerOnOff
                                                        this.powerpointRightPowerOnOff =
                                                                oldSceneItemState.powerpointRightPowerOnOff
                                                        this.isLeftPowerSelect =
                                                                oldSceneItemState.isLeftPowerSelect
                                                        this.isRightPowerSelect =
                                                                oldSceneItemState.isRightPowerSelect
                                                        this.curtainAction =
                                                                oldSceneItemState.curtainAction
                                                        this.fanSwitch = oldSceneItemState.fanSwitch
                                                        this.fanSpeedVlaue =
                                                                oldSceneItemState.fanSpeedVlaue
                                                        this.fanLightPower =
                                                                oldSceneItemState.fanLightPower
                                                        this.power = oldSceneItemState.power
                                                        this.mode = oldSceneItemState.mode
                                                        this.speed = oldSceneItemState.speed
                                                        this.targetTemperature =
                                                                oldSceneItemState.targetTemperature
                                                        this.currentTemperature =
                                                                oldSceneItemState.currentTemperature
                                                    }

                                                    var sceneItemStateShaddow = ScheduleItemState()
                                                    var sceneHasThisSchedule = false
                                                    for (sceneItemState2 in sceneEntity2.scheduleItems) {
                                                        if (sceneItemState2.sid == scheduleId) {
                                                            sceneItemStateShaddow = sceneItemState2
                                                            sceneHasThisSchedule = true
                                                        }
                                                    }
                                                    if (sceneHasThisSchedule) {
                                                        with(sceneItemStateShaddow) {
                                                            this.eveType = oldSceneItemState.eveType
                                                            this.eveD0 = oldSceneItemState.eveD0
                                                            this.eveD1 = oldSceneItemState.eveD1
                                                            this.eveD2 = oldSceneItemState.eveD2
                                                            this.eveD3 = oldSceneItemState.eveD3
                                                            this.powerpointLeftPowerOnOff =
                                                                    oldSceneItemState.powerpointLeftPowerOnOff
                                                            this.powerpointRightPowerOnOff =
                                                                    oldSceneItemState.powerpointRightPowerOnOff
                                                            this.isLeftPowerSelect =
                                                                    oldSceneItemState.isLeftPowerSelect
                                                            this.isRightPowerSelect =
                                                                    oldSceneItemState.isRightPowerSelect
                                                            this.curtainAction =
                                                                    oldSceneItemState.curtainAction
                                                            this.fanSwitch =
                                                                    oldSceneItemState.fanSwitch
                                                            this.fanSpeedVlaue =
                                                                    oldSceneItemState.fanSpeedVlaue
                                                            this.fanLightPower =
                                                                    oldSceneItemState.fanLightPower
                                                            this.power = oldSceneItemState.power
                                                            this.mode = oldSceneItemState.mode
                                                            this.speed = oldSceneItemState.speed
                                                            this.targetTemperature =
                                                                    oldSceneItemState.targetTemperature
                                                            this.currentTemperature =
                                                                    oldSceneItemState.currentTemperature
                                                        }
                                                    } else {
                                                        sceneEntity2.scheduleItems.add(
                                                                scheduleItem
                                                        )
                                                    }

                                                    deviceEntity.eveType = scheduleItem.eveType
                                                    deviceEntity.eveD0 = scheduleItem.eveD0
                                                    deviceEntity.eveD1 = scheduleItem.eveD1
                                                    deviceEntity.eveD2 = scheduleItem.eveD2
                                                    deviceEntity.eveD3 = scheduleItem.eveD3
                                                    deviceEntity.tmpLeftPowerOnOff =
                                                            scheduleItem.powerpointLeftPowerOnOff
                                                    deviceEntity.tmpRightPowerOnOff =
                                                            scheduleItem.powerpointRightPowerOnOff
                                                    deviceEntity.tmpIsLeftPowerSelect =
                                                            scheduleItem.isLeftPowerSelect
                                                    deviceEntity.tmpIsRightPowerSelect =
                                                            scheduleItem.isRightPowerSelect
                                                    deviceEntity.tmpIsOldLeftPowerSelect =
                                                            false
                                                    deviceEntity.tmpIsOldRightPowerSelect =
                                                            false
                                                    deviceEntity.tmpCurtainAction =
                                                            scheduleItem
                                                                    .curtainAction
                                                    deviceEntity.tmpfanSwitch =
                                                            scheduleItem.fanSwitch
                                                    deviceEntity.tmpfanSpeedVlaue =
                                                            scheduleItem.fanSpeedVlaue
                                                    deviceEntity.tmpfanLightPower =
                                                            scheduleItem.fanLightPower
                                                    deviceEntity.tmpPower = scheduleItem.power
                                                    deviceEntity.tmpMode = scheduleItem.mode
                                                    deviceEntity.tmpSpeed = scheduleItem.speed
                                                    deviceEntity.tmpTargetTemperature =
                                                            scheduleItem.targetTemperature
                                                    deviceEntity.tmpCurrentTemperature =
                                                            scheduleItem.currentTemperature
                                                    deviceAdd.add(deviceEntity)
                                                }
                                            }
                                        }
                                        // Unbound: the id and this schedule's item are removed
                                        // from the stored scene, because an unselected scene has
                                        // no edited copy in the bean.
                                        if (alreadyBound && !nowSelected) {
                                            if (scheduleId in sceneEntity.scheduleId) {
                                                sceneEntity.scheduleId.remove(scheduleId)
                                            }
                                            scenesNeedToSave.add(sceneEntity)
                                            // oldSceneItemState keeps the removed item so that
                                            // member devices learn which channels were selected.
                                            // It is null when the scene held no item for this
                                            // schedule; the !! below then throws as soon as a
                                            // member device is found.
                                            var oldSceneItemState: ScheduleItemState? = null
                                            val iterator = sceneEntity.scheduleItems.iterator()
                                            while (iterator.hasNext()) {
                                                val sceneItemState = iterator.next()
                                                if (sceneItemState.sid == scheduleId) {
                                                    iterator.remove()
                                                    oldSceneItemState = sceneItemState
                                                }
                                            }
                                            scenesNeedToSave.add(sceneEntity)
                                            // Every device of each group that contains the scene
                                            // is queued for a clear request, one entry per group.
                                            val groupEntities = GroupRepository.getInstance().getAllSynchronized()
                                            for (groupEntity in groupEntities) {
                                                if (sceneEntity.sid in groupEntity.sceneId) {
                                                    val deviceEntities = DeviceRepository.getInstance()
                                                        .getAllSynchronized()
                                                    for (deviceEntity in deviceEntities) {
                                                        if (groupEntity.gid in deviceEntity.groupIds) {
                                                            deviceEntity.tmpIsLeftPowerSelect = oldSceneItemState!!.isLeftPowerSelect
                                                            deviceEntity.tmpIsRightPowerSelect = oldSceneItemState.isRightPowerSelect
                                                            // For a device in deviceDelete, device2cmds builds a
                                                            // single clear request whose form depends only on
                                                            // hardwareName.
                                                            deviceDelete.add(deviceEntity)
                                                        }
                                                    }
                                                }
                                            }
                                            val deviceEntities = DeviceRepository.getInstance()
                                                .getAllSynchronized()
                                            // Devices holding the scene directly are queued as
                                            // well, with the same channel flags taken from the
                                            // removed item.
                                            for (deviceEntity in deviceEntities) {
                                                if (sceneEntity.sid in deviceEntity.sceneId) {
                                                    deviceEntity.tmpIsLeftPowerSelect = oldSceneItemState!!.isLeftPowerSelect
                                                    deviceEntity.tmpIsRightPowerSelect = oldSceneItemState.isRightPowerSelect
                                                    deviceDelete.add(deviceEntity)
                                                }
                                            }
                                        }
                                    }
                                }
                                // Returning the group stream starts the group phase only after
                                // every scene has been processed.
                                GroupRepository.getInstance().getAll()
                            }
                            .flatMap { groupEntities ->
                                scheduleTotalBean?.let {
                                    //修改和新增
                                    val scheduleId = it.scheduleId
                                    // Group phase, with the same three cases as the scene phase.
                                    // Here the schedule item comes from the bean's edited group,
                                    // found by the lookup below, and groups that are newly or
                                    // still bound push it to their member devices.
                                    for (groupEntity in groupEntities) {
                                        //找出所有变更过的group，绑定或者解绑
                                        val alreadyBound = scheduleId in groupEntity.scheduleId
                                        val scheduleContain = it.deviceGroupScene.groupEntities
                                        var nowSelected = false
                                        // groupEntity2 is the bean's copy when the group is
                                        // selected and the stored entity otherwise.
                                        var groupEntity2 = groupEntity
                                        for (scheduleGroupEntity in scheduleContain) {
                                            if (scheduleGroupEntity.gid == groupEntity.gid) {
                                                nowSelected = true
                                                groupEntity2 = scheduleGroupEntity
                                            }
                                        }
                                        // 取编辑中的group上这个schedule的设置
                                        var scheduleItemState = ScheduleItemState()
                                        // The item is looked up on this group's own edited copy,
                                        // and the last one with this schedule id wins. An
                                        // unselected group finds nothing and keeps a default item.
                                        for (gsd in it.deviceGroupScene.groupEntities) {
                                            for (sceneItemState in gsd.scheduleItems) {
                                                if (gsd.gid == groupEntity.gid && sceneItemState.sid == scheduleId) {
                                                    scheduleItemState = sceneItemState
                                                }
                                            }
                                        }
                                        // Newly bound group: the id is added to the edited copy,
                                        // then scheduleItemState is merged into its item list.
                                        if (!alreadyBound && nowSelected) {
                                            if (scheduleId !in groupEntity2.scheduleId) {
                                                groupEntity2.scheduleId.add(scheduleId)
                                            }
                                            // isLeftOldSelect and isRightOldSelect take the
                                            // channel flags of the group's existing item for this
                                            // schedule before it is overwritten, so device2cmds
                                            // can compare old and new PPT channels. With no
                                            // existing item both stay false.
                                            var sceneItemStateShaddow = ScheduleItemState()
                                            var groupHasThisSchedule = false
                                            var isLeftOldSelect = false
                                            var isRightOldSelect = false
                                            for (ssd in groupEntity2.scheduleItems) {
                                                if (ssd.sid == scheduleId) {
                                                    isLeftOldSelect = ssd.isLeftPowerSelect
                                                    isRightOldSelect = ssd.isRightPowerSelect
                                                    sceneItemStateShaddow = ssd
                                                    groupHasThisSchedule = true
                                                }
                                            }
                                            if (groupHasThisSchedule) { //把原来的数据替换就可以
                                                sceneItemStateShaddow.eveType = scheduleItemState.eveType
                                                sceneItemStateShaddow.eveD0 = scheduleItemState.eveD0
                                                sceneItemStateShaddow.eveD1 = scheduleItemState.eveD1
                                                sceneItemStateShaddow.eveD2 = scheduleItemState.eveD2
                                                sceneItemStateShaddow.eveD3 = scheduleItemState.eveD3
                                                sceneItemStateShaddow.powerpointLeftPowerOnOff =
                                                        scheduleItemState.powerpointLeftPowerOnOff
                                                sceneItemStateShaddow.powerpointRightPowerOnOff =
                                                        scheduleItemState.powerpointRightPowerOnOff
                                                sceneItemStateShaddow.isLeftPowerSelect =
                                                        scheduleItemState.isLeftPowerSelect
                                                sceneItemStateShaddow.isRightPowerSelect =
                                                        scheduleItemState.isRightPowerSelect
                                                sceneItemStateShaddow.curtainAction =
                                                        scheduleItemState.curtainAction
                                                sceneItemStateShaddow.fanLightPower =
                                                        scheduleItemState.fanLightPower
                                                sceneItemStateShaddow.fanSpeedVlaue =
                                                        scheduleItemState.fanSpeedVlaue
                                                sceneItemStateShaddow.fanSwitch =
                                                        scheduleItemState.fanSwitch
                                                sceneItemStateShaddow.isFanCheckLocalSpeedValue =
                                                        scheduleItemState.isFanCheckLocalSpeedValue
                                                sceneItemStateShaddow.power = scheduleItemState.power
                                                sceneItemStateShaddow.mode = scheduleItemState.mode
                                                sceneItemStateShaddow.speed = scheduleItemState.speed
                                                sceneItemStateShaddow.targetTemperature =
                                                        scheduleItemState.targetTemperature
                                                sceneItemStateShaddow.currentTemperature =
                                                        scheduleItemState.currentTemperature
                                            } else {
                                                groupEntity2.scheduleItems.add(
                                                        scheduleItemState
                                                )
                                            }
                                            // Saved once here for a newly bound group; the
                                            // still-bound branch adds its group at the end
                                            // instead.
                                            groupsNeedToSave.add(groupEntity2)
                                            //下发cmd
                                            val deviceEntities = DeviceRepository.getInstance()
                                                .getAllSynchronized()
                                            // Every member device takes the group item as pending
                                            // state, together with the old channel flags read
                                            // above.
                                            for (deviceEntity in deviceEntities) {
                                                if (groupEntity2.gid in deviceEntity.groupIds) {
                                                    deviceEntity.eveType = scheduleItemState
                                                            .eveType
                                                    deviceEntity.eveD0 = scheduleItemState.eveD0
                                                    deviceEntity.eveD1 = scheduleItemState.eveD1
                                                    deviceEntity.eveD2 = scheduleItemState.eveD2
                                                    deviceEntity.eveD3 = scheduleItemState.eveD3
                                                    deviceEntity.tmpLeftPowerOnOff =
                                                            scheduleItemState.powerpointLeftPowerOnOff
                                                    deviceEntity.tmpRightPowerOnOff =
                                                            scheduleItemState.powerpointRightPowerOnOff
                                                    deviceEntity.tmpIsLeftPowerSelect =
                                                            scheduleItemState.isLeftPowerSelect
                                                    deviceEntity.tmpIsRightPowerSelect =
                                                            scheduleItemState.isRightPowerSelect
                                                    deviceEntity.tmpIsOldLeftPowerSelect =
                                                            isLeftOldSelect //用原先选中的就可以了
                                                    deviceEntity.tmpIsOldRightPowerSelect =
                                                            isRightOldSelect
                                                    deviceEntity.tmpCurtainAction =
                                                            scheduleItemState
                                                                    .curtainAction
                                                    deviceEntity.tmpfanLightPower =
                                                            scheduleItemState.fanLightPower
                                                    deviceEntity.tmpfanSwitch =
                                                            scheduleItemState.fanSwitch
                                                    deviceEntity.tmpfanSpeedVlaue =
                                                            scheduleItemState.fanSpeedVlaue
                                                    deviceEntity.tmpPower = scheduleItemState.power
                                                    deviceEntity.tmpMode = scheduleItemState.mode
                                                    deviceEntity.tmpSpeed = scheduleItemState.speed
                                                    deviceEntity.tmpTargetTemperature =
                                                            scheduleItemState.targetTemperature
                                                    deviceEntity.tmpCurrentTemperature =
                                                            scheduleItemState.currentTemperature
                                                    // Same fanLastSwitch substitution as in the scene
                                                    // phase.
                                                    if (deviceEntity.tmpfanSwitch && scheduleItemState.isFanCheckLocalSpeedValue
                                                    ) {
                                                        deviceEntity.tmpfanSpeedVlaue = deviceEntity.fanLastSwitch
                                                    }

                                                    deviceAdd.add(deviceEntity)
                                                }
                                            }
                                        }
                                        // Still bound: the item is merged again and the members
                                        // are queued again, so changes to the time or repeat reach
                                        // every device of a group that stayed selected.
                                        if (alreadyBound && nowSelected) {
                                            var sceneItemStateShaddow = ScheduleItemState()
                                            var groupHasThisSchedule = false
                                            var isLeftOldSelect = false
                                            var isRightOldSelect = false
                                            for (ssd in groupEntity2.scheduleItems) {
                                                if (ssd.sid == scheduleId) {
                                                    isLeftOldSelect = ssd.isLeftPowerSelect
                                                    isRightOldSelect = ssd.isRightPowerSelect
                                                    sceneItemStateShaddow = ssd
                                                    groupHasThisSchedule = true
                                                }
                                            }
                                            if (groupHasThisSchedule) { //把原来的数据替换就可以
                                                sceneItemStateShaddow.eveType = scheduleItemState.eveType
                                                sceneItemStateShaddow.eveD0 = scheduleItemState.eveD0
                                                sceneItemStateShaddow.eveD1 = scheduleItemState.eveD1
                                                sceneItemStateShaddow.eveD2 = scheduleItemState.eveD2
                                                sceneItemStateShaddow.eveD3 = scheduleItemState.eveD3
                                                sceneItemStateShaddow.powerpointLeftPowerOnOff =
                                                        scheduleItemState.powerpointLeftPowerOnOff
                                                sceneItemStateShaddow.powerpointRightPowerOnOff =
                                                        scheduleItemState.powerpointRightPowerOnOff
                                                sceneItemStateShaddow.isLeftPowerSelect =
                                                        scheduleItemState.isLeftPowerSelect
                                                sceneItemStateShaddow.isRightPowerSelect =
                                                        scheduleItemState.isRightPowerSelect
                                                sceneItemStateShaddow.curtainAction =
                                                        scheduleItemState.curtainAction
                                                sceneItemStateShaddow.fanLightPower =
                                                        scheduleItemState.fanLightPower
                                                sceneItemStateShaddow.fanSpeedVlaue =
                                                        scheduleItemState.fanSpeedVlaue
                                                sceneItemStateShaddow.fanSwitch =
                                                        scheduleItemState.fanSwitch
                                                sceneItemStateShaddow.isFanCheckLocalSpeedValue =
                                                        scheduleItemState.isFanCheckLocalSpeedValue
                                                sceneItemStateShaddow.power = scheduleItemState.power
                                                sceneItemStateShaddow.mode = scheduleItemState.mode
                                                sceneItemStateShaddow.speed = scheduleItemState.speed
                                                sceneItemStateShaddow.targetTemperature =
                                                        scheduleItemState.targetTemperature
                                                sceneItemStateShaddow.currentTemperature =
                                                        scheduleItemState.currentTemperature
                                            } else {
                                                groupEntity2.scheduleItems.add(
                                                        scheduleItemState
                                                )
                                            }
                                            //下发cmd
                                            val deviceEntities = DeviceRepository.getInstance()
                                                .getAllSynchronized()
                                            for (deviceEntity in deviceEntities) {
                                                if (groupEntity2.gid in deviceEntity.groupIds) {
                                                    deviceEntity.eveType = scheduleItemState
                                                            .eveType
                                                    deviceEntity.eveD0 = scheduleItemState.eveD0
                                                    deviceEntity.eveD1 = scheduleItemState.eveD1
                                                    deviceEntity.eveD2 = scheduleItemState.eveD2
                                                    deviceEntity.eveD3 = scheduleItemState.eveD3
                                                    deviceEntity.tmpLeftPowerOnOff =
                                                            scheduleItemState.powerpointLeftPowerOnOff
                                                    deviceEntity.tmpRightPowerOnOff =
                                                            scheduleItemState.powerpointRightPowerOnOff
                                                    deviceEntity.tmpIsLeftPowerSelect =
                                                            scheduleItemState.isLeftPowerSelect
                                                    deviceEntity.tmpIsRightPowerSelect =
                                                            scheduleItemState.isRightPowerSelect

                                                    deviceEntity.tmpIsOldLeftPowerSelect =
                                                            isLeftOldSelect //用原先选中的就可以了
                                                    deviceEntity.tmpIsOldRightPowerSelect =
                                                            isRightOldSelect
                                                    deviceEntity.tmpCurtainAction =
                                                            scheduleItemState
                                                                    .curtainAction
                                                    deviceEntity.tmpfanLightPower =
                                                            scheduleItemState.fanLightPower
                                                    deviceEntity.tmpfanSwitch =
                                                            scheduleItemState.fanSwitch
                                                    deviceEntity.tmpfanSpeedVlaue =
                                                            scheduleItemState.fanSpeedVlaue
                                                    deviceEntity.tmpPower = scheduleItemState.power
                                                    deviceEntity.tmpMode = scheduleItemState.mode
                                                    deviceEntity.tmpSpeed = scheduleItemState.speed
                                                    deviceEntity.tmpTargetTemperature =
                                                            scheduleItemState.targetTemperature
                                                    deviceEntity.tmpCurrentTemperature =
                                                            scheduleItemState.currentTemperature
                                                    if (deviceEntity.tmpfanSwitch && scheduleItemState.isFanCheckLocalSpeedValue
                                                    ) {
                                                        deviceEntity.tmpfanSpeedVlaue = deviceEntity.fanLastSwitch
                                                    }
                                                    deviceAdd.add(deviceEntity)
                                                }
                                            }
                                            // A still-bound group is queued for saving after its
                                            // members, with its merged item list.
                                            groupsNeedToSave.add(groupEntity2)
                                        }
                                        // Unbound group: the id and this schedule's item are
                                        // removed from the stored group.
                                        if (alreadyBound && !nowSelected) {
                                            //删除
                                            if (scheduleId in groupEntity.scheduleId) {
                                                groupEntity.scheduleId.remove(scheduleId)
                                            }
                                            // Null when the group held no item for this schedule;
                                            // the !! below then throws as soon as a member device
                                            // is found.
                                            var oldScheduleItemState: ScheduleItemState? = null

                                            val iterator = groupEntity.scheduleItems.iterator()
                                            while (iterator.hasNext()) {
                                                val sceneItemState = iterator.next()
                                                if (sceneItemState.sid == scheduleId) {
                                                    iterator.remove()
                                                    oldScheduleItemState = sceneItemState
                                                }
                                            }
                                            // The group is added to groupsNeedToSave here and
                                            // again at the end of this branch.
                                            groupsNeedToSave.add(groupEntity)
                                            val deviceEntities = DeviceRepository.getInstance()
                                                    .getAllSynchronized()
                                            for (deviceEntity in deviceEntities) {
                                                if (groupEntity.gid in deviceEntity.groupIds) {
                                                    deviceEntity.tmpIsLeftPowerSelect = oldScheduleItemState!!.isLeftPowerSelect
                                                    deviceEntity.tmpIsRightPowerSelect = oldScheduleItemState.isRightPowerSelect
                                                    deviceDelete.add(deviceEntity)
                                                }
                                            }
                                            groupsNeedToSave.add(groupEntity)

                                        }
                                    }
                                }
                                // The device phase gets the whole stored device list. doOnNext
                                // passes that list through unchanged, so the final subscriber runs
                                // once for every list getAllObservable emits.
                                DeviceRepository.getInstance().getAllObservable()
                            }
                            .doOnNext { deviceEntities ->
                                //修改和新增
                                scheduleTotalBean?.let {
                                    val scheduleId = it.scheduleId
                                    // Device phase, the same three cases for direct bindings. Here
                                    // the pending state is written to deviceEntity2 before the
                                    // case split, so every stored device, selected or not, has its
                                    // tmp fields set from the bean or from a default item.
                                    for (deviceEntity in deviceEntities) {
                                        //找出所有变更过的device，绑定或者解绑
                                        val alreadyBound = scheduleId in deviceEntity.scheduleId
                                        val scheduleContain = it.deviceGroupScene.deviceEntities
                                        var nowSelected = false
                                        var deviceEntity2: DeviceEntity = deviceEntity
                                        for (scheduleDeviceEntity in scheduleContain) {
                                            if (scheduleDeviceEntity.did == deviceEntity.did) {
                                                nowSelected = true
                                                deviceEntity2 = scheduleDeviceEntity
                                            }
                                        }
                                        // Defaults apply when the bean's device has no item for
                                        // this schedule. When several match, the last one wins.
                                        var scheduleItemState = ScheduleItemState()
                                        var isLeftOldSelect = false
                                        var isRightOldSelect = false
                                        //找最新的，有就更新，避免重复下很多条cmd
                                        for (deviceEntityState in it.deviceGroupScene.deviceEntities) {
                                            for (sceneItemState in deviceEntityState.scheduleItems) {
                                                if (deviceEntity2.did == deviceEntityState.did && sceneItemState.sid == scheduleId
                                                ) {
                                                    isLeftOldSelect = sceneItemState.isLeftPowerSelect
                                                    isRightOldSelect = sceneItemState.isRightPowerSelect
                                                    scheduleItemState = sceneItemState
                                                }
                                            }
                                        }

                                        // Both the new and the old channel flags below are set
                                        // from the same bean item.
                                        deviceEntity2.eveType = scheduleItemState.eveType
                                        deviceEntity2.eveD0 = scheduleItemState.eveD0
                                        deviceEntity2.eveD1 = scheduleItemState.eveD1
                                        deviceEntity2.eveD2 = scheduleItemState.eveD2
                                        deviceEntity2.eveD3 = scheduleItemState.eveD3
                                        deviceEntity2.tmpLeftPowerOnOff =
                                                scheduleItemState.powerpointLeftPowerOnOff
                                        deviceEntity2.tmpRightPowerOnOff =
                                                scheduleItemState.powerpointRightPowerOnOff
                                        deviceEntity2.tmpIsLeftPowerSelect =
                                                scheduleItemState.isLeftPowerSelect
                                        deviceEntity2.tmpIsRightPowerSelect =
                                                scheduleItemState.isRightPowerSelect
                                        // For a device that is bound now, tmpIsOld matches tmpIs
                                        // here, so device2cmds queues no PPT channel clear for it.
                                        deviceEntity2.tmpIsOldLeftPowerSelect =
                                                isLeftOldSelect
                                        deviceEntity2.tmpIsOldRightPowerSelect =
                                                isRightOldSelect
                                        deviceEntity2.tmpCurtainAction =
                                                scheduleItemState
                                                        .curtainAction
                                        deviceEntity2.tmpfanLightPower =
                                                scheduleItemState.fanLightPower
                                        deviceEntity2.tmpfanSwitch = scheduleItemState.fanSwitch
                                        deviceEntity2.tmpfanSpeedVlaue =
                                                scheduleItemState.fanSpeedVlaue
                                        deviceEntity2.tmpPower = scheduleItemState.power
                                        deviceEntity2.tmpMode = scheduleItemState.mode
                                        deviceEntity2.tmpSpeed = scheduleItemState.speed
                                        deviceEntity2.tmpTargetTemperature =
                                                scheduleItemState.targetTemperature
                                        deviceEntity2.tmpCurrentTemperature =
                                                scheduleItemState.currentTemperature

                                        // Newly bound device: the id is added once and the item is
                                        // merged into the device's own list. The device is both
                                        // saved and queued for a set request.
                                        if (!alreadyBound && nowSelected) {
                                            if (scheduleId !in deviceEntity2.scheduleId) {
                                                deviceEntity2.scheduleId.add(scheduleId)
                                            }
                                            var sceneItemStateShaddow = ScheduleItemState()
                                            var deviceHasThisSchedule = false
                                            for (ssd in deviceEntity2.scheduleItems) {
                                                if (ssd.sid == scheduleId) {
                                                    sceneItemStateShaddow = ssd
                                                    deviceHasThisSchedule = true
                                                }
                                            }
                                            if (deviceHasThisSchedule) { //把原来的数据替换就可以
                                                sceneItemStateShaddow.eveType = scheduleItemState.eveType
                                                sceneItemStateShaddow.eveD0 = scheduleItemState.eveD0
                                                sceneItemStateShaddow.eveD1 = scheduleItemState.eveD1
                                                sceneItemStateShaddow.eveD2 = scheduleItemState.eveD2
                                                sceneItemStateShaddow.eveD3 = scheduleItemState.eveD3
                                                sceneItemStateShaddow.powerpointLeftPowerOnOff =
                                                        scheduleItemState.powerpointLeftPowerOnOff
                                                sceneItemStateShaddow.powerpointRightPowerOnOff =
                                                        scheduleItemState.powerpointRightPowerOnOff
                                                sceneItemStateShaddow.isLeftPowerSelect =
                                                        scheduleItemState.isLeftPowerSelect
                                                sceneItemStateShaddow.isRightPowerSelect =
                                                        scheduleItemState.isRightPowerSelect
                                                sceneItemStateShaddow.curtainAction =
                                                        scheduleItemState.curtainAction
                                                sceneItemStateShaddow.fanLightPower =
                                                        scheduleItemState.fanLightPower
                                                sceneItemStateShaddow.fanSpeedVlaue =
                                                        scheduleItemState.fanSpeedVlaue
                                                sceneItemStateShaddow.fanSwitch =
                                                        scheduleItemState.fanSwitch
                                                sceneItemStateShaddow.power = scheduleItemState.power
                                                sceneItemStateShaddow.mode = scheduleItemState.mode
                                                sceneItemStateShaddow.speed = scheduleItemState.speed
                                                sceneItemStateShaddow.targetTemperature =
                                                        scheduleItemState.targetTemperature
                                                sceneItemStateShaddow.currentTemperature =
                                                        scheduleItemState.currentTemperature
                                            } else {
                                                deviceEntity2.scheduleItems.add(
                                                        scheduleItemState
                                                )
                                            }
                                            // The same object is saved and queued, so the merged
                                            // item list is what gets written if the request
                                            // succeeds.
                                            devicesNeedToSave.add(deviceEntity2)
                                            //下发cmd
                                            deviceAdd.add(deviceEntity2)
                                        }
                                        // Still bound: same merge, then the old channel flags are
                                        // written again from the values read above, and the device
                                        // is saved and queued again.
                                        if (alreadyBound && nowSelected) {
                                            var sceneItemStateShaddow = ScheduleItemState()
                                            var deviceHasThisSchedule = false
                                            for (ssd in deviceEntity2.scheduleItems) {
                                                if (ssd.sid == scheduleId) {
                                                    sceneItemStateShaddow = ssd
                                                    deviceHasThisSchedule = true
                                                }
                                            }
                                            if (deviceHasThisSchedule) { //把原来的数据替换就可以
                                                sceneItemStateShaddow.eveType = scheduleItemState.eveType
                                                sceneItemStateShaddow.eveD0 = scheduleItemState.eveD0
                                                sceneItemStateShaddow.eveD1 = scheduleItemState.eveD1
                                                sceneItemStateShaddow.eveD2 = scheduleItemState.eveD2
                                                sceneItemStateShaddow.eveD3 = scheduleItemState.eveD3
                                                sceneItemStateShaddow.powerpointLeftPowerOnOff =
                                                        scheduleItemState.powerpointLeftPowerOnOff
                                                sceneItemStateShaddow.powerpointRightPowerOnOff =
                                                        scheduleItemState.powerpointRightPowerOnOff
                                                sceneItemStateShaddow.isLeftPowerSelect =
                                                        scheduleItemState.isLeftPowerSelect
                                                sceneItemStateShaddow.isRightPowerSelect =
                                                        scheduleItemState.isRightPowerSelect
                                                sceneItemStateShaddow.curtainAction =
                                                        scheduleItemState.curtainAction
                                                sceneItemStateShaddow.fanLightPower =
                                                        scheduleItemState.fanLightPower
                                                sceneItemStateShaddow.fanSpeedVlaue =
                                                        scheduleItemState.fanSpeedVlaue
                                                sceneItemStateShaddow.fanSwitch =
                                                        scheduleItemState.fanSwitch
                                                sceneItemStateShaddow.power = scheduleItemState.power
                                                sceneItemStateShaddow.mode = scheduleItemState.mode
                                                sceneItemStateShaddow.speed = scheduleItemState.speed
                                                sceneItemStateShaddow.targetTemperature =
                                                        scheduleItemState.targetTemperature
                                                sceneItemStateShaddow.currentTemperature =
                                                        scheduleItemState.currentTemperature
                                            } else {
                                                deviceEntity2.scheduleItems.add(
                                                        scheduleItemState
                                                )
                                            }

                                            deviceEntity2.tmpIsOldLeftPowerSelect =
                                                    isLeftOldSelect //用原先选中的就可以了
                                            deviceEntity2.tmpIsOldRightPowerSelect =
                                                    isRightOldSelect
                                            devicesNeedToSave.add(deviceEntity2)
                                            deviceAdd.add(deviceEntity2)
                                        }
                                        // Unbound device: the id and this schedule's item are
                                        // removed. oldScheduleItemState is null when the device
                                        // held no item for this schedule, and the !! then throws.
                                        // The device is saved without the item and queued for a
                                        // clear request.
                                        if (alreadyBound && !nowSelected) {
                                            //删除
                                            if (scheduleId in deviceEntity2.scheduleId) {
                                                deviceEntity2.scheduleId.remove(scheduleId)
                                            }
                                            var oldScheduleItemState: ScheduleItemState? = null

                                            val iterator = deviceEntity2.scheduleItems.iterator()
                                            while (iterator.hasNext()) {
                                                val sceneItemState = iterator.next()
                                                if (sceneItemState.sid == scheduleId) {
                                                    iterator.remove()
                                                    oldScheduleItemState = sceneItemState
                                                }
                                            }


                                            deviceEntity2.tmpIsLeftPowerSelect =
                                                    oldScheduleItemState!!.isLeftPowerSelect
                                            deviceEntity2.tmpIsRightPowerSelect =
                                                    oldScheduleItemState!!.isRightPowerSelect
                                            devicesNeedToSave.add(deviceEntity2)
                                            // A device that fails its clear request is not removed
                                            // from devicesNeedToSave by deviceOperateComplete when
                                            // its flag counts as a delete flag; otherwise it is
                                            // dropped like a failed set request.
                                            deviceDelete.add(deviceEntity2)
                                        }
                                    }
                                }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // The final subscriber builds the queue and sends the first
                                // command on the main thread.
                                device2cmds()
                                System.out.println("save 调用")
                                // addOrDeleteDevice returns false when device2cmds queued nothing.
                                // deviceOperateComplete then finds cmdFlags empty, skips the
                                // database write and leaves through deleteORAddFailedDevice.
                                if (!addOrDeleteDevice()) {
                                    deviceOperateComplete()
                                }
                            }
            )
        }
    }

    /**
     * Deletes the schedule everywhere. On the io thread it strips this schedule's items from every
     * scene, group and device and collects the devices to notify in globalDeviceDeletes. It then
     * sends the deletion requests and hands over to the reply handler, the 1 s debounce and the
     * per-device retry. globalDeleteComplete removes the database rows.
     */
    fun delete() {

        showProgressDialog()
        cmdFlags.clear()

        val disposable = Observable.just("delete scene begin")
                .subscribeOn(Schedulers.io())
                .flatMap {
                    scheduleTotalBean?.let {
                        // Items for this schedule are removed from every scene, and every scene is
                        // added to scenesNeedToSave. Devices are collected only for scenes bound
                        // to this schedule, through the groups that contain those scenes.
                        for (sceneEntity in SceneRepository.getInstance().getAllsynchronized()
                        ) {
                            val iterator = sceneEntity.scheduleItems.iterator()
                            while (iterator.hasNext()) {
                                val sceneItemState = iterator.next()
                                if (sceneItemState.sid == it.scheduleId) {
                                    iterator.remove()
                                }
                            }
                            scenesNeedToSave.add(sceneEntity)
                            if (it.scheduleId in sceneEntity.scheduleId) {
                                for (groupEntity in GroupRepository.getInstance().getAllSynchronized()) {
                                    if (sceneEntity.sid in groupEntity.sceneId) {
                                        for (deviceEntity in DeviceRepository.getInstance()
                                                .getAllSynchronized()) {
                                            if (groupEntity.gid in deviceEntity.groupIds) {
                                                globalDeviceDeletes.add(deviceEntity)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Groups: items are removed from all groups, and the members of bound
                        // groups are collected.
                        for (groupEntity in GroupRepository.getInstance().getAllSynchronized()) {
                            val iterator = groupEntity.scheduleItems.iterator()
                            while (iterator.hasNext()) {
                                val sceneItemState = iterator.next()
                                if (sceneItemState.sid == it.scheduleId) {
                                    iterator.remove()
                                }
                            }
                            groupsNeedToSave.add(groupEntity)
                            if (it.scheduleId in groupEntity.scheduleId) {
                                for (deviceEntity in DeviceRepository.getInstance()
                                        .getAllSynchronized()) {
                                    if (groupEntity.gid in deviceEntity.groupIds) {
                                        globalDeviceDeletes.add(deviceEntity)
                                    }
                                }
                            }
                        }
                        // Devices bound directly are collected. A device reached by several routes
                        // appears several times, and each copy must be confirmed before the delete
                        // completes.
                        for (deviceEntity in DeviceRepository.getInstance().getAllSynchronized()) {
                            val iterator = deviceEntity.scheduleItems.iterator()
                            while (iterator.hasNext()) {
                                val sceneItemState = iterator.next()
                                if (sceneItemState.sid == it.scheduleId) {
                                    iterator.remove()
                                }
                            }
                            if (it.scheduleId in deviceEntity.scheduleId) {
                                globalDeviceDeletes.add(deviceEntity)
                            }
                        }
                    }
                    // The flatMap only moves the collection onto the io thread; the emitted string
                    // is ignored.
                    Observable.just("complete")
                }
                .subscribe {
                    // No observeOn comes before this subscriber, so it runs on the io thread. That
                    // is why SystemClock.sleep below pauses without freezing the UI.
                    isDeleteSchedule = true
                    scheduleTotalBean?.let {
                        // The schedule id is split into low byte then high byte, as in every
                        // request built here. Example: scheduleId 300 (0x012C) gives scheduleId0
                        // 0x2C and scheduleId1 0x01.
                        val scheduleId0: Byte = (it.scheduleId and 0xFF).toByte()
                        val scheduleId1: Byte = (it.scheduleId shr 8 and 0xFF).toByte()

                        // 1.如果有PPT、风扇，则需要发送组播
                        var shouldSendBrocast = false
                        // Checks every collected device; one PPT or FAN among them is enough to
                        // send the extra 0x50 request first.
                        for (deviceEntity in globalDeviceDeletes) {
                            if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
                                shouldSendBrocast = true
                            }else if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {
                                shouldSendBrocast = true
                            }
                        }
                        // Set before any send, so replies that arrive at once reach
                        // timeBrocastDeleteResponse. With no devices collected, the debounce below
                        // finds an empty list after 1 s and completes the delete.
                        currentOperator = OPERATOR_DELETE_BROCAST
                        if (shouldSendBrocast) {
                            val brocast = byteArrayOf(0x50, 0x04, 0x07, 0x03, scheduleId0, scheduleId1)
                            DataModel.sendData(0, brocast, false)
                            // Waits 1 s on the io thread between the two sends.
                            SystemClock.sleep(1000)

                        }
                        val cmd2 = byteArrayOf(0x85.toByte(), 0x02, scheduleId0, scheduleId1)
                        DataModel.sendData(0, cmd2, false)
                        // The empty push opens the 1 s window, so devices that never reply are
                        // still handled by the debounce callback.
                        deleteResponsDebounceSubject.onNext(byteArrayOf())
                    }
                }
        addDispose(disposable)
    }

    /**
     * Turns deviceDelete and deviceAdd into queued requests: all clear requests first, then set
     * requests in deviceAdd order. Times come from the bean, and action values from each device's
     * pending tmp and eve fields. One device can produce several requests, as a PPT does, or
     * appear several times.
     */
    private fun device2cmds() {
        scheduleTotalBean?.let {
            val scheduleId0: Byte = (it.scheduleId and 0xFF).toByte()
            val scheduleId1: Byte = (it.scheduleId shr 8 and 0xFF).toByte()

            for (deviceEntity in deviceDelete) {
                val bean = ScheduleCmdCollectionBean()
                bean.deviceEntity = deviceEntity
                bean.deviceId = deviceEntity.hardwareId
                scheduleCmdCollectionBeans.add(bean)
                // PPT devices get the 6-byte 0x50 form and every other type the 4-byte 0x85 form.
                // Both carry the schedule id in their last two bytes.
                bean.request = if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) byteArrayOf(
                    0x50, 0x04, 0x07, 0x03, scheduleId0, scheduleId1
                )
                else byteArrayOf(0x85.toByte(), 0x02, scheduleId0, scheduleId1)
            }
            for (deviceEntity in deviceAdd) {
                // Years are sent as an offset from 2000, so 2024 becomes 24. Month, day and minute
                // are sent as stored.
                val startYear: Byte = (it.startYmd.year - 2000).toByte()
                val startMonth: Byte = (it.startYmd.month).toByte()
                val startDay: Byte = (it.startYmd.day).toByte()

                // Hours are stored zero-based on a 12-hour clock, where h 0 shows as 1 in
                // initDatas. With amOrPm 0, h 11 becomes 0 and any other h becomes h + 1, so h 6
                // gives 7. Any other amOrPm takes the second branch: h 11 with amOrPm 1 becomes 12
                // and other values become h + 13, so h 6 gives 19 and h 10 gives 23.
                val startHour = if (it.startHm.amOrPm == 0) {
                    if (it.startHm.h == 11) 0 else it.startHm.h + 1
                } else {
                    if (it.startHm.amOrPm == 1 && it.startHm.h == 11) 12 else (it.startHm.h + 12) + 1
                }

                val startHour1: Byte = startHour.toByte()


                val startMin: Byte = (it.startHm.m).toByte()

                // The bean's weekday mask byte, sent unchanged.
                val eveRepeat = it.repeat
                // eveType and eveD0 are vars because the dry-contact and curtain branches replace
                // them.
                var eveType: Byte = deviceEntity.eveType
                var eveD0: Byte = deviceEntity.eveD0
                val eveD1: Byte = deviceEntity.eveD1
                val eveD2: Byte = deviceEntity.eveD2
                val eveD3: Byte = deviceEntity.eveD3


                val endYear: Byte = (it.stopYmd.year - 2000).toByte()
                val endMonth: Byte = (it.stopYmd.month).toByte()
                val endDay: Byte = (it.stopYmd.day).toByte()
                // Same 12-hour to 24-hour conversion for the end time.
                val endHour = if (it.stopHm.amOrPm == 0) {
                    if (it.stopHm.h == 11) 0 else it.stopHm.h + 1
                } else {
                    if (it.stopHm.amOrPm == 1 && it.stopHm.h == 11) 12 else (it.stopHm.h + 12) + 1
                }

                val endHour1: Byte = endHour.toByte()
                val endMin: Byte = (it.stopHm.m).toByte()
                // PPT requests carry a channel byte at index 3: 0x02 in the left-channel requests
                // and 0x01 in the right-channel ones, both for set and for clear.
                if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
                    // 插座需要把之前选中的再关掉
                    if (deviceEntity.tmpIsOldLeftPowerSelect && !deviceEntity.tmpIsLeftPowerSelect){
                        // Because of the else-if, at most one channel clear is queued per device,
                        // and the left channel is checked first.
                        val bs = byteArrayOf(0x50, 0x04, 0x07, 0x02, scheduleId0, scheduleId1)
                        val bean = ScheduleCmdCollectionBean()
                        bean.deviceEntity = deviceEntity
                        bean.deviceId = deviceEntity.hardwareId
                        bean.request = bs
                        scheduleCmdCollectionBeans.add(bean)
                    }else  if (deviceEntity.tmpIsOldRightPowerSelect && !deviceEntity.tmpIsRightPowerSelect){
                        val bs = byteArrayOf(0x50, 0x04, 0x07, 0x01, scheduleId0, scheduleId1)
                        val bean = ScheduleCmdCollectionBean()
                        bean.deviceEntity = deviceEntity
                        bean.deviceId = deviceEntity.hardwareId
                        bean.request = bs
                        scheduleCmdCollectionBeans.add(bean)
                    }

                    // tmpLeftPowerOnOff true puts 0x10 into the action byte and false puts 0x11.
                    // The eve data bytes are sent as zeros.
                    var pptonoff: Int = if (deviceEntity.tmpLeftPowerOnOff) 0x10 else 0x11
                    // One set request is queued for each selected channel, so a PPT with both
                    // channels selected yields two. These 26-byte requests use a different layout
                    // from the 0x83 form and are not passed through
                    // processStartTimeBiggerThanEndTime.
                    if (deviceEntity.tmpIsLeftPowerSelect) {
                        val bs = byteArrayOf(
                            0x50, 0x18, 0x01, 0x02, scheduleId0, scheduleId1,
                            0x00,
                            startYear, startMonth, startDay, startHour1, startMin
                            , 0x00
                            , eveRepeat, pptonoff.toByte(), 0x00/*eveD0*/, 0x00/*eveD1*/, 0x00/*eveD2*/, 0x00/*eveD3*/,
                            0x01,
                            endYear, endMonth, endDay, endHour1, endMin, 0x00
                        )
                        val bean = ScheduleCmdCollectionBean()
                        bean.deviceEntity = deviceEntity
                        bean.deviceId = deviceEntity.hardwareId
                        bean.request = bs
                        scheduleCmdCollectionBeans.add(bean)
                    }
                    pptonoff = if (deviceEntity.tmpRightPowerOnOff) 0x10 else 0x11
                    if (deviceEntity.tmpIsRightPowerSelect) {
                        val bs = byteArrayOf(
                            0x50, 0x18, 0x01, 0x01, scheduleId0, scheduleId1,
                            0x00,
                            startYear, startMonth, startDay, startHour1, startMin
                            , 0x00
                            , eveRepeat, pptonoff.toByte(), 0x00/*eveD0*/, 0x00/*eveD1*/, 0x00/*eveD2*/, 0x00/*eveD3*/,
                            0x01,
                            endYear, endMonth, endDay, endHour1, endMin, 0x00
                        )
                        val bean = ScheduleCmdCollectionBean()
                        bean.deviceEntity = deviceEntity
                        bean.deviceId = deviceEntity.hardwareId
                        bean.request = bs
                        scheduleCmdCollectionBeans.add(bean)
                    }
                } else if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName)) {
                    val pptonoff = if (deviceEntity.tmpRightPowerOnOff) 0x10 else 0x11
                    val bs = byteArrayOf(
                        0x50, 0x18, 0x01, 0x01, scheduleId0, scheduleId1,
                        0x00,
                        startYear, startMonth, startDay, startHour1, startMin
                        , 0x00
                        , eveRepeat, pptonoff.toByte(), 0x00/*eveD0*/, 0x00/*eveD1*/, 0x00/*eveD2*/, 0x00/*eveD3*/,
                        0x01,
                        endYear, endMonth, endDay, endHour1, endMin, 0x00
                    )
                    val bean = ScheduleCmdCollectionBean()
                    bean.deviceEntity = deviceEntity
                    bean.deviceId = deviceEntity.hardwareId
                    bean.request = bs
                    scheduleCmdCollectionBeans.add(bean)
                } else if (ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName)) {
                    // tmpCurtainAction 1 gives 0x10; 3, 4 and 5 give 0x12 with a value in eveD0;
                    // anything else gives 0x11. Math.round yields 64 for 3, 128 for 4 and 191 for
                    // 5. 128 and 191 do not fit a signed Byte and wrap to negative values with the
                    // same bit pattern.
                    val curtainAction = if (deviceEntity.tmpCurtainAction == 1) 0x10 else {
                        if (deviceEntity.tmpCurtainAction == 3) {
                            eveD0 = Math.round(63.75).toInt().toByte()
                            0x12
                        } else if (deviceEntity.tmpCurtainAction == 5) {
                            eveD0 = Math.round(191.25).toInt().toByte()
                            0x12
                        } else if (deviceEntity.tmpCurtainAction == 4) {
                            eveD0 = Math.round(127.5).toInt().toByte()
                            0x12
                        } else {
                            0x11
                        }
                    }
                    // The 0x83 layout has 24 bytes: indexes 2 and 3 hold the schedule id, 5 to 9
                    // the start date and time, 11 the repeat mask, 12 the action, 13 to 16 the eve
                    // data and 18 to 22 the end date and time. processStartTimeBiggerThanEndTime
                    // relies on these positions.
                    var bs = byteArrayOf(
                        0x83.toByte(), 0x16, scheduleId0, scheduleId1,
                        0x00,
                        startYear, startMonth, startDay, startHour1, startMin
                        , 0x00
                        , eveRepeat, curtainAction.toByte(), eveD0/*eveD0*/, 0x00/*eveD1*/, 0x00/*eveD2*/, 0x00/*eveD3*/,
                        0x01,
                        endYear, endMonth, endDay, endHour1, endMin, 0x00
                    )
                    // May change the end-year byte in place when the end time of day comes before
                    // the start.
                    bs = processStartTimeBiggerThanEndTime(bs)
                    val bean = ScheduleCmdCollectionBean()
                    bean.deviceEntity = deviceEntity
                    bean.deviceId = deviceEntity.hardwareId
                    bean.request = bs
                    scheduleCmdCollectionBeans.add(bean)
                } else if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {

                    // With the fan off, eveD0 and the speed byte are 0. With the fan on, eveD0 is
                    // 1 and speed values 1, 2 and 3 map to 0, 1 and 2, with anything else mapped
                    // to 0. The light flag goes to eveD2 as 1 or 0.
                    var onOff = 0x00
                    var speedName = 0x00
                    if (deviceEntity.tmpfanSwitch) {
                        speedName = when (deviceEntity.tmpfanSpeedVlaue) {
                            1 -> 0
                            2 -> 1
                            3 -> 2
                            else -> 0
                        }
                        onOff = 1
                    }
                    // 0x20 is fixed in the action byte for fans, whatever the device's eveType
                    // holds.
                    var bs = byteArrayOf(
                        0x83.toByte(), 0x16, scheduleId0, scheduleId1,
                        0x00,
                        startYear, startMonth, startDay, startHour1, startMin
                        , 0x00
                        , eveRepeat, 0x20.toByte(), onOff.toByte()/*eveD0*/, speedName.toByte()/*eveD1*/, (if (deviceEntity.tmpfanLightPower) 1 else 0).toByte()/*eveD2*/, 0x00/*eveD3*/,
                        0x01,
                        endYear, endMonth, endDay, endHour1, endMin, 0x00
                    )
                    bs = processStartTimeBiggerThanEndTime(bs)
                    val bean = ScheduleCmdCollectionBean()
                    bean.deviceEntity = deviceEntity
                    bean.deviceId = deviceEntity.hardwareId
                    bean.request = bs
                    scheduleCmdCollectionBeans.add(bean)
                } else if (ProductType.TEMPERATURE == ProductType.getByName(deviceEntity.hardwareName)) {
                    // eveD0 is built from the chosen mode and power, the same way as in
                    // sendAlarmWithChannel: modes 1 and 2 are swapped, then mode × 2 + power.
                    var newmode = deviceEntity.tmpMode
                    // Example: tmpMode 1 and tmpPower 1 become newmode 2 and eveD0 2 × 2 + 1 = 5.
                    // Modes other than 1 and 2 pass through unchanged.
                    if (newmode == 1) {
                        newmode = 2
                    } else if (newmode == 2) {
                        newmode = 1
                    }
                    val power: Byte = (newmode * 2 + deviceEntity.tmpPower).toByte()
                    // The target temperature is split into high byte then low byte, so 0x0104
                    // gives eveD1 0x01 and eveD2 0x04. toByte keeps only the low eight bits of the
                    // shifted value.
                    val targetT: Byte = (deviceEntity.tmpTargetTemperature shr 8).toByte()
                    val targetTo: Byte =
                        (deviceEntity.tmpTargetTemperature and 0x00ff).toByte()
                    // 空调有其他的数据
                    val b = byteArrayOf(
                        0x83.toByte(), 0x16, scheduleId0, scheduleId1,
                        0x00,
                        startYear, startMonth, startDay, startHour1, startMin
                        , 0x00
                        , eveRepeat, 0x21.toByte(), power/*eveD0*/, targetT/*eveD1*/, targetTo/*eveD2*/, deviceEntity.tmpSpeed.toByte()/*eveD3*/,
                        0x01,
                        endYear, endMonth, endDay, endHour1, endMin, 0x00
                    )
                    val bs = processStartTimeBiggerThanEndTime(b)

                    val bean = ScheduleCmdCollectionBean()
                    bean.deviceEntity = deviceEntity
                    bean.deviceId = deviceEntity.hardwareId
                    bean.request = bs
                    scheduleCmdCollectionBeans.add(bean)


                } else {
                    // Every other type sends the device's own eve bytes unchanged, apart from the
                    // type override for a dry contact with a non-zero dryType.
                    if (ProductType.DRY_CONTACT == ProductType.getByName(deviceEntity.hardwareName) &&
                        deviceEntity.dryType != 0
                    ) {
                        eveType = 0x10 // 0x10是亮 只针对干接点
                    }
                    // The device's eveD0 is used here; only the curtain branch replaces it.
                    var bs = byteArrayOf(
                        0x83.toByte(), 0x16, scheduleId0, scheduleId1,
                        0x00,
                        startYear, startMonth, startDay, startHour1, startMin
                        , 0x00
                        , eveRepeat, eveType, eveD0, eveD1, eveD2, eveD3,
                        0x01,
                        endYear, endMonth, endDay, endHour1, endMin, 0x00
                    )
                    bs = processStartTimeBiggerThanEndTime(bs)
                    val bean = ScheduleCmdCollectionBean()
                    bean.deviceEntity = deviceEntity
                    bean.deviceId = deviceEntity.hardwareId
                    bean.request = bs
                    scheduleCmdCollectionBeans.add(bean)
                }
            }
        }
    }

    /**
     * Sends device2apply, which must be set, and first arms a new 10 s timeout, so every resend
     * from the timeout restarts the timer as well.
     */
    fun buildCmd() {
        createAddTimeOut()
        var needAck = true
        // Requests starting 0x50 0x04 0x07 or 0x85 0x02 are sent without ack and need no
        // confirmation pair, so the first matching DATA_SENT event or reply block completes them.
        // All other requests wait for both.
        if (device2apply!!.request[0] == 0x50.toByte() &&
            device2apply!!.request[1] == 0x04.toByte() &&
            device2apply!!.request[2] == 0x07.toByte()
        ) {
            device2apply!!.isNeedJudgeDataSended = false
            needAck = false
        } else if (device2apply!!.request[0] == 0x85.toByte() &&
            device2apply!!.request[1] == 0x02.toByte()
        ) {
            device2apply!!.isNeedJudgeDataSended = false
            needAck = false
        } else {
            device2apply!!.isNeedJudgeDataSended = true
        }

        // Both confirmation flags are reset before every send, so a resend cannot be completed by
        // flags left from the earlier attempt.
        device2apply!!.MESSAGE_DATA_SENT = false
        device2apply!!.MESSAGE_RECEIVE_BLOCK_DATA = false
        val deviceId1 = device2apply!!.deviceId
        DataModel.sendData(deviceId1, device2apply!!.request, needAck)
    }

    /**
     * Takes the head of the queue, appends its cmdFlags entry, resets retryCount and sends it.
     * Returns false only when the queue is empty, and callers then move to the completion step.
     * The flag is added before buildCmd so that setCmdFlag, which writes the last entry, targets
     * this request.
     */
    fun addOrDeleteDevice(): Boolean {
        var next = false
        if (scheduleCmdCollectionBeans.isNotEmpty()) {
            next = true
            device2apply = scheduleCmdCollectionBeans.removeAt(0)
            addCmdFlagBean(device2apply!!.deviceId)
            retryCount = 0
            buildCmd()
        }
        return next
    }

    @Subscribe
    fun onEvent(e: MeshResponseEvent) {
        when (e.what) {
            MeshResponseEvent.ResponseEvent.DATA_SENT -> {
                // DATA_SENT is used only during save, and it must match both the sending device
                // and the exact request bytes, so an event left over from an earlier request is
                // ignored.
                if (currentOperator == OPERATOR_NOTHING && scheduleTotalBean != null) {
                    val deviceIdSrc = e.data.getInt("DeviceIdSrc")
                    val datagramOctets = e.data.getByteArray("DatagramOctets")
                    if (datagramOctets != null) {
                        SLog.d("into:" + BinaryUtils.bytesToHexString(datagramOctets))
                        device2apply?.let {
                            if (it.deviceId == deviceIdSrc
                                && Arrays.equals(it.request, datagramOctets)
                            ) {
                                SLog.d("into")
                                it.MESSAGE_DATA_SENT = true
                                addCompleteWithSendSuccess()
                            }
                        }
                    }
                }
            }
            // currentOperator chooses which handler sees the reply block; in the normal case one
            // value routes the block to one of the three.
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                if (currentOperator == OPERATOR_NOTHING) {
                    timeNormalOperator(e)
                }
                if (currentOperator == OPERATOR_DELETE_BROCAST) {
                    timeBrocastDeleteResponse(e)
                }
                if (currentOperator == OPERATOR_DELETE_RETRY) {
                    timeRetryOperator(e)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Matches reply blocks during save against device2apply. Each of the four checks requires the
     * source device and the schedule id bytes. On a match it records the outcome with setCmdFlag,
     * marks the block as received and tries to advance. Replies starting 0xA3 or 0xA5 carry the id
     * at bytes 2 and 3, and replies starting 0x50 carry it at bytes 4 and 5.
     */
    fun timeNormalOperator(e: MeshResponseEvent) {
        scheduleTotalBean?.let {
            val deviceIdSrc = e.data.getInt("DeviceIdSrc")
            val datagramOctets = e.data.getByteArray("DatagramOctets")
            Log.e(
                "timeNormalOperator",
                "deviceId:$deviceIdSrc     datagramOctets:" + BinaryUtils
                    .bytesToHexString(datagramOctets)
            )
            val scheduleId0: Byte = (it.scheduleId and 0xFF).toByte()
            val scheduleId1: Byte = (it.scheduleId shr 8 and 0xFF).toByte()
            device2apply?.let {
                // The index checks assume the block is long enough; a shorter array throws when a
                // byte past its end is read.
                if (it.deviceId == deviceIdSrc &&
                    datagramOctets != null && datagramOctets[0] == 0xA3.toByte() &&
                    datagramOctets[2] == scheduleId0 &&
                    datagramOctets[3] == scheduleId1
                ) {
                    // Byte 4 equal to 1 counts as success; any other value is a failure and shows
                    // a toast naming the device.
                    if (datagramOctets[4] == 0x01.toByte()) {
                        SLog.d("device response failed")
                        setCmdFlag(true)
                    } else {
                        setCmdFlag(false)
                        ToastUtils.showToast(
                            getString(
                                R.string.add_fail_with_device,
                                it.deviceEntity.name
                            )
                        )
                    }
                    it.MESSAGE_RECEIVE_BLOCK_DATA = true
                    addCompleteWithSendSuccess()
                }
                // PPT定时设置的应答
                if (it.deviceId == deviceIdSrc &&
                    datagramOctets != null && datagramOctets[0] == 0x50.toByte() &&
                    datagramOctets != null && datagramOctets[2] == 0x02.toByte() &&
                    datagramOctets[4] == scheduleId0 &&
                    datagramOctets[5] == scheduleId1
                ) {
                    // For this reply, byte 6 equal to 0 is a failure and any other value a
                    // success.
                    if (datagramOctets[6] == 0x00.toByte()) {
                        SLog.d("device response failed")
                        setCmdFlag(false)
                        ToastUtils.showToast(
                            getString(
                                R.string.add_fail_with_device,
                                it.deviceEntity.name
                            )
                        )
                    } else {
                        setCmdFlag(true)
                    }
                    it.MESSAGE_RECEIVE_BLOCK_DATA = true
                    addCompleteWithSendSuccess()
                }

                // 删除定时的应答
                if (it.deviceId == deviceIdSrc && datagramOctets != null && datagramOctets[0] == 0xA5.toByte() &&
                    datagramOctets[2] == scheduleId0 &&
                    datagramOctets[3] == scheduleId1
                ) {
                    isDeleteSilence = false

                    // Byte 4 equal to 0 or 1 counts as success; other values fail without a toast.
                    if (datagramOctets[4] == 0x01.toByte() || datagramOctets[4] == 0x00.toByte()) {
                        setCmdFlag(true)
                    } else {
                        SLog.d("delete failed:$it")
                        setCmdFlag(false)
                    }
                    it.MESSAGE_RECEIVE_BLOCK_DATA = true
                    addCompleteWithSendSuccess()
                }
                // PPT定时删除的应答
                if (it.deviceId == deviceIdSrc &&
                    datagramOctets != null && datagramOctets[0] == 0x50.toByte() &&
                    datagramOctets[2] == 0x08.toByte() &&
                    datagramOctets[4] == scheduleId0 &&
                    datagramOctets[5] == scheduleId1
                ) {
                    // Byte 6 equal to 0 or 1 counts as success; other values fail and show a toast
                    // naming the device.
                    if (datagramOctets[6] == 0x00.toByte() ||
                        datagramOctets[6] == 0x01.toByte()
                    ) {
                        setCmdFlag(true)
                    } else {
                        SLog.d("delete failed:$it")
                        ToastUtils.showToast(
                            getString(
                                R.string.delete_fail_with_device,
                                it.deviceEntity.name
                            )
                        )
                        setCmdFlag(false)
                    }

                    it.MESSAGE_RECEIVE_BLOCK_DATA = true
                    addCompleteWithSendSuccess()
                }
            }
        }
    }

    /**
     * Moves to the next request once the current one is finished. Requests that need confirmation
     * wait until both MESSAGE_DATA_SENT and MESSAGE_RECEIVE_BLOCK_DATA are true; others advance on
     * the first call. The timeout is cancelled before the next request is taken so that the old
     * timer cannot fire against the new one.
     */
    fun addCompleteWithSendSuccess() {
        device2apply?.let {
            // With both flags needed, whichever of the DATA_SENT event and the reply block arrives
            // second completes the request.
            if (it.isNeedJudgeDataSended) {
                if (it.MESSAGE_DATA_SENT && it.MESSAGE_RECEIVE_BLOCK_DATA) {
                    cancelTimeout()
                    System.out.println("addCompleteWithSendSuccess1 调用")
                    if (!addOrDeleteDevice()) {
                        deviceOperateComplete()
                    }
                }
            } else {
                cancelTimeout()
                System.out.println("addCompleteWithSendSuccess2 调用")
                if (!addOrDeleteDevice()) {
                    deviceOperateComplete()
                }
            }
        }
    }


    /**
     * Handles replies to the deletion sent to device id 0. A reply with an accepted status marks
     * every listed entry with that hardwareId, duplicates included. When all entries are marked,
     * the database delete starts at once; otherwise the reply is pushed into the debounce subject,
     * which restarts its 1 s window.
     */
    fun timeBrocastDeleteResponse(e: MeshResponseEvent) {
        val deviceIdSrc = e.data.getInt("DeviceIdSrc")
        val datagramOctets = e.data.getByteArray("DatagramOctets")
        Log.e(
            "BrocastDeleteResponse", "deviceId:" + deviceIdSrc + "     datagramOctets:" +
                    BinaryUtils.bytesToHexString(datagramOctets)
        )
        //普通设备对组播有应答
        scheduleTotalBean?.let {
            val scheduleId0: Byte = (it.scheduleId and 0xFF).toByte()
            val scheduleId1: Byte = (it.scheduleId shr 8 and 0xFF).toByte()

            // For this reply family byte 1 must also equal 0x03, which the save path does not
            // check.
            if (datagramOctets != null && datagramOctets[0] == 0xA5.toByte() &&
                datagramOctets[1] == 0x03.toByte() &&
                datagramOctets[2] == scheduleId0 &&
                datagramOctets[3] == scheduleId1
            ) {

                for (deviceEntity in globalDeviceDeletes) {
                    if (deviceEntity.hardwareId == deviceIdSrc) {
                        // Status byte 4 equal to 0 or 1 counts as accepted.
                        if (datagramOctets[4] == 0x01.toByte() ||
                            datagramOctets[4] == 0x00.toByte()
                        ) {
                            deviceEntity.isDeleteBroScuccess = true
                        }
                    }
                }
                // 如果所有的都成功了则直接可以进行本地删除操作
                var allSuccess = true
                // Each reply checks every entry again, so the last outstanding device to answer
                // triggers completion.
                for (deviceEntity in globalDeviceDeletes) {
                    if (!deviceEntity.isDeleteBroScuccess) {
                        allSuccess = false
                    }
                }
                if (allSuccess) {
                    globalDeleteComplete()
                } else {
                    deleteResponsDebounceSubject.onNext(datagramOctets)
                }
            }
            // The 0x50 family needs byte 1 equal to 0x05 and byte 2 equal to 0x08 before its
            // status is read.
            if (datagramOctets != null && datagramOctets[0] == 0x50.toByte() &&
                datagramOctets[1] == 0x05.toByte() &&
                datagramOctets[2] == 0x08.toByte() &&
                datagramOctets[4] == scheduleId0 &&
                datagramOctets[5] == scheduleId1
            ) {
                for (deviceEntity in globalDeviceDeletes) {
                    // This family accepts only byte 6 equal to 1; a reply with 0 leaves the device
                    // unconfirmed, so it is retried.
                    if (deviceEntity.hardwareId == deviceIdSrc && datagramOctets[6] == 0x01.toByte()) {
                        deviceEntity.isDeleteBroScuccess = true
                    }
                }
                // 如果所有的都成功了则直接可以进行本地删除操作
                var allSuccess = true
                for (deviceEntity in globalDeviceDeletes) {
                    if (!deviceEntity.isDeleteBroScuccess) {
                        allSuccess = false
                    }
                }
                if (allSuccess) {
                    globalDeleteComplete()
                } else {
                    deleteResponsDebounceSubject.onNext(datagramOctets)
                }
            }
        }
    }

    /**
     * Handles replies during the per-device retry. Only a reply from the device at
     * currentDeleteSendIndex counts. An accepted status cancels its pending 5 s resend, advances
     * the index and sends to the next device; replies from other devices, or with other statuses,
     * are ignored and the timer keeps running.
     */
    fun timeRetryOperator(e: MeshResponseEvent) {
        val deviceIdSrc = e.data.getInt("DeviceIdSrc")
        val datagramOctets = e.data.getByteArray("DatagramOctets")
        Log.e(
            "timeRetryOperator", "deviceId:" + deviceIdSrc + "     datagramOctets:" +
                    BinaryUtils.bytesToHexString(datagramOctets)
        )

        scheduleTotalBean?.let {
            val scheduleId0: Byte = (it.scheduleId and 0xFF).toByte()
            val scheduleId1: Byte = (it.scheduleId shr 8 and 0xFF).toByte()

            // Requires isDeleteSchedule and a valid index, so replies arriving after the last
            // device has been handled are ignored.
            if (isDeleteSchedule &&
                datagramOctets != null && currentDeleteSendIndex < globalRetryDeviceDeletes.size
            ) {
                val deviceEntity = globalRetryDeviceDeletes[currentDeleteSendIndex]

                // Byte 4 equal to 0 or 1 counts as accepted in this family, as in
                // timeBrocastDeleteResponse.
                if (deviceEntity.hardwareId == deviceIdSrc &&
                    datagramOctets[0] == 0xA5.toByte() &&
                    datagramOctets[1] == 0x03.toByte() &&
                    datagramOctets[2] == scheduleId0 &&
                    datagramOctets[3] == scheduleId1
                ) {

                    if (datagramOctets[4] == 0x01.toByte() ||
                        datagramOctets[4] == 0x00.toByte()
                    ) {
                        // Callbacks are removed first so the pending resend cannot fire for a
                        // device that has already answered.
                        mMyHandler.removeCallbacksAndMessages(null)
                        currentDeleteSendIndex++
                        startRetry()
                    }
                }

                // In this family byte 6 equal to 0 or 1 counts as accepted, while the broadcast
                // handler accepts only 1.
                if (deviceEntity.hardwareId == deviceIdSrc &&
                    datagramOctets[0] == 0x50.toByte() &&
                    datagramOctets[1] == 0x05.toByte() &&
                    datagramOctets[2] == 0x08.toByte() &&
                    datagramOctets[4] == scheduleId0 &&
                    datagramOctets[5] == scheduleId1
                ) {
                    if (datagramOctets[6] == 0x01.toByte() ||
                        datagramOctets[6] == 0x00.toByte()
                    ) {
                        mMyHandler.removeCallbacksAndMessages(null)
                        currentDeleteSendIndex++
                        startRetry()
                    }
                }
            }
        }
    }

    /**
     * Finishes a save once the queue is empty. With recorded outcomes it prunes devicesNeedToSave
     * and then writes through completeDbSave. With none it skips the database and leaves through
     * deleteORAddFailedDevice.
     */
    fun deviceOperateComplete() {
        if (cmdFlags.size > 0) {
            var allFail = true
            for (bean in cmdFlags) {
                if (bean.isSendSuccess) {
                    allFail = false
                    continue
                }
                //失败！
                if (!bean.isDelete) { //如果不是delete而且是失败的就要删除，只有删除才不用管
                    // For each failed flag that is not a delete, every non-PPT device with that
                    // hardwareId is dropped from the save list. Example: flags (5, success) and
                    // (7, failed) drop device 7 and keep device 5.
                    val iter = devicesNeedToSave.iterator()
                    while (iter.hasNext()) {
                        val schedule = iter.next()
                        if (ProductType.PPT == ProductType.getByName(schedule.hardwareName)) {
                            continue
                        }
                        if (schedule.hardwareId == bean.deviceId) {
                            iter.remove()
                        }
                    }
                }
            }
            //PPT没有任何一条命令成功的就不保存
            val iter = devicesNeedToSave.iterator()
            // A PPT may own several requests and is kept if any one of them succeeded. Example:
            // flags (9, failed) and (9, success) keep PPT 9, while a PPT with only failed flags,
            // or none, is dropped.
            while (iter.hasNext()) {
                val schedule = iter.next()
                if (ProductType.PPT == ProductType.getByName(schedule.hardwareName)) {
                    var noSuccess4Ppt = true
                    for (cmdFlag in cmdFlags) {
                        if (schedule.hardwareId == cmdFlag.deviceId && cmdFlag.isSendSuccess) {
                            noSuccess4Ppt = false
                        }
                    }
                    if (noSuccess4Ppt) {
                        iter.remove()
                    }
                }
            }
            // The dialog is closed before the database write starts, and completeDbSave closes it
            // again when the write finishes.
            hideProgressDialog()
            // When every request failed, groups and scenes are dropped as well. completeDbSave
            // still runs and writes whatever devices remain, which may be none.
            if (allFail) {
                ToastUtils.showToast(R.string.all_send_fail)
                groupsNeedToSave.clear()
                scenesNeedToSave.clear()
            }
        } else {
            // Reached only when no request was ever queued, so nothing about the schedule is
            // written.
            hideProgressDialog()
            deleteORAddFailedDevice()
            return
        }
        completeDbSave()
    }

    /**
     * Writes the result of a save. With nothing to save it shows all_send_fail and returns to the
     * list. Otherwise, on the io thread, it updates or creates the schedule row, then writes
     * scenes, groups and devices in that order, and finally, on the main thread, leaves through
     * deleteORAddFailedDevice.
     */
    fun completeDbSave() {

        // All three lists are empty when every request failed or when pruning removed every
        // device.
        if (devicesNeedToSave.size == 0 && groupsNeedToSave.size == 0 && scenesNeedToSave.size == 0
        ) {
            ToastUtils.showToast(R.string.all_send_fail)
            popTo(ScheduleListFragment::class.java, false)
        } else {
            // Each flatMap step runs only after the one before it has emitted, which keeps the
            // write order: schedule, scenes, groups, devices.
            val disposable = Observable.just("jjj")
                .subscribeOn(Schedulers.io()) //设置后面所有的事情都在IO进行

                .flatMap {
                    scheduleTotalBean?.let {
                        var scheduleEntity =
                            ScheduleRepository.getInstance().getBySidSynchronized(it.scheduleId)
                        // A missing row means a new schedule; the entity is created with the
                        // bean's scheduleId.
                        if (scheduleEntity == null) {
                            scheduleEntity =
                                ScheduleEntity()
                            scheduleEntity.sid = it.scheduleId
                        }
                        scheduleEntity.name = it.name
                        // Hours are stored zero-based with the am/pm flag, as in the bean, not as
                        // the 24-hour values sent to devices. Seconds are always 0.
                        scheduleEntity.startHour = it.startHm.h
                        scheduleEntity.startMinute = it.startHm.m
                        scheduleEntity.startSecond = 0
                        scheduleEntity.startAmPm = it.startHm.amOrPm
                        scheduleEntity.endHour = it.stopHm.h
                        scheduleEntity.endMinute = it.stopHm.m
                        scheduleEntity.endSecond = 0
                        scheduleEntity.endAmPm = it.stopHm.amOrPm
                        scheduleEntity.startYear = it.startYmd.year
                        scheduleEntity.startMonth = it.startYmd.month
                        scheduleEntity.startDay = it.startYmd.day
                        scheduleEntity.endYear = it.stopYmd.year
                        scheduleEntity.endMonth = it.stopYmd.month
                        scheduleEntity.endDay = it.stopYmd.day
                        // The eve fields come from the bean's eveContent, not from any device.
                        scheduleEntity.eveType = it.eveContent.eve_type
                        scheduleEntity.eveD0 = it.eveContent.eveD0
                        scheduleEntity.eveD1 = it.eveContent.eveD1
                        scheduleEntity.eveD2 = it.eveContent.eveD2
                        scheduleEntity.eveD3 = it.eveContent.eveD3
                        scheduleEntity.repeat = it.repeat
                        scheduleEntity.setEnable(false) //修改了一些东西就是disable的
                        // Runs on the io thread because subscribeOn applies to the whole chain.
                        ScheduleRepository.getInstance().updateSynchronized(scheduleEntity)
                        SLog.d("ScheduleRepository save complete")
                    }
                    Observable.just("schedule complete")
                }
                .flatMap {
                    // Lists that still hold duplicate entries are passed to the repository as they
                    // are.
                    SceneRepository.getInstance().updateListSynchronized(scenesNeedToSave)
                    Observable.just("scene complete")
                }
                .flatMap {
                    GroupRepository.getInstance().updateListSynchronized(groupsNeedToSave)
                    Observable.just("group complete")
                }
                .flatMap {
                    DeviceRepository.getInstance().updateScheduleSynchronized(devicesNeedToSave)
                    Observable.just("device complete")
                }

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {


                    // deleteORAddFailedDevice either returns to the list or shows the dialog of
                    // timed-out devices, so after a partial failure both the database write and
                    // the warning happen.
                    hideProgressDialog()
                    scheduleTotalBean?.let {
                        deleteORAddFailedDevice()
                    }
                }
            addDispose(disposable)
        }
    }

    fun showProgressDialog() {
        if (progressTip != null) {
            progressTip!!.show()
        }
    }

    /**
     * Also cancels the request timeout, so every path that closes the dialog, including
     * onDestroyView, stops a pending resend.
     */
    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing) {
            progressTip!!.dismiss()
        }
        cancelTimeout()
    }

    /**
     * Arms a one-shot 10 s timer for the current request. On expiry the request is resent until
     * retryCount reaches 2. The third expiry marks it as failed, remembers the device name, and
     * moves to the next request or, when the queue is empty, to deleteScheduleComplete or
     * deviceOperateComplete depending on isDeleteSchedule.
     */
    fun createAddTimeOut() {
        val delay = 10
        timeOutDisposable = Observable.just("time out")
            .delay(delay.toLong(), TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                // Example: the first expiry sets retryCount to 1 and resends, the second sets it
                // to 2 and resends, and the third takes the failure branch.
                if (retryCount < 2) {
                    retryCount++
                    SLog.d("device timeout failed")
                    buildCmd()
                } else {
                    // setCmdFlag marks the entry for this request, because no new entry is added
                    // until addOrDeleteDevice takes the next one.
                    isDeleteSilence = false
                    setCmdFlag(false)
                    device2apply?.let {
                        nameLists.add(it.deviceEntity.name)
                    }
                    System.out.println("CreateAddTimeout 调用")
                    // The name is recorded before the queue advances, so device2apply still points
                    // at the failed request.
                    if (!addOrDeleteDevice()) {
                        if (isDeleteSchedule) {
                            deleteScheduleComplete()
                        } else {
                            deviceOperateComplete()
                        }
                    }
                }
            }
        addDispose(timeOutDisposable!!)
    }

    /**
     * Does nothing when no timer exists or when it has already ended.
     */
    fun cancelTimeout() {
        if (timeOutDisposable != null && !timeOutDisposable!!.isDisposed()) {
            timeOutDisposable?.dispose()
        }
    }


    /**
     * Used when a delete ends through the timeout path or the confirmation dialog. It shows
     * all_send_fail when every recorded request failed, and deletes the rows in every case.
     */
    fun deleteScheduleComplete() {
        if (cmdFlags.size > 0) {
            var allFail = true
            for (bean in cmdFlags) {
                if (bean.isSendSuccess) {
                    allFail = false
                }
            }
            if (allFail) {
                ToastUtils.showToast(R.string.all_send_fail)
            }
            deleteDb()
        } else {
            deleteDb()
        }
    }

    /**
     * Deletes the schedule row and then this schedule's references in scenes, groups and devices
     * on the io thread. On the main thread it closes the dialog and leaves through
     * deleteORAddFailedDevice. The three synchronized deletes run once for each emission of
     * deleteBySid.
     */
    fun deleteDb() {
        scheduleTotalBean?.let { bean ->
            val disposable =
                ScheduleRepository.getInstance().deleteBySid(bean.scheduleId)
                    .subscribeOn(Schedulers.io()) //设置后面所有的事情都在IO进行
                    .flatMap {
                        SceneRepository.getInstance().deleteScheduleSynchronized(bean.scheduleId)
                        GroupRepository.getInstance().deleteScheduleSynchronized(bean.scheduleId)
                        DeviceRepository.getInstance().deleteScheduleSynchronized(bean.scheduleId)
                        Observable.just("complete")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        hideProgressDialog()
                        deleteORAddFailedDevice()
                    }

            addDispose(disposable)
        }
    }

    /**
     * With no timed-out devices it returns to the schedule list. Otherwise it joins the names with
     * commas, so Lamp and Fan become "Lamp,Fan", and shows the failure dialog. A single name is
     * passed as it is.
     */
    fun deleteORAddFailedDevice() {
        if (nameLists.size == 0) {
            popTo(ScheduleListFragment::class.java, false)
        } else {
            if (nameLists.size == 1) {
                var name = ""
                for (s in nameLists) {
                    name = s
                }
                deleteORAddScene(name)
            } else {
                var name = ""
                for ((index, s) in nameLists.withIndex()) {
                    name += if (index == 0) s else ("," + s)
                }
                deleteORAddScene(name)
            }
        }
    }

    /**
     * Shows a dialog naming the devices that the user cannot dismiss by tapping outside, using the
     * delete wording when isDeleteSchedule is set. Both buttons return to the schedule list, so
     * the dialog only informs. The progress dialog is closed first.
     */
    fun deleteORAddScene(name: String) {
        hideProgressDialog()
        val dialog =
            ConfirmDialog(activity as Context?)
        dialog.show()
        dialog.setCancelable(false)
        var bindErrStr =
            getString(R.string.device_bind_cmd_failed, name)
        if (isDeleteSchedule) {
            bindErrStr =
                getString(R.string.device_delete_cmd_failed, name)
        }
        dialog.setConfirmTitle(bindErrStr)
        dialog.setCancelEnabled(false)
        dialog.setCancel(getString(R.string.dialog_action_delete))
        dialog.setOk(getString(R.string.dialog_action_yes))
        dialog.setOkListener { popTo(ScheduleListFragment::class.java, false) }
        dialog.setCancelListener {
            popTo(ScheduleListFragment::class.java, false)
        }
    }

    /**
     * Builds the dialog once and keeps it. Cancel dismisses it and drops the reference, so the
     * next call builds a fresh one; accept removes the rows through deleteScheduleComplete.
     */
    fun deleteAnyWayConfirmation() {
        if (deleteDialog == null) {
            deleteDialog = DialogMaterial(activity as Context?, getString(R.string.delete_schedule), getString(R.string.some_device_no_response))
        }
        // Buttons are added on every call, including to a dialog kept from an earlier call.
        if (deleteDialog != null) {
            deleteDialog!!.addCancelButton(getString(R.string.cancel)) { v ->
                if (deleteDialog != null) {
                    deleteDialog!!.dismiss()
                }
                deleteDialog = null
            }
        }
        if (deleteDialog != null) {
            deleteDialog!!.addAcceptButton(getString(R.string.accept), { v -> deleteScheduleComplete() })
        }
        if (deleteDialog != null) {
            deleteDialog!!.show()
        }
    }

    /**
     * Builds one set request for a single device from the given bean and sends it at once with
     * ack, outside the queue. The layouts match device2cmds, except that a PPT uses only the right
     * channel: a selected channel gets a set request and an unselected one the 6-byte 0x50 form.
     */
    fun sendAlarmWithChannel(scheduleTotalBean: ScheduleTotalBean, channel: DeviceEntity) {
        val scheduleId0: Byte = (scheduleTotalBean.scheduleId and 0xFF).toByte()
        val scheduleId1: Byte = (scheduleTotalBean.scheduleId shr 8 and 0xFF).toByte()

        val startYear: Byte = (scheduleTotalBean.startYmd.year - 2000).toByte()
        val startMonth: Byte = (scheduleTotalBean.startYmd.month).toByte()
        val startDay: Byte = (scheduleTotalBean.startYmd.day).toByte()

        // Same hour conversion as in device2cmds: h 11 am becomes 0, h 11 pm becomes 12, and other
        // values become h + 1 in the morning and h + 13 in the afternoon.
        val startHour = if (scheduleTotalBean.startHm.amOrPm == 0) {
            if (scheduleTotalBean.startHm.h == 11) 0 else scheduleTotalBean.startHm.h + 1
        } else {
            if (scheduleTotalBean.startHm.amOrPm == 1 && scheduleTotalBean.startHm.h == 11) 12 else (scheduleTotalBean.startHm.h + 12) + 1
        }

        val startHour1: Byte = startHour.toByte()
        val startMin: Byte = (scheduleTotalBean.startHm.m).toByte()

        val eveRepeat = scheduleTotalBean.repeat
        var eveType: Byte = channel.eveType
        var eveD0: Byte = channel.eveD0
        val eveD1: Byte = channel.eveD1
        val eveD2: Byte = channel.eveD2
        val eveD3: Byte = channel.eveD3


        val endYear: Byte = (scheduleTotalBean.stopYmd.year - 2000).toByte()
        val endMonth: Byte = (scheduleTotalBean.stopYmd.month).toByte()
        val endDay: Byte = (scheduleTotalBean.stopYmd.day).toByte()
        val endHour = if (scheduleTotalBean.stopHm.amOrPm == 0) {
            if (scheduleTotalBean.stopHm.h == 11) 0 else scheduleTotalBean.stopHm.h + 1
        } else {
            if (scheduleTotalBean.stopHm.amOrPm == 1 && scheduleTotalBean.stopHm.h == 11) 12 else (scheduleTotalBean.stopHm.h + 12) + 1
        }

        val endHour1: Byte = endHour.toByte()
        val endMin: Byte = (scheduleTotalBean.stopHm.m).toByte()
        var bs: ByteArray
        // Unlike device2cmds, no left-channel request and no old-selection check are made here.
        if (ProductType.PPT == ProductType.getByName(channel.hardwareName)) {
            val pptonoff = if (channel.tmpRightPowerOnOff) 0x10 else 0x11
            if (channel.tmpIsRightPowerSelect) {
                bs = byteArrayOf(
                    0x50, 0x18, 0x01, 0x01, scheduleId0, scheduleId1,
                    0x00,
                    startYear, startMonth, startDay, startHour1, startMin
                    , 0x00
                    , eveRepeat, pptonoff.toByte(), 0x00/*eveD0*/, 0x00/*eveD1*/, 0x00/*eveD2*/, 0x00/*eveD3*/,
                    0x01,
                    endYear, endMonth, endDay, endHour1, endMin, 0x00
                )
            } else {
                isDeleteSilence = true
                bs =
                    byteArrayOf(0x50, 0x04, 0x07, 0x01, scheduleId0, scheduleId1)
            }
        } else if (ProductType.CURTAIN == ProductType.getByName(channel.hardwareName)) {
            // Same curtain mapping as device2cmds: 1 gives 0x10, 3, 4 and 5 give 0x12 with 64, 128
            // or 191 in eveD0, and anything else gives 0x11.
            val curtainAction = if (channel.tmpCurtainAction == 1) 0x10 else {
                if (channel.tmpCurtainAction == 3) {
                    eveD0 = Math.round(63.75).toInt().toByte()
                    0x12
                } else if (channel.tmpCurtainAction == 5) {
                    eveD0 = Math.round(191.25).toInt().toByte()
                    0x12
                } else if (channel.tmpCurtainAction == 4) {
                    eveD0 = Math.round(127.5).toInt().toByte()
                    0x12
                } else {
                    0x11
                }
            }
            bs = byteArrayOf(
                0x83.toByte(), 0x16, scheduleId0, scheduleId1,
                0x00,
                startYear, startMonth, startDay, startHour1, startMin
                , 0x00
                , eveRepeat, curtainAction.toByte(), eveD0/*eveD0*/, 0x00/*eveD1*/, 0x00/*eveD2*/, 0x00/*eveD3*/,
                0x01,
                endYear, endMonth, endDay, endHour1, endMin, 0x00
            )
            bs = processStartTimeBiggerThanEndTime(bs)
        } else if (ProductType.FAN == ProductType.getByName(channel.hardwareName)) {
            var onOff = 0x00
            var speedName = 0x00

            if (channel.tmpfanSwitch) {
                speedName = when (channel.tmpfanSpeedVlaue) {
                    1 -> 0
                    2 -> 1
                    3 -> 2
                    else -> 0
                }
                onOff = 1
            }

            bs = byteArrayOf(
                0x83.toByte(), 0x16, scheduleId0, scheduleId1,
                0x00,
                startYear, startMonth, startDay, startHour1, startMin
                , 0x00
                , eveRepeat, 0x20.toByte(), onOff.toByte()/*eveD0*/, speedName.toByte()/*eveD1*/, (if (channel.tmpfanLightPower) 1 else 0).toByte()/*eveD2*/, 0x00/*eveD3*/,
                0x01,
                endYear, endMonth, endDay, endHour1, endMin, 0x00
            )
            bs = processStartTimeBiggerThanEndTime(bs)
        } else if (ProductType.TEMPERATURE == ProductType.getByName(channel.hardwareName)) {
            // tmpPower enters the mode sum as an Int here, and the result is cut to a byte as in
            // device2cmds.
            val power: Int = channel.tmpPower
            val targetT: Byte = (channel.tmpTargetTemperature shr 8).toByte()
            val targetTo: Byte = (channel.tmpTargetTemperature and 0x00ff).toByte()
            // 空调有其他的数据
            var newmode = channel.tmpMode
            if (newmode == 1) {
                newmode = 2
            } else if (newmode == 2) {
                newmode = 1
            }
            // eveD0 由 mode和power组成
            val otherData: Byte = (newmode * 2 + power).toByte()
            bs = byteArrayOf(
                0x83.toByte(), 0x16, scheduleId0, scheduleId1,
                0x00,
                startYear, startMonth, startDay, startHour1, startMin
                , 0x00
                , eveRepeat, 0x21.toByte(), otherData/*eveD0*/, targetT/*eveD1*/, targetTo/*eveD2*/, channel.tmpSpeed.toByte()/*eveD3*/,
                0x01,
                endYear, endMonth, endDay, endHour1, endMin, 0x00
            )
            bs = processStartTimeBiggerThanEndTime(bs)
        } else {
            // Dry contacts with a non-zero dryType get the fixed type byte; all other types send
            // their own eve bytes.
            if (ProductType.DRY_CONTACT == ProductType.getByName(channel.hardwareName) &&
                channel.dryType != 0
            ) {
                eveType = 0x10 // 0x10是亮 只针对干接点
            }
            bs = byteArrayOf(
                0x83.toByte(), 0x16, scheduleId0, scheduleId1,
                0x00,
                startYear, startMonth, startDay, startHour1, startMin
                , 0x00
                , eveRepeat, eveType, eveD0, eveD1, eveD2, eveD3,
                0x01,
                endYear, endMonth, endDay, endHour1, endMin, 0x00
            )
            bs = processStartTimeBiggerThanEndTime(bs)
        }
        // Sent directly with ack, so no timeout, retry or cmdFlags entry is involved.
        device2applyRequestId = DataModel.sendData(channel.hardwareId, bs, true)
    }

    // 结束时间早于开始时间时，把结束年份置为99
    fun processStartTimeBiggerThanEndTime(byteArray: ByteArray): ByteArray {
        // Compares end and start as seconds of the day, using the 0x83 layout: hour, minute and
        // the zero byte that follows the minute. Example: a start of 22:30 gives 81000 and an end
        // of 06:00 gives 21600, so the end-year byte at index 18 is overwritten. Equal times leave
        // it unchanged. The array is changed in place and also returned.
        val endTime =
            byteArray[21] * 3600 + byteArray[22] * 60 + byteArray[23]
        val startTime =
            byteArray[8] * 3600 + byteArray[9] * 60 + byteArray[10]
        // Hours and minutes stay below 128, so reading them as signed bytes gives their plain
        // values.
        if (endTime < startTime) {
            byteArray[18] = 0x63
            System.out.println("开始时间大于结束时间")
        } else {
            System.out.println("开始时间小于结束时间")
        }
        return byteArray
    }

    /**
     * Three overloads append one flag each; addOrDeleteDevice uses the deviceId form.
     */
    fun addCmdFlagBean() {
        cmdFlags.add(CmdTimeOutFlagBean())
    }

    fun addCmdFlagBean(deviceId: Int) {
        cmdFlags.add(CmdTimeOutFlagBean(deviceId))
    }

    fun addCmdFlagBean(deviceId: Int, deleteFlag: Boolean) {
        cmdFlags.add(CmdTimeOutFlagBean(deviceId, deleteFlag))
    }

    /**
     * Marks the most recent flag, which belongs to device2apply as long as every dequeue adds one.
     * With cmdFlags empty the index is -1 and the call throws.
     */
    fun setCmdFlag(flag: Boolean) {
        cmdFlags[cmdFlags.size - 1].isSendSuccess = flag
    }

    /**
     * Removes this schedule from scenes, groups, devices and the schedule table on the io thread,
     * then, on the main thread, resets currentOperator, closes the dialog and returns to the list.
     * Unlike deleteDb it does not show the dialog of failed devices.
     */
    fun globalDeleteComplete() {
        val disposable = Observable.just("start")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                scheduleTotalBean?.let {
                    // 删除自己
                    SceneRepository.getInstance().deleteScheduleSynchronized(it.scheduleId)
                    GroupRepository.getInstance().deleteScheduleSynchronized(it.scheduleId)
                    DeviceRepository.getInstance().deleteScheduleSynchronized(it.scheduleId)
                    ScheduleRepository.getInstance().deleteBySidSync(it.scheduleId)
                }
                Observable.just("complete")
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Resetting to OPERATOR_NOTHING routes later reply blocks back to the save
                // handler.
                currentOperator = OPERATOR_NOTHING
                hideProgressDialog()
                popTo(ScheduleListFragment::class.java, false)
            }
        addDispose(disposable)
    }

    /**
     * Sends the deletion to the device at currentDeleteSendIndex, a PPT in the 0x50 form and
     * others in the 0x85 form, and schedules its resend check. Past the end of the list it
     * finishes with globalDeleteComplete.
     */
    fun startRetry() {
        scheduleTotalBean?.let {
            val scheduleId0: Byte = (it.scheduleId and 0xFF).toByte()
            val scheduleId1: Byte = (it.scheduleId shr 8 and 0xFF).toByte()
            // An empty retry list skips straight to globalDeleteComplete.
            if (currentDeleteSendIndex < globalRetryDeviceDeletes.size) {
                //删除
                retryDeleteCount = 0
                val deviceEntity = globalRetryDeviceDeletes[currentDeleteSendIndex]
                if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
                    val bs = byteArrayOf(0x50, 0x04, 0x07, 0x03, scheduleId0, scheduleId1)
                    DataModel.sendData(deviceEntity.hardwareId, bs, false)
                } else {
                    val cmd2 = byteArrayOf(0x85.toByte(), 0x02, scheduleId0, scheduleId1)
                    DataModel.sendData(deviceEntity.hardwareId, cmd2, false)
                }
                deleteDelaySend()
            } else { //完结
                globalDeleteComplete()
            }
        }
    }

    /**
     * Each check runs 5 s after the last send. While retryDeleteCount is below 2 it resends and
     * schedules another check; the third check gives up and moves to the next device. A device
     * that never answers therefore gets three sends over about 15 s.
     */
    private fun deleteDelaySend() {
        scheduleTotalBean?.let {
            val scheduleId0: Byte = (it.scheduleId and 0xFF).toByte()
            val scheduleId1: Byte = (it.scheduleId shr 8 and 0xFF).toByte()

            mMyHandler.postDelayed(Runnable {
                // Reads currentDeleteSendIndex when the check runs, so an accepted reply that
                // advanced the index must also remove this callback, as timeRetryOperator does.
                if (retryDeleteCount < 2) {
                    retryDeleteCount++
                    val deviceEntity = globalRetryDeviceDeletes[currentDeleteSendIndex]
                    if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
                        val bs =
                            byteArrayOf(0x50, 0x04, 0x07, 0x03, scheduleId0, scheduleId1)
                        DataModel.sendData(deviceEntity.hardwareId, bs, false)
                    } else {
                        val cmd2 = byteArrayOf(0x85.toByte(), 0x02, scheduleId0, scheduleId1)
                        DataModel.sendData(deviceEntity.hardwareId, cmd2, false)
                    }
                    deleteDelaySend()
                } else {
                    currentDeleteSendIndex++
                    startRetry()
                }
            }, 5000)
        }
    }
}
