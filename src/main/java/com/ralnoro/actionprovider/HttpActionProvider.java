package com.ralnoro.actionprovider;

import com.ralnoro.collection.ContentsChangedListener;

import java.util.Vector;

/**
 * Provides the actions of the components on a page: the URL that processes them and the
 * listeners told when the contents change.
 */
public class HttpActionProvider {
    private String controllerURL;

    private Vector listeners = new Vector();

    /** The URL that processes the actions, or null for the page itself. */
    public String getControllerURL() {
        return this.controllerURL;
    }

    public void setControllerURL(String controllerURL) {
        this.controllerURL = controllerURL;
    }

    public void addContentsChangedListener(ContentsChangedListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeContentsChangedListener(ContentsChangedListener listener) {
        this.listeners.remove(listener);
    }
}
