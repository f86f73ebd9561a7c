/*
 * GridView for product listings in single-choice mode that also stores a last selected position
 * for its users.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class ListingGridView extends GridView {

	private int lastSelectedPosition;

	public ListingGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ListingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListingGridView(Context context) {
		super(context);
		init();
	}
	
	public int getLastSelectedPosition() {
		return lastSelectedPosition;
	}

	public void setLastSelectedPosition(int lastSelectedPosition) {
		this.lastSelectedPosition = lastSelectedPosition;
	}

	private void init() {
		setChoiceMode(CHOICE_MODE_SINGLE);
		// When a cell moves to the scrap heap its picture is reset to the placeholder, so a reused
		// cell does not show the previous product's image while its new one loads.
		setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (view instanceof ListingGridItemView) {
					((ListingGridItemView) view).setNoPicImage();
				}
			}
		});
	}
}
