package com.calterex.csrmeshdemo2.ui.utils.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A flat (borderless) material button: text on the background it sits on, no raised frame.
 */
public class ButtonFlatMaterial extends Button {

    public ButtonFlatMaterial(Context context) {
        this(context, null);
    }

    public ButtonFlatMaterial(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
