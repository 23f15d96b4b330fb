package com.ralnoro.servlet.tbeans;

/**
 * A style: the CSS class that a component writes on its element.
 */
public class StyleInfo {
    private String classid;

    public StyleInfo(String classid) {
        this.classid = classid;
    }

    public String getClassid() {
        return this.classid;
    }

    /** The class, as a template writes the style. */
    public String toString() {
        return this.classid;
    }
}
