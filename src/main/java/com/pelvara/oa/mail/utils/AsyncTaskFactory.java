package com.pelvara.oa.mail.utils;

public class AsyncTaskFactory {
    public interface IFDownloadMailCallBack {}
}
