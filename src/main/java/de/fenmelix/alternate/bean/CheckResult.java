package de.fenmelix.alternate.bean;

/**
 * The answer to a registration request: a message and whether it succeeded. Not final:
 * RegistrationController overrides getMessage and isResult in a fallback.
 */
public class CheckResult {

    private String message;
    private boolean result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
