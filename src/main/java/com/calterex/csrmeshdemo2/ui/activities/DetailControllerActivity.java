/*
 * Shows one controller, looked up in DBManager by the device id passed in the launching intent,
 * and lets the user rename it, delete it after confirmation, or export the whole database to it.
 * Renaming is saved when the check-mark home button is pressed. Deleting resets the device over
 * the mesh, then removes its database row. Export either zips the database JSON into a file shared
 * through Android Beam or an app chooser, or compresses it and sends it over the mesh with
 * DataModel while continuous scanning is on. Mesh responses arrive on App.bus through the
 * @Subscribe methods and close the progress dialog; the activity registers on the bus in onCreate
 * and unregisters in onDestroy.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calterex.ixteno.DeviceInfo;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.api.ConfigModel;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Controller;
import com.calterex.csrmeshdemo2.events.MeshRequestEvent;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDetailControllerActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.DetailControllerActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.interfaces.ShareDBDialogInterface;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.calterex.csrmeshdemo2.utils.FileUtils;
import com.calterex.csrmeshdemo2.utils.ZipUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

import net.lingala.zip4j.core.ZipFile;

/**
 * This Activity shows the details of a controller and allows to rename it, delete it or send the database to it.
 */
public class DetailControllerActivity extends DaggerAppCompatActivity implements ShareDBDialogInterface {
    /**
     * Intent extra key holding the controller's device id as an int; if the extra is absent,
     * Constants.INVALID_VALUE is used as the lookup id.
     */
    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";
    public static final String TAG = "DetailControllerActivity";
    public static final int DETAIL_CONTROLLER_REQUEST = 11;
    private static final int WAITING_RESPONSE_MS = 10 * 1000;
    /**
     * Request code passed to startActivityForResult when the share chooser is opened.
     */
    private static final int SHARING_RESULT_CODE = 1;
    private EditText mControllerName;
    private TextView mUpdateDate;
    private TextView mUpdateMessage;
    private ImageButton mUpdateButton;
    private Context mThis;
    private int mControllerID;
    /**
     * Progress dialog used during mesh export; the TIMEOUT and ERROR handlers act only while it is
     * non-null.
     */
    private DialogMaterial mDialog;
    private Controller mController;
    private TextView mGeneralInformationUUIDValue;
    /**
     * Temporary JSON file written by shareConfiguration; it is deleted once zipped, and the zip in
     * tmpZipFile is what gets shared.
     */
    private File tmpSharingFile = null;
    private ZipFile tmpZipFile = null;
    /**
     * Reset to INVALID_VALUE by the timeout runnable; onDestroy stops device discovery only when
     * it holds any other value.
     */
    private int mHashExpected = Constants.INVALID_VALUE;
    private Handler mHandler = new Handler();
    private DeviceInfo mCurrentRequestState = null;
    /**
     * Timeout that stops discovery, hides the progress dialog and asks again for the delete confirmation.
     */
    private Runnable removeDeviceTimeOut = new Runnable() {
        @Override
        public void run() {
            mHashExpected = Constants.INVALID_VALUE;
            stopCheckingScanInfo();
            hideProgress();
            deleteConfirmation();
        }
    };

