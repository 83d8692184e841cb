/*
 * Callbacks for scroll phases and a top margin value for an inbox list.
 */
package com.pelvara.oa.mail.view;

public interface IFInboxScrollListener {
    void scrollFling();

    void scrollIdle();

    void scrollMove();

    void setTopMargin(int topMargin);
}
