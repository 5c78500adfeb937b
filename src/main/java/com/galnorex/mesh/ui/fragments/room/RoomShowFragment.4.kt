package com.galnorex.mesh.ui.fragments.room

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.DragEvent
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.View.OnDragListener
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.R
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.api.PowerModel
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.RoomCustomViewBean
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.itemstate.RoomItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.RemoteImageView
import com.galnorex.mesh.view.RoomCustomView
import com.tuya.smart.sdk.api.IResultCallback
import io.reactivex.disposables.Disposable

class RoomShowFragment : NestLazyFragment() {


    private var disposable: Disposable? = null



    private var dragIv: ImageView? = null
    private var ivw = 0
    private var ivh = 0

    var isDeleteMode = false




    fun reLayout(view: View, x: Float, y: Float) {


        // Returns without placing anything if the custom view is missing.
        if (requireView().findViewById<RoomCustomView>(R.id.customView) == null) {
            println("customView is null")
            return
        }



        // Deferred until after layout so the measured sizes of the icon and the custom view are
        // known.
        view.post {
            var x = x
            var y = y

            // Half sizes, used to centre the icon: custom view 800 wide and icon 100 wide give x =
            // 400 - 50 = 350.
            ivh = view.measuredHeight / 2
            ivw = view.measuredWidth / 2

            Log.e("View", "x:$x y:$y")

            val width = requireView().findViewById<RoomCustomView>(R.id.customView).measuredWidth
            val height = requireView().findViewById<RoomCustomView>(R.id.customView).measuredHeight


            Log.e("parent", "width:$width height:$height")

            if (y <= 0 && x <= 0) {
                y = (height / 2 - ivh).toFloat()
                x = (width / 2 - ivw).toFloat()
            } else {
                if (x <= 0)
                    x = if (bitMapHeight < height) (height - bitMapHeight + ivw / 2).toFloat() else 0f

                // Keeps the right edge inside: custom view 800 wide, icon 100 wide, x 750 becomes
                // 700.
                if (x + view.measuredWidth > width) {
                    x = (width - view.measuredWidth).toFloat()
                }


                if (y <= 0)
                    y = if (bitMapWidth < width) (width - bitMapWidth + ivw / 2).toFloat() else 0f


                if (y + view.measuredHeight > height) {
                    y = (height - view.measuredHeight).toFloat()
                }

            }
            view.x = x
            view.y = y
            Log.e("showPop", "" + x + "    " + y)
        }

    }





    private var roomEntity: RoomEntity? = null
    private var bgBitmap: Bitmap? = null


    var test = false

    private var bitMapWidth: Int = 0
    private var bitMapHeight: Int = 0


    val lock = Any()


    internal val roomDeviceEntitys = ArrayList<DeviceEntity>()
    // image for every room custom view item
    private val roomDeviceImageView = ArrayList<RemoteImageView>()




