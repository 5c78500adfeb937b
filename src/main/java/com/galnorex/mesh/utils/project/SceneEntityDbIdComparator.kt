/*
 * Sorts SceneEntity rows by ascending dbId by returning first minus second; a null on either side
 * makes the pair compare equal.
 */
package com.galnorex.mesh.utils.project

import com.galnorex.mesh.roomdb.entitys.SceneEntity

class SceneEntityDbIdComparator : Comparator<SceneEntity> {
    override fun compare(lData: SceneEntity?, rData: SceneEntity?): Int {
        if (rData == null || lData == null) {
            return 0
        } else {
            return lData.dbId - rData.dbId;
        }
    }
}
