/*
 * Shows a multi-view device's key slots in a full-screen bottom popup, four slots per page, and
 * lets the user page through, rename, add, delete, reorder and sync those slots. The popup is
 * built and shown on construction, but it has no slots until a caller passes them to refreshData.
 * refreshData repaints the MultiViewLayout and rebuilds pageContentMap, and the page buttons and
 * checks then read that map and datas. Add, delete, rename, reorder and sync are handed to manager
 * classes, and their callbacks update datas, GlobalBean.mvConfigMap and the view.
 * GlobalBean.lastMultiViewPage is shared state that chooses which page each refresh shows.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.managers.control.multiview.MultiViewPageNameManager;
import com.galnorex.mesh.managers.control.multiview.listener.OperationMultiViewBindListener;
import com.galnorex.mesh.managers.edit.device.FindMeManager;
import com.galnorex.mesh.managers.edit.device.multiview.MultiViewBindManager;
import com.galnorex.mesh.managers.edit.device.multiview.MultiViewDeletePageManager;
import com.galnorex.mesh.managers.edit.device.multiview.MultiViewReorderManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.multiview.MultiViewWifiConfigActivity;
import com.galnorex.mesh.ui.adapter.multiviewAdapter.MultiViewAdapter;
import com.galnorex.mesh.ui.adapter.multiviewAdapter.MultiViewLayout;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;
import com.galnorex.mesh.view.RenameMultiViewDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the MultiViewLayout callbacks overridden here, onAddOrDeletePage and onEdit have empty
 * bodies. Page changes, item taps and long presses do real work.
 */
