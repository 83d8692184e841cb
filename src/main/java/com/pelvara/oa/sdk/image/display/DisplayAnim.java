package com.pelvara.oa.sdk.image.display;

/**
 * How a loaded picture appears: at once, or fading in.
 */
public enum DisplayAnim {
    NONE, FADE_IN
}
