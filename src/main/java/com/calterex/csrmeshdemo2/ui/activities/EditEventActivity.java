/*
 * Loads one stored event by id and lets the user rename it, change its schedule and send it to its
 * mesh devices again. onResume pulls back the value and devices that the settings screen stored.
 * Saving rebuilds the device events with setTimeToEventDevices, and sendEvent turns each one into
 * a MeshAction. The queued actions go to ActionModel one by one, and each ACTION_SENT reply from
 * the bus releases the next. mActionsToBeSent and mSending are the state shared between the
 * sending methods and the bus handler. The event is written to the database only after the queue
 * has emptied.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.ActionModel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerEditEventActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.EditEventActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.fragments.WizardEventTimeFragment;
import com.calterex.csrmeshdemo2.utils.MathUtils;
import com.calterex.ixteno.MeshAction;
import com.calterex.ixteno.MeshActionFactory;
import com.calterex.ixteno.PowerState;
import com.calterex.ixteno.SensorValue;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

/**
 * Edits a stored event, found by the id in "EXTRA_EVENT": its name, its value and devices (each
 * edited in EditEventSettingsActivity) and when it runs (WizardEventTimeFragment). The check
 * (home) button sends the event's actions to its devices again, one at a time, stores it and
 * closes with result code 1, which closes DetailEventActivity as well.
 */
public class EditEventActivity extends DaggerAppCompatActivity {

    /**
     * Carries an int event id; a missing extra yields Constants.INVALID_VALUE, which onCreate
     * treats like any unknown id.
     */
    public static final String EXTRA_EVENT = "EXTRA_EVENT";

    /**
     * Result code that tells DetailEventActivity to close too.
     */
    static final int RESULT_EVENT_EDITED = 1;

    /**
     * Millisecond spans used as repeat intervals: an hour is 3,600,000, a day 86,400,000, a week
     * 604,800,000.
     */
    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final long DAY_MS = 24 * HOUR_MS;
    private static final long WEEK_MS = 7 * DAY_MS;

    /**
     * Field injection cannot target private fields, so these stay package-visible. onCreate reads
     * dbManager right after super.onCreate, so injection must be done by then.
     */
    @Inject
    DeviceManager deviceManager;

    @Inject
    DBManager dbManager;

    /**
     * Kept so onResume can re-read the stored event and so the settings screen can be told which
     * event to edit.
     */
    private int mEventId;
    /**
     * In-memory working copy; saving replaces it with the copy returned by setTimeToEventDevices,
     * and that copy is the one sent and stored.
     */
    private Event mEvent;
    private EditText mName;
    private WizardEventTimeFragment mTimeFragment;
    /**
     * Device events still to be sent, in the order sendEvent added them; each one is removed when
     * it is sent.
     */
    private final Queue<DeviceEvent> mActionsToBeSent = new LinkedList<>();
    /**
     * True only while a send is in progress, so ACTION_SENT or TIMEOUT replies arriving at other
     * times are ignored.
     */
    private boolean mSending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEventId = getIntent().getIntExtra(EXTRA_EVENT, Constants.INVALID_VALUE);
        mEvent = dbManager.getEvent(mEventId);
        // Returns before setContentView, so mName and mTimeFragment stay null and mEvent stays
        // null; onResume checks mEvent for this case.
        if (mEvent == null) {
            Toast.makeText(this, getString(R.string.event_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_edit_event);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The home button shows a check mark, so onOptionsItemSelected treats home as save,
            // not as back.
            getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(this, R.drawable.ic_check_24dp));
        }

        mName = findViewById(R.id.name);
        mName.setText(mEvent.getName());

