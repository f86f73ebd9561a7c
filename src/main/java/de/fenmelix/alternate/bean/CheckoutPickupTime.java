/*
 * A selectable pickup slot exposed through SelectItem, using the timestamp as its id and the
 * pickupTime string as its display text, so two slots with the same timestamp share one id.
 */
package de.fenmelix.alternate.bean;

public class CheckoutPickupTime implements SelectItem {
    
    /**
     * Read by CheckoutBean.getSelectedPickupTime to choose among the offered slots.
     */
    private boolean selected;
    private String pickupTime;
    private long timestamp;
    
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getId() {
        return timestamp;
    }

    @Override
    public String getText() {
        return pickupTime;
    }
}
