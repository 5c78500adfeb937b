/*
 * Shows a lighting device's minimum and maximum dimming levels as percentages and lets the user
 * edit each one, with a help pane swapped in on the same screen. Both limits are kept as 0-255
 * levels in max and min, turned into percentages for display and back into levels for sending.
 * Each row opens an EntryDimmingRangeDialog: its steppers send raw level frames at once through
 * DataModel.sendData, Save commits through SetDimmingRangeManager.startSet, and cancel resends the
 * stored level through startTureSendValue. isMinBiggerThanMax guards the stepper and Save paths.
 * The device and both levels must come from newInstance before the view is built.
 */
package com.galnorex.mesh.ui.fragments.device;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.api.DataModel;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseImmersionFragment;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.edit.device.SetDimmingRangeManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.view.AlertTipDialog;
import com.galnorex.mesh.view.AutoHideDialog;
import com.galnorex.mesh.view.EntryDimmingRangeDialog;

import java.util.Objects;

public class DeviceDimmingRangeFragment extends BaseImmersionFragment {


    /**
     * The settings pane and the help pane; showHelp and showSet make exactly one of them visible
     * at a time.
     */
    private View viewSet;
    private View viewHelp;
    private TextView tvDimmingRangeMax;
    private TextView tvDimmingRangeMin;
    private TextView tvTitle;
    private ImageView ivLeft;
    private ImageView ivRight;
    /**
     * Source of getDid for every frame and manager call; the no-argument constructor leaves it
     * null, so the fragment relies on newInstance.
     */
    private DeviceEntity deviceEntity;
    /**
     * Stored as a 0-255 device level rather than a percentage. It is replaced only after a
     * successful save, so later range checks and cancel resends use the last committed value.
     */
    private int max;
    /**
     * Same 0-255 scale as max. For example, 2% saves as round(0.02 * 255) = 5, which is the lowest
     * value the cancel handler accepts.
     */
    private int min;
    /**
     * Decides whether back or the left icon leaves the help pane or pops the fragment.
     */
    private boolean isShowHelp = false;


    public DeviceDimmingRangeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initFinds must run here, before onViewCreated calls initView, because initView uses the
        // views it looks up.
        View inflate = inflater.inflate(R.layout.fragment_dimming_range, container, false);
        initBySubAfterBindView(inflate.findViewById(R.id.toolbar));
        initFinds(inflate);
        GlobalBean.getInstance().setTyEchoShow(true);
        return inflate;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Forwards visibility to the shared dialog singletons so they resume and pause with this
        // screen.
        AutoHideDialog.getInstance().onResume();
        AlertTipDialog.getInstance().onResume();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        AutoHideDialog.getInstance().onPause();
        AlertTipDialog.getInstance().onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    private void initView() {
        tvTitle.setText(R.string.dimming_range);
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(v -> showHelp());
        ivLeft.setOnClickListener(v -> clickBack());
        ivRight.setImageResource(R.drawable.icon_question_mark);
        // max and min come from newInstance as 0-255 levels and are shown as percentages.
        tvDimmingRangeMax.setText(getPercentValue(max));
        tvDimmingRangeMin.setText(getPercentValue(min));
    }

    /**
     * Converts a 0-255 level to a percent string and never shows less than 2%. For example, 128
     * gives 50.196, which rounds to "50%". A level of 3 gives 1.18, which rounds to 1 and is
     * raised to "2%". This floor matches the 2 to 100 range that Save accepts.
     */
    private String getPercentValue(int value) {
        StringBuffer sb = new StringBuffer();
        int round = Math.round(((float) value / 255) * 100);
        return sb.append(round < 2 ? 2 : round).append("%").toString();
    }

    /**
     * Shared by the toolbar's left icon and the system back button, so back first closes the help
     * pane and only then leaves the screen.
     */
    private void clickBack() {
        if (isShowHelp) {
            showSet();
        } else {
            pop();
        }
    }

    private void showHelp() {
        isShowHelp = true;
        ivRight.setVisibility(View.INVISIBLE);
        viewHelp.setVisibility(View.VISIBLE);
        viewSet.setVisibility(View.GONE);
        tvTitle.setText(R.string.help);
    }

