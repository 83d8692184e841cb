/*
 * Shows one user's activity feed, filtered by a numeric type, as a paged list with pull-to-refresh
 * and load-more. loadFirstPage fetches offset 0 and replaces feedItems, and onLoad appends the
 * next page of ten, using pageIndex and the server-reported total to compute the offset. showItems
 * is the one place that changes feedItems and refreshes the adapter, which reads that same list to
 * bind rows. Tapping a row or one of its images goes through openItemDetail, which opens a detail
 * screen chosen by the item's object type. The user should be set before the view is created,
 * because the first load in onViewCreated returns without a request while user is null.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.contact.ContactFeedListModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.view.AttachmentContainer;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as both the refresh listener and the load-more listener of its CustomSwipeRefreshView, so
 * onRefresh and onLoad are the two entry points for network paging.
 */
public class ContactFeedListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    private CustomSwipeRefreshView swipeLayout;
    private View emptyView;
    private LayoutInflater inflater;
    private BaseRecyclerAdapter adapter;
    private List<ContactFeedListModel> feedItems = new ArrayList<>();
    private Activity activity;
    /**
     * Item count reported by the last successful response; onLoad uses it to cap the next offset.
     */
    private int total = 0;
    /**
     * Copy of total taken when a first-page load starts, so the error path can put it back.
     */
    private int savedTotal = 0;
    /**
     * Sent as the type query parameter and built into the cache key; getFilterTitle labels 0 with
     * the all-items filter string.
     */
    private int feedType = 0;
    /**
     * Number of ten-item pages loaded so far: set to 1 after a non-empty first page and
     * incremented after each non-empty later page.
     */
    private int pageIndex = 0;
    private UserObj user;

    /**
     * Maps an object-type code to a label from string resources. Codes that are not listed keep
     * the initial literal, so an unknown type still shows that fallback text rather than a blank.
     */
    private String getFilterTitle(int filterType) {
        String title = "默认";
        switch (filterType) {
            case 0:
                title = activity.getString(R.string.filter_all);
                break;
            case 103:
                title = activity.getString(R.string.filter_task);
                break;
            case 106:
                title = activity.getString(R.string.filter_outdoor);
                break;
            case 104:
                title = activity.getString(R.string.filter_announce);
                break;
            case 101:
                title = activity.getString(R.string.filter_report);
                break;
            case 105:
                title = activity.getString(R.string.filter_share);
                break;
        }

        return title;
    }

    /**
     * Requests the first ten items with CacheMode.FIRST_CACHE_THEN_REQUEST. The cache key combines
     * feedType and the user id, so each filter and user has its own cached first page.
     */
    private void loadFirstPage() {
        if (user == null) {
            return;
        }

        swipeLayout.showLoading();
        savedTotal = total;
        GetRequest request = PelvaraRestClient.get("activities/" + user.getSId())
                .params("type", "" + feedType)
                .params("offset", "0")
                .params("limit", "10")
                .cacheKey("ContactFeedListFragment_" + feedType + "_" + user.getId())
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);

        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ContactFeedListModel>>>() {
            @Override
            public void onError(String code, String message) {
                // On failure this sets swipe state 4, rolls total back to the value saved before
                // the request, and shows the server message.
                swipeLayout.setState(4);
                total = savedTotal;
                showToast(message);
            }

            @Override
            public void onFinish() {
                swipeLayout.dissmissLoading();
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ContactFeedListModel>> response) {
                WbgListModel data = response.data;
                List<ContactFeedListModel> feeds = null;
                if (data != null) {
                    feeds = data.items;
                    total = data.total;
                }

                // A missing or empty page leaves the current list and pageIndex unchanged and only
                // shows the no-more-data toast.
                if (feeds == null || feeds.size() == 0) {
                    showToast(R.string.load_data_no_more);
                    swipeLayout.setState(2);
                } else {
                    showItems(true, feeds);
                    pageIndex = 1;
                }
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<ContactFeedListModel>> response) {
                // Cached data takes the same path as a network response, so a non-empty cache can
                // fill the list first and the network result then replaces it.
                onSuccess(response);
            }
        });
    }

    /**
     * Stops the refresh spinner, clears the list when clearPrevious is true (first page) or keeps
     * it (appending), adds the items, and shows the empty view only if the list is still empty
     * afterwards.
     */
    private void showItems(boolean clearPrevious, List<ContactFeedListModel> items) {
        swipeLayout.setRefreshing(false);
        swipeLayout.setState(2);

        if (clearPrevious) {
            feedItems.clear();
        }

        feedItems.addAll(items);

        // A full notifyDataSetChanged is used for both replacing and appending, so every visible
        // row is rebound.
        adapter.notifyDataSetChanged();

        emptyView.setVisibility(feedItems.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the adapter's click listener with the tapped view, which may be the whole row or
     * one image in its grid. Focus goes to card_layout before the bounds check, and positions
     * outside feedItems are ignored. Codes 103, 104, 106 and 101 open a router URL with the item's
     * object id, 105 calls Router.openShareDetail, and any other code does nothing.
     */
    public void openItemDetail(View view, int position) {

        View cardLayout = view.findViewById(R.id.card_layout);
        if (cardLayout != null) {
            cardLayout.requestFocus();
        }

        if (position < 0 || position >= feedItems.size()) {
            return;
        }

        ContactFeedListModel feed = feedItems.get(position);
        int type = StringUtils.toInt(feed.getObjectType());
        String objectId = feed.getObjectId();

        switch (type) {
            case 103:
                Router.Builder builder = new Router.Builder();
                builder.setContext(activity);
                builder.setUrl("wbg://task/detail");
                builder.setId(objectId);
                builder.open();
                break;
            case 104:
                Router.Builder announceRouter = new Router.Builder();
                announceRouter.setContext(activity);
                announceRouter.setUrl("wbg://announce/detail");
                announceRouter.setId(objectId);
                announceRouter.open();
                break;
            case 106:
                Router.Builder outdoorRouter = new Router.Builder();
                outdoorRouter.setContext(activity);
                outdoorRouter.setUrl("wbg://outdoor/detail");
                outdoorRouter.setId(objectId);
                outdoorRouter.open();
                break;
            case 101:
                Router.Builder reportRouter = new Router.Builder();
                reportRouter.setContext(activity);
                reportRouter.setUrl("wbg://report/detail");
                reportRouter.setId(objectId);
                reportRouter.open();
                break;
            case 105:
                Router.openShareDetail(activity, objectId);
                break;
        }
    }


    public ContactFeedListFragment() {
        // Required empty public constructor
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setUser(UserObj user) {
        this.user = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The field copy of the inflater is for the adapter's onCreateViewHolder; the root view
        // itself is inflated with the parameter of the same name.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        activity = getActivity();
        View rootView = inflater.inflate(R.layout.contactfeedlistfragment_layout, container, false);
        swipeLayout = rootView.findViewById(R.id.swipe_layout);
        emptyView = rootView.findViewById(R.id.empty_view);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // FeedListAdapter reads feedItems directly, and the listener set here is the one that
        // bindItem calls for both row taps and image taps.
        adapter = new FeedListAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openItemDetail(view, position);
            }
        });

        // The RecyclerView receives the wrapper, while showItems sends its change notifications to
        // the inner adapter.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        return  rootView;
    }

    /**
     * Holds a row's views. Each holder creates its own AttachmentContainer and adds it to
     * item_images once, so a rebind only changes the image paths.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView topLeft;
        TextView topRight;
        TextView title;
        TextView content;
        FrameLayout imagesLayout;
        AttachmentContainer attachmentContainer;
        SimpleDraweeView userPhoto;
        TextView userName;
        ImageView attachmentIcon;

        public ViewHolder(View view) {
            super(view);

            topLeft = view.findViewById(R.id.item_top_left);
            topRight = view.findViewById(R.id.item_top_right);

            title = view.findViewById(R.id.item_title);
            content = view.findViewById(R.id.item_content);
            imagesLayout = view.findViewById(R.id.item_images);
            attachmentContainer = new AttachmentContainer(activity, false);
            imagesLayout.addView(attachmentContainer.getContainer());
            userPhoto = view.findViewById(R.id.user_photo);
            userName = view.findViewById(R.id.user_name);
            attachmentIcon = view.findViewById(R.id.item_attachments);
        }
    }

    /**
     * Fetches the next ten items without the cache and appends them. For example, after two pages
     * with total 15 the offset is min(20, 15) = 15. Only a non-empty response advances pageIndex,
     * so after an empty or failed load the next attempt uses the same offset.
     */
    @Override
    public void onLoad() {
        if (user == null) {
            return;
        }

        // the next page starts after the loaded pages, capped at the server's total
        int offset = Math.min(pageIndex * 10, total);
        GetRequest request = PelvaraRestClient.get("activities/" + user.getSId())
                .params("type", "" + feedType)
                .params("offset", "" + offset)
                .params("limit", "10");

        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ContactFeedListModel>>>() {
            @Override
            public void onError(String code, String message) {
                swipeLayout.setState(4);
                showToast(message);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ContactFeedListModel>> response) {
                WbgListModel data = response.data;
                List<ContactFeedListModel> feeds = null;
                if (data != null) {
                    feeds = data.items;
                    // total is refreshed from every page, so the offset cap follows the latest
                    // count from the server.
                    total = data.total;
                }

                if (feeds == null || feeds.size() == 0) {
                    showToast(R.string.load_data_no_more);
                    swipeLayout.setState(2);
                } else {
                    showItems(false, feeds);
                    pageIndex++;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from offset 0, and a non-empty result replaces the list.
        loadFirstPage();
    }

    /**
     * Binds rows from feedItems using the fragment's user, activity and inflater fields, all of
     * which are assigned by the time the RecyclerView is created in onCreateView.
     */
    private class FeedListAdapter extends BaseRecyclerAdapter<ViewHolder> {

        /**
         * Every row shows the fragment's user as its author, not a value taken from the item.
         */
        private void bindItem(final int position, ViewHolder viewHolder, final ContactFeedListModel feed) {
            if (user != null) {
                viewHolder.userName.setText(user.fullname);
                viewHolder.userPhoto.setImageURI(ImageUtil.getImageUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            }

            // The object-type string is parsed and turned into the top-left label by
            // getFilterTitle; an empty type leaves the label blank.
            if (feed.getObjectType() == null || TextUtils.isEmpty(feed.getObjectType())) {
                viewHolder.topLeft.setText("");
            } else {
                viewHolder.topLeft.setText(getFilterTitle(StringUtils.toInt(feed.getObjectType())));
            }

            if (feed.getCreatedAt() == null) {
                viewHolder.topRight.setText("");
            } else {
                viewHolder.topRight.setText(DateUtils.formatDate(feed.getCreatedAt()));
            }

            if (feed.getTitle() == null || TextUtils.isEmpty(feed.getTitle())) {
                viewHolder.title.setVisibility(View.GONE);
            } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(feed.getTitle());
            }

            // The content layout depends on whether a title exists. With neither content nor
            // title, a fixed single-line placeholder is shown in the muted color. With a title but
            // no content, the content line is hidden. Content without a title is black, up to two
            // lines. Content under a title is one muted line. Each branch sets color, line mode
            // and visibility again because holders are reused.
            if (feed.getContent() == null || TextUtils.isEmpty(feed.getContent())) {
                if (feed.getTitle() == null || TextUtils.isEmpty(feed.getTitle())) {
                    viewHolder.content.setVisibility(View.VISIBLE);
                    viewHolder.content.setTextColor(activity.getResources().getColor(R.color.contact_feedlist_content_text));
                    viewHolder.content.setSingleLine(true);
                    viewHolder.content.setText("(无正文)");
                } else {
                    viewHolder.content.setVisibility(View.GONE);
                }
            } else {
                if (feed.getTitle() == null || TextUtils.isEmpty(feed.getTitle())) {
                    viewHolder.content.setTextColor(Color.BLACK);
                    viewHolder.content.setVisibility(View.VISIBLE);
                    viewHolder.content.setSingleLine(false);
                    viewHolder.content.setMaxLines(2);
                    viewHolder.content.setText(feed.getContent());
                } else {
                    viewHolder.content.setTextColor(activity.getResources().getColor(R.color.contact_feedlist_content_text));
                    viewHolder.content.setVisibility(View.VISIBLE);
                    viewHolder.content.setSingleLine(true);
                    viewHolder.content.setText(feed.getContent());
                }
            }

            // The attachment icon shows only when attachTotal parses to a positive number.
            String attachTotal = feed.attachTotal;
            if (attachTotal == null || StringUtils.toInt(attachTotal) <= 0) {
                viewHolder.attachmentIcon.setVisibility(View.GONE);
            } else {
                viewHolder.attachmentIcon.setVisibility(View.VISIBLE);
            }

            String[] attachmentArray = feed.getImages();
            List<String> attachments = new ArrayList<>();
            if (attachmentArray != null) {
                // At most four image paths reach the grid; for six images, len is 4 and subList(0,
                // 4) keeps the first four.
                int len = attachmentArray.length > 4 ? 4 : attachmentArray.length;
                attachments.addAll(Arrays.asList(attachmentArray).subList(0, len));
            }
            // Paths are set on every bind, even as an empty list, so a reused holder always
            // receives this row's list.
            viewHolder.attachmentContainer.setAttachmentPaths(attachments);
            // An image tap reports the tapped grid child as the view, together with the row
            // position, to the same listener used for whole-row taps.
            viewHolder.attachmentContainer.getNineGridView().setOnImageItemClickListener(new NineGridView.ImageItemClickListener() {
                @Override
                public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(nineGridView.getChildAt(index), position);
                    }
                }
            });

            // The row position is captured when the row is bound and passed to the listener on a
            // tap.
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Position i indexes feedItems directly, so getItemCount has to report the size of
            // that same list.
            bindItem(i, viewHolder, feedItems.get(i));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = inflater.inflate(R.layout.contactfeedlist_item_layout, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            if (feedItems == null) {
                return 0;
            } else {
                return feedItems.size();
            }
        }
    }

    /**
     * The first page loads only once the view exists, because loadFirstPage uses swipeLayout,
     * which onCreateView assigns.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        loadFirstPage();
    }

}
