/*
 * Shows a paged grid holding a random number of placeholder items, and rebuilds it whenever an
 * item is tapped. onCreate sets up the title bar, attaches the adapter and page listener to the
 * RecyclerView, subscribes to debounceSubject, then loads the first batch. Every load pushes a
 * value into debounceSubject. The throttled stream passes at most one value per 500 ms to
 * notifyListenerDelay on the main thread, while pListener keeps the page indicator in step with
 * the layout manager.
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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class GridViewActivityTest : BaseActivity() {
    private lateinit var mAdapter : GridViewPagerAdapter
    internal var uidatas = ArrayList<LargeListItemUiBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.galnorex.ble.R.layout.activity_grid_view_test)
        initImmersionBar()
        initView()
        initGridView()
        initEvent()
        // Subscribe before loadFakeData, because a PublishSubject does not replay and the first
        // load's onNext would otherwise be lost.
        subscribe=debounceSubject
                // emit only the latest value at most every 500 ms
                .throttleLast(500,TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    notifyListenerDelay(it)
                },{it.printStackTrace()})
       // Must run after initGridView, because loadFakeData uses the lateinit mAdapter and would
       // throw if it were not yet set.
       loadFakeData()
    }


    override fun onDestroy() {
        // Disposing ends the throttled stream, so no value reaches notifyListenerDelay after the
        // activity is destroyed.
        subscribe?.dispose()
        super.onDestroy()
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
         // The adapter reports taps through listener, and each tap reloads the whole data set.
         mAdapter=GridViewPagerAdapter(listener)
        val manager = PagerGridLayoutManager(2, 4, 1)
        manager.setPageListener(pListener)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

 val listener=object : ViewPageItemListener{
    override fun onItemClick(dataIndex: Int, view: View?) {
        loadFakeData()
    }

    override fun onItemLongClick(dataIndex: Int, view: View?) {

    }
}

 /**
  * Looks up the indicator on each callback, so it relies on setContentView having run before the
  * layout manager reports pages.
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
        // The same list instance is cleared and refilled on each call rather than replaced.
        uidatas.clear()
        // Math.random() returns a value in [0, 1), so total ranges from 1 to 20; for example, 0.37
        // gives 7.4, which truncates to 7, plus 1 makes 8 items.
        val total =1+(Math.random() * 20).toInt()
        println("total:$total")
        for (i in 1..total) {
            val bean=LargeListItemUiBean()
            bean.name = i.toString()
            bean.isOn=true
            // Every item takes its on-image from the same key, so all items share one picture.
            val uiMap = DeviceUiMap.getDeviceUiMapWithEmptyCheck("LAMP7W-H")

            bean.imageResOn=uiMap.onResId
            uidatas.add(bean)

        }
        mAdapter!!.setDatas(uidatas)
        // Signals the reload to the throttled stream, where several reloads within 500 ms collapse
        // into the last one.
        debounceSubject.onNext(1)
    }
    internal var debounceSubject= PublishSubject.create<Int>()
    internal var subscribe: Disposable? =null
    private fun notifyListenerDelay(value: Int?){

    }

}
