/*
 * Shows one static content page in a full-screen dialog's WebView; the page is picked by id or by
 * a name in a uri. The constructor resolves the page id and starts LoadContentTask, which fetches
 * the HTML in the background while a spinner covers the view. The task then loads the HTML and
 * swaps the spinner for the page. When no page can be resolved, the show flag is set to false and
 * show() does nothing.
 */
package de.fenmelix.alternate.window;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.constants.Dialogs;
import de.fenmelix.alternate.control.HTMLContentHelper;
import de.fenmelix.alternate.control.cache.StaticContentCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.view.DialogTitleView;

public class StaticWebDialog extends AlternateDialog {

	public static final String PARAM_PAGE_ID = "pageid";

	private DialogTitleView dialogTitle;
	private WebView webView;
	private View spinnerView;

	private boolean show = true;

	public StaticWebDialog(Context context, int pageId, String uri) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		setContentView(R.layout.dlg_static_web);

		dialogTitle = (DialogTitleView) findViewById(R.id.dlg_static_title);
		dialogTitle.setOnLeftTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// without a page id, the page is chosen by the name after "//" in the uri
		if (pageId == 0) {
			String wantedPageName = uri.substring(uri.indexOf("//") + 2);
			if ("gtc".equals(wantedPageName)) {
				pageId = HTMLContentHelper.AGB_ID;
			}
			if ("privacy".equals(wantedPageName)) {
				pageId = HTMLContentHelper.PRIVACY_ID;
			}
			if ("row".equals(wantedPageName)) {
				pageId = HTMLContentHelper.RIGHT_OF_WITHDRAWAL_ID;
			}
		}

		// Names other than the three above leave the id at 0.
		if (pageId == 0) {
			dismiss();
			show = false;
		} else {
			dialogTitle.setTitleText(HTMLContentHelper.getTitle(pageId));

			webView = (WebView) findViewById(R.id.static_web_webview);
			spinnerView = findViewById(R.id.static_web_spinner);

			webView.setVisibility(View.GONE);
			spinnerView.setVisibility(View.VISIBLE);

			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);

			new LoadContentTask(pageId).execute((Void) null);
		}
	}

	@Override
	protected int getDialogId() {
		return Dialogs.STATIC_WEB;
	}

	@Override
	public void show() {
		// This is false only when the constructor found no page.
		if (show) {
			Window window = getWindow();
			// The window is sized to fill the screen before showing.
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			super.show();
		}
	}

	private class LoadContentTask extends AsyncTask<Void, Void, String> {

		private int pageId;

		public LoadContentTask(int pageId) {
			this.pageId = pageId;
		}

		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			try {
				s = StaticContentCache.findByPageId(pageId);
			} catch (BackendUnavailableException bue) {
				// This marks the run cancelled. onCancelled then hands a fresh task to
				// backendGone, since an AsyncTask instance can't be executed again.
				cancel(true);
			}
			return s;
		}

		@Override
		protected void onCancelled() {
			backendGone(new LoadContentTask(pageId));
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				// The base URL gives relative links and resources in the page something to resolve
				// against.
				webView.loadDataWithBaseURL("http://m.shop.example",
						HTMLContentHelper.helpWith(result), "text/html",
						"UTF-8", null);
				spinnerView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}
	}

}
