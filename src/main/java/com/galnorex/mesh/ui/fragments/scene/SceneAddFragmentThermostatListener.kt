/*
 * Receives thermostat popup events for one scene row. The power, target-temperature, mode and
 * fan-speed callbacks store the value on the row, mark it selected and pass the work to
 * fragment.thermostatDo. They use the entity form when NortazoManager is online with a gateway.
 * onThermostatSetting instead encodes the fragment's thermostatBottomUiBean into a four-byte state
 * and stores it with the product id in the row's task map under the group's category.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop
import com.tuya.smart.sdk.bean.GroupBean

import kotlin.jvm.internal.Ref

class SceneAddFragmentThermostatListener constructor(
    val item: SceneAddGroupUiBean,
    val fragment: SceneAddFragment,
    val groupBean: Ref.ObjectRef<GroupBean>,
    val pid: Ref.ObjectRef<String>,

    ) : ThermostatBottomPop.Listener {
    /**
     * The row is marked selected and the list refreshed before the null check, so the row ends up
     * selected even when no popup state exists.
     */
    override fun onThermostatSetting() {
        item.isSelect = true;
        fragment.deviceAdapter.notifyDataSetChanged()
        val bean = fragment.thermostatBottomUiBean ?: return
        val deviceBean = item
        val groupBean = groupBean
        val pid = pid
        val data: ByteArray =
            byteArrayOf(0x9e.toByte(), 0x07, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00)
        data[3] = 0X01;
        var mode: Int = 0;
        // Popup choices 1 and 2 are swapped; every other value passes through unchanged.
        when (bean.modeBottomSelect) {
            1 -> {
                mode = 2;
            }
            2 -> {
                mode = 1;
            }
            else -> {
                mode = bean.modeBottomSelect;
            }
        }
        // Mode and power share one byte as mode*2 plus 1 when on; for example, popup choice 1 with
        // power on gives mode 2 and byte 5.
        data[4] = (mode * 2 + (if (bean.isOn) 1 else 0)).toByte()
        // The target temperature is split high byte first, so 300 becomes 0x01 and 0x2C; bits
        // above the low 16 are dropped.
        data[5] = (bean.targetTemperature shr 8).toByte()
        data[6] = (bean.targetTemperature and 0xff).toByte()
        data[7] = bean.fanSpeedBottomSelect.toByte()
        data[8] = 0
        // Only bytes 4 to 7 go into the task map; the leading bytes of data are neither stored nor
        // sent here.
        val all = byteArrayOf(data[4], data[5], data[6], data[7])
        val value_50 = BinaryUtils.bytesToHexString(all)
        var btnTaskMap: HashMap<String, Any>? =
            deviceBean.taskMap.get(groupBean.element.category)
        if (btnTaskMap == null) {
            btnTaskMap = LinkedHashMap<String, Any>();
        }
        btnTaskMap["104"] = value_50
        btnTaskMap["101"] = pid.element
        deviceBean.taskMap.put(groupBean.element.category, btnTaskMap)
    }

    /**
     * Stores the inverse of on in the row, the popup state and the selection, then calls
     * thermostatDo with the group id only.
     */
    override fun onThermostatPower(on: Boolean) {
        item.isOn = (!on);
        fragment.isSelect = true
        fragment.thermostatBottomUiBean?.isOn = (!on)
        fragment.thermostatBottomPop?.setPower(item.isOn)
        fragment.thermostatDo(item.entity.gid)
        item.isSelect = !on;
    }

    override fun onThermostatTargetTempSet(tar: Int) {
        fragment.isSelect = true
        item.targetTemperature = tar;
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.thermostatDo(null, item.entity, 1)
        } else {
            fragment.thermostatDo(item.entity.gid)
        }
        item.isSelect = true
    }

    override fun onThermostatMode(mode: Int) {
        fragment.isSelect = true
        item.mode = mode;
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.thermostatDo(null, item.entity, 1)
        } else {
            fragment.thermostatDo(item.entity.gid)
        }
        item.isSelect = true
    }

    override fun onThermostatFanSpeed(speed: Int) {
        fragment.isSelect = true
        item.speed = speed;
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.thermostatDo(null, item.entity, 1)
        } else {
            fragment.thermostatDo(item.entity.gid)
        }
        item.isSelect = true
    }

}
