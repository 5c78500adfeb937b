/*
 * Lets the user pick a terminal of a six-input device as a new trigger for one automation, either
 * inside the add wizard or while editing. newInstance takes the automation list, the position of
 * the automation being changed and the isInit flag. It keeps automationBean as that list element,
 * so a trigger added to it travels with the list. initData reloads the device and lists only
 * terminals that no existing terminal trigger uses, and row clicks track clickPosition. clickDone
 * appends the chosen terminal as a trigger, then either opens the summary screen or broadcasts the
 * updated list over RxBus and closes.
 */
package com.galnorex.mesh.ui.fragments.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseImmersionFragment;
import com.galnorex.mesh.base.DefaultAdapter;
import com.galnorex.mesh.bean.GatewaySelectItemBean;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.adapter.SelectTerminalAdapter;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.utils.rxfamily.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 添加向导
 * 选择一个SixInput终端作为触发
 */
public class SixInputTerminalSelectFragment extends BaseImmersionFragment {
    private TextView tvSelectTitle, tvTitle;
    private RecyclerView recyclerView;
    private SelectTerminalAdapter adapter;
    private int clickPosition;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ArrayList<GatewaySelectItemBean> realShowBeans = new ArrayList<>();

    private int position;

    public SixInputTerminalSelectFragment() {
    }

