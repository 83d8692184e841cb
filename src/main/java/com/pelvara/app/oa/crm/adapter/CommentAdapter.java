/*
 * Shows a CRM record's comment timeline in a RecyclerView, with one card layout for each kind of
 * comment: plain text with attachments, schedule, field visit, task, report, project, approval and
 * call recording, plus a fallback for unknown kinds. getItemViewType passes each comment's subType
 * to onCreateViewHolder, which picks a layout and holder class. onBindViewHolder first fills the
 * header that every card shares (avatar, name, date, year divider, background style) and then the
 * fields for that kind, parsed from the comment's JSON content. Two pieces of state outlive a
 * single bind: the year-to-comment map that decides where year dividers appear, and the
 * AudioPlayer supplied by the host, which call-recording cards use to play, pause or resume
 * downloaded audio.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides adapting the list, the adapter is itself the click listener for every card's root view,
 * so item taps reach the one registered OnRecyclerViewItemClickListener through onClick.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so a caller that
     * changes this list must notify the adapter itself.
     */
    private List<CrmCommentModel> comments;
    /**
     * Maps a past year to the id of the first comment from that year that was bound. Entries are
     * only ever added, never removed, so the divider stays with that comment across rebinds and
     * later data changes.
     */
    private SparseArray<Long> yearFirstCommentIds = new SparseArray<>();

    /**
     * Read once at construction. Comments from this year never get a year divider, even if the
     * adapter outlives a new year.
     */
    private int currentYear;

    /**
     * Starts at 1, the light grey list style. Values other than 1 or 2 leave the card backgrounds
     * as the layout or an earlier bind set them.
     */
    private int backgroundType = 1;

    Activity activity;

    /**
     * Shared by all recording cards. It must be set before a recording card with a start time is
     * bound, because binding checks its playing state.
     */
    AudioPlayer audioPlayer;

    /**
     * May stay null; onClick then ignores taps.
     */
    private OnRecyclerViewItemClickListener itemClickListener = null;

    public CommentAdapter(List<CrmCommentModel> comments, Activity activity) {
        this.comments = comments;
        this.activity = activity;

        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Call this before the list shows call-recording comments that have a start time.
     */
    public void setAudioPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    /**
     * Takes effect on the next bind only, so cards already on screen keep their old style until
     * they are rebound.
     */
    public void setBackgroundType(@BackgroundType int backgroundType) {
        this.backgroundType = backgroundType;
    }

    /**
     * Pass null to stop item click callbacks.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * The comment's subType is also the view type, and onCreateViewHolder maps it to a layout.
     * Types 0–4 use the normal card, 9–15 the special ones, and anything else the unknown card.
     */
    @Override
    public int getItemViewType(int position) {
        return comments.get(position).getSubType();
    }

    /**
     * Two passes run in order. The shared header is filled for every CommentBaseViewHolder, then
     * exactly one kind-specific branch runs. Every holder created here extends
     * CommentBaseViewHolder, so the header pass always runs. Values are set on both sides of each
     * condition because holders are recycled and would otherwise show a previous comment's state.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only the first card gets 5dp of top space. Other positions reset it to zero so a
        // recycled former first card loses its padding.
        if (position == 0) {
            holder.itemView.setPadding(0, Utils.dp2px(5), 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
        // Stored as a String because onClick casts the tag back to String for the listener.
        holder.itemView.setTag(String.valueOf(position));

        final CrmCommentModel comment = comments.get(position);
        final UserMeta userMeta = comment.getCreatedByIdInfo();

        // When there is no creator info, the name is empty and the avatar is cleared below.
        final String userName = null != userMeta ? userMeta.fullname : "";
        final String month = DateUtils.format(comment.getCreatedAt(), "MM月");
        final String day = DateUtils.format(comment.getCreatedAt(), "dd");
        // Month and day are formatted from the raw timestamp. The time of day goes through
        // formatTime as a string of that same timestamp.
        final String time = DateUtils.formatTime(String.valueOf(comment.getCreatedAt()));

        if (holder instanceof CommentBaseViewHolder) {
            CommentBaseViewHolder baseViewHolder = (CommentBaseViewHolder) holder;

            // 1: grey item on a light grey list, 2: grey-bordered item on a white list
            if (backgroundType == 1) {
                baseViewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.color_f5f5f5));
                baseViewHolder.rightLayout.setBackground(activity.getResources().getDrawable(R.drawable.crm_comment_item_bg));
            } else if (backgroundType == 2) {
                baseViewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
                baseViewHolder.rightLayout.setBackground(activity.getResources().getDrawable(R.drawable.crm_comment_item_bg_grey));
            }

            // Routed to the adapter's onClick, which reads the position tag set above.
            baseViewHolder.itemView.setOnClickListener(this);
            baseViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing creator or a status of "3" shows a toast instead of opening the
                    // contact page.
                    if (userMeta == null || userMeta.status.equals(String.valueOf(3))) {
                        Toast.makeText(activity, "该用户已被删除", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    UserContactDetailActivity.runActivity(activity, userMeta.id);
                }
            });

            // An empty URI clears any avatar left from a recycled row.
            if (userMeta == null) {
                baseViewHolder.avatarView.setImageURI("");
            } else {
                baseViewHolder.avatarView.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            }
            baseViewHolder.usernameText.setText(userName);

            // the year header is shown only on the first bound comment of each past year
            int year = StringUtils.toInt(DateUtils.format(comment.getCreatedAt(), "yyyy"));
            // Worked case, with current year 2024 and comments from 2023 with ids 7 then 5 bound
            // in that order. Id 7 is not yet in the map, so it is stored and gets the divider. Id
            // 5 finds 2023 already mapped to 7 and hides it. Rebinding id 7 later still shows it.
            if (currentYear == year) {
                baseViewHolder.acrossYearLayout.setVisibility(View.GONE);
            } else {
                if (yearFirstCommentIds.indexOfKey(year) >= 0) {
                    if (yearFirstCommentIds.get(year) == comment.getId()) {
                        baseViewHolder.acrossYearLayout.setVisibility(View.VISIBLE);
                        baseViewHolder.acrossYearText.setText(year + "年");
                    } else {
                        baseViewHolder.acrossYearLayout.setVisibility(View.GONE);
                    }
                } else {
                    yearFirstCommentIds.put(year, comment.getId());
                    baseViewHolder.acrossYearLayout.setVisibility(View.VISIBLE);
                    baseViewHolder.acrossYearText.setText(year + "年");
                }
            }
            baseViewHolder.monthText.setText(month);
            baseViewHolder.dayText.setText(day);
            baseViewHolder.timeText.setText(time);
        }

        // Comment kinds this adapter cannot render keep the shared header and show a grey fixed
        // notice in place of content.
        if (holder instanceof UnKnownCommentViewHolder) {
            final UnKnownCommentViewHolder viewHolder = (UnKnownCommentViewHolder) holder;

            viewHolder.contentText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            viewHolder.contentText.setText("不支持显示该类型，建议升级客户端版本");
        } else if (holder instanceof CrmCommentViewHolder) {
            CrmCommentViewHolder viewHolder = (CrmCommentViewHolder) holder;

            // Counts are shown as plain numbers, zero included.
            viewHolder.likeCountText.setText(String.valueOf(comment.getLikeCount()));
            viewHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));

            String content = comment.getContent();

            // Content has priority. Text shows up to three lines. Without text, a comment that has
            // only new-style file attachments shows a single line of file names with a clip icon.
            // Otherwise the text line is hidden. The drawable and max lines are reset in each
            // branch because the same TextView can come from the other branch.
            if (!TextUtils.isEmpty(content)) {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                viewHolder.contentText.setCompoundDrawables(null, null, null, null);
                viewHolder.contentText.setMaxLines(3);
                viewHolder.contentText.setText(content);
            } else if (TextUtils.isEmpty(comment.getAttachment()) && comment.getNewAttachments() != null && comment.getNewAttachments().size() > 0) {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                Drawable attchmentDrawable = activity.getResources().getDrawable(R.drawable.attchment_icon);

                // The drawable needs explicit bounds because setCompoundDrawables, unlike the
                // WithIntrinsicBounds variant, draws nothing without them.
                if (null != attchmentDrawable) {
                    attchmentDrawable.setBounds(0, 0, Utils.dp2px(16), Utils.dp2px(16));
                    viewHolder.contentText.setCompoundDrawables(attchmentDrawable, null, null, null);
                    viewHolder.contentText.setCompoundDrawablePadding(Utils.dp2px(5));
                }
                viewHolder.contentText.setMaxLines(1);
                String attachmentString = comment.getNewAttachments().get(0).name;

                // Several files, for example a first name "quarterly_report.pdf" and 3 files. The
                // name is cut to its first 10 chars, "quarterly_", and followed by a suffix
                // carrying the count 3. The name range 0–10 is dark and the suffix range from 10
                // to 10 plus the suffix length is grey. A single file shows its full name
                // uncoloured.
                if (comment.getNewAttachments().size() > 1) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                    if (attachmentString.length() > 10) {
                        attachmentString = attachmentString.substring(0, 10);
                    }
                    String rightStr = " ..等" + comment.getNewAttachments().size() + "个文件";
                    spannableStringBuilder.append(attachmentString).append(rightStr);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, attachmentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), attachmentString.length(), attachmentString.length() + rightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.contentText.setText(spannableStringBuilder);
                } else {
                    viewHolder.contentText.setText(attachmentString);
                }
            } else {
                viewHolder.contentText.setVisibility(View.GONE);
            }

            // The picture grid is filled from the comma-separated attachment string, independently
            // of the text line above.
            if (!TextUtils.isEmpty(comment.getAttachment())) {
                viewHolder.imagesLayout.setVisibility(View.VISIBLE);
                bindAttachments(viewHolder, comment);
            } else {
                viewHolder.imagesLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof ScheduleViewHolder) {
            ScheduleViewHolder viewHolder = (ScheduleViewHolder) holder;
            // Schedule cards show no like count, only replies.
            viewHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));
            // the delete label is hidden only for status 0
            viewHolder.deleteText.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);

            // Comment content holds a JSON object for this kind. A parse error is only logged, and
            // the fields keep whatever the recycled view last showed.
            try {
                JSONObject jsonObject = new JSONObject(comment.getContent());
                viewHolder.scheduleNameText.setText(jsonObject.optString("content"));
                // optLong gives 0 for a missing start or end, so formatDate receives "0" and not
                // an empty string.
                viewHolder.scheduleStartText.setText(DateUtils.formatDate(Long.toString(jsonObject.optLong("startAt"))));
                viewHolder.scheduleEndText.setText(DateUtils.formatDate(Long.toString(jsonObject.optLong("endAt"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof OutsideViewHolder) {
            OutsideViewHolder viewHolder = (OutsideViewHolder) holder;
            viewHolder.likeCountText.setText(String.valueOf(comment.getLikeCount()));
            viewHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));
            // Same rule as the other special cards: the delete label is hidden only for status 0.
            viewHolder.deleteText.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);

            try {
                // Missing keys come back as empty strings from optString, so a partial object
                // blanks those fields and does not throw.
                JSONObject jsonObject = new JSONObject(comment.getContent());
                String title = jsonObject.optString("title");
                String place = jsonObject.optString("place");
                String poi = jsonObject.optString("poi");
                viewHolder.outsideNameText.setText(title);
                viewHolder.poiText.setText(poi);
                viewHolder.placeText.setText(place);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof TaskViewHolder) {
            TaskViewHolder viewHolder = (TaskViewHolder) holder;
            viewHolder.likeCountText.setText(String.valueOf(comment.getLikeCount()));
            viewHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));
            viewHolder.deleteText.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);

            try {
                JSONObject jsonObject = new JSONObject(comment.getContent());

                // principalIds is optional. A missing array gives zero ids, and the actor text is
                // built from an empty array.
                JSONArray principalIds = jsonObject.optJSONArray("principalIds");
                String[] ids = new String[principalIds == null ? 0 : principalIds.length()];

                for (int i = 0; i < ids.length; i++) {
                    ids[i] = principalIds.getString(i);
                }
                viewHolder.taskActorText.setText(Contact.buildIdsString(ids));
                viewHolder.taskNameText.setText(jsonObject.optString("title"));

                // An empty or missing due date shows a fixed label in place of a date.
                String dueData = jsonObject.optString("dueDate");

                if (!TextUtils.isEmpty(dueData)) {
                    viewHolder.taskEndText.setText(DateUtils.formatDate(dueData));
                } else {
                    viewHolder.taskEndText.setText("未限制");
                }

                // Only task status 2 shows the completion icon. Any other value, including a
                // missing one read as 0, hides it.
                if (jsonObject.optInt("status") == 2) {
                    viewHolder.completeIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.completeIcon.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof ReportViewHolder) {
            ReportViewHolder viewHolder = (ReportViewHolder) holder;
            viewHolder.likeCountText.setText(String.valueOf(comment.getLikeCount()));
            viewHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));
            viewHolder.deleteText.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);

            try {
                JSONObject jsonObject = new JSONObject(comment.getContent());
                // Title and body are both plain optString reads, so a report with neither shows
                // two empty lines.
                viewHolder.reportNameText.setText(jsonObject.optString("title"));
                viewHolder.reportContentText.setText(jsonObject.optString("content"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof ProjectViewHolder) {
            ProjectViewHolder viewHolder = (ProjectViewHolder) holder;
            // Project cards carry no like or reply counts.
            viewHolder.deleteText.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);

            try {
                JSONObject jsonObject = new JSONObject(comment.getContent());
                viewHolder.projectNameText.setText(jsonObject.optString("title"));

                // Unlike the opt calls, getJSONArray throws when "leaders" is absent. The catch
                // then skips the owner and date lines.
                List<Long> leaderIds = Convert.fromJson(jsonObject.getJSONArray("leaders").toString(), new TypeToken<ArrayList<Long>>() {
                }.getType());
                String projectOwner = "";

                // Leader ids are resolved to contacts from the local contact store, and their full
                // names are joined. With no leaders the owner text is empty.
                if (ArrayUtils.isNotEmpty(leaderIds)) {
                    projectOwner = ArrayUtils.joinFullNames(ContactDoc.getInstance().getContactsFromCollection(leaderIds));
                }
                viewHolder.projectOwnerText.setText(projectOwner);
                viewHolder.projectDateText.setText(jsonObject.optString("projectDate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof ApprovalViewHolder) {
            ApprovalViewHolder viewHolder = (ApprovalViewHolder) holder;
            viewHolder.deleteText.setVisibility(comment.getStatus() == 0 ? View.GONE : View.VISIBLE);

            try {
                JSONObject jsonObject = new JSONObject(comment.getContent());
                // name, type and state are shown as the server sends them, with no mapping.
                viewHolder.approveNameText.setText(jsonObject.optString("name"));
                viewHolder.approvalTypeText.setText(jsonObject.optString("type"));
                viewHolder.approvalStatusText.setText(jsonObject.optString("state"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof RecordViewHolder) {
            final RecordViewHolder viewHolder = (RecordViewHolder) holder;

            // This try catches every Exception, not only JSONException, so a failure anywhere in
            // the recording bind, parsing included, is logged and the rest of the card is skipped.
            try {
                JSONObject jsonObject = new JSONObject(comment.getContent());
                String callType = jsonObject.optString("callType");

                // Only "dialout" and "dialTransfer" count as outgoing. Any other value, including
                // a missing one, gets the incoming icon and label.
                if (TextUtils.equals(callType, "dialout") || TextUtils.equals(callType, "dialTransfer")) {
                    viewHolder.callTypeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_call_out));
                    viewHolder.callPeopleHintText.setText("呼出人");
                } else {
                    viewHolder.callTypeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_call_in));
                    viewHolder.callPeopleHintText.setText("呼入人");
                }

                JSONObject principalIdInfo = jsonObject.optJSONObject("principalIdInfo");

                // Cleared first so a recycled card shows no old name when principalIdInfo is
                // absent or does not convert.
                viewHolder.callPeopleText.setText("");
                if (principalIdInfo != null) {
                    UserMeta fromJson = Convert.fromJson(String.valueOf(principalIdInfo), UserMeta.class);

                    if (fromJson != null) {
                        viewHolder.callPeopleText.setText(fromJson.fullname);
                    }
                }

                viewHolder.phoneText.setText(jsonObject.optString("phone"));
                // -1 marks a missing beginAt. Such a call has no time, duration or playback, so
                // all four views are hidden and no click handler is attached.
                long beginAt = jsonObject.optLong("beginAt", -1);

                if (beginAt == -1) {
                    viewHolder.callTimeHintText.setVisibility(View.GONE);
                    viewHolder.callTimeText.setVisibility(View.GONE);
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    viewHolder.recordSizeText.setVisibility(View.GONE);
                } else {
                    viewHolder.callTimeHintText.setVisibility(View.VISIBLE);
                    viewHolder.callTimeText.setVisibility(View.VISIBLE);
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    viewHolder.recordSizeText.setVisibility(View.VISIBLE);

                    viewHolder.callTimeText.setText(DateUtils.formatDateTime(beginAt));
                    // callTime is read as milliseconds and cut to whole seconds. 95500 becomes 95,
                    // which formatDuration then renders.
                    viewHolder.recordSizeText.setText(TimeUtils.formatDuration((int) (jsonObject.optLong("callTime") / 1000)));

                    // A recordFileMeta object takes priority, and its url field is used. Only
                    // without it is the plain "recordFile" string read. A meta object that does
                    // not convert leaves the url empty.
                    JSONObject recordFileMeta = jsonObject.optJSONObject("recordFileMeta");

                    if (recordFileMeta != null) {
                        CommonFileModel commonFileModel = Convert.fromJson(String.valueOf(recordFileMeta), CommonFileModel.class);
                        recordUrl = "";
                        if (commonFileModel != null) {
                            recordUrl = commonFileModel.url;
                        }
                    } else {
                        recordUrl = jsonObject.optString("recordFile");
                    }

                    // The shared recordUrl field is overwritten by every recording bind. This
                    // final copy keeps the listener below tied to this comment's url.
                    final String url = recordUrl;

                    // The icon shows three states: pause while this file is the one playing, play
                    // when it is downloaded but not playing, download when there is no local copy.
                    if (DownAudioUtil.isDownloaded(url)) {
                        if (audioPlayer.isPlaying() && (TextUtils.equals(audioPlayer.getPlayingPath(), DownAudioUtil.getLocalPath(url)))) {
                            viewHolder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_pause));
                        } else {
                            viewHolder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_play));
                        }
                    } else {
                        viewHolder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_download));
                    }

                    // OnSingleClickListener is used so rapid repeated taps do not start
                    // overlapping downloads or toggles.
                    viewHolder.downloadIcon.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // On a downloaded file, a tap on the file already loaded in the player
                            // toggles pause and resume. A tap on a different file stops the
                            // current one and plays this one. Neither path changes the icon here.
                            if (DownAudioUtil.isDownloaded(url)) {
                                if (TextUtils.equals(audioPlayer.getPlayingPath(), DownAudioUtil.getLocalPath(url))) {
                                    if (audioPlayer.isPlaying()) {
                                        audioPlayer.pause();
                                    } else if (audioPlayer.isPaused()) {
                                        audioPlayer.resume();
                                    }
                                } else {
                                    audioPlayer.stop();
                                    audioPlayer.play(DownAudioUtil.getLocalPath(url));
                                }
                                return;
                            }

                            // A loading indicator is shown only when the host is a RootActivity.
                            // Each download callback below dismisses it under the same check.
                            if (activity instanceof RootActivity) {
                                ((RootActivity) activity).showLoading();
                            }

                            new DownAudioUtil(new DownAudioUtil.DownResultListener() {

                                @Override
                                public void onCancel() {
                                    if (activity instanceof RootActivity) {
                                        ((RootActivity) activity).dismissLoading();
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    if (activity instanceof RootActivity) {
                                        ((RootActivity) activity).dismissLoading();
                                    }
                                    Log.i("downSuccess", url);
                                    Log.i("downSuccess urlPath", DownAudioUtil.getLocalPath(url));
                                    // After a successful download only the icon changes to play.
                                    // Playback starts on the next tap, when isDownloaded is true.
                                    viewHolder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_play));
                                }

                                @Override
                                public void onFailure() {
                                    if (activity instanceof RootActivity) {
                                        ((RootActivity) activity).dismissLoading();
                                    }
                                    Toast.makeText(activity, "语音下载失败", Toast.LENGTH_SHORT).show();
                                }
                            }).download(url);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives taps on card roots only, because their tag holds the position string. The avatar
     * and the recording icon have their own listeners.
     */
    @Override
    public void onClick(View v) {
        if (null != itemClickListener) {
            itemClickListener.onItemClick(v, (String) v.getTag());
        }
    }

    /**
     * Each special subType gets its own layout. Both the known plain types and unknown types
     * inflate the normal layout and differ only in holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 13) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_schedule, parent, false);
            // The inflated params are replaced with MATCH_PARENT by WRAP_CONTENT so each card
            // spans the list width and sizes to its content.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ScheduleViewHolder(view);
        } else if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_outside, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new OutsideViewHolder(view);
        } else if (viewType == 12) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_task, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new TaskViewHolder(view);
        } else if (viewType == 11) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_report, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ReportViewHolder(view);
        } else if (viewType == 14) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_project, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ProjectViewHolder(view);
        } else if (viewType == 15) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_approve, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ApprovalViewHolder(view);
        } else if (viewType == 9) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_record, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecordViewHolder(view);
        } else if (viewType == 0 || viewType == 2 || viewType == 1
                || viewType == 3 || viewType == 4) {
            // Subtypes 0 to 4 share the plain comment card with text, attachments and counts.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_normal, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CrmCommentViewHolder(view);
        }
        // Any other subtype, including values added on the server later, gets the unknown holder,
        // which only shows the fixed notice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_normal, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UnKnownCommentViewHolder(view);
    }

    /**
     * Splits the comma-separated attachment string into paths and skips empty pieces.
     * "a.jpg,,b.jpg," gives two paths. A null string gives an empty list.
     */
    private void bindAttachments(CrmCommentViewHolder holder, CrmCommentModel comment) {
        List<String> picUrls = new ArrayList<>();
        if (comment.getAttachment() != null) {
            String[] attachments = comment.getAttachment().split(",");
            for (String attachment : attachments) {
                if (!TextUtils.isEmpty(attachment)) {
                    picUrls.add(attachment);
                }
            }
        }
        holder.attachmentContainer.setAttachmentPaths(picUrls);
        // The grid shows at most 3 items, so the more indicator appears only when there are 4 or
        // more paths.
        if (picUrls.size() > 3) {
            holder.moreImageView.setVisibility(View.VISIBLE);
        } else {
            holder.moreImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the normal layout but binds only the content line. Counts and attachments in that
     * layout keep their defaults.
     */
    class UnKnownCommentViewHolder extends CommentBaseViewHolder {
        TextView contentText;

        public UnKnownCommentViewHolder(View view) {
            super(view);
            contentText = view.findViewById(R.id.tv_content);
        }
    }

    /**
     * The holder for subtypes 0 to 4. Apart from the views it looks up, it builds its own
     * attachment grid in code.
     */
    class CrmCommentViewHolder extends CommentBaseViewHolder {
        TextView likeCountText;
        TextView commentCountText;
        TextView contentText;
        LinearLayout imagesLayout;
        FrameLayout imagesContainer;
        AttachmentContainer attachmentContainer;
        ImageView moreImageView;

        public CrmCommentViewHolder(View view) {
            super(view);
            likeCountText = view.findViewById(R.id.tv_like_count);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            contentText = view.findViewById(R.id.tv_content);

            imagesLayout = view.findViewById(R.id.images_layout);
            imagesContainer = view.findViewById(R.id.images_container);
            // Being an inner class, this holder can reach the adapter's activity. Each holder
            // builds its own AttachmentContainer and adds the grid to the layout's container once,
            // at creation.
            attachmentContainer = new AttachmentContainer(activity, false);
            NineGridView nineGridView = attachmentContainer.getNineGridView();
            // Three items in three columns keep the previews to one row. bindAttachments shows the
            // more indicator for anything beyond that.
            nineGridView.setMaxSize(3);
            nineGridView.setColumnCount(3);
            imagesContainer.addView(nineGridView);

            moreImageView = view.findViewById(R.id.img_more);
        }
    }

    /**
     * The schedule layout has no like count view, matching the bind, which sets only replies.
     */
    class ScheduleViewHolder extends CommentBaseViewHolder {
        TextView commentCountText;
        TextView deleteText;
        TextView scheduleNameText;
        TextView scheduleStartText;
        TextView scheduleEndText;

        public ScheduleViewHolder(View view) {
            super(view);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            deleteText = view.findViewById(R.id.tv_delete);
            scheduleNameText = view.findViewById(R.id.tv_schedule_name);
            scheduleStartText = view.findViewById(R.id.tv_schedule_start);
            scheduleEndText = view.findViewById(R.id.tv_schedule_end);
        }
    }

    /**
     * completeIcon is shown only for task status 2.
     */
    class TaskViewHolder extends CommentBaseViewHolder {
        TextView likeCountText;
        TextView commentCountText;
        TextView deleteText;
        ImageView completeIcon;
        TextView taskNameText;
        TextView taskActorText;
        TextView taskEndText;

        public TaskViewHolder(View view) {
            super(view);
            likeCountText = view.findViewById(R.id.tv_like_count);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            deleteText = view.findViewById(R.id.tv_delete);
            completeIcon = view.findViewById(R.id.iv_complete);
            taskNameText = view.findViewById(R.id.tv_task_name);
            taskActorText = view.findViewById(R.id.tv_task_actor);
            taskEndText = view.findViewById(R.id.tv_task_end);
        }
    }

    class ReportViewHolder extends CommentBaseViewHolder {
        TextView likeCountText;
        TextView commentCountText;
        TextView deleteText;
        TextView reportNameText;
        TextView reportContentText;

        public ReportViewHolder(View view) {
            super(view);
            likeCountText = view.findViewById(R.id.tv_like_count);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            deleteText = view.findViewById(R.id.tv_delete);
            reportNameText = view.findViewById(R.id.tv_report_name);
            reportContentText = view.findViewById(R.id.tv_report_content);
        }
    }

    /**
     * poiText and placeText take the "poi" and "place" keys, in that order.
     */
    class OutsideViewHolder extends CommentBaseViewHolder {
        TextView likeCountText;
        TextView commentCountText;
        TextView deleteText;
        TextView outsideNameText;
        TextView poiText;
        TextView placeText;

        public OutsideViewHolder(View view) {
            super(view);
            likeCountText = view.findViewById(R.id.tv_like_count);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            deleteText = view.findViewById(R.id.tv_delete);
            outsideNameText = view.findViewById(R.id.tv_outside_name);
            poiText = view.findViewById(R.id.outside_poi);
            placeText = view.findViewById(R.id.outside_place);
        }
    }

    /**
     * Owner text comes from resolved leader names, not from the JSON.
     */
    class ProjectViewHolder extends CommentBaseViewHolder {
        TextView deleteText;
        TextView projectNameText;
        TextView projectOwnerText;
        TextView projectDateText;

        public ProjectViewHolder(View view) {
            super(view);
            deleteText = view.findViewById(R.id.tv_delete);
            projectNameText = view.findViewById(R.id.tv_project_name);
            projectOwnerText = view.findViewById(R.id.tv_project_owner);
            projectDateText = view.findViewById(R.id.tv_project_date);
        }
    }

    class ApprovalViewHolder extends CommentBaseViewHolder {
        TextView deleteText;
        TextView approveNameText;
        TextView approvalTypeText;
        TextView approvalStatusText;

        public ApprovalViewHolder(View view) {
            super(view);
            deleteText = view.findViewById(R.id.tv_delete);
            approveNameText = view.findViewById(R.id.tv_approve_name);
            approvalTypeText = view.findViewById(R.id.tv_approval_type);
            approvalStatusText = view.findViewById(R.id.tv_approval_status);
        }
    }

    /**
     * Views for a call recording. The four time and playback views are shown or hidden together
     * depending on whether beginAt exists.
     */
    class RecordViewHolder extends CommentBaseViewHolder {
        ImageView downloadIcon;
        TextView recordSizeText;
        ImageView callTypeIcon;
        TextView phoneText;
        TextView callPeopleHintText;
        TextView callPeopleText;
        TextView callTimeHintText;
        TextView callTimeText;

        public RecordViewHolder(View view) {
            super(view);
            downloadIcon = view.findViewById(R.id.iv_download);
            recordSizeText = view.findViewById(R.id.tv_record_size);
            callTypeIcon = view.findViewById(R.id.iv_call_type);
            phoneText = view.findViewById(R.id.tv_phone);
            callPeopleHintText = view.findViewById(R.id.tv_call_people_hint);
            callPeopleText = view.findViewById(R.id.tv_call_people);
            callTimeHintText = view.findViewById(R.id.tv_call_time_hint);
            callTimeText = view.findViewById(R.id.tv_call_time);
        }
    }

    /**
     * Holds the header views that every card layout must provide under the same ids, since the
     * bind's first pass fills them for every holder. It is static, while its subclasses are inner
     * classes that reach the adapter's activity.
     */
    private static class CommentBaseViewHolder extends RecyclerView.ViewHolder {
        TextView monthText;
        TextView dayText;
        TextView timeText;
        TextView usernameText;
        TextView acrossYearText;
        View acrossYearLayout;
        SimpleDraweeView avatarView;
        View rightLayout;

        public CommentBaseViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.photoView);
            monthText = view.findViewById(R.id.tv_comment_month);
            dayText = view.findViewById(R.id.tv_comment_day);
            timeText = view.findViewById(R.id.tv_comment_time);
            usernameText = view.findViewById(R.id.username);
            acrossYearText = view.findViewById(R.id.tv_across_year);
            acrossYearLayout = view.findViewById(R.id.layout_across_year);
            rightLayout = view.findViewById(R.id.layout_right);
        }
    }

    /**
     * Kept only in source. It marks setBackgroundType's argument, whose handled values are 1 and
     * 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackgroundType {
    }

    /**
     * The position arrives as the String stored in the card's tag, so callers must parse it to
     * index the list.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View itemView, String position);
    }

    /**
     * A scratch value written during each recording bind. Listeners use their own final copy and
     * never read this field.
     */
    private String recordUrl;
}
