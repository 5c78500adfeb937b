/*
 * Shows every device from the database in a vertical list with dividers, through a
 * DevicePickerAdapter that receives the preselected device ids and the callback interface.
 * newInstance stores the header flag, the preselection and the callback on the new instance.
 * Dagger supplies DBManager through initializeInjector, and onCreateView reads it to build the
 * adapter, so injection has to finish before the view is made.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerWizardEventDevicesFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.WizardEventDevicesFragmentModule;
import com.calterex.csrmeshdemo2.ui.adapters.DevicePickerAdapter;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;

import java.util.List;

import javax.inject.Inject;

public class WizardEventDevicesFragment extends DaggerFragment {

    private RecyclerView mList;
    private DevicePickerAdapter mAdapter;
    private AreasInterface mInterface;
    /**
     * Both fields are set per instance by newInstance.
     */
    private boolean mWithHeader;
    /**
     * Ids of devices to show as selected; null, as the one-argument newInstance passes, goes
     * straight to the adapter.
     */
    private List<Integer> mDevicesSelected;

    // Injected dependency
    @Inject DBManager mDbManager;

    public WizardEventDevicesFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the header and starts with no preselected devices.
     */
    public static WizardEventDevicesFragment newInstance(AreasInterface areaInterface) {
        return newInstance(areaInterface, true, null);
    }

    public static WizardEventDevicesFragment newInstance(AreasInterface areaInterface, boolean withHeader,
                                                         List<Integer> devicesSelected) {
        WizardEventDevicesFragment fragment = new WizardEventDevicesFragment();
        fragment.mInterface = areaInterface;
        fragment.mWithHeader = withHeader;
        fragment.mDevicesSelected = devicesSelected;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.wizard_event_devices, container, false);
        mList = (RecyclerView) rootView.findViewById(R.id.rv_devices_list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Vertical divider orientation
        mList.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        LinearLayout layoutHeader = (LinearLayout) rootView.findViewById(R.id.header);

        // GONE takes the header out of the layout entirely, so the list gets its space.
        if (!mWithHeader) {
            layoutHeader.setVisibility(View.GONE);
        }

        /* Generate List with all devices to show */
        List<Device> devices = mDbManager.getAllDevicesList();

        // When the database returns null no adapter is set, so the list stays empty and mAdapter
        // stays null.
        if(devices != null) {
            mAdapter = new DevicePickerAdapter(devices, mDevicesSelected, getContext(), mInterface);
            mList.setAdapter(mAdapter);
        }

        return rootView;
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds a component from the app component plus a module holding this fragment, then
        // injects mDbManager into it.
        DaggerWizardEventDevicesFragmentComponent.builder()
                .appComponent(appComponent)
                .wizardEventDevicesFragmentModule(new WizardEventDevicesFragmentModule(this))
                .build()
                .inject(this);
    }
}
