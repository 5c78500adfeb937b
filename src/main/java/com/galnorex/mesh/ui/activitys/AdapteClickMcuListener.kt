/*
 * Starts an MCU firmware update for a clicked list item. It reuses a non-empty cached image named
 * after the last segment of the MCU download URL, or downloads the image first. Either way, the
 * activity's easyMcuUpdate gets the path and device, and then mcuClick runs. Unlike the Bluetooth
 * listener, it runs on every click with no need-to-update check, and it does not pre-create the
 * file.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Environment
import android.view.View

import com.galnorex.mesh.bean.ItemFirmwareUpdateBean
import com.galnorex.mesh.net.NetworkApi
import com.lordario.SLog

import io.reactivex.schedulers.Schedulers

import java.io.File

class AdapteClickMcuListener(val activity: FirmwareUpdateActivity_Old, val noNullData: ItemFirmwareUpdateBean) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // The dialog is shown only when it is not already showing, so repeated clicks do not stack
        // it.
        if (!activity.loadingDialog.isShowing) activity.loadingDialog.show()
        val downloadUrl = noNullData.mcuDownloadUrl
        val substringAfterLast = downloadUrl.substringAfterLast("/")
        val downloadLocalPath = Environment.getExternalStorageDirectory().absolutePath + "/nortazo/ota/" + substringAfterLast
        val downloadLocalPathFile = File(downloadLocalPath)
        if (downloadLocalPathFile.exists() && downloadLocalPathFile.length() > 0) {
            activity.clickItem = noNullData
            activity.easyMcuUpdate.setDownloadPath(downloadLocalPath)
            activity.easyMcuUpdate.setCurretDevice(noNullData.deviceEntity)
            // The download path and device must be set before mcuClick, which starts the update.
            activity.mcuClick()

        } else {
            SLog.d("begin http download:${noNullData.mcuDownloadUrl}")
            // McuBodyConsumer writes the file and repeats the three setup steps above.
            // McuErrorConsumer only dismisses the dialog.
            val disposable = NetworkApi.getAPI().imgDownload(noNullData.mcuDownloadUrl)
                .subscribeOn(Schedulers.io())
                .subscribe(McuBodyConsumer(this, downloadLocalPathFile, downloadLocalPath),
                    McuErrorConsumer(this))
            activity.addDispose(disposable)
        }
    }

}
