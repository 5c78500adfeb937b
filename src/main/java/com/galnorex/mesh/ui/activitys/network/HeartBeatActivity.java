/*
 * Drives a heartbeat settings screen for a mesh network. It loads every stored device and then the
 * group whose gid is 1 or 49152, and shows that group's heartbeat value as an on/off switch that
 * enables or greys out five setting rows. Period and timeout edits go to every loaded device
 * through logic entry managers: per-device callbacks raise toasts, and the final lists reach
 * showResult on the UI thread. The switch itself works by sending a period edit. Edits read
 * deviceEntities and groupEntity, which initData fills, so they depend on that load having
 * finished.
 */
package com.galnorex.mesh.ui.activitys.network;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.managers.edit.device.heartbeat.EditHeartbeatPeriodLogicEntryManager;
import com.galnorex.mesh.managers.edit.device.heartbeat.EditHeartbeatTimeoutLogicEntryManager;
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.dialogs.TwoEditTextDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HeartBeatActivity extends BaseActivity {
    private final String TAG = getTAG();
    private ImageView ivLeft, ivRight, heartBeatIv;
    private RelativeLayout editPeriodRoot, inquirePeriodRoot,
            editTimeoutValueRoot, inquireTimeoutValueRoot, inquireRebootStatisticRoot;
    private TextView tvTitle;
    private GroupEntity groupEntity;
    /**
     * Filled by initData with every stored device; each edit is sent to this whole list.
     */
    private List<DeviceEntity> deviceEntities = new ArrayList<>();
    /**
     * Six label views recoloured together by setHeartbeatEnableDisable; the arrow array below has
     * five entries, one per setting row.
     */
    private int[] tvResId = new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6};
    private int[] ivResId = new int[]{R.id.editPeriodIv, R.id.inquirePeriodIv, R.id.editTimeoutValueIv, R.id.inquireTimeoutValueIv, R.id.inquireRebootStatisticIv};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_beat);

        // Views must be found before initView and initData run, since initData's callback writes
        // to heartBeatIv and the row roots.
        initFinds();
        initView();
        initData();
    }

    private void initData() {
        showLoading();
        // Devices load on an IO thread and are stored, then the chain moves on to the group query,
        // so the main-thread subscriber only runs once both lists are in.
        addDispose(DeviceRepository.getInstance().getAllObservable()
                .subscribeOn(Schedulers.io())
                .flatMap(deviceEntityList -> {
                    // Cleared before adding, so a second emission from the device observable
                    // replaces the list rather than duplicating entries.
                    deviceEntities.clear();
                    deviceEntities.addAll(deviceEntityList);
                    return GroupRepository.getInstance().getAll();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupEntityList -> {
                    for (GroupEntity entity : groupEntityList) {
                        // the group covering all devices
                        if (entity.getGid() == 1 || entity.getGid() == 49152) {
                            groupEntity = entity;
                            // A heartbeat of 0 shows the rows as off; any other value shows them
                            // as on.
                            if (entity.getHeartbeat() == 0) {
                                setHeartbeatEnableDisable(false);
                            } else {
                                setHeartbeatEnableDisable(true);

                            }
                            break;
                        }
                    }
                    // Runs after the scan whether or not a group matched, so the loading indicator
                    // clears on every successful load.
                    dismissLoading();
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the shared AlertTipDialog singleton informed as this screen comes and goes.
        AlertTipDialog.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlertTipDialog.getInstance().onPause();
    }

    private void initFinds() {
        tvTitle = findViewById(R.id.mainTitleTv);

        ivLeft = findViewById(R.id.leftIv);
        ivRight = findViewById(R.id.rightIv);

        heartBeatIv = findViewById(R.id.heartBeatIv);

        editPeriodRoot = findViewById(R.id.editPeriodRoot);
        inquirePeriodRoot = findViewById(R.id.inquirePeriodRoot);
        editTimeoutValueRoot = findViewById(R.id.editTimeoutValueRoot);
        inquireTimeoutValueRoot = findViewById(R.id.inquireTimeoutValueRoot);
        inquireRebootStatisticRoot = findViewById(R.id.inquireRebootStatisticRoot);
    }

    private void initView() {
        initImmersionBar();
        tvTitle.setText(R.string.heart_beat);
        tvTitle.setAllCaps(true);

        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);

        ivLeft.setOnClickListener(view -> finish());
    }

    private void setHeartbeatEnableDisable(boolean isEnable) {
        // runOnUiThread runs the body at once on the main thread, where both callers already are,
        // and posts it otherwise; the flag sets the switch icon, clickability, label colour and
        // arrow icon for all rows together.
        runOnUiThread(() -> {
            if (isEnable) {
                heartBeatIv.setImageResource(R.drawable.switch_on);
                editPeriodRoot.setClickable(true);
                inquirePeriodRoot.setClickable(true);
                editTimeoutValueRoot.setClickable(true);
                inquireTimeoutValueRoot.setClickable(true);
                inquireRebootStatisticRoot.setClickable(true);
                for (int resId : tvResId) {
                    TextView tvItem = findViewById(resId);
                    tvItem.setTextColor(getResources().getColor(R.color.normal_black));
                }
                for (int resId : ivResId) {
                    ImageView ivItem = findViewById(resId);
                    ivItem.setImageResource(R.drawable.item_right_arrow_icon);
                }
            } else {
                heartBeatIv.setImageResource(R.drawable.switch_off);
                editPeriodRoot.setClickable(false);
                inquirePeriodRoot.setClickable(false);
                editTimeoutValueRoot.setClickable(false);
                inquireTimeoutValueRoot.setClickable(false);
                inquireRebootStatisticRoot.setClickable(false);
                for (int resId : tvResId) {
                    TextView tvItem = findViewById(resId);
                    tvItem.setTextColor(getResources().getColor(R.color.grey_line));
                }
                for (int resId : ivResId) {
                    ImageView ivItem = findViewById(resId);
                    ivItem.setImageResource(R.drawable.item_right_arrow_icon_gray);
                }
            }
        });
    }

    /**
     * Toggles by writing a new period: a group heartbeat of 0 sends period 64, and any other value
     * sends 0. Does nothing until initData has found the group.
     */
    public void clickEnableDisableHeartbeat(View view) {
        if (groupEntity == null) {
            return;
        }
        if (groupEntity.getHeartbeat() == 0) {
            processEditPeriod("64");
        } else {
            processEditPeriod("0");
        }
    }

    public void clickEditPeriod(View view) {
        TwoEditTextDialog dialog = new TwoEditTextDialog(this);
        dialog.show();
        dialog.setTitle(getString(R.string.dialog_title_edit_period));
        dialog.setTvSubTitle1(getString(R.string.dialog_sub_title_edit_period));
        dialog.isShowOnlyOne(true);
        // Only the first input is shown, with bounds 32 to 4095 given to the dialog; its text goes
        // straight to processEditPeriod.
        dialog.setInput1Range(32, 4095);
        dialog.setOkListener((input1Val, input2Val) -> processEditPeriod(input1Val));
    }

    private void processEditPeriod(String input1Val) {
        // Loading is shown before parsing so the catch can hide it again; a non-numeric string
        // makes parseInt throw, and the exception message is shown in the alert dialog instead.
        try {
            showLoading();
            int period = Integer.parseInt(input1Val);
            Log.e(TAG, "设置的周期 = " + period);
            EditHeartbeatPeriodLogicEntryManager entryManager = new EditHeartbeatPeriodLogicEntryManager();
            // Only the period path hands the group to its manager; the timeout manager is given
            // none.
            entryManager.setGroupEntity(groupEntity);
            entryManager.startEdit(deviceEntities, period, new HaveProgressAndResultListener() {
                @Override
                public void onSuccessProgress(DeviceEntity device) {
                    // The per-device callbacks post a toast naming each device as it succeeds or
                    // fails.
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), getString(R.string.progress_succeed, device.getName()), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onFailProgress(DeviceEntity device) {
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), getString(R.string.progress_failed, device.getName()), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResult(String code, String message, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                    // true sends the final lists to the switch-refresh branch of showResult.
                    showResult(true, successList, failList);
                }
            });
        } catch (Exception e) {
            dismissLoading();
            AlertTipDialog.getInstance().show(this, e.getMessage());
        }
    }

    /**
     * Both edits end here. Failed device names are joined with commas ahead of the failure text,
     * so devices A and B give "A,B," followed by the message. For a period edit, the switch is
     * re-read from the group's heartbeat only if at least one device succeeded. For a timeout
     * edit, a success alert appears only when no device failed.
     */
    private void showResult(boolean isEditPeriod, List<DeviceEntity> successList, List<DeviceEntity> failList) {
        Log.e(TAG, "showResult: 成功数 = " + successList.size() + " / 失败数 = " + failList.size());
        runOnUiThread(() -> {
            dismissLoading();
            if (failList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (DeviceEntity d : failList) {
                    sb.append(d.getName()).append(",");
                }
                sb.append(getString(R.string.process_fail));
                AlertTipDialog.getInstance().show(this, sb.toString());
            }

            if (isEditPeriod) {
                if (successList.size() > 0) {
                    Log.e(TAG, "showResult: 保存后的Group值 = " + groupEntity.getHeartbeat());
                    if (groupEntity.getHeartbeat() == 0) {
                        setHeartbeatEnableDisable(false);
                    } else {
                        setHeartbeatEnableDisable(true);
                    }
                }
            } else {
                if (failList.size() == 0) {
                    AlertTipDialog.getInstance().show(this, getString(R.string.success));
                }
            }
        });
    }

    public void clickEditTimeoutValue(View view) {
        TwoEditTextDialog dialog = new TwoEditTextDialog(this);
        dialog.show();
        dialog.setTitle(getString(R.string.dialog_title_edit_time_out_value));
        dialog.setTvSubTitle1(getString(R.string.dialog_sub_title_edit_time_out_value_rec));
        dialog.setTvSubTitle2(getString(R.string.dialog_sub_title_edit_time_out_value_trans));
        // Both inputs are bounded 2 to 63, and the method reference passes the two strings in
        // order to processEditTimeoutValue.
        dialog.setInput1Range(2, 63);
        dialog.setInput2Range(2, 63);
        dialog.setOkListener(this::processEditTimeoutValue);
    }

    private void processEditTimeoutValue(String input1Val, String input2Val) {
        try {
            showLoading();
            // A parse failure in either value lands in the catch below, which hides loading and
            // shows the exception message.
            int count = Integer.parseInt(input1Val);
            int step = Integer.parseInt(input2Val);
            Log.e(TAG, "设置的发送 = " + count);
            EditHeartbeatTimeoutLogicEntryManager entryManager = new EditHeartbeatTimeoutLogicEntryManager();
            entryManager.startEdit(deviceEntities, count, step, new HaveProgressAndResultListener() {
                @Override
                public void onSuccessProgress(DeviceEntity device) {
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), getString(R.string.progress_succeed, device.getName()), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onFailProgress(DeviceEntity device) {
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), getString(R.string.progress_failed, device.getName()), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResult(String code, String message, List<DeviceEntity> successList, List<DeviceEntity> failList) {
                    // false selects the timeout branch of showResult, which leaves the switch
                    // untouched.
                    showResult(false, successList, failList);
                }
            });
        } catch (Exception e) {
            dismissLoading();
            AlertTipDialog.getInstance().show(this, e.getMessage());
        }
    }

    public void clickInquirePeriod(View view) {
        // Each query row opens the same activity, told apart only by the TYPE extra taken from
        // HeartbeatInquireType.
        Intent intent = new Intent(this, InquireHeartbeatValueActivity.class);
        intent.putExtra("TYPE", HeartbeatInquireType.period);
        startActivity(intent);
    }

    public void clickInquireTimeoutValue(View view) {
        Intent intent = new Intent(this, InquireHeartbeatValueActivity.class);
        intent.putExtra("TYPE", HeartbeatInquireType.timeout);
        startActivity(intent);
    }

    public void clickInquireRebootStatistic(View view) {
        Intent intent = new Intent(this, InquireHeartbeatValueActivity.class);
        intent.putExtra("TYPE", HeartbeatInquireType.reboot);
        startActivity(intent);
    }
}
