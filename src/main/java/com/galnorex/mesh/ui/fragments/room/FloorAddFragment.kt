/*
 * Lets the user choose how many rooms of each type to add to a floor, then creates those rooms one
 * after another and returns to the floor list or offers to fill another floor. The Save tap runs
 * saveRoom, which turns the adapter's counts into a queue of names in roomNames. saveTYRoom then
 * starts a loop: each pass picks an unused rid and calls createTYRoom, which removes one name. In
 * offline mode that pass only stores a RoomEntity; otherwise it also creates a mesh group and
 * saves a remark property. Every pass reads current_foolr, and getFloorData ends the loop once the
 * queue is empty.
 */
package com.galnorex.mesh.ui.fragments.room

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoSigMeshPcc
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge
import com.galnorex.mesh.managers.sort.DeviceSortManager
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.ui.activitys.HomeActivity
import com.galnorex.mesh.ui.adapter.RoomAddAdapter
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.project.GroupIdUtils
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The floor name passed to newInstance decides whether rooms go to that fixed floor or whether the
 * fragment walks through floors, starting at the default in current_foolr.
 */
class FloorAddFragment : BaseImmersionFragment(), View.OnClickListener {

    private lateinit var adapter: RoomAddAdapter
    /**
     * Set only from the fragment arguments in onCreate; null or empty means the user is adding
     * rooms to a new floor.
     */
    private var floorName: String? = null
    /**
     * Captured at the end of initView and used as the context of the progress dialog.
     */
    var mActivity: Activity? = null
    var progressTip: ProgressTipDialog? = null

