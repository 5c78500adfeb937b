/*
 * Lists the devices found by a scan that the host activity runs, and lets the user pick one to
 * associate. The host, cast to NewDeviceInterface in onAttach, owns scanning. The fragment asks it
 * to start from onStart and from swipe-to-refresh, and to stop from onStop and before association.
 * Scan results come back through updateList, which hands them to the adapter on the UI thread. A
 * row tap stores the chosen ScanDevice, highlights it in the adapter by its UUID hash and enables
 * the next button, which passes that device to the host's associateDevice.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.devices.ScanDevice;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDetectedDevicesFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.DetectedDevicesFragmentModule;
import com.calterex.csrmeshdemo2.ui.adapters.DiscoveredDevicesAdapter;
import com.calterex.csrmeshdemo2.ui.interfaces.NewDeviceInterface;
import com.calterex.csrmeshdemo2.ui.utils.material.ButtonFlatMaterial;

import java.util.ArrayList;

/**
 * Fragment created to list Discovered Devices.
 */
public class DetectedDevicesFragment extends DaggerFragment {

    /**
     * Host activity, as {@link NewDeviceInterface}
     */
    private NewDeviceInterface mController;

    private SwipeRefreshLayout mSwipeContainer;
    private ScanDevice mDeviceSelected;
    private ButtonFlatMaterial mNextButton;

    /**
     * This is a list of {@link ScanDevice}
     */
    private DiscoveredDevicesAdapter mDiscoveredDevicesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_devices_detected, container, false);
        mDiscoveredDevicesAdapter = new DiscoveredDevicesAdapter(getContext());

        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
        mSwipeContainer = rootView.findViewById(R.id.swipeContainer);

        // Button next
        mNextButton = rootView.findViewById(R.id.selectDevice);
        // This must run after the adapter and the button exist, because it uses both. It starts
        // the screen with no selection, with the button disabled and asking the user to select a
        // device.
        setSelectedDevice(null);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopScanning();
                // mDeviceSelected is non-null here, since only a non-null selection enables the
                // button. Scanning is stopped before the host is asked to associate.
                mController.associateDevice(mDeviceSelected, true);
            }
        });

        // List logic
        listView.setAdapter(mDiscoveredDevicesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position comes from the list backed by this same adapter, so getItem
                // resolves the tapped row.
                setSelectedDevice(getDeviceFromList(position));
            }
        });

        // Swipe to refresh logic
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startScanning();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // For a host that is not a NewDeviceInterface the cast throws ClassCastException,
            // which is rethrown with a message naming the context.
            mController = (NewDeviceInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NewDeviceInterface callback interface.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scanning follows visibility: it starts at each onStart and stops at each onStop, so it
        // does not go on while the screen is hidden.
        startScanning();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopScanning();
    }

    /**
     * Sets current device.
     * @param scanDevice Parsed device
     */
    private void setSelectedDevice(ScanDevice scanDevice) {
        mDeviceSelected = scanDevice;
        if (scanDevice != null) {
            mNextButton.setBackgroundColor(getResources().getColor(R.color.background_led_disabled));
            mNextButton.setTextColor(Color.BLACK);
            mNextButton.setText(getContext().getString(R.string.associate_device));
            mNextButton.setEnabled(true);
            // The adapter tracks the selection by UUID hash, and 0 is passed when nothing is
            // selected.
            mDiscoveredDevicesAdapter.setHashSelected(mDeviceSelected.getUuidHash());
        } else {
            mNextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mNextButton.setTextColor(Color.BLACK);
            mNextButton.setText(getContext().getString(R.string.select_a_device));
            mNextButton.setEnabled(false);
            mDiscoveredDevicesAdapter.setHashSelected(0);
        }
        // Passing null makes the adapter's updateDevices run after the selected hash has changed.
        // How null is treated is up to updateDevices.
        updateList(null);
    }

    /**
     * Updates the current device list.
     *
     * @param scanDevices Scanned {@link ScanDevice}
     */
    public void updateList(final ArrayList<ScanDevice> scanDevices) {
        // Scan results can arrive after the fragment detaches, when getActivity returns null. Such
        // an update is dropped rather than posted.
        if (getActivity() != null) { // When page is not attached exception raised.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDiscoveredDevicesAdapter.updateDevices(scanDevices);
                }
            });
        }
    }

    /**
     * Retrive scanned device from an intger position.
     * @param position Position of the scanned device, normally relative to a list.
     * @return Scanned device
     */
    public ScanDevice getDeviceFromList(int position) {
        return mDiscoveredDevicesAdapter.getItem(position);
    }

    /**
     * Build injected component to be used in Dagger.
     *
     * @param appComponent Application component
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerDetectedDevicesFragmentComponent.builder()
                .appComponent(appComponent)
                .detectedDevicesFragmentModule(new DetectedDevicesFragmentModule(this))
                .build()
                .inject(this);
    }

    public void deselectDevice() {
        setSelectedDevice(null);
    }

    /**
     * Asks the host to start scanning.
     */
    private void startScanning() {
        // mController is only set in onAttach, so before that the request is skipped.
        if (mController != null) {
            mController.setDeviceScanEnabled(true);
        }
    }

    /**
     * Hides the refresh indicator and asks the host to stop scanning.
     */
    private void stopScanning() {
        // Only this path clears the swipe-to-refresh indicator, because startScanning leaves it
        // alone. mSwipeContainer exists once onCreateView has run.
        mSwipeContainer.setRefreshing(false);
        if (mController != null) {
            mController.setDeviceScanEnabled(false);
        }
    }

}
