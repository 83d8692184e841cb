/*
 * Shows one user's activity feed of a chosen type as a list, first from a local cache and then
 * from the server. onCreate starts LoadLocalTask, which reads cached rows on a background thread,
 * shows them, and 350 ms later calls requestFeeds for the first page. A successful first page
 * replaces the list, is written back to the cache and resets pageIndex to 1. Pull-to-refresh
 * repeats the first-page request, scrolling to the end calls onLoad to fetch the next page through
 * requestNextFeeds, and tapping a row opens a detail screen chosen by its object type. setUser and
 * setFeedType must be called before onCreate, since the cache read and the requests use them.
 */
package com.pelvara.app.oa.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.core.adapter.BaseRecyclerAdapter;
import com.pelvara.app.oa.core.fragment.BaseFragment;
import com.pelvara.app.oa.core.views.AttachmentContainer;
import com.pelvara.app.oa.core.views.ninegrid.ImageInfo;
import com.pelvara.app.oa.core.views.ninegrid.NineGridView;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.HttpCallback;
import com.pelvara.lib.sdk.net.http.HttpManager;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateFormatter;
import com.pelvara.lib.sdk.utils.IdParser;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFeedListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private CustomSwipeRefreshView refreshView;
    private ProgressBar loadingBar;
    /**
     * Backing list shared with FeedListAdapter; it is cleared, refilled or appended in place and
     * never reassigned, so the adapter always reads the current contents.
     */
    private List<ContactFeedListModel> feedItems = new ArrayList<>();
    /**
     * Server-reported total for this feed, used by onLoad to cap the next offset; on a failed
     * first-page request it falls back to localCount.
     */
    private int totalCount = 0;
    /**
     * Number of feeds read from the cache, set by LoadLocalTask and reset to 0 when nothing was
     * cached.
     */
    private int localCount = 0;
    private UserObj user;
    /**
     * Filter value sent as the "type" parameter and used as the cache key; LoadLocalTask receives
     * it as a string at the moment onCreate runs.
     */
    private int feedType = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment; LoadLocalTask posts the
     * delayed first-page request through it.
     */
    private Handler handler = new Handler();
    /**
     * Count of pages loaded so far, each of 10 items: a successful first page sets it to 1 and
     * each non-empty next page adds 1, and onLoad multiplies it by 10 to get the offset.
     */
    private int pageIndex = 0;
    private View emptyView;

    private LayoutInflater inflater;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去加载显示本地的数据
        loadLocalFeeds();
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contactfeedlistfragment_layout, null);
        // A second inflater, taken from the activity's system service, is kept for creating row
        // views in FeedListAdapter.
        this.inflater = (LayoutInflater) this.getActivity()
                .getSystemService("layout_inflater");
        // Kept so toasts, string lookups and detail navigation can use it from network and task
        // callbacks.
        activity = getActivity();
        initViews(view);
        return view;
    }
    /**
     * Passes the type as a one-element string array, which loadFromDb reads as params[0].
     */
    private void loadLocalFeeds() {
        new LoadLocalTask().execute(new String[]{String.valueOf(this.feedType)});
    }

    private void initViews(View view) {
        refreshView = (CustomSwipeRefreshView) view.findViewById(R.id.swipe_layout);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FeedListAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openItemDetail(view, position);
            }
        });
        // The feed adapter is wrapped in HeaderAndFooterRecyclerViewAdapter; click positions still
        // come from FeedListAdapter's binding, so they index feedItems directly.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

    }

    private void showToastRes(int msgId) {
        Toast.makeText(activity, activity.getString(msgId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the first page (every caller passes offset "0") of up to 10 feeds for user and type.
     * isInit is true only for the call made after the cache load and suppresses the no-more-data
     * toast on an empty reply; noCache means nothing is on screen, so an empty reply shows
     * emptyView. Nothing is sent when user is null.
     */
    private int requestFeeds(final boolean isInit, final boolean noCache, final String type, final String offset) {
        if (this.user != null) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("type", type);
            m.put("offset", offset);
            m.put("limit", "10");
            HttpManager.request(getActivity(), "activities/" + user.getSId(), m,
                    new HttpCallback<WbgResponse<WbgListModel<ContactFeedListModel>>>() {
                        @Override
                        public void onError(String code, String error) {
                            // Hides the initial progress bar however the request ends, so it only
                            // shows until the first reply.
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            // Without a server total, onLoad caps the next offset by the number of
                            // cached rows.
                            totalCount = localCount;
                            showToast(error);
                        }


                        @Override
                        public void onSuccess(WbgResponse<WbgListModel<ContactFeedListModel>> data) {
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            List<ContactFeedListModel> items = null;
                            if (data.data != null) {
                                items = data.data.items;
                                totalCount = data.data.total;
                            }
                            // An empty first page leaves the current rows in place; for example a
                            // refresh over 8 cached rows that gets 0 items keeps the 8 rows and
                            // only shows the toast.
                            if (null == items || items.size() == 0) {
                                if(noCache)
                                    emptyView.setVisibility(View.VISIBLE);
                                if (!isInit) {
                                    //没有更多数据了
                                    showToastRes(R.string.load_data_no_more);
                                }
                            } else {
                                // The cache is overwritten before the list is replaced, so the
                                // next cache load starts from this page.
                                saveFeedsToCache(type, items);
                                replaceFeeds(items, true);
                                // One page of 10 is now shown, so the next onLoad asks for offset
                                // 10.
                                pageIndex = 1;
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Stops the spinner started by pull-to-refresh; the isRefreshing check
                            // makes this a no-op for the request sent after the cache load.
                            if (refreshView.isRefreshing()) {
                                refreshView.setRefreshing(false);
                            }
                        }
                    });
        }
        return 6;
    }
    /**
     * Fetches the page starting at offset for onLoad. A non-empty reply is merged by appendFeeds
     * and advances pageIndex; an empty one shows the no-more toast and puts the footer in TheEnd
     * state. An error only shows a toast and leaves pageIndex unchanged, so the next load asks for
     * the same offset.
     */
    private int requestNextFeeds(final String type, final String offset) {
        Map<String, String> m = new HashMap<String, String>();
        if (this.user != null) {
            m.put("type", type );
            m.put("offset", offset);
            m.put("limit", "10");
            HttpManager.request(getActivity(), "activities/" + user.getSId(), m,
                    new HttpCallback<WbgResponse<WbgListModel<ContactFeedListModel>>>() {
                        @Override
                        public void onError(String code, String error) {
                            showToast(error);
                        }
                        @Override
                        public void onSuccess(WbgResponse<WbgListModel<ContactFeedListModel>> data) {
                            List<ContactFeedListModel> items = null;
                            if (data.data != null) {
                                items = data.data.items;
                                totalCount = data.data.total;
                            }
                            if(null == items || items.size() == 0) {
                                //没有更多数据了
                                showToastRes(R.string.load_data_no_more);
                                refreshView.setState(LoadingFooter.State.TheEnd);
                            } else {
                                appendFeeds(items);
                                pageIndex++;
                            }
                        }
                    });
        }
        return 6;
    }

    /**
     * Adds only items whose objectId is not already listed, because contains relies on
     * ContactFeedListModel.equals; for example if the list holds ids a, b, c and the page brings
     * c, d, only d is added. New items are collected first and added in one call after the loop.
     */
    private void appendFeeds(List<ContactFeedListModel> items) {
        List<ContactFeedListModel> _list = new ArrayList<>();
        for(ContactFeedListModel model : items) {
            if(!feedItems.contains(model)) {
                _list.add(model);
            }
        }
        feedItems.addAll(_list);
        refreshView.setState(LoadingFooter.State.Normal);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces all rows with items and hides the empty view; both the cache load and a non-empty
     * first page go through here. Clearing and refilling the same list keeps the adapter's
     * reference valid.
     */
    private void replaceFeeds(List<ContactFeedListModel> items, boolean isNetRequest) {
        emptyView.setVisibility(View.GONE);
        this.feedItems.clear();
        feedItems.addAll(items);
        refreshView.setState(LoadingFooter.State.Normal);
        adapter.notifyDataSetChanged();
    }

    /**
     * On a new thread, deletes the user's cached rows for this type and stores the new page, so
     * the cache holds only the latest first page. ContactFeedListModel converts the items into
     * JSON-backed ContactFeedList rows.
     */
    private void saveFeedsToCache(final String finalType,final List<ContactFeedListModel> items) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    ContactFeedCacheManager.getInstance().deleteFeeds(user.getSId(),finalType);
                    ContactFeedCacheManager.getInstance().saveFeeds(ContactFeedListModel
                            .convertContactDataDaoList(items, finalType,user.getSId()));
                }
            }
        }).start();
    }

    /**
     * Binds feedItems rows to contactfeedlist_item_layout views; every row shows the fragment's
     * user as author, since the whole feed belongs to that one user.
     */
    class FeedListAdapter extends BaseRecyclerAdapter {

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((ViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return createHolder(viewGroup, position);
        }

        public ViewHolder createHolder(ViewGroup parent, int position) {
            View itemView = inflater.inflate(R.layout.contactfeedlist_item_layout, null);
            return new ViewHolder(itemView);
        }

        public void bindHolder(ViewHolder holder, int position) {
            bindItem(position, holder, feedItems.get(position));
        }

        @Override
        public int getItemCount() {
            return feedItems == null ? 0 : feedItems.size();
        }

        /**
         * Fills one row: author from user, type label and time on top, then title and content,
         * attachment icon and up to four images. Clicks on the row or on an image both report
         * position to the adapter's click listener, which leads to openItemDetail.
         */
        private void bindItem(final int position, ViewHolder holder, ContactFeedListModel item) {

            if (user != null) {
                holder.userName.setText(user.fullname);
                holder.userPhoto.setImageURI(ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            }
            if (item.getObjectType() != null && !TextUtils.isEmpty(item.getObjectType())) {
                // objectType is parsed to a number so getFilterLabel can map it; unrecognized
                // values get a fixed default label.
                holder.topLeftText.setText(getFilterLabel(IdParser.parseInt(item.getObjectType())));
            } else {
                holder.topLeftText.setText("");
            }
            if (item.getCreatedAt() != null) {
                holder.topRightText.setText(DateFormatter.formatTime(item.getCreatedAt()));
            } else {
                holder.topRightText.setText("");
            }
            if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(item.getTitle());
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            // Content style depends on the title: with a title, content is a single muted line
            // under it; without one, content becomes the main text in black with up to two lines.
            // With neither, a placeholder line is shown.
            if (item.getContent() != null && !TextUtils.isEmpty(item.getContent())) {
                if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                    holder.contentText.setTextColor(activity.getResources().getColor(R.color.contact_feedlist_content_text));
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setSingleLine(true);
                    holder.contentText.setText(item.getContent());
                } else {
                    holder.contentText.setTextColor(Color.BLACK);
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setSingleLine(false);
                    holder.contentText.setMaxLines(2);
                    holder.contentText.setText(item.getContent());
                }
            } else {
                if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                    holder.contentText.setVisibility(View.GONE);
                } else {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setTextColor(activity.getResources().getColor(R.color.contact_feedlist_content_text));
                    holder.contentText.setSingleLine(true);
                    holder.contentText.setText("(无正文)");
                }
            }
            // attachTotal arrives as a string; the icon shows only when it parses to a number
            // above 0.
            if (item.attachTotal != null && IdParser.parseInt(item.attachTotal) > 0) {
                holder.attachmentsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.attachmentsIcon.setVisibility(View.GONE);
            }
            // At most the first four image URLs go to the attachment grid; for example 7 images
            // give indices 0 to 3. A null array gives an empty list, which is still set so a
            // recycled row drops its old images.
            String[] url = item.getImages();
            List<String> urls = new ArrayList<>();
            if (url != null) {
                int max = 4;
                int i = 0;
                if (url.length <= 4) {
                    i = url.length;
                } else {
                    i = max;
                }
                urls.addAll(Arrays.asList(url).subList(0, i));
            }
            holder.attachmentContainer.setUrls(urls);
            // Tapping an image opens the item just like tapping the row, passing the tapped grid
            // child as the view.
            holder.attachmentContainer.getNineGridView().setOnImageItemClickListener(new NineGridView.OnImageItemClickListener() {
                @Override
                public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> urlList) {
                    if (clickListener != null) {
                        clickListener.onItemClick(nineGridView.getChildAt(index), position);
                    }
                }
            });

            // The row click goes through OnSingleClickListener; position is captured at bind time.
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(view, position);
                    }
                }
            });

        }

        /**
         * Looks up the row's views once; each holder creates its own AttachmentContainer and
         * places its layout inside the item_images frame.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView topLeftText;
            TextView topRightText;
            TextView titleText;
            TextView contentText;
            FrameLayout imagesLayout;
            ImageView attachmentsIcon;
            SimpleDraweeView userPhoto;
            TextView userName;
            AttachmentContainer attachmentContainer;

            public ViewHolder(View itemView) {
                super(itemView);
                topLeftText = (TextView) itemView.findViewById(R.id.item_top_left);
                topRightText = (TextView) itemView.findViewById(R.id.item_top_right);
                titleText = (TextView) itemView.findViewById(R.id.item_title);
                contentText = (TextView) itemView.findViewById(R.id.item_content);
                imagesLayout = (FrameLayout) itemView.findViewById(R.id.item_images);
                attachmentContainer = new AttachmentContainer(activity, false);
                imagesLayout.addView(attachmentContainer.getLayout());
                userPhoto = (SimpleDraweeView) itemView.findViewById(R.id.user_photo);
                userName = (TextView) itemView.findViewById(R.id.user_name);
                attachmentsIcon = (ImageView) itemView.findViewById(R.id.item_attachments);
            }
        }
    }
    /**
     * Opens the detail screen for the tapped feed, chosen by its numeric objectType, passing
     * objectId under the key that screen reads. Positions outside feedItems, and types other than
     * 101 and 103 to 106, do nothing.
     */
    public void openItemDetail(View v, int position) {
        // Gives focus to the card layout inside the tapped view, when it has one, before
        // navigating.
        View cardLayout = v.findViewById(R.id.card_layout);
        if (cardLayout != null) {
            cardLayout.requestFocus();
        }
        if (position >= 0 && position < feedItems.size()) {
            ContactFeedListModel feedListModel = feedItems.get(position);
            int objectType = IdParser.parseInt(feedListModel.getObjectType());
            String objectId = feedListModel.getObjectId();
            switch (objectType) {
                case 101:
                    ReportDetailActivity.runActivity(activity, objectId);
                    break;
                case 103:
                    ProjectUtils.openTaskDetail(activity, objectId);
                    break;
                case 104:
                    //公告
                    Intent intent = new Intent(activity, AnnouncementDetailActivity.class);
                    intent.putExtra("announcementId", objectId);
                    activity.startActivity(intent);
                    break;
                case 105:
                    Intent intent1 = new Intent(activity, ShareDetailActivity.class);
                    intent1.putExtra("postId", objectId);
                    activity.startActivity(intent1);
                    break;
                case 106:
                    Intent intent2 = new Intent(activity, OutdoorDetailActivity.class);
                    intent2.putExtra("attendanceId", objectId);
                    activity.startActivity(intent2);
                    break;
            }
        }

    }
    /**
     * Pull-to-refresh reloads the first page; noCache is true when no rows are shown, so an empty
     * reply then shows the empty view.
     */
    @Override
    public void onRefresh() {
        requestFeeds(false, feedItems == null || feedItems.size() == 0, String.valueOf(feedType), "0");
    }

    /**
     * Computes the next offset as pageIndex times the page size of 10 and caps it at totalCount.
     * For example, with pageIndex 2 and totalCount 15 the offset 20 becomes 15, so the request
     * never starts past the known total.
     */
    @Override
    public void onLoad() {
        int offset = pageIndex * Integer.valueOf("10");
        if (offset > totalCount) {
            offset = totalCount;
        }
        Logger.log("contact_feed","offset=" + offset);
        requestNextFeeds(String.valueOf(feedType), String.valueOf(offset));
    }

    /**
     * Maps a feed type number to its filter label; 0 gives the all-types label and any unlisted
     * value a fixed default label.
     */
    private String getFilterLabel(int filterType) {
        String typeString = "";
        switch (filterType) {
            case 0:
                typeString = activity.getString(R.string.filter_all);
                break;
            case 101:
                typeString = activity.getString(R.string.filter_report);
                break;
            case 103:
                typeString = activity.getString(R.string.filter_task);
                break;
            case 104:
                typeString = activity.getString(R.string.filter_announce);
                break;
            case 105:
                typeString = activity.getString(R.string.filter_share);
                break;
            case 106:
                typeString = activity.getString(R.string.filter_outdoor);
                break;
            default:
                typeString = "默认";
                break;
        }

        return typeString;
    }

    /**
     * Must be set before onCreate for the cache read, and before any request; with no user nothing
     * is loaded or requested.
     */
    public void setUser(UserObj user) {
        this.user = user;
    }
    /**
     * Reads cached feeds in the background, then on the main thread shows them and schedules the
     * first network request. Result codes: 1 means cached rows were found, 3 means none were
     * stored, 4 means the type or the user is missing.
     */
    class LoadLocalTask extends AsyncTask {
        /**
         * Stays an empty list unless rows were found, so passing it to replaceFeeds on codes 3 and
         * 4 clears the list.
         */
        private List<ContactFeedListModel> cachedFeeds = new ArrayList<>();
        private String feedType = "";
        @Override
        protected Object doInBackground(Object[] params) {
            return loadFromDb((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyLoadResult((Integer) result);
        }

        protected Integer loadFromDb(String[] params) {
            // Stores the requested type in the task so applyLoadResult passes the same type to
            // requestFeeds.
            feedType = params[0];
            if (feedType != null && !TextUtils.isEmpty(feedType)) {
                if (user != null) {
                    List<ContactFeedList> tempCachedFeeds = ContactFeedCacheManager.getInstance().getFeeds(user.getSId(),feedType);
                    if (tempCachedFeeds != null && !tempCachedFeeds.isEmpty()) {
                        cachedFeeds = ContactFeedListModel.convertContactFeedListModelList(tempCachedFeeds);
                        // localCount becomes the fallback for totalCount if the first network
                        // request fails.
                        localCount = cachedFeeds.size();
                        if (cachedFeeds == null) {
                            return 4;
                        } else if (cachedFeeds.size() == 0) {
                            return 3;
                        } else {
                            return 1;
                        }
                    } else {
                        return 3;
                    }
                } else {
                    return 4;
                }

            } else {
                return 4;
            }
        }

        /**
         * Runs on the main thread and touches the views made in initViews, so it relies on
         * onCreateView having run by the time the read finishes.
         */
        protected void applyLoadResult(Integer result) {
            boolean isEmpty = false;
            if (result == 1) { //获取到本地Cache
                // Hides the progress bar only when cached rows are shown; otherwise it stays until
                // the first network reply.
                loadingBar.setVisibility(View.GONE);
                replaceFeeds(cachedFeeds, false);
            }
            if (result == 3 || result == 4) { //没有Cache
                localCount = 0;
                replaceFeeds(cachedFeeds, false); //清除旧的Feeds
                isEmpty = true;
            }
            final boolean empty = isEmpty;
            // The first-page request is delayed 350 ms after the cache result is applied; empty
            // tells it nothing is shown, so an empty reply reveals emptyView.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFeeds(true, empty, feedType, "0");
                }
            }, 350);
        }
    }

}
