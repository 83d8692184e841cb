/*
 * Sorts office app items into three lists (main, more and hidden). Each list starts empty, and the
 * getters return the live lists, so callers change them in place. deepClone gives the copy new
 * lists that hold the same item references: adding or removing items in one Workbench leaves the
 * other untouched, but both share the items.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作台相关信息
 */
public class Workbench  implements Serializable{

    private List<OfficeAppItem> mainConsoleComponentList = new ArrayList<>();
    private List<OfficeAppItem> moreConsoleComponentList = new ArrayList<>();
    private List<OfficeAppItem> hiddenConsoleComponentList = new ArrayList<>();

    public Workbench deepClone(){
        Workbench workbench =  new Workbench();
        workbench.getMainConsoleComponentList().addAll(this.mainConsoleComponentList);
        workbench.getMoreConsoleComponentList().addAll(this.moreConsoleComponentList);
        workbench.getHiddenConsoleComponentList().addAll(this.hiddenConsoleComponentList);
        return workbench;
    }

    public List<OfficeAppItem> getHiddenConsoleComponentList() {
        return hiddenConsoleComponentList;
    }

    public List<OfficeAppItem> getMainConsoleComponentList() {
        return mainConsoleComponentList;
    }

    public List<OfficeAppItem> getMoreConsoleComponentList() {
        return moreConsoleComponentList;
    }
}
