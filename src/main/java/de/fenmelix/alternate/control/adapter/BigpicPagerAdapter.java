package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.ProdPic;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache2;

import java.util.List;

/**
 * One page per big product picture; a page shows the placeholder until its picture is loaded.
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
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.no_pic_big);
		new LoadTask(image, media.get(position).getUrl()).execute((Void) null);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {

		private ImageView image;
		private String url;

		public LoadTask(ImageView image, String url) {
			this.image = image;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return ImageCache2.load(url, DiskCache.FileType.PRODPIC_BIG, 0, 0);
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			if (bmp != null) {
				image.setImageBitmap(bmp);
			}
		}
	}
}
