/*
 * Lets the user pick the days of the week for a schedule. When the back arrow is pressed, it
 * writes the picked days as a comma-separated string of short names to
 * NotificationScheduleActivity.selectDay. loadData builds one row per day, Monday to Sunday, and
 * all rows start selected. Each tap in itemClick toggles only that row, so any combination of days
 * can be chosen. sendData turns the selected rows into the string. The RegisterSuccess
 * subscription made in onCreate closes the screen and is disposed in onDestroy.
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
import com.galnorex.mesh.ui.activitys.notify.adpter.NotifyRepeatAdapter
import com.galnorex.mesh.ui.activitys.notify.base.NotifyRepeatBean
import com.galnorex.mesh.utils.rxfamily.RxBus

import io.reactivex.disposables.Disposable

class NotificationRepeatActivity : BaseActivity() , NotifyRepeatAdapter.OnNotifyItemListener{
    lateinit var subscribeAddTo: Disposable
    var notifyAdapter: NotifyRepeatAdapter? = null
    var alllist: MutableList<NotifyRepeatBean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifyrepeat)

        initImmersionBar()
        init()

        // A RegisterSuccess event closes the screen without calling sendData, so selectDay keeps
        // its previous value.
        subscribeAddTo =
            RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
                finish()
            }
        loadData();

    }

    fun init(){
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility = View.GONE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.repeat)
        // The day string is written before finish, so the schedule screen finds it set when this
        // one closes.
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            sendData()
            finish()
        }

    }

    /**
     * Walks the rows in list order, so the output follows Monday-to-Sunday order whatever order
     * the taps came in. Names are compared exactly with the English day names set in loadData, and
     * a selected row matching none of them adds nothing.
     */
    fun sendData(){
        val selectDayStr  = StringBuffer()
        for ( notifyRepeatBean in  alllist){
            if(notifyRepeatBean.isNotifyState){
               if(notifyRepeatBean.notifyName.equals("Monday")){
                   selectDayStr.append("mon")
                   selectDayStr.append(",")
               } else if(notifyRepeatBean.notifyName.equals("Tuesday")){
                   selectDayStr.append("tue")
                   selectDayStr.append(",")

               }else if(notifyRepeatBean.notifyName.equals("Wednesday")){
                   selectDayStr.append("wed")
                   selectDayStr.append(",")
               }else if(notifyRepeatBean.notifyName.equals("Thursday")){
                   selectDayStr.append("thu")
                   selectDayStr.append(",")
               }else if(notifyRepeatBean.notifyName.equals("Friday")){
                   selectDayStr.append("fri")
                   selectDayStr.append(",")
               }else if(notifyRepeatBean.notifyName.equals("Saturday")){
                   selectDayStr.append("sat")
                   selectDayStr.append(",")
               } else if(notifyRepeatBean.notifyName.equals("Sunday")){
                   selectDayStr.append("sun")
                   selectDayStr.append(",")
               }
            }
        }
        // Each matched day adds four characters (three letters plus a comma), so a length above 3
        // means at least one day was selected; otherwise the value becomes "EveryDay". Example:
        // Monday and Friday selected gives "mon,fri," and then "mon,fri". All seven selected gives
        // the full seven-name list, not "EveryDay".
        if(selectDayStr.length>3){
            val selectDaystrStrings = selectDayStr.toString()
            // drop the trailing comma
            val selectDaystr = selectDaystrStrings.substring(0, selectDaystrStrings.length - 1)
            NotificationScheduleActivity.selectDay = selectDaystr
        }else{
            NotificationScheduleActivity.selectDay = "EveryDay"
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

        // All seven days start selected, so leaving without any taps writes the full seven-day
        // string.
        alllist = ArrayList()
        var notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Monday";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Tuesday";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Wednesday";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Thursday";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Friday";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Saturday";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        notifyItemBean= NotifyRepeatBean();
        notifyItemBean.notifyName ="Sunday";
        notifyItemBean.isNotifyState = true
        alllist!!.add(notifyItemBean)

        // The adapter shares this list instance, and this activity is its listener, so taps reach
        // itemClick.
        notifyAdapter = NotifyRepeatAdapter(applicationContext,alllist);
        notifyAdapter!!.setListener(this);
        val notifyListView = findViewById<View>(R.id.notifyListView) as RecyclerView
        notifyListView.layoutManager = LinearLayoutManager(applicationContext)
        notifyListView.setItemViewCacheSize(20)
        notifyListView.setAdapter(notifyAdapter)
        notifyListView.addItemDecoration(DividerItemDecoration(applicationContext,DividerItemDecoration.VERTICAL))

    }

    /**
     * Toggles only the tapped row and leaves the other days alone. Example: Monday on becomes off
     * while Tuesday stays on. The adapter then redraws from the same list.
     */
    override fun itemClick(position: Int) {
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
     * Opens the schedule screen from the application context with no extras.
     */
    fun addSchedule(view: View){
        startActivity(Intent(applicationContext,NotificationScheduleActivity::class.java));
    }
}
