package com.galnorex.mesh.ui.fragments.group

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoSigMeshPcc
import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.GroupModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.GroupTypeProvider
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean
import com.galnorex.mesh.bean.transitionacrossactivity.GroupAddDeviceTransmissionBean
import com.galnorex.mesh.bean.transitionacrossactivity.GroupRemoveDeviceTransmissionBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.add.group.GroupAddDeviceManager
import com.galnorex.mesh.managers.edit.group.GroupEditManager
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener
import com.galnorex.mesh.managers.interfaces.OperationDeleteRoomListener
import com.galnorex.mesh.managers.manager.GroupUploadManager
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.remove.group.GroupDeleteManager
import com.galnorex.mesh.managers.remove.group.GroupRemoveByGatewayManager
import com.galnorex.mesh.managers.remove.group.GroupRemoveDeviceLocalManager
import com.galnorex.mesh.managers.sort.DeviceSortManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.ui.fragments.GridViewPagerFragment
import com.galnorex.mesh.ui.fragments.device.DeviceEditSelectTypeFragment
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.utils.project.GroupIdUtils
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.project.TuyaUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper
import com.squareup.otto.Subscribe
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_new_group.*

class GroupEditFragment : BaseImmersionFragment() {
    private val TAG = GroupEditFragment::class.java.simpleName
    // Group being edited; -1 means a new group. It is read from the arguments in onCreate and
    // overwritten with groupEntity.gid when addOrDeleteDevice starts an add.
    private var groupId = -1
    // Name the group had when it was loaded. save() uses it to find the matching GroupBean in
    // NortazoManager.homeBean by name, so it must not follow later renames.
    private var oldName = ""
    // Set when the name or icon changes. clickAdd and clickSave use it to decide whether a group
    // upload is needed when no devices were staged.
    var flagIsEdit = false

    // Grid items shown by the adapter. updateUI rebuilds this list in step with databaseEntitys,
    // so index i of both lists refers to the same device.
    private var datas = ArrayList<LargeListItemUiBean>()

    // Device entities currently shown as members, in grid order. save() checks their group counts,
    // and operateComplete treats an empty list as nothing to do.
    private var databaseEntitys = ArrayList<DeviceEntity>()
    // Devices touched by the one-device-at-a-time path. removals are appended in
    // addOrDeleteDevice, and saveAllLocalDeviceProperty drains this list from the front.
    private var localDeviceEntitys = ArrayList<DeviceEntity>()

    // Members and non-members as loaded from DeviceRepository in initDatas. Devices whose hardware
    // name DeviceBlackList flags are dropped from the non-member list only.
    private var groupHaveDevice = ArrayList<DeviceEntity>()
    private var groupNoHaveDevice = ArrayList<DeviceEntity>()

    // Staged removals and additions, matched by hardwareId. The RxBus handlers in initRxbus keep
    // them disjoint, and addOrDeleteDevice consumes them from index 0.
    private var deleteDevice = ArrayList<DeviceEntity>()
    private var addDevice = ArrayList<DeviceEntity>()
    // Devices whose add was confirmed by a mesh reply in onEvent; removeGroupBeanByGroup pops them
    // one by one to undo the adds.
    private var addSuccessDevice = ArrayList<DeviceEntity>()

    private var groupEntity = GroupEntity()

    // The snap helper is attached only once, because initGridView runs again on every rotation
    // while the same RecyclerView stays.
    private var isInitGridHelper = false
    // True until initDatas finds an existing group id (groupId >= 0). It picks save() over
    // clickSave() in saveEntry and the member split in initDatas.
    private var isAddGroup = true
    var isAddSuccess = false
    private var isDeleteGroup = false
    private var isDeleteDevice = false
    var isClose = false
    private var isDeleteDeviceAndGroup = false
    // Only the most recently armed timeout is kept here; each create/add/remove/delGroup timeout
    // call overwrites it, and cancelTimeout disposes just that one.
    private var timeOutDisposable: Disposable? = null
    // Device the current mesh command targets. onEvent accepts a reply only when its source id
    // equals this device's hardwareId, and the timeouts report this device as failed.
    var device2apply: DeviceEntity? = null
    // Start time of the last save(); getFailedDeviceName stores the elapsed time into GlobalBean's
    // groupDelay under the group name.
    internal var lastSaveTime: Long = 0
    var mulGroupIdEvent = 0
    private val DELETE_SINGLE_TIME_OUT = 5L

    // Hardware ids whose group-id reply has already been handled, so a repeated reply for the same
    // device is ignored. Cleared in initView and onDestroyView.
    private var deviceMap = linkedMapOf<Int, Boolean>()
    // Names of devices that failed or timed out. A non-empty list makes getFailedDeviceName show
    // the failure dialog instead of finishing quietly.
    private val nameLists: ArrayList<String> = ArrayList()
    // Names of scenes, timers and schedules that reference this group, filled by getDataByGroupID
    // after showGroup clears them.
    private val existsScenes: ArrayList<String> = ArrayList()
    private val existsTimers: ArrayList<String> = ArrayList()
    private val existsSchedules: ArrayList<String> = ArrayList()
    // Comma-joined reference names, or category words when too long. delete() refuses to delete
    // while it is non-empty.
    private var existsString = ""

    // Remote GroupBean for this group. save() finds it by oldName, onEvent by the padded hex group
    // id; while null, updateGroupComplete creates a new remote group instead of renaming.
    private var currentGroupBean: GroupBean? = null
    var currentDeviceBean: DeviceBean? = null
    var deviceBeans: ArrayList<DeviceBean> = ArrayList()
    private var groupDeleteManager: GroupDeleteManager? = null
    private var groupRemoveByGatewayManager: GroupRemoveByGatewayManager? = null
    var progressTip: ProgressTipDialog? = null
    private var deleteDialog: DialogMaterial? = null
    private var deleteDisposable: Disposable? = null
    // Cleared when an existing group is loaded; callAfterDo runs DeviceSortManager only for a
    // newly created group.
    private var isCreateNew = true
    // Guards getFailedDeviceName so its success branch starts at most once per save(); save()
    // clears it again.
    var isPop = false

    //是否被多种类型(场景/定时/日程)引用
    private var isExistsModels = false

    //判断involved字符是否需要省略
    private var isLimits = false
    var isRegister: Boolean = false
    var isShow: Boolean = false
    // Set once createTYGroup succeeds. Failure paths that end with no device in the group call
    // deleteTUYAGroup only when this flag is set.
    private var isAddTYGroup = false

