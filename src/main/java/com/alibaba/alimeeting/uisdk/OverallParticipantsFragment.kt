/*
 * Shows the full participant panel: a list backed by OverallParticipantsAdapter, a mute-all
 * toggle, a close action and, when AliMeetingUIManager has a UI controller, an invite button. The
 * MeetingSessionViewModel is scoped to the activity, so the panel shares meeting state with
 * anything else that uses that activity's view model. Views are looked up in onCreateView, the
 * adapter is built in onViewCreated, and observers and listeners are wired in onActivityCreated.
 * Each step therefore relies on fields set by the step before it. Closing, by button or by back
 * press, pops the fragment back stack.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.alimeeting.uisdk.common.BaseFragment
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class OverallParticipantsFragment : BaseFragment() {
    lateinit var tvClose: TextView
    lateinit var tvMuteAll: TextView
    lateinit var rcvParticipantList: RecyclerView
    lateinit var viewModel: MeetingSessionViewModel
    /**
     * Time of the last accepted invite tap, in milliseconds. Starting at 0 lets the first tap
     * through.
     */
    private var lastInviteClickTime : Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onViewCreated and onActivityCreated, which both read viewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(MeetingSessionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_meeting_overall_participants, container, false)
        tvClose = root.findViewById<View>(R.id.tvClose) as TextView
        tvMuteAll = root.findViewById<View>(R.id.tvMuteAll) as TextView

        rcvParticipantList = root.findViewById<RecyclerView>(R.id.rcv)!!
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rcvParticipantList.setLayoutManager(LinearLayoutManager(requireActivity()))
        rcvParticipantList.addItemDecoration(HorizontalDividerItemDecoration.Builder(requireActivity()).colorResId(R.color.meeting_light_tb_color_grey_85)
            .sizeResId(R.dimen.meeting_light_tb_divider_height).build())
        // The permission flags are copied from the join config once here, so changing the config
        // later does not affect an adapter that is already built.
        rcvParticipantList.adapter = OverallParticipantsAdapter(requireActivity(), viewModel,
            viewModel.joinMeetingConfig.onlyMasterCanMuteAudio,
            viewModel.joinMeetingConfig.onlyMasterCanHangUp)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each emission re-evaluates both the label and the visibility, including who the main
        // speaker is at that moment.
        viewModel.muteAudioIntent.observe(this, Observer { globalMuteAudioIntent -> updateMuteAllView(globalMuteAudioIntent) })
        tvClose.setOnClickListener { closeFragment() }

        // Without a controller there is nothing to show the invite UI, so the button and its
        // divider are hidden.
        if(AliMeetingUIManager.getUiController() == null) {
            view!!.findViewById<RelativeLayout>(R.id.btnInvite)!!.visibility = View.INVISIBLE
            view!!.findViewById<View>(R.id.dividerBottom)!!.visibility = View.INVISIBLE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.btnInvite)!!.visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.dividerBottom)!!.visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.btnInvite)!!.setOnClickListener {
                // Ignore repeated taps within 500 ms.
                val nowTime = System.currentTimeMillis()
                // Example: after an accepted tap at 10000 ms, a tap at 10300 ms is only 300 ms
                // later and is dropped. A tap at 10600 ms is 600 ms after the last accepted tap
                // and opens the dialog.
                if (nowTime - lastInviteClickTime >= 500) {
                    lastInviteClickTime = nowTime
                    openInviteDialog(it)
                }
            }
        }

    }

    private fun updateMuteAllView(globalMuteAudioIntent: GlobalMuteAudioIntent?) {
        // A null intent, like any value other than MUTE, shows the cancel label.
        tvMuteAll.setText(if (globalMuteAudioIntent == GlobalMuteAudioIntent.MUTE) R.string.meeting_mute_all else R.string.meeting_cancel_mute_all)
        // Under onlyMasterCanMuteAudio, only a sponsor main speaker sees the button. Without the
        // flag, the button is always shown.
        if (viewModel.joinMeetingConfig.onlyMasterCanMuteAudio) {
            val mainSpeaker = viewModel.getMainSpeaker()
            if (mainSpeaker != null && mainSpeaker.isSponsor) {
                tvMuteAll.visibility = View.VISIBLE
                tvMuteAll.setOnClickListener { viewModel.toggleGlobalMuteAudio() }
            } else {
                tvMuteAll.visibility = View.INVISIBLE
            }
        } else {
            tvMuteAll.visibility = View.VISIBLE
            tvMuteAll.setOnClickListener { viewModel.toggleGlobalMuteAudio() }
        }
    }

    private fun openInviteDialog(anchorView: View) {
        val participants = ArrayList<String>()
        val participantList = viewModel.participantList.value
        // Collects client ids from participantList, not from the overall list the adapter uses,
        // and skips participants whose id is null.
        participantList?.forEach { it.getClientId()?.let { name -> participants.add(name) } }
        val controller = AliMeetingUIManager.getUiController()
        if(controller != null) {
            // The controller is fetched again here instead of being reused from setup. If it has
            // been cleared since setup, the tap does nothing.
            controller.show(anchorView, activity!!, AliMeetingBrief(viewModel.joinMeetingConfig.userId, viewModel.joinMeetingConfig.meetingCode, participants))
        }
    }

    override fun handleBackPressed(): Boolean {
        closeFragment()
        // Returning true marks the back press as handled.
        return true
    }

    private fun closeFragment() {
        val fragmentManager = fragmentManager
        fragmentManager?.popBackStack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
