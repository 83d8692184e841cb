/*
 * Opens the system messaging app prefilled with recipients and text from the web page, where the
 * user sends the message. handle checks the input, joins the numbers and passes them to openSMS.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.lanritor.hybrid.JsHandler;

import java.util.List;

@JsHandler
public class SMSHandler extends BaseHandler<SMSHandler.Params> {
    public SMSHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    private void openSMS(String number, String message) {
        // The smsto URI carries the recipients and the sms_body extra carries the text.
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", message);
        mFragment.startActivity(intent);
    }

    /**
     * divideMessage splits text longer than one SMS, and each part is sent on its own with no sent
     * or delivery intents.
     */
    private void sendSMS(String number, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        List<String> divideMsgs = smsManager.divideMessage(message);
        for (final String msg : divideMsgs) {
            smsManager.sendTextMessage(number, null, msg, null, null);
        }

    }

    @Override
    public void handle(WBGWebView view, Params data, JSCallback callback, String action) {

        // The numbers list must be non-null and non-empty, and the message must be non-empty.
        if (data.numbers == null || data.numbers.size() <= 0) {
            callback.respond(NativeResponse.withMessage("must set phone numbers"));
            return;
        } else {
            if (TextUtils.isEmpty(data.message)) {
                callback.respond(NativeResponse.withMessage("must set message!"));
                return;
            }

            // Numbers are joined with semicolons, so ["123", "456"] gives "123;456".
            String numbers = "";
            for (int i = 0; i < data.numbers.size(); ++i) {
                if (i != 0) {
                    numbers += ";";
                }
                numbers += data.numbers.get(i);
            }
            // No response goes to the callback after the messaging app opens.
            openSMS(numbers, data.message);
        }
    }

    public static class Params {
        public List<String> numbers;
        public String message;
    }
}
