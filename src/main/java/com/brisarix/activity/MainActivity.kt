/*
 * Home screen that, on API 23 and later, asks for audio, camera, storage and phone-state
 * permissions, shows the concierge row from stored SIP settings, and starts calls through
 * TalkHelper. While the activity is started, a background thread posts a message about every 2
 * seconds to a main-thread Handler, which sets the online or offline icon from
 * AppHelper.isConnectedSip. onStart creates that thread only when none is referenced, and onStop
 * stops and drops it, so each start and stop pair gets a fresh thread. onResume reads group, local
 * and hasPincode from preferences, and callCenter later uses them.
 */
package com.brisarix.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.galnorex.ble.R
import com.brisarix.utils.AppHelper
import com.brisarix.utils.Helper
import com.brisarix.utils.TalkHelper
import com.brisarix.v700.Sound

class MainActivity : Activity() {
	private var group = ""
	private var local = ""
	private lateinit var sp : SharedPreferences
	/**
	 * Base time in milliseconds for the 2-second refresh interval; onStart writes it on the main
	 * thread and the refresh thread rewrites it after each post.
	 */
	private var ts = 0L
	private var myThread : Thread? = null
	/**
	 * Volatile so the refresh thread sees onStop clear it.
	 */
	@Volatile private var isRefreshUI = false
	private var hasPincode = false

	override fun onCreate(savedInstanceState:Bundle?) {
		super.onCreate(savedInstanceState)
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.urmet_main_home)
		sp = PreferenceManager.getDefaultSharedPreferences(this)

		if(Build.VERSION.SDK_INT >= 23) {
			setPermissions()
		}
	}

	fun setPermissions() {
		// If any one of the five is missing, all five are requested together under code 1; the
		// result callback does nothing beyond calling super.
		if( (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
			(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
			(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
			(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
			(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) ) {
			val permissions = arrayOf(
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE)
			requestPermissions(permissions, 1)
		}
	}

	override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<out String>, grantResults:IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	override fun onResume() {
		super.onResume()
		group = sp.getString("sip.group", "").toString()
		local = sp.getString("sip.local", "").toString()
		var pincode = sp.getString("sip.user", "")!!
		// An empty "sip.user" means no pincode, and the concierge row then stays hidden; it shows
		// only when the pincode, group and local are all non-empty.
		hasPincode = pincode.length > 0
		if(hasPincode) {
			if((group != "")&&(local != "")) {
				findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rl_concierge).visibility = View.VISIBLE
			} else {
				findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rl_concierge).visibility = View.GONE
			}
		} else {
			findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rl_concierge).visibility = View.GONE
		}
		Helper.stopNotification()
	}

	override fun onStart() {
		super.onStart()
		Log.i("ForwardMe", Build.VERSION.SDK_INT.toString() + "isVideoCalling:" + AppHelper.isVideoCalling)
		if(AppHelper.isVideoCalling) {
			AppHelper.showTalk(this)
		}

		if(AlarmLogoActivity.isNeedUpdate) {
			AppHelper.showAlarmRecords(this)
		}

		Sound.stopMusic()

		// Keeps a repeated onStart from starting a second refresh thread while one is still
		// referenced.
		if(myThread == null) {
			isRefreshUI = true
			myThread = Thread(myRunnable)
			myThread!!.start()
		}

		ts = System.currentTimeMillis()
		Log.i("ForwardMe", "onStart end")
	}

	override fun onStop() {
		super.onStop()
		Log.i("ForwardMe", "onStop")
		if(myThread != null) {
			isRefreshUI = false
			// Either the cleared flag or the interrupt ends the loop, and clearing the reference
			// lets the next onStart build a new thread.
			myThread?.interrupt()
			myThread = null
		}
		Log.i("ForwardMe", "onStop end")
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so
	 * refreshSipState runs there and can touch views.
	 */
	private val myHandler = object : Handler() {
		override fun handleMessage(msg:Message) {
			refreshSipState()
		}
	}

	// Asks the UI thread to refresh the SIP state about every 2 seconds while running
	private val myRunnable = Runnable {
		// The loop ends when onStop clears isRefreshUI or interrupts this thread.
		while(isRefreshUI && !Thread.currentThread().isInterrupted) {
			// With ts at 10000 and the clock at 12500, tick is 2500, which is over 2000, so a
			// message is posted and ts becomes 12500.
			val tick = Math.abs(System.currentTimeMillis() - ts)
			if(tick > 2000L) {
				myHandler.sendMessage(myHandler.obtainMessage())
				ts = System.currentTimeMillis()
			}
		}
	}

	private fun refreshSipState() {
		if(AppHelper.isConnectedSip) {
			findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.imgOnline).setImageResource(R.drawable.urmet_online)
		} else {
			findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.imgOnline).setImageResource(R.drawable.urmet_offline)
		}
	}

	@SuppressLint("PrivateApi")
	private fun setOverflowShowingAlways() {
		try {
			var config = ViewConfiguration.get(this)
			var menuKey = ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
			menuKey.isAccessible = true
			menuKey.setBoolean(config, false)
		} catch(ex: Exception) {
			ex.printStackTrace()
		}
	}

	/**
	 * Takes a View so it can act as an onClick target. When SIP is connected it calls the group at
	 * the stored proxy realm and then sends the stored building, unit, floor and family details.
	 * Otherwise it calls user 10001 at the local address. Both paths mark the talk as a group
	 * call.
	 */
	fun callCenter(v:View) {
		if(!hasPincode) {
			Toast.makeText(this, "Please input pincode!", Toast.LENGTH_SHORT).show()
			return
		}

		if(AppHelper.isConnectedSip) {
			val from = "sip:" + group + "@" + sp.getString("sip.proxy.realm", "")
			TalkHelper.start(from)
			val building = sp.getString("talk.building", "")
			val unit = sp.getString("talk.unit", "")
			val floor = sp.getString("talk.floor", "")
			val family = sp.getString("talk.family", "")
			val user = sp.getString("sip.user", "").toString()
			TalkHelper.sendDeviceInfo(from, user, building, unit, floor, family)
		} else {
			TalkHelper.start("sip:10001@" + local)
		}
		TalkHelper.isGroup = true
	}

	fun callSettings(v:View) {
		startActivity(Intent(this, SettingActivity::class.java))
	}

	/**
	 * Lets the user refresh the SIP icon without waiting for the next 2-second tick.
	 */
	fun refresh(v:View) {
		refreshSipState()
	}
}
