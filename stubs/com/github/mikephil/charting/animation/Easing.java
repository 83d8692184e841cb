// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.animation;

/**
 * Names of animation curves.
 */
public class Easing {

    public enum EasingOption {
        Linear, EaseInOutQuad
    }
}
