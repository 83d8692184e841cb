/*
 * Edits a signature text of at most 600 characters. Callers pass a Param through runActivity,
 * which stores it in App under this class before starting the screen; onCreate reads it back and
 * finishes at once if none is found. The confirm menu item hands the current text to the Param's
 * listener but does not close the screen, and closeActivity finishes the screen when it is the
 * current foreground activity.
 */
package com.pelvara.app.oa.work.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

public class EditPersonalNoteActivity extends BaseActivity {

    public static final int INTRODUCTION_MAX_SIZE = 600;
    private Param param;
    private EditText noteEdit;



    private void fillText() {
        noteEdit.setText(param.text);
        // The Param text must be non-null; the cursor is placed after its last character.
        noteEdit.setSelection(param.text.length());
    }

    public static class Param {

        public String text = "";

        /**
         * Receives the edited text when the confirm item is tapped; when it is null, confirming
         * does nothing here.
         */
        public ITextDone listener = null;

    }

    public interface ITextDone {
        /**
         * This screen never reads the returned boolean.
         */
        boolean onTextDone(String text);
    }


    public static void closeActivity() {
        Activity topActivity = App.getCurrentActivity();
        if (topActivity instanceof EditPersonalNoteActivity) {
            topActivity.finish();
        }
    }

    private void initView() {
        setTitle("签名");
        noteEdit = findViewById(R.id.edittext_personal_note);
        // The filter is given the 600 limit and the too_much_words string for its message.
        noteEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(INTRODUCTION_MAX_SIZE, getString(R.string.too_much_words))});
    }

    public static void runActivity(Context context, Param param) {
        App.putData(EditPersonalNoteActivity.class, param);
        Intent intent = new Intent(context, EditPersonalNoteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_personal_note);
        initToolbar();

        param = (Param) App.getData(EditPersonalNoteActivity.class);
        if (param == null) {
            finish();
            return;
        }

        initView();
        fillText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        MenuItem item = menu.findItem(R.id.next_step);
        item.setIcon(R.drawable.ic_check_black);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            if (param.listener != null) {
                param.listener.onTextDone(noteEdit.getText().toString());
            }
        }
        return super.onOptionsItemSelected(item);
    }


}
