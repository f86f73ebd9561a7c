package de.fenmelix.alternate.bean;

/**
 * One VAT line of the checkout: the VAT percentage and the VAT amount.
 */
public class CheckoutVat {

    private double vatPercentage;
    private double vatAmount;

    public double getVatPercentage() {
        return vatPercentage;
    }

    public void setVatPercentage(double vatPercentage) {
        this.vatPercentage = vatPercentage;
    }

    public double getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(double vatAmount) {
        this.vatAmount = vatAmount;
    }
}
