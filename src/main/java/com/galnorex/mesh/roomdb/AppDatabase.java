package com.galnorex.mesh.roomdb;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.roomdb.dao.DeviceDao;
import com.galnorex.mesh.roomdb.dao.GroupDao;
import com.galnorex.mesh.roomdb.dao.PlaceDao;
import com.galnorex.mesh.roomdb.dao.RoomDao;
import com.galnorex.mesh.roomdb.dao.SceneDao;
import com.galnorex.mesh.roomdb.dao.ScheduleDao;
import com.galnorex.mesh.roomdb.dao.TimerDao;
import com.galnorex.mesh.roomdb.dao.UserDao;

/**
 * The app's local store: users, places (meshes), devices, groups, rooms, scenes, schedules and
 * timers in the file ble.db. AppDatabase_Impl holds the tables and hands out the DAOs.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * The database file; AboutActivity deletes it by this name to wipe the local data.
     */
    private static final String DB_NAME = "ble.db";

    /**
     * The shared database. Package-private so a test can put an in-memory database in its place.
     */
    static volatile AppDatabase instance;

    public abstract DeviceDao deviceDao();

    public abstract GroupDao groupDao();

    public abstract PlaceDao placeDao();

    public abstract RoomDao roomDao();

    public abstract SceneDao sceneDao();

    public abstract ScheduleDao scheduleDao();

    public abstract TimerDao timerDao();

    public abstract UserDao userDao();

    /**
     * Opens ble.db on first use, with the Application as context; the repositories call this
     * when they are first used, after App has started.
     */
    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = build(App.get());
                }
            }
        }
        return instance;
    }

    /**
     * Opens ble.db again, e.g. after the file was deleted. The old database is closed; the
     * repositories must be re-initialised to take DAOs of the new one.
     */
    public static void reInit() {
        synchronized (AppDatabase.class) {
            AppDatabase old = instance;
            instance = build(App.get());
            if (old != null) {
                old.close();
            }
        }
    }

    /**
     * Main-thread queries are allowed because the repositories' *Sync and *Synchronized methods
     * are called from UI code.
     */
    private static AppDatabase build(Context context) {
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                .allowMainThreadQueries()
                .build();
    }
}
