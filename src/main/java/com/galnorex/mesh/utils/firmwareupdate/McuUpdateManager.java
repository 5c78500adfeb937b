/*
 * Runs a firmware update for a microcontroller behind a Bluetooth mesh device as a single
 * long-lived thread with its own Looper, driven by device replies and by delayed messages that act
 * as timeouts. start() loads the binary into pages of line frames and connects, and the connection
 * callbacks then enter a fixed sequence: module check, version check, file-size check (256-split
 * devices only), start request, page transfer, then a finish request. Each request records
 * currentStep, sends, and posts a timeout message whose what equals that step; a matching reply in
 * processMeshResponseEvent cancels it and moves on. Page transfer loops on status replies: full
 * pages advance, partial ones get their missing lines resent. A background timer and per-step
 * retry counters push the device when replies stop.
 */
package com.galnorex.mesh.utils.firmwareupdate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.bluetooth.MyBleGattCallback;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.hardware.DataCommands;
import com.galnorex.mesh.mvp.presenter.HardwareUpdatePresenter;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.SimpleDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The thread exists only to own the Looper that MyHandler runs on, so every timeout and retry in
 * processHandleMessage runs on this one thread, while sends made from event callbacks run on
 * whichever thread delivers them.
 */
public class McuUpdateManager extends Thread implements MyBleGattCallback  {
    /**
     * Created by initInstance and cleared by onDestroy; getInstance returns null outside that
     * window.
     */
    private static McuUpdateManager mSingleInstance;
    private static final int CHECK_PAGER_TIME_OUT = 1000;//单包收到响应时间，请不要改变这里的数值
    private final static int COMMAND_TIME_OUT_RETRY_TIMES = 3;//命令超时的重试次数
    /**
     * Used as the wait before every step's timeout message fires, for the module, version, size,
     * start and finish requests alike.
     */
    private static int COMMAND_RESPONSE_TIME_OUT = 1500;//有些命令收到响应的时间较长一点，给1.5s,以后请根据实际情况更改
    /**
     * Delay between repeats of the SINGLE_PAGER_DONE_CHECK_RESPONSE message while it keeps
     * rescheduling itself.
     */
    private static int CHECK_PAGER_STEP_TIME = 100;//在查询状态时候，收到响应后，要等100 ms后再继续查询
    /**
     * After connect or reconnect, HANDLE_RECONNECT_JUDGE fires this long later unless
     * processReconnect has removed it first on a successful connection.
     */
    private static int RECONNECT_TIME_OUT = 60*1000;//重连的时间，60 s
    /**
     * Gap in milliseconds between consecutive line frames of one page, so a page of n lines blocks
     * its caller for about n times 100 ms.
     */
    private static int STEP_TIME = 100;
    /**
     * Zero-based index of the page in progress, shared by the handler, the event path and the
     * timer thread, which all read it to build the frames they send.
     */
    private int currentPage = 0;
    /**
     * True between sending a request and receiving its reply; the timeout cases only resend while
     * it is still set, and it is read and written under objectFlagWaiting.
     */
    private boolean flagWaitingEvent = false;
    /**
     * Number of reconnect attempts left before the reconnect judge gives up and turns the adapter
     * off; it is set back to 2 only after that happens.
     */
    private int reconnectCount = 2;
    float sendProgress = 0f;
    private Map<Integer, Map<Integer, byte[]>> maps;
    private int totalPager = 0;
    /**
     * Lets removeLastPagerOverSize drop line numbers the device reports as missing that lie past
     * the real end of the final, shorter page.
     */
    private int totalLinesInLastPager = 0;//最后一包有效的行数
    /**
     * Chosen by initFlag128 from the hardware name; it selects the split size used to build maps,
     * the status frame length, which completion bitmap is tested and whether the file size step
     * runs.
     */
    private boolean flag128 = true;//当前是128还是256，若flag128 = true 则选择128否则256
    /**
     * Whole length of the chosen file, cast to int, later sent to 256-split devices in the size
     * step.
     */
    private int binFileSize = 0;
    private DeviceEntity deviceEntity;
    /**
     * Records each page byte whose completion reply has already advanced the transfer, so a
     * repeated complete status for the same page is ignored instead of sending the next page
     * twice; start() clears it.
     */
    private HashMap<Byte, Byte> hadProcessPagerMap = new HashMap<>();//已经处理过的包
    /**
     * Saved by initMeshLibrary before auto_key is forced on, and written back by resetMeshLibrary
     * after a successful update.
     */
    boolean originAutoKey = true;//记录最开始进入app时候的自动获取key的状态，升级后返回
    private Object objectFlagWaiting = new Object();

    /**
     * Raised in turn by decideBitsNumberStep1 while it sends each of its two probe bursts.
     */
    boolean flagCheck3Bytes = false;
    boolean flagCheck10Bytes = false;

    /**
     * Result of decideBitsNumberStep2; checkFrame clears it on every call before choosing which
     * frame to send.
     */
    boolean flagSend10Bytes = true;//默认发送十字节，后面根据情况判断过后再改变

    MyHandler handler;
    /**
     * Budget of HANDLE_CHECK_PAGES retries, set to 20 on the first checkFrame call; once spent,
     * the check fails with FAIL_MCU_CHECK_PAGER_TIME_OUT.
     */
    int checkFrameCount = 0;//发现连续查询次数20次都收不到回复，就认为原来升级有问题
    /**
     * Starts true, so the timer sends nothing until a page or its resent lines have been fully
     * written and resumeTimer clears it.
     */
    boolean flagPauseTimer = true;//是否暂停时间器，有时间才开启时间器
    /**
     * Makes startTimerTask schedule the task only once per Timer.
     */
    boolean flagTimerHadStart = false;//定时器有没有开启过
    /**
     * The two page senders lock different objects, so it is the shared flagSendCheckDone, not
     * these locks, that marks a send in progress between them.
     */
    private Object syncCheckSendNextPateObject = new Object();
    private Object syncSendSingleObject = new Object();

    /**
     * Set false while a page or a batch of resent lines is being written; a second sender that
     * sees it false returns without sending, and every exit path sets it true again.
     */
    boolean flagSendCheckDone = true;//发送完了检查再发送

    /**
     * Gate for onEvent and onSystemEvent: events are ignored until start() sets it and again after
     * processUpgradeSuccess clears it.
     */
    boolean isClickStart = false;

    private Context context;

