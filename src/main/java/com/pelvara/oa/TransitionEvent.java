package com.pelvara.oa;

/**
 * Posted by a tab screen of the main host so that the host applies the enter and exit animations
 * of the screen just started.
 */
public class TransitionEvent {

    public int enterAnim;
    public int exitAnim;

    public TransitionEvent(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }
}
