package com.calterex.csrmeshdemo2.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calterex.csrmeshdemo2.R;
import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.ixteno.MeshService;

/**
 * Settings of the REST channel: where the gateway's or the cloud's servers are, and the cloud
 * host, port and application code the developer settings store in the default preferences.
 */
public final class RestChannel {

    /** Whom the REST channel talks to. */
    public enum RestMode {
        GATEWAY,
        CLOUD
    }

    private RestChannel() {
    }

    /**
     * Point one server component of the REST client at a host.
     *
     * @param component which server (CNC, CONFIG, AUTH).
     * @param host      host name or address.
     * @param port      port, empty for the scheme's default.
     * @param basePath  path of the API on the server.
     * @param uriScheme "http" or "https".
     */
    public static void setRestParameters(MeshService.ServerComponent component, String host, String port,
                                         String basePath, String uriScheme) {
        Config.setServerInfo(Config.ServerComponent.valueOf(component.name()), uriScheme, host, port, basePath);
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The cloud host of the developer settings; empty when none is set. */
    public static String getCloudHost(Context context) {
        return preferences(context).getString(context.getString(R.string.pref_cloud_key_url), "");
    }

    /** The cloud port of the developer settings; empty when none is set. */
    public static String getCloudPort(Context context) {
        return preferences(context).getString(context.getString(R.string.pref_cloud_key_port), "");
    }

    /** The cloud application code of the developer settings; empty when none is set. */
    public static String getCloudAppcode(Context context) {
        return preferences(context).getString(context.getString(R.string.pref_cloud_key_appcode), "");
    }
}