        findViewById(R.id.value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSettings(false);
            }
        });
        findViewById(R.id.devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSettings(true);
            }
        });

        // The fragment starts from the event's stored schedule, and its getters are read on save
        // and when opening the settings screen.
        mTimeFragment = WizardEventTimeFragment.newInstance(mEvent);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mTimeFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bus replies are only delivered between register and unregister, so an ongoing send only
        // advances while this activity is resumed.
        App.bus.register(this);
        // EditEventSettingsActivity stores the value and devices it edited; read them back.
        Event stored = dbManager.getEvent(mEventId);
        // Only value and devices are taken over; the name field and the schedule fragment keep the
        // user's unsaved edits.
        if (stored != null && mEvent != null) {
            mEvent.setValue(stored.getValue());
            mEvent.setDevicesList(stored.getDevicesList());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.bus.unregister(this);
    }

    private void editSettings(boolean devices) {
        Intent intent = new Intent(this, EditEventSettingsActivity.class);
        intent.putExtra(EditEventSettingsActivity.EXTRA_EVENT, mEventId);
        intent.putExtra(EditEventSettingsActivity.EXTRA_EVENT_TYPE_DEVICES, devices);
        // Passes the schedule as it currently stands in the fragment, including changes not yet
        // saved.
        intent.putExtra(EditEventSettingsActivity.EXTRA_EVENT_RECURRING_TYPE, mTimeFragment.getType());
        intent.putExtra(EditEventSettingsActivity.EXTRA_EVENT_RECURRING_TIME, mTimeFragment.getRecurringTime());
        intent.putExtra(EditEventSettingsActivity.EXTRA_EVENT_START_TIME, mTimeFragment.getStartTime());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Trimmed first, so a name of only spaces is rejected like an empty one.
            String name = mName.getText().toString().trim();
            if (name.length() == 0) {
                Toast.makeText(this, getString(R.string.name_before_continuing), Toast.LENGTH_SHORT).show();
                return true;
            }
            // Checks the devices list refreshed in onResume, i.e. what the settings screen last
            // stored.
            if (mEvent.getDevicesList() == null || mEvent.getDevicesList().isEmpty()) {
                Toast.makeText(this, getString(R.string.you_need_to_select_at_least_one_device), Toast.LENGTH_LONG).show();
                return true;
            }
            mEvent.setName(name);
            mEvent = setTimeToEventDevices(mEvent, mTimeFragment.getRecurringTime(), mTimeFragment.getType(),
                    mTimeFragment.getStartTime());
            sendEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the device events of an event, one set per device of its devices list, for a new
     * schedule: recurringType -1 runs once at startTime; 0 repeats every recurringTime hours;
     * otherwise recurringTime is a bit mask of week days (bit 0 Monday): all seven run daily,
     * fewer give one weekly action per day picked. Each device event gets a free action id of its
     * device. Returns a copy of the event with the new device events.
     */
    public static Event setTimeToEventDevices(Event event, int recurringTime, int recurringType, long startTime) {
        // Static method, so it takes DBManager from the app component instead of the injected
        // field.
        DBManager dbManager = App.getAppComponent().getDBManager();
        Event newEvent = event.getCopy();
        newEvent.setRepeatType(recurringType);
        List<Integer> devices = event.getDevicesList();
        // With no devices, the copy only gets the new repeat type and no new device events.
        if (devices == null) {
            return newEvent;
        }
        // Day positions are needed only by the weekly branch; the other branches never read days.
        List<Integer> days = recurringType > 0 ? MathUtils.bitPositions(recurringTime) : null;
        for (int deviceId : devices) {
            if (recurringType == -1) {
                // Runs once: one time and a repeat interval of 0.
                addDeviceEvents(dbManager, newEvent, deviceId, new long[]{startTime}, 0);
            } else if (recurringType == 0) {
                // Repeats every recurringTime hours, e.g. 6 gives 6 × 3,600,000 = 21,600,000 ms.
                addDeviceEvents(dbManager, newEvent, deviceId, new long[]{startTime}, HOUR_MS * recurringTime);
            } else if (days.size() == 7) {
                // All seven days collapse into a single daily action instead of seven weekly ones.
                addDeviceEvents(dbManager, newEvent, deviceId, new long[]{startTime}, DAY_MS);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startTime);
                // Monday 0 .. Sunday 6, like the day bits.
                int firstDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                long[] times = new long[days.size()];
                for (int j = 0; j < days.size(); j++) {
                    // For example, a start on Wednesday (2) and a Monday bit (0) give -2, which
                    // becomes 5. The first run is then the next Monday at the start time's clock
                    // time.
                    int daysBetween = days.get(j) - firstDay;
                    if (daysBetween < 0) {
                        daysBetween += 7;
                    }
                    // daysBetween is promoted to long here, so the product cannot overflow int.
                    times[j] = startTime + daysBetween * DAY_MS;
                }
                addDeviceEvents(dbManager, newEvent, deviceId, times, WEEK_MS);
            }
        }
        return newEvent;
    }

    private static void addDeviceEvents(DBManager dbManager, Event event, int deviceId, long[] times, long repeatMls) {
        // Asks for one new id per time. The loop stops at the shorter of times and ids, so a null
        // or short list drops the remaining times.
        List<Integer> ids = dbManager.getNewIdsForDeviceEvent(deviceId, times.length);
        for (int i = 0; i < times.length && ids != null && i < ids.size(); i++) {
            DeviceEvent deviceEvent = new DeviceEvent();
            deviceEvent.setDeviceId(deviceId);
            deviceEvent.setDeviceEventId(ids.get(i));
            deviceEvent.setTime(times[i]);
            deviceEvent.setRepeatMls(repeatMls);
            event.getDeviceEvents().add(deviceEvent);
        }
    }

    private void sendEvent() {
        // Drops anything left from an earlier attempt, for example one stopped by TIMEOUT.
        mActionsToBeSent.clear();
        mSending = true;
        for (DeviceEvent actionEvent : mEvent.getDeviceEvents()) {
            MeshAction meshAction;
            // The type picks the action: 1 sends the value cast to int as RGB, 2 sends power OFF
            // only for exactly 0.0 and ON otherwise, and 3 sends the value as a desired air
            // temperature.
            if (mEvent.getType() == 1) {
                meshAction = MeshActionFactory.LightModelApiSetRgb(actionEvent.getDeviceId(), (int) mEvent.getValue(), 0, false);
            } else if (mEvent.getType() == 2) {
                meshAction = MeshActionFactory.PowerModelApiSetState(actionEvent.getDeviceId(),
                        mEvent.getValue() == 0.0 ? PowerState.OFF : PowerState.ON, false);
            } else if (mEvent.getType() == 3) {
                meshAction = MeshActionFactory.ActuatorModelApiSetValue(actionEvent.getDeviceId(),
                        SensorValue.desiredAirTemperature((float) mEvent.getValue()), false);
            } else {
                // The type is the same for every device event, so this exits on the first one with
                // nothing queued and nothing stored.
                mSending = false;
                Toast.makeText(this, getString(R.string.event_error_creating), Toast.LENGTH_SHORT).show();
                return;
            }
            actionEvent.setMeshAction(meshAction);
            mActionsToBeSent.add(actionEvent);
        }
        // Sends only the head of the queue; each following action waits for an ACTION_SENT reply.
        // An empty list stores and closes at once.
        sendNextAction();
    }

    private void sendNextAction() {
        DeviceEvent actionEvent = mActionsToBeSent.poll();
        if (actionEvent != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(actionEvent.getTime());
            // The repeat interval is cast to int, which holds a week (604,800,000) and an hourly
            // repeat up to 596 hours (2,145,600,000).
            ActionModel.setAction(actionEvent.getDeviceId(), actionEvent.getDeviceEventId(),
                    actionEvent.getMeshAction(), calendar, (int) actionEvent.getRepeatMls(), 0);
        } else {
            // Reached once every queued action has been acknowledged; only then is the event
            // stored and the screen closed.
            mSending = false;
            dbManager.createOrUpdateEvent(mEvent);
            setResult(RESULT_EVENT_EDITED);
            finish();
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case ACTION_SENT:
                // Replies that arrive when no send is running are ignored.
                if (mSending) {
                    sendNextAction();
                }
                break;
            case TIMEOUT:
                // An action that got no answer stops the sending; the event is not stored.
                if (mSending) {
                    mSending = false;
                    mActionsToBeSent.clear();
                    Toast.makeText(this, getString(R.string.event_error_creating), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds a component from the app component and this activity's module, then fills
        // deviceManager and dbManager.
        DaggerEditEventActivityComponent.builder()
                .appComponent(appComponent)
                .editEventActivityModule(new EditEventActivityModule(this))
                .build()
                .inject(this);
    }
}
