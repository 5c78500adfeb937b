package com.calterex.csrmeshdemo2.api;

import com.calterex.ixteno.MeshService;

/**
 * Transactions of the Bluetooth channel.
 */
public final class BluetoothChannel {

    private BluetoothChannel() {
    }

    /**
     * Drop a pending mesh request: it is not sent again and nothing more is reported for it.
     *
     * @param requestId the id the sending call returned.
     */
    public static void cancelTransaction(int requestId) {
        MeshService.getInstance().cancelTransaction(requestId);
        MeshLibraryManager manager = MeshLibraryManager.getInstance();
        if (manager != null) {
            manager.forgetRequest(requestId);
        }
    }
}
