/*
 * Plays a favorited voice message and shows who sent it, when, and how many seconds are left. The
 * model comes from the "collection_model" intent extra and fills the header and duration label.
 * The play/pause button starts, pauses or resumes an AudioPlayer that drives a disabled seek bar
 * and reports progress back to refresh the duration label. When the audio is not yet on disk it is
 * downloaded by DownAudioUtil first and played when the download succeeds. onDestroy releases the
 * player and sets it to null, which later callbacks check.
 */
package com.pelvara.app.oa.collection;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * IM收藏消息语音详情
 */

public class CollectionIMAudioActivity extends BaseActivity implements View.OnClickListener {

    private ImageView switchView;
    private CollectionModel model;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView dateView;
    private TextView durationView;
    private SeekBar progressBar;
    private SeekBar testBar;// 隐藏的

    // 播放器
    private AudioPlayer player;

    /**
     * initView must come before bindData and setupPlayer, which write to the views it binds, and
     * loadModelFromIntent must come before bindData, which reads model.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.collection_layout_imaudio_detail);
        initToolbar();
        initView();
        loadModelFromIntent();
        bindData();
        setupPlayer();
    }

    /**
     * Setting player to null lets a download that finishes after the screen closes return without
     * playing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void initView() {
        avatarView = findViewById(R.id.avatar_collection_detail);
        nameView = findViewById(R.id.createrName_collection_detail);
        dateView = findViewById(R.id.date_collection_detail);
        switchView = findViewById(R.id.collection_imaudio_iv_swicth);
        switchView.setOnClickListener(this);
        durationView = findViewById(R.id.collection_imaudio_tv_duration);
        progressBar = findViewById(R.id.collection_seekbar);
        testBar = findViewById(R.id.test_seekbar);
        setTitle("详情");
    }

    private void setupPlayer() {
        // Both seek bars are disabled, so the user cannot seek; the player moves progressBar
        // itself.
        progressBar.setEnabled(false);

        testBar.setEnabled(false);
        testBar.setVisibility(View.GONE);
        player = new AudioPlayer(this, progressBar);
        player.setListener(new AudioPlayer.AudioPlayerListener() {

            @Override
            public void onStop() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPrepare() {
            }

            @Override
            public void onProgress(int progress) {
                // Shows time left as the bar maximum minus progress; with a maximum of 30 and
                // progress 12 it reads "0:18".
                if (durationView != null) {
                    durationView.setText(formatDuration("" + (progressBar.getMax() - progress)));
                }
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
                // On completion the button goes back to its paused image and the label to the full
                // duration, ready for another play.
                switchView.setImageResource(R.drawable.collection_detail_audio_pause);
                progressBar.setProgress(0);
                if (durationView != null && !TextUtils.isEmpty(model.msgObject.duration)) {
                    durationView.setText(formatDuration(getDurationText()));
                }

            }
        });


    }

    /**
     * A missing model only shows a parse-error toast; a missing creator falls back to the bundled
     * default avatar and an empty name.
     */
    private void bindData() {

        if (model != null) {
            if (model.createdByIdInfo != null) {
                avatarView.setImageURI(ImageUtil.getImageUrl(model.createdByIdInfo.avatar,
                        ImageUtil.ImageType.IAMGAE_SMALL));
                nameView.setText(model.createdByIdInfo.fullname);
            } else {
                avatarView.setImageURI(Uri.parse(
                        "res:///" + R.drawable.default_image_avatar));
                nameView.setText("");
            }

            if (!TextUtils.isEmpty(model.createdAt)) {
                dateView.setText(DateUtils.formatDate(model.createdAt));
            }

            // The duration label is filled only when a non-empty duration string is present.
            if (model.msgObject != null && !TextUtils.isEmpty(model.msgObject.duration)) {
                durationView.setText(formatDuration(getDurationText()));
            }
        } else {
            Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }

    }

    private void loadModelFromIntent() {
        // Yields null when the extra is absent, which bindData and startPlayback both check.
        model = (CollectionModel) getIntent().getSerializableExtra("collection_model");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_imaudio_iv_swicth:
                togglePlayback();
                break;
        }
    }


    private void togglePlayback() {
        if (player == null) {
            // Reached after onDestroy set player to null; this new player has no seek bar to
            // drive.
            player = new AudioPlayer(this, null);
        }

        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {

        // The button switches to its playing image before any playback starts; a failed download
        // switches it back.
        switchView.setImageResource(R.drawable.collection_detail_audio_play);
        // A paused player resumes from where it stopped instead of reloading the file.
        if (player != null && player.isPaused()) {
            player.resume();
        } else {
            if (model != null && model.msgObject != null) {
                // The local copy is looked up by the same file URL used for downloading, so a file
                // downloaded once plays without another request.
                if (DownAudioUtil.isDownloaded(NetConstants.getFileUrl(model.msgObject.id))) {
                    PelvaraLog.debug("CollectionAudio", "直接播放");
                    player.play(DownAudioUtil.getLocalPath(NetConstants.getFileUrl(model.msgObject.id)));
                } else {
                    DownAudioUtil downAudioUtil = new DownAudioUtil(new DownAudioUtil.DownResultListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            PelvaraLog.debug("CollectionAudio", "downSuccess");
                            // The activity may be destroyed while downloading, in which case
                            // player is null and nothing plays.
                            if (player == null) {
                                return;
                            }
                            player.play(DownAudioUtil.getLocalPath
                                    (NetConstants.getFileUrl(model.msgObject.id)));
                        }

                        @Override
                        public void onFailure() {
                            switchView.setImageResource(R.drawable.collection_detail_audio_pause);
                            Toast.makeText(CollectionIMAudioActivity.this, R.string.load_audio_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    downAudioUtil.download(NetConstants.getFileUrl(model.msgObject.id));
                }

            } else {
                Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * The button image changes even when nothing is playing, but pause is called only on a playing
     * player.
     */
    private void pausePlayback() {
        switchView.setImageResource(R.drawable.collection_detail_audio_pause);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }


    /**
     * Drops the last character of the stored duration, so a value of "42" followed by one more
     * character becomes "42".
     */
    private String getDurationText() {
        String mDurationText = StringUtils.nullToEmpty(model.msgObject.duration);
        return mDurationText.substring(0, mDurationText.length() - 1);
    }

    /**
     * Formats whole seconds as minutes and seconds, capped at one minute: 7 gives "0:07", 42 gives
     * "0:42" and 75 gives "1:00".
     */
    private String formatDuration(String duration) {
        int mDuration = StringUtils.toInt(duration);
        if (mDuration >= 60) {
            return "1:00";
        } else if (mDuration < 10) {
            return "0:0" + mDuration;
        } else {
            return "0:" + mDuration;
        }
    }

}
