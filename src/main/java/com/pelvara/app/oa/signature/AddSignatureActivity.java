/*
 * onCreate puts a PadView into the layout's container, and the OK menu item runs saveSignature.
 * That method checks that the pad has a stroke, writes its bitmap to a file, uploads the file
 * through SignatureUtils, and then posts the upload result as JSON to signature. A progress dialog
 * is shown before the upload and dismissed on every outcome. Only a saved signature sets RESULT_OK
 * and finishes the screen.
 */
package com.pelvara.app.oa.signature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanritor.file.utils.PhotoUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;

/**
 * Pad to write a new signature by hand. The drawing is uploaded and saved as a signature, and the
 * new SignatureModel goes back to the caller under "signature".
 */
public class AddSignatureActivity extends BaseActivity {

	private PadView padView;

	/**
	 * Gson built from the shared Convert setup, used to turn the uploaded file into the request
	 * body.
	 */
	private Gson gson = Convert.createGson(new GsonBuilder());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_signature);
		initToolbar();
		setTitle(R.string.add_signature);
		padView = new PadView(this);
		((FrameLayout) findViewById(R.id.signature_pad_container)).addView(padView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ok, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.ok) {
			saveSignature();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveSignature() {
		// A pad touched without moving still counts as empty, since only a move marks it as
		// written.
		if (padView.isEmpty()) {
			App.showToast("请先书写签名");
			return;
		}
		// Must run after layout, because the bitmap takes the pad's current size; an empty path
		// stops here before any dialog is shown.
		String path = PhotoUtils.saveBitmap(padView.getBitmap());
		if (TextUtils.isEmpty(path)) {
			App.showToast("上传失败");
			return;
		}
		showDialog();
		SignatureUtils.uploadFile(this, path, new SignatureUtils.UploadCallback() {
			@Override
			public void onUploadFailed() {
				// Only the dialog is closed; the pad keeps its strokes, so the user can press OK
				// again.
				dismissDialog();
			}

			@Override
			public void onUploadSuccess(QiniuFile file) {
				PostRequest request = (PostRequest) PelvaraRestClient.post("signature");
				request.body(gson.toJson(file));
				request.execute(new WbgResponseCallback<WbgResponse<SignatureModel>>() {
					@Override
					public void onError(String errorCode, String errorMessage) {
						super.onError(errorCode, errorMessage);
						dismissDialog();
						App.showToast(errorMessage);
					}

					@Override
					public void onSuccess(WbgResponse<SignatureModel> response) {
						super.onSuccess(response);
						dismissDialog();
						Intent intent = new Intent();
						// SignatureModel is Serializable, so it goes into the result extra whole.
						intent.putExtra("signature", response.data);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		});
	}

	/**
	 * White pad that keeps the finger's strokes in black.
	 */
	private static class PadView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();
		/**
		 * Turns false on the first move and never back, since the path is never reset.
		 */
		private boolean empty = true;

		PadView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(8);
		}

		boolean isEmpty() {
			return empty;
		}

		Bitmap getBitmap() {
			// Width and height must be above zero, which holds only once the view is laid out,
			// because Bitmap.createBitmap rejects zero sizes.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A new ARGB bitmap is transparent, so it is filled white first to match the pad's
			// background.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			return bitmap;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each down starts a new stroke in the same path, so earlier strokes stay.
					path.moveTo(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					path.lineTo(event.getX(), event.getY());
					empty = false;
					break;
				default:
					break;
			}
			invalidate();
			// Returning true claims the gesture, which is what lets the move events arrive after
			// the down.
			return true;
		}
	}
}
