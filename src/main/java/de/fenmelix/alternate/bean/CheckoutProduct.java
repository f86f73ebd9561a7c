package de.fenmelix.alternate.bean;

/**
 * One product line of the checkout: the product id (kid), the amount and the price.
 */
public class CheckoutProduct {

    private int kid;
    private int amount;
    private double price;

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
