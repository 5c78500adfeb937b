/*
 * Handles the curtain popup's callbacks for one device on the scene-add page, both driving the
 * curtain live and recording the chosen action for the scene. The step buttons send a motion frame
 * on touch down and a stop frame on touch up. Open, pause and close publish a "105" data point
 * through the gateway when it is online, and otherwise send a frame with DataModel. Each of those
 * three also writes the same "105" value into item.taskMap under the bean's devId and sets
 * fragment.isSelect, which onCurtainStartSetting later reads to mark the item selected. The
 * percentage presets only set a level and the item's curtainAction.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.LightModel
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.BlueTYUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.tuya.smart.sdk.bean.DeviceBean

import java.util.HashMap
import java.util.LinkedHashMap

import kotlin.math.roundToInt

/**
 * description: 场景添加页中窗帘设置弹窗的回调
 */
class CurtainListener(private val item: SceneAddDeviceUiBean,
                      private val fragment: SceneAddFragment,
                      private val bean: DeviceBean?) : CurtainPop.Listener {

    /**
     * True while a subscription waiting for the next reconnect event is live, so repeated begin
     * taps while the mesh is unavailable register just one deferred send.
     */
    private var beginPending = false


    override fun onCurtainStepOneTouchDownClick() {
        //开始运动
        val bytes = byteArrayOf(0x79, 0x04, 0x03, 0xFF.toByte())
        // Touch-down frame; the matching touch-up callback sends the same frame with a last byte
        // of 0x00 instead of 0xFF.
        DataModel.sendData(item.entity.hardwareId, bytes, false)
    }

    override fun onCurtainStepTwoTouchDownClick() {
        // Same frame as step one; all three steps send identical bytes, so which step was pressed
        // is not part of the frame.
        val bytes = byteArrayOf(0x79, 0x04, 0x03, 0xFF.toByte())
        DataModel.sendData(item.entity.hardwareId, bytes, false)
    }

    override fun onCurtainStepThreeTouchDownClick() {
        val bytes = byteArrayOf(0x79, 0x04, 0x03, 0xFF.toByte())
        DataModel.sendData(item.entity.hardwareId, bytes, false)
    }

    override fun onCurtainStepBeginClick() {
        // When the check passes the frame goes out at once; otherwise the send waits for a
        // reconnect and Bluetooth is asked to turn on.
        if (MeshLibraryManager.checkAvailability(fragment.activity)) {
            //开始运动
            val bytes = byteArrayOf(0x79, 0x02, 0x04, 0x01)
            DataModel.sendData(item.entity.hardwareId, bytes, true)

        } else {
            // 蓝牙重连成功后再发送
            if (!beginPending) {
                beginPending = true
                // take(1) ends the subscription after the first ReConnectSuccess, which clears
                // beginPending so a later tap can register again.
                RxBus.get().toObservable(RxEvents.ReConnectSuccess::class.java)
                        .take(1)
                        .subscribe {
                            beginPending = false
                            val bytes = byteArrayOf(0x79, 0x02, 0x04, 0x01)
                            DataModel.sendData(item.entity.hardwareId, bytes, true)
                        }
            }
            // Called on every unavailable tap, even when a deferred send is already pending.
            BlueTYUtils(App.get().mActivity).enableBt()

        }
    }

    override fun onCurtainStepOneTouchUpClick() {
        //停止运动
        val bytes = byteArrayOf(0x79, 0x04, 0x03, 0x00)
        DataModel.sendData(item.entity.hardwareId, bytes, false)
    }

    override fun onCurtainStepTwoTouchUpClick() {
        //停止运动
        val bytes = byteArrayOf(0x79, 0x04, 0x03, 0x00)
        DataModel.sendData(item.entity.hardwareId, bytes, false)
    }

    override fun onCurtainStepThreeTouchUpClick() {
        //停止运动
        val bytes = byteArrayOf(0x79, 0x04, 0x03, 0x00)
        DataModel.sendData(item.entity.hardwareId, bytes, false)
        // Releasing step three also marks the entity as configured and uploads it, so this is the
        // only touch-up that does more than send the stop frame.
        item.entity.isConfig = true
        PropertyUploadManager().startUpload(item.entity)

    }

    override fun onCurtainCloseClick() {
        item.curtainAction = SceneAddDeviceUiBean.CURTAIN_CLOSE
        item.isOn = false
        fragment.isSelect = true
        // Gateway route: the device is looked up by the node id derived from did; if no device
        // matches, nothing is sent by either route, but the task map is still updated below.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            val nodeID: String = LUtils.getNodeIdWithDeviceId(item.entity.did)
            val device: DeviceBean? = NortazoManager.allDeviceByNodeID.get(nodeID)
            if (device != null) {
                val produceKey = ProductKey.getInstance().getProductKey(item.entity.hardwareName)
                val commands = KxDevice.getCommandsByDps(produceKey, "105", "01")
                NortazoManager.getInstance(fragment.context).publishDpsByDevice(device.devId, commands, SceneAddCurtainCloseCallBack())
            }
        } else {
            //关闭运动
            val bytes = byteArrayOf(0x79, 0x01, 0x01)
            DataModel.sendData(item.entity.hardwareId, bytes, false)
        }
        // Reuses the task entry already stored for bean.devId so its other keys survive, or starts
        // a new ordered map when there is none.
        var map: HashMap<String, Any>? = LinkedHashMap()
        if (item != null) {
            if (bean != null) {
                map = item.taskMap[bean.devId]
            }
            if (map == null) {
                map = LinkedHashMap<String, Any>()
            }
        }
        // Same value as the one published to the gateway, so the saved scene repeats the close
        // just sent.
        map!!["105"] = "01"
        if (bean != null) {
            // Only a non-null bean stores the map back into item.taskMap, keyed by devId, with its
            // productId under "101".
            map!!["101"] = bean.productId
            item.taskMap[bean.devId] = map!!

        }
    }

    override fun onCurtainPauseClick() {
        // Unlike open and close, pause leaves item.curtainAction and item.isOn unchanged and only
        // records "00" for the scene.
        fragment.isSelect = true
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

            val nodeID: String = LUtils.getNodeIdWithDeviceId(item.entity.did)
            val device: DeviceBean? = NortazoManager.allDeviceByNodeID.get(nodeID)

            if (device != null) {
                val produceKey = ProductKey.getInstance().getProductKey(item.entity.hardwareName)
                val commands = KxDevice.getCommandsByDps(produceKey, "105", "00")
                NortazoManager.getInstance(fragment.context).publishDpsByDevice(
                        device.devId,
                        commands,
                        SceneAddCurtainPauseCallBack()
                )
            }
        } else{
            //停止运动
            val bytes = byteArrayOf(0x79, 0x01, 0x00)
            DataModel.sendData(item.entity.hardwareId, bytes, false)
        }
        var map: HashMap<String, Any>? = LinkedHashMap()
        if (item != null) {
            if (bean != null) {
                map = item.taskMap[bean.devId]
            }
            if (map == null) {
                map = LinkedHashMap<String, Any>()
            }
        }
        map!!["105"] = "00"
        if (bean != null) {
            map!!["101"] = bean.productId
            item.taskMap[bean.devId] = map!!
        }

    }

    override fun onCurtainOpenClick() {
        fragment.isSelect = true
        // Open mirrors close, with "02" as both the published value and the stored one, and isOn
        // set to true.
        item.curtainAction = SceneAddDeviceUiBean.CURTAIN_OPEN
        item.isOn = true
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

            val nodeID: String = LUtils.getNodeIdWithDeviceId(item.entity.did)
            val device: DeviceBean? = NortazoManager.allDeviceByNodeID.get(nodeID)

            if (device != null) {
                val produceKey = ProductKey.getInstance().getProductKey(item.entity.hardwareName)
                val commands = KxDevice.getCommandsByDps(produceKey, "105", "02")
                NortazoManager.getInstance(fragment.context).publishDpsByDevice(
                        device.devId,
                        commands,
                        SceneAddCurtainOpenCallBack()
                )
            }
        } else{
            //打开运动
            val bytes = byteArrayOf(0x79, 0x01, 0x02)
            DataModel.sendData(item.entity.hardwareId, bytes, false)
        }

        var map: HashMap<String, Any>? = LinkedHashMap()
        if (item != null) {
            if (bean != null) {
                map = item.taskMap[bean.devId]
            }
            if (map == null) {
                map = LinkedHashMap<String, Any>()
            }
        }
        map!!["105"] = "02"

        if (bean != null) {
            map!!["101"] = bean.productId
            item.taskMap[bean.devId] = map!!
        }
    }

    override fun onCurtainP25Click() {
        item.curtainAction = SceneAddDeviceUiBean.CURTAIN_P25
        // Level is 255 times one minus the preset fraction: 0.75 gives 191.25, which rounds to
        // 191.
        val value = (255 * 0.75).roundToInt()
        LightModel.setLevel(item.entity.hardwareId,value,true)
    }

    override fun onCurtainP50Click() {
        item.curtainAction = SceneAddDeviceUiBean.CURTAIN_P50
        // 127.5 rounds half up to 128.
        val value = (255 * 0.5).roundToInt()
        LightModel.setLevel(item.entity.hardwareId, value, true)

    }



    override fun onCurtainP75Click() {
        item.curtainAction = SceneAddDeviceUiBean.CURTAIN_P75
        // 63.75 rounds to 64; the presets neither set fragment.isSelect nor touch taskMap.
        val value = (255 * 0.25).roundToInt()
        LightModel.setLevel(item.entity.hardwareId, value, true)
    }

    override fun onCurtainStartSetting() {
        // Acts only after open, pause or close has set fragment.isSelect; it marks this item
        // selected, clears the flag so it acts once, and redraws the list.
        if (!fragment.isSelect) return
        item.isSelect = true
        fragment.isSelect = false
        fragment.deviceAdapter.notifyDataSetChanged()
    }

}
