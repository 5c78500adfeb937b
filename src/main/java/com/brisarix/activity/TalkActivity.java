/*
 * Runs the intercom call screen: it sizes a SurfaceView for the video, hands it to the talk
 * engine, and lets the user answer, unlock, hang up, hide the video, mute the microphone, switch
 * speaker mode, take a screenshot or rotate. The static talk_view holds the showing instance so
 * that the static stop() can finish it from anywhere; stop() also stops the ringtone and the talk
 * engine. While the activity is resumed, a background thread posts message 2 to myHandler once a
 * second to refresh the status title; onStop ends that loop through isCycle. The video size is
 * recomputed in onStart, onResume and onConfigurationChanged, and each time it is passed both to
 * talk.setRect and to the view's layout params.
 */
package com.brisarix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.ui.activities.MainActivity;
import com.ixdavo.v700.talk;
import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseActivity;
import com.galnorex.mesh.utils.PermissionUtils;
import com.brisarix.utils.AppHelper;
import com.brisarix.utils.Helper;
import com.brisarix.utils.LogUtils;
import com.brisarix.utils.TalkHelper;
import com.brisarix.v700.Sound;
import com.brisarix.v700.audio;
import com.brisarix.v700.dxml;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class TalkActivity extends BaseActivity {
    /**
     * Set by initView and cleared by stop() before it calls finish(), so a second stop() does not
     * finish the same instance again.
     */
    public static TalkActivity talk_view = null;
    public static String user;

    private TextView talk_status = null;
    private SurfaceView surfaceView = null;
    private RelativeLayout talk_answer;
    private boolean isLand = false;//是否横屏模式
    private boolean isMute = false;//是否静音，默认非静音模式
    private boolean isShowVideo = true;//是否显示视频流
    private boolean isOpen = true;//是否免提，默认免提模式

    private AudioManager am = null;
    private int curMusicVolume = 0;

    private RelativeLayout layout_answer;
    private RelativeLayout layout_open;
    private RelativeLayout layout_close;

    private RelativeLayout layout_videoonoff;
    private RelativeLayout layout_screenshot;
    private RelativeLayout layout_microphone;
    private RelativeLayout layout_speak;
    private RelativeLayout layout_screen;



    private ImageView img_videoonoff;
    private ImageView img_microphone;
    private ImageView img_speak;

    private LinearLayout ll_talk;
    private LinearLayout ll_state;

    /**
     * Landscape-only toggle: each tap on the video flips it, hiding or showing ll_talk and
     * ll_state.
     */
    private boolean isClicked = false;

    private final String TAG = getTAG();

    /**
     * Points at the shared vScaleBig map once it has been filled, not at a copy of it.
     */
    private Map<String, Integer> vScale = null;//对话界面视频的比例
    /**
     * Both size getters write into and return this one static map, so each call overwrites the
     * sizes seen by anyone still holding it.
     */
    private static Map<String, Integer> vScaleBig = null;//对话界面视频扩展到最大的比例

    private ImageView ivLeft;
    private ImageView ivRight;
    private TextView tvTitle;
    /**
     * Volatile so that the poll thread sees onStop set it to false and leaves its loop after at
     * most one more tick.
     */
    public static volatile Boolean isCycle = true;
    public static boolean isUpdate = false;
    /**
     * Volatile so that, once onResume stores a newer thread, an older poll loop sees it is no
     * longer the current one and ends.
     */
    private volatile Thread pollThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Lets an incoming call show over the lock screen, wake the display and keep it on.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_talk);

        // With no video call active, the user is sent to MainActivity. finish() does not return
        // early, so the rest of onCreate still runs on this instance.
        if (!AppHelper.INSTANCE.isVideoCalling()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        // Android 8.1 (API 27) adds these activity methods, which do the same job as the window
        // flags above.
        if (Build.VERSION.SDK_INT>=27) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        }

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        initView();

        initTitle();

        // Asks for the microphone and camera; a denial, including "never ask again", ends the call
        // through permissionDeny.
        requestAudioCameraPermission(this);
    }

    private void initTitle() {
        initImmersionBar();
        tvTitle = (TextView) this.findViewById(R.id.mainTitleTv);
        ivLeft = (ImageView) this.findViewById(R.id.leftIv);
        ivRight = (ImageView) this.findViewById(R.id.rightIv);
        tvTitle.setText(R.string.Intercom);
        tvTitle.setAllCaps(true);
        ivLeft.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);

        // The left icon is hidden just above, so this back handler only fires if something makes
        // the icon visible again.
        ivLeft.setOnClickListener(it -> clickBack());

    }

    /**
     * Tells the remote side the call has stopped, then tears down locally.
     */
    private void clickBack() {
        //Back
        talk.request("/talk/stop", null);
        TalkActivity.stop();
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Always uses the portrait size here; onResume, which runs right after, resizes for the
        // current orientation.
        vScale = getScaleBigSize(this);
        talk.setRect(0, 0, vScale.get("width"), vScale.get("height"));
        resetVideoSize(vScale);
        talk.setSurfaceView(surfaceView);
    }

    public void requestAudioCameraPermission(Activity activity) {
        final RxErrorHandler mErrorHandler = RxErrorHandler
                .builder()
                .with(activity)
                .responseErrorListener(ResponseErrorListener.EMPTY)
                .build();
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {

            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                permissionDeny();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                permissionDeny();
            }
        }, new RxPermissions(activity), mErrorHandler, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    private void permissionDeny() {
        talk.request("/talk/stop", null);
        TalkActivity.stop();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // ///////////////////////////////////////////////////////
    // Initiation
    // ///////////////////////////////////////////////////////

    private void initView() {

        // Runs again after every configuration change, so the static reference always points at
        // the current instance.
        talk_view = this;

        surfaceView = (SurfaceView) findViewById(R.id.talkSurfaceView);
        talk_status = (TextView) findViewById(R.id.talk_status_tv);
        talk_answer = (RelativeLayout) findViewById(R.id.talk_answer);
        // isLand is read when the views are built. The tap-to-hide handler and the ll_talk and
        // ll_state lookups happen only in landscape.
        if (isLand) {
            ll_talk = (LinearLayout) findViewById(R.id.ll_talk);
            ll_state = (LinearLayout) findViewById(R.id.ll_state);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isClicked = !isClicked;
                    if (isClicked) {
                        hideUI();
                    } else {
                        ll_talk.setVisibility(View.VISIBLE);
                        ll_state.setVisibility(View.VISIBLE);
                    }

                }
            });
        }

        layout_answer = (RelativeLayout) findViewById(R.id.talk_answer);
        layout_answer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One button both answers and hangs up. While ringing it marks the call as
                // talking, silences the ringtone, asks the engine to start and starts audio, then
                // posts message 1 so the handler hides the button. In any other state it stops the
                // call.
                if (talk.mStatus == talk.sRinging) {
                    talk.mStatus = talk.sTalking;
                    Sound.INSTANCE.stopMusic();
                    talk.request("/talk/start", null);
                    audio.start();
                    myHandler.sendEmptyMessage(1);
                } else {
                    talk.request("/talk/stop", null);
                    TalkActivity.stop();
                    finish();
                }
            }
        });

        layout_open = (RelativeLayout) findViewById(R.id.talk_unlock);
        layout_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocks by sending the open request, followed by a DTMF "#" wrapped in XML under
                // /params/data.
                talk.request("/talk/open", null);
                dxml xml = new dxml();
                xml.setText("/params/data", "#");
                talk.request("/talk/send/dtmf", xml.toString());
                LogUtils.INSTANCE.i("TalkActivity", "Unlock");
            }
        });

        layout_close = (RelativeLayout) findViewById(R.id.talk_close);
        layout_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the answer button, this sends no /talk/stop request; it relies on stop(),
                // which calls talk.stop().
                TalkActivity.stop();
                finish();
            }
        });

        layout_videoonoff = (RelativeLayout) findViewById(R.id.talk_videoonoff);
        img_videoonoff = (ImageView) findViewById(R.id.img_videoonoff);
        layout_videoonoff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the icon and the surface background change: an opaque black background
                // covers the video, and transparent shows it. Screenshots are taken only while the
                // video is shown.
                isShowVideo = !isShowVideo;
                if (!isShowVideo) {
                    img_videoonoff.setImageResource(R.drawable.img_videotape_off);
                    surfaceView.setBackgroundColor(Color.BLACK);
                } else {
                    img_videoonoff.setImageResource(R.drawable.img_videotape_on);
                    surfaceView.setBackgroundColor(Color.TRANSPARENT);
                }

            }
        });

        layout_screenshot = (RelativeLayout) findViewById(R.id.talk_screenshot);
        layout_screenshot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowVideo) {
                    screenShot(surfaceView);
                }

            }
        });

        layout_microphone = (RelativeLayout) findViewById(R.id.talk_microphone);
        img_microphone = (ImageView) findViewById(R.id.img_microphone);
        layout_microphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMute = !isMute;
                // Mutes the device microphone for the whole system; onDestroy unmutes it if it was
                // left muted.
                am.setMicrophoneMute(isMute);
                if (isMute) {
                    //静音
                    img_microphone.setImageResource(R.drawable.icon_mic_yellow);
                } else {
                    //非静音
                    img_microphone.setImageResource(R.drawable.icon_mic_white);
                }

            }
        });

        layout_speak = (RelativeLayout) findViewById(R.id.talk_speak);
        img_speak = (ImageView) findViewById(R.id.img_speak);
        layout_speak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true selects hands-free. A white icon means the speaker is on and a yellow one
                // means it is off.
                isOpen = !isOpen;
                if (isOpen) {
                    //免提

                    audio.setType(true);
                    img_speak.setImageResource(R.drawable.icon_speaker_white);
                } else {
                    //非免提
                    audio.setType(false);
                    img_speak.setImageResource(R.drawable.icon_speaker_yellow);
                }
            }
        });

        layout_screen = (RelativeLayout) findViewById(R.id.talk_screen);
        layout_screen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only asks for the new orientation; the views and the video size are rebuilt in
                // onConfigurationChanged when that change is delivered.
                isLand = !isLand;
                if (isLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        });

        // Ringing and ringback both loop the same tone.
        if (talk.mStatus == talk.sRinging) {
            Sound.INSTANCE.playMusic(this, true);
        } else if (talk.mStatus == talk.sRingback) {
            Sound.INSTANCE.playMusic(this, true);
        }

        int tempStat = talk.mStatus;
        if (talk.mStatus == talk.sRinging) {
        }

        // The lines below apply the current toggle state to freshly inflated views, which matters
        // after setContentView in onConfigurationChanged.
        if (!isShowVideo) {
            img_videoonoff.setImageResource(R.drawable.img_videotape_off);
            surfaceView.setBackgroundColor(Color.BLACK);
        } else {
            img_videoonoff.setImageResource(R.drawable.img_videotape_on);
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
        }

        am.setMicrophoneMute(isMute);

        if (isMute) {
            //静音
            img_microphone.setImageResource(R.drawable.icon_mic_yellow);
        } else {
            //非静音
            img_microphone.setImageResource(R.drawable.icon_mic_white);
        }

        if (isOpen) {
            img_speak.setImageResource(R.drawable.icon_speaker_white);
        } else {
            img_speak.setImageResource(R.drawable.icon_speaker_yellow);
        }

        if (talk.mStatus == talk.sRinging) {
            talk_answer.setVisibility(View.VISIBLE);
        } else {
            talk_answer.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again replaces every view, so initView must bind them again and the
        // new SurfaceView must be handed to the engine.
        setContentView(R.layout.activity_talk);

        initView();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)//切换为横向
        {
            // Landscape fills the whole screen and does not keep the 352:240 ratio used in
            // portrait.
            vScale = getLandScaleBigSize(this);
        } else//切换为纵向
        {
            vScale = getScaleBigSize(this);
        }

        talk.setRect(0, 0, vScale.get("width"), vScale.get("height"));
        resetVideoSize(vScale);
        talk.setSurfaceView(surfaceView);
    }

    private void hideUI() {
        ll_talk.setVisibility(View.GONE);
        ll_state.setVisibility(View.GONE);
    }

    /**
     * Sets the view's size to match the rectangle given to talk.setRect, so the drawn area and the
     * view agree.
     */
    private void resetVideoSize(Map<String, Integer> newSize) {
        ViewGroup.LayoutParams videoLayoutParams = surfaceView.getLayoutParams();
        videoLayoutParams.width = newSize.get("width");
        videoLayoutParams.height = newSize.get("height");
        surfaceView.setLayoutParams(videoLayoutParams);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops rendering on stop. When stop() has already cleared talk_view, the playing flag and
        // the engine's talk mode are reset as well.
        talk.stopSurfaceView();

        if (talk_view == null) {
            mPlaying = 0;
            talk.talk_mode = 0;
        }

        TalkHelper.INSTANCE.setGroup(false);
        // Ends the poll loop started in onResume.
        isCycle = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isCycle = true;
        // A new thread is created on each resume. The one from the previous resume quits once it
        // sees isCycle is false or that it is no longer pollThread.
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isCycle && pollThread == Thread.currentThread()) {
                    try {
                        Thread.sleep(1000);
                        myHandler.sendEmptyMessage(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        pollThread.start();


        // If the call ended while the screen was in the background, go back to MainActivity
        // instead of showing the video again.
        if (!AppHelper.INSTANCE.isVideoCalling()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // On resume the video is sized for the current orientation.
            vScale = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? getLandScaleBigSize(this) : getScaleBigSize(this);
            talk.setRect(0, 0, vScale.get("width"), vScale.get("height"));
            resetVideoSize(vScale);
            talk.setSurfaceView(surfaceView);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false without calling the superclass, so the default key-down handling for
        // Back is skipped; the call is left through the on-screen buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback handlers
     */
    Handler myHandler = new Handler() {
        // 确定如何处理消息
        // 该方法运行在主线程中-->UI线程

        @Override
        public void handleMessage(Message msg) {
            // 0 hides the landscape controls, 1 shows the answer button only while ringing, and 2
            // is the once-a-second status refresh from the poll thread.
            switch (msg.what) {
                case 0:
                    isClicked = false;
                    hideUI();
                    break;

                case 1: {
                    // 可以更新UI
                    if (talk.mStatus == talk.sRinging) {
                        talk_answer.setVisibility(View.VISIBLE);
                    } else {
                        talk_answer.setVisibility(View.INVISIBLE);
                    }
                    break;
                }

                case 2:
                    talk_status.setVisibility(View.VISIBLE);
                    talk_status.setText(talk.talkTitle);
                    // Runs on every tick, so the call notification is removed while this screen is
                    // polling.
                    Helper.INSTANCE.stopTalkNotification();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the system-wide microphone mute so that it does not outlast the call screen.
        if (isMute) {
            am.setMicrophoneMute(false);
        }


    }

    public static Map<String, Integer> getScaleBigSize(Context context) {

        if (vScaleBig == null) {
            vScaleBig = new HashMap<String, Integer>();
        }

        //为画面宽度
        int width = getScreenDimension(context)[0];
        // Keeps a 352:240 frame at full screen width. For example, a width of 1080 gives 1080 *
        // 240 / 352 = 736 after integer division.
        int height = width * 240 / 352;

        System.out.println(height + "--" + width + " = port");

        vScaleBig.put("width", width);
        vScaleBig.put("height", height);

        return vScaleBig;
    }

    public static Map<String, Integer> getLandScaleBigSize(Context context) {

        if (vScaleBig == null) {
            vScaleBig = new HashMap<String, Integer>();
        }

        // Uses the raw display size, which changes with the current orientation.
        int height = getScreenDimension(context)[1];
        int width = getScreenDimension(context)[0];

        System.out.println(height + "--" + width + " = land");

        vScaleBig.put("width", width);
        vScaleBig.put("height", height);

        return vScaleBig;
    }


    /**
     * Returns {width, height} in pixels from the context's display metrics.
     */
    public static int[] getScreenDimension(Context context) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        return new int[]{w, h};
    }



    // ///////////////////////////////////////////////////////
    // Sound
    // ///////////////////////////////////////////////////////
    private static int mPlaying = 0;
    private static MediaPlayer mPlayer = null;

    /**
     * Called once the call is connected: it marks playback, waits 200 ms on the calling thread,
     * then swaps the ringtone for call audio.
     */
    public static void playing() {
        mPlaying = 1;
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }

        Sound.INSTANCE.stopMusic();

        audio.start();

    }

    public static void stop() {
        // A local copy is taken and the static field cleared before finish(), so onStop later sees
        // null and resets the playing flag and talk mode.
        TalkActivity view = talk_view;
        if (view != null) {
            talk_view = null;
            view.finish();
        }
        Sound.INSTANCE.stopMusic();

        talk.stop();

        // Clearing the title leaves the status text empty on the next poll tick.
        talk.talkTitle = "";
    }

    //截屏
    private void screenShot(SurfaceView surfaceView) {

        // Captures the engine's current frame rather than the view's pixels; does nothing when no
        // frame is available.
        if (talk.getBitmap() != null)
            Helper.INSTANCE.capture(talk.getBitmap(), this);
    }
}
