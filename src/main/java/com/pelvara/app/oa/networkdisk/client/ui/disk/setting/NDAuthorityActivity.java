/*
 * Lets the user pick one preset set of network-disk access rights and returns it to the caller as
 * a list of Access index integers. A caller starts it through runActivityForResult with request
 * code 401, passing the current list and a project-root flag. onCreate binds the views, reads both
 * extras into fields, then initView adjusts the options for project roots and marks the preset
 * that matches the incoming list. Each option's click handler clears every check mark, marks
 * itself, and rewrites the shared authorities list in place. It then finishes with result code 402
 * and the list as an extra; the OK menu item returns the list unchanged.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.projects.RolesAboutActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class NDAuthorityActivity extends NetDiskBaseActivity {

	/** extra data 部分 */
	public static final String ND_ACTIVITY_DATA_AUTHORITY = "nd_authority_activity_data_authority";
	/**
	 * Boolean extra; when true, "all" means every right except EDIT and the separate exclude-edit
	 * option is hidden.
	 */
	public static final String ND_ACTIVITY_DATA_PROJECT_ROOT = "isProjectRoot";

	@BindView(R.id.all_authorities)
	TextView mRBAllAuthorities;

	@BindView(R.id.upload_preview_copy_download)
	TextView mRBUploadPreviewCopyDownload;

	@BindView(R.id.upload_preview_copy_download_edit)
	TextView mRBUploadPreviewCopyDownloadEdit;

	@BindView(R.id.upload_only)
	TextView mRBUploadOnly;

	@BindView(R.id.preview_only)
	TextView mRBPreviewOnly;

	@BindView(R.id.preview_upload)
	TextView mRBPreviewUpload;

	@BindView(R.id.preview_download_copy)
	TextView mRBPreviewDownloadCopy;

	@BindView(R.id.click_detail)
	TextView clickDetail;

	@BindView(R.id.all_authorities_exclude_edit)
	TextView mRBAllAuthoritiesExcludeEdit;

	@BindView(R.id.root_layout)
	LinearLayout mLLRoot;

	// 保存外部传进来的权限列表
	private List<Integer> authorities;
	/**
	 * Read once in readAuthorityExtras; it changes which rights the "all" option grants, how
	 * hasAllAuthorities tests for it, and whether the size-8 exclude-edit match applies.
	 */
	private boolean projectRoot;
	/** *
	 * 所有权限
	 */
	private void addAllAuthorities() {
		authorities.add(Access.PREVIEW.getIndex());
		authorities.add(Access.UPLOAD_Create.getIndex());
		authorities.add(Access.DOWNLOAD.getIndex());
		authorities.add(Access.COPY.getIndex());
		authorities.add(Access.MOVE.getIndex());
		authorities.add(Access.RENAME.getIndex());
		authorities.add(Access.DELETE.getIndex());
		authorities.add(Access.SETTING.getIndex());
		authorities.add(Access.EDIT.getIndex());
	}

	/**
	 * 项目根目录的所有权限（不含编辑）
	 */
	private void addProjectRootAuthorities() {
		authorities.add(Access.PREVIEW.getIndex());
		authorities.add(Access.UPLOAD_Create.getIndex());

		authorities.add(Access.DOWNLOAD.getIndex());
		authorities.add(Access.COPY.getIndex());
		authorities.add(Access.MOVE.getIndex());


		authorities.add(Access.RENAME.getIndex());
		authorities.add(Access.DELETE.getIndex());
		authorities.add(Access.SETTING.getIndex());



	}
/** *
 * 添加除编辑之外的所有权限
 */
