/*
 * Lists stored areas in a RecyclerView, filters them with a search box, and opens detail or
 * control screens for a chosen area. Area data flows from the injected DBManager into mData, which
 * is reloaded when an Otto bus event reports an area or place change and when certain screens
 * return. onAttach stores the MainActivity and reports the category, onCreateView binds views and
 * registers on the bus, and onViewCreated builds the adapter with mDbManager already injected.
 * onDestroyView unregisters. The adapter is given this fragment as AreasInterface for navigation,
 * device counts and the empty view.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerAreasFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.AreasFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.AreasControlActivity;
import com.calterex.csrmeshdemo2.ui.activities.DetailAreaActivity;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.calterex.csrmeshdemo2.ui.adapters.AreaFragmentAdapter;
import com.calterex.csrmeshdemo2.ui.interfaces.AreasInterface;
import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Represents the Areas Fragment.
 * It is responsible for displaying the Areas list.
 */
public class AreasFragment extends DaggerFragment implements SearchView.OnQueryTextListener,
        AreasInterface {


    /**
     * The constant TAG.
     */
    public static final String TAG = "AreasFragment";
    /**
     * The constant NEW_AREA_REQUEST.
     */
    public static final int NEW_AREA_REQUEST = 10;
    /**
     * The constant DETAIL_AREA_REQUEST.
     */
    public static final int DETAIL_AREA_REQUEST = 11;
    /**
     * Bundle key that carries the category from newInstance to onAttach.
     */
    private static final String ARG_CATEGORY = "category";

    @Inject
    DBManager mDbManager;
    private AreaFragmentAdapter mAdapter;
    /**
     * Full, unfiltered area list; search filters from this, not from what the adapter currently
     * shows.
     */
    private List<Area> mData;
    /**
     * A weak reference, so the fragment does not keep the host alive; get() supplies the Context
     * for the adapter, layout manager, intents and toasts.
     */
    private WeakReference<MainActivity> mActivity;
    private RecyclerView mRecyclerView;
    private ImageButton mAddButton;
    private RelativeLayout mEmptyView;


    /**
     * Creates new instance of AreasFragment.
     *
     * @param category the category
     * @return the areas fragment
     */
    public static AreasFragment newInstance( int category) {
        AreasFragment fragment = new AreasFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Instantiates a new Areas fragment.
     */
    public AreasFragment() {
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_areas, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_areas_list);
        mAddButton = (ImageButton) view.findViewById(R.id.add_button);
        mEmptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        // Registration here is paired with the unregister in onDestroyView, so bus events reach
        // this fragment only while its view exists.
        App.bus.register(this);
        return view;
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables onCreateOptionsMenu so the search action is added to the menu.
        setHasOptionsMenu(true);
        // mData and the adapter start with the same list; later reloads replace mData with a fresh
        // list from the database.
        mData = mDbManager.getAllAreaList();
        mAdapter = new AreaFragmentAdapter(mActivity.get(), this, mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity.get()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity.get(), 1));
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPressed(v);
            }
        });
    }

    @Override
    public void onDestroyView() {
        App.bus.unregister(this);
        super.onDestroyView();
    }

    /**
     * Populate adapter with data.
     *
     * @param data the data
     */
    public void populateAdapterWithData( List<Area> data) {
        mAdapter.setData(data);
    }

    /**
     * Called whenever bus notifies of Areas changes.
     *
     * @param event the event
     */
    @Subscribe
    public void onEvent( MeshSystemEvent event) {
        // PLACE_CHANGED falls through to AREA_CHANGED, so both reload every area from the database
        // and replace the adapter data; other events are ignored.
        switch (event.what) {
            case PLACE_CHANGED:
            case AREA_CHANGED: {
                mData = mDbManager.getAllAreaList();
                mAdapter.setData(mData);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R
                .id.action_search));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // Always reports the item as handled; for the search action, the view is allowed up to
        // 1500 pixels wide.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        if (item.getItemId() == R.id.action_search)
        {
            searchView.setMaxWidth(1500);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default, since filtering
        // already happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange( String newText) {
        // Filters the full list on every text change, animates the adapter to the result and
        // scrolls to the top so the first match is visible.
        final List<Area> filteredModelList = filter(mData, newText);
        mAdapter.animateTo(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Filter list.
     *
     * @param devices the models
     * @param query   the query
     * @return the list
     */
    private List<Area> filter( List<Area> devices, String query) {
        // Matches case-insensitively on a substring of the area name: the query "Kit" becomes
        // "kit", which matches an area named "Kitchen". An empty query matches every area, because
        // any string contains the empty string, so clearing the box restores the full list.
        query = query.toLowerCase();

        final List<Area> filteredModelList = new ArrayList<>();
        for ( Area model : devices) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Launches Create New Area screen.
     *
     * @param v the v
     */
    public void onAddPressed( View v) {
        // Unlike goToAreasActivity, this opens the detail screen with no EXTRA_AREA; the result
        // comes back under NEW_AREA_REQUEST.
        Intent intent = new Intent(mActivity.get(), DetailAreaActivity.class);
        startActivityForResult(intent, NEW_AREA_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Posts AREA_CHANGED for every returning request and result code, so other subscribers,
        // including this fragment while registered, reload their data.
        App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.AREA_CHANGED));
        // Because && binds tighter than ||, this reloads when a detail or new-area request returns
        // RESULT_OK, and for NEW_AREA_REQUEST whatever the result. The mAdapter check skips the
        // reload when the list has not been set up.
        if ((requestCode == DETAIL_AREA_REQUEST || requestCode == NEW_AREA_REQUEST) &&
                resultCode == MainActivity.RESULT_OK || requestCode == NEW_AREA_REQUEST) {
            if (mAdapter != null) {
                populateAdapterWithData(mData = mDbManager.getAllAreaList());
            }
        }
    }

    /**
     * Empty, so area rows here do not react to device selection.
     */
    @Override
    public void onDevicesSelectedChanged( List<Integer> selectedDevices) {
    }

    /*
    OnAttach method
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast doubles as the host check: a host other than MainActivity triggers the
            // ClassCastException below, which rethrows with the host's name.
            mActivity = new WeakReference<>((MainActivity) context);
            // Expects creation through newInstance, so the arguments bundle carries the category
            // that the host receives through onSectionAttached.
            int category = this.getArguments().getInt(ARG_CATEGORY);
            mActivity.get().onSectionAttached(category);

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement DeviceController callback interface.");
        }
    }


    @Override
    public void goToAreasActivity(int id) {
        Intent intent = new Intent(mActivity.get(), DetailAreaActivity.class);
        intent.putExtra("EXTRA_AREA", id);
        startActivityForResult(intent, DETAIL_AREA_REQUEST);
    }

    @Override
    public void goToAreasControl(int id) {
        // Blocks control with a toast unless the mesh channel is REST or the Bluetooth bridge is
        // ready; either condition alone lets the screen open.
        if((!(MeshLibraryManager.getInstance().getChannel() == MeshLibraryManager.MeshChannel
                .REST)) &&
                (!MeshLibraryManager.isBluetoothBridgeReady())) {
            Toast.makeText(mActivity.get(), getString(R.string.you_can_not_control_your_device_until_bridge_is_connected),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(mActivity.get(), AreasControlActivity.class);
        intent.putExtra("EXTRA_AREA", id);
        // Reusing NEW_AREA_REQUEST makes onActivityResult reload the areas whenever the control
        // screen returns.
        startActivityForResult(intent, NEW_AREA_REQUEST);
    }

    @Override
    public int getNumberDevicesInArea(int id) {
        // Queries the database on every call, so the count reflects the current stored
        // assignments; the adapter reaches this through AreasInterface.
        return mDbManager.getDevicesInArea(id).size();
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds the per-fragment component from the app component and a module that holds this
        // fragment, then injects mDbManager, which onViewCreated and onEvent read.
        DaggerAreasFragmentComponent.builder()
                .appComponent(appComponent)
                .areasFragmentModule(new AreasFragmentModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void showEmptyView(boolean showEmptyView) {

        // Shows exactly one of the list and the empty placeholder.
        if (showEmptyView){
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
