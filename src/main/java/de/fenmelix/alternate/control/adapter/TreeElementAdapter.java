/*
 * Lists the direct children of one TreeElement, showing each child's name and a "new" badge.
 * Count, items and ids call getChildren() each time, so they always reflect the current node's
 * child list. setItems replaces the node and redraws the list with the new node's children.
 */
package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.TreeElement;

public class TreeElementAdapter extends BaseAdapter {

	private TreeElement tree;
	private Context context;
	
	public TreeElementAdapter(Context context, TreeElement root) {
		tree = root;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return tree.getChildren().size();
	}

	@Override
	public TreeElement getItem(int index) {
		return tree.getChildren().get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is the child's hashCode.
		return tree.getChildren().get(index).hashCode();
	}

	/**
	 * notifyDataSetChanged is needed after the swap. Without it, the list keeps the old rows and
	 * the old count.
	 */
	public void setItems(TreeElement root) {
		this.tree = root;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final TreeElement currentElement = tree.getChildren().get(index);

		if (view == null) {
			view = inflater.inflate(R.layout.item_tree, parent, false);
		}
		
		TextView text1 = (TextView)view.findViewById(R.id.tree_item_name);
		
		text1.setText(currentElement.getName());
		
		View newBadge = view.findViewById(R.id.tree_item_new_badge);
		// The badge is set in both directions because a recycled row may still show the previous
		// element's state.
		if(currentElement.isShowNewBadge()) {
			newBadge.setVisibility(View.VISIBLE);
		} else {
			newBadge.setVisibility(View.GONE);
		}
		
		return view;
	}
	
}
