package de.fenmelix.alternate.bean;

/**
 * A shipping type that can be chosen at checkout. It carries an id, the display text and
 * whether it is selected.
 */
public class CheckoutShippingType implements SelectItem {

    private long id;
    private String text;
    private boolean selected;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