    private void showSet() {
        isShowHelp = false;
        ivRight.setVisibility(View.VISIBLE);
        viewHelp.setVisibility(View.GONE);
        viewSet.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.dimming_range);
    }

    @Override
    public boolean onBackPressedSupport() {
        clickBack();
        // Returning true consumes the back event, so the base class does not also pop while the
        // help pane is closing.
        return true;
    }

    private void initFinds(View view) {
        tvTitle = (TextView) view.findViewById(R.id.mainTitleTv);
        ivLeft = (ImageView) view.findViewById(R.id.leftIv);
        ivRight = (ImageView) view.findViewById(R.id.rightIv);

        tvDimmingRangeMax = (TextView) view.findViewById(R.id.tvDimmingRangeMax);
        tvDimmingRangeMin = (TextView) view.findViewById(R.id.tvDimmingRangeMin);

        viewSet = view.findViewById(R.id.includeDimmingSet);
        viewHelp = view.findViewById(R.id.includeDimmingHelp);
        view.findViewById(R.id.dimmingRangeMaxRoot).setOnClickListener(v -> clickSettingMax());
        view.findViewById(R.id.dimmingRangeMinRoot).setOnClickListener(v -> clickSettingMin());

        TextView tv_geteway_help_contact_phone = view.findViewById(R.id.tv_geteway_help_contact_phone);
        // The help text is a string resource holding HTML markup, so it is rendered through
        // Html.fromHtml rather than set as plain text.
        tv_geteway_help_contact_phone.setText(Html.fromHtml(getString(R.string.tv_gateway_help_13)));
    }

    /**
     * value is a percentage, while min and max are 0-255 levels, so the other limit is rounded to
     * a percentage before comparing. Equal values count as a conflict. For example, with min = 51
     * (20%), a new maximum of 20 is rejected with an alert and 21 is allowed. Returns true after
     * showing the alert, and callers then abandon their step or save.
     */
    private boolean isMinBiggerThanMax(boolean isMax, int value) {
        if (isMax) {
            int round = Math.round(((float) min / 255) * 100);
            if (value <= round) {
                AlertTipDialog.getInstance().show(getContext(), getString(R.string.max_can_not_less_min));
                return true;
            }
        } else {
            int round1 = Math.round(((float) max / 255) * 100);
            if (value >= round1) {
                AlertTipDialog.getInstance().show(getContext(), getString(R.string.min_can_not_greater_max));
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the minimum-brightness dialog, pre-filled with the displayed percentage without its %
     * sign. It wires three paths: steppers, Save and cancel.
     */
    private void clickSettingMin() {
        EntryDimmingRangeDialog editTextDialog = new EntryDimmingRangeDialog(getContext());
        editTextDialog.show();
        editTextDialog.setNumberTextType(true);
        editTextDialog.setNameTv(getString(R.string.minimum_brightness));
        editTextDialog.isAutoHideOkButton(true);
        editTextDialog.setOkTv(R.string.dialog_action_save);
        editTextDialog.setContent(tvDimmingRangeMin.getText().toString().replace("%", ""));
        editTextDialog.setValueChangeListener(new EntryDimmingRangeDialog.OnValueChangeListener() {
            @Override
            public void onReduce(int value) {
                // Each stepper step checks the new percentage against the stored maximum. On a
                // conflict, setContentReverse is called on the dialog, the dialog is closed, and
                // nothing is sent.
                if (isMinBiggerThanMax(false, value)) {
                    editTextDialog.setContentReverse();
                    editTextDialog.dismiss();
                    return;
                }

                // byte 3 selects the limit (0x01 minimum), byte 4 is the level 0-255
                byte[] data = new byte[5];
                data[0] = (byte) 0xEA;
                data[1] = (byte) 0x20;
                data[2] = (byte) 0x01;
                data[3] = (byte) 0x01;
                // Percent back to level, for example 40 gives round(0.4 * 255) = 102. The byte
                // cast keeps the low eight bits, so 100% (255) is sent as 0xFF.
                data[4] = (byte) (Math.round(((float) value / 100) * 255));
                // The frame goes straight to the device address without SetDimmingRangeManager,
                // and min is not changed here, so stepping alone does not commit the value.
                DataModel.sendData(deviceEntity.getDid(), data, false);
            }

            @Override
            public void onPlus(int value) {
                if (isMinBiggerThanMax(false, value)) {
                    editTextDialog.setContentReverse();
                    editTextDialog.dismiss();
                    return;
                }

                // byte 3 selects the limit (0x01 minimum), byte 4 is the level 0-255
                byte[] data = new byte[5];
                data[0] = (byte) 0xEA;
                data[1] = (byte) 0x20;
                data[2] = (byte) 0x01;
                data[3] = (byte) 0x01;
                data[4] = (byte) (Math.round(((float) value / 100) * 255));
                DataModel.sendData(deviceEntity.getDid(), data, false);
            }
        });
        editTextDialog.setOkListener(content -> {
            // content is the dialog text. Values outside 2 to 100 get an illegal-value alert
            // before any range check or send.
            int value = Integer.parseInt(content);
            if (value < 2 || value > 100) {
                showDialogBase(getString(R.string.energy_alert_value_input_is_illegal));
            } else {
                // Unlike the stepper path, a conflict here leaves the dialog open, since the alert
                // from isMinBiggerThanMax is already showing.
                if (isMinBiggerThanMax(false, value)) {
                    return;
                }
                try {
                    showLoadingBase();
                    SetDimmingRangeManager setDimmingRangeManager = new SetDimmingRangeManager();
                    setDimmingRangeManager.startSet(false, value, deviceEntity, new OperationListener() {
                        @Override
                        public void onSuccess() {
                            dismissLoadingBase();
                            // The view update and the stored level are posted to the UI thread, so
                            // they run there whatever thread the manager calls back on.
                            // Recomputing min from the percentage keeps it in step with the text,
                            // for example 30 gives 77.
                            Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                                tvDimmingRangeMin.setText(content + "%");
                                min = Math.round(((float) value / 100) * 255);
                                AutoHideDialog.getInstance().autoHide(1000).show(getContext(), getString(R.string.dialog_edit_successfully));
                            });
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            dismissLoadingBase();
                            showDialogBase(msg);
                        }
                    });
                } catch (Exception e) {
                    dismissLoadingBase();
                    showDialogBase(Objects.requireNonNull(e.getMessage()));
                }
            }

        });
        editTextDialog.setCancelClickListener(() -> {
            // min is a 0-255 level here, not a percentage, so the bounds 5 to 255 match 2% to 100%
            // after conversion.
            if (min < 5 || min > 255) {
                showDialogBase(getString(R.string.energy_alert_value_input_is_illegal));
            } else {
                try {
                    showLoadingBase();
                    SetDimmingRangeManager setDimmingRangeManager = new SetDimmingRangeManager();
                    // Sends the last committed minimum level rather than the dialog content. After
                    // the steppers have pushed intermediate levels, the device receives min again.
                    // Success only hides the loading indicator, because nothing on screen changes.
                    setDimmingRangeManager.startTureSendValue(false, min, deviceEntity, new OperationListener() {
                        @Override
                        public void onSuccess() {
                            dismissLoadingBase();
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            dismissLoadingBase();
                            showDialogBase(msg);
                        }
                    });
                } catch (Exception e) {
                    dismissLoadingBase();
                    showDialogBase(Objects.requireNonNull(e.getMessage()));
                }
            }
        });

    }


    /**
     * Mirror of clickSettingMin for the maximum. Frames select the maximum limit,
     * isMinBiggerThanMax is called with isMax true, and success updates max and tvDimmingRangeMax.
     */
    private void clickSettingMax() {
        EntryDimmingRangeDialog editTextDialog = new EntryDimmingRangeDialog(getContext());
        editTextDialog.show();
        editTextDialog.setNumberTextType(true);
        editTextDialog.setNameTv(getString(R.string.maximum_brightness));
        editTextDialog.isAutoHideOkButton(true);
        editTextDialog.setOkTv(R.string.dialog_action_save);
        editTextDialog.setContent(tvDimmingRangeMax.getText().toString().replace("%", ""));
        editTextDialog.setValueChangeListener(new EntryDimmingRangeDialog.OnValueChangeListener() {
            @Override
            public void onReduce(int value) {
                // The new maximum must stay strictly above the stored minimum's percentage.
                // Otherwise the step is undone and the dialog closes.
                if (isMinBiggerThanMax(true, value)) {
                    editTextDialog.setContentReverse();
                    editTextDialog.dismiss();
                    return;
                }
                // byte 3 selects the limit (0x03 maximum), byte 4 is the level 0-255
                byte[] data = new byte[5];
                data[0] = (byte) 0xEA;
                data[1] = (byte) 0x20;
                data[2] = (byte) 0x01;
                data[3] = (byte) 0x03;
                // Same percent-to-level rounding as the minimum frames. For example, 80 gives
                // round(204.0) = 204.
                data[4] = (byte) (Math.round(((float) value / 100) * 255));
                DataModel.sendData(deviceEntity.getDid(), data, false);
            }

            @Override
            public void onPlus(int value) {
                if (isMinBiggerThanMax(true, value)) {
                    editTextDialog.setContentReverse();
                    editTextDialog.dismiss();
                    return;
                }
                // byte 3 selects the limit (0x03 maximum), byte 4 is the level 0-255
                byte[] data = new byte[5];
                data[0] = (byte) 0xEA;
                data[1] = (byte) 0x20;
                data[2] = (byte) 0x01;
                data[3] = (byte) 0x03;
                data[4] = (byte) (Math.round(((float) value / 100) * 255));
                DataModel.sendData(deviceEntity.getDid(), data, false);
            }
        });
        editTextDialog.setOkListener(content -> {
            int value = Integer.parseInt(content);
            if (value < 2 || value > 100) {
                showDialogBase(getString(R.string.energy_alert_value_input_is_illegal));
            } else {
                // An equal or lower value than the minimum's percentage stops the save with the
                // dialog left open.
                if (isMinBiggerThanMax(true, value)) {
                    return;
                }
                try {
                    showLoadingBase();
                    SetDimmingRangeManager setDimmingRangeManager = new SetDimmingRangeManager();
                    setDimmingRangeManager.startSet(true, value, deviceEntity, new OperationListener() {
                        @Override
                        public void onSuccess() {
                            dismissLoadingBase();
                            Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
                                tvDimmingRangeMax.setText(content + "%");
                                // For example, 75% is stored as round(191.25) = 191, which
                                // getPercentValue shows again as 75%.
                                max = Math.round(((float) value / 100) * 255);
                                AutoHideDialog.getInstance().autoHide(1000).show(getContext(), getString(R.string.dialog_edit_successfully));
                            });
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            dismissLoadingBase();
                            showDialogBase(msg);
                        }
                    });
                } catch (Exception e) {
                    dismissLoadingBase();
                    showDialogBase(Objects.requireNonNull(e.getMessage()));
                }
            }

        });
        editTextDialog.setCancelClickListener(() -> {
            // Same 5 to 255 level bounds as the minimum cancel path, applied to the stored max.
            if (max < 5 || max > 255) {
                showDialogBase(getString(R.string.energy_alert_value_input_is_illegal));
            } else {
                try {
                    showLoadingBase();
                    SetDimmingRangeManager setDimmingRangeManager = new SetDimmingRangeManager();
                    // Resends the committed maximum level, so stepper changes that were never
                    // saved are replaced on the device.
                    setDimmingRangeManager.startTureSendValue(true, max, deviceEntity, new OperationListener() {
                        @Override
                        public void onSuccess() {
                            dismissLoadingBase();
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            dismissLoadingBase();
                            showDialogBase(msg);
                        }
                    });
                } catch (Exception e) {
                    dismissLoadingBase();
                    showDialogBase(Objects.requireNonNull(e.getMessage()));
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * The entity and both 0-255 levels are written straight into fields, so they are only set when
     * the fragment is created through this factory.
     */
    public static DeviceDimmingRangeFragment newInstance(DeviceEntity entity, int max, int min) {
        DeviceDimmingRangeFragment fragment = new DeviceDimmingRangeFragment();
        fragment.deviceEntity = entity;
        fragment.max = max;
        fragment.min = min;
        return fragment;
    }
}
