package com.pelvara.app.oa.search;

import java.util.ArrayList;

/**
 * The document types chosen in SelectDocTypeActivity, with the text to show for them.
 */
public class SelectDocTypeResultEvent {
    private String docTypeText;
    private ArrayList<String> docTypes;

    public SelectDocTypeResultEvent(String docTypeText, ArrayList<String> docTypes) {
        this.docTypeText = docTypeText;
        this.docTypes = docTypes;
    }

    public String getDocTypeText() {
        return docTypeText;
    }

    public ArrayList<String> getDocTypes() {
        return docTypes;
    }
}
