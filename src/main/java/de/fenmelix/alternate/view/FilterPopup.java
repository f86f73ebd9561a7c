/*
 * Wraps a PopupWindow that shows filters in an expandable list, centred over the anchor's window.
 * The constructor builds everything through init and expands every group that already has a
 * selected value. show sizes the window to its content and displays it, and expanding or
 * collapsing a group resizes it again. Touches outside dismiss the popup, and both dismissal paths
 * reach the optional OnDismissListener. getFiltered applies the current selections to the product
 * ids given at construction through one FilterController.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.Filter;
import de.fenmelix.alternate.bean.FilterValue;
import de.fenmelix.alternate.control.FilterController;
import de.fenmelix.alternate.control.adapter.FilterListAdapter;

import java.util.List;

/**
 * Controller for the filter popup window, showing the filters in an
 * expandable list.
 */
public class FilterPopup {

	private View anchor;
	private PopupWindow window;
	private List<Filter> filterColumns;
	private ExpandableListView listView;
	private FilterListAdapter listAdapter;
	private View contentView;
	private Context context;
	private OnDismissListener onDismissListener;
	private int displayHeight;
	private DisplayMetrics metrics;
	private FilterController filterResult;
	
	/**
	 * Expanding or collapsing changes the list height, so the window, already showing, is resized
	 * in place.
	 */
	private ExpandableListView.OnGroupExpandListener onExpand = new ExpandableListView.OnGroupExpandListener() {	
		@Override
		public void onGroupExpand(int groupPosition) {
			adjustWindowHeight(true);
		}
	};
	
	private ExpandableListView.OnGroupCollapseListener onCollapse = new ExpandableListView.OnGroupCollapseListener() {
		@Override
		public void onGroupCollapse(int groupPosition) {
			adjustWindowHeight(true);
		}
	};
	
	/**
	 * Consumes only ACTION_OUTSIDE touches, which dismiss the window; every other event returns
	 * false and reaches the popup normally.
	 */
	private View.OnTouchListener onIntercept = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				window.dismiss();
				result = true;
			}
			return result;
		}
	};

	public FilterPopup(View anchor, List<Filter> filterColumns, List<Integer> listingProductIds) {
		this.anchor = anchor;
		this.context = anchor.getContext();
		this.filterColumns = filterColumns;
		// Created once, so every getFiltered call returns this same FilterController instance.
		filterResult = new FilterController(listingProductIds);
		window = new PopupWindow(anchor.getContext());
		// Forwards the window's own dismissals, including outside touches, to the listener; the
		// field is read at dismiss time, so a listener set after construction is still called.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onDismissListener != null) {
					onDismissListener.onDismiss();
				}
			}
		});

		// Runs last because it needs the window, context and filterColumns assigned above.
		init();
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public void show() {
		// Uses setHeight rather than update because the window is not yet showing.
		adjustWindowHeight(false);
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Applies the filters to {@link #filterResult} and returns it.
	 */
	public FilterController getFiltered() {
		// Filtering runs again on every call against the current state of filterColumns.
		filterResult.doFilter(filterColumns);
		return filterResult;
	}
	
	public void setFilterOptionClickListener(ExpandableListView.OnChildClickListener clickListener) {
		listView.setOnChildClickListener(clickListener);
	}

	private void init() {
		metrics = context.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Height of the default display in pixels; it caps the window height in
		// adjustWindowHeight.
		displayHeight = display.getHeight();


		contentView = LayoutInflater.from(context).inflate(R.layout.popup_filter, null);
		window.setContentView(contentView);
		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		// Outside-touchable together with the interceptor is what lets a tap outside the popup
		// dismiss it.
		window.setOutsideTouchable(true);
		window.setTouchInterceptor(onIntercept);
		
		listView = (ExpandableListView) window.getContentView().findViewById(R.id.popup_filter_list);
		initAdapter();
		// Runs before the group listeners are attached, so these initial expansions cause no
		// resize.
		expandSelectionGroups();

		listView.setOnGroupExpandListener(onExpand);
		listView.setOnGroupCollapseListener(onCollapse);
	}

	private void initAdapter() {
		listAdapter = new FilterListAdapter(context, filterColumns);
		listView.setAdapter(listAdapter);
	}

	/** Closes the Popup by closing {@link #window} */
	public void dismiss() {
		// A showing window tells the listener itself, through its own dismiss listener.
		if (onDismissListener != null && !window.isShowing()) {
			onDismissListener.onDismiss();
		}
		
		window.dismiss();
	}
	
	/**
	 * If an option of a filter is selected, the filter group is expanded.
	 */
	private void expandSelectionGroups() {
		// A group is expanded once its first selected value is found; break stops scanning the
		// rest of that group.
		for (int i = 0; i < filterColumns.size(); i++) {
			for (FilterValue fv : filterColumns.get(i).getValues()) {
				if (fv.isSelected()) {
					listView.expandGroup(i);
					break;
				}
			}
		}
	}

	/**
	 * Adapts the height of the window to the size of the list shown. As the
	 * maximum size is limited to the space actually available, the list is
	 * scrollable if there are more options than fit.
	 */
	private void adjustWindowHeight(boolean update) {
		// The same AT_MOST spec, bounded by the display height, is used for both width and height.
		int measureSpecs = View.MeasureSpec.makeMeasureSpec(displayHeight, View.MeasureSpec.AT_MOST);
		contentView.measure(measureSpecs, measureSpecs);
		int h = contentView.getMeasuredHeight();
		// Example: on a 1280 px display with density 2, 80 dip is 160 px, so a 1200 px list is
		// capped at 1120 px and becomes 1130 after the 10 px below.
		if (h > displayHeight - getPixels(80)) {
			h = displayHeight - getPixels(80);
		}
		h = h + 10; // 10 potential divider
		// update resizes the showing window and keeps its width at wrap_content, while setHeight
		// prepares the height for the first show.
		if (update) {
			window.update(WindowManager.LayoutParams.WRAP_CONTENT, h);
		} else {
			window.setHeight(h);
		}
	}
	
	private int getPixels(int dipValue) {
		// Converts dip to pixels with the metrics from init; with density 1.5, 80 dip gives 120.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	/**
	 * Notified when the popup is dismissed.
	 */
	public static abstract class OnDismissListener {
		public abstract void onDismiss();
		
	}
}
