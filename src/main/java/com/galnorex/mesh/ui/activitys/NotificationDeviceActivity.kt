/*
 * Shows a single-choice list of device rows. When the back arrow is pressed, it passes the chosen
 * row's name to NotificationScheduleActivity through its selectDevice field and then closes.
 * onCreate sets the layout and header and subscribes to RxEvents.RegisterSuccess on RxBus, which
 * closes the screen; it then builds the rows in loadData. Taps come back from the adapter through
 * the itemClick listener callback, which edits alllist in place and asks the adapter to redraw.
 * onDestroy disposes the RxBus subscription.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.activitys.notify.adpter.NotifyRepeatAdapter
import com.galnorex.mesh.ui.activitys.notify.base.NotifyRepeatBean
import com.galnorex.mesh.utils.rxfamily.RxBus

import io.reactivex.disposables.Disposable

class NotificationDeviceActivity : BaseActivity() ,NotifyRepeatAdapter.OnNotifyItemListener{

    /**
     * Holds the RxBus subscription made in onCreate. It is lateinit, so onDestroy relies on
     * onCreate having assigned it before the activity is destroyed.
     */
    lateinit var subscribeAddTo: Disposable
    var notifyAdapter: NotifyRepeatAdapter? = null
    /**
     * Row list shared by reference with the adapter. loadData replaces it; itemClick writes the
     * isNotifyState flags and sendData reads them.
     */
    var alllist: MutableList<NotifyRepeatBean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifyrepeat)

        initImmersionBar()
        init()

        // A RegisterSuccess event posted while this screen exists closes it without calling
        // sendData, so selectDevice is left as it was.
        subscribeAddTo =
            RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
                finish()
            }
        loadData();

    }

    /**
     * Header setup: shows the left arrow, hides the right icon and sets the title to the device
     * string.
     */
    fun init(){
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility = View.GONE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.device)
        // The selection is written out before finish, so NotificationScheduleActivity.selectDevice
        // already holds it when this screen closes.
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            sendData()
            finish()
        }

    }


    override fun onResume() {
        super.onResume()
    }
    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    fun sendData(){
        // Only the first selected row is passed on. If no row is selected, selectDevice is not
        // set at all.
        for ( notifyRepeatBean in  alllist){
            if(notifyRepeatBean.isNotifyState){
                NotificationScheduleActivity.selectDevice = notifyRepeatBean.notifyName;
                break;
            }
        }
    }

    fun loadData(){

        // Builds seven rows with the same name, all starting selected. Until a row is tapped,
        // sendData passes on the first row's name.
        alllist = ArrayList()
        var notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Device Name";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Device Name";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Device Name";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Device Name";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Device Name";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Device Name";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Device Name";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        // The adapter receives the same list instance, and this activity is its listener, so row
        // taps reach itemClick.
        notifyAdapter = NotifyRepeatAdapter(applicationContext,alllist);
        notifyAdapter!!.setListener(this);
        val notifyListView = findViewById<View>(R.id.notifyListView) as RecyclerView
        notifyListView.layoutManager = LinearLayoutManager(applicationContext)
        notifyListView.setItemViewCacheSize(20)
        notifyListView.setAdapter(notifyAdapter)
        notifyListView.addItemDecoration(DividerItemDecoration(applicationContext,DividerItemDecoration.VERTICAL))

    }

    /**
     * Every row is cleared first, so the toggle below always turns the tapped row on, and tapping
     * the selected row keeps it selected. Example: rows 0 and 3 are on and row 3 is tapped;
     * afterwards only row 3 is on.
     */
    override fun itemClick(position: Int) {
        if(alllist!=null&&alllist!!.size>=position){
            for (notifyRepeatBean in alllist){
                notifyRepeatBean.isNotifyState = false
            }

            val notifyRepeatBean = alllist!!.get(position)
            if(notifyRepeatBean.isNotifyState){
                notifyRepeatBean.isNotifyState = false
            }else{
                notifyRepeatBean.isNotifyState = true
            }
            if(notifyAdapter !=null){
                // Passes back the same list object that was just edited so the adapter redraws the
                // new flags.
                notifyAdapter!!.refreshData(alllist)
            }
        }

    }
}
