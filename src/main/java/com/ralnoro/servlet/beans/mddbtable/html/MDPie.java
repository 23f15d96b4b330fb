/*
 * Renders a multidimensional table as a pie chart in HTML: a client-side image map, an img tag
 * whose bytes are kept in the session, and an optional popup menu bar. write() drives one render
 * in a fixed order. It checks the model, takes a two-dimensional view into md2d, clears stored
 * commands, detects the browser style and re-maps the weight and height columns. It then
 * configures the pie, writes the map, paints, writes the img tag and finally the menu bar. While
 * the map is written, writeClientMapMenuTags builds menuBar and fills xy through buildMenu and
 * buildDependentMenu. Their links carry CMDNAME, CMDTARGET and LEVEL or VARIABLE/INDEX parameters
 * whose variable ids (1, 13, 14, 15) match the ones setVariable handles. currentWeightLabel and
 * currentHeightLabel remember column labels between renders so checkResponseRoles can find moved
 * columns.
 */
package com.ralnoro.servlet.beans.mddbtable.html;

import com.ralnoro.ModelInterface;
import com.ralnoro.collection.AssociationList;
import com.ralnoro.graphics.chart.DataTipStyles;
import com.ralnoro.graphics.chart.LegendStyle;
import com.ralnoro.graphics.chart.Pie;
import com.ralnoro.graphics.chart.TextStyle;
import com.ralnoro.graphics.chart.Variable;
import com.ralnoro.graphics.util.visualize.Blob;
import com.ralnoro.mdtable.AxisInterface;
import com.ralnoro.mdtable.LevelInterface;
import com.ralnoro.mdtable.MdTo2dTable;
import com.ralnoro.mdtable.StaticMultidimensionalTableInterface;
import com.ralnoro.servlet.beans.html.Menu;
import com.ralnoro.servlet.beans.html.MenuItem;
import com.ralnoro.servlet.beans.mddbtable.BasePie;
import com.ralnoro.servlet.beans.mddbtable.commands.MDChartCommand;
import com.ralnoro.servlet.beans.mddbtable.commands.MDChartCommandInterface;
import com.ralnoro.servlet.beans.mddbtable.commands.MDStreamContentCommand;
import com.ralnoro.servlet.util.ClientInfo;
import com.ralnoro.servlet.util.StreamContentCommand;
import com.ralnoro.table.TableException;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MDPie extends BasePie implements MDChartCommandInterface {

    /**
     * Explicit target for generated links; while null, getFormAction falls back to the request
     * URI.
     */
    private String formAction;
    /**
     * namePrefix and nameCnt are shared by all instances and changed only inside the synchronized
     * getNextName, so default names stay distinct across charts.
     */
    private static String namePrefix = "MDPie";
    private static long nameCnt = 0;
    /**
     * Set from graphObj at the start of every write; setVariable and the map writers use it
     * afterwards.
     */
    private Pie pie;
    private static String menuPrefix = "chart";
    /**
     * Two-dimensional view refreshed by each write; setVariable, buildDependentMenu and
     * checkLabelIndex read column labels from the view of the latest write.
     */
    private MdTo2dTable md2d;
    /**
     * Rebuilt by writeClientMapMenuTags whenever the map has at least one found variable, and
     * printed by write after the image.
     */
    protected MenuChart menuBar;
    private static final String upArrowImage = "ChartUp.gif";
    private static final String downArrowImage = "ChartDown.gif";
    private static final String checkMarkImage = "ChartSelect.gif";
    private static final String emptyImage = "ChartBlank.gif";
    private static final String topImage = "ChartTop.gif";
    private static final String RB_KEY = "MDChart.";
    private static final String COMMON_RB_KEY = "Common.";
    /**
     * Number of data columns buildDependentMenu lists directly before it adds a "more" item that
     * opens a column selector.
     */
    private static int MAXLABELS = 5;
    /**
     * Attribute maps that enableLinkColor and disableLinkColor swap onto the sector legend value
     * text; the off map sets UNDERLINE to -1.
     */
    private Hashtable textUnderlineOn = new Hashtable();
    private Hashtable textUnderlineOff = new Hashtable();
    /**
     * Cached by write so getTag, the drill links and the selector setup can call encodeURL.
     */
    private HttpServletResponse response;
    /**
     * Anchor points of menu hotspots, filled by writeClientMapMenuTags and handed to
     * setSelectionImage; write allocates ten rows per render, indexed by xyCount.
     */
    private int xy[][];
    private PrintWriter out;
    /**
     * 1-based level of axis 0 that buildMenu uses for column variables (theRows[columnLevel - 1]);
     * setVariable changes it for id 15.
     */
    private int columnLevel = 1;
    /**
     * Chooses between two markup styles: a table/div wrapper with string element ids in the script
     * calls, or plain anchors with document object references.
     */
    private boolean w3c = false;
    /**
     * Column labels the weight and height variables pointed to at the last map write;
     * checkResponseRoles uses them to find the same columns again.
     */
    String currentHeightLabel = null,
            currentWeightLabel = null;
    
    /**
     * Gives the chart a unique default name, registers it as its own property change listener and
     * fills the two underline attribute maps.
     */
    public MDPie() {
        setName(MDPie.getNextName());
        addPropertyChangeListener(this);
        textUnderlineOn.put(TextAttribute.UNDERLINE,
                TextAttribute.UNDERLINE_ON);
        textUnderlineOff.put(TextAttribute.UNDERLINE, new Integer(-1));
    }
    
    public MDPie(String name, ModelInterface mi) {
        this();
        setName(name);
        setModelInterface(mi);
    }
    
    public MDPie(String name, ModelInterface mi,
            HttpServletRequest request,
            HttpServletResponse response) {
        this(name, mi);
        setResponse(response);
        setRequest(request);
    }
    
    /**
     * When the counter reaches Long.MAX_VALUE it restarts at 0 and a "_" is appended to the
     * prefix, so names after the wrap ("MDPie_1") cannot equal earlier ones ("MDPie1").
     */
    private static synchronized String getNextName() {
        nameCnt++;
        if (nameCnt == Long.MAX_VALUE) {
            nameCnt = 0;
            namePrefix += "_";
        }
        return (namePrefix + nameCnt);
    }

    /**
     * Fails with a localized IOException when there is no model or no two-dimensional view; later
     * steps depend on md2d being set here.
     */
    public void write(PrintWriter out)
            throws IOException {
        pie = (Pie) graphObj;
        if (mi == null) {
            throw new IOException(
                    RB.getStringResource(COMMON_RB_KEY, "model.txt",
                    getLocale()));
        }
        md2d = getTwoDimensionalDataModel();
        if (md2d == null) {
            throw new IOException(
                    RB.getStringResource(COMMON_RB_KEY, "model2d.txt",
                    getLocale()));
        }
        
        
        /* if there is a command processor remove all previous commands */
        
        if (commandProcessor != null) {
            // buildDependentMenu may store a selector command for this chart during the render, so
            // commands from the previous render are discarded first.
            commandProcessor.removeAllStoredCommands(this);
        }
        
        response = getResponse();
        this.out = out;

        // The tested browser type always selects the w3c style; other browsers get it when the
        // version has a dot past the first character and parses above 4.9, so "5.0" sets it, while
        // "4.7" and "5" leave it unchanged.
        if (getRequest() != null) {
            ClientInfo ci = new ClientInfo(getRequest());
            if (ci.getBrowserType().equalsIgnoreCase("MSIE")) {
                w3c = true;
            } else {
                String v = ci.getBrowserVersion();
                if (v.indexOf(".") > 0) {
                    if (Double.valueOf(v).doubleValue() > 4.9) {
                        w3c = true;
                    }
                }

            }
        }
        // Fresh anchor storage for this render's menu hotspots.
        xy = new int[10][2];

        // Runs before the map is written so the weight and height indices point at the columns
        // whose remembered labels still match.
        checkResponseRoles();
        // Painting is held off while the model and legend style change and is switched back on
        // before the map is written.
        enableDirectPaint(false);
        disableFullPaint();
        pie.setModelInterface(md2d);
        pie.setVariableHotspotsEnabled(true);

        // Sector legend labels are drawn bold and blue.
        LegendStyle legendStyle = getSectorLegendStyle();
        TextStyle textStyle = legendStyle.getLabelStyle();
        textStyle.setColor(Color.blue);
        textStyle.setBold(true);

        enableFullPaint();
        // Ties the img usemap attribute to the map name that writeClientMap writes.
        setUseMap(getName());

        // The map, with its areas, is written and flushed before the image is painted.
        writeClientMap(out);
        out.flush();

        directPaint();

        // Passes the hotspot anchors collected while the map was written.
        setSelectionImage(xy);
        writeHtml(out);


        // The menu bar is written last because writeClientMapMenuTags creates it; a failed menu
        // write still leaves the chart in place.
        if (menuBar != null) {
            try {
                menuBar.write(out);
            } catch (IOException e) {
                // suppress errors on writing menubar
            }
        }
    }

    /**
     * Writes the img tag and its attributes. In w3c mode it wraps the tag in a table cell inside
     * an absolutely positioned div with id "div" plus the chart name; the menu scripts refer to
     * that div and to the img id "id" plus the chart name.
     */
    private void writeHtml(PrintWriter out)
            throws IOException {
        // write image Tag
        String value;

        boolean urlLink = false;


        if (w3c) {
            out.println(
                    "<table border=\"0\" cellPadding=\"0\" cellSpacing=\"0\">");
            out.println("<tr>");
            out.println("<div id=\"div" + getName() + "\" " + "style=\"position:absolute\">");
            out.println("<td>");
        }
        if ((value = getTagProlog()) != null) {
            out.write(value);
        }

        // URL
        if ((value = getURL()) != null && (value.length() > 0)) {
            urlLink = true;
            out.println("<A href=\"" + value + "\">");
        }
        out.println("<img" + " id=\"id" + getName() + "\"" + " name=\"" + getName() + "\"");

        // image file
        if ((value = getImage()) != null && (value.length() > 0)) {
            out.print(" src=\"" + value + "\"");
        } else {
            // image content is served through the session
            HttpServletRequest request = getRequest();
            HttpSession session = null;
            if (request != null) {
                session = request.getSession();
            }
            if (session != null) {

                String src;
                // The source is context path, content servlet URL, SRC set to the chart name and a
                // random SRCID between 0 and 100000, so each render's URL differs.
                src = request.getContextPath()
                        + this.getContentServletURL()
                        + "?SRC=" + this.getName()
                        + "&SRCID=" + Math.round(100000 * Math.random());
                // properly encode URLs.
                if (response != null) {
                    src = response.encodeURL(src);
                }
                out.print(" src=\"" + src + "\"");

                // replace obsolete session value with the new one.
                session.setAttribute(getName() + "contentBytes",
                        getByteStream());
                session.setAttribute(getName() + "type", getContentType());
            }
        }

        // alternate text

        if ((value = getAlternateText()) != null && (value.length() > 0)) {
            out.print(" alt=\"" + value + "\"");
        }

        // align tag
        if ((value = getAlignment()) != null && (value.length() > 0)) {
            out.print(" align=\"" + value + "\"");
        }

        // use Map
        if ((value = getUseMap()) != null && (value.length() > 0)) {
            out.print(" usemap=\"#" + value + "\"");
        }

        // width
        int ivalue;
        // -1 means the attribute is unset, so no width, height, vspace, hspace or border is
        // written for it.
        if ((ivalue = getWidth()) != -1) {
            out.print(" width=\"" + Integer.toString(ivalue) + "\"");
        }

        // height,
        if ((ivalue = getHeight()) != -1) {
            out.print(" height=\"" + Integer.toString(ivalue) + "\"");
        }

        // vspace
        if ((ivalue = getVerticalSpace()) != -1) {
            out.print(" vspace=\"" + Integer.toString(ivalue) + "\"");
        }

        // hspace
        if ((ivalue = getHorizontalSpace()) != -1) {
            out.print(" hspace=\"" + Integer.toString(ivalue) + "\"");
        }

        // border
        if ((ivalue = getBorderWidth()) != -1) {
            out.print(" border=\"" + Integer.toString(ivalue) + "\"");
        }

        // write any optional language specific attributes
        super.write(out);

        if (urlLink) {
            out.println("></a>");
        } else {
            out.println(">");
        }

        // and print out any tag epilog

        if ((value = getTagEpilog()) != null) {
            out.write(value);
        }

        // Closes the wrapper opened in w3c mode.
        if (w3c) {
            out.println("</td>");
            out.println("</div>");
            out.println("</tr>");
            out.println("</table>");
        }


    }

    /**
     * An explicitly set form action wins. Otherwise the request URI is used with any query string
     * cut off. The result is empty, the same page, when neither is available.
     */
    public String getFormAction() {
        HttpServletRequest request = getRequest();
        if (this.formAction != null) {
            return this.formAction;
        }
        if (request != null) {
            String uri = request.getRequestURI();
            int index = uri.indexOf("?");
            if (index > -1) {
                return uri.substring(0, index);
            } else {
                return uri;
            }
        }

        return "";

    }

    public void setFormAction(String formAction) {
        this.formAction = formAction;
    }

    /**
     * Builds a link back to the form action with a fresh command name from a throwaway
     * MDChartCommand, CMDTARGET set to this chart and parmString appended; parmString must start
     * with "&". Example: action "/app/page" and "&INDEX=-1" give
     * "/app/page?CMDNAME=<next>&CMDTARGET=MDPie3&INDEX=-1".
     */
    private String getTag(String parmString) {
        MDChartCommand dummy = new MDChartCommand();
        String URL = null;
        String lineChar = "?";

        // "&" is used instead of "?" when the action already has a query string.
        if (getFormAction().indexOf("?") >= 0) {
            lineChar = "&";
        }

        URL = getFormAction()
                + lineChar
                + "CMDNAME="
                + dummy.getNextCommandName()
                + "&CMDTARGET="
                + getName()
                + parmString
                ;
        if (response != null) {
            URL = response.encodeURL(URL);
        }
        return URL;
    }

    /**
     * The key at position 0 is the variable id and its value is the new column index. The ids are
     * 1 for sector, 13 for weight, 14 for height and 15 for column level, matching the ids used in
     * writeClientMap and buildMenu. If the label lookup fails, columnLabel stays null.
     */
    public void setVariable(AssociationList indices) {

        Integer key = (Integer) indices.getKey(0);
        int newIndex = ((Integer) indices.get(key)).intValue();
        int variable = key.intValue();
        String columnLabel = null;
        try {
            columnLabel = md2d.getColumnLabel(newIndex).toString();
        } catch (TableException e) {
        }


        // Pie painting is switched off before the variable changes.
        pie.disableFullPaint();
        if (variable == 1) {
            // For the sector, the label, not the index, is applied: the variable goes back to
            // automatic and takes the column's name.
            getSectorVariable().setAutomatic(true);
            getSectorVariable().setName(columnLabel);
        } else if (variable == 13) {
            getWeightVariable().setIndex(newIndex);
            // The remembered label is cleared so checkResponseRoles does not move the new index
            // back to the previous column; the next writeClientMap records the new label.
            setCurrentWeightLabel(null);
        } else if (variable == 14) {
            getHeightVariable().setIndex(newIndex);
            setCurrentHeightLabel(null);
        } else if (variable == 15) {
            // Read by buildMenu as theRows[columnLevel - 1], so the INDEX values buildMenu sends
            // for id 15 are 1-based.
            columnLevel = newIndex;
        }
    }

    /**
     * Only id 1, the sector, is handled: its legend values become underlined blue to mark them as
     * drillable; disableLinkColor sets them back to black without underline.
     */
    public void enableLinkColor(int id) {
        if (id == 1) {
            LegendStyle legendStyle = getSectorLegendStyle();
            TextStyle textStyle = legendStyle.getValueStyle();
            textStyle.setFixedSize(true);
            textStyle.setAttributes(textUnderlineOn);
            textStyle.setColor(Color.blue);
        }
    }

    public void disableLinkColor(int id) {
        if (id == 1) {
            LegendStyle legendStyle = getSectorLegendStyle();
            TextStyle textStyle = legendStyle.getValueStyle();
            textStyle.setFixedSize(true);
            textStyle.setAttributes(textUnderlineOff);
            textStyle.setColor(Color.black);
        }
    }

    /**
     * Writes the map named after the chart. Sector, weight and height variables that have an index
     * are collected in that order into foundVariables with ids 1, 13 and 14 and their column
     * labels. The sector variable also gets drill areas, and the collected variables then get menu
     * areas.
     */
    private void writeClientMap(PrintWriter out)
            throws IOException {

        String contentString = null;
        Variable currentVariable;
        AssociationList foundVariables = new AssociationList();
        int foundCount = 0;
        int columns;

        // writes the hotspot based client map for this image

        // with drill downs, and menubars
        out.println("<map name=\"" + getName() + "\">");

        // write hotspots first. if no hotspot exists, cannot drill
        try {
            // Number of levels on axis 1; 0 when they cannot be read.
            columns = getLevels(1).length;
        } catch (TableException e) {
            columns = 0;
        }


        currentVariable = getSectorVariable();
        int sectorIndex = currentVariable.getIndex();
        // A sector index past the level count is reset to 1 and automatic, and the sector gets no
        // areas and no menu in this render. Example: with 3 levels an index of 5 is reset.
        if (sectorIndex > columns) {
            currentVariable.setIndex(1);
            currentVariable.setAutomatic(true);
        } else if (sectorIndex > 0) {
            try {
                contentString =
                        md2d.getColumnLabel(sectorIndex).toString();
            } catch (TableException e) {
            }

            // tag is the blob value id that gets a drill link: 1 when the sector label is
            // drillable and its level not expanded, otherwise -1; the legend link style follows
            // the same choice.
            int tag = -1;
            if (isGraphDrillable(contentString)
                    && !isExpandedIndex(1, sectorIndex)) {
                tag = 1;
                enableLinkColor(1);
            } else {
                disableLinkColor(1);
            }

            writeClientMapDrillTags(out,
                    getSectorValueHotspots(),
                    contentString, tag);
            writeClientMapDrillTags(out,
                    getElementHotspots(),
                    contentString, tag);
            foundVariables.add(
                    foundCount++, new Integer(1), contentString);
        }

        int weightIndex = getWeightVariable().getIndex();
        if (weightIndex > 0) {
            try {
                contentString =
                        md2d.getColumnLabel(weightIndex).toString();
                // The weight label is remembered only when its lookup succeeds; otherwise the
                // weight is left out of foundVariables.
                setCurrentWeightLabel(contentString);
                foundVariables.add(
                        foundCount++, new Integer(13), contentString);
            } catch (TableException e) {
            }
        }

        int heightIndex = getHeightVariable().getIndex();
        if (heightIndex > 0) {
            try {
                contentString =
                        md2d.getColumnLabel(heightIndex).toString();
                setCurrentHeightLabel(contentString);
                foundVariables.add(
                        foundCount++, new Integer(14), contentString);
            } catch (TableException e) {
            }
        }

        // Menu areas are written only when at least one variable was found.
        if (foundCount > 0) {
            writeClientMapMenuTags(out,
                    pie.getVariableHotspots(),
                    foundVariables);
        }
        out.println("</map>");
    }

// ----------------------------------
    private void writeClientMapDrillTags(PrintWriter out,
            Blob[] drillBlobs,
            String contentString,
            int tag) {
        // Writes one polygon area per non-null blob that has values. Value id 1 gives the first
        // alt part and id 7 the second, and the value whose id equals tag gets an href from
        // getGraphDrillCommand.
        int x;
        String alt = null;
        String alt2 = null;
        if (drillBlobs == null) {
            return;
        }

        for (int i = 0; i < drillBlobs.length; i++) {
            Blob myBlob = drillBlobs[i];
            if (myBlob == null) {
                continue;
            }

            int xv = myBlob.getValueCount();
            if (xv > 0) {
                out.print("<area shape=\"Polygon\" ");
                alt = null;
                alt2 = null;
                // get the blob values and write out the tags
                for (x = 0; x < xv; x++) {

                    if (myBlob.getValueIDAt(x) == 7) {
                        alt2 = myBlob.getFormattedValueAt(x);
                    }
                    if (myBlob.getValueIDAt(x) == 1) {
                        alt = myBlob.getFormattedValueAt(x);
                    }
                    if (myBlob.getValueIDAt(x) == tag) {
                        AssociationList indices = new AssociationList();
                        // The drill command gets the column label mapped to this blob's raw value.
                        indices.add(0, contentString, myBlob.getValueAt(x));
                        String command = getGraphDrillCommand(indices);

                        // if getGraphDrillCommand returns null, this
                        // value isn't drillable

                        if (command != null) {
                            String lineChar = "?";
                            if (getFormAction().indexOf("?") >= 0) {
                                lineChar = "&";
                            }
                            String link =
                                    getFormAction()
                                    + lineChar
                                    + "CMDNAME="
                                    + command;
                            if (response != null) {
                                link = response.encodeURL(link);
                            }
                            out.print("href=\"" + link + "\"");
                        }
                    }

                }
                // The alt text "first : second" is written only when both parts were found and
                // data tips are not NONE.
                if (alt != null && alt2 != null) {
                    if (this.getDataTipStyle() != DataTipStyles.NONE) {
                        out.print(" alt=\"" + alt + " : " + alt2 + "\"");
                    }
                }


                // Coordinates are written only for polygons with more than two points, with no
                // comma after the last pair; four points give "x0,y0,x1,y1,x2,y2,x3,y3".
                int nPoints = myBlob.getAreaCount();
                if (nPoints > 2) {
                    if (myBlob.getAreaType() == Blob.POLYGON) {
                        out.print(" Coords=\"");
                        for (x = 0; x < nPoints - 1; x++) {
                            out.print((int) myBlob.getXAt(x)
                                    + ","
                                    + (int) myBlob.getYAt(x)
                                    + ",");
                        }
                        out.print((int) myBlob.getXAt(x)
                                + ","
                                + (int) myBlob.getYAt(x));
                    }
                }
                out.println("\">");
            }
        }
    }

// ----------------------------------

    private void writeClientMapMenuTags(PrintWriter out,
            Blob[] variableBlobs,
            AssociationList vars) {
        // Creates a new menu bar and writes one area per variable that has a menu. Scripts are
        // named after "MENUBAR" plus the bar's unique id, and menuID numbers the droppers in area
        // order.
        int menu_x;
        int menu_y;
        int menuID = 1;

        // create the menubar object -- if this isn't to be used,
        // no harm is done.
        menuBar = new MenuChart();
        long iD = menuBar.getUniqueMenuBarId();
        String menuObj_Name = "MENUBAR" + iD;
        String menuDraw = "";

        int submenuCount = 0;
        int xyCount = 0;
        Menu singleMenu = null;
        int combinedVariable = 0;
        Menu combined = new Menu("", null);
        menuBar.setStyleClassPrefix(menuPrefix);
        menuBar.setRequest(getRequest());
        menuBar.setResponse(getResponse());
        menuBar.setTarget(getSelectorTarget());

        // first pass handles variables with a hotspot, second pass those without
        for (int passes = 0; passes < 2; passes++) {
            for (int itemCount = 0; itemCount < vars.count(); itemCount++) {
                Integer key = (Integer) vars.getKey(itemCount);
                String label = (String) vars.get(key);
                int variableID = key.intValue();
                Blob currentBlob = getHotspot(variableBlobs, variableID);
                if ((currentBlob == null && passes == 0)
                        || (currentBlob != null && passes == 1)) {
                    continue;
                }

                Menu tempMenu = buildMenu(label, variableID);
                if (tempMenu != null) {
                    // valid menu configured, set up the image map tags
                    menu_x = 0;
                    menu_y = 0;

                    // Without a hotspot the area is a rectangle over the whole chart, from 0,0 to
                    // width,height.
                    if (currentBlob == null) {
                        // no hotspot: the entire graph window is active
                        out.print("<area shape=\"rect\" ");
                        out.print(" Coords=\"0, 0,"
                                + getWidth()
                                + ","
                                + getHeight()
                                + "\" ");
                    } else if (currentBlob != null) {
                        out.print("<area shape=\"Polygon\" ");
                        int nPoints = currentBlob.getAreaCount();

                        if (nPoints > 2) {
                            if (currentBlob.getAreaType() == Blob.POLYGON) {
                                out.print(" Coords=\"");
                                int x = 0;

                                // Points 2 and 3 are moved 15 pixels right, but only inside the
                                // loop, which stops before the last point. With four points only
                                // point 2 is widened; with five or more both are.
                                for (x = 0; x < nPoints - 1; x++) {
                                    // widen the hotspot on its right-hand side

                                    int xPoint = (int) currentBlob.getXAt(x);
                                    if (x == 2 || x == 3) {
                                        xPoint += 15;
                                    }
                                    out.print(xPoint
                                            + ","
                                            + (int) currentBlob.getYAt(x)
                                            + ",");
                                }

                                out.print((int) currentBlob.getXAt(x)
                                        + ","
                                        + (int) currentBlob.getYAt(x));

                                out.println("\" ");
                                // The menu is placed at the last polygon point in w3c mode and at
                                // point 1 otherwise.
                                if (w3c) {
                                    menu_x = (int) currentBlob.getXAt(x);
                                    menu_y = (int) currentBlob.getYAt(x);
                                } else {
                                    menu_x = (int) currentBlob.getXAt(1);
                                    menu_y = (int) currentBlob.getYAt(1);
                                }

                                // The anchor is point 2's x and the midpoint of points 2 and 3 in
                                // y; y values 40 and 60 give 50. With only three points the row
                                // stays 0,0 but xyCount still advances.
                                if (nPoints > 3) {
                                    xy[xyCount][0] = (int) currentBlob.getXAt(2);
                                    xy[xyCount][1] =
                                            ((int) currentBlob.getYAt(2))
                                            + (((int) currentBlob.getYAt(3)
                                            - (int) currentBlob.getYAt(2)) / 2);
                                }
                                xyCount++;

                            }
                        }
                    }
                    // write actual tag for menu/js
                    if (tempMenu != null) {

                        // w3c mode uses a void javascript href with onClick and passes string ids;
                        // otherwise the href is "#" and the handler is onclick for the whole-chart
                        // rectangle (menu position 0,0) and onmouseover for a hotspot. Example w3c
                        // call:
                        // MENUBAR7_setMenuLocation('MENUBAR7_dropper_1','idMDPie3','divMDPie3',120,45);
                        StringBuffer scriptName = new StringBuffer();
                        if (w3c) {
                            scriptName.append("href=\"javascript: void 0;\" ");
                            scriptName.append(" onClick=");
                        } else {
                            scriptName.append("href=\"#\"");
                            if (menu_x == 0 && menu_y == 0) {
                                scriptName.append(" onclick=");
                            } else {
                                scriptName.append(" onmouseover=");
                            }
                        }
                        scriptName.append("\"");
                        scriptName.append(menuObj_Name
                                + "_setMenuLocation(");
                        if (w3c) {
                            scriptName.append("'" + menuObj_Name
                                    + "_dropper_" + menuID + "',"
                                    + "'" + "id"
                                    + getName()
                                    + "'" + ","
                                    + "'"
                                    + "div"
                                    + getName()
                                    + "'" + ","
                                    + menu_x + "," + menu_y + ");");
                        } else {
                            scriptName.append(menuObj_Name
                                    + "_dropper" + menuID
                                    + "," + "document."
                                    + getName() + "," + menu_x + "," + menu_y
                                    + ");");
                        }
                        scriptName.append(menuObj_Name + "_showPop(");
                        if (w3c) {
                            scriptName.append("'" + menuObj_Name + "_dropper_"
                                    + menuID + "',");
                            scriptName.append("'td" + menuID + "_" + iD + "'," + "'DIVPOS" + menuID + "_" + iD + "', event");
                        } else {
                            scriptName.append(menuObj_Name + "_dropper"
                                    + menuID);
                        }
                        scriptName.append("); " + menuObj_Name + "_hideSubmenu(");
                        if (w3c) {
                            scriptName.append("'', event)\"  ");
                        } else {
                            scriptName.append(")\"  ");
                        }


                        out.print(scriptName.toString());
                        menuID++;


                        // menus without a hotspot are combined into one menu
                        if (currentBlob == null) {
                            if (singleMenu != null) {
                                if (submenuCount == 0) {
                                    singleMenu.setLabel((getVariableLabel(
                                            combinedVariable)));
                                    combined.add(singleMenu);
                                }
                                submenuCount = 1;
                                tempMenu.setLabel(getVariableLabel(variableID));
                                combined.add(tempMenu);
                            } else {
                                singleMenu = tempMenu;
                                combinedVariable = variableID;
                            }
                        } else {                    // non-blank hotspot, menu
                            // Each hotspot menu becomes its own menu-bar entry; a menu that cannot
                            // be added is left out.
                            try {
                                menuBar.add(tempMenu);
                            } catch (IOException e) {
                                // cannot display menu for that var -- suppress
                                // error
                            }
                        }
                    }

                    // Closes the area tag.
                    out.print(" >");
                }
            }
        }

        // After both passes the combined menu, or the single held menu, is added as the last bar
        // entry.
        try {
            if (submenuCount != 0) {

                menuBar.add(combined);
            } else if (singleMenu != null) {
                menuBar.add(singleMenu);
            }
        } catch (IOException e) {
        }
    }

    /* buildMenu -- construct a menu for the item matching the label/variableID
     * combination.
     *
     * once the menu is constructed, return it so that writeClientMap() can
     * write out the mouseover logic or other necessary bits of HTML
     * for the map tags. null means no menu is appropriate/available/etc.
     */
    private Menu buildMenu(String label, int variableID) {
        int dimension = -1;
        String columnLabel = null;
        String encodedLabel;
        String prefix = getImageLocation();
        int totalItems = 0;
        Menu menu = new Menu("", null);

        // Variable type 2 works on axis 1, where the label names a level. Other types work on axis
        // 0, where the label is a column and the level comes from columnLevel.
        if (getVariableType(variableID) == 2) {
            dimension = 1;
        } else {
            dimension = 0;
        }


        try {
            LevelInterface[] theRows =
                    getLevels(dimension);
            int foundLevel = -1;
            // For axis 0 the incoming label is kept as columnLabel and replaced by the label of
            // level columnLevel - 1.
            if (dimension == 1) {
                encodedLabel = URLEncoder.encode(label);
            } else {
                columnLabel = label;
                label = theRows[columnLevel - 1].getLabel();
                encodedLabel = URLEncoder.encode(theRows[columnLevel - 1].getLabel());
                foundLevel = 0;
            }

            // find the matching label
            int levelCount = 0;
            // The scan stops at the first level with one of the two special names, and levelCount
            // counts the levels before it. When labels repeat, the last match wins.
            for (int i = 0; i < theRows.length; i++) {
                if (theRows[i].getName().equals("_ANLSYS_")
                        || theRows[i].getName().equals("_STATS_")) {
                    break;
                }
                if (theRows[i].getLabel().equals(label)) {
                    foundLevel = i;
                }
                levelCount++;
            }


            if (foundLevel == -1) {
                // label not found in this table
                return null;
            }

            // now find the label within the hierarchy of the found level

            int parentPos = 0;
            AxisInterface axis =
                    ((StaticMultidimensionalTableInterface) mi).getAxis(dimension);
            int currentIndex = 0;
            int localLevels = 0;
            boolean expanded = false;
            int expandParent = 0;
            int expandSpan = 0;
            int expandedLevels = 0;
            String parent = null;
            // For an expanded column level, foundLevel moves to the first level of the expanded
            // group. With levelCount 4 and expandedLevels 2, the group starts at 2; if the label
            // was at level 3, expandParent becomes 3.
            if (dimension == 1) {
                expandedLevels =
                        isExpanded(theRows[foundLevel]);
                if (expandedLevels > 0) {
                    expanded = true;
                    expandSpan = expandedLevels - 1;
                    // parent is the label of the first level of the expanded group, and the
                    // hierarchy items within expandSpan after it are the group members.
                    parent = theRows[levelCount - expandedLevels].getLabel();
                    if (foundLevel > levelCount - expandedLevels) {
                        expandParent = foundLevel;
                    }
                    foundLevel = levelCount - expandedLevels;
                }
            }


            // The levels reachable from foundLevel on the axis; without them no menu is built.
            LevelInterface[] hierarchy = getHierarchy(axis, foundLevel);

            if (hierarchy == null) {
                return null;
            }
            // currentIndex is the label's position in the hierarchy and parentPos the parent's
            // position. localLevels counts entries that are not specially named.
            for (int i = 0; i < hierarchy.length; i++) {
                if (hierarchy[i].getName().equals("_ANLSYS_")
                        || hierarchy[i].getName().equals("_STATS_")) {
                    continue;
                }
                if (hierarchy[i].getLabel().equals(label)) {
                    currentIndex = i;
                }
                if (parent != null) {
                    if (hierarchy[i].getLabel().equals(parent)) {
                        parentPos = i;
                    }
                }
                localLevels++;
            }

            // at the top level or for an expanded child, disable the
            // top and up elements.

            if (currentIndex != 0 && expandParent <= 0) {
                totalItems++;
                menu.add(new MenuItem(RB.getStringResource(
                        RB_KEY, "drillTop.txt",
                        getLocale()),
                        prefix + topImage,
                        getTag(
                        "&LEVEL="
                        + encodedLabel
                        + "&INDEX="
                        + (0 - currentIndex))));
            } else {
                MenuItem MI =
                        new MenuItem(RB.getStringResource(RB_KEY,
                        "drillTop.txt",
                        getLocale()),
                        prefix + "Gray" + topImage, null);
                MI.setEnabled(false);
                menu.add(MI);

            }

            // Up moves one level with INDEX -1 under the same conditions as Top.
            if (currentIndex != 0 && expandParent <= 0) {
                totalItems++;
                menu.add(new MenuItem(RB.getStringResource(
                        RB_KEY, "drillUp.txt",
                        getLocale()),
                        prefix + upArrowImage,
                        getTag(
                        "&LEVEL="
                        + encodedLabel
                        + "&INDEX=-1")));
            } else {
                MenuItem MI =
                        new MenuItem(RB.getStringResource(RB_KEY,
                        "drillUp.txt",
                        getLocale()),
                        prefix + "Gray" + upArrowImage, null);

                MI.setEnabled(false);
                menu.add(MI);

            }

            boolean sep = false;

            int expandCount = 0;

            // Each other hierarchy position gets an item, and the current one is skipped. Outside
            // an expanded group the INDEX is relative: current 1 and position 3 give 2. Inside the
            // group the item sets VARIABLE instead, with INDEX foundLevel + 1 + expandCount.
            // Example: foundLevel 2, current 0 and the group member at 1 give INDEX 4.
            for (int i = 0; i < localLevels; i++) {

                if (i == currentIndex) {
                    expandCount++;
                    continue; // no entry for the current level
                }

                if (!sep) {
                    menu.addSeparator();
                    sep = true;
                }
                if (expanded && (i >= parentPos && i <= parentPos + expandSpan)) {
                    totalItems++;
                    menu.add(new MenuItem(hierarchy[i].getLabel(),
                            prefix+emptyImage,
                            getTag("&VARIABLE="
                            + variableID
                            + "&INDEX="
                            + (foundLevel + 1 + expandCount))));
                    expandCount++;
                } else {
                    totalItems++;
                    MenuItem MI =
                            new MenuItem(
                            hierarchy[i].getLabel(),
                            prefix+emptyImage,
                            getTag("&LEVEL="
                            + encodedLabel
                            + "&INDEX="
                            + (i - currentIndex)));
                    // For a child of an expanded group the relative level items are shown
                    // disabled.
                    if (expandParent > 0) {
                        MI.setEnabled(false);
                    }
                    menu.add(MI);


                }
            }
            menu.addSeparator();
            // Column variables also list other data columns between separators; those items
            // together count as one.
            if (dimension == 0) {
                if (buildDependentMenu(columnLabel, variableID, menu) > 0) {
                    totalItems++;
                }
                menu.addSeparator();
            }
            // Down is enabled unless the label is at the last hierarchy position, the hierarchy is
            // empty or the label is an expanded child.
            if (localLevels != 0 && currentIndex != localLevels - 1 && expandParent <= 0) {
                totalItems++;
                menu.add(new MenuItem(RB.getStringResource(
                        RB_KEY, "drillDown.txt",
                        getLocale()),
                        prefix + downArrowImage,
                        getTag(
                        "&LEVEL="
                        + encodedLabel
                        + "&INDEX=1")));
            } else {
                MenuItem MI =
                        new MenuItem(RB.getStringResource(RB_KEY,
                        "drillDown.txt",
                        getLocale()),
                        prefix + "Gray" + downArrowImage, null);
                MI.setEnabled(false);
                menu.add(MI);
            }

            // list the other levels of the axis; for a column variable
            // these select the column level

            boolean sep2 = false;
            // For a column variable the axis-level items carry id 15, so choosing one changes
            // columnLevel through setVariable.
            if (columnLabel != null) {
                variableID = 15;
            }

            // Every other level before levelCount with a non-empty hierarchy gets an item labelled
            // with its first entry and a 1-based INDEX; level 2 sends 3, which setVariable stores
            // as columnLevel 3.
            for (int i = 0; i < levelCount; i++) {

                if (foundLevel == i) {
                    continue;
                }

                LevelInterface[] levelist = getHierarchy(axis, i);
                if (levelist != null && levelist.length > 0) {
                    if (!sep2) {
                        menu.addSeparator();
                        sep2 = true;
                    }
                    totalItems++;
                    MenuItem MI =
                            new MenuItem(
                            levelist[0].getLabel(),
                            prefix+emptyImage,
                            getTag("&VARIABLE="
                            + variableID
                            + "&INDEX=" + (i + 1)));

                    menu.add(MI);
                }
            }


        } catch (TableException e) {
            return null;
        }
        // Disabled gray items are not counted in totalItems, so a menu whose only entries are
        // disabled is dropped.
        if (totalItems != 0) {
            if (menu.getMenuItems() == null) {
                return null;
            } else {
                return menu;
            }
        } else {
            return null;
        }
    }

    /**
     * Lists data columns other than current as VARIABLE items and returns how many were added, not
     * counting the "more" item. Data columns start after the axis-1 level columns: levels is the
     * first data column, counted from 1.
     */
    private int buildDependentMenu(String current, int variable, Menu mn) {
        int count = 0;
        String prefix = getImageLocation();
        try {
            int levels = getLevels(1).length + 1;
            int endColumn = md2d.getColumnCount() + 1;
            // The list is capped at MAXLABELS columns. With 2 levels and 9 columns, levels is 3
            // and endColumn 10; 7 exceeds 5, so only columns 3 to 7 are listed.
            if (endColumn - levels > MAXLABELS) {
                endColumn = levels + MAXLABELS;
            } else {
                endColumn = md2d.getColumnCount() + 1;
            }

            for (int i = levels; i < endColumn; i++) {
                String label = md2d.getColumnLabel(i).toString();
                if (!current.equals(label)) {
                    count++;
                    mn.add(new MenuItem(label,
                            prefix+emptyImage,
                            getTag("&VARIABLE="
                            + variable
                            + "&INDEX=" + i)));
                }
            }
            int columns = md2d.getColumnCount() + 1;
            if (columns - levels > MAXLABELS) {
                // write the more string, opening a column selector

                MDChartColumnSelector mdcs = new MDChartColumnSelector();
                // The selector is wrapped in a stored command registered for this chart; the next
                // write's removeAllStoredCommands discards it.
                StreamContentCommand scc = new MDStreamContentCommand(mdcs, "text/html");

                if (commandProcessor != null) {
                    commandProcessor.addStoredCommand(this, scc);
                }


                // A form action with a query string is handed to the menu bar as extra form
                // parameters.
                if (getFormAction().indexOf("?") >= 0) {
                    menuBar.setAdditionalFormParameters(getFormAction());
                }


                // The "more" item runs openSelectorObject plus the menu bar id, passing the stored
                // command's name.
                String parm = "openSelectorObject"
                        + menuBar.getUniqueMenuBarId()
                        + "('" + scc.getName() + "')";




                MenuItem mi =
                        new MenuItem(
                        RB.getStringResource(RB_KEY,
                        "more.txt", getLocale()) + "...",
                        prefix+emptyImage,
                        "javascript:" + parm);


                mn.add(mi);

                mdcs.setRequest(getRequest());
                mdcs.setResponse(getResponse());
                mdcs.setTarget(getSelectorTarget());
                if (response != null && getFormAction() != null) {
                    mdcs.setFormAction(response.encodeURL(getFormAction()));
                } else {
                    mdcs.setFormAction(getFormAction());
                }

                // The selector posts CMDTARGET and VARIABLE so that a choice comes back as a
                // variable change for this chart.
                mdcs.setSelectorType(4);
                AssociationList params = new AssociationList();
                params.add(0, "CMDTARGET", getName());
                params.add(1, "VARIABLE", "" + variable);

                mdcs.setAdditionalFormParameters(params);

                AssociationList al = new AssociationList();
                int selected = -1;
                // Items map each data column index, as text, to its label, covering every column
                // from levels to the last, and the current column is preselected when found.
                for (int i = levels; i < columns; i++) {
                    String ref = md2d.getColumnLabel(i).toString();
                    if (current.equals(ref)) {
                        selected = i;
                    }
                    al.add(0, "" + i, ref);

                }

                mdcs.setItems(al);

                if (selected != -1) {
                    mdcs.setSelectedItem("" + selected);
                }
            }
        } catch (TableException e) {
        }
        return count;
    }

    /**
     * Height and weight indices are checked only when set (above 0); each is updated only when
     * checkLabelIndex returns a different column.
     */
    private void checkResponseRoles() {
        // check to make sure that the label being referenced still means
        // the same thing, since the columns might have changed
        // since the roles were set up.
        int role = getHeightVariable().getIndex();
        if (role > 0) {
            role = checkLabelIndex(role, getCurrentHeightLabel());
            if (role != getHeightVariable().getIndex()) {
                getHeightVariable().setIndex(role);
            }
        }
        role = getWeightVariable().getIndex();
        if (role > 0) {
            role = checkLabelIndex(role, getCurrentWeightLabel());
            if (role != getWeightVariable().getIndex()) {
                getWeightVariable().setIndex(role);
            }
        }
    }

    /**
     * Returns oldIndex when no label is remembered, when the label at oldIndex still matches or
     * when the table cannot be read. Otherwise it returns the column now holding the label, or the
     * first data column when the label is gone. Example: "Sales" remembered at 4 and now at 6
     * gives 6; if removed with 2 levels, it gives 3.
     */
    private int checkLabelIndex(int oldIndex, String oldLabel) {
        String label = null;
        if (oldLabel == null) {
            return oldIndex;
        }

        try {
            label = md2d.getColumnLabel(oldIndex).toString();
        } catch (TableException e) {
        }
        if (oldLabel.equals(label)) {
            return oldIndex;
        }

        // otherwise change role of index variable
        try {
            int levels = getLevels(1).length + 1;
            int endColumn = md2d.getColumnCount() + 1;
            int columnIndex;
            for (columnIndex = levels; columnIndex < endColumn;
                columnIndex++) {
                label = md2d.getColumnLabel(columnIndex).toString();
                if (oldLabel.equals(label)) {
                    break;
                }
            }

            if (columnIndex < endColumn) {
                return columnIndex;
            } else {
                return levels;
            }
        } catch (TableException e) {
            return oldIndex;
        }


    }

    private String getCurrentHeightLabel() {
        return currentHeightLabel;
    }

    private void setCurrentHeightLabel(String currentHeightLabel) {
        this.currentHeightLabel = currentHeightLabel;
    }

    private String getCurrentWeightLabel() {
        return currentWeightLabel;
    }

    private void setCurrentWeightLabel(String currentWeightLabel) {
        this.currentWeightLabel = currentWeightLabel;
    }
}
