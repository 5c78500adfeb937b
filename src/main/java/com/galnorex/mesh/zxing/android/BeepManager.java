/*
 * Plays a short beep and/or a vibration after a successful scan, driven by two boolean settings in
 * the default SharedPreferences. updatePrefs reads them (at construction and whenever called
 * again) and lazily creates a ToneGenerator when beeping is on. playBeepSoundAndVibrate acts on
 * the flags last read, and close releases the generator. Every public method is synchronized
 * because they share the flags and the generator.
 */
package com.galnorex.mesh.zxing.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Beeps and/or vibrates after a successful scan. The beep is on unless the setting
 * "preferences_play_beep" is off or the ringer is not in normal mode; vibration follows the
 * setting "preferences_vibrate" (off by default).
 */
public final class BeepManager {

    private static final String TAG = BeepManager.class.getSimpleName();

    static final String KEY_PLAY_BEEP = "preferences_play_beep";
    static final String KEY_VIBRATE = "preferences_vibrate";

    /**
     * Tone length passed to startTone.
     */
    private static final int BEEP_DURATION_MS = 150;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
        // Settings are read right away, so the tone generator may already exist after
        // construction.
        updatePrefs();
    }

    /** Reads the settings again (after the user may have changed them). */
    public synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        playBeep = shouldBeep(prefs, activity);
        vibrate = prefs.getBoolean(KEY_VIBRATE, false);
        // The generator is built once and kept; if beeping is later turned off it stays, and the
        // playBeep flag alone silences it.
        if (playBeep && toneGenerator == null) {
            // Volume keys then adjust the music stream, the same stream the tone plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            toneGenerator = buildToneGenerator();
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        // The generator is null when its creation failed or after close, and the beep is then
        // skipped.
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        }
        if (vibrate) {
            // Vibration needs no prior setup; the service is looked up on each call.
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION_MS);
            }
        }
    }

    private static boolean shouldBeep(SharedPreferences prefs, Context activity) {
        boolean shouldPlayBeep = prefs.getBoolean(KEY_PLAY_BEEP, true);
        if (shouldPlayBeep) {
            // no beep in silent or vibrate mode
            AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // If the AudioManager cannot be obtained, the stored setting is used as is.
            if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                shouldPlayBeep = false;
            }
        }
        return shouldPlayBeep;
    }

    private ToneGenerator buildToneGenerator() {
        try {
            // Half of the maximum tone volume.
            return new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
        } catch (RuntimeException e) {
            Log.w(TAG, "no tone generator", e);
            // A failure leaves beeping without a generator, so later calls skip the tone until
            // updatePrefs succeeds in building one.
            return null;
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            // Clearing the field lets a later updatePrefs build a fresh generator.
            toneGenerator = null;
        }
    }
}
