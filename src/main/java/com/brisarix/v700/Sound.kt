/*
 * Plays short audio clips from the app's assets through one shared MediaPlayer kept in mPlayer,
 * for an alarm and for ringing tones. Each play method calls stopMusic first, which stops and
 * releases the current player and clears the field, so a new clip replaces the old one. playMusic
 * picks the ringback clip when talk.talk_mode equals Constant.STATE_CALL_OUT and the ring clip
 * otherwise, and returns whether playback started; playAlarm only logs its errors.
 */
package com.brisarix.v700

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import com.ixdavo.v700.talk
import com.brisarix.smarthome.util.Constant
import java.io.IOException

object Sound {
    /**
     * Set to null only by stopMusic, so a player released by a completion listener or a catch
     * block stays referenced until the next stopMusic.
     */
    var mPlayer: MediaPlayer? = null

    fun playAlarm(context: Context, looping: Boolean = false) {
        stopMusic()
        mPlayer = MediaPlayer()
        val fd: AssetFileDescriptor = context.assets.openFd("alarm.wav")
        try {
            mPlayer?.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            mPlayer?.prepare()
            mPlayer?.isLooping = looping
            mPlayer?.start()
            // Release the player once the alarm has finished playing
            mPlayer?.setOnCompletionListener { player: MediaPlayer -> player.stop(); player.release() }
        }
        catch (e: IllegalArgumentException) {
            e.printStackTrace()
            mPlayer?.stop()
            mPlayer?.release()
        }
        catch (e: IllegalStateException) {
            e.printStackTrace()
            mPlayer?.stop()
            mPlayer?.release()
        }
        catch (e: IOException) {
            e.printStackTrace()
            mPlayer?.stop()
            mPlayer?.release()
        }
    }

    fun playMusic(context: Context, looping: Boolean = true): Boolean {
        stopMusic()
        try {
            // Looping defaults to true here, unlike playAlarm, so the tone repeats until stopMusic
            // is called.
            mPlayer = MediaPlayer().also { it.isLooping = looping }
            val fd: AssetFileDescriptor = if (talk.talk_mode == Constant.STATE_CALL_OUT) {
                context.assets.openFd("ringback.wav")
            } else {
                context.assets.openFd("ring1.wav")
            }
            mPlayer?.setVolume(getMusicVolume(context).toFloat(), getMusicVolume(context).toFloat())
            mPlayer?.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            mPlayer?.prepare()
            mPlayer?.start()
            return true
        }
        catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun getMusicVolume(context: Context): Int {
        // Reads the current volume index of the music stream from the system audio service.
        return (context.getSystemService("audio") as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun stopMusic() {
        try {
            if (null != mPlayer) {
                mPlayer?.stop()
                mPlayer?.release()
                mPlayer = null
            }
        }
        catch (e: Exception) {
            // If stop or release throws, the exception is only logged and mPlayer keeps its old
            // reference, because the null assignment is skipped.
            e.printStackTrace()
        }
    }
}
