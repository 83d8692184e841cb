/*
 * Tracks whether the meeting screen is in immersive mode and whether the controls are visible,
 * exposing both as read-only LiveData. The two values guard each other: immersive mode cannot
 * switch off while the controls show, and the controls cannot appear while immersive mode is off.
 * A 10-second timer turns immersive mode on when it runs out; restartHideTimer resets it and
 * onCleared stops it.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.CountDownTimer

class ImmersiveModeViewModel : ViewModel() {

    private val immersiveModeLive: MutableLiveData<Boolean> = object : MutableLiveData<Boolean>() {
        public override fun setValue(value: Boolean?) {
            setValueGuarded(value)
        }

        fun setValueGuarded(value: Boolean?) {
            // Both values start as null, so this guard only blocks once the controls are true. For
            // example, with the controls true and immersive true, toggleImmersiveMode tries to set
            // false and the write is dropped.
            if (controlsVisibleLive.value == true && value == false) {
                return
            }
            super.setValue(value)
        }
    }

    private val controlsVisibleLive: MutableLiveData<Boolean> = object : MutableLiveData<Boolean>() {
        public override fun setValue(value: Boolean?) {
            setValueGuarded(value)
        }

        fun setValueGuarded(value: Boolean?) {
            // A null immersive value does not block here, so the controls can appear before
            // immersive mode is ever set.
            if (immersiveModeLive.value == false && value == true) {
                return
            }
            super.setValue(value)
        }
    }

    private val hideTimer = object : CountDownTimer(10000L, 1000) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            immersiveModeLive.value = true
        }

    }

    val immersiveMode: LiveData<Boolean>
        get() = immersiveModeLive

    val controlsVisible: LiveData<Boolean>
        get() = controlsVisibleLive

    fun toggleImmersiveMode(): Unit {
        // Null counts as false, so the first toggle sets true.
        val old = immersiveModeLive.value ?: false
        immersiveModeLive.value = !old
    }

    fun toggleControlsVisible(): Unit {
        val old = controlsVisibleLive.value ?: false
        controlsVisibleLive.value = !old
    }

    fun restartHideTimer(): Unit {
        // Cancelling first makes every call count down the full 10 seconds again rather than leave
        // an earlier countdown running.
        hideTimer.cancel()
        hideTimer.start()
    }

    override fun onCleared() {
        // Stops the timer so it cannot write immersive mode after the ViewModel is cleared.
        hideTimer.cancel()
        super.onCleared()
    }

}
