/*
 * Inflates one chat bubble view for a TalkViewType and keeps its subject and body text views for
 * binding.
 */
package com.pelvara.oa.mail.activity;

import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;

public class Viewholder {
    public View view;
    public TextView subjectView;
    public TextView previewView;
    public Viewholder(TalkViewType type) {
        // Must run before the lookups below, since findViewById reads the view field set here.
        viewInflate(type);
        subjectView=view.findViewById(R.id.subject);
        previewView=view.findViewById(R.id.body);
    }

    public void viewInflate(TalkViewType type) {
        // OTHERS uses the left layout, while any other value, including ME, uses the right one.
        if (type == TalkViewType.OTHERS) {

            view = View.inflate(PelvaraOAApplication.getInstance(), R.layout.talk_item_view_left, null);
        } else {
            view = View.inflate(PelvaraOAApplication.getInstance(), R.layout.talk_item_view_right, null);
        }
    }
}
