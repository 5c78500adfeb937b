/*
 * Edits the active time of one automation case on a six-input device in two steps: the user first
 * ticks repeat days in a list, then sets start and stop times on 12-hour wheel pickers. Picker
 * choices and day ticks stay in working fields until Save, which copies them onto the chosen
 * automation bean and sends them to the device over BLE. On BLE success the matching entry in the
 * device entity is updated, the entity is uploaded, then written to the local database before an
 * event is posted and the fragment pops. The *Src fields keep the earlier values so each failure
 * path can roll back. Build it only through newInstance, because the init methods run in
 * onViewCreated and read the bean and entity that newInstance sets.
 */
package com.galnorex.mesh.ui.fragments.device;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseImmersionFragment;
import com.galnorex.mesh.bean.DaySelectBean;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.managers.edit.device.sixinput.CaseAddActiveTimeByBleManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.DeviceUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.adapter.DaySelectAdapter;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.view.ConfirmDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The bean, list, position and entity are plain fields set in newInstance, not read from an
 * arguments Bundle.
 */
public class AutomationActiveTimeFragment extends BaseImmersionFragment {

    private final String TAG = getClass().getSimpleName();
    private TextView tvTitle;
    private ImageView ivLeft;
    private ImageView ivRight;
    private RecyclerView recyclerView;
    private int position;
    private List<SixInputAutomationBean> sixInputAutomationBeans;
    private TextView tvStartTime;
    private TextView tvStopTime;
    private TextView tvSave;
    /**
     * Holds one row per entry of R.array.day_select, and row i matches bit i of the repeat mask.
     * The adapter wraps this same list, so changes to isSelect show after a notify.
     */
    private List<DaySelectBean> datas = new ArrayList<>();
    private DaySelectAdapter adapter = new DaySelectAdapter(datas);
    private View includeActiveTimeStartStop;
    private View includeActiveTimeWeek;
    private LinearLayout startTimeRoot;
    private LinearLayout stopTimeRoot;
    private WheelPicker startHourPicker;
    private WheelPicker startMinutePicker;
    private WheelPicker startAmPmPicker;
    private WheelPicker stopHourPicker;
    private WheelPicker stopMinutePicker;
    private WheelPicker stopAmPmPicker;
    private SixInputAutomationBean automationBean;
    /**
     * These six fields hold wheel positions, not clock values: hour position 0 shows "01" and
     * position 11 shows "12", minute position equals the minute, and am/pm is 0 or 1 in the order
     * of apmData.
     */
    private int startHour;
    private int startMin;
    private int startAmPm;
    private int stopHour;
    private int stopMin;
    private int stopAmPm;
    /**
     * Day bitmask built from the ticked rows and written to the bean on the final save.
     */
    private byte repeat;
    private DeviceEntity deviceEntity;

    //备份数据
    int startMinSrc = 0;
    /**
     * Earlier values used for rollback; clickSave first fills them from the bean, then
     * backupDatabaseData may overwrite them from the entity's matching entry, and the rollback
     * paths restore whatever was written last.
     */
    int startHourSrc = 0;
    int stopMinSrc = 0;
    int stopHourSrc = 0;
    int startAmPmSrc = 0;
    int stopAmPmSrc = 0;
    byte repeatSrc = 0;

    /**
     * The screen goes from week to time; only clickSave moves it forward, and nothing moves it
     * back.
     */
    enum Step {
        week, time
    }

