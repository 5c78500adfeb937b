package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.os.ParcelUuid;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Controller;
import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice;
import com.calterex.csrmeshdemo2.data.model.devices.ScanDevice;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerNewControllerActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.NewControllerActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.DetectedControllersFragment;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.utils.Constants;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Associates a new controller: DetectedControllersFragment lists the controllers heard
 * advertising; the one picked is asked for its authorisation code, associated under the next free
 * device id and stored in the current place. The screen then closes with RESULT_OK.
 */
public class NewControllerActivity extends DaggerAppCompatActivity {

    @Inject
    DBManager mDBManager;

    private ProgressBar mProgressBar;
    private DetectedControllersFragment mDetectedControllersFragment;

    /**
     * Unassociated devices heard since the screen opened, by UUID hash.
     */
    private final Map<Integer, ScanDevice> mScanDevices = new LinkedHashMap<>();
    private ScanDevice mDeviceAssociating;
    private int mNewDeviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_controller);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mProgressBar = findViewById(R.id.progress_spinner);
        mProgressBar.setVisibility(View.GONE);

        mDetectedControllersFragment = new DetectedControllersFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mDetectedControllersFragment).commit();
        App.bus.register(this);
    }

    @Override
    protected void onDestroy() {
        App.bus.unregister(this);
        super.onDestroy();
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // Stays visible while an association runs.
        if (mDeviceAssociating == null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the authorisation code of the controller picked, then associates it. An empty code
     * associates without one.
     */
    public void askAuthCode(final ScanDevice device) {
        if (device == null) {
            return;
        }
        final EditText authCodeText = new EditText(this);
        authCodeText.setInputType(InputType.TYPE_CLASS_TEXT);
        final DialogMaterial dialog = new DialogMaterial(this, getString(R.string.associate_device), null);
        dialog.setBodyView(authCodeText);
        dialog.addCancelButton(getString(R.string.cancel));
        dialog.addAcceptButton(getString(R.string.accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = authCodeText.getText().toString().trim();
                long authCode = 0;
                if (code.length() > 0) {
                    try {
                        // The code is printed on the controller in hexadecimal.
                        authCode = Long.parseLong(code, 16);
                    } catch (NumberFormatException e) {
                        Toast.makeText(NewControllerActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                dialog.dismiss();
                device.setAuthCode(authCode);
                associate(device);
            }
        });
        dialog.show();
    }

    private void associate(ScanDevice device) {
        mDeviceAssociating = device;
        mNewDeviceId = nextDeviceId();
        showProgressBar();
        Association.associateDevice(device.getUuidHash(), device.getAuthCode(), device.getAuthCode() != 0, mNewDeviceId);
    }

    /**
     * One more than the highest id used by a device or controller, starting at MIN_DEVICE_ID.
     */
    private int nextDeviceId() {
        int next = Constants.MIN_DEVICE_ID;
        List<Integer> ids = mDBManager.getAllDevicesAndControllersIDsList();
        if (ids != null) {
            for (int id : ids) {
                if (id >= next) {
                    next = id + 1;
                }
            }
        }
        return next;
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        switch (event.what) {
            case DEVICE_UUID: {
                int hash = event.data.getInt("UUIDHASH31");
                ScanDevice device = mScanDevices.get(hash);
                if (device == null) {
                    device = new ScanDevice("", event.data.getInt("RSSI"), hash, event.data.getInt("TTL"));
                    mScanDevices.put(hash, device);
                }
                device.rssi = event.data.getInt("RSSI");
                ParcelUuid uuid = event.data.getParcelable("UUID");
                if (uuid != null) {
                    device.uuid = uuid.getUuid();
                }
                mDetectedControllersFragment.updateList(new ArrayList<>(mScanDevices.values()));
                break;
            }
            case DEVICE_APPEARANCE: {
                int hash = event.data.getInt("UUIDHASH31");
                ScanDevice device = mScanDevices.get(hash);
                if (device == null) {
                    device = new ScanDevice("", 0, hash, 0);
                    mScanDevices.put(hash, device);
                }
                device.name = event.data.getString("SHORTNAME");
                device.appearance = new AppearanceDevice(event.data.getByteArray("APPEARANCE"), event.data.getString("SHORTNAME"));
                mDetectedControllersFragment.updateList(new ArrayList<>(mScanDevices.values()));
                break;
            }
            case DEVICE_ASSOCIATED:
                if (mDeviceAssociating != null) {
                    onControllerAssociated(event.data.getInt("DeviceIdSrc", mNewDeviceId),
                            event.data.getInt("UUIDHASH31", mDeviceAssociating.getUuidHash()),
                            event.data.getByteArray("EXTRA_RESET_KEY"));
                }
                break;
            case TIMEOUT:
            case ERROR:
                if (mDeviceAssociating != null) {
                    mDeviceAssociating = null;
                    hideProgressBar();
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    mDetectedControllersFragment.deselectDevice();
                }
                break;
            default:
                break;
        }
    }

    private void onControllerAssociated(int deviceId, int uuidHash, byte[] resetKey) {
        Controller controller = new Controller();
        controller.setDeviceID(deviceId);
        controller.setDeviceHash(uuidHash);
        controller.setDmKey(resetKey);
        String name = mDeviceAssociating.appearance != null ? mDeviceAssociating.appearance.getShortName() : null;
        controller.setName(name != null && name.length() > 0 ? name : getString(R.string.unknown_device));
        if (mDeviceAssociating.uuid != null) {
            controller.setUuid(mDeviceAssociating.uuid.toString());
        }
        controller.setUpdateDate(System.currentTimeMillis());
        controller.setPlaceID(Utils.getLatestPlaceIdUsed(this));
        mDBManager.createOrUpdateController(controller);

        mDeviceAssociating = null;
        hideProgressBar();
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_CHANGED));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerNewControllerActivityComponent.builder()
                .appComponent(appComponent)
                .newControllerActivityModule(new NewControllerActivityModule(this))
                .build()
                .inject(this);
    }
}
