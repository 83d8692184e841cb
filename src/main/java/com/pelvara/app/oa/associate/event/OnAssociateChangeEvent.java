package com.pelvara.app.oa.associate.event;

/**
 * Tells comment lists that the links of a record have changed.
 */
public class OnAssociateChangeEvent {
}
