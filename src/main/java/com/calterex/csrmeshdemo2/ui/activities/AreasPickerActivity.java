/*
 * Edits which areas (mesh groups) one device belongs to. onCreate loads the device by id,
 * finishing if it is missing, and fills an AreaPickerAdapter with every area and the device's
 * current group slots. The adapter reports through the AreasInterface methods here: it toggles the
 * empty view and asks for device counts per area. On the check button, the picked slot list is
 * compared with the device's slots. Only changed slots are sent over the mesh and set on the
 * device. The device is then saved and an AREA_CHANGED event goes out on App.bus.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerAreasPickerActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.AreasPickerActivityModule;
import com.calterex.csrmeshdemo2.ui.adapters.AreaPickerAdapter;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;

import java.util.List;

import javax.inject.Inject;

/**
 * Picks the areas of one device, given by its database id in "EXTRA_DEVICE". The check (home)
 * button writes the changed group slots to the device over the mesh and stores them.
 */
public class AreasPickerActivity extends DaggerAppCompatActivity implements AreasInterface {

    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";

    /**
     * Mesh model number that addresses every model of a device.
     */
    private static final int ALL_MODELS = 0xff;

    @Inject
    DBManager mDBManager;

    private Device mDevice;
    private AreaPickerAdapter mAdapter;
    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to Constants.INVALID_VALUE. An unknown id gives null, and the
        // screen finishes before a layout is set.
        mDevice = mDBManager.getDevice(getIntent().getIntExtra(EXTRA_DEVICE, Constants.INVALID_VALUE));
        if (mDevice == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_areas_picker);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mDevice.getName());
            // The Up arrow is replaced by a check icon, so the home press is the confirm action
            // handled in onOptionsItemSelected.
            getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(this, R.drawable.ic_check_24dp));
        }
        mEmptyView = findViewById(R.id.empty_view);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The adapter starts from the device's current group list, and getAreasPicked later
        // returns its result.
        mAdapter = new AreaPickerAdapter(mDevice, mDBManager.getAllAreaList(), mDevice.getGroupsList(), this, this, false);
        list.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            List<Integer> groups = mAdapter.getAreasPicked();
            // null means the selection is unchanged.
            if (groups != null) {
                List<Integer> current = mDevice.getGroupsList();
                // The list index is the device's group slot. Example: current [1, 2, 0] and picked
                // [1, 5, 0] send only slot 1, with group 5. Slots past the end of the current list
                // are always written. Current slots beyond the picked list are left as they are.
                for (int slot = 0; slot < groups.size(); slot++) {
                    int groupId = groups.get(slot);
                    // current.get returns an Integer, which is unboxed here, so the comparison is
                    // by value and not by reference.
                    if (slot >= current.size() || current.get(slot) != groupId) {
                        // The mesh write is sent before the local copy changes. Each call
                        // addresses every model of the device through ALL_MODELS.
                        GroupModel.setModelGroupId(mDevice.getDeviceID(), ALL_MODELS, slot, 0, groupId);
                        mDevice.setGroup(slot, groupId);
                    }
                }
                // Saved once after the loop, even when every slot matched and nothing was sent.
                mDBManager.createOrUpdateDevice(mDevice);
                // Other screens listening on App.bus learn that area membership changed.
                App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.AREA_CHANGED));
                setResult(RESULT_OK);
            }
            // When nothing changed, no result is set, so the caller receives the default
            // RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showEmptyView(boolean shouldShow) {
        // Does nothing while mEmptyView is null.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Navigation and device-selection callbacks do nothing on this screen. It only picks areas.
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
        // A null list from the database counts as zero devices.
        List<Device> devices = mDBManager.getDevicesInArea(areaId);
        return devices == null ? 0 : devices.size();
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // A new component is built per activity instance, from the app component and a module
        // holding this activity, and it injects mDBManager.
        DaggerAreasPickerActivityComponent.builder()
                .appComponent(appComponent)
                .areasPickerActivityModule(new AreasPickerActivityModule(this))
                .build()
                .inject(this);
    }
}
