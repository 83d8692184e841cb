/*
 * Declares an empty singleton object with no state or behavior.
 */
package com.obravex.meeting.impl.member

object AMSDKMeetingRoom {

}
