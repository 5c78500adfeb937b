/*
 * Device command callback that does nothing on either success or error.
 */
package com.galnorex.mesh.ui.fragments.device

import au.com.nortazo.www.device.usercallback.DeviceCallBack

internal class FanLightInitCallback : DeviceCallBack() {
    override fun onSuccess() {}
    override fun onError(error: String) {
    }
}