    OnMcuUpdateListener listener;
    /**
     * Holds the step now waiting for a reply; timeout cases compare against it to drop stale
     * messages, and processReconnect uses it to resume where a lost connection left off.
     */
    private int currentStep = 0;
    /**
     * The STEP values double as Message.what codes for their timeouts; HANDLE_DECIDE_BYTES and
     * HANDLE_CHECK_PAGES continue the numbering so no two codes collide.
     */
    private static final int STEP_IDLE = 0;
    private static final int STEP_CHECK_IS_HAVE_MCU = 1;
    private static final int STEP_REQUEST_START_UPGRADE = 2;
    private static final int STEP_SEND_PAGE_DATA = 3;
    private static final int STEP_CHECK_SEND_NEXT_PAGE = 4;
    private static final int STEP_SEND_FINISH = 5;
    private static final int STEP_REQUEST_VERSION = 6;
    private static final int STEP_SEND_BIN_SIZE = 7;
    //请求发送的时候，判断是3字节还是10字节
    private static final int HANDLE_DECIDE_BYTES = 8;
    //检查分包状态的重试
    private static final int HANDLE_CHECK_PAGES = 9;
    /**
     * Posted 60 s after each connect or reconnect and removed by removeAllHandler, so it only
     * fires when no connection led to processReconnect in that time.
     */
    public static final int HANDLE_RECONNECT_JUDGE = 176;
    private Timer timer;
    CheckTimerTask timerTask;
    /**
     * Set true once requestSendSinglePage passes its range check; the 0xEB 0x34 reply uses it to
     * choose between sending page 0 and replaying the last page status.
     */
    private boolean isSendFirstPage = false;

    /**
     * The update goes ahead only when this value is greater than the version the device reports;
     * setTargetMcuSoftwareVersion replaces it.
     */
    private byte targetMcuSoftwareVersion = 112;//app 指定的版本号
    private byte currentMcuSoftwareVersion = 0;//返回的当前单片机的版本号
    private boolean isHaveMcu = false;

    /**
     * Every step compares this with currentConnectAddress after LUtils.macAddColon has formatted
     * both, and reconnects instead of sending when they differ.
     */
    private String targetAddress;//当前正在更新设备的目标 mac 地址，更新的时候连接的也是这个mac地址
    /**
     * Written by onConnectionStateChange from the connected GATT device.
     */
    private String currentConnectAddress;//当前正在连接上的mac 地址

    /**
     * Resends left for the step in progress; resetNextSendState and resetNormalCommand put it back
     * to 3.
     */
    private int retryCount = 3;

    /**
     * Only initInstance calls this, so one manager, one thread and one handler exist per process
     * until onDestroy.
     */
    private McuUpdateManager(Context context) {
        isClickStart = false;
        this.context = context;
    }



    /**
     * Creates the singleton and starts its thread; handler is only assigned once run() has
     * prepared the Looper, so anything that posts messages depends on that having happened.
     */
    public static void initInstance(Context context) {
        if (mSingleInstance == null) {
            mSingleInstance = new McuUpdateManager(context);
            mSingleInstance.start();
        }
    }

    /**
     * Cancels the timer and drops all pending timeouts before clearing the singleton so that
     * initInstance can build a fresh one.
     */
    public void onDestroy() {
        stopTimerTask();
        flagTimerHadStart = false;
        removeAllHandler();
        mSingleInstance = null;
    }

    public static McuUpdateManager getInstance() {
        return mSingleInstance;
    }

    @Override
    public void run() {
        // Looper.prepare binds a message queue to this thread, and the Handler built next attaches
        // to it, so every delayed message is handled here.
        Looper.prepare();
        // The handler is assigned inside the monitor and notifyAll wakes any thread waiting on
        // this object for it to exist.
        synchronized (this) {
            handler = new MyHandler(this);
            notifyAll();
        }
        Looper.loop();
    }

    /**
     * Forwards each message on the manager thread to processHandleMessage; the instance built by
     * the McuUpdateManager constructor takes the current thread's Looper through the implicit
     * Handler constructor.
     */
    private class MyHandler extends Handler {

        McuUpdateManager mcuUpdate;
        private MyHandler mHandler;

        private MyHandler initMyHandler(Looper looper) {//在给定的 Looper 上创建一个 Handler
            mHandler = new MyHandler(looper);
            return mHandler;
        }

        private MyHandler(Looper looper) {
            super(looper);
        }

        /**
         * Called from run() after Looper.prepare, so Looper.myLooper() is the manager thread's
         * looper; initMyHandler builds a second handler on it that is kept in mHandler.
         */
        protected MyHandler(McuUpdateManager mcuUpdate) {
            this.mcuUpdate = mcuUpdate;
            initMyHandler(Looper.myLooper());
        }

        /**
         * The manager is read through a reference made from mcuUpdate on each call, and the
         * message is dropped only if that yields null.
         */
        @Override
        public void handleMessage(Message msg) {
            WeakReference<McuUpdateManager> weakReference = new WeakReference<>(mcuUpdate);
            if (weakReference.get() != null) {
                weakReference.get().processHandleMessage(msg);
            }
        }
    }

