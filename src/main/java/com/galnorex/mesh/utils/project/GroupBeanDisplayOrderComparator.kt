/*
 * Sorts GroupBeans by homeDisplayOrder, highest first, since the second argument's order minus the
 * first's is returned; a null on either side compares equal.
 */
package com.galnorex.mesh.utils.project

import com.tuya.smart.sdk.bean.GroupBean

class GroupBeanDisplayOrderComparator : Comparator<GroupBean> {
    override fun compare(rData: GroupBean?, lData: GroupBean?): Int {
        return if (lData == null || rData == null) {
            0
        } else {
            lData.homeDisplayOrder - rData.homeDisplayOrder
        }
    }

}
