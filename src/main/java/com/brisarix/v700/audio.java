/*
 * Runs two-way talk audio at 8000 Hz, mono, 16-bit PCM on two background threads. One thread
 * records from the microphone and hands each block to talk.atx; the other pulls received samples
 * from talk.arx and plays them. start() launches both only when neither exists, and stop() ends
 * both loops and clears the static references. Each thread waits 200 ms before opening its audio
 * device and releases the device after its loop ends.
 */
package com.brisarix.v700;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.ixdavo.v700.talk;

public class audio
{
  public static AudioRec aRec;
  public static AudioPlay aPlay;

  public static void start ( )
  {
	if (aRec == null && aPlay == null)
	{
      aRec = new AudioRec ();
      new Thread (aRec).start ();
      
      aPlay = new AudioPlay ();
      new Thread (aPlay).start ();
	}
  }

  /**
   * Has no effect unless a player exists. True routes playback to the music stream, false to the
   * voice-call stream.
   */
  public static void setType (boolean type)
  {
	  if (aPlay != null)
		  aPlay.type = type;
  }
  
  public static void stop ( )
  {
	if (aRec != null)
	{
      aRec.stop ();
      aRec = null;
	}
	if (aPlay != null)
	{
      aPlay.stop ();
      aPlay = null;
	}
  }
  
  public static class AudioRec implements Runnable
  {
	/**
	 * Volatile so that a stop() call from another thread is seen by the recording loop.
	 */
	private volatile boolean running = true;
	
	@Override
	public void run()
    {
	  try
	  {
		  Thread.sleep (200);
	  }
	  catch (InterruptedException e)
	  {
		  e.printStackTrace();
	  }
	  short outData[] = new short[512];
	  int len;
      
      int recordBufferSize = AudioRecord.getMinBufferSize (8000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
      AudioRecord audio = new AudioRecord (MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
      audio.startRecording ();
	  System.out.println("AudioRec start");
	  running = true;
	  
	  while (running)
	  {
		  // Reads up to 512 samples per pass. When nothing is read, the loop sleeps 20 ms instead
		  // of spinning.
		  len = audio.read (outData, 0, 512);
		  if (len > 0)
			  talk.atx(outData, len);
		  else
		  {
			  try {
				Thread.sleep (20);
			  } catch (InterruptedException e) {
				e.printStackTrace();
			  }
		  }
	  }
	  audio.stop ();
	  audio.release();
	  System.out.println("AudioRec stop");
    }
	
    public void stop()
    {
    	running = false;
    }
  }
  
  public static class AudioPlay implements Runnable
  {
	public Boolean type = false;
	public volatile boolean running = true;
	AudioTrack track;
	AudioTrack trackV;
	
    @Override
    public void run()
    {   
		try
		{
			Thread.sleep (200);
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		  
		short rcv[] = new short[2000];
		int ret = 0;
		int playBufferSize = AudioTrack.getMinBufferSize (8000, android.media.AudioFormat.CHANNEL_OUT_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, android.media.AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, playBufferSize, AudioTrack.MODE_STREAM);
		// Both tracks are opened and started together, so a change of type takes effect on the
		// next received block without reopening a device.
		trackV = new AudioTrack (AudioManager.STREAM_VOICE_CALL, 8000, android.media.AudioFormat.CHANNEL_OUT_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, playBufferSize, AudioTrack.MODE_STREAM);
		track.setStereoVolume (1.0f, 1.0f);
		trackV.setStereoVolume (1.0f, 1.0f);
		track.play ();
		trackV.play ();
      
		System.out.println ("AudioPlay start");
		running = true;
		while (running)
		{
		  // ret is the count of samples received, at most the 2000-sample buffer; each block is
		  // written and flushed on the selected track.
		  ret = talk.arx (rcv, 2000);
		  if (ret > 0)
		  {
			if (type)
			{
			  track.write (rcv, 0, ret);
			  track.flush ();
			} 
			else
			{
			  trackV.write (rcv, 0, ret);
			  trackV.flush ();
			}
      	  }
      	  else
      	  {
      		  try {
   				Thread.sleep (20);
			  } catch (InterruptedException e) {
				e.printStackTrace();
			  }
      	  }
		}
		track.stop ();
		track.release ();
		trackV.stop ();
		trackV.release ();
		System.out.println ("AudioPlay stop");
    }
    
    public void stop ()
    {
    	running = false;
    }
  }
}
