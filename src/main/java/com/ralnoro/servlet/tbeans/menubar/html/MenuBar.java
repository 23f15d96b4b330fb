package com.ralnoro.servlet.tbeans.menubar.html;

import com.ralnoro.servlet.tbeans.BaseActionTransformation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Vector;

/**
 * A bar of menus and separators, written as one table row.
 */
public class MenuBar extends BaseActionTransformation {
    /** The menus, and the separators as their HTML strings. */
    private Vector items = new Vector();

    private int cellPadding;

    private int menuType;

    private Locale locale;

    public void setCellPadding(int cellPadding) {
        this.cellPadding = cellPadding;
    }

    /** The menu type is written as the style class "MenuBar" + type. */
    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void add(Menu menu) {
        this.items.add(menu);
    }

    public void addSeparator(String html) {
        this.items.add(html);
    }

    public void write(PrintWriter out) throws IOException {
        out.println("<table class=\"MenuBar" + this.menuType + "\" cellpadding=\"" + this.cellPadding
            + "\" cellspacing=\"0\"><tr>");
        for (int i = 0; i < this.items.size(); i++) {
            out.print("<td>");
            Object item = this.items.get(i);
            if (item instanceof Menu) {
                ((Menu) item).write(out);
            } else {
                out.print(item);
            }
            out.println("</td>");
        }
        out.println("</tr></table>");
    }
}
