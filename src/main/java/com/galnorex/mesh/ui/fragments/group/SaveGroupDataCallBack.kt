/*
 * Device callback for saving group data. On error it first shows the error text as a toast. On
 * both paths it then asks the fragment for failed device names.
 */
package com.galnorex.mesh.ui.fragments.group

import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.utils.ToastUtils

class SaveGroupDataCallBack(val groupEditFragment: GroupEditFragment) : DeviceCallBack(){

    override fun onSuccess() {
        groupEditFragment.getFailedDeviceName()
    }

    override fun onError(error: String) {
        ToastUtils.showToast(error)
        groupEditFragment.getFailedDeviceName()
    }

}
