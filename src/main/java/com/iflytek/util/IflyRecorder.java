/*
 * Captures audio with AudioRecord on a background thread and passes each read buffer to a
 * listener. initRecoder must be called once before startRecoder; it sizes the buffer to the
 * platform minimum and refuses a second init. stopRecorder stops the device and clears the
 * volatile flag, which ends the read loop.
 */
package com.iflytek.util;

import android.media.AudioRecord;

public class IflyRecorder implements Runnable {

	private static IflyRecorder m_Inst;
	private AudioRecord m_recorder = null;
	private byte[] m_Buf;
	private int m_Inbytes;
	private IflyRecorderListener m_Listener;
	private volatile boolean m_bRun;
	
	public static IflyRecorder getInstance() 
	{
		if (m_Inst == null) 
		{
			m_Inst = new IflyRecorder();
			m_Inst.m_bRun = false;		
		}
		return m_Inst;
	}
	

	public int initRecoder(int sampleRate, int channelConfig,int audioFormat, int audioSource){ 
		int minBufferSize = 0; 
		minBufferSize =  AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		if(AudioRecord.ERROR_BAD_VALUE==minBufferSize){
			return AudioRecord.ERROR_BAD_VALUE;
		}
		if(m_recorder!=null){
			return -1;
		}
		m_Buf = new byte[minBufferSize];
		m_Inbytes = minBufferSize;
		m_recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);
		return 0;
	}
	
	
	
	public boolean isRun(){
		return m_bRun;
	}
	
	
	public void startRecoder(IflyRecorderListener listener){
		m_Listener = listener;
		// A repeated start only replaces the listener.
		if(m_bRun){
			return ;
		}
		m_bRun = true;
		m_recorder.startRecording();
		new Thread(this).start();
	}
	
	public void stopRecorder(){
		m_recorder.stop();
		m_bRun = false;		
	}

	public void run() {
		while(m_bRun){
			int size =  m_recorder.read(m_Buf, 0, m_Inbytes);
			// The same m_Buf is reused and overwritten by the next read, so the listener must use
			// or copy it before returning; size is passed unchecked.
			m_Listener.OnReceiveBytes(m_Buf, size);
		}
	}
	
	
}
