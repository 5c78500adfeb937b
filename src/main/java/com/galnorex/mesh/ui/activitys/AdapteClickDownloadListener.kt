/*
 * Starts an over-the-air firmware update of a list item's Bluetooth firmware when its row is
 * clicked, using a cached copy of the image if one exists and downloading it first otherwise. The
 * local file name is the last segment of the item's Bluetooth download URL, so one URL always maps
 * to one file. A ".bin" image goes through the activity's easyGaia, and a ".img" image is read
 * into the clicked item and handed to OtaUpdateManager. A download is delegated to
 * DownloadBodyConsumer and DownloadErrorConsumer, which hold this listener to reach the activity
 * and the item.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Environment
import android.view.View

import com.calterex.uenergy.ota.model.OtaUpdateManager
import com.galnorex.ble.R
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean
import com.galnorex.mesh.net.NetworkApi
import com.lordario.SLog

import io.reactivex.schedulers.Schedulers

import java.io.File

class AdapteClickDownloadListener(val activity: FirmwareUpdateActivity_Old, val noNullData: ItemFirmwareUpdateBean) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Clicks on items that do not need a Bluetooth update do nothing, and no dialog is shown.
        if (noNullData.isBluetoothNeedToUpdate) {
            if (!activity.loadingDialog.isShowing) activity.loadingDialog.show()
            val downloadUrl = noNullData.bleDownloadUrl
            // For example, "fw/v2/a1.bin" gives "a1.bin", stored as "<external
            // storage>/nortazo/ota/a1.bin".
            val substringAfterLast = downloadUrl.substringAfterLast("/")
            val downloadLocalPath = Environment.getExternalStorageDirectory().absolutePath + "/nortazo/ota/" + substringAfterLast
            val downloadLocalPathFile = File(downloadLocalPath)
            if (downloadLocalPathFile.exists() && downloadLocalPathFile.length() > 0) {
                // clickItem must be set before the update starts, because SuccessRunnable later
                // clears its update flag.
                activity.clickItem = noNullData
                // A URL ending in neither ".bin" nor ".img" falls through with no action.
                when {
                    downloadUrl.endsWith(".bin") -> {
                        activity.easyGaia.config.path = downloadLocalPath
                        activity.easyGaia.apply {
                            connect2Device(noNullData.device)
                            startUpdate()
                        }
                    }
                    downloadUrl.endsWith(".img") -> {
                        val readBytes = downloadLocalPathFile.readBytes()
                        // The non-null assertion holds because clickItem was assigned noNullData
                        // just above.
                        activity.clickItem!!.imgBody = readBytes
                        OtaUpdateManager.getInstance().connect(noNullData.device, activity.iOtaMessageListener)
                    }
                }
            } else {
                activity.show(activity.getString(R.string.update_hardware_downloading))
                SLog.d("begin http download:${noNullData.bleDownloadUrl}")
                // This creates the empty target file. DownloadBodyConsumer later overwrites it
                // with the full body.
                downloadLocalPathFile.createNewFile()
                val disposable = NetworkApi.getAPI().imgDownload(noNullData.bleDownloadUrl)
                    .subscribeOn(Schedulers.io())
                    .subscribe(DownloadBodyConsumer(this, downloadLocalPathFile, downloadLocalPath),
                        DownloadErrorConsumer(this))
                // The subscription is handed to the activity's addDispose.
                activity.addDispose(disposable)

            }
        }
    }

}
