/*
 * Shows the products for a set of navigation ids, or for one tree element, in a chosen sort order,
 * with optional filtering. onCreate reads the intent extras and starts a LoadItemsTask. Its result
 * fills two lists: listingProductIds holds every loaded id, and productIds holds the ids the list
 * shows and the filter narrows. The result also supplies the filter groups. Picking a sort option
 * saves it and reloads, cancelling any running load, while the filter popup starts from a fresh
 * copy of listingProductIds each time it opens.
 */
package de.fenmelix.alternate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.fenmelix.alternate.bean.Filter;
import de.fenmelix.alternate.control.FilterController;
import de.fenmelix.alternate.control.SortOption;
import de.fenmelix.alternate.control.UserPreferences;
import de.fenmelix.alternate.control.adapter.ListingProductAdapter;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.ListingLoader;
import de.fenmelix.alternate.view.FilterPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Listing screen. Loads list of nav ids sorted and lists the items.
 * 
 * 
 */
public class Listing extends AlternateActivity {
	public static final String PARAM_NAV_IDS = "NAV_IDS";
	public static final String PARAM_TREE_ELEMENT_ID = "TREE_ELEMENT_ID";
	public static final String PARAM_NAV_ID_NAME = "NAV_ID_NAME";
	private Context context;
	/**
	 * Unfiltered ids of the last non-empty load; productIds is rebuilt from it whenever the filter
	 * popup opens.
	 */
	private List<Integer> listingProductIds = new ArrayList<Integer>(0);
	/**
	 * Ids the list shows and that item click positions index; restoreFiltered and the filter popup
	 * work on this list.
	 */
	private List<Integer> productIds = new ArrayList<Integer>(0);
	private ListingProductAdapter listingAdapter;
	private ListView list;
	/**
	 * Default until restoreSortingPref finds a saved option.
	 */
	private SortOption sorting = SortOption.RELEVANT;
	private long[] navIds = null;
	private int treeElementId = 0;
	private LoadItemsTask loadItemsTask;
	/**
	 * Filter groups with their selection state; loaded once and then reused by later loads, so
	 * selections survive a re-sort.
	 */
	private List<Filter> filterColumns = null;
	private FilterController filterControl;
	private ImageView filterBtn;
	
	View.OnClickListener filterBtnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Resetting to the full listing first makes each filter pass start from every loaded
			// id rather than from an already narrowed list.
			productIds.clear();
			productIds.addAll(listingProductIds);
			
			final FilterPopup filter = new FilterPopup(filterBtn, filterColumns, productIds);
			filter.setFilterOptionClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					toggleFilterSelection(groupPosition, childPosition);

					filterControl = filter.getFiltered();
					listingAdapter.notifyDataSetChanged();
					
					TextView noResultText = (TextView) findViewById(R.id.listing_no_result);
					