    private RelativeLayout rlTerminalOnOffRoot;
    private ToggleButton tbOnOff;
    private boolean isInit;
    private List<SixInputAutomationBean> sixInputAutomationBeans;
    /**
     * The element of sixInputAutomationBeans at position; changes made through it are changes to
     * that list entry.
     */
    private SixInputAutomationBean automationBean;
    private Button btnDone;
    /**
     * Maps 1-based row numbers to terminals; the row at adapter position p uses key p + 1.
     */
    private HashMap<Integer, SixInputAutomationBean.Terminal> terminalHashMap = new HashMap<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_six_input_terminal_select, container, false);
        initBySubAfterBindView(view.findViewById(R.id.toolbar));
        initFinds(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        // Loads the device named by the automation's deviceId; the result is observed on the main
        // thread because it fills the rows and builds the adapter.
        Disposable disposable = DeviceRepository.getInstance().getById(automationBean.deviceId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DeviceEntity>() {
            @Override
            public void accept(DeviceEntity deviceEntity) throws Exception {
                int index = 1;
                for (SixInputAutomationBean.Terminal terminal : deviceEntity.getInput6SettingBean().terminals) {
                    boolean isBind = false;
                    for (SixInputAutomationBean.Trigger trigger : automationBean.triggers) {
                        // Only triggers with selectType 1, the kind clickDone creates, can exclude
                        // a terminal, and they match by terminal.index, not list position.
                        // Example: terminals with index 0, 1 and 2 plus one such trigger on index
                        // 1 give rows 1 and 2 for indexes 0 and 2.
                        if (trigger.selectType == 1) {
                            if (trigger.terminal.index == terminal.index) {
                                isBind = true;
                                break;
                            }
                        }
                    }
                    if (!isBind) {

                        GatewaySelectItemBean itemBean = new GatewaySelectItemBean();
                        terminalHashMap.put(index, terminal);
                        itemBean.setTitle(index + "");
                        itemBean.setSubTitle(terminal.name);
                        // index grows only for listed terminals, so row titles run without gaps.
                        index++;
                        realShowBeans.add(itemBean);
                    }
                }
                initAdapter();
            }
        });
        addDispose(disposable);
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SelectTerminalAdapter(realShowBeans);
        adapter.setOnItemClickListener(new DefaultAdapter.OnRecyclerViewItemClickListener<GatewaySelectItemBean>() {
            @Override
            public void onItemClick(View view, int viewType, GatewaySelectItemBean data, int position) {
                btnDone.setVisibility(View.VISIBLE);
                for (int i = 0; i < realShowBeans.size(); i++) {
                    if (i == position) {
                        SixInputAutomationBean.Terminal terminal = terminalHashMap.get(i + 1);
                        if (terminal != null && terminal.type == 0) {
                            // clickPosition has to be set before setChecked, because a state
                            // change fires the toggle listener, which writes into the terminal at
                            // clickPosition + 1. Set afterwards, the new terminal's stored onOff
                            // would be written into the previously clicked terminal.
                            clickPosition = position;
                            tbOnOff.setChecked(terminal.onOff);
                            rlTerminalOnOffRoot.setVisibility(View.VISIBLE);
                        } else {
                            // Terminals other than type 0 hide the switch with INVISIBLE, which
                            // keeps its space.
                            rlTerminalOnOffRoot.setVisibility(View.INVISIBLE);
                        }
                        tvSelectTitle.setText(String.format(getContext().getString(R.string.trigger_num_selected), i + 1));
                        realShowBeans.get(i).setSelect(true);
                    } else {
                        realShowBeans.get(i).setSelect(false);
                    }
                }
                // Stored again for every type, so clickDone and the toggle use the latest row even
                // when the switch stays hidden.
                clickPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        if (isInit) {
            tvTitle.setText(R.string.step_3_in_4);
        } else {
            tvTitle.setText(R.string.edit_trigger);
        }
        tvSelectTitle.setText(R.string.select_a_trigger);
        tvTitle.setAllCaps(false);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        ivLeft.setOnClickListener(v -> pop());
        tbOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SixInputAutomationBean.Terminal terminal = terminalHashMap.get(clickPosition + 1);
                Objects.requireNonNull(terminal).onOff = isChecked;
            }
        });
    }

    private void initFinds(View view) {
        tvTitle = view.findViewById(R.id.mainTitleTv);
        ivLeft = view.findViewById(R.id.leftIv);
        ivRight = view.findViewById(R.id.rightIv);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvSelectTitle = view.findViewById(R.id.tvSelectTitle);
        btnDone = view.findViewById(R.id.btnDone);
        rlTerminalOnOffRoot = view.findViewById(R.id.rlTerminalOnOffRoot);
        tbOnOff = view.findViewById(R.id.tbOnOff);
        btnDone.setOnClickListener(v -> clickDone());
    }

    private void clickDone() {
        // isSyncDone is set to false on every press, even when no row is selected and no trigger
        // gets added.
        automationBean.isSyncDone = false;
        for (int i = 0; i < realShowBeans.size(); i++) {
            boolean selected = realShowBeans.get(i).isSelect();
            // Only the first selected row becomes a trigger; the click handler keeps at most one
            // row selected, and with no selection the trigger list is left unchanged.
            if (selected) {
                SixInputAutomationBean.Trigger trigger = new SixInputAutomationBean.Trigger();
                trigger.selectType = 1;

                SixInputAutomationBean.Terminal terminal = terminalHashMap.get(i + 1);
                // The trigger holds the Terminal object itself, including any onOff value the
                // switch wrote into it.
                trigger.name = terminal.name;
                trigger.terminal = terminal;
                automationBean.triggers.add(trigger);
                break;
            }
        }


        // In the wizard the summary screen opens with the list and the automation position; in
        // edit mode the changed list is sent as a SixInputSelect event before this screen closes.
        if (isInit) {

            pop();
            RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
            addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_6input";
            addToSelectTypeContent.sixInputAutomationBeanList.addAll(sixInputAutomationBeans);
            // Here holePosition is the automation's position in the list, whereas
            // SixInputRemoteSelectFragment puts a terminal index in the same field.
            addToSelectTypeContent.holePosition = position;
            addToSelectTypeContent.sixInputAddType = 3;
            extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).start(AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent));
        } else {
            RxBus.get().send(new RxEvents.SixInputSelect(sixInputAutomationBeans));
            pop();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * position must be a valid index into the list, because get is called on it here; an
     * out-of-range value throws before the fragment is returned.
     */
    public static SixInputTerminalSelectFragment newInstance(List<SixInputAutomationBean> sixInputAutomationBeans, int position, boolean isInit) {
        SixInputTerminalSelectFragment newInstance = new SixInputTerminalSelectFragment();
        newInstance.isInit = isInit;
        newInstance.position = position;
        newInstance.sixInputAutomationBeans = sixInputAutomationBeans;
        newInstance.automationBean = sixInputAutomationBeans.get(position);
        return newInstance;
    }
}
