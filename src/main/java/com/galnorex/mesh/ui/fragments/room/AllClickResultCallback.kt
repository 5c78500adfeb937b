/*
 * Receives the outcome of an IResultCallback request and takes no action on either success or
 * error.
 */
package com.galnorex.mesh.ui.fragments.room

import com.tuya.smart.sdk.api.IResultCallback

internal class AllClickResultCallback : IResultCallback {
    override fun onSuccess() {
    }
    override fun onError(code: String, error: String) {
    }
}
