/*
 * Handles the vertical socket pop-up while a scene is being built, reusing PowerpointBottomUiBean
 * for its state. Only the right side has a toggle handler here. It flips rightPowerOn, redraws the
 * pop, sends a command through the gateway or directly, and records the hex command in taskMap.
 * onPowerpointStartSetting commits the pop state into the item once per toggle, guarded by
 * fragment.isSelect.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.util.Log

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice

import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.bottompop.VerticalSocketPop
import com.tuya.smart.sdk.bean.DeviceBean

import java.util.HashMap
import java.util.LinkedHashMap

import kotlin.jvm.internal.Ref

/**
 * isClickRight comes before isClickLeft in this constructor, the reverse of
 * SceneAddPowerpointListener, so callers must pass them in this order.
 */
class SceneAddVerticalSocketListener(
    private val fragment: SceneAddFragment,
    private val powerpointBottomUiBean: PowerpointBottomUiBean,
    private val item: SceneAddDeviceUiBean,
    private val isClickRight: Ref.BooleanRef,
    private val isClickLeft: Ref.BooleanRef,
    private val deviceBean: DeviceBean?,
    private  val popBean: VerticalSocketPop
) : VerticalSocketPop.Listener {

    override fun onPowerpointStartSetting() {
        // Runs only after a toggle has set fragment.isSelect, and clears it so one toggle allows
        // one commit.
        if (!fragment.isSelect) return
        fragment.isSelect = false
        // Pop state is copied into the item only when at least one side is valid.
        if (powerpointBottomUiBean.isLeftSelectValid || powerpointBottomUiBean.isRightSelectValid) {

            item.powerpointLeftPowerOnOff = powerpointBottomUiBean.leftPowerOn
            item.isLeftPowerSelect = powerpointBottomUiBean.isLeftSelectValid

            item.isRightPowerSelect = powerpointBottomUiBean.isRightSelectValid
            item.powerpointRightPowerOnOff = powerpointBottomUiBean.rightPowerOn

            item.isSelect = true
        }


        // Unlike the powerpoint listener, isOn is not reset here. It is only set true in the
        // single-side branches, so with both sides selected the item's earlier isOn stays.
        val rightOn = if (powerpointBottomUiBean.rightPowerOn) 1.toByte() else 0.toByte()
        val leftOn = if (powerpointBottomUiBean.leftPowerOn) 1.toByte() else 0.toByte()

        // The frame is [right, left], or [right, 2] when only right is selected: right on gives
        // [1, 2].
        var commands = byteArrayOf(rightOn,leftOn)
        if (!item.isLeftPowerSelect && item.isRightPowerSelect) {
            commands = byteArrayOf(rightOn,2)
            if(rightOn.toInt()==1) item.isOn=true
        } else if (item.isLeftPowerSelect && !item.isRightPowerSelect) {
            commands = byteArrayOf(2,leftOn)
            if(leftOn.toInt()==1) item.isOn=true
        }


        // Refreshes the whole device list so the committed state shows.
        fragment.deviceAdapter.notifyDataSetChanged()

        BinaryUtils.bytesToHexString(commands)

    }

    override fun onPowerpointRightPower() {
        // With the right child lock on, nothing toggles or is sent; only a log line and a toast
        // result.
        if(!powerpointBottomUiBean.rightLockOn) {
            //set right power
            fragment.isSelect = true
            isClickRight.element = true
            powerpointBottomUiBean.rightPowerOn =
                !powerpointBottomUiBean.rightPowerOn
            popBean.updateByData()
            val rightCommand =
                if (powerpointBottomUiBean.rightPowerOn) 0x01.toByte() else 0x00.toByte()

            val entity: DeviceEntity? = item.entity
            // The frame is [rightCommand, 0x02], and its hex form goes to the gateway and to
            // taskMap.
            val arr = byteArrayOf(rightCommand, 0x02)
            val json = BinaryUtils.bytesToHexString(arr)

            // Gateway path: the device is found by the node id from the entity's did, and nothing
            // is sent if none matches.
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                val nodeId = LUtils.getNodeIdWithDeviceId(item.entity.did)
                val deviceBean: DeviceBean? = NortazoManager.allDeviceByNodeID.get(nodeId)
                if (deviceBean != null) {
                    val dps =
                        KxDevice.getCommandsByDps(
                            ProductKey.getInstance().getProductKey(entity?.hardwareName),
                            "107",
                            json
                        )
                    NortazoManager.getInstance(fragment.context).publishDpsByDevice(
                        deviceBean.devId, dps,
                        SceneAddVerticalSocketCallBack()
                    )
                }
            } else {
                // The direct path sends a longer fixed frame carrying rightCommand as its sixth
                // byte instead of arr. The stored hex therefore differs from the bytes sent
                // offline.
                DataModel.sendData(entity!!.hardwareId, byteArrayOf(0x51, 0x05, 0x01, 0x01, 0x01, rightCommand, 0x00), false)
            }
            // Reuses the taskMap entry under the constructor deviceBean's devId, or starts a new
            // map if none exists.
            var map: HashMap<String, Any>? = LinkedHashMap()
            if (item != null) {
                if (deviceBean != null) map = item.taskMap.get(deviceBean.devId)
                if (map == null) map = LinkedHashMap()
            }
            map?.put("107", json)
            // The entry is stored only when a constructor deviceBean exists.
            if (deviceBean != null) {
                map?.put("101", deviceBean.productId)
                item.taskMap.put(deviceBean.devId, map)
            }
        }else{
            Log.e("", powerpointBottomUiBean.rightLockOn.toString())
            ToastUtils.showToast(R.string.childlock_active)
        }

    }


}
