package com.pelvara.oa.mail.mail;

public abstract class Folder {
    public enum OpenMode {}
    public enum FolderType {}
    public enum FolderClass {}
}
