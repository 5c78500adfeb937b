/*
 * Asks for a name for a new automation on a six-input device and stores it on the device through
 * AutomationAddManager. The new automation gets the lowest unused case number. Success appends it
 * to the caller's automation list and points position at it. This screen then replaces itself with
 * terminal selection or the module-type picker, depending on isSelectTerminal. Creation is refused
 * once the list holds six automations.
 */
package com.galnorex.mesh.ui.fragments.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseImmersionFragment;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.managers.edit.device.sixinput.AutomationAddManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment;
import com.galnorex.mesh.view.ClearWriteEditTextWithoutPopWindow;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class SixInputNameInputFragment extends BaseImmersionFragment {
    private final String TAG = getTag();

    private TextView tvTitle;
    private ImageView ivLeft,ivRight;

    private ClearWriteEditTextWithoutPopWindow editText;

    /**
     * The index received from the caller; after a successful add it is overwritten with the new
     * automation's index.
     */
    private int position;
    /**
     * Chooses the next screen after a successful add: terminal selection when true, the
     * module-type picker when false.
     */
    private boolean isSelectTerminal;
    private DeviceEntity sixInputEntity;
    private List<SixInputAutomationBean> sixInputAutomationBeans;
    private List<CSRRsibhBind> binds;

    /**
     * Only forwarded to the terminal selection screen.
     */
    private boolean isInit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_six_input_name_input, container, false);
        initBySubAfterBindView(view.findViewById(R.id.toolbar));
        initFinds(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // The title reads as step 2 of 4, filled into the step_n_2_n format.
        tvTitle.setText(String.format(getString(R.string.step_n_2_n), 2, 4));
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        ivLeft.setOnClickListener(view -> pop());
    }

    private void initFinds(View view) {
        tvTitle = view.findViewById(R.id.mainTitleTv);
        ivLeft = view.findViewById(R.id.leftIv);
        ivRight = view.findViewById(R.id.rightIv);

        final Button buttonNext = view.findViewById(R.id.btnAutomationNameNext);
        buttonNext.setOnClickListener(view1 -> clickInputNameNext());
        editText = view.findViewById(R.id.etName);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is shown only while the field has at least one character. A name made only
                // of spaces still counts.
                if (s.length() > 0){
                    buttonNext.setVisibility(View.VISIBLE);
                }else{
                    buttonNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void clickInputNameNext(){
        // With six or more automations a dialog is shown and nothing is sent. Both sections of the
        // new automation start expanded.
        if (sixInputAutomationBeans.size() >= 6){
            //超过 6 个 automation 就不让创建了
            showDialogBase(getString(R.string.dialog_title_add_up_max));
            return;
        }
        SixInputAutomationBean bean = new SixInputAutomationBean();
        bean.deviceId = sixInputEntity.getDid();
        bean.caseNum = getUsableCaseNum();
        bean.name = Objects.requireNonNull(editText.getText()).toString();
        bean.isActionExpand = true;
        bean.isTriggerExpand = true;
        processAddAutomation(bean);
    }

    /**
     * The bean joins the shared list only after the device confirms, so a failure leaves the list
     * and position unchanged.
     */
    private void processAddAutomation(final SixInputAutomationBean sixInputAutomationBean) {
        showLoadingBase();
        AutomationAddManager addManager = new AutomationAddManager();
        addManager.startAdd(sixInputEntity, sixInputAutomationBean, new OperationListener() {
            @Override
            public void onSuccess() {
                dismissLoadingBase();
                sixInputAutomationBeans.add(sixInputAutomationBean);
                position = sixInputAutomationBeans.size() - 1;
                if (isSelectTerminal){
                    //end
                    clickSelectTerminal();
                }else {
                    //entity
                    clickSelectEntity();
                }
            }

            @Override
            public void onFail(String code, String msg) {
                dismissLoadingBase();
                Log.e(TAG, "onFail: 添加Automation失败, msg = " + msg);
                showDialogBase(msg);
            }
        });
    }

    /**
     * 找到可用的 case num
     * @return case num 可用值
     */
    private int getUsableCaseNum() {
        // All case numbers already used are collected, and the loop walks up from 1 until one is
        // free. Example: used {1,2,4} gives 3, an empty list gives 1 and {1..6} gives 7. The loop
        // stops after ten steps, so the result is at most 11.
        Set<Integer> caseNumInts = new HashSet<>();
        for (SixInputAutomationBean curAutoBean : sixInputAutomationBeans) {
            caseNumInts.add(curAutoBean.caseNum);
        }
        int usableNum = 1;
        for (int i = 0; i < 10; i++) {
            if (caseNumInts.contains(usableNum)){
                usableNum++;
            }else {
                break;
            }
        }
        return usableNum;
    }

    private void clickSelectTerminal() {
        // This fragment is popped first so that it does not stay behind the next screen; the
        // updated list and the new index are handed on.
        pop();
        extraTransaction().start(
                SixInputTerminalSelectFragment.newInstance(sixInputAutomationBeans, position, isInit),
                2
        );
    }

    private void clickSelectEntity() {
        RxEvents.AddToSelectTypeContent content = new RxEvents.AddToSelectTypeContent();
        content.presentFlag = "fragment_add_to_select_type_device_6input";
        // The automations are copied into the event's own list, and the new index is passed as
        // holePosition along with the flag string and the add type.
        content.sixInputAutomationBeanList.addAll(sixInputAutomationBeans);
        content.holePosition = position;
        content.sixInputAddType = 4;
        pop();
        extraTransaction().start(
                AllModuleTypeSummaryFragment.newInstance(content),
                2
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The automation list is kept by reference, so additions made here are visible to the caller.
     */
    public static SixInputNameInputFragment newInstance(
            boolean isSelectTerminal,
            DeviceEntity sixInputEntity,
            List<SixInputAutomationBean> automationBeans,
            List<CSRRsibhBind> binds,
            int position,
            boolean isInit) {
        SixInputNameInputFragment fragment = new SixInputNameInputFragment();
        fragment.position = position;
        fragment.isSelectTerminal = isSelectTerminal;
        fragment.sixInputAutomationBeans = automationBeans;
        fragment.sixInputEntity = sixInputEntity;
        fragment.binds = binds;
        fragment.isInit = isInit;
        return fragment;
    }
}
