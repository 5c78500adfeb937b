/*
 * Device callback that ignores success and shows any error string as a toast.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.utils.ToastUtils

class SceneAddFragmentLightsbCallback : DeviceCallBack() {

    override fun onSuccess() {
    }

    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }

}
