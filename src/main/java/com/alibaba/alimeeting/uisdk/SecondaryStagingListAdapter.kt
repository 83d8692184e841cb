/*
 * Shows every staging participant except the first as small video tiles in a RecyclerView. When
 * attached, the adapter observes the view model's staging list, drops its first entry, diffs the
 * rest against its own copy with DiffCallback, and then replaces that copy. Changed items arrive
 * as Participant.PropertyChange payloads, which are merged and routed to the holder method for
 * each changed property. Full binds attach video through ParticipantVideoHolderHelper, and
 * recycled holders release it. Tapping a tile hands its participant back to the view model's
 * updateStagingParticipants.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.Observer
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.util.BitmapUtil
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.render.AMSDKEglBase
import pl.droidsonroids.gif.GifImageView

/**
 * 次级成员列表显示
 */
internal class SecondaryStagingListAdapter(private val activity: FragmentActivity, private val eglBase: AMSDKEglBase,
                                           private val viewModel: MeetingSessionViewModel) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter's own copy of the displayed list. Positions and the item count index into it,
     * and only the observer below changes it, after diffing.
     */
    private val participants = mutableListOf<Participant>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Frees the video bound to this tile when it scrolls off, so a recycled holder does not
        // keep rendering a participant it no longer shows.
        releaseVideo(holder as SecondaryStagingItemViewHolder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The observer is tied to the activity's lifecycle, so updates arrive only while that
        // activity is active.
        viewModel.stagingParticipantList.observe(activity, Observer {
            // Null emissions are ignored. For example, a staging list [A, B, C] is shown as [B,
            // C], and a list [A] or [] is shown as empty.
            it?.dropFirst()?.let {
                val diffResult =
                        DiffUtil.calculateDiff(DiffCallback(participants, it))
                diffResult.dispatchUpdatesTo(this)
                // The copy must be replaced only after calculateDiff has run. DiffCallback reads
                // this same list object rather than a snapshot, so clearing it first would make
                // every old item look removed.
                participants.apply {
                    clear()
                    addAll(it)
                }
            }
        })
    }

    /**
     * Returns a new empty list for size 0 or 1. Otherwise it returns a subList view of the source,
     * and addAll then copies that view's elements into participants.
     */
    private fun List<Participant>.dropFirst(): List<Participant> {
        return if (this.size > 1) {
            subList(1, this.size)
        } else {
            mutableListOf()
        }
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): SecondaryStagingItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_meeting_secondary_staging, parent, false)
        return SecondaryStagingItemViewHolder(
                view,
                viewModel,
                eglBase
        )
    }

    override fun getItemCount(): Int {
        return participants.size
    }

    fun releaseVideo(holder: SecondaryStagingItemViewHolder) {
        ParticipantVideoHolderHelper.releaseBoundParticipant(holder.videoHolder)
    }

    fun bindParticipant(holder: SecondaryStagingItemViewHolder, position: Int) {
        participantAt(position)?.let { holder.bind(it) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindParticipant(holder as SecondaryStagingItemViewHolder, position)
    }

    fun bindPayloads(holder: SecondaryStagingItemViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload, the base implementation falls through to the two-argument
        // onBindViewHolder, which does a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Every payload here comes from DiffCallback.getChangePayload. Several changes queued
            // before one rebind are folded left to right with merge, so the holder handles them
            // all in one pass.
            val reducedPropertyChange = payloads.map { it as Participant.PropertyChange }.reduce { acc, next ->
                acc.merge(next)
            }

            reducedPropertyChange.changedProperties.forEach {
                when (it) {
                    Participant.ChangeableProperty.IS_AUDIO_ON -> {
                        holder.updateAudioState(reducedPropertyChange.newParticipant)
                    }
                    Participant.ChangeableProperty.IS_VIDEO_ON -> {
                        // Refreshes the name and switches between the video container and the
                        // placeholder. The render view bound earlier stays attached.
                        holder.bindInfo(reducedPropertyChange.newParticipant)
                    }
                    Participant.ChangeableProperty.USER_INFO -> {
                        holder.updateUserInfo(reducedPropertyChange.newParticipant)
                    }
                    else -> {

                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindPayloads(holder as SecondaryStagingItemViewHolder, position, payloads)
    }

    private fun participantAt(position: Int): Participant? {
        return participants[position]
    }

    /**
     * Holds the views of one tile. bind does the full setup, and the update methods redraw only
     * the parts a property change affects.
     */
    class SecondaryStagingItemViewHolder(view: View, private val viewModel: MeetingSessionViewModel,
                                         private val eglBase: AMSDKEglBase)
        : RecyclerView.ViewHolder(view) {

        // 视图容器
        private val rootView: View = view
        // 视频显示容器
        private val container: ViewGroup = view.findViewById<ViewGroup>(R.id.container)!!
        // 视频渲染容器
        val videoHolder: ViewGroup = view.findViewById<ViewGroup>(R.id.videoHolder)!!
        // 无视频时显示的占位视图
        private val videoOffPlaceholder: View = view.findViewById<View>(R.id.videoOffPlaceholderContainer)!!
        // 无视频时显示的占位头像
        private val videoOffAvatar: ImageView = view.findViewById<ImageView>(R.id.videoOffAvatar)!!
        // 麦克风打开或关闭的标识icon
        private val audioStateIcon: ImageView = view.findViewById<ImageView>(R.id.imgAudioState)!!
        // 成员名
        private val nameText: TextView = view.findViewById<TextView>(R.id.txtVideoOnParticipantName)!!
        // 发言状态的动效
        private val talkingIcon: GifImageView = view.findViewById<GifImageView>(R.id.imgAudioStateTalking)!!

        // 若参与成员包含视频数据则为视频渲染容器分配视频数据，否则显示因无视频数据导致的占位视图
        fun bind(participant: Participant) {
            // The listener is set again on each full bind, so a reused holder reports its current
            // participant instead of the one it showed before.
            container.setOnClickListener { viewModel.updateStagingParticipants(participant) }
            // A reused holder may still carry the previous participant's render view, so that view
            // is released before the new one is bound.
            ParticipantVideoHolderHelper.releaseBoundParticipant(videoHolder)
            ParticipantVideoHolderHelper.bindParticipant(videoHolder, participant, eglBase)
            updateAudioState(participant)
            bindInfo(participant)
        }

        // 成员信息变化时更新视频显示状态
        fun bindInfo(participant: Participant) {
            nameText.text = displayName(participant)
            updateVideoState(participant)
        }

        // 根据视频状态更新视频渲染容器的显示
        private fun updateVideoState(participant: Participant) {
            // Screen-share clients always get the placeholder with the screen-share icon, even
            // when hasVideo is true. Other participants without video get their avatar image.
            val isScreenSharing = participant.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE
            if (participant.hasVideo() && !isScreenSharing) {
                videoHolder.visibility = VISIBLE
                videoOffPlaceholder.visibility = INVISIBLE
            } else {
                videoHolder.visibility = INVISIBLE
                videoOffPlaceholder.visibility = VISIBLE
                if (isScreenSharing) {
                    videoOffAvatar.setImageDrawable(ContextCompat
                            .getDrawable(rootView.context, R.drawable.ic_meeting_screen_share))
                } else {
                    BitmapUtil.displayImage(participant.getDisplayAvatarUrl(), videoOffAvatar, rootView.context)
                }
            }
        }

        // 计算用户名
        private fun displayName(participant: Participant): String {

            // The publisher is always labeled with a fixed string instead of its own name. A null
            // display name becomes an empty string.
            if (participant.isPublisher()) {
                return container.context.getString(R.string.meeting_participant_publisher)
            }

            return participant.getDisplayNameOrDefault(container.context) ?: ""
        }

        // 用户信息变化时更新用户名显示及视频状态
        fun updateUserInfo(participant: Participant) {
            nameText.text = displayName(participant)
            updateVideoState(participant)
        }

        // 音频状态变化时更新音频状态icon
        fun updateAudioState(participant: Participant) {
            // The talking animation shows only when audio is on and subscribed. Otherwise the
            // static icon shows, and its activated state still follows hasAudio. For example,
            // audio on but not subscribed gives an activated static icon.
            if (participant.hasAudio() && participant.isSubscribed()) {
                audioStateIcon.visibility = INVISIBLE
                talkingIcon.visibility = VISIBLE
            } else {
                audioStateIcon.visibility = VISIBLE
                talkingIcon.visibility = INVISIBLE
            }
            audioStateIcon.isActivated = participant.hasAudio()
        }
    }

    /**
     * Compares the adapter's current list with the new one. Identity uses Participant equality,
     * and content comparison and payloads both use PropertyChange.
     */
    private class DiffCallback(private val oldItems: List<Participant>,
                               private val newItems: List<Participant>) : DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Items are treated as the same participant when equals holds between them. A changed
            // item then gets a change notification instead of a remove and an insert.
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]

            // Contents match when PropertyChange finds no changed properties. Otherwise the same
            // comparison becomes the payload consumed by bindPayloads.
            return Participant.PropertyChange(oldItem, newItem).changedProperties.isEmpty()
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]

            return Participant.PropertyChange(oldItem, newItem)
        }
    }
}
