/*
 * Draws a centred horizontal row of round dots, one per item, with the selected dot black and the
 * rest gray, and reports taps beside the selected dot to a listener. The row is built only when
 * setItemCount or setSelectedItemIndex is called, and both rebuild it completely through init. Dot
 * size and spacing come from dp values converted with a screen density scale that is computed once
 * and then cached. A tap left or right of the selected dot passes the neighbouring index to the
 * listener; the indicator does not change its own selection.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PageIndicator extends RelativeLayout {
	private static final int DOT_WIDTH_DP = 8;
	private static final int DOT_HEIGHT_DP = 8;

	private View[] dotViewHolder;
	private ViewGroup indiWrap;
	private ShapeDrawable selectedShape;
	private ShapeDrawable shape;
	private float scale = 0;
	private OnIndicatorClickListener onIndicatorClickListener;
	private int selectedItemIndex = 0;
	private int itemCount = 1;

	/**
	 * The two dot drawables are created on the first call only and are then shared as the
	 * background of every dot, so all gray dots share one instance.
	 */
	private void init(int idx) {
		if (shape == null) {
			shape = new ShapeDrawable(new OvalShape());
			shape.getPaint().setColor(Color.GRAY);
		}
		if (selectedShape == null) {
			selectedShape = new ShapeDrawable(new OvalShape());
			selectedShape.getPaint().setColor(Color.BLACK);
		}
		// The previous row is removed before a new one is added, so only one row of dots ever
		// exists; without this, each rebuild would stack another row.
		if (indiWrap != null) {
			removeView(indiWrap);
			invalidate();
		}
		indiWrap = createCenteredContainer();
		addView(indiWrap);
		// If idx is outside 0..itemCount-1, no dot gets the black style, but selectedItemIndex
		// still stores idx.
		dotViewHolder = new View[itemCount];
		for (int i = 0; i < itemCount; i++) {
			View child = createDot(i == idx);
			dotViewHolder[i] = child;
			indiWrap.addView(child);
		}
		selectedItemIndex = idx;
	}

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Gets the item index which is currently set as selected.
	 * @return index of the selected item
	 */
	public int getSelectedItemIndex() {
		return selectedItemIndex;
	}

	/**
	 * Sets the item index to select it in the indicator line.
	 * @param selectedItemIndex
	 */
	public void setSelectedItemIndex(int selectedItemIndex) {
		// Selection changes rebuild every dot: with 5 items and index 2, five new dots are created
		// and the third is black.
		init(selectedItemIndex);
		indiWrap.invalidate();
		forceLayout();
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		// A new count always resets the selection to the first dot.
		this.itemCount = itemCount;
		init(0);
	}

	public OnIndicatorClickListener getOnIndicatorClickListener() {
		return onIndicatorClickListener;
	}

	public void setOnIndicatorClickListener(OnIndicatorClickListener onIndicatorClickListener) {
		this.onIndicatorClickListener = onIndicatorClickListener;
	}

	/**
	 * The container fills the indicator, and Gravity.CENTER keeps the dots centred in both
	 * directions.
	 */
	private ViewGroup createCenteredContainer() {
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(CENTER_IN_PARENT, TRUE);
		layoutParams.addRule(CENTER_HORIZONTAL, TRUE);
		layoutParams.addRule(CENTER_VERTICAL, TRUE);
		LinearLayout c = new LinearLayout(getContext());
		c.setLayoutParams(layoutParams);
		c.setGravity(Gravity.CENTER);
		c.setOrientation(LinearLayout.HORIZONTAL);
		return c;
	}

	private View createDot(boolean selected) {
		// At 320 dpi the scale is 2.0, so each dot is 16 px square with 10 px margins on both
		// sides, taking 36 px of width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(DOT_WIDTH_DP), dpToPx(DOT_HEIGHT_DP));
		params.setMargins(dpToPx(5), 0, dpToPx(5), 0);
		View view = new View(getContext());
		view.setLayoutParams(params);
		view.setBackgroundDrawable(selected ? selectedShape : shape);
		return view;
	}

	/**
	 * Lazily computes the ratio of the screen density to the default density of 160 dpi.
	 */
	private float getScale() {
		// A scale of 0 means not yet computed; at 240 dpi it becomes 240 / 160 = 1.5.
		if (scale == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			scale = metrics.densityDpi / 160f;
		}
		return scale;
	}

	/**
	 * Converts dp to pixel.
	 */
	private int dpToPx(float dp) {
		// The cast truncates: 5 dp at scale 1.5 gives 7.5, which becomes 7 px.
		return (int) (getScale() * dp);
	}

	/**
	 * Handles the touch event for clicks on the page indicator dots. Notifies the listener with the
	 * neighbouring index if a click left or right of the selected dot was detected.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release is handled only when the superclass did not consume the event. Its x is
		// compared directly with the selected dot's bounds inside the container, which fills this
		// view.
		boolean result = super.onTouchEvent(event);
		if (!result) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP: {
				float x = event.getX();
				View selectedDotView = indiWrap.getChildAt(selectedItemIndex);
				if (selectedDotView != null && onIndicatorClickListener != null) {
					if (x < selectedDotView.getLeft()) {
						// These bounds checks mean no callback fires past the first or last dot.
						if (selectedItemIndex - 1 >= 0) {
							onIndicatorClickListener.onIndicatorClick(selectedItemIndex - 1);
						}
					} else if (x > selectedDotView.getRight()) {
						if (selectedItemIndex + 1 < getItemCount()) {
							onIndicatorClickListener.onIndicatorClick(selectedItemIndex + 1);
						}
					}
				}
				break;
			}
			}
		}
		// Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this view, so ACTION_UP arrives.
		return true;
	}

	/**
	 * The index passed is always the selected index plus or minus one, within 0..itemCount-1.
	 */
	public static interface OnIndicatorClickListener {
		public void onIndicatorClick(int itemIdx);
	}
}
