/*
 * Shows a bottom popup that holds a wheel picker of strings, displayed as soon as it is
 * constructed. refreshData feeds the list, and selectItems moves the wheel to a matching string.
 * Each wheel move and the save button report a position and text to the registered listener. The
 * same list object backs both the picker and the save lookup, so it must be set through
 * refreshData before the user saves.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;
import com.galnorex.ble.R;

import java.util.ArrayList;
import java.util.List;

public class MultiviewSettingBottomPop extends BottomPop {

    /**
     * Starts empty and is replaced, not copied, by refreshData.
     */
    private List<String> list = new ArrayList<>();
    WheelPicker picker = null;

    private MultiviewSettingBottomListener multiviewSettingBottomListener;

    private View contentView;
    private Context mContext;
    public interface MultiviewSettingBottomListener{
        void onSelectItem(int position, String item);
        void onSave(int position, String item);
    }

    public MultiviewSettingBottomPop(Context context) {
        super(context);
        mContext = context;
        init();
        initEvent();
    }

    private void init(){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_multiviewsetting, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initEvent(){
        picker = contentView.findViewById(R.id.multiviewSettingPicker);
        TextView saveTv = contentView.findViewById(R.id.saveTv);
        TextView backIv = contentView.findViewById(R.id.backIv);
        TextView title = contentView.findViewById(R.id.topTv);

        saveTv.setOnClickListener(v -> {
            dismiss();
            if (multiviewSettingBottomListener != null){
                // Dismisses first, then takes the position from the picker and the text from list,
                // so list must hold the same entries that the picker shows.
                multiviewSettingBottomListener.onSave(picker.getCurrentItemPosition(), list.get(picker.getCurrentItemPosition()));
            }
        });

        backIv.setOnClickListener(v -> dismiss());

        picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (multiviewSettingBottomListener != null){
                    // Reports the item as the picker supplies it, not the entry read from list.
                    multiviewSettingBottomListener.onSelectItem(position, data.toString());
                }
            }
        });
    }



    /**
     * Stores the caller's list itself, so later changes the caller makes to it reach the save
     * lookup and selectItems.
     */
    public void refreshData(List<String> data){
        list = data;
        picker.setData(list);
    }

    /**
     * A null or empty value selects index 0. If the value is not found, index 0 is selected.
     */
    public void selectItems(String select){
        // Example with list [A, B, C]: C stops the loop at index 2, while D runs past the end to
        // 3, which is reset to 0.
        int selectedIndex = 0;
        if(select!=null&&select.length()>0){
            for (String selectValue : list) {
                if(select!=null){
                    if (selectValue.equals(select)) {
                        // 在列表中找到了指定的值
                        break;
                    }
                }
                selectedIndex++;
            }
            if (selectedIndex >= list.size()) {
                selectedIndex = 0;
            }
        }
        picker.setSelectedItemPosition(selectedIndex);
    }

    public void setMultiviewSettingBottomListener(MultiviewSettingBottomListener multiviewSettingBottomListener) {
        this.multiviewSettingBottomListener = multiviewSettingBottomListener;
    }
}
