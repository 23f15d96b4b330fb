package com.ralnoro.servlet.tbeans.dataselectors.html;

import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.menubar.html.MenuBar;

/**
 * The default menu bar of a composite, for the actions of the component it views.
 */
public class ActionProviderMenuBar extends MenuBar {
    private TransformationInterface viewer;

    public void setViewer(TransformationInterface viewer) {
        this.viewer = viewer;
    }
}
