/*
 * Error screen for a meeting session, offering retry or close. Retry relaunches the session with
 * the same join config and finishes this activity. Close finishes the meeting, then the activity.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.alibaba.alimeeting.uisdk.common.BaseFragment

class MeetingErrorFragment : BaseFragment() {

    lateinit var viewModel: MeetingSessionViewModel
    lateinit var btnRetry: Button
    lateinit var txtClose: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so this fragment sees the same session state as the host
        // activity and the other meeting fragments.
        viewModel = ViewModelProviders.of(requireActivity()).get(MeetingSessionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_meeting_error, container, false).apply {
            // The !! makes inflation fail fast if the layout lacks these ids.
            btnRetry = findViewById<Button>(R.id.btnRetry)!!
            txtClose = findViewById<TextView>(R.id.txtClose)!!
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnRetry.setOnClickListener {
            val config = viewModel.joinMeetingConfig
            MeetingSessionActivity.launch(config, requireContext())
            requireActivity().finish()
        }

        txtClose.setOnClickListener {
            viewModel.finishMeeting()
            requireActivity().finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Always returns true with no other action, unlike the loading screen, which finishes the
     * meeting first.
     */
    override fun handleBackPressed(): Boolean {
        return true
    }
}