    private Step currentView = Step.week;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_automation_active_time, container, false);
        initBySubAfterBindView(view.findViewById(R.id.toolbar));
        initFinds(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initRecyclerView must fill datas before initSelect reads datas.get(0) to
        // datas.get(6), or those calls throw IndexOutOfBoundsException. The time fields are copied
        // from the bean before initPicker adds the selection listeners.
        initView();
        initRecyclerView();
        initSelect();
        initStartTime();
        initStopTime();
        showWeekView();
        initPicker();
    }

    /**
     * Builds 12 hour labels "01".."12", 60 minute labels "00".."59" and two am/pm labels. Each
     * listener keeps the selected index, so picking "12" in the hour wheel stores 11, and picking
     * "05" in the minute wheel stores 5.
     */
    private void initPicker() {
        List<String> hourData = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            hourData.add(String.format(Locale.getDefault(), "%02d", i));
        }
        List<String> minutesData = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutesData.add(String.format(Locale.getDefault(), "%02d", i));
        }
        List<String> apmData = new ArrayList<>();
        apmData.add(getString(R.string.am));
        apmData.add(getString(R.string.pm));
        startHourPicker.setData(hourData);
        stopHourPicker.setData(hourData);
        startMinutePicker.setData(minutesData);
        stopMinutePicker.setData(minutesData);
        startAmPmPicker.setData(apmData);
        stopAmPmPicker.setData(apmData);
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> startHour = position);
        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> startMin = position);
        startAmPmPicker.setOnItemSelectedListener((picker, data, position) -> startAmPm = position);
        stopHourPicker.setOnItemSelectedListener((picker, data, position) -> stopHour = position);
        stopMinutePicker.setOnItemSelectedListener((picker, data, position) -> stopMin = position);
        stopAmPmPicker.setOnItemSelectedListener((picker, data, position) -> stopAmPm = position);
    }

    /**
     * Bean values serve directly as wheel indexes, so stopHour must be 0–11, stopMin 0–59 and
     * stopAmPm 0–1.
     */
    private void initStopTime() {
        stopHour = automationBean.stopHour;
        stopMin = automationBean.stopMin;
        stopAmPm = automationBean.stopAmPm;
        stopHourPicker.setSelectedItemPosition(automationBean.stopHour);
        stopMinutePicker.setSelectedItemPosition(automationBean.stopMin);
        stopAmPmPicker.setSelectedItemPosition(automationBean.stopAmPm);
    }

    /**
     * Same as initStopTime for the start wheels, with the same ranges.
     */
    private void initStartTime() {
        startHour = automationBean.startHour;
        startMin = automationBean.startMin;
        startAmPm = automationBean.startAmPm;
        startHourPicker.setSelectedItemPosition(automationBean.startHour);
        startMinutePicker.setSelectedItemPosition(automationBean.startMin);
        startAmPmPicker.setSelectedItemPosition(automationBean.startAmPm);
    }

    private void initRecyclerView() {
        // This local array shadows the datas field, which is why the loop names the field through
        // AutomationActiveTimeFragment.this.
        String[] datas = this.getResources().getStringArray(R.array.day_select);
        for (String data : datas) {
            // Every day starts unticked; initSelect then ticks them from the bean's mask.
            AutomationActiveTimeFragment.this.datas.add(new DaySelectBean(false, data));
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getContext()), DividerItemDecoration.VERTICAL));
    }

    /**
     * Ticks row i when takeByteBit reports bit i of the bean's repeat as 1, for bits 0 to 6. For
     * example, repeat 5 (binary 101) ticks rows 0 and 2. Bit 7 is never read, and the list needs
     * at least seven rows.
     */
    private void initSelect() {
        repeat = automationBean.repeat;
        if (BinaryUtils.takeByteBit(automationBean.repeat, 0) == 1) {
            datas.get(0).isSelect = true;
        }

        if (BinaryUtils.takeByteBit(automationBean.repeat, 1) == 1) {
            datas.get(1).isSelect = true;
        }
        if (BinaryUtils.takeByteBit(automationBean.repeat, 2) == 1) {
            datas.get(2).isSelect = true;
        }
        if (BinaryUtils.takeByteBit(automationBean.repeat, 3) == 1) {
            datas.get(3).isSelect = true;
        }
        if (BinaryUtils.takeByteBit(automationBean.repeat, 4) == 1) {
            datas.get(4).isSelect = true;
        }
        if (BinaryUtils.takeByteBit(automationBean.repeat, 5) == 1) {
            datas.get(5).isSelect = true;
        }
        if (BinaryUtils.takeByteBit(automationBean.repeat, 6) == 1) {
            datas.get(6).isSelect = true;
        }
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        tvTitle.setText(R.string.active_time);
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        // The back arrow pops without saving, and nothing has been written to the bean at that
        // point.
        ivLeft.setOnClickListener(view -> pop());
    }

    private void initFinds(View view) {
        tvTitle = view.findViewById(R.id.mainTitleTv);
        ivLeft = view.findViewById(R.id.leftIv);
        ivRight = view.findViewById(R.id.rightIv);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvStartTime = view.findViewById(R.id.tvStartTime);
        tvStopTime = view.findViewById(R.id.tvStopTime);
        tvSave = view.findViewById(R.id.tvSave);
        includeActiveTimeStartStop = view.findViewById(R.id.includeActiveTimeStartStop);
        includeActiveTimeWeek = view.findViewById(R.id.includeActiveTimeWeek);
        startTimeRoot = view.findViewById(R.id.startTimeRoot);
        stopTimeRoot = view.findViewById(R.id.stopTimeRoot);
        startHourPicker = view.findViewById(R.id.startHourPicker);
        startMinutePicker = view.findViewById(R.id.startMinutePicker);
        startAmPmPicker = view.findViewById(R.id.startAmPmPicker);
        stopHourPicker = view.findViewById(R.id.stopHourPicker);
        stopMinutePicker = view.findViewById(R.id.stopMinutePicker);
        stopAmPmPicker = view.findViewById(R.id.stopAmPmPicker);
        view.findViewById(R.id.tvCancel).setOnClickListener(view1 -> clickCancel());
        tvSave.setOnClickListener(view12 -> clickSave());
        tvStartTime.setOnClickListener(view13 -> clickStartTime());
        tvStopTime.setOnClickListener(view14 -> clickStopTime());
    }

    private void clickStopTime() {
        showStopTimeView();
    }

    private void clickStartTime() {
        showStartTimeView();
    }

    /**
     * Both steps refuse to go on unless at least one day is ticked. In the week step a press only
     * moves to the time step and renames the button to Save. In the time step a press commits the
     * edit.
     */
    private void clickSave() {
        boolean isChecked = false;
        for (DaySelectBean data : datas) {
            if (data.isSelect) {
                isChecked = true;
                break;
            }
        }
        if (!isChecked) {
            showDialogBase(getString(R.string.at_least_one_day));
            return;
        }
        if (currentView == Step.week) {
            currentView = Step.time;
            showStartTimeView();
            tvSave.setText(getString(R.string.save));
        } else if (currentView == Step.time) {
            // Snapshot of the bean before it is changed, so the BLE failure callback can put the
            // old values back.
            startMinSrc = automationBean.startMin;
            startHourSrc = automationBean.startHour;
            stopMinSrc = automationBean.stopMin;
            stopHourSrc = automationBean.stopHour;
            startAmPmSrc = automationBean.startAmPm;
            stopAmPmSrc = automationBean.stopAmPm;
            repeatSrc = automationBean.repeat;
            automationBean.startHour = startHour;
            automationBean.startMin = startMin;
            automationBean.startAmPm = startAmPm;
            automationBean.stopHour = stopHour;
            automationBean.stopMin = stopMin;
            automationBean.stopAmPm = stopAmPm;
            // rebuild the day mask from the current selection so deselected days are cleared
            repeat = 0;
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).isSelect) {
                    // Each ticked row index i is folded into the mask with combine; unticked rows
                    // add nothing because repeat was reset to 0 above.
                    byte newRepeat = BinaryUtils.combine(repeat, i);
                    repeat = newRepeat;
                }
            }
            automationBean.repeat = repeat;
            // By this point the bean already holds the new values; they stay only if the BLE write
            // succeeds.
            processSendCommandAddActiveTime();
        }
    }

    private void processSendCommandAddActiveTime() {
        // The loading indicator opened here is closed in the BLE onFail branch or in either upload
        // callback.
        showLoadingBase();

        CaseAddActiveTimeByBleManager ble = new CaseAddActiveTimeByBleManager();
        ble.startConfig(deviceEntity, automationBean, false, new OperationListener() {
            @Override
            public void onSuccess() {
                // Runs the next stages inside this callback, so the entity changes and the upload
                // start only after the device has accepted the config.
                Log.e(TAG, "onSuccess: 配置蓝牙成功");
                //配置蓝牙成功后需要先更改下本地数据库,防止因后面处理错误导致数据错误
                //1.更改本地数据，备份，失败就恢复
                backupDatabaseData();
                processUploadProperty();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 配置蓝牙失败, msg = " + msg);
                // Restores the bean from the clickSave snapshot and keeps the fragment on the time
                // step. The working fields keep the user's choices, so pressing Save again
                // retries.
                automationBean.startMin = startMinSrc;
                automationBean.startHour = startHourSrc;
                automationBean.stopMin = stopMinSrc;
                automationBean.stopHour = stopHourSrc;
                automationBean.startAmPm = startAmPmSrc;
                automationBean.stopAmPm = stopAmPmSrc;
                automationBean.repeat = repeatSrc;
                dismissLoadingBase();
                showDialogBase(msg);
            }
        });

    }

    /**
     * Finds the first entry in the entity's automation list with the same caseNum as the edited
     * bean. It saves that entry's current values into the *Src fields and writes the working
     * values into it. If no entry matches, the entity is left as is and the *Src fields keep the
     * clickSave snapshot.
     */
    private void backupDatabaseData() {
        List<SixInputAutomationBean> list = deviceEntity.getInput6SettingBean().sixInputAutomationList;
        for (SixInputAutomationBean data : list) {
            if (data.caseNum != automationBean.caseNum) {
                continue;
            }
            startMinSrc = data.startMin;
            startHourSrc = data.startHour;
            stopMinSrc = data.stopMin;
            stopHourSrc = data.stopHour;
            startAmPmSrc = data.startAmPm;
            stopAmPmSrc = data.stopAmPm;
            repeatSrc = data.repeat;

            data.startMin = startMin;
            data.startHour = startHour;
            data.stopMin = stopMin;
            data.stopHour = stopHour;
            data.startAmPm = startAmPm;
            data.stopAmPm = stopAmPm;
            data.repeat = repeat;
            break;
        }
    }

    /**
     * Uploads the whole entity. On success the entity is saved with createOrUpdate on the io
     * scheduler, and the result is handled on the main thread, where the event is posted and the
     * fragment pops. Only this path writes the local database, and the subscription goes through
     * addDispose.
     */
    private void processUploadProperty() {
        DeviceUploadManager uploadManager = new DeviceUploadManager(null);
        uploadManager.startUpload(deviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                dismissLoadingBase();
                addDispose(DeviceRepository.getInstance()
                        .createOrUpdate(deviceEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity1 -> {
                            // Sends the shared list, which includes the edited bean object, so
                            // subscribers see the new times.
                            RxBus.get().send(new RxEvents.SixInputSelect(sixInputAutomationBeans));
                            pop();
                        }));
            }

            @Override
            public void onFail(String code, String msg) {
                //上传服务器失败的话回退下本地的数据
                dismissLoadingBase();
                // The loading indicator is closed before the dialog so the two don't show at the
                // same time.
                processUploadFail(code, msg);
            }
        });
    }

    /**
     * Shows the server message in a dialog whose cancel is turned off, so the rollback runs only
     * from OK. It restores both the entity entry and the bean from the *Src fields. It then posts
     * the same event and pops, so subscribers see the old values again. The local database was not
     * written on this path.
     */
    private void processUploadFail(String code, String msg) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.show();
        dialog.setCancelEnabled(false);
        dialog.setConfirmTitle(msg);
        dialog.setOkListener(() -> {
            List<SixInputAutomationBean> list = deviceEntity.getInput6SettingBean().sixInputAutomationList;
            for (SixInputAutomationBean data : list) {
                if (data.caseNum != automationBean.caseNum) {
                    continue;
                }
                data.startMin = startMinSrc;
                data.startHour = startHourSrc;
                data.stopMin = stopMinSrc;
                data.stopHour = stopHourSrc;
                data.startAmPm = startAmPmSrc;
                data.stopAmPm = stopAmPmSrc;
                data.repeat = repeatSrc;

                automationBean.startMin = startMinSrc;
                automationBean.startHour = startHourSrc;
                automationBean.stopMin = stopMinSrc;
                automationBean.stopHour = stopHourSrc;
                automationBean.startAmPm = startAmPmSrc;
                automationBean.stopAmPm = stopAmPmSrc;
                automationBean.repeat = repeatSrc;
                break;
            }
            RxBus.get().send(new RxEvents.SixInputSelect(sixInputAutomationBeans));
            pop();
        });
    }

    /**
     * Leaves without any change; the bean and entity are edited only in the time step of
     * clickSave.
     */
    private void clickCancel() {
        pop();
    }

    /**
     * Starting layout: the day list is shown and the time pickers are hidden.
     */
    private void showWeekView() {
        includeActiveTimeWeek.setVisibility(View.VISIBLE);
        includeActiveTimeStartStop.setVisibility(View.GONE);
    }


    /**
     * Shows the start wheels and hides the stop wheels, then marks the start tab as selected and
     * the stop tab as unselected. showStopTimeView does the reverse.
     */
    private void showStartTimeView() {
        includeActiveTimeWeek.setVisibility(View.GONE);
        includeActiveTimeStartStop.setVisibility(View.VISIBLE);
        startTimeRoot.setVisibility(View.VISIBLE);
        stopTimeRoot.setVisibility(View.GONE);
        tvStartTime.setBackgroundResource(R.drawable.shape_btn_all_on_sel);
        tvStartTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel));
        tvStopTime.setBackgroundResource(R.drawable.shape_btn_all_off_unsel);
        tvStopTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel));
    }


    /**
     * Mirror of showStartTimeView; here the selected stop tab uses white text, not btn_text_sel.
     */
    private void showStopTimeView() {
        includeActiveTimeWeek.setVisibility(View.GONE);
        includeActiveTimeStartStop.setVisibility(View.VISIBLE);
        startTimeRoot.setVisibility(View.GONE);
        stopTimeRoot.setVisibility(View.VISIBLE);
        tvStartTime.setBackgroundResource(R.drawable.shape_btn_all_on_unsel);
        tvStartTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel));
        tvStopTime.setBackgroundResource(R.drawable.shape_btn_all_off_sel);
        tvStopTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The position must be a valid index into the list. automationBean is taken from the list
     * itself, so edits to it change the caller's list, which the posted events then carry.
     */
    public static AutomationActiveTimeFragment newInstance(List<SixInputAutomationBean> sixInputAutomationBeans, int position, DeviceEntity deviceEntity) {
        AutomationActiveTimeFragment automationActiveTimeFragment = new AutomationActiveTimeFragment();
        automationActiveTimeFragment.position = position;
        automationActiveTimeFragment.sixInputAutomationBeans = sixInputAutomationBeans;
        automationActiveTimeFragment.automationBean = sixInputAutomationBeans.get(position);
        automationActiveTimeFragment.deviceEntity = deviceEntity;
        return automationActiveTimeFragment;
    }
}
