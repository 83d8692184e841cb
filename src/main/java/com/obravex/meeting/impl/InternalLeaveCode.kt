package com.obravex.meeting.impl

/**
 * Declares a singleton object with no members, state or behavior.
 */
object InternalLeaveCode
