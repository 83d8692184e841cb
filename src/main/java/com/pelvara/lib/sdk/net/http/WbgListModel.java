package com.pelvara.lib.sdk.net.http;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list reply: the items of this page and the total number of items on the server.
 */
public class WbgListModel<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public int total;
    public List<T> items;
}
