/*
 * Orders ScheduleEntity items by name with case-sensitive String compareTo, so "B" sorts before
 * "a"; a null entity compares equal.
 */
package com.galnorex.mesh.utils.project

import com.galnorex.mesh.roomdb.entitys.ScheduleEntity

class ScheduleEntityNameComparator : Comparator<ScheduleEntity> {
    override fun compare(lData: ScheduleEntity?, rData: ScheduleEntity?): Int {
        if (rData == null || lData == null) {
            return 0
        } else {
            return lData.name.compareTo(rData.name)
        }
    }
}
