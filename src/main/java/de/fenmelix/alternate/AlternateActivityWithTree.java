/*
 * Adds a category tree and a product highlight to the base screen. init shows either the limb
 * whose id arrives as the TREE_ROOT extra or the whole tree. The highlight is loaded for that
 * limb's highlight id, or for id 0 when there is no limb, and onResume retries the load while
 * nothing has loaded.
 */
package de.fenmelix.alternate;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.fenmelix.alternate.bean.TreeElement;
import de.fenmelix.alternate.control.cache.Cache;
import de.fenmelix.alternate.control.loader.TreeController;
import de.fenmelix.alternate.view.NavigationTreeView;
import de.fenmelix.alternate.view.ProductHighlightView;

public abstract class AlternateActivityWithTree extends  AlternateActivity {
	private NavigationTreeView treeNavigation;
	private TextView treeName;
	private ProductHighlightView highlight;
	private TreeElement limb;

	@Override
	public void init() {
		super.init();

		// initialize tree view
		this.highlight = (ProductHighlightView) findViewById(R.id.highlight);
		this.treeName = (TextView) findViewById(R.id.tree_name);
		treeName.setVisibility(View.GONE);
		treeNavigation = (NavigationTreeView) findViewById(R.id.part_tree_list);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// getInt returns 0 when the bundle has no TREE_ROOT.
			int elemId = b.getInt("TREE_ROOT");
			TreeElement e = TreeController.findById(elemId);
			treeNavigation.showTree(e);
			rootChanged(e);
		} else {
			treeNavigation.showTree(Cache.TREE_ROOT);
			reloadHighlight();
		}
	}
	
	/**
	 * the root of the Category tree changed
	 * 
	 * @param root the category tree limb
	 */
	private void rootChanged(TreeElement root) {
		// A null result from TreeController.findById leaves the name hidden and loads no highlight
		// here; onResume then loads the one for id 0.
		if (root != null) {
			this.limb = root;
			treeName.setText(root.getName());
			treeName.setVisibility(View.VISIBLE);
			reloadHighlight();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!highlight.isLoaded()) reloadHighlight();
	}
	
	private void reloadHighlight() {
		if (this.limb != null) {
			highlight.loadHighlight(this.limb.getHighlightId());
		} else {
			highlight.loadHighlight(0);
		}
	}
}
