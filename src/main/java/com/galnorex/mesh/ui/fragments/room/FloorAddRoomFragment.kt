/*
 * Lets the user pick rooms on one floor from a paged grid and deletes the selected ones, unbinding
 * their devices first. After confirmation, the selected rooms go into a queue of
 * MulRoomsDeleteBean entries. Each entry holds a room and every stored device whose roomIds
 * contain its rid. Without a gateway, workUntilEmpty sends one group command per device and waits
 * for either a GROUP_MODEL_GROUPID reply on App.bus or a 15-second timeout before moving on; with
 * a gateway, deleteSelectedRooms deletes each room's cloud group instead. Both paths end in
 * deleteFromDb, which strips the rooms from every stored device and deletes them, and with a
 * gateway saveAllLocalDeviceProperty then pushes each changed device before returning to
 * FloorListFragment.
 */
package com.galnorex.mesh.ui.fragments.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.GroupModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.room.MulRoomsDeleteBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.ui.adapter.RoomFloorAddRoomViewPagerAdapter
import com.galnorex.mesh.ui.adapter.ViewPageItemListener
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.project.TuyaUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.squareup.otto.Subscribe
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_room_floor_add_room.*

import java.util.concurrent.TimeUnit

/**
 * Key for the floor name in the fragment's arguments, written by newInstance and read back in
 * onCreate.
 */
private const val ARG_PARAM1 = "param1"

class FloorAddRoomFragment : NestLazyFragment(), View.OnClickListener {
    private var floorName: String? = null
    /**
     * Rooms of the floor shown in the pager; handed to the adapter in initView, filled in
     * initDatas, and their isSecleted flags are set by item clicks and the All On and All Off
     * buttons.
     */
    val fakeBeans = arrayListOf<RoomEntity>()
    /**
     * One indicator dot per page of 16 rooms, in page order, so a pager position indexes it
     * directly.
     */
    val points = arrayListOf<ImageView>()
    lateinit var mAdapter: RoomFloorAddRoomViewPagerAdapter
    /**
     * Devices changed by deleteFromDb that still need their properties pushed;
     * saveAllLocalDeviceProperty removes them from the front one per call.
     */
    private var localDeviceEntitys: ArrayList<DeviceEntity>? = ArrayList()
    // 删除房间的列表
    private val mulRoomsDeleteBeanList by lazy { ArrayList<MulRoomsDeleteBean>() }
    private val deleteRooms: MutableList<RoomEntity> = ArrayList()

