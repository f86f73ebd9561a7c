package de.fenmelix.alternate.bean;

/**
 * The answer to committing an order: whether it worked, a message and an optional redirection URL.
 */
public class CheckoutResult {

    private boolean result;
    private String message;
    private String redirection;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRedirection() {
        return redirection;
    }

    public void setRedirection(String redirection) {
        this.redirection = redirection;
    }
}
