/*
 * Shows the devices returned by getBesideRid for the room, minus blacklisted hardware names, in a
 * paged 4 by 4 grid, and adds the one the user picks to the room. Only one device may be selected,
 * and the grid click handler undoes any tap that would select a second. Saving hands the room and
 * device to RoomAddDeviceManager; on success it signals other screens over RxBus, starts a
 * 15-second timer and returns to RoomShowFragment. The other methods add a device to a cloud
 * group, store it and save the room and device remark properties through NortazoManager, and
 * onEvent starts that chain when a group reply names waitForAddDevice.
 */
package com.galnorex.mesh.ui.fragments.room

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.add.room.RoomAddDeviceManager
import com.galnorex.mesh.managers.interfaces.OperationAddGroupListener
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.activitys.HomeActivity
import com.galnorex.mesh.ui.adapter.GridViewPagerAdapter
import com.galnorex.mesh.ui.adapter.ViewPageItemListener
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper
import com.squareup.otto.Subscribe
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_room_add_device.*

class RoomAddDeviceFragment : NestLazyFragment(), View.OnClickListener {

    private var roomEntity: RoomEntity? = null
    // Kept in step with largUiBean: index i of both lists refers to the same device, which onClick
    // relies on to map selections back.
    val deviceEntities = arrayListOf<DeviceEntity>()

    val largUiBean = arrayListOf<LargeListItemUiBean>()

    val points = arrayListOf<ImageView>()

