package de.fenmelix.alternate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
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
	/** Origin of the payment page this screen opened; only pages of it may report the result. */
	private String paymentOrigin;
	/** Origin of the page that started loading last. */
	private volatile String pageOrigin;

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
				pageOrigin = origin(url);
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
				paymentOrigin = origin(url);
				webView.loadUrl(url);
				return;
			}
		}

		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Scheme, host and port of the url, e.g. "https://pay.example:8443/x?a=1" gives "https://pay.example:8443".
	 */
	public static String origin(String url) {
		Uri uri = Uri.parse(url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	class ResultJavaScriptInterface {
		public void check(String text) {
			// Pages of other sites, reached through a link, may call the bridge too; they are not heard.
			if (text != null && paymentOrigin.equals(pageOrigin)) {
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
