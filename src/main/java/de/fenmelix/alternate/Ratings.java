/*
 * Lists the ratings of one product. onCreate needs a positive product id in the extras, otherwise
 * it finishes. LoadItemsTask fetches the ratings from RatingsCache in the background into the
 * ratings field, and listLoaded then fills the list or shows a toast when there are none. A
 * backend failure hands a fresh task to backendGone.
 */
package de.fenmelix.alternate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import de.fenmelix.alternate.bean.Rating;
import de.fenmelix.alternate.control.adapter.RatingsAdapter;
import de.fenmelix.alternate.control.cache.RatingsCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;

import java.util.List;

/**
 * List of all ratings per product
 *
 */
public class Ratings extends BackendDependendActivity {
	
	public static final String PRODUCT_ID_PARAM = "ID"; 
	ListView listView;
	List<Rating> ratings;
	RatingsAdapter ratingsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ratings);
		super.init();
		
		Bundle b = getIntent().getExtras();
		if(b != null) {
			int productId = b.getInt(PRODUCT_ID_PARAM);
			if(productId > 0) {
				listView = (ListView) findViewById(R.id.ratings_list);
				new LoadItemsTask(productId).execute((Void) null);
				return;
			}
		}
		
		finish();
	}
	
	public void listLoaded() {
		// Null and empty both mean no ratings: only a toast appears and the list gets no adapter.
		if(ratings == null || ratings.isEmpty()) {
			Toast.makeText(this, R.string.ratings_no_ratings, Toast.LENGTH_SHORT).show();
			findViewById(R.id.ratings_spinner).setVisibility(View.GONE);
		}
		else {
			listView.setAdapter(ratingsAdapter = new RatingsAdapter(this, ratings));
			findViewById(R.id.ratings_spinner).setVisibility(View.GONE);
			
		}
	}
	
	private class LoadItemsTask extends AsyncTask<Void, Void, Void> {
		private int productId;

		public LoadItemsTask(int productId) {
			this.productId = productId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ratings = RatingsCache.findByProductId(productId);
			} catch (BackendUnavailableException e) {
				// cancel(true) sends this case to onCancelled rather than onPostExecute.
				cancel(true);
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			// A new task with the same product id, since an AsyncTask instance executes only once.
			backendGone(new LoadItemsTask(productId));
		}
		
		@Override
		protected void onPostExecute(Void result) {
			listLoaded();
		}
	}
	

}
