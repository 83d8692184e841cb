/*
 * Shows one local image centered on a black page in a WebView and lets a pinch resize it. loadImg
 * reads only the image bounds, scales them by screen density, fits them to the screen size from
 * GlobalField in configStart, then loads a page whose img has an empty source; onPageFinished sets
 * the file URL and width by script after a short delay. For images under a third of the screen
 * both ways, touches go to a ScaleGestureDetector, and onScale turns the change in finger span
 * into SCALE, recomputes size and margins in configShow and restyles the image by script; larger
 * images use the WebView's own zoom. A configuration change rereads the screen size and reloads
 * the image.
 */
package com.pelvara.oa.mail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.pelvara.oa.mail.global.GlobalField;

import java.lang.reflect.Field;

public class WebViewForPic extends WebView implements ScaleGestureDetector.OnScaleGestureListener {

	private ScaleGestureDetector mScaleGestureDetector;
	private float lastSpanX;
	private float lastSpanY;
	private float spanX;
	private float spanY;
	/**
	 * Static, so one pinch ratio is shared by every instance; it holds the ratio of the current
	 * finger span to the previous one, not a total zoom.
	 */
	private static double SCALE = 1.0;

	private int showPicHeight;
	private int startPicHeight;
	int showPicWidth;
	private int startPicWidth;
	private float screenDensity;
	private int screenHeight;
	private int screenWidth;
	private int showMarginTop = 0;
	private int showMarginLeft = 0;
	PointF start = new PointF();
	PointF mid = new PointF();
	String imagePath = "";

	public WebViewForPic(Context context) {
		super(context);
		init();
	}

	public WebViewForPic(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebViewForPic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void loadImg(String url) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(url, options);

		// Example: a 100 by 60 image at density 2.0 starts at 200 by 120.
		startPicHeight = (int) (options.outHeight * screenDensity);
		startPicWidth = (int) (options.outWidth * screenDensity);

		configStart();

		// Kept for onPageFinished, which builds the file URL from it, and for
		// onConfigurationChanged, which reloads it.
		this.imagePath = url;
		// the image source is set by script once the page has finished loading
		String data = "<html>" +
				"<head>" +
				"<style> body{ background:#000000;} </style>" +
				"<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, initial-scale = 1 , minimum-scale = 0.5 ,maximum-scale = 4 ,\" />" +
				"</head>\n"
				+ "<body style=\"margin:0;padding:0;height:" + screenHeight
				+ ";width:" + screenWidth + "\">" + "     "
				+ "<table cellspacing=\"0\" cellpadding=\"0\" style=\"width: 100%; height:100%;\">\n"
				+ "          <tr style=\"width: 100%; height:100%;\">\n"
				+ "               <td valign=\"middle\" align=\"center\" style=\"width: 100%; height:100%;vertical-align: middle;text-align: center\">\n"
				+ "<div  style=\"display:block\"><img id=\"mg\" src=\"";
		// The empty src attribute is closed here; the body size comes from the screen fields set
		// in init or the last configuration change.
		loadDataWithBaseURL(null, data + "\" ><div></body></html>", "text/html",
				"utf-8", null);
	}

	public int getShowPicWidth(){
		return showPicWidth;
	}
	private void configStart() {
		
		int height = screenHeight;
		int width = screenWidth;
		// Images under a third of the screen both ways keep their density-scaled size and are
		// centered. Example: 200 by 120 on a 1080 by 1920 screen gives left margin 440 and top
		// margin 900.
		if (startPicHeight * 3 < height && startPicWidth * 3 < width) {
			showPicHeight = startPicHeight;
			showPicWidth = startPicWidth;
			showMarginTop = (height - showPicHeight) / 2;
			showMarginLeft = (width - showPicWidth) / 2;
		} else {
			// Otherwise the image is first scaled to full screen width. Example: 2000 by 1000 on
			// width 1080 becomes 1080 by 540.
			startPicHeight = startPicHeight * width / startPicWidth;
			startPicWidth = width;
			// Images over three times taller than wide keep full width, and the margins keep
			// whatever values they held before.
			if (startPicHeight > startPicWidth * 3) {
				showPicHeight = startPicHeight;
				showPicWidth = startPicWidth;
			} else {

				// 长宽调整
				if (height > startPicHeight) {
					showMarginTop = (height - startPicHeight) / 2;
					showMarginLeft = 0;
				} else {
					showMarginTop = 0;
					startPicWidth = startPicWidth * height / startPicHeight;
					startPicHeight = height;
					showMarginLeft = (width - startPicWidth) / 2;
				}
				showPicHeight = startPicHeight;
				showPicWidth = startPicWidth;
				
				if(showPicHeight > height) {
					showMarginTop = (height - showPicHeight) / 2;
				}
				
				if(showPicWidth > width) {
					showMarginLeft = (width - showPicWidth) / 2;
				}
			}
		}
	}

