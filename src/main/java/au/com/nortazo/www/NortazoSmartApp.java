/*
 * Application subclass whose onCreate only runs the framework's default startup.
 */
package au.com.nortazo.www;

import android.app.Application;

public class NortazoSmartApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
