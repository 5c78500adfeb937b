package com.galnorex.mesh.ui.fragments.device

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.ItemRsibh5Bean
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.bean.uimap.SceneUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.roomdb.bean.MulBindType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.ui.adapter.RsibhToggleAdapter
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.ConfirmDialog

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    private val TAG = javaClass.simpleName

    companion object {
        @JvmStatic
        fun newInstance(deviceEntity: DeviceEditUiBean): DeviceEditFragment {
            return DeviceEditFragment().apply {
                 // The bean is assigned as a field after construction, not passed in the arguments
                 // bundle.
                 deviceEditUiBean = deviceEntity
            }
        }
    }

    /**
     * Starts as an empty bean, and newInstance replaces it before the fragment is shown.
     */
    var deviceEditUiBean = DeviceEditUiBean()

    private val rsibh5InputTypeAdapter = RsibhToggleAdapter()
    private val rsibh5ItemDatas = ArrayList<ItemRsibh5Bean>()
    private val rsibh5InputTypeItemDatas = ArrayList<ItemRsibh5ToggleBean>()
    private var touchPanelControlUiBean = TouchPanelControlUiBean()

    private fun applyRemoteBindings(multiBindTypes: MutableList<MulBindType>, fragment: DeviceEditFragment, did: String) {
        // Bindings are applied only when there are exactly five entries, one for each remote slot;
        // any other count leaves every slot unchanged.
        if (multiBindTypes.size == 5) {
            multiBindTypes.forEachIndexed { index, multiBindType ->
                val addTimeSet = fragment.touchPanelControlUiBean.addTimeSets[index]
                // rc_index picks the table looked up by dst_address: 1 device, 2 group, 3 scene, 4
                // room; any other value leaves the slot untouched.
                if (multiBindType.rc_index == 1) {
                    val deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(multiBindType.dst_address)
                    // A did of zero or less counts as not found, and the slot keeps its previous
                    // state.
                    if (deviceEntity.did>0) {
                        var deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
                        addTimeSet.isABind = true
                        addTimeSet.aBindedIcon = deviceUiMap.onResId
                        addTimeSet.aBindedName = deviceEntity.name
                    }
                } else if (multiBindType.rc_index == 2) {
                    val groupEntity = GroupRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    if (groupEntity.gid > 0) {
                        val groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.icon)
                        addTimeSet.isABind = true
                        addTimeSet.aBindedIcon = groupUiMap.onResId
                        addTimeSet.aBindedName = groupEntity.name
                    }
                } else if (multiBindType.rc_index == 3){
                    val sceneEntity = SceneRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    if (sceneEntity.sid>0) {
                        val sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.icon)
                        addTimeSet.isABind = true
                        addTimeSet.aBindedIcon = sceneUiMap.onResId
                        addTimeSet.aBindedName = sceneEntity.name
                    }
                }else if (multiBindType.rc_index == 4){
                    val roomEntity = RoomRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    if (roomEntity.rid>0) {
                        addTimeSet.isABind = true
                        // Rooms take their icon from RoomTypeProvider by icon name instead of from
                        // a UiMap like the other kinds.
                        addTimeSet.aBindedIcon =
                            RoomTypeProvider().providerNormalSizeByName(App.get(), roomEntity.icon)
                        addTimeSet.aBindedName = roomEntity.name
                    }
                }

            }
        }
    }

    private fun showRemoteBindingNames(fragment: DeviceEditFragment, did: String) {
        // view!! throws if this runs before the view is created or after it is destroyed.
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot1).setVisibility(View.VISIBLE)
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot2).setVisibility(View.VISIBLE)
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot3).setVisibility(View.VISIBLE)
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot4).setVisibility(View.VISIBLE)
        fragment.view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot5).setVisibility(View.VISIBLE)

        // Slot 0 is shown in Tv5, and slots 1 to 4 in Tv1 to Tv4, so the slot order and the view
        // numbering are offset by one.
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv5).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv5).text = fragment.touchPanelControlUiBean.addTimeSets[0].aBindedName
        }
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv1).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv1).text = fragment.touchPanelControlUiBean.addTimeSets[1].aBindedName
        }
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv2).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv2).text = fragment.touchPanelControlUiBean.addTimeSets[2].aBindedName
        }
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[3].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv3).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv3).text = fragment.touchPanelControlUiBean.addTimeSets[3].aBindedName
        }
        if (StringUtils.isEmpty(fragment.touchPanelControlUiBean.addTimeSets[4].aBindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv4).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.r5sbhRemoteControlTv4).text = fragment.touchPanelControlUiBean.addTimeSets[4].aBindedName
        }
    }

    private fun applyPirBindings(multiBindTypes: MutableList<MulBindType>, pirControlUiBean: PirBottomUiBean, did: String) {
        // PIR bindings need exactly two entries; with any other count nothing is set.
        if (multiBindTypes.size == 2) {
            multiBindTypes.forEachIndexed { index, multiBindType ->
                if (multiBindType.rc_index == 1) {
                    val deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(multiBindType.dst_address)
                    if (deviceEntity.did > 0) {
                        val deviceUiMap =  DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
                        // The entry index becomes the position passed to setByPosition, so entry 0
                        // and entry 1 fill the two PIR targets.
                        pirControlUiBean.setByPosition(index,true, deviceUiMap.onResId,deviceEntity.name)
                    }
                } else if (multiBindType.rc_index == 2) {
                    val groupEntity = GroupRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    if (groupEntity.gid > 0) {
                        val uiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.icon)
                        pirControlUiBean.setByPosition(index,true, uiMap.onResId,groupEntity.name)
                    }
                } else if (multiBindType.rc_index == 3) {
                    val sceneEntity = SceneRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    val uiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.icon)
                    pirControlUiBean.setByPosition(index,true, uiMap.onResId,sceneEntity.name)
                }else if (multiBindType.rc_index == 4){
                    val roomEntity = RoomRepository.getInstance().getByIdSync(multiBindType.dst_address)
                    val uiMap = GroupUiMap.getUiMapWithEmptyCheck(roomEntity.icon)
                    pirControlUiBean.setByPosition(index,true, uiMap.onResId,roomEntity.name)
                }
            }
        }
    }

    private fun showPirBindingNames(pirControlUiBean: PirBottomUiBean, fragment: DeviceEditFragment, did: String) {
        // a1 is shown in pirSensorTv and a2 in remoteControlTv; an empty name shows the "no
        // binding" text.
        if (StringUtils.isEmpty(pirControlUiBean.a1BindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.pirSensorTv).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.pirSensorTv).text = pirControlUiBean.a1BindedName
        }

        if (StringUtils.isEmpty(pirControlUiBean.a2BindedName)) {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.remoteControlTv).text = fragment.getString(R.string.bind_device_null)
        } else {
            fragment.view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.remoteControlTv).text = pirControlUiBean.a2BindedName
        }
    }

    private fun toggleRsibh5List(fragment: DeviceEditFragment, view: View) {
        // Any state other than VISIBLE counts as collapsed, so an INVISIBLE list is expanded on
        // the next tap. The arrow points right when collapsed and down when expanded.
        if (fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).getVisibility()==View.VISIBLE){
            fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).setVisibility(View.GONE)
            fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rsibh5LinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp)
        } else {
            fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).setVisibility(View.VISIBLE)
            fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rsibh5LinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    private fun toggleRsibh5InputTypeList(fragment: DeviceEditFragment, view: View) {
        if (fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).getVisibility()==View.VISIBLE){
            fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).setVisibility(View.GONE)
            fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp)
        } else {
            fragment.view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).setVisibility(View.VISIBLE)
            fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    private fun openLinkToSelect(device: DeviceEntity, fragment: DeviceEditFragment, holePosition: Int) {
        // The type and presentFlag strings are read by the selection screen, so they must match
        // its keys exactly.
        val addToSelectType = RxEvents.AddToSelectType("fragment_type_device")
        val content = RxEvents.AddToSelectTypeContent()
        addToSelectType.addToSelectTypeContent = content
        content.presentFlag = "fragment_add_to_select_type_device_rb02"
        content.entityIds = ArrayList()
        // The list holds only this device's did.
        content.entityIds.add(device.did)
        // holePosition carries the input index through to the selection screen.
        content.holePosition = holePosition
        // Only the content object is passed on; addToSelectType itself goes no further than this
        // call.
        fragment.mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent), "device rb02 linkto")
    }

    private fun onToggleModeClick(fragment: DeviceEditFragment, position: Int, isToggleMode: Boolean) {
        Log.e(fragment.TAG, "点击后isToggle = " + isToggleMode)
        val item = fragment.rsibh5InputTypeItemDatas[position]
        // Both lists are indexed by the same position, so each must have more than position
        // entries or this throws.
        val bindItem = fragment.rsibh5ItemDatas[position]
        
        // 非 toggle 模式且已开启 add timer 时，先弹出确认对话框
        if (!item.isToggleMode && bindItem.mulBindType != null && 
            bindItem.mulBindType.isAlreadyAddTimer && bindItem.mulBindType.addTimerEnable == 1) {
            val dialog = ConfirmDialog(fragment.activity as Context)
            dialog.show()
            dialog.setConfirmTitle(R.string.toggle_to_momentary_add_timer_tip)
            dialog.setOkListener {
                // 用户确认，继续切换
                confirmToggleModeChange(fragment, bindItem, position, item, isToggleMode)
            }
            // 取消时保持原状态不变
        } else {
            // 直接切换状态
            item.isToggleMode = !item.isToggleMode
            // The whole list is handed back and fully redrawn, which refreshes every row's mode.
            fragment.rsibh5InputTypeAdapter.setDatas(fragment.rsibh5InputTypeItemDatas)
            fragment.rsibh5InputTypeAdapter.notifyDataSetChanged()
            fragment.rsibh5ToggleClick(item)
            // 同步 mulBindMsg 里的 isToggleMode
            val multiBindTypes = fragment.deviceEditUiBean.deviceEntity.mulBindMsg
            // Entries beyond the end of mulBindMsg are skipped, and only the repository call below
            // stores the change.
            if (position < multiBindTypes.size) {
                multiBindTypes[position].isToggleMode = isToggleMode
            }
            // The flipped item state is sent here, while mulBindMsg above receives the
            // isToggleMode argument.
            DeviceRepository.getInstance().toggleSwitch(fragment.deviceEditUiBean.deviceEntity.hardwareId, position, item.isToggleMode)
        }
    }

    private fun confirmToggleModeChange(fragment: DeviceEditFragment, bindItem: ItemRsibh5Bean, position: Int, item: ItemRsibh5ToggleBean, isToggleMode: Boolean) {
        // 禁用 add timer
        fragment.rsibh5AddTimerDisable(bindItem, position)
        
        // 切换模式
        item.isToggleMode = !item.isToggleMode
        fragment.rsibh5InputTypeAdapter.setDatas(fragment.rsibh5InputTypeItemDatas)
        fragment.rsibh5InputTypeAdapter.notifyDataSetChanged()
        fragment.rsibh5ToggleClick(item)
        
        // 同步 mulBindMsg 里的 isToggleMode
        val multiBindTypes = fragment.deviceEditUiBean.deviceEntity.mulBindMsg
        // As in the direct path, mulBindMsg is updated only when position is within its size.
        if (position < multiBindTypes.size) {
            multiBindTypes[position].isToggleMode = isToggleMode
        }
        DeviceRepository.getInstance().toggleSwitch(fragment.deviceEditUiBean.deviceEntity.hardwareId, position, item.isToggleMode)
    }

    private fun showFanLightOn(fragment: DeviceEditFragment) {
        fragment.view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_on)
    }
}
