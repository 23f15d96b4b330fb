package com.ralnoro.servlet.beans.mddbtable.html;

import com.ralnoro.collection.AssociationList;
import com.ralnoro.servlet.tbeans.BaseActionTransformation;
import com.ralnoro.servlet.util.GetStreamInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A page that lists the analysis columns of a chart, the current one selected. Its form posts
 * the additional form parameters (the chart as CMDTARGET and the VARIABLE role) and the chosen
 * column as INDEX back to the form action.
 */
public class MDChartColumnSelector extends BaseActionTransformation implements GetStreamInterface {
    private String target;

    private String formAction;

    private int selectorType;

    private AssociationList parameters = new AssociationList();

    private AssociationList items = new AssociationList();

    private String selectedItem;

    /** The window that the form posts to; null for the selector's own. */
    public void setTarget(String target) {
        this.target = target;
    }

    public void setFormAction(String formAction) {
        this.formAction = formAction;
    }

    /** 4 lists all items at once; any other type shows them in a drop-down list. */
    public void setSelectorType(int selectorType) {
        this.selectorType = selectorType;
    }

    /** Hidden fields of the form: names and their values. */
    public void setAdditionalFormParameters(AssociationList parameters) {
        this.parameters = parameters;
    }

    /** The items in list order: the values posted as keys, the labels shown as values. */
    public void setItems(AssociationList items) {
        this.items = items;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void write(PrintWriter out) throws IOException {
        out.println("<html><head><meta charset=\"UTF-8\"><title>"
            + RB.getStringResource("MDChart.", "selectColumn.txt", getRequest().getLocale()) + "</title></head><body>");
        out.println("<form method=\"post\" action=\"" + formAction + "\""
            + (target == null ? "" : " target=\"" + target + "\"") + ">");
        for (int i = 0; i < parameters.count(); i++) {
            Object name = parameters.getKey(i);
            out.println("<input type=\"hidden\" name=\"" + name + "\" value=\"" + parameters.get(name) + "\">");
        }
        out.println("<select name=\"INDEX\" size=\"" + (selectorType == 4 ? items.count() : 1) + "\">");
        for (int i = 0; i < items.count(); i++) {
            Object value = items.getKey(i);
            out.println("<option value=\"" + value + "\"" + (value.equals(selectedItem) ? " selected" : "")
                + ">" + items.get(value) + "</option>");
        }
        out.println("</select>");
        out.println("<input type=\"submit\" value=\"" + RB.getStringResource("Common.", "ok.txt", getRequest().getLocale()) + "\">");
        out.println("</form></body></html>");
    }

    /** The page, as UTF-8 bytes. */
    public InputStream getStream() throws IOException {
        StringWriter page = new StringWriter();
        write(new PrintWriter(page));
        return new ByteArrayInputStream(page.toString().getBytes("UTF-8"));
    }
}
