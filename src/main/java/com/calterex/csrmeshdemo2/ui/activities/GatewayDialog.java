/*
 * Sets up a mesh gateway from a dialog: it associates the gateway over Bluetooth, creates or
 * updates a tenant and a site on the gateway and/or cloud REST endpoint through ConfigCloudApi,
 * and backs up, inspects or recovers the database file stored there. Each public entry method
 * records a Command, points the REST channel at an endpoint and sends the first request. Every
 * later step is driven by Otto bus events arriving in the two onEvent methods, which pick the next
 * request from mSelectedCommand, mCurrentCloudSetupStep and the library's current REST mode. The
 * tenant id is kept in the first Setting row and the site id in the most recently used Place. The
 * dialog registers on the bus when constructed and unregisters when its window detaches, and all
 * UI changes are posted with runOnUiThread.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calterex.ixteno.ConfigCloudApi;
import com.calterex.ixteno.MeshService;
import com.calterex.ixteno.data.Site;
import com.calterex.ixteno.data.SiteInfo;
import com.calterex.ixteno.data.Tenant;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.Association;
import com.calterex.csrmeshdemo2.api.BluetoothChannel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.RestChannel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Controller;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.Setting;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerGatewayDialogComponent;
import com.calterex.csrmeshdemo2.injector.modules.GatewayDialogModule;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.utils.ConnectionUtils;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * The constructor shows the dialog at once, so callers construct it and then call exactly one
 * entry method to start a flow; the fields below carry state between the asynchronous responses of
 * that flow.
 */
public class GatewayDialog extends DialogMaterial {
    /**
     * Largest unsigned 16-bit value; getNextGatewayId hands out gateway device ids counting down
     * from here.
     */
    public static final int LAST_ID_IN_RANGE = 65535;
    public static final int GATEWAY_SELECTION_REQUEST = 14;

    private static final String TAG = "GatewayDialog";

    /**
     * File name under which the database backup is created, queried and fetched through
     * ConfigCloudApi.
     */
    public static final String DB_FILE_NAME = "csrmesh_db";

    /**
     * Filled in by initializeInjector in the constructor, so it is usable by the time any entry
     * method runs.
     */
    @Inject
    DBManager mDBManager;

    /**
     * Receives the asynchronous answer of ConnectionUtils.isInternetAvailable, requested in the
     * cloud branch of createTenant.
     */
    @SuppressWarnings("WeakerAccess")
    Handler mIsInternetAvailableHandler;

    /**
     * Stops associateWithGateway from starting a second association; associationCompleted clears
     * it on both success and failure.
     */
    private boolean mAssociationInProgress = false;

    private Context mContext;
    private Activity mActivity;
    private Gateway mGateway;
    private Controller mController;
    /**
     * Self reference so the anonymous Runnables in onEvent can reach getButtonCancel.
     */
    private GatewayDialog mGatewayDialog;
    private TextView progressText = null;
    /**
     * Set by the setup and recovery entry methods and read in onEvent to choose the next request;
     * the backup and file methods leave it unchanged, so it is null if only they were used.
     */
    private Command mSelectedCommand;
    /**
     * Transaction id returned by Association.associateDevice, kept so the cancel button can pass
     * it to BluetoothChannel.cancelTransaction.
     */
    private int mAssociationRequestId;

    private Tenant mTenant = null;
    private Site mSite = null;
    /**
     * Most steps reload these ids from the database before use; an empty string is treated as "not
     * yet assigned", and only non-null values are written back.
     */
    private String mTenantId = null;
    private String mSiteId = null;
    /**
     * Null until a step sets it; onEvent compares its ordinal, so the declaration order of
     * CloudSetupStep matters.
     */
    private CloudSetupStep mCurrentCloudSetupStep;
    /**
     * Stored before the internet check starts so the handler can show it if the check fails.
     */
    private String mInternetAvailableMessage;

    public GatewayDialog(Activity activity, String title, String body, Gateway gatewayToAssociate) {
        super(activity, title, body);
        mActivity = activity;
        mContext = activity;

        mGateway = gatewayToAssociate;

        // For dynamic views
        mGatewayDialog = this;

        // Runs before App.getAppComponent() is read for injection.
        App.get(activity);
        initializeInjector(App.getAppComponent());
        // From here on both onEvent methods receive bus events until onDetachedFromWindow
        // unregisters the dialog.
        App.bus.register(this);

        setOnCancelButtonClickListener(onClickCancelListener);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the layout supplies the progress_text view that
        // updateProgressMessage writes into.
        View view = inflater.inflate(R.layout.fragment_gateway_setup, null);

        progressText = (TextView) view.findViewById(R.id.progress_text);

        // Built without an explicit Looper, so it is bound to the Looper of the thread running the
        // constructor. The handler keeps only a weak reference to the dialog.
        mIsInternetAvailableHandler = new IsInternetAvailableHandler(this);

        setBodyView(view);
        show();
    }

