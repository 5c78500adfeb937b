/*
 * Shows a bottom popup for one six-input device, where its automations and remote-control binds
 * are listed, edited and synced. It has four pages (automation list, bind detail, link-to prompt
 * and timer editor), which are swapped by visibility and tracked in step so that back navigation
 * knows where to return. The constructor inflates and shows the popup and wires the views. It then
 * loads working copies of the device's automations, binds and terminals on an io thread before it
 * builds the RecyclerView. Most edits follow one chain: send a command through a BLE manager, copy
 * the accepted value into deviceEntity's Input6SettingBean, upload it unless offline, save it with
 * DeviceRepository, then refresh the UI. Save-and-sync drains a queue of automations one at a time
 * and collects every failure into one report, and each path that opens another fragment also
 * dismisses the popup.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BackStackSupportFragment;
import com.galnorex.mesh.bean.DeviceEditUiBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.GroupUiMap;
import com.galnorex.mesh.bean.uimap.MultiViewGroupRoomUiMap;
import com.galnorex.mesh.bean.uimap.SceneUiMap;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.managers.edit.device.sixinput.AutomationConfigManager;
import com.galnorex.mesh.managers.edit.device.sixinput.AutomationDeleteManager;
import com.galnorex.mesh.managers.edit.device.sixinput.CaseAndOrByBleManager;
import com.galnorex.mesh.managers.edit.device.sixinput.CaseEnableByBleManager;
import com.galnorex.mesh.managers.edit.device.sixinput.RemoteAddTimerByBleManager;
import com.galnorex.mesh.managers.edit.device.sixinput.RemoteEnableTimerByBleManager;
import com.galnorex.mesh.managers.edit.device.sixinput.RemoteUnBindByBleManager;
import com.galnorex.mesh.managers.interfaces.OperationAutomationListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.DeviceUploadManager;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.entitys.GroupEntity;
import com.galnorex.mesh.roomdb.entitys.RoomEntity;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.roomdb.resposity.GroupRepository;
import com.galnorex.mesh.roomdb.resposity.RoomRepository;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.galnorex.mesh.ui.adapter.SixInputAdapter;
import com.galnorex.mesh.ui.adapter.itemdecoration.SimpleItemDecoration;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.ui.fragments.device.AutomationActiveTimeFragment;
import com.galnorex.mesh.ui.fragments.device.DeviceEditFragment;
import com.galnorex.mesh.ui.fragments.device.SixInputTriggerSelectFragment;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.BindPopSelectStrUtils;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.EditAutomationDialog;
import com.galnorex.mesh.view.ProgressTipDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The lists below are filled on an io thread in initData and are read and changed on the main
 * thread afterwards, by the adapter callbacks and by the page-switch methods.
 */
public class SixInputPop extends BottomPop implements View.OnClickListener {
    public RecyclerView recyclerView;
    private SixInputAdapter adapter;
    private Context mContext;
    /**
     * Bound to the main looper by initHandler. runOnUiThread and notifyDataChanged post through
     * it, so initHandler must run before either is called.
     */
    private Handler handler;
    private View contentView;
    public RelativeLayout rlContentView;
    /**
     * The device whose Input6SettingBean is both the source copied in initData and the record
     * changed after each accepted command. That same object is what gets uploaded and written to
     * the database.
     */
    private DeviceEntity deviceEntity;
    /**
     * 标题栏
     */
    private View backIv;
    private TextView deviceNameTv;
    private TouchPanelControlPop.Listener listener;
    /**
     * Host used to start follow-up fragments through extraTransaction. Every such navigation
     * dismisses this popup, either in the method itself or in the click handler just before it.
     */
    private BackStackSupportFragment fragment;
    private TextView deviceFindMe;
    private ImageView deviceIconIv;
    private TextView deviceIdTv;
    /**
     * 底部添加自动化
     */
    public RelativeLayout ll_new_automation;
    private View rootAutomation;
    private View rootBind;
    /**
     * Shown on the bind page in place of ctrlContentRoot when the bind has no target to show,
     * which lets the user pick one through clickLinkTo.
     */
    public TextView ctrlLinkToTv;
    private View ctrlContentRoot;
    private TextView ctrlContentIcon;
    private TextView ctrlAddTimerBtn;
    private LinearLayout ctrlSetTimeRoot;
    private TextView ctrlTimeTv;
    private TextView ctrlTimeContentTv;
    private ImageView ctrlTimeEnableIv;
    /**
     * 添加定时器
     */
    private View rootAddTimer;
    private TextView popSelectStrTv;
    private View addTimerBackIv;
    private View addTimerSaveTv;
    /**
     * The hour picker holds 24 entries and the minute picker 60, both starting at 00, so an item's
     * position equals its hour or minute value.
     */
    private WheelPicker startHourPicker;
    private WheelPicker startMinutePicker;
    /**
     * Tapping offRoot sets state to 1 and tapping onRoot sets it to 0, through showOn2OffEnableUp.
     */
    private View offRoot;
    private View onRoot;

    /**
     * 数据
     */
    private SixInputAutomationBean currentBean;
    /**
     * The bind shown on the bind and timer pages. It is set when a remote-control item is tapped,
     * and the timer, unlink, link-to and back actions read it without a null check.
     */
    private CSRRsibhBind currentBind;

    private String TAG = this.getClass().getSimpleName();

    /**
     * Working copies of the automations, filled in initData when isLongClick is set or replaced by
     * setData. The list is passed to the adapter when the adapter is built, and edits made here
     * are followed by notifyDataChanged.
     */
    List<SixInputAutomationBean> automationBeanList = new ArrayList<>();
    /**
     * A queue that processSaveAllEntry consumes from its head. It is cleared and refilled from
     * automationBeanList at each save-and-sync.
     */
    List<SixInputAutomationBean> needConfigBeanList = new ArrayList<>();
    /**
     * Copied from the device setting in initData. It is indexed by a bind's signal or a trigger
     * terminal's index, and each lookup is bounds-checked first.
     */
    List<SixInputAutomationBean.Terminal> terminals = new ArrayList<>();
    /**
     * initData adds only binds with a non-zero bindId. The remote-control callback uses its item
     * position directly as an index into this list.
     */
    public List<CSRRsibhBind> binds = new ArrayList<>();
    public boolean activeTimeEnable;
    public byte repeat;

    /**
     * 进入到详情的标记
     */
    private boolean isLongClick = true;

    /**
     * 是否存在设置失败的目标
     */
    private boolean isHaveFailTarget = false;

    /**
     * 失败结果
     */
    private StringBuilder resultBuilder;

    /**
     * 当前页面
     */
    private STEP step = STEP.stepAuto;
    /**
     * 当前临时值
     */
    private int tempHour;
    /**
     * Like tempHour, this holds a picker position, which equals the minute because the entries
     * start at 00.
     */
    private int tempMinute;
    /**
     * 0：开，1：关
     */
    private int state;
    /**
     * 最后点击时间，防重复点击
     */
    private long lastTime = 0L;
    /**
     * 进度框
     */
    private ProgressTipDialog progressTipDialog;

