/*
 * Device callback whose success and error handlers both do nothing, so results are dropped.
 */
package com.galnorex.mesh.ui.fragments.device

import au.com.nortazo.www.device.usercallback.DeviceCallBack

class FunControlSwitchFiveCallBack:DeviceCallBack() {
    override fun onSuccess() {

    }

    override fun onError(error: String) {

    }

}