					// The filter-specific message appears only when a filter is active and nothing
					// is left; in every other case the list is shown again.
					if(filterControl.isFiltered() && productIds.isEmpty()) {
						list.setVisibility(View.GONE);
						noResultText.setText(R.string.listing_no_result_cause_filter);
						noResultText.setVisibility(View.VISIBLE);
					}
					else {
						noResultText.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
					}
					filter.dismiss();
					return true;
				}
			});
			filter.setOnDismissListener(new FilterPopup.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					filterControl = filter.getFiltered();
					listingAdapter.notifyDataSetChanged();
				}
			});
			filter.show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listing);
		init();

		context = this;
		restoreSortingPref();

		// Both stay hidden until LoadItemsTask reports a result.
		findViewById(R.id.listing_list).setVisibility(View.GONE);
		findViewById(R.id.listing_no_result).setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		// Without extras nothing is loaded and list and filterBtn stay null, so the screen stays
		// empty.
		if (extras != null) {
			navIds = (long[]) extras.get(PARAM_NAV_IDS);
			String navIdName = (String) extras.get(PARAM_NAV_ID_NAME);
			treeElementId = extras.getInt(PARAM_TREE_ELEMENT_ID);

			((TextView) findViewById(R.id.listing_name)).setText(navIdName);

			list = (ListView) findViewById(R.id.listing_list);
			// The task's onPostExecute runs on the main thread after onCreate returns, so
			// filterBtn, assigned below, is set by the time a result uses it.
			load();

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					// position indexes productIds, so after filtering it maps to the product
					// actually shown in that row.
					navigateToProductDetails(productIds.get(position));

				}
			});
			filterBtn = (ImageView) findViewById(R.id.listing_filterBtn);
			// Shown only once a load returns a non-empty filter list.
			filterBtn.setVisibility(View.GONE);
			findViewById(R.id.listing_sortBtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The checked row is sorting.getIndex() and a click maps back through
							// getByIndex, so an option's index must equal its position in
							// getValuesOrdered.
							String[] choices = new String[SortOption.values().length];
							List<SortOption> options = SortOption.getValuesOrdered();
							for (int i = 0; i < choices.length; i++) {
								choices[i] = getResources().getString(options.get(i).getTextRes());
							}
							AlertDialog dialog = new AlertDialog.Builder(context)
									.setSingleChoiceItems(choices, sorting.getIndex(),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													SortOption sortOpt = SortOption.getByIndex(which);
													changeSorting(sortOpt);
													dialog.cancel();
												}
											}).create();
							dialog.show();
						}
					});
		}

	}
	/**
	 * Simple helper for toggle the selection state on FilterOption selection
	 * @param rowNo FilterRow id
	 * @param valIndex FilterColumn id
	 */
	private void toggleFilterSelection(int rowNo, int valIndex) {
		// Selection is exclusive within one group: every value of row rowNo is cleared, then the
		// clicked one gets the inverse of its old state. With value 2 selected, clicking 2 leaves
		// none selected; clicking 3 selects only 3.
		boolean selected = filterColumns.get(rowNo)
				.getValues().get(valIndex).isSelected();

		for(int i=0; i<filterColumns.get(rowNo).getValues().size(); i++) {
			filterColumns.get(rowNo).getValues().get(i).setSelected(false);
		}

		filterColumns.get(rowNo)
				.getValues().get(valIndex).setSelected(!selected);
	}
	
	/**
	 * Reapply the current filter to the loaded product ids
	 */
	public void restoreFiltered() {
		// Runs the current filterColumns selections over productIds, so a new load keeps the
		// filter the user chose.
		filterControl = new FilterController(productIds);
		filterControl.doFilter(filterColumns);
	}

	/**
	 * Restore sorting option from the user preferences
	 */
	private void restoreSortingPref() {
		// Stored by saveSortingPref as the constant's name and read back with valueOf.
		String str = UserPreferences.load("listing_sortoption");
		if (str != null) {
			SortOption op = SortOption.valueOf(str);
			if (op != null) {
				sorting = op;
			}
		}
	}

	/**
	 * Loads item list in background
	 */
	private void load() {
		// Cancelling keeps an older, slower load from overwriting the result of the newer one; the
		// cancelled task has no ex, so its onCancelled reports nothing.
		if(loadItemsTask != null) {
			loadItemsTask.cancel(true);
		}
		loadItemsTask = new LoadItemsTask(treeElementId, navIds, sorting);
		loadItemsTask.execute();
	}

	/**
	 * Reload list and set new sorting
	 * 
	 * @param newSortOption
	 *            new value
	 */
	private void changeSorting(SortOption newSortOption) {
		sorting = newSortOption;
		// Saved before reloading, so the choice is kept even if the load fails.
		saveSortingPref();
		load();
	}

	/**
	 * Save sorting option in the user preferences
	 */
	private void saveSortingPref() {
		UserPreferences.save("listing_sortoption", sorting.name());
	}

	/**
	 * Loads ids for navids in background.
	 * 
	 * 
	 */
	private class LoadItemsTask extends AsyncTask<Void, Void, ListingTaskResult> {
		/**
		 * Copies of the activity's parameters at construction time, so later changes do not affect
		 * a running load and a retry repeats the same request.
		 */
		private int treeElementId;
		private long[] navIds;
		private SortOption sorting;
		private BackendUnavailableException ex;

		public LoadItemsTask(int treeElementId, long[] navIds, SortOption sorting) {
			this.treeElementId = treeElementId;
			this.navIds = navIds;
			this.sorting = sorting;
		}

		@Override
		protected void onPreExecute() {
			list.setVisibility(View.GONE);
			findViewById(R.id.listing_no_result).setVisibility(View.GONE);
			findViewById(R.id.listing_spinner).setVisibility(View.VISIBLE);
		}

		@Override
		protected ListingTaskResult doInBackground(Void... params) {
			ListingTaskResult taskResult = new ListingTaskResult();
			
			try {
				ListingLoader loader = new ListingLoader();
				// navIds take precedence; treeElementId is used only when no nav ids were passed.
				if (navIds != null) {
					taskResult.productIds = loader.loadListing(navIds, sorting);
				} else {
					taskResult.productIds = loader.loadListing(treeElementId, sorting);
				}
				
				// Filters exist only for a positive tree element id; once loaded they are reused,
				// keeping the selections.
				if(treeElementId > 0) {
					if(filterColumns == null) {
						taskResult.listingFilter = loader.loadFilterForNavId(treeElementId);
					} else {
						taskResult.listingFilter = filterColumns;
					}
				}
			} catch (BackendUnavailableException e) {
				// Remembering the exception lets onCancelled tell a backend failure apart from a
				// cancel issued by load().
				ex = e;
				cancel(true);
			}
			return taskResult;
		}
		
		@Override
		protected void onCancelled() {
			// A task that load() cancelled for a newer one has no failure to report.
			if (ex != null) {
				// An AsyncTask instance executes only once, so backendGone receives a fresh task
				// with the same parameters.
				backendGone(new LoadItemsTask(treeElementId, navIds, sorting));
			}
		}

		@Override
		protected void onPostExecute(ListingTaskResult result) {
			// A cancelled task goes to onCancelled instead of showing a result.
			if(isCancelled()) {
				onCancelled();
			}
			else if (!result.productIds.isEmpty()) {
				productIds.clear();
				listingProductIds.clear();
				
				productIds.addAll(result.productIds);
				listingProductIds.addAll(result.productIds);
				// Null when treeElementId is not positive; the filter button then stays hidden.
				filterColumns = result.listingFilter;
				
				if(filterColumns == null || filterColumns.isEmpty()) {
					filterBtn.setVisibility(View.GONE);
				}
				else {
					filterBtn.setVisibility(View.VISIBLE);
			        filterBtn.setOnClickListener(filterBtnClick);
				}
				
				// After a re-sort the new ids are unfiltered, so an active filter is applied
				// again.
				if(filterControl != null && filterControl.isFiltered()) {
					restoreFiltered();
				}
				
				listingAdapter = new ListingProductAdapter(ctx, productIds, list);
				list.setAdapter(listingAdapter);

				findViewById(R.id.listing_spinner).setVisibility(View.GONE);
				findViewById(R.id.listing_list).setVisibility(View.VISIBLE);
				
				// Only the restored filter can leave no product here.
				if(productIds.isEmpty()) {
					list.setVisibility(View.GONE);
					TextView noResultText = (TextView) findViewById(R.id.listing_no_result);
					noResultText.setText(R.string.listing_no_result_cause_filter);
					noResultText.setVisibility(View.VISIBLE);
					
					findViewById(R.id.listing_spinner).setVisibility(View.GONE);
				}
				
			} else {
				TextView noResultText = (TextView) findViewById(R.id.listing_no_result);
				
				// Only AVAILABLE and FOUR_STARS_OR_MORE get the message naming the sort option as
				// the cause; every other option gets the plain no-result text.
				if (!sorting.equals(SortOption.AVAILABLE) && !sorting.equals(SortOption.FOUR_STARS_OR_MORE)) {
					noResultText.setText(R.string.listing_no_result);
				}
				else {
					noResultText.setText(R.string.listing_no_result_cause_sorting);
				}
				
				noResultText.setVisibility(View.VISIBLE);
				findViewById(R.id.listing_spinner).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Carries both loader results from the background thread to onPostExecute; listingFilter stays
	 * null when treeElementId is not positive.
	 */
	private class ListingTaskResult {
		List<Integer> productIds;
		List<Filter> listingFilter;
	}

}
