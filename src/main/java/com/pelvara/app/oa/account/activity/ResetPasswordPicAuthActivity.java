/*
 * Asks the user to type the characters of a server-issued picture captcha tied to a mobile number
 * before a password reset can continue. The number arrives as the "mobile" extra set by getIntent,
 * and an image is fetched for it on creation. Each tap on the image or on the underlined link
 * fetches a new image and clears the input. The next button posts the number and the typed code:
 * success moves on to ResetPasswordActivity and closes this screen, and failure shows the server's
 * message and swaps in a fresh image.
 */
package com.pelvara.app.oa.account.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.ActivePic;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.HttpHelper;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码流程-图片验证
 */
public class ResetPasswordPicAuthActivity extends BaseActivity implements View.OnClickListener {

    private EditText captchaEdit;
    private ImageView captchaImage;
    private TextView errorText;
    private String mobile;

    /**
     * Last image taken from a captcha response; it is replaced only when a response carries data
     * and getBitmap returns a bitmap.
     */
    private Bitmap captchaBitmap = null;

    /**
     * Builds the launch intent; the "mobile" key must match the one read in onCreate.
     */
    public static Intent getIntent(Context context, String mobile) {
        Intent intent = new Intent(context, ResetPasswordPicAuthActivity.class);
        intent.putExtra("mobile", mobile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the loadCaptcha call at the end of onCreate, which puts this value into the
        // request path.
        mobile = getIntent().getStringExtra("mobile");
        setContentView(R.layout.activity_reset_passward_pic_auth);
        initToolbar();
        setTitle("忘记密码");
        findViewById(R.id.nextBtn).setOnClickListener(this);
        TextView changeTextView = (TextView) findViewById(R.id.change_pic);
        // setFlags replaces the whole flag set, so anti-aliasing has to be turned back on
        // afterwards; swapping these two lines would drop it.
        changeTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        changeTextView.getPaint().setAntiAlias(true);//抗锯齿
        changeTextView.setTextColor(0xff1b9cf1);
        changeTextView.setOnClickListener(this);
        captchaEdit = (EditText) findViewById(R.id.pic_edittext);
        captchaImage = (ImageView) findViewById(R.id.pic_imgview);
        captchaImage.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.error_textview);
        loadCaptcha();
    }

    private void loadCaptcha() {
        // The number goes into the path: for mobile "X" the request goes to verifycode/imgcode/X,
        // with no extra parameters.
        HttpHelper.request(this, String.format("verifycode/imgcode/%s", mobile), null, new ResponseCallback<WbgResponse<ActivePic>>() {
            @Override
            public void onSuccess(WbgResponse<ActivePic> response) {
                if (response.data != null) {
                    // The image changes only when the response holds a bitmap; otherwise the
                    // previous image stays on screen.
                    captchaBitmap = response.data.getBitmap();
                    if (captchaBitmap != null) {
                        captchaImage.setImageBitmap(captchaBitmap);
                    }
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                // Only a toast is shown; the old image and the typed text are kept.
                Toast.makeText(ResetPasswordPicAuthActivity.this, "图片获取失败，请重试！", Toast.LENGTH_LONG).show();
            }
        });
        if (captchaBitmap != null) {
            captchaImage.setImageBitmap(captchaBitmap);
        }
    }

    private void submitCaptcha() {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // The text is sent as typed, including an empty string, and the server decides whether it
        // matches.
        map.put("icode", captchaEdit.getText().toString());
        // The parameters carry the number and the code, while the body is an empty JSON object,
        // "{}".
        HttpHelper.requestWithBody(this, "verifycode/verifyimgcode", map, new JSONObject().toString(), new HttpHelper.SuccessCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                super.onSuccess(msg, data);
                // The next screen is started without the mobile extra, and the toast tells the
                // user to request a new SMS code there.
                Intent intent = new Intent(ResetPasswordPicAuthActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
                Toast.makeText(ResetPasswordPicAuthActivity.this, "请重新获取短信验证", Toast.LENGTH_LONG).show();
                finish();
            }
        }, new HttpHelper.ErrorCallback() {
            @Override
            public void onError(Context context, int statusCode, String errorCode, String message) {
                errorText.setText(message);
                errorText.setVisibility(View.VISIBLE);
                // Reloads the image and empties the input, so the next try is typed against a new
                // picture.
                refreshCaptcha();
            }
        });
    }

    private void refreshCaptcha() {
        loadCaptcha();
        captchaEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_imgview: {
                refreshCaptcha();
                // Hides any earlier error because the user is starting over with a new image;
                // submitting does not hide it.
                errorText.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.change_pic: {
                refreshCaptcha();
                errorText.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.nextBtn: {
                submitCaptcha();
                break;
            }
        }
    }
}
