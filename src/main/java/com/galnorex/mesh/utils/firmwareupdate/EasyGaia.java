package com.galnorex.mesh.utils.firmwareupdate;

import android.app.Activity;

import com.qualcomm.gaiaotau.services.OtauBleService;

/**
 * Passes config.path to getFileFromPath (no file there is reported as onFailed(5)) and
 * config.activity to GaiaMainInplement. It then registers a listener that starts the service once
 * startServiceSuccess is called, and reports onSuccess when it has.
 */
public class EasyGaia {
    private OtauBleService service;
    private GaiaMainInplement gaiaMainInplement;

    private Listener listener;

    public EasyGaia(Listener listener) {
        gaiaMainInplement = new GaiaMainInplement();
        this.listener = listener;
    }

    public interface Listener {
        void onSuccess();

        void onFailed(int errorCode);

    }

    public void startUpdate(Config config) {
        if (gaiaMainInplement.getFileFromPath(config.path) == null) {
            listener.onFailed(5);
            return;
        }
        gaiaMainInplement.setActivity(config.activity);
        gaiaMainInplement.setListener(new GaiaMainInplement.Listener() {
            @Override
            public void startServiceSuccess() {

                gaiaMainInplement.startService();
                listener.onSuccess();
            }
        });
    }

    public static class Config {
        public String path;
        public Activity activity;
    }
}
