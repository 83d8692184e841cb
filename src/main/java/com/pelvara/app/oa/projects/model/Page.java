package com.pelvara.app.oa.projects.model;

import java.util.List;

/**
 * One page of the dragged view pager: the items it shows.
 */
public interface Page<T> {

    List<T> getData();

    void setData(List<T> data);
}
