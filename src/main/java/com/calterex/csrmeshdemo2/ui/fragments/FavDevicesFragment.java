/*
 * Shows favourite devices and favourite areas together in one grid, with an empty view when both
 * lists are empty. onCreateView loads both lists from DBManager and builds the adapter. While the
 * fragment is resumed and registered on the bus, place, area and device status events reload both
 * lists and pass them to the adapter on the UI thread.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerFavDevicesFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.FavDevicesFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.calterex.csrmeshdemo2.ui.adapters.FavDeviceAdapter;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

/**
 * Fragment that shows the favourite devices and areas in a grid
 */
public class FavDevicesFragment extends BusDaggerFragment{
    /**
     * Key for the section number that onAttach reports to MainActivity.
     */
    private static final String ARG_CATEGORY = "category";
    private WeakReference<MainActivity> mActivity;
    @Inject
    DBManager dbManager;
    private RelativeLayout mEmptyView;
    private GridView mGridView;
    private FavDeviceAdapter mAdapter;

    public static FavDevicesFragment newInstance(int sectionNumber) {
        FavDevicesFragment fragment = new FavDevicesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mActivity = new WeakReference<MainActivity>((MainActivity) context);
            // The arguments are read without a null check, so the fragment has to be created
            // through newInstance.
            int category = getArguments().getInt(ARG_CATEGORY);
            mActivity.get().onSectionAttached(category);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback interface.");
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        unregisterForBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events are delivered only between this call and the unregister in onPause.
        registerForBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fav_devices, container, false);

        mGridView = (GridView) v.findViewById(R.id.devices_gridview);
        mEmptyView = (RelativeLayout) v.findViewById(R.id.empty_view);

        List<Device> deviceList = dbManager.getAllFavDevicesList();
        List<Area> areaList = dbManager.getAllFavAreaList();

        // Example: two favourite devices and no favourite areas give 2 + 0 = 2, so the grid is
        // shown instead of the empty view.
        showEmptyView(deviceList.size() + areaList.size() == 0);

        // mAdapter is created here, before onResume registers for the bus, so onEvent finds it
        // set.
        mAdapter = new FavDeviceAdapter(mActivity.get(), deviceList, areaList);
        mGridView.setAdapter(mAdapter);

        return v;
    }

    /**
     * Receive the BUS events
     * @param event
     */
    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        switch (event.what) {
            case PLACE_CHANGED:
            case AREA_CHANGED:
            case DEVICE_STATUS_CHANGE:
                // All three event kinds trigger the same full reload, and other kinds are ignored.
                final List<Device> deviceList = dbManager.getAllFavDevicesList();
                final List<Area> areaList = dbManager.getAllFavAreaList();
                showEmptyView(areaList.size() + deviceList.size() == 0);
                // Only the adapter update is posted to the UI thread. showEmptyView above runs on
                // the thread that delivered the event.
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setData(deviceList, areaList);
                    }
                });
        }
    }

    /**
     * Swaps visibility so that exactly one of the grid and the empty view is visible after each
     * call.
     */
    public void showEmptyView(boolean show) {
        if (show) {
            mGridView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent){
        // Builds the component from a module bound to this fragment and the app component, then
        // injects dbManager.
        DaggerFavDevicesFragmentComponent.builder().favDevicesFragmentModule(new FavDevicesFragmentModule(this)).appComponent(appComponent).build().inject(this);
    }
}
