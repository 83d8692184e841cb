/*
 * Wraps an AMSDKMeetingClient for the meeting UI, passing every call not overridden here to the
 * wrapped client, while audio and video flags are read once when the wrapper is built. The
 * userInfoBased flag picks whether name, detail and avatar come from an AliMeetingUserInfo
 * user-data object or from the client's properties. PropertyChange compares two such snapshots to
 * find which UI values changed, and snapshots sort by join time.
 */
package com.alibaba.alimeeting.uisdk.model

import android.content.Context
import com.alibaba.alimeeting.uisdk.AliMeetingUserInfo
import com.alibaba.alimeeting.uisdk.R
import com.obravex.meeting.api.member.AMSDKMeetingClient

class Participant(
    val client: AMSDKMeetingClient,
    private val userInfoBased: Boolean
) : AMSDKMeetingClient by client, Comparable<Participant> {
    enum class ChangeableProperty {
        IS_AUDIO_ON,
        IS_VIDEO_ON,
        USER_INFO
    }

    class PropertyChange(private val oldParticipant: Participant, val newParticipant: Participant) {
        /**
         * Recomputed on every read, and an empty set means no tracked value changed; user info
         * counts as changed when any of name, detail or avatar differs.
         */
        val changedProperties: Set<ChangeableProperty>
            get() {
                val properties = mutableSetOf<ChangeableProperty>()

                if (oldParticipant.audioOn != newParticipant.audioOn) {
                    properties.add(ChangeableProperty.IS_AUDIO_ON)
                }

                if (oldParticipant.videoOn != newParticipant.videoOn) {
                    properties.add(ChangeableProperty.IS_VIDEO_ON)
                }

                if (oldParticipant.getClientId() != newParticipant.getClientId() ||
                    oldParticipant.getDetail() != newParticipant.getDetail() ||
                    oldParticipant.getDisplayAvatarUrl() != newParticipant.getDisplayAvatarUrl()
                ) {
                    properties.add(ChangeableProperty.USER_INFO)
                }

                return properties
            }

        /**
         * Chains changes: merging A→B with B→C gives A→C, so a value that flips and flips back
         * shows as unchanged and the middle snapshot is dropped.
         */
        fun merge(nextChange: PropertyChange): PropertyChange {
            return PropertyChange(oldParticipant, nextChange.newParticipant)
        }
    }

    // Audio and video state are captured once, when the participant is created
    private val audioOn = client.isLocal()

    /**
     * Like audioOn, read from the client once, so later changes on the client show only in a newer
     * Participant.
     */
    private val videoOn = client.isAudioEnabled()

    /**
     * Earlier joiners sort first: join times 400 and 1000 give -600.
     */
    override fun compareTo(other: Participant) = (getJoinTime() - other.getJoinTime()).toInt()

    /**
     * Null when getClientId() is null and no context is given.
     */
    fun getDisplayNameOrDefault(context: Context?) = getClientId() ?: context?.getString(R.string.meeting_participant)

    /**
     * Overrides the delegated call, so getDisplayNameOrDefault and PropertyChange see the
     * user-info name when userInfoBased; null if user data is absent or of another type.
     */
    override fun getClientId(): String? {
        return if (userInfoBased) {
            (getUserData() as? AliMeetingUserInfo)?.displayName
        } else {
            client.getClientId()
        }
    }

    fun getDetail(): String? {
        return if (userInfoBased) {
            (getUserData() as? AliMeetingUserInfo)?.detail
        } else {
            propertyDetail
        }
    }

    /**
     * Missing properties count as empty. Dept "Sales" with job "Lead" gives "Sales - Lead"; if
     * only one is non-blank, that one is returned; if both are blank, groupName is returned, which
     * may be empty.
     */
    private val propertyDetail : String
        get() {
            val deptName = getProperty("deptName") ?: ""
            val jobDesc = getProperty("jobDesc") ?: ""
            val groupName = getProperty("groupName") ?: ""
            return if (deptName.isBlank() && jobDesc.isBlank()) {
                groupName
            } else if (deptName.isBlank() || jobDesc.isBlank()) {
                if (deptName.isBlank()) jobDesc else deptName
            } else {
                "$deptName - $jobDesc"
            }
        }

    /**
     * Uses the same source switch as getClientId and getDetail.
     */
    fun getDisplayAvatarUrl(): String? {
        return if (userInfoBased) {
            (getUserData() as? AliMeetingUserInfo)?.avatarUrl
        } else {
            getProperty("avatarUrl")
        }
    }

    /**
     * The local user's own participant, which the SDK reports through isScreenSharing().
     */
    fun isPublisher() = isScreenSharing()

    fun hasAudio() = audioOn

    fun hasVideo() = videoOn

    /**
     * The user id that AliMeetingDataSource.getUserInfos takes.
     */
    val userId: String?
        get() = getProperty("userId")

    /**
     * The meeting's sponsor, marked by the "sponsor" attribute of its member entry.
     */
    val isSponsor: Boolean
        get() = getProperty("sponsor")?.toBoolean() == true

    /**
     * Returns the value frozen at construction instead of asking the client.
     */
    override fun isLocal() = audioOn

    override fun isAudioEnabled() = videoOn

    /**
     * Only getDisplayName() counts, so two snapshots of one client are equal even if their audio or video
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        // Accepts any AMSDKMeetingClient, including an unwrapped one, and compares the delegated
        // getDisplayName() rather than the overridden getClientId().
        return other is AMSDKMeetingClient && other.getDisplayName() == getDisplayName()
    }

    /**
     * Matches equals, so snapshots of one client collide in hash sets and map keys.
     */
    override fun hashCode(): Int {
        return getDisplayName().hashCode()
    }
}
