/*
 * Shows a star rating as one of six drawables, starting with zero stars. setStarsCount picks the
 * image for 1 to 5. It uses the zero-star image for any other value.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.fenmelix.alternate.R;

public class RatingStarsView extends ImageView {

	public RatingStarsView(Context context) {
		super(context);
		init();
	}

	public RatingStarsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RatingStarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setImageResource(R.drawable.stars_0);
	}

	public void setStarsCount(int starsCount) {

		// Values are neither rounded nor clamped: 0, 7 or -1 all show zero stars, not the nearest
		// count.
		switch (starsCount) {
		case 1: {
			setImageResource(R.drawable.stars_1);
			break;
		}
		case 2: {
			setImageResource(R.drawable.stars_2);
			break;
		}
		case 3: {
			setImageResource(R.drawable.stars_3);
			break;
		}
		case 4: {
			setImageResource(R.drawable.stars_4);
			break;
		}
		case 5: {
			setImageResource(R.drawable.stars_5);
			break;
		}
		default: {
			setImageResource(R.drawable.stars_0);
			break;
		}
		}

		invalidate();
	}

}
