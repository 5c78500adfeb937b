/*
 * Lays out a list of UnitBean items as pages of row by colume grid cells for a ViewPager, each
 * page being a TableConstraintLayout whose cell adapter reads from the shared datas list by page
 * offset. Tapping a cell flips that bean's power flag, asks the pager to rebuild and reports the
 * absolute index to viewPageItemListener. Long-pressing opens a BottomPop chosen by the bean's
 * runtime type. Because getItemPosition returns POSITION_NONE, every refresh discards and
 * re-inflates all pages, so cells always show the current isPowerOn state.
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
import com.galnorex.mesh.bean.device.DeviceBuldBean
import com.galnorex.mesh.bean.device.DeviceDimmerBean
import com.galnorex.mesh.bean.device.DeviceDownlingBean
import com.galnorex.mesh.bean.device.DeviceLedStripBean
import com.galnorex.mesh.bean.device.DeviceRemoteBean
import com.galnorex.mesh.bean.device.DeviceSwitchBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.TableConstraintLayout
import com.galnorex.mesh.view.bottompop.BottomPop

import java.util.ArrayList

class SceneEditViewPagerAdapter(
    fakeData: ArrayList<UnitBean>,
    private var viewPageItemListener: ViewPageItemListener,
    private var row: Int,
    private var colume: Int
) : PagerAdapter() {
    private var datas: ArrayList<UnitBean> = fakeData
    /**
     * Cells per page; it is both the page size and the stride from a page number to its first
     * index in datas.
     */
    private var total: Int = row * colume

    /**
     * Rounds up to whole pages: with total 9, 10 items give 10 / 9 + 1 = 2 pages, 18 items give
     * exactly 2 and an empty list gives 0.
     */
    override fun getCount(): Int =
        if (datas.size % total == 0) {
            datas.size / total
        } else {
            datas.size / total + 1
        }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    /**
     * Builds a new page each time and caches nothing, so the page always reflects datas as it is
     * at that moment.
     */
    override fun instantiateItem(container: ViewGroup, positionViewPage: Int): Any {
        val pageView =
            LayoutInflater.from(container.context).inflate(R.layout.grid_device_content, container, false)
        pageView.findViewById<TableConstraintLayout>(R.id.container)
            .setAdapter(object : TableConstraintLayout.TableConstraintAdapter() {
                override fun getColumnCount(): Int = colume

                override fun getRowCount(): Int = row

                // Counts the items from this page's first index, capped at one page. With 10
                // items and 9 per page, page 0 reports 9 and page 1 reports 1.
                override fun getCount(): Int = minOf(total, datas.size - positionViewPage * total)

                // A new item view is inflated for every cell and convertView is never reused.
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val itemView = LayoutInflater.from(container.context).inflate(R.layout.item_device_list, null, false)
                    val itemTv = itemView.findViewById<TextView>(R.id.itemTv)
                    // Maps a cell to its list index: with a 3 by 3 grid, page 1 cell 0 reads
                    // datas[9].
                    val bean = datas[total * positionViewPage + position]
                    itemTv.setText(bean.nameResource)
                    // The top drawable follows the bean's power state, so the icon changes only
                    // when the page is rebuilt.
                    if (bean.isPowerOn) {
                        itemTv.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(container.context, bean.powerOnViewResource),
                            null,
                            null
                        )
                    } else {
                        itemTv.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(container.context, bean.powerOffViewResource),
                            null,
                            null
                        )
                    }
                    // The flag is flipped on the bean in datas itself, and notifyDataSetChanged
                    // then re-inflates the pages with the new icon. The listener receives the
                    // absolute list index, not the cell index within the page.
                    itemView.setOnClickListener {
                        bean.isPowerOn = !bean.isPowerOn
                        notifyDataSetChanged()
                        viewPageItemListener.onItemClick(total * positionViewPage + position, it)
                    }
                    itemView.setOnLongClickListener {
                        it?.let {
                            // Picks the pop by bean class in this order; any bean that is none of
                            // the listed device types gets the group pop.
                            when (bean) {
                                is DeviceBuldBean -> showBuldPop(it)
                                is DeviceRemoteBean -> showRemotePop(it)
                                is DeviceDownlingBean -> showDownlingPop(it)
                                is DeviceLedStripBean -> showLedStripPop(it)
                                is DeviceSwitchBean -> showSwitchPop(it)
                                is DeviceDimmerBean -> showDimmerPop(it)
                                else -> showGroupPop(it)
                            }
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also toggle the power flag.
                        return@setOnLongClickListener true
                    }
                    return itemView
                }
            })
        container.addView(pageView)
        return pageView
    }

    /**
     * Each show helper uses the pressed view only for its context and inflates the pop layout with
     * no parent.
     */
    fun showBuldPop(view: View) {
        val v = LayoutInflater.from(view.context).inflate(R.layout.pop_device_rgb_speed, null)
        BottomPop(v).easyShow()
    }

    fun showRemotePop(view: View) {
        val v = LayoutInflater.from(view.context).inflate(R.layout.pop_device_remote, null)
        BottomPop(v).easyShow()
    }

    fun showLedStripPop(view: View) {
        val v = LayoutInflater.from(view.context).inflate(R.layout.pop_device_rgb_warm, null)
        BottomPop(v).easyShow()
    }

    fun showSwitchPop(view: View) {
        val v = LayoutInflater.from(view.context).inflate(R.layout.pop_device_switch, null)
        BottomPop(v).easyShow()
    }

    fun showDimmerPop(view: View) {
        val v = LayoutInflater.from(view.context).inflate(R.layout.pop_device_single_seek_bar, null)
        BottomPop(v).easyShow()
    }

    /**
     * The save button is wired after the pop is shown; it closes the pop and then posts a
     * DeviceEdit event on RxBus.
     */
    fun showDownlingPop(view: View) {
        val v = LayoutInflater.from(view.context).inflate(R.layout.pop_device_down_light, null)
        val pop = BottomPop(v)
        pop.easyShow()
        v.findViewById<TextView>(R.id.saveTv).setOnClickListener {
            pop.dismiss()
            RxBus.get().send(RxEvents.DeviceEdit())
        }
    }

    /**
     * The edit button posts a GroupItemEidtFrag event on RxBus and does not dismiss the pop.
     */
    fun showGroupPop(view: View) {
        val v = LayoutInflater.from(view.context).inflate(R.layout.pop_group_single_seek_bar, null)
        BottomPop(v).easyShow()
        v.findViewById<View>(R.id.editTv).setOnClickListener {
            RxBus.get().send(RxEvents.GroupItemEidtFrag())
        }
    }

    /**
     * POSITION_NONE makes the ViewPager treat every existing page as gone after
     * notifyDataSetChanged, which forces the rebuild that shows toggled states.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * Removes the same view that instantiateItem added and returned as the page key.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
