/*
 * Abstract entry point for a meeting session. It joins with a map from AMSDKMeetingConfig.Builder
 * and a callback, and can then leave or finish the meeting, query clients and status, and request
 * media stats. create loads the implementation class by name through reflection and calls its
 * public no-argument constructor.
 */
package com.obravex.meeting.api

import com.obravex.meeting.api.member.AMSDKMeetingClient

abstract class AMSDKMeetingManager {

    abstract fun joinMeeting(param: Map<String, Any?>, listener: AMSDKMeetingCallBack);

    abstract fun leaveMeeting()

    abstract fun getPublisherClient(): AMSDKMeetingClient?

    abstract fun getStatus(): AMSDKMeetingStatus

    abstract fun getAllClients(): List<AMSDKMeetingClient>

    abstract fun isMCU(): Boolean

    abstract fun getOnlineClients(): List<AMSDKMeetingClient>

    abstract fun getClient(id: String?): AMSDKMeetingClient?

    abstract fun getSDKVersion(): String

    @Deprecated("")
    abstract fun getAttribute(key: String): Any?

    abstract fun enableHDVideo(client: AMSDKMeetingClient, enable: Boolean);

    abstract fun finishMeeting();

    abstract fun getMediaStats(listener: AMSDKMediaStatusCallBack);

    @Deprecated("")
    abstract fun startShareScreen()

    @Deprecated("")
    abstract fun stopShareScreen()

    companion object {

        @JvmStatic
        fun create(): AMSDKMeetingManager {
            // Throws if the class is not on the classpath or has no public no-argument
            // constructor, and the cast throws if the class does not extend this one.
            val clazz = Class.forName("com.obravex.meeting.impl.AMSDKMeetingManagerImpl");
            val constructor = clazz.getConstructor();
            return constructor.newInstance() as AMSDKMeetingManager;
        }
    }
}
