/*
 * Renders mail messages as list rows grouped under per-day date headers. getView reuses a row view
 * and the MessageViewHolder cached in its tag. It reapplies theme colors, checkbox images and icon
 * alpha on every call, because a recycled row may have been drawn under another theme mode.
 * bindView then fills the row from the MessageInfoHolder. getHeaderId and getHeaderView both
 * format the sent date with the same day pattern, so rows whose dates give the same day string
 * share one header.
 */
package com.pelvara.oa.mail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.utils.ThemeModeManage;
import com.pelvara.oa.mail.view.ImageCheckbox;
import com.pelvara.oa.mail.view.QiduoListAdapter;
import com.pelvara.oa.mail.view.QiduoListView.QiduoListItem;

import java.text.SimpleDateFormat;

public class MessageListAdapter extends QiduoListAdapter<MessageInfoHolder> {

    /**
     * Time-of-day pattern for each row; the day itself is shown by the group header.
     */
    private SimpleDateFormat mFormat;
    /**
     * Day pattern with the short weekday name in the default locale; it labels headers and,
     * hashed, decides which rows share a header.
     */
    private SimpleDateFormat format;

    public MessageListAdapter(Context context) {
        super(context);
        mFormat = new SimpleDateFormat("HH:mm");
        format = new SimpleDateFormat("yyyy-MM-dd E");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each entry wraps its message in a QiduoListItem; the cast assumes the base adapter holds
        // only MessageInfoHolder items.
        QiduoListItem<MessageInfoHolder> data = (QiduoListItem<MessageInfoHolder>) getItem(position);
        MessageInfoHolder messageInfoHolder = data.item;
        if (convertView == null) {
            convertView = View
                    .inflate(PelvaraOAApplication.getInstance(), R.layout.mail_message_list_item, null);
        }
        // A reused view carries its holder in its tag, so the findViewById lookups below run only
        // once per row view.
        MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new MessageViewHolder(this);
            holder.bgWrapper = (RelativeLayout) convertView.findViewById(R.id.bgWrapper);
            holder.subjectTextView = (TextView) convertView.findViewById(R.id.subject);
            holder.previewTextView = (TextView) convertView.findViewById(R.id.preview);
            holder.from = (TextView) convertView.findViewById(R.id.from);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.chip = (ImageView) convertView.findViewById(R.id.chip);
            holder.selected = (ImageCheckbox) convertView.findViewById(R.id.selected_checkbox);
            holder.attachmentView = (ImageView) convertView.findViewById(R.id.attachment);
            holder.flagged = (ImageView) convertView.findViewById(R.id.flagged);
            holder.replyFlag = (ImageView) convertView.findViewById(R.id.replyFlag);
            holder.forwardFlag = (ImageView) convertView.findViewById(R.id.forwardFlag);
            holder.layoutContent = convertView.findViewById(R.id.layout_content);

            // The holder itself is registered as the checkbox listener.
            if (holder.selected != null) {
                holder.selected.setOnCheckedChangeListener(holder);
            }

            convertView.setTag(holder);
        }

        holder.subjectTextView.setTextColor(PelvaraOAApplication.getInstance().getResources()
                .getColor(GlobalField.themeMode.getId(R.color.mail_from_text_color)));
        holder.previewTextView.setTextColor(PelvaraOAApplication.getInstance().getResources()
                .getColor(GlobalField.themeMode.getId(R.color.mail_text_color)));
        holder.from.setTextColor(PelvaraOAApplication.getInstance().getResources()
                .getColor(GlobalField.themeMode.getId(2131362037)));
        holder.date.setTextColor(PelvaraOAApplication.getInstance().getResources()
                .getColor(GlobalField.themeMode.getId(R.color.mail_date_text_color)));

        // The check and uncheck images are re-picked from the current theme mode on each bind
        // before checkSource is called.
        holder.selected.setCheckedSource(GlobalField.themeMode.getId(R.drawable.cb_blue_full));
        holder.selected.setUnCheckedSource(GlobalField.themeMode.getId(R.drawable.cb_untick));
        holder.selected.checkSource();

        // Night mode draws the status icons at alpha 153 of 255, about 60% opacity. Other modes
        // set full 255, so a recycled row last drawn in night mode does not stay dim.
        if(GlobalField.themeMode== ThemeModeManage.ThemeMode.NIGHT){
            holder.replyFlag.getDrawable().setAlpha(153);
            holder.attachmentView.getDrawable().setAlpha(153);
            holder.flagged.getDrawable().setAlpha(153);
            holder.chip.getDrawable().setAlpha(153);
            holder.forwardFlag.getDrawable().setAlpha(153);
        }else{
            holder.replyFlag.getDrawable().setAlpha(255);
            holder.attachmentView.getDrawable().setAlpha(255);
            holder.flagged.getDrawable().setAlpha(255);
            holder.chip.getDrawable().setAlpha(255);
            holder.forwardFlag.getDrawable().setAlpha(255);
        }

