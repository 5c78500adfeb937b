/*
 * Lists the entries of TextLogger.logger as swipe-to-delete rows, copying each one into a
 * MessageItem in the same order. Later actions (marking read, deleting one row or all rows)
 * address the logger and mMessageItems by the same index, so the two must stay aligned. A pull to
 * refresh rebuilds the copy from the logger after two seconds. The adapter holds the same list
 * object, so each change is followed by notifyDataSetChanged.
 */
package com.brisarix.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.galnorex.ble.R;
import com.brisarix.v700.TextLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends Activity implements SlidingDeleteListView.IXListViewListener,
        AdapterView.OnItemLongClickListener {
    private SlidingDeleteListView mListView;
    private SlideAdapter slideAdapter;
    /**
     * Shared with slideAdapter; index i mirrors TextLogger.logger entry i.
     */
    private List<MessageItem> mMessageItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private SlidingDeleteSlideView mLastSlideViewWithStatusOn;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        getActionBar().setTitle(getResources().getString(R.string.message));
        init();
    }

    private void init() { // 初始化。
        mHandler = new Handler();
        geneItems(); // 生成滑动菜单的动态数据.
        mListView = (SlidingDeleteListView) findViewById(R.id.xListView);
        mInflater = getLayoutInflater();
        // The data is generated before the adapter is built, so the first layout already shows the
        // stored messages.
        slideAdapter = new SlideAdapter(this, mMessageItems, mInflater, new onSlideListener(), new onDeleteListen());
        mListView.setEnableSlidingDelete(true); // 是否开侧滑菜单就靠这句话了。
        mListView.setAdapter(slideAdapter);
        mListView.setOnItemLongClickListener(this);
        mListView.setXListViewListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Both items share id 0 and are told apart only by their own click listeners, not in
        // onOptionsItemSelected.
        MenuItem all_read = menu.add(0, 0, 0, R.string.message_readall);
        MenuItem all_del = menu.add(0, 0, 0, R.string.message_delall);
        all_read.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        all_del.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        all_read.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Loops over the size of mMessageItems, so entries added to the store after the
                // list was built are left until the next refresh.
                for (int i = 0; i < mMessageItems.size(); i++) {
                    mMessageItems.get(i).iRead = 1;
                    TextLogger.setRead(i);
                }
                slideAdapter.notifyDataSetChanged();
                return false;
            }
        });
        all_del.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Clears the store and the copy together so their indexes stay aligned.
                TextLogger.removeAll();
                mMessageItems.clear();
                slideAdapter.notifyDataSetChanged();
                return false;
            }
        });
        return true;
    }

    /**
     * Appends without clearing, so callers must clear mMessageItems first or rows would repeat.
     * Each title is the entry's date, read as epoch milliseconds and shown to the minute.
     */
    private void geneItems() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < TextLogger.logger.size(); i++) {
            TextLogger.data log = TextLogger.logger.get(i);
            MessageItem item = new MessageItem();
            item.title = sf.format(new Date(log.date));
            item.msg = log.text;
            item.iRead = log.iRead;
            mMessageItems.add(item);
        }

    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        // The reload runs two seconds later on mHandler, which init created on the main thread, so
        // the adapter is notified from that thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMessageItems.clear();
                geneItems();
                slideAdapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onScrollListener(int position) {

    }

    @Override
    public void onScrollListenerBottom() {
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one ahead of the item index, so position 1 maps to item 0. The item
        // is marked read in both copies before its text is shown.
        mMessageItems.get(position-1).iRead = 1;
        TextLogger.setRead(position-1);
        slideAdapter.notifyDataSetChanged();
        dialog(position-1);
        return false;
    }

    /**
     * Takes an index into mMessageItems, not a list position, and shows that item's full text.
     */
    protected void dialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mMessageItems.get(position).msg);
        builder.setTitle(R.string.message_details);
        builder.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Keeps at most one row open: when any row slides, a different row remembered as open is
     * collapsed.
     */
    private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {

        @Override
        public void onSlide(View view, int status) {
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }
            // 2: the slide view has been opened
            if (status == 2) {
                mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
            }
        }

    }

    /**
     * Removes the row at the adapter position from both the copy and the store, so later indexes
     * still match.
     */
    private class onDeleteListen implements SlideAdapter.OnDeleteListener {

        @Override
        public void onDelete(View view, int position) {
            mMessageItems.remove(position);
            TextLogger.remove(position);
            slideAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up action closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
