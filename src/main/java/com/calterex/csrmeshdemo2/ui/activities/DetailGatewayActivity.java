/*
 * A read-only view of a gateway with a single action, delete. onCreate looks up the gateway in the
 * database by the int extra, fills four text views from it, and titles the toolbar with its name.
 * Delete asks for confirmation, removes the database row, posts DEVICE_CHANGED and returns
 * RESULT_OK. The up button just closes the screen, because there is nothing to save.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.Constants;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.database.DBManager;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.injector.components.AppComponent;
import com.calterex.csrmeshdemo2.injector.components.DaggerDetailGatewayActivityComponent;
import com.calterex.csrmeshdemo2.injector.modules.DetailGatewayActivityModule;
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial;

import javax.inject.Inject;

/**
 * Details of one associated gateway, found by its mesh device id in "EXTRA_GATEWAY": name,
 * address, UUID and setup state. The delete item removes it from the place.
 */
public class DetailGatewayActivity extends DaggerAppCompatActivity {

    public static final String EXTRA_GATEWAY = "EXTRA_GATEWAY";

    @Inject
    DBManager mDBManager;

    private Gateway mGateway;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the device screen, an unknown id closes the screen without a message, before any
        // layout is set.
        mGateway = mDBManager.getGatewayWithDeviceId(getIntent().getIntExtra(EXTRA_GATEWAY, Constants.INVALID_VALUE));
        if (mGateway == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_detail_gateway);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mGateway.getName());
        }

        ((TextView) findViewById(R.id.name)).setText(mGateway.getName());
        ((TextView) findViewById(R.id.host)).setText(mGateway.getHost() + ":" + mGateway.getPort());
        ((TextView) findViewById(R.id.uuid)).setText(mGateway.getUuid());
        ((TextView) findViewById(R.id.state)).setText(String.valueOf(mGateway.getState()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remove, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteConfirmation();
                return true;
            case android.R.id.home:
                // Closes without setResult, so the caller gets no RESULT_OK unless the gateway was
                // deleted.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteConfirmation() {
        final DialogMaterial dialog = new DialogMaterial(this, getString(R.string.delete_confirm_title), getString(R.string.delete_confirm));
        dialog.addCancelButton(getString(R.string.cancel));
        dialog.addAcceptButton(getString(R.string.accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed by getId, not by the mesh device id used to find it, and no
                // mesh command is sent to the gateway.
                mDBManager.removeGateway(mGateway.getId());
                // Posts the same DEVICE_CHANGED event as device edits, so the same listeners
                // refresh.
                App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.DEVICE_CHANGED));
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void initializeInjector(AppComponent appComponent) {
        DaggerDetailGatewayActivityComponent.builder()
                .appComponent(appComponent)
                .detailGatewayActivityModule(new DetailGatewayActivityModule(this))
                .build()
                .inject(this);
    }
}
