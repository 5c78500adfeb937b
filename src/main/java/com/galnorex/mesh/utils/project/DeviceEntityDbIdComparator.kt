/*
 * Sorts DeviceEntity rows by dbId in ascending order by returning first minus second; if either
 * argument is null, the pair compares equal.
 */
package com.galnorex.mesh.utils.project

import com.galnorex.mesh.roomdb.entitys.DeviceEntity

class DeviceEntityDbIdComparator : Comparator<DeviceEntity> {
    override fun compare(lData: DeviceEntity?, rData: DeviceEntity?): Int {
        if (rData == null || lData == null) {
            return 0
        } else {
            return lData.dbId - rData.dbId;
        }
    }
}
