/*
 * Declares an empty singleton object that has no members or state.
 */
package com.obravex.meeting.impl.initialize

object AMSDKChannelType
