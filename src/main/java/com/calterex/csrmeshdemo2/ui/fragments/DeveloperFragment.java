/*
 * A developer settings screen that edits three cloud connection values (URL, port and app code)
 * and manages mesh bridge connections. At creation each value is read through RestChannel into a
 * field and shown as both the summary and the edit text. Each edit listener strips whitespace,
 * writes the result to the default SharedPreferences under the preference's own key, refreshes the
 * display and returns false. The bridge category is rebuilt from MeshLibraryManager's connected
 * bridges at creation, on each resume, and on bridge connect or disconnect events from App.bus,
 * which the fragment listens to only while resumed.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.RestChannel;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.ui.activities.BridgePickerActivity;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class DeveloperFragment extends DaggerPreferenceFragment{
    private EditTextPreference mSetCloudUrlEditTextPref;
    private EditTextPreference mSetCloudPortEditTextPref;
    private EditTextPreference mSetCloudAddcodeEditTextPref;
    private PreferenceCategory mListBridgesCategory;

    /**
     * These are the last accepted values. When new input is rejected, the port listener writes
     * cloudPort back unchanged.
     */
    private String cloudURL;
    private String cloudPort;
    private String cloudAppcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.developer_preferences);

        mSetCloudUrlEditTextPref = (EditTextPreference) findPreference(getString(R.string.pref_cloud_key_url));
        mSetCloudUrlEditTextPref.shouldDisableDependents();


        mSetCloudPortEditTextPref = (EditTextPreference) findPreference(getString(R.string.pref_cloud_key_port));
        mSetCloudPortEditTextPref.shouldDisableDependents();


        mSetCloudAddcodeEditTextPref = (EditTextPreference) findPreference(getString(R.string.pref_cloud_key_appcode));
        mSetCloudAddcodeEditTextPref.shouldDisableDependents();

        // The category is found by the key "example", and updateBridgesList replaces all of its
        // children on each call.
        mListBridgesCategory  = (PreferenceCategory) findPreference("example");

        cloudURL = RestChannel.getCloudHost(getActivity());
        setNewCloudURLInUI(cloudURL);

        cloudPort = RestChannel.getCloudPort(getActivity());
        setNewCloudPortInUI(cloudPort);

        cloudAppcode = RestChannel.getCloudAppcode(getActivity());
        setNewCloudAppcodeInUI(cloudAppcode);

        mSetCloudUrlEditTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String res = (String)newValue;
                // remove white spaces
                res=res.replaceAll("\\s+","");

                // All whitespace is removed, not only at the ends, so "my host " becomes "myhost".
                // The result is stored even when it is empty.
                cloudURL = res;
                // commit writes synchronously. The stripped value is saved here, and returning
                // false stops the preference from saving the unstripped newValue over it under the
                // same key.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                android.content.SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getString(R.string.pref_cloud_key_url), cloudURL);
                editor.commit();
                Log.d("DeveloperActivity", "Saving new CLOUD URL: " + cloudURL);

                // Update UI element's summary and text
                setNewCloudURLInUI(cloudURL);

                // Value already stored above
                return false;
            }
        });

        mSetCloudPortEditTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String res = (String)newValue;
                // remove white spaces
                res=res.replaceAll("\\s+","");

                // only numeric ports are accepted, otherwise the previous port is kept
                if (res.matches("[0-9]+")) {
                    // [0-9]+ needs at least one digit and nothing else after stripping. " 80 80"
                    // becomes "8080" and is accepted, while "80a" or an empty entry shows the
                    // toast and keeps the previous port.
                    cloudPort = res;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_port_can_only_contain_numbers), Toast.LENGTH_SHORT).show();
                }

                // Commit this change to storage
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                android.content.SharedPreferences.Editor editor = preferences.edit();
                // On rejection this writes the old port again, and setNewCloudPortInUI resets the
                // edit text to it, so the rejected text does not stay in the field.
                editor.putString(getString(R.string.pref_cloud_key_port), cloudPort);
                editor.commit();
                Log.d("DeveloperActivity", "Saving new CLOUD Port: " + cloudPort);

                // Update UI element's summary and text
                setNewCloudPortInUI(cloudPort);

                // Value already stored above
                return false;
            }
        });

        mSetCloudAddcodeEditTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String res = (String)newValue;
                // remove white spaces
                res=res.replaceAll("\\s+","");
                // The app code has no format check beyond removing whitespace.
                cloudAppcode = res;

             // Commit this change to storage
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                android.content.SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getString(R.string.pref_cloud_key_appcode), cloudAppcode);
                editor.commit();
                Log.d("DeveloperActivity", "Saving new CLOUD Appcode: " + cloudAppcode);

             // Update UI element's summary and text
                setNewCloudAppcodeInUI(cloudAppcode);

                // Value already stored above
                return false;
            }
        });

        updateBridgesList();
    }

    protected void updateBridgesList() {
        // The category is cleared first because this runs from onCreate, from every onResume and
        // on bridge events. Without clearing, the entries would pile up on each rebuild.
        mListBridgesCategory.removeAll();
        ArrayList<String> connectedBridges = MeshLibraryManager.getInstance().getConnectedBridges();
        for (int i = 0; i < connectedBridges.size() ; i++) {
            Preference mExampleActivityPreference = new Preference(getActivity());
            // The title is the string returned by getConnectedBridges, and disconnectDialog later
            // reads it back as the address to disconnect.
            mExampleActivityPreference.setTitle(connectedBridges.get(i));
            mExampleActivityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    disconnectDialog(preference.getTitle().toString());
                    return false;
                }
            });
            mListBridgesCategory.addPreference(mExampleActivityPreference);
        }
        // The custom-bridge entry is added after the loop, so it is always the last child of the
        // category.
        Preference connectBridge = new Preference(getActivity());
        connectBridge.setTitle("Connect to custom bridge");
        connectBridge.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDevicesPicker();
                return false;
            }
        });
        mListBridgesCategory.addPreference(connectBridge);
    }

    private void showDevicesPicker() {
        Intent intent = new Intent(getActivity(), BridgePickerActivity.class);
        // Opening BridgePickerActivity pauses this fragment, and onResume rebuilds the bridge list
        // when the user comes back.
        startActivity(intent);
    }

    private void disconnectDialog(final String bluetoothAddress) {
        // The dialog can be dismissed with back or an outside touch. Only the accept button
        // disconnects.
        final DialogMaterial mDialog = new DialogMaterial(getActivity(), getString(R.string.csrmesh_disconnect_bridge), getString(R.string.csrmesh_disconnect_bridge_sure));
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.addCancelButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.addAcceptButton(getString(R.string.disconnect), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception here is logged and reported with its message, and the dialog
                    // closes either way.
                    MeshLibraryManager.getInstance().disconnectDevice(bluetoothAddress);
                } catch (Exception e) {
                    Log.e("DeveloperActivity", "Failed to disconnect bridge " + bluetoothAddress, e);
                    Toast.makeText(getActivity(), "Could not disconnect bridge: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                mDialog.dismiss();

            }
        });
        mDialog.show();
    }


    private void setNewCloudURLInUI(final String newCloudURL) {
        mSetCloudUrlEditTextPref.setSummary(newCloudURL);
        mSetCloudUrlEditTextPref.setText(newCloudURL);
    }

    private void setNewCloudPortInUI(final String newCloudPort) {
        mSetCloudPortEditTextPref.setSummary(newCloudPort);
        mSetCloudPortEditTextPref.setText(newCloudPort);
    }

    private void setNewCloudAppcodeInUI(final String newCloudAppcode) {
        mSetCloudAddcodeEditTextPref.setSummary(newCloudAppcode);
        mSetCloudAddcodeEditTextPref.setText(newCloudAppcode);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Nothing to inject.
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events arrive only between onResume and onPause. A connect or disconnect while paused,
        // for example in BridgePickerActivity, is picked up by the rebuild in onResume.
        App.bus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the rebuild means that any bridge event posted after it triggers
        // another rebuild.
        App.bus.register(this);
        updateBridgesList();
    }

    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        // Only bridge connect and disconnect events change the list, and every other
        // MeshSystemEvent is ignored.
        switch (event.what) {
            case BRIDGE_DISCONNECTED:
            case BRIDGE_CONNECTED:
                updateBridgesList();
                break;
            default:
                break;
        }

    }

}
