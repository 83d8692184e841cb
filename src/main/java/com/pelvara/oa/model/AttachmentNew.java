package com.pelvara.oa.model;

public class AttachmentNew {
}
