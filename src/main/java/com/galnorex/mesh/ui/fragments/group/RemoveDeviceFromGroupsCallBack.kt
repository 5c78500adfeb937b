/*
 * Device callback for removing devices from a group. On either error or success it hides the
 * progress dialog and then pops the group edit screen.
 */
package com.galnorex.mesh.ui.fragments.group

import au.com.nortazo.www.device.usercallback.DeviceCallBack

class RemoveDeviceFromGroupsCallBack(val groupEditFragment: GroupEditFragment) : DeviceCallBack(){
    override fun onError(error: String) {
        groupEditFragment.hideProgressDialog()
        groupEditFragment.localPop()
    }

    override fun onSuccess() {
        groupEditFragment.hideProgressDialog()
        groupEditFragment.localPop()
    }
}
