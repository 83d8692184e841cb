// Stand-in for org.webrtc.MediaStream of the WebRTC Android SDK: a named group of tracks.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups an id with audio and video tracks; addTrack skips duplicates, and dispose disposes each
 * track, then empties both lists.
 */
public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean addTrack(AudioTrack track) {
        return !audioTracks.contains(track) && audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return !videoTracks.contains(track) && videoTracks.add(track);
    }

    public void dispose() {
        for (AudioTrack track : audioTracks) {
            track.dispose();
        }
        for (VideoTrack track : videoTracks) {
            track.dispose();
        }
        audioTracks.clear();
        videoTracks.clear();
    }

    @Override
    public String toString() {
        return "[" + id + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
