package com.pelvara.oa;

/**
 * Asks a shown CustomerDetailActivity to reload the customer's follow-up people.
 */
public class CustomerReloadEvent {
}