    lateinit var mAdapter: GridViewPagerAdapter
    lateinit var loadingDialog: ProgressTipDialog
    // Device whose group reply onEvent waits for; saveDevice dereferences it with !!, so it must
    // be set before that chain runs.
    private var waitForAddDevice: DeviceEntity? = null
    private var timeOutDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast needs the argument that newInstance stores as a serializable RoomEntity.
            roomEntity = it.getSerializable(ARG_PARAM1) as RoomEntity
        }
        // Paired with the onPause call in onDestroyView.
        AlertTipDialog.getInstance().onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View? = inflater.inflate(R.layout.fragment_room_add_device, container, false)
        initBySubAfterBindView(view!!.findViewById(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        context?.let {
            // loadingDialog is lateinit and set only when a context is present, and later calls
            // assume it was.
            loadingDialog = ProgressTipDialog(it)
        }
        // initGridView must precede initDatas, whose subscriber uses mAdapter.
        initGridView()
        initEvent()
        initDatas()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AlertTipDialog.getInstance().onPause()
    }


    fun initView() {
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        mainTitleTv.text = getString(R.string.room_add_device_title)

    }

    fun initEvent() {
        leftIv.setOnClickListener(this)
        nextTv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                pop()
            }
            R.id.nextTv -> {
                // Selected UI beans are mapped back to devices by index; more than one selection
                // and no selection each show their own toast instead of saving.
                var selectedDeviceList = arrayListOf<DeviceEntity>()
                largUiBean.forEachIndexed { index, largeListItemUiBean ->
                    if (largeListItemUiBean.isOn) {
                        selectedDeviceList.add(deviceEntities[index])
                    }
                }
                if (selectedDeviceList.size > 1) {
                    ToastUtils.showToast(R.string.only_can_select_one_device)
                } else if (selectedDeviceList.size > 0) {
                    clickStartSave(selectedDeviceList)
                } else {
                    ToastUtils.showToast(R.string.select_a_device_at_lease)
                }
            }
        }
    }

    private fun clickStartSave(result: ArrayList<DeviceEntity>) {
        // Nothing happens unless Bluetooth passes the check; the dialog is shown only if it isn't
        // already up.
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return
        }
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
        RoomAddDeviceManager().startAdd(roomEntity, result, object :
            OperationAddGroupListener{
            override fun onSuccess() {
                // The timer starts before the refresh events, the pop to RoomShowFragment is
                // posted 200 ms later on the main looper, and the dialog closes right away.
                createTimeOut()
                RxBus.get().send(RxEvents.DeviceReLoadData())
                RxBus.get().send(RxEvents.RoomShowRefreshDb())
                Handler(Looper.getMainLooper()).postDelayed({
                    popTo(RoomShowFragment::class.java, false)
                }, 200)
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }

            override fun onFail(failList: MutableList<DeviceEntity>?, code: String?, msg: String?) {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
                // failList is dereferenced with !!, so the manager must pass a list. Failed
                // devices are named, each followed by a comma, before the failure text; an empty
                // list shows the manager's msg instead.
                if (failList!!.size>0) {
                    val sb = StringBuilder()
                    failList.forEach {
                        sb.append(it.name).append(",")
                    }
                    sb.append(getString(R.string.process_fail))

                    AlertTipDialog.getInstance().show(context,sb.toString())

                }else{
                    AlertTipDialog.getInstance().show(context,msg)
                }

            }
        })


    }


    fun addDeviceListToGroup(rid: String, deviceEntity: DeviceEntity) {
        var dealRid = rid
        // Group keys in NortazoManager.allGroups are at least four characters, so shorter ids get
        // leading zeros; for example, room rid 10 arrives as hex "a" and is looked up as "000a".
        // Longer ids pass through unchanged.
        while (dealRid.length < 4) {
            dealRid = "0$dealRid"
        }
        val nortazoGroup = NortazoManager.allGroups[dealRid]
        val deviceBean: DeviceBean? = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                deviceEntity.did)]
        // Both the group and the device must already be known to NortazoManager. Otherwise the
        // timeout is cancelled, the dialog is closed and a toast is shown.
        if (nortazoGroup != null && deviceBean != null) {
            // On success the device row is created or updated, then a new thread builds the room
            // remark and saves the group property, which in turn leads to saving the device
            // property.
            NortazoManager.getInstance(context)
                .addDeviceToGroup(nortazoGroup.id, deviceBean.devId, object : IResultCallback {
                    override fun onSuccess() {
                        addDispose(DeviceRepository.getInstance()
                            .createOrUpdate(deviceEntity)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe {
                                Thread {
                                    var roomM = NortazoBeanTuyaBuilder.builderRoom(roomEntity)
                                    var groupId = nortazoGroup.id
                                    saveSigleGroupProperty(groupId, roomM, deviceEntity)

                                }.start()
                            })
                    }

                    override fun onError(errorCode: String, error: String) {
                        // A cloud error shows its text, closes the dialog and cancels the timer,
                        // ending the chain.
                        ToastUtils.showToast(error)
                        if (loadingDialog.isShowing) {
                            loadingDialog.dismiss()
                        }
                        cancelTimeout()
                    }
                })
            // Runs right after the request is sent, without waiting for its result.
            HomeActivity.loadTYData()
        } else {
            cancelTimeout()
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            ToastUtils.showToast("Room or Device is null")
        }
    }

    // Pads rid the same way, e.g. hex "1f4" becomes "01f4", but continues to saveDevice whether
    // the cloud call succeeds or fails.
    fun addDeviceToTYGroup(rid: String, deviceEntity: DeviceEntity) {
        var dealRid = rid
        while (dealRid.length < 4) {
            dealRid = "0$dealRid"
        }
        val nortazoGroup = NortazoManager.allGroups[dealRid]
        val deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                deviceEntity.did)]
        if (nortazoGroup != null && deviceBean != null) {
            NortazoManager.getInstance(context)
                .addDeviceToTYGroup(nortazoGroup.id, deviceBean.devId, object : IResultCallback {
                    override fun onSuccess() {
                        saveDevice(nortazoGroup)

                    }

                    override fun onError(errorCode: String, error: String) {
                        saveDevice(nortazoGroup)
                    }
                })
        } else {
            cancelTimeout()
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            ToastUtils.showToast("Room or Device is null")
        }
    }


    // Stores waitForAddDevice, then on a new thread saves the room remark to the group, which
    // leads on to the device property.
    fun saveDevice(groupBean: GroupBean) {
        addDispose(DeviceRepository
            .getInstance().createOrUpdate(waitForAddDevice!!)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                Thread {
                    var roomM = NortazoBeanTuyaBuilder.builderRoom(roomEntity)
                    var groupId = groupBean.id
                    saveSigleGroupProperty(groupId, roomM, waitForAddDevice)

                }.start()
            })


    }

    fun initDatas() {
        roomEntity?.let {
            addDispose(
                DeviceRepository.getInstance()
                    .getBesideRid(it.rid)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                        it.forEach { deviceEntity ->
                            if (!DeviceBlackList.isShowBlackList(deviceEntity.hardwareName)) {
                                deviceEntities.add(deviceEntity)
                                var lui = LargeListItemUiBean()
                                lui.name = deviceEntity.name
                                var dum = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
                                lui.imageResOff = dum.onResId
                                lui.imageResOn = dum.selectedResId
                                lui.isOn = false
                                largUiBean.add(lui)
                            }
                        }
                        mAdapter.setDatas(largUiBean)
                        mAdapter.notifyDataSetChanged()
                    })
        }
    }


    @Subscribe
    fun onEvent(event: MeshResponseEvent) {

        val eventDesc = event.what
        // Only GROUP_MODEL_GROUPID replies from the device in waitForAddDevice, while a room is
        // set, go further; the cloud step is posted to the main looper with the room's rid in
        // unpadded hex, which addDeviceToTYGroup pads.
        if (eventDesc == MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID) {
            event.data.getInt("GroupID")
            val deviceId = event.data.getInt("DeviceIdSrc")
            deviceId.let {
                waitForAddDevice?.let { wait ->
                    roomEntity?.let { roomEntity ->
                        if(wait.hardwareId == deviceId){
                            Handler(Looper.getMainLooper()).post{
                                var rmid = Integer.toHexString(roomEntity.rid)
                                addDeviceToTYGroup(rmid,wait)
                            }
                        }
                    }
                }
            }
        }
    }


    fun initGridView() {
        mAdapter = GridViewPagerAdapter(object : ViewPageItemListener {
            override fun onItemLongClick(dataIndex: Int, view: View?) {

            }

            override fun onItemClick(dataIndex: Int, view: View?) {
                // Toggles first and counts afterwards; if that made two selections the toggle is
                // undone and a toast shown. Example: A is on, tapping B gives 2, so B is turned
                // off again.
                largUiBean[dataIndex].isOn = !largUiBean[dataIndex].isOn
                var trueCount = 0
                largUiBean.forEach {
                    if (it.isOn) trueCount++
                }
                if (trueCount > 1) {
                    largUiBean[dataIndex].isOn = !largUiBean[dataIndex].isOn
                    ToastUtils.showToast(R.string.only_can_select_one_device)
                } else {
                    mAdapter.notifyDataSetChanged()
                }

            }

        })
        // Each page holds 4 rows of 4 cells, matching the row and column counts given to the
        // indicator below.
        val manager = PagerGridLayoutManager(
            4, 4,
            1
        )
        manager.setAllowContinuousScroll(false)
        recyclerView.layoutManager = manager
        val snapHelper = PagerGridSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mAdapter
        manager.setPageListener(plistener)
        pageIndicator.setMyRow(4)
        pageIndicator.setMyColumn(4)
        /*!!! 就可以通过 PageListener 中的 onPageSelect(pageIndex) 来更新指示器状态 !!!*/
        pageIndicator.setRecyclerView(recyclerView)
    }


    // Created with the fragment, so it already exists when initGridView passes it to the layout
    // manager; it forwards page count and page selection to the indicator.
    private val plistener: PagerGridLayoutManager.PageListener = object : PagerGridLayoutManager.PageListener {
        override fun onPageSizeChanged(pageSize: Int) {
            /*!!!PageSize Changed!!!*/
            pageIndicator.setMyTotalPageCount(pageSize)
        }

        override fun onPageSelect(pageIndex: Int) {
            /*!!!Page Select, pageIndex = 0, 1, 2 ...!!!*/
            pageIndicator.onPageSelected(pageIndex)
        }
    }

    fun createTimeOut() {
        // After 15 seconds the dialog closes and, if a device is still pending, a send-failed
        // toast names it; cancelTimeout stops this once the property save finishes or the cloud
        // call fails.
        timeOutDisposable = Observable.just("time out")
            .delay(15, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe({
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
                if (waitForAddDevice != null) {

                    ToastUtils.showToast(
                        getString(
                            R.string.device_send_cmd_failed,
                            waitForAddDevice!!.name
                        )
                    )
                }
            })

        timeOutDisposable?.let {
            addDispose(it)
        }
    }

    fun cancelTimeout() {
        // Does nothing when no timer exists or it has already ended.
        timeOutDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    fun saveSigleGroupProperty(
        groupID: Long,
        values: String,
        deviceEntity: DeviceEntity?
    ) {
        // Writes the room remark to the group with bizType 1; either callback goes on to save the
        // device property, so a group failure doesn't stop the chain.
        var scheduleMap = mutableMapOf<String, Any>()
        scheduleMap["bizType"] = 1
        scheduleMap["devId"] = groupID
        scheduleMap["code"] = "remark"
        scheduleMap["value"] = values
        NortazoManager.getInstance(context).saveProperty(scheduleMap, object : DeviceCallBack() {
            override fun onSuccess() {
                saveDeviceProperty(deviceEntity)
            }

            override fun onError(error: String) {
                saveDeviceProperty(deviceEntity)
            }

        })
    }

    fun saveDeviceProperty(deviceEntity: DeviceEntity?) {
        var deviceBean: DeviceBean? = null
        if (NortazoManager.allDeviceByNodeID != null && deviceEntity != null) {
            deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(
                deviceEntity.did
            )]
        }
        // If the device is null, unknown by node id in allDeviceByNodeID or has no mac, the screen
        // refreshes and returns without saving, leaving the timer running.
        if (deviceBean == null || deviceBean.mac == null || deviceEntity == null) {
            RxBus.get().send(RxEvents.RoomShowRefreshDb())
            Handler(Looper.getMainLooper()).postDelayed({
                popTo(RoomShowFragment::class.java, false)
            }, 200)
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            return
        }
        val content: String = NortazoBeanTuyaBuilder.builderDevice(deviceEntity)
        var scheduleMap = mutableMapOf<String, Any>()
        // The device remark uses bizType 0 and the cloud devId; either result cancels the timer,
        // refreshes the room screen's data, returns to it after 200 ms and closes the dialog.
        scheduleMap["bizType"] = 0
        scheduleMap["devId"] = deviceBean.getDevId()
        scheduleMap["code"] = "remark"
        scheduleMap["value"] = content
        NortazoManager.getInstance(App.get().applicationContext)
            .saveProperty(scheduleMap, object : DeviceCallBack() {
                override fun onSuccess() {
                    cancelTimeout()
                    RxBus.get().send(RxEvents.RoomShowRefreshDb())
                    Handler(Looper.getMainLooper()).postDelayed({
                        popTo(RoomShowFragment::class.java, false)
                    }, 200)
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                }

                override fun onError(error: String) {
                    cancelTimeout()
                    RxBus.get().send(RxEvents.RoomShowRefreshDb())
                    Handler(Looper.getMainLooper()).postDelayed({
                        popTo(RoomShowFragment::class.java, false)
                    }, 200)
                    if (loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                    }
                }
            })
    }

    companion object {
        private const val ARG_PARAM1 = "param1"


        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param roomEntity the room to add a device to.
         * @return A new instance of fragment RoomAddDeviceFragment.
         */
        @JvmStatic
        fun newInstance(roomEntity: RoomEntity) =
            RoomAddDeviceFragment().apply {
                arguments = Bundle().apply {
                    // The room travels as a serializable argument, so onCreate gets its own
                    // deserialized RoomEntity.
                    putSerializable(ARG_PARAM1, roomEntity)

                }
            }
    }
}
