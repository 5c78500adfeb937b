package com.calterex.csrmeshdemo2.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Base64;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.bluetooth.MyBleGattCallback;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.data.model.listeners.LogLevel;
import com.calterex.csrmeshdemo2.events.BtStateEvent;
import com.calterex.csrmeshdemo2.events.MeshRequestEvent;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent.ResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.ixteno.AdvertType;
import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.AuthenticationRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.ixteno.MeshService;
import com.squareup.otto.Subscribe;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The app's access to the mesh. One instance per process (initInstance, then getInstance).
 * <p>
 * It runs the mesh library (com.calterex.ixteno.MeshService) and turns the library's numbered
 * result messages into MeshResponseEvent posts on App.bus. On the Bluetooth channel it connects
 * to bridges, mesh devices that advertise the mesh service and relay mesh packets over GATT: by
 * address (connectDevice) or, with auto-connect, to the bridges a scan finds. The first bridge
 * whose mesh service is found becomes the library's bearer and makes the channel ready
 * (MeshSystemEvent BRIDGE_CONNECTED and CHANNEL_READY); when it is lost another connected bridge
 * takes over, or the channel is not ready any more (BRIDGE_DISCONNECTED, CHANNEL_NOT_READY).
 * <p>
 * The network pass-phrase gives the library its network key and this manager the mesh id. The
 * REST channel makes the library send through a gateway or the cloud.
 */
public class MeshLibraryManager {

    private static final String TAG = "MeshLibraryManager";

    /** The channel the mesh is reached through. */
    public enum MeshChannel {
        BLUETOOTH,
        REST
    }

    /** The mesh GATT service of a bridge (also the 16-bit service UUID 0xFEF1 of its advert). */
    static final UUID MESH_SERVICE_UUID = UUID.fromString("0000fef1-0000-1000-8000-00805f9b34fb");

    /** Retry count until a screen sets another. */
    private static final int DEFAULT_RETRY_COUNT = 3;

    /** Requests whose answer is still awaited, kept at most (the oldest are forgotten first). */
    private static final int MAX_EXPECTED = 512;

    /*
     * Numbered result messages of the mesh library, and the answer a request waits for (a TIMEOUT
     * reports the number under "_EXPECTEDMESSAGE").
     */
    static final int MSG_DEVICE_APPEARANCE = 100;
    static final int MSG_DEVICE_UUID = 101;
    static final int MSG_DEVICE_ASSOCIATED = 102;
    static final int MSG_ASSOCIATION_FAILED = 103;
    static final int MSG_LOCAL_DEVICE_ASSOCIATED = 104;
    static final int MSG_LOCAL_DEVICE_FAILED = 105;
    static final int MSG_LOCAL_ASSOCIATION_PROGRESS = 106;
    static final int MSG_ASSOCIATION_PROGRESS = 216;
    static final int MSG_DATA_SENT = 201;
    static final int MSG_DATA_RECEIVE_BLOCK = 202;
    static final int MSG_DATA_RECEIVE_STREAM = 203;
    static final int MSG_DATA_RECEIVE_STREAM_END = 204;
    static final int MSG_POWER_STATE = 206;
    static final int MSG_LIGHT_STATE = 207;
    static final int MSG_MESSAGE_PARAMETERS = 212;
    static final int MSG_GROUP_MODEL_GROUPID = 213;
    static final int MSG_CONFIG_INFO = 214;
    static final int MSG_ACTION_SENT = 235;
    static final int MSG_TIMEOUT = 223;
    static final int MSG_CLOUD_STATUS = 228;
    static final int MSG_WHITE = 231;
    static final int MSG_CLOUD_ERROR = 227;
    static final int MSG_TENANT_CREATED = 501;
    static final int MSG_TENANT_RESULTS = 502;
    static final int MSG_TENANT_UPDATED = 504;
    static final int MSG_SITE_RESULTS = 505;
    static final int MSG_SITE_CREATED = 506;
    static final int MSG_SITE_UPDATED = 507;
    static final int MSG_GATEWAY_FILE_INFO = 514;
    static final int MSG_GATEWAY_FILE = 515;
    static final int MSG_GATEWAY_FILE_CREATED = 516;

    /**
     * Address of the bridge messages go through (the first ready one), null when there is none.
     */
    public static String mConnectedAddress;

