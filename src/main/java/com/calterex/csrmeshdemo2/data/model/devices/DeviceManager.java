package com.calterex.csrmeshdemo2.data.model.devices;

import android.util.SparseArray;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;

import java.util.List;

/**
 * The devices of the current place, kept in memory by database id on top of DBManager. Writes go
 * through to the database; refreshInfo reloads the cache after the database changed underneath
 * (a place switch or an import). One instance lives in the app graph (AppModule).
 */
public class DeviceManager {

    private final App mApp;
    private final DBManager mDBManager;

    /** Devices by database id; null until the first lookup or refreshInfo loads it. */
    private SparseArray<Device> mDevices;

    public DeviceManager(App app, DBManager dbManager) {
        mApp = app;
        mDBManager = dbManager;
    }

    /**
     * Stores the device and keeps the stored copy in the cache. With notify, DEVICE_CHANGED is
     * posted on the bus afterwards so that screens showing devices reload. Returns the stored
     * device, or null when the write failed (nothing is posted then).
     */
    public synchronized Device createOrUpdateDevice(Device device, boolean notify) {
        Device stored = mDBManager.createOrUpdateDevice(device);
        if (stored == null) {
            return null;
        }
        devices().put(stored.getDatabaseId(), stored);
        if (notify) {
            App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_CHANGED));
        }
        return stored;
    }

    /**
     * The device with this database id, or null when there is none. A device not in the cache is
     * read from the database.
     */
    public synchronized Device getDeviceById(int id) {
        Device device = devices().get(id);
        if (device == null) {
            device = mDBManager.getDevice(id);
            if (device != null) {
                mDevices.put(id, device);
            }
        }
        return device;
    }

    /**
     * Drops the cache and reloads the devices of the current place from the database.
     */
    public synchronized void refreshInfo() {
        mDevices = new SparseArray<>();
        List<Device> devices = mDBManager.getAllDevicesList();
        for (Device device : devices) {
            mDevices.put(device.getDatabaseId(), device);
        }
    }

    private SparseArray<Device> devices() {
        if (mDevices == null) {
            refreshInfo();
        }
        return mDevices;
    }
}