    /**
     * Gateway-only setup with no Bluetooth association: the tenant is created on the gateway, then
     * TENANT_CREATED leads to createSite, and SITE_CREATED closes the dialog for ENABLE_GW.
     */
    public void enableGateway() {
        mSelectedCommand = Command.ENABLE_GW;
        setUpRest();
        switchRestToGateway();
        createTenant();
    }

    /**
     * Continues in the cloud only when both a tenant id and a site id are already stored.
     * Otherwise it falls back to the gateway-then-cloud flow without association, which overwrites
     * mSelectedCommand with ENABLE_GW_AND_CLOUD.
     */
    public void enableCloud() {
        mSelectedCommand = Command.ENABLE_CLOUD;
        setUpRest();
        mTenantId = retrieveTenantIdFromDB();
        mSiteId = retrieveSiteIdFromDB();
        // The null checks come first so equals is never called on a null id.
        if (mTenantId == null || mSiteId == null || mTenantId.equals("") || mSiteId.equals("")) {
            enableGatewayAndCloud(false);
        } else {
            switchRestToCloud();
            createTenant();
        }
    }

    /**
     * With associateGateway true, the gateway is first associated over Bluetooth, and
     * associationCompleted then authenticates or creates the tenant. With false, it goes straight
     * to tenant creation on the gateway. In both cases SITE_CREATED or SITE_UPDATED in gateway
     * mode later switches to the cloud and repeats the tenant and site steps there.
     */
    public void enableGatewayAndCloud(boolean associateGateway) {
        mSelectedCommand = Command.ENABLE_GW_AND_CLOUD;
        setUpRest();
        if (associateGateway) {
            ensureBluetoothChannelSelected();
        } else {
            switchRestToGateway();
            createTenant();
        }
    }

