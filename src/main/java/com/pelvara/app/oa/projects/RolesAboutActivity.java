/*
 * Shows a fixed explanation of folder permissions: the list of operations is always the same,
 * while the comparison text is chosen by the boolean "isProjectRoot" extra.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

public class RolesAboutActivity extends BaseActivity{
    boolean isProjectRoot;
    TextView detailText;
    TextView diffText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roles_about);
        // Defaults to false when the extra is absent, which selects the two-level comparison text.
        isProjectRoot=getIntent().getBooleanExtra("isProjectRoot",false);
        initToolbar();
        setTitle(R.string.project_roles_title);
        detailText=findViewById(R.id.roles_detail);
        diffText=findViewById(R.id.roles_diff);
        detailText.setText(
                "上传 : 从电脑或手机本地上传文件到此文件夹、新建子文件夹\n"+
                        "预览：在线看Office、图片、音频等预览类型文件\n" +
                        "下载：下载文件、下载文件夹、从网盘发送文件至其他联系人\n" +
                        "复制：复制文件或文件夹至其他文件夹\n" +
                        "移动：移动/重命名此文件夹内的文件或文件夹\n" +
                        "删除：删除此文件夹内的文件或文件夹\n" +
                        "重命名：重命名文件或文件夹\n" );
        // A project root shows a single full-permission line; other folders show the variants
        // without and with editing.
        if (isProjectRoot) {
            diffText.setText("全部权限：此文件夹内的文件或文件夹上传、预览、下载、复制、移动、删除、重命名权限");
        }else{
            diffText.setText("全部权限（除编辑）：对此文件夹内的文件或文件夹上传、预览、下载、复制权限\n"+
                            "全部权限（含编辑）：此文件夹内的文件或文件夹上传、预览、下载、复制、移动、删除、重命名权限");
        }
    }
}
