/*
 * Splits a list of UnitBean entries into pages of sixteen for a ViewPager, with each page shown as
 * a four-by-four TableConstraintLayout grid. instantiateItem inflates a page and gives its grid an
 * adapter that maps each cell to the bean at page times sixteen plus the cell index. A cell shows
 * the bean's name and a top drawable chosen from its power and selection flags. Tapping a cell
 * flips that selection flag in the shared list.
 */
package com.galnorex.mesh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.galnorex.ble.R
import com.galnorex.mesh.bean.UnitBean
import com.galnorex.mesh.view.TableConstraintLayout

import java.util.ArrayList

class DeviceAddToViewPagerAdapter(fakeData: ArrayList<UnitBean>, private val viewPageItemListener: ViewPageItemListener) :
    PagerAdapter() {

    /**
     * Holds the caller's list by reference, so the selection changes made by taps are written into
     * that same list.
     */
    private var datas: ArrayList<UnitBean> = fakeData

    /**
     * Rounds up to whole pages. For example, 20 beans give 20 / 16 = 1 plus one page for the
     * remaining 4, so 2 pages; 32 beans give exactly 2; an empty list gives 0.
     */
    override fun getCount(): Int {
        return if (datas.size % 16 == 0) {
            datas.size / 16
        } else {
            datas.size / 16 + 1
        }
    }

    override fun instantiateItem(container: ViewGroup, positionViewPage: Int): Any { // 页容器
        var view = LayoutInflater.from(container.context).inflate(
            R.layout.grid_device_content,
            container,
            false
        )
        val tableConstraintLayout = view.findViewById<TableConstraintLayout>(R.id.container)
        tableConstraintLayout.setAdapter(object : TableConstraintLayout.TableConstraintAdapter() {
            override fun getRowCount(): Int = 4

            override fun getColumnCount(): Int = 4

            override fun getCount(): Int {
                // Counts the beans from this page's first slot to the end of the list; with 20
                // beans, page 1 gets 20 - 16 = 4.
                return datas.size.minus(positionViewPage * 16)
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val itemView = LayoutInflater.from(container.context)
                    .inflate(R.layout.item_device_list, null, false)
                val byd = itemView.findViewById<TextView>(R.id.itemTv)

                // The cell position is local to the page, so page 1, cell 3 reads datas[19].
                val bean = datas[positionViewPage * 16 + position]
                byd.setText(bean.nameResource)

                // Picks one of four drawables: powered or not, then selected or not.
                if (bean.isPowerOn) {
                    if (bean.isSelect) {
                        byd.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(
                                container.context,
                                bean.selectPowerOnViewResource
                            ),
                            null,
                            null
                        )
                    } else {
                        byd.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(container.context, bean.powerOnViewResource),
                            null,
                            null
                        )
                    }
                } else {
                    if (bean.isSelect) {
                        byd.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(
                                container.context,
                                bean.selectPowerOffViewResource
                            ),
                            null,
                            null
                        )
                    } else {
                        byd.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(container.context, bean.powerOffViewResource),
                            null,
                            null
                        )
                    }
                }

                itemView.setOnClickListener {
                    // Flips the flag on the shared bean itself, so any page rebuilt afterwards
                    // shows the other drawable.
                    bean.isSelect = !bean.isSelect
                    notifyDataSetChanged()
                }
                itemView.setOnLongClickListener {
                    // Returning true consumes the long press, so it does nothing and no click
                    // follows it.
                    true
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
        // Reports every page as changed, so notifyDataSetChanged makes the ViewPager destroy and
        // re-create all pages instead of keeping grids with stale drawables.
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so the match is identity with
        // that view.
        return view == o
    }
}
