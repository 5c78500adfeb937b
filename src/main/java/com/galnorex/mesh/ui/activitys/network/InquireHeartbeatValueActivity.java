/*
 * Lists every stored device as a row and reads one heartbeat setting from the devices over BLE.
 * The setting is chosen by the integer TYPE extra: 1 period, 2 timeout, 3 reboot time. The views
 * are found and the adapter attached only after the repository observable delivers the device list
 * and the rows are built. Tapping a row queries that single device. The toolbar's right icon
 * resets all rows and queries the devices one after another through a shared queue and index
 * counter. For type 3, a swipe menu also clears a device's reboot time.
 */
package com.galnorex.mesh.ui.activitys.network;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.bean.SimpleItemBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.managers.edit.device.heartbeat.ClearHeartbeatRebootSendCommandByBleManager;
import com.galnorex.mesh.managers.edit.device.heartbeat.GetHeartbeatPeriodSendCommandByBleManager;
import com.galnorex.mesh.managers.edit.device.heartbeat.GetHeartbeatRebootSendCommandByBleManager;
import com.galnorex.mesh.managers.edit.device.heartbeat.GetHeartbeatTimeoutSendCommandByBleManager;
import com.galnorex.mesh.managers.interfaces.GetHeartbeatListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.adapter.SimpleItemAdapter;
import com.galnorex.mesh.utils.ScreenUtils;
import com.galnorex.mesh.view.AlertTipDialog;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class InquireHeartbeatValueActivity extends BaseActivity {

    private final String TAG = getTAG();

    private TextView tvTitle;
    private ImageView ivLeft;
    private ImageView ivRight;
    private SwipeRecyclerView recyclerView;

    /**
     * Read once in initData. It selects the title, which BLE manager a click uses, and whether the
     * swipe clear menu is installed.
     */
    private int type; // 1: period 2: Timeout 3: reboot time
    private SimpleItemAdapter itemAdapter;
    /**
     * One row per device, in the same order as deviceEntities. An adapter position therefore
     * indexes both lists, and the failure messages rely on this to look up the device name.
     */
    private List<SimpleItemBean> mData = new ArrayList<>();
    private List<DeviceEntity> deviceEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquire_heart_beat_value);
        // Views are not looked up here. initData defers initFinds, initView and initAdapter until
        // the devices are loaded, so the view fields stay null until then.
        initData();
    }

    /**
     * Called from the repository subscriber once the rows are built. The order matters: initView
     * and initAdapter use the views that initFinds looks up, and the adapter wraps the already
     * filled mData.
     */
    private void callAfterLoadData() {
        initFinds();
        initView();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the shared tip dialog singleton informed of this screen's resume and pause.
        AlertTipDialog.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlertTipDialog.getInstance().onPause();
    }

    private void initAdapter() {
        itemAdapter = new SimpleItemAdapter(mData);
        itemAdapter.setArrowDrawable(R.drawable.icon_loupe);
        itemAdapter.isOnlyClickRightArrowWork(true);
        LinearLayoutManager manager =new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        // swipe to clear the reboot time
        if (type == 3) {
            // Gives each row a single red right-side item that is 80 by 44 dp, converted to pixels
            // for the current screen.
            recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
                @Override
                public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                    SwipeMenuItem addDeviceItem = new SwipeMenuItem(InquireHeartbeatValueActivity.this); // 各种文字和图标属性设置
                    addDeviceItem.setWidth(ScreenUtils.dip2px(InquireHeartbeatValueActivity.this, 80));
                    addDeviceItem.setHeight(ScreenUtils.dip2px(InquireHeartbeatValueActivity.this, 44));
                    addDeviceItem.setText(R.string.clear);
                    addDeviceItem.setTextColor(ContextCompat.getColor(recyclerView.getContext(), R.color.normal_white));
                    addDeviceItem.setBackground(R.color.normal_red);
                    swipeRightMenu.addMenuItem(addDeviceItem); // 在Item右侧添加一个菜单。
                }
            });
            recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                    // Closes the swiped menu, then sends the clear command for the row at this
                    // adapter position.
                    menuBridge.closeMenu();
                    clickClearRebootTime(position);
                }
            });
        }
        // Dispatches by type to the matching single-device query. With any type other than 1, 2 or
        // 3, a click does nothing.
        itemAdapter.setListener((view, position) -> {
            if (type == 1) {
                clickGetSinglePeriodValue(position);
            } else if (type == 2) {
                clickGetSingleTimeoutValue(position);
            } else if (type == 3) {
                clickGetSingleRebootValue(position);
            }
        });
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * Sends a clear-reboot command to one device. On success the row returns to its unqueried
     * look, with empty content and the arrow shown, so it can be queried again. On failure, the
     * name at the same index in deviceEntities is shown in the tip dialog.
     */
    private void clickClearRebootTime(int position) {
        showLoading();
        new ClearHeartbeatRebootSendCommandByBleManager().startConfig(mData.get(position).getDeviceId(), new OperationListener() {
            @Override
            public void onSuccess() {
                InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                    dismissLoading();
                    mData.get(position).setContent("");
                    mData.get(position).setShowArrow(true);
                    itemAdapter.notifyItemChanged(position);
                });
            }

            @Override
            public void onFail(String description, String tips) {
                InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                    dismissLoading();
                    AlertTipDialog.getInstance().show(InquireHeartbeatValueActivity.this,
                            getString(R.string.progress_failed, deviceEntities.get(position).getName()));
                });
            }
        });
    }

    /**
     * Reads one device's reboot setting. Only the low callback value is shown; high is not used. A
     * successful read hides the arrow so the row shows the value instead.
     */
    private void clickGetSingleRebootValue(final int position) {
        showLoading();
        new GetHeartbeatRebootSendCommandByBleManager().startConfig(mData.get(position).getDeviceId(), new GetHeartbeatListener() {
            @Override
            public void onSuccess(int low, int high) {
                InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                    dismissLoading();
                    mData.get(position).setContent("" + low);
                    mData.get(position).setShowArrow(false);
                    itemAdapter.notifyItemChanged(position);
                });
            }

            @Override
            public void onFail(String description, String tips) {
                InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                    dismissLoading();
                    AlertTipDialog.getInstance().show(InquireHeartbeatValueActivity.this,
                            getString(R.string.progress_failed, deviceEntities.get(position).getName()));
                });
            }
        });
    }

    /**
     * Same flow as the reboot query, but it uses the period manager and also shows only the low
     * value.
     */
    private void clickGetSinglePeriodValue(final int position) {
        showLoading();
        new GetHeartbeatPeriodSendCommandByBleManager().startConfig(mData.get(position).getDeviceId(), new GetHeartbeatListener() {
            @Override
            public void onSuccess(int low, int high) {
                InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                    dismissLoading();
                    mData.get(position).setContent("" + low);
                    mData.get(position).setShowArrow(false);
                    itemAdapter.notifyItemChanged(position);
                });
            }

            @Override
            public void onFail(String description, String tips) {
                InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                    dismissLoading();
                    AlertTipDialog.getInstance().show(InquireHeartbeatValueActivity.this,
                            getString(R.string.progress_failed, deviceEntities.get(position).getName()));
                });
            }
        });
    }

    /**
     * The timeout row shows both callback values as low/high. For example, 5 and 10 become "5/10".
     */
    private void clickGetSingleTimeoutValue(final int position) {
        showLoading();
        new GetHeartbeatTimeoutSendCommandByBleManager().startConfig(mData.get(position).getDeviceId(), new GetHeartbeatListener() {
            @Override
            public void onSuccess(int low, int high) {
                InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                    dismissLoading();
                    mData.get(position).setContent(low + "/" + high);
                    mData.get(position).setShowArrow(false);
                    itemAdapter.notifyItemChanged(position);
                });
            }

            @Override
            public void onFail(String description, String tips) {
                InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                    dismissLoading();
                    AlertTipDialog.getInstance().show(InquireHeartbeatValueActivity.this,
                            getString(R.string.progress_failed, deviceEntities.get(position).getName()));
                });
            }
        });
    }


    private void initData() {
        // A missing extra falls back to 1, the period query.
        type = getIntent().getIntExtra("TYPE", 1);
        showLoading();
        // Loads the devices on an io thread and builds the rows on the main thread. The
        // subscription is handed to the base activity's addDispose.
        addDispose(DeviceRepository.getInstance().getAllObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceEntitiesList -> {
                    // A null list still reaches callAfterLoadData, so the screen is set up with no
                    // rows.
                    if (deviceEntitiesList != null) {
                        deviceEntities.addAll(deviceEntitiesList);
                        for (DeviceEntity e : deviceEntitiesList) {
                            SimpleItemBean bean = new SimpleItemBean();
                            // Each row starts unqueried: empty content, arrow shown, and an icon
                            // picked from the hardware name. The deviceId comes from getDid and is
                            // the id that every BLE command in this screen sends.
                            mData.add(bean);
                            bean.setTitle(e.getName());
                            bean.setResId(DeviceUiMap.getDeviceUiMapWithEmptyCheck(e.getHardwareName()).onResId);
                            bean.setContent("");
                            bean.setShowArrow(true);
                            bean.setDeviceId(e.getDid());
                        }
                    }
                    // Setup runs before the loading overlay is dismissed, so the list is attached
                    // by the time the overlay disappears.
                    callAfterLoadData();
                    dismissLoading();
                }));
    }

    private void initFinds() {
        tvTitle = findViewById(R.id.mainTitleTv);
        ivLeft = findViewById(R.id.leftIv);
        ivRight = findViewById(R.id.rightIv);
        recyclerView = findViewById(R.id.lv_inquire_heartbeat);
    }

    private void initView() {
        initImmersionBar();
        // Any type other than 1, 2 or 3 leaves the title as it is in the layout.
        if (type == 1) {
            tvTitle.setText(R.string.heart_beat_period);
        } else if (type == 2) {
            tvTitle.setText(R.string.heart_beat_timeout);
        } else if (type == 3) {
            tvTitle.setText(R.string.heart_beat_reboot);
        }
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        // The right icon starts the query of every device.
        ivRight.setImageResource(R.drawable.icon_loupe_all);

        ivLeft.setOnClickListener(v -> finish());
        ivRight.setOnClickListener(v -> clickRightIcon());
    }

    /**
     * Clears every row's previous result, then starts the sequential batch for the current type.
     */
    private void clickRightIcon() {
        for (SimpleItemBean bean : mData) {
            bean.setShowArrow(true);
            bean.setContent("");
        }
        itemAdapter.notifyDataSetChanged();
        // temps receives the same bean objects as mData. Updating a bean taken from temps
        // therefore changes the displayed row.
        temps.clear();
        temps.addAll(mData);
        // The batch starts at the first row, matching the first bean that will be removed from
        // temps.
        position = 0;
        showLoading();
        if (type == 1) {
            processClickPeriodAll();
        } else if (type == 2) {
            processClickTimeoutAll();
        } else if (type == 3) {
            processClickRebootAll();
        }
    }

    /**
     * Queue of rows still waiting in a batch. Each step removes its device from the front.
     */
    private List<SimpleItemBean> temps = new ArrayList<>();
    /**
     * Index of the batch's current device in mData and deviceEntities. It advances once per
     * device, on success or failure, keeping pace with the removals from temps.
     */
    int position = 0;

    /**
     * Takes the front device from temps and queries it. Either callback advances position and
     * calls this method again, so only one command is in flight at a time. For example, with rows
     * A, B and C, A runs at position 0, then B at 1, then C at 2. The fourth call finds temps
     * empty and removes the loading overlay.
     */
    private void processClickRebootAll() {
        if (temps.size() > 0) {
            SimpleItemBean bean = temps.remove(0);
            new GetHeartbeatRebootSendCommandByBleManager().startConfig(bean.getDeviceId(), new GetHeartbeatListener() {
                @Override
                public void onSuccess(int low, int high) {
                    InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                        // bean is the row object itself, so this shows the result even though the
                        // notify below uses the counter.
                        bean.setContent("" + low);
                        bean.setShowArrow(false);
                        // position still points at this bean's row here, because the increment
                        // comes after the notify.
                        itemAdapter.notifyItemChanged(position);
                        position++;
                        processClickRebootAll();
                    });
                }

                @Override
                public void onFail(String description, String tips) {
                    // The name is read before position advances, so the message names the device
                    // that failed rather than the next one.
                    String name = deviceEntities.get(position).getName();
                    position++;
                    processClickRebootAll();
                    // The failure appears as a short toast, so the batch goes on without waiting
                    // for the user.
                    InquireHeartbeatValueActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), getString(R.string.progress_failed,
                            name), Toast.LENGTH_SHORT).show());
                }
            });
        } else {
            dismissLoading();
        }
    }

    /**
     * Period counterpart of the reboot batch, with the same queue, counter and stopping rule,
     * showing only the low value.
     */
    private void processClickPeriodAll() {
        if (temps.size() > 0) {
            SimpleItemBean bean = temps.remove(0);
            new GetHeartbeatPeriodSendCommandByBleManager().startConfig(bean.getDeviceId(), new GetHeartbeatListener() {
                @Override
                public void onSuccess(int low, int high) {
                    InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                        bean.setContent("" + low);
                        bean.setShowArrow(false);
                        itemAdapter.notifyItemChanged(position);
                        position++;
                        processClickPeriodAll();
                    });
                }

                @Override
                public void onFail(String description, String tips) {
                    // As in the reboot batch, the failed device's name is read before the counter
                    // advances.
                    String name = deviceEntities.get(position).getName();
                    position++;
                    processClickPeriodAll();
                    InquireHeartbeatValueActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), getString(R.string.progress_failed,
                            name), Toast.LENGTH_SHORT).show());
                }
            });
        } else {
            dismissLoading();
        }
    }


    /**
     * Timeout counterpart of the reboot batch. Each successful row shows low/high, for example
     * "3/7".
     */
    private void processClickTimeoutAll() {
        if (temps.size() > 0) {
            SimpleItemBean bean = temps.remove(0);
            new GetHeartbeatTimeoutSendCommandByBleManager().startConfig(bean.getDeviceId(), new GetHeartbeatListener() {
                @Override
                public void onSuccess(int low, int high) {
                    InquireHeartbeatValueActivity.this.runOnUiThread(() -> {
                        bean.setContent(low + "/" + high);
                        bean.setShowArrow(false);
                        itemAdapter.notifyItemChanged(position);
                        position++;
                        processClickTimeoutAll();
                    });
                }

                @Override
                public void onFail(String description, String tips) {
                    // The name is captured before the next device is started, so the toast names
                    // the device that failed.
                    String name = deviceEntities.get(position).getName();
                    position++;
                    processClickTimeoutAll();
                    InquireHeartbeatValueActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), getString(R.string.progress_failed,
                            name), Toast.LENGTH_SHORT).show());
                }
            });
        } else {
            // Reached when temps is empty, including a batch with no devices at all. The overlay
            // shown in clickRightIcon is removed here.
            dismissLoading();
        }
    }
}
