package com.pelvara.design;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

/**
 * A double tap acts once; each listener keeps its own window, and a tap after the window acts
 * again.
 */
public class OnSingleClickListenerTest {

    private final StringBuilder clicks = new StringBuilder();

    private OnSingleClickListener listener(final String name) {
        return new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clicks.append(name);
            }
        };
    }

    @Test
    public void repeatedTapsWithinTheWindowAreDropped() throws Exception {
        OnSingleClickListener send = listener("s");
        OnSingleClickListener back = listener("b");
        send.onClick(null);
        send.onClick(null);
        back.onClick(null);
        Thread.sleep(700);
        send.onClick(null);
        assertEquals("sbs", clicks.toString());
    }
}
