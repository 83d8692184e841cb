package com.obravex.meeting.impl.member

/**
 * @property AMSDK_TYPE_INIT 加入房间初始化
 * @property AMSDK_TYPE_KICK 踢出房间
 * @property AMSDK_TYPE_ADD_MEMBER 新增成员
 * @property AMSDK_TYPE_REMOVE_MEMBER 移出成员
 * @property AMSDK_TYPE_MAIN_SPEAKER_CHANGE 主讲人变动
 * @property AMSDK_TYPE_RINGING 呼叫成员
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.LOCAL_VARIABLE)
annotation class AMSDKUserMsgType

/**
 * Values 0 to 5 are matched in AMSDKUserMsg.getTypeName; a new type needs a branch there too.
 */
internal const val AMSDK_TYPE_INIT = 0
internal const val AMSDK_TYPE_KICK = 1
internal const val AMSDK_TYPE_ADD_MEMBER = 2
internal const val AMSDK_TYPE_REMOVE_MEMBER = 3
internal const val AMSDK_TYPE_MAIN_SPEAKER_CHANGE = 4
internal const val AMSDK_TYPE_RINGING = 5
