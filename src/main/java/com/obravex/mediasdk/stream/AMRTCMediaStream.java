/*
 * Holds a local or remote WebRTC MediaStream together with the views that render its first video
 * track. initStream builds local media through the connection's factory and reports success or
 * failure to the callback. setMediaStream swaps the underlying stream and moves each registered
 * view from the old first video track to the new one. playWithView and stopPlayWithView keep the
 * view list and the track's sinks in step. The kind of stream (main or screen) comes from the
 * options' mtype, while the net grade and status are plain values that callers store and read.
 */
package com.obravex.mediasdk.stream;

import com.obravex.mediasdk.connection.AMRTCMediaConnection;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.render.AMRTCRenderView;
import com.obravex.mediasdk.rtc.AMRTCMediaFactory;

import org.webrtc.MediaStream;
import org.webrtc.VideoTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local or remote stream of a media connection together with the views that show its video. A
 * remote stream may exist before its media arrives; views added meanwhile are attached once it
 * does.
 */
public class AMRTCMediaStream {

    private static final String TAG = "AMRTCMediaStream";

    private final AMRTCMediaStreamOptions mOptions;
    private final AMRTCMediaStreamEventCallback mCallback;
    /**
     * Copy-on-write, so each loop below walks a snapshot, which lets stopAllPlayView remove views
     * while iterating.
     */
    private final List<AMRTCRenderView> mVideoSinks = new CopyOnWriteArrayList<>();
    /**
     * Volatile, and isHasVideo reads it into a local once, so its null check and its use see the
     * same stream.
     */
    private volatile MediaStream mMediaStream;
    /**
     * Set only by a successful initStream and null for remote streams, so remote views are never
     * mirrored here.
     */
    private AMRTCMediaFactory mMediaFactory;
    /**
     * -1 until updateNetGrade is called.
     */
    private int mNetGrade = -1;
    private String mNetStatus = "NORMAL";

    public AMRTCMediaStream(AMRTCMediaStreamOptions options, AMRTCMediaStreamEventCallback callback) {
        this(options, null, callback);
    }

    public AMRTCMediaStream(AMRTCMediaStreamOptions options, MediaStream mediaStream, AMRTCMediaStreamEventCallback callback) {
        this.mOptions = options;
        this.mMediaStream = mediaStream;
        this.mCallback = callback;
    }

    /**
     * Creates the local media with the factory of the connection and reports the outcome to the
     * callback. A camera that gives no track leaves the stream with audio only.
     */
    public void initStream(AMRTCMediaConnection connection) {
        // A null connection is handled like a released factory: CreateFailed is reported and no
        // field changes.
        AMRTCMediaFactory factory = connection == null ? null : connection.getMediaFactory();
        if (factory == null) {
            AMRTCLogger.error(TAG, "init stream failed, media factory is released");
            if (mCallback != null) {
                mCallback.onMediaStreamChange(this, AMRTCMediaStreamState.AMRTCMediaStreamStateCreateFailed);
            }
            return;
        }
        mMediaFactory = factory;
        MediaStream stream = factory.createLocalMediaStream(getStreamId());
        if (mOptions.isAudio()) {
            // The audio track id is the stream id plus "_audio", e.g. "s1_audio" for stream "s1";
            // the video track takes the stream id itself.
            stream.addTrack(factory.createAudioTrack(getStreamId() + "_audio"));
        }
        if (mOptions.isVideo()) {
            VideoTrack videoTrack = factory.createVideoTrackWithTrackId(getStreamId(), mOptions.isUseBackCamera(),
                    mOptions.getvWidth(), mOptions.getvHeight(), mOptions.isUseBeaty(), mOptions.getvFps(), this);
            if (videoTrack != null) {
                stream.addTrack(videoTrack);
                // Capture starts only when a track was made; when the camera gives no track,
                // CameraError is reported and the stream still goes on to report CreateSuccess.
                factory.startCameraCapture();
                if (mCallback != null) {
                    mCallback.onCameraEvent(AMRTCMediaStreamEventCallback.CameraEvent.CameraOpened);
                }
            } else if (mCallback != null) {
                mCallback.onCameraEvent(AMRTCMediaStreamEventCallback.CameraEvent.CameraError);
            }
        }
        // Goes through setMediaStream rather than the field, so views added by playWithView before
        // init are attached to the new video track.
        setMediaStream(stream);
        if (mCallback != null) {
            mCallback.onMediaStreamChange(this, AMRTCMediaStreamState.AMRTCMediaStreamStateCreateSuccess);
        }
    }

    public String getStreamId() {
        return mOptions.getId();
    }

    public MediaStream getMediaStream() {
        return mMediaStream;
    }

