/*
 * Result callback for a curtain close request: a failure shows its error text as a toast, and a
 * success does nothing.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.tuya.smart.sdk.api.IResultCallback

 class CurtainCloseCallback : IResultCallback {
    override fun onError(code: String, error: String) {
        ToastUtils.showToast(error)
    }

    override fun onSuccess() {
    }

}
