/*
 * Shows one album's media in a grid and lets the user pick several items. onCreate reads the album
 * name from the "BucketName" extra, starts a LoadCursorTask that later fills the grid, and
 * attaches the OK and cancel listeners. The task and listeners share state through the
 * package-private grid, bucket_display_name and gridAdapter fields. Theme drawables are reapplied
 * on each resume, and onDestroy stops the load and releases the cursor.
 */
package com.pelvara.oa.mail.activity.multipicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;

public class MultiImagePickerActivity extends Activity {
    private static final String TAG = MultiImagePickerActivity.class.getSimpleName();
    GridView grid;
    String bucket_display_name;
    PhotoSelectCursorAdapter gridAdapter;
    private ImageButton ok,cancel;
    private View bottomBar;
    private LoadCursorTask mTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_image_grid);
        Intent intent=getIntent();
        bucket_display_name=intent.getStringExtra("BucketName");
        grid = findViewById(R.id.custom_gallery);
        // The task is kept in mTask so onDestroy can cancel it.
        mTask=new LoadCursorTask(this);
        mTask.execute();

        ok= findViewById(R.id.btnok) ;
        ok.setOnClickListener(new OnOkClickListener(this));
        cancel= (ImageButton) findViewById(R.id.btncancel);
        cancel.setOnClickListener(new OnCancelClickListener(this));
        bottomBar=findViewById(R.id.bottom_bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, not only in onCreate, so a theme mode changed while this
        // screen was hidden takes effect on return; the views it touches are all found in
        // onCreate, which runs first.
        resetTheme();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt the worker; if the query still finishes,
        // LoadCursorTask.onCancelled closes that cursor.
        mTask.cancel(false);
        // changeCursor(null) on a CursorAdapter closes the cursor it held, so the grid keeps no
        // open cursor after destroy.
        if (grid.getAdapter() instanceof CursorAdapter) {
            ((CursorAdapter) grid.getAdapter()).changeCursor(null);
        }
        super.onDestroy();
    }


    private void resetTheme() {
        bottomBar.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.bottom_bottombg));
        cancel.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_bottom_btn_bg));
        cancel.setImageResource(GlobalField.themeMode.getId(R.drawable.mail_bottom_btn_cancel));
        ok.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_bottom_btn_bg));
        ok.setImageResource(GlobalField.themeMode.getId(R.drawable.btn_right_ok));
        findViewById(2131428764).setBackgroundColor(
                getResources().getColor(GlobalField.themeMode.getId(R.color.day_background)));
    }


}
