/*
 * Result callback that toasts the error text of a failed call and does nothing on success.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.tuya.smart.sdk.api.IResultCallback

/**
 * describe: 涂鸦的灯
 */
class LightSwitchCallback  : IResultCallback {


    override fun onError(code: String, error: String) {
        ToastUtils.showToast(error)

    }

    override fun onSuccess() {

    }
}
