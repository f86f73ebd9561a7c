package de.fenmelix.alternate.bean;

/**
 * The restricted stock amount of a product and whether that amount is shown.
 */
public class DoriAmount {

    private boolean show;
    /**
     * Primitive, so reading it before it is set gives 0 instead of a null unboxing.
     */
    private int amount;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
