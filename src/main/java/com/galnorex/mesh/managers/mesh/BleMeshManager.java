/*
 * Keeps one process-wide connection to a Bluetooth mesh network and tells registered MeshListener
 * watchers whether it is ready. startMonitor loads the current user's devices from
 * DeviceRepository (skipping gateway and PANGU hardware), arms a 30-second timeout and starts a
 * 5-second low-latency BLE scan that collects bridge adverts. When the scan times out,
 * processAllScan either reports ready or starts a timer that tries the strongest not-yet-tried
 * bridge every 8 seconds. isAllReady becomes true on a GATT connection or a BRIDGE_CONNECTED bus
 * event, and false on disconnect or when Bluetooth turns off. State lives in fields shared by the
 * Handler, the scan callback, the bus subscribers and the timer thread.
 */
package com.galnorex.mesh.managers.mesh;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;

import com.calterex.ixteno.AdvertType;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.bluetooth.MyBleGattCallback;
import com.calterex.csrmeshdemo2.data.model.listeners.LogLevel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.managers.enumeration.MeshState;
import com.galnorex.mesh.managers.interfaces.MeshListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.PermissionUtils;
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class BleMeshManager extends Thread implements MyBleGattCallback {
    private final String TAG = this.getClass().getSimpleName()+" ";

    private boolean mScanning = false;

    private CompositeDisposable compositeDisposable;
    /**
     * Length of one scan window; scanTimeUpRunnable fires after it to stop scanning and evaluate
     * the results.
     */
    private final long BLE_SCAN_TIME_OUT =5000; //ms
    private BluetoothLeScanner leScanner;
    private BluetoothAdapter bluetoothAdapter;
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    private boolean isAllReady = false;
    private static BleMeshManager instance;
    /**
     * Monitoring deadline posted by entryStart; onReady removes it, so StateMonitorTimeout is
     * reported only if no ready signal arrives within 30 s.
     */
    private final long ONCE_TIME_OUT = 30000; //ms
    private Activity activity;
    private Runnable requestOnceTimeout = new Runnable() {
        @Override
        public void run() {
            onNotReady(MeshState.StateMonitorTimeout,"");
        }
    };
    private Context mContext;
    private List<MeshListener> watchers = new ArrayList<>();

    private BleMeshManager() {
        mContext = App.get().getApplicationContext();
        initAll();
    }

    /**
     * Creates and starts the instance on first call; onDestroy sets instance back to null, so the
     * next call builds a fresh one and runs initAll again.
     */
    public static BleMeshManager getInstance() {
        if (instance == null){
            instance = new BleMeshManager();
            instance.start();
        }
        return instance;
    }

    /**
     * 返回当前Mesh网络是否正常
     * @return
     */
    public boolean isAllReady() {
        return isAllReady;
    }

    /**
     *  开始进入监听
     */
    public void startMonitor(Activity activity, MeshListener callback) {
        this.activity = activity;
        addWatcher(callback);
        entryStart();
    }

    /**
     *  开始进入监听
     */
    public void startMonitor(Activity activity) {
        this.activity = activity;
        entryStart();
    }

    /**
     * 添加回调
     * @param callback
     */
    public void addWatcher(MeshListener callback) {
        // Locking on watchers pairs with copyWatchers, so callbacks iterate a snapshot while other
        // threads add or remove. Null and duplicate callbacks are ignored.
        synchronized (watchers) {
            if (callback != null && !watchers.contains(callback)){
                watchers.add(callback);
            }
            System.out.println("watchers size："+watchers.size() );
        }
    }

    /** 移除回调 */
    public void removeAll(){
        synchronized (watchers) {
            if (watchers.size()>0) watchers.clear();
        }
    }

    /**
     * 移除回调
     * @param callback
     */
    public void removeWatcher(MeshListener callback) {
        synchronized (watchers) {
            if (callback != null && watchers.contains(callback)){
                watchers.remove(callback);
            }
        }
    }

    private List<String> needConnectMac = new ArrayList<>();
    /**
     * Already ready: watchers get onReady at once. Otherwise the device list is reloaded from the
     * database if flagged, and a scan is started.
     */
    private void entryStart(){
        System.out.println("entryStart" );
        if (isAllReady) {
            onReady();
        }else {
            if (isNeedSyncDatabase) {
                // The query runs on the io scheduler, but the result is posted to mHandler, so
                // deviceEntities is rebuilt on the handler's thread. Entries with a null or empty
                // MAC and gateway or PANGU hardware are dropped.
                addDispose(DeviceRepository.getInstance().getAllByCurrentUser().subscribeOn(Schedulers.io()).subscribe(list -> mHandler.post(() -> {
                    deviceEntities.clear();
                    for (DeviceEntity deviceEntity : list) {
                        if (deviceEntity.getMac()!=null && !deviceEntity.getMac().isEmpty()) {
                            if (ProductType.getByName(deviceEntity.getHardwareName())  == ProductType.GATEWAY ||
                                    ProductType.getByName(deviceEntity.getHardwareName()) == ProductType.PANGU)
                                continue;
                            else
                                deviceEntities.add(deviceEntity);
                        }
                    }
                    isNeedSyncDatabase = false;
                    Log.e(TAG,"当前MESH设备数量 = "+deviceEntities.size());
                    // Uses the unfiltered list size. If the user owns only one gateway,
                    // list.size() is 1, so the else branch runs with an empty deviceEntities and
                    // no direct connect.
                    if (list.size()<1 && MeshLibraryManager.getInstance().isChannelReady()) {
                        onReady();
                    }else {
                        //以当前MESH数据库建立MESH连接
                        allDeviceMac.clear();
                        for (DeviceEntity deviceEntity : deviceEntities) {
                            allDeviceMac.add(deviceEntity.getMac());
                        }
                        mHandler.postDelayed(requestOnceTimeout,ONCE_TIME_OUT);
                        System.out.println("entryStart isNeedSyncDatabase" );
                        checkBleIsEnabled();
                        if (!deviceEntities.isEmpty()) {
                            // Besides scanning, it tries a direct connection to the first stored
                            // device; the outcome arrives in onConnectionStateChange.
                            connectDevice(deviceEntities.get(0).getMac());
                        }
                    }
                }),e->{Log.e(TAG,"操作数据库出错 = "+e.getMessage());}));
            }else {
                System.out.println("entryStart isNotNeedSyncDatabase" );
                //以当前MESH数据库建立MESH连接
                mHandler.postDelayed(requestOnceTimeout,ONCE_TIME_OUT);
                checkBleIsEnabled();
            }
        }
    }

    /**
     * 在需要重新调用entryStart情况，调用此方法
     */
    public void retry() throws Exception {
        // activity is null until startMonitor has run, so retry refuses to restart monitoring
        // before then.
        if (activity==null) throw new Exception("retry 要求 activity 不能为空！");
        entryStart();
    }


    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        Log.e(TAG,"onEvent有回调 event.what == "+event.what);
        // CHANNEL_READY is only logged; readiness comes from BRIDGE_CONNECTED, a GATT connection
        // or the scan checks.
        if (event.what == MeshSystemEvent.SystemEvent.CHANNEL_READY) {
            //通道Ready
            Log.e(TAG,"onEvent 通道Ready");
        } else if (event.what == MeshSystemEvent.SystemEvent.CHANNEL_NOT_READY) {
            //通道NotReady
            onNotReady(MeshState.StateChannelNotReady,"");
            Log.e(TAG,"onEvent 通道NotReady");
        } else if (event.what == MeshSystemEvent.SystemEvent.DEVICE_SCANNED){
            final BluetoothDevice device = event.data.getParcelable("Device");
            Log.e(TAG,"onEvent搜索到的设备：mac = "+device.getAddress());
            // The address is stored without colons and in upper case, the same form pureMac
            // produces, so checkOnEventScans can compare it with stored MACs.
            alreadyFoundBridge.add(device.getAddress().replace(":","").toUpperCase());
        } else if (event.what == MeshSystemEvent.SystemEvent.BRIDGE_CONNECTED) {
            //成功连上Mesh
            isAllReady = true;
            onReady();
        }
    }

    private HashSet<String> alreadyFoundBridge = new HashSet<>();
    private HashSet<String> discoverMeshDevices = new HashSet<>();
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            // The MAC is derived from the advertised UUID by LUtils and normalised like the other
            // MAC sets before it is stored.
            case DEVICE_UUID:
                ParcelUuid uuid = event.data.getParcelable("UUID");
                String uuidStr = uuid.toString().toUpperCase();
                String mac = LUtils.getMacByUuid(uuidStr);
                discoverMeshDevices.add(mac.replace(":","").toUpperCase());
                break;
            default:
                break;
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the singleton, so the
     * timeouts and posted work run there.
     */
    private Handler mHandler = new Handler();

    /** 确认当前Mesh设备是否在Mesh网络中*/
    public boolean checkIsInMeshNetwork() {
        if (!isBleEnable())
            return false;

         return scanMeshDevices.size() > 0 || isAllReady;
    }

    /**
     * Passing this as the GATT callback routes connection changes to onConnectionStateChange. Null
     * or empty MACs are silently skipped.
     */
    private void connectDevice(String mac) {
        if (mac!=null && !mac.isEmpty()) {
            Log.e(TAG,"连接的MAC = "+mac);
            MeshLibraryManager.getInstance().connectDevice(mac,this);
        }
    }

    public boolean isBleEnable() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 蓝牙启用成功，再开始扫描
     */
    private void checkBleIsEnabled() {
        if (bluetoothAdapter.isEnabled()){
            startScan();
        }else {
            onNotReady(MeshState.StateBleNotEnable,"");
        }
    }

    public boolean isBleEnabled(){
        return bluetoothAdapter.isEnabled();
    }
    /**
     * @param isGoSettings boolean
     * true：启动系统请求开启蓝牙的页面；
     * false：直接开启蓝牙；
     */
    public void requestEnableBle(boolean isGoSettings) {
        // The settings route uses the stored activity; false calls BluetoothAdapter.enable()
        // directly with no user prompt.
        if (isGoSettings){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivity(enableBtIntent);
        }else
            bluetoothAdapter.enable();
    }

    public void requestEnableGps() {
    }

    /**
     * On API 23 and later this is false only when both the GPS and the network location providers
     * are off; below API 23 it returns true.
     */
    private boolean checkGpsIsEnable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean isOpenGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isOpenNetwork = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(!isOpenGps && !isOpenNetwork) {
               return false;
            }
        }
        return true;
    }

    public void showRequestBleEnableDialog(Context context) {
        // Posted through mHandler so it can be called from any thread. Cancelling reports
        // StateClickCancelOpen to watchers.
        mHandler.post(()->{
            RequestEnableBleDialog dialog = new RequestEnableBleDialog();
            dialog.show(context);
            dialog.setCancelListener(() -> {
                onNotReady(MeshState.StateClickCancelOpen,"");
            });
        });

    }

    /**
     * @param context
     */
    public void showRequestBleEnableDialogWithOk(Context context) {
        // Neutral is cancel and negative is OK. OK opens the system enable request and still
        // reports StateClickOkOpen as not-ready; actual readiness follows from the STATE_ON
        // broadcast.
        mHandler.post(()->{
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_error_ble_not_enabled)
                    .setMessage(R.string.error_message_enable_bluetooth)
                    .setNeutralButton(R.string.dialog_action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNotReady(MeshState.StateClickCancelOpen,"");
                        }
                    })
                    .setNegativeButton(R.string.dialog_action_ok,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestEnableBle(true);
                            onNotReady(MeshState.StateClickOkOpen,"");
                        }
                    })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create()
                    .show();
        });
    }


    public void showGpsPermissionEnableDialog(Context context) {
        // Unlike the Bluetooth dialogs, this is built and shown on the calling thread, not posted
        // through mHandler. OK opens the location settings without notifying watchers.
        new android.app.AlertDialog.Builder(context)
                .setTitle(R.string.dialog_error_Location_not_enabled_detail)
                .setMessage(R.string.error_message_enable_Location_detail)
                .setNeutralButton(R.string.dialog_action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNotReady(MeshState.StateClickCancelOpen,"");
                    }
                })
                .setNegativeButton(R.string.dialog_action_ok,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create()
                .show();
    }

    public void requestGpsPermission(Activity activity) {
        // All three permission outcomes are empty handlers, so granting or refusing coarse
        // location changes no state here and notifies no watcher.
        RxErrorHandler mRxErrorHandler = RxErrorHandler.builder().with(activity).responseErrorListener(ResponseErrorListener.EMPTY).build();
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {}
            @Override
            public void onRequestPermissionFailure(List<String> permissions) {}
            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {}
        }, new RxPermissions(activity), mRxErrorHandler, "android.permission.ACCESS_COARSE_LOCATION");
    }

    private void initBluetoothAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off, which is why startScan and
        // the STATE_ON broadcast fetch it again.
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    private void initMesh() {
        MeshLibraryManager.initInstance(App.get().getApplicationContext(), MeshLibraryManager.MeshChannel.BLUETOOTH, LogLevel.DEBUG);
    }

    private boolean isBusRegistered = false;
    /**
     * Runs from the constructor and again on each Bluetooth STATE_ON. The flags keep the bus and
     * receiver registrations single, while initMesh and notifyPlace repeat every time.
     */
    private void initAll() {
        initMesh();
        if (!isBusRegistered) {
            App.bus.register(this);
            isBusRegistered = true;
        }
        initBluetoothAdapter();
        registerReceiver();
        notifyPlace();
    }

    private void startScan() {
        // Clearing the tried-MAC set lets the timer attempt every bridge again after a fresh scan.
        // scanMeshDevices is not cleared here, so results accumulate across scans until Bluetooth
        // turns on again.
        isProcessMac.clear();
        if ((leScanner == null || bluetoothAdapter == null))
            initBluetoothAdapter();

        // mScanning prevents a second startScan call from registering the callback twice while a
        // window is open.
        if (!mScanning && isBluetoothAvailable()) {
            // 开启扫描要求权限，
            mScanning = true;
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

            if ((isBluetoothAvailable()))
                leScanner.startScan(null, scanSettings, scanCallback);
            mHandler.postDelayed(scanTimeUpRunnable, BLE_SCAN_TIME_OUT);
        }
    }

    /**
     * Does nothing unless a scan is running and the adapter is usable; in that case mScanning
     * stays set and the timeout runnable remains queued.
     */
    private void stopScan() {
        if (mScanning && isBluetoothAvailable()) {
            mScanning = false;
            // 停止扫描要求权限
            if ((isBluetoothAvailable()))
                leScanner.stopScan(scanCallback);
            mHandler.removeCallbacks(scanTimeUpRunnable);
        }
    }

    /**
     * Requires both isEnabled and STATE_ON, so a scanner obtained earlier is not used while the
     * adapter is turning on or off.
     */
    private boolean isBluetoothAvailable() {
        return leScanner != null && bluetoothAdapter!=null && bluetoothAdapter.isEnabled() &&
                bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    private Runnable scanTimeUpRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            // Cleared again because stopScan leaves the flag set when Bluetooth is unavailable;
            // without this, later startScan calls would be blocked.
            mScanning = false;
            //判断当前MESH数据是否有数据并且通道是否Ready
            processAllScan();
        }
    };
    private List<ScanResult> scanMeshDevices = new ArrayList<>();
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // The mesh library classifies the raw advert bytes; only adverts classed as IS_BRIDGE
            // go further.
            AdvertType advertType = MeshLibraryManager.getInstance().getMeshAdvertType(result.getScanRecord().getBytes());
            if (advertType==AdvertType.IS_BRIDGE) {
                //以此设备，建立MESH连接
                if (result.getDevice() != null && result.getDevice().getName() != null) {
                    if (ProductType.GATEWAY != ProductType.getByName(result.getDevice().getName())) {
                        // The same device can be added many times, once per advert; the timer
                        // tolerates this through isProcessMac. Unnamed devices and gateway names
                        // are not stored.
                        synchronized (scanMeshDevices) {
                            scanMeshDevices.add(result);
                        }
                    }

                }
                // Runs on every bridge advert, even an unnamed one, so readiness can be reported
                // before the 5-second window ends.
                processAllScan();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.e(TAG,"MESH服务状态发生了改变 newState = "+newState);
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            Log.e(TAG,"MESH服务连接上了,name:"+gatt.getDevice().getName()+",mac:"+gatt.getDevice().getAddress());
            isAllReady = true;
            onReady();
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            Log.e(TAG,"MESH服务断开了");
            isAllReady = false;
            if (!mScanning){
                startScan();
            }
        } else {
            isAllReady = false;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {}
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {}
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {}
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {}
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {}

    private Timer timer;
    private AutoConnectTimerTask timerTask;
    private boolean isTimerHadStart = false;
    private boolean isPauseTimer = false;
    private boolean isNeedSyncDatabase = true;
    /**
     * Normalised MACs the timer has already tried in the current round. It is cleared by
     * startScan, when the scan list is empty, and on every Bluetooth on or off broadcast.
     */
    HashSet<String> isProcessMac = new HashSet<>();
    /**
     * Runs on the java.util.Timer thread, not the Handler thread, so it reads scanMeshDevices only
     * through a locked copy.
     */
    class AutoConnectTimerTask extends TimerTask{

        @Override
        public void run() {
            // Retries notifyPlace on each tick while an earlier call found the mesh service absent
            // or the passphrase unchanged.
            if (isNeedCallDueMeshNotReady) {
                notifyPlace();
            }
            // Connection attempts are skipped while paused, already connected, or with Bluetooth
            // off.
            if (!isPauseTimer && !isAllReady && bluetoothAdapter.isEnabled()) {
                boolean isConnectSuccess = false;
                List<ScanResult> tempScanMeshDevices;
                synchronized (scanMeshDevices) {
                    tempScanMeshDevices = new ArrayList<>(scanMeshDevices);
                }

                // Strongest first: for RSSI -50 and -70, compare returns -70 - (-50) = -20, so -50
                // sorts ahead.
                Collections.sort(tempScanMeshDevices, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult d1, ScanResult d2) {
                        //按信号从大到小排序
                        return d2.getRssi() - d1.getRssi();
                    }
                });
                // At most one untried bridge is connected per tick, so with the 8-second period
                // the next candidate is tried about 8 s later if this one does not connect.
                for (ScanResult scanResult : tempScanMeshDevices) {
                    if (isConnectSuccess) break;
                    // The MAC passed to connectDevice has its colons removed and is upper case.
                    String mac = scanResult.getDevice().getAddress().replace(":", "").toUpperCase();
                    if (!isProcessMac.contains(mac)) {
                        isProcessMac.add(mac);
                        //先断开之前的服务
                        MeshLibraryManager.getInstance().disconnectWithoutRetry();
                        connectDevice(mac);
                        isConnectSuccess = true;

                    }
                }

                // No bridges collected: the round is reset, a new scan starts and all library
                // connections are closed. If every collected bridge has been tried, nothing
                // happens until a rescan clears isProcessMac.
                if (tempScanMeshDevices.size() < 1) {
                    Log.e(TAG, "scan到的设备已经小于1了");
                    isProcessMac.clear();
                    startScan();
                    MeshLibraryManager.getInstance().disconnectAllDevices();
                }
            }
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so both objects are dropped and startTimerTask
     * creates new ones.
     */
    private void stopTimerTask() {
        if (timerTask!=null) {
            if (timer != null) {
                timer.cancel();
                timerTask = null;
                timer = null;
            }
        }
        isTimerHadStart = false;
        isPauseTimer = false;
    }

    private void startTimerTask() {
        isPauseTimer = false;
        // Guards against scheduling the same TimerTask twice, which Timer rejects with
        // IllegalStateException. It also unpauses a running timer.
        if (isTimerHadStart) return;
        if (timer==null) {
            timer = new Timer();
        }
        if (timerTask==null){
            timerTask = new AutoConnectTimerTask();
        }
        // First tick after 1 s, then every 8 s.
        timer.schedule(timerTask,1*1000,8*1000);
        isTimerHadStart = true;
    }

    /** 恢复定时后调用resume*/
    public void pauseTimerTask() {
        isPauseTimer = true;
    }
    public void resumeTimerTask() {
        isPauseTimer = false;
    }

    /**
     * 设为true时，startMonitor中会重新查询数据库
     * @param isNeedSyncDatabase
     */
    public void setNeedSyncDatabase(boolean isNeedSyncDatabase) {
        this.isNeedSyncDatabase = isNeedSyncDatabase;
    }

    /**
     * Calls onReady at most once when any stored device MAC matches a bridge seen through
     * DEVICE_SCANNED. Both sides are normalised, so "aa:bb" and "AABB" match. isAllReady is not
     * changed.
     */
    private void checkOnEventScans() {
        boolean isCallback = false;
        for (DeviceEntity deviceEntity : deviceEntities) {
            if (isCallback) break;
            for (String macAddress : alreadyFoundBridge) {
                if (pureMac(deviceEntity.getMac()).equals(pureMac(macAddress))) {
                    onReady();
                    isCallback = true;
                    break;
                }
            }
        }
    }
    /**
     * Same match as checkOnEventScans, but against the library's connected bridges.
     */
    private void checkMeshBridges() {
        boolean isCallback = false;
        for (DeviceEntity deviceEntity : deviceEntities) {
            if (isCallback) break;
            for (String macAddress : MeshLibraryManager.getInstance().getConnectedBridges()) {
                if (pureMac(deviceEntity.getMac()).equals(pureMac(macAddress))) {
                    onReady();
                    isCallback = true;
                    break;
                }
            }
        }
    }

    private String pureMac(String mac){
        // A null MAC becomes the empty string, so comparisons never dereference null.
        if (mac == null) return "";
        return mac.replace(":","").toUpperCase();
    }

    private void processAllScan(){
        // With no stored devices and a ready channel, it reports ready and stops scanning;
        // otherwise it checks bridges and starts the auto-connect timer if no connection is marked
        // ready.
        if (deviceEntities.size() < 1 && MeshLibraryManager.getInstance().isChannelReady()) {
            //当前MESH没有设备时直接回调onReady，不然会一直没有结果返回
            Log.e(TAG,"当前MESH没有本地设备并且通道已经准备");
            onReady();
            stopScan();
        }else {
            checkMeshBridges();
            checkOnEventScans();
            //尚未连上则启动自动连接的定时任务
            if (!isAllReady) {
                startTimerTask();
            }
        }
    }

    /*添加请求*/
    protected void addDispose(Disposable disposable) {
        // Created lazily because unDispose nulls it; a later subscription gets a new container.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        this.compositeDisposable.add(disposable);
    }

    protected void unDispose() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();//取消所有正在执行的订阅
            compositeDisposable = null;
        }
    }

    /**
     * The snapshot lets listeners add or remove watchers inside their callbacks without a
     * ConcurrentModificationException and without holding the lock while calling out.
     */
    private List<MeshListener> copyWatchers() {
        synchronized (watchers) {
            return new ArrayList<>(watchers);
        }
    }

    /**
     * Only onReady cancels the 30-second monitor timeout; not-ready reports leave it pending.
     */
    private void onReady(){
        for (MeshListener watcher : copyWatchers()) {
            watcher.onReady();
        }
        mHandler.removeCallbacks(requestOnceTimeout);
    }
    private void onNotReady(MeshState state,String msg) {
        for (MeshListener watcher : copyWatchers()) {
            watcher.onNotReady(state,msg);
        }
    }

    private void startSearch() {
        Association.discoverDevices(true);
    }
    private void stopSearch(){
        Association.discoverDevices(false);
    }

    private boolean isRegister = false;
    /**
     * Stops scanning. If a place is selected, the mesh service exists and its passphrase differs,
     * it applies the new passphrase and reloads devices. Otherwise it sets a flag so the timer
     * calls it again.
     */
    public void notifyPlace(){
        stopScan();
        if (App.get().getCurrentPlace()!=null) {
            if (!MeshLibraryManager.getInstance().isMServiceNull() &&
                    !MeshLibraryManager.getInstance().getPassPhrase().equals(App.get().getCurrentPlace().getPassphrase())){
                //密码不一致，则设置密码，再去查询
                Log.e(TAG,"notifyPlace: Mesh配置了新密码");
                MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase());
                isNeedCallDueMeshNotReady = false;
                // Unlike entryStart, this subscriber replaces deviceEntities on the io thread and
                // keeps gateway and PANGU entries.
                addDispose(DeviceRepository.getInstance().getAllByCurrentUser().subscribeOn(Schedulers.io()).subscribe(deviceEntities -> {
                    this.deviceEntities = deviceEntities;

                    isNeedSyncDatabase = false;
                    Log.e(TAG,"当前MESH设备数量 = "+this.deviceEntities.size());
                    allDeviceMac.clear();
                    for (DeviceEntity deviceEntity : this.deviceEntities) {
                        allDeviceMac.add(deviceEntity.getMac());
                    }
                },e->{Log.e(TAG,"操作数据库出错 = "+e.getMessage());}));
            }else {
                //服务未就绪或密码一致时，由定时任务再次调用
                isNeedCallDueMeshNotReady = true;
            }


        }

    }
    HashSet<String> allDeviceMac = new HashSet<>();

    private boolean isNeedCallDueMeshNotReady = false;
    private void registerReceiver(){
        // isRegister ensures the receiver is registered with the application context only once.
        if (!isRegister){
            isRegister = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            App.get().getApplicationContext().registerReceiver(btBroadcast, filter);
        }
    }
    private void unRegisterReceiver(){
        if (isRegister) {
            App.get().getApplicationContext().unregisterReceiver(btBroadcast);
        }
    }

    /**
     * Releases the bus, receiver, scan, timer and database subscriptions, then drops the singleton
     * so getInstance rebuilds everything.
     */
    public void onDestroy(){
        App.bus.unregister(this);
        unRegisterReceiver();
        stopScan();
        stopTimerTask();
        unDispose();
        instance = null;
    }
    private BroadcastReceiver btBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the final ON and OFF states are handled; the turning-on and turning-off states
            // are ignored.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.e(TAG, "蓝牙开启了");
                    synchronized (scanMeshDevices) {
                        scanMeshDevices.clear();
                    }
                    isProcessMac.clear();
                    allDeviceMac.clear();
                    // initAll fetches a fresh scanner, which was null while Bluetooth was off.
                    // Because its notifyPlace stops scanning, startScan must come after it.
                    initAll();
                    //开始扫描啦
                    onNotReady(MeshState.StateBleEnabled,"Ble is enabled!!");
                    startScan();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Log.e(TAG, "蓝牙关闭了");
                    isProcessMac.clear();
                    // Readiness is cleared without notifying watchers. stopScan does nothing here
                    // once the adapter is no longer on.
                    isAllReady = false;
                    stopScan();
                }
            }
        }
    };

}
