/*
 * Lets the user pick which remote-type devices linked to a gateway entity should be synced to it,
 * then sends that selection over HTTP or over BLE. The list rows come from devices that are both
 * remote-type by hardware name and listed among the gateway's sub-device ids. These devices come
 * either from a list handed to newInstance or from the database. Rows are toggled by item taps or
 * by the Select All and Clear buttons. The bottom save bar appears only while something is
 * selected. Save opens a dialog whose cancel button starts the BLE sync at once, while its OK
 * button sends the user to Wi-Fi settings. On return, onResume asks the gateway for its IP over
 * BLE and uses HTTP only if the phone sits on the same subnet. The flags isClickJumpWifi and
 * isSyncing tie that round trip together across resumes.
 */
package com.galnorex.mesh.ui.fragments.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseImmersionFragment;
import com.galnorex.mesh.bean.database2uidata.ProductType;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.bean.uimap.PlexyRemoteSelectUiBean;
import com.galnorex.mesh.managers.add.device.pangu.PanguAddDeviceByHttpManager;
import com.galnorex.mesh.managers.add.device.pangu.PanguSyncRemoteByBleManager;
import com.galnorex.mesh.managers.edit.device.DeviceGetIpAddressManager;
import com.galnorex.mesh.managers.interfaces.OnResultDeviceEntityListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.gateway.PanguConfigActivity;
import com.galnorex.mesh.ui.adapter.PlexyRemoteSelectAdapter;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.MyDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PlexyConfigRemoteFragment extends BaseImmersionFragment {
    private final String TAG = "PlexyConfigRemoteFragment";

    private TextView tvTitle;
    private ImageView ivLeft, ivRight;
    private RecyclerView recyclerView;

    private Button btnClear, btnSelectAll;

    private LinearLayout bottom_layout;

    /**
     * The gateway entity, set only through newInstance; its sub-device ids filter the list, and it
     * is the target passed to all three managers.
     */
    private DeviceEntity plexyEntity;

    private PlexyRemoteSelectAdapter adapter;

    /**
     * Set when the user leaves for Wi-Fi settings so that the next onResume starts the IP check;
     * every failure or subnet mismatch clears it again.
     */
    private boolean isClickJumpWifi = false;
    /**
     * Set when the IP request starts so that further resumes during the request do not start a
     * second one; cleared on failure or mismatch, and left set on HTTP success because the
     * fragment pops.
     */
    private boolean isSyncing = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plexy_config_remote, container, false);
        initBySubAfterBindView(view.findViewById(R.id.toolbar));
        initFinds(view);

        return view;
    }

    private void initFinds(View view) {
        tvTitle = view.findViewById(R.id.mainTitleTv);
        ivLeft = view.findViewById(R.id.leftIv);
        ivRight = view.findViewById(R.id.rightIv);

        recyclerView = view.findViewById(R.id.recyclerView);

        bottom_layout = view.findViewById(R.id.bottom_layout);

        bottom_layout = view.findViewById(R.id.bottom_layout);
        btnClear = view.findViewById(R.id.btnClear);
        btnSelectAll = view.findViewById(R.id.btnSelectAll);

        btnSelectAll.setOnClickListener(view1 -> clickSelectAll() );
        btnClear.setOnClickListener(view1 -> clickClear());

        view.findViewById(R.id.addDeviceBt).setOnClickListener(view1 -> clickSave());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("TAG", "onDestroyView: 不显示了" );
        if (getActivity() instanceof PanguConfigActivity){
            ((PanguConfigActivity)getActivity()).showContainer();
        }
    }

    private void clickClear() {
        // The tapped button gets the highlighted shape, and the other button's background is made
        // fully transparent, so only one of the two looks active.
        btnClear.setBackground(Objects.requireNonNull(getContext()).getDrawable(R.drawable.shape_btn_login));
        btnSelectAll.getBackground().setAlpha(0);

        for (PlexyRemoteSelectUiBean bean : data) {
            bean.isSelected = false;
        }
        adapter.notifyDataSetChanged();

        // Nothing is selected after clearing, so the save bar is hidden; INVISIBLE keeps its space
        // in the layout.
        isShowSaveButton(false);
    }

    private void clickSelectAll() {
        btnSelectAll.setBackground(Objects.requireNonNull(getContext()).getDrawable(R.drawable.shape_btn_login));
        btnClear.getBackground().setAlpha(0);

        for (PlexyRemoteSelectUiBean items : data) {
            items.isSelected = true;
        }
        adapter.notifyDataSetChanged();

        isShowSaveButton(true);
    }

    private void clickSave() {
        // Saving never syncs directly; the path is chosen in the dialog.
        showConnectWifiDialog();
    }

    private void showConnectWifiDialog() {
        Log.e(TAG, "showConnectWifiDialog: 调用了");
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        // The dialog is shown before its texts and listeners are set. Cancel is labelled as the
        // BLE option and runs processSyncByBle right away. OK opens system Wi-Fi settings in a new
        // task and raises isClickJumpWifi for onResume.
        confirmDialog.show();
        confirmDialog.setConfirmTitle(R.string.dialog_plexy_connect_same_wifi);
        confirmDialog.setOk(R.string.dialog_action_jump_setting);
        confirmDialog.setCancel(R.string.dialog_action_use_ble);
        confirmDialog.setOkListener(() -> {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            isClickJumpWifi = true;
        });
        confirmDialog.setCancelListener(this::processSyncByBle);

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on first display and after every dialog or Toast. The IP check starts
        // only when the user came back from Wi-Fi settings and no request is in flight.
        if (!isSyncing) {
            if (isClickJumpWifi) {
                processGetIpAddressByBle();
            }
        }
    }

    /**
     * The loading indicator was already shown by processGetIpAddressByBle, so this method only
     * dismisses it. The manager receives the gateway, the full device list and every row with its
     * isSelected flag. Success closes the fragment. Failure clears both flags, so a later trip to
     * Wi-Fi settings can retry.
     */
    private void processSyncByHttp(){
        Log.e(TAG, "processAddDeviceByHttp: 开始通过Http同步数据");
        PanguAddDeviceByHttpManager manager = new PanguAddDeviceByHttpManager();
        manager.startConfig(plexyEntity, allDeviceEntity, data, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 同步成功");
                dismissLoadingBase();
                pop();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 同步失败， msg = " + msg);
                dismissLoadingBase();
                showDialogBase(msg);
                isSyncing = false;
                isClickJumpWifi = false;
            }
        });
    }

    /**
     * Asks the gateway over BLE for its current IP; the entity returned in onResult carries it in
     * ipAddress.
     */
    private void processGetIpAddressByBle(){
        Log.e(TAG, "processGetIpAddressByBle: 开始请求IP地址");
        showLoadingBase();
        isSyncing = true;
        DeviceGetIpAddressManager manager = new DeviceGetIpAddressManager();
        manager.startSync(plexyEntity, new OnResultDeviceEntityListener() {
            @Override
            public void onResult(DeviceEntity deviceEntity) {
                Log.e(TAG, "onResult: 请求IP成功");
                byte[] wifiIpByte = LUtils.getWifiInsideIpAddressByte(App.get());
                //不能比较末尾的 byte
                if (wifiIpByte[0] == deviceEntity.ipAddress[0] && wifiIpByte[1] == deviceEntity.ipAddress[1] && wifiIpByte[2] == deviceEntity.ipAddress[2]){
                    processSyncByHttp();
                }else {
                    // On a mismatch both flags are reset and the dialog is shown again. The user
                    // can then switch networks and return, which triggers a fresh check, or fall
                    // back to BLE.
                    isSyncing = false;
                    isClickJumpWifi = false;
                    dismissLoadingBase();
                    showConnectWifiDialog();
                }

            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 请求IP失败, msg = " + msg);
                dismissLoadingBase();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                isSyncing = false;
                isClickJumpWifi = false;
            }
        });
    }

    private void processSyncByBle(){
        showLoadingBase();
        // The BLE path sends only the gateway and the selected rows; unlike HTTP it does not use
        // allDeviceEntity or touch the two flags.
        PanguSyncRemoteByBleManager manager = new PanguSyncRemoteByBleManager();
        manager.startConfig(plexyEntity, data, new OperationListener() {
            @Override
            public void onSuccess() {
                dismissLoadingBase();
                pop();
            }

            @Override
            public void onFail(String code, String msg) {
                dismissLoadingBase();
                showDialogBase(msg);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initAdapter must run before initData, because both branches of initData call
        // adapter.notifyDataSetChanged on the adapter created there.
        initView();

        initAdapter();

        initData();
    }

    private void initAdapter() {
        // The adapter holds the same list object as data. Rows are added and flipped in place and
        // then notified, so data must never be reassigned.
        adapter = new PlexyRemoteSelectAdapter(data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The lambda's data parameter is the tapped row, not the field. Its flag is flipped and
        // only that position is redrawn. The save bar is then recomputed from all rows.
        adapter.setOnItemClickListener((view, viewType, data, position) -> {
            data.isSelected = !data.isSelected;
            adapter.notifyItemChanged(position);
            //判断保存按钮是否禁用
            showAddButton();
        });
        recyclerView.setAdapter(adapter);

        MyDividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(Objects.requireNonNull(getContext()),R.drawable.divider_pop_recovery_question);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Shows the bar as soon as one selected row is found; an empty list or no selection hides it.
     */
    private void showAddButton() {
        for (PlexyRemoteSelectUiBean items : data) {
            if (items.isSelected) {
                isShowSaveButton(true);
                return;
            }
        }
        isShowSaveButton(false);
    }

    private void isShowSaveButton(boolean isShow) {
        if (isShow) {
            bottom_layout.setVisibility(View.VISIBLE);
        } else {
            bottom_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set only by the two-argument newInstance; it makes initData use allDeviceEntity instead of
     * querying the database.
     */
    private boolean isNoNeedReadDatabase = false;
    /**
     * Either the caller's list or, after the database read, every stored device except gateways;
     * it is passed whole to the HTTP sync.
     */
    private List<DeviceEntity> allDeviceEntity = new ArrayList<>();

    private List<PlexyRemoteSelectUiBean> data = new ArrayList<>();

    /**
     * Both branches build rows by the same rule. A device gets one row when its hardware name is
     * remote-type and its did equals some sub-device devId. The break keeps it to one row even if
     * that id appears twice among the sub-devices. Rows follow the device list order.
     */
    private void initData() {
        if (isNoNeedReadDatabase) {
            for (DeviceEntity allEntity : allDeviceEntity) {
                if (DeviceBlackList.isRemoteList(allEntity.getHardwareName())) {
                    for (PanguSubDeviceBean subDeviceBean : plexyEntity.getPanguSubDevices()) {
                        if (subDeviceBean.devId == allEntity.getDid()) {
                            PlexyRemoteSelectUiBean uiBean = new PlexyRemoteSelectUiBean();
                            uiBean.name = allEntity.getName();
                            uiBean.type = allEntity.getHardwareName();
                            uiBean.entity = allEntity;
                            // The row icon is the on-state resource that DeviceUiMap maps to the
                            // hardware name.
                            uiBean.imageResOn = DeviceUiMap.getDeviceUiMapWithEmptyCheck(allEntity.getHardwareName()).onResId;
                            data.add(uiBean);
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // The database is read on the io scheduler and handled on the main thread. The
            // subscription is registered with addDispose, and allDeviceEntity is filled in the
            // same pass that builds the rows.
            addDispose(DeviceRepository.getInstance().getAllObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(dbEntityList -> {
                        for (DeviceEntity allEntity : dbEntityList) {
                            if (ProductType.PANGU != ProductType.getByName(allEntity.getHardwareName())) {
                                // Pangu gateways are left out of the device list
                                allDeviceEntity.add(allEntity);
                            }
                            if (DeviceBlackList.isRemoteList(allEntity.getHardwareName())) {
                                for (PanguSubDeviceBean subDeviceBean : plexyEntity.getPanguSubDevices()) {
                                    if (subDeviceBean.devId == allEntity.getDid()) {
                                        PlexyRemoteSelectUiBean uiBean = new PlexyRemoteSelectUiBean();
                                        uiBean.name = allEntity.getName();
                                        uiBean.type = allEntity.getHardwareName();
                                        uiBean.entity = allEntity;
                                        uiBean.imageResOn = DeviceUiMap.getDeviceUiMapWithEmptyCheck(allEntity.getHardwareName()).onResId;
                                        data.add(uiBean);
                                        break;
                                    }
                                }
                            }

                        }
                        adapter.notifyDataSetChanged();
                    })
            );
        }
    }

    private void initView() {
        // The title is forced to upper case, and only the left back icon is shown; it pops this
        // fragment.
        tvTitle.setText(getString(R.string.grant_authorization));
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        ivLeft.setOnClickListener(v -> pop());
    }

    /**
     * With this factory the device list is read from the database when the view is created.
     */
    public static PlexyConfigRemoteFragment newInstance(DeviceEntity plexyEntity) {
        PlexyConfigRemoteFragment fragment = new PlexyConfigRemoteFragment();
        fragment.plexyEntity = plexyEntity;
        return fragment;
    }

    /**
     * The caller's list is used as given, without a database read and without removing gateways,
     * for both the rows and the HTTP sync.
     */
    public static PlexyConfigRemoteFragment newInstance(DeviceEntity plexyEntity, List<DeviceEntity> allDeviceEntity) {
        PlexyConfigRemoteFragment fragment = new PlexyConfigRemoteFragment();
        fragment.plexyEntity = plexyEntity;
        fragment.allDeviceEntity = allDeviceEntity;
        fragment.isNoNeedReadDatabase = true;
        return fragment;
    }
}