    /**
     * Floor value written into every created RoomEntity; it starts at "ground", and either
     * floorName or the continue-add dialog can move it to "first" or "second".
     */
    var current_foolr: String = "ground"
    /**
     * FIFO queue of room names that still have to be created; saveRoom appends to it and
     * createTYRoom removes from index 0.
     */
    private val roomNames = java.util.ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            floorName = it.getString(ARG_PARAM1)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_room_add, container, false)
        val toolbar = root.findViewById<View>(R.id.toolbar)
        initBySubAfterBindView(toolbar)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRe()
        initEvent()
    }

    fun initView() {
        requireView().findViewById<ImageView>(R.id.leftIv)
            .visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.leftIv)
            .setImageResource(R.drawable.galnorex_navigation_back)
        requireView().findViewById<TextView>(R.id.rightTv).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.rightTv).setText(R.string.save)
        requireView().findViewById<TextView>(R.id.mainTitleTv).setAllCaps(true)
        requireView().findViewById<TextView>(R.id.mainTitleTv).setText(R.string.room_add_cap)
        if (!StringUtils.isEmpty(floorName)) {
            if (LUtils.isZh(context)) {
                requireView().findViewById<TextView>(R.id.floorNameTv).text =
                    getString(R.string.floor_add_room_top_tip, LUtils.getRoomFloorCnName(floorName))
            } else {
                requireView().findViewById<TextView>(R.id.floorNameTv).text =
                    getString(R.string.floor_add_room_top_tip, floorName)
            }
        } else {
            changeTopTip()
        }
        // Reloads the home data only when a home id is known.
        queryGroup()
        mActivity = activity
    }

    fun initEvent() {
        requireView().findViewById<ImageView>(R.id.leftIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.rightTv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                pop()
            }
            R.id.rightTv -> {
                // With a given floor, the loop always ends on the floor list; without one, whether
                // the first floor is still empty decides between finishing and asking about
                // another floor.
                if (!StringUtils.isEmpty(floorName)) {
                    //不为新建时，采用当前传过来的楼层值
                    val disposable = Observable.just("begin")
                        .subscribeOn(Schedulers.io())
                        .flatMap {
                            // Runs on the io thread before saveRoom, so the queued rooms and the
                            // tip use the passed floor rather than the "ground" default.
                            current_foolr = floorName!!
                            changeTopTip()
                            saveRoom()
                            Observable.just("complete")
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            saveTYRoom(true)
                        }
                    addDispose(disposable)
                } else {
                    //为用户新建时，涉及到多楼层的判断
                    val disposable = Observable.just("begin")
                        .subscribeOn(Schedulers.io())
                        .flatMap {
                            saveRoom()
                            // After this floor's rooms are queued, an empty first floor yields
                            // "not complete". That later opens the dialog offering to add rooms to
                            // another floor.
                            if (RoomRepository.getInstance().isFirstFloorEmtpySynchronized) {
                                return@flatMap Observable.just("not complete")
                            } else if (RoomRepository.getInstance()
                                    .isSecondFloorEmtpySynchronized
                            ) {
                                return@flatMap Observable.just("complete")
                            } else {
                                return@flatMap Observable.just("complete")
                            }

                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (it == "complete") {
                                saveTYRoom(true)
                            } else {
                                saveTYRoom(false)
                            }
                        }

                    addDispose(disposable)
                }
            }
        }
    }

    fun initRe() {
        adapter = RoomAddAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                requireContext(), layoutManager.orientation
            )
        )
    }

    fun showProgressDialog() {
        // Created on first use and reused after that, so repeated calls never stack dialogs.
        if (progressTip == null) {
            progressTip = ProgressTipDialog(mActivity!!)
        }
        if (!(progressTip as ProgressTipDialog).isShowing) {
            (progressTip as ProgressTipDialog).show()
        }
    }

    fun hideProgressDialog() {
        if (progressTip != null) {
            if ((progressTip as ProgressTipDialog).isShowing) {
                (progressTip as ProgressTipDialog).dismiss()
            }
        }
    }

    /**
     * Example: counts Kitchen 2 and Bath 1 queue ["Kitchen", "Kitchen", "Bath"], while items with
     * a count below 1 add nothing. Runs on the io thread from onClick.
     */
    private fun saveRoom() {
        var isEmpty = false
        for (bean in adapter.getDatas()) {
            if (bean.count >= 1) {
                for (i in 1..bean.count) {
                    val roomEntity = RoomEntity()
                    roomEntity.icon = bean.name
                    roomEntity.name = bean.name
                    roomEntity.floor = current_foolr
                    roomNames.add(bean.name)
                }
                isEmpty = true
            }
        }
        // Cleanup of the floor's empty rooms runs only when at least one room was queued.
        if (isEmpty) {
            RoomRepository.getInstance().deleteEmptyFloorRoomSync(current_foolr)
        }
    }

    /**
     * Shows the progress dialog for the whole creation chain; it stays up until getFloorData, the
     * dialog buttons or an addGroup error hide it.
     */
    private fun saveTYRoom(complete: Boolean) {
        showProgressDialog()
        val disposable = RoomRepository.getInstance().all
            .compose(RxGenericHelper.subIoObMain())
            .subscribe { t ->
                var numberss = GroupIdUtils.createRoomTotal()
                for (bean in t) {
                    numberss.remove(bean.rid)
                }
                // Math.random() is in [0, 1), so with 5 free ids the index is 0 to 4 after
                // truncation.
                val roomRid = numberss[(Math.random() * numberss.size).toInt()]
                createTYRoom(complete, roomRid)
            }
        addDispose(disposable)
    }

    /**
     * Each call handles one queued name and then arranges the next call, so rooms are created
     * strictly one at a time. Once the queue is empty it hands off to getFloorData.
     */
    fun createTYRoom(complete: Boolean, rid: Int) {
        if (roomNames.size > 0) {
            val roomName = roomNames.removeAt(0)
            if (GlobalBean.offLineMode) {
                // Runs on a new thread with its own Looper, so the database calls stay off the
                // main thread. Looper.loop blocks that thread while it processes messages.
                Thread {
                    Looper.prepare()
                    val roomEntity = RoomEntity()
                    roomEntity.rid = rid
                    roomEntity.icon = NortazoIosIconBridge.roomIcon2CNEN(roomName)
                    roomEntity.name = roomName
                    roomEntity.floor = current_foolr
                    roomEntity.uid = App.get().getCurrentUser().getUid()
                    roomEntity.meshPwd = App.get().getCurrentPlace().getPassphrase()
                    RoomRepository.getInstance().createRoomByNeed(roomEntity)
                    // Reads all rooms again after the insert, so the rid just used is no longer
                    // free when the next rid is drawn.
                    val disposable = RoomRepository.getInstance().all
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe { t ->
                            var numberss = GroupIdUtils.createRoomTotal()
                            for (bean in t) {
                                numberss.remove(bean.rid)
                            }
                            val roomRid = numberss[(Math.random() * numberss.size).toInt()]
                            createTYRoom(complete, roomRid)
                        }
                    addDispose(disposable)
                    Looper.loop()
                }.start()
            } else {
                // Example of the group address below: rid 26 becomes "1a", and zero-padding turns
                // it into "001a"; ids whose hex form already has 4 or more digits are left
                // unchanged.
                val sigMeshPcc = NortazoSigMeshPcc.getSigMeshPcc("2", "2", "2")
                var hex = Integer.toHexString(rid)
                while (hex.length < 4) {
                    hex = "0$hex"
                }
                NortazoManager.getInstance(context)
                    .addGroup(
                        NortazoManager.sigMeshBean.meshId,
                        roomName,
                        sigMeshPcc,
                        hex,
                        object : IAddGroupCallback {
                            // The local room keeps the chosen rid, while the groupId returned here
                            // is used only as the device id for the remark property.
                            override fun onSuccess(groupId: Long) {
                                Thread {
                                    Looper.prepare()
                                    val roomEntity = RoomEntity()
                                    roomEntity.rid = rid
                                    roomEntity.icon = NortazoIosIconBridge.roomIcon2CNEN(roomName)
                                    roomEntity.name = roomName
                                    roomEntity.floor = current_foolr
                                    roomEntity.uid = App.get().getCurrentUser().getUid()
                                    roomEntity.meshPwd = App.get().getCurrentPlace().getPassphrase()
                                    RoomRepository.getInstance().createRoomByNeed(roomEntity)
                                    saveRoomProperty(complete, roomEntity, groupId)
                                    Looper.loop()
                                }.start()
                            }

                            // The chain stops here: remaining names stay in roomNames and no
                            // further rooms are created until Save is tapped again.
                            override fun onError(
                                errorCode: String,
                                error: String,
                            ) {
                                hideProgressDialog()
                                ToastUtils.showToast(error)
                            }
                        },
                    )
            }
        } else {
            // getFloorData runs on this prepared Looper thread, not on the main thread.
            Thread {
                Looper.prepare()
                getFloorData(complete)
                Looper.loop()
            }.start()
        }
    }

    /**
     * Stores the room's attributes as a "remark" property on the group. Both the success and the
     * error callback pick a new rid and continue, so a failed property save does not stop the
     * remaining rooms.
     */
    fun saveRoomProperty(complete: Boolean, roomEntity: RoomEntity, groupId: Long) {
        kotlin.concurrent.thread {
            // The room attributes built here become the property value.
            val bizAttribute = NortazoBeanTuyaBuilder.builderRoom(roomEntity)
            val params = java.util.LinkedHashMap<String, Any>()
            // Property parameters: biz type "1", the group id as a decimal string and the code
            // "remark".
            params["bizType"] = "1"
            params["devId"] = groupId.toString()
            params["code"] = "remark"
            params["value"] = bizAttribute
            NortazoManager.getInstance(App.get().getApplicationContext())
                .saveProperty(params, object : DeviceCallBack() {
                    override fun onSuccess() {

                        val disposable = RoomRepository.getInstance().all
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { t ->
                                var numberss = GroupIdUtils.createRoomTotal()
                                for (bean in t) {
                                    numberss.remove(bean.rid)
                                }
                                val roomRid = numberss[(Math.random() * numberss.size).toInt()]
                                createTYRoom(complete, roomRid)
                            }
                        addDispose(disposable)
                    }

                    override fun onError(error: String) {
                        val disposable = RoomRepository.getInstance().all
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { t ->
                                var numberss = GroupIdUtils.createRoomTotal()
                                for (bean in t) {
                                    numberss.remove(bean.rid)
                                }
                                val roomRid = numberss[(Math.random() * numberss.size).toInt()]
                                createTYRoom(complete, roomRid)
                            }
                        addDispose(disposable)
                    }

                })
        }
    }

    fun getFloorData(complete: Boolean) {
        // True pops back to the existing FloorListFragment, keeping this fragment off the stack,
        // and then sorts devices. False asks whether to add rooms to another floor.
        if (complete) {
            hideProgressDialog()
            popTo(FloorListFragment::class.java, false)
            sortAfterCreate()
        } else {
            showAddFloorDialog()
        }
    }

    private fun sortAfterCreate() {
        // Sorting runs only when online; offline mode skips it.
        if (!GlobalBean.offLineMode) {
            val sortManager = DeviceSortManager(null)
            sortManager.startSort()
        }
    }

    /**
     * "No" closes this fragment. "Continue add" keeps it open for the next floor, so the user can
     * queue more rooms for it.
     */
    private fun showAddFloorDialog() {
        HomeActivity.loadTYData()
        val dialog = ConfirmDialog(requireContext())
        dialog.show()
        dialog.setConfirmTitle(R.string.add_other_floor_tip)
        dialog.setOk(R.string.no)
        dialog.setCancel(R.string.continue_add)
        dialog.setOkListener {
            hideProgressDialog()
            pop()
        }

        dialog.setCancelListener {
            hideProgressDialog()
            kotlin.concurrent.thread {
                Looper.prepare()
                // Picks the first floor if it is still empty, else the second; if neither is
                // empty, current_foolr keeps its value. The repository checks run on this
                // background thread.
                if (RoomRepository.getInstance().isFirstFloorEmtpySynchronized) {
                    current_foolr = "first"
                    changeTopTip()
                } else if (RoomRepository.getInstance().isSecondFloorEmtpySynchronized) {
                    current_foolr = "second"
                    changeTopTip()
                }
                Looper.loop()
            }

            // Clears the counts on the main thread, so the next Save queues only the rooms chosen
            // for the new floor.
            Handler(Looper.getMainLooper()).post {
                adapter.resetCount()
            }
        }
        hideProgressDialog()
    }

    /**
     * Posts to the UI thread because callers include io and background threads; if the fragment
     * has no activity, the tip is left unchanged.
     */
    private fun changeTopTip() {
        activity?.runOnUiThread {
            // Chinese locales show a mapped floor name and other locales show current_foolr as it
            // is, for example "ground".
            if (LUtils.isZh(context)) {
                requireView().findViewById<TextView>(R.id.floorNameTv).text =
                    getString(
                        R.string.floor_add_room_top_tip,
                        LUtils.getRoomFloorCnName(current_foolr)
                    )
            } else {
                requireView().findViewById<TextView>(R.id.floorNameTv).text =
                    getString(R.string.floor_add_room_top_tip, current_foolr)
            }
        }
    }

    fun queryGroup() {
        if (NortazoManager.homeID > 0) {
            HomeActivity.loadTYData()
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(floorNmae: String) =
            FloorAddFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, floorNmae)
                }
            }
    }
}
