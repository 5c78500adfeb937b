package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager.MeshChannel;
import com.calterex.csrmeshdemo2.api.RestChannel.RestMode;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.Setting;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerSettingsFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.SettingsFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.GatewaySelectionActivity;
import com.calterex.csrmeshdemo2.ui.activities.GatewaysAssociatedActivity;
import com.calterex.csrmeshdemo2.ui.utils.ConnectionUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * SettingsFragment class is responsible for managing preferences layout.
 */
public class SettingsFragment extends DaggerPreferenceFragment {

    @Inject
    DBManager mDBManager;
    SwitchPreference mSwitchPreference;
    Preference mChannelPreference;
    PreferenceCategory mCloudCategory;
    Preference mCloudConnectionPreference;
    Preference mAssociatedPreference;
    Place mPlace;
    Setting mSetting;
    /**
     * Choices are only recorded here and exposed through the getters. Nothing in this class passes
     * them to MeshLibraryManager. null means no choice since creation.
     */
    MeshChannel mChannelToApply = null;
    RestMode mRestModeToApply = null;

    /**
     * These indices must match the order of the items in showChannelPicker.
     */
    private final int BUTTON_BLUETOOTH = 0;
    private final int BUTTON_GATEWAY = 1;
    private final int BUTTON_CLOUD = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference, which cannot find keys that have not been loaded yet.
        addPreferencesFromResource(R.xml.preferences);

        // Gets the autoconnect switch preference.
        mSwitchPreference = (SwitchPreference) findPreference("auto_key");
        //Gets the channel preference.
        mChannelPreference = findPreference("channel_key");
        //Gets the cloud preference category
        mCloudCategory = (PreferenceCategory) findPreference("cloud_category_key");
        //Gets the cloud preference
        mCloudConnectionPreference = findPreference("connect_cloud_key");
        //Gets the associated gateways preference
        mAssociatedPreference = findPreference("gw_associated_key");

        // If the BT channel is active, the summary is BT
        if(MeshLibraryManager.getInstance().getChannel() == MeshChannel.BLUETOOTH) {
            // The summary reflects the library's channel at creation. onResume may overwrite it.
            mChannelPreference.setSummary(getString(R.string.bt_channel));
        } else {
            // If the REST channel is active, the summary is either GW or Cloud
            if (MeshLibraryManager.getInstance().getRestMode() == RestMode.CLOUD){
                mChannelPreference.setSummary(getString(R.string.cloud_channel));
            } else mChannelPreference.setSummary(getString(R.string.gateway_channel));
        }

