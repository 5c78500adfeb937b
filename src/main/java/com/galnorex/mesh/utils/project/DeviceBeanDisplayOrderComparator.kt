/*
 * Sorts DeviceBeans by homeDisplayOrder, highest first, because the first argument's order is
 * subtracted from the second's; a null on either side compares equal.
 */
package com.galnorex.mesh.utils.project

import com.tuya.smart.sdk.bean.DeviceBean

class DeviceBeanDisplayOrderComparator : Comparator<DeviceBean> {
    override fun compare(rData: DeviceBean?, lData: DeviceBean?): Int {
        return if(lData == null || rData == null) {0} else {
            lData.homeDisplayOrder - rData.homeDisplayOrder
        }
    }

}
