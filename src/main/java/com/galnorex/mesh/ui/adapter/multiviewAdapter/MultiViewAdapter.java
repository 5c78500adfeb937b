/*
 * Builds item views one at a time from a list of KeyConfig entries and keeps each view's label,
 * indexed by position, so that startAllAnimation can set every label wobbling, which is used in
 * reorder mode. The list passed in is the one held and edited: showDatas, exchange, delete and add
 * all change that same list without touching the stored labels, and the labels are only brought
 * back in line with the list by the next getView calls.
 */
package com.galnorex.mesh.ui.adapter.multiviewAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;

import java.util.ArrayList;
import java.util.List;

public class MultiViewAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<MultiviewControlUiBean.KeyConfig> mList;
    /**
     * Labels of the inflated views, indexed by position where getView could place them there;
     * startAllAnimation animates every non-null entry.
     */
    private List<TextView> txList;
    /**
     * Refilled by the runnables that startAllAnimation posts, so it holds only animations that
     * have already started; clearAnimation cancels those.
     */
    private List<Animation> animations;
    public boolean isReorder = false;
    private boolean isMultiviewPop = false;

    public MultiViewAdapter(Context c, boolean isReorder, List<MultiviewControlUiBean.KeyConfig> datas) {
        txList = new ArrayList<>();
        animations = new ArrayList<>();
        mContext = c;
        this.isReorder = isReorder;
        mInflater = LayoutInflater.from(mContext);
        this.mList = datas;
    }

    public void showDatas(List<MultiviewControlUiBean.KeyConfig> datas) {
        this.mList = datas;
    }

    public void startAllAnimation() {
        if (txList != null && txList.size() > 0) {
            if (animations != null && animations.size() > 0) {
                // Earlier animations are cancelled before the list is replaced, otherwise the old
                // list would be lost while its animations kept running.
                clearAnimation();
            }
            animations = new ArrayList<>();

            for (TextView tx : txList) {
                if (tx != null) {
                    // Each label is animated on the main thread, so this method may be called from
                    // any thread; the animation starts only when the posted runnable runs.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Animation ain = rotateAnimation();
                            animations.add(ain);
                            tx.startAnimation(ain);
                        }
                    });
                }
            }
        }
    }

    public void clearAnimation() {
        for (Animation animation : animations) {
            if (animation != null) {
                animation.cancel();
            }
        }
    }

    private Animation rotateAnimation() {
        // Swings between -2 and 2 degrees around the view's centre, reversing every 100 ms and
        // repeating without end until it is cancelled.
        RotateAnimation rotateAnimation = new RotateAnimation(-2f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(100);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return rotateAnimation;
    }

    /**
     * Returns null when position is at or past the end of the list. Each call inflates a new view
     * and keeps its label in txList at that position.
     */
    public View getView(int position) {
        View view = null;
        if (position < mList.size()) {
            final MultiviewControlUiBean.KeyConfig item = mList.get(position);
            view = mInflater.inflate(R.layout.item_multiview_list, null);
            ImageView itemIm = (ImageView) view.findViewById(R.id.itemIm);
            TextView itemTv = (TextView) view.findViewById(R.id.itemTv);
            String itemName = item.bindModelName;
            if (itemName != null && itemName.length() != 0) {
                itemTv.setText(itemName);
            } else {
                itemTv.setText(R.string.multiview_item_tv);
            }
            // The label's index equals the position only if the positions before it already have
            // labels: with 2 stored labels, getView(5) appends the label at index 2.
            if (position < txList.size()) {
                txList.set(position, itemTv);
            } else {
                txList.add(itemTv);
            }
            // Drops labels beyond the end of a list that has shrunk, so a list cut from 5 to 3
            // entries leaves 3 labels.
            if (txList.size() > mList.size()) {
                txList.subList(mList.size(), txList.size()).clear();
            }
            int iconId = item.bindModelIconRes;
            if (iconId != 0) {
                itemIm.setBackgroundResource(iconId);
            }
            view.setTag(item);
        }
        return view;
    }

    public int getCount() {
        return mList.size();
    }

    public void exchange(int oldPosition, int newPositon) {
        // This moves an entry rather than swapping two: for [A, B, C, D], exchange(0, 2) gives [B,
        // C, A, D].
        MultiviewControlUiBean.KeyConfig bindKeyInfo = mList.get(oldPosition);
        mList.remove(oldPosition);
        mList.add(newPositon, bindKeyInfo);
    }

    public void delete(int num) {
        // An index at or past the end is ignored and leaves the list unchanged.
        if (num < getCount()) {
            mList.remove(num);
        }
    }

    public void add(MultiviewControlUiBean.KeyConfig item) {
        mList.add(item);
    }
}
