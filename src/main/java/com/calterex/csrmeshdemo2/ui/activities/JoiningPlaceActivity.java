/*
 * Shows a random four-digit PIN and advertises this phone as a mesh controller, so that another
 * device can associate it into its network using that PIN as out-of-band authentication data.
 * onCreate registers with the event bus and starts advertising, and onEvent then handles mesh
 * responses. Progress events open and update a non-cancelable progress dialog. Success stores the
 * received network key as a new place and opens its detail screen, while failure dismisses the
 * dialog and restarts advertising with a fresh PIN. The dialog and its progress views are shared
 * state that restartAdvertising rebuilds, UI changes caused by events are posted to the UI thread,
 * and onDestroy stops advertising and unregisters from the bus.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerJoiningPlaceActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.JoiningPlaceActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.calterex.csrmeshdemo2.ui.utils.material.ProgressBarDeterminateMaterial;
import com.calterex.csrmeshdemo2.utils.UUIDUtils;
import com.squareup.otto.Subscribe;

import java.security.SecureRandom;
import java.util.UUID;

import javax.inject.Inject;

public class JoiningPlaceActivity extends DaggerAppCompatActivity {

    @Inject
    DBManager mDBManager;

    public static final String TAG = "JoiningPlaceActivity";
    public static final long LONG_16_MASK = 0xFFFFFFFFFFFFFFFFL;
    public static final long LONG_16_CONVERTER = 0x1000000000000L;

    private Toolbar mToolbar;
    /**
     * Inclusive bounds of the PIN range used by retrieveRandomIntPin; both bounds have four
     * digits, so every PIN is exactly four characters long.
     */
    private int minInt = 1111;
    private int maxInt = 9999;
    private int mPin;
    private int mDeviceId;
    private TextView mPinTextView;
    private final SecureRandom mPinRandom = new SecureRandom();
    private Place mPlace;
    private Context mThis;
    /**
     * Controller UUID sent with every restartAdvertising call; it is read once in onCreate, before
     * the first advertising starts.
     */
    private UUID newUUID;
    public static final int ASSOCIATED = 5;
    public static final String IMPORTED = "imported";
    public static final String IMPORTED_PLACE = "Imported Place";

    @Inject
    DeviceManager mDeviceManager;

    /**
     * Progress views inside the dialog body; they are replaced each time restartAdvertising
     * inflates a new body, and updateProgress does nothing while the bar is still null.
     */
    ProgressBarDeterminateMaterial mDeterminateProgressBar;
    DialogMaterial mDialog = null;

    TextView progressText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joining_place);
        mThis = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        mToolbar.setTitle(getString(R.string.join_place));
        mPinTextView = (TextView) findViewById(R.id.pin);
        // Registration happens before advertising starts, so association responses can reach
        // onEvent; onDestroy undoes it.
        App.bus.register(this);
        newUUID = UUIDUtils.getControllerUUID(this);
        restartAdvertising();
    }

    /**
     * Runs for every progress event at or below 8 percent, so show may be called several times on
     * a dialog that is already visible.
     */
    private void onAssociationStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });
    }

    private void updateProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDeterminateProgressBar != null) {
                    mDeterminateProgressBar.setProgress(percent);
                    // progressText is assigned together with the bar in restartAdvertising, so the
                    // bar's null check also covers it.
                    progressText.setText(getString(R.string.associating_controller) + " " + percent + " %");
                }
            }
        });
    }

    /**
     * On success this shows a toast, closes the dialog and opens the detail screen for mPlace,
     * which createTempPlace must already have set. On failure, and only when a dialog exists, it
     * discards the dialog and restarts advertising, which builds a new dialog and PIN.
     */
    private void associationComplete(final boolean result) {
        if (result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mThis,
                            getString(R.string.place_joined),
                            Toast.LENGTH_SHORT)
                            .show();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    goToDetailPlaceActivity(mPlace.getId());
                }
            });
        } else {
            if (mDialog != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                        mDialog = null;
                        restartAdvertising();
                    }
                });
            }
        }
    }

    /**
     * Any current advertising is stopped before advertising again with a new PIN, so the PIN on
     * screen and the one sent as authentication data always match.
     */
    private void restartAdvertising() {
        Association.stopAdvertising();
        mPin = retrieveRandomIntPin();
        mPinTextView.setText(String.valueOf(mPin));
        // Pack the PIN's digit characters into 8 bytes, zero-padded, as out-of-band auth data
        byte[] arr = String.valueOf(mPin).getBytes();
        long authData = 0;
        // Example: PIN 1234 gives bytes 0x31 0x32 0x33 0x34; four shifts add them, then four more
        // shifts add zero bytes, so authData is 0x3132333400000000 with the first digit in the top
        // byte.
        for (int i = 0; i < 8; i++) {
            if (arr.length > i) {
                authData <<= 8;
                authData += arr[i] & 0xFF;
            } else {
                authData <<= 8;
                authData += 0x00;
            }
        }
        long outOfBandAuthenticationData = authData & LONG_16_MASK;
        Association.startAdvertising("Control", newUUID, true, outOfBandAuthenticationData);
        // The dialog is kept across restarts unless a failure set it to null; only its body view
        // is replaced below.
        if (mDialog == null) {
            mDialog = new DialogMaterial(this, getString(R.string.associating_controller), null);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lay = inflater.inflate(R.layout.fragment_associating, null);
        mDeterminateProgressBar = (ProgressBarDeterminateMaterial) lay.findViewById(R.id.progress_bar);
        progressText = (TextView) lay.findViewById(R.id.progress_text);

        mDialog.setBodyView(lay);
    }

    /**
     * Persists an imported place holding the received network key and the id of the device that
     * associated this phone. The return value of createOrUpdatePlace replaces mPlace, so getId
     * gives the stored id, which is then recorded as the latest place used.
     */
    public void createTempPlace(byte[] netKey, int id) {
        mPlace = new Place();
        mPlace.setColor(getResources().getColor(Constants.colors_picker[0]));
        mPlace.setIconID(0);
        mPlace.setSettingsID(mDBManager.getFirstSetting().getId());
        mPlace.setName(IMPORTED_PLACE);
        mPlace.setHostControllerID(id);
        mPlace.setPassphrase(IMPORTED);
        mPlace.setNetworkKey(netKey);
        mPlace = mDBManager.createOrUpdatePlace(mPlace);
        Utils.setLatestPlaceIdUsed(this, mPlace.getId());
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case LOCAL_ASSOCIATION_PROGRESS:
                int percentProgress = event.data.getInt("_ Association progress");
                // Progress at or below 8 percent is treated as the start of association, so the
                // dialog opens before its progress is updated.
                if (!(percentProgress > 8)) {
                    onAssociationStarted();
                }
                updateProgress(percentProgress);
                Log.d(TAG, "Local Association Progress " + percentProgress + "%");
                break;
            case LOCAL_DEVICE_ASSOCIATED:
                Log.d(TAG, "Local Associated");
                // The place is created before associationComplete runs, so mPlace is set when the
                // detail screen opens.
                mDeviceId = event.data.getInt("DeviceIdSrc");
                byte[] netKey = event.data.getByteArray("_NetworkKey");
                createTempPlace(netKey, mDeviceId);
                associationComplete(true);
                break;
            case LOCAL_DEVICE_FAILED:
                Log.d(TAG, "Local Error");
                Toast.makeText(this, getString(R.string.error_joining_place), Toast.LENGTH_SHORT).show();
                associationComplete(false);
                break;
            case ERROR:
                Log.e(TAG, "Error on expected message " + event.data.getInt("_EXPECTEDMESSAGE"));
                break;
            case TIMEOUT:
                Log.e(TAG, "Timeout on expected message " + event.data.getInt("_EXPECTEDMESSAGE"));
                break;
            default:
                break;
        }
    }

    public void goToDetailPlaceActivity(int mPlaceID) {
        Intent intent = new Intent(this, DetailPlaceActivity.class);
        // The place id extra is added only when the id is valid; request code 4 is the value that
        // onActivityResult checks for.
        if (mPlaceID != Constants.INVALID_VALUE) {
            intent.putExtra("EXTRA_PLACE", mPlaceID);
        }
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the detail screen finishes with RESULT_OK, the same result is passed back to this
        // activity's caller and this screen closes.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Stops advertising and unregisters from the bus, undoing what onCreate started.
        Association.stopAdvertising();
        App.bus.unregister(this);
        super.onDestroy();
    }

    private int retrieveRandomIntPin() {
        // nextInt(8889) yields 0 to 8888, and adding 1111 gives 1111 to 9999 inclusive.
        return mPinRandom.nextInt(this.maxInt - this.minInt + 1) + this.minInt;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerJoiningPlaceActivityComponent.builder()
                .appComponent(appComponent)
                .joiningPlaceActivityModule(new JoiningPlaceActivityModule(this))
                .build()
                .inject(this);
    }

}
