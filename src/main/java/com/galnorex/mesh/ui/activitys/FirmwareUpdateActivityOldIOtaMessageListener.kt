/*
 * Receives callbacks from the OtaUpdateManager listener interface and applies them to a
 * FirmwareUpdateActivity_Old instance. Values read from the device are stored on the activity, and
 * the push step later passes crystal trim, identity root and encryption root to setImageData.
 * Transfer-control status starts the bootloader read sequence, and OTA state changes start the
 * data push or finish the update. CS block data is decoded according to
 * State.getReadCsBlockState(). View work is posted with runOnUiThread as separate Runnable tasks,
 * and the build-id path uses RxJava to hop from an io thread back to the main thread.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.calterex.uenergy.ota.model.IOtaMessageListener
import com.calterex.uenergy.ota.model.OtaUpdateManager
import com.calterex.uenergy.ota.model.State
import com.galnorex.ble.R
import com.lordario.SLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FirmwareUpdateActivityOldIOtaMessageListener(internal val activity: FirmwareUpdateActivity_Old) : IOtaMessageListener {
    override fun onBtAddressUpdate(btAddress: String?) {
        activity.mBtAddress = btAddress
        SLog.d(activity.resources.getString(R.string.ble_read_btaddress) +
                activity.resources.getString(R.string.ble_ota_success))
    }

    /**
     * The stored crystal trim, like the identity and encryption roots below, is later read by the
     * image push step and passed to setImageData.
     */
    override fun onCrystalTrimUpdate(value: Int) {
        activity.mCrystalTrim = value
        SLog.d(activity.resources.getString(R.string.ble_read_xlst) +
                activity.resources.getString(R.string.ble_ota_success))
    }

    override fun onIdentityRootUpdate(value: String?) {
        activity.mIdentityRoot = value
        SLog.d(activity.resources.getString(R.string.ble_identity_root_value) + value)
    }

    override fun onEncryptionRootUpdate(value: String?) {
        activity.mEncryptionRoot = value
        SLog.d(activity.resources.getString(R.string.ble_encryption_root_value) + value)
    }

    override fun onBootloaderVersionUpdate(version: String?) {
        SLog.d("version:" + version)
    }

    override fun onCsrOtaVersionUpdate(version: String?) {
        SLog.d(activity.resources.getString(R.string.ble_csr_ota_version_desc) +
                activity.resources.getString(R.string.ble_ota_success))
        // Integer.parseInt throws NumberFormatException for a null or non-numeric version, and the
        // catch absorbs it. Only values above 4, such as "5", post CsrOtaVersionUpdateTask to the
        // UI thread.
        try {
            if (Integer.parseInt(version) > 4) {
                activity.runOnUiThread(CsrOtaVersionUpdateTask)
            }
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        }
    }

    override fun onSoftwareVersionUpdate(version: String?) {
        SLog.d(activity.resources.getString(R.string.btloader_software_version) + version)
    }

    override fun onApplicationVersionUpdate(version: String?) {
        SLog.d(activity.resources.getString(R.string.ble_csr_ota_version_desc) +
                activity.resources.getString(R.string.ble_ota_success))

    }

    override fun onOtaMessageUpdate(errorMessageId: Int) {
        SLog.d("onOtaMessageUpdate")
        var messageStr: String? = null
        // Ids with no branch, such as 11, leave messageStr null, so nothing is logged. Only id 7
        // also posts OtaMessageUpdateTask to the UI thread.
        when (errorMessageId) {
            1 -> messageStr = activity.getString(R.string.error_message_id_readcskey_btaddress)
            2 -> messageStr = activity.getString(R.string.error_message_id_readcskey_xlst)
            3 -> messageStr = activity.getString(R.string.error_message_id_readcskey_idroot)
            4 -> messageStr = activity.getString(R.string.error_message_id_readcskey_encroot)
            5 -> messageStr = activity.getString(R.string.error_message_id_challenge_response)
            6 -> messageStr = activity.getString(R.string.error_message_id_enable_ota)
            7 -> {
                messageStr = activity.getString(R.string.error_message_id_write_to_target)
                activity.runOnUiThread(OtaMessageUpdateTask(this))
            }
            8 -> messageStr = activity.getString(R.string.error_message_id_bl_transfercontrol_notification)
            9 -> messageStr = "ERROR_MESSAGE_ID_NULL_CHARACTERISTIC"
            10 -> messageStr = activity.getString(R.string.error_message_id_null_service)
            12 -> messageStr = activity.getString(R.string.error_message_id_set_application_id)
        }
        if (messageStr != null) {
            SLog.d(messageStr)
        }
    }

    override fun onConnectionStateUpdate(state: Int) {
        SLog.d("onConnectionStateUpdate")
        // Every handled branch resets mCSVersion to 0, which onCsBlockData treats as no build id
        // seen yet, so the next build-id block is accepted. Other state values are ignored.
        if (state == 2) {
            SLog.d(activity.resources.getString(R.string.gatt_connected_desc))
            activity.mCSVersion = 0
        } else if (state == 3) {
            SLog.d(activity.resources.getString(R.string.menu_disconnect))
            // The guard makes a disconnect with no dialog on screen do nothing to the dialog.
            if (activity.loadingDialog.isShowing) {
                activity.loadingDialog.dismiss()
            }
            activity.mCSVersion = 0
        } else if (state == activity.MESSAGE_UNKNOWN) {
            SLog.d(activity.resources.getString(R.string.ble_not_support_ota_feature))
            activity.mCSVersion = 0
        }
    }

    override fun onBondStateUpdate(state: Int) {
        SLog.d("onBondStateUpdate")
        // Only 0x11 and 0x10 get their own messages; every other value falls to the last branch.
        if (state == 0x11) {
            SLog.d(activity.resources.getString(R.string.ble_bonded_state_desc))
        } else if (state == 0x10) {
            SLog.d(activity.resources.getString(R.string.ble_bonding_desc))
        } else {
            SLog.d(activity.resources.getString(R.string.ble_nobond_desc))
        }
    }

    override fun onOtaProgressUpdate(progress: Int, total: Int, sentNumber: Int) {
        // Only progress goes into the dialog text; total and sent bytes are only logged.
        activity.loadingDialog.setContentTv(
            String.format(
                "Upgrading %d\n Do not leave or turn off the screen. \n Do not power off the device. \n Or the device may be damaged.",
                progress
            )
        )
        SLog.d(String.format("%d", progress) + "%," +
                String.format("total=%d,sent=%d bytes", total, sentNumber))
    }

    override fun onOtaStateUpdate(state: State.OtaState) {
        // Only two states do work: set-transfer-control starts the image push, and
        // set-transfer-complete shows a toast and calls updateComplete. All other states are only
        // logged.
        when (state) {
            State.OtaState.STATE_OTA_SET_TRANSFER_CTRL // Set Transfer Control state
            -> {
                SLog.d("onOtaStateUpdate:" + state)
                activity.startPushDataToDevice()
            }
            State.OtaState.STATE_OTA_SET_TRANSFER_COMPLETE // Set Transfer Complete state
            -> {
                SLog.d("onOtaStateUpdate:" + state)
                ToastUtils.showToast(R.string.update_complete)
                activity.updateComplete()
            }
            else -> SLog.d("onOtaStateUpdate:" + state)
        }

    }

    override fun onOtaTransferControlStatus(state: Short) {
        SLog.d("onOtaTransferControlStatus")
        // Statuses 0 and 1 act only when the manager reports bootloaderSoftwareVersionSupported;
        // the listed other codes, and unknown ones, just log a message.
        when (state.toInt()) {
            0 -> {
                OtaUpdateManager.getInstance().let {
                    if (it.bootloaderSoftwareVersionSupported) {
                        it.readDataTransferCharacteristic()
                    }
                }
            }
            1 -> {
                OtaUpdateManager.getInstance().let {
                    if (it.bootloaderSoftwareVersionSupported) {
                        it.registerBootloaderTransferControlNotifiocation()
                        it.readBootloadVersion()
                        it.readBootloaderSoftwareVersion()
                        // When keys are read, each CS key request is followed by a read of the
                        // data transfer characteristic, four pairs in fixed order.
                        if (it.readCskeyFromBootloader) {
                            it.readCSKeysFromBootloaderService(21, 1)
                            it.readDataTransferCharacteristic()
                            it.readCSKeysFromBootloaderService(22, 2)
                            it.readDataTransferCharacteristic()
                            it.readCSKeysFromBootloaderService(23, 17)
                            it.readDataTransferCharacteristic()
                            it.readCSKeysFromBootloaderService(24, 18)
                            it.readDataTransferCharacteristic()
                        }
                        // onOtauStarted is reached only on the supported path, whether or not the
                        // keys were read.
                        onOtauStarted()
                    }
                }
            }
            3 -> SLog.d(activity.resources.getString(R.string.bl_contransfer_control_paused))
            4 -> SLog.d(activity.resources.getString(R.string.bl_contransfer_control_completed))
            5 -> SLog.d(activity.resources.getString(R.string.bl_contransfer_control_failed))
            6 -> SLog.d(activity.resources.getString(R.string.bl_contransfer_control_aborted))
            15 -> SLog.d(activity.resources.getString(R.string.bl_contransfer_control_inprogress))
            else -> SLog.d(activity.resources.getString(R.string.bl_contransfer_control_unknown))
        }
    }

    override fun onCsBlockData(data: ByteArray?) {
        SLog.d("onCsBlockData")
        // Blocks shorter than two bytes are dropped, because the build-id and crystal-trim
        // branches read data[0] and data[1].
        if (data == null || data.isEmpty() || data.size == 1) {
            return
        }

        val state = State.getReadCsBlockState()
        if (state != null) {
            if (state == State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID) {
                // The build id is little-endian: data[0]=0x34 and data[1]=0x12 give 0x1234. A
                // nonzero stored version lower than the new value ends the call. Otherwise the
                // value is stored and the key database read starts.
                if (activity.mCSVersion < ((data[1].toInt() shl 8) or (data[0].toInt() and 0xFF))
                    && activity.mCSVersion != 0) {
                    return
                } else {
                    activity.mCSVersion = (data[1].toInt() shl 8) or (data[0].toInt() and 0xFF)
                    // ReadCsKeyDbFunction runs on the io scheduler and CsBlockDataConsumer runs on
                    // the main thread. The Disposable is handed to the activity's addDispose.
                    activity.addDispose(
                        Observable.just("begin").subscribeOn(Schedulers.io())
                            .flatMap(ReadCsKeyDbFunction(this))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(CsBlockDataConsumer(this))
                    )
                }
            } else {
                when (state) {
                    State.ReadCsBlockState.READ_CS_BLOCK_BT_ADDRESS -> {
                        var btAddr = ""
                        // Bytes are written in reverse order, each followed by a colon, and the
                        // substring drops the last colon. For example, [0x01, 0x02, 0x03] becomes
                        // "03:02:01".
                        for (i in data.indices.reversed()) {
                            btAddr += String.format("%02X:", data[i])
                        }
                        activity.mBtAddress = btAddr.substring(0, btAddr.length - 1)
                        activity.setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_BT_ADDRESS.valueOf(), data)
                    }
                    State.ReadCsBlockState.READ_CS_BLOCK_XLST -> {
                        activity.mCrystalTrim = (data[1].toInt() shl 8) or (data[0].toInt() and 0xFF)
                        activity.setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_XLST.valueOf(), data)
                    }
                    State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT -> {
                        var idRoot = ""
                        // Lowercase hex in received order: [0x0A, 0xFF] gives "0aff".
                        for (item in data) {
                            idRoot += String.format("%02x", item)
                        }
                        activity.mIdentityRoot = idRoot
                        activity.setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT.valueOf(), data)
                    }
                    State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT -> {
                        var encRoot = ""
                        for (item in data) {
                            encRoot += String.format("%02x", item)
                        }
                        activity.mEncryptionRoot = encRoot
                        activity.setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT.valueOf(), data)
                    }
                    else -> SLog.d(activity.resources.getString(R.string.invalid_csblock_id))
                }
                // NextCsBlockTask is posted after each block that is not the build id, including
                // unrecognised ones; the build-id path continues through the Rx chain instead.
                activity.runOnUiThread(NextCsBlockTask)
            }
        }
    }

    override fun onOtauEnabled(enabled: Boolean) {
        val otaUpdateManager = OtaUpdateManager.getInstance()
        // enableOTAMode is called whatever the enabled argument is.
        otaUpdateManager.enableOTAMode()
        SLog.d(activity.resources.getString(R.string.ota_started))
    }

    override fun onOtauStarted() {
        SLog.d("onOtauStarted")
        // Also called directly from transfer-control status 1 above.
        activity.runOnUiThread(OtauStartedTask(this))
    }
}
