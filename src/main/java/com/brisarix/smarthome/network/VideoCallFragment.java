/*
 * Dialpad screen that turns typed digits into a call target, then runs the call attempt by polling
 * shared fields of talk from a background Timer. Button clicks build mInput; callUser or
 * callCenter clears talk's result fields, sends a "/talk/sip/query" request, sets m_mode and
 * starts the timer. Every 200 ms a MonitorTimer task reads talk.queryResult and talk.sipResult,
 * sends "/talk/sip/call" once a url appears, and ends on ringing, busy, failure or timeout. The
 * timer thread reaches the TextView only through the showMsg Handler, whose what code picks the
 * text shown.
 */
package com.brisarix.smarthome.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdavo.v700.talk;
import com.galnorex.ble.R;
import com.brisarix.utils.AppHelper;
import com.brisarix.v700.dxml;

import java.util.Timer;
import java.util.TimerTask;

public class VideoCallFragment extends Fragment implements View.OnClickListener {
    private TextView mTextView = null;
    private Context mContext;
    private View layoutView;

    private SharedPreferences pref = null;

    /**
     * Typed digits and '-' separators. Kept across view recreation, so onResume can show it again.
     */
    private StringBuffer mInput = new StringBuffer();
    private String      mId;

    /**
     * 0 means a call to the typed id and 1 means a call to center ids; set just before each
     * tStart.
     */
    private int         m_mode = 0;
    /**
     * Step of the attempt the timer reads: 0 while waiting for the query to yield a url, 1 once
     * "/talk/sip/call" has been sent. tStart resets it to 0.
     */
    private int         m_talk = 0;

    /**
     * Polling task that moves an attempt through its steps. One instance is created per tStart, so
     * mTimerIdx and mCenterIdx start fresh on each attempt.
     */
    public class MonitorTimer extends TimerTask {
        /**
         * Ticks are 200 ms apart, so the query wait ends on the 11th tick, about 2.2 s. The call
         * wait of 50 ends on the 51st tick, about 10.2 s.
         */
        private static final int MAX_QUERY_TRY = 10;
        private static final int MAX_TALK_TRY = 50;
        private static final int MAX_CENTER_NUM = 5;

        private int mTimerIdx = 0;
        /**
         * Captured when the task is built. tStart assigns the new Timer before creating the task,
         * so this is the timer that runs it.
         */
        private final Timer mOwnTimer = mTimer;

        /**
         * Cancels only this task's own timer, and clears mTimer only if it still points there. A
         * stale task that stops itself after a new tStart cannot null out the newer timer. It
         * locks on the fragment, the same monitor the synchronized outer methods use.
         */
        private void tStop() {
            synchronized (VideoCallFragment.this) {
                mOwnTimer.cancel();
                if (mTimer == mOwnTimer)
                    mTimer = null;
            }
        }
        /**
         * Index of the center id last queried. callCenter already queried 10001, so it starts at
         * 1.
         */
        private int mCenterIdx = 1;

