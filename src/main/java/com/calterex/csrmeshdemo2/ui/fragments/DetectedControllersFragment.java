package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.data.model.devices.ScanDevice;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDetectedControllersFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.DetectedControllersFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.NewControllerActivity;
import com.calterex.csrmeshdemo2.ui.adapters.DiscoveredControllerAdapter;
import com.calterex.csrmeshdemo2.ui.utils.material.ButtonFlatMaterial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fragment created to list Discovered Controllers.
 */
public class DetectedControllersFragment extends DaggerFragment {
    /**
     * Length of one discovery run: after 10000 ms (10 s) the timeout callback stops scanning.
     */
    private static final int SCANNING_PERIOD_MS = 10000;
    /**
     * Reference to Activity {@link NewControllerActivity}
     */
    private WeakReference<NewControllerActivity> mActivity;

    private SwipeRefreshLayout mSwipeContainer;
    private ScanDevice mDeviceSelected;
    private ButtonFlatMaterial mNextButton;

    /**
     * Bound to the looper of the thread that constructs the fragment, and the scan timeout runs
     * there.
     */
    private Handler mHandler = new Handler();
    /**
     * Posted by startScanning and removed by stopScanning. removeCallbacks drops every pending
     * copy, so a stop always cancels the timeout.
     */
    private Runnable scanningTimeOutCallback = new Runnable() {
        @Override
        public void run() {
            stopScanning();
        }
    };

    /**
     * This is a list of {@link ScanDevice}
     */
    private DiscoveredControllerAdapter mDiscoveredControllerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_devices_detected, container, false);
        // mActivity is set in onAttach, which runs before onCreateView, so get() returns the host
        // here.
        mDiscoveredControllerAdapter = new DiscoveredControllerAdapter(mActivity.get());

        ListView listView = rootView.findViewById(R.id.list);
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
        mSwipeContainer = rootView.findViewById(R.id.swipeContainer);

        // Button next
        mNextButton = rootView.findViewById(R.id.selectDevice);
        // Must follow the adapter and button assignments because it uses both. The button starts
        // disabled until a row is picked.
        setSelectedDevice(null);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is enabled only after a non-null selection, so a device is passed
                // here.
                mActivity.get().askAuthCode(mDeviceSelected);
            }
        });

        // List logic
        listView.setAdapter(mDiscoveredControllerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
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
            // The host must be a NewControllerActivity. A failed cast is rethrown with a message
            // naming the context.
            mActivity = new WeakReference<>((NewControllerActivity) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DeviceController callback interface.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scanning follows the visible lifetime: it starts in onStart and stops in onStop.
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
            mNextButton.setText(mActivity.get().getString(R.string.associate_device));
            mNextButton.setEnabled(true);
            // The adapter highlights by UUID hash, and this class passes 0 when nothing is
            // selected.
            mDiscoveredControllerAdapter.setHashSelected(mDeviceSelected.getUuidHash());
        } else {
            mNextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mNextButton.setTextColor(Color.BLACK);
            mNextButton.setText(mActivity.get().getString(R.string.select_a_controller));
            mNextButton.setEnabled(false);
            mDiscoveredControllerAdapter.setHashSelected(0);
        }
        // Refresh the rows so the highlight follows the selection. Null passes no new scan
        // results.
        updateList(null);
    }

    /**
     * Updates the current device list.
     *
     * @param scanDevices Scanned {@link ScanDevice}
     */
    public void updateList(final ArrayList<ScanDevice> scanDevices) {
        // Adapter changes are made on the UI thread, whichever thread calls this.
        mActivity.get().runOnUiThread(new Runnable() { // It needs to be in screen.
            @Override
            public void run() {
                mDiscoveredControllerAdapter.updateDevices(scanDevices);
            }
        });
    }

    /**
     * Retrive scanned device from an intger position.
     * @param position Position of the scanned device, normally relative to a list.
     * @return Scanned device
     */
    public ScanDevice getDeviceFromList(int position) {
        return mDiscoveredControllerAdapter.getItem(position);
    }

    /**
     * Build injected component to be used in Dagger.
     * @param appComponent Application component
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerDetectedControllersFragmentComponent.builder()
                .appComponent(appComponent)
                .detectedControllersFragmentModule(new DetectedControllersFragmentModule(this))
                .build()
                .inject(this);
    }

    public void deselectDevice() {
        setSelectedDevice(null);
    }

    /**
     * Triggers a discover event to start scanning;
     */
    private void startScanning() {
        // The timeout is posted before discovery starts, so every run ends after
        // SCANNING_PERIOD_MS even without a stop. Each call first drops any pending copy, so the
        // latest call sets the end of the run.
        mHandler.removeCallbacks(scanningTimeOutCallback);
        mHandler.postDelayed(scanningTimeOutCallback, SCANNING_PERIOD_MS);
        // Hides the swipe spinner at once; the activity's progress bar shows scanning instead.
        mSwipeContainer.setRefreshing(false);
        Association.discoverDevices(true);
        mActivity.get().showProgressBar();
    }

    /**
     * Stops discovery and removes any scanning timeout process.
     */
    private void stopScanning() {
        Association.discoverDevices(false);
        mHandler.removeCallbacks(scanningTimeOutCallback);
        mActivity.get().hideProgressBar();
    }
}
