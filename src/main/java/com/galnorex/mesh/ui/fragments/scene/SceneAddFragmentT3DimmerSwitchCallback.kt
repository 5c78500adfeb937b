/*
 * Result callback for a dimmer switch command: it ignores success and shows the error text as a
 * toast on failure.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.tuya.smart.sdk.api.IResultCallback

class SceneAddFragmentT3DimmerSwitchCallback : IResultCallback {
    override fun onSuccess() {

    }

    override fun onError(code: String, error: String) {
        ToastUtils.showToast(error)
    }

}
