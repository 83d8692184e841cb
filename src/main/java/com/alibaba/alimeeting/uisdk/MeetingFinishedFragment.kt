/*
 * Base screen for an ended meeting, whose subclasses supply only the reason text. It inflates a
 * reason label and a close text and shows getFinishReason() once the view exists. On close it
 * finishes the meeting in the activity-scoped view model and offers rating.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.alimeeting.uisdk.common.BaseFragment

abstract class MeetingFinishedFragment : BaseFragment() {

    lateinit var viewModel: MeetingSessionViewModel
    lateinit var txtClose: TextView
    lateinit var txtFinishReason: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(MeetingSessionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_meeting_finished, container, false).apply {
            txtClose = findViewById<TextView>(R.id.txtClose)!!
            txtFinishReason = findViewById<TextView>(R.id.txtReason)!!
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only after onCreateView has bound txtFinishReason, because the lateinit field would
        // throw if it were read earlier.
        txtFinishReason.setText(getFinishReason())

        txtClose.setOnClickListener {
            // Close does not finish the activity here, unlike the error screen, and only the
            // rating activity may be started.
            viewModel.finishMeeting()
            showRateDialog(viewModel, requireActivity())
        }
    }

    abstract fun getFinishReason(): String

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
