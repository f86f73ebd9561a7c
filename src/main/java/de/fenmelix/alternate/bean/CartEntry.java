/*
 * Plain mutable holder with no logic: each getter returns the field last set, and no setter checks
 * its value, so any bound between amount and maxAmount, or match between productId and the
 * product's own id, is left to the caller.
 */
package de.fenmelix.alternate.bean;

/**
 * One cart line: a product id, its amount, the highest amount allowed and the listed product.
 */
public class CartEntry {

    private int productId;
    private int amount;
    private int maxAmount;
    /**
     * Null until setProduct is called, while the int fields read 0 until set.
     */
    private ListingProduct product;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public ListingProduct getProduct() {
        return product;
    }

    public void setProduct(ListingProduct product) {
        this.product = product;
    }
}
