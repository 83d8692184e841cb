/*
 * Keeps the meeting roster as a concurrent map from uuid or stream id to client objects, and turns
 * member messages, per-device messages and media-stream events into changes on those clients.
 * handleUserMsgAction and onDeviceMsg are the two entry points: they route numeric codes to
 * private add, remove and update helpers. Those helpers change client state and then notify each
 * registered AMSDKClientStatusChangeListener, mostly while holding mDispatchedLock. Ringing marks
 * are timestamped, and a main-looper handler clears unpinned ones older than a minute by feeding
 * action 5 back into handleUserMsgAction. A private delegate, registered at construction, listens
 * to the same events to count distinct online users for an optional OnlineUserChangeListener.
 */
package com.obravex.meeting.impl.member

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.obravex.mediasdk.stream.AMRTCMediaStream
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKClientStatusChangeListener
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Two monitors are in use: mDispatchedLock serializes dispatch and guards checkRingingItems, while
 * isInitialized synchronizes on the instance itself.
 */
internal class AMSDKMemberManager {

    /**
     * Compared with incoming uuids by isSelf and createOrUpdateMember to flag the local client;
     * clear() resets it to an empty string, not null.
     */
    private var mSelfUuid: String? = null
    /**
     * Volatile because it is written by action 0 of handleUserMsgAction and read by isInitialized,
     * which may run on other threads.
     */
    @Volatile
    private var mInit = false
    /**
     * Set to the sharing stream id by onScreenShareStart and reset to null by onScreenShareStop.
     */
    private var mScreenShareStreamId: String? = null
    /**
     * The client last chosen by action 4; its stream-ready flag is turned off when another client
     * takes over.
     */
    private var mMainSpeakerClient: AMSDKInternalMeetingClient? = null
    /**
     * matchesLocalUser compares names against this nickname only when no account match is
     * possible.
     */
    private var mLocalNickname: String? = null
    /**
     * Receives the account argument of setLocalUser, not the nickname; matchesLocalUser compares
     * aliases against it.
     */
    private var mNickname: String? = null
    private val mClients = ConcurrentHashMap<String, AMSDKInternalMeetingClient>()
    /**
     * Copy-on-write list, so each dispatch loop walks a snapshot and a listener added or cleared
     * mid-dispatch does not break the loop.
     */
    private var mStateChangeListeners = CopyOnWriteArrayList<AMSDKClientStatusChangeListener>()
    private val mDispatchedLock = Any()
    private var mOnlineStatusDelegate = OnlineStatusDelegate()
    /**
     * Plain HashMap; every shown access happens inside synchronized(mDispatchedLock). Values are
     * the wall-clock millis at which markRinging marked the client.
     */
    private val checkRingingItems: HashMap<String, Long> by lazy {
        HashMap<String, Long>()
    }
    /**
     * Created lazily, on the first markRinging or clear; callbacks run on the main thread.
     */
    private val checkHandler: Handler by lazy {
        Handler(
            Looper.getMainLooper(),
            Handler.Callback { msg ->
                if (101 == msg.what) {
                    val now = System.currentTimeMillis()
                    var mUserMsgList: ArrayList<AMSDKUserMsg>? = null
                    synchronized(mDispatchedLock) {
                    for (entry in checkRingingItems.entries) {
                        // Example: an entry stamped at 10,000 ms and checked at 70,000 ms is
                        // 60,000 ms old, which meets the threshold and expires it.
                        if (now - entry.value >= 60 * 1000) {
                            // The list is built lazily, so nothing is dispatched when no entry has
                            // expired.
                            if (null == mUserMsgList) {
                                mUserMsgList = arrayListOf()
                            }

                            // Looks the client up by the map key as stored by markRinging; pinned
                            // clients keep their ringing mark.
                            val meetingClient = getClient(entry.key)
                            if (meetingClient != null && !meetingClient.isPinned()) {
                                // muted = false makes updateRingingState treat this message as
                                // clearing the ringing mark.
                                mUserMsgList!!.add(
                                    AMSDKUserMsg(
                                        entry.key,
                                        memberType = AMSDKMemberType.MEMBER_INNER,
                                        roomType = "normal",
                                        muted = false
                                    )
                                )
                            }

                        }
                    }
                    }
                    // Dispatch happens after the loop and the lock are left, because
                    // updateRingingState removes entries from checkRingingItems, and removing
                    // while iterating its entries would throw ConcurrentModificationException.
                    if (null != mUserMsgList) {
                        handleUserMsgAction(5, mUserMsgList)
                    }
                }
                // Returning true tells Handler the message was consumed.
                true
            }
        )
    }


