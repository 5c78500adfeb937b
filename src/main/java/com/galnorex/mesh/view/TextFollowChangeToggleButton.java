/*
 * Shows a settings row made of a number label, a name label, a type label and a switch image, and
 * lets the user name the row and flip its switch. While the name label still shows the
 * assign_a_name string, the row is drawn grey and switch taps do nothing. Tapping the name opens
 * an EditTextDialog, and a non-empty entry becomes the name and is reported through onInfo. Once a
 * name is set, tapping the image flips switchState between switch_on with the toggle text and
 * switch_off with the momentary text, and reports the new state through onCheck. switchState is
 * shared by both click handlers, setSwitchState and isSwitchState.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.R;

/**
 * 自定义开关按钮
 */

public class TextFollowChangeToggleButton extends LinearLayout {

    private ImageView imageView;
    //设置是否开
    private boolean switchState = false;

    private TextView tvName;
    private TextView tvType;

    private String text1;
    private String text2;
    private String text3;

    private ItemChangeListener listener;

    /**
     * Only the name dialog's OK handler assigns this, so it stays empty until a name is entered
     * there.
     */
    private String finalName = "";

    public boolean isSwitchState() {
        return switchState;
    }

    /**
     * Returns finalName, not the current text of tvName.
     */
    public String getName() {
        return finalName;
    }

    /**
     * Changes the label text and makes both labels black, but leaves switchState and the switch
     * image as they are.
     */
    public void setName(String name) {
        this.tvName.setText(name);
        tvName.setTextColor(Color.BLACK);
        tvType.setTextColor(Color.BLACK);
    }

    /**
     * The field is always stored, but the image and type text only change when the name differs
     * from assign_a_name; while the placeholder is shown, setSwitchState(true) changes the field
     * and nothing on screen.
     */
    public void setSwitchState(boolean switchState) {
        this.switchState = switchState;
        if (!tvName.getText().toString().equals(getContext().getString(com.galnorex.ble.R.string.assign_a_name))) {
            if (!this.switchState) {
                imageView.setImageResource(com.galnorex.ble.R.drawable.switch_off);
                tvType.setText(getContext().getString(com.galnorex.ble.R.string.momentary));
            } else {
                imageView.setImageResource(com.galnorex.ble.R.drawable.switch_on);
                tvType.setText(getContext().getString(com.galnorex.ble.R.string.toggle));
            }
        }
    }

    public TextFollowChangeToggleButton(Context context) {
        this(context, null);
    }

    public TextFollowChangeToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextFollowChangeToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here; the four-argument super constructor of View needs API
     * level 21 or higher.
     */
    public TextFollowChangeToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Values are read by styleable index, and getString gives null for an attribute missing
        // from the XML.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextFollowChangeToggleButton, defStyleAttr, 0);
        text1 = ta.getString(2);
        text2 = ta.getString(1);
        text3 = ta.getString(3);
        boolean showNum = ta.getBoolean(0, true);
        // The TypedArray is recycled before any view work and must not be read after this.
        ta.recycle();
        // Passing this as the root attaches the inflated children to this LinearLayout, so the
        // returned view is this layout itself.
        View view = View.inflate(context, com.galnorex.ble.R.layout.item_custom_switch_item, this);
        TextView tvNum = (TextView) view.findViewById(com.galnorex.ble.R.id.tvNum);
        tvName = view.findViewById(com.galnorex.ble.R.id.tvName);
        tvType = view.findViewById(com.galnorex.ble.R.id.tvType);
        imageView = (ImageView) view.findViewById(com.galnorex.ble.R.id.ivSwitch);
        tvNum.setText(text1);
        tvName.setText(text2);
        tvType.setText(text3);
        // showNum defaults to true, so the number shows unless the XML turns it off.
        if (showNum) {
            tvNum.setVisibility(VISIBLE);
        } else {
            tvNum.setVisibility(GONE);
        }

        tvName.setOnClickListener(v -> {
            EditTextDialog dialog = new EditTextDialog(context);
            dialog.show();
            dialog.isAutoHideOkButton(true);
            // The dialog title is filled in with whatever text the number label currently shows.
            dialog.setNameTv(String.format(context.getString(com.galnorex.ble.R.string.dialog_title_assign_terminal), tvNum.getText().toString()));
            dialog.setOkListener(name -> {
                // An empty entry is ignored, so the name, colours and listener stay unchanged.
                if (!name.isEmpty()) {
                    // Only the first naming forces the switch on; later renames keep the current
                    // state, and the type text is not changed here.
                    if (tvName.getText().toString().equals(context.getString(com.galnorex.ble.R.string.assign_a_name))) {
                        //如果未设置过名称，就默认为true。
                        switchState = true;
                    }
                    tvName.setText(name);
                    tvName.setTextColor(Color.BLACK);
                    tvType.setTextColor(Color.BLACK);
                    imageView.setImageResource(switchState ? com.galnorex.ble.R.drawable.switch_on : com.galnorex.ble.R.drawable.switch_off);
                    finalName = name;
                    if (listener != null) {
                        listener.onInfo(finalName);
                    }
                }
            });

        });
        // The first state comes from the XML name: the placeholder gives grey labels, the grey
        // switch image and switchState false, and any other name gives black labels, switch_on and
        // true.
        if (tvName.getText().toString().equals(context.getString(com.galnorex.ble.R.string.assign_a_name))) {
            tvName.setTextColor(Color.parseColor("#CECED2"));
            tvType.setTextColor(Color.parseColor("#CECED2"));
            imageView.setImageResource(com.galnorex.ble.R.drawable.switch_on_grey);
            switchState = false;
        } else {
            tvName.setTextColor(Color.BLACK);
            tvType.setTextColor(Color.BLACK);
            imageView.setImageResource(com.galnorex.ble.R.drawable.switch_on);
            switchState = true;
        }
        imageView.setOnClickListener(v -> {
            // With the placeholder name shown, taps are ignored and no callback runs.
            if (!tvName.getText().toString().equals(context.getString(com.galnorex.ble.R.string.assign_a_name))) {
                if (switchState) {
                    //如果switchState为true，说明是开。就要切换成关。
                    imageView.setImageResource(com.galnorex.ble.R.drawable.switch_off);
                    tvType.setText(context.getString(com.galnorex.ble.R.string.momentary));
                    switchState = false;
                } else {
                    //如果switchState为false，说明是关。就要切换成开。
                    imageView.setImageResource(com.galnorex.ble.R.drawable.switch_on);
                    tvType.setText(context.getString(com.galnorex.ble.R.string.toggle));
                    switchState = true;
                }
                // onCheck gets the state after the flip, for example false after a tap on a switch
                // that was on.
                if (listener != null) {
                    listener.onCheck(switchState);
                }
            }
        });
    }

    /**
     * 设置OnItemChangeListener监听
     */
    public void setOnItemChangeListener(ItemChangeListener listener) {
        // Replaces any earlier listener; passing null stops both callbacks.
        this.listener = listener;
    }

    /**
     * 条目改变监听
     */
    public interface ItemChangeListener {
        /**
         * Called with the new name after a non-empty dialog entry.
         */
        void onInfo(String name);

        /**
         * Called after each image tap on a named row, with the new switch state.
         */
        void onCheck(boolean isSwitchOn);
    }
}
