package com.iflytek.util;

/**
 * Receives each chunk of audio that IflyRecorder reads.
 */
public interface IflyRecorderListener {
	void OnReceiveBytes(byte[] data, int length);
}
