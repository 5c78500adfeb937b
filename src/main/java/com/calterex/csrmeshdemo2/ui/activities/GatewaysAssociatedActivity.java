package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerGatewaysAssociatedActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.GatewaysAssociatedActivityModule;
import com.calterex.csrmeshdemo2.ui.fragments.GatewaysAssociatedFragment;

import java.util.List;

import javax.inject.Inject;

/**
 * Lists the gateways associated with the current place (GatewaysAssociatedFragment).
 */
public class GatewaysAssociatedActivity extends DaggerAppCompatActivity {

    @Inject
    DBManager mDBManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateways_associated);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, new GatewaysAssociatedFragment()).commit();
        }
    }

    /**
     * The gateways of the current place, read from the database on every call.
     */
    public List<Gateway> getAssociatedGateways() {
        return mDBManager.getAllGatewaysFromCurrentPlace();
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
        DaggerGatewaysAssociatedActivityComponent.builder()
                .appComponent(appComponent)
                .gatewaysAssociatedActivityModule(new GatewaysAssociatedActivityModule(this))
                .build()
                .inject(this);
    }
}
