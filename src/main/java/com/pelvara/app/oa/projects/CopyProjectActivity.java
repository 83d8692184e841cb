/*
 * Shows a result page after a project has been copied or archived, set up entirely from the extras
 * that startAction packs into the Intent. onCreate reads mode and fills in the texts. The single
 * button and the back key then decide where the user goes next and which OnProjectChangedEvent is
 * posted on the EventBus before the page closes.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class CopyProjectActivity extends BaseActivity{
    /**
     * onCreate reads every extra back by these same keys, so both places must stay identical. mode
     * should be 1 or 2: any other value gets only the default copy-success line, and this code
     * does not make the result page visible.
     */
    public static void startAction(Context context, String oldId, String projectId, String title, int mode){
        Intent intent = new Intent(context, CopyProjectActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("oldId", oldId);
        intent.putExtra("title", title);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @BindView(R.id.copy_txt1)
    TextView copyTxt1;
    @BindView(R.id.copy_txt2)
    TextView copy_txt2;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.btn)
    Button btn;
    @BindView(R.id.successPage)
    RelativeLayout successPage;
    private String projectId;
    private String oldId;
    private String title;
    //0:默认   1:复制  2:归档
    private int mode = 0;

    /**
     * For mode 1 the button opens the new copy (projectId); for mode 2 it opens the public project
     * list with argument 2. Both modes also report oldId as deleted. finish() runs for every mode,
     * including 0, so the button always closes the page.
     */
    private OnSingleClickListener btnClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == btn) {
                if (mode == 1){//复制
                    ProjectInvokeHelper.openProjectDetail(projectId);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(StringUtils.toLong(oldId)));
                } else if (mode == 2){//归档
                    PublicProjectListActivity.invoke(CopyProjectActivity.this, 2);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(StringUtils.toLong(oldId)));
                }
                finish();
            }
        }
    };

    /**
     * onCreate calls this after the copy-success line is set, so it overwrites copyTxt1 with the
     * archive text. The second line reuses the copy format string with the project title.
     */
    private void showArchiveSuccess(){
        setTitle(getString(R.string.project_archive_success));
        img.setImageResource(R.drawable.project_archive_success_bg);
        btn.setText(getString(R.string.project_archive_txt2));
        copyTxt1.setText(getString(R.string.project_archive_sucess));
        copy_txt2.setText(getString(R.string.project_copy_txt1, title));
        successPage.setVisibility(View.VISIBLE);
    }

    /**
     * Back sends a different signal per mode. Archiving still reports oldId as deleted, but a copy
     * only reports projectCopyedBack, whereas the button path reports oldId deleted for both
     * modes.
     */
    @Override
    public void onBackPressed() {
        if (mode == 2) {
            EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(StringUtils.toLong(oldId)));
        } else if (mode == 1){
            EventBus.getDefault().post(OnProjectChangedEvent.projectCopyedBack());
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_project);
        ButterKnife.bind(this);
        initToolbar();

        projectId = getIntent().getStringExtra("projectId");
        oldId = getIntent().getStringExtra("oldId");
        title = getIntent().getStringExtra("title");
        // Defaults to 0 when the extra is missing, and 0 matches neither branch below.
        mode = getIntent().getIntExtra("mode", 0);
        copyTxt1.setText(getString(R.string.project_copy_success));
        if (mode == 1) {
            setTitle(getString(R.string.project_copy_txt));
            copy_txt2.setText(getString(R.string.project_copy_txt1, title));
            successPage.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            showArchiveSuccess();
        }
        btn.setOnClickListener(btnClickListener);
    }
}
