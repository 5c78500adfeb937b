/*
 * Pages a list of rooms across a ViewPager, four per page in a single row. Each page inflates a
 * grid layout whose TableConstraintAdapter builds one labelled cell per room, with the room's icon
 * above its name. Each page view serves as its own key, and every page is reported as changed, so
 * a data refresh rebuilds them all. The room list is fixed at construction.
 */
package com.galnorex.mesh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.galnorex.ble.R
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.view.TableConstraintLayout
import kotlin.math.ceil

/**
 * 通用网格页面适配器
 */
class EditFloorViewPagerAdapter( fakeData: List<RoomEntity>, private var viewPageItemListener: ViewPageItemListener) : PagerAdapter() {

    private var datas: List<RoomEntity> = ArrayList()
    //设备网格行列
    private val row = 1
    private val colume = 4

    init {
        this.datas = fakeData
    }

    override fun getCount(): Int {
        // ceil(size / 4): 9 rooms give 3 pages, and 0 rooms give 0.
        return ceil(datas.size * 1.0 / (row * colume)).toInt()
    }

    override fun instantiateItem(container: ViewGroup, positionViewPage: Int): Any {
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.grid_device_content, container, false)
        val tableConstraintLayout = itemView.findViewById<TableConstraintLayout>(R.id.container)

        tableConstraintLayout.setAdapter(object : TableConstraintLayout.TableConstraintAdapter() {
            override fun getColumnCount(): Int {
                return colume
            }

            override fun getRowCount(): Int {
                return row
            }

            override fun getCount(): Int {
                // Counts rooms from this page's start to the end of the list: with 9 rooms, page 2
                // gets 9 - 8 = 1, while page 0 gets 9.
                return datas.size - positionViewPage * row * colume

            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = LayoutInflater.from(container.context).inflate(R.layout.item_device_list, null, false)
                val itemTv = view.findViewById<TextView>(R.id.itemTv)

                // Offset into the full list: page 1, cell 2 reads index 4 * 1 + 2 = 6.
                val roomItemBean = datas[row * colume * positionViewPage + position]

                val deviceTypeProvider = RoomTypeProvider()

                itemTv.text = roomItemBean.getName()
                // RoomTypeProvider maps the room's icon name to a drawable resource id, which is
                // placed above the text.
                itemTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(container.context, deviceTypeProvider.providerNormalSizeByName(container.context, roomItemBean.icon)), null, null)

                view.setOnClickListener {
                }

                return view
            }
        })
        container.addView(itemView)
        // The inflated page is also the key object, which isViewFromObject compares by identity
        // and destroyItem removes from the container.
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        val itemView = `object` as View
        container.removeView(itemView)
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }


    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged
        // instead of keeping the existing ones.
        return PagerAdapter.POSITION_NONE
    }
}
