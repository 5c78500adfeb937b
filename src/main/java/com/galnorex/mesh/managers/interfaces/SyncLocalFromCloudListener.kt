/*
 * Callback interface: onSuccess on completion, or onFail with a SyncState and message.
 */
package com.galnorex.mesh.managers.interfaces

import com.galnorex.mesh.managers.enumeration.SyncState

interface SyncLocalFromCloudListener {
    fun onSuccess()
    fun onFail(state: SyncState, msg: String)
}