    /**
     * Registered here so the online counter sees every later event; clear() drops it along with
     * every other listener, and nothing shown adds it back.
     */
    init {
        addStatusChangeListener(mOnlineStatusDelegate)
    }

    fun setLocalUser(account: String?, nickname: String?) {
        mNickname = account
        mLocalNickname = nickname
    }

    fun addStatusChangeListener(userStateChangeListener: AMSDKClientStatusChangeListener) {
        mStateChangeListeners.add(userStateChangeListener)
    }


    /**
     * setListener immediately pushes the current count when it is non-zero.
     */
    fun setOnlineUserListener(listener: OnlineUserChangeListener?) {
        mOnlineStatusDelegate.setListener(listener)
    }

    fun setSelfUuid(uuid: String?) {
        mSelfUuid = uuid
    }

    /**
     * Each client is destroyed before the map is emptied, and pending 101 checks are removed so no
     * expiry runs afterwards.
     */
    fun clear() {
        mSelfUuid = ""
        for (entry in mClients.entries) {
            entry.value.destroy()
        }
        mClients.clear()
        checkHandler.removeCallbacksAndMessages(null)
        mStateChangeListeners.clear()
    }


    /**
     * The account takes priority: when both account and alias are non-empty, they alone decide.
     * Example: account "a", alias "b" and equal nicknames still give false. Otherwise the names
     * are compared, and the result is false when either side is empty.
     */
    private fun matchesLocalUser(alias: String?, name: String?): Boolean {
        if (!TextUtils.isEmpty(mNickname) && !TextUtils.isEmpty(alias)) {
            return TextUtils.equals(alias, mNickname)
        }
        return if (!TextUtils.isEmpty(mLocalNickname) && !TextUtils.isEmpty(name)) {
            TextUtils.equals(name, mLocalNickname)
        } else false
    }

    /**
     * Does nothing when the uuid is unknown.
     */
    fun notifyVideoChanged(uuid: String) {
        val meetingClient = getClient(uuid)
        if (null != meetingClient) {
            synchronized(mDispatchedLock) {
                for (update in mStateChangeListeners) {
                    update.onClientStatusChanged(
                        meetingClient,
                        AMSDKStatusEvent.STATUS_VIDEO
                    )
                }
            }
        }
    }

    private fun addUserDevice(msg: AMSDKDeviceMsg, notifyEvent: Boolean) {
        val user = getClient(msg.uuid)
        AMSDKLogger.logDebug(
            "AMSDKMemberManager",
            "add user device " + user?.getClientId() + " device msg " + msg
        )
        synchronized(mDispatchedLock) {
            if (null != user) {
                // Only used for the log line below; this method does not compare online state.
                val lastOnline = user.isPinned()
                user.setDeviceMsg(msg)
                AMSDKLogger.logDebug(
                    "AMSDKMemberManager",
                    "add user device " + user.getClientId() + " " + lastOnline + " " + user.isPinned() + " "
                )
                // Captured before setVideoEnabled(false), which markRinging and clearRinging use
                // to set and clear the ringing mark.
                val lastRing = user.isHandRaised()
                user.setVideoEnabled(false)
                // With notifyEvent, listeners get STATUS_ONLINE. Without it, they get
                // STATUS_RINGING only if the client was ringing before, so they see the mark
                // cleared.
                if (notifyEvent) {
                    for (update in mStateChangeListeners) {
                        update.onClientStatusChanged(user, AMSDKStatusEvent.STATUS_ONLINE)
                    }
                } else if (lastRing) {
                    for (update in mStateChangeListeners) {
                        update.onClientStatusChanged(user, AMSDKStatusEvent.STATUS_RINGING)
                    }
                }
            } else {
                AMSDKLogger.logWarn("AMSDKMemberManager", "add user device but user can't find uuid is " + msg.uuid)
            }
        }
    }