    /**
     * Uses commit, which writes synchronously, so the saved auto_key state is on disk before the
     * success listener is told.
     */
    private void resetMeshLibrary() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean("auto_key", originAutoKey).commit();
    }

    /**
     * Must run before the first connect so the mesh library has the current place's passphrase
     * when it joins the device; apply writes auto_key in the background.
     */
    private void initMeshLibrary() {//升级中开启自动获取key的功能，升级完再恢复原来的状态
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        originAutoKey = sharedPreferences.getBoolean("auto_key", true);
        sharedPreferences.edit().putBoolean("auto_key", true).apply();
        MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase());
    }

    public void setTargetMcuSoftwareVersion(byte versionTarget) {
        this.targetMcuSoftwareVersion = versionTarget;
    }

    /**
     * Entry point for one update: it validates the device, prepares state and page data, then
     * connects, and everything after that is driven by connection callbacks and device replies.
     */
    public void start(DeviceEntity deviceEntity, String filePath,OnMcuUpdateListener onMcuUpdateListener) {

        if(deviceEntity == null) {
            ToastUtils.showToast(context.getResources().getString(R.string.update_device_entity_null));
            return;
        }
        // A new run must not inherit completed-page marks from a previous one, or its pages would
        // never advance.
        hadProcessPagerMap.clear();
        this.listener = onMcuUpdateListener;
        this.deviceEntity = deviceEntity;
        initMeshLibrary();//初始化
        // Has to come before getAllDatas, because flag128 decides whether the file is split at 128
        // or 256.
        initFlag128();
        isClickStart = true;

        // Null when the file is missing or unreadable; the listener then receives
        // FAIL_BIN_FILE_IS_NULL and nothing connects.
        maps = getAllDatas(filePath);
        if (maps == null) {
            ToastUtils.showToast(context.getResources().getString(R.string.update_bin_dont_exist));
            onMcuUpdateListener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_BIN_FILE_IS_NULL);
            return;
        }
        // The timer starts now but stays paused until the first page has been written.
        startTimerTask();
        totalPager = maps.size();
        totalLinesInLastPager = maps.get(totalPager - 1).size();
        targetAddress = deviceEntity.getMac();
        // The first connection's success arrives in onConnectionStateChange, which starts the
        // module check while currentStep is still idle.
        connect(targetAddress);
    }

    /**
     * Only a hardware name equal to TSTATB selects the 256 split; any other or null name selects
     * 128, and a null entity leaves the previous value.
     */
    private void initFlag128() {
        if (deviceEntity != null) {
            if (deviceEntity.getHardwareName() != null && deviceEntity.getHardwareName().equals("TSTATB")) {
                flag128 = false;
            } else {
                flag128 = true;
            }
        }
    }

    //选中文件后
    private Map<Integer, Map<Integer, byte[]>> getAllDatas(String filePath) {
        // Reads the file into bytes and splits it through HardwareUpdatePresenter; returns null if
        // the file does not exist or yields no bytes, and otherwise the map the presenter built.
        HardwareUpdatePresenter presenter = new HardwareUpdatePresenter(context);
        Map<Integer, Map<Integer, byte[]>> resultMap = new HashMap<>();
        File file = new File(filePath);
        if (file.exists()) {
            // File.length is a long, so the cast keeps only the low 32 bits of the size.
            binFileSize = (int)file.length();
            byte[] fileData = presenter.getByteByFile(file);
            if (fileData != null) {
                if (flag128) {
                    resultMap = presenter.allHardWareUpdateMaps(fileData, 128);
                } else {
                    resultMap = presenter.allHardWareUpdateMaps(fileData, 256);
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return resultMap;
    }

    /**
     * Used for the first connection of a run; unlike reconnect it does not clear pending messages,
     * and it posts a fresh 60 s reconnect judge.
     */
    private void connect(String macAddress) {
                show(context.getString(R.string.mcu_upgrade_device_connecting));
                // Drops any existing link first so the connection that follows is to the target
                // device and not a leftover one.
                disconnect();//先断开原来的连接
                MeshLibraryManager.getInstance().connectDevice(macAddress, McuUpdateManager.this);
                // If no processReconnect has removed this message within 60 s, the judge case
                // reconnects or finally gives up.
                handler.sendEmptyMessageDelayed(HANDLE_RECONNECT_JUDGE, RECONNECT_TIME_OUT);
    }

    /**
     * Connects to targetAddress with this manager as the GATT callback, without the dialog or the
     * reconnect judge that reconnect() adds.
     */
    private void connectUseByReconnect() {
        System.out.println("重连targetAddress == " + targetAddress);
        MeshLibraryManager.getInstance().connectDevice(targetAddress, McuUpdateManager.this);
    }

    private void disconnect() {
        MeshLibraryManager.getInstance().disconnectWithoutRetry();
    }

    /**
     * Clears every pending timeout first so retries for the interrupted step do not fire against a
     * dead link, then disconnects, connects again and re-arms the 60 s judge.
     */
    private void reconnect() {
        System.out.println("重连中....currentStep = " + currentStep);
        System.out.println("重连中targetAddress" + targetAddress);
        System.out.println("重连中currentConnectAddress" + currentConnectAddress);
        removeAllHandler();
        disconnect();
        connectUseByReconnect();
        show(context.getString(R.string.mcu_upgrade_device_reconnecting));
        handler.sendEmptyMessageDelayed(HANDLE_RECONNECT_JUDGE, RECONNECT_TIME_OUT);

    }

    /*设置是否正在等待响应到达*/
    private void setFlagWaitingEvent(boolean flag) {
        // The flag is set and read from the manager thread and from event callbacks, hence the
        // lock on objectFlagWaiting.
        synchronized (objectFlagWaiting) {
            flagWaitingEvent = flag;
        }
    }

    private boolean isFlagWaitingEvent() {
        synchronized (objectFlagWaiting) {
            return flagWaitingEvent;
        }
    }

    /**
     * Runs on the manager thread for every delayed message; most cases are timeouts that resend or
     * report failure.
     */
    private void processHandleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_CHECK_PAGES:
                // Post-decrement: from 20, checkFrame(false) runs twenty more times one second
                // apart, and the twenty-first firing reports FAIL_MCU_CHECK_PAGER_TIME_OUT.
                if (checkFrameCount-- > 0) {
                    checkFrame(false);
                } else {
                    processListener(OnMcuUpdateListener.STATE.FAIL_MCU_CHECK_PAGER_TIME_OUT);
                }
                break;
            case HANDLE_DECIDE_BYTES:
                decideBitsNumberStep2();
                break;
            // The currentStep check drops a timeout left behind from a step the flow has already
            // left.
            case STEP_CHECK_IS_HAVE_MCU:
                if (currentStep != STEP_CHECK_IS_HAVE_MCU) return;
                // With retryCount 3 the request is resent at about 1.5, 3.0 and 4.5 s; at 6.0 s
                // the test is 0 > 0, retryCount drops to -1, and the else branch reports the
                // failure. If a reply already cleared the wait flag, the count is not touched and
                // nothing happens.
                if (isFlagWaitingEvent() && retryCount-- > 0) {
                    requestCheckIsHaveMcu(false);
                } else {
                    // Reached with a positive count only when the wait flag was already cleared,
                    // so the reply arrived and nothing is done.
                    if (retryCount > 0) {//不能小于0
                    } else {
                        resetNormalCommand();
                        processListener(OnMcuUpdateListener.STATE.FAIL_CHECK_IS_HAVE_MCU_TIME_OUT);
                    }
                }
                break;
            case STEP_REQUEST_START_UPGRADE:
                if (currentStep != STEP_REQUEST_START_UPGRADE) return;
                if (isFlagWaitingEvent() && retryCount-- > 0) {
                    requestStartUpgrade(false);
                } else {
                    if (retryCount > 0) {//不能小于0
                    } else {
                        resetNormalCommand();
                        processListener(OnMcuUpdateListener.STATE.FAIL_REQUEST_UPGRADE_TIME_OUT);
                    }
                }
                break;
            // Without a step check: while a reply is still awaited it reschedules itself every 100
            // ms, up to three times, sending a page status request for currentPage each time; the
            // 0xEB 0x33 reply removes it.
            case SINGLE_PAGER_DONE_CHECK_RESPONSE:

                if (isFlagWaitingEvent() && retryCount-- > 0) {
                    handler.sendEmptyMessageDelayed(SINGLE_PAGER_DONE_CHECK_RESPONSE, CHECK_PAGER_STEP_TIME);
                    byte[] value = DataCommands.checkUpdateStateByPage(currentPage);
                    System.out.println("在handler 里面的页 currentPage == " + currentPage);
                    Log.e("send", "values:" + BinaryUtils.bytesToHexString(value));
                    DataModel.sendData(deviceEntity.getHardwareId(), value, false);
                } else {
                    if (retryCount > 0) {//不能小于0
                    } else {
                        System.out.println("妈蛋，重复三次了呀");
                    }
                }
                break;
            // Same retry pattern as the other steps; on the fourth timeout the listener receives
            // FAIL_REQUEST_FINISH_TIME_OUT.
            case STEP_SEND_FINISH:
                if (currentStep != STEP_SEND_FINISH) return;
                if (isFlagWaitingEvent() && retryCount-- > 0) {
                    requestFinishUpgrade(false);
                } else {
                    if (retryCount > 0) {//不能小于0
                    } else {
                        resetNormalCommand();
                        processListener(OnMcuUpdateListener.STATE.FAIL_REQUEST_FINISH_TIME_OUT);
                    }
                }
                break;
            case HANDLE_RECONNECT_JUDGE:
                // Two reconnects are tried, each re-arming this judge; the third firing resets the
                // count to 2, turns the Bluetooth adapter off, closes the dialog and shows a
                // toast.
                if (reconnectCount-- > 0) {
                    reconnect();
                    System.out.println("进入了 HANDLE_RECONNECT_JUDGE == " + reconnectCount);
                } else {
                    reconnectCount = 2;
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    bluetoothAdapter.disable();
                    dismiss();
                    ToastUtils.showToast(context.getResources().getString(R.string.mcu_upgrade_disable_ble_retry));
                }
                break;
            // Same retry pattern; running out reports FAIL_CHECK_VERSION_TIME_OUT.
            case STEP_REQUEST_VERSION:
                if (currentStep != STEP_REQUEST_VERSION) return;
                if (isFlagWaitingEvent() && retryCount-- > 0) {
                    requestCheckSoftVersion(false);
                } else {
                    if (retryCount > 0) {//不能小于0
                    } else {
                        resetNormalCommand();
                        processListener(OnMcuUpdateListener.STATE.FAIL_CHECK_VERSION_TIME_OUT);
                    }
                }
                break;
            // When its retries run out, it sends one start request with isFirstIn false and then
            // reports failure; processListener then removes all pending messages, including that
            // request's new timeout.
            case STEP_SEND_BIN_SIZE:
                if (currentStep != STEP_SEND_BIN_SIZE) return;
                if (isFlagWaitingEvent() && retryCount-- > 0) {
                    requestSendBinSize2Mcu(false, binFileSize);
                } else {
                    if (retryCount > 0) {//不能小于0
                    } else {
                        resetNormalCommand();
                        requestStartUpgrade(false);
                        processListener(OnMcuUpdateListener.STATE.FAIL_SEND_BIN_SIZE_TIME_OUT);
                    }
                }
                break;
        }
    }

    /**
     * Drops every message code this class posts, so no retry, check or reconnect judge fires after
     * a failure, a success, a reconnect or onDestroy.
     */
    private void removeAllHandler() {
        handler.removeMessages(HANDLE_CHECK_PAGES);
        handler.removeMessages(HANDLE_DECIDE_BYTES);
        handler.removeMessages(STEP_CHECK_IS_HAVE_MCU);
        handler.removeMessages(STEP_REQUEST_START_UPGRADE);
        handler.removeMessages(STEP_SEND_PAGE_DATA);
        handler.removeMessages(STEP_CHECK_SEND_NEXT_PAGE);
        handler.removeMessages(STEP_SEND_FINISH);
        handler.removeMessages(STEP_REQUEST_VERSION);
        handler.removeMessages(STEP_SEND_BIN_SIZE);
        handler.removeMessages(HANDLE_RECONNECT_JUDGE);
        handler.removeMessages(SINGLE_PAGER_DONE_CHECK_RESPONSE);
    }

    /**
     * decideBitsNumberStep2 compares these two counters to choose the frame format; nothing in
     * this class writes them.
     */
    int intCheck10Bytes;
    int intCheck3Bytes;

    /**
     * Probes on a separate thread so the 100 ms sleeps do not block the caller, then hands the
     * decision to the manager thread through HANDLE_DECIDE_BYTES.
     */
    private void decideBitsNumberStep1() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //发送4次空数组数据
                    int sendCount = 5;
                    // The flags mark which burst is in flight, so a reply seen while a flag is
                    // raised can be counted for that format.
                    flagCheck3Bytes = true;
                    flagCheck10Bytes = false;
                    // Pre-decrement from 5 runs the body for 4, 3, 2 and 1, so each burst is four
                    // sends about 100 ms apart, roughly 800 ms for both.
                    while (--sendCount > 0) {
                        byte[] values = {};
                        DataModel.sendData(deviceEntity.getHardwareId(), values, false);
                        Thread.sleep(100);
                    }
                    flagCheck3Bytes = false;
                    flagCheck10Bytes = true;
                    sendCount = 5;
                    while (--sendCount > 0) {
                        byte[] value = DataCommands.checkUpdateStateByPage(currentPage);
                        DataModel.sendData(deviceEntity.getHardwareId(), value, false);
                        Thread.sleep(100);
                    }
                    flagCheck10Bytes = false;
                    // Posting here rather than calling directly makes the decision and the first
                    // page send run on the manager thread.
                    handler.sendEmptyMessageDelayed(HANDLE_DECIDE_BYTES, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Ten-byte frames win ties, including when both counters are zero; then page 0 is sent from
     * the start.
     */
    private void decideBitsNumberStep2() {
        System.out.println("intCheck10Bytes == " + intCheck10Bytes);
        System.out.println("intCheck3Bytes == " + intCheck3Bytes);
        if (intCheck10Bytes >= intCheck3Bytes) {
            flagSend10Bytes = true;
        } else {
            flagSend10Bytes = false;
        }
        currentPage = 0;
        requestSendSinglePage(0);
    }


    //page从0开始
    private void checkFrame(boolean isFirstIn) {
        // Cleared on every call, so in the 128 branch the three-byte frame is the one sent.
        flagSend10Bytes = false;
        // A check against the wrong device would waste retries, so a link to any other address
        // triggers a reconnect and no frame is sent.
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
            return;
        }
        // 256-split devices always receive the frame built by DataCommands.checkUpdateStateByPage;
        // only 128-split devices take the branches on flagSend10Bytes.
        if (!flag128) {
            if (isFirstIn) {
                handler.removeMessages(HANDLE_CHECK_PAGES);
                byte[] value = DataCommands.checkUpdateStateByPage(currentPage);
                DataModel.sendData(deviceEntity.getHardwareId(), value, false);
                handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, 1000);
                // The budget is set only on the first call, so retries from HANDLE_CHECK_PAGES
                // spend it and do not refill it.
                checkFrameCount = 20;
            } else {//非第一次进入
                byte[] value = DataCommands.checkUpdateStateByPage(currentPage);
                DataModel.sendData(deviceEntity.getHardwareId(), value, false);
                handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, 1000);
            }
        } else {
            if (flagSend10Bytes) {
                if (isFirstIn) {
                    handler.removeMessages(HANDLE_CHECK_PAGES);
                    byte[] value = DataCommands.checkUpdateStateByPage(currentPage);
                    DataModel.sendData(deviceEntity.getHardwareId(), value, false);
                    handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, 1000);
                    checkFrameCount = 20;
                } else {//非第一次进入
                    byte[] value = DataCommands.checkUpdateStateByPage(currentPage);
                    DataModel.sendData(deviceEntity.getHardwareId(), value, false);
                    handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, 1000);
                }
            } else {
                if (isFirstIn) {
                    handler.removeMessages(HANDLE_CHECK_PAGES);
                    // The page index is cast to byte, so only its low eight bits go into the
                    // frame.
                    byte[] value = {(byte) 0xEA, (byte) 0x33, (byte) currentPage};
                    DataModel.sendData(deviceEntity.getHardwareId(), value, false);
                    handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, 1000);
                    checkFrameCount = 20;
                } else {//非第一次进入
                    byte[] value = {(byte) 0xEA, (byte) 0x33, (byte) currentPage};
                    DataModel.sendData(deviceEntity.getHardwareId(), value, false);
                    handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, 1000);
                }
            }
        }
    }

    /**
     * While true, CheckTimerTask sends nothing, so its frames do not interleave with the line
     * frames of a page being written.
     */
    private void pauseTimer() {//如果正在发送到第包数据，时间器应该自动暂停
        flagPauseTimer = true;
    }

    /**
     * Lets the timer send again after a page or its resent lines have gone out, so the device is
     * prompted again if no status arrives.
     */
    private void resumeTimer() {//如果收到某一个单独包的响应后，应该立即开启时间器
        flagPauseTimer = false;
    }

    /**
     * Schedules CheckTimerTask once per Timer: first run after 100 ms, then every 500 ms; later
     * calls return at once.
     */
    private void startTimerTask() {
        if (flagTimerHadStart) {
            return;
        }
        if (timer == null)
            timer = new Timer();
        if (timerTask == null)
            timerTask = new CheckTimerTask();
        // A task already scheduled on a Timer cannot be scheduled again, which is why
        // flagTimerHadStart blocks a second call.
        timer.schedule(timerTask, 100, 500);
        flagTimerHadStart = true;
    }

    /**
     * Timer.cancel ends the whole timer thread; tasks scheduled on it stop running.
     */
    private void stopTimerTask() {
        if (timer != null && timerTask != null) {
            if (flagTimerHadStart)
                timer.cancel();
        }
    }

    /**
     * Sends one page status request for currentPage with no timeout or retry scheduled.
     */
    private void checkFrame() {
        byte[] value = DataCommands.checkUpdateStateByPage(currentPage);
        DataModel.sendData(deviceEntity.getHardwareId(), value, false);
    }


    /**
     * Writes every line frame of one page, then waits for a status reply; it is also the path to
     * the finish request once the page index reaches the page count.
     */
    private void requestSendSinglePage(int currentPage2Send) {
        // A request for the page just past the last one means all pages are complete, so the
        // finish request goes out instead; for 10 pages, index 10 leads here.
        if (maps != null && currentPage2Send == maps.size()) {
            // every page is received in full: ask the device to finish
            requestFinishUpgrade(true);
            return;
        }
        // Negative indexes, indexes past the end and a missing map send nothing.
        if (maps == null || currentPage2Send < 0 || currentPage2Send >= maps.size()) return;
        isSendFirstPage = true;
        // If another send is still writing, this call returns without sending; whoever is writing
        // sets flagSendCheckDone back when done.
        synchronized (syncSendSingleObject) {
            if (!flagSendCheckDone) return;
            pauseTimer();
            flagSendCheckDone = false;
            currentStep = STEP_SEND_PAGE_DATA;
            // Progress counts the page being sent: page index 4 of 10 shows (4 + 1) * 100 / 10 =
            // 50.
            sendProgress = ((currentPage2Send + 1) * 100.0f / totalPager);
            show(String.format(context.getString(R.string.mcu_upgrade_start_sending), LUtils.float2StringKeep2(sendProgress)) + "%");
            // The busy flag is restored before reconnecting so that processReconnect can resend
            // this page once the link is back.
            if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
                flagSendCheckDone = true;
                reconnect();
                return;
            }
            // Each page gets a fresh retry budget and starts with no reply awaited.
            resetNextSendState();//重设下状态，保证新的一轮状态能过得去
            Map<Integer, byte[]> map = maps.get(currentPage2Send);
            // Lines are sent by index from 0 to size minus 1, with a 100 ms gap after each one, on
            // the calling thread.
            for (int i = 0; i < map.size(); i++) {
                byte[] lineBytes = map.get(i);
                DataModel.sendData(deviceEntity.getHardwareId(), lineBytes, false);
                try {
                    Thread.sleep(STEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Set only after the last line so the timer's status requests and the reply handling
            // refer to a fully written page.
            resumeTimer();//开启定时器
            setFlagWaitingEvent(true);
            flagSendCheckDone = true;
        }
    }

    /**
     * Only the final page is filtered; earlier pages are assumed to be full, so their reported
     * line numbers pass unchanged.
     */
    private List<Integer> removeLastPagerOverSize(List<Integer> nums) {
        //最后一包中，去除掉行号不小于 totalLinesInLastPager 的异常行
        if (currentPage == totalPager - 1) {
            List<Integer> resultNums = new ArrayList<>();
            for (int i = 0; i < nums.size(); i++) {
                if (nums.get(i) < totalLinesInLastPager) {
                    //正常的行，才添加进列表里面
                    resultNums.add(nums.get(i));
                }
            }
            return resultNums;
        }
        return nums;
    }

    /**
     * Minimum length of a status reply: the completion test reads up to index 5 for 128-split
     * pages and up to index 8 for 256-split pages.
     */
    private int pageStateLength() {
        return flag128 ? 6 : 9;
    }

    /**
     * Handles a status reply for a partly received page: it resends only the missing lines, or
     * advances when none remain after filtering. Replies that are too short or name an unknown
     * page are ignored.
     */
    private void requestCheckSendNextPage(byte[] values) {
        if (values == null || values.length < pageStateLength() || maps == null) return;
        // Byte 2 carries the page index, converted by LUtils.byte2Int before the range check.
        int page = LUtils.byte2Int(values[2]);
        if (page < 0 || page >= maps.size()) return;
        synchronized (syncCheckSendNextPateObject) {
            // Returns if a page send or another resend is still writing, so two batches of frames
            // never go out together.
            if (!flagSendCheckDone) return;
            pauseTimer();//这里要暂停定时器
            flagSendCheckDone = false;
            currentStep = STEP_CHECK_SEND_NEXT_PAGE;
            if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
                flagSendCheckDone = true;
                reconnect();
                return;
            }
            resetNextSendState();//重设下状态，保证新的一轮状态能过得去
            //这次收到的，就是当前要检查的某一包，获取出异常的包
            this.currentPage = LUtils.byte2Int(values[2]);
            Map<Integer, byte[]> map = maps.get(currentPage);
            //如果异常的包为空，那么代表这一包是没有问题的
            List<Integer> exceptionLines;
            // Decoding of the missing-line list depends on the split size, and the result is then
            // trimmed against the last page's real length.
            if (flag128) {
                exceptionLines = LUtils.getExceptionLinesNum(values);
                exceptionLines = removeLastPagerOverSize(exceptionLines);
            } else {
                exceptionLines = LUtils.getExceptionLinesNum256(values);
                exceptionLines = removeLastPagerOverSize(exceptionLines);
            }
            // Lines missing from the map are skipped; the rest go out 100 ms apart, after which
            // the timer restarts and a reply is awaited again.
            if (exceptionLines.size() > 0) {
                //有异常的行，发送出这些包
                for (int i = 0; i < exceptionLines.size(); i++) {
                    byte[] lineBytes = map.get(exceptionLines.get(i));
                    // A reported line number with no frame is skipped instead of sending a null
                    // payload.
                    if (lineBytes == null) continue;
                    Log.e("", BinaryUtils.bytesToHexString(lineBytes));
                    DataModel.sendData(deviceEntity.getHardwareId(), lineBytes, false);
                    try {
                        Thread.sleep(STEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                resumeTimer();//开启定时器
                setFlagWaitingEvent(true);
                flagSendCheckDone = true;
            } else {
                //这一包为没有异常的行
                currentPage++;
                // When nothing is missing, the busy flag is released before either call, because
                // both go through the same guard and would otherwise return.
                if (currentPage < maps.size()) {
                    //发送下一包
                    flagSendCheckDone = true;
                    requestSendSinglePage(currentPage);
                } else {
                    //发送请求，确认升级结束
                    flagSendCheckDone = true;
                    requestFinishUpgrade(true);
                }

            }
        }
    }

    /**
     * Mesh replies reach the state machine only while an update started by start() is running.
     */
    public void onEvent(MeshResponseEvent event) {
        if (!isClickStart) return;
        processMeshResponseEvent(event);
    }

    /**
     * Connection events are likewise ignored outside an update.
     */
    public void onSystemEvent(MeshSystemEvent event) {
        if (!isClickStart) return;
        processSystemEvent(event);
    }


    /**
     * Only BRIDGE_CONNECTED is handled; it resumes the step that was interrupted when the link
     * dropped.
     */
    private void processSystemEvent(MeshSystemEvent event) {
        System.out.println("" + event.what + "");
        switch (event.what) {
            case BRIDGE_CONNECTED:
                processReconnect();
                break;
        }
    }

    /**
     * With a link to the wrong device it reconnects; otherwise it sends and waits, and isFirstIn
     * decides whether the retry budget and older timeouts for this step are reset.
     */
    private void requestCheckSoftVersion(boolean isFirstIn) {
        show(context.getString(R.string.mcu_upgrade_check_mcu_version));
        currentStep = STEP_REQUEST_VERSION;
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            // On the first call the count goes back to 3; resends from the timeout pass false and
            // keep spending it.
            if (isFirstIn) resetNormalCommand();
            byte[] value = {};
            DataModel.sendData(deviceEntity.getHardwareId(), value, false);
            handler.sendEmptyMessageDelayed(STEP_REQUEST_VERSION, COMMAND_RESPONSE_TIME_OUT);
            setFlagWaitingEvent(true);
        }
    }

    /**
     * 256-split devices only: for flag128 it returns at once and the reply to the version check
     * goes straight to requestStartUpgrade.
     */
    private void requestSendBinSize2Mcu(boolean isFirstIn, int size) {//请求向单片机传输bin 文件大小
        if (flag128) return;
        // The frame carries two bytes of the converted size, index 1 first, so only sizes that fit
        // in those two bytes are sent in full.
        byte[] sizeArray = BinaryUtils.int2BytesByLH(size);
        show(context.getString(R.string.mcu_upgrade_send_bin_size_2_mcu));
        currentStep = STEP_SEND_BIN_SIZE;
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            if (isFirstIn) resetNormalCommand();
            byte[] value = {(byte) 0xEA, (byte) 0x37, sizeArray[1], sizeArray[0]};
            DataModel.sendData(deviceEntity.getHardwareId(), value, false);
            setFlagWaitingEvent(true);
            handler.sendEmptyMessageDelayed(STEP_SEND_BIN_SIZE, COMMAND_RESPONSE_TIME_OUT);
        }
    }

    /**
     * First step after a new connection: its reply, matched by the 0xA8 0x08 branch, decides
     * whether a module is there to update.
     */
    private void requestCheckIsHaveMcu(boolean isFirstIn) {
        show(context.getString(R.string.mcu_upgrade_check_is_have_mcu));
        currentStep = STEP_CHECK_IS_HAVE_MCU;
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            if (isFirstIn) resetNormalCommand();
            byte[] value = {};
            DataModel.sendData(deviceEntity.getHardwareId(), value, false);
            setFlagWaitingEvent(true);
            handler.sendEmptyMessageDelayed(STEP_CHECK_IS_HAVE_MCU, COMMAND_RESPONSE_TIME_OUT);
        }
    }

    /**
     * Matches replies from the target device by their first two bytes and a minimum length,
     * cancels that step's timeout and starts the next step. Replies from other devices, or shorter
     * than two bytes, are ignored.
     */
    public void processMeshResponseEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            System.out.println("" + event.what + "" + event.data.toString());
            int deviceId = event.data.getInt("DeviceIdSrc");
            byte[] datagramOctets = event.data.getByteArray("DatagramOctets");
            System.out.println("event 的dataSrc == " + BinaryUtils.bytesToHexString(datagramOctets));
            System.out.println("event deviceId == " + deviceId + " // enitityid == " + deviceEntity.getHardwareId());
            // Replies shorter than two bytes are dropped, and each branch also checks the length
            // it needs before reading further bytes.
            if (deviceEntity != null && datagramOctets != null && datagramOctets.length >= 2) {
                if (deviceId == deviceEntity.getHardwareId()) {
                    // Start reply: byte 2 equal to 0x01 lets page 0 be sent; any other value
                    // reports FAIL_MCU_DENY_UPGRADE.
                    if (datagramOctets[0] == (byte) 0xEB && datagramOctets[1] == (byte) 0x30 && datagramOctets.length > 2) {
                        //读 通知可以进入升级模式
                        cancelHandlerWithResponse(STEP_REQUEST_START_UPGRADE);
                        setFlagWaitingEvent(false);
                        // Cancelling the timeout and clearing the wait flag happen first so that
                        // the start request is not resent while page 0 is being written.
                        if (datagramOctets[2] == 0x01) {
                            //可以升级，发送第一包（这一包是第0包）
                            currentPage = 0;
                            requestSendSinglePage(0);
                        } else {
                            //不可以升级
                            processListener(OnMcuUpdateListener.STATE.FAIL_MCU_DENY_UPGRADE);
                        }
                    } else if (datagramOctets[0] == (byte) 0xEB && datagramOctets[1] == (byte) 0x32 && datagramOctets.length > 2) {
                        //读 升级结束通知
                        setFlagWaitingEvent(false);
                        cancelHandlerWithResponse(STEP_SEND_FINISH);
                        System.out.println("升级结束了，捕捉一下收到的内容== " + BinaryUtils.bytesToHexString(datagramOctets));
                        if (datagramOctets[2] == 0x01) {
                            String value = "";
                            ToastUtils.showToast(value);
                            //升级成功
                            processUpgradeSuccess();
                        } else {
                            String value = "";
                            ToastUtils.showToast(value);
                        }
                    } else if (datagramOctets[0] == (byte) 0xEB && datagramOctets[1] == (byte) 0x33 && datagramOctets.length >= pageStateLength()) {
                        //读 升级数据
                        pauseTimer();
                        // Stops the timer and the SINGLE_PAGER_DONE_CHECK_RESPONSE repeats for
                        // now, since this reply answers them; the frame is saved so
                        // processReconnect or a 0xEB 0x34 reply can replay it.
                        setFlagWaitingEvent(false);
                        handler.removeMessages(SINGLE_PAGER_DONE_CHECK_RESPONSE);
                        // Keeping the last status lets a later resume resend exactly the lines
                        // this reply reported.
                        datagramOctetsInSendNext = datagramOctets;
                        if (flag128) {//128
                            // A 128-split page counts as complete only when bytes 3 and 4 are 0xff
                            // and the low six bits of byte 5 are all set; any other pattern goes
                            // to the resend path.
                            if (datagramOctets[3] == (byte) 0xff && datagramOctets[4] == (byte) 0xff && (datagramOctets[5] &0x3f) == 0x3f) {//这时候才要进入下一页
                                // Only the first complete reply for a page advances; the timer can
                                // bring several identical replies, and each extra one would
                                // otherwise skip a page.
                                if (hadProcessPagerMap.get(datagramOctets[2]) == null) {
                                    hadProcessPagerMap.put(datagramOctets[2], datagramOctets[2]);
                                    //确定最后一个字节是 3f 才发送下一页，避免 3f ff未收全
                                    currentPage = LUtils.byte2Int(datagramOctets[2]) + 1;
                                    System.out.println("128在回调的currentPage = " + currentPage);
                                    requestSendSinglePage(currentPage);
                                } else {
                                    //收到重复处理的回调
                                }
                            } else {
                                //有异常的行，检查后补发
                                requestCheckSendNextPage(datagramOctets);
                            }
                        } else {//256
                            // For 256-split pages bytes 3 to 7 must be 0xff and the low three bits
                            // of byte 8 set before the next page is sent.
                            if (datagramOctets[3] == (byte) 0xff && datagramOctets[4] == (byte) 0xff && datagramOctets[5] == (byte) 0xff && datagramOctets[6] == (byte) 0xff
                                    && datagramOctets[7] == (byte) 0xff && (datagramOctets[8] &0x07) == (byte) 0x07) {//这时候才要进入下一页
                                // Duplicate complete replies for a page are dropped here as well,
                                // keyed by the raw page byte.
                                if (hadProcessPagerMap.get(datagramOctets[2]) == null) {
                                    hadProcessPagerMap.put(datagramOctets[2], datagramOctets[2]);
                                    //确定最后一个字节是 07 才发送下一页，避免未收全
                                    currentPage = LUtils.byte2Int(datagramOctets[2]) + 1;
                                    System.out.println("256在回调的currentPage = " + currentPage);
                                    requestSendSinglePage(currentPage);
                                    //发送下一页
                                } else {
                                    //收到重复处理的回调，丢了
                                }
                            } else {
                                requestCheckSendNextPage(datagramOctets);
                            }
                        }
                    } else if (datagramOctets[0] == (byte) 0xEB && datagramOctets[1] == (byte) 0x34) {
                        System.out.println("currentStep == " + currentStep);
                        // If no page has been sent yet, or the flow is idle, the transfer starts
                        // at page 0; otherwise the last saved status is replayed to resend what is
                        // missing.
                        if (currentStep == STEP_IDLE || !isSendFirstPage) {
                            System.out.println("回调进入了请求APP 1");
                            //处于闲置的指令状态下收到进行升级的消息，那么就进行升级
                            currentPage = 0;
                            requestSendSinglePage(0);
                        } else {
                            System.out.println("回调进入了请求APP 2");
                            //处于申请发送下一包状态，收到申请发送下一包的状态
                            requestCheckSendNextPage(datagramOctetsInSendNext);
                        }
                    } else if (datagramOctets[0] == (byte) 0xEB && datagramOctets[1] == (byte) 0x35 && datagramOctets.length > 4) {
                        // Version reply: byte 4 is the version the device runs, compared with
                        // targetMcuSoftwareVersion.
                        setFlagWaitingEvent(false);
                        cancelHandlerWithResponse(STEP_REQUEST_VERSION);
                        currentMcuSoftwareVersion = datagramOctets[4];
                        // Equal or newer firmware ends the run: the dialog closes and a toast says
                        // so, with no listener callback.
                        if (targetMcuSoftwareVersion <= currentMcuSoftwareVersion) {
                            //生成的bin 版本号不高于当前单片机的版本号
                            dismiss();
                            ToastUtils.showToast(context.getString(R.string.mcu_upgrade_mcu_version_higher));
                        } else {
                            //生成的bin 版本号比当前单片机的版本号高
                            if (currentStep == STEP_REQUEST_VERSION) {
                                // Continues only while still in the version step, so a late
                                // duplicate reply after the flow has moved on starts nothing.
                                if (flag128) {
                                    requestStartUpgrade(true);
                                } else {
                                    //256
                                    requestSendBinSize2Mcu(true, binFileSize);
                                }
                            }
                        }
                    } else if (datagramOctets[0] == (byte) 0xA8 && datagramOctets[1] == (byte) 0x08 && datagramOctets.length > 7) {
                        //是否有升级模块
                        setFlagWaitingEvent(false);
                        cancelHandlerWithResponse(STEP_CHECK_IS_HAVE_MCU);
                        // Byte 7 of the module reply: 0x01 means no update module and ends the
                        // run, 0x02 goes on to the version check, and any other value leaves the
                        // flow waiting with no timeout scheduled for this step.
                        if (datagramOctets[7] == (byte) 0x01) {
                            isHaveMcu = false;
                            //单片机无升级模块，退出！
                            dismiss();
                            ToastUtils.showToast(context.getString(R.string.mcu_upgrade_no_mcu));
                        } else if (datagramOctets[7] == (byte) 0x02) {
                            isHaveMcu = true;
                            requestCheckSoftVersion(true);
                        }
                    } else if (datagramOctets[0] == (byte) 0xEB && datagramOctets[1] == (byte) 0x37 && datagramOctets.length > 2) {
                        //返回文件大小是否支持
                        setFlagWaitingEvent(false);
                        cancelHandlerWithResponse(STEP_SEND_BIN_SIZE);
                        // Byte 2 equal to 0x00 refuses the size, reported through the
                        // FAIL_SEND_BIN_SIZE_TIME_OUT state; 0x01 accepts it and moves to the
                        // start request.
                        if (datagramOctets[2] == (byte) 0x00) {
                            //不支持此大小的文件
                            processListener(OnMcuUpdateListener.STATE.FAIL_SEND_BIN_SIZE_TIME_OUT);
                            removeAllHandler();
                            dismiss();
                            ToastUtils.showToast(context.getString(R.string.mcu_upgrade_not_support_size));
                        } else if (datagramOctets[2] == (byte) 0x01) {
                            //支持此大小的文件，请求升级
                            requestStartUpgrade(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every outcome removes all pending messages and closes the dialog before the listener is
     * told, so no retry fires after it. The listener may be null, in which case only the cleanup
     * happens.
     */
    private void processListener(OnMcuUpdateListener.STATE state) {
        switch (state) {
            case FAIL_MCU_DENY_UPGRADE:
                removeAllHandler();
                dismiss();
                if (listener != null)
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_MCU_DENY_UPGRADE);
                break;
            case SUCCESS_DONE:
                removeAllHandler();
                dismiss();
                if (listener != null)
                    listener.onSuccess();
                break;
            case FAIL_CHECK_IS_HAVE_MCU_TIME_OUT:
                /*检查是否有单片机超时*/
                removeAllHandler();
                dismiss();
                if (listener != null)
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_CHECK_IS_HAVE_MCU_TIME_OUT);
                break;
            case FAIL_CHECK_VERSION_TIME_OUT:
                removeAllHandler();
                dismiss();
                if (listener != null)
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_CHECK_VERSION_TIME_OUT);
                break;
            case FAIL_SEND_BIN_SIZE_TIME_OUT:
                removeAllHandler();
                dismiss();
                if (listener != null)
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_SEND_BIN_SIZE_TIME_OUT);
                break;
            case FAIL_REQUEST_FINISH_TIME_OUT:
                removeAllHandler();
                dismiss();
                if (listener != null)
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_REQUEST_FINISH_TIME_OUT);
                break;
            case FAIL_REQUEST_UPGRADE_TIME_OUT:
                removeAllHandler();
                dismiss();
                if (listener != null)
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_REQUEST_UPGRADE_TIME_OUT);
                break;
            case FAIL_MCU_CHECK_PAGER_TIME_OUT:
                removeAllHandler();
                dismiss();
                if (listener != null)
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_MCU_CHECK_PAGER_TIME_OUT);
                break;
        }
    }

    /**
     * Restores the saved auto_key setting, reports success and clears isClickStart, so replies
     * that arrive later are ignored.
     */
    public void processUpgradeSuccess() {
        removeAllHandler();
        dismiss();
        // Restoring before the listener runs means code reacting to success already sees the
        // original auto_key setting.
        resetMeshLibrary();
        processListener(OnMcuUpdateListener.STATE.SUCCESS_DONE);
        dismiss();
        isClickStart = false;
    }

    /**
     * Removes the pending timeout for just the step a reply answers; each listed case removes its
     * own message code and STEP_IDLE removes none.
     */
    private void cancelHandlerWithResponse(int stepType) {
        switch (stepType) {
            case STEP_IDLE://闲置状态应该一个都不用取消
                break;
            case STEP_CHECK_IS_HAVE_MCU:
                handler.removeMessages(STEP_CHECK_IS_HAVE_MCU);
                break;
            case STEP_REQUEST_START_UPGRADE://请求开始升级的命令
                handler.removeMessages(STEP_REQUEST_START_UPGRADE);
                break;
            case STEP_SEND_PAGE_DATA://发送数据包
                handler.removeMessages(STEP_SEND_PAGE_DATA);
                break;
            case STEP_CHECK_SEND_NEXT_PAGE://检查下包包多少
                handler.removeMessages(STEP_CHECK_SEND_NEXT_PAGE);
                break;
            case STEP_SEND_FINISH://发送完成数据包
                handler.removeMessages(STEP_SEND_FINISH);
                break;
        }
    }

    /**
     * Resumes after any new connection: all stale timeouts and the reconnect judge are cleared,
     * then the current step runs again as a first attempt, with a fresh retry budget.
     */
    private void processReconnect() {
        removeAllHandler();
        switch (currentStep) {
            case STEP_IDLE:
                requestCheckIsHaveMcu(true);
                break;
            case STEP_CHECK_IS_HAVE_MCU:
                requestCheckIsHaveMcu(true);
                break;
            case STEP_REQUEST_START_UPGRADE://请求开始升级的命令
                requestStartUpgrade(true);
                break;
            case STEP_SEND_PAGE_DATA://发送数据包
                // An interrupted page is sent again from its first line, since the device's
                // progress on it is not known.
                requestSendSinglePage(currentPage);
                break;
            case STEP_CHECK_SEND_NEXT_PAGE://检查下包包多少
                // Replays the saved status so only the lines it listed are sent again.
                requestCheckSendNextPage(datagramOctetsInSendNext);
                break;
            case STEP_SEND_FINISH://发送完成数据包
                requestFinishUpgrade(true);
                break;
            case STEP_REQUEST_VERSION:
                requestCheckSoftVersion(true);
                break;
            case STEP_SEND_BIN_SIZE:
                requestSendBinSize2Mcu(true, binFileSize);
                break;
        }
    }

    /**
     * Last status reply of the 0xEB 0x33 kind, kept for processReconnect and for the 0xEB 0x34
     * reply; requestCheckSendNextPage ignores it while it is still null.
     */
    byte[] datagramOctetsInSendNext;

    /**
     * Final step, reached once every page is complete; its 0xEB 0x32 reply with byte 2 equal to
     * 0x01 leads to processUpgradeSuccess.
     */
    private void requestFinishUpgrade(boolean isFirstIn) {
        show(context.getString(R.string.mcu_upgrade_finish));
        currentStep = STEP_SEND_FINISH;
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            if (isFirstIn) resetNormalCommand();
            byte[] value = {};
            DataModel.sendData(deviceEntity.getHardwareId(), value, false);
            handler.sendEmptyMessageDelayed(STEP_SEND_FINISH, COMMAND_RESPONSE_TIME_OUT);
            setFlagWaitingEvent(true);
        }
    }

    /**
     * Sets currentStep before checking the address, so that if it has to reconnect,
     * processReconnect comes back to this same request.
     */
    private void requestStartUpgrade(boolean isFirstIn) {
        currentStep = STEP_REQUEST_START_UPGRADE;
        show(context.getString(R.string.mcu_upgrade_request_start));
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            if (isFirstIn) resetNormalCommand();
            byte[] value = {};
            DataModel.sendData(deviceEntity.getHardwareId(), value, false);
            handler.sendEmptyMessageDelayed(STEP_REQUEST_START_UPGRADE, COMMAND_RESPONSE_TIME_OUT);
            setFlagWaitingEvent(true);
        }
    }


    /**
     * Message code for the page status repeats; 160 sits outside the step numbers so it cannot be
     * mistaken for a step timeout.
     */
    public static final int SINGLE_PAGER_DONE_CHECK_RESPONSE = 160;

    /**
     * Gives each page or resend batch three retries and clears the wait flag, without removing any
     * pending messages.
     */
    private void resetNextSendState() {
        retryCount = 3;
        setFlagWaitingEvent(false);
    }

    /**
     * Call only after currentStep is set to the new step, since it removes pending messages whose
     * code equals currentStep.
     */
    private void resetNormalCommand() {
        retryCount = 3;
        setFlagWaitingEvent(false);
        handler.removeMessages(currentStep);
    }

    /**
     * Called by the mesh library for the connection made in connect or reconnect.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.e("状态发生了改变 status == ", String.valueOf(status));
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            System.out.println("真的连接上了");
            // Recording the address here is what lets the address checks in each step pass after a
            // reconnect.
            currentConnectAddress = gatt.getDevice().getAddress();
            // Starts the flow only on the first connection of a run; later connections resume
            // through the BRIDGE_CONNECTED system event.
            if (currentStep == STEP_IDLE) {
                processReconnect();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        System.out.println("状态发生了改变 == onServicesDiscovered");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        System.out.println("");
    }


    /**
     * All progress text goes into one shared dialog; each call replaces the text on show.
     */
    public void show(String value) {
        SimpleDialog.getInstance().show(context, value);
    }

    public void dismiss() {
        SimpleDialog.getInstance().dismiss();
    }

    /**
     * Runs on the Timer's own thread every 500 ms and reads flagPauseTimer and currentPage without
     * locks.
     */
    class CheckTimerTask extends TimerTask {

        @Override
        public void run() {
            // Sends only while unpaused, that is after a page or resend batch has been written and
            // before the next status reply pauses it again.
            if (!flagPauseTimer) {
                // Uses the same three-byte frame as checkFrame on 128-split devices, with
                // currentPage in its last byte.
                byte[] value = {(byte) 0xEA, (byte) 0x33, (byte) currentPage};
                DataModel.sendData(deviceEntity.getHardwareId(), value, false);
            }
        }
    }
}
