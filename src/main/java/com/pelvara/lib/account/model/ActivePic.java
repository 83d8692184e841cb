/*
 * Holds an image as a prefixed Base64 string and turns it into a Bitmap only when asked.
 */
package com.pelvara.lib.account.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import android.util.Base64;

import java.io.Serializable;

public class ActivePic implements Serializable {
    public String base;

    @Nullable
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // skips the 22-character data URI prefix before the Base64 payload
        int length = 22;
        byte[] mBytes;
        String result;
        if (!TextUtils.isEmpty(base) && base.length() >= length) {
            result = base.substring(length);
            try {
                mBytes = Base64.decode(result, Base64.DEFAULT);
                if (mBytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(mBytes, 0, mBytes.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
