/*
 * Common view of a selectable option: a selection flag, a numeric id and display text.
 */
package de.fenmelix.alternate.bean;

public interface SelectItem {
    boolean isSelected();
    long getId();
    String getText();
}
