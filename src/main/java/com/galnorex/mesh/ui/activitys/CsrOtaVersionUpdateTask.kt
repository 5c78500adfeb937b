/*
 * Singleton Runnable that reads the next CS block without changing the read state.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.uenergy.ota.model.OtaUpdateManager

object CsrOtaVersionUpdateTask : Runnable {
    override fun run() {
        OtaUpdateManager.getInstance().readNextCsBlock()
    }
}