        // Sets the action to be performed when auto connect preference clicked.
        mSwitchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Auto-connect is driven only on the Bluetooth channel. The framework has already
                // toggled the switch, so isChecked holds the new state.
                if (MeshLibraryManager.getInstance().getChannel() == MeshChannel.BLUETOOTH) {
                    if (mSwitchPreference.isChecked()) {
                        // Starts auto connect.
                        MeshLibraryManager.getInstance().startAutoConnect(1);
                    } else {
                        // Stops auto connect.
                        MeshLibraryManager.getInstance().stopAutoconnect();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.autoconnect_bt),Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the click unconsumed, so default preference handling
                // still runs.
                return false;
            }
        });

        // Sets the action to be performed when channel preference clicked.
        mChannelPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showChannelPicker();
                return false;
            }
        });

        // Sets the action to be performed when connection preference clicked.
        mCloudConnectionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showConnectionConfirmation();
                return false;
            }
        });

        // Sets the action to be performed when associated gateways button clicked.
        mAssociatedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launchAssociatedGatewaysScreen();
                return false;
            }
        });
        // Loaded once here. isRestConfigured reloads both on every call.
        mPlace = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(getActivity()));
        mSetting = mDBManager.getFirstSetting();
    }

    /**
     * Displays a screen with list of gateways associated with this mesh over Cloud.
     */
    private void launchAssociatedGatewaysScreen() {
        Intent intent = new Intent(getActivity(), GatewaysAssociatedActivity.class);
        // Shares request code 14 with the cloud confirmation, so onActivityResult treats both
        // results alike.
        startActivityForResult(intent, 14);
    }

    /**
     * Updates the cloud and autoconnect preferences when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<Gateway> gateways = mDBManager.getAllGatewaysFromCurrentPlace();
        // Both preferences are removed and one re-added, so exactly one shows. Removing one that
        // is absent does nothing.
        mCloudCategory.removePreference(mAssociatedPreference);
        mCloudCategory.removePreference(mCloudConnectionPreference);
        if (gateways.size() > 0) {
            mCloudCategory.addPreference(mAssociatedPreference);
        } else {
            mCloudCategory.addPreference(mCloudConnectionPreference);
            // With no gateways left, the channel is forced back to Bluetooth in both the summary
            // and the library.
            mChannelPreference.setSummary(getString(R.string.bt_channel));
            // If Rest channel is enabled when there are no gateways anymore, sets the BT channel.
            if (MeshLibraryManager.getInstance().getChannel() == MeshChannel.REST) MeshLibraryManager.getInstance().setBluetoothChannelEnabled();
        }

        // If BT channel is enabled - can enable autoconnect, if not - has to disable it.
        if(MeshLibraryManager.getInstance().getChannel() == MeshChannel.BLUETOOTH){
            mSwitchPreference.setEnabled(true);
            mSwitchPreference.setChecked(MeshLibraryManager.getInstance().isAutoConnectEnabled());
        } else {
            mSwitchPreference.setEnabled(false);
            mSwitchPreference.setChecked(false);
        }
    }

    /**
     * Displays the dialog asking to change channel.
     */
    private void showChannelPicker() {

        // The item order must match BUTTON_BLUETOOTH, BUTTON_GATEWAY and BUTTON_CLOUD.
        final CharSequence[] items = { getString(R.string.bt_channel), getString(R.string.gateway_channel), getString(R.string.cloud_channel) };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pick_channel));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == BUTTON_BLUETOOTH) {
                    setChannelAsBluetooth();
                } else if (item == BUTTON_GATEWAY) {
                    // Gateway mode needs Wi-Fi as well as REST configuration. Cloud mode below
                    // needs only the configuration.
                    if (isRestConfigured() && ConnectionUtils.isWifiEnabled(getActivity())) {
                        setChannelAsRestGateway();
                    } else {
                        checkGatewaysStatus();
                    }
                } else if (item == BUTTON_CLOUD) {
                    if(isRestConfigured()) {
                        setChannelAsRestCloud();
                    } else {
                        checkCloudStatus();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Checks if there is valid connection with gateways.
     */
    private void checkGatewaysStatus() {
        if (!ConnectionUtils.isWifiEnabled(getActivity())){
            Toast.makeText(getActivity(), getString(R.string.you_need_gw_connection), Toast.LENGTH_LONG).show();
        } else {
            List<Gateway> gateways = mDBManager.getAllGatewaysFromCurrentPlace();
            // Gateways exist but REST is not configured, so setup is unfinished. With no gateways,
            // the user is offered the cloud connection.
            if (gateways.size() > 0) {
                Toast.makeText(getActivity(), getString(R.string.gateway_needs_to_finish_configuration), Toast.LENGTH_LONG).show();
            } else showConnectionConfirmation();
        }
    }

    /**
     * Checks if there is valid connection with cloud.
     */
    private void checkCloudStatus() {
        if (ConnectionUtils.getConnectionType(getActivity()) == ConnectionUtils.TYPE_OFFLINE){
            Toast.makeText(getActivity(), getString(R.string.network_required_to_control_cloud), Toast.LENGTH_LONG).show();
        } else {
            List<Gateway> gateways = mDBManager.getAllGatewaysFromCurrentPlace();
            if (gateways.size() > 0) {
                Toast.makeText(getActivity(), getString(R.string.gateway_needs_to_finish_configuration), Toast.LENGTH_LONG).show();
            } else showConnectionConfirmation();
        }
    }

    /**
     * Displays a dialog asking to confirm connection to cloud.
     */
    private void showConnectionConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.connection_to_the_cloud_title));
        builder.setMessage(getString(R.string.connection_to_the_cloud_message))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cloud setup is started only when the Bluetooth bridge is ready;
                        // otherwise only a toast is shown.
                        if (MeshLibraryManager.isBluetoothBridgeReady()) {
                            Intent intent = new Intent(getActivity(), GatewaySelectionActivity.class);
                            intent.putExtra("gateway_selection_type", GatewaySelectionActivity.SELECTION_TYPE_ADD_GATEWAY);
                            startActivityForResult(intent, GatewaySelectionActivity.GATEWAY_SELECTION_REQUEST);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.cloud_setup_requires_bt_channel_ready),Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Applies the channel chosen in the gateway selection screen.
     * @param requestCode The request code
     * @param resultCode The result code
     * @param data The data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2 selects cloud and result 1 selects gateway. Any other result, cancel included,
        // falls back to Bluetooth only while REST is unconfigured.
        if (requestCode == GatewaySelectionActivity.GATEWAY_SELECTION_REQUEST && resultCode == GatewaySelectionActivity.RESULT_CLOUD) {
            setChannelAsRestCloud();
        } else if (requestCode == GatewaySelectionActivity.GATEWAY_SELECTION_REQUEST && resultCode == GatewaySelectionActivity.RESULT_GATEWAY) {
            setChannelAsRestGateway();
        } else {
            if(!isRestConfigured()) setChannelAsBluetooth();
        }
    }

    /**
     * Checks if the cloud tenant id and site id are assigned.
     */
    private boolean isRestConfigured() {
        // Reloaded on every call so ids saved by the gateway screens are seen. Both ids must be
        // non-empty.
        mPlace = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(getActivity()));
        mSetting = mDBManager.getFirstSetting();
        String currentTenantID = mSetting.getCloudTenantId();
        String currentSiteID = mPlace.getCloudSiteID();
        return (!currentTenantID.equals("") && !currentSiteID.equals(""));
    }
    /**
     * Sets channel to Bluetooth.
     */
    private void setChannelAsBluetooth(){
        // Leaves mRestModeToApply unchanged, so it may still hold an earlier REST mode.
        mChannelPreference.setSummary(getString(R.string.bt_channel));
        mChannelToApply = MeshChannel.BLUETOOTH;
    }

    /**
     * Sets channel to Cloud.
     */
    private void setChannelAsRestCloud(){
        // Requires at least one gateway in the current place; with none, nothing is recorded. Only
        // the first gateway's state is checked. If it is not 3, nothing is recorded and a toast is
        // shown.
        List<Integer> gatewayIds = mDBManager.getAllGatewaysIDsFromCurrentPlace();
        if (!gatewayIds.isEmpty() && mDBManager.getGatewayWithDeviceId(gatewayIds.get(0)).getState() == 3) {
            mChannelPreference.setSummary(getString(R.string.cloud_channel));
            mChannelToApply = MeshChannel.REST;
            mRestModeToApply = RestMode.CLOUD;
        } else {
            Toast.makeText(getActivity(), getString(R.string.gateway_needs_to_finish_configuration), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets channel to GW.
     */
    private void setChannelAsRestGateway() {
        mChannelPreference.setSummary(getString(R.string.gateway_channel));
        mChannelToApply = MeshChannel.REST;
        mRestModeToApply = RestMode.GATEWAY;
    }

    /**
     * Returns the channel picked here, or null if none was picked. Reading it does not apply it.
     */
    public MeshChannel getChannelToApply() {
        return mChannelToApply;
    }

    public RestMode getRestModeToApply() {
        return mRestModeToApply;
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerSettingsFragmentComponent.builder()
                .appComponent(appComponent)
                .settingsFragmentModule(new SettingsFragmentModule(this))
                .build()
                .inject(this);
    }
}
