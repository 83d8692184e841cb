/*
 * Shows one group of search results for a single document type: a title, one row per element and a
 * "more" row when the total count is above three. setValue drives the work. It sets the title from
 * docTypeId, clears the previous rows and asks getChildeViewByType for a row per element; that
 * method looks up the creator and picks a report, document or approval layout. Row texts pass
 * through getHtmlString so emphasised spans are coloured. Each row, and the "more" row, gets its
 * own click listener object carrying the model or element.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.SearchResultGroupModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultGroupView extends LinearLayout implements View.OnClickListener {

    private LinearLayout mLinearLayoutGroups;
    private View mViewMoreLayout;
    private TextView mTextViewTitle;
    private TextView mTextViewMore;
    private DisplayImageOptions mImageDisplayOptions;
    Context mContext;

    public SearchResultGroupView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }


    public SearchResultGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        // Avatars are drawn as circles with no animation. They fall back to the default user logo
        // while loading or when the URI is empty, are cached in memory and on disc, and are
        // decoded as RGB_565.
        BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE,
                DisplayAnim.NONE, 400);
        displayer.setRoundPixels(10);
        mImageDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(displayer)
                .showStubImage(R.drawable.default_user_logo)
                .showImageForEmptyUri(R.drawable.default_user_logo)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Inflating with this as the parent attaches the layout, so the findViewById calls below
        // resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.view_group_item, this);
        mTextViewTitle = findViewById(R.id.txt_title);
        mTextViewMore = findViewById(R.id.txt_more);
        mViewMoreLayout = findViewById(R.id.layout_more);
        mLinearLayoutGroups = findViewById(R.id.layout_groups);
    }

    /**
     * numFound must parse as an integer, because it is parsed here without a catch. Errors in
     * docTypeId are caught in getTitle and getChildeViewByType.
     */
    public void setValue(SearchResultGroupModel model, String keyWord) {
        mTextViewTitle.setText(getTitle(model));
        mTextViewMore.setText(String.format(getResources().getString(R.string.string_more), getTitle(model)));
        mViewMoreLayout.setVisibility(Integer.parseInt(model.numFound) > 3 ? VISIBLE : GONE);
        mViewMoreLayout.setOnClickListener(new SearchMoreClickListener(this, model, keyWord));
        // Clearing first lets the same view be rebound to a new model without rows piling up.
        mLinearLayoutGroups.removeAllViews();
        if (model.elements != null) {
            for (int i = 0; i < model.elements.size(); i++) {
                View view = getChildeViewByType(model, model.elements.get(i));
                // Elements of an unknown document type give null and are skipped, so the loop
                // index can be larger than the number of rows added.
                if (view == null) {
                    continue;
                }
                mLinearLayoutGroups.addView(view);
                // Hides the divider under the third row when more results exist, and under the
                // last row. With numFound "5" and three elements, i = 2 passes both tests. With
                // numFound "2" and two elements, only i = 1 does.
                if ((Integer.parseInt(model.numFound) > 3 && 2 == i) || (i == model.elements.size() - 1) ) {
                    view.findViewById(R.id.divider).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps docTypeId 1 to 7 to a string resource. Any other number, a non-numeric id or a missing
     * resource gives an empty title.
     */
    private String getTitle(SearchResultGroupModel model) {
        String title = "";
        try {
            switch (Integer.parseInt(model.docTypeId)) {
                case 1:
                    title = getResources().getString(R.string.string_write);
                    break;
                case 2:
                    title = getResources().getString(R.string.string_dailyreport);
                    break;
                case 3:
                    title = getResources().getString(R.string.string_weeklyreport);
                    break;
                case 4:
                    title = getResources().getString(R.string.string_customer);
                    break;
                case 5:
                    title = getResources().getString(R.string.string_document);
                    break;
                case 6:
                    title = getResources().getString(R.string.string_monthlyreport);
                    break;
                case 7:
                    title = getResources().getString(R.string.string_approval);
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            title = "";
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            title = "";
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Builds one row for an element. The creator is looked up only when createBy is non-empty, so
     * user may be null. Type 5 gets a document row, 7 an approval row, the other known types a
     * report row, and anything else null.
     */
    private View getChildeViewByType(SearchResultGroupModel model, SearchResultGroupModel.Elements elements) {
        View contentView = null;
        User user = null;
        if (!TextUtils.isEmpty(elements.createBy)) {
            user = UserModel.getInstance(mContext).queryUserByUserId(elements.createBy);
        }
        try {
            switch (Integer.parseInt(model.docTypeId)) {
                case 1:
                    contentView = getReportView(elements, user, 1);
                    break;
                case 2:
                    contentView = getReportView(elements, user, 2);
                    break;
                case 3:
                    contentView = getReportView(elements, user, 3);
                    break;
                case 4:
                    contentView = getReportView(elements, user, 4);
                    break;
                case 5:
                    contentView = getDocumentView(elements, user, 5);
                    break;
                case 6:
                    contentView = getReportView(elements, user, 6);
                    break;
                case 7:
                    contentView = getApprovalView(elements, user, 7);
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return contentView;
    }

    /**
     * Reuses the report row with type 7, then restyles the content in brown at 16 dip. Empty
     * content is made invisible but keeps its space.
     */
    private View getApprovalView(SearchResultGroupModel.Elements elements, User user, int type) {
        View view = getReportView(elements, user, 7);
        TextView contentTx = view.findViewById(R.id.txt_content);
        contentTx.setTextColor(getResources().getColor(R.color.brown));
        contentTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if(!TextUtils.isEmpty(elements.content)) {
            contentTx.setText(Html.fromHtml(getHtmlString(elements.content)));
        }else {
            contentTx.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private View getReportView(SearchResultGroupModel.Elements elements, User user, int type) {
        View reportView = LayoutInflater.from(mContext).inflate(R.layout.item_group_report, null);
        TextView nickNm = reportView.findViewById(R.id.txt_nicknm);
        TextView date = reportView.findViewById(R.id.txt_date);
        TextView title = reportView.findViewById(R.id.txt_title);
        TextView content = reportView.findViewById(R.id.txt_content);
        ImageView avatar = reportView.findViewById(R.id.layout_bg_avatar);
        // Without a user, the nickname and avatar keep the layout's defaults and no image request
        // is made.
        if (null != user) {
            nickNm.setText(user.getFullname());
            if (!TextUtils.isEmpty(user.getAvatar())) {
                // "/small" is appended to the avatar address. An empty address passes null, so the
                // options' empty-URI image, the default user logo, is shown.
                ImageLoader.getInstance().displayImage(user.getAvatar() + "/small", avatar, mImageDisplayOptions);
            } else {
                ImageLoader.getInstance().displayImage(null, avatar, mImageDisplayOptions);
            }
        }
        date.setText(ScreenTextUtils.formatTime(elements.createAt));
        if(!TextUtils.isEmpty(elements.title)) {
            title.setText(Html.fromHtml(getHtmlString(elements.title)));
        }else {
            title.setVisibility(View.GONE);
            content.setMaxLines(3);
        }
        if(!TextUtils.isEmpty(elements.content)) {
            content.setText(Html.fromHtml(getHtmlString(elements.content)));
        }else {
            // INVISIBLE rather than GONE keeps the row's height.
            content.setVisibility(View.INVISIBLE);
        }
        reportView.setOnClickListener(new SearchElementClickListener(this, type, elements));
        return reportView;
    }

    private View getDocumentView(SearchResultGroupModel.Elements elements, User user, int type) {
        View documentView = LayoutInflater.from(mContext).inflate(R.layout.item_group_document, null);
        ImageView thumbnail = documentView.findViewById(R.id.icon_thumbnail);
        TextView title = documentView.findViewById(R.id.txt_title);
        TextView size = documentView.findViewById(R.id.txt_size);
        TextView date = documentView.findViewById(R.id.txt_date);
        date.setText(ScreenTextUtils.formatTime(elements.createAt));
        try {
            // fileMeta is a JSON object: its name fills the title and picks the icon, and its
            // length gives the size text. Without fileMeta the row shows only the date and has no
            // click listener.
            if(!TextUtils.isEmpty(elements.fileMeta)) {
                JSONObject jsonObject = new JSONObject(elements.fileMeta);
                title.setText(Html.fromHtml(getHtmlString(JsonUtils.getString(jsonObject, "name"))));
                if(!TextUtils.isEmpty(JsonUtils.getString(jsonObject, "length"))) {
                    // length must parse as a long. Only JSONException is caught, so a non-numeric
                    // length throws NumberFormatException.
                    size.setText(CustomeDetailAttachmentView.getSizeString(Long.valueOf(JsonUtils.getString(jsonObject, "length"))));
                }
                thumbnail.setImageResource(CustomeDetailAttachmentView.getAttachmentIcon(JsonUtils.getString(jsonObject, "name")));
                documentView.setOnClickListener(new DocumentClickListener(this, jsonObject));
            }
        } catch (JSONException e) {
            // On malformed JSON, fields set before the failure stay, and the rest keep their
            // layout defaults.
            e.printStackTrace();
        }

        return documentView;
    }

    /**
     * Swaps <em> tags for blue font tags so Html.fromHtml colours those spans; "a <em>b</em>"
     * becomes "a <font color=\"#2888E5\">b</font>". Null content throws NullPointerException.
     */
    private String getHtmlString(String content) {
        return content.replace("<em>", "<font color=\"#2888E5\">").replace("</em>", "</font>");
    }

    /**
     * Does nothing. Clicks on rows and on the "more" row go to the listener objects attached in
     * setValue and the row builders.
     */
    @Override
    public void onClick(View v) {

    }
}
