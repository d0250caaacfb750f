/*
 * Hosts a full-screen, portrait bank payment page in a WebView and reports the outcome to
 * PayReporter. onCreate reads the PayEntry from the intent and then calls initViews, which builds
 * the bank URL from the entry's publisher and fields, shows a loading dialog and wires the WebView
 * clients and the "entry" JavaScript bridge. The page reports back through
 * JsCallbackBridge.callback, which only acts while the current page is on the same host as the
 * starting URL. Cancelling through the back button or a double back press reports a user cancel
 * before finishing. PaySessionTracker is marked active once the page is set up and inactive in
 * onDestroy.
 */
package com.lanrevan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevan.client.result.PayReporter;
import com.lanrevan.config.PayCommonParams;
import com.lanrevan.config.PaySessionTracker;
import com.lanrevan.core.log.PayLogger;
import com.lanrevan.core.util.ResourceHelper;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.PayRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WEB页面加载界面<br/>
 * 
 */
public class BankActivity extends Activity {
	WebView	webView;

	Button	backButton;

	Button	completeButton;

	private PayEntry entry;

	TextView errorText;

	/**
	 * Delay in milliseconds before timeoutTask runs after each page load starts, both in initViews
	 * and in refresh.
	 */
	int retryDelayMs = 1000;

	int timeoutMs = 30000;

	/**
	 * Set to true by BankWebViewClient.onPageFinished once any page has finished loading.
	 */
	boolean	pageLoaded	= false;

	Handler	handler	= new Handler();

	Runnable timeoutTask = new BankTimeoutTask(this);

	/**
	 * Time of the last back press, which onBackPressed compares against to detect a second press
	 * within 2000 ms.
	 */
	private long lastBackPressTime;

	/**
	 * Host of the starting bank URL, which isBankPage uses to decide whether a JavaScript callback
	 * comes from the bank page.
	 */
	private String bankHost;

	/**
	 * Volatile because onPageStarted writes it on the UI thread while JsCallbackBridge.callback
	 * reads it on the thread WebView uses for JavaScript calls.
	 */
	private volatile String currentPageUrl;

	/**
	 * 初始化视图
	 * 
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	private void initViews() {
		webView = findViewById(ResourceHelper.getResId(this, "id", "wb_content"));
		errorText = findViewById(ResourceHelper.getResId(this, "id", "tv_error"));
		webView.setBackgroundColor(Color.WHITE);
		backButton = findViewById(ResourceHelper.getResId(this, "id", "btn_back"));
		completeButton = findViewById(ResourceHelper.getResId(this, "id", "btn_complete"));

		/**
		 * webview显示
		 * */
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The bridge is exposed to page script as window.entry, so the page calls
		// entry.callback(json).
		webView.addJavascriptInterface(new JsCallbackBridge(), "entry");

		String url = "";

		String query = buildQueryString();

