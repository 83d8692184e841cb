// Stand-in for org.webrtc.RtpParameters of the WebRTC Android SDK: the encodings of a sender.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public static class Encoding {
        public boolean active = true;
        public Long ssrc;

        Encoding(Long ssrc) {
            this.ssrc = ssrc;
        }
    }

    public final List<Encoding> encodings = new ArrayList<>();
}