        public void run() {
            mTimerIdx++;
            // Typed-id call: wait for a query url, and if none arrives, fall back to a direct SIP
            // url through the configured proxy.
            if (m_mode == 0) {
                if (m_talk == 0) {
                    if (mTimerIdx > MAX_QUERY_TRY) {
                        // Fallback is used only when the "sip.switch" preference parses to 1 and
                        // AppHelper reports a SIP connection. Otherwise the search is reported as
                        // failed.
                        if (Integer.parseInt(pref.getString("sip.switch",
                                getString(R.string.default_sip_switch))) == 1 && AppHelper.INSTANCE.isConnectedSip()) {
                            talk.sipResult = 0;

                            dxml xml = new dxml();

                            // Splitting a proxy value such as "sip:host" on "sip:" yields ["",
                            // "host"]. The call url then becomes "sip:" + mId + "@host".
                            String[] sip_info = pref.getString("sip.proxy.ip",
                                    getString(R.string.default_sip_proxy)).split("sip:");

                            xml.setText("/params/url",  "sip:" + mId + "@" + sip_info[1]);
                            talk.request("/talk/sip/call", xml.toString());

                            m_talk = 1;
                            // Resetting the tick count starts the call wait of MAX_TALK_TRY from
                            // zero.
                            mTimerIdx = 0;

                        } else {
                            tStop();
                            m_talk = 0;
                            showMsg.sendEmptyMessage(0);
                        }
                    } else if (talk.queryResult.sip.url != null){
                        talk.sipResult = 0;

                        dxml xml = new dxml();
                        xml.setText("/params/url", talk.queryResult.sip.url);
                        xml.setInt("/params/mode", talk.queryResult.sip.mode);
                        talk.request("/talk/sip/call", xml.toString());
                        m_talk = 1;

                        mTimerIdx = 0;
                    }
                } else if (m_talk == 1) {
                    // A status of 400 or above, or running out of ticks, ends the attempt. 486
                    // gets the busy text, and every other case gets search_failed.
                    if (mTimerIdx > MAX_TALK_TRY || talk.sipResult >= 400) {
                        if (talk.sipResult == 486) {
                            showMsg.sendEmptyMessage(4);
                        } else {
                            showMsg.sendEmptyMessage(0);
                        }
                        tStop();
                    }
                }
            } else if (m_mode == 1) {
                if (m_talk == 0) {
                    if (mTimerIdx > MAX_QUERY_TRY) {
                        // With mCenterIdx at 1 the next query id is "10002" and the index becomes
                        // 2. Ids 10001 through 10005 are tried before the index reaches 5 and the
                        // search stops.
                        if (mCenterIdx >= MAX_CENTER_NUM) {
                            tStop();
                            showMsg.sendEmptyMessage(0);
                        } else if (mCenterIdx < MAX_CENTER_NUM) {
                            // The old url and names are cleared before the next query so that an
                            // earlier answer is not read as this center's reply.
                            talk.queryResult.sip.url = null;
                            talk.queryResult.d600.name = null;
                            talk.queryResult.d600.ip = null;

                            dxml xml = new dxml();

                            xml.setText("/params/id", "1000" + (mCenterIdx+1));
                            xml.setInt("/params/proxy", 0);

                            mTimerIdx = 0;
                            m_talk = 0;

                            talk.request("/talk/sip/query", xml.toString());

                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = mCenterIdx+1;
                            // The what code 3 message carries the center number shown in the
                            // "searching" text.
                            showMsg.sendMessage(msg);
                            mCenterIdx++;
                        }
                    } else if (talk.queryResult.sip.url != null) {
                        talk.sipResult = 0;
                        mTimerIdx = 0;
                        m_talk = 1;

                        dxml xml = new dxml();
                        xml.setText("/params/url", talk.queryResult.sip.url);
                        xml.setInt("/params/mode", talk.queryResult.sip.mode);
                        talk.request("/talk/sip/call", xml.toString());
                    }
                } else if (m_talk == 1) {
                    if (mTimerIdx > MAX_TALK_TRY || talk.sipResult >= 400) {
                        // A placed call that failed or timed out is stopped before moving to the
                        // next center. The typed-id path does not send this.
                        talk.request("/talk/stop", null);

                        if (mCenterIdx >= MAX_CENTER_NUM) {
                            tStop();
                            showMsg.sendEmptyMessage(0);
                        } else if (mCenterIdx < MAX_CENTER_NUM) {
                            talk.queryResult.sip.url = null;
                            talk.queryResult.d600.name = null;
                            talk.queryResult.d600.ip = null;

                            mTimerIdx = 0;
                            m_talk = 0;

                            dxml xml = new dxml();
                            xml.setText("/params/id", "1000" + (mCenterIdx+1));
                            xml.setInt("/params/proxy", 0);
                            talk.request("/talk/sip/query", xml.toString());

                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = mCenterIdx+1;
                            showMsg.sendMessage(msg);
                            mCenterIdx++;
                        }
                    }
                }
            }
            // Checked after the step logic, so a call placed on this same tick can already report
            // 180. Ringing ends polling and shows the typed input with the ring text.
            if (m_talk == 1) {
                if (talk.sipResult == 180) {
                    tStop();
                    showMsg.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * Runs on the thread whose Looper was current when the fragment was built, so the timer thread
     * posts here instead of touching mTextView. Codes are 0 search failed, 1 ringing, 2 success, 3
     * center searching with msg.obj as its number, and 4 busy.
     */
    private Handler showMsg = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0 :
                    mTextView.setText(getString(R.string.search_failed));
                    break;
                case 1 :
                    mTextView.setText(mInput.toString() + " " + getString(R.string.ring));
                    break;
                case 2 :
                    mTextView.setText(getString(R.string.success));
                    break;
                case 3 :
                    String text = getString(R.string.center) + msg.obj.toString()
                            + getString(R.string.searching);
                    mTextView.setText(text);
                    break;
                case 4 :
                    mTextView.setText(getString(R.string.busy));
                default :
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used for inflation and preferences.
        mContext = getActivity().getApplicationContext();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = LayoutInflater.from(mContext).inflate(R.layout.network_video_call_layout, container, false);

        initBtn(layoutView);
        mTextView = (TextView) layoutView.findViewById(R.id.video_call_no);
        // pref is read by the timer task, so it must be set before any call is started; buttons
        // only exist after this method runs.
        pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return layoutView;
    }

    /**
     * Every keypad and action button shares this fragment's onClick.
     */
    private void initBtn(View view) {
        View v;

        v = view.findViewById(R.id.n0);

        v.setOnClickListener(this);
        v = view.findViewById(R.id.n1);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.n2);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.n3);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.n4);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.n5);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.n6);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.n7);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.n8);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.n9);
        v.setOnClickListener(this);

        v = view.findViewById(R.id.build);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.unit);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.center);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.del);
        v.setOnClickListener(this);
        v = view.findViewById(R.id.call);
        v.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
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
            case R.id.call:
                callUser();
                break;
            case R.id.del:
                if (mInput.length() > 0) {
                    mInput.deleteCharAt(mInput.length() - 1);
                }
                break;
            case R.id.center:
                callCenter();
                break;
            // Build and unit run the same code; the id checks choose the rule. Build appends '-'
            // only when there is no dash yet and the first part has 1–4 characters, so "123"
            // becomes "123-".
            case R.id.build:
                {
                    String[] buf = mInput.toString().split("-");
                    String inputValue = mInput.toString();
                    int count=0;

                    for (int j=0; j<inputValue.length(); j++) {
                        if (inputValue.charAt(j) == '-') {
                            count++;
                        }
                    }

                    if(count == 0 && buf.length > 0) {
                        if (buf[0].length() > 0 && buf[0].length() <= 4 && v.getId() == R.id.build) {
                            mInput.append('-');
                            break;
                        }
                    }

                    // Unit appends '-' only with exactly one dash and a second part of 1–2
                    // characters, so "123-4" becomes "123-4-". "123-" splits to ["123"], so unit
                    // adds nothing there.
                    if(count == 1 && buf.length > 1) {
                        if (buf[1].length() > 0 && buf[1].length() <= 2 && v.getId() == R.id.unit) {
                            mInput.append('-');
                            break;
                        }
                    }
                    break;
                }
            case R.id.unit:
                {
                    String[] buf = mInput.toString().split("-");
                    String inputValue = mInput.toString();
                    int count=0;

                    for (int j=0; j<inputValue.length(); j++) {
                        if (inputValue.charAt(j) == '-') {
                            count++;
                        }
                    }

                    if(count == 0 && buf.length > 0) {
                        if (buf[0].length() > 0 && buf[0].length() <= 4 && v.getId() == R.id.build) {
                            mInput.append('-');
                            break;
                        }
                    }

                    if(count == 1 && buf.length > 1) {
                        if (buf[1].length() > 0 && buf[1].length() <= 2 && v.getId() == R.id.unit) {
                            mInput.append('-');
                            break;
                        }
                    }
                    break;
                }
        }

        // callUser sets its own "searching" or error text, so the raw input is not written back
        // after a call click.
        if (v.getId() != R.id.call)
            mTextView.setText(mInput.toString());
    }

    /**
     * Builds mId from the input, sends the query, and starts polling in mode 0. Empty input does
     * nothing.
     */
    private void callUser() {
        if (mInput.length() > 0) {
            String[] buf = checkInput(mInput.toString());

            if (buf != null && buf.length > 0) {
                switch (buf.length) {
                    case 1:
                        mId = buf[0];
                        break;

                    case 2:
                        return;

                    case 3:

                        // Three parts are packed as building, a unit padded to two digits, and a
                        // number padded to four. For example "12-3-45" gives "12030045".
                        mId = String.format("%d%02d%04d",
                                Integer.parseInt(buf[0]),
                                Integer.parseInt(buf[1]),
                                Integer.parseInt(buf[2]));
                        break;

                    default:
                        break;
                }

                mTextView.setText(mInput.toString() + " "
                        + getString(R.string.searching));

                // Status and query fields are cleared before the request, so the timer only reacts
                // to answers to this query.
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
                mTextView.setText(mInput.toString() + " "
                        + getString(R.string.input_error));
            }
        }
    }

    /**
     * Starts the center search at id 10001 in mode 1. The timer then moves on to later center ids
     * if needed.
     */
    private void callCenter() {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = 1;
        showMsg.sendMessage(msg);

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

    /**
     * Returns null, which the caller shows as input_error, for empty input, for exactly two parts,
     * or for three parts longer than 4, 2 and 4 characters. "12345-1-1" is rejected; one part of
     * any length passes. split drops trailing empty parts, so "12-" yields ["12"].
     */
    private String[] checkInput(String input) {
        if (input == null || input.length() <= 0) {
            return null;
        }

        String[] buf = input.split("-");

        if (buf.length == 2) {
            return null;
        }

        if (buf.length == 3) {
            if (buf[0].length() > 4
                    || buf[1].length() > 2
                    || buf[2].length() > 4) {
                return null;
            }
        }

        return buf;
    }

    public void onResume() {
        super.onResume();
        mTextView.setText(mInput.toString());
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
        // Polling stops when the screen is no longer visible. Otherwise the task would keep
        // sending requests and posting text updates.
        tStop();
    }

    public void onDestroy() {
        super.onDestroy();
        tStop();
    }

    /**
     * Shares the fragment's monitor with the task's own tStop, so the timer field is never swapped
     * halfway through.
     */
    private synchronized void tStop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private synchronized void tStart() {
        // A cancelled Timer cannot be scheduled again, so each attempt cancels the old one and
        // makes a new one. This also leaves only one task polling the shared talk fields.
        tStop();
        m_talk = 0;
        mTimer = new Timer();
        mTimer.schedule(new MonitorTimer(), 200, 200);
    }

    /**
     * Public and read by each new MonitorTimer when it is built. It is null whenever no attempt is
     * running.
     */
    public Timer mTimer = null;
}
