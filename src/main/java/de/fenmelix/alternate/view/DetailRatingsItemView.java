/*
 * Inflates the rating item layout into itself and fills it from one Rating: star count, user name,
 * date as day.month.year, and the rating text rendered as HTML.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.Rating;

import java.text.SimpleDateFormat;

public class DetailRatingsItemView extends LinearLayout {

    /**
     * The pattern pads day and month to two digits and separates the parts with dots.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    public DetailRatingsItemView(Context context, Rating currentRating) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.item_rating, this);
        RatingStarsView ratingStars = (RatingStarsView) view.findViewById(R.id.ratings_item_item_stars);
        ratingStars.setStarsCount(currentRating.getStars());
        TextView username = (TextView) view.findViewById(R.id.ratings_item_username);
        username.setText(currentRating.getUsername());
        TextView date = (TextView) view.findViewById(R.id.ratings_item_date);
        date.setText(DATE_FORMAT.format(currentRating.getDate()));
        TextView text = (TextView) view.findViewById(R.id.ratings_item_text);
        // Html.fromHtml turns markup in the rating text into styled spans, so tags such as bold
        // show as formatting rather than as literal text.
        text.setText(Html.fromHtml(currentRating.getText()));
    }

}
