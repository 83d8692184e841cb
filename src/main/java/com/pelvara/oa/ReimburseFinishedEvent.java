package com.pelvara.oa;

/**
 * Posted when an approval was decided or otherwise finished, so the approval lists reload.
 */
public class ReimburseFinishedEvent {
}
