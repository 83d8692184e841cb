/*
 * Mirrors a participant-list LiveData: each non-null list the source emits becomes this object's
 * value, while a null emission leaves the previous value in place.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import com.alibaba.alimeeting.uisdk.model.Participant

internal class StagingParticipantList(source: LiveData<List<Participant>>) :
        MediatorLiveData<List<Participant>>() {
    init {
        addSource(source) {
            it?.let {
                value = it
            }
        }
    }

    companion object {

    }
}
