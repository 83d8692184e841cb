/*
 * Lets the user list, add, replace and delete stored signature images, or, when started with
 * isSelect true, pick one and hand it back to the caller. loadSignatures fetches the server list
 * into signatures and signaturePaths, which stay index-aligned with the images in signatureList,
 * so a click or delete position from the list indexes signatures directly. New images come from
 * AddSignatureActivity, the camera or the album. Photos are watermarked, uploaded through
 * SignatureUtils, then registered with the server, and every successful change reloads the whole
 * list.
 */
package com.pelvara.app.oa.signature;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.activity.PhotoEditorActivity;
import com.lanritor.file.utils.PhotoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the two DeleteableListView listener interfaces so signatureList reports image taps to
 * onImageClick and delete taps to onImageDelete.
 */
public class SignatureManageActivity extends BaseActivity implements DeleteableListView.ImageListener, DeleteableListView.ImageDeleteListener {

	/**
	 * Used as the caller's request code in runActivityForResult and to launch
	 * AddSignatureActivity; here in onActivityResult it means a new signature came back.
	 */
	public static final int REQUEST_CODE = 2333;

	/**
	 * Request codes for the permission prompts, matched again in onRequestPermissionsResult to
	 * decide whether to open the camera or the album.
	 */
	public static final int PERMISSION_CAMERA = 1;
	public static final int PERMISSION_STORAGE = 2;

	/**
	 * Set in onCreate from the isSelect extra; onImageClick treats 0 as pick-and-return and any
	 * other value as manage.
	 */
	private int viewMode = 1; // 0选择，1管理

	private EmptyView emptyView;
	private View layoutAddSignature;
	private View addSignatureBtn;
	private View uploadSignatureBtn;
	private LinearLayout signatureContainer;
	private DeleteableListView signatureList;

	/**
	 * Toggled by the menu item; it decides whether signatureList shows delete buttons and which
	 * title the item shows.
	 */
	private boolean editMode = false;

	/**
	 * Both lists hold the same order as the images in signatureList; loadSignatures replaces them
	 * wholesale, and onActivityResult appends to both.
	 */
	private List<SignatureModel> signatures = new ArrayList<>();
	private List<String> signaturePaths = new ArrayList<>();

	private Gson gson = Convert.createGson(new GsonBuilder());

	/**
	 * Set by onImageClick in manage mode before the editor opens, and read when the editor result
	 * arrives to choose the signature to delete or replace.
	 */
	private int selectedIndex;

	/**
	 * 上传签名
	 */
	private void uploadSignature(QiniuFile file) {
		// Registers an already uploaded file by posting its JSON to "signature"; on success the
		// whole list is reloaded rather than inserting the returned model.
		PostRequest request = (PostRequest) PelvaraRestClient.post("signature");
		request.body(gson.toJson(file));
		request.execute(new WbgResponseCallback<WbgResponse<SignatureModel>>() {
			@Override
			public void onError(String errorCode, String errorMessage) {
				super.onError(errorCode, errorMessage);
				App.showToast(errorMessage);
			}

			@Override
			public void onSuccess(WbgResponse<SignatureModel> responses) {
				super.onSuccess(responses);
				App.showToast("修改成功");
				loadSignatures();
			}
		});
	}

	/**
	 * Before Android 11 the write-storage permission is also needed; e.g. on API 29 with camera
	 * granted but storage missing, both are requested, while on API 30 and later only camera
	 * matters. Either prompt reports back under PERMISSION_CAMERA.
	 */
	private void checkCameraPermission() {
		boolean lackOfStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
				&& !Utils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (Utils.hasPermission(this, Manifest.permission.CAMERA) && !lackOfStorage) {
			openCamera();
		} else {
			String[] permissions = lackOfStorage ? new String[]{
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			}
					: new String[]{
					Manifest.permission.CAMERA
			};
			ActivityCompat.requestPermissions(this, permissions, PERMISSION_CAMERA);
		}
	}

