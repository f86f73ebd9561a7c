package de.fenmelix.alternate.bean;

import java.util.LinkedList;
import java.util.List;

/**
 * One value of a filter, the ids of the products that have it and whether it is selected.
 */
public class FilterValue {

    private String value;
    private List<Integer> productsIds = new LinkedList<Integer>();
    private boolean selected;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Integer> getProductsIds() {
        return productsIds;
    }

    public void setProductsIds(List<Integer> productsIds) {
        this.productsIds = productsIds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
