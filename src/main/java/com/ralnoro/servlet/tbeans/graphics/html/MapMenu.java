package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.servlet.tbeans.menubar.html.Menu;
import com.ralnoro.servlet.tbeans.menubar.html.MenuBar;

/**
 * The MapMenu class provides the default menu to support the various
 * map viewer menu options.
 *
 */
public class MapMenu extends MenuBar {
    /** The identifyMenu variable */
    private Menu identifyMenu;

    /** The filterMenu variable */
    private Menu filterMenu;

    /** The collapseMenu variable */
    private Menu collapseMenu;

    /** The drilldownMenu variable */
    private Menu drilldownMenu;

    /** The expandMenu variable */
    private Menu expandMenu;

    /** The menu variable */
    private Menu menu;

    /** The submenu variable */
    private Menu submenu;

    /** The selectMenu variable */
    private Menu selectMenu;

    /** The zoomInMenu variable */
    private Menu zoomInMenu;

    /** The zoomOutMenu variable */
    private Menu zoomOutMenu;

    /** The panMenu variable */
    private Menu panMenu;

    /** The drillupMenu variable */
    private Menu drillupMenu;

    /** The fullExtentsMenu variable */
    private Menu fullExtentsMenu;

    /** The clearSelectionMenu variable */
    private Menu clearSelectionMenu;

