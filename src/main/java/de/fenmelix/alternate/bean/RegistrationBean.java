/*
 * Collects the registration form in private fields whose @PostField names are the keys they are
 * posted under; for instance firstName is sent as firstname and addressAddOn as addOn. Only email
 * and password have getters, so the other values go in through setters and come out through the
 * annotated fields.
 */
package de.fenmelix.alternate.bean;

/**
 * The fields posted to register a customer. JSONLoader.beanToNVPs reads only fields declared in
 * this class, so the address fields are not shared with ShippingAddressBean.
 */
public class RegistrationBean {

    /**
     * Every field is a String, and any field never set stays null.
     */
    @PostField("email")
    private String email;
    @PostField("password")
    private String password;
    /**
     * Stored as given; nothing in this class compares it with password.
     */
    @PostField("passwordRepeat")
    private String passwordRepeat;
    @PostField("salutation")
    private String salutation;
    @PostField("firstname")
    private String firstName;
    @PostField("lastname")
    private String lastName;
    @PostField("street")
    private String street;
    @PostField("streetNo")
    private String streetNo;
    @PostField("addOn")
    private String addressAddOn;
    @PostField("zip")
    private String zip;
    @PostField("city")
    private String city;
    /**
     * phone and addressAddOn are the two fields AppTest.user leaves unset, so in that registration
     * they stay null.
     */
    @PostField("phone")
    private String phone;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordRepeat(String passwordRepeat) {
        this.passwordRepeat = passwordRepeat;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public void setAddressAddOn(String addressAddOn) {
        this.addressAddOn = addressAddOn;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
