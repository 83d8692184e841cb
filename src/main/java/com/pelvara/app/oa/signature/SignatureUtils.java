/*
 * Wraps UploadMangerUtils.uploadFile for the signature screens and turns its outcome into
 * UploadCallback success or failure, showing a toast on every failure.
 */
package com.pelvara.app.oa.signature;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.camera.ImageUtility;
import com.pelvara.lib.sdk.utils.App;

class SignatureUtils {
	public interface UploadCallback {
		void onUploadFailed();

		void onUploadSuccess(QiniuFile file);
	}

	static void uploadFile(final BaseActivity activity, final String filePath, final UploadCallback callback) {
		UploadMangerUtils.uploadFile(filePath, new UploadMangerUtils.CompleteCallback() {
			@Override
			public void onComplete(@Nullable QiniuFile qiniuFile) {
				// Success needs a non-null file with a non-empty id; only then is the local file
				// at filePath deleted before the callback.
				if (qiniuFile == null || TextUtils.isEmpty(qiniuFile.id)) {
					App.showToast("上传失败");
					callback.onUploadFailed();
					return;
				}
				ImageUtility.deleteImage(filePath);
				callback.onUploadSuccess(qiniuFile);
			}

			@Override
			public void onError() {
				App.showToast(activity.getString(R.string.text_upload_pic_fail));
				callback.onUploadFailed();
			}
		});
	}
}
