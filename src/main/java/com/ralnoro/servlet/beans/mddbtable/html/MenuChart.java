/*
 * Writes a chart's popup menus as hidden divs, followed by one script that positions, shows and
 * hides them for the client map's areas. Each menu's items go in its first table cell. The
 * submenus its items open are gathered in a separate buffer and placed in the second cell. The
 * script comes after all the divs because it looks them up by id as it runs. Every id and function
 * name carries the bar's id, so two bars on one page keep apart.
 */
package com.ralnoro.servlet.beans.mddbtable.html;

import com.ralnoro.servlet.beans.html.Menu;
import com.ralnoro.servlet.beans.html.MenuBar;
import com.ralnoro.servlet.beans.html.MenuItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The popup menus of a chart's client map. Menu n is the hidden element MENUBAR<id>_dropper_<n>
 * (its items in cell td<n>_<id>, its submenus in DIVPOS<n>_<id>), and the script functions that
 * the map's areas call place and show it: MENUBAR<id>_setMenuLocation(menu, img, div, x, y),
 * MENUBAR<id>_showPop(menu, td, divpos, event) and MENUBAR<id>_hideSubmenu(). The old form of
 * these calls passes the menu as the variable MENUBAR<id>_dropper<n> and no div.
 * openSelectorObject<id>(name) opens the page of the stored command of that name.
 */
public class MenuChart extends MenuBar {
    /**
     * Holds the form action; when it is null, the selector URL falls back to the request URI, or
     * to "" without a request.
     */
    private String additionalFormParameters;

    /**
     * Counts on across the writeItems calls, so each submenu div in a write gets its own id,
     * bar_sub_1, bar_sub_2 and so on.
     */
    private int subCount = 0;

    /** The form action with its query string, when it has one; the selector's URL starts with it. */
    public void setAdditionalFormParameters(String formAction) {
        additionalFormParameters = formAction;
    }

