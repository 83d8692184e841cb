/*
 * Manages call audio. start saves the phone's audio mode and speaker state, takes transient
 * voice-call focus, switches to communication mode and listens for headset plugs; stop restores
 * what start saved. updateAudioDeviceState runs on start, on each headset broadcast and on every
 * default or user choice. It rebuilds the set of outputs, picks the target, toggles the
 * speakerphone and notifies listeners when the set or the target changed.
 */
package com.obravex.mediasdk.stream.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.obravex.mediasdk.log.AMRTCLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Audio routing of a call: holds audio focus and communication mode while running, keeps the set
 * of usable outputs (speaker, earpiece, wired headset, Bluetooth) and routes to the one chosen by
 * the user or, without a choice, to a headset before the default device.
 */
public class AMRTCAudioManager {

    private static final String TAG = "AMRTCAudioManager";

    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    /**
     * Copy-on-write, so listeners can be added or removed while updateAudioDeviceState walks the
     * list; stop clears it, so listeners must be added again before the next start.
     */
    private final List<AudioManagerEvents> mEvents = new CopyOnWriteArrayList<>();
    private AudioDevice mDefaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice mSelectedAudioDevice = AudioDevice.NONE;
    private AudioDevice mUserSelectedAudioDevice = AudioDevice.NONE;
    private Set<AudioDevice> mAudioDevices = new HashSet<>();
    private AudioManager.OnAudioFocusChangeListener mFocusChangeListener;
    private boolean mRunning;
    /**
     * Saved by start and written back by stop; it holds MODE_INVALID only until the first start.
     */
    private int mSavedAudioMode = AudioManager.MODE_INVALID;
    private boolean mSavedSpeakerphoneOn;

