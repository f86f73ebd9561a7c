/*
 * Holds one checkout state: messages and a validity flag, product lines, money amounts, VAT lines,
 * invoice and delivery addresses, option lists for payment, pickup time and shipping, and a
 * free-text comment. Every list field starts as an empty LinkedList, so its getter returns a
 * non-null list until a setter replaces it. Setters store the passed reference, so the caller and
 * the bean share the same list. The three getSelected methods apply one rule to the three option
 * lists: the last entry whose isSelected is true, otherwise the first entry, otherwise null.
 */
package de.fenmelix.alternate.bean;

import java.util.LinkedList;
import java.util.List;

public class CheckoutBean {

    private List<String> messages = new LinkedList<String>();
    private boolean valid;
    
    private List<CheckoutProduct> products = new LinkedList<CheckoutProduct>();
    
    private double waresSum;
    private double shippingCosts;
    private double codCosts;
    /**
     * Stored exactly as set; the bean never adds wares, shipping, cod costs or the handling fee
     * itself.
     */
    private double totalSum;
    private double handlingFee;
    
    private List<CheckoutVat> vats = new LinkedList<CheckoutVat>();
    
    /**
     * Addresses start null until set, unlike the list fields.
     */
    private CheckoutAddress invoiceAddress;
    private CheckoutAddress deliveryAddress;
    
    /**
     * These three option lists are package-private rather than private, so code in the same
     * package can also reach them without the getters.
     */
    List<CheckoutPaymentType> paymentTypes = new LinkedList<CheckoutPaymentType>();
    List<CheckoutPickupTime> pickupTimes = new LinkedList<CheckoutPickupTime>();
    List<CheckoutShippingType> shippingTypes = new LinkedList<CheckoutShippingType>();
    private String comment;

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public List<CheckoutProduct> getProducts() {
        return products;
    }

    public void setProducts(List<CheckoutProduct> products) {
        this.products = products;
    }

    public double getWaresSum() {
        return waresSum;
    }

    public void setWaresSum(double waresSum) {
        this.waresSum = waresSum;
    }

    public double getShippingCosts() {
        return shippingCosts;
    }

    public void setShippingCosts(double shippingCosts) {
        this.shippingCosts = shippingCosts;
    }

    public double getCodCosts() {
        return codCosts;
    }

    public void setCodCosts(double codCosts) {
        this.codCosts = codCosts;
    }

    public double getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(double totalSum) {
        this.totalSum = totalSum;
    }

    public double getHandlingFee() {
        return handlingFee;
    }

    public void setHandlingFee(double handlingFee) {
        this.handlingFee = handlingFee;
    }

    public List<CheckoutVat> getVats() {
        return vats;
    }

    public void setVats(List<CheckoutVat> vats) {
        this.vats = vats;
    }

    public CheckoutAddress getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(CheckoutAddress invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public CheckoutAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(CheckoutAddress deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public List<CheckoutPaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    public void setPaymentTypes(List<CheckoutPaymentType> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }
    
    public List<CheckoutShippingType> getShippingTypes() {
        return shippingTypes;
    }

    public void setShippingTypes(List<CheckoutShippingType> shippingTypes) {
        this.shippingTypes = shippingTypes;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
    
    public List<CheckoutPickupTime> getPickupTimes() {
        return pickupTimes;
    }

    public void setPickupTimes(List<CheckoutPickupTime> pickupTimes) {
        this.pickupTimes = pickupTimes;
    }

    /** 
     * @return Das ausgewählte Varsendtyp, ansonsten den ersten Eintrag, ansonsten <code>null</code> falls gar nichts vorhanden ist.
     */
    public CheckoutShippingType getSelectedShipping() {
        CheckoutShippingType rv = null;
        // The loop has no break, so the last selected entry wins: with [A selected, B, C selected]
        // rv ends as C.
        for(CheckoutShippingType cst:getShippingTypes()) {
            if(cst.isSelected()) {
                rv = cst;
            }
        }
        
        // Fallback applies only when nothing is selected: [A, B] with no flags gives A, and an
        // empty list leaves rv null.
        if(rv == null && !getShippingTypes().isEmpty()) {
            rv = getShippingTypes().get(0);
        }
        
        return rv;
    }
    
    /** 
     * @return Das ausgewählte Bezahltyp, ansonsten den ersten Eintrag, ansonsten <code>null</code> falls gar nichts vorhanden ist.
     */
    public CheckoutPaymentType getSelectedPayment() {
        CheckoutPaymentType rv = null;
        // Same scan as getSelectedShipping; it iterates via the getter, so a list installed
        // through setPaymentTypes is the one scanned.
        for(CheckoutPaymentType cpt:getPaymentTypes()) {
            if(cpt.isSelected()) {
                rv = cpt;
            }
        }
        
        // With no selected entry the first payment type is returned, or null if the list is empty.
        if(rv == null && !getPaymentTypes().isEmpty()) {
            rv = getPaymentTypes().get(0);
        }
        
        return rv;
    }
    
    /** 
     * @return Das ausgewählte Abholungstyp, ansonsten den ersten Eintrag, ansonsten <code>null</code> falls gar nichts vorhanden ist.
     */
    public CheckoutPickupTime getSelectedPickupTime() {
        CheckoutPickupTime rv = null;
        // Same last-selected-wins scan, applied to the pickup time list.
        for(CheckoutPickupTime cpt:getPickupTimes()) {
            if(cpt.isSelected()) {
                rv = cpt;
            }
        }
        
        // With no selected entry the first pickup time is returned, or null if the list is empty.
        if(rv == null && !getPickupTimes().isEmpty()) {
            rv = getPickupTimes().get(0);
        }
        
        return rv;
    }
}
