package com.alibaba.alimeeting.uisdk

import android.text.TextUtils
import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger
import java.util.Comparator

/**
 * @hide
 * 参会者排序比较器,参会者列表排序规则如下（优先级递减）：
 * <pre>
 * 1. 焦点用户
 * 2. 正在说话
 * 3. 没有手动断开成员
</pre> *
 */
internal class FocusParticipantComparator : Comparator<Participant> {

    private var focusUuid: String? = null

    override fun compare(o1: Participant?, o2: Participant?): Int {
        return compareParticipants(o1, o2)
    }

    fun setFocusUuid(uuid: String) {
        this.focusUuid = uuid
    }

    /**
     * Clears only when uuid is the current focus, so clearing an older focus keeps a newer one.
     */
    fun clearFocus(uuid: String) {
        if (TextUtils.equals(focusUuid, uuid)) {
            focusUuid = null
        }
    }

    fun compareParticipants(participant: Participant?, other: Participant?): Int {
        // Same reference or both null gives 0. A null participant sorts after any non-null one.
        if (participant == other) return 0
        if (participant == null) return 1
        if (other == null) return -1


        // The participant whose getDisplayName() matches focusUuid always sorts first.
        if (TextUtils.equals(participant.getDisplayName(), focusUuid)) {
            AMUISDKLogger.logDebug(this, "ParticipantComparator", participant.getClientId().toString() + "-" + participant.getDisplayName() + " focus")
            return -1
        } else if (TextUtils.equals(other.getDisplayName(), focusUuid)) {
            AMUISDKLogger.logDebug(this, "ParticipantComparator", other.getClientId().toString() + "-" + other.getDisplayName() + " focus")
            return 1
        }

        // A participant counts as speaking only when isSubscribed() is true and isPublisher() is false.
        val pIsSpeaking = participant.isSubscribed() && !participant.isPublisher()
        val oIsSpeaking = other.isSubscribed() && !other.isPublisher()

        if (pIsSpeaking && !oIsSpeaking) {
            return -1
        }

        if (oIsSpeaking && !pIsSpeaking) {
            return 1
        }

        // After speakers, participants with isPublisher() true come before the rest.
        if (participant.isPublisher() != other.isPublisher()) {
            return if (participant.isPublisher()) {
                -1
            } else {
                1
            }
        }

        // The final tie-break is getDisplayName()'s hash code, so the order is fixed for a given set of ids but
        // not alphabetical.
        return java.lang.Long.compare(participant.getDisplayName().hashCode().toLong(), other.getDisplayName().hashCode().toLong())
    }
}
