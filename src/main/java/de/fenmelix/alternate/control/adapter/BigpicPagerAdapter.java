/*
 * Pages through a list of ProdPic, building each page as a new image view that loads the big
 * picture by its URL and removing that view when the page is dropped.
 */
package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import de.fenmelix.alternate.bean.ProdPic;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.view.CacheableImageView;

import java.util.List;

/**
 * One page per big product picture, each loaded in a CacheableImageView.
 */
public class BigpicPagerAdapter extends PagerAdapter {

	private Context context;
	private List<ProdPic> media;

	public BigpicPagerAdapter(Context context, List<ProdPic> media) {
		this.context = context;
		this.media = media;
	}

	@Override
	public int getCount() {
		return media.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh view on every call; the adapter keeps no list of pages, so destroyItem only
		// detaches the view.
		CacheableImageView image = new CacheableImageView(context);
		image.loadImage(DiskCache.FileType.PRODPIC_BIG, media.get(position).getUrl());
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page's key object, so an identity check
		// is enough.
		return view == object;
	}
}
