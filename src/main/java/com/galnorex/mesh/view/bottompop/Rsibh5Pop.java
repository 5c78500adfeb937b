/*
 * Bottom popup for a five-key device that switches between six stacked pages inside one inflated
 * layout, all driven by the shared Rsibh5BottomUiBean. The constructor shows the popup, then finds
 * views, fills the time wheels, wires clicks and renders, in that order, because each later step
 * reads fields set by the earlier ones. Click handlers mostly change itemData.currentPage,
 * itemData.settingHole or the temporary timer fields and then call updateByData, which redraws
 * everything from itemData. Linking, saving a timer, deleting a binding and similar actions are
 * handed to the Listener instead of being carried out here.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean;
import com.galnorex.mesh.bean.bootompop.Rsibh5BottomUiBean;
import com.galnorex.mesh.managers.edit.device.FindMeManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.ui.adapter.RsibhToggleAdapter;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 5路pop
 */
public class Rsibh5Pop extends BottomPop {

    private Context mContext;
    private View contentView;
    private Rsibh5BottomUiBean itemData;
    private View backIv;
    private Listener listener;
    private LinearLayout pirControlRoot;
    private View confirm;

    private RecyclerView inputTypeRecyclerView;
    RsibhToggleAdapter adapter;

    private View toggleRoot;
    //5路首次说明界面
    private View firstConfigTipRoot;
    //五点灯配置界面
    private View fiveKeyRoot;
    //link to配置界面
    private View linkToRoot;
    //link to内容配置界面
    private View linkToContentRoot;
    //添加时钟内容界面
    private View addTimeRoot;

    //第几个界面时展示交互按钮
    private View page1Root;

    //按钮图片id
    private List<ImageView> keyViews = new ArrayList<>();
    //link信息状态
    private int[] keyViewBgBindedRes = new int[]{
            R.drawable.device_5rsibh_key_1_linked,
            R.drawable.device_5rsibh_key_2_linked,
            R.drawable.device_5rsibh_key_3_linked,
            R.drawable.device_5rsibh_key_4_linked,
            R.drawable.device_5rsibh_key_5_linked,
    };
    //link信息状态
    private int[] keyViewBgUnbindedRes = new int[]{
            R.drawable.device_5rsibh_key_1_unlinked,
            R.drawable.device_5rsibh_key_2_unlinked,
            R.drawable.device_5rsibh_key_3_unlinked,
            R.drawable.device_5rsibh_key_4_unlinked,
            R.drawable.device_5rsibh_key_5_unlinked,
    };
    //配置好为link状态的view
    private TextView holeNameTv;
    private TextView contentIcon;
    private TextView popSelectStrTv;
    private LinearLayout setTimeRoot;
    private TextView addTimerBtn;
    private TextView timeTv;
    private TextView timeContentTv;
    private ImageView timeEnableIv;
    private View tipDoneTv;
    private TextView deviceNameTv;
    private TextView deviceIdTv;
    private TextView deviceFindMe;
    //设置按钮类型
    private View offRoot;
    private View onRoot;
    private View addTimerBackIv;
    private View addTimerSaveTv;
    private WheelPicker startHourPicker;
    private WheelPicker startMinutePicker;

    /**
     * itemData is kept by reference: the pop writes settingHole, currentPage, isToggleModes and
     * the tmp timer fields straight into it, so the caller sees those changes.
     */
    public Rsibh5Pop(Context context, Rsibh5BottomUiBean itemData) {
        super(context);
        mContext = context;
        this.itemData = itemData;
        init();
        fbid();
        initWheel();
        initEvent();
        updateByData();
    }

    private void init() {
        // Inflated with a null parent, so the root's own layout params are dropped and the size
        // comes from the setWidth and setHeight calls below.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_5rsibh, null);
        setTouchable(true);
        setFocusable(true);
        // Returning false lets every touch go on to the normal PopupWindow handling.
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // The popup is shown here, before any view is found or bound, so the caller gets an
        // already visible popup.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void fbid() {
        page1Root = contentView.findViewById(R.id.page1Root);
        backIv = contentView.findViewById(R.id.backIv);
        confirm = contentView.findViewById(R.id.confirm);
        popSelectStrTv = contentView.findViewById(R.id.popSelectStrTv);
        inputTypeRecyclerView = contentView.findViewById(R.id.inputTypeRecyclerView);
        pirControlRoot = contentView.findViewById(R.id.pirControlRoot);

        inputTypeRecyclerView.setHasFixedSize(true);
        // Five toggle beans are created, one per key; updateByData copies isToggleModes into them
        // by index, so that array can hold at most five entries.
        ArrayList<ItemRsibh5ToggleBean> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(new ItemRsibh5ToggleBean());
        }

