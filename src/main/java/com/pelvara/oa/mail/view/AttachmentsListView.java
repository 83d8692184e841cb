package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A QiduoListView of String items with only the two standard constructors.
 */
public class AttachmentsListView extends QiduoListView<String> {

	public AttachmentsListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AttachmentsListView(Context context) {
		super(context);
	}

}
