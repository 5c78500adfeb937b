/*
 * Shows every floor with its rooms and lets the user delete a whole floor or open screens to add
 * or remove rooms on it. Deleting a floor queues each of its rooms with the devices linked to it.
 * deleteNextStep then drives workUntilEmpty, which sends one group command per device and waits
 * for a GROUP_MODEL_GROUPID reply on App.bus or a 15-second timeout. Once a room has no devices
 * left, it is deleted locally and deleteTYRoom removes its cloud group. When the queue is empty,
 * deleteFromDb cleans the floor's rooms out of every device, deletes them and drops the floor from
 * the list; applyRoom, applyDevice and deletePosition carry this state between the callbacks.
 */
package com.galnorex.mesh.ui.fragments.room

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import au.com.nortazo.www.NortazoManager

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
import com.galnorex.mesh.ui.adapter.EditFloorAdapter
import com.galnorex.mesh.ui.adapter.itemdecoration.SimpleItemDecoration
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.squareup.otto.Subscribe
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Collections
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

class FloorEditFragment : NestLazyFragment() ,View.OnClickListener{
     /**
      * Queue of the rooms of the floor being deleted, each with the devices still to be unbound;
      * consumed from index 0 by workUntilEmpty.
      */
     private  val mulRoomsDeleteBeanList=ArrayList<MulRoomsDeleteBean>()
    private val deleteRooms=ArrayList<RoomEntity>()

