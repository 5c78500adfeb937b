package com.galnorex.mesh.utils.firmwareupdate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qualcomm.gaiaotau.services.OtauBleService;
import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;

import java.io.File;

/**
 * Upgrades the device OtauBleService is connected to with one firmware file. setActivity binds
 * the service to that activity; once it is bound the listener's startServiceSuccess is called, and
 * startService then starts the upgrade (before the binding, startService binds first). Every
 * confirmation the service asks for is given, and the binding is released when the upgrade
 * finishes or fails.
 */
public class GaiaMainInplement {
    private static final String TAG = "GaiaMainInplement";

    // messages of OtauBleService
    private static final int UPGRADE_FINISHED = 3;
    private static final int UPGRADE_REQUEST_CONFIRMATION = 4;
    private static final int UPGRADE_ERROR = 6;
    private static final int UPGRADE_UPLOAD_PROGRESS = 7;

    private Activity activity;
    private File file;
    private Listener listener;
    private OtauBleService service;
    private boolean bound;

    public interface Listener {
        /** The upgrade service is bound; startService now starts the upgrade. */
        void startServiceSuccess();
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPGRADE_REQUEST_CONFIRMATION:
                    if (service != null) {
                        service.sendConfirmation((Integer) msg.obj, true);
                    }
                    break;
                case UPGRADE_UPLOAD_PROGRESS:
                    Log.d(TAG, "progress " + ((UploadProgress) msg.obj).getPercentage());
                    break;
                case UPGRADE_FINISHED:
                    Log.d(TAG, "upgrade finished");
                    release();
                    break;
                case UPGRADE_ERROR:
                    Log.w(TAG, "upgrade error " + msg.obj);
                    release();
                    break;
                default:
                    break;
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OtauBleService.LocalBinder) binder).getService();
            service.addHandler(handler);
            if (listener != null) {
                listener.startServiceSuccess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** The firmware file at path, or null when there is no such file (kept for the upgrade either way). */
    public File getFileFromPath(String path) {
        file = path == null ? null : new File(path);
        return file != null && file.isFile() ? file : null;
    }

    /** Binds the upgrade service to the activity (releasing a binding to another one). */
    public void setActivity(Activity activity) {
        if (this.activity != activity) {
            release();
        }
        this.activity = activity;
        bind();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts the upgrade once the service is bound; binds it first when it is not. */
    public void startService() {
        if (service == null) {
            bind();
            return;
        }
        // a missing file or an unconnected device is reported by the service as an UPGRADE_ERROR
        service.startUpgrade(file);
    }

    private void bind() {
        if (bound || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, OtauBleService.class);
        bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void release() {
        if (service != null) {
            service.removeHandler(handler);
            service = null;
        }
        if (bound && activity != null) {
            activity.unbindService(connection);
        }
        bound = false;
    }
}