    // Resumes the AlertTipDialog singleton here and pauses it in onDestroyView. Missing arguments
    // leave groupId at -1, which means a new group.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertTipDialog.getInstance().onResume()
        arguments?.let {
            groupId = it.getInt(ARG_PARAM1)
        }
    }

    // Passes the toolbar to the base class before the view is returned, so the base can bind it
    // right after inflation.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_new_group, container, false)
        this.initBySubAfterBindView(view.findViewById(R.id.toolbar))
        return view
    }

    // Order matters: initView sets the title and progress dialog, initGridView attaches the
    // adapter before initDatas fills it, and initRxbus subscribes to picker results that may
    // arrive later.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initGridView()
        initEvent()
        initDatas()
        initRxbus()
    }

    // Registration on App.bus follows visibility, so onEvent only receives mesh replies while this
    // fragment is on top. isRegister keeps a single registration across repeated calls.
    override fun onSupportVisible() {
        super.onSupportVisible()
        registerAppBus()
    }

    // Hides the keyboard that the name label may have opened and stops mesh replies from reaching
    // onEvent while another fragment is shown.
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        ScreenUtils.hideKeybroad(activity, groupNameTv)
        unRegisterAppBus()
    }

    private fun registerAppBus() {
        if (!isRegister) {
            App.bus.register(this)
            isRegister = true
        }
    }

    private fun unRegisterAppBus() {
        if (isRegister) {
            App.bus.unregister(this)
            isRegister = false
        }
    }

    // isClose makes addDeviceSuccessMessage, addDeviceFaildMessage and removeDeviceToGroups return
    // early if their callbacks arrive after the view is gone. Open dialogs are dismissed so they
    // do not outlive the view.
    override fun onDestroyView() {
        super.onDestroyView()
        AlertTipDialog.getInstance().onPause()
        deviceMap = LinkedHashMap()
        hideProgressDialog()
        if (deleteDialog != null) {
            if (deleteDialog!!.isShowing) deleteDialog!!.dismiss()
        }
        isClose = true
    }

    // Sends DeviceReLoadData before popping so that screens listening on RxBus reload their device
    // lists. Every finishing path of this fragment ends here.
    fun localPop() {
        RxBus.get().send(RxEvents.DeviceReLoadData())
        pop()
    }


    // Title defaults to "new group"; initDatas switches it to the edit title when an existing
    // group id was passed. The progress dialog exists only when a context is attached.
    fun initView() {
        deviceMap = LinkedHashMap()
        mainTitleTv.setText(R.string.new_group)
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightTv.setText(R.string.save)
        context?.let {
            progressTip = ProgressTipDialog(it)
        }
        isClose = false
    }

    // The toolbar's right button runs clickAdd, the manager-based save path.
    fun initEvent() {
        leftIv.setOnClickListener {
            leftClick()
        }
        rightTv.setOnClickListener {
            clickAdd()
        }
        deviceIconIv.setOnClickListener {
            selectIcon()
        }
        editNameIv.setOnClickListener {
            showNameDialog()
        }
        groupNameTv.setOnClickListener {
            showNameDialog()
        }
        groupAddDevice.setOnClickListener {
            addDevice()
        }
        removeDeviceTv.setOnClickListener {
            removeDevice()
        }
        deleteTv.setOnClickListener {
            delete()
        }
    }


    /**
     * 屏幕旋转监听
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Any change to landscape or portrait rebuilds the grid layout manager so the pages are
        // laid out again; the adapter and data stay the same.
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initGridView()
        }
    }


    // A new PagerGridLayoutManager is created on each call, but PagerGridSnapHelper is attached
    // only on the first one. The page indicator gets the same 2 and 4 values as the layout
    // manager, and plistener passes the page count and current page to it.
    fun initGridView() {
        /**
         *  orientation: HORIZONTAL/VERTICAL
         *  mVertical 行
         *  mHorizontal 列
         */
        val manager = PagerGridLayoutManager(2, 4, 1).apply {
            setAllowContinuousScroll(false)
        }
        recyclerView.layoutManager = manager
        if (!isInitGridHelper) {
            PagerGridSnapHelper().attachToRecyclerView(recyclerView)
            isInitGridHelper = true
        }
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        manager.setPageListener(plistener)
        pageIndicator.setMyRow(2)
        pageIndicator.setMyColumn(4)
        pageIndicator.setRecyclerView(recyclerView)
    }

    // An existing group (groupId >= 0) is read by id; a new group gets a gid chosen at random from
    // the ids GroupIdUtils.createTotal lists, minus every gid already used. The device query runs
    // as a separate subscription, so the group and the device list may arrive in either order.
    fun initDatas() {
        if (groupId >= 0) {
            isAddGroup = false
            isCreateNew = false
            mainTitleTv.setText(R.string.edit_group)
            val disposable = GroupRepository.getInstance().getById(groupId)
                .compose(RxGenericHelper.subIoObMain<GroupEntity>())
                .subscribe { groupEntity: GroupEntity? -> showGroup(groupEntity!!) }
            addDispose(disposable)
            deleteTv.visibility = View.VISIBLE
        } else {
            val disposable = GroupRepository.getInstance().all
                .compose(RxGenericHelper.subIoObMain<List<GroupEntity>>())
                .subscribe { groupEntitys: List<GroupEntity> ->
                    val groups = GroupIdUtils.createTotal()
                    for (group in groupEntitys) {
                        groups.remove(group.gid)
                    }
                    // Math.random() is in [0, 1), so the index lies in 0..size-1. Example: 5 free
                    // ids and a random value of 0.73 give 3.65, truncated to index 3.
                    val index = (groups.size * Math.random()).toInt()
                    groupEntity = GroupEntity()
                    groupEntity.gid = groups[index]
                    // The new entity takes its owner uid and mesh password from the current user
                    // and place in App.
                    groupEntity.uid = App.get().currentUser.uid
                    groupEntity.meshPwd = App.get().currentPlace.passphrase
                    showGroup(groupEntity)
                }
            addDispose(disposable)
            deleteTv.visibility = View.GONE
        }
        // A new group puts every device in the non-member list. An existing group splits devices
        // by whether their groupIds contain groupId.
        val disposable = DeviceRepository.getInstance().allObservable.compose(RxGenericHelper.subIoObMain<List<DeviceEntity>>())
            .subscribe { deviceEntities: List<DeviceEntity> ->
                if (isAddGroup) {
                    groupNoHaveDevice.addAll(deviceEntities)
                } else {
                    for (deviceEntity in deviceEntities) {
                        if (deviceEntity.groupIds.contains(groupId)) {
                            groupHaveDevice.add(deviceEntity)
                        } else {
                            groupNoHaveDevice.add(deviceEntity)
                        }
                    }
                }

                // 删除黑名单数据
                val it = groupNoHaveDevice.iterator()
                while (it.hasNext()) {
                    val deviceEntity: DeviceEntity = it.next()
                    if (DeviceBlackList.isShowBlackList(deviceEntity.hardwareName)) {
                        it.remove()
                    }
                }
                updateUI()
            }
        addDispose(disposable)
    }

    // Entities with gid -1 are ignored. A group without a name is shown as the group string plus
    // its gid, and that text is written back to the entity so later saves have a name.
    fun showGroup(group: GroupEntity) {
        if (group.gid != -1) {
            groupEntity = group
            oldName = group.name
            if (group.getName().isEmpty()) {
                groupNameTv!!.text = getString(R.string.group) + " " + group.gid
            } else {
                groupNameTv!!.text = group.name
            }
            groupEntity.setName(groupNameTv!!.text.toString())
            groupIdTv!!.text = "ID:" + group.gid
            // getUiMapWithEmptyCheck is used so an empty or unknown icon still gives an image
            // resource.
            val deviceUiMap = GroupUiMap.getUiMapWithEmptyCheck(group.icon)
            deviceIconIv!!.setImageResource(deviceUiMap.onResId)
            existsScenes.clear()
            existsTimers.clear()
            existsSchedules.clear()
            getDataByGroupID(group)
        }
    }

    // Runs the scene, timer and schedule queries one after another: each flatMap starts the next
    // query only after the previous one emits. Each step adds the names of entities whose id
    // appears in the group's matching id list, and the final subscriber turns the three lists into
    // isExistsModels, existsString and isLimits for delete().
    fun getDataByGroupID(group: GroupEntity) {
        val disposable = SceneRepository.getInstance().all.subscribeOn(Schedulers.io())
            .flatMap {
                if (group.sceneId != null && group.sceneId.size > 0 && it.size > 0) {
                    for (sceneId in group.sceneId) {
                        for (dbSceneEntity in it) {
                            if (sceneId.equals(dbSceneEntity.sid)) {
                                existsScenes.add(dbSceneEntity.name)
                            }
                        }
                    }
                }
                TimerRepository.getInstance().getAll()
            }
            .flatMap {
                if (group.timerId != null && group.timerId.size > 0 && it.size > 0) {
                    for (timerId in group.timerId) {
                        for (timerEntity in it) {
                            if (timerId.equals(timerEntity.tid)) {
                                existsTimers.add(timerEntity.name)
                            }
                        }
                    }
                }
                ScheduleRepository.getInstance().all
            }
            .doOnNext {
                if (group.scheduleId != null && group.scheduleId.size > 0 && it != null && it.size > 0) {
                    for (scheduleId in group.scheduleId) {
                        for (scheduleEntity in it) {
                            if (scheduleId.equals(scheduleEntity.sid)) {
                                existsSchedules.add(scheduleEntity.name)
                            }
                        }
                    }
                }
            }
            .subscribe {
                // isExistsModels is true when at least two of the three lists are non-empty; one
                // kind of reference alone leaves it false.
                if ((existsScenes.size > 0 && existsTimers.size > 0) ||
                    (existsScenes.size > 0 && existsSchedules.size > 0) ||
                    (existsSchedules.size > 0 && existsTimers.size > 0) ||
                    (existsSchedules.size > 0 && existsTimers.size > 0 && existsScenes.size > 0)
                ) {
                    isExistsModels = true
                } else {
                    isExistsModels = false
                }
                // Names are joined with a trailing comma after each one, scenes first, then
                // timers, then schedules.
                existsString = ""
                if (existsScenes.size > 0) {
                    for (existsScene in existsScenes) {
                        existsString += existsScene + ","
                    }
                }
                if (existsTimers.size > 0) {
                    for (existsTimer in existsTimers) {
                        existsString += existsTimer + ","
                    }
                }
                if (existsSchedules.size > 0) {
                    for (existsSchedule in existsSchedules) {
                        existsString += existsSchedule + ","
                    }
                }
                // Longer than 25 characters switches to category words. Example: scene "Living
                // room evening" and timer "Wake up lights" give 35 characters, and since two kinds
                // are present the text becomes "scenes,timers,".
                isLimits = existsString.length > 25
                if (isLimits) {
                    existsString = ""
                    if (isExistsModels) {
                        if (existsScenes.size > 0) {
                            existsString = existsString + "scenes" + ","
                        }
                        if (existsTimers.size > 0) {
                            existsString = existsString + "timers" + ","
                        }
                        if (existsSchedules.size > 0) {
                            existsString = existsString + "schedules" + ","
                        }
                    } else {
                        // With a single kind only the first non-empty list is named, in the
                        // singular, for example "scene,".
                        if (existsScenes.size > 0) {
                            existsString = existsString + "scene" + ","
                        } else if (existsTimers.size > 0) {
                            existsString = existsString + "timer" + ","
                        } else if (existsSchedules.size > 0) {
                            existsString = existsString + "schedule" + ","
                        }
                    }
                }


            }
        addDispose(disposable)
    }


    // Shows one cell per entry of datas, with the name as text and the on-state icon drawn above
    // it. Clicks do nothing, and long clicks are consumed by returning true.
    val adapter: RecyclerView.Adapter<MyViewHolder> = object : RecyclerView.Adapter<MyViewHolder>() {
        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_edit_list, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = datas[position]
            if (!StringUtils.isEmpty(data.name)) {
                holder.content.text = data.name
            } else {
                holder.content.text = data.name
            }
            holder.content.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(holder.itemView.context, data.imageResOn), null, null)
            holder.itemView.setOnClickListener { }

            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    return true
                }
            })
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var content: TextView = itemView.findViewById(R.id.itemTv)
    }

    // Forwards the layout manager's page count and current page to pageIndicator.
    val plistener: PagerGridLayoutManager.PageListener = object : PagerGridLayoutManager.PageListener {
        override fun onPageSizeChanged(pageSize: Int) {
            pageIndicator.setMyTotalPageCount(pageSize)
        }

        override fun onPageSelect(pageIndex: Int) {
            pageIndicator!!.onPageSelected(pageIndex)
        }
    }


    // Rejects an empty name, then checks the name against MipsRepository.getAllNames off the main
    // thread. Only a name not found there is shown, stored in groupEntity and marks the group as
    // edited.
    fun showNameDialog() {
        val dialog = EditTextDialog(activity)
        dialog.show()
        dialog.setNameTv(R.string.name_your_group)
        dialog.setOkListener { text: String? ->
            if (StringUtils.isEmpty(text)) {
                ToastUtils.showToast(R.string.input_name_please)
            } else {
                val disposable = MipsRepository.getAllNames()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { strings: Set<String?> ->
                        if (strings.contains(text)) {
                            ToastUtils.showToast(R.string.name_already_exists)
                        } else {
                            groupNameTv!!.text = text
                            groupEntity.setName(text)
                            flagIsEdit = true
                        }
                    }
                addDispose(disposable)
            }
        }
    }


    // Three RxBus subscriptions: the icon picker result, the devices chosen to add and the devices
    // chosen to remove. Each list handler calls updateUI so the grid shows the new staged state.
    fun initRxbus() {
        val disposable = RxBus.get().toObservable<RxEvents.IconGroupTypeSelect>(RxEvents.IconGroupTypeSelect::class.java)
            .subscribe { iconSelect: RxEvents.IconGroupTypeSelect ->
                val index = iconSelect.index
                // The picker sends an index, which GroupTypeProvider maps back to the stored icon
                // string.
                val icon: String? = GroupTypeProvider().providerIconStrByIndex(index)
                groupEntity.setIcon(icon)
                val uiMap = GroupUiMap.getUiMapWithEmptyCheck(icon)
                deviceIconIv!!.setImageResource(uiMap.onResId)
                flagIsEdit = true
            }
        addDispose(disposable)
        val disposable1 = RxBus.get().toObservable<RxEvents.GroupAddDeviceReponse>(RxEvents.GroupAddDeviceReponse::class.java)
            .subscribe { reponse: RxEvents.GroupAddDeviceReponse ->
                val data = reponse.datas
                // 已在待删除列表中的设备只撤销删除，不再加入待添加列表
                outer@ for (deviceEntity in data) {
                    val it = deleteDevice.iterator()
                    while (it.hasNext()) {
                        val next = it.next()
                        if (next.hardwareId == deviceEntity.hardwareId) {
                            it.remove()
                            continue@outer
                        }
                    }
                    addDevice.add(deviceEntity)
                }
                updateUI()
            }
        addDispose(disposable1)
        val disposable2 = RxBus.get().toObservable<RxEvents.GroupRemoveDeviceReponse>(RxEvents.GroupRemoveDeviceReponse::class.java)
            .subscribe { reponse ->
                val datas = reponse.datas
                // 已在待添加列表中的设备只撤销添加，不再加入待删除列表
                outer@ for (data in datas) {
                    val it = addDevice.iterator()
                    while (it.hasNext()) {
                        val next = it.next()
                        if (next.hardwareId == data.hardwareId) {
                            it.remove()
                            continue@outer
                        }
                    }
                    deleteDevice.add(data)
                }
                updateUI()
            }
        addDispose(disposable2)
    }


    // Offers non-members that are not already staged for adding, plus members staged for removal
    // so their removal can be undone. Devices are matched by hardwareId.
    fun addDevice() {
        val addData = ArrayList<DeviceEntity>()
        val newData = ArrayList<DeviceEntity>()
        for (deviceEntity in groupNoHaveDevice) {
            var had = false
            for (e in addDevice) {
                if (e.hardwareId == deviceEntity.hardwareId) {
                    had = true
                    break
                }
            }
            if (!had) {
                newData.add(deviceEntity)
            }
        }
        addData.addAll(newData)
        addData.addAll(deleteDevice)
        val arg = GroupAddDeviceTransmissionBean(addData)
        val fragment = GridViewPagerFragment.newInstance(arg)
        extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
            .setTag("GroupAddDeviceViewPager")
            .start(fragment)
    }

    // Offers members not yet staged for removal, plus devices staged for adding so that addition
    // can be undone.
    fun removeDevice() {
        val addData = ArrayList<DeviceEntity>()
        val removeData = ArrayList<DeviceEntity>()
        for (deviceEntity in groupHaveDevice) {
            var had = false
            for (e in deleteDevice) {
                if (e.hardwareId == deviceEntity.hardwareId) {
                    had = true
                    break
                }
            }
            if (!had) {
                removeData.add(deviceEntity)
            }
        }
        addData.addAll(removeData)
        addData.addAll(addDevice)
        val arg = GroupRemoveDeviceTransmissionBean(addData)
        val fragment = GridViewPagerFragment.newInstance(arg)
        extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
            .start(fragment)
    }

    // Passes the index of the current icon so the picker can mark it; the choice comes back as
    // IconGroupTypeSelect in initRxbus.
    fun selectIcon() {
        val arg = RxEvents.GroupSelectTypeFrag()
        arg.iconIndex = GroupTypeProvider().providerIconIndexByIconStr(groupEntity.getIcon())
        extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
            .setTag("group select icon")
            .start(DeviceEditSelectTypeFragment.newInstance("fragment_type_group", arg.iconIndex))
    }


    // Displayed members are the loaded members minus staged removals, followed by staged
    // additions. Example: members A, B, C with B staged for removal and D staged for adding give
    // A, C, D.
    fun updateUI() {
        val distData = ArrayList<DeviceEntity>()
        val srcData = ArrayList<DeviceEntity>()
        for (deviceEntity in groupHaveDevice) {
            var had = false
            for (e in deleteDevice) {
                if (e.hardwareId == deviceEntity.hardwareId) {
                    had = true
                    break
                }
            }
            if (!had) {
                srcData.add(deviceEntity)
            }
        }
        distData.addAll(srcData)
        distData.addAll(addDevice)
        datas.clear()
        databaseEntitys.clear()
        for (deviceEntity in distData) {
            val item = LargeListItemUiBean()
            item.name = deviceEntity.name
            val uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
            item.imageResOff = uiMap.offResId
            item.imageResOn = uiMap.onResId
            datas.add(item)
            databaseEntitys.add(deviceEntity)
        }
        adapter.notifyDataSetChanged()
    }


    fun leftClick() {
        localPop()
    }

    var addFailList: ArrayList<DeviceEntity> = ArrayList()
    var delFailList: ArrayList<DeviceEntity> = ArrayList()


    private var groupRemoveLocalManager: GroupRemoveDeviceLocalManager? = null
    // Save button handler, after the LUtils.checkEnableBleDialogCanNext check. Staged adds run
    // first through GroupAddDeviceManager and continue into clickRemove whether they succeed or
    // fail; otherwise staged removals go to clickRemove, a name or icon change alone is uploaded
    // with GroupUploadManager, and with nothing changed the fragment simply closes.
    private fun clickAdd() {
        if (!LUtils.checkEnableBleDialogCanNext()) return

        if (addDevice.isNotEmpty() && addDevice.size > 0) {
            if (progressTip != null) {
                progressTip!!.show()
            }
            GroupAddDeviceManager()
                .startAdd(groupEntity, addDevice, object : OperationAddGroupListener {
                    override fun onSuccess() {
                        clickRemove()
                    }

                    override fun onFail(failList: List<DeviceEntity>?, code: String?, msg: String?) {
                        // Failed adds are collected here and reported after the removals finish,
                        // in showProcessFailDialog.
                        failList?.let { addFailList.addAll(it) }
                        clickRemove()
                    }
                })
        } else if (deleteDevice.isNotEmpty() && deleteDevice.size > 0) {
            if (progressTip != null) {
                progressTip!!.show()
            }
            clickRemove()
        } else if (flagIsEdit) {
            if (progressTip != null) {
                progressTip!!.show()
            }
            GroupUploadManager(null).startUpload(groupEntity, object : UploadListener {
                override fun onSuccess() {
                    callAfterDo()
                }

                override fun onFail(code: String?, msg: String?) {
                    // The toast and dialog work is posted through activity, so it is skipped when
                    // the fragment is no longer attached.
                    activity?.runOnUiThread {
                        hideProgressDialog()
                        Toast.makeText(context, getString(R.string.edit_fail) + msg, Toast.LENGTH_LONG).show()
                    }
                }
            })
        } else {
            hideProgressDialog()
            localPop()
        }
    }


    // Second stage of clickAdd. With staged removals, GroupRemoveDeviceLocalManager runs and the
    // manager is kept in a field so clickForce can reuse it. Any failure from either stage leads
    // to showProcessFailDialog; with no failures the group is stored by callAfterDo.
    private fun clickRemove() {
        if (deleteDevice.isNotEmpty() && deleteDevice.size > 0) {
            groupRemoveLocalManager = GroupRemoveDeviceLocalManager()
            groupRemoveLocalManager?.startRemove(groupEntity, deleteDevice, object : OperationAddGroupListener {

                override fun onSuccess() {
                    if (addFailList.size > 0) {
                        showProcessFailDialog()
                    } else {
                        callAfterDo()
                    }
                }

                override fun onFail(failList: List<DeviceEntity>?, code: String?, msg: String?) {
                    // Devices that fail to be removed are also appended to addFailList.
                    failList?.let { addFailList.addAll(it) }
                    showProcessFailDialog()
                }
            })
        } else {
            if (addFailList.size > 0) {
                showProcessFailDialog()
            } else {
                callAfterDo()
            }
        }
    }

    // Runs when the user proceeds past the failure dialog. The first manager that exists is asked
    // to force its removal, and both its success and failure end in callAfterDo, so the group is
    // stored either way.
    private fun clickForce() {
        if (progressTip != null) {
            progressTip!!.show()
        }
        if (groupRemoveByGatewayManager != null) {
            groupRemoveByGatewayManager?.forceRemove(object : UploadListener {
                override fun onSuccess() {
                    callAfterDo()
                }

                override fun onFail(code: String?, msg: String?) {
                    callAfterDo()
                }
            })
        } else if (groupRemoveLocalManager != null) {
            groupRemoveLocalManager?.forceRemove(object : UploadListener {
                override fun onSuccess() {
                    callAfterDo()
                }

                override fun onFail(code: String?, msg: String?) {
                    callAfterDo()
                }
            })
        } else {
            callAfterDo()
        }
    }


    // Applies staged adds and removals in one GroupEditManager call; with none staged, an edited
    // existing group is only uploaded, and otherwise the fragment closes.
    private fun clickSave() {
        if (progressTip != null) {
            progressTip!!.show()
        }
        if (deleteDevice.isNotEmpty() && deleteDevice.size > 0 || addDevice.isNotEmpty() && addDevice.size > 0) {
            GroupEditManager()
                .startEdit(groupEntity, addDevice, deleteDevice, object : OperationAddGroupListener {
                    override fun onSuccess() {
                        Log.e(TAG, "保存成功")
                        callAfterDo()
                    }

                    // The failure dialog reads addFailList and delFailList, which this call does
                    // not fill.
                    override fun onFail(failList: List<DeviceEntity>?, code: String?, msg: String?) {
                        Log.e(TAG, "保存失败")
                        activity?.runOnUiThread {
                            hideProgressDialog()
                            showProcessFailDialog()
                        }
                    }
                })
        } else if (flagIsEdit && !isAddGroup) {
            GroupUploadManager(null).startUpload(groupEntity, object : UploadListener {
                override fun onSuccess() {
                    callAfterDo()
                }

                override fun onFail(code: String?, msg: String?) {
                    hideProgressDialog()
                    Toast.makeText(context, getString(R.string.edit_fail) + msg, Toast.LENGTH_LONG).show()
                }
            })
        } else {
            hideProgressDialog()
            localPop()
        }
    }


    // Stores groupEntity, then, outside offline mode, starts DeviceSortManager for a newly created
    // group, and closes the fragment.
    private fun callAfterDo() {
        val disposable = GroupRepository.getInstance().createOrUpdate(groupEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!GlobalBean.offLineMode) {
                    if (isCreateNew) {
                        DeviceSortManager(activity).startSort()
                    }
                }
                hideProgressDialog()
                localPop()
            }
        addDispose(disposable)
    }

    // The message concatenates one formatted line for failed adds and one for failed removals,
    // each with a trailing comma after every name. The dialog cannot be cancelled, and its only
    // button continues through clickForce.
    private fun showProcessFailDialog() {
        activity?.runOnUiThread {
            hideProgressDialog()
            val dialog = ConfirmDialog(activity)
            dialog.show()
            dialog.setCancelable(false)
            var addStr = ""
            if (addFailList.size > 0) {
                for (deviceEntity in addFailList) {
                    addStr += deviceEntity.name + ","
                }
                addStr = getString(R.string.device_bind_cmd_failed, addStr)
            }
            var delStr = ""
            if (delFailList.size > 0) {
                for (deviceEntity in delFailList) {
                    delStr += deviceEntity.name + ","
                }
                delStr = getString(R.string.device_delete_cmd_failed, delStr)
            }
            dialog.setCancelEnabled(false)
            dialog.setOk(getString(R.string.dialog_proceed))
            dialog.setOkListener {
                clickForce()
            }
            dialog.setConfirmTitle(addStr + delStr)
        }

    }


    // Time of the last accepted save(), for its 300 ms debounce.
    internal var lastTime: Long = 0

    // New groups take the remote-creation path in save(); existing groups take clickSave.
    private fun saveEntry() {
        if (isAddGroup) {
            save()
        } else {
            clickSave()
        }
    }

    // Needs network only when NortazoManager knows a gateway. Taps less than 300 ms apart are
    // ignored: a second tap 120 ms after the first returns at once.
    fun save() {
        if (!Utils.netWorkCheck(App.get().getApplicationContext()) && NortazoManager.gatewayBean != null) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        if (System.currentTimeMillis() - lastTime < 300) return
        lastTime = System.currentTimeMillis()
        lastSaveTime = System.currentTimeMillis()
        isPop = false
        // For an existing group the remote GroupBean is found by the name the group had when
        // loaded. If none matches, currentGroupBean stays null and updateGroupComplete creates a
        // new remote group.
        if (groupId > 0) {
            if (NortazoManager.homeBean != null && NortazoManager.homeBean.getGroupList() != null) {
                for (groupBean in NortazoManager.homeBean.getGroupList()) {
                    if (groupBean.name == oldName) {
                        currentGroupBean = groupBean
                        break
                    }
                }
            }
        }
        ScreenUtils.hideKeybroad(activity, rightTv)
        isDeleteGroup = false;
        if (StringUtils.isEmpty(groupEntity.getName())) {
            ToastUtils.showToast(R.string.group_name_can_not_be_empty)
            return
        }
        //如果编辑已经添加的设备，需要判断是否超过8个级
        if (databaseEntitys.size > 0) {
            for (deviceEntity in databaseEntitys) {
                // A displayed device that already carries more than 7 group ids (8 or more) stops
                // the save with a command-failed toast naming it.
                if (deviceEntity != null && deviceEntity.getGroupIds() != null && deviceEntity.getGroupIds().size > 7) {
                    ToastUtils.showToast(getString(R.string.device_send_cmd_failed, deviceEntity.getName()))
                    return
                }
            }
        }
        if (datas.isEmpty()) {
            ToastUtils.showToast(R.string.device_can_not_be_empty)
            return
        }
        if (progressTip != null) {
            progressTip!!.show()
        }
        // repeaFlag lets updateGroupComplete start once per fragment instance: a later save shows
        // and then hides the progress dialog and returns.
        if (repeaFlag) {
            hideProgressDialog()
            return
        }
        repeaFlag = true
        updateGroupComplete(groupEntity)
    }

    private var repeaFlag = false


    // Needs network and passes the same LUtils check as saving. A group still referenced by
    // scenes, timers or schedules only gets an informational dialog and is not deleted.
    fun delete() {
        if (!Utils.netWorkCheck(App.get().getApplicationContext())) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        if (!LUtils.checkEnableBleDialogCanNext()) return
        if (existsString.length > 0) {
            val dialog = ConfirmDialog(activity)
            dialog.show()
            dialog.setCancelable(false)
            var string: String
            // Four message strings: several kinds or one kind, each in a full-name form or, when
            // isLimits is set, a category-word form.
            if (isExistsModels) {
                string = if (isLimits) {
                    getString(R.string.delete_group_more_exists, existsString)
                } else {
                    getString(R.string.delete_group_exists, existsString)
                }
            } else {
                string = if (isLimits) {
                    getString(R.string.delete_group_more_exist, existsString)
                } else {
                    getString(R.string.delete_group_exist, existsString)
                }
            }
            dialog.setConfirmTitle(string)
            dialog.setCancelEnabled(false)
            dialog.setOk(getString(R.string.done))
            dialog.setOkListener {

            }
            return
        }
        clickDeleteNewLogicCall()
    }


    // Dismisses first when already showing, then shows again, and runs on the UI thread through
    // activity.
    private fun showProgress() {
        activity?.runOnUiThread(Runnable {
            if (progressTip != null) {
                if (progressTip!!.isShowing()) {
                    progressTip!!.dismiss()
                }
                progressTip?.show()
            }
        })
    }

    // Unregisters from App.bus first, so mesh replies do not reach onEvent while
    // GroupDeleteManager runs. Per-device progress is shown as toasts, and a final failure goes to
    // showResultDialog.
    private fun clickDeleteNewLogicCall() {
        showProgress()
        unRegisterAppBus()
        Log.e(TAG, "点击删除")
        groupDeleteManager = GroupDeleteManager()
        groupDeleteManager!!.startDelete(groupEntity, object : OperationDeleteRoomListener {
            override fun onSuccess() {
                Log.e(TAG, "删除成功")
                callAfterDeleteSuccess()
            }

            override fun onFail(failList: List<DeviceEntity>?, code: String?, msg: String?) {
                Log.e(TAG, "最终处理失败数 = " + failList?.size)
                hideProgressDialog()
                showResultDialog(failList)
            }

            override fun onFailProgress(deviceEntity: DeviceEntity?) {
                Log.e(TAG, "重置" + deviceEntity?.getName() + "的Group失败")
                activity?.runOnUiThread { Toast.makeText(activity, getString(R.string.progress_failed, deviceEntity?.getName()), Toast.LENGTH_SHORT).show() }
            }

            override fun onSuccessProgress(deviceEntity: DeviceEntity?) {
                Log.e(TAG, "重置" + deviceEntity?.getName() + "的Group成功")
                activity?.runOnUiThread { Toast.makeText(activity, getString(R.string.progress_succeed, deviceEntity?.getName()), Toast.LENGTH_SHORT).show() }
            }
        })
    }


    // failList must not be null here. With failures, the names and the process_fail text are
    // shown: Cancel still closes the screen, and OK forces deletion. With no failures the screen
    // closes directly.
    private fun showResultDialog(failList: List<DeviceEntity>?) {
        hideProgressDialog()
        if (failList!!.size > 0) {
            val stringBuilder = StringBuilder()
            for (deviceEntity in failList) {
                stringBuilder.append(deviceEntity.name)
                stringBuilder.append(",")
            }
            stringBuilder.append(getString(R.string.process_fail))
            val dialog = ConfirmDialog(activity)
            dialog.show()
            dialog.setCancelable(false)
            dialog.setConfirmTitle(stringBuilder.toString())
            dialog.setCancel(getString(R.string.dialog_action_cancel))
            dialog.setOk(getString(R.string.dialog_action_force_delete))
            dialog.setOkListener {
                clickForceDelete()
            }
            dialog.setCancelListener {
                callAfterDeleteSuccess()
            }
        } else {
            callAfterDeleteSuccess()
        }
    }

    // Reuses the groupDeleteManager created by clickDeleteNewLogicCall, so it may only run after
    // that call. On failure the progress is hidden, the message is shown and the screen stays
    // open.
    private fun clickForceDelete() {
        showProgress()
        groupDeleteManager!!.forceDelete(object : UploadListener {
            override fun onSuccess() {
                Log.e(TAG, "强制删除成功")
                callAfterDeleteSuccess()
            }

            override fun onFail(code: String?, msg: String?) {
                Log.e(TAG, "强制删除失败，msg = $msg")
                hideProgressDialog()
                AlertTipDialog.getInstance().show(context, msg)
            }
        })
    }

    private fun callAfterDeleteSuccess() {
        hideProgressDialog()
        localPop()
    }


    /******** api  */


    fun removeAllDevice() {
        // Walks deviceBeans from the front, one device per call. removeDeviceFromGroup continues
        // the walk through updateDeviceSync, and when the list is empty the remote group itself is
        // deleted.
        if (deviceBeans.size > 0) {
            val deviceBean: DeviceBean = deviceBeans.removeAt(0)
            removeDeviceFromGroup(deviceBean)
        } else {
            deleteGroup()
        }
    }


    // Requires currentGroupBean. Whether the remote delete succeeds or fails, the local group with
    // groupId is deleted and getFailedDeviceName runs; failure also shows a toast.
    fun deleteGroup() {
        Log.e("删除group", "group:" + currentGroupBean?.getName())
        NortazoManager.getInstance(context).delGroup(currentGroupBean!!.getId(), object : IResultCallback {
            override fun onSuccess() {
                Log.e("删除group", "删除成功")
                val disposable = GroupRepository.getInstance().deleteByGid(groupId).subscribeOn(Schedulers.io()).doOnNext { }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    getFailedDeviceName()
                }
                addDispose(disposable)
            }

            override fun onError(errorCode: String, error: String) {
                Log.e("删除group", "删除失败：$error")
                val disposable = GroupRepository.getInstance().deleteByGid(groupId).subscribeOn(Schedulers.io()).doOnNext { }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    getFailedDeviceName()
                }
                addDispose(disposable)
                ToastUtils.showToast(R.string.all_send_fail)
            }
        })
    }


    /**
     * 从通用删除设备操作*/
    fun removeDeviceFromGroup(deviceBean: DeviceBean) {
        // delGroupTimeOut is armed before the request; either callback cancels it. If no callback
        // arrives within 10 seconds, the timeout records the device and continues through
        // updateDeviceSync, so the walk still moves on.
        currentDeviceBean = deviceBean
        delGroupTimeOut()
        Log.e("设备从group中删除", "device:" + deviceBean.name + ",group:" + currentGroupBean?.getName())
        NortazoManager.getInstance(context).removeDeviceFromGroup(currentGroupBean!!.getId(), deviceBean.devId, object : IResultCallback {
            override fun onError(code: String, error: String) {
                Log.e("设备从group中删除", "删除失败，$error")
                cancelTimeout()
                nameLists.add(deviceBean.name)
                updateDeviceSync(deviceBean)
            }

            override fun onSuccess() {
                Log.e("设备从group中删除", "删除成功")
                cancelTimeout()
                updateDeviceSync(deviceBean)
            }
        })
    }

    /**
     * 更新本地device信息
     *
     * @param deviceBean
     */
    fun updateDeviceSync(deviceBean: DeviceBean) {
        // The node id is a hex string and is compared against did as a number. For example, "1a"
        // parses to 26. A node id that is not valid hex skips straight to the next device.
        val nodeId: Int = deviceBean.getNodeId()?.toIntOrNull(16) ?: return removeAllDevice()
        // Only the first entity whose did equals the parsed node id has this group removed from
        // its local group data; it is stored, its properties are uploaded and the walk continues.
        if (databaseEntitys.size > 0) {
            for (deviceEntity in databaseEntitys) {
                if (nodeId == deviceEntity.did) {
                    var noNullDevice = deviceEntity
                    noNullDevice = LUtils.processDelLocalGroupRoomIndex(groupEntity.gid, noNullDevice)
                    val disposable = DeviceRepository.getInstance().createOrUpdate(noNullDevice).compose<DeviceEntity?>(RxGenericHelper.subIoObMain<DeviceEntity?>())
                        .subscribe { deviceEntity: DeviceEntity? -> //设备远程同步
                            PropertyUploadManager().startUpload(deviceEntity!!)
                            removeAllDevice()
                        }
                    addDispose(disposable)
                    break
                }
            }
        } else {
            removeAllDevice()
        }
    }


    // isAddSuccess is reset for this save. A known remote group with a mesh present is renamed;
    // otherwise a new remote group is created.
    fun updateGroupComplete(groupEntity: GroupEntity) {
        isAddSuccess = false;
        this.groupEntity = groupEntity
        if (NortazoManager.sigMeshBean != null && currentGroupBean != null) {
            updateTYGroup()
        } else {
            createTYGroup()
        }
    }

    // Without NortazoManager.sigMeshBean nothing can be created, so the save ends with a toast.
    // The remote local id is the gid in hex padded to 4 digits: gid 26 gives "1a" and then "001a".
    fun createTYGroup() {
        if (NortazoManager.sigMeshBean == null) {
            ToastUtils.showToast(R.string.all_send_fail)
            hideProgressDialog()
            return
        }
        val name: String = groupEntity.getName()
        val pcc: String = NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1")
        var id: String = Integer.toHexString(groupEntity.getGid())
        while (id.length < 4) {
            id = "0$id"
        }
        NortazoManager.getInstance(context).addGroup(NortazoManager.sigMeshBean.getMeshId(), name, pcc, id, object : IAddGroupCallback {
            // Marks the remote group as created in this session, so later failure paths may delete
            // it; the entity is stored before the home data is reloaded.
            override fun onSuccess(groupId: Long) {
                isAddTYGroup = true
                val disposable = GroupRepository.getInstance().createOrUpdate(groupEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        updateGroupData()

                    }
                addDispose(disposable)
            }

            override fun onError(errorCode: String, error: String) {
                ToastUtils.showToast(error)
                hideProgressDialog()
            }
        })
    }

    // Reloads the home and rebuilds NortazoManager's device maps from scratch: by formatted MAC,
    // by device id and by upper-case node id. Devices with the fixed product id become the gateway
    // and are left out of the MAC map only. Afterwards the staged device changes start, or
    // operateComplete runs when none are staged.
    fun updateGroupData() {
        NortazoManager.getInstance(App.get().getApplicationContext()).queryHomeListByHomeID(NortazoManager.homeID,
            object : ITuyaHomeResultCallback {
                override fun onSuccess(bean: HomeBean) {
                    NortazoManager.homeBean = bean;
                    NortazoManager.allDevice = LinkedHashMap<String, DeviceBean>();
                    NortazoManager.allDeviceByID = LinkedHashMap<String, DeviceBean>()
                    NortazoManager.allDeviceByNodeID = LinkedHashMap<String, DeviceBean>()
                    for (bean in bean.getDeviceList()) {

                        if (bean.getProductId().equals("3sqq8siv")) {
                            if (bean != null) {
                                NortazoManager.gatewayBean = bean
                                NortazoManager.isHaveGateway = true
                                NortazoManager.isOnline = bean.isOnline
                            }
                        } else {
                            // The MAC is upper-cased and stripped of colons before
                            // LUtils.getMacFormCloud turns it into the map key.
                            NortazoManager.allDevice[LUtils.getMacFormCloud(bean!!.getMac().uppercase().replace(":", ""))] =
                                bean
                        }
                        NortazoManager.allDeviceByID[bean?.getDevId()] = bean
                        NortazoManager.allDeviceByNodeID[bean?.getNodeId()?.uppercase()] = bean
                    }
                    // Group maps are not cleared, only updated. Groups without a local id are
                    // skipped; the others are keyed by their local id padded to 4 characters, the
                    // same form createTYGroup and onEvent use.
                    for (groupBean in bean.getGroupList()) {
                        if (groupBean == null || groupBean.localId == null) {
                            continue
                        }
                        var id = groupBean.getLocalId()
                        while (id.length < 4) {
                            id = "0$id"
                        }
                        NortazoManager.allGroups[id] = groupBean
                        NortazoManager.allGroupById[groupBean.getId()] = groupBean


                    }
                    if(!addOrDeleteDevice()){
                        operateComplete()
                    }
                }

                override fun onError(errorCode: String, errorMsg: String) {
                    Log.e(TAG, errorMsg)
                    ToastUtils.showToast(errorMsg)
                    hideProgressDialog()
                }

            }
        )
    }

    // On a background thread, stores the group built by NortazoBeanTuyaBuilder as the "remark"
    // property of the remote group. Needs currentGroupBean, which operateComplete checks. Both
    // success and error continue with getFailedDeviceName on the UI thread.
    fun saveGroupData() {
        val thread: Thread = object : Thread() {
            override fun run() {
                val s: String = NortazoBeanTuyaBuilder.builderGroup(groupEntity)
                val data: MutableMap<String, Any> = LinkedHashMap<String, Any>()
                data["bizType"] = "1"
                data["devId"] = currentGroupBean!!.getId().toString()
                data["code"] = "remark"
                data["value"] = s

                NortazoManager.getInstance(App.get().getApplicationContext()).saveProperty(data, object : DeviceCallBack() {
                    override fun onSuccess() {
                        activity?.runOnUiThread { getFailedDeviceName() }
                    }

                    override fun onError(error: String) {
                        activity?.runOnUiThread { getFailedDeviceName() }
                    }
                })

            }
        }
        thread.start()
    }


    // Renames the remote group to the label text. On success the entity is stored and the staged
    // device changes start; with none staged, operateComplete runs.
    fun updateTYGroup() {
        val gName: String = groupNameTv!!.getText().toString()
        NortazoManager.getInstance(context).renameGroup(currentGroupBean!!.getId(), gName, object : IResultCallback {
            override fun onError(code: String, error: String) {
                ToastUtils.showToast(error)
                hideProgressDialog()
            }

            override fun onSuccess() {
                groupEntity.setName(gName)
                var disposable: Disposable = GroupRepository.getInstance().createOrUpdate(groupEntity).compose(RxGenericHelper.subIoObMain()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe {

                        if (!addOrDeleteDevice()) {
                            operateComplete()
                        }


                    }
                addDispose(disposable)
            }
        })
    }


    // Arms addDeviceTimeOut before the request, so a missing callback is treated as a failure
    // after 10 seconds.
    private fun addDeviceToGroups(groupId: Long, deviceBean: DeviceBean) {
        addDeviceTimeOut()
        NortazoManager.getInstance(context).addDeviceToGroup(groupId, deviceBean.devId, object : IResultCallback {
            override fun onSuccess() {
                addDeviceSuccessMessage(groupId)
            }

            override fun onError(code: String, error: String) {
                addDeviceFaildMessage(error, deviceBean, groupId)
            }
        })
    }


    // Binds a device in the remote group after its mesh reply. On success device2apply is stored
    // and, when LUtils.isRemote, its properties are uploaded; on failure the device name goes to
    // nameLists.
    private fun addDeviceToTYGroup(groupId: Long, deviceBean: DeviceBean) {
        NortazoManager.getInstance(context).addDeviceToTYGroup(groupId, deviceBean.devId, object : IResultCallback {
            override fun onSuccess() {
                var disposable = DeviceRepository.getInstance().createOrUpdate(device2apply!!)
                    .compose(RxGenericHelper.subIoObMain<DeviceEntity?>())
                    .subscribe { deviceEntity: DeviceEntity? ->
                        if (LUtils.isRemote()) {
                            PropertyUploadManager().startUpload(deviceEntity!!)
                        }
                    }
                addDispose(disposable)
            }

            override fun onError(errorCode: String, error: String) {
                ToastUtils.showToast(error)
                nameLists.add(deviceBean.name)
            }
        })
    }


    /**
     * 添加设备到通用地址返回
     *
     * @param groupId
     */
    fun addDeviceSuccessMessage(groupId: Long) {
        // Cancels the pending timeout and does nothing more once the view is gone. With adds left
        // it continues the chain; otherwise it stores localDeviceEntitys and the group, saves the
        // group property and finishes in getFailedDeviceName.
        cancelTimeout()
        if (isClose) return
        isAddSuccess = true
        if (addDevice.size > 0) {
            addOrDeleteDevice()
        } else {
            var disposable: Disposable = DeviceRepository.getInstance().createOrUpdate(localDeviceEntitys).subscribeOn(Schedulers.io()).subscribe {}
            addDispose(disposable)
            disposable = GroupRepository.getInstance().createOrUpdate(groupEntity).
            subscribeOn(Schedulers.io()).subscribe {
                val s: String? = NortazoBeanTuyaBuilder.builderGroup(groupEntity)
                if (s != null) {
                    TuyaUtils.getInstance(getActivity()).saveSigleGroupProperty(
                        groupId, s,
                        object : DeviceCallBack() {
                            override fun onSuccess() {
                                activity?.runOnUiThread { getFailedDeviceName() }
                            }

                            override fun onError(error: String) {
                                activity?.runOnUiThread { getFailedDeviceName() }
                            }
                        }
                    )
                }
            }
            addDispose(disposable)
        }
    }

    /**
     * 添加设备到通用地址返回
     *
     * @param groupId
     */
    fun addDeviceFaildMessage(error: String, deviceBean: DeviceBean, groupId: Long) {
        // The failed device is recorded and removed from localDeviceEntitys by did. Removing and
        // then breaking at once keeps the for loop from reading on after the change.
        ToastUtils.showToast(error)
        cancelTimeout()
        if (isClose) return
        nameLists.add(deviceBean.name)
        for (deviceEntity in localDeviceEntitys) {
            if (deviceEntity == null || device2apply == null) continue
            if (deviceEntity.did.equals(device2apply!!.did)) {
                localDeviceEntitys.remove(deviceEntity)
                break
            }
        }

        if (addDevice.size > 0) {
            addOrDeleteDevice()
        } else {
            // When at least one add succeeded and devices remain, each of them gets this group's
            // index again, then the group is stored and its property saved on a background thread.
            // Otherwise a remote group created in this session is deleted.
            if (isAddSuccess && localDeviceEntitys.size > 0) {
                for (deviceEntity in localDeviceEntitys) {
                    if (deviceEntity != null) {
                        val noNullDevice = LUtils.processAddLocalGroupIndex(groupEntity.gid, deviceEntity)
                        val disposable = DeviceRepository.getInstance().createOrUpdate(noNullDevice).compose(RxGenericHelper.subIoObMain())
                            .subscribe { }
                        addDispose(disposable)
                    }
                }
                var disposable: Disposable = GroupRepository.getInstance().createOrUpdate(groupEntity).
                compose(RxGenericHelper.subIoObMain()).
                observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        val thread: Thread = object : Thread() {
                            override fun run() {
                                val s: String? = NortazoBeanTuyaBuilder.builderGroup(groupEntity)
                                if (s != null) {
                                    TuyaUtils.getInstance(getActivity()).saveSigleGroupProperty(
                                        groupId,
                                        s,
                                        object : DeviceCallBack() {
                                            override fun onSuccess() {
                                                activity?.runOnUiThread { getFailedDeviceName() }
                                            }

                                            override fun onError(error: String) {
                                                activity?.runOnUiThread { getFailedDeviceName() }
                                            }
                                        }
                                    )
                                }
                            }
                        }
                        thread.start()
                    }
                addDispose(disposable)
            } else {
                if (isAddTYGroup) {
                    deleteTUYAGroup()
                }
            }

        }
    }

    // Arms removeDeviceTimeOut, then removes the device from the remote group. Both callbacks
    // store device2apply and continue while deleteDevice has entries; the error path then closes,
    // while the success path stores the group and saves its property before finishing.
    fun removeDeviceToGroups(currentDeviceBean: DeviceBean) {
        removeDeviceTimeOut()
        NortazoManager.getInstance(context).removeDeviceFromGroup(currentGroupBean!!.getId(), currentDeviceBean.devId, object : IResultCallback {
            override fun onError(code: String, error: String) {
                cancelTimeout()
                if (isClose) return
                // isDeleteDevice makes saveDeviceFailedDialog use the device-delete message.
                isDeleteDevice = true
                nameLists.add(currentDeviceBean.name)
                Log.e("移除设备失败", currentDeviceBean.name)
                ToastUtils.showToast(error)
                var disposable: Disposable = DeviceRepository.getInstance().createOrUpdate(device2apply!!).
                compose<DeviceEntity>(RxGenericHelper.subIoObMain<DeviceEntity>()).
                subscribe {
                    if (LUtils.isRemote()) {
                        PropertyUploadManager().startUpload(it)
                    }
                }
                addDispose(disposable)
                if (deleteDevice.size > 0) {
                    addOrDeleteDevice()
                } else {
                    hideProgressDialog()
                    localPop()
                }
            }

            override fun onSuccess() {
                cancelTimeout()
                if (isClose) return
                var disposable: Disposable = DeviceRepository.getInstance().
                createOrUpdate(device2apply!!).
                compose<DeviceEntity>(RxGenericHelper.subIoObMain<DeviceEntity>()).
                subscribe {
                    if (LUtils.isRemote()) {
                        PropertyUploadManager().startUpload(it)
                    }
                }
                addDispose(disposable)
                if (deleteDevice.size > 0) {
                    addOrDeleteDevice()
                } else {
                    disposable = GroupRepository.getInstance().createOrUpdate(groupEntity)
                        .compose<GroupEntity?>(RxGenericHelper.subIoObMain<GroupEntity?>())
                        .subscribe {
                            val thread: Thread = object : Thread() {
                                override fun run() {
                                    val s: String? = NortazoBeanTuyaBuilder.builderGroup(groupEntity)
                                    if (s != null) {
                                        TuyaUtils.getInstance(activity).saveSigleGroupProperty(
                                            currentGroupBean!!.getId(), s,
                                            object : DeviceCallBack() {
                                                override fun onSuccess() {
                                                    activity?.runOnUiThread { getFailedDeviceName() }
                                                }

                                                override fun onError(error: String) {
                                                    activity?.runOnUiThread { getFailedDeviceName() }
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                            thread.start()
                        }
                    addDispose(disposable)
                }
            }
        })
    }


    // One step of the per-device chain: removals run before any add, one device per call, taken
    // from index 0. The device's local group data is updated through LUtils, a 10 second timeout
    // is armed and GroupModel.setModelGroupIdReal is sent at the slot LUtils reports, with group
    // id 0 for a removal and the gid for an add. Returns false only when both lists are empty,
    // which callers take as the signal to run operateComplete.
    fun addOrDeleteDevice(): Boolean {
        if (deleteDevice.isNotEmpty()) {
            device2apply = deleteDevice.removeAt(0)
            device2apply = LUtils.processDelLocalGroupRoomIndex(groupEntity.gid, device2apply)
            // Removed devices are kept for saveAllLocalDeviceProperty, which later uploads their
            // properties.
            localDeviceEntitys.add(device2apply!!)
            if (device2apply != null) {
                createTimeOut()
                val dAtaIndex: Int = LUtils.processGetLocalGroupIndex(groupEntity.gid, device2apply)
                GroupModel.setModelGroupIdReal(device2apply!!.hardwareId, 255, dAtaIndex, 0, 0)
            }
            return true
        } else if (addDevice.isNotEmpty()) {
            device2apply = addDevice.removeAt(0)
            device2apply = LUtils.processAddLocalGroupIndex(groupEntity.gid, device2apply)
            Log.e("添加设备到group", "groupID:" + groupEntity.gid + ",DeviceName：" + device2apply?.hardwareName);
            if (device2apply != null) {
                groupId = groupEntity.gid
                createTimeOut()
                val dAtaIndex: Int = LUtils.processGetLocalGroupIndex(groupEntity.gid, device2apply)
                GroupModel.setModelGroupIdReal(
                    device2apply!!.hardwareId,
                    255,
                    dAtaIndex,
                    0,
                    groupEntity.gid
                )
            }
            return true
        }
        return false
    }

    // Clears this group from every loaded member, one per call, by sending group id 0. Used by
    // saveDb while a whole group is being deleted; false means no member is left.
    fun deleteGroupDevice(): Boolean {
        if (groupHaveDevice.isNotEmpty()) {
            device2apply = groupHaveDevice.removeAt(0)
            if (device2apply != null) {
                createTimeOut()
                val dAtaIndex: Int = LUtils.processGetLocalGroupIndex(groupEntity.gid, device2apply)
                GroupModel.setModelGroupIdReal(
                    device2apply!!.hardwareId,
                    255,
                    dAtaIndex,
                    0,
                    0
                )
            }
            return true
        }
        return false
    }


    // Otto subscriber for mesh replies, only while registered on App.bus. Only GROUP_MODEL_GROUPID
    // replies from the device in device2apply count; replies from other devices are ignored.
    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        when (event.`what`) {
            MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID -> {
                val groupIndex = event.data.getInt("GroupID")
                val deviceId = event.data.getInt("DeviceIdSrc")
                val datagramOctets = event.data.getByteArray("DatagramOctets")
                if (datagramOctets != null) {
                    Log.e("datagramOctets", "" + BinaryUtils.bytesToHexString(datagramOctets))
                }
                // In the delete-device-and-group mode every matching reply moves on. Otherwise
                // deviceMap lets only the first reply per hardware id cancel the timeout, bind the
                // device remotely, record it in addSuccessDevice and continue through saveDb.
                if (device2apply != null && device2apply!!.hardwareId == deviceId && deviceMap.size >= 0) {
                    if (isDeleteDeviceAndGroup) {
                        cancelTimeout()
                        saveDb(device2apply!!)
                    } else {
                        if (deviceMap[deviceId] == null) {
                            deviceMap[deviceId] = true
                            cancelTimeout()

                            // The remote device is looked up by the node id LUtils derives from
                            // the entity's did.
                            currentDeviceBean =
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(device2apply!!.did)]
                            // The lookup key is padded on the left here. For example, groupIndex
                            // 26 gives "1a" and then "001a". If no group has that key,
                            // currentGroupBean keeps its previous value.
                            var id: String = Integer.toHexString(groupIndex)
                            while (id.length < 4) {
                                id = "0$id"
                            }
                            val groupBean: GroupBean? = NortazoManager.allGroups[id]
                            if (groupBean != null) {
                                currentGroupBean = groupBean;
                            }
                            if (currentDeviceBean != null && currentGroupBean != null) {
                                addDeviceToTYGroup(currentGroupBean!!.getId(), currentDeviceBean!!)
                            }
                            addSuccessDevice.add(device2apply!!)
                            Log.e("添加设备到group 蓝牙数据回显","groupID:" + groupIndex+ ",DeviceName："+device2apply!!.hardwareName)
                            saveDb(device2apply!!)
                        }
                    }
                }
            }

            else -> {}
        }
    }

    // With no displayed devices the progress is hidden and the screen stays open. Otherwise the
    // label text becomes the group name, the group is stored, and the remark property is saved
    // when a remote group is known; either way the flow ends in getFailedDeviceName.
    fun operateComplete() {
        if (databaseEntitys.size == 0) {
            hideProgressDialog()
            return
        }
        groupEntity.setName(groupNameTv!!.text.toString())
        val disposable = GroupRepository.getInstance().createOrUpdate(groupEntity)
            .compose(RxGenericHelper.subIoObMain())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (currentGroupBean != null) {
                    saveGroupData()
                } else {
                    getFailedDeviceName()
                }
            }
        addDispose(disposable)
    }


    // Finds the remote group by the 4-digit padded hex gid and acts only when it is found. After
    // remote deletion the local row is removed and the properties of localDeviceEntitys are saved
    // on a background thread; that save closes the screen when it is done.
    fun deleteTUYAGroup() {
        if (groupEntity != null) {
            var id: String = Integer.toHexString(groupEntity.gid)
            while (id.length < 4) {
                id = "0$id"
            }
            val globalGroup: GroupBean? = NortazoManager.allGroups[id]
            if (globalGroup != null) {
                NortazoManager.getInstance(context).delGroup(globalGroup!!.getId(), object : IResultCallback {
                    override fun onSuccess() {
                        var disposable: Disposable?
                        disposable = GroupRepository.getInstance().deleteByGid(groupEntity.gid)
                            .subscribeOn(Schedulers.io())
                            .doOnNext {}
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                            }
                        addDispose(disposable)
                        val thread: Thread = object : Thread() {
                            override fun run() {
                                saveAllLocalDeviceProperty()
                            }
                        }
                        thread.start()
                    }

                    override fun onError(errorCode: String, error: String) {
                        hideProgressDialog()
                        ToastUtils.showToast(R.string.all_send_fail)
                    }
                })
            }
        } else {
            hideProgressDialog()
            ToastUtils.showToast(R.string.all_send_fail)
        }

    }

    // Safe to call when the dialog was never created or is already hidden.
    fun hideProgressDialog() {
        if (progressTip != null) {
            if (progressTip!!.isShowing()) {
                progressTip!!.dismiss()
            }
        }
    }


    // A new group (groupId -1) has nothing stored and just closes. With a known remote group the
    // remote group is deleted first, and on success every displayed device loses this group's
    // local data, is stored and has its properties uploaded; then the local group row is deleted
    // and the screen closes.
    fun deleteGroupDb() {
        if (groupId == -1) {
            hideProgressDialog()
            localPop()
        } else {
            if (currentGroupBean != null) {
                //删除房间
                NortazoManager.getInstance(context).delGroup(currentGroupBean!!.getId(), object : IResultCallback {
                    override fun onSuccess() {
                        // From here both fields refer to the same list object.
                        localDeviceEntitys = databaseEntitys
                        for (deviceEntity in localDeviceEntitys) {
                            if (deviceEntity != null) {
                                val noNullDevice = LUtils.processDelLocalGroupRoomIndex(groupEntity!!.gid, deviceEntity)
                                val disposable = DeviceRepository.getInstance().createOrUpdate(noNullDevice)
                                    .compose(RxGenericHelper.subIoObMain())
                                    .subscribe {
                                        PropertyUploadManager().startUpload(it)
                                    }
                                addDispose(disposable)
                            }
                        }
                        var disposable: Disposable = GroupRepository.getInstance().deleteByGid(groupId).subscribeOn(Schedulers.io()).doOnNext {}
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                hideProgressDialog()
                                localPop()
                            }
                        addDispose(disposable)
                    }

                    override fun onError(errorCode: String, error: String) {
                        hideProgressDialog()
                        ToastUtils.showToast(R.string.all_send_fail)
                    }
                })
            } else {
                // Without a remote group only the local steps run, over localDeviceEntitys.
                for (deviceEntity in localDeviceEntitys) {
                    if (deviceEntity != null) {
                        val noNullDevice = LUtils.processDelLocalGroupRoomIndex(groupEntity.gid, deviceEntity)
                        val disposable = DeviceRepository.getInstance().createOrUpdate(noNullDevice)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe {
                                PropertyUploadManager().startUpload(it)
                            }
                        addDispose(disposable)
                    }
                }
                val disposable = GroupRepository.getInstance().deleteByGid(groupId).subscribeOn(Schedulers.io()).doOnNext {}
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        hideProgressDialog()
                        localPop()
                    }
                addDispose(disposable)
            }
        }
    }


    // Last step of the remote save paths. With no failures, the first call sets isPop and either
    // closes (group delete) or saves device properties on a background thread, which closes at the
    // end. With failures, the names are joined and shown in the failure dialog.
    fun getFailedDeviceName() {
        if (nameLists.size == 0 && !isPop) {
            isPop = true
            progressTip?.show()
            if (isDeleteGroup) {
                localPop()
            } else {
                val thread: Thread = object : Thread() {
                    override fun run() {
                        saveAllLocalDeviceProperty()
                    }
                }
                thread.start()
            }
        } else {
            var names: String = ""
            if (nameLists.size == 1) {
                for (name in nameLists) {
                    names = name
                }
                saveDeviceFailedDialog(names)
            } else {
                // Each name is put in front of the ones before it, so the order is reversed: ["A",
                // "B"] gives "A," and then "B,A,".
                for (name in nameLists) {
                    names = name + "," + names
                }
                saveDeviceFailedDialog(names)
            }
        }
        // Records how long this save took, from lastSaveTime, under the group's name.
        GlobalBean.getInstance().groupDelay.put(groupEntity.name, System.currentTimeMillis() - lastSaveTime)
    }


    /**
     * 保存本地所有设备
     */
    fun saveAllLocalDeviceProperty() {
        // Drains localDeviceEntitys one device per call. A device with no remote bean is skipped
        // straight to the next; every other device's property save continues the chain on success
        // and on error alike. Example: three devices give three saves in a row, then the progress
        // is hidden and the screen closes.
        if (localDeviceEntitys.size > 0) {
            Log.e("保存Device属性", "DeviceSize:" + localDeviceEntitys.size)
            val deviceEntity = localDeviceEntitys.removeAt(0)
            Log.e("保存Device属性", "DeviceName:" + deviceEntity.getName());
            val deviceBean: DeviceBean =
                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)] ?: return saveAllLocalDeviceProperty()
            val s: String? = NortazoBeanTuyaBuilder.builderDevice(deviceEntity)
            if (s != null) {
                TuyaUtils.getInstance(activity).saveSigleDeviceProperty(deviceBean.devId, s, object : DeviceCallBack() {
                    override fun onSuccess() {
                        saveAllLocalDeviceProperty()
                    }

                    override fun onError(error: String) {
                        saveAllLocalDeviceProperty()
                    }
                })
            }
        } else {
            Log.e("保存Device属性", "完成")
            hideProgressDialog()
            localPop()

        }
    }


    // Message precedence: group deletion first, then device removal, then the bind-failed text by
    // default. The only button continues exactly as the no-failure branch of getFailedDeviceName
    // would.
    fun saveDeviceFailedDialog(name: String) {
        hideProgressDialog()
        val dialog = ConfirmDialog(activity)
        dialog.show()
        dialog.setCancelable(false)
        var s: String = getString(R.string.device_bind_cmd_failed, name);
        if (isDeleteGroup) {
            s = getString(R.string.device_delete_cmd_failed, name)
        } else if (isDeleteDevice) {
            s = getString(R.string.device_delete_failed, name)
        }
        dialog.setCancelEnabled(false)
        dialog.setOk(getString(R.string.dialog_proceed))
        dialog.setOkListener {
            progressTip?.show()
            if (isDeleteGroup) {
                localPop()
            } else {
                val thread: Thread = object : Thread() {
                    override fun run() {
                        saveAllLocalDeviceProperty()

                    }
                }
                thread.start()
            }
        }


        dialog.setConfirmTitle(s)
    }


    // Undoes one confirmed add per call by sending group id 0 for it. Returns false when none
    // remain, and saveDb then deletes the group from the database.
    fun removeGroupBeanByGroup(): Boolean {
        if (addSuccessDevice.isEmpty()) return false
        device2apply = addSuccessDevice.removeAt(0)
        device2apply = LUtils.processDelLocalGroupRoomIndex(groupEntity.gid, device2apply)
        if (device2apply != null) {
            createTimeOut()
            val dAtaIndex: Int = LUtils.processGetLocalGroupIndex(groupEntity.gid, device2apply)
            GroupModel.setModelGroupIdReal(device2apply!!.hardwareId, 255, dAtaIndex, 0, 0)
        }
        return true
    }


    // If no reply arrives within 10 seconds, the device in device2apply is recorded as failed and
    // the chain continues, or operateComplete runs when nothing is left. Example: a device that
    // never answers delays the chain by 10 seconds and then appears in the failure dialog.
    fun createTimeOut() {
        timeOutDisposable = Observable.just("time out").delay(10, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                if (device2apply != null) {
                    nameLists.add(device2apply!!.getName())
                    if (!addOrDeleteDevice()) {
                        operateComplete()
                    }
                }
            }
        addDispose(timeOutDisposable!!)
    }

    /**
     * 添加设备超时处理
     */
    fun addDeviceTimeOut() {
        // After 10 seconds without a callback the device leaves databaseEntitys and
        // localDeviceEntitys and its name is recorded. With adds left the chain continues;
        // otherwise the ending mirrors addDeviceFaildMessage, but the remaining devices come from
        // databaseEntitys.
        timeOutDisposable = Observable.just("time out").delay(10, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                Log.e("addDeviceTimeOut", "time out：" + device2apply?.getDid());
                for (deviceEntity in databaseEntitys) {
                    if (deviceEntity == null || device2apply == null) continue
                    if (deviceEntity.did.equals(device2apply?.did)) {
                        databaseEntitys.remove(deviceEntity)
                        break
                    }
                }
                nameLists.add(currentDeviceBean!!.name)
                localDeviceEntitys.remove(device2apply)
                if (addDevice.size > 0) {
                    addOrDeleteDevice()
                } else {
                    if (isAddSuccess && databaseEntitys.size > 0) {
                        for (deviceEntity in databaseEntitys) {
                            if (deviceEntity != null) {
                                val noNullDevice = LUtils.processAddLocalGroupIndex(groupEntity.gid, deviceEntity)
                                val disposable = DeviceRepository.getInstance().createOrUpdate(noNullDevice).compose(RxGenericHelper.subIoObMain())
                                    .subscribe {

                                    }
                                addDispose(disposable)
                            }
                        }

                        // Checks whether any stored device still carries this gid. If so the group
                        // is stored; if not a toast is shown and an empty GroupEntity is emitted
                        // so the subscriber still runs and the flow reaches getFailedDeviceName.
                        val disposable = DeviceRepository.getInstance().getByGid(groupEntity!!.gid)
                            .compose(RxGenericHelper.subIoObMain())
                            .flatMap {
                                if (it.size > 0) {
                                    return@flatMap GroupRepository.getInstance().createOrUpdate(groupEntity)
                                        .subscribeOn(Schedulers.io())
                                } else {
                                    ToastUtils.showToast(R.string.all_send_fail)
                                    return@flatMap Observable.just<GroupEntity>(GroupEntity())
                                }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                val thread: Thread = object : Thread() {
                                    override fun run() {
                                        val s: String? = NortazoBeanTuyaBuilder.builderGroup(groupEntity)
                                        if (s != null) {
                                            TuyaUtils.getInstance(activity).saveSigleGroupProperty(
                                                currentGroupBean!!.getId(),
                                                s
                                            )
                                        }
                                    }
                                }
                                thread.start()
                                getFailedDeviceName()

                            }
                        addDispose(disposable)
                    } else {
                        if (isAddTYGroup) {
                            deleteTUYAGroup()
                        } else {
                            val disposable = DeviceRepository.getInstance().getByGid(groupEntity!!.gid)
                                .compose(RxGenericHelper.subIoObMain())
                                .flatMap {
                                    if (it.size > 0) {
                                        return@flatMap GroupRepository.getInstance().createOrUpdate(groupEntity)
                                            .subscribeOn(Schedulers.io())
                                    } else {
                                        ToastUtils.showToast(R.string.all_send_fail)
                                        return@flatMap Observable.just<GroupEntity>(GroupEntity())
                                    }
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    val thread: Thread = object : Thread() {
                                        override fun run() {
                                            val s: String? = NortazoBeanTuyaBuilder.builderGroup(groupEntity)
                                            if (s != null) {
                                                TuyaUtils.getInstance(activity).saveSigleGroupProperty(
                                                    currentGroupBean!!.getId(),
                                                    s
                                                )
                                            }
                                        }
                                    }
                                    thread.start()
                                    getFailedDeviceName()

                                }
                            addDispose(disposable)
                        }
                    }
                }
            }
        addDispose(timeOutDisposable!!)
    }

    /**
     * 删除设备超时处理
     */
    fun removeDeviceTimeOut() {
        // After 10 seconds the removal counts as failed: isDeleteDevice selects the device-delete
        // message, the device is recorded and the chain continues, or device properties are saved
        // when no removals remain.
        timeOutDisposable = Observable.just("time out").delay(10, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                isDeleteDevice = true
                Log.e("移除设备超时", currentDeviceBean!!.name)
                nameLists.add(currentDeviceBean!!.name)
                localDeviceEntitys.remove(device2apply)
                if (deleteDevice.size > 0) {
                    addOrDeleteDevice()
                } else {
                    val thread: Thread = object : Thread() {
                        override fun run() {
                            saveAllLocalDeviceProperty()
                        }
                    }
                    thread.start()

                }
            }
        addDispose(timeOutDisposable!!)
    }

    /**
     * 删除设备超时处理
     */
    fun delGroupTimeOut() {
        // After 10 seconds the device being removed counts as failed, and updateDeviceSync keeps
        // the removeAllDevice walk going.
        timeOutDisposable = Observable.just("time out").delay(10, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                isDeleteDevice = true
                nameLists.add(currentDeviceBean!!.name)
                updateDeviceSync(currentDeviceBean!!)
            }
        addDispose(timeOutDisposable!!)
    }

    // Disposes only the timeout held in timeOutDisposable, the most recently armed one.
    fun cancelTimeout() {
        if (timeOutDisposable != null) {
            if (!timeOutDisposable!!.isDisposed) {
                timeOutDisposable!!.dispose()
            }
        }
    }


    /*********************************
     * 数据库操作                         *
     * *******************************/

    fun saveDb(noNullDevice: DeviceEntity) {
        // Stores the device from the latest reply, then picks the next step by mode: deleting the
        // group clears every member, deleting devices and group undoes confirmed adds, and
        // otherwise the staged chain continues. When a mode has nothing left, the group is deleted
        // from the database or operateComplete runs.
        var disposable: Disposable = DeviceRepository.getInstance().createOrUpdate(noNullDevice).compose<DeviceEntity>(RxGenericHelper.subIoObMain())
            .subscribe {
                mulGroupIdEvent = 0
                if (isDeleteGroup) {
                    databaseEntitys.clear()
                    if (!deleteGroupDevice()) {
                        deleteGroupDb()
                    }
                } else if (isDeleteDeviceAndGroup) {
                    if (!removeGroupBeanByGroup()) {
                        deleteGroupDb();
                    }
                } else {

                    if (!addOrDeleteDevice()) {
                        operateComplete()
                    }
                }

            }
        addDispose(disposable)
    }


    // newInstance with the default -1 opens the fragment for a new group; any id of 0 or above
    // opens that group for editing.
    companion object {
        // the fragment initialization parameters
        private const val ARG_PARAM1 = "param1"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param groupId 要编辑的群组ID，-1表示新建群组
         * @return A new instance of fragment GroupEditFragment.
         */
        @JvmStatic
        fun newInstance(groupId: Int = -1): GroupEditFragment {
            val fragment = GroupEditFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM1, groupId)
            fragment.arguments = args
            return fragment
        }
    }
}
