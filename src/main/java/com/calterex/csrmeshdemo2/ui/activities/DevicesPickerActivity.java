/*
 * Edits which devices belong to one area by comparing two sets of database ids. The ids of devices
 * already in the area are captured in onCreate, and the adapter later replaces the current
 * selection through onDevicesSelectedChanged. On save, saveAreaDevices walks every device, handles
 * only those whose membership changed, moves one group slot over the mesh, stores the device, and
 * then posts AREA_CHANGED.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDevicesPickerActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.DevicesPickerActivityModule;
import com.calterex.csrmeshdemo2.ui.adapters.DevicePickerAdapter;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Picks the devices of one area, given by its database id in {@link #KEY_AREA_ID}. The check
 * (home) button puts the devices added into the area's group and takes the removed ones out of
 * it, over the mesh, and stores them.
 */
public class DevicesPickerActivity extends DaggerAppCompatActivity implements AreasInterface {

    public static final String KEY_AREA_ID = "KEY_AREA_ID";

    /**
     * Mesh model number that addresses every model of a device.
     */
    private static final int ALL_MODELS = 0xff;

    @Inject
    DBManager mDbManager;

    private Area mArea;
    private View mEmptyView;
    private List<Integer> mSelectedDevices;
    /**
     * The membership as it was when the screen opened; the save step diffs against it.
     */
    private List<Integer> mDevicesInArea = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mArea = mDbManager.getArea(getIntent().getIntExtra(KEY_AREA_ID, Constants.INVALID_VALUE));
        if (mArea == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_devices_picker);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mArea.getName());
            getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(this, R.drawable.ic_check_24dp));
        }
        mEmptyView = findViewById(R.id.empty_view);

        // The selection is kept as database ids, like DevicePickerAdapter reports it.
        for (Device device : mDbManager.getDevicesInArea(mArea.getId())) {
            mDevicesInArea.add(device.getDatabaseId());
        }
        // Starts as a copy, so the save does nothing if the adapter never reports a change.
        mSelectedDevices = new ArrayList<>(mDevicesInArea);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        list.setAdapter(new DevicePickerAdapter(mDbManager.getAllDevicesList(), mDevicesInArea, this, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveAreaDevices();
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveAreaDevices() {
        // The mesh group id of the area, as held in the device slots, rather than its database id.
        int groupId = mArea.getAreaID();
        for (Device device : mDbManager.getAllDevicesList()) {
            boolean wasIn = mDevicesInArea.contains(device.getDatabaseId());
            boolean isIn = mSelectedDevices.contains(device.getDatabaseId());
            // Devices whose membership did not change get no command and no database write.
            if (wasIn == isIn) {
                continue;
            }
            List<Integer> groups = device.getGroupsList();
            // Added: the first free slot (0) takes the group. Removed: its slot is freed.
            int slot = isIn ? groups.indexOf(0) : groups.indexOf(groupId);
            // When no slot qualifies, the device is skipped with a toast and the other devices are
            // still processed. For example, groups [4,7,0,0] joining area 9 use slot 2 and become
            // [4,7,9,0]; leaving area 7 frees slot 1, giving [4,0,0,0].
            if (slot == Constants.INVALID_VALUE) {
                Toast.makeText(this, device.getName() + ": no free area slot", Toast.LENGTH_SHORT).show();
                continue;
            }
            int newGroup = isIn ? groupId : 0;
            // The command is sent first, then the local slot is updated and stored, so the
            // database mirrors what was sent.
            GroupModel.setModelGroupId(device.getDeviceID(), ALL_MODELS, slot, 0, newGroup);
            device.setGroup(slot, newGroup);
            mDbManager.createOrUpdateDevice(device);
        }
        // Posted once after the loop, even when no device changed.
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.AREA_CHANGED));
    }

    @Override
    public void onDevicesSelectedChanged(List<Integer> devicesId) {
        // Keeps the adapter's list by reference, so saveAreaDevices sees the selection as last
        // reported.
        mSelectedDevices = devicesId;
    }

    @Override
    public void showEmptyView(boolean shouldShow) {
        // The check covers calls made before the empty view is bound.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void goToAreasControl(int areaId) {
    }

    @Override
    public void goToAreasActivity(int areaId) {
    }

    @Override
    public int getNumberDevicesInArea(int areaId) {
        List<Device> devices = mDbManager.getDevicesInArea(areaId);
        // A null list from the database counts as 0 devices.
        return devices == null ? 0 : devices.size();
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Fills mDbManager, which onCreate uses right after super.onCreate.
        DaggerDevicesPickerActivityComponent.builder()
                .appComponent(appComponent)
                .devicesPickerActivityModule(new DevicesPickerActivityModule(this))
                .build()
                .inject(this);
    }
}
