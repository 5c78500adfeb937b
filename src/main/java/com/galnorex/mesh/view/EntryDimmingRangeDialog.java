/*
 * Shows a dialog for entering a dimming value from 2 to 100. The value can be typed into an
 * editable field or stepped with minus and plus buttons. Views are looked up in onCreate, so
 * setters that touch them work only once the dialog has been created; setContent alone checks for
 * that. OK and Cancel both hide the keyboard and dismiss before calling their listener, and OK
 * passes the field text as typed. Each step remembers the previous text so setContentReverse can
 * put it back, and isAutoHideOkButton adds a watcher that shows OK only for values in range.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.ScreenUtils;

public class EntryDimmingRangeDialog extends Dialog {

    public TextView nameTv,cancelTv,okTv,tvSubTitle;
    public KeepCursorEndEditText content;
    private Context context;
    private OnOkClickListener listener;

    private OnCancelClickListener cancelClickListener;
    private View lineView;


    private OnValueChangeListener valueChangeListener;

    /**
     * Field text from just before the latest minus or plus tap, restored by setContentReverse; it
     * stays empty until a tap has parsed a number.
     */
    private String lastContent = "";

    /**
     * Text captured by the auto-hide watcher before each edit, and written back when an edit lands
     * outside 2 to 100.
     */
    private String beforeContent = "";

    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void setOkListener(OnOkClickListener listener) {
        this.listener = listener;
    }

    public void setCancelClickListener(OnCancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    /**
     * @param context 上下文对象
     */
    public EntryDimmingRangeDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_set_dimming_range);

        // 输入框高度按屏幕高度比例设置
        content = (KeepCursorEndEditText) findViewById(R.id.nameEt);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        // Field height is 3.14% of the screen height, e.g. 1920 px gives (int) 60.288 = 60 px; on
        // tablets it is raised to at least 18 dp.
        layoutParams.height = (int) (LUtils.getScreenHeight(context) * 0.0314);
        if (layoutParams.height < LUtils.dipToPx(context, 18) && LUtils.isTabletDevice(context))
            layoutParams.height = LUtils.dipToPx(context, 18);
        setCanceledOnTouchOutside(false);
        content.setLayoutParams(layoutParams);
        nameTv = ((TextView) findViewById(R.id.nameTv));
        cancelTv = ((TextView) findViewById(R.id.cancelTv));
        okTv = ((TextView) findViewById(R.id.okTv));
        tvSubTitle = findViewById(R.id.tvSubTitle);
        lineView = findViewById(R.id.lineView);

        // Dismisses first, then hands the raw field text to the listener, which may be empty or
        // not a number.
        findViewById(R.id.okTv).setOnClickListener((view) -> {
            ScreenUtils.hideKeybroad(nameTv.getContext(),nameTv);
            dismiss();
            if (listener != null) {
                listener.onOkClick(content.getText().toString());
            }
        });

        findViewById(R.id.cancelTv).setOnClickListener((view) -> {
            ScreenUtils.hideKeybroad(nameTv.getContext(),nameTv);
            dismiss();
            if (cancelClickListener != null) {
                cancelClickListener.onCancel();
            }
        });

        ImageButton reduce, plus;
        reduce = (ImageButton) findViewById(R.id.ibReduce);
        plus = (ImageButton) findViewById(R.id.ibPlus);

        reduce.setOnClickListener((view) -> {
            // This needs the field to hold a plain integer. Empty text or a "%" makes
            // Integer.valueOf throw, and the tap is then ignored.
            String shown = content.getText().toString();
            int value;
            try {
                value = Integer.valueOf(shown);
            } catch (NumberFormatException e) {
                return;
            }
            // Stepping down below 3 pins the value at 2 and disables minus, e.g. 3 becomes 2 and
            // minus is disabled. Any other step re-enables plus, which an earlier clamp at 100 may
            // have disabled.
            value--;
            if (value <= 2) {
                value = 2;
                reduce.setEnabled(false);
            }else {
                plus.setEnabled(true);
            }
            // Saved before setText so that setContentReverse can undo this step.
            lastContent = shown;
            // If the auto-hide watcher is installed, this setText also runs its range check.
            content.setText(value + "");
            ScreenUtils.hideKeybroad(nameTv.getContext(),nameTv);
            if (valueChangeListener != null) {
                valueChangeListener.onReduce(value);
            }
        });

        plus.setOnClickListener((view) -> {
            String shown = content.getText().toString();
            int value;
            try {
                value = Integer.valueOf(shown);
            } catch (NumberFormatException e) {
                return;
            }
            // Mirrors minus: 99 or more becomes 100 and disables plus, otherwise minus is
            // re-enabled.
            value++;
            if (value >= 100) {
                value = 100;
                plus.setEnabled(false);
            }else {
                reduce.setEnabled(true);
            }
            lastContent = shown;
            content.setText(value + "");
            ScreenUtils.hideKeybroad(nameTv.getContext(),nameTv);
            if (valueChangeListener != null) {
                valueChangeListener.onPlus(value);
            }
        });

    }

    /**
     * Switches the keyboard between digits only and plain text; the field must already exist, so
     * this needs onCreate to have run.
     */
    public void setNumberTextType(boolean isNum) {
        if(isNum){
            content.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else {
            content.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Puts back the text shown before the last minus or plus tap; the enabled states of the
     * buttons are left as they are.
     */
    public void setContentReverse(){
        setContent(lastContent);
    }

    public void setContent(String content) {
        if(this.content != null){
            this.content.setText(content);
        }
    }

    /**
     * The divider line is shown and hidden together with OK.
     */
    public void setOkVisibility(boolean hasVisibility){
        if(hasVisibility){
            okTv.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }else {
            okTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    public void setNameTv(int nameTv) {
        this.nameTv.setText(nameTv);
    }

    public void setNameTv(String nameTv) {
        this.nameTv.setText(nameTv);
    }

    public void setCancelTv(int cancelTv) {
        this.cancelTv.setText(cancelTv);
    }

    public void setCancelTv(String cancelTv) {
        this.cancelTv.setText(cancelTv);
    }

    public void setSubTitleTv(int resId) {
        this.tvSubTitle.setVisibility(View.VISIBLE);
        this.tvSubTitle.setText(resId);
    }

    public void setSubTitleTv(String text) {
        this.tvSubTitle.setVisibility(View.VISIBLE);
        this.tvSubTitle.setText(text);
    }

    public void setOkTv(int okTv) {
        this.okTv.setText(okTv);
    }

    public void setOkTv(String okTv) {
        this.okTv.setText(okTv);
    }

    /**
     * 是否自动隐藏OK按钮
     */
    public void isAutoHideOkButton(boolean isAuto){
        // Each call with true hides OK and registers a further watcher on the field.
        if(isAuto){
            setOkVisibility(false);
            content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    beforeContent = s.toString();
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        // A percent sign is stripped before parsing. Text that is still not an
                        // integer, including empty text, throws and lands in the catch, which
                        // hides OK and marks the field invalid.
                        int value = Integer.parseInt(s.toString().replace("%", ""));
                        if(s.length() <= 0 || value > 100 || value < 2){
                            // A lone 1 only hides OK, without the invalid background or a revert,
                            // so that 10 to 19 can still be typed digit by digit. Other values
                            // outside 2 to 100, e.g. 0 or 101, revert to the text from before this
                            // edit, and that setText runs this watcher again on the old text.
                            if(value==1){
                                setOkVisibility(false);
                            }else {
                                if(value > 100 || value < 2){
                                    setContent(beforeContent);
                                }
                                setOkVisibility(false);
                                content.setBackground(getContext().getResources().getDrawable(R.drawable.shape_dialog_value_invalid));
                            }
                        }else {
                            // E.g. 50 shows OK and the confirm background.
                            setOkVisibility(true);
                            content.setBackground(getContext().getResources().getDrawable(R.drawable.shape_dialog_confirm));
                        }
                    }catch (Exception e){
                        setOkVisibility(false);
                        content.setBackground(getContext().getResources().getDrawable(R.drawable.shape_dialog_value_invalid));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    public interface OnOkClickListener {
        void onOkClick(String content);
    }

    public interface OnCancelClickListener {
        void onCancel();
    }

    /**
     * Receives the clamped value after each minus or plus tap.
     */
    public interface OnValueChangeListener{
        void onReduce(int value);
        void onPlus(int value);
    }



}
