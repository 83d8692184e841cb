package com.pelvara.oa.sdk.image.display;

/**
 * How a loaded picture is cut: as it is, as a circle, or with rounded corners.
 */
public enum DisplayShape {
    DEFAULT, CIRCLE, ROUND
}
