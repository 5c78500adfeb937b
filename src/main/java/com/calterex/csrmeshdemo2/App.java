package com.calterex.csrmeshdemo2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.room.Room;

import com.brisarix.utils.Helper;
import com.brisarix.utils.LogUtils;
import com.brisarix.utils.MsgDao;
import com.brisarix.v700.dmsg_event;
import com.brisarix.v700.security;
import com.brisarix.v700.smart;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerAppComponent;
import com.calterex.csrmeshdemo2.injector.modules.AppModule;
import com.galnorex.mesh.roomdb.AppDatabase;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.entitys.UserEntity;
import com.galnorex.mesh.utils.LogcatHelper;
import com.ixdavo.v700.talk;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.tencent.bugly.Bugly;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.xutils.x;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The process Application (manifest android:name). It holds the state every screen shares: the
 * Otto bus of the mesh events, the signed-in user and the current place (mesh), the Activity the
 * list screens last handed in, the caches of the cloud device updates, the intercom message store
 * and the app-wide Dagger graph. onCreate does the start-up nothing else in the code does.
 */
public class App extends Application {

    /**
     * Name of the intercom's own Room database (alarm messages, table msgbean). The main app's
     * database is opened by com.galnorex.mesh.roomdb.AppDatabase itself.
     */
    private static final String INTERCOM_DB_NAME = "msg.db";

    private static App sInstance;

    private static AppComponent sAppComponent;

    /**
     * Mesh events go through this bus. Posts come from the UI and from the mesh library's own
     * threads, so it delivers on the posting thread; subscribers that touch views move to the UI
     * thread themselves.
     */
    public static final Bus bus = new Bus(ThreadEnforcer.ANY);

    /**
     * Last dps string received per mesh node id, so a repeated cloud update is dropped. Filled
     * from device listeners, which may run off the main thread.
     */
    public static final Map<String, String> preDpsMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Every local device keyed by its upper-case MAC. Filled on an io thread, read elsewhere.
     */
    public static final Map<String, DeviceEntity> allLocalDeviceByID = Collections.synchronizedMap(new HashMap<>());

    /**
     * Gateway device ids whose cloud listener is registered, so each gets only one.
     */
    public final Map<String, Boolean> deviceRegister = Collections.synchronizedMap(new HashMap<>());

    /**
     * The Activity the current list screen runs in; set by those fragments, used by presenters
     * and managers as the Context of the dialogs they open.
     */
    public Activity mActivity;

    /** Null until SplashActivity or a login loads it. */
    private UserEntity currentUser;

    /** Null until SplashActivity or a network screen loads it. */
    private PlaceEntity currentPlace;

    private MsgDao msgDao;

    /**
     * The running Application. Valid from the start of onCreate.
     */
    public static App get() {
        return sInstance;
    }

    /**
     * The Application that the given context runs in.
     */
    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    /**
     * The app-wide Dagger graph, built in onCreate.
     */
    public static AppComponent getAppComponent() {
        return sAppComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // Screens without a Context at hand read Bugly's application context; it is given this
        // one (crash reporting itself is not started). The log upload of Settings goes through
        // xUtils' x.http(), which needs the Application.
        Bugly.applicationContext = getApplicationContext();
        x.Ext.init(this);

        TuyaHomeSdk.init(this);

        // The main app's database, then the intercom's.
        AppDatabase.getInstance();
        msgDao = Room.databaseBuilder(this, com.brisarix.utils.AppDatabase.class, INTERCOM_DB_NAME)
                .build()
                .msgDao();

        sAppComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        sAppComponent.inject(this);

        initIntercom();

        // A debug build copies its logcat into the folder Settings' "upload log" sends from.
        if (BuildConfig.isShowLog) {
            LogcatHelper.getInstance(this).start();
        }
    }

    /**
     * The intercom's services, notifications and preferences use Helper.context; the native
     * library's events reach their handlers only once dmsg_event has built its table, and those
     * handlers log through LogUtils and update the security and smart state. The native library
     * starts last, when its events have somewhere to go.
     */
    private void initIntercom() {
        Helper.INSTANCE.setContext(this);
        LogUtils.INSTANCE.init(this);
        security.init(this);
        smart.init(this);
        dmsg_event.setup_event();
        talk.init();
    }

    public UserEntity getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserEntity currentUser) {
        this.currentUser = currentUser;
    }

    public PlaceEntity getCurrentPlace() {
        return currentPlace;
    }

    public void setCurrentPlace(PlaceEntity currentPlace) {
        this.currentPlace = currentPlace;
    }

    /**
     * Data access of the intercom's alarm messages.
     */
    public MsgDao getMsgDao() {
        return msgDao;
    }
}
