/*
 * Shows the signed-in user's wishlist as a list of product ids, with a spinner while loading and
 * an empty-state view when no ids come back. onCreate binds the three views and hands a
 * LoadItemsTask to doAfterLogin. LoadItemsTask fetches ids through WishlistLoader, stores them in
 * productIds, and installs an adapter plus tap and long-press handlers. A tap opens product
 * details; a long press offers a popup whose first entry runs RemoveFromWishlistTask, which starts
 * a fresh LoadItemsTask in onPostExecute, so the list is rebuilt from the backend after each
 * removal. A failed load cancels the task and passes a new LoadItemsTask to backendGone.
 */
package de.fenmelix.alternate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.fenmelix.alternate.control.adapter.ListingProductAdapter;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.WishlistLoader;

import java.util.Collections;
import java.util.List;

public class Wishlist extends AlternateActivity {
	
	private ListView list;
	private View spinner;
    private View emptytext;
	private ListingProductAdapter listingAdapter;
	/**
	 * Ids from the last successful load; the same list object goes to the adapter, so a row
	 * position indexes it directly in both click handlers.
	 */
	private List<Integer> productIds;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        
		init();
		
		// sign in necessary
		loginRequired = true;
       
        list = (ListView)findViewById(R.id.wishlist_list);
        spinner = findViewById(R.id.wishlist_spinner);
        emptytext = findViewById(R.id.wishlist_empty);

        // The views are looked up before this call because LoadItemsTask.onPreExecute changes
        // their visibility as soon as the task starts.
        doAfterLogin(new LoadItemsTask());
    }
	
	/**
	 * Removes one product off the UI thread behind a progress dialog that cannot be dismissed,
	 * then reloads the whole list.
	 */
	private class RemoveFromWishlistTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pd;
        private Context ctx;
        private int productId;

        public RemoveFromWishlistTask(Context ctx, int productId) {
            this.ctx = ctx;
            this.productId = productId;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is kept in pd so onPostExecute can close it once the removal has
            // finished.
            pd = new ProgressDialog(ctx);
            pd.setCancelable(false);
            pd.setTitle(R.string.wishlist_removeProgress_title);
            pd.setMessage(ctx.getResources().getString(R.string.wishlist_removeProgress_text));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A BackendUnavailableException is caught and dropped, so onPostExecute still runs and
            // the reload shows whether the item is actually gone.
            try {
                WishlistLoader loader = new WishlistLoader();
                loader.remove(productId);
            } catch (BackendUnavailableException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // pd.cancel() runs only while the dialog is non-null and still showing.
            if(pd != null && pd.isShowing()) {
                pd.cancel();
            }
            
            // reload listing
            new LoadItemsTask().execute((Void) null);
        }
    }
    
    /**
     * Loads the wishlist ids and switches the screen between its loading, empty and filled states.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, List<Integer>> {
        
        @Override
        protected void onPreExecute() {
            // Resets to the loading state: only the spinner is visible until onPostExecute decides
            // between the list and the empty text.
            list.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            emptytext.setVisibility(View.GONE);
        }

        @Override
        protected List<Integer> doInBackground(Void... params) {
            List<Integer> result;
            try {
                WishlistLoader loader = new WishlistLoader();
                result = loader.load();
            } catch(BackendUnavailableException e) {
                // cancel(true) marks the task cancelled so onCancelled handles the failure; the
                // empty list only gives the method a non-null value to return.
                cancel(true);
                result = Collections.emptyList();
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            // A new task is passed because an AsyncTask instance can be executed only once.
            backendGone(new LoadItemsTask());
        }

        @Override
        protected void onPostExecute(final List<Integer> result) {
            // If onPostExecute is reached after cancellation, this routes it to onCancelled as
            // well.
            if(isCancelled()) {
                onCancelled();
            } else {
            
                productIds = result;
            	
                spinner.setVisibility(View.GONE);
                
                // The list stays GONE from onPreExecute, so an empty result shows only the empty
                // text.
                if(result.isEmpty()) {
                    emptytext.setVisibility(View.VISIBLE);
                } else {
                list.setVisibility(View.VISIBLE);
                listingAdapter = new ListingProductAdapter(getApplicationContext(), result, list);
                list.setAdapter(listingAdapter);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // arg2 is the tapped row's position, which maps to productIds at the same
                        // index.
                        navigateToProductDetails(productIds.get(arg2));
                    }
                });
                list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        
                        // Captured as a final local so the dialog callback still has the id after
                        // this method returns.
                        final int productId = productIds.get(arg2);
                        
                        new AlertDialog.Builder(ctx)
                                .setItems(R.array.wishlist_list_popup, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                        // Entry 0 of wishlist_list_popup starts the removal; any
                                        // other entry closes the popup without action.
                                        case 0:
                                            // führt zu RemoveFromWishlistTask
                                            new RemoveFromWishlistTask(ctx, productId).execute((Void) null);
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                })
                                .show();
                        
                        // return true to tell caller not to open the context menu
                        return true;
                    }
                });
                }
            }
        }
    }
}
