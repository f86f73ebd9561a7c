/*
 * Shows the children of one tree element in a list built at runtime, and loads the whole tree into
 * Cache.TREE_ROOT in the background when the cached root has no children. The spinner shows while
 * loading, the list once elements are bound, and the retry button after a load that leaves the
 * root empty. A click on an element without children opens Listing for it; a click on any other
 * element opens Tree with the element's id under TREE_ROOT.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.fenmelix.alternate.Listing;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.Tree;
import de.fenmelix.alternate.bean.TreeElement;
import de.fenmelix.alternate.control.adapter.TreeElementAdapter;
import de.fenmelix.alternate.control.cache.Cache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.TreeController;

/**
 * Shows one level of the navigation tree in a {@link ListView}, specifically {@link #list}.
 * 
 * If the tree is not cached yet, it is loaded asynchronously using
 * {@link TreeController} while a spinner is shown; on failure a retry button
 * is shown. The elements are then shown through a {@link TreeElementAdapter}.
 * Clicking an element opens either its listing or the next tree level.
 */
public class NavigationTreeView extends RelativeLayout {
	// intent extra key for the id of the tree element to show
	public static final String TREE_ROOT = "TREE_ROOT";
	private ListView list;
	private View retryView;
	/**
	 * The element whose children are shown; it stays null until a cached or loaded tree is shown,
	 * and the retry button reuses it.
	 */
	private TreeElement limb = null;
	private View loadingIndicator;

	public NavigationTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NavigationTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NavigationTreeView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		LayoutParams listLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		list = new ListView(ctx);
		list.setVisibility(View.GONE);
		addView(list, listLP);
		// Inflating into this view returns this view, so the retry button and spinner are looked
		// up in the whole layout.
		View inflated = LayoutInflater.from(ctx).inflate(R.layout.view_navigation_tree_part_reload, this);
		retryView = inflated.findViewById(R.id.inc_reload_btn);
		retryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				retryView.setVisibility(View.GONE);
				// Retries with the last shown element; while limb is still null, showTree loads
				// again or falls back to the root.
				showTree(limb);
			}
		});
		loadingIndicator = inflated.findViewById(R.id.inc_reload_spinner);
	}

	public void showTree(TreeElement parent) {
		// While the cache is empty, parent is not stored, and after a successful load the root is
		// shown whatever element was asked for.
		if (Cache.TREE_ROOT.getChildren().isEmpty()) {
			new LoadTreeTask().execute();
		} else {
			limb = parent;
			if (limb == null) {
				limb = Cache.TREE_ROOT;
			}
			loadingIndicator.setVisibility(View.VISIBLE);
			showTree();
		}
	}

	private void showTree() {
		// A new adapter is built for limb on each call.
		list.setAdapter(new TreeElementAdapter(getContext(), limb));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the clicked position in the adapter.
				TreeElement ta = (TreeElement) list.getAdapter().getItem(arg2);
				
				// An element without children opens its listing, with the element's id and name
				// passed as extras.
				if (ta.getChildren().isEmpty()) {
		            Intent i = new Intent(getContext(), Listing.class);
		            i.putExtra("TREE_ELEMENT_ID", ta.getId());
		            i.putExtra("NAV_ID_NAME", ta.getName());
		            getContext().startActivity(i);
				} else {
		            Intent i = new Intent(getContext(), Tree.class);
		            i.putExtra(TREE_ROOT, ta.getId());
		            getContext().startActivity(i);
				}
			}
		});
		((TreeElementAdapter) list.getAdapter()).notifyDataSetChanged();
		loadingIndicator.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
	}

	private class LoadTreeTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			loadingIndicator.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try  {
				// Runs off the UI thread and replaces the cached root; a
				// BackendUnavailableException is swallowed and leaves the old root, which
				// onPostExecute treats as a failure if it has no children.
				Cache.TREE_ROOT = (new TreeController()).load();
			} catch (BackendUnavailableException e) {}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (!Cache.TREE_ROOT.getChildren().isEmpty()) {
				limb = Cache.TREE_ROOT;
				showTree();
			} else {
				loadingIndicator.setVisibility(View.GONE);
				retryView.setVisibility(View.VISIBLE);
			}
		}
	}
}
