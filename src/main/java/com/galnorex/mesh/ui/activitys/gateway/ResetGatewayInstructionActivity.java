/*
 * Shows the reset-gateway instruction screen, with a back arrow and a Next action that opens a
 * confirm dialog. Both dialog choices close this screen. "Not now" also posts RegisterWifiSuccess
 * on RxBus first, so any screen subscribed to that event, such as the gateway picker, closes too.
 * The activity registers with App.bus in onCreate and unregisters in onDestroy.
 */
package com.galnorex.mesh.ui.activitys.gateway;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.view.ConfirmDialog;

public class ResetGatewayInstructionActivity extends BaseActivity {

    private TextView tvTitle;
    private ImageView ivLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_gateway_instruction);
        // This registration is paired with the unregister in onDestroy, so the bus never holds a
        // finished activity.
        App.bus.register(this);

        initFinds();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.bus.unregister(this);
    }

    private void initFinds() {
        tvTitle = findViewById(R.id.mainTitleTv);
        ivLeft = findViewById(R.id.leftIv);
    }

    private void initView() {
        initImmersionBar();
        tvTitle.setText(getString(R.string.title_activity_reset_gateway));
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(view -> finish());
    }

    /**
     * The View argument is unused and only fills the click-handler signature.
     */
    public void clickResetGatewayInstructionNext(View view) {
        showNextDialog();
    }

    private void showNextDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_title_reset_gateway_instruction);
        dialog.setOk(R.string.dialog_action_yes);
        dialog.setCancel(R.string.dialog_action_not_now);
        dialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
            @Override
            public void onOk() {
                finish();
            }

            @Override
            public void onCancel() {
                // The event is posted before finish() so subscribers react while this screen is
                // still closing.
                RxBus.get().send(new RxEvents.RegisterWifiSuccess());
                finish();
            }
        });
    }
}
