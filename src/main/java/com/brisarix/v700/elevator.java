/*
 * Sends elevator requests over the talk SIP channel: appoint calls a car in a given direction and
 * permit grants access, each tagged with the floor and family numbers from shared preferences.
 * Each public entry point starts one background ProcessThread, which looks up the target's SIP url
 * by a derived id, polls for the answer, then calls do_appoint or do_permit to send the event. The
 * static mThread is a busy flag shared by all instances, so a request made while one is in flight
 * is refused with false.
 */
package com.brisarix.v700;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixdavo.v700.talk;
import com.galnorex.ble.R;
import com.brisarix.utils.Helper;

public class elevator {

    /**
     * Non-null while a lookup thread runs; that thread resets it to null when its polling ends,
     * whether or not a url arrived.
     */
    private static Thread mThread = null;
    /**
     * Builds the body from the target url, the elevator index, the direction and the stored floor
     * and family, then sends it through the sendto path; parseInt throws if a stored preference is
     * not numeric.
     */
    public void do_appoint(String to, int elev, int direct) {

        dxml xml = new dxml();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Helper.INSTANCE.getContext());
        int n = Integer.parseInt(settings.getString("talk.floor", Helper.INSTANCE.getContext().getString(R.string.default_louchenghao)));
        int m = Integer.parseInt(settings.getString("talk.family", Helper.INSTANCE.getContext().getString(R.string.default_fangjianhao)));

        xml.setText("/params/to", to            );

        xml.setInt("/params/data/params/elev",    elev  );
        xml.setInt("/params/data/params/direct",  direct);
        xml.setInt("/params/data/params/floor",   n     );
        xml.setInt("/params/data/params/family",  m     );

        xml.setText("/params/data/params/event_url", "/elev/appoint");

        talk.request("/talk/sip/sendto", xml.toString());
    }

    public void do_permit(String to) {

        dxml xml = new dxml();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Helper.INSTANCE.getContext());
        int n = Integer.parseInt(settings.getString("talk.floor", Helper.INSTANCE.getContext().getString(R.string.default_louchenghao)));
        int m = Integer.parseInt(settings.getString("talk.family", Helper.INSTANCE.getContext().getString(R.string.default_fangjianhao)));

        xml.setText("/params/to", to);
        xml.setInt("/params/data/params/elev", 0);
        xml.setInt("/params/data/params/floor", n);
        xml.setInt("/params/data/params/family", m);

        xml.setText("/params/data/params/event_url", "/elev/permit");

        talk.request("/talk/sip/sendto", xml.toString());
    }

    /**
     * Returns false and does nothing when a lookup is already running; elev is always 0 from here.
     */
    public Boolean appoint(int direct) {

        if(mThread != null)
            return false;

        ProcessThread pt = new ProcessThread();
        pt.elev   = 0;
        pt.direct = direct;
        pt.cmd    = "appoint";
        mThread = new Thread(pt);
        mThread.start();

        return true;
    }

    public Boolean permit() {

        if(mThread != null)
            return false;

        ProcessThread pt = new ProcessThread();
        pt.elev   = 0;
        pt.cmd    = "permit";
        mThread = new Thread(pt);
        mThread.start();

        return true;
    }

    /**
     * Runs off the caller's thread because it sleeps while waiting for the query result.
     */
    private class ProcessThread implements Runnable {

        public int elev   = 0;
        public int direct = 0;
        public String cmd = null;

        @Override
        public void run() {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Helper.INSTANCE.getContext());
            int     n  = Integer.parseInt(settings.getString("talk.building",  Helper.INSTANCE.getContext().getString(R.string.default_loudonghao)));
            int     m  = Integer.parseInt(settings.getString("talk.unit",      Helper.INSTANCE.getContext().getString(R.string.default_danyuanhao)));
            // The id is the building number, then the unit padded to two digits, then "99" and
            // "01"; building 1 and unit 2 give "1029901".
            String  id =  n + String.format("%02d", m) + "99" + String.format("%02d", 1);
            // Cleared first so that only a url set after this query counts as its answer.
            talk.queryResult.sip.url = null;

            dxml xml = new dxml();
            xml.setText("/params/id", id);
            talk.request("/talk/sip/query", xml.toString());

            // Polls up to ten times, 100 ms apart, so the request is dropped if no url arrives
            // within about one second.
            for(int i = 0; i < 10; i++) {
                if(talk.queryResult.sip.url != null) {
                    if(cmd.equals("appoint"))
                        do_appoint(talk.queryResult.sip.url, elev, direct);
                    else if(cmd.equals("permit"))
                        do_permit(talk.queryResult.sip.url);

                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        ;
                    }
                }
            }

            // Releases the busy flag so appoint or permit can start a new request.
            mThread = null;
        }
    }
}
