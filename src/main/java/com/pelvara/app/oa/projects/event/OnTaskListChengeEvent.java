/*
 * Carries task list refresh parameters. The first constructor sets only type; the second sets
 * resId, sort and subParams and leaves type at 0.
 */
package com.pelvara.app.oa.projects.event;

import java.util.Map;

public class OnTaskListChengeEvent {
    public int type;
    public Map<String, String> subParams;
    public int sort = -1;
    public int resId = -1;

    public OnTaskListChengeEvent(int type) {
        this.type = type;
    }

    public OnTaskListChengeEvent(int resId, int sort, Map<String, String> subParams) {
        this.sort = sort;
        this.resId = resId;
        this.subParams = subParams;
    }
}
