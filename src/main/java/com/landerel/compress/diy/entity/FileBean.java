/*
 * Pairs a file's absolute path with its size as ready-made display text, as FileRepository fills
 * it; both can be replaced through the setters.
 */
package com.landerel.compress.diy.entity;

public class FileBean {
    private String path;
    private String size;

    public FileBean(String path, String size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
