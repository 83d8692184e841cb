/*
 * Shows the members of a project or team held by a ProjectMemberController, which the caller
 * stores in the App data map before launch and onCreate reads back, finishing at once if it is
 * absent. The local members list backs the adapter; search, EventBus project events and the team
 * add-member flow all refill that list in place and notify the adapter. Leader badges and
 * per-member status icons are read from the controller each time a row is bound. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.projects.data.ProjectDataStore;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.app.oa.projects.event.OnMemberProjectStatusEvent;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.OnSingleItemClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;
import com.lanritor.contact.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectMembersActivity extends BaseActivity {

    @BindView(R.id.mListView)
    ListView mListView;
    @BindView(R.id.emptyView)
    EmptyView emptyView;
    ProjectMemberAdapter memberAdapter;

    /**
     * Copied from the controller in onCreate; incoming OnProjectChangedEvent ids are compared
     * against it as strings.
     */
    private String projectId;
    /**
     * Current search text; null or empty means the full member list is shown.
     */
    private String searchQuery;

    private ProjectMemberController memberController;
    /**
     * The adapter reads this list directly, so every update clears and refills it instead of
     * replacing the reference.
     */
    private ArrayList<UserMeta> members = new ArrayList<UserMeta>();

    /**
     * The controller is handed over through App.putData rather than intent extras; onCreate reads
     * it back under the same "projectMemberModel" key, so both keys must match.
     */
    public static void runActivity(Context context, ProjectMemberController projectMemberController){
        App.putData("projectMemberModel",projectMemberController);
        context.startActivity(new Intent(context, ProjectMembersActivity.class));
    }

    /**
     * Replaces the shown rows and toggles the empty view, e.g. a filter that matches nobody leaves
     * members empty and makes emptyView visible.
     */
    private void setData(List<UserMeta> list) {
        members.clear();
        members.addAll(list);

        emptyView.setVisibility(members.size() == 0 ? View.VISIBLE : View.GONE);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * When a search is active the passed list is ignored and the controller is filtered again, so
     * refreshed data keeps honouring the query; unlike setData it leaves the empty view as it is.
     */
    private void showMembers(List<UserMeta> list) {
        if (!TextUtils.isEmpty(searchQuery)) {
            list = memberController.filterMembers(searchQuery);
        }
        members.clear();
        members.addAll(list);
        memberAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_members_activity);
        ButterKnife.bind(this);
        // Registration happens before the controller check, so an early finish still gets its
        // matching unregister in onDestroy.
        EventBus.getDefault().register(this);
        initToolbar();

        memberController = (ProjectMemberController) App.getData("projectMemberModel");
        // Without a controller or its member list there is nothing to show, e.g. when the activity
        // is started without runActivity.
        if (memberController == null || memberController.getMembers() == null) {
            finish();
            return;
        }
        members.addAll(memberController.getMembers());
        projectId = memberController.projectId;
        setTitle(memberController.text);

        memberAdapter = new ProjectMemberAdapter(this);
        mListView.setAdapter(memberAdapter);
        mListView.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes members, the same list the adapter draws, so the tapped row
                // and the opened member agree.
                memberController.openMemberDetail(ProjectMembersActivity.this,members.get(position));
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);

        // After an early finish in onCreate the controller is null; the menu keeps its inflated
        // defaults.
        if (memberController == null) {
            return true;
        }

        // The create action is shown only to users with manage permission on this member list.
        if (memberController.hasManagePermission()) {
            menu.findItem(R.id.action_create).setVisible(true);
        } else {
            menu.findItem(R.id.action_create).setVisible(false);
        }

        MenuItem mMenuItemSearch = menu.findItem(R.id.action_search);
        mMenuItemSearch.setVisible(true);
        MenuItemCompat.setOnActionExpandListener(mMenuItemSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search clears the query and restores the controller's full list.
                searchQuery = null;
                setData(memberController.getMembers());
                return true;
            }
        });
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(mMenuItemSearch);
        ((SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text)).setHint("搜索...");
        ProjectUtils.removeSearchPlateBackground(mSearchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke refilters; emptying the box restores the full list, and the
                // empty view title is set to name the query in case nothing matches.
                searchQuery = newText;
                if (!TextUtils.isEmpty(newText)) {
                	// search..
                    List<UserMeta> userMetas = memberController.filterMembers(newText);
                    setData(userMetas);
                    emptyView.setTitle(getString(R.string.project_members_search_toast,newText));
                } else {
                    setData(memberController.getMembers());
                }
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only on events for this project; the controller is first refreshed from
     * ProjectDataStore's current project, then the change type picks the extra step.
     */
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) {
            return;
        }
        if (String.valueOf(event.projectId).equals(projectId)) {
        	memberController.refreshMembers(ProjectDataStore.getInstance().getProject());
            if (event.type == OnProjectChangedEvent.PROJECT_MEMBER_RULE) {
                if(event.bIsAdmin) {
                	// The check keeps a member from being added to leaderIds twice when the same
                	// admin event arrives again.
                	if (!memberController.isLeaderId(event.memberId)) {
                		memberController.leaderIds.add(event.memberId);
                	}
                }else  {
                	memberController.leaderIds.remove(event.memberId);
                }
                memberAdapter.notifyDataSetChanged();
            }else if (event.type == OnProjectChangedEvent.PROJECT_MEMBER_REMOVE) {
            	// If the current user was removed from the project, the screen closes instead of
            	// updating.
            	if (event.memberId == ContactDoc.getUserIdLong()) {
            		finish();
            	}else {
            		// The callback delivers the remaining members, shown through showMembers so an
            		// active search is reapplied.
            		memberController.removeMember(event.memberId, new Callback<List<UserMeta>>() {
						
						@Override
						public void call(List<UserMeta> list) {
							showMembers(list);
						}
					});
				}
            }else if(event.type == OnProjectChangedEvent.PROJECT_MEMBER_UPDATE) {
            	showMembers(memberController.getMembers());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
        	// Team mode picks people in ContactBookActivity and saves them with a PUT request
        	// here; otherwise ProjectAddMemberActivity handles adding with the same controller.
        	if (memberController.teamMode) {
				//添加团队成员
        		ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("添加团队成员", new ContactBookParam.ISelect() {
					
        			@Override
        			public boolean onSelect(List<Long> ids, int source) {
        				List<UserMeta> userMetas = UserMetaUtils.toUserMetaList(ContactDoc.getInstance().getContactsFromCollection(ids));
        				// An empty pick sends no request; returning true still ends the selection.
        				if (userMetas.size() == 0) {
        					return true;
        				}
        				JSONArray memberIds = new JSONArray();
        				for (UserMeta userMeta : userMetas) {
							JsonHelp.append(memberIds, userMeta.id);
						}
        				JSONObject obj = new JSONObject();
        				JsonHelp.put(obj, "id", memberController.projectId);
        				JsonHelp.put(obj, "memberIds", memberIds);
        				// The body carries the team id, the picked member ids and a fixed type of
        				// 2.
        				JsonHelp.put(obj, "type", 2);
        				
        				showDialog();
        				PelvaraRestClient.SuccessCallBack successCallBack = new PelvaraRestClient.SuccessCallBack() {
							@Override
							public void onSuccessObject(String s, JSONObject jsonObject) {
								// The response's leaders array becomes the leader id list for the
								// new controller.
								JSONArray leaderIds = JsonHelp.getJSONArray(jsonObject, "leaders");
								ArrayList<Long> leads = new ArrayList<Long>();
								for (int i = 0; i < leaderIds.length(); i++) {
									leads.add(JsonHelp.getLong(leaderIds, ""+i));
								}
								JSONArray participators = JsonHelp.getJSONArray(jsonObject, "participators");
								List<UserMeta> newMembers = new ArrayList<UserMeta>();
								// Leaders are added first and participators after them, skipping
								// ids that UserObj does not accept, so leaders head the list.
								for (int i = 0; i < leaderIds.length(); i++) {
									UserObj tmp = UserObj.fromUserId(JsonHelp.getLong(leaderIds, ""+i));
									if (UserObj.isValidUser(tmp)) {
										newMembers.add(UserMetaUtils.toUserMeta(tmp));
									}
								}
								ArrayList<UserMeta> allMembers = new ArrayList<UserMeta>();
								allMembers.clear();
								for (int i = 0; i < participators.length(); i++) {
									UserObj tmp = UserObj.fromUserId(JsonHelp.getLong(participators, ""+i));
									if (UserObj.isValidUser(tmp)) {
										newMembers.add(UserMetaUtils.toUserMeta(tmp));
									}
								}
								allMembers.addAll(newMembers);
								// The old controller is replaced by one built from the response in
								// team mode; the local members list is then refilled from it.
								memberController = new ProjectMemberController(
										allMembers, 
										JsonHelp.getString(jsonObject, "id"), leads, 
										getString(R.string.team_member), 
										JSONUtils.getInt(jsonObject, "teamPermission"), true);
								dismissDialog();
								members.clear();
								members.addAll(memberController.getMembers());
								memberAdapter.notifyDataSetChanged();
								// This activity also receives the update event for its own
								// projectId and runs showMembers again.
								EventBus.getDefault().post(OnProjectChangedEvent.projectMemberUpdate(StringUtils.toLong(projectId)));
							}
						};
						PelvaraRestClient.putWithCallbacks(ProjectMembersActivity.this, "project/projects/team/member/update", null, obj.toString(), successCallBack, createFailCallback());
        				
        				
        				return true;
        			}
				});
        		// Existing members are preselected in the picker and the current user is also
        		// grayed; e.g. members with ids 5 (self) and 7 give selectedIds [5, 7] and
        		// selectedGrayIds [5].
        		param.selectedIds = new ArrayList<Long>(members.size());
        		param.selectedGrayIds = new ArrayList<Long>(members.size());
        		for (UserMeta userMeta : members) {
        			if (TextUtils.equals(userMeta.id, String.valueOf(ContactDoc.getUserIdLong()))) {
						param.selectedGrayIds.add(StringUtils.toLong(userMeta.id));
					}
					param.selectedIds.add(StringUtils.toLong(userMeta.id));
				}
        		ContactBookActivity.runActivity(this,param);
        		
			} else {
				ProjectAddMemberActivity.runActivity(this, memberController);
			}
        }
        return true;
    }

    /**
     * Swaps the controller without touching members or the adapter.
     */
    public void setMockController(ProjectMemberController memberController) {
        this.memberController = memberController;
    }

    public void onEventMainThread(OnMemberProjectStatusEvent event) {
        // Stores the new status in the controller and redraws so the row's status icon updates.
        memberController.putMemberStatus(event.userId, event.memberProjectStatus);
        memberAdapter.notifyDataSetChanged();
    }

    static class ViewHolder {
        @BindView(R.id.mHeadIcon)
        SimpleDraweeView mHeadIcon;
        @BindView(R.id.mUserName)
        TextView mUserName;
        @BindView(R.id.mJobTitle)
        TextView mJobTitle;
        @BindView(R.id.mManager)
        ImageView mManager;
        @BindView(R.id.img_member_status)
        ImageView mImageMemberStatus;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    class ProjectMemberAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ProjectMemberAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public UserMeta getItem(int i) {
            return members == null ? null : members.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable ids; the position is used.
            return i;
        }

        @Override
        public int getCount() {
            return members == null ? 0 : members.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as a tag; new rows are inflated and
            // tagged once.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.project_member_item, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            UserMeta userMeta = members.get(i);
            long uid = StringUtils.toLong(userMeta.id);
            holder.mUserName.setText(userMeta.fullname);
            // The job title comes from a UserObj lookup by the parsed id, not from UserMeta.
            UserObj user = UserObj.fromUserId(uid);
            holder.mJobTitle.setText(user.getJobTitle());
            // Leaders get a badge whose image depends on team mode; other rows hide it.
            if (memberController.isLeaderId(uid)) {
                holder.mManager.setVisibility(View.VISIBLE);
                holder.mManager.setImageResource(memberController.teamMode? R.drawable.project_team_manager_icon : R.drawable.project_manager_icon);
            } else {
                holder.mManager.setVisibility(View.GONE);
            }
            ViewUtil.setAvatar(holder.mHeadIcon, userMeta);
            
            // The status icon shows only outside team mode and when Account.isBeiDaZongHeng()
            // holds; status ids 0, 1 and 2 map to their drawables and other ids set no image.
            if (memberController.teamMode) {
            	holder.mImageMemberStatus.setVisibility(View.GONE);
			}else if (Account.isBeiDaZongHeng()) {
                holder.mImageMemberStatus.setVisibility(View.VISIBLE);
                int statusId = memberController.getMemberStatus(userMeta.id).id;
                switch (statusId){
                    case 0:
                        holder.mImageMemberStatus.setImageResource(R.drawable.icon_project_member_status_0);
                        break;
                    case 1:
                        holder.mImageMemberStatus.setImageResource(R.drawable.icon_project_member_status_1);
                        break;
                    case 2:
                        holder.mImageMemberStatus.setImageResource(R.drawable.icon_project_member_status_2);
                        break;
                }
            }else {
                holder.mImageMemberStatus.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
