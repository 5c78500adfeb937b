package com.calterex.ixteno;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh_le.CryptoUtils;
import com.calterex.internal.mesh_le.UuidUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;

/**
 * The mesh library's service. It owns the active bearer (a Bluetooth bridge or the cloud), the
 * network key, the cloud settings (tenant, site and mesh id, application code) and the handler
 * that passes every result of the mesh to the application as a numbered message.
 *
 * <p>Message codes: 100 device name advertised ("SHORTNAME", "APPEARANCE", "UUIDHASH31"),
 * 101 device UUID advertised ("UUID", "UUIDHASH31", "UUIDHASH64", "RSSI", "TTL"),
 * 102 device associated ("DeviceIdSrc", "UUIDHASH31", "EXTRA_RESET_KEY", "_NetworkKey"),
 * 103 association failed, 104/105/106 this side associated by another controller / failed /
 * progress, 216 association progress ("_ Association progress"), 201 data sent, 202 data block
 * received, 203 data stream part received, 204 data stream end ("DeviceIdSrc",
 * "DatagramOctets"), 206 power state, 207 light state, 212 message parameters, 213 model group
 * id, 214 device information, 223 timeout, 228 cloud status, 231 white level, 232 time state,
 * 235 action stored; every answer carries "MESHREQUESTID". The cloud configuration calls answer
 * with 227 and 501-516 (see ConfigCloudApi).</p>
 *
 * <p>The Bluetooth bearer is the bridge's GATT connection: packets are written to the mesh
 * service's two control points (the first 20 bytes of a longer frame to the first, the rest, or a
 * whole short frame, to the second) and come back as notifications of the same two
 * characteristics.</p>
 */
public final class MeshService
{
    private static final String TAG = "Mesh:MeshService";

    /** Mesh GATT service of a bridge. */
    static final UUID UUID_MESH_SERVICE = UUID.fromString("0000FEF1-0000-1000-8000-00805f9b34fb");

    /** Control point that carries the leading 20 bytes of a frame longer than 20 bytes. */
    static final UUID UUID_CONTROL_POINT_1 = UUID.fromString("C4EDC000-9DAF-11E3-8003-00025B000B00");

    /** Control point that carries a whole frame, or the rest of a longer one. */
    static final UUID UUID_CONTROL_POINT_2 = UUID.fromString("C4EDC000-9DAF-11E3-8004-00025B000B00");

    /** Client characteristic configuration descriptor. */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Most bytes one GATT write carries. */
    private static final int MAX_WRITE = 20;

    /** Retry delay of a GATT write the stack refused because another was in flight. */
    private static final long WRITE_RETRY_MS = 20;

    /**
     * Server components of the cloud, the same as the REST client's
     * {@link Config.ServerComponent}.
     */
    public enum ServerComponent
    {
        CNC,
        CONFIG,
        AUTH
    }

    /** The bearers mesh requests can travel through. */
    public enum Bearer
    {
        BLUETOOTH,
        CLOUD
    }

    private static MeshService instance;

    private final Handler handler;

    private volatile Handler appHandler;

    private volatile Bearer activeBearer = Bearer.BLUETOOTH;

    private volatile boolean discoveryEnabled = false;

    private volatile String tenantId;
    private volatile String siteId;
    private volatile String meshId;
    private volatile String applicationCode;

    private final GattBearer gattBearer;

    private MeshService()
    {
        handler = new LibraryHandler(Looper.getMainLooper());
        gattBearer = new GattBearer(handler);
        com.calterex.internal.mesh_le.MeshService.getInstance().start(handler);
    }

