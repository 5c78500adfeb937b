/*
 * Runs the add-device flow: onCreate shows AddDeviceFragment, switchToFragment swaps in the scan
 * or QR page, and fragments drive the activity through setDeviceScanEnabled and associateDevice.
 * Mesh results arrive on App.bus as MeshResponseEvents. UUID and appearance reports fill
 * mScanDevices and are pushed to the detected-devices page, while association reports finish or
 * abort the single association in flight. mDeviceAssociating is that shared state: it is non-null
 * from associateDevice until success, timeout or error, and any request made meanwhile is dropped.
 * On success the device is built by appearance type, saved through DeviceManager and announced
 * with DEVICE_CHANGED, and then the screen closes.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.data.model.devices.LightDevice;
import com.calterex.csrmeshdemo2.data.model.devices.ScanDevice;
import com.calterex.csrmeshdemo2.data.model.devices.SensorDevice;
import com.calterex.csrmeshdemo2.data.model.devices.TemperatureDevice;
import com.calterex.csrmeshdemo2.data.model.devices.UnknownDevice;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerNewDeviceActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.NewDeviceActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.AddDeviceFragment;
import com.calterex.csrmeshdemo2.ui.fragments.DetectedDevicesFragment;
import com.calterex.csrmeshdemo2.ui.fragments.QRCodeFragment;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.interfaces.NewDeviceInterface;
import com.calterex.csrmeshdemo2.ui.interfaces.SwitchFragmentInterface;
import com.calterex.csrmeshdemo2.ui.utils.Constants;
import com.galnorex.mesh.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Adds a device to the current place. AddDeviceFragment picks the way: the devices heard
 * advertising (DetectedDevicesFragment, page 2) or a QR code (QRCodeFragment, page 3). The device
 * picked is associated under the next free device id and stored; the screen then closes with
 * RESULT_OK.
 */
public class NewDeviceActivity extends DaggerAppCompatActivity implements SwitchFragmentInterface, NewDeviceInterface {

    /**
     * Page ids that switchToFragment accepts; any other id leaves the current page in place.
     */
    private static final int PAGE_DETECTED = 2;
    private static final int PAGE_QRCODE = 3;

    /**
     * Group slots a new device is given for its areas.
     */
    private static final int NUM_GROUP_SLOTS = 4;

    /**
     * Filled by the component built in initializeInjector, which assigns the field directly.
     */
    @Inject
    DeviceManager mDeviceManager;

    @Inject
    DBManager mDBManager;

    private ProgressBar mProgressBar;
    private DetectedDevicesFragment mDetectedDevicesFragment;

    /**
     * Unassociated devices heard since scanning started, by UUID hash.
     */
    private final Map<Integer, ScanDevice> mScanDevices = new LinkedHashMap<>();
    /**
     * Device whose association is in flight, or null when none is. It also acts as the guard that
     * makes associateDevice ignore a second request.
     */
    private ScanDevice mDeviceAssociating;
    /**
     * Id sent with the association request. It is used again if the DEVICE_ASSOCIATED report
     * carries no DeviceIdSrc.
     */
    private int mNewDeviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mProgressBar = findViewById(R.id.progress_spinner);
        mProgressBar.setVisibility(View.GONE);

