/*
 * Shows a horizontally scrolling row of small square tile pictures. loadTiles clears the row and
 * inflates one item for each tile number. It sizes each image to 45 dp converted to pixels. It
 * then gives a CacheableImageView a URL built from the tiles path, the number and a suffix. The
 * suffix depends on the screen density and is chosen once in init.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.loader.JSONLoader;

import java.util.List;

public class ProductTilesView extends LinearLayout {

	/**
	 * Size of one tile in dp
	 */
	private static final int TILE_SIZE_DP = 45;

	/**
	 * The base url where the tiles can be found.
	 */
	private static final String TILES_URL_PATH = JSONLoader.BASE_URL + "/resources/pix/tiles/";

	private static final String LQ_EXT = ".png";

	private static final String HQ_EXT = "@2x.png";

	private HorizontalScrollView hScrollView;

	private LinearLayout tilesItemContainer;

	private DisplayMetrics metrics;

	private String fileExtension;

	public ProductTilesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProductTilesView(Context context) {
		super(context);
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.view_product_tiles, this);
		hScrollView = (HorizontalScrollView) v
				.findViewById(R.id.details_tilesScroller);
		tilesItemContainer = (LinearLayout) v
				.findViewById(R.id.details_tilesScrollItemContainer);

		metrics = getResources().getDisplayMetrics();

		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			fileExtension = HQ_EXT;
			break;
		default:
			fileExtension = LQ_EXT;
			break;
		}

	}

	public void loadTiles(List<Integer> tiles) {
		// Earlier tiles are removed, so repeated calls replace the row rather than append to it.
		tilesItemContainer.removeAllViews();

		for (Integer i : tiles) {
			View item = LayoutInflater.from(getContext()).inflate(
					R.layout.item_product_tile, null);

			CacheableImageView tilePic = (CacheableImageView) item
					.findViewById(R.id.detail_tilePic);

			// With a density factor of 1.5, 45 dp becomes 67.5, which is truncated to 67 px.
			int px = getPixels(TILE_SIZE_DP);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					px, px);
			tilePic.setLayoutParams(lp);
			tilePic.loadImage(DiskCache.FileType.PRODUCT_TILE, TILES_URL_PATH
					+ i + fileExtension);

			ImageView tilePicImageView = (ImageView) tilePic
					.findViewById(R.id.view_cacheable_image_image);
			// FIT_XY stretches each tile picture to fill its square, whatever its own aspect
			// ratio.
			tilePicImageView.setScaleType(ImageView.ScaleType.FIT_XY);

			tilesItemContainer.addView(item);
		}

		hScrollView.requestLayout();
		invalidate();
	}

	private int getPixels(int dipValue) {
		// The cast truncates the value rather than rounding it.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

}
