/*
 * Pages device tiles for a ViewPager: each page inflates a TableConstraintLayout and gives it the
 * next slice of up to 16 UnitBean entries. A tile shows the bean's name and its power-on or
 * power-off icon. A click flips isPowerOn, rebuilds every page and reports the item's index in the
 * whole list. A long click opens a bottom pop whose layout is chosen by the bean's type, and two
 * of those pops send RxBus events from a button. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged makes the ViewPager drop and re-instantiate each page, which is how a
 * flipped icon is redrawn.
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

/**
 * 设备编辑的适配器
 */
class GroupItemEditViewPagerAdapter(
    fakeData: ArrayList<UnitBean>,
    viewPageItemListener: ViewPageItemListener,
) : PagerAdapter() {
    /**
     * Holds the list passed in by reference, so isPowerOn changes made by clicks also show in the
     * caller's list.
     */
    private var datas: ArrayList<UnitBean> = fakeData

    private val viewPageItemListener by lazy {
        viewPageItemListener
    }

    override fun getCount(): Int {
        // Rounds up. With 33 items, 33 / 16 = 2 full pages plus 1 for the one left over, giving 3;
        // an empty list gives 0 pages.
        return if (datas.size % 16 == 0) { /* if datas count is multiple of 16, so ViewPage size is datas count/16
        */
            datas.size / 16
        } else {
            datas.size / 16 + 1
        }
    }


    override fun isViewFromObject(view: View, any: Any): Boolean {
        // Pages are keyed by the root view that instantiateItem returns, so identity comparison
        // finds them.
        return view === any
    }

    override fun getItemPosition(`object`: Any): Int {
        // Makes every page count as changed, so notifyDataSetChanged destroys and rebuilds all
        // pages rather than keeping stale ones.
        return POSITION_NONE
    }


    override fun instantiateItem(container: ViewGroup, positionViewPage: Int): Any {
        val view =
            LayoutInflater.from(container.context).inflate(R.layout.grid_device_content, container, false)
        val container1 = view.findViewById<TableConstraintLayout>(R.id.container)
        container1.setAdapter(object : TableConstraintLayout.TableConstraintAdapter() {
            override fun getColumnCount(): Int {
                return 4
            }

            override fun getRowCount(): Int {
                return 2
            }

            override fun getCount(): Int {
                // Counts the items from this page's first index, at most 16. With 20
                // items, page 1 gives 20 - 16 = 4.
                return minOf(16, datas.size - positionViewPage * 16)
            }

            override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup?,
            ): View {
                // convertView is ignored and a new tile is inflated on every call.
                val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.item_device_list, null, false)
                val content = view.findViewById<TextView>(R.id.itemTv)
                // Maps a cell on a page to the whole list: on page 2, cell 3 is index 2 * 16 + 3 =
                // 35.
                val itemUiBean = datas[positionViewPage * 16 + position]
                content.setText(itemUiBean.nameResource)
                if (itemUiBean.isPowerOn) {
                    content.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(container.context, itemUiBean.powerOnViewResource),
                        null,
                        null)
                } else {
                    content.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(container.context,
                            itemUiBean.powerOffViewResource),
                        null,
                        null)
                }

                view.setOnClickListener {
                    // The flag is flipped before notifyDataSetChanged, so the rebuilt page already
                    // shows the new icon; the listener then gets the absolute index.
                    itemUiBean.isPowerOn = !itemUiBean.isPowerOn
                    notifyDataSetChanged()
                    viewPageItemListener.onItemClick(positionViewPage * 16 + position, it)
                }

                view.setOnLongClickListener { v ->
                    v?.let {
                        // Checks run in order. A bean matching none of the four types named first
                        // falls to the inner when, where a DeviceSwitchBean opens the switch pop,
                        // a DeviceDimmerBean the dimmer pop and any other bean the group pop.
                        val isSwitch = itemUiBean is DeviceSwitchBean
                        when (itemUiBean) {
                            is DeviceBuldBean -> {
                                showBuldPop(it)
                            }
                            is DeviceRemoteBean -> {
                                showRemotePop(it)
                            }
                            is DeviceDownlingBean -> {
                                showDownlingPop(it)
                            }
                            is DeviceLedStripBean -> {
                                showLedStripPop(it)
                            }
                            else -> {
                                when {
                                    isSwitch -> {
                                        showSwitchPop(it)
                                    }
                                    isSwitch -> {
                                        popFunControlPop(it)
                                    }
                                    itemUiBean is DeviceDimmerBean -> {
                                        showDimmerPop(it)
                                    }
                                    else -> {
                                        showGroupPop(it)
                                    }
                                }
                            }
                        }
                    }

                    // Returning true consumes the long press, so the click listener does not also
                    // fire and flip the power state.
                    true
                }

                return view
            }
        })

        // Adds the page to the container and returns that same view as its key, which
        // isViewFromObject matches and destroyItem later removes.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

    /**
     * Each show method inflates its own layout with no parent and shows it through
     * BottomPop.easyShow. Only the down-light and group pops attach button handlers.
     */
    fun showBuldPop(v: View) {
        val inflate = LayoutInflater.from(v!!.context)
            .inflate(R.layout.pop_device_rgb_speed, null)
        val pop = BottomPop(inflate)
        pop.easyShow()
    }

    fun showRemotePop(v: View) {
        val inflate =
            LayoutInflater.from(v!!.context).inflate(R.layout.pop_device_remote, null)
        val pop = BottomPop(inflate)
        pop.easyShow()
    }

    fun showLedStripPop(v: View) {
        val inflate =
            LayoutInflater.from(v!!.context).inflate(R.layout.pop_device_rgb_warm, null)
        val pop = BottomPop(inflate)
        pop.easyShow()
    }

    fun showSwitchPop(v: View) {
        val inflate = LayoutInflater.from(v!!.context)
            .inflate(R.layout.pop_device_switch, null)
        val pop = BottomPop(inflate)

        pop.easyShow()
    }

    fun popFunControlPop(v: View) {
        val inflate =
            LayoutInflater.from(v!!.context).inflate(R.layout.pop_device_fan_control, null)
        val pop = BottomPop(inflate)
        pop.easyShow()
    }

    fun showDimmerPop(v: View) {
        val inflate =
            LayoutInflater.from(v!!.context).inflate(R.layout.pop_device_single_seek_bar, null)
        val pop = BottomPop(inflate)
        pop.easyShow()
    }

    fun showDownlingPop(v: View) {
        val inflate =
            LayoutInflater.from(v!!.context).inflate(R.layout.pop_device_down_light, null)
        val pop = BottomPop(inflate)
        pop.easyShow()
        // The save handler is set after the pop is shown. It dismisses the pop first and then
        // posts a DeviceEdit event.
        inflate.findViewById<TextView>(R.id.saveTv).setOnClickListener {
            pop.dismiss()
            RxBus.get().send(RxEvents.DeviceEdit())
        }
    }


    fun showGroupPop(v: View) {
        val inflate =
            LayoutInflater.from(v!!.context).inflate(R.layout.pop_group_single_seek_bar, null)
        val pop = BottomPop(inflate)
        pop.easyShow()
        // The edit button posts a GroupItemEidtFrag event and leaves the pop open.
        inflate.findViewById<View>(R.id.editTv).setOnClickListener {
            RxBus.get().send(RxEvents.GroupItemEidtFrag())
        }
    }
}
