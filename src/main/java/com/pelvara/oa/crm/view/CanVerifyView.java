/*
 * Contract for a view that checks its own input and returns true when it passes.
 */
package com.pelvara.oa.crm.view;

public interface CanVerifyView {

    boolean verify();
}
