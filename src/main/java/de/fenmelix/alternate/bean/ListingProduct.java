/*
 * Mutable holder with a getter and setter for each field and no logic of its own; fields are
 * filled one by one and read back unchanged, so nothing here keeps a rule between them, such as
 * price against strikePrice or avgRating against amountOfRatings.
 */
package de.fenmelix.alternate.bean;

import android.graphics.Bitmap;

/**
 * A product as shown in lists: name, stock status, rating, prices, picture and flags.
 */
public class ListingProduct {

    /**
     * The product id is the lookup key: CartEntry holds it beside the product, and BackgroundTest
     * finds product 101 by it in ListingProductCache.
     */
    private int productId;
    private String name;
    private String manufacturer;
    private String nameAddOn;
    private String stockStatus;
    /**
     * Kept as a raw String; nothing here parses it or checks that it is a colour.
     */
    private String stockStatusColor;
    /**
     * An int, so a fractional average cannot be held here; both rating fields read 0 until they
     * are set.
     */
    private int avgRating;
    private int amountOfRatings;
    /**
     * Stored exactly as given, with no rounding to cents in this class.
     */
    private double price;
    /**
     * 0 when the backend sends none, and then no strike price is shown.
     */
    private double strikePrice;
    /**
     * A String, unlike the Date in Rating, so whatever text is set is kept as it is.
     */
    private String deliveryUntil;
    /**
     * BackgroundTest loads and reads ImageCache by this URL, so the same string serves as the
     * picture's cache key.
     */
    private String prodPicUrl;
    private boolean outlet;
    private boolean doriArticle;
    /**
     * Set at run time, not from JSON.
     */
    private Bitmap bitmap;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getNameAddOn() {
        return nameAddOn;
    }

    public void setNameAddOn(String nameAddOn) {
        this.nameAddOn = nameAddOn;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public String getStockStatusColor() {
        return stockStatusColor;
    }

    public void setStockStatusColor(String stockStatusColor) {
        this.stockStatusColor = stockStatusColor;
    }

    public int getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(int avgRating) {
        this.avgRating = avgRating;
    }

    public int getAmountOfRatings() {
        return amountOfRatings;
    }

    public void setAmountOfRatings(int amountOfRatings) {
        this.amountOfRatings = amountOfRatings;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public String getDeliveryUntil() {
        return deliveryUntil;
    }

    public void setDeliveryUntil(String deliveryUntil) {
        this.deliveryUntil = deliveryUntil;
    }

    public String getProdPicUrl() {
        return prodPicUrl;
    }

    public void setProdPicUrl(String prodPicUrl) {
        this.prodPicUrl = prodPicUrl;
    }

    public boolean isOutlet() {
        return outlet;
    }

    public void setOutlet(boolean outlet) {
        this.outlet = outlet;
    }

    public boolean isDoriArticle() {
        return doriArticle;
    }

    public void setDoriArticle(boolean doriArticle) {
        this.doriArticle = doriArticle;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
