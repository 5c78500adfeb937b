/*
 * Result callback that ignores success and shows the error message as a toast.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.tuya.smart.sdk.api.IResultCallback

class ThermostatResultCallback : IResultCallback {
    override fun onSuccess() {
    }

    override fun onError(code: String, error: String) {
        ToastUtils.showToast(error)
    }

}
