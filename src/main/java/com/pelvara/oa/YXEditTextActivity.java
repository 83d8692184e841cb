/*
 * Shows one editable text field, pre-filled from the static initialText and placed with the cursor
 * at its end, under a title that the optional "title" extra can replace. The 保存 action-bar button
 * hands off to SaveClickListener, and the Enter key is handled by EnterKeyListener. A Timer runs
 * ShowKeyboardTask 200 ms after creation, and onDestroy cancels that Timer. Callers must set the
 * static initialText before launching; a "save_url" extra overwrites the static saveUrl.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.oa.model.YXUser;

import java.util.Timer;

/**
 * 通用的编辑页面.
 *
 */
public class YXEditTextActivity extends YXActivity {
    
    /**
     * Static, so it is shared by every instance and must be set before the activity starts;
     * onCreate reads it but never resets it.
     */
    public static String initialText;
    /**
     * Overwritten only when the launching intent carries "save_url"; otherwise the value from an
     * earlier launch stays in place.
     */
    public static String saveUrl;
    

    EditText editText;
    
    private YXUser currentUser;

    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_edit_text);

        currentUser = YXUser.currentUser(this);

        setTitle("请输入");
        initBackButton();
        
        setRightText("保存");
        setRightVisibility(View.VISIBLE);
        TextView rightBtn = this.findViewById(R.id.actionbar_right);
        rightBtn.setOnClickListener(new SaveClickListener(this, (byte) 0));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                setTitle(bundle.getString("title"));
            }

            if (bundle.containsKey("save_url")) {
                saveUrl = bundle.getString("save_url");
            }
        }
        
        editText = this.findViewById(R.id.edit_text);
        editText.setText(initialText);
        editText.setSelection(editText.getText().length());
        timer = new Timer();
        // The 200 ms delay lets the task run after onCreate has returned and the layout is set,
        // rather than during creation.
        timer.schedule(new ShowKeyboardTask(this), 200);
        
        editText.setOnKeyListener(new EnterKeyListener(this));
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a task that is still pending from running against a destroyed activity;
        // nulling the field makes a repeated call harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
