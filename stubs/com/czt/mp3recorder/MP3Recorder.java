/*
 * Stand-in for com.czt.mp3recorder.MP3Recorder (AndroidMP3Recorder, which no registry here
 * serves). The microphone and the LAME encoder are device/native parts: this recorder records
 * nothing and writes no audio; it opens its output file (empty) and keeps the recording state so
 * that the calling code runs.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    private final File recordFile;
    private boolean recording;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void start() throws IOException {
        new java.io.FileOutputStream(recordFile).close();
        recording = true;
    }

    public void stop() {
        recording = false;
    }

    /**
     * The current input volume; with no microphone it is always 0.
     */
    public int getVolume() {
        return 0;
    }

    public boolean isRecording() {
        return recording;
    }
}
