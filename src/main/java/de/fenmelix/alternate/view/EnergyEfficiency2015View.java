/*
 * Inflates a layout with a rating arrow, a data sheet link and a divider, and populate reveals
 * them from a product's energy fields. The arrow image comes from getDrawableResourceId. The arrow
 * and the link get click listeners from createAssetClickListener, which opens PDF URLs through
 * PDFTools and PNG URLs in the ImageZoom activity. populate only makes views visible and attaches
 * listeners and never hides anything, so a view reused for another product keeps what an earlier
 * call showed.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenmelix.alternate.AlternateActivity;
import de.fenmelix.alternate.ImageZoom;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.DetailProduct;
import de.fenmelix.alternate.control.PDFTools;

/**
 * responsible for displaying the energy efficiency rating and data sheet link of a product
 *
 */
public class EnergyEfficiency2015View extends LinearLayout {

	private ImageView eeArrow;
	private TextView eeLink;
	private View divider;

	public EnergyEfficiency2015View(Context context) {
		super(context);
		init();
	}

	public EnergyEfficiency2015View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Called by every constructor; it must run before populate, which uses the three fields found
	 * here.
	 */
	public void init() {
		View inflated = LayoutInflater.from(getContext()).inflate(R.layout.view_ee2015, this);
		eeArrow = (ImageView) inflated.findViewById(R.id.ee2015_arrow);
		eeLink = (TextView) inflated.findViewById(R.id.ee2015_datasheetLink);
		divider = findViewById(R.id.ee2015_divider);
	}

	/**
	 * Shows the rating arrow and the data sheet link of the given product, if present.
	 * @param product
	 */
	public void populate(DetailProduct product) {
		// Nothing in this block runs for a null or empty rating, so the divider and the arrow keep
		// the visibility the layout gives them.
		if (product.getEeRating() != null && product.getEeRating().length() > 0) {
			divider.setVisibility(View.VISIBLE);
			// An unrecognised rating yields 0 here, and that id is still set on the arrow.
			int drawableId = getDrawableResourceId(product.getEeRating());
			eeArrow.setImageResource(drawableId);
			eeArrow.setVisibility(View.VISIBLE);
			// The arrow is made clickable only when a label URL exists; otherwise it is shown
			// without a listener.
			if (product.getEeLabelUrl() != null && product.getEeLabelUrl().length() > 0) {
				eeArrow.setClickable(true);
				eeArrow.setOnClickListener(createAssetClickListener(product.getEeLabelUrl()));
			}
		}
		if (product.getEeDatasheetUrl() != null && product.getEeDatasheetUrl().length() > 0) {
			// The link shows a fixed label; the data sheet URL is held only by the click listener.
			eeLink.setText(getResources().getString(R.string.eeDatasheetLabel));
			eeLink.setClickable(true);
			eeLink.setMovementMethod(LinkMovementMethod.getInstance());
			eeLink.setVisibility(View.VISIBLE);
			eeLink.setClickable(true);
			eeLink.setOnClickListener(createAssetClickListener(product.getEeDatasheetUrl()));
		}
	}

	public View.OnClickListener createAssetClickListener(final String url) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (url != null) {
					// Only the listed case variants match, so "x.Pdf" falls through to the PNG
					// check and, failing that too, the click does nothing.
					if (url.endsWith(".pdf") || url.endsWith(".PDF") ) {
						// The context is cast to AlternateActivity, so this view must be hosted
						// by one.
						PDFTools.showPDFUrl((AlternateActivity) v.getContext(), url);
					} else if (url.endsWith(".png") || url.endsWith(".PNG")) {
						// ImageZoom receives the URL under the extra key "imageUrl".
						Intent i = new Intent(getContext(), ImageZoom.class);
						i.putExtra("imageUrl", url);
						getContext().startActivity(i);
					}
				}
			}};
	}

	/**
	 * Converts a received data field to an actual resource id which can be
	 * displayed on an ImageView, 0 if the rating is unknown.
	 * @param ee
	 * @return
	 */
	public static int getDrawableResourceId(String ee) {
		// Matching ignores case, so "a++" gives the same drawable as "A++"; the value is not
		// trimmed, so " A" returns 0.
		int drawableId = 0;
		if (ee == null || ee.length() <= 0) {
			return drawableId;
		}
		if ("A".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.a;
		} else if ("A+".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.ap;
		} else if ("A++".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.app;
		} else if ("A+++".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.appp;
		} else if ("B".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.b;
		} else if ("C".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.c;
		} else if ("D".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.d;
		} else if ("E".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.e;
		} else if ("F".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.f;
		} else if ("G".equalsIgnoreCase(ee)) {
			drawableId = R.drawable.g;
		}

		return drawableId;
	}

}
