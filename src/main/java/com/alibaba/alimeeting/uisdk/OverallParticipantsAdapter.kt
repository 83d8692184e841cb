/*
 * Lists the meeting's participants in a RecyclerView, leaving out screen-share clients, and
 * redraws every row whenever the view model's overallParticipantList LiveData changes. The adapter
 * subscribes to that LiveData when it is attached to a RecyclerView and unsubscribes when it is
 * detached. Each row's holder fills in the name, detail, avatar and audio icons from one
 * Participant. It also wires taps to audio toggling and to the hang-up dialog, and the two
 * constructor flags decide who may use those actions.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.Observer
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger
import com.alibaba.alimeeting.uisdk.util.BitmapUtil
import com.alibaba.alimeeting.uisdk.util.ToastMaster
import com.obravex.meeting.api.member.AMSDKClientType

class OverallParticipantsAdapter(
    private val activity: FragmentActivity, private val viewModel: MeetingSessionViewModel,
    private val onlyMasterCanMuteAudio: Boolean,
    private val onlyMasterCanHangUp: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        AMUISDKLogger.logDebug(this, "OverallParticipants", "create with params, onlyMasterCanMuteAudio:$onlyMasterCanMuteAudio onlyMasterCanHangUp:$onlyMasterCanHangUp")
    }

    /**
     * One observer instance is kept so that the same object can be removed in
     * onDetachedFromRecyclerView. It ignores the new list and calls notifyDataSetChanged, which
     * makes getItemCount and onBindViewHolder read the LiveData again.
     */
    private val participantsObserver = Observer<List<Participant>> { participants -> this@OverallParticipantsAdapter.notifyDataSetChanged() }

    /**
     * With the activity as lifecycle owner, delivery also stops when the activity is destroyed,
     * even if detach never runs.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        viewModel.overallParticipantList
            .observe(activity, participantsObserver)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        viewModel.overallParticipantList.removeObserver(participantsObserver)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_meeting_overall_participants, parent, false)
        return OverallParticipantItemViewHolder(activity, view, viewModel, onlyMasterCanMuteAudio, onlyMasterCanHangUp)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position indexes into the filtered list, not the raw LiveData list: with raw [A,
        // screen share, B], position 1 binds B. A null list binds nothing.
        val viewHolder = holder as OverallParticipantItemViewHolder
        val participants = visibleParticipants
        if (participants != null) {
            viewHolder.bind(participants[position])
        }
    }

    override fun getItemCount(): Int {
        // Returns 0 until the LiveData has a value, so the list starts empty.
        val participants = visibleParticipants
        return participants?.size ?: 0
    }

    // Screen-share streams are not listed as participants.
    private val visibleParticipants: List<Participant>?
        get() {
            val participants = viewModel.overallParticipantList.value
            if (participants != null) {
                // The list is filtered again on each call, so the count and the binding agree as
                // long as the LiveData value does not change between them.
                return participants.toList().filter { participant -> participant.getClientType() != AMSDKClientType.TYPE_SCREEN_SHARE }
            }
            return null
        }

    class OverallParticipantItemViewHolder(
        private val activity: FragmentActivity,
        itemView: View,
        private val viewModel: MeetingSessionViewModel,
        private val onlyMasterCanMuteAudio: Boolean,
        private val onlyMasterCanHangUp: Boolean
    ) :
        RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView
        private val infoView: TextView
        private val avatarView: ImageView
        private val audioView: ImageView
        private val audioTalkingView: ImageView
        private val removeView: ImageView

        init {
            nameView = itemView.findViewById<View>(R.id.txtName) as TextView
            infoView = itemView.findViewById<View>(R.id.txtInfo) as TextView
            avatarView = itemView.findViewById<View>(R.id.imgAvatar) as ImageView
            audioView = itemView.findViewById<View>(R.id.imgAudio) as ImageView
            audioTalkingView = itemView.findViewById<View>(R.id.imgAudioTalking) as ImageView
            removeView = itemView.findViewById<View>(R.id.imgRemove) as ImageView
        }

        fun bind(participant: Participant) {
            // Sponsors get the sponsor suffix appended to their display name.
            nameView.text = if (participant.isSponsor) participant.getDisplayNameOrDefault(itemView.context) + itemView.context.getString(R.string.meeting_suffix_sponsor) else participant.getDisplayNameOrDefault(itemView.context)
            infoView.text = participant.getDetail()

            BitmapUtil.displayImage(participant.getDisplayAvatarUrl(), avatarView, activity)

            // With audio, the talking icon is shown over a hidden, activated audio icon. Without
            // audio, the plain audio icon shows in its deactivated state and the talking icon is
            // hidden.
            if (participant.hasAudio()) {
                audioView.isActivated = true
                if (participant.isSubscribed()) {
                    audioView.visibility = View.INVISIBLE
                    audioTalkingView.visibility = View.VISIBLE
                } else {
                    audioView.visibility = View.INVISIBLE
                    audioTalkingView.visibility = View.VISIBLE
                }
            } else {
                audioView.isActivated = false
                audioView.visibility = View.VISIBLE
                audioTalkingView.visibility = View.INVISIBLE
            }

            audioView.invalidate()

            // Both icons route to the same handler, and only one of them is visible at a time.
            audioView.setOnClickListener { handleMuteAudio(participant) }
            audioTalkingView.setOnClickListener { handleMuteAudio(participant) }

            removeView.setOnClickListener { showRemoveDialog(participant) }

            // Under onlyMasterCanHangUp, the remove button shows when the main speaker is a
            // sponsor or this row's participant is a publisher. Otherwise it is hidden only when
            // isCurrentUserUnnamed is true. The listener is set in every case, but an INVISIBLE
            // view receives no taps.
            val mainSpeaker = viewModel.getMainSpeaker()
            if (onlyMasterCanHangUp) {
                if ((mainSpeaker != null && mainSpeaker.isSponsor) || participant.isPublisher()) {
                    removeView.visibility = View.VISIBLE
                } else {
                    removeView.visibility = View.INVISIBLE
                }
            } else {
                if (isCurrentUserUnnamed) {
                    removeView.visibility = View.INVISIBLE
                } else {
                    removeView.visibility = View.VISIBLE
                }
            }
        }

        private fun handleMuteAudio(participant: Participant) {
            val mainSpeaker = viewModel.getMainSpeaker()
            // The check runs again at tap time, so it uses the current main speaker rather than
            // the one seen at bind. For example, with onlyMasterCanMuteAudio set and a non-sponsor
            // main speaker, tapping a non-publisher shows the tip toast instead of toggling audio.
            // A null main speaker always refuses under that flag.
            val isCanDo = if (onlyMasterCanMuteAudio) (mainSpeaker != null && (mainSpeaker.isSponsor or participant.isPublisher())) else !isCurrentUserUnnamed
            AMUISDKLogger.logDebug(this, "OverallParticipants", "handle mute audio action, can do:" + isCanDo +
                    " " + mainSpeaker?.isSponsor + "  " + participant.isPublisher())
            if (isCanDo) {
                viewModel.toggleParticipantAudio(participant)
            } else {
                val content = activity.getString(R.string.meeting_can_not_mute_audio_tips)
                // The toast is skipped if the string resource is empty.
                if (!TextUtils.isEmpty(content)) {
                    ToastMaster.showToastText(content, activity)
                }
            }
        }

        /**
         * True when getMainSpeaker returns null or a participant without a client id; it is
         * recomputed on every read.
         */
        private val isCurrentUserUnnamed: Boolean
            private get() {
                val mainSpeaker = viewModel.getMainSpeaker()
                return null == mainSpeaker || isNameEmpty(mainSpeaker)
            }

        private fun showRemoveDialog(participant: Participant) {
            showHangupOthersDialog(participant, viewModel, activity)
        }

        /**
         * Checks the client id, not the display name; an empty string counts the same as null.
         */
        private fun isNameEmpty(participant: Participant): Boolean {
            return null == participant.getClientId() || participant.getClientId()!!.length == 0
        }
    }

    companion object {
    }
}