public class MultiviewControlPop extends BottomPop implements MultiViewLayout.OnAddOrDeletePage,
        MultiViewLayout.OnPageChangedListener, MultiViewLayout.OnEditModeListener,
        MultiViewLayout.OnViewPageItemListener {

    /**
     * Used to inflate the layout, build dialogs and toasts, read strings and start the Wi-Fi
     * config activity.
     */
    private Context mContext;

    private View contentView;

    private TextView deviceNameTv;
    private ImageView prePageIv;
    private MultiViewLayout container;
    private TextView deviceIdTv;
    private ImageView nextPageIv;
    private Button btnAddPage, btnDelPage;
    private View backIv;

    /**
     * Supplies the icon, display name, model id and device entity shown in the header.
     */
    private MultiviewControlUiBean itemData;

    boolean isLastPage = false;

    /**
     * May be null. Every use checks it first, so the popup also works with no listener set.
     */
    private Listener listener;
    /**
     * Replaced by the entity returned from the repository after a page is added, so later
     * operations use the stored copy.
     */
    private DeviceEntity mDeviceEntity;

    /**
     * Starts with an empty list. Its isReorder flag switches between normal taps and reorder mode.
     */
    private MultiViewAdapter mItemsAdapter;

    private LinearLayout rootAddDeletePage;
    private Button savePageBt, saveReorderBt;
    private TextView titleTv, saveTv, pageNumTx,pageNameTx;

    private TextView deviceFindMe;
    /**
     * Holds every slot of every page in hole order. refreshData replaces this reference with the
     * caller's list, so in-place edits here also change that caller's list.
     */
    private List<MultiviewControlUiBean.KeyConfig> datas = new ArrayList<>();
    private String pageName = "";


    /**
     * The call order matters. init inflates contentView and shows the popup, fbid looks views up
     * in contentView, and initEvent uses the views fbid found. showConfigWifiDialog may then open
     * a prompt over the visible popup.
     */
    public MultiviewControlPop(Context context, MultiviewControlUiBean itemData) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;

        mDeviceEntity = itemData.deviceEntity;

        init();
        fbid();
        initEvent();
        showConfigWifiDialog();
    }

    /**
     * Rebuilds pageContentMap before reading it. With no slots the delete button is hidden.
     * Otherwise it reads "clear page" when only one page exists and "delete page" when there are
     * more, which matches the two titles of the delete dialog.
     */
    private void judgeShow2Buttons() {
        initPageValue();
        if (datas != null && datas.size() > 0) {
            if (isCurrentPageShowClearBtn(container.getCurrentPage())) {
                btnDelPage.setVisibility(View.VISIBLE);
                if (container.getTotlePage() == 1) {
                    this.btnDelPage.setText(mContext.getString(R.string.btn_clear_page));
                } else {
                    this.btnDelPage.setText(mContext.getString(R.string.delete_page_tv));
                }
            } else {
                btnDelPage.setVisibility(View.GONE);
            }
        } else {
            btnDelPage.setVisibility(View.GONE);
        }
    }

    /**
     * No shown code changes this flag. While it is true, isCurrentPageShowClearBtn returns true
     * without inspecting slots, so the delete button shows on every page whenever any slots exist.
     */
    private boolean flagNoHideDelBtn = true;

    /**
     * With the flag off, a page qualifies if any of its slots has a positive dst_address or a
     * non-empty bindModelName. A page missing from the map gives false.
     */
    private boolean isCurrentPageShowClearBtn(int currentPage) {
        if (flagNoHideDelBtn) {
            return true;
        }
        if (pageContentMap.get(currentPage) != null) {
            for (MultiviewControlUiBean.KeyConfig keyConfig : pageContentMap.get(currentPage)) {
                if (keyConfig.dst_address > 0 || !keyConfig.bindModelName.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Maps a 0-based page index to that page's four slots. The lists hold the same KeyConfig
     * objects as datas, so removing them from datas works on those exact entries.
     */
    Map<Integer, List<MultiviewControlUiBean.KeyConfig>> pageContentMap = new HashMap<>();

    /**
     * Pads datas itself to a multiple of four with empty slots, then splits it into groups of
     * four. For example, six slots with holes 0 to 5 get padding holes 6 and 7, because each pad
     * reads the last entry's hole after the previous pad was added. That gives page 0 holes 0–3
     * and page 1 holes 4–7. An empty list gets no padding and leaves page 0 mapped to an empty
     * list.
     */
    private void initPageValue() {
        //按照哪个孔位进行排序
        Collections.sort(datas, (obj1, obj2) -> obj1.bindHole - obj2.bindHole);

        if (datas.size() % 4 != 0) {
            int i1 = datas.size() % 4;
            int i2 = 4 - i1;
            for (int i = 0; i < i2; i++) {
                MultiviewControlUiBean.KeyConfig padding = new MultiviewControlUiBean.KeyConfig();
                padding.bindHole = datas.get(datas.size() - 1).bindHole + 1;
                datas.add(padding);
            }
        }
        int page = 0;
        List<MultiviewControlUiBean.KeyConfig> item = new ArrayList<>();
        pageContentMap.clear();
        pageContentMap.put(0, item);
        // A new page list starts at every index from 4 upward that is divisible by four, so index
        // 8 opens page 2.
        for (int i = 0; i < datas.size(); i++) {
            if (i >= 4 && i % 4 == 0) {
                page++;
                item = new ArrayList<>();
                pageContentMap.put(page, item);
            }
            if (i < 4 + page * 4) {
                item.add(datas.get(i));
            }
        }
    }

    /**
     * Runs only for a device not yet configured, and only when GlobalBean says the popup was
     * entered by a long click. The config flag is saved on the io scheduler and the property
     * upload starts on the main thread afterwards, but the prompt opens at once without waiting
     * for the save.
     */
    private void showConfigWifiDialog() {
        if (!mDeviceEntity.isConfig()) {
            if (GlobalBean.getInstance().isMultiViewLongClickIn) {
                mDeviceEntity.setConfig(true);
                addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            /**
                             * 更新上传属性的标记位置
                             */
                            new PropertyUploadManager().startUpload(deviceEntity);
                        }));
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                confirmDialog.show();
                confirmDialog.setConfirmTitle(R.string.dialog_title_multi_view_no_wifi);
                confirmDialog.setCancel(R.string.dialog_action_not_now);
                confirmDialog.setOk(R.string.dialog_action_yes);
                // Accepting closes this popup and opens the Wi-Fi config screen, passing the
                // device entity under the "ENTITY" extra.
                confirmDialog.setOkListener(() -> {
                    dismiss();
                    Intent intent = new Intent(mContext, MultiViewWifiConfigActivity.class);
                    intent.putExtra("ENTITY", mDeviceEntity);
                    mContext.startActivity(intent);
                });
            }
        }
    }


    /**
     * Full screen with a transparent background, so the inflated layout draws everything. Outside
     * touches do not dismiss it. The interceptor returns false, so touches go through normal
     * dispatch. showAtLocation makes the popup visible while the constructor is still running.
     */
    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_multiview, null);
        setOutsideTouchable(false);
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reorder mode hides the add/delete row and the save button and shows only the save-reorder
     * button. Leaving it restores the normal layout.
     */
    private void isShowReorder(boolean isShow) {
        if (isShow) {
            rootAddDeletePage.setVisibility(View.GONE);
            savePageBt.setVisibility(View.GONE);
            saveReorderBt.setVisibility(View.VISIBLE);
        } else {
            rootAddDeletePage.setVisibility(View.VISIBLE);
            savePageBt.setVisibility(View.VISIBLE);
            saveReorderBt.setVisibility(View.GONE);

        }
    }

    /**
     * The layout is given one column and four rows, so each screen shows four slots, matching the
     * groups of four built by initPageValue.
     */
    private void fbid() {
        rootAddDeletePage = contentView.findViewById(R.id.rootAddDeletePage);
        saveReorderBt = contentView.findViewById(R.id.saveReorderBt);
        savePageBt = contentView.findViewById(R.id.savePageBt);
        titleTv = contentView.findViewById(R.id.titleTv);
        saveTv = contentView.findViewById(R.id.saveTv);
        pageNumTx = contentView.findViewById(R.id.page_num_tx);
        backIv = contentView.findViewById(R.id.backIv);
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        prePageIv = contentView.findViewById(R.id.prePageIv);

        pageNameTx = contentView.findViewById(R.id.page_name_tx);

        container = contentView.findViewById(R.id.container);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        deviceFindMe = contentView.findViewById(R.id.deviceFindMe);
        nextPageIv = contentView.findViewById(R.id.nextPageIv);

        View pageNameLy = contentView.findViewById(R.id.pageNameLy);

        List<MultiviewControlUiBean.KeyConfig> keyConfigs = new ArrayList<>();
        mItemsAdapter = new MultiViewAdapter(mContext, false, keyConfigs);

        container.setOnAddPage(this);
        container.setOnPageChangedListener(this);
        container.setOnEditModeListener(this);
        container.setOnViewPageItemListener(this);
        container.setSaAdapter(mItemsAdapter);
        container.setColCount(1);
        container.setRowCount(4);
        // Goes back only when the current page is above 0. Afterwards the name, buttons and arrows
        // refresh, and the page is stored in GlobalBean so the next refreshData returns to it.
        prePageIv.setOnClickListener(v -> {
            if (container.getCurrentPage() + 1 > 1) {
                container.onPrePage();
                setCurrentPageName(container.getCurrentPage());
                judgeShow2Buttons();
                judgeShowNextPreArrow();
                GlobalBean.getInstance().lastMultiViewPage = container.getCurrentPage();
            }
        });

        // Advances only while a later page exists. For example, on page index 2 of 3 the tap does
        // nothing.
        nextPageIv.setOnClickListener(v -> {
            if (container.getCurrentPage() + 1 < container.getTotlePage()) {
                container.onNextPage();
                setCurrentPageName(container.getCurrentPage());
                judgeShow2Buttons();
                judgeShowNextPreArrow();
                GlobalBean.getInstance().lastMultiViewPage = container.getCurrentPage();
            }
        });

        pageNameLy.setOnClickListener(v -> {
            showRenameDialog();
        });
    }

    /**
     * The dialog shows the current page name and a 1-based position, such as 2 of 3. Empty input
     * is ignored and sends no request.
     */
    private void showRenameDialog() {
        RenameMultiViewDialog confirmDialog = new RenameMultiViewDialog(mContext);
        confirmDialog.show();
        confirmDialog.setConfirmTitle(getCurrentPageName(container.getCurrentPage()));
        confirmDialog.setPageNum(container.getCurrentPage() + 1, container.getTotlePage());
        confirmDialog.setOkListener(s -> {
            Log.e(TAG, "onOk: 重命名的名字 = " + s);
            if (!s.isEmpty()) {
                processRenamePage(s);
            }
        });
    }

    /**
     * The label shows the new name, cut to sixteen characters as it is kept, only after the
     * device confirms it.
     */
    private void processRenamePage(final String name) {
        showLoading();
        // Sends the 0-based current page index. On failure the label keeps its old text and the
        // alert shows the manager's message after the error prefix.
        new MultiViewPageNameManager().startConfig(mDeviceEntity, container.getCurrentPage(), name, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 命名成功");
                dismissLoading();
                pageNameTx.setText(LUtils.subStr(name, 16));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 命名页失败，msg = " + msg);
                dismissLoading();
                showAlertDialog(mContext.getString(R.string.error_message_name) + msg);
            }
        });
    }

    private void setFindMeVisible(int currentPage) {
        if (currentPage == 1) {
            deviceFindMe.setVisibility(View.VISIBLE);
        } else {
            deviceFindMe.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The header action dismisses the popup first and then hands control to
     * listener.onMultiviewSetting.
     */
    private void initEvent() {
        titleTv.setText(R.string.setting);
        saveTv.setText(R.string.edit);

        ImageView img = contentView.findViewById(R.id.deviceIconIv);
        img.setImageResource(itemData.imageResOn);

        deviceNameTv.setText(itemData.multiviewName);

        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        saveTv.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onMultiviewSetting();
            }
        });

        btnAddPage = contentView.findViewById(R.id.addPageBt);
        // The listener hears of the tap only while there are fewer than ten pages, with the
        // 1-based current page and the total. clickAddPage runs either way and applies its own
        // limits.
        btnAddPage.setOnClickListener(v -> {
            if (container.getTotlePage() < 10) {
                if (listener != null) {
                    listener.onMultiviewAddPage(container.getCurrentPage() + 1, container.getTotlePage());
                }
            }
            clickAddPage();
        });

        btnDelPage = contentView.findViewById(R.id.delPageBt);
        // clickDeletePage only opens a confirmation, so the listener is told about the page as it
        // stands at tap time, before any deletion happens.
        btnDelPage.setOnClickListener(v -> {
            clickDeletePage(container.getCurrentPage());

            if (listener != null) {
                listener.onMultiviewDeletePage(container.getCurrentPage() + 1, container.getTotlePage());
            }
        });

        Button btnSave = contentView.findViewById(R.id.savePageBt);
        btnSave.setOnClickListener(view -> {
            if (listener != null) {
                listener.onMultiviewSave();
            }
            clickSave();
        });

        backIv.setOnClickListener(v -> {
            clickLeftBackArrow();
        });


        // The listener is notified, and then the flashing dialog opens and the find request
        // starts.
        deviceFindMe.setOnClickListener(view -> {
            if (listener != null) {
                listener.onMultiviewfindMe();
            }
            showFindMeDialog();
        });

        saveReorderBt.setOnClickListener(view -> clickSaveReorder());
    }

    /**
     * 点击保存排序
     */
    private void clickSaveReorder() {
        mItemsAdapter.isReorder = false;
        mItemsAdapter.clearAnimation();
        isShowReorder(false);

        // This copies the list but not the objects, so renumbering bindHole to the list position
        // also changes the same objects inside tempOrderList.
        List<MultiviewControlUiBean.KeyConfig> newDatas = new ArrayList<>(datas);
        //更新数据列表的孔位
        for (int i = 0; i < newDatas.size(); i++) {
            newDatas.get(i).bindHole = i;
        }
        int minIndex = 0;
        int maxIndex = 0;
        boolean flagMinTo = false;

        // tempOrderList keeps the pre-reorder order of those same objects, so a mismatch at index
        // i means the object there has moved. For example, order A,B,C,D becomes A,C,B,D and the
        // holes are renumbered to A0,C1,B2,D3. tempOrderList then reads holes 0,2,1,3, so min is 1
        // and max is 2. Both stay 0 when nothing moved.
        for (int i = 0; i < newDatas.size(); i++) {
            // A position whose previous occupant was bound but whose new occupant is not is
            // flagged with isNeedReset.
            if (tempOrderList.get(i).isBind && !newDatas.get(i).isBind) {
                newDatas.get(i).isNeedReset = true;
            }
            if (tempOrderList.get(i).bindHole != newDatas.get(i).bindHole) {
                if (!flagMinTo) {
                    minIndex = i;
                    flagMinTo = true;
                }
                maxIndex = i;
            }
        }

        datas.clear();
        datas.addAll(newDatas);

        // Rebuilt after renumbering, so each key matches the slot's new hole.
        GlobalBean.getInstance().mvConfigMap.clear();
        for (MultiviewControlUiBean.KeyConfig keyConfig : datas) {
            GlobalBean.getInstance().mvConfigMap.put(keyConfig.bindHole, keyConfig);
        }
        processReorderSave(newDatas, minIndex, maxIndex);
    }

    /**
     * Each confirmed slot is marked bound in both datas and mvConfigMap, found by matching hole.
     * onResult redraws the page whatever the outcome and lists the failed slot names joined by
     * commas.
     */
    private void processReorderSave(List<MultiviewControlUiBean.KeyConfig> newDatas, final int min, final int max) {
        showLoading();
        new MultiViewReorderManager().startReorder(mDeviceEntity, newDatas, min, max, new OperationMultiViewBindListener() {
            @Override
            public void onSuccessProgress(MultiviewControlUiBean.KeyConfig keyConfig) {
                Toast.makeText(mContext, String.format(mContext.getString(R.string.message_multi_view_reorder_success), keyConfig.bindModelName), Toast.LENGTH_LONG).show();
                for (MultiviewControlUiBean.KeyConfig config : datas) {
                    if (keyConfig.bindHole == config.bindHole) {
                        config.isBind = true;
                        GlobalBean.getInstance().mvConfigMap.get(config.bindHole).isBind = true;
                        break;
                    }
                }
            }

            @Override
            public void onFailProgress(MultiviewControlUiBean.KeyConfig keyConfig) {
                Toast.makeText(mContext, String.format(mContext.getString(R.string.message_multi_view_reorder_fail), keyConfig.bindModelName), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResult(List<MultiviewControlUiBean.KeyConfig> successKeyConfigs, List<MultiviewControlUiBean.KeyConfig> failKeyConfigs) {
                Log.e(TAG, "onResult: 成功数 = " + successKeyConfigs.size() + "/ 失败数 = " + failKeyConfigs.size());
                dismissLoading();
                //刷新页面数据
                refreshData(datas);
                if (failKeyConfigs.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (MultiviewControlUiBean.KeyConfig config : failKeyConfigs) {
                        builder.append(config.bindModelName).append(",");
                    }
                    showAlertDialog(String.format(mContext.getString(R.string.message_multi_view_reorder_fail), builder.toString()));
                }
            }
        });
    }

    /**
     * Leaving asks to save only when some slot has a target address but is not bound. Otherwise
     * the popup just closes.
     */
    private void clickLeftBackArrow() {
        if (isNeedSync()) {
            showSaveAndSyncDialogBeforeQuit();
        } else {
            dismiss();
        }
    }

    /**
     * Save runs the same sync as the save button. Cancel closes the popup without syncing.
     */
    private void showSaveAndSyncDialogBeforeQuit() {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
        confirmDialog.show();
        confirmDialog.setConfirmTitle(R.string.dialog_title_multi_view_save_sync);
        confirmDialog.setOk(R.string.dialog_action_save);
        confirmDialog.setOnItemListener(new ConfirmDialog.OnDialogItemClickListener() {
            @Override
            public void onOk() {
                processSyncAndSave();
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        });
    }


    /**
     * Returns without doing anything when LUtils.isAdminCanDo reports false.
     */
    private void clickDeletePage(int currentPage) {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        showDeletePageDialog(currentPage);
    }

    /**
     * Back cannot dismiss this dialog. The title reads "clear" when only one page exists and
     * "delete" when there are several.
     */
    private void showDeletePageDialog(final int currentPage) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
        confirmDialog.show();
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmTitle(container.getTotlePage() == 1 ? mContext.getString(R.string.clearMultiviewPage) : mContext.getString(R.string.deleteMultiviewPage));
        confirmDialog.setCancel(mContext.getString(R.string.cancel));
        confirmDialog.setOk(mContext.getString(R.string.accept));
        confirmDialog.setOkListener(() -> processDeletePage(currentPage));
    }

    /**
     * 删除页面，data = datas － currentPageItem
     */
    private void processDeletePage(final int currentPage) {
        Log.e(TAG, "processDeletePage: 删除的页面 = " + currentPage);
        showLoading();
        // A page holding any bound slot goes through startDelete. Otherwise deleteBleCloud is
        // used. Both paths share the same success refresh and failure alert.
        if (isCurrentPageHaveBind(currentPage)) {
            Log.e(TAG, "processDeletePage: 删除的页面有绑定的");
            //1，真实删除
            new MultiViewDeletePageManager().startDelete(mDeviceEntity, currentPage, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除成功");
                    dismissLoading();
                    refreshDataAfterRemovePage(currentPage);
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onFail: 删除失败,msg = " + msg);
                    dismissLoading();
                    showAlertDialog(mContext.getString(R.string.error_messgae_delete_multi_view_page) + msg);
                }
            });
        } else {
            Log.e(TAG, "processDeletePage: 删除的页面没有绑定");
            new MultiViewDeletePageManager().deleteBleCloud(mDeviceEntity, currentPage, new OperationListener() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: 删除成功");
                    dismissLoading();
                    refreshDataAfterRemovePage(currentPage);
                }

                @Override
                public void onFail(String code, String msg) {
                    Log.e(TAG, "onFail: 删除失败,msg = " + msg);
                    dismissLoading();
                    showAlertDialog(mContext.getString(R.string.error_messgae_delete_multi_view_page) + msg);
                }
            });
        }
    }

    /**
     * 当前页是否有绑定的
     */
    private boolean isCurrentPageHaveBind(int currentPage) {
        // Reads the grouping from the last initPageValue call and returns true at the first bound
        // slot.
        List<MultiviewControlUiBean.KeyConfig> keyConfigs = pageContentMap.get(currentPage);
        for (MultiviewControlUiBean.KeyConfig keyConfig : keyConfigs) {
            if (keyConfig.isBind) {
                return true;
            }
        }
        return false;
    }

    /**
     * A snapshot of datas taken when reorder mode starts, holding the same objects.
     * clickSaveReorder compares against it to find which positions moved.
     */
    private List<MultiviewControlUiBean.KeyConfig> tempOrderList = new ArrayList<>();

    /**
     * Removes the deleted page's four slots, then moves the stored page back by one and clamps it
     * at 0. Deleting page 2 lands on page 1, and deleting page 0 stays on page 0. Later pages are
     * renumbered, the config map is rebuilt, and the redraw is posted to the main thread.
     */
    private void refreshDataAfterRemovePage(final int currentPage) {
        Log.e(TAG, "refreshData: 删除前data.size = " + datas.size());
        List<MultiviewControlUiBean.KeyConfig> removeKeyConfigs = pageContentMap.get(currentPage);
        for (MultiviewControlUiBean.KeyConfig mveValue : removeKeyConfigs) {
            datas.remove(mveValue);
        }

        GlobalBean.getInstance().lastMultiViewPage = currentPage - 1;
        if (GlobalBean.getInstance().lastMultiViewPage < 0) {
            GlobalBean.getInstance().lastMultiViewPage = 0;
        }

        //修正孔位
        datas = processOtherPage(datas, currentPage);
        GlobalBean.getInstance().mvConfigMap.clear();
        for (MultiviewControlUiBean.KeyConfig value : datas) {
            GlobalBean.getInstance().mvConfigMap.put(value.bindHole, value);
        }
        Log.e(TAG, "refreshData: 删除后data.size = " + datas.size());
        new Handler(Looper.getMainLooper()).post(() -> {
            refreshData(datas);
            setCurrentPageName(container.getCurrentPage());
        });
    }

    /**
     * 修改之后的页面孔位变化
     */
    private List<MultiviewControlUiBean.KeyConfig> processOtherPage(List<MultiviewControlUiBean.KeyConfig> items, int currentPage) {
        // A slot whose page, as LUtils.getMultiViewPageIdx computes it, lies after the deleted
        // page moves back four holes and one page. For example, hole 9 becomes hole 5. The list is
        // then passed through LUtils.getMultiViewMiniKeyConfig.
        for (MultiviewControlUiBean.KeyConfig value : items) {
            int page = LUtils.getMultiViewPageIdx(value.bindHole);
            if (page > currentPage) {
                //后面的位置孔位 - 4
                value.bindHole -= 4;
                //所属页 - 1
                page -= 1;
                value.currentPage = page;
            }
        }
        items = LUtils.getMultiViewMiniKeyConfig(items);
        return items;
    }


    /**
     * The dialog's cancel action is disabled, and the find request's callbacks are empty, so the
     * outcome neither closes the dialog nor reports anything.
     */
    private void showFindMeDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
        confirmDialog.show();
        confirmDialog.setConfirmTitle(R.string.dialog_title_flashing);
        confirmDialog.setCancelEnabled(false);
        //开始find me
        new FindMeManager().startFind(mDeviceEntity, new OperationListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String code, String msg) {

            }
        });
    }

    @Override
    public void onPage2Other(int fromPage, int toPage) {
        pageNumTx.setText(mContext.getString(R.string.multiview_tv_page) + (toPage + 1) + "/" + container.getTotlePage());
    }

    /**
     * The checks run in order: admin rights, then a cap of 20 slots (five pages of four), then a
     * bound slot on the last page. The first failing check shows its alert and stops.
     */
    private void clickAddPage() {
        if (!LUtils.isAdminCanDo(mContext)) {
            return;
        }
        Log.e(TAG, "clickAddPage: 添加新的页面");

        if (datas.size() >= 20) {
            showAlertDialog(mContext.getString(R.string.dialog_title_add_page_up_max));
            return;
        }

        if (!isCurrentPageHaveBind(container.getTotlePage() - 1)) {
            showAlertDialog(mContext.getString(R.string.dialog_title_bind_device_before_add_page));
            return;
        }

        processAddPage();
    }

    /**
     * 1，新添加的孔位或者之前就有数据做一下区分
     * 2，云端保存数据信息
     */
    private void processAddPage() {
        showLoading();
        /**
         * 添加新的页面
         */
        final List<MultiviewControlUiBean.KeyConfig> newDatas = new ArrayList<>(datas);
        for (int i = 0; i < 4; i++) {
            MultiviewControlUiBean.KeyConfig mveValue = new MultiviewControlUiBean.KeyConfig();
            mveValue.bindHole = datas.size() + i;
            newDatas.add(mveValue);
            GlobalBean.getInstance().mvConfigMap.put(mveValue.bindHole, mveValue);
        }
        // Bound slots and unbound slots are converted by different LUtils helpers before the list
        // is reduced with getMultiViewMiniBindType.
        List<MulBindType> mulBindTypes = new ArrayList<>();
        for (MultiviewControlUiBean.KeyConfig mveValue : newDatas) {
            if (mveValue.isBind) {
                mulBindTypes.add(LUtils.getMulBindTypeFromKeyConfig(mveValue));
            } else {
                mulBindTypes.add(LUtils.getMulBindTypeFromKeyConfigWithTempBind(mveValue));
            }
        }
        mulBindTypes = LUtils.getMultiViewMiniBindType(mulBindTypes);
        // Keeps the previous bind list so the entity can be restored if the upload fails.
        final List<MulBindType> oldBindTypes = mDeviceEntity.getMulBindMsg();
        mDeviceEntity.setMulBindMsg(mulBindTypes);

        new PropertyUploadManager().startUpload(mDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 添加页面成功");

                // datas is replaced only after the upload and the local save both succeed. The new
                // last page becomes current, so 12 slots give (12 - 1) / 4 = 2.
                addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            mDeviceEntity = deviceEntity;
                            dismissLoading();

                            datas.clear();
                            datas.addAll(newDatas);
                            GlobalBean.getInstance().lastMultiViewPage = (newDatas.size() - 1) / 4;
                            refreshData(datas);
                        }));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 添加页面失败, msg = " + msg);
                for (int i = newDatas.size() - 4; i < newDatas.size(); i++) {
                    GlobalBean.getInstance().mvConfigMap.remove(newDatas.get(i).bindHole);
                }
                mDeviceEntity.setMulBindMsg(oldBindTypes);
                dismissLoading();
                showAlertDialog(mContext.getString(R.string.error_message_multi_view_add_page) + msg);
            }
        });
    }

    /**
     * Passes every slot to startBindNotBind. Each confirmed slot is marked bound in datas and
     * mvConfigMap. Unlike reorder, no redraw follows, and failures are listed by name in one
     * alert.
     */
    private void processSyncAndSave() {
        showLoading();
        new MultiViewBindManager().startBindNotBind(mDeviceEntity, datas, new OperationMultiViewBindListener() {
            @Override
            public void onSuccessProgress(MultiviewControlUiBean.KeyConfig keyConfig) {
                Toast.makeText(mContext, String.format(mContext.getString(R.string.message_multi_view_link_success), keyConfig.bindModelName), Toast.LENGTH_LONG).show();
                for (MultiviewControlUiBean.KeyConfig config : datas) {
                    if (keyConfig.bindHole == config.bindHole) {
                        config.isBind = true;
                        GlobalBean.getInstance().mvConfigMap.get(config.bindHole).isBind = true;
                        break;
                    }
                }
            }

            @Override
            public void onFailProgress(MultiviewControlUiBean.KeyConfig keyConfig) {
                Toast.makeText(mContext, String.format(mContext.getString(R.string.message_multi_view_link_fail), keyConfig.bindModelName), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResult(List<MultiviewControlUiBean.KeyConfig> successKeyConfigs, List<MultiviewControlUiBean.KeyConfig> failKeyConfigs) {
                Log.e(TAG, "onResult: 成功数 = " + successKeyConfigs.size() + "/ 失败数 = " + failKeyConfigs.size());

                dismissLoading();

                if (failKeyConfigs.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (MultiviewControlUiBean.KeyConfig config : failKeyConfigs) {
                        builder.append(config.bindModelName).append(",");
                    }
                    showAlertDialog(String.format(mContext.getString(R.string.message_multi_view_link_fail), builder.toString()));
                }

            }
        });
    }

    private void clickSave() {
        //点击保存，如果不需要同步，只提示无需保存
        if (isNeedSync()) {
            processSyncAndSave();
        } else {
            showAlertDialog(mContext.getString(R.string.message_no_need_save_sync));
        }
    }

    /**
     * Returns true at the first slot that has a positive dst_address but is not bound, and false
     * for an empty list.
     */
    private boolean isNeedSync() {
        for (MultiviewControlUiBean.KeyConfig value : datas) {
            if (!value.isBind && value.dst_address > 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onAddOrDeletePage(int currentPage, boolean isAdd) {

    }

    /**
     * Moves one page back, or forward when on the first page. It does not refresh labels or
     * arrows.
     */
    public void onRefreshPage() {
        if (container.getCurrentPage() + 1 > 1) {
            container.onPrePage();
        } else {
            container.onNextPage();
        }
    }

    /**
     * Posts to the main looper so manager callbacks can call it from any thread. The label changes
     * on a later loop pass, not immediately.
     */
    private void setCurrentPageName(int page) {
        Log.e(TAG, "setCurrentPageName: 当前页 = " + page);
        new Handler(Looper.getMainLooper()).post(() -> pageNameTx.setText(getCurrentPageName(page)));

    }

    /**
     * Falls back to the default page-name string when the device stores no name list, the list is
     * too short, or the entry is null.
     */
    private String getCurrentPageName(int page) {
        List<String> linkPageNames = mDeviceEntity.getMultiviewSettingBean().linkPageNames;
        if (linkPageNames != null && linkPageNames.size() > page && linkPageNames.get(page) != null) {
            return mDeviceEntity.getMultiviewSettingBean().linkPageNames.get(page);
        } else {
            return mContext.getResources().getText(R.string.page_name_tv).toString();
        }
    }

    /**
     * Everything runs in one posted task, in order: new adapter data, layout redraw, snap to the
     * stored page, then the page label, which reads the position after the snap. After that,
     * pageContentMap is rebuilt with padding and the buttons and arrows are re-evaluated.
     */
    public void refreshData(final List<MultiviewControlUiBean.KeyConfig> values) {
        this.datas = values;
        new Handler(Looper.getMainLooper()).post(() -> {
            mItemsAdapter.showDatas(values);
            container.refreshView();
            Log.e(TAG, "refreshData: 当前要到的页 = " + GlobalBean.getInstance().lastMultiViewPage);
            setCurrentPageName(GlobalBean.getInstance().lastMultiViewPage);
            container.snapToScreen(GlobalBean.getInstance().lastMultiViewPage);
            pageNumTx.setText(mContext.getString(R.string.multiview_tv_page) + (container.getCurrentPage() + 1) + "/" + container.getTotlePage());
            initPageValue();
            judgeShow2Buttons();
            judgeShowNextPreArrow();
        });

    }

    /**
     * A single page hides both arrows. The first page hides only the back arrow, and the last page
     * hides only the forward arrow.
     */
    private void judgeShowNextPreArrow() {
        if (container.getTotlePage() == 1) {
            prePageIv.setVisibility(View.INVISIBLE);
            nextPageIv.setVisibility(View.INVISIBLE);
        } else if (container.getCurrentPage() == 0) {
            prePageIv.setVisibility(View.INVISIBLE);
            nextPageIv.setVisibility(View.VISIBLE);
        } else if (container.getCurrentPage() == container.getTotlePage() - 1) {
            prePageIv.setVisibility(View.VISIBLE);
            nextPageIv.setVisibility(View.INVISIBLE);
        } else {
            prePageIv.setVisibility(View.VISIBLE);
            nextPageIv.setVisibility(View.VISIBLE);
        }
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(int position, View view) {
        // Does nothing without a listener. With one, it closes the popup before passing the tapped
        // slot position on.
        if (listener != null) {
            dismiss();
            listener.onMultiviewCtrlLinkTo(position, view);
        }
    }

    @Override
    public void onItemLongClick(int position, View view) {
        Log.e(TAG, "onItemLongClick: 长按位置 = " + position);
        // Compares the pressed position with each slot's hole. Reorder is offered only outside
        // reorder mode and only for a slot with a positive dst_address.
        if (!mItemsAdapter.isReorder) {
            for (MultiviewControlUiBean.KeyConfig value : datas) {
                if (value.bindHole == position && value.dst_address > 0) {
                    showStartReorderDialog();
                    break;
                }
            }
        }
    }

    private void showStartReorderDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
        confirmDialog.show();
        confirmDialog.setConfirmTitle(R.string.dialog_title_multi_View_reorder);
        confirmDialog.setOk(R.string.dialog_action_reorder);
        confirmDialog.setOkListener(() -> {
            //点击Reorder
            tempOrderList.clear();
            tempOrderList.addAll(datas);
            mItemsAdapter.isReorder = true;
            mItemsAdapter.startAllAnimation();
            isShowReorder(true);
        });
    }

    @Override
    public void onEdit() {

    }

    /**
     * Page numbers passed to these callbacks are 1-based.
     */
    public interface Listener {
        void onMultiviewCtrlLinkTo(int h, View view);

        void onMultiviewCtrlDelete();

        void onMultiviewPageName(int index, int total, String pageName);

        void onMultiviewDeletePage(int index, int total);

        void onMultiviewAddPage(int nextpage, int total);

        void onMultiviewSetting();

        void onMultiviewfindMe();

        void onMultiviewSave();
    }
}
