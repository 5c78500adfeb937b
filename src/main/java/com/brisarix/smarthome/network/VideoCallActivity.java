/*
 * Runs a dial pad that builds a building-unit-room number and places SIP video calls through the
 * static talk API, either to a typed resident or to the centre numbers in turn. A key press edits
 * mInput and callUser or callCenter sends a query, sets m_mode and starts a 200 ms timer. Each
 * MonitorTimer tick reads the shared talk.queryResult and talk.sipResult fields, moves m_talk from
 * query (0) to call (1), and posts status codes to showMsg, whose handler updates the text view.
 * onStop cancels the timer.
 */
package com.brisarix.smarthome.network;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixdavo.v700.talk;
import com.galnorex.ble.R;
import com.brisarix.utils.AppHelper;
import com.brisarix.v700.dxml;

import java.util.Timer;
import java.util.TimerTask;

public class VideoCallActivity extends Activity {
	private SharedPreferences pref = null;

	private TextView mTextView = null;
	/**
	 * Call mode chosen by the last call button: 0 calls the typed resident, 1 works through the
	 * centre numbers.
	 */
	private int m_mode = 0;
	/**
	 * Timer state: 0 waits for the query result, 1 means a call request has been sent and its SIP
	 * status is being watched.
	 */
	private int m_talk = 0;
	private StringBuffer mInput = new StringBuffer();
	private String mId;
	public Timer mTimer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_video_call_layout);
		getActionBar().setTitle(R.string.video_call);

		mTextView = (TextView) findViewById(R.id.video_call_no);
		
		pref = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public void onClick(View btn) {
		switch (btn.getId()) {
		case R.id.del:
			if (mInput.length() > 0)
				mInput.deleteCharAt(mInput.length() - 1);			
			break;
		case R.id.call:
			this.callUser();
			break;
		case R.id.center:
			this.callCenter();
			break;
		case R.id.n0:
			mInput.append('0');
			break;
		case R.id.n1:
			mInput.append('1');
			break;
		case R.id.n2:
			mInput.append('2');
			break;
		case R.id.n3:
			mInput.append('3');
			break;
		case R.id.n4:
			mInput.append('4');
			break;
		case R.id.n5:
			mInput.append('5');
			break;
		case R.id.n6:
			mInput.append('6');
			break;
		case R.id.n7:
			mInput.append('7');
			break;
		case R.id.n8:
			mInput.append('8');
			break;
		case R.id.n9:
			mInput.append('9');
			break; 
		// A '-' is only added through these two keys: build after a first segment of 1 to 4 digits
		// (for example "12" gives "12-"), and unit after a second segment of 1 to 2 digits (for
		// example "12-3" gives "12-3-").
		case R.id.build:	case R.id.unit:
			String[] ss = mInput.toString().split("-");
			String s = mInput.toString();
			
			int sign = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == '-')
					sign++;
			}
			
			if (sign == 0 && ss.length > 0 && (ss[0].length() > 0) && (ss[0].length() <= 4)) {
				if (btn.getId() == R.id.build)
					mInput.append('-');
			} else if (sign == 1 && ss.length > 1 && (ss[1].length() > 0) && (ss[1].length() <= 2)) {
				if (btn.getId() == R.id.unit)
					mInput.append('-');
			}			
			break;
		default:
			break;
		}
		// The call key is skipped here so the searching text set by callUser stays visible.
		if(btn.getId() != R.id.call)
			mTextView.setText(mInput.toString());
	}
	
	private synchronized void tStop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Resets m_talk before scheduling so each call starts in the query state. The new task
	 * captures mTimer at construction, which is why the field is assigned first.
	 */
	private synchronized void tStart() {
		tStop();
		m_talk = 0;
		mTimer = new Timer();
		mTimer.schedule(new MonitorTimer(), 200, 200);
	}
	
	public class MonitorTimer extends TimerTask {
		private int mTimerIdx = 0;
		/**
		 * Lets a stale task cancel only its own timer, so it cannot clear a newer timer started by
		 * tStart.
		 */
		private final Timer mOwnTimer = mTimer;

		private void tStop() {
			synchronized (VideoCallActivity.this) {
				mOwnTimer.cancel();
				if (mTimer == mOwnTimer)
					mTimer = null;
			}
		}
		
		/**
		 * With a 200 ms period, 10 ticks give about 2 s for a query answer and 50 ticks give about
		 * 10 s for a call answer.
		 */
		private static final int MAX_QUERY_TRY=10;
		private static final int MAX_TALK_TRY=50;
		private static final int MAX_CENTER_NUM=5;
		/**
		 * Centre 1 (id 10001) is queried by callCenter, so this task starts at 1 and queries 10002
		 * through 10005 as it advances.
		 */
		private int mCenterIdx = 1;
		
		@Override
		public void run() {
			mTimerIdx++;
			if(m_mode == 0) {//主机呼叫
				if (m_talk == 0) {
					if (mTimerIdx > MAX_QUERY_TRY) {
						// With no query answer after about 2 s, this falls back to a direct SIP
						// URL only when the sip.switch preference parses to 1 and SIP is
						// connected. The proxy preference must contain "sip:", because the text
						// after it becomes the host.
						int switch_state = Integer.parseInt(pref.getString("sip.switch", VideoCallActivity.this.getString(R.string.default_sip_switch)));
						if(switch_state == 1 && AppHelper.INSTANCE.isConnectedSip()) {
							talk.sipResult = 0;
							dxml xml = new dxml();
							String sip_proxy = pref.getString("sip.proxy.ip", VideoCallActivity.this.getString(R.string.default_sip_proxy));
							String[] split_sip_proxy = sip_proxy.split("sip:");
							
							xml.setText("/params/url", "sip:" + mId + "@" + split_sip_proxy[1]);
							talk.request("/talk/sip/call", xml.toString());
							m_talk = 1;
							mTimerIdx = 0;							
						} else {
							tStop();
							m_talk = 0;
							showMsg.sendEmptyMessage(0);
						}						
					} else if(talk.queryResult.sip.url != null) {
						talk.sipResult = 0;
						dxml xml = new dxml();
						xml.setText("/params/url", talk.queryResult.sip.url);
						xml.setInt("/params/mode", talk.queryResult.sip.mode);
						talk.request("/talk/sip/call", xml.toString());
						m_talk = 1;
						mTimerIdx = 0;
					}
				} else if (m_talk == 1) {
					// Standard SIP status 486 means busy. Any other status of 400 or above, or a
					// timeout, is reported as a failed search.
					if ((mTimerIdx > MAX_TALK_TRY) || (talk.sipResult >= 400)) {
						if(talk.sipResult == 486)
							showMsg.sendEmptyMessage(4);
						else
							showMsg.sendEmptyMessage(0);
						tStop();
			        }
				}
			}else if(m_mode == 1) {//中心呼叫				
				if (m_talk == 0) {
					if (mTimerIdx > MAX_QUERY_TRY) {
						// Reaching MAX_CENTER_NUM means all five centre ids have been tried, so
						// the search ends as failed.
						if(mCenterIdx >= MAX_CENTER_NUM){
							tStop();
							showMsg.sendEmptyMessage(0);
						}else if(mCenterIdx < MAX_CENTER_NUM) {
							talk.queryResult.sip.url = null;
							talk.queryResult.d600.name = null;
							talk.queryResult.d600.ip = null;
							dxml xml = new dxml();
							xml.setText("/params/id", "1000" + (mCenterIdx + 1));
							xml.setInt("/params/proxy", 0);
							mTimerIdx = 0;
							m_talk = 0;
						    talk.request("/talk/sip/query", xml.toString());
						    Message message = new Message();
						    message.what = 3;
						    message.obj = mCenterIdx + 1;
						    showMsg.sendMessage(message);
						    mCenterIdx++;
						}						
					} else if(talk.queryResult.sip.url != null) {
						talk.sipResult = 0;
						mTimerIdx = 0;
						m_talk = 1;
						dxml xml = new dxml();
						xml.setText("/params/url", talk.queryResult.sip.url);
						xml.setInt("/params/mode", talk.queryResult.sip.mode);
						talk.request("/talk/sip/call", xml.toString());
					}
				} else if (m_talk == 1) {
					// A failed or timed-out centre call is stopped before the next centre id is
					// queried.
					if ((mTimerIdx > MAX_TALK_TRY) || (talk.sipResult >= 400)) {
						talk.request("/talk/stop", null);
						if(mCenterIdx >= MAX_CENTER_NUM){
							tStop();
							showMsg.sendEmptyMessage(0);
						}else if(mCenterIdx < MAX_CENTER_NUM) {
							talk.queryResult.sip.url = null;
							talk.queryResult.d600.name = null;
							talk.queryResult.d600.ip = null;
							mTimerIdx = 0;
							m_talk = 0;
							
							dxml xml = new dxml();
							xml.setText("/params/id", "1000" + (mCenterIdx + 1));
							xml.setInt("/params/proxy", 0);
							talk.request("/talk/sip/query", xml.toString());
							
							Message message = new Message();
						    message.what = 3;
						    message.obj = mCenterIdx + 1;
						    showMsg.sendMessage(message);
						    mCenterIdx++;
						}
					}
				}	
			}
			
			// SIP status 180 means the far end is ringing, so polling stops in both modes.
			if ((m_talk == 1) && (talk.sipResult == 180)) {
				tStop();
				showMsg.sendEmptyMessage(1);
			}
		}

	}
	
	private void callUser() {	
		if (mInput.length() > 0) {			
			String[] s = checkInput(mInput.toString());
			if (s != null && s.length > 0) {
				switch (s.length) {
				case 1:
					mId = s[0];
					break;
				case 2:
					return;
				case 3:
					// Pads the three parts into one id, for example "12-3-45" gives "12" + "03" +
					// "0045" = "12030045".
					mId = String.format("%d%02d%04d", Integer.parseInt(s[0]),Integer.parseInt(s[1]),Integer.parseInt(s[2]));
					break;
				}
				mTextView.setText(mInput.toString() + " " + getString(R.string.searching));
				
				// The shared result fields are cleared before the query so the timer only reacts
				// to answers to this request.
				talk.sipResult = 0;
			    talk.queryResult.sip.url = null;
			    talk.queryResult.d600.name = null;
			    talk.queryResult.d600.ip = null;
			    dxml xml = new dxml();
			    xml.setText("/params/id", mId);
			    talk.request("/talk/sip/query", xml.toString());
			    m_mode = 0;
				tStart();
			} else {
				mTextView.setText(mInput.toString() + " " + getString(R.string.input_error));
			}	
		}
	}
	
	/**
	 * Returns null for two segments or for oversized segments, which callUser shows as an input
	 * error. Java's split drops a trailing empty part, so "12-" becomes one segment "12" and
	 * "12-3-" becomes two and is rejected.
	 */
	private String[] checkInput(String input) {
		String[] output = null;
		if (input != null && input.length() > 0) {			
			output = input.split("-");
			if(output.length == 2) {
				return null;
			}else if(output.length == 3) {
				if ((output[0].length() > 4) || (output[1].length() > 2) || output[2].length() > 4)
					return null;
			}			
		}
		return output;
	}
	
	/**
	 * Shows "centre 1 searching" and queries the first centre id, 10001. The timer then tries
	 * later centres.
	 */
	private void callCenter(){
		
		Message message = new Message();
		message.what = 3;
		message.obj = 1;
		showMsg.sendMessage(message);
		
		talk.sipResult = 0;
	    talk.queryResult.sip.url = null;
	    talk.queryResult.d600.name = null;
	    talk.queryResult.d600.ip = null;
	    
	    mId = "10001";
	    dxml xml = new dxml();
	    xml.setText("/params/id", mId);
	    xml.setInt("/params/proxy", 0);
	    talk.request("/talk/sip/query", xml.toString());
	    m_mode = 1;
		tStart();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		mTextView.setText(mInput.toString());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping the timer here keeps polling from running while the activity is not visible.
		tStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The timer thread sends status codes here, so the text view is only changed by this handler.
	 * Codes: 0 failed, 1 ringing, 2 success, 3 centre number in msg.obj, 4 busy.
	 */
	private Handler showMsg = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mTextView.setText(getString(R.string.search_failed));
				break;
			case 1:
				mTextView.setText(mInput.toString() + " " + getString(R.string.ring));
				break;
			case 2:
				mTextView.setText(getString(R.string.success));
				break;
			case 3:
				mTextView.setText(getString(R.string.center)+ msg.obj.toString() + getString(R.string.searching));
				break;
			case 4:
				mTextView.setText(getString(R.string.busy));
				break;
			default:
				break;
			}
		}
	};
}
