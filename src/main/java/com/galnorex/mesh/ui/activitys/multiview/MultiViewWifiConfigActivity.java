/*
 * Puts a device onto a Wi-Fi network in one of two ways. The manual path sends the SSID, then the
 * password, then a connect request. The WPS path walks the user through two instruction pages,
 * runs WPS, then sends the same connect request. Four included layouts act as pages, and
 * currentStep and lastStep record which is showing so back navigation can unwind them. The first
 * failure offers a retry dialog, and a failure after a retry offers a help dialog. On success a
 * short "connected" message is followed by a firmware-check question, whose answer is returned to
 * the caller or sent as an RxBus event.
 */
package com.galnorex.mesh.ui.activitys.multiview;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.control.multiview.MultiViewPWDManager;
import com.galnorex.mesh.managers.control.multiview.MultiViewRequestConnectManager;
import com.galnorex.mesh.managers.control.multiview.MultiViewSSIDManager;
import com.galnorex.mesh.managers.control.multiview.MultiViewWPSManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.SpUtils;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.view.ConfigFailWithHelpUpDownDialog;
import com.galnorex.mesh.view.ConfigGatewayProgressDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.SimpleDialog;

import java.util.ArrayList;

/**
 * 配置Multi-View连接wifi：
 *
 * 1、配置wifi的账号和密码（或通过WPS配置）
 * 2、给Multi-View的连接wifi发送请求
 */
public class MultiViewWifiConfigActivity extends BaseActivity {

    /**
     * Uses the runtime class name, so log lines carry the activity's simple name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Page states for back navigation; clickBackProcess treats STEP_IDLE like STEP_INPUT, and
     * showStep has no case for it.
     */
    enum ConfigStep {
        STEP_IDLE, STEP_INPUT,
        STEP_WPS_1,
        STEP_WPS_2,
        STEP_HELP
    }
    /**
     * currentStep is the page on screen. Every show method except showHelpPage also writes
     * lastStep, so lastStep holds the page to return to when back is pressed on the help page.
     */
    private ConfigStep currentStep = ConfigStep.STEP_INPUT;
    private ConfigStep lastStep = ConfigStep.STEP_INPUT;

    /**
     * The four page layouts; each show method makes one of them VISIBLE and the other three GONE.
     */
    private View layoutHelp;
    private View layoutInput;
    private View layoutWps1;
    private View layoutWps2;

    private EditText etWifiName;
    private EditText etWifiPassword;
    private Button btnConnect;
    private Button btnWpsYellow;
    private Button btnWpsGray;
    private TextView tvTitle;
    private ImageView ivLeft;

