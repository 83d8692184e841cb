package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {

    public String getCopyright() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return getString(R.string.copyright,year);
    }

    /**
     * Icon taps since the build stamp was last shown; reset to 0 each time it is shown.
     */
    private int clickCount = 0;
    public String getVersion() {
        return String.format("V%s", "5.4.3");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_about);
        initToolbar();
        setTitle("关于");
        TextView mTextView = findViewById(R.id.version);
        String buildDate = "303\n2025-10-29 04:23:50";
        mTextView.setText(getVersion());
        findViewById(R.id.about_icon_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps 1 to 8 raise the count to 8, so the ninth tap is the first to show the
                // stamp, and counting then starts over.
                if(clickCount > 7){
                    Toast.makeText(AboutActivity.this, buildDate, Toast.LENGTH_LONG).show();
                    clickCount = 0;
                }else{
                    clickCount++;
                }
            }
        });

        findViewById(R.id.cell_phone1).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PelvaraAgent.trackEvent("");
                Utils.callPhone(AboutActivity.this, "4001234567");
            }
        });

        TextView copyright = findViewById(R.id.copyright);
        copyright.setText(getCopyright());
    }
}
