/*
 * Binds report rows from a paged cursor to report_list_item views. Each row shows the report type
 * label, formatted creation date, title, author name and round avatar, content, and an attachment
 * marker. newView only inflates and prepares the holder. bindView reads the cursor columns
 * reportId, type, createdAt, title, createdById, content and newAttachments, and fills that
 * holder. The author is resolved through UserModel, and the avatar is loaded through the shared
 * ImageLoader with display options built once in the constructor.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.oa.sdk.adapter.PageCursorAdapter;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ScreenTextUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 报告条目适配器
 */
public class ReportListAdapter extends PageCursorAdapter {
	/**
	 * Displayer
	 */
    private final DisplayImageOptions mImageDisplayOptions;
    /**
     * Created once from the construction context and reused by newView for every row.
     */
    private final LayoutInflater mInflater;

    Context mContext;

	/**
	 * 构造
	 *
	 * @param context
	 * @param cursor
	 * @param autoRequery
	 */
    public ReportListAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        // Avatars are drawn as circles with no animation. RGB_565 stores 2 bytes per pixel instead
        // of ARGB_8888's 4, at the cost of alpha. The default head is used both as the placeholder
        // while loading and for an empty URI, and images are cached in memory and on disk.
        BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        displayer.setRoundPixels(10);
        mImageDisplayOptions = new DisplayImageOptions.Builder().displayer(displayer)
                .showStubImage(R.drawable.report_default_head)
                .showImageForEmptyUri(R.drawable.report_default_head)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
	    }

	@Override
	public View newView(Context context, AdapterCursor cursor, ViewGroup parent) {
		// init view item
		final View view = mInflater.inflate(R.layout.report_list_item, null);
		// bindView casts view.getTag() to ReportListViewHolder, so the view returned here must
		// already carry that holder as its tag.
		ReportListViewHolder.init(view);

		return view;
	}

	/**
	 * 设置ViewHolde
	 */
	@Override
	public void bindView(View view, Context context, AdapterCursor cursor) {
		// 取出holder
		ReportListViewHolder holder = (ReportListViewHolder) view.getTag();

		// The report id is kept on the row under a separate tag key so it can be read back from
		// the view, leaving the plain tag for the holder.
		view.setTag(R.id.report_list_domain_value,cursor.getString(cursor.getColumnIndex("reportId")));

		// The type column is stored as text and parsed. Non-numeric text throws
		// NumberFormatException. Values 0 to 3 map to daily, weekly, monthly and research labels,
		// and any other number leaves the label as the view already had it.
		int type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("type")));
		switch (type) {
		case 0:
			holder.type.setText(R.string.daily_report);
			break;
		case 1:
			holder.type.setText(R.string.weekly_report);
			break;
		case 2:
			holder.type.setText(R.string.monthly_report);
			break;
		case 3:
			holder.type.setText(R.string.research_report);
			break;
		}
		String created = cursor.getString(cursor.getColumnIndex("createdAt"));
		holder.date.setText(ScreenTextUtils.format(created));
		holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));

		//设置个人头像和个人名字
		String userId = cursor.getString(cursor.getColumnIndex("createdById"));
		User model = UserModel.getInstance(mContext).queryUserByUserId(userId);

		if(null != model){
			holder.name.setText(model.getFullname());
			// With no avatar the URI becomes just "/small", which is not empty. Only the
			// unknown-user branch passes an empty URI, which the options map to the default head.
			String url = "";
			if ( !TextUtils.isEmpty(model.getAvatar()) )
			    url = model.getAvatar();

			ImageLoader.getInstance().displayImage( url + "/small",holder.avatar, mImageDisplayOptions);
		}else{
			// Name and avatar are reset explicitly so a recycled row does not keep the previous
			// author.
			holder.name.setText("");
			ImageLoader.getInstance().displayImage("", holder.avatar, mImageDisplayOptions);
		}
		// The listener gets the looked-up User, which is null when the author is unknown.
		holder.avatar.setOnClickListener(new ReportListUserClickListener(this,model));

		String content = cursor.getString(cursor.getColumnIndex("content"));
		holder.content.setText(content);
		String newAttachments = cursor.getString(cursor.getColumnIndex("newAttachments"));
		// newAttachments holds a JSON array. For example, "[]" hides the icon and a one-element
		// array shows it. Text that fails to parse is swallowed, leaving the icon as the recycled
		// view had it.
		if(TextUtils.isEmpty(newAttachments)){
			holder.attachmentIcon.setVisibility(View.GONE);
		}else{
			try {
				JSONArray jsonArray = new JSONArray(newAttachments);
				if(jsonArray.length() > 0){
					holder.attachmentIcon.setVisibility(View.VISIBLE);
				}else{
					holder.attachmentIcon.setVisibility(View.GONE);
				}
			} catch (JSONException e) {}
		}
	}

	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}


}
