/*
 * Holds one filter entry with its name, its group and whether its checkbox is checked, and can
 * copy itself.
 */
package com.drasavel.support.smartmaintenance.errorhistory;

/**
 * The class for Filter item which contains name and checkbox state
 */
public class FilterItem {
    public String name;
    public String group;
    public boolean isChecked;

    public FilterItem() {
    }

    public FilterItem(String name, String group, boolean isChecked) {
        this.name = name;
        this.group = group;
        this.isChecked = isChecked;
    }

    @Override
    public Object clone() {
        try {
            FilterItem clonedItem = (FilterItem) super.clone();
            return clonedItem;
        } catch (CloneNotSupportedException e) {
            // Falls back to a new item built from the same three fields, so the caller gets a copy
            // either way.
            return new FilterItem(this.name, this.group, this.isChecked);
        }
    }
}
