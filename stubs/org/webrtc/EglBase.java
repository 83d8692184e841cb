// Stand-in for org.webrtc.EglBase of the WebRTC Android SDK: a shared rendering context; nothing
// is rendered by the stand-in, so the context holds no EGL state.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
