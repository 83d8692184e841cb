/*
 * Runs once, just before a preview row is drawn, and unregisters itself first so later draws skip
 * it. It decides whether the expand button shows. When more text exists, it sizes the button from
 * the more-text length and places it at the end of the last text line.
 */
package com.pelvara.oa.mail.fragments;

import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final MessageListAdapter adapter;
    final MessageListFragment$MessageViewHolder holder;
    final String previousText;

    PreDrawListener(MessageListAdapter adapter,
                    MessageListFragment$MessageViewHolder holder, String previousText){
        this.adapter = adapter;
        this.holder = holder;
        this.previousText = previousText;
    }

    @Override
    public boolean onPreDraw() {
        holder.previewTextView.getViewTreeObserver().removeOnPreDrawListener(this);
        // With zero width, the previous text is set again as it is.
        if(holder.previewTextView.getViewWidth() == 0){
            holder.previewTextView.setText(previousText);
        }
        if (!holder.previewTextView.isSetMore()) {
            holder.expandButton.setVisibility(View.GONE);
        }else {
            holder.expandButton.setVisibility(View.VISIBLE);
            Layout layout = holder.previewTextView.getLayout();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.expandButton.getLayoutParams();
            int textLength = (int) holder.previewTextView.getMoreTextLength();
            layoutParams.width = textLength + adapter.fragment.textHorMargin * 2;
            // For example, a more-text length of 60 with textHorMargin 8 gives a button 76 wide
            // and 40 high.
            layoutParams.height = textLength * 2 / 3;
            // The left margin is the last line's right edge minus the text length and one margin,
            // clamped to 0 when negative.
            int marginRight = ((int) layout.getLineRight(layout.getLineCount() - 1)) - textLength - adapter.fragment.textHorMargin;
            layoutParams.setMargins(marginRight < 0 ? 0 : marginRight, 0, 0, 0);
            holder.expandButton.setLayoutParams(layoutParams);
        }
        return true;
    }
}
