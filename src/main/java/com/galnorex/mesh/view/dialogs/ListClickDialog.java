/*
 * Shows a title above a list of strings. When a row is tapped, the dialog closes itself and
 * forwards the tap to the caller's item-click listener. show stores its arguments in fields before
 * posting, because initFinds reads the title, data and context from those fields when the posted
 * block runs. Once built, the dialog is reused, so a later show with new arguments displays the
 * old content until dismiss clears it.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListClickDialog {

    private Dialog mAlertDialog;
    private Handler handler = new Handler();
    private Context context;
    private String title;
    private String[] data;
    private AdapterView.OnItemClickListener listener;

    public void show(Context context, String title, String[] data, AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.title = title;
        this.data = data;
        this.listener = listener;
        handler.post(() -> {
            if (mAlertDialog == null) {
                View layout = View.inflate(context, R.layout.dialog_list_click, null);
                initFinds(layout);
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.setContentView(layout);
                WindowManager.LayoutParams diaParams = mAlertDialog.getWindow().getAttributes();
                diaParams.width = LUtils.dipToPx(context, 217);
                mAlertDialog.getWindow().setAttributes(diaParams);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAlertDialog.show();
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    private void initFinds(View layout) {
        TextView tvTitle = layout.findViewById(R.id.listDialogTitle);
        tvTitle.setText(title);
        ListView listView = layout.findViewById(R.id.listDialogItem);
        List<Map<String, String>> list = new ArrayList<>();
        // Each string becomes a one-entry map under the key "title", the shape SimpleAdapter
        // needs. For example, {"A","B"} gives two rows. A null array throws here.
        for (String str : data) {
            Map<String, String> map = new HashMap<>();
            map.put("title", str);
            list.add(map);
        }
        // SimpleAdapter copies the value under "title" into listDialogTitleTv of each
        // item_list_dialog row.
        SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.item_list_dialog,
                new String[]{"title"},
                new int[]{R.id.listDialogTitleTv});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // dismiss is posted, so the listener runs before the dialog actually closes. The
            // position passed on is the tapped row's index into data.
            dismiss();
            if (null != listener) {
                listener.onItemClick(parent, view, position, id);
            }

        });
    }

    public interface OnDialogCancelClickListener {
        void onCancel();
    }

    public void setCancelListener(ConfirmDialog.OnDialogCancelClickListener listener) {
    }

    public void dismiss() {
        handler.post(() -> {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }
}
