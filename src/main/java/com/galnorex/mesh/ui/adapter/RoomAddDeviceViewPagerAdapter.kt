/*
 * Splits a device list into ViewPager pages of up to 16 devices, each page a 4 by 4
 * TableConstraintLayout grid. getCount gives the page count, and instantiateItem builds one page
 * whose inner adapter maps a cell to its list index as page times 16 plus cell. Taps report that
 * list index through ViewPageItemListener. getItemPosition forces every page to be rebuilt when
 * the data set changes, so selection changes are redrawn.
 */
package com.galnorex.mesh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.galnorex.ble.R
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.view.TableConstraintLayout

class RoomAddDeviceViewPagerAdapter(fakeData: ArrayList<DeviceEntity>,viewPageItemListener: ViewPageItemListener) : PagerAdapter() {
    private var datas: ArrayList<DeviceEntity> = fakeData
    private var viewPageItemListener : ViewPageItemListener = viewPageItemListener
    /**
     * Rounds up: 0 devices give 0 pages, 16 give 1 and 17 give 2.
     */
    override fun getCount(): Int {
        if (datas.size % 16 == 0) {
            return datas.size / 16
        } else {
            return datas.size / 16 + 1
        }
    }

    override fun instantiateItem(container: ViewGroup, positionViewPage: Int): Any {
        val viewPageItemView: View = LayoutInflater.from(container.context).inflate(R.layout.grid_device_content, container, false)
        val tableIcon = viewPageItemView.findViewById<TableConstraintLayout>(R.id.container)
        tableIcon.setAdapter(object : TableConstraintLayout.TableConstraintAdapter() {
            // Counts the items from this page's first index to the end of the list; with 20
            // devices, page 1 reports 4.
            override fun getCount(): Int {
                return datas.size - positionViewPage * 16
            }

            // Inflates a new cell for each call; convertView is not reused.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
                val view1: View = LayoutInflater.from(container.context).inflate(R.layout.item_device_list,null,false)
                val tv = view1.findViewById<TextView>(R.id.itemTv)
                val deviceBean = datas.get(positionViewPage *16+position)
                tv.setText(deviceBean.name)
                // The selected state shows the map's selectedResId icon, and otherwise its onResId
                // icon.
                val deviceUiMapWithEmptyCheck = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceBean.icon)
                if (deviceBean.isSelected) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(container.context, deviceUiMapWithEmptyCheck.selectedResId), null, null)
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(container.context, deviceUiMapWithEmptyCheck.onResId), null, null)
                }
                view1.setOnClickListener(View.OnClickListener {
                    // Reports the index in the full list, so page 2, cell 3 gives 35.
                    viewPageItemListener.onItemClick(positionViewPage *16+position,it)
                })
                return view1;
            }

            override fun getColumnCount(): Int {
                return 4
            }

            override fun getRowCount(): Int {
                return 4
            }
        })
        container.addView(viewPageItemView)
        return viewPageItemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged remove and re-create each page instead of
     * keeping stale views.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * instantiateItem returns the page view itself, so identity comparison identifies it.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
