package de.fenmelix.alternate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Activity with webview for paypal payment.
 */
public class PaymentPaypal extends Activity {
	public static final String PARAM_PAYPAL_URL = "url";
	private View spinner;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_paypal);

		spinner = findViewById(R.id.payment_paypal_spinner);

		webView = (WebView) findViewById(R.id.payment_paypal_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.addJavascriptInterface(new ResultJavaScriptInterface(),
				"ResultChecker");
		
		webView.setWebChromeClient(new WebChromeClient() {
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webView.setVisibility(View.GONE);
				spinner.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				spinner.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
				
				webView.loadUrl("javascript:window.ResultChecker.check((document.getElementById('result'))? document.getElementById('result').innerHTML : '');");
				webView.requestFocus(View.FOCUS_DOWN);
			}
		});

		Bundle b = getIntent().getExtras();
		if (b != null) {
			String url = b.getString(PARAM_PAYPAL_URL);
			if (url != null) {
				webView.loadUrl(url);
				return;
			}
		}

		setResult(RESULT_CANCELED);
		finish();
	}

	class ResultJavaScriptInterface {
		public void check(String text) {
			if (text != null) {
				if (text.startsWith("SUCCESS")) {
					setResult(RESULT_OK);
					finish();
				}
				if (text.startsWith("CANCEL")) {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}
	}
}
