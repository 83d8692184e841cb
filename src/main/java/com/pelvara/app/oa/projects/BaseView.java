package com.pelvara.app.oa.projects;

/**
 * The screen side of the project module's presenters: it is handed its presenter and shows or
 * hides a loading state for it.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

    void showLoading();

    void dismissLoading();
}