    /**
     * Ignores notifyEvent. It sends STATUS_ONLINE when the device message changed the pinned
     * state, otherwise STATUS_RINGING if a ringing mark was cleared, otherwise only a warning.
     */
    private fun removeUserDevice(msg: AMSDKDeviceMsg) {
        AMSDKLogger.logDebug(
            "AMSDKMemberManager",
            "remove user device " + msg.uuid + " device msg " + msg
        )
        var user: AMSDKInternalMeetingClient
        synchronized(mDispatchedLock) {
            // This return leaves the whole function and releases the lock when the uuid is
            // unknown.
            user = mClients[msg.uuid] ?: return
            AMSDKLogger.logDebug("AMSDKMemberManager", "current use state is $user")
            val lastOnline = user.isPinned()
            val lastRing = user.isHandRaised()
            user.setDeviceMsg(msg)
            user.setVideoEnabled(false)
            if (lastOnline != user.isPinned()) {
                for (update in mStateChangeListeners) {
                    update.onClientStatusChanged(user, AMSDKStatusEvent.STATUS_ONLINE)
                }
            } else if (lastRing) {
                for (update in mStateChangeListeners) {
                    update.onClientStatusChanged(user, AMSDKStatusEvent.STATUS_RINGING)
                }
            } else {
                AMSDKLogger.logWarn(
                    "AMSDKMemberManager",
                    "skip online event while remove user device, last:$lastOnline online:" + user.isPinned() + " lastRing:" + lastRing
                )
            }
        }
    }

    /**
     * Applies the message, clears the ringing mark, and emits the given event only when
     * notifyEvent is true; unknown uuids are ignored.
     */
    private fun updateUserDevice(
        msg: AMSDKDeviceMsg,
        event: AMSDKStatusEvent,
        notifyEvent: Boolean
    ) {
        AMSDKLogger.logDebug("AMSDKMemberManager", "update user device msg " + msg)
        synchronized(mDispatchedLock) {
            val user = getClient(msg.uuid)
            if (null == user) return
            user.setDeviceMsg(msg)
            user.setVideoEnabled(false)
            AMSDKLogger.logDebug("AMSDKMemberManager", "update user device $user")
            if (notifyEvent) {
                for (update in mStateChangeListeners) {
                    update.onClientStatusChanged(user, event)
                }
            }
        }
    }

    /**
     * The client is closed but stays in mClients. A screen-sharing client makes the meeting
     * manager leave the room with code "103" instead of sending a status event.
     */
    private fun handleUserRemoved(uuid: String?) {
        synchronized(mDispatchedLock) {
            val user = getClient(uuid)
            if (null != user) {
                user.close()
                if (user.isScreenSharing()) {
                    AMSDKInstanceHolder.meetingManager?.dispatcherLeaveRoom(
                        "103",
                        null,
                        "user has been removed"
                    )
                } else {
                    for (update in mStateChangeListeners) {
                        update.onClientStatusChanged(user, AMSDKStatusEvent.STATUS_ONLINE)
                    }
                }
            }
        }
    }