    /**
     * The views move from the old video track to the new one.
     */
    public void setMediaStream(MediaStream mediaStream) {
        // Only the first video track of each stream carries the views; any other video tracks are
        // ignored.
        VideoTrack oldTrack = firstVideoTrack(mMediaStream);
        if (oldTrack != null) {
            for (AMRTCRenderView view : mVideoSinks) {
                oldTrack.removeSink(view);
            }
        }
        // Passing null detaches every view but keeps them in the list, ready for a later stream.
        mMediaStream = mediaStream;
        VideoTrack newTrack = firstVideoTrack(mediaStream);
        if (newTrack != null) {
            for (AMRTCRenderView view : mVideoSinks) {
                newTrack.addSink(view);
            }
        }
    }

    public boolean isLocal() {
        return mOptions.isLocal();
    }

    public boolean isMain() {
        // A missing mtype counts as main, matching getType.
        return mOptions.getMtype() == null || "main".equals(mOptions.getMtype());
    }

    public boolean isHasScreen() {
        // A prefix match, so any mtype beginning with "screen" counts.
        return mOptions.getMtype() != null && mOptions.getMtype().startsWith("screen");
    }

    public boolean isHasVideo() {
        // A screen share reports no video even when it carries a video track.
        if (isHasScreen()) {
            return false;
        }
        MediaStream stream = mMediaStream;
        // Before media arrives (stream null), the answer falls back to the options, so a remote
        // stream built with the default video=true reports video.
        return stream != null ? !stream.videoTracks.isEmpty() : mOptions.isVideo();
    }

    public String getType() {
        return mOptions.getMtype() == null ? "main" : mOptions.getMtype();
    }

    public List<AMRTCRenderView> getVideoSink() {
        return mVideoSinks;
    }

    public void playWithView(AMRTCRenderView view) {
        if (view == null) {
            return;
        }
        // The list holds each view once, but the sink is added to the track on every call.
        if (!mVideoSinks.contains(view)) {
            mVideoSinks.add(view);
        }
        // Mirroring follows the current camera, and only for local streams that went through
        // initStream.
        if (isLocal() && mMediaFactory != null) {
            view.setMirror(mMediaFactory.isFrontCamera());
        }
        VideoTrack track = firstVideoTrack(mMediaStream);
        // With no track yet, the view waits in the list until setMediaStream attaches it.
        if (track != null) {
            track.addSink(view);
        }
    }

    public void stopPlayWithView(AMRTCRenderView view) {
        if (view == null) {
            return;
        }
        // Removed from the list even when there is no track, so a later setMediaStream will not
        // attach it.
        mVideoSinks.remove(view);
        VideoTrack track = firstVideoTrack(mMediaStream);
        if (track != null) {
            track.removeSink(view);
        }
    }

    public void stopAllPlayView() {
        // Iterates a snapshot of the copy-on-write list, so the removals inside stopPlayWithView
        // do not disturb the loop; the list ends empty.
        for (AMRTCRenderView view : mVideoSinks) {
            stopPlayWithView(view);
        }
    }

    public void stopPlay() {
        stopAllPlayView();
    }

    /**
     * Mirrors the local views while the front camera captures, when mirrorFrontCamera is set.
     */
    public void checkLocalStreamRender(boolean mirrorFrontCamera) {
        if (!isLocal() || mMediaFactory == null) {
            return;
        }
        // Example: mirrorFrontCamera false while the front camera captures gives false, which
        // undoes the mirroring that playWithView applied.
        boolean mirror = mirrorFrontCamera && mMediaFactory.isFrontCamera();
        for (AMRTCRenderView view : mVideoSinks) {
            view.setMirror(mirror);
            view.disableFpsReduction();
        }
    }

    /**
     * Detaches and forgets every view, then drops the reference to the stream, so isHasVideo falls
     * back to the options afterwards.
     */
    public void close() {
        stopPlay();
        mMediaStream = null;
    }

    public int getNetGrade() {
        return mNetGrade;
    }

    public void updateNetGrade(int netGrade) {
        this.mNetGrade = netGrade;
    }

    public String getNetStatus() {
        return mNetStatus;
    }

    public void updateNetStatus(String netStatus) {
        this.mNetStatus = netStatus;
    }

    private static VideoTrack firstVideoTrack(MediaStream stream) {
        // Returns null for a null stream or for one without video; every caller treats that as
        // nothing to attach or detach.
        if (stream == null || stream.videoTracks.isEmpty()) {
            return null;
        }
        return stream.videoTracks.get(0);
    }

    @Override
    public String toString() {
        return "AMRTCMediaStream{" + getStreamId() + ", local:" + isLocal() + ", type:" + getType() + ", media:" + mMediaStream + "}";
    }
}
