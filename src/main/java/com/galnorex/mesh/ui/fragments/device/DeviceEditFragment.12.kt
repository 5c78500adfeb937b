package com.galnorex.mesh.ui.fragments.device

import com.calterex.csrmeshdemo2.App
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.bean.uimap.SceneUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.roomdb.bean.MulBindType
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    /**
     * Must be assigned before onBindListChanged runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var touchPanelControlUiBean: TouchPanelControlUiBean

    // Reacts to the online result event by refreshing the online state.
    private fun onTyResultOnline(online: RxEvents.TYResultOnline) {
        tyResultOnline()
    }

    // Fills the touch panel entries with the icon and name of each bound target.
    private fun onBindListChanged(bindList: List<MulBindType>, s: String) {
        // A list longer than six is dropped whole, not cut to six. Slots are matched by position
        // in addTimeSets, so it must hold at least as many entries as bindList.
        if (bindList.size > 6) return
        for (index in 0 until bindList.size) {
            val mulBindType = bindList[index]
            val addTimeSet = touchPanelControlUiBean.addTimeSets[index]
            // rc_index picks the target kind: 1 device, 2 group, 3 scene, 4 room. Any other value
            // leaves the slot unchanged.
            if (mulBindType.rc_index == 0x01) { // 绑定设备
                // This lookup runs synchronously on the calling thread, once per entry.
                val deviceEntity = DeviceRepository.getInstance().getByIdSynchronized(mulBindType.dst_address)
                // A non-positive id counts as no match, so the slot keeps its earlier bind state
                // instead of being cleared.
                if (deviceEntity.did > 0) {
                    val iconAndUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
                    addTimeSet.isABind = true
                    addTimeSet.aBindedIcon = iconAndUiMap.onResId
                    addTimeSet.aBindedName = deviceEntity.name
                }
            } else if (mulBindType.rc_index == 0x02) { //绑定组
                val groupEntity = GroupRepository.getInstance().getByIdSync(mulBindType.dst_address)
                if (groupEntity.gid > 0) {
                    val groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(groupEntity.icon)
                    addTimeSet.isABind = true
                    addTimeSet.aBindedIcon = groupUiMap.onResId
                    addTimeSet.aBindedName = groupEntity.name
                }

            } else if (mulBindType.rc_index == 0x03) { //绑定场景
                val sceneEntity = SceneRepository.getInstance().getByIdSync(mulBindType.dst_address)
                if (sceneEntity.sid > 0) {
                    val sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(sceneEntity.icon)
                    addTimeSet.isABind = true
                    addTimeSet.aBindedIcon = sceneUiMap.onResId
                    addTimeSet.aBindedName = sceneEntity.name
                }
            } else if (mulBindType.rc_index == 0x04) { //绑定房间
                val roomEntity = RoomRepository.getInstance().getByIdSync(mulBindType.dst_address)
                if (roomEntity.rid > 0) {
                    addTimeSet.isABind = true
                    // Room icons come from RoomTypeProvider by the stored name, not from a UiMap.
                    addTimeSet.aBindedIcon =
                            RoomTypeProvider().providerNormalSizeByName(App.get(), roomEntity.icon)
                    addTimeSet.aBindedName = roomEntity.name
                }
            }
        }
    }
}
