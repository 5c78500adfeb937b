/*
 * Lets the user pick a duration for a trigger or action of a six-input automation, in seconds
 * (0–59) or minutes (0–179). newInstance supplies the list, the position, the edit mode (addType)
 * and the Trigger or Action objects. onCreateView binds the views and onViewCreated fills the
 * wheels and preselects the stored value. The two tab buttons switch between seconds and minutes
 * through the shared isMinute flag. clickSave writes the chosen value and unit back into the
 * Trigger or Action and then either moves to the summary screen or posts an RxBus event and
 * closes.
 */
package com.galnorex.mesh.ui.fragments.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseImmersionFragment;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.utils.rxfamily.RxBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen state comes from fields set in newInstance, not from an arguments Bundle.
 */
public class ActionTriggerDurationFragment extends BaseImmersionFragment {
    private final String TAG = this.getClass().getSimpleName();
    private ImageView ivLeft;
    private ImageView ivRight;
    private TextView tvTitle;
    private SixInputAutomationBean automationBean;
    private List<SixInputAutomationBean> sixInputAutomationBeans;
    /**
     * 1 and 4 edit the trigger, 2 and 3 edit the action; any other value leaves the seconds tab at
     * zero, and saving changes nothing.
     */
    private int addType;
    private int position;
    private WheelPicker minutePicker;
    private WheelPicker secondPicker;
    private WheelPicker minutesUnit;
    private WheelPicker secondUnit;
    private TextView tvStartTime;
    private TextView tvStopTime;
    private TextView tvSave;
    private LinearLayout startTimeRoot;
    private LinearLayout stopTimeRoot;
    /**
     * Each wheel keeps its own value, so switching tabs does not clear the other unit's choice.
     */
    private int minutes;
    private int second;
    /**
     * Set by showSecondView/showMinuteView; on save it decides which of minutes or second is
     * stored.
     */
    private boolean isMinute = false;
    private SixInputAutomationBean.Action action;
    private SixInputAutomationBean.Trigger trigger;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_action_trigger_duration, container, false);
        initBySubAfterBindView(inflate.findViewById(R.id.toolbar));
        initFinds(inflate);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        showSecondView();
        initPicker();
        initPickValue();
    }

    /**
     * Each label is the zero-padded index, so a wheel position equals the number it shows; for
     * example position 7 shows "07" and stores 7.
     */
    private void initPicker() {
        final List<String> list = new ArrayList<>(24);
        for (int i = 0; i < 180; i++) {
            list.add(String.format(Locale.getDefault(), "%02d", i));
        }
        List<String> list1 = new ArrayList<>(60);
        for (int i = 0; i < 60; i++) {
            list1.add(String.format(Locale.getDefault(), "%02d", i));
        }
        List<String> stringArrayList1 = new ArrayList<>(1);
        stringArrayList1.add(getString(R.string.second));
        List<String> stringArrayList2 = new ArrayList<>(1);
        stringArrayList2.add(getString(R.string.minute));

        secondPicker.setData(list1);
        minutePicker.setData(list);

        secondUnit.setData(stringArrayList1);

        minutesUnit.setData(stringArrayList2);

        // The listeners record the selected position, which is the chosen count itself.
        secondPicker.setOnItemSelectedListener((picker, o, p) -> {
            second = p;
        });

        minutePicker.setOnItemSelectedListener((picker, o, p) -> {
            minutes = p;
        });
    }

    /**
     * Restores the stored duration and unit, so the trigger must be non-null for types 1/4 and the
     * action for types 2/3. For example, trigger.duration 90 with isMinutes true opens the minutes
     * tab at "90".
     */
    private void initPickValue() {
        switch (addType) {
            case 1:
            case 4:
                if (trigger.isMinutes) {
                    isMinute = true;
                    showMinuteView();
                    // A stored minute value above 179, or a second value above 59, has no matching
                    // wheel item.
                    minutePicker.setSelectedItemPosition(trigger.duration);
                    minutes = trigger.duration;
                } else {
                    isMinute = false;
                    showSecondView();
                    secondPicker.setSelectedItemPosition(trigger.duration);
                    second = trigger.duration;
                }
                break;
            case 2:
            case 3:
                if (action.isMinutes) {
                    isMinute = true;
                    showMinuteView();
                    minutePicker.setSelectedItemPosition(action.duration);
                    minutes = action.duration;
                } else {
                    isMinute = false;
                    showSecondView();
                    secondPicker.setSelectedItemPosition(action.duration);
                    second = action.duration;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Types 3 and 4 show a step title; all other types use the active-time title in capitals.
     */
    private void initView() {
        if (addType == 3) {
            tvTitle.setText(R.string.step_4_in_4);
        } else if (addType == 4) {
            tvTitle.setText(R.string.step_3_in_4);
        } else {
            tvTitle.setText(R.string.active_time);
            tvTitle.setAllCaps(true);
        }
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);

        ivLeft.setOnClickListener(view -> this.pop());
    }

    /**
     * The "start" controls hold the seconds wheel and the "stop" controls hold the minutes wheel;
     * the tab buttons reuse those ids.
     */
    private void initFinds(View inflate) {
        tvTitle = inflate.findViewById(R.id.mainTitleTv);
        ivLeft = inflate.findViewById(R.id.leftIv);
        ivRight = inflate.findViewById(R.id.rightIv);
        tvStartTime = inflate.findViewById(R.id.tvStartTime);
        tvStopTime = inflate.findViewById(R.id.tvStopTime);
        tvSave = inflate.findViewById(R.id.tvSave);
        startTimeRoot = inflate.findViewById(R.id.startTimeRoot);
        stopTimeRoot = inflate.findViewById(R.id.stopTimeRoot);

        secondPicker = inflate.findViewById(R.id.startMinutePicker);
        secondUnit = inflate.findViewById(R.id.startAmPmPicker);
        minutePicker = inflate.findViewById(R.id.stopMinutePicker);
        minutesUnit = inflate.findViewById(R.id.stopAmPmPicker);

        inflate.findViewById(R.id.tvCancel).setOnClickListener(v -> clickCancel());

        tvSave.setOnClickListener(view -> clickSave());

        tvStartTime.setOnClickListener(view -> clickStartTime());

        tvStopTime.setOnClickListener(view -> clickStopTime());
    }

    /**
     * The stop tab shows minutes.
     */
    private void clickStopTime() {
        showMinuteView();
    }

    /**
     * The start tab shows seconds.
     */
    private void clickStartTime() {
        showSecondView();
    }

    /**
     * Mutates the passed Trigger or Action in place. For example, on the minutes tab with 5
     * selected, duration becomes 5 and isMinutes becomes true.
     */
    private void clickSave() {
        switch (addType) {
            case 1:
            case 4:
                trigger.isMinutes = isMinute;
                if (isMinute) {
                    trigger.duration = minutes;
                } else {
                    trigger.duration = second;
                }
                break;
            case 2:
            case 3:
                action.isMinutes = isMinute;
                if (isMinute) {
                    action.duration = minutes;
                } else {
                    action.duration = second;
                }
                break;
            default:
                break;
        }
        // Type 4 continues the add flow: after popping, it opens the type summary with the whole
        // list, the same position and sixInputAddType 3.
        if (addType == 4) {
            this.pop();
            RxEvents.AddToSelectTypeContent addToSelectTypeContent = new RxEvents.AddToSelectTypeContent();
            addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_6input";
            addToSelectTypeContent.sixInputAutomationBeanList.addAll(sixInputAutomationBeans);
            addToSelectTypeContent.holePosition = position;
            addToSelectTypeContent.sixInputAddType = 3;
            this.extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100
                    , R.anim.right_in, R.anim.left_out).start(AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent));
        } else {
            // Other types publish the list so subscribers can refresh, and then close.
            RxBus.get().send(new RxEvents.SixInputSelect(sixInputAutomationBeans));
            this.pop();
        }

    }

    private void clickCancel() {
        this.pop();
    }

    /**
     * Hides the minutes wheel, shows the selected style on the start tab and sets isMinute to
     * false.
     */
    private void showSecondView() {
        startTimeRoot.setVisibility(View.VISIBLE);
        stopTimeRoot.setVisibility(View.GONE);
        tvStartTime.setBackgroundResource(R.drawable.shape_btn_all_on_sel);
        tvStartTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel));
        tvStopTime.setBackgroundResource(R.drawable.shape_btn_all_off_unsel);
        tvStopTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel));
        isMinute = false;
    }

    /**
     * The mirror of showSecondView, using the white text colour for the selected stop tab.
     */
    private void showMinuteView() {
        startTimeRoot.setVisibility(View.GONE);
        stopTimeRoot.setVisibility(View.VISIBLE);
        tvStartTime.setBackgroundResource(R.drawable.shape_btn_all_on_unsel);
        tvStartTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel));
        tvStopTime.setBackgroundResource(R.drawable.shape_btn_all_off_sel);
        tvStopTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        isMinute = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * get(position) requires a valid index into a non-null list. The trigger and action are stored
     * by reference, so clickSave changes the caller's objects.
     */
    public static ActionTriggerDurationFragment newInstance(List<SixInputAutomationBean> sixInputAutomationBeans, int position, int addType, SixInputAutomationBean.Trigger trigger, SixInputAutomationBean.Action action) {
        ActionTriggerDurationFragment actionTriggerDurationFragment = new ActionTriggerDurationFragment();
        actionTriggerDurationFragment.sixInputAutomationBeans = sixInputAutomationBeans;
        actionTriggerDurationFragment.automationBean = sixInputAutomationBeans.get(position);
        actionTriggerDurationFragment.position = position;
        actionTriggerDurationFragment.addType = addType;
        actionTriggerDurationFragment.action = action;
        actionTriggerDurationFragment.trigger = trigger;
        return actionTriggerDurationFragment;
    }
}
