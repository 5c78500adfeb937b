package com.calterex.csrmeshdemo2.data.model.status;

import android.util.SparseArray;

import com.calterex.csrmeshdemo2.App;

/**
 * Latest status reported per mesh group (the temperature of heaters and sensors). One instance
 * lives in the app graph (AppModule).
 */
public class StatusManager {

    private final App mApp;
    private final SparseArray<TemperatureStatus> mStatuses = new SparseArray<>();

    public StatusManager(App app) {
        mApp = app;
    }

    /**
     * The status known for this group id, or null when none was reported.
     */
    public synchronized TemperatureStatus getDeviceStatus(int id) {
        return mStatuses.get(id);
    }
}
