/*
 * Declares PlaceEntity queries and writes keyed by uid, mesh id or both, single-place lookups by
 * id, and an insert that returns a long.
 */
package com.galnorex.mesh.roomdb.dao;

import com.galnorex.mesh.roomdb.entitys.PlaceEntity;

import java.util.List;

public interface PlaceDao {
    void deleteByUidMesh(int uid, String meshId);

    List<PlaceEntity> getPlaceByUidMesh(int uid, String meshId);

    List<PlaceEntity> getPlaceByMesh(String meshId);

    List<PlaceEntity> getPlaceByUid(int uid);

    /**
     * Returns one entity for a mesh id, whereas getPlaceByMesh returns a list.
     */
    PlaceEntity getSigPlaceByMesh(String meshId);

    PlaceEntity getById(int pid);

    PlaceEntity getCurrentPlaceByUid(int uid);

    PlaceEntity getFirstPlaceByUid(int uid);

    List<PlaceEntity> getAllSelected();

    List<PlaceEntity> getAllSelectedByUid(int uid);

    long insertReturnId(PlaceEntity place);

    void delete(PlaceEntity place);

    void update(PlaceEntity place);

    void deleteAll();
}
