/*
 * Shows one image, given by absolute URL in the intent, in a WebView that can be zoomed. onCreate
 * checks the URL, sets up zoom settings and shows a spinner. LoadImageTask downloads the file
 * through ImageCache in the background; then, on the UI thread, the local file URI is wrapped in a
 * small HTML page and the spinner is swapped for the WebView.
 */
package de.fenmelix.alternate;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache;

import java.io.File;

public class ImageZoom extends BackendDependendActivity {

	public static final String PARAM_ABS_IMAGE_URL = "imageUrl";

	/**
	 * Cache file type for the download; it always uses the big product picture type.
	 */
	private DiskCache.FileType fileType = DiskCache.FileType.PRODPIC_BIG;
	private String url;
	private View spinner;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			this.url = b.getString(PARAM_ABS_IMAGE_URL);
		}

		// A missing URL, or one of 5 characters or fewer, closes the screen before any load.
		if (url == null || url.length() <= 5) {
			finish();
			return;
		}
		
		spinner = findViewById(R.id.dlg_imgage_big_spinner);
		webView = (WebView) findViewById(R.id.dlg_imgage_big_web);
		// Wide viewport with overview mode first fits the image to the screen, and the zoom
		// settings allow enlarging it.
		webView.getSettings().setBuiltInZoomControls(true);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		showSpinner();
		new LoadImageTask().execute();
	}

	private void showSpinner() {
		spinner.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}

	private void showWebView() {
		webView.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.GONE);
	}

	private class LoadImageTask extends AsyncTask<Void, Void, Uri> {

		@Override
		protected Uri doInBackground(Void... params) {
			return downloadImageLoadLocal(url);
		}

		@Override
		protected void onPostExecute(Uri uri) {
			if (!isCancelled()) {
				loadIntoWebView(uri);
				showWebView();
			}
		}

		private Uri downloadImageLoadLocal(String url) {
			// Downloads through loadAndStoreUncached with both size arguments 0 and turns the
			// stored file into a file URI for the WebView.
			File fd = ImageCache.loadAndStoreUncached(url, fileType, 0, 0);
			return Uri.fromFile(fd);
		}

		private void loadIntoWebView(Uri uri) {
			// The image is centered in a minimal page that points at the local file.
			String html = "<html><body><div style='text-align:center;'><img src='"
					+ uri.toString() + "' /></div></body></html>";
			webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		}
	}
}
