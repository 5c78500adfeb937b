/*
 * Sorts GroupEntity rows by ascending dbId by returning first minus second, and treats a null on
 * either side as equal.
 */
package com.galnorex.mesh.utils.project

import com.galnorex.mesh.roomdb.entitys.GroupEntity

class GroupEntityDbIdComparator : Comparator<GroupEntity> {
    override fun compare(lData: GroupEntity?, rData: GroupEntity?): Int {
        if (rData == null || lData == null) {
            return 0
        } else {
            return lData.dbId - rData.dbId;
        }
    }
}
