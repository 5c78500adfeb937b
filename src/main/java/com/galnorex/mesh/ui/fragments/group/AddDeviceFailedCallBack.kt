/*
 * Device callback that asks the group edit fragment for failed device names on both error and
 * success.
 */
package com.galnorex.mesh.ui.fragments.group

import au.com.nortazo.www.device.usercallback.DeviceCallBack

class AddDeviceFailedCallBack(val groupEditFragment: GroupEditFragment) : DeviceCallBack(){

    override fun onError(error: String) {
        groupEditFragment.getFailedDeviceName()
    }

    override fun onSuccess() {
        groupEditFragment.getFailedDeviceName()
    }


}
