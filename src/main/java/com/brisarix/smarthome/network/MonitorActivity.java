/*
 * Lets the user pick a community camera or an in-home camera by number and start watching it
 * through the talk library. A tap on the start button builds a call ID and a device name from the
 * saved building, unit, floor and room settings, clears the shared query results, sends two
 * queries and starts a timer. The timer task checks those results every 200 ms and calls whichever
 * device answered. It then sends a mute request and stops, or shows a failure text after ten
 * checks. The field mode carries the search state between the button handler, the lifecycle
 * methods and the timer thread.
 */
package com.brisarix.smarthome.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdavo.v700.talk;
import com.galnorex.ble.R;
import com.brisarix.smarthome.util.Constant;
import com.brisarix.v700.dxml;

import java.util.Timer;
import java.util.TimerTask;

public class MonitorActivity extends Activity  {
	/**
	 * Search state: 0 before any search, 1 from tStart until a query answer arrives, 2 once a call
	 * request has been sent and the mute step is due; it is written on both the main thread and
	 * the timer thread.
	 */
	public int mode = 0;

	/**
	 * Camera type codes passed to startMonitor; they pick which ID and device name format is
	 * built.
	 */
	private static final int UNIT = 1;
	private static final int FLAT = 2;


	/*
	 * 小区摄像头序号，设备名以 M 开头
	 */
	private int nUnitCameraIndex = 1;
	/*
	 * 室内摄像头序号，设备名以 B 开头
	 */
	private int nFlatCameraIndex = 1;
	/* 当前跟是哪个按钮 */
	private int nCurrCheckedId = 0;

	private RadioGroup mRadioGroup = null;
	/* 监视按钮 */
	private Button mStartBtn = null;
	/* 正在搜索 */
	private TextView searchMsg = null;
	private TextView dev_t;
    private ImageView left;
    private ImageView right;
    private ImageView monitor_object;

