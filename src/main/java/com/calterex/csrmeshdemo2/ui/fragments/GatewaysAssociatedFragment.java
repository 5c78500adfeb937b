/*
 * Shows the gateways associated with the current place, as supplied by the host
 * GatewaysAssociatedActivity. Tapping a row opens DetailGatewayActivity for that gateway. The add
 * button opens GatewaySelectionActivity in add mode, but only when the Bluetooth bridge is ready.
 * onResume refreshes the list each time and closes the host activity once no associated gateways
 * remain.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.activities.DetailGatewayActivity;
import com.calterex.csrmeshdemo2.ui.activities.GatewaySelectionActivity;
import com.calterex.csrmeshdemo2.ui.activities.GatewaysAssociatedActivity;
import com.calterex.csrmeshdemo2.ui.adapters.GatewaysAssociatedAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Display the gateways associated with the place selected, and its option to add more
 */
public class GatewaysAssociatedFragment extends DaggerFragment {
    private WeakReference<GatewaysAssociatedActivity> mActivity;
    private GatewaysAssociatedAdapter mAssociatedGatewaysAdapter;
    private ImageButton mAddButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gateways_associated, container, false);

        // Starts from the activity's current list, and onResume replaces it with a fresh copy.
        mAssociatedGatewaysAdapter = new GatewaysAssociatedAdapter(mActivity.get(), mActivity.get().getAssociatedGateways());
        mAddButton = (ImageButton) v.findViewById(R.id.add_button);
        ListView list = (ListView) v.findViewById(R.id.list);
        list.setEmptyView(v.findViewById(R.id.empty_view));

        list.setAdapter(mAssociatedGatewaysAdapter);

        //List item click listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity.get(), DetailGatewayActivity.class);
                // The extra carries the adapter's device id for the tapped row, not the row
                // position.
                intent.putExtra("EXTRA_GATEWAY", mAssociatedGatewaysAdapter.getItemDeviceId(position));
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        setHasOptionsMenu(true);

        // Wired here because mAddButton is looked up in onCreateView, which runs before
        // onViewCreated.
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPressed(v);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        List<Gateway> gatewayList = mActivity.get().getAssociatedGateways();
        // An empty list finishes the host activity instead of leaving the empty view on screen.
        if (gatewayList.size() > 0) {
            mAssociatedGatewaysAdapter.setDiscoveredGateways(gatewayList);
            mAssociatedGatewaysAdapter.notifyDataSetChanged();
        } else
            mActivity.get().finish();
    }

    public void onAddPressed(View view) {
        // Adding a gateway needs a ready Bluetooth bridge; otherwise only a toast is shown.
        if (MeshLibraryManager.isBluetoothBridgeReady()) {
            Intent intent = new Intent(mActivity.get(), GatewaySelectionActivity.class);
            intent.putExtra("gateway_selection_type", GatewaySelectionActivity.SELECTION_TYPE_ADD_GATEWAY);
            // The selection screen is opened for a result under GATEWAY_SELECTION_REQUEST and in
            // add-gateway mode.
            startActivityForResult(intent, GatewaySelectionActivity.GATEWAY_SELECTION_REQUEST);
        } else {
            Toast.makeText(mActivity.get(), getString(R.string.cloud_setup_requires_bt_channel_ready), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Only a GatewaysAssociatedActivity can host this fragment; any other host gets a
            // ClassCastException with the context's description.
            mActivity = new WeakReference<GatewaysAssociatedActivity>((GatewaysAssociatedActivity) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback interface.");
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent){

    }
}
