package com.obravex.mediasdk.log;

import java.util.Map;

/**
 * Receives the media SDK's log output once set through AMRTCLogger.init.
 */
public interface AMRTCLoggerPrinter {
    void printRecord(String tag, String key, Map<String, String> params);

    void printInfo(String tag, String msg);

    void printDebug(String tag, String msg);

    void printWarn(String tag, String msg);

    void printError(String tag, String msg, Throwable e);

    void printEvent(String module, String event, Map<String, String> map);
}
