/*
 * Handles a completed Bluetooth firmware download for AdapteClickDownloadListener. It saves the
 * body to the listener's local file and then starts the same ".bin" or ".img" update path that a
 * cache hit would take.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.uenergy.ota.model.OtaUpdateManager
import com.lordario.SLog

import io.reactivex.functions.Consumer

import java.io.File

import okhttp3.ResponseBody

class DownloadBodyConsumer(
    private val parent: AdapteClickDownloadListener,
    private val downloadLocalPathFile: File,
    private val downloadLocalPath: String
) : Consumer<ResponseBody> {
    override fun accept(it: ResponseBody) {
        // The whole body is read into memory, so the image size is bounded by available heap.
        val bytes = it.bytes()
        SLog.d("end http download")
        SLog.d("total size:${bytes.size}")
        downloadLocalPathFile.writeBytes(bytes)
        parent.activity.clickItem = parent.noNullData
        // The branch uses the parent's URL, so the suffix matches the name of the file just
        // written.
        val downloadUrl = parent.noNullData.bleDownloadUrl
        when {
            downloadUrl.endsWith(".bin") -> {
                parent.activity.easyGaia.config.path = downloadLocalPath
                parent.activity.easyGaia.connectDeviceAndStartUpdate(parent.noNullData.device)
            }
            downloadUrl.endsWith(".img") -> {
                // The ".img" branch reuses the downloaded bytes instead of reading the file back.
                parent.activity.clickItem!!.imgBody = bytes
                OtaUpdateManager.getInstance().connect(parent.noNullData.device, parent.activity.iOtaMessageListener)
            }
        }

    }

}
