package de.fenmelix.alternate.bean;

/**
 * The login name and password, whether the login is verified and the time of the last activity.
 */
public class LoginData {

    @PostField("loginname")
    private String loginname;
    @PostField("password")
    private String password;
    /**
     * Not annotated: only String fields can be posted.
     */
    private boolean verified;
    /**
     * setVerified(true) sets it to now, so a fresh login is not taken as idle by
     * Alternate.getLoginData().
     */
    private long lastActivity;

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
        if (verified) {
            lastActivity = System.currentTimeMillis();
        }
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
