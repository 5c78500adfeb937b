/*
 * Creates or edits one scene from the stored devices and groups, and applies it to mesh devices,
 * local tables, a cloud scene and the gateway. A non-negative mSid loads that scene; otherwise a
 * free random sid is drawn. Loading fills initBeans with every candidate and canChangeBeans with
 * the members; the add screen replaces canChangeBeans, and saving compares the two lists.
 * addOrDeleteDevice sends one command, onEvent or the retry timer records the outcome, and
 * saveDevice2Db stores the device and asks for the next command until the queues are empty.
 * device2apply, globalRequest, cmdFlags and timeOutDisposable are shared across these steps, so
 * one command is in flight at a time.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.events.TYResult
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.project.MulPositionCache
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.tuya.smart.sdk.bean.DeviceBean
import io.reactivex.disposables.Disposable
import java.util.Locale
import com.galnorex.mesh.bean.uimap.SceneUiMap
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.SceneIdUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.bean.SceneTypeProvider
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.ui.adapter.DeviceSelectAdapter
import com.galnorex.mesh.ui.fragments.device.DeviceEditSelectTypeFragment
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.view.EditTextDialog
import io.reactivex.ObservableSource
import me.yokeyword.fragmentation.ISupportFragment
import java.util.ArrayList
import java.util.HashMap
import android.widget.Toast
import com.galnorex.mesh.managers.add.scene.SceneAddAllEntryManager
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener
import com.galnorex.mesh.managers.manager.SceneUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.tuya.smart.sdk.api.IResultCallback
import io.reactivex.Observable
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.utils.project.GroupUtil
import androidx.appcompat.widget.Toolbar
import com.tuya.smart.sdk.bean.GroupBean
import com.calterex.csrmeshdemo2.api.DataModel
import com.galnorex.mesh.bean.PanelModeData
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice
import com.tencent.bugly.Bugly
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.squareup.otto.Subscribe

class SceneEditNewFragment : BaseImmersionFragment() {

    companion object {
        /** Argument key of the Tuya scene id read by sceneID; newInstance does not set it. */
        private const val ARGS_SCENE_ID = "args_scene_id"

        /**
         * Builds the fragment with groupId stored under "param1". onCreate reads that value into
         * mSid, so the argument acts as the scene id. The default -1 opens the screen in create
         * mode, and any value of 0 or more makes initDatas load that scene for editing.
         */
        @JvmStatic
        fun newInstance(groupId: Int = -1): SceneEditNewFragment {
            val fragment = SceneEditNewFragment()
            val bundle = Bundle()
            bundle.putInt("param1", groupId)
            fragment.arguments = bundle
            return fragment
        }
    }

    protected val TAG: String = this.javaClass.simpleName

    /**
     * Source device ids that onEvent has already handled while flagDelete is set. A second reply
     * from the same source is dropped. Entries are added here and never removed.
     */
    private var processTempMap: HashMap<Int, Int> = HashMap()

    /**
     * Scene id passed in through "param1"; -1 means create mode. deleteSceneDb deletes by this
     * value, not by sceneEntity.sid.
     */
    private var mSid = -1
    internal var deviceEntity: DeviceEntity? = null
    internal var groupEntity: GroupEntity? = null
    /**
     * Scene being edited. For a new scene it starts empty and gets a random free sid in initDatas.
     * For an existing one, showBeanData replaces it with the loaded record. Name and icon edits
     * are written straight into this object.
     */
    private var sceneEntity = SceneEntity()
    /**
     * Name the scene had when it was loaded, or "" when it had none. addTYScene looks the cloud
     * scene up by this name, so a rename still finds the old cloud record. isModifyNameOrIcon
     * compares the current name against it.
     */
    private var oldName = ""
    /**
     * Icon string at load time. It stays empty when the scene had no icon, and isModifyNameOrIcon
     * ignores icon changes while it is empty.
     */
    private var oldIcon = ""
    /**
     * Time of the last accepted save tap, in milliseconds. save ignores taps that come less than
     * 500 ms after it.
     */
    var lastTime: Long = 0

    /**
     * Every device and group offered for the scene, built on load, with isSelected set for members
     * of the edited scene. This is the before picture: testSave and updateSceneDbComplete compare
     * it with canChangeBeans, and delete walks its selected entries.
     */
    private val initBeans = ArrayList<SceneEditItemUiBean>()
    /**
     * Current scene members shown in the grid. It starts as the selected entries of initBeans. The
     * list returned from the add screen replaces it wholesale, so it may hold different bean
     * objects from initBeans.
     */
    private val canChangeBeans = ArrayList<SceneEditItemUiBean>()
    /**
     * Index into the SceneTypeProvider icon list. The icon picker and getAllTask set it, and the
     * value plus 1 is written into the scene header bytes.
     */
    private var iconIndex = 0//用于选择图标
    /**
     * Queue of beans whose add command addOrDeleteDevice still has to send. saveDevice2Db drains
     * it one head entry per step, and saveDeviceTYDb drains it to store device records.
     * parseResponse removes the devices that the gateway reply lists with status 0.
     */
    private val deviceAdd = ArrayList<SceneEditItemUiBean>()

    /**
     * 涂鸦场景
     */
    private var deviceTYAdd: ArrayList<SceneEditItemUiBean> = ArrayList()
    /**
     * Queue for addCmdTYDevice: each entry becomes one sub-command inside the gateway frame.
     * updateSceneDbComplete fills it alongside deviceAdd.
     */
    private val deviceTYLocalAdd = ArrayList<SceneEditItemUiBean>()
    /**
     * Group beans newly added to the scene. A non-empty list makes getAllTask build tasks through
     * getGroupAllTask instead of the single-device path.
     */
    private var groupTYAdd: ArrayList<SceneEditItemUiBean> = ArrayList()
    /**
     * Every device record loaded for this screen, including blacklisted ones. getDeviceEntity
     * searches it to turn a device id from a gateway reply back into a name.
     */
    private val allDeviceEntitys = ArrayList<DeviceEntity>()
    /**
     * Queue of beans whose delete command still has to be sent. addOrDeleteDevice drains it before
     * deviceAdd, and saveDeviceTYDb stores each entry's device once the add queue is empty.
     */
    private val deviceDelete = ArrayList<SceneEditItemUiBean>()
    /**
     * 涂鸦场景
     */
    private val deviceTYDelete = ArrayList<SceneEditItemUiBean>()
    /**
     * Group most recently added to or edited in the scene. getGroupAllTask reads its gid for the
     * header and uses it to find members, and several save steps write it back to the group table
     * when it is not null.
     */
    var groupAdd: GroupEntity? = null
    /**
     * Group most recently taken out of the scene; only the last one found is kept. It is written
     * back to the group table after the device saves. When it is set, addTYScene replaces the
     * cloud actions instead of merging them.
     */
    private var groupDelete: GroupEntity? = null
    /**
     * Bean of the command currently in flight. onEvent matches replies against its hardwareId and
     * createTimeOut resends to it. Each queue step overwrites it, so a reply that arrives after
     * the next step has started is compared with the new bean.
     */
    private var device2apply = SceneEditItemUiBean()
    var progressTip: ProgressTipDialog? = null

    /**
     * True when exactly one schedule uses this scene; it picks the singular wording of the delete
     * warning.
     */
    var isSingle = false

    /**
     * Set once a group is added or edited. It puts the group flag and gid into the scene header
     * and makes addOrDeleteDevice send commands even without a task map. It also stops getAllTask
     * from recursing.
     */
    var isGroup = false

    /**
     * updateSceneDbComplete sets this before the gateway frame goes out. tyResponse handles a dp
     * "105" reply only while it is true, and clears it on the first such reply.
     */
    var isAddScene = false
    /**
     * Selects the delete form of the chain: saveDevice2Db ends in deleteTuya, createTimeOut saves
     * the device instead of moving on, and the failure dialog uses the delete wording.
     */
    private var isDeleteScene = false

    /**
     * True while saving, false while deleting. In onEvent, a multi-part reply sends the next part
     * only while adding, and the delete-failure toasts appear only while not adding.
     */
    private var isAdding = false
    /**
     * Set by delete. While it is true, onEvent handles at most one reply per source device.
     */
    private var flagDelete = false
    /**
     * Handle of the pending timer. createTimeOut and createLocalSceneTimeOut both store their
     * timer here, so arming one replaces the other's handle. cancelTimeout and
     * cancelLocalSceneTimeout stop whichever timer was armed last.
     */
    private var timeOutDisposable: Disposable? = null

    private var deleteDialog: DialogMaterial? = null

    /**
     * onEvent resets this buffer on every DATA_SENT event and lowers streamCacheStart on
     * DATA_RECEIVE_STREAM_END.
     */
    private var streamReceiveCompose = ByteArray(0)
    var streamCacheStart = false

    /**
     * Byte total of the entries collected in cmdByteList. The frame builders size their buffers
     * from it, so it must match the sum of those entry sizes or System.arraycopy runs out of
     * bounds. getDeleteCmdTYDevice resets it to 0.
     */
    var totleLength = 0

    /**
     * Progress of a command that is split over several replies: cmdType, the part being sent
     * (currentPosition) and the number of parts (totalPosition). addOrDeleteDevice starts it at
     * part 1, and onEvent advances it or resets it to 0.
     */
    private val mulPositionCache = MulPositionCache()


    /**
     * One entry per command sent. addCmdFlagBean appends an entry before each send and setCmdFlag
     * marks only the last one, so the list pairs commands with outcomes in order. The completion
     * steps treat a run as failed only when no entry succeeded.
     */
    internal var cmdFlags: ArrayList<CmdTimeOutFlagBean> = ArrayList()

    /**
     * Bytes of the last mesh command stored for retries. createTimeOut resends exactly this array,
     * so a retry repeats whatever was stored here last.
     */
    private var globalRequest: ByteArray? = null

    /**
     * Resends done for the current command. addOrDeleteDevice resets it before arming the first
     * timer, and createTimeOut stops retrying at 8.
     */
    private var retryCount = 0

    /**
     * Guards the one-time attach of the snap helper, because initGridView runs again on
     * orientation changes.
     */
    private var isInitGridHelper = false

    /**
     * Names of devices whose command failed; deleteORAddFailedDevice reports them. parseResponse
     * clears it and refills it from a gateway reply. The failure branches of onEvent and
     * createTimeOut add names that are not already in it.
     */
    private val nameLists = ArrayList<String>()

    /**
     * Cloud scene matched by name. addTYScene and deleteTuya set it, and getAllTask reads its
     * actions to reuse existing task maps.
     */
    private var sceneBean: SceneBean? = null
    /**
     * Tasks for the cloud scene, built by getAllTask and getGroupAllTask and then passed to
     * createScene or modifyScene.
     */
    var sceneTaskList = ArrayList<SceneTask>()

    var cmdMap: HashMap<String, String> = LinkedHashMap()

    var cmdList = ArrayList<String>()

    /**
     * Sub-commands that addCmdTYDevice or deleteCmdTYDevice collect; they are copied in order into
     * one gateway frame.
     */
    var cmdByteList = ArrayList<ByteArray>()

    /**
     * Names of the schedules that reference this scene, collected by getDataBySceneID.
     */
    val existsSchedules = ArrayList<String>()

    /**
     * Comma-joined schedule names shown in the delete warning. A non-empty value stops delete from
     * going ahead.
     */
    var existsString = ""

    var isExistsModels = false

    /**
     * Lets deleteORAddFailedDevice report only once. It is set when a save or delete chain starts
     * and cleared by the first report.
     */
    var isPOP = false

    /**
     * Id the cloud returned for the saved scene.
     */
    var tySceneId = ""
    /**
     * deleteTYScene sets this flag. tyResponse handles a dp "106" reply only while it is true.
     */
    var isDeleteTYScene = false
    /**
     * All device records. getGroupAllTask scans them for group members, and
     * LUtils.syncDeviceGroupIndex receives them when a group is saved online.
     */
    var databaseDeviceEntitys: ArrayList<DeviceEntity>? = ArrayList()
    /**
     * Becomes false once initDatas finds an existing scene id; localPop reads it after popping.
     */
    var isCreateNew = true
    /**
     * True when the joined schedule names are longer than 25 characters. The names are then
     * replaced by a short placeholder and the plural warning text is used.
     */
    var isLimits = false
    /**
     * Tracks whether this fragment is registered on App.bus, so register and unregister each run
     * only when the state changes. testSave unregisters while the add manager runs and registers
     * again on its result.
     */
    var flagIsRegister = false

    /**
     * Grid adapter over canChangeBeans: each cell shows the bean name with its icon drawn above
     * the text. After changing canChangeBeans, callers must call updateUI.
     */
    private val adapter = object : RecyclerView.Adapter<MyViewHolder>() {
        override fun getItemCount(): Int {
            return canChangeBeans.size
        }

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): MyViewHolder {
            val view: View = LayoutInflater.from(
                parent.context).inflate(
                R.layout.item_group_edit_list, parent,
                false
            )
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder,
                                      position: Int) {
            val bean: SceneEditItemUiBean = canChangeBeans.get(position)
            holder.content.text = bean.name
            holder.content.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(
                    holder.itemView.context,
                    bean.iconOnResId
                ), null, null
            )
            // Taps do nothing, and long presses are consumed by returning true, so the cells only
            // display members. Membership changes through the add screen that modify opens.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {}
            })

            holder.itemView.setOnLongClickListener(
                object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        return true
                    }
                }
            )
        }
    }

    // Keeps the page indicator in step with the paged grid
    private val plistener = object : PagerGridLayoutManager.PageListener {
        override fun onPageSizeChanged(pageSize: Int) {
            view!!.findViewById<MyCirclePageIndicator>(com.calterex.csrmeshdemo2.R.id.pageIndicator)
                .setMyTotalPageCount(pageSize)
        }

        override fun onPageSelect(pageIndex: Int) {
            view!!.findViewById<MyCirclePageIndicator>(com.calterex.csrmeshdemo2.R.id.pageIndicator)
                .onPageSelected(pageIndex)
        }
    }

    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var content: TextView = itemView.findViewById<View>(
            R.id.itemTv
        ) as TextView
    }

    /**
     * Reads the scene id into mSid before onViewCreated calls initDatas, which branches on it.
     * Without arguments, mSid keeps -1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mSid = it.getInt("param1")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflaterView = inflater.inflate(R.layout.fragment_scene_edit_new, container, false)
        initBySubAfterBindView(inflaterView.findViewById<View>(R.id.toolbar))
        return inflaterView
    }

    /**
     * The order matters: initView creates the progress dialog, initGridView attaches the adapter
     * before initDatas fills its list, and initRxbus starts listening for the replies that child
     * screens and the gateway send later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initGridView()
        initEvent()
        initDatas()
        initRxbus()
        GlobalBean.getInstance().setTyEchoShow(false)
    }

    /**
     * Hides the soft keyboard tied to the name field when another fragment covers this one.
     */
    override fun onSupportInvisible() {
        ScreenUtils.hideKeybroad(
            activity,
            view!!.findViewById<View>(com.calterex.csrmeshdemo2.R.id.groupNameTv) as TextView
        )
    }

    /**
     * Unregisters from App.bus so that no mesh reply reaches this fragment after its view is gone.
     * hideProgressDialog also cancels the retry timer.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unRegisterAppBus()
        hideProgressDialog()
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            deleteDialog!!.dismiss()
        }
    }

    /**
     * flagIsRegister makes repeated calls harmless, which matters because both initRxbus and the
     * result callback in testSave register.
     */
    private fun registerAppBus() {
        if (!flagIsRegister) {
            App.bus.register(this)
            flagIsRegister = true
        }
    }

    private fun unRegisterAppBus() {
        if (flagIsRegister) {
            App.bus.unregister(this)
            flagIsRegister = false
        }
    }

    /**
     * Rebuilds the paged grid for the new orientation. The snap helper is not attached again
     * because isInitGridHelper is already set.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initGridView()
        }
    }

    private fun sortAfterCreate() {
        val offLineMode = GlobalBean.offLineMode
    }

    /**
     * Leaves the screen after posting DeviceReLoadData on RxBus. Most success paths and every
     * result dialog end here.
     */
    private fun localPop() {
        RxBus.get().send(
            RxEvents.DeviceReLoadData()
        )
        pop()
        if (isCreateNew) {
            sortAfterCreate()
        }
    }

    /**
     * Sets the title bar texts and icons.
     */
    @SuppressLint("WrongConstant")
    fun initView() {
        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.new_scene)
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setVisibility(
            View.VISIBLE
        )
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(
            R.drawable.galnorex_navigation_back
        )
        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setText(R.string.save)
        // The progress dialog is created only when a context exists. showProgressDialog and
        // hideProgressDialog do nothing while it is null.
        if (context != null) {
            progressTip = ProgressTipDialog(context!!)
        }
    }

    /**
     * Byte written just before the trailing 0xEF of the delete frame that deleteCmdTYDevice
     * builds. It starts at 1 and becomes 3 once a PPT device is queued for deletion.
     */
    private var isDoubleDevice: Byte = 0x01

    /**
     * Handles a cloud status report. It acts only when the reporting node id, upper-cased, maps to
     * a known device that is the gateway itself; reports from other devices are ignored.
     */
    private fun tyResponse(tyResult: TYResult) {
        val deviceBean: DeviceBean? = NortazoManager.allDeviceByNodeID[tyResult.nodeID.uppercase(Locale.getDefault())]
        if (deviceBean == null || deviceBean.nodeId == null || NortazoManager.gatewayBean == null || NortazoManager.gatewayBean.nodeId == null) {
            return
        }
        // dataMap holds the reported dp values keyed by dp id as text. Values arrive as hex
        // strings and are turned into bytes before parsing.
        if (NortazoManager.gatewayBean.nodeId == deviceBean.nodeId) {
            Log.e("tyResponse", "收到网关数据")
            val dataMap: Map<String, Any> = tyResult.map
            try {
                //105表示APP端保存场景的数据,106表示APP端删除场景的数据
                //处理新建场景回显
                if (dataMap["105"] != null && isAddScene) {
                    // Cleared before parsing, so only the first save reply is processed. Later
                    // "105" reports are ignored until updateSceneDbComplete sets the flag again.
                    isAddScene = false
                    val string = dataMap["105"].toString()
                    Log.e("tyResponse", "收到105指令：$string")
                    val bytes = BinaryUtils.hexStringToBytes(string)
                    // Only payloads that start with the byte parseResponse tests for a save reply
                    // are parsed. Any exception thrown while parsing is caught below and only
                    // logged.
                    if (bytes != null && bytes.size > 0 && bytes[0].toInt() == 82) {//R
                        parseResponse(bytes)
                    }
                } else if (dataMap["106"] != null && isDeleteTYScene) {
                    //处理涂鸦场景删除回显
                    isDeleteTYScene = false
                    val string = dataMap["106"].toString()
                    Log.e("tyResponse", "收到106指令：$string")
                    val bytes = BinaryUtils.hexStringToBytes(string)
                    if (bytes != null && bytes.size > 0 && bytes[0].toInt() == 84) {//T
                        parseResponse(bytes)
                    }
                }
            } catch (e: Exception) {
                Log.e("tyResponse", "Exception：$e")
            }
        }
    }


    /**
     * Decodes a gateway reply to a save frame (first byte 0x52) or a delete frame (0x54). It
     * cancels the 60-second timeout, rebuilds nameLists from the per-device statuses, and then
     * continues with addTYScene(true) after a save or deleteTuya after a delete. Any other first
     * byte ends the call once the timeout is cancelled.
     */
    fun parseResponse(datagramOctets: ByteArray) {
        cancelLocalSceneTimeout()
        // nameLists is rebuilt from this reply alone, so names recorded earlier in the run are
        // dropped.
        nameLists.clear()

        if (datagramOctets.isEmpty()) {
            return
        }

        // The save payload is a run of 4-byte records, read as 8 hex characters: device id in
        // characters 0 to 3, status in 6 and 7, characters 4 and 5 skipped. Example: "1A2B0100"
        // gives did "1A2B" and status "00", so that device's name goes into nameLists and it
        // leaves the add queues.
        if (datagramOctets[0].toInt() == 0x52) {// 查询场景，获取场景成员编号
            val doom = extractPayload(datagramOctets) ?: return
            var str = BinaryUtils.bytesToHexString(doom)
            // A trailing piece shorter than 8 characters is ignored.
            while (str.length >= 8) {
                val did = str.substring(0, 4)
                val ps = str.substring(6, 8)
                val pS = ps.toString()
                // Integer.parseInt reads the two characters in base 10, so "00" gives 0. Text with
                // other characters throws, and tyResponse catches the exception.
                if (Integer.parseInt(pS) == 0) {
                    val entity = getDeviceEntity(did)
                    if (entity != null) {
                        nameLists.add(entity.name)
                    }
                    // Takes the device out of deviceAdd and deviceTYAdd so that later save steps
                    // skip it.
                    prossDeviceEntity(did)
                }

                str = str.substring(8, str.length)
            }
            // Continues the save through the cloud scene, with isSaveData true for the create
            // callback.
            addTYScene(true)
        } else if (datagramOctets[0].toInt() == 0x54) {
            // Delete replies use 3-byte records (6 hex characters): device id, then status.
            // Example: "1A2B00" gives did "1A2B" with status 0, and that device's name is recorded
            // for the failure report.
            val doom = extractPayload(datagramOctets) ?: return
            var str = BinaryUtils.bytesToHexString(doom)
            while (str.length >= 6) {
                val did = str.substring(0, 4)
                val ps = str.substring(4, 6)
                if (Integer.parseInt(ps.toString()) == 0) {
                    val entity = getDeviceEntity(did)
                    if (entity != null) {
                        nameLists.add(entity.name)
                    }
                }
                str = str.substring(6, str.length)
            }
            // Continues the delete by removing the cloud scene.
            deleteTuya()
        }
    }

    /**
     * Returns the payload of a gateway reply. Byte 2 holds the payload length plus 3, and the
     * payload starts at byte 6. Example: byte 2 = 11 gives 8 payload bytes copied from index 6, so
     * the reply must be at least 14 bytes long. A length byte of 0x80 or more is negative as a
     * signed byte and yields null, as does any length that would read past the end.
     */
    private fun extractPayload(datagramOctets: ByteArray): ByteArray? {
        if (datagramOctets.size < 3) {
            return null
        }
        val length = datagramOctets[2] - 3
        if (length < 0 || length > datagramOctets.size - 6) {
            return null
        }
        val doom = ByteArray(length)
        System.arraycopy(datagramOctets, 6, doom, 0, length)
        return doom
    }

    /**
     * Finds a loaded device whose did, written by Integer.toHexString, equals the given id
     * ignoring case. Returns null when there is no match.
     */
    fun getDeviceEntity(deviceId: String): DeviceEntity? {
        for (deviceEntity in allDeviceEntitys) {
            deviceEntity ?: continue
            if (Integer.toHexString(deviceEntity.did).uppercase(Locale.getDefault())
                    .equals(deviceId.uppercase(Locale.getDefault()))
            ) {
                return deviceEntity
            }
        }
        return null
    }

    /**
     * 去掉已经设置了的设备
     */
    fun prossDeviceEntity(deviceId: String) {
        // Only the first matching entry in each list is removed. The loop breaks right after
        // remove because going on with a for-each over an ArrayList after removing from it throws
        // ConcurrentModificationException.
        if (deviceAdd != null && deviceAdd.size > 0) {
            for (deviceEntity in deviceAdd) {
                if (deviceEntity == null || deviceEntity.deviceEntity == null) {
                    continue
                }
                if (Integer.toHexString(deviceEntity.deviceEntity!!.did)
                        .uppercase(Locale.getDefault())
                        .equals(deviceId.uppercase(Locale.getDefault()))
                ) {
                    deviceAdd.remove(deviceEntity)
                    break
                }
            }
        }
        if (deviceTYAdd != null && deviceTYAdd!!.size > 0) {
            for (deviceEntity in deviceTYAdd) {
                if (deviceEntity == null || deviceEntity.deviceEntity == null) {
                    continue
                }
                if (Integer.toHexString(deviceEntity.deviceEntity!!.did)
                        .uppercase(Locale.getDefault())
                        .equals(deviceId.uppercase(Locale.getDefault()))
                ) {
                    deviceTYAdd!!.remove(deviceEntity)
                    break
                }
            }
        }
    }

    /**
     * Wires the title bar and edit controls. Every edit action first checks LUtils.isAdminCanDo
     * and does nothing when it returns false.
     */
    fun initEvent() {
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            localPop()
        }

        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            save()

        }
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            selectIcon()
        }
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.editNameIv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            showNameDialog()
        }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.groupNameTv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            showNameDialog()
        }

        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.removeDeviceTv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            modify()
        }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deleteTv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            delete()

        }
    }

    /**
     * Builds a paged grid of 2 rows by 4 columns, 8 cells per page, scrolling one page at a time.
     * The page indicator gets the same 2 and 4 so that its page count matches the layout
     * manager's.
     */
    private fun initGridView() {
        //初始化PagerGridLayoutManager，2行4列
        val layoutManager = PagerGridLayoutManager(2, 4, 1)
        layoutManager.setAllowContinuousScroll(false)
        val recyclerView = requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView)
        recyclerView!!.layoutManager = layoutManager

        // SnapHelper.attachToRecyclerView throws IllegalStateException when the RecyclerView
        // already has an OnFlingListener, so a second helper must not be attached on a rebuild.
        if (!isInitGridHelper) {
            //设置snapHelper,实现页面滚动效果
            val snapHelper = PagerGridSnapHelper()
            snapHelper.attachToRecyclerView(recyclerView)
            isInitGridHelper = true
        }

        recyclerView!!.setHasFixedSize(false)
        recyclerView!!.adapter = adapter

        //自定义的监听器，需要再layoutManager设置后设置，因为在其中使用了pagerGridLayoutManager对象
        layoutManager.setPageListener(plistener)
        val pageIndicator = requireView().findViewById<MyCirclePageIndicator>(com.calterex.csrmeshdemo2.R.id.pageIndicator)
        pageIndicator!!.setMyRow(2)
        pageIndicator!!.setMyColumn(4)
        pageIndicator!!.setRecyclerView(recyclerView)

    }

    /**
     * Loads the scene in edit mode, or picks a new id in create mode, and passes the entity to
     * showBeanData in both cases. It also loads every device record into databaseDeviceEntitys for
     * the group-member lookups done at save time.
     */
    fun initDatas() {
        if (mSid >= 0) {
            addDispose(
                SceneRepository.getInstance()
                    .getById(mSid)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe { showBeanData(it) })

            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.removeDeviceTv).setText(R.string.modify)
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.scene_edit)
            // Edit mode: the member button reads modify and the delete button stays visible.
            isCreateNew = false
        } else {
            // A new scene has nothing to delete, so the delete button is hidden.
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deleteTv).visibility = View.GONE
            addDispose(SceneRepository.getInstance().all
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    // pick a random scene id that is not used yet
                    val ids = SceneIdUtils.createTotal()
                    for (item in it) {
                        ids.remove(item.sid)
                    }
                    // Math.random() is below 1, so the index lies in 0 until ids.size. The pool
                    // needs at least one free id, because an empty list has no valid index.
                    // Example: 3 free ids and a random value of 0.7 give index 2.
                    sceneEntity.sid = ids[(Math.random() * ids.size).toInt()]
                    showBeanData(sceneEntity)
                })
        }

        // The emitted list is cast to ArrayList, so the repository must emit an ArrayList instance
        // or the cast throws ClassCastException.
        addDispose(DeviceRepository.getInstance().allObservable
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                databaseDeviceEntitys = it as ArrayList<DeviceEntity>
            })
    }

    /**
     * Shows a scene's name, id and icon and rebuilds the member lists. A missing or empty name is
     * replaced by the R.string.scene text, a space and the sid. That text is written back into
     * sceneEntity.name, so save never finds an empty name on a loaded scene.
     */
    fun showBeanData(entity: SceneEntity) {

        // A negative sid leaves the header untouched, but the device and group lists below are
        // still rebuilt.
        if (entity.sid >= 0) {
            this.sceneEntity = entity
            if (entity.name != null) {
                oldName = this.sceneEntity.name!!
            }
            val groupNameTv = requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.groupNameTv)
            if (entity.name == null || entity.name!!.length == 0) {
                groupNameTv.text =
                    getString(R.string.scene) + " " + entity.sid
            } else {
                groupNameTv.text = entity.name
            }
            this.sceneEntity.name = groupNameTv.text.toString()
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.groupIdTv).text = "ID:" + entity.sid
            if (entity.icon != null) {
                oldIcon = entity.icon!!
            }
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(
                SceneUiMap.getUiMapWithEmptyCheck(entity.icon).onResId
            )

            // Schedule names are gathered again for this scene so that delete can warn when
            // schedules use it.
            existsSchedules.clear()

            getDataBySceneID(sceneEntity)
        }
        // allDeviceEntitys is cleared here and refilled by addDeviceBeans on the io thread.
        allDeviceEntitys.clear()

        // switchToGroups ignores the device list and switches to the group stream, so the group
        // beans are added after the device beans, and the grid refresh comes from addGroupBeans.
        addDispose(DeviceRepository.getInstance().allObservable
            .subscribeOn(Schedulers.io())
            .doOnNext {
                // This runs on the io thread before mapping. addGroupBeans runs on the main
                // thread.
                addDeviceBeans(this, it)
            }
            .flatMap { list -> switchToGroups(list) }
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe{
                addGroupBeans(this, it as List<GroupEntity>)
            })
    }

    /**
     * Turns each device record into a candidate bean. In edit mode, a device is marked selected
     * when its sceneId holds mSid, and the SceneItemState with that sid is copied into the bean.
     * Blacklisted hardware names are then removed from initBeans but stay in allDeviceEntitys, so
     * gateway replies can still name them.
     */
    private fun addDeviceBeans(fragment: SceneEditNewFragment, list: List<DeviceEntity>) {
        if (fragment.mSid < 0) {
            for (item in list) {
                val uiBean = SceneEditItemUiBean()
                uiBean.name = item.name
                uiBean.sId = mSid
                uiBean.iconOnResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).onResId
                uiBean.iconOnSelectResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).selectedResId
                uiBean.deviceEntity = item
                fragment.initBeans.add(uiBean)
                fragment.allDeviceEntitys.add(item)
            }
        } else {
            for (item in list) {
                val uiBean = SceneEditItemUiBean()
                uiBean.name = item.name
                uiBean.sId = mSid
                uiBean.iconOnResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).onResId
                uiBean.iconOnSelectResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).selectedResId
                uiBean.deviceEntity = item
                if (item.sceneId.contains(mSid)) {
                    for (sceneItemState in item.sceneItemStates) {
                        if (sceneItemState.sid == mSid) {
                            uiBean.isSelected = true
                            LUtils.getSceneUIBeanFromSceneItemState(fragment.sceneEntity.sid, uiBean, sceneItemState)
                        }
                    }
                }
                fragment.initBeans.add(uiBean)
                fragment.allDeviceEntitys.add(item)
            }
        }
        // An iterator is used so that entries can be removed while walking the list. The sweep
        // covers all of initBeans, not only the beans added by this call.
        var iterator = fragment.initBeans.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (DeviceBlackList.isShowBlackList(next.deviceEntity.hardwareName)) {
                iterator.remove()
            }

        }
    }

    /**
     * Ignores the device list and switches the chain to the group stream; the subscriber casts its
     * items to List<GroupEntity>.
     */
    private fun switchToGroups(list: List<*>): ObservableSource<*> {
        return GroupRepository.getInstance().all
    }

    /**
     * Adds one candidate bean per group, marked selected in edit mode when the group's sceneId
     * holds mSid. It then copies every selected entry of initBeans into canChangeBeans and
     * refreshes the grid. It runs on the main thread because it touches the adapter.
     */
    private fun addGroupBeans(fragment: SceneEditNewFragment, list: List<GroupEntity>) {

        if (fragment.mSid < 0) {
            //添加场景
            for (item in list) {
                val uiBean = SceneEditItemUiBean()
                uiBean.name = item.name
                uiBean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).onResId
                uiBean.iconOnSelectResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).selectedResId
                uiBean.groupEntity = item
                fragment.initBeans.add(uiBean)
            }
        } else {
            // 编辑场景
            for (item in list) {
                val uiBean = SceneEditItemUiBean()
                uiBean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).onResId
                uiBean.iconOnSelectResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).selectedResId
                uiBean.name = item.name
                uiBean.groupEntity = item
                if (item.sceneId.contains(mSid)) {
                    for (sceneItemState in item.sceneItemStates) {
                        if (sceneItemState.sid == mSid) {
                            uiBean.isSelected = true
                            LUtils.getSceneUIBeanFromSceneItemState(fragment.sceneEntity.sid, uiBean, sceneItemState)
                        }
                    }
                }
                fragment.initBeans.add(uiBean)
            }
        }
        // canChangeBeans is appended to, not cleared, so it also picks up the selected devices
        // that addDeviceBeans added earlier.
        for (item in fragment.initBeans) {
            if (item.isSelected) {
                fragment.canChangeBeans.add(item)
            }
        }
        fragment.updateUI()
    }

    /**
     * Collects the names of the schedules whose sid appears in the scene's scheduleId, and derives
     * the warning text that delete uses.
     */
    fun getDataBySceneID(scene: SceneEntity) {
        val rxDisposable = ScheduleRepository.getInstance().all
                .subscribeOn(Schedulers.io())
                .doOnNext { scheduleEntities ->
                    if (scene.scheduleId == null || scene.scheduleId.size <= 0) {
                        return@doOnNext
                    }
                    if (scheduleEntities == null || scheduleEntities.size <= 0) {
                        return@doOnNext
                    }
                    for (schedule in scene.scheduleId) {
                        for (item in scheduleEntities) {
                            if (schedule == item.sid) {
                                existsSchedules.add(item.name)
                            }
                        }
                    }
                }
                .subscribe { it ->
                    existsString = ""
                    // Example: schedules "Morning" and "Night" give "Morning,Night," (14
                    // characters), with isSingle false and isLimits false. Names that add up to
                    // more than 25 characters collapse to "schedule," with isLimits true. isSingle
                    // changes only when at least one schedule matched.
                    if (existsSchedules.size > 0) {
                        for (value in existsSchedules) {
                            existsString += ("$value,")
                        }
                        isSingle = existsSchedules.size == 1
                    }
                    isLimits = existsString.length > 25
                    if (isLimits) {
                        existsString = ""
                        if (existsSchedules.size > 0) {
                            existsString += "schedule,"
                        }
                    }
                }
        addDispose(rxDisposable)
    }

    /**
     * 命名场景
     */
    fun showNameDialog() {
        // Asks for a new name and rejects an empty one. It then checks MipsRepository.getAllNames
        // and rejects any name already in that list. An accepted name updates the label and
        // sceneEntity.name, but nothing is stored until save.
        val editTextDialog = EditTextDialog(activity!!)
        editTextDialog.show()
        editTextDialog.setNameTv(R.string.name_your_scene)
        editTextDialog.setOkListener { s ->
            if (StringUtils.isEmpty(s)) {
                ToastUtils.showToast(R.string.input_name_please)
            } else {
                val rxDisposable = MipsRepository.getAllNames()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { strings ->
                            if (strings.contains(s)) {
                                ToastUtils.showToast(R.string.name_already_exists)
                            } else {
                                getView()!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.groupNameTv).text = s
                                sceneEntity.name = s
                            }
                        }
                addDispose(rxDisposable)
            }
        }
    }

    /**
     * Registers on App.bus so that onEvent receives mesh replies, and subscribes to three RxBus
     * streams: the icon picker's choice, the add screen's member list and cloud status reports.
     */
    fun initRxbus() {
        registerAppBus()
        //选择好图标后的回调
        val iconSelectDisposable = RxBus.get().toObservable(RxEvents.IconSceneTypeSelect::class.java)
                .subscribe { iconSceneTypeSelect ->
                    iconIndex = iconSceneTypeSelect.index
                    // The chosen index becomes the stored icon string and the large icon resource;
                    // iconIndex keeps the index for the scene header bytes.
                    val sceneTypeProvider = SceneTypeProvider()
                    sceneEntity.icon = sceneTypeProvider.providerIconStrByIndex(iconIndex)
                    (view!!.findViewById<View>(com.calterex.csrmeshdemo2.R.id.deviceIconIv) as ImageView).setImageResource(sceneTypeProvider.providerIconsBig()[iconIndex])
                }
        addDispose(iconSelectDisposable)

        //返回来的所有设备信息
        val addDeviceResponseDisposable = RxBus.get().toObservable(RxEvents.SceneAddDeviceReponse::class.java)
                .subscribe { sceneAddDeviceReponse ->
                    canChangeBeans.clear()
                    // The add screen's list replaces the members wholesale, while initBeans keeps
                    // the original selection for the comparison at save time.
                    canChangeBeans.addAll(sceneAddDeviceReponse.datas)
                    updateUI()
                }
        addDispose(addDeviceResponseDisposable)

        // Cloud reports are checked for gateway replies to save and delete frames.
        val tyResultDisposable = RxBus.get().toObservable(TYResult::class.java)
                .subscribe { tyResult -> tyResponse(tyResult) }
        addDispose(tyResultDisposable)
    }

    /**
     * Opens the add screen with the current members. Its answer arrives as SceneAddDeviceReponse,
     * which initRxbus handles.
     */
    fun modify() {
        extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).start(SceneAddFragment.newInstance(canChangeBeans) as ISupportFragment)
    }

    /**
     * Opens the icon picker preselected with the index of the current icon. The choice comes back
     * as IconSceneTypeSelect.
     */
    fun selectIcon() {
        val sceneIconSelectFrag = RxEvents.SceneIconSelectFrag()
        val sceneTypeProvider = SceneTypeProvider()
        sceneIconSelectFrag.iconIndex = sceneTypeProvider.providerIconIndexByIconStr(sceneEntity.icon)
        extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                .setTag("scene select icon").start(DeviceEditSelectTypeFragment.newInstance("fragment_type_scene", sceneIconSelectFrag.iconIndex) as ISupportFragment)
    }

    /**
     * Redraws the whole grid after canChangeBeans has changed.
     */
    fun updateUI() {
        adapter.notifyDataSetChanged()

    }

    /**
     * 保存场景
     */
    fun save() {
        // Taps within 500 ms of the last accepted tap are dropped. Example: taps at 1000 ms and
        // 1300 ms run once; a third tap at 1600 ms runs again.
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        //有网关但没有网络时，提示网络错误
        if (!Utils.netWorkCheck(App.get().applicationContext) && NortazoManager.gatewayBean != null) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        if (StringUtils.isEmpty(sceneEntity.name)) {
            ToastUtils.showToast(R.string.scene_name_can_not_be_empty)
            return
        }
        // A scene must keep at least one member; an empty list stops the save.
        if (canChangeBeans.isEmpty()) {
            ToastUtils.showToast(R.string.device_can_not_be_empty)
            return
        }
        // When checkEnableBleDialogCanNext returns false, the save ends with no further action
        // here.
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return
        }
        // Marks the run as an add run, so onEvent sends later parts of multi-part commands.
        // cmdFlags starts empty so the final outcome reflects only this run.
        isAdding = true
        isDeleteScene = false
        cmdFlags.clear()

        testSave()
    }

    /**
     * Reports whether membership or per-member settings differ between the two lists. Beans are
     * keyed by device did or group gid. The result is true when the key sets differ in size or
     * content, or when a shared key has any differing setting. Example: before {did 5}, after {did
     * 5, gid 2}: sizes 1 and 2, so true.
     */
    private fun isModifyContents(initBeans: ArrayList<SceneEditItemUiBean>, canChangeBeans: ArrayList<SceneEditItemUiBean>): Boolean {
        // An empty before list with a non-empty after list counts as a change; both empty does
        // not. A non-empty before list with an empty after list falls through, and the size check
        // catches it.
        if (initBeans.size == 0 && canChangeBeans.size != 0) {
            return true
        } else if (initBeans.size == 0 && canChangeBeans.size == 0) {
            return false
        }
        val initmaps = HashMap<Any, SceneEditItemUiBean>()
        val changemaps = HashMap<Any, SceneEditItemUiBean>()
        for (item in initBeans) {
            if (item.deviceEntity != null) {
                initmaps[item.deviceEntity.did] = item
            } else if (item.groupEntity != null) {
                initmaps[item.groupEntity.gid] = item
            }
        }

        for (item in canChangeBeans) {
            if (item.deviceEntity != null) {
                changemaps[item.deviceEntity.did] = item
            } else if (item.groupEntity != null) {
                changemaps[item.groupEntity.gid] = item
            }
        }

        if (initmaps.size != changemaps.size) {
            return true
        }

        for ((key, value) in initmaps) {
            if (changemaps.containsKey(key)) {
                val isNotSame = isNotSameSceneType(value, changemaps[key]!!)
                if (isNotSame) {
                    return true
                }
            } else {
                return true
            }
        }

        return false
    }

    /**
     * 是否不是一样的设备
     *
     * @return 如果新数据和旧数据发生了变化，则true
     */
    private fun isNotSameSceneType(oldItem: SceneEditItemUiBean, newItem: SceneEditItemUiBean): Boolean {
        // Compares the editable fields one by one and returns true at the first difference. A
        // field left out here never counts as a change, so a new editable field must be added to
        // this list to trigger a save.
        if (oldItem.sceneMsg != newItem.sceneMsg) {
            return true
        }
        if (oldItem.powerpointLeftLockOnOff != newItem.powerpointLeftLockOnOff) {
            return true
        }
        if (oldItem.powerpointLeftPowerOnOff != newItem.powerpointLeftPowerOnOff) {
            return true
        }
        if (oldItem.powerpointRightLockOnOff != newItem.powerpointRightLockOnOff) {
            return true
        }
        if (oldItem.powerpointRightPowerOnOff != newItem.powerpointRightPowerOnOff) {
            return true
        }
        if (oldItem.isLeftPowerSelect != newItem.isLeftPowerSelect) {
            return true
        }
        if (oldItem.isRightPowerSelect != newItem.isRightPowerSelect) {
            return true
        }
        if (oldItem.curtainAction != newItem.curtainAction) {
            return true
        }
        if (oldItem.fanSwitch != newItem.fanSwitch) {
            return true
        }
        if (oldItem.fanSpeedVlaue != newItem.fanSpeedVlaue) {
            return true
        }
        if (oldItem.fanLightPower != newItem.fanLightPower) {
            return true
        }
        if (oldItem.mode != newItem.mode) {
            return true
        }
        if (oldItem.speed != newItem.speed) {
            return true
        }
        if (oldItem.targetTemperature != newItem.targetTemperature) {
            return true
        }
        if (oldItem.currentTemperature != newItem.currentTemperature) {
            return true
        }
        if (oldItem.panelModeData.powerStateFirst != newItem.panelModeData.powerStateFirst) {
            return true
        }
        if (oldItem.panelModeData.powerStateSecond != newItem.panelModeData.powerStateSecond) {
            return true
        }
        if (oldItem.panelModeData.powerStateThird != newItem.panelModeData.powerStateThird) {
            return true
        }
        if (oldItem.panelModeData.firstChannelEnabel != newItem.panelModeData.firstChannelEnabel) {
            return true
        }
        if (oldItem.panelModeData.secondChannelEnabel != newItem.panelModeData.secondChannelEnabel) {
            return true
        }
        return oldItem.panelModeData.thirdChannelEnabel != newItem.panelModeData.thirdChannelEnabel

    }

    /**
     * 判断名字或者icon是否发生了变化
     */
    private fun isModifyNameOrIcon(): Boolean {
        // && binds tighter than ||, so this reads as (icon differs and oldIcon is non-empty) or
        // name differs. Example: a new scene has oldName "" and a generated name, so it always
        // counts as renamed. A scene loaded without an icon does not count as changed when only
        // its icon changes.
        return oldIcon != sceneEntity.icon && oldIcon.isNotEmpty() || oldName != sceneEntity.name
    }

        /**
         * Decides what a save has to do. With unchanged members, a renamed or re-iconed scene is
         * stored locally when offline, or uploaded first when online, and in every other case the
         * screen just closes. Changed members go to SceneAddAllEntryManager, which gets the
         * original selection and the current list and reports per-device progress and a final
         * result.
         */
        private fun testSave() {

        // canChangeDeviceList collects the original selection from initBeans, and
        // initDeviceControlList the current selection; isModifyContents compares the two.
        val canChangeDeviceList = ArrayList<SceneEditItemUiBean>()
        for (i in initBeans) {
            if (i.isSelected) {
                canChangeDeviceList.add(i)
            }
        }

        val initDeviceControlList = ArrayList<SceneEditItemUiBean>()
        for (i in canChangeBeans) {
            if (i.isSelected) {
                initDeviceControlList.add(i)
            }
        }
        //如果内容没有变化
        if (!isModifyContents(canChangeDeviceList, initDeviceControlList)) {
//            如果名称或者图标有变化
            if (isModifyNameOrIcon()) {
                // Offline, only the scene record is written and the upload is skipped.
                if (GlobalBean.offLineMode) {
                    SceneRepository.getInstance().createOrUpdate(sceneEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        hideProgressDialog()
                        localPop()
                    }.apply {
                        addDispose(this)
                    }
                } else {
                    showProgressDialog()
                    // Online, the cloud record is updated first under oldName, and the local
                    // record only after that succeeds. A failed upload leaves the database
                    // unchanged and keeps the user on this screen with an alert.
                    SceneUploadManager(activity).startUpload(oldName, sceneEntity, object : UploadListener {
                        override fun onSuccess() {
                            SceneRepository.getInstance().createOrUpdate(sceneEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                                hideProgressDialog()
                                localPop()
                            }.apply {
                                addDispose(this)
                            }
                        }

                        override fun onFail(code: String, msg: String) {
                            hideProgressDialog()
                            AlertTipDialog.getInstance().show(context, msg)
                        }

                    })
                }
            } else {
                localPop()
            }
            return
        }


        showProgressDialog()
        // Unregistered from App.bus while the add manager runs, so onEvent here receives no mesh
        // replies during that time.
        unRegisterAppBus()
        // The manager receives the old name, the scene, the original selection and the current
        // members; its listener reports progress per device and then one final result.
        SceneAddAllEntryManager().startAdd(
            oldName,
            sceneEntity,
            canChangeDeviceList, canChangeBeans, object : HaveProgressAndResultListener {
                override fun onResult(
                    code: String?,
                    msg: String?,
                    list: List<DeviceEntity>?,
                    fail: List<DeviceEntity>?
                ) {
                    Log.e(
                        TAG,
                        "最终处理成功数 = " + list?.size + "， 失败数 = " + fail?.size
                    )
                    // Registration is restored before the result dialog, so this fragment receives
                    // bus events again.
                    registerAppBus()
                    showResultDialog(list, fail)
                }

                // Toasts are posted through runOnUiThread so they show on the main thread
                // whichever thread calls back. A fragment with no activity skips them.
                override fun onFailProgress(device: DeviceEntity?) {
                    Log.e(TAG, "处理${device?.name}的Schedule失败")
                    activity?.apply {
                        this.runOnUiThread {
                            Toast.makeText(
                                activity,
                                this@SceneEditNewFragment.getString(R.string.progress_failed,
                                    device?.name
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onSuccessProgress(device: DeviceEntity?) {
                    Log.e(TAG, "处理${device?.name}的Schedule成功")
                    activity?.apply {
                        this.runOnUiThread {
                            Toast.makeText(
                                activity,
                                this@SceneEditNewFragment.getString(R.string.progress_succeed,
                                    device?.name
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }

        /**
     * 结果提示框
     */
    private fun showResultDialog(list: List<DeviceEntity>?, fail: List<DeviceEntity>?) {
        // fail must not be null here. When it has entries, the dialog title lists each failed name
        // followed by a comma and then the process_fail text.
        hideProgressDialog()
        if (fail!!.size > 0) {
            //失败的，提示
            var title = StringBuilder()
            for (i in fail) {
                title.append(i.name).append(",")
            }
            title.append(getString(R.string.process_fail))

            // Both buttons leave the screen, just as a run with no failures does.
            ConfirmDialog(activity).let {
                it.show()
                it.setCancelable(false)
                it.setConfirmTitle(title.toString())
                it.setCancelEnabled(false)
                it.setCancel(getString(R.string.dialog_action_cancel))
                it.setOk(getString(R.string.dialog_proceed))
                it.setOkListener {

                    localPop()
                }
                it.setCancelListener {
                    localPop()
                }
            }
        } else {
            localPop()
        }
    }

        /**
     * 删除场景的时候清空信息
     */
    fun delete() {
        // The delete path repeats the network and Bluetooth checks of save before it touches
        // anything.
        if (!Utils.netWorkCheck(App.get().applicationContext) && NortazoManager.gatewayBean != null) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return
        }

        // Set before the schedule check, so onEvent deduplicates replies even if the delete is
        // then blocked.
        flagDelete=true
        // A scene used by schedules is not deleted. The dialog only explains why, and its OK
        // button does nothing more.
        if (existsString.isNotEmpty()) {
            ConfirmDialog(activity).let {
                it.show()
                it.setCancelable(false)
                // isLimits is tested before isSingle, so a long list always gets the plural
                // wording even when it names a single schedule.
                val tips = when {
                    isLimits -> getString(R.string.delete_scene_more_exists, existsString)
                    isSingle -> getString(R.string.delete_scene_more_exist, existsString)
                    else -> getString(R.string.delete_scene_exist, existsString)
                }
                it.setConfirmTitle(tips)
                it.setCancelEnabled(false)
                it.setOk(getString(R.string.done))
                it.setOkListener {
                }
            }
        } else {
            // isPOP lets deleteORAddFailedDevice report once at the end of the chain.
            showProgressDialog()
            isPOP = true
            deleteLocation()
        }

    }

    /**
     * 这里的删除只是为了本地
     */
    fun deleteLocation() {
        // Removes this scene from every selected member on the io thread and queues delete
        // commands. The subscriber has no observeOn, so addOrDeleteDevice and deleteTuya start on
        // that io thread.
        Observable.just("delete scene begin")
            .subscribeOn(Schedulers.io())
            .flatMap {

                // Only entries that were members when the screen loaded are processed; later
                // changes in canChangeBeans play no part in a delete.
                initBeans.forEach {bean->

                    if (bean.isSelected) {
                        // Devices are queued on deviceDelete for the mesh command and on
                        // deviceTYDelete for the gateway frame.
                        bean.deviceEntity?.let {
                            if (it.sceneId.contains(sceneEntity.sid)) {
                                it.sceneId.remove(sceneEntity.sid)
                            }
                            val iterator = it.sceneItemStates.iterator()
                            while (iterator.hasNext()){
                                if(iterator.next().sid==sceneEntity.sid){
                                    iterator.remove()
                                }
                            }
                            deviceDelete.add(bean)
                            deviceTYDelete.add(bean)
                        } ?: let {
//                            删除组的考虑
                            groupDelete = bean.groupEntity
                            // Only the last group met stays in groupDelete; any earlier group is
                            // still stripped in memory here.
                            groupDelete?.let {groupEntity->
                                if (groupEntity.sceneId.contains(sceneEntity.sid)) {
                                    groupEntity.sceneId.remove(sceneEntity.sid)
                                }

                                val iterator = groupEntity.sceneItemStates.iterator()
                                while (iterator.hasNext()){
                                    if(iterator.next().sid==sceneEntity.sid){
                                        iterator.remove()
                                    }
                                }
                                // Each member of the group gets a fresh bean that carries the
                                // group's sceneMsg and label, so addOrDeleteDevice can address the
                                // device by its own hardwareId.
                                DeviceRepository.getInstance().getByGidSynchronized(groupEntity.gid).forEach {deviceEntity->
                                    SceneEditItemUiBean().let {itemUi->
                                        itemUi.isSelected=bean.isSelected
                                        itemUi.deviceEntity=deviceEntity
                                        itemUi.sceneMsg = bean.sceneMsg
                                        itemUi.name=bean.name
                                        itemUi.iconOnResId=bean.iconOnResId
                                        itemUi.iconOnSelectResId=bean.iconOnSelectResId

                                        val iterator = deviceEntity.sceneItemStates.iterator()
                                        while (iterator.hasNext()){
                                            if(iterator.next().sid==sceneEntity.sid){
                                                iterator.remove()
                                            }
                                        }
                                        if (deviceEntity.sceneId.contains(sceneEntity.sid)) {
                                            deviceEntity.sceneId.remove(sceneEntity.sid)
                                        }
                                        deviceDelete.add(itemUi)
                                        deviceTYDelete.add(itemUi)
                                    }

                                }
                            }
                        }
                    }
                }

                // The flatMap only returns a marker value; the work happens as a side effect
                // before it.
                Observable.just("complete")
            }.subscribe {
                // Flags for a delete run are set before the chain starts. When no member needs a
                // command, the cloud scene is deleted right away.
                isDeleteScene=true
                isAdding = false
                cmdFlags.clear()
                if (!addOrDeleteDevice()) {
                    deleteTuya()
                }
            }.apply {
                addDispose(this)

            }

    }

    /**
     * 删除云端
     */
    fun deleteTuya() {

        // Finds the cloud scene by the scene's current name.
        sceneBean = NortazoManager.allScenesByName[sceneEntity.name]



        //没有本地对应的云端，直接删除，反之确实删除了云端则结束
        if (sceneBean==null){
            // With no matching cloud scene, the local deletion goes ahead without any cloud call.
            deleteSceneCmdComplete()
        }else{
            // On error the chain stops with a toast and the dialog hidden, and the local records
            // stay as they are.
            NortazoManager.getInstance(context).deleteScene(sceneBean, object : IResultCallback {
                override fun onError(code: String, error: String) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                    Log.e("deleteScene", "Exception：$error")
                    hideProgressDialog()
                }

                // On success the name leaves the cache before the local records are deleted.
                override fun onSuccess() {
                    isDeleteScene=true
                    NortazoManager.allScenesByName.remove(sceneEntity.name)
                    deleteSceneCmdComplete()
                }
            })
        }
    }

    /**
     *   创建场景保存完成 回调
     */
    fun updateSceneDbComplete(sceneEntity: SceneEntity) {
        // Applies a saved scene to the member lists and queues the work for the chain. Each
        // candidate in initBeans is matched with the current members by did or gid. The pair
        // decides whether the member is new (was unselected) or edited (was selected); with no
        // match, a selected candidate is removed. At the end the chain starts, or
        // deviceOperateComplete runs when nothing needs sending.
        this.sceneEntity = sceneEntity
        for (deviceBean in initBeans) {
            // 当前列表中是否存在与该项对应的设备或组
            var isMatched = false
            for (saveDeviceBean in canChangeBeans) {
                if ((saveDeviceBean.deviceEntity != null && deviceBean.deviceEntity != null
                            && saveDeviceBean.deviceEntity.did == deviceBean.deviceEntity.did)
                ) {
                    // The scene id is added to the member's list once, whether the member is new
                    // or edited.
                    if (!saveDeviceBean.deviceEntity.sceneId.contains(sceneEntity.sid)) {
                        saveDeviceBean.deviceEntity.sceneId.add(sceneEntity.sid)
                    }

                    // New device: a SceneItemState for this sid is found or created, then filled
                    // from sceneMsg (decoded by SceneDataContent) and from the bean's settings, so
                    // the stored record matches what is sent.
                    if (!deviceBean.isSelected) {
                        //添加
                        var sceneItemState: SceneItemState? = null
                        // If several states share the sid, the last one in the list is the one
                        // that gets updated.
                        for (itemState in saveDeviceBean.deviceEntity.sceneItemStates) {
                            if (itemState.sid == sceneEntity!!.sid) {
                                sceneItemState = itemState
                            }
                        }

                        if (sceneItemState == null) {
                            sceneItemState = SceneItemState()
                            sceneItemState.sid = sceneEntity!!.sid
                            saveDeviceBean.deviceEntity.sceneItemStates.add(sceneItemState)
                        }
                        // Event type, level and colour bytes come from the device record's own
                        // sceneMsg; the other fields come from the bean.
                        val sceneData = SceneDataContent(saveDeviceBean.deviceEntity.sceneMsg)
                        sceneItemState.eveType = sceneData.eve_type.toByte()
                        sceneItemState.eveD0 = sceneData.lightLevel
                        sceneItemState.eveD1 = sceneData.r_cwlow
                        sceneItemState.eveD2 = sceneData.g_cwhigh
                        sceneItemState.eveD3 = sceneData.b
                        sceneItemState.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                        sceneItemState.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                        sceneItemState.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                        sceneItemState.isRightPowerSelect = saveDeviceBean.isRightPowerSelect

                        sceneItemState.curtainAction = saveDeviceBean.curtainAction
                        sceneItemState.mode = saveDeviceBean.mode
                        sceneItemState.speed = saveDeviceBean.speed
                        sceneItemState.targetTemperature =  saveDeviceBean.targetTemperature
                        sceneItemState.currentTemperature = saveDeviceBean.currentTemperature
                        sceneItemState.power = saveDeviceBean.power

                        sceneItemState.fanSwitch = saveDeviceBean.fanSwitch
                        sceneItemState.fanLightPower = saveDeviceBean.fanLightPower
                        sceneItemState.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                        sceneItemState.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue

                        sceneItemState.panelModeData = saveDeviceBean.panelModeData

                        // Every new device gets a cloud task.
                        deviceTYAdd.add(saveDeviceBean)
                        // A mesh command and a gateway sub-command are queued only when the bean
                        // has a non-empty taskMap or the app is in offline mode.
                        when {
                            saveDeviceBean.taskMap != null && saveDeviceBean.taskMap?.size ?: 0 > 0 -> {
                                //打包后的任务
                                deviceAdd.add(saveDeviceBean)
                                deviceTYLocalAdd.add(saveDeviceBean)
                            }
                            GlobalBean.offLineMode -> {
                                //离线模式
                                deviceAdd.add(saveDeviceBean)
                                deviceTYLocalAdd.add(saveDeviceBean)
                            }
                           }


                    } else {
                        //编辑
                        var sceneItemState: SceneItemState? = null
                        // Edited device: it gets the same state update and queueing as a new one.
                        for (itemState in saveDeviceBean.deviceEntity.sceneItemStates) {
                            if (itemState.sid == sceneEntity!!.sid) {
                                sceneItemState = itemState
                            }
                        }

                        if (sceneItemState == null) {
                            sceneItemState = SceneItemState()
                            sceneItemState.sid = sceneEntity!!.sid
                            saveDeviceBean.deviceEntity.sceneItemStates.add(sceneItemState)
                        }
                        val sceneData = SceneDataContent(saveDeviceBean.deviceEntity.sceneMsg)
                        sceneItemState.eveType = sceneData.eve_type.toByte()
                        sceneItemState.eveD0 = sceneData.lightLevel
                        sceneItemState.eveD1 = sceneData.r_cwlow
                        sceneItemState.eveD2 = sceneData.g_cwhigh
                        sceneItemState.eveD3 = sceneData.b
                        sceneItemState.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                        sceneItemState.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                        sceneItemState.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                        sceneItemState.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                        sceneItemState.curtainAction =  saveDeviceBean.curtainAction
                        sceneItemState.mode = saveDeviceBean.mode
                        sceneItemState.speed = saveDeviceBean.speed
                        sceneItemState.targetTemperature = saveDeviceBean.targetTemperature
                        sceneItemState.currentTemperature = saveDeviceBean.currentTemperature
                        sceneItemState.power = saveDeviceBean.power

                        sceneItemState.fanSwitch = saveDeviceBean.fanSwitch
                        sceneItemState.fanLightPower = saveDeviceBean.fanLightPower
                        sceneItemState.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                        sceneItemState.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue

                        sceneItemState.panelModeData = saveDeviceBean.panelModeData

                        deviceTYAdd.add(saveDeviceBean)
                        when {
                            saveDeviceBean.taskMap != null && saveDeviceBean.taskMap?.size ?: 0 > 0 -> {
                                //打包后的任务
                                deviceAdd.add(saveDeviceBean)
                                deviceTYLocalAdd.add(saveDeviceBean)
                            }
                            GlobalBean.offLineMode -> {
                                //离线模式
                                deviceAdd.add(saveDeviceBean)
                                deviceTYLocalAdd.add(saveDeviceBean)
                            }
                          }

                    }
                    isMatched = true
                } else if (saveDeviceBean.groupEntity != null && deviceBean.groupEntity != null && saveDeviceBean.groupEntity.gid == deviceBean.groupEntity.gid) {
                    // Group match: the group itself gains the sid, and its member devices are
                    // expanded below into beans of their own.
                    if (!saveDeviceBean.groupEntity.sceneId.contains(sceneEntity!!.sid)) {
                        saveDeviceBean.groupEntity.sceneId.add(sceneEntity!!.sid)
                    }

                    if (!deviceBean.isSelected) {

                        // A new group sets groupAdd and isGroup. The scene header then carries the
                        // group flag and gid, and every queued member sends a command.
                        groupAdd = saveDeviceBean.groupEntity
                        isGroup = true

                        groupAdd?.let {
                            it.sceneMsg = saveDeviceBean.sceneMsg

                            // Named apart from sceneItemState in the edit branch below: with one name for
                            // both, kotlinc 1.7 refuses the smart casts in either block.
                            var groupItemState: SceneItemState? = null
                            for (itemState in it.sceneItemStates) {
                                if (itemState.sid == sceneEntity!!.sid) {
                                    groupItemState = itemState
                                }
                            }

                            if (groupItemState == null) {
                                groupItemState = SceneItemState()
                                groupItemState.sid = sceneEntity!!.sid
                                it.sceneItemStates.add(groupItemState)
                            }

                            val sceneData = SceneDataContent(it.sceneMsg)
                            groupItemState.eveType = sceneData.eve_type.toByte()
                            groupItemState.eveD0 = sceneData.lightLevel
                            groupItemState.eveD1 = sceneData.r_cwlow
                            groupItemState.eveD2 = sceneData.g_cwhigh
                            groupItemState.eveD3 = sceneData.b
                            groupItemState.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                            groupItemState.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                            groupItemState.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                            groupItemState.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                            groupItemState.curtainAction = saveDeviceBean.curtainAction
                            groupItemState.mode = saveDeviceBean.mode
                            groupItemState.speed = saveDeviceBean.speed
                            groupItemState.targetTemperature =  saveDeviceBean.targetTemperature
                            groupItemState.currentTemperature = saveDeviceBean.currentTemperature
                            groupItemState.power = saveDeviceBean.power

                            groupItemState.fanSwitch = saveDeviceBean.fanSwitch
                            groupItemState.fanLightPower = saveDeviceBean.fanLightPower
                            groupItemState.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                            groupItemState.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue

                            groupItemState.panelModeData = saveDeviceBean.panelModeData
                            groupTYAdd.add(saveDeviceBean)
                        }

                        // Members come from the local table. Online, they are merged with
                        // databaseDeviceEntitys through LUtils.syncDeviceGroupIndex.
                        var dbDeviceEntities = DeviceRepository.getInstance().getByGidSynchronized(saveDeviceBean.groupEntity.gid)
                        // 同步数据库
                        if (!GlobalBean.offLineMode) {
                            dbDeviceEntities = LUtils.syncDeviceGroupIndex(dbDeviceEntities, databaseDeviceEntitys, saveDeviceBean.groupEntity)
                        }

                        for (dbDeviceEntity in dbDeviceEntities) {

                            val saveTYGroupBean = SceneEditItemUiBean()
                            saveTYGroupBean.isSelected = saveDeviceBean.isSelected
                            saveTYGroupBean.deviceEntity = dbDeviceEntity

                            saveTYGroupBean.sceneMsg = saveDeviceBean.sceneMsg
                            saveTYGroupBean.name = saveDeviceBean.name
                            saveTYGroupBean.iconOnResId = saveDeviceBean.iconOnResId
                            saveTYGroupBean.iconOnSelectResId = saveDeviceBean.iconOnSelectResId

                            // 删除旧的state状态
                            val iterator = dbDeviceEntity.sceneItemStates.iterator()
                            // Each member loses any earlier state and sid for this scene.
                            // saveDevice2Db does not add the sid back while isGroup is set.
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                if (next.sid == sceneEntity!!.sid) {
                                    iterator.remove()
                                }
                            }
                            // 删除旧的sid
                            if (dbDeviceEntity.sceneId.contains(sceneEntity!!.sid)) {
                                dbDeviceEntity.sceneId.remove(sceneEntity!!.sid)
                            }

                            saveTYGroupBean.mode = saveDeviceBean.mode
                            saveTYGroupBean.speed = saveDeviceBean.speed
                            saveTYGroupBean.targetTemperature = saveDeviceBean.targetTemperature
                            saveTYGroupBean.currentTemperature = saveDeviceBean.currentTemperature
                            saveTYGroupBean.power = saveDeviceBean.power
                            saveTYGroupBean.panelModeData = saveDeviceBean.panelModeData

                            // Only PPT and VERTICAL_SOCKET members take the power-point settings,
                            // and only FAN members take the fan settings. Mode, speed,
                            // temperature, power, panel and curtain fields are copied to every
                            // member.
                            if (ProductType.PPT == ProductType.getByName(dbDeviceEntity.hardwareName) ||
                                    ProductType.VERTICAL_SOCKET == ProductType.getByName(dbDeviceEntity.hardwareName)
                            ) {
                                saveTYGroupBean.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                                saveTYGroupBean.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                                saveTYGroupBean.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                                saveTYGroupBean.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                            }

                            if (ProductType.FAN == ProductType.getByName(dbDeviceEntity.hardwareName)) {
                                saveTYGroupBean.fanSwitch = saveDeviceBean.fanSwitch
                                saveTYGroupBean.fanLightPower = saveDeviceBean.fanLightPower
                                saveTYGroupBean.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                                saveTYGroupBean.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue
                            }
                            saveTYGroupBean.curtainAction = saveDeviceBean.curtainAction
                            deviceTYAdd.add(saveTYGroupBean)
                            deviceAdd.add(saveTYGroupBean)
                            deviceTYLocalAdd.add(saveTYGroupBean)
                        }

                    } else {
                        //编辑
                        if (deviceBean.sceneMsg == saveDeviceBean.sceneMsg){
                            // Edited group with an unchanged sceneMsg: it counts as matched and
                            // nothing is queued for its members. continue moves on to the next
                            // current member, which is why isMatched is set first.
                            isMatched = true
                            continue
                        }

                        // Edited group with a new sceneMsg: the group's state is refreshed, and
                        // every member is queued again with a full copy of the settings.
                        val dbDeviceEntities = DeviceRepository.getInstance()
                                .getByGidSynchronized(saveDeviceBean.groupEntity.gid)
                        isGroup = true
                        groupAdd = saveDeviceBean.groupEntity

                        var sceneItemState: SceneItemState? = null
                        for (itemState in saveDeviceBean.groupEntity.sceneItemStates) {
                            if (itemState.sid == sceneEntity!!.sid) {
                                sceneItemState = itemState
                            }
                        }

                        if (sceneItemState == null) {
                            sceneItemState = SceneItemState()
                            sceneItemState.sid = sceneEntity!!.sid
                            saveDeviceBean.groupEntity.sceneItemStates.add(sceneItemState)
                        }

                        val sceneData = SceneDataContent(saveDeviceBean.groupEntity.sceneMsg)
                        sceneItemState.eveType = sceneData.eve_type.toByte()
                        sceneItemState.eveD0 = sceneData.lightLevel
                        sceneItemState.eveD1 = sceneData.r_cwlow
                        sceneItemState.eveD2 = sceneData.g_cwhigh
                        sceneItemState.eveD3 = sceneData.b
                        sceneItemState.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                        sceneItemState.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                        sceneItemState.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                        sceneItemState.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                        sceneItemState.curtainAction = saveDeviceBean.curtainAction
                        sceneItemState.mode = saveDeviceBean.mode
                        sceneItemState.speed = saveDeviceBean.speed
                        sceneItemState.targetTemperature =   saveDeviceBean.targetTemperature
                        sceneItemState.currentTemperature = saveDeviceBean.currentTemperature
                        sceneItemState.power = saveDeviceBean.power

                        sceneItemState.fanSwitch = saveDeviceBean.fanSwitch
                        sceneItemState.fanLightPower = saveDeviceBean.fanLightPower
                        sceneItemState.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                        sceneItemState.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue
                        sceneItemState.panelModeData = saveDeviceBean.panelModeData

                        for (dbDeviceEntity in dbDeviceEntities) {

                            val saveTYGroupBean = SceneEditItemUiBean()
                            saveTYGroupBean.isSelected = saveDeviceBean.isSelected
                            saveTYGroupBean.deviceEntity = dbDeviceEntity

                            saveTYGroupBean.sceneMsg = saveDeviceBean.sceneMsg
                            saveTYGroupBean.name = saveDeviceBean.name
                            saveTYGroupBean.iconOnResId = saveDeviceBean.iconOnResId
                            saveTYGroupBean.iconOnSelectResId = saveDeviceBean.iconOnSelectResId
                            saveTYGroupBean.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                            saveTYGroupBean.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                            saveTYGroupBean.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                            saveTYGroupBean.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                            saveTYGroupBean.curtainAction = saveDeviceBean.curtainAction
                            saveTYGroupBean.mode = saveDeviceBean.mode
                            saveTYGroupBean.speed = saveDeviceBean.speed
                            saveTYGroupBean.targetTemperature = saveDeviceBean.targetTemperature

                            saveTYGroupBean.power = saveDeviceBean.power
                            saveTYGroupBean.currentTemperature = saveDeviceBean.currentTemperature
                            saveTYGroupBean.fanSwitch = saveDeviceBean.fanSwitch
                            saveTYGroupBean.fanLightPower = saveDeviceBean.fanLightPower
                            saveTYGroupBean.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                            saveTYGroupBean.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue
                            saveTYGroupBean.panelModeData = saveDeviceBean.panelModeData

                            // 删除旧的state状态
                            val iterator = dbDeviceEntity.sceneItemStates.iterator()
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                if (next.sid == sceneEntity!!.sid) {
                                    iterator.remove()
                                }
                            }
                            // 删除旧的sid
                            if (dbDeviceEntity.sceneId.contains(sceneEntity!!.sid)) {
                                dbDeviceEntity.sceneId.remove(sceneEntity!!.sid)
                            }

                            deviceTYAdd.add(saveTYGroupBean)
                            deviceAdd.add(saveTYGroupBean)
                            deviceTYLocalAdd.add(saveTYGroupBean)
                        }
                    }
                    isMatched = true
                }
            }
            // 原已选中但当前列表中已不存在的项：从场景中移除
            if (deviceBean.isSelected && !isMatched) {

                // A candidate that was selected but no longer appears among the current members is
                // removed: its state and sid for this scene are stripped, and it is queued for a
                // delete command.
                if (deviceBean.deviceEntity != null) {
                    //删除本地数据缓存
                    val iterator = deviceBean.deviceEntity.sceneItemStates.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.sid == sceneEntity!!.sid) {
                            iterator.remove()
                        }
                    }
                    if (deviceBean.deviceEntity.sceneId.contains(sceneEntity!!.sid)) {
                        deviceBean.deviceEntity.sceneId.remove(sceneEntity!!.sid)
                    }

                    deviceDelete.add(deviceBean)
                    deviceTYDelete.add(deviceBean)

                } else if (deviceBean.groupEntity != null) {

                    // A removed group is stripped too, and each of its members is queued for
                    // deletion with the group's settings.
                    groupDelete = deviceBean.groupEntity
                    groupDelete?.let {
                        if (it.sceneId.contains(sceneEntity!!.sid)) {
                            it.sceneId.remove(sceneEntity!!.sid)
                        }
                        val iterator = it.sceneItemStates.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (next.sid == sceneEntity!!.sid) {
                                iterator.remove()
                            }
                        }
                    }

                    //更新组内设备的
                    val dbDeviceEntities = DeviceRepository.getInstance()
                            .getByGidSynchronized(deviceBean.groupEntity.gid)
                    for (dbDeviceEntity in dbDeviceEntities) {

                        val saveTYGroupBean = SceneEditItemUiBean()
                        saveTYGroupBean.isSelected = deviceBean.isSelected
                        saveTYGroupBean.deviceEntity = dbDeviceEntity

                        saveTYGroupBean.sceneMsg = deviceBean.sceneMsg
                        saveTYGroupBean.name = deviceBean.name
                        saveTYGroupBean.iconOnResId = deviceBean.iconOnResId
                        saveTYGroupBean.iconOnSelectResId = deviceBean.iconOnSelectResId
                        saveTYGroupBean.powerpointLeftPowerOnOff = deviceBean.powerpointLeftPowerOnOff
                        saveTYGroupBean.powerpointRightPowerOnOff = deviceBean.powerpointRightPowerOnOff
                        saveTYGroupBean.isLeftPowerSelect = deviceBean.isLeftPowerSelect
                        saveTYGroupBean.isRightPowerSelect = deviceBean.isRightPowerSelect
                        saveTYGroupBean.curtainAction =  deviceBean.curtainAction

                        saveTYGroupBean.fanSwitch = deviceBean.fanSwitch
                        saveTYGroupBean.fanLightPower = deviceBean.fanLightPower
                        saveTYGroupBean.fanSpeedVlaue = deviceBean.fanSpeedVlaue
                        saveTYGroupBean.isFanCheckLocalSpeedValue = deviceBean.isFanCheckLocalSpeedValue

                        saveTYGroupBean.mode = deviceBean.mode
                        saveTYGroupBean.speed = deviceBean.speed
                        saveTYGroupBean.targetTemperature = deviceBean.targetTemperature
                        saveTYGroupBean.currentTemperature = deviceBean.currentTemperature

                        saveTYGroupBean.power = deviceBean.power
                        saveTYGroupBean.panelModeData = deviceBean.panelModeData

                        // 删除旧的state状态
                        val iterator = dbDeviceEntity.sceneItemStates.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (next.sid == sceneEntity!!.sid) {
                                iterator.remove()
                            }
                        }
                        // 删除旧的sid
                        if (dbDeviceEntity.sceneId.contains(sceneEntity!!.sid)) {
                            dbDeviceEntity.sceneId.remove(sceneEntity!!.sid)
                        }

                        deviceDelete.add(saveTYGroupBean)
                        deviceTYDelete.add(saveTYGroupBean)
                    }

                }


            }


        }

        // Set before the chain starts: isPOP allows the final report, and isAddScene lets
        // tyResponse accept the gateway's save reply.
        isPOP = true
        isAddScene = true

        // When no command needs sending, completion runs at once. Otherwise onEvent, createTimeOut
        // and saveDevice2Db carry the chain forward.
        if (!this.addOrDeleteDevice()){
            deviceOperateComplete()
        }
    }

    // Reuses the existing task for an entity when present, carrying over the new "100" value;
    // falls back to the old tasks when nothing was produced.
    fun modifyTask(oldSceneTasks :List<SceneTask>, newSceneTasks: ArrayList<SceneTask>):ArrayList<SceneTask>{
        val modifiedTask = ArrayList<SceneTask>()
        for (newItem in newSceneTasks){
            var isChanged : Boolean = false
            var taskToBeSet : SceneTask? = null
            // Example: old tasks A (entity 1) and B (entity 2) with new tasks A' (entity 1, "100"
            // = x) and C (entity 3) give [A with "100" = x, C]. B is left out because the result
            // follows the new entities.
            for (oldItem in oldSceneTasks){
                if(oldItem.entityId == newItem.entityId){
                    var isChangeValue = newItem.executorProperty["100"]
                    if(isChangeValue != null) {
                        oldItem.executorProperty.put("100", isChangeValue)
                    }
                    taskToBeSet = oldItem
                    isChanged = true
                    break
                }

            }
            if(isChanged){
                modifiedTask.add(taskToBeSet!!)
            }else{
                modifiedTask.add(newItem)
            }

        }
        if(modifiedTask.size == 0 && oldSceneTasks.size > 0){
            for (item in oldSceneTasks){
                modifiedTask.add(item)
            }
        }
            return modifiedTask
    }

    /**
     * Creates or updates the cloud scene. An existing scene is found by oldName. A brand-new scene
     * is refused when another cloud scene already has the name.
     */
    private fun addTYScene(isSaveData: Boolean) {
        val name = sceneEntity.name
        // Looking up by oldName finds the cloud record even after the user renamed the scene on
        // this screen.
        sceneBean = NortazoManager.allScenesByName[oldName]
        if (sceneBean != null){
            // getAllTask fills sceneTaskList from deviceTYAdd before the actions are set.
            getAllTask()
            sceneBean!!.name = name
            // With no group change, the fresh tasks are merged into the existing actions through
            // modifyTask. Any group change replaces the actions outright.
            if(groupDelete == null && groupAdd == null) {
                var modifiedList = modifyTask(sceneBean!!.actions, sceneTaskList)
                sceneBean!!.actions = modifiedList
            }else{
                sceneBean!!.actions = sceneTaskList
            }
            sceneBean!!.coverIcon = sceneEntity.icon
            NortazoManager.getInstance(context).modifyScene(sceneBean, object : ITuyaResultCallback<SceneBean> {
                override fun onError(errorCode: String, error: String) {
                    hideProgressDialog()
                    ToastUtils.showToast(error)
                }

                // On success the cloud id is kept, saveDeviceTYDb writes the device and scene
                // records, and both caches are refreshed. A missing id counts as failure.
                override fun onSuccess(sceneBean: SceneBean) {
                    if(sceneBean.id != null) {
                        tySceneId = sceneBean.id
                        saveDeviceTYDb(sceneBean.id)

                        NortazoManager.allScenes[sceneBean.id] = sceneBean
                        NortazoManager.allScenesByName[sceneBean.name] = sceneBean
                    }else{
                        hideProgressDialog()
                        ToastUtils.showToast(getString(R.string.update_failed))
                    }
                }
            })
        }else {
            // A new scene is refused when its current name already belongs to a cloud scene.
            if (NortazoManager.allScenesByName != null) {
                if (NortazoManager.allScenesByName!!.get(sceneEntity.name) != null) {
                    hideProgressDialog()
                    ToastUtils.showToast(R.string.toast_add_device_already_add)
                    return
                }
            }
            getAllTask()
            // A new scene is created under NortazoManager.homeID with the built tasks. The result
            // goes to AddTySceneCallback, which receives isSaveData and this fragment.
            NortazoManager.getInstance(context).createScene(
                NortazoManager.homeID,
                name,
                "",
                ArrayList(),
                sceneTaskList,
                1,
                AddTySceneCallback(isSaveData, this)
            )
        }
    }

    /**
     * Takes the queued scene items one at a time, builds each device's scene
     * parameters by product type and adds the resulting task to the scene task list.
     */
    fun getGroupAllTask() {

        // Returns once deviceTYAdd is empty. Each call handles one item and recurses, so the stack
        // depth grows with the length of the queue.
        if(deviceTYAdd==null||deviceTYAdd.size<=0)
            return

        device2apply=deviceTYAdd.removeAt(0)

        device2apply?.also {

            val dps = LinkedHashMap<String,Any>()
            val sidL = (sceneEntity.sid and 0xff).toByte()
            val sidH = (sceneEntity.sid shr 8 and 0xff).toByte()
            val gid: Int
            val groupFlag: Int
            // The header carries the group flag and gid only while isGroup is set; otherwise both
            // are 0.
            if (isGroup) {
                gid = groupAdd!!.gid
                groupFlag = 1
            } else {
                gid = 0
                groupFlag = 0
            }

            // Example: sid 0x0102, gid 5 and iconIndex 0 give the header bytes 01 01 02 01 05 00
            // 01.
            val gid_L = (gid and 0xff).toByte()
            val gid_H = (gid shr 8 and 0xff).toByte()
            // Scene header: 1, group flag, scene id and group id (low byte first), icon index + 1
            val sceneChannel = byteArrayOf(
                1, groupFlag.toByte(),
                sidL, sidH,
                gid_L, gid_H,
                (iconIndex + 1).toByte()
            )
            val scene_hex = BinaryUtils.bytesToHexString(sceneChannel)

            // Members of groupAdd are gathered to choose the power-point encoding: offline by
            // groupIds, online also through LUtils.isContainCloudGroup.
            var devicees = ArrayList<DeviceEntity>()
            // Whenever the device list is non-empty, groupAdd is dereferenced with !! here,
            // so it must be set even when isGroup is false.
            if (databaseDeviceEntitys!!.size > 0) {
                for (deviceee in databaseDeviceEntitys!!) {
                    if (GlobalBean.offLineMode) {
                        if (deviceee.groupIds.contains(groupAdd!!.gid)) {
                            devicees.add(deviceee)
                        }
                    } else {
                        val isCloudDevice = LUtils.isContainCloudGroup(deviceee, groupAdd)
                        if (deviceee.groupIds.contains(groupAdd!!.gid) || isCloudDevice) {
                            devicees.add(deviceee)
                        }
                    }
                }
            }

            // popType comes from the group's members, not from the single queued device, and picks
            // the PPT dp format below.
            var popType = GroupUtil.judgePopTypeByDevice(devicees)

           // Every branch sets "100" to the header and "101" to the product key for the hardware
           // name, and then adds its own dps.
           if (ProductType.PPT == ProductType.getByName(it.deviceEntity.hardwareName)) {

                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)
                val left: Int
                val right: Int
                // Dp "107" holds two bytes, right then left. A selected side carries 1 or 0 from
                // its on/off flag, the unselected side of a one-sided choice carries 2, and with
                // no side selected both are 0. Example: only the left side selected and on gives
                // right 2 and left 1, bytes 02 01.
                if (popType == PopType.PPT) {
                    right = if (it.isRightPowerSelect && it.isLeftPowerSelect) {
                        if (it.powerpointRightPowerOnOff) 1 else 0
                    } else if (it.isRightPowerSelect) {
                        if (it.powerpointRightPowerOnOff) 1 else 0
                    } else if (it.isLeftPowerSelect) {
                        2
                    } else {
                        0
                    }

                    left = if (it.isRightPowerSelect && it.isLeftPowerSelect) {
                        if (it.powerpointLeftPowerOnOff) 1 else 0
                    } else if (it.isRightPowerSelect) {
                        2
                    } else if (it.isLeftPowerSelect) {
                        if (it.powerpointLeftPowerOnOff) 1 else 0
                    } else {
                        0
                    }
                    val powerStateByte = byteArrayOf(
                        right.toByte(),
                        left.toByte()
                    )
                    val hexS = BinaryUtils.bytesToHexString(powerStateByte)
                    dps.put("107", hexS)
                } else {
                    // Other pop types use the bean's power: 1 gives 01 01 and anything else gives
                    // 00 00.
                    val powerStateByte = if (it.power == 1) byteArrayOf(1, 1) else byteArrayOf(0, 0)
                    val powerStateHex = BinaryUtils.bytesToHexString(powerStateByte)
                    dps.put("107", powerStateHex)
                }

              var task = getTaskByDeviceID(it.deviceEntity, dps)
                if(task!=null)
                    sceneTaskList.add(task)

            }

            else if (ProductType.CURTAIN == ProductType.getByName(it.deviceEntity.hardwareName)) {
                // Curtain dp "105" is "02" when power is 1 and "01" otherwise.
                val isOpen = if (it.power == 1) 1 else 0
                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)

                if (isOpen != 0) {
                    dps.put("105", "02")
                } else {
                    dps.put("105", "01")
                }
               Log.e("sceneEditTask", "name:${it.deviceEntity.name}dp:${dps.toString()}")
              val task = getTaskByDeviceID(it.deviceEntity, dps)
                if(task!=null)
                    sceneTaskList.add(task)
            }

            else if (ProductType.FAN == ProductType.getByName(it.deviceEntity.hardwareName)) {

                var deviceMsgBluetooth = it.sceneMsg
                var data = SceneDataContent(deviceMsgBluetooth)
                var lampSwitch = 0

                if (!it.deviceEntity.isLampIsEnabled) {
                    if (it.power == 1) {
                        if (it.deviceEntity.fanLastSwitch != 1 && it.deviceEntity.fanLastSwitch != 2) {
                            lampSwitch = it.deviceEntity.fanLastSwitch
                        }
                    }
                } else {
                    if (it.power == 1) {
                        if (it.deviceEntity.fanLastSwitch != 1 && it.deviceEntity.fanLastSwitch != 2) {
                            lampSwitch = it.deviceEntity.fanLastSwitch
                        }
                    }
                }

                // Fan dp "104" is three bytes: switch, speed minus 1, light. Example: switched on,
                // speed 3, light off gives 01 02 00.
                val bytearray = byteArrayOf(
                    (if (it.fanSwitch) 1 else 0).toByte(),
                    (it.fanSpeedVlaue - 1).toByte(),
                    (if (it.fanLightPower) 1 else 0).toByte()
                )
                val fadeHex = BinaryUtils.bytesToHexString(bytearray)
                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)
                dps.put("104", fadeHex)

                Log.e("sceneEditTask", "name:${it.deviceEntity.name}dp:${dps.toString()}")
               var task= getTaskByDeviceID(it.deviceEntity, dps)
                if(task!=null)
                    sceneTaskList.add(task)
            }

            else if (ProductType.TEMPERATURE == ProductType.getByName(it.deviceEntity.hardwareName)) {
                val switch = it.power
                val mode = it.mode
                // Modes 1 and 2 swap, and the first byte is power + 2 × mode. Example: power 1
                // with mode 1 gives 1 + 2 × 2 = 5.
                val modeStatus = when (mode) {
                    1 -> {
                        2
                    }
                    2 -> {
                        1
                    }
                    else -> mode
                }
                val power = (switch + modeStatus * 2).toByte()
                // Target temperature goes high byte first and is read, together with speed, from
                // the device record rather than from the bean. Example: 260 gives 01 04.
                val level = (it.deviceEntity.targetTemperature shr 8).toByte()
                val level_ = (it.deviceEntity.targetTemperature and 0xff).toByte()
                val wind =
                    byteArrayOf(
                        power,
                        level,
                        level_,
                        (it.deviceEntity.speed).toByte()
                    )
                val windHex = BinaryUtils.bytesToHexString(wind)
                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)

                dps.put("104", windHex)

              var task= getTaskByDeviceID(it.deviceEntity, dps)

                Log.e("sceneEditTask", "name:${it.deviceEntity.name}dp:${dps.toString()}")
                if(task!=null)
                    sceneTaskList.add(task)
            }

            else if (ProductType.TDS_1 == ProductType.getByName(it.deviceEntity.hardwareName)
                || ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                || ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)
                || ProductType.TSS_1 == ProductType.getByName(it.deviceEntity.hardwareName)
                || ProductType.TSS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                 || ProductType.TSS_3 == ProductType.getByName(it.deviceEntity.hardwareName)
            ) {

                dps.put("100", scene_hex)
                val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                dps.put("101", productKey)

                val data = it.panelModeData

                var cmdByte = ByteArray(0)

                // For panel devices, each enabled channel adds a pair (1 if its power state is 1,
                // else 0; then the raw power state), and each disabled channel adds FF 00. The
                // final pair is always FF 00. Example: first and third channels enabled with
                // states 1 and 0 give 01 01 FF 00 00 00 FF 00.
                val state1 = if (data.powerStateFirst == 1) 1 else 0
                val state2 = if (data.powerStateSecond == 1) 1 else 0
                val state3 = if (data.powerStateThird == 1) 1 else 0


                val data1 = data.powerStateFirst
                val data2 = data.powerStateSecond
                val data3 = data.powerStateThird


                // Only the four combinations with two or three channels enabled are encoded. With
                // one channel or none enabled, cmdByte stays empty.
                if (data.firstChannelEnabel && data.secondChannelEnabel && data.thirdChannelEnabel) {
                    val cmdByte1 = byteArrayOf(
                        (state1).toByte(),
                        data1.toByte(),
                        (state2).toByte(),
                        data2.toByte(),
                        (state3).toByte(),
                        data3.toByte(),
                        0xFF.toByte(),
                        0x00.toByte()
                    )

                    cmdByte = cmdByte1

                } else if (data.firstChannelEnabel && data.secondChannelEnabel && !data.thirdChannelEnabel) {

                    val cmdByte1 = byteArrayOf(
                        (state1).toByte(),
                        data1.toByte(),
                        (state2).toByte(),
                        data2.toByte(),
                        0xFF.toByte(),
                        0x00.toByte(),
                        0xFF.toByte(),
                        0x00.toByte()
                    )

                    cmdByte = cmdByte1

                } else if (data.firstChannelEnabel && !data.secondChannelEnabel && data.thirdChannelEnabel) {
                    val cmdByte1 = byteArrayOf(
                        (state1).toByte(),
                        data1.toByte(),
                        0xFF.toByte(),
                        0x00.toByte(),
                        (state3).toByte(),
                        data3.toByte(),
                        0xFF.toByte(),
                        0x00.toByte()
                    )

                    cmdByte = cmdByte1

                } else if (!data.firstChannelEnabel && data.secondChannelEnabel && data.thirdChannelEnabel) {
                    val cmdByte1 = byteArrayOf(
                        0xFF.toByte(),
                        0x00.toByte(),
                        (state2).toByte(),
                        data2.toByte(),
                        (state3).toByte(),
                        data3.toByte(),
                        0xFF.toByte(),
                        0x00.toByte()
                    )

                    cmdByte = cmdByte1
                }

                // With no combination matched, "107" is the hex text of an empty array.
                val powerStateHex = BinaryUtils.bytesToHexString(cmdByte)


                dps.put("107", powerStateHex)

              var task = getTaskByDeviceID(it.deviceEntity, dps)
                if(task!=null)
                    sceneTaskList.add(task)

            }

            else {

                // All other products are grouped by the event type in sceneMsg. Every branch sets
                // "1" to whether power is 1, and adds the header and the product key.
                val data = SceneDataContent(it.sceneMsg)

                // Colour types send "106" as the hex of r, g and b, unless that text is "000000".
                if (data.eve_type 	==	 13 || data.eve_type == 	14 ||
                    data.eve_type == 	16	|| data.eve_type	==	17) {

                    dps.put("1", it.power==1)

                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)


                    val color = BinaryUtils.bytesToHexString(byteArrayOf(data.r_cwlow,data.g_cwhigh,data.b))
                    if (color.trim() != "000000" ) {
                        dps.put("106", color)
                    }

                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null)
                        sceneTaskList.add(task)
                }

                else if(data.eve_type 	==	 15 || data.eve_type ==  25 || data.eve_type == 18) {

                    // Level types send "104" as the one-byte level, and only when the level is
                    // above 0.
                    val lightChn = BinaryUtils.bytesToHexString(byteArrayOf(data.lightLevel))

                    dps.put("1", it.power==1)

                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)

                    if(data.lightLevel>0){
                        dps.put("104", lightChn)
                    }


                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null)
                        sceneTaskList.add(task)
                }

                else if (data.eve_type == 	23 || data.eve_type == 28) {
                    // These types carry only the power flag.
                    dps.put("1", it.power==1)

                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)

                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null) {
                        sceneTaskList.add(task)
                    }
                }

                else if(data.eve_type == 	20) {

                    // Combines the colour rule and the level rule of the branches above.
                    val color = BinaryUtils.bytesToHexString(byteArrayOf(data.r_cwlow,data.g_cwhigh,data.b))

                    dps.put("1", it.power==1)

                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)

                    if(color.trim()!="000000"){
                        dps.put("106", color)
                    }

                    val lightChn = BinaryUtils.bytesToHexString(byteArrayOf(data.lightLevel))
                    if(data.lightLevel>0){
                        dps.put("104", lightChn)
                    }

                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null)
                        sceneTaskList.add(task)

                }

                else{
                    // Any other type carries only the power flag.
                    dps.put("1", it.power==1)
                    dps.put("100", scene_hex)
                    val productKey = ProductKey.getInstance().getProductKey(it.deviceEntity.hardwareName)
                    dps.put("101", productKey)
                    val task= getTaskByDeviceID(it.deviceEntity, dps)
                    if(task!=null)
                        sceneTaskList.add(task)
                }

              Log.e("sceneEditTask", "name:${it.deviceEntity.name}dp:$dps")

            }
        }

        // Recurses for the next queued item. When getTaskByDeviceID returns null, that device is
        // simply left out of the task list.
        getGroupAllTask()
    }

    private val sceneID: Long by lazy {
        arguments?.getLong(ARGS_SCENE_ID) ?: 0L
    }

    private var Device2TuyaID: String? = null;

    private var Device2Model: String? = null;

    private var oldSceneName: String? = null;

    private var mAdapter: DeviceSelectAdapter? = null

    private var dataItems = ArrayList<SceneEditItemUiBean>()

    private var dataItemsUi = ArrayList<SceneEditItemUiBean>()

    private var destinationDelete: HashMap<Long, Boolean> = HashMap<Long, Boolean>()

    /**
     * Builds cloud tasks for the queued items. New groups go through getGroupAllTask. Otherwise
     * the head of deviceTYAdd supplies its task map, and "100" in that map is set to a plain
     * header.
     */
    fun getAllTask() {
        if (groupTYAdd != null && groupTYAdd!!.size > 0) {
            getGroupAllTask()

        } else if (deviceTYAdd != null && deviceTYAdd!!.size > 0) {

            device2apply = deviceTYAdd!!.removeAt(0)
            device2apply?.let {
                var taskMap = it.taskMap
                // With no group change, no task map and an existing cloud scene, the
                // executorProperty of the action whose entityName equals the bean name is reused.
                if (groupDelete == null && groupAdd == null && taskMap == null
                    && sceneBean != null && sceneBean!!.actions != null && sceneBean!!.actions.size > 0
                ) {
                    for (action in sceneBean!!.actions) {
                        if (action.entityName != null && action.entityName!!.equals(it.name)) {
                            taskMap = action.executorProperty as HashMap<String, Any>
                            break
                        }

                    }
                }

                // Example: sid 0x0102 with icon index 3 gives 01 00 02 01 00 00 04. The group flag
                // and gid are always 0 on this path.
                val IDlow = (sceneEntity!!.sid and 0xFF).toByte()
                val IDHigh = (sceneEntity!!.sid shr 8 and 0xFF).toByte()
                iconIndex = SceneTypeProvider().providerIconIndexByIconStr(sceneEntity!!.icon)

                var value = byteArrayOf(
                    1, 0, IDlow,
                    IDHigh, 0, 0x00, (iconIndex + 1).toByte()
                )
                val dp = BinaryUtils.bytesToHexString(value)
                if (taskMap != null) {
                    Log.e(
                        "sceneEditTask",
                        "name:" + it.deviceEntity.name + "dp:" + taskMap
                    )
                } else {
                    taskMap = HashMap()
                }
                // "100" is set whether the map came from the bean, from the cloud action or was
                // created fresh.
                taskMap.put("100", dp)

                // A null task leaves the device out of the scene.
                val task = getTaskByDeviceID(it.deviceEntity, taskMap)
                task?.let {
                    sceneTaskList.add(task)
                }
            }

            // While isGroup is false, the method recurses until deviceTYAdd is empty. With isGroup
            // set, only one item is handled per call.
            if (!isGroup) {
                getAllTask()
            }

        }

    }

    /**
     * Saves the queued records one at a time, each save's subscriber calling this method again.
     * First come the devices of deviceAdd, then those of deviceDelete, then the scene itself,
     * after which the failure report runs on the main thread.
     */
    fun saveDeviceTYDb(tySceneId:String) {
        if (deviceAdd != null && deviceAdd!!.size > 0) {
            device2apply = deviceAdd!!.removeAt(0)

            device2apply?.let {
                var sceneItemStateTmp: SceneItemState? = null
                for (sceneItemState in it.deviceEntity.getSceneItemStates()) {
                    if (sceneItemState.sid == sceneEntity!!.sid) {
                        sceneItemStateTmp = sceneItemState
                    }
                }
                // A device that reaches this point without a state for this sid gets an empty one,
                // so its record still lists the scene.
                if (sceneItemStateTmp == null) {
                    Log.e("saveDeviceTYDb", "sceneItemStateTmp 空的")
                    sceneItemStateTmp = SceneItemState()
                    sceneItemStateTmp.sid = sceneEntity!!.sid
                    it.deviceEntity.getSceneItemStates().add(sceneItemStateTmp)
                }
                // groupAdd and groupDelete are written again after every device save.
                val disposable = DeviceRepository.getInstance()
                    .createOrUpdate(it.deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .doOnNext {

                        if (groupAdd != null) {
                            GroupRepository.getInstance().updateSynchronized(groupAdd)
                        }

                        if (groupDelete != null) {
                            GroupRepository.getInstance().updateSynchronized(groupDelete)
                        }
                    }

                    .subscribe {

                        // There is no observeOn, so the next step runs on the io thread.
                        saveDeviceTYDb(tySceneId)
                    }
                addDispose(disposable)
            }

        } else if (deviceDelete != null && deviceDelete.size > 0) {
            // Removed devices are saved as they are; their sid and state were already stripped
            // earlier.
            device2apply = deviceDelete.removeAt(0)

            device2apply?.let {
                val disposable = DeviceRepository.getInstance()
                    .createOrUpdate(it.deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .doOnNext {

                    }

                    .subscribe {

                        saveDeviceTYDb(tySceneId)
                    }
                addDispose(disposable)
            }
        } else if (sceneEntity != null && sceneEntity!!.sid > 0) {
            // The scene record is saved only for a positive sid; the failure report then runs on
            // the main thread.
            val disposable = SceneRepository.getInstance()
                .createOrUpdate(sceneEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext {

                    if (groupAdd != null) {
                        GroupRepository.getInstance().updateSynchronized(groupAdd)
                    }

                    if (groupDelete != null) {
                        GroupRepository.getInstance().updateSynchronized(groupDelete)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    deleteORAddFailedDevice()
                }
            addDispose(disposable)
        } else {
            // With no positive sid, the cloud scene just created is deleted and the save is
            // reported as failed.
            deleteTuyaByID(tySceneId)
            ToastUtils.showToast("save failed")
        }
    }

    /**
     * Deletes the cloud scene by id and ignores the outcome. deleteLocation starts at once instead
     * of waiting for that call.
     */
    fun deleteTuyaByID(sceneID: String) {
        NortazoManager.getInstance(context)
            .deleteScene(sceneID, object : IResultCallback {
                override fun onSuccess() {


                }

                override fun onError(code: String?, error: String?) {

                }
            })

        deleteLocation()
    }

    /**
     * Turns a device record into a cloud task. LUtils.getNodeIdWithDeviceId maps the did to a node
     * id, the node id maps to a cloud device, and that device's devId goes to createDeviceTask
     * with the dp map.
     */
    fun getTaskByDeviceID(deviceEntity: DeviceEntity?, maps: HashMap<String, Any>): SceneTask? {

        // A device the cloud map does not know yields null, and callers leave it out.
        if (NortazoManager.allDeviceByNodeID != null
            && deviceEntity != null
            && NortazoManager
                .allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did)) != null
        ) {
            val deviceBean =
                NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did))
            val executorProperty = maps

            Log.e(
                "场景动作",
                "DeviceName:" + deviceEntity.hardwareName + ",map:" + executorProperty
            )
            return NortazoManager.getInstance(context).createDeviceTask(
                deviceBean!!.devId, executorProperty
            )
        }
        return null
    }

    /**
     * Finds the cloud group whose name, trimmed of spaces and control characters, equals the
     * record's trimmed name. When several groups match, the last one wins. Returns null for a
     * record without a name, an empty cloud group list or no match.
     */
    fun getTaskByGroupID(groupEntity: GroupEntity?, maps: HashMap<String, Any>): SceneTask? {

        if (groupEntity == null || groupEntity.name == null) {
            return null
        }
        if (NortazoManager.homeBean.getGroupList() == null
            || NortazoManager.homeBean.getGroupList().size <= 0
        ) {
            return null
        }

        var matchedGroup: GroupBean? = null
        for (groupBean in NortazoManager.homeBean.getGroupList()) {

            if (groupBean == null || groupBean.getName() == null) {
                continue
            }
            if (groupBean.name
                    .trim { it <= ' ' } == groupEntity.name.trim { it <= ' ' }
            ) {
                matchedGroup = groupBean
            }
        }

        return if (matchedGroup == null) {
            null
        } else NortazoManager.getInstance(context).createGroupTask(
            matchedGroup.id, maps
        )
    }

    /**
     * 先处理删除的设备，再处理添加的设备，每次只向一个设备下发场景指令
     */
    fun addOrDeleteDevice(): Boolean {
        // Sends one command from the queues, deletes before adds, and returns true while that
        // command is in flight; the reply handler or the timer then moves to the next one. false
        // means both queues are empty or the head entry is null, and the caller runs the
        // completion step.
        if (deviceDelete.isNotEmpty()) {
            device2apply = deviceDelete.removeAt(0)

            if (device2apply == null) {
                return false
            }

            // The sid is read from sceneEntity on every call, so all commands of one run carry the
            // same scene id.
            val sid = sceneEntity.sid

            val msbId: Int
            // The scene id is sent low byte first. Example: sid 300 (0x012C) gives lsb 0x2C and
            // msb 0x01.
            val lsbId: Int = sid.and(0x00ff)
            msbId = sid.shr(8).and(0x00ff)
            if (ProductType.PPT == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                // 等于2 表示需要发送后续组包
                mulPositionCache.isStart = true
                // Deleting from a PPT device takes two replies; onEvent sends the second part once
                // the first is acknowledged.
                mulPositionCache.currentPosition = 1
                mulPositionCache.totalPosition = 2
                mulPositionCache.cmdType = 0x5D
                // 删除场景
                globalRequest = byteArrayOf(
                    0x5D.toByte(),
                    0x03.toByte(),
                    0x03.toByte(),
                    lsbId.toByte(),
                    msbId.toByte()
                )
                DataModel.sendData(
                    device2apply!!.deviceEntity.hardwareId,
                    globalRequest!!,
                    false
                )
            } else {
                // TDS_2, TDS_3, TSS_2 and TSS_3 use a 5-byte delete form with 0x07 where PPT has
                // 0x03.
                if (ProductType.TDS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                    || ProductType.TDS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                    || ProductType.TSS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                    || ProductType.TSS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                ) {
                    // 删除场景
                    globalRequest = byteArrayOf(
                        0x5D.toByte(),
                        0x03.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                } else {
                    // All other products use the 4-byte delete form.
                    globalRequest = byteArrayOf(
                        0x98.toByte(),
                        0x02.toByte(),
                        lsbId.toByte(),
                        msbId.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                }
            }
            // Every send adds a flag entry, restarts retries from 0 and arms the 3-second retry
            // timer.
            addCmdFlagBean()
            retryCount = 0
            createTimeOut()
            return true
        }
        if (deviceAdd.isNotEmpty()) {
            device2apply = deviceAdd.removeAt(0)

            if (device2apply == null) {
                return false
            }

            if ((device2apply!!.taskMap == null || (device2apply!!.taskMap?.size ?: 0) <= 0) && !isGroup && !GlobalBean.offLineMode) {
                // 没有任务的单设备在线场景，不下发指令
            } else {
                // 获取 lsb，msb
                val sid = sceneEntity.sid

                val lsbId: Int = sid.and(0x00ff)
                val msbId: Int = sid.shr(8).and(0x00ff)

                // Every add request carries the scene id as lsb then msb, followed by settings
                // that depend on the product type.
                if (ProductType.PPT == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    // 等于2 表示需要发送后续组包
                    mulPositionCache.isStart = true
                    mulPositionCache.currentPosition = 1
                    mulPositionCache.totalPosition = 2
                    mulPositionCache.cmdType = 0x59

                    // 添加场景
                    if (device2apply!!.isRightPowerSelect) {
                        // PPT add: when the right side is selected, the first part sets channel 1
                        // from the right on/off flag (0x10 or 0x11). onEvent sends channel 2 as
                        // the second part.
                        globalRequest = byteArrayOf(
                            0x59.toByte(),
                            0x08.toByte(),
                            0x01.toByte(),
                            lsbId.toByte(),
                            msbId.toByte(),
                            ((if (device2apply!!.powerpointRightPowerOnOff) 0x10 else 0x11).toByte()),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                    } else {
                        // Without the right side selected, the first part is the delete form for
                        // channel 1.
                        globalRequest = byteArrayOf(
                            0x5D.toByte(),
                            0x03.toByte(),
                            0x01.toByte(),
                            lsbId.toByte(),
                            msbId.toByte()
                        )
                    }
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                } else if (ProductType.CURTAIN == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    var selectState: Byte = 0x00.toByte()
                    var selectProgress: Byte = 0x00.toByte()
                    // 窗帘添加场景
                    when (device2apply!!.curtainAction) {
                        // The curtain state byte is 0x10 or 0x11 for the two end actions, and 0x12
                        // plus a position byte for the partial ones. Positions are 255 × m / 100
                        // rounded: P25 sets m to 75, giving 191 (0xBF); P50 gives 128 (0x80); P75
                        // gives 64 (0x40). An unknown action sends 0 and 0.
                        SceneEditItemUiBean.CURTAIN_OPEN -> {
                            selectState = 0x10.toByte()
                        }
                        SceneEditItemUiBean.CURTAIN_CLOSE -> {
                            selectState = 0x11.toByte()
                        }
                        SceneEditItemUiBean.CURTAIN_P25 -> {
                            val m = 75
                            selectProgress = Math.round(255 * m / 100.0).toInt().toByte()
                            selectState = 0x12.toByte()
                        }
                        SceneEditItemUiBean.CURTAIN_P50 -> {
                            val m = 50
                            selectProgress = Math.round(255 * m / 100.0).toInt().toByte()
                            selectState = 0x12.toByte()
                        }
                        SceneEditItemUiBean.CURTAIN_P75 -> {
                            val m = 25
                            selectProgress = Math.round(255 * m / 100.0).toInt().toByte()
                            selectState = 0x12.toByte()
                        }
                        else -> {

                        }
                    }

                    // Curtain, fan, temperature and the default products all use a 9-byte 0x93
                    // request; the fifth byte selects the layout of the last four.
                    globalRequest = byteArrayOf(
                        0x93.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte(),
                        selectState,
                        selectProgress,
                        0x00.toByte(),
                        0x00.toByte(),
                        0x00.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )

                } else if (ProductType.FAN == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    val sceneDataContent = SceneDataContent(device2apply!!.sceneMsg)
                    if (!device2apply!!.deviceEntity.isLampIsEnabled) {
                        sceneDataContent.eve_type
                    } else {
                        if (device2apply!!.fanSwitch && device2apply!!.fanSpeedVlaue != 1 && device2apply!!.fanSpeedVlaue != 2) {
                            device2apply!!.fanSpeedVlaue
                        }
                        device2apply!!.fanLightPower
                    }

                    // 风速 1-4 传输的是 0-3
                    val fanLightPower: Byte =
                        if (device2apply!!.fanLightPower) 1.toByte() else 0.toByte()
                    val switchPower: Byte =
                        if (device2apply!!.fanSwitch) 1.toByte() else 0.toByte()
                    // Example: speed 4 is sent as 3. A speed of 0 would wrap to 0xFF after toByte.
                    val fanSpeed: Byte = (device2apply!!.fanSpeedVlaue - 1).toByte()

                    // Fan layout: 0x20, then switch, speed and light, then a 0 pad.
                    globalRequest = byteArrayOf(
                        0x93.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte(),
                        0x20.toByte(),
                        switchPower,
                        fanSpeed,
                        fanLightPower,
                        0x00.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                } else if (ProductType.TEMPERATURE == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) { // 空调
                    val powerOpen = device2apply!!.power
                    // 模式 1 与 2 互换，其余保持不变
                    val mode = if (device2apply!!.mode == 0x01) 0x02 else if (device2apply!!.mode == 0x02) 0x01 else device2apply!!.mode
                    // Example: power 1 and mode 2 give mode 1, so the status is 1 + 2 = 3. Target
                    // temperature follows high byte first; 260 becomes 01 04.
                    val hvacStatus = (powerOpen + (mode * 2)).toByte()
                    // 开关操作 空调的power和mode
                    globalRequest = byteArrayOf(
                        0x93.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte(),
                        0x21.toByte(),
                        hvacStatus,
                        (device2apply!!.targetTemperature shr 8).toByte(),
                        (device2apply!!.targetTemperature and 0xFF).toByte(),
                        device2apply!!.speed.toByte()
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                } else if (ProductType.TDS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                    || ProductType.TDS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName) || ProductType.TSS_2 == ProductType.getByName(
                        device2apply!!.deviceEntity.hardwareName
                    )
                    || ProductType.TSS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                ) {
                    // 面板开关的场景
                    mulPositionCache.isStart = true
                    // Panel add: totalPosition counts the enabled channels, one reply per channel.
                    mulPositionCache.currentPosition = 1
                    mulPositionCache.totalPosition = 1
                    mulPositionCache.cmdType = 0x59

                    val panelModeData: PanelModeData = device2apply!!.panelModeData
                    // Example: a TDS_3 with channels 1 and 3 enabled gets totalPosition 2, and
                    // this first request carries only channel 1.
                    if (ProductType.TDS_3 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName) || ProductType.TSS_3 == ProductType.getByName(
                            device2apply!!.deviceEntity.hardwareName
                        )
                    ) {
                        if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                            mulPositionCache.totalPosition = 3
                        } else if (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                            mulPositionCache.totalPosition = 2
                        } else if (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) {
                            mulPositionCache.totalPosition = 2
                        } else if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) {
                            mulPositionCache.totalPosition = 2
                        }
                        // 只设定其中一项
                        var currChannel: Byte = 0x00
                        var selectIsOpen: Byte = 0x00
                        var selectProgressFirst: Byte = 0x00

                        // 都选中了以第一个为基准
                        when {
                            // The first enabled channel goes out first, with channel bit 1, 2 or
                            // 4, the byte 0x12 when its power state is 1 or 0x11 otherwise, and
                            // its level. With no channel enabled, channel 1 is sent as 0x11 with
                            // level 0.
                            panelModeData.firstChannelEnabel -> {
                                currChannel = 0x01
                                when (panelModeData.powerStateFirst) {
                                    1 -> {
                                        selectIsOpen = 0x12
                                    }
                                    else -> {
                                        selectIsOpen = 0x11
                                    }
                                }
                                selectProgressFirst = (panelModeData.levelFirst).toByte()
                            }
                            panelModeData.secondChannelEnabel -> {
                                currChannel = 0x02
                                when (panelModeData.powerStateSecond) {
                                    1 -> {
                                        selectIsOpen = 0x12
                                    }
                                    else -> {
                                        selectIsOpen = 0x11
                                    }
                                }
                                selectProgressFirst = (panelModeData.levelSecond).toByte()
                            }
                            panelModeData.thirdChannelEnabel -> {
                                currChannel = 0x04
                                when (panelModeData.powerStateThird) {
                                    1 -> {
                                        selectIsOpen = 0x12
                                    }
                                    else -> {
                                        selectIsOpen = 0x11
                                    }
                                }
                                selectProgressFirst = (panelModeData.levelThird).toByte()
                            }
                            else -> {
                                currChannel = 0x01
                                selectIsOpen = 0x11
                                selectProgressFirst = 0x00
                            }
                        }
                        // Each later channel is sent by onEvent after the matching reply arrives.
                        globalRequest = byteArrayOf(
                            0x59.toByte(),
                            0x08.toByte(),
                            currChannel.toByte(),
                            lsbId.toByte(),
                            msbId.toByte(),
                            selectIsOpen,
                            selectProgressFirst,
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(
                            device2apply!!.deviceEntity.hardwareId,
                            globalRequest!!,
                            false
                        )
                    } else {
                        // For TDS_2 and TSS_2, only channels 1 and 2 both enabled raise the count
                        // to 2; the request layout matches the branch above.
                        if (panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel) {
                            mulPositionCache.totalPosition = 2
                        }
                        // 只设定其中一项
                        val selectIsOpen: Byte
                        val selectProgressFirst: Byte
                        val currChannel: Byte
                        if (panelModeData.firstChannelEnabel) {
                            currChannel = 0x01
                            selectIsOpen = (when (panelModeData.powerStateFirst) {
                                1 -> {
                                    0x12
                                }
                                else -> {
                                    0x11
                                }
                            }).toByte()
                            selectProgressFirst = (panelModeData.levelFirst).toByte()
                        } else if (panelModeData.secondChannelEnabel) {
                            currChannel = 0x02
                            selectIsOpen = (when (panelModeData.powerStateSecond) {
                                1 -> {
                                    0x12
                                }
                                else -> {
                                    0x11
                                }
                            }).toByte()
                            selectProgressFirst = (panelModeData.levelSecond).toByte()
                        } else if (panelModeData.thirdChannelEnabel) {
                            currChannel = 0x04
                            selectIsOpen = (when (panelModeData.powerStateThird) {
                                1 -> {
                                    0x12
                                }
                                else -> {
                                    0x11
                                }
                            }).toByte()
                            selectProgressFirst = (panelModeData.levelThird).toByte()
                        } else {
                            currChannel = 0x01
                            selectIsOpen = 0x11
                            selectProgressFirst = 0x00
                        }

                        globalRequest = byteArrayOf(
                            0x59.toByte(),
                            0x08.toByte(),
                            currChannel.toByte(),
                            lsbId.toByte(),
                            msbId.toByte(),
                            selectIsOpen,
                            selectProgressFirst,
                            0x00.toByte(),
                            0x00.toByte(),
                            0x00.toByte()
                        )
                        DataModel.sendData(
                            device2apply!!.deviceEntity.hardwareId,
                            globalRequest!!,
                            false
                        )
                    }
                } else {
                    // Other products send the event type from sceneMsg, followed by its level and
                    // three colour bytes.
                    val srcData = SceneDataContent(device2apply!!.sceneMsg)

                    // 干节点开启了多路时，事件类型固定为 0x10
                    if (ProductType.DRY_CONTACT == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                        if (device2apply!!.deviceEntity.dryType != 0) {
                            srcData.eve_type = 0x10
                        }
                    }

                    globalRequest = byteArrayOf(
                        0x93.toByte(),
                        0x07.toByte(),
                        lsbId.toByte(),
                        msbId.toByte(),
                        srcData.eve_type.toByte(),
                        srcData.lightLevel,
                        srcData.r_cwlow,
                        srcData.g_cwhigh,
                        srcData.b
                    )
                    DataModel.sendData(
                        device2apply!!.deviceEntity.hardwareId,
                        globalRequest!!,
                        false
                    )
                }
            }
            addCmdFlagBean()
            retryCount = 0
            createTimeOut()
            return true
        }
        return false
    }

    /**
     * 发送指令ty设备
     */
    fun addCmdTYDevice() {
        // Builds the gateway frame for a local scene by recursion. Each call moves one bean from
        // deviceTYDelete, or else from deviceTYLocalAdd, into cmdByteList as a sub-command and
        // adds its size to totleLength. When both queues are empty, the frame is assembled and
        // sent through saveLocalSceneByGateway.
        if (deviceTYDelete.isNotEmpty()) {
            //先删除  //下一刻删除后增加
            device2apply = deviceTYDelete.removeAt(0)
            if(device2apply != null){
                var cmdH = (device2apply!!.deviceEntity.hardwareId and 0xFF).toByte()
                var cmdM = (device2apply!!.deviceEntity.hardwareId shr 8 and 0xFF).toByte()

                // A delete entry puts hardwareId high byte then low byte after a leading 0.
                // Example: hardwareId 0x1234 gives 00 12 34 00 00.
                var requst = byteArrayOf(0x00, cmdM, cmdH, 0, 0)
                // PPT and FAN devices, and TDS_2 and TSS_2, use a 13-byte delete entry in place of
                // the 5-byte one.
                if (ProductType.PPT == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                        || ProductType.FAN == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    requst = byteArrayOf(0x11, cmdM, cmdH, 0X08, 0X03, 0x02, 0x11, 0x01, 0x00, 0x01, 0x11, 0x01, 0x00)
                } else if (ProductType.TDS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                        || ProductType.TSS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    requst = byteArrayOf(0x11, cmdM, cmdH, 0X08, 0X07, 0x02, 0x11, 0x01, 0x00, 0x01, 0x11, 0x01, 0x00)
                }
                // totleLength grows with each entry so that the final buffer fits them all.
                totleLength += requst.size
                cmdByteList.add(requst)
            }
            // Recurses until deviceTYDelete is empty, then moves on to the add queue.
            addCmdTYDevice()
        } else if (deviceTYLocalAdd.isNotEmpty()) {
            var tasklistnum = 0
            device2apply = deviceTYLocalAdd.removeAt(0)
            if (device2apply?.taskMap != null && device2apply != null && device2apply!!.taskMap != null && device2apply!!.taskMap!!.size > 0) tasklistnum = device2apply!!.taskMap!!.size
            // Add entries are built only for beans with a non-empty taskMap or during a group
            // save; other beans are skipped.
            if (tasklistnum > 0 || isGroup) {
                device2apply?.let {
                    var sceneId = sceneEntity.sid
                    val device_id = sceneEntity.sid
                    var requst: ByteArray
                    if (ProductType.PPT == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        mulPositionCache.isStart = true
                        mulPositionCache.currentPosition = 1
                        mulPositionCache.totalPosition = 2
                        mulPositionCache.cmdType = 89
                        // A PPT entry is a 5-byte head [tag, id high, id low, length, 2] followed
                        // by 3-byte channel entries. The tag and channel 1 come from
                        // powerpointRightPowerOnOff, and channel 2 comes from
                        // powerpointLeftPowerOnOff.
                        val tag = if (it.powerpointRightPowerOnOff) 0x10.toByte() else 0x11.toByte()
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()

                        val relLayData = if (it.powerpointRightPowerOnOff) 0x10.toByte() else 0x11.toByte()
                        val leftData = byteArrayOf(0x01.toByte(), relLayData, 0)

                        val rightData = if (it.powerpointLeftPowerOnOff) 0x10.toByte() else 0x11.toByte()
                        val rightDatas = byteArrayOf(0x02.toByte(), rightData, 0)

                        if (it.isRightPowerSelect && it.isLeftPowerSelect) {
                            // Both sides selected: length 6 with both entries, 11 bytes in all.
                            val requestHead = byteArrayOf(tag, cmdM, cmdH, 6, 2)
                            requst = ByteArray(requestHead.size + leftData.size + rightDatas.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(leftData, 0, requst, requestHead.size, leftData.size)
                            System.arraycopy(rightDatas, 0, requst, requestHead.size + leftData.size, rightDatas.size)
                        } else if (it.isRightPowerSelect) {
                            // Right side only: channel 1 with length 3.
                            val requestHead = byteArrayOf(tag, cmdM, cmdH, 3, 2)
                            requst = ByteArray(requestHead.size + leftData.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(leftData, 0, requst, requestHead.size, leftData.size)
                        } else {
                            // Otherwise channel 2 alone, with length 3.
                            val requestHead = byteArrayOf(tag, cmdM, cmdH, 3, 2)
                            requst = ByteArray(requestHead.size + rightDatas.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(rightDatas, 0, requst, requestHead.size, rightDatas.size)
                        }
                        // The entry size is added to the running total before the entry is stored.
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                            || ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)
                            || ProductType.TSS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                            || ProductType.TSS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        mulPositionCache.isStart = true
                        mulPositionCache.totalPosition = 2
                        mulPositionCache.currentPosition = 1
                        mulPositionCache.cmdType = 89
                        if (ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                ProductType.TSS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) {
                            mulPositionCache.totalPosition = 3
                        }
                        val panelModeData = it.panelModeData
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()

                        // Panel channel entries are 3 bytes [channel bit, 0x10 or 0x11, 0] for the
                        // TSS models and 4 bytes [channel bit, 0x12 or 0x11, 1, level] for TDS_2
                        // and TDS_3. The fourth head byte is the total entry length, for example 8
                        // for two TDS entries and 6 for two TSS entries.
                        val front = if (panelModeData!!.powerStateFirst == 1) 0x12.toByte() else 0x11.toByte()
                        var frontMac = byteArrayOf(0X01, front, 0)

                        val middle = if (panelModeData.powerStateSecond == 1) 0x12.toByte() else 0x11.toByte()
                        var middleMac = byteArrayOf(0X02, middle, 0)

                        val tail = if (panelModeData.powerStateSecond == 1) 0x12.toByte() else 0x11.toByte()
                        var tailMac = byteArrayOf(0X04, tail, 0)

                        if (panelModeData.firstChannelEnabel) {
                            val power = panelModeData.levelFirst.toByte()
                            // Only enabled channels replace their default entry with the
                            // model-specific form.
                            if (ProductType.TDS_2 != ProductType.getByName(it.deviceEntity.hardwareName)
                                    && ProductType.TDS_3 != ProductType.getByName(it.deviceEntity.hardwareName)) {
                                var data = if (panelModeData.powerStateFirst == 1) 0x10.toByte() else 0x11.toByte()
                                frontMac = byteArrayOf(0X01, data, 0)
                            } else {
                                var data = if (panelModeData.powerStateFirst == 1) 0x12.toByte() else 0x11.toByte()
                                frontMac = byteArrayOf(0X01, data, 0X01, power)
                            }
                        }

                        if (panelModeData.secondChannelEnabel) {
                            val power = panelModeData.levelSecond.toByte()
                            if (ProductType.TDS_2 != ProductType.getByName(it.deviceEntity.hardwareName)
                                    && ProductType.TDS_3 != ProductType.getByName(it.deviceEntity.hardwareName)) {
                                var data = if (panelModeData.powerStateSecond == 1) 0x10.toByte() else 0x11.toByte()
                                middleMac = byteArrayOf(0X02, data, 0)
                            } else {
                                var data = if (panelModeData.powerStateSecond == 1) 0x12.toByte() else 0x11.toByte()
                                middleMac = byteArrayOf(0X02, data, 0x01, power)
                            }
                        }

                        if (panelModeData.thirdChannelEnabel) {
                            val power = panelModeData.levelThird.toByte()
                            if (ProductType.TDS_2 != ProductType.getByName(it.deviceEntity.hardwareName)
                                    && ProductType.TDS_3 != ProductType.getByName(it.deviceEntity.hardwareName)) {
                                var data = if (panelModeData.powerStateThird == 1) 0x10.toByte() else 0x11.toByte()
                                tailMac = byteArrayOf(0X04, data, 0)
                            } else {
                                var data = if (panelModeData.powerStateThird == 1) 0x12.toByte() else 0x11.toByte()
                                tailMac = byteArrayOf(0X04, data, 0x01, power)
                            }
                        }

                        // Example: a TSS_3 with all three channels gives the head [0x10, id high,
                        // id low, 9, 2] and 14 bytes in all; a TDS_3 gives length 12 and 17 bytes.
                        if (panelModeData.firstChannelEnabel == true && panelModeData.secondChannelEnabel == true
                                && panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            if (ProductType.TSS_3 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) {
                                var data = if (ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 12.toByte() else 9.toByte()
                                var requestHead = byteArrayOf(0X10, cmdM, cmdH, data, 2)
                                requst = ByteArray(requestHead.size + frontMac.size + middleMac.size + tailMac.size)
                                System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                                System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                                System.arraycopy(middleMac, 0, requst, requestHead.size + frontMac.size, middleMac.size)
                                System.arraycopy(tailMac, 0, requst, requestHead.size + frontMac.size + middleMac.size, tailMac.size)
                            } else {
                                val byte2 = if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                                        || ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 8.toByte() else 6.toByte()
                                var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                                requst = ByteArray(requestHead.size + frontMac.size + middleMac.size)
                                System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                                System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                                System.arraycopy(middleMac, 0, requst, requestHead.size + frontMac.size, middleMac.size)
                            }
                        } else if (panelModeData.firstChannelEnabel == true && panelModeData.secondChannelEnabel == true
                                && !panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 8.toByte() else 6.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + frontMac.size + middleMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                            System.arraycopy(middleMac, 0, requst, requestHead.size + frontMac.size, middleMac.size)
                        } else if (panelModeData.firstChannelEnabel == true && panelModeData.secondChannelEnabel == false
                                && panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 8.toByte() else 6.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + frontMac.size + tailMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                            System.arraycopy(tailMac, 0, requst, requestHead.size + frontMac.size, tailMac.size)
                        } else if (panelModeData.firstChannelEnabel == false && panelModeData.secondChannelEnabel == true
                                && panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 8.toByte() else 6.toByte()

                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + middleMac.size + tailMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(middleMac, 0, requst, requestHead.size, middleMac.size)
                            System.arraycopy(tailMac, 0, requst, requestHead.size + middleMac.size, tailMac.size)
                        } else if (panelModeData.firstChannelEnabel == true && panelModeData.secondChannelEnabel == false
                                && !panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_1 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 4.toByte() else 3.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + frontMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                        } else if (panelModeData.firstChannelEnabel == false && panelModeData.secondChannelEnabel == true
                                && !panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_1 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 4.toByte() else 3.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + middleMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(middleMac, 0, requst, requestHead.size, middleMac.size)
                        } else if (panelModeData.firstChannelEnabel == false && panelModeData.secondChannelEnabel == false
                                && panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_1 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 4.toByte() else 3.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + tailMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(tailMac, 0, requst, requestHead.size, tailMac.size)
                        } else {
                            val byte1 = 0x10.toByte()
                            val byte3 = if (ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 12.toByte() else 9.toByte()

                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte3, 2)
                            requst = ByteArray(requestHead.size + frontMac.size + middleMac.size + tailMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                            System.arraycopy(middleMac, 0, requst, requestHead.size + frontMac.size, middleMac.size)
                            System.arraycopy(tailMac, 0, requst, requestHead.size + frontMac.size + middleMac.size, tailMac.size)
                        }
                        // Panel entries use 0x10 as their first byte whatever the channel states
                        // are.
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else if (ProductType.CURTAIN == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        val number: Int
                        val leve: ByteArray
                        // A curtain entry is [action, id high, id low, 1, 1, position]. Positions
                        // are Math.round of 255 × 0.75, 0.5 and 0.25, that is 191, 128 and 64, and
                        // the end actions send 0.
                        if (it.curtainAction == SceneEditItemUiBean.CURTAIN_OPEN) {
                            number = 0x10
                            leve = byteArrayOf(0)
                        } else if (it.curtainAction == SceneEditItemUiBean.CURTAIN_CLOSE) {
                            number = 0x11
                            leve = byteArrayOf(0)
                        } else if (it.curtainAction == SceneEditItemUiBean.CURTAIN_P25) {
                            number = 0x12
                            leve = byteArrayOf(Math.round(255 * 0.75).toByte())
                        } else if (it.curtainAction == SceneEditItemUiBean.CURTAIN_P50) {
                            number = 0x12
                            leve = byteArrayOf(Math.round(255 * 0.5).toByte())
                        } else if (it.curtainAction == SceneEditItemUiBean.CURTAIN_P75) {
                            number = 0x12
                            leve = byteArrayOf(Math.round(255 * 0.25).toByte())
                        } else {
                            number = 0
                            leve = byteArrayOf(0)
                        }

                        // Curtain entries always hold 6 bytes.
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()
                        val body = byteArrayOf(number.toByte(), cmdM, cmdH, 0X01, 0X01)

                        requst = ByteArray(body.size + leve.size)
                        System.arraycopy(body, 0, requst, 0, body.size)
                        System.arraycopy(leve, 0, requst, body.size, leve.size)

                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else if (ProductType.FAN == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        val sceneData = SceneDataContent(it.sceneMsg)
                        if (!it.deviceEntity.isLampIsEnabled()) {
                            sceneData.eve_type
                        } else {
                            if (it.fanSwitch && it.fanSpeedVlaue != 1 && it.fanSpeedVlaue != 2) {
                                val fanSpeedVlaue = it.fanSpeedVlaue
                            }
                            val fanLightPower = it.fanLightPower
                        }
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()

                        // A fan entry is the head [0x20, id high, id low, 3, 1] followed by
                        // switch, speed minus 1 and light, 8 bytes in all.
                        val cmdClickBottom = byteArrayOf(if (it.fanSwitch) 0x01 else 0x00, (it.fanSpeedVlaue - 1).toByte(), if (it.fanLightPower) 0x01 else 0x00)

                        val requestHead = byteArrayOf(0x20, cmdM, cmdH, 0X03, 0X01)
                        requst = ByteArray(requestHead.size + cmdClickBottom.size)
                        System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                        System.arraycopy(cmdClickBottom, 0, requst, requestHead.size, cmdClickBottom.size)
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else if (ProductType.TEMPERATURE == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        val power = it.power

                        // modes 1 and 2 are swapped in the device encoding
                        val mode = when (it.mode) {
                            0 -> 0
                            1 -> 2
                            2 -> 1
                            else -> it.mode
                        }
                        // A temperature entry holds power + 2 × mode with modes 1 and 2 swapped,
                        // then the target temperature high and low bytes and the speed, all taken
                        // from the bean.
                        var tag = (power + 2 * (mode)).toByte()

                        val requestBody = byteArrayOf(tag, (it.targetTemperature shr 8).toByte(),
                                (it.targetTemperature and 0xff).toByte(), it.speed.toByte())
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()
                        // Temperature entries hold 9 bytes: a 5-byte head and 4 value bytes.
                        val header = byteArrayOf(0x21.toByte(), cmdM, cmdH, 0X04, 0X01)
                        requst = ByteArray(header.size + requestBody.size)
                        System.arraycopy(header, 0, requst, 0, header.size)
                        System.arraycopy(requestBody, 0, requst, header.size, requestBody.size)
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else {
                        // Other products: the head carries the event type from sceneMsg, followed
                        // by level and three colour bytes, 9 bytes in all.
                        val sceneData = SceneDataContent(it.sceneMsg)
                        val requstBody = byteArrayOf(sceneData.lightLevel, sceneData.r_cwlow, sceneData.g_cwhigh, sceneData.b)
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()
                        val header = byteArrayOf(sceneData.eve_type.toByte() ,cmdM, cmdH, 0X04, 0X01)
                        requst = ByteArray(header.size + requstBody.size)
                        System.arraycopy(header, 0, requst, 0, header.size)
                        System.arraycopy(requstBody, 0, requst, header.size, requstBody.size)
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    }
                }
            }
            // Recurses until the add queue is empty as well.
            addCmdTYDevice()
        } else {
            // Assembly: the body is [sid high, sid low, entry count] followed by every entry in
            // order. scene_id_l holds sid shr 8, so the sid goes out high byte first.
            val scene_id_h = (sceneEntity.sid and 0xFF).toByte()
            val scene_id_l = (sceneEntity.sid shr 8 and 0xFF).toByte()
            val scene_cmd_num = cmdByteList.size.toByte()

            // The entries are packed back to back into one buffer of totleLength bytes.
            var bodyRequest: ByteArray = ByteArray(totleLength)
            var posHead = 0
            for (request in cmdByteList) {
                var str = BinaryUtils.bytesToHexString(request)
                Log.e("request", str!!)
                System.arraycopy(request, 0, bodyRequest, posHead, request.size)
                posHead += request.size
                var str1 = BinaryUtils.bytesToHexString(bodyRequest)
                Log.e("bodyRequest", str1!!)
            }
            // Example: sid 300 with two 9-byte entries gives the head 01 2C 02 and a 21-byte body.
            var headRequest = byteArrayOf(scene_id_l, scene_id_h, scene_cmd_num)
            val bodyAllStr = BinaryUtils.bytesToHexString(headRequest)
            Log.e("head", bodyAllStr!!)

            var lengthHead = 3
            var lengthBodyAll = lengthHead + totleLength
            var bodyAll = ByteArray(lengthBodyAll)
            System.arraycopy(headRequest, 0, bodyAll, 0, lengthHead)
            System.arraycopy(bodyRequest, 0, bodyAll, lengthHead, totleLength)
            // The checksum covers only the head and the entries, not the 0x51 start byte or the
            // length field.
            val b = sumCheck(bodyAll, lengthBodyAll)

            // frame: 0x51 | length (2 bytes) | body | checksum | 0xEF
            var requestAllLength = lengthBodyAll + 1 + 2 + 1 + 1
            var end = byteArrayOf(0x51)
            // The length field is the body length as four hex digits, turned into two bytes high
            // first. Example: a 21-byte body gives "0015", the bytes 00 15 and a 26-byte frame.
            val hexLength = String.format("%04x", lengthBodyAll)
            var length = BinaryUtils.hexStringToBytes(hexLength)
            var requestAll = ByteArray(requestAllLength)
            System.arraycopy(end, 0, requestAll, 0, 1)
            System.arraycopy(length!!, 0, requestAll, 1, 2)
            System.arraycopy(bodyAll, 0, requestAll, 3, lengthBodyAll)
            // The checksum sits just before the closing 0xEF.
            requestAll[requestAllLength - 2] = b
            requestAll[requestAllLength - 1] = 0xef.toByte()

            val str2 = BinaryUtils.bytesToHexString(requestAll)
            Log.e("bodyAllRequest", str2!!)
            // The frame goes to the gateway as one hex string, which saveLocalSceneByGateway
            // splits when it is long.
            saveLocalSceneByGateway(str2)

        }
    }

    //删除涂鸦的情景
    fun getDeleteCmdTYDevice() {
        // Another delete path: it resets totleLength, strips the scene from every selected member
        // on the io thread as deleteLocation does, then builds the gateway delete frame. When no
        // device was queued, it goes straight to deleteTuya.
        totleLength = 0
        addDispose(Observable.just("delete scene begin")
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Groups expand into one queued bean per member device, read from the local
                    // table.
                    for (itemBean in initBeans) {
                        if (itemBean.isSelected) {
                            if (itemBean.deviceEntity != null) {
                                if (itemBean.deviceEntity.sceneId.contains(sceneEntity.sid)){
                                    itemBean.deviceEntity.sceneId.remove(sceneEntity.sid)
                                }
                                val iterator: MutableIterator<SceneItemState?> =   itemBean.deviceEntity.sceneItemStates.iterator()
                                while (iterator.hasNext()) {
                                    if (iterator.next()!!.sid == sceneEntity.sid) {
                                        iterator.remove()
                                    }
                                }
                                deviceDelete.add(itemBean)
                                deviceTYDelete.add(itemBean)
                            } else {
                                // groupDelete keeps only the last group found.
                                groupDelete = itemBean.groupEntity
                                if (groupDelete != null) {
                                    if (groupDelete!!.sceneId.contains(sceneEntity.sid)){
                                        groupDelete!!.sceneId.remove(sceneEntity.sid)//把组的场景删除
                                    }
                                    val iterator: MutableIterator<SceneItemState?> =  groupDelete!!.sceneItemStates.iterator()
                                    while (iterator.hasNext()) {
                                        if (iterator.next()!!.sid == sceneEntity.sid) {
                                            iterator.remove()
                                        }
                                    }
                                    var itemsByGId = DeviceRepository.getInstance()
                                            .getByGidSynchronized(groupDelete!!.gid)
                                    for (deviceEntity in itemsByGId) {
                                        var itemAll = SceneEditItemUiBean()
                                        itemAll.isSelected = itemBean.isSelected
                                        itemAll.deviceEntity = deviceEntity
                                        itemAll.sceneMsg = itemBean.sceneMsg
                                        itemAll.name = itemBean.name
                                        itemAll.iconOnResId = itemBean.iconOnResId
                                        itemAll.iconOnSelectResId = itemBean.iconOnSelectResId
                                        var iterator: MutableIterator<SceneItemState?> =  deviceEntity.sceneItemStates.iterator()
                                        while (iterator.hasNext()) {
                                            if (iterator.next()!!.sid == sceneEntity.sid) {
                                                iterator.remove()
                                            }
                                        }
                                        if (deviceEntity.sceneId.contains(sceneEntity.sid)){
                                            deviceEntity.sceneId.remove(sceneEntity.sid)//把设备的场景删除
                                        }
                                        deviceDelete.add(itemAll)
                                        deviceTYDelete.add(itemAll)
                                    }
                                }
                            }
                        }
                    }
                    Observable.just("complete")
                }
                .subscribe(Consumer<String> {
                    // Runs on the io thread because no observeOn is set.
                    if (deviceTYDelete.isEmpty()) {
                        deleteTuya()
                    } else {
                        deleteCmdTYDevice()
                    }
                }))
    }

    /**
     * Collects two bytes per queued device, hardwareId high then low, by recursion. It then wraps
     * them as 0x53, a two-byte length, [sid high, sid low, count], the ids, isDoubleDevice and
     * 0xEF. Example: sid 300 and two devices give a 7-byte body, the length 00 07 and a 12-byte
     * frame.
     */
    fun deleteCmdTYDevice() {
        if (deviceTYDelete.isNotEmpty()) {
            device2apply = deviceTYDelete.removeAt(0)
            var cmdByte: ByteArray
            device2apply?.let {
                var hardwareId = (device2apply!!.deviceEntity.hardwareId and 0xff).toInt()
                var vendorId = (device2apply!!.deviceEntity.hardwareId shr 8 and 0xff).toInt()
                // Any PPT device sets the byte before 0xEF to 3 for the whole frame.
                if (ProductType.PPT == ProductType.getByName(it.deviceEntity.hardwareName)) {
                    isDoubleDevice = 3
                }
                 cmdByte = byteArrayOf(vendorId.toByte(), hardwareId.toByte())
                totleLength += 2
                cmdByteList.add(cmdByte)
            }
            // Recurses until deviceTYDelete is empty.
            deleteCmdTYDevice()
        } else {
            var sidL = (sceneEntity.sid and 0xff).toByte()
            var sidH = (sceneEntity.sid shr 8 and 0xff).toByte()
            var total = cmdByteList.size.toByte()
            var totleDevice = ByteArray(totleLength)

            var index = 0
            for (bytItem in cmdByteList) {
                System.arraycopy(bytItem, 0, totleDevice, index, bytItem.size)
                index += bytItem.size
            }
            // The count is the number of queued entries, one byte wide.
            var sidTotal = byteArrayOf(sidH, sidL, total)
            var const_len_cmd = sidTotal.size + totleDevice.size
            var bodyAll = ByteArray(const_len_cmd)
            System.arraycopy(sidTotal, 0, bodyAll, 0, 3)
            System.arraycopy(totleDevice, 0, bodyAll, sidTotal.size, totleLength)
            val const_len = 5
            var fullAll = ByteArray(const_len_cmd + const_len)
            fullAll[0] = 0x53
            val format = String.format("%04x", const_len_cmd)

            var lengthByte = BinaryUtils.hexStringToBytes(format)
            System.arraycopy(lengthByte, 0, fullAll, 1, 2)
            System.arraycopy(bodyAll, 0, fullAll, 3, const_len_cmd)
            // The byte before 0xEF here is isDoubleDevice, not a checksum.
            fullAll[fullAll.size - 2] = isDoubleDevice
            fullAll[fullAll.size - 1] = 0xef.toByte()
            val bodyAllRequest = BinaryUtils.bytesToHexString(fullAll)
            Log.e("bodyAllRequest", bodyAllRequest)
            deleteTYScene(bodyAllRequest)
        }
    }

    /**
     * Adds up the first length bytes as signed values, so 0x80 to 0xFF count as -128 to -1. A sum
     * above 255 is negated in two's complement before its low 8 bits are taken; any other sum is
     * used as it is. Example: bytes summing to 3 give 0x03, while a sum of 300 becomes -300, whose
     * low byte is 0xD4.
     */
    fun sumCheck(cmd: ByteArray, length: Int): Byte {
        var sum = 0
        for (i in 0 until length) {
            sum += cmd[i].toInt()
        }
        val inverted = if (sum > 255) sum.inv() + 1 else sum
        return (0xff and inverted).toByte()
    }

    /**
     * Sends the delete frame to the gateway as dp "106". The 60-second timeout stays armed until
     * parseResponse cancels it or a publish fails.
     */
    fun deleteTYScene(request: String) {
        if (NortazoManager.gatewayBean != null) {
            // tyResponse parses a "106" report only while this flag is set.
            isDeleteTYScene = true
            createLocalSceneTimeOut()
            var cmdIntoList: ArrayList<String> = ArrayList()
            var withinFrame: String
            var beyondFrame: String
            // The hex text is cut into pieces of at most 510 characters, that is 255 bytes, and
            // each piece is published separately.
            var totalLength  = 510
            if (request.length>totalLength){
                var totalMsg = request
                // Example: 1200 characters become 510, 510 and 180. A length of 1020 gives 510,
                // 510 and an empty piece, because the loop runs again while the remainder is still
                // 510 long.
                do {
                     withinFrame = totalMsg.substring(0, totalLength)
                    cmdIntoList.add(withinFrame)
                     beyondFrame = totalMsg.substring(totalLength, totalMsg.length)
                    totalMsg = beyondFrame
                }while (beyondFrame.length>=totalLength)
                cmdIntoList.add(beyondFrame)
            }else{
                cmdIntoList.add(request)
            }
            for (cmd  in cmdIntoList){
                // Each piece is wrapped by KxDevice.getGatewayCommandsByDps under the dp id and
                // published to the gateway's devId.
                var commands = KxDevice.getGatewayCommandsByDps("106", cmd)
                NortazoManager.getInstance(Bugly.applicationContext).publishDpsByDevice(NortazoManager.gatewayBean.getDevId(), commands, object : DeviceCallBack() {
                    // A failed publish hides the dialog and cancels the timeout. Success only
                    // logs; the result itself arrives through tyResponse.
                    override fun onError(error: String) {
                        hideProgressDialog()
                        cancelLocalSceneTimeout()
                        ToastUtils.showToast(error)
                    }

                    override fun onSuccess() {
                        Log.e("onSuccess","onSuccess")
                    }
                })
            }
        } else {
            hideProgressDialog()
            cancelLocalSceneTimeout()
            ToastUtils.showToast(R.string.all_send_fail)
        }
    }

    /**
     * Same splitting and publishing as deleteTYScene, but with dp "105" and without setting a
     * flag. tyResponse accepts the reply while isAddScene is set.
     */
    fun saveLocalSceneByGateway(requst: String) {
        if (NortazoManager.gatewayBean != null) {
            createLocalSceneTimeOut()
            var cmdIntoList: ArrayList<String> = ArrayList()
            var withinFrame: String
            var beyondFrame: String
            var totalLength  = 510
            if (requst.length>totalLength){
                var totalMsg = requst
                do {
                withinFrame = totalMsg.substring(0, totalLength)
                cmdIntoList.add(withinFrame)
                    beyondFrame = totalMsg.substring(totalLength, totalMsg.length)
                  totalMsg = beyondFrame
                }while (beyondFrame.length>=totalLength)
                cmdIntoList.add(beyondFrame)
            }else{
                cmdIntoList.add(requst)
            }
            // Every piece gets its own publish call and callback; no piece waits for the one
            // before it.
            for (cmd in cmdIntoList){
                Log.e(TAG, "配置场景发送105 cmd = $cmd")
                var commands:String = KxDevice.getGatewayCommandsByDps("105", cmd)
                NortazoManager.getInstance(Bugly.applicationContext).publishDpsByDevice(NortazoManager.gatewayBean.getDevId(), commands, object : DeviceCallBack() {
                    override fun onError(error: String) {
                        hideProgressDialog()
                        cancelLocalSceneTimeout()
                        ToastUtils.showToast(error)
                        Log.e(TAG, "发送105失败 error = $error")
                    }

                    override fun onSuccess() {
                        Log.e(TAG, "发送105成功")
                        Log.e("onSuccess","onSuccess")
                    }
                })
            }
        } else {
            hideProgressDialog()
            cancelLocalSceneTimeout()
            ToastUtils.showToast(R.string.all_send_fail)
        }
    }

    /**
     * Gives the gateway 60 seconds to answer. On expiry the dialog is hidden and the
     * all-send-failure toast appears, but the screen stays open.
     */
    fun createLocalSceneTimeOut() {
       timeOutDisposable =  Observable.just("time out").delay(60, TimeUnit.SECONDS).compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    hideProgressDialog()
                    Log.e("createLocalSceneTimeOut","createLocalSceneTimeOut")
                    ToastUtils.showToast(R.string.all_send_fail)
                }
        // The timer is also added through addDispose, which holds it apart from the shared handle.
        timeOutDisposable?.let { addDispose(it) }
    }

    /**
     * Stops the gateway timeout once a reply is parsed; parseResponse calls this first.
     */
    fun cancelLocalSceneTimeout(){
        if (timeOutDisposable != null && !timeOutDisposable!!.isDisposed()) {
            (timeOutDisposable as Disposable).dispose()
        }
    }

    /**
     * Receives mesh replies through App.bus while this fragment is registered. A reply counts only
     * when its source id equals the hardwareId of device2apply and the scene id bytes match. Four
     * reply forms are recognised, two single-step and two multi-part. They record outcomes with
     * setCmdFlag and then send the next part or continue the chain through saveDevice2Db.
     */
    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        when (event.what) {
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, MeshResponseEvent.ResponseEvent.DATA_RECEIVE_STREAM -> {
                // DeviceIdSrc is compared with the hardwareId of device2apply, not with its did.
                val srcId: Int = event.data.getInt("DeviceIdSrc")
                // While deleting, each source device is handled only once
                if (flagDelete) {
                    // A repeated source is dropped only during a delete.
                    if (processTempMap[srcId] != null) {
                        return
                    } else {
                        processTempMap[srcId] = srcId
                    }
                }
                // Each reply form below checks the length, the first byte and the scene id bytes
                // before it reads a status.
                val byteArray: ByteArray? = event.data.getByteArray("DatagramOctets")
                // Scene id bytes to compare, low then high. Single-step replies carry them at
                // indexes 2 and 3, multi-part replies at 3 and 4.
                val DataModelID_low: Int = (sceneEntity!!.sid).and(0xFF)
                val DataModelID_high: Int = ((sceneEntity!!.sid).shr(8)).and(0xFF)

                device2apply?.let {
                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareId == srcId) {
                        // Single-step add reply: status 1 at index 4 means success, and
                        // saveDevice2Db(true) adds the scene to the device record.
                        if (byteArray!!.size >= 5 && byteArray[0] == 0x94.toByte() && byteArray[2] == DataModelID_low.toByte() && byteArray[3] == DataModelID_high.toByte()) {
                            if (byteArray[4] == 1.toByte()) {
                                cancelTimeout()
                                setCmdFlag(true)
                                saveDevice2Db(it.deviceEntity!!, true)
                            } else {
                                // Any other status is reported as failed, yet the record is still
                                // saved so that the chain moves on.
                                ToastUtils.showToast(getString(R.string.add_fail_with_device, it.deviceEntity!!.name))
                                nameLists?.let {
                                    if (!it.contains(device2apply.deviceEntity!!.name)) {
                                        nameLists.add(device2apply.deviceEntity!!.name)
                                    }
                                }
                                cancelTimeout()
                                setCmdFlag(false)
                                if (it.deviceEntity != null) {
                                    saveDevice2Db(it.deviceEntity!!, false)
                                }
                            }
                        }
                    }

                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareId == srcId) {
                        if (byteArray!!.size >= 5 && byteArray[0] == 90.toByte() && byteArray[3] == (DataModelID_low).toByte() && byteArray[4] == (DataModelID_high).toByte()) {
                            // Multi-part add reply (first byte 90): while parts remain, the
                            // position advances and the next part is sent. The status is at index
                            // 5.
                            if (mulPositionCache!!.currentPosition < mulPositionCache!!.totalPosition) {
                                mulPositionCache!!.currentPosition += 1
                                val level: Int = if (it.powerpointLeftPowerOnOff) 0x10 else 0x11
                                // PPT second part: when the left side is selected, channel 2 is
                                // set from the left on/off flag; otherwise channel 2 is removed.
                                // 'Y' and ']' are the bytes 0x59 and 0x5D that addOrDeleteDevice
                                // uses.
                                if (ProductType.TDS_2 != ProductType.getByName(it.deviceEntity!!.hardwareName) && ProductType.TDS_3 != ProductType.getByName(it.deviceEntity!!.hardwareName) && ProductType.TSS_2 != ProductType.getByName(it.deviceEntity!!.hardwareName) && ProductType.TSS_3 != ProductType.getByName(it.deviceEntity!!.hardwareName)) {
                                    val request: ByteArray = if (it.isLeftPowerSelect) byteArrayOf('Y'.toByte(), 0x08.toByte(), 0x02.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte(), level.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte()) else byteArrayOf(']'.toByte(), 0x03.toByte(), 0x02.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte())
                                    if (byteArray!![5] == 1.toByte()) {
                                        cancelTimeout()
                                        setCmdFlag(true)
                                    } else {
                                        ToastUtils.showToast(getString(R.string.add_fail_with_device, it.deviceEntity!!.name))
                                        nameLists?.let {
                                            if (!it.contains(device2apply.deviceEntity!!.name)) {
                                                nameLists.add(device2apply.deviceEntity!!.name)
                                            }
                                        }
                                        cancelTimeout()
                                        setCmdFlag(false)
                                    }
                                    // A new flag entry and timer are armed for the second part
                                    // before it is sent.
                                    addCmdFlagBean()
                                    createTimeOut()
                                    DataModel.sendData(it.deviceEntity!!.hardwareId, request, false)
                                } else {
                                    // Panel next part: channel 2 when it is enabled and this is
                                    // part 2, otherwise channel 3 when it is enabled, else channel
                                    // 1 off at level 0.
                                    val modeData: PanelModeData = it.panelModeData
                                    var onOff = 0x11
                                    var level2 = 0x00
                                    var channel = 0x01
                                    if (modeData.secondChannelEnabel && (mulPositionCache!!.currentPosition) == 2) {
                                        onOff = if (modeData.powerStateSecond == 1) 0x12 else 0x11
                                        channel = 0x02
                                        level2 = modeData.levelSecond
                                    } else if (modeData.thirdChannelEnabel) {
                                        onOff = if (modeData.powerStateThird == 1) 0x12 else 0x11
                                        channel = 0x04
                                        level2 = modeData.levelThird
                                    }
                                    val request: ByteArray = byteArrayOf('Y'.toByte(), 0x08.toByte(), channel.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte(), onOff.toByte(), level2.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte())
                                    // globalRequest is updated so that retries repeat this part.
                                    globalRequest = request
                                    DataModel.sendData(it.deviceEntity!!.hardwareId, request, false)
                                }
                            } else {
                                // Last part: the cache is reset and the final status decides the
                                // outcome; saveDevice2Db then continues the chain.
                                mulPositionCache!!.totalPosition = 0
                                mulPositionCache!!.currentPosition = 0
                                mulPositionCache!!.isStart = false
                                if (byteArray!![5] == 1.toByte()) {
                                    cancelTimeout()
                                    setCmdFlag(true)
                                    saveDevice2Db(it.deviceEntity!!, true)
                                } else {
                                    ToastUtils.showToast(getString(R.string.add_fail_with_device, it.deviceEntity!!.name))
                                    nameLists?.let {
                                        if (!it.contains(device2apply.deviceEntity!!.name)) {
                                            nameLists.add(device2apply.deviceEntity!!.name)
                                        }
                                    }
                                    cancelTimeout()
                                    setCmdFlag(false)
                                    if (it.deviceEntity != null) {
                                        saveDevice2Db(it.deviceEntity!!, false)
                                    }
                                }
                            }
                        }
                    }

                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareId == srcId) {
                        // Single-step delete reply (0x99): status 1 means success.
                        if (byteArray!!.size >= 5 && byteArray[0] == 0x99.toByte() && byteArray[2] == DataModelID_low.toByte() && byteArray[3] == DataModelID_high.toByte()) {
                            if (byteArray[4] == 1.toByte()) {
                                cancelTimeout()
                                setCmdFlag(true)
                                saveDevice2Db(it.deviceEntity!!, false)
                            } else {
                                // On failure, only the hardware names listed in this condition get
                                // a toast; every failure is still flagged and the chain continues.
                                if (it.deviceEntity != null && it.deviceEntity!!.hardwareName != null && (it.isLeftPowerSelect || it.isRightPowerSelect) && !isAdding && (it.deviceEntity!!.hardwareName!!.equals("P2400B-H") || it.deviceEntity!!.hardwareName!!.equals("K2PPHB") || it.deviceEntity!!.hardwareName!!.equals("K2PPHBX") || it.deviceEntity!!.hardwareName!!.equals("H2PPWHB") || it.deviceEntity!!.hardwareName!!.equals("H2PPHB") || it.deviceEntity!!.hardwareName!!.equals("H2PPHB-WH") || it.deviceEntity!!.hardwareName!!.equals("P2400B-H2"))) {
                                    ToastUtils.showToast(getString(R.string.delete_fail_with_device, it.deviceEntity!!.name))
                                    if (nameLists?.contains(it.deviceEntity!!.name) == false) {
                                        nameLists?.add(it.deviceEntity!!.name)
                                    }
                                }
                                cancelTimeout()
                                setCmdFlag(false)
                                it.deviceEntity?.let { ee -> saveDevice2Db(ee, false) }
                            }
                        }
                    }

                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareId == srcId) {
                        // Multi-part delete reply (first byte 94): on an intermediate part, status
                        // 0 or 1 counts as success.
                        if (byteArray!!.size >= 5 && byteArray[0] == 94.toByte() && byteArray[3] == DataModelID_low.toByte() && byteArray[4] == DataModelID_high.toByte()) {
                            if (mulPositionCache!!.currentPosition < mulPositionCache!!.totalPosition) {
                                mulPositionCache!!.currentPosition += 1
                                val level: Int = if (it.powerpointLeftPowerOnOff) 0x10 else 0x11
                                val request: ByteArray = if (it.isLeftPowerSelect) byteArrayOf('Y'.toByte(), 0x08.toByte(), 0x02.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte(), level.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte()) else byteArrayOf(']'.toByte(), 0x03.toByte(), 0x02.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte())
                                if (byteArray!![5] == 1.toByte() || byteArray!![5] == 0.toByte()) {
                                    cancelTimeout()
                                    setCmdFlag(true)
                                } else {

                                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareName != null && (it.isLeftPowerSelect || it.isRightPowerSelect) && !isAdding && (ProductType.PPT == ProductType.getByName(it.deviceEntity!!.hardwareName))) {
                                        ToastUtils.showToast(getString(R.string.delete_fail_with_device, it.deviceEntity!!.name))
                                        if (nameLists?.contains(it.deviceEntity!!.name) == false) {
                                            nameLists?.add(it.deviceEntity!!.name)
                                        }
                                    }

                                    cancelTimeout()
                                    setCmdFlag(false)
                                }
                                // While deleting, the device is saved right away. While adding,
                                // the next part is sent with a new flag and timer.
                                if (!isAdding) {
                                    saveDevice2Db(it.deviceEntity!!, false)
                                } else {
                                    addCmdFlagBean()
                                    createTimeOut()
                                    DataModel.sendData(it.deviceEntity!!.hardwareId, request, false)
                                }
                            } else {
                                // Last delete part: only status 1 counts, and the device is saved
                                // without adding the scene.
                                mulPositionCache!!.totalPosition = 0
                                mulPositionCache!!.currentPosition = 0
                                mulPositionCache!!.isStart = false
                                if (byteArray!![5] == 1.toByte()) {
                                    cancelTimeout()
                                    setCmdFlag(true)
                                    saveDevice2Db(it.deviceEntity!!, false)
                                } else {

                                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareName != null && (it.isLeftPowerSelect || it.isRightPowerSelect) && !isAdding && (ProductType.PPT == ProductType.getByName(it.deviceEntity!!.hardwareName))) {
                                        ToastUtils.showToast(getString(R.string.delete_fail_with_device, it.deviceEntity!!.name))
                                        if (nameLists?.contains(it.deviceEntity!!.name) == false) {
                                            nameLists?.add(it.deviceEntity!!.name)
                                        }
                                    }
                                    cancelTimeout()
                                    setCmdFlag(false)
                                    if (it.deviceEntity != null) {
                                        saveDevice2Db(it.deviceEntity!!, false)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Stream bookkeeping: each send resets the buffer, and the end event clears the flag.
            MeshResponseEvent.ResponseEvent.DATA_SENT -> {
                streamCacheStart = true
                streamReceiveCompose = byteArrayOf()
            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_STREAM_END -> {
                streamCacheStart = false
            }
            else -> {}
        }
    }

    /**
     * Pops back when no device failed, otherwise shows the names of the failed devices
     */
    fun deleteORAddFailedDevice() {
        // isPOP limits the report to once per run.
        if (isPOP) {
            isPOP = false
            // No failures: after 2 seconds the dialog is hidden and the screen closes.
            if (nameLists.size == 0) {
                Handler(Looper.getMainLooper()).postDelayed({
                    hideProgressDialog()
                    localPop()
                }, 2000)
            } else if (nameLists.size == 1) {
                deleteORAddScene(nameLists[0])
            } else {
                // Several names are joined with commas, with a trailing comma; a single name is
                // shown alone.
                val buffer = StringBuffer()
                nameLists.forEach {
                    buffer.append(it)
                    buffer.append(",")
                }
                deleteORAddScene(buffer.toString())
            }
        }
    }

    /**
     * Shows a dialog naming the devices whose bind or delete command failed
     */
    fun deleteORAddScene(name: String) {
        // Hides the progress dialog and asks the user to acknowledge the failed devices.
        hideProgressDialog()
        val dialog = ConfirmDialog(this.activity as Context?)
        dialog.show()
        dialog.setCancelable(false)
        var string = getString(R.string.device_bind_cmd_failed, name)
        // The delete wording is used when isDeleteScene is set; both buttons close the screen.
        if (isDeleteScene) {
            string = getString(R.string.device_delete_cmd_failed, name)
        }
        dialog.setConfirmTitle(string)
        dialog.setCancelEnabled(false)
        dialog.setCancel(getString(R.string.dialog_action_delete))
        dialog.setOk(getString(R.string.dialog_action_yes))
        dialog.setOkListener {
            localPop()
        }
        dialog.setCancelListener {
            localPop()
        }
    }

    /**
     * Finishes a save. When no command was sent, the cloud and local records are updated only for
     * a scene that already has a positive sid and dbId.
     */
    fun deviceOperateComplete() {
        // When commands were sent, a single success is enough to go on.
        if (cmdFlags.size > 0) {
            var wholeFailed = true
            for (j in cmdFlags) {
                if (j.isSendSuccess) {
                    wholeFailed = false
                    break
                }
            }
            // Every command failed: a toast appears and the report runs without any cloud or local
            // update.
            if (wholeFailed) {
                ToastUtils.showToast(R.string.all_send_fail)
                deleteORAddFailedDevice()
            } else {
                // The cloud update runs alongside the table writes. Its own save path also ends in
                // deleteORAddFailedDevice, and isPOP keeps the report to one.
                addTYScene(false)
                // Groups and the scene record are written on the io thread, then the report runs
                // on the main thread.
                addDispose(Observable.just("jjj")
                        .subscribeOn(Schedulers.io())
                        .doOnNext {
                            if (groupAdd != null) {
                                GroupRepository.getInstance().updateSynchronized(groupAdd)
                            }
                            if (groupDelete != null) {
                                GroupRepository.getInstance().updateSynchronized(groupDelete)
                            }
                            SceneRepository.getInstance().createOrUpdateSynchronized(sceneEntity)
                        }
                        .flatMap {
                            Observable.just("group complete")
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            deleteORAddFailedDevice()
                        })
            }
        } else {
            if (sceneEntity != null) {
                // A scene without a positive sid or dbId ends here with no further step.
                if (sceneEntity!!.sid > 0 && sceneEntity!!.dbId > 0) {
                    addTYScene(false)
                    addDispose(SceneRepository.getInstance().createOrUpdate(sceneEntity!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                hideProgressDialog()
                                deleteORAddFailedDevice()
                            })
                }
            }

        }
    }

    fun showProgressDialog() {
        progressTip?.run {
            show()
        }
    }

    /**
     * Hides the dialog when it is showing.
     */
    fun hideProgressDialog() {
        progressTip?.run {
            if (isShowing) {
                dismiss()
            }
        }
        // Also cancels the pending timer, so hiding the dialog stops any retries in progress.
        cancelTimeout()
    }

    fun createTimeOut() {
        // Resend the request every 3 seconds, up to 8 times, then mark the command as failed
        timeOutDisposable = Observable.just("time out")
                .delay(3, TimeUnit.SECONDS)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    // Example: addOrDeleteDevice starts retryCount at 0, so the timer resends at
                    // 3, 6 and so on up to 24 seconds and gives up at 27 seconds.
                    if (retryCount < 8) {
                        retryCount++
                        createTimeOut()
                        Log.e("createTimeOut", "" + device2apply.name)
                        // Each retry arms the next timer before it resends globalRequest to
                        // device2apply.
                        DataModel.sendData(device2apply.deviceEntity.hardwareId, globalRequest, false)
                    } else {
                        // After the last retry the command is flagged as failed and the device
                        // named.
                        setCmdFlag(false)
                        device2apply?.let {
                            if (nameLists != null && !nameLists.contains(it.deviceEntity.name))
                                nameLists.add(it.deviceEntity.name)
                            // A delete run saves the device and continues; an add run moves to the
                            // next command or completes.
                            if (isDeleteScene) {
                                saveDevice2Db(it.deviceEntity, false)
                            } else {
                                if (!addOrDeleteDevice()) {
                                    deviceOperateComplete()
                                }
                            }
                        }
                    }
                }

        // The timer is also added through addDispose, apart from the shared handle.
        timeOutDisposable?.let {
            addDispose(it)
        }


    }

    /**
     * Disposes whichever timer timeOutDisposable holds; a handle that is already disposed is left
     * alone.
     */
    fun cancelTimeout() {
        timeOutDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Ends a delete: a toast appears when every command failed.
     */
    fun deleteSceneCmdComplete() {
        if (cmdFlags.size > 0) {
            var wholeFailed = true
            for (j in cmdFlags) {
                if (j.isSendSuccess) {
                    wholeFailed = false
                    break
                }
            }
            if (wholeFailed) ToastUtils.showToast(R.string.all_send_fail)
            // The local records are deleted whatever the command outcome was.
            deleteSceneDb()
        } else {
            deleteSceneDb()
        }
    }

    fun deleteSceneDb() {
        Log.e("deleteSceneDb", "删除Scene本地数据库，id：$mSid")
        // Deletes by mSid, the id the screen was opened with, then writes groupDelete back and
        // shows the report on the main thread.
        addDispose(SceneRepository.getInstance().deleteBySid(mSid)
                .subscribeOn(Schedulers.io())
                .doOnNext {

                }
                .flatMap {
                    // groupDelete is written back inside the flatMap on the io thread.
                    if (groupDelete != null) {
                        GroupRepository.getInstance().updateSynchronized(groupDelete)
                    }
                    Observable.just("complete")
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    deleteORAddFailedDevice()
                })
    }

    /**
     * Must run before each send so that setCmdFlag marks the right command.
     */
    fun addCmdFlagBean() {
        cmdFlags.add(CmdTimeOutFlagBean())
    }

    /**
     * Marks only the newest entry; with no entries it does nothing.
     */
    fun setCmdFlag(isSuccess: Boolean) {
        if (cmdFlags != null && cmdFlags.size > 0) {
            cmdFlags[cmdFlags.size - 1].isSendSuccess = isSuccess;
        }
    }

    /**
     * Saves one device after its command finished and moves the chain on.
     */
    fun saveDevice2Db(deviceEntity: DeviceEntity, isAddDevice: Boolean) {
        var sceneItemStateTmp: SceneItemState? = null
        // For a successful add outside a group save, a state for this sid is ensured and the sid
        // is added to the device. Otherwise the record is saved as it is.
        if (isAddDevice && !isGroup) {
            deviceEntity.run {
                for (sceneItemState in sceneItemStates) {
                    if (sceneItemState.sid == sceneEntity.sid) {
                        Log.e("saveDevice2Db", "sceneItemStateTmp 不是空的")
                        sceneItemStateTmp = sceneItemState
                    }
                }
                if (sceneItemStateTmp == null) {
                    Log.e("saveDevice2Db", "sceneItemStateTmp 空的")
                    val sceneItemState = SceneItemState()
                    sceneItemState.sid = sceneEntity.sid
                    sceneItemStates.add(sceneItemState)
                }
                if (!sceneId.contains(sceneEntity.sid)) {
                    sceneId.add(sceneEntity.sid)
                }
            }

        }
        Log.e("saveDevice2Db", "更新数据库，id：" + deviceEntity.did)
        // The save subscribes on io and observes on the main thread, so the next command is sent
        // from the main thread.
        addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The next command is sent if one is queued. Otherwise the chain ends in
                    // deleteTuya for a delete run or in deviceOperateComplete for a save.
                    if (!addOrDeleteDevice()) {
                        if (isDeleteScene) {
                            deleteTuya()
                        } else {
                            deviceOperateComplete()
                        }

                    }
                })
    }
}
