/*
 * Butter Knife binder for EmailGuideDialog. bind finds each required view by resource id in the
 * source and assigns it to the dialog's package-visible fields, casting the text, image and button
 * views to their field types. unbind sets the same seven fields back to null. findRequiredView
 * fails at bind time if the layout lacks any of these ids.
 */
package com.pelvara.app.oa.core.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class EmailGuideDialog$$ViewBinder<T extends EmailGuideDialog> implements ButterKnife.ViewBinder<T>
{
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.guide_title, "field 'title'");
		target.title = finder.castView(view, R.id.guide_title, "field 'title'");
		view = finder.findRequiredView(source, R.id.guide_detail, "field 'detail'");
		target.detail = finder.castView(view, R.id.guide_detail, "field 'detail'");
		view = finder.findRequiredView(source, R.id.close_guide_dialog, "field 'closeButton'");
		target.closeButton = finder.castView(view, R.id.close_guide_dialog, "field 'closeButton'");
		view = finder.findRequiredView(source, R.id.guide_btn_1, "field 'btn_1'");
		target.btn_1 = finder.castView(view, R.id.guide_btn_1, "field 'btn_1'");
		view = finder.findRequiredView(source, R.id.guide_btn_2, "field 'btn_2'");
		target.btn_2 = finder.castView(view, R.id.guide_btn_2, "field 'btn_2'");
		view = finder.findRequiredView(source, R.id.guide_btn_3, "field 'btn_3'");
		target.btn_3 = finder.castView(view, R.id.guide_btn_3, "field 'btn_3'");
		// btn_group is declared as a plain View, so it is assigned without a cast.
		view = finder.findRequiredView(source, R.id.guide_btns, "field 'btn_group'");
		target.btn_group = view;
	}

	/**
	 * After this runs, the dialog's setters would hit null fields until bind is called again.
	 */
	@Override public void unbind(T target)
	{
		target.title = null;
		target.detail = null;
		target.closeButton = null;
		target.btn_1 = null;
		target.btn_2 = null;
		target.btn_3 = null;
		target.btn_group = null;
	}
}