        if (messageInfoHolder != null) {
            bindView(position, convertView, holder, messageInfoHolder);
        }
        return convertView;
    }

    private void bindView(final int position, View convertView, final MessageViewHolder holder,
            MessageInfoHolder item) {

        // The flag icon carries its row position in its tag.
        holder.flagged.setTag(position);

        // position stays -1 while the checkbox state is set and becomes the row index only after
        // all views are filled.
        holder.position = -1;
        holder.selected.setChecked(item.selected);

        holder.flagged.setVisibility(item.flagged ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the attachment icon's space, so rows line up whether or
        // not a message has attachments.
        holder.attachmentView.setVisibility(
                (item.message.getAttachmentCount() > 0) ? View.VISIBLE :
                        View.INVISIBLE);
        // 邮件的状态显示
        holder.chip.setVisibility(item.read ? View.GONE : View.VISIBLE);
        String sub = item.message.getSubject();
        String pre = item.message.getPreview();

        // A null or empty subject hides the subject line entirely.
        if (StringUtils.isNullOrEmpty(sub)) {
            holder.subjectTextView.setVisibility(View.GONE);
        } else {
            holder.subjectTextView.setVisibility(View.VISIBLE);
            holder.subjectTextView.setText(sub);
        }
        if (StringUtils.isNullOrEmpty(pre)) {
            holder.previewTextView.setVisibility(View.GONE);
        } else {
            holder.previewTextView.setVisibility(View.VISIBLE);
            // The preview takes over the subject's line when the subject is hidden: a row without
            // a subject shows up to 3 preview lines, one with a subject up to 2.
            if (holder.subjectTextView.getVisibility() == View.GONE) {
                holder.previewTextView.setMaxLines(3);
            } else {
                holder.previewTextView.setMaxLines(2);
            }
            holder.previewTextView.setText(pre);
        }
        // Unread senders are bolded through the paint's fake-bold flag; read rows get a normal
        // typeface.
        if (!item.read) {
            holder.from.getPaint().setFakeBoldText(true);
        } else {
            holder.from.setTypeface(null, Typeface.NORMAL);
        }
        holder.replyFlag.setVisibility(item.answered ? View.VISIBLE : View.GONE);
        holder.forwardFlag.setVisibility(item.forwarded ? View.VISIBLE : View.GONE);

        holder.from.setText(item.sender);
        // HH is the 24-hour field, so a message sent at 2:05 pm shows 14:05; the day comes from
        // the group header.
        String displayDate=mFormat.format(item.message.getSentDate());
        holder.date.setText(displayDate);

        holder.position = position;
        // 默认item内部的Padding
        int defMinHeight = (int) PelvaraOAApplication.getInstance().getResources().getDimension(R.dimen.dpi89);
        // Minimum height and wrapper padding are set on every bind, so a recycled view takes the
        // same sizes as a fresh one.
        convertView.setMinimumHeight(defMinHeight);
        int defpaddingLR = (int) PelvaraOAApplication.getInstance().getResources().getDimension(R.dimen.dpi16);
        int defpaddingTB = (int) PelvaraOAApplication.getInstance().getResources().getDimension(R.dimen.dpi17);
        holder.bgWrapper.setPadding(defpaddingLR, defpaddingTB, defpaddingLR, defpaddingTB);

        // The content's top margin is zeroed and the params reassigned, so the layout picks up the
        // change.
        LinearLayout.LayoutParams lpLayoutContent = (LinearLayout.LayoutParams)
                holder.layoutContent.getLayoutParams();
        ((LinearLayout.LayoutParams) holder.layoutContent.getLayoutParams()).topMargin = 0;
        lpLayoutContent.topMargin = 0;
        holder.layoutContent.setLayoutParams(lpLayoutContent);
        // The same local names are reused for the outer row padding: dpi24 left and right and
        // dpi12 bottom, with a separate top value.
        defpaddingTB = (int) PelvaraOAApplication.getInstance().getResources().getDimension(R.dimen.dpi12);
        defpaddingLR = (int) PelvaraOAApplication.getInstance().getResources().getDimension(R.dimen.dpi24);
        int defpaddingTop = (int) PelvaraOAApplication.getInstance().getResources().getDimension(2131099730);
        convertView.setPadding(defpaddingLR, defpaddingTop, defpaddingLR, defpaddingTB);
    }

    // 分组的Header View
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(PelvaraOAApplication.getInstance());
        TextView tvCat;
        // A new header view caches its TextView in the tag, so later reuses skip the lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mail_category_divider, parent, false);
            tvCat = convertView.findViewById(R.id.text);
            convertView.setTag(tvCat);
        } else {
            tvCat = (TextView) convertView.getTag();
        }

        convertView.findViewById(R.id.mail_divider).setBackgroundDrawable(
                PelvaraOAApplication.getInstance().getResources().getDrawable(
                        GlobalField.themeMode.getId(R.drawable.mail_divider)));

        // The label is the day string of the message at this position, which by getHeaderId is the
        // same for every row under this header.
        QiduoListItem<MessageInfoHolder> data = (QiduoListItem<MessageInfoHolder>) getItem(position);
        MessageInfoHolder messageInfoHolder = data.item;
        tvCat.setText(format.format(messageInfoHolder.message.getSentDate()));
        tvCat.setTextColor(PelvaraOAApplication.getInstance().getResources().getColor(
                GlobalField.themeMode.getId(2131361948)));
        tvCat.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_date_divider_bg));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose sent dates format to the same day string get equal ids, so the list puts them
        // under one header. Two messages at 09:00 and 23:59 on the same day share a header, while
        // one sent after midnight starts a new group.
        QiduoListItem<MessageInfoHolder> data = (QiduoListItem<MessageInfoHolder>) getItem(position);
        return format.format(data.item.message.getSentDate()).hashCode();
    }
}
