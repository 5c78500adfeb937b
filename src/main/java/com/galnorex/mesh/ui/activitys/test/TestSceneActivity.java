/*
 * Runs a repeating add-then-delete scene test against the first stored device and shows running
 * tallies. A tap on the floating button sends the first request through DataModel.sendData. Each
 * later request is sent when onEvent, fed by the App.bus event bus, sees a reply from that device
 * that carries the same two scene index bytes. test() alternates between addCmd and deleteCmd
 * through the isAdd flag, so requests go add, delete, add and so on. The device comes from a
 * DeviceRepository subscription started in onCreate, and the bus registration made there is undone
 * in onDestroy.
 */
package com.galnorex.mesh.ui.activitys.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper;
import com.squareup.otto.Subscribe;

public class TestSceneActivity extends BaseActivity {

    /**
     * Chooses the next request: true sends an add and false sends a delete. test() flips it after
     * every send.
     */
    boolean isAdd = true;
    /**
     * These two scene index bytes go into every request at positions 2 and 3, and replies are
     * matched on the same positions.
     */
    byte sceneIndexLow = 72;
    byte sceneIndexHeight = 0;

    TextView contentTv;

    int sendTotalCount = 0;//发送总和
    int addCount = 0;//添加发送次数
    int addS = 0;//添加成功次数
    int addF = 0;//添加失败次数
    int deleteCount = 0;//删除发送次数
    int deleteS = 0;//删除成功次数
    int deleteF = 0;//删除失败次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can go out so that onEvent receives the mesh replies; the
        // matching unregister is in onDestroy.
        App.bus.register(this);

        setContentView(R.layout.activity_test_scene);
        contentTv = findViewById(R.id.contentTv);
        // Fills the text view with all counters at zero before the first send.
        updateUi();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deviceEntity stays null until the repository subscription below has emitted a
                // non-empty list.
                if (deviceEntity == null) {
                    Snackbar.make(view, "你必须先添加一个设备", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    Snackbar.make(view, "scene test start", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    test();
                }
            }
        });

        // Each emission replaces deviceEntity with the first device in the list; a null or empty
        // list keeps the previous device.
        addDispose(DeviceRepository.getInstance()
                .getAllObservable()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(list -> {
                    if (list != null) {
                        if (list.size() > 0) {
                            deviceEntity = list.get(0);
                        }
                    }
                })
        );
    }

    DeviceEntity deviceEntity;

    /**
     * Counts one send, dispatches an add or a delete according to isAdd, then flips the flag, so
     * sendTotalCount always equals addCount plus deleteCount. It runs on the UI thread, either
     * from the button click or through runOnUiThread in onEvent, which lets it update the text
     * view directly.
     */
    private void test() {
        sendTotalCount++;
        if (isAdd) {
            addCmd();
        } else {
            deleteCmd();
        }
        isAdd = !isAdd;
        updateUi();
    }

    /**
     * Builds a four-byte delete request: opcode 0x98, the length byte, then the two scene index
     * bytes. The matching reply is expected with opcode 0x99.
     */
    private void deleteCmd() {
        deleteCount++;
        byte opcode = (byte) 0x98;// 删除场景请求
        // Length byte: 2, the number of bytes that follow it in the array.
        byte next = (byte) 0x02;

        byte[] bytes = new byte[]{opcode, next, sceneIndexLow, sceneIndexHeight};
        System.out.println("request:" + BinaryUtils.bytesToHexString(bytes) + " deviceId:" + deviceEntity.getHardwareId());
        DataModel.sendData(deviceEntity.getHardwareId(), bytes, false);
    }

    /**
     * Builds a nine-byte add request for the same scene index. Its reply is expected with opcode
     * 0x94 and is counted in addS or addF.
     */
    private void addCmd() {
        addCount++;
        byte opcode = (byte) 0x93;// 添加场景请求
        // Length byte: 7, matching the seven bytes after it, from sceneIndexLow through fadeTime.
        byte next = (byte) 0x07;
        byte percentage = (byte) 0x10;
        byte wrTime = (byte) 0x32;
        byte longTime = (byte) 0x00;
        byte keepTime = (byte) 0x00;
        byte fadeTime = (byte) 0xff;

        byte[] bytes = new byte[]{opcode, next, sceneIndexLow, sceneIndexHeight, percentage, wrTime, longTime, keepTime, fadeTime};
        System.out.println("request:" + BinaryUtils.bytesToHexString(bytes) + " deviceId:" + deviceEntity.getHardwareId());
        DataModel.sendData(deviceEntity.getHardwareId(), bytes, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.bus.unregister(this);
    }

    /**
     * Handles mesh replies arriving on the bus; only DATA_RECEIVE_BLOCK events are examined. A
     * reply counts only if it comes from the tested device's hardware id, has the expected opcode
     * in byte 0, and echoes both scene index bytes in bytes 2 and 3. Either kind of reply triggers
     * the next test() regardless of isAdd, so add and delete requests keep alternating.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case DATA_RECEIVE_BLOCK:
                int deviceIdSrc = event.data.getInt("DeviceIdSrc");
                byte[] data = event.data.getByteArray("DatagramOctets");

                // 收到添加场景的返回数据
                if (deviceEntity.getHardwareId() == deviceIdSrc
                        && data[0] == (byte) 0x94
                        && data[2] == sceneIndexLow
                        && data[3] == sceneIndexHeight) {
                    // A byte 4 equal to 0x01 counts as success; any other value, for example 0x00,
                    // counts as a failure.
                    if (data[4] == 0x01) {
                        addS++;
                    } else {
                        addF++;
                    }
                    // Bus events may arrive off the UI thread, so the next send and its text
                    // update are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            test();
                        }
                    });
                }

                // 收到删除场景的返回数据
                if (deviceEntity.getHardwareId() == deviceIdSrc
                        && data[0] == (byte) 0x99
                        && data[2] == sceneIndexLow
                        && data[3] == sceneIndexHeight) {
                    // Same status rule as for add replies: 0x01 in byte 4 is a success, and
                    // anything else is a failure.
                    if (data[4] == 0x01) {
                        deleteS++;
                    } else {
                        deleteF++;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            test();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws all seven counters on three lines: the total first, then the add counts, then the
     * delete counts.
     */
    public void updateUi() {
        contentTv.setText(
                "sendTotalCount:" + sendTotalCount + "\n" +
                        "addCount:" + addCount + " addS:" + addS + " addF:" + addF + "\n" +
                        "deleteCount:" + deleteCount + " deleteS:" + deleteS + " deleteF:" + deleteF + "\n"
        );
    }
}