		// If the publisher matches neither "vnbank" nor "idbank", url stays empty and an empty URL
		// is loaded.
		if (entry.getPublisher().equalsIgnoreCase("vnbank"))
			url = PayCommonParams.PayUrls.vnBankUrl + "?" + query;
		else if (entry.getPublisher().equalsIgnoreCase("idbank")) {
			url = PayCommonParams.PayUrls.idBankUrl + "?" + query;
		}
		bankHost = Uri.parse(url).getHost();
		ResourceHelper.showLoading(this, "", "");
		// The timeout task is posted before loading starts, so it runs retryDelayMs after the
		// request even if the page is still loading.
		handler.postDelayed(timeoutTask, retryDelayMs);
		webView.loadUrl(url);
		webView.setWebChromeClient(new BankChromeClient());
		webView.setWebViewClient(new BankWebViewClient());
		backButton.setOnTouchListener(new BankTouchListener(BankActivity.this));
	}

	/**
	 * Returns true only when the last started page has the same host as bankHost, compared
	 * ignoring case; it is false before any page has started or when bankHost is null or empty.
	 */
	private boolean isBankPage() {
		String pageUrl = currentPageUrl;
		if (pageUrl == null || TextUtils.isEmpty(bankHost)) {
			return false;
		}
		return bankHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}

	/**
	 * 构造查询语句
	 * 
	 * @return 返回查询语句
	 */
	private String buildQueryString() {
		// Every pair starts with "&", so the URL reads base?&productId=...; each value is
		// percent-encoded with Uri.encode.
		StringBuilder sb = new StringBuilder();
		sb.append("&productId=" + Uri.encode(PayCommonParams.getProductId()));

		sb.append("&price=").append(Uri.encode(entry.getPrice()));
		sb.append("&promotionId=").append(Uri.encode(PayCommonParams.getPromotionId()));
		sb.append("&transactionId=" + Uri.encode(entry.getTransactionId()));
		sb.append("&propsName=" + Uri.encode(entry.getPropsName()));
		sb.append("&msisdn=" + Uri.encode(entry.getMsisdn()));
		sb.append("&customerId=" + Uri.encode(entry.getCustomId()));

		return sb.toString();
	}
	/**
	 * 返回按钮的监听，按钮为"Cancel"时上报用户取消
	 */
	public void backto(View view) {
		Button btn = (Button) view;
		if(btn.getText().toString().equals("Cancel")){
			final PayRecord record = new PayRecord(this, entry.getCurrency(), 0, entry.getTransactionId());
			record.desc = "User cancel";
			record.setCPPayType(entry.getPublisher());
			try {
				// On a non-numeric price, setPrice is skipped and the cancel report is still sent.
				record.setPrice(Integer.parseInt(entry.getPrice()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			PayReporter.instance.report(14, 603, 0, record);
		}
		BankActivity.this.finish();

		
	}

	/**
	 * 关闭加载对话框后结束界面
	 * 
	 */
	@Override
	public void finish() {
		// Dismissing here covers every way the activity finishes, so the loading dialog from
		// initViews or refresh does not outlive it.
		ResourceHelper.dismissLoading();
		super.finish();
	}

	/**
	 * 按返回键时检查是否可以退到网页历史页面
	 */
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the previous one leaves the page; for example, presses
		// at t and t+1500 ms finish, while presses 2500 ms apart each just go back a page and show
		// the toast.
		if (System.currentTimeMillis() - lastBackPressTime <= 2000) {

			if(backButton.getText().toString().equals("Cancel")){
				final PayRecord record = new PayRecord(this, entry.getCurrency(), 0, entry.getTransactionId());
				record.desc = "User cancel";
				record.setCPPayType(entry.getPublisher());
				try {
					record.setPrice(Integer.parseInt(entry.getPrice()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				PayReporter.instance.report(14, 603, 0, record);
			}
			finish();
			super.onBackPressed();
		} else {
			if(webView.canGoBack()){
				// Going back uses cached pages first; shouldOverrideUrlLoading restores
				// LOAD_DEFAULT on the next navigation.
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webView.goBack();
			}
			Toast.makeText(this, "back press again quit this page in 2 seconds. ", Toast.LENGTH_SHORT).show();
		}
		// Updated on every press, so a third quick press is measured against the second.
		lastBackPressTime = System.currentTimeMillis();
	}

	/**
	 * 屏幕改变时调用，只记录日志
	 * 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PayLogger.debug("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 载入布局
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// entry must be read before initViews, because buildQueryString and the publisher check
		// depend on it.
		entry = (PayEntry) getIntent().getExtras().getSerializable("entry");
		if (entry == null) {
			BankActivity.this.finish();
		} else {
			// The extras are cleared once entry has been read.
			getIntent().getExtras().clear();
			setContentView(ResourceHelper.getResId(this, "layout", "bluep_activity_pay_bank"));
			initViews();
			PaySessionTracker.setActive(true);
		}
	}

	/**
	 * 退出动作，清除网络缓存，结束Dialog显示
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.clearCache(true);
		}
		PaySessionTracker.setActive(false);
		ResourceHelper.dismissLoading();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reloads the current page and restarts the loading dialog and timeout task just as initViews
	 * does for the first load.
	 */
	public void refresh(View view) {
		webView.reload();
		ResourceHelper.showLoading(this, "", "");
		handler.postDelayed(timeoutTask, retryDelayMs);
	}

	class BankWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			// Recording the URL at start, not at finish, means callbacks are judged against the
			// page currently loading.
			currentPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			PayLogger.debug("page load finished:" + url);
			ResourceHelper.dismissLoading();
			pageLoaded = true;
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// LOAD_DEFAULT undoes the cache-first mode set by onBackPressed.
			view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			WebView.HitTestResult mHitTestResult = view.getHitTestResult();
			// Only for a non-empty URL with no hit-test result does it register the bridge again
			// and load the URL in this WebView itself, returning true so WebView does not load it
			// a second time.
			if ((!TextUtils.isEmpty(url)) && (mHitTestResult == null)) {
				webView.addJavascriptInterface(new JsCallbackBridge(), "entry");
				view.loadUrl(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Each override passes alert, before-unload and confirm dialogs to the default WebChromeClient
	 * handling.
	 */
	class BankChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
	}

	class JsCallbackBridge {
		JsCallbackBridge() {}

		@JavascriptInterface
		public void callback(String json) {
			// Callbacks from any page outside the bank host are logged and dropped without a
			// report.
			if (!isBankPage()) {
				PayLogger.debug("callback ignored for page:" + currentPageUrl);
				return;
			}
			try {
				JSONObject result = new JSONObject(json);
				// The status field becomes the report code; for example {"status":1} reports 1 and
				// {} reports 0, while a non-integer status throws JSONException and nothing is
				// reported.
				int type = 0;
				if (result.has("status")) {
					type = result.getInt("status");
				}
				final PayRecord record = new PayRecord(BankActivity.this, entry.getCurrency(), 0, entry.getTransactionId());
				record.setCPPayType(entry.getPublisher());
				try {
					record.setPrice(Integer.parseInt(entry.getPrice()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// JavaScript interface methods run off the UI thread, so the UI work in
				// CallbackRunnable is posted to the UI thread.
				runOnUiThread(new CallbackRunnable(BankActivity.this));
				PayReporter.instance.report(14, type, 0, record);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
