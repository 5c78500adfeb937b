/*
 * Runs a four-page wizard that builds an Event of type 1, 2 or 3, programs it onto each chosen
 * mesh device, and then stores it. Back and Next move a non-swipeable pager. Every Next checks the
 * name, page 2 must yield device events, and the last page adds the recurring time. sendEvent
 * turns each DeviceEvent into a MeshAction and queues it. sendNextAction sends one action at a
 * time, advancing on each ACTION_SENT from the bus, and saves the event and finishes once the
 * queue is empty.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calterex.ixteno.MeshAction;
import com.calterex.ixteno.MeshActionFactory;
import com.calterex.ixteno.PowerState;
import com.calterex.ixteno.SensorValue;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.ActionModel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerWizardEventActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.WizardEventActivityModule;
import com.calterex.csrmeshdemo2.ui.adapters.WizardEventPagerAdapter;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.utils.NonSwipeableViewPager;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

public class WizardEventActivity extends DaggerAppCompatActivity
    implements View.OnClickListener {

  /**
   * The Intent extra that holds the event type. If it is missing, the value is TYPE_INVALID, which
   * checkTypeAndGetEvent rejects.
   */
  public static final String EXTRA_TYPE = "EXTRA_TYPE";

  public static final int TYPE_INVALID = -1;
  private NonSwipeableViewPager mViewPager;
  private WizardEventPagerAdapter mAdapter;
  private LinearLayout mBackLayout, mNextLayout;
  private ImageView mNextImage;
  private TextView mNextText;
  private Event mEvent;
  @Inject
  DBManager mDbManager;

  /**
   * Device events still waiting to be sent, in order. sendEvent fills the queue, each ACTION_SENT
   * takes one out, and onErrorSendingAction empties it.
   */
  private Queue<DeviceEvent> mActionsToBeSent = new LinkedList<>();
  /**
   * The progress dialog shown while actions are sent. It is null when no dialog is up.
   */
  private DialogMaterial mDialog;

  @Inject
  DeviceManager mDeviceManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wizard_event);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    getSupportActionBar().setTitle(getString(R.string.create_event));

    mEvent = checkTypeAndGetEvent(getIntent().getIntExtra(EXTRA_TYPE, TYPE_INVALID));
    mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
    // The adapter receives this same Event instance, which getEvent also returns.
    mAdapter = new WizardEventPagerAdapter(getSupportFragmentManager(), this, mEvent, mDbManager);
    mViewPager.setAdapter(mAdapter);
    mBackLayout = (LinearLayout) findViewById(R.id.back);
    mBackLayout.setOnClickListener(this);
    mNextLayout = (LinearLayout) findViewById(R.id.next);
    mNextImage = (ImageView) findViewById(R.id.next_image);
    mNextText = (TextView) findViewById(R.id.next_text);
    mNextLayout.setOnClickListener(this);
  }

  /**
   * The event being built; a page that the system made anew takes it from here.
   */
  public Event getEvent() {
    return mEvent;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up navigation leaves with RESULT_OK and an empty Intent, without saving the event.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    // Every menu item is reported as handled, not only Home.
    return true;
  }

  @Override
  protected void initializeInjector(AppComponent appComponent) {
    DaggerWizardEventActivityComponent.builder()
        .appComponent(appComponent)
        .wizardEventActivityModule(new WizardEventActivityModule(this))
        .build()
        .inject(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The subscription lasts only from onResume to onPause. Otto does not deliver mesh responses
    // posted while the activity is paused.
    App.bus.register(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    App.bus.unregister(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Closes any progress dialog if the activity is destroyed in the middle of a send.
    // hideProgress accepts a null dialog.
    hideProgress();
  }

  @Subscribe
  public void onEvent(MeshResponseEvent event) {
    switch (event.what) {
      // Only a timeout whose "_EXPECTEDMESSAGE" is 235 is handled: the remaining actions are
      // dropped and the event is not stored.
      case TIMEOUT:
        if (event.data.getInt("_EXPECTEDMESSAGE")
            == 235) {
          onErrorSendingAction();
        }
        break;
      // Each acknowledged action starts the next one.
      case ACTION_SENT:
        sendNextAction();
        break;
    }
  }

  private void showProgress() {
    // Creates a new dialog on every call. It can't be cancelled by the user, so only hideProgress
    // closes it.
    mDialog = new DialogMaterial(this, getString(R.string.setting_action), null);
    TextView tv = new TextView(this);
    tv.setText(R.string.please_wait_action);
    mDialog.setBodyView(tv);
    mDialog.setCancelable(false);
    mDialog.setShowProgress(true);
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.show();
  }

  private void hideProgress() {
    // Runs on the UI thread so it can be called from anywhere. The field is cleared even if no
    // dialog was shown.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mDialog != null) {
          mDialog.hide();
        }

        mDialog = null;
      }
    });
  }

  private Event checkTypeAndGetEvent(int type) {
    // Any value other than 1, 2 or 3, including TYPE_INVALID from a missing extra, shows an error,
    // finishes the activity and returns null.
    if (type != 1
        && type != 2
        && type != 3) {
      Toast.makeText(this, getString(R.string.error_occurred_event), Toast.LENGTH_SHORT).show();
      finish();
      return null;
    }
    Event event = new Event();
    event.setType(type);
    if (type == 2) {
      event.setValue(1); // a new power event is "on" until the user picks "off"
    }
    return event;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.back) {
      // Back on the first page does nothing.
      if (mViewPager.getCurrentItem() > 0) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        // Going back from the last page to page 2 restores the arrow and the "next" label and
        // empties the device events, so Next on page 2 needs them again.
        if (mViewPager.getCurrentItem() == 2) {
          mNextImage.setImageDrawable(Utils.getDrawable(getApplicationContext(),
              R.drawable.ic_arrow_right_24dp));
          mNextText.setText(getString(R.string.next));
          mEvent.getDeviceEvents().clear();
        }
      }
    } else if (id == R.id.next) {
      // Runs on every Next, whatever the page. A name that matches a stored event of the same
      // type, ignoring case, blocks moving on, and so does a null or empty name.
      if (mEvent.getName() != null && mEvent.getName().length() > 0 && checkEventName(mEvent)) {
        Toast.makeText(this, mEvent.getName() + " " + getString(R.string.already_exists),
            Toast.LENGTH_SHORT).show();
        return;
      } else if (mEvent.getName() == null || mEvent.getName().length() == 0) {
        Toast.makeText(this, getString(R.string.name_before_continuing), Toast.LENGTH_SHORT)
            .show();
        return;
      }

      // On page 2, the selected database IDs are turned into mesh device IDs. At least one device
      // event must exist to pass this page.
      if (mViewPager.getCurrentItem() == 2) {
        List<Integer> devicesIdList = getDeviceIdsFromDbIds(mAdapter.getDevicesList());
        mEvent.setDevicesList(devicesIdList);
        if (mEvent.getDeviceEvents().size() == 0) {
          Toast.makeText(this, getString(R.string.select_devices_before_continuing),
              Toast.LENGTH_SHORT).show();
          return;
        }
      } else if (mViewPager.getCurrentItem() == 3) {
        // On the last page the adapter adds the recurring time, and the Event it returns replaces
        // mEvent before sending.
        mEvent = mAdapter.setRecurringTimeToEvent(mEvent);
      }

      // Example: Next on page 1 moves to page 2, and Next on page 2 moves to page 3, where the
      // button becomes a check mark labelled "validate". Next on page 3 sends.
      if (mViewPager.getCurrentItem() < 3) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        if (mViewPager.getCurrentItem() == 3) {
          mNextImage.setImageDrawable(
              Utils.getDrawable(getApplicationContext(), R.drawable.ic_check_24dp));
          mNextText.setText(getString(R.string.validate));
        }
      } else if (mViewPager.getCurrentItem() == 3) {
        // The event is marked active and given the most recently used place before its actions go
        // out.
        mEvent.setActive(true);
        mEvent.setPlaceId(Utils.getLatestPlaceIdUsed(this));
        sendEvent(mEvent);
      }
    }
  }

  /**
   * Keeps the input order. Every database ID must resolve to a device. A null list (no device
   * picked yet) gives an empty one.
   */
  private List<Integer> getDeviceIdsFromDbIds(List<Integer> devicesDbIdsList) {
    List<Integer> devicesIdList = new ArrayList<>();
    if (devicesDbIdsList == null) {
      return devicesIdList;
    }
    for (int deviceDbId : devicesDbIdsList) {
      devicesIdList.add(mDeviceManager.getDeviceById(deviceDbId).getDeviceID());
    }

    return devicesIdList;
  }

  /**
   * Types 1, 2 and 3 take the same path. Any other type runs the error handling and reports no
   * duplicate.
   */
  private boolean checkEventName(Event event) {
    boolean isEventtName = false;
    if (event.getType() == 1) {
      isEventtName = isEventName(event.getType(), event.getName(), isEventtName);
    } else if (event.getType() == 2) {
      isEventtName = isEventName(event.getType(), event.getName(), isEventtName);
    } else if (event.getType() == 3) {
      isEventtName = isEventName(event.getType(), event.getName(), isEventtName);
    } else {
      onErrorSendingAction();
    }
    return isEventtName;
  }

  /**
   * Returns isEventtName unchanged unless a stored event of this type has the same name in upper
   * case. For example, "Lamp" matches a stored "LAMP". Stored names must be non-null.
   */
  private boolean isEventName(int type, String name, boolean isEventtName) {
    boolean localEvent = isEventtName;
    List<Event> devicesList = mDbManager.getAllEventsByType(type);
    for (int i = 0; i < devicesList.size(); i++) {
      if (name.toUpperCase().equals(devicesList.get(i).getName().toUpperCase())) {
        localEvent = true;
        break;
      }
    }
    return localEvent;
  }

  /**
   * Every action carries the event's value. Type 1 passes it as an int for RGB, type 2 maps 0.0 to
   * OFF and any other value to ON, and type 3 sends it as a float desired air temperature.
   */
  private void sendEvent(Event event) {
    showProgress();
    for (int i = 0; i < event.getDeviceEvents().size(); i++) {
      DeviceEvent actionEvent = event.getDeviceEvents().get(i);
      MeshAction meshAction;
      if (event.getType() == 1) {
        meshAction = MeshActionFactory.LightModelApiSetRgb(actionEvent.getDeviceId(),
            (int) event.getValue(), 0, false);
      } else if (event.getType() == 2) {
        meshAction = MeshActionFactory.PowerModelApiSetState(actionEvent.getDeviceId(),
            event.getValue() == 0.0 ? PowerState.OFF : PowerState.ON, false);
      } else if (event.getType() == 3) {
        SensorValue value = SensorValue.desiredAirTemperature((float) event.getValue());
        meshAction = MeshActionFactory.ActuatorModelApiSetValue(actionEvent.getDeviceId(), value,
            false);
      } else {
        onErrorSendingAction();
        return;
      }
      actionEvent.setMeshAction(meshAction);
      mActionsToBeSent.add(actionEvent);
    }

    // Starts the chain with the first queued action. If the queue is empty, the event is saved
    // straight away.
    sendNextAction();
  }

  private void onErrorSendingAction() {
    mActionsToBeSent.clear();
    Toast.makeText(this, getString(R.string.event_error_creating), Toast.LENGTH_SHORT).show();
    hideProgress();
  }

  private void sendNextAction() {
    DeviceEvent actionEvent = mActionsToBeSent.poll();
    if (actionEvent != null) {
      // The device event's time, in epoch milliseconds, becomes the action's start. The repeat
      // period is cast to int and the last argument is 0.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(actionEvent.getTime());
      ActionModel.setAction(actionEvent.getDeviceId(), actionEvent.getDeviceEventId(),
          actionEvent.getMeshAction(), calendar, (int) actionEvent.getRepeatMls(), 0);
    } else {
      // Reached once the queue is empty: the event is stored, the dialog closes and the activity
      // finishes.
      Toast.makeText(this, getString(R.string.event_created), Toast.LENGTH_SHORT).show();
      mDbManager.createOrUpdateEvent(mEvent);
      hideProgress();
      finish();
    }
  }
}
