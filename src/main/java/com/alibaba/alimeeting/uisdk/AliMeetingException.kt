/*
 * Signals SDK usage errors; its internal constructor means only code in this module can create
 * one.
 */
package com.alibaba.alimeeting.uisdk

/**
 * UISDK异常
 *
 */
class AliMeetingException : RuntimeException {
    internal constructor(errMsg: String) : super(errMsg)

}
