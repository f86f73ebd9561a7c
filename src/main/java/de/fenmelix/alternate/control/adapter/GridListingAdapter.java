/*
 * Feeds a grid with one ListingGridItemView per product id, in the order of the list passed in,
 * and uses each id as the item's stable id. The list is kept by reference, so later changes to it
 * show once the grid redraws.
 */
package de.fenmelix.alternate.control.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.fenmelix.alternate.view.ListingGridItemView;

import java.util.List;

public class GridListingAdapter extends BaseAdapter {

    private Activity context;
    private List<Integer> productIds;


    public GridListingAdapter(Activity ctx, List<Integer> pids) {
        this.context = ctx;
        this.productIds = pids;
    }

    /**
     * Returns a list of product ids.
     */
    public List<Integer> getProductIds() {
        return this.productIds;
    }

    @Override
    public int getCount() {
        return this.productIds.size();
    }

    @Override
    public Integer getItem(int position) {
        return this.productIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The int product id is widened to long, so two equal ids in the list would share one item
        // id.
        return this.productIds.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Integer currentProductId = this.productIds.get(position);

        // Only new views get the tag, but loadProduct runs for new and recycled views alike, so
        // each shown cell is filled with the id at its position.
        if (convertView == null) {
            convertView = new ListingGridItemView(this.context);
            convertView.setTag(currentProductId);
        }

        ((ListingGridItemView) convertView).loadProduct(currentProductId, position);

        return convertView;
    }

}
