/*
 * Shows a fixed set of 100 placeholder items in a paged grid, with a page indicator that tracks
 * the layout manager. onCreate builds the title bar, attaches the adapter and page listener to the
 * RecyclerView, and then fills the data once. Both title-bar icons close the screen.
 */
package com.galnorex.mesh.ui.activitys.test

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calterex.csrmeshdemo2.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.ui.adapter.GridViewPagerAdapter
import com.galnorex.mesh.ui.adapter.ViewPageItemListener
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager

class TwoLineGridViewActivityTest : BaseActivity() {
    private lateinit var mAdapter : GridViewPagerAdapter
    internal var uidatas = ArrayList<LargeListItemUiBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.galnorex.ble.R.layout.activity_two_line_grid_view_test)
        initImmersionBar()
        initView()
        initGridView()
        initEvent()
       // Must follow initGridView, because loadFakeData uses the lateinit mAdapter.
       loadFakeData()
    }

    fun initView() {
        findViewById<TextView>(R.id.mainTitleTv).setText(com.galnorex.ble.R.string.about)
        findViewById<TextView>(R.id.mainTitleTv).isAllCaps = true
        findViewById<ImageView>(R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.leftIv).setImageResource(com.galnorex.ble.R.drawable.galnorex_navigation_back)
        findViewById<ImageView>(R.id.rightIv).setImageResource(com.galnorex.ble.R.drawable.navigation_home)

    }

    fun initEvent(){
        findViewById<ImageView>(R.id.leftIv).setOnClickListener{finish()}
        findViewById<ImageView>(R.id.rightIv).setOnClickListener{finish()}
    }

    private fun initGridView(){
         mAdapter=GridViewPagerAdapter(listener)
        val manager = PagerGridLayoutManager(2, 4, 1)
        manager.setPageListener(pListener)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter


    }

 val listener=object : ViewPageItemListener{
    override fun onItemClick(dataIndex: Int, view: View?) {

    }

    override fun onItemLongClick(dataIndex: Int, view: View?) {

    }
}

 /**
  * Runs on each page change and looks up the indicator every time, so it requires the layout set
  * in onCreate.
  */
 val pListener=object : PagerGridLayoutManager.PageListener{
    override fun onPageSizeChanged(pageSize: Int) {
        findViewById<MyCirclePageIndicator>(R.id.pageIndicator).setMyTotalPageCount(pageSize)
    }

    override fun onPageSelect(pageIndex: Int) {
        findViewById<MyCirclePageIndicator>(R.id.pageIndicator).onPageSelected(pageIndex)
    }
}
    fun loadFakeData(){
        var i = 1
        // Builds items named "1" through "100": i starts at 1 and the loop stops once i reaches
        // 101.
        while (i<101){
            val bean=LargeListItemUiBean()
            bean.name = i.toString()
            bean.isOn=true
            // Each item's on-image comes from the same key, so all 100 items share one picture.
            val uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck("LAMP7W-H")

            bean.imageResOn=uiMap.onResId
            // Appends without clearing first, so a second call would leave 200 items in uidatas;
            // only onCreate calls it here.
            uidatas.add(bean)
            i++;
        }
        mAdapter!!.setDatas(uidatas)
        // Requests a full rebind once the list has been handed to the adapter.
        mAdapter!!.notifyDataSetChanged()
    }

}
