/*
 * Builds a GridView with COLUMNS columns. Its adapter shows one cell per emotion name plus a final
 * delete cell. onItemClick edits the bound EmoticonsEditText: it inserts the tapped name at the
 * cursor or, for the last cell, calls deleteEmotion. Taps do nothing until setEditText has been
 * called. Cell pictures come from EmoticonsTextView.getEmotionResId, which gives 0 for a name
 * missing from its table.
 */
package com.pelvara.design.emoticon;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of the emotion panel: a grid of emotions (by name) followed by a delete key. A tap on an
 * emotion puts its name into the text field at the cursor; the delete key removes the emotion
 * name or character before the cursor.
 */
public class EmoteInputView extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final int COLUMNS = 7;

    private final List<String> emotions = new ArrayList<>();
    private EmoticonsEditText editText;

    /**
     * This constructor leaves the emotion list empty, so the grid shows only the delete cell.
     */
    public EmoteInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Each item's toString() is an emotion name.
     */
    public EmoteInputView(Context context, List<?> emotions) {
        super(context);
        // The names are copied into this view's own list, so later changes to the passed list do
        // not reach the grid.
        for (Object emotion : emotions) {
            this.emotions.add(String.valueOf(emotion));
        }
        init();
    }

    private void init() {
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(COLUMNS);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(new EmoteAdapter());
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEditText(EmoticonsEditText et) {
        editText = et;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editText == null) {
            return;
        }
        // The delete cell sits at index emotions.size(), one past the last name, which matches
        // getCount.
        if (position == emotions.size()) {
            deleteEmotion();
            return;
        }
        // getSelectionStart gives -1 when the field has no selection; clamping it to 0 inserts the
        // name at the beginning.
        int start = Math.max(editText.getSelectionStart(), 0);
        String name = emotions.get(position);
        // insert changes the field's Editable and returns it; setText then runs
        // EmoticonsEditText's replacement again, so the new name is drawn as its picture.
        Editable edit = editText.getText().insert(start, name);
        editText.setText(edit);
        // setText moves the cursor, so it is put back after the inserted name, capped at the text
        // length.
        editText.setSelection(Math.min(start + name.length(), editText.getText().length()));
    }

    /**
     * A "]" before the cursor that closes a "[" removes the whole bracketed name; otherwise one
     * character goes.
     */
    private void deleteEmotion() {
        int selectionStart = editText.getSelectionStart();
        String text = editText.getText().toString();
        // A cursor at 0, or -1 when there is no selection, has nothing before it to delete.
        if (selectionStart <= 0 || selectionStart > text.length()) {
            return;
        }
        String start = text.substring(0, selectionStart);
        String end = text.substring(selectionStart);
        int open = start.lastIndexOf("[");
        // close searches only before the final character, so a trailing "]" is not counted against
        // its own "[". Example: for "ab[ok]" with the cursor at the end, open is 2 and close is
        // -1, so newStart is 2 and "[ok]" is removed; for "ab]", open is -1 and only one character
        // goes.
        int close = start.substring(0, start.length() - 1).lastIndexOf("]");
        int newStart = start.endsWith("]") && open > close && open != -1 ? open : selectionStart - 1;
        editText.setText(start.substring(0, newStart) + end);
        editText.setSelection(newStart);
    }

    private class EmoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra cell is the delete key.
            return emotions.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no item.
            return position < emotions.size() ? emotions.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only if it is an ImageView. Each cell is 40 dp tall; for
            // example, that is 120 pixels at density 3.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (position < emotions.size()) {
                imageView.setImageResource(EmoticonsTextView.getEmotionResId(emotions.get(position)));
            } else {
                imageView.setImageResource(R.drawable.emotion_delete);
            }
            return imageView;
        }
    }
}
