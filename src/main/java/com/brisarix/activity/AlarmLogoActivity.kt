/*
 * Lists stored alarm messages in the reverse of queryAll's order and lets the user clear an SOS or
 * delete the selected record. A coroutine loads the list once, then checks the shared isNeedUpdate
 * flag every second and reloads whenever it is set. Each reload queries msgDao off the main thread
 * and passes the result to handler, which replaces msgList, redraws, clears the flag and stops the
 * alarm notification. The window is flagged to turn the screen on and show over the lock screen.
 * The header back icon and the back key both leave by starting MainActivity.
 */
package com.brisarix.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.ui.activities.MainActivity
import com.galnorex.ble.R
import com.brisarix.bean.MsgBean
import com.brisarix.utils.Helper

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlarmLogoActivity : Activity() {

    private lateinit var app: App
    private lateinit var adapter: AlarmAdapter
    private val msgList = arrayListOf<MsgBean>()
    private val isCycle = true
    private var pollJob: Job? = null

    /**
     * The handler is created on the main thread while the activity is constructed, so work posted
     * to it runs there and can safely change msgList and the adapter.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    adapter.notifyDataSetChanged()
                    isNeedUpdate = false
                    Helper.stopAlarmNotification()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_logo)
        Helper.stopAlarmNotification()
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        app = this.application as App
        adapter = AlarmAdapter(msgList)
        val mRV = findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rv)
        mRV.adapter = adapter

        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tex_theme).text = "Alarm Records"
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.img_head_left_wall).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.img_head_left_wall).setOnClickListener {
            finish()
            startActivity(Intent(this, MainActivity::class.java))
        }

        // The job belongs to GlobalScope rather than to the activity, so onDestroy has to cancel
        // it to stop the polling.
        pollJob = GlobalScope.launch {
            refreshData()
            while (isCycle) {
                delay(1000)
                if (isNeedUpdate) {
                    refreshData()
                }
            }
        }
    }

    override fun onDestroy() {
        pollJob?.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Setting this to true asks for a reload on the next one-second poll; handler sets it back
         * to false after redrawing.
         */
        var isNeedUpdate = false
    }

    fun relieveSos(v: View) {
        if (msgList.isEmpty()) return
        // selectPosition counts the header row, so subtracting 1 gives the index into msgList.
        msgList[adapter.selectPosition-1].isRead =true
        GlobalScope.launch {
            // The record is stored again through insertMsgBean on a background coroutine, which
            // persists the changed isRead flag.
            app.msgDao.insertMsgBean(msgList[adapter.selectPosition-1])
        }
        Helper.releaseSos(msgList[adapter.selectPosition-1])
        // Only the selected row is redrawn, which turns its text from red to black.
        adapter.notifyItemChanged(adapter.selectPosition)
    }

    fun deleteMsg(v: View) {
        if (msgList.size > 0) {
            GlobalScope.launch {
                app.msgDao.deleteMsgBean(msgList[adapter.selectPosition - 1])
                // The selection goes back to the first data row because the deleted row's position
                // may no longer exist.
                adapter.selectPosition = 1
                refreshData()
            }
        }
    }

    private fun refreshData() {
        // The query runs on the caller's thread, which is a background coroutine here. Only the
        // list swap is posted to the main thread.
        val res = app.msgDao.queryAll().reversed()
        handler.post {
            msgList.clear()
            for (s in res) {
                msgList.add(s)
            }
            // dispatchMessage handles message 0 at once on this thread instead of putting it in
            // the queue.
            handler.dispatchMessage(handler.obtainMessage(0))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            startActivity(Intent(this, MainActivity::class.java))
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
