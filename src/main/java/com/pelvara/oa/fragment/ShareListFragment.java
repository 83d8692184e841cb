package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.ShareActivity;
import com.pelvara.oa.UnReadCommentsFragmentActivity;
import com.pelvara.oa.WorkFragmentActivity;
import com.pelvara.oa.dao.Activities;
import com.pelvara.oa.model.ShareListModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.model.event.OnRefreshEventByPosition;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.oa.sdk.model.ModelResponse;
import com.pelvara.oa.util.JsonUtils;
import com.pelvara.oa.views.AppMsgView;
import com.pelvara.uicomp.widget.badge.BadgeView;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity List
 */
public class ShareListFragment extends PageListFragment implements View.OnClickListener {

    ShareListFragment$ActivityAdapter activityAdapter;

    ListView listView;
    List<Activities> activities;
    
    AppMsgView appMsgView;
    
    public static int requestCodeShare = 10001; 
    public static int requestCodeComment = 10002; 
    
    private View unreadBadgeAnchor;
    BadgeView unreadBadge;
    
    protected IconCompoundText titleView;
    private EditText searchInput;
    
    protected BroadcastReceiver unreadReceiver = new UnreadChangeReceiver(this);

    // Reads the activities of a cursor in projection order; null when there are none
    static List<Activities> cursorToActivities(Cursor cursor) {
        if (cursor != null) {
            List<Activities> list = new ArrayList<Activities>();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Activities activity = new Activities();
                // Indices follow activityProjection; columns 0 (_id) and 3 (createdBy) are not
                // read, and reordering that array shifts every field read here.
                activity.setActivityId(cursor.getString(1));
                activity.setCreatedById(cursor.getString(2));
                activity.setCreatedAt(cursor.getString(4));
                activity.setObjectType(cursor.getString(5));
                activity.setObject(cursor.getString(6));
                activity.setCreateTime(cursor.getLong(7));
                list.add(activity);
            }
            if (list.size() > 0) {
                List<Activities> result = new ArrayList<Activities>();
                result.addAll(list);
                return result;
            }
        }
        return null;
    }

    /**
     * Exposes the private containsCurrentUser check to the adapter, which lives in its own class.
     */
    static boolean likedByCurrentUser(ShareListFragment fragment, JSONArray likeList) throws JSONException {
        return fragment.containsCurrentUser(likeList);
    }

    public final void onResponse(ModelResponse response) {
    	// Assumes every response delivered here is a ShareListModel.Response; any other type
    	// throws ClassCastException.
    	showResponse((ShareListModel.Response) response);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView assigns refreshView, so it must run before the drawable and refresh listener
        // are set on it.
        View view = createView(inflater);
        refreshView.setLoadingDrawable(getResources().getDrawable(R.drawable.loading_bar));
        refreshView.setOnRefreshListener(this);
        queryHandler = new CursorQueryHandler(this, getActivity().getContentResolver());
        // The first load reads the local database from offset 0, not the server.
        loadData(false, false);
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for unread-count changes; the same action is also broadcast by this fragment in
        // onResume, so its own receiver gets those too.
        getActivity().registerReceiver(unreadReceiver, new IntentFilter("com.pelvara.oa.action.tab.unread.change"));
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Each time the list is shown, announces zero unread items for the "feed" type.
    	Intent intent = new Intent();
        intent.setAction("com.pelvara.oa.action.tab.unread.change");
        intent.putExtra("unreadcount",0);
        intent.putExtra("type", "feed");
        getActivity().sendBroadcast(intent);
    }
    
    @Override
    public void onDestroy() {
        if (getActivity() instanceof WorkFragmentActivity) {
            getActivity().unregisterReceiver(unreadReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected final View createView(LayoutInflater inflater) {
        // pageSize is the server limit and the SQL LIMIT in loadData; BOTH enables pull-down
        // refresh and pull-up load-more. Both must be set before refreshView.setMode below.
        pageSize = 25;
        refreshMode = PullToRefreshBase.Mode.BOTH;
        View layout = inflater.inflate(R.layout.activity_list, null);
        View header = layout.findViewById(R.id.list_header);
        header.setVisibility(View.GONE);

        titleView = layout.findViewById(R.id.title);
        searchInput = layout.findViewById(R.id.et_search);
        titleView.setText("分享");
        searchInput.setOnTouchListener(new SearchTouchListener(this));

        appMsgView = layout.findViewById(R.id.app_msg_view);
        appMsgView.setOnClickListener(new AppMsgClickListener(this));
        
        View composer = layout.findViewById(R.id.compose);
        composer.setVisibility(View.VISIBLE);
        composer.setOnClickListener(this);
        
        unreadBadgeAnchor = layout.findViewById(R.id.right_container);
        unreadBadgeAnchor.setVisibility(View.VISIBLE);
        unreadBadgeAnchor.setOnClickListener(this);
        
        unreadBadge = new BadgeView(getActivity(),unreadBadgeAnchor);
        unreadBadge.setBadgePosition(2);
        unreadBadge.setBadgeBackgroundColor(Color.parseColor("#FF494E"));
        unreadBadge.setTextSize(9.0f);
        unreadBadge.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        
        int count = PelvaraOAApplication.getInstance().getUnreadCommentCount();
        // The badge stays hidden unless there is at least one unread comment.
        if (count > 0) {
        	unreadBadge.setText(String.valueOf(count));
        	unreadBadge.show();
        }
        
        refreshView = (RefreshableListView) layout.findViewById(R.id.list);
        refreshView.setMode(refreshMode);
        listView = ((RefreshableListView) refreshView).getRefreshableView();

        activities = new ArrayList<Activities>();
        activityAdapter = new ShareListFragment$ActivityAdapter(this,getActivity(), activities);

        listView.setAdapter(activityAdapter);

        listView.setOnItemClickListener(new ActivityItemClickListener(this));

        return layout;
    }
    
    /**
     * Matches entries by "createdById" against the current user's id; an empty list gives false.
     */
    private boolean containsCurrentUser(JSONArray likeList) throws JSONException {
     
        boolean result = false;

        for (int i = 0; i < likeList.length(); i++) {
            JSONObject likeUser = (JSONObject) likeList.get(i);
            String userId = JsonUtils.getString(likeUser, "createdById");
            String selfId = YXUser.currentUser(getActivity()).getId();
            if (selfId.equals(userId)) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static final String[] activityProjection = new String[] {
            "_id", "activityId",
            "createdById", "createdBy",
            "createdAt", "objectType",
            "object", "CreateTime"
    };
    
    @Override
    protected final void loadData(boolean pullToRefresh, boolean loadMore) {
        super.loadData(pullToRefresh, loadMore);
        
        // Load-more continues after the rows already shown, e.g. with 50 rows in the adapter the
        // next page starts at offset 50.
        int offset = 0;
        
        if (loadMore) {
            offset = activityAdapter.getCount();
        }
        
        if (pullToRefresh) {
            
            // request server api
            StringBuffer selection = new StringBuffer();
            // The three placeholders pair positionally with selectionArgs: offset, uri, limit.
            selection.append("offset =? AND uri =? AND limit =?");

            String[] selectionArgs = new String[] {
                    Integer.toString(offset), "posts", Integer.toString(pageSize)
            };
            
            query(pullToRefresh, loadMore, DataProvider.getUri(
                    ShareListModel.class, loadMore), null, selection.toString(),
                    selectionArgs, null);
        } else {
            
            // query database
            StringBuffer selection = new StringBuffer();
            selection.append("objectType =? ");

            // Only rows of objectType "105" are read from the local store.
            String[] selectionArgs = new String[] {
                    "105"
            };
            
            // Paging rides on the sort-order argument, e.g. pageSize 25 and offset 25 give "_id
            // ASC LIMIT 25 OFFSET 25".
            StringBuffer orderBy = new StringBuffer();
            orderBy.append("_id").append(" ASC")
                    .append(" LIMIT ").append(Integer.toString(pageSize))
                    .append(" OFFSET ").append(offset);

            query(pullToRefresh, loadMore, DataProvider.getUri(
                    ShareListModel.class, loadMore), activityProjection,
                    selection.toString(), selectionArgs, orderBy.toString());
        }
    }

    public void onEvent(ShareListModel.Response response) {
    	showResponse(response);
    }
    
    /**
     * Reloads the first page from the server and announces zero unread items for "feed".
     */
    public void onEvent(ShareRefreshEvent event) {
   		loadData(true, false);
   		Intent intent = new Intent();
        intent.setAction("com.pelvara.oa.action.tab.unread.change");
        intent.putExtra("unreadcount",0);
        intent.putExtra("type", "feed");
        getActivity().sendBroadcast(intent);
   	}
    
    private void showResponse(ShareListModel.Response response) {
        // Responses arriving before createView has built the adapter are dropped. runOnUiThread
        // lets this be called from any thread.
        if (activityAdapter != null) {
        	getActivity().runOnUiThread(new UiRefreshRunnable(this, response));
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.compose: {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                getActivity().startActivity(intent);
      		  	getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            }
            case R.id.right_container:{
            	// Hides the badge and clears the stored unread info before opening the
            	// unread-comments screen, then broadcasts a "Clear" with count 0.
            	unreadBadge.hide();
            	PelvaraOAApplication.getInstance().unreadCommentInfo = "";
            	Intent intent = new Intent(getActivity(),UnReadCommentsFragmentActivity.class);
            	getActivity().startActivity(intent);
            	
            	Intent intent2 = new Intent();
    	        intent2.setAction("com.pelvara.oa.action.tab.unread.change");
    	        intent2.putExtra("unreadcount",0);
    	        intent2.putExtra("type", "Clear");
    	        getActivity().sendBroadcast(intent2);
            	break;
            }
            default:
                break;
        }
    }
    
    private int pageOffset = 0;
	private int pageCount = 0;

	public void onEvent(OnRefreshEventByPosition event) {
		// The position indexes the same list the adapter shows; an out-of-range position throws.
		Activities activity = this.activities.get(event.getPosition());
		// Flag 0 adds one comment, e.g. "4" becomes "5" and "0" becomes "1".
		if (event.getFlag() == 0) {
			try {
				JSONObject object = new JSONObject(activity.getObject());
				if (!JsonUtils.getString(object, "commentCount").equals("0")) {
					object.put("commentCount", String.valueOf(Integer
							.parseInt(JsonUtils.getString(object,
									"commentCount")) + 1));
				} else {
					object.put("commentCount", "1");
				}
				activity.setObject(object.toString());
				activityAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(event.getFlag() == 2){
			try {
				JSONObject object = new JSONObject(activity.getObject());
				object.put("commentCount", String.valueOf(event.getCommentCount()));
				object.put("unread", "0");
				activity.setObject(object.toString());
				activityAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try {
				JSONObject object = new JSONObject(activity.getObject());
				JSONArray array = JsonUtils.getJsonArray(object, "likeList");
				// Any other flag toggles the current user's like. A like already present, or an
				// unlike already absent, leaves the object unchanged.
				if (containsCurrentUser(array)) {
					if (!event.isLiked()) {
						if (!JsonUtils.getString(object, "likeCount").equals("0")) {
							object.put("likeCount",
									Integer.parseInt(JsonUtils
											.getString(object,
													"likeCount")) - 1);
						} else {
							// The count never drops below zero.
							object.put("likeCount", "0");
						}
						// Rebuilds the list without every entry by the current user, duplicates
						// included.
						JSONArray array2 = new JSONArray();
						for (int i = 0; i < array.length(); i++) {
							JSONObject likeUser = array.getJSONObject(i);
							String userId = JsonUtils.getString(likeUser,
									"createdById");
							String selfId = YXUser.currentUser(
									getActivity()).getId();
							if (selfId.equals(userId)) {
								continue;
							}
							array2.put(likeUser);
						}
						object.put("likeList", array2);
					}
				} else {
					if (event.isLiked()) {
						if (!JsonUtils.getString(object, "likeCount").equals("0")) {
							object.put("likeCount",
									Integer.parseInt(JsonUtils
											.getString(object,
													"likeCount")) + 1);
						} else {
							object.put("likeCount", "1");
						}
						// The added entry holds only createdById, which is all containsCurrentUser
						// reads.
						JSONObject object2 = new JSONObject();
						object2.put("createdById", YXUser.currentUser(
								getActivity()).getId());
						array.put(object2);
						object.put("likeList", array);
					}
				}
				activity.setObject(object.toString());
				activityAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