    /**
     * Listeners are notified outside the lock, after every removal has been made.
     */
    private fun removeMembers(list: List<AMSDKUserMsg>) {
        if (isEmptyList(list)) {
            AMSDKLogger.logDebug("AMSDKMemberManager", "remove member failed , user msg list is null")
            return
        }
        val removed: MutableList<AMSDKMeetingClient> = ArrayList<AMSDKMeetingClient>()
        var out = false
        synchronized(mDispatchedLock) {
            for (msg in list) {
                if (TextUtils.isEmpty(msg.uuid)) {
                    AMSDKLogger.logError("AMSDKMemberManager", "add member failed, user msg is null")
                    continue
                }
                val client = mClients.remove(msg.uuid)
                if (null != client) {
                    removed.add(client)
                    // Stops at the first screen-sharing client: entries removed so far stay
                    // removed, later ones in the list are kept, and no EVENT_REMOVE is sent
                    // because the room is left with code "105".
                    if (client.isScreenSharing()) {
                        out = true
                        break
                    }
                }
            }
        }
        if (out) {
            AMSDKInstanceHolder.meetingManager?.dispatcherLeaveRoom(
                "105",
                null,
                "user has been removed"
            )
        } else {
            for (update in mStateChangeListeners) {
                update.onClientListChanged(removed, AMSDKClientListEvent.EVENT_REMOVE)
            }
        }
    }

    /**
     * Returns both new clients and existing ones whose profile was refreshed; messages with an
     * empty uuid are skipped.
     */
    private fun addMembers(list: List<AMSDKUserMsg>): List<AMSDKMeetingClient> {
        val clientsDispatched: MutableList<AMSDKMeetingClient> = ArrayList<AMSDKMeetingClient>()
        if (isEmptyList(list)) {
            AMSDKLogger.logDebug("AMSDKMemberManager", "add member failed , user msg list is null")
            return clientsDispatched
        }
        synchronized(mDispatchedLock) {
            for (msg in list) {
                if (TextUtils.isEmpty(msg.uuid)) {
                    AMSDKLogger.logError("AMSDKMemberManager", "add member failed, user msg is null")
                    continue
                }
                clientsDispatched.add(createOrUpdateMember(msg))
            }
        }
        return clientsDispatched
    }


    /**
     * True only when at least one client exists and the first action-0 batch has been applied.
     */
    @Synchronized
    fun isInitialized(): Boolean {
        AMSDKLogger.logDebug("AMSDKMemberManager", "check is init userNum:" + mClients.size)
        return mClients.size > 0 && mInit
    }

    private fun isEmptyList(list: List<*>?): Boolean {
        return list == null || list.isEmpty()
    }

    /**
     * Reached from addMembers with mDispatchedLock already held.
     */
    private fun createOrUpdateMember(msg: AMSDKUserMsg): AMSDKMeetingClient {
        val user = AMSDKUser(
            msg.uuid, msg.displayName, msg.avatarUrl, msg.memberType, msg.roomType,
            msg.nickname, msg.department, msg.extensionPhone, msg.cellPhone, msg.sipAddress,
            msg.email, msg.location, msg.jobTitle, msg.remark, msg.organization
        )
        val exist = getClient(msg.uuid)
        // An existing client keeps its instance, so device state, media stream and references held
        // by listeners survive; only the profile is replaced.
        if (null != exist) {
            synchronized(mDispatchedLock) {
            }
            exist.setUser(user)
            return exist
        } else {
            val own = TextUtils.equals(mSelfUuid, msg.uuid)
            val create = AMSDKMeetingClientImpl(user, own)
            // The uuid is passed as the name argument, so the nickname comparison in
            // matchesLocalUser runs against it.
            create.setOnline(matchesLocalUser(user.alias, msg.uuid))
            AMSDKLogger.logDebug("AMSDKMemberManager", "add member $user")
            mClients[msg.uuid] = create
            return create
        }
    }

    fun hasMember(memberUUID: String): Boolean {
        return mClients.containsKey(memberUUID)
    }

    /**
     * Drops the first seven characters, so a 10-character feed id yields its last three; a feed id
     * shorter than seven throws StringIndexOutOfBoundsException.
     */
    fun getClientByFeedId(feedId: String): AMSDKInternalMeetingClient? {
        val uuid = feedId.substring(7)
        return getClient(uuid)
    }

    /**
     * Same prefix stripping, but an empty feed id returns an empty string instead of throwing.
     */
    fun getUuidFromFeedId(feedId: String): String {
        return if (TextUtils.isEmpty(feedId)) {
            ""
        } else feedId.substring(7)
    }

