/*
 * Shows the devices returned by the database in a RecyclerView, narrows them by name as the user
 * types in the toolbar search, and sends taps on to the add, detail, control and remote screens.
 * onAttach stores the host MainActivity before any view work. onCreateView registers on the app
 * event bus and onDestroyView unregisters, so area, place and status events refresh the list only
 * while the view exists. mData is the one list handed to the adapter and refilled by
 * getAndSetData, and filtering builds new lists from it without changing it. Results from started
 * screens come back through onActivityResult, keyed by request codes 9 and 10, and reload the
 * list.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDevicesFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.DevicesFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailDeviceActivity;
import com.calterex.csrmeshdemo2.ui.activities.DeviceControlActivity;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.calterex.csrmeshdemo2.ui.activities.NewDeviceActivity;
import com.calterex.csrmeshdemo2.ui.adapters.DeviceAdapter;
import com.calterex.csrmeshdemo2.ui.interfaces.DevicesInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;
import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.mesh.ui.activitys.RemoteControlActivity;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Device list screen for one category: loads the current place's devices from the database,
 * filters them by name from the search box, and starts the add, detail and control screens. The
 * hosting context must be a MainActivity.
 */
public class DevicesFragment extends DaggerFragment implements SearchView.OnQueryTextListener, DevicesInterface {

    // the fragment initialization parameters
    private static final String ARG_CATEGORY = "category";

    public static final String TAG = "DevicesFragment";

    @Inject
    DeviceManager mDeviceManager;

    /**
     * Source of the device list in getAndSetData and of the current place in onAddPressed.
     */
    @Inject
    DBManager mDBManager;

