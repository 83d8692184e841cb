package com.pelvara.app.oa.projects.contract.view;

/**
 * Whether a collapsible panel is open or closed.
 */
public enum State {
    OPEN,
    CLOSE
}
