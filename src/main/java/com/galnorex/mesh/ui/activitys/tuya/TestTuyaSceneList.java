/*
 * Picker screen that shows two lists of TestTuyaSceneBean, devices and groups, each in a
 * single-column RecyclerView backed by GroupListAdapter. The lists arrive through static fields
 * that start() sets before launching the activity. The adapters therefore work on the same list
 * objects the caller holds, and the caller reads the checked entries back after this screen
 * returns.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.view.ProgressTipDialog;

import java.util.ArrayList;
import java.util.List;

public class TestTuyaSceneList extends AppCompatActivity {

    private ProgressTipDialog progressTip = null;
    /**
     * Static so that start can hand over lists without Intent extras. Every start call replaces
     * both fields, and they keep their reference after the activity finishes.
     */
    private static List<TestTuyaSceneBean> sceneDeviceBeans = new ArrayList<>();
    private static List<TestTuyaSceneBean> sceneGroupBeans = new ArrayList<>();
    private RecyclerView deviceList, groupList;
    private GroupListAdapter deviceAdapter, groupAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuyascene_list);
        progressTip = new ProgressTipDialog(this);
        init();
        loadDatas();
    }

    public void init() {
        deviceList = (RecyclerView) findViewById(R.id.device_list);
        // Bound to whatever list start last stored. If the screen is opened another way, it shows
        // the initial empty list.
        deviceAdapter = new GroupListAdapter(TestTuyaSceneList.sceneDeviceBeans);
        deviceList.setItemViewCacheSize(255);
        deviceList.setHasFixedSize(true);
        // A span count of 1 lays the items out as one vertical column.
        deviceList.setLayoutManager(new GridLayoutManager(this, 1));
        deviceList.setAdapter(deviceAdapter);
        groupList = (RecyclerView) findViewById(R.id.group_list);
        groupAdapter = new GroupListAdapter(TestTuyaSceneList.sceneGroupBeans);
        groupList.setItemViewCacheSize(255);
        groupList.setHasFixedSize(true);
        groupList.setLayoutManager(new GridLayoutManager(this, 1));
        groupList.setAdapter(groupAdapter);
    }

    public void loadDatas() {

    }

    /**
     * Assigns the static lists before starting the activity, so onCreate sees them. Request code 0
     * is the value TestTuyaScene.onActivityResult checks.
     */
    public static void start(Activity context, List<TestTuyaSceneBean> devices, List<TestTuyaSceneBean> groups) {
        Intent intent = new Intent(context, TestTuyaSceneList.class);
        sceneDeviceBeans = devices;
        sceneGroupBeans = groups;
        context.startActivityForResult(intent, 0);
    }

    private void dissProgress() {
        if ((progressTip != null) && progressTip.isShowing())
            progressTip.dismiss();
    }

    private void showProgress(String message) {
        if (progressTip != null) {
            progressTip.show();
            progressTip.setContentTv(R.string.update);
            progressTip.setCancelable(true);
            // Replaces the resource text set just above with the given message.
            progressTip.setContentTv(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
