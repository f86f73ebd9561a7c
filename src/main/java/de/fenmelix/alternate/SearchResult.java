/*
 * Runs a product search for the text passed in the intent and shows the matches. onCreate starts
 * PerformSearchTask, whose result sets foundProductIds and then calls resultsFound or
 * noResultsFound; a list click maps the row position back into that same list to open product
 * details. Without intent extras the screen closes at once.
 */
package de.fenmelix.alternate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.fenmelix.alternate.control.adapter.ListingProductAdapter;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.SearchResultLoader;

import java.util.Collections;
import java.util.List;

public class SearchResult extends AlternateActivity {
	public static final String PARAM_SEARCH_TEXT = "searchText";

	private String searchText;
	private SearchResultLoader searcher = new SearchResultLoader();
	ListingProductAdapter listingAdapter;
	/**
	 * Starts empty and is replaced only by a non-empty search result; the list adapter is built
	 * from this list, so row positions index it directly.
	 */
	List<Integer> foundProductIds = Collections.emptyList();
    ListView list;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_result);
		init();
		
		// Navigate to results:
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			searchText = (String)extras.get(PARAM_SEARCH_TEXT);
			// The task starts before list is assigned; that is fine, because onPostExecute runs on
			// the UI thread only after onCreate has returned.
			new PerformSearchTask(searchText).execute((Void)null);
			((TextView)findViewById(R.id.search_result_title)).setText(Html.fromHtml(getResources().getString(R.string.search_result_title, searchText)));
			list = (ListView)findViewById(R.id.search_result_list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, final View arg1, final int arg2, final long arg3) {
					navigateToProductDetails(foundProductIds.get(arg2));
				}
			});
		} else {
			finish();
		}
	}
	
	private void resultsFound() {
		findViewById(R.id.search_result_spinner).setVisibility(View.GONE);
		// Several hits are listed; exactly one hit opens its details directly and closes this
		// screen, so going back skips it. The empty case never reaches here, because onPostExecute
		// handles it first.
		if (foundProductIds.size() > 1) {
			listingAdapter = new ListingProductAdapter(this, foundProductIds, list);
			list.setAdapter(listingAdapter);
			findViewById(R.id.search_result_list).setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		} else {
			navigateToProductDetails(foundProductIds.get(0));
			finish();
		}
	}
	
	private void noResultsFound() {
		findViewById(R.id.search_result_spinner).setVisibility(View.GONE);
		// Showing the dialog may throw; the failure is only logged, leaving the screen without a
		// dialog. The dialog's button finishes the activity.
		try {
			new AlertDialog.Builder(this)
				.setTitle(R.string.search_result_no_result_dlg_title)
				.setMessage(R.string.search_result_no_result_dlg_text)
				.setNeutralButton(R.string.search_result_no_result_dlg_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
		} catch (Exception e) {
			Log.w(Alternate.LOG_TAG,"", e);
		}
	}
	
	private class PerformSearchTask extends AsyncTask<Void, Void, List<Integer>> {
		private String searchText;
		
		@Override
		protected void onCancelled() {
			// Retries through backendGone with a new task for the same search text.
			backendGone(new PerformSearchTask(searchText));
		}

		public PerformSearchTask(String searchText) {
			super();
			this.searchText = searchText;
		}

		@Override
		protected List<Integer> doInBackground(Void... params) {
			List<Integer> result = Collections.emptyList();
			try {
				result = searcher.searchProductIds(searchText);
			} catch (BackendUnavailableException e) {
				// On BackendUnavailableException the task cancels itself and returns the empty
				// default list.
				cancel(true);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List<Integer> result) {
			if (isCancelled()) {
				onCancelled();
			} else if (!result.isEmpty()) {
				foundProductIds = result;
				resultsFound();
			} else {
				noResultsFound();
			}
		}
	}
}
