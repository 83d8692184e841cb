/*
 * Turns an approval list item into row text, colors and icons on Android views. bindListItem fills
 * the row's time, title, owner avatar and name, department line and highlighted brief, and tags
 * the row view with the item's id and type. bindStatus picks the status label and corner icon from
 * a numeric work item status, and showCompletedIcon toggles a separate completion icon. All three
 * methods are static and keep no state, so each call works only from its arguments and callers may
 * run them in any order for a row.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.Meta;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import java.util.List;

/**
 * Stateless helpers; every method writes straight into views passed in by the caller.
 */
public class ApprovalListStatusUtil {

    public static void showCompletedIcon(ImageView statusImg, boolean isCompleted, int listType) {


        // The icon is hidden first so that, whatever the view showed before, it ends up hidden
        // unless the condition below holds.
        statusImg.setVisibility(View.GONE);
        // Shows the completed drawable only when isCompleted is true and listType is not 10; e.g.
        // listType 3 with isCompleted true shows it, while listType 10 never does.
        if(listType != 10 && isCompleted ) {
            statusImg.setVisibility(View.VISIBLE);
            statusImg.setImageResource(R.drawable.icon_approval_completed);
        }
    }

    /**
     * Sets statusImg and statusTxt from workItemStatus. The icon is set before the switch, so each
     * status starts from either the hasten icon or no image, and statuses 9 and 10 may then
     * replace it for managers. A value without a case, such as 8, leaves statusTxt's text, color
     * and visibility as they were.
     */
    public static void  bindStatus(Context context, ApprovalListItem item, final TextView statusTxt, final ImageView statusImg, final String showRaceApproval, final int workItemStatus, final int workItemDirect,
                                   boolean isSelf, UserMeta preprocessor, List<UserMeta> applicationMeta, boolean isManager){
        // The hasten icon needs both workItemDirect == 1 and isManager; any other combination
        // clears the image with a null drawable.
        if (workItemDirect == 1&&isManager) {
            statusImg.setImageResource(R.drawable.icon_approval_hasten);
        } else {
            statusImg.setImageDrawable(null);
        }
        switch (workItemStatus) {
            case 0:
                statusTxt.setVisibility(View.VISIBLE);
                statusTxt.setTextColor(context.getResources().getColor(R.color.color_999999));
                statusTxt.setText(R.string.not_submit);
                break;
            case 1:
                statusTxt.setVisibility(View.VISIBLE);
                statusTxt.setText(R.string.retract);
                statusTxt.setTextColor(context.getResources().getColor(R.color.color_999999));
                break;
            case 2:
                // For the user's own item the fixed processing-self label is shown; otherwise the
                // label names who is handling the item.
                if (isSelf) {
                    statusTxt.setVisibility(View.VISIBLE);
                    statusTxt.setText(R.string.processing_self);
                    statusTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                } else {
                    statusTxt.setVisibility(View.VISIBLE);
                    // A non-empty showRaceApproval takes precedence, so only the single
                    // preprocessor is named even when applicationMeta is also given; with no
                    // preprocessor the text is blanked.
                    if (!TextUtils.isEmpty(showRaceApproval)) {
                        if (preprocessor != null) {
                            // The display name is inserted after the prefix and parsed with
                            // Html.fromHtml, so markup returned by buildUserDisplayName renders as
                            // styled text.
                            statusTxt.setText(Html.fromHtml(String.format("审批中-%s", DataPreprocessUtil.buildUserDisplayName(preprocessor, false, item.isEmptyRole(preprocessor)))));
                            statusTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                        } else {
                            statusTxt.setText("");
                        }
                    } else if (applicationMeta != null) {
                        // Joins every applicant's display name with a separator after all but the
                        // last. E.g. names A, B and C give "A/B/C" when item.isRaceApproval() is
                        // true and "A,B,C" otherwise. An empty list yields just the prefix with
                        // nothing after the dash.
                        StringBuilder temp = new StringBuilder();
                        for (int i = 0; i < applicationMeta.size(); i++) {
                            if (i == applicationMeta.size() - 1) {
                                temp.append(DataPreprocessUtil.buildUserDisplayName(applicationMeta.get(i), false, item.isEmptyRole(applicationMeta.get(i))));
                            } else {
                                temp.append(DataPreprocessUtil.buildUserDisplayName(applicationMeta.get(i), false, item.isEmptyRole(applicationMeta.get(i))));
                                temp.append(item.isRaceApproval() ? "/" : ",");
                            }
                        }
                        // Color is set only on this path and on the preprocessor path; the
                        // blank-text branches keep whatever color the view had.
                        statusTxt.setText(Html.fromHtml(String.format("审批中-%s", temp.toString())));
                        statusTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                    } else {
                        statusTxt.setText("");
                    }
                }
                break;
            case 3:
                statusTxt.setVisibility(View.VISIBLE);
                statusTxt.setTextColor(context.getResources().getColor(R.color.color_red));
                statusTxt.setText(R.string.turn_down_status);
                break;
            case 4:
                statusTxt.setVisibility(View.VISIBLE);
                statusTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                statusTxt.setText(R.string.approval_complete);
                break;
            case 5:
                statusTxt.setVisibility(View.VISIBLE);
                statusTxt.setTextColor(context.getResources().getColor(R.color.color_red));
                statusTxt.setText(R.string.turn_down_admin);
                break;
            case 6:
                statusTxt.setVisibility(View.VISIBLE);
                statusTxt.setTextColor(context.getResources().getColor(R.color.color_red));
                statusTxt.setText(R.string.approval_delete);
                break;
            case 7:
                statusTxt.setVisibility(View.VISIBLE);
                statusTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                statusTxt.setText(R.string.depute_status);
                break;
            case 9:
                statusTxt.setVisibility(View.VISIBLE);
                statusTxt.setTextColor(context.getResources().getColor(R.color.official_blue));
                // The paid icon overrides the earlier hasten or cleared image only for managers.
                if(isManager){
                    statusImg.setImageResource(R.drawable.icon_approval_pay);
                }
                SpannableString paidRaceApprovals = new SpannableString(context.getString(R.string.paid_status));
                // The span ranges are fixed character offsets into the paid_status resource:
                // characters 0–4 are blue and 5–7 green. The string must therefore be at least 8
                // characters long, or setSpan throws.
                paidRaceApprovals.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_blue)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                paidRaceApprovals.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_green)), 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                statusTxt.setText(paidRaceApprovals);
                break;
            case 10:
                statusTxt.setVisibility(View.VISIBLE);
                SpannableString processedRaceApprovals = new SpannableString(context.getString(R.string.abolish_status));
                if(isManager){
                    statusImg.setImageResource(R.drawable.icon_approval_abolish);
                }
                // Same split as status 9, with red for characters 5–7. This case sets no
                // whole-text color, so any characters past the eighth keep the view's current
                // color.
                processedRaceApprovals.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_blue)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                processedRaceApprovals.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.approval_status_red)), 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                statusTxt.setText(processedRaceApprovals);
                break;
        }

    }

    /**
     * Fills one list row. A null item returns at once and leaves every view untouched; otherwise
     * the row view carries the item's id and type as tags under R.id.approval_id and
     * R.id.approval_type.
     */
    public static void bindListItem(final ApprovalListItem item, View view, TextView timeTxt, TextView createTimeTxt, TextView titleTxt, SimpleDraweeView iconView, TextView nameView, TextView departmentTxt, TextView approvalContentTxt) {

        if (item == null) {
            return;
        }

        view.setTag(R.id.approval_id, item.id);
        view.setTag(R.id.approval_type, item.type);
        String startTime = String.valueOf(item.startTime);
        String lastUpdateTime = String.valueOf(item.lastUpdateTime);
        // When startTime is 0, or listType is 4, 5, 6 or 7, the last update time is shown in
        // createTimeTxt and timeTxt is hidden; otherwise startTime is shown in timeTxt. E.g.
        // startTime 0 with listType 1 becomes "0", so the update time is used. Exactly one of the
        // two views is visible afterwards.
        if ("0".equals(startTime) || item.listType == 4 || item.listType == 5 || item.listType == 6 || item.listType == 7) {
            createTimeTxt.setVisibility(View.VISIBLE);
            timeTxt.setVisibility(View.GONE);
            createTimeTxt.setText(DateUtils.formatTime(lastUpdateTime));
        } else {
            createTimeTxt.setVisibility(View.GONE);
            timeTxt.setVisibility(View.VISIBLE);
            timeTxt.setText(DateUtils.formatTime(startTime));
        }

        // The title is run through StringUtils.toHtmlText and then Html.fromHtml before display.
        titleTxt.setText(Html.fromHtml(StringUtils.toHtmlText(item.title)));
        final StringBuilder contactsString = new StringBuilder();

        // persistOwner's directDepartmentStr wins whenever the key exists, with sn appended after
        // three spaces when non-empty. Only without that key does the line come from ContactDoc's
        // departments for ownerInfo's id, and only if that id resolves to a valid user. When
        // neither source applies, the line is empty.
        if (item.persistOwner != null && item.persistOwner.containsKey("directDepartmentStr")) {
            contactsString.append(item.persistOwner.get("directDepartmentStr"));
            if (!TextUtils.isEmpty((String) item.persistOwner.get("sn"))) {
                contactsString.append("   "+item.persistOwner.get("sn"));
            }
        }else {
            // The owner id is a String and is converted with StringUtils.toLong for the department
            // lookup.
            if (item.ownerInfo != null&& UserObj.isValidUser(UserObj.fromUserId(item.ownerInfo.id))) {
                    contactsString.append(Contact.buildContactsString(ContactDoc.getInstance().getDepartsContaining
                            (StringUtils.toLong(item.ownerInfo.id))));
            }
        }

        //头像
        if(item.ownerInfo==null){
            // With no owner, the avatar and name are cleared and the click listener is removed, so
            // a previously bound owner's page cannot be opened from this row.
            iconView.setImageURI("");
            nameView.setText("");
            iconView.setOnClickListener(null);
        }else{
            iconView.setImageURI(ImageUtil.getImageUrl(item.ownerInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            nameView.setText(Html.fromHtml(DataPreprocessUtil.buildUserDisplayName(item.ownerInfo, false, false)));
            // The listener captures the final item and reads ownerInfo.id only when tapped, then
            // opens that user's contact detail page.
            iconView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    UserContactDetailActivity.runActivity(v.getContext(), item.ownerInfo.id);
                }
            });
        }

        departmentTxt.setText(contactsString.toString());
        final Meta content = item.meta;
        if (approvalContentTxt != null) {
            // approvalContentTxt is optional. When it is present it is hidden first and shown only
            // when meta has a non-empty brief.
            approvalContentTxt.setVisibility(View.GONE);
            if (content != null && !TextUtils.isEmpty(content.getBrief())) {
                // Every em tag in the brief becomes a font tag with color #289bf0, so emphasized
                // fragments render in that color after Html.fromHtml.
                approvalContentTxt.setText(Html.fromHtml(content.getBrief().replaceAll("<em>", "<font color=\"#289bf0\">").replaceAll("</em>", "</font>")));
                approvalContentTxt.setVisibility(View.VISIBLE);
            }
        }
    }
}
