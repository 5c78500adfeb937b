/*
 * Handles a completed MCU firmware download for AdapteClickMcuListener. It writes the image to
 * disk and then starts the MCU update.
 */
package com.galnorex.mesh.ui.activitys

import com.lordario.SLog

import io.reactivex.functions.Consumer

import java.io.File

import okhttp3.ResponseBody

class McuBodyConsumer(
    private val parent: AdapteClickMcuListener,
    private val downloadLocalPathFile: File,
    private val downloadLocalPath: String
) : Consumer<ResponseBody> {
    override fun accept(it: ResponseBody) {
        val bytes = it.bytes()
        SLog.d("end http download")
        SLog.d("total size:${bytes.size}")
        // writeBytes creates the file or replaces its contents, so no earlier createNewFile is
        // needed.
        downloadLocalPathFile.writeBytes(bytes)
        parent.activity.clickItem = parent.noNullData
        parent.activity.easyMcuUpdate.setDownloadPath(downloadLocalPath)
        parent.activity.easyMcuUpdate.setCurretDevice(parent.noNullData.deviceEntity)
        // mcuClick runs only after the path and device above are set.
        parent.activity.mcuClick()


    }

}
