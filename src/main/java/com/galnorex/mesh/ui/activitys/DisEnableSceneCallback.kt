/*
 * Result callback for disabling a scene; it ignores both success and error.
 */
package com.galnorex.mesh.ui.activitys

import com.tuya.smart.sdk.api.IResultCallback

class DisEnableSceneCallback : IResultCallback {
    override fun onError(code: String, error: String) {

    }

    override fun onSuccess() {

    }
}
