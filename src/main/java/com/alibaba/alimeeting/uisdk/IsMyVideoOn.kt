/*
 * Mirrors the video state of the publishing participant in a participant list as a Boolean
 * LiveData.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer
import com.alibaba.alimeeting.uisdk.model.Participant

class IsMyVideoOn(participants: LiveData<List<Participant>>) : MediatorLiveData<Boolean>() {

    init {
        addSource(participants, object : Observer<List<Participant>> {
            override fun onChanged(participants: List<Participant>?) {
                // Takes the first publisher's hasVideo(), and is null when the list is null or
                // holds no publisher.
                value = participants?.find { participant ->
                    participant.isPublisher()
                }?.hasVideo()
            }
        })
    }
}
