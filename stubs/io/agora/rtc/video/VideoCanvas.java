/*
 * Stand-in for io.agora.rtc.video.VideoCanvas of the Agora RTC SDK (not served by any registry
 * here): the view a local or remote video would be drawn into, with its render mode and uid.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view) {
        this(view, 1, 0);
    }

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
