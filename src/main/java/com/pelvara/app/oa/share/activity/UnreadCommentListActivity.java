/*
 * onCreate picks the list type, connects pull-to-refresh and the scroll listener to load, and
 * starts the first reload with the spinner showing. load asks the server for one page. Its
 * callbacks replace or extend the items list that ItemAdapter reads directly, then refresh the
 * adapter. A generation counter shared by all loads lets only the newest request change the list,
 * the loading flag and the spinner. ItemHolder fills a row from one item, picks the text by the
 * screen's type, and opens the post on tap.
 */
package com.pelvara.app.oa.share.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritor.contact.UserMeta;
import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.share.model.UnreadCommentItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What others did on my share posts: the comments and mentions (wbg://share/remind) or the likes
 * (wbg://share/praise), newest first, 20 a page. Pull down reloads, scrolling to the end loads the
 * next page, a row opens the share post.
 * <p>
 * The list comes from GET "posts/reminds" with type "comment" or "praise", offset and limit; the
 * tree names no endpoint for it, so that path is this screen's own.
 */
public class UnreadCommentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key that readType reads when the starting Intent carries no deep-link data.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_PRAISE = "praise";
    /**
     * Serves as both the request limit and the hasMore threshold, so a full page of 20 means more
     * may follow.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * load fills this list and ItemAdapter reads it, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private final List<UnreadCommentItem> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private String type = TYPE_COMMENT;
    /**
     * Set at the start of a load and cleared by the newest load's onFinish, so the scroll listener
     * cannot start a second page request meanwhile.
     */
    private boolean loading;
    /**
     * Turns false when a page comes back shorter than PAGE_SIZE or empty; an error leaves it
     * unchanged.
     */
    private boolean hasMore = true;
    /**
     * Each load raises this number, and a callback whose captured number no longer matches belongs
     * to a superseded request and is dropped.
     */
    private int generation;

    /**
     * type is TYPE_COMMENT or TYPE_PRAISE.
     */
    public static void runActivity(Context context, String type) {
        Intent intent = new Intent(context, UnreadCommentListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unread_comment_list);
        type = readType(getIntent());
        setTitle(TYPE_PRAISE.equals(type) ? "收到的赞" : "评论和提到我的");

        refreshLayout = findViewById(R.id.swipe_layout);
        emptyView = findViewById(R.id.empty_view);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Only downward scrolls count (dy > 0), and the loading and hasMore checks keep a page
        // from being requested twice; with 20 items, the load starts once position 19 is visible.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The next page is asked for when the last row comes into view.
                if (dy > 0 && hasMore && !loading
                        && layoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                    load(false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // The spinner is turned on by hand for the first load because a programmatic setRefreshing
        // does not call onRefresh; onFinish turns it off.
        refreshLayout.setRefreshing(true);
        load(true);
    }

    /**
     * The deep link's last path segment ("praise" or "remind") wins over the extra.
     */
    private static String readType(Intent intent) {
        Uri data = intent.getData();
        if (data != null && data.getLastPathSegment() != null) {
            // Any last segment other than praise, such as remind, gives the comment list.
            return "praise".equals(data.getLastPathSegment()) ? TYPE_PRAISE : TYPE_COMMENT;
        }
        String extra = intent.getStringExtra(EXTRA_TYPE);
        // A missing or unknown extra also falls back to the comment list.
        return TYPE_PRAISE.equals(extra) ? TYPE_PRAISE : TYPE_COMMENT;
    }

    @Override
    public void onRefresh() {
        // A pull starts a new generation, so a page load still in flight is ignored when it
        // returns.
        load(true);
    }

    private void load(final boolean reload) {
        loading = true;
        // Captures this load's number for the callbacks below to compare against.
        final int current = ++generation;
        GetRequest request = PelvaraRestClient.get("posts/reminds");
        request.tag(this);
        request.param("type", type);
        // A reload starts at 0 and a next page starts after the rows already held, so with 40
        // items it asks for offset 40, limit 20.
        request.param("offset", String.valueOf(reload ? 0 : items.size()));
        request.param("limit", String.valueOf(PAGE_SIZE));
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<UnreadCommentItem>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<UnreadCommentItem>> response) {
                // A newer load has started since this one, so this result must not touch the list.
                if (current != generation) {
                    return;
                }
                List<UnreadCommentItem> page = response.data == null ? null : response.data.items;
                // The list is cleared only when the reply arrives, so the old rows stay visible
                // during a pull.
                if (reload) {
                    items.clear();
                }
                if (page != null) {
                    items.addAll(page);
                }
                // A page of 20 keeps paging on, while 13 rows, no rows or no data ends it.
                hasMore = page != null && page.size() >= PAGE_SIZE;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String code, String message) {
                // Shows the server's message; the list and hasMore stay as they were.
                showToast(message);
            }

            @Override
            public void onFinish() {
                // Only the newest load may clear loading and the spinner; otherwise an older
                // request finishing late would stop the spinner of the reload still running.
                if (current != generation) {
                    return;
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                // The empty view is decided only here, after either success or error, so it also
                // shows when the first load fails.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Holds no data of its own and reads the activity's items list by position.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_unread_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatarView;
        final TextView nameView;
        final TextView timeView;
        final TextView contentView;
        final TextView postView;

        ItemHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            postView = itemView.findViewById(R.id.tv_post);
        }

        void bind(final UnreadCommentItem item) {
            UserMeta source = item.sourceIdInfo;
            nameView.setText(source == null ? "" : source.fullname);
            // Rows are reused, so a missing avatar sets a null image to clear the previous row's
            // picture.
            if (source != null && !TextUtils.isEmpty(source.avatar)) {
                avatarView.setImageURI(Uri.parse(ImageUtil.getImageUrl(source.avatar, ImageUtil.ImageType.IAMGAE_SMALL)));
            } else {
                avatarView.setImageURI((Uri) null);
            }
            timeView.setText(DateUtils.formatTime(item.createdAt));
            // The praise screen shows a fixed line instead of comment text.
            if (TYPE_PRAISE.equals(type)) {
                contentView.setText("赞了你的分享");
            } else if (!TextUtils.isEmpty(item.commentToContent)) {
                // A reply quotes the comment it answers.
                contentView.setText(item.commentContent + "\n// " + item.commentToContent);
            } else {
                // A plain comment or mention shows its text alone, whereas a reply ok to see you
                // shows ok and then a second line // see you.
                contentView.setText(item.commentContent);
            }
            postView.setText(item.postShortCut);
            // Unread rows are marked by their weight.
            nameView.getPaint().setFakeBoldText(item.unread > 0);
            // The bold flag above is set on every bind, true or false, so a reused row never keeps
            // another row's weight; a tap opens the share post, with objectId passed as text.
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Router.openShareDetail(UnreadCommentListActivity.this, String.valueOf(item.objectId));
                }
            });
        }
    }
}
