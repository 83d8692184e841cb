/*
 * Wraps one PeerConnectionFactory and the state around it. init builds the factory on a new
 * thread, and the create methods assume it has finished, since mFactory is null until then.
 * createVideoTrackWithTrackId picks a camera index, replaces the single video source and remembers
 * the capturing stream. Capture flags, camera switching and the front-camera query then work on
 * that index and source. AEC dump and audio playback each hold one resource that is closed before
 * a new one starts. release tears everything down, with the factory last.
 */
package com.obravex.mediasdk.rtc;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.obravex.mediasdk.connection.AMRTCMediaConnectionConfig;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.stream.AMRTCMediaStream;

import org.webrtc.AudioTrack;
import org.webrtc.MediaConfigureParamters;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Owns the media engine of one connection: the peer connection factory, the local sources and
 * the camera, the AEC dump and the runtime config values.
 */
public class AMRTCMediaFactory {

    private static final String TAG = "AMRTCMediaFactory";

    public interface OnFactoryInitListener {
        void onInitSuccess();
    }

    public interface SwitchDeviceCallBack {
        void onDeviceSwitchCompleted(boolean success, int currentCameraIndex, String msg);
    }

    /**
     * Volatile because it is written on the init thread and read by callers on other threads. It
     * is null before init finishes and after release.
     */
    private volatile PeerConnectionFactory mFactory;
    private Context mContext;
    private VideoSource mVideoSource;
    private AMRTCMediaStream mCaptureStream;
    /**
     * Stays -1 until a video track is created. After that it is the camera index used by
     * switching, isFrontCamera and getCurrentVideoInputIndex.
     */
    private int mCameraIndex = -1;
    private boolean mCameraOpen;
    private ParcelFileDescriptor mAecDumpFile;
    private MediaPlayer mPlayer;
    /**
     * Config values by key, synchronized on the map itself so that sets and gets from any thread
     * see whole updates.
     */
    private final Map<Integer, Integer> mConfigVars = new HashMap<>();

