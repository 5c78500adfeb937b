/*
 * Lets a user pick a stored mesh device, steer the mesh connection to it, and push firmware to it,
 * either as paged MCU data sent over the mesh or through the EasyMcuUpdate and OtauUpdate helpers.
 * Device records come from DeviceRepository on an io thread and are handled on the main thread,
 * where curretDevice and address are set. The button handlers, the Handler and the worker threads
 * that send pages all read those fields. sendSinglePage posts every line of one page and then arms
 * a 3 s SINGLE_PAGER_DONE_CHECK_RESPONSE check. A 0xEB 0x33 reply reaches checkSendNextPage
 * through processMeshResponseEvent, which either resends the reported lines or moves on to the
 * next page. Handler message 0 keeps polling until the mesh library reports address as the
 * connected device.
 */
package com.galnorex.mesh.hardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.calterex.uenergy.ota.model.OtaUpdateManager;
import com.calterex.uenergy.ota.ui.OtaUpdateActivity;
import com.galnorex.ble.R;
import com.galnorex.mesh.mvp.presenter.HardwareUpdatePresenter;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.HexUtils;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.MacUtils;
import com.galnorex.mesh.utils.firmwareupdate.EasyMcuUpdate;
import com.galnorex.mesh.utils.firmwareupdate.McuUpdate;
import com.galnorex.mesh.utils.firmwareupdate.OnOtauUpdateListener;
import com.galnorex.mesh.utils.firmwareupdate.OtauUpdate;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.squareup.otto.Subscribe;
import com.lordario.SLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Hardware update
 */
public class BaseUpdateActivity extends AppCompatActivity {


    /**
     * Handler message code for the per-page reply timeout. It is kept apart from code 0, which
     * polls the connection, and code 10, which reschedules itself, so each code can be removed on
     * its own.
     */
    public static final int SINGLE_PAGER_DONE_CHECK_RESPONSE = 160;

    //Mesh Advertisement service UUID
    private static final UUID UUID_MESH_SERVICE = UUID.fromString("0000FEF1-0000-1000-8000-00805f9b34fb");

    //Client Characteristic Configuration UUID
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    //GATT Control point 1
    private static final UUID UUID_CONTROL_POINT_1 = UUID.fromString("C4EDC000-9DAF-11E3-8003-00025B000B00");

    //GATT Control point 2
    private static final UUID UUID_CONTROL_POINT_2 = UUID.fromString("C4EDC000-9DAF-11E3-8004-00025B000B00");

    /**
     * Passed to EasyMcuUpdate.update and dismissed by the Handler once the target device is
     * connected. It is cancelable, so the user can close it early.
     */
    private ProgressTipDialog progressTip = null;
    OtauUpdate otauUpdate;

    /**
     * Stays null until a device-list callback assigns it. The two check buttons skip their work
     * while it is null, but several click methods read its hardware id or MAC without any check,
     * so a device must be chosen first.
     */
    private DeviceEntity curretDevice ;
    private EditText etValue;
    private BluetoothGatt mGatt;
    /**
     * Maps page index to a map of line index to line bytes, as built by getAllDatas. It is read
     * from worker threads while the replies processed by checkSendNextPage pick pages out of it.
     */
    private Map<Integer, Map<Integer, byte[]>> maps;
    /**
     * Created lazily by clickShowProgress. The otto subscribers forward mesh events only after it
     * exists.
     */
    McuUpdate mcuUpdate;
    /**
     * Set only when clickConnect's callback sees STATE_CONNECTED. Before any upgrade request, it
     * is compared with address after both are normalised by LUtils.macAddColon.
     */
    String connectAddress;
    TextView nameTv, macTv, macTv2;

