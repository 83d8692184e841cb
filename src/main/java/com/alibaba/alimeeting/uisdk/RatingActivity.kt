/*
 * Opens a rating page in a web view screen: start builds an intent for RatingActivity that carries
 * the page address under "loadUrl" and a localized title under "title", then launches it.
 */
package com.alibaba.alimeeting.uisdk

import android.content.Context
import android.content.Intent
import com.alibaba.alimeeting.uisdk.others.WebViewActivity

class RatingActivity : WebViewActivity() {
    companion object {
        fun start(context: Context, ratingUrl: String) {
            val ratingWebViewIntent = Intent(context, RatingActivity::class.java)
            ratingWebViewIntent.putExtra("loadUrl", ratingUrl)
            ratingWebViewIntent.putExtra("title", context.getString(R.string.meeting_rating_title))
            context.startActivity(ratingWebViewIntent)
        }
    }
}
