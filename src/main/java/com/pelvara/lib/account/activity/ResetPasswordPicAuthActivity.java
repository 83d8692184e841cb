/*
 * Shows an image code for the phone number passed in the "mobile" extra, lets the user type it,
 * and posts the answer for checking. On success it opens ResetPasswordActivity and closes itself.
 * On failure it shows the server's message and loads a new image. onCreate reads mobile before the
 * first loadPicCode, because the image request path is built from it. picBitmap is shared by
 * loadPicCode and its success callback and holds the most recently received image.
 */
package com.pelvara.lib.account.activity;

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

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.ActivePic;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图片验证码界面
 */

public class ResetPasswordPicAuthActivity extends BaseActivity implements View.OnClickListener {


    private EditText picEditText;
    private ImageView picImageView;
    private TextView errorTextView;
    private String mobile;
    /**
     * Last image received. It is set only by the success callback and read again at the end of
     * loadPicCode.
     */
    private Bitmap picBitmap = null;

    /**
     * Clears the typed answer whenever a new image is requested, so an answer to the old image is
     * not submitted with the new one.
     */
    private void refreshPicCode() {
        loadPicCode();
        picEditText.setText("");
    }

    /**
     * The number goes into the path, "verifycode/imgcode/<mobile>". A null mobile is formatted by
     * String.format as the text "null". On error only a toast appears, and the image view keeps
     * whatever it showed before.
     */
    private void loadPicCode() {
        PelvaraRestClient.getWithAbsCallback(this, String.format("verifycode/imgcode/%s", mobile), null, new WbgResponseCallback<WbgResponse<ActivePic>>() {
            @Override
            public void onError(String code, String message) {
                Toast.makeText(ResetPasswordPicAuthActivity.this, "图片获取失败，请重试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(WbgResponse<ActivePic> model) {
                if (model.data != null) {
                    picBitmap = model.data.getBitmap();
                    if (picBitmap != null) {
                        picImageView.setImageBitmap(picBitmap);
                    }
                }
            }
        });

        // Shows again the bitmap kept from an earlier load. A bitmap delivered by the success
        // callback replaces it in both the field and the view.
        if (picBitmap != null) {
            picImageView.setImageBitmap(picBitmap);
        }

    }

    /**
     * Sends mobile and the typed code ("icode") as parameters, with an empty JSON object "{}" as
     * the body. An empty input is sent as an empty string without a local check.
     */
    private void verifyPicCode() {

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("icode", picEditText.getText().toString());
        PelvaraRestClient.postWithCallbacks(this,
                "verifycode/verifyimgcode",
                params, new JSONObject().toString(),
                new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void dispatchResult(String tag, Object result) {
                        super.dispatchResult(tag, result);
                        Intent it = new Intent(ResetPasswordPicAuthActivity.this, ResetPasswordActivity.class);
                        startActivity(it);
                        Toast.makeText(ResetPasswordPicAuthActivity.this, "请重新获取短信验证", Toast.LENGTH_LONG).show();
                        // Closing this screen after starting the next one keeps the back button
                        // from returning to an image code that has already been used.
                        finish();
                    }

                },
                new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int httpCode, String errorCode, String message) {

                        errorTextView.setText(message);
                        errorTextView.setVisibility(View.VISIBLE);
                        // Failure always loads a new image and clears the input, so the next
                        // attempt is made against a new code. The error text stays visible until
                        // the user asks for another image.
                        refreshPicCode();
                    }

                });
    }

    /**
     * The "mobile" extra set here is the one onCreate reads. Starting the screen without it leaves
     * mobile null.
     */
    static public Intent getIntent(Context context, String mobile) {
        Intent it = new Intent(context, ResetPasswordPicAuthActivity.class);
        it.putExtra("mobile", mobile);
        return it;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.nextBtn) {
            verifyPicCode();

        } else if (viewId == R.id.change_pic) {
            // Tapping the text link or the image itself both reload the code and hide the old
            // error, since that error referred to the previous image.
            refreshPicCode();
            errorTextView.setVisibility(View.INVISIBLE);
        } else if (viewId == R.id.pic_imgview) {
            refreshPicCode();
            errorTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getIntent().getStringExtra("mobile");
        setContentView(R.layout.activity_reset_passward_pic_auth);
        initToolbar();
        setTitle("忘记密码");
        findViewById(R.id.nextBtn).setOnClickListener(this);
        TextView changePicText = findViewById(R.id.change_pic);
        // Paint.setFlags replaces all paint flags with underline alone, so anti-aliasing is
        // switched back on in the next line.
        changePicText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        changePicText.getPaint().setAntiAlias(true);
        changePicText.setTextColor(0xff1b9cf1);
        changePicText.setOnClickListener(this);
        picEditText = findViewById(R.id.pic_edittext);
        picImageView = findViewById(R.id.pic_imgview);
        picImageView.setOnClickListener(this);
        errorTextView = findViewById(R.id.error_textview);
        loadPicCode();
    }
}
