/*
 * Receives the result of a device property save and ignores both success and error.
 */
package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.device.usercallback.DeviceCallBack

internal class SaveDevicePropertyCallback : DeviceCallBack() {
    override fun onSuccess() {}
    override fun onError(error: String) {}
}
