/*
 * Re-emits a participant list sorted so that publishers come before everyone else.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer
import com.alibaba.alimeeting.uisdk.model.Participant

class OverallParticipantList(source: LiveData<List<Participant>>) :
    MediatorLiveData<List<Participant>>() {

    init {
        addSource(source, object : Observer<List<Participant>> {
            override fun onChanged(participants: List<Participant>?) {
                // Local participant first
                value = participants?.sortedWith(object : Comparator<Participant> {
                    override fun compare(o1: Participant, o2: Participant): Int {
                        // The arguments are swapped so true sorts before false. sortedWith is
                        // stable, so order within each group is kept, and a null list yields null.
                        return compareValues(o2.isPublisher(), o1.isPublisher())
                    }
                })
            }
        })
    }
}
