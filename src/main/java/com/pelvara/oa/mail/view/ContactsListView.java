package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Contact list whose items are plain String values.
 */
public class ContactsListView extends QiduoListView<String>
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
