package com.galnorex.mesh.net;

/**
 * Where the app's servers are. Each caller passes its own address (the vendor's, kept as the
 * default); the system property {@code vendor.server.<scheme>} (e.g. {@code vendor.server.http}
 * = {@code http://127.0.0.1:8080/}) moves every address of that scheme to another server, path and
 * query kept. Runs and tests set it to the replacement server they start on this machine.
 */
public class ServerSettings {

    public static final String PROPERTY = "vendor.server.";

    private ServerSettings() {
    }

    /**
     * The address to call instead of {@code address}: {@code address} itself unless the property of
     * its scheme is set, else the property's scheme, host and port with {@code address}'s path.
     */
    public static String url(String address) {
        int schemeEnd = address.indexOf("://");
        if (schemeEnd < 0) {
            return address;
        }
        String server = System.getProperty(PROPERTY + address.substring(0, schemeEnd));
        if (server == null || server.isEmpty()) {
            return address;
        }
        int pathStart = address.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "/" : address.substring(pathStart);
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + path;
    }
}
