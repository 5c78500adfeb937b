/*
 * Singleton Runnable that sets the next-CS-block read state and then reads that block.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.uenergy.ota.model.OtaUpdateManager

object NextCsBlockTask : Runnable {
    override fun run() {
        OtaUpdateManager.getInstance().setNextReadCsBlockState()
        OtaUpdateManager.getInstance().readNextCsBlock()
    }
}
