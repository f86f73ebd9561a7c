/*
 * Displays one image from a URL full screen in a zoomable WebView. The constructor sets up the
 * WebView and starts LoadImageTask. That task stores the image file through ImageCache2 in the
 * background, then loads it into a small HTML page on the UI thread and swaps the spinner for the
 * WebView. Without a URL the dialog marks itself as not to be shown, so a later show() call does
 * nothing.
 */
package de.fenmelix.alternate.window;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.constants.Dialogs;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache2;
import de.fenmelix.alternate.view.DialogTitleView;

import java.io.File;

/**
 * Class for a full-screen dialog for displaying a (big) image.
 */
public class ImageDialog extends AlternateDialog {

	@Override
	protected int getDialogId() {
		return Dialogs.IMAGE;
	}

	private final String url;
	private boolean show = true;
	private View spinner;
	private WebView webView;
	private DiskCache.FileType fileType = DiskCache.FileType.PRODPIC_BIG;

	private DialogTitleView dialogTitle;

	/**
	 * Creates a new instance to fetch the image file from the given URL and
	 * display it full-screen.
	 * 
	 * @param context
	 * @param url
	 * @param fileType
	 */
	public ImageDialog(Context context, final String url,
			DiskCache.FileType fileType) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		setContentView(R.layout.dlg_image_big);
		this.fileType = fileType;
		this.url = url;
		dialogTitle = (DialogTitleView) findViewById(R.id.dlg_static_title);
		dialogTitle.setOnLeftTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// With a null or empty URL no view is set up and no task runs; spinner and webView stay
		// null, and the show flag set below keeps show() from displaying the dialog.
		if (url != null && !url.isEmpty()) {
			spinner = findViewById(R.id.dlg_imgage_big_spinner);
			webView = (WebView) findViewById(R.id.dlg_imgage_big_web);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			showSpinner();

			LoadImageTask task = new LoadImageTask();
			task.execute();
		} else {
			dismiss();
			show = false;
		}
	}

	@Override
	public void show() {
		// The window is set to fill the screen before super.show() on every call that does show.
		if (show) {
			Window window = getWindow();
			window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			super.show();
		}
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
		protected void onPostExecute(final Uri uri) {
			// A cancelled task loads nothing and leaves the spinner showing.
			if (!this.isCancelled()) {
				loadIntoWebView(uri);
				showWebView();
			}
		}

		private Uri downloadImageLoadLocal(String url) {
			// The stored file is turned into a file Uri, which the img tag below references.
			File fd = ImageCache2.loadAndStoreUncached(url, fileType, 0, 0);
			return Uri.fromFile(fd);
		}

		private void loadIntoWebView(final Uri uri) {
			final String html = "<html><body><div style='text-align:center;'>"
					+ "<img src='" + uri.toString() + "' />"
					+ "</div></body></html>";
			// The page holds one centred img tag pointing at the local file, and the zoom and
			// viewport settings from the constructor apply to it.
			webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		}
	}

}