    /**
     * The stream id is used as a client key; true only when that client's uuid is "mcu".
     */
    fun isMcuClient(streamId: String?): Boolean {
        if (TextUtils.isEmpty(streamId)) {
            return false
        }
        val client = getClient(streamId)
        return if (null != client) {
            client.getUuid() == "mcu"
        } else false
    }

    fun isSelf(uuid: String?): Boolean {
        return TextUtils.equals(mSelfUuid, uuid)
    }

    fun getSelfUuid(): String? {
        return mSelfUuid
    }

    /**
     * Returns a snapshot copy; ConcurrentHashMap iteration is weakly consistent, so concurrent
     * changes may or may not appear.
     */
    fun getClientList(): List<AMSDKMeetingClient> {
        val list: MutableList<AMSDKMeetingClient> = ArrayList<AMSDKMeetingClient>()
        //clients is thread safe
        list.addAll(mClients.values)
        return list
    }

    /**
     * Online here means isPinned() is true.
     */
    fun getOnlineClientList(): List<AMSDKMeetingClient> {
        val list: MutableList<AMSDKMeetingClient> = ArrayList<AMSDKMeetingClient>()
        //clients is thread safe
        val online: MutableList<AMSDKInternalMeetingClient> = ArrayList<AMSDKInternalMeetingClient>()
        for (`object` in mClients.values) {
            if (`object`.isPinned()) {
                online.add(`object`)
            }
        }
        list.addAll(online)
        return list
    }

    /**
     * ConcurrentHashMap rejects null keys, so a null uuid is answered with null before the lookup.
     */
    fun getClient(uuid: String?): AMSDKInternalMeetingClient? {
        return if (null == uuid) null else mClients[uuid]
    }

    /**
     * The client is looked up once before routing, so a client missing at this point gets no media
     * stream bound even when the message names it.
     */
    fun onDeviceMsg(message: AMSDKDeviceMsg, mediaStream: AMRTCMediaStream?, notifyEvent: Boolean = true) {
        val user = getClient(message.uuid)
        AMSDKLogger.logDebug(
            "AMSDKMemberManager",
            "onDeviceMsg " + AMSDKDeviceMsg.typeName(message.msgType) + " " + user?.getClientId() + " " +
                    "uuid:" + message.uuid + " mediaStream null(" + (null == mediaStream) + ")"
        )
        when (message.msgType) {
            // Device added; the stream, if any, is bound after the online event has gone out.
            0 -> {
                addUserDevice(message, notifyEvent)
                mediaStream?.let { bindMediaStream(user, mediaStream) }
            }
            // Going offline. Screen-sharing clients are skipped; a stream that AMSDKMeetingDevice
            // treats as FreeSwitch is updated as an online event instead of removed.
            1 -> {
                if (null != user && user.isScreenSharing()) {
                    AMSDKLogger.logWarn("AMSDKMemberManager", "skip publisher offline event")
                } else {
                    if (AMSDKMeetingDevice.isFreeSwitch(mediaStream?.getStreamId())) {
                        updateUserDevice(message, AMSDKStatusEvent.STATUS_ONLINE, notifyEvent)
                    } else {
                        removeUserDevice(message)
                        user?.setMediaStream(null)
                    }
                }
            }
            // Codes 2 to 6 map one-to-one onto audio, video, talking, stream-ready and ringing
            // events.
            2 -> {
                updateUserDevice(message, AMSDKStatusEvent.STATUS_AUDIO, notifyEvent)
            }
            3 -> {
                updateUserDevice(message, AMSDKStatusEvent.STATUS_VIDEO, notifyEvent)
            }
            4 -> {
                updateUserDevice(message, AMSDKStatusEvent.STATUS_TALKING, notifyEvent)
            }
            5 -> {
                updateUserDevice(message, AMSDKStatusEvent.STATUS_STREAM_READY, notifyEvent)
                AMSDKLogger.logDebug("AMSDKMemberManager", "setMediaStream: " + message.uuid)
                // Binds even a null stream, which clears it on a client that is not sharing its
                // screen.
                bindMediaStream(user, mediaStream)
            }
            6 -> {
                updateUserDevice(message, AMSDKStatusEvent.STATUS_RINGING, notifyEvent)
            }
            7 -> {

                // Reported to the monitor before the update; networkStatus is "true" only for a
                // WEAK status.
                AMSDKMonitor.reportEvent(
                    "conference",
                    "weakNet",
                    mapOf(
                        "level" to "info",
                        "networkStatus" to (message.netStatus == AMSDKNetworkStatus.WEAK).toString(),
                        "eventUserName" to user?.getClientId(),
                        "netStatus" to message.netStatus.toString(),
                        "networkQuality" to message.networkQuality.ordinal.toString()
                    )
                )
                updateUserDevice(message, AMSDKStatusEvent.STATUS_NETWORK_QUALITY, notifyEvent)
            }

            else -> {
            }
        }
    }

