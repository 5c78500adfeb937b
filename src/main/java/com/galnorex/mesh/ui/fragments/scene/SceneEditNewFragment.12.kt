package com.galnorex.mesh.ui.fragments.scene

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.PanelModeData
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.utils.project.MulPositionCache
import com.galnorex.mesh.view.ConfirmDialog
import com.squareup.otto.Subscribe

class SceneEditNewFragment : BaseImmersionFragment() {

    private var isAdding = false
    private var isDeleteScene = false
    private var flagDelete = false
    private var streamCacheStart = false
    private var streamReceiveCompose = byteArrayOf()
    private var sceneEntity = SceneEntity()
    private var device2apply = SceneEditItemUiBean()
    private var deviceEntity: DeviceEntity? = null
    private var globalRequest: ByteArray? = null
    private var isPOP = false
    private val mulPositionCache = MulPositionCache()
    private val nameLists = ArrayList<String>()
    private var processTempMap = HashMap<Int, Int>()

    /**
     * Otto calls this for every MeshResponseEvent posted while this fragment is registered on the
     * bus.
     */
    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        when (event.what) {
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, MeshResponseEvent.ResponseEvent.DATA_RECEIVE_STREAM -> {
                // This is the hardware id of the replying device. Replies from any device other
                // than device2apply are ignored.
                val srcId: Int = event.data.getInt("DeviceIdSrc")
                // While deleting, each source device is handled only once
                if (flagDelete) {
                    if (processTempMap[srcId] != null) {
                        return
                    } else {
                        processTempMap[srcId] = srcId
                    }
                }
                val byteArray: ByteArray? = event.data.getByteArray("DatagramOctets")
                // The scene id is matched little-endian in two bytes, and only its low 16 bits are
                // compared. For example, sid 0x0123 gives low 0x23 and high 0x01.
                val DataModelID_low: Int = (sceneEntity!!.sid).and(0xFF)
                val DataModelID_high: Int = ((sceneEntity!!.sid).shr(8)).and(0xFF)

                device2apply?.let {
                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareId == srcId) {
                        // For 0x94 replies, byte 4 is the status, and only 1 means success. Either
                        // way the timeout is cancelled and the device is saved.
                        if (byteArray!!.size >= 5 && byteArray[0] == 0x94.toByte() && byteArray[2] == DataModelID_low.toByte() && byteArray[3] == DataModelID_high.toByte()) {
                            if (byteArray[4] == 1.toByte()) {
                                cancelTimeout()
                                setCmdFlag(true)
                                saveDevice2Db(it.deviceEntity!!, true)
                            } else {
                                ToastUtils.showToast(getString(R.string.add_fail_with_device, it.deviceEntity!!.name))
                                nameLists?.let {
                                    // Each failed device name is listed once, so the summary
                                    // dialog shows no duplicates.
                                    if (!it.contains(device2apply.deviceEntity!!.name)) {
                                        nameLists.add(device2apply.deviceEntity!!.name)
                                    }
                                }
                                cancelTimeout()
                                setCmdFlag(false)
                                if (it.deviceEntity != null) {
                                    saveDevice2Db(it.deviceEntity!!, false)
                                }
                            }
                        }
                    }

                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareId == srcId) {
                        // The header byte 90 is decimal. The scene id is at bytes 3..4 and the
                        // status is at byte 5, one position later than in the 0x94 and 0x99
                        // layouts.
                        if (byteArray!!.size >= 5 && byteArray[0] == 90.toByte() && byteArray[3] == (DataModelID_low).toByte() && byteArray[4] == (DataModelID_high).toByte()) {
                            // Multi-position stepping works like this. While currentPosition is
                            // below totalPosition, each matching reply advances the position and
                            // sends the next request. For example, with totalPosition 2 the
                            // replies at positions 0 and 1 each trigger a send, and the third
                            // reply finishes.
                            if (mulPositionCache!!.currentPosition < mulPositionCache!!.totalPosition) {
                                mulPositionCache!!.currentPosition += 1
                                // Level is 0x10 when powerpointLeftPowerOnOff is set, and 0x11
                                // otherwise.
                                val level: Int = if (it.powerpointLeftPowerOnOff) 0x10 else 0x11
                                if (ProductType.TDS_2 != ProductType.getByName(it.deviceEntity!!.hardwareName) && ProductType.TDS_3 != ProductType.getByName(it.deviceEntity!!.hardwareName) && ProductType.TSS_2 != ProductType.getByName(it.deviceEntity!!.hardwareName) && ProductType.TSS_3 != ProductType.getByName(it.deviceEntity!!.hardwareName)) {
                                    // The request carries the scene id at bytes 3..4, matching the
                                    // reply layout. It takes the 10-byte 'Y' form when the left
                                    // power is selected, and the 5-byte ']' form otherwise.
                                    val request: ByteArray = if (it.isLeftPowerSelect) byteArrayOf('Y'.toByte(), 0x08.toByte(), 0x02.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte(), level.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte()) else byteArrayOf(']'.toByte(), 0x03.toByte(), 0x02.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte())
                                    if (byteArray!![5] == 1.toByte()) {
                                        cancelTimeout()
                                        setCmdFlag(true)
                                    } else {
                                        ToastUtils.showToast(getString(R.string.add_fail_with_device, it.deviceEntity!!.name))
                                        nameLists?.let {
                                            if (!it.contains(device2apply.deviceEntity!!.name)) {
                                                nameLists.add(device2apply.deviceEntity!!.name)
                                            }
                                        }
                                        cancelTimeout()
                                        setCmdFlag(false)
                                    }
                                    // The flag bean and the timeout are armed before sending, so
                                    // the timeout covers the reply to this request.
                                    addCmdFlagBean()
                                    createTimeOut()
                                    DataModel.sendData(it.deviceEntity!!.hardwareId, request, false)
                                } else {
                                    val modeData: PanelModeData = it.panelModeData
                                    var onOff = 0x11
                                    var level2 = 0x00
                                    var channel = 0x01
                                    // currentPosition has already been incremented, so the second
                                    // channel is used only on the second step. Otherwise the third
                                    // channel is used if it is enabled. If neither applies,
                                    // channel 0x01 is sent with onOff 0x11 and level 0.
                                    if (modeData.secondChannelEnabel && (mulPositionCache!!.currentPosition) == 2) {
                                        onOff = if (modeData.powerStateSecond == 1) 0x12 else 0x11
                                        channel = 0x02
                                        level2 = modeData.levelSecond
                                    } else if (modeData.thirdChannelEnabel) {
                                        onOff = if (modeData.powerStateThird == 1) 0x12 else 0x11
                                        channel = 0x04
                                        level2 = modeData.levelThird
                                    }
                                    // The channel and on/off bytes come from the panel mode. onOff
                                    // is 0x12 when the chosen channel's power state is 1, and 0x11
                                    // otherwise.
                                    val request: ByteArray = byteArrayOf('Y'.toByte(), 0x08.toByte(), channel.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte(), onOff.toByte(), level2.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte())
                                    globalRequest = request
                                    DataModel.sendData(it.deviceEntity!!.hardwareId, request, false)
                                }
                            } else {
                                // Resetting the cache lets the next multi-position run start again
                                // from zero.
                                mulPositionCache!!.totalPosition = 0
                                mulPositionCache!!.currentPosition = 0
                                mulPositionCache!!.isStart = false
                                if (byteArray!![5] == 1.toByte()) {
                                    cancelTimeout()
                                    setCmdFlag(true)
                                    saveDevice2Db(it.deviceEntity!!, true)
                                } else {
                                    ToastUtils.showToast(getString(R.string.add_fail_with_device, it.deviceEntity!!.name))
                                    nameLists?.let {
                                        if (!it.contains(device2apply.deviceEntity!!.name)) {
                                            nameLists.add(device2apply.deviceEntity!!.name)
                                        }
                                    }
                                    cancelTimeout()
                                    setCmdFlag(false)
                                    if (it.deviceEntity != null) {
                                        saveDevice2Db(it.deviceEntity!!, true)
                                    }
                                }
                            }
                        }
                    }

                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareId == srcId) {
                        // 0x99 replies use the same layout as 0x94, but on success the device is
                        // saved with false.
                        if (byteArray!!.size >= 5 && byteArray[0] == 0x99.toByte() && byteArray[2] == DataModelID_low.toByte() && byteArray[3] == DataModelID_high.toByte()) {
                            if (byteArray[4] == 1.toByte()) {
                                cancelTimeout()
                                setCmdFlag(true)
                                saveDevice2Db(it.deviceEntity!!, false)
                            } else {
                                // The failure toast and name entry apply only to these hardware
                                // names, only when a left or right power is selected, and only
                                // while not adding. Other failures are still saved, but they are
                                // not listed.
                                if (it.deviceEntity != null && it.deviceEntity!!.hardwareName != null && (it.isLeftPowerSelect || it.isRightPowerSelect) && !isAdding && (it.deviceEntity!!.hardwareName!!.equals("P2400B-H") || it.deviceEntity!!.hardwareName!!.equals("K2PPHB") || it.deviceEntity!!.hardwareName!!.equals("K2PPHBX") || it.deviceEntity!!.hardwareName!!.equals("H2PPWHB") || it.deviceEntity!!.hardwareName!!.equals("H2PPHB") || it.deviceEntity!!.hardwareName!!.equals("H2PPHB-WH") || it.deviceEntity!!.hardwareName!!.equals("P2400B-H2"))) {
                                    ToastUtils.showToast(getString(R.string.delete_fail_with_device, it.deviceEntity!!.name))
                                    if (nameLists?.contains(it.deviceEntity!!.name) == false) {
                                        nameLists?.add(it.deviceEntity!!.name)
                                    }
                                }
                                cancelTimeout()
                                setCmdFlag(false)
                                it.deviceEntity?.let { ee -> saveDevice2Db(ee, false) }
                            }
                        }
                    }

                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareId == srcId) {
                        // Here 94 is decimal, so this branch answers a different header from the
                        // 0x94 one above. The scene id sits at bytes 3..4, and the status is byte
                        // 5.
                        if (byteArray!!.size >= 5 && byteArray[0] == 94.toByte() && byteArray[3] == DataModelID_low.toByte() && byteArray[4] == DataModelID_high.toByte()) {
                            if (mulPositionCache!!.currentPosition < mulPositionCache!!.totalPosition) {
                                mulPositionCache!!.currentPosition += 1
                                val level: Int = if (it.powerpointLeftPowerOnOff) 0x10 else 0x11
                                val request: ByteArray = if (it.isLeftPowerSelect) byteArrayOf('Y'.toByte(), 0x08.toByte(), 0x02.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte(), level.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte()) else byteArrayOf(']'.toByte(), 0x03.toByte(), 0x02.toByte(), (DataModelID_low).toByte(), (DataModelID_high).toByte())
                                // In this stepping branch, a status of 0 or 1 counts as success.
                                // In the final branch below, only 1 does.
                                if (byteArray!![5] == 1.toByte() || byteArray!![5] == 0.toByte()) {
                                    cancelTimeout()
                                    setCmdFlag(true)
                                } else {

                                    // Only PPT devices with a selected power, and only while not
                                    // adding, are reported as delete failures.
                                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareName != null && (it.isLeftPowerSelect || it.isRightPowerSelect) && !isAdding && (ProductType.PPT == ProductType.getByName(it.deviceEntity!!.hardwareName))) {
                                        ToastUtils.showToast(getString(R.string.delete_fail_with_device, it.deviceEntity!!.name))
                                        if (nameLists?.contains(it.deviceEntity!!.name) == false) {
                                            nameLists?.add(it.deviceEntity!!.name)
                                        }
                                    }

                                    cancelTimeout()
                                    setCmdFlag(false)
                                }
                                // When not adding, stepping ends after one reply. The device is
                                // saved and no follow-up request is sent.
                                if (!isAdding) {
                                    saveDevice2Db(it.deviceEntity!!, false)
                                } else {
                                    addCmdFlagBean()
                                    createTimeOut()
                                    DataModel.sendData(it.deviceEntity!!.hardwareId, request, false)
                                }
                            } else {
                                mulPositionCache!!.totalPosition = 0
                                mulPositionCache!!.currentPosition = 0
                                mulPositionCache!!.isStart = false
                                if (byteArray!![5] == 1.toByte()) {
                                    cancelTimeout()
                                    setCmdFlag(true)
                                    saveDevice2Db(it.deviceEntity!!, false)
                                } else {

                                    if (it.deviceEntity != null && it.deviceEntity!!.hardwareName != null && (it.isLeftPowerSelect || it.isRightPowerSelect) && !isAdding && (ProductType.PPT == ProductType.getByName(it.deviceEntity!!.hardwareName))) {
                                        ToastUtils.showToast(getString(R.string.delete_fail_with_device, it.deviceEntity!!.name))
                                        if (nameLists?.contains(it.deviceEntity!!.name) == false) {
                                            nameLists?.add(it.deviceEntity!!.name)
                                        }
                                    }
                                    cancelTimeout()
                                    setCmdFlag(false)
                                    if (it.deviceEntity != null) {
                                        saveDevice2Db(it.deviceEntity!!, false)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Each send restarts stream collection with an empty buffer. DATA_RECEIVE_STREAM_END
            // stops it.
            MeshResponseEvent.ResponseEvent.DATA_SENT -> {
                streamCacheStart = true
                streamReceiveCompose = byteArrayOf()
            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_STREAM_END -> {
                streamCacheStart = false
            }
        }
    }


    /**
     * Pops back when no device failed, otherwise shows the names of the failed devices
     */
    fun deleteORAddFailedDevice() {
        // isPOP is cleared first, so the summary runs once per arming.
        if (isPOP) {
            isPOP = false
            if (nameLists.size == 0) {
                // With no failures, the progress dialog stays up for 2000 ms before the fragment
                // pops.
                Handler(Looper.getMainLooper()).postDelayed({
                    hideProgressDialog()
                    localPop()
                }, 2000)
            } else if (nameLists.size == 1) {
                deleteORAddScene(nameLists[0])
            } else {
                // Names are joined with a trailing comma. For example, ["A", "B"] becomes "A,B,".
                val buffer = StringBuffer()
                nameLists.forEach {
                    buffer.append(it)
                    buffer.append(",")
                }
                deleteORAddScene(buffer.toString())
            }
        }
    }

    /**
     * Shows a dialog naming the devices whose bind or delete command failed
     */
    fun deleteORAddScene(name: String) {
        hideProgressDialog()
        // The dialog cannot be dismissed by back or an outside touch. Both buttons pop the
        // fragment.
        val dialog = ConfirmDialog(this.activity as Context?)
        dialog.show()
        dialog.setCancelable(false)
        var string = getString(R.string.device_bind_cmd_failed, name)
        // The wording follows isDeleteScene: the delete-failure text replaces the bind-failure
        // text.
        if (isDeleteScene) {
            string = getString(R.string.device_delete_cmd_failed, name)
        }
        dialog.setConfirmTitle(string)
        dialog.setCancelEnabled(false)
        dialog.setCancel(getString(R.string.dialog_action_delete))
        dialog.setOk(getString(R.string.dialog_action_yes))
        dialog.setOkListener {
            localPop()
        }
        dialog.setCancelListener {
            localPop()
        }
    }
}
