/*
 * Plain mutable holder of eight address strings, with a getter and setter each and no logic; every
 * field is null until its setter runs, and each setter stores what it gets without trimming or
 * checking.
 */
package de.fenmelix.alternate.bean;

/**
 * An invoice or delivery address as loaded with the checkout.
 */
public class CheckoutAddress {

    private String salutation;
    private String firstname;
    private String lastname;
    private String addOn;
    private String street;
    /**
     * The house number is a String, not an int, so a value such as 12a, or one with a leading
     * zero, is kept as given.
     */
    private String streetNo;
    /**
     * The postal code is a String too, so one with a leading zero, such as 01067, keeps its zero.
     */
    private String zip;
    private String city;

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getAddOn() {
        return addOn;
    }

    public void setAddOn(String addOn) {
        this.addOn = addOn;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
