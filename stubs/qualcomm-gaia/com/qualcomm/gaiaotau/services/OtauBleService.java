// Stand-in for com.qualcomm.gaiaotau.services.OtauBleService (Qualcomm GAIA OTA upgrade service, not served).
// Only the members the project calls. It speaks GAIA over the GAIA GATT service and runs the VM
// upgrade protocol (sync, start, data transfer, validation, reboot, commit) with one device.
package com.qualcomm.gaiaotau.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * A bound service that connects to one device over GATT and upgrades it with GAIA VM upgrade
 * commands. Events go to every added Handler as messages whose what is:
 * 0 CONNECTION_STATE_HAS_CHANGED (Integer BluetoothProfile state), 1 GAIA_SUPPORT (Integer 1/0),
 * 2 UPGRADE_SUPPORT (Integer 1/0), 3 UPGRADE_FINISHED, 4 UPGRADE_REQUEST_CONFIRMATION (Integer
 * type), 5 UPGRADE_STEP_HAS_CHANGED (Integer ResumePoints step), 6 UPGRADE_ERROR (UpgradeError),
 * 7 UPGRADE_UPLOAD_PROGRESS (UploadProgress), 8 DEVICE_BOND_STATE_HAS_CHANGED (Integer bond
 * state), 12 MTU_SUPPORTED (Boolean), 13 MTU_UPDATED (Integer size).
 * Confirmation types: 1 TRANSFER_COMPLETE, 2 COMMIT, 3 IN_PROGRESS, 4 WARNING_FILE_IS_DIFFERENT,
 * 5 BATTERY_LOW_ON_DEVICE.
 */
public class OtauBleService extends Service {

    // ---- messages to the handlers ----
    private static final int CONNECTION_STATE_HAS_CHANGED = 0;
    private static final int GAIA_SUPPORT = 1;
    private static final int UPGRADE_SUPPORT = 2;
    private static final int UPGRADE_FINISHED = 3;
    private static final int UPGRADE_REQUEST_CONFIRMATION = 4;
    private static final int UPGRADE_STEP_HAS_CHANGED = 5;
    private static final int UPGRADE_ERROR = 6;
    private static final int UPGRADE_UPLOAD_PROGRESS = 7;
    private static final int DEVICE_BOND_STATE_HAS_CHANGED = 8;
    private static final int MTU_SUPPORTED = 12;
    private static final int MTU_UPDATED = 13;

    // ---- confirmation types ----
    private static final int CONFIRM_TRANSFER_COMPLETE = 1;
    private static final int CONFIRM_COMMIT = 2;
    private static final int CONFIRM_IN_PROGRESS = 3;
    private static final int CONFIRM_WARNING_FILE_IS_DIFFERENT = 4;
    private static final int CONFIRM_BATTERY_LOW_ON_DEVICE = 5;

    // ---- GAIA GATT service ----
    private static final UUID GAIA_SERVICE = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");
    private static final UUID GAIA_COMMAND = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5");
    private static final UUID GAIA_RESPONSE = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // ---- GAIA commands ----
    private static final int VENDOR_QUALCOMM = 0x000A;
    private static final int ACK_MASK = 0x8000;
    private static final int COMMAND_VM_UPGRADE_CONNECT = 0x0640;
    private static final int COMMAND_VM_UPGRADE_DISCONNECT = 0x0641;
    private static final int COMMAND_VM_UPGRADE_CONTROL = 0x0642;
    private static final int COMMAND_REGISTER_NOTIFICATION = 0x4001;
    private static final int COMMAND_EVENT_NOTIFICATION = 0x4003;
    private static final int EVENT_VMU_PACKET = 0x12;
    private static final int GAIA_SUCCESS = 0x00;

