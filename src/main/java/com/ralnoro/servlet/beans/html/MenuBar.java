package com.ralnoro.servlet.beans.html;

import com.ralnoro.servlet.tbeans.BaseActionTransformation;

import java.io.IOException;
import java.util.Vector;

/**
 * A set of menus that a page writes, with an id unique in the application, the prefix of its
 * style classes and the target window of its links (null: the page's own).
 */
public abstract class MenuBar extends BaseActionTransformation {
    private static long count = 0;

    private final long id = next();

    private Vector<Menu> menus = new Vector<Menu>();

    private String styleClassPrefix = "";

    private String target;

    private static synchronized long next() {
        return ++count;
    }

    public long getUniqueMenuBarId() {
        return id;
    }

    public String getStyleClassPrefix() {
        return styleClassPrefix;
    }

    public void setStyleClassPrefix(String styleClassPrefix) {
        this.styleClassPrefix = styleClassPrefix;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void add(Menu menu) throws IOException {
        menus.add(menu);
    }

    protected Vector<Menu> getMenus() {
        return menus;
    }
}