	private void configShow(int originShowWidth, int originShowHeight) {
		int height = screenHeight;
		int width = screenWidth;
		showMarginLeft = 0;
		showMarginTop = 0;
		// Example: current width 300 and SCALE 1.1 give 330, and the height follows the start
		// aspect ratio.
		showPicWidth = (int) (originShowWidth * SCALE);
		showPicHeight = showPicWidth * startPicHeight / startPicWidth;

		// The size never drops below the start size and is capped at 90% of the screen, height
		// first, then width, each time keeping the aspect ratio.
		if (showPicHeight < startPicHeight || showPicWidth < startPicWidth) {
			showPicHeight = startPicHeight;
			showPicWidth = startPicWidth;
		}
		
		if(showPicHeight >= screenHeight * 0.9) {
			showPicHeight = (int) (screenHeight * 0.9);
			showPicWidth = showPicHeight * startPicWidth / startPicHeight;
		}
		
		if(showPicWidth >= screenWidth * 0.9) {
			showPicWidth = (int) (screenWidth * 0.9);
			showPicHeight = showPicWidth * startPicHeight / startPicWidth;
		}
		
		// Margins center the image when it is smaller than the screen and stay 0 otherwise.
		if(showPicHeight < height) {
			showMarginTop = (height - showPicHeight) / 2;
		}
		
		if(showPicWidth < width) {
			showMarginLeft = (width - showPicWidth) / 2;
		}

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init() {

		screenDensity = getResources().getDisplayMetrics().density;
		screenHeight = GlobalField.screenHeight;
		screenWidth = GlobalField.screenWidth;
		// This view is the detector's listener, so onScaleBegin and onScale receive the pinch.
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// Script is needed both to set the image source after loading and to resize it during a
		// pinch.
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSupportZoom(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setDisplayZoomControls(false);
		getSettings().setBuiltInZoomControls(true);
		int density = getResources().getDisplayMetrics().densityDpi;
		ZoomDensity scaleMode = ZoomDensity.MEDIUM;

		// Maps the density bucket to a default zoom; densities other than these three keep MEDIUM.
		switch (density) {
		case DisplayMetrics.DENSITY_HIGH:
			scaleMode = ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_LOW:
			scaleMode = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			scaleMode = ZoomDensity.MEDIUM;
			break;
		default:
			break;
		}

		getSettings().setDefaultZoom(scaleMode);
		setBackgroundColor(Color.BLACK);
		clearCache(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// escape the path so it stays inside the script's string literal
				String jarUrl = "file://" + String.valueOf(imagePath)
						.replace("\\", "\\\\").replace("\"", "\\\"");

				String jsCodeNeedHeight = "javascript:(function () {"
						+ "function aFunc(){"
						+ "document.getElementById(\"mg\").src=\"" + jarUrl
						+ "\";"
						+ "document.getElementById(\"mg\").width=" + showPicWidth + ";"
						+ "} " + "setTimeout(aFunc,200);" + "})();";

				loadUrl(jsCodeNeedHeight);
			}

		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The same small-image test as configStart; returning the detector's result keeps the
		// WebView's own scrolling and zoom away from these images.
		if (startPicHeight * 3 < screenHeight && startPicWidth * 3 < screenWidth) {
			return mScaleGestureDetector.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Last and current spans start equal, so the first onScale measures change from the
		// gesture's start.
		lastSpanX = detector.getCurrentSpanX();
		lastSpanY = detector.getCurrentSpanY();
		spanX = detector.getCurrentSpanX();
		spanY = detector.getCurrentSpanY();
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		spanX = detector.getCurrentSpanX();
		spanY = detector.getCurrentSpanY();

		// Example: spans going from 3,4 to 6,8 give distances 5 and 10, so SCALE becomes 2.0 for
		// this step.
		double stepOld = Math.sqrt((lastSpanX * lastSpanX)
				+ (lastSpanY * lastSpanY));
		double stepNew = Math.sqrt((spanX * spanX) + (spanY * spanY));
		lastSpanX = spanX;
		lastSpanY = spanY;

		// A zero previous span leaves SCALE at its last value.
		if (stepOld != 0) {
			SCALE = stepNew / stepOld;
		}

		// do not shrink below the start size
		if ((showPicHeight < startPicHeight || showPicWidth < startPicWidth)
				&& SCALE < 1) {
			return false;
		}
		
		// do not grow beyond 90% of the screen
		if ((showPicHeight >= screenHeight * 0.9 || showPicWidth >= screenWidth * 0.9) && SCALE > 1) {
			return false;
		}

		configShow(showPicWidth, showPicHeight);
		String jsCode = "javascript:(function () {"
				+ "for( var i = 0; i < document.images.length; i++ ) {"
				+ "var img = document.images[i];" + "img.style.width = "
				+ showPicWidth + "+\"px\";" + "img.style.height=" + showPicHeight
				+ "+\"px\";";

		// Every image on the page gets the same size and margins.
		jsCode += "img.style.marginLeft=" + showMarginLeft + "+\"px\";";

		// Only a negative top margin is written; otherwise it is 0 and the table cell's vertical
		// centering places the image.
		if (showMarginTop < 0) {
			jsCode += "img.style.marginTop=" + showMarginTop + "+\"px\";";

		} else {
			jsCode += "img.style.marginTop=0+\"px\";";
		}
		jsCode += "img.style.display='block';" + "}" + "})();";

		loadUrl(jsCode);
		return true;

	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Screen fields are reread before loadImg so configStart fits the image to the new
		// orientation.
		screenHeight = GlobalField.screenHeight;
		screenWidth = GlobalField.screenWidth;
		loadImg(imagePath);
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	private void disableDisplayZoomControls() {
		// Honeycomb and later expose setDisplayZoomControls; older versions fall back to
		// setZoomControlGone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PackageManager pm = getContext().getPackageManager();
			boolean shouldDisplayZoomControls = false;

			// zoom controls are only shown on devices without multitouch
			if (!pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
					&& !pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT)) {
				shouldDisplayZoomControls = true;
			}
			getSettings().setDisplayZoomControls(shouldDisplayZoomControls);
		} else {
			setZoomControlGone(this);
		}
	}

	public void setZoomControlGone(View view) {
		Class classType;
		Field field;
		try {
			classType = WebView.class;
			// Reflection swaps the WebView's private zoom controller for one whose controls are
			// hidden; any failure is printed and the original controller stays.
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

	}

}
