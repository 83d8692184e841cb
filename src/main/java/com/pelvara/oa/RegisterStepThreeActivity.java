/*
 * Final registration step: the user sets a display name and an avatar. The user comes from the
 * "verify_user" intent extra, and onCreate loads the current avatar into a circular editor view.
 * Picking a gallery image (request 0) or taking a camera photo (request 1) saves a copy and opens
 * the photo editor on it. A result carrying a "path" extra (request 2) is shown in the editor and
 * uploaded, with the reply going to UploadBitmapCallback. The submit button needs a non-empty
 * avatar URL and a name, saves the user, then sends a profile update handled by
 * ProfileModifyCallback.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.exception.YXException;
import com.pelvara.oa.model.ChatContent;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ProFileModifyApi;
import com.pelvara.oa.net.SendChatMessageApi;
import com.pelvara.oa.net.UploadBitmapApi;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.CameraPhotoUtils;
import com.pelvara.oa.util.PhotoEditorView;
import com.pelvara.oa.util.SdCardUtils;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

/**
 * 注册，设置昵称，头像
 *
 */
public class RegisterStepThreeActivity extends YXActivity implements
		OnClickListener {

	private EditText fullnameEdit;

	private TextView activedCountView;

	PhotoEditorView avatarEditor;

	private Button submitButton;

	DisplayImageOptions avatarOptions;

	YXUser user;

	private LoadingDialog progressDialog4;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_setting_info);
		enableHideKeyboardOnTouch();
		// Avatars are drawn as circles with no animation. The options below show the default face
		// while loading and when the URI is empty, cache in memory and on disc, and decode as
		// RGB_565 to halve memory per pixel.
		BitmapDisplayerImpl bmd = new BitmapDisplayerImpl(DisplayShape.CIRCLE,
				DisplayAnim.NONE, 400);
		bmd.setRoundPixels(10);
		progressDialog4 = new LoadingDialog(this);
		avatarOptions = new DisplayImageOptions.Builder().displayer(bmd)
				.showStubImage(R.drawable.yx_contact_default_face)
				.showImageForEmptyUri(R.drawable.yx_contact_default_face)
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The null check below only prints a stack trace, so execution carries on into the code
		// that reads the user.
		user = (YXUser) getIntent().getSerializableExtra("verify_user");

		try {
			if (user == null) {
				throw new YXException(" user can not be empty!");
			}
		} catch (YXException e) {
			e.printStackTrace();
		}

		((TextView) findViewById(R.id.title_name_view))
				.setText(R.string.register_title_3);

		activedCountView = findViewById(R.id.actived_count_view);
		// The activated count is stored as a string. "1" selects the singular text
		// register_active_count2, and any other value such as "5" selects register_active_count.
		// Both are formatted with the organization name first and the count second.
		int count = Integer.parseInt(user.getActivedCount());
		String textString;
		if (count == 1) {
			textString = getString(R.string.register_active_count2);
		} else {
			textString = getString(R.string.register_active_count);
		}

		activedCountView.setText(String.format(textString,
				user.getOrganizationName(), count));

		submitButton = findViewById(R.id.reg_btn_search);
		submitButton.setOnClickListener(this);
		fullnameEdit = findViewById(R.id.register_fullname);

		avatarEditor = findViewById(R.id.register_avatar);
		// If the user has no avatar URL yet, the empty-URI default face is shown instead.
		ImageLoader.getInstance().displayImage(user.getAvatar(), avatarEditor,
				avatarOptions);
		avatarEditor.setEditorListener(new AvatarEditorListener(this));

		findViewById(R.id.return_layout).setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.return_layout:
			finish();
			break;
		case R.id.reg_btn_search:
			// The avatar is checked before the name, so with both missing only the avatar prompt
			// appears.
			if (user.getAvatar() == null || TextUtils.isEmpty(user.getAvatar())) {
				Toast.makeText(this, R.string.register_tishi_1,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(fullnameEdit.getText().toString())) {
				Toast.makeText(RegisterStepThreeActivity.this,
						R.string.register_edit_hint_4, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The name is written to the user object and saved locally before the request starts,
			// so the local copy holds it whatever the server replies.
			user.setFullname(fullnameEdit.getText().toString());
			user.save(this);
			showDefaultLoading();
			ProFileModifyApi api = new ProFileModifyApi(user, avatarPath);
			// The handler ties this api to ProfileModifyCallback before PelvaraRestClient.execute
			// sends it; the handler object itself is not kept.
			new PelvaraHttpResponseHandler(this, api,
					new ProfileModifyCallback(this));
			PelvaraRestClient.execute(api);
			break;
		default:
			break;
		}
	}

	/*************** 头像 *************/

	// 存储头像
	String avatarPath = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) { // 如果返回码是可以用的
			switch (requestCode) {
			case 0: // 本地相册
				if (data != null && resultCode == Activity.RESULT_OK
						&& data.getData() != null) {
					// An SD card is needed because the picked image is decoded and saved again
					// before editing. Without one, only a toast is shown.
					if (!SdCardUtils.isAvailable()) {
						Toast.makeText(this, "SD卡不可用,请检查",
								Toast.LENGTH_SHORT).show();
						break;
					}
					Uri uri = data.getData();
					String[] proj = { Media.DATA };
					// The content URI is resolved to a file path through the Media.DATA column. A
					// null cursor or an empty result means the editor is never opened.
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor
								.getColumnIndexOrThrow(Media.DATA);
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							String path = cursor.getString(column_index);
							// Decode the picked file, save a copy, and open the editor on the
							// saved copy's path.
							CameraPhotoUtils.startPhotoEditor(this, this,
									CameraPhotoUtils.saveImage(CameraPhotoUtils.decodeImage(path)));
						}
					}
				}
				break;
			case 1: // 拍照
				// titleText holds the camera capture path. It is swapped for the saved copy's path
				// before the editor opens.
				if (resultCode == Activity.RESULT_OK && titleText != null) {
					titleText = CameraPhotoUtils.saveImage(
							CameraPhotoUtils.decodeCameraImage(titleText));
					CameraPhotoUtils.startPhotoEditor(this, this, titleText);
				}
				// Cleared on every camera result so a later capture never reuses an old path.
				titleText = null;
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					String path = data.getStringExtra("path");
					if (path != null) {
						// The same decoded bitmap is shown in the avatar view at once and sent to
						// the upload request.
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						avatarEditor.setPhotoBitmap(bitmap);
						showDefaultLoading();
						UploadBitmapApi api = new UploadBitmapApi(bitmap);
						new PelvaraHttpResponseHandler(this, api,
								new UploadBitmapCallback(this));
						PelvaraRestClient.execute(api);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Wraps the text in a ChatContent of type "0" and serializes it with Gson. The JSON is sent to
	 * targetId with the fixed arguments "2" and "0", and the reply goes to SendChatCallback.
	 */
	public final void sendChatMessage(String targetId, String text) {
		ChatContent cssss = new ChatContent();
		cssss.text = text;
		cssss.type = "0";
		String json = new com.google.gson.Gson().toJson(cssss);
		String message = json;

		SendChatMessageApi api = new SendChatMessageApi(targetId, "2", "0",
				message);
		new PelvaraHttpResponseHandler(this, api, new SendChatCallback(this));
		PelvaraRestClient.execute(api);
	}
}
