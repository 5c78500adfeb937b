/*
 * Finds a device through the injected DeviceManager, titles the toolbar with its name, and places
 * one control fragment chosen by device type. Only the device's mesh id is passed on, and the
 * fragment does the control work. An unknown id closes the screen at once.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDeviceControlActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.DeviceControlActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.LightControlFragment;
import com.calterex.csrmeshdemo2.ui.fragments.PowerControlFragment;
import com.calterex.csrmeshdemo2.ui.fragments.TemperatureControlFragment;

import javax.inject.Inject;

/**
 * Controls one device, found by the database id in "EXTRA_DEVICE": lights get the light control,
 * heaters and sensors the temperature control, any other device the power control.
 */
public class DeviceControlActivity extends DaggerAppCompatActivity {

    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";

    @Inject
    DeviceManager mDeviceManager;

    private Device mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives Constants.INVALID_VALUE. When no device matches, the screen closes
        // without a message and before any layout is set.
        mDevice = mDeviceManager.getDeviceById(getIntent().getIntExtra(EXTRA_DEVICE, Constants.INVALID_VALUE));
        if (mDevice == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_device_control);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mDevice.getName());
        }

        // Only on first creation; after recreation the fragment manager brings back the fragment
        // already chosen.
        if (savedInstanceState == null) {
            // The control fragments address the device by its mesh id.
            Fragment fragment;
            // Type decides the fragment. TYPE_LIGHT gets light control; TYPE_TEMPERATURE or
            // TYPE_SENSOR get temperature control; every other type, including unknown ones, falls
            // to power control.
            if (mDevice.getType() == Device.TYPE_LIGHT) {
                fragment = LightControlFragment.newInstance(mDevice.getDeviceID(), false);
            } else if (mDevice.getType() == Device.TYPE_TEMPERATURE || mDevice.getType() == Device.TYPE_SENSOR) {
                fragment = TemperatureControlFragment.newInstance(mDevice.getDeviceID());
            } else {
                fragment = PowerControlFragment.newInstance(mDevice.getDeviceID());
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just closes the screen; the control fragments hold no edits that need saving
            // here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerDeviceControlActivityComponent.builder()
                .appComponent(appComponent)
                .deviceControlActivityModule(new DeviceControlActivityModule(this))
                .build()
                .inject(this);
    }
}