    private var progressDialog: DialogMaterial? = null
    private var timeoutDisposable:Disposable?=null
    private var applyRoom:RoomEntity?=null
    private var applyDevice:DeviceEntity?=null
    /**
     * True only between onUserVisible and onUserInvisible; onEvent ignores bus replies while it is
     * false.
     */
    private var isNeedToListenEvent=false
    /**
     * Adapter index of the floor being deleted, set in onDelete and read by deleteFromDb and
     * deleteAdapterPosition.
     */
    private var deletePosition=0
    private var floorName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // ARG_PARAM1 here is the key from this class's own companion object, the one
            // newInstance writes.
            floorName = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.fragment_room_floor_edit, container, false)
        initBySubAfterBindView(view.findViewById<View>(R.id.toolbar))
        return view
    }
    lateinit var mAdapter:EditFloorAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView and initRecy look views up with requireView, so they must run after inflation;
        // initRecy also assigns the lateinit mAdapter that initDatas and the listener use.
        initView()
        initRecy()
        initEvent()
        App.bus.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mAdapter is lateinit, so this assumes onViewCreated has run.
        mAdapter.onDestroyView()
        App.bus.unregister(this)
        closeTimeout()
        hideProgress()
    }

    override fun onUserVisible() {
        // Every call re-enables event handling and reloads the floor list from the room table.
        isNeedToListenEvent=true
        initDatas()
    }

    override fun onUserInvisible() {
       isNeedToListenEvent=false
    }

    fun initView(){
        // View ids come from the com.calterex.csrmeshdemo2 R class, while layouts, drawables and
        // strings come from com.galnorex.ble.R.
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility=View.VISIBLE
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).visibility=View.VISIBLE
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setText(R.string.save_cap)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setAllCaps(true)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.eidt_floor_title)
    }

    fun initEvent(){
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener(this)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener(this)
    }

    val listener:EditFloorAdapter.FloorEditListener=object : EditFloorAdapter.FloorEditListener{
        // Bluetooth must pass LUtils.checkEnableBleDialogCanNext first. Then the floor's position
        // is kept, the dialog is shown, and on io each room of the floor is queued with every
        // stored device whose roomIds contain its rid. deleteNextStep is started from that io
        // thread.
        override fun onDelete(position: Int) {
            if (!LUtils.checkEnableBleDialogCanNext())
                return
            deletePosition=position
            val data=mAdapter.getDatas()
            data?.let {
                showProgress()
                Observable.just("collection begin").subscribeOn(Schedulers.io())
                    .doOnNext{
                       data[position].rooms.forEach {
                           val mulRoomsDeleteBean=MulRoomsDeleteBean()
                           mulRoomsDeleteBean.roomEntity=it
                           mulRoomsDeleteBeanList.add(mulRoomsDeleteBean)

                           // The device table is read again for each room, so a device in several
                           // rooms of the floor is queued under each of them.
                           val allDevice=DeviceRepository.getInstance().allSynchronized
                           for (ddd in allDevice){
                               val ids=ddd.roomIds
                               if (ids.contains(it.rid)){
                                   mulRoomsDeleteBean.deviceEntities.add(ddd)
                               }
                           }
                       }

                    }.subscribe {
                        //开始第一个删除，如果绑定设备数量为0 删除后直接进行下一个
                        deleteNextStep()
                    }
            }
        }

        // Opens FloorAddRoomFragment for this floor, where its rooms can be picked and removed.
        override fun onRemove(position: Int) {
            if (!LUtils.checkEnableBleDialogCanNext())
                return

            val data=mAdapter.getDatas()
            data?.let {
                extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                    .start(FloorAddRoomFragment.newInstance(data[position].floorName))
            }
        }

        // Opens FloorAddFragment for this floor after the same Bluetooth check.
        override fun onAdd(position: Int) {
            if (!LUtils.checkEnableBleDialogCanNext())
                return
            val data=mAdapter.getDatas()
            data?.let {
                extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                    .start(FloorAddFragment.newInstance(data[position].floorName))
            }
        }

    }
    fun initRecy(){
        mAdapter=EditFloorAdapter(requireContext())
        mAdapter.listener = listener
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).setAdapter(mAdapter)
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).setLayoutManager(LinearLayoutManager(requireContext()))
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).addItemDecoration(SimpleItemDecoration(requireContext(),20))
    }

    /**
     * Groups all rooms by floor in the order floors first appear. A floor entry is created even
     * when its first row is an isEmptyFloor placeholder, so a floor holding only placeholders
     * still shows with no rooms.
     */
    fun  initDatas(){
        val d=RoomRepository.getInstance().getAll().compose(RxGenericHelper.subIoObMain())
            .subscribe {
                val list=ArrayList<EditFloorAdapter.Bean>()
                it.forEach {
                    val beans=list.filter { element->element.floorName==it.floor }
                    var bean:EditFloorAdapter.Bean?
                    if (beans.isNullOrEmpty()){
                        bean= EditFloorAdapter.Bean(it.floor)
                        list.add(bean)
                        //如果是空的Room，则不添加
                        if (!it.isEmptyFloor){
                            bean.rooms.add(it)
                        }
                    }else{
                        if (!it.isEmptyFloor){
                            beans[0].rooms.add(it)
                        }
                    }
                }
                // Floors rank ground 0, first 1, second 2, and any other name also ranks 0, tying
                // with ground; for example, first against ground gives 1 - 0 = 1, so ground comes
                // first. Collections.sort is stable, so tied floors keep their grouping order.
                Collections.sort(list,object : Comparator<EditFloorAdapter.Bean>{
                    override fun compare(bean1: EditFloorAdapter.Bean?, bean2: EditFloorAdapter.Bean?): Int {
                        var sort1 = 0
                        var sort2 = 0
                        if(bean1!!.floorName == "ground") {
                            sort1 = 0
                        } else if(bean1!!.floorName=="first") {
                                sort1=1
                            } else if(bean1!!.floorName == "second") {
                                sort1=2
                            }
                        if (bean2!!.floorName == "ground") {
                            sort2 = 0
                        } else if (bean2!!.floorName == "first") {
                                sort2=1
                        }else if(bean2!!.floorName == "second") {
                            sort2=2
                        }
                        return sort1-sort2
                    }

                })

                mAdapter.setDatas(list)
                mAdapter.notifyDataSetChanged()
            }
        addDispose(d)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Both the back icon and the save text just pop this screen; edits are stored as each
            // action completes.
            R.id.leftIv->pop()
            R.id.rightTv->pop()
        }
    }

    /**
     * @return if all completed
     */
    private fun workUntilEmpty():Boolean{
        // Returns true only when the queue is already empty. A room with no devices left is
        // removed, deleted from the room table and passed to deleteTYRoom, and false is returned
        // because the next step then comes from deleteTYRoom's callbacks. Otherwise the next
        // device becomes applyDevice and receives a group command.
        if (mulRoomsDeleteBeanList.isNullOrEmpty()){
            return true
        }
        val mulRoomsDeleteBean=mulRoomsDeleteBeanList[0]
        if (mulRoomsDeleteBean.deviceEntities.isNullOrEmpty()){
            mulRoomsDeleteBeanList.remove(mulRoomsDeleteBean)
            RoomRepository.getInstance().deleteSync(mulRoomsDeleteBean.roomEntity)
            deleteTYRoom(mulRoomsDeleteBean.roomEntity)
            return false
       }
        applyDevice=mulRoomsDeleteBean.deviceEntities.removeAt(0)
        applyRoom=mulRoomsDeleteBean.roomEntity
        applyRoom?.let {
            applyDevice?.let {
                var i=-1
                // i ends as the groupIndex of the last entry for this room with belong 1, or -1 if
                // none matches.
                for (groupIndexBean in applyDevice!!.groupIndexBeans){
                    if (groupIndexBean.groupId==applyRoom!!.rid&&groupIndexBean.belong==1){
                        i=groupIndexBean.groupIndex
                    }
                }
                // The timer is armed before the command, so a device that never replies is skipped
                // after 15 seconds.
                startTimeout()
                GroupModel.setModelGroupIdReal(applyDevice!!.hardwareId, 0xFF, i, 0, 0)
            }
        }
        return false
    }

    private fun showProgress(){
        progressDialog?.let {
            if (it.isShowing){
                it.dismiss()
            }
        }

        // A new non-cancelable dialog replaces any earlier one, so back presses and outside
        // touches cannot dismiss it mid-deletion.
        progressDialog=DialogMaterial(activity as Context,getString(R.string.deleting_device), null)
        val customView= TextView(activity as Context)
        customView.setText(R.string.resetting_device)
        progressDialog?.setBodyView(customView)
        progressDialog?.setCancelable(false)
        progressDialog?.setShowProgress(true)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.show()

    }

    private fun hideProgress(){
        progressDialog?.let {
            if (it.isShowing){
                it.dismiss()
            }
        }
    }

    /**
     * If no reply comes within 15 seconds, deleteNextStep runs on the main thread without changing
     * or saving the device; its links to the room are still removed later by deleteFromDb, which
     * walks every device.
     */
    private fun startTimeout(){
        timeoutDisposable=Observable.just("start time out").subscribeOn(Schedulers.io())
            .delay(15,TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                //删除失败 执行下一个
                deleteNextStep()
            }
        timeoutDisposable?.let {
            addDispose(it)
        }
    }

    fun closeTimeout(){
        // Does nothing when no timer exists or it has already been disposed.
        timeoutDisposable?.let {
            if(!it.isDisposed)
                it.dispose()
        }
    }

    private fun deleteFromDb(){
       // On io, for each room of the floor at deletePosition, every device containing its rid
       // loses it from roomIds, its roomItemStates for that room and its group entries for that
       // room with belong 1. Each such device is saved. Then all rooms with the floor's name are
       // deleted, and the adapter is updated on the main thread.
       val diposable= Observable.just("begin").subscribeOn(Schedulers.io())
            .flatMap {
                val rooms=mAdapter.getDatas()?.let {datas->
                    val floorBean=datas[deletePosition]
                    val list=floorBean.rooms
                    val deviceEntities=DeviceRepository.getInstance().allSynchronized
                    //整层移除，当然也要考虑，整层移除需要把表里 groupindexbean的值置空
                    for (rr in list){
                        for (dd in deviceEntities){
                            if (dd.roomIds.contains(rr.rid)){
                                dd.roomIds.remove(rr.rid)
                                // Iterators let matching entries be removed in place while walking
                                // the device's own lists.
                                val roomItemStateIt=dd.roomItemStates.iterator()
                                while (roomItemStateIt.hasNext()){
                                    val roomItemState=roomItemStateIt.next()
                                    if (roomItemState.rid==rr.rid){
                                        roomItemStateIt.remove()
                                    }
                                }
                                val groupIndexIt=dd.groupIndexBeans.iterator()
                                while (groupIndexIt.hasNext()){
                                    val groupIndexBean=groupIndexIt.next()
                                    if (groupIndexBean.groupId==rr.rid&&groupIndexBean.belong==1){
                                        groupIndexIt.remove()
                                    }
                                }
                                DeviceRepository.getInstance().updateSync(dd)
                            }
                        }
                    }
                    RoomRepository.getInstance().deleteByFloorNameSync(floorBean.floorName)
                    return@flatMap Observable.just(true)
                }
                rooms
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                deleteAdapterPosition()
            }
        addDispose(diposable)
    }

    /**
     * Removes the deleted floor from the adapter list and redraws, then deletes rooms by that
     * floor name again on a plain background thread.
     */
    private fun deleteAdapterPosition(){
        val data=mAdapter.getDatas()
        data?.let {
            if (it.size>0){
                val bean=it.removeAt(deletePosition)
                mAdapter?.notifyDataSetChanged()
                Thread {
                    RoomRepository.getInstance().deleteByFloorNameSync(bean.floorName)
                }.start()

            }

        }
    }

    /**
     * listen group response add or not
     */
    @Subscribe
    fun onEvent(responseEvent: MeshResponseEvent){
        // Replies are handled only while the fragment is user-visible; a GROUP_MODEL_GROUPID from
        // the pending device's hardwareId finishes that device through removeRoomID, and replies
        // from other devices are ignored.
        if (!isNeedToListenEvent){
            return
        }
        when(responseEvent.what){

            MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID->{
                applyRoom?.let {room->
                    applyDevice?.let {device->
                        val groupId=responseEvent.data.getInt("GroupID")
                        val deviceId=responseEvent.data.getInt("DeviceIdSrc")
                        if (device.hardwareId==deviceId){
                            removeRoomID(applyDevice!!,applyRoom!!)
                        }

                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Strips the room from the device's roomIds, roomItemStates and belong-1 group entries,
     * cancels the timeout so it cannot also advance the queue, saves the device in the background
     * and moves on to the next command.
     */
    private fun removeRoomID(device:DeviceEntity,room:RoomEntity){
        //1.数据库删除groupid
        device.roomIds.remove(room.rid)
        val roomItemStateIt=device.roomItemStates.iterator()
        while (roomItemStateIt.hasNext()){
            val roomItemState=roomItemStateIt.next()
            if (roomItemState.rid==room.rid){
                roomItemStateIt.remove()
            }
        }
        val groupIndexIt=device.groupIndexBeans.iterator()
        while (groupIndexIt.hasNext()){
            val groupIndexBean=groupIndexIt.next()
            if (groupIndexBean.groupId==room.rid&&groupIndexBean.belong==1){
               groupIndexIt.remove()
            }
        }
        closeTimeout()
        val di=DeviceRepository.getInstance().update(device).subscribeOn(Schedulers.io()).subscribe()
        addDispose(di)
        deleteNextStep()
    }

    private fun deleteTYRoom(room:RoomEntity){
         // Final step for a room whose devices are done: offline mode just continues after 350 ms;
         // otherwise the room's cloud group is looked up by rid as at least four hex digits, e.g.
         // rid 300 gives "12c" and then "012c", and deleted.
         if (GlobalBean.offLineMode){
             Observable.just("delay").delay(350,TimeUnit.MILLISECONDS)
                 .subscribe {
                     deleteNextStep()
                 }
         }else{
             if (NortazoManager.sigMeshBean!=null){
                 var uuid = Integer.toHexString(room.rid)
                 while (uuid.length < 4) {
                     uuid = "0$uuid"
                 }
                 val group=   NortazoManager.allGroups.get(uuid)
                 if (group!=null){
                     NortazoManager.getInstance(App.get().applicationContext).delGroup(group.id, object : IResultCallback{
                         override fun onSuccess() {
                             // After a successful delete the wait grows at 350 ms per device in
                             // the group, so 3 devices give 1050 ms before the next step.
                             val time = (group.deviceBeans.size*350).toLong()
                             Observable.just("delay").delay(time,TimeUnit.MILLISECONDS)
                                 .subscribe {
                                     deleteNextStep()
                                 }
                         }
                         override fun onError(errorCode: String, error: String) {
                             // After an error the chain continues on a new thread after 100 ms;
                             // that thread prepares a Looper for deleteNextStep, and the quit
                             // comes before loop, so loop returns and the thread ends.
                             Thread {
                                 Looper.prepare()
                                 SystemClock.sleep(100)
                                 deleteNextStep()
                                 Looper.myLooper()?.quitSafely()
                                 Looper.loop()
                             }.start()

                         }
                     })
                 }else {
                     // With no matching cloud group a failure toast is shown, yet the queue still
                     // continues through the same delayed thread.
                     ToastUtils.showToast(R.string.fail)
                     Thread {
                         Looper.prepare()
                         SystemClock.sleep(100)
                         deleteNextStep()
                         Looper.myLooper()?.quitSafely()
                         Looper.loop()
                     }.start()
                 }
             }
         }
    }

    fun deleteNextStep(){
        // Reached from io, timer, main and plain threads, so hiding the dialog and starting
        // deleteFromDb are posted to the main thread.
        if (workUntilEmpty()){
            //若workUntilEmpty 返回true 则代表所有项目已经删除完成，可以清空数据库了
            activity?.runOnUiThread {
               hideProgress()
               deleteFromDb()
            }
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"

        /**
         * @param floorName name of the floor to edit.
         * @return A new instance of fragment FloorEditFragment.
         */
        @JvmStatic
        fun newInstance(floorName: String) =
            FloorEditFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, floorName)

                }
            }
    }
}
