/*
 * Shows a link preview card with a title, text, image and an optional source row with an icon.
 * init inflates the layout and looks up all child views once. setData then sets what each of them
 * shows or hides.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class UrlCardView extends LinearLayout {

    private SimpleDraweeView webImg;
    private SimpleDraweeView webFromIcon;
    private TextView webTitle;
    private TextView webContent;
    private TextView webFromText;
    private LinearLayout webFrom;
    private View line;

    public UrlCardView(Context context) {
        super(context);
        init();
    }

    public UrlCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UrlCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.url_card_view, this, true);

        webTitle = findViewById(R.id.webTitle);
        webContent = findViewById(R.id.webContent);
        webFromText = findViewById(R.id.webFromText);
        webImg = findViewById(R.id.webImg);
        webFromIcon = findViewById(R.id.webFromIcon);
        webFrom = findViewById(R.id.webFrom);
        line = findViewById(R.id.title_bar_line);
    }

    public void setData(String title, String abstruct, String imgUrl,
                        String iconUrl, String from, String webContentSrc) {
        if (TextUtils.isEmpty(title)) {
            webTitle.setVisibility(GONE);
        } else {
            webTitle.setVisibility(VISIBLE);
            webTitle.setText(title);
        }

        // Non-empty webContentSrc wins over the abstract. Example: an empty webContentSrc and an
        // abstract of "Summary" show "Summary".
        String content = TextUtils.isEmpty(webContentSrc) ? abstruct : webContentSrc;

        webContent.setText(content);

        // An empty image URL skips setImageURI, so the image view keeps whatever it already
        // showed.
        if (!TextUtils.isEmpty(imgUrl)) {
            webImg.setImageURI(imgUrl);//用FRESCO 显示图片
        }

        // The source row and the divider line are shown or hidden together. The icon is only
        // loaded when a source name is present as well as a non-empty icon URL.
        if (TextUtils.isEmpty(from)) {
            webFrom.setVisibility(GONE);
            line.setVisibility(GONE);
        } else {
            webFrom.setVisibility(VISIBLE);
            line.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(iconUrl)) {
                webFromIcon.setImageURI(iconUrl);
            }
            webFromText.setText(from);
        }
    }
}
