/*
 * Shows a detail page as a ListView whose header is a CommonHeaderDetailView and whose rows are
 * comments from OutdoorDetailAdapter, with a bottom bar that opens CommentActivity. setData must
 * be called first. It stores the object id, type and comment flag, creates the long-click handler,
 * and loads comments either from the ActivitiesDetailManager cache or from the
 * comments/list/withLog endpoint. A server fetch is also written back to that cache. setDetail
 * fills the header and shows the bottom bar. Like changes in the header reach RefreshCallBack, and
 * lists refreshed by the long-click handler go into the adapter. The hosting Context must be an
 * Activity.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.model.ActivitiesDetail;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.outdoor.moudle.detail.CommentLongClicklistener;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailAdapter;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class CommonDetailView extends FrameLayout{
    private Context mContext;
    @BindView(R.id.mListView)
    ListView mListView;
    @BindView(R.id.bottom_layout)
    TextView mBottomView;
    @BindView(R.id.comment_layout_line)
    View mBottomLine;
    private OutdoorDetailAdapter mAdapter;
    private long mObjectId;
    private int mObjectType;
    private CommonHeaderDetailView mHeaderDetailView;
    private RefreshCallBack mRefreshCallBack;
    private CommentLongClicklistener mCommentLongClicklistener;
    /**
     * Passed to CommentActivity.getIntent with every comment request. It is 106 until setData
     * supplies another value.
     */
    private int mCommonFlag=106;
    /**
     * Request code for both CommentActivity launches, which the host Activity receives in
     * onActivityResult.
     */
    public static final int COMMENTFLAG=1000;


    public CommonDetailView(Context context){
        this(context,null);
    }

    public CommonDetailView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    public CommonDetailView(Context context,AttributeSet attrs,int defStyleAttrs){
        super(context,attrs,defStyleAttrs);
        this.mContext=context;
        try {
            View view=LayoutInflater.from(mContext).inflate(R.layout.common_detail_view,this,true);
            ButterKnife.bind(this,view);
        }catch (Exception e){
            // If inflating or binding fails, the hosting Activity is finished. The cast assumes
            // the Context is an Activity.
            e.printStackTrace();
            ((Activity)mContext).finish();
        }
       initView();
    }

    /**
     * When isDB is true, only the local cache is read. When it is false, comments are fetched from
     * the server with objectType and objectId as parameters. A successful response updates the
     * list at once, then its data is saved as JSON on a background thread, so a later cached load
     * sees it. A null response goes to updateCommentView(null), which leaves the list as it was.
     */
    private void initData(final boolean isDB){
        if(isDB){
            initDataCache();
        }else{

            HashMap<String,String> params = new HashMap<>(2);
            params.put("objectType", String.valueOf(mObjectType));
            params.put("objectId", String.valueOf(mObjectId));
            PelvaraRestClient.get("comments/list/withLog").tag(mContext).params(params).execute(new WbgResponseCallback<WbgResponse<List<Comment>>>() {
                @Override
                public void onSuccess(final WbgResponse<List<Comment>> response) {
                    super.onSuccess(response);
                    if(response!=null){
                        updateCommentView(response.data);
                        Task.callInBackground(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                ActivitiesDetailManager.getInstance().updateComments(String.valueOf(mObjectId), String.valueOf(mObjectType), Convert.toJson(response.data));
                                return null;
                            }
                        });
                    }else{
                        updateCommentView(null);
                    }

                }
            });

        }
    }

    /**
     * Loads nothing unless the cached record exists and both its detail and comments text are
     * non-empty. If the JSON fails to parse, the failure is logged and the list stays unchanged.
     */
    private void initDataCache(){
        ActivitiesDetail detail=ActivitiesDetailManager.getInstance().getDetail(String.valueOf(mObjectId),String.valueOf(mObjectType));
        if(detail!=null&&!TextUtils.isEmpty(detail.detail)&&!TextUtils.isEmpty(detail.comments)){
            try {
                List<Comment> comments = (List<Comment>) Convert.fromJson(detail.comments, new TypeToken<List<Comment>>() {
                }.getType());
                updateCommentView(comments);
            }catch (Exception e){
                PelvaraLog.logException("JsonParse", "parse local comments", e);
            }
        }
    }

    private void initView(){
        mAdapter=new OutdoorDetailAdapter(mContext);
        mHeaderDetailView=new CommonHeaderDetailView(mContext);
        mHeaderDetailView.setHeaderDetailCallback(new CommonHeaderDetailView.HeaderDetailCallback() {
            @Override
            public void onLikeUpdated() {
                if(mRefreshCallBack!=null){
                    mRefreshCallBack.onRefresh();
                }
            }
        });
        // The header is added before setAdapter because older Android versions do not allow a
        // header to be added once an adapter is set. Passing false makes the header unselectable.
        mListView.addHeaderView(mHeaderDetailView,null,false);
        mListView.setAdapter(mAdapter);

        mBottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)mContext).startActivityForResult(CommentActivity.getIntent(mContext, null, String.valueOf(mObjectId),mCommonFlag), COMMENTFLAG);
            }
        });


        mAdapter.setScollerCall(new OutdoorDetailAdapter.ScollerCall() {
            @Override
            public void scrollToComment(Comment currentComment,int position) {
                if(currentComment != null){
                    int index = mAdapter.getAllComments().indexOf(currentComment);
                    // ListView position 0 is the header, so the comment's index is shifted by one:
                    // index 3 selects position 4. A comment not in the list gives index -1, which
                    // selects the header.
                    mListView.setSelection(index+1);
                }
            }
        });

        mAdapter.setOnCommentClickListener(new OutdoorDetailAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment comment) {
                if(comment!=null){
                    ((Activity)mContext).startActivityForResult(CommentActivity.getIntent(mContext, comment, String.valueOf(mObjectId),mCommonFlag), COMMENTFLAG);
                }
            }

            @Override
            public void onCommentLongClick(View view, Comment comment) {
                // mCommentLongClicklistener is created in setData, so long clicks depend on
                // setData having run.
                mCommentLongClicklistener.show(view, mAdapter.getAllComments(), comment);
            }
        });
    }

    /**
     * A null list is ignored, so a null server response keeps the current rows. Otherwise the
     * adapter's whole comment list is replaced.
     */
    private void updateCommentView(final List<Comment> comments){
        if(comments==null)return;
        mAdapter.setAllComments(comments);
    }



    /**
     * Forwards destruction to the header and drops the refresh callback, so later like updates no
     * longer reach the host.
     */
    public void onDestroy(){
        mHeaderDetailView.onDestory();
        mRefreshCallBack=null;
    }


    /**
     * Each call replaces the long-click handler with one for the new id and type, and the lists it
     * refreshes go straight into the adapter. The call then starts loading.
     */
    public void setData(long objectId,int objectType,int commonFlag,boolean isDB){
        this.mObjectId=objectId;
        this.mObjectType=objectType;
        this.mCommonFlag = commonFlag;
        mCommentLongClicklistener=new CommentLongClicklistener(mContext, String.valueOf(mObjectId), String.valueOf(mObjectType));
        mCommentLongClicklistener.setUIRefreshListener(new CommentLongClicklistener.UIRefreshListener() {
            @Override
            public void onRefresh(List<Comment> newComments) {
                updateCommentView(newComments);
            }
        });
        initData(isDB);
    }

    /**
     * Hands the detail to the header and makes the bottom comment bar and its divider line
     * visible.
     */
    public void setDetail(BasicDetailModel detail){
        mHeaderDetailView.setBasicDetailModel(detail);
        mBottomView.setVisibility(VISIBLE);
        mBottomLine.setVisibility(VISIBLE);
    }

    public void setRefreshCallBack(RefreshCallBack callBack){
        this.mRefreshCallBack=callBack;
    }

    public interface RefreshCallBack{
        void onRefresh();
    }


}