        // Not added to the back stack, so Back on this first page closes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new AddDeviceFragment()).commit();
        // Registered here and unregistered in onDestroy, so mesh events reach the activity for its
        // whole life, including while it is paused.
        App.bus.register(this);
    }

    @Override
    protected void onDestroy() {
        // Stops discovery so scanning does not outlive the screen, whichever page started it.
        Association.discoverDevices(false);
        App.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void switchToFragment(int id) {
        Fragment fragment;
        if (id == PAGE_DETECTED) {
            mDetectedDevicesFragment = new DetectedDevicesFragment();
            fragment = mDetectedDevicesFragment;
        } else if (id == PAGE_QRCODE) {
            fragment = new QRCodeFragment();
        } else {
            // No other way of adding a device is available.
            return;
        }
        // Added to the back stack, so Back returns to the page that was replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void setDeviceScanEnabled(boolean enabled) {
        if (enabled) {
            // Starting a scan forgets the devices heard before it; stopping a scan keeps them
            // listed.
            mScanDevices.clear();
        }
        Association.discoverDevices(enabled);
    }

    @Override
    public void associateDevice(ScanDevice device, boolean isAssociationSide) {
        // A null device, or an association already running, makes the call a no-op, so at most one
        // association is in flight.
        if (device == null || mDeviceAssociating != null) {
            return;
        }
        mDeviceAssociating = device;
        // Taken before the request so that the same id goes to the mesh and, as a fallback, to the
        // stored device.
        mNewDeviceId = nextDeviceId();
        mProgressBar.setVisibility(View.VISIBLE);
        // A device found from its QR code carries its authorisation code; a device heard
        // advertising is associated without one.
        long authCode = device.getAuthCode();
        Association.associateDevice(device.getUuidHash(), authCode, authCode != 0, mNewDeviceId);
    }

    /**
     * One more than the highest id used by a device or controller, starting at MIN_DEVICE_ID.
     */
    private int nextDeviceId() {
        // With ids M and M+5, where M is MIN_DEVICE_ID, the loop returns M+6. Ids below M never
        // raise next, and a null or empty list gives M.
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
                // Entries are keyed by the UUID hash, so repeated adverts from one device update a
                // single entry instead of adding rows.
                int hash = event.data.getInt("UUIDHASH31");
                ScanDevice device = mScanDevices.get(hash);
                if (device == null) {
                    device = new ScanDevice("", event.data.getInt("RSSI"), hash, event.data.getInt("TTL"));
                    mScanDevices.put(hash, device);
                }
                // The signal strength is overwritten on every report, so the list shows the latest
                // reading.
                device.rssi = event.data.getInt("RSSI");
                ParcelUuid uuid = event.data.getParcelable("UUID");
                // A report without a UUID keeps the UUID stored earlier.
                if (uuid != null) {
                    device.uuid = uuid.getUuid();
                }
                updateDetectedList();
                break;
            }
            case DEVICE_APPEARANCE: {
                int hash = event.data.getInt("UUIDHASH31");
                ScanDevice device = mScanDevices.get(hash);
                // An appearance can arrive before any UUID report. The entry is then created here,
                // and later UUID reports fill in its signal strength.
                if (device == null) {
                    device = new ScanDevice("", 0, hash, 0);
                    mScanDevices.put(hash, device);
                }
                device.name = StringUtils.clearNull(event.data.getString("SHORTNAME"));
                device.appearance = new AppearanceDevice(event.data.getByteArray("APPEARANCE"), device.name);
                updateDetectedList();
                break;
            }
            case DEVICE_ASSOCIATED:
                // Association reports that arrive while nothing is being associated are ignored.
                if (mDeviceAssociating != null) {
                    // Bundle defaults apply when a key is absent: the id sent by associateDevice
                    // and the hash of the device being associated.
                    onDeviceAssociated(event.data.getInt("DeviceIdSrc", mNewDeviceId),
                            event.data.getInt("UUIDHASH31", mDeviceAssociating.getUuidHash()),
                            event.data.getByteArray("EXTRA_RESET_KEY"));
                }
                break;
            case TIMEOUT:
            case ERROR:
                // A timeout or error matters only during an association. Clearing the state lets
                // the user pick a device again, and the pick on the scan page is undone.
                if (mDeviceAssociating != null) {
                    mDeviceAssociating = null;
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    if (mDetectedDevicesFragment != null) {
                        mDetectedDevicesFragment.deselectDevice();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateDetectedList() {
        if (mDetectedDevicesFragment != null) {
            // Passes a copy in first-heard order, since LinkedHashMap keeps insertion order, so
            // later map changes do not alter the list the fragment holds.
            mDetectedDevicesFragment.updateList(new ArrayList<>(mScanDevices.values()));
        }
    }

    private void onDeviceAssociated(int deviceId, int uuidHash, byte[] resetKey) {
        AppearanceDevice appearance = mDeviceAssociating.appearance;
        // With no appearance the type is 0, and that 0 is also stored as the device's appearance.
        int type = appearance == null ? 0 : appearance.getAppearanceType();
        Device device;
        // The appearance type picks the model class. Heaters become TemperatureDevice, and any
        // type not matched here becomes UnknownDevice.
        if (type == AppearanceDevice.LIGHT_APPEARANCE) {
            device = new LightDevice();
        } else if (type == AppearanceDevice.HEATER_APPEARANCE) {
            device = new TemperatureDevice();
        } else if (type == AppearanceDevice.SENSOR_APPEARANCE) {
            device = new SensorDevice();
        } else {
            device = new UnknownDevice();
        }
        device.setDeviceID(deviceId);
        device.setDeviceHash(uuidHash);
        device.setAppearance(type);
        // The short name is used only when it is present and non-empty; otherwise the
        // unknown_device string is used.
        device.setName(appearance != null && appearance.getShortName() != null && appearance.getShortName().length() > 0
                ? appearance.getShortName() : getString(R.string.unknown_device));
        device.setDmKey(resetKey);
        device.setAuthCode(mDeviceAssociating.getAuthCode());
        device.setAssociated(true);
        device.setNumGroups(NUM_GROUP_SLOTS);
        // Each of the NUM_GROUP_SLOTS slots starts at 0.
        device.setGroups(new int[NUM_GROUP_SLOTS]);
        device.setPlaceID(Utils.getLatestPlaceIdUsed(this));
        mDeviceManager.createOrUpdateDevice(device, true);

        // Cleared once the device is saved, so no later event acts on the finished association.
        mDeviceAssociating = null;
        mProgressBar.setVisibility(View.GONE);
        // Announces the change on the bus so that listeners can reload their devices.
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_CHANGED));
        // RESULT_OK tells the caller a device was added; the intent carries no extras.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen, the same as Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds the per-activity component on top of the app component, with a module bound to
        // this activity, and then fills mDeviceManager and mDBManager.
        DaggerNewDeviceActivityComponent.builder()
                .appComponent(appComponent)
                .newDeviceActivityModule(new NewDeviceActivityModule(this))
                .build()
                .inject(this);
    }
}