    /**
     * A screen-sharing client keeps its current stream when null arrives, while any other client
     * has null stored, clearing its stream.
     */
    private fun bindMediaStream(user: AMSDKInternalMeetingClient?, mediaStream: AMRTCMediaStream?) {
        user?.let { client ->
            if (client.isScreenSharing()) {
                mediaStream?.let { client.setMediaStream(it) }
            } else {
                client.setMediaStream(mediaStream)
            }
        }

    }

    /**
     * Inserts the client under its stream id before the two synthetic device messages, so
     * onDeviceMsg finds it; they run in this order so the add is handled before the stream-ready
     * update, both binding the stream.
     */
    fun addStreamClient(mediaStream: AMRTCMediaStream): AMSDKInternalMeetingClient? {
        var mCreateItem = getClient(mediaStream.getStreamId())
        if (mCreateItem == null) {
            mCreateItem = AMSDKMeetingClientImpl(mediaStream, isSelf(mediaStream.getStreamId()), true, false)
            mClients[mediaStream.getStreamId()] = mCreateItem
        }

        val onlineMsg = AMSDKDeviceMsg(
            0,
            2,
            true,
            null,
            mediaStream.getStreamId(),
            false,
            false,
            false,
            false,
            false
        )

        onDeviceMsg(onlineMsg, mediaStream)
        val readyMsg = AMSDKDeviceMsg(
            5,
            2,
            true,
            null,
            mediaStream.getStreamId(),
            false,
            false,
            true,
            false,
            false
        )
        onDeviceMsg(readyMsg, mediaStream)
        return mCreateItem
    }

    /**
     * Notifies STATUS_ONLINE outside the lock with the client already out of the map; returns null
     * when the stream id is unknown.
     */
    fun removeStreamClient(mediaStream: AMRTCMediaStream): AMSDKInternalMeetingClient? {
        val remove = mClients.remove(mediaStream.getStreamId())
        if (null != remove) {
            for (update in mStateChangeListeners) {
                update.onClientStatusChanged(remove, AMSDKStatusEvent.STATUS_ONLINE)
            }
        }
        return remove

    }

    /**
     * Listeners are notified while the client is still in the map; it is removed only afterwards.
     */
    fun onScreenShareStop(mediaStream: AMRTCMediaStream): AMSDKInternalMeetingClient? {
        val publisher = getClient(mediaStream.getStreamId())
        if (null != publisher) {
            AMSDKLogger.logDebug("AMSDKMemberManager", "AMRTCMediaStream onScreenShareStop removeRenderView")
            mScreenShareStreamId = null
            publisher.setMediaStream(null)
            for (update in mStateChangeListeners) {
                update.onClientStatusChanged(publisher, AMSDKStatusEvent.STATUS_ONLINE)
            }
            mClients.remove(mediaStream.getStreamId())
        }
        return publisher
    }

