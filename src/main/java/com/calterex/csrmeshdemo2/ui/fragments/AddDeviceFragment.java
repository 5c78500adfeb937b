/*
 * Inflates a screen with three buttons and, on each click, asks the hosting activity to switch to
 * fragment index 2, 3 or 4 through SwitchFragmentInterface. The host reference is captured in
 * onAttach, which the framework calls before onCreateView, so the click listeners can rely on it
 * being set. No dependencies are injected.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.interfaces.SwitchFragmentInterface;
import com.calterex.csrmeshdemo2.ui.utils.material.ButtonFlatMaterial;

/**
 * The type Add device fragment.
 */
public class AddDeviceFragment extends DaggerFragment {

    /**
     * The host activity cast in onAttach; it is null until then.
     */
    private SwitchFragmentInterface mFragmentSwitcher;


    /**
     * Instantiates a new Add device fragment.
     */
    public AddDeviceFragment(){

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_device, container, false);
        ((ButtonFlatMaterial) view.findViewById(R.id.button_detected)).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 belongs to the button_detected button; the host decides which screen
                // each index maps to.
                mFragmentSwitcher.switchToFragment(2);
            }
        });

        ((ButtonFlatMaterial) view.findViewById(R.id.button_qrcode)).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentSwitcher.switchToFragment(3);
            }
        });

        ((ButtonFlatMaterial) view.findViewById(R.id.button_shortcode)).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentSwitcher.switchToFragment(4);
            }
        });
        return view;

    }





    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time, rethrowing with the host's name, if the host does not
            // implement the interface, rather than failing later on a click.
            mFragmentSwitcher = (SwitchFragmentInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentController callback interface.");
        }
    }

    /**
     * Empty because this screen needs no injected fields.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {
    }
}
