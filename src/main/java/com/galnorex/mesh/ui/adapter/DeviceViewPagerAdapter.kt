/*
 * Pages a list of LargeListItemUiBean entries into a ViewPager, sixteen per page, with each page a
 * four-by-four TableConstraintLayout grid whose cells show a name and an on or off drawable. The
 * list starts as null and is supplied through setDatas; until then the page count and the grid
 * count are both zero. Tapping a cell flips the bean's on flag and passes the bean's index in the
 * full list to viewPageItemListener, and a long press reports the same index. Because
 * getItemPosition returns POSITION_NONE, a data change rebuilds every page.
 */
package com.galnorex.mesh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.galnorex.ble.R
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean
import com.galnorex.mesh.view.TableConstraintLayout

import java.util.ArrayList

class DeviceViewPagerAdapter(private val viewPageItemListener: ViewPageItemListener) :
    PagerAdapter() {

    private var datas: ArrayList<LargeListItemUiBean>? = null

    override fun getCount(): Int {
        if (datas == null) {
            return 0
        } else {
            // Uses the same round-up as the other adapter: 17 items give 1 + 1 = 2 pages.
            return if (datas!!.size % 16 == 0) {
                datas!!.size / 16
            } else {
                datas!!.size / 16 + 1
            }
        }
    }

    /**
     * Only stores the reference and does not notify, so pages already on screen change only after
     * notifyDataSetChanged is called.
     */
    fun setDatas(datas: ArrayList<LargeListItemUiBean>) {
        this.datas = datas
    }

    override fun instantiateItem(container: ViewGroup, positionViewPage: Int): Any { // 页容器

        val view = LayoutInflater.from(container.context).inflate(
            R.layout.grid_device_content,
            container,
            false
        )
        val tableConstraintLayout =
            view.findViewById<com.galnorex.mesh.view.TableConstraintLayout>(R.id.container)
        tableConstraintLayout.setAdapter(object : TableConstraintLayout.TableConstraintAdapter() {
            override fun getRowCount(): Int = 4

            override fun getColumnCount(): Int = 4

            override fun getCount(): Int {
                if (datas == null) {
                    return 0
                } else {
                    // Counts the items left from this page's first slot; with 17 items, page 1
                    // gets 1.
                    return datas!!.size.minus(positionViewPage * 16)
                }
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

                val itemView = LayoutInflater.from(container.context)
                    .inflate(R.layout.item_device_list, null, false)

                if (datas != null) {
                    val byd = itemView.findViewById<TextView>(R.id.itemTv)

                    // Uses the absolute index, so page 2, cell 5 reads datas[37].
                    val bean = datas!![positionViewPage * 16 + position]
                    byd.text = bean.name

                    if (bean.isOn) {
                        byd.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(container.context, bean.imageResOn),
                            null,
                            null
                        )
                    } else {
                        byd.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(container.context, bean.imageResOff),
                            null,
                            null
                        )
                    }


                    itemView.setOnClickListener {
                        // Flips the flag before the listener runs, so onItemClick sees the new
                        // state.
                        bean.isOn = !bean.isOn
                        notifyDataSetChanged()
                        viewPageItemListener.onItemClick(positionViewPage * 16 + position, it)
                    }
                    itemView.setOnLongClickListener {
                        // Returns true after reporting, which consumes the long press so no click
                        // toggle follows it.
                        viewPageItemListener.onItemLongClick(positionViewPage * 16 + position, it)
                        true
                    }
                }
                return itemView

            }
        })
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        // Forces every page to be rebuilt on notifyDataSetChanged, which is how a flipped isOn
        // gets its new drawable.
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }
}
