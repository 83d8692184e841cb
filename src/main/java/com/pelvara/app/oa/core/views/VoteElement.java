/*
 * Shows the attached votes as a form element, one row each with an icon, a title and a trailing
 * action. The element owns the vote list; addVotes, setSingleVote and row close clicks change it
 * and rebuild the rows. Rows only appear once createView has run, since refreshVoteItems does
 * nothing before then. An empty list hides the whole element.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.elements.AbstractElement;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VoteElement extends AbstractElement {
    Context context;
    View rootView;
    LinearLayout itemContainer;
    LayoutInflater inflater;
    private List<VoteModel> voteModels = new ArrayList<>();

    /**
     * Passes null to the base constructor and builds its own model, whose name becomes the element
     * title in createView.
     */
    public VoteElement() {
        super(null);
        this.model = new EModel();
        this.model.setName("问卷");
    }

    private void refreshVoteItems() {
        if (itemContainer == null) {
            return;
        }
        // An empty list hides the root view but leaves the old rows in place until the next
        // non-empty refresh.
        if (voteModels.isEmpty()) {
            rootView.setVisibility(View.GONE);
            return;
        }
        // Rows are rebuilt from scratch on every refresh, so removals and additions never leave
        // stale rows.
        itemContainer.removeAllViews();
        for (int i = 0; i < voteModels.size(); i++) {
            final VoteModel voteModel = voteModels.get(i);
            View itemView = inflater.inflate(R.layout.attach_list_item, itemContainer, false);
            ImageView iconView = itemView.findViewById(R.id.item_type_icon);
            TextView titleView = itemView.findViewById(R.id.item_info_name);
            ImageView closeView = itemView.findViewById(R.id.item_enter_icon);
            itemView.findViewById(R.id.item_info_extra).setVisibility(View.GONE);
            titleView.setText(voteModel.getTitle());
            iconView.setImageResource(R.drawable.icon_vote_green);
            // In edit mode, the trailing icon removes its own vote and refreshes. Read-only rows
            // show a preview icon and rely on the row click.
            if (isEditable()) {
                closeView.setImageResource(R.drawable.icon_close_guide_dialog);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteModels.remove(voteModel);
                        refreshVoteItems();
                    }
                });
            } else {
                closeView.setImageResource(R.drawable.attachment_preview_icon);
            }
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The vote id is converted to a string for the detail page.
                    HybridUriDispatch.openVoteDetail(context, voteModel.getId() + "");
                }
            });
            // Only the first row has no top margin, which gives a 10 dp gap between rows.
            if (i == 0) {
                itemContainer.addView(itemView);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, Utils.dp2px(10), 0, 0);
                itemContainer.addView(itemView, params);
            }
        }
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root view is inflated once and reused on later calls, while the context and inflater
        // are taken from each new parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_detail_item_vote, parent, false);
        }
        ((TextView) rootView.findViewById(R.id.item_title)).setText(this.model.getName());
        itemContainer = rootView.findViewById(R.id.vote_item_container);
        itemContainer.setVisibility(View.VISIBLE);
        refreshVoteItems();
        return rootView;
    }

    @Override
    public void hideLayout() {
        if (rootView != null) {
            rootView.findViewById(R.id.title_layout).setVisibility(View.GONE);
        }
    }

    public void setSingleVote(VoteModel voteModel){
        // Replaces any earlier votes with just this one.
        voteModels.clear();
        voteModels.add(voteModel);
        refreshVoteItems();
    }

    public void addVotes(List<VoteModel> voteModels) {
        if (voteModels == null) {
            return;
        }
        // Appended as given; duplicates are not filtered.
        this.voteModels.addAll(voteModels);
        refreshVoteItems();
    }

    public void clearVotes() {
        // Clears the list without rebuilding, so the rows on screen stay until the next refresh.
        voteModels.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect this element.
     */
    public List<VoteModel> getVoteModels() {
        return voteModels;
    }
}