        adapter = new RsibhToggleAdapter(list,
                (index, isToggleMode) -> {
                    ItemRsibh5ToggleBean selectBean = list.get(index);
                    selectBean.isToggleMode = !selectBean.isToggleMode;
                    itemData.isToggleModes[index] = selectBean.isToggleMode;
                    adapter.notifyDataSetChanged();
                });
        inputTypeRecyclerView.setAdapter(adapter);

        inputTypeRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        startHourPicker = contentView.findViewById(R.id.startHourPicker);
        startMinutePicker = contentView.findViewById(R.id.startMinutePicker);
        offRoot = contentView.findViewById(R.id.offRoot);
        onRoot = contentView.findViewById(R.id.onRoot);
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        tipDoneTv = contentView.findViewById(R.id.tipDoneTv);
        holeNameTv = contentView.findViewById(R.id.holeNameTv);
        contentIcon = contentView.findViewById(R.id.contentIcon);
        setTimeRoot = contentView.findViewById(R.id.setTimeRoot);
        addTimerBtn = contentView.findViewById(R.id.addTimerBtn);
        timeTv = contentView.findViewById(R.id.timeTv);
        timeContentTv = contentView.findViewById(R.id.timeContentTv);
        timeEnableIv = contentView.findViewById(R.id.timeEnableIv);
        addTimerBackIv = contentView.findViewById(R.id.addTimerBackIv);
        addTimerSaveTv = contentView.findViewById(R.id.addTimerSaveTv);
        deviceFindMe = contentView.findViewById(R.id.deviceFindMe);
        toggleRoot = contentView.findViewById(R.id.toggleRoot);
        firstConfigTipRoot = contentView.findViewById(R.id.firstConfigTipRoot);
        fiveKeyRoot = contentView.findViewById(R.id.fiveKeyRoot);
        linkToRoot = contentView.findViewById(R.id.linkToRoot);
        linkToContentRoot = contentView.findViewById(R.id.linkToContentRoot);
        addTimeRoot = contentView.findViewById(R.id.page2Root);
        // Insertion order sets the page numbers: 0 toggle list, 1 first-use tip, 2 five keys, 3
        // link-to, 4 link-to content, 5 add-timer; itemData.currentPage is an index into this
        // list.
        pageViews.add(toggleRoot);
        pageViews.add(firstConfigTipRoot);
        pageViews.add(fiveKeyRoot);
        pageViews.add(linkToRoot);
        pageViews.add(linkToContentRoot);
        pageViews.add(addTimeRoot);