    @Override
    public void onClick(View v) {

    }

    /**
     * The order matters. initPopView inflates contentView, which every findViewById in initFinds
     * and initListener needs, and initListener uses views that initFinds stored. initData only
     * starts the async load, so showAutomation runs before the adapter exists and its null check
     * skips the refresh.
     */
    public SixInputPop(boolean isLongClick, BackStackSupportFragment fragment, Context context, DeviceEntity deviceEntity) {
        super(context);
        this.mContext = context;
        this.isLongClick = isLongClick;
        this.deviceEntity = deviceEntity;
        this.fragment = fragment;
        // Created before initData, which shows this dialog at once.
        progressTipDialog = new ProgressTipDialog(context);

        // Must come before initData, because showProgress posts through the handler.
        initHandler();
        initPopView();
        initFinds();
        initListener();
        initData();
        initRootView();
        initWheel();
        showAutomation();
    }

    /**
     * Labels are two digits, so position i shows value i; for example, position 7 shows 07. That
     * is why showAddTimerView can select bind.hour directly and the listeners can store a position
     * as the time.
     */
    private void initWheel() {
        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i));
        }

        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        startHourPicker.setData(hourList);
        startMinutePicker.setData(minuteList);
    }

    private void resetWheel() {
        startHourPicker.setSelectedItemPosition(0);
        startMinutePicker.setSelectedItemPosition(0);
    }

    /**
     * Posts to the looper of the calling thread, so the caller must run on a thread that has one.
     * Before initRecyclerView the list is kept for the adapter it builds; after it, the adapter
     * is handed the list.
     */
    public void setData(List<SixInputAutomationBean> currentAutomationBeanList) {
        new Handler().post(() -> {
            this.automationBeanList = currentAutomationBeanList;
            if (adapter != null) {
                adapter.setAutomationBeans(currentAutomationBeanList);
            }
            notifyDataChanged();
        });
    }

    /**
     * Replaces the list reference without refreshing the view. initData appends the device's
     * non-zero binds to whichever list this field holds when its background step runs.
     */
    public void setBinds(List<CSRRsibhBind> binds) {
        this.binds = binds;
    }

    /**
     * Copies binds, terminals and, when isLongClick is set, automations from the device setting.
     * copyFromDatabase makes synchronous repository reads, so this work runs on Schedulers.io().
     * The RecyclerView is built on the main thread only after the copies are done, and the
     * progress dialog stays up during the load.
     */
    private void initData() {
        showProgress();

        addDispose(Observable.just("start")
                .subscribeOn(Schedulers.io())
                .flatMap((Function<String, ObservableSource<String>>) s -> {

                    // Binds with bindId 0 are left out, so a signal with nothing linked gets no
                    // entry here.
                    for (CSRRsibhBind bind : deviceEntity.getInput6SettingBean().binds) {
                        if (bind.bindId != 0) {
                            binds.add(bind);
                        }
                    }
                    // Cleared first, so that the list mirrors the device's terminals rather than
                    // adding to any earlier content.
                    terminals.clear();
                    // Terminals are copied before the automations because copyFromDatabase reads
                    // terminals to rename terminal triggers.
                    terminals.addAll(deviceEntity.getInput6SettingBean().terminals);
                    if (isLongClick) {
                        for (SixInputAutomationBean bean : deviceEntity.getInput6SettingBean().sixInputAutomationList) {
                            automationBeanList.add(copyFromDatabase(bean));
                        }
                    }

                    return Observable.just("complete");
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    dismissProgress();
                    // Runs only after the background step has returned, so the adapter is built
                    // from the filled lists.
                    initRecyclerView();
                }));
    }

    private void initRecyclerView() {
        // Same rule as notifyDataChanged: the content area is hidden only when there are no
        // automations and no binds.
        if (automationBeanList.size() <= 0 && binds.size() <= 0) {
            rlContentView.setVisibility(View.GONE);
        } else {
            rlContentView.setVisibility(View.VISIBLE);
        }
        adapter = new SixInputAdapter(automationBeanList, binds, terminals);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        SimpleItemDecoration decoration = new SimpleItemDecoration(mContext);
        decoration.setColor(R.color.transparent);
        // A transparent separator 30 units high, so items are divided by a gap rather than a line.
        decoration.setSeparationLineHeight(30);
        recyclerView.addItemDecoration(decoration);
        // Routes each item action to its click method by position. Positions index
        // automationBeanList, except for remote-control clicks, which index binds.
        adapter.setAutomationListener(new SixInputAdapter.AutomationListener() {
            @Override
            public void onAutomationNameClick(int position) {
                Log.e(TAG, "onAutomationNameClick: 点击了" + position);
                clickEditAutomation(position);
            }

            @Override
            public void onTriggerAndOrEnable(int position, boolean isEnable) {
                Log.e(TAG, "onTriggerAndOrEnable: 点击了" + position + ", isEnable = " + isEnable);
                clickAndOr(position, isEnable);
            }

            @Override
            public void onAutomationEnable(int position, boolean isEnable) {
                clickAutomationEnable(position, isEnable);
            }

            @Override
            public void onAddTriggerClick(int position) {
                Log.e(TAG, "onAddTriggerClick: 点击了" + position);
                clickAddTrigger(position);
            }

            @Override
            public void onAddActionClick(int position) {
                Log.e(TAG, "onAddActionClick: 点击了" + position);
                clickAddAction(position);
            }

            @Override
            public void onRemoteControlClick(int position) {
                Log.e(TAG, "onRemoteControlClick: 点击了" + position);
                // A position past the end of binds is ignored, and currentBind keeps its previous
                // value.
                if (binds.size() > position) {
                    currentBind = binds.get(position);
                    showBindView(binds.get(position));
                }
            }
        });
    }

    /**
     * 点击遥控器视图
     *
     * @param position item 的 position
     */
    private void clickRemoteControl(int position) {
        if (binds.size() > position) {
            currentBind = binds.get(position);
            if (currentBind.bindId != 0) {
                showBindView(binds.get(position));
            } else {
                showLinkToView(currentBind);
            }

        }
    }

    /**
     * 使能
     *
     * @param position 位置
     * @param isEnable 使能或者不使能
     */
    private void clickAutomationEnable(int position, boolean isEnable) {
        // Works in three stages. First a BLE command goes through CaseEnableByBleManager. On
        // success, the flag is set on the device-setting entry with the same caseNum and the
        // device is uploaded. On upload success, the device is saved to the database and then the
        // working row is changed, so the row only shows the new value after all three stages
        // succeed.
        if (!LUtils.isAdminCanDo(mContext)) return;
        showLoading();
        new CaseEnableByBleManager().startConfig(deviceEntity, automationBeanList.get(position).caseNum, isEnable, new OperationListener() {
            @Override
            public void onSuccess() {
                boolean currentEnable = !isEnable;
                // Matched by caseNum, not by position, because the working list and the device
                // list are separate lists; the first match wins.
                for (SixInputAutomationBean bean : deviceEntity.getInput6SettingBean().sixInputAutomationList) {
                    if (bean.caseNum == automationBeanList.get(position).caseNum) {
                        bean.isEnable = isEnable;
                        currentEnable = bean.isEnable;
                        break;
                    }
                }

                boolean finalSrc = currentEnable;
                new DeviceUploadManager(null).startUpload(deviceEntity, new UploadListener() {
                    @Override
                    public void onSuccess() {
                        // The database write happens only after the upload has succeeded, and the
                        // row update waits for the write.
                        addDispose(DeviceRepository.getInstance()
                                .createOrUpdate(deviceEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(entity -> {
                                    dismissLoading();
                                    automationBeanList.get(position).isEnable = isEnable;
                                    notifyDataChanged();
                                }));
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        for (SixInputAutomationBean bean1 : deviceEntity.getInput6SettingBean().sixInputAutomationList) {
                            if (bean1.caseNum == automationBeanList.get(position).caseNum) {
                                bean1.isEnable = finalSrc;
                                break;
                            }
                        }
                        dismissLoading();
                        showMsg(msg);
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {
                dismissLoading();
                showMsg(msg);
            }
        });
    }

    /**
     * 编辑自动化
     */
    private void clickEditAutomation(int position) {
        // All three dialog actions receive the position captured here: OK renames, delete removes,
        // and active time opens the schedule page.
        if (!LUtils.isAdminCanDo(mContext)) return;
        EditAutomationDialog dialog = new EditAutomationDialog(mContext);
        dialog.show();
        dialog.setNameTv(R.string.edit_automation);
        dialog.setOkListener(s -> clickRenameAutomation(s, position));
        dialog.setDeleteClickListener(() -> clickDeleteAutomation(position));
        dialog.setActiveTimeClickListener(() -> clickActiveTime(position));
    }

    private void clickActiveTime(int position) {
        if (!LUtils.isAdminCanDo(mContext)) return;
        // An 800 ms debounce shared through lastTime with the other navigation clicks. For
        // example, a click at 1000 ms sets lastTime, a second click at 1500 ms is dropped because
        // 500 is less than 800, and a click at 1900 ms goes through.
        if ((System.currentTimeMillis() - lastTime < 800)) {
            return;
        }
        lastTime = System.currentTimeMillis();

        // Passes the whole working list together with the position, so the next screen edits the
        // row in the context of the others.
        fragment.extraTransaction()
                .setCustomAnimations(
                        R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                .start(AutomationActiveTimeFragment.newInstance(automationBeanList, position, deviceEntity));
        dismiss();
    }

    /**
     * 删除自动化
     */
    private void clickDeleteAutomation(int position) {
        // On success this method only removes the working row. It does not change deviceEntity
        // here, and it does not write to the database.
        if (!LUtils.isAdminCanDo(mContext)) return;
        showLoading();
        new AutomationDeleteManager().startDelete(deviceEntity, automationBeanList.get(position), new OperationListener() {
            @Override
            public void onSuccess() {
                dismissLoading();
                // Removing by index shifts every later row down by one, so positions the adapter
                // reported earlier no longer point at the same rows until the refresh.
                automationBeanList.remove(position);
                notifyDataChanged();
            }

            @Override
            public void onFail(String code, String msg) {
                dismissLoading();
                showMsg(msg);
            }
        });
    }

    /**
     * 重命名自动化
     */
    private void clickRenameAutomation(String content, int position) {
        // The duplicate check runs against every working row, including the row being renamed.
        // Re-entering the current name therefore shows the exists toast, and nothing is changed.
        if (!LUtils.isAdminCanDo(mContext)) return;
        for (SixInputAutomationBean bean : automationBeanList) {
            if (bean.name.equals(content)) {
                Toast.makeText(mContext, getString(R.string.name_already_exists), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // An empty name is dropped without a message, but only after the duplicate check has run.
        if (!content.isEmpty()) {
            boolean isOnline = false;
            for (SixInputAutomationBean bean : deviceEntity.getInput6SettingBean().sixInputAutomationList) {
                if (bean.caseNum == automationBeanList.get(position).caseNum) {
                    bean.name = content;
                    isOnline = true;
                    break;
                }
            }

            // An upload is needed only when an entry in the device setting was renamed. A row with
            // no matching caseNum there is renamed locally in the else branch.
            if (isOnline) {
                showLoading();
                new PropertyUploadManager().startUpload(deviceEntity, new UploadListener() {
                    @Override
                    public void onSuccess() {
                        addDispose(DeviceRepository.getInstance()
                                .createOrUpdate(deviceEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(entity -> {
                                    dismissLoading();
                                    automationBeanList.get(position).name = content;
                                    notifyDataChanged();
                                }));
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        // The working row still holds the old name at this point, because it is
                        // updated only on success, so copying it back restores the device entry.
                        for (SixInputAutomationBean bean1 : deviceEntity.getInput6SettingBean().sixInputAutomationList) {
                            if (bean1.caseNum == automationBeanList.get(position).caseNum) {
                                bean1.name = automationBeanList.get(position).name;
                                break;
                            }
                        }
                        dismissLoading();
                        showMsg(msg);
                    }
                });
            } else {
                // No device entry matched, so only the working row changes and nothing is uploaded
                // or saved.
                automationBeanList.get(position).name = content;
                notifyDataChanged();
            }

        }
    }

    /**
     * 点击and/or
     */
    private void clickAndOr(int position, boolean andOr) {
        // Follows the same three-stage flow as clickAutomationEnable, with CaseAndOrByBleManager
        // and the andOr flag; the working row changes only after the database write.
        if (!LUtils.isAdminCanDo(mContext)) return;
        showLoading();
        new CaseAndOrByBleManager().startConfig(deviceEntity, automationBeanList.get(position).caseNum, andOr, new OperationListener() {
            @Override
            public void onSuccess() {
                boolean currentAndOr = !andOr;
                for (SixInputAutomationBean bean : deviceEntity.getInput6SettingBean().sixInputAutomationList) {
                    if (bean.caseNum == automationBeanList.get(position).caseNum) {
                        bean.andOr = andOr;
                        currentAndOr = bean.andOr;
                        break;
                    }
                }

                boolean finalSrc = currentAndOr;
                new DeviceUploadManager(null).startUpload(deviceEntity, new UploadListener() {
                    @Override
                    public void onSuccess() {
                        addDispose(DeviceRepository.getInstance()
                                .createOrUpdate(deviceEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(entity -> {
                                    dismissLoading();
                                    automationBeanList.get(position).andOr = andOr;
                                    notifyDataChanged();
                                }));
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        for (SixInputAutomationBean bean1 : deviceEntity.getInput6SettingBean().sixInputAutomationList) {
                            if (bean1.caseNum == automationBeanList.get(position).caseNum) {
                                bean1.andOr = finalSrc;
                                break;
                            }
                        }
                        dismissLoading();
                        showMsg(msg);
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {
                dismissLoading();
                showMsg(msg);
            }
        });
    }

    /**
     * 点击添加触发器
     */
    private void clickAddTrigger(int position) {
        // Uses the shared 800 ms debounce, then opens trigger selection for an existing row with
        // isInit false.
        if (!LUtils.isAdminCanDo(mContext)) return;
        if ((System.currentTimeMillis() - lastTime < 800)) {
            return;
        }
        lastTime = System.currentTimeMillis();

        startInputTriggerSelectFragment(position, false);
    }

    /**
     * Hands the device, the working automations, the binds and the position to the trigger
     * selection fragment, then dismisses. clickAddAutomation calls it with position 0 and isInit
     * true.
     */
    private void startInputTriggerSelectFragment(int position, boolean isInit) {
        // This local named fragment shadows the field, so the host is reached through
        // this.fragment on the next line.
        SixInputTriggerSelectFragment fragment = SixInputTriggerSelectFragment.newInstance(deviceEntity, automationBeanList, binds, position, isInit);
        this.fragment.extraTransaction().start(fragment, 2);
        dismiss();
    }

    /**
     * 保存和同步所有信息
     */
    private void clickSaveAndSync() {
        // Does nothing when the list is empty. It resets the failure report and flag, then copies
        // every working row into the queue. processSaveAllEntry drains that queue, and each next
        // step starts from the previous row's result callback.
        if (!LUtils.isAdminCanDo(mContext)) return;
        if (automationBeanList.size() < 1) return;
        resultBuilder = new StringBuilder();
        isHaveFailTarget = false;
        showProgress();
        needConfigBeanList.clear();
        needConfigBeanList.addAll(automationBeanList);
        // 循环同步所有的
        processSaveAllEntry();
    }

    /**
     * Pops the head into currentBean. Rows already marked isSyncDone are skipped by direct
     * recursion, and every row copied from the device starts out marked that way. Other rows are
     * configured, and the chain continues from onResult. For example, with A done and B new, A is
     * skipped, B is configured, onResult records B and recurses, and the empty queue then closes
     * progress.
     */
    private void processSaveAllEntry() {
        if (needConfigBeanList.size() > 0) {
            currentBean = needConfigBeanList.remove(0);
            if (!currentBean.isSyncDone) {
                new AutomationConfigManager().startConfig(deviceEntity, currentBean, new OperationAutomationListener() {


                    // An outright failure ends the run. The report so far is shown, and the rows
                    // still in the queue are not configured.
                    @Override
                    public void onFail(String code, String msg) {
                        Log.e(TAG, "onFail: 配置失败， msg = " + msg);
                        processOnFailCallResult(code, msg);
                        dismissProgress();
                        showAlertDialog(resultBuilder.toString());
                    }

                    @Override
                    public void onTriggerProgress(boolean isSuccess, SixInputAutomationBean.Trigger trigger) {
                        if (isSuccess) {
                            Toast.makeText(mContext, String.format(getString(R.string.progress_succeed), trigger.name), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, String.format(getString(R.string.progress_failed), trigger.name), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onActionProgress(boolean isSuccess, SixInputAutomationBean.Action action) {
                        if (isSuccess) {
                            Toast.makeText(mContext, String.format(getString(R.string.progress_succeed), action.name), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, String.format(getString(R.string.progress_failed), action.name), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Records this row's result before moving on, so that currentBean still refers
                    // to the row being reported.
                    @Override
                    public void onResult(List<SixInputAutomationBean.Trigger> failTriggerList, List<SixInputAutomationBean.Action> failActionList) {
                        processResult(failTriggerList, failActionList);
                        processSaveAllEntry();
                    }
                });
            } else {
                // A row that is already synced continues synchronously, so each run of consecutive
                // done rows adds one stack frame per row.
                processSaveAllEntry();
            }
        } else {
            // The queue is empty. The report is shown only when processResult flagged at least one
            // failed trigger or action.
            dismissProgress();
            if (isHaveFailTarget) {
                showAlertDialog(resultBuilder.toString());
            }
        }
    }

    /**
     * Appends a header line naming currentBean and then the message, each ending in a newline. The
     * code argument is not used here.
     */
    private void processOnFailCallResult(String code, String msg) {
        resultBuilder.append(String.format(getString(R.string.fail_result), currentBean.name));
        resultBuilder.append("\n");
        resultBuilder.append(msg);
        resultBuilder.append("\n");
    }

    /**
     * Marks currentBean as isSyncDone only when both lists are empty, so a later save-and-sync
     * retries rows that had failures. Otherwise it appends a header and comma-joined names. For
     * example, failed triggers T1 and T2 give "T1,T2,", trailing comma included, to the
     * trigger_fail_result format.
     */
    private void processResult(List<SixInputAutomationBean.Trigger> failTriggerList, List<SixInputAutomationBean.Action> failActionList) {
        if (failTriggerList.size() <= 0 && failActionList.size() <= 0) {
            currentBean.isSyncDone = true;
        } else {
            isHaveFailTarget = true;
            resultBuilder.append(String.format(getString(R.string.fail_result), currentBean.name));

            if (failTriggerList.size() > 0) {
                resultBuilder.append("\n");
                StringBuilder triggerNames = new StringBuilder();
                for (SixInputAutomationBean.Trigger trigger : failTriggerList) {
                    triggerNames.append(trigger.name);
                    triggerNames.append(",");
                }
                resultBuilder.append(String.format(getString(R.string.trigger_fail_result), triggerNames.toString()));
            }
            if (failActionList.size() > 0) {
                resultBuilder.append("\n");
                StringBuilder actionNames = new StringBuilder();
                for (SixInputAutomationBean.Action action : failActionList) {
                    actionNames.append(action.name);
                    actionNames.append(",");
                }
                resultBuilder.append(String.format(getString(R.string.action_fail_result), actionNames.toString()));
            }
        }
    }

    /**
     * 点击添加一个动作
     */
    private void clickAddAction(int position) {
        // Uses the shared debounce, then builds the request for the type summary screen. The
        // working rows are added into the content's own list, and the row position goes in
        // holePosition, so the next screen knows which automation receives the action.
        if (!LUtils.isAdminCanDo(mContext)) return;
        if ((System.currentTimeMillis() - lastTime < 800)) {
            return;
        }
        lastTime = System.currentTimeMillis();

        RxEvents.AddToSelectTypeContent content = new RxEvents.AddToSelectTypeContent();
        content.presentFlag = "fragment_add_to_select_type_device_6input";
        content.sixInputAutomationBeanList.addAll(automationBeanList);
        content.holePosition = position;
        content.sixInputAddType = 2;
        fragment.extraTransaction()
                .setCustomAnimations(
                        R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                .start(AllModuleTypeSummaryFragment.newInstance(content));

        dismiss();
    }

    /**
     * 点击添加自动化
     */
    private void clickAddAutomation() {
        // Unlike the other navigation clicks, this one has no debounce. It opens trigger selection
        // to start a new automation.
        if (!LUtils.isAdminCanDo(mContext)) return;
        startInputTriggerSelectFragment(0, true);
    }

    /**
     * 获取可用的CaseNum
     */
    private int getUsableCaseNum() {
        Set<Integer> hashSet = new HashSet<>();
        for (SixInputAutomationBean bean : deviceEntity.getInput6SettingBean().sixInputAutomationList) {
            hashSet.add(bean.caseNum);
        }
        int caseNum = 1;
        for (int i = 0; i < 10; i++) {
            if (!hashSet.contains(caseNum)) {
                break;
            } else {
                caseNum++;
            }
        }
        return caseNum;
    }

    /**
     * Visibility is updated at once, but the adapter refresh is posted to the main-looper handler,
     * so it runs after the current message. Before initRecyclerView, adapter is null and only the
     * visibility changes.
     */
    private void notifyDataChanged() {
        if (automationBeanList.size() <= 0 && binds.size() <= 0) {
            rlContentView.setVisibility(View.GONE);
        } else {
            rlContentView.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            handler.post(() -> adapter.notifyDataSetChanged());
        }
    }


    /**
     * Needs contentView from initPopView. The back buttons on the automation page and on the bind
     * page both go to clickBack, which picks its target from step.
     */
    private void initFinds() {
        ctrlLinkToTv = contentView.findViewById(R.id.ctrlLinkToTv);
        ctrlContentRoot = contentView.findViewById(R.id.ctrlContentRoot);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        ll_new_automation = contentView.findViewById(R.id.ll_new_automation);
        rlContentView = contentView.findViewById(R.id.rlContentView);
        backIv = contentView.findViewById(R.id.backIv);
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceFindMe = contentView.findViewById(R.id.deviceFindMe);
        deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        rootAutomation = contentView.findViewById(R.id.include_automations);
        rootBind = contentView.findViewById(R.id.include_bind_pop);
        rootAddTimer = contentView.findViewById(R.id.page2Root);
        ctrlContentIcon = contentView.findViewById(R.id.ctrlContentIcon);
        ctrlAddTimerBtn = contentView.findViewById(R.id.ctrlAddTimerBtn);
        ctrlTimeTv = contentView.findViewById(R.id.ctrlTimeTv);
        ctrlTimeContentTv = contentView.findViewById(R.id.ctrlTimeContentTv);
        ctrlTimeEnableIv = contentView.findViewById(R.id.ctrlTimeEnableIv);
        popSelectStrTv = contentView.findViewById(R.id.popSelectStrTv);
        ctrlSetTimeRoot = contentView.findViewById(R.id.ctrlSetTimeRoot);
        addTimerBackIv = contentView.findViewById(R.id.addTimerBackIv);
        addTimerSaveTv = contentView.findViewById(R.id.addTimerSaveTv);
        startHourPicker = contentView.findViewById(R.id.startHourPicker);
        startMinutePicker = contentView.findViewById(R.id.startMinutePicker);
        offRoot = contentView.findViewById(R.id.offRoot);
        onRoot = contentView.findViewById(R.id.onRoot);

        // Starts the queued configuration of every automation that is not yet synced.
        contentView.findViewById(R.id.btn_save_sync).setOnClickListener(view -> clickSaveAndSync());
        deviceNameTv.setText(deviceEntity.getName());

        contentView.findViewById(R.id.backIvBind).setOnClickListener(view -> clickBack());
        backIv.setOnClickListener(view -> clickBack());
    }

    /**
     * Exactly one of the three page roots is left visible. Setting step keeps clickBack in line
     * with the page the user sees.
     */
    private void showAutomation() {
        rootAutomation.setVisibility(View.VISIBLE);
        rootBind.setVisibility(View.GONE);
        rootAddTimer.setVisibility(View.GONE);
        step = STEP.stepAuto;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same bind root as showBindView, but shows the link-to prompt instead of the target
     * content. showBindView also falls back here when the looked-up target is missing.
     */
    private void showLinkToView(CSRRsibhBind bind) {
        rootAutomation.setVisibility(View.GONE);
        rootBind.setVisibility(View.VISIBLE);
        rootAddTimer.setVisibility(View.GONE);
        ctrlLinkToTv.setVisibility(View.VISIBLE);
        ctrlContentRoot.setVisibility(View.GONE);
        step = STEP.stepLinkTo;
    }

    /**
     * Picks the repository by bindType, from 1 to 4, and loads the target asynchronously. If the
     * returned id is -1, it falls back to the link-to page. Any other bindType leaves the earlier
     * content in place. The timer row is drawn from currentBind, so callers set currentBind to
     * this bind first, and every caller here does.
     */
    private void showBindView(CSRRsibhBind bind) {
        rootAutomation.setVisibility(View.GONE);
        rootBind.setVisibility(View.VISIBLE);
        rootAddTimer.setVisibility(View.GONE);
        ctrlLinkToTv.setVisibility(View.GONE);
        ctrlContentRoot.setVisibility(View.VISIBLE);
        step = STEP.stepBind;

        if (bind.bindType == 1) {
            addDispose(DeviceRepository.getInstance().getById(bind.bindId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        if (entity.getDid() != -1) {
                            // Only device binds fill popSelectStrTv, from the device's hardware
                            // name and the bind's rc_idx.
                            popSelectStrTv.setText(BindPopSelectStrUtils.getStrByDeviceAndPopPosition(entity.getHardwareName(), bind.rc_idx));
                            ctrlContentIcon.setText(entity.getName());
                            DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(entity.getHardwareName());
                            Drawable topDrawable = ContextCompat.getDrawable(mContext, deviceUiMap.onResId);
                            // A 60 dp square top icon. setCompoundDrawables draws with the
                            // drawable's own bounds, so they are set here first.
                            topDrawable.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
                            ctrlContentIcon.setCompoundDrawables(null, topDrawable, null, null);
                        } else {
                            showLinkToView(bind);
                        }
                    }));
        } else if (bind.bindType == 2) {
            addDispose(GroupRepository.getInstance().getById(bind.bindId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        if (entity.getGid() != -1) {
                            ctrlContentIcon.setText(entity.getName());
                            GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                            Drawable topDrawable = ContextCompat.getDrawable(mContext, groupUiMap.onResId);
                            topDrawable.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
                            ctrlContentIcon.setCompoundDrawables(null, topDrawable, null, null);
                        } else {
                            showLinkToView(bind);
                        }
                    }));
        } else if (bind.bindType == 3) {
            addDispose(RoomRepository.getInstance().getByRId(bind.bindId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        if (entity.getRid() != -1) {
                            ctrlContentIcon.setText(entity.getName());
                            MultiViewGroupRoomUiMap roomUiMap = MultiViewGroupRoomUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                            Drawable topDrawable = ContextCompat.getDrawable(mContext, roomUiMap.onResId);
                            topDrawable.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
                            ctrlContentIcon.setCompoundDrawables(null, topDrawable, null, null);
                        } else {
                            showLinkToView(bind);
                        }
                    }));
        } else if (bind.bindType == 4) {
            addDispose(SceneRepository.getInstance().getById(bind.bindId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        if (entity.getSid() != -1) {
                            ctrlContentIcon.setText(entity.getName());
                            SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                            Drawable topDrawable = ContextCompat.getDrawable(mContext, sceneUiMap.onResId);
                            topDrawable.setBounds(0, 0, LUtils.dipToPx(mContext, 60), LUtils.dipToPx(mContext, 60));
                            ctrlContentIcon.setCompoundDrawables(null, topDrawable, null, null);
                        } else {
                            showLinkToView(bind);
                        }
                    }));
        }
        // Runs synchronously, before any of the lookups above have returned.
        showBindViewTimerStatus(currentBind);
    }

    /**
     * With hasTime 1, it shows the time row with the formatted time, the on or off arrow (state 0
     * means on, anything else means off) and the enable switch. Without a timer, the add button is
     * hidden when the terminal at bind.signal has type 1 and shown otherwise. If signal is out of
     * range, the button keeps its earlier visibility.
     */
    private void showBindViewTimerStatus(CSRRsibhBind bind) {
        if (bind.hasTime == 1) {
            ctrlAddTimerBtn.setVisibility(View.GONE);
            ctrlSetTimeRoot.setVisibility(View.VISIBLE);
            ctrlTimeTv.setText(mContext.getString(R.string.time_minute, bind.hour, bind.min));
            if (bind.state == 0) { // 开
                ctrlTimeContentTv.setText(R.string.arrow_with_on);
            } else { // 关
                ctrlTimeContentTv.setText(R.string.arrow_with_off);
            }
            if (bind.enable == 1) { // 使能
                ctrlTimeEnableIv.setImageResource(R.drawable.switch_on);
            } else { // 不使能
                ctrlTimeEnableIv.setImageResource(R.drawable.switch_off);
            }
        } else {
            if (terminals.size() > bind.signal) {
                if (terminals.get(bind.signal).type == 1) {
                    ctrlAddTimerBtn.setVisibility(View.GONE);
                } else {
                    ctrlAddTimerBtn.setVisibility(View.VISIBLE);
                }
            }
            ctrlSetTimeRoot.setVisibility(View.GONE);
        }

    }

    /**
     * Preselects both pickers at the bind's time, which works because positions equal values, and
     * seeds the temp values. bind.state 1 selects the offRoot side and 0 the onRoot side. Any
     * other state leaves the field state at its previous value.
     */
    private void showAddTimerView(CSRRsibhBind bind) {
        rootAutomation.setVisibility(View.GONE);
        rootBind.setVisibility(View.GONE);
        rootAddTimer.setVisibility(View.VISIBLE);
        step = STEP.stepTimer;
        startHourPicker.setSelectedItemPosition(bind.hour);
        startMinutePicker.setSelectedItemPosition(bind.min);
        tempHour = bind.hour;
        tempMinute = bind.min;
        if (bind.state == 1) {
            showOn2OffEnableUp(true);
        } else if (bind.state == 0) {
            showOn2OffEnableUp(false);
        }
    }

    /**
     * Swaps the two stroke drawables between offRoot and onRoot and records the choice in state,
     * which clickSaveTimer sends.
     */
    private void showOn2OffEnableUp(boolean showUp) {
        if (showUp) {
            state = 1;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
        } else {
            state = 0;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
        }
    }

    /**
     * Steps back one page. The automation page dismisses the popup, the bind and link-to pages
     * return to the list, and the timer page returns to the bind page for currentBind.
     */
    private void clickBack() {
        if (step == STEP.stepAuto) {
            dismiss();
        } else if (step == STEP.stepBind) {
            showAutomation();
        } else if (step == STEP.stepLinkTo) {
            showAutomation();
        } else if (step == STEP.stepTimer) {
            showBindView(currentBind);
        }
    }

    /**
     * The handler is always bound to the main looper, whatever thread calls this, so posted work
     * runs on the UI thread. On any other thread, that thread's looper is prepared first. If it
     * already has one, prepare throws, the method returns false, and handler stays null.
     */
    protected boolean initHandler() {
        if (handler == null) {
            try {
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    Looper.prepare();
                }
                handler = new Handler(Looper.getMainLooper());
                return true;
            } catch (Exception e) {
                Log.e(TAG, "initHandler: 初始化handler出错");
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * INVISIBLE rather than GONE, so the header and list keep their layout space while hidden.
     */
    private void setRootVisible(boolean visible) {
        if (visible) {
            recyclerView.setVisibility(View.VISIBLE);
            deviceIdTv.setVisibility(View.VISIBLE);
            deviceNameTv.setVisibility(View.VISIBLE);
            deviceIconIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            deviceIdTv.setVisibility(View.INVISIBLE);
            deviceNameTv.setVisibility(View.INVISIBLE);
            deviceIconIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted through the handler, so this can be called from any thread. The isShowing check stops
     * a second show while the dialog is already up.
     */
    private void showProgress() {
        runOnUiThread(() -> {
            if (progressTipDialog != null && !progressTipDialog.isShowing()) {
                progressTipDialog.show();
            }
        });
    }

    private void dismissProgress() {
        runOnUiThread(() -> {
            if (progressTipDialog != null && progressTipDialog.isShowing()) {
                progressTipDialog.dismiss();
            }
        });
    }

    /**
     * Devices that LUtils.isAlertDevice reports hide the list and the header fields. Every other
     * device shows them.
     */
    private void initRootView() {
        if (LUtils.isAlertDevice(deviceEntity)) {
            setRootVisible(false);
        } else {
            setRootVisible(true);
        }
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * An information dialog whose only button is the cancel one, labelled with the OK string.
     * setCancelable(false) keeps it open until that button is pressed.
     */
    private void showMsg(String msg) {
        runOnUiThread(() -> {
            ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.show();
            dialog.setOkEnabled(false);
            dialog.setCancelable(false);
            dialog.setConfirmTitle(msg);
            dialog.setCancelEnabled(true);
            dialog.setCancel(getString(R.string.dialog_action_ok));
        });
    }

    /**
     * Always posts, even on the main thread, so the runnable runs after the current message has
     * finished.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Shows the popup at the bottom straight after inflating, so it is on screen while initData
     * loads. The touch interceptor returns false, which lets touches go on to normal handling.
     */
    private void initPopView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_6_input, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 83 percent of the screen height, truncated; for example, a 2000 px screen gives 1660 px.
        setHeight((int) (LUtils.getScreenHeight(mContext) * 0.83));
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initListener() {
        ((TextView) contentView.findViewById(R.id.titleTv)).setText(R.string.setting);
        ((TextView) contentView.findViewById(R.id.saveTv)).setText(R.string.edit);
        // The popup is dismissed before the settings fragment is started. The bind-page edit
        // button below does the same.
        contentView.findViewById(R.id.saveTv).setOnClickListener(view -> {
            dismiss();
            clickStartSettings();
        });

        contentView.findViewById(R.id.saveTvBind).setOnClickListener(view -> {
            dismiss();
            clickStartSettings();
        });

        ll_new_automation.setOnClickListener(view -> clickAddAutomation());
        // Both the existing timer row and the add button open the timer editor for currentBind.
        ctrlSetTimeRoot.setOnClickListener(view -> showAddTimerView(currentBind));
        ctrlAddTimerBtn.setOnClickListener(view -> showAddTimerView(currentBind));
        addTimerSaveTv.setOnClickListener(view -> clickSaveTimer());
        addTimerBackIv.setOnClickListener(view -> showBindView(currentBind));
        contentView.findViewById(R.id.ctrlDeleteBtn).setOnClickListener(view -> clickUnLink());
        offRoot.setOnClickListener(view -> showOn2OffEnableUp(true));
        onRoot.setOnClickListener(view -> showOn2OffEnableUp(false));
        // tempHour and tempMinute start at the bind's time and follow the user's selection. They
        // are what clickSaveTimer sends.
        startHourPicker.setOnItemSelectedListener((picker, o, tempHour) -> this.tempHour = tempHour);
        startMinutePicker.setOnItemSelectedListener((picker, o, tempMinute) -> this.tempMinute = tempMinute);
        ctrlTimeEnableIv.setOnClickListener(view -> clickEnableDisableTimer());
        ctrlLinkToTv.setOnClickListener(view -> clickLinkTo());
    }

    /**
     * Sends the bind's signal as holePosition and the device's did as bindID, along with copies of
     * the working automations and binds, so the next screen can link a target to this input.
     */
    private void clickLinkTo() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        RxEvents.AddToSelectTypeContent content = new RxEvents.AddToSelectTypeContent();
        content.presentFlag = "fragment_add_to_select_type_device_6input_remote";
        content.sixInputAutomationBeanList.addAll(automationBeanList);
        content.binds.addAll(binds);
        content.holePosition = currentBind.signal;
        content.bindID = deviceEntity.getDid();
        content.deviceEntity = deviceEntity;
        fragment.extraTransaction().start(AllModuleTypeSummaryFragment.newInstance(content), 2);
        dismiss();
    }

    /**
     * 使能定时器
     */
    private void clickEnableDisableTimer() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        Log.e(TAG, "clickEnableDisableTimer: 开始发送命令使能不使能Timer");
        showLoading();
        int enable = currentBind.enable == 0 ? 1 : 0;
        new RemoteEnableTimerByBleManager().set(deviceEntity, currentBind.signal, enable, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 使能成功");
                dismissLoading();
                if (currentBind.enable == 0) {
                    currentBind.enable = 1;
                } else if (currentBind.enable == 1) {
                    currentBind.enable = 0;
                }
                updateCloudProperty(UploadSucAction.actionUpdateBindView);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 使能失败, msg = " + msg);
                dismissLoading();
                showMsg(msg);
            }
        });
    }

    /**
     * 点击解绑
     */
    private void clickUnLink() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        Log.e(TAG, "clickUnLink: 开始发送命令解绑");
        showLoading();
        // On success, currentBind is removed from binds, and the device's bind list is replaced
        // with the contents of binds. The device setting then holds only the non-zero binds kept
        // in initData, minus the removed one.
        new RemoteUnBindByBleManager().unbind(deviceEntity, currentBind.signal, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 解绑成功");
                dismissLoading();
                binds.remove(currentBind);
                deviceEntity.getInput6SettingBean().binds.clear();
                deviceEntity.getInput6SettingBean().binds.addAll(binds);
                updateCloudProperty(UploadSucAction.actionBackAuto);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 解绑失败, msg = " + msg);
                dismissLoading();
                showMsg(msg);
            }
        });
    }

    /**
     * 更新云端属性
     *
     * @param action 成功后是更新绑定视图还是返回自动化页面
     */
    private void updateCloudProperty(UploadSucAction action) {
        // Offline mode only saves to the database. Online mode uploads first and saves on success.
        // Both paths then either return to the list or redraw the timer row. If the upload fails,
        // the changes already made to deviceEntity and currentBind stay in memory.
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        if (GlobalBean.offLineMode) {//离线模式
            addDispose(DeviceRepository.getInstance()
                    .createOrUpdate(deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        dismissLoading();
                        if (action == UploadSucAction.actionBackAuto) {
                            showAutomation();
                        } else if (action == UploadSucAction.actionUpdateBindView) {
                            showBindViewTimerStatus(currentBind);
                        }
                    }));
        } else {//在线模式
            new PropertyUploadManager().startUpload(deviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance()
                            .createOrUpdate(deviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                Log.e(TAG, "onSuccess: 上云成功");
                                dismissLoading();
                                if (action == UploadSucAction.actionBackAuto) {
                                    showAutomation();
                                } else if (action == UploadSucAction.actionUpdateBindView) {
                                    showBindViewTimerStatus(currentBind);
                                }
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    dismissLoading();
                    showMsg(msg);
                }
            });
        }
    }

    /**
     * 点击时间确定
     */
    private void clickSaveTimer() {
        // Sends the bind's signal, the picked hour and minute, the on/off state and the current
        // enable flag unchanged. On success, currentBind gets hasTime 1 and the sent values, and
        // the popup returns to the automation list.
        if (!LUtils.isAdminCanDo(mContext)) return;
        Log.e(TAG, "clickUnLink: 开始发送命令保存定时器");
        showLoading();
        new RemoteAddTimerByBleManager().add(deviceEntity, currentBind.signal, tempHour, tempMinute, state, currentBind.enable,
                new OperationListener() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess: 保存成功");
                        dismissLoading();
                        currentBind.hasTime = 1;
                        currentBind.hour = tempHour;
                        currentBind.min = tempMinute;
                        currentBind.state = state;
                        updateCloudProperty(UploadSucAction.actionBackAuto);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        Log.e(TAG, "onFail: 保存失败, msg = " + msg);
                        dismissLoading();
                        showMsg(msg);
                    }
                });
    }


    /**
     * The admin check and the shared 800 ms debounce both run before DeviceEditFragment is started
     * with a bean that wraps deviceEntity.
     */
    private void clickStartSettings() {
        if (!LUtils.isAdminCanDo(mContext)) return;
        DeviceEditUiBean bean = new DeviceEditUiBean();
        bean.setDeviceEntity(deviceEntity);

        if ((System.currentTimeMillis() - lastTime < 800)) {
            return;
        }
        lastTime = System.currentTimeMillis();
        fragment.extraTransaction()
                .setCustomAnimations(
                        R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                .start(DeviceEditFragment.newInstance(bean));
    }

    public void setListener(TouchPanelControlPop.Listener listener) {
        this.listener = listener;
    }

    /**
     * 自动化不相同
     */
    private boolean isModifyAutomation(List<SixInputAutomationBean> srcBeans, SixInputAutomationBean target) {
        for (SixInputAutomationBean bean : srcBeans) {
        }
        return true;
    }


    /**
     * 复制一个绑定
     */
    private CSRRsibhBind copyFromDatabaseBind(CSRRsibhBind bind) {
        CSRRsibhBind newBind = new CSRRsibhBind();
        newBind.signal = bind.signal;
        newBind.bindType = bind.bindType;
        newBind.bindId = bind.bindId;
        newBind.hour = bind.hour;
        newBind.min = bind.min;
        newBind.state = bind.state;
        newBind.enable = bind.enable;
        newBind.hasTime = bind.hasTime;
        newBind.rc_idx = bind.rc_idx;
        return newBind;
    }

    /**
     * 复制数据库中的一个自动化
     */
    private SixInputAutomationBean copyFromDatabase(SixInputAutomationBean src) {
        // Builds a working copy marked isSyncDone, whose deviceId comes from this device, with new
        // trigger and action objects. Its repository reads are synchronous, so it is called only
        // from the io step in initData.
        SixInputAutomationBean bean = new SixInputAutomationBean();
        bean.deviceId = deviceEntity.getDid();
        // Starting as synced means processSaveAllEntry skips this row unless a later edit clears
        // the flag.
        bean.isSyncDone = true;
        bean.name = src.name;
        bean.isEnable = src.isEnable;
        bean.andOr = src.andOr;
        bean.caseNum = src.caseNum;
        bean.startMin = src.startMin;
        bean.startHour = src.startHour;
        bean.stopMin = src.stopMin;
        bean.stopHour = src.stopHour;
        bean.startAmPm = src.startAmPm;
        bean.stopAmPm = src.stopAmPm;
        bean.repeat = src.repeat;
        bean.activeTimeEnable = src.activeTimeEnable;

        for (SixInputAutomationBean.Trigger trigger : src.triggers) {
            SixInputAutomationBean.Trigger trigger1 = new SixInputAutomationBean.Trigger();
            bean.triggers.add(trigger1);
            trigger1.conditionNum = trigger.conditionNum;
            trigger1.selectType = trigger.selectType;
            trigger1.deviceType = trigger.deviceType;
            trigger1.clickType = trigger.clickType;
            trigger1.isMinutes = trigger.isMinutes;
            trigger1.duration = trigger.duration;
            // Terminal triggers (selectType 1) get a new terminal object. Address triggers
            // (selectType 2) get a name and icon from the entity that activeType points at.
            if (trigger.selectType == 1) {
                SixInputAutomationBean.Terminal terminal = new SixInputAutomationBean.Terminal();
                terminal.index = trigger.terminal.index;
                terminal.name = trigger.terminal.name;
                // The name is refreshed from the device's current terminals when the index is in
                // range. For example, index 2 with six terminals takes the name of the terminal at
                // index 2; otherwise the stored name stays.
                if (terminals.size() > terminal.index) {
                    terminal.name = terminals.get(terminal.index).name;
                }
                terminal.type = trigger.terminal.type;
                terminal.isConfig = trigger.terminal.isConfig;
                terminal.onOff = trigger.terminal.onOff;
                trigger1.terminal = terminal;
            } else if (trigger.selectType == 2) {
                trigger1.rc_index_bit = trigger.rc_index_bit;
                trigger1.activeType = trigger.activeType;
                trigger1.dst_address = trigger.dst_address;
                // activeType 1 to 4 selects the device, group, room or scene repository. Name and
                // icon are filled only when the id found is above 0, so a missing target leaves
                // them unset.
                if (trigger.activeType == 1) {
                    DeviceEntity entity = DeviceRepository.getInstance().getByIdSynchronized(trigger.dst_address);
                    if (entity.getDid() > 0) {
                        trigger1.name = entity.getName();
                        DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(entity.getHardwareName());
                        trigger1.imageRes = deviceUiMap.onResId;
                    }
                } else if (trigger.activeType == 2) {
                    GroupEntity entity = GroupRepository.getInstance().getByIdSync(trigger.dst_address);
                    if (entity.getGid() > 0) {
                        trigger1.name = entity.getName();
                        GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                        trigger1.imageRes = groupUiMap.onResId;
                    }
                } else if (trigger.activeType == 3) {
                    RoomEntity entity = RoomRepository.getInstance().getByIdSync(trigger.dst_address);
                    if (entity.getRid() > 0) {
                        trigger1.name = entity.getName();
                        MultiViewGroupRoomUiMap roomUiMap = MultiViewGroupRoomUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                        trigger1.imageRes = roomUiMap.onResId;
                    }
                } else if (trigger.activeType == 4) {
                    SceneEntity entity = SceneRepository.getInstance().getByIdSync(trigger.dst_address);
                    if (entity.getSid() > 0) {
                        trigger1.name = entity.getName();
                        SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                        trigger1.imageRes = sceneUiMap.onResId;
                    }
                }
            }
        }

        // Every action is copied field by field, then named and given an icon by the same
        // activeType lookup used for address triggers.
        for (SixInputAutomationBean.Action action : src.actions) {
            SixInputAutomationBean.Action action1 = new SixInputAutomationBean.Action();
            bean.actions.add(action1);
            action1.conditionNum = action.conditionNum;
            action1.rc_index_bit = action.rc_index_bit;
            action1.activeType = action.activeType;
            action1.dst_address = action.dst_address;
            action1.clickType = action.clickType;
            action1.deviceType = action.deviceType;
            action1.isMinutes = action.isMinutes;
            action1.duration = action.duration;
            if (action.activeType == 1) {
                DeviceEntity entity = DeviceRepository.getInstance().getByIdSynchronized(action.dst_address);
                if (entity.getDid() > 0) {
                    action1.name = entity.getName();
                    DeviceUiMap deviceUiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck(entity.getHardwareName());
                    action1.imageRes = deviceUiMap.onResId;
                }
            } else if (action.activeType == 2) {
                GroupEntity entity = GroupRepository.getInstance().getByIdSync(action.dst_address);
                if (entity.getGid() > 0) {
                    action1.name = entity.getName();
                    GroupUiMap groupUiMap = GroupUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                    action1.imageRes = groupUiMap.onResId;
                }
            } else if (action.activeType == 3) {
                RoomEntity entity = RoomRepository.getInstance().getByIdSync(action.dst_address);
                if (entity.getRid() > 0) {
                    action1.name = entity.getName();
                    MultiViewGroupRoomUiMap roomUiMap = MultiViewGroupRoomUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                    action1.imageRes = roomUiMap.onResId;
                }
            } else if (action.activeType == 4) {
                SceneEntity entity = SceneRepository.getInstance().getByIdSync(action.dst_address);
                if (entity.getSid() > 0) {
                    action1.name = entity.getName();
                    SceneUiMap sceneUiMap = SceneUiMap.getUiMapWithEmptyCheck(entity.getIcon());
                    action1.imageRes = sceneUiMap.onResId;
                }
            }
        }
        return bean;
    }

    /**
     * The page now showing. Each show method sets it, and clickBack reads it.
     */
    enum STEP {
        stepAuto, stepBind, stepLinkTo, stepTimer
    }

    /**
     * 更新云端属性成功之后需要执行的动作
     */
    enum UploadSucAction {
        /**
         * actionBackAuto returns to the automation list, and actionUpdateBindView redraws only the
         * timer row of the bind page.
         */
        actionBackAuto, actionUpdateBindView
    }
}
