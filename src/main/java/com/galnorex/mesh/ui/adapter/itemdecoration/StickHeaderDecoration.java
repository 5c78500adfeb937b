/*
 * Draws a header band with a centred group name and an edit icon above the first item of each
 * group of a RoomListAdapter, leaves a plain gap above every other item, and pins the current
 * group's header to the top of the list. getItemOffsets reserves the space, onDraw paints the
 * in-list headers in it, and onDrawOver, which RecyclerView calls after the items are drawn,
 * paints the pinned header over them. Each header icon that is drawn also adds a hit test to a
 * chain in iconTouchListener. That chain is rebuilt on every frame and is read by an item touch
 * listener registered on the list, so taps on the drawn icons reach OnIconClickListener with a
 * position.
 */
package com.galnorex.mesh.ui.adapter.itemdecoration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.ui.adapter.RoomListAdapter;
import com.galnorex.mesh.utils.ScreenUtils;

/**
 * stickHead
 */
public class StickHeaderDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "StickHeaderDecoration";

    /**
     * 文字左边距
     */
    private int mTextPaddingLeft;

    /**
     * Decoded once in the constructor and drawn in every header; its width and height also set the
     * size of each icon's hit box.
     */
    private Bitmap icon;

    /**
     * 画笔，画title背景
     */
    private Paint mItemHeaderPaint;
    /**
     * 画笔，画title字体
     */
    private Paint mTextPaint;
    /**
     * Transparent, so the gap above ordinary items is left unpainted and shows whatever lies
     * behind the list.
     */
    private Paint mLinePaint;
    /**
     * title高
     */
    private int mItemHeaderHeight;
    /**
     * The starting value of 1 is replaced in the constructor by 15 dp; this is the top offset of
     * every item that does not start a group.
     */
    private int separationLineHeight = 1;
    /**
     * title字体边距
     */
    private Rect mTextRect;

    /**
     * All sizes are converted from dp or sp once here, so the decoration keeps the measurements of
     * the context it was built with.
     */
    public StickHeaderDecoration(Context context) {
        //初始化参数
        mItemHeaderHeight = ScreenUtils.dip2px(context, 45);
        mTextPaddingLeft = ScreenUtils.dip2px(context, 6);
        mTextRect = new Rect();

        //绘制item头的画笔
        mItemHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mItemHeaderPaint.setColor(ContextCompat.getColor(context, R.color.main_bg));
        //绘制字体画笔
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(ScreenUtils.sp2px(context, 12));
        mTextPaint.setColor(context.getResources().getColor(R.color.color_black_28292A));
        //绘制分割线画笔
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.TRANSPARENT);
        separationLineHeight = ScreenUtils.dip2px(context, 15);
        iconMarginRight = ScreenUtils.dip2px(context, 30);

        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.room_edit_floor);
    }

    /**
     * 图标右边距
     */
    private int iconMarginRight;

    /**
     * 图标点击事件
     */
    private OnIconClickListener iconClickListener;

    /**
     * 添加监听
     *
     * @param iconClickListener
     */
    public void setIconClickListener(OnIconClickListener iconClickListener) {
        // The field is read when a touch arrives, not when the icon is drawn; while it is null, no
        // icon takes any touch.
        this.iconClickListener = iconClickListener;
    }

    /**
     * Hit test of the icons drawn in the current frame, in list coordinates, the last drawn first.
     */
    private View.OnTouchListener iconTouchListener;

    /**
     * The list asks the icons before its items see a touch, so an icon in a header band, where no
     * item lies, is reached too.
     */
    private final RecyclerView.SimpleOnItemTouchListener listTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Returning true on an ACTION_DOWN makes the list keep the rest of that gesture, so
            // the item under the icon does not react to the tap as well.
            return iconTouchListener != null && iconTouchListener.onTouch(rv, e);
        }
    };

    /**
     * 重写onDraw方法，完成绘制
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Log.d(TAG, "onDraw() called with: c = [" + c + "], parent = [" + parent + "], state = [" + state + "]");
        //如果不是RoomListAdapter直接返回，避免强转异常
        if (!(parent.getAdapter() instanceof RoomListAdapter)) {
            return;
        }
        //强转RoomListAdapter
        RoomListAdapter adapter = (RoomListAdapter) parent.getAdapter();
        // The chain is cleared at the start of each frame so that only icons drawn in this frame
        // are tested; removing the listener before adding it again keeps a single registration
        // however many frames are drawn.
        iconTouchListener = null;
        parent.removeOnItemTouchListener(listTouchListener);
        parent.addOnItemTouchListener(listTouchListener);
        //获取需要绘制的View数量
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            // Layout position, the same value getItemOffsets uses to decide whether this item got
            // a header-sized offset.
            int position = parent.getChildLayoutPosition(view);
            //是否是分组的第一个
            boolean firstItem = adapter.isItemHeader(position);
            //获得title开始绘制的位置和结束的位置
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            // The band drawn here fills exactly the mItemHeaderHeight gap that getItemOffsets
            // reserved above this item.
            if (firstItem) {
                //如果是分组的第一个需要绘制title和分组名字
                c.drawRect(left, view.getTop() - mItemHeaderHeight, right, view.getTop(), mItemHeaderPaint);
                mTextPaint.getTextBounds(adapter.getGroupName(position), 0, adapter.getGroupName(position).length(), mTextRect);

                // x centres the text between the paddings; the baseline is the middle of the band
                // plus half the text height, which centres the text vertically.
                c.drawText(adapter.getGroupName(position),
                        (left + right - mTextRect.width()) / 2,
                        view.getTop() - mItemHeaderHeight + mItemHeaderHeight / 2 + mTextRect.height() / 2,
                        mTextPaint);
                //绘制按钮
                int startX = left + right - icon.getWidth() - iconMarginRight;
                // This centres the icon in the band: with the item top at 300, a band height of 90
                // and an icon height of 40, startY is 300 - 65 = 235, so the icon spans 235 to 275
                // and its centre is the band's centre, 255.
                int startY = view.getTop() - (mItemHeaderHeight + icon.getHeight()) / 2;

                int endingX = startX + icon.getWidth();
                int endingY = startY + icon.getHeight();

                // Each header drawn puts this frame's icon bounds in front of the icons drawn
                // before it. An ACTION_DOWN inside the bounds is taken by the list; any other touch
                // is passed on, and at the end reaches the items as usual.
                View.OnTouchListener next = iconTouchListener;
                iconTouchListener = (v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (iconClickListener != null) {
                            if (event.getX() > startX &&
                                    event.getX() < endingX &&
                                    event.getY() > startY &&
                                    event.getY() < endingY) {
                                System.out.println("click event");
                                iconClickListener.onIconClick(position);
                                return true;
                            }
                        }
                    }
                    // A touch outside this icon, or any action other than ACTION_DOWN, is handed
                    // to the icon drawn before it; the end of the chain returns false, so the
                    // items see the touch.
                    return next != null && next.onTouch(v, event);
                };

                c.drawBitmap(icon, startX, startY, null);
            } else {
                // Fills the separation gap that getItemOffsets reserved above a non-header item.
                c.drawRect(left, view.getTop() - separationLineHeight, right, view.getTop(), mLinePaint);
            }
        }
    }

    /**
     * 重写onDrawOver方法，完成拦截和绘制吸顶条目
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Log.d(TAG, "onDrawOver() called with: c = [" + c + "], parent = [" + parent + "], state = [" + state + "]");
        //判断不是RoomListAdapter 直接返回
        if (!(parent.getAdapter() instanceof RoomListAdapter)) {
            return;
        }
        //强转RoomListAdapter
        RoomListAdapter adapter = (RoomListAdapter) parent.getAdapter();
        //获取当前显示到屏幕上的第一个位置
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        // The cast requires the list to use a LinearLayoutManager, or a subclass of it.
        int firstPosition = manager.findFirstVisibleItemPosition();

        RecyclerView.ViewHolder viewHolder = parent.findViewHolderForAdapterPosition(firstPosition);
        // An empty or not yet laid out list has no visible item, so there is no header to pin.
        if (viewHolder == null) {
            return;
        }
        View view = viewHolder.itemView;
        int bottom = view.getBottom();

        //判断下一个是不是头
        boolean nextIsHead = adapter.isItemHeader(firstPosition + 1);
        int parentTop = parent.getPaddingTop();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();


        if (nextIsHead) {
            // y is how much of the pinned band stays visible. If the first visible item's bottom
            // is at 40 and the band height is 90, y is 40, and the text and icon move up by 90 -
            // 40 = 50.
            int y = Math.min(mItemHeaderHeight, bottom);
            //绘制需要读区域
            c.drawRect(left, parentTop + view.getTop() - mItemHeaderHeight, right, parentTop + y, mItemHeaderPaint);
            mTextPaint.getTextBounds(adapter.getGroupName(firstPosition), 0, adapter.getGroupName(firstPosition).length(), mTextRect);
            //绘制title文字
            c.drawText(adapter.getGroupName(firstPosition), (left + right - mTextRect.width()) / 2,
                    parentTop + mItemHeaderHeight / 2 + mTextRect.height() / 2 - (mItemHeaderHeight - y), mTextPaint);
            //绘制按钮
            int startX = left + right - icon.getWidth() - iconMarginRight;
            // The icon moves up by the same amount as the text, and its hit box is built from
            // these shifted bounds, so a tap follows the icon while the band is pushed away.
            int startY = parentTop + mItemHeaderHeight / 2 - icon.getHeight() / 2 - (mItemHeaderHeight - y);

            int endingX = startX + icon.getWidth();
            int endingY = startY + icon.getHeight();

            // The pinned icon is asked before the others, and the click reports firstPosition.
            // That may be any item of the group, not only its first.
            View.OnTouchListener next = iconTouchListener;
            iconTouchListener = (v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (iconClickListener != null) {
                        if (event.getX() > startX &&
                                event.getX() < endingX &&
                                event.getY() > startY &&
                                event.getY() < endingY) {
                            System.out.println("click event");
                            iconClickListener.onIconClick(firstPosition);
                            return true;
                        }
                    }
                }
                return next != null && next.onTouch(v, event);
            };
            c.drawBitmap(icon, startX, startY, null);
        } else {
            // While no new group is close, the full band is drawn at the top padding, covering
            // whatever item lies beneath it.
            c.drawRect(left, parentTop, right, parentTop + mItemHeaderHeight, mItemHeaderPaint);
            mTextPaint.getTextBounds(adapter.getGroupName(firstPosition), 0, adapter.getGroupName(firstPosition).length(), mTextRect);

            c.drawText(adapter.getGroupName(firstPosition), (left + right - mTextRect.width()) / 2, parentTop + mItemHeaderHeight / 2 + mTextRect.height() / 2, mTextPaint);
            //绘制按钮
            int startX = left + right - icon.getWidth() - iconMarginRight;
            int startY = parentTop + mItemHeaderHeight / 2 - icon.getHeight() / 2;

            int endingX = startX + icon.getWidth();
            int endingY = startY + icon.getHeight();

            View.OnTouchListener next = iconTouchListener;
            iconTouchListener = (v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (iconClickListener != null) {
                        if (event.getX() > startX &&
                                event.getX() < endingX &&
                                event.getY() > startY &&
                                event.getY() < endingY) {
                            System.out.println("click event");
                            iconClickListener.onIconClick(firstPosition);
                            return true;
                        }
                    }
                }
                return next != null && next.onTouch(v, event);
            };
            c.drawBitmap(icon, startX, startY, null);
        }

        c.save();//保存画布信息
    }

    /**
     * 点击事件监听
     */
    public interface OnIconClickListener {
        /**
         * For an in-list header the position is the group's first item; for the pinned header it
         * is the first visible position.
         */
        void onIconClick(int position);
    }

    /**
     * 定义每个条目的偏移量
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Log.d(TAG, "getItemOffsets() called with: outRect = [" + outRect + "], view = [" + view + "], parent = [" + parent + "], state = [" + state + "]");

        if (!(parent.getAdapter() instanceof RoomListAdapter)) {
            return;
        }
        RoomListAdapter adapter = (RoomListAdapter) parent.getAdapter();
        // A group's first item gets room for a whole header band, and every other item gets only
        // the separation gap; onDraw paints into these same offsets.
        int position = parent.getChildLayoutPosition(view);
        if (adapter.isItemHeader(position)) {
            outRect.top = mItemHeaderHeight;
        } else {
            outRect.top = separationLineHeight;
        }
    }
}