    /**
     * The stream id is both the new client's key and, minus its first seven characters, the uuid
     * of the member who is sharing.
     */
    fun onScreenShareStart(mediaStream: AMRTCMediaStream): AMSDKInternalMeetingClient? {
        val uuid = mediaStream.getStreamId()
        val actualClient = getClientByFeedId(uuid)
        val actualClientIsScreenSharing = actualClient?.isScreenSharing() ?: false
        var sharer = getClient(mediaStream.getStreamId())
        mScreenShareStreamId = mediaStream.getStreamId()
        // The desktop-stream client copies the sharer's profile and is stored before listeners are
        // told it is online.
        if (sharer == null) {
            //desktop stream
            val create = AMSDKMeetingClientImpl(mediaStream, actualClientIsScreenSharing, false, true)
            val actualUser = actualClient?.getUser()
            if (null != actualUser) {
                create.setUser(actualUser)
            }
            // Refreshes the sharing member's own online flag from the local-user match.
            actualClient?.setOnline(matchesLocalUser(actualUser?.alias, actualClient.getDisplayName()))
            mClients[uuid] = create
            for (update in mStateChangeListeners) {
                update.onClientStatusChanged(create, AMSDKStatusEvent.STATUS_ONLINE)
            }
            create.setAudioEnabled(true)
            sharer = create
        } else {
            // An existing client is rebound to the new stream and announced again.
            sharer.setAudioEnabled(true)
            sharer.setMediaStream(mediaStream)
            for (update in mStateChangeListeners) {
                update.onClientStatusChanged(sharer, AMSDKStatusEvent.STATUS_ONLINE)
            }
        }
        return sharer
    }

    fun handleUserMsgAction(action: Int, userMsgs: List<AMSDKUserMsg>) {
        when (action) {
            // Applied only once. mInit is set even if nothing was added, but isInitialized stays
            // false while the map is empty, so a later action 0 runs again. No listener event is
            // sent here; action 6 announces the list.
            0 -> if (!isInitialized()) {
                addMembers(userMsgs)
                mInit = true
                AMSDKLogger.logDebug("AMSDKMemberManager", "membermanager init")
            }
            //mark user has been removed
            1 -> for (msg in userMsgs) {
                handleUserRemoved(msg.uuid)
            }
            // EVENT_ADD carries refreshed existing clients as well as new ones.
            2 -> {
                AMSDKLogger.logDebug("AMSDKMemberManager", "ADD_MEMBER $userMsgs")
                val addedMembers = addMembers(userMsgs)
                if (addedMembers.isNotEmpty()) {
                    for (update in mStateChangeListeners) {
                        update.onClientListChanged(addedMembers, AMSDKClientListEvent.EVENT_ADD)
                    }
                }
            }
            3 -> removeMembers(userMsgs)
            // The uuid comes from the first message's extra; an unknown uuid leaves the main
            // speaker unchanged.
            4 -> {
                if (userMsgs.isNotEmpty()) {
                    val uid = userMsgs.first().extra
                    val client: AMSDKInternalMeetingClient? = getClient(uid)
                    if (client != null) {
                        mMainSpeakerClient?.setStreamReady(false)
                        client.setStreamReady(true)
                        mMainSpeakerClient = client
                        for (update in mStateChangeListeners) {
                            update.onClientStatusChanged(client, AMSDKStatusEvent.STATUS_MAIN_SPEAKER)
                        }
                    }

                }
            }
            5 -> for (msg in userMsgs) {
                updateRingingState(msg)
            }
            // Sends the whole roster as EVENT_INIT, which seeds the online delegate's count.
            6 -> for (update in mStateChangeListeners) {
                update.onClientListChanged(getClientList(), AMSDKClientListEvent.EVENT_INIT)
            }
            // Adds only uuids not yet known, silently: no listener event, and known members are
            // not refreshed.
            7 -> {

                //only add
                val compleMembers = mutableListOf<AMSDKUserMsg>()
                for (item in userMsgs) {
                    if (!mClients.containsKey(item.uuid)) {
                        compleMembers.add(item)
                    }
                }
                if (compleMembers.isNotEmpty()) {
                    AMSDKLogger.logDebug("AMSDKMemberManager", "check and add member list, $compleMembers")
                    addMembers(compleMembers)
                }

            }
            else -> {
            }
        }
    }

