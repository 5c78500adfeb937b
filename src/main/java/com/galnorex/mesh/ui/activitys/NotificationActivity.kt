/*
 * Lists notifications in a RecyclerView through NotifyAdapter, built from four fixed NotifyBean
 * entries in loadData. The activity keeps the entries in alllist and acts as the adapter's
 * listener: remove drops an entry from alllist and hands the list back to the adapter. clear,
 * reached through the confirm dialog in clearData, gives the adapter a new empty list. The gear
 * icon opens NotificationSettingActivity, and a RegisterSuccess event on RxBus finishes the
 * screen.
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
import com.galnorex.mesh.ui.activitys.notify.adpter.NotifyAdapter
import com.galnorex.mesh.ui.activitys.notify.base.NotifyBean
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import io.reactivex.disposables.Disposable

class NotificationActivity : BaseActivity(),NotifyAdapter.OnNotifyItemListener {

    /**
     * loadData replaces this with a new ArrayList and passes that same instance to the adapter.
     */
    var alllist:MutableList<NotifyBean> = ArrayList()
    /**
     * Stays null until loadData runs, which is why remove and clear check it before use.
     */
    var notifyAdapter: NotifyAdapter?=null

    lateinit var subscribeAddTo: Disposable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notify)
        initImmersionBar()
        init()
        // Subscribed before loadData; onDestroy disposes it, so the assignment must happen in
        // onCreate.
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
            finish()
        }
        loadData()

    }
    /**
     * The right icon is switched to a gear image, and the left icon acts as back by finishing the
     * activity.
     */
    fun init(){
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility= View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setImageResource(R.drawable.ic_settings_black_24dp)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.notify_title)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setOnClickListener {
           notifySetting();
        }
    }

    fun notifySetting(){
        startActivity(Intent(applicationContext, NotificationSettingActivity::class.java))
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    /**
     * Each call builds a new list and a new adapter, sets a fresh layout manager and calls
     * addItemDecoration, which adds another divider rather than replacing the existing one.
     */
    fun loadData(){

        alllist=ArrayList()

        var notifyBean= NotifyBean()
        notifyBean.setNotifyName("Notify1")
        notifyBean.setNotifyTime("13:00 12/20/2019")
        notifyBean.setNotifyState("Open")
        alllist.add(notifyBean)


        var notifyBean1= NotifyBean()
        notifyBean1.setNotifyName("Notify2")
        notifyBean1.setNotifyTime("14:00 12/20/2019")
        notifyBean1.setNotifyState("Open")
        alllist.add(notifyBean1)

        var notifyBean2= NotifyBean()
        notifyBean2.setNotifyName("Notify3")
        notifyBean2.setNotifyTime("15:00 12/20/2019")
        notifyBean2.setNotifyState("Open")
        alllist.add(notifyBean2)

        var notifyBean3= NotifyBean()
        notifyBean3.setNotifyName("Notify4")
        notifyBean3.setNotifyTime("16:00 12/20/2019")
        notifyBean3.setNotifyState("Open")
        alllist.add(notifyBean3)

        notifyAdapter= NotifyAdapter(applicationContext,alllist)
        notifyAdapter!!.setListener(this)
       val recyclerView=findViewById<RecyclerView>(R.id.notifyListView)
        recyclerView.layoutManager=LinearLayoutManager(applicationContext)
        // Keeps up to 20 off-screen item views before recycling, so all four fixed entries fit.
        recyclerView.setItemViewCacheSize(20)
        recyclerView.adapter = notifyAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(applicationContext, DividerItemDecoration.VERTICAL))

    }

    /**
     * List.remove drops the first entry equal to notifyBean; if none matches, nothing is removed,
     * but the adapter is still refreshed with alllist.
     */
    override fun remove(notifyBean: NotifyBean) {
        if (alllist.size > 0) {
            alllist.remove(notifyBean)
            if(notifyAdapter!=null){
                notifyAdapter!!.refreshData(alllist)
            }
        }
    }

    override fun itemClick(notifyBean: NotifyBean) {
        var size= alllist.size
    }

    /**
     * setCancelable(false) keeps back presses and outside touches from closing the dialog, so only
     * its buttons act. The cancel button, labelled with splash_exit, dismisses it and the ok
     * button runs clear.
     */
    fun clearData(view: View) {
        var tv_cancel_string=getString(R.string.splash_exit)
        var tv_ok_string=getString(R.string.ok)
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setCancelable(false)
        val title = getString(R.string.clear_notify)
        dialog.setConfirmTitle(title)
        dialog.setCancelEnabled(true)
        dialog.setCancel(tv_cancel_string)
        dialog.setOk(tv_ok_string);
        dialog.setOkListener {
           clear()
        }
        dialog.setCancelListener {
            dialog.dismiss()
        }
    }


    /**
     * Hands the adapter a new empty list; alllist itself is not modified here.
     */
    fun clear(){
        var notifyBean: MutableList<NotifyBean> = mutableListOf()
        if(notifyAdapter!=null){
            notifyAdapter!!.refreshData(notifyBean)
        }
    }
}
