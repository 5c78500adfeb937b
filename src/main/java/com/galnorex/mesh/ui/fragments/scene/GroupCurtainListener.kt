/*
 * Handles the curtain popup for one group while a scene is being built. Close, pause and open each
 * send a command for dp "105": through the gateway to the home group whose name matches the item,
 * or through DataModel.sendData when there is no online gateway or mesh. They also record the dp
 * value and `productId` in `item.taskMap` under the category of the constructor's `groupBean`. The
 * three percent buttons only send a level through LightModel and write no task entry.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.LightModel
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean

/**
 * `groupBean` and `productId` from the constructor key and fill the saved task. The methods use a
 * local `groupBean` and `pid` for the command actually sent.
 */
class GroupCurtainListener constructor(
        private val item: SceneAddGroupUiBean,
        private val fragment: SceneAddFragment,
        private val groupBean: GroupBean,
        private val productId: String
) : CurtainPop.Listener {
    override fun onCurtainCloseClick() {
        item.curtainAction = SceneAddGroupUiBean.CURTAIN_CLOSE
        fragment.isSelect = true
        // Close clears the item's selection. Open sets it, and pause leaves it as it is.
        item.isSelect = false
        //当前处于在线状态
        //存在网关的话
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            // Shadows the constructor's `groupBean`. The loop stops at the first group whose name
            // matches. If that group has no devices, nothing is published and the offline path is
            // not taken either.
            var groupBean: GroupBean? = null
            var pid = ""
            for (group in NortazoManager.homeBean.groupList) {
                if (group.name == item.entity.name) {
                    //找到分组中的第一个设备的pid
                    if (group.deviceBeans != null && (group.deviceBeans.size > 0)) {
                        val deviceBean = group.deviceBeans[0] as DeviceBean
                        pid = deviceBean.productId
                        groupBean = group
                    }
                    break
                }
            }
            if (groupBean != null) {

                // The values are strings: close "01", pause "00", open "02". `pid` comes from the
                // matched group's first device, not from the constructor's `productId`.
                var commandsByDps = KxDevice.getCommandsByDps(pid, "105", "01")
                NortazoManager.getInstance(fragment.context).publishDps(NortazoManager.sigMeshBean.meshId,
                        groupBean, commandsByDps, CurtainCloseCallback())
            }
        } else {
            // The offline path sends an empty payload to the group id, whatever the action.
            DataModel.sendData(item.entity.gid, byteArrayOf(), false)
        }
        //保存至taskmap
        var taskType: HashMap<String, Any>
        // An existing map for the category is reused, so its other keys survive. Only "105" and
        // "101" are overwritten.
        taskType = item.taskMap.get(this.groupBean.category)
                ?: LinkedHashMap()

        taskType.let {
            it.put("105", "01")
            it.put("101", productId)
        }
        item.taskMap.put(this.groupBean.category, taskType)

    }

    override fun onCurtainP75Click() {
        item.curtainAction = SceneAddGroupUiBean.CURTAIN_P75
        // The level is the fraction times 255, rounded: this button sends 255 * 0.25 = 63.75,
        // which becomes 64.
        var d = 255 * 0.25
        var i = Math.round(d)
        LightModel.setLevel(item.entity.gid, i.toInt(), true)

    }

    override fun onCurtainP50Click() {
        item.curtainAction = SceneAddGroupUiBean.CURTAIN_P50
        // 255 * 0.5 = 127.5, and Math.round gives 128.
        var d = 255 * 0.5
        var i = Math.round(d)
        LightModel.setLevel(item.entity.gid, i.toInt(), true)
    }

    override fun onCurtainP25Click() {
        item.curtainAction = SceneAddGroupUiBean.CURTAIN_P25
        // 255 * 0.75 = 191.25, which becomes 191.
        var d = 255 * 0.75
        var i = Math.round(d)
        LightModel.setLevel(item.entity.gid, i.toInt(), true)

    }

    override fun onCurtainPauseClick() {
        fragment.isSelect = true

        //存在网关的话
        //当前处于在线状态
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            var groupBean: GroupBean? = null
            var pid = ""
            for (group in NortazoManager.homeBean.groupList) {
                if (group.name == item.entity.name) {
                    //找到分组中的第一个设备的pid
                    if (group.deviceBeans != null && (group.deviceBeans.size > 0)) {
                        val deviceBean = group.deviceBeans[0] as DeviceBean
                        pid = deviceBean.productId
                        groupBean = group
                    }
                    break
                }

            }
            if (groupBean != null) {

                var commandsByDps = KxDevice.getCommandsByDps(pid, "105", "00")
                NortazoManager.getInstance(fragment.context).publishDps(NortazoManager.sigMeshBean.meshId,
                        groupBean, commandsByDps, CurtainPauseCallback()
                )
            } else {
                // This branch runs only when no named group with devices was found while online.
                DataModel.sendData(item.entity.gid, byteArrayOf(), false)
            }

            //保存至taskmap
            var taskType: HashMap<String, Any>
            taskType = item.taskMap.get(this.groupBean.category)
                    ?: LinkedHashMap()

            taskType.let {
                it.put("105", "00")
                it.put("101", productId)
            }
            item.taskMap.put(this.groupBean.category, taskType)

        }
    }

    override fun onCurtainStartSetting() {
        //开始设置 icon开启选中状态
        item.isSelect = true
        // Redraws the group list so the item's new selected state shows.
        fragment.groupAdapter.notifyDataSetChanged()
    }

    override fun onCurtainStepBeginClick() {
    }

    override fun onCurtainStepOneTouchDownClick() {
    }

    override fun onCurtainStepOneTouchUpClick() {
    }

    override fun onCurtainStepTwoTouchDownClick() {
    }

    override fun onCurtainStepTwoTouchUpClick() {
    }

    override fun onCurtainStepThreeTouchDownClick() {
    }

    override fun onCurtainStepThreeTouchUpClick() {
    }

    override fun onCurtainOpenClick() {
        item.curtainAction = SceneAddGroupUiBean.CURTAIN_OPEN
        item.isSelect = true
        fragment.isSelect = true
        //存在网关的话
        //当前处于在线状态
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            var groupBean: GroupBean? = null
            var pid = ""
            for (group in NortazoManager.homeBean.groupList) {
                if (group.name == item.entity.name) {
                    //找到分组中的第一个设备的pid
                    if (group.deviceBeans != null && (group.deviceBeans.size > 0)) {
                        val deviceBean = group.deviceBeans[0] as DeviceBean
                        pid = deviceBean.productId
                        groupBean = group
                    }
                    break
                }

            }
            if (groupBean != null) {

                var commandsByDps = KxDevice.getCommandsByDps(pid, "105", "02")
                NortazoManager.getInstance(fragment.context).publishDps(NortazoManager.sigMeshBean.meshId,
                        groupBean, commandsByDps, CurtainOpenCallback())
            }

        } else {
            DataModel.sendData(item.entity.gid, byteArrayOf(), false)
        }
        var taskType: HashMap<String, Any>
        taskType = item.taskMap.get(this.groupBean.category)
                ?: LinkedHashMap()

        taskType.let {
            it.put("105", "02")
            it.put("101", productId)
        }
        item.taskMap.put(this.groupBean.category, taskType)


    }

}
