/*
 * Offers a text search and a barcode scan that either searches or fills the cart. Typed text
 * reaches performSearch through the go button or the keyboard's go action, and performSearch opens
 * SearchResult. A scan started with IntentIntegrator comes back in onActivityResult: content
 * starting with TARGET_HOST is parsed by parseQrURL into a map and, when its target is the cart,
 * replaces the cart contents and opens Cart; any other content is searched as text.
 */
package de.fenmelix.alternate;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.fenmelix.alternate.control.CartController;

import java.util.HashMap;
import java.util.Map;

public class Search extends AlternateActivity {
	/**
	 * A scanned text must start with this prefix to be treated as a cart link; parseQrURL strips
	 * it to reach the query parameters.
	 */
	private static final String TARGET_HOST = "https://m.alternate.de/?";
	AutoCompleteTextView searchInput;
	Button goBtn;
	View barcodeBtn;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);
		init();
		
		// Search button must be hidden on this page:
		findViewById(R.id.part_top_btn_search).setVisibility(View.INVISIBLE);
		
		searchInput = (AutoCompleteTextView)findViewById(R.id.search_input);
    	goBtn = (Button)findViewById(R.id.search_btn_go);
    	barcodeBtn = findViewById(R.id.search_btn_barcode);
    	goBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearch(searchInput.getText().toString());
			}
    	});
    	barcodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentIntegrator i = new IntentIntegrator(Search.this);
				i.initiateScan();
			}
    	});
    	searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the GO action is handled; returning false for any other action lets the
				// view apply its default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					performSearch(searchInput.getText().toString());
					return true;
				}
				return false;
			}
		});
	}
	
	public void performSearch(String text) {
		// Null or empty text is ignored, so an empty field or an empty scan opens nothing.
		if (text != null && text.length() > 0) {
			Intent i = new Intent(this, SearchResult.class);
			i.putExtra(SearchResult.PARAM_SEARCH_TEXT, text);
			startActivity(i);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that do not come from a scan, and
		// getContents is null when the scan was cancelled.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {
        	// handle scan result
        	if (scanResult.getContents().startsWith(TARGET_HOST)) {
        		Map<String, String> kidAndQtyFromURL = parseQrURL(scanResult.getContents());
        		// A prefixed link whose target is not the cart does nothing at all; the cart is
        		// cleared only after the target is confirmed.
        		if (!kidAndQtyFromURL.isEmpty() && "cart".equals(kidAndQtyFromURL.get("target"))) {
        			CartController.clear();
        			for (String kId : kidAndQtyFromURL.keySet()) {
        				// The map also holds the target key; parseInt fails on its value cart, so
        				// that entry falls into the catch and is skipped, just like a malformed
        				// KID.
        				if ("partner".equals(kId)) {
        					String partner = kidAndQtyFromURL.get(kId);
        					CartController.setPartner(partner);
        				} else {
        					try {
        						int amount = Integer.parseInt(kidAndQtyFromURL.get(kId));
		        				int currentProductId = Integer.parseInt(kId);
		                		// For p=123,3 the product is added once and then incremented
		                		// twice, with j taking the values 1 and 2; an amount of 0 or 1
		                		// leaves just the add.
		                		CartController.add(currentProductId, CartController.MAX_ARTICLE_AMOUNT);
		                		for (int j = 1; j < amount; j++) {
		                			CartController.inc(currentProductId);
	                			}
        					} catch (Exception e) {
        						// KIDs are not completely correct? Skip it!
        					}
        				}
        			}
		    		// The cart patch is updated once, after every entry has been applied and
		    		// before Cart opens.
		    		updateCartPatch();
        			Intent i = new Intent(Alternate.getContext(), Cart.class);
        			startActivity(i);
        		}
        	} else {
	        	// Allow any other QR-code to be a search token:
	        	performSearch(scanResult.getContents());
        	}
        }
    }
	
	/**
	 * Splits the text after TARGET_HOST on & and then on =, keeping only p, qr and t pairs that
	 * have exactly one = and a non-empty value. Example: t=c&qr=ab&p=123,2 gives target=cart,
	 * partner=ab and 123=2. A repeated KID keeps its last amount, because HashMap.put overwrites
	 * the earlier one.
	 */
	private Map<String, String> parseQrURL(String url) {
		Map<String, String> cartContent = new HashMap<String, String>();
		String[] params = url.replace(TARGET_HOST, "").split("&");
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; ++i) {
				String[] keyValue = params[i].split("=");
				if (keyValue != null && keyValue.length == 2) {
					if ("p".equals(keyValue[0]) || "qr".equals(keyValue[0]) || "t".equals(keyValue[0])) {
						if (keyValue[1] != null && keyValue[1].length() != 0) {
							if ("qr".equals(keyValue[0])) {
								// partner ID
								cartContent.put("partner", keyValue[1]);
							} else if ("t".equals(keyValue[0])) {
								// target (page to open), "t=c" for cart:
								if ("c".equals(keyValue[1])) {
									cartContent.put("target", "cart");
								} else {
									cartContent.put("target", keyValue[1]);
								}
							} else {
								// KID (product ID) with amount, separated by ","
								String[] kIdWithAmount = keyValue[1].split(","); 
								// A p value needs exactly one comma and a non-empty KID; the KID
								// becomes the key and the amount the value, both still unparsed
								// text.
								if (kIdWithAmount != null && 
									kIdWithAmount.length == 2 && 
									kIdWithAmount[0] != null && 
									kIdWithAmount[0].length() != 0 && 
									(kIdWithAmount[1] != null || kIdWithAmount[1].length() != 0)) {
									// assuming it is a KID with amount:
									cartContent.put(kIdWithAmount[0], kIdWithAmount[1]);
								}						
							}
						}					
					}
				}
			}
		}
		return cartContent;
	}
}
