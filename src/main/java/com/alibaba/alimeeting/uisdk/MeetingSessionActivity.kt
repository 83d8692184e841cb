/*
 * Runs a video meeting screen: once device permissions are granted, it reads the join
 * configuration from the launching intent, creates the rendering context and meeting manager,
 * builds two view models and asks the session view model to join. Setup runs once from a
 * main-thread idle handler in a fixed order, because the view model factory needs the config and
 * manager, and observers, listeners and the secondary-window adapter need the view models. After
 * that, LiveData drives the screen: the session view model reports join progress, errors, finish
 * codes, participant changes and local audio/video state, and the immersive-mode view model slides
 * the header and bottom bar in and out. Hang-up choices go through dialogs to the session view
 * model, and onDestroy asks it to leave.
 */
package com.alibaba.alimeeting.uisdk

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.alimeeting.uisdk.common.BaseActivity
import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.permission.DevicePermissionCenter
import com.alibaba.alimeeting.uisdk.permission.DevicePermissionResultListener
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger
import com.alibaba.alimeeting.uisdk.util.BitmapUtil
import com.alibaba.alimeeting.uisdk.util.HomeWatcher
import com.alibaba.alimeeting.uisdk.util.ToastMaster
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingManager
import com.obravex.meeting.api.device.AMSDKDeviceManager
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.render.AMSDKEglBase


/**
 * Meeting session entrance
 */
class MeetingSessionActivity : BaseActivity(), HomeWatcher.OnHomePressedListener {
  /**
   * These lateinit fields are assigned only inside the idle handler after permission is granted,
   * so any lifecycle callback that runs earlier and reads them throws
   * UninitializedPropertyAccessException; onResume and onDestroy wrap their accesses in try/catch
   * for that reason.
   */
  private lateinit var joinConfig: AliMeetingJoinConfig
  private lateinit var meetingManager: AMSDKMeetingManager
  /**
   * Created lazily on first use, which is the startWatch call in the idle handler, so stopWatch in
   * onDestroy may be the call that creates it if permission was denied.
   */
  private val homeWatcher by lazy { HomeWatcher() }
  /**
   * Set on a home press to whether the main speaker had video, then read in onResume to decide
   * whether to re-enable that speaker's audio; it starts true so the first resume tries to
   * re-enable audio.
   */
  private var shouldResumeVideo = true

  /**
   * One rendering context is shared by the secondary-window adapter and the main speaker video
   * binding, so both must be created after initMeetingEngine.
   */
  private lateinit var eglBase: AMSDKEglBase
  private lateinit var meetingSessionViewModel: MeetingSessionViewModel
  private lateinit var immersiveModeViewModel: ImmersiveModeViewModel

