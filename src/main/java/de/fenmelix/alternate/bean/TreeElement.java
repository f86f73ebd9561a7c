package de.fenmelix.alternate.bean;

import java.util.LinkedList;
import java.util.List;

/**
 * A node of the category tree: id, name, highlight id, new badge, navigation ids and children.
 */
public class TreeElement {

    private int id;
    private String name;
    private int highlightId;
    private boolean showNewBadge;
    private long[] navIds;
    /**
     * Starts empty, not null: fresh roots and leaves are iterated.
     */
    private List<TreeElement> children = new LinkedList<TreeElement>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHighlightId() {
        return highlightId;
    }

    public void setHighlightId(int highlightId) {
        this.highlightId = highlightId;
    }

    public boolean isShowNewBadge() {
        return showNewBadge;
    }

    public void setShowNewBadge(boolean showNewBadge) {
        this.showNewBadge = showNewBadge;
    }

    public void setNavIds(long[] navIds) {
        this.navIds = navIds;
    }

    public List<TreeElement> getChildren() {
        return children;
    }

    public void setChildren(List<TreeElement> children) {
        this.children = children;
    }
}