    /**
     * Keeps the REST mode already active in the library and reapplies its endpoint, passing
     * whatever tenant and site ids the fields hold at that moment. The result arrives as
     * GATEWAY_FILE_CREATED, or as an error carrying the file-created message id; both dismiss the
     * dialog.
     */
    public void backupDatabaseInGateway(byte[] body, int overrideParentRev) {
        setUpRest();
        if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
            switchRestToGateway();
        } else {
            switchRestToCloud();
        }
        createBackupFile(body, overrideParentRev);
    }

    /**
     * Same endpoint selection as the backup; a 404 on the file-info request posts
     * GATEWAY_FILE_NOT_FOUND_POPUP_CLOSED before dismissing.
     */
    public void getDatabaseFileInfoInGateway() {
        setUpRest();
        if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
            switchRestToGateway();
        } else {
            switchRestToCloud();
        }
        getFileInfo();
    }

    /**
     * Same endpoint selection; a successful GATEWAY_FILE response is forwarded on the bus with its
     * data.
     */
    public void getDatabaseFileInGateway() {
        setUpRest();
        if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
            switchRestToGateway();
        } else {
            switchRestToCloud();
        }
        getFile();
    }

    /**
     * The recovery chain is: all active tenants, then exactly one tenant leads to its sites, then
     * exactly one site whose first mesh id matches the current mesh has its ids stored and the
     * file fetched. GATEWAY_FILE then closes the hosting GatewaySelectionActivity.
     */
    public void recoverPlaceFromGateway() {
        mSelectedCommand = Command.RECOVER_PLACE;
        setUpRest();
        switchRestToGateway();
        getTenantsForRecovery();
    }

    /**
     * Only sets the gateway config endpoint over http and the application code; unlike
     * switchRestToGateway it does not enable the REST channel or pass tenant and site ids.
     */
    private void setUpRest() {
        RestChannel.setRestParameters(MeshService.ServerComponent.CONFIG, mGateway.getHost(),
                mGateway.getPort(), "/cgi-bin/csrmesh/config", "http");
        MeshLibraryManager.getInstance().setApplicationCode(RestChannel.getCloudAppcode(mContext));
    }

    /**
     * When the bridge is not ready, association is deferred: the CHANNEL_READY handler in
     * onEvent(MeshSystemEvent) calls associateWithGateway once the Bluetooth channel is active.
     */
    private void ensureBluetoothChannelSelected() {
        // Check if the Bluetooth bridge is ready for usage
        if (MeshLibraryManager.isBluetoothBridgeReady()) {
            associateWithGateway();
        } else {
            // Enable the Bluetooth channel; the association starts once CHANNEL_READY is received
            MeshLibraryManager.getInstance().setBluetoothChannelEnabled();
            updateProgressMessage(mContext.getString(R.string.cloud_setup_request_gateway_bridge));
        }
    }

    /**
     * The step is set before the guards, so even a skipped call leaves the dialog in
     * ASSOCIATING_WITH_GATEWAY, which the cancel button and the error handling both react to.
     * UUID.fromString throws IllegalArgumentException if the stored UUID text is not a valid UUID.
     */
    private void associateWithGateway() {
        mCurrentCloudSetupStep = CloudSetupStep.ASSOCIATING_WITH_GATEWAY;
        if (mAssociationInProgress) {
            Log.d(TAG, mContext.getString(R.string.there_is_a_gw_association_in_progress_already));
        } else if (mGateway == null) {
            Log.d(TAG, mContext.getString(R.string.there_is_no_gw_to_associate));
        } else {
            // Only one association should be ongoing
            mAssociationInProgress = true;

            updateProgressMessage(mContext.getString(R.string.cloud_setup_request_gateway_association));
            // Make the actual association call
            mAssociationRequestId = Association.associateDevice(
                    MeshService.getDeviceHash31FromUuid(UUID.fromString(mGateway.getUuid())),
                    0L, false, getNextGatewayId());
        }
    }

    /**
     * Gateway ids are allocated downward. A newest id of 0 counts as "no gateway stored", so the
     * first gateway gets 65535; if the newest is 65535 the next is 65534, and so on.
     */
    private int getNextGatewayId() {
        int nextId;
        int maxId = mDBManager.getNewestGatewayId();

        if (maxId != 0) {
            nextId = maxId - 1;
        } else {
            nextId = LAST_ID_IN_RANGE;
        }
        return nextId;
    }

    /**
     * On success the gateway is saved with state 1, and the returned instance replaces mGateway.
     * The flow then needs an authenticated REST session: if there is none, authenticateRest runs
     * and REST_AUTHENTICATED later calls createTenant; otherwise tenant creation starts at once.
     * On failure a toast is shown and the dialog is dismissed without saving.
     */
    private void associationCompleted(boolean success) {
        // Update the application
        mAssociationInProgress = false;

        if (success) {
            // Update the model with gateway association as success
            mGateway.setState(1);
            // and write the gateway in the database
            mGateway = mDBManager.createOrUpdateGateway(mGateway);

            // If the app has not been authenticated into the gateway, do it before anything else
            if (!(MeshLibraryManager.getInstance().isRestAuthenticated())) {
                // Switch REST channel to authentication endpoint
                switchRestToGatewayAuthentication();
                // Authenticate
                MeshLibraryManager.getInstance().authenticateRest(mGateway);
            } else {
                // Switch the REST channel to Gateway config client endpoint
                switchRestToGateway();
                createTenant();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.association_failed), Toast.LENGTH_SHORT).show();
            dismissPopup();
        }
    }

    /**
     * Queries active tenants; the answer arrives as TENANT_RESULTS, which records a single tenant
     * but only continues when the command is RECOVER_PLACE.
     */
    private void checkForExistingTenants() {
        ConfigCloudApi.getTenants(ConfigCloudApi.QueryType.FIND_ALL, null, ConfigCloudApi.TenantState.ACTIVE, null, null, null);
    }

    /**
     * The stored tenant id must not be null here, because equals is called on it. In gateway mode
     * the stored id is reused when present; otherwise the server assigns one, and TENANT_CREATED
     * reports it. In cloud mode the internet check runs first, and the handler sends the request
     * and sets the step.
     */
    private void createTenant() {
        mTenantId = retrieveTenantIdFromDB();
        if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
            mCurrentCloudSetupStep = CloudSetupStep.CREATING_GATEWAY_TENANT;
            updateProgressMessage(mContext.getString(R.string.cloud_setup_request_gateway_gateway_tenantsite));
            if (!mTenantId.equals("")) {
                ConfigCloudApi.createTenant(mTenantId, "tenantid_123", ConfigCloudApi.TenantState.ACTIVE);
            } else {
                ConfigCloudApi.createTenant("tenantid_123", ConfigCloudApi.TenantState.ACTIVE);
            }
        } else {
            updateProgressMessage(mContext.getString(R.string.cloud_setup_request_gateway_cloud_tenantsite));
            mInternetAvailableMessage = mContext.getString(R.string.network_required_to_enable_cloud);
            ConnectionUtils.isInternetAvailable(mIsInternetAvailableHandler);
        }
    }

    /**
     * Static, and holding the dialog only through a WeakReference, so a queued message does not
     * keep the dialog strongly reachable.
     */
    private static class IsInternetAvailableHandler extends Handler {
        private final WeakReference<GatewayDialog> mParent;

        IsInternetAvailableHandler(GatewayDialog parent) {
            mParent = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            GatewayDialog parent = mParent.get();
            // The result comes as the boolean extra "internet_available" in the message's data
            // Bundle.
            boolean isInternetAvailable = msg.getData().getBoolean("internet_available");
            if (isInternetAvailable) {
                parent.mCurrentCloudSetupStep = CloudSetupStep.CREATING_CLOUD_TENANT;
                parent.mTenantId = parent.retrieveTenantIdFromDB();
                // Unlike the gateway branch of createTenant, the cloud request always passes the
                // stored tenant id, even when it is empty.
                ConfigCloudApi.createTenant(parent.mTenantId, "tenantid_123", ConfigCloudApi.TenantState.ACTIVE);
            } else {
                Toast.makeText(parent.mContext, parent.mInternetAvailableMessage, Toast.LENGTH_SHORT).show();
                // Without internet the flow ends here, but the gateway and any ids already known
                // are still saved and the close event is posted.
                parent.closeAfterAssociationCompletion();
            }
        }
    }

    /**
     * The site name sent is the current place's name. In gateway mode the site lists a single mesh
     * with only this gateway, reusing the stored site id when there is one. In cloud mode it lists
     * every gateway of the place: with more than one entry the existing site mSiteId is updated,
     * otherwise it is created under that id.
     */
    private void createSite() {
        mTenantId = retrieveTenantIdFromDB();
        mSiteId = retrieveSiteIdFromDB();
        if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
            mCurrentCloudSetupStep = CloudSetupStep.CREATING_GATEWAY_SITE;
            List<SiteInfo> meshes = new ArrayList<>(); // Site object
            List<String> gateways = new ArrayList<>();
            gateways.add(mGateway.getUuid());
            String meshId = MeshLibraryManager.getInstance().getMeshId();
            meshes.add(new SiteInfo(meshId, gateways));
            Place currentPlace = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(mContext));
            String place_passphrase = currentPlace.getName();
            // The stored site id must not be null here; an empty string means the server chooses
            // the id.
            if (!mSiteId.equals("")) {
                ConfigCloudApi.createSite(mTenantId, mSiteId, place_passphrase, ConfigCloudApi.SiteState.ACTIVE, meshes);
            } else {
                ConfigCloudApi.createSite(mTenantId, place_passphrase, ConfigCloudApi.SiteState.ACTIVE, meshes);
            }
        } else {
            mCurrentCloudSetupStep = CloudSetupStep.CREATING_CLOUD_SITE;
            List<SiteInfo> meshes = new ArrayList<>(); // SiteInfo object
            String meshId = MeshLibraryManager.getInstance().getMeshId();
            List<String> gateways = getGatewaysUUIDs(mGateway.getUuid());
            meshes.add(new SiteInfo(meshId, gateways));
            Place currentPlace = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(mContext));
            String place_passphrase = currentPlace.getName();
            // Example: the place holds gateway A and this gateway is B, giving [A, B] with size 2,
            // so the existing cloud site is updated rather than created.
            if (gateways.size() > 1) {
                ConfigCloudApi.updateSite(mTenantId, mSiteId, place_passphrase, ConfigCloudApi.SiteState.ACTIVE, meshes);
            } else {
                ConfigCloudApi.createSite(mTenantId, mSiteId, place_passphrase, ConfigCloudApi.SiteState.ACTIVE, meshes);
            }
        }
    }

    /**
     * Collects the UUIDs of all gateways in the current place and adds the new one only if
     * missing. For example, stored [A] with new B gives [A, B], and stored [A, B] with new B gives
     * [A, B] again; duplicates already in the database are kept.
     */
    private List<String> getGatewaysUUIDs (String newGatewayUUID) {

        List<String> gateways = new ArrayList<>();
        List<Gateway> allGateways = mDBManager.getAllGatewaysFromCurrentPlace();
        for (Gateway gw : allGateways) {
            gateways.add(gw.getUuid());
        }
        if (!gateways.contains(newGatewayUUID)) {
            gateways.add(newGatewayUUID);
        }
        return gateways;
    }

    /**
     * Gateway state may have changed to 2 or 3 since the last save, so the gateway is written
     * again. Ids are persisted only when non-null, and the posted event carries the gateway's mesh
     * device id under "DeviceIdSrc" before the dialog is dismissed.
     */
    private void closeAfterAssociationCompletion() {
        mCurrentCloudSetupStep = CloudSetupStep.SETUP_COMPLETED;
        // Write all the new information in the database
        // Write the gateway
        mGateway = mDBManager.createOrUpdateGateway(mGateway);
        // Write Tenant
        if (mTenantId != null)
            storeTenantId(mTenantId);
        // Write Site
        if (mSiteId != null)
            storeSiteId(mSiteId);

        // Notify that the gateway setup popup has been closed
        Bundle data = new Bundle();
        data.putInt("DeviceIdSrc", mGateway.getDeviceID());
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.GATEWAY_SETUP_POPUP_CLOSED, data));
        dismissPopup();
    }

    /**
     * ERROR and TIMEOUT carry the id of the request that failed in "_EXPECTEDMESSAGE" and a code
     * in "ERRORCODE". A 409 on tenant creation (501) or on site creation (506) is turned into an
     * update of the existing resource. Other failures there, and any failure of the tenant update
     * (504), end the flow through closeAfterAssociationCompletion.
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int messageType;
        switch (event.what) {
            case ERROR:
            case TIMEOUT:
                messageType = event.data.getInt("_EXPECTEDMESSAGE");
                int error = event.data.getInt("ERRORCODE");

                if (messageType == 501) {
                    if (error == 409) { // HTTP 409 CONFLICT --> Resource already exists
                        ConfigCloudApi.updateTenant(mTenantId, "tenantid_123", ConfigCloudApi.TenantState.ACTIVE);
                    } else {
                        // "Cloud" is reported only when the step is CREATING_CLOUD_TENANT; any
                        // other step, including null, is reported as "Gateway".
                        logErrorWithToast("There was some error creating the tenant in the " + (mCurrentCloudSetupStep != CloudSetupStep.CREATING_CLOUD_TENANT ? "Gateway" : "Cloud") + ".");
                        // Exit the gateway setup popup since no point in retrying
                        closeAfterAssociationCompletion();
                    }
                } else if (messageType == 504) {
                    // Exit the gateway setup popup since no point in retrying
                    logErrorWithToast("There was an error updating the tenant. Please reset the Gateway.");
                    closeAfterAssociationCompletion();
                } else if (messageType == 506) {
                    if (error == 409) { // HTTP 409 CONFLICT --> Resource already exists
                        // The conflicting site is updated with every gateway of the place, using
                        // ids reloaded from the database rather than the fields.
                        List<SiteInfo> meshes = new ArrayList<>();
                        String meshId = MeshLibraryManager.getInstance().getMeshId();
                        meshes.add(new SiteInfo(meshId, getGatewaysUUIDs(mGateway.getUuid())));
                        Place currentPlace = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(mContext));
                        String place_passphrase = currentPlace.getName();
                        mTenantId = retrieveTenantIdFromDB();
                        mSiteId = retrieveSiteIdFromDB();
                        ConfigCloudApi.updateSite(mTenantId, mSiteId, place_passphrase, ConfigCloudApi.SiteState.ACTIVE, meshes);
                    } else {
                        logErrorWithToast("There was some error creating the site in the " + (mCurrentCloudSetupStep != CloudSetupStep.CREATING_CLOUD_SITE ? "Gateway" : "Cloud") + ".");
                        // Exit the gateway setup popup since no point in retrying
                        closeAfterAssociationCompletion();
                    }
                } else if (messageType == 515) {
                    Log.e(TAG, "Gateway file");
                    dismissPopup();
                } else if (messageType == 514) {
                    Log.e(TAG, "Gateway file info");
                    if (error == 404) { //Not Found
                        // a gateway backup file wasn't found.
                        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.GATEWAY_FILE_NOT_FOUND_POPUP_CLOSED));
                    }
                    dismissPopup();
                } else if (messageType == 516) {
                    Log.e(TAG, "Gateway file created");
                    dismissPopup();
                } else if (messageType == 517) {
                    Log.e(TAG, "Gateway file deleted");
                }

                // This runs after the message-specific branches. Any failure while the step is
                // GETTING_UUID or ASSOCIATING_WITH_GATEWAY, the two lowest ordinals, counts as a
                // failed association: a toast is shown and the dialog is dismissed.
                if (mCurrentCloudSetupStep != null && mCurrentCloudSetupStep.ordinal() <= CloudSetupStep.ASSOCIATING_WITH_GATEWAY.ordinal()) {
                    associationCompleted(false);
                }

                // This code is checked independently of the branches above, so it can follow one
                // of their own close calls for the same event.
                if (error == 520) {
                    logErrorWithToast(mContext.getString(R.string.unknown_error) + error + mContext.getString(R.string.expected_operation_message_id) + messageType);
                    closeAfterAssociationCompletion();
                }
                break;
            // For RECOVER_PLACE, or a null command, the new tenant is ignored. For the enable
            // commands the server-assigned id from "TENANTID" is stored before the site step reads
            // it back from the database.
            case TENANT_CREATED:
                // The tenant has been created
                switch (mSelectedCommand) {
                    case ENABLE_GW:
                    case ENABLE_CLOUD:
                    case ENABLE_GW_AND_CLOUD:
                        mTenantId = event.data.getString("TENANTID");
                        // write the tenantId to the settings table in the database
                        if (mTenantId != null)
                            storeTenantId(mTenantId);
                        createSite();
                        break;
                    default:
                        break;
                }
                break;
            // The gateway state records where the site now exists: 2 after the gateway, 3 after
            // the cloud. For ENABLE_GW_AND_CLOUD the flow moves to the cloud. If the place has
            // several gateways the site is assumed to exist, so createSite updates it; otherwise
            // tenant creation starts first. ENABLE_CLOUD stops here without closing.
            case SITE_CREATED:
                mSiteId = event.data.getString("SITEID");
                // write the siteId to the place table in the database
                if (mSiteId != null)
                    storeSiteId(mSiteId);

                if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
                    mGateway.setState(2);

                    switch (mSelectedCommand) {
                        case ENABLE_GW:
                            Toast.makeText(mContext, mContext.getString(R.string.cloud_setup_request_gateway_ready), Toast.LENGTH_SHORT).show();
                            closeAfterAssociationCompletion();
                            break;
                        case ENABLE_CLOUD:
                            break;
                        case ENABLE_GW_AND_CLOUD:
                            switchRestToCloud();
                            List<String> gateways = getGatewaysUUIDs(mGateway.getUuid());
                            if (gateways.size() > 1) {
                                createSite();
                            } else {
                                createTenant();
                            }
                            break;
                        default:
                            break;
                    }
                } else if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.CLOUD) {
                    mGateway.setState(3);

                    Toast.makeText(mContext, mContext.getString(R.string.cloud_setup_request_gateway_ready), Toast.LENGTH_SHORT).show();
                    closeAfterAssociationCompletion();
                }
                break;
            // Mirrors SITE_CREATED, but in cloud mode the site id is saved only later, by
            // closeAfterAssociationCompletion; in gateway mode it is stored at once.
            case SITE_UPDATED:
                Site site = event.data.getParcelable("SITEOBJECT");
                mSiteId = site.siteId;

                if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.CLOUD) {
                    mGateway.setState(3);

                    Toast.makeText(mContext, mContext.getString(R.string.cloud_setup_request_gateway_ready), Toast.LENGTH_SHORT).show();
                    closeAfterAssociationCompletion();
                } else if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
                    mGateway.setState(2);
                    if (mSiteId != null)
                        storeSiteId(mSiteId);
                    if (mSelectedCommand == Command.ENABLE_GW) {
                        Toast.makeText(mContext, mContext.getString(R.string.cloud_setup_request_gateway_ready), Toast.LENGTH_SHORT).show();
                        closeAfterAssociationCompletion();
                    } else if (mSelectedCommand == Command.ENABLE_GW_AND_CLOUD) {
                        switchRestToCloud();
                        if (getGatewaysUUIDs(mGateway.getUuid()).size() > 1) {
                            createSite();
                        } else {
                            createTenant();
                        }
                    }
                }
                break;
            // Only a single matching tenant is accepted; zero or several only log an error and
            // leave the dialog open.
            case TENANT_RESULTS:
                // Tenant list has been retrieved
                Log.d(TAG, event.toString());

                Tenant[] tenantList = (Tenant[]) event.data.getParcelableArray("TENANTLIST");
                if (tenantList.length == 1) {
                    // Get the tenant details from the request
                    mTenant = tenantList[0];
                    mTenantId = mTenant.tenantId;
                    if (mSelectedCommand != null && mSelectedCommand.equals(Command.RECOVER_PLACE)) {
                        getSitesForRecovery();
                    }
                } else {
                    Log.e(TAG, mContext.getString(R.string.zero_or_more_tenants_found_in_gateway_when_deleting_it));
                }
                break;
            case TENANT_UPDATED:
                Log.d(TAG, mContext.getString(R.string.tenant_updated_correctly));
                // write the tenantId to the settings table in the database
                if (mTenantId != null)
                    storeTenantId(mTenantId);
                // Create the site
                createSite();
                break;
            // The site's first mesh id must equal the current mesh id before the ids are stored
            // and the backup file is fetched. A mismatch shows the passphrase toast and dismisses
            // without saving.
            case SITE_RESULTS:
                // Site list has been retrieved
                Log.d(TAG, event.toString());

                Site[] siteList = (Site[]) event.data.getParcelableArray("SITELIST");
                if (siteList.length == 1) {
                    mSite = siteList[0];
                    mSiteId = mSite.siteId;
                    String meshId = mSite.meshes.get(0).getMeshId();
                    if (meshId.equals(MeshLibraryManager.getInstance().getMeshId())) {
                        // write the tenantId to the settings table in the database
                        if (mTenantId != null)
                            storeTenantId(mTenantId);
                        // write the siteId to the place table in the database
                        if (mSiteId != null)
                            storeSiteId(mSiteId);
                        getFile();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.place_passphrase_not_matching), Toast.LENGTH_LONG).show();
                        dismissPopup();
                    }

                } else {
                    Log.e(TAG, mContext.getString(R.string.zero_or_more_sites_found_in_gateway_when_deleting_it));
                }
                break;
            // The cancel button follows "_CANCELLABLE", with the change applied on the UI thread.
            // For example, progress 40 displays the association text followed by " 40%".
            case ASSOCIATION_PROGRESS:
                int progress = event.data.getInt("_ Association progress");
                if (!event.data.getBoolean("_CANCELLABLE")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mGatewayDialog.getButtonCancel() != null)
                                mGatewayDialog.getButtonCancel().setEnabled(false);
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mGatewayDialog.getButtonCancel() != null)
                                mGatewayDialog.getButtonCancel().setEnabled(true);
                        }
                    });
                }
                updateProgressMessage(mContext.getString(R.string.cloud_setup_request_gateway_association) + " " + progress + "%");
                break;
            // The mesh identity from the association is copied into the model before
            // associationCompleted(true) saves it. The place is the most recently used one.
            case DEVICE_ASSOCIATED:
                int gatewayDeviceId = event.data.getInt("DeviceIdSrc");
                int gatewayUuidHash31 = event.data.getInt("UUIDHASH31");
                byte[] gatewayResetKey = event.data.getByteArray("EXTRA_RESET_KEY");

                // Update the gateway model with the Mesh details from association
                mGateway.setDeviceID(gatewayDeviceId);
                mGateway.setDeviceHash(gatewayUuidHash31);
                mGateway.setDhmKey(gatewayResetKey);
                mGateway.setPlaceID(Utils.getLatestPlaceIdUsed(mContext));

                associationCompleted(true);

                break;
            // For recovery, the Bluetooth channel is re-enabled and the host activity is closed
            // with a result, which requires mActivity to be a GatewaySelectionActivity. The file
            // data is then posted on the bus for every command.
            case GATEWAY_FILE:
                if (mSelectedCommand != null && mSelectedCommand.equals(Command.RECOVER_PLACE)) {
                    MeshLibraryManager.getInstance().setBluetoothChannelEnabled();
                    ((GatewaySelectionActivity)mActivity).closeActivityWithResult();
                }
                App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.GATEWAY_FILE_POPUP_CLOSED, event.data));
                dismissPopup();
                break;
            // The three handlers below only forward the response data on the bus under a
            // popup-closed event and dismiss the dialog.
            case GATEWAY_FILE_INFO:
                App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.GATEWAY_FILE_INFO_POPUP_CLOSED, event.data));
                dismissPopup();
                break;
            case GATEWAY_FILE_CREATED:
                App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.GATEWAY_FILE_CREATED_POPUP_CLOSED, event.data));
                dismissPopup();
                break;
            case GATEWAY_FILE_DELETED:
                App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.GATEWAY_FILE_DELETED_POPUP_CLOSED, event.data));
                dismissPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Results arrive as TENANT_RESULTS; handling continues there.
     */
    private void getTenantsForRecovery() {
        updateProgressMessage(mContext.getString(R.string.retrieving_tenants_from_gateway));
        ConfigCloudApi.getTenants(ConfigCloudApi.QueryType.FIND_ALL, null, ConfigCloudApi.TenantState.ACTIVE, null,
                null, null);
    }

    /**
     * Needs mTenantId, which the TENANT_RESULTS handler set just before; results arrive as
     * SITE_RESULTS.
     */
    private void getSitesForRecovery() {
        updateProgressMessage(mContext.getString(R.string.retrieving_sites_from_gateway));
        ConfigCloudApi.getSites(mTenantId, ConfigCloudApi.QueryType.FIND_ALL, null, ConfigCloudApi.SiteState.ACTIVE, null, null, null);
    }

    /**
     * Sends the size as a decimal string, so a 2048-byte body sends "2048", and the parent
     * revision is also sent as text. With no stored tenant id only a toast is shown and the dialog
     * stays open.
     */
    private void createBackupFile(byte[] data, int overrideParentRev) {
        mTenantId = retrieveTenantIdFromDB();
        if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
            updateProgressMessage(mContext.getString(R.string.backing_up_database_in_gateway));
        } else {
            updateProgressMessage(mContext.getString(R.string.backing_up_database_in_cloud));
        }

        if (!mTenantId.equals("")) {
            String numberOfBytes = String.valueOf(data.length);
            ConfigCloudApi.createFile(RestChannel.getCloudAppcode(mContext), numberOfBytes, mTenantId, DB_FILE_NAME, true, String.valueOf(overrideParentRev), null, data);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.can_not_backup_without_gateway_enabled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs a stored, non-null tenant id; with an empty one the toast is shown and no request is
     * sent, so no response will dismiss the dialog.
     */
    private void getFileInfo() {
        mTenantId = retrieveTenantIdFromDB();
        if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
            updateProgressMessage(mContext.getString(R.string.retrieving_database_from_gateway));
        } else {
            updateProgressMessage(mContext.getString(R.string.retrieving_database_from_cloud));
        }
        if (!mTenantId.equals("")) {
            ConfigCloudApi.getFileInfo(RestChannel.getCloudAppcode(mContext), mTenantId, DB_FILE_NAME);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.can_not_retrieve_backup_without_gateway_enabled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared by getDatabaseFileInGateway and the recovery chain. It reloads the tenant id, so
     * recovery relies on SITE_RESULTS having stored it first.
     */
    private void getFile() {
        mTenantId = retrieveTenantIdFromDB();
        if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY) {
            updateProgressMessage(mContext.getString(R.string.retrieving_database_from_gateway));
        } else {
            updateProgressMessage(mContext.getString(R.string.retrieving_database_from_cloud));
        }
        if (!mTenantId.equals("")) {
            ConfigCloudApi.getFile(RestChannel.getCloudAppcode(mContext), mTenantId, DB_FILE_NAME);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.can_not_retrieve_backup_without_gateway_enabled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used for request failures; it both shows the text and writes it to the error log.
     */
    @SuppressWarnings("WeakerAccess")
    public void logErrorWithToast(final String logText) {
        Toast.makeText(mContext, logText, Toast.LENGTH_SHORT).show();
        Log.e(TAG, logText);
    }

    /**
     * These events are handled whatever the current command is: CHANNEL_READY continues a deferred
     * association only on the Bluetooth channel, and REST_AUTHENTICATED continues with tenant
     * creation after authenticateRest.
     */
    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        switch (event.what) {
            case CHANNEL_READY:
                if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
                    // Update the gateway setup state
                    associateWithGateway();
                }
                break;
            case REST_AUTHENTICATED:
                // Switch to the Gateway REST channel
                switchRestToGateway();
                // and create the tenant in Gateway
                createTenant();
                break;
            default:
                break;

        }
    }

    /**
     * Points the REST channel at the gateway's security endpoint in GATEWAY mode, as
     * authenticateRest needs.
     */
    private void switchRestToGatewayAuthentication() {
        RestChannel.setRestParameters(MeshService.ServerComponent.AUTH, mGateway.getHost(),
                mGateway.getPort(), "/cgi-bin/csrmesh/security", "http");
        MeshLibraryManager.getInstance().setRestChannelEnabled(RestChannel.RestMode.GATEWAY, mTenantId, mSiteId);
    }

    /**
     * Parameters are set before the channel is enabled, so the enabled channel uses the gateway
     * config endpoint; getRestMode then reports GATEWAY.
     */
    private void switchRestToGateway() {
        RestChannel.setRestParameters(MeshService.ServerComponent.CONFIG, mGateway.getHost(),
                mGateway.getPort(), "/cgi-bin/csrmesh/config", "http");
        MeshLibraryManager.getInstance().setRestChannelEnabled(RestChannel.RestMode.GATEWAY, mTenantId, mSiteId);
    }

    /**
     * Cloud host and port come from RestChannel settings and https is used; afterwards getRestMode
     * reports CLOUD, which createTenant and createSite branch on.
     */
    private void switchRestToCloud() {
        RestChannel.setRestParameters(MeshService.ServerComponent.CONFIG, RestChannel.getCloudHost(mContext),
                RestChannel.getCloudPort(mContext), "/csrmesh/config", "https");
        MeshLibraryManager.getInstance().setRestChannelEnabled(RestChannel.RestMode.CLOUD, mTenantId, mSiteId);
    }

    /**
     * Called from bus handlers, so the text change is always posted to the UI thread.
     */
    private void updateProgressMessage(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(message);
            }
        });
    }

    /**
     * Dismissal runs on the UI thread; removing the window triggers onDetachedFromWindow, which
     * unregisters from the bus.
     */
    @SuppressWarnings("WeakerAccess")
    public void dismissPopup() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Only during association is the Bluetooth transaction cancelled. If cancelTransaction throws
     * IllegalArgumentException, the dialog stays open with a toast. In any other step the dialog
     * closes without cancelling pending REST requests.
     */
    public View.OnClickListener onClickCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isCancelled = false;
            try {
                if (mCurrentCloudSetupStep == CloudSetupStep.ASSOCIATING_WITH_GATEWAY) {
                    BluetoothChannel.cancelTransaction(mAssociationRequestId);
                }
                isCancelled = true;
            } catch (IllegalArgumentException iae) {
                // Do nothing, isCancelled variable is used instead
            }
            if (isCancelled) {
                dismissPopup();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.could_not_cancel), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The tenant id lives in the first Setting row, which is fetched, changed and saved back.
     */
    private void storeTenantId(String tenantId) {
        Setting setting = mDBManager.getFirstSetting();
        setting.setCloudTenantId(tenantId);
        mDBManager.createOrUpdateSetting(setting);
    }

    /**
     * Returns the stored value as is, which may be empty; callers compare it with "".
     */
    private String retrieveTenantIdFromDB() {
        Setting setting = mDBManager.getFirstSetting();
        return setting.getCloudTenantId();
    }

    /**
     * The site id belongs to the most recently used place, chosen through
     * Utils.getLatestPlaceIdUsed.
     */
    private void storeSiteId(String siteId) {
        Place place = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(mContext));
        place.setCloudSiteID(siteId);
        mDBManager.createOrUpdatePlace(place);
    }

    private String retrieveSiteIdFromDB() {
        Place place = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(mContext));
        return place.getCloudSiteID();
    }

    /**
     * Pairs with the bus registration in the constructor, so a dismissed dialog receives no
     * further events.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        App.bus.unregister(this);
    }

    protected void initializeInjector(AppComponent appComponent) {
        DaggerGatewayDialogComponent.builder()
                .appComponent(appComponent)
                .gatewayDialogModule(new GatewayDialogModule(this))
                .build()
                .inject(this);
    }

    /**
     * Picks the path through onEvent; RECOVER_PLACE alone changes the TENANT_RESULTS and
     * GATEWAY_FILE handling.
     */
    public enum Command {
        ENABLE_GW,
        ENABLE_CLOUD,
        ENABLE_GW_AND_CLOUD,
        RECOVER_PLACE
    }

    /**
     * Declaration order is relied on: error handling treats every step up to
     * ASSOCIATING_WITH_GATEWAY as an association failure, so reordering or inserting constants
     * changes that rule.
     */
    public enum CloudSetupStep {
        GETTING_UUID,
        ASSOCIATING_WITH_GATEWAY,
        CREATING_CLOUD_TENANT,
        CREATING_CLOUD_SITE,
        CREATING_GATEWAY_TENANT,
        CREATING_GATEWAY_SITE,
        SETUP_COMPLETED
    }
}
