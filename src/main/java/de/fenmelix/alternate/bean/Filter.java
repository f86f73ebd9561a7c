package de.fenmelix.alternate.bean;

import java.util.LinkedList;
import java.util.List;

/**
 * A filter column of a listing: its label and the values that can be chosen.
 */
public class Filter {

    private String label;
    private List<FilterValue> values = new LinkedList<FilterValue>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<FilterValue> getValues() {
        return values;
    }

    public void setValues(List<FilterValue> values) {
        this.values = values;
    }
}