        ImageView key1Iv = contentView.findViewById(R.id.key1Iv);
        ImageView key2Iv = contentView.findViewById(R.id.key2Iv);
        ImageView key3Iv = contentView.findViewById(R.id.key3Iv);
        ImageView key4Iv = contentView.findViewById(R.id.key4Iv);
        ImageView key5Iv = contentView.findViewById(R.id.key5Iv);
        // keyViews order matches key index 0 to 4, the same index used by keyClick, both drawable
        // arrays and itemData.keyConfigs.
        keyViews.add(key1Iv);
        keyViews.add(key2Iv);
        keyViews.add(key3Iv);
        keyViews.add(key4Iv);
        keyViews.add(key5Iv);
    }


    private void resetWheel() {
        startHourPicker.setSelectedItemPosition(0);
        startMinutePicker.setSelectedItemPosition(0);
    }

    private void initWheel() {
        List<String> hours = new ArrayList<>();
        // Each entry's position equals the value it shows, for example position 7 is "07", so
        // picker positions can be stored directly as hour and minute.
        for (int i = 0; i < 24; i++) {
            hours.add(String.format(Locale.getDefault(), "%02d", i));
        }
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format(Locale.getDefault(), "%02d", i));
        }
        startHourPicker.setData(hours);
        startMinutePicker.setData(minutes);
    }

    private void initEvent() {
        // Leaves the toggle list for the five-key page, then hands the listener the adapter's
        // beans, which taps have already updated.
        confirm.setOnClickListener(v -> {
            itemData.currentPage = 2;
            updateByData();
            ArrayList<ItemRsibh5ToggleBean> result = adapter.getDatas();
            if (listener != null) {
                listener.onRsibh5ToggleClick(result);
            }
        });
        // Here the listener runs before the redraw, so anything it writes into itemData before
        // returning is shown by this updateByData.
        tipDoneTv.setOnClickListener(v -> {
            itemData.currentPage = 2;
            if (listener != null) {
                listener.onRsibh5FirstDoneClick();
            }
            updateByData();
        });

        // Wired per index so each listener captures its own key number.
        for (int i = 0; i < keyViews.size(); i++) {
            keyClick(i);
        }
        // The popup is closed before the callback; the link-to flow goes on outside this popup.
        linkToRoot.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onRsibh5LinkTo();
            }
        });

        // Both the existing timer row and the add button open page 5, which also hides page1Root
        // in showPage.
        setTimeRoot.setOnClickListener(v -> {
            itemData.currentPage = 5;
            updateByData();
        });

        addTimerBtn.setOnClickListener(v -> {
            itemData.currentPage = 5;
            updateByData();
        });
        addTimerBackIv.setOnClickListener(v -> {
            itemData.currentPage = 2;
            updateByData();
        });

        // No page change or dismiss here; the listener decides what to do with the tmp fields of
        // the key at settingHole.
        addTimerSaveTv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRsibh5AddTimerSave();
            }
        });

        // Wheel changes go into the tmp fields of the key being edited, not into hour and minute;
        // picking "07" stores 7.
        startHourPicker.setOnItemSelectedListener((picker, data, position) -> itemData.keyConfigs.get(itemData.settingHole).tmpHour = position);
        startMinutePicker.setOnItemSelectedListener((picker, data, position) -> itemData.keyConfigs.get(itemData.settingHole).tmpMinute = position);
        // Off is stored as 1 and on as 0 in tmpAddTimerOnOff, and the selected option gets the
        // 094c85 stroke, the same mapping updateByData applies.
        offRoot.setOnClickListener(v -> {
            itemData.keyConfigs.get(itemData.settingHole).tmpAddTimerOnOff = 1;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
        });
        onRoot.setOnClickListener(v -> {
            itemData.keyConfigs.get(itemData.settingHole).tmpAddTimerOnOff = 0;
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
        });
        contentView.findViewById(R.id.deleteBtn).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onRsibh5BindDelete();
            }
        });
        contentView.findViewById(R.id.saveTv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onRsibh5StartSetting();
            }
        });
        // Asks the listener for the opposite of the current addTimerEnable, where 1 means enabled,
        // without changing it; the switch image changes only when itemData is updated and
        // updateByData runs again.
        contentView.findViewById(R.id.timeEnableIv).setOnClickListener(v -> {
            if (listener != null) {
                if (itemData.keyConfigs.get(itemData.settingHole).addTimerEnable == 1) {
                    listener.onRsibh5AddTimerEnable(false);
                } else {
                    listener.onRsibh5AddTimerEnable(true);
                }
            }
        });
        backIv.setOnClickListener(v -> {
            itemData.currentPage = 2;
            updateByData();
        });

        deviceFindMe.setOnClickListener(v->{
            clickFindMe();
        });
    }

    private void clickFindMe() {
        showFindMeDialog();
    }

    /**
     * The title is set after show(), and cancel is disabled. A failed find closes the dialog and
     * shows the message.
     */
    private void showFindMeDialog() {
        ConfirmDialog cd = new ConfirmDialog(mContext);
        cd.show();
        cd.setConfirmTitle(R.string.dialog_title_flashing);
        cd.setCancelEnabled(false);
        new FindMeManager().startFind(itemData.deviceEntity, new OperationListener() {
            @Override
            public void onFail(String code, String msg) {
                // Dismissing and the toast are posted to the main looper so they run on the UI
                // thread whichever thread calls onFail.
                new Handler(Looper.getMainLooper()).post(() -> {
                    cd.dismiss();
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void updateByData() {
        // Redraws the whole popup from itemData on each call, filling the views of every page and
        // not only the visible one.
        TextView titleTv = contentView.findViewById(R.id.titleTv);
        TextView saveTv = contentView.findViewById(R.id.saveTv);
        ImageView deviceIconIv = contentView.findViewById(R.id.deviceIconIv);

        titleTv.setText(R.string.setting);
        saveTv.setText(R.string.edit);
        deviceIconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);
        //展示哪个页面
        showPage();

        // Copies isToggleModes into the five adapter beans by index; an array longer than five
        // would throw.
        for (int i = 0; i < itemData.isToggleModes.length; i++) {
            ArrayList<ItemRsibh5ToggleBean> datas = adapter.getDatas();
            ItemRsibh5ToggleBean bean = datas.get(i);
            bean.isToggleMode = itemData.isToggleModes[i];
        }
        adapter.notifyDataSetChanged();

        //图标情况
        for (int i = 0; i < itemData.keyConfigs.size(); i++) {
            if (itemData.keyConfigs.get(i).isBindModel) {
                keyViews.get(i).setImageResource(keyViewBgBindedRes[i]);
            } else {
                keyViews.get(i).setImageResource(keyViewBgUnbindedRes[i]);
            }
        }

        //link to界面配置
        Rsibh5BottomUiBean.KeyConfig keyConfig = itemData.keyConfigs.get(itemData.settingHole);
        holeNameTv.setText("S" + (itemData.settingHole + 1));
        contentIcon.setText(keyConfig.bindModelName);
        popSelectStrTv.setText(keyConfig.bindModelChannelStr);
        // A zero icon leaves in place whatever compound drawable an earlier call set.
        if (keyConfig.bindModelIconRes != 0) {
            contentIcon.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(contentIcon.getContext(), keyConfig.bindModelIconRes), null, null);
        }
        // An existing timer shows its row and hides the add button. Otherwise the button hides
        // when the key is in toggle mode without hideAddTimerBtn, or when dryType is above zero,
        // and shows in every other case.
        if (keyConfig.isAlreadyAddTimer) {
            setTimeRoot.setVisibility(View.VISIBLE);
            addTimerBtn.setVisibility(View.GONE);
        } else {
            setTimeRoot.setVisibility(View.GONE);
            if ((itemData.keyConfigs.get(itemData.settingHole).isToggleMode) && !keyConfig.hideAddTimerBtn) {
                addTimerBtn.setVisibility(View.GONE);
            } else {
                if (itemData.keyConfigs.get(itemData.settingHole).dryType > 0) {
                    addTimerBtn.setVisibility(View.GONE);
                } else {
                    addTimerBtn.setVisibility(View.VISIBLE);
                }
            }
        }
        timeTv.setText(mContext.getString(R.string.time_minute, keyConfig.hour, keyConfig.minute));
        // addTimerOnOff uses 0 for on and anything else for off, the same coding as the on and off
        // buttons below.
        if (keyConfig.addTimerOnOff == 0) {
            timeContentTv.setText(R.string.arrow_with_on);
        } else {
            timeContentTv.setText(R.string.arrow_with_off);
        }
        if (keyConfig.addTimerEnable == 1) {
            timeEnableIv.setImageResource(R.drawable.switch_on);
        } else {
            timeEnableIv.setImageResource(R.drawable.switch_off);
        }
        if (keyConfig.tmpAddTimerOnOff == 1) {
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
        } else {
            offRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_28292a_228_35_r35));
            onRoot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stroke_094c85_228_35_r35));
        }
        // Positions come straight from tmpHour and tmpMinute, which must stay within 0-23 and 0-59
        // to match the wheel data.
        startHourPicker.setSelectedItemPosition(keyConfig.tmpHour);
        startMinutePicker.setSelectedItemPosition(keyConfig.tmpMinute);
    }

    /**
     * Filled in fbid; a page's position in this list is its currentPage number.
     */
    private List<View> pageViews = new ArrayList<>();

    /**
     * Shows only the page at currentPage and hides the others; a currentPage outside 0 to 5 throws
     * IndexOutOfBoundsException.
     */
    private void showPage() {
        for (View view : pageViews) {
            view.setVisibility(View.GONE);
        }
        // pirControlRoot is shown only while isConfig is false.
        if (itemData.isConfig) {
            pirControlRoot.setVisibility(View.GONE);
        } else {
            pirControlRoot.setVisibility(View.VISIBLE);
        }
        pageViews.get(itemData.currentPage).setVisibility(View.VISIBLE);
        // Only the add-timer page, number 5, hides the shared page1Root.
        if (itemData.currentPage > 4) {
            page1Root.setVisibility(View.GONE);
        } else {
            page1Root.setVisibility(View.VISIBLE);
        }
        // The back arrow shows only on the two link-to pages, 3 and 4, and leads back to page 2.
        if (itemData.currentPage == 4 || itemData.currentPage == 3) {
            backIv.setVisibility(View.VISIBLE);
        } else {
            backIv.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping a key makes it the edited key, then opens page 4 if it is already bound or page 3 to
     * start linking it.
     */
    private void keyClick(final int index) {
        keyViews.get(index).setOnClickListener(v -> {
            itemData.settingHole = index;
            if (itemData.keyConfigs.get(itemData.settingHole).isBindModel) {
                itemData.currentPage = 4;
            } else {
                itemData.currentPage = 3;
            }
            updateByData();
        });
    }


    /**
     * Callbacks for actions the pop does not carry out itself; several of them are called right
     * after the popup is dismissed.
     */
    public interface Listener {

        void onRsibh5ToggleClick(ArrayList<ItemRsibh5ToggleBean> result);

        void onRsibh5FirstDoneClick();

        void onRsibh5LinkTo();

        void onRsibh5AddTimerSave();

        void onRsibh5AddTimerEnable(boolean isEnable);

        void onRsibh5BindDelete();

        void onRsibh5StartSetting();
    }
}
