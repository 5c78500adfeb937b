/*
 * Result callback for the Tuya SDK that does nothing on success and toasts the error message,
 * ignoring the code.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.tuya.smart.sdk.api.IResultCallback

class SceneAddFragmentWhitePickerResultCallback : IResultCallback {

    override fun onSuccess() {
    }

    override fun onError(code: String, error: String) {
        ToastUtils.showToast(error)
    }

}
