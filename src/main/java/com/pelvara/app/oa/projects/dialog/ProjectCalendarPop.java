/*
 * A full-width popup of filter rows for a board and a principal, with Reset and OK buttons, that
 * forwards each tap to an OnPopSelectedClickListener. The caller fills the two labels through the
 * setters, and each label hides itself through MyTextWatcher while its text is empty. Reset clears
 * both labels after telling the listener, and OK tells the listener and then closes. Presses above
 * the content dismiss the popup, while presses below it and outside events are swallowed.
 */
package com.pelvara.app.oa.projects.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;

public class ProjectCalendarPop extends PopupWindow {
    public OnPopSelectedClickListener listener;
    private TextView boardText;
    private TextView principalText;


    /**
     * One shared handler dispatches on view id. With no listener set, every tap is ignored, so
     * Reset then leaves the labels untouched and OK does not dismiss.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (listener == null)
                return;

            if (v.getId() == R.id.board_layout) {
                listener.onBoardClick();
            } else if (v.getId() == R.id.principal_layout) {
                listener.onPrincipalClick();
            } else if (v.getId() == R.id.reset) {
                listener.onReset();
                boardText.setText("");
                principalText.setText("");
            } else if (v.getId() == R.id.ok) {
                listener.onOk();
                dismiss();
            }
        }
    };

    public ProjectCalendarPop(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Event y is measured against the popup: a press with y below 0 lies above the content and
        // dismisses, and a press past the measured content height is consumed without closing.
        // ACTION_OUTSIDE is consumed so it does not close the popup, and returning false passes
        // every other event on to the content.
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventY = (int) event.getY();
                int viewHeight = getContentView().getMeasuredHeight();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (eventY < 0) {
                        dismiss();
                        return true;
                    } else if (eventY > viewHeight) {
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });

        View view = LayoutInflater.from(context).inflate(R.layout.project_calendar_pop_layout, null);
        setContentView(view);
        boardText = view.findViewById(R.id.board_txt);
        // Watchers are attached before any text is set, so the first setBoardText or
        // setPrincipalText call already toggles the label's visibility.
        boardText.addTextChangedListener(new MyTextWatcher(boardText));

        principalText = view.findViewById(R.id.principal_txt);
        principalText.addTextChangedListener(new MyTextWatcher(principalText));

        view.findViewById(R.id.board_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.principal_layout).setOnClickListener(clickListener);

        view.findViewById(R.id.reset).setOnClickListener(clickListener);
        view.findViewById(R.id.ok).setOnClickListener(clickListener);
    }

    public void setBoardText(String boardText) {
        if (this.boardText != null) this.boardText.setText(boardText);
    }

    public void setListener(OnPopSelectedClickListener listener) {
        this.listener = listener;
    }

    public void setPrincipalText(String principal) {
        if (this.principalText != null) this.principalText.setText(principal);
    }

    public interface OnPopSelectedClickListener {
        void onBoardClick();

        void onPrincipalClick();

        void onReset();

        void onOk();
    }

    /**
     * Hides its own TextView when the text becomes empty and shows it otherwise; for example,
     * setText("") makes it GONE, and setting a name makes it VISIBLE again.
     */
    private static class MyTextWatcher implements TextWatcher {
        private TextView currentView;

        public MyTextWatcher(TextView currentView) {
            this.currentView = currentView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            currentView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }
}
