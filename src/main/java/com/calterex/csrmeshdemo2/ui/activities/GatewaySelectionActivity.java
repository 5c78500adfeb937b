/*
 * Lists gateways found by network service discovery that are not yet associated, and ends with a
 * result once the gateway setup popup closes. onCreate loads the associated gateways from the
 * database, registers on the app bus and starts browsing. Each GATEWAY_DISCOVERED event becomes a
 * Gateway that is appended to mDiscoveredGateways unless its UUID matches one already associated
 * or listed, after which the fragment is asked to refresh. On GATEWAY_SETUP_POPUP_CLOSED, the
 * gateway for the reported device id is selected in MeshLibraryManager, and
 * closeActivityWithResult stops browsing, unregisters and finishes. mBusRegistered keeps onDestroy
 * from repeating that teardown.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.NetServiceBrowser;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerGatewaySelectionActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.GatewaySelectionActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.GatewaySelectionFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * This class represents an activity that lists the discovered gateways that are not yet associated.
 */
public class GatewaySelectionActivity extends DaggerAppCompatActivity {
    public static final String TAG = "GtwSelectionActivity";

    /**
     * closeActivityWithResult only ever sets RESULT_GATEWAY or RESULT_CANCELED.
     */
    public static final  int GATEWAY_SELECTION_REQUEST = 14;
    public static final int RESULT_GATEWAY = 1;
    public static final int RESULT_CLOUD = 2;
    /**
     * The selection type read from this extra is stored and handed to the fragment; the two
     * SELECTION_TYPE values are the ones defined here.
     */
    public static final String EXTRA_SELECTION_TYPE    = "gateway_selection_type";
    public static final int    SELECTION_TYPE_ADD_GATEWAY = 4;
    public static final int    SELECTION_TYPE_RECOVER_PLACE = 5;

    private Toolbar              mToolbar;
    private GatewaySelectionFragment mGatewaySelectionFragment;
    ProgressBar progressBar;
    private TextView        progressText = null;
    private GatewayDialog   dialog       = null;
    /**
     * Gateways found in this session and not yet associated, kept unique by UUID and filled only
     * by onEvent.
     */
    private ArrayList<Gateway> mDiscoveredGateways             = new ArrayList<>();
    private int                mSelectionType                  = Constants.INVALID_VALUE;
    private Gateway mSelectedGateway;
    @Inject DBManager                     mDBManager;
    /**
     * A snapshot read once in onCreate, so gateways associated later are not in it.
     */
    private List<Gateway>                 mAssociatedGatewayList;
    /**
     * True from registration in onCreate until an unregister. It keeps the activity from
     * unregistering twice, which Otto rejects.
     */
    private boolean                       mBusRegistered = false;

    public enum CloudSetupStep {
        GETTING_UUID,
        ASSOCIATING_WITH_GATEWAY,
        CREATING_CLOUD_TENANT,
        CREATING_CLOUD_SITE,
        CREATING_GATEWAY_TENANT,
        CREATING_GATEWAY_SITE,
        SETUP_COMPLETED,
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_gateway_selection);

        mSelectionType = getIntent().getIntExtra(EXTRA_SELECTION_TYPE, Constants.INVALID_VALUE);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mGatewaySelectionFragment = new GatewaySelectionFragment();
        // The selection type is set before the commit so the fragment has it once it is attached.
        mGatewaySelectionFragment.setSelectionType(mSelectionType);
        fragmentTransaction.replace(R.id.fragment, mGatewaySelectionFragment).commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressBar = findViewById(R.id.progress_spinner);
        getSupportActionBar().setElevation(0);
        mToolbar.setTitle(getString(R.string.select_a_gateway));

        // Registration comes before startSearchingGateways, so discovery events posted after
        // browsing begins reach onEvent.
        App.bus.register(this);
        mBusRegistered = true;

        // Get all associated gateways
        mAssociatedGatewayList = mDBManager.getAllGatewaysList();

