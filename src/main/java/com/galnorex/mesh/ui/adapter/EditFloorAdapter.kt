/*
 * Shows an editable list of floors, each row holding its name, a paged grid of its rooms with dot
 * indicators, and add, remove and delete actions, followed by one trailing row with an add-floor
 * button. The floor list comes from outside through setDatas and is changed in place here when a
 * floor is added. Row actions are reported to FloorEditListener with the adapter position, and
 * deletion first asks for confirmation in a ConfirmDialog. Adding a floor picks the first of
 * ground, first and second not yet present, starts an insert of an empty-floor RoomEntity on a new
 * thread, re-sorts the list into that order and redraws everything. setDatas must be called before
 * any row appears, since a null list yields zero items.
 */
package com.galnorex.mesh.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.viewpager.widget.ViewPager
import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.view.ConfirmDialog
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Collections

class EditFloorAdapter(private val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * View types from getItemViewType: every position except the last is a floor row, and the last
     * is the add button.
     */
    private val VIEW_TYPE_ITEM_FLOOR = 0
    private val VIEW_TYPE_BUTTON = 1

    interface FloorEditListener {
        fun onAdd(position: Int)
        fun onDelete(position: Int)
        fun onRemove(position: Int)
    }
    private val compositeDisposable = CompositeDisposable()

    /**
     * Receives add, remove and delete requests with the adapter position the row had when it was
     * bound; while null, those actions do nothing.
     */
    var listener: FloorEditListener? = null

    private var datas: ArrayList<EditFloorAdapter.Bean>? = null


    /**
     * One floor: its stored key, which is ground, first or second when added by the button, and
     * the rooms paged in its row.
     */
    class Bean {

        var floorName = ""
        var rooms: ArrayList<RoomEntity> = java.util.ArrayList()

        constructor()

        constructor(floorName: String) {
            this.floorName = floorName
        }
    }

    /**
     * Stores the caller's list itself and sends no notify, so floors added by the button also land
     * in the caller's list.
     */
    fun setDatas(datas: ArrayList<EditFloorAdapter.Bean>) {
        this.datas = datas
    }

    fun getDatas(): ArrayList<EditFloorAdapter.Bean>? {
        return datas
    }

    fun onCreateView() {

    }

    fun onDestroyView() {
        compositeDisposable.clear()
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return if (VIEW_TYPE_ITEM_FLOOR == viewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_edit_floor, viewGroup, false)
            FloorViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_edit_floor_add_btn, viewGroup, false)
            ButtonViewHolder(view)
        }
    }


    override fun getItemCount(): Int {
        // One extra item for the add button: two floors give three items, with positions 0 and 1
        // as floors and 2 as the button.
        return if (datas == null) 0 else datas!!.size + 1
    }


    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) {
            VIEW_TYPE_BUTTON
        } else {
            VIEW_TYPE_ITEM_FLOOR
        }
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is FloorViewHolder) {
            val bean = datas!![position]
            var floorName = bean.floorName
            // The three known keys are shown through localized strings; any other name is shown as
            // stored.
            if (bean.floorName == "ground") {
                floorName = context.getString(R.string.ground_floor)
            } else if (bean.floorName == "first") {
                floorName = context.getString(R.string.first_floor)
            } else if (bean.floorName == "second") {
                floorName = context.getString(R.string.second_floor)
            }
            holder.floorNameTv.text = floorName

            // A new pager adapter is built on every binding over this floor's rooms, and its click
            // callbacks are empty.
            val editFloorViewPagerAdapter = EditFloorViewPagerAdapter(bean.rooms, object : ViewPageItemListener {
                override fun onItemClick(dataIndex: Int, view: View) {}

                override fun onItemLongClick(dataIndex: Int, view: View) {}
            })

            holder.roomVp.adapter = editFloorViewPagerAdapter
            val ivDotList = java.util.ArrayList<ImageView>()
            // Four rooms per page, matching the pager adapter's single row of four: 5 rooms give
            // ceil(1.25) = 2 pages and so 2 dots, and no rooms give no dots.
            val pageCount = Math.ceil(bean.rooms.size * 1.0 / 4).toInt()
            // A recycled row still holds the dots of its previous floor, so they are dropped
            // before new ones are added.
            holder.pointRootView.removeAllViews()
            for (i in 0 until pageCount) {//页数
                val dotIv = ImageView(context)
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = ScreenUtils.dip2px(context, 5f)
                layoutParams.marginEnd = ScreenUtils.dip2px(context, 5f)
                dotIv.layoutParams = layoutParams
                dotIv.setImageResource(R.drawable.shape_device_list_dot_unsel)
                holder.pointRootView.addView(dotIv)
                ivDotList.add(dotIv)
            }
            // The first dot starts selected to match the first page.
            if (ivDotList.size > 0) {
                ivDotList[0].setImageResource(R.drawable.shape_device_list_dot_sel)
            }
            // a recycled holder still carries the listener of its previous binding
            holder.roomVp.clearOnPageChangeListeners()
            holder.roomVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(i: Int, v: Float, i1: Int) {

                }

                override fun onPageSelected(i: Int) {
                    // Skipped when the floor has no rooms; otherwise every dot is reset and only
                    // the one at the selected page index is marked.
                    if (bean.rooms.size != 0 && ivDotList.size > 0) {
                        //设置页码显示
                        for (imageView in ivDotList) {
                            imageView.setImageResource(R.drawable.shape_device_list_dot_unsel)
                        }
                        ivDotList[i].setImageResource(R.drawable.shape_device_list_dot_sel)
                    }
                }

                override fun onPageScrollStateChanged(i: Int) {

                }
            })
            // position is captured at bind time and passed unchanged to the listener.
            holder.addTv.setOnClickListener { listener?.onAdd(position) }
            holder.removeTv.setOnClickListener { listener?.onRemove(position) }
            // Only the dialog's OK action calls onDelete; cancelling leaves the floor in place.
            holder.deleteFloorTv.setOnClickListener {
                val dialog = ConfirmDialog(context)
                dialog.show()
                dialog.setConfirmTitle(R.string.delete_floor_tip)
                dialog.setCancel(R.string.cancel)
                dialog.setOk(R.string.remove)
                dialog.setOkListener {
                    listener?.onDelete(position)
                }
            }

        } else {
            val buttonViewHolder = holder as ButtonViewHolder
            // From three floors on, the button is hidden but keeps its space, since INVISIBLE is
            // used rather than GONE.
            if (datas!!.size >= 3) {//隐藏添加
                buttonViewHolder.addFloor.visibility = View.INVISIBLE
            } else {
                buttonViewHolder.addFloor.visibility = View.VISIBLE
            }

            buttonViewHolder.addFloor.setOnClickListener {
                // Starts from the three known keys and removes those already present, so the first
                // one left is the lowest missing floor: with ground and second present, first is
                // added.
                val unSelFloor = ArrayList<String>()
                unSelFloor.add("ground")
                unSelFloor.add("first")
                unSelFloor.add("second")
                for (item in datas!!) {//去掉已存在的楼层
                    unSelFloor.remove(item.floorName)
                }
                val floorName = unSelFloor[0]
                val bean = EditFloorAdapter.Bean(floorName)
                //add blank data to db
                val roomEntity = RoomEntity()
                roomEntity.isEmptyFloor = true
                roomEntity.floor = floorName
                roomEntity.uid = App.get().currentUser.uid
                roomEntity.meshPwd = App.get().currentPlace.passphrase
                Thread {
                    RoomRepository.getInstance().insertRoom(roomEntity)
                }.start()

                datas!!.add(bean)
                //重新排序
                Collections.sort(datas
                ) { o1, o2 ->
                    var rankO1 = 2
                    // Ranks ground 0, first 1 and second 2, and any other name also ranks 0, so it
                    // sorts level with ground: [ground, second, first] becomes [ground, first,
                    // second].
                    rankO1 = if (o1.floorName == "ground") {
                        0
                    } else if (o1.floorName == "first") {
                        1
                    } else if (o1.floorName == "second") {
                        2
                    } else {
                        0
                    }
                    var rankO2 = 2
                    rankO2 = if (o2.floorName == "ground") {
                        0
                    } else if (o2.floorName == "first") {
                        1
                    } else if (o2.floorName == "second") {
                        2
                    } else {
                        0
                    }
                    // Both ranks lie in 0..2, so the difference stays between -2 and 2.
                    rankO1 - rankO2
                }
                // Full refresh, because the new floor's index after sorting is not tracked and the
                // button row's visibility may change.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks up the row's views once per inflated view, so binding reuses them.
     */
    private inner class FloorViewHolder(itemView: View) : ViewHolder(itemView) {

        internal var floorNameTv: TextView
        internal var roomVp: ViewPager
        internal var pointRootView: ViewGroup
        internal var addTv: TextView
        internal var removeTv: TextView
        internal var deleteFloorTv: View

        init {
            floorNameTv = itemView.findViewById(R.id.floorNameTv)
            roomVp = itemView.findViewById(R.id.viewPage)
            pointRootView = itemView.findViewById(R.id.viewPagePointRoot)
            addTv = itemView.findViewById(R.id.addTv)
            removeTv = itemView.findViewById(R.id.removeTv)
            deleteFloorTv = itemView.findViewById(R.id.deleteFloorTv)
        }
    }

    private inner class ButtonViewHolder(itemView: View) : ViewHolder(itemView) {

        internal var addFloor: TextView = itemView.findViewById(R.id.addFloor)

    }
}
