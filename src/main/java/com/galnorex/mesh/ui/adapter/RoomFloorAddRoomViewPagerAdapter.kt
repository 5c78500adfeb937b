/*
 * Splits a room list into ViewPager pages of up to 16 rooms shown as 4 by 4 TableConstraintLayout
 * grids. getCount gives the page count, and instantiateItem builds each page with an inner adapter
 * that maps a cell to list index page times 16 plus cell. Taps report that index through
 * ViewPageItemListener, and getIitemByPostition and getDatas let callers read the same list by
 * that index. getItemPosition forces every page to be rebuilt when notifyDataSetChanged is called.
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

class RoomFloorAddRoomViewPagerAdapter(fakeData: ArrayList<RoomEntity>, viewPageItemListener: ViewPageItemListener) : PagerAdapter() {
    private var datas: ArrayList<RoomEntity> = fakeData
    private var viewPageItemListener : ViewPageItemListener = viewPageItemListener
    /**
     * Rounds up to whole pages: 0 rooms give 0 pages, 32 give 2 and 33 give 3.
     */
    override fun getCount(): Int {
        if (datas.size % 16 == 0) {
            return datas.size / 16
        } else {
            return datas.size / 16 + 1
        }
    }

    /**
     * Takes an index into the full list, the same value reported by onItemClick, not a page or
     * cell index.
     */
    fun getIitemByPostition(position: Int): RoomEntity {
        return datas.get(position)
    }
    /**
     * Returns the adapter's own list object, so changes made through it show up after
     * notifyDataSetChanged.
     */
    fun getDatas(): ArrayList<RoomEntity> {
        return datas
    }
    override fun instantiateItem(container: ViewGroup, positionViewPage: Int): Any {
        val viewPageItemView: View = LayoutInflater.from(container.context).inflate(R.layout.grid_device_content, container, false)
        val tableIcon = viewPageItemView.findViewById<TableConstraintLayout>(R.id.container)
        tableIcon.setAdapter(object : TableConstraintLayout.TableConstraintAdapter() {
            // Counts the rooms from this page's first index to the end; with 20 rooms, page 0
            // reports 20 and page 1 reports 4.
            override fun getCount(): Int {
                return datas.size - positionViewPage * 16
            }

            // Builds a fresh cell view for every call; convertView is ignored.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
                val view1: View = LayoutInflater.from(container.context).inflate(R.layout.item_device_list,null,false)
                val tv = view1.findViewById<TextView>(R.id.itemTv)
                val roomBean = datas.get(positionViewPage *16+position)
                tv.setText(roomBean.name)
                // A new RoomTypeProvider is created for each cell; the room's icon name picks a
                // select icon or a normal-size icon depending on the selection flag.
                var roomTypeProvider = RoomTypeProvider()
                if (roomBean.isSecleted()) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(container.context, roomTypeProvider.providerSelectIconByName(container.context,roomBean.getIcon())), null, null)
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(container.context,  roomTypeProvider.providerNormalSizeByName(container.context,roomBean.getIcon())), null, null)
                }
                view1.setOnClickListener(View.OnClickListener {
                    // Reports the index in the full list; page 1, cell 5 gives 21.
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
     * POSITION_NONE makes the ViewPager re-create each page when the data changes, so names and
     * selection icons are rebuilt.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * The page view returned by instantiateItem is the key object, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
