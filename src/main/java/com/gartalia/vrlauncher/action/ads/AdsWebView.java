/*
 * Shows a web page inside this activity. The address comes either from the path of a launching URI
 * or from the "link" and "title" intent extras. onCreate fills link and title, then init sets up
 * the WebView, loads the link and keeps later navigation in the same view. When no title was
 * supplied, each page's own title becomes the activity title.
 */
package com.gartalia.vrlauncher.action.ads;

import android.net.http.SslError;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.valrador.vrstore.R;

public class AdsWebView extends BaseActionBarActivity {
	private ClassLogger log = new ClassLogger(AdsWebView.class);
	private WebView mWebView;
	private String link;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.debug("AdsWebView onCreate");
		setContentView(R.layout.activity_ads_webview);
		// A non-null scheme means a URI launch: the path minus its first character is loaded, so a
		// path "/page" gives the link "page", and the title stays empty.
		if (getIntent().getScheme() != null) {
			Uri data = getIntent().getData();
			String path = data.getPath();
			log.debug("path=" + path);
			title = "";
			link = path.substring(1);
		} else {
			link = getIntent().getStringExtra("link");
			title = getIntent().getStringExtra("title");
			setTitle(title);
		}
		init();
	}

	private void init()
	{
		mWebView = (WebView) findViewById(R.id.ads_webview);
		WebSettings settings = mWebView.getSettings();
		// 打开js支持
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		log.debug("link=" + link);
		// With a null or empty title, the chrome client copies each title that a loaded page
		// reports into the activity title.
		if (title == null || title.equals("")){
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					setTitle(title);
				}
			});
		}
		mWebView.loadUrl(link);
		mWebView.setWebViewClient(new WebViewClient() {
		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当点击链接后让新网页继续显示到当前webView中
				view.loadUrl(url);
				log.debug("link=" + url);
				// Returning true after loading the URL ourselves tells the WebView that the
				// navigation has been handled, so it does not start a separate load.
				return true;
			}
			
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.proceed();
			}
			
		});
	}

}
