package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Contact list; T is the item type of its adapter (the contact holders of
 * SuperAwesomeCardFragment).
 */
public class ContactsListView<T> extends QiduoListView<T>
{
	public ContactsListView(Context context)
	{
		super(context);
	}

	public ContactsListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
}