    /**
     * Kept as a field so that abandonAudioFocus in stop receives the same listener that
     * requestAudioFocus got; each change is forwarded to the listener set by
     * setAudioFocusChangeListener, if any.
     */
    private final AudioManager.OnAudioFocusChangeListener mInternalFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            AMRTCLogger.info(TAG, "audio focus change " + focusChange);
            AudioManager.OnAudioFocusChangeListener listener = mFocusChangeListener;
            if (listener != null) {
                listener.onAudioFocusChange(focusChange);
            }
        }
    };

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so this can fire right after registering as well
     * as on each plug or unplug; the state extra is only logged, because the update reads
     * isWiredHeadsetOn itself.
     */
    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AMRTCLogger.info(TAG, "headset plugged " + intent.getIntExtra("state", 0));
            updateAudioDeviceState();
        }
    };

    private AMRTCAudioManager(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AMRTCAudioManager create(Context context) {
        // Holds the application context when there is one, rather than the caller's context.
        return new AMRTCAudioManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * The proximity flag is logged only: the screen is left on at the earpiece.
     */
    public void start(boolean enableProximity, AudioManagerEvents events) {
        if (mRunning) {
            return;
        }
        AMRTCLogger.info(TAG, "start, proximity " + enableProximity);
        mRunning = true;
        if (events != null) {
            addAudioManagerEvents(events);
        }
        mSavedAudioMode = mAudioManager.getMode();
        mSavedSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        mAudioManager.requestAudioFocus(mInternalFocusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Clearing the selection makes the first update see a change, so it always sets the
        // speakerphone and notifies listeners.
        mUserSelectedAudioDevice = AudioDevice.NONE;
        mSelectedAudioDevice = AudioDevice.NONE;
        mAudioDevices.clear();
        updateAudioDeviceState();
    }

    public void stop() {
        if (!mRunning) {
            return;
        }
        AMRTCLogger.info(TAG, "stop");
        mRunning = false;
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // that is logged and the restore goes on.
            mContext.unregisterReceiver(mHeadsetReceiver);
        } catch (IllegalArgumentException e) {
            AMRTCLogger.warn(TAG, "headset receiver was not registered");
        }
        mAudioManager.setSpeakerphoneOn(mSavedSpeakerphoneOn);
        mAudioManager.setMode(mSavedAudioMode);
        mAudioManager.abandonAudioFocus(mInternalFocusListener);
        mEvents.clear();
    }

    /**
     * The device used when no headset is connected and the user chose nothing; an earpiece
     * default falls back to the speaker on devices without one.
     */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        if (defaultDevice == AudioDevice.EARPIECE && !hasEarpiece()) {
            defaultDevice = AudioDevice.SPEAKER_PHONE;
        }
        mDefaultAudioDevice = defaultDevice;
        updateAudioDeviceState();
    }

    /**
     * Routes to the device; null turns the speaker off (the automatic choice, with the earpiece
     * as the default where there is one).
     */
    public void selectAudioDevice(AudioDevice device) {
        mUserSelectedAudioDevice = device == null ? AudioDevice.NONE : device;
        // With null, the default becomes the earpiece and stays so until setDefaultAudioDevice is
        // called again.
        if (device == null && hasEarpiece()) {
            mDefaultAudioDevice = AudioDevice.EARPIECE;
        }
        updateAudioDeviceState();
    }

    public AudioDevice getSelectedAudioDevice() {
        return mSelectedAudioDevice;
    }

    public Set<AudioDevice> getAudioDevices() {
        return Collections.unmodifiableSet(new HashSet<>(mAudioDevices));
    }

    public void setAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    public void addAudioManagerEvents(AudioManagerEvents events) {
        if (events != null && !mEvents.contains(events)) {
            mEvents.add(events);
        }
    }

    public void removeAudioManagerEvents(AudioManagerEvents events) {
        mEvents.remove(events);
    }

    private boolean hasEarpiece() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private void updateAudioDeviceState() {
        // Calls made while stopped only store the new default or choice, which takes effect at the
        // next start.
        if (!mRunning) {
            return;
        }
        Set<AudioDevice> devices = new HashSet<>();
        devices.add(AudioDevice.SPEAKER_PHONE);
        boolean wired = mAudioManager.isWiredHeadsetOn();
        boolean bluetooth = mAudioManager.isBluetoothScoOn();
        // A wired headset takes the earpiece's place in the set, and the speaker is always in it.
        if (wired) {
            devices.add(AudioDevice.WIRED_HEADSET);
        } else if (hasEarpiece()) {
            devices.add(AudioDevice.EARPIECE);
        }
        if (bluetooth) {
            devices.add(AudioDevice.BLUETOOTH);
        }
        AudioDevice target;
        // Priority: the user's choice when it is currently available, then Bluetooth, then wired,
        // then the default. Example: the user chose EARPIECE and a headset is plugged in, so the
        // set is {SPEAKER_PHONE, WIRED_HEADSET}, the choice is unavailable and the target is
        // WIRED_HEADSET; after unplugging, EARPIECE is back in the set and the choice wins.
        if (mUserSelectedAudioDevice != AudioDevice.NONE && devices.contains(mUserSelectedAudioDevice)) {
            target = mUserSelectedAudioDevice;
        } else if (bluetooth) {
            target = AudioDevice.BLUETOOTH;
        } else if (wired) {
            target = AudioDevice.WIRED_HEADSET;
        } else {
            target = devices.contains(mDefaultAudioDevice) ? mDefaultAudioDevice : AudioDevice.SPEAKER_PHONE;
        }
        boolean changed = !devices.equals(mAudioDevices) || target != mSelectedAudioDevice;
        mAudioDevices = devices;
        if (target != mSelectedAudioDevice) {
            // This is the only routing call: the speakerphone is on for SPEAKER_PHONE and off for
            // any other target.
            mAudioManager.setSpeakerphoneOn(target == AudioDevice.SPEAKER_PHONE);
            mSelectedAudioDevice = target;
        }
        AMRTCLogger.info(TAG, "audio device " + mSelectedAudioDevice + " of " + mAudioDevices);
        if (changed) {
            for (AudioManagerEvents events : mEvents) {
                events.onAudioDeviceChanged(mSelectedAudioDevice, getAudioDevices());
            }
        }
    }
}