    companion object {
        // Stores the floor name in the arguments; initDatas later loads only the rooms of that
        // floor.
        @JvmStatic
        fun newInstance(floorName: String) =
            FloorAddRoomFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, floorName)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments floorName stays null, and that null is what initDatas passes to
        // getByFloor.
        arguments?.let {
            floorName = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_room_floor_add_room, container, false).apply {
            initBySubAfterBindView(findViewById<View>(R.id.toolbar))
        }
    }

    /**
     * initView must run before initDatas, because the data subscriber calls mAdapter, a lateinit
     * property that only initView assigns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        initDatas()
        App.bus.register(this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering stops onEvent, and closing the timeout keeps a pending 15-second callback
        // from driving the deletion queue after the view is gone.
        App.bus.unregister(this)
        closeTimeout()
        hideProgress()
    }

    fun initView() {
        // Selection lives on each RoomEntity's isSecleted flag, which the confirm handler and
        // deleteFromDb later read back through mAdapter.getDatas().
        mAdapter =
            RoomFloorAddRoomViewPagerAdapter(fakeBeans, object : ViewPageItemListener {
                override fun onItemClick(dataIndex: Int, view: View?) {
                    mAdapter.getIitemByPostition(dataIndex).isSecleted =
                        !mAdapter.getIitemByPostition(dataIndex).isSecleted
                    mAdapter.notifyDataSetChanged()
                }

                // Long presses are accepted but do nothing.
                override fun onItemLongClick(dataIndex: Int, view: View?) {

                }
            })
        viewPage.setAdapter(mAdapter)

        leftIv.setVisibility(View.VISIBLE)
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightIv.setVisibility(View.VISIBLE)
        rightIv.setImageResource(R.drawable.navigation_home)
        nextTv.setText(R.string.remove_cap)
        mainTitleTv.setText(R.string.floor_remove_room_title)

        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Moves the highlighted dot to the page that was just selected.
            override fun onPageSelected(position: Int) {
                showIndexPoint(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    fun initEvent() {
        leftIv.setOnClickListener(this)
        rightIv.setOnClickListener(this)
        nextTv.setOnClickListener(this)
        allOnTv.setOnClickListener(this)
        allOffTv.setOnClickListener(this)
    }

    /**
     * Loads the floor's rooms through subIoObMain, so the subscriber that builds the dots and
     * redraws the pager touches views from the main thread.
     */
    fun initDatas() {
        addDispose(
            RoomRepository.getInstance().getByFloor(floorName).compose(
                RxGenericHelper.subIoObMain()
            ).subscribe {
                //移除掉空的楼层
                val iter: MutableIterator<RoomEntity> = it.iterator()
                // Walking with the iterator lets flagged rows be removed from the loaded list in
                // place, so they never reach fakeBeans and can't be selected for deletion.
                while (iter.hasNext()) {
                    val roomBean: RoomEntity = iter.next()
                    if (roomBean.isEmptyFloor) iter.remove()
                }
                // Rooms are appended rather than replacing the list, so anything fakeBeans already
                // holds stays in it.
                fakeBeans.addAll(it)
                //显示指示点
                (if (fakeBeans.size % 16 == 0) fakeBeans.size / 16 else fakeBeans.size / 16 + 1).let { pointsCount ->
                    (pointsCount - 1).let begin@{ last ->
                        if (last < 0) return@begin
                        // pointsCount is the page count at 16 rooms per page, rounded up: 17 rooms
                        // give 17 / 16 + 1 = 2 pages and dots 0 and 1; 16 rooms give exactly 1;
                        // with no rooms last is -1 and no dot is created.
                        0.rangeTo(
                            last
                        ).forEach {
                            // Each dot is a wrap-content image with 5 dp margins on both sides
                            // that starts with the unselected drawable.
                            val image = ImageView(activity).apply {
                                layoutParams =
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        marginStart =
                                            ScreenUtils.dip2px(
                                                activity,
                                                5F
                                            )
                                        marginEnd =
                                            ScreenUtils.dip2px(
                                                activity,
                                                5F
                                            )
                                    }
                                setImageResource(R.drawable.shape_device_list_dot_unsel)
                            }
                            viewPagePointRoot.addView(image)
                            points.add(image)
                        }
                    }
                }

                mAdapter.notifyDataSetChanged()
                // Marks the first page's dot once all dots exist.
                showIndexPoint(0)
            }
        )
    }

    /**
     * Resets every dot to unselected and then marks the one at index; nothing happens when the
     * floor has no rooms or no dots were made, and index is used directly as a position in points.
     */
    fun showIndexPoint(index: Int) {
        if (fakeBeans.size != 0) {
            if (points.size > 0) {
                points.forEach {
                    it.setImageResource(R.drawable.shape_device_list_dot_unsel)
                }
                points[index].setImageResource(R.drawable.shape_device_list_dot_sel)
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Back pops one screen, while the home icon finishes the whole activity.
            R.id.leftIv -> {
                pop()
            }
            R.id.rightIv -> {
                activity?.finish()
            }
            R.id.nextTv -> {
                //判断网关是否在线
                if (isAlllowDelete()) {
                    val confirmDialog = ConfirmDialog(requireContext())
                    confirmDialog.show()
                    confirmDialog.setConfirmTitle(R.string.remove_room_confirm)
                    confirmDialog.setCancel(R.string.cancel)
                    // On OK the progress dialog appears, and then, on an io thread, every selected
                    // room is queued with the stored devices whose roomIds contain its rid.
                    confirmDialog.setOkListener {
                        showProgress()
                        Observable.just("collection begin")
                            .subscribeOn(Schedulers.io())
                            .doOnNext {
                                mAdapter.getDatas().forEach { roomEntity ->
                                    if (roomEntity.isSecleted) {
                                        val mulRoomsDeleteBean = MulRoomsDeleteBean()
                                        mulRoomsDeleteBean.roomEntity = roomEntity
                                        mulRoomsDeleteBeanList.add(mulRoomsDeleteBean)
                                        // The whole device table is read again for each selected
                                        // room, and a device that sits in several selected rooms
                                        // is queued under each of them.
                                        DeviceRepository.getInstance().allSynchronized.forEach { deviceEntity ->
                                            if (deviceEntity.roomIds.contains(roomEntity.rid)) {
                                                mulRoomsDeleteBean.deviceEntities.add(deviceEntity)
                                            }
                                        }
                                    }
                                }
                            }
                            .subscribe {
                                // This subscriber runs on the same io thread, so both paths start
                                // off the main thread; UI work is posted back to it further along.
                                if (NortazoManager.isHaveGateway) {
                                    deleteSelectedRooms()
                                } else {
                                    // A true result means no device needed a command, so the rooms
                                    // are finished at once; otherwise onEvent or the timeout
                                    // continues the queue later.
                                    if (workUntilEmpty()) {
                                        activity?.runOnUiThread {
                                            hideProgress()
                                            deleteFromDb()
                                        }
                                    }
                                }
                            }

                    }

                } else {
                    ToastUtils.showToast(R.string.gateway_offline)
                }
            }
            // Styles All On as chosen and All Off as not, then selects every room on the floor.
            R.id.allOnTv -> {
                allOnTv.setBackgroundResource(R.drawable.shape_btn_all_on_sel)
                allOnTv.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.btn_text_sel
                    )
                )
                allOffTv.setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
                allOffTv.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.btn_text_unsel
                    )
                )
                //全选
                fakeBeans.forEach {
                    it.isSecleted = true
                }
                mAdapter.notifyDataSetChanged()
            }
            // The reverse of All On: styles All Off as chosen and clears every room's selection.
            R.id.allOffTv -> {
                allOnTv.setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
                allOnTv.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.btn_text_unsel
                    )
                )
                allOffTv.setBackgroundResource(R.drawable.shape_btn_all_off_sel)
                allOffTv.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.btn_text_sel
                    )
                )
                //全不选
                fakeBeans.forEach {
                    it.isSecleted = false
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    fun btnOff(){
        allOnTv.setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
        allOnTv.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.btn_text_unsel
            )
        )
        allOffTv.setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
        allOffTv.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.btn_text_unsel
            )
        )
    }

    /**
     * The answer depends only on NortazoManager's isHaveGateway and isOnline flags as read at call
     * time.
     */
    fun isAlllowDelete(): Boolean {
        if (NortazoManager.isHaveGateway) {
            if (NortazoManager.isOnline) {
                return true
            } else
                return false
        } else {
            return true
        }

    }

    /**
     * Handles the head of the queue. A room with no devices left is deleted from the room table
     * and the method recurses; otherwise the next device becomes applyDevice, gets a command, and
     * false is returned to wait for its reply. Returns true only once the queue is empty. Example:
     * room A with no devices and room B with d1 and d2. The first call deletes A and sends to d1.
     * The calls after d1's and d2's replies send to d2 and then delete B, returning true.
     */
    fun workUntilEmpty(): Boolean {
        if (mulRoomsDeleteBeanList.isEmpty()) {
            return true
        }
        val mulRoomsDeleteBean: MulRoomsDeleteBean = mulRoomsDeleteBeanList.get(0);
        if (mulRoomsDeleteBean.deviceEntities.isEmpty()) {
            mulRoomsDeleteBeanList.remove(mulRoomsDeleteBean)
            RoomRepository.getInstance().deleteSync(
                mulRoomsDeleteBean.roomEntity
            )
            // 移除完成之后，再从列表里移除一个Device

            return workUntilEmpty()
        } else {
            applyDevice = mulRoomsDeleteBean.deviceEntities.removeAt(0)

            applyRoom = mulRoomsDeleteBean.roomEntity

            applyDevice?.let { device ->
                applyRoom?.let { room ->
                    var index = -1
                    // Iterates over a copy of the group entries; index ends as the groupIndex of
                    // the last entry for this room with belong 1, or -1 if none matches.
                    device.groupIndexBeans.toList().forEach { groupBean ->
                        if (groupBean.groupId == room.rid && groupBean.belong == 1) {
                            index = groupBean.groupIndex

                        }
                    }
                    // The timer is armed before the command is sent, so a device that never
                    // answers still lets the queue advance after 15 seconds.
                    startTimeout()
                    GroupModel.setModelGroupIdReal(
                        device.hardwareId,
                        0xff,
                        index,
                        0,
                        0
                    )
                }
            }
            return false
        }
    }

    /**
     * Gateway path, one room per call: an empty queue hands over to deleteFromDb; otherwise the
     * head room's cloud group is deleted and the method calls itself again after a delay or at
     * once on failure.
     */
    fun deleteSelectedRooms() {
        if (mulRoomsDeleteBeanList.isEmpty()) {
            deleteFromDb()
        } else {
            val mulRoomsDeleteBean = mulRoomsDeleteBeanList.removeAt(0)
            // Offline mode makes no cloud call; after 350 ms the next room is started and only
            // then is this room's row deleted.
            if (GlobalBean.offLineMode) {
                val delay = 350L
                Observable.just("delay").delay(delay, TimeUnit.MILLISECONDS).subscribe {
                    deleteSelectedRooms()
                    RoomRepository.getInstance().deleteSync(mulRoomsDeleteBean.roomEntity)
                }
            } else {
                // rid is written as four lowercase hex digits to match the keys of
                // NortazoManager.allGroups, e.g. rid 26 gives "1a" and then "001a".
                var groupId = Integer.toHexString(mulRoomsDeleteBean.roomEntity.rid)
                while (groupId.length < 4) {
                    groupId = "0" + groupId
                }
                // With no matching cloud group the room is skipped at once; its row is still
                // removed later by deleteFromDb with the other selected rooms.
                val group = NortazoManager.allGroups.get(groupId)
                if (group != null) {
                    NortazoManager.getInstance(App.get().applicationContext).delGroup(
                        group.id,
                        object : IResultCallback {
                            override fun onSuccess() {
                                // The wait scales with the group's size at 350 ms per device; for
                                // example, 4 devices give 1400 ms before the next room starts.
                                val delay = (350 * (group.deviceBeans.size)).toLong()
                                Observable.just("delay").delay(
                                    delay,
                                    TimeUnit.MILLISECONDS
                                ).subscribe {
                                    deleteSelectedRooms()
                                    RoomRepository.getInstance().deleteSync(mulRoomsDeleteBean.roomEntity)
                                }
                            }

                            // On failure the next room starts at once, and this room's row is left
                            // for deleteFromDb to delete.
                            override fun onError(errorCode: String, error: String) {
                                deleteSelectedRooms()
                            }

                        })
                } else {
                    deleteSelectedRooms()
                }
            }
        }
    }

    /**
     * Room and device of the group command now awaiting a reply; set by workUntilEmpty and read by
     * onEvent and the timeout callback.
     */
    private var applyRoom: RoomEntity? = null
    private var applyDevice: DeviceEntity? = null
    private var timeoutDisposable: Disposable? = null
    private var progressDialog: DialogMaterial? = null

    /**
     * Any dialog still showing is dismissed before a new one replaces it, and the new one can't be
     * cancelled by back or an outside touch while the deletion chain runs.
     */
    private fun showProgress() {
        if (progressDialog != null && progressDialog!!.isShowing)
            progressDialog!!.dismiss()
        progressDialog = DialogMaterial(
            activity, getString(R.string.deleting_device),
            null
        )
        val message = TextView(activity)
        message.setText(R.string.resetting_device)
        progressDialog!!.setBodyView(message)
        progressDialog!!.setCancelable(false)
        progressDialog!!.setShowProgress(true)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.show()
    }

    private fun hideProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * If no reply arrives within 15 seconds, the pending device is saved as it stands, still
     * listing the room, and the queue advances the same way the confirm handler started it. The
     * callback runs off the main thread, so UI work is posted with runOnUiThread. onEvent calls
     * closeTimeout first when the reply comes in time.
     */
    private fun startTimeout() {
        timeoutDisposable =
            Observable.just("start time out").delay(15, TimeUnit.SECONDS)
                .subscribeOn(
                    Schedulers.io()
                )
                .subscribe {
                    applyDevice?.let { device ->
                        DeviceRepository.getInstance().update(device)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    }
                    if (NortazoManager.isHaveGateway) {
                        deleteSelectedRooms()
                    } else {
                        if (workUntilEmpty()) {
                            activity?.runOnUiThread {
                                hideProgress()
                                deleteFromDb()
                            }
                        }
                    }
                }
        timeoutDisposable?.let { addDispose(it) }
    }

    /**
     * Does nothing when no timer was started or it has already ended or been disposed.
     */
    fun closeTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable!!.isDisposed) {
            timeoutDisposable!!.dispose()
        }
    }

    /**
     * On io, every device listing a selected room's rid loses that rid from roomIds. It also loses
     * that room's roomItemStates and its group entries for the room with belong 1. Each such
     * device is saved and kept in localDeviceEntitys. The selected rooms are then deleted, and the
     * result is handled on the main thread.
     */
    fun deleteFromDb() {
        localDeviceEntitys?.clear()
        addDispose(
            Observable.just("begin").subscribeOn(Schedulers.io()).flatMap {
                val roomList = ArrayList<RoomEntity>()
                mAdapter.getDatas().forEach { roomEntity ->
                    if (roomEntity.isSecleted) {
                        roomList.add(roomEntity)
                    }
                }
                val allDevices = DeviceRepository.getInstance().getAllSynchronized()
                roomList.forEach { room ->
                    allDevices.forEach { device ->
                        if (device.roomIds.contains(room.rid)
                        ) {
                            device.roomIds.remove(Integer.valueOf(room.rid))

                            // Removal walks a copy so the device's own list can be edited during
                            // the loop; the same holds for the group entries below.
                            val itemStates = ArrayList(device.roomItemStates)
                            itemStates.forEach {
                                if (it.rid == room.rid) {
                                    device.roomItemStates.remove(it)
                                }
                            }

                            val groupBeans = ArrayList(device.groupIndexBeans)
                            groupBeans.forEach {
                                if (it.groupId == room.rid && it.belong == 1) {
                                    device.groupIndexBeans.remove(it)
                                }
                            }

                            // A device found in several selected rooms is added once per room, so
                            // it may be pushed more than once.
                            localDeviceEntitys?.add(device)
                            DeviceRepository.getInstance().updateSync(device)
                        }
                    }
                }

                // All selected rooms are deleted in one call, only after every affected device has
                // been saved.
                RoomRepository.getInstance().deleteRoomEntitysSync(roomList)
                Observable.just("complete")
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // With a gateway, the changed devices are pushed to the cloud before leaving;
                    // otherwise the screen goes straight back to the floor list.
                    if (NortazoManager.isHaveGateway) {
                        saveAllLocalDeviceProperty()
                    } else {
                        popTo(FloorListFragment::class.java, false)
                    }
                }
        )

    }

    /**
     * Drains localDeviceEntitys one device per call and recurses from both callbacks, so one
     * failed save does not stop the rest. Devices that are not found by node id in
     * allDeviceByNodeID, or for which the builder returns null, are skipped. Once the list is
     * empty, the dialog is hidden and the stack pops back to FloorListFragment.
     */
    fun saveAllLocalDeviceProperty() {
        val entitys = localDeviceEntitys
        if (entitys != null && entitys.size > 0) {
            android.util.Log.e("保存Device属性", "DeviceSize:" + entitys.size)
            val entity = entitys.removeAt(0)
            android.util.Log.e("保存Device属性", "DeviceName:" + entity.name)
            // The stored did is turned into a node id, because allDeviceByNodeID is keyed by node
            // id, and the cloud devId comes from the bean found there.
            var devId = LUtils.getNodeIdWithDeviceId(entity.did)
            val allBean = au.com.nortazo.www.NortazoManager.allDeviceByNodeID[devId]
            if (allBean != null) {
                val tuyaBean = NortazoBeanTuyaBuilder.builderDevice(entity)
                if (tuyaBean != null) {
                    TuyaUtils.getInstance(activity)
                        .saveSigleDeviceProperty(
                            allBean.devId,
                            tuyaBean,
                            object : DeviceCallBack() {
                                override fun onError(error: String) {
                                    saveAllLocalDeviceProperty()
                                }

                                override fun onSuccess() {
                                    saveAllLocalDeviceProperty()
                                }
                            })
                } else {
                    saveAllLocalDeviceProperty()
                }
            } else {
                saveAllLocalDeviceProperty()
            }
        } else {
            android.util.Log.e("保存Device属性", "完成")
            hideProgress()
            popTo(FloorListFragment::class.java, false)
        }
    }

    /**
     * Completes the command sent by workUntilEmpty. Only a GROUP_MODEL_GROUPID whose DeviceIdSrc
     * equals the pending device's hardwareId counts. That device loses the room from roomIds,
     * roomItemStates and its belong-1 group entries, is saved in the background, and the next
     * command goes out.
     */
    @Subscribe
    fun onEvent(e: MeshResponseEvent) {
        var data: Bundle?
        when (e.what) {
            MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID -> {
                applyRoom?.let { room ->
                    applyDevice?.let { device ->
                        data = e.data;
                        val gId = data!!.getInt("GroupID");
                        val deviceIdSrc = data!!.getInt("DeviceIdSrc");
                        if (device.hardwareId == deviceIdSrc) {
                            // 说明当前的是删除组
                            device.roomIds.remove(Integer.valueOf(room.rid))
                            val itemStates = ArrayList(device.roomItemStates)
                            itemStates.forEach {
                                if (it.rid == room.rid) {
                                    device.roomItemStates.remove(it)
                                }
                            }
                            val groupBeans = ArrayList(device.groupIndexBeans)
                            groupBeans.forEach {
                                if (it.groupId == room.rid && it.belong == 1) {
                                    device.groupIndexBeans.remove(it)
                                }
                            }
                            // Cancelling before workUntilEmpty keeps the old timer from advancing
                            // the queue a second time; workUntilEmpty arms a new one if another
                            // device remains.
                            closeTimeout()
                            addDispose(
                                DeviceRepository.getInstance().update(device)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe()
                            )

                            if (workUntilEmpty()) {
                                activity?.runOnUiThread {
                                    hideProgress()
                                    deleteFromDb()
                                }
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