    /**
     * Delete-confirmation dialog, separate from the progress dialog mDialog; dismissAllDialogs
     * closes both.
     */
    private DialogMaterial dialog;
    @Inject
    DBManager mDbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_controller);

        mThis = this;

        // The controller is looked up by this device id on every updateUI call.
        mControllerID = getIntent().getIntExtra(EXTRA_DEVICE, Constants.INVALID_VALUE);

        // Registering makes the @Subscribe methods receive bus events; onDestroy unregisters to
        // balance this.
        App.bus.register(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The home button shows a check mark because pressing it saves the edited name, not just
        // navigates up.
        getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(DetailControllerActivity.this, R.drawable.ic_check_24dp));
        getSupportActionBar().setElevation(0f);

        RelativeLayout header = findViewById(R.id.header);

        mControllerName = findViewById(R.id.name);
        mGeneralInformationUUIDValue = findViewById(R.id.general_information_uuid_value);

        mUpdateDate = findViewById(R.id.update_date);
        mUpdateMessage = findViewById(R.id.update_message);
        mUpdateButton = findViewById(R.id.update_button);

        ColorDrawable colorDrawable = new ColorDrawable();

        // Header and toolbar get the same color so the top of the screen reads as one block.
        header.setBackgroundColor(getResources().getColor(R.color.ripple_tile_thermometer));
        colorDrawable.setColor(getResources().getColor(R.color.ripple_tile_thermometer));
        toolbar.setBackground(colorDrawable);

        Drawable drawable = Utils.getDrawable(this, R.drawable.ic_controller_24dp);
        ImageView mainIcon = findViewById(R.id.main_icon);
        mainIcon.setImageDrawable(drawable);

        updateUI();
    }

    /**
     * Reloads the controller from the database each time, so onControllerUpdated and the
     * popup-closed event show fresh data; if no controller matches the id, a toast is shown and
     * the activity finishes.
     */
    private void updateUI() {
        mController = mDbManager.getControllerWithDeviceId(mControllerID);

        if (mController == null) {
            controllerNotFound();
            return;
        }

        mControllerName.setText(mController.getName());
        mGeneralInformationUUIDValue.setText(mController.getUuid());

        // Both formatters use the default locale and time zone, turning the stored millisecond
        // timestamp into separate date and time strings.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");

        String dateStr = sdfDate.format(new Date(mController.getUpdateDate()));
        String hourStr = sdfHour.format(new Date(mController.getUpdateDate()));

        mUpdateDate.setText(dateStr);
        mUpdateMessage.setText("This controller was updated on \n " + dateStr + " at " + hourStr + ".");

        // The export listener is set again on every refresh; it opens the export method chooser.
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectExportMethod();
            }
        });
    }

    /**
     * Refreshes the controller details on the UI thread.
     */
    @Override
    public void onControllerUpdated() {
        // updateUI touches views, so it is posted to the UI thread in case the caller is on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // listen to click on actionBar elements
        if (id == R.id.action_delete) {
            // delete button pressed
            deleteConfirmation();
            return true;
        } else if (id == android.R.id.home) {
            // ok button pressed
            String provinvialLocation = mControllerName.getText().toString().trim().replaceAll("\\r\\n|\\r|\\n", " ");
            if (provinvialLocation.length() == 0) {
                Toast.makeText(this, getString(R.string.invalid_name), Toast.LENGTH_SHORT).show();
            } else if (provinvialLocation.length() > 20) {
                Toast.makeText(this, getString(R.string.invalid_long_name), Toast.LENGTH_SHORT).show();
            } else {
                mController.setName(provinvialLocation);
                mDbManager.createOrUpdateController(mController);
                // Only a valid name saves, returns RESULT_OK and closes; invalid names keep the
                // screen open with a toast.
                setResult(RESULT_OK, new Intent());
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.remove, menu);
        return true;
    }

    /**
     * The cancel button means Android Beam, the accept button other apps, and the neutral button a
     * mesh transfer; the mesh choice leaves the dialog open with a toast when the Bluetooth bridge
     * is not ready.
     */
    public void selectExportMethod() {

        final DialogMaterial selectExportDialog = new DialogMaterial(this, getString(R.string.export_database_from_file), getString(R.string.how_do_you_want_to_export_your_place));
        selectExportDialog.setCancelable(true);
        selectExportDialog.setCanceledOnTouchOutside(true);

        selectExportDialog.addCancelButton(getString(R.string.android_beam), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareConfiguration(true);
                selectExportDialog.dismiss();
            }
        });

        selectExportDialog.addAcceptButton(getString(R.string.other), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareConfiguration(false);
                selectExportDialog.dismiss();
            }
        });

        selectExportDialog.addNeutralButton(getString(R.string.mesh), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MeshLibraryManager.isBluetoothBridgeReady()) {
                    exportDBWithDataModel();
                    selectExportDialog.dismiss();
                } else {
                    Toast.makeText(mThis, getString(R.string.you_cannot_update_a_controller_until_your_bluetooth_bridge_is_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        selectExportDialog.show();
    }

    /**
     * Does nothing for device id -1. Progress and scanning start before sending, so a response
     * event finds mDialog set; if compression or sending throws, scanning stops and the progress
     * dialog is hidden.
     */
    private void exportDBWithDataModel() {
        int deviceId = mController.getDeviceID();

        if (deviceId != -1) {
            showProgress(getString(R.string.sharing_database) , getString(R.string.sharing_database_message));
            startScanning();
            String json = mDbManager.getDataBaseAsJson();

            try {
                byte[] jsonData = ZipUtils.compress(json);
                // The payload is the whole database as JSON, compressed by ZipUtils.compress.
                DataModel.sendData(deviceId, jsonData, true);
            } catch (Exception e) {
                e.printStackTrace();
                cancelScanning();
            }
        }
    }

    /**
     * Share the whole place configuration with other devices using Android Beam or another app.
     */
    private void shareConfiguration( boolean android_beam ){
        // write the place configuration and zip it
        final String fileName = "CSRmesh_" + System.currentTimeMillis();
        tmpSharingFile = FileUtils.writeToSDFile( fileName + ".qti", mDbManager.getDataBaseAsJson());

        if( tmpSharingFile != null ) {
            // The mesh id from MeshLibraryManager is passed to ZipUtils.zip along with the source
            // path and zip name.
            tmpZipFile = ZipUtils.zip(tmpSharingFile.getAbsolutePath(), fileName + ".zip", MeshLibraryManager.getInstance().getMeshId());
            tmpSharingFile.delete();
        }

        // Either a failed write or a failed zip ends here with an error toast, and nothing is
        // shared.
        if( tmpSharingFile == null || tmpZipFile == null) {
            Toast.makeText(this, getString(R.string.error_sharing_configuration), Toast.LENGTH_SHORT).show();
            return;
        }

        // set the file to share
        if( android_beam ) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // NfcAdapter.getDefaultAdapter returns null on devices without NFC, so Beam is refused
            // with the same error toast.
            if (nfcAdapter == null) {
                Toast.makeText(this, getString(R.string.error_sharing_configuration), Toast.LENGTH_SHORT).show();
                return;
            }
            // Registers the zip for Android Beam on this activity; the transfer starts only when
            // the user holds the phones together.
            nfcAdapter.setBeamPushUris(new Uri[]{Uri.fromFile(tmpZipFile.getFile())}, this);
            Toast.makeText(this, getString(R.string.phone_together), Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_SEND with the zip as EXTRA_STREAM lets the user pick any receiving app in the
            // chooser.
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmpZipFile.getFile()));
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_configuration));
            sharingIntent.setType("text/plain");
            // show sharing options
            startActivityForResult(Intent.createChooser(sharingIntent, getResources().getText(R.string.send_to)),SHARING_RESULT_CODE);
        }
    }

    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        // Only the gateway guest controller popup closing is handled; it triggers a reload on the
        // UI thread.
        switch (event.what) {
            case GATEWAY_GUEST_CONTROLLER_SETUP_POPUP_CLOSED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
                break;
        }
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // TIMEOUT and ERROR count only while the progress dialog is open and the event's
        // "_EXPECTEDMESSAGE" int is 212; DATA_SENT is handled in every case. All three end with
        // cancelScanning.
        switch (event.what) {
            case TIMEOUT:
                if( mDialog != null && event.data.getInt("_EXPECTEDMESSAGE") == 212) {
                    Toast.makeText(this, getString(R.string.timeout_while_sharing), Toast.LENGTH_LONG).show();
                    cancelScanning();
                }
                break;
            case ERROR:
                if( mDialog != null && event.data.getInt("_EXPECTEDMESSAGE") == 212) {
                    Toast.makeText(this, getString(R.string.error_while_sharing), Toast.LENGTH_LONG).show();
                    cancelScanning();
                }
                break;
            case DATA_SENT:
                Toast.makeText(this, getString(R.string.database_shared_correctly), Toast.LENGTH_LONG).show();
                cancelScanning();
                break;
        }
    }

    /**
     * Popup that asks the user to confirm the delete device action.
     */
    private void deleteConfirmation() {
        // Any previous confirmation is closed first, so at most one is shown; removeDeviceTimeOut
        // calls this again after a timeout.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new DialogMaterial(this, getString(R.string.delete_device), getString(R.string.delete_controller_double_check));

        dialog.addCancelButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });

        dialog.addAcceptButton(getString(R.string.accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting resets and deletes the controller and closes the activity.
                deleteDeviceAndFinish();
            }
        });

        dialog.show();
    }

    /**
     * Stop discovering devices.
     */
    private void stopCheckingScanInfo() {
        // Passing false to Association.discoverDevices turns device discovery off.
        Association.discoverDevices(false);
    }

    /**
     * Delete the current device and close the activity.
     */
    private void deleteDeviceAndFinish() {

        // reset the current controller
        ConfigModel.resetDevice( mController.getId(), mController.getDeviceHash(), mController.getDmKey());

        Toast.makeText(this, mController.getName() + " removed successfully.", Toast.LENGTH_SHORT).show();
        mDbManager.removeController(mController.getId());
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Shows a progress Dialog with the title and message given.
     *
     * @param title   title of the progress Dialog will be displayed.
     * @param message message of the progress Dialog will be displayed.
     */
    private void showProgress(final String title, final String message) {
        // Runs on the UI thread. Any earlier progress dialog is dismissed, and a new one with the
        // given title is built. It is non-cancellable, so only hideProgress or dismissAllDialogs
        // can close it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                if (mDialog == null) {
                    mDialog = new DialogMaterial(mThis, title, null);
                }

                TextView titleView = new TextView(mThis);
                titleView.setText(message);

                mDialog.setBodyView(titleView);
                mDialog.setCancelable(false);
                mDialog.setShowProgress(true);
                mDialog.setCanceledOnTouchOutside(false);

                if (!mDialog.isShowing())
                    mDialog.show();
            }
        });
    }

    /**
     * Hide progress dialog that was shown before
     */
    private void hideProgress() {
        // Setting mDialog to null also stops later TIMEOUT and ERROR events from acting on an
        // export that has already ended.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops discovery only when a device hash is still awaited, so discovery is not turned off
        // needlessly.
        if (mHashExpected != Constants.INVALID_VALUE) {
            stopCheckingScanInfo();
        }

        mHandler.removeCallbacks(removeDeviceTimeOut);

        App.bus.unregister(this);

        // Dismissing here means no dialog outlives the activity's window.
        dismissAllDialogs();
    }

    private void dismissAllDialogs() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Stop continuous scanning and hide the progress dialog previously shown
     */
    private void cancelScanning() {
        stopScanning();
        hideProgress();
    }

    /**
     * Starts continuous scanning
     */
    private void startScanning() {
        // ask the mesh listeners to enable continuous scanning
        Bundle extras = new Bundle();
        // Uses the same two keys as stopScanning; only the second value differs, true here to
        // enable scanning.
        extras.putBoolean("_ Command from wearable", false);
        extras.putBoolean("DatagramOctets", true);
        App.bus.post(new MeshRequestEvent(MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, extras));
    }

    /**
     * Stops continuous scanning
     */
    private void stopScanning() {
        // ask the mesh listeners to disable continuous scanning
        Bundle extras = new Bundle();
        extras.putBoolean("_ Command from wearable", false);
        extras.putBoolean("DatagramOctets", false);
        App.bus.post(new MeshRequestEvent(MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, extras));
    }

    /**
     * Called from updateUI when the lookup returns null; finishing prevents later code from using
     * a null mController.
     */
    private void controllerNotFound() {
        Toast.makeText(this, getString(R.string.controller_not_found), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds the component from the app component and a module bound to this activity, then
        // injects fields such as mDbManager.
        DaggerDetailControllerActivityComponent.builder()
                .appComponent(appComponent)
                .detailControllerActivityModule(new DetailControllerActivityModule(this)).build().inject(this);
    }
}
