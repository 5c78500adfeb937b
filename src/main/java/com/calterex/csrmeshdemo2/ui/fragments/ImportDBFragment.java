/*
 * Replaces the current place's devices, areas and gateways with a database that arrives in one of
 * three ways. It can come from a zip file picked from storage, from an encrypted file fetched
 * through the gateway dialog over REST, or from a compressed stream of chunks delivered as bus
 * events. All three paths end in confirmReplacingDatabase, which asks the user and then runs
 * replaceDatabase on a new thread. The onEvent handlers receive events only between the bus
 * register in onCreateView and the unregister in onDestroyView. The stream path shares mDataArray,
 * mDialog and a 30-second countdown; every way it can end resets that state through
 * cancelScanning.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calterex.ixteno.data.GatewayFileInfo;
import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.RestChannel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.events.MeshRequestEvent;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerImportDBFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.ImportDBFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.GatewayDialog;
import com.calterex.csrmeshdemo2.ui.activities.GatewaySelectionActivity;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.calterex.csrmeshdemo2.ui.utils.material.ButtonFlatMaterial;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.calterex.csrmeshdemo2.utils.FileUtils;
import com.calterex.csrmeshdemo2.utils.SecurityUtils;
import com.calterex.csrmeshdemo2.utils.ZipUtils;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

/**
 * The host must be a MainActivity, and the arguments must carry a section number, which
 * newInstance supplies.
 */
public class ImportDBFragment extends DaggerFragment {
    private static final String TAG = "ShareDBFragment";
    private static final String ARG_CATEGORY = "category";
    /**
     * Set in onAttach; used only to report the section number to the host.
     */
    private WeakReference<MainActivity> mActivity;

    /**
     * Progress dialog for a stream import. It is assigned and cleared only inside runnables posted
     * to the UI thread. TIMEOUT and ERROR events are acted on only while it is non-null.
     */
    private DialogMaterial mDialog = null;

    /**
     * Built only when a selected gateway exists, which is also the only case in which the button
     * that reaches importFromRest is wired to it.
     */
    private GatewayDialog mGatewayDialog = null;
    private Gateway mGateway = null;

    private ButtonFlatMaterial importDatabaseFromCloudButton;
    private ButtonFlatMaterial importDatabaseFromFileButton;

    /**
     * Set when a REST import or recovery starts. GATEWAY_FILE_POPUP_CLOSED events are decrypted
     * only while it is true, and each decrypt attempt clears it, whether or not it succeeds.
     */
    private boolean importingFromCloud;
    /**
     * Text of the JSON file last read from a picked zip.
     */
    private String mImportedJson;

    public static final int PICKFILE_RESULT_CODE = 7;

    /**
     * Holds the stream chunks received so far. It starts empty and is reset to empty after every
     * stream end, whether or not decompression worked, and whenever a transfer is cancelled.
     */
    private byte[] mDataArray = new byte[0];

    /**
     * Text last decompressed from a finished stream.
     */
    private String mJsonDatabase = "";

    /**
     * Revision copied from the last GATEWAY_FILE_INFO_POPUP_CLOSED event; it stays 1 until one
     * arrives.
     */
    private int mParentRevGateway = 1;

