/*
 * Writes its text, as given, inside a span of the style class Label.
 */
package com.ralnoro.servlet.tbeans.html;

import java.io.PrintWriter;

/**
 * A line of text.
 */
public class Label {
    private String text;

    public Label(String text) {
        this.text = text;
    }

    public void write(PrintWriter out) {
        out.print("<span class=\"Label\">" + this.text + "</span>");
    }
}
