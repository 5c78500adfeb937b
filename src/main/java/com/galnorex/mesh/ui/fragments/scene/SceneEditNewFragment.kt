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

class SceneEditNewFragment : BaseImmersionFragment() {

    companion object {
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

    private var processTempMap: HashMap<Int, Int> = HashMap()

    private var mSid = -1
    internal var deviceEntity: DeviceEntity? = null
    internal var groupEntity: GroupEntity? = null
    private var sceneEntity = SceneEntity()
    private var oldName = ""
    private var oldIcon = ""
    var lastTime: Long = 0

    private val initBeans = ArrayList<SceneEditItemUiBean>()
    private val canChangeBeans = ArrayList<SceneEditItemUiBean>()
    private var iconIndex = 0//用于选择图标
    private val deviceAdd = ArrayList<SceneEditItemUiBean>()

    /**
     * 涂鸦场景
     */
    private var deviceTYAdd: ArrayList<SceneEditItemUiBean> = ArrayList()
    private val deviceTYLocalAdd = ArrayList<SceneEditItemUiBean>()
    private var groupTYAdd: ArrayList<SceneEditItemUiBean> = ArrayList()
    private val allDeviceEntitys = ArrayList<DeviceEntity>()
    private val deviceDelete = ArrayList<SceneEditItemUiBean>()
    /**
     * 涂鸦场景
     */
    private val deviceTYDelete = ArrayList<SceneEditItemUiBean>()
    var groupAdd: GroupEntity? = null
    private var groupDelete: GroupEntity? = null
    private var device2apply = SceneEditItemUiBean()
    var progressTip: ProgressTipDialog? = null

    var isSingle = false

    var isGroup = false

    var isAddScene = false
    private var isDeleteScene = false

    private var isAdding = false
    private var flagDelete = false
    private var timeOutDisposable: Disposable? = null

    private var deleteDialog: DialogMaterial? = null

    /**
     * Starts empty; incoming stream chunks are meant to be appended here until totleLength is
     * reached.
     */
    private var streamReceiveCompose = ByteArray(0)
    var streamCacheStart = false

    var totleLength = 0

    private val mulPositionCache = MulPositionCache()


    internal var cmdFlags: ArrayList<CmdTimeOutFlagBean> = ArrayList()

    private var globalRequest: ByteArray? = null

    private var retryCount = 0

    private var isInitGridHelper = false

    private val nameLists = ArrayList<String>()

    private var sceneBean: SceneBean? = null
    var sceneTaskList = ArrayList<SceneTask>()

    /**
     * Declared as HashMap but backed by LinkedHashMap, so iteration follows insertion order.
     */
    var cmdMap: HashMap<String, String> = LinkedHashMap()

    var cmdList = ArrayList<String>()

    var cmdByteList = ArrayList<ByteArray>()

    val existsSchedules = ArrayList<String>()

    var existsString = ""

    var isExistsModels = false

    var isPOP = false

    var tySceneId = ""
    var isDeleteTYScene = false
    var databaseDeviceEntitys: ArrayList<DeviceEntity>? = ArrayList()
    var isCreateNew = true
    var isLimits = false
    var flagIsRegister = false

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
            // The icon is drawn above the label as the top compound drawable.
            holder.content.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(
                    holder.itemView.context,
                    bean.iconOnResId
                ), null, null
            )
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments mSid keeps its initial -1.
        arguments?.let {
            mSid = it.getInt("param1")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflaterView = inflater.inflate(R.layout.fragment_scene_edit_new, container, false)
        initBySubAfterBindView(inflaterView.findViewById<View>(R.id.toolbar))
        return inflaterView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These steps use view!!, which is already set once onCreateView has returned.
        initView()
        initGridView()
        initEvent()
        initDatas()
        initRxbus()
        GlobalBean.getInstance().setTyEchoShow(false)
    }

    override fun onSupportInvisible() {
        // The keyboard opened for the name field is hidden whenever this fragment becomes
        // invisible.
        ScreenUtils.hideKeybroad(
            activity,
            view!!.findViewById<View>(com.calterex.csrmeshdemo2.R.id.groupNameTv) as TextView
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here stops bus events from reaching this fragment after its views are
        // gone.
        unRegisterAppBus()
        hideProgressDialog()
        // The delete dialog is dismissed so it is not left showing over a destroyed view.
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            deleteDialog!!.dismiss()
        }
    }

    private fun registerAppBus() {
        // The flag keeps register and unregister paired, so each runs at most once per
        // registration.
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The paged grid is rebuilt on rotation so its layout matches the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initGridView()
        }
    }

    private fun sortAfterCreate() {
        val offLineMode = GlobalBean.offLineMode
    }

    private fun localPop() {
        // Listeners reload device data before this fragment is popped.
        RxBus.get().send(
            RxEvents.DeviceReLoadData()
        )
        pop()
        if (isCreateNew) {
            sortAfterCreate()
        }
    }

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
        // The progress dialog is created only while a context is available; otherwise progressTip
        // stays null.
        if (context != null) {
            progressTip = ProgressTipDialog(context!!)
        }
    }

    private var isDoubleDevice: Byte = 0x01

    private fun tyResponse(tyResult: TYResult) {
        // The incoming node ID is upper-cased before lookup, so a lower-case ID still matches the
        // keys of allDeviceByNodeID.
        val deviceBean: DeviceBean? = NortazoManager.allDeviceByNodeID[tyResult.nodeID.uppercase(Locale.getDefault())]
        // Responses are dropped unless both the sender and the gateway are known and both have a
        // node ID, so the comparison below never sees a null.
        if (deviceBean == null || deviceBean.nodeId == null || NortazoManager.gatewayBean == null || NortazoManager.gatewayBean.nodeId == null) {
            return
        }
        // Only data sent by the gateway itself is handled; replies from any other node are
        // ignored.
        if (NortazoManager.gatewayBean.nodeId == deviceBean.nodeId) {
            Log.e("tyResponse", "收到网关数据")
            val dataMap: Map<String, Any> = tyResult.map
            // Any exception from decoding or parsing is logged and swallowed, so a malformed
            // payload cannot break the event callback.
            try {
                //105表示APP端保存场景的数据,106表示APP端删除场景的数据
                //处理新建场景回显
                if (dataMap["105"] != null && isAddScene) {
                    // The flag is cleared before parsing, so only the first 105 reply after a save
                    // is handled even if parsing fails or more replies arrive.
                    isAddScene = false
                    val string = dataMap["105"].toString()
                    Log.e("tyResponse", "收到105指令：$string")
                    val bytes = BinaryUtils.hexStringToBytes(string)
                    // A null or empty payload, or one whose first byte is not 82, is skipped
                    // without parsing.
                    if (bytes != null && bytes.size > 0 && bytes[0].toInt() == 82) {//R
                        parseResponse(bytes)
                    }
                } else if (dataMap["106"] != null && isDeleteTYScene) {
                    //处理涂鸦场景删除回显
                    isDeleteTYScene = false
                    // The 106 reply is handled only while a Tuya scene delete is pending, and the
                    // flag is already cleared, so later 106 replies are ignored.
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

}
