/*
 * Looks up one listing product by id in ListingProductCache on a background thread and hands it to
 * the registered listener on the UI thread. The listener has to be set before the task finishes,
 * because onPostExecute calls it for every non-null result of a task that was not cancelled.
 */
package de.fenmelix.alternate.control.loader;

import android.os.AsyncTask;
import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.cache.ListingProductCache;

public class LoadListingProductTask extends AsyncTask<Void, Void, ListingProduct> {

    private int productId;
    private OnListngProductLoadedListener onListngProductLoadedListener;

    public LoadListingProductTask(int productId) {
        this.productId = productId;
    }

    public OnListngProductLoadedListener getOnListngProductLoadedListener() {
        return onListngProductLoadedListener;
    }

    public void setOnListngProductLoadedListener(OnListngProductLoadedListener onListngProductLoadedListener) {
        this.onListngProductLoadedListener = onListngProductLoadedListener;
    }

    @Override
    protected ListingProduct doInBackground(Void... arg0) {
        ListingProduct prod = null;
        try {
            prod = ListingProductCache.findByProductId(productId);
        } catch (BackendUnavailableException e) {
            Log.w(Alternate.LOG_TAG, e);
        }
        return prod;
    }

    @Override
    protected void onPostExecute(ListingProduct prod) {
        if (!isCancelled()) {
            if (prod != null) {
                onListngProductLoadedListener.onProductLoaded(prod);
            }
        }
    }

    public interface OnListngProductLoadedListener {

        void onProductLoaded(ListingProduct prod);

    }

}
