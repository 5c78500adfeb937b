/*
 * Callback for a rename on RoomEditFragment. On success and on error alike it posts
 * RoomShowRefreshDb on RxBus and then pops the fragment, without using the error text.
 */
package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus

class RoomEditRenameCallback: DeviceCallBack {
    private var myFragment: RoomEditFragment

    constructor(frag: RoomEditFragment) {
        myFragment = frag
    }

    override fun onSuccess() {
        RxBus.get().send(RxEvents.RoomShowRefreshDb())
        myFragment.pop()
    }

    override fun onError(error: String) {
        RxBus.get().send(RxEvents.RoomShowRefreshDb())
        myFragment.pop()
    }
}
