/*
 * Maps incoming message paths such as "/ui/talk/start" to handler objects and returns each
 * handler's XML reply. setup_event() fills a static list with anonymous subclasses, one per path;
 * each overrides process() to update call, SIP, security or smart-home state. event() then runs
 * the first handler whose url equals the path. Every registered handler answers with dmsg_ack(200,
 * null).
 */
package com.brisarix.v700;

import android.content.Context;
import android.util.Log;

import com.ixdavo.v700.talk;
import com.brisarix.activity.TalkActivity;
import com.brisarix.smarthome.util.Constant;
import com.brisarix.utils.AppHelper;
import com.brisarix.utils.Helper;
import com.brisarix.utils.LogUtils;
import com.brisarix.utils.TalkHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class dmsg_event
{
  private static Logger log = Logger.getLogger ("dmsg_event");

  public String url;
  /**
   * Null until setup_event() runs, and event() returns null for every path until then. Each call
   * to setup_event() replaces it with a fresh list.
   */
  private static List<dmsg_event> event_list = null;

  public dmsg_event (String s)
  {
    this.url = s;
  }

  /**
   * Parses dmsg and sets /params/resultCode. With null or short input the parse fails and the
   * empty starting document is used, so dmsg_ack(200, null) yields a document whose content is
   * <params><resultCode>200</resultCode></params>.
   */
  public static String dmsg_ack (int code, String dmsg)
  {
    dxml xmlDoc = new dxml ();
    xmlDoc.parse (dmsg);
    xmlDoc.setInt ("/params/resultCode", code);
    return xmlDoc.toString ();
  }

  /**
   * Default reply for instances that do not override it; every handler registered in setup_event()
   * overrides it.
   */
  public String process (String xml)
  {
    return "ok";
  }

  /**
   * Linear search by exact string match; returns null when no handler's url equals m.
   */
  public static String event (String m, String xml)
  {
    dmsg_event e;
    if (event_list == null)
      return null;
    for (Iterator<dmsg_event> i = event_list.iterator (); i.hasNext (); )
    {
      e = i.next ();
      if (m.equals (e.url))
	  {
        return e.process (xml);
	  }
    }
    return null;
  }
  
  static public void init (Context context)
  {
  }
  
  public static void setup_event ()
  {
	event_list = new LinkedList<dmsg_event> ();
	
    dmsg_event event_talk_start = new dmsg_event ("/ui/talk/start") {
      @Override
      public String process (String xml)
      {
		dxml xmlDoc = new dxml ();

		LogUtils.INSTANCE.i ("ForwardMe", "talk start!");
        xmlDoc.parse (xml);
		xmlDoc.getText ("/params/host");
		
		// Marks a call as active, records it as incoming, then opens the talk screen. The
		// "/ui/sip/ringing" handler does the same with STATE_CALL_OUT.
		AppHelper.INSTANCE.setVideoCalling(true);
		talk.talk_mode = Constant.STATE_CALL_IN;
		AppHelper.INSTANCE.showTalk();
		
		return dmsg_event.dmsg_ack (200, null);
      }
    };
    event_list.add (event_talk_start);

    dmsg_event event_talk_stop = new dmsg_event ("/ui/talk/stop") {
      @Override
      public String process (String xml)
      {
        LogUtils.INSTANCE.i ("ForwardMe", "stop");
		AppHelper.INSTANCE.setVideoCalling(false);

		try
		{
        // An interrupt during this 100 ms pause is only printed, and the handler goes on to close
        // the talk screen.
        Thread.sleep (100);
		}
		catch(InterruptedException e)
		{
		  e.printStackTrace();
		}
		  
        TalkActivity.stop ();
        // An alarm held back during the call is shown once the call ends. The flag is cleared
        // first, so this path shows it only once.
        if (talk.pauseAlarm)
        {
          talk.pauseAlarm = false;
          AppHelper.INSTANCE.showAlarm ();
        }
		
        return dmsg_event.dmsg_ack (200, null);
      }
    };
    event_list.add (event_talk_stop);

    dmsg_event event_talk_play = new dmsg_event ("/ui/talk/play") {
      @Override
      public String process (String xml)
      {
        LogUtils.INSTANCE.i ("ForwardMe", "talk play");
        TalkActivity.playing ();
        return dmsg_event.dmsg_ack (200, null);
      }
    };
    event_list.add (event_talk_play);
    
    dmsg_event event_slave_device = new dmsg_event ("/ui/slave/device") {
      @Override
      public String process (String xml)
      {
        dxml xmlDoc = new dxml ();
        xmlDoc.parse (xml);
        // A missing or empty resultCode counts as 0, so only an explicit 200 marks the indoor unit
        // as connected.
        int resultCode = xmlDoc.getInt ("/params/resultCode", 0);
        if (resultCode == 200) {
			AppHelper.INSTANCE.setConnectedIndoor(true);
        } else {
			AppHelper.INSTANCE.setConnectedIndoor(false);
        }
        return dmsg_event.dmsg_ack (200, null);
      }
    };
	event_list.add(event_slave_device);
	
	dmsg_event event_host2id = new dmsg_event ("/ui/talk/host2id") {
		@Override
		public String process (String xml)
		{
			Log.e("dev", "host2id:"+xml);
			Helper.INSTANCE.parseHost2id(xml);

			return dmsg_event.dmsg_ack (200, null);
		}};
	  event_list.add (event_host2id);
	  
	  dmsg_event event_sip_register = new dmsg_event ("/ui/sip/register") {
		@Override
		public String process (String xml)
		{
			dxml xmlDoc = new dxml ();
			xmlDoc.parse (xml);
			// Any non-zero register value, not only 1, marks SIP as connected; a missing value
			// counts as 0.
			int code = xmlDoc.getInt ("/params/register", 0);
			if (code == 0) {
				AppHelper.INSTANCE.setConnectedSip(false);

				LogUtils.INSTANCE.i ("ForwardMe", "register:0");
			} else {
				AppHelper.INSTANCE.setConnectedSip(true);

				LogUtils.INSTANCE.i ("ForwardMe", "register:1");
			}
			
			return dmsg_event.dmsg_ack (200, null);
		}};
      event_list.add (event_sip_register);

	  dmsg_event event_sip_result = new dmsg_event ("/ui/sip/result") {
		@Override
		public String process (String xml)
		{
			dxml xmlDoc = new dxml ();
			xmlDoc.parse (xml);
			// A missing result is stored as 0.
			talk.sipResult = xmlDoc.getInt ("/params/result", 0);
			
			return dmsg_event.dmsg_ack (200, null);
		}};
		event_list.add (event_sip_result);
		
	  dmsg_event event_security_data = new dmsg_event ("/ui/security/data") {
		@Override
		public String process (String xml)
		{
			security.update(xml);
			return dmsg_event.dmsg_ack (200, null);
		}
	  };
	  event_list.add (event_security_data);

	  dmsg_event event_mcu_io = new dmsg_event ("/ui/mcu/io") {
		@Override
		public String process (String xml)
		{
			security.io(xml);
			return dmsg_event.dmsg_ack (200, null);
		}};
		event_list.add (event_mcu_io);

	  dmsg_event event_sip_query = new dmsg_event ("/ui/sip/query") {
		@Override
		public String process (String xml)
		{
			dxml xmlDoc = new dxml ();
			xmlDoc.parse (xml);

			// The SIP URL and mode are taken only while queryResult.sip.url is still null. Later
			// queries reuse the cached URL when placing the call.
			if (talk.queryResult.sip.url == null) {
				talk.queryResult.sip.url = xmlDoc.getText ("/params/url");
				talk.queryResult.sip.mode = xmlDoc.getInt ("/params/mode", 0);
			}
			log.info ("/ui/sip/query" + talk.queryResult.sip.url);
			TalkHelper.INSTANCE.callSip(talk.queryResult.sip.url);
			

			return dmsg_event.dmsg_ack (200, null);
		}};
		event_list.add (event_sip_query);

	  dmsg_event event_device_query = new dmsg_event ("/ui/device/query") {
		@Override
		public String process (String xml)
		{
			dxml xmlDoc = new dxml ();
			xmlDoc.parse (xml);

			// Keeps the first device name and IP; later messages are acknowledged but do not
			// overwrite them.
			if (talk.queryResult.d600.name == null) {
				talk.queryResult.d600.name = xmlDoc.getText ("/params/name");
				talk.queryResult.d600.ip = xmlDoc.getText ("/params/ip");
			}
			
			return dmsg_event.dmsg_ack (200, null);
		}};
		event_list.add (event_device_query);

	  dmsg_event sip_ringing = new dmsg_event ("/ui/sip/ringing") {
		@Override
		public String process (String xml)
		{
			LogUtils.INSTANCE.i ("ForwardMe", "ringing");
			Log.i ("ForwardMe", "sip ringing");
			

			AppHelper.INSTANCE.setVideoCalling(true);

			talk.talk_mode = Constant.STATE_CALL_OUT;
			AppHelper.INSTANCE.showTalk();

			return dmsg_event.dmsg_ack (200, null);
		}};
		event_list.add (sip_ringing);
		
	  dmsg_event event_smart_conf = new dmsg_event ("/ui/smart/conf") {
		@Override
		public String process (String xml)
		{
			dxml xmlDoc = new dxml ();
			xmlDoc.parse (xml);
			smart.update_conf(xmlDoc);
			
			return dmsg_event.dmsg_ack (200, null);
		}
	  };
      event_list.add (event_smart_conf);
		
	  dmsg_event event_smart_data = new dmsg_event ("/ui/smart/data") {
		@Override
		public String process (String xml)
		{
			dxml xmlDoc = new dxml ();
			xmlDoc.parse (xml);
			smart.update_data(xmlDoc);

			return dmsg_event.dmsg_ack (200, null);
		}
	  };
      event_list.add (event_smart_data);

	 dmsg_event sipMessage = new dmsg_event ("/ui/center/text") {
		
		@Override
		public String process (String xml)
		{
			LogUtils.INSTANCE.i ("ForwardMe", "sip Message:" + xml );
			
			dxml xmlDoc = new dxml ();
			xmlDoc.parse (xml);
			// The path has no leading slash, which getText accepts because the tokenizer skips
			// empty tokens. A missing type becomes the empty string.
			String type = xmlDoc.getText ("params/data/type", "");
			// SOS and alarm messages pass the whole raw XML to parseAlarm; "info" and other types
			// are only acknowledged.
			if ("sos".equals(type) || "alarm".equals(type)) {
				Helper.INSTANCE.parseAlarm(xml);
			} else if ("info".equals(type)) {
			}
			return dmsg_event.dmsg_ack (200, null);
		}
	  };

	  event_list.add (sipMessage);
  }
}
