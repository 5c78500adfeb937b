/*
 * Shows the controllers stored for the current place in a searchable list, and lets the user add a
 * controller or send the place's database to a chosen one. The list is loaded from the injected
 * DBManager when the view is created, and reloaded on resume, after activity results, and on place
 * or area events from the app bus. Choosing a controller for update opens an export dialog with
 * two routes. One writes a zipped file and hands it to NFC Beam or a share chooser. The other
 * sends compressed JSON over the mesh, with continuous scanning on and a blocking progress dialog
 * until a response event or a send failure ends it. The fragment registers on the bus in
 * onCreateView and unregisters in onDestroyView, and onAttach requires the host to be
 * MainActivity.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Controller;
import com.calterex.csrmeshdemo2.events.MeshRequestEvent;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerControllersFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.ControllersFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailControllerActivity;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.calterex.csrmeshdemo2.ui.activities.NewControllerActivity;
import com.calterex.csrmeshdemo2.ui.adapters.ControllerAdapter;
import com.calterex.csrmeshdemo2.ui.interfaces.ControllersInterface;
import com.calterex.csrmeshdemo2.ui.interfaces.ShareDBDialogInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.calterex.csrmeshdemo2.utils.FileUtils;
import com.calterex.csrmeshdemo2.utils.Utils;
import com.calterex.csrmeshdemo2.utils.ZipUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.lingala.zip4j.core.ZipFile;

public class ControllersFragment extends DaggerFragment implements SearchView.OnQueryTextListener,
        ControllersInterface, ShareDBDialogInterface {

    public static final String TAG = "ControllersFragment";

    /**
     * Set through initializeInjector, which DaggerFragment.onCreate calls, so it is ready before
     * onViewCreated first reads from it.
     */
    @Inject
    DBManager mDBManager;

    /**
     * Set in onAttach, and get() can return null once the host is collected; the system-event
     * handlers check for null before posting to the UI thread.
     */
    private WeakReference<MainActivity> mActivity;
    /**
     * Captured in onViewCreated and used for toasts and dialogs, including those raised from bus
     * events.
     */
    private Context mThis;
    private RecyclerView mRecyclerView;
    private ControllerAdapter mAdapter;
    private ImageButton mAddButton;
    /**
     * The full list last loaded from the database; search always filters this list, not what the
     * adapter currently shows, so clearing the query brings every controller back.
     */
    private List<Controller> mData;
    /**
     * Chosen in updateController for the mesh export, which does nothing when the id is -1.
     */
    private int mSelectedControllerID;
    /**
     * Non-null only while a mesh share's progress dialog exists; the TIMEOUT and ERROR handlers
     * use this to ignore events that belong to no share.
     */
    private DialogMaterial mDialog = null;
    /**
     * The plain JSON export, deleted as soon as it has been zipped.
     */
    private File tmpSharingFile = null;
    /**
     * The zip handed to Beam or the chooser; it is kept as a field, not deleted, since the
     * receiving app reads it later.
     */
    private ZipFile tmpZipFile = null;
    private static final String ARG_CATEGORY = "category";
    private RelativeLayout mEmptyView;
    /**
     * Request code for the share chooser; onActivityResult has no branch for it, so its result
     * only causes the DEVICE_CHANGED post that every result gets.
     */
    private static final int SHARING_RESULT_CODE = 1;

    /**
     * The category goes into the arguments, and onAttach reads it back to tell MainActivity which
     * section is showing.
     */
    public static ControllersFragment newInstance(int category) {
        ControllersFragment fragment = new ControllersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_devices,
                container, false);

        mRecyclerView = rootView.findViewById(R.id.rv_devices_list);
        mAddButton = rootView.findViewById(R.id.add_button);
        mEmptyView = rootView.findViewById(R.id.empty_view);

        // Register to get broadcast events
        App.bus.register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the search view gets wired to this fragment.
        setHasOptionsMenu(true);
        mThis = getContext();

        // Get controllers from DB
        mData = mDBManager.getAllControllersFromCurrentPlace();

        // The adapter gets this fragment as its ControllersInterface callback, whose methods open
        // details, start an update and toggle the empty view.
        mAdapter = new ControllerAdapter(mActivity.get(), this, mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity.get()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity.get(), 1));

        mAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAddPressed(v);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here picks up controllers added or removed while another screen was in front.
        mData = mDBManager.getAllControllersFromCurrentPlace();
        populateAdapterWithData(mData);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so no events reach a fragment whose views
        // are gone.
        App.bus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering happens on every keystroke in onQueryTextChange, so returning false leaves the
        // submit action to SearchView's default handling.
        return false;
    }

    /**
     * Replaces the adapter's whole list, unlike animateTo, which the search path uses to move from
     * the current list to a filtered one.
     */
    public void populateAdapterWithData(List<Controller> data) {
        mAdapter.setData(data);
    }

    /**
     * Mesh Library message events
     *
     * @param event
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // These events matter only for a mesh share started by exportDBWithDataModel. isAdded
        // guards DATA_SENT because getString needs the fragment to be attached.
        switch (event.what) {
            case DATA_SENT:
                if (isAdded()) {
                    Toast.makeText(mThis, getString(R.string.database_shared_correctly), Toast.LENGTH_LONG).show();
                    cancelScanning();
                }
                break;
            case TIMEOUT:
                // A timeout ends the share only while a progress dialog is up and only when the
                // event's expected-message code is 212; timeouts for any other message are
                // ignored.
                if (mDialog != null) {
                    int code = event.data.getInt("_EXPECTEDMESSAGE");
                    if (code == 212) {
                        Toast.makeText(mThis, getString(R.string.timeout_while_sharing), Toast.LENGTH_LONG).show();
                        cancelScanning();
                    }
                }
                break;
            case ERROR:
                if (mDialog != null) {
                    // Same rule as TIMEOUT: the dialog must exist and the expected-message code
                    // must be 212.
                    int code = event.data.getInt("_EXPECTEDMESSAGE");
                    if (code == 212) {
                        Toast.makeText(mThis, getString(R.string.error_while_sharing), Toast.LENGTH_LONG).show();
                        cancelScanning();
                    }
                }
                break;
        }
    }

    /**
     * Mesh library system event
     *
     * @param event
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        // Adapter changes are posted to the host's UI thread; if the host is gone the view update
        // is skipped, but for place and area changes mData is still reloaded.
        switch (event.what) {
            //if the place of areas change, update the list
            case PLACE_CHANGED:
            // PLACE_CHANGED falls through to here, so both events reload the list from the
            // database.
            case AREA_CHANGED:
                mData = mDBManager.getAllControllersFromCurrentPlace();
                if (mActivity.get() != null) {
                    mActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setData(mData);
                        }
                    });
                }
                break;
            //just update the cells status
            case DEVICE_STATUS_CHANGE:
                if (mActivity.get() != null) {
                    mActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateStatus();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        //Initialize search
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The SearchView is the search item's action view, and this fragment receives its text
        // changes.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action view is looked up for every selected item, but it is used only in the search
        // branch.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        switch (item.getItemId()) {
            case R.id.action_search:
                // Widens the expanded search view to a maximum of 1500 pixels.
                searchView.setMaxWidth(1500);
                break;
        }
        // Returning true for every item marks any selected menu item as handled by this fragment.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters from the full list, so deleting characters widens the result again, then scrolls
        // to the top so the first match is visible.
        final List<Controller> filteredModelList = filter(mData, newText);
        mAdapter.animateTo(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on the controller name, using the default locale's
     * lowercasing. For example, query "Hub" matches "Main HUB" because "hub" is inside "main hub".
     * An empty query matches every controller, and the input order is kept.
     */
    private List<Controller> filter(List<Controller> models, String query) {
        query = query.toLowerCase();

        final List<Controller> filteredModeList = new ArrayList<>();
        for (Controller model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModeList.add(model);
            }
        }
        return filteredModeList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be MainActivity; any other host gets a ClassCastException whose message
        // names the context. The host is also told the category from the arguments.
        try {
            mActivity = new WeakReference<>((MainActivity) context);
            mActivity.get().onSectionAttached(
                    getArguments().getInt(ARG_CATEGORY));
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback interface.");
        }
    }

    public void onAddPressed(View v) {
        // Looks up the passphrase of the last place used; a place whose passphrase is "imported"
        // cannot get new controllers.
        String place = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(getActivity())).getPassphrase();
        String imported = "imported";

        if (!place.equals(imported)) {
            // Adding needs the Bluetooth channel, and the channel must be ready. On any other
            // channel, the code switches to Bluetooth and shows a toast, so the user has to press
            // the button again.
            if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
                if (MeshLibraryManager.getInstance().isChannelReady()) {
                    Intent i = new Intent(mActivity.get(), NewControllerActivity.class);
                    // Request code 15 has no branch in onActivityResult, so its result only
                    // triggers the DEVICE_CHANGED post there.
                    startActivityForResult(i, 15);
                } else {
                    Toast.makeText(mActivity.get(),
                            getString(R.string.bluetooth_needed_to_add_devices),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.get(),
                        getString(R.string.bluetooth_selected_to_add_devices),
                        Toast.LENGTH_SHORT).show();
                MeshLibraryManager.getInstance().setBluetoothChannelEnabled();
            }
        } else {
            Toast.makeText(mActivity.get(),
                    getString(R.string.only_the_place_owner_can_add_new_controllers),
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Posted for every result, before any request-code check, so the rest of the app hears of
        // possible device changes whatever screen returned.
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_CHANGED));

        // Request 10 with RESULT_OK reloads the list and, if a valid DEVICE_ID came back, opens
        // that controller's details.
        if (requestCode == 10 &&
                resultCode == mActivity.get().RESULT_OK) {
            if (mAdapter != null) {
                mData = mDBManager.getAllControllersFromCurrentPlace();
                populateAdapterWithData(mData);

                if (data.hasExtra("DEVICE_ID")) {
                    int deviceID = data.getIntExtra
                            ("DEVICE_ID", Constants.INVALID_VALUE);

                    // Constants.INVALID_VALUE is both the default passed to getIntExtra and the
                    // value that skips opening details.
                    if (deviceID != Constants.INVALID_VALUE) {
                        goToControllerDetails(deviceID);
                    }
                }
            }
        } else if ((requestCode == 9 &&
                resultCode == mActivity.get().RESULT_OK) || requestCode == 10) {
            if (mAdapter != null) {
                mData = mDBManager.getAllControllersFromCurrentPlace();
                populateAdapterWithData(mData);
            }
        }
    }

    @Override
    public void goToControllerDetails(int deviceID) {
        Intent i = new Intent(mActivity.get(), DetailControllerActivity.class);
        // The detail screen reads the controller id from the EXTRA_DEVICE extra.
        i.putExtra("EXTRA_DEVICE", deviceID);
        startActivityForResult(i, DetailControllerActivity.DETAIL_CONTROLLER_REQUEST);
    }

    /**
     * Updates the place in the controller.
     *
     * @param deviceID
     */
    @Override
    public void updateController(int deviceID) {
        // Stores the id that exportDBWithDataModel will send to, then lets the user pick how to
        // export.
        mSelectedControllerID = deviceID;
        selectExportMethod();
    }

    /**
     * Opens a dialog with export options
     */
    public void selectExportMethod() {
        // The dialog has three routes. The cancel slot is labelled for Android Beam, the accept
        // slot for other apps through the chooser, and the neutral slot for the mesh.
        final DialogMaterial selectExportDialog = new DialogMaterial(mThis,
                getString(R.string.export_database_from_file),
                getString(R.string.how_do_you_want_to_export_your_place));
        selectExportDialog.setCancelable(true);
        selectExportDialog.setCanceledOnTouchOutside(true);
        selectExportDialog.addCancelButton(getString(R.string.android_beam), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareConfiguration(true);
                selectExportDialog.dismiss();
            }
        });
        selectExportDialog.addAcceptButton(getString(R.string.other), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareConfiguration(false);
                selectExportDialog.dismiss();
            }
        });
        selectExportDialog.addNeutralButton(getString(R.string.mesh), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mesh route needs a connected Bluetooth bridge; otherwise a toast is shown
                // and the dialog stays open.
                if (MeshLibraryManager.isBluetoothBridgeReady()) {
                    exportDBWithDataModel();
                    selectExportDialog.dismiss();
                } else {
                    Toast.makeText(mThis,
                            getString(R.string.you_cannot_update_a_controller_until_your_bluetooth_bridge_is_connected),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        selectExportDialog.show();
    }

    /**
     * To be shared through DataModel
     */
    private void exportDBWithDataModel() {
        // The progress dialog stays up until a DATA_SENT, TIMEOUT or ERROR event, or a send
        // failure, calls cancelScanning.
        if (mSelectedControllerID != -1) {
            // showProgress sets mDialog on the UI thread, and the TIMEOUT and ERROR handlers act
            // only once it is set.
            showProgress(getString(R.string.sharing_database), getString(R.string.sharing_database_message));
            startScanning();
            // The whole database is serialised to JSON and then compressed by ZipUtils.compress
            // before being sent.
            final String data = mDBManager.getDataBaseAsJson();
            try {
                // The JSON is compressed before sending. A failure is printed and ends the share,
                // since no bus event will follow.
                DataModel.sendData(mSelectedControllerID, ZipUtils.compress(data), true);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mThis, getString(R.string.error_while_sharing), Toast.LENGTH_LONG).show();
                cancelScanning();
            }
        }
    }

    /**
     * Shares the configuration via Beam or a chooser.
     */
    private void shareConfiguration(boolean shareMethod) {
        // Both names share one millisecond timestamp, so the zip is named after the JSON file it
        // wraps: CSRmesh_T.qti becomes CSRmesh_T.zip.
        String currentTime = String.valueOf(System.currentTimeMillis());
        String fileNameQTI = "CSRmesh_" + currentTime + ".qti";
        String fileNameZIP = "CSRmesh_" + currentTime + ".zip";

        String data;

        data = mDBManager.getDataBaseAsJson();

        // Writes the JSON to external storage; a null file means the write failed and the share is
        // abandoned.
        tmpSharingFile = FileUtils.writeToSDFile(fileNameQTI, data);

        if (tmpSharingFile == null) {
            Toast.makeText(mThis, getString(R.string.error_sharing_configuration), Toast.LENGTH_SHORT).show();
            return;
        }

        // Zips the JSON file, passing the mesh id from MeshLibraryManager. The plain file is
        // deleted right after, whether or not zipping succeeded.
        tmpZipFile = ZipUtils.zip(tmpSharingFile.getAbsolutePath(), fileNameZIP, MeshLibraryManager.getInstance().getMeshId());
        tmpSharingFile.delete();
        if (tmpZipFile == null) {
            Toast.makeText(mThis, getString(R.string.error_sharing_configuration), Toast.LENGTH_SHORT).show();
            return;
        }

        // true means NFC Beam, where the zip's file URI is registered as the push content for the
        // current activity. false means a share chooser.
        if (shareMethod) {
            android.nfc.NfcAdapter nfcAdapter =
                    android.nfc.NfcAdapter.getDefaultAdapter(mThis);

            // getDefaultAdapter returns null on devices without NFC.
            if (nfcAdapter == null) {
                Toast.makeText(mThis, getString(R.string.error_sharing_configuration), Toast.LENGTH_SHORT).show();
                return;
            }

            nfcAdapter.setBeamPushUris(
                    new Uri[]{Uri.fromFile(tmpZipFile.getFile())}, getActivity());

            Toast.makeText(mThis, getString(R.string.phone_together), Toast.LENGTH_SHORT).show();

        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The zip is exposed as a content URI through the app's FileProvider, whose authority
            // is the package name plus ".fileprovider". The read grant on the next line lets the
            // receiving app open it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mThis, mThis.getPackageName() + ".fileprovider", tmpZipFile.getFile()));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_configuration));
            shareIntent.setType("text/plain");
            startActivityForResult(Intent.createChooser(shareIntent, getResources().
                    getText(R.string.send_to)), SHARING_RESULT_CODE);
        }

    }

    /**
     * Runs on the UI thread. Any earlier dialog is dismissed and replaced by a fresh one that
     * cannot be cancelled by the user, with a spinner and the given message as its body.
     */
    private void showProgress(final String titleMessage, final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                if (mDialog == null) {
                    mDialog = new DialogMaterial(mThis, titleMessage, null);
                }

                TextView messageView = new TextView(mThis);
                messageView.setText(message);

                mDialog.setBodyView(messageView);
                mDialog.setCancelable(false);
                mDialog.setShowProgress(true);
                mDialog.setCanceledOnTouchOutside(false);
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });

    }

    /**
     * Ends a mesh share by turning continuous scanning off and removing the progress dialog. It is
     * called on DATA_SENT, on matching TIMEOUT or ERROR events, and when sending throws.
     */
    private void cancelScanning() {
        stopScanning();
        hideProgress();
    }

    /**
     * Clears mDialog on the UI thread; after that, TIMEOUT and ERROR events are ignored until a
     * new share starts.
     */
    private void hideProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
        });
    }

    /**
     * Posts a SET_CONTINUOUS_SCANNING request with DatagramOctets set to true; stopScanning posts
     * the same request with it set to false.
     */
    private void startScanning() {
        Bundle data = new Bundle();
        data.putBoolean("_ Command from wearable", false);
        data.putBoolean("DatagramOctets", true);

        App.bus.post(new MeshRequestEvent(
                MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, data));
    }

    private void stopScanning() {
        Bundle data = new Bundle();
        data.putBoolean("_ Command from wearable", false);
        data.putBoolean("DatagramOctets", false);

        App.bus.post(new MeshRequestEvent(
                MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, data));
    }

    /**
     * Reloads and rebinds on the host's UI thread, so callers may invoke it from another thread.
     */
    @Override
    public void onControllerUpdated() {
        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mData = mDBManager.getAllControllersFromCurrentPlace();
                populateAdapterWithData(mData);
            }
        });
    }

    /**
     * Show the empty view, when no controllers found on the place.
     *
     * @param isEmpty
     */
    @Override
    public void showEmptyView(boolean isEmpty) {
        // Exactly one of the list and the empty view is visible after each call.
        if (isEmpty) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the fragment's component from the app component and a module holding this fragment,
     * then injects mDBManager.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerControllersFragmentComponent.builder()
                .appComponent(appComponent)
                .controllersFragmentModule(new ControllersFragmentModule(this))
                .build()
                .inject(this);
    }
}
