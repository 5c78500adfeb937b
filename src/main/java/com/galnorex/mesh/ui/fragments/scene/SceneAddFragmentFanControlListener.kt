/*
 * Handles the fan-control popup for one group row while a scene is being built. The light and fan
 * callbacks update the shared FanControlItemBean and the SceneAddGroupUiBean row. When an online
 * gateway mesh is available they publish the state through NortazoManager to the group matched by
 * name; otherwise they send a raw byte frame through DataModel. Both also store the fan, speed and
 * light state and the product id in the row's task map under the group's category. They set
 * fragment.isSelect, which onFanControlStartSetting requires before it copies the final bean state
 * into the row and refreshes the adapter.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice

import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.FanControlItemBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.view.bottompop.FanControlPop
import com.tuya.smart.sdk.bean.GroupBean

import kotlin.jvm.internal.Ref

/**
 * groupBean is read through its element on every call, so the task-map key is the category the ref
 * holds at that moment, not at construction.
 */
class SceneAddFragmentFanControlListener(
    val fragment: SceneAddFragment,
    val fanControlItemBean: FanControlItemBean,
    val item: SceneAddGroupUiBean,
    val groupBean: Ref.ObjectRef<GroupBean>
) : FanControlPop.FanControlSwitchListener {

    /**
     * Toggles the light, and the light byte is chosen from the state before the toggle, so it
     * encodes the new state. The fan part is rebuilt from the bean's stored switch and speed
     * without changing them.
     */
    override fun onLightSwitchSetting(check: Boolean) {
        fragment.isSelect = true
        var lightState: Int = 0
        var fanSwitchVelue: Int = 0
        var SpeedVlaue: Int = 0
        // Five-byte scene payload; only indexes 0 to 3 are written here, so index 4 stays zero.
        val data: ByteArray =
            byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        data[0] = 0X20
        // A light that was on yields 0 (off) and one that was off yields 1, matching the flip
        // applied just below.
        if (fanControlItemBean.isOn) {
            data[3] = 0X00
            lightState = 0 // 取值
        } else {
            data[3] = 0X01
            lightState = 1 // 取值
        }
        // The row's isOn and the bean's isOn are each flipped on their own, so they agree
        // afterwards only if they agreed before.
        item.isOn = (!item.isOn)
        fanControlItemBean.isOn = !fanControlItemBean.isOn
        item.fanLightPower = fanControlItemBean.isOn
        item.isFanCheckLocalSpeedValue = false
        // Stored levels 1, 2 and 3 map to speed bytes 0, 1 and 2 with the fan byte at 1, and any
        // other level while the fan is on falls back to speed 0. For example, level 2 gives
        // data[1]=1, data[2]=1, fan 1, speed 1.
        if (fanControlItemBean.funSwitch) {

            if (fanControlItemBean.speedVlaue === 1) {
                data[1] = 0X01
                data[2] = 0X00
                fanSwitchVelue = 1
                SpeedVlaue = 0
            } else if (fanControlItemBean.speedVlaue === 2) {
                data[1] = 0X01
                data[2] = 0X01
                fanSwitchVelue = 1
                SpeedVlaue = 1
            } else if (fanControlItemBean.speedVlaue === 3) {
                data[1] = 0X01
                data[2] = 0X02
                fanSwitchVelue = 1
                SpeedVlaue = 2
            } else {
                data[1] = 0X01
                data[2] = 0X00
                fanSwitchVelue = 1
                SpeedVlaue = 0
            }
        } else {
            data[1] = 0x00
            data[2] = 0X00
            fanSwitchVelue = 0
            SpeedVlaue = 0
        }
        // Three-byte state (fan, speed, light) shared by the gateway command and the task map; fan
        // on at level 3 with the light on gives the bytes 01 02 01.
        val all = byteArrayOf(fanSwitchVelue.toByte(), SpeedVlaue.toByte(), lightState.toByte())
        val value_50 = BinaryUtils.bytesToHexString(all)
        var pid: String = ""

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            val homeBean = NortazoManager.homeBean;
            var subDevBean: GroupBean? = null;
            // The search stops at the first group whose name equals the row's entity name. If that
            // group has no devices, nothing is published and pid stays empty.
            for (group in homeBean.groupList) {
                if (group.name.equals(item.entity.name)) {
                    if (group.deviceBeans != null && group.deviceBeans.size > 0) {
                        pid = group.deviceBeans[0].productId
                        subDevBean = group
                    }
                    break;
                }
            }
            if (subDevBean != null) {
                val dps = KxDevice.getCommandsByDps(pid, "104", value_50);
                NortazoManager.getInstance(fragment.context)
                    .publishDps(NortazoManager.sigMeshBean.meshId, subDevBean, dps, LightSwitchCallback());
            }
        } else {
            // sn is incremented before it is used, and toByte keeps only its low eight bits in the
            // frame.
            fragment.sn++
            val bytes: ByteArray =
                byteArrayOf(
                    0X9C.toByte(),
                    0X05,
                    0X01,
                    fanSwitchVelue.toByte(),
                    SpeedVlaue.toByte(),
                    lightState.toByte(),
                    (fragment.sn.toByte())
                )
            // On this path the stored scene data is the five-byte payload, not the seven-byte
            // frame actually sent.
            val hexString = BinaryUtils.bytesToHexString(data)
            item.sceneDataContent = SceneDataContent(hexString)
            DataModel.sendData(fanControlItemBean.hardwareId, bytes, false)
        }
        // The row's existing map for this category is reused, so other keys survive. The product
        // id is written even when the lookup left it empty.
        var btnTaskMap: HashMap<String, Any>? =
            item.taskMap.get(groupBean.element.category)
        if (btnTaskMap == null) {
            btnTaskMap = LinkedHashMap<String, Any>();
        }
        btnTaskMap["104"] = value_50
        btnTaskMap["101"] = pid
        item.taskMap.put(groupBean.element.category, btnTaskMap)

    }

    /**
     * Speeds 1 to 3 turn the fan on at that level and are saved to the bean. Any other value, such
     * as 0, turns the fan off and leaves the bean's stored speedVlaue unchanged, while
     * item.fanSpeedVlaue still receives the raw value.
     */
    override fun onFanSwitchSetting(speed: Int) {
        fragment.isSelect = true
        val data: ByteArray =
            byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        data[0] = 0X20
        var lightState: Int = 0 // 取值
        // Unlike the light toggle, the light byte here reflects the bean's current isOn without
        // changing it.
        if (fanControlItemBean.isOn) {
            data[3] = 0X01
            lightState = 1 // 取值
        } else {
            data[3] = 0X00
            lightState = 0 // 取值
        }
        // sn advances on every call, including the gateway path, where it is not sent.
        fragment.sn++
        var fanSwitchVelue: Int = 0
        var SpeedVlaue: Int = 0
        when (speed) {
            1 -> {
                data[1] = 0X01
                data[2] = 0X00
                fanControlItemBean.speedVlaue = speed
                fanControlItemBean.funSwitch = true
                fanSwitchVelue = 1
                SpeedVlaue = 0
            }
            2 -> {
                data[1] = 0X01
                data[2] = 0X01
                fanControlItemBean.speedVlaue = speed
                fanControlItemBean.funSwitch = true
                fanSwitchVelue = 1
                SpeedVlaue = 1
            }
            3 -> {
                data[1] = 0X01
                data[2] = 0X02
                fanControlItemBean.speedVlaue = speed
                fanControlItemBean.funSwitch = true
                fanSwitchVelue = 1
                SpeedVlaue = 2
            }
            else -> {
                data[1] = 0X00
                data[2] = 0X00
                fanControlItemBean.funSwitch = false
                fanSwitchVelue = 0
                SpeedVlaue = 0
            }
        }
        item.fanSwitch = fanControlItemBean.funSwitch
        item.fanSpeedVlaue = speed
        item.isFanCheckLocalSpeedValue = false;
        var pid: String = ""
        val hexString = BinaryUtils.bytesToHexString(data)
        item.sceneDataContent = SceneDataContent(hexString)
        val all = byteArrayOf(fanSwitchVelue.toByte(), SpeedVlaue.toByte(), lightState.toByte())
        val value_50 = BinaryUtils.bytesToHexString(all)

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
            val homeBean = NortazoManager.homeBean;
            var subDevBean: GroupBean? = null;
            for (group in homeBean.groupList) {
                if (group.name.equals(item.entity.name)) {
                    if (group.deviceBeans != null && group.deviceBeans.size > 0) {
                        pid = group.deviceBeans[0].productId
                        subDevBean = group
                    }
                    break;
                }
            }
            if (subDevBean != null) {
                val dps = KxDevice.getCommandsByDps(pid, "104", value_50);
                NortazoManager.getInstance(fragment.context)
                    .publishDps(NortazoManager.sigMeshBean.meshId, subDevBean, dps, FanSwitchCallback());
            }
        } else {
            val bytes: ByteArray =
                byteArrayOf(
                    0X9C.toByte(),
                    0X05,
                    0X01,
                    fanSwitchVelue.toByte(),
                    SpeedVlaue.toByte(),
                    lightState.toByte(),
                    (fragment.sn.toByte())
                )
            item.sceneDataContent = SceneDataContent(hexString)
            DataModel.sendData(fanControlItemBean.hardwareId, bytes, false)
        }
        var btnTaskMap: HashMap<String, Any>? =
            item.taskMap.get(groupBean.element.category)
        if (btnTaskMap == null) {
            btnTaskMap = LinkedHashMap<String, Any>();
        }
        btnTaskMap["104"] = value_50
        btnTaskMap["101"] = pid
        item.taskMap.put(groupBean.element.category, btnTaskMap)
    }

    /**
     * Runs only after one of the other callbacks has set fragment.isSelect. It copies the bean
     * state into the row and rebuilds the five-byte payload, but sends nothing.
     */
    override fun onFanControlStartSetting() {
        if (!fragment.isSelect) {
            return
        }
        item.isSelect = true
        item.fanSpeedVlaue = fanControlItemBean.speedVlaue
        item.fanLightPower = fanControlItemBean.isOn
        item.fanSwitch = fanControlItemBean.funSwitch
        // isOn starts false and becomes true if the light is on or the fan runs at a level from 1
        // to 3.
        item.isOn = false
        val data: ByteArray =
            byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00)
        data[0] = 0X20
        if (fanControlItemBean.isOn) {
            data[3] = 0X01
            item.isOn = true
        } else {
            data[3] = 0X00
        }
        // When the fan switch is on but the stored level is outside 1 to 3, the fan is treated as
        // off and funSwitch is cleared.
        if (!fanControlItemBean.funSwitch) {
            data[1] = 0x00
            data[2] = 0X00
        } else if (fanControlItemBean.speedVlaue === 1) {
            data[1] = 0X01
            data[2] = 0X00
            item.isOn = true
            fanControlItemBean.funSwitch = true
        } else if (fanControlItemBean.speedVlaue === 2) {
            data[1] = 0X01
            data[2] = 0X01
            item.isOn = true
            fanControlItemBean.funSwitch = true
        } else if (fanControlItemBean.speedVlaue === 3) {
            data[1] = 0X01
            data[2] = 0X02
            item.isOn = true
            fanControlItemBean.funSwitch = true
        } else {
            data[1] = 0x00
            data[2] = 0X00
            fanControlItemBean.funSwitch = false
        }
        // This is copied again because funSwitch may have been updated from speedVlaue above.
        item.fanSwitch = fanControlItemBean.funSwitch
        val hexString = BinaryUtils.bytesToHexString(data)
        item.sceneDataContent = SceneDataContent(hexString)
        // Refreshes groupAdapter so the row shows the committed state.
        fragment.groupAdapter.notifyDataSetChanged()
    }
}
