/*
 * Plain data holder for one product's detail view: identifiers, texts, prices and VAT percentage,
 * media pictures, eeRating with its label and datasheet URLs, stock status, ratings, badge and
 * no-picture fallback fields. Values are stored as given; nothing is derived or checked between
 * fields, such as price against strikeThroughPrice. Every field has a getter and setter except
 * bulletPoints, which has only a getter, so callers fill it by adding to the returned list. The
 * list fields start as empty LinkedLists, so their getters return non-null lists unless a setter
 * stores null.
 */
package de.fenmelix.alternate.bean;

import java.util.LinkedList;
import java.util.List;

public class DetailProduct {
    /**
     * Numeric id, kept separate from the string artNo; the two are set independently.
     */
    private int productId;
    private String artNo;
    private String addOn;
    private String name;
    private String specialActionText;
    private String teaserText;
    private String manufacturer;
    private String deliveryUntil;
    /**
     * The three prices are plain doubles with no link between them; a strike-through price of 0 is
     * simply the default when never set.
     */
    private double price;
    private double strikeThroughPrice;
    private double basePrice;
    private String basePriceUnitDisplayText;
    /**
     * Stored as given; the bean applies no VAT to price itself.
     */
    private double vatPercentage;
    private String details;
    /**
     * Starts as an empty list; setMedia replaces the reference instead of copying entries.
     */
    private List<ProdPic> media = new LinkedList<ProdPic>();
    private String eeRating;
    private String eeLabelUrl;
    private String eeDatasheetUrl;

    /**
     * Starts at 0, the same as the int default, and changes only through setRegulation.
     */
    private int regulation = 0;
    /**
     * Starts as an empty list of integer ids; setTileIds replaces the reference.
     */
    private List<Integer> tileIds = new LinkedList<Integer>();
    /**
     * Has no setter, so this list instance stays for the object's lifetime and is filled only
     * through getBulletPoints.
     */
    private List<String> bulletPoints = new LinkedList<String>();

    private String stockStatus;
    /**
     * Held as a String and passed through unparsed.
     */
    private String stockStatusColor;
    private boolean outlet;
    
    private String specialDeliveryText;

    /**
     * Explicitly false, matching the boolean default, until setFsk18 changes it.
     */
    private boolean fsk18 = false;
    /**
     * Whole numbers only, since the field is an int; any fraction is lost before the value reaches
     * the setter.
     */
    private int avgRating;

    /**
     * Set independently of avgRating; the bean does not check that the two agree.
     */
    private int amountOfRatings;

    private String badgeUrl;

    /**
     * noPicText and noPicPicUrl are separate fields with no logic choosing between them here.
     */
    private String noPicText;

    private String noPicPicUrl;
    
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

    public String getSpecialActionText() {
        return specialActionText;
    }

    public void setSpecialActionText(String specialActionText) {
        this.specialActionText = specialActionText;
    }

    public String getArtNo() {
        return artNo;
    }

    public void setArtNo(String artNo) {
        this.artNo = artNo;
    }

    public String getAddOn() {
        return addOn;
    }

    public void setAddOn(String addOn) {
        this.addOn = addOn;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getTeaserText() {
        return teaserText;
    }

    public void setTeaserText(String teaserText) {
        this.teaserText = teaserText;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getStrikeThroughPrice() {
        return strikeThroughPrice;
    }

    public void setStrikeThroughPrice(double strikeThroughPrice) {
        this.strikeThroughPrice = strikeThroughPrice;
    }

    public double getVatPercentage() {
        return vatPercentage;
    }

    public void setVatPercentage(double vatPercentage) {
        this.vatPercentage = vatPercentage;
    }

    public int getRegulation() {
        return regulation;
    }

    public void setRegulation(int regulation) {
        this.regulation = regulation;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public boolean isFsk18() {
        return fsk18;
    }

    public void setFsk18(boolean fsk18) {
        this.fsk18 = fsk18;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public String getBasePriceUnitDisplayText() {
        return basePriceUnitDisplayText;
    }

    public void setBasePriceUnitDisplayText(String basePriceUnitDisplayText) {
        this.basePriceUnitDisplayText = basePriceUnitDisplayText;
    }

    /**
     * Returns the live list, so changes by the caller show up in this object.
     */
    public List<ProdPic> getMedia() {
        return media;
    }

    public void setMedia(List<ProdPic> media) {
        this.media = media;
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

    public List<Integer> getTileIds() {
        return tileIds;
    }

    public void setTileIds(List<Integer> tileIds) {
        this.tileIds = tileIds;
    }

    /**
     * Returns the live list; adding to it is the only way to fill bullet points.
     */
    public List<String> getBulletPoints() {
        return bulletPoints;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    public boolean isOutlet() {
        return outlet;
    }

    public void setOutlet(boolean outlet) {
        this.outlet = outlet;
    }

    public String getSpecialDeliveryText() {
        return specialDeliveryText;
    }

    public void setSpecialDeliveryText(String specialDeliveryText) {
        this.specialDeliveryText = specialDeliveryText;
    }

    public String getNoPicText() {
        return noPicText;
    }

    public void setNoPicText(String noPicText) {
        this.noPicText = noPicText;
    }

    public String getNoPicPicUrl() {
        return noPicPicUrl;
    }

    public void setNoPicPicUrl(String noPicPicUrl) {
        this.noPicPicUrl = noPicPicUrl;
    }

    public String getEeRating() {
        return eeRating;
    }

    public void setEeRating(String eeRating) {
        this.eeRating = eeRating;
    }

    public String getEeLabelUrl() {
        return eeLabelUrl;
    }

    public void setEeLabelUrl(String eeLabelUrl) {
        this.eeLabelUrl = eeLabelUrl;
    }

    public String getEeDatasheetUrl() {
        return eeDatasheetUrl;
    }

    public void setEeDatasheetUrl(String eeDatasheetUrl) {
        this.eeDatasheetUrl = eeDatasheetUrl;
    }
}
