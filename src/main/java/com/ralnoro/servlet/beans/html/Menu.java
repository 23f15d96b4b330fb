package com.ralnoro.servlet.beans.html;

import java.util.Vector;

/**
 * A popup menu: items, separators and submenus. Inside another menu it is a submenu, shown by its
 * label.
 */
public class Menu extends MenuItem {
    private Vector<MenuItem> items = new Vector<MenuItem>();

    public Menu(String label, String image) {
        super(label, image, null);
    }

    public void add(MenuItem item) {
        items.add(item);
    }

    public void addSeparator() {
        items.add(null);
    }

    /** The items in order, null for a separator; null when the menu is empty. */
    public MenuItem[] getMenuItems() {
        return items.isEmpty() ? null : items.toArray(new MenuItem[items.size()]);
    }
}
