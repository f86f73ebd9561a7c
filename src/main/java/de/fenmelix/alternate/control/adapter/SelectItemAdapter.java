/*
 * Adapts a list of SelectItem subtypes for a spinner. The closed spinner uses the item_select
 * layout. The dropdown uses the platform one-line layout, restyled with the clickable background
 * and black text. getSelectedPosition lets a caller start the spinner on the first item flagged as
 * selected.
 */
package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.SelectItem;

import java.util.List;

/**
 * The type parameter lets getItem return the caller's own subtype without a cast.
 */
public class SelectItemAdapter<K extends SelectItem> extends BaseAdapter implements SpinnerAdapter {

	private List<K> items;
	private Context context;

	public SelectItemAdapter(Context context, List<K> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public K getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return items.get(index).hashCode();
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final K currentPicker = getItem(index);

		if (view == null) {
			view = inflater.inflate(R.layout.item_select, parent, false);
		}

		((TextView)view.findViewById(R.id.text)).setText(currentPicker.getText());
		
		return view;
	}
	
	@Override
	public View getDropDownView(int index, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		K currentPicker = getItem(index);

		if (view == null) {
			// The platform layout holds its text view under android.R.id.text1, which is looked up
			// below.
			view = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}

		final TextView text = ((TextView)view.findViewById(android.R.id.text1));
		
		// Background and colour are set on every bind, so reused dropdown rows keep the same look.
		text.setBackgroundResource(R.drawable.clickable);
		text.setText(currentPicker.getText());
		text.setTextColor(context.getResources().getColor(android.R.color.black));

		return view;
	}

	/**
	 * Returns the index of the first item whose isSelected is true. Example: flags false, true,
	 * true give 1. When no item is selected, or the list is empty, it returns 0, the same as a
	 * selected first item.
	 */
	public int getSelectedPosition() {
		int index = 0;
		
		for(K item : items) {
			if(item.isSelected())
				return index;
			
			index++;
		}
		
		return 0;
	}
	
}
