/*
 * Shows work reports from the server in a WebView and switches between the weekly, monthly and
 * daily lists from a title popup. onCreate takes the user id from cached login data, signs it as
 * an uppercase MD5 of the id plus a fixed suffix, and loads the weekly list URL. Each popup choice
 * rebuilds the URL with reportType 1, 2 or 3, reapplies the WebView settings and reloads after
 * clearing the cache and session cookies. The back key walks WebView history before closing the
 * activity, and downloads go to WebviewDownLoadListener.
 */
package com.synerex.mobile.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.TitlePopup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeekContentActivity extends WrapActivity {

	private WebView webView;
	String userId;
	String Config_AUTHMD5;
	protected LinearLayout centerTitle;

	// 下拉框
	private TitlePopup titlePopup;
	private ImageView title_maintitle_drop_iv;
	private TextView textView;
	private String week;
	private LinearLayout week_hint_ll;
	/**
	 * Taken from the intent's isSetUp extra; it only decides whether week_hint_ll is shown.
	 */
	private boolean isSetUp = false;

	// 监听键盘返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back first steps through page history; only when there is none is the activity closed,
		// and in both cases the key is reported as handled.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppContext.getInstance().finishOneActivity(this);
		} else {
			// Keys other than back keep the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSetUp = getIntent().getBooleanExtra("isSetUp", false);
		setContentView(R.layout.week_themebrowse);
		webView = (WebView) findViewById(R.id.webview_week);
		webView.setVisibility(View.VISIBLE);
		week_hint_ll = (LinearLayout) findViewById(R.id.week_hint_ll);
		if (isSetUp) {
			week_hint_ll.setVisibility(View.VISIBLE);
		} else {
			week_hint_ll.setVisibility(View.GONE);
		}
		setWebView();

		// Stays empty when no login data is cached; the URL then carries an empty userId and the
		// hash of the suffix alone.
		userId = "";
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople cp = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			userId = cp.getUserId();
		}
		String md5_new = userId + "AUTH_SALT";
		// auth is derived from userId, so the two must be recomputed together whenever userId
		// changes.
		Config_AUTHMD5 = Util.md5(md5_new).toUpperCase();
		week = "http://www.app-server.example/m/workreportclient!workReportList?reportType=1&userId="
				+ userId + "&auth=" + Config_AUTHMD5;

		// 通过反射开启文件URL的通用访问（API 16 及以上）
		try {
			// The file-URL access setter is looked up reflectively and only from API 16 on; a
			// missing method raises NoSuchMethodException, which is logged like the other
			// failures, and the page still loads.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Class<?> clazz = webView.getSettings().getClass();
				Method method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(webView.getSettings(), true);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Clearing the cache and session cookies before loading keeps the report page from being
		// served from cache or with an earlier session's cookies.
		webView.clearCache(true);
		CookieManager.getInstance().removeSessionCookie();
		webView.loadUrl(week);
		// Set after loadUrl; the listener gets the same userId that went into the URL.
		webView.setDownloadListener(new WebviewDownLoadListener(this, userId));

	}

	@Override
	protected void onResume() {
		// Delegates to WrapActivity's overload that takes the activity; onPause, onStart and
		// onStop do the same.
		super.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop(this);
	}

	private void setWebView() {

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); // 这个属性和上一个属性一起用才能使页面自适应屏幕宽度。
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every link loads inside this WebView, and returning true stops the system from
				// handing it to another app.
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView webView, String url) {

			}

		}

		);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		(leftTitle).removeAllViews();
		rightTitle.removeAllViews();

		centerTitle = (LinearLayout) findViewById(R.id.basecenter_title);
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				(int) (screenWidth * 5.0 / 10), LinearLayout.LayoutParams.MATCH_PARENT);
		centerTitle.setLayoutParams(layoutParams);

		title_maintitle_drop_iv = (ImageView) findViewById(R.id.title_maintitle_drop_iv);
		title_maintitle_drop_iv.setVisibility(View.VISIBLE);

		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("周报");
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction("周报");
		titlePopup.addAction("月报");
		titlePopup.addAction("日报");

		// Positions 0, 1 and 2 map to reportType 1, 2 and 3, following the order in which the
		// actions were added; any other position keeps the current URL and just reloads it.
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					textView.setText("周报");
					// userId and auth are re-read only while userId is still empty, so an id read
					// in onCreate stays in use.
					if (TextUtils.isEmpty(userId)) {
						if (Util.webUtil
								.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							ContactPeople cp = (ContactPeople) Util.webUtil
									.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							userId = cp.getUserId();
						}
						String md5_new = userId + "AUTH_SALT";
						Config_AUTHMD5 = Util.md5(md5_new).toUpperCase();
					}
					week = "http://www.app-server.example/m/workreportclient!workReportList?reportType=1&userId="
							+ userId + "&auth=" + Config_AUTHMD5;
					break;
				case 1:
					if (TextUtils.isEmpty(userId)) {
						if (Util.webUtil
								.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							ContactPeople cp = (ContactPeople) Util.webUtil
									.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							userId = cp.getUserId();
						}
						String md5_new = userId + "AUTH_SALT";
						Config_AUTHMD5 = Util.md5(md5_new).toUpperCase();
					}
					week = "http://www.app-server.example/m/workreportclient!workReportList?reportType=2&userId="
							+ userId + "&auth=" + Config_AUTHMD5;
					textView.setText("月报");
					break;
				case 2:
					if (TextUtils.isEmpty(userId)) {
						if (Util.webUtil
								.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							ContactPeople cp = (ContactPeople) Util.webUtil
									.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							userId = cp.getUserId();
						}
						String md5_new = userId + "AUTH_SALT";
						Config_AUTHMD5 = Util.md5(md5_new).toUpperCase();
					}
					week = "http://www.app-server.example/m/workreportclient!workReportList?reportType=3&userId="
							+ userId + "&auth=" + Config_AUTHMD5;
					textView.setText("日报");
					break;
				default:
					break;
				}
				webView.setVisibility(View.VISIBLE);
				// Reapplies onCreate's WebView setup before the reload; the download listener set
				// in onCreate stays attached.
				setWebView();
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						Class<?> clazz = webView.getSettings().getClass();
						Method method = clazz.getMethod(
								"setAllowUniversalAccessFromFileURLs",
								boolean.class);
						if (method != null) {
							method.invoke(webView.getSettings(), true);
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				webView.clearCache(true);
				CookieManager.getInstance().removeSessionCookie();
				webView.loadUrl(week);
			}
		});

		// Tapping anywhere in the widened centre title opens the report-type popup anchored to it.
		centerTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				titlePopup.show(view);
			}
		});
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar's back button finishes the activity directly, unlike the hardware
				// back key, which first walks WebView history.
				finish();
			}
		});
	}
}
