/*
 * Routes each tap on CreateOpportunityActivity by view id. Save checks the form and copies it into
 * the opportunity. A new opportunity (type 0) is then created; any other type leaves edit mode and
 * rebuilds its cover layout. The stage and level rows build a single-choice prompt from the
 * activity's dictionary lists. The picked id is fed back through the activity's own
 * onActivityResult, so it takes the same path as an answer to request 4097 or 4098. For the owner
 * of type 1, a tapped text field opens a text prompt whose answer is written to the field and then
 * to the form.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.crm.view.CrmCustomEditText;
import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.List;

/**
 * Taps on CreateOpportunityActivity: back leaves (asking first while editing); save creates a new
 * opportunity, or saves the information; the stage and level rows offer their choices (as
 * requests 4097 and 4098 would answer); the date row opens the date wheel; for the owner, a tapped
 * text field of an opportunity's information is edited in place and saved.
 */
class OpportunityClickListener implements View.OnClickListener {
    private final CreateOpportunityActivity activity;

    OpportunityClickListener(CreateOpportunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.topbarBack) {
            activity.onBackPressed();
        } else if (id == R.id.topbarText) {
            // An invalid form stops here, so nothing is copied into the opportunity or sent.
            if (!activity.verifyInput()) {
                return;
            }
            activity.fillOpportunityFromForm();
            if (activity.opportunityType == 0) {
                activity.createOpportunity();
            } else {
                // Every type other than 0 takes this branch: edit mode ends, and the opportunity
                // already holds the form's values.
                activity.editable = false;
                activity.ensureCoverLayout();
            }
        } else if (id == R.id.opportunity_detail_progress) {
            choose(activity.progressItems, activity.progress, 4097);
        } else if (id == R.id.opportunity_detail_level) {
            choose(activity.levelItems, activity.level, 4098);
        } else if (id == R.id.opportunity_detail_expected_time) {
            activity.showDatePicker(activity.expectedTimeSelector);
        } else if (v instanceof CrmCustomEditText && activity.opportunityType == 1 && activity.isOwner) {
            final CrmCustomEditText field = (CrmCustomEditText) v;
            // Only the "expectedAmount" field sets the prompt's amount flag; every other field
            // gets a plain text prompt.
            final boolean amount = "expectedAmount".equals(field.getParamsField());
            FieldPrompt.editText(activity, null, field.getContent(), amount, new FieldPrompt.TextListener() {
                @Override
                public void onText(String text) {
                    // An empty answer is dropped for every field except "description", which may
                    // be cleared to empty.
                    if (TextUtils.isEmpty(text) && !"description".equals(field.getParamsField())) {
                        return;
                    }
                    field.setText(text);
                    activity.fillOpportunityFromForm();
                    activity.ensureCoverLayout();
                }
            });
        }
    }

    private void choose(List<DictItem> items, int selectedId, final int requestCode) {
        // With no dictionary loaded yet, no prompt opens.
        if (items.isEmpty()) {
            return;
        }
        final String[] names = new String[items.size()];
        final int[] ids = new int[items.size()];
        // checked stays 0 when selectedId matches no item, so the first choice is preselected. For
        // example, ids 5 and 7 with selectedId 7 give checked 1.
        int checked = 0;
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
            ids[i] = items.get(i).getId();
            if (ids[i] == selectedId) {
                checked = i;
            }
        }
        FieldPrompt.choose(activity, null, names, checked, new FieldPrompt.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                Intent data = new Intent();
                data.putExtra("select", ids[which]);
                // Result code 20 and the "select" extra make the choice look like an answer from
                // another screen, so onActivityResult handles it under request 4097 or 4098.
                activity.onActivityResult(requestCode, 20, data);
            }
        });
    }
}
