/*
 * Holds a delivery address in eight private String fields, each tagged with the @PostField key it
 * is posted under, such as firstName as firstname. There are only setters: values go in through
 * them and come out through the annotated fields.
 */
package de.fenmelix.alternate.bean;

/**
 * A delivery address posted at checkout by JSONLoader.beanToNVPs, which reads only fields
 * declared in this class.
 */
public class ShippingAddressBean {

    /**
     * The keys match those of the address fields in RegistrationBean, so the same address is
     * posted under the same names in both.
     */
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
}
