/*
 * Shows the device, lets the user edit its name, favourite flag and area membership, and either
 * saves the changes or deletes the device. onCreate loads the device through DeviceManager and
 * hands its group slots and all database areas to AreaPickerAdapter. Edits stay on the in-memory
 * device until the check button runs. That path validates the name, sends any changed group slots
 * over the mesh, stores the device and posts DEVICE_CHANGED on the bus. Delete resets the device
 * over the mesh before removing its database row.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.ConfigModel;
import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDetailDeviceActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.DetailDeviceActivityModule;
import com.calterex.csrmeshdemo2.ui.adapters.AreaPickerAdapter;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;

import java.util.List;

import javax.inject.Inject;

/**
 * Details of one device, found by the database id in "EXTRA_DEVICE": its name, whether it is a
 * favourite and the areas it belongs to. The check (home) button stores the changes; the areas
 * picked are written into the device's group slots over the mesh. The delete item resets the
 * device and removes it.
 */
public class DetailDeviceActivity extends DaggerAppCompatActivity implements AreasInterface {

    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";

    /**
     * Mesh model number that addresses every model of a device.
     */
    private static final int ALL_MODELS = 0xff;

    @Inject
    DeviceManager mDeviceManager;

    @Inject
    DBManager mDbManager;

    private Device mDevice;
    private EditText mDeviceName;
    private AreaPickerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives Constants.INVALID_VALUE. When getDeviceById returns null, the
        // screen toasts and closes before the layout is set, so the view fields stay null and no
        // other callback may rely on them.
        mDevice = mDeviceManager.getDeviceById(getIntent().getIntExtra(EXTRA_DEVICE, Constants.INVALID_VALUE));
        if (mDevice == null) {
            Toast.makeText(this, getString(R.string.unknown_device), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_detail_device);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The up arrow is replaced by a check icon, so android.R.id.home acts as the save
            // button rather than plain navigation.
            getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(this, R.drawable.ic_check_24dp));
        }

        mDeviceName = findViewById(R.id.name);
        mDeviceName.setText(mDevice.getName());

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        List<Area> areas = mDbManager.getAllAreaList();
        // The device's group slots are the selection: one entry per slot, 0 for a free slot.
        mAdapter = new AreaPickerAdapter(mDevice, areas, mDevice.getGroupsList(), this, this, true);
        mAdapter.setAttentionEnable(false);
        mAdapter.setFavouriteClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the in-memory device changes here; it reaches storage only through
                // createOrUpdateDevice on the check button.
                mDevice.setFavourite(!mDevice.isFavourite());
                mAdapter.notifyDataSetChanged();
            }
        });
        list.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remove, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteConfirmation();
                return true;
            case android.R.id.home:
                // The name is not trimmed here, so only a truly empty field is rejected.
                if (mDeviceName.getText().toString().length() == 0) {
                    Toast.makeText(this, getString(R.string.invalid_name), Toast.LENGTH_SHORT).show();
                    return true;
                }
                mDevice.setName(mDeviceName.getText().toString());
                List<Integer> areasPicked = mAdapter.getAreasPicked();
                // null means the selection is unchanged.
                if (areasPicked != null) {
                    writeGroups(mDevice, areasPicked);
                }
                // Group slots are written before this store, so the saved device already carries
                // the new slots.
                mDeviceManager.createOrUpdateDevice(mDevice, true);
                // Tells bus listeners to reload device data after the change.
                App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_CHANGED));
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a group command for every slot whose group changed and stores the new slots.
     */
    private static void writeGroups(Device device, List<Integer> groups) {
        // Only slots whose value differs are sent. For example, current [3,0,0,0] and picked
        // [3,5,0,0] send one command, for slot 1 with group 5. Slots past the end of the current
        // list are always sent. The comparison unboxes the Integer, so it compares values, not
        // references.
        List<Integer> current = device.getGroupsList();
        for (int slot = 0; slot < groups.size(); slot++) {
            int groupId = groups.get(slot);
            if (slot >= current.size() || current.get(slot) != groupId) {
                // The mesh command uses the device's mesh id; the local slot is updated only after
                // the command has been issued.
                GroupModel.setModelGroupId(device.getDeviceID(), ALL_MODELS, slot, 0, groupId);
                device.setGroup(slot, groupId);
            }
        }
    }

    private void deleteConfirmation() {
        final DialogMaterial dialog = new DialogMaterial(this, getString(R.string.delete_confirm_title), getString(R.string.delete_confirm));
        dialog.addCancelButton(getString(R.string.cancel));
        dialog.addAcceptButton(getString(R.string.accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device forgets the network, then it leaves the database.
                ConfigModel.resetDevice(mDevice.getDeviceID(), mDevice.getDeviceHash(), mDevice.getDmKey());
                // The reset above addresses the device by its mesh id and keys; the database row
                // is removed by its database id.
                mDbManager.removeDevice(mDevice.getDatabaseId());
                // Reloads DeviceManager's data so the removed device no longer appears in it.
                mDeviceManager.refreshInfo();
                App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_CHANGED));
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Does nothing here; this screen ignores the navigation callback.
     */
    @Override
    public void goToAreasControl(int areaId) {
    }

    @Override
    public void goToAreasActivity(int areaId) {
    }

    @Override
    public void onDevicesSelectedChanged(List<Integer> devicesId) {
    }

    @Override
    public int getNumberDevicesInArea(int areaId) {
        // A null list from the database counts as 0 devices.
        List<Device> devices = mDbManager.getDevicesInArea(areaId);
        return devices == null ? 0 : devices.size();
    }

    @Override
    public void showEmptyView(boolean shouldShow) {
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Fills mDeviceManager and mDbManager, which onCreate reads right after super.onCreate, so
        // injection must be complete by then.
        DaggerDetailDeviceActivityComponent.builder()
                .appComponent(appComponent)
                .detailDeviceActivityModule(new DetailDeviceActivityModule(this))
                .build()
                .inject(this);
    }
}
