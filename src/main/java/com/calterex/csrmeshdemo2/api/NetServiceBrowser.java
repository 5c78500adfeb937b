/*
 * Watches the local network for gateway services of SERVICE_TYPE and turns each one found into a
 * GATEWAY_DISCOVERED event on App.bus. The discovery listener queues every found service, and
 * resolveNext resolves them one at a time. Each resolve callback calls resolveDone, which frees
 * the slot and starts the next queued service. The current listener, the queue and the busy flag
 * are shared between the callbacks and the public calls, so every change to them holds the class
 * lock. startBrowsing replaces any earlier listener, and stopBrowsing unregisters it.
 */
package com.calterex.csrmeshdemo2.api;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Map;

/**
 * Finds mesh gateways on the local network (network service discovery) and posts each one found
 * as MeshSystemEvent GATEWAY_DISCOVERED with "GWNAME", "GWHOST", "GWPORT", "GWUUID", "GWBPATH"
 * and "GWURISCHEME"; the last three come from the service's TXT record ("uuid", "basepath",
 * "scheme").
 */
public final class NetServiceBrowser {

    private static final String TAG = "NetServiceBrowser";

    /** Service type gateways announce. */
    static final String SERVICE_TYPE = "_csrmesh._tcp.";

    /**
     * The listener now registered with the manager, or null when not browsing; stopBrowsing needs
     * this exact instance to unregister.
     */
    private static NsdManager.DiscoveryListener sDiscoveryListener;

    /** Services waiting to be resolved; the manager resolves one at a time. */
    private static final ArrayDeque<NsdServiceInfo> sPendingResolves = new ArrayDeque<>();
    /**
     * True while a resolveService call is waiting for its callback; only resolveDone clears it.
     */
    private static boolean sResolving;

    private NetServiceBrowser() {
    }

    private static NsdManager nsdManager() {
        // getSystemService can return null, and both callers check for that.
        return (NsdManager) App.get().getSystemService(Context.NSD_SERVICE);
    }

    private static synchronized void resolveNext(final NsdManager manager) {
        // While a resolve is in flight, a newly queued service waits; the in-flight callback
        // starts it through resolveDone.
        if (sResolving || sPendingResolves.isEmpty()) {
            return;
        }
        // Set before the call so a service found meanwhile cannot start a second, overlapping
        // resolve.
        sResolving = true;
        manager.resolveService(sPendingResolves.poll(), new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.w(TAG, "Could not resolve " + serviceInfo.getServiceName() + ": " + errorCode);
                // Frees the slot even on failure, so one unresolvable service does not stall the
                // rest of the queue.
                resolveDone(manager);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                // describe packs the resolved name, host, port and TXT values into the event's
                // Bundle.
                App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.GATEWAY_DISCOVERED,
                        describe(serviceInfo)));
                resolveDone(manager);
            }
        });
    }

    private static synchronized void resolveDone(NsdManager manager) {
        sResolving = false;
        resolveNext(manager);
    }

    /** Start looking for gateways (again, if already looking). */
    public static synchronized void startBrowsing() {
        // Stopping first means a repeated call never leaves an earlier listener registered and
        // unreachable.
        stopBrowsing();
        final NsdManager manager = nsdManager();
        if (manager == null) {
            Log.w(TAG, "Network service discovery is not available");
            return;
        }
        sDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.w(TAG, "Discovery failed: " + errorCode);
                synchronized (NetServiceBrowser.class) {
                    // A later startBrowsing may already have installed a newer listener, and
                    // clearing it would stop stopBrowsing from finding it.
                    if (sDiscoveryListener == this) {
                        sDiscoveryListener = null;
                    }
                }
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.w(TAG, "Stopping discovery failed: " + errorCode);
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(TAG, "Looking for gateways");
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.d(TAG, "Stopped looking for gateways");
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                synchronized (NetServiceBrowser.class) {
                    // The queue is shared with resolveNext, so it is changed only under the class
                    // lock.
                    sPendingResolves.add(serviceInfo);
                }
                resolveNext(manager);
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "Gateway gone: " + serviceInfo.getServiceName());
            }
        };
        // The listener is stored before discovery starts so its failure callback can recognise
        // itself as current.
        manager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, sDiscoveryListener);
    }

    /** Stop looking for gateways. */
    public static synchronized void stopBrowsing() {
        // Nothing registered, so there is nothing to stop.
        if (sDiscoveryListener == null) {
            return;
        }
        NsdManager manager = nsdManager();
        if (manager != null) {
            try {
                manager.stopServiceDiscovery(sDiscoveryListener);
            } catch (IllegalArgumentException e) {
                // The listener was never registered (its start failed).
                Log.d(TAG, "Discovery was not running");
            }
        }
        // Cleared even when the manager is null or the stop threw, so the next start begins fresh.
        sDiscoveryListener = null;
    }

    static Bundle describe(NsdServiceInfo info) {
        Bundle data = new Bundle();
        Map<String, byte[]> attributes = info.getAttributes();
        data.putString("GWNAME", info.getServiceName());
        // An unresolved host is sent as an empty string rather than null.
        data.putString("GWHOST", info.getHost() != null ? info.getHost().getHostAddress() : "");
        // Port sent as text, e.g. 8080 becomes "8080".
        data.putString("GWPORT", String.valueOf(info.getPort()));
        data.putString("GWUUID", attribute(attributes, "uuid"));
        data.putString("GWBPATH", attribute(attributes, "basepath"));
        data.putString("GWURISCHEME", attribute(attributes, "scheme"));
        return data;
    }

    private static String attribute(Map<String, byte[]> attributes, String key) {
        // A missing TXT map or key yields "" rather than null.
        byte[] value = attributes != null ? attributes.get(key) : null;
        return value != null ? new String(value, StandardCharsets.UTF_8) : "";
    }
}
