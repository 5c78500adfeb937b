package com.galnorex.mesh.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText whose cursor always stays after the last character: a tap or a selection elsewhere
 * moves it back to the end.
 */
public class KeepCursorEndEditText extends AppCompatEditText {

    public KeepCursorEndEditText(Context context) {
        super(context);
    }

    public KeepCursorEndEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeepCursorEndEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        CharSequence text = getText();
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
        }
    }
}
