/*
 * Shows a URI from the intent in a full-screen, hardware-accelerated WebView with JavaScript and
 * plugins enabled. When IS_FLASH is set and the plugin package is not installed, it shows an
 * install dialog instead of loading; otherwise it loads the URI behind a progress dialog. The back
 * key walks the web history first. Pressing back, leaving the app and destruction each destroy the
 * WebView and finish the activity.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tordevio.wkbase.WkFramework;

import java.util.List;

public class MyPlayer extends BasePage {
	ProgressDialog progressDialog;
	WebView webView;
	String uri;
	boolean isFlash;

	private LinearLayout createWebLayout() {
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		webView = new WebView(activity);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		linearLayout.addView(webView);

		return linearLayout;
	}

	/**
	 * Scans every installed package for an exact match on the plugin package name; only the name
	 * is compared.
	 */
	private boolean hasFlashPlugin() {
		final String FLASH_PKG_NAME = "com.adobe.flashplayer";
		PackageManager packageManager = activity.getPackageManager();
		List<PackageInfo> pinfo = packageManager
				.getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo pi : pinfo) {
			if (FLASH_PKG_NAME.equals(pi.packageName))
				return true;
		}
		return false;
	}

	public void showFlashInstallDialog(Activity mContext) {
		// Touching outside the dialog does not dismiss it, so the user is led to one of the two
		// buttons.
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setTitle("温馨提示");
		b.setMessage("您未安装flash Player插件！");
		b.setPositiveButton("去市场安装", new MarketInstallClickListener(this, mContext));

		b.setNegativeButton("取消", new CancelClickListener(this));
		AlertDialog ad = b.create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

	@Override
	public boolean onBackPressed() {
		webView.destroy();
		activity.finish();
		System.gc();
		return super.onBackPressed();
	}

	@Override
	public void onCreate(WkFramework framework, Activity activity) {
		super.onCreate(framework, activity);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		Intent intent = activity.getIntent();
		uri = intent.getStringExtra("URI");
		isFlash = intent.getBooleanExtra("IS_FLASH", false);
		activity.setContentView(createWebLayout());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new FlashWebViewClient(this));
		webView.setWebChromeClient(new FlashWebChromeClient(this));

		// The install dialog appears only for flash content without the plugin; then no progress
		// dialog is created and nothing is loaded, so progressDialog stays null, which onDestroy
		// checks for.
		if (!hasFlashPlugin() && isFlash) {
			showFlashInstallDialog(activity);
		} else {
			progressDialog = ProgressDialog.show(activity, "请稍等...", "加载中...", true);
			webView.loadUrl(uri);
		}
	}

	@Override
	public void onDestroy() {
		// 在页面销毁时，webview跟着销毁
		if (progressDialog != null)
			progressDialog.dismiss();
		webView.destroy();
		activity.finish();
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back with web history navigates back inside the WebView and consumes the key; otherwise
		// the base class decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onUserLeaveHint() {
		// 在页面没销毁就点击其他程序时，webview要自己销毁
		webView.destroy();
		activity.finish();
		System.gc();
		super.onUserLeaveHint();
	}
}
