/*
 * Binds a sectioned list of MyFile records for a pinned-header list, where mSections holds the
 * section titles and mSectionLocations holds the first row of each section in ascending order.
 * getView shows a section title only on the first row of its section and fills the row from the
 * file, using defaults for missing fields. In choose mode (mType 1) it also draws a selection icon
 * driven by mSelectedFlags and mLastSelectedfiles. The source line under each file comes from
 * createdFileSource, which combines the commenter, a creator flag, scope items parsed from JSON
 * and a carrier code. The same section lookups feed the floating header through
 * getPinnedHeaderState and configurePinnedHeader, which the list triggers from onScroll.
 */
package com.pelvara.oa.adapter;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.R;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.model.GlobalModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.ScopeItem;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.refreshable.PinnedHeaderCallback;
import com.pelvara.uicomp.widget.refreshable.PinnedHeaderListView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class PinnedHeaderFileListAdapter extends BaseAdapter implements
        OnScrollListener, SectionIndexer, PinnedHeaderCallback {

    public final static int TYPE_PREVIEW = 2;
    /**
     * Value that getView tests mType against to pick the choosable layout and show the check view.
     */
    public final static int TYPE_CHOOSE = 1;

    private LayoutInflater mInflater;
    private Context mContext;

    private List<MyFile> mFiles;
    /**
     * Section titles, indexed in parallel with mSectionLocations.
     */
    private List<String> mSections;
    /**
     * First row position of each section, which must be ascending because getSectionForPosition
     * binary-searches it; [0, 3, 5] means rows 3 and 4 belong to section 1.
     */
    private List<Integer> mSectionLocations;
    /**
     * Record ids currently chosen; a row whose id is in this list shows the selected icon.
     */
    private List<Long> mSelectedFlags;
    /**
     * Files chosen earlier; their rows get a distinct icon and an unclickable check view. Only the
     * second constructor assigns this field.
     */
    private List<MyFile> mLastSelectedfiles;
    /**
     * 1 selects the choose layout and check handling; any other value uses the plain layout with
     * no selection logic.
     */
    private int mType;

    /**
     * Cached header position read by getPinnedHeaderState; it starts at 0 and is only ever reset
     * to -1 there.
     */
    private int mLocationPosition;

    /**
     * Read only by createdFileSource: when it is 1 and the row has no commenter name, the source
     * line is just "来自" followed by the scope names.
     */
    private int type;

    /**
     * Browsing variant: type2 sets the source-line mode, and mLastSelectedfiles is left
     * unassigned.
     */
    public PinnedHeaderFileListAdapter(int type, Context c, List<MyFile> files,
                                       List<String> sections, List<Integer> sectionLocations,
                                       List<Long> selectedFlags, int type2) {
        this.mContext = c;
        this.mFiles = files;
        this.mSectionLocations = sectionLocations;
        this.mSections = sections;
        this.mSelectedFlags = selectedFlags;
        this.mType = type;
        this.type = type2;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Choosing variant that also receives the files picked earlier; the source-line mode field
     * keeps its default of 0.
     */
    public PinnedHeaderFileListAdapter(int type, Context c, List<MyFile> files,
                                       List<String> sections, List<Integer> sectionLocations,
                                       List<Long> selectedFlags, List<MyFile> lastSelectedfiles) {
        this.mContext = c;
        this.mFiles = files;
        this.mSectionLocations = sectionLocations;
        this.mSections = sections;
        this.mSelectedFlags = selectedFlags;
        this.mType = type;
        this.mLastSelectedfiles = lastSelectedfiles;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stored for callers; getView itself routes check clicks to a FileChooseClickListener built
     * from this adapter and the row position.
     */
    OnChooseListener onChooseListener;

    public void setOnChooseListener(OnChooseListener listener) {
        this.onChooseListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Section of this row, compared below with the section's start to decide whether this row
        // opens the section.
        int section = getSectionForPosition(position);

        FileItemViewHolder viewHolder;
        // The holder is built once per inflated view, so a recycled view is rebound from the
        // cached references without another findViewById.
        if (view == null) {
            viewHolder = new FileItemViewHolder(this);
            if (mType == 1) {
                view = mInflater.inflate(R.layout.file_list_item, null);
            } else {
                view = mInflater.inflate(R.layout.allfilelist_item, null);
            }
            viewHolder.titleLayout = (LinearLayout) view.findViewById(R.id.file_item_title_layout);
            viewHolder.titleView = (TextView) view.findViewById(R.id.file_item_title_img);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.file_item_img);
            viewHolder.nameView = (TextView) view.findViewById(R.id.file_item_name);
            viewHolder.infoView = (TextView) view.findViewById(R.id.file_item_info);
            viewHolder.timeView = (TextView) view.findViewById(R.id.file_item_time);
            viewHolder.creatorView = (TextView) view.findViewById(R.id.file_item_creator);
            viewHolder.checkView = (ImageView) view.findViewById(R.id.file_item_check);
            viewHolder.downloadView = (TextView) view.findViewById(R.id.file_item_download);

            view.setTag(viewHolder);
        } else {
            viewHolder = (FileItemViewHolder) view.getTag();
        }

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (getPositionForSection(section) == position) {
            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            // 显示首字母
            viewHolder.titleView.setText(mSections.get(section));
        } else {
            viewHolder.titleLayout.setVisibility(View.GONE);
        }

        // Each field below falls back to a default when null or empty, so a partly filled record
        // still renders: creator flag "0", carrier "0", size "0", time now and scope list "[]".
        String ucid = "0";

        if (mFiles.get(position).getCreatedByMe() != null && !TextUtils.isEmpty(mFiles.get(position).getCreatedByMe())) {
            ucid = mFiles.get(position).getCreatedByMe();
        }

        String ctype = "0";

        if (mFiles.get(position).getCarriertype() != null && !TextUtils.isEmpty(mFiles.get(position).getCarriertype())) {
            ctype = mFiles.get(position).getCarriertype();
        }

        String un = mFiles.get(position).getCommentusername();

        String fn = "文件错误";

        if (mFiles.get(position).getFname() != null && !TextUtils.isEmpty(mFiles.get(position).getFname())) {
            fn = mFiles.get(position).getFname();
        }

        String fs = "0";

        if (mFiles.get(position).getFsize() != null && !TextUtils.isEmpty(mFiles.get(position).getFsize())) {
            fs = mFiles.get(position).getFsize();
        }

        // The fallback is the current epoch milliseconds as text, so a record without a time is
        // shown as now.
        String tm = String.valueOf(System.currentTimeMillis());

        if (mFiles.get(position).getFtime() != null && !TextUtils.isEmpty(mFiles.get(position).getFtime())) {
            tm = mFiles.get(position).getFtime();
        }

        String files = "[]";

        if (mFiles.get(position).getFfrom() != null && !TextUtils.isEmpty(mFiles.get(position).getFfrom())) {
            files = mFiles.get(position).getFfrom();
        }

        Long recordid = mFiles.get(position).getRecordid();

        // The downloaded badge shows only when the download manager returns an existing regular
        // file for this attachment.
        File cachefile = GlobalModel.getInst().attachmentDownloadManager.getDownloadedFile(new BasicDetailModel$AttachmentNew(mFiles.get(position)));

        if (cachefile != null && cachefile.isFile()) {
            viewHolder.downloadView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.downloadView.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(fn);
        // fs is parsed as a decimal long, so a non-numeric size string throws
        // NumberFormatException here.
        viewHolder.infoView.setText(CustomeDetailAttachmentView.getSizeString(Long.valueOf(fs)));
        viewHolder.iconView.setImageResource(
                CustomeDetailAttachmentView.getAttachmentIcon(fn));
        viewHolder.timeView.setText(ScreenTextUtils.formatTime(tm));
        // Gson needs the TypeToken to keep the List<ScopeItem> element type; the "[]" default
        // parses to an empty list, which gives an empty scope name.
        Type listType = new TypeToken<List<ScopeItem>>() {
        }.getType();
        List<ScopeItem> scopeList = new Gson().fromJson(files, listType);

        viewHolder.creatorView.setText(createdFileSource(un, ucid, scopeList, ctype));

        if (mType == 1) {
            // setOnClickListener also makes the view clickable, so a recycled check view that an
            // earlier bind disabled is re-enabled before the branches below run.
            viewHolder.checkView.setOnClickListener(new FileChooseClickListener(this, position));

            // Rows without a non-negative record id cannot be chosen, so their check view is
            // hidden.
            if (recordid != null && recordid >= 0) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkView.setVisibility(View.GONE);
            }

            // A current selection takes precedence over an earlier choice; an earlier choice shows
            // the "has select" icon and blocks further clicks.
            if (mSelectedFlags.contains(mFiles.get(position).getRecordid())) {
                viewHolder.checkView.setImageResource(R.drawable.attachment_selected_icon);
            } else if (recordid != null && isInLastchoose(mLastSelectedfiles, recordid)) {
                viewHolder.checkView.setImageResource(R.drawable.attachment_has_select_icon);
                viewHolder.checkView.setClickable(false);
            } else {
                viewHolder.checkView.setImageResource(R.drawable.attachment_select_icon);
            }
        }

        return view;
    }

    /**
     * Builds the creator line. With no commenter name, ucid "0" uses the q_something string and
     * any other value uses comment_by_me, each followed by the scope names and carrier label. With
     * a commenter name the reply wording places that name before or after the same string. When
     * type is 1 and there is no commenter, the line is only "来自" plus the scope names.
     */
    private String createdFileSource(String un, String ucid, List<ScopeItem> files, String ctype) {
        String string = null;
        if (un == null || TextUtils.isEmpty(un)) {
            if (type == 1) {
                return String.format("来自%s", createdScopeName(files));
            }
            if (ucid.equals("0")) {
                string = String.format("%s%s的%s", mContext.getResources().getString(
                        R.string.q_something), createdScopeName(files), createCarrierName(ctype));
            } else {
                string = String.format("%s%s的%s", mContext.getResources().getString(
                        R.string.comment_by_me), createdScopeName(files), createCarrierName(ctype));
            }
        } else {
            if (ucid.equals("0")) {
                string = String.format("%s回复%s%s的%s", un, mContext.getResources().getString(
                        R.string.q_something), createdScopeName(files), createCarrierName(ctype));
            } else {
                string = String.format("%s%s回复%s的%s", mContext.getResources().getString(
                        R.string.comment_by_me), un, createdScopeName(files), createCarrierName(ctype));
            }
        }
        return string == null ? "" : string;
    }

    /**
     * Joins at most two scope names. At the third item it appends "等" and stops, and "、" is
     * written only after the first item when another one follows. Scopes A, B, C give "A、B等",
     * scopes A, B give "A、B", and an empty list gives "".
     */
    private String createdScopeName(List<ScopeItem> files) {
        String name = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            String fn = "错误用户";
            if (files.get(i).scopeName != null && !TextUtils.isEmpty(files.get(i).scopeName)) {
                fn = files.get(i).scopeName;
            }
            String fid = "-1";
            if (files.get(i).scopeId != null && !TextUtils.isEmpty(files.get(i).scopeId)) {
                fid = files.get(i).scopeId;
            }
            String ft = "-1";
            if (files.get(i).scopeType != null && !TextUtils.isEmpty(files.get(i).scopeType)) {
                ft = files.get(i).scopeType;
            }
            // This check runs after the defaults are read but before any lookup, so the third item
            // is never resolved.
            if (i == 2 && files.size() >= 3) {
                sb.append("等");
                break;
            }

            // Scope type "1" is resolved as an organization: the current user's own organization
            // id renders as "全公司", and an unknown organization falls back to the stored scope
            // name. Any other type is looked up as a user id, with the same fallback.
            if (ft.equals("1")) {
                Organization o = OrganizationModel.getInstance(mContext)
                        .queryOrganization(fid);
                if (o == null && !fid.equals(YXUser.currentUser(mContext)
                        .getOrganizationId())) {
                    name = fn;
                } else if (fid.equals(YXUser.currentUser(mContext)
                        .getOrganizationId())) {
                    name = "全公司";
                } else {
                    name = o.getFullname();
                }
            } else {
                User u = UserModel.getInstance(mContext).queryUserByUserId(fid);
                if (u != null) {
                    name = u.getFullname();
                } else {
                    name = fn;
                }
            }
            sb.append(name);
            if (i != files.size() - 1 && i <= 0) {
                sb.append("、");
            }
        }

        return sb.toString();
    }

    /**
     * Maps the carrier code to a string resource: 101 to media_type_image, 103 to
     * media_type_audio, 104 to media_type_doc, 105 to attachment_post_type_phone, 106 to
     * remind_communicate_type_web, 0 to api_msg_type_other, 107 to post_type_mobile, and any other
     * code to unknown_type.
     */
    private String createCarrierName(String ctype) {
        String name = ctype.equals("101") ? mContext.getResources().getString(
                R.string.media_type_image) : (ctype.equals("103") ? mContext.getResources()
                .getString(R.string.media_type_audio) : (ctype.equals("104") ? mContext.
                getResources().getString(R.string.media_type_doc) : (ctype.equals("105") ?
                mContext.getResources().getString(R.string.attachment_post_type_phone) : (ctype
                .equals("106") ? mContext.getResources().getString(R.string.remind_communicate_type_web) : (ctype.equals("0") ? mContext.getResources().getString(R.string.api_msg_type_other) : (ctype.equals("107") ? mContext.getResources()
                .getString(R.string.post_type_mobile) : mContext.getResources().getString(R.string.unknown_type)))))));

        return name;
    }


    /**
     * Linear scan that returns true if any earlier file has the same record id; it keeps scanning
     * after a match.
     */
    private boolean isInLastchoose(List<MyFile> lastfiles, long recordid) {
        boolean last = false;
        for (MyFile myFile : lastfiles) {
            if (myFile.getRecordid() == recordid) {
                last = true;
            }
        }
        return last;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * On each scroll, the pinned list is asked to reconfigure its floating header for the row just
     * before the first visible one.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem - 1);
        }
    }

    /**
     * With section starts [0, 3, 5], position 2 is the last row of section 0 and the next section
     * starts at 3, so the result is 2, while position 1 gives 1. A position equal to
     * mLocationPosition gives 0, which includes position 0 on the first call because the field
     * starts at 0.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // 位置无效时返回 0；下一分组紧接在该位置之后时返回 2，否则返回 1
        if (position < 0) {
            return 0;
        }
        if (mLocationPosition == -1 || mLocationPosition != position) {
            mLocationPosition = -1;
            int section = getSectionForPosition(position);
            int nextSectionPosition = getPositionForSection(section + 1);
            // nextSectionPosition is -1 beyond the last section, so rows of the final section
            // never report 2.
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The header shows the title of the section containing position, so position must fall
        // inside a section; a result of -1 would fail in mSections.get.
        int section = getSectionForPosition(position);
        {
            String title = (String) mSections.get(section);
            ((TextView) header.findViewById(R.id.header_title)).setText(title);
        }
    }

    @Override
    public Object[] getSections() {
        // Returns a new array of the titles, as SectionIndexer expects.
        return mSections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections give -1, including section + 1 past the last section, which
        // getPinnedHeaderState relies on.
        if (section < 0 || section >= mSections.size()) {
            return -1;
        }

        return mSectionLocations.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // 根据position返回其所在分组的索引
        if (position < 0 || position >= getCount()) {
            return -1;
        }

        // binarySearch over Object[] compares the Integers by natural order, so the locations must
        // be ascending. A position before the first section start, such as 1 with starts [2, 4],
        // comes out as -1 from the formula below.
        int index = Arrays.binarySearch(mSectionLocations.toArray(), position);

        /*
        * Consider this example: section positions are 0, 3, 5; the supplied
        * position is 4. The section corresponding to position 4 starts at
        * position 3, so the expected return value is 1. Binary search will not
        * find 4 in the array and thus will return -insertPosition-1, i.e. -3.
        * To get from that number to the expected value of 1 we need to negate
        * and subtract 2.
        */

        return index >= 0 ? index : -index - 2;
    }


}