    private RelativeLayout mEmptyView;
    private DeviceAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ImageButton mAddButton;
    /**
     * Held weakly and set in onAttach; every later mActivity.get() call relies on onAttach having
     * run first.
     */
    private WeakReference<MainActivity> mActivity;
    /**
     * Full, unfiltered list; the same instance is given to the adapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<Device> mData = new ArrayList<>();

    /**
     * The category goes into the arguments bundle so that onAttach can read it back after the
     * system recreates the fragment.
     */
    public static DevicesFragment newInstance(int category) {
        DevicesFragment fragment = new DevicesFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        mRecyclerView = view.findViewById(R.id.rv_devices_list);
        mAddButton = view.findViewById(R.id.add_button);
        mEmptyView = view.findViewById(R.id.empty_view);
        // Paired with the unregister in onDestroyView; registering here and not in onCreate keeps
        // the subscription tied to the view's lifetime.
        App.bus.register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        // The adapter wraps mData itself, so it must exist before getAndSetData, which calls
        // mAdapter.setData.
        mAdapter = new DeviceAdapter(mActivity.get(), this, mData);
        getAndSetData();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity.get()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity.get(), 1));

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddPressed(view);
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down so that a late event cannot call getAndSetData
        // or updateStatus on a destroyed view.
        App.bus.unregister(this);
        super.onDestroyView();
    }

    public void populateAdapterWithData(List<Device> data) {
        mAdapter.setData(data);
    }

    /**
     * Area or place changes reload the whole list on the posting thread; status changes only
     * redraw rows and are moved onto the UI thread.
     */
    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        switch (event.what){
            case AREA_CHANGED:
            case PLACE_CHANGED:
                getAndSetData();
                break;
            case DEVICE_STATUS_CHANGE:
                // If the activity has already been collected, the status refresh is dropped rather
                // than run.
                if (mActivity.get() != null){
                    mActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateStatus();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads from the database; clear plus addAll keeps the adapter's reference to mData valid
     * while replacing its contents.
     */
    public void getAndSetData() {
        mData.clear();
        mData.addAll(mDBManager.getAllDevicesList());
        mAdapter.setData(mData);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Wires the search action's view to this fragment so typing reaches onQueryTextChange.
        inflater.inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Widens the search view to a maximum of 1500 pixels when the search item is chosen;
        // returning true marks every item as handled here.
        SearchView sv = (SearchView) MenuItemCompat.getActionView(item);
        if (item.getItemId() == R.id.action_search) {
            sv.setMaxWidth(1500);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters the full mData and not the adapter's current rows, so deleting characters brings
        // hidden devices back; scrolling to position 0 keeps the first match in view.
        List<Device> myFilterList = filter(mData, s);
        mAdapter.animateTo(myFilterList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on the device name that keeps the input order; for example,
     * the query "Lamp" becomes "lamp" and keeps a device named "Desk LAMP" because "desk lamp"
     * contains it.
     */
    private List<Device> filter(List<Device> models, String query) {
        query = query.toLowerCase();

        final List<Device> filteredModelList = new ArrayList<>();
        for (Device model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a MainActivity fails the cast and is reported with a rethrown
            // ClassCastException carrying its own message.
            mActivity = new WeakReference<>((MainActivity) context);
            int category = getArguments().getInt(ARG_CATEGORY);
            // Tells the host which section is showing, using the category passed to newInstance.
            mActivity.get().onSectionAttached(category);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback interface.");
        }
    }

    public void onAddPressed(View v) {

        // Only the owner of a place can add devices; imported places are read-only
        String mSelected = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(getActivity())).getPassphrase();
        if (!mSelected.equals("imported")) {
            // Adding needs the Bluetooth channel: if it is ready, the add screen opens; if
            // Bluetooth is selected but not ready, a toast asks for it; if another channel is
            // active, Bluetooth is switched on and the user must press add again.
            if (MeshLibraryManager.getInstance().getChannel() ==
                    MeshLibraryManager.MeshChannel.BLUETOOTH) {

                if (MeshLibraryManager.getInstance().isChannelReady()) {
                    Intent intent = new Intent(mActivity.get(), NewDeviceActivity.class);
                    // Request code 10 is shared with the control and remote screens;
                    // onActivityResult tells an add result apart by the DEVICE_ID extra.
                    startActivityForResult(intent, 10);

                } else {
                    ToastUtils.showToast(R.string.bluetooth_needed_to_add_devices);
                }
            } else {
                Toast.makeText(mActivity.get(), getString(R.string.bluetooth_selected_to_add_devices), Toast.LENGTH_SHORT).show();
                MeshLibraryManager.getInstance().setBluetoothChannelEnabled();
            }
        } else {
            Toast.makeText(mActivity.get(), getString(R.string.only_the_place_owner_can_add_new_devices), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DEVICE_CHANGED is posted for every returning screen, whatever the request code or
        // result.
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_CHANGED));

        // After a successful add, the list is reloaded and, if the result carries a valid
        // DEVICE_ID, the detail screen opens for that new device.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            MainActivity fa = mActivity.get();
            if (mAdapter != null) {
                getAndSetData();
                if (data.hasExtra("DEVICE_ID")) {
                    int deviceId = data.getIntExtra("DEVICE_ID", Constants.INVALID_VALUE);
                    if (deviceId != Constants.INVALID_VALUE) {
                        goToDeviceActivity(deviceId);
                    }
                }
            }
        } else if (requestCode == 9) {
            MainActivity fa = mActivity.get();
            if (resultCode == Activity.RESULT_OK) {
                if (mAdapter != null) {
                    getAndSetData();
                }
            }
        } else if (requestCode == 10) {
            // Reload list when the device control activity finishes
            if (mAdapter != null) {
                getAndSetData();
            }

        }
    }

    /**
     * Opens the detail screen with request code 9; an OK result from it reloads the list in
     * onActivityResult.
     */
    @Override
    public void goToDeviceActivity(int deviceId) {
        Intent intent = new Intent(mActivity.get(), DetailDeviceActivity.class);
        intent.putExtra("EXTRA_DEVICE", deviceId);
        startActivityForResult(intent, 9);
    }

    @Override
    public void goToDeviceControl(int deviceId) {
        // Control is only offered over REST or through a ready Bluetooth bridge; otherwise a toast
        // explains why nothing opened.
        if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.REST ||
                MeshLibraryManager.isBluetoothBridgeReady()) {
            Intent intent = new Intent(mActivity.get(), DeviceControlActivity.class);
            intent.putExtra("EXTRA_DEVICE", deviceId);
            startActivityForResult(intent, 10);
        } else {
            Toast.makeText(mActivity.get(), getString(R.string.you_can_not_control_your_device_until_bridge_is_connected), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void goToRemoteControl(int deviceId) {
        // Same gate as goToDeviceControl, and the same request code 10, so returning from it also
        // reloads the list.
        if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.REST ||
                MeshLibraryManager.isBluetoothBridgeReady()) {
            Intent intent = new Intent(mActivity.get(), RemoteControlActivity.class);
            intent.putExtra("EXTRA_DEVICE", deviceId);
            startActivityForResult(intent, 10);
        } else {
            Toast.makeText(mActivity.get(), getString(R.string.you_can_not_control_your_device_until_bridge_is_connected), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void showEmptyView(boolean showEmptyView) {
        // Shows either the list or the empty view, never both.
        if (showEmptyView){
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds a component from the app component and this fragment's module; inject(this) fills
        // mDeviceManager and mDBManager.
        DaggerDevicesFragmentComponent.builder()
                .appComponent(appComponent)
                .devicesFragmentModule(new DevicesFragmentModule(this))
                .build()
                .inject(this);
    }
}
