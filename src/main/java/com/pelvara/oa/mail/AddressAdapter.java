/*
 * Shows stored addresses as two-line rows of name and email, and hands back a row as a ContactInfo
 * or as its bare email for auto-completion.
 */
package com.pelvara.oa.mail;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pelvara.oa.mail.contacts.ContactInfo;

/**
 * The stored addresses (cursor columns _id, name, email) as contacts; a null cursor is an empty
 * list.
 */
public class AddressAdapter extends CursorAdapter {

    public AddressAdapter(Context context, Cursor cursor) {
        // False turns off the adapter's automatic requery.
        super(context, cursor, false);
    }

    /**
     * Null when there is no cursor or the position is out of range; columns 1 and 2 give name and
     * email.
     */
    public ContactInfo getAddressByPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return new ContactInfo(cursor.getString(1), cursor.getString(2));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(2));
    }

    /**
     * The email alone is what auto-completion writes into the field when a row is picked.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(2);
    }
}
