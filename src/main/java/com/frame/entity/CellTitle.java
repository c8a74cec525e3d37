/*
 * Data holder for a title row in a list; it has public fields, and setters only for the title and
 * the id.
 */
package com.frame.entity;

/**
 * 列表单元格：标题行
 */
public class CellTitle {
    public String topc;
    public String title;
    public Boolean arrow;
    public int id;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }
}
