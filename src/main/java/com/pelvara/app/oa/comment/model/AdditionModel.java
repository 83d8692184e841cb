package com.pelvara.app.oa.comment.model;

import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;

/**
 * A marked span of a comment text: from/len give the span, type what it is (51 and 52 carry the
 * linked object in link).
 */
public class AdditionModel implements Serializable {
    public int type;
    public int from;
    public int len;
    public CommonFileModel link;
}
