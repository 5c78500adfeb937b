/*
 * Lists nearby mesh devices as bridge candidates and connects to the one the user picks. While the
 * activity is resumed it is registered on the shared event bus and device discovery runs; pausing
 * stops both. Each DEVICE_SCANNED event with a named device goes into a map keyed by Bluetooth
 * address, and the whole map is passed back to the adapter. The adapter calls back through
 * BridgeInterface to toggle the empty view or to report a selection, which starts the connection
 * and closes the screen.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.adapters.BridgePickerAdapter;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.interfaces.BridgeInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import javax.inject.Inject;

public class BridgePickerActivity extends DaggerAppCompatActivity implements BridgeInterface
{

    public static final String TAG = "DevicesPickerActivity";

    public static String KEY_AREA_ID = "databaseId";

    private BridgePickerAdapter mAdapter;

    @Inject
    DeviceManager mDeviceManager;

    @Inject
    DBManager dbManager;

    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    private RelativeLayout mEmptyView;

    /**
     * Keyed by Bluetooth address, so a device that is scanned again replaces its old entry instead
     * of adding a second row. The adapter receives this same map instance.
     */
    private HashMap<String, BluetoothDevice> mDevicesData = new HashMap<String, BluetoothDevice>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_list);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.devices));
        // A check icon stands in for the usual back arrow, so leaving through the up button reads
        // as confirming.
        getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(this, R.drawable.ic_check_24dp));

        final ColorDrawable toolbarBackground = new ColorDrawable();

        getSupportActionBar().setElevation(0);

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);

        LinearLayout addDevices = (LinearLayout) findViewById(R.id.add_group);
        // The shared list layout has an add button that this picker does not use, so it is hidden.
        addDevices.setVisibility(View.GONE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The activity is passed for both trailing parameters; as a BridgeInterface it receives
        // onBridgeSelected and showEmptyView from the adapter.
        mAdapter = new BridgePickerAdapter(mDevicesData, this, this);

        mRecyclerView.setAdapter(mAdapter);

        App.bus.register(this);
    }

    @Override
    public void onBridgeSelected(BluetoothDevice bridge) {
        // The connection is started before finish(), so the request is issued even though this
        // screen closes right away.
        MeshLibraryManager.getInstance().connectDevice(bridge);
        finish();
    }

    @Override
    public void showEmptyView(boolean showEmptyView) {
        // Exactly one of the list and the empty view is visible at any time.
        if (showEmptyView) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.bus.register(this);
        // Discovery is started on every resume, so scan events arrive only while this screen is in
        // the foreground.
        Association.discoverDevices(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.bus.unregister(this);
        // Discovery stops and bus delivery ends together, so no scan results reach a paused
        // activity.
        Association.discoverDevices(false);
    }

    @Subscribe
    public void onEvent(MeshSystemEvent event)
    {
        switch (event.what)
        {
            case DEVICE_SCANNED:
                BluetoothDevice device = event.data.getParcelable("Device");
                int RSSI = event.data.getInt("RSSI");

                // Unnamed devices are ignored. A device scanned twice with the same address, say
                // once unnamed and once named, appears only after the named scan, and the map
                // still holds one entry for it.
                if(device.getName() != null) {
                    mDevicesData.put(device.getAddress(), device);
                    mAdapter.setData(mDevicesData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {

    }

}
