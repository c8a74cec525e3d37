/*
 * Holds a title cell's text value, and the four-argument constructor fills the inherited fields
 * and turns a null value into a fixed placeholder.
 */
package com.frame.entity;

public class CellTitleValue extends CellTitle {
    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public CellTitleValue() {
    }

    public CellTitleValue(String topc, String title, Object value, Boolean arrow) {
        this.topc = topc;
        this.title = title;
        // Any non-null object becomes its string form through concatenation, so a number such as 5
        // is stored as "5".
        this.value = value == null ? "未知" : value + "";
        this.arrow = arrow;
    }
}
