/*
 * detectLocalTurnServerWithIceServices starts one thread that probes the servers one after
 * another. probe parses each url and bind does the UDP exchange. Results collect in two lists
 * owned by that thread. The relay list is sorted before the handler runs, and the local IPv4
 * address comes from getLocalIpAddress.
 */
package com.obravex.mediasdk.connection;

import android.content.Context;

import com.obravex.mediasdk.log.AMRTCLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

/**
 * Probes the given ICE servers with STUN binding requests over UDP: every server that answers
 * gives the public address it saw, and the TURN servers among them are listed by round trip time.
 * The handler is called once, from a worker thread, when all servers were tried.
 */
public class AMRTCMediaLocalTurnDetect {

    private static final String TAG = "AMRTCMediaLocalTurnDetect";
    /**
     * bind waits at most 1.5 s for an answer, so N silent servers delay the handler by about N×1.5
     * s plus name lookups.
     */
    private static final int TIMEOUT_MS = 1500;
    /**
     * The STUN magic cookie placed in every request header. It is also the XOR key for
     * XOR-MAPPED-ADDRESS values.
     */
    private static final int MAGIC_COOKIE = 0x2112A442;

    private final Context mContext;
    private final AMRTCDetectCompletionHandler mHandler;
    private final Random mRandom = new Random();

