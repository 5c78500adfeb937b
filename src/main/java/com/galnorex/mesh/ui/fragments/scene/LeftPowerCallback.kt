/*
 * Ignores success and, on failure, shows only the error text as a toast, not the code.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.tuya.smart.sdk.api.IResultCallback

class LeftPowerCallback : IResultCallback {
    override fun onSuccess() {

    }

    override fun onError(code: String, error: String) {
        ToastUtils.showToast(error)
    }
}
