package com.pelvara.app.oa.projects.event;

/**
 * Posted when a contract is done with, so an open create screen closes.
 */
public class OnFinishContractCreatEvent {
}