    /**
     * muted = true raises the mark. markRinging re-enters mDispatchedLock, which Java monitors
     * allow, and also sends STATUS_RINGING, so a newly marked client produces two ringing events.
     */
    private fun updateRingingState(msg: AMSDKUserMsg) {
        synchronized(mDispatchedLock) {
            val client = getClient(msg.uuid)
            if (null != client) {
                if (msg.muted) {
                    if (!checkRingingItems.containsKey(msg.uuid)) {
                        markRinging(client)
                    }
                } else {
                    checkRingingItems.remove(client.getDisplayName())
                }
                client.setVideoEnabled(msg.muted)
                for (update in mStateChangeListeners) {
                    update.onClientStatusChanged(client, AMSDKStatusEvent.STATUS_RINGING)
                }
            }
        }
    }

    fun getSelfClient(): AMSDKMeetingClient? {
        return getClient(getSelfUuid())
    }

    /**
     * The mark is set before the lock is taken; each call posts its own delayed 101 check 60
     * seconds later.
     */
    fun markRinging(realClient: AMSDKInternalMeetingClient) {
        realClient.setVideoEnabled(true)
        synchronized(mDispatchedLock) {
            for (update in mStateChangeListeners) {
                update.onClientStatusChanged(realClient, AMSDKStatusEvent.STATUS_RINGING)
            }
            checkRingingItems[realClient.getDisplayName()] = System.currentTimeMillis()
        }
        checkHandler.sendEmptyMessageDelayed(101, 60 * 1000)

    }

    /**
     * Does nothing for a client without the ringing mark; already posted 101 checks are not
     * cancelled.
     */
    fun clearRinging(client: AMSDKInternalMeetingClient) {
        if (!client.isHandRaised()) {
            return
        }
        client.setVideoEnabled(false)
        synchronized(mDispatchedLock) {
            for (update in mStateChangeListeners) {
                update.onClientStatusChanged(client, AMSDKStatusEvent.STATUS_RINGING)
            }
            checkRingingItems.remove(client.getDisplayName())
        }
    }


    /**
     * Counts distinct display names of pinned clients whose type is meeting room or user;
     * onlineCount always equals the size of onlineUserIds.
     */
    private class OnlineStatusDelegate : AMSDKClientStatusChangeListener {
        private var listener: OnlineUserChangeListener? = null
        private var onlineCount = 0
        private val onlineUserIds = ArrayList<String>()

        fun setListener(listener: OnlineUserChangeListener?) {
            this.listener = listener
            if (onlineCount != 0) {
                this.listener?.onOnlineUserChanged(onlineCount)
            }
        }

        /**
         * Only EVENT_INIT is handled, and it counts without notifying, so the listener hears the
         * new total on the next online event or setListener call.
         */
        override fun onClientListChanged(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent) {
            if (event === AMSDKClientListEvent.EVENT_INIT) {
                for (client in list) {
                    if (client.isPinned()) {
                        updateOnlineState(client, false)
                    }
                }
            }
        }

        /**
         * Two clients sharing a display name count once; the count drops only when the name was
         * actually present.
         */
        private fun updateOnlineState(client: AMSDKMeetingClient, notifyListener: Boolean) {
            if (client.getClientType() === AMSDKClientType.TYPE_MEETING_ROOM || client.getClientType() === AMSDKClientType.TYPE_USER) {
                if (client.isPinned()) {
                    if (!onlineUserIds.contains(client.getDisplayName())) {
                        onlineUserIds.add(client.getDisplayName())
                        ++onlineCount
                    }
                } else {
                    if (onlineUserIds.remove(client.getDisplayName())) {
                        --onlineCount
                    }
                }
                if (notifyListener) {
                    listener?.onOnlineUserChanged(onlineCount)
                }
            }
        }

        override fun onClientStatusChanged(client: AMSDKMeetingClient, event: AMSDKStatusEvent) {
            when (event) {
                AMSDKStatusEvent.STATUS_ONLINE -> updateOnlineState(client, true)
                else -> {
                }
            }
        }
    }

    companion object
}
