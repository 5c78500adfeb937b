/*
 * Orders TimerEntity items by name with case-sensitive String compareTo, so "B" sorts before "a";
 * a null entity compares equal.
 */
package com.galnorex.mesh.utils.project

import com.galnorex.mesh.roomdb.entitys.TimerEntity

class TimerEntityNameComparator : Comparator<TimerEntity> {
    override fun compare(lData: TimerEntity?, rData: TimerEntity?): Int {
        if (rData == null || lData == null) {
            return 0
        } else {
            return lData.name.compareTo(rData.name)

        }
    }
}
