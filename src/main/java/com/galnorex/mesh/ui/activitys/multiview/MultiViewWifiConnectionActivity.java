/*
 * Shows a Wi-Fi screen for the device passed in the "ENTITY" extra and offers to disconnect it. A
 * confirm dialog leads to MultiViewRequestDisconnectManager. On success the activity returns
 * DISCONNECT_SUCCESS_CODE and closes; on failure it stays open and shows the error text.
 */
package com.galnorex.mesh.ui.activitys.multiview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.control.multiview.MultiViewRequestDisconnectManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.view.ConfirmDialog;

public class MultiViewWifiConnectionActivity extends BaseActivity {

    private DeviceEntity deviceEntity;
    private TextView tvTitle;
    private ImageView ivLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_view_connection);
        deviceEntity = (DeviceEntity) getIntent().getSerializableExtra("ENTITY");
        initFinds();
        initView();
    }

    private void initFinds(){
        //标题控件
        tvTitle = (TextView) findViewById(R.id.mainTitleTv);
        //返回按钮控件
        ivLeft = (ImageView) findViewById(R.id.leftIv);
        // Back only finishes, without setResult, so the caller gets the default result rather than
        // DISCONNECT_SUCCESS_CODE.
        ivLeft.setOnClickListener(v -> finish());
    }

    private void initView(){
        initImmersionBar();
        tvTitle.setText(R.string.wifi);
        ivLeft.setVisibility(View.VISIBLE);
    }

    public void clickDisConnect(View view){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_title_disconnect_wifi);
        dialog.setOk(R.string.dialog_action_yes_disconnect);
        // Only the OK action is wired here; the disconnect starts only when the user confirms.
        dialog.setOkListener(this::processDisconnect);
    }

    /**
     * The loader covers the async request and is dismissed in both callbacks before the activity
     * finishes or the error is shown.
     */
    private void processDisconnect(){
        showLoading();
        new MultiViewRequestDisconnectManager().startDisconnect(deviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                dismissLoading();

                // 回到上一个页面，并返回断开成功的结果
                setResult(GlobalBean.DISCONNECT_SUCCESS_CODE);
                finish();
            }

            @Override
            public void onFail(String code, String msg) {
                dismissLoading();
                showDialog(getString(R.string.error_message_disconnect_fail) + msg);
            }
        });
    }
}