    private DeviceEntity deviceEntity;
    /**
     * Taken from the "HELP" extra; when true the activity opens on the help page and back closes
     * the activity instead of moving between pages.
     */
    private boolean isEntryShowHelp = false;
    /**
     * Taken from the "EDIT_PAGE" extra; it decides whether the final success dialog ends with
     * setResult or with an RxBus event.
     */
    private boolean isEntryFromEditPage = false;
    /**
     * Set in onDestroy; showConfigProgressDialog checks it so no progress dialog is created after
     * destruction.
     */
    private boolean flagIsDestroy = false;
    /**
     * Cleared at each Connect tap and set when the user accepts the SSID retry dialog; any
     * SSID-path failure while it is true shows the help dialog instead of another retry.
     */
    private boolean isHadConfigSSIDAgain = false;
    /**
     * The WPS counterpart, set by either WPS retry dialog; it is never cleared here, so once set,
     * every later WPS failure in this activity goes to the help dialog.
     */
    private boolean isHadConfigWpsAgain = false;
    /**
     * The progress dialog covers the SSID path only; the WPS path uses the base class's
     * showLoading/dismissLoading instead.
     */
    private ConfigGatewayProgressDialog configGatewayProgressDialog;
    private ConfigFailWithHelpUpDownDialog configGatewayFailDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_view_wifi_config);

        // The device to configure may be null; clickMultiViewConnect closes the activity in that
        // case, while the WPS path passes it to the manager as is.
        deviceEntity = (DeviceEntity) getIntent().getSerializableExtra("ENTITY");
        isEntryShowHelp = getIntent().getBooleanExtra("HELP", false);
        isEntryFromEditPage = getIntent().getBooleanExtra("EDIT_PAGE", false);
        // initFinds must run first because the other steps use its views. initEditText runs before
        // initWifiName so the watchers see the prefilled text, and the help page is applied last
        // so it replaces the input page.
        initFinds();
        initView();
        initEditText();
        initWifiName();
        initShowHelpOnly();
    }

    /**
     * Only swaps the layout, so lastStep keeps its STEP_INPUT default and back returns to input
     * unless the activity was opened for help.
     */
    private void initShowHelpOnly(){
        if(isEntryShowHelp){
            showHelpPage();
        }
    }

    public void clickWpsPageDone(View v){
        // 已经连接好wps，开始配置wps
        processConfigWps();
    }

    public void clickWpsPageOk(View v){
        showWPSPager2();
    }

    /**
     * The WPS path shows the base loading indicator, not the progress dialog. On success it chains
     * into processRequestConnectWifi(false), which dismisses the loader. On failure the loader is
     * dismissed here and a dialog is chosen from isHadConfigWpsAgain and the error code.
     */
    private void processConfigWps(){
        showLoading();
        new MultiViewWPSManager().startConfig(deviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                // 配置成功，继续进行wifi的连接
                Log.e(TAG, "onSuccess: wps配置成功");
                processRequestConnectWifi(false);
            }

            @Override
            public void onFail(String code, String msg) {
                dismissLoading();

                if(isHadConfigWpsAgain){
                    // 已经再次配置过，并且失败了，显示多种解决方案
                    Log.e(TAG, "onFail: WPS已经配置过了还是失败，" + " msg = " + msg);
                    showConfigMultiViewFailDialog(true);
                }else{
                    // 第一次配置失败，显示重试的对话框即可
                    Log.e(TAG, "onFail: WPS没有配置过，但是失败了，" + " msg = " + msg);
                    // A "TIMEOUT" code gets the timeout-titled dialog and any other code the
                    // generic connection-error dialog; both retry the same way.
                    if(code.equals("TIMEOUT")) {
                        // 页面超时是连接失败的一种情况
                        showConfigWpsTimeoutDialog();
                    }else{
                        showConfigWpsConnectFailDialog();
                    }
                }
                Toast.makeText(MultiViewWifiConfigActivity.this, getString(R.string.error_message_config_mv_wps_error) +
                        msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * OK marks that a retry happened and sends the user back to WPS page 1 to repeat the router
     * steps, instead of calling the WPS manager directly. Cancel leaves the current page as it is.
     */
    private void showConfigWpsConnectFailDialog(){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_wifi_connect_error);
        dialog.setOk(R.string.dialog_action_try_again);
        dialog.setCancel(R.string.dialog_action_cancel);
        dialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
            @Override
            public void onOk() {
                isHadConfigWpsAgain = true; // 设置为true，得到的fail就是HELP页面
                showWPSPager1(); // 重试Wps，从第一页开始重新来
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Identical to the connection-error dialog apart from its title; it also sets
     * isHadConfigWpsAgain before returning to WPS page 1.
     */
    private void showConfigWpsTimeoutDialog(){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_title_timeout);
        dialog.setOk(R.string.dialog_action_try_again);
        dialog.setCancel(R.string.dialog_action_cancel);
        dialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
            @Override
            public void onOk() {
                isHadConfigWpsAgain = true; // 设置为true，得到的fail就是HELP页面
                showWPSPager1(); // 重试Wps，从第一页开始重新来
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The dialog is built inside runOnUiThread. The callback passed to show closes it and offers
     * the SSID retry dialog, which does not set isHadConfigSSIDAgain until the user taps OK.
     */
    private void showConfigProgressDialog(){
        if(flagIsDestroy) return;

        runOnUiThread(() -> {
            configGatewayProgressDialog = new ConfigGatewayProgressDialog();
            configGatewayProgressDialog.show(MultiViewWifiConfigActivity.this, () -> runOnUiThread(() -> {
                dismissConfigProgressDialog();
                showSSIDConfigTryAgainDialog();
            }));
        });
    }

    /**
     * The field is nulled after dismissal, so later calls on a finished or WPS path do nothing.
     */
    private void dismissConfigProgressDialog(){
        if(configGatewayProgressDialog != null && configGatewayProgressDialog.isShowing()){
            configGatewayProgressDialog.dismiss();
            configGatewayProgressDialog = null;
        }
    }

    /**
     * The toolbar back icon uses the same clickBackProcess as the system back key.
     */
    private void initView(){
        initImmersionBar();
        tvTitle.setText(R.string.wifi);
        ivLeft.setVisibility(View.VISIBLE);
        //设置返回按钮的点击事件
        ivLeft.setOnClickListener(v -> {
            clickBackProcess();
        });
    }

    /**
     * Back works like this: help-entry mode closes the activity; the help page returns to
     * lastStep; the input page closes the activity; both WPS pages go straight to the input page,
     * so WPS page 2 does not step back to page 1.
     */
    private void clickBackProcess(){
        if(isEntryShowHelp){
            finish();
        }else{
            if (currentStep == ConfigStep.STEP_HELP) {
                showStep(lastStep);
            } else if (currentStep == ConfigStep.STEP_INPUT || currentStep == ConfigStep.STEP_IDLE) {
                finish();
            } else if (currentStep == ConfigStep.STEP_WPS_1) {
                showInputPage();
            } else if (currentStep == ConfigStep.STEP_WPS_2) {
                showInputPage();
            }
        }
    }

    /**
     * Runs in both onCreate and onResume, so a network change made while paused is picked up, but
     * text typed into the fields is overwritten on every resume.
     */
    private void initWifiName(){
        // 初始化进来的page，一定要获取手机连接的wifi的SSID
        if(!getWifiName().isEmpty()) {
            // When getWifiName returns empty, the name field keeps its previous text, and the
            // password lookup below uses that text.
            etWifiName.setText(getWifiName());
        }

        // Passwords are stored under the SSID text as the key by clickMultiViewConnect. For
        // example, SSID "Home" with a saved "abc1234" fills both fields; an unsaved SSID gives an
        // empty password.
        etWifiPassword.setText(SpUtils.getString(etWifiName.getText().toString(), ""));

        if(etWifiName.getText().toString().length() > 0 && etWifiPassword.getText().toString().length() > 0){
            showWPSButton();
        }
    }

    /**
     * Returns empty when there is no WifiInfo or Wi-Fi is off. Otherwise it strips the double
     * quotes WifiManager puts around a UTF-8 SSID, so "\"Home\"" becomes Home.
     */
    private String getWifiName() {

        // 获取WiFi管理器
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 初始化wifiInfo
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null || !wifiManager.isWifiEnabled()) {
            return "";
        }

        // 获取并返回WiFi名称
        return wifiInfo.getSSID().replace("\"", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the lifecycle to the shared SimpleDialog singleton and clears its title before
        // the SSID is read again.
        SimpleDialog.getInstance().onResume();
        SimpleDialog.getInstance().setTitle("");
        initWifiName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SimpleDialog.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the success dialog from opening on a destroyed
        // activity during the 500 ms window.
        flagIsDestroy = true;
        if(connectedHandler != null){
            connectedHandler.removeCallbacks(dismissConnectedRunnable);
        }
    }

    /**
     * Both watchers call showWPSButton on every edit, so the button set always matches whether
     * both fields have text.
     */
    private void initEditText(){

        etWifiName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //监听输入框输入内容，连接按钮状态切换
                showWPSButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etWifiPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //监听输入框输入内容，连接按钮状态切换
                showWPSButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * With both fields filled, Connect and the gray WPS button show and the yellow one hides.
     * Otherwise Connect goes INVISIBLE so the layout keeps its space, and the yellow WPS button
     * shows. For example, name "Home" with an empty password shows only the yellow button.
     */
    private void showWPSButton(){
        if(etWifiName.getText().length() > 0 && etWifiPassword.getText().length() > 0) {
            //按钮颜色置灰
            btnWpsGray.setVisibility(View.VISIBLE);
            btnConnect.setVisibility(View.VISIBLE);
            btnWpsYellow.setVisibility(View.INVISIBLE);
        }else {
            //按钮颜色黄色
            btnWpsGray.setVisibility(View.INVISIBLE);
            //看不到按钮，但是还是占着位置
            btnConnect.setVisibility(View.INVISIBLE);
            btnWpsYellow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before any other init step, since they all use these fields.
     */
    private void initFinds(){
        layoutHelp = findViewById(R.id.include_multi_view_help);
        layoutInput = findViewById(R.id.include_multi_view_input_wifi);
        layoutWps1 = findViewById(R.id.include_multi_view_wps_step_1);
        layoutWps2 = findViewById(R.id.include_multi_view_wps_step_2);

        // 初始化控件
        etWifiName = (EditText) findViewById(R.id.et_wifi_name);
        etWifiPassword = (EditText) findViewById(R.id.et_wifi_password);
        btnConnect = (Button) findViewById(R.id.btn_mv_wifi_connect);
        btnWpsYellow = (Button) findViewById(R.id.btn_mv_via_wps_yellow);
        btnWpsGray = (Button) findViewById(R.id.btn_mv_via_wps_gray);

        //标题控件
        tvTitle = (TextView) findViewById(R.id.mainTitleTv);
        //返回按钮控件
        ivLeft = (ImageView) findViewById(R.id.leftIv);
    }

    /**
     * 点击进行连接multi-view
     * @param view
     */
    public void clickMultiViewConnect(View view){
        // 保存wifi名称和密码到sp中，方便后续进行初始化密码
        SpUtils.put(etWifiName.getText().toString(), etWifiPassword.getText().toString());

        // The credentials above are saved before this check, so they are kept even when the
        // activity closes for lack of a device.
        if(deviceEntity == null){
            finish();
            return;
        }

        // Starting from a clean flag means the first failure of this attempt offers a plain retry.
        isHadConfigSSIDAgain = false; // 进入流程，初始化该标记
        processConfigSSID();
    }

    /**
     * The SSID path runs SSID, then processConfigPwd, then processRequestConnectWifi(true), each
     * starting from the previous step's onSuccess. One progress dialog covers all three steps and
     * is dismissed by the final success or by any failure.
     */
    private void processConfigSSID(){
        showConfigProgressDialog();
        new MultiViewSSIDManager().startConfig(deviceEntity, etWifiName.getText().toString(), new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 配置SSID成功");
                processConfigPwd();
            }

            @Override
            public void onFail(String code, String msg) {
                // The progress dialog is dismissed before the error dialog opens, so the two are
                // never shown together.
                dismissConfigProgressDialog();
                showSSIDConfigErrorDialog();
                Toast.makeText(MultiViewWifiConfigActivity.this, getString(R.string.error_message_config_mv_ssid_error) +
                        msg, Toast.LENGTH_LONG).show();
                Log.e(TAG, "onFail: 配置SSID失败：" + msg);
            }
        });
    }

    /**
     * The first failure offers the retry dialog. After a retry the help dialog opens with isWps
     * false, so its Retry button triggers nothing here.
     */
    private void showSSIDConfigErrorDialog(){
        if(isHadConfigSSIDAgain){
            // 配置过，连接错误
            showConfigMultiViewFailDialog(false);
        }else{
            showSSIDConfigTryAgainDialog();
        }
    }

    // 配置失败，到失败页面
    private void showConfigMultiViewFailDialog(boolean isWps){
        // Only onClickHelp and, when isWps is true, onClickRetry act. Help opens the help page,
        // from which back returns to lastStep. A WPS retry returns to the input page.
        runOnUiThread(() -> {
            configGatewayFailDialog = new ConfigFailWithHelpUpDownDialog();
            configGatewayFailDialog.show(this, new ConfigFailWithHelpUpDownDialog.GatewayConfigFail() {
                @Override
                public void onClickHelp() {
                    // 显示帮助对话框
                    showHelpPage();
                }

                @Override
                public void onClickRetry() {
                    // 重试：如果是wps，回到输入页面
                    if(isWps) showInputPage();
                }

                @Override
                public void onClickCancel() {
                }
            });
        });
    }

    /**
     * OK sets the flag and reruns the whole SSID path, SSID, password and connect, with the
     * fields' current text.
     */
    private void showSSIDConfigTryAgainDialog(){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_wifi_connect_error);
        dialog.setOk(R.string.dialog_action_try_again);
        dialog.setCancel(R.string.dialog_action_cancel);
        dialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
            @Override
            public void onOk() {
                isHadConfigSSIDAgain = true;
                // 尝试重新配置SSID
                processConfigSSID();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * OK means check firmware and Cancel means skip. From the edit page the choice goes back as
     * RESULT_CODE_MV_CHECK_UPGRADE or RESULT_CODE_MV_CONNECTED. Otherwise the activity finishes
     * and posts StartSetting(1) or a MultiViewSelect event instead.
     */
    private void showConfigSuccessDialog(){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_wifi_connect_success_check_firmware);
        dialog.setOk(R.string.dialog_action_yes);
        dialog.setCancel(R.string.dialog_action_cancel);
        dialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
            @Override
            public void onOk() {
                //确定则进入检查固件更新的流程，则返回上一个页面
                runOnUiThread(() -> {
                    if(isEntryFromEditPage){
                        setResult(GlobalBean.RESULT_CODE_MV_CHECK_UPGRADE);
                        finish();
                    }else{
                        finish(); // 关闭当前，在进入检查固件页面
                        RxBus.get().send(new RxEvents.StartSetting(1));
                    }
                });
            }

            @Override
            public void onCancel() {
                // 取消：说明不需要进行版本更新，直接回到主界面
                runOnUiThread(() -> {
                    if(isEntryFromEditPage){
                        setResult(GlobalBean.RESULT_CODE_MV_CONNECTED);
                        finish();
                    }else{
                        finish(); // 关闭当前，在回到主页面
                        // Copies the values of mvConfigMap into a new list, so the event carries
                        // its own list rather than a view of the map.
                        ArrayList list = new ArrayList<>(GlobalBean.getInstance().mvConfigMap.values());
                        RxBus.get().send(new RxEvents.MultiViewSelect(list));
                    }
                });
            }
        });
    }

    /**
     * Posted 500 ms after a successful connect; it replaces the "successfully connected" message
     * with the firmware question. onDestroy removes it.
     */
    Runnable dismissConnectedRunnable = () -> {
        SimpleDialog.getInstance().dismiss();
        showConfigSuccessDialog();
    };
    /**
     * Created anew on each connect success; the no-argument Handler binds to the looper of the
     * thread running that callback.
     */
    private Handler connectedHandler;

    /**
     * Its failure goes through the same showSSIDConfigErrorDialog as an SSID failure, so both
     * steps share the one retry-then-help sequence.
     */
    private void processConfigPwd(){
        new MultiViewPWDManager().startConfig(deviceEntity, etWifiPassword.getText().toString(), new OperationListener() {
            @Override
            public void onSuccess() {
                // 配置密码成功，接下来请求设备连接
                processRequestConnectWifi(true);
                Log.e(TAG, "onSuccess: 配置密码成功");
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 配置pwd失败：" + msg);
                dismissConfigProgressDialog();
                showSSIDConfigErrorDialog();
                Toast.makeText(MultiViewWifiConfigActivity.this, getString(R.string.error_message_config_mv_pwd_error) +
                        msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * isConfigSSID says which path called this. When true, the progress dialog is closed and
     * failures go to showSSIDConfigErrorDialog. When false, the loader is closed and failures
     * repeat the WPS retry/help choice from processConfigWps. Dismissing the progress dialog on
     * the WPS path does nothing, because the field is null.
     */
    private void processRequestConnectWifi(boolean isConfigSSID){
        new MultiViewRequestConnectManager().startConnect(deviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {
                dismissConfigProgressDialog();
                if(!isConfigSSID) dismissLoading();

                Log.e(TAG, "onSuccess: 连接WIFI成功");
                SimpleDialog.getInstance().show(MultiViewWifiConfigActivity.this, getString(R.string.successfully_connected));
                // The 500 ms delay keeps the success message on screen before the firmware
                // question replaces it.
                connectedHandler = new Handler();
                connectedHandler.postDelayed(dismissConnectedRunnable, 500);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 连接WIFI失败：" + msg);
                dismissConfigProgressDialog();
                if(!isConfigSSID) dismissLoading();

                if(isConfigSSID){
                    // 如果在配置SSID时调用连接接口失败的话，显示错误对话框
                    showSSIDConfigErrorDialog();
                }else{

                    if(isHadConfigWpsAgain){
                        // 已经再次配置过，并且失败了，显示多种解决方案
                        Log.e(TAG, "onFail: WPS已经配置过了还是失败，" + " msg = " + msg);
                        showConfigMultiViewFailDialog(true);
                    }else{
                        // 第一次配置失败，显示重试的对话框即可
                        Log.e(TAG, "onFail: WPS没有配置过，但是失败了，" + " msg = " + msg);

                        if(code.equals("TIMEOUT")) {
                            // 页面超时是连接失败的一种情况
                            showConfigWpsTimeoutDialog();
                        }else{
                            showConfigWpsConnectFailDialog();
                        }
                    }

                }
                Toast.makeText(MultiViewWifiConfigActivity.this, getString(R.string.error_message_mv_reqeust_connect) + msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void clickConnectViaWPS(View view){
        showWPSPager1();
    }

    /**
     * Used only to restore lastStep when leaving the help page; an unlisted value such as
     * STEP_IDLE changes nothing.
     */
    private void showStep(ConfigStep step){
        switch(step){
            case STEP_INPUT:
                showInputPage();
                break;
            case STEP_WPS_1:
                showWPSPager1();
                break;
            case STEP_WPS_2:
                showWPSPager2();
                break;
            case STEP_HELP:
                showHelpPage();
                break;
        }
    }

    /**
     * Leaves lastStep untouched, so back from help returns to the page shown before it.
     */
    private void showHelpPage(){
        currentStep = ConfigStep.STEP_HELP;
        layoutHelp.setVisibility(View.VISIBLE);
        layoutInput.setVisibility(View.GONE);
        layoutWps1.setVisibility(View.GONE);
        layoutWps2.setVisibility(View.GONE);
    }

    private void showInputPage(){
        lastStep = ConfigStep.STEP_INPUT;
        currentStep = ConfigStep.STEP_INPUT;
        layoutHelp.setVisibility(View.GONE);
        layoutInput.setVisibility(View.VISIBLE);
        layoutWps1.setVisibility(View.GONE);
        layoutWps2.setVisibility(View.GONE);
    }

    private void showWPSPager1(){
        lastStep = ConfigStep.STEP_WPS_1;
        currentStep = ConfigStep.STEP_WPS_1;
        layoutHelp.setVisibility(View.GONE);
        layoutInput.setVisibility(View.GONE);
        layoutWps1.setVisibility(View.VISIBLE);
        layoutWps2.setVisibility(View.GONE);
    }

    private void showWPSPager2(){
        lastStep = ConfigStep.STEP_WPS_2;
        currentStep = ConfigStep.STEP_WPS_2;
        layoutHelp.setVisibility(View.GONE);
        layoutInput.setVisibility(View.GONE);
        layoutWps1.setVisibility(View.GONE);
        layoutWps2.setVisibility(View.VISIBLE);
    }

    /**
     * The system back key follows the same page-unwinding rules as the toolbar icon.
     */
    @Override
    public void onBackPressed() {
        clickBackProcess();
    }
}
