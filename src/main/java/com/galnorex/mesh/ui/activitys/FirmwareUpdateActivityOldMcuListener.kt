/*
 * Handles MCU update events for FirmwareUpdateActivity_Old. On completion it clears the auto_key
 * preference, disconnects all mesh devices and posts a UI refresh task. Progress is posted to the
 * UI thread for the loading dialog.
 */
package com.galnorex.mesh.ui.activitys

import android.preference.PreferenceManager
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.galnorex.mesh.utils.firmwareupdate.EasyMcuUpdate

class FirmwareUpdateActivityOldMcuListener(internal val activity: FirmwareUpdateActivity_Old) : EasyMcuUpdate.Listener {
    override fun onMcuVersion(mcuVersion: String?) {
        TODO("not implemented")
    }

    override fun onBleVersion(bleVersion: String?) {
        TODO("not implemented")
    }

    override fun onUpdateComplete() {
        // apply writes the preference asynchronously, ahead of the disconnect and the UI refresh.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto_key", false)
            .apply()
        MeshLibraryManager.getInstance().disconnectAllDevices()
        activity.runOnUiThread(FirmwareUpdateActivityOldMcuListenerOnUpdateComplete(this))
    }

    override fun onProcess(process: Int) {
        activity.runOnUiThread(FirmwareUpdateActivityOldMcuListenerOnProcess(this, process))
    }
}