    /** MapMenu RB_KEY */
    public static final String MAPRB_KEY = "MapMenu.";

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getClearSelectionMenu() {
        return this.clearSelectionMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setClearSelectionMenu(Menu menu) {
        // The setters only reassign the field, and nothing here adds the new menu to the bar. A
        // later setText does label the new object.
        this.clearSelectionMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getCollapseMenu() {
        return this.collapseMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setCollapseMenu(Menu menu) {
        this.collapseMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getDrilldownMenu() {
        return this.drilldownMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setDrilldownMenu(Menu menu) {
        this.drilldownMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getDrillupMenu() {
        return this.drillupMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setDrillupMenu(Menu menu) {
        this.drillupMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getExpandMenu() {
        return this.expandMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setExpandMenu(Menu menu) {
        this.expandMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getFilterMenu() {
        return this.filterMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setFilterMenu(Menu menu) {
        this.filterMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getFullExtentsMenu() {
        return this.fullExtentsMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setFullExtentsMenu(Menu menu) {
        this.fullExtentsMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getIdentifyMenu() {
        return this.identifyMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setIdentifyMenu(Menu menu) {
        this.identifyMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getPanMenu() {
        return this.panMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setPanMenu(Menu menu) {
        this.panMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getSelectMenu() {
        return this.selectMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setSelectMenu(Menu menu) {
        this.selectMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getZoomInMenu() {
        return this.zoomInMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setZoomInMenu(Menu menu) {
        this.zoomInMenu = menu;
    }

    /**
     * Gets the menu
     *
     * @return The  menu
     */
    public Menu getZoomOutMenu() {
        return this.zoomOutMenu;
    }

    /**
     * Sets the menu
     *
     * @param menu The new  menu
     */
    public void setZoomOutMenu(Menu menu) {
        this.zoomOutMenu = menu;
    }

    /** The property menu. */
    public Menu getPropertyMenu() {
        // This returns the submenu built in the constructor, which MapComposite gives a popup
        // click handler on each write.
        return submenu;
    }

    /**
     * Constructs a MapMenu with all defaults set.
     */
    public MapMenu() {
        setCellPadding(4);
        setMenuType(5);

        // The first entry has an empty label and only an image. setText gives it alternate text
        // and gives its child, the property menu, a label.
        this.menu = new Menu("");
        this.menu.setImage("images/Customizer.gif");
        add(this.menu);

        // submenu is the item returned by getPropertyMenu. Its label stays unset until setText
        // runs.
        this.submenu = new Menu();
        this.submenu.setMenuType(5);
        this.menu.add(this.submenu);

        // Separators split the bar into four groups: zoom, full extent and pan; drilling, expand
        // and collapse; selection; identify.
        addSeparator("<img  src='images/MenuDivider.gif'/>");

        this.zoomInMenu = new Menu("");
        this.zoomInMenu.setImage("images/ZoomIn.gif");
        // Each setMode number is the mode code handed to the page script, and the codes do not
        // follow the order of the bar: drill down 0, drill up 1, zoom in 2, zoom out 3, pan 4,
        // full extent 5, identify 6, expand 7, collapse 8, select 9, clear selection 10, filter
        // 11.
        this.zoomInMenu.setURL("javascript:setMode(2);");
        this.zoomInMenu.setId("ZoomInMenu");
        add(this.zoomInMenu);

        this.zoomOutMenu = new Menu("");
        this.zoomOutMenu.setImage("images/ZoomOut.gif");
        this.zoomOutMenu.setURL("javascript:setMode(3);");
        this.zoomOutMenu.setId("ZoomOutMenu");
        add(this.zoomOutMenu);

        // Unlike most items, full extents gets no id, and the same holds for drill up, filter and
        // clear selection.
        this.fullExtentsMenu = new Menu("");
        this.fullExtentsMenu.setImage("images/map_full_extents.gif");
        this.fullExtentsMenu.setURL("javascript:setMode(5);");
        add(this.fullExtentsMenu);

        this.panMenu = new Menu("");
        this.panMenu.setImage("images/Pan.gif");
        this.panMenu.setURL("javascript:setMode(4);");
        this.panMenu.setId("PanMenu");
        add(this.panMenu);

        addSeparator("<img  src='images/MenuDivider.gif'/>");

        this.drilldownMenu = new Menu("");
        this.drilldownMenu.setImage("images/drill-down-default.gif");
        this.drilldownMenu.setURL("javascript:setMode(0);");
        this.drilldownMenu.setId("DrilldownMenu");
        add(this.drilldownMenu);

        this.drillupMenu = new Menu("");
        this.drillupMenu.setImage("images/drill-up-default.gif");
        this.drillupMenu.setURL("javascript:setMode(1);");
        add(this.drillupMenu);

        this.expandMenu = new Menu("");
        this.expandMenu.setImage("images/ExpandCategory_default.gif");
        this.expandMenu.setURL("javascript:setMode(7);");
        this.expandMenu.setId("ExpandMenu");
        add(this.expandMenu);

        this.collapseMenu = new Menu("");
        this.collapseMenu.setImage("images/CollapseCategory_default.gif");
        this.collapseMenu.setURL("javascript:setMode(8);");
        this.collapseMenu.setId("CollapseMenu");
        add(this.collapseMenu);

        addSeparator("<img  src='images/MenuDivider.gif'/>");

        this.selectMenu = new Menu("");
        this.selectMenu.setImage("images/Pointer.gif");
        this.selectMenu.setURL("javascript:setMode(9);");
        this.selectMenu.setId("SelectMenu");
        add(this.selectMenu);

        this.filterMenu = new Menu("");
        this.filterMenu.setImage("images/Filter.gif");
        this.filterMenu.setURL("javascript:setMode(11);");
        // Filter and clear selection start disabled and show their disabled images until something
        // enables them.
        this.filterMenu.setDisabledImage("images/Filter_disabled.gif");
        this.filterMenu.setEnabled(false);
        add(this.filterMenu);

        this.clearSelectionMenu = new Menu("");
        this.clearSelectionMenu.setImage("images/clearselection.gif");
        this.clearSelectionMenu.setURL("javascript:setMode(10);");
        this.clearSelectionMenu.setDisabledImage("images/ClearSelection_disabled.gif");
        this.clearSelectionMenu.setEnabled(false);
        add(this.clearSelectionMenu);

        addSeparator("<img  src='images/MenuDivider.gif'/>");

        this.identifyMenu = new Menu("");
        this.identifyMenu.setImage("images/Info.gif");
        this.identifyMenu.setURL("javascript:setMode(6);");
        this.identifyMenu.setId("IdentifyMenu");
        add(this.identifyMenu);
    }

    /**
     * Sets the text for this menu bar.  In particular, the current
     * <code>Locale</code> is used to determine which language to apply for
     * alternate text.
     */
    public void setText() {
        // Every alternate text depends on getLocale, so the locale must be set before this runs.
        // Each field is dereferenced here, so a null stored through one of the setters makes this
        // method throw.
        this.menu.setAlternateText(RB.getStringResource(MAPRB_KEY, "Edit.txt",
                getLocale()));

        this.submenu
            .setLabel(RB
                .getStringResource(MAPRB_KEY, "SetProperties.txt",
                    getLocale()));

        this.zoomInMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "ZoomIn.txt", getLocale()));

        this.zoomOutMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "ZoomOut.txt", getLocale()));

        this.fullExtentsMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "FullExtent.txt", getLocale()));
        this.panMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "Pan.txt", getLocale()));

        this.drilldownMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "Drilldown.txt", getLocale()));

        this.drillupMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "Drillup.txt", getLocale()));

        this.expandMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "Expand.txt", getLocale()));

        this.collapseMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "Collapse.txt", getLocale()));

        this.selectMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "SelectRegion.txt", getLocale()));

        this.filterMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "Filter.txt", getLocale()));

        this.clearSelectionMenu.setAlternateText(RB.getStringResource(
                MAPRB_KEY, "ClearSelectedRegions.txt", getLocale()));

        this.identifyMenu.setAlternateText(RB.getStringResource(MAPRB_KEY,
                "IdentifyRegion.txt", getLocale()));
    }

}
