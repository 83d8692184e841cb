// Stand-in for org.webrtc.PeerConnection of the WebRTC Android SDK (not served by any registry).
// It keeps the offer/answer state machine, writes and reads session descriptions, gathers one
// loopback host candidate per media section and reports ICE as connected once both descriptions
// are set; no media flows. Remote streams are taken from the msid lines of the remote description.
// Callbacks arrive on the connection's own signaling thread, as with the SDK.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Nearly all work that reports back is posted to one daemon executor, so observer callbacks and
 * state changes run one at a time, in the order they were posted. addStream, removeStream,
 * getSenders and createDataChannel change their lists on the caller's thread under the
 * localStreams lock and only post the renegotiation notice. A description is first checked by
 * nextState, then stored, then the signaling state changes, then candidates are gathered (local)
 * or remote streams rebuilt (remote), and last checkIceConnection runs. ssrcOf gives each track id
 * one ssrc, which written descriptions and send stats share.
 */
public class PeerConnection {

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED}

    public enum ContinualGatheringPolicy {GATHER_ONCE, GATHER_CONTINUALLY}

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public boolean enableRtpDataChannel;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final RTCConfiguration configuration;
    private final Observer observer;
    private final ExecutorService signalingThread;
    private volatile Thread signalingThreadOwner;
    private final Random random = new Random();
    private final long sessionId;
    private int sessionVersion;
    private String iceUfrag;
    private String icePwd;

    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<RtpSender> senders = new ArrayList<>();
    private final Map<String, Long> trackSsrcs = new HashMap<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();

    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private volatile boolean iceRestartPending;
    private volatile boolean closed;

    PeerConnection(RTCConfiguration configuration, MediaConstraints constraints, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
        this.signalingThread = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "webrtc-signaling");
            thread.setDaemon(true);
            signalingThreadOwner = thread;
            return thread;
        });
        this.sessionId = Math.abs(random.nextLong() % 1000000000000L);
        newIceCredentials();
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public boolean addStream(MediaStream stream) {
        synchronized (localStreams) {
            if (closed || localStreams.contains(stream)) {
                return false;
            }
            localStreams.add(stream);
            for (AudioTrack track : stream.audioTracks) {
                senders.add(new RtpSender(track, ssrcOf(track)));
            }
            for (VideoTrack track : stream.videoTracks) {
                senders.add(new RtpSender(track, ssrcOf(track)));
            }
        }
        post(() -> observer.onRenegotiationNeeded());
        return true;
    }

    public void removeStream(MediaStream stream) {
        synchronized (localStreams) {
            if (!localStreams.remove(stream)) {
                return;
            }
            List<RtpSender> removed = new ArrayList<>();
            for (RtpSender sender : senders) {
                MediaStreamTrack track = sender.track();
                if (track != null && (stream.audioTracks.contains(track) || stream.videoTracks.contains(track))) {
                    removed.add(sender);
                }
            }
            senders.removeAll(removed);
        }
        post(() -> observer.onRenegotiationNeeded());
    }

    public List<RtpSender> getSenders() {
        synchronized (localStreams) {
            return new ArrayList<>(senders);
        }
    }

    /**
     * label and init are not used, whereas the SDK gives the new channel this label and applies
     * these options.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel();
        synchronized (localStreams) {
            dataChannels.add(channel);
        }
        post(() -> observer.onRenegotiationNeeded());
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            if ("true".equals(constraints == null ? null : constraints.find("IceRestart"))) {
                newIceCredentials();
                iceRestartPending = true;
            }
            List<String[]> sections = new ArrayList<>();
            boolean hasAudio;
            boolean hasVideo;
            synchronized (localStreams) {
                hasAudio = !localAudioTracks().isEmpty();
                hasVideo = !localVideoTracks().isEmpty();
            }
            if (hasAudio || !"false".equals(constraints == null ? null : constraints.find("OfferToReceiveAudio"))) {
                sections.add(new String[]{"audio", "audio"});
            }
            if (hasVideo || !"false".equals(constraints == null ? null : constraints.find("OfferToReceiveVideo"))) {
                sections.add(new String[]{"video", "video"});
            }
            if (!dataChannels.isEmpty()) {
                sections.add(new String[]{"application", "data"});
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeDescription(sections, true)));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription remote = remoteDescription;
            if (closed || signalingState != SignalingState.HAVE_REMOTE_OFFER || remote == null) {
                sdpObserver.onCreateFailure("CreateAnswer called in wrong state: " + signalingState);
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    writeDescription(readSections(remote.description), false)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState next = nextState(true, sdp.type);
            if (closed || next == null) {
                sdpObserver.onSetFailure("SetLocalDescription called in wrong state: " + signalingState);
                return;
            }
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            changeSignalingState(next);
            gatherCandidates(sdp);
            checkIceConnection();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState next = nextState(false, sdp.type);
            if (closed || next == null) {
                sdpObserver.onSetFailure("SetRemoteDescription called in wrong state: " + signalingState);
                return;
            }
            remoteDescription = sdp;
            sdpObserver.onSetSuccess();
            changeSignalingState(next);
            updateRemoteStreams(sdp.description);
            checkIceConnection();
        });
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        post(() -> statsObserver.onComplete(collectStats(track)));
        return true;
    }

    /**
     * As with the SDK, the connection closes on its signaling thread and close() returns after
     * that, so no callback of the connection is still running or runs later.
     */
    public void close() {
        Runnable close = () -> {
            if (closed) {
                return;
            }
            closed = true;
            for (DataChannel channel : dataChannels) {
                channel.setState(DataChannel.State.CLOSED);
            }
            changeSignalingState(SignalingState.CLOSED);
            changeIceConnectionState(IceConnectionState.CLOSED);
        };
        if (closed || Thread.currentThread() == signalingThreadOwner || signalingThread.isShutdown()) {
            close.run();
            return;
        }
        try {
            signalingThread.submit(close).get();
        } catch (java.util.concurrent.RejectedExecutionException | java.util.concurrent.ExecutionException e) {
            close.run();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Only closes and stops the executor; the local streams, their tracks and the senders stay
     * undisposed, unlike the SDK, whose dispose also disposes the added streams and the senders.
     */
    public void dispose() {
        close();
        signalingThread.shutdown();
    }

    // ---------------------------------------------------------------------------------------------

    private void post(Runnable task) {
        if (!signalingThread.isShutdown()) {
            signalingThread.execute(task);
        }
    }

    private void newIceCredentials() {
        iceUfrag = randomToken(4);
        icePwd = randomToken(24);
    }

    private String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    private long ssrcOf(MediaStreamTrack track) {
        Long ssrc = trackSsrcs.get(track.id());
        if (ssrc == null) {
            ssrc = 1000000000L + random.nextInt(1000000000);
            trackSsrcs.put(track.id(), ssrc);
        }
        return ssrc;
    }

    private List<AudioTrack> localAudioTracks() {
        List<AudioTrack> tracks = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            tracks.addAll(stream.audioTracks);
        }
        return tracks;
    }

    private List<VideoTrack> localVideoTracks() {
        List<VideoTrack> tracks = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            tracks.addAll(stream.videoTracks);
        }
        return tracks;
    }

    /**
     * The standard transitions of JSEP; null for a description that is not allowed in the current
     * state.
     */
    private SignalingState nextState(boolean local, SessionDescription.Type type) {
        SignalingState state = signalingState;
        if (type == SessionDescription.Type.OFFER) {
            if (local && (state == SignalingState.STABLE || state == SignalingState.HAVE_LOCAL_OFFER)) {
                return SignalingState.HAVE_LOCAL_OFFER;
            }
            if (!local && (state == SignalingState.STABLE || state == SignalingState.HAVE_REMOTE_OFFER)) {
                return SignalingState.HAVE_REMOTE_OFFER;
            }
            return null;
        }
        boolean provisional = type == SessionDescription.Type.PRANSWER;
        if (local && (state == SignalingState.HAVE_REMOTE_OFFER || state == SignalingState.HAVE_LOCAL_PRANSWER)) {
            return provisional ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.STABLE;
        }
        if (!local && (state == SignalingState.HAVE_LOCAL_OFFER || state == SignalingState.HAVE_REMOTE_PRANSWER)) {
            return provisional ? SignalingState.HAVE_REMOTE_PRANSWER : SignalingState.STABLE;
        }
        return null;
    }

    private void changeSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void changeIceConnectionState(IceConnectionState state) {
        if (iceConnectionState != state) {
            iceConnectionState = state;
            observer.onIceConnectionChange(state);
        }
    }

    private void gatherCandidates(SessionDescription sdp) {
        if (iceGatheringState != IceGatheringState.NEW && !iceRestartPending) {
            return;
        }
        iceGatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(iceGatheringState);
        List<String[]> sections = readSections(sdp.description);
        for (int i = 0; i < sections.size(); i++) {
            int port = 50000 + random.nextInt(10000);
            String candidate = "candidate:" + (1000000 + random.nextInt(9000000)) + " 1 udp 2122260223 127.0.0.1 "
                    + port + " typ host generation 0 ufrag " + iceUfrag;
            observer.onIceCandidate(new IceCandidate(sections.get(i)[1], i, candidate));
        }
        if (configuration == null || configuration.continualGatheringPolicy != ContinualGatheringPolicy.GATHER_CONTINUALLY) {
            iceGatheringState = IceGatheringState.COMPLETE;
            observer.onIceGatheringChange(iceGatheringState);
        }
    }

    /**
     * Both ends are known once both descriptions are set; the loopback check then succeeds at once.
     */
    private void checkIceConnection() {
        if (localDescription == null || remoteDescription == null || closed) {
            return;
        }
        if (iceConnectionState == IceConnectionState.NEW || iceRestartPending) {
            iceRestartPending = false;
            changeIceConnectionState(IceConnectionState.CHECKING);
            changeIceConnectionState(IceConnectionState.CONNECTED);
            observer.onIceConnectionReceivingChange(true);
            for (DataChannel channel : dataChannels) {
                channel.setState(DataChannel.State.OPEN);
            }
        }
    }

    /**
     * Reads the media sections as {kind, mid} pairs in order.
     */
    private static List<String[]> readSections(String description) {
        List<String[]> sections = new ArrayList<>();
        String[] current = null;
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String kind = line.substring(2).split(" ")[0];
                current = new String[]{kind, String.valueOf(sections.size())};
                sections.add(current);
            } else if (line.startsWith("a=mid:") && current != null) {
                current[1] = line.substring("a=mid:".length()).trim();
            }
        }
        return sections;
    }

    private String writeDescription(List<String[]> sections, boolean offer) {
        List<AudioTrack> audioTracks;
        List<VideoTrack> videoTracks;
        List<String> streamIds = new ArrayList<>();
        synchronized (localStreams) {
            audioTracks = localAudioTracks();
            videoTracks = localVideoTracks();
            for (MediaStream stream : localStreams) {
                streamIds.add(stream.getId());
            }
        }
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(++sessionVersion).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        for (String[] section : sections) {
            bundle.append(' ').append(section[1]);
        }
        sdp.append(bundle).append("\r\n");
        sdp.append("a=msid-semantic: WMS");
        for (String id : streamIds) {
            sdp.append(' ').append(id);
        }
        sdp.append("\r\n");
        for (String[] section : sections) {
            String kind = section[0];
            if ("audio".equals(kind)) {
                // The codec list and payload types are fixed and the same in offers and answers,
                // whereas the SDK builds an answer from the codecs that the remote offer lists.
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 103 0 8 126\r\n");
            } else if ("video".equals(kind)) {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96 97\r\n");
            } else {
                sdp.append("m=application 9 DTLS/SCTP 5000\r\n");
            }
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
            sdp.append("a=ice-pwd:").append(icePwd).append("\r\n");
            sdp.append("a=setup:").append(offer ? "actpass" : "active").append("\r\n");
            sdp.append("a=mid:").append(section[1]).append("\r\n");
            if ("application".equals(kind)) {
                sdp.append("a=sctpmap:5000 webrtc-datachannel 1024\r\n");
                continue;
            }
            List<? extends MediaStreamTrack> tracks = "audio".equals(kind) ? audioTracks : videoTracks;
            sdp.append(tracks.isEmpty() ? "a=recvonly\r\n" : "a=sendrecv\r\n");
            sdp.append("a=rtcp-mux\r\n");
            if ("audio".equals(kind)) {
                sdp.append("a=rtpmap:111 opus/48000/2\r\n");
                sdp.append("a=rtcp-fb:111 transport-cc\r\n");
                sdp.append("a=fmtp:111 minptime=10;useinbandfec=1\r\n");
                sdp.append("a=rtpmap:103 ISAC/16000\r\n");
                sdp.append("a=rtpmap:0 PCMU/8000\r\n");
                sdp.append("a=rtpmap:8 PCMA/8000\r\n");
                sdp.append("a=rtpmap:126 telephone-event/8000\r\n");
            } else {
                sdp.append("a=rtpmap:96 VP8/90000\r\n");
                sdp.append("a=rtcp-fb:96 nack\r\n");
                sdp.append("a=rtcp-fb:96 nack pli\r\n");
                sdp.append("a=rtpmap:97 rtx/90000\r\n");
                sdp.append("a=fmtp:97 apt=96\r\n");
            }
            synchronized (localStreams) {
                for (MediaStream stream : localStreams) {
                    List<? extends MediaStreamTrack> streamTracks = "audio".equals(kind) ? stream.audioTracks : stream.videoTracks;
                    for (MediaStreamTrack track : streamTracks) {
                        long ssrc = ssrcOf(track);
                        sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(iceUfrag).append("\r\n");
                        sdp.append("a=ssrc:").append(ssrc).append(" msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
                        sdp.append("a=ssrc:").append(ssrc).append(" mslabel:").append(stream.getId()).append("\r\n");
                        sdp.append("a=ssrc:").append(ssrc).append(" label:").append(track.id()).append("\r\n");
                    }
                }
            }
        }
        return sdp.toString();
    }

    /**
     * Builds the remote streams named by "a=ssrc:N msid:STREAM TRACK" or "a=msid:STREAM TRACK"
     * lines and reports the streams that came and went since the last remote description.
     */
    private void updateRemoteStreams(String description) {
        Map<String, MediaStream> found = new LinkedHashMap<>();
        String kind = null;
        for (String line : description.split("\r?\n")) {
            String msid = null;
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
            } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                msid = line.substring(line.indexOf(" msid:") + " msid:".length());
            } else if (line.startsWith("a=msid:")) {
                msid = line.substring("a=msid:".length());
            }
            if (msid == null || kind == null) {
                continue;
            }
            String[] parts = msid.trim().split(" ");
            if (parts.length < 2 || "-".equals(parts[0])) {
                continue;
            }
            MediaStream stream = found.get(parts[0]);
            if (stream == null) {
                stream = remoteStreams.containsKey(parts[0]) ? remoteStreams.get(parts[0]) : new MediaStream(parts[0]);
                found.put(parts[0], stream);
            }
            if ("audio".equals(kind) && !hasTrack(stream.audioTracks, parts[1])) {
                stream.addTrack(new AudioTrack(parts[1]));
            } else if ("video".equals(kind) && !hasTrack(stream.videoTracks, parts[1])) {
                stream.addTrack(new VideoTrack(parts[1]));
            }
        }
        List<MediaStream> removed = new ArrayList<>();
        for (Map.Entry<String, MediaStream> entry : remoteStreams.entrySet()) {
            if (!found.containsKey(entry.getKey())) {
                removed.add(entry.getValue());
            }
        }
        List<MediaStream> added = new ArrayList<>();
        for (Map.Entry<String, MediaStream> entry : found.entrySet()) {
            if (!remoteStreams.containsKey(entry.getKey())) {
                added.add(entry.getValue());
            }
        }
        remoteStreams.clear();
        remoteStreams.putAll(found);
        for (MediaStream stream : removed) {
            observer.onRemoveStream(stream);
        }
        for (MediaStream stream : added) {
            observer.onAddStream(stream);
            List<MediaStreamTrack> tracks = new ArrayList<>();
            tracks.addAll(stream.audioTracks);
            tracks.addAll(stream.videoTracks);
            for (MediaStreamTrack track : tracks) {
                observer.onAddTrack(new RtpReceiver(), new MediaStream[]{stream});
            }
        }
    }

    private static boolean hasTrack(List<? extends MediaStreamTrack> tracks, String id) {
        for (MediaStreamTrack track : tracks) {
            if (track.id().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Legacy-format reports from what is known: one "ssrc" report per sent and received track and
     * one "VideoBwe" report. No packets flow, so every counter is 0.
     */
    private StatsReport[] collectStats(MediaStreamTrack only) {
        double now = System.currentTimeMillis();
        List<StatsReport> reports = new ArrayList<>();
        synchronized (localStreams) {
            for (RtpSender sender : senders) {
                MediaStreamTrack track = sender.track();
                if (track == null || (only != null && only != track)) {
                    continue;
                }
                long ssrc = ssrcOf(track);
                reports.add(new StatsReport("ssrc_" + ssrc + "_send", "ssrc", now, new StatsReport.Value[]{
                        new StatsReport.Value("ssrc", String.valueOf(ssrc)),
                        new StatsReport.Value("mediaType", track.kind()),
                        new StatsReport.Value("googTrackId", track.id()),
                        new StatsReport.Value("trackId", track.id()),
                        new StatsReport.Value("bytesSent", "0"),
                        new StatsReport.Value("packetsSent", "0"),
                        new StatsReport.Value("packetsLost", "0")}));
            }
        }
        SessionDescription remote = remoteDescription;
        if (remote != null) {
            String kind = null;
            for (String line : remote.description.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    kind = line.substring(2).split(" ")[0];
                } else if (line.startsWith("a=ssrc:") && line.contains(" msid:") && kind != null) {
                    String ssrc = line.substring("a=ssrc:".length(), line.indexOf(' '));
                    String[] msid = line.substring(line.indexOf(" msid:") + " msid:".length()).trim().split(" ");
                    reports.add(new StatsReport("ssrc_" + ssrc + "_recv", "ssrc", now, new StatsReport.Value[]{
                            new StatsReport.Value("ssrc", ssrc),
                            new StatsReport.Value("mediaType", kind),
                            new StatsReport.Value("googTrackId", msid.length > 1 ? msid[1] : msid[0]),
                            new StatsReport.Value("bytesReceived", "0"),
                            new StatsReport.Value("packetsReceived", "0"),
                            new StatsReport.Value("packetsLost", "0")}));
                }
            }
        }
        reports.add(new StatsReport("bweforvideo", "VideoBwe", now, new StatsReport.Value[]{
                new StatsReport.Value("googAvailableSendBandwidth", "0"),
                new StatsReport.Value("googAvailableReceiveBandwidth", "0"),
                new StatsReport.Value("googTransmitBitrate", "0"),
                new StatsReport.Value("googRetransmitBitrate", "0")}));
        return reports.toArray(new StatsReport[0]);
    }
}
