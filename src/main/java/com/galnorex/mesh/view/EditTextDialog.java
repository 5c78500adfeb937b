/*
 * Shows a text-entry dialog with OK and cancel buttons. Both hide the keyboard and dismiss the
 * dialog before calling their optional listener, and OK passes the field's text. All view fields
 * are assigned in onCreate, so the setters can be used only after the dialog has been created, as
 * by show(). OK and its divider can be hidden outright or, through isAutoHideOkButton, shown only
 * while the field holds text.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.ScreenUtils;

public class EditTextDialog extends Dialog {
    public TextView nameTv;
    public EditText content;
    public TextView cancelTv;
    public TextView okTv, tvSubTitle;
    private Context context;
    private View lineView;

    public interface OnOkClickListener {
        void onOkClick(String name);
    }

    private OnOkClickListener listener;

    public void setOkListener(OnOkClickListener listener) {
        this.listener = listener;
    }

    public EditTextDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        content = (EditText) findViewById(R.id.nameEt);
        // The cast needs the field's parent in dialog_confirm to be a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) content.getLayoutParams();
        // The height is 3.14% of the screen height; for example, 2400 px gives 75 px. On tablets a
        // result under 18 dp is raised to 18 dp, while phones keep the smaller value.
        layoutParams.height = (int) (LUtils.getScreenHeight(context) * .0314);
        if(layoutParams.height<LUtils.dipToPx(context,18) && LUtils.isTabletDevice(context)){
            layoutParams.height=LUtils.dipToPx(context,18);
        }
        content.setLayoutParams(layoutParams);
        nameTv = (TextView) findViewById(R.id.nameTv);
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        okTv = (TextView) findViewById(R.id.okTv);
        tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        lineView = findViewById(R.id.lineView);
        // The text is read after dismiss(), at click time; an empty field gives an empty string,
        // never null.
        findViewById(R.id.okTv).setOnClickListener(v -> {
            ScreenUtils.hideKeybroad(nameTv.getContext(), nameTv);
            dismiss();
            if (listener != null)
                listener.onOkClick(content.getText().toString());
        });
        // Without a cancel listener, the button only closes the dialog.
        findViewById(R.id.cancelTv).setOnClickListener(v -> {
            ScreenUtils.hideKeybroad(nameTv.getContext(), nameTv);
            dismiss();
            if (cancelClickListener != null)
                cancelClickListener.onCancel();
        });
    }

    /**
     * Overwrites the field's whole input type; TYPE_CLASS_NUMBER with no flags accepts only
     * unsigned whole numbers.
     */
    public void setNumberTextType(boolean isNum) {
        if (isNum) {
            content.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            content.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }


    /**
     * Keeps OK and the divider line in step; GONE removes them from the layout rather than leaving
     * a gap.
     */
    public void setOkVisibility(boolean isVisi) {
        if (isVisi) {
            okTv.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            okTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

    }

    public void setNameTv(int resId) {
        nameTv.setText(resId);
    }

    public void setNameTv(String name) {
        nameTv.setText(name);
    }

    public void setCancelTv(int resId) {
        cancelTv.setText(resId);
    }

    public void setCancelTv(String name) {
        cancelTv.setText(name);
    }

    /**
     * Either overload also makes the subtitle visible; nothing in this class hides it again.
     */
    public void setSubTitleTv(int resId) {
        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText(resId);
    }

    public void setSubTitleTv(String name) {
        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText(name);
    }

    public void setOkTv(int resId) {
        okTv.setText(resId);
    }
    public void setOkTv(String name){
        okTv.setText(name);
    }

    /**
     * true hides OK at once and adds a watcher that shows it while the field has one or more
     * characters. false adds nothing and does not undo an earlier call. Repeated calls with true
     * stack watchers.
     */
    public void isAutoHideOkButton(boolean isAuto) {
        if (isAuto) {
            setOkVisibility(false);
            content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null && s.length() > 0) {
                        setOkVisibility(true);
                    } else {
                        setOkVisibility(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    public interface OnCancelClickListener {
        void onCancel();
    }

    /**
     * When null, cancel only dismisses the dialog.
     */
    private OnCancelClickListener cancelClickListener;

    public void setCancelClickListener(OnCancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

}
