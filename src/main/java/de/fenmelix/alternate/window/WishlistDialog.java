/*
 * Shows the user's wishlist as a product list in a dialog, loading the product ids in the
 * background as soon as the dialog is built. LoadItemsTask swaps between the spinner, the empty
 * text and the list, and keeps the loaded ids in productIds so the click handlers map a row
 * position to a product id. A tap opens the product list activity on that product; a long press
 * offers removal, which runs RemoveFromWishlistTask and then starts a fresh LoadItemsTask.
 */
package de.fenmelix.alternate.window;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.ProductList;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.constants.Dialogs;
import de.fenmelix.alternate.control.adapter.ListingProductAdapter;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.WishlistLoader;
import de.fenmelix.alternate.view.DialogTitleView;

import java.util.Collections;
import java.util.List;

public class WishlistDialog extends AlternateDialog {
	private OnWishlistDismissListener onDismissListener;
	private ListView list;
	private ListingProductAdapter listingAdapter;
	private DialogTitleView dialogTitle;
	private View spinner;
	private View emptytext;
	private List<Integer> productIds;

	public WishlistDialog(Context context) {
		super(context);
		setContentView(R.layout.dlg_wishlist);

		list = (ListView) findViewById(R.id.wishlist_list);
		spinner = findViewById(R.id.wishlist_spinner);
		emptytext = findViewById(R.id.wishlist_empty);

		dialogTitle = (DialogTitleView) findViewById(R.id.dlg_wishlist_title);
		// titleLeftClick is already set here, because field initializers run before the
		// constructor body.
		dialogTitle.setOnLeftTitleClickListener(titleLeftClick);

		// Loading starts in the constructor, so the views must be looked up before this call.
		new LoadItemsTask().execute();
	}

	@Override
	protected int getDialogId() {
		return Dialogs.WISHLIST;
	}

	public OnWishlistDismissListener getOnDismissListener() {
		return onDismissListener;
	}

	public void setOnDismissListener(OnWishlistDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 * Passes every wishlist id plus the tapped one. It calls super.dismiss(), so leaving through a
	 * product does not notify onDismissListener.
	 */
	private void navigateToProductDetails(List<Integer> productIds, int pos) {
		Intent i = new Intent(Alternate.getContext(), ProductList.class);
		i.putExtra("ids", toIntArray(productIds));
		i.putExtra("selectedId", productIds.get(pos));
		super.dismiss();
		getContext().startActivity(i);
	}

	/**
	 * Copies the list in order, for example [5, 9] becomes {5, 9}. A null list gives null, and a
	 * null element would fail on unboxing.
	 */
	private int[] toIntArray(List<Integer> values) {
		if (values != null) {
			int[] ids = new int[values.size()];

			for (int i = 0; i < ids.length; i++) {
				ids[i] = values.get(i);
			}

			return ids;
		}

		return null;
	}

	private class LoadItemsTask extends AsyncTask<Void, Void, List<Integer>> {
		@Override
		protected void onPreExecute() {
			// Only the spinner shows while loading, including on reloads after a removal.
			list.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
			emptytext.setVisibility(View.GONE);
		}

		@Override
		protected List<Integer> doInBackground(Void... params) {
			List<Integer> ids;

			try {
				ids = new WishlistLoader().load();
			} catch (BackendUnavailableException e) {
				// Marks the task cancelled and returns an empty list, so result is never null.
				cancel(true);
				ids = Collections.emptyList();
			}

			return ids;
		}

		@Override
		protected void onCancelled() {
			// Hands backendGone a new, unstarted task, because an AsyncTask can run only once.
			backendGone(new LoadItemsTask());
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			if (isCancelled()) {
				onCancelled();
			}
            else {
				// Stored so that the click handlers read the ids from the latest load. Their
				// positions match because the adapter is built from the same list.
				productIds = result;
				spinner.setVisibility(View.GONE);

				if (result.isEmpty()) {
					emptytext.setVisibility(View.VISIBLE);
				}
                else {
					list.setVisibility(View.VISIBLE);
					
					listingAdapter = new ListingProductAdapter(getContext(), result, list);
					list.setAdapter(listingAdapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
							navigateToProductDetails(productIds, position);
						}
					});
					list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
							// The id is captured now because a later reload replaces productIds
							// before the popup choice runs.
							final int productId = productIds.get(position);
							new AlertDialog.Builder(getContext())
									.setItems(R.array.wishlist_list_popup, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												// Index 0 of the wishlist_list_popup items is the
												// remove entry. Other entries do nothing.
												case 0:
													new RemoveFromWishlistTask(getContext(), productId).execute();
													break;
											}
										}
									}).show();

							// Returning true consumes the long press, so no plain click follows
							// it.
							return true;
						}
					});
				}
			}
		}
	}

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
			pd = new ProgressDialog(ctx);
			// The dialog cannot be cancelled, which blocks the user until the removal finishes.
			pd.setCancelable(false);
			pd.setTitle(R.string.wishlist_removeProgress_title);
			pd.setMessage(ctx.getResources().getString(R.string.wishlist_removeProgress_text));
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new WishlistLoader().remove(productId);
			} catch (BackendUnavailableException e) {
				// Ignored; the list is reloaded afterwards anyway.
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			// Reloads even when the removal failed, so the list shows the backend's actual state.
			new LoadItemsTask().execute((Void) null);
		}
	}

	@Override
	public void show() {
		final Window window = getWindow();
		// The wrap-content size is set before super.show().
		window.setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		super.show();
	}

	@Override
	public void dismiss() {
		// The listener runs before the dialog closes. This also happens when the title's left
		// button is clicked.
		if (onDismissListener != null) {
			onDismissListener.onDismissWishlist();
		}
		super.dismiss();
	}

	public interface OnWishlistDismissListener {
		void onDismissWishlist();
	}

	private View.OnClickListener titleLeftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}
