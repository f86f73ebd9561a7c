/*
 * Shows the pictures of one product in a gallery, taking the product from ProductCache by the id
 * in the intent extras and opening at an optional picture index. The screen finishes when the
 * extras are missing, the backend is unavailable or no product is found.
 */
package de.fenmelix.alternate;

import android.os.Bundle;
import android.widget.Gallery;
import android.widget.TextView;

import de.fenmelix.alternate.bean.DetailProduct;
import de.fenmelix.alternate.control.adapter.ProdpicListAdapter;
import de.fenmelix.alternate.control.cache.ProductCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;

/**
 * Product picture viewer screen.
 *
 */
public class Prodpics extends BackendDependendActivity {
	
	public static final String PARAM_IMAGE_NO = "NO";
	public static final String PARAM_PRODUCT_ID = "ID";
	
	private DetailProduct product;
	private TextView picText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prodpics);
		
		picText = (TextView)findViewById(R.id.prodpic_picText);
		Bundle b = getIntent().getExtras();
		
		if(b != null) {
			int productId = b.getInt(PARAM_PRODUCT_ID);
			try {
				// Runs on the main thread, not in a background task.
				product = ProductCache.findByProductId(productId);
			} catch (BackendUnavailableException e) {
				finish();
				return;
			}
			
			if(product != null) {
				ProdpicListAdapter adapter = new ProdpicListAdapter(this, product.getMedia());
				Gallery gal = (Gallery)findViewById(R.id.prodpics_gallery);
				gal.setAdapter(adapter);
				picText.setText(product.getNoPicText());
				
				int pos = b.getInt(PARAM_IMAGE_NO, 0);
				// Index 0 is the gallery's default, and out-of-range values are ignored: with
				// three pictures, 2 is selected but 3 is not.
				if(pos > 0 && pos < product.getMedia().size()) {
					gal.setSelection(pos);
				}
				
				return;
			}
		}
		
		finish();
	}
}
