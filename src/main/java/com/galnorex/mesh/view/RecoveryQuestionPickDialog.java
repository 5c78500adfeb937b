/*
 * Pops up a list of the recovery_question strings anchored below a given view and reports which
 * entry was tapped. The constructor inflates the layout and shows the popup in initView, then
 * fills the list in initFinds, so the window is already on screen before its adapter is set. Each
 * row is a Button whose click calls PickListener.onPick with that row's position and text and then
 * dismisses the popup.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;

public class RecoveryQuestionPickDialog extends PopupWindow {
    Context mContext;
    private View contentView;
    private ListView listView;
    private PickListener listener;
    private View rootView;

    public interface PickListener{
        void onPick(int position,String text);
    }


    /**
     * Construction itself shows the popup; callers do not need to call a show method.
     */
    public RecoveryQuestionPickDialog(Context context, View rootView, PickListener listener) {
        super(context);
        mContext = context;
        this.rootView=rootView;
        this.listener=listener;
        initView();
        initFinds();
    }

    private void initFinds() {
        listView=contentView.findViewById(R.id.lv_country_pick);
        // load the recovery questions
        String[] countriesAll =mContext.getResources().getStringArray(R.array.recovery_question);
        // Copied into an ArrayList because the adapter takes one; an empty array gives an empty
        // list.
        ArrayList<String> countries=new ArrayList<>();
        for (int i=0;i<countriesAll.length;i++){
            countries.add(countriesAll[i]);
        }
        CountryPickAdapter countryPickAdapter=new CountryPickAdapter(countries,mContext);
        listView.setAdapter(countryPickAdapter);
    }
    private void initView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_country_pick,null);
        setTouchable(true);
        setFocusable(true);
        // Returning false lets every touch continue to the popup's normal handling.
        setTouchInterceptor((v, event) -> false);
        // Width is the screen width less 60 dp; height follows the list content.
        setWidth(LUtils.getScreenWidth(mContext) - LUtils.dipToPx(mContext,60));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_bg_pop_window_gray));
        showAsDropDown(rootView);

    }

    class CountryPickAdapter extends BaseAdapter {
        private ArrayList<String> mDatas;
        private Context mContext;

        public CountryPickAdapter(ArrayList<String> mDatas, Context mContext) {
            this.mDatas = mDatas;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return null == mDatas ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Button viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_country_pick, null);
                viewHolder=convertView.findViewById(R.id.tv_country);
                // The row's Button is kept as the view's tag so a recycled row skips findViewById.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Button) convertView.getTag();
            }
            viewHolder.setText(mDatas.get(position));
            // Set again on each bind, so a recycled row reports its current position and text
            // rather than the ones it was first made for.
            viewHolder.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPick(position,mDatas.get(position));
                }
                if (isShowing()){
                    dismiss();
                }
            });
            return convertView;
        }
    }


}
