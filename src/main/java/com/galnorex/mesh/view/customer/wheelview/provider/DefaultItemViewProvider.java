/*
 * Supplies the wheel picker's default String item: it names the row layout, writes the string into
 * the row's text view, and restyles that text whenever the row's selection state changes, so the
 * selected row is larger and bold and the others are smaller and light.
 */
package com.galnorex.mesh.view.customer.wheelview.provider;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.view.customer.wheelview.IViewProvider;

public class DefaultItemViewProvider implements IViewProvider<String> {

    @Override
    public int resLayout() {
        return R.layout.scroll_picker_default_item_layout;
    }

    @Override
    public void onBindView(View view, String data) {

        TextView textView = view.findViewById(R.id.tv_content);
        textView.setText(data);
        // The bound string is also kept as the row view's tag, so it can be read back from the
        // view alone.
        view.setTag(data);
        textView.setTextSize(17);
    }

    @Override
    public void updateView(View itemView, boolean isSelected) {
        TextView textView = itemView.findViewById(R.id.tv_content);
        // Selected rows use size 17 and others 14; onBindView also sets 17, so a freshly bound row
        // keeps the selected size until updateView is called for it.
        textView.setTextSize(isSelected ? 17 : 14);
        textView.setTextColor(Color.parseColor(isSelected ? "#28292A" : "#000000"));
        if (isSelected) {
            textView.setTypeface(textView.getContext().getResources().getFont(R.font.proximanova_bold));
        } else {
            textView.setTypeface(textView.getContext().getResources().getFont(R.font.proximanova_light));
        }
    }
}
