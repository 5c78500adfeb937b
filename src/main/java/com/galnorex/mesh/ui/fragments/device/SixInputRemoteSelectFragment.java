/*
 * Shows the terminals of one six-input device that no remote bind uses yet, lets the user pick
 * one, and passes that pick on to the summary screen. newInstance sets the device, the automation
 * list and the bind list before the view exists. onViewCreated then wires the views and reloads
 * the device asynchronously. The reload's result fills realShowBeans and terminalHashMap and only
 * then creates the adapter. A row click sets clickPosition, which the on/off toggle and clickDone
 * both read as map key clickPosition + 1.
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
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.adapter.SelectTerminalAdapter;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;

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
 * 选择一个未绑定遥控的SixInput终端
 */
public class SixInputRemoteSelectFragment extends BaseImmersionFragment {
    private TextView tvSelectTitle, tvTitle;
    private RecyclerView recyclerView;
    private SelectTerminalAdapter adapter;
    private int clickPosition;
    private ImageView ivLeft;
    private ImageView ivRight;
    /**
     * One row per unbound terminal, in terminal-list order; the row at adapter position p pairs
     * with terminalHashMap key p + 1.
     */
    private ArrayList<GatewaySelectItemBean> realShowBeans = new ArrayList<>();

    private DeviceEntity deviceEntity;
    private int position;

    public SixInputRemoteSelectFragment() {
    }

    private RelativeLayout rlTerminalOnOffRoot;
    private ToggleButton tbOnOff;
    private List<SixInputAutomationBean> sixInputAutomationBeans;
    private Button btnDone;
    private List<CSRRsibhBind> binds = new ArrayList<>();
    /**
     * Keys are the 1-based row numbers shown as titles, not positions in the device's terminal
     * list: for terminals 0 to 3 with terminal 1 bound, keys 1, 2 and 3 hold terminals 0, 2 and 3.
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

        // The Consumer's parameter shadows the deviceEntity field, so the reloaded entity only
        // supplies terminals and binds, while clickDone still sends the entity given to
        // newInstance. The result is observed on the main thread because it touches the row list
        // and the RecyclerView.
        Disposable disposable = DeviceRepository.getInstance().getById(deviceEntity.getDid()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DeviceEntity>() {
            @Override
            public void accept(DeviceEntity deviceEntity) throws Exception {
                // The contents of binds are replaced by the reloaded device's stored binds, so
                // clickDone forwards what storage holds rather than what the caller passed in.
                binds.clear();
                binds.addAll(deviceEntity.getInput6SettingBean().binds);
                int index = 1;
                for (int i = 0; i < deviceEntity.getInput6SettingBean().terminals.size(); i++) {
                    SixInputAutomationBean.Terminal terminal = deviceEntity.getInput6SettingBean().terminals.get(i);
                    boolean isBind = false;
                    for (CSRRsibhBind b : binds) {
                        // A bind's signal is compared with the terminal's position i in the
                        // terminals list, not with terminal.index.
                        if (b.signal == i) {
                            isBind = true;
                            break;
                        }
                    }
                    if (!isBind) {
                        GatewaySelectItemBean itemBean = new GatewaySelectItemBean();
                        // index advances only for listed terminals, so titles run 1, 2, 3 with no
                        // gaps where bound terminals were skipped.
                        terminalHashMap.put(index, terminal);
                        itemBean.setTitle(index + "");
                        itemBean.setSubTitle(terminal.name);
                        index++;
                        realShowBeans.add(itemBean);
                    }
                }
                // The adapter is created only after the list and map are filled, so no click can
                // arrive while terminalHashMap is still empty.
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
                // The done button is made visible here, on a row click, before clickDone reads the
                // selection.
                btnDone.setVisibility(View.VISIBLE);
                for (int i = 0; i < realShowBeans.size(); i++) {
                    if (i == position) {
                        SixInputAutomationBean.Terminal terminal = terminalHashMap.get(i + 1);
                        // Only type-0 terminals get the on/off switch; other types hide it with
                        // INVISIBLE, which keeps its layout space so the rows do not shift.
                        if (terminal != null && terminal.type == 0) {
                            rlTerminalOnOffRoot.setVisibility(View.VISIBLE);
                        } else {
                            rlTerminalOnOffRoot.setVisibility(View.INVISIBLE);
                        }

                        // The header shows the same 1-based number as the clicked row's title.
                        tvSelectTitle.setText(String.format(getContext().getString(R.string.trigger_num_selected), i + 1));

                        realShowBeans.get(i).setSelect(true);
                    } else {
                        realShowBeans.get(i).setSelect(false);
                    }
                }
                // clickPosition is what the toggle listener and clickDone use to find the
                // terminal. notifyDataSetChanged redraws every row because the previously selected
                // row can be anywhere.
                clickPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initView() {
        tvTitle.setText(R.string.select_a_trigger);
        tvSelectTitle.setText(R.string.select_a_trigger);
        tvTitle.setAllCaps(false);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        ivLeft.setOnClickListener(v -> pop());

        tbOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state is written straight into the selected Terminal object from
                // terminalHashMap. requireNonNull throws when no row exists for key clickPosition
                // + 1.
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
        for (int i = 0; i < realShowBeans.size(); i++) {
            if (realShowBeans.get(i).isSelect()) {
                break;
            }
        }
        pop();
        RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
        // This flag differs from the one SixInputTerminalSelectFragment sends
        // (fragment_add_to_select_type_device_6input), which separates the remote-bind flow from
        // the trigger flow.
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_6input_remote";
        addToSelectTypeContent.sixInputAutomationBeanList.addAll(sixInputAutomationBeans);
        addToSelectTypeContent.binds.addAll(binds);

        // holePosition carries the chosen terminal's own index field, looked up through the
        // clicked row. With clickPosition still 0 and an empty list, key 1 is missing and
        // requireNonNull throws.
        addToSelectTypeContent.holePosition = Objects.requireNonNull(terminalHashMap.get(clickPosition + 1)).index;
        addToSelectTypeContent.bindID = deviceEntity.getDid();
        addToSelectTypeContent.deviceEntity = deviceEntity;
        extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).start(AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * The fields are assigned directly rather than through arguments. binds is the caller's list
     * object, which initData later clears and refills.
     */
    public static SixInputRemoteSelectFragment newInstance(DeviceEntity deviceEntity, List<SixInputAutomationBean> sixInputAutomationBeans, List<CSRRsibhBind> binds) {
        SixInputRemoteSelectFragment newInstance = new SixInputRemoteSelectFragment();
        newInstance.sixInputAutomationBeans = sixInputAutomationBeans;
        newInstance.binds = binds;
        newInstance.deviceEntity = deviceEntity;
        return newInstance;
    }
}
