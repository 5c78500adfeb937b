/*
 * Drives a firmware upgrade of a mesh device's MCU over Bluetooth. start() loads a binary file
 * into a map of pages of numbered lines, connects to the device, and then walks a step machine
 * kept in currentStep: check whether an MCU exists, read its version, send the file size (256 mode
 * only), request the upgrade, send each page, and request the finish. Replies arrive through
 * onEvent and are dispatched in processMeshResponseEvent by their first two bytes, which moves to
 * the next step. Each request also posts a delayed Handler message whose code equals its step
 * constant, so a missing reply triggers a resend or a failure. Page lines go out on short-lived
 * worker threads, and a Timer polls the device for page status while a page is outstanding.
 * Connection callbacks and bridge events resume whichever step was current, and processListener
 * reports outcomes to an OnMcuUpdateListener.
 */
package com.galnorex.mesh.utils.firmwareupdate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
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
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.hardware.DataCommands;
import com.galnorex.mesh.managers.common.FirmwareUpgradePagerManager;
import com.galnorex.mesh.mvp.presenter.HardwareUpdatePresenter;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.SimpleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class McuUpdate implements MyBleGattCallback {
    /**
     * Milliseconds to wait for a reply to each setup or finish request before the Handler message
     * for that step fires and the request is resent or given up.
     */
    private static int COMMAND_RESPONSE_TIME_OUT = 2500;
    /**
     * Milliseconds after a connect attempt before HANDLE_RECONNECT_JUDGE checks whether the
     * connection has arrived; with two retries, reconnecting stops at the third such wait, about
     * 180 s after start().
     */
    private static int RECONNECT_TIME_OUT = 60000;
    private static final int CHECK_PAGER_TIME_OUT = 1000;

    /**
     * MAC of the device being upgraded, as stored in the entity; each request method first
     * compares it with currentConnectAddress and reconnects on a mismatch.
     */
    private String targetAddress;
    private DeviceEntity deviceEntity;
    /**
     * Receiver of progress and states; resetMcuAllState sets it to null, after which show, dismiss
     * and progress calls reach nobody.
     */
    OnMcuUpdateListener listener;
    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this object; all timeouts and retries go through it, keyed by message code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            processHandleMessage(msg);
        }
    };
    /**
     * Number of pages the binary was split into, equal to maps.size().
     */
    private int totalPager = 0;
    /**
     * Line count of the last page, used by removeLastPagerOverSize to drop missing-line indices
     * that the last page does not have.
     */
    private int totalLinesInLastPager = 0;
    private Timer timer;
    /**
     * Last page-status reply (first bytes 0xEB, 0x33), kept so that a reconnect or an 0xEB, 0x34
     * reply can resend the lines it reported missing.
     */
    byte[] datagramOctetsInSendNext;

    /**
     * Step codes double as Handler message codes for each step's timeout, so they must stay
     * distinct from the HANDLE_ and other message codes below.
     */
    private static final int STEP_IDLE = 0;
    private static final int STEP_CHECK_IS_HAVE_MCU = 1;//检查是否有MCU
    private static final int STEP_REQUEST_START_UPGRADE = 2;
    private static final int STEP_SEND_PAGE_DATA = 3;
    private static final int STEP_CHECK_SEND_NEXT_PAGE = 4;
    private static final int STEP_SEND_FINISH = 5;
    private static final int STEP_REQUEST_VERSION = 6;
    private static final int STEP_SEND_BIN_SIZE = 7;
    private static final int STEP_CONNECT_DEVICE = 0X10;
    private static final int HANDLE_DECIDE_BYTES = 8;
    private static final int HANDLE_CHECK_PAGES = 9;
    /**
     * Message code posted RECONNECT_TIME_OUT after each connect attempt; it acts only while
     * currentStep is still STEP_CONNECT_DEVICE.
     */
    public static final int HANDLE_RECONNECT_JUDGE = 0xB0;
    /**
     * Extra connect attempts after the first: reconnectCount-- > 0 passes at 2 and at 1, so two
     * reconnects run before the third judge stops retrying.
     */
    private static final int RECONNECT_TIMES = 2;
    public static final int SINGLE_PAGER_DONE_CHECK_RESPONSE = 0xA0;
    /**
     * Resends allowed per request. With COMMAND_RESPONSE_TIME_OUT at 2500 ms, 24 gives 25 sends
     * and about 62.5 s before failure, and 8 gives 9 sends and about 22.5 s; the short count is
     * used only by the finish request.
     */
    private static final int COMMAND_TIME_OUT_RETRY_TIMES_LONG = 24;
    private static final int COMMAND_TIME_OUT_RETRY_TIMES_SHORT = 8;
    /**
     * Page index being sent or checked; written by reply handlers and worker threads, and read by
     * the Timer task when it polls.
     */
    private int currentPage = 0;//当前页
    /**
     * True while a request is awaiting its reply; reply handlers clear it, every Handler message
     * sets it, and worker threads write it too, so access goes through objectFlagWaiting.
     */
    private boolean flagWaitingEvent = false;
    private int reconnectCount = RECONNECT_TIMES;
    /**
     * Percent reported to the listener, computed from the page index before that page is
     * confirmed, so the last of 8 pages shows 87.5.
     */
    float sendProgress = 0;//百分比进度    
    /**
     * Selects the page layout and reply format: true splits the file with 128 and expects status
     * replies of at least 6 bytes; false uses 256, replies of at least 9 bytes and an extra
     * bin-size step. Set by initFlag128 from the product type.
     */
    private boolean flag128 = true;
    /**
     * File length in bytes, read in getAllDatas and sent to the MCU in 256 mode.
     */
    private int binFileSize = 0;
    /**
     * Page numbers (as raw reply bytes) already reported complete; cleared at each start().
     */
    private HashMap<Byte, Byte> hadProcessPagerMap = new HashMap<>();
    /**
     * Version to upgrade to; compared as a signed byte with the version the MCU reports, and the
     * upgrade goes on only when this is strictly greater.
     */
    private byte targetMcuSoftwareVersion = 0x00;
    private byte currentMcuSoftwareVersion = 0x00;
    private boolean isHaveMcu = false;
    /**
     * Remaining resends for the current request; refilled by resetNextSendState and the
     * resetNormalCommand helpers.
     */
    private int retryCount = COMMAND_TIME_OUT_RETRY_TIMES_LONG;

    /**
     * Address reported by the last STATE_CONNECTED callback, compared with targetAddress before
     * each send.
     */
    private String currentConnectAddress;

    private Context context;
    boolean originAutoKey = true;

    private Object objectFlagWaiting = new Object();

    private void resetMeshLibrary() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_key", originAutoKey).commit();
    }

    private void initMeshLibrary() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        originAutoKey = pref.getBoolean("auto_key", true);
        pref.edit().putBoolean("auto_key", true).apply();
        MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase());
    }

    /**
     * Read when the version reply arrives; left at the default 0x00, any non-negative current
     * version counts as up to date.
     */
    public void setTargetMcuSoftwareVersion(byte targetMcuSoftwareVersion) {
        this.targetMcuSoftwareVersion = targetMcuSoftwareVersion;
    }

    /**
     * Begins an upgrade from the binary at path: resets per-run tunables and state, builds the
     * page map, starts the page-status Timer and connects. Later progress is driven entirely by
     * callbacks. If the file is missing or unreadable, it reports FAIL_BIN_FILE_IS_NULL and
     * returns.
     */
    public void start(String path, OnMcuUpdateListener listener) {
        STEP_TIME = 100;
        CHECK_PAGER_STEP_TIME = 100;
        disConnectCount = 0;
        this.listener = listener;
        hadProcessPagerMap.clear();
        // Must run before getAllDatas, because flag128 decides whether the file is split with 128
        // or 256.
        initFlag128();
        // Opens the gate in onEvent and onSystemEvent; set before connecting so that the
        // connection callback is not ignored.
        isClickStart = true;
        maps = getAllDatas(path);
        if (maps == null) {
            ToastUtils.showToast(context.getResources().getString(R.string.update_bin_dont_exist));
            listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_BIN_FILE_IS_NULL);
            return;
        }
        String address = LUtils.macAddColon(deviceEntity.getMac());
        // getRemoteDevice expects an upper-case address and throws IllegalArgumentException for a
        // malformed one.
        BluetoothDevice device = getBtAdapter().getRemoteDevice(address.toUpperCase());
        if (device == null) {
            if (listener != null) {
                listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_BLE_DEVICE_NULL);
            }
            System.out.println("设备为空搞毛");
            return;
        }
        // The Timer starts paused (flagPauseTimer is true) and only polls after resumeTimer runs
        // at the end of a page send.
        startTimerTask();
        totalPager = maps.size();
        // Example: a file split into 5 pages whose last page holds 7 lines gives totalPager 5 and
        // totalLinesInLastPager 7.
        totalLinesInLastPager = maps.get(totalPager - 1).size();
        targetAddress = deviceEntity.getMac();
        // connect sets currentStep to STEP_CONNECT_DEVICE, so the STATE_CONNECTED callback resumes
        // with the MCU presence check.
        connect(targetAddress);
    }

    private BluetoothAdapter getBtAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Temperature products use the 256 layout; a missing hardware name or any other product uses
     * 128, and a null entity leaves the previous value.
     */
    private void initFlag128() {
        if (deviceEntity != null) {
            if (deviceEntity.getHardwareName() == null) {
                flag128 = true;
            } else if (ProductType.getByName(deviceEntity.getHardwareName()).equals(ProductType.TEMPERATURE)) {
                flag128 = false;
            } else {
                flag128 = true;
            }
        }
    }

    /**
     * A null entity only triggers a toast here; the object is still built, with isClickStart false
     * so that events are ignored until start().
     */
    public McuUpdate(DeviceEntity deviceEntity, Context context) {
        isClickStart = false;
        this.deviceEntity = deviceEntity;
        this.context = context;
        if (deviceEntity == null) {
            ToastUtils.showToast(context.getResources().getString(R.string.update_device_entity_null));
        }
    }

    /**
     * Reads the file through HardwareUpdatePresenter and lets FirmwareUpgradePagerManager split it
     * into page index to (line index to bytes). Returns null when the file is missing or its bytes
     * are null, which start() reports as a missing binary.
     */
    private Map<Integer, Map<Integer, byte[]>> getAllDatas(String path) {
        HardwareUpdatePresenter presenter = new HardwareUpdatePresenter(context);
        FirmwareUpgradePagerManager manager = new FirmwareUpgradePagerManager();
        Map<Integer, Map<Integer, byte[]>> maps = null;
        File file = new File(path);
        if (file.exists()) {
            // Cast to int; this is also the value requestSendBinSize2Mcu sends in 256 mode.
            binFileSize = (int) file.length();
            byte[] datas = presenter.getByteByFile(file);
            if (datas != null) {
                if (flag128) {
                    maps = manager.allHardWareUpdateMaps(datas, 128);
                } else {
                    maps = manager.allHardWareUpdateMaps(datas, 256);
                }
            }
        }
        return maps;
    }

    /**
     * Drops any current link before connecting, so the STATE_CONNECTED callback that follows
     * belongs to targetAddress, then arms the reconnect judge.
     */
    private void connect(String targetAddress) {
        currentStep = STEP_CONNECT_DEVICE;
        show(context.getString(R.string.mcu_upgrade_device_connecting));
        disconnect();
        MeshLibraryManager.getInstance().connectDevice(targetAddress, this);
        handler.sendEmptyMessageDelayed(HANDLE_RECONNECT_JUDGE, RECONNECT_TIME_OUT);
    }


    /**
     * Runs on the Timer thread every 500 ms while not paused. Each tick queries the status of
     * currentPage. After 120 ticks (about 60 s) without resumeTimer refilling the count, it
     * reports FAIL_MCU_CHECK_PAGER_TIME_OUT and tears down. An 0xEB, 0x33 reply pauses it again.
     */
    class CheckTimerTask extends TimerTask {
        @Override
        public void run() {
            if (!flagPauseTimer) {
                // 119 queries go out before the count reaches 0 on the 120th tick.
                check33TimeoutCount--;
                if (check33TimeoutCount > 0) {
                    byte[] datas = DataCommands.checkUpdateStateByPage(currentPage);
                    DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                } else {
                    if (listener != null) {
                        listener.dismiss();
                        listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_MCU_CHECK_PAGER_TIME_OUT);
                        onDestroy();
                    }
                }
            }
        }
    }

    /**
     * Reconnects without changing currentStep, unlike connect(), so the STATE_CONNECTED callback
     * resumes the step that was interrupted.
     */
    private void connectUseByReconnect() {
        System.out.println("重连targetAddress == " + targetAddress);
        MeshLibraryManager.getInstance().connectDevice(targetAddress, this);
    }

    private void disconnect() {
        MeshLibraryManager.getInstance().disconnectWithoutRetry();
    }

    /**
     * Clears every pending timeout first so that no stale resend fires against a dropped link,
     * then arms only the reconnect judge.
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

    private void setFlagWaitingEvent(boolean flagWaitingEvent) {
        synchronized (objectFlagWaiting) {
            this.flagWaitingEvent = flagWaitingEvent;
        }
    }

    private boolean isFlagWaitingEvent() {
        synchronized (objectFlagWaiting) {
            return flagWaitingEvent;
        }
    }

    /**
     * Runs on the Handler's Looper for every delayed message. The per-step cases repeat the
     * request while retries remain and fail once retryCount runs out. Each first checks
     * currentStep, so a timeout left over from an earlier step does nothing.
     */
    private void processHandleMessage(Message msg) {
        System.out.println("当前STEP == " + currentStep + "" + retryCount);
        //超期没有EVENT 的标志了
        setFlagWaitingEvent(true);
        // flagWaitingEvent was just set to true above, so in the cases below isFlagWaitingEvent()
        // always holds, and only retryCount decides between resending and failing.
        switch (msg.what) {
            case HANDLE_RECONNECT_JUDGE:
                if (currentStep == STEP_CONNECT_DEVICE) {
                    System.out.println("当前count == " + reconnectCount);
                    // Post-decrement: with reconnectCount at 2, this reconnects at 2 and at 1, and
                    // the third judge takes the else branch.
                    if (reconnectCount-- > 0) {
                        reconnect();
                        System.out.println("进入了 HANDLE_RECONNECT_JUDGE == " + reconnectCount);
                    } else {
                        resetNormalCommandWithLongTimeout();
                        handler.removeMessages(HANDLE_RECONNECT_JUDGE);
                        // FAIL_CONNECT_TIME_OUT is not terminal: processListener treats the target
                        // as connected and moves on to the MCU presence check.
                        processListener(OnMcuUpdateListener.STATE.FAIL_CONNECT_TIME_OUT);
                    }
                }
                break;
            case HANDLE_DECIDE_BYTES:
                decideBitsNumberStep2();
                break;
            case HANDLE_CHECK_PAGES:
                if (checkFrameCount-- > 0) {
                    checkFrame(false);
                } else {
                    processListener(OnMcuUpdateListener.STATE.FAIL_MCU_CHECK_PAGER_TIME_OUT);
                }
                break;
            case STEP_CHECK_IS_HAVE_MCU:
                if (currentStep == STEP_CHECK_IS_HAVE_MCU) {
                    // Example: starting from 24, resends run while retryCount is 24 down to 1; at
                    // 0 the test fails, retryCount drops to -1, and the failure below is reported.
                    // The other step cases count the same way.
                    if (isFlagWaitingEvent() && retryCount-- > 0) {
                        requestCheckIsHaveMcu(false);
                    } else {
                        if (retryCount <= 0) {
                            resetNormalCommandWithLongTimeout();
                            processListener(OnMcuUpdateListener.STATE.FAIL_CHECK_IS_HAVE_MCU_TIME_OUT);
                        }
                    }
                }
                break;
            case STEP_REQUEST_START_UPGRADE:
                if (currentStep == STEP_REQUEST_START_UPGRADE) {
                    if (isFlagWaitingEvent() && retryCount-- > 0) {
                        requestStartUpgrade(false);
                    } else {
                        if (retryCount <= 0) {
                            resetNormalCommandWithLongTimeout();
                            processListener(OnMcuUpdateListener.STATE.FAIL_REQUEST_UPGRADE_TIME_OUT);
                        }
                    }
                }
                break;
            case STEP_SEND_FINISH:
                if (currentStep == STEP_SEND_FINISH) {
                    if (isFlagWaitingEvent() && retryCount-- > 0) {
                        requestFinishUpgrade(false);
                    } else {
                        if (retryCount <= 0) {
                            resetNormalCommandWithLongTimeout();
                            processListener(OnMcuUpdateListener.STATE.FAIL_REQUEST_FINISH_TIME_OUT);
                        }
                    }
                }
                break;
            case STEP_REQUEST_VERSION:
                if (currentStep == STEP_REQUEST_VERSION) {
                    if (isFlagWaitingEvent() && retryCount-- > 0) {
                        requestCheckSoftVersion(false);
                    } else {
                        if (retryCount <= 0) {
                            resetNormalCommandWithLongTimeout();
                            processListener(OnMcuUpdateListener.STATE.FAIL_CHECK_VERSION_TIME_OUT);
                        }
                    }
                }
                break;
            case STEP_SEND_BIN_SIZE:
                if (currentStep == STEP_SEND_BIN_SIZE) {
                    if (isFlagWaitingEvent() && retryCount-- > 0) {
                        requestSendBinSize2Mcu(false, binFileSize);
                    } else {
                        if (retryCount <= 0) {
                            resetNormalCommandWithLongTimeout();
                            requestStartUpgrade(false);
                            processListener(OnMcuUpdateListener.STATE.FAIL_SEND_BIN_SIZE_TIME_OUT);
                        }
                    }
                }
                break;
            case SINGLE_PAGER_DONE_CHECK_RESPONSE://步骤3时，里面的每一个命令的回应事件，这些事件发出去后没人回
                if (isFlagWaitingEvent() && retryCount-- > 0) {
                    handler.sendEmptyMessageDelayed(SINGLE_PAGER_DONE_CHECK_RESPONSE, CHECK_PAGER_STEP_TIME);
                    byte[] datas = DataCommands.checkUpdateStateByPage(currentPage);
                    System.out.println("在handler 里面的页 currentPage == " + currentPage);
                    Log.e("send", "values:" + BinaryUtils.bytesToHexString(datas));
                    DataModel.sendData(deviceEntity.getHardwareId(), datas, true);
                } else if (retryCount <= 0) {
                    System.out.println("妈蛋，重复三次了呀");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes every message code this class posts; used before reconnecting, on teardown, and when
     * an unsupported bin size is reported.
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

    //检测字节数量的类
    boolean flagCheck3Bytes = false;
    boolean flagCheck10Bytes = false;
    boolean flagSend10Bytes = true;
    int intCheck3Bytes;
    int intCheck10Bytes;
    int checkFrameCount = 0;

    private void decideBitsNumberStep1() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int unCaptureTimes = 5;
                    int captureTimes = 5;
                    flagCheck3Bytes = true;
                    flagCheck10Bytes = false;
                    while (--unCaptureTimes > 0) {
                        DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
                        Thread.sleep(100);
                    }
                    flagCheck3Bytes = false;
                    flagCheck10Bytes = true;
                    while (--captureTimes > 0) {
                        byte[] datas = DataCommands.checkUpdateStateByPage(currentPage);
                        DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                        Thread.sleep(100);
                    }
                    flagCheck10Bytes = false;
                    handler.sendEmptyMessageDelayed(HANDLE_DECIDE_BYTES, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void decideBitsNumberStep2() {
        System.out.println("intCheck10Bytes == " + intCheck10Bytes);
        System.out.println("intCheck3Bytes == " + intCheck3Bytes);
        if (intCheck10Bytes >= intCheck3Bytes) {
            flagSend10Bytes = true;
        } else {
            flagSend10Bytes = false;
        }
        currentPage = 0;
        requestSendSinglePage(currentPage);
    }

    boolean isClickStart = false;
    byte maxMarkPage = 0;
    /**
     * Step the state machine is in. Each request method sets it before sending, and timeouts,
     * connection callbacks and reply handlers read it to decide what to resume or ignore.
     */
    private int currentStep = STEP_IDLE;

    private void checkFrame(boolean startTimer) {
        flagSend10Bytes = true;
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
            return;
        }
        if (!flag128) {
            if (startTimer) {
                handler.removeMessages(HANDLE_CHECK_PAGES);
                byte[] datas = DataCommands.checkUpdateStateByPage(currentPage);
                DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, CHECK_PAGER_TIME_OUT);
                checkFrameCount = 20;
            } else {
                byte[] datas = DataCommands.checkUpdateStateByPage(currentPage);
                DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, CHECK_PAGER_TIME_OUT);
            }
            return;
        }
        if (flagSend10Bytes) {
            if (startTimer) {
                handler.removeMessages(HANDLE_CHECK_PAGES);
                byte[] datas = DataCommands.checkUpdateStateByPage(currentPage);
                DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, CHECK_PAGER_TIME_OUT);
                checkFrameCount = 20;
            } else {
                byte[] datas = DataCommands.checkUpdateStateByPage(currentPage);
                DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, CHECK_PAGER_TIME_OUT);
            }
        } else {
            if (startTimer) {
                handler.removeMessages(HANDLE_CHECK_PAGES);
                DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{(byte) 0xEA, 0x33, (byte) currentPage}, false);
                handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, CHECK_PAGER_TIME_OUT);
                checkFrameCount = 20;
            } else {
                DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{(byte) 0xEA, 0x33, (byte) currentPage}, false);
                handler.sendEmptyMessageDelayed(HANDLE_CHECK_PAGES, CHECK_PAGER_TIME_OUT);
            }
        }
    }

    /**
     * Milliseconds slept between consecutive line sends on worker threads; start() sets it to 100,
     * and repeated disconnects raise it by 10 each time.
     */
    private int STEP_TIME = 80;
    private int CHECK_PAGER_STEP_TIME = 100;

    /**
     * True when no page-send or line-resend worker is running; requestSendSinglePage and
     * requestCheckSendNextPage both refuse to start another until it is set back.
     */
    boolean flagSendCheckDone = true;

    private Object syncSendSingleObject = new Object();
    /**
     * Sends every line of page pageNum on a worker thread, with STEP_TIME between lines, then
     * resumes the status Timer so the device is polled about that page. If maps has no entry for
     * pageNum, it moves to the finish request instead.
     */
    private void requestSendSinglePage(final int pageNum) {
        // Set before the guard, so an 0xEB, 0x34 reply after any attempt resends missing lines
        // rather than restarting at page 0.
        isSendFirstPage = true;
        synchronized (syncSendSingleObject) {
            // Drops the call while another send is running; that worker resumes polling when it
            // ends, and the next status reply calls again.
            if (!flagSendCheckDone) {
                return;
            }
            pauseTimer();
            flagSendCheckDone = false;
            currentStep = STEP_SEND_PAGE_DATA;
            // A changed connection aborts the send and reconnects; currentStep is already
            // STEP_SEND_PAGE_DATA, so processReconnect resends currentPage.
            if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
                flagSendCheckDone = true;
                reconnect();
                return;
            }
            // Clears pending status retries and the waiting flag for the new page.
            resetNextSendState();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop reads line keys 0 to size-1 in order.
                    Map<Integer, byte[]> map = maps.get(pageNum);
                    if (map != null) {
                        for (int i = 0; i < map.size(); i++) {
                            byte[] datas = map.get(i);
                            DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                            try {
                                Thread.sleep(STEP_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e("在MCU中SINGLE = ", sendProgress + "");

                        // Example: page 3 with totalPager 8 reports 37.5.
                        sendProgress = currentPage * 100.0F / totalPager;
                        if (listener != null) {
                            listener.onProgress(sendProgress);
                        }
                        resumeTimer();
                        //增加一个回应事件
                        setFlagWaitingEvent(true);
                        // Released only after resumeTimer, so that the next status reply can start
                        // the following send.
                        flagSendCheckDone = true;
                    } else {
                        // Released before requestFinishUpgrade; this branch is taken when pageNum
                        // has no page, such as the index after the last page.
                        flagSendCheckDone = true;
                        requestFinishUpgrade(true);
                    }
                }
            }).start();
        }
    }

    private Object syncCheckSendNextPateObject = new Object();

    //移除大于单页包数的
    private List<Integer> removeLastPagerOverSize(List<Integer> srcList) {
        // Only the last page is trimmed: indices at or beyond totalLinesInLastPager are dropped.
        // Example: a last page of 7 lines with reported gaps [2, 9, 15] leaves [2]. Other pages
        // return the list unchanged.
        if (currentPage == totalPager - 1) {
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < srcList.size(); i++) {
                if (srcList.get(i) < totalLinesInLastPager) {
                    list.add(srcList.get(i));
                }
            }
            return list;
        }
        return srcList;
    }

    /**
     * Resends only the lines a status reply marks as missing for the page in srcEventBytes[2],
     * then resumes polling. If nothing remains missing, it advances to the next page or to the
     * finish request. Shares the flagSendCheckDone guard with requestSendSinglePage.
     */
    private void requestCheckSendNextPage(final byte[] srcEventBytes) {
        synchronized (syncCheckSendNextPateObject) {
            if (!flagSendCheckDone) {
                return;
            }
            pauseTimer();
            flagSendCheckDone = false;
            currentStep = STEP_CHECK_SEND_NEXT_PAGE;
            if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
                flagSendCheckDone = true;
                reconnect();
                return;
            }
            resetNextSendState();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The page comes from the reply, not the local counter, so a reply about
                        // an earlier page resends that page's lines.
                        currentPage = LUtils.byte2Int(srcEventBytes[2]);
                        System.out.println("requestCheckSendNextPage当前页 == " + currentPage);
                        Map<Integer, byte[]> map = maps.get(currentPage);
                        List<Integer> lines;
                        // The 128 and 256 reply layouts are turned into missing line indexes by
                        // different LUtils helpers.
                        if (flag128) {
                            lines = removeLastPagerOverSize(LUtils.getExceptionLinesNum(srcEventBytes));
                        } else {
                            lines = removeLastPagerOverSize(LUtils.getExceptionLinesNum256(srcEventBytes));
                        }
                        if (lines.size() > 0) {
                            for (int j = 0; j < lines.size(); j++) {
                                byte[] datas = map.get(lines.get(j));
                                Log.e("", BinaryUtils.bytesToHexString(datas));
                                DataModel.sendData(deviceEntity.getHardwareId(), datas, false);
                                Thread.sleep(STEP_TIME);
                            }
                            //更新数据进度
                            Log.e("", sendProgress + "");
                            sendProgress = currentPage * 100.0F / totalPager;
                            if (listener != null) {
                                listener.onProgress(sendProgress);
                            }
                            resumeTimer();
                            setFlagWaitingEvent(true);
                            flagSendCheckDone = true;
                        } else {
                            // An empty list after trimming means the page is complete; advancing
                            // here also covers a last page whose only gaps lay past its end.
                            currentPage++;
                            if (currentPage < maps.size()) {
                                // Released before the nested call, whose own guard would otherwise
                                // drop it.
                                flagSendCheckDone = true;
                                requestSendSinglePage(currentPage);
                            } else {
                                flagSendCheckDone = true;
                                requestFinishUpgrade(true);
                            }
                        }
                    } catch (Exception e) {
                        // On any exception, such as a null reply array replayed by
                        // processReconnect before a status reply arrived, it resumes polling and
                        // releases the guard so the next status reply can retry.
                        resumeTimer();
                        flagSendCheckDone = true;
                        Log.e("checkSendNextPage异常捕捉", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * True once any page send has been attempted; decides how an 0xEB, 0x34 reply is handled.
     */
    private boolean isSendFirstPage = false;

    /**
     * Entry point for mesh replies; ignored unless start() has run and no reset or onDestroy has
     * followed.
     */
    public void onEvent(MeshResponseEvent event) {
        if (isClickStart) {
            processMeshResponseEvent(event);
        }
    }

    /**
     * Entry point for mesh system events, gated the same way as onEvent.
     */
    public void onSystemEvent(MeshSystemEvent event) {
        if (isClickStart) {
            processSystemEvent(event);
        }
    }

    /**
     * A bridge connection while connecting or during the setup requests resumes that step; page
     * steps are left to the Timer and status replies.
     */
    private void processSystemEvent(MeshSystemEvent event) {
        System.out.println("" + event.what + "");
        if (event.what == MeshSystemEvent.SystemEvent.BRIDGE_CONNECTED) {
            if (currentStep == STEP_IDLE || currentStep == STEP_CONNECT_DEVICE ||
                    currentStep == STEP_CHECK_IS_HAVE_MCU ||
                    currentStep == STEP_REQUEST_START_UPGRADE ||
                    currentStep == STEP_REQUEST_VERSION ||
                    currentStep == STEP_SEND_BIN_SIZE) {
                if (isClickStart) {
                    processReconnect();
                }
            }
        }
    }

    /**
     * Sets the step before checking the connection, so a reconnect resumes this same request.
     * startTimer true marks a fresh request and refills retryCount, while timeouts pass false and
     * spend one retry.
     */
    private void requestCheckSoftVersion(boolean startTimer) {
        show(context.getString(R.string.mcu_upgrade_check_mcu_version));
        currentStep = STEP_REQUEST_VERSION;
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            if (startTimer) {
                resetNormalCommandWithLongTimeout();
            }
            DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
            handler.sendEmptyMessageDelayed(STEP_REQUEST_VERSION, COMMAND_RESPONSE_TIME_OUT);
            setFlagWaitingEvent(true);
        }
    }

    /**
     * Used only in 256 mode; in 128 mode it returns before touching currentStep. A reply of 0xEB,
     * 0x37 with byte 2 equal to 0x01 leads to the start request.
     */
    private void requestSendBinSize2Mcu(boolean startTimer, int binSize) {
        if (flag128) {
            return;
        }
        // Only the bytes at index 1 and index 0 of the helper's result are sent, in that order.
        byte[] binBytes = BinaryUtils.int2BytesByLH(binSize);
        show(context.getString(R.string.mcu_upgrade_send_bin_size_2_mcu));
        currentStep = STEP_SEND_BIN_SIZE;
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            if (startTimer) {
                resetNormalCommandWithLongTimeout();
            }
            DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{(byte) 0xEA, 0x37, binBytes[1], binBytes[0]}, false);
            setFlagWaitingEvent(true);
            handler.sendEmptyMessageDelayed(STEP_SEND_BIN_SIZE, COMMAND_RESPONSE_TIME_OUT);
        }
    }

    /**
     * First request after connecting; its reply, beginning 0xA8, 0x08, carries the answer in byte
     * 7.
     */
    private void requestCheckIsHaveMcu(boolean startTimer) {
        show(context.getString(R.string.mcu_upgrade_check_is_have_mcu));
        currentStep = STEP_CHECK_IS_HAVE_MCU;
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            if (startTimer) {
                resetNormalCommandWithLongTimeout();
            }
            DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
            setFlagWaitingEvent(true);
            handler.sendEmptyMessageDelayed(STEP_CHECK_IS_HAVE_MCU, COMMAND_RESPONSE_TIME_OUT);
        }
    }

    /**
     * Dispatches a received datagram by its first two bytes, after checking that it came from the
     * target's hardware id and has at least two bytes; each branch also checks the length it needs
     * before indexing. Replies that match no branch, or that come from other devices, are ignored.
     */
    public void processMeshResponseEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            System.out.println("" + event.what + "" + event.data.toString());
            int deviceId = event.data.getInt("DeviceIdSrc");
            byte[] datagramResponseBytes = event.data.getByteArray("DatagramOctets");
            System.out.println("event 的dataSrc == " + BinaryUtils.bytesToHexString(datagramResponseBytes));
            System.out.println("event deviceId == " + deviceId + " // enitityid == " + deviceEntity.getHardwareId());
            if (deviceEntity != null && datagramResponseBytes != null && datagramResponseBytes.length >= 2 && deviceId == deviceEntity.getHardwareId()) {
                // Start-upgrade reply: byte 2 equal to 0x01 starts sending from page 0; any other
                // value reports FAIL_MCU_DENY_UPGRADE.
                if (datagramResponseBytes[0] == (byte) 0xEB && datagramResponseBytes[1] == (byte) 0x30 && datagramResponseBytes.length > 2) {
                    cancelHandlerWithResponse(STEP_REQUEST_START_UPGRADE);
                    setFlagWaitingEvent(false);
                    if (datagramResponseBytes[2] == 0x01) {
                        currentPage = 0;
                        requestSendSinglePage(currentPage);
                    } else {
                        processListener(OnMcuUpdateListener.STATE.FAIL_MCU_DENY_UPGRADE);
                    }
                } else if (datagramResponseBytes[0] == (byte) 0xEB && datagramResponseBytes[1] == (byte) 0x32 && datagramResponseBytes.length > 2) {
                    // Finish reply: only byte 2 equal to 0x01 reports success; any other value
                    // makes no further request.
                    setFlagWaitingEvent(false);
                    cancelHandlerWithResponse(STEP_SEND_FINISH);
                    System.out.println("升级结束了，捕捉一下收到的内容== " + BinaryUtils.bytesToHexString(datagramResponseBytes));
                    if (datagramResponseBytes[2] == 0x01) {
                        ToastUtils.showToast("");
                        processUpgradeSuccess();
                    } else {
                        ToastUtils.showToast("");
                    }
                } else if (datagramResponseBytes[0] == (byte) 0xEB && datagramResponseBytes[1] == (byte) 0x33 && datagramResponseBytes.length >= (flag128 ? 6 : 9)) {
                    // Page-status reply: byte 2 is the page and the following bytes are a bitmap.
                    // Polling pauses while the reply is acted on, and the reply is kept for later
                    // resends.
                    pauseTimer();
                    setFlagWaitingEvent(false);
                    handler.removeMessages(SINGLE_PAGER_DONE_CHECK_RESPONSE);
                    datagramOctetsInSendNext = datagramResponseBytes;
                    if (flag128) {
                        // A byte of -1 is 0xFF: bytes 3 and 4 full plus the low six bits of byte
                        // 5, 22 bits in all set, counts as page complete; any clear bit goes to
                        // the resend path.
                        if (datagramResponseBytes[3] == -1 && datagramResponseBytes[4] == -1 && ((datagramResponseBytes[5] & 0x3F) == 0x3F)) {
                            // Both branches move to the next page; the map only records that this
                            // page was seen complete.
                            if (hadProcessPagerMap.get(datagramResponseBytes[2]) == null) {//没处理过
                                hadProcessPagerMap.put(datagramResponseBytes[2], datagramResponseBytes[2]);
                                currentPage = LUtils.byte2Int(datagramResponseBytes[2]) + 1;
                                System.out.println("128在回调的Null currentPage = " + currentPage);
                                requestSendSinglePage(currentPage);
                            } else {
                                currentPage = LUtils.byte2Int(datagramResponseBytes[2]) + 1;
                                System.out.println("128在回调的nonNull currentPage = " + currentPage);
                                requestSendSinglePage(currentPage);
                            }
                        } else {
                            //本页有未收到的包，补发这些包
                            requestCheckSendNextPage(datagramResponseBytes);
                        }
                    } else {
                        // 256 layout: bytes 3 to 7 full plus the low three bits of byte 8, 43 bits
                        // in all, must be set.
                        if (datagramResponseBytes[3] == -1 && datagramResponseBytes[4] == -1 && datagramResponseBytes[5] == -1 &&
                                datagramResponseBytes[6] == -1 && datagramResponseBytes[7] == -1 && ((datagramResponseBytes[8] & 0x07) == 0x07)) {
                            if (hadProcessPagerMap.get(datagramResponseBytes[2]) == null) {//没处理过
                                hadProcessPagerMap.put(datagramResponseBytes[2], datagramResponseBytes[2]);
                                currentPage = LUtils.byte2Int(datagramResponseBytes[2]) + 1;
                                System.out.println("256在回调的currentPage = " + currentPage);
                                requestSendSinglePage(currentPage);
                            } else {
                                currentPage = LUtils.byte2Int(datagramResponseBytes[2]) + 1;
                                System.out.println("256在回调的currentPage = " + currentPage);
                                requestSendSinglePage(currentPage);
                            }
                        } else {
                            //本页有未收到的包，补发这些包
                            requestCheckSendNextPage(datagramResponseBytes);
                        }
                    }
                } else if (datagramResponseBytes[0] == (byte) 0xEB && datagramResponseBytes[1] == (byte) 0x34) {
                    //启动页启动发
                    System.out.println("currentStep == " + currentStep);
                    // While still idle, or before any page was attempted, the device gets page 0;
                    // otherwise the last stored status reply drives a resend of its missing lines.
                    if (currentStep == STEP_IDLE || !isSendFirstPage) {
                        System.out.println("回调进入了请求APP 1");
                        currentPage = 0;
                        requestSendSinglePage(currentPage);
                    } else {
                        System.out.println("回调进入了请求APP 2");
                        requestCheckSendNextPage(datagramOctetsInSendNext);
                    }
                } else if (datagramResponseBytes[0] == (byte) 0xEB && datagramResponseBytes[1] == (byte) 0x35 && datagramResponseBytes.length > 4) {
                    setFlagWaitingEvent(false);
                    cancelHandlerWithResponse(STEP_REQUEST_VERSION);
                    // Version reply: byte 4 is the MCU's current version. Example: target 0x05 and
                    // current 0x03 go on; current 0x05 stops with STATE_VERSION_LEAST, without
                    // resetting state.
                    currentMcuSoftwareVersion = datagramResponseBytes[4];
                    //判断MCU版本是否已不低于目标版本
                    if (targetMcuSoftwareVersion <= currentMcuSoftwareVersion) {
                        dismiss();
                        ToastUtils.showToast(context.getString(R.string.mcu_upgrade_mcu_version_higher));
                        if (listener != null) {
                            listener.onStateUpdate(OnMcuUpdateListener.STATE.STATE_VERSION_LEAST);
                        }
                    } else {
                        // The step check keeps a late duplicate version reply from restarting the
                        // flow once later steps are under way.
                        if (currentStep == STEP_REQUEST_VERSION) {
                            if (flag128) {
                                //启动准备开始升级
                                requestStartUpgrade(true);
                            } else {
                                //发包大小
                                requestSendBinSize2Mcu(true, binFileSize);
                            }
                        }
                    }
                } else if (datagramResponseBytes[0] == (byte) 0xA8 && datagramResponseBytes[1] == (byte) 0x08 && datagramResponseBytes.length > 7) {
                    // MCU presence reply: byte 7 equal to 0x01 ends with STATE_NO_MCU, and 0x02
                    // goes on to the version check; other values only cancel the pending retry.
                    setFlagWaitingEvent(false);
                    cancelHandlerWithResponse(STEP_CHECK_IS_HAVE_MCU);
                    if (datagramResponseBytes[7] == 0x01) {
                        isHaveMcu = false;
                        dismiss();
                        ToastUtils.showToast(context.getString(R.string.mcu_upgrade_no_mcu));
                        if (listener != null) {
                            listener.onStateUpdate(OnMcuUpdateListener.STATE.STATE_NO_MCU);
                        }
                    } else if (datagramResponseBytes[7] == 0x02) {
                        isHaveMcu = true;
                        //检查版本号
                        requestCheckSoftVersion(true);
                    }
                } else if (datagramResponseBytes[0] == (byte) 0xEB && datagramResponseBytes[1] == (byte) 0x37 && datagramResponseBytes.length > 2) {
                    // Bin-size reply: byte 2 equal to 0x00 reports the size as unsupported and
                    // tears down; 0x01 goes on to the start request.
                    setFlagWaitingEvent(false);
                    cancelHandlerWithResponse(STEP_SEND_BIN_SIZE);
                    if (datagramResponseBytes[2] == 0x00) {//mcu不支持256字节的升级
                        processListener(OnMcuUpdateListener.STATE.FAIL_SEND_BIN_SIZE_TIME_OUT);
                        removeAllHandler();
                        dismiss();
                        ToastUtils.showToast(context.getString(R.string.mcu_upgrade_not_support_size));
                    } else if (datagramResponseBytes[2] == 0x01) {//支持，请求升级
                        requestStartUpgrade(true);
                    }
                }
            }
        }
    }

    /**
     * Maps an outcome to listener calls; every case except FAIL_CONNECT_TIME_OUT ends with
     * resetMcuAllState, which ends the run.
     */
    private void processListener(OnMcuUpdateListener.STATE state) {
        switch (state) {
            case FAIL_CHECK_IS_HAVE_MCU_TIME_OUT:
                if (listener != null) {
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_CHECK_IS_HAVE_MCU_TIME_OUT);
                }
                resetMcuAllState();
                break;
            case FAIL_CHECK_VERSION_TIME_OUT:
                if (listener != null) {
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_CHECK_VERSION_TIME_OUT);
                }
                resetMcuAllState();
                break;
            case FAIL_CONNECT_TIME_OUT:
                System.out.println("进入了超时连接，和FAIL_CONNECT_TIME_OUT");
                // Treats the target as connected so that the address checks in the request methods
                // pass, then goes on to the MCU check.
                currentConnectAddress = targetAddress;
                requestCheckIsHaveMcu(true);
                break;
            case FAIL_REQUEST_UPGRADE_TIME_OUT:
                removeAllHandler();
                dismiss();
                if (listener != null) {
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_REQUEST_UPGRADE_TIME_OUT);
                }
                resetMcuAllState();
                break;
            case FAIL_REQUEST_FINISH_TIME_OUT:
                if (listener != null) {
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_REQUEST_FINISH_TIME_OUT);
                }
                resetMcuAllState();
                break;
            case FAIL_SEND_BIN_SIZE_TIME_OUT:
                if (listener != null) {
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_SEND_BIN_SIZE_TIME_OUT);
                }
                resetMcuAllState();
                break;
            case FAIL_MCU_CHECK_PAGER_TIME_OUT:
                if (listener != null) {
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_MCU_CHECK_PAGER_TIME_OUT);
                }
                resetMcuAllState();
                break;
            case FAIL_MCU_DENY_UPGRADE:
                if (listener != null) {
                    listener.onStateUpdate(OnMcuUpdateListener.STATE.FAIL_MCU_DENY_UPGRADE);
                }
                resetMcuAllState();
                break;
            case SUCCESS_DONE:
                if (listener != null) {
                    listener.onSuccess();
                }
                resetMcuAllState();
                break;
        }
    }

    public void processUpgradeSuccess() {
        processListener(OnMcuUpdateListener.STATE.SUCCESS_DONE);
    }

    /**
     * Ends a run. dismiss must come before the listener is set to null because it calls
     * listener.dismiss(); afterwards events are ignored and the Timer is stopped.
     */
    public void resetMcuAllState() {
        dismiss();
        listener = null;
        removeAllHandler();
        isClickStart = false;
        stopTimerTask();
    }

    /**
     * Removes the pending timeout for one step after its reply arrives; steps without a case here
     * are left alone.
     */
    private void cancelHandlerWithResponse(int step) {
        switch (step) {
            case STEP_CHECK_IS_HAVE_MCU:
                handler.removeMessages(STEP_CHECK_IS_HAVE_MCU);
                break;
            case STEP_REQUEST_START_UPGRADE:
                handler.removeMessages(STEP_REQUEST_START_UPGRADE);
                break;
            case STEP_CHECK_SEND_NEXT_PAGE:
                handler.removeMessages(STEP_CHECK_SEND_NEXT_PAGE);
                break;
            case STEP_SEND_FINISH:
                handler.removeMessages(STEP_SEND_FINISH);
                break;
            case STEP_SEND_PAGE_DATA:
                handler.removeMessages(STEP_SEND_PAGE_DATA);
                break;
            case STEP_REQUEST_VERSION:
                handler.removeMessages(STEP_REQUEST_VERSION);
                break;
        }
    }

    /**
     * Called on connection or bridge events: clears all timeouts, then reissues the request for
     * whichever step was interrupted, passing true so that retries start fresh.
     * STEP_CHECK_SEND_NEXT_PAGE replays the last stored status reply.
     */
    private void processReconnect() {
        removeAllHandler();
        switch (currentStep) {
            case STEP_CONNECT_DEVICE:
            case STEP_IDLE:
            case STEP_CHECK_IS_HAVE_MCU:
                requestCheckIsHaveMcu(true);
                break;
            case STEP_REQUEST_START_UPGRADE:
                requestStartUpgrade(true);
                break;
            case STEP_CHECK_SEND_NEXT_PAGE:
                requestCheckSendNextPage(datagramOctetsInSendNext);
                break;
            case STEP_SEND_FINISH:
                requestFinishUpgrade(true);
                break;
            case STEP_REQUEST_VERSION:
                requestCheckSoftVersion(true);
                break;
            case STEP_SEND_BIN_SIZE:
                requestSendBinSize2Mcu(true, binFileSize);
                break;
            case STEP_SEND_PAGE_DATA:
                requestSendSinglePage(currentPage);
                break;
        }
    }

    /**
     * Uses the short retry budget; reached when no page exists at the requested index, or when the
     * last page has no missing lines left.
     */
    private void requestFinishUpgrade(boolean startTimer) {
        show(context.getString(R.string.mcu_upgrade_finish));
        currentStep = STEP_SEND_FINISH;
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            if (startTimer) {
                resetNormalCommandWithShortTimeout();
            }
            DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
            handler.sendEmptyMessageDelayed(STEP_SEND_FINISH, COMMAND_RESPONSE_TIME_OUT);
            setFlagWaitingEvent(true);
        }
    }

    /**
     * In 128 mode it follows the version check directly; in 256 mode it follows an accepted bin
     * size.
     */
    private void requestStartUpgrade(boolean startTimer) {
        currentStep = STEP_REQUEST_START_UPGRADE;
        show(context.getString(R.string.mcu_upgrade_request_start));
        if (!LUtils.macAddColon(targetAddress).equals(LUtils.macAddColon(currentConnectAddress))) {
            reconnect();
        } else {
            if (startTimer) {
                resetNormalCommandWithLongTimeout();
            }
            DataModel.sendData(deviceEntity.getHardwareId(), new byte[]{}, false);
            handler.sendEmptyMessageDelayed(STEP_REQUEST_START_UPGRADE, COMMAND_RESPONSE_TIME_OUT);
            setFlagWaitingEvent(true);
        }
    }

    /**
     * Used at the start of each page send or resend; unlike the helpers below, it refills retries
     * without removing the current step's timeout.
     */
    private void resetNextSendState() {
        retryCount = COMMAND_TIME_OUT_RETRY_TIMES_LONG;
        handler.removeMessages(SINGLE_PAGER_DONE_CHECK_RESPONSE);
        setFlagWaitingEvent(false);
    }

    /**
     * Removes pending messages whose code is currentStep, so callers set currentStep first; this
     * clears stale timeouts of the request about to be sent.
     */
    private void resetNormalCommandWithLongTimeout() {
        retryCount = COMMAND_TIME_OUT_RETRY_TIMES_LONG;
        setFlagWaitingEvent(false);
        handler.removeMessages(currentStep);
    }

    private void resetNormalCommandWithShortTimeout() {
        retryCount = COMMAND_TIME_OUT_RETRY_TIMES_SHORT;
        setFlagWaitingEvent(false);
        handler.removeMessages(currentStep);
    }

    /**
     * Counts disconnects since start(); from the fifth one on, each disconnect slows line sending
     * and status retries by 10 ms.
     */
    private int disConnectCount = 0;

    /**
     * Only STATE_CONNECTED and STATE_DISCONNECTED are handled.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.e("状态发生了改变 status == ", String.valueOf(status));
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            System.out.println("真的连接上了");
            // Recorded even when no run is active, so the address checks always use the latest
            // connection.
            currentConnectAddress = gatt.getDevice().getAddress();
            // Resumes the step that was current; after connect() this is STEP_CONNECT_DEVICE,
            // which starts the MCU presence check.
            if (isClickStart) {
                processReconnect();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Post-increment: counts 0 to 3 pass without effect, and the fifth disconnect (count
            // 4) is the first to add 10 ms.
            if (disConnectCount++ > 3) {
                STEP_TIME += 10;
                CHECK_PAGER_STEP_TIME += 10;
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        System.out.println("状态发生了改变 == onServicesDiscovered");
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        System.out.println("");
    }

    /**
     * Ticks left before the page-status poll gives up; resumeTimer refills it to 120, and 120 ×
     * 500 ms is about 60 s.
     */
    int check33TimeoutCount = 120;
    /**
     * Starts paused, so the Timer sends nothing until the first page has gone out.
     */
    boolean flagPauseTimer = true;
    boolean flagTimerHadStart = false;
    CheckTimerTask timerTask;

    private void pauseTimer() {
        flagPauseTimer = true;
    }

    private void resumeTimer() {
        check33TimeoutCount = 120;
        flagPauseTimer = false;
    }

    /**
     * Schedules CheckTimerTask after 100 ms and then every 500 ms; a second call while it runs is
     * ignored.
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
        timer.schedule(timerTask, 100, 500);
        flagTimerHadStart = true;
    }

    /**
     * A cancelled Timer cannot schedule again, so both references are dropped and startTimerTask
     * builds new ones on the next start().
     */
    private void stopTimerTask() {
        if (timer != null && timerTask != null) {
            if (flagTimerHadStart) {
                timer.cancel();
                timer = null;
                timerTask = null;
                flagTimerHadStart = false;
            }
        }
    }

    /**
     * Tears down without notifying the listener; pending Handler messages and the Timer stop, but
     * a worker thread already sending lines runs to its end.
     */
    public void onDestroy() {
        stopTimerTask();
        flagTimerHadStart = false;
        isClickStart = false;
        removeAllHandler();
    }

    /**
     * Page index to (line index to line bytes), built by getAllDatas in start() and read by the
     * worker threads.
     */
    private Map<Integer, Map<Integer, byte[]>> maps;

    public void show(String information) {
        if (listener != null) {
            listener.onInformation(information);
        }
    }

    /**
     * Also closes the shared SimpleDialog, whether or not a listener is set.
     */
    public void dismiss() {
        if (listener != null) {
            listener.dismiss();
        }
        SimpleDialog.getInstance().dismiss();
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
}
