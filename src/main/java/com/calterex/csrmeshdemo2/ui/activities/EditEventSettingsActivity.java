/*
 * Loads one stored event by the int id in the launching intent and shows a single fragment for
 * editing either its device list or its type-specific settings. The toolbar's home button, drawn
 * as a check mark, saves the event and closes the screen. The recurrence type, recurrence time and
 * start time from the intent are kept in fields. Each time a new device selection arrives, the
 * device list is replaced and the event is rebuilt through
 * EditEventActivity.setTimeToEventDevices. If no event matches the id, a toast is shown and the
 * activity finishes without registering on the bus. The area callbacks required by AreasInterface
 * do nothing here.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerEditEventSettingsActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.EditEventSettingsActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.DaggerFragment;
import com.calterex.csrmeshdemo2.ui.fragments.LightControlFragment;
import com.calterex.csrmeshdemo2.ui.fragments.PowerControlFragment;
import com.calterex.csrmeshdemo2.ui.fragments.TemperatureControlFragment;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.fragments.WizardEventDevicesFragment;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;

import java.util.List;

import javax.inject.Inject;

/**
 * This class represents an activity that edits the settings of one event and saves it.
 */
public class EditEventSettingsActivity extends DaggerAppCompatActivity implements AreasInterface {

    public static final String TAG = "EditEventMainSettingActivity";

    /**
     * EXTRA_EVENT carries the event id as an int, not the event itself, and
     * EXTRA_EVENT_TYPE_DEVICES is a boolean that picks the device-selection screen over the type
     * screens.
     */
    public static final String EXTRA_EVENT = "EXTRA_EVENT";
    public static final String EXTRA_EVENT_RECURRING_TYPE = "EXTRA_EVENT_RECURRING_TYPE";
    public static final String EXTRA_EVENT_RECURRING_TIME = "EXTRA_EVENT_RECURRING_TIME";
    public static final String EXTRA_EVENT_START_TIME = "EXTRA_EVENT_START_TIME";
    public static final String EXTRA_EVENT_TYPE_DEVICES = "EXTRA_EVENT_TYPE_DEVICES";
    /**
     * Both are set by initializeInjector through the members injector; dbManager loads the event
     * in onCreate and saves it in onOptionsItemSelected.
     */
    @Inject DeviceManager deviceManager;
    @Inject DBManager dbManager;
    /**
     * Assigned only for the device-selection and type 1 screens; the power and temperature
     * fragments are committed without being kept here.
     */
    private DaggerFragment mFragment;
    /**
     * The event under edit, loaded once in onCreate, handed to the settings fragments, and
     * replaced by onDevicesSelectedChanged before being saved.
     */
    private Event mEvent;
    /**
     * These timing fields hold -1 when their extra is absent and are used only as arguments to
     * setTimeToEventDevices.
     */
    private int mRecurringType;
    private int mRecurringTime;
    private long mStartTime;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_event_main_setting_activity);

        // A missing id falls back to Constants.INVALID_VALUE, which is still passed to getEvent; a
        // null result takes the eventNotFound branch.
        int eventId = getIntent().getIntExtra(EXTRA_EVENT, Constants.INVALID_VALUE);
        boolean eventTypeDevices = getIntent().getBooleanExtra(EXTRA_EVENT_TYPE_DEVICES, false);
        mRecurringType = getIntent().getIntExtra(EXTRA_EVENT_RECURRING_TYPE, -1);
        mRecurringTime = getIntent().getIntExtra(EXTRA_EVENT_RECURRING_TIME, -1);
        mStartTime = getIntent().getLongExtra(EXTRA_EVENT_START_TIME, -1);
        mEvent = dbManager.getEvent(eventId);

        if (mEvent == null) {
            eventNotFound();
        } else {
            // Registration on the app-wide bus happens only when an event was found.
            App.bus.register(this);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                // The up indicator is swapped for a check icon, because pressing it saves instead
                // of simply navigating back.
                getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(this, R.drawable.ic_check_24dp));
                getSupportActionBar().setElevation(0);
            }

            String title = "";
            // The device flag is checked first, so a type 2 event launched with
            // EXTRA_EVENT_TYPE_DEVICES true still gets the device picker. A type outside 1 to 3
            // adds no fragment and leaves the title empty.
            if (eventTypeDevices) {
                // The fragment receives this activity, which implements AreasInterface, together
                // with the event's current device ids.
                mFragment = WizardEventDevicesFragment.newInstance(this, false, mEvent.getDevicesList());
                // The container id comes from a different R class than the layout set in
                // setContentView.
                getSupportFragmentManager().beginTransaction().replace(com.galnorex.ble.R.id.container, mFragment).commit();
                title = getString(R.string.select_devices_for_event);
            } else if (mEvent.getType() == 1) {
                mFragment = LightControlFragment.newInstance(mEvent);
                getSupportFragmentManager().beginTransaction().replace(com.galnorex.ble.R.id.container, mFragment).commit();
                title = getString(R.string.configure_light_event);
            } else if (mEvent.getType() == 2) {
                getSupportFragmentManager().beginTransaction().replace(com.galnorex.ble.R.id.container, PowerControlFragment.newInstance(
                        mEvent)).commit();
                title = getString(R.string.configure_power_event);
            } else if (mEvent.getType() == 3) {
                getSupportFragmentManager().beginTransaction().replace(com.galnorex.ble.R.id.container, TemperatureControlFragment
                        .newInstance(mEvent)).commit();
                title = getString(R.string.configure_heater_event);
            }
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as save. An event with no devices is refused with a long toast and the screen
        // stays open; otherwise the event is persisted and the activity finishes. Returning true
        // either way keeps the default up navigation from running.
        if (item.getItemId() == android.R.id.home) {
            if (mEvent.getDevicesList().size() < 1) {
                Toast.makeText(this,
                               getString(R.string.you_need_to_select_at_least_one_device),
                               Toast.LENGTH_LONG).show();
            } else {
                dbManager.createOrUpdateEvent(mEvent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These AreasInterface callbacks have no use on this screen; getNumberDevicesInArea always
     * reports 0.
     */
    @Override public void showEmptyView(boolean show) {
    }

    /**
     * The new selection replaces the device list first, then the event is rebuilt with the stored
     * timing. The returned event replaces mEvent, so a later save writes that object.
     */
    @Override public void onDevicesSelectedChanged(List<Integer> devicesIdSelected) {
        mEvent.setDevicesList(devicesIdSelected);
        mEvent = EditEventActivity.setTimeToEventDevices(mEvent, mRecurringTime, mRecurringType, mStartTime);
    }

    @Override public void goToAreasControl(int devicesType) {

    }

    @Override public void goToAreasActivity(int type) {

    }

    @Override public int getNumberDevicesInArea(int areaId) {
        return 0;
    }

    /**
     * onCreate skips all setup when this runs, and finish() ends the screen after the short toast.
     */
    private void eventNotFound() {
        Toast.makeText(this, getString(R.string.event_not_found), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Builds this activity's component from the app component and a module holding this activity,
     * then fills deviceManager and dbManager.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerEditEventSettingsActivityComponent.builder()
                .appComponent(appComponent)
                .editEventSettingsActivityModule(new EditEventSettingsActivityModule(this))
                .build()
                .inject(this);
    }
}
