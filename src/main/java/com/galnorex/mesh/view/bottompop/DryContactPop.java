/*
 * A bottom popup for one dry-contact device shows its icon, name and id, and it appears at the
 * bottom of the screen while the constructor is still running. Three step views share one slot,
 * and only the one at index itemData.currentStep is visible. The mode list and the icon row both
 * write their picks straight into the shared itemData bean and redraw themselves from it. Confirm,
 * power and edit taps go to an optional Listener, which receives the changed bean or a boolean.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.ui.utils.DividerItemDecoration;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean;
import com.galnorex.mesh.bean.uimap.DeviceUiMap;
import com.galnorex.mesh.ui.adapter.itemdecoration.SimpleItemDecoration;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;
import java.util.List;

//干接点多样式底部界面
public class DryContactPop extends BottomPop {
    private ImageView deviceIconIv, powerIv;
    private TextView deviceNameTv, deviceIdTv, currentModeTv, selectApplicationTV, saveTv, confirm;
    private View selectModeRoot, stepThreeRoot, contentView;
    private RecyclerView recyclerView, iconList;
    /**
     * The index in this list is the step number: 0 is the application label, 1 is the mode list
     * root and 2 is the third-step root, so the order of the adds in initView must stay as it is.
     */
    private List<View> stepViews = new ArrayList<>();
    /**
     * The order of this list is the left-to-right order of the horizontal icon row.
     */
    private List<IconBean> iconBeans = new ArrayList<>();
    /**
     * Click handlers change this bean in place, and the confirm callback receives that same
     * instance, so the caller sees every change.
     */
    private DryContactBottomUiBean itemData;
    private Context mContext;
    private Listener listener;
    private boolean isAddTimer = false;


    /**
     * The constructor runs after the field initializers, so both adapters already exist when
     * initRec attaches them. initPopLayout must run first because it inflates contentView, and
     * initView must run before initData, because initData calls showCurrentUi and that needs
     * stepViews filled.
     */
    public DryContactPop(Context context, DryContactBottomUiBean date) {
        super(context);
        this.mContext = context;
        this.itemData = date;
        initPopLayout();
        initView();
        initViewListData();
        initData();
        initRec();
        initEvent();
    }

    private void initPopLayout() {

        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_dry_contact, null);
        setTouchable(true);
        setFocusable(true);
        // A touch interceptor that returns false consumes nothing, so every touch goes through
        // normal popup handling.
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // The popup is shown here, before initView and initData have filled in any content.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * saveTv is labelled as edit in initData, and its click dismisses the popup and calls
     * onDryStartSetting, so hiding it removes that path.
     */
    public void setEditEnabled(boolean have) {
        if (have) {
            saveTv.setVisibility(View.VISIBLE);
        } else {
            saveTv.setVisibility(View.GONE);
        }
    }

    private void initView() {
        saveTv = contentView.findViewById(R.id.saveTv);
        deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        selectApplicationTV = contentView.findViewById(R.id.selectApplicationTV);
        selectModeRoot = contentView.findViewById(R.id.selectModeRoot);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        iconList = contentView.findViewById(R.id.iconList);
        confirm = contentView.findViewById(R.id.confirm);
        powerIv = contentView.findViewById(R.id.powerIv);
        stepThreeRoot = contentView.findViewById(R.id.stepThreeRoot);
        currentModeTv = contentView.findViewById(R.id.currentModeTv);

        // Clearing the list first keeps exactly three entries, so the indexes match the step
        // numbers.
        stepViews.clear();
        stepViews.add(selectApplicationTV);
        stepViews.add(selectModeRoot);
        stepViews.add(stepThreeRoot);
    }

    private void initViewListData() {
        iconBeans.clear();
        // The name string does two jobs: it is the row label, and its text is the key compared
        // with itemData.currentIcon.
        iconBeans.add(new IconBean(R.string.device_type_speak, R.drawable.device_on_speaker, R.drawable.selected_device_on_speaker));
        iconBeans.add(new IconBean(R.string.device_type_irrigation, R.drawable.device_on_irrigation, R.drawable.selected_device_on_irrigation));
        iconBeans.add(new IconBean(R.string.device_type_sliding_door, R.drawable.device_on_dry_control, R.drawable.selected_device_on_dry_control));
        iconBeans.add(new IconBean(R.string.device_type_garage_door, R.drawable.room_garage_on, R.drawable.room_selected_garage_on));
        iconBeans.add(new IconBean(R.string.device_type_dry_contact, R.drawable.device_on_dry_contact, R.drawable.selected_device_on_dry_contact));
    }


    private void initRec() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));

        iconList.setAdapter(iconListAdapter);
        iconList.addItemDecoration(new SimpleItemDecoration(mContext, 3));
        iconList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
    }

    private void initData() {
        saveTv.setText(R.string.edit);
        deviceIconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);
        // The current state is mapped to a mode, and the mode to a name. If either lookup gives
        // null, the label falls back to modeNames.get(0); for example, an unmapped currentState
        // shows the first mode's name.
        if ((DryContactBottomUiBean.state2Mode.get(itemData.currentState) != null && DryContactBottomUiBean.modeNames.get(DryContactBottomUiBean.state2Mode.get(itemData.currentState)) != null))
            currentModeTv.setText(DryContactBottomUiBean.modeNames.get(DryContactBottomUiBean.state2Mode.get(itemData.currentState)));
        else
            currentModeTv.setText(DryContactBottomUiBean.modeNames.get(0));

        showCurrentUi();
    }

    private void initEvent() {
        // Tapping the application label moves to step 1, which shows the mode list.
        selectApplicationTV.setOnClickListener(view -> {
            itemData.currentStep = 1;
            showCurrentUi();

        });
        // The step is set to 2 before the listener runs, so the bean it receives already has
        // currentStep 2.
        confirm.setOnClickListener(view -> {
            itemData.currentStep = 2;
            showCurrentUi();
            if (listener != null) listener.onConfirmClick(itemData);

        }); // 完成事件
        // The popup is dismissed before the listener is told to start setting, so the popup is
        // already closing when the listener runs.
        contentView.findViewById(R.id.saveTv).setOnClickListener(view -> {
            dismiss();
            if (listener != null) listener.onDryStartSetting();
        });
        contentView.findViewById(R.id.backIv).setOnClickListener(view -> {
            dismiss();
        });

        // When currentState is 0, a tap toggles isPowerOn and the switch image. In any other
        // state, a tap forces power on. The listener gets the inverse of the new isPowerOn, so
        // going from off to on passes false.
        powerIv.setOnClickListener(view -> { // 设备开启
            if (itemData.currentState == 0) {
                if (itemData.isPowerOn) {
                    powerIv.setImageResource(R.drawable.device_setting_switch_off);

                } else {
                    powerIv.setImageResource(R.drawable.device_setting_switch_on);
                }
                itemData.isPowerOn = !itemData.isPowerOn;
            } else {
                powerIv.setImageResource(R.drawable.device_setting_switch_on);
                itemData.isPowerOn = true;
            }
            if (listener != null) listener.onPowerClick(!itemData.isPowerOn);
        });
    }


    /**
     * The power flag and switch image are set here from outside, with no listener call, so the
     * caller can reflect a device report without causing a new command.
     */
    public void showCurrentState(boolean isPower) {
        itemData.isPowerOn = isPower;
        if (isPower) powerIv.setImageResource(R.drawable.device_setting_switch_on);
        else
            powerIv.setImageResource(R.drawable.device_setting_switch_off);
    }

    public void isAddTimer(boolean add) {
        isAddTimer = add;
    }

    /**
     * Every step view is hidden, then the one for currentStep is shown. A currentStep outside 0 to
     * 2 makes List.get throw IndexOutOfBoundsException.
     */
    public void showCurrentUi() {
        for (View view : stepViews) {
            view.setVisibility(View.GONE);
        }
        stepViews.get(itemData.currentStep).setVisibility(View.VISIBLE);
    }

    /**
     * Unlike initData, this has no fallback to mode 0. notifyDataSetChanged redraws the check
     * marks from itemData.currentState.
     */
    public void updateCurrentMode() {
        currentModeTv.setText(DryContactBottomUiBean.modeNames.get(DryContactBottomUiBean.state2Mode.get(itemData.currentState)));
        adapter.notifyDataSetChanged();
    }

    /**
     * The byte is widened with its sign, so 0x80 is looked up as -128. The value is only used for
     * the label and is not stored in itemData.currentState, so the row check mark still follows
     * the old state.
     */
    public void updateCurrentMode(byte current) {
        Log.e("干接点", "模式：" + String.valueOf(DryContactBottomUiBean.modeNames.get(DryContactBottomUiBean.state2Mode.get((int) current))));
        currentModeTv.setText(DryContactBottomUiBean.modeNames.get(DryContactBottomUiBean.state2Mode.get((int) current)));
        adapter.notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * All three callbacks are called only when a listener is set, and each one runs right after
     * the click that causes it.
     */
    public interface Listener {
        void onConfirmClick(DryContactBottomUiBean itemData);

        void onPowerClick(boolean state);

        void onDryStartSetting();
    }

    /**
     * There is one row per entry in modeNames, and a row's position is used as its mode index.
     */
    private RecyclerView.Adapter<MyViewHolder> adapter = new RecyclerView.Adapter<MyViewHolder>() {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dry_contact_mode, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            myViewHolder.nameTv.setText(DryContactBottomUiBean.modeNames.get(i));
            // The mode mapped from currentState is compared with the row position, so positions in
            // modeNames are mode indexes. A currentState without a mapping selects no row.
            if (Integer.valueOf(i).equals(DryContactBottomUiBean.state2Mode.get(itemData.currentState))) {
                myViewHolder.selectIv.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.selectIv.setVisibility(View.GONE);
            }
            myViewHolder.itemRoot.setOnClickListener(view -> {
                // The clicked mode index is turned back into a device state through mode2State and
                // stored. The label is updated, and the whole list is redrawn so that the check
                // mark moves to this row.
                itemData.currentState = DryContactBottomUiBean.mode2State.get(i);
                currentModeTv.setText(DryContactBottomUiBean.modeNames.get(i));

                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return DryContactBottomUiBean.modeNames.size();
        }
    };

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        ImageView selectIv;
        View itemRoot;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            nameTv = itemView.findViewById(R.id.nameTv);
            selectIv = itemView.findViewById(R.id.selectIv);
        }
    }

    /**
     * The rows come from iconBeans. The selected row is the one whose name text equals
     * itemData.currentIcon.
     */
    private RecyclerView.Adapter<IconViewHolder> iconListAdapter = new RecyclerView.Adapter<IconViewHolder>() {
        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new IconViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dry_contact_icon, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull IconViewHolder myViewHolder, int i) {
            IconBean bean = iconBeans.get(i);
            myViewHolder.nameTv.setText(bean.nameRes);
            // The comparison uses the resolved string in the current locale. A currentIcon saved
            // under another language matches no row, so every row shows its normal drawable.
            if (myViewHolder.selectIv.getContext().getString(bean.nameRes).equals(itemData.currentIcon)) {
                myViewHolder.selectIv.setImageResource(bean.selectRes);
            } else {
                myViewHolder.selectIv.setImageResource(bean.onRes);
            }
            myViewHolder.itemRoot.setOnClickListener(view -> {
                // The displayed name is stored as the icon key, and DeviceUiMap resolves it to the
                // header image, so the header follows the last icon tapped.
                itemData.currentIcon = myViewHolder.selectIv.getContext().getString(bean.nameRes);
                DeviceUiMap mp = DeviceUiMap.getDeviceUiMapWithEmptyCheck(itemData.currentIcon);
                deviceIconIv.setImageResource(mp.onResId);
                // Redrawing the row rebinds every item, so only the tapped icon shows its selected
                // drawable.
                notifyDataSetChanged();
            });

        }

        @Override
        public int getItemCount() {
            return iconBeans.size();
        }
    };

    private class IconViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        ImageView selectIv;
        View itemRoot;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            nameTv = itemView.findViewById(butterknife.R.id.text);
            selectIv = itemView.findViewById(butterknife.R.id.icon);
        }
    }

    /**
     * The bean holds three resource ids: the label string, the normal drawable and the selected
     * drawable used by the icon row.
     */
    private class IconBean {
        int nameRes, onRes, selectRes;

        public IconBean(int nameRes, int onRes, int selectRes) {
            this.nameRes = nameRes;
            this.onRes = onRes;
            this.selectRes = selectRes;
        }

        public IconBean() {
        }
    }
}
