/*
 * Hosts the conference screen: a two-page tab pager of recent records and conferences, plus a
 * floating menu that starts an audio or video conference. A start request runs through a chain of
 * callbacks. The server is asked whether the current user is already in a conference on another
 * device, and then the contact picker opens. The picks are checked against a size cap, and their
 * server status splits them into free and busy. Busy ones are reported in a dialog, and the free
 * ones are posted to the create endpoint before a session starts. The conference kind travels as
 * the enum, then as callType 0 for audio and 1 for video.
 */
package com.pelvara.app.oa.agora.activity;

import com.pelvara.app.oa.agora.utils.AgoraUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.agora.adapter.ConferencePagerAdapter;
import com.pelvara.app.oa.agora.fragment.ConferenceFragment;
import com.pelvara.app.oa.agora.fragment.ConferenceRecordListFragment;
import com.pelvara.app.oa.agora.manager.AgoraManager;
import com.pelvara.app.oa.agora.model.GlobalUserStatusModel;
import com.pelvara.app.oa.agora.model.InviteInfoModel;
import com.pelvara.app.oa.agora.model.UserListModel;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserObj;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DeepLink("wbg://agora")
public class AgoraConferenceMainActivity extends BaseActivity {
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.frame_layout)
    FrameLayout mFabLayout;
    @BindView(R.id.fab_menu)
    FloatingActionsMenu fabMenu;
    @BindView(R.id.fab_audio)
    FloatingActionButton fabAudio;
    @BindView(R.id.fab_video)
    FloatingActionButton fabVideo;

    /**
     * setupPager fills these three lists in parallel, so index i of titles, fragments and tabIcons
     * describes the same tab.
     */
    private ConferencePagerAdapter pagerAdapter;
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private List<Integer> tabIcons = new ArrayList<>();

    /**
     * Starts the screen with no extras; nothing in this class reads intent data.
     */
    public static void navAgoraConferenceMainActivity(Context context) {
        Intent intent = new Intent(context, AgoraConferenceMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agora_conference_main);
        // Binding must come before initViews and setupPager, since both use the bound views at
        // once.
        ButterKnife.bind(this);
        initViews();
        setupPager();
    }

    /**
     * Builds two tabs: recent records at index 0 and conferences at index 1.
     */
    private void setupPager() {
        titles.add("最近");
        titles.add("电话会议");
        fragments.add(new ConferenceRecordListFragment());
        fragments.add(new ConferenceFragment());

        tabIcons.add(R.drawable.agora_recent);
        tabIcons.add(R.drawable.agora_conference);

        pagerAdapter = new ConferencePagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(titles);
        pagerAdapter.setIcons(tabIcons);
        // The adapter is set before setupWithViewPager so the tab layout creates one tab per
        // adapter page; the custom views below can only be attached once those tabs exist.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Loops over titles, so it relies on the adapter having produced one tab per title; each
        // tab gets the view the adapter builds for that index.
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.createTabView(i));
        }
    }

    private void initViews() {
        setTitle("电话会议");
        initToolbar();
        // Collapsed state: the overlay is fully transparent and has no touch listener, so touches
        // reach the pager behind it.
        mFabLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // While expanded, the overlay is tinted and takes every touch, returning true so
                // nothing below reacts; any touch collapses the menu.
                mFabLayout.setBackgroundColor(getResources().getColor(R.color.cover_transparent_white));
                mFabLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                mFabLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
                // Dropping the listener lets touches pass through again after collapse.
                mFabLayout.setOnTouchListener(null);
            }
        });
        fabAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons collapse the menu first, then run the same check with the current
                // user's id; only the conference kind differs.
                fabMenu.collapse();
                checkDeviceStatus(ConferenceType.AUDIO, Account.getInstance().getUserId());
            }
        });
        fabVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
                checkDeviceStatus(ConferenceType.VIDEO, Account.getInstance().getUserId());
            }
        });
    }

    /**
     * Asks the server for the current user's conference status. Status 0 means free, and the flow
     * goes on to the contact picker with the same kind. Any other status means a conference runs
     * on another device, and its name is shown, or empty text when the server sends none. Only
     * onSuccess is overridden here.
     */
    private void checkDeviceStatus(final ConferenceType type, String userId) {
        PelvaraRestClient.get("agora/status/" + userId)
                .execute(new WbgResponseCallback<WbgResponse<GlobalUserStatusModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GlobalUserStatusModel> response) {
                        super.onSuccess(response);
                        GlobalUserStatusModel data = response.data;
                        if (data.status == 0) {
                            pickContacts(type);
                        } else {
                            showOtherDeviceDialog(data.device != null ? data.device : "");
                        }
                    }
                });
    }

    private void showOtherDeviceDialog(String device) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // Not cancelable, so the dialog closes only through its single button.
        builder.cancelable(false);
        builder.title(R.string.agora_another_device_in_conference);
        builder.content("你正在通过其他设备" + device + "使用电话会议，请挂断该设备后再发起会议。");
        builder.positiveText("好");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private enum ConferenceType {
        AUDIO,
        VIDEO
    }

    /**
     * 选择联系人
     */
    private void pickContacts(ConferenceType type) {
        // Refuses to start during a system phone call, then while AgoraManager already has a
        // session; each case shows its own toast.
        boolean isCalling = AgoraUtils.isInCall(getApplicationContext());
        if (!isCalling) {
            boolean isVideoChating = AgoraManager.getInstance().isInSession();
            if (!isVideoChating) {
                // Audio gets cap 60 and callType 0, video cap 6 and callType 1. The cap counts the
                // caller too, since validateInvitees allows at most max - 1 picks.
                final int max = type == ConferenceType.AUDIO ? 60 : 6;
                String title = type == ConferenceType.AUDIO ? "发起音频会议" : "发起视频会议";
                final int callType = type == ConferenceType.AUDIO ? 0 : 1;
                ContactBookParam.ISelect listener = new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> selectedUser, int num) {
                        return validateInvitees(selectedUser, max, callType);
                    }
                };
                // The current user's id, parsed to a long, is passed to the picker as
                // selectedGrayIds.
                ArrayList<Long> grays = new ArrayList<Long>();
                grays.add(StringUtils.toLong(Account.getInstance().getUserId()));
                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(title, listener);
                param.selectedGrayIds = grays;
                ContactBookActivity.runActivity(this, param);
            } else {
                App.showToast(R.string.agora_unable_new_session);
            }
        } else if (isCalling) {
            App.showToast(R.string.agora_unable_because_of_system_calling);
        }
    }

    /**
     * Runs inside the picker's onSelect and returns its verdict; an empty or oversized pick shows
     * a toast and returns false. Example: audio with max 60 accepts up to 59 invitees, so 60 picks
     * fail; video with max 6 accepts 5. On success the busy-status lookup is only started here and
     * finishes after true has been returned.
     */
    private boolean validateInvitees(List<Long> invitees, int max, int callType) {
        boolean isValid;
        if (invitees.size() == 0) {
            isValid = false;
            App.showToast("请选择用户发起邀请");
        } else if (callType == 0 && invitees.size() > max - 1) {
            isValid = false;
            App.showToast(getResources().getString(R.string.agora_unable_enter_voice));
        } else if (callType == 1 && invitees.size() > max - 1) {
            isValid = false;
            App.showToast(getResources().getString(R.string.agora_unable_enter_video));
        } else {
            isValid = true;
            filterBusyUsers(invitees, callType);
        }
        return isValid;
    }

    /**
     * Posts the invitee ids to the status endpoint; the answer object is keyed by each user id as
     * a string, each value a status model.
     */
    private void filterBusyUsers(final List<Long> userIds, final int callType) {
        UserListModel listModel = new UserListModel();
        listModel.targetIds = userIds;
        PelvaraRestClient.post(this, "agora/status", null,
                Convert.toJson(listModel), new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String failMsg, JSONObject json, JSONArray jsonArray, String httpCode) {
                        // Only an object answer is read; a failure shows its message.
                        if (json == null) {
                            if (failMsg != null) {
                                App.showToast(failMsg);
                            }
                            return;
                        }
                        // Keeps the picker's order; busy invitees become UserObj entries for
                        // display, free ones keep their long ids for creation.
                        List<UserObj> busyInvitees = new ArrayList<UserObj>();
                        List<Long> freeInvitees = new ArrayList<Long>();
                        for (int i = 0; i < userIds.size(); i++) {
                            String userId = String.valueOf(userIds.get(i));
                            JSONObject userObj = JsonHelp.getJSONObject(json, userId);
                            GlobalUserStatusModel userStatus = userObj == null ? null
                                    : Convert.fromJson(userObj.toString(), GlobalUserStatusModel.class);
                            // Status 0 means free, as in checkDeviceStatus. Any other value moves
                            // the invitee to the busy list; a user missing from the answer counts
                            // as free.
                            if (userStatus != null && userStatus.status != 0) {
                                busyInvitees.add(UserObj.fromUserId(userId));
                            } else {
                                freeInvitees.add(userIds.get(i));
                            }
                        }
                        // Example: with invitees 11, 12 and 13 and only 12 at status 1, busy holds
                        // 12 and free holds 11 and 13.
                        confirmBusyInvitees(freeInvitees, busyInvitees, callType);
                    }
                });
    }

    /**
     * With no busy invitees, creation starts at once. Otherwise a dialog gives the busy count and
     * appends their full names one after another. Continuing creates the conference with the free
     * ones, or shows a toast if none remain; cancelling just closes the dialog.
     */
    private void confirmBusyInvitees(final List<Long> freeInvitees,
                                     final List<UserObj> busyInvitees, final int callType) {
        if (busyInvitees.size() > 0) {
            final int size = busyInvitees.size();
            String message = "有" + busyInvitees.size()
                    + "位邀请对象因在其他电话会议中\n无法参会，对方离开会议后可再次邀请。\n";
            String usernames = "";

            for (int i = 0; i < size; i++) {
                usernames += busyInvitees.get(i).getFullName();
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title("提示");
            builder.content(message + usernames);
            builder.positiveText("继续");
            builder.negativeText("取消");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    if (freeInvitees.size() > 0) {
                        createConference(freeInvitees, callType);
                    } else {
                        App.showToast("已无邀请对象，请重新发起会议");
                    }
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            createConference(freeInvitees, callType);
        }
    }

    private void createConference(List<Long> userIds, final int sessionType) {
        // Checks for a system call again, since time passes in the picker and dialogs after the
        // first check.
        boolean isCalling = AgoraUtils.isInCall(getApplicationContext());
        if (isCalling) {
            App.showToast(getResources().getString(R.string.agora_unable_because_of_system_calling));
        } else {
            ArrayList<String> tIds = Contact.toStringIds(userIds);
            // Removes one occurrence of the current user's id, so tIds lists only invited users.
            if (tIds.contains(Account.getInstance().getUserId())) {
                tIds.remove(Account.getInstance().getUserId());
            }

            // userIdsWithSelf copies tIds and appends the current user last: userIds lists all
            // participants, targetIds only the invited.
            ArrayList<String> userIdsWithSelf = new ArrayList<>();
            for (int i = 0; i < tIds.size(); i++) {
                userIdsWithSelf.add(tIds.get(i));
            }
            userIdsWithSelf.add(Account.getInstance().getUserId());

            InviteInfoModel infoModel = new InviteInfoModel();
            infoModel.action = "0";
            // sessionType carries callType as text: "0" for audio, "1" for video.
            infoModel.sessionType = String.valueOf(sessionType);
            infoModel.chatId = "";
            infoModel.chatType = "";
            infoModel.userIds = userIdsWithSelf;
            infoModel.targetIds = tIds;
            infoModel.invitedById = Account.getInstance().getUserId();
            infoModel.device = AgoraUtils.getDeviceLabel();

            // On success the response data string goes to AgoraManager.startSession with the
            // application context, the fixed value 1 and the session type; an error shows the
            // server message, and onFinish calls dismissDialog in either case.
            PelvaraRestClient.post((Object) this, "agora/create", null,
                    Convert.toJson(infoModel),
                    new WbgResponseCallback<WbgResponse<String>>() {
                        @Override
                        public void onError(String code, String msg) {
                            App.showToast(msg);
                        }

                        @Override
                        public void onSuccess(WbgResponse<String> response) {
                            String data = response.data;
                            AgoraManager.getInstance().startSession(AgoraConferenceMainActivity.this.getApplicationContext(), 1, sessionType, data);
                        }

                        @Override
                        public void onFinish() {
                            AgoraConferenceMainActivity.this.dismissDialog();
                        }
                    });
        }
    }
}