    public AMRTCMediaLocalTurnDetect(Context context, AMRTCDetectCompletionHandler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void detectLocalTurnServerWithIceServices(final List<AMRTCIceServer> iceServers) {
        // Copied so that changes the caller makes to its list during probing do not affect the
        // thread.
        final List<AMRTCIceServer> servers = new ArrayList<>(iceServers);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AMRTCDetectPublicInfo> publicInfo = new ArrayList<>();
                List<AMRTCDetectRelayInfo> relayInfo = new ArrayList<>();
                for (AMRTCIceServer server : servers) {
                    probe(server, publicInfo, relayInfo);
                }
                // Fastest relay first. Collections.sort is stable, so relays with equal rtt keep
                // their probe order.
                Collections.sort(relayInfo, new Comparator<AMRTCDetectRelayInfo>() {
                    @Override
                    public int compare(AMRTCDetectRelayInfo o1, AMRTCDetectRelayInfo o2) {
                        return Long.compare(o1.getRtt(), o2.getRtt());
                    }
                });
                mHandler.onDetectComplete(publicInfo.isEmpty() ? null : publicInfo,
                        relayInfo.isEmpty() ? null : relayInfo, getLocalIpAddress());
            }
        }, TAG).start();
    }

    private void probe(AMRTCIceServer server, List<AMRTCDetectPublicInfo> publicInfo, List<AMRTCDetectRelayInfo> relayInfo) {
        String url = server.getUrl();
        if (url == null) {
            return;
        }
        // stun:host:port, turn:host:port?transport=udp; TCP and TLS servers are not probed.
        int colon = url.indexOf(':');
        // A url without a colon gets an empty scheme, and the whole url is taken as the address.
        String scheme = colon < 0 ? "" : url.substring(0, colon);
        // A scheme ending in "s" (stuns, turns) means TLS, which is skipped like TCP.
        if (url.contains("transport=tcp") || scheme.endsWith("s")) {
            return;
        }
        String address = url.substring(colon + 1);
        int query = address.indexOf('?');
        if (query >= 0) {
            address = address.substring(0, query);
        }
        // "turn:h:3479?transport=udp" gives host "h" and port 3479. "stun:h" has no port part and
        // gets the default STUN port 3478.
        int portSeparator = address.lastIndexOf(':');
        String host = portSeparator < 0 ? address : address.substring(0, portSeparator);
        int port = 3478;
        try {
            if (portSeparator >= 0) {
                port = Integer.parseInt(address.substring(portSeparator + 1));
            }
        } catch (NumberFormatException e) {
            // A non-numeric port skips the server without probing it.
            return;
        }
        // The time covers the whole bind call, so rtt includes name lookup and socket setup.
        long start = System.currentTimeMillis();
        InetAddress[] mapped = new InetAddress[1];
        int mappedPort = bind(host, port, mapped);
        if (mappedPort < 0) {
            return;
        }
        long rtt = System.currentTimeMillis() - start;
        // mapped[0] is always filled when bind returns 0 or more.
        publicInfo.add(new AMRTCDetectPublicInfo(mapped[0].getHostAddress(), mappedPort, url));
        // Only turn schemes are listed as relays. A stun server adds public info only.
        if (scheme.startsWith("turn")) {
            relayInfo.add(new AMRTCDetectRelayInfo(url, server.getUsername(), server.getCredential(), rtt));
        }
    }

    /**
     * Sends one binding request and reads the mapped address of the answer; -1 when none came.
     */
    private int bind(String host, int port, InetAddress[] mapped) {
        DatagramSocket socket = null;
        try {
            // A 20-byte STUN header with no attributes: bytes 0–1 hold type 0x0001 (binding
            // request), bytes 2–3 hold length 0, bytes 4–7 the cookie, and bytes 8–19 a random
            // transaction id.
            byte[] request = new byte[20];
            request[1] = 0x01;
            writeInt(request, 4, MAGIC_COOKIE);
            byte[] transaction = new byte[12];
            mRandom.nextBytes(transaction);
            System.arraycopy(transaction, 0, request, 8, 12);
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT_MS);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), port));
            byte[] buffer = new byte[512];
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            socket.receive(answer);
            // 0x0101 is a binding success response. Error responses and packets shorter than a
            // header give -1.
            if (answer.getLength() < 20 || buffer[0] != 0x01 || buffer[1] != 0x01) {
                return -1;
            }
            int length = ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
            int offset = 20;
            // The message length counts attribute bytes after the header. Capping at the received
            // length keeps the scan inside the packet: length 12 with 32 bytes received gives end
            // 32.
            int end = Math.min(20 + length, answer.getLength());
            while (offset + 4 <= end) {
                int type = ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
                int attributeLength = ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
                int value = offset + 4;
                // Accepts XOR-MAPPED-ADDRESS (0x0020) or MAPPED-ADDRESS (0x0001) with the IPv4
                // family byte 0x01. The first one found wins.
                if ((type == 0x0020 || type == 0x0001) && attributeLength >= 8 && buffer[value + 1] == 0x01) {
                    boolean xor = type == 0x0020;
                    int mappedPort = ((buffer[value + 2] & 0xff) << 8) | (buffer[value + 3] & 0xff);
                    byte[] ip = new byte[4];
                    System.arraycopy(buffer, value + 4, ip, 0, 4);
                    if (xor) {
                        // The port is XORed with the cookie's top half, 0x2112: 0x3E82 on the wire
                        // gives 0x1F90, i.e. 8080. The IP bytes are XORed with the cookie bytes in
                        // order.
                        mappedPort ^= MAGIC_COOKIE >>> 16;
                        for (int i = 0; i < 4; i++) {
                            ip[i] ^= (byte) (MAGIC_COOKIE >>> (24 - 8 * i));
                        }
                    }
                    mapped[0] = InetAddress.getByAddress(ip);
                    return mappedPort;
                }
                // Values are padded to 4 bytes: an attribute at 20 with length 5 moves the next
                // one to 20+4+8 = 32.
                offset = value + ((attributeLength + 3) & ~3);
            }
        } catch (Exception e) {
            // Timeouts, lookup failures and other socket errors are logged and end in -1.
            AMRTCLogger.warn(TAG, "binding request to " + host + ":" + port + " failed " + e);
        } finally {
            // Closes the socket on every path, including the early returns.
            if (socket != null) {
                socket.close();
            }
        }
        return -1;
    }

    /**
     * Writes big-endian, so the cookie lands as bytes 21 12 A4 42.
     */
    private static void writeInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }

    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Returns the first non-loopback IPv4 address in interface order. It returns null when
            // there is none or the lookup fails.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AMRTCLogger.warn(TAG, "read local address failed " + e);
        }
        return null;
    }
}
