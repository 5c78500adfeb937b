/*
 * Shows the light, temperature and lock controls of one area on tabbed pages. onCreate looks up
 * the area by the id in its Intent extra and finishes at once if none is found. Otherwise it
 * builds the toolbar and the pager, whose pages take the area's mesh group id. mDBManager must be
 * injected through initializeInjector before onCreate reads it. Pressing Up ends the screen with
 * RESULT_OK.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerAreasControlActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.AreasControlActivityModule;
import com.calterex.csrmeshdemo2.ui.adapters.AreaFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import javax.inject.Inject;

/**
 * Controls every device of one area: light, temperature and lock pages for the area's group.
 * Started with the area's database id in "EXTRA_AREA".
 */
public class AreasControlActivity extends DaggerAppCompatActivity {

    /**
     * The value is an int database id, read with getIntExtra.
     */
    public static final String EXTRA_AREA = "EXTRA_AREA";

    /**
     * Read straight after super.onCreate, so injection must already have happened by then.
     */
    @Inject
    DBManager mDBManager;

    private Area mArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to Constants.INVALID_VALUE. That lookup, or any unknown id,
        // gives null, and the activity finishes before a layout is set. The return keeps the rest
        // of onCreate from touching a null mArea.
        mArea = mDBManager.getArea(getIntent().getIntExtra(EXTRA_AREA, Constants.INVALID_VALUE));
        if (mArea == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_areas_control);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar can be null, so the title and Up arrow are set only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mArea.getName());
        }

        // Commands go to the area's mesh group id.
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new AreaFragmentPagerAdapter(getSupportFragmentManager(), mArea.getAreaID(), this));
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The tabs take their labels and count from the pager's adapter, so the adapter must be
        // set first.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up reports RESULT_OK so the caller can react when the screen closes.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // A new component is built for each activity instance. It combines the app-wide component
        // with a module that holds this activity, and injects mDBManager.
        DaggerAreasControlActivityComponent.builder()
                .appComponent(appComponent)
                .areasControlActivityModule(new AreasControlActivityModule(this))
                .build()
                .inject(this);
    }
}
