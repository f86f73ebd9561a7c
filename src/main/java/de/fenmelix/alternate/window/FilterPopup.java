/*
 * Shows a drop-down list of one filter column's values below an anchor view and lets the user pick
 * at most one value. The constructor takes the grid adapter of the ListingActivity that owns the
 * anchor, so the anchor's context must be a ListingActivity. It then builds the PopupWindow and
 * calls init, which inflates the content and binds a FilterListAdapter. show sizes the window to
 * the space below the anchor before displaying it. The touched flag records whether a value was
 * clicked and is passed to the OnFilterDismissListener when the popup closes.
 */
package de.fenmelix.alternate.window;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import de.fenmelix.alternate.ListingActivity;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.Filter;
import de.fenmelix.alternate.control.adapter.FilterListAdapter;
import de.fenmelix.alternate.control.adapter.GridListingAdapter;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class FilterPopup {

	/**
	 * Set only by an item click and never reset, so it stays true for the rest of this popup's
	 * life.
	 */
	boolean touched = false;
	/**
	 * Held weakly; initAdapter falls back to an empty product id list when the adapter is gone.
	 */
	private WeakReference<GridListingAdapter> listingAdapter;
	private FilterListAdapter listAdapter;
	private Filter filterColumn;
	private ListView listView;
	private View contentView;
	private PopupWindow window;
	private View anchor;
	private Context context;
	private int displayHeight;
	private DisplayMetrics metrics;
	private OnFilterDismissListener onDismissListener;

	public abstract static class OnFilterDismissListener {
		public abstract void onDismiss(boolean touched);
	}

	public FilterPopup(View anchor, Filter filterColumn) {
		this.anchor = anchor;
		this.context = anchor.getContext();
		this.filterColumn = filterColumn;
		listingAdapter = new WeakReference<GridListingAdapter>(
				(GridListingAdapter) ((ListingActivity) context).getList().getAdapter());

		window = new PopupWindow(anchor.getContext());

		// Dismissals of the showing window, whether from an outside touch or an item click, reach
		// the listener through here.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onDismissListener != null) {
					onDismissListener.onDismiss(touched);
				}
			}
		});

		init();
	}

	public void setOnDismissListener(OnFilterDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public void show() {
		adjustWindowHeight(false, anchor);
		window.showAsDropDown(anchor);
	}

	private void init() {
		metrics = context.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		displayHeight = display.getHeight();

		contentView = LayoutInflater.from(context).inflate(R.layout.popup_filter, null);
		window.setContentView(contentView);
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setTouchInterceptor(onIntercept);

		listView = (ListView) window.getContentView().findViewById(R.id.popup_filter_list);

		initAdapter();
	}

	private void initAdapter() {
		if (listingAdapter != null && listingAdapter.get() != null) {
			listAdapter = new FilterListAdapter(context, filterColumn, listingAdapter.get()
					.getProductIds());
		} else {
			listAdapter = new FilterListAdapter(context, filterColumn, new LinkedList<>());
		}
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int index, long id) {
				touched = true;
				// Works as a single-choice toggle: the clicked value's old state is read, all
				// values are cleared, then the clicked one gets the opposite state. Example:
				// clicking the selected value leaves nothing selected, and clicking an unselected
				// one makes it the only selection.
				if (filterColumn != null && filterColumn.getValues() != null) {
					boolean selected = filterColumn.getValues().get(index).isSelected();
					deselectAllOfColumn();
					filterColumn.getValues().get(index).setSelected(!selected);
					dismiss();
				}
			}
		});
	}

	private void deselectAllOfColumn() {
		for (int i = 0; i < filterColumn.getValues().size(); i++) {
			filterColumn.getValues().get(i).setSelected(false);
		}
	}

	private View.OnTouchListener onIntercept = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches outside the popup close it and are consumed; all other touches are passed on
			// to the window.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				window.dismiss();
				return true;
			}
			return false;
		}
	};

	public void dismiss() {
		// A showing window tells the listener itself, through its own dismiss listener.
		if (onDismissListener != null && !window.isShowing()) {
			onDismissListener.onDismiss(touched);
		}
		window.dismiss();
	}

	private void adjustWindowHeight(boolean wrapWidth, View anchor) {
		// The same AT_MOST spec, bounded by the display height, is used for both width and height.
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayHeight, View.MeasureSpec.AT_MOST);
		contentView.measure(heightMeasureSpec, heightMeasureSpec);
		int h = contentView.getMeasuredHeight();

		int anchorPos[] = new int[2];
		anchor.getLocationOnScreen(anchorPos);
		// This is the space below the anchor's bottom edge. Example: a 1920 px display and an
		// anchor at y 400 with height 100 leave 1420, so a list measured at 1600 is cut to 1420.
		int availableSpace = displayHeight - (anchorPos[1] + anchor.getHeight());

		if (h > availableSpace) {
			h = availableSpace;
		}

		// show always passes false, so only the height is set before showing; update changes a
		// window that is already on screen.
		if (wrapWidth) {
			window.update(LayoutParams.WRAP_CONTENT, h);
		} else {
			window.setHeight(h);
		}
	}
}
