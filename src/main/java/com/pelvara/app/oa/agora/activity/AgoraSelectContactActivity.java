/*
 * Screen for choosing the guests and audience members of a video channel call. onCreate reads any
 * starting ID lists from the launching intent, falls back to empty lists, and then builds two
 * five-column grids. Each grid has a join button that opens the multi-select contact book and a
 * tap on a person that opens that contact's details. Each picker's callback checks a size cap
 * against the members already in the ChannelManager singleton, then replaces its list and
 * refreshes the counts. The OK button passes both lists to ChannelManager.startCall.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.VideoSelectUserAdapter;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AgoraSelectContactActivity extends BaseActivity {

    private VideoSelectUserAdapter guestAdapter;
    private VideoSelectUserAdapter audienceAdapter;
    /**
     * These lists are replaced as a whole by each accepted picker result. After onCreate they are
     * never null, because setupViews and the callbacks call size() on them directly.
     */
    private List<Long> guestIds;
    private List<Long> audienceIds;
    @BindView(R.id.tv_ok)
    TextView tv_ok;
    @BindView(R.id.rv_guest)
    RecyclerView rv_guest;
    @BindView(R.id.rv_audience)
    RecyclerView rv_audience;
    @BindView(R.id.tv_guest_number)
    TextView tv_guest_number;
    @BindView(R.id.tv_audience_number)
    TextView tv_audience_number;
    private ChannelManager channelManager;
    /**
     * Comes from the intent and defaults to false. It decides whether ok starts a call when both
     * lists are empty.
     */
    private boolean isCreate;

    /**
     * Needs guestIds and audienceIds to be non-null and the views to be bound, so it runs only at
     * the end of onCreate.
     */
    private void setupViews() {
        tv_guest_number.setText(getString(R.string.agora_contact_number, guestIds.size()));
        tv_audience_number.setText(getString(R.string.agora_contact_number, audienceIds.size()));
        tv_ok.setText(getString(R.string.agora_contact_ok, guestIds.size() + audienceIds.size()));
        // The picker callback swaps in a new list, so it calls setUserIds to point this adapter at
        // the new list.
        guestAdapter = new VideoSelectUserAdapter(this, guestIds, true);
        guestAdapter.setClickListener(new VideoSelectUserAdapter.OnClickListener() {
            @Override
            public void onJoinClick(View v) {
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择嘉宾", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> ids, int itemType) {
                        // The guest cap counts guests already in the channel but leaves out the
                        // creator. Example: the creator plus two others gives standbyNumber 2, so
                        // picking three more people makes 5 and is accepted.
                        Map<Long, AgoraUser> guestUsers = channelManager.getGuestUsers();
                        long creatorId = channelManager.getCreatorId();
                        int standbyNumber = guestUsers.size();
                        if (guestUsers.containsKey(creatorId)) {
                            standbyNumber--;
                        }
                        // Picking four would make 6, which is more than 5. The toast then shows 5
                        // and 3, and guestIds stays as it was.
                        if (ids.size() + standbyNumber > 5) {
                            App.showToast(String.format(Locale.getDefault(), "嘉宾最多可选择%1$d人，本次最多可选%2$d人", 5, 5 - standbyNumber));
                            return false;
                        } else {
                            // The counts and the OK label are updated only on the accepted path,
                            // so the footer total always matches both lists.
                            guestIds = ids;
                            guestAdapter.setUserIds(guestIds);
                            tv_guest_number.setText(getString(R.string.agora_contact_number, guestIds.size()));
                            tv_ok.setText(getString(R.string.agora_contact_ok, guestIds.size() + audienceIds.size()));
                            return true;
                        }
                    }
                });
                // Opens the picker with the current guest picks already marked.
                param.selectedIds = guestIds;
                // The set joins current channel guests, current channel audience and the pending
                // audience picks, and passes them as selectedGrayIds so one person can't be chosen
                // for both roles. The HashSet removes duplicates before the set is turned into a
                // list.
                HashSet<Long> grays = new HashSet<>();
                grays.addAll(channelManager.getGuestUsers().keySet());
                grays.addAll(channelManager.getAudienceUsers().keySet());
                grays.addAll(audienceIds);
                param.selectedGrayIds = AgoraUtils.toList(grays);
                param.bGlobalSearch = false;
                param.bMultiSelect = true;
                ContactBookActivity.runActivity(AgoraSelectContactActivity.this, param);
            }

            @Override
            public void onUserClick(View v, int position, long userId) {
                UserContactDetailActivity.runActivity(AgoraSelectContactActivity.this, "" + userId);
            }
        });
        // Five columns for both grids.
        rv_guest.setLayoutManager(new GridLayoutManager(this, 5));
        rv_guest.setAdapter(guestAdapter);
        audienceAdapter = new VideoSelectUserAdapter(this, audienceIds, true);
        audienceAdapter.setClickListener(new VideoSelectUserAdapter.OnClickListener() {
            @Override
            public void onJoinClick(View v) {
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择观众", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> ids, int itemType) {
                        Map<Long, AgoraUser> audienceUsers = channelManager.getAudienceUsers();
                        // Unlike guests, the audience cap counts every current audience user with
                        // no creator exception. Example: with 90 already in the audience, picking
                        // 5 gives 95, which is more than 94, so the toast offers at most 4.
                        if (ids.size() + audienceUsers.size() > 94) {
                            App.showToast(String.format(Locale.getDefault(), "观众最多可选择%1$d人，本次最多可选%2$d人", 94, 94 - audienceUsers.size()));
                            return false;
                        } else {
                            audienceIds = ids;
                            audienceAdapter.setUserIds(audienceIds);
                            tv_audience_number.setText(getString(R.string.agora_contact_number, audienceIds.size()));
                            tv_ok.setText(getString(R.string.agora_contact_ok, guestIds.size() + audienceIds.size()));
                            return true;
                        }
                    }
                });
                param.selectedIds = audienceIds;
                HashSet<Long> grays = new HashSet<>();
                grays.addAll(channelManager.getGuestUsers().keySet());
                grays.addAll(channelManager.getAudienceUsers().keySet());
                // Mirrors the guest picker, excluding the pending guest picks here.
                grays.addAll(guestIds);
                param.selectedGrayIds = AgoraUtils.toList(grays);
                param.bGlobalSearch = false;
                param.bMultiSelect = true;
                ContactBookActivity.runActivity(AgoraSelectContactActivity.this, param);
            }

            @Override
            public void onUserClick(View v, int position, long userId) {
                UserContactDetailActivity.runActivity(AgoraSelectContactActivity.this, "" + userId);
            }
        });
        rv_audience.setLayoutManager(new GridLayoutManager(this, 5));
        rv_audience.setAdapter(audienceAdapter);
    }

    /**
     * Extras are stored under the keys that onCreate reads back, and the data info is recovered
     * with getSerializableExtra.
     */
    public static void runActivity(Context context, VideoDataInfo dataInfo, boolean isCreate) {
        Intent intent = new Intent(context, AgoraSelectContactActivity.class);
        intent.putExtra("VideoDataInfo", dataInfo);
        intent.putExtra("isCreate", isCreate);
        context.startActivity(intent);
    }

    @OnClick(R.id.tv_ok)
    public void ok(View v) {
        // Closes the screen without a call only when both lists are empty and the screen is not
        // creating a call. In create mode, startCall runs even with nothing selected.
        if ((guestIds == null || guestIds.size() == 0) && (audienceIds == null || audienceIds.size() == 0) && !isCreate) {
            finish();
            return;
        }
        channelManager.startCall(this, guestIds, audienceIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_select_contact_activity);
        initToolbar();
        setTitle("选择参会人");
        // Binds the views before setupViews uses them.
        ButterKnife.bind(this);
        channelManager = ChannelManager.getInstance();
        Intent intent = getIntent();
        isCreate = intent.getBooleanExtra("isCreate", false);
        // If the extra is missing, both lists stay null here and the empty defaults below replace
        // them.
        if (intent.hasExtra("VideoDataInfo")) {
            VideoDataInfo dataInfo = (VideoDataInfo) intent.getSerializableExtra("VideoDataInfo");
            guestIds = dataInfo.guestIds;
            audienceIds = dataInfo.audienceIds;
        }
        if (guestIds == null) {
            guestIds = new ArrayList<>();
        }
        if (audienceIds == null) {
            audienceIds = new ArrayList<>();
        }
        setupViews();
    }
}