    fun allClick(isON: Boolean) {
        roomEntity?.let {

            synchronized(lock) {

                for (iv in roomDeviceImageView) {
                    if (isDeleteMode)
                        iv.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                    else if (isON)
                        iv.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                    else
                        iv.setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)
                }


                // Retry count is 0 while the room command is sent and is set back to 3 only at the
                // end of the mesh branch.
                MeshLibraryManager.getInstance().retryCount = 0


                val p = if (isON) PowerState.ON else PowerState.OFF

                // The database write runs off the main thread but holds the same lock as the list
                // rebuild in createSubView, so the loop never sees a half-cleared list.
                Thread {// save to local db
                    synchronized(lock) {
                        for (roomDeviceEntity in roomDeviceEntitys) {
                            if (isON) {
                                roomDeviceEntity.power = 1//1 on 0 off
                            } else
                                roomDeviceEntity.power = 0//1 on 0 off
                            DeviceRepository.getInstance().updateSync(roomDeviceEntity)
                        }
                    }
                }.start()//save to local db

                // Online with a gateway, the command goes through NortazoManager to the room's
                // group; otherwise it goes straight to the mesh using the room id.
                if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
                    // group id of the room as 4-digit hex
                    var id = Integer.toHexString(it.rid)
                    while (id.length < 4){
                        id = "0$id"
                    }
                    // With no matching gateway group, no room-wide command is sent on this path;
                    // the curtain commands below still go out.
                    var group = NortazoManager.allGroups.get(id)
                    if (group != null){
                        val DPSs = KxDevice.getCommandsByDps("clniiasn","1",isON)

                        NortazoManager.getInstance(App.get().applicationContext).publishDps(NortazoManager.sigMeshBean.getMeshId(),group,DPSs,object : IResultCallback {
                            override fun onError(code: String?, error: String?) {
                            }

                            override fun onSuccess() {
                            }
                        })
                    }
                    // Curtains get their own open or close command on both paths, so they follow
                    // the on/off choice.
                    for (roomDeviceEntity in roomDeviceEntitys) {
                        if (ProductType.CURTAIN == ProductType.getByName(roomDeviceEntity.hardwareName)) {//1 on 0 off
                            if (isON) {
                                onCurtainOpenClick(roomDeviceEntity)
                            } else {
                                onCurtainCloseClick(roomDeviceEntity)
                            }
                        }
                    }
                }else{
                    PowerModel.setState(it.rid, p, true)//ALL devices

                    for (roomDeviceEntity in roomDeviceEntitys) {
                        if (ProductType.CURTAIN == ProductType.getByName(roomDeviceEntity.hardwareName)) {//1 on 0 off
                            if (isON) {
                                onCurtainOpenClick(roomDeviceEntity)
                            } else {
                                onCurtainCloseClick(roomDeviceEntity)
                            }
                        }
                    }

                    MeshLibraryManager.getInstance().retryCount = 3
                }

            }
        }
    }






    //Refresh the icon dynamically
    fun refreshDeviceUI() {
        roomEntity?.let {
            val disposable = DeviceRepository.getInstance().getByRid(it.rid)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe { deviceEntitys ->
                    // Update every icon from its device's power state
                    for (j in deviceEntitys.indices) {

                        // The room can be cleared before the query returns; in that case no icon
                        // is touched.
                        if (roomEntity == null) return@subscribe
                        val dE = deviceEntitys[j]

                        // If there are fewer icons than queried devices, the whole update stops,
                        // which avoids an index past the end.
                        if (roomDeviceImageView == null || roomDeviceImageView.size < deviceEntitys.size)
                            return@subscribe


                        if (dE.power != 0) {
                            if (isDeleteMode)
                                roomDeviceImageView[j].setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                            else
                                roomDeviceImageView[j].setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                        } else {
                            if (isDeleteMode)
                                roomDeviceImageView[j].setImageResource(com.galnorex.ble.R.drawable.room_device_off_delete_image_mode)
                            else
                                roomDeviceImageView[j].setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)
                        }


                    }
                }
            // The subscription is passed to addDispose instead of being kept in the disposable
            // field.
            addDispose(disposable)
        }

    }







    fun refreshPowerState() {
        for (index in roomDeviceEntitys.indices) {
            // Every entry with the same dbId is checked, so the icon at index shows the power of
            // the last entry sharing that dbId.
            for (two in roomDeviceEntitys.indices) {
                if (roomDeviceEntitys[index].dbId == roomDeviceEntitys[two].dbId) {
                    if (roomDeviceEntitys[two].power!=0){
                        if (isDeleteMode){
                            roomDeviceImageView[index].setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                        }else{
                            roomDeviceImageView[index].setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)
                        }

                    }else {
                        if (isDeleteMode)
                            roomDeviceImageView[index].setImageResource(com.galnorex.ble.R.drawable.room_device_off_delete_image_mode)

                        else
                            roomDeviceImageView[index].setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)

                    }
                }
            }
        }
    }





    fun createSubView(deviceEntitys: ArrayList<DeviceEntity>) {

        // Nothing is built without the background bitmap, because its size sets the custom view's
        // size.
        if (bgBitmap == null) return
        synchronized(lock) {
            // Devices and icons are rebuilt as parallel lists in the same order the icons are
            // added to customView. A child index from indexOfChild is therefore also a valid index
            // into roomDeviceEntitys.
            roomDeviceEntitys.clear()
            roomDeviceImageView.clear()
        }

        requireView().findViewById<RoomCustomView>(R.id.customView).removeAllViews()

        //bitMap
        val params2 =
            RelativeLayout.LayoutParams(bgBitmap!!.width, bgBitmap!!.height)
        Log.e("createSubView", "" + bgBitmap!!.width + "," + bgBitmap!!.height)

        // Cached so reLayout can read the bitmap size later.
        bitMapWidth = bgBitmap!!.width
        bitMapHeight = bgBitmap!!.height

        params2.addRule(RelativeLayout.CENTER_IN_PARENT)

        requireView().findViewById<RoomCustomView>(R.id.customView).layoutParams = params2

        val roomViewList = ArrayList<RoomCustomViewBean>()


        for (i in deviceEntitys.indices) {
            if (roomEntity == null) continue
            val dE = deviceEntitys[i]

            var roomItemState: RoomItemState? = null
            // If a device has several states for this room, the last one wins.
            for (ris in dE.roomItemStates) {
                if (ris.rid == roomEntity!!.rid) roomItemState = ris
            }



            // A device new to this room gets a state for this room id, added to the entity in
            // memory only; this method does not save it.
            if (roomItemState == null) {//initial
                roomItemState = RoomItemState()
                roomItemState.rid = roomEntity!!.rid
                dE.roomItemStates.add(roomItemState)
            }

            val roomViewBean = RoomCustomViewBean()
            val iv = RemoteImageView(requireContext())

            synchronized(lock) {
                roomDeviceEntitys.add(dE)
                roomDeviceImageView.add(iv)
            }


            dragIv = iv

            roomViewBean.iv = iv

            if (dE.power != 0) {
                if (isDeleteMode)
                    iv.setImageResource(com.galnorex.ble.R.drawable.room_device_on_delete_image_mode)
                else
                    iv.setImageResource(com.galnorex.ble.R.drawable.room_device_on_image_mode)

            } else {
                if (isDeleteMode)
                    iv.setImageResource(com.galnorex.ble.R.drawable.room_device_off_delete_image_mode)
                else
                    iv.setImageResource(com.galnorex.ble.R.drawable.room_device_off_image_mode)
            }

            requireView().findViewById<RoomCustomView>(R.id.customView).addView(iv)  //directly add

            // reLayout does its work in a post, so it reads the icon's measured size after layout,
            // not at this point.
            reLayout(iv,compaOld(roomItemState.roomAxisX,requireView().findViewById<ImageView>(R.id.bgIv).measuredWidth,requireView().findViewById<ImageView>(R.id.bgIv).width),compaOld(roomItemState.roomAxisY,requireView().findViewById<ImageView>(R.id.bgIv).measuredHeight,requireView().findViewById<ImageView>(R.id.bgIv).height)
                           )
            iv.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            iv.setRandomCustomLayout(true)


            roomViewList.add(roomViewBean)
            iv.setListener(object : RemoteImageView.Listener {
                override fun onDragStart(imageView: ImageView) {
                    setClickIndex(requireView().findViewById<RoomCustomView>(R.id.customView).indexOfChild(iv))



                    startDrag(iv)


                    // The drag listener moves whichever icon dragIv holds, so it must point at the
                    // icon being dragged.
                    dragIv = iv

                    setDrag(true)
                }

                override fun onClick(imageView: ImageView) {

                    if (isDeleteMode) {//当不能删除的时候,就直接返回

                        // In delete mode, only users who pass the admin check can delete.
                        if (!LUtils.isAdminCanDo(context)) return
                        setClickIndex(
                            requireView().findViewById<RoomCustomView>(R.id.customView).indexOfChild(iv)
                        )
                        clickView = iv

                        clickDeleteLogic()


                    } else {
                        setClickIndex(
                            requireView().findViewById<RoomCustomView>(R.id.customView).indexOfChild(iv)
                        )
                        // clickIndex comes from the child index, which matches the list index
                        // because both were filled in the same order.
                        val dE = roomDeviceEntitys[clickIndex]
                        onPower(dE.power != 0)

                    }


                }

                override fun onLongClick(imageView: ImageView) {
                    setClickIndex(requireView().findViewById<RoomCustomView>(R.id.customView).indexOfChild(iv))
                    showPop(imageView)

                }
            })
        }




        requireView().findViewById<RoomCustomView>(R.id.customView).setOnDragListener(dragListener)
    }





    //drag
    val dragListener =
        OnDragListener { _, event ->
            val v = dragIv


            when (event.action) {
                DragEvent.ACTION_DROP -> {

                    Log.e("dragView", "drop")

                    // On drop the custom view is sized to the bitmap again, so the drop position
                    // is clamped against that size.
                    val params = RelativeLayout.LayoutParams(bgBitmap!!.width, bgBitmap!!.height)
                    Log.e(
                        "createSubView",
                        "" + bgBitmap!!.width + "," + bgBitmap!!.height
                    )

                    bitMapWidth = bgBitmap!!.width
                    bitMapHeight = bgBitmap!!.height

                    params.addRule(RelativeLayout.CENTER_IN_PARENT)

                    requireView().findViewById<RoomCustomView>(R.id.customView).layoutParams = params


                    // A drop with no dragged icon is still reported as handled.
                    if (v == null) return@OnDragListener true

                    reLayout(v, event.x, event.y)

                    // The drag flag is cleared 200 ms after the drop, not at once.
                    Handler().postDelayed({
                        setDrag(false)
                    }, 200)


                }
                DragEvent.ACTION_DRAG_EXITED -> Log.e("dragView", "drag exit")
                DragEvent.ACTION_DRAG_ENDED -> Log.e("dragView", "drag end")
                DragEvent.ACTION_DRAG_LOCATION -> {
                    if (v == null) return@OnDragListener true
                    reLayout(v, event.x, event.y)
                    // The extra repositioning passes only run when test is true.
                    for (i in 0..3) {
                        if (test) reLayout(v, event.x, event.y)

                        Log.e("dragView", "drag location")
                    }
                }
                else -> {
                }
            }
            true
        }


    fun startDrag(v: View?){
        val clipDataItem = Intent()
        // The clip data is a placeholder; the listener uses dragIv, not the dragged data.
        clipDataItem.putExtra("data", "nothing")

        val dragData = ClipData.newIntent("value", clipDataItem)

        val dragShadow = View.DragShadowBuilder(v)

        v?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)

        // startDragAndDrop exists from API 24; older versions use startDrag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            v?.startDragAndDrop(dragData, dragShadow, null, 0)
        else
            v?.startDrag(dragData, dragShadow, null, 0)
    }


    var rgbcwBottomUiBean: RgbcwBottomUiBean = RgbcwBottomUiBean()

    var switchBottomUiBean: SwitchBottomUiBean = SwitchBottomUiBean()

    var dimmerBottomUiBean: DimmerBottomUiBean = DimmerBottomUiBean()



    private fun clickDeleteLogic(){
        clickView?.let {
            val dE = roomDeviceEntitys[clickIndex]

            deleteLogic(dE,it)
        }









        // Runs even when clickView is null, so the drag flag is always cleared.
        setDrag(false)


    }
}
