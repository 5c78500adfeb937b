/*
 * Runs an over-the-air firmware upgrade through a bound OtauBleService. Callers set a Config, then
 * call connectDeviceAndStartUpdate, connect2Device or startUpdate; these bind the service on first
 * use and set want* flags so that onServiceConnected replays the deferred action. The service
 * posts Message objects to ServiceHandler, which turns connection, bond, progress, confirmation
 * and finish events into Listener callbacks, and it starts the upload again once the link is up. A
 * one-second Timer, reposted onto the handler's looper, counts ticks in the current TIMER_STEP
 * phase to retry the connection or upload and to report timeouts. onDestroy disconnects the
 * device, detaches the handler, unbinds the service and stops the timer.
 */
package com.galnorex.mesh.utils.firmwareupdate;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.qualcomm.gaiaotau.services.OtauBleService;
import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.lordario.SLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class EasyGaiaService {
    private OtauBleService service;
    /**
     * The connection object holds only a weak reference back to this instance, so a pending
     * binding does not keep it reachable.
     */
    private final OtauBleServiceConnection connection = new OtauBleServiceConnection(this);
    /**
     * The implicit no-argument Handler constructor binds this handler to the looper of the thread
     * that constructs EasyGaiaService, so that thread must have a looper; CheckTimerTask also
     * reposts itself onto this looper.
     */
    private final ServiceHandler handler = new ServiceHandler(this);
    private Listener listener;
    /**
     * True only between onServiceConnected and onServiceDisconnected, and it decides whether
     * service can be called directly or a bind must come first.
     */
    private boolean serviceBindActivity = false;
    /**
     * Records that bindService was issued, so onDestroy unbinds only when a bind happened and
     * clears the flag so it does not unbind twice.
     */
    private boolean serviceBindRequested = false;

    /**
     * Pending requests that onServiceConnected replays; the update request is checked first, so it
     * wins when both are set.
     */
    private boolean wantServiceBindActivity2Update = false;
    private boolean wantServiceBindActivity2ConnectBle = false;
    private BluetoothDevice currentDevice;
    private Config config;
    /**
     * When true, each CONNECTED event before the transfer completes starts the upload; every
     * assignment in this class sets it to true.
     */
    private boolean updateWithBleConnected = false;
    private Timer timer;
    CheckTimerTask timerTask;
    /**
     * Set when the device confirms TRANSFER_COMPLETE and cleared on each connect2Device; it
     * switches connection events from error reporting to post-transfer reporting.
     */
    boolean flagTransferDone = false;
    /**
     * Guards against scheduling twice, because Timer.schedule throws IllegalStateException for a
     * task that is already scheduled.
     */
    boolean flagTimerHadStart = false;
    private TIMER_STEP timerStep = TIMER_STEP.STEP_IDLE;
    /**
     * Counts one-second ticks spent in the current timerStep; each setter below resets it to 0.
     */
    private int timerCount = 0;
    /**
     * Last upload percentage, which the STEP_WAIT_PROGRESS branch compares against 99.
     */
    private double progress;

    public EasyGaiaService() {

    }

    public EasyGaiaService(Listener listener) {

        this.listener = listener;
    }

    /**
     * Uploads config.path at once if the service is bound; otherwise it stores the request and
     * binds, and onServiceConnected calls this method again. Config must already be set, because
     * both paths read it.
     */
    public void startUpdate() {
        updateWithBleConnected = true;
        if (serviceBindActivity) {
            wantServiceBindActivity2Update = false;
            System.out.println("startUpdate 调用 了");
            // A new File is built on every call; the timer and CONNECTED events can call this
            // several times during one upgrade.
            service.startUpgrade(new File(config.path));
        } else {
            wantServiceBindActivity2Update = true;
            initService();
        }
    }

    /**
     * Clears flagTransferDone so this attempt counts as pre-transfer. A null device is reported as
     * ERROR_DEVICE_NULL without binding anything.
     */
    public void connect2Device(BluetoothDevice device) {
        flagTransferDone = false;
        SLog.d("connect2Device");
        currentDevice = device;
        if (device != null) {
            if (serviceBindActivity) {
                wantServiceBindActivity2ConnectBle = false;
                connect();
            } else {
                wantServiceBindActivity2ConnectBle = true;
                initService();
            }
        } else {
            if (listener != null) {
                listener.onStateUpdate(STATE.ERROR_DEVICE_NULL);
            }
        }
    }

    /**
     * Starts the watchdog before connecting, then sets STEP_WAIT_START last so the 420-tick limit
     * counts from zero after the attempt is launched.
     */
    public void connectDeviceAndStartUpdate(BluetoothDevice device) {
        SLog.d("源头点击连接" + (device != null ? device.getAddress() : null));
        startTimerTask();
        updateWithBleConnected = true;
        connect2Device(device);
        setWaitStartTimer();
    }


    /**
     * If the service is already connected to a device with the same address, this reports
     * connected and uploads when asked to. Otherwise it only asks the service to connect, and the
     * result comes later as a connection-state message. It requires a bound service and a non-null
     * currentDevice.
     */
    private void connect() {
        SLog.d("connect");
        if (service.getConnectionState() == BluetoothProfile.STATE_CONNECTED && service.getDevice().getAddress().equals(currentDevice.getAddress())) {
            System.out.println("已经连接上了:" + currentDevice.getAddress());
            if (listener != null) {
                listener.onStateUpdate(STATE.STATE_DEVICE_CONNECTED);
            }
            if (updateWithBleConnected) {

                startUpdate();
            }

        } else {
            if (!service.connectToDevice(currentDevice)) {
                System.out.println("连接失败");
            } else {
                System.out.println("点击连接");
            }
        }
    }

    /**
     * The service reference arrives asynchronously in onServiceConnected; BIND_AUTO_CREATE creates
     * the service if it is not running.
     */
    private void initService() {
        SLog.d("initService");
        Intent gattServiceIntent = new Intent(config.activity, OtauBleService.class);
        config.activity.bindService(gattServiceIntent, connection, Context.BIND_AUTO_CREATE);
        serviceBindRequested = true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * msg.what selects the event, and the type of msg.obj depends on it: Integer, UpgradeError or
     * UploadProgress.
     */
    private static final class ServiceHandler extends Handler {
        final EasyGaiaService easyGaiaService;

        public ServiceHandler(EasyGaiaService easyGaiaService) {
            this.easyGaiaService = easyGaiaService;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean result = false;

            switch (msg.what) {

                case 1: // GAIA_SUPPORT
                    result = ((Integer) msg.obj).intValue() == 1;
                    if (result) {
                        // A positive GAIA support reply restarts the wait-start watchdog from
                        // zero.
                        easyGaiaService.setWaitStartTimer();
                    }
                    SLog.d("GAIA_SUPPORT:" + result);
                    break;

                case 2: // UPGRADE_SUPPORT
                    result = ((Integer) msg.obj).intValue() == 1;
                    if (easyGaiaService.listener != null) {
                        if (!result) {
                            // Only an unsupported result produces a callback; a supported result
                            // is just logged.
                            easyGaiaService.listener.onStateUpdate(STATE.ERROR_DEVICE_UPGRADE_NOT_SUPPORT);
                        }

                    }
                    SLog.d("UPGRADE_SUPPORT:" + result);
                    break;

                case 4: // UPGRADE_REQUEST_CONFIRMATION
                    int confirmationType = (Integer) msg.obj;
                    SLog.d("UPGRADE_REQUEST_CONFIRMATION:" + confirmationType);
                    askForConfirmation(confirmationType);
                    break;

                case 6: // UPGRADE_ERROR

                    UpgradeError error = (UpgradeError) msg.obj;
                    SLog.d("UPGRADE_ERROR:" + error);
                    manageError(error);
                    break;

                case 3: // UPGRADE_FINISHED
                    SLog.d("UPGRADE_FINISHED:====升级成功");
                    if (easyGaiaService.listener != null) {
                        easyGaiaService.listener.onSuccess();
                        // The timer is stopped after success so that no wait timeout fires later.
                        easyGaiaService.stopTimerTask();
                    }
                    break;

                case 0: // CONNECTION_STATE_HAS_CHANGED

                    int connectionState = ((Integer) msg.obj).intValue();
                    String stateStr = "UNKNOWN";
                    if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                        stateStr = "CONNECTED";
                    } else if (connectionState == BluetoothProfile.STATE_CONNECTING) {
                        stateStr = "CONNECTING";
                    } else if (connectionState == BluetoothProfile.STATE_DISCONNECTING) {
                        stateStr = "DISCONNECTING";
                    } else if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                        stateStr = "DISCONNECTED";
                    }

                    // A link that comes up before the transfer finishes restarts the wait-start
                    // count and requests the upload again; after transfer no new upload is
                    // started.
                    if (connectionState == BluetoothProfile.STATE_CONNECTED){
                        if (easyGaiaService.updateWithBleConnected&&!easyGaiaService.flagTransferDone) {
                            easyGaiaService.updateWithBleConnected = true;
                            easyGaiaService.setWaitStartTimer();
                            easyGaiaService.startUpdate();
                        }
                    }

                    // After the transfer, any connection change moves the watchdog into the
                    // success-wait phase. Disconnects are reported as a reconnect state rather
                    // than an error, and CONNECTING or DISCONNECTING produce no callback.
                    if (easyGaiaService.flagTransferDone) {
                        easyGaiaService.setWaitSuccessTimer();
                        if (easyGaiaService.listener != null) {
                            if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                                if (easyGaiaService.listener != null) {
                                    easyGaiaService.listener.onStateUpdate(STATE.STATE_TRANSFER_DONE_DEVICE_RECONNECT);
                                }
                            } else if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                                if (easyGaiaService.listener != null) {
                                    easyGaiaService.listener.onStateUpdate(STATE.STATE_TRANSFER_DONE_DEVICE_CONNECTED);
                                }
                            }
                        }
                    } else {
                        // Before the transfer, DISCONNECTING produces no callback; only the other
                        // three states are forwarded.
                        if (easyGaiaService.listener != null) {
                            if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                                easyGaiaService.listener.onStateUpdate(STATE.ERROR_DEVICE_DISCONNECTED);
                            } else if (connectionState == BluetoothProfile.STATE_CONNECTING) {
                                easyGaiaService.listener.onStateUpdate(STATE.STATE_DEVICE_CONNECTING);
                            } else if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                                easyGaiaService.listener.onStateUpdate(STATE.STATE_DEVICE_CONNECTED);
                            }
                        }

                    }
                    SLog.d("Handle a message from BLE service: CONNECTION_STATE_HAS_CHANGED: " + stateStr);
                    break;

                case 7: // UPGRADE_UPLOAD_PROGRESS
                    UploadProgress uploadProgress = (UploadProgress) msg.obj;
                    SLog.d("UPGRADE_UPLOAD_PROGRESS:" + uploadProgress.getPercentage() + " time:" + uploadProgress.getRemainingTime());
                    // Stored for the timer. setProgressTimer resets the count, so each progress
                    // message pushes back the 120-tick progress timeout.
                    easyGaiaService.progress = uploadProgress.getPercentage();
                    if (easyGaiaService.listener != null) {
                        easyGaiaService.listener.onProgress((float) uploadProgress.getPercentage());
                    }
                    easyGaiaService.setProgressTimer();

                    break;

                case 5: // UPGRADE_STEP_HAS_CHANGED
                    int step = (Integer) msg.obj;
                    SLog.d("UPGRADE_STEP_HAS_CHANGED:" + step);
                    break;

                case 8: // DEVICE_BOND_STATE_HAS_CHANGED
                    String bondState;

                    int bondStateNow = (Integer) msg.obj;
                    // BOND_NONE and any unrecognised value both produce ERROR_DEVICE_BOND_NONE;
                    // bonding and bonded only log.
                    if (bondStateNow == BluetoothDevice.BOND_NONE) {
                        bondState = "BOND_NONE";
                        if (easyGaiaService.listener != null) {
                            easyGaiaService.listener.onStateUpdate(STATE.ERROR_DEVICE_BOND_NONE);
                        }
                    } else if (bondStateNow == BluetoothDevice.BOND_BONDED) {
                        bondState = "BOND_BONDED";
                    } else if (bondStateNow == BluetoothDevice.BOND_BONDING) {
                        bondState = "BOND_BONDING";
                    } else {
                        bondState = "BOND_NONE";
                        if (easyGaiaService.listener != null) {
                            easyGaiaService.listener.onStateUpdate(STATE.ERROR_DEVICE_BOND_NONE);
                        }
                    }

                    SLog.d("DEVICE_BOND_STATE_HAS_CHANGED:" + bondState);

                    break;

                default:
                    SLog.d("Handle a message from BLE service: " + "UNKNOWN MESSAGE: " + msg.what);
                    break;
            }

        }

        /**
         * Answers true for TRANSFER_COMPLETE, COMMIT and IN_PROGRESS. Low battery and a different
         * file get a log line but no sendConfirmation, and other types are ignored.
         */
        private void askForConfirmation(int confirmationType) {

            switch (confirmationType) {

                case 1: // TRANSFER_COMPLETE
                    easyGaiaService.service.sendConfirmation(confirmationType, true);
                    if (easyGaiaService.listener != null) {
                        easyGaiaService.listener.onStateUpdate(STATE.STATE_TRANSFER_COMPLETE);
                    }
                    // Set after the confirmation is sent, and it drives the post-transfer branch
                    // of the connection-state handling.
                    easyGaiaService.flagTransferDone = true;
                    SLog.d("ConfirmationType.TRANSFER_COMPLETE");
                    break;

                case 2: // COMMIT
                    SLog.d("ConfirmationType.COMMIT");
                    easyGaiaService.service.sendConfirmation(confirmationType, true);
                    break;

                case 3: // IN_PROGRESS
                    SLog.d("ConfirmationType.IN_PROGRESS");
                    easyGaiaService.service.sendConfirmation(confirmationType, true);
                    break;

                case 5: // BATTERY_LOW_ON_DEVICE
                    SLog.d("ConfirmationType.BATTERY_LOW_ON_DEVICE");
                    break;

                case 4: // WARNING_FILE_IS_DIFFERENT
                    SLog.d("ConfirmationType.WARNING_FILE_IS_DIFFERENT");
                    break;
            }
        }


        /**
         * Errors are only logged and give no listener callback, so the caller learns of a stalled
         * upgrade through the timer's timeout states.
         */
        private void manageError(UpgradeError error) {
            int errorType = error.getError();
            switch (errorType) {

                case 5: // AN_UPGRADE_IS_ALREADY_PROCESSING
                    SLog.d("ErrorTypes.AN_UPGRADE_IS_ALREADY_PROCESSING");
                    break;
                case 1: // ERROR_BOARD_NOT_READY
                    SLog.d("ErrorTypes.ERROR_BOARD_NOT_READY");
                    break;
                case 4: // EXCEPTION
                    SLog.d("ErrorTypes.EXCEPTION");
                    break;
                case 6: // NO_FILE
                    SLog.d("ErrorTypes.NO_FILE");
                    break;
                case 3: // RECEIVED_ERROR_FROM_BOARD
                    SLog.d("ErrorTypes.RECEIVED_ERROR_FROM_BOARD");
                    break;
                case 2: // WRONG_DATA_PARAMETER
                    SLog.d("ErrorTypes.WRONG_DATA_PARAMETER");
                    break;
            }
        }
    }

    /**
     * Callbacks from service messages and timer ticks arrive on the handler's looper, while those
     * raised directly inside connect2Device or connect run on the caller's thread.
     */
    public interface Listener {

        void onSuccess();

        void onProgress(float progress);

        void onStateUpdate(STATE state);

    }

    /**
     * ERROR_ values report failures. Each of the three TIME_OUT values comes from one timer phase,
     * and the timer stops when it fires.
     */
    public enum STATE {
        STATE_DEVICE_CONNECTING,

        ERROR_DEVICE_DISCONNECTED,
        ERROR_DEVICE_UPGRADE_NOT_SUPPORT,
        ERROR_DEVICE_BOND_NONE,
        ERROR_DEVICE_NULL,

        //正常状态
        STATE_DEVICE_CONNECTED,
        STATE_TRANSFER_COMPLETE,
        STATE_TRANSFER_DONE_DEVICE_RECONNECT,//文件传输完成，设备已经离线
        STATE_TRANSFER_DONE_DEVICE_CONNECTED,//文件传输完成，设备已经连接上

        STATE_WAIT_SUCCESS_TIME_OUT,  //等待 设备升级成功回调 回调 超时
        STATE_WAIT_START_TIME_OUT,    //等待 设备 设备开始传输 回调 超时
        STATE_WAIT_PROGRESSING_TIME_OUT   //等待进度回调 超时
    }

    private static final class OtauBleServiceConnection implements ServiceConnection {

        final WeakReference<EasyGaiaService> serviceWeakReference;

        public OtauBleServiceConnection(EasyGaiaService easyGaiaService) {
            this.serviceWeakReference = new WeakReference<>(easyGaiaService);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            SLog.d("onServiceConnected");
            EasyGaiaService gaiaService = serviceWeakReference.get();
            // The cast to LocalBinder works only because the service runs in the same process and
            // returns that binder.
            gaiaService.service = ((OtauBleService.LocalBinder) iBinder).getService();
            gaiaService.serviceBindActivity = true;
            // The handler is registered before the deferred action is replayed, so events from
            // that connect or upload reach it.
            gaiaService.service.addHandler(gaiaService.handler);
            if (gaiaService.wantServiceBindActivity2Update) {

                gaiaService.startUpdate();
            } else if (gaiaService.wantServiceBindActivity2ConnectBle) {

                gaiaService.connect();

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            SLog.d("onServiceDisconnected");
            EasyGaiaService gaiaService = serviceWeakReference.get();
            // Only the flag is cleared, so the next startUpdate or connect2Device goes through
            // initService and binds again.
            gaiaService.serviceBindActivity = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
        }

        @Override
        public void onNullBinding(ComponentName name) {
        }

    }

    /**
     * path names the firmware image that startUpdate uploads; activity is the context used both to
     * bind and to unbind, so it must stay the same object.
     */
    public static class Config {
        public String path;
        public Activity activity;
    }

    /**
     * Disconnects while the handler is still registered, then detaches it and unbinds. Unbinding
     * happens whenever a bind was requested, and config must still be set at that point.
     */
    public void onDestroy() {
        if (service != null) {
            service.disconnectDevice();
        }

        if (service != null) {
            service.removeHandler(handler);
            service = null;
        }
        if (serviceBindRequested) {
            serviceBindRequested = false;
            // Unbinding uses the same connection object passed to bindService, through the same
            // activity.
            config.activity.unbindService(connection);
        }

        stopTimerTask();
    }

    public Config getConfig() {
        return config;
    }

    /**
     * STEP_WAIT_START allows 420 ticks and reconnects every 70. STEP_WAIT_PROGRESS allows 120
     * ticks below 99 percent and retries the upload every 10. STEP_WAIT_SUCCESS allows 120 ticks.
     */
    enum TIMER_STEP {
        STEP_IDLE,
        STEP_WAIT_START,
        STEP_WAIT_SUCCESS,
        STEP_WAIT_PROGRESS
    }

    private void setWaitStartTimer() {
        timerCount = 0;
        timerStep = TIMER_STEP.STEP_WAIT_START;
    }

    private void setProgressTimer() {
        timerCount = 0;
        timerStep = TIMER_STEP.STEP_WAIT_PROGRESS;
    }

    private void setWaitSuccessTimer() {
        timerCount = 0;
        timerStep = TIMER_STEP.STEP_WAIT_SUCCESS;
    }

    private void resetTimer() {
        timerCount = 0;
        timerStep = TIMER_STEP.STEP_IDLE;

    }

    /**
     * Does nothing if already running. The first tick comes after 1000 ms and later ticks every
     * 1000 ms.
     */
    private void startTimerTask() {
        if (flagTimerHadStart) {
            return;
        }
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new CheckTimerTask();
        }
        timer.schedule(timerTask, 1000, 1000);
        flagTimerHadStart = true;
    }

    /**
     * A cancelled Timer cannot schedule again and a TimerTask cannot be rescheduled, so both are
     * nulled and startTimerTask builds new ones next time.
     */
    public void stopTimerTask() {
        if (timer != null && timerTask != null && flagTimerHadStart) {
            timer.cancel();
            flagTimerHadStart = false;
            timer = null;
            timerTask = null;
            this.timerCount = 0;
            this.timerStep = TIMER_STEP.STEP_IDLE;
        }
    }

    /**
     * Ticks on the Timer's own thread every second and reposts itself to the handler's looper,
     * where listener callbacks and retries run.
     */
    class CheckTimerTask extends java.util.TimerTask {

        @Override
        public void run() {
            // A tick on the Timer thread posts this same task to the handler and returns; the
            // posted run passes this check and does the work on the looper thread.
            if (Looper.myLooper() != handler.getLooper()) {
                handler.post(this);
                return;
            }
            // Drops posts still queued after stopTimerTask or a restart, since timerTask then
            // points at null or a different task.
            if (timerTask != this) {
                return;
            }

            switch (timerStep) {
                case STEP_IDLE:

                    break;
                case STEP_WAIT_START:
                    // 如果当前正处于 检测升级状态
                    timerCount++;
                    // Example: ticks 70, 140, 210, 280, 350 and 420 each retry connect2Device, six
                    // retries in all, and tick 421 reports the timeout.
                    if (timerCount > 420) {  //420秒 = 7分钟 还没有升级成功
                        if (listener != null) {
                            listener.onStateUpdate(STATE.STATE_WAIT_START_TIME_OUT);
                        }
                        stopTimerTask();
                        break;
                    }
                    if (timerCount % 70 == 0) {//每 1分10秒尝试重连一次
                        if (currentDevice != null) {
                            // connect2Device also clears flagTransferDone and rebinds if the
                            // service was lost.
                            connect2Device(currentDevice);
                        }
                    }
                    break;

                case STEP_WAIT_PROGRESS:
                    timerCount++;
                    // At 99 percent or more the phase switches to waiting for success, and that
                    // switch resets the count to 0.
                    if (progress < 99) {
                        // The equality test runs before the modulo test. With no progress
                        // messages, ticks 10 to 110 retry the upload eleven times and tick 120
                        // times out without a retry.
                        if (timerCount == 120) {
                            if (listener != null) {
                                listener.onStateUpdate(STATE.STATE_WAIT_PROGRESSING_TIME_OUT);
                            }
                            stopTimerTask();
                            break;

                        }

                        if (timerCount % 10 == 0) {//每 10秒尝试升级一次
                            startUpdate();
                        }
                    } else {
                        setWaitSuccessTimer();
                    }

                    break;

                case STEP_WAIT_SUCCESS:
                    timerCount++;
                    // Counts ticks since the transfer ended or the last connection change after
                    // it; tick 120 reports the timeout unless the finish message stops the timer
                    // first.
                    if (timerCount == 120) {
                        if (listener != null) {
                            listener.onStateUpdate(STATE.STATE_WAIT_SUCCESS_TIME_OUT);
                        }
                        stopTimerTask();
                    }
                    break;
            }


        }
    }
}
