/*
 * Root contract: every meeting config exposes its shared common configuration.
 */
package com.obravex.meeting.impl.initialize

interface IAMSDKBaseMeetingConfig {
    fun getCommonConfig(): AMSDKCommonMeetingConfig
}
