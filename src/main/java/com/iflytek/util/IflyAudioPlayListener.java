package com.iflytek.util;

/**
 * Told the byte position of each chunk that IflyAudioPlay is about to play.
 */
public interface IflyAudioPlayListener {
	void onCurPlayPos(int curpos);
}
