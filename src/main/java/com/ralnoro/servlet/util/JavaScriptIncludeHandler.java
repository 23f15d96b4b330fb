/*
 * Emits a script tag for a component class at most once per request: a static class-to-script map
 * is filled by addMapping, and request attributes record which scripts this request has already
 * written.
 */
package com.ralnoro.servlet.util;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes the script include that a component class needs, once per request.
 */
public class JavaScriptIncludeHandler {
    private static Map scripts = new HashMap();

    public static synchronized void addMapping(Class componentClass, String script) {
        scripts.put(componentClass, script);
    }

    public static void writeIncludes(PrintWriter out, Class componentClass, HttpServletRequest request) {
        String script = (String) scripts.get(componentClass);
        String written = "JavaScriptIncludeHandler." + script;
        if (script == null || request.getAttribute(written) != null) {
            return;
        }
        // The attribute is set before printing, so a second call for the same script does not
        // write it again, even from another class mapped to that script.
        request.setAttribute(written, Boolean.TRUE);
        out.println("<script type=\"text/javascript\" src=\""
            + ComponentPropertyManager.getInstance(request).getJavaScriptLocation() + script + "\"></script>");
    }
}
