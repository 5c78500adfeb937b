/*
 * Settings screen. onCreate sets up the toolbar and titles it with the name of the place whose id
 * Utils.getLatestPlaceIdUsed returns, read through the injected DBManager. It then puts
 * SettingsFragment into the container on a fresh start only.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerPreferenceActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.PreferenceActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.SettingsFragment;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;

import javax.inject.Inject;

/**
 * Hosts the settings of the current place (SettingsFragment); the toolbar shows the place's name.
 */
public class PreferenceActivity extends DaggerAppCompatActivity {

    @Inject
    DBManager mDBManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title keeps its default when there is no action bar or no place with that id.
            Place place = mDBManager.getPlace(Utils.getLatestPlaceIdUsed(this));
            if (place != null) {
                getSupportActionBar().setTitle(place.getName());
            }
        }

        // SettingsFragment is a framework PreferenceFragment, so the framework manager hosts it.
        if (savedInstanceState == null) {
            // Runs only on a fresh start. After recreation the fragment manager restores the
            // fragment itself, and adding another would stack a second copy.
            getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen, returning to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds the per-activity component on top of the app component, with a module bound to
        // this activity, and then fills mDBManager.
        DaggerPreferenceActivityComponent.builder()
                .appComponent(appComponent)
                .preferenceActivityModule(new PreferenceActivityModule(this))
                .build()
                .inject(this);
    }
}
