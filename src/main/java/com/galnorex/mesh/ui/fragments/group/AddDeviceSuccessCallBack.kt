/*
 * Device callback whose error and success paths do the same thing: each calls getFailedDeviceName
 * on the group edit fragment.
 */
package com.galnorex.mesh.ui.fragments.group

import au.com.nortazo.www.device.usercallback.DeviceCallBack

class AddDeviceSuccessCallBack(val groupEditFragment: GroupEditFragment) : DeviceCallBack() {


    override fun onError(error: String) {
        groupEditFragment.getFailedDeviceName()
    }

    override fun onSuccess() {
        groupEditFragment.getFailedDeviceName()
    }

}
