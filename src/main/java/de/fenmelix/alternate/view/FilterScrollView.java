/*
 * Shows a horizontal strip of filter labels that snaps so that one item's left edge lines up with
 * the view's left edge. initView() must run first with a non-empty list, because it fills the
 * scrollContainer child and builds the position table and the gesture detector that the other
 * methods read. onTouch hands flings to the inner Flinger and snaps after drags. Clicks and long
 * clicks on a label are mapped through its Integer tag to the filter at that position.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.Filter;
import de.fenmelix.alternate.bean.FilterValue;

import java.util.Hashtable;
import java.util.List;

public class FilterScrollView extends HorizontalScrollView implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Simple Interface to allow handling onLongClicks.
	 */
	public interface OnItemLongClickListener {
		void onItemLongClick(View v, int position, Filter f);
	}

	/**
	 * Simple Interface to allow handling onClicks.
	 */
	public interface OnItemClickListener {
		void onItemClick(View v, int position, Filter f);
	}
	
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private LinearLayout linlay;
	/**
	 * Index of the linlay child that scrollIntoSlots aligns to; it is set by
	 * searchBestChildForSlot or by setSelection.
	 */
	private int slotItemIndex;
	/**
	 * Maps each item position to its holder; the holder stores the label TextView as v, so only
	 * clicks on the label itself, not on its row, pass the equality check in onClick and
	 * onLongClick.
	 */
	private Hashtable<Integer, ViewHolder> viewItems;
	private GestureDetector gestureDetector;
	private Flinger flinger = new Flinger(getContext(), this);
	/**
	 * Raw screen coordinates of the last recorded ACTION_DOWN, compared on ACTION_UP to tell a tap
	 * from a drag.
	 */
	private int lastOnDownX;
	private int lastOnDownY;

	public FilterScrollView(Context context) {
		super(context);
	}

	public FilterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	public void setOnItemLongClickListener(
			OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	/**
	 * This method instantiates the views and container elements for the
	 * filter menu.
	 * 
	 * @param filterList
	 *            Contains references to the filters to show
	 */
	public void initView(List<Filter> filterList) {
		// A null or empty list returns at once and leaves the previous items and listeners in
		// place.
		if (filterList == null || filterList.isEmpty()) {
			return;
		}
		linlay = (LinearLayout) findViewById(R.id.scrollContainer);
		if (linlay.getChildCount() > 0) {
			linlay.removeAllViews();
		}
		viewItems = new Hashtable<Integer, ViewHolder>();
		gestureDetector = new GestureDetector(new MyGestureDetector());
		for (int i = 0; i < filterList.size(); i++) {
			Filter filter = filterList.get(i);
			RelativeLayout rl = (RelativeLayout) inflate(getContext(),
					R.layout.view_filter_item, null);
			TextView t = (TextView) rl.findViewById(R.id.filter_label);
			// The position tag on both the row and its label is what onClick and onLongClick use
			// to look up the item.
			rl.setTag(Integer.valueOf(i));
			rl.setOnClickListener(this);
			rl.setOnTouchListener(this);
			rl.setOnLongClickListener(this);
			t.setText(filter.getLabel());
			t.setTag(Integer.valueOf(i));
			t.setOnClickListener(this);
			t.setOnLongClickListener(this);
			linlay.addView(rl);
			viewItems.put(i, new ViewHolder(t, t, filter));
		}
		linlay.setOnClickListener(this);
		linlay.setOnTouchListener(this);
		linlay.setOnLongClickListener(this);
		setOnTouchListener(this);
		setOnLongClickListener(this);
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener == null) {
			return;
		} else if (v.getTag() != null && v.getTag() instanceof Integer) {
			int itemPos = ((Integer)v.getTag()).intValue();
			// Tags outside 0..size-1 are ignored. setSelectedStyle runs before the listener, so
			// the backgrounds show the FilterValue selection as it stood before the listener acts.
			if (itemPos < 0 || itemPos >= viewItems.size()) {
				return;
			}
			final View itemView = viewItems.get(itemPos).v;
			if (v.equals(itemView)) {
				setSelectedStyle();
				onItemClickListener.onItemClick(
						itemView, 
						itemPos, 
						viewItems.get(itemPos).flt);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (onItemLongClickListener == null) {
			return false;
		} else if (v.getTag() != null && v.getTag() instanceof Integer) {
			int itemPos = ((Integer)v.getTag()).intValue();
			if (itemPos < 0 || itemPos >= viewItems.size()) {
				return false;
			}
			final View itemView = viewItems.get(itemPos).v;
			if (v.equals(itemView)) {
				onItemLongClickListener.onItemLongClick(
						itemView, 
						itemPos, 
						viewItems.get(itemPos).flt);
				// Returning true consumes the long click, so the view does not also report a plain
				// click for the same press.
				return true;
			}
		}
		return false;
	}

	public void setSelectedStyle() {
		// Each label is first reset to the standard shadow and then turned red if at least one
		// value of its filter is selected.
		for (ViewHolder v : viewItems.values()) {
			if (v.flt == null) {
				v.tv.setBackgroundResource(R.drawable.dropshadow_std);
			} else {
				v.tv.setBackgroundResource(R.drawable.dropshadow_std);
		        for (FilterValue fv : v.flt.getValues()) {
					if (fv.isSelected()) {
				        v.tv.setBackgroundResource(R.drawable.dropshadow_red);
						break;
					}
				}
			}
		}
	}

	public void searchBestChildForSlot() {
		if (linlay.getChildCount() == 0) {
			return;
		}
		int newSelectedChildIndex = 0;
		int slotCenter = getSlotCenter();
		// Scans from the last child down, so when the slot centre lies exactly on the border of
		// two children the right-hand one wins; if no child covers the centre, index 0 is used.
		for (int i = linlay.getChildCount() - 1; i >= 0; i--) {
			View child = linlay.getChildAt(i);
			if (child.getLeft() <= slotCenter && child.getRight() >= slotCenter) {
				newSelectedChildIndex = i;
				break;
			}
		}
		slotItemIndex = newSelectedChildIndex;
	}

	private int getSlotCenter() {
		final Rect linlayBounds = new Rect();
		linlay.getLocalVisibleRect(linlayBounds);
		final int leftEdge = linlayBounds.left;
		// Example: if the visible part starts at 300 and the first child is 200 px wide, this
		// gives 400. Children spanning 200..400 and 400..600 both cover it, and the scan picks the
		// second.
		return leftEdge + (linlay.getChildAt(0).getWidth() / 2);
	}

	private void scrollIntoSlots() {
		if (linlay.getChildCount() == 0) {
			return;
		}
		// Scrolls to the slot child's left edge, so that child starts at the view's left edge.
		final View v = linlay.getChildAt(slotItemIndex);
		final int pos = v.getLeft();
		smoothScrollTo(pos, 0);
	}

	private void snap() {
		searchBestChildForSlot();
		scrollIntoSlots();
	}

	@Override
	public void fling(int velocityX) {
		// Scales the built-in fling down by 1.62, so 1620 px/s becomes 1000 px/s.
		super.fling((int) (velocityX / 1.62));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The touched view's own handling runs first, so normal scrolling still happens. Up,
		// cancel and down are examined only when the gesture detector does not claim the event.
		boolean defaultEvent = v.onTouchEvent(event);
		if (gestureDetector.onTouchEvent(event)) {
			defaultEvent = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// on ACTION_UP => test if touch moved from ACTION_DOWN position
			// if not, it was a pure click => do not start 'snapping'
			if ((int) event.getRawX() != lastOnDownX
					|| (int) event.getRawY() != lastOnDownY) {
				snap();
				defaultEvent = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down during a running fling only stops the fling; the stored down position stays
			// that of the earlier touch.
			if (flinger != null && flinger.isFlinging()) {
				// stop a running fling
				flinger.forceFinished();
				defaultEvent = true;
			} else {
				// mark this position as possible click event position
				lastOnDownX = (int) event.getRawX();
				lastOnDownY = (int) event.getRawY();
				defaultEvent = true;
			}
		}
		return defaultEvent;
	}

	public void setSelection(int index) {
        slotItemIndex = index;
        // snap() would search the slot anew from the current scroll and lose the given index
        scrollIntoSlots();
	}

	private static class ViewHolder {
		View v;
		TextView tv;
		Filter flt;
		ViewHolder(View v, TextView tv, Filter flt) {
			this.v = v;
			this.tv = tv;
			this.flt = flt;
		}
	}

	/**
	 * start() sets up a linear Scroller and posts this runnable. Each run() applies the scroller's
	 * step to the view, recomputes the slot and posts itself again until the fling ends, then
	 * scrolls into the slot.
	 */
	private class Flinger implements Runnable {
		/** Reusable Scroller instance. */
		private final Scroller scroller;
		/** Last scroll position applied to the view. */
		private int lastX = 0;
		private final HorizontalScrollView scrollingView;

		Flinger(Context context, HorizontalScrollView v) {
			scroller = new Scroller(context, new LinearInterpolator());
			scrollingView = v;
		}

		/**
		 * Starts a fling with the given velocity.
		 * 
		 * @param velocityX
		 *            Initial velocity of the fling (X) measured in pixels per
		 *            second.
		 */
		void start(int velocityX) {
			// Removes a run still queued from an earlier fling, so that two runnables do not
			// advance the same view.
			removeCallbacks(this);
			int initialX = scrollingView.getScrollX();
			scroller.fling(initialX, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0,
					0);
			lastX = initialX;
			scrollingView.post(this);
		}

		/**
		 * Fling the scroll view
		 */
		@Override
		public void run() {
			// A run posted before forceFinished still arrives and only scrolls into the current
			// slot.
			if (scroller.isFinished()) {
				scrollIntoSlots();
				return; // remaining post that should not be handled
			}
			boolean more = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			int diff = (x - lastX);
			if (diff != 0) {
				scrollingView.scrollBy(diff, 0);
				lastX = x;
			}

			// search best follow up
			searchBestChildForSlot();

			// when not completed, post this slot again
			if (more) {
				scrollingView.post(this);
			} else {
				scrollIntoSlots();
			}
		}

		boolean isFlinging() {
			return !scroller.isFinished();
		}

		void forceFinished() {
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		public MyGestureDetector() {
			super();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean flingResult = true;
			try {
				// The velocity is negated because a leftward swipe (negative X) must raise
				// scrollX, and it is scaled as in fling(): -1620 px/s starts the Flinger at 1000.
				flinger.start((-(int) (velocityX / 1.62)));
			} catch (Exception e) {
				Log.e("Fling", "There was an error processing the Fling event:"
						+ e.getMessage());
				// A failed start is logged and reported as not handled, so onTouch goes on to its
				// up and down handling.
				flingResult = false;
			}
			return flingResult;
		}
	}
}
