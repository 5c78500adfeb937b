/*
 * When isPop is set, either outcome of a room property save hides the progress dialog and pops the
 * fragment; otherwise, nothing happens.
 */
package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.device.usercallback.DeviceCallBack

internal class SaveRoomPropertyCallback(private val isPop: Boolean, private val fragment: RoomShowFragment): DeviceCallBack() {
	override fun onSuccess() {
		if (isPop){
			fragment.hideProgressDialog()
			fragment.pop()
		}
	}

	override fun onError(error: String) {
		if (isPop){
			fragment.hideProgressDialog()
			fragment.pop()
		}
	}
}