    public static final int TIMEOUT = 30000;
    public static final int TIMEOUT_INTERVAL = 1000;
    /**
     * A 30000 ms countdown with 1000 ms ticks; only onFinish does any work. Each chunk calls
     * start(), which moves the deadline, so the timeout counts from the most recent chunk.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TIMEOUT, TIMEOUT_INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Reports the timeout, drops the partial data and closes the dialog through
            // cancelScanning, then stops the timer.
            Toast.makeText(getContext(),
                    getString(R.string.timeout_while_importing), Toast.LENGTH_LONG).show();
            cancelScanning();
            cancelTimeout();
        }
    };

    @Inject
    DBManager mDBManager;

    @Inject
    DeviceManager mDeviceManager;

    /**
     * The section number is stored in the arguments Bundle so onAttach can read it even after the
     * fragment is recreated.
     */
    public static ImportDBFragment newInstance(int sectionNumber) {
        ImportDBFragment fragment = new ImportDBFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a MainActivity makes the cast fail, and the exception is rethrown
        // with a message about the host.
        try {
            mActivity = new WeakReference<>((MainActivity) context);
            int sectionNumber = getArguments().getInt(ARG_CATEGORY);
            mActivity.get().onSectionAttached(sectionNumber);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback " +
                    "interface.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continuous scanning is on only while the fragment is resumed; onPause turns it off. Both
        // calls post a request only on the Bluetooth channel.
        startScanning();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScanning();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share_db, container, false);

        importDatabaseFromFileButton = (ButtonFlatMaterial) v.findViewById(R.id.importFromFileButton);
        importDatabaseFromFileButton.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        importDatabaseFromFileButton.setTextColor(getResources().getColor(R.color.blue_csr));
        importDatabaseFromFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFileToImport();
            }
        });

        // Whether a gateway is selected decides what the second button does: with one, it imports
        // over REST; without one, it starts a recovery through gateway selection.
        mGateway = mDBManager.getSelectedGateway();

        importDatabaseFromCloudButton = (ButtonFlatMaterial) v.findViewById(R.id.importFromCloudButton);
        importDatabaseFromCloudButton.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        importDatabaseFromCloudButton.setTextColor(getResources().getColor(R.color.blue_csr));

        if (mGateway != null) {
            mGatewayDialog = new GatewayDialog(getActivity(),
                    getString(R.string.database_sync),
                    null, mGateway);
            mGatewayDialog.setCancelable(false);
            mGatewayDialog.setCanceledOnTouchOutside(false);
            mGatewayDialog.addCancelButton(getString(R.string.cancel));
            mGatewayDialog.hide();
            String importMessage = getResources().getString(R.string.import_database_from_cloud);
            String mode;
            // The mode word fills the button's format string: REST mode GATEWAY gives "gateway",
            // and any other mode gives "cloud".
            if (MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY)
                mode = "gateway";
            else mode = "cloud";
            importDatabaseFromCloudButton.setText(String.format(importMessage, mode));
            // The button is hidden on the Bluetooth channel. importFromRest also rejects any
            // channel other than REST.
            if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
                importDatabaseFromCloudButton.setVisibility(View.GONE);
            } else {
                importDatabaseFromCloudButton.setVisibility(View.VISIBLE);
            }
            importDatabaseFromCloudButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importFromRest();
                }
            });
        } else {
            importDatabaseFromCloudButton.setText(getResources().getString(R.string.recovery_from_gateway));
            importDatabaseFromCloudButton.setVisibility(View.VISIBLE);
            importDatabaseFromCloudButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recoverFromRest();
                }
            });
        }
        // Registration lets both onEvent handlers receive bus events; onDestroyView undoes it.
        App.bus.register(this);
        return v;
    }

    /**
     * Asks the gateway dialog for the stored database file and sets importingFromCloud, so the
     * resulting GATEWAY_FILE_POPUP_CLOSED event is decrypted. On any channel other than REST it
     * only shows a toast.
     */
    private void importFromRest() {
        if (MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.REST) {
            mGatewayDialog.getDatabaseFileInGateway();
            importingFromCloud = true;
        } else {
            Toast.makeText(getActivity(), getString(R.string.select_gateway_or_cloud_before_import_cloud), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The flag is set before GatewaySelectionActivity opens in recover-place mode, so a file popup
     * event that arrives later is decrypted.
     */
    private void recoverFromRest() {
        importingFromCloud = true;
        Intent intent = new Intent(getActivity(), GatewaySelectionActivity.class);
        intent.putExtra("gateway_selection_type", GatewaySelectionActivity.SELECTION_TYPE_RECOVER_PLACE);
        startActivityForResult(intent, GatewaySelectionActivity.GATEWAY_SELECTION_REQUEST);
    }

    private void pickFileToImport() {
        Intent pickFile = new Intent(Intent.ACTION_GET_CONTENT);
        // The picked file comes back to onActivityResult under PICKFILE_RESULT_CODE.
        pickFile.setType("file/*");
        startActivityForResult(pickFile,
                PICKFILE_RESULT_CODE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the timer here keeps onFinish from running after the view is gone.
        cancelTimeout();
        App.bus.unregister(this);
    }

    /**
     * Drives the stream import. TIMEOUT and ERROR are handled only while a progress dialog is
     * shown and only when the bundle's _EXPECTEDMESSAGE is 212; every other value is ignored.
     */
    @Subscribe
    public void onEvent(final MeshResponseEvent event) {
        switch (event.what) {
            case TIMEOUT:
                if (mDialog != null) {
                    Bundle bundle = event.data;
                    int expectedMessage = bundle.getInt("_EXPECTEDMESSAGE");
                    switch (expectedMessage) {
                        case 212: {
                            Toast.makeText(getContext(),
                                    getString(R.string.timeout_while_sharing), Toast.LENGTH_LONG).show();
                            cancelScanning();
                            break;
                        }
                    }
                }
                break;
            case ERROR:
                if (mDialog != null) {
                    Bundle bundle = event.data;
                    int expectedMessage = bundle.getInt("_EXPECTEDMESSAGE");
                    switch (expectedMessage) {
                        case 212: {
                            Toast.makeText(getContext(),
                                    getString(R.string.error_while_sharing), Toast.LENGTH_LONG).show();
                            cancelScanning();
                            break;
                        }
                    }
                }
                break;
            case DATA_RECEIVE_STREAM:
                // The first chunk opens the progress dialog; later chunks only change its text.
                if (mDialog == null) {
                    showProgress(getString(R.string.importing_database),
                            getString(R.string.importing_database_waiting));
                }
                // Restarting the countdown on every chunk means the timeout fires only after 30 s
                // pass with no chunk at all.
                countDownTimer.start();
                Bundle data = event.data;
                byte[] bytes = data.getByteArray("DatagramOctets");
                // Append the received chunk to the data collected so far
                byte[] aux = new byte[mDataArray.length + bytes.length];
                System.arraycopy(mDataArray, 0, aux, 0, mDataArray.length);
                // With 100 bytes already held and a 20-byte chunk, aux is 120 bytes long and the
                // chunk fills offsets 100 to 119.
                System.arraycopy(bytes, 0, aux, mDataArray.length, bytes.length);

                mDataArray = aux;
                // The dialog body is changed inside a runnable posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null) {
                            TextView message = new TextView(getContext());
                            message.setText(getString(R.string.importing_database_receiving));
                            mDialog.setBodyView(message);
                        }

                    }
                });
                break;
            case DATA_RECEIVE_STREAM_END:
                try {
                    // The timer is stopped before decompressing, so onFinish cannot clear
                    // mDataArray while it is being read.
                    cancelTimeout();
                    stopScanning();
                    mJsonDatabase = ZipUtils.decompress(mDataArray);
                    // A final copy is needed for the anonymous Runnable; the confirmation dialog
                    // is built on the UI thread.
                    final String JSON = mJsonDatabase;
                    Log.d(TAG, "Received Original JSON DB");

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            confirmReplacingDatabase(JSON);
                        }
                    });
                } catch (Exception e) {
                    // A failed decompression is logged and reported. The code below still clears the
                    // buffer and hides the dialog, so the next stream starts from empty.
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.error_importing_db, Toast.LENGTH_LONG).show();
                }
                mDataArray = new byte[0];
                cancelScanning();
                break;
        }
    }

    /**
     * Handles the gateway file popups: a decrypted file goes to confirmation, and file info
     * updates mParentRevGateway.
     */
    @Subscribe
    public void onEvent(MeshSystemEvent event) {
        switch (event.what) {
            case GATEWAY_FILE_NOT_FOUND_POPUP_CLOSED: {
                // Only logged; importingFromCloud keeps its value.
                Log.d(TAG, "not found");
            }

            break;
            case GATEWAY_FILE_POPUP_CLOSED: {
                // Only a fetch started by importFromRest or recoverFromRest is decrypted; at any
                // other time the event is ignored.
                if (importingFromCloud) {
                    byte[] encryptedFile = event.data.getByteArray("GATEWAYFILE");

                    try {
                        // The mesh id is the decryption key. If decryption throws, the
                        // failure is reported and importingFromCloud is cleared.
                        String JSON = SecurityUtils.aesDecrypt(MeshLibraryManager.getInstance().getMeshId(), encryptedFile);
                        Log.d(TAG, "Received Original JSON DB");
                        importingFromCloud = false;
                        confirmReplacingDatabase(JSON);

                    } catch (Exception e) {
                        e.printStackTrace();
                        importingFromCloud = false;
                        Toast.makeText(getContext(), R.string.error_importing_db, Toast.LENGTH_LONG).show();
                    }
                }
            }

            break;
            case GATEWAY_FILE_INFO_POPUP_CLOSED: {
                // The event must carry a GatewayFileInfo under GATEWAYFILEINFO, because its
                // revision is read without a null check.
                GatewayFileInfo info = event.data.getParcelable("GATEWAYFILEINFO");
                mParentRevGateway = info.revision;

            }
            break;
        }
    }

    /**
     * Builds a dialog that cannot be cancelled by touching outside it. Yes runs replaceDatabase on
     * a new thread, keeping the database work off the UI thread. No closes the dialog and changes
     * nothing.
     */
    private void confirmReplacingDatabase(final String JSON) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog;
        builder.setMessage(getString(R.string.confirm_replacing_db));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        replaceDatabase(JSON);
                    }
                }).start();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void replaceDatabase(String JSON) {
        // The target is the place whose id Utils.getLatestPlaceIdUsed returns. Every parsed
        // device, area and gateway is tied to that place's id.
        int placeId = Utils.getLatestPlaceIdUsed(getContext());
        Place place = mDBManager.getPlace(placeId);

        List<Device> devices = mDBManager.getListDevicesByJson(JSON, place.getId());
        List<Area> areas = mDBManager.getListAreasByJson(JSON, place.getId());
        List<Gateway> gateways = mDBManager.getListGatewaysByJson(JSON, place.getId());

        // All lists are parsed before anything is removed, so null devices or null areas abort the
        // import with the existing data untouched.
        if (devices == null || areas == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), R.string.error_importing_db, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // Existing devices, areas and gateways of the place are all removed first, so the import
        // replaces them rather than merging with them.
        mDBManager.removeAllDevicesByPlaceId(place.getId());
        mDBManager.removeAreaOfPlaceWithId(place.getId());
        mDBManager.removeAllGatewaysByPlaceId(place.getId());

        for (int i = 0; i < devices.size(); i++) {
            mDBManager.createOrUpdateDevice(devices.get(i));
        }

        for (int i = 0; i < areas.size(); i++) {
            mDBManager.createOrUpdateArea(areas.get(i));
        }

        for (int i = 0; i < gateways.size(); i++) {
            mDBManager.createOrUpdateGateway(gateways.get(i));
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.db_imported, Toast.LENGTH_SHORT).show();
            }
        });
        // Refreshes device information and posts PLACE_CHANGED so other subscribers reload the
        // place.
        mDeviceManager.refreshInfo();
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.PLACE_CHANGED));
    }

    /**
     * The shared reset for stream imports: it drops partial data, stops scanning and closes the
     * dialog. Timeout, errors, stream end and the dialog's cancel button all call it.
     */
    private void cancelScanning() {
        mDataArray = new byte[0];
        stopScanning();
        hideProgress();
    }

    private void cancelTimeout() {
        countDownTimer.cancel();
    }

    /**
     * mDialog is assigned inside the posted runnable, so it stays null until the UI thread runs
     * that runnable. The dialog's cancel button drops the partial stream through cancelScanning.
     */
    private void showProgress(final String title, final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = new DialogMaterial(getContext(), title, null);
                TextView messageTxtView = new TextView(getContext());
                messageTxtView.setText(message);
                mDialog.setBodyView(messageTxtView);
                mDialog.setCancelable(false);
                mDialog.addCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelScanning();
                    }
                });
                mDialog.setShowProgress(true);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // A content URI is first copied into the cache directory; see
                        // getLocalFile.
                        File filePath = getLocalFile(uri);
                        if (filePath == null) {
                            Toast.makeText(getContext(),
                                    getString(R.string.error_opening_file),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String ext = FileUtils.getFileExtension(filePath);
                        // The extension is compared together with its leading dot and without
                        // regard to case.
                        if (!ext.equalsIgnoreCase(".zip")) {
                            Toast.makeText(getContext(),
                                    getString(R.string.invalid_file_extension),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Extraction goes into a fixed "unzip" folder under the root path, and the
                        // mesh id is passed to ZipUtils.unzip.
                        File unzipDir = new File(FileUtils.getRootAbsolutePath() +
                                File.separator + "unzip");
                        unzipDir.mkdirs();
                        ZipUtils.unzip(filePath.getAbsolutePath(),
                                unzipDir.getAbsolutePath(),
                                MeshLibraryManager.getInstance().getMeshId());
                        // The archive must extract to exactly one file; zero files or several
                        // files remove the folder and show an error.
                        if (unzipDir.listFiles().length != 1) {
                            deleteDirectory(unzipDir);
                            Toast.makeText(getContext(),
                                    getString(R.string.error_opening_file),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File jsonFile = unzipDir.listFiles()[0];

                        StringBuilder text = new StringBuilder();
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(jsonFile));
                            String line;

                            // readLine drops line breaks, so the lines are joined without
                            // separators.
                            while ((line = br.readLine()) != null) {
                                text.append(line);
                            }
                            br.close();
                        } catch (IOException e) {
                            deleteDirectory(unzipDir);
                            Toast.makeText(getContext(),
                                    getString(R.string.error_opening_file),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        mImportedJson = text.toString();
                        // The extracted file and its folder are removed before the user is asked
                        // to confirm.
                        jsonFile.delete();
                        unzipDir.delete();
                        confirmReplacingDatabase(mImportedJson);
                    } else {
                        Toast.makeText(getContext(),
                                getString(R.string.error_opening_file),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * A URI without the content scheme is turned straight into a File from its path, with no copy.
     * For a content URI, the display name is used when the provider gives one, otherwise the last
     * path segment. The content is then copied in 8192-byte chunks into the cache directory. The
     * method returns null when there is no name, when no stream opens, or on an IOException.
     */
    private File getLocalFile(Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                name = cursor.getString(index);
            }
            cursor.close();
        }
        if (name == null) {
            return null;
        }
        // new File(name).getName() keeps only the last component: a name of "a/b/db.zip" becomes
        // the cache file "db.zip".
        File file = new File(getContext().getCacheDir(), new File(name).getName());
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Deletes only the direct children and then the folder itself; if listFiles returns null, only
     * the folder delete is attempted.
     */
    private void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    /**
     * Clearing mDialog means the next chunk opens a new dialog and that later TIMEOUT or ERROR
     * events are ignored.
     */
    private void hideProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.hide();
                }
                mDialog = null;
            }
        });
    }

    /**
     * Posts SET_CONTINUOUS_SCANNING with DatagramOctets set to true, only when the mesh library
     * exists and uses Bluetooth; stopScanning posts the same request with false.
     */
    private void startScanning() {
        if (MeshLibraryManager.getInstance() != null && MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("_ Command from wearable", false);
            bundle.putBoolean("DatagramOctets", true);
            App.bus.post(new MeshRequestEvent(MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, bundle));
        }
    }

    private void stopScanning() {
        if (MeshLibraryManager.getInstance() != null && MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel.BLUETOOTH) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("_ Command from wearable", false);
            bundle.putBoolean("DatagramOctets", false);
            App.bus.post(new MeshRequestEvent(MeshRequestEvent.RequestEvent.SET_CONTINUOUS_SCANNING, bundle));
        }
    }

    @Override
    protected void initializeInjector(AppComponent component) {
        DaggerImportDBFragmentComponent.builder()
                .appComponent(component)
                .importDBFragmentModule(new ImportDBFragmentModule(this))
                .build().inject(this);
    }
}
