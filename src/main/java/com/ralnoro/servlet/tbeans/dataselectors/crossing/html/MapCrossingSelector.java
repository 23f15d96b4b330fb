package com.ralnoro.servlet.tbeans.dataselectors.crossing.html;

import com.ralnoro.servlet.tbeans.BaseActionTransformation;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user choose the crossing of a map: one list per hierarchy of the model other than the
 * geographic one (the measures, and the members of any other hierarchy), with the members of the
 * current crossing selected. Its form hands the choices, as the parameter "crossing", to the map's
 * form in the window that opened it.
 */
public class MapCrossingSelector extends BaseActionTransformation {
    private OLAPDataSetInterface model;

    private String[] crossing;

    private String geoString;

    public MapCrossingSelector(OLAPDataSetInterface model) {
        this.model = model;
    }

    public void setSelectorModel(OLAPDataSetInterface model) {
        this.model = model;
    }

    public void setCrossing(String[] crossing) {
        this.crossing = crossing;
    }

    /** The name of the geographic dimension, e.g. "geo", whose members the map itself shows. */
    public void setGeoString(String geoString) {
        this.geoString = geoString;
    }

    public void write(PrintWriter out) {
        List current = Arrays.asList(this.crossing == null ? new String[0] : this.crossing);
        Map choices = new LinkedHashMap();
        out.println("<form name=\"CrossingSelector\" onsubmit=\"return submitCrossing(this)\">");
        try {
            AxisInterface[] axes = this.model.getResultSetMetadata().getAxes(0, -1);
            for (int i = 0; i < axes.length; i++) {
                String[] hierarchies = axes[i].getHierarchyNames();
                for (int j = 0; j < hierarchies.length; j++) {
                    if (hierarchies[j].equalsIgnoreCase("[" + this.geoString + "]")) {
                        continue;
                    }
                    StringBuffer options = (StringBuffer) choices.get(hierarchies[j]);
                    if (options == null) {
                        options = new StringBuffer();
                        choices.put(hierarchies[j], options);
                    }
                    TupleElementInterface[] elements =
                        OLAPUtil.getTupleElementsForLevel(j, axes[i].getTuples(0, -1), false, -1);
                    for (int k = 0; k < elements.length; k++) {
                        if (!elements[k].isContextual()) {
                            options.append("<option value=\"" + elements[k].getName() + "\""
                                + (current.contains(elements[k].getName()) ? " selected" : "") + ">"
                                + elements[k].getLabel() + "</option>");
                        }
                    }
                }
            }
        } catch (OLAPException e) {
            out.println(e.getMessage());
        }
        for (Iterator it = choices.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            out.println(entry.getKey() + " <select name=\"crossing\">" + entry.getValue() + "</select><br>");
        }
        out.println("<input type=\"submit\" value=\"OK\">");
        out.println("</form>");
    }

    public String toString() {
        StringWriter html = new StringWriter();
        write(new PrintWriter(html));
        return html.toString();
    }
}
