/*
 * Declares lookups, writes and deletes for DeviceEntity rows; many take a uid with a mesh id,
 * while others key on a database id or a hardware id.
 */
package com.galnorex.mesh.roomdb.dao;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import io.reactivex.Observable;

import java.util.List;

public interface DeviceDao {
    List<DeviceEntity> getAll(int uid, String meshId);

    List<DeviceEntity> getAllByCurrentUid(int uid);

    List<DeviceEntity> getAllUserDevice();

    DeviceEntity getByDbId(int dbid);

    /**
     * Takes the same database id as getByDbId but returns an RxJava Observable rather than the
     * entity itself.
     */
    Observable<DeviceEntity> getByDbIdObser(int dbid);

    DeviceEntity getByHardwareId(int hardwareId);

    DeviceEntity getById(int uid, int did, String meshId);

    /**
     * Returns a list rather than one entity for a MAC, scoped by uid and mesh id.
     */
    List<DeviceEntity> getDeviceByMac(String mac, int uid, String meshId);

    void delete(DeviceEntity device);

    int update(DeviceEntity device);

    long insertReturnId(DeviceEntity device);

    void updateAllPower(int uid, int power, String meshId);

    void deleteByDeviceId(int uid, int deviceId, String meshId);

    void deleteByUidMesh(int uid, String meshId);

    void deleteAll();
}
