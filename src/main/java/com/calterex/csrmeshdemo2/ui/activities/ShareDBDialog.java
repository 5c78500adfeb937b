/*
 * Shows a modal progress dialog that sends the whole database to one mesh device as
 * ZipUtils-compressed JSON, and closes it when the mesh reports back. The constructor injects the
 * managers, registers on the App bus, shows the dialog and starts the send, in that order. Replies
 * arrive in onEvent as MeshResponseEvents. Sending turns continuous scanning on. Each outcome
 * handled here ends in cancelScanning, which turns scanning off and, on the UI thread, hides and
 * dismisses the dialog, unregisters it from the bus and clears mShareDBDialog.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Controller;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.events.MeshRequestEvent;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerShareDBDialogComponent;
import com.calterex.csrmeshdemo2.injector.modules.ShareDBDialogModule;
import com.calterex.csrmeshdemo2.ui.interfaces.ShareDBDialogInterface;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.calterex.csrmeshdemo2.utils.ZipUtils;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

import javax.inject.Inject;

public class ShareDBDialog extends DialogMaterial {

  /**
   * The Constant TIMEOUT.
   */
  public static final int TIMEOUT = 10000;
  /**
   * countDownTimer runs for TIMEOUT (10000 ms) with one tick per 1000 ms, so onFinish comes after
   * about ten ticks.
   */
  public static final int TIMEOUT_INTERVAL = 1000;
  /**
   * tag log
   */
  private static final String TAG = "ShareDBDialog";
  @Inject
  DeviceManager mDeviceManager;

  /**
   * The Db Manager
   */
  @Inject    DBManager mDBManager;

  /**
   * The listener Interface for the controller callback.
   */
  private ShareDBDialogInterface mListener;
  /**
   * The device id of the target controller
   */
  private final int mDeviceID;
  /**
   * The Activity
   */
  private final Activity mContext;

  /**
   * The Activity
   */
  private final Activity mActivity;
  /**
   * The mShareDBDialog
   */
  private ShareDBDialog mShareDBDialog;

  /**
   * The countdown timer.
   */
  private CountDownTimer countDownTimer = new CountDownTimer(TIMEOUT, TIMEOUT_INTERVAL) {
    public void onTick(long millisUntilFinished) {
    }

    // When the timer expires, it shows the import-timeout message, closes the dialog through
    // cancelScanning and then cancels the timer.
    public void onFinish() {
      Toast.makeText(getContext(), mActivity.getString(R.string.timeout_while_importing),
          Toast.LENGTH_LONG).show();
      cancelScanning();
      cancelTimeout();
    }
  };

  /**
   * Instantiates a new Share DB Dialog Class.
   *
   * @param controllerInterface the controller interface
   * @param context The app mContext
   * @param deviceID The deviceID
   */
  public ShareDBDialog(ShareDBDialogInterface controllerInterface, Activity context,
      String DialogTitle, String DialogBody, int deviceID) {
    super(context, DialogTitle, null);
    this.mListener = controllerInterface;
    this.mActivity = context;
    this.mContext = context;
    this.mDeviceID = deviceID;
    // Self-reference that serves as the "still open" flag. hideProgress sets it to null, and after
    // that onEvent ignores TIMEOUT and ERROR.
    this.mShareDBDialog = this;
    TextView tv = new TextView(getContext());
    tv.setText(DialogBody);
    tv.setTextColor(getContext().getResources().getColor(R.color.text_grey_dark));
    setBodyView(tv);

    App.get(context);
    // Must run before shareDB, because shareDB reads mDBManager.
    initializeInjector(App.getAppComponent());
    // Registered before the send so that onEvent can receive the reply. It stays registered until
    // hideProgress unregisters it.
    App.bus.register(this);

    // Back presses and outside touches can't close the dialog, so only cancelScanning closes it.
    this.setCancelable(false);
    this.setShowProgress(true);
    this.setCanceledOnTouchOutside(false);
    show();
    // The send starts inside the constructor, so the caller gets a dialog that is already working.
    shareDB();
  }

  /**
   * Share Database To Another Controller
   */
  private void shareDB() {
    // A device ID of -1 means there is no target: nothing is sent and scanning is not turned on.
    if (mDeviceID != -1) {
      startScanning();
      // The whole database goes out as one JSON string.
      String json = mDBManager.getDataBaseAsJson();

      // A failure while compressing or sending is printed, and the dialog is closed through
      // cancelScanning without a message to the user.
      try {
        // Compress the json database
        byte[] compressedJson = ZipUtils.compress(json);
        // Send compressed data
        DataModel.sendData(mDeviceID, compressedJson, true);
        Log.d(TAG, "sharing databaseId: " + mDeviceID);
      } catch (Exception e) {
        e.printStackTrace();
        cancelScanning();
      }
    }
  }

  /**
   * On event.
   *
   * @param event the event
   */
  @Subscribe
  public void onEvent(MeshResponseEvent event) {
    // DATA_SENT is acted on as soon as it arrives. TIMEOUT and ERROR are acted on only while the
    // dialog is open and when "_EXPECTEDMESSAGE" equals 212.
    switch (event.what) {
      /** The event of data sent, a confirmation that the data has been received by the remote device. */
      case DATA_SENT:
        Log.d(TAG,
            "DATA_SENT - data: " + event.data + " - what: " + event.what);
        Toast.makeText(getContext(), mActivity.getString(R.string.database_shared_correctly),
            Toast.LENGTH_LONG).show();
        // Store updateDate
        Controller controller = mDBManager.getControllerWithDeviceId(mDeviceID);
        // Stamps the controller with the current time in epoch milliseconds and writes it back
        // before the listener is told.
        controller.setUpdateDate(Calendar.getInstance().getTimeInMillis());
        mDBManager.createOrUpdateController(controller);
        mListener.onControllerUpdated();
        cancelScanning();
        break;
      /** The timeout event.*/
      case TIMEOUT:
        // A timeout for any other expected message, or one that arrives after the dialog has
        // closed, falls through to break and changes nothing.
        if (mShareDBDialog != null
            && event.data.getInt("_EXPECTEDMESSAGE") == 212) {
          Toast.makeText(getContext(), mActivity.getString(R.string.timeout_while_sharing),
              Toast.LENGTH_LONG).show();
          cancelScanning();
        }
        break;

      /** Error event.*/
      case ERROR:
        // Same filter as TIMEOUT, but it shows the sharing-error message.
        if (mShareDBDialog != null
            && event.data.getInt("_EXPECTEDMESSAGE") == 212) {
          Toast.makeText(getContext(), mActivity.getString(R.string.error_while_sharing),
              Toast.LENGTH_LONG).show();
          cancelScanning();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Disables scanning and hides progress
   */
  private void cancelScanning() {
    // Posts the stop-scanning request right away. The dialog closes later, when the UI thread runs
    // hideProgress's Runnable.
    stopScanning();
    hideProgress();
  }

  /**
   * Stop the timeout timer
   */
  private void cancelTimeout() {
    countDownTimer.cancel();
  }

  /**
   * Hide progress dialog
   */
  private void hideProgress() {
    // The dialog work is posted to the activity's UI thread, whatever thread calls this.
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // On a second run the null check skips hide and unregister, so the bus is unregistered
        // only once; dismiss still runs each time.
        if (mShareDBDialog != null) {
          mShareDBDialog.hide();
          App.bus.unregister(ShareDBDialog.this);
        }
        dismiss();
        mShareDBDialog = null;
      }
    });
  }

  /**
   * Start mesh scanning
   */
  private void startScanning() {
    // stopScanning posts the same SET_CONTINUOUS_SCANNING request with the same keys, but with
    // "DatagramOctets" set to false.
    Bundle data = new Bundle();
    data.putBoolean("_ Command from wearable", false);
    data.putBoolean("DatagramOctets", true);
    App.bus.post(
        new MeshRequestEvent(MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, data));
  }

  /**
   * Stop scanning
   */
  private void stopScanning() {
    Bundle data = new Bundle();
    data.putBoolean("_ Command from wearable", false);
    data.putBoolean("DatagramOctets", false);
    App.bus.post(
        new MeshRequestEvent(MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, data));
  }

  /**
   * Builds the component from the app component and a module that holds this dialog, then fills
   * mDBManager and mDeviceManager.
   */
  protected void initializeInjector(AppComponent appComponent) {
    DaggerShareDBDialogComponent.builder()
        .appComponent(appComponent)
        .shareDBDialogModule(new ShareDBDialogModule(this))
        .build()
        .inject(this);
  }
}
