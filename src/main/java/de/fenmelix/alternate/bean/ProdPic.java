package de.fenmelix.alternate.bean;

/**
 * One product picture: the URL of the image and of its thumbnail.
 */
public class ProdPic {

    private String url;
    private String thumbUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
