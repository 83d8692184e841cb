// Stand-in for org.webrtc.PeerConnectionFactory of the WebRTC Android SDK: creates the stand-in
// tracks, streams and peer connections; no media engine runs behind them.
package org.webrtc;

public class PeerConnectionFactory {
    private boolean aecDumpRunning;

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(rtcConfig, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    /**
     * There is no audio processing to dump; the file descriptor is only accepted.
     */
    public boolean startAecDump(int fileDescriptor, int fileSizeLimitBytes) {
        aecDumpRunning = fileDescriptor >= 0;
        return aecDumpRunning;
    }

    public void stopAecDump() {
        aecDumpRunning = false;
    }

    public void dispose() {
        aecDumpRunning = false;
    }
}
