package com.calterex.csrmeshdemo2.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerMainActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.MainActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.AreasFragment;
import com.calterex.csrmeshdemo2.ui.fragments.ControllersFragment;
import com.calterex.csrmeshdemo2.ui.fragments.DevicesFragment;
import com.calterex.csrmeshdemo2.ui.fragments.EventsFragment;
import com.calterex.csrmeshdemo2.ui.fragments.ManagePlacesFragment;
import com.calterex.csrmeshdemo2.ui.fragments.NavigationDrawerCallbacks;
import com.calterex.csrmeshdemo2.ui.fragments.NavigationDrawerFragment;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;

import java.util.List;

import javax.inject.Inject;

/**
 * Main screen of the mesh library: a navigation drawer (NavigationDrawerFragment) whose rows swap
 * the section shown in the container. The sections follow the order of R.array.nav_drawer_items.
 */
public class MainActivity extends DaggerAppCompatActivity implements NavigationDrawerCallbacks {

    public static final int SECTION_DEVICES = 0;
    public static final int SECTION_AREAS = 1;
    public static final int SECTION_CONTROLLERS = 2;
    public static final int SECTION_EVENTS = 3;
    public static final int SECTION_SETTINGS = 4;
    public static final int SECTION_DEVELOPER = 5;

    /**
     * Request code of DetailPlaceActivity when the drawer creates a new place.
     */
    private static final int NEW_PLACE_REQUEST = 4;

    @Inject
    DBManager mDBManager;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    private CharSequence mTitle;
    /** The drawer section shown in the container. */
    private int mSection = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        updateDrawerFragment();
    }

    /**
     * Shows the place in use (the latest one picked, else the first stored one) in the drawer
     * header and rebuilds the drawer's list of places.
     */
    public void updateDrawerFragment() {
        if (mNavigationDrawerFragment == null) {
            return;
        }
        Place place = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(this));
        if (place == null) {
            List<Place> places = mDBManager.getAllPlacesList();
            if (!places.isEmpty()) {
                place = places.get(0);
                Utils.setLatestPlaceIdUsed(this, place.getId());
            }
        }
        if (place != null) {
            mNavigationDrawerFragment.setHouse(place);
        }
        mNavigationDrawerFragment.refreshPlacesAdapter();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Fragment fragment = null;
        switch (position) {
            case SECTION_DEVICES:
                fragment = DevicesFragment.newInstance(position);
                break;
            case SECTION_AREAS:
                fragment = AreasFragment.newInstance(position);
                break;
            case SECTION_CONTROLLERS:
                fragment = ControllersFragment.newInstance(position);
                break;
            case SECTION_EVENTS:
                fragment = EventsFragment.newInstance(position);
                break;
            case SECTION_SETTINGS:
                startActivity(new Intent(this, PreferenceActivity.class));
                break;
            case SECTION_DEVELOPER:
                startActivity(new Intent(this, DeveloperActivity.class));
                break;
            case NavigationDrawerFragment.MANAGE_PLACES_FRAGMENT:
                fragment = new ManagePlacesFragment();
                break;
            default:
                break;
        }
        if (fragment != null) {
            mSection = position;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onChannelButtonClicked() {
        // The drawer's channel icon only shows the channel state; pressing it changes nothing.
    }

    /**
     * Called by the section fragments when they attach: the toolbar shows the section's title.
     * The Events section's pages attach with their event type: the section's title stays.
     */
    public void onSectionAttached(int number) {
        if (mSection == SECTION_EVENTS) {
            number = SECTION_EVENTS;
        }
        String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
        if (number >= 0 && number < titles.length) {
            mTitle = titles[number];
        } else {
            mTitle = getTitle();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NEW_PLACE_REQUEST && resultCode == RESULT_OK) {
            updateDrawerFragment();
            App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.PLACE_CHANGED));
        }
    }

    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerMainActivityComponent.builder()
                .appComponent(appComponent)
                .mainActivityModule(new MainActivityModule(this))
                .build()
                .inject(this);
    }
}
