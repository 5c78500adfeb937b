/*
 * Declares RoomEntity lookups and writes; many filter on a uid with a mesh id, some narrowed
 * further by a floor string or a boolean.
 */
package com.galnorex.mesh.roomdb.dao;

import com.galnorex.mesh.roomdb.entitys.RoomEntity;

import java.util.List;

public interface RoomDao {

    List<RoomEntity> getByFloor(int uid, String meshId, String floor);

    /**
     * Returns a list of rooms rather than a boolean, and takes the boolean as an argument.
     */
    List<RoomEntity> isFirstFloorEmpty(int uid, String meshId, boolean isEmpty);

    List<RoomEntity> isSecondFloorEmpty(int uid, String meshId, boolean isEmpty);

    List<RoomEntity> getAll(int uid, String meshId);

    RoomEntity getByRid(int uid, int rid, String meshId);

    List<RoomEntity> getAllByCurrentUid(int uid);

    RoomEntity getByDbId(int dbid);

    void delete(RoomEntity Room);

    void update(RoomEntity Room);

    long insert(RoomEntity room);

    void deleteByUidMesh(int uid, String meshId);

    void deleteAll();
}
