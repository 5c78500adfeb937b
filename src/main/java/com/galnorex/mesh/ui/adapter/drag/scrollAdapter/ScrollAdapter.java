package com.galnorex.mesh.ui.adapter.drag.scrollAdapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tiles of a {@link com.galnorex.mesh.ui.adapter.drag.scrollAdapter.wight.ScrollLayout}
 * from a list of LargeListItemUiBean: the item's icon (on or off by isOn) above its name. While
 * isReorder is set the tiles wobble (startAllAnimation) and can be dragged to a new place.
 */
public class ScrollAdapter {

    private final Context mContext;
    /** The caller's list, not a copy: exchange changes the caller's order too. */
    private List<LargeListItemUiBean> mList;
    private final List<View> mViews = new ArrayList<>();
    public boolean isReorder;

    public ScrollAdapter(Context context, boolean isReorder, List<LargeListItemUiBean> datas) {
        this.mContext = context;
        this.isReorder = isReorder;
        this.mList = datas == null ? new ArrayList<>() : datas;
    }

    public void showDatas(List<LargeListItemUiBean> datas) {
        this.mList = datas == null ? new ArrayList<>() : datas;
    }

    public int getCount() {
        return mList.size();
    }

    public LargeListItemUiBean getItem(int position) {
        return mList.get(position);
    }

    /** A new tile for the item at position, or null past the end of the list. */
    public View getView(int position) {
        if (position >= mList.size()) return null;
        LargeListItemUiBean item = mList.get(position);
        TextView tile = new TextView(mContext);
        tile.setGravity(Gravity.CENTER);
        tile.setText(item.name);
        int icon = item.isOn ? item.imageResOn : item.imageResOff;
        tile.setCompoundDrawablesWithIntrinsicBounds(null,
                icon != 0 ? ContextCompat.getDrawable(mContext, icon) : null, null, null);
        tile.setTag(item);
        mViews.add(tile);
        if (isReorder) tile.startAnimation(rotateAnimation());
        return tile;
    }

    /** Moves the item at oldPosition to newPosition (counted after the removal). */
    public void exchange(int oldPosition, int newPosition) {
        LargeListItemUiBean item = mList.remove(oldPosition);
        mList.add(newPosition, item);
    }

    /** Makes every tile wobble, for reorder mode. */
    public void startAllAnimation() {
        for (View view : mViews) {
            view.startAnimation(rotateAnimation());
        }
    }

    /** Stops the wobble of every tile. */
    public void clearAnimation() {
        for (View view : mViews) {
            view.clearAnimation();
        }
    }

    /** Tiles made earlier are dropped when the layout builds new ones. */
    public void forgetViews() {
        clearAnimation();
        mViews.clear();
    }

    /** Rotates between -2° and 2° about the centre, 60 ms each way, until cleared. */
    private Animation rotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(-2f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(60);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        return rotate;
    }
}
