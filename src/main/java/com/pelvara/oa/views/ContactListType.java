package com.pelvara.oa.views;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type of the id list (users, departments, groups) an ApprovalCatogoryView reads from a
 * contact value.
 */
public class ContactListType extends TypeToken<ArrayList<String>> {

    public ContactListType(ApprovalCatogoryView view) {
    }
}
