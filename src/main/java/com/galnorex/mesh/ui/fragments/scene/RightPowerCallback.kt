/*
 * Same handling as LeftPowerCallback: nothing happens on success, and a failure's error text
 * appears as a toast.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.tuya.smart.sdk.api.IResultCallback

class RightPowerCallback : IResultCallback {
    override fun onSuccess() {

    }

    override fun onError(code: String, error: String) {
        ToastUtils.showToast(error)
    }
}