    /**
     * Builds the engine on a worker thread and reports back through listener.onInitSuccess. The
     * device media config of the connection, when given, is handed to the engine first.
     */
    public void init(final AMRTCMediaConnectionConfig config, final OnFactoryInitListener listener) {
        mContext = config.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Media configs are parsed into the engine before the factory is built. A null or
                // empty string skips parsing.
                if (!TextUtils.isEmpty(config.getMediaConfigs())) {
                    boolean parsed = MediaConfigureParamters.parse(config.getMediaConfigs());
                    AMRTCLogger.info(TAG, "parse media configs " + parsed);
                }
                mFactory = new PeerConnectionFactory();
                // The listener is called on this worker thread, not on the thread that called
                // init.
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }
        }, TAG).start();
    }

    public PeerConnection createPeerConnectionWithConfiguration(PeerConnection.RTCConfiguration configuration,
                                                                MediaConstraints constraints, PeerConnection.Observer observer) {
        return mFactory.createPeerConnection(configuration, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String streamId) {
        return mFactory.createLocalMediaStream(streamId);
    }

    public AudioTrack createAudioTrack(String trackId) {
        return mFactory.createAudioTrack(trackId, mFactory.createAudioSource(new MediaConstraints()));
    }

    /**
     * A camera track of the stream, captured from the front or the back camera; null when the
     * device has no camera. The format arguments are the capture format that startCameraCapture
     * asks for.
     */
    public VideoTrack createVideoTrackWithTrackId(String streamId, boolean useBackCamera, int width, int height,
                                                  boolean useBeauty, int fps, AMRTCMediaStream stream) {
        // findCamera falls back to index 0 when no camera has the wanted facing. For example, a
        // device with only a back camera, asked for front, gets camera 0. Only a device with no
        // camera yields -1.
        int index = findCamera(useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (index < 0) {
            AMRTCLogger.error(TAG, "no camera for stream " + streamId);
            return null;
        }
        AMRTCLogger.info(TAG, "create video track " + streamId + " camera " + index + " " + width + "x" + height + "@" + fps
                + (useBeauty ? " beauty" : ""));
        // Only one video source exists at a time: the previous one is disposed before the new
        // track replaces it.
        if (mVideoSource != null) {
            mVideoSource.dispose();
        }
        mCameraIndex = index;
        mCaptureStream = stream;
        mVideoSource = mFactory.createVideoSource(false);
        // The track id is the stream id plus "_video", so "s1" becomes "s1_video".
        return mFactory.createVideoTrack(streamId + "_video", mVideoSource);
    }

    public boolean isCameraOpen() {
        return mCameraOpen;
    }

    public boolean isFrontCamera() {
        // Guards against an unset index of -1 and an index at or past the camera count before
        // camera info is queried.
        if (mCameraIndex < 0 || mCameraIndex >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraIndex, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void startCameraCapture() {
        // Capture needs the source made by createVideoTrackWithTrackId; without one the open flag
        // stays false.
        if (mVideoSource == null) {
            AMRTCLogger.warn(TAG, "start camera capture without video source");
            return;
        }
        mCameraOpen = true;
    }

    public void stopCameraCapture() {
        mCameraOpen = false;
    }

    /**
     * Screen capture is not offered by this engine, so there is nothing to stop.
     */
    public void stopScreenCapture() {
        AMRTCLogger.info(TAG, "stop screen capture");
    }

    public int getCurrentVideoInputIndex() {
        return mCameraIndex;
    }

    /**
     * Switches to the camera of the index, or to the next camera when the index is negative.
     */
    public void changeVideoInputDevice(int index, SwitchDeviceCallBack callBack) {
        int count = Camera.getNumberOfCameras();
        int target = index;
        if (target < 0) {
            // A negative index cycles through the cameras. With 2 cameras and index 1, (1 + 1) % 2
            // picks 0; with index -1 it picks 0. A single camera gives -1, so the switch fails.
            target = count > 1 ? (mCameraIndex + 1) % count : -1;
        }
        // An explicit index out of range, or a missing video source, fails and reports the
        // unchanged index.
        if (target < 0 || target >= count || mVideoSource == null) {
            if (callBack != null) {
                callBack.onDeviceSwitchCompleted(false, mCameraIndex, "no camera to switch to");
            }
            return;
        }
        mCameraIndex = target;
        if (mCaptureStream != null) {
            // Runs before the callback, so the stream has been told of the switch by the time
            // success is reported.
            mCaptureStream.checkLocalStreamRender(true);
        }
        if (callBack != null) {
            callBack.onDeviceSwitchCompleted(true, target, null);
        }
    }

    public void changeAudioInputDevice(String audioDeviceId) {
        // The engine records from the device that Android routes the call to.
        AMRTCLogger.info(TAG, "audio input device " + audioDeviceId);
    }

    public void enableAudioOutput(boolean enable) {
        // Before init has set the context there is no AudioManager, and the call does nothing.
        AudioManager audioManager = mContext == null ? null : (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    enable ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
        }
    }

    public void startAecDump(String filePath, int fileSizeLimit) {
        // Any running dump is stopped and its file closed first, so at most one dump file is held.
        stopAecDump();
        try {
            mAecDumpFile = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            if (mFactory != null) {
                // Without a factory, the file is still created, truncated and kept open until
                // stopAecDump closes it.
                mFactory.startAecDump(mAecDumpFile.getFd(), fileSizeLimit);
            }
        } catch (Exception e) {
            AMRTCLogger.error(TAG, "start aec dump failed " + filePath, e);
        }
    }

    public void stopAecDump() {
        // The engine's dump is stopped before its descriptor is closed, so the engine is not left
        // writing to a closed file.
        if (mFactory != null) {
            mFactory.stopAecDump();
        }
        if (mAecDumpFile != null) {
            try {
                mAecDumpFile.close();
            } catch (Exception e) {
                AMRTCLogger.warn(TAG, "close aec dump failed " + e);
            }
            mAecDumpFile = null;
        }
    }

    /**
     * Plays the audio file on this device.
     */
    public void startPlayAudio(String path) {
        // Only one player exists at a time: the previous one is released first.
        stopPlayAudio();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
            // Stored only after start succeeds. On any failure the new player is released here and
            // mPlayer stays null.
            mPlayer = player;
        } catch (Exception e) {
            AMRTCLogger.error(TAG, "play audio failed " + path, e);
            player.release();
        }
    }

    private void stopPlayAudio() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void setConfigIntVar(int key, int value) {
        synchronized (mConfigVars) {
            mConfigVars.put(key, value);
        }
    }

    public int getConfigIntVar(int key) {
        synchronized (mConfigVars) {
            Integer value = mConfigVars.get(key);
            // An unset key reads as 0, exactly like a stored 0.
            return value == null ? 0 : value;
        }
    }

    public void release() {
        stopPlayAudio();
        // The dump is stopped while the factory still exists. The video source is disposed before
        // the factory that created it.
        stopAecDump();
        mCameraOpen = false;
        mCaptureStream = null;
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        if (mFactory != null) {
            mFactory.dispose();
            mFactory = null;
        }
    }

    private static int findCamera(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // When no camera matches the facing, camera 0 is used as long as any camera exists.
        return count > 0 ? 0 : -1;
    }
}
