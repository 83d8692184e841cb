// Stand-in for org.webrtc.DataChannel of the WebRTC Android SDK: follows the state of its peer
// connection (open once ICE connects, closed with it); no peer receives what is sent.
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Only setState, which the connection calls, and dispose change the state; setState tells the
 * observer of each real change, and dispose tells no one.
 */
public class DataChannel {
    public static class Init {
        public boolean ordered = true;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED
    }

    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel() {
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public boolean send(Buffer buffer) {
        return state == State.OPEN && buffer != null;
    }

    public void dispose() {
        observer = null;
        state = State.CLOSED;
    }

    void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        Observer current = observer;
        if (current != null) {
            current.onStateChange();
        }
    }
}
