package com.pelvara.app.oa.projects;

/**
 * A presenter of the project module. destroy() drops the view and cancels pending loads.
 */
public interface BasePresenter {

    void destroy();
}
