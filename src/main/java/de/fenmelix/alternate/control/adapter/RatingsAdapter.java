/*
 * Shows ratings as rows holding a star count, user name, date and text. The text is rendered from
 * HTML with Html.fromHtml, so its markup is shown as formatting, not as raw tags. Rows are reused,
 * and every field is set again on each bind, so nothing from an earlier rating remains.
 */
package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.Rating;
import de.fenmelix.alternate.view.RatingStarsView;

import java.text.SimpleDateFormat;
import java.util.List;

public class RatingsAdapter extends BaseAdapter {

	private List<Rating> ratings;
	private Context context;
	
	/**
	 * One formatter is shared by all instances. Its pattern gives a two-digit day and month and a
	 * four-digit year, separated by dots.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	
	public RatingsAdapter(Context context, List<Rating> ratings) {
		this.ratings = ratings;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return ratings.size();
	}

	@Override
	public Rating getItem(int index) {
		return ratings.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is the rating's hashCode.
		return ratings.get(index).hashCode();
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Rating currentRating= getItem(index);

		if (view == null) {
			// Inflated with parent for layout parameters but not attached, because the list view
			// adds the row itself.
			view = inflater.inflate(R.layout.item_rating, parent, false);
		}
		
		((RatingStarsView)view.findViewById(R.id.ratings_item_item_stars)).setStarsCount(currentRating.getStars());
		((TextView)view.findViewById(R.id.ratings_item_username)).setText(currentRating.getUsername());
		((TextView)view.findViewById(R.id.ratings_item_date)).setText(DATE_FORMAT.format(currentRating.getDate()));
		((TextView)view.findViewById(R.id.ratings_item_text)).setText(Html.fromHtml(currentRating.getText()));
		return view;
	}
	
}
