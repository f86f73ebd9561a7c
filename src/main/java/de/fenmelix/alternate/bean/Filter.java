package de.fenmelix.alternate.bean;

import java.util.LinkedList;
import java.util.List;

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
