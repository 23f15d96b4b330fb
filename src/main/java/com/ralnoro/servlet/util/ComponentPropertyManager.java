package com.ralnoro.servlet.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Where the components find their templates (a class path folder) and where the browser finds
 * their images, styles and scripts (under the context path of the request).
 */
public class ComponentPropertyManager {
    private String contextPath;

    private ComponentPropertyManager(String contextPath) {
        this.contextPath = contextPath;
    }

    public static ComponentPropertyManager getInstance(HttpServletRequest request) {
        return new ComponentPropertyManager(request == null ? "" : request.getContextPath());
    }

    public String getTemplateLocation() {
        return "/com/ralnoro/servlet/templates/";
    }

    public String getImageLocation() {
        return this.contextPath + "/images/";
    }

    public String getStyleLocation() {
        return this.contextPath + "/styles/";
    }

    public String getJavaScriptLocation() {
        return this.contextPath + "/scripts/";
    }
}
