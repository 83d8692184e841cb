package com.pelvara.app.oa.crm.view;

/**
 * A form view that checks its own input.
 */
public interface CanVerifyView {
    boolean verify();
}
