/*
 * Bottom sheet that lists the checked files. Its title shows how many there are, each row can be
 * unchecked through the shared listener, and the close button or a tap outside dismisses it. The
 * dialog keeps the caller's list itself, not a copy. The title count is set only in onCreate, so
 * it does not follow later unchecking.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 从底部弹出的已选文件列表，可取消勾选
 */
public class FileCheckedDialog extends Dialog {
    private final List<CommonFileModel> checkedFiles;
    private final FileCheckedAdapter.OnFileCheckedChangeListener listener;

    public FileCheckedDialog(Context context, int theme, List<CommonFileModel> checkedFiles, FileCheckedAdapter.OnFileCheckedChangeListener listener) {
        super(context, theme);
        this.checkedFiles = checkedFiles;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the window is sized and before the findViewById calls
        // below, which return null without it.
        setContentView(R.layout.disk_file_checked_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width, height wrapped to the content, and pinned to the bottom by the gravity
            // set just above.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Together with the close button, this gives two ways to dismiss the dialog without
        // choosing anything.
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.checked_title)).setText(getContext().getString(R.string.disk_choosed, checkedFiles.size()));
        ((ListView) findViewById(R.id.checked_list)).setAdapter(new FileCheckedAdapter(getContext(), checkedFiles, listener));
        findViewById(R.id.checked_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