    private static MeshLibraryManager sInstance;

    private final Context mContext;

    /** Receives the library's numbered result messages (on the main thread). */
    private final Handler mAppHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onLibraryMessage(msg.what, msg.getData());
        }
    };

    private final BluetoothManager mBluetoothManager;

    private MeshChannel mChannel;

    private LogLevel mLogLevel;

    private RestChannel.RestMode mRestMode = RestChannel.RestMode.GATEWAY;

    private String mTenantId;

    private String mSiteId;

    private String mSelectedGatewayUUID;

    private String mPassPhrase = "";

    private String mMeshId = "";

    /** The library, started by initInstance. */
    private final MeshService mService;

    /** The bridge the library sends through, null when none. */
    private volatile Bridge mBearerBridge;

    private int mRetryCount = DEFAULT_RETRY_COUNT;

    /** Bridges connected or being connected, by upper-case colon address. */
    private final Map<String, Bridge> mBridges = new LinkedHashMap<>();

    private boolean mAutoConnect = false;

    private int mMaxBridges = 1;

    private boolean mContinuousScanning = false;

    private boolean mScanning = false;

    private boolean mChannelReady = false;

    /** Set once the REST AUTH server has accepted authenticateRest. */
    private volatile boolean mRestAuthenticated = false;

    /** What a request waits for: the answer's message number, its device and the data sent. */
    private static final class Expected {
        final int message;
        final int deviceId;
        final byte[] data;

        Expected(int message, int deviceId, byte[] data) {
            this.message = message;
            this.deviceId = deviceId;
            this.data = data;
        }
    }

    /** Requests whose answer is awaited, by request id. */
    private static final Map<Integer, Expected> sExpected = new LinkedHashMap<Integer, Expected>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Expected> eldest) {
            return size() > MAX_EXPECTED;
        }
    };

    /** One bridge connection. */
    private final class Bridge extends BluetoothGattCallback {
        final String address;
        BluetoothGatt gatt;
        MyBleGattCallback client;
        boolean connected;
        /** Its mesh service was found: it can be the bearer. */
        boolean ready;
        /** False once disconnected on purpose: auto-connect does not replace it. */
        boolean reconnect = true;

        Bridge(String address) {
            this.address = address;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            log(LogLevel.DEBUG, "Bridge " + address + " state " + newState + " status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onBridgeGone(this);
                gatt.close();
            }
            MyBleGattCallback c = client;
            if (c != null) {
                c.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(MESH_SERVICE_UUID) != null) {
                onBridgeReady(this);
            } else {
                log(LogLevel.WARNING, "Device " + address + " has no mesh service");
            }
            MyBleGattCallback c = client;
            if (c != null) {
                c.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            MyBleGattCallback c = client;
            if (c != null) {
                c.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mBearerBridge == this) {
                mService.onCharacteristicChanged(gatt, characteristic);
            }
            MyBleGattCallback c = client;
            if (c != null) {
                c.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            MyBleGattCallback c = client;
            if (c != null) {
                c.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            MyBleGattCallback c = client;
            if (c != null) {
                c.onMtuChanged(gatt, mtu, status);
            }
        }
    }

    private MeshLibraryManager(Context context, MeshChannel channel, LogLevel logLevel) {
        mContext = context.getApplicationContext();
        mChannel = channel;
        mLogLevel = logLevel;
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mService = MeshService.getInstance();
        mService.setAppHandler(mAppHandler);
        if (channel == MeshChannel.BLUETOOTH) {
            mService.setBluetoothBearerEnabled();
        }
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mBluetoothStateReceiver, filter);
        App.bus.register(this);
    }

    /**
     * Create the manager on the given channel, or, when it exists, switch it to that channel and
     * log level.
     */
    public static synchronized void initInstance(Context context, MeshChannel channel, LogLevel logLevel) {
        if (sInstance == null) {
            sInstance = new MeshLibraryManager(context, channel, logLevel);
        } else {
            sInstance.mLogLevel = logLevel;
            if (channel == MeshChannel.BLUETOOTH) {
                sInstance.setBluetoothChannelEnabled();
            } else if (sInstance.mChannel != MeshChannel.REST) {
                sInstance.setRestChannelEnabled(sInstance.mRestMode, sInstance.mTenantId, sInstance.mSiteId);
            }
        }
    }

    /** The manager, or null before initInstance. */
    public static MeshLibraryManager getInstance() {
        return sInstance;
    }

    /** Whether the manager is on the Bluetooth channel with a ready bridge. */
    public static boolean isBluetoothBridgeReady() {
        MeshLibraryManager manager = sInstance;
        return manager != null && manager.mChannel == MeshChannel.BLUETOOTH && manager.mBearerBridge != null;
    }

    /**
     * Whether this phone can reach the mesh over Bluetooth now: it has a Bluetooth adapter and the
     * adapter is on.
     */
    public static boolean checkAvailability(Context context) {
        if (context == null) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    private void log(LogLevel level, String message) {
        if (mLogLevel == null || level.ordinal() < mLogLevel.ordinal()) {
            return;
        }
        switch (level) {
            case VERBOSE:
                Log.v(TAG, message);
                break;
            case DEBUG:
                Log.d(TAG, message);
                break;
            case INFO:
                Log.i(TAG, message);
                break;
            case WARNING:
                Log.w(TAG, message);
                break;
            default:
                Log.e(TAG, message);
        }
    }

    /** Whether the mesh library is not running. */
    public boolean isMServiceNull() {
        return mService == null;
    }

    private BluetoothAdapter adapter() {
        return mBluetoothManager != null ? mBluetoothManager.getAdapter() : null;
    }

    // ---- network ----

    /**
     * Set the pass-phrase of the network: the library derives the network key from it, and the
     * mesh id is the first 8 bytes (hex) of the SHA-256 of the pass-phrase, a zero byte and "MESH"
     * (it names the network to the cloud without telling its key).
     */
    public void setNetworkPassPhrase(String passPhrase) {
        mPassPhrase = passPhrase != null ? passPhrase : "";
        mService.setNetworkPassPhrase(mPassPhrase);
        byte[] id = sha256(concat(mPassPhrase.getBytes(StandardCharsets.UTF_8),
                new byte[]{0}, "MESH".getBytes(StandardCharsets.US_ASCII)));
        StringBuilder meshId = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            meshId.append(String.format(Locale.US, "%02x", id[i]));
        }
        mMeshId = meshId.toString();
        mService.setMeshId(mMeshId);
        log(LogLevel.DEBUG, "Network set, mesh id " + mMeshId);
    }

    /** The pass-phrase last set; empty before any. */
    public String getPassPhrase() {
        return mPassPhrase;
    }

    /** Id of the network of the current pass-phrase; empty before any. */
    public String getMeshId() {
        return mMeshId;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }

    /**
     * How many times the screens want an unanswered acknowledged message sent again. The library
     * offers no setting for its request retries yet, so the value is only kept and read back.
     */
    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    // ---- channel ----

    public MeshChannel getChannel() {
        return mChannel;
    }

    public RestChannel.RestMode getRestMode() {
        return mRestMode;
    }

    /** Whether messages can be sent now: through a bridge, or a configured REST channel. */
    public boolean isChannelReady() {
        if (mChannel == MeshChannel.REST) {
            return mTenantId != null && mSiteId != null;
        }
        return mBearerBridge != null;
    }

    /** Use the Bluetooth channel. */
    public void setBluetoothChannelEnabled() {
        mChannel = MeshChannel.BLUETOOTH;
        mService.setBluetoothBearerEnabled();
        updateChannelReady();
        if (mAutoConnect) {
            startScanning();
        }
    }

    /**
     * Use the REST channel to a gateway or the cloud, for the given tenant and site. Bridges are
     * let go.
     */
    public void setRestChannelEnabled(RestChannel.RestMode mode, String tenantId, String siteId) {
        mRestMode = mode;
        mTenantId = tenantId;
        mSiteId = siteId;
        mService.setCloudBearerEnabled(mode == RestChannel.RestMode.GATEWAY, tenantId, siteId);
        boolean wasBluetooth = mChannel == MeshChannel.BLUETOOTH;
        mChannel = MeshChannel.REST;
        if (wasBluetooth) {
            stopScanning();
            disconnectBridges(false);
        }
        updateChannelReady();
    }

    /** The application code the cloud requests carry. */
    public void setApplicationCode(String applicationCode) {
        mService.setApplicationCode(applicationCode);
    }

    public boolean isRestAuthenticated() {
        return mRestAuthenticated;
    }

    /**
     * Sends an AuthenticationRequest (the gateway's UUID, the mesh id and a fresh random 16-octet
     * seed, base64) to the REST AUTH server (set before by RestChannel.setRestParameters). A 2xx
     * answer marks the REST channel authenticated and posts REST_AUTHENTICATED (on the main
     * thread); a failure is logged. The answer's challenge fields are not used here.
     */
    public void authenticateRest(Gateway gateway) {
        UUID uuid = UUID.fromString(gateway.getUuid());
        byte[] meshId = new byte[mMeshId.length() / 2];
        for (int i = 0; i < meshId.length; i++) {
            meshId[i] = (byte) Integer.parseInt(mMeshId.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        AuthenticationRequest request = new AuthenticationRequest();
        request.setDeviceUuid(Base64.encodeToString(ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array(), Base64.NO_WRAP));
        request.setMeshId(Base64.encodeToString(meshId, Base64.NO_WRAP));
        request.setAuthSeed(Base64.encodeToString(seed, Base64.NO_WRAP));
        try {
            ApiInvoker.getInstance().invokeAPI(Config.getAUTHServerUrl(), "", "POST", null, request, null, "",
                    new ApiInvoker.ApiResponseCallback() {
                        @Override
                        public void onResponse(ApiInvoker.ApiResponse response) {
                            if (response.status >= 200 && response.status < 300) {
                                mRestAuthenticated = true;
                                // posted on the main thread, like the library's results
                                mAppHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.REST_AUTHENTICATED));
                                    }
                                });
                            } else {
                                log(LogLevel.ERROR, "REST authentication failed (" + response.status + "): "
                                        + response.errResponse);
                            }
                        }
                    });
        } catch (ApiException e) {
            log(LogLevel.ERROR, "REST authentication not sent: " + e.getMessage());
        }
    }

    public String getSelectedGatewayUUID() {
        return mSelectedGatewayUUID;
    }

    public void setSelectedGatewayUUID(String uuid) {
        mSelectedGatewayUUID = uuid;
    }

    private synchronized void updateChannelReady() {
        boolean ready = isChannelReady();
        if (ready == mChannelReady) {
            return;
        }
        mChannelReady = ready;
        postOnMain(new MeshSystemEvent(ready ? MeshSystemEvent.SystemEvent.CHANNEL_READY
                : MeshSystemEvent.SystemEvent.CHANNEL_NOT_READY));
    }

    /** Post an event on App.bus from the main thread. */
    private void postOnMain(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            App.bus.post(event);
        } else {
            mAppHandler.post(new Runnable() {
                @Override
                public void run() {
                    App.bus.post(event);
                }
            });
        }
    }

    // ---- bridges ----

    /**
     * What an advert is: IS_BRIDGE when it lists the mesh service (a bridge to connect to),
     * UNKNOWN otherwise.
     */
    public AdvertType getMeshAdvertType(byte[] scanRecord) {
        if (scanRecord == null) {
            return AdvertType.UNKNOWN;
        }
        ParcelUuid mesh = new ParcelUuid(MESH_SERVICE_UUID);
        List<ParcelUuid> uuids = serviceUuids(scanRecord);
        if (uuids != null && uuids.contains(mesh)) {
            return AdvertType.IS_BRIDGE;
        }
        return AdvertType.UNKNOWN;
    }

    /** The service UUIDs an advert lists (its 16-, 32- and 128-bit service UUID fields). */
    private static List<ParcelUuid> serviceUuids(byte[] advert) {
        List<ParcelUuid> uuids = new ArrayList<>();
        int i = 0;
        while (i < advert.length) {
            int length = advert[i] & 0xFF;
            if (length == 0 || i + length >= advert.length) {
                break;
            }
            int type = advert[i + 1] & 0xFF;
            int size = type == 0x02 || type == 0x03 ? 2 : type == 0x04 || type == 0x05 ? 4
                    : type == 0x06 || type == 0x07 ? 16 : 0;
            for (int p = i + 2; size > 0 && p + size <= i + 1 + length; p += size) {
                if (size == 16) {
                    ByteBuffer b = ByteBuffer.wrap(advert, p, 16).order(ByteOrder.LITTLE_ENDIAN);
                    long lsb = b.getLong();
                    long msb = b.getLong();
                    uuids.add(new ParcelUuid(new UUID(msb, lsb)));
                } else {
                    long value = 0;
                    for (int k = 0; k < size; k++) {
                        value |= (long) (advert[p + k] & 0xFF) << (8 * k);
                    }
                    uuids.add(new ParcelUuid(new UUID((value << 32) | 0x1000L, 0x800000805F9B34FBL)));
                }
            }
            i += length + 1;
        }
        return uuids;
    }

    /** Addresses of the ready bridges; empty when none. */
    public ArrayList<String> getConnectedBridges() {
        ArrayList<String> addresses = new ArrayList<>();
        synchronized (mBridges) {
            for (Bridge bridge : mBridges.values()) {
                if (bridge.ready) {
                    addresses.add(bridge.address);
                }
            }
        }
        return addresses;
    }

    private Bridge readyBridge() {
        synchronized (mBridges) {
            for (Bridge bridge : mBridges.values()) {
                if (bridge.ready) {
                    return bridge;
                }
            }
        }
        return null;
    }

    /** "aabbccddeeff" or "aa:bb:cc:dd:ee:ff" to "AA:BB:CC:DD:EE:FF". */
    private static String normalize(String address) {
        String hex = address.replace(":", "").trim().toUpperCase(Locale.US);
        if (hex.length() != 12) {
            return address.toUpperCase(Locale.US);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                out.append(':');
            }
            out.append(hex, i, i + 2);
        }
        return out.toString();
    }

    /** Connect to the bridge with this address (with or without colons). */
    public void connectDevice(String address) {
        connect(address, null, false);
    }

    /**
     * Connect to the bridge with this address; the GATT callbacks of the connection go to
     * callback too. When it is connected already, callback is told so at once.
     */
    public void connectDevice(String address, MyBleGattCallback callback) {
        connect(address, callback, true);
    }

    /** As connectDevice(String, MyBleGattCallback), for a plain BluetoothGattCallback. */
    public void connectDevice(String address, final BluetoothGattCallback callback) {
        connect(address, callback == null ? null : new MyBleGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                callback.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                callback.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                callback.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                callback.onMtuChanged(gatt, mtu, status);
            }
        }, true);
    }

    /** Connect to this bridge. */
    public void connectDevice(BluetoothDevice device) {
        connect(device.getAddress(), null, false);
    }

    private void connect(String rawAddress, MyBleGattCallback client, boolean setClient) {
        if (rawAddress == null || rawAddress.isEmpty()) {
            return;
        }
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            log(LogLevel.WARNING, "Bluetooth is off, cannot connect " + rawAddress);
            return;
        }
        String address = normalize(rawAddress);
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            log(LogLevel.WARNING, "Not a Bluetooth address: " + rawAddress);
            return;
        }
        Bridge bridge;
        synchronized (mBridges) {
            bridge = mBridges.get(address);
            if (bridge != null) {
                if (setClient) {
                    bridge.client = client;
                }
                bridge.reconnect = true;
            } else {
                bridge = new Bridge(address);
                bridge.client = client;
                mBridges.put(address, bridge);
            }
        }
        if (bridge.gatt != null) {
            if (bridge.connected && client != null) {
                client.onConnectionStateChange(bridge.gatt, BluetoothGatt.GATT_SUCCESS,
                        BluetoothProfile.STATE_CONNECTED);
            }
            return;
        }
        log(LogLevel.DEBUG, "Connecting bridge " + address);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        bridge.gatt = device.connectGatt(mContext, false, bridge, BluetoothDevice.TRANSPORT_LE);
    }

    /** A connected device has the mesh service: it is a bridge, and the bearer if none is. */
    private synchronized void onBridgeReady(Bridge bridge) {
        bridge.ready = true;
        log(LogLevel.INFO, "Bridge ready " + bridge.address);
        Bundle data = new Bundle();
        data.putParcelable("Device", bridge.gatt.getDevice());
        postOnMain(new MeshSystemEvent(MeshSystemEvent.SystemEvent.BRIDGE_CONNECTED, data));
        if (mBearerBridge == null) {
            useAsBearer(bridge);
        }
        if (mAutoConnect && getConnectedBridges().size() >= mMaxBridges && !mContinuousScanning) {
            stopScanning();
        }
    }

    /** Make the library send through this bridge (or through none). */
    private synchronized void useAsBearer(Bridge bridge) {
        if (bridge != null && mService.setBridge(bridge.gatt)) {
            mBearerBridge = bridge;
            mConnectedAddress = bridge.address;
        } else {
            mService.disconnectBridge();
            mBearerBridge = null;
            mConnectedAddress = null;
        }
        updateChannelReady();
    }

    private synchronized void onBridgeGone(Bridge bridge) {
        boolean wasReady = bridge.ready;
        bridge.ready = false;
        bridge.connected = false;
        synchronized (mBridges) {
            if (mBridges.get(bridge.address) == bridge) {
                mBridges.remove(bridge.address);
            }
        }
        if (wasReady) {
            Bundle data = new Bundle();
            data.putParcelable("Device", bridge.gatt.getDevice());
            postOnMain(new MeshSystemEvent(MeshSystemEvent.SystemEvent.BRIDGE_DISCONNECTED, data));
        }
        if (mBearerBridge == bridge) {
            useAsBearer(readyBridge());
        }
        if (mAutoConnect && bridge.reconnect && mChannel == MeshChannel.BLUETOOTH) {
            startScanning();
        }
    }

    /**
     * Let a bridge go at once: it stops being the bearer, and a new connectDevice to the same
     * address makes a new connection.
     */
    private void disconnect(Bridge bridge, boolean reconnect) {
        bridge.reconnect = reconnect;
        onBridgeGone(bridge);
        if (bridge.gatt != null) {
            bridge.gatt.disconnect();
            bridge.gatt.close();
        }
    }

    private void disconnectBridges(boolean reconnect) {
        List<Bridge> bridges;
        synchronized (mBridges) {
            bridges = new ArrayList<>(mBridges.values());
        }
        for (Bridge bridge : bridges) {
            disconnect(bridge, reconnect);
        }
    }

    /** Disconnect every bridge; auto-connect, when on, looks for bridges again. */
    public void disconnectAllDevices() {
        disconnectBridges(true);
    }

    /** Disconnect every bridge and turn auto-connect off. */
    public void disconnectWithoutRetry() {
        stopAutoconnect();
        disconnectBridges(false);
    }

    /** Disconnect the bridge with this address. */
    public void disconnectDevice(String address) {
        if (address == null) {
            return;
        }
        Bridge bridge;
        synchronized (mBridges) {
            bridge = mBridges.get(normalize(address));
        }
        if (bridge != null) {
            disconnect(bridge, false);
        }
    }

    /**
     * Move the mesh connection to the bridge with this address: the other bridges are let go.
     * The GATT callback given to the last connectDevice stays.
     */
    public void changeDeviceConnect(String address) {
        if (address == null || address.isEmpty()) {
            return;
        }
        String target = normalize(address);
        List<Bridge> others = new ArrayList<>();
        MyBleGattCallback client = null;
        synchronized (mBridges) {
            for (Bridge bridge : mBridges.values()) {
                if (!bridge.address.equals(target)) {
                    others.add(bridge);
                    if (bridge.client != null) {
                        client = bridge.client;
                    }
                }
            }
        }
        for (Bridge bridge : others) {
            disconnect(bridge, false);
        }
        connect(target, client, client != null);
    }

    // ---- auto-connect and scanning ----

    /**
     * Keep connected to up to maxBridges bridges: scan, connect to the bridges found, and look
     * again when one is lost.
     */
    public void startAutoConnect(int maxBridges) {
        mAutoConnect = true;
        mMaxBridges = Math.max(1, maxBridges);
        if (mChannel == MeshChannel.BLUETOOTH && getConnectedBridges().size() < mMaxBridges) {
            startScanning();
        }
    }

    public void stopAutoconnect() {
        mAutoConnect = false;
        if (!mContinuousScanning) {
            stopScanning();
        }
    }

    public boolean isAutoConnectEnabled() {
        return mAutoConnect;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onScanned(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanned(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            log(LogLevel.WARNING, "Scan failed: " + errorCode);
            mScanning = false;
        }
    };

    private void onScanned(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null || getMeshAdvertType(record.getBytes()) != AdvertType.IS_BRIDGE) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        Bundle data = new Bundle();
        data.putParcelable("Device", device);
        data.putInt("RSSI", result.getRssi());
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_SCANNED, data));
        if (!mAutoConnect || mChannel != MeshChannel.BLUETOOTH) {
            return;
        }
        int connectingOrReady;
        synchronized (mBridges) {
            if (mBridges.containsKey(normalize(device.getAddress()))) {
                return;
            }
            connectingOrReady = mBridges.size();
        }
        if (connectingOrReady < mMaxBridges) {
            connect(device.getAddress(), null, false);
        }
    }

    private void startScanning() {
        BluetoothAdapter adapter = adapter();
        if (mScanning || adapter == null || !adapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        mScanning = true;
        scanner.startScan(null, new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
        log(LogLevel.DEBUG, "Scanning for bridges");
    }

    private void stopScanning() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    /**
     * Requests of the screens: continuous scanning on/off ("DatagramOctets" boolean), dropping a
     * pending transaction ("DatagramOctets" int request id).
     */
    @Subscribe
    public void onEvent(MeshRequestEvent event) {
        switch (event.what) {
            case SET_CONTINUOUS_SCANNING:
                mContinuousScanning = event.data.getBoolean("DatagramOctets");
                if (mContinuousScanning) {
                    startScanning();
                } else if (!mAutoConnect || getConnectedBridges().size() >= mMaxBridges) {
                    stopScanning();
                }
                break;
            case KILL_TRANSACTION:
                BluetoothChannel.cancelTransaction(event.data.getInt("DatagramOctets"));
                break;
            default:
                break;
        }
    }

    // ---- results of the library ----

    /**
     * Remember what a request waits for, so that its TIMEOUT can tell ("_EXPECTEDMESSAGE",
     * "DESTDEVICEID") and DATA_SENT can carry the bytes sent. Request id 0 (nothing awaited) is
     * ignored.
     */
    static void expect(int requestId, int message, int deviceId, byte[] data) {
        if (requestId == 0) {
            return;
        }
        synchronized (sExpected) {
            sExpected.put(requestId, new Expected(message, deviceId, data));
        }
    }

    /** Stop waiting for the answer of a request. */
    void forgetRequest(int requestId) {
        synchronized (sExpected) {
            sExpected.remove(requestId);
        }
    }

    private static Expected takeExpected(int requestId) {
        synchronized (sExpected) {
            return sExpected.remove(requestId);
        }
    }

    /**
     * One result of the library, posted as the MeshResponseEvent it means. Answers to requests
     * also carry their request id as "INTERNALREQUESTID".
     */
    void onLibraryMessage(int what, Bundle libraryData) {
        Bundle data = new Bundle(libraryData);
        int requestId = data.getInt("MESHREQUESTID", 0);
        if (requestId != 0 && !data.containsKey("INTERNALREQUESTID")) {
            data.putInt("INTERNALREQUESTID", requestId);
        }
        boolean progress = what == MSG_ASSOCIATION_PROGRESS || what == MSG_LOCAL_ASSOCIATION_PROGRESS;
        Expected expected = requestId != 0 && !progress ? takeExpected(requestId) : null;
        ResponseEvent event;
        switch (what) {
            case MSG_DEVICE_APPEARANCE:
                event = ResponseEvent.DEVICE_APPEARANCE;
                break;
            case MSG_DEVICE_UUID:
                event = ResponseEvent.DEVICE_UUID;
                break;
            case MSG_DEVICE_ASSOCIATED:
                event = ResponseEvent.DEVICE_ASSOCIATED;
                break;
            case MSG_ASSOCIATION_FAILED:
                // The association screens learn of a failed association as its time-out.
                event = ResponseEvent.TIMEOUT;
                data.putInt("_EXPECTEDMESSAGE", MSG_DEVICE_ASSOCIATED);
                break;
            case MSG_LOCAL_DEVICE_ASSOCIATED:
                event = ResponseEvent.LOCAL_DEVICE_ASSOCIATED;
                break;
            case MSG_LOCAL_DEVICE_FAILED:
                event = ResponseEvent.LOCAL_DEVICE_FAILED;
                break;
            case MSG_LOCAL_ASSOCIATION_PROGRESS:
                event = ResponseEvent.LOCAL_ASSOCIATION_PROGRESS;
                break;
            case MSG_ASSOCIATION_PROGRESS:
                event = ResponseEvent.ASSOCIATION_PROGRESS;
                break;
            case MSG_DATA_SENT:
                event = ResponseEvent.DATA_SENT;
                if (!data.containsKey("DatagramOctets") && expected != null && expected.data != null) {
                    data.putByteArray("DatagramOctets", expected.data);
                }
                break;
            case MSG_DATA_RECEIVE_BLOCK:
                event = ResponseEvent.DATA_RECEIVE_BLOCK;
                break;
            case MSG_DATA_RECEIVE_STREAM:
                event = ResponseEvent.DATA_RECEIVE_STREAM;
                break;
            case MSG_DATA_RECEIVE_STREAM_END:
                event = ResponseEvent.DATA_RECEIVE_STREAM_END;
                break;
            case MSG_POWER_STATE:
                event = ResponseEvent.POWER_STATE;
                // The screens read the state as "Power", as in a light state.
                if (!data.containsKey("Power") && data.containsKey("PowerState")) {
                    data.putInt("Power", data.getInt("PowerState"));
                }
                break;
            case MSG_LIGHT_STATE:
                event = ResponseEvent.LIGHT_STATE;
                break;
            case MSG_MESSAGE_PARAMETERS:
                event = ResponseEvent.MESSAGE_MESSAGE_PARAMETERS;
                break;
            case MSG_GROUP_MODEL_GROUPID:
                event = ResponseEvent.GROUP_MODEL_GROUPID;
                break;
            case MSG_CONFIG_INFO:
                event = ResponseEvent.CONFIG_INFO;
                break;
            case MSG_ACTION_SENT:
                event = ResponseEvent.ACTION_SENT;
                break;
            case MSG_TIMEOUT:
                event = ResponseEvent.TIMEOUT;
                if (expected != null) {
                    data.putInt("_EXPECTEDMESSAGE", expected.message);
                    if (!data.containsKey("DESTDEVICEID")) {
                        data.putInt("DESTDEVICEID", expected.deviceId);
                    }
                }
                break;
            case MSG_CLOUD_STATUS:
                event = ResponseEvent.ERROR;
                data.putInt("ERRORCODE", data.getInt("CLOUDSTATUSCODE"));
                break;
            case MSG_CLOUD_ERROR:
                event = ResponseEvent.ERROR;
                break;
            case MSG_TENANT_CREATED:
                event = ResponseEvent.TENANT_CREATED;
                break;
            case MSG_TENANT_RESULTS:
                event = ResponseEvent.TENANT_RESULTS;
                break;
            case MSG_TENANT_UPDATED:
                event = ResponseEvent.TENANT_UPDATED;
                break;
            case MSG_SITE_RESULTS:
                event = ResponseEvent.SITE_RESULTS;
                break;
            case MSG_SITE_CREATED:
                event = ResponseEvent.SITE_CREATED;
                break;
            case MSG_SITE_UPDATED:
                event = ResponseEvent.SITE_UPDATED;
                break;
            case MSG_GATEWAY_FILE_INFO:
                event = ResponseEvent.GATEWAY_FILE_INFO;
                break;
            case MSG_GATEWAY_FILE:
                event = ResponseEvent.GATEWAY_FILE;
                break;
            case MSG_GATEWAY_FILE_CREATED:
                event = ResponseEvent.GATEWAY_FILE_CREATED;
                break;
            default:
                log(LogLevel.VERBOSE, "Library message " + what + " not passed on: " + data);
                return;
        }
        App.bus.post(new MeshResponseEvent(event, data));
    }

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            int previous = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR);
            Bundle data = new Bundle();
            data.putInt("STATE", state);
            data.putInt("PREVIOUS_STATE", previous);
            App.bus.post(new BtStateEvent(state, data));
            if (state == BluetoothAdapter.STATE_OFF) {
                mScanning = false;
                List<Bridge> bridges;
                synchronized (mBridges) {
                    bridges = new ArrayList<>(mBridges.values());
                }
                for (Bridge bridge : bridges) {
                    onBridgeGone(bridge);
                    if (bridge.gatt != null) {
                        bridge.gatt.close();
                    }
                }
            } else if (state == BluetoothAdapter.STATE_ON) {
                if (mChannel == MeshChannel.BLUETOOTH && (mAutoConnect || mContinuousScanning)) {
                    startScanning();
                }
            }
        }
    };
}