  /**
   * Each getter calls findViewById on every access instead of caching, and the !! makes a missing
   * id throw at the point of use.
   */
  private val header: View get() = findViewById<View>(R.id.header)!!
  private val tvAudio: TextView get() = findViewById<TextView>(R.id.tvAudio)!!
  private val tvVideo: TextView get() = findViewById<TextView>(R.id.tvVideo)!!
  private val imgMainSpeakerAudioState: ImageView get() = findViewById<ImageView>(R.id.imgMainSpeakerAudioState)!!
  private val imgMainSpeakerAudioStateTalking: View get() = findViewById<View>(R.id.imgMainSpeakerAudioStateTalking)!!
  private val txtMainSpeakerName: TextView get() = findViewById<TextView>(R.id.txtMainSpeakerName)!!
  private val imgFullScreenHandle: ImageView get() = findViewById<ImageView>(R.id.imgFullScreenHandle)!!
  private val bottomTabContainer: View get() = findViewById<View>(R.id.bottomTabContainer)!!
  private val rcvSecondaryWindows: RecyclerView get() = findViewById<RecyclerView>(R.id.rcvSecondaryWindows)!!
  private val videoOffPlaceholder: View get() = findViewById<View>(R.id.videoOffPlaceholder)!!
  private val videoOffAvatar: ImageView get() = findViewById<ImageView>(R.id.videoOffAvatar)!!
  private val videoOffDesc: TextView get() = findViewById<TextView>(R.id.videoOffDesc)!!
  private val mainSpeakerVideoHolder: ViewGroup get() = findViewById<ViewGroup>(R.id.mainSpeakerVideoHolder)!!

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_meeting_session)

    // A denial closes the screen at once; only a grant continues to the meeting setup below.
    DevicePermissionCenter.request(
        MeetingPermissionRequest(
            this,
            object : DevicePermissionResultListener {
              override fun onDenied(requestCode: Int) {
                finish()
              }

              override fun onGranted(requestCode: Int) {
                // The handler runs when the main looper's queue goes idle, after the layout has
                // been processed, and returning false at the end removes it so this setup runs
                // exactly once.
                Looper.myQueue().addIdleHandler(
                    MessageQueue.IdleHandler {
                      // actual starter
                      homeWatcher.startWatch(this@MeetingSessionActivity,
                          this@MeetingSessionActivity)
                      // Order matters: the config and engine feed the view model factory, the view
                      // models must exist before observers and listeners are attached, and
                      // setupLoadingAndTouchLayer builds the adapter from eglBase and the session
                      // view model.
                      readJoinConfig()
                      initMeetingEngine()
                      initViewModels()
                      observeViewModels()
                      setupClickListeners()
                      setupLoadingAndTouchLayer()

                      // Joining comes last so every observer is already registered when the first
                      // join results are posted.
                      meetingSessionViewModel.joinMeeting(eglBase)
                      false
                    }
                )
              }
            }
        )
    )
  }

  private fun readJoinConfig() {
    // The key must match the one written by launch; a missing or wrongly typed extra makes this
    // cast throw and crash setup.
    joinConfig = intent.getSerializableExtra("JOIN_MEETING_CONFIG") as AliMeetingJoinConfig
  }

  /**
   * The loading fragment is pushed onto the back stack, so while it is showing, a back press pops
   * it instead of starting the hang-up flow.
   */
  private fun setupLoadingAndTouchLayer() {
    val fragment = MeetingLoadingFragment()
    supportFragmentManager.beginTransaction()
        .add(R.id.fragmentContainer, fragment)
        .addToBackStack(null)
        .commit()
    setupSecondaryWindows()

    // Touch event sensor for immersive mode auto switching
    val touchListenerLayout = object : FrameLayout(this) {
      override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        immersiveModeViewModel.restartHideTimer()
        return super.onInterceptTouchEvent(ev)
      }
    }
    touchListenerLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT)
    findViewById<FrameLayout>(R.id.touchSensorContainer)!!.addView(touchListenerLayout)
  }

  override fun onBackPressed() {
    // With no fragment on the back stack (loading, participants, error, finish pages), back means
    // hang up; otherwise it only pops the top fragment.
    if (supportFragmentManager.backStackEntryCount == 0) {
      hangUp()
    } else {
      super.onBackPressed()
    }
  }

  private fun setupSecondaryWindows() {
    val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    val rcv = findViewById<RecyclerView>(R.id.rcvSecondaryWindows)!!
    rcv.layoutManager = layoutManager

    val rcvAdapter =
      SecondaryStagingListAdapter(
          this,
          eglBase,
          meetingSessionViewModel
      )
    findViewById<RecyclerView>(R.id.rcvSecondaryWindows)!!.adapter = rcvAdapter
  }

  private fun setupClickListeners() {
    findViewById<RelativeLayout>(R.id.rootLayout)!!.setOnClickListener {
      immersiveModeViewModel.toggleImmersiveMode()
    }

    findViewById<ImageView>(R.id.imgHangUp)!!.setOnClickListener {
      hangUp()
    }

    findViewById<TextView>(R.id.tvAudio)!!.setOnClickListener {
      meetingSessionViewModel.toggleMyAudio()
    }

    findViewById<TextView>(R.id.tvVideo)!!.setOnClickListener {
      meetingSessionViewModel.toggleMyVideo()
    }

    findViewById<TextView>(R.id.tvParticipant)!!.setOnClickListener {
      supportFragmentManager.beginTransaction()
          .add(R.id.fragmentContainer, OverallParticipantsFragment())
          .addToBackStack(null)
          .commit()
    }

    findViewById<TextView>(R.id.tvMore)!!.setOnClickListener {
      showMoreOptions()
    }

    // The handle starts hidden and only gets a click listener when the config enables it; the
    // immersive-mode observer later fades it in and out.
    findViewById<ImageView>(R.id.imgFullScreenHandle)!!.visibility = View.GONE
    if (joinConfig.enableFullScreenHanlde) {
      findViewById<ImageView>(R.id.imgFullScreenHandle)!!.setOnClickListener {
        immersiveModeViewModel.toggleControlsVisible()
      }
    }
  }

  private fun hangUp() {
    // The main speaker is the first staging participant; when that participant is the publisher, a
    // choice dialog is offered, otherwise the dialog is shown directly with false.
    val publisher = meetingSessionViewModel.getMainSpeaker()
    if (publisher != null && publisher.isPublisher()) {
      showHangUpOptions()
    } else {
      showFinishOrLeaveDialog(false, meetingSessionViewModel, this)
    }
  }

  private fun showHangUpOptions() {
    MaterialDialog.Builder(this)
        .items(R.array.meeting_light_hang_up_options)
        .itemsCallback(MaterialDialog.ListCallback { _, _, which, _ ->
          when (which) {
            0 -> {
              showFinishOrLeaveDialog(false, meetingSessionViewModel, this)
            }
            1 -> {
              showFinishOrLeaveDialog(true, meetingSessionViewModel, this)
            }
          }
        }).show()
  }

  private fun showMoreOptions() {
    // The menu text depends on the current audio route, but item 0 always toggles the speaker and
    // item 1 always switches camera. For example, when the route is SPEAKER_PHONE, item 0 calls
    // enableSpeaker(false).
    val options = if (meetingSessionViewModel.audioDeviceType.value == AudioDeviceType.SPEAKER_PHONE) {
      R.array.meeting_light_session_more_operations_speaker_opened
    } else {
      R.array.meeting_light_session_more_operations_speaker_closed
    }
    MaterialDialog.Builder(this)
        .items(options)
        .itemsCallback(MaterialDialog.ListCallback { _, _, which, _ ->
          when (which) {
            0 -> {
              val isSpeakerOn = meetingSessionViewModel.audioDeviceType.value == AudioDeviceType.SPEAKER_PHONE
              AMSDKDeviceManager.getManager(this).enableSpeaker(!isSpeakerOn)
            }
            1 -> {
              AMSDKDeviceManager.getManager(this).switchCamera()
            }
          }
        }).show()
  }

  private fun observeViewModels() {
    // The audio device toast observer is registered only once joining has started, so route
    // changes before that show no toast; LiveData delivers the current route to the new observer,
    // so a toast for it appears at that moment.
    meetingSessionViewModel.joinStarted.observe(this, Observer {
      if (it == true) {
        observeAudioDeviceToasts()
        immersiveModeViewModel.restartHideTimer()
        (rcvSecondaryWindows.layoutManager as? LinearLayoutManager)?.scrollToPosition(0)
      }
    })

    // An invalid code shows a toast and closes the screen without the error page; every other
    // value, including null, falls through to the error fragment.
    meetingSessionViewModel.meetingError.observe(this, Observer {
      when (it) {
        MeetingError.INVALID_MEETING_CODE -> {
          ToastMaster.showToast(R.string.meeting_code_invalid_toast, this)
          finish()
          return@Observer
        }
        else -> {
        }
      }

      showErrorFragment()
    })

    // Kicked out or hung up by the server and a cancelled meeting each show a finish page when the
    // config asks for one, and otherwise close the screen. Signaling and ICE failures show the
    // error page, and hanging up yourself closes the screen. Other codes are ignored.
    meetingSessionViewModel.finishCode.observe(this, Observer {
      when (it) {
        AMSDKFinishCode.HANGUP_BY_SERVER, AMSDKFinishCode.REMOVED_FROM_MEETING -> {
          //被踢或者离会
          if (meetingSessionViewModel.joinMeetingConfig.showMeetingFinishPage) {
            val fragment = MeetingKickedOutFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit()
          } else {
            ToastMaster.showToastText(getString(R.string.meeting_message_kicked_out), this)
            finish()
          }
        }
        AMSDKFinishCode.MEETING_CANCELLED -> {
          if (meetingSessionViewModel.joinMeetingConfig.showMeetingFinishPage) {
            val fragment = MeetingCancelledFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit()
          } else {
            finish()
          }
        }
        AMSDKFinishCode.SIGNALING_ERROR, AMSDKFinishCode.SIGNALING_CONNECT_FAILED, AMSDKFinishCode.ICE_CONNECT_FAILED -> showErrorFragment()
        AMSDKFinishCode.HANGUP_BY_SELF -> finish()
        else -> {
        }
      }
    })

    // Publisher changes are skipped. A pinned participant produces a joined toast and an unpinned
    // one a left toast. The client id is the displayed name, so an empty id on a non-screen-share
    // join selects the no-name message instead.
    meetingSessionViewModel.focusedParticipant.observe(this, Observer { participant ->
      participant?.let {
        if (it.isPublisher()) {
          return@Observer
        }
        val userName = it.getClientId()
        val name: String = if (TextUtils.isEmpty(userName)) "" else userName!!
        if (it.isPinned()) {
          // someone joins
          if (it.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
            val screenShareString = getString(R.string.meeting_message_screen_share_joined,
                name)
            ToastMaster.showToastText(screenShareString, this)
          } else {
            if (TextUtils.isEmpty(name)) {
              ToastMaster.showToast(R.string.meeting_message_participant_no_name_joined, this)
            } else {
              val participantString = getString(R.string.meeting_message_participant_joined,
                  userName)
              ToastMaster.showToastText(participantString, this)
            }
          }
        } else {
          // someone left
          if (it.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
            val screenShareString = getString(R.string.meeting_message_screen_share_left,
                userName)
            ToastMaster.showToastText(screenShareString, this)
          } else {
            val participantString = getString(R.string.meeting_message_participant_left,
                userName)
            ToastMaster.showToastText(participantString, this)
          }
        }
      }
    })

    meetingSessionViewModel.meetingCode.observe(this, Observer {
      findViewById<TextView>(R.id.tvMeetingCode)!!.text = it
    })

    meetingSessionViewModel.durationText.observe(this, Observer {
      findViewById<TextView>(R.id.tvElapsedTime)!!.text = it
    })

    // The first staging participant becomes the main speaker; an empty or null list passes null,
    // which skips the UI updates but still runs the video binding check.
    meetingSessionViewModel.stagingParticipantList.observe(this, Observer {
      updateMainSpeaker(it?.firstOrNull())
    })

    meetingSessionViewModel.myAudioOn.observe(this, Observer {
      it?.let {
        tvAudio.isActivated = it
        tvAudio.text =
          if (it) getText(R.string.meeting_mute) else getText(
              R.string.meeting_cancel_mute)
      }
    })

    meetingSessionViewModel.myVideoOn.observe(this, Observer {
      it?.let {
        tvVideo.isActivated = it
        tvVideo.text =
          if (it) getText(R.string.meeting_video) else getText(R.string.meeting_open_video)
      }
    })

    // Entering immersive mode slides the header views up by the header's height and the bottom
    // views down by the bottom bar's height. For example, a 120 px header gives a translationY of
    // -120, and leaving the mode animates both back to 0.
    immersiveModeViewModel.immersiveMode.observe(this, Observer {
      val animationDuration = resources.getInteger(
          android.R.integer.config_shortAnimTime).toLong()
      val headerTranY = if (it == true) -header.height.toFloat() else 0.0f
      header.animate()
          .translationY(headerTranY)
          .setDuration(animationDuration)
          .start()
      imgMainSpeakerAudioState.animate()
          .translationY(headerTranY)
          .setDuration(animationDuration)
          .start()
      imgMainSpeakerAudioStateTalking.animate()
          .translationY(headerTranY)
          .setDuration(animationDuration)
          .start()
      txtMainSpeakerName.animate()
          .translationY(headerTranY)
          .setDuration(animationDuration)
          .start()

      if (joinConfig.enableFullScreenHanlde) {
        imgFullScreenHandle.animate()
            .translationY(headerTranY)
            .setDuration(animationDuration)
            .start()
      }

      val bottomTranY =
        if (it == true) bottomTabContainer.height.toFloat() else 0.0f
      bottomTabContainer.animate()
          .translationY(bottomTranY)
          .setDuration(animationDuration)
          .start()
      rcvSecondaryWindows.animate()
          .translationY(bottomTranY)
          .setDuration(animationDuration)
          .start()

      // In immersive mode the full-screen handle fades in, and it fades out again when immersive
      // mode ends.
      if (joinConfig.enableFullScreenHanlde) {
        imgFullScreenHandle.let { imgFullScreenHandle ->
          animateViewVisibility(imgFullScreenHandle, it == true)
        }
      }
    })

    // The secondary window strip is shown when controlsVisible is false and hidden when it is true
    // or null; the handle's activated state mirrors controlsVisible.
    immersiveModeViewModel.controlsVisible.observe(this, Observer {
      rcvSecondaryWindows.let { rcvSecondaryWindows ->
        animateViewVisibility(rcvSecondaryWindows, it == false)
      }

      if (joinConfig.enableFullScreenHanlde) {
        imgFullScreenHandle.isActivated = it == true
      }
    })
  }

  private fun observeAudioDeviceToasts() {
    meetingSessionViewModel.audioDeviceType.observe(this, Observer {
      when (it) {
        AudioDeviceType.SPEAKER_PHONE -> {
          ToastMaster.showToast(R.string.meeting_audio_output_switch_to_speaker, this)
        }
        AudioDeviceType.BLUETOOTH -> {
          ToastMaster.showToast(R.string.meeting_audio_output_switch_to_bluetooth, this)
        }
        AudioDeviceType.EARPIECE -> {
          ToastMaster.showToast(R.string.meeting_audio_output_switch_to_receiver, this)
        }
        AudioDeviceType.WIRED_HEADSET -> {
          ToastMaster.showToast(R.string.meeting_audio_output_switch_to_headphones, this)
        }
        else -> {

        }
      }
    })
  }

  /**
   * A fragment commit can throw, for example after the activity state has been saved, and in that
   * case the screen closes instead of showing the error page.
   */
  private fun showErrorFragment() {
    try {
      val fragment = MeetingErrorFragment()
      supportFragmentManager.beginTransaction()
          .add(R.id.fragmentContainer, fragment)
          .addToBackStack(null)
          .commit()
    } catch (e: Exception) {
      finish()
    }
  }

  /**
   * Both branches use INVISIBLE rather than GONE, so the view keeps its layout space and the other
   * views do not shift.
   */
  private fun animateViewVisibility(view: View, visible: Boolean) {
    val animationDuration = view.resources.getInteger(
        android.R.integer.config_shortAnimTime).toLong()
    if (!visible) {
      view.visibility = View.INVISIBLE
      view.animate()
          .alpha(0f)
          .setDuration(animationDuration)
          .start()
    } else {
      view.visibility = View.VISIBLE
      view.animate()
          .alpha(1f)
          .setDuration(animationDuration)
          .start()
    }
  }

  /**
   * With a participant, the screen shows either the avatar placeholder and a video-off message or
   * the video holder and name label. The publisher is labelled with a fixed string instead of its
   * display name.
   */
  private fun updateMainSpeaker(participant: Participant?) {
    participant?.let {
      val fallbackName =
        if (participant.isPublisher()) {
          getString(R.string.meeting_participant_publisher)
        } else {
          participant.getDisplayNameOrDefault(this)
        }
      if (!it.hasVideo()) {
        BitmapUtil.displayImage(it.getDisplayAvatarUrl(), videoOffAvatar, this)
        videoOffDesc.text = getString(R.string.meeting_video_off_with_user,
            fallbackName)
        videoOffPlaceholder.visibility = View.VISIBLE
        mainSpeakerVideoHolder.visibility = View.INVISIBLE
        txtMainSpeakerName.visibility = View.INVISIBLE
      } else {
        videoOffPlaceholder.visibility = View.INVISIBLE
        mainSpeakerVideoHolder.visibility = View.VISIBLE
        txtMainSpeakerName.visibility = View.VISIBLE
        txtMainSpeakerName.text = fallbackName
      }

      // The static audio-state icon shows when the speaker has no audio or is not subscribed, and
      // the talking indicator shows otherwise; the static icon's activated state still reflects
      // hasAudio.
      if (!it.hasAudio() || !participant.isSubscribed()) {
        imgMainSpeakerAudioState.visibility = View.VISIBLE
        imgMainSpeakerAudioStateTalking.visibility = View.INVISIBLE
      } else {
        imgMainSpeakerAudioState.visibility = View.INVISIBLE
        imgMainSpeakerAudioStateTalking.visibility = View.VISIBLE
      }
      imgMainSpeakerAudioState.isActivated = it.hasAudio()
    }

    // Video view binding
    val mainSpeakerVideoHolder = this.mainSpeakerVideoHolder
    // Video is rebound only when the participant actually differs from the one bound to the
    // holder; HD video is enabled for the new participant, and the old binding is released before
    // the new one is bound.
    if (ParticipantVideoHolderHelper.isParticipantChanged(mainSpeakerVideoHolder, participant)) {
      participant?.let {
        meetingManager.enableHDVideo(it.client, true)
      }
      ParticipantVideoHolderHelper.releaseBoundParticipant(mainSpeakerVideoHolder)
      ParticipantVideoHolderHelper.bindParticipant(mainSpeakerVideoHolder, participant, eglBase)
    }
  }

  private fun initViewModels() {
    // The custom factory passes the join config and meeting manager into the constructor. It is
    // used only when the provider has no stored instance for this activity, and any other
    // requested class throws.
    meetingSessionViewModel = ViewModelProviders.of(this,
        object : ViewModelProvider.Factory {

          override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(MeetingSessionViewModel::class.java)) {
              @Suppress("UNCHECKED_CAST") return MeetingSessionViewModel(joinConfig, meetingManager) as T
            }
            throw IllegalArgumentException("ViewModel class not supported to create")
          }
        }).get(MeetingSessionViewModel::class.java)
    // Needs no constructor arguments, so the default provider factory is enough.
    immersiveModeViewModel =
      ViewModelProviders.of(this).get(ImmersiveModeViewModel::class.java)

    // Any emission, whatever its value, closes the screen.
    meetingSessionViewModel.meetingFinished.observe(this, Observer {
      AMUISDKLogger.logDebug(this, "MeetingSessionActivity", "meetingFinished changed")
      finish()
    })
  }

  private fun initMeetingEngine() {
    eglBase = AMSDKEglBase()
    meetingManager = AMSDKMeetingManager.create()
  }

  /**
   * Errors are swallowed here, which also covers a resume that happens before the view model has
   * been created.
   */
  override fun onResume() {
    super.onResume()
    if (shouldResumeVideo) {
      try {
        meetingSessionViewModel.getMainSpeaker()?.also {
          it.setAudioEnabled(true, null)
        }
      } catch (e: Exception) {

      }
    }
  }

  /**
   * Records whether the main speaker had video for the next onResume, then turns off that
   * speaker's audio.
   */
  override fun onHomePressed() {
    meetingSessionViewModel.getMainSpeaker()?.also {
      shouldResumeVideo = it.hasVideo()
      it.setAudioEnabled(false, null)
    }
  }

  override fun onHomeLongPressed() {
  }

  /**
   * Leaving is wrapped because the view model is never created when permission is denied; the home
   * watcher is stopped and the main video binding released before the superclass tears down the
   * views.
   */
  override fun onDestroy() {
    try {
      meetingSessionViewModel.leaveMeeting()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    homeWatcher.stopWatch()
    ParticipantVideoHolderHelper.releaseBoundParticipant(mainSpeakerVideoHolder)
    super.onDestroy()
  }

  companion object {
    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the config
     * travels under the key that readJoinConfig reads, so it must be Serializable.
     */
    fun launch(joinConfig: AliMeetingJoinConfig,
              context: Context) {
      val intent = Intent(context, MeetingSessionActivity::class.java)
      if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      intent.putExtra("JOIN_MEETING_CONFIG", joinConfig)
      context.startActivity(intent)
    }
  }
}
