/*
 * Loads a static HTML page by id and shows it in a WebView, with a spinner until the content
 * arrives. The id comes from the pageid extra or, when that extra is missing or 0, from the name
 * after // in the intent data. LoadContentTask fetches the page from StaticContentCache and then
 * swaps the spinner for the page.
 */
package de.fenmelix.alternate;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import de.fenmelix.alternate.control.HTMLContentHelper;
import de.fenmelix.alternate.control.cache.StaticContentCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;

public class StaticWeb extends AlternateActivity {
	public static final String PARAM_PAGE_ID = "pageid";
	private WebView webView;
	private View spinnerView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_static_web);
		init();
		
		Bundle extras = this.getIntent().getExtras();
		if (extras != null || getIntent().getData() != null) {
			int pageId = extras != null ? extras.getInt(PARAM_PAGE_ID, 0) : 0;
			
			if (pageId == 0) {
				Uri data = getIntent().getData();
				String wantedPageName = data.toString();
				wantedPageName = wantedPageName.substring(wantedPageName.indexOf("//") + 2);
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
			// An unrecognised page name, or no id at all, falls back to AGB_ID.
			if (pageId == 0) {
				pageId = HTMLContentHelper.AGB_ID;
			}
			
			webView = (WebView)findViewById(R.id.static_web_webview);
			spinnerView = findViewById(R.id.static_web_spinner);
			webView.setVisibility(View.GONE);
			spinnerView.setVisibility(View.VISIBLE);
			new LoadContentTask(pageId).execute((Void)null);
		} else {
			finish();
		}
	}
	
	private class LoadContentTask extends AsyncTask<Void, Void, String> {
		private int pageId;
		public LoadContentTask(int pageId) {
			super();
			this.pageId = pageId;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String content = null;
			try {
				content = StaticContentCache.findByPageId(pageId);
			} catch (BackendUnavailableException e) {
				// A backend failure cancels the task with content still null; onCancelled then
				// retries through backendGone with a fresh task for the same page.
				cancel(true);
			}
			return content;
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
	            // helpWith processes the raw content first, and the fixed base URL lets relative
	            // links and resources in the page resolve.
	            webView.loadDataWithBaseURL("https://m.alternate.de", HTMLContentHelper.helpWith(result), "text/html", "UTF-8", null);
	            spinnerView.setVisibility(View.GONE);
	            webView.setVisibility(View.VISIBLE);
			}
		}
	}
}