    // ---- VM upgrade opcodes ----
    private static final int UPGRADE_START_REQ = 0x01;
    private static final int UPGRADE_START_CFM = 0x02;
    private static final int UPGRADE_DATA_BYTES_REQ = 0x03;
    private static final int UPGRADE_DATA = 0x04;
    private static final int UPGRADE_ABORT_REQ = 0x07;
    private static final int UPGRADE_ABORT_CFM = 0x08;
    private static final int UPGRADE_TRANSFER_COMPLETE_IND = 0x0B;
    private static final int UPGRADE_TRANSFER_COMPLETE_RES = 0x0C;
    private static final int UPGRADE_IN_PROGRESS_RES = 0x0E;
    private static final int UPGRADE_COMMIT_REQ = 0x0F;
    private static final int UPGRADE_COMMIT_CFM = 0x10;
    private static final int UPGRADE_ERROR_WARN_IND = 0x11;
    private static final int UPGRADE_COMPLETE_IND = 0x12;
    private static final int UPGRADE_SYNC_REQ = 0x13;
    private static final int UPGRADE_SYNC_CFM = 0x14;
    private static final int UPGRADE_START_DATA_REQ = 0x15;
    private static final int UPGRADE_IS_VALIDATION_DONE_REQ = 0x16;
    private static final int UPGRADE_IS_VALIDATION_DONE_CFM = 0x17;
    private static final int UPGRADE_ERROR_WARN_RES = 0x1F;
    private static final int ACTION_CONTINUE = 0;
    private static final int ACTION_ABORT = 1;
    private static final int BOARD_ERROR_BATTERY_LOW = 0x21;
    private static final int BOARD_WARN_SYNC_ID_IS_DIFFERENT = 0x81;

    private static final int WANTED_MTU = 256;
    private static final int DEFAULT_MTU = 23;

    private final IBinder mBinder = new LocalBinder();
    private final List<Handler> mHandlers = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Queue<Runnable> mGattQueue = new ArrayDeque<>();
    private boolean mGattBusy;

    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCommandCharacteristic;
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    private int mMtu = DEFAULT_MTU;

    // upgrade state
    private boolean mIsUpgrading;
    private byte[] mFileBytes;
    private int mResumePoint = ResumePoints.DATA_TRANSFER;
    private int mFileOffset;
    private int mBytesToSend;
    private boolean mIsSendingData;
    private boolean mWaitingForConfirmation;
    private int mPendingBoardError;
    private long mTransferStartTime;
    private int mTransferStartOffset;

    public class LocalBinder extends Binder {
        public OtauBleService getService() {
            return OtauBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mBondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBondStateReceiver);
        closeGatt();
        super.onDestroy();
    }

