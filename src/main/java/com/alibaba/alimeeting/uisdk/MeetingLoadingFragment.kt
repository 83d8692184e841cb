/*
 * Loading screen shown while a meeting join is pending, which pops itself off the back stack once
 * joinStarted emits true. Back presses during loading finish the meeting and close the host
 * activity.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.alimeeting.uisdk.common.BaseFragment

class MeetingLoadingFragment : BaseFragment() {

    lateinit var viewModel: MeetingSessionViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(MeetingSessionViewModel::class.java)

        // Observing with the fragment as lifecycle owner stops delivery after it is destroyed, and
        // null or false values are ignored.
        viewModel.joinStarted.observe(this, object : Observer<Boolean> {
            override fun onChanged(join: Boolean?) {
                if (join == true) {
                    // getFragmentManager() can be null when the fragment is detached, hence the
                    // check before popping.
                    val fragmentManager = getFragmentManager()
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack()
                    }
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_meeting_loading, container, false)
    }

    override fun handleBackPressed(): Boolean {
        viewModel.finishMeeting()
        requireActivity().finish()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
