package com.pelvara.app.oa.hrm.model;

/**
 * Posted when a probation or contract reminder has been marked done, so reminder lists reload.
 */
public class RegularizationEvent {
}
