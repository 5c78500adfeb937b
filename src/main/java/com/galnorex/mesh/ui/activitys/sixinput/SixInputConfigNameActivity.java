/*
 * Lets the user name each of a device's six inputs and switch each one between two types, then
 * sends the result to the device. The terminal list is read from the DeviceEntity passed in the
 * intent and rebuilt as six entries in index order, so entry i always matches toggle i. Every
 * toggle edits those entries in place and reveals the save button, and so does a seventh toggle
 * that applies one switch state to all named inputs. Saving hands the list to
 * SixInputTerminalConfigManager, and leaving the screen goes through clickBack, which picks a
 * dialog from each entry's isConfig flag.
 */
package com.galnorex.mesh.ui.activitys.sixinput;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean.Terminal;
import com.galnorex.mesh.managers.edit.device.sixinput.SixInputTerminalConfigManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.TextFollowChangeToggleButton;
import com.galnorex.mesh.view.TitleIconDes3VerticalDialog;

import java.util.ArrayList;
import java.util.List;

public class SixInputConfigNameActivity extends BaseActivity {
    private final String TAG = getTAG();
    private TextView tvTitle;
    private DeviceEntity deviceEntity;
    private ImageView ivRight;
    private ImageView ivLeft;
    /**
     * Toggles for inputs 0 to 5, filled from ids in the same order, so buttons[i] and
     * terminals.get(i) describe the same input.
     */
    private TextFollowChangeToggleButton[] buttons = new TextFollowChangeToggleButton[6];
    private TextFollowChangeToggleButton rootAll;
    private int[] ids = {R.id.toggleRoot1, R.id.toggleRoot2, R.id.toggleRoot3, R.id.toggleRoot4, R.id.toggleRoot5, R.id.toggleRoot6};
    /**
     * Filled by initData with exactly six entries. Entries found on the entity are the same
     * objects, so edits made here also show on the entity's terminals.
     */
    private List<Terminal> terminals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_six_input_config);
        // Paired with the onPause call at the end of this class.
        AlertTipDialog.getInstance().onResume();
        // initFinds must run before initData, which writes into the found toggles, and the entity
        // must be read before initData as well.
        initFinds();
        initView();
        deviceEntity = (DeviceEntity) getIntent().getSerializableExtra("DEVICE_ENTITY");
        initData();
    }

    private void initData() {
        List<Terminal> list = deviceEntity.getInput6SettingBean().terminals;
        for (int i = 0; i < 6; i++) {
            Terminal t = null;
            for (Terminal terminal : list) {
                // The first terminal with a matching index wins; type 0 shows the switch as on.
                if (terminal.index == i) {
                    buttons[i].setName(terminal.name);
                    buttons[i].setSwitchState(terminal.type==0);
                    t = terminal;
                    break;
                }
            }
            // An input missing from the entity gets a default entry with type 0, and its toggle
            // keeps its layout defaults.
            if (t == null) {
                t = new Terminal();
                t.index = i;
                t.type = 0;
            }
            terminals.add(t);
        }
    }

    private void initView() {
        initImmersionBar();
        tvTitle.setText(R.string.title_setup);
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        ivLeft.setOnClickListener(v -> clickBack());
    }
    private void initFinds() {
        tvTitle = findViewById(R.id.mainTitleTv);
        ivLeft = findViewById(R.id.leftIv);
        ivRight = findViewById(R.id.rightIv);
        Button btnSave = findViewById(R.id.btnSixInputConfigSave);
        btnSave.setOnClickListener(v -> clickSave());

        rootAll = findViewById(R.id.toggleRoot7);
        for (int i = 0; i < ids.length; i++) {
            buttons[i] = findViewById(ids[i]);
        }
        for (int i = 0; i < ids.length; ++i) {
            // Copy of i, because the anonymous listener needs an effectively final value.
            int index = i;
            // These listeners read terminals only when they fire, by which time initData has
            // filled all six entries.
            buttons[i].setOnItemChangeListener(new TextFollowChangeToggleButton.ItemChangeListener() {
                @Override
                public void onInfo(String s) {
                    rootAll.setVisibility( View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                    terminals.get(index).name = s;
                    // A rename clears isConfig, so clickBack will then show the not-set-up dialog.
                    terminals.get(index).isConfig = false;
                }

                @Override
                public void onCheck(boolean isOn) {
                    rootAll.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                    // On maps to type 0 and off to type 1, matching initData, which shows type 0
                    // as on.
                    if (isOn) {
                        terminals.get(index).type = 0;
                    } else {
                        terminals.get(index).type = 1;
                    }
                }
            });
        }
        rootAll.setOnItemChangeListener(new TextFollowChangeToggleButton.ItemChangeListener() {
            @Override
            public void onInfo(String s) {

            }

            @Override
            public void onCheck(boolean isOn) {
                for (int i = 0; i < ids.length; i++) {
                    TextFollowChangeToggleButton button = buttons[i];
                    // Inputs that still show the assign_a_name placeholder are left alone. For
                    // example, with only inputs 0 and 3 named, only those two switches and entries
                    // change.
                    if (!button.getName().equals(getString(R.string.assign_a_name))) {
                        button.setSwitchState(isOn);
                        if (isOn) {
                            terminals.get(i).type = 0;
                        } else {
                            terminals.get(i).type = 1;
                        }
                    }

                }
            }
        });
    }

    private void clickSave() {
        showLoading();
        SixInputTerminalConfigManager manager = new SixInputTerminalConfigManager();
        // On success the screen closes; on failure it stays open and shows the message, so the
        // user can save again.
        manager.startConfig(deviceEntity, terminals, new OperationListener() {
            @Override
            public void onSuccess() {
                dismissLoading();
                finish();
            }

            @Override
            public void onFail(String code, String msg) {
                dismissLoading();
                Log.e(TAG, "onFail: 配置失败, msg = " + msg);
                AlertTipDialog.getInstance().show(SixInputConfigNameActivity.this, msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // clickBack takes the place of the default back handling; its dialogs finish the screen.
        clickBack();
    }

    private void clickBack() {
        boolean isBackDirectly = true;
        // Any entry with isConfig false leads to the not-set-up dialog, and otherwise the
        // unsaved-changes dialog appears, so this path never closes the screen without a dialog.
        for (Terminal terminal : terminals) {
            if (!terminal.isConfig) {
                isBackDirectly = false;
                break;
            }
        }
        if (!isBackDirectly) {
            showNotSetupDialog();
        } else {
            showNotSavedDialog();
        }
    }

    private void showNotSetupDialog() {
        TitleIconDes3VerticalDialog dialog = new TitleIconDes3VerticalDialog();
        dialog.show(SixInputConfigNameActivity.this, DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.getIcon()).onResId, deviceEntity.getName(), new TitleIconDes3VerticalDialog.OnClickListener() {
            // OK only closes the dialog and keeps the user on this screen; cancel leaves without
            // saving.
            @Override
            public void onClickOk() {
                dialog.dismiss();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.isShowCancel(true);
    }

    private void showNotSavedDialog() {
        ConfirmDialog dialog = new ConfirmDialog(SixInputConfigNameActivity.this);
        dialog.show();
        dialog.setTitle(R.string.dialog_changes_not_saved);
        dialog.setCancel(R.string.dialog_action_not_save);
        dialog.setOk(R.string.dialog_action_save);
        dialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
            // Save goes through clickSave, which closes the screen only when the config succeeds;
            // Not save closes it at once.
            @Override
            public void onOk() {
                clickSave();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        AlertTipDialog.getInstance().onPause();
    }
}
