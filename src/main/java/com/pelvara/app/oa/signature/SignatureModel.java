package com.pelvara.app.oa.signature;

import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;

/**
 * A saved signature of the user: its id and the uploaded image file.
 */
public class SignatureModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private CommonFileModel signature;

    public String getId() {
        return id;
    }

    public CommonFileModel getSignature() {
        return signature;
    }
}
