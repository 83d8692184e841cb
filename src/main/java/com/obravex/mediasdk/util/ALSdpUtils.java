/*
 * Rewrites SDP text line by line before it is sent. It can read the opus aafec value, set opus
 * fmtp parameters and nack feedback, add a stream tag after the timing line, and turn the first
 * video ssrc into a three-layer simulcast group. Each rewrite splits the text with splitLines,
 * which accepts LF or CRLF and drops empty lines, and rebuilds it with joinLines, which ends every
 * line, the last included, with CRLF. The fmtp helpers parse a line into an ordered key map and
 * write it back, so existing keys keep their place and new keys go at the end.
 */
package com.obravex.mediasdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites of session descriptions before they are sent to the media server.
 */
public class ALSdpUtils {

    private static final String LINE_END = "\r\n";
    /**
     * Finds rtpmap lines naming opus in any letter case and captures the payload type, e.g. "111"
     * from "a=rtpmap:111 opus/48000/2"; findOpusPayload uses the first match.
     */
    private static final Pattern OPUS_RTPMAP = Pattern.compile("^a=rtpmap:(\\d+) opus/", Pattern.CASE_INSENSITIVE);
    private static final String SATURN_TAG = "a=x-saturn-stream:";

    /**
     * The "aafec" parameter of the opus fmtp line, or "" when there is none.
     */
    public static String al_sdpByGetAAFecVersion(String sdp) {
        if (TextUtils.isEmpty(sdp)) {
            return "";
        }
        // Only the fmtp line of the first opus payload is read, and with several such lines the
        // first one wins.
        String payload = findOpusPayload(splitLines(sdp));
        if (payload == null) {
            return "";
        }
        for (String line : splitLines(sdp)) {
            if (line.startsWith("a=fmtp:" + payload + " ")) {
                String value = readFmtp(line).get("aafec");
                return value == null ? "" : value;
            }
        }
        return "";
    }

    /**
     * Writes the opus settings into the fmtp line of the opus payload and adds or drops its nack
     * feedback line.
     */
    public static String al_sdpByModifyOpusParam(OpusParam param, String sdp) {
        List<String> lines = splitLines(sdp);
        String payload = findOpusPayload(lines);
        // Unchanged input is returned exactly as given, while any rewrite is returned in the
        // normalized CRLF form.
        if (payload == null || param == null) {
            return sdp;
        }
        String fmtpPrefix = "a=fmtp:" + payload + " ";
        String nackLine = "a=rtcp-fb:" + payload + " nack";
        List<String> result = new ArrayList<>(lines.size() + 2);
        boolean hasFmtp = false;
        for (String line : lines) {
            if (line.startsWith(fmtpPrefix)) {
                hasFmtp = true;
                break;
            }
        }
        for (String line : lines) {
            // Every existing nack line of the opus payload is dropped, and one is written back
            // after the fmtp line only when param.nack is set, so repeated calls do not stack
            // them.
            if (line.equals(nackLine)) {
                continue;
            }
            if (line.startsWith(fmtpPrefix)) {
                // Keys already on the line are overwritten in place, keys the line lacks are
                // appended, and any other keys are kept.
                Map<String, String> values = readFmtp(line);
                applyOpusParam(values, param);
                result.add(writeFmtp(fmtpPrefix, values));
                if (param.nack) {
                    result.add(nackLine);
                }
                continue;
            }
            result.add(line);
            if (!hasFmtp && line.startsWith("a=rtpmap:" + payload + " ")) {
                // Written right after the rtpmap line when the description has no fmtp line yet.
                Map<String, String> values = new LinkedHashMap<>();
                applyOpusParam(values, param);
                result.add(writeFmtp(fmtpPrefix, values));
                if (param.nack) {
                    result.add(nackLine);
                }
            }
        }
        return joinLines(result);
    }

    /**
     * Tags the description with the stream id and type of the local stream, replacing an earlier
     * tag. The tag is a session-level line placed after the timing line.
     */
    public static String al_sdpByInsertingSaturnTagWithStreamId(String streamId, String type, String sdp) {
        if (TextUtils.isEmpty(streamId) || TextUtils.isEmpty(sdp)) {
            return sdp;
        }
        List<String> lines = splitLines(sdp);
        List<String> result = new ArrayList<>(lines.size() + 1);
        boolean inserted = false;
        for (String line : lines) {
            // Any earlier tag is dropped, so the description ends up with one tag.
            if (line.startsWith(SATURN_TAG)) {
                continue;
            }
            result.add(line);
            // Inserted after the first t= line only; without such a line, the tag goes at the end.
            if (!inserted && line.startsWith("t=")) {
                // Example: stream "s1" with an empty type gives "a=x-saturn-stream:s1 main".
                result.add(SATURN_TAG + streamId + " " + (TextUtils.isEmpty(type) ? "main" : type));
                inserted = true;
            }
        }
        if (!inserted) {
            result.add(SATURN_TAG + streamId + " " + (TextUtils.isEmpty(type) ? "main" : type));
        }
        return joinLines(result);
    }

