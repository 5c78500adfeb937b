/*
 * Takes a string from an RxJava stream. If it is non-empty, it logs it and moves the OTA manager
 * on to read the next CS block. An empty value only logs an error.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.uenergy.ota.model.OtaUpdateManager
import com.galnorex.ble.R
import com.galnorex.mesh.utils.StringUtils
import com.lordario.SLog
import io.reactivex.functions.Consumer

class CsBlockDataConsumer(private val listener: FirmwareUpdateActivityOldIOtaMessageListener) : Consumer<String> {
    override fun accept(t: String?) {
        if (!StringUtils.isEmpty(t)) {
            SLog.d(listener.activity.resources.getString(R.string.loading_cskey_db_xml).toString() + ":" + t)
            // The next-block state is set before the read, in the same order NextCsBlockTask uses.
            OtaUpdateManager.getInstance().setNextReadCsBlockState()
            OtaUpdateManager.getInstance().readNextCsBlock()
        } else {
            SLog.d(listener.activity.resources.getString(R.string.cskey_db_xml_io_error))
        }
    }
}
