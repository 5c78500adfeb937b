/*
 * Shows the notification schedule entries and lets each entry's on/off flag be flipped
 * independently. addSchedule opens NotificationScheduleActivity to create another entry. loadData
 * builds one fixed entry and hands the list to a NotifyItemAdapter whose listener callbacks land
 * in itemClick and openClick. As with the other notification screens, a RegisterSuccess event on
 * RxBus closes the screen, and onDestroy disposes that subscription.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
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
import com.galnorex.mesh.ui.activitys.notify.adpter.NotifyItemAdapter
import com.galnorex.mesh.ui.activitys.notify.base.NotifyItemBean
import com.galnorex.mesh.utils.rxfamily.RxBus

import io.reactivex.disposables.Disposable

class NotificationItemActivity : BaseActivity() ,NotifyItemAdapter.OnNotifyItemListener{
    /**
     * Set in onCreate and disposed in onDestroy; lateinit, so it must be assigned before the
     * activity is destroyed.
     */
    lateinit var subscribeAddTo: Disposable
    var notifyAdapter: NotifyItemAdapter? = null
    var alllist: MutableList<NotifyItemBean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifyitem)

        initImmersionBar()
        init()

        // Closes this screen whenever a RegisterSuccess event is posted on RxBus while it exists.
        subscribeAddTo =
            RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
                finish()
            }
        loadData();

    }

    fun init(){
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility = View.GONE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.notify_set_title)
        // The back arrow only finishes; unlike the device and repeat screens, nothing is written
        // to NotificationScheduleActivity here.
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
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

    fun loadData(){

        // One fixed entry that starts switched on (isNotifyState true).
        alllist = ArrayList()
        var notifyItemBean= NotifyItemBean();
        notifyItemBean.notifyName ="Notification for x device will be mute";
        notifyItemBean.notifyTime = "23:00 - Next Day 07:00";
        notifyItemBean.notifyStateTv = "Do-Not-Disturb Schedule"
        notifyItemBean.notifyDay ="EveryDay";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        // This activity is registered as the listener, so adapter callbacks arrive in itemClick
        // and openClick.
        notifyAdapter = NotifyItemAdapter(applicationContext,alllist);
        notifyAdapter!!.setListener(this);
        val notifyListView = findViewById<View>(R.id.notifyListView) as RecyclerView
        notifyListView.layoutManager = LinearLayoutManager(applicationContext)
        notifyListView.setItemViewCacheSize(20)
        notifyListView.setAdapter(notifyAdapter)
        notifyListView.addItemDecoration(DividerItemDecoration(applicationContext,DividerItemDecoration.VERTICAL))

    }

    /**
     * Receives the tapped row's bean and currently changes nothing.
     */
    override fun itemClick(notifyBean: NotifyItemBean) {


    }

    /**
     * Flips only the flag of the row at position and leaves the other rows untouched; for example,
     * the initial entry goes from true to false. The adapter then redraws from the same list.
     */
    override fun openClick(position: Int) {
        if(alllist!=null&&alllist!!.size>=position){
            val notifyRepeatBean = alllist!!.get(position)
            if(notifyRepeatBean.isNotifyState){
                notifyRepeatBean.isNotifyState = false
            }else{
                notifyRepeatBean.isNotifyState = true
            }
            if(notifyAdapter !=null){
                notifyAdapter!!.refreshData(alllist)
            }
        }

    }

    /**
     * Starts the schedule screen from the application context with no extras attached.
     */
    fun addSchedule(view: View){
        startActivity(Intent(applicationContext,NotificationScheduleActivity::class.java));
    }
}
