package de.fenmelix.alternate.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.Rating;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows ratings in pages of PAGE_SIZE items, with a button below them that loads the next page.
 */
public class RatingsPager extends RelativeLayout {
	private static final int PAGE_SIZE = 30;
	private final LinearLayout ratingsContainer;
	private final Button btnLoad;
	private final List<Rating> ratings;
	/**
	 * One iterator spans all pages, so the ratings list should not change while this view is in
	 * use.
	 */
	private final Iterator<Rating> iter;

	public RatingsPager(Context context, List<Rating> ratings) {
		super(context);
		this.ratings = ratings;
		iter = this.ratings.iterator();
		btnLoad = new Button(context);
		ratingsContainer = new LinearLayout(context);
		// The container needs an id so the button can be placed BELOW it.
		ratingsContainer.setId(101);
		LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ratingsContainer.setLayoutParams(containerLayoutParams);
		ratingsContainer.setOrientation(LinearLayout.VERTICAL);
		addView(ratingsContainer);
		btnLayoutParams.addRule(BELOW, ratingsContainer.getId());
		btnLoad.setLayoutParams(btnLayoutParams);
		addView(btnLoad);
		btnLoad.setOnClickListener(btnLoadClick);
		btnLoad.setText(getResources().getString(R.string.loadNext));
		btnLoad.setBackgroundResource(R.drawable.btn_normal_clickable);
		// The first page is shown at once. An empty list hides the button immediately.
		nextPage();
	}

	/**
	 * Lets the view load and show the next page. Hides the next page button, if no further pages are
	 * available.
	 */
	private void nextPage() {
		List<DetailRatingsItemView> pageViews = loadNext();
		for(DetailRatingsItemView v : pageViews) {
			ratingsContainer.addView(v);
		}
		// The button is hidden as soon as the last item is consumed. With exactly 60 ratings it
		// disappears after the second page, without an empty click.
		if (!iter.hasNext()) {
			btnLoad.setVisibility(View.GONE);
		}
		requestLayout();
	}

	/**
	 * Loads the next page from the iterator and converts all items to detail views.
	 * @return the list of views or empty list, if no next page is available
	 */
	private List<DetailRatingsItemView> loadNext() {
		List<DetailRatingsItemView> result = new LinkedList<DetailRatingsItemView>();
		// Example: 65 ratings load as pages of 30, 30 and 5.
		while(iter.hasNext() && result.size() < PAGE_SIZE) {
			result.add(new DetailRatingsItemView(getContext(), iter.next()));
		}
		return result;
	}

	/**
	 * Click listener to load the next page.
	 */
	private View.OnClickListener btnLoadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nextPage();
		}
	};
}
