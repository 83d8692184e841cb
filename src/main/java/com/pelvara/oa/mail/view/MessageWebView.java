/*
 * Shows a mail body as HTML in a `WebView` and works with an enclosing scroll view. `configure`
 * sets up zoom, caching and two JavaScript bridges: "androidInterface" and "Android". The
 * "Android" bridge reports text selection and page load back into fields and listeners. `setText`
 * builds the page in a fixed order. It expands quotes when asked and points cid: references at the
 * account's local file folder. It then picks theme-specific quote buttons, injects asset scripts,
 * adds a theme stylesheet before `</head>`, and loads the result. `onTouchEvent` decides, per
 * vertical drag, whether the `WebView` scrolls itself or leaves the event in `GlobalEvent` once it
 * is at its top or bottom edge.
 */
package com.pelvara.oa.mail.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.utils.QuotationText;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(11)
public class MessageWebView extends WebView {

    public MessageWebView(Context context) {
        super(context);
        mContext = context;
    }

    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MessageWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }


    /**
     * Notified directly from the JavaScript bridge call, before and regardless of the UI-thread
     * `LoadListener` pass.
     */
    List<WebviewLoadListener> webviewLoadListeners = new ArrayList<WebviewLoadListener>();

    public void addLoadListener(WebviewLoadListener listener) {
        webviewLoadListeners.add(listener);
    }

    List<LoadListener> loadListeners = new ArrayList<LoadListener>();

    public void addLoadListener(LoadListener listener) {
        loadListeners.add(listener);
    }

    /**
     * Hears a loaded page: scrollY is where this view starts in the scroll view around it.
     */
    public interface LoadListener {
        void afterScrollToTop(float scrollY);
    }

    /**
     * Adds each view's top offset walking up the parents until a `ScrollView`, then subtracts the
     * top of that scroll view's first child. For example, a web view at 120 inside a child at 10
     * gives 130 - 10 = 120. Returns 0 when no `ScrollView` encloses this view.
     */
    private float getTopInScrollView() {
        float top = 0;
        View view = this;
        while (view != null && !(view instanceof ScrollView)) {
            top += view.getTop();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view == null ? 0 : top - getChildTop((ScrollView) view);
    }

    private static float getChildTop(ScrollView scrollView) {
        return scrollView.getChildCount() > 0 ? scrollView.getChildAt(0).getTop() : 0;
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the measured height at `maxHeightPixels` when that field is zero or more; the
        // initial -1 leaves the height from the superclass unchanged.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (maxHeightPixels >= 0 && getMeasuredHeight() > maxHeightPixels) {
            setMeasuredDimension(getMeasuredWidth(), maxHeightPixels);
        }
    }

    /**
     * Negative means no height cap in `onMeasure`.
     */
    private int maxHeightPixels = -1;
    Context mContext;


    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    private final String LIGHT_TEXT_COLOR = "#666666";
    private final String NIGHT_TEXT_COLOR = "#7E7E7E";
    private final String DUSK_TEXT_COLOR = "#5B4636";

    /**
     * Call before `setText`: objects added with `addJavascriptInterface` are visible only to pages
     * loaded after they are added.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configure() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setLongClickable(true);
        // The listener returns false, so a long click is not consumed and the `WebView`'s default
        // long-press handling, such as text selection, still runs.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        WebSettings settings = this.getSettings();
        this.setScrollContainer(false);
        this.setFadingEdgeLength(100);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        disableDisplayZoomControls();
        settings.setJavaScriptEnabled(true);
        // Lets page scripts ask whether links may be opened; the answer is the current
        // `canOpenClick`, set through `setCanOpenClick`.
        this.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public boolean isCanOpenClick() {
                return canOpenClick;
            }
        }, "androidInterface");
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setPluginState(PluginState.ON);
        settings.setLightTouchEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultZoom(ZoomDensity.MEDIUM);
        // 8 MiB: 1024 * 1024 * 8 = 8,388,608 bytes for the application cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Network images stay blocked while the page loads; `onPageFinished` lifts the block so
        // remote images load after the page has loaded.
        settings.setBlockNetworkImage(true);

        // Chooses a default zoom for a few exact densities, after the cast to int; any other value
        // keeps the `MEDIUM` zoom set above.
        int density = (int) GlobalField.screenDensity;
        if (density == 240) {
            settings.setDefaultZoom(ZoomDensity.FAR);
        } else if (density == 160) {
            settings.setDefaultZoom(ZoomDensity.MEDIUM);
        } else if (density == 120) {
            settings.setDefaultZoom(ZoomDensity.CLOSE);
        } else if (density == 320) {
            settings.setDefaultZoom(ZoomDensity.FAR);
        } else if (density == 213) {
            settings.setDefaultZoom(ZoomDensity.FAR);
        }
        // A transparent background lets the theme background behind the view show wherever the
        // page paints none.
        this.setInitialScale(1);
        this.setBackgroundColor(0x00000000);

        addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void setSelectionState(String selectionState) {
                MessageWebView.this.selectionState = selectionState;
            }

            // Called by page script on the JavaScript bridge thread, so the scroll-position
            // callbacks are posted to the UI thread, where reading view offsets is valid. The
            // `WebviewLoadListener`s are called directly on the bridge thread.
            @JavascriptInterface
            public void loadFinished() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (LoadListener listener : loadListeners) {
                            listener.afterScrollToTop(getTopInScrollView());
                        }
                    }
                });
                if (webviewLoadListeners.size() > 0) {
                    for (int i = 0, N = webviewLoadListeners.size(); i < N; i++) {
                        if (webviewLoadListeners.get(i) != null) {
                            webviewLoadListeners.get(i).loadFinished();
                        }
                    }
                }
            }
        }, "Android");
        setKeepScreenOn(true);
        disableOverscrolling();

        settings.setMinimumFontSize(16);

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, including reloads from `refreshWebview`.
                view.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL beginning with this malformed anchor prefix is cut at its first single
                // quote, keeping only the part before it.
                if (url.startsWith("http:/<a href='")) {
                    String i[] = url.split("'");
                    url = i[0];
                }
                // Every link is handed to the system as an `ACTION_VIEW` intent, and returning
                // true keeps the `WebView` from navigating itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
                return true;
            }

        });

    }

    /**
     * Written by page script through the "Android" bridge and returned by `getSelectionState`.
     */
    String selectionState = null;
    boolean canOpenClick = true;

    public interface WebviewLoadListener {
        void loadFinished();
    }

    /**
     * `loadUrl` runs the script asynchronously, so this returns the value last reported through
     * `setSelectionState`, not the result of this call.
     */
    public String getSelectionState() {
        loadUrl("javascript: android.selection.hasSelection();");
        return selectionState;
    }

    @TargetApi(11)
    private void disableDisplayZoomControls() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 当WebSettings.setBuiltInZoomControls()设置为使用内置变焦机制时，
            // 调用WebSettings.setDisplayZoomControls()是否在WebView上显示屏幕变焦控制机制。
            PackageManager pm = getContext().getPackageManager();
            boolean hasMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                    || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
            // 支持多点触控时不显示变焦控件
            getSettings().setDisplayZoomControls(!hasMultiTouch);
        }
    }

    @TargetApi(9)
    private void disableOverscrolling() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private boolean willDisplayQuote = false;
    private String webContent = null;
    private String webContentType = null;

    public void setText(String accountuuid, String text, String contentType) {
        setText(accountuuid, text, contentType, false);
    }

    /**
     * Steps run in this order: quote expansion, cid: rewriting, quote-button theming, script
     * injection, then the theme stylesheet. The final HTML and content type are kept so
     * `refreshWebview` can reload them.
     */
    public void setText(String accountuuid, String text, String contentType, boolean displayQuote) {

        willDisplayQuote = displayQuote;
        text = dealInsideImage(accountuuid, willDisplayQuote ? dealWithQuote(text) : text);

        text = addJavascript(dealQuoteButtonTheme(text));

        String header = "";
        String footer = "";
        // When `</head>` is found after index 0, the theme style is placed just before it, after
        // the scripts that `addJavascript` put at the start of the head.
        int point = text.indexOf("</head>");
        if (point > 0) {
            header = text.substring(0, point);
            footer = text.substring(point);
        }

        // Only one of these three blocks can match; a theme outside LIGHT, NIGHT and DUSK adds no
        // style. The `!important` rules override the mail's own colors and link colors.
        if (GlobalField.themeMode.equals(ThemeMode.LIGHT)) {
            text = header
                    + "<style> body{background:#FDFDFD !important;}div{ background:none !important}blockquote.gmail_quote{border-left: 1px solid "
                    + LIGHT_TEXT_COLOR
                    + " !important}"
                    + "body,div,defaults,p,li,td,form,article{color: #666666 !important}"
                    + "a, :link, :link * { color: #002bE6 !important }"
                    + ":visited, :visited * { color: #002bE6 !important }</style> "
                    + footer;
        }

        if (GlobalField.themeMode.equals(ThemeMode.NIGHT)) {
            text = header
                    + "<style> body{background: #32373b ! important; }div,span{ background:none !important}blockquote.gmail_quote{border-left: 1px solid "
                    + NIGHT_TEXT_COLOR
                    + " !important}"
                    + " body,div,defaults,p,li,td,form,article{color: #7E7E7E !important;border-color: #565656 !important; }"
                    + "a, :link, :link * { color: #2a789c !important }"
                    + ":visited, :visited * { color: #2a789c !important }</style> "
                    + footer;
        }

        if (GlobalField.themeMode.equals(ThemeMode.DUSK)) {
            text = header
                    + "<style> body{background: #FBF0D9  !important; }div{ background:none !important}blockquote.gmail_quote{border-left: 1px solid "
                    + DUSK_TEXT_COLOR
                    + " !important}"
                    + "body,div,defaults,p,li,td,form,article{color: #5B4636 !important;border-color: #ecd1ac !important;}"
                    + "a, :link, :link * { color: #00a0e9 !important }"
                    + ":visited, :visited * { color: #00a0e9 !important }</style> "
                    + footer;
        }
        webContent = text;
        this.webContentType = contentType;

        // Mail containing this exact sender marker gets an HTML 4.01 doctype prepended before
        // loading.
        if (text.indexOf("</b>&nbsp;&quot;TechCrunch&quot;&lt;newsletter@techcrunch.com&gt;") != -1) {
            text = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
                    + text;
            loadDataWithBaseURL("http://", text, contentType, "utf-8", null);
        } else {
            loadDataWithBaseURL("http://", text, webContentType, "utf-8", null);
        }
    }

    /**
     * Replaces both `NONE_*` quotation markers with their `BLOCK_*` counterparts; `setText` calls
     * this only when `displayQuote` is true.
     */
    private String dealWithQuote(String text) {
        String newContent = text.replace(QuotationText.NONE_BEFORE, QuotationText.BLOCK_BEFORE);
        newContent = newContent.replace(QuotationText.NONE_AFTER, QuotationText.BLOCK_AFTER);
        return newContent;
    }

    /**
     * True when a '>' appears in the remaining text before any '<'. That means the position where
     * `content` starts lies inside a tag, such as an attribute value.
     */
    private boolean isInTag(String content) {
        boolean result = false;
        int s = content.indexOf("<");
        int e = content.indexOf(">");
        if (e != -1) {
            if (s == -1) {
                result = true;
            } else if (e < s) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when a closing style tag comes before any opening one, meaning the position lies inside
     * a `<style>` block.
     */
    private boolean isInStyle(String content) {
        boolean result = false;
        int s = content.indexOf("</style>");
        if (s != -1) {
            int f = content.indexOf("<style");
            if (f == -1) {
                result = true;
            } else if (s < f) {
                result = true;
            }
        }
        return result;
    }

    private String dealInsideImage(String accountuuid, String text) {
        StringBuilder sb;

        StringBuilder prefix = new StringBuilder();
        prefix.append("file://");
        prefix.append(PelvaraOAApplication.getAccountDirectory(accountuuid));
        prefix.append(File.separator);


        int s = 0;
        while (text.indexOf("cid:", s) != -1) {
            s = text.indexOf("cid:", s);
            String begin = text.substring(0, s);
            String end = text.substring(s);
            if (isInTag(end) || isInStyle(end)) {
                sb = new StringBuilder(begin);
                sb.append(prefix.toString());
                sb.append(text.substring(s + 4));
                text = sb.toString();
                s += prefix.length();
            } else {
                s += 4;
            }
        }
        return text;
    }

    /**
     * `replaceAll` takes a regular expression, but these names contain no special characters, so
     * they match literally; LIGHT keeps the `_l` names.
     */
    private String dealQuoteButtonTheme(String text) {
        if (GlobalField.themeMode.equals(ThemeMode.LIGHT)) {
        }
        if (GlobalField.themeMode.equals(ThemeMode.NIGHT)) {
            text = text.replaceAll("quotation_btn_bg_down_l", "quotation_btn_bg_down_n");
        }
        if (GlobalField.themeMode.equals(ThemeMode.DUSK)) {
            text = text.replaceAll("quotation_btn_bg_down_l", "quotation_btn_bg_down_d");
        }
        return text;
    }

    /**
     * Reloads the HTML stored by the last `setText` without rebuilding it, so a theme change after
     * that call is not applied.
     */
    void refreshWebview() {
        loadDataWithBaseURL("http://", webContent, webContentType, "utf-8", null);
    }

    /**
     * The viewport meta tag and asset scripts go right after `<head>` when it appears after index
     * 0. The lazy-load script is inserted before every `</body>`.
     */
    private String addJavascript(String text) {
        String header = "";
        String footer = "";
        int point = text.indexOf("<head>");
        if (point > 0) {
            header = text.substring(0, point + "<head>".length());
            footer = text.substring(point + "<head>".length());
        }
        header = header
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale = 2\">"
                + "<script src='file:///android_asset/lazyload-min.js'></script>"
                + "<script src='file:///android_asset/jquery.min.js'></script>"
                + "<script src='file:///android_asset/jquery.color.js'></script>"
                + "<script src='file:///android_asset/colorconverter.js'></script>"
                + "";
        text = header + footer;
        StringBuilder script = new StringBuilder();
        script.append(getLazyload());
        text = text.replace("</body>", script.toString() + "</body>");
        return text;
    }

    /**
     * Sets `QDTHEME` to the current theme status. After 500 ms it loads the autolink script and
     * the quotation CSS from the app assets, and calls `changeOnClick` and `hqAutoLink` once the
     * script has loaded.
     */
    private String getLazyload() {
        StringBuilder builder = new StringBuilder();
        builder.append("<script type='text/javascript' charset='utf-8'>");
        builder.append("var QDTHEME = " + GlobalField.themeMode.getStatus() + ";");
        builder.append("function loadComplete(){changeOnClick();hqAutoLink();}");
        builder.append("function loadscript(){");
        builder.append("LazyLoad.js(['file:///android_asset/hqautolink.js'], loadComplete);");
        builder.append("LazyLoad.css('file:///android_asset/quotation_button.css', function(){});");
        builder.append("}").append("setTimeout(loadscript,500)");
        builder.append(";</script>");

        return builder.toString();
    }

    public void setCanOpenClick(boolean canOpenClick) {
        this.canOpenClick = canOpenClick;
    }

    /**
     * False while a single-finger drag pushes past the top or bottom edge; the event is then left
     * in `GlobalEvent` instead of being handled by the `WebView`.
     */
    private boolean willDeal = true;
    private boolean isMultiTouch = false;
    private float oldY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int scrollY = getScrollY();
            // Scrolls down one pixel and straight back, so the scroll position is unchanged after
            // a finger goes down.
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), scrollY);
        }
        isMultiTouch = ev.getPointerCount() > 1;
        // With two or more pointers, the `WebView` always handles the event, so pinch zoom works,
        // and the touch is flagged in `GlobalEvent`.
        if (isMultiTouch) {
            willDeal = true;
            GlobalEvent.setWebViewTouch(true);
            GlobalEvent.setEvent(ev);
            flag = super.onTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    GlobalEvent.setWebViewTouch(true);
                    oldY = ev.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                // The end of a gesture resets `willDeal`, so the next gesture starts handled by
                // the `WebView`.
                case MotionEvent.ACTION_UP:
                    GlobalEvent.setWebViewTouch(false);
                    GlobalEvent.setEvent(null);
                    willDeal = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Both at the top and at the bottom means the content fits in the view. The
                    // move is then posted to `GlobalEvent` and also passed to the `WebView`.
                    if (getScrollY() <= 0
                            && getContentHeight() * getScale() - (getScrollY() + getHeight()) < 1f) {
                        GlobalEvent.setWebViewTouch(false);
                        GlobalEvent.setEvent(ev);
                        return super.onTouchEvent(ev);
                    } else if (ev.getY() > oldY) { // 下拉
                        if (getScrollY() <= 0) {
                            willDeal = false;
                        } else {
                            willDeal = true;
                        }
                    } else {
                        // Checks the bottom edge using the scaled content height. For example,
                        // content 1000 at scale 2 gives 2000, and scrollY 1400 with height 600
                        // gives 2000 - 2000 = 0, which is below 1, so it counts as at the bottom.
                        if (getContentHeight() * getScale()
                                - (getScrollY() + getHeight()) < 1f) {
                            willDeal = false;
                        } else {
                            willDeal = true;
                        }
                    }
                    oldY = ev.getY();
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    float scale = getScale();
                    this.setScaleX(scale + 0.01f);
                    this.setScaleY(scale + 0.01f);
                default:
                    break;
            }
            try {
                // An unhandled move returns false and leaves the event in `GlobalEvent`. An
                // `IllegalArgumentException` thrown by the `WebView`'s own handling is swallowed,
                // with `flag` left false.
                if (!willDeal) {
                    GlobalEvent.setWebViewTouch(false);
                    GlobalEvent.setEvent(ev);
                } else {
                    GlobalEvent.setEvent(null);
                    flag = super.onTouchEvent(ev);
                }
            } catch (IllegalArgumentException e) {

            }
        }
        return flag;
    }
}
