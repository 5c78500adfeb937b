/*
 * Java bridge to the native "talk" library for intercom calls. request turns a key and value into
 * bytes for the native to method, and event takes incoming callbacks, decodes their bytes as UTF-8
 * or GBK, and passes them to dmsg_event. setConfig builds an XML configuration from shared
 * preferences and sends it through /talk/setcfg only while isRegister is false. Video frames share
 * one static bitmap: getBitmap sizes it, updateBitmap posts a message to the Handler created in
 * setSurfaceView, and that handler draws the bitmap scaled into the rectangle from setRect. All
 * state is static, and stopSurfaceView resets the drawing state.
 */
package com.ixdavo.v700;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnorex.ble.R;
import com.brisarix.utils.AppHelper;
import com.brisarix.utils.LogUtils;
import com.brisarix.v700.audio;
import com.brisarix.v700.dmsg_event;
import com.brisarix.v700.dxml;

import java.io.UnsupportedEncodingException;

public class talk{
    /**
     * Call-state values; stop sets mStatus back to 0.
     */
    public static int sRinging = 1; 
	public static int sRingback = 2;
	public static int sTalking = 3;
	static {System.loadLibrary("talk");}
	
	/**
	 * Gate for setConfig: the configuration request is sent only while this is false, and sending
	 * it sets this to true.
	 */
	public static Boolean isRegister = false;
	public static int mStatus;		//自己的对讲状态
	public static int talk_mode = 0;
	public static String talkTitle="";
	private static int width = 0;
	private static int height= 0;	
	private static Bitmap bitmap = null;
	private static float  w_scale = 0f;
	private static float  h_scale = 0f;
	private static boolean sys_indraw = false;
	private static SurfaceView sf_view = null;
	private static SurfaceHolder holder = null;
	private static Handler event = null;
	private static int rectX = 0;
	private static int rectY = 0;
	private static int rectWidth = 0;
	private static int rectHeight = 0;

	public static boolean pauseAlarm = false;
	private static boolean isLock = false;

	

	/**
	 * Sends the stop request to the native side and stops audio, then waits 200 ms before clearing
	 * the video-calling flag, the mode and the status. An interrupt during the wait only prints
	 * the trace, and the method goes on.
	 */
	public static void stop(){
		talk.request("/talk/stop",null);
		audio.stop();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		AppHelper.INSTANCE.setVideoCalling(false);
		talk_mode = 0;
		talk.mStatus = 0;
	}

	//对讲请求处理
	public static String request(String key, String value)
	{
		// A null key becomes the stop request and a null value becomes a fixed string, so to never
		// gets a null array; getBytes() uses the platform default charset.
		if(key == null)
			key = "/talk/stop";
		if(value == null)
			value = "2020210";
		return talk.to(key.getBytes(), value.getBytes());
	}


	/**
	 * Heuristic that scans the first len bytes and counts sequences that look like UTF-8 against
	 * ones that do not; null input counts as UTF-8.
	 */
	private static Boolean is_utf8(byte[] b, int len)
    {
    	Boolean utf8 = true;
    	if (b == null){
    		return utf8;
    	}
    	int i=0;

    	//ASCII码范围内 长度不是utf8
    	Boolean ascii = true;
    	int n_utf = 0;
    	int n_not_utf = 0;

    	while(i<len){
    		// Only bytes 1 to 126 are treated as ASCII; zero, 127 and any byte with the high bit
    		// set (negative as a Java byte) go to the multibyte checks.
    		if( b[i]> 0 && b[i] < 127 )
    		{
    			i++;
    			//ASCII yes
    			continue;
    		}

    		//UTF8 yes
    		ascii = false;
    		// Two-byte lead of the form 110xxxxx must be followed by a 10xxxxxx continuation byte.
    		if( (b[i+0] & 0xE0 ) == 0xC0 )
    		{
    			if ( (i+1)<b.length && (b[i+1] & 0xC0 ) == 0x80 )
    			{
    				//GB拼音豆误判
    				int x=0xff&b[i+0];
    				int y=0xff&b[i+1];
    				// A pair that also fits the GBK double-byte range counts against UTF-8; for
    				// example, C4 A3 gives x=0xC4 and y=0xA3, both in range, so n_not_utf grows.
    				if( 0x81 <= x && x<=0xFE
    						&& 0x40 <= y && y<=0xFE
    						&& y != 0x7F )
    				{
    					n_not_utf ++;
    					i+=2;
    					continue;
    				}
    				
    				n_utf++;
    				i+=2;
    				continue;
    			}
    		}

    		// A three-byte lead (1110xxxx) needs two continuation bytes, and a four-byte lead
    		// (11110xxx) needs three.
    		if( (b[i+0] & 0xF0 ) == 0xE0 )
    		{
    			if((i+2)<b.length && (b[i+1] & 0xC0 ) == 0x80
    					&& (b[i+2] & 0xC0 ) == 0x80 )
    			{
    				n_utf++;
    				i+=3;
    				continue;
    			}
    		}
    		else if( (b[i+0] & 0xF8) == 0xF0 )
    		{
    			if( (i+3)<b.length && (b[i+1] & 0xC0 ) == 0x80
    					&& (b[i+2] & 0xC0 ) == 0x80
    					&& (b[i+3] & 0xC0 ) == 0x80 )
    			{
    				n_utf++;
    				i+=4;
    				continue;
    			}
    		}

    		//缺省NO
    		i+=2;
    		// Any other byte pattern skips two bytes and counts as not UTF-8.
    		n_not_utf++;
    	}

    	// Input that is all ASCII is reported as UTF-8.
    	if(ascii)
    	{
    		return true;
    	}

    	if(n_not_utf > 0)
    	{
    		// Rejects only when non-UTF-8 sequences outnumber UTF-8 ones more than tenfold:
    		// n_utf=1 with n_not_utf=11 gives 10 < 11, so false, while n_not_utf=10 keeps it true.
    		if(n_utf * 10 < n_not_utf)
    			return false;
    	}

        return utf8;
    }
	
