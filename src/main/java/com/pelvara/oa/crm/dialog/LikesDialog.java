/*
 * Shows the users who liked something as a grid in a dialog pinned to the bottom of the screen.
 * The adapter is made in the constructor, but the title and grid views are only found in onCreate.
 * So showLikers works only after the dialog has been created, for example by show.
 */
package com.pelvara.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvara.oa.AppEnvironment;
import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;

import java.util.List;

public final class LikesDialog extends Dialog {

    private Activity activity;
    private TextView titleView;

    protected LikerAdapter adapter;

    private GridView gridView ;

    public final void showLikers(List<User> likers) {
        // The title resource is formatted with the count as a string, and setting the adapter
        // again makes the grid reload the new list.
        titleView.setText(String.format(activity.getResources().getString(R.string.crm_customer_dialog_likers_title), likers.size() + ""));
        adapter.setLikers(likers);
        gridView.setAdapter(adapter);
    }

    public LikesDialog(Activity activity) {
        super(activity, R.style.dialog_bottom);
        this.activity = activity;
        this.adapter = new LikerAdapter(this, activity);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_likers);

        Window window = getWindow();
        window.setWindowAnimations(R.style.pop_anim_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is 70% of the stored screen height, cut to an int: 1920 gives 1344.
        lp.height = (int)(AppEnvironment.screenHeight * 0.7);
        window.setAttributes(lp);

        titleView = findViewById(R.id.popup_likers_title_view);
        gridView = findViewById(R.id.popup_likers_list);

        View cancelView = findViewById(R.id.popup_likers_cancel_layout);
        cancelView.setOnClickListener(new DismissClickListener(this));

    }
}
