/*
 * RxJava Function that passes the selected firmware image and device address to
 * OtaUpdateManager.setImageData and wraps the Boolean result in an Observable. It relies on
 * crystal trim and root values already stored on the activity.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.uenergy.ota.model.OtaUpdateManager
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class FirmwareUpdateActivityOldStartPushDataToDevice(private val item: ItemFirmwareUpdateBean,
                                                              private val activity: FirmwareUpdateActivity_Old
) : Function<String, Observable<Boolean>> {
    override fun apply(it: String): Observable<Boolean> {
        val otaUpdateManager = OtaUpdateManager.getInstance()
        // setImageData runs when apply is called, not on subscription, because Observable.just
        // takes an already computed value. The input string is unused, and a null item.device
        // throws at the !! operator.
        return Observable.just(
            otaUpdateManager.setImageData(
                item.imgBody, item.device!!.address,
                activity.mCrystalTrim, activity.mIdentityRoot, activity.mEncryptionRoot
            )
        )
    }
}
