/*
 * Writes a bordered table: a header row, then one row per data array. It has an optional first
 * column numbering the rows.
 */
package com.ralnoro.servlet.tbeans.tableview.html;

import java.io.PrintWriter;

/**
 * A table of data under a row of column headers, with the row numbers in a first column unless
 * the row header is hidden.
 */
public class TableView {
    private Object[][] data;

    private Object[] header;

    private boolean rowHeaderVisible = true;

    public TableView(Object[][] data, Object[] header) {
        this.data = data;
        this.header = header;
    }

    public void setRowHeaderVisible(boolean rowHeaderVisible) {
        this.rowHeaderVisible = rowHeaderVisible;
    }

    public void write(PrintWriter out) {
        out.println("<table class=\"TableView\" border=\"1\" cellspacing=\"0\" cellpadding=\"2\">");
        out.print("<tr>");
        if (this.rowHeaderVisible) {
            // The empty corner cell keeps the headers above their data columns when row numbers
            // are shown.
            out.print("<th></th>");
        }
        for (int i = 0; i < this.header.length; i++) {
            out.print("<th>" + this.header[i] + "</th>");
        }
        out.println("</tr>");
        for (int r = 0; r < this.data.length; r++) {
            out.print("<tr>");
            if (this.rowHeaderVisible) {
                // Numbers start at 1: data[0] is shown as row 1.
                out.print("<th>" + (r + 1) + "</th>");
            }
            // Each row writes as many cells as it holds; nothing matches them to the header count.
            for (int c = 0; c < this.data[r].length; c++) {
                out.print("<td>" + this.data[r][c] + "</td>");
            }
            out.println("</tr>");
        }
        out.println("</table>");
    }
}
