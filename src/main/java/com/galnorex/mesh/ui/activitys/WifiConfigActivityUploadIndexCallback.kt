/*
 * Subclasses DeviceCallBack with empty onSuccess and onError overrides, so either outcome is
 * ignored.
 */
package com.galnorex.mesh.ui.activitys

import au.com.nortazo.www.device.usercallback.DeviceCallBack

class WifiConfigActivityUploadIndexCallback : DeviceCallBack() {
    override fun onSuccess() {
    }

    override fun onError(error: String) {
    }
}
