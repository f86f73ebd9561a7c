/*
 * Loads one product's details by id with an unauthenticated GET to /rest/productDetail/<id> and
 * maps the JSON into a DetailProduct. Keys read directly are required, so a missing one discards
 * the whole product; optional keys are guarded by has(). Pictures and tiles go through helpers
 * that log and skip a bad entry instead of failing the product. When no media arrived, a
 * placeholder picture built from noPicPicUrl is inserted.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.DetailProduct;
import de.fenmelix.alternate.bean.ProdPic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailProductLoader extends JSONLoader {

	/**
	 * Returns null for a null reply or for any JSONException raised in the main body;
	 * BackendUnavailableException passes through unchanged.
	 */
	public DetailProduct load(int prodId) throws BackendUnavailableException {
		
		DetailProduct prod = null;
		
		try {
			JSONObject jsonProd = loadFromInsecureURL("/rest/productDetail/" + prodId);
			
			if (jsonProd != null) {
				prod = new DetailProduct();
				
				prod.setProductId( jsonProd.getInt("kid") );
				prod.setName( jsonProd.getString("name") );
				if(jsonProd.has("specialActionText")){
					prod.setSpecialActionText( jsonProd.getString("specialActionText") );
				}
				if(jsonProd.has("badgeUrl")){
					prod.setBadgeUrl( jsonProd.getString("badgeUrl") );
				}
				prod.setManufacturer( jsonProd.getString("manufacturer") );
				if(jsonProd.has("addOn")){
					prod.setAddOn( jsonProd.getString("addOn") );
				}
				prod.setStockStatus( jsonProd.getString("stockStatus") );
				prod.setStockStatusColor( jsonProd.getString("stockStatusColor") );
				prod.setPrice( jsonProd.getDouble("price") );
				// A strike-through price above 0.0001 is divided by 100, so 12999 becomes 129.99,
				// while 0 stays 0; the regular price is stored as received.
				double strikeThroughPrice = jsonProd.getDouble("strikeThroughPrice");
				if(strikeThroughPrice > 0.0001 ) {
					strikeThroughPrice /= 100D;
				}
				prod.setStrikeThroughPrice( strikeThroughPrice );
				if(jsonProd.has("teaser")){
					prod.setTeaserText( jsonProd.getString("teaser")  );
				}
				if(jsonProd.has("details")){
					prod.setDetails( jsonProd.getString("details")  );
				}
				prod.setBasePrice( jsonProd.getDouble("basePrice") );
				// basePriceText is read only when the base price is positive, and in that case it
				// is required.
				if(prod.getBasePrice()>0){
					prod.setBasePriceUnitDisplayText( jsonProd.getString("basePriceText") );
				}
				if(jsonProd.has("regulation")){
					prod.setRegulation( jsonProd.getInt("regulation") );
				}
				prod.setAvgRating( jsonProd.getInt("avgRating") );
				prod.setAmountOfRatings( jsonProd.getInt("amountOfRatings") );
				
				// Tiles are used only when sent as an array, so a lone tile object is ignored.
				// Entries for which parseTile returns 0 or less are dropped.
				if(jsonProd.has("tiles")){
					Object pEle = jsonProd.get("tiles");
					if ( pEle instanceof JSONArray ) {
						JSONArray jpTiles = (JSONArray) pEle;
						for( int i=0; i<jpTiles.length(); i++ ) {
							// An array element that is not an object throws here, and that
							// discards the whole product rather than only the tile.
							JSONObject tile = jpTiles.getJSONObject(i);
							int tId = parseTile(tile);
							if ( tId > 0 )
								prod.getTileIds().add(tId);
						}
					}
				}
				
				if( jsonProd.has("media") ) {
					Object pEle = jsonProd.get("media");
					if ( pEle instanceof JSONObject ) {
						ProdPic pp = parsePic( (JSONObject) pEle );
						if ( pp != null )
							prod.getMedia().add(pp);
					}
					if ( pEle instanceof JSONArray ) {
						JSONArray jpPics = (JSONArray) pEle;
						for( int i=0; i<jpPics.length(); i++ ) {
							JSONObject jpPic = jpPics.getJSONObject(i);
							ProdPic pp = parsePic(jpPic);
							if ( pp != null )
								prod.getMedia().add(pp);
						}
					}
				}
				
				if(jsonProd.has("bulletPoints")){
					// When bulletPoints is present it must be an array; any other type throws and
					// discards the product.
					JSONArray jpBullets = jsonProd.getJSONArray("bulletPoints");
					for( int i=0; i<jpBullets.length(); i++ ) {
						prod.getBulletPoints().add(jpBullets.getString(i));
					}
				}
				
				if(jsonProd.has("specialDelivery")){
					prod.setSpecialDeliveryText( jsonProd.getString("specialDelivery") );
				}
						
				// This runs after media parsing so it can see whether any pictures were collected.
				if (jsonProd.has("noPicPicUrl")) {
					prod.setNoPicPicUrl(jsonProd.getString("noPicPicUrl"));
					// The placeholder goes into a fresh one-element list and gets no thumb URL.
					// replace removes every occurrence of IMAGE_BASE_URL from the URL.
					if (prod.getMedia() == null || prod.getMedia().isEmpty()) {
						prod.setMedia(new ArrayList<ProdPic>(1));
						ProdPic noPicMedia = new ProdPic();
						noPicMedia.setUrl(prod.getNoPicPicUrl().replace(
								IMAGE_BASE_URL, ""));
						prod.getMedia().add(noPicMedia);
					}
				}
				if (jsonProd.has("noPicText")) {
					prod.setNoPicText(jsonProd.getString("noPicText"));
				}
				
				if( jsonProd.has("eeRating") )
					prod.setEeRating( jsonProd.getString("eeRating") );
				if( jsonProd.has("eeLabelUrl") )
					prod.setEeLabelUrl( jsonProd.getString("eeLabelUrl") );
				if( jsonProd.has("eeDatasheetUrl") )
					prod.setEeDatasheetUrl( jsonProd.getString("eeDatasheetUrl") );
				
				// A missing outlet flag counts as false.
				prod.setOutlet( jsonProd.has("outlet") && jsonProd.getBoolean("outlet") );
			}
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
			prod = null;
		}
		return prod;
	}
	
	/**
	 * Both thumb and url are required; on failure the method returns null, which the callers check
	 * before adding.
	 */
	private ProdPic parsePic(JSONObject jsonObj) {
		ProdPic pp = null;
		try {
		pp = new ProdPic();
			pp.setThumbUrl( jsonObj.getString("thumb") );
			pp.setUrl( jsonObj.getString("url") );
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
			pp = null;
		}
		return pp;
	}
	
	/**
	 * Returns 0 when tileId is missing or not an int. load drops 0, so a genuine id of 0 or below
	 * is also discarded.
	 */
	private int parseTile (JSONObject jsonObj) {
		int tileId = 0;
		try {
			tileId = jsonObj.getInt("tileId");
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
		}
		return tileId;
	}
}