    public static synchronized MeshService getInstance()
    {
        if (instance == null)
        {
            instance = new MeshService();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------------
    // Hashes

    /**
     * 64-bit hash of a device UUID, the value a device reports and the Config model's reset needs.
     */
    public static long getDeviceHash64FromUuid(UUID uuid)
    {
        return UuidUtils.hash64(uuid);
    }

    /**
     * 31-bit hash of a device UUID, the value a device advertises for association.
     */
    public static int getDeviceHash31FromUuid(UUID uuid)
    {
        return UuidUtils.hash31(uuid);
    }

    // ---------------------------------------------------------------------------------------------
    // Bearer and handlers

    public Bearer getActiveBearer()
    {
        return activeBearer;
    }

    /** Sends mesh requests through the Bluetooth bridge. */
    public void setBluetoothBearerEnabled()
    {
        activeBearer = Bearer.BLUETOOTH;
    }

    /**
     * Sends mesh requests through the cloud.
     *
     * @param gateway  true for a local gateway, false for the cloud service
     * @param tenant   the tenant id
     * @param site     the site id
     */
    public void setCloudBearerEnabled(boolean gateway, String tenant, String site)
    {
        Config.setChannel(gateway ? Config.Channel.CHANNEL_GATEWAY : Config.Channel.CHANNEL_CLOUD);
        tenantId = tenant;
        siteId = site;
        activeBearer = Bearer.CLOUD;
    }

    /**
     * The library's handler. Results of the mesh and of cloud requests are posted here and passed
     * on to the application's handler.
     */
    public Handler getHandler()
    {
        return handler;
    }

    /**
     * The application's handler, or the library's handler while the application has set none.
     */
    public Handler getAppHandler()
    {
        Handler app = appHandler;
        return app != null ? app : handler;
    }

    /** Sets the handler the numbered result messages go to. */
    public void setAppHandler(Handler applicationHandler)
    {
        appHandler = applicationHandler;
    }

    /**
     * Passes device advertisements (messages 100 and 101) to the application while enabled.
     */
    public void setDeviceDiscoveryFilterEnabled(boolean enabled)
    {
        discoveryEnabled = enabled;
    }

    // ---------------------------------------------------------------------------------------------
    // Network and association

    /**
     * Sets the network from its pass phrase: the 16-byte network key is the last 16 bytes of the
     * SHA-256 of the pass phrase followed by a zero byte and "MCP", in reverse order.
     */
    public void setNetworkPassPhrase(String passPhrase)
    {
        if (passPhrase == null)
        {
            throw new IllegalArgumentException("Pass phrase can't be null.");
        }
        byte[] phrase = CryptoUtils.getBytes(passPhrase);
        byte[] input = Arrays.copyOf(phrase, phrase.length + 4);
        input[phrase.length] = 0;
        System.arraycopy(CryptoUtils.getBytes("MCP"), 0, input, phrase.length + 1, 3);
        byte[] hash;
        try
        {
            hash = java.security.MessageDigest.getInstance("SHA-256").digest(input);
        }
        catch (java.security.NoSuchAlgorithmException ex)
        {
            throw new IllegalStateException(ex);
        }
        byte[] key = Arrays.copyOfRange(hash, 16, 32);
        com.calterex.internal.mesh_le.ByteUtils.reverse(key);
        com.calterex.internal.mesh_le.MeshService.getInstance().setNetworkKey(key);
    }

    /**
     * Associates a device that advertised its UUID hash and gives it a device id. Progress comes
     * as message 216, the result as 102 ("DeviceIdSrc") or 103.
     *
     * @return the request id the messages carry
     */
    public int associateDevice(int uuidHash, long authCode, boolean useAuthCode, int deviceId)
    {
        ApiHelper.checkUuidHash(uuidHash);
        ApiHelper.checkDeviceId(deviceId);
        return com.calterex.internal.mesh_le.MeshService.getInstance().associateDevice(uuidHash,
                authCode, useAuthCode, deviceId);
    }

    /**
     * Asks an unassociated device to show itself (blink, beep) before association, or to stop.
     */
    public void attentionPreAssociation(int uuidHash, boolean attentionOn, int durationMs)
    {
        ApiHelper.checkUuidHash(uuidHash);
        if (durationMs < 0 || durationMs > 0xFFFF)
        {
            throw new IllegalArgumentException("durationMs field range is 0 to 65535");
        }
        com.calterex.internal.mesh_le.MeshService.getInstance().attentionPreAssociation(uuidHash,
                attentionOn, durationMs);
    }

    /** Cancels a pending or running mesh request. */
    public void cancelTransaction(int requestId)
    {
        com.calterex.internal.mesh_le.MeshService.getInstance().cancelTransaction(requestId);
    }

    // ---------------------------------------------------------------------------------------------
    // Bluetooth bridge

    /**
     * Uses a connected bridge, whose services have been discovered, as the Bluetooth bearer:
     * turns on the notifications of its control points and sends mesh packets to it.
     *
     * @return false if the device offers no mesh service
     */
    public boolean setBridge(BluetoothGatt gatt)
    {
        return gattBearer.attach(gatt);
    }

    /** Stops using the bridge. */
    public void disconnectBridge()
    {
        gattBearer.detach();
    }

    /**
     * Takes a notification of the bridge (forwarded from the GATT callback) and passes the mesh
     * packet it completes to the library.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        gattBearer.onNotification(characteristic.getUuid(), characteristic.getValue());
    }

    // ---------------------------------------------------------------------------------------------
    // Cloud settings

    public String getTenantId()
    {
        return tenantId;
    }

    public String getSiteId()
    {
        return siteId;
    }

    public String getMeshId()
    {
        return meshId;
    }

    public void setMeshId(String id)
    {
        meshId = id;
    }

    public String getApplicationCode()
    {
        return applicationCode;
    }

    public void setApplicationCode(String code)
    {
        applicationCode = code;
    }

    /**
     * Checks that a cloud request can be made.
     *
     * @throws IllegalStateException if the tenant, site or mesh id or the application code is
     *         missing
     */
    public void checkCloudSettings()
    {
        if (isEmpty(tenantId) || isEmpty(siteId) || isEmpty(meshId))
        {
            throw new IllegalStateException("Tenant, site and mesh id must be set for the cloud bearer.");
        }
        if (isEmpty(applicationCode))
        {
            throw new IllegalStateException("Application code must be set for the cloud bearer.");
        }
    }

    /**
     * Checks the cloud settings before a cloud request.
     */
    public void prepareCloudRequest()
    {
        checkCloudSettings();
    }

    private static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Passes every numbered message on to the application's handler; device advertisements only
     * while discovery is enabled.
     */
    private final class LibraryHandler extends Handler
    {
        LibraryHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if ((msg.what == 100 || msg.what == 101) && !discoveryEnabled)
            {
                return;
            }
            Handler app = appHandler;
            if (app != null)
            {
                Message out = Message.obtain(app, msg.what);
                out.setData(msg.getData());
                out.sendToTarget();
            }
        }
    }

    /**
     * The Bluetooth bearer over a bridge's GATT connection.
     */
    private static final class GattBearer implements MeshBearer
    {
        private final Handler retryHandler;

        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic controlPoint1;
        private BluetoothGattCharacteristic controlPoint2;

        /** Writes waiting for the stack to accept them, in order. */
        private final ArrayDeque<Object[]> writes = new ArrayDeque<>();

        /** The leading part of a frame whose rest has not been notified yet. */
        private final ByteArrayOutputStream partial = new ByteArrayOutputStream();

        private final Runnable retry = new Runnable()
        {
            @Override
            public void run()
            {
                flush();
            }
        };

        GattBearer(Handler handler)
        {
            retryHandler = handler;
        }

        synchronized boolean attach(BluetoothGatt bridge)
        {
            BluetoothGattService service = bridge.getService(UUID_MESH_SERVICE);
            if (service == null)
            {
                return false;
            }
            BluetoothGattCharacteristic cp1 = service.getCharacteristic(UUID_CONTROL_POINT_1);
            BluetoothGattCharacteristic cp2 = service.getCharacteristic(UUID_CONTROL_POINT_2);
            if (cp1 == null || cp2 == null)
            {
                return false;
            }
            gatt = bridge;
            controlPoint1 = cp1;
            controlPoint2 = cp2;
            writes.clear();
            partial.reset();
            enableNotification(cp1);
            enableNotification(cp2);
            flush();
            com.calterex.internal.mesh_le.MeshService.getInstance().setBearer(this);
            return true;
        }

        synchronized void detach()
        {
            com.calterex.internal.mesh_le.MeshService.getInstance().setBearer(null);
            gatt = null;
            controlPoint1 = null;
            controlPoint2 = null;
            writes.clear();
            partial.reset();
        }

        private void enableNotification(BluetoothGattCharacteristic characteristic)
        {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC);
            if (descriptor != null)
            {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                writes.add(new Object[] { descriptor, null });
            }
        }

        /** Scanning is the application's; a bridge connection has nothing to change. */
        @Override
        public void requestScanning(boolean wantLowLatencyScan)
        {
        }

        @Override
        public synchronized void bearerSend(byte[] rawPacket)
        {
            if (gatt == null)
            {
                Log.w(TAG, "No bridge, packet dropped.");
                return;
            }
            if (rawPacket.length > MAX_WRITE)
            {
                writes.add(new Object[] { controlPoint1, Arrays.copyOf(rawPacket, MAX_WRITE) });
                writes.add(new Object[] { controlPoint2,
                        Arrays.copyOfRange(rawPacket, MAX_WRITE, rawPacket.length) });
            }
            else
            {
                writes.add(new Object[] { controlPoint2, rawPacket.clone() });
            }
            flush();
        }

        /** Writes what waits, until the stack refuses a write; that one is tried again later. */
        @SuppressWarnings("deprecation")
        private synchronized void flush()
        {
            while (gatt != null && !writes.isEmpty())
            {
                Object[] write = writes.peek();
                boolean accepted;
                if (write[0] instanceof BluetoothGattDescriptor)
                {
                    accepted = gatt.writeDescriptor((BluetoothGattDescriptor) write[0]);
                }
                else
                {
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) write[0];
                    characteristic.setValue((byte[]) write[1]);
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    accepted = gatt.writeCharacteristic(characteristic);
                }
                if (!accepted)
                {
                    retryHandler.removeCallbacks(retry);
                    retryHandler.postDelayed(retry, WRITE_RETRY_MS);
                    return;
                }
                writes.poll();
            }
        }

        synchronized void onNotification(UUID characteristic, byte[] value)
        {
            if (value == null)
            {
                return;
            }
            if (UUID_CONTROL_POINT_1.equals(characteristic))
            {
                partial.reset();
                partial.write(value, 0, value.length);
            }
            else if (UUID_CONTROL_POINT_2.equals(characteristic))
            {
                partial.write(value, 0, value.length);
                byte[] frame = partial.toByteArray();
                partial.reset();
                com.calterex.internal.mesh_le.MeshService.getInstance().processReceived(frame, 0);
            }
        }
    }
}