	private void showPickDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.items(getString(R.string.pick_camera), getString(R.string.pick_picture));
		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
				// Positions follow the order passed to items: 0 is the camera entry, 1 the album
				// entry.
				if (position == 0) {
					// 打开相机
					checkCameraPermission();
				} else if (position == 1) {
					// 打开相册
					if (Utils.hasPermission(SignatureManageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						// The current signature count is passed to the album picker.
						PhotoUtils.openAlbumWithSelectNum(SignatureManageActivity.this, signatures.size());
					} else {
						ActivityCompat.requestPermissions(SignatureManageActivity.this, new String[]{
								Manifest.permission.READ_EXTERNAL_STORAGE
						}, PERMISSION_STORAGE);
					}
				}
			}
		});
		builder.build().show();
	}

	private void deleteSignature(SignatureModel model) {
		PelvaraRestClient.delete(String.format("signature/%s", model.getId())).execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
			@Override
			public void onSuccess(WbgResponse<Boolean> response) {
				super.onSuccess(response);
				// Null or false data counts as failure and leaves the list untouched.
				if (response.data == null || !response.data) {
					App.showToast("删除失败");
					return;
				}
				App.showToast("删除成功");
				loadSignatures();
				updateButtonState();
				if (signatures.size() == 0) {
					updateEmptyState(true);
				}
			}
		});
	}

	private void loadSignatures() {
		PelvaraRestClient.get("signature/list").execute(new WbgResponseCallback<WbgResponse<WbgListModel<SignatureModel>>>() {
			@Override
			public void onSuccess(WbgResponse<WbgListModel<SignatureModel>> response) {
				super.onSuccess(response);

				// A response without data leaves the current list and views as they were.
				if (response.data == null) {
					return;
				}

				// All three are cleared together so signatures, signaturePaths and the images in
				// signatureList keep the same indices.
				signatures.clear();
				signaturePaths.clear();
				signatureList.clearImages();

				List<SignatureModel> list = response.data.items;
				if (list == null || list.size() == 0) {
					updateEmptyState(true);
				} else {
					layoutAddSignature.setVisibility(View.VISIBLE);
					findViewById(R.id.comment_layout_line).setVisibility(View.VISIBLE);

					signatures.addAll(list);
					for (SignatureModel model : list) {
						// Each image path comes from the model's nested signature file.
						signaturePaths.add(model.getSignature().getPath());
					}
					signatureList.addImageView(signaturePaths, null); // 设置图片
					updateEmptyState(false);
				}
				updateButtonState();
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				super.onError(errorCode, errorMessage);
				App.showToast(errorMessage);
				// A failed load also hides the list container and shows the empty view.
				updateEmptyState(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void updateButtonState() {
		// At most 8 signatures: with 7 stored, both add buttons stay clickable and blue; with 8
		// they turn grey and unclickable. The add area is made visible in either case.
		boolean enable = signatures.size() < 8;
		addSignatureBtn.setClickable(enable);
		uploadSignatureBtn.setClickable(enable);

		TextView tvAddSignature = findViewById(R.id.tv_add_signature);
		TextView tvUploadSignature = findViewById(R.id.tv_upload_signature);
		if (enable) {
			tvAddSignature.setTextColor(getResources().getColor(R.color.design_blue));
			tvUploadSignature.setTextColor(getResources().getColor(R.color.design_blue));
		} else {
			tvAddSignature.setTextColor(getResources().getColor(R.color.design_text_disable_gray));
			tvUploadSignature.setTextColor(getResources().getColor(R.color.design_text_disable_gray));
		}
		layoutAddSignature.setVisibility(View.VISIBLE);
		findViewById(R.id.comment_layout_line).setVisibility(View.VISIBLE);
	}

	/**
	 * Switches only between the list container and the empty view; the add area is left as it is.
	 */
	private void updateEmptyState(boolean showEmpty) {
		signatureContainer.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
	}

	/**
	 * A SecurityException from starting the camera is caught, shown as a toast and logged, so the
	 * activity keeps running.
	 */
	private void openCamera() {
		try {
			PhotoUtils.takePhoto(this);
		} catch (SecurityException e) {
			App.showToast("打开相机失败，请检查微办公是否有访问相机和写入存储空间的权限");
			PelvaraLog.error(getClass(), "cannot open camera, please check your CAMERA permission", e);
		}
	}

	/**
	 * Replaces the selected signature. The delete request for signatures[selectedIndex] is sent
	 * only after the image upload succeeds, and the new signature is posted once it completes.
	 */
	private void uploadLocalImage(String path) {
		showDialog();
		// The id is read before the upload starts, so the later delete targets the clicked
		// signature even if the list is reloaded meanwhile; selectedIndex must be a valid index
		// here.
		final String oldId = String.valueOf(signatures.get(selectedIndex).getId());
		SignatureUtils.uploadFile(this, path, new SignatureUtils.UploadCallback() {
			@Override
			public void onUploadFailed() {
				// SignatureUtils has already shown the failure toast, so only the progress dialog
				// is closed.
				dismissDialog();
			}

			@Override
			public void onUploadSuccess(final QiniuFile file) {
				dismissDialog();
				// uploadSignature is called only from this onSuccess, so the new file is
				// registered only after the delete request succeeds.
				PelvaraRestClient.delete(String.format("signature/%s", oldId)).execute(new WbgResponseCallback<WbgResponse<Boolean>>() {
					@Override
					public void onSuccess(WbgResponse<Boolean> response) {
						super.onSuccess(response);
						uploadSignature(file);
					}
				});
			}
		});
	}

	private void initView() {
		emptyView = findViewById(R.id.empty_view);
		emptyView.setImage(R.drawable.empty_signature);
		emptyView.setTitle(R.string.empty_signature_title);
		emptyView.setMessage(R.string.empty_signature_message);

		layoutAddSignature = findViewById(R.id.layout_add_signature);

		addSignatureBtn = findViewById(R.id.add_signature_btn);
		addSignatureBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// The new signature comes back under REQUEST_CODE and is appended in
				// onActivityResult.
				Intent intent = new Intent(SignatureManageActivity.this, AddSignatureActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		uploadSignatureBtn = findViewById(R.id.upload_signature_btn);
		uploadSignatureBtn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// The limit is checked here as well as in updateButtonState; at 8 or more a
				// message dialog is shown instead of the picker.
				if (signatures.size() >= 8) {
					showMessageDialog(R.string.image_max_size);
					return;
				}
				showPickDialog();
			}
		});

		signatureContainer = findViewById(R.id.signature_container);

		signatureList = findViewById(R.id.signature_list);
		// The list works as a display grid: no add tile, deletion enabled, bordered images scaled
		// to fit, and taps routed to this activity.
		signatureList.removeAddImage();
		signatureList.setAddMode(false);
		signatureList.setDeleteMode(true);
		signatureList.setShowPicBorder(true);
		signatureList.setImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		signatureList.setImageListener(this);
		signatureList.setImageDeleteListener(this);
	}

	/**
	 * 照片添加水印，并上传
	 */
	private void addWatermarkAndUpload(final List<String> pathList) {
		// Null or empty input returns before the progress dialog is shown.
		if (CollectionUtils.isEmpty(pathList)) {
			return;
		}
		showDialog();
		// watermarkList counts finished paths, whether watermarking failed, the upload failed or
		// it succeeded, and the dialog closes when its size reaches pathList's size; e.g. with 3
		// paths, the third finish closes it, in whatever order the asynchronous uploads return.
		final List<String> watermarkList = new ArrayList<>(pathList.size());
		for (final String path : pathList) {
			Bitmap source = PhotoUtils.decodeScaledBitmap(path);
			// A mutable RGB_565 copy is made because Canvas needs a mutable bitmap to draw the
			// watermark on.
			Bitmap sourceCopy = source.copy(Bitmap.Config.RGB_565, true);
			Canvas canvas = new Canvas(sourceCopy);
			TextPaint paint = new TextPaint();
			paint.setTextSize(Utils.dp2px(14.0F)); //字体大小
			paint.setColor(Color.parseColor("#13000000"));//采用的颜色
			paint.setAntiAlias(true);//抗锯齿
			SafeWaterMarkUtils.drawWaterMarkText(canvas, sourceCopy.getHeight(), sourceCopy.getWidth(), paint);
			String newPath = PhotoUtils.saveBitmap(sourceCopy);
			// An empty path means saving failed; the original path is counted as finished and that
			// image is not uploaded.
			if (TextUtils.isEmpty(newPath)) {
				// 添加水印失败，跳过此图
				watermarkList.add(path);
				if (pathList.size() == watermarkList.size()) {
					dismissDialog();
				}
				continue;
			}
			SignatureUtils.uploadFile(this, newPath, new SignatureUtils.UploadCallback() {
				@Override
				public void onUploadFailed() {
					watermarkList.add(path);
					if (pathList.size() == watermarkList.size()) {
						dismissDialog();
					}
				}

				@Override
				public void onUploadSuccess(QiniuFile file) {
					watermarkList.add(path);
					if (pathList.size() == watermarkList.size()) {
						dismissDialog();
					}
					// Each successful upload is registered on its own, and each registration
					// triggers its own list reload.
					uploadSignature(file);
				}
			});
		}
	}

	/**
	 * With isSelect true the screen opens in select mode, where tapping a signature returns it and
	 * finishes.
	 */
	public static void runActivityForResult(Activity activity, boolean isSelect) {
		Intent intent = new Intent(activity, SignatureManageActivity.class);
		intent.putExtra("isSelect", isSelect);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	protected void showMessageDialog(@StringRes int msg) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.content(msg);
		builder.positiveText("知道了");
		builder.build().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE) {
			// The signature from AddSignatureActivity is appended locally without a reload, then
			// the views and button state are refreshed.
			SignatureModel model = (SignatureModel) data.getSerializableExtra("signature");
			signatures.add(model);
			signaturePaths.add(model.getSignature().getPath());
			signatureList.addImageView(model.getSignature().getPath(), null);

			updateEmptyState(false);
			updateButtonState();

		} else if (9999 == requestCode) {
			// 图片编辑返回
			String path = data.getStringExtra("path");
			// The editor returns "path"; the literal "delete" removes the selected signature, and
			// any other value is an edited image that replaces it.
			if ("delete".equals(path)) {
				deleteSignature(signatures.get(selectedIndex));
			} else {
				uploadLocalImage(path);
			}
		} else if (1 == requestCode || 4 == requestCode) {
			//拍照
			if (4 == requestCode) {
				// Only request 4 reads an image URI from data; both codes clear
				// PhotoUtils.pendingPhotoPath afterwards.
				Uri uri = data.getData();
				if (uri != null) {
					// The URI is turned into a local path before watermarking; an empty result
					// asks the user to shoot again.
					String uri2Path = PhotoUtils.ensureLocalPath(this, uri.toString());
					if (!TextUtils.isEmpty(uri2Path)) {
						addWatermarkAndUpload(Collections.singletonList(uri2Path));
					} else {
						App.showToast("无法读取图片，请重新拍摄");
					}
				}
			}
			//清空pendingPhotoPath
			PhotoUtils.pendingPhotoPath = null;
		} else if (3 == requestCode) {
			//选择相册照片
			List<String> pathList = data.getStringArrayListExtra("pathList");
			// The album returns its picks under "pathList"; nothing happens when it is null or
			// empty.
			if (pathList != null && pathList.size() > 0) {
				addWatermarkAndUpload(pathList);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_manage);
		initToolbar();
		setTitle(R.string.signature_manage);

		// A missing isSelect extra defaults to false, which means manage mode.
		viewMode = getIntent().getBooleanExtra("isSelect", false) ? 0 : 1;

		// initView must run before loadSignatures, because the load callbacks use the views it
		// looks up.
		initView();
		loadSignatures();
	}

	@Override
	public void onImageClick(View v, int position) {
		// Select mode returns the signature's nested file object under "signature"; manage mode
		// remembers the position and opens the editor on that image.
		if (viewMode == 0) { // 选择签名
			Intent intent = new Intent();
			intent.putExtra("signature", signatures.get(position).getSignature());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			selectedIndex = position;
			PhotoEditorActivity.runActivity(this,
					signatures.get(position).getSignature().getPath(), 17, "确定");
		}
	}

	@Override
	public void onImageDelete(View v, final int position) {
		// The position is captured when the delete tap arrives, and only the positive button calls
		// deleteSignature.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title("提示");
		builder.content("确认删除此签名？");
		builder.positiveText("确认");
		builder.negativeText("取消");
		builder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				deleteSignature(signatures.get(position));
			}
		});
		builder.onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				dialog.dismiss();
			}
		});
		builder.build().show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each tap flips editMode and the item title between "编辑" and "取消", then shows or hides
		// the delete buttons to match.
		if (item.getItemId() == R.id.ok) {
			if (!editMode) {
				editMode = true;
				item.setTitle("取消");
			} else {
				editMode = false;
				item.setTitle("编辑");
			}
			signatureList.showDeleteBtn(editMode); // 编辑模式
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This can run many times, so the menu is inflated only while the item is missing, which
		// avoids duplicate items; the title is then synced with editMode.
		if (menu.findItem(R.id.ok) == null) {
			getMenuInflater().inflate(R.menu.menu_ok, menu);
		}
		if (!editMode) {
			menu.findItem(R.id.ok).setTitle("编辑");
		} else {
			menu.findItem(R.id.ok).setTitle("取消");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_STORAGE) {
			// Only the first grant result is checked; for PERMISSION_CAMERA that is CAMERA, since
			// it is first in the requested array.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try {
					PhotoUtils.openAlbumWithSelectNum(SignatureManageActivity.this, signatures.size());
				} catch (SecurityException e) {
					App.showToast("无法访问图库");
					PelvaraLog.error(TAG, "cannot get access to album", e);
				}
			} else {
				App.showToast("权限被禁止，无法选择本地图片");
			}
		} else if (requestCode == PERMISSION_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				App.showToast("权限被禁止，无法拍照");
			}
		}
	}
}
