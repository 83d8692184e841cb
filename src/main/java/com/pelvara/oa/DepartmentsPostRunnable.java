package com.pelvara.oa;

/**
 * After the departments of MeDetailAcitvity were laid out: a list longer than one line is shown
 * folded to one line; tapping it unfolds it.
 */
class DepartmentsPostRunnable implements Runnable {
    private final MeDetailAcitvity activity;

    DepartmentsPostRunnable(MeDetailAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.departmentsView.getLineCount() > 1) {
            activity.departmentsView.setSingleLine(true);
            activity.departmentsView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    activity.departmentsView.btnOnClick();
                }
            });
        }
    }
}
