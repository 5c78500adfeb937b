/*
 * Lets the user pick one of two gateway kinds from a list and opens that kind's setup screen.
 * Index 0 is CCGW and index 1 is PGW. Tapping an item marks only that bean selected and reveals
 * the set-up button, which acts on the first selected bean. In offline mode the CCGW path first
 * goes through two confirm dialogs and uploads the local mesh with TuyaQrUploadManager. On success
 * it clears offline mode on the current place and saves it. The screen closes itself whenever a
 * RegisterWifiSuccess event arrives on RxBus.
 */
package com.galnorex.mesh.ui.activitys.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.bean.GatewaySelectItemBean;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.manager.TuyaQrUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.ui.adapter.SelectGatewayAdapter;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.ConfirmDialog;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SelectGatewayActivity extends BaseActivity {

    private final String TAG = getTAG();

    private RecyclerView recyclerView;
    private SelectGatewayAdapter adapter;
    private Button btnSetUp;
    /**
     * The order of the list matters, because initListener maps position 0 to CCGW and position 1
     * to PGW.
     */
    private ArrayList<GatewaySelectItemBean> realShowBeans = new ArrayList<>();

    /**
     * Set after the first failure of an upload attempt, so later onFail calls in that attempt skip
     * the rollback.
     */
    private boolean isProcessUndo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gateway);

        // This closes the picker when another screen posts RegisterWifiSuccess, for example the
        // reset instruction's "not now" choice.
        addDispose(RxBus.get().toObservable(RxEvents.RegisterWifiSuccess.class).subscribe(success -> finish()));

        initImmersionBar();
        initFinds();
        // initData must run before initAdapter, because the adapter is built on the filled list.
        initData();
        initAdapter();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle changes to the shared tip dialog, which the set-up button may show.
        AlertTipDialog.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlertTipDialog.getInstance().onPause();
    }

    private void initListener() {
        btnSetUp.setOnClickListener(view -> {
            // Handles only the first selected bean, then breaks out of the loop. If nothing is
            // selected, the click does nothing.
            for (int index = 0; index < realShowBeans.size(); index++) {
                if (realShowBeans.get(index).isSelect()) {
                    if (index == 0) {
                        // Offline mode is checked before the existing-gateway check, so an offline
                        // user is always sent to the upload flow first.
                        if (GlobalBean.offLineMode) {
                            showNeedUploadMeshDialog();
                        } else if (NortazoManager.isHaveGateway && NortazoManager.gatewayBean != null) {
                            AlertTipDialog.getInstance().show(SelectGatewayActivity.this, getString(R.string.dialog_no_more_gateway));
                        } else {
                            startActivity(new Intent(SelectGatewayActivity.this, GatewayConfigActivity.class));
                            finish();
                        }
                    } else if (index == 1) {
                        if (NortazoManager.isHavePangu) {
                            AlertTipDialog.getInstance().show(SelectGatewayActivity.this, getString(R.string.dialog_no_more_gateway));
                        } else {
                            startActivity(new Intent(SelectGatewayActivity.this, PanguConfigActivity.class));
                            finish();
                        }
                    }
                    break;
                }
            }
        });
    }

    private void showNeedUploadMeshDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_title_add_gateway_need_upload);
        // Confirming this dialog opens a second confirmation, and only that second one starts the
        // upload.
        dialog.setOkListener(() -> runOnUiThread(this::showConfirmUploadMeshDialog));
    }

    private void showConfirmUploadMeshDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setConfirmTitle(R.string.dialog_title_confirm_upload_mesh);
        dialog.setOkListener(() -> runOnUiThread(this::processTuyaUpload));
    }

    private void processTuyaUpload() {
        // Offline mode is cleared up front and set back to true in onFail.
        GlobalBean.offLineMode = false;
        showLoading();
        // Reset so that a fresh attempt's first failure is handled again.
        isProcessUndo = false;
        TuyaQrUploadManager tuyaQrUploadManager = new TuyaQrUploadManager(this);
        // This flag is held true only while the upload runs, and each outcome sets it back to
        // false.
        GlobalBean.getInstance().setRemoveMeshSelf(true);
        tuyaQrUploadManager.startUpload(new UploadListener() {
            @Override
            public void onSuccess() {
                GlobalBean.getInstance().setRemoveMeshSelf(false);
                showDialog(getString(R.string.success));
                dismissLoading();
                updateLocal();
            }

            @Override
            public void onFail(String code, String msg) {
                // Only the first failure of this attempt restores offline mode and rolls back. Any
                // later failures return here.
                if (isProcessUndo) {
                    return;
                }
                GlobalBean.getInstance().setRemoveMeshSelf(false);
                GlobalBean.offLineMode = true;
                dismissLoading();
                showDialog(msg);
                // Reverts the upload while keeping the local mesh data, then marks the rollback as
                // done.
                tuyaQrUploadManager.undoAndKeepLocal();
                Log.e(TAG, "上云失败, msg = " + msg);
                isProcessUndo = true;
            }
        });
    }

    private void updateLocal() {
        // Runs only after a successful upload, so the saved place matches the now-online state.
        App.get().getCurrentPlace().setOffLineMode(false);
        // Saves the place on the io scheduler, and the result is not observed.
        addDispose(PlaceRepository.getInstance().createOrUpdate(App.get().getCurrentPlace()).subscribeOn(Schedulers.io()).subscribe());
    }

    private void initData() {
        GatewaySelectItemBean ccgw = new GatewaySelectItemBean();
        ccgw.setSubTitle(getString(R.string.item_title_ccgw));
        ccgw.setTitle("CCGW");
        ccgw.setDrawableResId(R.drawable.gateway_icon);
        realShowBeans.add(ccgw);

        GatewaySelectItemBean pim = new GatewaySelectItemBean();
        pim.setSubTitle(getString(R.string.item_title_pim));
        pim.setTitle("PGW");
        pim.setDrawableResId(R.drawable.pim_icon);
        realShowBeans.add(pim);
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectGatewayAdapter(realShowBeans);
        // Uses the listener's index argument. Selecting index 1 sets bean 1 to true and bean 0 to
        // false, so at most one bean is ever selected.
        adapter.setOnItemClickListener((view, position, bean, index) -> {
            btnSetUp.setVisibility(View.VISIBLE);
            for (int realShowBeanIndex = 0; realShowBeanIndex < realShowBeans.size(); realShowBeanIndex++) {
                if (realShowBeanIndex == index) {
                    realShowBeans.get(realShowBeanIndex).setSelect(true);
                } else {
                    realShowBeans.get(realShowBeanIndex).setSelect(false);
                }
            }
            // A full refresh is needed because any bean's selection state may have changed.
            adapter.notifyDataSetChanged();
        });
        recyclerView.setAdapter(adapter);
    }

    private void initFinds() {
        recyclerView = findViewById(R.id.recyclerView);
        btnSetUp = findViewById(R.id.addDeviceBt);
    }

    /**
     * The View argument is unused and only fills the click-handler signature.
     */
    public void onLeftClick(View view) {
        finish();
    }
}
