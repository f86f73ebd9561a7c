/*
 * Shows a payment page in a dialog's WebView and turns a marker the page writes into success or
 * cancel callbacks. show() starts loading the stored URL. The WebViewClient keeps every followed
 * link inside the same view and swaps the view for a spinner while a page loads. After each
 * finished page it runs a script that passes the text of the element with id "result" to
 * ResultJavaScriptInterface.check. check reacts only while the page that last started loading has,
 * through PaymentPaypal.origin, the same origin as the starting URL; onPageStarted writes that
 * value to pageOrigin.
 */
package de.fenmelix.alternate.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.fenmelix.alternate.PaymentPaypal;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.constants.Dialogs;

public class PayPalDialog extends AlternateDialog {

	public static interface PaymentSuccessListener {
		public void onSuccess();
	}

	public static interface PaymentCancelledListener {
		public void onCancel();
	}

	private String payPalUrl;
	/** Origin of the page that started loading last; only the payment page's own origin may report the result. */
	private volatile String pageOrigin;
	private WebView webView;
	private View spinner;
	private PaymentSuccessListener onPaymentSuccessListener;
	private PaymentCancelledListener onPaymentCancelledListener;

	public PayPalDialog(Context context, String payPalURL) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		setContentView(R.layout.dlg_payment_paypal);

		payPalUrl = payPalURL;
		spinner = findViewById(R.id.payment_paypal_spinner);

		webView = (WebView) findViewById(R.id.payment_paypal_webview);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The script run in onPageFinished calls this object by the name "ResultChecker", so both
		// sides must be renamed together or no result ever arrives.
		webView.addJavascriptInterface(new ResultJavaScriptInterface(),
				"ResultChecker");
		webView.setWebChromeClient(new WebChromeClient() {
		});

		webView.getSettings().setUseWideViewPort(false);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps the navigation in this view instead
			// of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// This is set when each page begins, so a result reported later is judged against
				// the page actually shown.
				pageOrigin = PaymentPaypal.origin(url);
				PayPalDialog.this.webView.setVisibility(View.GONE);
				PayPalDialog.this.spinner.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				PayPalDialog.this.spinner.setVisibility(View.GONE);

				// hands the content of the page's "result" element to ResultChecker.check
				PayPalDialog.this.webView
						.loadUrl("javascript:window.ResultChecker.check(("
								+ "document.getElementById('result'))? document.getElementById('result').innerHTML : ''"
								+ ")");

				PayPalDialog.this.webView.setVisibility(View.VISIBLE);

				webView.debugDump();
			}
		});
	}

	@Override
	public void show() {
		webView.getSettings().setUseWideViewPort(false);
		// Loading starts before the dialog appears, so the spinner switched on by onPageStarted
		// covers the first page.
		webView.loadUrl(payPalUrl);

		super.show();
	}

	class ResultJavaScriptInterface {

		/**
		 * When the page has no result element, the script sends an empty string, which matches
		 * neither prefix and does nothing. Matching is by prefix only, so "SUCCESS" followed by
		 * any text counts as success.
		 */
		public void check(String s) {
			if (s != null && PaymentPaypal.origin(payPalUrl).equals(pageOrigin)) {
				if (s.startsWith("SUCCESS")) {
					if (PayPalDialog.this.isShowing()) {
						PayPalDialog.this.dismiss();
					}
					// Without a success listener the user only gets a toast.
					if (PayPalDialog.this.onPaymentSuccessListener != null) {
						PayPalDialog.this.onPaymentSuccessListener.onSuccess();
					} else {
						Toast.makeText(
								getContext(),
								getContext()
										.getResources()
										.getString(
												R.string.checkout_complete_checkout_ok_alert_text),
								Toast.LENGTH_LONG).show();
					}
				}
				// A cancel leaves the dialog open, so closing it is up to the listener.
				if (s.startsWith("CANCEL")) {
					if (PayPalDialog.this.onPaymentCancelledListener != null) {
						PayPalDialog.this.onPaymentCancelledListener.onCancel();
					}
				}
			}
		}

		public void show(String url) {
			Log.w(PayPalDialog.class.getSimpleName(), url);
		}

	}

	public PaymentSuccessListener getOnPaymentSuccessListener() {
		return onPaymentSuccessListener;
	}

	public void setOnPaymentSuccessListener(
			PaymentSuccessListener onPaymentSuccessListener) {
		this.onPaymentSuccessListener = onPaymentSuccessListener;
	}

	public PaymentCancelledListener getOnPaymentCancelledListener() {
		return onPaymentCancelledListener;
	}

	public void setOnPaymentCancelledListener(
			PaymentCancelledListener onPaymentCancelledListener) {
		this.onPaymentCancelledListener = onPaymentCancelledListener;
	}

	@Override
	protected int getDialogId() {
		return Dialogs.PAYPAL;
	}

}