    private final BroadcastReceiver mBondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && mDevice != null && device.getAddress().equals(mDevice.getAddress())) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                sendMessageToHandlers(DEVICE_BOND_STATE_HAS_CHANGED, state);
            }
        }
    };

    // ---- handlers ----

    public void addHandler(Handler handler) {
        synchronized (mHandlers) {
            if (!mHandlers.contains(handler)) {
                mHandlers.add(handler);
            }
        }
    }

    public void removeHandler(Handler handler) {
        synchronized (mHandlers) {
            mHandlers.remove(handler);
        }
    }

    private void sendMessageToHandlers(int what, Object obj) {
        synchronized (mHandlers) {
            for (Handler handler : mHandlers) {
                handler.obtainMessage(what, obj).sendToTarget();
            }
        }
    }

    // ---- connection ----

    /** Connects to the device over GATT; false when no connection attempt could be started. */
    public boolean connectToDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        if (mConnectionState == BluetoothProfile.STATE_CONNECTED && mDevice != null
                && mDevice.getAddress().equals(device.getAddress())) {
            return true;
        }
        closeGatt();
        mDevice = device;
        mGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        if (mGatt == null) {
            return false;
        }
        setConnectionState(BluetoothProfile.STATE_CONNECTING);
        return true;
    }

    /** Disconnects from the device and stops any upgrade in progress. */
    public void disconnectDevice() {
        if (mIsUpgrading) {
            stopUpgrade();
        }
        if (mGatt != null && mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
            setConnectionState(BluetoothProfile.STATE_DISCONNECTING);
            mGatt.disconnect();
        } else {
            closeGatt();
            setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** One of BluetoothProfile.STATE_DISCONNECTED/CONNECTING/CONNECTED/DISCONNECTING. */
    public int getConnectionState() {
        return mConnectionState;
    }

    /** The device last asked to connect to, or null. */
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    private void setConnectionState(int state) {
        if (mConnectionState != state) {
            mConnectionState = state;
            sendMessageToHandlers(CONNECTION_STATE_HAS_CHANGED, state);
        }
    }

    private void closeGatt() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mCommandCharacteristic = null;
        mGattQueue.clear();
        mGattBusy = false;
        mMtu = DEFAULT_MTU;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mMainHandler.post(() -> onGattConnectionStateChange(gatt, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mMainHandler.post(() -> onGattServicesDiscovered(gatt, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mMainHandler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mMtu = mtu;
                    sendMessageToHandlers(MTU_UPDATED, mtu);
                }
                nextGattOperation();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mMainHandler.post(OtauBleService.this::nextGattOperation);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mMainHandler.post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS && mIsUpgrading) {
                    reportError(new UpgradeError(UpgradeError.EXCEPTION, status, null));
                }
                nextGattOperation();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (GAIA_RESPONSE.equals(characteristic.getUuid())) {
                final byte[] value = characteristic.getValue();
                mMainHandler.post(() -> onGaiaPacket(value));
            }
        }
    };

    private void onGattConnectionStateChange(BluetoothGatt gatt, int newState) {
        if (gatt != mGatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            setConnectionState(BluetoothProfile.STATE_CONNECTED);
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            boolean rebooting = mIsUpgrading && mResumePoint >= ResumePoints.TRANSFER_COMPLETE;
            closeGatt();
            setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
            if (rebooting && mDevice != null) {
                // The device restarts on its new image after TRANSFER_COMPLETE: wait for it and
                // carry on with the upgrade once it is back.
                mGatt = mDevice.connectGatt(this, true, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                if (mGatt != null) {
                    setConnectionState(BluetoothProfile.STATE_CONNECTING);
                }
            } else if (mIsUpgrading) {
                mIsUpgrading = false;
                mIsSendingData = false;
            }
        }
    }

    private void onGattServicesDiscovered(BluetoothGatt gatt, int status) {
        if (gatt != mGatt) {
            return;
        }
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(GAIA_SERVICE) : null;
        BluetoothGattCharacteristic command = service != null ? service.getCharacteristic(GAIA_COMMAND) : null;
        BluetoothGattCharacteristic response = service != null ? service.getCharacteristic(GAIA_RESPONSE) : null;
        boolean gaia = command != null && response != null;
        sendMessageToHandlers(GAIA_SUPPORT, gaia ? 1 : 0);
        if (!gaia) {
            sendMessageToHandlers(UPGRADE_SUPPORT, 0);
            return;
        }
        mCommandCharacteristic = command;
        gatt.setCharacteristicNotification(response, true);
        final BluetoothGattDescriptor config = response.getDescriptor(CLIENT_CONFIG);
        if (config != null) {
            enqueue(() -> {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (mGatt == null || !mGatt.writeDescriptor(config)) {
                    nextGattOperation();
                }
            });
        }
        enqueue(() -> {
            boolean requested = mGatt != null && mGatt.requestMtu(WANTED_MTU);
            sendMessageToHandlers(MTU_SUPPORTED, requested);
            if (!requested) {
                nextGattOperation();
            }
        });
        sendMessageToHandlers(UPGRADE_SUPPORT, 1);
        if (mIsUpgrading) {
            // back after the reboot
            beginUpgradeSession();
        }
    }

    // ---- GATT operation queue: one write at a time ----

    private void enqueue(Runnable operation) {
        mGattQueue.add(operation);
        if (!mGattBusy) {
            nextGattOperation();
        }
    }

    private void nextGattOperation() {
        Runnable next = mGattQueue.poll();
        mGattBusy = next != null;
        if (next != null) {
            next.run();
        }
    }

    private void sendGaiaCommand(int command, byte[] payload) {
        final byte[] packet = new byte[4 + (payload == null ? 0 : payload.length)];
        packet[0] = (byte) (VENDOR_QUALCOMM >> 8);
        packet[1] = (byte) VENDOR_QUALCOMM;
        packet[2] = (byte) (command >> 8);
        packet[3] = (byte) command;
        if (payload != null) {
            System.arraycopy(payload, 0, packet, 4, payload.length);
        }
        enqueue(() -> {
            BluetoothGattCharacteristic characteristic = mCommandCharacteristic;
            if (mGatt == null || characteristic == null) {
                nextGattOperation();
                return;
            }
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            characteristic.setValue(packet);
            if (!mGatt.writeCharacteristic(characteristic)) {
                if (mIsUpgrading) {
                    reportError(new UpgradeError(UpgradeError.EXCEPTION));
                }
                nextGattOperation();
            }
        });
    }

    private void sendVmuPacket(int opCode, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] packet = new byte[3 + length];
        packet[0] = (byte) opCode;
        packet[1] = (byte) (length >> 8);
        packet[2] = (byte) length;
        if (data != null) {
            System.arraycopy(data, 0, packet, 3, length);
        }
        sendGaiaCommand(COMMAND_VM_UPGRADE_CONTROL, packet);
    }

    // ---- upgrade ----

    /** True while an upgrade runs (from startUpgrade until it finishes, fails or is stopped). */
    public boolean isUpdating() {
        return mIsUpgrading;
    }

    /** Starts upgrading the connected device with the file. */
    public void startUpgrade(File file) {
        if (mIsUpgrading) {
            reportError(new UpgradeError(UpgradeError.AN_UPGRADE_IS_ALREADY_PROCESSING));
            return;
        }
        if (file == null || !file.isFile()) {
            reportError(new UpgradeError(UpgradeError.NO_FILE));
            return;
        }
        try {
            mFileBytes = readFile(file);
        } catch (IOException e) {
            reportError(new UpgradeError(UpgradeError.NO_FILE, 0, e));
            return;
        }
        if (mConnectionState != BluetoothProfile.STATE_CONNECTED || mCommandCharacteristic == null) {
            reportError(new UpgradeError(UpgradeError.ERROR_BOARD_NOT_READY));
            return;
        }
        mIsUpgrading = true;
        mResumePoint = ResumePoints.DATA_TRANSFER;
        mFileOffset = 0;
        mIsSendingData = false;
        mWaitingForConfirmation = false;
        beginUpgradeSession();
    }

    /** Answers a request of message 4: true goes on with the step, false aborts the upgrade. */
    public void sendConfirmation(int type, boolean confirmation) {
        if (!mIsUpgrading || !mWaitingForConfirmation) {
            return;
        }
        mWaitingForConfirmation = false;
        switch (type) {
            case CONFIRM_TRANSFER_COMPLETE:
                sendVmuPacket(UPGRADE_TRANSFER_COMPLETE_RES, new byte[]{(byte) (confirmation ? ACTION_CONTINUE : ACTION_ABORT)});
                if (!confirmation) {
                    abortUpgrade();
                }
                break;
            case CONFIRM_IN_PROGRESS:
                if (confirmation) {
                    sendVmuPacket(UPGRADE_IN_PROGRESS_RES, new byte[]{(byte) ACTION_CONTINUE});
                } else {
                    abortUpgrade();
                }
                break;
            case CONFIRM_COMMIT:
                sendVmuPacket(UPGRADE_COMMIT_CFM, new byte[]{(byte) (confirmation ? ACTION_CONTINUE : ACTION_ABORT)});
                if (!confirmation) {
                    abortUpgrade();
                }
                break;
            case CONFIRM_WARNING_FILE_IS_DIFFERENT:
            case CONFIRM_BATTERY_LOW_ON_DEVICE:
                sendVmuPacket(UPGRADE_ERROR_WARN_RES, new byte[]{(byte) (mPendingBoardError >> 8), (byte) mPendingBoardError});
                if (!confirmation) {
                    abortUpgrade();
                } else if (type == CONFIRM_WARNING_FILE_IS_DIFFERENT) {
                    // the device holds another upgrade: drop it and start over with this file
                    mResumePoint = ResumePoints.DATA_TRANSFER;
                    mFileOffset = 0;
                    sendVmuPacket(UPGRADE_ABORT_REQ, null);
                } else {
                    sendVmuPacket(UPGRADE_SYNC_REQ, fileIdentifier());
                }
                break;
            default:
                break;
        }
    }

    private void beginUpgradeSession() {
        sendGaiaCommand(COMMAND_REGISTER_NOTIFICATION, new byte[]{(byte) EVENT_VMU_PACKET});
        sendGaiaCommand(COMMAND_VM_UPGRADE_CONNECT, null);
    }

    private void stopUpgrade() {
        mIsUpgrading = false;
        mIsSendingData = false;
        mWaitingForConfirmation = false;
        sendGaiaCommand(COMMAND_VM_UPGRADE_DISCONNECT, null);
    }

    private void abortUpgrade() {
        sendVmuPacket(UPGRADE_ABORT_REQ, null);
        stopUpgrade();
    }

    private void reportError(UpgradeError error) {
        sendMessageToHandlers(UPGRADE_ERROR, error);
    }

    private void setResumePoint(int point) {
        mResumePoint = point;
        sendMessageToHandlers(UPGRADE_STEP_HAS_CHANGED, point);
    }

    private void askForConfirmation(int type) {
        mWaitingForConfirmation = true;
        sendMessageToHandlers(UPGRADE_REQUEST_CONFIRMATION, type);
    }

    private void onGaiaPacket(byte[] packet) {
        if (packet == null || packet.length < 4) {
            return;
        }
        int command = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        byte[] payload = Arrays.copyOfRange(packet, 4, packet.length);
        if ((command & ACK_MASK) != 0) {
            onGaiaAcknowledgement(command & ~ACK_MASK, payload.length > 0 ? payload[0] & 0xFF : GAIA_SUCCESS);
        } else if (command == COMMAND_EVENT_NOTIFICATION && payload.length > 0 && (payload[0] & 0xFF) == EVENT_VMU_PACKET) {
            onVmuPacket(Arrays.copyOfRange(payload, 1, payload.length));
        }
    }

    private void onGaiaAcknowledgement(int command, int status) {
        if (!mIsUpgrading) {
            return;
        }
        if (status != GAIA_SUCCESS) {
            if (command == COMMAND_VM_UPGRADE_CONNECT || command == COMMAND_VM_UPGRADE_CONTROL) {
                reportError(new UpgradeError(UpgradeError.RECEIVED_ERROR_FROM_BOARD, status, null));
                stopUpgrade();
            }
            return;
        }
        if (command == COMMAND_VM_UPGRADE_CONNECT) {
            sendVmuPacket(UPGRADE_SYNC_REQ, fileIdentifier());
        } else if (command == COMMAND_VM_UPGRADE_CONTROL && mIsSendingData) {
            sendNextDataPacket();
        }
    }

    private void onVmuPacket(byte[] packet) {
        if (!mIsUpgrading || packet.length < 3) {
            return;
        }
        int opCode = packet[0] & 0xFF;
        byte[] data = Arrays.copyOfRange(packet, 3, packet.length);
        switch (opCode) {
            case UPGRADE_SYNC_CFM:
                if (data.length >= 1) {
                    mResumePoint = data[0] & 0xFF;
                }
                sendVmuPacket(UPGRADE_START_REQ, null);
                break;
            case UPGRADE_START_CFM:
                if (data.length >= 1 && data[0] != 0) {
                    reportError(new UpgradeError(UpgradeError.ERROR_BOARD_NOT_READY));
                    stopUpgrade();
                    break;
                }
                resumeFrom(mResumePoint);
                break;
            case UPGRADE_DATA_BYTES_REQ:
                if (data.length < 8) {
                    reportError(new UpgradeError(UpgradeError.WRONG_DATA_PARAMETER));
                    break;
                }
                int bytes = readInt(data, 0);
                int offset = readInt(data, 4);
                mFileOffset = Math.min(mFileBytes.length, mFileOffset + offset);
                mBytesToSend = Math.min(bytes, mFileBytes.length - mFileOffset);
                mIsSendingData = true;
                sendNextDataPacket();
                break;
            case UPGRADE_IS_VALIDATION_DONE_CFM:
                int wait = data.length >= 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : 0;
                mMainHandler.postDelayed(() -> {
                    if (mIsUpgrading && mResumePoint == ResumePoints.VALIDATION) {
                        sendVmuPacket(UPGRADE_IS_VALIDATION_DONE_REQ, null);
                    }
                }, wait);
                break;
            case UPGRADE_TRANSFER_COMPLETE_IND:
                setResumePoint(ResumePoints.TRANSFER_COMPLETE);
                askForConfirmation(CONFIRM_TRANSFER_COMPLETE);
                break;
            case UPGRADE_COMMIT_REQ:
                setResumePoint(ResumePoints.COMMIT);
                askForConfirmation(CONFIRM_COMMIT);
                break;
            case UPGRADE_COMPLETE_IND:
                mIsUpgrading = false;
                mIsSendingData = false;
                sendGaiaCommand(COMMAND_VM_UPGRADE_DISCONNECT, null);
                sendMessageToHandlers(UPGRADE_FINISHED, null);
                break;
            case UPGRADE_ABORT_CFM:
                if (mIsUpgrading && mResumePoint == ResumePoints.DATA_TRANSFER && mFileOffset == 0) {
                    // aborted to replace another upgrade: start again
                    sendVmuPacket(UPGRADE_SYNC_REQ, fileIdentifier());
                }
                break;
            case UPGRADE_ERROR_WARN_IND:
                mPendingBoardError = data.length >= 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : 0;
                if (mPendingBoardError == BOARD_WARN_SYNC_ID_IS_DIFFERENT) {
                    askForConfirmation(CONFIRM_WARNING_FILE_IS_DIFFERENT);
                } else if (mPendingBoardError == BOARD_ERROR_BATTERY_LOW) {
                    askForConfirmation(CONFIRM_BATTERY_LOW_ON_DEVICE);
                } else {
                    sendVmuPacket(UPGRADE_ERROR_WARN_RES, new byte[]{(byte) (mPendingBoardError >> 8), (byte) mPendingBoardError});
                    reportError(new UpgradeError(UpgradeError.RECEIVED_ERROR_FROM_BOARD, mPendingBoardError, null));
                    stopUpgrade();
                }
                break;
            default:
                break;
        }
    }

    private void resumeFrom(int resumePoint) {
        setResumePoint(resumePoint);
        switch (resumePoint) {
            case ResumePoints.DATA_TRANSFER:
                mFileOffset = 0;
                mTransferStartTime = System.currentTimeMillis();
                mTransferStartOffset = 0;
                sendVmuPacket(UPGRADE_START_DATA_REQ, null);
                break;
            case ResumePoints.VALIDATION:
                sendVmuPacket(UPGRADE_IS_VALIDATION_DONE_REQ, null);
                break;
            case ResumePoints.TRANSFER_COMPLETE:
                askForConfirmation(CONFIRM_TRANSFER_COMPLETE);
                break;
            case ResumePoints.IN_PROGRESS:
                askForConfirmation(CONFIRM_IN_PROGRESS);
                break;
            case ResumePoints.COMMIT:
                askForConfirmation(CONFIRM_COMMIT);
                break;
            default:
                reportError(new UpgradeError(UpgradeError.WRONG_DATA_PARAMETER));
                stopUpgrade();
                break;
        }
    }

    /** Sends the next UPGRADE_DATA packet of the bytes the device asked for. */
    private void sendNextDataPacket() {
        if (mBytesToSend <= 0) {
            mIsSendingData = false;
            return;
        }
        // ATT payload minus the GAIA header (4), the VMU header (3) and the last-packet flag (1)
        int room = Math.max(1, mMtu - 3 - 8);
        int size = Math.min(room, mBytesToSend);
        boolean last = mFileOffset + size >= mFileBytes.length;
        byte[] data = new byte[size + 1];
        data[0] = (byte) (last ? 1 : 0);
        System.arraycopy(mFileBytes, mFileOffset, data, 1, size);
        mFileOffset += size;
        mBytesToSend -= size;
        sendVmuPacket(UPGRADE_DATA, data);
        reportProgress();
        if (last) {
            mIsSendingData = false;
            mBytesToSend = 0;
            setResumePoint(ResumePoints.VALIDATION);
            sendVmuPacket(UPGRADE_IS_VALIDATION_DONE_REQ, null);
        } else if (mBytesToSend <= 0) {
            mIsSendingData = false;
        }
    }

    private void reportProgress() {
        double percentage = mFileBytes.length == 0 ? 100 : mFileOffset * 100.0 / mFileBytes.length;
        long elapsed = System.currentTimeMillis() - mTransferStartTime;
        int sent = mFileOffset - mTransferStartOffset;
        long remaining = sent > 0 ? elapsed * (mFileBytes.length - mFileOffset) / sent : 0;
        sendMessageToHandlers(UPGRADE_UPLOAD_PROGRESS, new UploadProgress(percentage, remaining));
    }

    /** The last four bytes of the file's MD5, which identify this upgrade to the device. */
    private byte[] fileIdentifier() {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(mFileBytes);
            return Arrays.copyOfRange(md5, md5.length - 4, md5.length);
        } catch (NoSuchAlgorithmException e) {
            return new byte[4];
        }
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    throw new IOException("Unexpected end of " + file);
                }
                read += n;
            }
        }
        return bytes;
    }
}