private void addExcludeEditAuthorities() {
	authorities.add(Access.PREVIEW.getIndex());
	authorities.add(Access.UPLOAD_Create.getIndex());
	authorities.add(Access.DOWNLOAD.getIndex());
	authorities.add(Access.COPY.getIndex());
	authorities.add(Access.MOVE.getIndex());
	authorities.add(Access.RENAME.getIndex());
	authorities.add(Access.DELETE.getIndex());
	authorities.add(Access.SETTING.getIndex());
}

	/**
	 *
	 * 判断当前是否为“所有权限”状态
	 */
	private boolean hasAllAuthorities() {
		if(projectRoot){
			return authorities.contains(Access.UPLOAD_Create.getIndex())
					&& authorities.contains(Access.PREVIEW.getIndex())
					&& authorities.contains(Access.DOWNLOAD.getIndex())
					&& authorities.contains(Access.COPY.getIndex())
					&& authorities.contains(Access.MOVE.getIndex())
					&& authorities.contains(Access.DELETE.getIndex())
					&& authorities.contains(Access.RENAME.getIndex())
					&&authorities.contains(Access.SETTING.getIndex());
		}else {
			return authorities.contains(Access.UPLOAD_Create.getIndex())
					&& authorities.contains(Access.PREVIEW.getIndex())
					&& authorities.contains(Access.DOWNLOAD.getIndex())
					&& authorities.contains(Access.COPY.getIndex())
					&& authorities.contains(Access.MOVE.getIndex())
					&& authorities.contains(Access.DELETE.getIndex())
					&& authorities.contains(Access.RENAME.getIndex())
					&&authorities.contains(Access.EDIT.getIndex());
		}

	}

	/**
	 * After this, authorities is never null: a missing extra, or one that yields null, leaves an
	 * empty list, so no option gets checked. projectRoot defaults to false when the extra is
	 * absent.
	 */
	private void readAuthorityExtras(Intent intent) {
		if (intent.hasExtra(ND_ACTIVITY_DATA_AUTHORITY)) {
			authorities = intent.getIntegerArrayListExtra(ND_ACTIVITY_DATA_AUTHORITY);
		}
		projectRoot  = intent.getBooleanExtra(ND_ACTIVITY_DATA_PROJECT_ROOT, false);
		if (authorities == null) {
			authorities = new ArrayList<Integer>();
		}
	}

	/**
	 * Only direct TextView children of the root layout get the transparent icon, so an option
	 * nested deeper would keep a stale check mark.
	 */
	private void clearCheckedViews() {
		int childCount = mLLRoot.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View view = mLLRoot.getChildAt(i);
			if (view instanceof TextView) {
				setCheckedIcon((TextView) view, false);
			}
		}
	}

	/**
	 * Matches the list against each preset by exact size plus membership, so order does not
	 * matter. For example, [DOWNLOAD, COPY, PREVIEW] has size 3 and contains all three, so
	 * preview_download_copy is marked. Branches are tried top to bottom and at most one option is
	 * marked. If no preset matches, all options stay cleared.
	 */
	private void updateCheckedViews() {
		clearCheckedViews();

		if (ArrayUtils.sizeOf(authorities) == 1 && authorities.contains(Access.UPLOAD_Create.getIndex())) {
			setCheckedIcon(mRBUploadOnly, true);
		} else if (CollectionUtils.size(authorities) == 1
				   && authorities.contains(Access.PREVIEW.getIndex())) {
			setCheckedIcon(mRBPreviewOnly, true);
		} else if (CollectionUtils.size(authorities) == 2
				   && authorities.contains(Access.UPLOAD_Create.getIndex())
				   && authorities.contains(Access.PREVIEW.getIndex())) {
			setCheckedIcon(mRBPreviewUpload, true);
		} else if (CollectionUtils.size(authorities) == 3
				   && authorities.contains(Access.PREVIEW.getIndex())
				   && authorities.contains(Access.DOWNLOAD.getIndex())
				   && authorities.contains(Access.COPY.getIndex())) {
			setCheckedIcon(mRBPreviewDownloadCopy, true);
		} else if (CollectionUtils.size(authorities) == 4
				   && authorities.contains(Access.UPLOAD_Create.getIndex())
				   && authorities.contains(Access.PREVIEW.getIndex())
				   && authorities.contains(Access.COPY.getIndex())
				   && authorities.contains(Access.DOWNLOAD.getIndex())) {
			setCheckedIcon(mRBUploadPreviewCopyDownload, true);
		} else if (CollectionUtils.size(authorities) == 5
				   && authorities.contains(Access.UPLOAD_Create.getIndex())
				   && authorities.contains(Access.PREVIEW.getIndex())
				   && authorities.contains(Access.COPY.getIndex())
				   && authorities.contains(Access.DOWNLOAD.getIndex())
				   && authorities.contains(Access.EDIT.getIndex())) {
			setCheckedIcon(mRBUploadPreviewCopyDownloadEdit, true);
		} else if (!projectRoot && ArrayUtils.sizeOf(authorities) == 8
				   && authorities.contains(Access.UPLOAD_Create.getIndex())
				   && authorities.contains(Access.PREVIEW.getIndex())
				   && authorities.contains(Access.DOWNLOAD.getIndex())
				   && authorities.contains(Access.COPY.getIndex())
				   && authorities.contains(Access.MOVE.getIndex())
				   && authorities.contains(Access.DELETE.getIndex())
				   && authorities.contains(Access.RENAME.getIndex())
				   &&authorities.contains(Access.SETTING.getIndex())) {
			setCheckedIcon(mRBAllAuthoritiesExcludeEdit, true);
		}
		else if (hasAllAuthorities()) {
			setCheckedIcon(mRBAllAuthorities, true);
			}
		}

	/**
	 * A null view is ignored. The check or transparent drawable replaces only the left compound
	 * drawable.
	 */
	private void setCheckedIcon(TextView rb, boolean checked) {
		if (rb == null) {
			return;
		}
		Drawable drawable = null;
		if (checked) {
			drawable = getResources().getDrawable(R.drawable.ic_check_blue);
		} else {
			drawable = getResources().getDrawable(R.drawable.ic_transparent);
		}
		if (drawable != null) {
			// setCompoundDrawables draws using each drawable's existing bounds, so they are set to
			// the drawable's minimum size first; otherwise the icon would have empty bounds.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

			rb.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		initTitle("权限", 16);
		this.setOnMenuItemSelectedListener(this);
		if (authorities == null) {
			authorities = new ArrayList<>();
			addExcludeEditAuthorities();

		}
		// At a project root the "all" set already lacks EDIT, so the exclude-edit option would
		// offer the same set and is removed; the "all" label switches to its short string.
		if (projectRoot) {
			mRBAllAuthoritiesExcludeEdit.setVisibility(View.GONE);
			mRBAllAuthorities.setText(R.string.all_authorities_short);
		}
		updateCheckedViews();


	}

	/**
	 * A null list is sent as an empty one. The context must be an Activity, because the result
	 * comes back to it; any other context gets an IllegalStateException and nothing is started.
	 */
	public static void runActivityForResult(Context activity, ArrayList<Integer> authorities, Boolean isProjectRoot) {
		if (authorities == null) {
			authorities = new ArrayList<>();
		}
		Intent intent = new Intent(activity, NDAuthorityActivity.class);
		intent.putExtra(ND_ACTIVITY_DATA_PROJECT_ROOT,isProjectRoot);
		intent.putIntegerArrayListExtra(ND_ACTIVITY_DATA_AUTHORITY, authorities);
		if (!(activity instanceof Activity)) {
			throw new IllegalStateException("startActivityForResult cannot be called through a non-activity context "
											+ activity.getClass().getSimpleName());
		}
		((Activity) activity).startActivityForResult(intent, 401);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ndauthority);
		ButterKnife.bind(this);
		readAuthorityExtras(getIntent());
		initView();
	}

	/**
	 * Sends eight rights for a project root (no EDIT) and nine otherwise. finish() returns
	 * normally, so the debug log after it still runs and prints what was sent.
	 */
	@OnClick(R.id.all_authorities)
	public void allAuthorities() {
		clearCheckedViews();
		setCheckedIcon(mRBAllAuthorities, true);
		authorities.clear();
		if(projectRoot){
			addProjectRootAuthorities();
		}else {
			addAllAuthorities();
		}
		finishWithData();
		PelvaraLog.debug(TAG, String.valueOf(authorities));
	}

	/**
	 * Sends the eight rights without EDIT. This option is hidden for project roots, so it is only
	 * reachable for ordinary folders.
	 */
	@OnClick(R.id.all_authorities_exclude_edit)
	public void allAuthorityExcludeEdit() {
		clearCheckedViews();
		setCheckedIcon(mRBAllAuthoritiesExcludeEdit, true);
		authorities.clear();
		addExcludeEditAuthorities();
		finishWithData();
		PelvaraLog.debug(TAG, String.valueOf(authorities));
	}

	/**
	 * Opens the role description screen with the same project-root flag. It does not finish, so
	 * returning lands back on this picker.
	 */
	@OnClick(R.id.click_detail)
	public void clickDetail() {
		Intent intent = new Intent(this, RolesAboutActivity.class);
		intent.putExtra(ND_ACTIVITY_DATA_PROJECT_ROOT,projectRoot);
		startActivity(intent);
	}

	/**
	 * Five rights; updateCheckedViews recognises this set by size 5 together with these five
	 * members.
	 */
	@OnClick(R.id.upload_preview_copy_download_edit)
	public void uploadPreviewCopyDownloadEdit() {
		clearCheckedViews();
		setCheckedIcon(mRBUploadPreviewCopyDownloadEdit, true);
		authorities.clear();
		authorities.add(Access.UPLOAD_Create.getIndex());
		authorities.add(Access.PREVIEW.getIndex());
		authorities.add(Access.COPY.getIndex());
		authorities.add(Access.DOWNLOAD.getIndex());
		authorities.add(Access.EDIT.getIndex());
		finishWithData();
		PelvaraLog.debug(TAG, String.valueOf(authorities));
	}

	/**
	 * Four rights, matched later by size 4 plus these members.
	 */
	@OnClick(R.id.upload_preview_copy_download)
	public void uploadPreviewCopyDownload() {
		clearCheckedViews();
		setCheckedIcon(mRBUploadPreviewCopyDownload, true);
		authorities.clear();
		authorities.add(Access.UPLOAD_Create.getIndex());
		authorities.add(Access.PREVIEW.getIndex());
		authorities.add(Access.COPY.getIndex());
		authorities.add(Access.DOWNLOAD.getIndex());
		finishWithData();
		PelvaraLog.debug(TAG, String.valueOf(authorities));
	}

	/**
	 * Single-right set, matched later by size 1 containing UPLOAD_Create.
	 */
	@OnClick(R.id.upload_only)
	public void uploadOnly() {
		clearCheckedViews();
		setCheckedIcon(mRBUploadOnly, true);
		authorities.clear();
		authorities.add(Access.UPLOAD_Create.getIndex());
		finishWithData();
		PelvaraLog.debug(TAG, String.valueOf(authorities));
	}

	/**
	 * Single-right set, matched later by size 1 containing PREVIEW.
	 */
	@OnClick(R.id.preview_only)
	public void previewOnly() {
		clearCheckedViews();
		setCheckedIcon(mRBPreviewOnly, true);
		authorities.clear();
		authorities.add(Access.PREVIEW.getIndex());
		finishWithData();
		PelvaraLog.debug(TAG, String.valueOf(authorities));
	}

	/**
	 * Two rights. The insertion order differs from the size-2 check in updateCheckedViews, which
	 * is fine because the match ignores order.
	 */
	@OnClick(R.id.preview_upload)
	public void previewUpload() {
		clearCheckedViews();
		setCheckedIcon(mRBPreviewUpload, true);
		authorities.clear();
		authorities.add(Access.PREVIEW.getIndex());
		authorities.add(Access.UPLOAD_Create.getIndex());
		finishWithData();
		PelvaraLog.debug(TAG, String.valueOf(authorities));
	}

	/**
	 * Three rights, matched later by size 3 plus these members.
	 */
	@OnClick(R.id.preview_download_copy)
	public void previewDownloadCopy() {
		clearCheckedViews();
		setCheckedIcon(mRBPreviewDownloadCopy, true);
		authorities.clear();
		authorities.add(Access.PREVIEW.getIndex());
		authorities.add(Access.DOWNLOAD.getIndex());
		authorities.add(Access.COPY.getIndex());
		finishWithData();
		PelvaraLog.debug(TAG, String.valueOf(authorities));
	}

	/**
	 * The cast holds because authorities only ever comes from getIntegerArrayListExtra or a new
	 * ArrayList. The caller receives result code 402, not RESULT_OK, and reads the list under
	 * ND_ACTIVITY_DATA_AUTHORITY.
	 */
	public void finishWithData() {
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra(ND_ACTIVITY_DATA_AUTHORITY, (ArrayList<Integer>) authorities);
		setResult(402, intent);
		super.finish();
	}

	/**
	 * OK returns the list as it stands, which is the incoming one unless a click handler already
	 * replaced it. Every action id is reported as handled.
	 */
	@Override
	public boolean onMenuItemSelected(int actionId) {
		if (R.id.ok == actionId) {
			finishWithData();
		}
		return true;
	}

}
