/*
 * Backs a RecyclerView of device tiles from a list of LargeListItemUiBean, showing each item's
 * name with its on or off icon drawn above the text, and passes clicks and long clicks to the
 * listener given to the constructor. An ItemTouchHelper, attached through setAttachToRecyclerView,
 * lets tiles be dragged in all four directions. Each move reorders the list by adjacent swaps and
 * rebinds the affected range. A long click stores its holder so that a later startDrag call can
 * begin dragging it, and when a drag ends every bound text view starts an endless small wobble.
 * Until setDatas is called the adapter shows no items.
 */
package com.galnorex.mesh.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager

import java.util.Collections

class GridViewPagerAdapter(viewPageItemListener: ViewPageItemListener) :
    RecyclerView.Adapter<GridViewPagerAdapter.MyViewHolder>() {


    /**
     * Stays null until setDatas; while null, getItemCount gives 0 and onBindViewHolder returns at
     * once. Only the reference is stored, so onMove reorders the caller's own list.
     */
    private var datas: ArrayList<LargeListItemUiBean>? = null

    /**
     * Each distinct text view bound so far; startAllAnimation walks this list to start the wobble.
     */
    private var views: ArrayList<View> = ArrayList()

    /**
     * Replaced by the view passed to setAttachToRecyclerView; until then it holds a RecyclerView
     * built on the application context.
     */
    private var mRecyView: RecyclerView = RecyclerView(App.get().applicationContext)

    private val viewPageItemListener by lazy {
        viewPageItemListener
    }

    fun setDatas(datas: ArrayList<LargeListItemUiBean>) {
        this.datas = datas
    }

    //recyclerView移动的位置
    var fromPosition: Int = 0
    var toPosition: Int = 0


    var mItemHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        //返回可以滑动的方向
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {

            Log.e("hsjkkk", "getMovementFlags()")
            // Swipe directions are 0, so the helper reports drags only.
            val dragFlag = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            val defaultSwipeDirs = 0
            return makeMovementFlags(dragFlag, defaultSwipeDirs)
        }

        //拖动过程中一直回调，定位处理item顺序
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            Log.e("hsjkkk", "onMove()")
            // Stored on the adapter, not in the callback, so the last move's positions stay
            // readable from outside.
            this@GridViewPagerAdapter.fromPosition = viewHolder.adapterPosition
            this@GridViewPagerAdapter.toPosition = target.adapterPosition

            // Moving 1 to 4 swaps (1,2), (2,3), (3,4): the item ends at 4 and items 2 to 4 shift
            // up one. The else branch for 4 to 1 swaps (4,3), (3,2), (2,1).
            if (fromPosition < toPosition) {
                var i = fromPosition

                while (i < toPosition) {
                    Collections.swap(datas, i, i + 1);
                    i++
                }
            } else {
                var i = fromPosition
                while (i >= toPosition + 1) {
                    Collections.swap(datas, i, i - 1);
                    i--
                }
            }
            notifyItemMoved(fromPosition, toPosition);

            //刷新移动的item的含义
            notifyItemRangeChanged(
                Math.min(fromPosition, toPosition),
                Math.abs(fromPosition - toPosition) + 1
            )
            // Returning true tells ItemTouchHelper that the move was applied to the data.
            return true
        }

        override fun isLongPressDragEnabled(): Boolean {
            Log.e("hsjkkk", "isLongPressDragEnabled()")
            return true
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            Log.e("hsjkkk", "拖拽完成 方向$direction")
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            Log.e("hsjkkk", "onSelectedChanged()")
            super.onSelectedChanged(viewHolder, actionState)

        }

        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            Log.e("hsjkkk", "clearView()")
            // Runs when the drag ends, so the wobble restarts on every view in views.
            startAllAnimation()
            super.clearView(recyclerView, viewHolder)
        }

    })


    /**
     * Must be called before any drag, including one started by startDrag.
     */
    fun setAttachToRecyclerView(mRecyView: RecyclerView) {
        mItemHelper.attachToRecyclerView(mRecyView)
        this.mRecyView = mRecyView
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_device_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (datas != null) datas!!.size else 0
    }

    //定义MyViewHolder，每个item对应一个MyViewHolder对象
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var content: TextView

        init {
            content = itemView.findViewById(R.id.itemTv)
        }
    }

    /**
     * Last holder that got a long click. startDrag uses it with !!, so it throws
     * NullPointerException if no long click has happened.
     */
    var holders: MyViewHolder? = null

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        if (datas == null) {
            return
        }
        val view = holder.content
        val itemUiBean = datas!![position]

        view.text = itemUiBean.name
        if (itemUiBean.isOn) {
            view.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(view.context, itemUiBean.imageResOn),
                null,
                null
            )
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(view.context, itemUiBean.imageResOff),
                null,
                null
            )
        }

        // The position captured here stays correct after drags, because onMove rebinds the whole
        // moved range.
        view.setOnClickListener {
            viewPageItemListener.onItemClick(position, it)
        }

        view.setOnLongClickListener {
            viewPageItemListener.onItemLongClick(position, it)
            holders = holder
            PagerGridLayoutManager.flag2 = false
            true
        }

        // A recycled holder is bound many times; the check keeps its text view from being added
        // twice.
        if (!views.contains(view)) {
            views.add(view)
        }
    }

    fun startDrag() {
        mItemHelper.startDrag(holders!!)
    }

    fun startAllAnimation() {
        for (view in views) {
            view.startAnimation(rotateAnimation())

        }
    }

    private fun rotateAnimation(): Animation {
        // Rotates from -2 to 2 degrees about the view's centre, 60 ms each way, reversing forever,
        // so one back-and-forth takes 120 ms.
        val mRotate: Animation = RotateAnimation(
            -2f,
            2f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        mRotate.repeatMode = Animation.REVERSE
        mRotate.repeatCount = Animation.INFINITE
        mRotate.duration = 60
        mRotate.interpolator = AccelerateDecelerateInterpolator()
        return mRotate
    }

}
