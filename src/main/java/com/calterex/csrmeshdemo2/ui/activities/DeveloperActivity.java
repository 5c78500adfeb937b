/*
 * Sets up the toolbar with an up button and places the developer fragment into R.id.container on
 * first creation. Up simply finishes the activity.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDeveloperActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.DeveloperActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.DeveloperFragment;

/**
 * Hosts the developer options (DeveloperFragment): cloud host, port and application code, and
 * the connected bridges.
 */
public class DeveloperActivity extends DaggerAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // DeveloperFragment is a framework PreferenceFragment, so the framework manager hosts it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new DeveloperFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        // Builds the activity's component; this class declares no @Inject fields of its own.
        DaggerDeveloperActivityComponent.builder()
                .appComponent(appComponent)
                .developerActivityModule(new DeveloperActivityModule(this))
                .build()
                .inject(this);
    }
}