        // Browsing starts only after the associated list used by the duplicate check in onEvent
        // has been loaded.
        startSearchingGateways();
    }

    /**
     * With no selection the result is RESULT_CANCELED, and gateway state 3 or 2 gives
     * RESULT_GATEWAY. Any other state sets nothing here, so the activity's default result applies.
     * The intent carries no extras.
     */
    public void closeActivityWithResult(){
        stopSearchingGateways();
        // Clearing mBusRegistered here keeps onDestroy from stopping and unregistering a second
        // time.
        App.bus.unregister(this);
        mBusRegistered = false;
        Intent intent = new Intent();
        if (mSelectedGateway == null){
            setResult(RESULT_CANCELED, intent);
        } else if (mSelectedGateway.getState() == 3) {
            setResult(RESULT_GATEWAY, intent);
        } else if (mSelectedGateway.getState() == 2) {
            setResult(RESULT_GATEWAY, intent);
        }
        finish();
    }

    private void startSearchingGateways() {
        NetServiceBrowser.startBrowsing();
    }

    private void stopSearchingGateways() {
        NetServiceBrowser.stopBrowsing();
    }

    /**
     * Update a message on the progress view.
     *
     * @param message
     *         content of the TextView to be set.
     */
    private void updateProgressMessage(final String message) {
        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                progressText.setText(message);
            }
        });
    }

    public void startAssociation(Gateway gateway) {
        // The dialog is made non-cancelable, so back presses and outside touches cannot close it;
        // the cancel button added next remains.
        dialog = new GatewayDialog(GatewaySelectionActivity.this, getString(R.string.cloud_setup), null, gateway);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.addCancelButton(getString(R.string.cancel));
        dialog.enableGatewayAndCloud(true);
    }

    public void startPlaceRecovery(Gateway gateway) {
        dialog = new GatewayDialog(GatewaySelectionActivity.this, getString(R.string.recovering_place), null, gateway);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.addCancelButton(getString(R.string.cancel));
        dialog.recoverPlaceFromGateway();
    }

    private void updateList() {
        mGatewaySelectionFragment.updateList();
    }

    public ArrayList<Gateway> getDiscoveredGateways(){
        return mDiscoveredGateways;
    }

    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        switch (event.what) {
            case GATEWAY_DISCOVERED:

                String gatewayName = event.data.getString("GWNAME");
                String gatewayHost = event.data.getString("GWHOST");
                gatewayHost = gatewayHost.replace("/", "");
                String gatewayPort = event.data.getString("GWPORT");
                String gatewayUuid = event.data.getString("GWUUID");
                String basePath = event.data.getString("GWBPATH");
                event.data.getString("GWURISCHEME");

                Gateway gateway = new Gateway(gatewayName, gatewayHost, gatewayPort, gatewayUuid, basePath);

                // Skip gateways that are already associated or already listed
                boolean alreadyAdded = false;
                // A gateway is skipped if its UUID matches any associated gateway or any gateway
                // listed in this session. Only the UUID is compared, so a known gateway that
                // reappears with a new host is not updated.
                for (Gateway discoveredGateway : mAssociatedGatewayList) {
                    if (discoveredGateway.getUuid().equals(gateway.getUuid())) {
                        alreadyAdded = true;
                        break;
                    }
                }
                for (Gateway discoveredGateway : mDiscoveredGateways) {
                    if (discoveredGateway.getUuid().equals(gateway.getUuid())) {
                        alreadyAdded = true;
                        break;
                    }
                }
                if (!alreadyAdded) {
                    mDiscoveredGateways.add(gateway);
                    // Only a newly added gateway triggers a list refresh.
                    updateList();
                }
                break;
            case GATEWAY_SETUP_POPUP_CLOSED:
                int deviceId = event.data.getInt("DeviceIdSrc");
                // mSelectedGateway is read right after this lookup, so this path expects the
                // database to hold a gateway with the reported device id.
                Gateway result = mDBManager.getGatewayWithDeviceId(deviceId);
                // Set the selected object
                mSelectedGateway = result;

                // Select the gateway by its UUID
                MeshLibraryManager.getInstance().setSelectedGatewayUUID(mSelectedGateway.getUuid());

                // Result is coming from the popup
                closeActivityWithResult();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The guard is needed because closeActivityWithResult may already have stopped browsing
        // and unregistered.
        if (mBusRegistered) {
            stopSearchingGateways();
            App.bus.unregister(this);
            mBusRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set and finish() is called before super.onBackPressed, so the result set
        // here is the one delivered.
        closeActivityWithResult();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through the same result path as back.
        if (item.getItemId() == android.R.id.home) {
            closeActivityWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds this activity's component from the app component and injects mDBManager before
        // onCreate uses it.
        DaggerGatewaySelectionActivityComponent.builder()
                .appComponent(appComponent)
                .gatewaySelectionActivityModule(new GatewaySelectionActivityModule(this))
                .build()
                .inject(this);
    }
}
