/*
 * Shows a popup list of the given names, each row inflated from item_popup and given a fixed icon
 * picked by its position. Views handed back by the list are reused, so every row sets both its
 * icon and its text again.
 */
package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenmelix.alternate.R;

public class PopupAdapter extends BaseAdapter {
	private Context context;
    private String[] itemNames;

    public PopupAdapter(Context ctx, String[] itemNames) {
    	this.context = ctx;
        this.itemNames = itemNames;
    }

    public int getCount() {
        return this.itemNames.length;
    }

    public String getItem(int position) {
        return this.itemNames[position];
    }

    public long getItemId(int position) {
        // Item ids come from the name's hash, so two equal names give the same id, and a null name
        // throws here.
        return this.itemNames[position].hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	final LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	View v = convertView;

        if (v == null)
        	v = vi.inflate(R.layout.item_popup, parent, false);

        int icResId = getIconResource(position);
        ImageView iv = (ImageView)v.findViewById(R.id.popup_item_icon);
        if (icResId > 0) {
        	iv.setImageResource(icResId);
        } else {
        	iv.setImageBitmap(null);
        }
        TextView tv = (TextView)v.findViewById(R.id.popup_item_text);
        tv.setText(this.itemNames[position]);

        return v;
    }

    /**
     * Maps positions 0 to 6 to their icons; any other position, for example 7, gives 0, so the row
     * shows no icon.
     */
    private int getIconResource(int position) {
    	int imageResourceId = 0;
        switch (position) {
        	case 0:
        		imageResourceId = R.drawable.ic_agb;
        		break;
        	case 1:
        		imageResourceId = R.drawable.ic_info;
        		break;
        	case 2:
        		imageResourceId = R.drawable.ic_privacy;
        		break;
        	case 3:
        		imageResourceId = R.drawable.ic_withdrawal;
        		break;
        	case 4:
        		imageResourceId = R.drawable.ic_delivery;
        		break;
        	case 5:
        		imageResourceId = R.drawable.ic_barcode;
        		break;
        	case 6:
        		imageResourceId = R.drawable.ic_logout;
        		break;
        }
        return imageResourceId;
    }
}