    /**
     * Adds two more layers to the first video source, so the video section carries a simulcast
     * group of three ssrcs: the original one and the two derived from it.
     */
    public static String al_sdpByInsertingSSRCGroupSIM(String sdp) {
        List<String> lines = splitLines(sdp);
        int videoStart = -1;
        // The video section runs from the first m=video line up to the next m= line, or to the end
        // of the text.
        int videoEnd = lines.size();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("m=")) {
                if (videoStart >= 0) {
                    videoEnd = i;
                    break;
                }
                if (line.startsWith("m=video")) {
                    videoStart = i;
                }
            }
        }
        if (videoStart < 0) {
            return sdp;
        }
        String ssrc = null;
        int firstSsrcLine = -1;
        List<String> ssrcAttributes = new ArrayList<>();
        for (int i = videoStart; i < videoEnd; i++) {
            String line = lines.get(i);
            if (line.startsWith("a=ssrc-group:")) {
                // A section that already has any ssrc group is left as is, so applying the rewrite
                // a second time changes nothing.
                return sdp;
            }
            if (line.startsWith("a=ssrc:")) {
                // The ssrc is the text between "a=ssrc:" and the first space.
                String current = line.substring("a=ssrc:".length(), line.indexOf(' '));
                if (ssrc == null) {
                    ssrc = current;
                    firstSsrcLine = i;
                }
                // Only the attributes of the first ssrc are copied; lines for other ssrcs in the
                // section stay as they are and get no layers.
                if (current.equals(ssrc)) {
                    ssrcAttributes.add(line.substring(line.indexOf(' ') + 1));
                }
            }
        }
        if (ssrc == null) {
            return sdp;
        }
        // SSRCs are 32-bit, so the derived values wrap: a base of 4294967295 gives 0 and 1.
        long base = Long.parseLong(ssrc);
        String second = String.valueOf((base + 1) % 4294967296L);
        String third = String.valueOf((base + 2) % 4294967296L);
        List<String> result = new ArrayList<>(lines.size() + ssrcAttributes.size() * 2 + 1);
        for (int i = 0; i < lines.size(); i++) {
            // The group line goes just before the first ssrc line. Example: "a=ssrc:100 cname:x"
            // and "a=ssrc:100 msid:s t" give "a=ssrc-group:SIM 100 101 102" there, and at the end
            // of the section "a=ssrc:101 cname:x", "a=ssrc:101 msid:s t", "a=ssrc:102 cname:x",
            // "a=ssrc:102 msid:s t".
            if (i == firstSsrcLine) {
                result.add("a=ssrc-group:SIM " + ssrc + " " + second + " " + third);
            }
            result.add(lines.get(i));
            if (i == videoEnd - 1) {
                for (String attribute : ssrcAttributes) {
                    result.add("a=ssrc:" + second + " " + attribute);
                }
                for (String attribute : ssrcAttributes) {
                    result.add("a=ssrc:" + third + " " + attribute);
                }
            }
        }
        return joinLines(result);
    }

    private static void applyOpusParam(Map<String, String> values, OpusParam param) {
        values.put("minptime", String.valueOf(param.minPtime));
        values.put("useinbandfec", param.useInbandFec ? "1" : "0");
        values.put("maxaveragebitrate", String.valueOf(param.maxAverageBitrate));
        values.put("maxplaybackrate", String.valueOf(param.maxPlaybackRate));
        values.put("stereo", param.stereo ? "1" : "0");
        values.put("usedtx", param.useDtx ? "1" : "0");
        // An aaFec of 0 or less removes the key instead of writing it.
        if (param.aaFec > 0) {
            values.put("aafec", String.valueOf(param.aaFec));
        } else {
            values.remove("aafec");
        }
    }

    private static String findOpusPayload(List<String> lines) {
        for (String line : lines) {
            Matcher matcher = OPUS_RTPMAP.matcher(line);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    private static Map<String, String> readFmtp(String line) {
        Map<String, String> values = new LinkedHashMap<>();
        int space = line.indexOf(' ');
        if (space < 0) {
            return values;
        }
        // Splits on ';' after the first space; a key without '=' gets an empty value, e.g.
        // "a=fmtp:111 foo;x=1" gives {foo:"", x:"1"}.
        for (String item : line.substring(space + 1).split(";")) {
            String trimmed = item.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            int equals = trimmed.indexOf('=');
            if (equals < 0) {
                values.put(trimmed, "");
            } else {
                values.put(trimmed.substring(0, equals), trimmed.substring(equals + 1));
            }
        }
        return values;
    }

    private static String writeFmtp(String prefix, Map<String, String> values) {
        StringBuilder builder = new StringBuilder(prefix);
        boolean first = true;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (!first) {
                builder.append(';');
            }
            builder.append(entry.getKey());
            // Empty values are written as a bare key, matching how readFmtp reads them.
            if (!entry.getValue().isEmpty()) {
                builder.append('=').append(entry.getValue());
            }
            first = false;
        }
        return builder.toString();
    }

    private static List<String> splitLines(String sdp) {
        List<String> lines = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String joinLines(List<String> lines) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line).append(LINE_END);
        }
        return builder.toString();
    }
}
