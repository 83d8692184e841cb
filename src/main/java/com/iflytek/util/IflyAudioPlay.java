/*
 * Plays 16-bit mono PCM at 16 kHz through one shared AudioTrack, fed from a byte array, a file or
 * a rewound stream. InitAudioPlay must run first to create the track. Each play call loads the
 * whole sound into the static AudioData and bufferSize, sets bRun, and starts a thread running
 * run(). run() writes the data in fixed chunks, reports each position to the listener, and on
 * finishing clears bRun, posts PLAY_OVER and notifies the monitor. The synchronized play calls
 * wait for that notify after Stop(), so a new sound starts only once the old thread is done.
 */
package com.iflytek.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class IflyAudioPlay implements Runnable {

	private static final String TAG = "IflyAudioPlay";
	
	private static IflyAudioPlay m_Inst;
	private static int mSampleRate = 16000;
	private static int mStreamType = AudioManager.STREAM_MUSIC;
	private static int mBuffSize = 8000;
	private static AudioTrack m_AudioTrack;
	private static int bufferSize;
	private static boolean bRun = false;
	/**
	 * 320 bytes is 160 samples of 16-bit audio, which is 10 ms at 16 kHz; run() writes chunks of
	 * this size and fires one position callback per chunk.
	 */
	private static int m_OneSampleBytes = 320;

	public static final int PLAY_OVER = 1245958;
	private IflyAudioPlayListener m_Listener = null;
	
	private Thread m_playThread;
	private Activity m_homeActivity;
	public static String DIR_PCMFILE;
	
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgwhat = msg.what;
		}
	};

	/**
	 * Creates the single instance on first call; the track, data and run flag are statics it
	 * shares.
	 */
	public static IflyAudioPlay getInstance() {
		if (null == m_Inst) {
			m_Inst = new IflyAudioPlay();
		}
		
		return m_Inst;
	}

	/**
	 * Creates the audio track used for playback.
	 * @return 0 on success, -1 on failure
	 */
    public int InitAudioPlay(Activity activity) {
    	m_homeActivity = activity;
    	
    	int bufferSizeinBytes = 0;    	
    	mBuffSize = bufferSizeinBytes = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
    	Log.i(TAG, "InitAudioPlay::getMinBufferSize: " + bufferSizeinBytes );
        // The track's buffer is four times the platform minimum, and mBuffSize keeps that size
        // too.
        mBuffSize = bufferSizeinBytes = bufferSizeinBytes * 4;
        m_AudioTrack = new AudioTrack(mStreamType, mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 
        		                       bufferSizeinBytes,AudioTrack.MODE_STREAM);
        if (null != m_AudioTrack) {
           m_AudioTrack.setStereoVolume(1, 1);
           Log.d(TAG, "  AudioTrack create ok ");
           return 0;
        } else {
           Log.d(TAG, "  AudioTrack create error ");
           return -1;        	
        }
    }
    
    /**
     * Whether playback is in progress.
     * @return
     */
    public boolean IsRun() {
    	return bRun;
    }
    

	private static byte AudioData[];
	public synchronized void PlayData(byte[] btPcmBuffer, int iSize) {
		stopAndWait();
		bRun = true;
		bufferSize = iSize;
		// Keeps a reference to the caller's array rather than a copy, so the array must not change
		// while it plays.
		AudioData = btPcmBuffer; 
		m_playThread = new Thread(this);
		m_playThread.start();
        Log.d(TAG, " ----------> PlayData ok");					
	}
	/**
	 * Stops any current playback and waits, in a caller that holds this object's monitor, until the
	 * play thread has finished.
	 */
	private void stopAndWait() {
		if (IsRun()) {
			Stop();
			try {
				// Releases the monitor until run() calls notify at its end.
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Plays a PCM file on the playback thread, stopping any current playback first.
	 * @param audiofile
	 * @return -1 if the file does not exist, otherwise 0
	 */
	public synchronized int PlayFile(String audiofile) {
        File file = new File(audiofile);          
        stopAndWait();
        // The check comes after stopping, so a missing file still ends the current playback.
        if (!file.exists()) {
           return -1;
        }
              
        try {
           FileInputStream fis = new FileInputStream(file);           
           try {
              // available() is taken as the file length and read in one call; a read error is only
              // logged, and the method still returns 0.
              bufferSize = fis.available();
              AudioData = new byte[bufferSize];
              fis.read(AudioData);
           } finally {
              fis.close();
           }
           m_playThread = new Thread(this);
           bRun = true;
           m_playThread.start();
           Log.d(TAG, " ----------> PlayFile  start thread ok!");	
        } catch (Exception e) {
           Log.d(TAG, " ----------> PlayFile  start thread error!");
        }          
       
		return 0;
	}

	public void PlayStream(InputStream InStream) {
		bRun = true;
		try {
			// reset() rewinds to the stream's mark, and available() is taken as the whole length.
			// A failure is logged and clears the running flag.
			InStream.reset();
			bufferSize = InStream.available();
			AudioData = new byte[bufferSize];
			InStream.read(AudioData);
			new Thread(this).start();
	        Log.d(TAG, " ----------> PlayStream ok");	
			
		} catch (Exception e) {
			e.printStackTrace();
			bRun = false;
	        Log.d(TAG, " ----------> PlayStream  Exception :" + e.toString());
		}
	}

	public void Stop() {
		bRun = false;
	}
	public void run() {
		// If the track is already playing, this thread exits without writing.
		if (null != m_AudioTrack && m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
		    Log.d(TAG, " ----------> Play Thread is running");
		    return;		
		}
		Log.d(TAG, " ----------> Play Thread start");
		
		m_AudioTrack.play();
		int curpos = 0;
		do {
			// The loop breaks once 320 bytes or fewer remain. For 1000 bytes, chunks are written
			// at 0, 320 and 640, the loop breaks at 960, and the write after the loop sends the
			// last 40 bytes.
			if (curpos >= (bufferSize - m_OneSampleBytes)) {
				break;
			}
			if (null != m_Listener) {
				m_Listener.onCurPlayPos(curpos); 
			}
			
			m_AudioTrack.write(AudioData, curpos, m_OneSampleBytes);
			// Stop() is noticed only here, after the current chunk has been written.
			if (bRun==false) {
				curpos = bufferSize;
			}
			
			curpos += m_OneSampleBytes;
		} while (true);
		
		m_AudioTrack.write( AudioData, curpos, bufferSize - curpos);
		m_AudioTrack.stop();
		// The flag is cleared before notify, so a waiting play call sees that playback is over.
		bRun = false;
		
		// Playback finished
        Message msg = mHandler.obtainMessage(IflyAudioPlay.PLAY_OVER);
        mHandler.sendMessageDelayed(msg, 0);		
		Log.d(TAG, " ----------> Play Thread over");
	
		synchronized(this) {
			notify();  			
		}
	}

	public void setAudioPlalyListener(IflyAudioPlayListener listener) {
		m_Listener = listener;
	}
	
	/**
	 * 					
	 * @param fVolume 0  ~  1.0
	 */
	public void setVolume(float fVolume) {
	    AudioManager am = (AudioManager) m_homeActivity.getSystemService(Context.AUDIO_SERVICE);

	    int currentVolume = am.getStreamMaxVolume(mStreamType);  

	    // Sets the stream to the given fraction of its maximum, truncated: a maximum of 15 at 0.5
	    // gives 7.
	    am.setStreamVolume(mStreamType, (int)(currentVolume*fVolume), AudioManager.FLAG_PLAY_SOUND);
		
	}
}
