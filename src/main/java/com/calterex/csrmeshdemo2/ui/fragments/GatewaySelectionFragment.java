/*
 * Lists the gateways that the host GatewaySelectionActivity has discovered and lets the user pick
 * one. Tapping a row stores that gateway, marks it in the adapter by UUID and refreshes the list.
 * The action button stays disabled until a gateway is picked. The button then asks the activity
 * either to associate the gateway or to recover a place from it, depending on the selection type
 * passed to setSelectionType.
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

import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.activities.GatewaySelectionActivity;
import com.calterex.csrmeshdemo2.ui.adapters.GatewayAdapter;
import com.calterex.csrmeshdemo2.ui.utils.material.ButtonFlatMaterial;

import java.lang.ref.WeakReference;

/**
 * Covers Resources.getColor(int), which setSelectedDevice uses.
 */
@SuppressWarnings("deprecation")
public class GatewaySelectionFragment extends DaggerFragment {
    /**
     * Held weakly, and every use calls get(), so the fragment must still be attached when these
     * run.
     */
    private WeakReference<GatewaySelectionActivity> mActivity;
    private GatewayAdapter mDiscoveredGatewaysAdapter;
    private ButtonFlatMaterial associateButton;

    private Gateway mGatewaySelected;
    /**
     * Stays INVALID_VALUE until setSelectionType is called. Any value other than
     * SELECTION_TYPE_ADD_GATEWAY leads to place recovery and its button text.
     */
    private int mSelectionType = Constants.INVALID_VALUE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gateways_detected, container, false);

        // The adapter starts from the activity's discovered list, and updateList tells it to
        // redraw.
        mDiscoveredGatewaysAdapter = new GatewayAdapter(mActivity.get(), mActivity.get().getDiscoveredGateways());
        ListView list = (ListView) v.findViewById(R.id.list);
        list.setEmptyView(v.findViewById(R.id.empty_view));
        associateButton = (ButtonFlatMaterial) v.findViewById(R.id.selectDevice);

        //Disabled, until a device is selected
        setSelectedDevice(null);

        associateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    //Start the association with the gateway selected
                if (mSelectionType == GatewaySelectionActivity.SELECTION_TYPE_ADD_GATEWAY) {
                    // The button is enabled only once a non-null gateway is selected, so
                    // mGatewaySelected is set whenever this click can happen.
                    mActivity.get().startAssociation(mGatewaySelected);
                }
                else{
                    mActivity.get().startPlaceRecovery(mGatewaySelected);
                }
            }
        });

        list.setAdapter(mDiscoveredGatewaysAdapter);

        //List item click listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the activity's list directly, so that list's order has to
                // match what the adapter shows.
                Gateway gateway = mActivity.get().getDiscoveredGateways().get(position);
                setSelectedDevice(gateway);

                // The adapter marks the chosen row by UUID, not by position.
                mDiscoveredGatewaysAdapter.setHashSelected(mGatewaySelected.getUuid());

                updateList();
            }
        });

        return v;
    }

    /**
     * Set the selected gateway to associate or place recover
     * @param selected
     */
    private void setSelectedDevice(Gateway selected) {
        // Passing null resets the button to its disabled "select a gateway" state. A gateway
        // enables the button, with text that depends on mSelectionType.
        mGatewaySelected = selected;
        if (selected != null){
            associateButton.setBackgroundColor(getResources().getColor(R.color.background_led_disabled));
            associateButton.setTextColor(Color.BLACK);
            if (mSelectionType == GatewaySelectionActivity.SELECTION_TYPE_ADD_GATEWAY)
                associateButton.setText(mActivity.get().getString(R.string.associate_gateway));
            else
                associateButton.setText(mActivity.get().getString(R.string.recover_place_from_gateway));
            associateButton.setEnabled(true);
        }
        else {
            associateButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            associateButton.setTextColor(Color.BLACK);
            associateButton.setText(mActivity.get().getString(R.string.select_a_gateway));
            associateButton.setEnabled(false);
        }
    }

    /**
     * Update the list in UI thread
     */
    public void updateList(){
        // Posted to the UI thread so that a refresh can be requested from any thread.
        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDiscoveredGatewaysAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Only a GatewaySelectionActivity can host this fragment; any other host gets a
            // ClassCastException with the context's description.
            mActivity = new WeakReference<GatewaySelectionActivity>((GatewaySelectionActivity) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback interface.");
        }
    }

    /**
     * Nothing is injected, because all data comes from the host activity.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent){

    }

    /**
     * Should be called before a gateway is selected, or the button text will not match the type.
     * The click handler reads the value at click time.
     */
    public void setSelectionType(final int selectionType) {
        mSelectionType = selectionType;
    }
}
