/*
 * Quotes mSourceMessage off the UI thread, then fills the quoted-text views on the UI thread.
 * doInBackground stores the chosen format and any HTML quote in activity fields and returns the
 * text quote. onPostExecute reads those same fields, relying on AsyncTask to run it after
 * doInBackground. mAccount and mSourceMessage must be set before execute.
 */
package com.pelvara.oa.mail.activity;

import android.os.AsyncTask;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.sdk.log.AppLogger;

/**
 * Builds the quote of the source message for a reply or forward in the background: as HTML when
 * the account writes HTML and the source has an HTML part, else as text. The quote is then shown.
 */
class PrepareQuation extends AsyncTask<Integer, Void, String> {
    final MessageComposeWeiboStyle activity;

    PrepareQuation(MessageComposeWeiboStyle activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Integer... params) {
        try {
            // HTML is chosen only when the account format is not TEXT and the source has a
            // text/html part. For example, an HTML-format account replying to a text-only message
            // still quotes as text.
            boolean html = activity.mAccount.getMessageFormat() != Account.MessageFormat.TEXT
                    && MimeUtility.findFirstPartByMimeType(activity.mSourceMessage, "text/html") != null;
            activity.mQuotedTextFormat = html ? MessageComposeWeiboStyle.SimpleMessageFormat.HTML
                    : MessageComposeWeiboStyle.SimpleMessageFormat.TEXT;
            if (html) {
                activity.mQuotedHtmlContent = activity.quoteOriginalHtmlMessage(activity.mSourceMessage,
                        activity.getBodyTextFromMessage(activity.mSourceMessage,
                                MessageComposeWeiboStyle.SimpleMessageFormat.HTML), activity.mQuoteStyle);
            }
            // The text quote is built in both cases, and it is what onPostExecute puts into
            // mQuotedText.
            return activity.quoteOriginalTextMessage(activity.mSourceMessage,
                    activity.getBodyTextFromMessage(activity.mSourceMessage,
                            MessageComposeWeiboStyle.SimpleMessageFormat.TEXT), activity.mQuoteStyle);
        } catch (MessagingException e) {
            AppLogger.error("MicroMail", "Unable to quote the source message", e);
            // A null result tells onPostExecute to leave the screen unchanged.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String quotedText) {
        if (quotedText == null) {
            return;
        }
        // The HTML view is filled only when HTML was chosen and a quote was produced.
        if (activity.mQuotedTextFormat == MessageComposeWeiboStyle.SimpleMessageFormat.HTML
                && activity.mQuotedHtmlContent != null) {
            activity.mQuotedHTML.setText(activity.mAccount.getUuid(),
                    activity.mQuotedHtmlContent.getQuotedContent(), "text/html");
        }
        activity.mQuotedText.setText(quotedText);
        activity.showOrHideQuotedText(MessageComposeWeiboStyle.QuotedTextMode.SHOW);
        activity.updateMessageFormat();
    }
}
