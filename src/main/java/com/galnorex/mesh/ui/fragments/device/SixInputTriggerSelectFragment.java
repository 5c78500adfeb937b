package com.galnorex.mesh.ui.fragments.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseImmersionFragment;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;

import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * 添加向导
 * 选择触发器的种类
 */
public class SixInputTriggerSelectFragment extends BaseImmersionFragment {
    /**
     * Picks the kind of trigger for a six-input automation: one of the device's own input
     * terminals, or a device, group or room of the mesh; in the add wizard also a remote control
     * bound to a terminal.
     * <p>
     * In the add wizard (isInit) this is step 1 of 4: a terminal or a mesh item goes on to the
     * name of the new automation, a remote goes on to the choice of a free terminal. When a
     * trigger is added to the automation at position, a terminal goes on to the terminal list and
     * a mesh item to the summary of devices, groups and rooms.
     * Each choice closes this screen before the next one opens, as every step of the wizard does.
     */
    private TextView tvTitle, tvSelectTitle;
    private ImageView ivLeft, ivRight;
    private TextView tvTriggerTerminal, tvTriggerEntity, tvTriggerRemote;

    private DeviceEntity deviceEntity;
    /**
     * The caller's lists, passed on as they are, so what later steps add to them is seen by the
     * caller too.
     */
    private List<SixInputAutomationBean> sixInputAutomationBeans;
    private List<CSRRsibhBind> binds;
    private int position;
    private boolean isInit;

    public SixInputTriggerSelectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_six_input_trigger_select, container, false);
        initBySubAfterBindView(view.findViewById(R.id.toolbar));
        initFinds(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initFinds(View view) {
        tvTitle = view.findViewById(R.id.mainTitleTv);
        ivLeft = view.findViewById(R.id.leftIv);
        ivRight = view.findViewById(R.id.rightIv);
        tvSelectTitle = view.findViewById(R.id.tvSelectTitle);
        tvTriggerTerminal = view.findViewById(R.id.tvTriggerTerminal);
        tvTriggerEntity = view.findViewById(R.id.tvTriggerEntity);
        tvTriggerRemote = view.findViewById(R.id.tvTriggerRemote);
        tvTriggerTerminal.setOnClickListener(v -> clickTerminal());
        tvTriggerEntity.setOnClickListener(v -> clickEntity());
        tvTriggerRemote.setOnClickListener(v -> clickRemote());
    }

    private void initView() {
        if (isInit) {
            tvTitle.setText(String.format(getString(R.string.step_n_2_n), 1, 4));
        } else {
            tvTitle.setText(R.string.edit_trigger);
        }
        tvTitle.setAllCaps(false);
        tvSelectTitle.setText(R.string.select_a_trigger);
        tvTriggerTerminal.setText(R.string.six_input_trigger_terminal);
        tvTriggerEntity.setText(R.string.six_input_trigger_entity);
        tvTriggerRemote.setText(R.string.six_input_trigger_remote);
        // A remote is bound to a terminal, not added to an automation, so it is offered only when
        // something new is being set up.
        tvTriggerRemote.setVisibility(isInit ? View.VISIBLE : View.GONE);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        ivLeft.setOnClickListener(v -> pop());
    }

    private void clickTerminal() {
        if (isInit) {
            startNext(SixInputNameInputFragment.newInstance(true, deviceEntity, sixInputAutomationBeans, binds, position, true));
        } else {
            startNext(SixInputTerminalSelectFragment.newInstance(sixInputAutomationBeans, position, false));
        }
    }

    private void clickEntity() {
        if (isInit) {
            startNext(SixInputNameInputFragment.newInstance(false, deviceEntity, sixInputAutomationBeans, binds, position, true));
        } else {
            // sixInputAddType 1 edits the triggers of the automation at holePosition.
            RxEvents.AddToSelectTypeContent content = new RxEvents.AddToSelectTypeContent();
            content.presentFlag = "fragment_add_to_select_type_device_6input";
            content.sixInputAutomationBeanList.addAll(sixInputAutomationBeans);
            content.holePosition = position;
            content.sixInputAddType = 1;
            startNext(AllModuleTypeSummaryFragment.newInstance(content));
        }
    }

    private void clickRemote() {
        startNext(SixInputRemoteSelectFragment.newInstance(deviceEntity, sixInputAutomationBeans, binds));
    }

    /**
     * Closes this screen and opens next in its place, so Back from there returns to the screen
     * that opened this one.
     */
    private void startNext(ISupportFragment next) {
        pop();
        extraTransaction()
                .setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                .start(next);
    }

    public static SixInputTriggerSelectFragment newInstance(
            DeviceEntity deviceEntity,
            List<SixInputAutomationBean> automationBeans,
            List<CSRRsibhBind> binds,
            int position,
            boolean isInit) {
        SixInputTriggerSelectFragment fragment = new SixInputTriggerSelectFragment();
        fragment.deviceEntity = deviceEntity;
        fragment.sixInputAutomationBeans = automationBeans;
        fragment.binds = binds;
        fragment.position = position;
        fragment.isInit = isInit;
        return fragment;
    }
}
