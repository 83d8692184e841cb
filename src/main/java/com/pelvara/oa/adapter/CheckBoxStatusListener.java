package com.pelvara.oa.adapter;

import com.pelvara.oa.model.ChatData;

import java.util.List;

/**
 * Told when the checked conversations of ChatListSelecteAdapter change.
 */
public interface CheckBoxStatusListener {

    void onSelectionChanged(List<ChatData> selected);
}