	//其它硬件终端到本终端事件处理
	public static String event(String key, byte[] b)
	{
		Log.e("morgan","url:"+key+" xml:"+b);
        String text = null;
        // Bytes that fail the check are decoded as GBK, and the rest with the platform default
        // charset; if GBK is unsupported, text stays null and null is passed on.
        if(is_utf8(b,b.length)==false) {
            try {
                text = new String(b, 0, b.length,"GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            text = new String(b, 0, b.length);
        }

		// The value dmsg_event returns for this key and text goes back to the native caller.
		return dmsg_event.event(key, text);
	}
	
	/**
	 * Native entry points from the library loaded in the static block; atx and arx take a buffer
	 * of PCM samples and a count.
	 */
	public native static int    init();
	public native static String to(byte[] key, byte[] value);
	public native static void   exit();
	public native static int    atx(short[] pcm, int count);
	public native static int    arx(short[] pcm, int count);

	/**
	 * d600 and sip are inner, non-static classes, so the constructor creates them with this
	 * instance as their outer object.
	 */
	public static class QueryResult
	{
		public class __d600
		{
			public String ip;
			public String name;
		}
		public class __sip
		{
			public String url;
			public int mode;
		}
		public QueryResult()
		{
			d600 = new __d600();
			sip = new __sip();
		}
		public __d600 d600;
		public __sip sip;
	}

	public static int sipResult = 0;
	public static QueryResult queryResult = null;
	
	/**
	 * Each value is read from the default shared preferences as a string, falling back to a string
	 * resource; numeric entries go through Integer.parseInt, so a stored non-numeric value throws
	 * NumberFormatException.
	 */
	public static void setConfig(Context context)
	{
		SharedPreferences sp;
		dxml xml = new dxml();
		
		sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		if(context == null){
			LogUtils.INSTANCE.e("ForwardMe","context is null!");
		}else{
			xml.setInt("/sys/talk/building", 	Integer.parseInt(sp.getString("talk.building",  	context.getString(R.string.default_loudonghao))));
			xml.setInt("/sys/talk/unit",		Integer.parseInt(sp.getString("talk.unit",			context.getString(R.string.default_danyuanhao))));	
			xml.setInt("/sys/talk/floor",		Integer.parseInt(sp.getString("talk.floor",			context.getString(R.string.default_louchenghao))));	
			xml.setInt("/sys/talk/family",		Integer.parseInt(sp.getString("talk.family",		context.getString(R.string.default_fangjianhao))));	
			xml.setInt("/sys/talk/dcode",		Integer.parseInt(sp.getString("talk.dcode",		context.getString(R.string.default_deviceno))));	
			xml.setText("/sys/talk/sync",   	sp.getString("talk.sync",   		context.getString(R.string.default_synchronizeno)));
			xml.setText("/sys/talk/server", 	sp.getString("manage.server.ip",  	context.getString(R.string.default_manage_server_ip)));
			xml.setText("/sys/talk/user",  	 	sp.getString("talk.user",   		context.getString(R.string.default_talk_user)));
			xml.setText("/sys/talk/passwd",    	sp.getString("talk.password",   	context.getString(R.string.default_talk_password)));
			// Name and mode are always sent as empty and 0, whatever the preferences hold.
			xml.setText("/sys/talk/name", "");
			xml.setInt("/sys/talk/mode", 0);
			
			xml.setInt("/sys/sip/enable",    Integer.parseInt(sp.getString("sip.switch",   	context.getString(R.string.default_sip_switch))));
			xml.setText("/sys/sip/proxy",    sp.getString("sip.proxy.ip",   context.getString(R.string.default_sip_proxy)));
			xml.setText("/sys/sip/user",     sp.getString("sip.user",   	context.getString(R.string.default_sip_user)));
			xml.setText("/sys/sip/passwd",   sp.getString("sip.password",   	context.getString(R.string.default_sip_password)));
			xml.setText("/sys/sip/deviceToken", sp.getString("token",   	"123456"));
			xml.setInt("/sys/sip/host2id", 0);
			xml.setText("/sys/user_agent", "Android V2.8.2");
			xml.setInt("/sys/sip/bitrate", 		Integer.parseInt(sp.getString("video_bitrate",  	context.getString(R.string.default_video_bitrate))));
		}
		// Later calls still build the XML but send nothing, because the first call set isRegister.
		if(isRegister==false)
		{
			isRegister = true;
			LogUtils.INSTANCE.i("ForwardMe","Start Register:"+sp.getString("token",   	"123456"));
			talk.request("/talk/setcfg", xml.toString());
		}
	}
	
	public static Bitmap getBitmap(){
		return bitmap;
	}
	
	/**
	 * The loop runs at most once, and its breaks act as early exits. It returns null while no
	 * surface is set or a draw is pending. A size change recycles the old bitmap, and a new
	 * RGB_565 bitmap is filled black. Scale factors map the frame onto the target rectangle: a
	 * 640x480 frame into a 1280x720 rectangle gives 2.0 and 1.5.
	 */
	public static Bitmap getBitmap(int w, int h){
		Bitmap bitmap = null;
	
		while(true)
		{
			if(sf_view == null || sys_indraw)
				break;

			bitmap = talk.bitmap;
			if(w != width || h != height)
			{
				width  = w;
				height = h;
				if(bitmap != null)
					bitmap.recycle();
				bitmap = null;
				talk.bitmap = null;
			}
			
			w_scale = (float) rectWidth/width;
			h_scale = (float) rectHeight/height;
			
			if(bitmap == null)
			{
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				bitmap.eraseColor(Color.BLACK);
			}
			
			talk.bitmap = bitmap;
			break;
		}
		
		return bitmap;
	}
	
	/**
	 * Marks a draw as pending, so getBitmap returns null until the handler has drawn the frame and
	 * cleared the flag.
	 */
	public synchronized static void updateBitmap(){
		Handler handler = event;
		if(handler != null){
			sys_indraw = true;
			handler.sendMessage(handler.obtainMessage());
		}
	}

	public static void setRect(int x, int y, int w, int h)
	{
		rectX = x;
		rectY = y;
		rectWidth  = w;
		rectHeight = h;
	}
	
	@SuppressWarnings("unused")
	public static void setSurfaceView(SurfaceView sf)
	{
		// Stores the surface and its holder; a null surface clears the holder. The Handler is
		// created only while event is null and is bound to the calling thread's Looper.
		sf_view = sf;
		if(sf_view != null)
		{
			holder = sf_view.getHolder();
			holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		}
		else
		{
			holder = null;
		}
		
		do{
			if(event != null)
				break;
			
			event = new Handler() {				
				@Override
				public synchronized void handleMessage(Message msg) {
					talk.drawBitmap(talk.getBitmap());
					sys_indraw = false;
				}
			};
		}while(false);
		
	}
	
	public static void stopSurfaceView()
	{
		// Clears all drawing state, so getBitmap returns null and updateBitmap does nothing until
		// setSurfaceView is called again.
		rectX          = 0;
		rectY          = 0;
		rectWidth      = 0;
		rectHeight     = 0;
		event		   = null;	
		holder         = null;
		sf_view        = null;
		sys_indraw	   = false;
		bitmap		   = null;
		width		   = 0;
		height		   = 0;	
		w_scale		   = 0f;
		h_scale		   = 0f;	
		isLock         = false;
	}

	public static void drawBitmap(Bitmap bitmap)
	{
		
		// Single-pass loop: nothing is drawn without a bitmap, a surface or a canvas from
		// lockCanvas.
		while(true)
		{

			if(bitmap == null || sf_view == null)
			{
				LogUtils.INSTANCE.i("ForwardMe","Videos is Empty!");
				break;
			}
			
			Canvas canvas = holder.lockCanvas();
			if(canvas == null)
				break;
			// isLock makes the first-frame log appear only once per surface session.
			if(isLock == false)
			{	
				LogUtils.INSTANCE.i("ForwardMe","Have Videos");
				isLock = true;
			}
			Matrix matrix = new Matrix();  
			matrix.postScale(w_scale,h_scale); //长和宽放大缩小的比例 
			// The canvas matrix scales the frame, then moves it to rectX/rectY.
			matrix.postTranslate(rectX, rectY);
			canvas.setMatrix(matrix);
			// Drawn at 0,0, so the matrix alone sets the frame's size and position.
			canvas.drawBitmap(bitmap, 0, 0, null);
			holder.unlockCanvasAndPost(canvas);
			break;
		}
	}
}