    public void write(PrintWriter out) throws IOException {
        long id = getUniqueMenuBarId();
        String bar = "MENUBAR" + id;
        String style = getStyleClassPrefix() + "Menu";
        out.println("<style type=\"text/css\">." + style + "{position:absolute;visibility:hidden;z-index:9;"
            + "background:#f4f4f4;border:1px solid #888}." + style + " a,." + style + " span{display:block;"
            + "padding:1px 8px 1px 2px;white-space:nowrap;font:12px sans-serif;color:#000;text-decoration:none}."
            + style + " a:hover{background:#cde}." + style + " span{color:#999}." + style + " hr{margin:2px 0}</style>");
        // Menus are numbered from 1 in ids and names, so menu n is getMenus().get(n - 1).
        for (int n = 1; n <= getMenus().size(); n++) {
            // Collects the submenu divs apart from the items, so they can be written after the
            // item cell is closed.
            StringWriter subs = new StringWriter();
            out.print("<div id=\"" + bar + "_dropper_" + n + "\" class=\"" + style + "\">"
                + "<table cellspacing=\"0\" cellpadding=\"0\"><tr><td id=\"td" + n + "_" + id + "\" valign=\"top\">");
            writeItems(out, getMenus().get(n - 1), new PrintWriter(subs), bar, style);
            out.println("</td><td valign=\"top\"><div id=\"DIVPOS" + n + "_" + id + "\" style=\"position:relative\">"
                + subs + "</div></td></tr></table></div>");
        }
        String url = additionalFormParameters != null ? additionalFormParameters
            : getRequest() != null ? getRequest().getRequestURI() : "";
        // Lets the response add the session to the URL when it needs to.
        if (getResponse() != null) {
            url = getResponse().encodeURL(url);
        }
        // "/app/chart" becomes "/app/chart?CMDNAME=", and "/app/chart?x=1" becomes
        // "/app/chart?x=1&CMDNAME="; the command name is appended in the browser.
        url += (url.indexOf('?') >= 0 ? "&" : "?") + "CMDNAME=";
        out.println("<script type=\"text/javascript\">");
        // The menu now shown; showing another one hides it first, so at most one is open.
        out.println("var " + bar + "_open=null;");
        for (int n = 1; n <= getMenus().size(); n++) {
            // These variables serve the old call form; they find their divs only because the divs
            // were written above.
            out.println("var " + bar + "_dropper" + n + "=document.getElementById('" + bar + "_dropper_" + n + "');");
        }
        // Takes either an element id or the element itself, so old and new calls share the
        // functions.
        out.println("function " + bar + "_el(o){return typeof o=='string'?document.getElementById(o):o;}");
        // A number in the div's place marks the old form: the arguments shift, so (menu, img, x,
        // y) still works. The menu goes to the image's (or div's) page position plus x, y.
        out.println("function " + bar + "_setMenuLocation(d,i,v,x,y){if(typeof v=='number'){y=x;x=v;}d=" + bar
            + "_el(d);var r=(" + bar + "_el(i)||" + bar + "_el(v)).getBoundingClientRect();"
            + "d.style.left=(r.left+window.pageXOffset+x)+'px';d.style.top=(r.top+window.pageYOffset+y)+'px';}");
        // Uses only its first argument; the td, divpos and event arguments are ignored.
        out.println("function " + bar + "_showPop(d){d=" + bar + "_el(d);if(" + bar + "_open&&" + bar + "_open!=d)"
            + bar + "_open.style.visibility='hidden';d.style.visibility='visible';" + bar + "_open=d;}");
        // Finds every submenu by its shared class bar_sub, so one call closes all of them.
        out.println("function " + bar + "_hideSubmenu(){var s=document.getElementsByClassName('" + bar
            + "_sub');for(var i=0;i<s.length;i++)s[i].style.visibility='hidden';}");
        // Closes the other submenus first, then lines this one up with the top of the hovered
        // item.
        out.println("function " + bar + "_showSub(s,a){" + bar + "_hideSubmenu();s=document.getElementById(s);"
            + "s.style.top=a.offsetTop+'px';s.style.visibility='visible';}");
        // Clicks on an AREA are left alone because they are what opens a menu; any other click
        // outside the open menu closes it.
        out.println("document.addEventListener('click',function(e){if(" + bar + "_open&&e.target.tagName!='AREA'&&!"
            + bar + "_open.contains(e.target)){" + bar + "_open.style.visibility='hidden';" + bar + "_hideSubmenu();}});");
        out.println("function openSelectorObject" + id + "(name){"
            + (getTarget() == null ? "window.location.href='" + url + "'+name;}"
                : "window.open('" + url + "'+name,'" + getTarget() + "');}"));
        out.println("</script>");
    }

    /** Writes the items of a menu, and the submenus that its submenu items open into subs. */
    private void writeItems(PrintWriter out, Menu menu, PrintWriter subs, String bar, String style) {
        // A menu with no items array writes nothing.
        MenuItem[] items = menu.getMenuItems();
        for (int i = 0; items != null && i < items.length; i++) {
            MenuItem item = items[i];
            // A null item stands for a separator line.
            if (item == null) {
                out.print("<hr>");
                continue;
            }
            String text = (item.getImage() == null ? "" : "<img src=\"" + item.getImage()
                + "\" alt=\"\" width=\"12\" height=\"12\"> ") + item.getLabel();
            // Submenus are tested before the enabled state, so a submenu item always opens on
            // hover.
            if (item instanceof Menu) {
                String sub = bar + "_sub_" + (++subCount);
                out.print("<a href=\"javascript: void 0;\" onmouseover=\"" + bar + "_showSub('" + sub + "',this)\">"
                    + text + " &raquo;</a>");
                subs.print("<div id=\"" + sub + "\" class=\"" + style + " " + bar + "_sub\" style=\"left:0\">");
                // Nested submenus are written into the same buffer, so their divs sit inside the
                // parent submenu's div.
                writeItems(subs, (Menu) item, subs, bar, style);
                subs.print("</div>");
            } else if (item.isEnabled() && item.getURL() != null) {
                out.print("<a href=\"" + item.getURL() + "\"" + (getTarget() == null ? "" : " target=\""
                    + getTarget() + "\"") + ">" + text + "</a>");
            } else {
                out.print("<span>" + text + "</span>");
            }
        }
    }
}
