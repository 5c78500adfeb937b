/*
 * Handles taps on a VerticalSocketPop while a scene is being built in SceneAddFragment. Only the
 * right outlet can be toggled here. A tap flips rightPowerOn in the shared PowerpointBottomUiBean,
 * redraws the pop and sends the change: by cloud group publish when online with a gateway and
 * mesh, or otherwise as a raw frame through DataModel. It then stores the change in the item's
 * taskMap by group category. onPowerpointStartSetting afterwards copies the bean's choices onto
 * the scene item and refreshes the fragment's list.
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
import com.galnorex.mesh.view.bottompop.VerticalSocketPop
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.bean.GroupBean
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref

class VerticalSocketPowerListener(
    private val fragment: SceneAddFragment, private val powerpointBottomUiBean: PowerpointBottomUiBean,
    private val item: SceneAddGroupUiBean,
    private val groupRef: Ref.ObjectRef<GroupBean>,
    private val pidRef: Ref.ObjectRef<String>,
    private val popBean: VerticalSocketPop
) :
    VerticalSocketPop.Listener {

    /**
     * Needs fragment.isSelect to be set, as the power handler does. When neither side is valid it
     * just returns and leaves fragment.isSelect unchanged.
     */
    override fun onPowerpointStartSetting() {
        if (!fragment.isSelect) return
        val isL1310  = powerpointBottomUiBean.isLeftSelectValid
        val isR1310  = powerpointBottomUiBean.isRightSelectValid
        //do check if has selected
        if (!isL1310 && !isR1310) {
            return
        }else{
            item?.powerpointLeftPowerOnOff = powerpointBottomUiBean.leftPowerOn
            item?.isLeftPowerSelect = powerpointBottomUiBean.isLeftSelectValid
            item?.isRightPowerSelect = powerpointBottomUiBean.isRightSelectValid
            item?.powerpointRightPowerOnOff = powerpointBottomUiBean.rightPowerOn
            // isOn follows the right outlet, which is the only side this listener toggles.
            item?.isOn = powerpointBottomUiBean.rightPowerOn
            item.isSelect = true
            if(powerpointBottomUiBean.leftPowerOn || powerpointBottomUiBean.rightPowerOn)item.isSelect = true
            fragment.groupAdapter.notifyDataSetChanged()
        }
    }

    override fun onPowerpointRightPower() {

        // While rightLockOn is set, a tap only logs and shows childlock_active. Otherwise the
        // state is flipped first, so on and dps2 carry the new value. For example, true gives the
        // bytes 0x01, 0x02.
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
                // The first group whose name matches ends the search. If that group has no
                // devices, cloudGroup stays null and nothing is published online.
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
                // Offline, the seven-byte frame goes to the group gid with the new state in its
                // sixth byte.
                DataModel.sendData(item.entity.gid, commands, false)
            }
            //save
            var map = item.taskMap[groupRef!!.element.category]
            // A map is created for an unseen category and put into taskMap. The 107 and 101
            // entries are overwritten on each tap, so the latest one is kept.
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
