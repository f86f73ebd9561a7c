/*
 * Plain holder for one rating with no logic; each getter returns exactly what its setter stored.
 */
package de.fenmelix.alternate.bean;

import java.util.Date;

/**
 * One customer rating of a product: user name, text, stars and date.
 */
public class Rating {

    private String username;
    private String text;
    /**
     * Nothing here bounds the star count, and setDate keeps the Date object it is handed rather
     * than a copy.
     */
    private int stars;
    private Date date;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
