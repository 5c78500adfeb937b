/*
 * Shows one stored event. It reads an event id from the launching intent, and on every resume
 * reloads that event through the database manager. It then fills in the on/off state, a settings
 * panel chosen by event type, the date, time and repeat pattern taken from the event's device
 * events, and the names of its target devices. The switch writes the active flag back to the
 * database. The edit menu item opens EditEventActivity with the same id, and this screen closes
 * when the editor reports an edit. Bus registration in onResume is paired with unregistration in
 * onPause.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDetailEventActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.DetailEventActivityModule;
import com.calterex.csrmeshdemo2.ui.utils.CalendarUtils;
import com.calterex.csrmeshdemo2.ui.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class DetailEventActivity extends DaggerAppCompatActivity {

    /**
     * Set once in onCreate from the intent. If the extra is missing, it holds
     * Constants.INVALID_VALUE.
     */
    private int mEventId;

    /**
     * Reloaded on every resume. The switch handler changes and saves this same object, so it must
     * be loaded before the switch can fire.
     */
    private Event mEvent;

    private ImageView mIconDevices;

    private TextView mEventName;

    private TextView mEventDate;

    private TextView mEventTime;

    private TextView mEventRepeatPattern;

    private TextView mStateLabel;

    private LinearLayout mListDevices;

    private Switch mEnableSwitch;

    private RelativeLayout mMainSettingHolder;

    /**
     * Key of the int extra that carries the event id. It is read here and passed on unchanged to
     * EditEventActivity.
     */
    public static final String EXTRA_EVENT = "EXTRA_EVENT";

    /**
     * Request code that onActivityResult matches to recognise the editor's result.
     */
    static final int EDIT_EVENT_REQUEST = 1;

    /**
     * Compared with getRepeatType: -1 means no repeat, 0 hourly, 1 daily. Any other value falls
     * into the selected-days branch. So does an hourly or daily event with more than one device
     * event per device.
     */
    static final int REPEAT_TYPE_REPEAT_DAILY = 1;

    static final int REPEAT_TYPE_REPEAT_HOURLY = 0;

    static final int REPEAT_TYPE_NO_REPEAT = -1;

    @Inject
    DeviceManager deviceManager;

    @Inject
    DBManager dbManager;

    /**
     * Date text shows an abbreviated weekday, a two-digit day, an abbreviated month and a
     * four-digit year. Time text uses a 12-hour clock with an AM/PM marker.
     */
    private SimpleDateFormat dateSdf = new SimpleDateFormat("EEE, dd MMM yyyy");
    private SimpleDateFormat timeSdf = new SimpleDateFormat("h:mm a");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_event);

        // Only the id is kept. onResume looks up the event by this id each time, so a later
        // database change shows when the screen comes back.
        mEventId = getIntent().getIntExtra(EXTRA_EVENT, Constants.INVALID_VALUE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue_light_colour));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setElevation(0);
        }

        mEventName = (TextView) findViewById(R.id.name);
        mListDevices = (LinearLayout) findViewById(R.id.list_devices);
        mStateLabel = (TextView) findViewById(R.id.stateLabel);
        mEnableSwitch = (Switch) findViewById(R.id.enable);
        // The listener fires whenever the checked state changes, including programmatic changes.
        // When the setChecked call in onResume changes the switch state, it also saves the event.
        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onEnableSwitchChanged(isChecked);
            }
        });

        mMainSettingHolder = (RelativeLayout) findViewById(R.id.eventMainSettingHolder);
        mEventDate = (TextView) findViewById(R.id.date);
        mEventTime = (TextView) findViewById(com.galnorex.ble.R.id.systemTimeTv);
        mEventRepeatPattern = (TextView) findViewById(R.id.eventRepeatPattern);

        mIconDevices = (ImageView) findViewById(R.id.iconDevices);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so bus events reach this screen only
        // between those two callbacks.
        App.bus.register(this);

        mEvent = dbManager.getEvent(mEventId);

        // A missing event shows a toast and finishes. The early return skips all the view setup
        // below.
        if (mEvent == null) {
            eventNotFound();
            return;
        }

        mStateLabel.setText(getString(mEvent.isActive() ? R.string.event_on : R.string.event_off));

        mEnableSwitch.setChecked(mEvent.isActive());

        // Cleared first so that repeated resumes do not stack one settings panel on top of
        // another.
        mMainSettingHolder.removeAllViews();

        // Type 1 is a light event and type 3 a heater event. Any other type leaves the panel empty
        // and the device icon as the layout set it.
        switch (mEvent.getType()) {
            // light event
            case 1:
                View lightMainSettings = getLayoutInflater().inflate(R.layout.event_setting_light, null);

                TextView colorName = (TextView) lightMainSettings.findViewById(R.id.colorName);
                ImageView colorSample = (ImageView) lightMainSettings.findViewById(R.id.colorSample);
                TextView intensity = (TextView) lightMainSettings.findViewById(R.id.intensity);

                // The stored value is treated as a packed colour int. HSV value (brightness)
                // becomes the intensity percentage. For example, 0x808080 gives 128/255 ≈ 0.502,
                // and (int)(0.502*100) shows "50 %".
                int eventColor = (int) mEvent.getValue();
                float[] hsv = new float[3];

                Color.RGBToHSV(Color.red(eventColor), Color.green(eventColor), Color.blue(eventColor), hsv);

                String colorNameString = ColorUtils.getColorNameFromHex(Double.valueOf(mEvent.getValue()).intValue());

                // A colour named black is shown as "no colour": an outlined circle with no tint,
                // and the intensity text is left unset.
                if (colorNameString.equals(getString(R.string.black))) {
                    colorNameString = getString(R.string.no_color);
                    colorSample.setImageResource(R.drawable.circle_stroke_shape);
                } else {
                    colorSample.setImageResource(R.drawable.circle_shape);
                    // Color.rgb rebuilds the colour with alpha 255, so the tint is opaque whatever
                    // the high bits of the stored value are.
                    int argb = Color.rgb(Color.red(eventColor), Color.green(eventColor), Color.blue(eventColor));
                    colorSample.setColorFilter(argb);
                    intensity.setText(getString(R.string.intensity) + " " + (int) (hsv[2] * 100) + " %");
                }

                colorName.setText("Colour " + colorNameString);
                mMainSettingHolder.addView(lightMainSettings);

                mIconDevices.setImageDrawable(getResources().getDrawable(R.drawable.ic_light_36dp));

                break;
            // heater event
            case 3:
                View heaterMainSettings = getLayoutInflater().inflate(R.layout.event_setting_heater, null);
                mMainSettingHolder.addView(heaterMainSettings);

                mIconDevices.setImageDrawable(getResources().getDrawable(R.drawable.ic_heating_temperature_36dp));

                break;
        }

        mEventName.setText(mEvent.getName());

        // Date and time come from the first device event only. With no device events, the date,
        // time and repeat views keep whatever text the layout gave them.
        if (mEvent.getDeviceEvents().size() > 0) {
            mEventDate.setText(dateSdf.format(mEvent.getDeviceEvents().get(0).getTime()));
            mEventTime.setText(timeSdf.format(mEvent.getDeviceEvents().get(0).getTime()));

            //for the timetable of the event
            List<DeviceEvent> deviceEventsList = mEvent.getDeviceEvents();

            String eventRepeatText = "";
            String daysAdditionalText = "";

            if (mEvent.getRepeatType() == REPEAT_TYPE_NO_REPEAT) {
                eventRepeatText = getString(R.string.event_pattern_r_no_repeat);
                //no additional explanation when no repeat
                eventRepeatText += "";
            } else if (mEvent.getRepeatType() == REPEAT_TYPE_REPEAT_HOURLY && mEvent.getDeviceEvents().size() / mEvent.getDevicesList().size() == 1) {
                eventRepeatText = getString(R.string.event_pattern_r_every_x_hours);

                // The repeat interval in milliseconds is truncated to whole hours. For example,
                // 5,400,000 ms shows as 1.
                eventRepeatText = String.format(eventRepeatText, String.valueOf(
                        TimeUnit.MILLISECONDS.toHours(mEvent.getDeviceEvents().get(0).getRepeatMls()
                        )
                ));

                //no additional explanation when repeat every x hours
                eventRepeatText += "";
            } else if (mEvent.getRepeatType() == REPEAT_TYPE_REPEAT_DAILY && mEvent.getDeviceEvents().size() / mEvent.getDevicesList().size() == 1) {
                eventRepeatText = getString(R.string.event_pattern_r_every_day);
                //no additional explanation when repeat daily
                eventRepeatText += "";
            } else {
                eventRepeatText = getString(R.string.event_pattern_r_selected_days);

                // Takes the first tottimes device events in list order, one weekday each. For
                // example, 6 events over 2 devices reads 3 days. Each day string must have at
                // least three characters, and "monday" becomes "Mon".
                int tottimes = mEvent.getDeviceEvents().size() / mEvent.getDevicesList().size();

                for (int i = 0; i < tottimes; i++) {
                    String day = CalendarUtils.getDayOfWeekString(deviceEventsList.get(i).getTime());

                    daysAdditionalText += day.substring(0, 1).toUpperCase() + day.substring(1, 3);

                    if (i < tottimes - 1) {
                        daysAdditionalText += "-";
                    }
                }
            }

            String eventRepeatTextFinal = eventRepeatText;

            //append the selected days, if any
            if (!daysAdditionalText.equals(""))
                eventRepeatTextFinal += " (" + daysAdditionalText + ")";

            mEventRepeatPattern.setText(eventRepeatTextFinal);
        }

        // Cleared on every resume so device names are not repeated. Ids that deviceManager cannot
        // resolve are skipped without any message.
        mListDevices.removeAllViews();
        if (mEvent.getDevicesList() != null) {
            for (int j = 0; j < mEvent.getDevicesList().size(); j++) {
                Device device = deviceManager.getDeviceById(mEvent.getDevicesList().get(j));

                if (device != null) {
                    TextView textView = new TextView(this);
                    textView.setText(device.getName());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    textView.setTextColor(getResources().getColor(R.color.primary_text));
                    textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins here are raw pixels, not dp, so the spacing varies with screen
                    // density.
                    params.setMargins(0, 10, 0, 10);
                    textView.setLayoutParams(params);

                    mListDevices.addView(textView);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        App.bus.unregister(this);
    }

    /**
     * Updates the label and saves the whole event at once on every toggle, including toggles
     * caused by setChecked in onResume.
     */
    private void onEnableSwitchChanged(final boolean isChecked) {
        mStateLabel.setText(getString(isChecked ? R.string.event_on : R.string.event_off));

        mEvent.setActive(isChecked);

        dbManager.createOrUpdateEvent(mEvent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);

        final MenuItem alertMenuItem = menu.findItem(R.id.action_edit);
        Drawable drawable = alertMenuItem.getIcon();

        // mutate keeps the white tint from changing other users of the same drawable resource.
        drawable.mutate().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_IN);

        alertMenuItem.setIcon(drawable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_edit) {
            // Only the id is passed, so the editor loads the event itself.
            Intent i = new Intent(this, EditEventActivity.class);
            i.putExtra(EXTRA_EVENT, mEventId);

            startActivityForResult(i, EDIT_EVENT_REQUEST);
        }

        // The edit branch does not return true. It falls through to the superclass after starting
        // the editor.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_EVENT_REQUEST) {
            // result code 1 closes this screen as well
            if (resultCode == EditEventActivity.RESULT_EVENT_EDITED) {
                finish();
            }
        }
    }

    private void eventNotFound() {
        Toast.makeText(this, getString(R.string.event_not_found), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Builds a component from the app component and a module that wraps this activity, then fills
     * deviceManager and dbManager, which onResume depends on.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerDetailEventActivityComponent.builder()
                .appComponent(appComponent)
                .detailEventActivityModule(new DetailEventActivityModule(this))
                .build()
                .inject(this);
    }
}
