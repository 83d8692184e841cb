/*
 * Renders a task row's subtask summary inside the container inherited from TaskItemView. With no
 * subtasks it shows a grey placeholder prompt; otherwise it shows a count label, a finished/total
 * label and a progress bar.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class TaskItemSubTaskView extends TaskItemView {

    public TaskItemSubTaskView(Context context) {
        super(context);
    }

    public TaskItemSubTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskItemSubTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateView(int count, int finish) {
        // Clearing first matters because the findViewById calls below search this whole view, and
        // a second update without it would leave duplicate ids in the tree.
        mContainer.removeAllViews();
        if (count == 0) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.color_999999));
            textView.setText("添加子任务");
            mContainer.addView(textView);
        } else {
            RelativeLayout.inflate(getContext(), R.layout.item_sub_task_container, mContainer);
            TextView countTv = findViewById(R.id.tv_desc);
            TextView progressTv = findViewById(R.id.tv_progress);
            countTv.setText(count + "个子任务");
            progressTv.setText(finish + "/" + count);

            ProgressBar progressBar = findViewById(R.id.progress);
            // With nothing finished the bar is empty on a 0 to 100 scale; otherwise the scale is
            // the subtask count, e.g. count 4 and finish 3 show "3/4" and a bar three quarters
            // full.
            if (finish == 0) {
                progressBar.setMax(100);
                progressBar.setProgress(0);
            } else {
                progressBar.setMax(count);
                progressBar.setProgress(finish);
            }
        }
    }
}
