/*
 * Shows a popup list of email strings below an anchor view, and lets the user pick an entry or ask
 * to delete one. The constructor inflates the layout, sizes the popup and shows it right away,
 * then attaches the adapter. contentView must be built before the list is looked up in it. Tapping
 * a row's text reports onPick and closes the popup. Tapping its clear button reports onDelete with
 * the position and email; the popup does not remove the row or refresh the adapter itself.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

import java.util.ArrayList;

/**
 * 用户邮箱选择弹窗
 */


public class UserEmailPickDialog extends PopupWindow {
    private View rootView;
    private View contentView;
    Context mContext;

    private PickListener listener;
    private ListView listView;
    /**
     * The same list reference is handed to the adapter, so both see one list.
     */
    private ArrayList<String> datas;


    /**
     * Calling this constructor shows the popup at once; no separate show call is needed.
     */
    public UserEmailPickDialog(Context context, View rootView, ArrayList<String> list, PickListener listener) {
        super(context);
        this.mContext = context;
        this.rootView = rootView;
        this.listener = listener;
        this.datas = list;
        initView();
        initFinds();
    }

    /**
     * The adapter is attached after the popup is already shown below rootView.
     */
    private void initFinds() {
        listView = contentView.findViewById(R.id.lv_country_pick);
        UserPickAdapter adapter = new UserPickAdapter(datas, mContext);
        listView.setAdapter(adapter);
    }


    /**
     * The width is the screen width minus 60 dp, and the height follows the content.
     */
    private void initView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_country_pick, null);
        setTouchable(true);
        setFocusable(true);
        // 不拦截弹出窗体的触摸事件
        this.setTouchInterceptor((view, motionEvent) -> false);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LUtils.getScreenWidth(mContext) - LUtils.dipToPx(mContext, 60.0F));
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setContentView(contentView);
        // 设置SelectPicPopupWindow弹出窗体背景
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_bg_pop_window_gray));
        // Shows the popup below the anchor view, aligned to its left edge.
        showAsDropDown(rootView);
    }

    /**
     * onPick gets the chosen email, and onDelete gets its position and value.
     */
    public interface PickListener {
        public void onPick(String address);

        public void onDelete(int position, String email);
    }

    /**
     * View Adapter of the ListView.
     */
    class UserPickAdapter extends BaseAdapter {

        private ArrayList<String> mDatas;
        private Context mContext;


        public UserPickAdapter(ArrayList<String> list, Context context) {
            this.mDatas = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of failing.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag and skips findViewById.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_country_pick, null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_country);
                holder.imageButton = convertView.findViewById(R.id.ib_picker_clear);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setClickable(true);
            final String email = mDatas.get(position);
            holder.textView.setText(email);
            // The clear button is made visible on every bind, so each row can be deleted.
            holder.imageButton.setVisibility(View.VISIBLE);
            // Listeners are set again on each bind because a recycled row would otherwise report
            // its old position; the email is read from the list at click time, at that index.
            holder.imageButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDelete(position, mDatas.get(position));
                }
            });
            holder.textView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPick(mDatas.get(position));
                }
                // The popup closes after a pick even when no listener is set.
                dismiss();
            });
            return convertView;
        }
    }

    /**
     * The text view is held as a Button; findViewById's generic return is inferred to that type.
     */
    class ViewHolder {
        public Button textView;
        public ImageButton imageButton;
    }
}
