/*
 * Edits one area. It loads the area by the id in the intent, or builds a new one, and shows its
 * name, favourite flag and the devices assigned to it. The check-shaped home button saves it after
 * checking the name. Deleting the area first clears this area's group slot on every assigned
 * device, one device at a time. A GroupModel request goes out and the matching GROUP_MODEL_GROUPID
 * reply, received over the event bus, moves to the next device in the mDevicesToDelete queue. When
 * the queue empties or a step fails, the area is removed. A timeout instead offers a database-only
 * delete. The queue, mDeviceToApply and mDialog carry that state between the dialog handlers and
 * onEvent.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.GroupModel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDetailAreaActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.DetailAreaActivityModule;
import com.calterex.csrmeshdemo2.ui.adapters.DevicePickerAdapter;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;
import com.squareup.otto.Subscribe;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.inject.Inject;

public class DetailAreaActivity extends DaggerAppCompatActivity
{
    @Inject
    DBManager mDbManager;
    @Inject
    DeviceManager mDeviceManager;

    public static final String EXTRA_AREA = "EXTRA_AREA";
    public static final int DEVICES_PICKER_REQUEST_CODE = 9;

    private ImageButton mFabButton;
    private EditText mAreaName;
    private Area mArea;

    private DevicePickerAdapter mAdapter;
    /**
     * Database ids of the devices that still need this area cleared. The head is the device
     * currently being processed, and it is removed only once that device is finished or skipped.
     */
    private Queue<Integer> mDevicesToDelete = new LinkedList<Integer>();
    /**
     * The device whose group update is in flight. Incoming replies are matched against its device
     * id.
     */
    Device mDeviceToApply;

    /**
     * The progress dialog shown during deletion, or null when none is shown.
     */
    private DialogMaterial mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_area);

        //Find the area if exist
        mArea = mDbManager.getArea(getIntent().getIntExtra(EXTRA_AREA, Constants.INVALID_VALUE));

        // A null result, for example when the extra is absent and Constants.INVALID_VALUE is
        // looked up, starts a new Area. It gets a fresh area id and the latest place id, and it is
        // not stored until it is saved.
        if (mArea == null)
        {
            mArea = new Area();
            mArea.setAreaID(mDbManager.getNewAreaId());
            mArea.setPlaceID(Utils.getLatestPlaceIdUsed(this));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(Utils.getDrawable(this, R.drawable.ic_check_24dp));
            getSupportActionBar().setElevation(0);
        }

        //Header
        RelativeLayout header =  (RelativeLayout) findViewById(R.id.header);
        mFabButton = (ImageButton) findViewById(R.id.fav_button);
        mAreaName = (EditText) findViewById(R.id.name);
        RecyclerView listRecyclerView = (RecyclerView) findViewById(R.id.list);

        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        listRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));


        // Set up the toolbar background
        final ColorDrawable toolbarBackground = new ColorDrawable();

        header.setBackgroundColor(getResources().getColor(R.color.ripple_tile_thermometer));
        toolbarBackground.setColor(getResources().getColor(R.color.ripple_tile_thermometer));
        toolbar.setBackground(toolbarBackground);

        mFabButton.setImageDrawable(Utils.getDrawable(this, mArea.isFavorite() ? R.drawable.ic_favourite_24dp : R.drawable.ic_favourite_unselected_24dp));
        mAreaName.setText(mArea.getName());

        List<Device> devices = mDbManager.getDevicesInArea(mArea.getId());

        // The adapter is created only when the database returns a list.
        if (devices != null)
        {
            mAdapter = new DevicePickerAdapter(devices, null, this, null);
            listRecyclerView.setAdapter(mAdapter);
        }

    }

    /**
     * Button pressed to add new devices
     *
     * @param v
     */
    public void onEditPressed(View v)
    {
        // Only areas whose id differs from Constants.INVALID_VALUE can have devices picked; any
        // other area gets an error toast instead.
        if(mArea.getId() != Constants.INVALID_VALUE) // Area is created
        {
            Intent performDeviceSelection;
            //Show devices menu
            performDeviceSelection = new Intent(this, DevicesPickerActivity.class);
            // The picker's result comes back through onActivityResult, which reloads the device
            // list.
            performDeviceSelection.putExtra(DevicesPickerActivity.KEY_AREA_ID, mArea.getId());
            startActivityForResult(performDeviceSelection, DEVICES_PICKER_REQUEST_CODE);
        }
        else
        {
            Toast.makeText(this, getString(R.string.area_add_device_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void onFavouritePressed(View v)
    {
        //Inverse the value
        mArea.setIsFavorite(!mArea.isFavorite());

        // The toggled flag lives only in mArea until the home button saves it; the icon mirrors
        // the new state.
        mFabButton.setImageDrawable(mArea.isFavorite() ? getResources().getDrawable(R.drawable.ic_favourite_24dp) : getResources().getDrawable(R.drawable.ic_favourite_unselected_24dp));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.action_delete: //Delete area
                // Deleting needs a stored id, which follows the same rule as onEditPressed.
                if (mArea.getId() == Constants.INVALID_VALUE) // Area is not created
                {
                    Toast.makeText(this, getString(R.string.area_delete_error), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    deleteConfirmation();
                }
                return true;
            case android.R.id.home:
                // Only an empty name is rejected. A name of two spaces has length 2 and is
                // accepted.
                if(mAreaName.getText().toString().length() == 0)
                {
                    Toast.makeText(this, getString(R.string.invalid_name), Toast.LENGTH_SHORT).show();
                }
                else //Save it
                {
                    // The name is written into mArea before the check, because checkAreaName
                    // compares the name held on the area object.
                    mArea.setName(mAreaName.getText().toString());

                    // A name exactly equal to another stored area's name blocks the save.
                    if (checkAreaName(mArea)) {
                        Toast.makeText(this, mArea.getName() + " " + getString(R.string.already_exists), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // The area is created or updated only after both checks pass. The RESULT_OK
                    // that follows tells the caller to refresh its list.
                    mDbManager.createOrUpdateArea(mArea);

                    //Set result to trigger list update
                    setResult(RESULT_OK, new Intent());
                    finish();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when another stored area (not this one, by id) has the same name, using a
     * case-sensitive equals. The list is fetched from the database on every loop step.
     */
    public boolean checkAreaName(Area area) {

        boolean exists = false;

        // Example: stored areas are id 1 "Kitchen" and id 2 "Hall". Renaming area 2 to "Kitchen"
        // matches area 1, since the ids differ and the names are equal, so it returns true.
        // Renaming area 2 to "kitchen" returns false.
        for (int i = 0; i < mDbManager.getAllAreaList().size(); i++) {

            if (area.getId() != mDbManager.getAllAreaList().get(i).getId()
                    && area.getName().equals(mDbManager.getAllAreaList().get(i).getName())) {
                exists = true;
                break;
            }

        }

        return exists;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.remove, menu);
        return true;
    }

    @Override
    protected void initializeInjector(AppComponent appComponent)
    {
        // Builds a per-activity component from the app component and a module wrapping this
        // activity, then fills mDbManager and mDeviceManager.
        DaggerDetailAreaActivityComponent.builder().appComponent(appComponent)
                .detailAreaActivityModule(new DetailAreaActivityModule(this))
                .build()
                .inject(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Bus events, including group replies and timeouts during a delete, are handled only while
        // the activity is resumed.
        App.bus.register(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        App.bus.unregister(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes any progress dialog still open when the activity is destroyed.
        hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The reload and the AREA_CHANGED post happen for every request code and result code,
        // including a cancelled picker.
        super.onActivityResult(requestCode, resultCode, data);

        //Update data
        List<Device> devices = mDbManager.getDevicesInArea(mArea.getId());
        mAdapter.setData(devices);

        //Notify that area changed
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.AREA_CHANGED));
    }

    /**
     * Show a prompt to confirm deleting the area.
     */
    private void deleteConfirmation()
    {
        // On accept, the database ids of the assigned devices are queued and the first group-clear
        // request is sent. An area with no devices is removed immediately.
        final DialogMaterial dialog = new DialogMaterial(DetailAreaActivity.this, getString(R.string.delete_confirm_title), getString(R.string.delete_confirm));
        dialog.addCancelButton(getString(R.string.cancel));
        dialog.addAcceptButton(getString(R.string.accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showProgress();

                //Remove area from devices
                List<Device> devices = mDbManager.getDevicesInArea(mArea.getId());

                //Get devices IDs
                if (devices.size() != 0)
                {
                    // Example: devices with database ids 3 and 8 give a queue of [3, 8], and 3 is
                    // processed first.
                    for (int i = 0; i < devices.size(); i++)
                    {
                        mDevicesToDelete.add(devices.get(i).getDatabaseId());
                    }

                    // False means no request was sent, because every queued device is gone or one
                    // lacks this area. The area is then removed right away; otherwise onEvent
                    // continues the work.
                    if (!peekNextOperation())
                    {
                        mDbManager.removeArea(mArea.getId());
                        closeActivity();
                    }
                }
                else // Remove it if no devices attached
                {
                    mDbManager.removeArea(mArea.getId());
                    closeActivity();
                }
            }
        });
        dialog.show();
    }

    private void deleteAnyWayConfirmation()
    {
        // Offered after a timeout. Accepting clears this area from the remaining devices in the
        // database only, with no mesh message, and then removes the area.
        final DialogMaterial dialog = new DialogMaterial(DetailAreaActivity.this, getString(R.string.delete_confirm_title), getString(R.string.delete_anyway_confirm));
        dialog.addCancelButton(getString(R.string.cancel));
        dialog.addAcceptButton(getString(R.string.accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //Save everything without removing from mesh, only in db
                while(!mDevicesToDelete.isEmpty())
                {
                    // The head is read with peek and removed at the end of each pass, so the loop
                    // always advances, even when a device no longer exists or lacks this area.
                    int devId = mDevicesToDelete.peek();

                    mDeviceToApply = mDbManager.getDevice(devId);

                    //Just in case the device was deleted before and we could not update it.
                    if(mDeviceToApply != null)
                    {
                        // This is the position of this area's id in the device's group slots. That
                        // slot is set to 0 and the device is saved locally.
                        int index = mDeviceToApply.getGroupsList().indexOf(mArea.getAreaID());

                        if (index != Constants.INVALID_VALUE)
                        {
                            mDeviceToApply.setGroup(index, 0);

                            mDeviceManager.createOrUpdateDevice(mDeviceToApply, true);
                        }
                    }

                    mDevicesToDelete.remove();
                }

                // Runs only after the queue is empty, so every remaining device has been handled
                // before the area row goes.
                mDbManager.removeArea(mArea.getId());

                closeActivity();
            }
        });
        dialog.show();
    }

    private void closeActivity()
    {
        // RESULT_OK makes the caller refresh, the same as after a save.
        setResult(RESULT_OK, new Intent());
        DetailAreaActivity.this.finish();
    }

    /**
     * Returns true when a group-clear request was sent and the reply is still pending, with the
     * device left at the head of the queue. Returns false when the queue is empty, or when the
     * head device does not hold this area; that device is then dropped and a toast is shown.
     * Devices missing from the database are dropped and the next one is tried. Example: for the
     * queue [5, 7] where device 5 is missing, 5 is removed, the request goes to 7, and it returns
     * true.
     */
    private boolean peekNextOperation()
    {
        boolean result = true;
        //Do next operation
        if ((!mDevicesToDelete.isEmpty()))
        {
            int devId = mDevicesToDelete.peek();

            mDeviceToApply = mDbManager.getDevice(devId);

            //Just in case the device was deleted before and we could not update it.
            if (mDeviceToApply != null)
            {
                int index = mDeviceToApply.getGroupsList().indexOf(mArea.getAreaID());

                if (index != Constants.INVALID_VALUE)
                {
                    mDeviceToApply.setGroup(index, 0);

                    // The slot is cleared on the local copy first. That copy is saved only when
                    // the device confirms with a GroupID of 0.
                    GroupModel.setModelGroupId(mDeviceToApply.getDeviceID(), 255, index, 0, 0);
                }
                else //Failed
                {
                    mDevicesToDelete.remove();
                    Toast.makeText(this, getString(R.string.maximum_areas), Toast.LENGTH_SHORT).show();
                    result = false;

                }
            }
            else
            {
                mDevicesToDelete.remove();
                // Recursion skips past any run of missing devices until a request is sent or the
                // queue runs out.
                result = peekNextOperation();
            }
        }
        else
        {
            result = false;
        }

        return result;
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event)
    {
        switch (event.what)
        {
            case GROUP_MODEL_GROUPID:

                int grouId = event.data.getInt("GroupID");
                int deviceId = event.data.getInt("DeviceIdSrc");

                if(mDeviceToApply != null)
                {
                    // Replies from devices other than the one in flight are ignored.
                    if(mDeviceToApply.getDeviceID() == deviceId)
                    {
                        // Example: a reply of GroupID 0 from the current device saves it and
                        // dequeues it, and the next device is tried. A nonzero GroupID keeps the
                        // same device at the head, so peekNextOperation sends its request again.
                        if (grouId == 0) //Otherwise there is a reply
                        {
                            mDeviceManager.createOrUpdateDevice(mDeviceToApply, true);
                            mDevicesToDelete.remove();
                        }

                        if(!peekNextOperation())//If failed or finished we delete the area anyway
                        {
                            mDbManager.removeArea(mArea.getId());
                            closeActivity();
                        }
                    }
                }
                break;

            //IN case there is a timeout so far, that means devices are disconnected, ask to delete area anyway
            case TIMEOUT:

                int messageId = event.data.getInt("_EXPECTEDMESSAGE");

                // Only a timeout for this expected message id switches to the database-only
                // delete; other timeouts are ignored.
                if(messageId == 204)
                {
                    hideProgress();
                    deleteAnyWayConfirmation();
                }

                break;
            default:
                break;
        }
    }

    private void showProgress()
    {
        //Show progress
        mDialog = new DialogMaterial(DetailAreaActivity.this, getString(R.string.deleting_device), null);

        TextView lostKeys  = new TextView(DetailAreaActivity.this);
        lostKeys.setText(R.string.delete_areas_progress);

        mDialog.setBodyView(lostKeys);
        // The dialog cannot be cancelled by the back key or by a touch outside it, so it stays up
        // until hideProgress runs.
        mDialog.setCancelable(false);
        mDialog.setShowProgress(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void hideProgress()
    {
        // The work is posted to the UI thread, so callers on any thread can use this. The field is
        // cleared so a later call does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (mDialog != null)
                {
                    mDialog.hide();
                }
                mDialog = null;

            }
        });
    }

}
