package com.pelvara.oa.crm.controller;

import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.ArrayList;

/**
 * The dictionary items picked in CustomerDictsActivity; requestCode tells which dictionary
 * (see CustomerStatusController.REQUEST_*).
 */
public class SelectionResultEvent {
    public int requestCode;
    public ArrayList<DictItem> items;

    public SelectionResultEvent(int requestCode, ArrayList<DictItem> items) {
        this.requestCode = requestCode;
        this.items = items;
    }
}
