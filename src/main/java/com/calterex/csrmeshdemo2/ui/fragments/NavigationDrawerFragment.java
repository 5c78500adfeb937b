/*
 * Runs the app's side navigation drawer: a static menu built from resource arrays, a switchable
 * list of places loaded from DBManager, a header showing the current place, and a channel status
 * button. The host must be a MainActivity that implements NavigationDrawerCallbacks; onAttach
 * keeps weak references to it, and onCreateView builds both lists and reports the starting
 * position through selectItem. The activity then calls setUp to bind the DrawerLayout and toolbar,
 * and setHouse to fill the header and enable channel status updates. Between onResume and onPause
 * the fragment listens on App.bus for MeshSystemEvent, and each event rebuilds the places list.
 */
package com.calterex.csrmeshdemo2.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.api.RestChannel;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.places.PlaceItem;
import com.calterex.csrmeshdemo2.data.model.places.PlaceItemEntry;
import com.calterex.csrmeshdemo2.data.model.places.PlaceItemSection;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerNavigationDrawerFragmentComponent;
import com.calterex.csrmeshdemo2.injector.modules.NavigationDrawerFragmentModule;
import com.calterex.csrmeshdemo2.ui.activities.DetailPlaceActivity;
import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.calterex.csrmeshdemo2.ui.adapters.NavigationDrawerAdapter;
import com.calterex.csrmeshdemo2.ui.adapters.NavigationDrawerItem;
import com.calterex.csrmeshdemo2.ui.adapters.PlaceItemAdapter;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends DaggerFragment implements NavigationDrawerCallbacks {

    /**
     * Position value that the manage places row sends through selectItem to the activity's
     * onNavigationDrawerItemSelected, alongside the static list indexes.
     */
    public static final int MANAGE_PLACES_FRAGMENT = 100;
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * The drawer is shown on launch until the user manually expands it. This shared preference
     * tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private final String TAG = NavigationDrawerFragment.class.getSimpleName();
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mListView;
    private View mFragmentContainerView;
    /**
     * Index last passed to selectItem; it is saved under STATE_SELECTED_POSITION and restored in
     * onCreateView, and defaults to 0.
     */
    private int mSelectedPosition = 0;
    /**
     * True when the view was rebuilt from saved state, in which case setUp does not open the
     * drawer automatically.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Read from the default SharedPreferences in onCreate and set to true, then persisted, the
     * first time the drawer opens.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Both point at the same host activity, set in onAttach; only mCallbacks is cleared in
     * onDetach, which is why selectItem checks it for null.
     */
    private WeakReference<NavigationDrawerCallbacks> mCallbacks;
    private WeakReference<MainActivity> mActivity;

    /**
     * The static and dynamic menus are shown in turn; openDynamicMenu and closeDynamicMenu always
     * leave exactly one visible.
     */
    private RelativeLayout mStaticMenu;
    private RelativeLayout mDynamicMenu;
    private RelativeLayout managePlaceHolderButton;
    private ListView mDynamicListView;

    private ArrayList<PlaceItem> places = new ArrayList<>();

    private ImageView mImageViewButton;
    private ImageButton mChannelStatusButton;

    /**
     * Place shown in the header, set by setHouse; updateChannelStatus does nothing while it is
     * null.
     */
    private Place mCurrentPlace;

    /**
     * Assigned through the component built in initializeInjector.
     */
    @Inject
    DBManager mDBManager;

    private PlaceItemAdapter mDynamicListAdapter;

    private String[] mMenutitles;
    private TypedArray mMenuIcons;

    private List<NavigationDrawerItem> mRowItems;
    private NavigationDrawerAdapter mAdapter;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on onAttach having run first, since mActivity is only assigned there.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(mActivity.get()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // The status button's click goes to the host activity's onChannelButtonClicked, not to
        // this fragment's own implementation.
        mChannelStatusButton = view.findViewById(R.id.status);

        mStaticMenu = view.findViewById(R.id.staticMenu);
        mDynamicMenu = view.findViewById(R.id.dynamicMenu);
        managePlaceHolderButton = view.findViewById(R.id.managePlacesHolder);
        managePlaceHolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(MANAGE_PLACES_FRAGMENT);
            }
        });

        mListView = view.findViewById(R.id.staticList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        mDynamicListView = view.findViewById(R.id.listDynamic);

        mImageViewButton = view.findViewById(R.id.dynamicMenuButton);
        mImageViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE on the dynamic menu means the static menu is showing, so a press switches
                // to places; otherwise it switches back.
                if (mDynamicMenu.getVisibility() == View.GONE) {
                    openDynamicMenu();
                } else {
                    closeDynamicMenu();
                }
            }
        });

        mChannelStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.get().onChannelButtonClicked();
            }
        });

        // Titles and icons are paired by index; an entry with no icon resource gets id -1.
        mMenutitles = getResources().getStringArray(R.array.nav_drawer_items);
        mMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        mRowItems = new ArrayList<>();
        for (int i = 0; i < mMenutitles.length; i++) {
            NavigationDrawerItem items = new NavigationDrawerItem(mMenutitles[i], mMenuIcons.getResourceId(i, -1));
            mRowItems.add(items);
        }
        // The TypedArray is recycled here because it is not read again after the loop.
        mMenuIcons.recycle();
        // Double-brace initialisation creates an anonymous ArrayList subclass holding 4; it is
        // copied into a plain ArrayList before going to the adapter.
        List<Integer> fixedPositions = new ArrayList<Integer>() {
            {
                add(4); // Int object
            }
        };
        // The adapter receives the application context rather than the activity.
        mAdapter = new NavigationDrawerAdapter(mActivity.get().getApplicationContext(), mRowItems, new ArrayList<>(fixedPositions));
        mListView.setAdapter(mAdapter);


        // On recreation the saved position replaces the default 0 and marks the instance as
        // restored.
        if (savedInstanceState != null) {
            mSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Reports the initial selection to the host right away; the DrawerLayout is not set up
        // yet, so only the list and callback are touched.
        selectItem(mSelectedPosition);
        return view;
    }

    /**
     * Rebuilds the places list from the database on the UI thread and installs a new adapter on
     * each call. With two stored places the rows are: 0 the my places header, 1 and 2 the places,
     * 3 the create-new entry, 4 the shared-with-me header.
     */
    public void refreshPlacesAdapter() {
        // getString and the activity below need an attached fragment, so nothing is rebuilt
        // otherwise.
        if (!isAdded()) {
            return;
        }

        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PlaceItem> places = new ArrayList<>();
                places.add(new PlaceItemSection((getString(R.string.my_places).toUpperCase())));
                List<Place> listPlaces = mDBManager.getAllPlacesList();
                for (int i = 0; i < listPlaces.size(); i++) {
                    places.add(new PlaceItemEntry(listPlaces.get(i)));
                }
                places.add(new PlaceItemEntry(getString(R.string.create_new_place), true));

                places.add(new PlaceItemSection(getString(R.string.places_shared_with_me)));

                mDynamicListAdapter = new PlaceItemAdapter(mActivity.get(), places);
                mDynamicListView.setAdapter(mDynamicListAdapter);
                mDynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position is looked up in the local list captured by this
                        // Runnable, which matches the adapter's rows.
                        PlaceItemEntry place = (PlaceItemEntry) places.get(position);
                        if (place.isCreateNewButton()) {
                            Intent intent = new Intent(mActivity.get(), DetailPlaceActivity.class);
                            // The create-new entry opens DetailPlaceActivity for a result with
                            // request code 4.
                            mActivity.get().startActivityForResult(intent, 4);
                        } else {
                            if (place.getPlace() != null) {
                                // A stored place passes its id to Utils.setLatestPlaceIdUsed and
                                // becomes the header place through setHouse.
                                Utils.setLatestPlaceIdUsed(mActivity.get(), place.getPlace().getId());
                                setHouse(place.getPlace());
                            } else {
                                Toast.makeText(view.getContext(), "You clicked " + place.getPlaceName(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Delivered by the Otto bus only while registered between onResume and onPause; every event
     * rebuilds the places list, and PLACE_CHANGED also asks the activity to refresh the drawer.
     */
    @Subscribe
    public void onEvent(final MeshSystemEvent event) {
        refreshPlacesAdapter();
        switch (event.what) {
            case PLACE_CHANGED:
                notifyPlacesChange();
                break;
        }
    }

    public void notifyPlacesChange() {
        // Posted to the UI thread so updateDrawerFragment runs there regardless of which thread
        // delivered the event.
        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.get().updateDrawerFragment();
            }
        });
    }

    /**
     * Swaps the static menu for the places list and turns the arrow up; closeDynamicMenu reverses
     * both changes.
     */
    private void openDynamicMenu() {
        mImageViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_24dp));
        mStaticMenu.setVisibility(View.GONE);
        mDynamicMenu.setVisibility(View.VISIBLE);
    }

    private void closeDynamicMenu() {
        mImageViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_24dp));
        mStaticMenu.setVisibility(View.VISIBLE);
        mDynamicMenu.setVisibility(View.GONE);
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Called by the activity after this fragment's view exists; the drawer container is looked up
     * in the activity layout, not in the fragment view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = mActivity.get().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(mActivity.get(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Ignored once the fragment is no longer added to the activity.
                if (!isAdded()) {
                    return;
                }
                mActivity.get().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The first open persists the learned flag, so later launches do not open the
                // drawer on their own.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(mActivity.get());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                // Invalidating the menu re-runs onCreateOptionsMenu, which adds the global menu
                // only while the drawer is open.
                mActivity.get().supportInvalidateOptionsMenu();
            }
        };

        // Opens the drawer on a fresh launch until the user has opened it once.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
        // Posted so the toggle syncs its indicator after the DrawerLayout has restored its open or
        // closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Fills the header from the place: its colour as background, its picker icon tinted white, its
     * name, and a subtitle that reads imported place only when the passphrase equals "imported",
     * else my place.
     */
    public void setHouse(Place place) {
        this.mCurrentPlace = place;
        // The place's icon id indexes Constants.images_picker; if no drawable comes back, entry 0
        // is used.
        Drawable icon = Utils.getDrawable(mActivity.get(), Constants.images_picker[place.getIconID()]);
        if (icon == null) {
            icon = Utils.getDrawable(mActivity.get(), Constants.images_picker[0]);
        }
        RelativeLayout drawerHeader = mFragmentContainerView.findViewById(R.id.drawerHeader);
        drawerHeader.setBackgroundColor(place.getColor());

        ImageView homeIcon = mFragmentContainerView.findViewById(R.id.homeIcon);
        homeIcon.setColorFilter(getResources().getColor(R.color.white));
        homeIcon.setImageDrawable(icon);
        ((TextView) mFragmentContainerView.findViewById(R.id.title)).setText(place.getName());
        ((TextView) mFragmentContainerView.findViewById(R.id.subtitle))
                .setText(place.getPassphrase().equals("imported") ? R.string.imported_place : R.string.my_place);
    }

    /**
     * Shared by list clicks, the manage places row, state restore and the callback interface; each
     * step is skipped while its view or callback is missing, so it can run before setUp.
     */
    public void selectItem(int position) {
        mSelectedPosition = position;
        if (mListView != null) {
            mListView.setItemChecked(position, true);
            mAdapter.setSelected(position);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.get().onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A ClassCastException from either cast is rethrown with the NavigationDrawerCallbacks
        // message.
        try {
            mCallbacks = new WeakReference<>((NavigationDrawerCallbacks) context);
            mActivity = new WeakReference<>((MainActivity) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus events to the resumed fragment;
        // the channel status is refreshed on every resume.
        App.bus.register(this);
        updateChannelStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.bus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the callbacks reference is cleared; the null check in selectItem relies on this.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateView, which also marks the instance as restored.
        outState.putInt(STATE_SELECTED_POSITION, mSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requires setUp to have created the toggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Global actions are added only while the drawer is open.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the navigation icon press that opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) (mActivity.get())).getSupportActionBar();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Tints the status button white when the mesh channel is ready and with the current place's
     * colour otherwise; Bluetooth also swaps between connected and not-connected icons, while REST
     * picks a gateway or cloud icon from the rest mode. Any other channel leaves the button
     * unchanged.
     */
    public void updateChannelStatus() {
        if (mActivity.get() != null && isAdded() && mCurrentPlace != null) {
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    MeshLibraryManager.MeshChannel channel = MeshLibraryManager.getInstance().getChannel();
                    if (channel == MeshLibraryManager.MeshChannel.BLUETOOTH) {
                        if (MeshLibraryManager.getInstance().isChannelReady()) {
                            mChannelStatusButton.setImageDrawable(
                                    Utils.getDrawable(mActivity.get(), R.drawable.ic_bluetooth_24dp));
                            mChannelStatusButton.setColorFilter(0xFFFFFFFF);
                        } else {
                            mChannelStatusButton.setImageDrawable(
                                    Utils.getDrawable(mActivity.get(), R.drawable.ic_bluetooth_not_connected_24dp));
                            mChannelStatusButton.setColorFilter(mCurrentPlace.getColor());
                        }
                    } else if (channel == MeshLibraryManager.MeshChannel.REST) {
                        int src = MeshLibraryManager.getInstance().getRestMode() == RestChannel.RestMode.GATEWAY
                                ? R.drawable.ic_gateway_24dp : R.drawable.ic_cloud_24dp;
                        mChannelStatusButton.setImageDrawable(
                                Utils.getDrawable(mActivity.get(), src));
                        if (MeshLibraryManager.getInstance().isChannelReady()) {
                            mChannelStatusButton.setColorFilter(0xFFFFFFFF);
                        } else {
                            mChannelStatusButton.setColorFilter(mCurrentPlace.getColor());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Sends the interface call through the same selectItem path as list clicks.
        selectItem(position);
    }

    @Override
    public void onChannelButtonClicked() {

    }

    /**
     * Builds the Dagger component with this fragment's module and injects mDBManager.
     */
    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerNavigationDrawerFragmentComponent.builder()
                .appComponent(appComponent)
                .navigationDrawerFragmentModule(new NavigationDrawerFragmentModule(this))
                .build()
                .inject(this);
    }
}
