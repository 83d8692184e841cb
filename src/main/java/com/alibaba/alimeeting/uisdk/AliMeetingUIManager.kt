/*
 * Holds process-wide SDK hooks and starts the meeting UI. A host app registers an optional data
 * source and an optional UI controller through the setters before calling join. join checks that
 * meeting details can be obtained, records the application context and launches the meeting
 * activity. Registered values stay in the singleton until they are replaced, and passing null
 * clears them.
 */
package com.alibaba.alimeeting.uisdk

import android.content.Context
import android.support.annotation.MainThread
import android.support.v4.app.FragmentActivity
import android.view.View
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger
import io.reactivex.Single
import kotlin.jvm.JvmStatic

object AliMeetingUIManager {

    @JvmStatic
    var appContext: Context? = null
        private set


    @JvmStatic
    fun getDataSource(): AliMeetingDataSource? {
        return sDataSource
    }

    @JvmStatic
    fun getUiController(): AliMeetingUiController? {
        return uiController
    }

    @JvmStatic
    fun setDataSource(dataSource: AliMeetingDataSource?) {
        sDataSource = dataSource
    }

    @JvmStatic
    fun setUiController(controller: AliMeetingUiController?) {
        uiController = controller
    }

    val version: String = "1.0.0.1"


    @JvmStatic
    fun join(context: Context, config: AliMeetingJoinConfig) {
        // Details must come from the config or from a data source; with neither, join throws
        // before storing the context or launching anything.
        if (config.meetingDetailConfig == null
                && sDataSource == null) {
            throw AliMeetingException("加入会议失败，未设置会议详情，有两种方法提供会议详情，\n"
                    + "1. 通过 AliMeetingJoinConfig.Builder#meetingDetailConfig 提供，适用场景：入会之前已经获取到会议详情信息\n" +
                    "2. 通过实现  AliMeetingUIManager.AliMeetingDataSource#getDetailInfo 接口，进入UI界面后获取，适用场景： 入会之前未获取到相关信息\n")
        }
        // The application context is kept instead of the passed one, so an Activity given as
        // context is not held by this singleton.
        appContext = context.applicationContext
        AMUISDKLogger.setEnabled(AMUISDKLogger.isDebuggable)
        MeetingSessionActivity.launch(config, context)
    }

    private var sDataSource: AliMeetingDataSource? = null
    private var uiController: AliMeetingUiController? = null

    /**
     * 会议数据源
     */
    interface AliMeetingDataSource {
        /**
         * 获取会议信息
         *
         * @param meetingCode 会议号
         * @return Single<AliMeetingDetailConfig>
         */
        fun getMeetingDetail(userId: String, meetingCode: String): Single<AliMeetingDetailConfig>

        /**
         * 获取会议用户信息
         *
         * @param userIds 待获取用户信息列表user ids
         * @return Single<Map<String, AliMeetingUserInfo>>
         */
        fun getUserInfos(userIds: List<String>): Single<Map<String, AliMeetingUserInfo>>
    }

    /**
     * Its show method is marked for the main thread and receives the content view, the host
     * activity and a brief of who is in the meeting.
     */
    interface AliMeetingUiController {
        @MainThread
        fun show(contentView: View, fragmentActivity: FragmentActivity, brief: AliMeetingBrief)
    }
}
