package com.ralnoro.servlet.util;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Serves the bytes that a component put in the session: for CONTENT_KEY=key the attributes
 * sas_StreamContentServlet_ContentBytes + key and its type, disposition and dispose flag (the
 * contents are removed after serving when the flag is "true"); for SRC=name the attributes
 * name + "contentBytes" and name + "type".
 */
public class StreamContentServlet extends HttpServlet {
    private static final String PREFIX = "sas_StreamContentServlet_";

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession(false);
        String key = request.getParameter("CONTENT_KEY");
        String src = request.getParameter("SRC");
        byte[] bytes = null;
        String type = null;
        String disposition = null;
        if (session != null && key != null) {
            bytes = (byte[]) session.getAttribute(PREFIX + "ContentBytes" + key);
            type = (String) session.getAttribute(PREFIX + "ContentType" + key);
            disposition = (String) session.getAttribute(PREFIX + "ContentDisposition" + key);
            if ("true".equals(session.getAttribute(PREFIX + "DisposeContents" + key))) {
                String[] names = {"ContentBytes", "ContentType", "ContentDisposition", "DisposeContents"};
                for (int i = 0; i < names.length; i++) {
                    session.removeAttribute(PREFIX + names[i] + key);
                }
            }
        } else if (session != null && src != null) {
            bytes = (byte[]) session.getAttribute(src + "contentBytes");
            type = (String) session.getAttribute(src + "type");
        }
        if (bytes == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType(type);
        if (disposition != null) {
            response.setHeader("Content-Disposition", disposition);
        }
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }
}
