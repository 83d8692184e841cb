package com.pelvara.oa.mail;

public class Account extends BaseAccount {
    public enum FolderMode {}
    public enum Searchable {}
    public enum SortType {}
    public enum QuoteStyle {}
    public enum MessageFormat {}
    public enum DeletePolicy {}
}
