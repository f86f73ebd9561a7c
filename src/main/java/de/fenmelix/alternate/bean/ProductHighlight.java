package de.fenmelix.alternate.bean;

/**
 * A highlight shown for a category: its picture and the navigation id or product it links to.
 */
public class ProductHighlight {

    private int id;
    private int productId;
    private long navId;
    private String pic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public long getNavId() {
        return navId;
    }

    public void setNavId(long navId) {
        this.navId = navId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