	/**
	 * Created on the main thread, so the timer task, which runs on its own thread, changes the
	 * status text by sending a code: 0 shows the failure text, 1 the searching text, 2 clears it,
	 * and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler showMsg = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 搜索失败
				searchMsg.setText(R.string.search_failed);
				break;
			case 1: // 正在搜索
				searchMsg.setText(R.string.searching);
				break;
			case 2: // 清除提示
				searchMsg.setText("");
				break;
			}
		}
	};


	/**
	 * 网络对讲，监控页面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_monitor_layout);

		initObjects();
		getActionBar().setTitle(R.string.monitor_t);
	}
    

    /**
     * The radio listener must be set before the unit button is checked at the end, because that
     * check is what first sets nCurrCheckedId; while it is still 0 the start button matches no
     * case and does nothing.
     */
    private void initObjects() {
		dev_t = (TextView) findViewById(R.id.monitor_id);
        left=(ImageView)findViewById(R.id.monitor_left);
        monitor_object=(ImageView)findViewById(R.id.monitor_image_id);
        
        // Lowers the selected type's camera number, stopping at 1; the other type's number is
        // untouched, so switching types brings back each type's last value.
        left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((RadioButton)findViewById(R.id.unit_check)).isChecked()){
					if(nUnitCameraIndex>1){
						nUnitCameraIndex--;
						dev_t.setText(getString(R.string.unit)+nUnitCameraIndex);
					}
				}else{
					if(nFlatCameraIndex>1){
						nFlatCameraIndex--;
						dev_t.setText(getString(R.string.flat)+nFlatCameraIndex);
					}
				}
			}
		});
        right=(ImageView)findViewById(R.id.monitor_right);
        // Raises the selected type's number to at most 10, so each camera number stays within 1 to
        // 10.
        right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((RadioButton)findViewById(R.id.unit_check)).isChecked()){
					if(nUnitCameraIndex<10){
						nUnitCameraIndex++;
						dev_t.setText(getString(R.string.unit)+nUnitCameraIndex);
					}
				}else{
					if(nFlatCameraIndex<10){
						nFlatCameraIndex++;
						dev_t.setText(getString(R.string.flat)+nFlatCameraIndex);
					}
				}
			}
		});
        /* RadioGroup分组选择 */
    	// 为类中的私有变量赋值
    			mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
    			// Stores the checked button for the start button, then shows the chosen type's
    			// current number and picture.
    			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    				@Override
    				public void onCheckedChanged(RadioGroup group, int checkedId) {
    					nCurrCheckedId = checkedId;
    					switch (checkedId) {
    					//室内模块
    					case R.id.flat_check:
    						dev_t.setText(getString(R.string.flat)+nFlatCameraIndex);
    						monitor_object.setImageResource(R.drawable.moniter_flat);
    						break;
    					//室外模块
    					case R.id.unit_check:
							dev_t.setText(getString(R.string.unit)+nUnitCameraIndex);
							monitor_object.setImageResource(R.drawable.moniter_unit);
    						break;
    					default:
    						break;
    					};
    				}
    			});
    			
                mStartBtn = (Button) findViewById(R.id.start_monitor);
                mStartBtn.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				switch(nCurrCheckedId) {
        				case R.id.flat_check:
        					startMonitor(nFlatCameraIndex, FLAT);
        					break;
        				case R.id.unit_check:
        					startMonitor(nUnitCameraIndex, UNIT);
        					break;
        				};
        			}
        		});
    
            
                searchMsg = (TextView)findViewById(R.id.monitor_search_msg);                
                
                // Checking the button fires the group listener above, which makes the unit camera
                // the starting selection.
                RadioButton mRadioBtn = (RadioButton) findViewById(R.id.unit_check);
				mRadioBtn.setChecked(true);
    }

    /**
     * 这是监视按钮 按下之后状况 */
    private void startMonitor(int nCameraIndex, int nCameraType){
		// Integer.parseInt throws NumberFormatException if a saved setting is not a whole number,
		// so the search then never starts.
		searchMsg.setText(R.string.searching);

		//生成查询的ID
		String ID = null;
		//生成查询的设备名字
		String dest_dev = null;
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		switch(nCameraType) {
		case FLAT:
			/*
			 * 室内摄像头的呼叫ID: 摄像头号+楼宇号(3)+单元(2)+楼层(2)+房间(2)
			 */
			ID = nCameraIndex + 
					String.format("%03d", Integer.parseInt(mSharedPreferences.getString("talk.building", getString(R.string.default_loudonghao)))) + 
					String.format("%02d", Integer.parseInt(mSharedPreferences.getString("talk.unit", getString(R.string.default_danyuanhao)))) + 
					String.format("%02d", Integer.parseInt(mSharedPreferences.getString("talk.floor", getString(R.string.default_louchenghao)))) + 
					String.format("%02d", Integer.parseInt(mSharedPreferences.getString("talk.family", getString(R.string.default_fangjianhao))));
				
			// Example: camera 2, building 5, unit 1, floor 3, room 2 gives ID
			// "2"+"005"+"01"+"03"+"02" = "2005010302" and name "B"+"0005"+"01"+"1"+"0000" =
			// "B00050110000"; the name uses the index minus one, so camera 10 becomes digit 9.
			dest_dev = "B" + 
					String.format("%04d", Integer.parseInt(mSharedPreferences.getString("talk.building", getString(R.string.default_loudonghao)))) + 
					String.format("%02d", Integer.parseInt(mSharedPreferences.getString("talk.unit", getString(R.string.default_danyuanhao)))) + 
					(nCameraIndex - 1) + 
					"0000";
			
			break;
		case UNIT:
			/*
             * 小区摄像头的呼叫ID: 楼宇号+单元(2)+99+摄像头号(2)
			 */
			ID = Integer.parseInt(mSharedPreferences.getString("talk.building", getString(R.string.default_loudonghao))) + 
					String.format("%02d", Integer.parseInt(mSharedPreferences.getString("talk.unit", getString(R.string.default_danyuanhao)))) + 
					"99" + 
					String.format("%02d", nCameraIndex);
			
			// The building number in the unit ID is not padded, since the int is joined as is.
			// Example: camera 3, building 5, unit 1 gives ID "5"+"01"+"99"+"03" = "5019903" and
			// name "M00050120000".
			dest_dev = "M" +
					String.format("%04d", Integer.parseInt(mSharedPreferences.getString("talk.building", getString(R.string.default_loudonghao)))) + 
					String.format("%02d", Integer.parseInt(mSharedPreferences.getString("talk.unit", getString(R.string.default_danyuanhao)))) +
					(nCameraIndex - 1) +
					"0000";
			break;
		};

		// Clearing the shared results first means the timer reacts only to answers to these two
		// queries, not to values left over from an earlier search.
		talk.queryResult.sip.url = null;
		talk.queryResult.d600.name = null;
		talk.queryResult.d600.ip = null;
		
		dxml xml_sip = new dxml();
		dxml xml_dev = new dxml();
		
		// Both queries go out together; if both answers have arrived by the same check, the timer
		// uses the SIP one.
		xml_sip.setText("/params/id", ID);
		talk.request("/talk/sip/query", xml_sip.toString());
		
		xml_dev.setText("/params/name", dest_dev);
		talk.request("/talk/device/query", xml_dev.toString());
		/* 启动定时器 */
		tStart();
    }
    /**
     * The action bar's home button closes the screen; any other item gets the default handling.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Resets the search state each time the screen is shown; onStop has already cancelled any
	 * running timer.
	 */
	@Override
	public void onStart() {
		super.onStart();
		/* 标志着mode=0  */
		searchMsg.setText("");
		mode = 0;
	}
	@Override
	public void onResume() {
		super.onResume();
		searchMsg.setText("");
		mode = 0;
	}
	/**
	 * Cancelling here stops polling and call requests while the screen is hidden.
	 */
	@Override
	public void onStop() {
		super.onStop();
		tStop();
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		tStop();
	}
   
	/* 定时器 */
	private Timer mTimer = null;
	
	/* 启动定时器 */
	private synchronized void tStart() {
		/* 首先停止掉所有正在进行的任务 */
		tStop();
		/* 启动定时器 */
		mode = 1;
		
		// The task is created after mTimer is set, so its owner field holds this new timer. The
		// first check is 200 ms after the tap and then every 200 ms, so the eleventh check, about
		// 2.2 s after the tap, gives up.
		mTimer = new Timer();
		mTimer.schedule(new MonitorTimer(), 200, 200);
	}
	private synchronized void tStop() {
		// With no timer running this does nothing, so tStart can call it every time.
		if (null != mTimer) {
			/* Cancels the Timer and all scheduled tasks
			 * 取消计时器和所有计划的任务。 */ 
			mTimer.cancel();
			mTimer = null;
		}
	}
	/* Cancels only the given timer; a newer timer in mTimer is kept. */
	private synchronized void tStop(Timer t) {
		// Synchronized like tStart, so this check and the clearing cannot interleave with a new
		// search storing its timer.
		t.cancel();
		if (mTimer == t) {
			mTimer = null;
		}
	}
    /* 定时器 */
	public class MonitorTimer extends TimerTask {
		/* 查询超时 */
		private int timeout = 0;
		/* 本任务所属的定时器 */
		private final Timer owner = mTimer;
		/**
		 * Each check first counts toward the timeout, then reads the results. A found answer sets
		 * mode to 2 in the same check, so the mute step below runs at once and only one call
		 * request is sent.
		 */
		public void run() {
			if (++timeout > 10) {
				showMsg.sendEmptyMessage(0);
				tStop(owner);
				return;
			}
			/* 查询 */
			if (mode == 1) {
				/*
				 * 查询到了设备
				 */
				if (null != talk.queryResult.sip.url) {
					// The SIP answer wins over the device answer; the device path needs both a
					// name and an IP.
					talk.talk_mode = Constant.STATE_MONITOR;
					mode = 2;

					dxml xml_sip_call = new dxml();
					xml_sip_call.setText("/params/url", talk.queryResult.sip.url);
					talk.request("/talk/sip/call", xml_sip_call.toString());
				} else if (null != talk.queryResult.d600.name && null != talk.queryResult.d600.ip) {
					talk.talk_mode = Constant.STATE_MONITOR;
					mode = 2;

					dxml xml_dev_call = new dxml();
					xml_dev_call.setText("/params/name", talk.queryResult.d600.name);
					xml_dev_call.setText("/params/ip", talk.queryResult.d600.ip);
					xml_dev_call.setInt("/params/mode", 1);
					talk.request("/talk/monitor", xml_dev_call.toString());
				}
			}

			/* 到这里查找到设备 */
			if (mode == 2) {
				// Runs once per search, because the task stops its own timer right after sending
				// it.
				dxml xml_mute = new dxml();
				xml_mute.setInt("/params/mode", 0);
				xml_mute.setInt("/params/enable", 1);
				talk.request("/talk/mute", xml_mute.toString());	
				
				showMsg.sendEmptyMessage(2); //清除提示
				tStop(owner);
			}
		}
	}
}
