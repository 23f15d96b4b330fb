package com.ralnoro.servlet.tbeans.menubar.html;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * An item of a menu bar: an image with alternate text, or a label, linked to its URL or click
 * handler while it is enabled. A disabled item shows its disabled image and has no link. The
 * items added to a menu are written after it.
 */
public class Menu {
    private String label;

    private String image;

    private String disabledImage;

    private String url;

    private String onClick;

    private String id;

    private String alternateText;

    private boolean enabled = true;

    private int menuType;

    private Vector children = new Vector();

    public Menu() {
    }

    public Menu(String label) {
        this.label = label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDisabledImage(String disabledImage) {
        this.disabledImage = disabledImage;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAlternateText(String alternateText) {
        this.alternateText = alternateText;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The menu type is written as the style class "Menu" + type. */
    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public void add(Menu menu) {
        this.children.add(menu);
    }

    public void write(PrintWriter out) {
        String src = (this.enabled || this.disabledImage == null) ? this.image : this.disabledImage;
        String content = (src == null) ? this.label
            : "<img src=\"" + src + "\" alt=\"" + this.alternateText + "\" title=\""
                + this.alternateText + "\" border=\"0\">";
        String attributes = " class=\"Menu" + this.menuType + "\""
            + (this.id == null ? "" : " id=\"" + this.id + "\"");
        if (this.enabled && (this.url != null || this.onClick != null)) {
            out.print("<a" + attributes + " href=\"" + (this.url == null ? "#" : this.url) + "\""
                + (this.onClick == null ? "" : " onclick=\"" + this.onClick + " return false;\"")
                + ">" + content + "</a>");
        } else {
            out.print("<span" + attributes + ">" + content + "</span>");
        }
        for (int i = 0; i < this.children.size(); i++) {
            out.print(" ");
            ((Menu) this.children.get(i)).write(out);
        }
    }
}
