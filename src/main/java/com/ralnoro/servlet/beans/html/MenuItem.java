package com.ralnoro.servlet.beans.html;

/**
 * An item of a popup menu: a label with an image, linked to its URL while it is enabled.
 */
public class MenuItem {
    private String label;

    private String image;

    private String url;

    private boolean enabled = true;

    public MenuItem(String label, String image, String url) {
        this.label = label;
        this.image = image;
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImage() {
        return image;
    }

    public String getURL() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