    /**
     * The listeners for these views are attached in initEvent, which needs initView to have found
     * them first.
     */
    View connetBtn, checkVersionBtn, checkSupportUpdateBtn, updateBtn, stopBtn, addressBtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otu_test);
        progressTip = new ProgressTipDialog(this);
        progressTip.setCancelable(true);
        // The order matters: initEvent attaches listeners to views that initView looks up, and
        // initMcuUpdate configures easyMcuUpdate before any button can use it.
        initView();
        initEvent();
        initMcuUpdate();
        initOtau();
    }

    @Override
    protected void onResume() {
        // otauUpdate is built in onCreate by initOtau, so the null check only matters if that step
        // threw.
        super.onResume();
        if (otauUpdate != null) {
            otauUpdate.onResume();
        }
    }

    private void initView() {
        connetBtn = findViewById(R.id.connetBtn);
        checkVersionBtn = findViewById(R.id.checkVersionBtn);
        checkSupportUpdateBtn = findViewById(R.id.checkSupportUpdateBtn);
        updateBtn = findViewById(R.id.updateBtn);
        stopBtn = findViewById(R.id.stopBtn);

        addressBtn = findViewById(R.id.addressBtn);


        nameTv = (TextView) findViewById(R.id.nameTv);
        macTv = (TextView) findViewById(R.id.macTv);
        macTv2 = (TextView) findViewById(R.id.macTv2);

        etValue = (EditText) findViewById(R.id.et_value);

        // The field is declared further down. It shows the version reported to the EasyMcuUpdate
        // listener.
        oldVersionTv = (TextView) findViewById(R.id.oldVersionTv);
    }


    private void initEvent() {

        connetBtn.setOnClickListener(v -> {
            connectFirstDevice();
        });

        checkVersionBtn.setOnClickListener(v -> {
            // Both check buttons pass the chosen device's hardware id and do nothing until a
            // device has been picked.
            if (curretDevice != null) easyMcuUpdate.checkMcuVersion(curretDevice.getHardwareId());
        });
        addressBtn.setOnClickListener(v -> {
            showAddress();
        });

        updateBtn.setOnClickListener(v -> {
            easyMcuUpdate.update(progressTip);
        });

        stopBtn.setOnClickListener(v -> {
            easyMcuUpdate.stopUpdate();
        });

        checkSupportUpdateBtn.setOnClickListener(v -> {
            if (curretDevice != null) easyMcuUpdate.checkSupportUpdate(curretDevice.getHardwareId());
        });

    }


    /**
     * Reads the library's mConnectedAddress field directly, so the label shows "null" while
     * nothing is connected.
     */
    public void showAddress(){
        MeshLibraryManager meshLibraryManager = MeshLibraryManager.getInstance();
        String currentMac = meshLibraryManager.mConnectedAddress;
        macTv2.setText("currentMac:"+currentMac);
    }

    private void initMcuUpdate() {
        // easyMcuUpdate and listener are field initialisers and run when the activity is
        // constructed, before onCreate, so both are non-null here even though they are declared
        // lower down.
        easyMcuUpdate.setListener(listener);
        easyMcuUpdate.setContext(this);
        // The download target is a fixed file under the external storage root, so the same path is
        // reused on every run.
        easyMcuUpdate.setDownloadPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nortazo/mc1u.bin");
        System.out.println("路径 == " + Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Holds every repository subscription so that onDestroy can clear them all at once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private EasyMcuUpdate easyMcuUpdate = new EasyMcuUpdate();

    //Keeps switching the mesh connection until the target device is the connected one
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code other than 0 goes straight to processHandleMessage. Code 0 is the
            // connection poll that follows.
            if (msg.what != 0) {
                processHandleMessage(msg);
                return;
            }
            MeshLibraryManager meshLibraryManager = MeshLibraryManager.getInstance();
            String currentMac = meshLibraryManager.mConnectedAddress;
            if (currentMac != null) {
                // An address with no colons is treated as a hex string, turned into bytes and then
                // back into an upper-case MAC string by MacUtils. It is written back to address,
                // so the conversion happens only once.
                if (address != null && address.indexOf(":") < 0) {//没有:的地址
                    address = MacUtils.getBytesMac(HexUtils.hexStringToBytes(address)).toUpperCase();
                }

                // A match ends the poll: any queued 0 is removed, the address is shown and the
                // dialog is closed. Otherwise the handler asks for a switch again and checks once
                // more 5 s later.
                if (address.trim().equals(currentMac)) {
                    handler.removeMessages(0);
                    macTv2.setText("currentMac:" + address);
                    progressTip.dismiss();
                } else {
                    MeshLibraryManager.getInstance().changeDeviceConnect(address);
                    handler.sendEmptyMessageDelayed(0, 5 * 1000);
                }
            } else {
                // With no connection at all, every link is dropped first, then a connection to
                // address is requested and re-checked after 5 s.
                MeshLibraryManager.getInstance().disconnectAllDevices();
                MeshLibraryManager.getInstance().changeDeviceConnect(address);
                handler.sendEmptyMessageDelayed(0, 5 * 1000);
            }
            processHandleMessage(msg);
        }
    };


    /**
     * Receives callbacks from EasyMcuUpdate. The version callback may arrive off the main thread,
     * so the text view is updated through runOnUiThread.
     */
    private EasyMcuUpdate.Listener listener = new EasyMcuUpdate.Listener() {


        @Override
        public void onMcuVersion(String version) {
            runOnUiThread(() -> {
                oldVersionTv.setText("Stringsion:" + version);
            });
        }

        @Override
        public void onBleVersion(String version) {

        }

        @Override
        public void onProcess(int process) {

        }

        @Override
        public void onUpdateComplete() {
            // dissProgress has an empty body, so completion changes nothing on screen.
            dissProgress();
        }
    };
    public void connectFirstDevice() {

        // Each emission of the device list repeats these steps. The loop only takes the first
        // entity, so the first stored device becomes the target.
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(deviceEntities -> {
                    if (deviceEntities != null && deviceEntities.size() > 0) {
                        for (DeviceEntity deviceEntity : deviceEntities) {
                            curretDevice = deviceEntity;
                            break;
                        }
                        // EasyMcuUpdate gets the device before the connection switch, so the check
                        // and update buttons address it from then on.
                        easyMcuUpdate.setCurretDevice(curretDevice);
                        address = curretDevice.getMac();
                        nameTv.setText("name:" + curretDevice.getName());
                        macTv.setText("mac:" + address);

                        // All mesh links are dropped before the switch is requested, so the
                        // library starts from no connection.
                        MeshLibraryManager.getInstance().disconnectAllDevices();
                        MeshLibraryManager.getInstance().changeDeviceConnect(address);
                        // The handler checks after 500 ms, then every 5 s, until the mesh library
                        // reports address as the connected one.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 500);
                    }

                })
                .subscribe(deviceEntities -> {

                }));


    }

    @Subscribe
    public void onEvent(MeshResponseEvent meshResponseEvent) {
        if (mcuUpdate != null) mcuUpdate.processMeshResponseEvent(meshResponseEvent);

    }

    @Subscribe
    public void onSystemEvent(MeshSystemEvent event) {
        if (mcuUpdate != null) mcuUpdate.onSystemEvent(event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
        handler.removeCallbacksAndMessages(null);
        if (otauUpdate != null) {
            otauUpdate.onDestroy();
        }
    }


    /**
     * Picks the entry at index 15, the sixteenth stored device, and needs more than 15 entries.
     * Otherwise it only shows a toast. Nothing is connected here.
     */
    public void clickGetEntity(View view) {
        nameTv.setText("name:-");
        macTv.setText("mac:-");
        compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(deviceEntities -> {
                    if (deviceEntities != null && deviceEntities.size() > 15) {
                        DeviceEntity deviceEntity = deviceEntities.get(15);
                        curretDevice = deviceEntity;
                        address = curretDevice.getMac();
                        nameTv.setText("name:" + deviceEntities.size() + " / " + deviceEntities.get(15).getName());
                        macTv.setText("mac:" + address);
                    } else {
                        ToastUtils.showToast("没有获得设备实体");
                    }

                })
                .subscribe(deviceEntities -> {

                }));
    }


    /**
     * LUtils.macAddColon adds the colon form, and the result is upper-cased because
     * BluetoothAdapter.getRemoteDevice rejects lower-case hex digits with
     * IllegalArgumentException. With no adapter the method does nothing.
     */
    public void connect(String address) {
        String macAdd = LUtils.macAddColon(address);
        SLog.d("connect address:" + macAdd);
        String mBluetoothDeviceAddress = macAdd.toUpperCase();
        BluetoothDevice device = null;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            device = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
            if (device == null) {
                throw new IllegalArgumentException("Could not create device with the specified address.");
            }
            connectToBridge(this, device);
        }
    }

    /**
     * close after disconnect releases the GATT client. mGatt stays set afterwards, so calling this
     * again acts on the closed object.
     */
    private void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
        }
    }

    /**
     * From API 23 the link is forced onto LE transport. Older releases use the three-argument
     * overload, which does not take a transport. The returned client is kept so that disconnect
     * can close it.
     */
    private void connectToBridge(Context context, BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = device.connectGatt(context, false, mGattCallbacks, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = device.connectGatt(context, false, mGattCallbacks);
        }
    }

    /**
     * These callbacks only print the states and statuses they receive. Nothing is read, written or
     * subscribed through this connection.
     */
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
        private byte[] mPartialPacket;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            System.out.println("123源头 == " + newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            System.out.println("1234源头 == " + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            System.out.println("12345源头 == " + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            System.out.println("123456源头 == " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            System.out.println("123456源头 == " + characteristic.getValue());
        }
    };

    boolean originAutoKey = true;

    /**
     * The old auto_key value is read before it is overwritten with true, so that resetMeshLibrary
     * can restore it later.
     */
    private void initMeshLibrary() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        originAutoKey = shared.getBoolean("auto_key", true);
        shared.edit().putBoolean("auto_key", true).apply();
        MeshLibraryManager.getInstance().startAutoConnect(0x01);
        MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase());


    }

    //设置回去
    private void resetMeshLibrary() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        shared.edit().putBoolean("auto_key", originAutoKey).apply();
    }


    /**
     * Starts empty and is filled from a device MAC. The Handler may rewrite it into colon form.
     */
    String address = "";


    /**
     * The library connects to address and reports through this callback. Each override calls
     * super, so the default handling still runs.
     */
    public void clickConnect(View view) {
        MeshLibraryManager.getInstance().connectDevice(address, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Log.e("连接上了", gatt.getDevice().getAddress());
                // connectAddress is recorded only once connected, and the upgrade buttons compare it
                // against address.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    System.out.println("连接上了");
                    connectAddress = gatt.getDevice().getAddress();
                }
                super.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                System.out.println("状态发生了改变 == 1");
                super.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                System.out.println("状态发生了改变 == 2");
                super.onMtuChanged(gatt, mtu, status);
            }
        });
    }


    /**
     * Builds nothing to send. It only logs the length of a fixed file, first in decimal and then
     * as the hex of BinaryUtils.int2BytesByLH. If the file is missing, it logs nothing.
     */
    public void clickDisconnect(View view) {
        SLog.d("click");
        HardwareUpdatePresenter hardwareUpdatePresenter = new HardwareUpdatePresenter(this);

        Map<Integer, Map<Integer, byte[]>> groupingBuy = new HashMap<>();
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/123Src20191010/FC223_hotel_type.bin");
        if (file.exists()) {
            int fileLength = (int) file.length();
            SLog.d("文件大小 == " + fileLength);
            SLog.d("文件高 == " + bytes2hex(BinaryUtils.int2BytesByLH(fileLength)));
        }

    }


    /**
     * With no device chosen yet, it takes the entry at index 1, which needs at least two entries,
     * and sends the 3-byte command in this method itself. With a device already chosen, the check
     * goes through EasyMcuUpdate.
     */
    public void clickCheckVersion(View view) {
        if (curretDevice == null) {
            compositeDisposable.add(DeviceRepository.getInstance().getAllObservable().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(deviceEntities -> {
                        if (deviceEntities != null && deviceEntities.size() > 1) {
                            DeviceEntity deviceEntity = deviceEntities.get(1);
                            curretDevice = deviceEntity;
                            address = curretDevice.getMac();
                            nameTv.setText("name:" + deviceEntities.size() + " / " + deviceEntities.get(1).getName());
                            macTv.setText("mac:" + address);

                            //版本检测
                            byte[] dataBytes = new byte[3];
                            dataBytes[0] = (byte) 0x88;
                            dataBytes[1] = (byte) 0x01;
                            dataBytes[2] = (byte) 0x00;

                            DataModel.sendData(curretDevice.getHardwareId(), dataBytes, false);
                        } else {
                            ToastUtils.showToast("没有获得设备实体");
                        }

                    })
                    .subscribe(deviceEntities -> {

                    }));
        } else {
            easyMcuUpdate.checkMcuVersion(curretDevice.getHardwareId());
        }
    }


    //升级请求
    public void clickRequestUpgrade(View view) {
        // Both sides pass through macAddColon, so a bare-hex address and a colon form of the same
        // MAC compare equal.
        if (LUtils.macAddColon(address).equals(LUtils.macAddColon(connectAddress))) {
            easyMcuUpdate.checkSupportUpdate(curretDevice.getHardwareId());
        } else {
            ToastUtils.showToast("连接的和目标地址不一样");
        }
    }

    //发送升级包
    //先请求升级
    public void clickSendUpgradeData(View view) {

        // The whole file is parsed and every line of every page is logged first. While flagTest is
        // true, the method stops after logging.
        maps = getAllDatas(Environment.getExternalStorageDirectory().getAbsolutePath() + "/123Src20191010/SR2400_MCU_V01.06.bin");
        if (maps == null) {
            ToastUtils.showToast("空呀");
            return;
        }
        SLog.d("maps.size ():  " + maps.size());
        for (int i = 0; i < maps.size(); i++) {
            SLog.d("第几页： " + i);
            for (int j = 0; j < maps.get(i).size(); j++) {
                SLog.d("页有几行:  " + maps.get(i).size());
                System.out.println("页内容 = " + bytes2hex(maps.get(i).get(j)));
            }
        }
        if (flagTest) return;
        if (LUtils.macAddColon(address).equals(LUtils.macAddColon(connectAddress))) {
            maps = getAllDatas(Environment.getExternalStorageDirectory().getAbsolutePath() + "/123Src20191010/SR2400_MCU_V01.06.bin");
            System.out.println("maps的大小 == " + maps.size());
            // Sending starts at page 126, and currentPage is set to match so that a timeout query
            // asks about the same page.
            currentPage = 126;
            sendSinglePage(126);
        } else {
            ToastUtils.showToast("连接的和目标地址不一样");
        }
    }

    public void clickStopUpgrade(View view) {
        byte[] bytes = DataCommands.stopHardWireUpdate();
        // The stop command is sent with true as the third argument, unlike page lines, which are
        // sent with false.
        DataModel.sendData(curretDevice.getHardwareId(), bytes, true);
        ToastUtils.showToast("结束升级");
    }

    /**
     * Returns null when the file is missing or the presenter reads no bytes. Otherwise it returns
     * the presenter's split of the bytes, called with 256.
     */
    private Map<Integer, Map<Integer, byte[]>> getAllDatas(String path) {
        HardwareUpdatePresenter hardwareUpdatePresenter = new HardwareUpdatePresenter(this);
        Map<Integer, Map<Integer, byte[]>> groupingBuy = new HashMap<>();
        File file = new File(path);
        if (file.exists()) {
            byte[] bytes = hardwareUpdatePresenter.getByteByFile(file);
            if (bytes != null) {
                groupingBuy = hardwareUpdatePresenter.allHardWareUpdateMaps(bytes, 256);
                return groupingBuy;
            }
        }
        return null;
    }


    public void clickTest(View view) {
        clickOtauUpgrade();
    }

    private void test() {
        maps = getAllDatas(Environment.getExternalStorageDirectory().getAbsolutePath() + "/123Src20191010/SR2400_MCU_V01.06.bin");
        // Logs each line of each page as hex, page by page, with nothing sent.
        for (int i = 0; i < maps.size(); i++) {
            System.out.println(String.format("开始打印第%s页：/r/n", i));
            for (int j = 0; j < maps.get(i).size(); j++) {
                System.out.println(String.format("开始打印第%s行：/r/n", j));
                byte[] bytes = maps.get(i).get(j);
                System.out.println("内容== " + BinaryUtils.bytesToHexString(bytes));
            }
        }

    }

    /**
     * While true, clickSendUpgradeData only logs the parsed pages.
     */
    boolean flagTest = true;
    /**
     * A lock for flagWaitingEvent, which worker threads set and the Handler reads on the main
     * thread.
     */
    private Object objectFlagWaiting = new Object();
    private boolean flagWaitingEvent = false;

    /**
     * Filled in by checkSendNextPage: the page count, and the number of lines on the last page.
     */
    int maxPager = 0;
    int lastPagerSize = 0;


    int currentPage = 0;//当前页码

    private void setFlagWaitingEvent(boolean b) {
        synchronized (objectFlagWaiting) {
            flagWaitingEvent = b;
        }
    }

    private boolean isFlagWaitingEvent() {
        synchronized (objectFlagWaiting) {
            return flagWaitingEvent;
        }

    }

    /**
     * resetNextSendState runs first, which cancels any pending timeout and resets the retry budget
     * to 3. The lines are then sent on a new thread with a STEP_TIME pause after each one. A page
     * of 16 lines, for example, spends about 800 ms in pauses.
     */
    public void sendSinglePage(int pageNum) {
        resetNextSendState();
        if (maps == null) {
            ToastUtils.showToast("空呀");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Past the last page the lookup is null and the thread ends after a toast, which
                // is how the page sequence stops.
                Map<Integer, byte[]> stringMap = maps.get(pageNum);
                System.out.println("--> pageNum == " + pageNum);
                if (stringMap == null) {
                    ToastUtils.showToast("currentPageBytes空呀");
                    return;
                }
                for (int i = 0; i < stringMap.size(); i++) {
                    byte[] bytes = stringMap.get(i);
                    System.out.println("内容== " + BinaryUtils.bytesToHexString(bytes));
                    DataModel.sendData(curretDevice.getHardwareId(), bytes, false);
                    try {
                        Thread.sleep(STEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The 3 s check is armed and then a reply is marked as awaited. The check only
                // sends status queries while this flag is true.
                handler.sendEmptyMessageDelayed(SINGLE_PAGER_DONE_CHECK_RESPONSE, 3 * 1000);
                setFlagWaitingEvent(true);
            }
        }).start();
    }


    /**
     * Resets per-page state. A reply or a new page thereby cancels the previous page's timeout and
     * restores three retries.
     */
    private void resetNextSendState() {
        retryCount = 3;
        handler.removeMessages(SINGLE_PAGER_DONE_CHECK_RESPONSE);
        setFlagWaitingEvent(false);
    }

    /**
     * Handles a page-status reply. maxPager is the page count and lastPagerSize is the line count
     * of page maxPager - 1, and both are used when trimming error lines.
     */
    public void checkSendNextPage(byte[] bytes) {
        resetNextSendState();
        if (maps == null) {
            ToastUtils.showToast("空呀");
            return;
        }
        maxPager = maps.size();
        lastPagerSize = maps.get(maxPager - 1).size();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The page number is the third reply byte read as unsigned, so it spans
                // 0..255: 0x7E gives page 126, while 0x80 gives 128.
                currentPage = bytes[2] & 0xFF;
                System.out.println("当前页 == " + currentPage);
                Map<Integer, byte[]> stringMap = maps.get(currentPage);
                // LUtils.getExceptionLinesNum extracts the reported bad line numbers. On the last
                // page they are then trimmed to the lines that exist.
                List<Integer> errorLinesNumList = LUtils.getExceptionLinesNum(bytes);
                errorLinesNumList = removeLastPagerOverSize(errorLinesNumList);
                if (errorLinesNumList.size() > 0) {//指定某一行重新发送，没有问题之后 重新检测
                    for (int i = 0; i < errorLinesNumList.size(); i++) {
                        // Only the reported lines are resent, with the same STEP_TIME pacing. The
                        // timeout is then re-armed, so another status query follows if no reply
                        // comes.
                        byte[] exceptionLineBytes = stringMap.get(errorLinesNumList.get(i));//需要重发的行
                        System.out.println("内容== " + BinaryUtils.bytesToHexString(exceptionLineBytes));
                        DataModel.sendData(curretDevice.getHardwareId(), exceptionLineBytes, false);
                        try {
                            Thread.sleep(STEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.sendEmptyMessageDelayed(SINGLE_PAGER_DONE_CHECK_RESPONSE, 3 * 1000);//重新监听这次发送（special Bytes）的情况
                    setFlagWaitingEvent(true);

                } else {//这一页下一页了
                    // A clean reply moves on by one page. For example, a clean reply for page 126
                    // starts sending page 127 on yet another thread.
                    currentPage++;//下一页
                    sendSinglePage(currentPage);
                }

            }

        }).start();
    }

    /**
     * Only on the last page are line numbers at or above lastPagerSize dropped, because that page
     * may be shorter. If the last page has 10 lines and 3, 10 and 12 are reported, only 3 is kept.
     * Other pages return the list unchanged.
     */
    private List<Integer> removeLastPagerOverSize(List<Integer> errorLinesNumList) {
        if (currentPage == maxPager - 1) {
            List<Integer> endList = new ArrayList<>();
            for (int i = 0; i < errorLinesNumList.size(); i++) {
                if (errorLinesNumList.get(i) < lastPagerSize) {
                    endList.add(errorLinesNumList.get(i));
                }
            }
            return endList;
        }
        return errorLinesNumList;
    }

    /**
     * Only acts on DATA_RECEIVE_BLOCK events that have at least 3 payload bytes and come from the
     * chosen device's hardware id, so replies from other nodes are ignored. The first two bytes
     * select the handling.
     */
    public void processMeshResponseEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            System.out.println("收到了event -- >" + event.what + " // " + "内容 -- >" + event.data.toString());
            int deviceId = event.data.getInt("DeviceIdSrc");
            byte[] bytes = event.data.getByteArray("DatagramOctets");
            System.out.println("收到了event -- >" + BinaryUtils.bytesToHexString(bytes));
            if (curretDevice != null && bytes != null && (bytes.length >= 3) && deviceId == curretDevice.getHardwareId()) {
                if ((byte) 0xeb == bytes[0] && (byte) 0x30 == bytes[1]) {//允许升级 no:0x00  yes:0x01
                    if ((byte) 0x01 == bytes[2]) {
                        ToastUtils.showToast("允许升级");
                    } else {
                        ToastUtils.showToast("不允许升级");
                    }
                } else if ((byte) 0xeb == bytes[0] && (byte) 0x32 == bytes[1]) {//升级成功/升级状态查询
                    if ((byte) 0x01 == bytes[2]) {
                        ToastUtils.showToast("升级成功");
                    } else {
                        ToastUtils.showToast("升级失败");
                    }
                } else if ((byte) 0xeb == bytes[0] && (byte) 0x33 == bytes[1]) {//单页检测机制/行补码检测机制--->状态机机制
                    // Only the 0x33 status reply drives the page state machine. The 0x34 and 0x35
                    // branches take no action.
                    checkSendNextPage(bytes);
                } else if ((byte) 0xeb == bytes[0] && (byte) 0x34 == bytes[1]) {//异常行查询 (废弃)
                } else if ((byte) 0xeb == bytes[0] && (byte) 0x35 == bytes[1]) {//异常行查询
                } else if ((byte) 0xa8 == bytes[0] && (byte) 0x08 == bytes[1]) {//版本号通知
                    SLog.d("version:" + BinaryUtils.bytesToHexString(bytes));
                }

            }
        }

    }


    /**
     * Only logs the event type.
     */
    @Subscribe
    public void processMeshSystemEvent(MeshSystemEvent event) {
        System.out.println("收到了processMeshSystemEvent -- > " + event.what);
    }


    /**
     * Code 10 only logs and then posts itself again every 3 s. Code 160 runs the per-page reply
     * timeout.
     */
    public void processHandleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                System.out.println("handler 10 --");
                handler.sendEmptyMessageDelayed(10, 3 * 1000);
                break;
            case SINGLE_PAGER_DONE_CHECK_RESPONSE:
                System.out.println("进入了1");
                // Because of short-circuit evaluation, retryCount only drops while a reply is
                // awaited. Starting from 3, the first three timeouts each send a query, leaving 2,
                // 1 and 0. The fourth leaves -1 and falls into the reconnect branch.
                if (isFlagWaitingEvent() && retryCount-- > 0) {
                    System.out.println("进入了 -- " + retryCount);
                    handler.sendEmptyMessageDelayed(SINGLE_PAGER_DONE_CHECK_RESPONSE, 3 * 1000);//多长时间收不到结果，报错
                    byte[] datagramNew = DataCommands.checkUpdateStateByPage(currentPage);
                    System.out.println("发送的 -- > " + BinaryUtils.bytesToHexString(datagramNew));
                    Log.e("send", "values:" + BinaryUtils.bytesToHexString(datagramNew));
                    DataModel.sendData(curretDevice.getHardwareId(), datagramNew, true);
                } else {
                    if (retryCount <= 0) {
                        System.out.println("妈蛋，重复三次了呀");
                        // After the retries are used up, the links are rebuilt to address and one
                        // more status query is sent. No new timeout is armed here, so nothing
                        // follows unless a reply arrives.
                        MeshLibraryManager.getInstance().disconnectAllDevices();
                        MeshLibraryManager.getInstance().connectDevice(address);
                        MeshLibraryManager.getInstance().changeDeviceConnect(address);
                        byte[] datagramNew = DataCommands.checkUpdateStateByPage(currentPage);
                        DataModel.sendData(curretDevice.getHardwareId(), datagramNew, true);
                        return;
                    }
                }
                break;

        }
    }


    private int retryCount = 3;

    /**
     * The pause in milliseconds after each line sent. It is public and static, so it applies to
     * every instance.
     */
    public static int STEP_TIME = 50;


    /**
     * Writes each byte as two lower-case hex digits with no separator, masking with 0xFF so
     * negative bytes come out correctly. For example, {0x0A, (byte) 0xFF} gives "0aff", and an
     * empty array gives "".
     */
    public static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (byte b : bytes) {
            // 将每个字节与0xFF进行与运算，然后转化为10进制，然后借助于Integer再转化为16进制
            tmp = Integer.toHexString(0xFF & b);
            if (tmp.length() == 1) {// 每个字节8为，转为16进制标志，2个16进制位
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }

        return sb.toString();

    }


    TextView oldVersionTv;

    private void initOtau() {
        // OtaUpdateManager is initialised before the OtauUpdate helper is created and its onCreate
        // is run.
        OtaUpdateManager.initialize(this);
        otauUpdate = new OtauUpdate(this);
        otauUpdate.onCreate();
    }
    /**
     * Uses a fixed image path and the chosen device's MAC in colon form, so curretDevice must be
     * set first. Among the reported states, only FAIL_IMG_FILE_IS_NULL is surfaced, as a toast.
     * clickTest is the caller.
     */
    private void clickOtauUpgrade() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nortazo/ota/D300IB-H_V12.13.1.6.img";

        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice blueDevice = bluetoothAdapter.getRemoteDevice(LUtils.macAddColon(curretDevice.getMac()));
        if (blueDevice == null) {
            ToastUtils.showToast(R.string.firmware_update_blue_device_not_found);
            return;
        }
        if (otauUpdate != null) {
            otauUpdate.startOta(path, blueDevice, new OnOtauUpdateListener() {
                @Override
                public void onStateUpdate(STATE state) {
                    switch (state) {
                        case FAIL_IMG_FILE_IS_NULL:
                            ToastUtils.showToast(R.string.firmware_update_file_process_error);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    /**
     * The public overload opens OtaUpdateActivity instead of starting an update from here.
     */
    public void clickOtauUpgrade(View view) {
        startActivity(new Intent(this, OtaUpdateActivity.class));
    }

    /**
     * McuUpdate is created once, with whichever device is current at that moment. Later device
     * changes are not passed to it. The dialog is shown with "0.0".
     */
    public void clickShowProgress(View view) {
        if (mcuUpdate == null) {
            mcuUpdate = new McuUpdate(curretDevice, this);
        }
        float sendProgress = 0f;
        System.out.println("sendProgress == " + sendProgress);
        mcuUpdate.show(String.valueOf(sendProgress));
    }


    /**
     * Runs the text extraction in transfer rather than closing any dialog.
     */
    public void clickDismissProgress(View view) {
        transfer();
    }

    private void dissProgress(){

    }

    private void testSend() {

    }

    /**
     * Reads a text file whose lines are pieces of a Java string literal and extracts the title,
     * nav_title, sub_title, help_content and child_nav_title values. Each value is written with
     * "->" and CRLF into a sibling file. For example, a line holding \"title\": \"Home\",\n" +
     * yields "Home->".
     */
    private void transfer(){
        FileReader fr = null;
        FileWriter fw = null;
        try {
            String readFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/123Src20191010/src_help.txt";
            String resultFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/123Src20191010/src_help_gen.txt";

            File rfile = new File(readFilePath);
            File wfile = new File(resultFilePath);
            if (!wfile.exists()) {
                wfile.createNewFile();
            }

            StringBuffer sb = new StringBuffer();
            fr = new FileReader(readFilePath);
            BufferedReader br = new BufferedReader(fr);
            String sline = null;
            while ((sline = br.readLine()) != null) {
                //遍历出主节点title
                if (sline.contains("\\\"title\\\":")) {
                    // A matching line must also contain the closing marker. Otherwise indexOf
                    // returns -1 and substring throws StringIndexOutOfBoundsException, which the
                    // IOException handler does not catch.
                    sb.append(sline.substring(sline.indexOf("\\\"title\\\": \\\"") + "\\\"title\\\": \\\"".length(),sline.indexOf("\\\",\\n\" +")));
                    sb.append("->");
                    sb.append("\r\n");
                } else {
                    if (sline.contains("\\\"nav_title\\\":")) {
                        sb.append(sline.substring(sline.indexOf("\\\"nav_title\\\": \\\"") + "\\\"nav_title\\\": \\\"".length(),sline.indexOf("\\\",\\n\" +")));
                        sb.append("->");
                        sb.append("\r\n");
                    } else {
                        if (sline.contains("\\\"sub_title\\\":")) {
                            sb.append(sline.substring(sline.indexOf("\\\"sub_title\\\": \\\"") + "\\\"sub_title\\\": \\\"".length(),sline.indexOf("\\\",\\n\" +")));
                            sb.append("->");
                            sb.append("\r\n");
                        } else {
                            if (sline.contains("\\\"help_content\\\":")) {
                                // help_content lines keep their whole text, with only the opening
                                // key marker and the trailing quote marker removed.
                                sline = sline.replace("\\\"help_content\\\": \\\"","");
                                sline = sline.replace("\\\"\\n\" +","");
                                sb.append(sline);
                                sb.append("->");
                                sb.append("\r\n");
                            } else {
                                if (sline.contains("\\\"child_nav_title\\\":")) {
                                    // Removed only when the exact leading indentation matches. Any
                                    // other indentation stays in the output.
                                    sline = sline.replace("            \"                    \\\"child_nav_title\\\": \\\"","");
                                    sline = sline.replace("\\\"\\n\" +","");
                                    sb.append(sline);
                                    sb.append("->");
                                    sb.append("\r\n");
                                }
                            }
                        }
                    }
                }

            }
            // The writer is opened only after all input has been read, so the output is replaced
            // in one write.
            fw = new FileWriter(wfile);
            //将字符串写到指定路径下的文件中
            fw.write(sb.toString());

        }catch (IOException e){
            e.printStackTrace();
        } finally {
            try {
                // Closing fr also ends the BufferedReader's underlying stream. Each close has its
                // own try, so a failure on one does not skip the other.
                if (fr != null) fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fw != null) fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

}
