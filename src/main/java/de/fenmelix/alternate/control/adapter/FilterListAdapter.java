/*
 * Adapts a list of Filter for an expandable list: each Filter becomes a group labelled by its
 * label, and each of its values a child row with a checkbox. Views are refilled from the beans on
 * every call, and the adapter never changes them.
 */
package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.Filter;
import de.fenmelix.alternate.bean.FilterValue;

import java.util.List;

/**
 * Shows the filter columns as groups and their values as children; a selected value is checked.
 */
public class FilterListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Filter> filterColumns;

	/**
	 * Keeps the caller's list rather than a copy, so groups added or removed later show up on the
	 * next redraw.
	 */
	public FilterListAdapter(Context context, List<Filter> filterColumns) {
		this.context = context;
		this.filterColumns = filterColumns;
	}

	@Override
	public int getGroupCount() {
		return filterColumns.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return filterColumns.get(groupPosition).getValues().size();
	}

	@Override
	public Filter getGroup(int groupPosition) {
		return filterColumns.get(groupPosition);
	}

	@Override
	public FilterValue getChild(int groupPosition, int childPosition) {
		return filterColumns.get(groupPosition).getValues().get(childPosition);
	}

	/**
	 * Ids are only positions, which is why hasStableIds returns false: an id changes whenever the
	 * list order does.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		// A recycled view is reused as it is and only refilled, so every field the row shows has
		// to be set below.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_filter_group, parent, false);
		}
		((TextView) view.findViewById(R.id.row_name)).setText(getGroup(groupPosition).getLabel());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_filter_group_item, parent, false);
		}
		FilterValue value = getChild(groupPosition, childPosition);
		((TextView) view.findViewById(R.id.grp_child)).setText(value.getValue());
		((CheckBox) view.findViewById(R.id.filter_checkButton)).setChecked(value.isSelected());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
