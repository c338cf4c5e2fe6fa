/*
 * A LitePal-persisted history row; LitePalSupport maps the private fields to table columns and
 * fills id when the row is saved. ys tells created archives from extractions, while name, path,
 * date and type are free strings, with date kept as text rather than as a timestamp.
 */
package com.landerel.compress.diy.entity;

import org.litepal.crud.LitePalSupport;

/**
 * One history record: a created archive (ys 1) or an extraction (ys 2).
 */
public class ChangeModel extends LitePalSupport {
    private int id;
    private String name;
    private String path;
    private String date;
    private int ys;
    private String type;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getYs() {
        return ys;
    }

    public void setYs(int ys) {
        this.ys = ys;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
