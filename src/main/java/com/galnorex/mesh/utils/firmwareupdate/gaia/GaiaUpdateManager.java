/*
 * Drives a firmware upgrade of one Bluetooth device through a bound OtauBleService and reports
 * state, progress and success to a GaiaUpgradeListener. start validates the target, resets the
 * run's state, starts a one-second watchdog timer and binds the service; once bound, the service
 * gets the handler and connectToDevice begins the upgrade. Service messages arrive through a
 * weakly referenced Handler and are dispatched by handleMessageFromService, which updates
 * connection, progress and step fields. The watchdog TimerTask reads those same fields to time
 * out, or to retry by reconnecting or by unbinding and rebinding the service. The manager is a
 * lazily created singleton that onDestroy clears.
 */
package com.galnorex.mesh.utils.firmwareupdate.gaia;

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
import android.util.Log;

import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class GaiaUpdateManager {
    private GaiaUpgradeListener listener;
    /**
     * Prefix for log output, built from the runtime class name with a trailing colon and space.
     */
    private final String TAG = this.getClass().getSimpleName() + ": ";
    private Timer timer;
    private CheckTimerTask timerTask;
    /**
     * Firmware file path taken from the target; init turns it into mFile.
     */
    private String path;
    /**
     * Device to upgrade; connectToDevice compares its address with the service's current device.
     */
    private BluetoothDevice device;
    /**
     * Set when progress passes 99 or update step 2 arrives; the delayed check then treats the
     * transfer as finished even if progress is lower.
     */
    private boolean flagTransferDone;
    /**
     * Context used to bind and unbind the service; set by start.
     */
    private Activity activity;

    /**
     * Phase of the watchdog; each phase has its own tick limit, and STEP_IDLE makes the TimerTask
     * do nothing.
     */
    private enum TIMER_STEP {
        STEP_IDLE,
        STEP_WAIT_START, STEP_WAIT_SUCCESS,
        STEP_WAIT_PROGRESS;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private GaiaUpdateManager() {
    }

    /**
     * Lazily creates the shared manager; after onDestroy clears the instance, the next call builds
     * a fresh one.
     */
    public static GaiaUpdateManager getInstance() {
        if (instance == null) {
            instance = new GaiaUpdateManager();
        }
        return instance;
    }

    /**
     * A null target reports ERROR_DEVICE_NULL, and a target lacking activity, device or path
     * reports ERROR_TARGET_INVALID; both return before any state changes.
     */
    public void start(GaiaTarget target, GaiaUpgradeListener listener) {
        if (target == null) {
            if (listener != null) {
                listener.onStateUpdate(STATE.ERROR_DEVICE_NULL);
            }
            return;
        }
        if (target.getActivity() == null || target.getBluetoothDevice() == null || target.getPath() == null) {
            if (listener != null) {
                listener.onStateUpdate(STATE.ERROR_TARGET_INVALID);
            }
            return;
        }
        activity = target.getActivity();
        path = target.getPath();
        device = target.getBluetoothDevice();
        this.listener = listener;
        // Every flag and counter is reset so a previous run's progress, success or connection
        // history cannot carry into this one.
        reConnectCount = 0;
        isClickStart = false;
        lastConnectionState = -1;
        currentProgress = 0.0;
        flagTransferDone = false;
        lastUpdateStep = -1;
        lastUpdateStepTime = 0;
        lastUpdateStateTime = 0;
        lastConnectionState = -1;
        isSuccess = false;
        isEntryStepConnecting = false;
        // The watchdog enters the wait-start phase before binding, so a service that never
        // connects still times out.
        startTimerTask();
        setWaitStartTimer();
        init();
        // If the service is already bound from an earlier run, connect now; otherwise
        // onServiceConnected calls connectToDevice once binding completes.
        if (mService != null) {
            connectToDevice();
        }
    }

    /**
     * Stops the watchdog on every call but notifies the listener only the first time; isSuccess
     * also silences later onState calls.
     */
    private void onSuccess() {
        stopTimerTask();
        if (isSuccess) {
            return;
        }
        isSuccess = true;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Progress is forwarded even after success, unlike onState.
     */
    private void onProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * State updates are dropped once success was reported, so late errors or timeouts never follow
     * onSuccess.
     */
    private void onState(STATE state) {
        if (isSuccess) {
            return;
        }
        if (listener != null) {
            listener.onStateUpdate(state);
        }
    }


    /**
     * Connects to the target device, then starts the upgrade.
     */
    public void connectToDevice() {
        System.out.println(TAG + "开始连接设备");
        if (device != null && mService != null) {
            // Already connected to the same address: the upgrade starts straight away.
            if (mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED &&
                    mService.getDevice().getAddress().equals(device.getAddress())) {
                startUpgrade();
            } else if (!mService.connectToDevice(device)) {
                System.out.println(TAG + "初始化设备失败");
            } else {
                startUpgrade();
            }
        } else {
            // With a null service nothing reaches the listener; the service connection callback
            // connects once binding completes.
            if (device == null) {
                onState(STATE.ERROR_DEVICE_NULL);
                System.out.println(TAG + "Gaia设备为空");
            } else if (mService == null) {
                System.out.println(TAG + "服务还没有启动，请重试");
            }
        }
    }

    /**
     * Helper method to reconnect to the device if disconnected.
     */
    private void clickConnect() {
        if (mService != null) {
            mService.connectToDevice(mService.getDevice());
        } else {
            if (!startService()) {
                System.out.println(TAG + "无法与设备建立连接");
            }
        }
    }

    /**
     * Helper method to start the service.
     *
     * @return true if service start correctly.
     */
    boolean startService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the result only says binding
        // was started, and the service arrives later in onServiceConnected.
        Intent intent = new Intent(activity, com.qualcomm.gaiaotau.services.OtauBleService.class);
        return activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Helper method to disconnect from the connected device.
     */
    public void clickDisConnect() {
        // The resulting link change comes back as a code 0 message.
        if (mService != null) {
            mService.disconnectDevice();
        }
    }

    /**
     * Handler forwarding the service messages to the manager while it is not paused.
     */
    private static class ActivityHandler extends Handler {

        /**
         * Weak reference so a pending message does not keep the manager alive.
         */
        final WeakReference<GaiaUpdateManager> mReference;

        public ActivityHandler(GaiaUpdateManager activity) {
            mReference = new WeakReference<>(activity);
        }

        /**
         * Runs on the handler's looper; messages are dropped, not queued, while mIsPaused is set
         * or after the manager was collected.
         */
        @Override
        public void handleMessage(Message msg) {
            GaiaUpdateManager activity = mReference.get();
            if (activity != null) {

                if (!activity.mIsPaused) {
                    activity.handleMessageFromService(msg);
                }
            }
        }
    }

    /**
     * Handler used to process ble service callbacks.
     */
    private ActivityHandler mHandler;

    /**
     * Bound service; null before binding completes and after onDestroy or a service disconnect.
     */
    private com.qualcomm.gaiaotau.services.OtauBleService mService;
    /**
     * Service connection used to retrieve the exported service after binding it.
     */
    private static class ActivityServiceConnection implements ServiceConnection {

        final WeakReference<GaiaUpdateManager> gaiaUpdateManagerWeakReference;

        public ActivityServiceConnection(GaiaUpdateManager activity) {
            gaiaUpdateManagerWeakReference = new WeakReference<>(activity);
        }

        /**
         * Takes the service from the local binder, registers the handler with it, then starts
         * connecting.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GaiaUpdateManager activity = gaiaUpdateManagerWeakReference.get();
            activity.mService = ((com.qualcomm.gaiaotau.services.OtauBleService.LocalBinder)service).getService();
            activity.initService();
            activity.onServiceConnected();
        }

        /**
         * Clears the reference so calls guarded by mService != null are skipped until the service
         * is bound again.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            GaiaUpdateManager activity = gaiaUpdateManagerWeakReference.get();
            activity.mService = null;
            activity.onServiceDisconnected();
        }
    }

    /**
     * One connection object per manager, so unbindService in onDestroy matches the earlier
     * bindService.
     */
    private final ServiceConnection mServiceConnection = new ActivityServiceConnection(this);

    /**
     * File that contain the binary to transfer.
     */
    private File mFile = null;

    /**
     * Register the handler for service messages.
     */
    private void initService() {
        // Needs mHandler from initHandler; the service posts all its messages to it.
        mService.addHandler(mHandler);
    }

    /**
     * Method called once service is connected.
     */
    private void onServiceConnected() {
        connectToDevice();
    }

    private void onServiceDisconnected() {
        // not handled
    }

    /**
     * Binds the service and loads the firmware file.
     */
    private void init() {
        // Binding is requested only once a handler exists; the file check comes after, so a bad
        // path reports ERROR_FILE_EMPTY yet the service is still bound.
        if (initHandler()) {
            startService();
            mFile = new File(path);
            if (!mFile.isFile()) {
                onState(STATE.ERROR_FILE_EMPTY);
            }
        } else {
            onState(STATE.ERROR_FILE_EMPTY);
        }
    }

    private void initAll() {
    }

    /**
     * Init handler for restoring callback.
     *
     * @return true if handler has been correctly initialized.
     */
    private boolean initHandler() {
        // The handler is built once and kept across onDestroy and init, so rebinding reuses it.
        if (mHandler == null) {
            try {
                // A Handler needs a Looper on the creating thread; off the main thread one is
                // prepared, and Looper.prepare throws if the thread already has one, which ends in
                // the catch and a false result.
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    Looper.prepare();
                }
                mHandler = new ActivityHandler(this);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "initHandler: 初始化handler出错");
            }
            return false;
        }
        return true;
    }

    /**
     * Starts the upgrade with the selected firmware file.
     */
    public void startUpgrade() {
        // mFile is set by init, so a call before start reports ERROR_FILE_EMPTY; mService is not
        // checked, so the service must already be bound.
        if (mFile != null) {
            mService.startUpgrade(mFile);
        } else {
            onState(STATE.ERROR_FILE_EMPTY);
        }

    }

    /**
     * Flag to know if handling of service messages is paused.
     */
    private boolean mIsPaused;

    /**
     * Singleton instance of this manager.
     */
    private static GaiaUpdateManager instance;

    /**
     * While paused, service messages reaching the handler are discarded, including the delayed
     * code 100 check.
     */
    public void onPause() {
        mIsPaused = true;
    }

    /**
     * Registers the handler with the service again on resume.
     */
    public void onResume() {
        mIsPaused = false;
        if (mService != null) {
            mService.addHandler(mHandler);
        }
    }

    /**
     * Detaches the handler, unbinds the service and clears the singleton; the watchdog is not
     * stopped here, which lets its wait-start and progress phases call init again afterwards.
     */
    public void onDestroy() {
        if (mService != null) {
            // stop listening for service messages and unbind the service
            mService.removeHandler(mHandler);
            mService = null;
            activity.unbindService(mServiceConnection);
        }
        instance = null;
    }

    /**
     * Log System Param
     */
    boolean DEBUG = true;

    /**
     * 重连设备的次数
     */
    private int reConnectCount = 0;

    /**
     * 是否点击过开始按钮
     */
    private boolean isClickStart = false;


    /**
     * 当前是不是升级成功了
     */
    private boolean isSuccess = false;

    /**
     * Guards against scheduling the TimerTask twice; cleared by stopTimerTask.
     */
    private boolean flagTimerHadStart = false;
    private TIMER_STEP timerStep = TIMER_STEP.STEP_IDLE;
    /**
     * One-second ticks counted in the current phase; each set...Timer method restarts it at zero.
     */
    private int timerCount = 0;
    /**
     * Last upload percentage from a code 7 message; compared with 99 to choose between retrying
     * and waiting for success.
     */
    private double currentProgress = 0.0;
    /**
     * Retry interval in ticks during the progress phase: 10 while connected, 31 otherwise,
     * recomputed on each tick.
     */
    private int WAIT_PROGRESS_TIME_STEP = 10;

    private void setWaitStartTimer() {
        timerCount = 0;
        timerStep = TIMER_STEP.STEP_WAIT_START;
    }

    /**
     * Called on every progress message, so the 120-tick progress timeout counts from the latest
     * progress, not the first.
     */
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
     * First run one second after scheduling, then every second until stopTimerTask.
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
     * Runs on the Timer's own background thread, not on the handler's looper, while reading fields
     * that the message handling writes.
     */
    class CheckTimerTask extends TimerTask {

        @Override
        public void run() {
            switch (timerStep) {
                case STEP_WAIT_START:
                    timerCount++;
                    // Wait-start times out on tick 125, about 125 seconds; ticks 31, 62, 93 and
                    // 124 retry instead.
                    if (timerCount > 124) {
                        onState(STATE.STATE_WAIT_START_TIME_OUT);
                        stopTimerTask();
                    } else if (timerCount % 31 == 0) {
                        // If a connecting state was seen, the link is dropped and reopened; if
                        // not, the service is unbound and bound again from scratch.
                        if (isEntryStepConnecting && mService != null && device != null) {
                            System.out.println("GAIA定时器中->设备进入了重连");
                            mService.disconnectDevice();
                            connectToDevice();
                        } else if (!isEntryStepConnecting) {
                            // This unbinds the service and calls init, which binds again with the
                            // same handler and file path.
                            onDestroy();
                            init();
                            System.out.println("GAIA定时器中->设备进入了onDestroy并且init");
                        }
                    }
                    break;
                case STEP_WAIT_SUCCESS:
                    timerCount++;
                    // About two minutes after progress reached 99 without success, a timeout is
                    // reported and the watchdog stops.
                    if (timerCount == 120) {
                        if (listener != null) {
                            listener.onStateUpdate(STATE.STATE_WAIT_SUCCESS_TIME_OUT);
                        }
                        stopTimerTask();
                    }
                    break;

                case STEP_WAIT_PROGRESS:
                    timerCount++;
                    if (isConnected) {
                        WAIT_PROGRESS_TIME_STEP = 10;
                    } else {
                        WAIT_PROGRESS_TIME_STEP = 31;
                    }
                    // Below 99 percent, 120 ticks without a new progress message time out; while
                    // connected, ticks 10, 20 up to 110 each call connectToDevice first, because
                    // tick 120 is checked before the interval. At 99 or more the phase switches to
                    // waiting for success.
                    if (currentProgress < 99) {
                        if (timerCount == 120) {
                            if (listener != null) {
                                listener.onStateUpdate(STATE.STATE_WAIT_PROGRESSING_TIME_OUT);
                            }
                            stopTimerTask();
                        } else if (timerCount % WAIT_PROGRESS_TIME_STEP == 0) {
                            if (isConnected) {
                                System.out.println(TAG + "定时器进度过程重连");
                                connectToDevice();
                            } else {
                                System.out.println(TAG + "定时器进度过程onDestroy");
                                onDestroy();
                                init();
                            }
                        }
                    } else {
                        setWaitSuccessTimer();
                    }
                    break;

            }
        }
    }

    public void stopTimerTask() {
        // A java.util.Timer cannot be scheduled again after cancel, so timer and task are both
        // dropped and startTimerTask builds new ones.
        if (timer != null && timerTask != null && flagTimerHadStart) {
            timer.cancel();
            flagTimerHadStart = false;
            timer = null;
            timerTask = null;
            timerCount = 0;
            timerStep = TIMER_STEP.STEP_IDLE;
        }
    }

    private long lastUpdateStateTime = 0;
    private int lastConnectionState = -1;
    private boolean isEntryStepConnecting = false;

    /**
     * Method called when connection status has changed.
     *
     * @param connectionState state of the connection.
     */
    private void updateConnectionState(int connectionState) {
        // A repeated connection state is ignored.
        if (lastConnectionState == connectionState && (lastUpdateStateTime - System.currentTimeMillis()) < 10) {
            return;
        }
        lastConnectionState = connectionState;
        lastUpdateStateTime = System.currentTimeMillis();
        System.out.println(TAG + "连接状态发生变化 = " + connectionState + " 服务是否为空 = " + (mService != null));
        if (mService != null) {
            mService.isUpdating();
        }
        // Every flag is false while the service is null, so such states change nothing below.
        final boolean isConnected = (mService != null && connectionState == BluetoothProfile.STATE_CONNECTED);
        final boolean isConnecting = (mService != null && connectionState == BluetoothProfile.STATE_CONNECTING);
        final boolean isDisconnecting = (mService != null && connectionState == BluetoothProfile.STATE_DISCONNECTING);
        final boolean isDisconnected = (mService != null && connectionState == BluetoothProfile.STATE_DISCONNECTED);
        if (isConnecting) {
            onState(STATE.STATE_DEVICE_CONNECTING);
            // Records that a connecting state was reached, which makes the wait-start watchdog
            // reconnect instead of rebinding.
            isEntryStepConnecting = true;
        }
        if (isConnected) {
            this.isConnected = true;
            // Five seconds after connecting, message 100 runs processSelfMessageFromService; any
            // other state cancels it, so it fires only if the link stayed up.
            mHandler.sendEmptyMessageDelayed(100, 5000);
        } else if (isConnecting || isDisconnecting || isDisconnected) {
            mHandler.removeMessages(100);
            this.isConnected = false;
        }
        // reConnectCount increments only when the first two conditions hold; with isClickStart
        // set, disconnects one to three each reconnect, and on the third the count reaches 3, so
        // FAIL_DEVICE_CONNECT is also reported in that same call.
        if (isDisconnected && isClickStart && (reConnectCount++ < 3)) {
            System.out.println(TAG + "设备重连中...reConnectCount = " + reConnectCount);
            connectToDevice();
        }

        if (isDisconnected && isClickStart && (reConnectCount >= 3)) {
            System.out.println(TAG + "设备重连还是没连上...reConnectCount = " + reConnectCount);
            onState(STATE.FAIL_DEVICE_CONNECT);
        }
    }

    /**
     * 设备是否连接了
     */
    private boolean isConnected = false;

    private void onConnectionStateChanged(final int connectionState) {
        updateConnectionState(connectionState);
    }

    /**
     * Method called when confirmation is required from the service.
     *
     * @param confirmation type of confirmation needed.
     */
    private void askForConfirmation(final int confirmation) {
        // Confirmation codes 1 to 5 are all answered with true; any other code gets no answer.
        switch (confirmation) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // every known confirmation request is accepted automatically
                mService.sendConfirmation(confirmation, true);
                break;
            default:
                break;
        }
    }

    /**
     * Method called when an error occurs during the upgrade.
     *
     * @param error occurred.
     */
    private void manageError(UpgradeError error) {
        // Errors are only logged; the listener learns of a stalled transfer through the watchdog
        // timeouts.
        System.out.println(TAG + "处理异常 manageError =  " + error.getError());
        error.getError();
    }

    /**
     * Method called when an bond state has changed.
     *
     * @param state new bond state
     */
    private void displayBondState(final int state) {
        System.out.println(TAG + "bond状态发生改变 state = " + state);
    }

    private void processSelfMessageFromService() {
        System.out.println(TAG + "进入了100, currentProgress = " + currentProgress);
        // Progress over 99 or the transfer-done flag counts as success: the link is dropped and
        // onSuccess fires. Otherwise, while connected, the upgrade is started again.
        if (currentProgress > 99 || flagTransferDone) {
            System.out.println(TAG + "进度超过99，当成功处理看结果吧");
            clickDisConnect();
            onSuccess();
        } else if (isConnected && currentProgress <= 99) {
            System.out.println(TAG + "调用了开始更新");
            onState(STATE.STATE_DEVICE_CONNECTED);
            startUpgrade();
        }
    }

    /**
     * Method used to process messages sent by the service.
     *
     * @param msg message to manage.
     */

    protected void handleMessageFromService(Message msg) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("Handle a message from BLE service: ");
        switch (msg.what) {
            case 0:
                // Code 0 carries a BluetoothProfile state; the connection state is updated before
                // the label is built for the log.
                onConnectionStateChanged((Integer) msg.obj);
                int state = ((Integer) msg.obj).intValue();
                String action = "UNKNOWN";
                switch (state) {
                    case BluetoothProfile.STATE_CONNECTED:
                        action = "CONNECTED";
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        action = "CONNECTING";
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        action = "DISCONNECTING";
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        action = "DISCONNECTED";
                        break;
                    default:
                        action = "UNKNOWN";
                }
                logMessage.append("CONNECTION_STATE_HAS_CHANGED: ").append(action);
                break;
            case 8:
                displayBondState((Integer) msg.obj);
                logMessage.append("DEVICE_BOND_STATE_HAS_CHANGED");
                break;
            case 2:
                // Code 2 with any value other than 1 reports that the device does not support the
                // upgrade.
                if (((Integer) msg.obj).intValue() != 1) {
                    onState(STATE.ERROR_DEVICE_UPGRADE_NOT_SUPPORT);
                }
                logMessage.append("UPGRADE_SUPPORT: ").append(((((Integer) msg.obj).intValue() == 1) ? "true" : "false"));
                break;
            case 7:
                // Code 7: progress above 99 marks the transfer done, and every progress message
                // restarts the progress watchdog.
                final double progress = ((UploadProgress) msg.obj).getPercentage();
                currentProgress = progress;
                if (currentProgress > 99) {
                    flagTransferDone = true;
                }
                onProgress((float) progress);
                setProgressTimer();
                logMessage.append("UPGRADE_UPLOAD_PROGRESS");
                break;
            case 4:
                askForConfirmation((Integer) msg.obj);
                logMessage.append("UPGRADE_REQUEST_CONFIRMATION: type is ").append((Integer) msg.obj);
                break;
            case 6:
                manageError((UpgradeError) msg.obj);
                logMessage.append("UPGRADE_ERROR");
                break;
            case 1:
                if (((Integer) msg.obj).intValue() != 1) {
                    onState(STATE.ERROR_GAIA_NOT_SUPPORT);
                }
                logMessage.append("GAIA_SUPPORT: ").append((((Integer) msg.obj).intValue() == 1));
                break;
            case 3:
                onSuccess();
                logMessage.append("UPGRADE_FINISHED");
                break;
            case 12:
                logMessage.append("MTU_SUPPORTED: ").append(((Boolean) msg.obj).booleanValue());
                break;
            case 9:
                logMessage.append("RWCP_SUPPORTED: ").append(((Boolean) msg.obj).booleanValue());
                break;
            case 10:
                logMessage.append("RWCP_ENABLED: ").append(((Boolean) msg.obj).booleanValue());
                break;
            case 5:
                int msgObj = (Integer) msg.obj;
                System.out.println(TAG + "更新的状态发生改变，这里没有处理逻辑的 = " + msgObj);
                // Code 5 steps go through processUpdateStep, which may mark the transfer done or
                // report success.
                processUpdateStep(msgObj);
                logMessage.append("UPGRADE_STEP_HAS_CHANGED: ").append(ResumePoints.getLabel((Integer) msg.obj));
                break;
            case 13:
                logMessage.append("MTU_UPDATED: size=").append((Integer) msg.obj);
                break;
            case 11:
                onState(STATE.STATE_TRANSFER_FAILED);
                logMessage.append("TRANSFER_FAILED");
                break;
            case 100:
                // delayed message sent after the device got connected
                processSelfMessageFromService();
                break;
            default:
                logMessage.append("UNKNOWN MESSAGE: ").append(msg);
                break;
        }

        // Progress messages are not logged.
        if (DEBUG && msg.what != 7) {
            Log.d(TAG, logMessage.toString());
        }
    }

    /**
     * Last upgrade step and when it arrived, used by processUpdateStep to drop repeats.
     */
    long lastUpdateStepTime = 0;
    int lastUpdateStep = -1;

    private void processUpdateStep(int state) {
        // A repeated step is ignored; step 2 marks the transfer done so the delayed check reports
        // success, and step 4 reports success directly.
        if (state == lastUpdateStep && (lastUpdateStepTime - System.currentTimeMillis()) < 10) {
            return;
        } else {
            lastUpdateStepTime = System.currentTimeMillis();
            lastUpdateStep = state;
        }
        if (state == 2) {
            flagTransferDone = true;
        } else if (state == 4) {
            onSuccess();
        }
    }


}
