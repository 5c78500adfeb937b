package com.galnorex.mesh.ui.fragments.device

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBackLightColorManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBackLightEnableManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBackLightStatusManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBackLightTimeoutManager
import com.galnorex.mesh.managers.edit.device.hcsb.PanelBeepEnableManager
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.adapter.RoomSelectFloorAdapter
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.bottompop.BottomPop
import com.galnorex.mesh.view.bottompop.MultiviewSettingBottomPop
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import com.galnorex.mesh.view.dialogs.WheelItemPickDialog
import io.reactivex.disposables.Disposable

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    private var disposable: Disposable? = null
    private var deviceEditUiBean = DeviceEditUiBean()

    /**
     * Set when a change is kept in memory and the database write is put off.
     */
    private var isNeedSaveDbDelay = false  //延迟存数据库

    private fun onTouchPanelDirectionDialogPop(v: View?){
        val view = LayoutInflater.from(v?.context).inflate(R.layout.pop_room_select_floor_list, null)
        val popWindow = BottomPop(view)
        popWindow.easyShow()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        val mLayoutManager = LinearLayoutManager(requireContext())
        list.layoutManager = mLayoutManager
        val mDividerItemDecoration = DividerItemDecoration(requireContext(), mLayoutManager.orientation)
        list.addItemDecoration(mDividerItemDecoration)
        val data = ArrayList<RoomSelectFloorAdapter.Bean>()
        data.add(RoomSelectFloorAdapter.Bean(getString(R.string.touch_panel_direction_vertical)))
        data.add(RoomSelectFloorAdapter.Bean(getString(R.string.touch_panel_direction_horizontal)))
        data.add(RoomSelectFloorAdapter.Bean(getString(R.string.cancel)))
        val adapter = RoomSelectFloorAdapter(data)
        adapter.setOnItemClickListener { view, position, floorName, floorId ->
            clickTouchPanelDirection(floorId,floorName)
            popWindow.dismiss()
        }
        list.adapter = adapter
    }

    private fun clickTouchPanelDirection(pos: Int, floorName: RoomSelectFloorAdapter.Bean?) {
        val device = deviceEditUiBean.deviceEntity
        if (device != null) {
            // 0 sets vertical and 1 sets horizontal. Any other value leaves isHorizontal
            // unchanged, but the icon is still refreshed and the entity is still marked for a
            // delayed save.
            when(pos){
            0 -> {
                device.isHorizontal = (false)
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tv_touch_panel_direction_des).text = floorName?.floorName
            }
            1 -> {
                device.isHorizontal = (true)
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tv_touch_panel_direction_des).text = floorName?.floorName
            }

            }
            val iconRes = DeviceUiMap.getDeviceUiMapWithEmptyCheck(device.icon)
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(iconRes.onResId)
            // The database write is not done here. It waits on this flag.
            isNeedSaveDbDelay = true
        }
    }

    //触摸屏类型选择
    fun onTouchPanelActiveButtonsDialogPop() {
        // Returns before showing any picker, so no command is built while Bluetooth is off.
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }

        val listener = object : MultiviewSettingBottomPop.MultiviewSettingBottomListener {
            override fun onSelectItem(post: Int, result: String) {
                multiviewSettingData = result
                multiviewSettingPostion = post
            }

            override fun onSave(post: Int, result: String) {
                // result is one of the numeric list entries, so toInt cannot meet a label.
                touchPanelActiveButtonsClick(result.toInt())
            }
        }

        val pop = MultiviewSettingBottomPop(App.get().mActivity)

        pop.setMultiviewSettingBottomListener(listener)
        val list = ArrayList<String>().also {
            it.add("1")
            it.add("2")
            it.add("3")
            it.add("4")
            it.add("6")
        }
        pop.refreshData(list)
        val string = deviceEditUiBean.deviceEntity.mode
        // The current mode is turned into a string so it can match the list entries "1" to "6".
        pop.selectItems(string.toString())
    }

    var multiviewSettingData: String? = null

    //触摸屏类型选择
    fun touchPanelActiveButtonsClick(index:Int) {
        // The index is packed as two bytes, low byte first, after the fixed four-byte prefix. For
        // example, 6 gives 6, 0 and 260 gives 4, 1.
        val touchPanelCmd = byteArrayOf(101, 4, 0, 48, (0xff and (index)).toByte(), (0xff and (index shr 8)).toByte())
        DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, touchPanelCmd, false)
        saveTouchPanelActiveButtons()
    }

    fun saveTouchPanelActiveButtons(){
        val device = deviceEditUiBean.deviceEntity
        if (device != null) {
            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.avtiveNumTv).text = multiviewSettingData
            // This relies on onSelectItem having set multiviewSettingData to one of the numeric
            // list entries before save.
            device.mode = (multiviewSettingData!!.toInt())
            // The icon key is the prefix plus the button count, so 4 gives "unique_key_bws4". The
            // lookup below reads it.
            device.icon =("unique_key_bws"+multiviewSettingData!!.toInt())
            val iconRes = DeviceUiMap.getDeviceUiMapWithEmptyCheck(device.icon)
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(iconRes.onResId)
            // With the back light on, the channel value depends on the button count. So it is sent
            // again: first off, then after a 300 ms pause on with the new mode. The sleep blocks
            // the calling thread for that time.
            if(device.isFanSwitch){
                // back light channel depends on the button count, so send it again
                touchPanelBackLight(0)
                SystemClock.sleep(300)
                // The mode is always non-zero here because the list offers only 1, 2, 3, 4 and 6.
                // So this call takes the "on" branch and sets isFanSwitch back to true. Both calls
                // save the entity through backLightSwitch.
                touchPanelBackLight(device.mode)
            }else{
                // The entity is written on the io scheduler and uploaded on the main thread after
                // the save finishes. The disposable is tracked with the fragment.
                val deviceDisposable = DeviceRepository.getInstance()
                        .createOrUpdate(deviceEditUiBean.deviceEntity)
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe { entity ->
                            PropertyUploadManager().startUpload(entity)
                        }
                // addDispose is given the save subscription so it can be disposed later.
                addDispose(deviceDisposable)
            }

        }
    }

    //触摸屏声音
    private fun clickTouchPanelBeep(){
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val dataPicker = ArrayList<String>()
        dataPicker.add(getString(R.string.enabled))
        dataPicker.add(getString(R.string.disabled))
        val pickDialog = WheelItemPickDialog()
        pickDialog.show(context)
        pickDialog.setSelectListener { position: Int ->
            val enable = when (position) {
                0 -> {
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.beepTv).text = dataPicker[0]
                    true
                }
                1 -> {
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.beepTv).text = dataPicker[1]
                    false
                }
                else -> {
                    false
                }
            }
            showLoadingProgressDialog()
            val manager = PanelBeepEnableManager()
            manager.startConfig(deviceEditUiBean.deviceEntity, enable, clickTouchPanelBeepListener(position, dataPicker))
        }
        pickDialog.setData(dataPicker)
        pickDialog.setTitle(getString(R.string.buttonBeep))
    }

    // 背光
    private fun clickConfigBackLightTimeout(){
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val timeouts = ArrayList<String>()
        val backLightTimeoutArr = resources.getStringArray(R.array.dialog_panel_back_light_timeout)
        backLightTimeoutArr.forEach{
            timeouts.add(it)
        }
        val dialog = WheelItemPickDialog()
        dialog.show(context)
        dialog.setSelectListener { position: Int ->
            showLoadingProgressDialog()
            val isUp = PanelBackLightTimeoutManager()
            // The picked position is passed to the manager as the timeout value without mapping.
            isUp.startConfig(deviceEditUiBean.deviceEntity,position, clickConfigBackLightTimeoutListener(timeouts, position))
        }
        dialog.setData(timeouts)
        dialog.setTitle(getString(R.string.dialog_title_back_light_status))
    }

    //背光颜色
    private fun clickConfigBackLightColor() {
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val colors= ArrayList<String>()
        colors.add(getString(R.string.blue))
        colors.add(getString(R.string.green))
        colors.add(getString(R.string.white))
        val dialog = WheelItemPickDialog()
        dialog.show(context)
        dialog.setSelectListener { position: Int ->
            val color = when (position) {
                // The wheel order blue, green, white maps to the codes 3, 2, 1. An out-of-range
                // position gives 0.
                0 -> 3// blue
                1 -> 2 // green
                2 -> 1 // white
                else -> 0
            }
            showLoadingProgressDialog()
            val isUp = PanelBackLightColorManager()
            isUp.startConfig(deviceEditUiBean.deviceEntity,color, clickConfigBackLightColorListener(colors,  position))
        }
        dialog.setData(colors)
        dialog.setTitle(getString(R.string.dialog_title_back_light_status))
    }

    private fun clickConfigBackLightStatus() {
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val dataPicker: ArrayList<String?> =
            ArrayList<String?>()
        dataPicker.add(getString(R.string.tv_back_light_status_0))
        dataPicker.add(getString(R.string.tv_back_light_status_10))
        val pickDialog: WheelItemPickDialog = WheelItemPickDialog()
        pickDialog.show(context)
        pickDialog.setSelectListener {position: Int ->
            var brightness = when (position) {
                0 -> 0
                1 -> 10
                else -> 0
            }
            showLoadingProgressDialog()
            val manager = PanelBackLightStatusManager()
            manager.startConfig(deviceEditUiBean.deviceEntity,brightness, clickConfigBackLightStatusListener(position, dataPicker))
        }
        pickDialog.setData(dataPicker)
        pickDialog.setTitle(getString(R.string.dialog_title_back_light_status))
    }
    //背光开关状态
    private fun clickConfigBackLightOnOff(){
        if (!BleMeshManager.getInstance().isBleEnabled) {
            RequestEnableBleDialog().show(context)
            return
        }
        val dataPicker = ArrayList<String>()
        dataPicker.add(getString(R.string.enabled))
        dataPicker.add(getString(R.string.disabled))
        val pickDialog = WheelItemPickDialog()
        pickDialog.show(context)
        pickDialog.setSelectListener {position: Int ->
            val enable = when (position) {
                0 -> {
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = dataPicker[0]
                    true
                }
                1 -> {
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = dataPicker[1]
                    false
                }
                else -> {
                    false
                }
            }
            showLoadingProgressDialog()
            val manager = PanelBackLightEnableManager()
            manager.startConfig(deviceEditUiBean.deviceEntity, enable, clickConfigBackLightOnOffListener())
        }
        pickDialog.setData(dataPicker)
        pickDialog.setTitle(getString(R.string.dialog_title_back_light))
    }


    fun touchPanelBackLightClick() {
        val listener = object : MultiviewSettingBottomPop.MultiviewSettingBottomListener {
            override fun onSelectItem(post: Int, result: String) {
                multiviewSettingData = result
                multiviewSettingPostion = post
            }

            override fun onSave(post: Int, result: String) {
                // post is the list position: 0 is off and 1 is on, which matches the index == 0
                // check in touchPanelBackLight.
                touchPanelBackLight(post)
            }
        }

        val pop = MultiviewSettingBottomPop(App.get().mActivity)

        pop.setMultiviewSettingBottomListener(listener)
        val list = ArrayList<String>().also {
            it.add(getString(R.string.socket_off))
            it.add(getString(R.string.socket_on))
        }
        pop.refreshData(list)
        // Preselects by the label text, which touchPanelBackLight sets to socket_off or socket_on.
        val string = view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text.toString()
        pop.selectItems(string)
    }

    fun touchPanelBackLight(index: Int) {
        val device = deviceEditUiBean.deviceEntity
        if (device != null) {
            if(index==0){
                // Clears the last picked value. saveTouchPanelActiveButtons has already copied it
                // into mode before calling here.
                multiviewSettingData = "";
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = getString(R.string.socket_off)
                device.isFanSwitch = false
            }else{
                view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backLightTv).text = getString(R.string.socket_on)
               device.isFanSwitch = true
            }

            // The channel value comes from the button count held in mode. Any count not listed,
            // such as 5, sends 0.
            if(device.mode==1){
                backLightSwitch(index,8)
            }else if(device.mode==2){
                backLightSwitch(index,34)
            }else if(device.mode==3){
                backLightSwitch(index,42)
            }
            else if(device.mode==4){
                backLightSwitch(index,51)
            }
            else if(device.mode==6){
                backLightSwitch(index,63)
            }else{
                backLightSwitch(index,0)
            }
        }
    }

    fun backLightSwitch(index:Int , mode: Int) {
        // When off, both value bytes are zero whatever the mode. Otherwise mode is packed low byte
        // first, so 63 gives 63, 0.
        if( index==0){
            val touchPanelCmd = byteArrayOf(101, 4, 0, 49, 0, 0)
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, touchPanelCmd, false)
        }else{
            val touchPanelCmd = byteArrayOf(101, 4, 0, 49, (0xff and (mode)).toByte(), (0xff and (mode shr 8)).toByte())
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, touchPanelCmd, false)
        }

        // Every back-light command is followed by a save of the entity and an upload once the save
        // succeeds.
        val deviceDisposable = DeviceRepository.getInstance()
                .createOrUpdate(deviceEditUiBean.deviceEntity)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe { entity ->
                    PropertyUploadManager().startUpload(entity)
                }
        addDispose(deviceDisposable)
    }

    fun onTouchPanelCtrlLinkTo(holePosition: Int) {
        // TRIOLLO_CCT devices are handled on the UI thread in place. Other devices leave this
        // fragment, then open the type summary with this device id and hole position.
        if(ProductType.TRIOLLO_CCT == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)){
            activity?.runOnUiThread { onTouchPanelCtrlLinkToOnUiThread() }
        }else {
            pop()
            val data = RxEvents.AddToSelectType("fragment_type_device")
            data.addToSelectTypeContent =
                RxEvents.AddToSelectTypeContent().apply { this.presentFlag =
                    "fragment_add_to_select_type_device_rb02"
                    this.entityIds = arrayListOf(deviceEditUiBean.deviceEntity.did)
                    this.holePosition = holePosition
                }
            mStartFragment(
                AllModuleTypeSummaryFragment
                    .newInstance(data.addToSelectTypeContent)
                , "device rb02 linkto"
            )
        }
    }




}
