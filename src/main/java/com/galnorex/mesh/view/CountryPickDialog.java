/*
 * A popup list of countries anchored under a given view, which reports the tapped country through
 * PickListener and then closes. The constructor does all the work: it inflates and sizes the popup
 * and shows it at once under rootView. It then loads the list from Country.getAll and binds it
 * through CountryPickAdapter. Load errors passed to the ExceptionCallback are ignored, and the
 * adapter treats a null list as empty.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.countrypicker.Country;
import com.galnorex.mesh.view.countrypicker.ExceptionCallback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class CountryPickDialog extends PopupWindow {
    Context mContext;
    private View contentView;

    public interface PickListener {
        void onPick(Country country);
    }

    private ListView listView;
    private PickListener listener;
    private View rootView;

    public CountryPickDialog(Context context, View rootView, PickListener listener) {
        super(context);
        this.mContext = context;
        this.rootView = rootView;
        this.listener = listener;
        initView();
        initFinds();
    }

    private void initFinds() {
        listView = (ListView) contentView.findViewById(R.id.lv_country_pick);
        // Both callbacks are empty, so a failed read or parse shows no error. A null result from
        // getAll yields zero rows.
        ArrayList<Country> countries = Country.getAll(mContext, new ExceptionCallback() {
            @Override
            public void onIOException(IOException e) {
            }

            @Override
            public void onJSONException(JSONException e) {
            }
        });
        CountryPickAdapter mAdapter = new CountryPickAdapter(countries, mContext);
        listView.setAdapter(mAdapter);
    }

    private void initView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_country_pick, null);
        setTouchable(true);
        setFocusable(true);
        // Returning false passes every touch on to the popup's normal handling.
        setTouchInterceptor((v, event) -> false);
        // Leaves a 60 dp margin across the screen width. For example, a 1080 px screen where 60 dp
        // is 180 px gives a popup 900 px wide.
        setWidth(LUtils.getScreenWidth(mContext) - LUtils.dipToPx(mContext, 60));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_bg_pop_window_gray));
        // The popup is shown from inside the constructor, before initFinds sets the adapter, so
        // rows appear once the adapter is attached.
        showAsDropDown(rootView);
    }

    class CountryPickAdapter extends BaseAdapter {

        private ArrayList<Country> mDatas;
        private Context mContext;

        public CountryPickAdapter(ArrayList<Country> mDatas, Context mContext) {
            this.mDatas = mDatas;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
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
            Button button;

            // Recycled rows keep their Button in the view tag, which avoids repeating findViewById
            // on reuse.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_country_pick, null);
                button = (Button) convertView.findViewById(R.id.tv_country);
                convertView.setTag(button);
            } else {
                button = (Button) convertView.getTag();
            }

            // The label language follows LUtils.isZh: the zh field when it returns true, otherwise
            // en.
            if (LUtils.isZh(mContext)) {
                button.setText(mDatas.get(position).zh);
            } else {
                button.setText(mDatas.get(position).en);
            }

            // The click listener is reset on every bind, so a recycled row always reports the
            // country at its current position. The pick is delivered before the popup is
            // dismissed.
            button.setOnClickListener((v -> {
                if (listener != null) {
                    listener.onPick(mDatas.get(position));
                }
                if (isShowing()) {
                    dismiss();
                }

            }));
            return convertView;
        }
    }
}
