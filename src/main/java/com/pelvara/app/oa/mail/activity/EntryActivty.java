/*
 * Builds a menu screen of buttons from two parallel string lists passed in the intent. Each button
 * has a label, and a class name that is resolved by reflection and launched on tap.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.ArrayList;

public class EntryActivty extends Activity {
    public static final String LABELS = "labels";
    public static final String ACTIVITIES = "activities";

    /**
     * The activities list holds fully qualified class names at the same index as their labels.
     */
    public static void startActivity(Context context, ArrayList<String> labels, ArrayList<String> activities) {
        Intent intent = new Intent(context, EntryActivty.class);
        intent.putStringArrayListExtra(LABELS, labels);
        intent.putStringArrayListExtra(ACTIVITIES, activities);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_entrance);
        loadEntryButtons();
    }

    private void loadEntryButtons() {
        Intent intent = getIntent();

        ArrayList<String> labels = intent.getStringArrayListExtra(LABELS);
        ArrayList<String> activities = intent.getStringArrayListExtra(ACTIVITIES);
        LinearLayout rootView = findViewById(R.id.entry_root);
        try {
            // The loop is bound by labels, so activities needs at least as many entries; a null
            // labels list throws NullPointerException.
            for (int i = 0; i < labels.size(); i++) {
                Button button = new Button(this);
                button.setText(labels.get(i));
                // The height of 120 and the margins of 15 are raw pixels, not dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 120);
                button.setBackgroundResource(R.color.gray_email_guide);
                params.setMargins(15,15,15,15);
                button.setLayoutParams(params);
                // An unknown name ends the whole loop through the catch below: buttons already
                // added stay, and the remaining ones are skipped.
                final Class activityClass = Class.forName(activities.get(i));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(EntryActivty.this, activityClass));
                    }
                });
                rootView.addView(button);
            }
        } catch (ClassNotFoundException e) {
            PelvaraLog.error(getClass().getSimpleName(), e.toString());
        }
    }



}
