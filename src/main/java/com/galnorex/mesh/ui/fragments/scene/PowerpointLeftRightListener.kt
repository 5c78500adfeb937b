/*
 * Handles taps on a two-outlet PowerpointPop while a scene is being built in SceneAddFragment.
 * Each power tap flips one side's state in the shared PowerpointBottomUiBean and redraws the pop.
 * It then sends the change at once: as a cloud group publish when online with a gateway and mesh,
 * or otherwise as a raw frame through DataModel. Finally it records the change in the item's
 * taskMap under the group's category. onPowerpointStartSetting later copies the bean's final left
 * and right choices onto the scene item and refreshes the list.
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
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.view.bottompop.PowerpointPop
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.bean.GroupBean
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

/**
 * groupRef and pidRef are read through .element on each tap, not at construction, so the values
 * used are whatever the holders contain at tap time.
 */
class PowerpointLeftRightListener(
    private val fragment: SceneAddFragment,
    private val powerpointBottomUiBean: PowerpointBottomUiBean,
    private val item: SceneAddGroupUiBean,
    private val groupRef: Ref.ObjectRef<GroupBean>,
    private val pidRef: Ref.ObjectRef<String>,
    private val popBean: PowerpointPop
) :
    PowerpointPop.Listener {
    /**
     * Does nothing unless fragment.isSelect is set, which the power handlers below do. If neither
     * side is valid it clears fragment.isSelect. Otherwise it copies both sides' select flags and
     * on states onto the item, marks the item selected and refreshes groupAdapter.
     */
    override fun onPowerpointStartSetting() {
        if (!fragment.isSelect) return
        val isL1310 = powerpointBottomUiBean.isLeftSelectValid
        val isR1310 = powerpointBottomUiBean.isRightSelectValid
        //do check if has selected
        if (!isL1310 && !isR1310) {
            fragment.isSelect = false
        } else {
            item?.powerpointLeftPowerOnOff = powerpointBottomUiBean.leftPowerOn
            item?.isLeftPowerSelect = powerpointBottomUiBean.isLeftSelectValid
            item?.isRightPowerSelect = powerpointBottomUiBean.isRightSelectValid
            item?.powerpointRightPowerOnOff = powerpointBottomUiBean.rightPowerOn
            item.isSelect = true
            fragment.groupAdapter.notifyDataSetChanged()
        }
    }

    /**
     * While the left child lock is on, a tap only logs and shows childlock_active. Otherwise
     * leftPowerOn is flipped before anything is built, so the sent value is the new state. For
     * example, false becomes true, on becomes 0x01, and dps2 is the hex of the bytes 0x02, 0x01.
     */
    override fun onPowerpointLeftPower() {
        if (!powerpointBottomUiBean.leftLockOn) {
            fragment.isSelect = true
            powerpointBottomUiBean.leftPowerOn = !powerpointBottomUiBean.leftPowerOn
            // Redraws the pop from the bean so the new state shows before the send.
            popBean.updateByData()
            val on: Byte = if (powerpointBottomUiBean.leftPowerOn) 0x01.toByte() else 0x00.toByte()
            val dps2 = BinaryUtils.bytesToHexString(byteArrayOf(0x02.toByte(), on))
            val ndm = item.entity
            //已联网
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                //云拿群
                var cloudGroup: GroupBean? = null
                var pid = ""
                // Takes the first group whose name equals the entity's name. The break ends the
                // search even when that match has no devices, which leaves cloudGroup null.
                for (group in NortazoManager.homeBean.groupList) {
                    if (group.name != item!!.entity.name) {
                        continue
                    }
                    if (group.deviceBeans != null && group.deviceBeans.size > 0) {
                        pid = group.deviceBeans.get(0).productId
                        cloudGroup = group
                    }
                    break
                }
                // With no usable group the online path publishes nothing, but the tap is still
                // stored in taskMap below.
                if (cloudGroup != null) {
                    val rstDps =
                        KxDevice.getCommandsByDps(pid, "107", dps2)
                    NortazoManager.getInstance(fragment.context).publishDps(
                        NortazoManager.sigMeshBean.getMeshId(),
                        cloudGroup,
                        rstDps,
                        object : IResultCallback {
                            override fun onError(code: String, error: String) {
                                ToastUtils.showToast(error)
                            }

                            override fun onSuccess() {

                            }
                        }
                    )
                }

            } else {//未联网
                // Offline, the change goes straight to the group gid as a seven-byte frame with
                // the new state in its sixth byte.
                val commands: ByteArray =
                    byteArrayOf(0x51, 0x05, 0x02, 0x01, 0x01, on, 0x00)
                DataModel.sendData(item.entity.gid, commands, false)
            }
            //save src

            var map = item.taskMap[groupRef!!.element.category]
            // A category seen for the first time gets a new insertion-ordered map, which is then
            // put into taskMap below.
            if (map == null) map = LinkedHashMap()
            // Both power handlers write these same two keys, so the map keeps only the latest tap
            // of either side.
            map?.put("107", dps2)
            map?.put("101", pidRef.element)
            item?.taskMap?.put(groupRef!!.element.category, map)

        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn)
            ToastUtils.showToast(R.string.childlock_active)
        }
    }


    /**
     * Same flow as the left handler but for the right side, using rightLockOn and rightPowerOn.
     * Here dps2 puts the state byte first, so true gives the bytes 0x01, 0x02.
     */
    override fun onPowerpointRightPower() {
        if (!powerpointBottomUiBean.rightLockOn) {
            fragment.isSelect = true
            powerpointBottomUiBean.rightPowerOn = !powerpointBottomUiBean.rightPowerOn
            popBean.updateByData()
            val on: Byte = if (powerpointBottomUiBean.rightPowerOn) 0x01.toByte() else 0x00.toByte()
            val dps2 = BinaryUtils.bytesToHexString(byteArrayOf(on, 0x02.toByte()))
            val ndm = item.entity

            //已联网
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                //云拿群
                var cloudGroup: GroupBean? = null
                var pid = ""
                for (group in NortazoManager.homeBean.groupList) {
                    if (group.name != item!!.entity.name) {
                        continue
                    }
                    if (group.deviceBeans != null && group.deviceBeans.size > 0) {
                        pid = group.deviceBeans.get(0).productId
                        cloudGroup = group
                    }
                    break
                }
                if (cloudGroup != null) {
                    val rstDps =
                        KxDevice.getCommandsByDps(pid, "107", dps2)
                    NortazoManager.getInstance(fragment.context).publishDps(
                        NortazoManager.sigMeshBean.getMeshId(),
                        cloudGroup,
                        rstDps,
                        object : IResultCallback {
                            override fun onError(code: String, error: String) {
                                ToastUtils.showToast(error)
                            }

                            override fun onSuccess() {

                            }
                        }
                    )
                }

            } else {
                //未联网
                val commands: ByteArray =
                    byteArrayOf(0x51, 0x05, 0x01, 0x01, 0x01, on, 0x00)
                DataModel.sendData(item.entity.gid, commands, false)
            }
            //save
            var map = item.taskMap[groupRef!!.element.category]
            // An unseen category gets a new map, and the 107 entry from the left handler in this
            // map is replaced.
            if (map == null) map = LinkedHashMap()
            map?.put("107", dps2)
            map?.put("101", pidRef.element)
            item?.taskMap?.put(groupRef!!.element.category, map)

        } else {
            Log.e("点击ppt", "童锁开启:" + powerpointBottomUiBean.leftLockOn)
            ToastUtils.showToast(R.string.childlock_active)
        }
    }

}
