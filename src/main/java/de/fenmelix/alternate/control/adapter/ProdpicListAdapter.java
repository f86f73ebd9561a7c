/*
 * Shows product pictures, loading each position's image at most once in the background and keeping
 * the decoded bitmaps in an array indexed by position. getView shows the cached bitmap if there is
 * one. Otherwise it shows a spinner and starts a LoadTask for that position if none exists yet.
 * The task tries the disk cache first, then downloads and stores the image. Back on the UI thread
 * it puts the result, or a placeholder, into the array and calls notifyDataSetChanged so the row
 * is drawn again. Both arrays are sized from media in the constructor, so indices are valid only
 * while media keeps that size.
 */
package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.ProdPic;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.loader.JSONLoader;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProdpicListAdapter extends BaseAdapter {

	/**
	 * One slot per position. A non-null slot means loading has already started, which keeps
	 * getView from starting a second task for that picture.
	 */
	private LoadTask[] tasks;
	/**
	 * Filled only in onPostExecute, on the UI thread, which is the same thread getView reads it
	 * on.
	 */
	private Bitmap[] bitmapCache;
	private List<ProdPic> media;
	private Context context;

	public ProdpicListAdapter(Context context, List<ProdPic> media) {
		this.media = media;
		this.context = context;
		bitmapCache = new Bitmap[media.size()];
		tasks = new LoadTask[media.size()];
	}
	
	@Override
	public int getCount() {
		return media.size();
	}

	@Override
	public ProdPic getItem(int index) {
		return media.get(index);
	}

	@Override
	public long getItemId(int index) {
		return media.get(index).hashCode();
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ProdPic currentMedia = getItem(index);

		if (view == null) {
			view = inflater.inflate(R.layout.item_prodpic, parent, false);
		}

		Bitmap bmp = bitmapCache[index];
		
		ImageView imageView = (ImageView)view.findViewById(R.id.prodpic_pic);
		
		if(bmp != null) {
			view.findViewById(R.id.prodpic_spinner).setVisibility(View.GONE);
			imageView.setImageBitmap(bmp);
			imageView.setVisibility(View.VISIBLE);
		} else {
			if(tasks[index] == null) {
				tasks[index] = new LoadTask(currentMedia.getUrl(), index);
				// AsyncTask.execute must be called on the UI thread and only once per task, which
				// the null check above ensures.
				tasks[index].execute((Void) null);
			}
			view.findViewById(R.id.prodpic_spinner).setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}

		return view;
	}
	
	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {

		private int cacheIndex;
		private String imageUrl;
		
		public LoadTask(String url, int cacheIndex) {
			this.imageUrl = url;
			this.cacheIndex = cacheIndex;
		}
		
		@Override
		protected Bitmap doInBackground(Void... arg0) {
			// The disk-cache key is the URL from its last '/' onwards, inclusive. For example,
			// "/img/p/123.jpg" gives "/123.jpg". A URL with no '/' makes substring(-1) throw.
			String imageName = imageUrl.substring(imageUrl.lastIndexOf('/'));
			Bitmap bitmap = null;
			
			try {
				bitmap = DiskCache.restoreImage(DiskCache.FileType.PRODPIC_BIG, imageName);
			
				if (bitmap == null) {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						
						// imageUrl is appended to IMAGE_BASE_URL, so it is expected to be a path
						// under that base.
						HttpGet request = new HttpGet(JSONLoader.IMAGE_BASE_URL + imageUrl);
						HttpResponse response = httpClient.execute(request);
					
						bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
						
						DiskCache.storeImage(DiskCache.FileType.PRODPIC_BIG, bitmap, imageName);
					} catch (Exception e) {
						// Any network or decoding failure leaves bitmap null, which leads to the
						// placeholder in onPostExecute.
						Log.w(Alternate.LOG_TAG, e);
					} finally {
						// closes the connection also when the download fails
						httpClient.getConnectionManager().shutdown();
					}
				}
			} catch(OutOfMemoryError oome) {
				// Catching the error makes an image that cannot fit in memory fall back to the
				// placeholder instead of ending the app.
				Log.w(Alternate.LOG_TAG, oome);
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null) {
				bitmapCache[cacheIndex] = result;
			} else {
				// The placeholder is stored too, so the spinner goes away and getView stops
				// showing the loading state for this position.
				bitmapCache[cacheIndex] = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_pic_big);
			}
			// Triggers getView again, which now finds the bitmap in the array.
			notifyDataSetChanged();
		}
	}
}
